/*
 * Fetches the group's most recent messages and broadcasts them as "info". getInfo sends the stored
 * credentials with fixed messId, topN and pageIndex values, checks the result code, then parses
 * the XML list of Message elements into UrgeRecentlyMsgInfo objects. The result is null on a
 * non-zero code or any failure, an empty list when the server's list is empty, and the full list
 * otherwise.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.entity.UrgeRecentlyMsgInfo;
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

public class GetUrgeRecentlyMsgService extends MainService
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
		i.setAction("iCare_GET_URGERECENTLYMSG_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers get null on failure and an empty list when there are no messages.
		i.putParcelableArrayListExtra("info", getInfo());
		sendBroadcast(i);
	}
	
	/** The group's newest messages; null when they could not be had or read in full (no partial list). */
	public ArrayList<UrgeRecentlyMsgInfo> getInfo()
	{	
		ArrayList<UrgeRecentlyMsgInfo>  result = new ArrayList<UrgeRecentlyMsgInfo>();
		
		try
		{
			final String NAMESPACE = "http://tempuri.org/";

			final String METHOD_NAME = "GetMessage";

			final String URL = "https://api.example/WebService/Cheering.asmx";

			final String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;

			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);

			PropertyInfo pi = new PropertyInfo();
			pi.setName("id");

			pi.setType(PropertyInfo.STRING_CLASS);
			pi.setValue(userinfo.getUserName());

			rpc.addProperty(pi);

			PropertyInfo pi2 = new PropertyInfo();
			pi2.setName("password");

			pi2.setType(PropertyInfo.STRING_CLASS);
			pi2.setValue(userinfo.getUserPwd());
			rpc.addProperty(pi2); 
			
			PropertyInfo pi3 = new PropertyInfo();
			pi3.setName("messId");

			pi3.setType(PropertyInfo.INTEGER_CLASS);
			// The values -1, 60 and 1 are the same on every call; no caller input reaches this
			// request apart from the credentials.
			pi3.setValue(-1);
			rpc.addProperty(pi3);
			
			PropertyInfo pi4 = new PropertyInfo();
			pi4.setName("topN");

			pi4.setType(PropertyInfo.INTEGER_CLASS);
			pi4.setValue(60);
			rpc.addProperty(pi4);
			
			PropertyInfo pi5 = new PropertyInfo();
			pi5.setName("pageIndex");

			pi5.setType(PropertyInfo.INTEGER_CLASS);
			pi5.setValue(1);
			rpc.addProperty(pi5);
			
			

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

			envelope.bodyOut = rpc;

			envelope.dotNet = true;

			envelope.setOutputSoapObject(rpc);

			HttpTransportGolden ht = new HttpTransportGolden(URL);

			ht.call(SOAP_ACTION, envelope);

			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			// The code is trimmed before comparing, and any code other than "0" returns null
			// before messageList is read.
			if (!resultsRequestSOAP.getProperty(METHOD_NAME + "Result").toString().trim().equals("0"))
				return null;
			
			String  strXml = resultsRequestSOAP.getProperty("messageList").toString();
			// "anyType{}" is the text of an empty list element; the empty branch leaves result as
			// an empty list rather than null.
			if(strXml.equals("anyType{}"))
			{
				
			}else{
				//解析xml
				Document doc = DocumentHelper.parseText(strXml);
				Element rootElm = doc.getRootElement();
				List<?> nodes = rootElm.elements("Message");
				for (Iterator<?> it = nodes.iterator(); it.hasNext();)
				{
					Element elm = (Element) it.next();
					
					UrgeRecentlyMsgInfo enTemp = new UrgeRecentlyMsgInfo();

					enTemp.setMessId(Integer.valueOf(elm.element("MessId").getText()));		
					enTemp.setSenderName(elm.element("SenderName").getText());		
					// haveDays is the only optional child and defaults to 0; every other child
					// read here must be present, or the null element makes getText throw.
					if(elm.element("haveDays")!=null)
					{
						enTemp.setHaveDays(Integer.valueOf(elm.element("haveDays").getText()));		
					}else{
						enTemp.setHaveDays(0);
					}
					enTemp.setMessage(elm.element("Message").getText());		
					enTemp.setProfileImgUrl(elm.element("ProfileImgUrl").getText());		
					enTemp.setCreateDate(elm.element("CreateDate").getText());      
					enTemp.setFlag(Integer.valueOf(elm.element("Flag").getText()));		
					// Only the integer 1 sets a mark; "0" or "2" gives false, and text that isn't
					// a number throws and nulls the whole list.
					if(Integer.valueOf(elm.element("HaveMark1").getText())==1)
					{
						enTemp.setHaveMark1(true);
					}else{
						enTemp.setHaveMark1(false);						
					}
					if(Integer.valueOf(elm.element("HaveMark2").getText())==1)
					{
						enTemp.setHaveMark2(true);
					}else{
						enTemp.setHaveMark2(false);						
					}
					if(Integer.valueOf(elm.element("HaveMark3").getText())==1)
					{
						enTemp.setHaveMark3(true);
					}else{
						enTemp.setHaveMark3(false);						
					}
					enTemp.setMark1Count(Integer.valueOf(elm.element("Mark1Count").getText()));		
					enTemp.setMark2Count(Integer.valueOf(elm.element("Mark2Count").getText()));		
					enTemp.setMark3Count(Integer.valueOf(elm.element("Mark3Count").getText()));	
					// The server's ReplayCount is stored through setRelayCount.
					enTemp.setRelayCount(Integer.valueOf(elm.element("ReplayCount").getText()));
				
					// Messages are added one by one, but an exception on a later message makes the
					// catch return null, so the ones already added are dropped.
					result.add(enTemp);
				}
			}			
		}
		catch (Exception e)
		{
			// Logged, then null so a partial list never reaches the broadcast.
			Log.d("GetUrgeRecentlyMsgService", "getInfo : " + e);
			return null;
		}
		return result;
	}

}
