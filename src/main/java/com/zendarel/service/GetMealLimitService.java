/*
 * Fetches the user's five meal time windows from a SOAP service and writes them to the local
 * database. onHandleIntent first calls getMealLimitInfo for the XML text, then updateMealLimit
 * parses it into MealLimit records. Only after both finish does it send a broadcast with no extras
 * as a completion signal. A failed fetch returns "", and updateMealLimit then does nothing. Errors
 * while parsing or storing are shown as a toast through mHandler.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.zendarel.entity.MealLimit;
import com.zendarel.utility.MainService;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetMealLimitService extends MainService {
    /**
     * These three are parallel arrays filled by splitting comma-joined column text, and index k in
     * each belongs to the same row. As fields, they keep their last contents between calls on the
     * same instance.
     */
    private String[] arr_meal_limit_type;
    private String[] arr_meal_limit_begintime;
    private String[] arr_meal_limit_endtime;

    /**
     * Created in onCreate, so Runnables posted to it run on the looper of the thread that ran
     * onCreate.
     */
    public Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent mIntent) {
        String strInfoxml = this.getMealLimitInfo();

        updateMealLimit(strInfoxml);

        Intent i = new Intent();
        i.setAction("iCare_GET_MEALLIMIT_SERVICE");
        i.addCategory(Intent.CATEGORY_DEFAULT);

        sendBroadcast(i);
    }

    public String getMealLimitInfo() {
        String strResult = "";
        try {
            SoapObject mSoapObj = new SoapObject("http://tempuri.org/", "GetMealLimit");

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

            Marshal mMD = new MarshalDate();
            mMD.register(mSSE);

            HttpTransportGolden mAHT = new HttpTransportGolden("https://cloud1.service.example/WebService/Diet.asmx");
            mAHT.debug = false;
            mAHT.call("http://tempuri.org/GetMealLimit", mSSE);

            SoapObject mSoap = (SoapObject) mSSE.bodyIn;
            // Integer.valueOf throws on a non-numeric result, and the catch then leaves strResult
            // as "". Only status 0 returns the mealLimits XML, and any other code also yields "".
            int iStatusCode = Integer.valueOf(mSoap.getProperty("GetMealLimitResult").toString());

            if (iStatusCode == 0)
                strResult = mSoap.getProperty("mealLimits").toString();
        } catch (Exception e) {
        }
        return strResult;
    }

    public void updateMealLimit(String strInfoxml) {
        try {
            // An empty string means the fetch failed or the status was not 0, so nothing is parsed
            // or stored.
            if (!strInfoxml.equals("")) {
                Document mDoc = DocumentHelper.parseText(strInfoxml); //將字串轉為XML
                Element mRootElm = mDoc.getRootElement();

                // each GetMealLimit element: Column1 meal type, Column2 begin time, Column3 end time
                List mListChild = mRootElm.elements("GetMealLimit");

                String strMType = "";
                String strMBegin = "";
                String strMEnd = "";
                int iIdx = 0;
                String strMTypeAdd = "";
                String strMBeginAdd = "";
                String strMEndAdd = "";
                for (Iterator iIterChild = mListChild.iterator(); iIterChild.hasNext(); ) {
                    Element mElmChild = (Element) iIterChild.next();

                    // The separators become "," from the second row on and stay that way, so
                    // values join with no leading comma. For example, two rows whose Column1 is
                    // "1" and "2" give strMType "1,2".
                    if (iIdx > 0) {
                        strMTypeAdd = ",";
                        strMBeginAdd = ",";
                        strMEndAdd = ",";
                    }
                    strMType = strMType + strMTypeAdd + mElmChild.element("Column1").getText();
                    strMBegin = strMBegin + strMBeginAdd + mElmChild.element("Column2").getText();
                    strMEnd = strMEnd + strMEndAdd + mElmChild.element("Column3").getText();

                    iIdx += 1;
                }


                // When no rows were found, splitting is skipped and the arrays keep whatever they
                // held before.
                if (!strMType.equals("")) {
                    arr_meal_limit_type = strMType.split(",");
                    arr_meal_limit_begintime = strMBegin.split(",");
                    arr_meal_limit_endtime = strMEnd.split(",");
                }

                // Exactly five entries per column are needed, or nothing is stored. String.split
                // drops trailing empty strings and also splits inside values. A blank final value
                // or a value containing a comma therefore changes the count and blocks the update.
                if (arr_meal_limit_type.length == 5 &&
                        arr_meal_limit_begintime.length == 5 &&
                        arr_meal_limit_endtime.length == 5) {

                    MealLimit[] mlls = new MealLimit[5];
                    // i runs from 1 to 5 so it can serve directly as the MealLimit id, while i - 1
                    // indexes the arrays. Row order in the XML decides which id each window gets.
                    for (int i = 1; i < 6; i++) {
                        strMType = arr_meal_limit_type[i - 1];
                        strMBegin = arr_meal_limit_begintime[i - 1];
                        strMEnd = arr_meal_limit_endtime[i - 1];

                        MealLimit mll = new MealLimit(strMType, strMBegin, strMEnd);
                        mll.setMealLimitId(i);
                        mlls[i - 1] = mll;
                    }
                    // All five records go to dbHelper in one call, only after every one has been
                    // built.
                    dbHelper.updateMealLimit(mlls);
                }
            }

        } catch (Exception e) {
            // The exception text is handed to mHandler so the toast appears on its looper. The
            // completion broadcast in onHandleIntent is still sent afterwards.
            mHandler.post(new DisplayToast(e.toString()));
        }
    }

    /**
     * Runnable that carries a message so a toast can be queued onto mHandler from whichever thread
     * hit the error.
     */
    private class DisplayToast implements Runnable {
        String mText;

        public DisplayToast(String text) {
            mText = text;
        }

        public void run() {
            Toast.makeText(GetMealLimitService.this, mText, 2000).show();
        }
    }
}
