/*
 * Fetches one page of messages for a group from a SOAP web service and broadcasts them.
 * onHandleIntent reads the GroupIdF and LastUpdated extras and passes its outgoing intent to
 * getInfo. getInfo calls the service and parses each Message element into an UrgeRecentlyMsgInfo.
 * Only on result "0" does it add the list as "info" and the service's LastUpdate to that same
 * intent. The returned code becomes the "result" extra, and any failure yields "".
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.entity.UrgeRecentlyMsgInfo;
import com.zendarel.utility.MainService;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetMessageListByGroupIdService extends MainService {

	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final Intent i = new Intent();
		// Both values come from the starting intent and are sent to the service unchanged.
		String GroupIdF=intent.getStringExtra("GroupIdF");		
		String LastUpdated=intent.getStringExtra("LastUpdated");		

		i.setAction("iCare_GET_URGEMESSAGE_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// getInfo adds "info" and "LastUpdate" to i while this extra is being built, so all extras
		// are in place before the broadcast.
		i.putExtra("result", getInfo(i,GroupIdF,LastUpdated));

		sendBroadcast(i);
	}

	public String getInfo(Intent intentS,String GroupIdF,String LastUpdated) {
		String result = "";

		ArrayList<UrgeRecentlyMsgInfo> MsgInfo = new ArrayList<UrgeRecentlyMsgInfo>();

		try {
			/*取得服務資訊*/

			SoapObject request = new SoapObject("http://tempuri.org/", "GetMessageListByGroupIdV2");

			PropertyInfo id = new PropertyInfo();
			id.setName("id");
			id.setType(PropertyInfo.STRING_CLASS);
			id.setValue(userinfo.getUserName());
			request.addProperty(id);

			PropertyInfo password = new PropertyInfo();
			password.setName("password");
			password.setType(PropertyInfo.STRING_CLASS);
			password.setValue(userinfo.getUserPwd());
			request.addProperty(password);

			PropertyInfo GroupIds = new PropertyInfo();
			GroupIds.setName("groupIdF");
			GroupIds.setType(PropertyInfo.STRING_CLASS);
			GroupIds.setValue(GroupIdF);
			request.addProperty(GroupIds);

			// Paging is fixed: messId -1, at most 60 messages (topN) and the first page; only
			// GroupIdF and LastUpdated vary between calls.
			PropertyInfo MessId = new PropertyInfo();
			MessId.setName("messId");
			MessId.setType(PropertyInfo.INTEGER_CLASS);
			MessId.setValue(-1);
			request.addProperty(MessId);

			PropertyInfo TopN = new PropertyInfo();
			TopN.setName("topN");
			TopN.setType(PropertyInfo.INTEGER_CLASS);
			TopN.setValue(60);
			request.addProperty(TopN);

			PropertyInfo PageIndex = new PropertyInfo();
			PageIndex.setName("pageIndex");
			PageIndex.setType(PropertyInfo.INTEGER_CLASS);
			PageIndex.setValue(1);
			request.addProperty(PageIndex);

			PropertyInfo lastUpdated = new PropertyInfo();
			lastUpdated.setName("LastUpdated");
			lastUpdated.setValue(LastUpdated);
			request.addProperty(lastUpdated);


			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			soapEnvelope.bodyOut = request;
			soapEnvelope.dotNet = true;
			soapEnvelope.setOutputSoapObject(request);

			HttpTransportGolden ht = new HttpTransportGolden("https://webservice.example/WebService/Cheering.asmx");
        	ht.debug = false;
			ht.call("http://tempuri.org/" + request.getName(), soapEnvelope);
			SoapObject resultsRequestSOAP = (SoapObject) soapEnvelope.bodyIn;
			/*取得服務資訊*/

			result = resultsRequestSOAP.getProperty("GetMessageListByGroupIdV2"+"Result").toString();


			if (result.equals("0")) {
				String LastUpdate = resultsRequestSOAP.getProperty("LastUpdate").toString();
				String strXml = resultsRequestSOAP.getProperty("messageList").toString();
				// An empty message list arrives as the "anyType{}" placeholder; in that case no
				// XML is parsed, but an empty list and LastUpdate are still attached.
				if(!strXml.equals("anyType{}")){
					/*處理回傳資料*/
					Document doc;

					doc = DocumentHelper.parseText(strXml);

					// 二、直接获得根节点
					Element rootElm = doc.getRootElement();

					List<Element> nodes = rootElm.elements("Message");
					for (Element elm : nodes) {
						UrgeRecentlyMsgInfo enTemp = new UrgeRecentlyMsgInfo();
						// Every element except haveDays must be present and every numeric one must
						// parse; otherwise the exception ends the whole call with "".
						enTemp.setMessId(Integer.valueOf(elm.element("MessId").getText()));
						enTemp.setSenderName(elm.element("SenderName").getText());
						if(elm.element("haveDays")!=null)
							enTemp.setHaveDays(Integer.valueOf(elm.element("haveDays").getText()));
						else
							enTemp.setHaveDays(0);
						enTemp.setMessage(elm.element("Message").getText());
						enTemp.setCreateDate(elm.element("CreateDate").getText());
						enTemp.setFlag(Integer.valueOf(elm.element("Flag").getText()));

						// Only the number 1 sets a mark; 0 or any other number, e.g. 2, gives
						// false.
						if(Integer.valueOf(elm.element("HaveMark1").getText())==1)
							enTemp.setHaveMark1(true);
						else
							enTemp.setHaveMark1(false);

						if(Integer.valueOf(elm.element("HaveMark2").getText())==1)
							enTemp.setHaveMark2(true);
						else
							enTemp.setHaveMark2(false);

						if(Integer.valueOf(elm.element("HaveMark3").getText())==1)
							enTemp.setHaveMark3(true);
						else
							enTemp.setHaveMark3(false);

						enTemp.setMark1Count(Integer.valueOf(elm.element("Mark1Count").getText()));
						enTemp.setMark2Count(Integer.valueOf(elm.element("Mark2Count").getText()));
						enTemp.setMark3Count(Integer.valueOf(elm.element("Mark3Count").getText()));
						// The relay count is read from the element named ReplayCount.
						enTemp.setRelayCount(Integer.valueOf(elm.element("ReplayCount").getText()));
						MsgInfo.add(enTemp);
					}
				}
				// the list and its LastUpdate go out only once every message was read
				intentS.putExtra("LastUpdate", LastUpdate);
				intentS.putParcelableArrayListExtra("info", MsgInfo);
			}
		} catch (Exception e) {
			// an answer that cannot be read is no success: "", as when the call fails, so the
			// screen keeps its stored messages and their LastUpdated
			Log.d("GetMessageListByGroupIdService", "getInfo : " + e);
			result = "";
		}
		return result;
	}
	
}
