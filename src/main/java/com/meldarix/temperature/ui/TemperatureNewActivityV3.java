/*
 * Lets the user record a body temperature, either by turning wheel pickers and pressing save or by
 * reading it from a Bluetooth LE thermometer, stores each reading as a local record, and starts an
 * upload service for pending records when the network is available. The Bluetooth path is a small
 * state machine: initialBleScan starts scanning and arms timed rescans, bleCallback.onUpdateStatus
 * reacts to connecting, connected, disconnected and error states, and cancelBle with
 * initialBleStatus tears everything down. bleStatus, preBleStatus, blnBtOn and waitCancelFlag are
 * shared by the callbacks and the delayed runnables. The upload result comes back as a broadcast
 * that onCreate registers and onDestroy unregisters.
 */
package com.meldarix.temperature.ui;

import android.Manifest;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldarix.api.BLEManager;
import com.meldarix.api.BleManagerCallback;
import com.meldarix.api.BloodGlucoseData;
import com.meldarix.api.BloodPressureData;
import com.meldarix.api.BluetoothStatus;
import com.meldarix.api.TemperatureData;
import com.meldarix.api.WeightScaleData;
import com.meldarix.temperature.TPTrulyBleDevice;
import com.meldarix.temperature.api.GshTemperatureBLEDeviceManager;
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

public class TemperatureNewActivityV3 extends BaseActivity {

	private static final String TAG = "TemperatureNewActivity";
	/**
	 * Date and time parts parsed from nowString when the date dialog opens, then overwritten with
	 * the dialog's choice on submit.
	 */
	private int								mYear=0, mMonth=0, mDay=0, mHour=0, mMinute=0, mSecond=0;
	/**
	 * Time stamped on every saved record, shaped "yyyy/MM/dd HH:mm:ss" as the date dialog parses
	 * and rebuilds it; the screen shows it only up to the minute.
	 */
	private String 	nowString;
	private TextView 	textView_record_time;
	private TextView 	textView_unupload_record;
	private EditText 	editText_memo;
	/**
	 * Pending-upload count last read from the database, shown in textView_unupload_record.
	 */
	private int mNotUploadCount=0;
	private TemperatureItemPicker tempPick;
	private TemperatureRecordDataSource tempDs;

	// Temperature.
	private static final int REQUEST_ENABLE_BT = 0;
	
	/**
	 * Count field of the last handled thermometer reading; -1 means none yet, so the first reading
	 * is never skipped as a duplicate.
	 */
	private int bleValueCount=-1;

	private BLEManager mBLEManager;
	private BluetoothStatus bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
	private BluetoothStatus preBleStatus = BluetoothStatus.BLE_STATUS_IDLE;
	/**
	 * BTprogressDialog serves both the search and the receive phase; waitProgressDialog covers the
	 * pause after a cancel until rnbWaitCancel closes the link.
	 */
	private ProgressDialog BTprogressDialog, bTprogressDialog, waitProgressDialog;
	/**
	 * Cleared on each connect; an error after a connect is reported to the user only while this is
	 * false.
	 */
	private boolean BLEGetNewData;
	private GshTemperatureBLEDeviceManager		mBLEDeviceManage;
	/**
	 * Set once Bluetooth is found available or the enable request succeeds; the lifecycle methods
	 * call cancelBle only when it is set.
	 */
	private boolean LeSupport = false;
	/**
	 * True from the moment initialBleScan starts a scan until initialBleStatus resets; while
	 * false, onUpdateStatus ignores every status change.
	 */
	private boolean blnBtOn=false;
	/**
	 * Marks a cancel made during scanning or connecting, so a late CONNECTED status closes the
	 * link instead of waiting for data; it must be set after initialBleStatus, which clears it.
	 */
	private boolean waitCancelFlag=false;
	private ImageView mybtBtn;
	/**
	 * Counts rnbReScan runs since the scan began; the fourth run ends the search.
	 */
	private int intScanRepeaterCount;
	private Handler mHandler = new Handler();
	private Handler scanHandler = new Handler();
	private Handler waitDisconnectHandler= new Handler();	
	private Handler waitCancelHandler= new Handler();
	private Handler waitConnectedHandler= new Handler();
	/**
	 * Counts rnbWaitDisconnect runs; reset by initialBleStatus.
	 */
	private int intDisconnectCount=0;
	/**
	 * Tells onRequestResult which button asked for a permission: true for Bluetooth, false for
	 * sharing.
	 */
	private boolean bt_or_share = true;

	//
	// 重寫Activity中的方法.
	//
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The application context is kept so later resource lookups do not depend on this
		// activity's context.
		mContext = getApplicationContext();
		mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView("temperature_sdk_new_layout");
         
        //Register broadcast
        IntentFilter ifUpdateTemperatureRecordService = new IntentFilter("UpdateTemperatureRecordServiceFromNew");
        ifUpdateTemperatureRecordService.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiver must be registered before any save can start the upload service, and its
        // action matches the FROM_ACTIVITY extra sent in callServiceUpdateTemperatureRecord.
        registerReceiver(onUpdateTemperatureRecordService, ifUpdateTemperatureRecordService);
		
		// 取得temperature database datasource.
		tempDs = new TemperatureRecordDataSource(getApplicationContext());
		
		// findView must run before updateLastRecord, which writes to the picker and the time
		// label.
		findView();
		updateLastRecord();
		
		// 初始化BLE.
		initialBle();
	}

	private void findView() {
		mybtBtn = (ImageView) findViewByName("imageView_ble");
		textView_unupload_record = (TextView) findViewByName("textView_unupload_record");
		textView_record_time = (TextView) findViewByName("textView_record_time");
		editText_memo = (EditText) findViewByName("editText_memo");
		// init pick.
		tempPick = (TemperatureItemPicker) findViewByName("picker_temp");
		tempPick.addScrollFinishListener(onScrollFinish);
	}
	
	private void initialView() {
		// 取得現在時間.
		nowString = getNow();
		// Shows nowString cut at its second colon, so a value such as "yyyy/MM/dd 08:05:42"
		// appears as "yyyy/MM/dd 08:05".
		textView_record_time.setText(new StringBuilder(nowString.split(":")[0]).append(":").append(nowString.split(":")[1]).toString());
		
		// Location 0 and a tens index of 0, because the picker's tens wheel is offset by 3: the
		// indices 0, 7, 0 read back in goToSave as "37.0".
		tempPick.setItem(0, 0, 7, 0);
	}

	/**
	 * Opens the record list and finishes this screen, so back does not return here.
	 */
	public void goToHistory(View v)
	{
		Intent intent = new Intent();
		intent.setClass(this, TemperatureListActivityV2.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Clamps the wheels when a scroll ends beyond MAX_VALUE or below MIN_VALUE, keeping the chosen
	 * location.
	 */
	private OnWheelScrollFinishListener onScrollFinish = new OnWheelScrollFinishListener() {
		public void onScrollingFinished(float value) {
			Log.d(TAG, "onScrollingFinished value=" + value);
			int type = tempPick.getONEIdx();
			DecimalFormat localDecimalFormat = new DecimalFormat("00.0");
			
			// The bound is formatted as "00.0" and its digits taken by position: for 42.0 the tens
			// digit 4 becomes wheel index 1, the units 2 and the tenths 0.
			if(value > MAX_VALUE){
				String strMaxValue = localDecimalFormat.format(MAX_VALUE);
				int tens = Integer.valueOf((String) strMaxValue.subSequence(0, 1));
				int units = Integer.valueOf((String) strMaxValue.subSequence(1, 2));
				int tenths = Integer.valueOf((String) strMaxValue.subSequence(3, 4));
				tempPick.setItem(type, tens-3, units, tenths);
			}
			else if(value < MIN_VALUE){
				String strMinValue = localDecimalFormat.format(MIN_VALUE);
				int tens = Integer.valueOf((String) strMinValue.subSequence(0, 1));
				int units = Integer.valueOf((String) strMinValue.subSequence(1, 2));
				int tenths = Integer.valueOf((String) strMinValue.subSequence(3, 4));
				tempPick.setItem(type, tens-3, units, tenths);
			}
		}
	};

	//
	// Temperature.
	//

	private void updateUnuploadCount() {
		// 讀取還沒上傳資料庫的內容.
		ArrayList<TemperatureRecordDataEntity> not_upload_list = tempDs.getNotUploadTemperatureRecord();

		// A null list from the data source counts as zero pending records.
		if(not_upload_list == null) 	mNotUploadCount = 0;
		else					mNotUploadCount = not_upload_list.size();

		textView_unupload_record.setText(getResources().getString(getStringId("tempsdk_record_unupload_count"), mNotUploadCount));
	}

	private void updateLastRecord() {
		// Only the location and value of the newest record are used; the time label always shows
		// the current time.
		TemperatureRecordDataEntity p = tempDs.getLastTemperatureRecordByDate();
		if(p != null) {
			Log.d(TAG, "showLastRecord time="+p.getRecordTime()+" value="+p.getValue());
			nowString = getNow();
			textView_record_time.setText(new StringBuilder(nowString.split(":")[0]).append(":").append(nowString.split(":")[1]).toString());
			int idx = p.getLocation();
			DecimalFormat localDecimalFormat = new DecimalFormat("00.0");
			// The value is split by character position, so a value of 36.8 gives "36.8", tens 3
			// mapped to index 0, units 6 and tenths 8.
			String val = localDecimalFormat.format(p.getValue());
			int tens = Integer.valueOf( (String) val.subSequence(0,1));
			int units = Integer.valueOf( (String) val.subSequence(1,2));
			int tenths = Integer.valueOf( (String) val.subSequence(3,4));
			tempPick.setItem(idx, tens-3, units, tenths);
		} else {
			// With no stored record the picker falls back to the 37.0 default in initialView.
			initialView();
			Log.d(TAG, "showLastRecord null");
		}
	}

	//
	// Broadcast
	//
	BroadcastReceiver onUpdateTemperatureRecordService = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes the busy dialog opened by callServiceUpdateTemperatureRecord.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.cancel();
			
			String strResult = intent.getExtras().getString("result");
			// Only a result of "0" counts as success; any other string shows the failure toast.
			if (strResult.equals("0")) {
				Toast.makeText(TemperatureNewActivityV3.this, RHelper.getStringId(TemperatureNewActivityV3.this, "tempsdk_upload_success"), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(TemperatureNewActivityV3.this, RHelper.getStringId(TemperatureNewActivityV3.this, "tempsdk_upload_fail"), Toast.LENGTH_SHORT).show();
			}
			
			// 更新未上傳至server資料庫數量.
			updateUnuploadCount();
		}
	};

	/**
	 * Shows a busy dialog that the broadcast receiver or onStop cancels, then hands the service
	 * the credentials and the list of records not yet uploaded.
	 */
	private void callServiceUpdateTemperatureRecord() 
	{
		progressDialog = ProgressDialog.show(this, "", getResources().getString(getStringId("tempsdk_processing")), true);
		
		// Reads the pending list after the caller's insert, so the new record is included.
		ArrayList<TemperatureRecordDataEntity> not_upload_list = new TemperatureRecordDataSource(getApplicationContext()).getNotUploadTemperatureRecord();
        Intent service = new Intent();
        service.setClass(this, UpdateTemperatureRecordService.class);
        // 本Activity名稱.
        service.putExtra(FROM_ACTIVITY, "UpdateTemperatureRecordServiceFromNew");
        // 帳號.
        service.putExtra(ID, TemperatureStartup.username);
		// 密碼.
        service.putExtra(PASSWORD, TemperatureStartup.password);
        // 未上傳的資料集合.
        service.putExtra(TEMPERATURE_ENTITY_LIST, not_upload_list);
        startService(service);
	}
	
	/**
	 * Builds a device-measured record: marked automatic, tagged with the device name and its
	 * address with the colons removed, and stored with server id -1, update flag 1, unit 0 and
	 * status "A".
	 */
	private void saveToDB(TemperatureData tData, int idx, String value,
			String nowString, String deviceType, String macAddress) {

		TemperatureRecordDataEntity ent = new TemperatureRecordDataEntity();
		ent.setRecordTime(nowString);
		ent.setMemo(editText_memo.getText().toString());
		ent.setAuto("Y");
		ent.setDeviceType(deviceType);
		ent.setMacAddress(macAddress.replace(":", ""));
		ent.setServerId(-1);
		ent.setUpdate(1);
		ent.setUnit(0);
		ent.setLocation(idx);
		// The value comes from the US-formatted text made in the measurement callback, so
		// Float.valueOf sees a point, not a comma.
		ent.setValue(Float.valueOf(value));
		ent.setStatus("A");
		ent.setLastUpdate("");
		// 新增.
		tempDs.insertTemperatureRecord(ent);
	}

	/**
	 * Clears only the keep-screen-on flag; releaseScreenOn clears the lock-screen flags too.
	 */
	private void releaseWakeLock() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // FLAG_KEEP_SCREEN_ON
	}
	private void startWakeLock() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // FLAG_KEEP_SCREEN_ON
	}
	
	@Override
	final protected void backActivity()
	{
		Log.d(TAG, "backActivity()");
		Intent intent = new Intent();
		intent.setClass(this, mTemperatureStartup.getReturnClass());
		startActivity(intent);
		finish();
	}
	
	/**
	 * Shows the date/time wheel dialog.
	 */
	protected void showDateTimeDialogWithWheel() {
		Log.d(TAG, "showDateTimeDialogWithWheel() nowString="+nowString);
		final TemperatureDateTimePicker dt = new TemperatureDateTimePicker(this, 365, 1);
		AlertDialog.Builder ad=new AlertDialog.Builder(this);
		ad.setTitle(RHelper.getStringId(this, "tempsdk_measure_time"));
		// Parses nowString by its separators: "/" splits year, month and day, the space splits day
		// from hour, and ":" gives hour, minute and second.
		mYear 	= Integer.valueOf(nowString.split("/")[0]);
		mMonth 	= Integer.valueOf(nowString.split("/")[1]);
		mDay 	= Integer.valueOf(nowString.split("/")[2].split(" ")[0]);
		mHour 	= Integer.valueOf(nowString.split(":")[0].split(" ")[1]);
		mMinute	= Integer.valueOf(nowString.split(":")[1]);
		mSecond	= Integer.valueOf(nowString.split(":")[2]);
		// The picker receives unpadded numbers, for example hour 8 rather than "08".
		dt.setDateTime(new StringBuilder().append(mYear).append("/").append(mMonth).append("/").append(mDay).append(" ")
				   .append(mHour).append(":").append(mMinute).toString());
		ad.setView(dt);
		
		ad.setPositiveButton(RHelper.getStringId(this, "tempsdk_submit"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i)
			{
				// 這裡只是更改Date, 所以秒要取得現在的秒.
				String timeString = getNow();
				mSecond	= Integer.valueOf(timeString.split(":")[2]);
				String setDate = dt.getDateTime();
				// 取得值.
				mYear 	= Integer.valueOf(setDate.substring(0, 4));
				mMonth 	= Integer.valueOf(setDate.substring(5, 7));
				mDay 	= Integer.valueOf(setDate.substring(8, 10));
				mHour 	= Integer.valueOf(setDate.substring(11, 13));
				mMinute = Integer.valueOf(setDate.substring(14, 16));
				// Rebuilds nowString with zero padding, so the split-based parsing above keeps
				// working the next time the dialog opens.
				nowString = new StringBuilder()
						.append(String.format("%04d", mYear)).append("/")
						.append(String.format("%02d", mMonth)).append("/")
						.append(String.format("%02d", mDay)).append(" ")
						.append(String.format("%02d", mHour)).append(":")
						.append(String.format("%02d", mMinute)).append(":")
						.append(String.format("%02d", mSecond)).toString();
				textView_record_time.setText(new StringBuilder(nowString.split(":")[0]).append(":").append(nowString.split(":")[1]).toString());
				Log.d(TAG, "set nowString="+nowString);
			}
		});
		ad.setNegativeButton(RHelper.getStringId(this, "tempsdk_cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i) {
			}
		});
		ad.show();
	}
	
	/**
	 * The positive button has no listener, so it only closes the dialog.
	 */
	private AlertDialog getAlertMessageDialog(int id, int pButtonId)
	{
    	AlertDialog.Builder bd = new AlertDialog.Builder(this);
    	bd.setMessage(id);
    	bd.setPositiveButton(pButtonId, null);
    	
    	return bd.create();
	}
	
	//
	// 處理onClick的各種接口.
	//
	public void onClickTime(View v) {
		showDateTimeDialogWithWheel();
	}
	
	public void onClickNumberMean(View v) {
		Intent in = new Intent();
		in.setClass(this, TemperatureNumberMeansActivity.class);
		startActivity(in);
	}
	
	public void goToChart(View v){
		Intent in = new Intent();
		in.setClass(this, TemperatureChartActivity.class);
		startActivity(in);
	}
	
	/**
	 * Sharing needs storage permission because goShare first writes a PNG file; the result arrives
	 * in onRequestResult.
	 */
	public void goToShare(View v){
		bt_or_share = false;
		String []permissionLists = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		startRequest(permissionLists);
	}
	
	/**
	 * Captures the main layout, or the whole window if that layout is absent, as a bitmap, saves
	 * it, and shares it with text and a link.
	 */
	private void goShare(){
		View vv = this.getWindow().getDecorView();
		View spec = vv.findViewById(RHelper.getId(this, "relativeLayout_main"));
		if(spec == null){
			spec = this.getWindow().getDecorView().getRootView();
		}
		// The drawing cache is copied with createBitmap before being turned off, so the bitmap
		// survives the cache release.
		spec.setDrawingCacheEnabled(true);
		Bitmap bm = Bitmap.createBitmap(spec.getDrawingCache());
		spec.setDrawingCacheEnabled(false);
		// 這裏暫時寫死檔名.
		String fname = "TemperatureResult.png";
		// 先存external, 失敗則存internal.
		File fn = BmpHelper.saveBmpToExternal(bm, fname);
		// Falls back to internal storage when the external save returns null.
		if(fn == null) {
			fn = BmpHelper.saveBmpToInternal(this, bm, fname);
		}
		Uri uri;
		// Below Android M a plain file URI is used; from M on a FileProvider content URI under the
		// startup's authority is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			uri = Uri.fromFile(fn);
		} else {
			uri = FileProvider.getUriForFile(this, TemperatureStartup.instant.fileProviderAuthority, fn);
		}

		String strText = getString(getStringId("tempsdk_share_from")) + getString(getStringId("tempsdk_app_name"))+getString(getStringId("tempsdk_add_record_title")) + "\n\n";
		String strLink = getString(getStringId("tempsdk_str_share_link"));
		NetworkHelper.shareCheckResult(this, strText, strLink, uri);
	}
	
	/**
	 * Saves a manual reading: automatic flag "N", with no device type or address, then refreshes
	 * the screen and uploads or confirms.
	 */
	public void goToSave(View v) {
		Log.d(TAG, "nowString="+nowString);
		TemperatureRecordDataEntity ent = new TemperatureRecordDataEntity();
		ent.setRecordTime(nowString);
		ent.setMemo(editText_memo.getText().toString());
		ent.setAuto("N");
		ent.setDeviceType("");
		ent.setMacAddress("");
		ent.setServerId(-1);
		ent.setUpdate(1);
		ent.setUnit(0);
		int idx = tempPick.getONEIdx();
		ent.setLocation(idx);
		// The tens wheel index is offset by 3, so indices 0, 7, 5 on the three digit wheels give
		// "3" + "7" + "." + "5" = "37.5".
		String value = String.valueOf(tempPick.getTWOIdx()+3) + String.valueOf(tempPick.getTHREEIdx())
			+ "." +String.valueOf(tempPick.getFOURIdx());
		ent.setValue(Float.parseFloat(value));
		ent.setStatus("A");
		ent.setLastUpdate("");
		tempDs.insertTemperatureRecord(ent);
		
		updateUnuploadCount();
		updateLastRecord();
		// With a network the upload service starts; without one the record stays pending and only
		// a saved message is shown.
		if(NetworkHelper.haveInternet(this, false)) {
			callServiceUpdateTemperatureRecord();
		} else {
			AlertDialog ad = this.getAlertMessageDialog(RHelper.getStringId(mContext, "tempsdk_save_success"), RHelper.getStringId(mContext, "tempsdk_submit"));
			ad.show();			
		}
	}
	

	/**
	 * Target screens are loaded by class name at run time; if the class is absent, the stack trace
	 * is printed and this screen stays open.
	 */
	public void goToTabMe(View v){
		try {
			Intent intent=new Intent();
			intent.setClass(TemperatureNewActivityV3.this, Class.forName("tw.com.lanritro.me_main"));
			startActivity(intent);
			finish();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
	}
	
	public void goToTabMeasure(View v){
		try {
			Intent intent=new Intent();
			Bundle b=new Bundle();
			b.putBoolean("NewOrEdit", true);
			intent.putExtras(b);
			// The measure, sport and meal targets receive NewOrEdit set to true.
			intent.setClass(TemperatureNewActivityV3.this, Class.forName("tw.com.lanritro.wgt_add"));
			startActivity(intent);
			finish();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
	}
	
	public void goToTabSport(View v){		 
		try {
			Intent intent=new Intent();
			Bundle b = new Bundle();
			b.putBoolean("NewOrEdit", true);
			intent.putExtras(b);
			intent.setClass(TemperatureNewActivityV3.this, Class.forName("tw.com.lanritro.NewOrEditSportRecord"));
			startActivity(intent);
			finish();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		
	}
	
	
	public void goToTabMeal(View v){
		try {
			Intent intent=new Intent();
			Bundle b = new Bundle();
			b.putBoolean("NewOrEdit", true);
			intent.putExtras(b);
			intent.setClass(TemperatureNewActivityV3.this, Class.forName("tw.com.lanritro.NewOrEditMealRecord"));
			startActivity(intent);
			finish();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
	}
	
	public void goToTabMenu(View v){
		try {
			Intent intent=new Intent();
			intent.setClass(TemperatureNewActivityV3.this, Class.forName("tw.com.lanritro.MyMainPage"));
			startActivity(intent);
			finish();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "get requestCode = " + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Only an accepted Bluetooth-enable request matters; a refusal leaves the scan unstarted.
		if(requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
			Log.d(TAG, "onActivityResult REQUEST_ENABLE_BT RESULT_OK");
			LeSupport = true;
			mybtBtn.setClickable(true);
			// Waits 500 ms before starting the scan again, giving the adapter time after it is
			// switched on.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					mybtBtn.setEnabled(true);
					initialBleScan();
				}
			}, 500);	
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// Refreshes the pending count and picker, since records may have changed on other screens.
		updateUnuploadCount();
		updateLastRecord();
		if (mBLEManager != null)
			Log.i(TAG, "onResume() isInitial=" + mBLEManager.isInitial());
		if (LeSupport && blnBtOn) {
			blnBtOn = false; 
		}
	}

	@Override
	public void onPause() {
		Log.i("onPause", "onPause");
		super.onPause();
		// Stops any active search or connection when the screen leaves the foreground.
		if (LeSupport && blnBtOn) {
			cancelBle();
		}
	}
	
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
		if (LeSupport && blnBtOn) {
			cancelBle();
		}
		// Cancels the upload busy dialog so it does not stay open after the activity stops.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.cancel();		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
    	// Balances the registerReceiver call in onCreate.
    	unregisterReceiver(onUpdateTemperatureRecordService);
		if (LeSupport)
			cancelBle();
		// Releases the shared BLE manager after cancelBle has closed any link.
		if (mBLEManager != null)
			mBLEManager.uninitial();
	}

	//
	// 初始化BLE.
	//
	private void initialBle(){
		Log.d(TAG, "initialBle()");
		// With no manager instance the Bluetooth button is disabled and no other Bluetooth method
		// has effect.
		mBLEManager = BLEManager.getInstance();	
		if(mBLEManager != null) {
			mBLEManager.Initial(getApplicationContext(), bleCallback);
			bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
			preBleStatus = BluetoothStatus.BLE_STATUS_IDLE;
		} else {
			mybtBtn.setEnabled(false);
		}
	}

	/**
	 * Scanning needs location permission; onRequestResult then checks GPS before onBtStart.
	 */
	public void goToBle(View v) {
		bt_or_share = true;
		String []permissionLists = {Manifest.permission.ACCESS_FINE_LOCATION};
		startRequest(permissionLists);
	}

	/**
	 * Toggles Bluetooth: pressing while active cancels; otherwise it registers the thermometer
	 * profiles and starts a search.
	 */
	private void onBtStart(){
		if (blnBtOn)
			cancelBle();
		else{
			setupBleDevice();
			initialBleScan();
		}
	}

	@Override
	protected void onRequestResult(int result) {
		// SUCCESS is the only result treated as granted. bt_or_share tells which button asked for the
		// permission, so both goToBle and goToShare set it before startRequest.
		if(result == SUCCESS){
			if(bt_or_share){
				if(!needGps()){
					onBtStart();
				}
				else{
					requestForGps();
				}
			}
			else{
				goShare();
			}
		}
		else{
			Toast.makeText(this, getResources().getString(RHelper.getStringId(this,"feature_need_permission")), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onGpsEnableResult(int result){
		if(result == SUCCESS){
			onBtStart();
		}
		else{
			Toast.makeText(this, getResources().getString(getStringId("need_turn_on_gps")), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Registers two profiles of the same device class, the second with a changed service UUID, so
	 * a thermometer advertising either service is matched.
	 */
	private void setupBleDevice() {
		Log.d(TAG, "setupBleDevice()");
		if(mBLEManager != null) {
			mBLEManager.clearAllDevice();
			
			TPTrulyBleDevice TemperatureBleDevice = new TPTrulyBleDevice();
			mBLEManager.addDevice(TemperatureBleDevice.bleDevice);
			TPTrulyBleDevice TemperatureBleDevice2 = new TPTrulyBleDevice();
			TemperatureBleDevice2.bleDevice.setServiceUUID("0000fff0-0000-1000-8000-00805f9b34fb");
			mBLEManager.addDevice(TemperatureBleDevice2.bleDevice);			
		}
	}
	
	private void initialBleScan() {
		Log.d(TAG, "initialBleScan()");
		if(mBLEManager != null) {
			bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
			preBleStatus = BluetoothStatus.BLE_STATUS_IDLE;
			if(mBLEManager.isSupportBluetooth()){
				if(mBLEManager.isBluetoothAvailable()) {
					mybtBtn.setEnabled(true);
					LeSupport = true;
					// Scanning starts one second later and only if blnBtOn is still true then, so
					// a cancel inside that second stops it from starting.
					mHandler.postDelayed(new Runnable() {
						@SuppressWarnings("deprecation")
						public void run() {
							if (blnBtOn){
								// Below Lollipop scanLeDevice is used, otherwise scanLeDevice21.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) 
									mBLEManager.scanLeDevice(true);
								else
									mBLEManager.scanLeDevice21(true);
							}
						}
					}, 1000);
					
					// State and flag are set at once, before the delayed scan runs, so cancelBle
					// treats the search as active.
					bleStatus = BluetoothStatus.BLE_STATUS_SCANNING;
					blnBtOn = true;
					mybtBtn.setImageResource(RHelper.getIdByName(mContext, "drawable", "tempsdk_on_bluetooth_icon"));
					
					setScreenOn();
					
					// A dialog still showing from an earlier phase is dismissed before being
					// reused.
					if (BTprogressDialog != null && BTprogressDialog.isShowing())
						BTprogressDialog.dismiss();
					if (BTprogressDialog==null)	BTprogressDialog = new ProgressDialog(this);
					BTprogressDialog.setTitle(getResources().getString(getStringId("tempsdk_search_ble_device"))); 
					BTprogressDialog.setMessage(getResources().getString(getStringId("tempsdk_processing")));
					BTprogressDialog.setCancelable(false);
					BTprogressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(getStringId("tempsdk_cancel")), new DialogInterface.OnClickListener() {
		        	    @Override
		        	    public void onClick(DialogInterface dialog, int which) {
		        	    	cancelBle();
		        	    }
		        	});					
					BTprogressDialog.show();

			        // Restart scanning every 15 s, up to four times.
			        intScanRepeaterCount = 0;
			        // Four rescans at 15, 30, 45 and 60 s; onDiscoverDevice and initialBleStatus
			        // remove any that have not run yet.
			        scanHandler.postDelayed( rnbReScan, 15*1000 );
			        scanHandler.postDelayed( rnbReScan, 15*1000*2 );
			        scanHandler.postDelayed( rnbReScan, 15*1000*3 );
			        scanHandler.postDelayed( rnbReScan, 15*1000*4 );
				}else {
					// Bluetooth is off, so the user is asked to enable it; onActivityResult
					// continues the scan after approval.
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				}
			} else {
				mybtBtn.setEnabled(false);
			}
		} else {
			mybtBtn.setEnabled(false);
		}
	}
	
	/**
	 * Resets all Bluetooth state to idle: cancels every pending timeout and rescan, clears blnBtOn
	 * and waitCancelFlag, closes both dialogs, shows the off icon and releases the screen flags.
	 */
	private void initialBleStatus() {
		Log.d(TAG, "initialBleStatus()");
		mybtBtn.setEnabled(true);
		intDisconnectCount=0;
		waitDisconnectHandler.removeCallbacks(rnbWaitDisconnect);
    	scanHandler.removeCallbacks(rnbReScan);
    	waitCancelHandler.removeCallbacks(rnbWaitCancel);
    	waitConnectedHandler.removeCallbacks(rnbWaitConnected);

		bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
		preBleStatus = BluetoothStatus.BLE_STATUS_IDLE;
		blnBtOn = false;
		waitCancelFlag=false;
		if (waitProgressDialog != null && waitProgressDialog.isShowing())
			waitProgressDialog.dismiss();
		if (BTprogressDialog != null && BTprogressDialog.isShowing())
			BTprogressDialog.dismiss();
		
		mybtBtn.setImageResource(RHelper.getIdByName(mContext, "drawable", "tempsdk_off_bluetooth_icon"));
		releaseScreenOn();
	}
	
	/**
	 * Chooses the teardown by current state: a scan is stopped and a 3 s wait follows, a
	 * connected, errored or disconnected link is closed now, a link still connecting or
	 * disconnecting gets a 5 s wait, and anything else is just reset.
	 */
	private void cancelBle() {
		Log.d(TAG, "cancelBle() bleStatus="+bleStatus);
		if(bleStatus == BluetoothStatus.BLE_STATUS_SCANNING) {
			if (mBLEManager != null){
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) 
					mBLEManager.scanLeDevice(false);
				else
					mBLEManager.scanLeDevice21(false);
			}
			initialBleStatus();
			// The flag is set after initialBleStatus because that method clears it.
			waitCancelFlag = true;
			showCancelWaitDialog(3000);//3s
		}else if(bleStatus == BluetoothStatus.BLE_STATUS_CONNECTED || bleStatus == BluetoothStatus.BLE_ERROR || bleStatus == BluetoothStatus.BLE_STATUS_DISCONNECTED) {
			if (mBLEManager != null) {
				mBLEManager.close();
			}
			initialBleStatus();
		}else if (bleStatus == BluetoothStatus.BLE_STATUS_CONNECTING || bleStatus == BluetoothStatus.BLE_STATUS_DISCONNECTING){
			initialBleStatus();
			waitCancelFlag = true;
			showCancelWaitDialog(5000);
		}else{
			initialBleStatus();
		}
	}
	
	private void showCancelWaitDialog(int time) {
		Log.d(TAG, "showCancelWaitDialog");
        // The dialog is built on the main thread because cancelBle can also run from Bluetooth
        // callback paths.
        runOnUiThread(new Runnable() {
        	@Override
        	public void run() {
        		waitProgressDialog = new ProgressDialog(TemperatureNewActivityV3.this);
        		waitProgressDialog.setTitle(getResources().getString(getStringId("tempsdk_processing"))); 
        		waitProgressDialog.setCancelable(false);
        		waitProgressDialog.show();  		
        	}
        });
    	// A new Handler is made for each wait; rnbWaitCancel then closes the manager and resets,
    	// which also dismisses this dialog.
    	waitCancelHandler = new Handler();
    	waitCancelHandler.postDelayed( rnbWaitCancel, time );
	}
	
	private void setScreenOn() {
		// Keeps the screen on and lets the window show over the lock screen during a search or
		// transfer; releaseScreenOn clears the same four flags.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);		
	}

	private void releaseScreenOn() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);		
	}

	/**
	 * Receives discovery, measurement and status events from the BLE manager; only temperature
	 * events and status changes are handled, the other measurement types are ignored.
	 */
	private BleManagerCallback.bleManagerCallback bleCallback = new BleManagerCallback.bleManagerCallback() {		
		@Override
		public void onDiscoverDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
			Log.d(TAG, "onDiscoverDevice "+device.getName()+" "+device.getAddress()+" "+rssi);
	    	// Finding a device cancels the pending rescans so they do not stop a scan that is now
	    	// connecting.
	    	scanHandler.removeCallbacks(rnbReScan);
		}
		
		@Override
		public void onReceiveTemperatureMeasurementData(final BluetoothDevice device, final TemperatureData data) 
		{
			Log.d(TAG, "onReceiveTemperatureMeasurementData value="+data.getTemperature()+" location="+data.getLocation()+" count="+data.getCount()+" name="+device.getName()+" macAddress="+device.getAddress());
			
			// The reading is handled one second later, and a repeat with the same count as the
			// last handled reading is dropped.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					
					if (bleValueCount != -1) {
						if (bleValueCount == data.getCount()) return;
					}
					
					runOnUiThread(new Runnable() {
						public void run() {
							
							bleValueCount = data.getCount();
							if (bTprogressDialog != null && bTprogressDialog.isShowing())
								bTprogressDialog.dismiss();
							if (mBLEDeviceManage != null)
								mBLEDeviceManage.disconnectLeDevice(false);
							// cancelBle resets the Bluetooth state before the record is saved, so
							// the save happens after the link is closed.
							cancelBle();
							textView_record_time.setText(new StringBuilder(nowString.split(":")[0]).append(":").append(nowString.split(":")[1]).toString());
							int idx = tempPick.getONEIdx();
							// Device location 9 maps to picker location 0 and location 2 to
							// location 1; any other value keeps the picker's current location.
							if (data.getLocation() == 9)
								idx = 0;
							else if (data.getLocation() == 2)
								idx = 1;
							// The text is parsed again in saveToDB, so it is formatted with a point in any locale.
							DecimalFormat localDecimalFormat = new DecimalFormat("00.0", DecimalFormatSymbols.getInstance(Locale.US));
							String value = localDecimalFormat.format(data.getTemperature());
							// Out-of-range readings show a toast and are not saved.
							if (data.getTemperature() > MAX_VALUE ||  data.getTemperature() < MIN_VALUE){
								Toast.makeText(TemperatureNewActivityV3.this, RHelper.getStringId(TemperatureNewActivityV3.this, "tempsdk_value_incorrect"), Toast.LENGTH_SHORT).show();
								return;
							}
							saveToDB(data, idx, value, nowString, device.getName(), device.getAddress());
							// 更新未上傳至server資料庫數量.
							updateUnuploadCount();
							// 更新畫面.
							updateLastRecord();
							// 有網路則上傳至server, 否則只提示已儲存.
							if (NetworkHelper.haveInternet(TemperatureNewActivityV3.this, false))
								callServiceUpdateTemperatureRecord();
							else {
								AlertDialog ad = getAlertMessageDialog(RHelper.getStringId(mContext, "tempsdk_save_success"), RHelper.getStringId(mContext, "tempsdk_submit"));
								ad.show();																				
							}
							
						}
					});

				}
			}, 1000);

	    	
			// Runs at once, ahead of the delayed save: hides the search dialog, disables the
			// button and starts rnbWaitDisconnect two seconds later.
			runOnUiThread(new Runnable() {
				public void run() {
					if (BTprogressDialog != null && BTprogressDialog.isShowing())
						BTprogressDialog.dismiss();
		        
					mybtBtn.setEnabled(false);
					waitDisconnectHandler = new Handler();
					waitDisconnectHandler.postDelayed(rnbWaitDisconnect, 2000);
				}
			});
				
		}
		
		@Override
		public void onUpdateStatus(BluetoothDevice device, final BluetoothStatus status, final int errorCode) {
			Log.d(TAG, "onUpdateStatus status="+status+" errorCode="+errorCode);
			runOnUiThread(new Runnable() {
				public void run() {
					// bleStatus follows every status, but transitions are handled only while a
					// search is active.
					bleStatus = status;
					if(blnBtOn) {
						if(status == BluetoothStatus.BLE_STATUS_CONNECTING) {
					    	// Arms a 10 s watchdog; rnbWaitConnected restarts the search if the
					    	// link is still connecting then.
					    	waitConnectedHandler = new Handler();
					    	waitConnectedHandler.postDelayed(rnbWaitConnected, 10000);//10s					
						} else if(status == BluetoothStatus.BLE_STATUS_CONNECTED) {
							waitConnectedHandler.removeCallbacks(rnbWaitConnected);
							// A cancel made while connecting is completed here by closing the new
							// link.
							if (waitCancelFlag){
								if (mBLEManager != null)
									mBLEManager.close();	
								initialBleStatus();
								return;	
							}
							BLEGetNewData = false;
							if (BTprogressDialog==null) BTprogressDialog = new ProgressDialog(TemperatureNewActivityV3.this);
					        BTprogressDialog.setTitle(getResources().getString(getStringId("tempsdk_receive_ble_data")));
					        BTprogressDialog.setMessage(getResources().getString(getStringId("tempsdk_processing")));
					        BTprogressDialog.setCancelable(false);
							BTprogressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(getStringId("tempsdk_cancel")), new DialogInterface.OnClickListener() {
			        	    @Override
			        	    public void onClick(DialogInterface dialog, int which) {
			        	    	if (mBLEManager != null)
			        	    		mBLEManager.close();	
			        	    	initialBleStatus();
			        	    }
			        	});					
							BTprogressDialog.show();
						} else if(status == BluetoothStatus.BLE_STATUS_DISCONNECTED) {
							
							// A drop after a completed connection ends the session; a drop in any
							// other state closes, resets and searches again after 500 ms.
							if (preBleStatus == BluetoothStatus.BLE_STATUS_CONNECTED)
							{
								if (mBLEManager != null)
									mBLEManager.close();	
								initialBleStatus();
							}else{
								if (mBLEManager != null)
									mBLEManager.close();
								initialBleStatus();
								mHandler.postDelayed(new Runnable() {
									public void run() {
										initialBleScan();
									}
								}, 500);
							}
						} else if (status == BluetoothStatus.BLE_ERROR){
							// An error while scanning stops the scan, while connecting closes the
							// link; either way the search restarts after 500 ms.
							if ( preBleStatus == BluetoothStatus.BLE_STATUS_SCANNING || preBleStatus == BluetoothStatus.BLE_STATUS_CONNECTING)
							{
								if (mBLEManager != null){
									if (preBleStatus == BluetoothStatus.BLE_STATUS_CONNECTING)
										mBLEManager.close();
									else{
										if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) 
											mBLEManager.scanLeDevice(false);
										else
											mBLEManager.scanLeDevice21(false);
									}
								}
								initialBleStatus();
								mHandler.postDelayed(new Runnable() {
									public void run() {
										initialBleScan();
									}
								}, 500);
							}else if (preBleStatus == BluetoothStatus.BLE_STATUS_CONNECTED && !BLEGetNewData){
								String strMessage = getResources().getString(getStringId("tempsdk_ble_please_try_again"));
								Toast.makeText(TemperatureNewActivityV3.this, strMessage+" (error:"+errorCode+")", Toast.LENGTH_SHORT).show();
								if (mBLEManager != null)
									mBLEManager.close();	
								initialBleStatus();
							}
						}
						// Records this status as the previous one for the next callback; it is not
						// reached after an early return.
						preBleStatus = status;
					}
				}
			});
		}
		
		@Override
		public void onReceiveLogMessage(String logMessage) {
		}		
		
		@Override
		public void onReceiveBloodPressureMeasurementData(BluetoothDevice device, BloodPressureData data) {
		}

		@Override
		public void onReceiveBloodGlucoseMeasurementData(BluetoothDevice device, BloodGlucoseData data) {
		}

		@Override
		public void onReceiveEcgMeasurementData(BluetoothDevice device, int count, byte[] data) {
		}
		@Override
		public void onReceiveWeightScaleMeasurementData(BluetoothDevice device, WeightScaleData data) {
		}
	};

	/**
	 * Runs at each of the four scheduled times while a search is active: runs 1 to 3 stop the scan
	 * and restart it after 2, 4 and 6 s if still scanning; run 4 stops the scan, resets and asks
	 * the user to try again.
	 */
	Runnable rnbReScan = new Runnable() { 
		public void run() { 
			if( blnBtOn ) {
				intScanRepeaterCount++;
				if (intScanRepeaterCount<4) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) 
						mBLEManager.scanLeDevice(false);
					else
						mBLEManager.scanLeDevice21(false);				    
					mHandler.postDelayed(new Runnable() {
						@SuppressWarnings("deprecation")
						public void run() {
							if( bleStatus == BluetoothStatus.BLE_STATUS_SCANNING) {
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) 
									mBLEManager.scanLeDevice(true);
								else
									mBLEManager.scanLeDevice21(true);				    	
							}
						}
					}, intScanRepeaterCount*1000*2);
					Log.i(TAG, "rnbReScan "+intScanRepeaterCount);				    
				}else {
					runOnUiThread(new Runnable() {
						public void run() {
							if (mBLEManager != null) {
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) 
									mBLEManager.scanLeDevice(false);
								else
									mBLEManager.scanLeDevice21(false);
							}
				        	initialBleStatus();
							Toast.makeText(TemperatureNewActivityV3.this, getResources().getString(getStringId("tempsdk_ble_please_try_again")), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		} 
	};
	/**
	 * Watchdog from the CONNECTING branch: if the state is still CONNECTING when it fires, the
	 * link is closed and a new search starts after 500 ms.
	 */
	final Runnable rnbWaitConnected = new Runnable() {
		public void run() {
			if (bleStatus == BluetoothStatus.BLE_STATUS_CONNECTING) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (mBLEManager != null)
							mBLEManager.close();	
						initialBleStatus();
						mHandler.postDelayed(new Runnable() {
							public void run() {
								initialBleScan();
							}
						}, 500);
					}
				});					
			}
		}
	};

	/**
	 * Finishes a deferred cancel from showCancelWaitDialog by closing the manager and resetting
	 * the state.
	 */
	final Runnable rnbWaitCancel = new Runnable() {
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					if (mBLEManager != null)
						mBLEManager.close();	
					initialBleStatus();
				}
			});					
		}
	};

	/**
	 * After a reading it asks the manager to disconnect once a second: runs 1 to 9 call
	 * disconnectDevice and reschedule, the tenth closes the manager and resets; initialBleStatus
	 * removes a pending run and zeroes the count.
	 */
	final Runnable rnbWaitDisconnect = new Runnable() {
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					Log.d(TAG, "rnbWaitDisconnect intDisconnectCount="+intDisconnectCount);
					intDisconnectCount++;
					if (intDisconnectCount<10) {
						if (mBLEManager != null)
							mBLEManager.disconnectDevice();	
						waitDisconnectHandler = new Handler();
						waitDisconnectHandler.postDelayed(rnbWaitDisconnect, 1000);//1S
					}else{
						if (mBLEManager != null)
							mBLEManager.close();	
						initialBleStatus();
					}
					
				}
			});					
		}
	};
	
}
