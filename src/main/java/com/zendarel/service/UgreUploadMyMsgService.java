/*
 * Posts a new message to a list of groups through a SOAP message service and broadcasts the
 * service's answer. uploadData copies the "message" and "groupIdFList" extras of the incoming
 * intent into the request, together with the userinfo credentials. It finishes before
 * onHandleIntent sends the broadcast, so the "result" extra always holds a completed outcome.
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

public class UgreUploadMyMsgService extends MainService{
	
	public Handler mHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		  mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent i = new Intent();
		// UgreUplaodMsgReplayService uses this same action, so a receiver gets both kinds of
		// result and must tell them apart by other means.
		i.setAction("iCare_UPLOAD_MSGREPLY_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("result", uploadData(intent));
		sendBroadcast(i);
	}
	
	/**
	 * Returns the UploadMessageByGroupIdListResult text from the response, or an empty string when
	 * any exception occurs. An empty result therefore cannot be told apart from an empty answer by
	 * the service.
	 */
	public String uploadData(Intent i){
		String strResult = "";
		
		try
        {
	     	
           SoapObject request = new SoapObject("http://tempuri.org/", "UploadMessageByGroupIdList");
           
           PropertyInfo piId = new PropertyInfo();
           piId.setName("id");        
           piId.setValue(userinfo.getUserName());
           request.addProperty(piId);
           
           PropertyInfo piPassword = new PropertyInfo();
           piPassword.setName("password");
           piPassword.setValue(userinfo.getUserPwd());
           request.addProperty(piPassword);   
           
           PropertyInfo piMessage = new PropertyInfo();
           piMessage.setName("message");
           piMessage.setValue(i.getStringExtra("message"));
           request.addProperty(piMessage);
           
           PropertyInfo piGroupId = new PropertyInfo();
           piGroupId.setName("groupIdFList");
           // The group list travels as a single string exactly as the caller built it; nothing
           // here splits or checks it.
           piGroupId.setValue(i.getStringExtra("groupIdFList"));
           request.addProperty(piGroupId);         
	       
	       SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);	
	       
	       envelope.bodyOut = request;
	       envelope.dotNet = true;
	       envelope.setOutputSoapObject(request);
	       

	       
	       HttpTransportGolden ht = new HttpTransportGolden("https://service.example/WebService/Cheering.asmx");

	       
	       ht.call("http://tempuri.org/UploadMessageByGroupIdList", envelope);
		   
		   SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
		   
		   strResult = resultsRequestSOAP.getProperty("UploadMessageByGroupIdListResult").toString();		        
                
        }
        catch (Exception e)
        {	        	
        	strResult = "";
        }       
		
		return strResult;
	}

}
