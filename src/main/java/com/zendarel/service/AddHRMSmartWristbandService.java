/*
 * Registers a wristband device with a SOAP web service and broadcasts the outcome. onHandleIntent
 * reads the MAC address, creation date, firmware version and type from the incoming intent.
 * callService sends them through AddWristbandInfoV2 together with the userinfo account name and
 * password. The broadcast returns the server's result string along with all four inputs, so a
 * receiver can tell which device the result belongs to. An empty result means the call or the
 * response parsing threw.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class AddHRMSmartWristbandService extends MainService {

	public Handler mHandler ;
	public String strMessage;
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		mHandler = new Handler();
	}
	
	@Override
	protected void onHandleIntent(Intent data) {
		String tmpresult;		
		String MacAddress=data.getStringExtra("MacAddress");
		String CreateDate=data.getStringExtra("CreateDate");	
		String FirmwareVersion=data.getStringExtra("FirmwareVersion");
		String Type=data.getStringExtra("Type");
		
		Intent i = new Intent();
		i.setAction("iCare_ADD_HRM_SMART_WRISTBAND_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The reply intent is created before the call but filled and sent only after it returns,
		// so the broadcast always follows the web service call.
		tmpresult = callService(i,MacAddress,CreateDate,FirmwareVersion,Type);
		i.putExtra("result", tmpresult);	
		
		i.putExtra("MacAddress", MacAddress);
		i.putExtra("CreateDate", CreateDate);
		i.putExtra("FirmwareVersion", FirmwareVersion);
		i.putExtra("Type", Type);
		sendBroadcast(i);
		
		
	}
	
	public String callService(Intent i,String MacAddress,String CreateDate,String FirmwareVersion,String Type)
	{
		String strResult="";
		try
		{
			String METHOD_NAME = "AddWristbandInfoV2";
			String NAMESPACE = "http://tempuri.org/";
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			PropertyInfo UserAccount = new PropertyInfo();
			UserAccount.setName("UserAccount");
			UserAccount.setValue(userinfo.getUserName());
			rpc.addProperty(UserAccount);
			PropertyInfo Password = new PropertyInfo();
			Password.setName("Password");
			Password.setValue(userinfo.getUserPwd());
			rpc.addProperty(Password);
			PropertyInfo CreateDateInfo = new PropertyInfo();
			CreateDateInfo.setName("CreateDate");
			CreateDateInfo.setValue(CreateDate);
			rpc.addProperty(CreateDateInfo);
			PropertyInfo SmartMacInfo = new PropertyInfo();
			SmartMacInfo.setName("MacAddress");
			SmartMacInfo.setValue(MacAddress);
			rpc.addProperty(SmartMacInfo);
			// The MAC address is sent twice, as both MacAddress and DeviceID.
			PropertyInfo DeviceID = new PropertyInfo();
			DeviceID.setName("DeviceID");
			DeviceID.setValue(MacAddress);
			rpc.addProperty(DeviceID);
			PropertyInfo TypeInfo = new PropertyInfo();
			TypeInfo.setName("Type");
			TypeInfo.setValue(Type);
			rpc.addProperty(TypeInfo);
			PropertyInfo FirmwareVersionInfo = new PropertyInfo();
			FirmwareVersionInfo.setName("FirmwareVersion");
			FirmwareVersionInfo.setValue(FirmwareVersion);
			rpc.addProperty(FirmwareVersionInfo);
			 
			SoapSerializationEnvelope envelope = new
			SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;// 一定要設							
			envelope.setOutputSoapObject(rpc);
						
			Marshal md = new MarshalDate();
			md.register(envelope); 
			
			HttpTransportGolden ht = new HttpTransportGolden("https://cloud1.records-service.example/WebService/SP.asmx");
			// With debug on, ksoap2 keeps the raw request and response text on the transport for
			// inspection.
			ht.debug = true;//除錯模式
						
			ht.call(NAMESPACE+"AddWristbandInfoV2", envelope);	
						
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			// Reads "AddWristbandInfoV2Result" and returns it as-is, without checking for success,
			// so interpreting it is left to the broadcast receiver.
			strResult = resultsRequestSOAP.getProperty(METHOD_NAME+"Result").toString();
		}catch(Exception e)
		{
			
		}
		// Still "" here if anything in the try block threw, because the catch leaves strResult
		// untouched.
		return strResult;
	}
	
}
