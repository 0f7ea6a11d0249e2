/*
 * Looks up the user's service providers with the session's credentials. When the server answers,
 * it broadcasts the trimmed code and, only on "0", the provider XML. The intent is built before
 * the call, so even a failed call still sends the same action.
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
 * Fetches the service providers of the logged-in user: SP.asmx GetServiceProviders_v2. Out: broadcast
 * iCare_GET_SP_SERVICE (CATEGORY_DEFAULT) with result ("0" ok, "2" session ended, "4" no plan, or another
 * code from the server) and infoxml (the providers' XML, GetServiceProviders elements; "" unless result
 * is "0"). When the server cannot be reached neither extra is sent.
 */
public class GetSPService extends MainService {

	private static final String TAG = "GetSPService";

	@Override
	protected void onHandleIntent(Intent intent) {

		// Receivers must handle a missing result extra, because the catch path adds no extras at
		// all.
		Intent i = new Intent();
		i.setAction("iCare_GET_SP_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			SoHappyParameter par = new SoHappyParameter();
			SoapObject request = new SoapObject(par.NAMESPACE, par.SP_GETSERVICEPROVIDERS_METHOD);

			PropertyInfo id = new PropertyInfo();
			id.setName("id");
			id.setValue(userinfo.getUserName());
			request.addProperty(id);

			PropertyInfo password = new PropertyInfo();
			password.setName("password");
			password.setValue(userinfo.getUserPwd());
			request.addProperty(password);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportGolden ht = new HttpTransportGolden(par.SP_URL);
			ht.call(par.SP_GETSERVICEPROVIDERS, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;

			// Trimmed so that whitespace around the code does not break the equals("0") test.
			String strResult = result.getProperty(par.SP_GETSERVICEPROVIDERS_METHOD + "Result").toString().trim();
			String strInfoXml = "";
			// On any other code infoxml stays "" and is still put, so whenever the server
			// answered, both extras are present.
			if (strResult.equals("0")) {
				strInfoXml = result.getProperty("serviceProviders").toString();
			}
			// The whole provider XML is logged at info level.
			Log.i(TAG, "result = " + strResult + ", infoxml = " + strInfoXml);
			i.putExtra("result", strResult);
			i.putExtra("infoxml", strInfoXml);
		} catch (Exception e) {
			Log.d(TAG, "GetServiceProviders_v2 : " + e);
		}
		sendBroadcast(i);
	}
}
