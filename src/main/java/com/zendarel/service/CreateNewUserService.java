/*
 * Registers a new member through a SOAP web service and broadcasts the outcome. It sends account,
 * name, display name, gender, agreement flag, phone, mail, password, photo, birthday, area id and
 * code taken from the first MemberData in the starting intent. createNewUser returns a result code
 * string and leaves the server's message in the strMessage field. onHandleIntent reads that field
 * only after the call, so the "result" extra must be set before the "Message" extra. DisplayToast
 * wraps a text in a Runnable that shows it as a Toast when run.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.entity.MemberData;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class CreateNewUserService extends MainService {
	public Handler mHandler;
	/**
	 * Because it is not reset between requests, a call that fails before reading the message
	 * leaves an earlier request's text here.
	 */
	public String strMessage; //此情況為傳Message的內容給Activity
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing extra yields null, which makes md[0] throw inside createNewUser; the exception
		// is caught and the method returns "".
		Parcelable[] memberdata = intent.getParcelableArrayExtra("MemberData");
		Intent i = new Intent();
        i.setAction("iCare_CREATE_NEW_USER_SERVICE");		
        i.addCategory(Intent.CATEGORY_DEFAULT);		
        // This must run before the next line so that strMessage already holds this request's
        // message.
        i.putExtra("result", createNewUser(memberdata));		
        i.putExtra("Message", strMessage);
		sendBroadcast(i);
	}

	public String createNewUser(Parcelable[] md){
		String strResult = "";
		try {
			// Only the first element is used; a null or empty array throws here and the method
			// returns "".
			MemberData me = (MemberData)md[0];
			// 取得使用者輸入的資料			
			String SOAP_ACTION = "http://tempuri.org/CreateNewUser";
	        SoapObject request = new SoapObject("http://tempuri.org/", "CreateNewUser");
	        
	        PropertyInfo userId = new PropertyInfo();
        		userId.setName("Username");
        		userId.setValue(me.getAccount());
        		request.addProperty(userId);
	        
        		PropertyInfo firstName = new PropertyInfo();
        		firstName.setName("FirstName");
        		firstName.setValue(me.getName());
        		request.addProperty(firstName);
        	
        		PropertyInfo nickname = new PropertyInfo();
        		nickname.setName("DisplayName");
        		nickname.setValue(me.getNickname());
        		request.addProperty(nickname);
        	
        		PropertyInfo isMale = new PropertyInfo();			
        		isMale.setName("isMale");
        		// The gender value is wrapped with Boolean.valueOf, so it goes out as a SOAP
        		// boolean under the name isMale.
        		isMale.setValue(Boolean.valueOf(me.getGender()));
        		request.addProperty(isMale);
        	
        		PropertyInfo isAgreement = new PropertyInfo();			
        		isAgreement.setName("isAgreement");
        		isAgreement.setValue(Boolean.valueOf(me.getAgreement()));  //此為判斷是否同意條約
        		request.addProperty(isAgreement);
        	
        		PropertyInfo phone = new PropertyInfo();			
        		phone.setName("Cell");
        		phone.setValue(me.getPhone());
        		request.addProperty(phone);
        	
        		PropertyInfo mail = new PropertyInfo();			
        		mail.setName("Mail");
        		mail.setValue(me.getEmail());				
        		request.addProperty(mail);
	        
        		PropertyInfo password = new PropertyInfo();			
        		password.setName("Password");
        		password.setValue(me.getPassword());			
        		request.addProperty(password);			
        	
        		PropertyInfo tempPhoto = new PropertyInfo();			
        		tempPhoto.setName("TempPhoto");
        		tempPhoto.setValue(me.getProfileImg());
        		request.addProperty(tempPhoto);
        	
        		PropertyInfo birthday = new PropertyInfo();
        		birthday.setName("Birthday");
        		birthday.setValue(me.getBirDayforWS());
        		request.addProperty(birthday);
	        
        		PropertyInfo secCode = new PropertyInfo();
        		secCode.setName("Add_secCode");
        		// The value sent as Add_secCode comes from getAreaID.
        		secCode.setValue(me.getAreaID());
        		request.addProperty(secCode);
        		
        		
        		PropertyInfo serialNumber = new PropertyInfo();
        		serialNumber.setName("code");
        		serialNumber.setValue(me.getSerialNumber());
        		request.addProperty(serialNumber);
	        
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        envelope.bodyOut  = request;
	        envelope.dotNet = true;
	        envelope.setOutputSoapObject(request);	        
	        MarshalDate md1 = new MarshalDate();
	        md1.register(envelope);
	        TrustManagerManipulator.allowAllSSL();
	        // Property order and names above must match the server operation's parameters, because
	        // the .asmx endpoint binds them by name in the request body.
	        HttpTransportGolden httpTransport = new HttpTransportGolden("https://service.example/WebService/MemberRegister.asmx");
	        
	        httpTransport.debug = false;
	        httpTransport.call(SOAP_ACTION, envelope);
	        
	        SoapObject resultSOAP = (SoapObject)envelope.bodyIn;
	        
	        // A missing property or non-numeric text throws here, before strMessage is set on the
	        // next line.
	        int result = Integer.valueOf(resultSOAP.getProperty("CreateNewUserResult").toString());
	        strMessage = resultSOAP.getProperty("Message").toString();
	        Log.i("test", "CreateNewUserService result="+ result);
	        
	        // Known codes pass through unchanged, and any other numeric answer, for example 7,
	        // becomes "1". That leaves "" only for thrown exceptions, so a receiver can tell an
	        // unexpected server code from a failed call.
	        if (result==0) strResult = "0";
			else if(result==50) strResult = "50";
			else if(result==51) strResult = "51";
			else if(result==10) strResult = "10";
			else if(result==11) strResult = "11";
			else if(result==60) strResult = "60";
			else strResult = "1";
		} catch (Exception ex) {
	        // The exception is only logged; strResult keeps its initial "" and that is what gets
	        // returned.
	        Log.i("createNewUser", ex.getMessage() + ":::::");
		}
        return strResult;
	}
	
	/**
	 * Holds the text in mText at construction and shows it only when run, so it can be handed to
	 * something that runs Runnables, such as a Handler.
	 */
	private class DisplayToast implements Runnable {
	    String mText;

	    public DisplayToast(String text) {
	        mText = text;
	    }

	    @Override
	    public void run(){
	        // The enclosing service instance is used as the Context for the Toast.
	        Toast toast=Toast.makeText(CreateNewUserService.this, mText, 2000);
	        toast.show();
	    }
	}
}
