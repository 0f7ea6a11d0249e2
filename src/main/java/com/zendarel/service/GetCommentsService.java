/*
 * Requests one comment thread with the session's credentials and a comment id, then passes the
 * server's code and raw XML straight through in the broadcast. It does no parsing and no database
 * work.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

/**
 * HistoryRecord.asmx GetComments. In: commentId (int). Out: broadcast iCare_GET_COMMENTS_SERVICE with
 * result and comments (XML with Comments/Comment).
 */
public class GetCommentsService extends MainService {

	private static final String TAG = "GetCommentsService";

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent i = new Intent();
		i.setAction("iCare_GET_COMMENTS_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			// Only HIS_URL is taken from this object; the namespace and SOAP action are written
			// out as literals in this method.
			SoHappyParameter par = new SoHappyParameter();
			SoapObject request = new SoapObject("http://tempuri.org/", "GetComments");

			PropertyInfo pi = new PropertyInfo();
			pi.setName("userAccount");
			pi.setValue(userinfo.getUserName());
			request.addProperty(pi);

			pi = new PropertyInfo();
			pi.setName("password");
			pi.setValue(userinfo.getUserPwd());
			request.addProperty(pi);

			pi = new PropertyInfo();
			pi.setName("commentId");
			// -1 is sent as the id when the caller gave no commentId extra.
			pi.setValue(intent.getIntExtra("commentId", -1));
			request.addProperty(pi);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportGolden ht = new HttpTransportGolden(par.HIS_URL);
			ht.call("http://tempuri.org/GetComments", envelope);

			SoapObject result = (SoapObject) envelope.bodyIn;
			i.putExtra("result", result.getProperty("GetCommentsResult").toString());
			// If this throws, the catch puts "-1" under result, and because putExtra replaces the
			// value of an existing key, that overwrites the code already put above.
			i.putExtra("comments", result.getProperty("comments").toString());
		} catch (Exception e) {
			Log.d(TAG, "GetComments : " + e);
			// No comments extra is added on this path, so receivers must not assume the extra
			// exists.
			i.putExtra("result", "-1");
		}
		sendBroadcast(i);
	}
}
