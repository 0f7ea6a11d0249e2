/*
 * Pulls every record change since a given version and applies it to the local database. The
 * reply's "jsonSyncTR" property is a JSON array of batches, and each batch carries a "Maxversion"
 * and its own "jsonTR" record array. Each record is inserted, updated or deleted by server id,
 * following its status. The Maxversion of the last batch is kept in maxVersion and broadcast under
 * VERSION together with the result code.
 */
package com.meldarix.temperature.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.Temperature_HttpTransportGolden;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

@SuppressLint("NewApi")
public class SyncTemperatureRecordService extends TemperatureService {
	public Handler mHandler;
	private static final String TAG = "SyncTemperatureRecordService";
	/**
	 * uploadData writes this and onHandleIntent reads it after that call returns. It holds the
	 * Maxversion of the last batch processed, or "" if no batch has been processed since the
	 * service instance was created.
	 */
	private String maxVersion = "";
	public void onCreate(){
		super.onCreate();

		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent requestIntent) {
		String fromActivity = requestIntent.getStringExtra(BaseActivity.FROM_ACTIVITY);
		String id = requestIntent.getStringExtra(BaseActivity.ID);
		String password = requestIntent.getStringExtra(BaseActivity.PASSWORD);
		String version = requestIntent.getStringExtra(BaseActivity.VERSION);

		// This must finish before maxVersion is read for the broadcast below.
		String result = uploadData(id, password, version);

		Intent intent = new Intent();
		intent.setAction(fromActivity);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("result", result);
		intent.putExtra(BaseActivity.VERSION, maxVersion);
		sendBroadcast(intent);
	}

	/**
	 * Returns "0" after a full sync, the server's code when it is not "0", or "1" on any
	 * exception.
	 */
	public String uploadData(String id, String password, String version) {
		String returnValue = "";
		try {

			SoapObject rpc = new SoapObject(pars.NAMESPACE,
					pars.SYNC_TR_RECORD_METHOD);
			PropertyInfo pi = new PropertyInfo();
			// This operation names the account parameter "userAccount" rather than "id".
			pi.setName("userAccount");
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

			Marshal dateMarshal  = new MarshalDate();
			dateMarshal.register(envelope);

			Temperature_HttpTransportGolden ht = new Temperature_HttpTransportGolden(
					pars.TEMPERATURE_URL);
			ht.debug=false;
			ht.call(pars.SYNC_TR_RECORD, envelope);
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			Log.i(TAG, resultsRequestSOAP.toString());
			// The result code is read from the property named "SyncTRRecordResult".
			returnValue = resultsRequestSOAP.getProperty(
					pars.SYNC_TR_RECORD_METHOD
					+ "Result").toString();

			String jsonSync = resultsRequestSOAP.getProperty("jsonSyncTR").toString();

			if (returnValue.equals("0")) {

				JSONArray jsonSyncArray = new JSONArray(jsonSync);


				for(int syncIndex = 0; syncIndex < jsonSyncArray.length(); syncIndex++) {

					if(jsonSyncArray.getJSONObject(syncIndex)!=null) {

						//更新版本號
						maxVersion = jsonSyncArray.getJSONObject(syncIndex).getString("Maxversion");

						String json = jsonSyncArray.getJSONObject(syncIndex).getString("jsonTR");
						JSONArray jsonarray = new JSONArray(json);

						Context context = getApplicationContext();
						// A new data source is created for each batch.
						TemperatureRecordDataSource tempDs = new TemperatureRecordDataSource(context);


						for(int i = 0; i < jsonarray.length(); i++){

							// "A" or "U" leads to an insert or update, "D" leads to a local
							// delete, and any other status is ignored.
							if(jsonarray.getJSONObject(i)!=null&&
									(jsonarray.getJSONObject(i).getString("Status").equals("U")
											|| jsonarray.getJSONObject(i).getString("Status").equals("A") ) ){//新增或更新

								TemperatureRecordDataEntity entity = new TemperatureRecordDataEntity();
								entity.setLocation(Integer.valueOf(jsonarray.getJSONObject(i).getString("MeasureType")));
								entity.setMemo(jsonarray.getJSONObject(i).getString("Memo"));
								entity.setRecordTime(TemperatureRecordDataEntity.convertDateFromServer(jsonarray.getJSONObject(i).getString("RecordTime")));
								entity.setServerId(Integer.valueOf(jsonarray.getJSONObject(i).getString("TRId")));
								entity.setUnit(Integer.valueOf(jsonarray.getJSONObject(i).getString("MeasureUnit")));
								// Synced rows are stored with update 0 and with an empty device
								// type and MAC address.
								entity.setUpdate(0);
								entity.setValue(Float.valueOf(jsonarray.getJSONObject(i).getString("Degrees")));
								entity.setAuto(jsonarray.getJSONObject(i).getString("autoMeasure"));
								entity.setDeviceType("");
								entity.setMacAddress("");
								entity.setStatus(jsonarray.getJSONObject(i).getString("Status"));
								entity.setLastUpdate(jsonarray.getJSONObject(i).getString("LastUpdate"));

								// Keying on server id makes a replayed batch update the existing
								// rows instead of adding duplicates.
								if(tempDs.checkServerExists(entity.getServerId())) {
									//Record exists
									tempDs.updateTemperatureRecordByServerId(entity);
								}else{
									tempDs.insertTemperatureRecord(entity);
								}
							}else if(jsonarray.getJSONObject(i)!=null&&jsonarray.getJSONObject(i).getString("Status").equals("D")){
								//delete the local record
								tempDs.deleteTemperatureRecordByServerId(Integer.valueOf(jsonarray.getJSONObject(i).getString("TRId")));
							}
						}

					}
				}

			}

		} catch (Exception e) {
			Log.i(TAG, e.toString());
			// After an exception, earlier batches are already stored and maxVersion may already
			// hold the version of the batch that failed.
			returnValue = "1";
		}
		return returnValue;
	}

}
