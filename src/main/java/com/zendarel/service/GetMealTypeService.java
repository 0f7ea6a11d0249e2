/*
 * Asks a SOAP service for the user's meal types and broadcasts the returned text as the "infoxml"
 * extra. getMealTypeInfo sends the stored credentials plus the current client time, parsed into a
 * Date. It returns the mealTypes element as text, or "" on any failure. No result code is checked,
 * so whatever mealTypes holds is passed on.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetMealTypeService extends MainService {
    public Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent mIntent) {
        Intent i = new Intent();
        i.setAction("iCare_GET_MEALTYPE_SERVICE");
        i.addCategory(Intent.CATEGORY_DEFAULT);

        i.putExtra("infoxml", this.getMealTypeInfo());
        sendBroadcast(i);
    }

    public String getMealTypeInfo() {
        String strResult = "";
        try {
            SoapObject mSoapObj = new SoapObject("http://tempuri.org/", "GetMealType");

            PropertyInfo mPI_UserName = new PropertyInfo();
            mPI_UserName.setName("id");
            mPI_UserName.setValue(userinfo.getUserName());
            mSoapObj.addProperty(mPI_UserName);


            PropertyInfo mPI_UserPwd = new PropertyInfo();
            mPI_UserPwd.setName("password");
            mPI_UserPwd.setValue(userinfo.getUserPwd());
            mSoapObj.addProperty(mPI_UserPwd);

            // 取得系統時間，並透過 SimpleDateFormat 轉換日期格式
            SimpleDateFormat mSDF = new SimpleDateFormat("yyyy/MM/dd HH:mm");

            GetDateTimeUtil mGDTU = new GetDateTimeUtil();
            Date dateNow = null;

            // A ParseException is only printed, which leaves dateNow null, and the request is
            // still sent with that null value.
            try {
                dateNow = mSDF.parse(mGDTU.getDateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            PropertyInfo mPI_ClientDateTime = new PropertyInfo();
            mPI_ClientDateTime.setName("clientDataDate");
            mPI_ClientDateTime.setValue(dateNow);
            mSoapObj.addProperty(mPI_ClientDateTime);


            SoapSerializationEnvelope mSSE = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            mSSE.bodyOut = mSoapObj;
            mSSE.dotNet = true;
            mSSE.setOutputSoapObject(mSoapObj);

            // MarshalDate registration lets the envelope serialise the java.util.Date passed as
            // clientDataDate.
            Marshal mMD = new MarshalDate();
            mMD.register(mSSE);

            HttpTransportGolden mAHT = new HttpTransportGolden("https://cloud1.service.example/WebService/Diet.asmx");
            mAHT.debug = false;
            mAHT.call("http://tempuri.org/GetMealType", mSSE);

            SoapObject mSoap = (SoapObject) mSSE.bodyIn;

            // Read without checking any status property, so a missing element throws and the
            // method returns "".
            strResult = mSoap.getProperty("mealTypes").toString();
        } catch (Exception e) {
        }
        return strResult;
    }
}
