/*
 * Sends a mark command for a message to a SOAP service, using the current user's credentials.
 * onHandleIntent reads the "msid" and "type" extras and calls uploadCommand only when both are
 * present. uploadCommand packs id, password, message ID and a numeric mark code into an
 * UploadCommand request and posts it. Nothing is returned or broadcast, so callers get no word of
 * the outcome.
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

public class UrgeUploadCmdService extends MainService {

	public Handler mHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();		
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String strMsId = intent.getStringExtra("msid");
		String strType = intent.getStringExtra("type");
		// This check also guarantees that type is non-null before uploadCommand calls type.equals
		// on it.
		if(strMsId!=null && strType!=null) {
			// upload command
			uploadCommand(strMsId,strType);
		}
	}
	
	public void uploadCommand(String messid , String type) {
    	/*
    	 * id{string}：使用者 username
    	 * password{string}：使用者 password
    	 * messId{string}：留言訊息ID
    	 * markType{string}：G -> 40, B -> 42, 其他 -> 41
    	 */    
	    try {
	    	String METHOD_NAME = "UploadCommand";									    	
			SoapObject rpc = new SoapObject("http://tempuri.org/", METHOD_NAME);
			PropertyInfo pi = new PropertyInfo();
	    	pi.setName("id");
	    	// Credentials come from the inherited userinfo object, not from the intent.
	    	pi.setValue(userinfo.getUserName());
	    	rpc.addProperty(pi);
	    	pi = new PropertyInfo();
	    	pi.setName("password");
	    	pi.setValue(userinfo.getUserPwd());
	    	rpc.addProperty(pi);
	    	pi = new PropertyInfo();
	    	pi.setName("messId");
	    	pi.setValue(messid);
	    	rpc.addProperty(pi);
	    	pi = new PropertyInfo();
	    	pi.setName("markType");
	    	// Matching is case-sensitive, so "g", "" or any other string falls through to "41".
	    	if(type.equals("G"))
	    		pi.setValue("40");	    		
	    	else {
	    		if(type.equals("B"))
	    			pi.setValue("42");
	    		else
	    			pi.setValue("41");		    			
	    	}
	    	rpc.addProperty(pi);
	    	
	    	SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	    	soapEnvelope.bodyOut = rpc;
	    	soapEnvelope.dotNet = true;
	    	soapEnvelope.setOutputSoapObject(rpc);
	    	
	    	String SOAP_URL = "https://cloud1.vitaltrack.example/WebService/Cheering.asmx";	    	
	    	HttpTransportGolden ht = new HttpTransportGolden(SOAP_URL);

	    	String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;	    	
	    	// A failed call throws and is caught below, so the request is not retried.
	    	ht.call(SOAP_ACTION, soapEnvelope);
	    	
		    SoapObject resultsRequestSOAP = (SoapObject) soapEnvelope.bodyIn;
		    
		    resultsRequestSOAP.getProperty(METHOD_NAME+"Result").toString();
		} catch (Exception e) {
		}
	}//--uploadCommand--
}
