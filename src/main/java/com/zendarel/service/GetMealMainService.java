/*
 * Fetches the user's meal summary from a SOAP service and broadcasts it. onHandleIntent creates
 * the Intent, and getMealMainInfo adds the raw result code plus, on code 0, the returned meal info
 * as "infohtml". The Intent is then broadcast whatever the outcome.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetMealMainService extends MainService {
    public Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent mIntent) {
        Intent i = new Intent();
        i.setAction("iCare_GET_MEALMAIN_SERVICE");
        i.addCategory(Intent.CATEGORY_DEFAULT);

        getMealMainInfo(i);
        sendBroadcast(i);
    }

    public String getMealMainInfo(Intent i) {
        String strResult = "";
        try {
            SoapObject mSoapObj = new SoapObject("http://tempuri.org/", "GetMealInfo");

            PropertyInfo mPI_UserName = new PropertyInfo();
            mPI_UserName.setName("id");
            mPI_UserName.setValue(userinfo.getUserName());
            mSoapObj.addProperty(mPI_UserName);


            PropertyInfo mPI_UserPwd = new PropertyInfo();
            mPI_UserPwd.setName("password");
            mPI_UserPwd.setValue(userinfo.getUserPwd());
            mSoapObj.addProperty(mPI_UserPwd);

            SoapSerializationEnvelope mSSE = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            mSSE.bodyOut = mSoapObj;
            mSSE.dotNet = true;
            mSSE.setOutputSoapObject(mSoapObj);

            HttpTransportGolden mAHT = new HttpTransportGolden("https://cloud1.service.example/WebService/Diet.asmx");
            mAHT.call("http://tempuri.org/GetMealInfo", mSSE);

            SoapObject mSoap = (SoapObject) mSSE.bodyIn;
            // The code is parsed before the "result" extra is added, so a non-numeric code throws
            // and the broadcast carries neither extra.
            int iStatusCode = Integer.valueOf(mSoap.getProperty("GetMealInfoResult").toString());

            // The code is forwarded as text, such as "0", so receivers compare it themselves.
            i.putExtra("result", mSoap.getProperty("GetMealInfoResult").toString());

            // On any nonzero code only "result" is present, and "infohtml" is absent rather than
            // empty.
            if (iStatusCode == 0) {
                strResult = mSoap.getProperty("mealInfo").toString();
                i.putExtra("infohtml", strResult);
            }
        } catch (Exception e) {
        }
        // Returns the same text placed in "infohtml", or "" on failure or a nonzero code.
        // onHandleIntent ignores this return value.
        return strResult;
    }

    private class DisplayToast implements Runnable {
        String mText;

        public DisplayToast(String text) {
            mText = text;
        }

        public void run() {
            Toast.makeText(GetMealMainService.this, mText, Toast.LENGTH_SHORT).show();
        }
    }
}
