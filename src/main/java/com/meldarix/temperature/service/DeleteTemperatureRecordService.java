/*
 * Deletes one temperature record on the server and then marks the matching local row as deleted.
 * onHandleIntent reads the credentials and local record id from the request, and deleteData looks
 * up that row to get its server id before it sends the DeleteRecordV2 SOAP call. On a "0" reply
 * the row is kept but its status becomes "D". The result code is broadcast on whatever action the
 * caller passed in FROM_ACTIVITY.
 */
package com.meldarix.temperature.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.Temperature_HttpTransportGolden;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class DeleteTemperatureRecordService extends TemperatureService{
	private static final String TAG = "DeleteTemperatureRecordService";
	public void onCreate(){
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent requestIntent) {

		String fromActivity = requestIntent.getStringExtra(BaseActivity.FROM_ACTIVITY);
		String id =requestIntent.getStringExtra(BaseActivity.ID);
		String password =requestIntent.getStringExtra(BaseActivity.PASSWORD);
		// A missing RECORD_ID extra falls back to 0.
		int rId=requestIntent.getIntExtra(BaseActivity.RECORD_ID, 0);

		String result = deleteData(id, password, rId);

		// The reply goes to receivers that filter on the caller-supplied action string, and the
		// "result" extra carries the code from deleteData.
		Intent intent = new Intent();
		intent.setAction(fromActivity);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("result", result);
		sendBroadcast(intent);
		
	}

	/**
	 * Returns the server's result string unchanged, or "1" if any step throws, whether that is the
	 * local lookup, the network call or reading the reply.
	 */
	private String deleteData(String id,String password,int rId) {
		String returnValue = "";

		try {
			Context context = getApplicationContext();
			TemperatureRecordDataSource tempDs = new TemperatureRecordDataSource(context);
			TemperatureRecordDataEntity entity = tempDs.getTemperatureRecordByRecordId(rId);

			SoapObject rpc = new SoapObject(pars.NAMESPACE,
					pars.DELETE_TEMPERATURE_RECORD_V2_METHOD);
			PropertyInfo pi = new PropertyInfo();
			pi.setName("id");
			pi.setValue(id);
			rpc.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("password");
			pi.setValue(password);
			rpc.addProperty(pi);

			pi = new PropertyInfo();
			pi.setName("TServerId");
			// The server identifies the record by the server id stored on the local row, not by
			// the local rId.
			pi.setValue(entity.getServerId());
			rpc.addProperty(pi);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			// The dotNet flag makes ksoap2 serialise parameters in the form an ASP.NET service
			// expects.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);

			Marshal dateMarshal  = new MarshalDate();
			dateMarshal.register(envelope);

			Temperature_HttpTransportGolden ht = new Temperature_HttpTransportGolden(
					pars.TEMPERATURE_URL);
			ht.debug=false;
			ht.call(pars.DELETE_TEMPERATURE_RECORD_V2, envelope);
			// The result property is the method name plus "Result", which here gives
			// "DeleteRecordV2Result".
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			returnValue = resultsRequestSOAP
					.getPropertyAsString(pars.DELETE_TEMPERATURE_RECORD_V2_METHOD
							+ "Result").toString();

			if(returnValue.equals("0")){
				//刪除成功,更新資料為刪除
				Context context2 = getApplicationContext();
				TemperatureRecordDataSource tempDs2 = new TemperatureRecordDataSource(context2);
				// The update goes through the local id with status "D", so the row stays in the
				// table.
				entity.setStatus("D");
				tempDs2.updateTemperatureRecordById(entity);
			}


		} catch (Exception e) {
			Log.i(TAG, e.toString());
			// Any exception is reported to the caller as "1".
			returnValue = "1";
		}

		return returnValue;

	}

}
