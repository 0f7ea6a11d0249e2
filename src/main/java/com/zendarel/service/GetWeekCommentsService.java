/*
 * Downloads the user's weekly comments from a remote SOAP service, saves them in the private
 * SETTINGS_PREF preferences under WEEK_COMMENTS_INFO_XML, and then broadcasts the service's
 * status. getWeekComments returns the comments text and, as a side effect, sets the result field
 * that the broadcast carries, so it must run before that field is read. Only a status of "0"
 * yields comments; otherwise an empty string is stored, replacing whatever was saved before.
 */
package com.zendarel.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetWeekCommentsService extends MainService {
	private SharedPreferences settingsPref;
	private String SETTINGS_PREF = "SETTINGS_PREF";
	private String WEEK_COMMENTS_INFO_XML = "WEEK_COMMENTS_INFO_XML";

	public Handler mHandler;
	public String result;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Intent i = new Intent();
		i.setAction("iCare_GET_WEEK_COMMENTS_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);

		settingsPref = getSharedPreferences(SETTINGS_PREF, MODE_PRIVATE);
		// commit writes synchronously, so the saved comments are in place before the broadcast
		// goes out; calling getWeekComments here also sets result for the extra added next.
		settingsPref.edit().putString(WEEK_COMMENTS_INFO_XML, getWeekComments()).commit();
			
		i.putExtra("result", result);

		sendBroadcast(i);
	}

	public String getWeekComments() {

		String strResult = "";
		
		try	{
			
			SoapObject rpc = new SoapObject("http://tempuri.org/", "GetWeekComments");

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
	
			HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://cloud1.webservice.example/WebService/SP.asmx");		
		
			androidHttpTransport.call("http://tempuri.org/GetWeekComments", envelope);

			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			// The status is kept as raw text rather than parsed as a number, so any status string
			// passes through to the broadcast unchanged.
			result = resultsRequestSOAP.getProperty("GetWeekCommentsResult").toString();
			if (result.equals("0")) {
				strResult = resultsRequestSOAP.getProperty("comments").toString();
			}
			Log.v("GetWeekCommentsResult", "strResult.length = " + strResult.length());
			// log long results in chunks of 4000 characters
			if (strResult.length() > 4000) {
				int strLength = strResult.length();
				// For example, 9000 characters gives chunkCount 2 and three pieces: 0-3999,
				// 4000-7999, and 8000 to the end, with the last piece taken by the open-ended
				// substring branch.
				int chunkCount = strLength / 4000;     // integral division!
				for (int i = 0; i <= chunkCount; i++) {
					int max = 4000 * (i + 1);
					if (max >= strLength) {
						Log.v("GetWeekCommentsResult", "chunk " + i + " of " + chunkCount + ":" + strResult.substring(4000 * i));
					} else {
						Log.v("GetWeekCommentsResult", "chunk " + i + " of " + chunkCount + ":" + strResult.substring(4000 * i, max));
					}
				}
			} else {
				Log.i("GetWeekCommentsResult", "result =" + result + ":" + strResult);
			}
			
		} catch (Exception t) {
			Log.i("GetWeekCommentsResult", "GetServiceProviders Exception");
			// a failed call is told as a failure, so the page's refresh header completes
			result = "1";
		}
		return strResult;
	}
	
	/**
	 * A Runnable that shows its text as a short toast when posted to mHandler.
	 */
	private class DisplayToast implements Runnable {
		String mText;

		public DisplayToast(String text) {
			mText = text;
		}

		@Override
		public void run() {
			Toast.makeText(GetWeekCommentsService.this, mText, Toast.LENGTH_SHORT).show();
		}
	}
}
