package com.meldarix.temperature.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * The row version of the last sync, kept in the one-column table TemperatureVersion(Version).
 */
public class TemperatureVersionDataSource extends IHealthDataSource {

	public TemperatureVersionDataSource(Context context) {
		super(context);
	}

	/**
	 * @return the stored version, "" when none is stored (never null)
	 */
	public String getLastVersions() {
		Cursor cursor = null;
		String version = "";
		try {
			super.open();
			cursor = database.query(IHealthSQLiteHelper.TEMPERATURE_VERSION_TABLE,
					new String[] { IHealthSQLiteHelper.TEMPERATURE_VER }, null, null, null, null,
					"rowid desc", "1");
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				version = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			super.close();
		}
		return version;
	}

	public void insert(String version) {
		try {
			super.open();
			ContentValues values = new ContentValues();
			values.put(IHealthSQLiteHelper.TEMPERATURE_VER, version);
			database.insert(IHealthSQLiteHelper.TEMPERATURE_VERSION_TABLE, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.close();
		}
	}

	public void update(String version) {
		try {
			super.open();
			ContentValues values = new ContentValues();
			values.put(IHealthSQLiteHelper.TEMPERATURE_VER, version);
			database.update(IHealthSQLiteHelper.TEMPERATURE_VERSION_TABLE, values, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.close();
		}
	}
}
