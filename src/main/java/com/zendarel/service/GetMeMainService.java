/*
 * Downloads the home-screen HTML for the logged-in user from a SOAP service, saves it through
 * dbHelper and broadcasts the service's result code. onHandleIntent checks the credentials, then
 * getMeMainInfo fills the broadcast Intent in place before it is sent. The request carries the
 * stored credentials, a language tag taken from the device locale and the fixed version "4.0".
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetMeMainService extends MainService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent mIntent) {
        try {
            // Both credentials must be non-null and non-empty. Otherwise no request is made and no
            // broadcast is sent at all.
            if (userinfo.getUserName() != null
                    && userinfo.getUserPwd() != null
                    && userinfo.getUserName().length() > 0
                    && userinfo.getUserPwd().length() > 0) {

                Intent i = new Intent();
                i.setAction("iCare_GET_MEMAIN_INFO");
                i.addCategory(Intent.CATEGORY_DEFAULT);

                String strORIENTATION = mIntent.getStringExtra("ORIENTATION");

                // getMeMainInfo adds its extras to i directly and catches its own failures. The
                // broadcast still goes out after a failure, just without a "result" extra.
                getMeMainInfo(i, strORIENTATION);
                sendBroadcast(i);
            }
        } catch (Exception e) {

        }
    }

    public void getMeMainInfo(Intent i, String strORIENTATION) {
        try {
            SoHappyParameter par = new SoHappyParameter();

            SoapObject mSoapObj = new SoapObject("http://tempuri.org/", "GetNewHomeInfo_v4");

            PropertyInfo mPI_UserName = new PropertyInfo();
            mPI_UserName.setName("id");
            mPI_UserName.setValue(userinfo.getUserName());
            mSoapObj.addProperty(mPI_UserName);


            PropertyInfo mPI_UserPwd = new PropertyInfo();
            mPI_UserPwd.setName("password");
            mPI_UserPwd.setValue(userinfo.getUserPwd());
            mSoapObj.addProperty(mPI_UserPwd);

            PropertyInfo mPI_strLanguage = new PropertyInfo();
            mPI_strLanguage.setName("language");

            // Only zh-TW, zh-CN and any English locale are mapped. For any other locale the
            // language property is still added, but no value is set on it.
            if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW"))
                mPI_strLanguage.setValue("zh-tw");
            else if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN"))
                mPI_strLanguage.setValue("zh-cn");
            else if (Locale.getDefault().getLanguage().equals("en"))
                mPI_strLanguage.setValue("en-us");
            mSoapObj.addProperty(mPI_strLanguage);

            PropertyInfo mPI_strVersion = new PropertyInfo();
            mPI_strVersion.setName("version");
            mPI_strVersion.setValue("4.0");
            mSoapObj.addProperty(mPI_strVersion);

            SoapSerializationEnvelope mSSE = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            mSSE.bodyOut = mSoapObj;
            mSSE.dotNet = true;
            mSSE.setOutputSoapObject(mSoapObj);

            HttpTransportGolden mAHT = new HttpTransportGolden("https://cloud1.service.example/WebService/Home.asmx");

            mAHT.call("http://tempuri.org/GetNewHomeInfo_v4", mSSE);

            SoapObject mSoap = (SoapObject) mSSE.bodyIn;

            // toString is called straight on the property, so a missing infoHtml element throws,
            // and both the save and the "result" extra are skipped.
            String strInfoHtml = mSoap.getProperty("infoHtml").toString();

            Log.e("devlog", "infoHtml = " + strInfoHtml);

            // Empty text or "anyType{}" is not stored, so the HTML already saved under "ol_MeHtml"
            // is kept rather than replaced by blank content.
            if (strInfoHtml != null && strInfoHtml.length() > 0 && !strInfoHtml.equals("anyType{}"))
                dbHelper.UpdateHtml(userinfo.getUserName(), "ol_MeHtml", strInfoHtml);

            // This runs after the HTML is saved, so a failure reading the result element still
            // leaves the new HTML stored but leaves out "result".
            i.putExtra("result", mSoap.getProperty("GetNewHomeInfo_v4" + "Result").toString());
        } catch (Exception e) {
        }
    }
}
