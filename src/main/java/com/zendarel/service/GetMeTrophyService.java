/*
 * Requests the user's award data from a SOAP service and relays eight values, n1 through n8, as
 * string extras on a broadcast. onHandleIntent creates the Intent, setServiceInfo fills it in
 * place, and the broadcast is sent whether or not the call succeeded. The request carries only the
 * stored user name and password.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetMeTrophyService extends MainService {
    public Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent mIntent) {
        Intent i = new Intent();
        i.setAction("iCare_GET_NEWAWARD_INFO");
        i.addCategory(Intent.CATEGORY_DEFAULT);

        // setServiceInfo catches every exception itself, so this call always returns. The
        // broadcast below is always sent, carrying all, some or none of n1 to n8.
        setServiceInfo(i);
        sendBroadcast(i);
    }

    public void setServiceInfo(Intent i) {
        try {
            SoHappyParameter par = new SoHappyParameter();

            SoapObject mSoapObj = new SoapObject("http://tempuri.org/", "GetAwardInfo");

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

            HttpTransportGolden mAHT = new HttpTransportGolden("https://cloud1.service.example/WebService/Home.asmx");
            mAHT.call("http://tempuri.org/GetAwardInfo", mSSE);

            SoapObject mSoap = (SoapObject) mSSE.bodyIn;

            // Each nK is handled the same way: "anyType{}" becomes "" and any other text passes
            // unchanged, so "3" stays "3". They are read in order, so a missing nK throws and
            // leaves every later extra unset while the earlier ones remain.
            if (mSoap.getProperty("n1").toString().equals("anyType{}"))
                i.putExtra("n1", "");
            else i.putExtra("n1", mSoap.getProperty("n1").toString());

            if (mSoap.getProperty("n2").toString().equals("anyType{}"))
                i.putExtra("n2", "");
            else i.putExtra("n2", mSoap.getProperty("n2").toString());

            if (mSoap.getProperty("n3").toString().equals("anyType{}"))
                i.putExtra("n3", "");
            else i.putExtra("n3", mSoap.getProperty("n3").toString());

            if (mSoap.getProperty("n4").toString().equals("anyType{}"))
                i.putExtra("n4", "");
            else i.putExtra("n4", mSoap.getProperty("n4").toString());

            if (mSoap.getProperty("n5").toString().equals("anyType{}"))
                i.putExtra("n5", "");
            else i.putExtra("n5", mSoap.getProperty("n5").toString());

            if (mSoap.getProperty("n6").toString().equals("anyType{}"))
                i.putExtra("n6", "");
            else i.putExtra("n6", mSoap.getProperty("n6").toString());

            if (mSoap.getProperty("n7").toString().equals("anyType{}"))
                i.putExtra("n7", "");
            else i.putExtra("n7", mSoap.getProperty("n7").toString());

            if (mSoap.getProperty("n8").toString().equals("anyType{}"))
                i.putExtra("n8", "");
            else i.putExtra("n8", mSoap.getProperty("n8").toString());

        } catch (Exception e) {
        }
    }
}
