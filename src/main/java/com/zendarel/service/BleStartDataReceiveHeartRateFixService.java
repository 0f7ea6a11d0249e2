/*
 * Spreads one batch of five-minute heart rate samples over per-day records of 288 comma-separated
 * slots, one slot for each five minutes of local time, with -1 where no sample falls. The batch's
 * UTC seconds are formatted with the caller's SimpleDateFormat, whose second space-separated field
 * must hold hour and minute separated by colons and whose first field becomes the record's day.
 * The newest sample is broadcast before anything is stored. A batch that crosses midnight yields a
 * second record for the next day.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.HeartRateRecord;
import com.calrovia.ble.bean.PedometerHeartRateData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BleStartDataReceiveHeartRateFixService extends BleStartDataReceiveService {
	private final static String TAG = "BleStartDataReceiveHeartRateFixService";

	/**
	 * Spreads the received heart rate samples (one per 5 minutes) over 288 daily slots,
	 * stores them per day and broadcasts the latest value.
	 */
	@Override
	public void heartRateDataAccess(PedometerHeartRateData heartRateData, SimpleDateFormat sdf, Calendar cal, int userid, DatabaseHelper dbHelper) {
		System.out.println("heartRateData=" + heartRateData);
		long timestamp = heartRateData.getUtc();
		// A zero timestamp or an empty list skips all work, so the later get(size - 1) calls never
		// see an empty list.
		if (timestamp != 0 && !heartRateData.getHeartRates().isEmpty()) {
			// getUtc is in seconds, hence the multiplication by 1000 for Date.
			String localTime = sdf.format(new Date(timestamp * 1000));
			Log.d(TAG, "HR UTC:" + timestamp + " to Local Time:" + localTime);
			String[] tempArray = localTime.split(" ")[1].split(":");
			// Twelve slots per hour plus minutes divided by five, e.g. 13:47 gives 12 * 13 + 9 =
			// 165.
			int arrayIndex = (12 * Integer.valueOf(tempArray[0])) + (Integer.valueOf(tempArray[1]) / 5);
			List<Integer> heartRateDataList = heartRateData.getHeartRates();
			Log.d(TAG, "BlePedoDataReceiving HR=" + heartRateDataList.get(heartRateDataList.size() - 1));
			// The timestamp of the last sample is the first one plus 300 s per further sample,
			// e.g. 3 samples give +600 s.
			String lastTime = sdf.format(new Date((timestamp + 60 * 5 * (heartRateDataList.size() - 1)) * 1000));
			
			Intent intent = new Intent();
	    	intent.setAction("iCare_BLE_PEDO_DATA_RECEIVED");
	    	intent.addCategory(Intent.CATEGORY_DEFAULT);
	    	intent.putExtra("HeartRate", String.valueOf(heartRateDataList.get(heartRateDataList.size() - 1)));
	    	// Only the hour and minute of the last sample's formatted time are sent.
	    	intent.putExtra("HeartRateTime", lastTime.split(" ")[1].split(":")[0] + ":" + lastTime.split(" ")[1].split(":")[1]);
	    	sendBroadcast(intent);
			
			String heartRateValueArray = "";
			int hrListIndex = 0;
			int listLength = heartRateDataList.size();
			Log.d(TAG, "arrayIndex=" + arrayIndex + " listLength=" + listLength);
			// Slots before arrayIndex get -1, then samples fill slots in order until the list runs
			// out, after which the remaining slots get -1.
			for (int i = 0; i < 288; i++) {
				if (i < arrayIndex) {
					if (heartRateValueArray.length() == 0) {
						heartRateValueArray = "-1";
					}
					else {
						heartRateValueArray = heartRateValueArray + ",-1";
					}
				}
				else {
					// Reached only when arrayIndex is 0, because otherwise earlier slots already
					// wrote -1; the list is known to be non-empty here.
					if (heartRateValueArray.length() == 0) {
						heartRateValueArray = String.valueOf(heartRateDataList.get(hrListIndex));
						hrListIndex++;
					}
					else {
						if (hrListIndex < listLength) {
							heartRateValueArray = heartRateValueArray + "," + String.valueOf(heartRateDataList.get(hrListIndex));
							hrListIndex++;
						}
						else {
							heartRateValueArray = heartRateValueArray + ",-1";
						}
					}
				}
			}
			Log.d(TAG, "heartRateValueArray=" + heartRateValueArray);
			// lastUpdate comes from cal, not from the sample times.
			String lastUpdate = sdf.format(cal.getTime());
			HeartRateRecord addHR = new HeartRateRecord(userid, localTime.split(" ")[0], heartRateValueArray, 0, 1, lastUpdate);
			dbHelper.addOrUpdateHeartRateRecordTemp(addHR);
			// samples that run past midnight go into the next day's record
			if ((288 - arrayIndex) < listLength) {
				// Moves the timestamp past the slots left in the day, e.g. arrayIndex 280 leaves 8
				// slots, adding 2400 s, so localTime falls on the next day.
				timestamp += (288 - arrayIndex) * 60 * 5;
				localTime = sdf.format(new Date(timestamp * 1000));
				Log.d(TAG, "Next HR UTC:" + timestamp + " to Local Time:" + localTime);
				heartRateValueArray = "";
				// Resumes at the first sample not yet stored; with arrayIndex 280 and 12 samples,
				// samples 8 to 11 fill slots 0 to 3 and the rest get -1.
				hrListIndex = 288 - arrayIndex;
				Log.d(TAG, "arrayIndex=" + arrayIndex + " listLength=" + listLength);
				for (int i = 0; i < 288; i++) {
					if (heartRateValueArray.length() == 0) {
						heartRateValueArray = String.valueOf(heartRateDataList.get(hrListIndex));
						hrListIndex++;
					}
					else {
						if (hrListIndex < listLength) {
							heartRateValueArray = heartRateValueArray + "," + String.valueOf(heartRateDataList.get(hrListIndex));
							hrListIndex++;
						}
						else {
							heartRateValueArray = heartRateValueArray + ",-1";
						}
					}
				}
				Log.d(TAG, "Next heartRateValueArray=" + heartRateValueArray);
				lastUpdate = sdf.format(cal.getTime());
				addHR = new HeartRateRecord(userid, localTime.split(" ")[0], heartRateValueArray, 0, 1, lastUpdate);
				dbHelper.addOrUpdateHeartRateRecordTemp(addHR);
			}
		}
		else {
			Log.d(TAG, "HR UTC = 0");
		}
	}
}
