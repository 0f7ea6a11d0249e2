package com.meldarix.temperature.service;

import android.content.Intent;
import android.util.Log;

import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.Temperature_HttpTransportGolden;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Asks GetTRecordVersion for the user's current record version. Replies with a broadcast whose
 * action is FROM_ACTIVITY: "result" ("0" = ok) and VERSION (String, "" if none).
 */
public class GetTemperatureRecordVersionService extends TemperatureService {
	private static final String TAG = "GetTemperatureRecordVersionService";
	private String version = "";

	@Override
	protected void onHandleIntent(Intent requestIntent) {
		String fromActivity = requestIntent.getStringExtra(BaseActivity.FROM_ACTIVITY);
		String id = requestIntent.getStringExtra(BaseActivity.ID);
		String password = requestIntent.getStringExtra(BaseActivity.PASSWORD);

		String result = getVersion(id, password);

		Intent intent = new Intent();
		intent.setAction(fromActivity);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("result", result);
		intent.putExtra(BaseActivity.VERSION, version);
		sendBroadcast(intent);
	}

	private String getVersion(String id, String password) {
		String returnValue = "";
		try {
			SoapObject rpc = new SoapObject(pars.NAMESPACE,
					pars.GET_TR_RECORD_VERSION_METHOD);
			PropertyInfo pi = new PropertyInfo();
			pi.setName("id");
			pi.setValue(id);
			rpc.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("password");
			pi.setValue(password);
			rpc.addProperty(pi);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);

			Marshal dateMarshal = new MarshalDate();
			dateMarshal.register(envelope);

			Temperature_HttpTransportGolden ht = new Temperature_HttpTransportGolden(
					pars.TEMPERATURE_URL);
			ht.debug = false;
			ht.call(pars.GET_TR_RECORD_VERSION, envelope);
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			Log.i(TAG, resultsRequestSOAP.toString());
			returnValue = resultsRequestSOAP.getProperty(
					pars.GET_TR_RECORD_VERSION_METHOD + "Result").toString();

			if (returnValue.equals("0")) {
				version = resultsRequestSOAP.getProperty("Version").toString();
			}
		} catch (Exception e) {
			Log.i(TAG, e.toString());
			returnValue = "1";
		}
		return returnValue;
	}
}
