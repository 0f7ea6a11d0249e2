/*
 * Removes the stored device token from a token web service for the login user and broadcasts the
 * server's answer. callService first checks the inherited dbHelper for a stored registration id.
 * If there is none, it returns "0" without any network call. Otherwise it reads the login user and
 * the token from a new DatabaseHelper and sends id, password and token in one SOAP request.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.entity.UserInfo;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class DeleteTokenService extends MainService
{
	public Handler mHandler;
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		mHandler = new Handler();
	}	
	
	@Override
	protected void onHandleIntent(Intent intent 
	) {
        
		Intent i = new Intent();
        i.setAction("iCare_DELETE_TOKEN_SERVICE");
        i.addCategory(Intent.CATEGORY_DEFAULT);
		// The blocking call finishes before the broadcast, so receivers always get a final value,
		// never a pending one.
		i.putExtra("result", callService());
		sendBroadcast(i);		
	}
	
	/*刪除token
	需要params：id，password，token*/
	private String callService(){
		String strResult = "";
		
		try{
	    	// A null or empty id takes the else branch, so a device with no token never contacts
	    	// the server.
	    	if(dbHelper.GetC2DMRegId()!=null && dbHelper.GetC2DMRegId().length()>0)
	    	{
				SoHappyParameter par = new SoHappyParameter();
				// These locals shadow the inherited dbHelper and userinfo, so the user and the
				// token below come from this new helper.
				DatabaseHelper dbHelper = new DatabaseHelper(this);
				UserInfo userinfo = dbHelper.getLoginUserInfo();
				
				String SOAP_ACTION = "http://tempuri.org/DeleteToken";
		        SoapObject request = new SoapObject("http://tempuri.org/", "DeleteToken");
		        
		        PropertyInfo id = new PropertyInfo();
		        id.setName("id");
		        id.setValue(userinfo.getUserName());
		        request.addProperty(id);
		        
		        PropertyInfo pwd = new PropertyInfo();
		        pwd.setName("password");
		        pwd.setValue(userinfo.getUserPwd());
		        request.addProperty(pwd);
		        
		        PropertyInfo token = new PropertyInfo();
		        token.setName("token");
		        // The token is read again from the database rather than reused from the check
		        // above.
		        token.setValue(dbHelper.GetC2DMRegId());
		        request.addProperty(token);
		       
		        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        envelope.bodyOut  = request;
		        envelope.dotNet = true;   
		        envelope.setOutputSoapObject(request);
		        TrustManagerManipulator.allowAllSSL();
		        HttpTransportGolden httpTransport = new HttpTransportGolden("https://service.example/WebService/AndroidDeviceToken.asmx");
		        
		        httpTransport.call(SOAP_ACTION, envelope);
		        SoapObject resultSOAP = (SoapObject)envelope.bodyIn;
		        // The server's answer is passed on as raw text.
		        strResult = resultSOAP.getProperty("DeleteTokenResult").toString();
	    	}
	    	else {
	    		// "0" here is produced locally, not by the server.
	    		strResult = "0";
	    	}
	      	       		
		} catch (Exception ex) {
	    }
		// Any exception, including a null userinfo, yields "".
		return strResult;
	}

}
