/*
 * Asks a SOAP web service whether the user held in the inherited userinfo has a permission,
 * sending that user's name and password, and broadcasts the integer answer. onHandleIntent calls
 * checkSPPermission inline while building a "Check_SP_Permission" broadcast. The blocking request
 * therefore finishes or fails before the "result" extra is set and the broadcast is sent.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class CheckSPPermissionService extends MainService {
	
	public Handler mHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
	
	@Override
	public void onHandleIntent(Intent intent) {

		Intent i = new Intent();
		i.setAction("Check_SP_Permission");
		i.addCategory(Intent.CATEGORY_DEFAULT);		
		i.putExtra("result", checkSPPermission());		
		sendBroadcast(i);
	}

	// need param:Username,Password
	public int checkSPPermission() {
		// The -1 start value never reaches the caller, because every path replaces it with either
		// the parsed server value or 2.
		Integer result = Integer.valueOf(-1);
		try {
			String SOAP_ACTION = "http://tempuri.org/checkSPPermission";
			SoapObject request = new SoapObject("http://tempuri.org/", "checkSPPermission");
			PropertyInfo userId = new PropertyInfo();
	    	userId.setName("username");
	    	userId.setValue(userinfo.getUserName());
	    	request.addProperty(userId);
	    	
	    	PropertyInfo pwd = new PropertyInfo();
	    	pwd.setName("password");
	    	pwd.setValue(userinfo.getUserPwd());
			request.addProperty(pwd);
	    	
	        // The envelope is SOAP 1.1 with dotNet set, so the request is encoded in the form an
	        // .asmx endpoint expects; MarshalDate is registered so date values can be serialized.
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        envelope.bodyOut  = request;
	        envelope.dotNet = true;
	        envelope.setOutputSoapObject(request);
	        MarshalDate md = new MarshalDate();
	        md.register(envelope);
	        TrustManagerManipulator.allowAllSSL();
	        HttpTransportGolden httpTransport = new HttpTransportGolden("https://service.example/WebService/SP.asmx");
	        
	        httpTransport.debug = false;
	        httpTransport.call(SOAP_ACTION, envelope);
	        SoapObject resultSOAP = (SoapObject)envelope.bodyIn;
	        
	        // The result property is read as text and parsed, so a missing property, a
	        // non-SoapObject body or non-numeric text throws and ends in the catch below.
	        result = Integer.valueOf(resultSOAP.getProperty("checkSPPermissionResult").toString());
	        Log.i("checkSPPermission", "id="+userinfo.getUserName()+",result="+result);
		} catch (Exception ex) {
			// Network, cast and parse failures all become 2, so a receiver sees the same code for
			// a server answer of 2 and for any failure.
			result = 2;
		}
		return result;
	}


}
