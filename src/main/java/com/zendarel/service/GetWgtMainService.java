/*
 * Fetches the user's measurement summary from a remote SOAP service and broadcasts it.
 * setServiceInfo writes the status and the measureInfo text straight into the outgoing intent, so
 * it must be called before sendBroadcast. Its returned string is not used by onHandleIntent.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetWgtMainService extends MainService {
	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent i = new Intent();
		i.setAction("iCare_GET_WGTMAIN_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// If the call fails, the intent goes out with no extras at all.
		setServiceInfo(i);
		sendBroadcast(i);
	}

	public String setServiceInfo(Intent i) {
		String strResult = "";
		try	{

			SoapObject rpc = new SoapObject("http://tempuri.org/", "GetMeasureInfo");

			PropertyInfo id = new PropertyInfo();
			id.setName("id");
			id.setValue(userinfo.getUserName());		
			rpc.addProperty(id);

			PropertyInfo password = new PropertyInfo();
			password.setName("password");
			password.setValue(userinfo.getUserPwd());
			rpc.addProperty(password);					

			SoapSerializationEnvelope envelope = 
					new SoapSerializationEnvelope(SoapEnvelope.VER10);								

			envelope.bodyOut = rpc;
			envelope.dotNet = true;		
			envelope.setOutputSoapObject(rpc);
	
			HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://cloud1.webservice.example/WebService/Measurement.asmx");				
		
			androidHttpTransport.call("http://tempuri.org/GetMeasureInfo", envelope);
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

			// measureInfo is read before either extra is added, so a missing value leaves both
			// "result" and "infohtml" unset.
			strResult = resultsRequestSOAP.getProperty("measureInfo").toString();
			i.putExtra("result", resultsRequestSOAP.getProperty("GetMeasureInfoResult").toString());
			i.putExtra("infohtml", strResult);
		} catch (Exception t) {
		}	
		return strResult;

	}
}
