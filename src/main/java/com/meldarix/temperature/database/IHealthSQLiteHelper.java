/*
 * Creates and migrates the local SQLite database for temperature readings through Android's
 * SQLiteOpenHelper lifecycle. The framework calls onCreate for a fresh database and onUpgrade when
 * the stored version is below DB_VERSION. A fresh install builds the record and version tables and
 * then applies the version-2 column additions. An upgrade from version 1 applies only those
 * additions, so both paths end with the same record-table columns.
 */
package com.meldarix.temperature.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;

public class IHealthSQLiteHelper extends SQLiteOpenHelper
{
	public static String DB_NAME = "temperatureDB.db";

	/**
	 * Raising this number makes the framework call onUpgrade on existing databases, so each new
	 * step must also be reached from onCreate for new and upgraded schemas to match.
	 */
	private static final int DB_VERSION = 2;

	private final Context mContext;
	
	public static final String TEMPERATURE_TABLE = "TemperatureRecord";
	public static final String TEMPERATURE_ID = "Id";
	public static final String TEMPERATURE_SERVER_ID = "ServerId";
	public static final String TEMPERATURE_RECORD_TIME = "RecordTime";
	public static final String TEMPERATURE_VALUE = "Value";
	public static final String TEMPERATURE_LOCATION = "Location";
	public static final String TEMPERATURE_UNIT = "Unit";
	public static final String TEMPERATURE_MACADDRESS = "MacAddress";
	public static final String TEMPERATURE_DEVICE_TYPE = "DeviceType";
	public static final String TEMPERATURE_AUTO = "AutoMeasure";
	public static final String TEMPERATURE_MEMO = "Memo";
	public static final String TEMPERATURE_UPDATE = "UpdateState";
	
	
	/**
	 * Column added in schema version 2 by alterTemperatureRecordTableV2, not by the CREATE TABLE
	 * statement.
	 */
	public static final String TEMPERATURE_STATUS = "Stasue";
	public static final String TEMPERATURE_LASTUPDATE = "LastUpdate";
	
	public static final String TEMPERATURE_VERSION_TABLE = "TemperatureVersion"; 
	public static final String TEMPERATURE_VER = "Version";
	

	private void createTemperatureRecordTable(SQLiteDatabase db)
	{
		if (null != db)
		{
			// Drops any existing table first, so calling this on a populated database discards
			// every stored reading.
			db.execSQL("DROP TABLE IF EXISTS " + TEMPERATURE_TABLE);
			String strCreateTable = "CREATE TABLE " + TEMPERATURE_TABLE + " ("
					+ TEMPERATURE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ TEMPERATURE_RECORD_TIME + " TEXT NOT NULL ,"
					+ TEMPERATURE_VALUE + " NUMERIC ,"
					+ TEMPERATURE_LOCATION + " INTEGER ,"
					+ TEMPERATURE_UNIT + " INTEGER ,"
					+ TEMPERATURE_MACADDRESS + " TEXT ,"
					+ TEMPERATURE_DEVICE_TYPE + " TEXT ,"
					+ TEMPERATURE_AUTO + " TEXT ,"
					+ TEMPERATURE_MEMO + " TEXT ,"
					+ TEMPERATURE_SERVER_ID + " INTEGER ,"
					+ TEMPERATURE_UPDATE + " INTEGER ) ;";
			db.execSQL(strCreateTable);
		}
	}

	private void createTemperatureVersionTable(SQLiteDatabase db)
	{
		if (null != db)
		{
			
			db.execSQL("DROP TABLE IF EXISTS " + TEMPERATURE_VERSION_TABLE);
			String strCreateTable = "CREATE TABLE " + TEMPERATURE_VERSION_TABLE + " ("
					+ TEMPERATURE_VER + " TEXT ) ";
			db.execSQL(strCreateTable);
	
		}
		
	}
	/**
	 * Adds the two version-2 text columns; SQLite rejects adding a column that already exists, so
	 * this runs once per database, from either onCreate or onUpgrade.
	 */
	private void alterTemperatureRecordTableV2(SQLiteDatabase db)
	{
		String sqlAdd1 = "ALTER TABLE " + TEMPERATURE_TABLE + " ADD " + TEMPERATURE_STATUS + " TEXT";
		db.execSQL(sqlAdd1);
		
		String sqlAdd2 = "ALTER TABLE " + TEMPERATURE_TABLE + " ADD " + TEMPERATURE_LASTUPDATE + " TEXT";
		db.execSQL(sqlAdd2);
	}

	public IHealthSQLiteHelper(Context context) throws IOException
	{
		super(context, DB_NAME, null, DB_VERSION);
		this.mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Log.i(TAG, "Database creating ... DB_VERSION=" + DB_VERSION);
		createTemperatureRecordTable(db);
		createTemperatureVersionTable(db);
		// Runs after the create step so a fresh database gets the same columns as one upgraded
		// from version 1.
		alterTemperatureRecordTableV2(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.i(TAG, "Database upgradeing ... oldVersion=" + oldVersion
				+ " newVersion=" + newVersion);
		
		// Only a move from below 2 to 2 or above adds the columns; for example, 1 to 2 runs the
		// alteration and 2 to 3 does not.
		if (newVersion >= 2 && oldVersion < 2)
		{
			alterTemperatureRecordTableV2(db);
		}
	}
	private static final String TAG = "IHealthSQLiteHelper";
}
