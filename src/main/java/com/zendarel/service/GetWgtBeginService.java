/*
 * Fetches the user's starting and target body measurements from a remote SOAP service, stores each
 * as a local weight record, and then broadcasts a bare notice. onHandleIntent calls
 * addBasicWeightData and then addTargetWeightData. Each makes its own call, normalizes the weight,
 * body fat, waistline and buttocks values with GetString, and writes them through the inherited
 * dbHelper tagged "B" or "T". A failure in one does not stop the other, and the broadcast carries
 * no extras, so receivers must read the stored records.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetWgtBeginService extends MainService {

	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		// The Handler is created in onCreate, so it is tied to the thread that creates the
		// service, and DisplayToast posted from onHandleIntent runs on that thread.
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// Both fetches finish before the broadcast is sent, so the records are already stored when
		// receivers react.
		addBasicWeightData();
		addTargetWeightData();

		Intent i = new Intent();
		i.setAction("iCare_GET_WEIGHT_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);

		sendBroadcast(i);
	}

	public void addBasicWeightData () {
		try {

			SoHappyParameter par = new SoHappyParameter();
			SoapObject rpc = new SoapObject("http://tempuri.org/", "GetBeginingData");

			PropertyInfo id = new PropertyInfo();
			id.setName("id");
			id.setValue(userinfo.getUserName());		
			rpc.addProperty(id);

			PropertyInfo password = new PropertyInfo();
			password.setName("password");
			password.setValue(userinfo.getUserPwd());
			rpc.addProperty(password);			

			SoapSerializationEnvelope envelope = 
					new SoapSerializationEnvelope(SoapEnvelope.VER11);

			envelope.bodyOut = rpc;
			envelope.dotNet = true;		
			envelope.setOutputSoapObject(rpc);
	
			HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://cloud1.webservice.example/WebService/Measurement.asmx");				
		
			androidHttpTransport.call("http://tempuri.org/GetBeginingData", envelope);

			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

			String strWeight = GetString(resultsRequestSOAP.getProperty("weight").toString());
			// Body fat is scaled by 100, so "0.25" becomes "25.0"; an empty value maps to "0",
			// which prints as "0.0" and is trimmed to "0" below. A non-numeric value throws, and
			// no record is written.
			String strBodyFat = String.valueOf(Float.valueOf(GetString(resultsRequestSOAP.getProperty("bodyFat").toString())) * 100);
			if (strBodyFat.equals("0.0"))
			{
				strBodyFat= "0";
			}
			String strWaistLine = GetString(resultsRequestSOAP.getProperty("waistline").toString());
			String strButtocks = GetString(resultsRequestSOAP.getProperty("buttocks").toString());
			
			// The record is keyed by user name, with the type flag "B" here and "T" in the target
			// method.
			dbHelper.addBasicWeightRecord(userinfo.getUserName(), strWeight,strBodyFat,strWaistLine,strButtocks,"B");
			

		} catch (Exception t) {
			// The exception text is posted through mHandler, so the toast is shown on mHandler's
			// thread rather than the one running this method.
			mHandler.post(new DisplayToast(t.toString()));
		}
	}

	public void addTargetWeightData () {
		try {

			SoHappyParameter par = new SoHappyParameter();
			SoapObject rpc = new SoapObject("http://tempuri.org/", "GetTargetData");

			PropertyInfo id = new PropertyInfo();
			id.setName("id");
			id.setValue(userinfo.getUserName());		
			rpc.addProperty(id);

			PropertyInfo password = new PropertyInfo();
			password.setName("password");
			password.setValue(userinfo.getUserPwd());
			rpc.addProperty(password);			

			SoapSerializationEnvelope envelope = 
					new SoapSerializationEnvelope(SoapEnvelope.VER11);

			envelope.bodyOut = rpc;
			envelope.dotNet = true;		
			envelope.setOutputSoapObject(rpc);
	
			HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://cloud1.webservice.example/WebService/Measurement.asmx");				
		
			androidHttpTransport.call("http://tempuri.org/GetTargetData", envelope);

			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

			String strWeight = GetString(resultsRequestSOAP.getProperty("weight").toString());
			// The same conversion as for the starting data, with the same empty and non-numeric
			// handling.
			String strBodyFat = String.valueOf(Float.valueOf(GetString(resultsRequestSOAP.getProperty("bodyFat").toString())) * 100);
			if (strBodyFat.equals("0.0"))
			{
				strBodyFat= "0";
			}
			String strWaistLine = GetString(resultsRequestSOAP.getProperty("waistline").toString());
			String strButtocks = GetString(resultsRequestSOAP.getProperty("buttocks").toString());
			
			dbHelper.addBasicWeightRecord(userinfo.getUserName(), strWeight,strBodyFat,strWaistLine,strButtocks,"T");
			

		} catch (Exception t) {
			mHandler.post(new DisplayToast(t.toString()));
		}
	}

	// empty SOAP values arrive as "anyType{}"
	public String GetString(String tag) {
		// Only the exact text "anyType{}" is replaced with "0"; every other value, including an
		// empty string, passes through unchanged.
		if (tag.equals("anyType{}")) {
			tag = "0";
		}
		return tag;
	}

	/**
	 * A Runnable that shows its text as a toast; both fetch methods use it to report failures.
	 */
	private class DisplayToast implements Runnable {
		String mText;

		public DisplayToast(String text) {
			mText = text;
		}

		@Override
		public void run() {
			Toast.makeText(GetWgtBeginService.this, mText, 2000).show();
		}
	}
}
