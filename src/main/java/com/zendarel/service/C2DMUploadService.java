/*
 * Sends the stored push registration token to a SOAP web service, or starts GCM registration when
 * no token is stored. Each intent handled by this MainService subclass runs one UpdateC2DM call,
 * and any failure is shown as a toast posted through mHandler.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.entity.UserInfo;
import com.zendarel.utility.MainService;
import com.google.android.gcm.GCMRegistrar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class C2DMUploadService extends MainService {
	
    /**
     * Created in onCreate, so toasts posted to it run on the thread that created the service.
     */
    public Handler mHandler;
    private String SENDER_ID = "YOUR_GCM_SENDER_ID";
    
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
   
	@Override
	protected void onHandleIntent(Intent intent) {
		UpdateC2DM();
	}	
	
	private void UpdateC2DM(){
	   try {

		  // dbHelper here is the inherited field; inside the branch, a local DatabaseHelper of the
		  // same name shadows it.
		  if (dbHelper.GetC2DMRegId()!=null && dbHelper.GetC2DMRegId().length()>0) {
				  
		  	SoHappyParameter par = new SoHappyParameter();
		  	DatabaseHelper dbHelper = new DatabaseHelper(this);
			 UserInfo userinfo = dbHelper.getLoginUserInfo();
		     // Create request
		     SoapObject request = new SoapObject("http://tempuri.org/", "UpdateToken");
		     
		     // The request carries the user name, password and token as the id, password and token
		     // properties of UpdateToken.
		     PropertyInfo id = new PropertyInfo();
		     id.setName("id");
		     id.setValue(userinfo.getUserName());
		     request.addProperty(id);
		     
		     PropertyInfo password = new PropertyInfo();
		     password.setName("password");
			 password.setValue(userinfo.getUserPwd());
		     request.addProperty(password);

		     PropertyInfo token = new PropertyInfo();
		     token.setName("token");
		     token.setValue(dbHelper.GetC2DMRegId());
		     request.addProperty(token);	
		            
		     // SOAP 1.1 with the dotNet flag set, for a .NET service.
		     SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		     envelope.bodyOut = request;
		     envelope.dotNet = true;
	         envelope.setOutputSoapObject(request);
	         
	         // Make the call
	         HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://service.example/WebService/AndroidDeviceToken.asmx");
	  		 // The SOAP action combines the namespace with the method name.
	  		 androidHttpTransport.call("http://tempuri.org/UpdateToken", envelope);
		    
		     // Get the response
		     SoapObject response = (SoapObject) envelope.bodyIn;  
	         
	    } else {
	    	// With no stored token, the device and manifest are checked before register starts
	    	// registration; this call sends nothing to the web service.
	    	GCMRegistrar.checkDevice(this);
	    	GCMRegistrar.checkManifest(this);
	        GCMRegistrar.register(this, SENDER_ID);
	    }
		   
	  } catch (Exception ex) {
		  // Any exception from either branch ends the call and is shown as a toast.
		  mHandler.post(new DisplayToast(ex.toString()+" : xxx (C2DMUploadService)"));
	  }
	  
	}
	
	private class DisplayToast implements Runnable {
		String mText;
		
		public DisplayToast(String text) {
			mText = text;
		}

		public void run(){
			Toast.makeText(C2DMUploadService.this, mText, Toast.LENGTH_SHORT).show();
		}

	}	
}
