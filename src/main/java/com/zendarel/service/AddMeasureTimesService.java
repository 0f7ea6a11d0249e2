/*
 * Sends the bpMeasureTimes and bgMeasureTimes extras, with the logged-in user's name and password,
 * to the UPMeasureTimesSET SOAP operation, and when the server answers 0 saves both counts locally
 * as reminder settings. onHandleIntent copies the extras into fields, callServices reads those
 * fields and does the round trip, and the returned string is broadcast as the result extra. That
 * string is "0" for server success, "1" for any other server code, and empty when building,
 * sending or parsing throws.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.utility.MainService;

import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class AddMeasureTimesService extends MainService {

	/**
	 * Set by onHandleIntent just before callServices reads it; the raw extra is sent as it is, so
	 * a null or non-numeric value only fails later at Integer.valueOf.
	 */
	private String bpMeasureTimes;
	private String bgMeasureTimes;
	public Handler mHandler;
		
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();		
	}	
	
	@Override
    protected void onHandleIntent(Intent intent) {        
		bpMeasureTimes = intent.getStringExtra("bpMeasureTimes"); 
		bgMeasureTimes = intent.getStringExtra("bgMeasureTimes");
		Intent i = new Intent();	
		i.setAction("iCare_ADD_MEASURE_TIMES_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);	
		// callServices finishes the whole SOAP round trip before the broadcast is built, so
		// receivers get the final outcome rather than a pending state.
		i.putExtra("result", callServices());
		sendBroadcast(i);
    }

	
	public String callServices()	{
		String strResult="";	
		try {
			String METHOD_NAME ="UPMeasureTimesSET";
			String NAMESPACE = "http://tempuri.org/";				
			String SOAP_ACTION ="";			
			SOAP_ACTION =NAMESPACE+METHOD_NAME;
	
			SoapObject RequestSOAP = new SoapObject(NAMESPACE, METHOD_NAME);
			
			PropertyInfo propertyID_c = new PropertyInfo();	
			propertyID_c.setName("id");
			propertyID_c.setValue( userinfo.getUserName() );  //帳號
			RequestSOAP.addProperty(propertyID_c);	
			
			PropertyInfo propertyPassword_c = new PropertyInfo();
			propertyPassword_c.setName("password");
			propertyPassword_c.setValue( userinfo.getUserPwd() );  //密碼
			RequestSOAP.addProperty(propertyPassword_c);
					
			PropertyInfo propertyBPMeasureTimes_c = new PropertyInfo();
			propertyBPMeasureTimes_c.setName("bpMeasureTimes");
			propertyBPMeasureTimes_c.setValue(bpMeasureTimes);
			RequestSOAP.addProperty(propertyBPMeasureTimes_c);
			
			PropertyInfo propertyBGMeasureTimes_c = new PropertyInfo();
			propertyBGMeasureTimes_c.setName("bgMeasureTimes");
			propertyBGMeasureTimes_c.setValue(bgMeasureTimes);
			RequestSOAP.addProperty(propertyBGMeasureTimes_c);
	
			SoapSerializationEnvelope envelopeIN = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
	            		
			envelopeIN.bodyOut = RequestSOAP;
			// dotNet mode switches ksoap2 to the encoding used by .NET web services.
			envelopeIN.dotNet = true;   
			envelopeIN.setOutputSoapObject(RequestSOAP);		
			new MarshalDate().register(envelopeIN); 
	            		
			HttpTransportGolden transport = new HttpTransportGolden("https://service.example/WebService/MemberRegister.asmx");
			transport.debug = false;		
	            	
			transport.call(SOAP_ACTION , envelopeIN);
	
			SoapObject resultsRequestSOAP = (SoapObject) envelopeIN.bodyIn;
			// The server code is in the property named after the method plus Result; a missing
			// property or non-numeric text throws and leaves strResult empty.
			int result  = Integer.valueOf(resultsRequestSOAP.getProperty(METHOD_NAME+"Result").toString());
			Log.i("AddMeasureTimesService", "result ="+result);
			if (result == 0){
				// Rows "0" and "1" take the two counts; a null or non-numeric extra makes
				// Integer.valueOf throw here, which skips setting strResult and returns the empty
				// string.
				dbHelper.addorUpdateReminderSetting("0", Integer.valueOf(bpMeasureTimes), 0);
				dbHelper.addorUpdateReminderSetting("1", Integer.valueOf(bgMeasureTimes), 0);
				strResult = "0";
			}else{
				strResult = "1";					
			}			
		} catch (Exception ex) {        		
			Log.i("GetMeasureTimesService", "exception ="+  ex.toString());
		}		
		return strResult;
	}	
}
