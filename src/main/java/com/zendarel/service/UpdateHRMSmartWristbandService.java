/*
 * Sends a wristband's MAC address, firmware version, type and update time to a SOAP service for
 * the signed-in account, then broadcasts the reply. onHandleIntent passes the extras to
 * callService. callService returns the result code and leaves the service's message text in the
 * shared strMessage field. Both go into the broadcast along with the original extras, so receivers
 * can tell which device the reply is for.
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

public class UpdateHRMSmartWristbandService extends MainService {

    
    public Handler mHandler;
    /**
     * Written by callService and read right after it in onHandleIntent; if the call fails it keeps
     * its previous value.
     */
    public String strMessage;
 
    @Override
    public void onCreate() {
        super.onCreate();
        // Create a new handler
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String MacAddress = intent.getStringExtra("MacAddress");
        String CreateDate = intent.getStringExtra("CreateDate");
        String FirmwareVersion = intent.getStringExtra("FirmwareVersion");
        String Type = intent.getStringExtra("Type");
        Intent i = new Intent();
		i.setAction("iCare_UPDATE_HRM_SMART_WRISTBAND_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// callService must finish before the next line so that strMessage holds this call's
		// message; Java evaluates this argument first, which gives that order.
		i.putExtra("result",callService(i,MacAddress, CreateDate, FirmwareVersion, Type));
		i.putExtra("Message",strMessage);
		i.putExtra("MacAddress",MacAddress);
		i.putExtra("CreateDate",CreateDate);
		i.putExtra("FirmwareVersion",FirmwareVersion);
		i.putExtra("Type",Type);
		this.sendBroadcast(i);
    }

    public String callService(Intent i,String MacAddress, String CreateDate, String FirmwareVersion, String Type) {

        
    	String strResult = "";
        try {
           

            SoapObject Request = new SoapObject(
            		"http://tempuri.org/", "UpdateWristbandInfoV2");

            PropertyInfo pi = new PropertyInfo();
            pi.setName("UserAccount");
            pi.setValue(userinfo.getUserName());
            Request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("Password");
            pi.setValue(userinfo.getUserPwd());
            Request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("LastUpdated");
            pi.setValue(CreateDate);
            Request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("MacAddress");
            pi.setValue(MacAddress);
            Request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("DeviceID");
            // The MAC address also serves as the device id.
            pi.setValue(MacAddress);
            Request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("Type");
            pi.setValue(Type);
            Request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("FirmwareVersion");
            pi.setValue(FirmwareVersion);
            Request.addProperty(pi);
            
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.bodyOut = Request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);

            MarshalDate md = new MarshalDate();
            md.register(envelope);
			HttpTransportGolden ht = new HttpTransportGolden("https://ws.service-host.example/WebService/SP.asmx");

            // debug makes the transport keep the raw request and response text.
            ht.debug = true;

            ht.call("http://tempuri.org/UpdateWristbandInfoV2", envelope);
            
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

			strResult = resultsRequestSOAP.getProperty("UpdateWristbandInfoV2"+"Result").toString();
			// strResult is already set here, so a failure while reading the message still returns
			// the code.
			strMessage = resultsRequestSOAP.getPropertySafelyAsString("Message");
            
        } catch (Exception e) {
        }
        // Any failure before the result is read returns an empty string, with nothing logged.
        return strResult;
        
    }
}
