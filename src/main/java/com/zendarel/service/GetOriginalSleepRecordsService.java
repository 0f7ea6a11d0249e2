/*
 * Downloads the raw sleep values through the shared SOAP helper in SportRecordJsonUploadService.
 * It stores each JSON row under the local user id, replacing any row with the same server id, and
 * then always broadcasts the server's code, or "" when no answer arrived.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.entity.A5SleepRecord;
import com.zendarel.utility.MainService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Fetches the user's raw wristband sleep values kept on the web service (Sleep.asmx
 * GetOriginalSleepRecords) and keeps them as not analysed, in place of the phone's copies, then
 * broadcasts iCare_GET_ORIGINAL_SLEEP_RECORDS_SERVICE with the String extra "result" ("0" = done).
 */
public class GetOriginalSleepRecordsService extends MainService {
	private static final String TAG = "GetOriginalSleepRecordsService";

	@Override
	protected void onHandleIntent(Intent intent) {
		String result = "";
		try {
			// Every stored row is keyed by this local user id, not by the account name.
			int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
			String METHOD_NAME = "GetOriginalSleepRecords";
			// Passes userinfo and a null payload to the shared helper, which returns the SOAP
			// body.
			SoapObject resultsRequestSOAP = SportRecordJsonUploadService.call(userinfo,
					"https://service.example/WebService/Sleep.asmx", METHOD_NAME, null);
			result = resultsRequestSOAP.getProperty(METHOD_NAME + "Result").toString();
			if (result.equals("0")) {
				// Each element carries serverId, Utc and OriginalSleeps. A malformed array throws
				// here, before any row changes, but a bad element later in the loop leaves the
				// earlier rows already replaced.
				JSONArray raw = new JSONArray(resultsRequestSOAP.getProperty("jsonOriginalSleeps").toString());
				for (int n = 0; n < raw.length(); n++) {
					JSONObject row = raw.getJSONObject(n);
					// a row the phone holds is replaced by the server's copy, still to be analysed
					dbHelper.deleteA5SleepRecordTempByServerId(userid, String.valueOf(row.getInt("serverId")));
					// Because rows with the same server id are deleted first, a repeated download
					// replaces them instead of duplicating them.
					dbHelper.addA5SleepRecordTemp(new A5SleepRecord(userid, row.getString("Utc"),
							row.getString("OriginalSleeps"), row.getInt("serverId"), 1));
				}
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
		Intent i = new Intent();
		i.setAction("iCare_GET_ORIGINAL_SLEEP_RECORDS_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("result", result);
		sendBroadcast(i);
	}
}
