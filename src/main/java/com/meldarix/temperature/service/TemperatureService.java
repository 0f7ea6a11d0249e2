/*
 * Base IntentService for the record services. It holds shared string constants, an ISO-8601 date
 * formatter and a parameters object with the endpoint and SOAP names. Subclasses override
 * onHandleIntent, and IntentService runs each request one at a time on its worker thread.
 */
package com.meldarix.temperature.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;

import java.text.SimpleDateFormat;

@SuppressLint("NewApi")
public class TemperatureService extends IntentService {
	
	public static final String GetTemperatureRecordByDateServiceFromList = "GetTemperatureRecordByDateServiceFromList";
	public static final String GetTemperatureRecordByDateServiceFromChart = "GetTemperatureRecordByDateServiceFromChart";
	public static final String AddTemperatureRecordServiceFromNew = "AddTemperaturehRecordServiceFromNew";
	public static final String UpdateTemperatureRecordServiceFromNew = "UpdateTemperatureRecordServiceFromNew";
	public static final String UpdateTemperatureRecordServiceFromList = "UpdateTemperatureRecordServiceFromList";
	public static final String UpdateTemperatureRecordServiceFromModify = "UpdateTemperatureRecordServiceFromModify";
	public static final String SyncTemperatureRecordServiceFromList = "SyncTemperatureRecordServiceFromList";
	public static final String GetTemperatureRecordCountByDateService = "GetTemperatureRecordCountByDateService";
	public static final String GetTemperatureRecordCountByVersionService = "GetTemperatureRecordCountByVersionService";
	public static final String GetTemperatureRecordVersionService = "GetTemperatureRecordVersionService";
	public static final String DeleteTemperatureRecordService="DeleteTemperatureRecordService";
	
	/**
	 * The pattern carries no zone, so it formats in the default time zone. It is static, so every
	 * subclass shares this one instance.
	 */
	public static SimpleDateFormat FORMAT_ISO8601 = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss");
	
	@SuppressLint("NewApi")
	public TemperatureService() {
		// The name is given to the IntentService worker thread.
		super("TemperatureService");

	}

	public void onCreate(){
		super.onCreate();
	
	}
	
	/**
	 * Each service instance creates its own copy, which is read as pars by the subclasses.
	 */
	protected TemperatureServiceParamete pars = new TemperatureServiceParamete();

	/**
	 * The base class ignores intents, and the subclasses supply the real handling.
	 */
	@Override
	protected void onHandleIntent(Intent arg0) {

	}

}
