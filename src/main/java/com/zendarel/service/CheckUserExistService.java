/*
 * Checks with a registration web service whether a member already exists, using the account, name,
 * birthday and code of the first MemberData in the starting intent, then broadcasts the outcome.
 * onHandleIntent passes the "MemberData" parcelable array to getUserExist. That method makes the
 * blocking SOAP call, stores the server's message in the strMessage field and returns a result
 * code as a string. The message travels through that shared field, so getUserExist must run before
 * the "Message" extra is read, and the order of the two putExtra calls ensures this.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;

import com.zendarel.entity.MemberData;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class CheckUserExistService extends MainService {
	public Handler mHandler;
	/**
	 * The field is not cleared between calls, so if a later call fails before the message is read,
	 * it still holds the previous request's message.
	 */
	public String strMessage; //此情況為傳Message的內容給Activity
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}	
	@Override
	protected void onHandleIntent(Intent intent) {
		// If the extra is missing this is null; getUserExist then fails at md[0] inside its try
		// and returns "".
		Parcelable[] memberdata = intent.getParcelableArrayExtra("MemberData");
		Intent i = new Intent();
        i.setAction("iCare_CHECK_USER_EXIT_SERVICE");		
        i.addCategory(Intent.CATEGORY_DEFAULT);		
        // This call must come first, because it fills strMessage, which the next line reads.
        i.putExtra("result", getUserExist(memberdata));		
        i.putExtra("Message", strMessage);
        Log.i("CheckUserExistService", " onHandleIntent");
		sendBroadcast(i);
	}
	
	// 回傳伺服器結果代碼，未知代碼或失敗時為空字串
	public String getUserExist(Parcelable[] md){		
		// For example, a server answer of 12 parses fine but matches no branch below, so the
		// caller gets "" just as it would after an exception.
		String strResult = "";
		int result = -1;
		try {
			String SOAP_ACTION = "http://tempuri.org/CheckUserExist";	        
			SoapObject request = new SoapObject("http://tempuri.org/", "CheckUserExist");
			
			// Only the first element is sent; a null or empty array throws here, the exception is
			// caught, and the method returns "".
			MemberData me = (MemberData)md[0];
			
			PropertyInfo userId = new PropertyInfo();
        	userId.setName("Username");
        	userId.setValue(me.getAccount());
        	request.addProperty(userId);
        	
        	PropertyInfo firstName = new PropertyInfo();
        	firstName.setName("FirstName");
        	firstName.setValue(me.getName());
    		request.addProperty(firstName);
    		
    		PropertyInfo birthday = new PropertyInfo();
        	birthday.setName("Birthday");
        	// The birthday is sent in the form returned by getBirDayforWS, not as a date object.
        	birthday.setValue(me.getBirDayforWS());
        	request.addProperty(birthday);
        	
        	PropertyInfo serialNumber = new PropertyInfo();
        	serialNumber.setName("code");
        	serialNumber.setValue(me.getSerialNumber());
    		request.addProperty(serialNumber);
    		
    		Log.i("getUserExist","序號:" +me.getSerialNumber());
    		
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut  = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            MarshalDate md1 = new MarshalDate();
            md1.register(envelope);
            TrustManagerManipulator.allowAllSSL();
            HttpTransportGolden httpTransport = new HttpTransportGolden("https://service.example/WebService/MemberRegister.asmx");
     
            httpTransport.debug = false;
            httpTransport.call(SOAP_ACTION, envelope);
            SoapObject resultSOAP = (SoapObject)envelope.bodyIn;
                
            // Parsing happens before strMessage is assigned, so a non-numeric result throws first
            // and leaves the message field as it was.
            result = Integer.valueOf(resultSOAP.getProperty("CheckUserExistResult").toString());
            strMessage = resultSOAP.getProperty("Message").toString();
            Log.i("getUserExist","bDay:"+me.getBirDayforWS());
			Log.i("getUserExist", "result ="+result+":"+strMessage);	
			
			if (result==0) strResult = "0";
			else if(result==50) strResult = "50";
			else if(result==51) strResult = "51";
			else if(result==10) strResult = "10";
			else if(result==11) strResult = "11";
			else if(result==60) strResult = "60";
	       
		} catch (Exception ex) {
			// Exceptions are only logged, so the method's "" return value is the caller's only
			// sign that something failed.
			Log.i("getUserExist", ex.getMessage()+"    :"+ex.toString());
		}
		return strResult;
	}

}
