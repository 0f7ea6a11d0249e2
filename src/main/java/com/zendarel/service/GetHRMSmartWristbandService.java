/*
 * Fetches the user's wristband record from a SOAP web service and broadcasts it. onHandleIntent
 * builds the broadcast Intent and calls callService inside the first putExtra, so the SOAP call
 * finishes and fills the five public str fields before the next extras read them. callService
 * sends the stored credentials plus the caller's LastUpdated value. When the result code is "0",
 * it parses the returned JSON array into those fields. The fields live on the instance and are
 * only overwritten on success.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.MainService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetHRMSmartWristbandService extends MainService {
    public String strDeviceID;
    public String strType;
    public String strMacAddress;
    public String strLastUpdated;
    public String strFirmwareVersion;
    public String strMessage;
    public Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent mIntent) {
        // If the extra is missing this is null, and that null is passed on to the request
        // unchanged.
        String mLastUpdated = mIntent.getStringExtra("LastUpdated");

        Intent i = new Intent();
        i.setAction("iCare_GET_HRM_SMART_WRISTBAND_SERVICE");
        i.addCategory(Intent.CATEGORY_DEFAULT);

        // Java evaluates the argument first, so callService runs before this putExtra. It must
        // stay ahead of the lines below, which copy the fields it sets.
        i.putExtra("result", this.callService(i, mLastUpdated));
        i.putExtra("MacAddress", strMacAddress);
        i.putExtra("DeviceID", strDeviceID);
        i.putExtra("Type", strType);
        i.putExtra("LastUpdated", strLastUpdated);
        i.putExtra("FirmwareVersion", strFirmwareVersion);

        sendBroadcast(i);
    }

    public String callService(Intent i, String mLastUpdated) {
        // Stays "" when the call throws before a result is read, and the broadcast then carries ""
        // as result.
        String strResult = "";
        try {
            SoapObject mSoapObj = new SoapObject("http://tempuri.org/", "GetWristbandInfoV2");

            PropertyInfo mPI_UserName = new PropertyInfo();
            mPI_UserName.setName("UserAccount");
            mPI_UserName.setValue(userinfo.getUserName());
            mSoapObj.addProperty(mPI_UserName);

            PropertyInfo mPI_UserPwd = new PropertyInfo();
            mPI_UserPwd.setName("Password");
            mPI_UserPwd.setValue(userinfo.getUserPwd());
            mSoapObj.addProperty(mPI_UserPwd);

            PropertyInfo mPI_LastUpdated = new PropertyInfo();
            mPI_LastUpdated.setName("LastUpdated");
            mPI_LastUpdated.setValue(mLastUpdated);
            mSoapObj.addProperty(mPI_LastUpdated);

            SoapSerializationEnvelope mSSE = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            mSSE.bodyOut = mSoapObj;
            mSSE.dotNet = true;
            mSSE.setOutputSoapObject(mSoapObj);

            Marshal mMD = new MarshalDate();
            mMD.register(mSSE);

            HttpTransportGolden mAHT = new HttpTransportGolden("https://cloud1.service.example/WebService/HistoryRecord.asmx");
            mAHT.debug = true;
            mAHT.call("http://tempuri.org/GetWristbandInfoV2", mSSE);

            SoapObject mSoap = (SoapObject) mSSE.bodyIn;
            // The result element is named by the method name plus "Result", here
            // GetWristbandInfoV2Result.
            strResult = mSoap.getProperty("GetWristbandInfoV2" + "Result").toString();

            if (strResult.equals("0")) {
                // 把 JSON 字串變成 JSONArray
                String strCloudKeyData = mSoap.getProperty("jsonWristbandInfo").toString();
                // The cast fails if the top-level JSON value is not an array. strResult is already
                // "0" by then, so the broadcast reports "0" while the fields keep their old
                // values.
                JSONArray mJSONA = (JSONArray) new JSONTokener(strCloudKeyData).nextValue();

                // Every element overwrites the same fields, so only the last wristband in the
                // array is broadcast. An empty array leaves the earlier values, which are null on
                // a fresh instance.
                for (int j = 0; j < mJSONA.length(); j++) {
                    JSONObject mJSONO = mJSONA.getJSONObject(j);

                    // MacAddress, DeviceID and Type are upper-cased, so "ab:cd" becomes "AB:CD",
                    // while LastUpdated and FirmwareVersion are kept as received. A missing key
                    // makes getString throw, which ends the loop with the fields only partly
                    // updated.
                    strMacAddress = mJSONO.getString("MacAddress").toUpperCase();
                    strDeviceID = mJSONO.getString("DeviceID").toUpperCase();
                    strType = mJSONO.getString("Type").toUpperCase();
                    strLastUpdated = mJSONO.getString("LastUpdated");
                    strFirmwareVersion = mJSONO.getString("FirmwareVersion");
                }
            }
        } catch (Exception e) {
        }
        return strResult;
    }
}
