/*
 * Uploads locally stored blood glucose readings to a SOAP web service, one call per reading, and
 * reports back by broadcast. onHandleIntent pulls the readings from the "GLUDatas" extra, and
 * uploadData sends each one with the account name and password from the shared userinfo. Every
 * reading the server accepts is given its server id and a cleared update flag and written back
 * through dbHelper. The broadcast carries the result code of the last call, or an empty string on
 * any failure.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.widget.Toast;

import com.zendarel.entity.BloodGlucoseData;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class AddBloodGlucoseRecordService extends MainService
{
	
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
		Parcelable[] GLUdatas;
		GLUdatas=data.getParcelableArrayExtra("GLUDatas");
						
		Intent i=new Intent();
		// Receivers filter on this action in the default category and read the "result" extra.
		i.setAction("iCare_ADD_BLOODGLUCODE_RECORD_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		
		String result=uploadData(GLUdatas);
		i.putExtra("result", result);
		sendBroadcast(i);
	}
	
	public String uploadData(Parcelable[] glu)
	{
		// Overwritten by every call, so only the last reading's result code is returned. An empty
		// array yields "".
		String strResult="";
		try
		{
			for(int i=0;i<glu.length;i++)
			{
				BloodGlucoseData myGLU=(BloodGlucoseData)glu[i];
				int recordId=myGLU.getRecordId();
				// Every "/" becomes "-" and every space becomes "T", so a slash-separated date
				// followed by a space and a time turns into date-T-time form.
				String recordTime=myGLU.getDate().replace("/","-").replace(" ", "T");
				String METHOD_NAME = "AddRecord";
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
				PropertyInfo consistency = new PropertyInfo();
				consistency.setName("consistency");
				consistency.setValue(Integer.valueOf(myGLU.getGLU()));
				rpc.addProperty(consistency);
				PropertyInfo typeId = new PropertyInfo();
				typeId.setName("typeId");
				typeId.setValue(myGLU.getMeasurePeriodIndex());
				rpc.addProperty(typeId);
				PropertyInfo memo = new PropertyInfo();
				memo.setName("memo");
				memo.setValue(myGLU.getRemark());
				rpc.addProperty(memo);
								
				SoapSerializationEnvelope envelope = new
				SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.bodyOut = rpc;
				envelope.dotNet = true;// 一定要設
				envelope.setOutputSoapObject(rpc);

				// Registers ksoap2's date marshaller on the envelope. The record time itself is
				// sent as the string built above.
				Marshal md = new MarshalDate();
				md.register(envelope); 
				HttpTransportGolden ht = new HttpTransportGolden("https://cloud1.records-service.example/WebService/BloodSugar.asmx");
				ht.debug = false;
									
				ht.call(NAMESPACE+"AddRecord", envelope);									
	 
				SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;	
				strResult=resultsRequestSOAP.getProperty("AddRecordResult").toString();
				// "0" is treated as success. Only then is serverId read and the local row updated,
				// so rejected readings keep their update flag.
				if(strResult.equals("0"))
				{
					int serverid=Integer.valueOf(resultsRequestSOAP.getProperty("serverId").toString());
					myGLU.setServerId(serverid);
					myGLU.setUpdateFlag(0);
					dbHelper.updategluRecord(myGLU, myGLU.getDate(),recordId);
				}
			}			
		}catch(Exception e)
		{
			// Any exception, including one from a call partway through, ends the loop. Readings
			// already accepted keep their local updates, but the caller sees only "".
			strResult="";
		}	
		
		return strResult;
	}
				
	private class DisplayToast implements Runnable
    {
           String mText;

           public DisplayToast(String text){
           mText = text;
           }

        public void run()
        {
            Toast.makeText(AddBloodGlucoseRecordService.this, mText, Toast.LENGTH_SHORT).show();
         }
        }
}
