/*
 * Runs the blood glucose download when an intent arrives. onHandleIntent calls downloadData, which
 * sends the session's name and password from userinfo in a SOAP request, parses the returned XML
 * record list with dom4j and merges each record into the local database through dbHelper. The
 * merge is keyed on the server id, so a repeated download adds no duplicates. The broadcast goes
 * out only after downloadData returns, carrying its return value.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.entity.BloodGlucoseData;
import com.zendarel.utility.MainService;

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

/**
 * Downloads the user's blood glucose records from the server (BloodSugar.asmx GetRecords) into the
 * local database: a record the phone does not have yet (by its server id) is added as uploaded,
 * one it has and has not changed since is updated. Then broadcasts
 * "iCare_DOWN_LOAD_BLOODGLUCOSE_SERVICE" (category DEFAULT) with the String extra "result" ("0"
 * on success), which NewOrEditBloodglucose waits for.
 */
public class DownLoadBGRecordService extends MainService
{
	public static final String ACTION = "iCare_DOWN_LOAD_BLOODGLUCOSE_SERVICE";

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Intent i = new Intent();
		i.setAction(ACTION);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// downloadData finishes its network and database work before the broadcast is sent, so
		// receivers already find the merged records stored.
		i.putExtra("result", downloadData());
		sendBroadcast(i);
	}

	public String downloadData()
	{
		// Stays "" when anything throws, so "" means no usable answer, which is different from
		// every server code.
		String strResult = "";
		try
		{
			final String NAMESPACE = "http://tempuri.org/";
			final String METHOD_NAME = "GetRecords";
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			PropertyInfo id = new PropertyInfo();
			id.setName("id");
			id.setValue(userinfo.getUserName());
			rpc.addProperty(id);
			PropertyInfo password = new PropertyInfo();
			password.setName("password");
			password.setValue(userinfo.getUserPwd());
			rpc.addProperty(password);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			// dotNet makes ksoap2 encode the parameters in the form ASP.NET services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);

			HttpTransportGolden ht = new HttpTransportGolden("https://service.example/WebService/BloodSugar.asmx");
			ht.debug = false;
			ht.call(NAMESPACE + METHOD_NAME, envelope);

			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			strResult = resultsRequestSOAP.getProperty("GetRecordsResult").toString();
			// Any code other than "0" is returned as it is, and the database is not touched.
			if (strResult.equals("0"))
			{
				// <Records><Record><serverId/><recordTime/><consistency/><typeId/><memo/></Record>…</Records>
				Document doc = DocumentHelper.parseText(resultsRequestSOAP.getProperty("recordList").toString());
				List<?> nodes = doc.getRootElement().elements("Record");
				for (Iterator<?> it = nodes.iterator(); it.hasNext();)
				{
					Element elm = (Element) it.next();
					// A missing or non-numeric serverId throws here, and the catch turns the whole
					// result into "". Records already merged earlier in this loop stay stored.
					int serverId = Integer.valueOf(elm.elementText("serverId"));
					// Replaces every '-' and 'T', so a time in the form yyyy-MM-ddTHH:mm:ss
					// becomes yyyy/MM/dd HH:mm:ss.
					String date = elm.elementText("recordTime").replace("-", "/").replace("T", " ");
					BloodGlucoseData record = new BloodGlucoseData(userinfo.getUserName(), date, elm.elementText("typeId"),
							elm.elementText("consistency"), elm.elementText("memo"), serverId, 0, 0);
					BloodGlucoseData stored = dbHelper.getGLURecordByServerId(userinfo.getUserName(), serverId);
					// An unknown server id is inserted. A stored copy with updateFlag 0, meaning
					// no local change is pending, is overwritten; it is located by its own date
					// and record id. A stored copy with a pending local change is left alone, so
					// the local edit is not lost.
					if (stored == null)
						dbHelper.addBloodGlucose(record);
					else if (stored.getUpdateFlag() == 0)
						dbHelper.updategluRecord(record, stored.getDate(), stored.getRecordId());
				}
			}
		}
		catch (Exception e)
		{
			Log.i("DownLoadBGRecordService", e.toString());
			strResult = "";
		}
		return strResult;
	}
}
