/*
 * Builds the RejectSP request from two parallel arrays of names and values, sends it with the
 * session's credentials, and reduces the answer to a single boolean. The broadcast follows on
 * every path.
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
 * Ends the logged-in user's service with a provider: SP.asmx RejectSP. In: extras spid, customerid (int).
 * Out: broadcast iCare_Reject_SP_SERVICE (CATEGORY_DEFAULT) with ok (true when RejectSPResult is 0).
 */
public class RejectSPService extends MainService {

	private static final String TAG = "RejectSPService";

	@Override
	protected void onHandleIntent(Intent intent) {
		boolean ok = false;
		try {
			SoHappyParameter par = new SoHappyParameter();
			SoapObject request = new SoapObject(par.NAMESPACE, par.SP_REJECTSP_METHOD);
			// The names and values pair up by index, in the order the parameters are sent, so both
			// arrays must change together.
			String[] names = { "id", "password", "CustomerID", "SPID" };
			Object[] values = { userinfo.getUserName(), userinfo.getUserPwd(),
					intent.getIntExtra("customerid", 0), intent.getIntExtra("spid", 0) };
			for (int n = 0; n < names.length; n++) {
				PropertyInfo property = new PropertyInfo();
				property.setName(names[n]);
				property.setValue(values[n]);
				request.addProperty(property);
			}

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportGolden ht = new HttpTransportGolden(par.SP_URL);
			ht.call(par.SP_REJECTSP, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;
			// True only when the trimmed answer is exactly "0"; any other code, or a failure,
			// gives false, so receivers cannot tell a refusal from a lost connection.
			ok = result.getProperty(par.SP_REJECTSP_METHOD + "Result").toString().trim().equals("0");
		} catch (Exception e) {
			Log.d(TAG, "RejectSP : " + e);
		}
		Log.i(TAG, "ok = " + ok);

		Intent i = new Intent();
		i.setAction("iCare_Reject_SP_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("ok", ok);
		sendBroadcast(i);
	}
}
