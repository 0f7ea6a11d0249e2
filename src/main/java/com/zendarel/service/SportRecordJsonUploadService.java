/*
 * Collects the user's pending sport records from dbHelper, keeps those of the requested sport
 * type, serializes them to JSON and posts the batch through the static call helper, which the
 * sleep upload also uses. The records put into the JSON are kept in a parallel list, so a "0"
 * answer marks exactly those as uploaded. Any exception leaves the broadcast result empty.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.entity.SportRecord;
import com.zendarel.entity.UserInfo;
import com.zendarel.utility.MainService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads, as one JSON batch, the user's not yet uploaded sport records of the sport type and
 * auto-measure flag given (String extras "SportType", "AutoMeasure"; "FromActivity" names the
 * caller) to Sport.asmx AddSportRecordsJson, marks them uploaded, then broadcasts
 * iCare_UPLOAD_JSON_SPORT_RECORD_SERVICE with the String extra "result" ("0" = done, "2" = login
 * no longer valid).
 */
public class SportRecordJsonUploadService extends MainService {
	private static final String TAG = "SportRecordJsonUploadService";

	@Override
	protected void onHandleIntent(Intent intent) {
		String sportType = intent.getStringExtra("SportType");
		String autoMeasure = intent.getStringExtra("AutoMeasure");
		String result = "";
		try {
			List<SportRecord> records = new ArrayList<SportRecord>();
			JSONArray json = new JSONArray();
			// The query passes null for the sport type and the AutoMeasure extra as given; the
			// type filter is applied in the loop below.
			for (SportRecord record : dbHelper.getNotUploadSportRecordByUserName(userinfo.getUserName(), null, autoMeasure)) {
				if (record.getSportType().equals(sportType)) {
					records.add(record);
					// recordTime is reshaped by character swaps, so "yyyy/MM/dd HH:mm" becomes
					// "yyyy-MM-ddTHH:mm". sportType must be numeric, or Integer.valueOf throws.
					// Calorie is truncated, so 12.9 becomes 12.
					json.put(new JSONObject().put("recordTime", record.getRecordTime().replace('/', '-').replace(' ', 'T'))
							.put("sportType", Integer.valueOf(record.getSportType())).put("footSteps", record.getfootsteps())
							.put("calorie", (int) record.getCalorie()).put("sportMinutes", record.getRunMinutes())
							.put("distance", record.getdistance()).put("autoMeasure", record.getautomeasure()));
				}
			}
			// When nothing matches, the call still goes out with the empty array "[]".
			SoapObject answer = call(userinfo, "https://service.example/WebService/Sport.asmx", "AddSportRecordsJson", json.toString());
			result = answer.getProperty("AddSportRecordsJsonResult").toString();
			if (result.equals("0")) {
				dbHelper.setSportRecordsUploaded(records.toArray(new SportRecord[0]));
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
		Intent i = new Intent();
		i.setAction("iCare_UPLOAD_JSON_SPORT_RECORD_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("result", result);
		sendBroadcast(i);
	}

	/** Calls methodName(id, password[, records]) of the band's sleep and JSON uploads and returns the answer. */
	static SoapObject call(UserInfo userinfo, String url, String methodName, String records) throws Exception {
		String namespace = "http://tempuri.org/";
		SoapObject request = new SoapObject(namespace, methodName);
		String[][] properties = { { "id", userinfo.getUserName() }, { "password", userinfo.getUserPwd() },
				{ "records", records } };
		for (String[] property : properties) {
			// A null value is left out of the request entirely, so passing null records sends only
			// id and password.
			if (property[1] == null) {
				continue;
			}
			PropertyInfo info = new PropertyInfo();
			info.setName(property[0]);
			info.setValue(property[1]);
			request.addProperty(info);
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		new MarshalDate().register(envelope);
		HttpTransportGolden transport = new HttpTransportGolden(url);
		transport.debug = false;
		// The SOAPAction is the namespace followed by the method name, matching the request
		// element built above.
		transport.call(namespace + methodName, envelope);
		return (SoapObject) envelope.bodyIn;
	}
}
