/*
 * Uploads blood glucose records to a SOAP service, one call per record, and broadcasts the result
 * code of the last call. Records with server id 0 go through AddRecord and take the id the service
 * returns; all others go through UpdateRecord. On a result of "0", the record's update flag is
 * cleared and it is written back through dbHelper, keyed by its local record id and original date
 * string.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.entity.BloodGlucoseData;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.GLU_list;
import tw.com.lanritro.NewOrEditBloodglucose;

public class UpdateBloodGlucoseRecordService extends MainService {
    public Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();

    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // The action depends on the sender, compared by the toString() of its activity class. The
        // edit screen and the list screen get different actions, and any other sender leaves the
        // action unset.
        String strFromActivity = intent.getStringExtra("FromActivity");
        String strResult;

        Parcelable[] GLUdatas = intent.getParcelableArrayExtra("GLUDatas");


        Intent intentBroadcast = new Intent();

        if (strFromActivity.equals(NewOrEditBloodglucose.class.toString())) {
            intentBroadcast.setAction("iCare_UPDATE_BLOODGLUCODE_RECORD_SERVICE");
        } else if (strFromActivity.equals(GLU_list.class.toString())) {
            intentBroadcast.setAction("iCare_UPLOAD_BG_RECORD_SERVICE");
        }

        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);

        // The "result" extra is a String: the code text of the last request sent, or empty after
        // an exception or when the array is empty.
        strResult = uploadData(GLUdatas);
        intentBroadcast.putExtra("result", strResult);

        sendBroadcast(intentBroadcast);
    }


    /**
     * Processes records in array order. strResult is overwritten each time, so a failure code on
     * an earlier record is hidden by a later "0". An exception stops the loop, keeps the database
     * updates already made, and makes the method return "".
     */
    public String uploadData(Parcelable[] GLU) {
        String strResult = "";

        Log.i("BGRecordUploadService", "enter BGRecordUploadService : lenght = " + GLU.length);

        try {
            for (int i = 0; i < GLU.length; i++) {
                //get data
                BloodGlucoseData myGLU = (BloodGlucoseData) GLU[i];

                // The local id is read before any change so updategluRecord receives it alongside
                // the updated object.
                int id = myGLU.getRecordId();
                // Slashes become dashes and the space becomes "T", so "YYYY/MM/DD hh:mm" becomes
                // "YYYY-MM-DDThh:mm". Unlike the sport upload, no seconds are appended.
                String recordTime = myGLU.getDate().replace("/", "-");
                recordTime = recordTime.replace(" ", "T");

                if (myGLU.getServerId() == 0) {
                    //add
                    SoapObject requestAdd = new SoapObject("http://tempuri.org/", "AddRecord");

                    PropertyInfo piId = new PropertyInfo();
                    piId.setName("id");
                    piId.setValue(userinfo.getUserName());
                    requestAdd.addProperty(piId);

                    PropertyInfo piPassword = new PropertyInfo();
                    piPassword.setName("password");
                    piPassword.setValue(userinfo.getUserPwd());
                    requestAdd.addProperty(piPassword);

                    PropertyInfo piServerId = new PropertyInfo();
                    piServerId.setName("serverId");
                    // On this branch serverId is always 0, yet it is still sent.
                    piServerId.setValue(myGLU.getServerId());
                    requestAdd.addProperty(piServerId);

                    PropertyInfo piRecordTime = new PropertyInfo();
                    piRecordTime.setName("recordTime");
                    piRecordTime.setValue(recordTime);
                    requestAdd.addProperty(piRecordTime);

                    PropertyInfo piConsistency = new PropertyInfo();
                    piConsistency.setName("consistency");
                    // The reading is parsed to an Integer; a non-numeric value throws and ends the
                    // whole upload with an empty result.
                    piConsistency.setValue(Integer.valueOf(myGLU.getGLU()));
                    requestAdd.addProperty(piConsistency);

                    PropertyInfo piTypeId = new PropertyInfo();
                    piTypeId.setName("typeId");
                    piTypeId.setValue(myGLU.getMeasurePeriodIndex());
                    requestAdd.addProperty(piTypeId);

                    PropertyInfo piMemo = new PropertyInfo();
                    piMemo.setName("memo");
                    piMemo.setValue(myGLU.getRemark());
                    requestAdd.addProperty(piMemo);


                    SoapSerializationEnvelope envelopeAdd = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                    envelopeAdd.bodyOut = requestAdd;
                    envelopeAdd.dotNet = true;
                    envelopeAdd.setOutputSoapObject(requestAdd);

                    MarshalDate mdAdd = new MarshalDate();
                    mdAdd.register(envelopeAdd);


                    HttpTransportGolden htAdd = new HttpTransportGolden("https://service.example/WebService/BloodSugar.asmx");
                    // With debug off, the transport keeps no request or response dumps.
                    htAdd.debug = false;

                    htAdd.call("http://tempuri.org/AddRecord", envelopeAdd);

                    SoapObject resultsRequestSOAPAdd = (SoapObject) envelopeAdd.bodyIn;

                    // The result code is compared as text, and "0" means the service accepted the
                    // record.
                    strResult = resultsRequestSOAPAdd.getProperty("AddRecordResult").toString();
                    
                    if (strResult.equals("0")){
                       //get add response
                       int serverid = Integer.valueOf(resultsRequestSOAPAdd.getProperty("serverId").toString());
                       myGLU.setServerId(serverid);
                       
                       //success , update flag
                       myGLU.setUpdateFlag(0);
                       // getDate() passes the unconverted date string, not the converted
                       // recordTime.
                       dbHelper.updategluRecord(myGLU, myGLU.getDate(), id);
                    } 

                    //end add

                } else {
                    //update
                    SoapObject request = new SoapObject("http://tempuri.org/", "UpdateRecord");

                    PropertyInfo piId = new PropertyInfo();
                    piId.setName("id");
                    piId.setValue(userinfo.getUserName());
                    request.addProperty(piId);

                    PropertyInfo piPassword = new PropertyInfo();
                    piPassword.setName("password");
                    piPassword.setValue(userinfo.getUserPwd());
                    request.addProperty(piPassword);

                    PropertyInfo piServerId = new PropertyInfo();
                    piServerId.setName("serverId");
                    piServerId.setValue(myGLU.getServerId());
                    request.addProperty(piServerId);

                    PropertyInfo piRecordTime = new PropertyInfo();
                    piRecordTime.setName("recordTime");
                    piRecordTime.setValue(recordTime);
                    request.addProperty(piRecordTime);

                    PropertyInfo piConsistency = new PropertyInfo();
                    piConsistency.setName("consistency");
                    piConsistency.setValue(Integer.valueOf(myGLU.getGLU()));
                    request.addProperty(piConsistency);

                    PropertyInfo piTypeId = new PropertyInfo();
                    piTypeId.setName("typeId");
                    piTypeId.setValue(myGLU.getMeasurePeriodIndex());
                    request.addProperty(piTypeId);

                    PropertyInfo piMemo = new PropertyInfo();
                    piMemo.setName("memo");
                    piMemo.setValue(myGLU.getRemark());
                    request.addProperty(piMemo);


                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                    envelope.bodyOut = request;
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);

                    MarshalDate md = new MarshalDate();
                    md.register(envelope);


                    HttpTransportGolden ht = new HttpTransportGolden("https://service.example/WebService/BloodSugar.asmx");
                    ht.debug = false;

                    // Uses the same endpoint as the add branch; only the method name, the SOAP
                    // action and the result property name differ.
                    ht.call("http://tempuri.org/UpdateRecord", envelope);

                    SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

                    strResult = resultsRequestSOAP.getProperty("UpdateRecordResult").toString();

                    if (strResult.equals("0")){
                       //success, update flag
                       myGLU.setUpdateFlag(0);

                       // Same write-back as after an add, but the server id is left unchanged.
                       dbHelper.updategluRecord(myGLU, myGLU.getDate(), id);
                    }

                    //end update
                }
            }
        } catch (Exception e) {
            // The exception is only logged; records after the failing one are not sent.
            Log.i("UpdateBloodGlucoseRecordService", e.toString());
            strResult = "";
        }

        return strResult;
    }

    /**
     * Runnable that shows mText as a short toast when run, for example after being posted to
     * mHandler from onCreate.
     */
    private class DisplayToast implements Runnable {
        String mText;

        public DisplayToast(String text) {
            mText = text;
        }

        @Override
        public void run() {
            Toast.makeText(UpdateBloodGlucoseRecordService.this, mText, Toast.LENGTH_SHORT).show();
        }
    }
}
