/*
 * Sends a single e-mail parameter to the authentication service and broadcasts the trimmed code it
 * returns. No session credentials are involved, so this works before anyone logs in.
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
 * Asks the web service to mail the account and password of the member with this e-mail address:
 * Authenticate.asmx GetAccountAndPasswordByEmail. In: email. Out: broadcast
 * iCare_GET_ACCOUNT_AND_PASSWORD_SERVICE (CATEGORY_DEFAULT) with result, the server's code (0 mailed,
 * 5 no account has that address), "" when the server cannot be reached.
 */
public class GetAccountAndPasswordService extends MainService {

	private static final String TAG = "GetAccountAndPasswordService";

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent i = new Intent();
		i.setAction("iCare_GET_ACCOUNT_AND_PASSWORD_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The lookup finishes before the broadcast. The extra is never null, because it starts as
		// "" and trim always returns a string.
		i.putExtra("result", getAccountAndPassword(intent.getStringExtra("email")));
		sendBroadcast(i);
	}

	private String getAccountAndPassword(String email) {
		// Kept as "" on any exception, so receivers can tell a failed call from a code such as 0
		// or 5.
		String strResult = "";
		try {
			SoHappyParameter par = new SoHappyParameter();
			SoapObject request = new SoapObject(par.NAMESPACE, par.AUTHENTICATE_GETACCOUNTANDPASSWORDBYEMAIL_METHOD);

			PropertyInfo mail = new PropertyInfo();
			mail.setName("email");
			mail.setValue(email);
			request.addProperty(mail);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportGolden ht = new HttpTransportGolden(par.AUTHENTICATE_URL);
			ht.call(par.AUTHENTICATE_GETACCOUNTANDPASSWORDBYEMAIL, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;
			// The answer property is named after the method plus "Result"; trimming drops
			// surrounding whitespace, so equals("0") checks on the receiver side still match.
			strResult = result.getProperty(par.AUTHENTICATE_GETACCOUNTANDPASSWORDBYEMAIL_METHOD + "Result").toString().trim();
		} catch (Exception e) {
			Log.d(TAG, "getAccountAndPassword : " + e);
		}
		Log.i(TAG, "result = " + strResult);
		return strResult;
	}
}
