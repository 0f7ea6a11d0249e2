/*
 * Fetches diet comments for an id from a SOAP history service and stores them locally. callService
 * sends the credentials and strId. On a "0" result it parses the jsonDietComment array, saving
 * each comment and linking each listed meal to it through the inherited dbHelper. onHandleIntent
 * broadcasts the result code.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.MainService;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class UploadMessageByGroupIdListService extends MainService {

    
    public Handler mHandler;
    public String strMessage;
 
    @Override
    public void onCreate() {
        super.onCreate();
        // Create a new handler
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String strId = intent.getStringExtra("strId");
        Intent i = new Intent();
		// The action names diet comments, matching the GetDietComment call below.
		i.setAction("iCare_GET_DIET_COMMENT_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("result",callService(strId));
		this.sendBroadcast(i);
    }

    public String callService(String strId) {
        
    	String strResult = "";
        try {
            SoapObject Request = new SoapObject(
            		"http://tempuri.org/", "GetDietComment");

            PropertyInfo pi = new PropertyInfo();
            pi.setName("userAccount");
            pi.setValue(userinfo.getUserName());
            Request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("password");
            pi.setValue(userinfo.getUserPwd());
            Request.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("strId");
            pi.setValue(strId);
            Request.addProperty(pi);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.bodyOut = Request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);

            MarshalDate md = new MarshalDate();
            md.register(envelope);
			HttpTransportGolden ht = new HttpTransportGolden("https://ws.service-host.example/WebService/HistoryRecord.asmx");

            ht.debug = false;

            ht.call("http://tempuri.org/GetDietComment", envelope);
            
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

			// strResult is set before the JSON is read, so a missing jsonDietComment or a parse or
			// database error still returns the service code, with earlier comments already stored.
			strResult = resultsRequestSOAP.getProperty("GetDietComment"+"Result").toString();
			String jsonData = resultsRequestSOAP.getProperty("jsonDietComment").toString();
			
			if(strResult.equals("0"))
			{
				// Each element needs CommentId, CommentDate, DisplayName, Comment and
				// DetailDietIdList; getString throws on a missing key, which ends the loop.
				JSONArray jsonarray = new JSONArray(jsonData);
				for (int i = 0; i < jsonarray.length(); i++) {
					String CommentId = jsonarray.getJSONObject(i).getString("CommentId");
					String CommentDate = jsonarray.getJSONObject(i).getString("CommentDate");
					String DisplayName = jsonarray.getJSONObject(i).getString("DisplayName");
					String Comment = jsonarray.getJSONObject(i).getString("Comment");
					String DetailDietIdList = jsonarray.getJSONObject(i).getString("DetailDietIdList");
					
					dbHelper.updateCommentData(CommentId, CommentDate, DisplayName, Comment, DetailDietIdList);
					
					// Link every meal in the comma-separated list to this comment
					String[] strIds = DetailDietIdList.split(",");
					
					// For example, "12,15" gives two calls, with "12" and "15"; an empty list
					// still gives one call with an empty id, because split returns a single empty
					// string.
					for(int j = 0; j < strIds.length; j++)
					{
						dbHelper.updateMealCommentID(strIds[j], CommentId);
					}
				}
			}
            
        } catch (Exception e) {
        }
        // Exceptions are dropped silently, so the caller only sees the code or an empty string.
        return strResult;
        
    }
}
