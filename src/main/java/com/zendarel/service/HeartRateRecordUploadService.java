/*
 * Turns the given heart-rate records into a JSON array and sends it through the shared SOAP helper
 * in SportRecordJsonUploadService. On "0" it marks each record uploaded with its own server id,
 * and it always broadcasts the code, or "" when the call failed.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import com.zendarel.entity.HeartRateRecord;
import com.zendarel.utility.MainService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Uploads the heart-rate records given (HeartRateRecord[] extra "HrData"; "FromActivity" names the
 * caller) to Sport.asmx AddHeartRateRecordsJson, marks them uploaded, then broadcasts
 * iCare_UPLOAD_JSON_HEART_RATE_RECORD_SERVICE with the String extra "result" ("0" or "5" = done,
 * "2" = login no longer valid, "6" = log out).
 */
public class HeartRateRecordUploadService extends MainService {
	private static final String TAG = "HeartRateRecordUploadService";

	@Override
	protected void onHandleIntent(Intent intent) {
		String result = "";
		try {
			// A missing extra gives null, so the loop throws, result stays "" and nothing is sent.
			Parcelable[] records = intent.getParcelableArrayExtra("HrData");
			JSONArray json = new JSONArray();
			for (Parcelable record : records) {
				HeartRateRecord day = (HeartRateRecord) record;
				// Dates go out with '-' in place of '/', so yyyy/MM/dd becomes yyyy-MM-dd.
				json.put(new JSONObject().put("heartRateDate", day.getHeartRateDate().replace('/', '-'))
						.put("heartRateValueArray", day.getHeartRateValueArray()).put("lastUpdate", day.getLastUpdate()));
			}
			SoapObject answer = SportRecordJsonUploadService.call(userinfo, "https://service.example/WebService/Sport.asmx",
					"AddHeartRateRecordsJson", json.toString());
			result = answer.getProperty("AddHeartRateRecordsJsonResult").toString();
			if (result.equals("0")) {
				// Only the first new id is returned, and records are marked in array order with
				// consecutive ids: with serverId 40 and three records they get 40, 41 and 42. The
				// code relies on the server numbering them in the order they were sent.
				int serverId = Integer.parseInt(answer.getProperty("serverId").toString());
				for (Parcelable record : records) {
					dbHelper.setHeartRateRecordUploaded((HeartRateRecord) record, serverId++);
				}
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
		Intent i = new Intent();
		i.setAction("iCare_UPLOAD_JSON_HEART_RATE_RECORD_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("result", result);
		sendBroadcast(i);
	}
}
