/*
 * Makes sure a push token is stored locally, taking it from XmppManager's user name when the
 * database has none, and sends it with the logged-in user's name and password to the UpdateToken
 * SOAP operation. Each intent triggers one attempt; nothing is broadcast, the server's answer is
 * only logged, and any exception is shown as a short toast posted through mHandler. If neither the
 * database nor XmppManager has a token, the method returns before any request.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.entity.UserInfo;
import com.zendarel.utility.MainService;

import org.androidpn.client.XmppManager;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class AndroidPNUploadService extends MainService {	
	public Handler mHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Created in onCreate, so it is bound to the Looper of the thread that created the
		// service; the error toast is posted to it.
		mHandler = new Handler();
	}
		
	@Override
    protected void onHandleIntent(Intent intent) {
		UpdateAndroidPN();
	}		
				
	private void UpdateAndroidPN(){		
		try	{
			// A stored token is reused as it is; XmppManager is consulted only when the stored
			// value is null or empty.
			if (dbHelper.GetC2DMRegId() == null || dbHelper.GetC2DMRegId().length() <= 0) {
				// androidpn's token is this device's XMPP user name (set once ServiceManager has started)
				if (XmppManager.getUsername() == null || XmppManager.getUsername().length() <= 0) {
					return;
				}
				dbHelper.SetC2DMRegId(XmppManager.getUsername());
			}
			SoHappyParameter par=new SoHappyParameter();
			// These locals hide the inherited dbHelper and userinfo, so the credentials and token
			// below come from this new helper.
			DatabaseHelper dbHelper =new DatabaseHelper(this);
			UserInfo userinfo =  dbHelper.getLoginUserInfo();
			String METHOD_NAME ="UpdateToken";//WS名稱			
			String NAMESPACE = "http://tempuri.org/";
			String SOAP_ACTION =NAMESPACE+METHOD_NAME;
			
			SoapObject RequestSOAP = new SoapObject(NAMESPACE, METHOD_NAME);
			
			PropertyInfo propertyID_c = new PropertyInfo();	
			propertyID_c.setName("id");
			propertyID_c.setValue( userinfo.getUserName() );  //帳號
			RequestSOAP.addProperty(propertyID_c);	
			
			PropertyInfo propertyPassword_c = new PropertyInfo();
			propertyPassword_c.setName("password");
			propertyPassword_c.setValue( userinfo.getUserPwd() );  //密碼
			RequestSOAP.addProperty(propertyPassword_c);				
			
			PropertyInfo propertyToken_c = new PropertyInfo();
			propertyToken_c.setName("token");
			propertyToken_c.setValue(dbHelper.GetC2DMRegId());
			Log.d("123", "PNget: "+dbHelper.GetC2DMRegId());
		
			RequestSOAP.addProperty(propertyToken_c);				    		    		    		   		 					    
			SoapSerializationEnvelope envelopeIN = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	
			envelopeIN.bodyOut = RequestSOAP;
			envelopeIN.dotNet = true;        
			envelopeIN.setOutputSoapObject(RequestSOAP);		        			       
			HttpTransportGolden transport = new HttpTransportGolden("https://service.example/WebService/aNDROIDpndEVICEtOKEN.asmx");
			transport.call(SOAP_ACTION, envelopeIN);
			
			SoapObject resultsRequestSOAP = (SoapObject) envelopeIN.bodyIn;
			// The result is only logged; a non-success code is not retried or reported.
			String strResult = resultsRequestSOAP.getProperty(METHOD_NAME+"Result").toString();
			Log.d("myresult","detail:"+strResult);	
			Log.i("UpdateAndroidPN", "UpdateAndroidPN : "+ userinfo.getUserName()+", "+dbHelper.GetC2DMRegId()+", "+XmppManager.getUsername());
		}
		catch (Exception ex)
		{
			mHandler.post(new DisplayToast(ex.toString()+" : xxx (AndroidPNploadService)"));
		}
	}
		
	 /**
	  * Carries the message to the handler's thread, where the Toast is shown.
	  */
	 private class DisplayToast implements Runnable 
	 {
		 String mText;
		 public DisplayToast(String text){
			 mText = text;
		 }
		 public void run(){
			 Toast.makeText(AndroidPNUploadService.this, mText, Toast.LENGTH_SHORT).show();
		 }
	  } 		
}
