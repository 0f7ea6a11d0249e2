/*
 * Requests a verification mail for the account passed in and relays the server's answer as a
 * broadcast. onHandleIntent builds the broadcast and hands the SOAP exchange to sendMail, whose
 * return value becomes the result extra.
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
 * Asks for the activation mail again: MemberRegister.asmx SendVerificationEmailV2. In: userAccount.
 * Out: broadcast iCare_SEND_VERIFICATION_EMAIL_SERVICE (CATEGORY_DEFAULT) with result ("0" = sent,
 * another code from the server, "" when it cannot be reached).
 */
public class SendVerificationEmailService extends MainService {

	private static final String TAG = "SendVerificationEmail";

	@Override
	protected void onHandleIntent(Intent intent) {

		Intent i = new Intent();
		i.setAction("iCare_SEND_VERIFICATION_EMAIL_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// sendMail never returns null, so the result extra is always a string, empty on failure.
		i.putExtra("result", sendMail(intent.getStringExtra("userAccount")));
		sendBroadcast(i);
	}

	private String sendMail(String account) {
		// Any exception is caught and leaves this empty, including a missing account or an answer
		// of unexpected shape.
		String strResult = "";
		try {
			SoHappyParameter par = new SoHappyParameter();
			SoapObject request = new SoapObject(par.NAMESPACE, par.MR_SENDVERIFICATIONEMAIL_METHOD);

			PropertyInfo userAccount = new PropertyInfo();
			userAccount.setName("userAccount");
			userAccount.setValue(account);
			request.addProperty(userAccount);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			// Only the userAccount parameter goes into this request; no password is sent.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportGolden ht = new HttpTransportGolden(par.MR_URL);
			ht.call(par.MR_SENDVERIFICATIONEMAIL, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;

			// The response property name is the configured method name followed by "Result".
			strResult = result.getProperty(par.MR_SENDVERIFICATIONEMAIL_METHOD + "Result").toString().trim();
		} catch (Exception e) {
			Log.d(TAG, "sendMail : " + e);
		}
		Log.i(TAG, "sendMail " + account + " result = " + strResult);
		return strResult;
	}
}
