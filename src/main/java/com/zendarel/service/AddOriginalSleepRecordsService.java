/*
 * Uploads a sleep-record string with its UTC value for the logged-in user to the
 * AddOriginalSleepRecords SOAP operation and, on success, marks the matching local temporary sleep
 * record with the ids the server assigned. onHandleIntent takes UTC, SLEEP_ARRAY and SLEEP_ID from
 * the intent, callService does the round trip and the local update, and its return value is
 * broadcast as the result extra. The result is the server's code as text, or empty if anything
 * throws.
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

public class AddOriginalSleepRecordsService extends MainService{
	
	public Handler mHandler;
	public String strMessage;
	@Override
	public void onCreate() {
		super.onCreate();		
		mHandler = new Handler();		
	}	
	
	@Override
    protected void onHandleIntent(Intent intent) {
		String Utc = intent.getStringExtra("UTC"); 
		String SleepArr = intent.getStringExtra("SLEEP_ARRAY"); 
		String sleepIds = intent.getStringExtra("SLEEP_ID");
		
		Intent i = new Intent();
		i.setAction("iCare_ADD_ORIGINAL_SLEEP_RECORDS_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);			
    	// The broadcast is sent only after callService returns, so the local record update, when
    	// it happens, is already done.
    	i.putExtra("result", callService(Utc, SleepArr, sleepIds));
    	sendBroadcast(i);
    }
	
	public String callService(String Utc,String SleepArr,String sleepIds){
		String strResult="";
		try {
			// Looked up before the network call because the success branch needs it to key the
			// local update; if this throws, no request is sent and the empty string is returned.
			int ownerId = dbHelper.getUserIdByUserName(userinfo.getUserName());
	        //得到命名空間NAMESPACE和調用方法的名稱
	        String METHOD_NAME = "AddOriginalSleepRecords";
	        String NAMESPACE = "http://tempuri.org/";
	        String SOAP_ACTION =NAMESPACE+METHOD_NAME;
				
	        SoapObject RequestSOAP = new SoapObject(NAMESPACE, METHOD_NAME) ;
			
			PropertyInfo propertyID_c = new PropertyInfo();
			propertyID_c.setName("id");
			propertyID_c.setValue( userinfo.getUserName());  //帳號
			RequestSOAP.addProperty(propertyID_c);	
			
			PropertyInfo propertyPassword_c = new PropertyInfo();
			propertyPassword_c.setName("password");
			propertyPassword_c.setValue( userinfo.getUserPwd());  //密碼
			RequestSOAP.addProperty(propertyPassword_c);
			
			PropertyInfo propertyUtc_c = new PropertyInfo();
			propertyUtc_c.setName("Utc");
			propertyUtc_c.setValue(Utc);
			RequestSOAP.addProperty(propertyUtc_c);	
			
			PropertyInfo propertyOriginalSleeps_c = new PropertyInfo();
			propertyOriginalSleeps_c.setName("OriginalSleeps");
			propertyOriginalSleeps_c.setValue(SleepArr);
			RequestSOAP.addProperty(propertyOriginalSleeps_c);						
						      
	        SoapSerializationEnvelope envelopeIN = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        
	        envelopeIN.bodyOut = RequestSOAP;
	        envelopeIN.dotNet = true;
	        envelopeIN.setOutputSoapObject(RequestSOAP);
	       
			new MarshalDate().register(envelopeIN);	
			
			HttpTransportGolden transport = new HttpTransportGolden("https://service.example/WebService/Sleep.asmx");
			transport.debug = false;
			transport.call(SOAP_ACTION, envelopeIN);
	        SoapObject resultsRequestSOAP = (SoapObject) envelopeIN.bodyIn;		        
	        // Stored before the check, so any non-zero server code is passed on to the receiver
	        // unchanged.
	        strResult = resultsRequestSOAP.getProperty(METHOD_NAME+"Result").toString();	  
	        //打包成功
	        if (strResult.equals("0")){
	        	// A missing serverId property or a non-numeric sleepIds throws after strResult is
	        	// already "0", so "0" is still returned while the local row stays unchanged.
	        	String servIds = resultsRequestSOAP.getProperty("serverId").toString();
	        	//update sleep record temp
	        	dbHelper.updateA5SleepRecordTemp(ownerId, Integer.valueOf(sleepIds), servIds, "0");
	        }
		}catch (Exception e) {
		}
		return strResult;
	}
}
