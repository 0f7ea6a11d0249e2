/*
 * Registers a push token for the signed-in account with a SOAP service. onHandleIntent calls
 * uploadData only when the intent carries a "token" extra. The reply code is logged and returned
 * but never broadcast, so callers get no feedback.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.utility.MainService;

import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class UpdateTokenService extends MainService {
    public Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent without the extra does nothing.
        if (intent.hasExtra("token")) {
            String token = intent.getStringExtra("token");
            // The returned code is discarded.
            uploadData(token);
        }
    }

    public String uploadData(String token) {
        String strResult = "";
        try {
            SoapObject Request = new SoapObject("http://tempuri.org/",
            		"UpdateToken");

            PropertyInfo pi = new PropertyInfo();
            pi.setName("id");
            pi.setValue(userinfo.getUserName());
            Request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("password");
            pi.setValue(userinfo.getUserPwd());
            Request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("token");
            pi.setValue(token);
            Request.addProperty(pi);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.bodyOut = Request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);

            HttpTransportGolden ht;
            
            // Simplified Chinese (China) locale uses a separate endpoint
            if(Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN"))
            {
            	ht = new HttpTransportGolden("https://ws.service-host.example/WebService/aNDROIDpndEVICEtOKEN.asmx");
            }
            else
            {
            	// Every other locale, including language zh with another country such as TW, uses
            	// this endpoint.
            	ht = new HttpTransportGolden("https://ws.service-host.example/WebService/AndroidDeviceToken.asmx");
            }

            ht.call("http://tempuri.org/UpdateToken", envelope);

            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

            // The UpdateTokenResult value is only logged; any exception leaves strResult empty.
            strResult = resultsRequestSOAP.getProperty("UpdateToken"+"Result").toString();
            Log.d("UpdateTokenService", "UpdateToken result " + strResult);
        } catch (Exception e) {
            Log.d("UpdateTokenService", "UpdateToken : " + e);
        }

        return strResult;
    }
}
