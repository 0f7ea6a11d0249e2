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
 * Asks GetTRecordCountByVersion how many records changed after VERSION. Replies with a broadcast
 * whose action is FROM_ACTIVITY: "result" ("0" = ok), COUNT (int) and COST (double).
 */
public class GetTemperatureRecordCountByVersionService extends TemperatureService {
	private static final String TAG = "GetTemperatureRecordCountByVersionService";
	private int count = 0;
	private double cost = 0;

	@Override
	protected void onHandleIntent(Intent requestIntent) {
		String fromActivity = requestIntent.getStringExtra(BaseActivity.FROM_ACTIVITY);
		String id = requestIntent.getStringExtra(BaseActivity.ID);
		String password = requestIntent.getStringExtra(BaseActivity.PASSWORD);
		String version = requestIntent.getStringExtra(BaseActivity.VERSION);

		String result = getCount(id, password, version);

		Intent intent = new Intent();
		intent.setAction(fromActivity);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("result", result);
		intent.putExtra(BaseActivity.COUNT, count);
		intent.putExtra(BaseActivity.COST, cost);
		sendBroadcast(intent);
	}

	private String getCount(String id, String password, String version) {
		String returnValue = "";
		try {
			SoapObject rpc = new SoapObject(pars.NAMESPACE,
					pars.GET_TR_RECORD_COUNT_BY_VERSION_METHOD);
			PropertyInfo pi = new PropertyInfo();
			pi.setName("id");
			pi.setValue(id);
			rpc.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("password");
			pi.setValue(password);
			rpc.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("Version");
			pi.setValue(version);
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
			ht.call(pars.GET_TR_RECORD_COUNT_BY_VERSION, envelope);
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			Log.i(TAG, resultsRequestSOAP.toString());
			returnValue = resultsRequestSOAP.getProperty(
					pars.GET_TR_RECORD_COUNT_BY_VERSION_METHOD + "Result").toString();

			if (returnValue.equals("0")) {
				count = Integer.valueOf(resultsRequestSOAP.getProperty("Count").toString());
				try {
					cost = Double.valueOf(resultsRequestSOAP.getProperty("Cost").toString());
				} catch (Exception e) {
					// Cost is optional.
					cost = 0;
				}
			}
		} catch (Exception e) {
			Log.i(TAG, e.toString());
			returnValue = "1";
		}
		return returnValue;
	}
}
