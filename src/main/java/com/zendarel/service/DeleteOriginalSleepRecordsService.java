/*
 * Asks the sleep web service to delete sleep records that were already uploaded, then removes the
 * matching local temporary rows. The records to delete are read from the local database for the
 * user held in the inherited userinfo. callService looks up that user's local id and collects the
 * non-zero server ids of those records into a comma-separated list. It sends that list with the
 * user's credentials and deletes the local rows only if the server answers "0". onHandleIntent
 * broadcasts whatever string callService returns.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.entity.A5SleepRecord;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class DeleteOriginalSleepRecordsService extends MainService {
	public Handler mHandler;
	public String strMessage;
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		Intent i = new Intent();
		i.setAction("iCare_DELETE_ORIGINAL_SLEEP_RECORDS_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);		
		i.putExtra("result", callService());
		sendBroadcast(i);
	}
	
	public String callService(){		
		String strResult="";		
		try {	
			// The local numeric id is resolved from the stored user name; both the record query
			// and the later local delete use it.
			int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
		
			// 以逗號串接已上傳紀錄的伺服器編號
			String strId="";
			// The second argument is passed as the constant 3 and is not derived here.
			A5SleepRecord[] sleepRecord =  dbHelper.getA5SleepRecordTemp(userid,3);
			
			for(int i=0;i<sleepRecord.length;i++){
				// Records with a server id of 0 are skipped, and the first id gets no leading
				// comma; for example ids 12, 0 and 15 give "12,15".
				if(sleepRecord[i].getServerId()!=0){
					if(strId.length()==0)	strId += sleepRecord[i].getServerId();
					else	strId = strId +","+ sleepRecord[i].getServerId();
				}
			}
			Log.d("DeleteOriginalSleepRecordsService", "strId="+strId);
			
			String SOAP_ACTION =  "http://tempuri.org/DeleteOriginalSleepRecords";
			SoapObject request = new SoapObject("http://tempuri.org/", "DeleteOriginalSleepRecords");
	        PropertyInfo userId = new PropertyInfo();
        	userId.setName("id");
        	userId.setValue(userinfo.getUserName());
        	request.addProperty(userId);
        	
        	PropertyInfo pwd = new PropertyInfo();
        	pwd.setName("password");
        	pwd.setValue(userinfo.getUserPwd());
    		request.addProperty(pwd);
    		
    		PropertyInfo serverId = new PropertyInfo();
    		serverId.setName("serverId");
    		// If no record has a server id, the list is empty and the request is still sent with
    		// an empty serverId.
    		serverId.setValue(strId);
    		request.addProperty(serverId);
    		
    		
    		
    		
	    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut  = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			MarshalDate md1 = new MarshalDate();
			md1.register(envelope);
			 TrustManagerManipulator.allowAllSSL();
		     HttpTransportGolden httpTransport = new HttpTransportGolden("https://service.example/WebService/Sleep.asmx");
			httpTransport.debug = false;
			httpTransport.call(SOAP_ACTION, envelope);
			
			SoapObject resultSOAP = (SoapObject)envelope.bodyIn;
			strResult=resultSOAP.getProperty("DeleteOriginalSleepRecordsResult").toString();	
			// Local rows are deleted only after the server reports "0", using the same id list
			// that was sent. Any other answer or an exception leaves the local copies in place.
			if(strResult.equals("0")){
				dbHelper.deleteA5SleepRecordTempByServerId(userid,strId);
			}
			
		} catch (Exception ex) {
		}
		// Returns "" when anything throws, including a database error before the request is sent.
		return strResult;
	}

}
