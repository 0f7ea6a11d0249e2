/*
 * Uploads locally stored blood pressure readings to a SOAP web service through AddRecordV2, one
 * call per reading, and broadcasts the outcome. onHandleIntent takes the readings from the
 * "BPDatas" extra. uploadData sends each one with the userinfo credentials, the systolic,
 * diastolic and pulse values, a fixed type id, the remark and the irregular pulse flag. Accepted
 * readings get their server id and a cleared update flag saved back through dbHelper. The
 * broadcast's "result" extra holds the last call's code, or an empty string after any failure.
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
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class AddBloodPressureRecordService extends MainService{

	public Handler mHandler;
	@Override
	public void onCreate() 
	{
		super.onCreate();
		mHandler = new Handler();
	}
	
	@Override
	protected void onHandleIntent(Intent data) 
	{	
		Parcelable[] BPdatas;	
		BPdatas=data.getParcelableArrayExtra("BPDatas");				
			
		Intent i=new Intent();
		i.setAction("iCare_ADD_BLOODPRESSURE_RECORD_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		String result=uploadData(BPdatas);
		i.putExtra("result", result);
		sendBroadcast(i);
	}
	
	public String uploadData(Parcelable[] bp)
	{
		Log.i("ADDBPRecordUploadService", "enter ADDBPRecordUploadService : lenght = " +bp.length);
		String strResult="";

		try
		{
			for(int i=0;i<bp.length;i++)
			{
				BloodPressureData myBP=(BloodPressureData)bp[i];	
				int recordId=myBP.getRecordId();
				// Each "/" becomes "-" and each space becomes "T", giving the date-T-time form
				// sent as recordTime.
				String recordTime=myBP.getDate().replace("/", "-").replace(" ", "T");
				String METHOD_NAME = "AddRecordV2";
				String NAMESPACE = "http://tempuri.org/";
				SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
				PropertyInfo id = new PropertyInfo();
				id.setName("id");
				id.setValue(userinfo.getUserName());
				rpc.addProperty(id);
				PropertyInfo password = new PropertyInfo();
				password.setName("password");
				password.setValue(userinfo.getUserPwd());
				rpc.addProperty(password);
				PropertyInfo recordtime = new PropertyInfo();
				recordtime.setName("recordTime");
				recordtime.setValue(recordTime);
				rpc.addProperty(recordtime);
				PropertyInfo systolic = new PropertyInfo();
				systolic.setName("systolic");
				systolic.setValue(Integer.valueOf(myBP.getSBP()));
				rpc.addProperty(systolic);
				PropertyInfo diastolic = new PropertyInfo();
				diastolic.setName("diastolic");
				diastolic.setValue(Integer.valueOf(myBP.getDBP()));
				rpc.addProperty(diastolic);
				PropertyInfo pulse = new PropertyInfo();
				pulse.setName("pulse");
				pulse.setValue(Integer.valueOf(myBP.getPulse()));
				rpc.addProperty(pulse);
				PropertyInfo typeID = new PropertyInfo();
				typeID.setName("typeID");
				// Always 0 here, unlike the glucose upload, which sends the reading's measure
				// period.
				typeID.setValue(0);
				rpc.addProperty(typeID);
				PropertyInfo memo = new PropertyInfo();
				memo.setName("memo");
				memo.setValue(myBP.getRemark());
				rpc.addProperty(memo);
				PropertyInfo irregularPulseFlag = new PropertyInfo();
				irregularPulseFlag.setName("irregularPulseDetectionFlag");
				irregularPulseFlag.setValue(myBP.getIRPDFlag());
				rpc.addProperty(irregularPulseFlag);
				// The dotNet flag makes ksoap2 serialize the request in the style that .NET
				// services expect.
				SoapSerializationEnvelope envelope = new
				SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.bodyOut = rpc;
				envelope.dotNet = true;// 一定要設
				envelope.setOutputSoapObject(rpc);

				Marshal md = new MarshalDate();
				md.register(envelope); 
				HttpTransportGolden ht = new HttpTransportGolden("https://cloud1.records-service.example/WebService/BloodPreasure.asmx");
				ht.debug = false;
				
				ht.call(NAMESPACE+"AddRecordV2", envelope);				
					
				SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
				// The response property name is built from METHOD_NAME, giving
				// "AddRecordV2Result". The SOAP action above is spelled out separately and must
				// match it.
				strResult=resultsRequestSOAP.getProperty(METHOD_NAME+"Result").toString();
				// Only a "0" result reads serverId and updates the local row, using the recordId
				// captured before the call. Any other code leaves the reading's update flag
				// unchanged.
				if(strResult.equals("0"))
				{
					int serverid=Integer.valueOf(resultsRequestSOAP.getProperty("serverId").toString());
					myBP.setServerId(serverid);
					myBP.setUpdateFlag(0);
					dbHelper.updatebpRecord(myBP, myBP.getDate(),recordId);
				}
			}
		} catch(Exception e)
		{
			// A failure at any record stops the remaining uploads and discards the result code,
			// though readings accepted earlier are already saved locally.
			strResult="";
		}
		
		return strResult;
 
	}
	private class DisplayToast implements Runnable{
        String mText;

        public DisplayToast(String text){
            mText = text;
        }

        public void run(){
            Toast.makeText(AddBloodPressureRecordService.this, mText, Toast.LENGTH_SHORT).show();
        }
    }
}
