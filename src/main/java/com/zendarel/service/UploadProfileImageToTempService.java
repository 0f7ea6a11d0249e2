/*
 * Uploads an image byte array to a SOAP web service and reports the outcome by broadcast.
 * onHandleIntent reads the "profileimg" bytes and "filename" from the intent extras and passes
 * them to uploadProfileImageToTemp. It then puts the returned string into the "result" extra of
 * the reply broadcast. The upload sends a SOAP 1.1 request whose "pic" parameter is the Base64
 * text of the bytes.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.zendarel.utility.MainService;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class UploadProfileImageToTempService extends MainService {
	
	public Handler mHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Both extras are read through getExtras(), so the intent must carry an extras bundle.
		byte[] profileimg = intent.getExtras().getByteArray("profileimg");
		String filename = intent.getExtras().getString("filename");
		
		// after upload result send back to activity
		Intent i = new Intent();
		i.setAction("iCare_UPLOAD_PROFILEIMAGE_TO_TEMP_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The upload finishes or fails before the broadcast is sent, so listeners hear only the
		// final outcome.
		i.putExtra("result",uploadProfileImageToTemp(profileimg,filename));
		sendBroadcast(i);
	}
	
	public String uploadProfileImageToTemp(byte[] profileimg, String filename) {
		/*
		 * pic{base64Binary}: 圖片byte array
		 * fileName{string}: 圖片檔名
		 * Return => {string}
		 */
		String strResult = "";
		try {
	    	String METHOD_NAME = "UploadProfileImageToTemp";									    	
			SoapObject rpc = new SoapObject("http://tempuri.org/", METHOD_NAME);
			
			// SOAP carries binary data as base64Binary text, so the raw bytes are encoded to a
			// string first.
			String encoded = Base64.encode(profileimg);
			
	    	rpc.addProperty("pic", encoded);
	    	rpc.addProperty("fileName", filename);
	    	
	    	SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	    	soapEnvelope.bodyOut = rpc;
	    	// ksoap2's dotNet flag makes parameters serialize in the form ASP.NET web services
	    	// expect.
	    	soapEnvelope.dotNet = true;
	    	soapEnvelope.setOutputSoapObject(rpc);
	    	
	    	Marshal dateOut = new MarshalDate();
	    	dateOut.register(soapEnvelope);
	    	
	    	String SOAP_URL = "https://cloud1.vitaltrack.example/WebService/MemberRegister.asmx";	    	
	    	HttpTransportGolden ht = new HttpTransportGolden(SOAP_URL);
	    	ht.debug = false;

	    	String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;	    	
	    	ht.call(SOAP_ACTION, soapEnvelope);
	    	
		    SoapObject resultsRequestSOAP = (SoapObject) soapEnvelope.bodyIn;
		    
		    strResult = resultsRequestSOAP.getProperty(METHOD_NAME+"Result").toString();
		} catch (Exception e) {
		}
		// Any exception, including a network failure or a missing result property, leaves the
		// empty string, so callers see "" on failure.
		return strResult;
	}

	private class DisplayToast implements Runnable {
	    String mText;     
	    public DisplayToast(String text){
	        mText = text;
	    }     
	    public void run(){
	        Toast.makeText(UploadProfileImageToTempService.this, mText, 2000).show();
	    } 
	}
}
