/*
 * Uploads weight measurements to a SOAP measurement service and marks successful ones as synced in
 * the local database. onHandleIntent takes the parcelable "WgtDatas" array, runs uploadData on it,
 * and broadcasts the result under an action chosen by the "FromActivity" extra. uploadData sends
 * one request per record. A record with no server ID goes out as AddRecordV4 and has the returned
 * server ID stored; a record with one goes out as UpdateRecordV3. On a "0" result the record's
 * update flag is set to 0 and its row is rewritten through dbHelper.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.WeightRecord;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainService;

import java.math.BigDecimal;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.wgt_add;
import tw.com.lanritro.wgt_list;

public class WeightRecordUploadService extends MainService {

	public Handler mHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// dbHelper must exist before any intent is handled, because uploadData writes synced
		// records back through it.
		dbHelper = new DatabaseHelper(this);
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		//--取得由哪個Activity來的訊息--
		String strFromActivity = intent.getStringExtra("FromActivity");		
		try{
			if(intent.hasExtra("WgtDatas")){
				// get weight Data
				Parcelable[] wgtdata = intent.getParcelableArrayExtra("WgtDatas");
				// after upload result send back to activity
				Intent i = new Intent();
				// Class.toString() yields "class " plus the full name, such as "class
				// tw.com.lanritro.wgt_add", so the sender must put exactly that form in
				// "FromActivity". If neither class matches, the broadcast goes out with no action.
				if(wgt_add.class.toString().equals(strFromActivity))
					i.setAction("iCare_WGT_UPLOAD_DATA");					
				else if(wgt_list.class.toString().equals(strFromActivity))
					i.setAction("iCare_UPLOAD_WEIGHT_RECORD_SERVICE");
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra("result",uploadData(wgtdata));
				sendBroadcast(i);
			}				
		}catch(Exception e){
			// uploadData catches its own errors, so this catch handles failures in reading extras
			// or in broadcasting, shown as a short toast.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Records are sent in array order, one request each. strResult is overwritten per record, so
	 * the returned string is the last record's result. Any exception stops the loop and returns
	 * "", even if earlier records were already uploaded and saved.
	 */
	private String uploadData(Parcelable[] wgt) {
		Log.i("WeightRecordUploadService", "enter WeightRecordUploadService : lenght = "+wgt.length);
		String strResult = "";
		
		try{
			for(int i=0;i<wgt.length;i++){
				// Every element must be a WeightRecord, or the cast throws and ends the whole
				// batch.
				WeightRecord myWgt = (WeightRecord)wgt[i];
				String recordTime = myWgt.getDate().replace("/","-");
				String[] str = recordTime.split(":");
				
				// For example, "yyyy/MM/dd HH:mm" splits into two parts, so it becomes
				// "yyyy-MM-ddTHH:mm:" followed by getSecond(). A time that already has seconds
				// only gets its space turned into "T".
				if(str.length<3){
					GetDateTimeUtil getdatetime = new GetDateTimeUtil();
					recordTime = recordTime.replace(" ", "T")+":"+getdatetime.getSecond();						
				}else
					recordTime = recordTime.replace(" ", "T");
				
				String METHOD_NAME = "";
				SoapObject rpc = null;
				
				if(myWgt.getServerID().length()==0){
					// 新增
					METHOD_NAME = "AddRecordV4";
					rpc = new SoapObject("http://tempuri.org/", METHOD_NAME);
				}else{
					// 更新
					METHOD_NAME = "UpdateRecordV3";
					rpc = new SoapObject("http://tempuri.org/", METHOD_NAME);
				}

				//--填入必須得參數--
		    	PropertyInfo pi = new PropertyInfo();
		    	pi.setName("id");
		    	pi.setValue(userinfo.getUserName());
		    	rpc.addProperty(pi);
		    	
		    	pi = new PropertyInfo();
		    	pi.setName("password");
		    	pi.setValue(userinfo.getUserPwd());
		    	rpc.addProperty(pi);
		    			    	
		    	pi = new PropertyInfo();
		    	pi.setName("measureDate");
		    	pi.setValue(recordTime);
		    	rpc.addProperty(pi);

		    	pi = new PropertyInfo();
		    	pi.setName("weight");
		    	pi.setValue(myWgt.getWeight());
		    	rpc.addProperty(pi);
		    	
		    	pi = new PropertyInfo();
		    	pi.setName("bodyFat");
		    	// the server keeps body fat as a fraction (the downloads multiply it by 100)
		    	pi.setValue(new BigDecimal(myWgt.getBodyFat()).movePointLeft(2).toPlainString());
		    	rpc.addProperty(pi);
		    	
		    	pi = new PropertyInfo();
		    	pi.setName("waistline");
		    	pi.setValue(myWgt.getWaistLine());
		    	rpc.addProperty(pi);
		    	
		    	pi = new PropertyInfo();
		    	pi.setName("buttocks");
		    	pi.setValue(myWgt.getButtock());
		    	rpc.addProperty(pi);
		    	
		    	pi = new PropertyInfo();
		    	pi.setName("RateOfBone");
		    	pi.setValue(myWgt.getBone());
		    	rpc.addProperty(pi);

		    	pi = new PropertyInfo();
		    	pi.setName("SoftLeanMass");
		    	pi.setValue(myWgt.getMuscle());
		    	rpc.addProperty(pi);
		    	
		    	pi = new PropertyInfo();
		    	pi.setName("TotalBodyWater");
		    	pi.setValue(myWgt.getWater());
		    	rpc.addProperty(pi);
		    	//ServerID有值 -> 更新
		    	if(myWgt.getServerID().length()!=0){
		    		pi = new PropertyInfo();
		    		pi.setName("WeightId");
		    		pi.setValue(myWgt.getServerID());	
		    		rpc.addProperty(pi);	    		
		    	}else{
		    		//ServerID沒有值 -> 新增
			    	pi = new PropertyInfo();
			    	pi.setName("Impedance");
			    	pi.setValue(myWgt.getImpedance());
			    	rpc.addProperty(pi);
			    	
			    	pi = new PropertyInfo();
			    	pi.setName("MacAddress");
			    	pi.setValue(myWgt.getMacAddress());
			    	rpc.addProperty(pi);
			    	
			    	pi = new PropertyInfo();
			    	pi.setName("DeviceType");
			    	pi.setValue("NP");
			    	rpc.addProperty(pi);				    		
		    	}

		    	pi = new PropertyInfo();
		    	pi.setName("BMR");
		    	// A missing basal metabolism or visceral fat value is sent as 0 instead of being
		    	// left out.
		    	if(myWgt.getBasalMetabolism()==null)
		    		pi.setValue(0);	    
		    	else
		    		pi.setValue(myWgt.getBasalMetabolism());
		    	rpc.addProperty(pi);

		    	pi = new PropertyInfo();
		    	pi.setName("VisceralFat");
		    	if(myWgt.getVisceralFatLevel()==null)
					pi.setValue(0); 
		    	else
		    		pi.setValue(myWgt.getVisceralFatLevel());
		    	rpc.addProperty(pi);
		    	
		    	pi = new PropertyInfo();
		    	pi.setName("PhysicalAge");
		    	pi.setValue(0);	    
		    	rpc.addProperty(pi);
		    	
		    	pi = new PropertyInfo();
		    	pi.setName("autoMeasure");
		    	pi.setValue(myWgt.getAutoMeasure());
		    	rpc.addProperty(pi);
		    	
		    	SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		    	soapEnvelope.bodyOut = rpc;
		    	soapEnvelope.dotNet = true;
		    	soapEnvelope.setOutputSoapObject(rpc);
		    	
		    	Marshal dateOut = new MarshalDate();
		    	dateOut.register(soapEnvelope);
		    	
		    	String SOAP_URL = "https://cloud1.vitaltrack.example/WebService/Measurement.asmx";
		    	HttpTransportGolden ht = new HttpTransportGolden(SOAP_URL);
		    	ht.debug = false;
		    	
		    	// (http://tempuri.org/AddRecordV4 or http://tempuri.org/UpdateRecordV3)
		    	String SOAP_ACTION = "";
		    	// The action is chosen by the same server-ID test as METHOD_NAME, so the two
		    	// always name the same operation.
		    	if(myWgt.getServerID().length()==0)
		    		SOAP_ACTION = "http://tempuri.org/" + "AddRecordV4";	
		    	else
		    		SOAP_ACTION = "http://tempuri.org/" + "UpdateRecordV3";

		    	ht.call(SOAP_ACTION, soapEnvelope);
		    	SoapObject resultsRequestSOAP = (SoapObject) soapEnvelope.bodyIn;
		    	
				if(myWgt.getServerID().length()==0){
					strResult = resultsRequestSOAP.getProperty(METHOD_NAME+"Result").toString();
					Log.i("Update WeightRecordUploadService", "result="+strResult+" Date="+myWgt.getDate());
					// 更新該筆record的serverid and upload flag
					if(strResult.equals("0")){
						// A successful add also returns a "serverId" property; storing it makes
						// the next upload of this record an update.
						String serverid = resultsRequestSOAP.getProperty("serverId").toString();
						myWgt.setServerID(serverid);
						// updateflag = 0
						myWgt.setUpdateFlag(0);
						// The row is found by its date because no server ID is stored locally yet.
						dbHelper.updateWeightRecordByDate(myWgt,myWgt.getDate());
					}
				}else{
					strResult = resultsRequestSOAP.getProperty(METHOD_NAME+"Result").toString();
					Log.i("Update WeightRecordUploadService", "result="+strResult+" ServerID="+myWgt.getServerID());
					// updateflag = 0
					if(strResult.equals("0")){
						myWgt.setUpdateFlag(0);
						dbHelper.updateWeightRecord(myWgt,myWgt.getServerID());
					}
				}
				Log.i("Mika", "bodyfat is "+myWgt.getBodyFat());
			}
		}catch(Exception e){			
			strResult = "";
		}
		return strResult;
	}

	private class DisplayToast implements Runnable {
	    String mText;     
	    public DisplayToast(String text){
	        mText = text;
	    }     
	    public void run(){
	        Toast.makeText(WeightRecordUploadService.this, mText, Toast.LENGTH_SHORT).show();
	    } 
	}
}
