/*
 * Takes the name and password from the intent rather than from userinfo, calls the login method
 * with them and the customer code, and echoes the inputs back in the broadcast. The login call
 * finishes before the broadcast, and its result has already been reduced to a plain integer
 * string.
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
 * Logs in: Authenticate.asmx LoginByCustomerV3 with the account, its password and the app's customer
 * code. In: name, pwd, optional isRegister. Out: broadcast iCare_GET_LOGIN_SERVICE (CATEGORY_DEFAULT)
 * with result, name, pwd and isRegister (when it was given). result is always a number, since login
 * reads it with Integer.valueOf: the server's code (0/3 ok, 2 wrong password, 4 not activated, 5 no
 * such account, 6 refused), or -1 when the server cannot be reached or answers no number.
 */
public class LoginService extends MainService {

	private static final String TAG = "LoginService";
	/**
	 * Used both as the starting value and after any exception, so the receiver's Integer.valueOf
	 * never sees "" or text.
	 */
	private static final String FAILED = "-1";

	@Override
	protected void onHandleIntent(Intent intent) {

		String strName = intent.getStringExtra("name");
		String strPwd = intent.getStringExtra("pwd");

		Intent i = new Intent();
		i.setAction("iCare_GET_LOGIN_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("result", login(strName, strPwd));
		i.putExtra("name", strName);
		i.putExtra("pwd", strPwd);
		// isRegister is copied only when it was given, so otherwise receivers read null for it.
		if (intent.getStringExtra("isRegister") != null) {
			i.putExtra("isRegister", intent.getStringExtra("isRegister"));
		}
		sendBroadcast(i);
	}

	private String login(String name, String pwd) {
		String strResult = FAILED;
		try {
			SoHappyParameter par = new SoHappyParameter();
			SoapObject request = new SoapObject(par.NAMESPACE, par.AUTHENTICATE_LOGIN_BY_CUSTOMER_METHOD_V3);

			PropertyInfo id = new PropertyInfo();
			id.setName("id");
			id.setValue(name);
			request.addProperty(id);

			PropertyInfo password = new PropertyInfo();
			password.setName("password");
			password.setValue(pwd);
			request.addProperty(password);

			PropertyInfo customer = new PropertyInfo();
			customer.setName("CustomerID");
			// Sent as an Integer so ksoap2 writes it as a number instead of a string.
			customer.setValue(Integer.valueOf(par.CUSTOMER_ID));
			request.addProperty(customer);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportGolden ht = new HttpTransportGolden(par.AUTHENTICATE_URL);
			ht.call(par.AUTHENTICATE_LOGIN_BY_CUSTOMER_V3, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;

			// Parsing and printing again normalises the code, so " 0 " becomes "0" and "007"
			// becomes "7". A non-numeric answer throws NumberFormatException and leaves -1.
			strResult = String.valueOf(Integer.parseInt(
					result.getProperty(par.AUTHENTICATE_LOGIN_BY_CUSTOMER_METHOD_V3 + "Result").toString().trim()));
		} catch (Exception e) {
			Log.d(TAG, "login : " + e);
		}
		// The account name is logged with the result.
		Log.i(TAG, "login " + name + " result = " + strResult);
		return strResult;
	}
}
