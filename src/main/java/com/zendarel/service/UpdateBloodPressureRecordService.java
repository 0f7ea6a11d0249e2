/*
 * Uploads blood-pressure readings passed in an intent to a SOAP web service, one call per reading,
 * and broadcasts the outcome. onHandleIntent reads the caller's class name and the readings array,
 * picks the broadcast action from the caller, and puts uploadData's return value in the "result"
 * extra. uploadData adds readings the server has never seen and updates the rest. After each
 * successful call it stores the server id and a cleared update flag through the inherited
 * dbHelper, and it takes the account credentials from the inherited userinfo.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.entity.BloodPressureData;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.BP_list;
import tw.com.lanritro.NewOrEditBloodPressure;

public class UpdateBloodPressureRecordService extends MainService {

   
    /**
     * Created in onCreate, which runs on the main thread, so runnables posted to it run there
     * rather than on the intent worker thread.
     */
    public Handler mHandler;
	
  
    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
        
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	// The caller identifies itself with its Class.toString() value, so the comparisons below
    	// only match an extra built the same way, for example "class tw.com.lanritro.BP_list".
    	String strFromActivity = intent.getStringExtra("FromActivity");
        Parcelable[] BPdatas =  intent.getParcelableArrayExtra("BPDatas");
        
        Intent i = new Intent();
        

        Log.i("SportRecordUploadService", "strFromActivity: " + strFromActivity);
		if(NewOrEditBloodPressure.class.toString().equals(strFromActivity))
		{
			i.setAction("iCare_UPDATE_BLOODPRESSURE_RECORD_SERVICE");
		}
		else
			if(BP_list.class.toString().equals(strFromActivity))
			{
				i.setAction("iCare_UPLOAD_BP_RECORD_SERVICE");
			}
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// uploadData runs to completion on this worker thread before the broadcast is sent, so
		// receivers get one result for the whole batch.
		i.putExtra("result",uploadData(BPdatas));
		this.sendBroadcast(i);
    }
    
    public String uploadData(Parcelable bp[]) {
        // bp is read outside the try, so a missing "BPDatas" extra (null) throws here instead of
        // producing an empty result.
        Log.i("BPRecordUploadService", "enter BPRecordUploadService : lenght = " + bp.length);
        // Each normal reply overwrites strResult, so the returned string is the code of the last
        // record that got a non-fault reply; it stays empty if every call faulted.
        String strResult = "";
        
        try {
        for(int i = 0; i < bp.length; i++)
        {
        	
	        	// An element that is not a BloodPressureData throws ClassCastException, which ends
	        	// the whole loop in the catch below while earlier records stay uploaded.
	        	final BloodPressureData myBP = (BloodPressureData)bp[i];
	        	int recordId = myBP.getRecordId();
	        	// Converts the stored date to the service's form, e.g. "yyyy/MM/dd HH:mm" becomes
	        	// "yyyy-MM-ddTHH:mm"; recordId is kept because the local row is rewritten by that
	        	// id after the call.
	        	String recordTime = myBP.getDate().replace("/", "-").replace(" ", "T");
	      	
	        	// A record without a server id has not been uploaded yet
	        	if(myBP.getServerId() == 0)
	        	{
			        SoapObject Request = new SoapObject(
			        		"http://tempuri.org/", "AddRecordV2");
			        
			        PropertyInfo pi = new PropertyInfo();
			        pi.setName("id");
			        pi.setValue(userinfo.getUserName());
			        Request.addProperty(pi);
			        
			        pi = new PropertyInfo();
			        pi.setName("password");
			        pi.setValue(userinfo.getUserPwd());
			        Request.addProperty(pi);
			        
			        pi = new PropertyInfo();
			        pi.setName("serverId");
			        // Always 0 on this branch; the server sends the new id back in its serverId
			        // output.
			        pi.setValue(myBP.getServerId());
			        Request.addProperty(pi);
			        
			        pi = new PropertyInfo();
			        pi.setName("recordTime");
			        pi.setValue(recordTime);
			        Request.addProperty(pi);
			        
			        pi = new PropertyInfo();
			        pi.setName("systolic");
			        pi.setValue(Integer.valueOf(myBP.getSBP()));
			        Request.addProperty(pi);
			        
			        pi = new PropertyInfo();
			        pi.setName("diastolic");
			        pi.setValue(Integer.valueOf(myBP.getDBP()));
			        Request.addProperty(pi);
			        
			        pi = new PropertyInfo();
			        pi.setName("pulse");
			        pi.setValue(Integer.valueOf(myBP.getPulse()));
			        Request.addProperty(pi);
			        
			        pi = new PropertyInfo();
			        pi.setName("typeID");
			        // The type is sent as 0 for every reading, in both branches.
			        pi.setValue(0);
			        Request.addProperty(pi);
			        
			        pi = new PropertyInfo();
			        pi.setName("memo");
			        pi.setValue(myBP.getRemark());
			        Request.addProperty(pi);
			        
			        pi = new PropertyInfo();
			        pi.setName("irregularPulseDetectionFlag");
			        pi.setValue(myBP.getIRPDFlag());
			        Request.addProperty(pi);
			        
			        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
			        		SoapEnvelope.VER11);
			        envelope.bodyOut = Request;
			        // dotNet makes ksoap2 write the parameters in the form an ASP.NET service
			        // expects; the same envelope setup is repeated in the update branch.
			        envelope.dotNet = true;
			        envelope.setOutputSoapObject(Request);
			        
			        MarshalDate md = new MarshalDate();
			        md.register(envelope);
			        HttpTransportGolden ht = new HttpTransportGolden("https://ws.service-host.example/WebService/BloodPreasure.asmx");
	
			        ht.debug = false;
			         
			        ht.call("http://tempuri.org/AddRecordV2", envelope);
			        
			        // A fault is only logged; the loop goes on to the next record and this
			        // record's local row is left unchanged.
			        if (envelope.bodyIn instanceof SoapFault) {
			            String str = ((SoapFault) envelope.bodyIn).faultstring;
			            Log.i("SoapFault", str);
			        } else {
			            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			
			            strResult = resultsRequestSOAP.getProperty("AddRecordV2"+"Result").toString();
			            
			            // Only "0" counts as success: the returned serverId, e.g. "57", is parsed
			            // to 57 and saved, and the update flag is set to 0 before the row is
			            // rewritten.
			            if(strResult.equals("0"))
			            {
			            	int serverid = Integer.valueOf(resultsRequestSOAP.getProperty("serverId").toString());
			            	myBP.setServerId(serverid);
			            	myBP.setUpdateFlag(0);
			            	dbHelper.updatebpRecord(myBP, myBP.getDate(), recordId);
			            	
			            }
			            
			        }
	        	}
	        	else
	        	{
			        // Records that already have a server id go through UpdateRecord with the same
			        // parameters, including that id.
			        SoapObject Request = new SoapObject(
			        		"http://tempuri.org/", "UpdateRecord");
			        
			        PropertyInfo pi = new PropertyInfo();
			        pi.setName("id");
			        pi.setValue(userinfo.getUserName());
			        Request.addProperty(pi);
			        
			        pi = new PropertyInfo();
			        pi.setName("password");
			        pi.setValue(userinfo.getUserPwd());
			        Request.addProperty(pi);
			        
			        pi = new PropertyInfo();
			        pi.setName("serverId");
			        pi.setValue(myBP.getServerId());
			        Request.addProperty(pi);
			        
			        pi = new PropertyInfo();
			        pi.setName("recordTime");
			        pi.setValue(recordTime);
			        Request.addProperty(pi);
			        
			        pi = new PropertyInfo();
			        pi.setName("systolic");
			        pi.setValue(Integer.valueOf(myBP.getSBP()));
			        Request.addProperty(pi);
			        
			        pi = new PropertyInfo();
			        pi.setName("diastolic");
			        pi.setValue(Integer.valueOf(myBP.getDBP()));
			        Request.addProperty(pi);
			        
			        pi = new PropertyInfo();
			        pi.setName("pulse");
			        pi.setValue(Integer.valueOf(myBP.getPulse()));
			        Request.addProperty(pi);
			        
			        pi = new PropertyInfo();
			        pi.setName("typeID");
			        pi.setValue(0);
			        Request.addProperty(pi);
			        
			        pi = new PropertyInfo();
			        pi.setName("memo");
			        pi.setValue(myBP.getRemark());
			        Request.addProperty(pi);

			        pi = new PropertyInfo();
			        pi.setName("irregularPulseDetectionFlag");
			        pi.setValue(myBP.getIRPDFlag());
			        Request.addProperty(pi);
			        
			        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
			        		SoapEnvelope.VER11);
			        envelope.bodyOut = Request;
			        envelope.dotNet = true;
			        envelope.setOutputSoapObject(Request);
			        
			        MarshalDate md = new MarshalDate();
			        md.register(envelope);
			        HttpTransportGolden ht = new HttpTransportGolden("https://ws.service-host.example/WebService/BloodPreasure.asmx");
	
			        ht.debug = false;
			        
			        ht.call("http://tempuri.org/UpdateRecord", envelope);
			        
			        if (envelope.bodyIn instanceof SoapFault) {
			            String str = ((SoapFault) envelope.bodyIn).faultstring;
			            Log.i("SoapFault", str);
			        } else {
			            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			            strResult = resultsRequestSOAP.getProperty("UpdateRecordResult").toString();
			            
			            if(strResult.equals("0"))
			            {
			            	// On success only the update flag is reset, since the server id is
			            	// already known.
			            	myBP.setUpdateFlag(0);
			            	dbHelper.updatebpRecord(myBP, myBP.getDate(), recordId);
			            	
			            }
			             
			        }
	        	}
        }
        } catch (Exception e) {
            Log.i("UpdateBloodPressureRecordService", e.toString());
            // Any exception, including a network error, returns an empty string even if earlier
            // records were already saved locally.
            strResult = "";
        }
       return strResult;
    }
    
    /**
     * Shows its text as a short toast when run; posting it to mHandler runs it on the main thread.
     */
    private class DisplayToast implements Runnable {
        String mText;

        public DisplayToast(String text) {
            mText = text;
        }

        public void run() {
            Toast.makeText(UpdateBloodPressureRecordService.this, mText, Toast.LENGTH_SHORT).show();
        }
    }
}
