/*
 * Asks the web service for the user's current group, sending only the stored credentials, and
 * broadcasts the answer. onHandleIntent creates the broadcast intent and setServiceInfo fills it
 * with the result code, group id, group name and pwd taken from the response. On any failure the
 * exception is logged and the intent is sent with no extras.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetUrgeCurrentGroupService extends MainService
{
	public Handler mHandler;

	@Override
	public void onCreate()
	{
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Intent i = new Intent();
		i.setAction("iCare_GET_URGECURRENTGROUP_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// setServiceInfo catches everything itself, so the broadcast below is always sent, with or
		// without extras.
		setServiceInfo(i); 
		sendBroadcast(i);
	}

	public void setServiceInfo(Intent i)
	{
		try
		{
			final String NAMESPACE = "http://tempuri.org/";
			final String METHOD_NAME = "GetCurrentGroup";
			final String URL = "https://api.example/WebService/Cheering.asmx";
			final String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			PropertyInfo pi = new PropertyInfo();
			pi.setName("id");
			pi.setValue(userinfo.getUserName());
			rpc.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("password");
			pi.setValue(userinfo.getUserPwd());
			rpc.addProperty(pi);
			// Uses a SOAP 1.0 envelope, while the other calls in these services use 1.1.
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);

			envelope.bodyOut = rpc;

			envelope.dotNet = true;

			envelope.setOutputSoapObject(rpc);

			HttpTransportGolden ht = new HttpTransportGolden(URL);

			ht.call(SOAP_ACTION, envelope);

			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

			// every field is read before any is put: an answer that cannot be read in full puts
			// none, and no result is what the receivers take as a failed call
			String result = resultsRequestSOAP.getProperty(METHOD_NAME + "Result").toString();
			String groupIdF = resultsRequestSOAP.getProperty("groupIdF").toString();
			String groupName = resultsRequestSOAP.getProperty("groupName").toString();
			String pwd = resultsRequestSOAP.getProperty("Pwd").toString();

			i.putExtra("result", result);
			i.putExtra("groupIdF", groupIdF);
			i.putExtra("groupName", groupName);
			i.putExtra("pwd", pwd);
		}
		catch (Exception e)
		{
			Log.d("GetUrgeCurrentGroupService", "setServiceInfo : " + e);
		}
	}
}
