/*
 * Fetches the members of the user's group, with weight and step figures, and broadcasts them as
 * "info". getPartnerInfo posts the stored credentials, checks the result code and parses the XML
 * list of Friends elements into UrgePartnerInfo objects. It has three outcomes: null on a non-zero
 * code or any failure, an empty list when the server's list is empty, and the full list otherwise.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.entity.UrgePartnerInfo;
import com.zendarel.utility.MainService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetUrgePartnerService extends MainService
{
	public Handler mHandler;
	
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Intent i = new Intent();
		i.setAction("iCare_GET_URGEFRIEDN_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The extra may be null, so receivers must tell failure (null) apart from a group with no
		// members (empty list).
		i.putParcelableArrayListExtra("info", getPartnerInfo());
		sendBroadcast(i);
	}
	
	/** The members of my group; null when they could not be had or read in full (no partial list). */
	public ArrayList<UrgePartnerInfo> getPartnerInfo()
	{
		
		ArrayList<UrgePartnerInfo>  result = new ArrayList<UrgePartnerInfo>();
		
		try
		{
			final String NAMESPACE = "http://tempuri.org/";

			final String METHOD_NAME = "GetFriends";

			final String URL = "https://api.example/WebService/Cheering.asmx";

			final String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;

			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			PropertyInfo pi = new PropertyInfo();
			pi.setName("id");
			pi.setType(PropertyInfo.STRING_CLASS);
			pi.setValue(userinfo.getUserName());

			rpc.addProperty(pi);

			PropertyInfo piPassword = new PropertyInfo();
			piPassword.setName("password");
			piPassword.setType(PropertyInfo.STRING_CLASS);
			piPassword.setValue(userinfo.getUserPwd());
			rpc.addProperty(piPassword); 

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

			envelope.bodyOut = rpc;

			envelope.dotNet = true;

			envelope.setOutputSoapObject(rpc);

			HttpTransportGolden ht = new HttpTransportGolden(URL);

			ht.call(SOAP_ACTION, envelope);

			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			// The code is trimmed first, so " 0" still counts as success; any other code returns
			// null without reading the list.
			if (!resultsRequestSOAP.getProperty(METHOD_NAME + "Result").toString().trim().equals("0"))
				return null;

			
			// The member list comes under the "replayList" element of this response.
			String  strXml = resultsRequestSOAP.getProperty("replayList").toString();
			if (strXml.equals("anyType{}"))	// no partners
				return result;
				//解析xml
				Document doc = DocumentHelper.parseText(strXml);
				Element rootElm = doc.getRootElement();
				List<?> nodes = rootElm.elements("Friends");
				for (Iterator<?> it = nodes.iterator(); it.hasNext();)
				{
					Element elm = (Element) it.next();
					
					UrgePartnerInfo enTemp = new UrgePartnerInfo();

						// Required children: a missing one gives a null element, and text that
						// isn't a number makes valueOf throw; either way the catch returns null
						// and discards the members already parsed.
						enTemp.setUserId(Integer.valueOf(elm.element("UserId").getText()));
						enTemp.setUserName(elm.element("Username").getText());
						enTemp.setProfileImgUrl(elm.element("ProfileImgUrl").getText());
						enTemp.setHaveDays(Integer.valueOf(elm.element("haveDays").getText()));
						enTemp.setFirstWeight(Float.valueOf(elm.element("FirstWeight").getText()));
						enTemp.setTargetWeight(Float.valueOf(elm.element("TargetWeight").getText()));
						enTemp.setLastWeight(Float.valueOf(elm.element("LastWeight").getText()));
						enTemp.setReduction(Float.valueOf(elm.element("Reduction").getText()));
						enTemp.setReachedRate(Float.valueOf(elm.element("ReachedRate").getText()));
						// The four step fields are optional and default to 0, so members without
						// step data still load.
						if(elm.element("todaySteps")!=null)
						{
							enTemp.setTodaySteps(Integer.valueOf(elm.element("todaySteps").getText()));						
						}else{
							enTemp.setTodaySteps(0);					
						}
						if(elm.element("todayStepsReachedRate")!=null)
						{
							enTemp.setTodayStepsReachedRate(Float.valueOf(elm.element("todayStepsReachedRate").getText()));
						}else{
							enTemp.setTodayStepsReachedRate(0.0f);
						}
						if( elm.element("weekSteps")!=null)
						{
							enTemp.setWeekSteps(Integer.valueOf(elm.element("weekSteps").getText()));
						}else{
							enTemp.setWeekSteps(0);
						}
						if(elm.element("weekStepsReachedRate")!=null)
						{
							enTemp.setWeekStepsReachedRate(Float.valueOf(elm.element("weekStepsReachedRate").getText()));
						}else{
							enTemp.setWeekStepsReachedRate(0.0f);
						}
						// The bp and bg rates have no else branch; when absent they keep whatever
						// UrgePartnerInfo starts with.
						if(elm.element("bpReachedRate")!=null)
							enTemp.setBpReachedRate(Float.valueOf(elm.element("bpReachedRate").getText()));
						if(elm.element("bgReachedRate")!=null)
							enTemp.setBgReachedRate(Float.valueOf(elm.element("bgReachedRate").getText()));
						
						result.add(enTemp);
					}
		}
		catch (Exception e)
		{
			// Logged, then null so no partial list reaches the broadcast.
			Log.d("GetUrgePartnerService", "getPartnerInfo : " + e);
			return null;
		}
		return result;
	}

}
