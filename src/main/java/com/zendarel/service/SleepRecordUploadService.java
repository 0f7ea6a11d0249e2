/*
 * Turns the SleepRecord array from the intent into a JSON array and sends it through
 * SportRecordJsonUploadService.call with the user's credentials. On a "0" answer it tells dbHelper
 * which records were stored and under which server ids. The result string is broadcast whatever
 * happened, and stays empty when anything throws.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import com.zendarel.entity.SleepRecord;
import com.zendarel.utility.MainService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Uploads the sleep records given (SleepRecord[] extra "SlpData"; "FromActivity" names the
 * caller) to Sleep.asmx AddSleepRecordsJson, marks them uploaded, then broadcasts
 * iCare_UPLOAD_JSON_SLEEP_RECORD_SERVICE with the String extra "result" ("0" = done, "2" = login
 * no longer valid).
 */
public class SleepRecordUploadService extends MainService {
	private static final String TAG = "SleepRecordUploadService";

	@Override
	protected void onHandleIntent(Intent intent) {
		String result = "";
		try {
			// A missing extra gives null here, which fails in the loop and is reported as an empty
			// result.
			Parcelable[] records = intent.getParcelableArrayExtra("SlpData");
			JSONArray json = new JSONArray();
			for (Parcelable record : records) {
				SleepRecord night = (SleepRecord) record;
				json.put(new JSONObject().put("sleepStartTime", night.getSleepStartTime())
						.put("sleepEndTime", night.getSleepEndTime()).put("lightMinutes", night.getLightMinutes())
						.put("deepMinutes", night.getDeepMinutes()).put("awakeMinutes", night.getAwakeMinutes())
						.put("sleepLevel", night.getSleepLevel()));
			}
			SoapObject answer = SportRecordJsonUploadService.call(userinfo, "https://service.example/WebService/Sleep.asmx",
					"AddSleepRecordsJson", json.toString());
			result = answer.getProperty("AddSleepRecordsJsonResult").toString();
			if (result.equals("0")) {
				// The server returns one first id, and the records take consecutive ids in array
				// order: with serverId 40 and three records they get 40, 41 and 42.
				int serverId = Integer.parseInt(answer.getProperty("serverId").toString());
				for (Parcelable record : records) {
					dbHelper.setSleepRecordUploaded((SleepRecord) record, serverId++);
				}
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
		Intent i = new Intent();
		i.setAction("iCare_UPLOAD_JSON_SLEEP_RECORD_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("result", result);
		sendBroadcast(i);
	}
}
