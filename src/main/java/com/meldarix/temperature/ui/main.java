/*
 * Serves as a launcher screen for the temperature module: it shows the app version and takes an
 * id, password and server URL from the layout. The Temperature button writes those values into the
 * static TemperatureStartup fields, sets the database name, return class and FileProvider
 * authority, starts the module and closes itself. The other buttons reset a stored preference flag
 * and delete all local records, or copy the database file to external storage under a timestamped
 * name through exportDb.
 */
package com.meldarix.temperature.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meldarix.temperature.api.GshTemperatureBLEDeviceManager;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.TemperatureStartup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

import tw.com.gsh.temperature.R;

public class main extends Activity {
	private static final String TAG = "main";

	private TextView textView_id;
	private TextView textView_password;
	private TextView textView_url;

	private GshTemperatureBLEDeviceManager mBLEDeviceManage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		textView_id = (TextView) findViewById(R.id.textView_id);
		textView_password = (TextView) findViewById(R.id.textView_password);
		textView_url = (TextView) findViewById(R.id.textView_url);
		TextView textView_version = (TextView) findViewById(R.id.textView_version);
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			// If the package lookup throws, the version view keeps whatever text the layout gave
			// it.
			textView_version.setText("V" + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void onClickTemperature(View view) {
        /**
		 * log in to start sdk module.
		 */
		BaseActivity.mTemperatureStartup = new TemperatureStartup(this);
		// The static fields are filled before start, which receives the same values again as
		// arguments.
		BaseActivity.mTemperatureStartup.url = textView_url.getText().toString();
		BaseActivity.mTemperatureStartup.db_path = "temperatureDB.db";
		TemperatureStartup.username = textView_id.getText().toString();
		TemperatureStartup.password = textView_password.getText().toString();

		/**
		 * set the class name to know where to return.
		 */
		BaseActivity.mTemperatureStartup.setReturnClass("com.meldarix.temperature.ui.main");

		/**
		 * fill the SDK_DEMO FileProvider Authority.
		 */
		BaseActivity.mTemperatureStartup.fileProviderAuthority = "tw.com.gsh.temperature.fileprovider";
		/**
		 * start the SDK.
		 */
		BaseActivity.mTemperatureStartup.start(TemperatureStartup.username, TemperatureStartup.password,
				BaseActivity.mTemperatureStartup.url, BaseActivity.mTemperatureStartup.db_path,
				BaseActivity.mTemperatureStartup.fileProviderAuthority);
		// The launcher finishes itself, so backing out of the module does not return to this
		// screen through the back stack.
		finish();
	}

	public void onClickLogout(View view) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The flag is reset to 0 before the records are deleted.
		sp.edit().putInt(BaseActivity.PREF_TEMPERATURE_ROW_VERSION_FLAG, 0).apply();
		try {
			TemperatureRecordDataSource temperatureRecordDataSource = new TemperatureRecordDataSource(this);
			temperatureRecordDataSource.deleteAllData();
		} catch (Exception e) {
			//todo error handle
		}
		// The toast is shown even if the delete threw, because the exception is caught above and
		// ignored.
		Toast.makeText(this, "DB Delete", Toast.LENGTH_SHORT).show();
	}

	public void onClickSaveDB(View view) {
		String PATH = Environment.getExternalStorageDirectory().getPath()+"/CrashLog/";
		String FILE_NAME = "Temp";
		File file = new File(PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		long timestamp = System.currentTimeMillis();
		// The timestamp keeps each export distinct, e.g. "Temp_2_" followed by yyyyMMddHHmmss and
		// ".db".
		String time =  (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date(timestamp));
		main.exportDb(getApplicationContext(), "temperatureDB.db", PATH, FILE_NAME+"_2_"+time +".db");
	}

	/**
	 * Copies the named app database file into dirPath under exportDBName. The copy is skipped when
	 * the directory is not writable or the database file does not exist, and any exception is
	 * swallowed, so the caller gets no sign of success or failure.
	 */
	public static void exportDb(Context ctx, String databaseName, String dirPath, String exportDBName) {
		FileChannel source;
		FileChannel destination;
		try {
			// 找到備份的路徑和檔名
			File sd = new File(dirPath);
			if (sd.canWrite()) {
			
				File currentDB = ctx.getDatabasePath(databaseName);
				File backupDB = new File(dirPath, exportDBName);
				if (currentDB.exists()) {
					FileInputStream fis = new FileInputStream(currentDB);
					FileOutputStream fos = new FileOutputStream(backupDB);
					source = fis.getChannel();
					destination = fos.getChannel();
					// Transfers the whole source file in one call, from position 0 for
					// source.size() bytes, into the new backup file.
					destination.transferFrom(source, 0, source.size());
					source.close();
					destination.close();
				}
			}
		} catch (Exception e) {
		}
	}
}
