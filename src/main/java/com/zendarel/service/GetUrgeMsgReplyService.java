/*
 * Fetches the replies to one message and broadcasts them. onHandleIntent calls getListData only
 * when the intent carries "msid"; getListData sends the credentials, the message id and
 * LastUpdated. On result "0" it puts the server's LastUpdate and, if replies exist, parses their
 * XML into UrgeMessageReplyInfo objects put as "info". The returned code goes into "result".
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.entity.UrgeMessageReplyInfo;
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

public class GetUrgeMsgReplyService extends MainService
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
		i.setAction("iCare_GET_URGEMESSAGEREPLY_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);

		// Without "msid" nothing is requested, and the broadcast goes out with no "result" extra.
		if (intent.getStringExtra("msid") != null)
		{
			String LastUpdated = intent.getStringExtra("LastUpdated");
			i.putExtra("result", getListData(i, intent.getStringExtra("msid"), LastUpdated));
		}

		sendBroadcast(i);
	}

	public String getListData(Intent intent, String msid, String LastUpdated)
	{
		String result = "";

		// Filled only by the loop below and put into the intent only once every element has
		// parsed.
		ArrayList<UrgeMessageReplyInfo> ReplyInfo = new ArrayList<UrgeMessageReplyInfo>();

		try
		{
			final String NAMESPACE = "http://tempuri.org/";

			final String METHOD_NAME = "GetMessageReplayV2";

			final String URL = "https://api.example/WebService/Cheering.asmx";

			final String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;

			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);

			PropertyInfo pi = new PropertyInfo();
			pi.setName("id");
			pi.setValue(userinfo.getUserName());
			rpc.addProperty(pi);

			PropertyInfo piPassword = new PropertyInfo();
			piPassword.setName("password");
			piPassword.setValue(userinfo.getUserPwd());
			rpc.addProperty(piPassword);

			PropertyInfo piMessId = new PropertyInfo();
			piMessId.setName("messId");
			piMessId.setValue(msid);
			rpc.addProperty(piMessId);

			PropertyInfo piLastUpdated = new PropertyInfo();
			piLastUpdated.setName("LastUpdated");
			piLastUpdated.setValue(LastUpdated);
			rpc.addProperty(piLastUpdated);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

			envelope.bodyOut = rpc;

			envelope.dotNet = true;

			envelope.setOutputSoapObject(rpc);

			HttpTransportGolden ht = new HttpTransportGolden(URL);

			// Debug mode keeps the raw response in responseDump for the log line that follows.
			ht.debug = true;

			ht.call(SOAP_ACTION, envelope);

			Log.i("test", "responseDump: " + ht.responseDump);

			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

			result = resultsRequestSOAP.getProperty(METHOD_NAME + "Result").toString();

			//成功
			if (result.equals("0"))
			{
				String LastUpdate = resultsRequestSOAP.getProperty("LastUpdate").toString();
				// Put before the replies are parsed, so a parse failure below still leaves
				// LastUpdate in the broadcast but no "info".
				intent.putExtra("LastUpdate", LastUpdate);
				// An empty list element comes back as the text "anyType{}"; in that case "info" is
				// left out while result "0" and LastUpdate are still sent.
				String strXml = resultsRequestSOAP.getProperty("replayList").toString();
				//先確認是否有回復資料
				if (!strXml.equals("anyType{}"))
				{
					//解析xml
					Document doc = DocumentHelper.parseText(strXml);
					Element rootElm = doc.getRootElement();
					List<?> nodes = rootElm.elements("MessageReplay");
					for (Iterator<?> it = nodes.iterator(); it.hasNext();)
					{
						Element elm = (Element) it.next();
						UrgeMessageReplyInfo enTemp = new UrgeMessageReplyInfo();
						// element() returns null for a missing child, so getText throws; the catch
						// then drops every reply, including those already parsed.
						enTemp.setSenderName(elm.element("SenderName").getText());
						enTemp.setMessage(elm.element("Message").getText());
						enTemp.setCreateDate(elm.element("CreateDate").getText());
						ReplyInfo.add(enTemp);
					}
				
					intent.putParcelableArrayListExtra("info", ReplyInfo);
				}
			}
		}
		catch (Exception e)
		{
		}
		// "" when nothing was read from the server, otherwise its code, even if parsing later
		// failed.
		return result;
	}
}
