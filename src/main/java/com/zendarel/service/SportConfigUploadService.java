/*
 * Sends one SportConfig to the sport web service together with the stored login, and reports
 * success as a boolean broadcast. onHandleIntent reads the extra and hands it to uploadConfig.
 * uploadConfig builds the SOAP request through addProperty, makes the call and reduces the answer
 * to true or false.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.entity.SportConfig;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

/**
 * Uploads the user's sport settings (the SportConfig extra "SptcDatas"; "FromActivity" names the
 * caller) to Sport.asmx UploadAutoSportConfigRecord, then broadcasts
 * iCare_UPLOAD_CONFIG_RECORD_SERVICE with the boolean extra "result" (true when the web service
 * answered 0).
 */
public class SportConfigUploadService extends MainService {

	private static final String TAG = "SportConfigUploadService";

	@Override
	protected void onHandleIntent(Intent intent) {
		// FromActivity is only logged; it does not change what is sent.
		Log.d(TAG, "from " + intent.getStringExtra("FromActivity"));
		SportConfig config = intent.getParcelableExtra("SptcDatas");

		Intent intentBroadcast = new Intent();
		intentBroadcast.setAction("iCare_UPLOAD_CONFIG_RECORD_SERVICE");
		intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		intentBroadcast.putExtra("result", uploadConfig(config));
		sendBroadcast(intentBroadcast);
	}

	/**
	 * Returns true only when the Result property reads exactly "0"; any other code, a null config
	 * or a failed call gives false.
	 */
	private boolean uploadConfig(SportConfig config) {
		try {
			SoapObject request = new SoapObject("http://tempuri.org/", "UploadAutoSportConfigRecord");
			addProperty(request, "id", userinfo.getUserName());
			addProperty(request, "password", userinfo.getUserPwd());
			addProperty(request, "targetFootSteps", config.getTargetFootSteps());
			addProperty(request, "remindInterval", config.getRemindInterval());
			addProperty(request, "remindStartTime", config.getRemindStartTime());
			addProperty(request, "remindEndTime", config.getRemindEndTime());
			addProperty(request, "remindLEDStatus", config.getRemindLEDStatus());
			addProperty(request, "remindShockStatus", config.getRemindShockStatus());
			addProperty(request, "continuousMeasureStatus", config.getContinuousMeasureStatus());
			addProperty(request, "configTime", config.getConfigTime());

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			// MarshalDate lets the envelope serialize java.util.Date values among the parameters.
			MarshalDate md = new MarshalDate();
			md.register(envelope);

			HttpTransportGolden ht = new HttpTransportGolden("https://service.example/WebService/Sport.asmx");
			// With debug off, the transport keeps no copy of the raw request and response XML.
			ht.debug = false;
			ht.call("http://tempuri.org/UploadAutoSportConfigRecord", envelope);

			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			String result = resultsRequestSOAP.getProperty("UploadAutoSportConfigRecordResult").toString();
			Log.i(TAG, "result " + result);
			// No trim is applied here, so the comparison is exact and "0 " would count as false.
			return result.equals("0");
		} catch (Exception e) {
			Log.i(TAG, "error msg is " + e.toString());
			return false;
		}
	}

	/**
	 * Wraps one named value in a PropertyInfo and appends it; parameters go out in the order of
	 * the calls, with id first.
	 */
	private static void addProperty(SoapObject request, String name, Object value) {
		PropertyInfo pi = new PropertyInfo();
		pi.setName(name);
		pi.setValue(value);
		request.addProperty(pi);
	}
}
