/*
 * Deletes a wristband record on the server for the user held in the inherited userinfo and
 * broadcasts the server's answer. The device is picked out by the "MacAddress" and "LastUpdated"
 * extras of the starting intent. onHandleIntent reads those extras and passes them to callService
 * with the broadcast intent. callService makes the blocking SOAP call, and its return value
 * becomes the "result" extra.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class DeleteHRMSmartWristbandService extends MainService {
	public Handler mHandler;
	public String strMessage;
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Missing extras arrive as null and are passed on unchanged as property values.
		String MacAddress = intent.getStringExtra("MacAddress");
		String LastUpdated = intent.getStringExtra("LastUpdated");
		Intent i = new Intent();
	    i.setAction("iCare_DELETE_HRM_SMART_WRISTBAND_SERVICE");		
	    i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("result", callService(i, MacAddress, LastUpdated));
		sendBroadcast(i);
	}

	public String callService(Intent i, String MacAddress, String LastUpdated){		
		// Stays "" if anything throws, so receivers see an empty result for any failure.
		String strResult = "";		
		try {
			String SOAP_ACTION = "http://tempuri.org/DeleteWristbandInfo";
	        SoapObject request = new SoapObject("http://tempuri.org/", "DeleteWristbandInfo");
	        
	        PropertyInfo userId = new PropertyInfo();
        	// These property names must match the server operation's parameter names exactly,
        	// since the service binds them by name.
        	userId.setName("UserAccount");
        	userId.setValue(userinfo.getUserName());
        	request.addProperty(userId);
        	
        	PropertyInfo pwd = new PropertyInfo();
        	pwd.setName("Password");
        	pwd.setValue(userinfo.getUserPwd());
    		request.addProperty(pwd);
    		
    		PropertyInfo LastUpdatedInfo = new PropertyInfo();
    		LastUpdatedInfo.setName("LastUpdated");
    		LastUpdatedInfo.setValue(LastUpdated);
    		request.addProperty(LastUpdatedInfo);
    		
    		PropertyInfo MacAddressInfo = new PropertyInfo();
    		MacAddressInfo.setName("MacAddress");
    		MacAddressInfo.setValue(MacAddress);
    		request.addProperty(MacAddressInfo);
    		
    		
        	
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut  = request;
            envelope.dotNet = true;  
            envelope.setOutputSoapObject(request);
            MarshalDate md1 = new MarshalDate();
            md1.register(envelope);
            TrustManagerManipulator.allowAllSSL();
            HttpTransportGolden httpTransport = new HttpTransportGolden("https://service.example/WebService/SP.asmx");
            // With debug on, the transport keeps request and response dumps, though nothing here
            // reads them.
            httpTransport.debug = true;
            httpTransport.call(SOAP_ACTION, envelope);          	
            SoapObject resultSOAP = (SoapObject)envelope.bodyIn;
            // The server's answer is returned as raw text, without mapping to known codes, so the
            // receiver does any interpretation.
            strResult = resultSOAP.getProperty("DeleteWristbandInfoResult").toString();        
	       		
        } catch (Exception ex) {
	    }
		// Exceptions are swallowed with no logging, and the caller only gets "".
		return strResult;
	}
	
}
