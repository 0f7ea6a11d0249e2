package com.meldarix.temperature.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

/**
 * Base of the module's data sources. open() gives the subclass a writable database in the
 * protected field database; close() releases it again. The helper is made at open() time, so it
 * uses IHealthSQLiteHelper.DB_NAME as set by then (TemperatureStartup.start).
 */
public class IHealthDataSource {

	protected SQLiteDatabase database;
	private IHealthSQLiteHelper dbHelper;
	private Context context;

	public IHealthDataSource(Context context) {
		this.context = context;
	}

	public void open() throws IOException {
		if (dbHelper == null) {
			dbHelper = new IHealthSQLiteHelper(context);
		}
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
		database = null;
	}
}
