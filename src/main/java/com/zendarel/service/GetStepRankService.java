/*
 * Fetches a group's step ranking for a date range from the SOAP web service, stores it in the
 * local database and broadcasts the service's result code. onHandleIntent copies the group id and
 * dates from the incoming intent into fields, then callService sends them with the stored user
 * credentials and the caller's LastUpdated value. When the code is "0", the JSON ranking becomes
 * StepRank rows written through dbHelper. The database writes read the fields mGroupIdF,
 * mStartDate and mEndDate rather than callService's parameters, so callService must run after
 * onHandleIntent has set them.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.StepRank;
import com.zendarel.utility.MainService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetStepRankService extends MainService
{
	public Handler mHandler;
	/**
	 * Action the result broadcast is sent under; receivers filter on it and read the "result"
	 * extra.
	 */
	public static final String GetStepRank_Service = "iCare_GETSTEPRANK_SERVICE";

	String mGroupIdF ;
	String mStartDate ;
	String mEndDate ;

	public String strMessage;
	@Override
	public void onCreate()
	{
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		mGroupIdF = intent.getStringExtra("groupIdF");
		mStartDate = intent.getStringExtra("startDate");
		mEndDate = intent.getStringExtra("endDate");
		String LastUpdated = intent.getStringExtra("LastUpdated");
		
		Intent i = new Intent();
		i.setAction(GetStepRank_Service);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The extra is "" when the call fails before the code is read; an exception after that
		// point still leaves the server's code in place.
		i.putExtra("result", callService(i, mGroupIdF, mStartDate, mEndDate, LastUpdated)); 
		
		sendBroadcast(i);
	}

	public String callService(Intent i, String groupIdF, String startDate, String endDate, String LastUpdated)
	{
		String strResult = "";
		try
		{
			final String NAMESPACE = "http://tempuri.org/";
			final String METHOD_NAME = "GetStepRank";
			final String URL = "https://api.example/WebService/Cheering.asmx";
			final String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			PropertyInfo pi = new PropertyInfo();
			pi.setName("id");
			pi.setValue(userinfo.getUserName());
			rpc.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("password");
			pi.setValue(userinfo.getUserPwd());
			rpc.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("groupIdF");
			pi.setValue(groupIdF);
			rpc.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("startDate");
			pi.setValue(startDate);
			rpc.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("endDate");
			pi.setValue(endDate);
			rpc.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("LastUpdated");
			pi.setValue(LastUpdated);
			rpc.addProperty(pi);
		
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

			envelope.bodyOut = rpc;

			envelope.dotNet = true;

			envelope.setOutputSoapObject(rpc);
			new MarshalDate().register(envelope);
	
			HttpTransportGolden ht = new HttpTransportGolden(URL);

			ht.debug = false;

			ht.call(SOAP_ACTION, envelope);

			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
		
			strResult = resultsRequestSOAP.getProperty(METHOD_NAME + "Result")
					.toString();
			
			// Only "0" loads and stores the ranking; any other code skips straight to the
			// timestamp update.
			if (strResult.equals("0"))
			{
				ArrayList<StepRank>   list = new ArrayList<StepRank>();;
				String LastUpdate = resultsRequestSOAP.getProperty("LastUpdate").toString();
				String JsonRank = resultsRequestSOAP.getProperty("jsonRank").toString();
				
				JSONArray jsonarray = new JSONArray(JsonRank);
				for (int k = 0; k < jsonarray.length(); k++) 
				{
					String strUsername = jsonarray.getJSONObject(k).getString("Username");
					// Steps arrives as text and is parsed here; non-numeric text throws, so no
					// ranking is written and the timestamp update below is skipped as well.
					int steps = Integer.parseInt(jsonarray.getJSONObject(k).getString("Steps"));
					 String JoinState = jsonarray.getJSONObject(k).getString("JoinState");
					 list.add(new StepRank(strUsername, "",steps, JoinState));
				}
				// Rows for this group and range are written together with the server's LastUpdate
				// value, and only after every entry has parsed.
				dbHelper.updateUrgeStepRanks(mGroupIdF,mStartDate,mEndDate, list, LastUpdate);
				
			}
			
			// Local time to the minute, so 14:05 is written as 14:05 in the HH:mm part; it is
			// stamped for this group and range whatever the result code, unless an exception came
			// first.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			String strnow = sdf.format(new Date());			
			dbHelper.updateUrgeLastUpdated(mGroupIdF,DatabaseHelper.UrgeDataItem.UrgeStepRank,mStartDate, mEndDate , strnow);		
		}
		catch (Exception e)
		{
		}
		return strResult;
	}
}
