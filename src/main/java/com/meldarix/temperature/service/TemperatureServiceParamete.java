/*
 * Holds the server endpoint together with the SOAP action URIs and method names the services pass
 * to ksoap2. Each operation has two values. The full action URI goes to the transport call. The
 * bare method name is used for the request element, and with "Result" appended it reads the reply.
 */
package com.meldarix.temperature.service;

public class TemperatureServiceParamete {
	/**
	 * This field is static and not final, but TEMPERATURE_URL is built when each instance is
	 * created. A change therefore affects only instances created after it.
	 */
	public static String WSServerURL = "https://203.0.113.10";
	public final String WSServername = "WebService";
	/**
	 * Each action URI is this namespace followed by the method name.
	 */
	public final String NAMESPACE = "http://tempuri.org/";
	/**
	 * The URL joins WSServerURL, WSServername and the .asmx path with slashes.
	 */
	public final String TEMPERATURE_URL = WSServerURL+"/"+WSServername+"/Temperature.asmx"; 
	public final String ADD_TEMPERATURE_RECORD_V2 = "http://tempuri.org/AddRecordV2";
	public final String ADD_TEMPERATURE_RECORD_V2_METHOD = "AddRecordV2";
	public final String UPDATE_TEMPERATURE_RECORD_V2 = "http://tempuri.org/UpdateRecordV2";
	public final String UPDATE_TEMPERATURE_RECORD_V2_METHOD = "UpdateRecordV2";
	public final String GET_TR_RECORD_BY_DATE = "http://tempuri.org/GetTRRecordByDate";
	public final String GET_TR_RECORD_BY_DATE_METHOD = "GetTRRecordByDate";
	public final String SYNC_TR_RECORD = "http://tempuri.org/SyncTRRecord";
	public final String SYNC_TR_RECORD_METHOD = "SyncTRRecord";
	public final String GET_TR_RECORD_COUNT_BY_VERSION = "http://tempuri.org/GetTRecordCountByVersion";
	public final String GET_TR_RECORD_COUNT_BY_VERSION_METHOD = "GetTRecordCountByVersion";
	public final String GET_TR_RECORD_COUNT_BY_DATE = "http://tempuri.org/GetTRecordCountByDate";
	public final String GET_TR_RECORD_COUNT_BY_DATE_METHOD = "GetTRecordCountByDate";
	public final String GET_TR_RECORD_VERSION = "http://tempuri.org/GetTRecordVersion";
	public final String GET_TR_RECORD_VERSION_METHOD = "GetTRecordVersion";
	public final String DELETE_TEMPERATURE_RECORD_V2 = "http://tempuri.org/DeleteRecordV2";
	public final String DELETE_TEMPERATURE_RECORD_V2_METHOD = "DeleteRecordV2";
}
