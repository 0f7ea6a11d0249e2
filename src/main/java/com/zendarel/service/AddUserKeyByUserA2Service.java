/*
 * Registers a device for the logged-in account by sending its id, serial number, user key, app
 * password and last-updated value to the AddUserKeyByUserA2 SOAP operation. onHandleIntent reads
 * the five extras, callService builds and sends the request, and the returned text is logged and
 * broadcast as the result extra. The result is the server's code as text, or empty when any step
 * throws, including the parsing of the app password.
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

public class AddUserKeyByUserA2Service extends MainService{
	
	public Handler mHandler;
	public String strMessage;
	
	@Override
	public void onCreate() {
		super.onCreate();		
		mHandler = new Handler();		
	}	
	
	@Override
    protected void onHandleIntent(Intent intent) {
		String DeviceId = intent.getStringExtra("DeviceId"); 
		String DeviceSN = intent.getStringExtra("DeviceSN");
		String UserKey = intent.getStringExtra("UserKey");
		String PasswordForApp = intent.getStringExtra("PasswordForApp");
		String LastUpdated = intent.getStringExtra("LastUpdated");
		
		Intent i = new Intent();
		i.setAction("iCare_ADD_USERKEY_BY_USER_A2_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);			
    	// The result is computed first so the same string is both logged and broadcast.
    	String result = callService(i, DeviceId, DeviceSN, UserKey, PasswordForApp, LastUpdated);
    	i.putExtra("result", result);
    	Log.d("jdoe", "A2 service result= "+result);
    	sendBroadcast(i);
    }

	public String callService(Intent i, String DeviceId,String DeviceSN,String UserKey,String PasswordForApp,String LastUpdated){
		String strResult="";
		try {
	        //得到命名空間NAMESPACE和調用方法的名稱
	        String METHOD_NAME = "AddUserKeyByUserA2";
	        String NAMESPACE = "http://tempuri.org/";
	        String SOAP_ACTION =NAMESPACE+METHOD_NAME;
				
	        SoapObject RequestSOAP = new SoapObject(NAMESPACE, METHOD_NAME) ;
			
			PropertyInfo propertyID_c = new PropertyInfo();
			// This operation names the account parameter userAccount, where other services in this
			// package use id.
			propertyID_c.setName("userAccount");
			propertyID_c.setValue( userinfo.getUserName());  //帳號
			RequestSOAP.addProperty(propertyID_c);	
			
			PropertyInfo propertyPassword_c = new PropertyInfo();
			propertyPassword_c.setName("password");
			propertyPassword_c.setValue( userinfo.getUserPwd());  //密碼
			RequestSOAP.addProperty(propertyPassword_c);
			
			PropertyInfo propertyDeviceID_c = new PropertyInfo();
			propertyDeviceID_c.setName("DeviceId");
			propertyDeviceID_c.setValue( DeviceId );
			RequestSOAP.addProperty(propertyDeviceID_c);
			
			PropertyInfo propertyDeviceSN_c = new PropertyInfo();
			propertyDeviceSN_c.setName("DeviceSN");
			propertyDeviceSN_c.setValue(DeviceSN);
			RequestSOAP.addProperty(propertyDeviceSN_c);
			
			PropertyInfo propertyUserKey_c = new PropertyInfo();
			propertyUserKey_c.setName("UserKey");
			propertyUserKey_c.setValue(UserKey);
			RequestSOAP.addProperty(propertyUserKey_c);	
			
			// the app password arrives as a hex string and is sent as a 32-bit int
			long long_pwd=Long.parseLong(PasswordForApp,16); 		
			// The cast keeps only the low 32 bits, so "7FFFFFFF" becomes 2147483647 and "FFFFFFFF"
			// (4294967295 as a long) becomes -1; a null, empty or non-hex string, or one beyond
			// long range, makes parseLong throw and callService return the empty string.
			int int_pwd=(int)long_pwd;
			PropertyInfo propertyPasswordForApp_c = new PropertyInfo();
			propertyPasswordForApp_c.setName("PasswordForApp");
			propertyPasswordForApp_c.setValue(int_pwd);
			RequestSOAP.addProperty(propertyPasswordForApp_c);	
			
			PropertyInfo propertyLastUpdated_c = new PropertyInfo();
			propertyLastUpdated_c.setName("LastUpdated");
			propertyLastUpdated_c.setValue(LastUpdated);
			RequestSOAP.addProperty(propertyLastUpdated_c);																
						      
	        SoapSerializationEnvelope envelopeIN = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        
	        envelopeIN.bodyOut = RequestSOAP;
	        envelopeIN.dotNet = true;
	        envelopeIN.setOutputSoapObject(RequestSOAP);
       
			new MarshalDate().register(envelopeIN);	
			
			HttpTransportGolden transport = new HttpTransportGolden("https://service.example/WebService/SP.asmx");
			// With debug on, the transport keeps the raw response text in responseDump, which is
			// logged after the call.
			transport.debug = true;
			transport.call(SOAP_ACTION, envelopeIN);
	        Log.i("test", "ResponseDump: " + transport.responseDump);
	        SoapObject resultsRequestSOAP = (SoapObject) envelopeIN.bodyIn;		        
	        // Only the result code is read, and it is returned as text without checking its value.
	        strResult = resultsRequestSOAP.getProperty(METHOD_NAME+"Result").toString();	        
		}catch (Exception e) {
			Log.i("test", e.toString());			
		}
		return strResult;
	}
}
