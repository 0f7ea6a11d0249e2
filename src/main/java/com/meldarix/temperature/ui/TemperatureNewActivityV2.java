/*
 * Android screen for recording a body temperature, entered by hand on a wheel picker or read from
 * a Bluetooth LE thermometer. Each record is written to the local TemperatureRecordDataSource. If
 * the device is online, the records not yet uploaded are then passed to
 * UpdateTemperatureRecordService, and its result comes back as the
 * "UpdateTemperatureRecordServiceFromNew" broadcast. bleStatus is shared by goToBle, startBleScan,
 * cancelBle and the device callback, and onStop disconnects and stops scanning. nowString holds
 * the record time that the time label, the date dialog and both save paths all read and rewrite.
 */
package com.meldarix.temperature.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldarix.temperature.api.GshTemperatureBLEDeviceManager;
import com.meldarix.temperature.api.TemperatureData;
import com.meldarix.temperature.api.TemperatureDeviceCallback;
import com.meldarix.temperature.api.Type;
import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.helper.BmpHelper;
import com.meldarix.temperature.helper.NetworkHelper;
import com.meldarix.temperature.helper.RHelper;
import com.meldarix.temperature.service.UpdateTemperatureRecordService;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.TemperatureStartup;
import com.meldarix.temperature.wheelSelector.picker.TemperatureDateTimePicker;
import com.meldarix.temperature.wheelSelector.picker.TemperatureItemPicker;
import com.meldarix.temperature.wheelSelector.util.OnWheelScrollFinishListener;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class TemperatureNewActivityV2 extends BaseActivity {
	private final static String TAG = "TemperatureNewActivity";

	private static final int REQUEST_ENABLE_BT = 0;

	private GshTemperatureBLEDeviceManager mBLEDeviceManage;

	/**
	 * Only 0 and non-zero are told apart in goToBle, where non-zero means the button stops
	 * Bluetooth; onStop disconnects only at 2, which onConnectStatusChange sets on a successful
	 * connection.
	 */
	private int bleStatus = 0;// 0:未開啟ble 1:已開啟ble 2:已開啟ble並已連線上

	/**
	 * Refreshed only by updateUnuploadCount, which sets 0 when the data source returns null
	 * instead of a list.
	 */
	private int mNotUploadCount = 0;

	private TextView textView_unupload_record, textView_record_time;
	private EditText editText_memo;
	private ImageView imageView_ble;
	private ProgressDialog bTprogressDialog;

	private TemperatureRecordDataSource tempDs;

	/**
	 * Filled by the date dialog; mSecond always comes from the current clock, never from the
	 * picker.
	 */
	private int mYear, mMonth, mDay, mHour, mMinute, mSecond;
	/**
	 * Expected as "yyyy/MM/dd HH:mm:ss"; every split on "/", " " and ":" in this class depends on
	 * that shape.
	 */
	private String nowString;

	private TemperatureItemPicker tempPick;

	/**
	 * Count of the last BLE reading handled; -1 means none yet, and a later notification with the
	 * same count is ignored.
	 */
	private int bleValueCount = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getApplicationContext();
		mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView("temperature_sdk_new_layout");

		// The action must equal the FROM_ACTIVITY extra sent in
		// callServiceUpdateTemperatureRecord, or the upload result never reaches
		// onUpdateTemperatureRecordService; onDestroy unregisters it.
		IntentFilter ifUpdateTemperatureRecordService = new IntentFilter(
				"UpdateTemperatureRecordServiceFromNew");
		ifUpdateTemperatureRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(onUpdateTemperatureRecordService,
				ifUpdateTemperatureRecordService);

		tempDs = new TemperatureRecordDataSource(getApplicationContext());

		findView();
		updateLastRecord();
	}

	private void findView() {
		imageView_ble = (ImageView) findViewByName("imageView_ble");
		textView_unupload_record = (TextView) findViewByName("textView_unupload_record");
		textView_record_time = (TextView) findViewByName("textView_record_time");
		editText_memo = (EditText) findViewByName("editText_memo");

		tempPick = (TemperatureItemPicker) findViewByName("picker_temp");
		// After each scroll, the listener clamps the picked value to MIN_VALUE..MAX_VALUE.
		tempPick.addScrollFinishListener(onScrollFinish);
	}

	private void initialView() {
		nowString = getNow();
		// Splitting on ":" gives the date plus hour, the minutes and the seconds, so joining the
		// first two parts shows "yyyy/MM/dd 08:30" for "yyyy/MM/dd 08:30:15".
		textView_record_time.setText(nowString.split(":")[0] + ":"
				+ nowString.split(":")[1]);

		// goToSave adds 3 to the second index, so indices 0, 7, 0 give the text "37.0" at location
		// index 0.
		tempPick.setItem(0, 0, 7, 0);// 預設體溫0 7 0
	}

	private void initialBle() {
		Log.d(TAG, "initialBle()");
		// If getInstance returns null, the manager field stays null. Runs on every onResume and
		// again after the user enables Bluetooth.
		mBLEDeviceManage = GshTemperatureBLEDeviceManager.getInstance();
		if (mBLEDeviceManage != null) {
			mBLEDeviceManage.Initial(this, mdeviceManagerCallback);
			mBLEDeviceManage.addScanDeviceType(Type.TEMPERATURE);
		}
	}

	private void updateUnuploadCount() {
		ArrayList<TemperatureRecordDataEntity> list = tempDs
				.getNotUploadTemperatureRecord();
		// A null result is counted as zero records rather than being treated as an error.
		if (list == null) {
			mNotUploadCount = 0;
		} else {
			mNotUploadCount = list.size();
		}
		textView_unupload_record.setText(getResources().getString(
				getStringId("tempsdk_record_unupload_count"), mNotUploadCount));
	}

	/**
	 * Loads the stored record with the latest date into the picker and resets the record time to
	 * now; with no stored record it falls back to the 37.0 default.
	 */
	private void updateLastRecord() {
		TemperatureRecordDataEntity entity = tempDs
				.getLastTemperatureRecordByDate();
		if (entity != null) {
			Log.d(TAG, "showLastRecord time=" + entity.getRecordTime()
					+ " value=" + entity.getValue());
			nowString = getNow();
			textView_record_time.setText(nowString.split(":")[0] + ":"
					+ nowString.split(":")[1]);
			int location = entity.getLocation();
			// Example: 36.5 formats as "36.5", characters 0, 1 and 3 give 3, 6 and 5, and the
			// picker gets indices location, 0, 6, 5. Character 2, the separator, is skipped.
			DecimalFormat df = new DecimalFormat("00.0");
			String str = df.format(entity.getValue());
			int temp0 = Integer.valueOf((String) str.subSequence(0, 1));
			int temp1 = Integer.valueOf((String) str.subSequence(1, 2));
			int temp2 = Integer.valueOf((String) str.subSequence(3, 4));
			tempPick.setItem(location, temp0 - 3, temp1, temp2);
		} else {
			initialView();
			Log.d(TAG, "showLastRecord null");
		}
	}

	private void callServiceUpdateTemperatureRecord() {
		// The progress dialog is the inherited field that onUpdateTemperatureRecordService cancels
		// when the service reports back.
		progressDialog = ProgressDialog.show(
				this,
				"",
				getResources().getString(
						getStringId("tempsdk_processing")), true);

		TemperatureRecordDataSource tempDs = new TemperatureRecordDataSource(
				getApplicationContext());
		ArrayList<TemperatureRecordDataEntity> list = tempDs
				.getNotUploadTemperatureRecord();

		Intent notificationIntent = new Intent();
		notificationIntent.setClass(this, UpdateTemperatureRecordService.class);
		// The service is given the broadcast action to answer on, the startup credentials and the
		// full list of records not yet uploaded.
		notificationIntent.putExtra(FROM_ACTIVITY,
				"UpdateTemperatureRecordServiceFromNew");
		notificationIntent.putExtra(ID, TemperatureStartup.username);
		notificationIntent.putExtra(PASSWORD, TemperatureStartup.password);
		notificationIntent.putExtra(TEMPERATURE_ENTITY_LIST, list);
		startService(notificationIntent);
	}

	/**
	 * Stores a BLE reading as an automatic record; value must be text with a point, because
	 * Float.valueOf parses it.
	 */
	private void saveToDB(TemperatureData tData, int location, String value,
			String nowString) {
		TemperatureRecordDataEntity entity = new TemperatureRecordDataEntity();
		entity.setRecordTime(nowString);
		entity.setMemo(editText_memo.getText().toString());
		entity.setAuto("Y");
		entity.setDeviceType(tData.getName());
		// Colons are removed from the address, so "AA:BB:CC" is stored as "AABBCC".
		entity.setMacAddress(tData.getMacAddress().replace(":", ""));
		// A server id of -1 and an update flag of 1 are the same values goToSave uses for a new
		// local record.
		entity.setServerId(-1);
		entity.setUpdate(1);
		entity.setUnit(0);
		entity.setLocation(location);
		entity.setValue(Float.valueOf(value));
		entity.setStatus("A");
		entity.setLastUpdate("");
		tempDs.insertTemperatureRecord(entity);
	}

	private void releaseWakeLock() {
		// Keeping the screen on starts in startBleScan; cancelBle, onStop and onDestroy all clear
		// it.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 釋放鎖
	}

	private void startWakeLock() {
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 上鎖
	}

	@Override
	protected final void backActivity() {
		Log.d(TAG, "backActivity()");
		Intent intent = new Intent();
		intent.setClass(this, mTemperatureStartup.getReturnClass());
		startActivity(intent);
		finish();
	}

	/**
	 * Puts the Bluetooth state back to idle without disconnecting; callers that may be connected
	 * call disconnectLeDevice first.
	 */
	private void cancelBle() {
		bleStatus = 0;
		imageView_ble.setImageResource(RHelper.getIdByName(mContext,
				"drawable", "tempsdk_off_bluetooth_icon"));
		mBLEDeviceManage.scanLeDevice(false);
		releaseWakeLock();
	}

	protected void showDateTimeDialogWithWheel() {

		Log.d(TAG, "showDateTimeDialogWithWheel() nowString=" + nowString);
		final TemperatureDateTimePicker dt = new TemperatureDateTimePicker(this, 365,
				1);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(RHelper.getStringId(this,
				"tempsdk_measure_time"));

		// Takes year, month and day from the "/" parts, and hour, minute and second from the ":"
		// parts after the space.
		mYear = Integer.valueOf(nowString.split("/")[0]);
		mMonth = Integer.valueOf(nowString.split("/")[1]);
		mDay = Integer.valueOf(nowString.split("/")[2].split(" ")[0]);
		mHour = Integer.valueOf(nowString.split(":")[0].split(" ")[1]);
		mMinute = Integer.valueOf(nowString.split(":")[1]);
		mSecond = Integer.valueOf(nowString.split(":")[2]);
		// The numbers are not zero-padded here, so five past eight is passed as "8:5".
		dt.setDateTime(mYear + "/" + mMonth + "/" + mDay + " " + mHour + ":"
				+ mMinute);

		builder.setView(dt);
		builder.setPositiveButton(
				RHelper.getStringId(this,
						"tempsdk_submit"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the seconds come from the current clock; the date, hour and minute
						// come from the wheel.
						String str = getNow();
						mSecond = Integer.valueOf(str.split(":")[2]);
						String setDate = dt.getDateTime();
						// Fixed positions assume getDateTime returns a zero-padded "yyyy/MM/dd
						// HH:mm", where characters 4, 7, 10 and 13 are separators.
						mYear = Integer.valueOf(setDate.substring(0, 4));
						mMonth = Integer.valueOf(setDate.substring(5, 7));
						mDay = Integer.valueOf(setDate.substring(8, 10));
						mHour = Integer.valueOf(setDate.substring(11, 13));
						mMinute = Integer.valueOf(setDate.substring(14, 16));
						// 0000/00/00，總長度10
						nowString = String.format("%04d", mYear) + "/"
								+ String.format("%02d", mMonth) + "/"
								+ String.format("%02d", mDay) + " "
								+ String.format("%02d", mHour) + ":"
								+ String.format("%02d", mMinute) + ":"
								+ String.format("%02d", mSecond);
						textView_record_time.setText(nowString.split(":")[0]
								+ ":" + nowString.split(":")[1]);
						Log.d(TAG, "set nowString=" + nowString);
					}
				});
		// Cancel leaves nowString and the label unchanged.
		builder.setNegativeButton(
				RHelper.getStringId(this,
						"tempsdk_cancel"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}

	/**
	 * Sets state 1 and starts scanning; cancelling the dialog with back stops the scan through
	 * cancelBle.
	 */
	private void startBleScan() {
		startWakeLock();
		bleStatus = 1;
		imageView_ble.setImageResource(RHelper.getIdByName(mContext,
				"drawable", "tempsdk_on_bluetooth_icon"));
		mBLEDeviceManage.scanLeDevice(true);
		bTprogressDialog = ProgressDialog.show(
				this,
				getResources().getString(
						getStringId("tempsdk_search_ble_device")),
				getResources().getString(
						getStringId("tempsdk_processing")), true, true);
		bTprogressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancelBle();
					}
				});
	}

	/**
	 * The null listener makes the single button just close the dialog.
	 */
	private AlertDialog getAlertMessageDialog(int message, int positiveButton) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(positiveButton, null);
		return builder.create();
	}

	/**
	 * When idle, scanning starts at once only if Bluetooth is supported and already on. Otherwise
	 * the system enable request is sent, and onActivityResult starts the scan after the user
	 * accepts. When not idle, the button stops Bluetooth instead.
	 */
	public void goToBle(View v) {
		if (bleStatus == 0) {
			if (mBLEDeviceManage.isSupportBluetooth()) {
				if (!mBLEDeviceManage.isOpenBluetooth()) {
					Intent enableBtIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				} else {
					startBleScan();
				}
			} else {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}
		} else {
			cancelBle();
		}
	}

	public void onClickTime(View v) {
		showDateTimeDialogWithWheel();
	}

	public void onClickNumberMean(View v) {
		Intent intent = new Intent();
		intent.setClass(this, TemperatureNumberMeansActivity.class);
		startActivity(intent);
	}

	/**
	 * Finishes this screen, whereas goToChart leaves it on the back stack.
	 */
	public void goToHistory(View v) {
		Intent intent = new Intent();
		intent.setClass(this, TemperatureListActivityV2.class);
		startActivity(intent);
		finish();
	}

	public void goToChart(View v) {
		Intent intent = new Intent();
		intent.setClass(this, TemperatureChartActivity.class);
		startActivity(intent);
	}

	public void goToShare(View v) {
		View view = getWindow().getDecorView();
		View view1 = view.findViewById(RHelper.getId(this,
				"relativeLayout_main"));
		if (view1 == null) {
			view1 = view.getRootView();
		}

		// Bitmap.createBitmap copies the drawing cache, so the cache can be disabled right after
		// without losing the image.
		view1.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(view1.getDrawingCache());
		view1.setDrawingCacheEnabled(false);

		String filename = "TemperatureResult.png";
		File file = BmpHelper.saveBmpToExternal(bitmap, filename);
		Uri uri = null;

		// A null external file means the external save did not succeed, so the image is saved
		// internally and shared through the FileProvider authority instead.
		if (file == null) {
			file = BmpHelper.saveBmpToInternal(this, bitmap, filename);
			// 用FileProvider取得安全性的uri來分享
			try {
				uri = FileProvider.getUriForFile(this,
						TemperatureStartup.instant.fileProviderAuthority, file);
			} catch (IllegalArgumentException e) {
				Log.d("TAG", "The file can't be shared");
				e.printStackTrace();
			}
		} else {
			uri = android.net.Uri.fromFile(file);
		}

		String strText = "" + getString(getStringId("tempsdk_share_from"))
				+ getString(getStringId("tempsdk_app_name"))
				+ getString(getStringId("tempsdk_add_record_title")) + "\n\n";
		String strLink = getString(getStringId("tempsdk_str_share_link"));
		NetworkHelper.shareCheckResult(this, strText, strLink, uri);
	}

	/**
	 * Stores a manual record from the picker with no device name or address.
	 */
	public void goToSave(View v) {
		Log.d(TAG, "nowString=" + nowString);
		TemperatureRecordDataEntity entity = new TemperatureRecordDataEntity();
		entity.setRecordTime(nowString);
		entity.setMemo(editText_memo.getText().toString());
		entity.setAuto("N");
		entity.setDeviceType("");
		entity.setMacAddress("");
		entity.setServerId(-1);
		entity.setUpdate(1);
		entity.setUnit(0);

		int location = tempPick.getONEIdx();
		entity.setLocation(location);

		// Example: indices 0, 6 and 8 give "3" + "6" + "." + "8" = "36.8", and Float.parseFloat
		// reads that regardless of locale.
		String str = String.valueOf(tempPick.getTWOIdx() + 3)
				+ String.valueOf(tempPick.getTHREEIdx()) + "."
				+ String.valueOf(tempPick.getFOURIdx());
		entity.setValue(Float.parseFloat(str));
		entity.setStatus("A");
		entity.setLastUpdate("");
		tempDs.insertTemperatureRecord(entity);

		// updateLastRecord resets nowString to the current time, so a time chosen in the dialog
		// applies only to the save just made.
		updateUnuploadCount();
		updateLastRecord();

		// When offline the record stays local and is counted as not uploaded until a later upload.
		if (NetworkHelper.haveInternet(this, false)) {
			callServiceUpdateTemperatureRecord();
		} else {
			AlertDialog alert = getAlertMessageDialog(RHelper.getStringId(
					mContext, "tempsdk_save_success"), RHelper.getStringId(
					mContext, "tempsdk_submit"));
			alert.show();
		}
	}

	public void goToTabMe(View v) {
		try {
			Intent intent = new Intent();
			// The target class is loaded by name at run time; if it is absent, the stack trace is
			// printed and this screen stays open.
			intent.setClass(this, Class.forName("tw.com.lanritro.me_main"));
			startActivity(intent);
			this.finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void goToTabMeasure(View v) {
		try {
			Intent intent = new Intent();
			Bundle bData = new Bundle();
			// The boolean extra is passed to every target except the me and main-page tabs.
			bData.putBoolean("NewOrEdit", true);
			intent.putExtras(bData);
			intent.setClass(this, Class.forName("tw.com.lanritro.wgt_add"));
			startActivity(intent);
			this.finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void goToTabSport(View v) {
		try {
			Intent intent = new Intent();
			Bundle bData = new Bundle();
			bData.putBoolean("NewOrEdit", true);
			intent.putExtras(bData);
			intent.setClass(this,
					Class.forName("tw.com.lanritro.NewOrEditSportRecord"));
			startActivity(intent);
			this.finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void goToTabMeal(View v) {
		try {
			Intent intent = new Intent();
			Bundle bData = new Bundle();
			bData.putBoolean("NewOrEdit", true);
			intent.putExtras(bData);
			intent.setClass(this,
					Class.forName("tw.com.lanritro.NewOrEditMealRecord"));
			startActivity(intent);
			this.finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void goToTabMenu(View v) {
		try {
			Intent intent = new Intent();
			intent.setClass(this, Class.forName("tw.com.lanritro.MyMainPage"));
			startActivity(intent);
			this.finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clamps only out-of-range values, keeping the current location index and rewriting the digit
	 * wheels from the formatted limit; values inside the range are left as scrolled.
	 */
	private OnWheelScrollFinishListener onScrollFinish = new OnWheelScrollFinishListener() {
		@Override
		public void onScrollingFinished(float Value) {
			Log.d(TAG, "onScrollingFinished value=" + Value);
			int location = tempPick.getONEIdx();

			DecimalFormat df = new DecimalFormat("00.0");
			if (Value > MAX_VALUE) {
				String str = df.format(MAX_VALUE);
				int temp0 = Integer.valueOf((String) str.subSequence(0, 1));// 因為起始值3，所以要-3
				int temp1 = Integer.valueOf((String) str.subSequence(1, 2));
				int temp2 = Integer.valueOf((String) str.subSequence(3, 4));
				tempPick.setItem(location, temp0 - 3, temp1, temp2);
			} else if (Value < MIN_VALUE) {
				String str = df.format(MIN_VALUE);
				int temp0 = Integer.valueOf((String) str.subSequence(0, 1));// 因為起始值3，所以要-3
				int temp1 = Integer.valueOf((String) str.subSequence(1, 2));
				int temp2 = Integer.valueOf((String) str.subSequence(3, 4));
				tempPick.setItem(location, temp0 - 3, temp1, temp2);
			}
		}
	};

	/**
	 * Each branch posts its view and dialog work with runOnUiThread.
	 */
	private TemperatureDeviceCallback mdeviceManagerCallback = new TemperatureDeviceCallback() {
		@Override
		public void onDiscoverDevice(BluetoothDevice device) {
			Log.d(TAG, "onDiscoverDevice device Name=" + device.getName() + " Address=" + device.getAddress());
		}

		@Override
		public void onConnectStatusChange(boolean result, boolean reScan) {
			Log.d(TAG, "onConnectStatusChange result=" + result);
			// On connect, the search dialog is replaced by a receiving dialog whose cancel
			// disconnects before resetting, because the link is open.
			if (result) {
				bleStatus = 2;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (bTprogressDialog != null && bTprogressDialog.isShowing()) {
							bTprogressDialog.dismiss();
						}
						bTprogressDialog = ProgressDialog
								.show(TemperatureNewActivityV2.this,
										getResources()
												.getString(
														getStringId("tempsdk_receive_ble_data")),
										getResources().getString(
												getStringId("tempsdk_processing")),
										true, true);
						bTprogressDialog
								.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										mBLEDeviceManage.disconnectLeDevice(false);
										cancelBle();
									}
								});
					}
				});
			} else {
				// A failed or lost connection closes any dialog and returns to idle.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (bTprogressDialog != null && bTprogressDialog.isShowing()) {
							bTprogressDialog.dismiss();
						}
						cancelBle();
					}
				});
			}
		}

		@Override
		public void onReceiveTemperatureMeasurementData(final TemperatureData tData) {
			Log.d(TAG, "value=" + tData.getTemperature() + " location="
					+ tData.getLocation() + " count=" + tData.getCount()
					+ " name=" + tData.getName() + " macAddress="
					+ tData.getMacAddress() + " bleValueCount="
					+ bleValueCount);

			// A reading is handled when none has been seen yet or when its count differs from the
			// last one, so repeated notifications of the same reading are not saved twice.
			if (bleValueCount == -1 || (bleValueCount != -1 && bleValueCount != tData.getCount())) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						bleValueCount = tData.getCount();
						if (bTprogressDialog != null && bTprogressDialog.isShowing()) {
							bTprogressDialog.dismiss();
						}
						// Each accepted reading disconnects the device and returns the state to
						// idle, so one scan yields one record.
						mBLEDeviceManage.disconnectLeDevice(false);
						cancelBle();
						textView_record_time.setText(nowString.split(":")[0]
								+ ":" + nowString.split(":")[1]);
						int location = tempPick.getONEIdx();
						// Device location codes 0x09 and 0x02 map to picker indices 0 and 1; any
						// other code keeps the picker's current location.
						if (tData.getLocation() == 0x09) {
							location = 0;
						} else if (tData.getLocation() == 0x02) {
							location = 1;
						}
						// The text is parsed again in saveToDB, so it is formatted with a point in any locale.
						DecimalFormat df = new DecimalFormat("00.0", DecimalFormatSymbols.getInstance(Locale.US));
						String str = df.format(tData.getTemperature());
						// An out-of-range reading only shows a toast and is not saved, yet
						// bleValueCount has already been updated, so the same reading sent again
						// is ignored.
						if (tData.getTemperature() > MAX_VALUE
								|| tData.getTemperature() < MIN_VALUE) {
							Toast.makeText(
									TemperatureNewActivityV2.this,
									RHelper.getStringId(
											TemperatureNewActivityV2.this,
											"tempsdk_value_incorrect"),
									Toast.LENGTH_SHORT).show();
						} else {
							saveToDB(tData, location, str, nowString);

							updateUnuploadCount();
							updateLastRecord();

							// Same follow-up as goToSave: upload when online, otherwise confirm
							// the local save.
							if (NetworkHelper.haveInternet(
									TemperatureNewActivityV2.this, false)) {
								callServiceUpdateTemperatureRecord();
							} else {
								AlertDialog alert = getAlertMessageDialog(
										RHelper.getStringId(
												TemperatureNewActivityV2.this.mContext,
												"tempsdk_save_success"),
										RHelper.getStringId(
												TemperatureNewActivityV2.this.mContext,
												"tempsdk_submit"));
								alert.show();
							}
						}
					}
				});
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "get requestCode = " + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Only an accepted enable request continues; a refusal leaves the state idle.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_ENABLE_BT) {
			initialBle();
			startBleScan();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");

		updateUnuploadCount();
		updateLastRecord();

		initialBle();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
		// Dismissing first prevents a dialog from outliving the visible screen; the disconnect is
		// limited to the connected state, and cancelBle then stops any scan.
		if (bTprogressDialog != null && bTprogressDialog.isShowing()) {
			bTprogressDialog.dismiss();
		}
		if (bleStatus == 2) {
			mBLEDeviceManage.disconnectLeDevice(false);
		}
		cancelBle();
		releaseWakeLock();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		// Matches the registration in onCreate; the manager is released only if initialBle
		// obtained one.
		unregisterReceiver(onUpdateTemperatureRecordService);
		if (mBLEDeviceManage != null) {
			mBLEDeviceManage.unInitial(this);
		}
		releaseWakeLock();
	}

	BroadcastReceiver onUpdateTemperatureRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Result "0" means the upload succeeded and any other value means it failed; the count
			// is refreshed in both cases, since the service may have marked records as uploaded.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			if (intent.getExtras().getString("result").equals("0")) {
				Toast.makeText(
						TemperatureNewActivityV2.this,
						RHelper.getStringId(TemperatureNewActivityV2.this,
								"tempsdk_upload_success"), Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(
						TemperatureNewActivityV2.this,
						RHelper.getStringId(TemperatureNewActivityV2.this,
								"tempsdk_upload_fail"), Toast.LENGTH_SHORT)
						.show();
			}
			updateUnuploadCount();
		}
	};
}
