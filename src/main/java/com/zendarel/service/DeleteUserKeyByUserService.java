/*
 * Removes a device's user key on the server for the user held in the inherited userinfo and
 * broadcasts the server's answer. The device is picked out by the "DeviceId" and "LastUpdated"
 * extras of the starting intent. onHandleIntent passes those extras to callService, which sends
 * them with the user's account and password in one blocking SOAP request. The returned string, or
 * "" on failure, becomes the "result" extra of the broadcast.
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

public class DeleteUserKeyByUserService extends MainService {
	public Handler mHandler;
	public String strMessage;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Missing extras arrive as null and are sent unchanged as property values.
		String DeviceId = intent.getStringExtra("DeviceId");
		String LastUpdated = intent.getStringExtra("LastUpdated");
		Intent i = new Intent();
	    i.setAction("iCare_DELETE_USERKEY_BY_USER_SERVICE");		
	    i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("result", callService(i, DeviceId, LastUpdated));		
		sendBroadcast(i);
	}
	
	public String callService(Intent i, String DeviceId, String LastUpdated){
		String strResult = "";
		try {
	        
			String SOAP_ACTION = "http://tempuri.org/DeleteUserKeyByUser";
	        SoapObject request = new SoapObject("http://tempuri.org/", "DeleteUserKeyByUser");
	      		        
	        PropertyInfo userId = new PropertyInfo();
        	// Property names such as userAccount must match this operation's parameter names
        	// exactly, since the .asmx service binds them by name.
        	userId.setName("userAccount");
        	userId.setValue(userinfo.getUserName());
        	request.addProperty(userId);
        	
        	PropertyInfo pwd = new PropertyInfo();
        	pwd.setName("password");
        	pwd.setValue(userinfo.getUserPwd());
    		request.addProperty(pwd);
    		//需要裝置Id裝置System
    		PropertyInfo DeviceIdInfo = new PropertyInfo();
    		DeviceIdInfo.setName("DeviceId");
    		DeviceIdInfo.setValue(DeviceId);
    		request.addProperty(DeviceIdInfo);
    		PropertyInfo LastUpdatedInfo = new PropertyInfo();
    		LastUpdatedInfo.setName("LastUpdated");
    		LastUpdatedInfo.setValue(LastUpdated);
    		request.addProperty(LastUpdatedInfo);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut  = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            MarshalDate md = new MarshalDate();
            md.register(envelope);
            TrustManagerManipulator.allowAllSSL();
            HttpTransportGolden httpTransport = new HttpTransportGolden("https://service.example/WebService/SP.asmx");            
            // Debug must stay on for the transport to fill responseDump, which the log line after
            // the call reads.
            httpTransport.debug = true;            
            httpTransport.call(SOAP_ACTION, envelope);
            
			// The response is logged in full before it is parsed, so it appears in the log even
			// when reading the result property fails.
			Log.i("test", "ResponseDump: " + httpTransport.responseDump);  
            
            SoapObject resultSOAP = (SoapObject)envelope.bodyIn;
            // The result property is returned as raw text, without mapping to known codes.
            strResult = resultSOAP.getProperty("DeleteUserKeyByUserResult").toString();
            Log.e("手動輸入sn", "delete pair result = "+strResult);            

		} catch (Exception ex) {
		}
		
		// Exceptions are swallowed with no logging, and the caller then gets "".
		return strResult;
	}
}
