/*
 * Sends a member's edited profile to a SOAP registration service and broadcasts a normalized
 * result code. onHandleIntent passes the "MemberData" array to updateUser, which uses only its
 * first element. updateUser sends the profile fields with the new and old password and maps the
 * reply to a short string. That string goes into the broadcast's "result" extra.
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

public class UpdateUserService extends MainService {


    public Handler mHandler;
    @Override
    public void onCreate() {
        super.onCreate();

        Log.i("updateUserService", "enter onCreate");
       
        // Create a new handler
        mHandler = new Handler();
        
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	
    	// Only md[0] is used; a missing extra or an empty array throws inside updateUser's try and
    	// yields an empty result.
    	Parcelable md[] = intent.getParcelableArrayExtra("MemberData");
        
        Intent i = new Intent();
        i.setAction("iCare_UPDATE_USER_SERVICE");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("result",updateUser(md));
        this.sendBroadcast(i);
    }

    public String updateUser(Parcelable md[]) {
        Log.i("updateUserService", "upload userdata1");
        String strResult = "";
        try {
            MemberData me = (MemberData)md[0];

            SoapObject Request = new SoapObject(
            		"http://tempuri.org/", "UpdateUser");

            PropertyInfo pi = new PropertyInfo();
            pi.setName("Username");
            // The account comes from the passed MemberData, not from the inherited userinfo used
            // by the other services.
            pi.setValue(me.getAccount());
            Request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("FirstName");
            pi.setValue(me.getName());
            Request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("DisplayName");
            pi.setValue(me.getNickname());
            Request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("isMale");
            pi.setValue(Boolean.valueOf(me.getGender()));
            Request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("Cell");
            pi.setValue(me.getPhone());
            Request.addProperty(pi);
            
            pi = new PropertyInfo();
            pi.setName("Mail");
            pi.setValue(me.getEmail());
            Request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("Password");
            pi.setValue(me.getPassword());
            Request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("TempPhoto");
            pi.setValue(me.getProfileImg());
            Request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("oldPwd");
            // The old password is sent alongside the new one in Password.
            pi.setValue(me.getOldPassword());
            Request.addProperty(pi);
            
            pi = new PropertyInfo();
            pi.setName("Birthday");
            pi.setValue(me.getBirDayforWS());
            Request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("Add_sec");
            pi.setValue(me.getAreaID());
            Request.addProperty(pi);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.bodyOut = Request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);

            MarshalDate md1 = new MarshalDate();
            md1.register(envelope);
			HttpTransportGolden ht = new HttpTransportGolden("https://ws.service-host.example/WebService/MemberRegister.asmx");
			
            ht.debug = false;
             
            ht.call("http://tempuri.org/UpdateUser", envelope);
            
            
            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
            // A non-numeric result throws NumberFormatException, which ends in the catch with an
            // empty result.
            int result = Integer.valueOf(resultsRequestSOAP.getProperty("UpdateUser"+"Result").toString());
            // The message is read and its value discarded.
            resultsRequestSOAP.getProperty("Message").toString();
            
            Log.i("updateUserService", "result =" + result);
            
            // Codes 0, 1, 2 and 51 pass through unchanged, and any other number is reported as
            // "1"; for example, 7 becomes "1".
            if(result == 0)
        		strResult = "0";
            else 
            	if(result == 1)
            		strResult = "1";
            	else if(result == 2) 
            			strResult = "2"; 
            		 else if(result == 51)
            			   {
            			  strResult = "51";
            		   }
            		   else   
            			   strResult = "1";
        } catch (Exception e) {
            // Any failure leaves strResult as "", which receivers get as the result.
            Log.i("updateUserService", e.toString());
        }
        Log.i("updateUserService", "upload userdata5");
        
        return strResult;
        
    }
    

    /**
     * Runnable that shows its text as a toast; it has to run on a thread with a looper, for
     * example by posting it to mHandler.
     */
    private class DisplayToast implements Runnable {
        String mText;

        public DisplayToast(String text) {
            mText = text;
        }

        public void run() {
            Toast.makeText(UpdateUserService.this, mText, 2000).show();
        }
    }
}
