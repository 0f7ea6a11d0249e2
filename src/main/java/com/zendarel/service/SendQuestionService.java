/*
 * Posts the logged-in user's question to a SOAP method, together with the stored user name and
 * password, then broadcasts the trimmed result string. The method's namespace, name, URL and
 * action all come from SoHappyParameter. Every failure is caught, from building the request to
 * reading the answer, so the broadcast always goes out.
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
 * Sends the logged-in user's question to the service provider: NurseService.asmx SendQuestion. In: extra
 * question. Out: broadcast iCare_SEND_QUESTION_SERVICE (CATEGORY_DEFAULT) with result (SendQuestionResult:
 * "0" sent, "2" session ended, another code from the server; "" when it cannot be reached).
 */
public class SendQuestionService extends MainService {

	private static final String TAG = "SendQuestionService";

	@Override
	protected void onHandleIntent(Intent intent) {
		// Stays empty unless the answer's Result property is read, so a failed call is reported as
		// an empty result.
		String strResult = "";
		try {
			SoHappyParameter par = new SoHappyParameter();
			SoapObject request = new SoapObject(par.NAMESPACE, par.QUESTION_SEND_METHOD);

			PropertyInfo id = new PropertyInfo();
			id.setName("id");
			id.setValue(userinfo.getUserName());
			request.addProperty(id);

			PropertyInfo password = new PropertyInfo();
			password.setName("password");
			password.setValue(userinfo.getUserPwd());
			request.addProperty(password);

			PropertyInfo question = new PropertyInfo();
			question.setName("question");
			question.setValue(intent.getStringExtra("question"));
			request.addProperty(question);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			// dotNet switches ksoap2 to the encoding that ASP.NET web services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportGolden ht = new HttpTransportGolden(par.QUESTION_URL);
			ht.call(par.QUESTION_SEND, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;
			// The answer element is the method name followed by "Result"; trim drops any
			// whitespace around the code.
			strResult = result.getProperty(par.QUESTION_SEND_METHOD + "Result").toString().trim();
		} catch (Exception e) {
			Log.d(TAG, "SendQuestion : " + e);
		}
		Log.i(TAG, "result = " + strResult);

		Intent i = new Intent();
		i.setAction("iCare_SEND_QUESTION_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("result", strResult);
		sendBroadcast(i);
	}
}
