/*
 * Runs the smart band screen. It binds a band to the signed-in user, pulls its records over
 * Bluetooth LE, stores them in the app database and uploads them through background services,
 * whose results come back as broadcasts to the receivers declared here. Older bands sync on demand
 * through the scan, pair and receive callbacks, and one-second counter runnables time out each
 * wait; bands with the firmware codes A883, A856 and T061 hand the link to a background service,
 * and this screen only reacts to its broadcasts. Each successful upload broadcast calls uploadData
 * again, so records go up one kind at a time until none remain and the pages are redrawn. Raw
 * five-minute sleep slots are grouped into nights and passed to a native analyzer on a worker
 * thread, whose result code comes back through a Handler; device_out and the DEVICE_LIST table in
 * bt_device.db hold the bound band for nearly every method.
 */
package tw.com.lanritro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerInfo;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.GattServiceType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.bleA2.LsBleManagerA2;
import com.calrovia.bleA2.PairCallbackA2;
import com.calrovia.bleA2.ReceiveDataCallbackA2;
import com.calrovia.bleA2.SearchCallbackA2;
import com.calrovia.bleA2.bean.HourSystem;
import com.calrovia.bleA2.bean.LengthUnit;
import com.calrovia.bleA2.bean.PedometerData;
import com.calrovia.bleA2.bean.PedometerUserInfo;
import com.calrovia.bleA2.commom.BroadcastType;
import com.calrovia.bleA2.commom.DeviceType;
import com.calrovia.bleA2.protocol.OnProtocolHandleListener;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyze;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeResult;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeVersion;
import com.calrovia.lssleepanalyze_ndk.LSSleepStatusData;
import com.circleprogress.DonutProgress;
import com.google.android.zbar.CameraTestActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.A5SleepRecord;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.FileProvider;
import com.zendarel.entity.HeartRateRecord;
import com.zendarel.entity.SleepRecord;
import com.zendarel.entity.SportConfig;
import com.zendarel.entity.SportRecord;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.AddHRMSmartWristbandService;
import com.zendarel.service.AddOriginalSleepRecordsService;
import com.zendarel.service.AddUserKeyByUserA2Service;
import com.zendarel.service.AddUserKeyByUserService;
import com.zendarel.service.BleStartDataReceiveHeartRateFixService;
import com.zendarel.service.DeleteHRMSmartWristbandService;
import com.zendarel.service.DeleteOriginalSleepRecordsService;
import com.zendarel.service.DeleteUserKeyByUserService;
import com.zendarel.service.DownLoadSportConfigService;
import com.zendarel.service.GetHRMSmartWristbandService;
import com.zendarel.service.GetOriginalSleepRecordsService;
import com.zendarel.service.HeartRateRecordUploadService;
import com.zendarel.service.SleepRecordUploadService;
import com.zendarel.service.SportRecordJsonUploadService;
import com.zendarel.service.UpdateHRMSmartWristbandService;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.MyViewPagerAdapter;
import com.zendarel.utility.TabSwitcher;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.wgh3h_SEE.R;

/**
 * Smart band screen with sport and sleep pages in a ViewPager, plus a Bluetooth progress dialog.
 *
 * Screen for binding and syncing the smart band. It registers its broadcast receivers, sets up the
 * BLE managers, and reloads any bound device from the local bt_device.db.
 *
 * This screen has sport, sleep and heart rate tabs built from database rows, with stored
 * preference values taking priority where present.
 *
 * Band records shown on three ViewPager pages, with QR pairing, device results and uploads.
 *
 * Activity that links a smart band over BLE, receives its pedometer records and turns them into
 * sleep sessions.
 *
 * Smart band screen: delete/bind flow, cloud key retrieval, device database rows,
 * BLE service control and navigation between tabs.
 *
 * Lint no longer flags calls above minSdk anywhere in this class, so each such call needs its own
 * runtime SDK_INT check.
 */
@SuppressLint("NewApi")
public class NewSmartBandRecord extends MainActivity implements ViewPager.OnPageChangeListener {

    // broadcast actions of the background services
    public static final String AddHRMSmartWristbandService = "iCare_ADD_HRM_SMART_WRISTBAND_SERVICE";
    /**
     * Each action string is also spelled out literally in the IntentFilter calls in onCreate, so
     * renaming a constant here does not change what the receivers listen for; both places must
     * change together.
     */
    public static final String AddOriginalSleepRecordsService = "iCare_ADD_ORIGINAL_SLEEP_RECORDS_SERVICE";
    public static final String AddUserKeyByUserA2_Service = "iCare_ADD_USERKEY_BY_USER_A2_SERVICE";
    public static final String AddUserKeyByUser_Service = "iCare_ADD_USERKEY_BY_USER_SERVICE";
    public static final String BleDataReceiving = "iCare_BLE_DATA_RECEIVING";
    public static final String BleDeviceConnectStateChange = "iCareBLE_DEVICE_CONNECT_STATE_CHANGE";
    public static final String BlePedoDataReceived = "iCare_BLE_PEDO_DATA_RECEIVED";
    public static final String BleStartDataReceiveService = "iCare_BLE_START_DATA_RECEIVE_SERVICE";
    public static final String DeleteHRMSmartWristbandService = "iCare_DELETE_HRM_SMART_WRISTBAND_SERVICE";
    public static final String DeleteOriginalSleepRecordsService = "iCare_DELETE_ORIGINAL_SLEEP_RECORDS_SERVICE";
    public static final String DeleteUserKeyByUser_Service = "iCare_DELETE_USERKEY_BY_USER_SERVICE";
    public static final String DownLoadSportConfigService = "iCare_DOWN_LOAD_SPORT_CONFIG_SERVICE";
    public static final String GetHRMSmartWristbandService = "iCare_GET_HRM_SMART_WRISTBAND_SERVICE";
    public static final String GetOriginalSleepRecordsService = "iCare_GET_ORIGINAL_SLEEP_RECORDS_SERVICE";
    public static final String UpdateHRMSmartWristbandService = "iCare_UPDATE_HRM_SMART_WRISTBAND_SERVICE";
    public static final String UploadJsonHeartRateRecordService = "iCare_UPLOAD_JSON_HEART_RATE_RECORD_SERVICE";
    public static final String UploadJsonSleepRecordService = "iCare_UPLOAD_JSON_SLEEP_RECORD_SERVICE";
    public static final String UploadJsonSportRecordService = "iCare_UPLOAD_JSON_SPORT_RECORD_SERVICE";

	Button btnBTdel;
	ImageButton btnBTlink;
	Button setBtn;
	/**
	 * Set from the flag extra of the add-user-key broadcasts, and by getUserDeviceInfo when a
	 * cloud entry has no Type. When true, unbinding an A5 band goes through showUnpairDialog
	 * instead of the QR dialog.
	 */
	private boolean inputSNFlag;
    /**
     * Shared by onCreate and connectPedoFromLocalDB, and each of them closes it before it returns.
     */
    private Cursor cursor;
    
    /**
     * Table and column names of the bound-device store in bt_device.db. The SQL elsewhere in this
     * class writes the same names out literally instead of using these constants.
     */
    public static final String DATABASE_TABLE = "DEVICE_LIST";
    public static final String COLUMN1 = "DEVICE_NUM";
    public static final String COLUMN2 = "DEVICE_ID";
    public static final String COLUMN3 = "DEVICE_SN";
    public static final String COLUMN4 = "DEVICE_ADDRESS";
    public static final String COLUMN5 = "DEVICE_TYPE";
    public static final String COLUMN6 = "DEVICE_MODELNUM";
    public static final String COLUMN7 = "DEVICE_NAME";
    public static final String COLUMN8 = "DEVICE_PASSWD";
    public static final String COLUMN9 = "DEVICE_BROADCASTID";
    public static final String COLUMN10 = "DEVICE_SWVER";
    public static final String COLUMN11 = "DEVICE_HWVER";
    public static final String COLUMN12 = "DEVICE_MANUFNAME";
    public static final String COLUMN13 = "DEVICE_FWVER";
    public static final String COLUMN14 = "DEVICE_SYSID";
    public static final String COLUMN15 = "DEVICE_RANDOMNUM";
    public static final String COLUMN16 = "LastUpdated";
    public static final String PREF_USER_LEARNED = "Smartband_manual_user_learned";

    /**
     * Holds the same key that the sport-config receiver writes and onCreate reads as a literal.
     * Once it is true, onCreate skips the config download and goes straight to the cloud device
     * lookup.
     */
    public static final String PREF_SPORT_TARGET = "sport_target_downloaded";
    public static final String PREF_SLEEP_START = "PREF_SLEEP_START";
    public static final String PREF_SLEEP_END = "PREF_SLEEP_END";
    
    /**
     * Mirrors the CREATE statement that onCreate runs. DEVICE_MODELNUM is the only column declared
     * not null, so inserts bind the text "null" when no model number is known.
     */
    private static final String SCRIPT_CREATE_DATABASE =
            "CREATE TABLE " + DATABASE_TABLE + " ("+ BaseColumns._ID +" INTEGER PRIMARY KEY, "
                    + COLUMN1 + " TEXT, "
                    + COLUMN2 + " TEXT, "
                    + COLUMN3 + " TEXT, "
                    + COLUMN4 + " TEXT, "
                    + COLUMN5 + " TEXT, "
                    + COLUMN6 + " BLOB not null, "
                    + COLUMN7 + " TEXT, "
                    + COLUMN8 + " BLOB, "
                    + COLUMN9 + " TEXT, "
                    + COLUMN10 + " TEXT, "
                    + COLUMN11 + " TEXT, "
                    + COLUMN12 + " BLOB, "
                    + COLUMN13 + " TEXT, "
                    + COLUMN14 + " TEXT,"
                    + COLUMN15 + " BLOB, "
                    + COLUMN16 + " TEXT)";
            
    private String TAG = "NewSmartBandRecord";
    /**
     * Reused by the tab navigation methods and by onRequestResult, so extras put on it for one
     * navigation stay on it for the next.
     */
    private Intent intent = new Intent();
    private Bundle bData = new Bundle();
    public UserInfo userinfo;
    /**
     * Built in onCreate on the UI thread. The sleep-analysis worker thread sends its result code
     * here, so follow-up service calls and toasts run on the UI thread.
     */
    private Handler mAnalyzeHandler;
    private  String mDeviceAddress; 
    /**
     * Saved by requestPermission together with mFirmwareVersion and mType, so onRequestResult and
     * onGpsEnableResult can start the background service once permission or location has been
     * granted.
     */
    private String mMacAddress;
    private String mType;
    
    //************ A2 using ****************// 
    private static final int PEDO_SCAN_TIMEOUT = 15;// A2 device scan timeout
    /**
     * Both timeouts count ticks of countRunnable, one per second. Once data has arrived the link
     * closes after more than 8 quiet ticks; before any data it waits more than 15.
     */
    private static final int PEDO_SYNC_TIMEOUT = 8;// sync timeout
    /**
     * Stays null until btLink sets PAIR for a first search. A successful pairing switches it to
     * NORMAL, and a failed one sets it back to PAIR.
     */
    private BroadcastType mBroadcastType;// save the connected device type 
    private List<DeviceType> mScanDeviceType;// device types to scan for
    /**
     * Seconds since the last packet or state change. The counter runnables raise it each tick, and
     * each received record or connect resets it to 0, so timeouts measure quiet time and not total
     * time.
     */
    private int measurementDataWaitCount;// could not get measurement data counter 
    /**
     * Packets received in the current sync. A value of 0 means nothing has arrived yet, which
     * makes countRunnable use the longer scan timeout; cancelBTLink resets it.
     */
    private int measurement_data_cnt;
    private LsBleManagerA2  mLsBleManagerA2; // this instance will operate the connector
    private ProgressDialog BTprogressDialog;
    /**
     * Temporary pedometer samples that uploadData reads back from the database. parserSleepData
     * sorts and consumes them and then clears the list.
     */
    private List<Pedometer_Object> PedometerDataArray; // receive the a2 data in this objet
    private Pedometer_Object PedometerData; 
    private TextView sportTargetTv, sportTodayStepsTv, sportCalorieTv, sportDistanceTv, sportExerciseTimeTv, sportReachingRateTv, sleepDateTv,
    sleepTimeTv, wakeUpTimeTv, sleepTotalTimeTv, deepSleepTv, lightSleepTv, awakeSleepTv,  heartRateTv, heartRateTimeTv,
    maximumHeartRateTv, minimumHeartRateTv, averageHeartRateTv;
    /**
     * True from the user's confirmation of pairing until the pair result or a new search.
     * onDestroy and cancelBTLink cancel the A2 pairing only while it is set, and pairCountRunnable
     * shows pairing text instead of search text.
     */
    private boolean isPairingProcess;// "pairing process" flag; for a2 sdk initialization
    private boolean isScanning;
	private TextView Display_bt_device;
    private ViewPager mViewPager;
    private View viewHeartRate;
    private  AlertDialog gpsAlertDialog;
	private ProgressDialog progressDialog;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Request codes matched in onActivityResult; the camera scan and the Bluetooth enable request
	 * are started from this class.
	 */
	private final static int CAMERA_SCAN_REQUEST = 1;
	private final static int REQUEST_ENABLE_BT = 0;
	private final static int REQUEST_LOCATION_SOURCE = 2;
	private final static int REQUEST_FOR_NOTIFICATION_LISTENER = 3;

    /**
     * Page indexes in pager order. HEART_RATE_VIEW only exists as a page while the page set built
     * by haveHeartRateView is in use.
     */
    private final static int SPORT_VIEW = 0;
    private final static int SLEEP_VIEW = 1;
    private final static int HEART_RATE_VIEW = 2;
    public final static int UN_UPLOAD = 0;
    public final static int ALL = 1;
    public final static int UPLOAD = 2;
    public final static int DELETE = 3;

	/**
	 * Kept in step with the pager by onPageSelected and the tab listener. setView, goShare and
	 * goToChartActivity branch on it to pick the page to draw, share or chart.
	 */
	private int currentPage = SPORT_VIEW; // 目前頁面
	public final int focus_color = 0xFF000000; // 目前項目的文字顏色
	public final int nonfocus_color = 0xFF93845F; // 非目前項目的文字顏色
	/**
	 * Set once a band in pairing state is found; bt_runnable stops retrying the search when it is
	 * true.
	 */
	private boolean discover_device = false;
	/**
	 * True while a manual link is in progress. btLink toggles on it, and cancelBTLink does its
	 * teardown and upload only while it is set.
	 */
	private boolean bt_on = false;
	private boolean have_ring_paired = false;
	/**
	 * Built only on the Bluetooth LE path in onCreate, so it stays null on a phone without LE
	 * support.
	 */
	private LeDeviceListAdapter mLeDeviceListAdapter = null;
	/**
	 * The bound band, or null after unbinding. Its firmware and hardware version strings choose
	 * between the background-service path and the manual link path throughout the class.
	 */
	private LsDeviceInfo device_out = new LsDeviceInfo();
	private SQLiteDatabase db = null;
	/**
	 * Last-update stamp sent to the cloud with device changes. It is reloaded from the LastUpdated
	 * column, replaced by pairing times and cloud dates, and reset by clearDeviceDB.
	 */
	private String mLastUpdated = "2009-01-01 00:00:00";
	/**
	 * Separate handlers let each timer be cancelled alone with removeCallbacks: bt_handler for the
	 * search retries, countHandler for the sync watchdog and pairCountHandler for the search and
	 * pairing counter.
	 */
	private Handler bt_handler = new Handler();
	private Handler countHandler = new Handler();
	private Handler pairCountHandler = new Handler();
	/**
	 * Used only by parserSleepData; true when the last processed sample left a sleep session open.
	 */
	private boolean sleepStatus = false;
	private boolean isLearned = false;
	private Handler powerHandler = new Handler();
	// 目標步數，取自 sportConfig
	private int autoTargetSteps = 0;
	/**
	 * Label of the last packet kind received by the A5 callback. It is shown in the progress text,
	 * and an empty value means no records have arrived since the last connect or disconnect.
	 */
	private String message = "";
	/**
	 * -1 when idle or after a failure, 0 after an upload succeeded, 2 or 6 when the server result
	 * forced a logout. setView shows the upload-done message only while it is 0.
	 */
	private int uploadResult = -1;
	/**
	 * Set by the analysis worker and cleared by mAnalyzeHandler, so analyzeSleepThread does not
	 * start a second analysis while one is running.
	 */
	private boolean inAnalyzeFlag = false;
	private Handler bleSyncCountHandler = new Handler();
	/**
	 * Number shown after the synchronizing label. It rises once per received record and once a
	 * second while bleSyncCountRunnable is scheduled.
	 */
	private int bleSyncCount = 0;
	/**
	 * The background service started and stopped for bands on the service path. The same class is
	 * used in both calls, so changing it changes both.
	 */
	private Class BleStartDataReceiveServiceClass = BleStartDataReceiveHeartRateFixService.class;
	/**
	 * Chooses what onRequestResult and onGpsEnableResult do after permissions: true runs btLink,
	 * false starts the background service with the saved mMacAddress, mFirmwareVersion and mType.
	 */
	private boolean isA2SmartBand = false;
	/**
	 * false only after goToShare, so a granted storage permission leads to the screenshot share
	 * instead of a Bluetooth action.
	 */
	private boolean bt_or_share = true;
	/**
	 * Values of typeMode read by onRequestResult: PAIR_SET opens the QR scanner, BT_SHARE starts
	 * Bluetooth or sharing.
	 */
	private final int PAIR_SET = 1;
	private final int BT_SHARE = 2;
	// LS Device info
	private String mDeviceType;
	private String mDeviceName;
	private String mDeviceBroadcastID;
	private String mDeviceModelnum;
	/**
	 * false when the phone lacks Bluetooth LE or runs below API 18. The BLE managers are then
	 * never created, and onDestroy and cancelBTLink skip them.
	 */
	private boolean LeSupport = true;
	/**
	 * Number of bt_runnable retries in the current search; the fourth run ends the search.
	 */
	private int bt_repeater;

	private TextView bleStatusTv;

	/**
	 * Only a result of "0" marks the config as downloaded and redraws. Either way the cloud device
	 * lookup follows, so the bound band is refreshed even when the download failed.
	 */
	BroadcastReceiver onDownLoadSportConfigService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			if (intent.getStringExtra("result").equals("0")) {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NewSmartBandRecord.this);
				sp.edit().putBoolean("sport_target_downloaded", true).apply();
				setView(false);
			} else {
				Toast.makeText(NewSmartBandRecord.this,
						getResources().getString(R.string.cannot_connect_to_internet), 2000).show();
			}
			getUserDeviceInfo();
		}
	};

	/**
	 * Result "0" continues the upload chain through uploadData. Result "2" logs the user out and
	 * shows a dialog whose only button opens the login screen. Any other value ends the chain with
	 * the failure message.
	 */
	BroadcastReceiver onUploadJsonSleepRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			String result = intent.getExtras().getString("result").trim();

			if (result.equals("0")) {
				uploadResult = 0;
				uploadData();
			} else {
				if (result.equals("2")) {
					uploadResult = 2;
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
					}
					// The user is logged out before the dialog appears, and the dialog cannot be
					// cancelled, so the only way on is the login screen, which receives the user
					// name.
					dbHelper.logoutUser();
					Intent it = new Intent();
					it.putExtra("name", userinfo.getUserName());
					it.setClass(NewSmartBandRecord.this, login.class);

					AlertDialog.Builder builder = new AlertDialog.Builder(NewSmartBandRecord.this);
					View msgView = LayoutInflater.from(NewSmartBandRecord.this).inflate(R.layout.center_text_dialog,
							null);
					TextView tvMessage = (TextView) msgView.findViewById(R.id.tvMessage);
					tvMessage.setText(getString(R.string.cert_error));
					builder.setView(msgView);

					builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startActivity(it);
							finish();
						}
					});

					AlertDialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.show();
				} else {
					uploadResult = -1;
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
					}
					Back(getResources().getString(R.string.smart_band_record_upload_failed));
				}
			}
		}
	};

	/**
	 * Same handling as the sleep upload receiver, except that an empty result also counts as
	 * success and continues the chain.
	 */
	BroadcastReceiver onUploadJsonSportRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			String result = intent.getExtras().getString("result").trim();
			Log.d(TAG, "onUploadJsonSportRecordService result=" + result);

			if (result.equals("0") || result.length() == 0) {
				uploadResult = 0;
				uploadData();
			} else {
				if (result.equals("2")) {
					uploadResult = 2;
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
					}
					dbHelper.logoutUser();
					Intent it = new Intent();
					it.putExtra("name", userinfo.getUserName());
					it.setClass(NewSmartBandRecord.this, login.class);

					AlertDialog.Builder builder = new AlertDialog.Builder(NewSmartBandRecord.this);
					View msgView = LayoutInflater.from(NewSmartBandRecord.this).inflate(R.layout.center_text_dialog,
							null);
					TextView tvMessage = (TextView) msgView.findViewById(R.id.tvMessage);
					tvMessage.setText(getString(R.string.cert_error));
					builder.setView(msgView);

					builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startActivity(it);
							finish();
						}
					});

					AlertDialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.show();
				} else {
					uploadResult = -1;
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
					}
					Back(getResources().getString(R.string.smart_band_record_upload_failed));
				}
			}
		}
	};

	/**
	 * Reply to an add-user-key request sent from the serial-number entry. With the flag extra set,
	 * the reply carries MAC, firmware and date, and the band is stored as a heart-rate wristband;
	 * without it only the labels change and the match dialog appears. Any failure removes the
	 * stored pedometer rows and resets the binding.
	 */
	BroadcastReceiver onAddUserKeyByUserService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}

			String result = intent.getExtras().getString("result").trim();

			inputSNFlag = intent.getExtras().getBoolean("flag");
			if (result.equals("0")) {
				if (inputSNFlag) {
					String FW = intent.getExtras().getString("FW");
					String type = "";
					// Only these three firmware codes get the type A5. For others the type stays
					// empty, and saveHRMSmartWristband stores it as the device name, model and
					// hardware version.
					if (FW.equals("A882") || FW.equals("A883") || FW.equals("A856")) {
						type = "A5";
					}
					intent.getExtras().getString("Mac");
					saveHRMSmartWristband(intent.getExtras().getString("Mac"), FW, type,
							intent.getExtras().getString("date"), true);
				} else {

					Display_bt_device.setText(getResources().getString(R.string.GSH_smart_band));
					btnBTdel.setText(R.string.unbind);

					AlertDialog.Builder builder = new AlertDialog.Builder(NewSmartBandRecord.this);
					View msgView = LayoutInflater.from(NewSmartBandRecord.this)
							.inflate(R.layout.smart_band_match_ok_dialog, null);
					builder.setView(msgView);
					final AlertDialog dialog = builder.create();
					View vBtn = msgView.findViewById(R.id.tvOk);
					vBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
					dialog.show();

				}
			} else {
				// The local row, the adapter entry and device_out are all cleared, so the screen
				// returns to its unbound state.
				deleteDeviceDB();
				Display_bt_device.setText(getResources().getString(R.string.not_match_smart_band));
				btnBTdel.setText(R.string.bind);
				device_out = null;
				have_ring_paired = false;
				mLeDeviceListAdapter.clear();

				Toast.makeText(NewSmartBandRecord.this, R.string.operate_failed_try_again_later, Toast.LENGTH_LONG)
						.show();
				Log.d("bella", "1606");
			}
		}
	};
	/**
	 * Same handling as onAddUserKeyByUserService, for the request that
	 * LeDeviceListAdapter.addDevice sends after an A2 pairing.
	 */
	BroadcastReceiver onAddUserKeyByUserA2Service = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}

			String result = intent.getExtras().getString("result").trim();

			inputSNFlag = intent.getExtras().getBoolean("flag");
			if (result.equals("0")) {
				if (inputSNFlag) {
					String FW = intent.getExtras().getString("FW");
					String type = "";
					if (FW.equals("A882") || FW.equals("A883") || FW.equals("A856")) {
						type = "A5";
					}
					intent.getExtras().getString("Mac");
					saveHRMSmartWristband(intent.getExtras().getString("Mac"), FW, type,
							intent.getExtras().getString("date"), true);
				} else {

					Display_bt_device.setText(getResources().getString(R.string.GSH_smart_band));
					btnBTdel.setText(R.string.unbind);

					AlertDialog.Builder builder = new AlertDialog.Builder(NewSmartBandRecord.this);
					View msgView = LayoutInflater.from(NewSmartBandRecord.this)
							.inflate(R.layout.smart_band_match_ok_dialog, null);
					builder.setView(msgView);
					final AlertDialog dialog = builder.create();
					View vBtn = msgView.findViewById(R.id.tvOk);
					vBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();

				}
			} else {
				deleteDeviceDB();
				Display_bt_device.setText(getResources().getString(R.string.not_match_smart_band));
				btnBTdel.setText(R.string.bind);
				device_out = null;
				have_ring_paired = false;
				mLeDeviceListAdapter.clear();

				Toast.makeText(NewSmartBandRecord.this, R.string.operate_failed_try_again_later, Toast.LENGTH_LONG)
						.show();
				Log.d("bella", "1662");
			}

		}
	};
	/**
	 * Only a result of "0" clears the binding. On any other result the band stays bound and the
	 * only visible effect is the closed progress dialog.
	 */
	BroadcastReceiver onDeleteUserKeyByUserService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}

			String result = intent.getExtras().getString("result").trim();

			if (result.equals("0")) {
				deleteDeviceDB();
				Display_bt_device.setText(getResources().getString(R.string.not_match_smart_band));
				btnBTdel.setText(R.string.bind);
				device_out = null;
				have_ring_paired = false;
				mLeDeviceListAdapter.clear();

				Toast.makeText(NewSmartBandRecord.this, "Delete BT Device", 1000).show();
			}
		}
	};
	/**
	 * Refreshes userinfo from the database; a success result triggers nothing further here.
	 */
	BroadcastReceiver onGetOriginalSleepRecordsService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			Log.d(TAG, "onGetOriginalSleepRecordsService receiver");

			userinfo = dbHelper.getLoginUserInfo();
			String result = intent.getExtras().getString("result").trim();
			if (result.equals("0")) {

			}
		}
	};
	/**
	 * A successful raw-sleep upload restarts uploadData, which sends the next raw record or moves
	 * on to the next record kind. A failure ends the chain without a message.
	 */
	BroadcastReceiver onAddOriginalSleepRecordsService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			String result = intent.getExtras().getString("result").trim();
			Log.d(TAG, "onAddOriginalSleepRecordsService receiver " + result);

			if (result.equals("0")) {
				uploadData();
			}
		}
	};
	/**
	 * A successful delete of uploaded raw sleep records restarts the upload chain; other results
	 * end it quietly.
	 */
	BroadcastReceiver onDeleteOriginalSleepRecordsService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			String result = intent.getExtras().getString("result").trim();

			if (result.equals("0")) {
				uploadData();
			}
		}
	};
	/**
	 * Beyond the shared "0" and "2" handling, "5" continues the chain like a success, and "6" logs
	 * out through commonfun.Logout without the login dialog.
	 */
	BroadcastReceiver onUploadJsonHeartRateRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			userinfo = dbHelper.getLoginUserInfo();
			String result = intent.getExtras().getString("result").trim();

			if (result.equals("0")) {
				uploadResult = 0;
				uploadData();
			} else {
				if (result.equals("2")) {
					uploadResult = 2;
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
					}
					dbHelper.logoutUser();
					Intent it = new Intent();
					it.putExtra("name", userinfo.getUserName());
					it.setClass(NewSmartBandRecord.this, login.class);

					AlertDialog.Builder builder = new AlertDialog.Builder(NewSmartBandRecord.this);
					View msgView = LayoutInflater.from(NewSmartBandRecord.this).inflate(R.layout.center_text_dialog,
							null);
					TextView tvMessage = (TextView) msgView.findViewById(R.id.tvMessage);
					tvMessage.setText(getString(R.string.cert_error));
					builder.setView(msgView);

					builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startActivity(it);
							finish();
						}
					});

					AlertDialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.show();
				} else if (result.equals("5")) {
					uploadResult = 0;
					uploadData();
				} else if (result.equals("6")) {
					uploadResult = 6;
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
					}
					commonfun.Logout(NewSmartBandRecord.this, false);
				} else {
					uploadResult = -1;
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
					}
					Back(getResources().getString(R.string.smart_band_record_upload_failed));
				}
			}
		}
	};
	/**
	 * After the cloud removes the band, bands on the background-service path have their service
	 * stopped. The call-reminder and alarm tables are then created through the database helper,
	 * the local binding is cleared and the heart-rate page is removed.
	 */
	BroadcastReceiver onDeleteHRMSmartWristbandService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			String result = intent.getExtras().getString("result").trim();
			if (result.length() > 0) {
				if (result.equals("0")) {
					if ((device_out != null) && (device_out.getFirmwareVersion() != null)) {
						if (device_out.getFirmwareVersion().equals("A883")
								|| device_out.getFirmwareVersion().equals("A856")
								|| device_out.getFirmwareVersion().equals("T061")) {
							stopBleDataReceiveService();
						}
					}

					// This local db is a different handle from the bt_device.db field, taken from
					// the app's database helper.
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					dbHelper.createCallReminderTableV17(db);
					dbHelper.createAlarmClockTableV17(db);
					clearDeviceDB();
					noHeartRateView();
				}
			}
		}
	};
	/**
	 * Reply to a band added from a QR scan. Success stores the band and shows the match dialog.
	 * Any other non-empty result is retried as an update of the same MAC, firmware and type with
	 * the current time, and onUpdateHRMSmartWristbandService handles that reply.
	 */
	BroadcastReceiver onAddHRMSmartWristbandService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			String result = intent.getExtras().getString("result").trim();

			if (result.length() > 0) {
				if (result.equals("0")) {
					saveHRMSmartWristband(intent.getExtras().getString("MacAddress").toUpperCase(),
							intent.getExtras().getString("FirmwareVersion"), intent.getExtras().getString("Type"),
							intent.getExtras().getString("CreateDate"), true);
				} else {
					progressDialog = ProgressDialog.show(NewSmartBandRecord.this, "",
							getResources().getString(R.string.processing), true, false);
					// The cloud services get local time in the yyyy-MM-dd'T'HH:mm:ss form, the
					// same form every service call in this class uses.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					Date now = new Date();
					String strnow = sdf.format(now);
					Intent it = new Intent();
					it.setClass(NewSmartBandRecord.this, UpdateHRMSmartWristbandService.class);
					it.putExtra("MacAddress", intent.getExtras().getString("MacAddress").toUpperCase());
					it.putExtra("FirmwareVersion", intent.getExtras().getString("FirmwareVersion"));
					it.putExtra("Type", intent.getExtras().getString("Type"));
					it.putExtra("CreateDate", strnow);
					startService(it);
				}
			}
		}
	};
	/**
	 * Success stores the band. A failure shows the server's Message extra, and an empty result
	 * shows the generic retry message.
	 */
	BroadcastReceiver onUpdateHRMSmartWristbandService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			String result = intent.getExtras().getString("result").trim();

			if (result.length() > 0) {
				if (result.equals("0")) {
					saveHRMSmartWristband(intent.getExtras().getString("MacAddress").toUpperCase(),
							intent.getExtras().getString("FirmwareVersion"), intent.getExtras().getString("Type"),
							intent.getExtras().getString("CreateDate"), true);
				} else {
					Toast.makeText(NewSmartBandRecord.this, intent.getExtras().getString("Message").trim(),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(NewSmartBandRecord.this, R.string.operate_failed_try_again_later, Toast.LENGTH_LONG)
						.show();
				Log.d("bella", "2509");
			}
		}
	};
	/**
	 * Answer to getHRMSmartWristbandService, the fallback when the user-key lookup found nothing.
	 * Success stores the band without the match dialog, since pair_ok is false. Any other result,
	 * empty included, falls back to the copy in bt_device.db.
	 */
	BroadcastReceiver onGetHRMSmartWristbandService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			String result = intent.getExtras().getString("result").trim();

			if (result.length() > 0) {
				if (result.equals("0")) {
					saveHRMSmartWristband(intent.getExtras().getString("MacAddress"),
							intent.getExtras().getString("FirmwareVersion"), intent.getExtras().getString("Type"),
							intent.getExtras().getString("LastUpdated"), false);
				} else {
					result = "-1";
				}
			} else {
				result = "-1";
			}

			if (result.equals("-1")) {
				connectPedoFromLocalDB();
			}

		}
	};
	/**
	 * The background service has started receiving. The temporary values shown over database
	 * figures are emptied, the sync counter stops, and the link button shows connected but is not
	 * clickable. uploadData then pushes whatever the service has already stored.
	 */
	BroadcastReceiver onBleStartDataReceiveService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			Log.d(TAG, "onBleStartDataReceiveService onReceive()");

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NewSmartBandRecord.this);
			sp.edit().putString("Steps_temp", "").apply();
			sp.edit().putString("ExerciseTime_temp", "").apply();
			sp.edit().putString("Calories_temp", "").apply();
			sp.edit().putString("Distance_temp", "").apply();
			sp.edit().putString("HeartRate_temp", "").apply();
			sp.edit().putString("HeartRateTime_temp", "").apply();
			bleSyncCount = 0;
			bleSyncCountHandler.removeCallbacks(bleSyncCountRunnable);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bleStatusTv.setText(R.string.ble_connected);
					CommonFunction.stopFlick(btnBTlink);
					btnBTlink.setVisibility(View.VISIBLE);
					btnBTlink.setClickable(false);
					btnBTlink.setBackgroundResource(R.drawable.bt_button);
				}
			});

			uploadData();
		}
	};

	/**
	 * Sent by the background service when the band's link changes; the state is read again from
	 * LsBleManager instead of from the intent. On connect the band gets the call-reminder and
	 * alarm settings. T061 bands also get step goal, screen, wearing, heart-rate and night
	 * settings, plus the message reminder when notification access is on; otherwise the user is
	 * asked to open the notification listener settings.
	 */
	BroadcastReceiver onBleDeviceConnectStateChange = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			Log.d(TAG, "onBleDeviceConnectStateChange");
			if (device_out != null && device_out.getMacAddress() != null) {
				if (mLsBleManager.checkDeviceConnectState(device_out.getMacAddress()).equals(
						DeviceConnectState.CONNECTED_SUCCESS)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bleSyncCount = 0;
							bleStatusTv.setText(R.string.ble_connected);
							CommonFunction.stopFlick(btnBTlink);
							btnBTlink.setVisibility(View.VISIBLE);
							btnBTlink.setClickable(false);
							btnBTlink.setBackgroundResource(R.drawable.bt_button);
						}
					});
					CommonFunction.setCallReminderAndAlarmClock(NewSmartBandRecord.this, mLsBleManager);

					if (device_out.getFirmwareVersion().equals("T061")) {
						CommonFunction.setStepGoal(NewSmartBandRecord.this, mLsBleManager);
						CommonFunction.setScreenMode(NewSmartBandRecord.this, mLsBleManager);
						CommonFunction.setWearingStyle(NewSmartBandRecord.this, mLsBleManager);
						CommonFunction.setHeartRateEn(NewSmartBandRecord.this, mLsBleManager);
						CommonFunction.setNightMode(NewSmartBandRecord.this, mLsBleManager);
						if (commonfun.NotificationListenerIsOpen(NewSmartBandRecord.this)) {
							dbHelper.updateMessageReminderSetting(1);
							CommonFunction.setMessageReminder(NewSmartBandRecord.this, mLsBleManager);
						} else {
							openNotificationListenerDialog();
						}
					}
				} else {
					// Not connected: the counter stops and the button flashes slowly, once a
					// second, while the service looks for the band.
					bleSyncCount = 0;
					bleSyncCountHandler.removeCallbacks(bleSyncCountRunnable);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bleStatusTv.setText(R.string.ble_searching);
							btnBTlink.setVisibility(View.VISIBLE);
							btnBTlink.setBackgroundResource(R.drawable.bt_button);
							CommonFunction.startFlick(btnBTlink, 1000);
						}
					});
				}
			}
		}
	};

	/**
	 * Each broadcast pushes bleSyncCountRunnable back by a second. The counter therefore ticks
	 * only after a full second passes with no new broadcast, and then once a second until a start
	 * or state change removes it. The faster 300 ms flicker marks an active sync.
	 */
	BroadcastReceiver onBleDataReceiving = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			Log.d(TAG, "onBleDataReceiving bleSyncCount=" + bleSyncCount);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bleSyncCountHandler.removeCallbacks(bleSyncCountRunnable);
					bleSyncCountHandler.postDelayed(bleSyncCountRunnable, 1000);
					bleStatusTv.setText(getResources().getString(R.string.ble_synchronizing) + " " + bleSyncCount);
					btnBTlink.setVisibility(View.VISIBLE);
					btnBTlink.setBackgroundResource(R.drawable.bt_button);
					CommonFunction.startFlick(btnBTlink, 300);
				}
			});
		}
	};
	/**
	 * Values from the service go into the *_temp preferences, which setSportView and
	 * setHeartRateView prefer over database rows. Steps are taken only when neither empty nor "0",
	 * and exercise time, calories and distance are stored only alongside such steps. Heart rate is
	 * taken only when it is not empty, "0" or "-1".
	 */
	BroadcastReceiver onBlePedoDataReceived = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bleSyncCount++;
					bleStatusTv.setText(getResources().getString(R.string.ble_synchronizing) + " " + bleSyncCount);

					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NewSmartBandRecord.this);
					if (intent.hasExtra("Steps")) {
						String steps = intent.getExtras().getString("Steps").trim();
						if (!steps.equals("") && !steps.equals("0")) {
							sp.edit().putString("Steps_temp", steps).apply();
							if (intent.hasExtra("ExerciseTime")) {
								String exerciseTime = intent.getExtras().getString("ExerciseTime").trim();
								if (!exerciseTime.equals("")) {
									sp.edit().putString("ExerciseTime_temp", exerciseTime).apply();
								}
							}
							if (intent.hasExtra("Calories")) {
								String calories = intent.getExtras().getString("Calories").trim();
								if (!calories.equals("")) {
									sp.edit().putString("Calories_temp", calories).apply();
								}
							}
							if (intent.hasExtra("Distance")) {
								String distance = intent.getExtras().getString("Distance").trim();
								if (!distance.equals("")) {
									sp.edit().putString("Distance_temp", distance).apply();
								}
							}

							Log.d(TAG, "onBlePedoDataReceiving steps=" + steps);

							setView(false);
						}
					}

					if (intent.hasExtra("HeartRate")) {
						String heartRate = intent.getExtras().getString("HeartRate").trim();
						if (!heartRate.equals("") && !heartRate.equals("0") && !heartRate.equals("-1")) {
							sp.edit().putString("HeartRate_temp", heartRate).apply();
							if (intent.hasExtra("HeartRateTime")) {
								String heartRateTime = intent.getExtras().getString("HeartRateTime").trim();
								if (!heartRateTime.equals("")) {
									sp.edit().putString("HeartRateTime_temp", heartRateTime).apply();
								}
							}

							Log.d(TAG, "onBlePedoDataReceiving HR=" + heartRate);

							setView(false);
						}
					}
				}
			});
		}
	};

	/**
	 * Reposts itself every second until a caller removes it; no count limit stops it.
	 */
	Runnable bleSyncCountRunnable = new Runnable() {
		@Override
		public void run() {
			bleSyncCount++;
			bleSyncCountHandler.postDelayed(bleSyncCountRunnable, 1000);
			Log.d(TAG, "bleSyncCountRunnable bleSyncCount=" + bleSyncCount);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bleStatusTv.setText(getResources().getString(R.string.ble_synchronizing) + " " + bleSyncCount);
				}
			});
		}
	};
	/**
	 * Tab clicks set currentPage before moving the pager, so onPageSelected then sees no page
	 * change and does not redraw.
	 */
	TabSwitcher.OnItemClickListener onItemClickListener = new TabSwitcher.OnItemClickListener() {

		@Override
		public void onItemClickListener(View view, int position) {
			switch (position) {
			case SPORT_VIEW:
				currentPage = SPORT_VIEW;
				mViewPager.setCurrentItem(SPORT_VIEW);
				break;
			case SLEEP_VIEW:
				currentPage = SLEEP_VIEW;
				mViewPager.setCurrentItem(SLEEP_VIEW);
				break;
			case HEART_RATE_VIEW:
				currentPage = HEART_RATE_VIEW;
				mViewPager.setCurrentItem(HEART_RATE_VIEW);
				break;

			}
		}

	};

	/**
	 * 實作接收資料回調的function
	 */
	private ReceiveDataCallbackA2 mReceiveDataCallbackA2 = new ReceiveDataCallbackA2() {

		// End of an A2 sync. Both counters stop, and the band leaves LsBleManager's measure list
		// by broadcast ID before the link is torn down. cancelBTLink then stores and uploads the
		// received data for bands outside the background-service path.
		@Override
		public void onReceiveDataComplete(final OnProtocolHandleListener.UploadResultsStatus status) {
			System.out.println("onReceiveDataComplete " + status);
			// 先把計時的停掉
			countHandler.removeCallbacks(countRunnable);
			pairCountHandler.removeCallbacks(pairCountRunnable);
			if (device_out != null && device_out.getBroadcastID() != null) {
				mLsBleManager.deleteMeasureDevice(device_out.getBroadcastID());
			}

			if (status.equals(OnProtocolHandleListener.UploadResultsStatus.UPLOAD_SUCCESSFULLY)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cancelBTLink();
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BTprogressDialog.cancel();
						cancelBTLink();
						Toast.makeText(NewSmartBandRecord.this, R.string.operate_failed_try_again_later,
								Toast.LENGTH_SHORT).show();
						Log.d("bella", "4080");
					}
				});
			}
		}

		@Override
		public void onDeviceConnectStateChange(com.calrovia.bleA2.DeviceConnectState connectState, String broadcastId) {
			System.out.println("onDeviceConnectStateChange " + broadcastId + " " + connectState);
			if (connectState.equals(DeviceConnectState.DISCONNECTED)) {
				// 先把計時的停掉
				countHandler.removeCallbacks(countRunnable);
			} else if (connectState.equals(DeviceConnectState.CONNECTED_SUCCESS)) {
				measurementDataWaitCount = 0;
			}
		}

		// Each sample replaces the *_temp preferences with its own totals, so the sport page shows
		// the latest sample. The sample is always stored as a temporary sport record; a non-zero
		// sleep status also stores it as a temporary sleep sample for parserSleepData.
		@Override
		public void onReceivePedometerData(PedometerData pData) {
			if (pData != null) {
				measurementDataWaitCount = 0;
				System.err.println("receive pedometer data:" + pData.toString());

				String pData_date = pData.getDate();
				measurement_data_cnt = measurement_data_cnt + 1;
				int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date ChgDate = null;
				try {
					// The device date arrives as "yyyy-MM-dd HH:mm:ss" and is stored as
					// "yyyy/MM/dd HH:mm:ss". A sample whose date does not parse is dropped.
					ChgDate = sdf.parse(pData_date);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				String pData_DatenewFormat = formatter.format(ChgDate);
				System.err.println("receive ChgDate:" + pData_DatenewFormat);

				// The temporary heart rate is emptied, so during an A2 sync the heart-rate page
				// falls back to stored rows.
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NewSmartBandRecord.this);
				sp.edit().putString("HeartRate_temp", "").apply();
				sp.edit().putString("HeartRateTime_temp", "").apply();
				// Steps shown are walk plus run steps, so 1200 walk and 300 run steps are stored
				// as "1500"; calories are rounded to a whole number.
				sp.edit().putString("Steps_temp", String.valueOf(pData.getWalkSteps() + pData.getRunSteps())).apply();
				sp.edit().putString("ExerciseTime_temp", String.valueOf(pData.getExerciseTime())).apply();
				sp.edit().putString("Calories_temp", String.valueOf(Math.round(pData.getCalories()))).apply();
				sp.edit().putString("Distance_temp", String.valueOf(pData.getDistance())).apply();

				// 儲存運動資料
				if (pData.getSleepStatus() == 0) { // 不在睡覺時間則只儲存計步資料
					// Both branches store the same sport record; only the extra sleep sample
					// differs.
					SportRecord addSpt = new SportRecord(userid, "420",
							getResources().getString(R.string.smart_band), null,
							(float) pData.getCalories(),
							pData.getExerciseTime(), pData_DatenewFormat, String.valueOf(pData.getDistance()),
							pData.getWalkSteps() + pData.getRunSteps(), "Y", null, null, null, null, null, null, null,
							null, null, 0, 1);
					dbHelper.addSportRecordTemp(addSpt);
				} else { // 在睡覺時間則需儲存運動資料及睡眠資料
					SportRecord addSpt = new SportRecord(userid, "420",
							getResources().getString(R.string.smart_band), null,
							(float) pData.getCalories(),
							pData.getExerciseTime(), pData_DatenewFormat, String.valueOf(pData.getDistance()),
							pData.getWalkSteps() + pData.getRunSteps(), "Y", null, null, null, null, null, null, null,
							null, null, 0, 1);
					dbHelper.addSportRecordTemp(addSpt);
					dbHelper.addSleepRecordTemp(userid, pData_DatenewFormat, pData.getSleepStatus(),
							pData.getIntensityLevel(), pData.getWalkSteps());
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showBTProgressDialog(
								getResources().getString(R.string.please_wait_do_not_turn_off_phone) + "\n"
										+ getResources().getString(R.string.processing) + measurement_data_cnt,
								getResources().getString(R.string.strCancel));
					}
				});
			} else {
				Log.i(TAG, "Pedometer Measurement Data Null");
			}
		}

	};

	/**
	 * 實作接收資料回調的function
	 */
	private ReceiveDataCallback mReceiveDataCallback = new ReceiveDataCallback() {

		// Packet handler for A5 bands. Each packet restarts the one-second watchdog from zero,
		// then the packet kind decides what is stored: daily or hourly step lists become temporary
		// sport records, heart-rate lists become one or two 288-slot day strings, and sleep lists
		// become raw hex sleep records for later analysis. Device-info packets are only logged.
		@Override
		public void onReceivePedometerMeasureData(Object dataObject, PacketProfile packetType, String devicePassword) {
			measurement_data_cnt++;
			measurementDataWaitCount = 0;
			int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());

			Calendar cal = Calendar.getInstance();
			TimeZone tz = cal.getTimeZone();
			Log.d("Time zone: ", tz.getDisplayName());
			// Times are formatted in the phone's default zone, so the band's UTC seconds become a
			// local date and a local five-minute slot.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			sdf.setTimeZone(tz);

			// 先把計時的停掉
			countHandler.removeCallbacks(countRunnable);
			// Restarting the watchdog here keeps countRunnable from timing out while packets keep
			// arriving.
			countHandler.postDelayed(countRunnable, 1000);
			if (packetType == PacketProfile.PEDOMETER_DEVIE_INFO && dataObject instanceof PedometerInfo) {
				PedometerInfo pedometerInfo = (PedometerInfo) dataObject;
				System.out.println("MacAddress=" + pedometerInfo.getMacAddress());
				System.out.println("ModelNumber=" + pedometerInfo.getModelNumber());
				System.out.println("SoftwareVersion=" + pedometerInfo.getSoftwareVersion());
			} else if (packetType == PacketProfile.DAILY_MEASUREMENT_DATA
					|| packetType == PacketProfile.PER_HOUR_MEASUREMENT_DATA) {
				// The list holds the LsBleManager pedometer bean, not the A2 PedometerData
				// imported above, which is why the fully qualified name is used.
				List<com.calrovia.ble.bean.PedometerData> pedometerDataList = (List<com.calrovia.ble.bean.PedometerData>) dataObject;
				System.out.println("pedometerDataList=" + pedometerDataList);
				message = getResources().getString(R.string.pedo_data);
				for (com.calrovia.ble.bean.PedometerData pedoData : pedometerDataList) {
					long timestamp = pedoData.getUtc();
					// A UTC of 0 marks a record without a time; it is skipped instead of being
					// stored at the epoch.
					if (timestamp != 0) {
						String localTime = sdf.format(new Date(timestamp * 1000));
						Log.d(TAG, "STEP UTC:" + timestamp + " to Local Time:" + localTime);
						SportRecord addSpt = new SportRecord(userid, "420",
								getResources().getString(R.string.smart_band), null,
								(float) pedoData.getCalories(), pedoData.getExerciseTime(), localTime,
								String.valueOf(pedoData.getDistance()), pedoData.getWalkSteps() + pedoData.getRunSteps(),
								"Y", null, null, null, null, null, null, null, null, null, 0, 1);
						dbHelper.addSportRecordTemp(addSpt);
					} else {
						Log.d(TAG, "STEP UTC = 0");
					}
				}
			} else if (packetType == PacketProfile.HEART_RATE_DATA && dataObject instanceof PedometerHeartRateData) {
				PedometerHeartRateData heartRateData = (PedometerHeartRateData) dataObject;
				System.out.println("heartRateData=" + heartRateData);
				message = getResources().getString(R.string.heart_rate_data);
				long timestamp = heartRateData.getUtc();
				if (timestamp != 0 && !heartRateData.getHeartRates().isEmpty()) {
					String localTime = sdf.format(new Date(timestamp * 1000));
					Log.d(TAG, "HR UTC:" + timestamp + " to Local Time:" + localTime);
					// localTime has the form yyyy/MM/dd HH:mm:ss, so the part after the space,
					// split on colons, gives hour and minute.
					String[] tempArray = localTime.split(" ")[1].split(":");
					// Slot of the first reading among the day's 288 five-minute slots, hour times
					// 12 plus minute divided by 5. At 08:37 that is 96 + 7 = 103, so slots 0 to
					// 102 are filled with 0 and readings start at slot 103.
					int arrayIndex = Integer.valueOf(tempArray[0]) * 12 + Integer.valueOf(tempArray[1]) / 5;
					List<Integer> heartRateDataList = heartRateData.getHeartRates();
					String heartRateValueArray = "";
					int hrListIndex = 0;
					int listLength = heartRateDataList.size();
					Log.d(TAG, "arrayIndex=" + arrayIndex + " listLength=" + listLength);
					// Builds exactly 288 comma-separated values. hrListIndex counts the readings
					// used so far, and slots past the end of the list are filled with 0.
					for (int array = 0; array < 288; array++) {
						if (array < arrayIndex) {
							if (heartRateValueArray.length() == 0) {
								heartRateValueArray = "0";
							} else {
								heartRateValueArray = heartRateValueArray + ",0";
							}
						} else {
							if (heartRateValueArray.length() == 0) {
								heartRateValueArray = String.valueOf(heartRateDataList.get(hrListIndex));
							} else {
								if (hrListIndex < listLength) {
									heartRateValueArray = heartRateValueArray + ","
											+ String.valueOf(heartRateDataList.get(hrListIndex));
								} else {
									heartRateValueArray = heartRateValueArray + ",0";
								}
							}
							hrListIndex++;
						}
					}
					Log.d(TAG, "heartRateValueArray=" + heartRateValueArray);

					String lastUpdate = sdf.format(cal.getTime());
					// The date part of the local time names the day the row belongs to.
					HeartRateRecord addHR = new HeartRateRecord(userid, localTime.split(" ")[0], heartRateValueArray, 0,
							1, lastUpdate);
					// Merges into the temporary heart-rate row for that local date; uploadData
					// later copies temporary rows into the main table.
					dbHelper.addOrUpdateHeartRateRecordTemp(addHR);

					// Readings that did not fit before midnight spill into the next day's string.
					// hrListIndex now equals 288 minus the start slot, so with a start slot of 280
					// and 20 readings, 8 stay on this day and 12 start the next day.
					if (hrListIndex < listLength) {
						// Each used reading covers 300 seconds, so this timestamp falls on the
						// next local day and gives that day's date.
						long nextDayTimestamp = timestamp + hrListIndex * 300;
						String nextLocalTime = sdf.format(new Date(nextDayTimestamp * 1000));
						Log.d(TAG, "Next HR UTC:" + nextDayTimestamp + " to Local Time:" + nextLocalTime);
						heartRateValueArray = "";
						// The next day's string starts at slot 0 with the first unused reading and
						// again pads with 0 up to 288 values.
						for (int array = 0; array < 288; array++) {
							if (heartRateValueArray.length() == 0) {
								heartRateValueArray = String.valueOf(heartRateDataList.get(hrListIndex));
							} else {
								if (hrListIndex < listLength) {
									heartRateValueArray = heartRateValueArray + ","
											+ String.valueOf(heartRateDataList.get(hrListIndex));
								} else {
									heartRateValueArray = heartRateValueArray + ",0";
								}
							}
							hrListIndex++;
						}
						Log.d(TAG, "Next heartRateValueArray=" + heartRateValueArray);

						lastUpdate = sdf.format(cal.getTime());
						HeartRateRecord addHR1 = new HeartRateRecord(userid, nextLocalTime.split(" ")[0],
								heartRateValueArray, 0, 1, lastUpdate);
						dbHelper.addOrUpdateHeartRateRecordTemp(addHR1);
					}
				} else {
					Log.d(TAG, "HR UTC = 0");
				}
			} else if (packetType == PacketProfile.SLEEP_DATA && dataObject instanceof PedometerSleepData) {
				PedometerSleepData sleepInfo = (PedometerSleepData) dataObject;
				System.out.println("sleepInfo=" + sleepInfo);
				long timestamp = sleepInfo.getUtc();
				if (timestamp != 0) {
					String localTime = sdf.format(new Date(timestamp * 1000));
					Log.d(TAG, "SLEEP UTC:" + timestamp + " to Local Time:" + localTime);
				} else {
					Log.d(TAG, "SLEEP UTC = 0");
				}

				message = getResources().getString(R.string.sleep_data);
				// listToHex turns each value into two uppercase hex digits, one pair per
				// five-minute slot, which is the form the sleep analysis code merges and reads.
				String sleepHex = listToHex(sleepInfo.getSleeps());
				// The UTC is kept as a decimal string; the analysis code parses it back with
				// Long.parseLong.
				A5SleepRecord sleepRecord = new A5SleepRecord(userid, String.valueOf(timestamp), sleepHex, 0, 1);
				dbHelper.addA5SleepRecordTemp(sleepRecord);
			}

			// The progress text is refreshed after every packet, whatever its kind.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showBTProgressDialog(getResources().getString(R.string.receive_data) + "..."
							+ measurementDataWaitCount + "\n"
							+ getResources().getString(R.string.please_wait_do_not_turn_off_phone) + "\n" + message
							+ " " + measurement_data_cnt, getResources().getString(R.string.strCancel));
				}
			});
		}

		@Override
		public void onDeviceConnectStateChange(DeviceConnectState connectState, String broadcastId) {
			System.out.println("onDeviceConnectStateChange " + broadcastId + " " + connectState);
			if (connectState.equals(DeviceConnectState.DISCONNECTED)) {
				message = "";
				if (device_out != null && device_out.getBroadcastID() != null) {
					Log.d("bella4447", "deleteMeasureDevice");
					mLsBleManager.deleteMeasureDevice(device_out.getBroadcastID());
				}
			} else if (connectState.equals(DeviceConnectState.CONNECTED_SUCCESS)) {
				// Setting the count to 1 marks the band as connected, so countRunnable switches
				// from the 15-tick scan timeout to the 8-tick sync timeout and no longer resets
				// the wait for A5 bands.
				measurementDataWaitCount = 0;
				measurement_data_cnt = 1;
				message = "";
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showBTProgressDialog(
								getResources().getString(R.string.pedo_connected) + "..." + measurementDataWaitCount
										+ "\n" + getResources().getString(R.string.please_wait_do_not_turn_off_phone)
										+ "\n" + getResources().getString(R.string.receive_data) + " "
										+ measurement_data_cnt,
								getResources().getString(R.string.strCancel));
					}
				});
			}

		}

		// Same storage as the A2 sample handler, but the *_temp preferences are left unchanged.
		@Override
		public void onReceivePedometerData(com.calrovia.ble.bean.PedometerData pData) {
			if (pData != null) {
				measurementDataWaitCount = 0;
				System.err.println("receive pedometer data:" + pData.toString());

				String pData_date = pData.getDate();
				measurement_data_cnt = measurement_data_cnt + 1;
				int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date ChgDate = null;
				try {
					ChgDate = sdf.parse(pData_date);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				String pData_DatenewFormat = formatter.format(ChgDate);
				System.err.println("receive ChgDate:" + pData_DatenewFormat);

				// 儲存運動資料
				if (pData.getSleepStatus() == 0) { // 不在睡覺時間則只儲存計步資料
					SportRecord addSpt = new SportRecord(userid, "420",
							getResources().getString(R.string.smart_band), null,
							(float) pData.getCalories(),
							pData.getExerciseTime(), pData_DatenewFormat, String.valueOf(pData.getDistance()),
							pData.getWalkSteps() + pData.getRunSteps(), "Y", null, null, null, null, null, null, null,
							null, null, 0, 1);
					dbHelper.addSportRecordTemp(addSpt);
				} else { // 在睡覺時間則需儲存運動資料及睡眠資料
					SportRecord addSpt = new SportRecord(userid, "420",
							getResources().getString(R.string.smart_band), null,
							(float) pData.getCalories(),
							pData.getExerciseTime(), pData_DatenewFormat, String.valueOf(pData.getDistance()),
							pData.getWalkSteps() + pData.getRunSteps(), "Y", null, null, null, null, null, null, null,
							null, null, 0, 1);
					dbHelper.addSportRecordTemp(addSpt);
					dbHelper.addSleepRecordTemp(userid, pData_DatenewFormat, pData.getSleepStatus(),
							pData.getIntensityLevel(), pData.getWalkSteps());
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showBTProgressDialog(getResources().getString(R.string.please_wait_do_not_turn_off_phone)
								+ "\n" + getResources().getString(R.string.processing) + measurement_data_cnt,
								getResources().getString(R.string.strCancel));
					}
				});
			} else {
				Log.i(TAG, "Pedometer Measurement Data Null");
			}
		}
	};
	private SearchCallbackA2 mSearchCallback = new SearchCallbackA2() {

		@Override
		public void onSearchResults(com.calrovia.bleA2.bean.LsDeviceInfo lsDevice) {
			// Any result stops the current search and its retry timers. A type "04" device in
			// pairing state, with pair status 1, gets a confirmation dialog. Other device types
			// restart the search with four fresh retries, and a null result restarts the search
			// with no new retries.
			if (lsDevice != null) {
				mLsBleManagerA2.stopSearch();
				bt_handler.removeCallbacks(bt_runnable);
				mDeviceType = lsDevice.getDeviceType();
				mDeviceAddress = lsDevice.getMacAddress();
				mDeviceName = lsDevice.getDeviceName();
				mDeviceBroadcastID = lsDevice.getBroadcastID();
				mDeviceModelnum = lsDevice.getModelNumber();
				Log.i(TAG, "Discover Device : " + mDeviceType + ", " + mDeviceAddress + ", " + mDeviceName + ", "
						+ mDeviceBroadcastID + ", " + mDeviceModelnum);
				if ("04".equals(lsDevice.getDeviceType())) {
					if (lsDevice.getPairStatus() == 1) {
						lsDevice.setDeviceName("1405A-PEDOMETER");
					}
					if (lsDevice.getPairStatus() == 0) {
						lsDevice.setDeviceName("0405A-PEDOMETER");
					}
					String tmpDeviceName = mDeviceModelnum;
					// A type "04" device with any other pair status gets no dialog.
					if (lsDevice.getPairStatus() == 1) {
						pairCountHandler.removeCallbacks(pairCountRunnable);
						discover_device = true;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								BTprogressDialog.cancel();
							}
						});
						// The dialog shows the model number and MAC and cannot be dismissed
						// without choosing.
						new AlertDialog.Builder(NewSmartBandRecord.this)
								.setTitle(getResources().getString(R.string.discover_bt_devices))
								.setIcon(R.drawable.bt_icon).setMessage(tmpDeviceName + "(" + lsDevice.getMacAddress()
										+ ")\n" + getResources().getString(R.string.if_connect_press_connectbtn))
								.setPositiveButton(R.string.match, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialogInterface, int which) {
										// Marks pairing, so pairCountRunnable shows pairing text
										// and a later cancel also cancels the pairing.
										isPairingProcess = true;
										String pedo_height = dbHelper.getUserHeight(userinfo.getUserName());
										String pedo_weight = dbHelper.getUserWeight(userinfo.getUserName());

										PedometerUserInfo pedometerUserInfo = new PedometerUserInfo();
										// Height is divided by 100 and the stride set to half of
										// that, so a stored height of 170 gives 1.7 and a stride
										// of 0.85.
										pedometerUserInfo.setHeight(Float.valueOf(pedo_height) / 100);
										pedometerUserInfo.setStride((Float.valueOf(pedo_height) / 100) * 0.5f);
										pedometerUserInfo.setWeight(Float.valueOf(pedo_weight));
										pedometerUserInfo.setWeightUnit("Kg");
										pedometerUserInfo.setLengthUnit(LengthUnit.KILOMETER);
										pedometerUserInfo.setHourSystem(HourSystem.HOUR_24);
										mLsBleManagerA2.setPedometerUserInfo(pedometerUserInfo);
										Log.i(TAG, "setPedometerUserInfo before pairingWithDevice");
										mLsBleManagerA2.pairingWithDevice(lsDevice, mPairCallback);
										Log.i(TAG, "Paring : " + lsDevice.getDeviceType() + ", " + mDeviceAddress);
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												showBTProgressDialog(
														getResources().getString(R.string.match_with_ring) + "\n"
																+ getResources().getString(R.string.processing),
														getResources().getString(R.string.strCancel));
												// The counter restarts from 0 for the pairing wait.
												measurementDataWaitCount = 0;
												pairCountHandler.postDelayed(pairCountRunnable, 1000);
											}
										});
									}
								})
								.setNegativeButton(R.string.no_match, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialogInterface, int which) {
										Log.i(TAG, "Cancel Paring : " + lsDevice.getDeviceType() + ", "
												+ mDeviceAddress);
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// Declining resets the link button and bt_on and
												// closes the progress dialog.
												btnBTlink.setBackgroundResource(R.drawable.bt_button_pressed);
												bt_on = false;
												Log.d(TAG, "Cancel Paring bt_on = false;");
												BTprogressDialog.cancel();
											}
										});

									}
								}).setCancelable(false).show();
					}
				} else {
					bt_repeater = 0;
					isPairingProcess = false;
					isScanning = mLsBleManagerA2.searchLsDevice(mSearchCallback, getDeviceTypes(), getBroadcastType());
					// wait 8s, run 4 times
					bt_handler.postDelayed(bt_runnable, 8000);
					bt_handler.postDelayed(bt_runnable, 16001);
					bt_handler.postDelayed(bt_runnable, 24002);
					bt_handler.postDelayed(bt_runnable, 32003);
				}

			} else {
				isPairingProcess = false;
				isScanning = mLsBleManagerA2.searchLsDevice(mSearchCallback, getDeviceTypes(), getBroadcastType());
			}

		}
	};
	/**
	 * Pairing counts as successful only with status 0 and a manufacturer name that has the
	 * expected prefix. The A2 device info is copied field by field into a LsDeviceInfo, with the
	 * firmware version also used as hardware version, and added to the adapter, which stores it in
	 * bt_device.db and registers it with the cloud. Whatever the outcome, the link state is reset
	 * and the progress dialog closes.
	 */
	private PairCallbackA2 mPairCallback = new PairCallbackA2() {

		@Override
		public void onPairResults(com.calrovia.bleA2.bean.LsDeviceInfo lsDevice, int status) {
			pairCountHandler.removeCallbacks(pairCountRunnable);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "PairCallback onPairResults");
					if (lsDevice != null && status == 0 && lsDevice.getManufactureName().startsWith("GSH")) {
						Log.i(TAG, "PairCallback Pairing success");

						if (lsDevice.getPairStatus() == 1) {
							lsDevice.setDeviceName("0405A-PEDOMETER");
						}
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date now = new Date();
						String strnow = sdf.format(now);
						// The pairing time becomes mLastUpdated, which addDevice writes to the
						// table and sends to the cloud.
						mLastUpdated = strnow;
						LsDeviceInfo device_outA5 = new LsDeviceInfo();
						device_outA5.setBroadcastID(lsDevice.getBroadcastID());
						device_outA5.setDeviceId(lsDevice.getDeviceId());
						device_outA5.setDeviceName(lsDevice.getDeviceName());
						device_outA5.setDeviceSn(lsDevice.getDeviceSn());
						device_outA5.setDeviceType(lsDevice.getDeviceType());
						device_outA5.setFirmwareVersion(lsDevice.getFirmwareVersion());
						device_outA5.setHardwareVersion(lsDevice.getFirmwareVersion()); // same as fw.
						device_outA5.setMacAddress(lsDevice.getMacAddress());
						device_outA5.setManufactureName(lsDevice.getManufactureName());
						device_outA5.setModelNumber(lsDevice.getModelNumber());
						device_outA5.setPassword(lsDevice.getPassword());
						device_outA5.setProtocolType(lsDevice.getProtocolType());
						device_outA5.setSoftwareVersion(lsDevice.getSoftwareVersion());
						device_outA5.setSystemId(lsDevice.getSystemId());

						// false makes addDevice check for a duplicate MAC, insert the row and
						// start AddUserKeyByUserA2Service.
						mLeDeviceListAdapter.addDevice(device_outA5, false);
						mLeDeviceListAdapter.notifyDataSetChanged();
						have_ring_paired = true;
						device_out = device_outA5;
						mBroadcastType = BroadcastType.NORMAL;
					} else {
						Log.i(TAG, "PairCallback Pairing failed, please try again");
						Toast.makeText(NewSmartBandRecord.this, R.string.match_failed, Toast.LENGTH_SHORT).show();
						have_ring_paired = false;
						// A failed pairing sets the broadcast type back to PAIR for the next
						// search.
						mBroadcastType = BroadcastType.PAIR;
					}
					btnBTlink.setBackgroundResource(R.drawable.bt_button_pressed);

					bt_on = false;
					Log.d(TAG, "mPairCallback bt_on = false;");
					BTprogressDialog.cancel();
				}
			});
		}
	};
	/**
	 * Ticks once a second while searching or pairing and only updates the progress text;
	 * bt_runnable and the callbacks, not this counter, end the search.
	 */
	Runnable pairCountRunnable = new Runnable() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					measurementDataWaitCount++;
					if (isPairingProcess) {
						showBTProgressDialog(
								getResources().getString(R.string.match_with_ring) + "\n"
										+ getResources().getString(R.string.processing) + "..."
										+ measurementDataWaitCount,
								getResources().getString(R.string.strCancel));
					} else {
						showBTProgressDialog(getResources().getString(R.string.search) + "..."
								+ measurementDataWaitCount + "\n"
								+ getResources().getString(R.string.press_10_seconds),
								getResources().getString(R.string.strCancel));
					}
					pairCountHandler.postDelayed(pairCountRunnable, 1000);
				}
			});
		}
	};

	/**
	 * Sync watchdog, one tick per second on the UI thread. Each tick raises
	 * measurementDataWaitCount and either times the link out or redraws the progress text and
	 * schedules the next tick.
	 */
	Runnable countRunnable = new Runnable() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					measurementDataWaitCount++;
					// Timeout fires after more than PEDO_SYNC_TIMEOUT ticks once data has arrived,
					// or more than PEDO_SCAN_TIMEOUT ticks with none. With 3 packets it closes on
					// the 9th quiet tick; with no packets it waits until the 16th.
					if ((measurementDataWaitCount > PEDO_SYNC_TIMEOUT && measurement_data_cnt > 0)
							|| (measurement_data_cnt == 0 && measurementDataWaitCount > PEDO_SCAN_TIMEOUT)) {
						// Nothing received yet: A5 bands just restart the count and keep waiting,
						// while other bands are re-added to LsBleManager as A2-protocol devices
						// and receiving starts again.
						if (measurement_data_cnt == 0) {
							if (device_out != null && device_out.getHardwareVersion() != null) {
								if (device_out.getHardwareVersion().equals("A5")) {
									measurementDataWaitCount = 0;
								} else {
									mLsBleManagerA2.stopSearch();
									mLsBleManager.deleteMeasureDevice(device_out.getBroadcastID());

									// The name is built from a fixed prefix and the broadcast ID,
									// the same form btLink uses for A2 bands.
									device_out.setDeviceName("0405A0" + device_out.getBroadcastID());
									device_out.setProtocolType("A2");
									LsDeviceInfo device_outA2 = new LsDeviceInfo();
									device_outA2.setBroadcastID(device_out.getBroadcastID());
									device_outA2.setDeviceId(device_out.getDeviceId());
									device_outA2.setDeviceName(device_out.getDeviceName());
									device_outA2.setDeviceSn(device_out.getDeviceSn());
									device_outA2.setDeviceType(device_out.getDeviceType());
									device_outA2.setFirmwareVersion(device_out.getFirmwareVersion());
									device_outA2.setHardwareVersion(device_out.getFirmwareVersion()); // same as fw.
									device_outA2.setMacAddress(device_out.getMacAddress());
									device_outA2.setManufactureName(device_out.getManufactureName());
									device_outA2.setModelNumber(device_out.getModelNumber());
									device_outA2.setPassword(device_out.getPassword());
									device_outA2.setProtocolType(device_out.getProtocolType());
									device_outA2.setSoftwareVersion(device_out.getSoftwareVersion());
									device_outA2.setSystemId(device_out.getSystemId());

									mLsBleManager.addMeasureDevice(device_outA2);
									boolean result = mLsBleManager.startDataReceiveService(mReceiveDataCallback);
									Log.d("bella4826", "startdata result = " + result);

									measurementDataWaitCount = 0;
									showBTProgressDialog(getResources().getString(R.string.click_pedometer_button),
											getResources().getString(R.string.strCancel));
									Log.d(TAG, "startDataReceiveServiceNoScan result=" + result);
								}
								// Rescheduled only when a band with a hardware version is known;
								// otherwise the watchdog stops here.
								countHandler.postDelayed(countRunnable, 1000);
							}
						} else {
							// Data arrived and then stopped, so the link ends, which stores and
							// uploads what was received.
							cancelBTLink();
						}

					} else {
						if (device_out != null && device_out.getHardwareVersion() != null) {
							if (device_out.getHardwareVersion().equals("A5")) {
								if (measurement_data_cnt == 0) {
									showBTProgressDialog(
											getResources().getString(R.string.pedo_connecting) + "..."
													+ measurementDataWaitCount + "\n"
													+ getResources().getString(R.string.pedo_closing),
											getResources().getString(R.string.strCancel));
								} else if (message.length() == 0) {
									showBTProgressDialog(getResources().getString(R.string.receive_data) + "..."
											+ measurementDataWaitCount + "\n"
											+ getResources().getString(R.string.please_wait_do_not_turn_off_phone)
											+ "\n" + getResources().getString(R.string.pedo_record_empty),
											getResources().getString(R.string.strCancel));
								} else {
									showBTProgressDialog(getResources().getString(R.string.receive_data) + "..."
											+ measurementDataWaitCount + "\n"
											+ getResources().getString(R.string.please_wait_do_not_turn_off_phone)
											+ "\n" + message + " " + measurement_data_cnt,
											getResources().getString(R.string.strCancel));
								}
							} else {
								if (measurement_data_cnt == 0) {
									showBTProgressDialog(
											getResources().getString(R.string.search) + "..."
													+ measurementDataWaitCount + "\n"
													+ getResources().getString(R.string.click_pedometer_button),
											getResources().getString(R.string.strCancel));
								} else {
									showBTProgressDialog(
											getResources().getString(R.string.please_wait_do_not_turn_off_phone) + " "
													+ measurementDataWaitCount + "\n"
													+ getResources().getString(R.string.processing)
													+ measurement_data_cnt,
											getResources().getString(R.string.strCancel));
								}
							}
						}
						countHandler.postDelayed(countRunnable, 1000);
					}

				}
			});
		}
	};

	/**
	 * Search retry, posted four times per search. Each run while nothing was discovered and the
	 * link is on counts one try: runs one to three restart the A2 search a second after stopping
	 * it, and the fourth ends the link with the failure message. After discovery or a cancel, the
	 * pending runs do nothing.
	 */
	Runnable bt_runnable = new Runnable() {
		@Override
		public void run() {
			if (discover_device == false && bt_on) {
				bt_repeater++;
				if (bt_repeater < 4) {
					mLsBleManagerA2.stopSearch();
					isPairingProcess = false;

					// A new Handler on the calling thread delays the restart by one second after
					// stopSearch.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							isScanning = mLsBleManagerA2.searchLsDevice(mSearchCallback, getDeviceTypes(),
									getBroadcastType());
							Log.i(TAG, "bt_runnable " + bt_repeater);
						}
					}, 1000);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.i(TAG, "bt_runnable stop" + bt_repeater);
							cancelBTLink();
							if (BTprogressDialog != null) {
								if (BTprogressDialog.isShowing()) {
									BTprogressDialog.cancel();
								}
							}

							Toast.makeText(NewSmartBandRecord.this, R.string.operate_failed_try_again_later,
									Toast.LENGTH_SHORT).show();
							Log.d("bella", "4962");
						}
					});
				}
			}
		}
	};
	private DonutProgress sportTargetProgress;
	private DonutProgress sleepTargetProgress;

	Button btnSport;
	Button btnSleep;
	Button btnHeartRate;
	View viewSport;
	View viewSleep;
    private AlertDialog alertDialog;
	private String mFirmwareVersion;

	private int typeMode = 0; // 1 =>camera ,2.. =bluetooth

	public NewSmartBandRecord() {
	}

	/**
	 * Looks up the title bar buttons and the three page views. The pager starts with only the
	 * sport and sleep pages; haveHeartRateView adds the heart-rate page later, reusing the views
	 * inflated here once.
	 */
	private void findViewInit(){ 
		setBtn =(Button)findViewById(R.id.btnSet);
		if(setBtn!=null){
			setBtn.setVisibility(View.VISIBLE);
			setBtn.setText(R.string.strsportset);
		}
		RelativeLayout rlshare =(RelativeLayout)findViewById(R.id.rl_btnshare);
		if(rlshare!=null)
			rlshare.setVisibility(View.VISIBLE);
		RelativeLayout rlset =(RelativeLayout)findViewById(R.id.rl_btnSet);
		if(rlset!=null)
			rlset.setVisibility(View.VISIBLE);
		Button infoTitle =(Button)findViewById(R.id.btnTitle);
		if(infoTitle!=null){
			infoTitle.setVisibility(View.VISIBLE);
			infoTitle.setText("");

			infoTitle.setBackgroundResource(R.drawable.info);
		}
		RelativeLayout rlTitle =(RelativeLayout)findViewById(R.id.rl_btnTitle);
		rlTitle.setVisibility(View.GONE);
		RelativeLayout rllist =(RelativeLayout)findViewById(R.id.rl_btnlist);
		if(rllist!=null)
			rllist.setVisibility(View.GONE);

		TextView textViewTitle =(TextView)findViewById(R.id.textView1);
		if(textViewTitle!=null)
			textViewTitle.setText(R.string.smart_band);

		btnSport = (Button) findViewById(R.id.sportBtn);
		btnSleep = (Button) findViewById(R.id.sleepBtn);
		btnHeartRate = (Button) findViewById(R.id.heartRateBtn);
		// Only the sport tab starts highlighted.
		btnSleep.setBackgroundDrawable(null);
		btnHeartRate.setBackgroundDrawable(null);
		
		mViewPager=(ViewPager) findViewById(R.id.viewpager_smart_band);		
		MyViewPagerAdapter mPagerAdapter  = new MyViewPagerAdapter();
		//绑定layout里面的view
		LayoutInflater mLi = LayoutInflater.from(this);
		try{
			viewSport = mLi.inflate(R.layout.new_smart_band_sport, null);
			viewSleep = mLi.inflate(R.layout.new_smart_band_sleep, null);
			viewHeartRate = mLi.inflate(R.layout.new_smart_band_heart_rate, null);
		}catch(Exception e){
			Log.i("exception", e.getMessage());
		}

		//将要分页显示的View装入数组中  
		ArrayList<View> mList = new ArrayList<View>();
		mList.add(viewSport);
		mList.add(viewSleep);
		mPagerAdapter.setViews(mList);

		//填充ViewPager的数据适配器
		mViewPager.setAdapter(mPagerAdapter);
		// This activity is the page listener, so swipes reach onPageSelected and redraw the new
		// page.
		mViewPager.setOnPageChangeListener(this);

		sportTargetProgress =(DonutProgress)viewSport.findViewById(R.id.donut_progress);
		sportDistanceTv = (TextView) viewSport.findViewById(R.id.textView_sport_distance);
		sportCalorieTv  = (TextView) viewSport.findViewById(R.id.textView_sport_calorie);
		sportExerciseTimeTv  = (TextView) viewSport.findViewById(R.id.textView_sport_exercise_time);
		sportTargetTv  = (TextView) viewSport.findViewById(R.id.textView_sport_target);
		sportReachingRateTv  = (TextView) viewSport.findViewById(R.id.textView_sport_reaching_rate);
		sportTodayStepsTv  = (TextView) viewSport.findViewById(R.id.textView_sport_today_steps);

		sleepTargetProgress =(DonutProgress)viewSleep.findViewById(R.id.donut_progress);
		sleepTotalTimeTv = (TextView) viewSleep.findViewById(R.id.textView_sleep_time);
		sleepDateTv = (TextView) viewSleep.findViewById(R.id.textView_sleep_date);
		lightSleepTv = (TextView) viewSleep.findViewById(R.id.textView_light);
		deepSleepTv = (TextView) viewSleep.findViewById(R.id.textView_deep);
		awakeSleepTv = (TextView) viewSleep.findViewById(R.id.textView_awake);
		sleepTimeTv = (TextView) viewSleep.findViewById(R.id.textView_sleep);
		wakeUpTimeTv = (TextView) viewSleep.findViewById(R.id.textView_wake_up);

		heartRateTv = (TextView) viewHeartRate.findViewById(R.id.textView_heart_rate_value);
		averageHeartRateTv = (TextView) viewHeartRate.findViewById(R.id.textView_average);
		maximumHeartRateTv = (TextView) viewHeartRate.findViewById(R.id.textView_maxmum);
		minimumHeartRateTv = (TextView) viewHeartRate.findViewById(R.id.textView_minimum);
		heartRateTimeTv = (TextView) viewHeartRate.findViewById(R.id.textView_heart_rate_time);

		bleStatusTv = (TextView)findViewById(R.id.textViewBleStatus);
	}

	/*******************
	 * 顯示藍芽傳輸進度
	 * showBTProgressDialog
	 *******************/
	private void showBTProgressDialog(String message,String btn){
		// One dialog is reused for every progress message; each call replaces its text and
		// re-binds its button. The button stops both counters before cancelBTLink, so no later
		// tick reopens the dialog after it closes.
		if(BTprogressDialog==null)
			BTprogressDialog = new ProgressDialog(this);
		BTprogressDialog.setMessage(message);
		BTprogressDialog.setCancelable(false);
		BTprogressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,btn,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				countHandler.removeCallbacks(countRunnable);
				pairCountHandler.removeCallbacks(pairCountRunnable);
				dialog.dismiss();
				cancelBTLink();
			}
		});
		BTprogressDialog.show();
	}

	/**
	 * Built on first use; the search only looks for pedometers.
	 */
	private List<DeviceType> getDeviceTypes() {
		if(mScanDeviceType == null)
		{
			mScanDeviceType = new ArrayList<DeviceType>();
			mScanDeviceType.add(DeviceType.PEDOMETER);
		}
		return mScanDeviceType;
	}

	private BroadcastType getBroadcastType()
	{
		return mBroadcastType;
	}

    /**
     * Builds the page, registers every receiver, then either disables Bluetooth features or
     * creates both BLE managers and reloads the bound band from bt_device.db. With internet it
     * downloads the sport config once or asks the cloud for the user's band; offline it tries the
     * band stored locally. It ends by running uploadData and drawing the sport page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title is requested before setContentView, and the title layout is set only
        // when the request was accepted.
        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.smart_band_manager);

        DatabaseHelper dbh = new DatabaseHelper(this);
        // userinfo is read here through a local helper; the inherited dbHelper is used everywhere
        // else.
        userinfo=dbh.getLoginUserInfo();
        inputSNFlag=false;

        try
        {

            // A missing native library is only logged; the sleep analyzer is called later through
            // it.
            System.loadLibrary("LSSleepAnalyze");
        } catch(UnsatisfiedLinkError e)
        {
            Log.d(TAG, "Unsatisfied Link error: " + e.toString());
        }

        View tabview = findViewById(R.id.fragment_tab);
        CommonFunction.setFragmentTab(this, tabview, 4);

        if (customTitleSupported) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_new);
        }

        findViewInit();

        // 註冊 iCare_UPLOAD_JSON_SPORT_RECORD_SERVICE
        IntentFilter ifUploadJsonSportRecordService = new IntentFilter("iCare_UPLOAD_JSON_SPORT_RECORD_SERVICE");
        ifUploadJsonSportRecordService.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onUploadJsonSportRecordService, ifUploadJsonSportRecordService);

        // 註冊 iCare_UPLOAD_JSON_SLEEP_RECORD_SERVICE
        IntentFilter ifUploadJsonSleepRecordService = new IntentFilter("iCare_UPLOAD_JSON_SLEEP_RECORD_SERVICE");
        ifUploadJsonSleepRecordService.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onUploadJsonSleepRecordService, ifUploadJsonSleepRecordService);

        // 註冊 DownLoadSportConfigService
        IntentFilter ifDownLoadSportConfigService = new IntentFilter(DownLoadSportConfigService);
        ifDownLoadSportConfigService.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onDownLoadSportConfigService, ifDownLoadSportConfigService);

        // 註冊 AddUserKeyByUserService
        IntentFilter ifAddUserKeyByUser_Service = new IntentFilter("iCare_ADD_USERKEY_BY_USER_SERVICE");
        ifAddUserKeyByUser_Service.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onAddUserKeyByUserService, ifAddUserKeyByUser_Service);

        // 註冊 AddUserKeyByUserA2Service
        IntentFilter ifAddUserKeyByUserA2_Service = new IntentFilter("iCare_ADD_USERKEY_BY_USER_A2_SERVICE");
        ifAddUserKeyByUserA2_Service.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onAddUserKeyByUserA2Service, ifAddUserKeyByUserA2_Service);

        // 註冊 DeleteUserKeyByUserService
        IntentFilter ifDeleteUserKeyByUser_Service = new IntentFilter("iCare_DELETE_USERKEY_BY_USER_SERVICE");
        ifDeleteUserKeyByUser_Service.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onDeleteUserKeyByUserService, ifDeleteUserKeyByUser_Service);

        // 註冊 BlePedoDataReceived
        IntentFilter ifBlePedoDataReceived = new IntentFilter("iCare_BLE_PEDO_DATA_RECEIVED");
        ifBlePedoDataReceived.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onBlePedoDataReceived, ifBlePedoDataReceived);

        // 註冊 BleDataReceiving
        IntentFilter ifBleDataReceiving = new IntentFilter("iCare_BLE_DATA_RECEIVING");
        ifBleDataReceiving.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onBleDataReceiving, ifBleDataReceiving);

        // 註冊 BleStartDataReceiveService
        IntentFilter ifBleStartDataReceiveService = new IntentFilter("iCare_BLE_START_DATA_RECEIVE_SERVICE");
        ifBleStartDataReceiveService.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onBleStartDataReceiveService, ifBleStartDataReceiveService);

        // 註冊 BleDeviceConnectStateChange
        IntentFilter ifBleDeviceConnectStateChange = new IntentFilter("iCareBLE_DEVICE_CONNECT_STATE_CHANGE");
        ifBleDeviceConnectStateChange.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onBleDeviceConnectStateChange, ifBleDeviceConnectStateChange);

        // 註冊 DeleteHRMSmartWristbandService
        IntentFilter ifDeleteHRMSmartWristbandService = new IntentFilter("iCare_DELETE_HRM_SMART_WRISTBAND_SERVICE");
        ifDeleteHRMSmartWristbandService.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onDeleteHRMSmartWristbandService, ifDeleteHRMSmartWristbandService);

        // 註冊 AddHRMSmartWristbandService
        IntentFilter ifAddHRMSmartWristbandService = new IntentFilter("iCare_ADD_HRM_SMART_WRISTBAND_SERVICE");
        ifAddHRMSmartWristbandService.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onAddHRMSmartWristbandService, ifAddHRMSmartWristbandService);

        // 註冊 UpdateHRMSmartWristbandService
        IntentFilter ifUpdateHRMSmartWristbandService = new IntentFilter("iCare_UPDATE_HRM_SMART_WRISTBAND_SERVICE");
        ifUpdateHRMSmartWristbandService.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onUpdateHRMSmartWristbandService, ifUpdateHRMSmartWristbandService);

        // 註冊 GetHRMSmartWristbandService
        IntentFilter ifGetHRMSmartWristbandService = new IntentFilter("iCare_GET_HRM_SMART_WRISTBAND_SERVICE");
        ifGetHRMSmartWristbandService.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onGetHRMSmartWristbandService, ifGetHRMSmartWristbandService);

        // 註冊 UploadJsonHeartRateRecordService
        IntentFilter ifUploadJsonHeartRateRecordService = new IntentFilter("iCare_UPLOAD_JSON_HEART_RATE_RECORD_SERVICE");
        ifUploadJsonHeartRateRecordService.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onUploadJsonHeartRateRecordService, ifUploadJsonHeartRateRecordService);

        // 註冊 GetOriginalSleepRecordsService
        IntentFilter ifGetOriginalSleepRecordsService = new IntentFilter("iCare_GET_ORIGINAL_SLEEP_RECORDS_SERVICE");
        ifGetOriginalSleepRecordsService.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onGetOriginalSleepRecordsService, ifGetOriginalSleepRecordsService);

        // 註冊 AddOriginalSleepRecordsService
        IntentFilter ifAddOriginalSleepRecordsService = new IntentFilter("iCare_ADD_ORIGINAL_SLEEP_RECORDS_SERVICE");
        ifAddOriginalSleepRecordsService.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onAddOriginalSleepRecordsService, ifAddOriginalSleepRecordsService);

        // 註冊 DeleteOriginalSleepRecordsService
        IntentFilter ifDeleteOriginalSleepRecordsService = new IntentFilter("iCare_DELETE_ORIGINAL_SLEEP_RECORDS_SERVICE");
        ifDeleteOriginalSleepRecordsService.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onDeleteOriginalSleepRecordsService, ifDeleteOriginalSleepRecordsService);

        mAnalyzeHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                Log.d(NewSmartBandRecord.this.TAG, "mAnalyzeHandler msg.what=" + msg.what);
                // Cleared here on the UI thread before dispatch, so the next onResume or page
                // change can start a new analysis.
                inAnalyzeFlag = false;
                // Codes come from analyzeA5SleepRecord: 1 means at least one night was analyzed
                // and leads to deleteOriginalSleepRecords, 2 means nothing to do, and 3 means the
                // newest raw data does not reach the present yet. Case 0 is handled, but
                // analyzeA5SleepRecord never returns it.
                switch (msg.what)
                {
                    case 0:
                    {
                        Log.d(NewSmartBandRecord.this.TAG, "mAnalyzeHandler 0");
                        getOriginalSleepRecords();
                        break;
                    }
                    case 1:
                    {
                        Log.d(NewSmartBandRecord.this.TAG, "mAnalyzeHandler 1");
                        deleteOriginalSleepRecords();
                        break;
                    }
                    case 2:
                    {
                        Log.d(NewSmartBandRecord.this.TAG, "mAnalyzeHandler 2");
                        break;
                    }
                    case 3:
                    {
                        Log.d(NewSmartBandRecord.this.TAG, "mAnalyzeHandler 3");
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Toast.makeText(NewSmartBandRecord.this, R.string.pedo_data_not_complete, Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    }
                }
                super.handleMessage(msg);
            }
        };

        btnBTdel = (Button)findViewById(R.id.bt_delete);
        btnBTlink = (ImageButton)findViewById(R.id.bt_link);
        Display_bt_device = (TextView)findViewById(R.id.BtTexV);

        PedometerDataArray = new ArrayList<Pedometer_Object>();
        isScanning = false;

        // Bluetooth LE needs API 18 and the hardware feature. Without them the link button is
        // disabled, the delete button hidden, and neither BLE manager nor the device adapter is
        // created.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            LeSupport = false;
            Display_bt_device.setText("Not Support");
            btnBTlink.setClickable(false);
            btnBTdel.setVisibility(View.INVISIBLE);
        }
        else
        {
            LeSupport = true;

            // LsBleManager is a shared instance initialized only once, while the A2 manager is a
            // new instance each time the screen is created.
            mLsBleManager = LsBleManager.getInstance();
            if (!mLsBleManager.hasInitialized()) {
                mLsBleManager.initialize(getApplicationContext());
            }

            mLsBleManagerA2 = LsBleManagerA2.newInstance();
            mLsBleManagerA2.initialize(this.getApplicationContext());

            mLeDeviceListAdapter = new LeDeviceListAdapter(this);

            // The table is created by trying CREATE TABLE: success means a new database with no
            // band, and an exception means the table exists and its rows are reloaded.
            db = openOrCreateDatabase("bt_device.db", Context.MODE_PRIVATE, null);

            try
            {
                db.execSQL("CREATE TABLE DEVICE_LIST (_id INTEGER PRIMARY KEY, DEVICE_NUM TEXT, DEVICE_ID TEXT, " +
                        "DEVICE_SN TEXT, DEVICE_ADDRESS TEXT, DEVICE_TYPE TEXT, DEVICE_MODELNUM BLOB not null, DEVICE_NAME TEXT, " +
                        "DEVICE_PASSWD BLOB, DEVICE_BROADCASTID TEXT, DEVICE_SWVER TEXT, DEVICE_HWVER TEXT, " +
                        "DEVICE_MANUFNAME BLOB, DEVICE_FWVER TEXT, DEVICE_SYSID TEXT," +
                        "DEVICE_RANDOMNUM BLOB, LastUpdated TEXT)");
                Log.i(TAG, "Create New SQL Database");
                btnBTdel.setText(R.string.bind);
            }
            catch (Exception e)
            {
                // Table already exists: make sure the LastUpdated column is there, then reload the stored devices
                try {
                    // Adds the column for tables created before it existed; the exception when it
                    // is already there is ignored.
                    db.execSQL("ALTER TABLE DEVICE_LIST ADD COLUMN LastUpdated TEXT");
                } catch (Exception te) {
                }

                Log.i(TAG, "SQL Database exist, reloading");
                cursor = db.rawQuery("SELECT * FROM DEVICE_LIST", null);
                device_out = null;

                if (cursor != null && cursor.getCount() > 0)
                {
                    btnBTdel.setText(R.string.unbind);

                    have_ring_paired = true;
                    if (cursor.moveToFirst())
                    {
                        Log.i(TAG, "SQL test : " + cursor.getString(cursor.getColumnIndex("DEVICE_ADDRESS")) + ", " + cursor.getCount());
                        do
                        {
                            String device_type_tmp = cursor.getString(cursor.getColumnIndex("DEVICE_TYPE"));
                            String device_type = "00";
                            // Stored type names map to two-digit type codes. A stored value of
                            // "04" is kept as is, and anything else becomes "00".
                            if(device_type_tmp.equals("BLOOD_PRESSURE"))
                                device_type = "08";
                            else if(device_type_tmp.equals("PEDOMETER"))
                                device_type = "04";
                            else if(device_type_tmp.equals("BODY_FAT_SCALE"))
                                device_type = "02";
                            else
                                device_type = "00";
                            if("04".equals(device_type_tmp))
                                device_type = device_type_tmp;
                            LsDeviceInfo device_reload = new LsDeviceInfo();
                            device_reload.setDeviceId(cursor.getString(cursor.getColumnIndex("DEVICE_ID")));
                            device_reload.setDeviceSn(cursor.getString(cursor.getColumnIndex("DEVICE_SN")));
                            device_reload.setMacAddress(cursor.getString(cursor.getColumnIndex("DEVICE_ADDRESS")));

                            device_reload.setDeviceType(device_type);
                            device_reload.setDeviceName(cursor.getString(cursor.getColumnIndex("DEVICE_NAME")));
                            // The blob holds the password bytes. byteArrayToHexString reads them
                            // from last to first and passwordLittleEndian reverses the pairs
                            // again, so an 8-digit password such as "78563412" written through
                            // hexStringToByteArray comes back unchanged.
                            device_reload.setPassword(passwordLittleEndian(byteArrayToHexString(cursor.getBlob(cursor.getColumnIndex("DEVICE_PASSWD")))));
                            Log.i(TAG, "Password(byte)=" + cursor.getBlob(cursor.getColumnIndex("DEVICE_PASSWD")));
                            device_reload.setBroadcastID(cursor.getString(cursor.getColumnIndex("DEVICE_BROADCASTID")));
                            device_reload.setSoftwareVersion(cursor.getString(cursor.getColumnIndex("DEVICE_SWVER")));
                            device_reload.setHardwareVersion(cursor.getString(cursor.getColumnIndex("DEVICE_HWVER")));
                            device_reload.setFirmwareVersion(cursor.getString(cursor.getColumnIndex("DEVICE_FWVER")));
                            device_reload.setSystemId(cursor.getString(cursor.getColumnIndex("DEVICE_SYSID")));
                            mLastUpdated = cursor.getString(cursor.getColumnIndex("LastUpdated"));

                            // true means the row came from the table, so addDevice neither checks
                            // for duplicates nor writes it again. Every row is added, and
                            // device_out ends as the last row read.
                            mLeDeviceListAdapter.addDevice(device_reload, true);
                            device_out = device_reload;

                            // A5 hardware shows the heart-rate page unless its firmware is A856 or
                            // A853; all other hardware gets only sport and sleep.
                            if ((device_out.getHardwareVersion().equals("A5")))
                            {
                                if (device_out.getFirmwareVersion().equals("A856") || device_out.getFirmwareVersion().equals("A853"))
                                {
                                    noHeartRateView();
                                    Display_bt_device.setText(getResources().getString(R.string.GSH_smart_band));
                                }
                                else
                                {
                                    haveHeartRateView();
                                    Display_bt_device.setText(getResources().getString(R.string.GSH_hrm_smart_band));
                                }
                            }
                            else
                            {
                                noHeartRateView();
                                Display_bt_device.setText(getResources().getString(R.string.GSH_smart_band));
                            }

                            // For A5 bands with the background-service firmware codes the manual
                            // link button is hidden, and syncing runs through the service.
                            if ((device_out.getHardwareVersion().equals("A5")))
                            {
                                if ((device_out.getFirmwareVersion().equals("A883")) || (device_out.getFirmwareVersion().equals("A856")) || (device_out.getFirmwareVersion().equals("T061")))
                                {
                                    btnBTlink.setVisibility(View.GONE);
                                    btnBTlink.setClickable(false);
                                }
                                else
                                {
                                    btnBTlink.setVisibility(View.VISIBLE);
                                    btnBTlink.setClickable(true);
                                }
                            }

                            Log.i(TAG, "add device from SQL");
                         } while (cursor.moveToNext());
                    }
                }
                else
                {
                    btnBTdel.setText(R.string.bind);
                }
                // The cursor exists only in this reload branch, so it is closed here; the create
                // branch never opens one.
                cursor.close();
            }
            db.close();

            if(commonfun.haveInternet(this, false)) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                Boolean sport_target_downloaded = sp.getBoolean("sport_target_downloaded", false);
                // The config download runs until the preference is set; its receiver then calls
                // getUserDeviceInfo, so both branches end in the cloud device lookup.
                if(!sport_target_downloaded) {
                    //啟動 DownLoadSportConfigService
                    Intent i1 = new Intent();
                    i1.setClass(this, DownLoadSportConfigService.class);
                    startService(i1);
                }else{
                    getUserDeviceInfo();
                }
            }else{
                // Offline start: the band stored in bt_device.db is used without asking the cloud.
                connectPedoFromLocalDB();
            }
        }

        // Runs on every start, so records left from an earlier session are stored and uploaded
        // first.
        uploadData();
        setSportView(userinfo.getUserName());

    }

    /**
     * Reconnects a band on the background-service path from the first stored row. If LsBleManager
     * already reports it connected, only the status is shown; otherwise the service is stopped and
     * a permission request starts, whose success restarts it with this MAC, firmware and hardware
     * version. Rows with other firmware, or missing any of the three values, change nothing.
     */
    private void connectPedoFromLocalDB(){
        db = openOrCreateDatabase("bt_device.db", Context.MODE_PRIVATE, null);
        cursor = db.rawQuery("SELECT * FROM DEVICE_LIST", null);
        LsDeviceInfo device_reload = new LsDeviceInfo();
        if (cursor != null && cursor.getCount() > 0)
        {
            if (cursor.moveToFirst())
            {
                device_reload.setFirmwareVersion(cursor.getString(cursor.getColumnIndex("DEVICE_FWVER")));
                device_reload.setMacAddress(cursor.getString(cursor.getColumnIndex("DEVICE_ADDRESS")));
                device_reload.setHardwareVersion(cursor.getString(cursor.getColumnIndex("DEVICE_HWVER")));
            }
        }
        cursor.close();
        db.close();

        if ((device_reload.getFirmwareVersion() != null) && (device_reload.getMacAddress() != null) && (device_reload.getHardwareVersion() != null))
        {
            if ((device_reload.getFirmwareVersion().equals("A883")) || (device_reload.getFirmwareVersion().equals("A856")) || (device_reload.getFirmwareVersion().equals("T061")))
            {
                mLsBleManager = LsBleManager.getInstance();
                if(mLsBleManager != null) {
                    DeviceConnectState resultState = mLsBleManager.checkDeviceConnectState(device_reload.getMacAddress());
                    Log.d(TAG, "DeviceConnectState =" + resultState);
                    if (resultState.equals(DeviceConnectState.CONNECTED_SUCCESS)) {
                        bleSyncCount = 0;

                        bleStatusTv.setText(R.string.ble_connected);
                        btnBTlink.setVisibility(View.VISIBLE);
                        btnBTlink.setBackgroundResource(R.drawable.bt_button);
                    } else {
                        stopBleDataReceiveService();

                        requestPermission(device_reload.getMacAddress(), device_reload.getFirmwareVersion(), device_reload.getHardwareVersion());
                    }
                }
            }
        }
    }

    /**
     * Removes only pedometer rows, whose type may be stored as "4" or "04"; rows of other device
     * types stay.
     */
    private void deleteDeviceDB() {
        db = openOrCreateDatabase("bt_device.db", Context.MODE_PRIVATE, null);
        db.execSQL("DELETE FROM DEVICE_LIST WHERE DEVICE_TYPE = '4' OR DEVICE_TYPE = '04'");
        db.close();
    }

	/**
	 * Draws the sport page from today's automatic sport rows and the sport config, letting values
	 * from the *_temp preferences take priority, and shows how many sport records are not yet
	 * uploaded. Values found nowhere stay at the zero defaults set first.
	 */
	public void setSportView(String userName) {
		Log.d(TAG, "setSportView");

		btnSport.setBackgroundResource(R.drawable.tabswitcher_short);
		btnSport.setTextColor(Color.BLACK);
		btnSleep.setBackgroundDrawable(null);
		btnSleep.setTextColor(nonfocus_color);
		btnHeartRate.setBackgroundDrawable(null);
		btnHeartRate.setTextColor(nonfocus_color);
		setBtn.setVisibility(View.VISIBLE);
		RelativeLayout setLayout = (RelativeLayout) findViewById(R.id.rl_btnSet);
		if (setLayout != null) {
			setLayout.setVisibility(View.VISIBLE);
		}

		// Automatically fetch the current date and time and convert to string
		GetDateTimeUtil gutil = new GetDateTimeUtil();
		// Only the date part of the current date and time is used, and the query gets its first 10
		// characters.
		String today = gutil.getDateTime().split(" ")[0];
		int userid = dbHelper.getUserIdByUserName(userName);
		String useridstr = String.valueOf(userid);
		SportRecord[] getAutoSpt = dbHelper.getAutoSportDataByDate(userName,
				today.substring(0, 10));
		SportConfig[] getAutoSptCfg = dbHelper
				.getAutoSportConfigData(useridstr);

		// 預設畫面之數值
		sportTargetProgress.setProgress(0);
		sportTodayStepsTv.setText("0");
		sportDistanceTv.setText("0");
		sportCalorieTv.setText("0");
		sportExerciseTimeTv.setText("0");
		sportReachingRateTv.setText(getResources().getString(
				R.string.reaching_rate)
				+ ":" + 0 + "%");
		// A null config shows "no setting" as the target.
		if (getAutoSptCfg == null) {
			sportTargetTv.setText(getResources().getString(R.string.target)
					+ ":" + getResources().getString(R.string.no_setting));
		} else {
			// The target comes from the first config row.
			autoTargetSteps = getAutoSptCfg[0].getTargetFootSteps();
			sportTargetTv.setText(getResources().getString(R.string.target)
					+ ":" + String.valueOf(autoTargetSteps)
					+ getResources().getString(R.string.step_unit));
		}

		// Get Sport value from SharedPreferences
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		String stepsTemp = sp.getString("Steps_temp", "");
		String exerciseTimeTemp = sp.getString("ExerciseTime_temp", "");
		String caloriesTemp = sp.getString("Calories_temp", "");
		String distanceTemp = sp.getString("Distance_temp", "");
		Log.d(TAG, "steps=" + stepsTemp + " exerciseTime=" + exerciseTimeTemp
				+ " calories=" + caloriesTemp + " distance=" + distanceTemp);

		// 判斷資料庫中是否有今日的運動資料
		int count = getAutoSpt.length;
		// Has sport data save in database
		if (count != 0) {
			Log.d(TAG, "getAutoSpt.length > 0");
			// The last row of today's array supplies every value the preferences do not override.
			SportRecord last_SportRecord = getAutoSpt[getAutoSpt.length - 1];

			// Update sport value
			double TargetRate;
			// Has sport config data save in database
			if (getAutoSptCfg != null) {
				int autoSptCfg_count = getAutoSptCfg.length;
				if (autoSptCfg_count != 0) {
					if (autoTargetSteps == 0) {
						TargetRate = 0;
					} else {
						// The rate is steps over target as a percentage, capped at 100: 4500 steps
						// against a 6000 target gives 75.0, and 7000 steps gives 100.
						if (stepsTemp.equals(""))
							TargetRate = ((double) (last_SportRecord
									.getfootsteps()) / autoTargetSteps) * 100;
						else
							TargetRate = ((double) (Integer.valueOf(stepsTemp)) / autoTargetSteps) * 100;
					}
					if (TargetRate > 100)
						TargetRate = 100;
					Log.i(TAG, "TargetRate = " + TargetRate);
				} else {
					TargetRate = 0;
					Log.i(TAG, "Sport Config size = 0");
				}
			} else {
				TargetRate = 0;
				Log.i(TAG, "No Sport Config Data");
			}
			// The donut gets the rate cut to an int, while the text shows it with one decimal.
			sportTargetProgress.setProgress((int) TargetRate);

			// 顯示目前運動數值
			if (stepsTemp.equals(""))
				sportTodayStepsTv.setText(String.valueOf(last_SportRecord
						.getfootsteps()));
			else
				sportTodayStepsTv.setText(stepsTemp);
			// Distance is shown rounded to a whole number.
			if (distanceTemp.equals(""))
				sportDistanceTv.setText(String.format("%.0f",
						Float.valueOf(last_SportRecord.getdistance())));
			else
				sportDistanceTv.setText(String.format("%.0f", Float.valueOf(distanceTemp)));
			if (caloriesTemp.equals(""))
				sportCalorieTv.setText(String.valueOf((int) last_SportRecord
						.getCalorie()));
			else
				sportCalorieTv.setText(caloriesTemp);
			if (exerciseTimeTemp.equals(""))
				sportExerciseTimeTv.setText(String.valueOf(last_SportRecord
						.getRunMinutes()));
			else
				sportExerciseTimeTv.setText(exerciseTimeTemp);
			sportReachingRateTv.setText(getResources().getString(
					R.string.reaching_rate)
					+ ":" + String.format("%.1f", TargetRate) +"%");


		} else {
			// No sport row for today: only preference values can replace the zeros, and the rate
			// is computed only when preference steps exist.
			Log.d(TAG, "getAutoSpt.length = 0");

			// Update sport value
			double TargetRate = 0;
			if (getAutoSptCfg != null) {
				int autoSptCfg_count = getAutoSptCfg.length;
				if (autoSptCfg_count != 0) {
					if (autoTargetSteps == 0) {
						TargetRate = 0;
					} else {
						if (!stepsTemp.equals(""))
							TargetRate = ((double) (Integer.valueOf(stepsTemp)) / autoTargetSteps) * 100;
					}
					if (TargetRate > 100)
						TargetRate = 100;
				} else {
					TargetRate = 0;
				}
			} else {
				TargetRate = 0;
			}
			sportTargetProgress.setProgress((int) TargetRate);

			// 顯示目前運動數值
			if (!stepsTemp.equals(""))
				sportTodayStepsTv.setText(stepsTemp);
			if (!distanceTemp.equals(""))
				sportDistanceTv.setText(String.format("%.0f", Float.valueOf(distanceTemp)));
			if (!caloriesTemp.equals(""))
				sportCalorieTv.setText(caloriesTemp);
			if (!exerciseTimeTemp.equals(""))
				sportExerciseTimeTv.setText(exerciseTimeTemp);
			sportReachingRateTv.setText(getResources().getString(
					R.string.reaching_rate)
					+ ":" + String.format("%.1f", TargetRate) +"%");

		}

		// 顯示未上傳紀錄數(運動)
		count = dbHelper.getNotUploadSportRecordCountByUserName(userinfo
				.getUserName());
		// The header counts the user's sport records not yet uploaded, not only today's.
		TextView tvNotUploadCount = (TextView) findViewById(R.id.tvHeader);
		tvNotUploadCount
				.setText(getResources().getString(R.string.sportRecord)
						+ String.valueOf(count)
						+ getResources().getString(
								R.string.how_many_not_uploaded));
	}

	/**
	 * Draws the sleep page from the first record the sleep query returns, or dashes when there is
	 * none, and shows how many sleep records are not yet uploaded. The set button is hidden on
	 * this page.
	 */
	private void setSleepView(String userName) {
		Log.d(TAG, "setSleepView");

		btnSleep.setBackgroundResource(R.drawable.tabswitcher_short);
		btnSleep.setTextColor(Color.BLACK);
		btnSport.setBackgroundDrawable(null);
		btnSport.setTextColor(nonfocus_color);
		btnHeartRate.setBackgroundDrawable(null);
		btnHeartRate.setTextColor(nonfocus_color);
		setBtn.setVisibility(View.INVISIBLE);
		RelativeLayout setLayout = (RelativeLayout) findViewById(R.id.rl_btnSet);
		if (setLayout != null) {
			setLayout.setVisibility(View.GONE);
		}

		// Automatically fetch the current date and time and convert to string
		GetDateTimeUtil gutil = new GetDateTimeUtil();
		String today = gutil.getDateTime().split(" ")[0];

		int userid = dbHelper.getUserIdByUserName(userName);
		String useridstr = String.valueOf(userid);
		// Empty filters with the final flag true; the page shows element 0 of the result.
		SleepRecord[] sleepRecord = dbHelper.getSleepDataInTimeIntervalByUserId(
				useridstr, "", "", "", true);
		// 取得睡眠資料>0
		if (sleepRecord.length != 0) {
			// 重置目標
			sleepTargetProgress.setProgress(0);

			SleepRecord lastSleepRecord = sleepRecord[0];
			sleepDateTv.setText(lastSleepRecord.getSleepStartTime().split(" ")[0]);
			// Total time counts light and deep minutes only; awake minutes are shown on their own.
			sleepTotalTimeTv.setText(minutes2HourString(lastSleepRecord.getLightMinutes() + lastSleepRecord.getDeepMinutes()));
			lightSleepTv.setText(minutes2HourString(lastSleepRecord.getLightMinutes()));
			deepSleepTv.setText(minutes2HourString(lastSleepRecord.getDeepMinutes()));
			awakeSleepTv.setText(minutes2HourString(lastSleepRecord.getAwakeMinutes()));
			// Start and end times are split on the space and colons to show HH:mm, so they must
			// hold a date, a space and a colon-separated time.
			sleepTimeTv.setText(lastSleepRecord.getSleepStartTime().split(" ")[1].split(":")[0]
					+ ":"
					+ lastSleepRecord.getSleepStartTime().split(" ")[1].split(":")[1]);
			wakeUpTimeTv.setText(lastSleepRecord.getSleepEndTime().split(" ")[1].split(":")[0]
					+ ":"
					+ lastSleepRecord.getSleepEndTime().split(" ")[1].split(":")[1]);
		} else {
			// 重置目標
			sleepTargetProgress.setProgress(0);

			sleepDateTv.setText("--");
			sleepTotalTimeTv.setText("-h-m");
			lightSleepTv.setText("-h-m");
			deepSleepTv.setText("-h-m");
			awakeSleepTv.setText("-h-m");
			sleepTimeTv.setText("--:--");
			wakeUpTimeTv.setText("--:--");
		}
		// 顯示未上傳紀錄數(睡眠)
		int count = dbHelper.getNotUploadSleepRecordCountByUserName(userinfo
				.getUserName());
		TextView tvNotUploadCount = (TextView) findViewById(R.id.tvHeader);
		tvNotUploadCount.setText(getResources().getString(R.string.sleepRecord)
				+ String.valueOf(count)
				+ getResources().getString(R.string.how_many_not_uploaded));

	}

	/**
	 * Draws the heart-rate page from today's heart-rate row: the last valid reading with its slot
	 * time, plus average, maximum and minimum over all valid readings. A valid temporary reading
	 * from the preferences replaces the last reading and its time.
	 */
	private void setHeartRateView(String userName) {
		Log.d(TAG, "setHeartRateView");

		btnHeartRate.setBackgroundResource(R.drawable.tabswitcher_short);
		btnHeartRate.setTextColor(Color.BLACK);
		btnSport.setBackgroundDrawable(null);
		btnSport.setTextColor(nonfocus_color);
		btnSleep.setBackgroundDrawable(null);
		btnSleep.setTextColor(nonfocus_color);
		setBtn.setVisibility(View.GONE);

		// Automatically fetch the current date and time and convert to string
		GetDateTimeUtil gutil = new GetDateTimeUtil();
		String today = gutil.getDateTime().split(" ")[0];

		int userid = dbHelper.getUserIdByUserName(userName);
		String useridstr = String.valueOf(userid);

		// 顯示未上傳紀錄數(心跳)
		int count = dbHelper
				.getNotUploadHeartRateRecordCountByUserName(userinfo
						.getUserName());
		TextView tvNotUploadCount = (TextView) findViewById(R.id.tvHeader);
		tvNotUploadCount.setText(getResources().getString(
				R.string.heart_rate_record)
				+ String.valueOf(count)
				+ getResources().getString(R.string.how_many_not_uploaded));

		// Only today's row is read, with today as both ends of the interval.
		HeartRateRecord[] hrRecord = dbHelper
				.getHeartRateDataInTimeIntervalByUserId(useridstr, today,
						today, "", true);
		// Has heart rate data in heart rate table
		if (hrRecord.length > 0) {
			// Samples are comma-separated integers. Blanks, 0 and -1 are skipped as invalid. If
			// every sample is invalid, lastValue stays -1.
			String value[] = hrRecord[0].getHeartRateValueArray().split(",");
			int index = 0, lastValue = -1, total = 0, validCount = 0, max = 0, min = 0;

			for (int i = 0; i < value.length; i++) {
				if (!value[i].equals("") && (Integer.valueOf(value[i]) != 0)
						&& (Integer.valueOf(value[i]) != -1)) // 心率0與-1為無效值
				{
					lastValue = Integer.valueOf(value[i]);
					index = i;

					// Get average heart rate
					total += Integer.valueOf(value[i]);
					validCount++;

					// First valid value sets max and min heart rate
					if (validCount == 1) {
						max = Integer.valueOf(value[i]);
						min = Integer.valueOf(value[i]);
					} else {
						// Update max heart rate
						if (Integer.valueOf(value[i]) > max)
							max = Integer.valueOf(value[i]);
						// Update min heart rate
						if (Integer.valueOf(value[i]) < min)
							min = Integer.valueOf(value[i]);
					}

				}
			}
			// lastValue stays -1 only when no valid reading exists. Otherwise the average is the
			// rounded mean, so readings of 72, 75 and 80 give 227 / 3 = 75.67, shown as 76.
			if (lastValue == -1) {
				heartRateTv.setText(R.string.data_empty);
				heartRateTimeTv.setText("");

				averageHeartRateTv.setText("-");
				maximumHeartRateTv.setText("-");
				minimumHeartRateTv.setText("-");
			} else {
				heartRateTv.setText(String.valueOf(lastValue));
				// indexToTime gets the 1-based slot number of the last valid reading.
				heartRateTimeTv.setText(CommonFunction.indexToTime(index + 1));

				// Sets the average heart rate
				averageHeartRateTv.setText(String.valueOf(Math
						.round((float) total / validCount))); // Math.round() 算術取值
				// Sets the max heart rate
				maximumHeartRateTv.setText(String.valueOf(max));
				// Sets the min heart rate
				minimumHeartRateTv.setText(String.valueOf(min));

				// Get Heart rate and time from SharedPreferences
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(this);
				String heartRateTemp = sp.getString("HeartRate_temp",
						"");
				String heartRateTimeTemp = sp.getString(
						"HeartRateTime_temp", "");
				// The temporary reading replaces the last value and time, but average, maximum and
				// minimum still come from the stored row.
				if ((!heartRateTemp.equals("")) && (!heartRateTemp.equals("0"))
						&& (!heartRateTemp.equals("-1"))) {
					heartRateTv.setText(heartRateTemp);
					heartRateTimeTv.setText(heartRateTimeTemp);
				}
			}

		} else {
			// No row for today: the summary shows dashes, and only a temporary reading can fill
			// the main value.
			averageHeartRateTv.setText("-");
			maximumHeartRateTv.setText("-");
			minimumHeartRateTv.setText("-");

			// Get Heart rate and time from SharedPreferences
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this);
			String heartRateTemp = sp.getString("HeartRate_temp", "");
			String heartRateTimeTemp = sp.getString(
					"HeartRateTime_temp", "");
			if ((heartRateTemp.equals("")) || (heartRateTemp.equals("0"))
					|| (heartRateTemp.equals("-1"))) {
				heartRateTv.setText(R.string.data_empty);
				heartRateTimeTv.setText("");
			} else {
				heartRateTv.setText(heartRateTemp);
				heartRateTimeTv.setText(heartRateTimeTemp);
			}
		}

	}

	/**
	 * Formats minutes as hours and minutes: 125 gives "2h5m", 45 gives "45m" and 0 gives "0m".
	 */
	private String minutes2HourString(int input) {
		int hour = input / 60;
		int minutes = input % 60;
		if (hour == 0) {
			return String.valueOf(minutes) + "m";
		}
		return String.valueOf(hour) + "h" + String.valueOf(minutes) + "m";
	}

	/**
	 * Get interval in minutes of two time(yyyy/MM/dd HH:mm:ss)
	 */
	private long dateDiffMinutes(String date1, String date2) {
		// Both times are cut to whole minutes since the epoch before subtracting, so the absolute
		// result ignores seconds: 00:00:59 and 00:02:00 give 2. An empty input gives 0.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date newDate1 = null;
		Date newDate2 = null;
		long result = 0;

		if (date1.length() != 0 && date2.length() != 0) {
			try {
				newDate1 = formatter.parse(date1);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				newDate2 = formatter.parse(date2);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			if ((newDate2.getTime() / 60000) > (newDate1.getTime() / 60000)) {
				result = (newDate2.getTime() / 60000)
						- (newDate1.getTime() / 60000);
			} else {
				result = (newDate1.getTime() / 60000)
						- (newDate2.getTime() / 60000);
			}
		}
		return result;
	}

	/**
	 * Stores a sleep session only when start and end differ and lie at least 5 minutes apart; a
	 * failing insert becomes a toast instead of an exception.
	 */
	private void saveSleepRecordToDB(String startTime, String endTime,
			long light, long deep, long awake, String rawData) {
		Log.i(TAG, "saveSleepRecordToDB " + startTime + " " + endTime + " "
				+ light + " " + deep + " " + rawData);

		// 不存短於五分鐘的睡眠
		if (!startTime.equals(endTime))
		{
			if (dateDiffMinutes(startTime, endTime) >= 5) {
				int userId = dbHelper.getUserIdByUserName(userinfo.getUserName());
				try {
					// Add sleep record to db
					dbHelper.addSleepRecord(userId, startTime, endTime, light,
							deep, awake, rawData);
				} catch (Exception ex) {
					Toast.makeText(NewSmartBandRecord.this, ex.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	// 自動紀錄處存入db
	public void saveAutoSportToDB(Pedometer_Object pedometerData) {
		// Inserts or updates the sport row for the sample's minute. The date is cut to 16
		// characters, so samples in the same minute share one row; an existing row is updated with
		// the latest server ID from the database.
		Log.i(TAG, "saveAutoSportToDB");
		// 檢查是否存在 >0表示存在 =0表示不存在
		int autosportcount = dbHelper
				.getSportRecordCountByUserNameAndDate(userinfo.getUserName(),
						pedometerData.getDate().substring(0, 16));
		int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());

		// A new row gets server ID 0 and a final argument of 0, while the update path passes the
		// latest server ID and 1.
		if (autosportcount == 0) {
			Log.i(TAG, "save to loccal");// 0表示未存
			// 在db中新增sport record
			int sportId = 0;
			SportRecord addSpt = new SportRecord(userid, "420",
					getResources().getString(R.string.smart_band), null,
					(float) pedometerData.getCalories(),
					pedometerData.getExerciseTime(), pedometerData.getDate(),
					String.valueOf(pedometerData.getDistance()),
					(pedometerData.getWalksteps() + pedometerData.getRunsteps()),
					"Y", null, null, null, null, null, null, null, null, null,
					sportId, 0);
			saveSportRecord(addSpt);
		} else {
			Log.i(TAG, "update to loccal");// 1表示已存
			int serverId = dbHelper.getLatestServerId();// 取資料庫最後的serverID

			SportRecord addSpt = new SportRecord(userid, "420",
					getResources().getString(R.string.smart_band), null,
					(float) pedometerData.getCalories(),
					pedometerData.getExerciseTime(), pedometerData.getDate(),
					String.valueOf(pedometerData.getDistance()),
					(pedometerData.getWalksteps() + pedometerData.getRunsteps()),
					"Y", null, null, null, null, null, null, null, null, null,
					serverId, 1);
			updateAutoSportRecord(addSpt);
		}

	}

	/**
	 * Insert failures are shown as a toast instead of being thrown.
	 */
	public void saveSportRecord(SportRecord spt) {
		try {
			// Add sport record to db
			dbHelper.addSportRecord(spt);
		} catch (Exception ex) {
			Toast.makeText(NewSmartBandRecord.this, ex.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void updateAutoSportRecord(SportRecord spt) {
		try {
			// Update sport record in db
			dbHelper.updateAutoSportRecord(spt);
		} catch (Exception ex) {
			Toast.makeText(NewSmartBandRecord.this, ex.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	// =======通訊方法========
	public void uploadJsonSleepRecordService(SleepRecord[] uploadSlp) {
		// The records travel as an array extra. showProcessingDialog blocks the screen only for
		// bands outside the background-service path.
		Intent intent = new Intent();
		intent.setClass(this, SleepRecordUploadService.class);
		intent.putExtra("FromActivity", NewSmartBandRecord.class.toString());
		intent.putExtra("SlpData", uploadSlp);
		startService(intent);

		showProcessingDialog();
	}

	public void uploadJsonSportRecordService(SportRecord[] uploadSpt) {
		// Only the sport type and auto-measure value of the first record go to the service; the
		// array itself is not attached.
		String sportType = uploadSpt[0].getSportType();
		String autoMeasure = uploadSpt[0].getautomeasure();

		Intent intent = new Intent();
		intent.setClass(this, SportRecordJsonUploadService.class);
		intent.putExtra("FromActivity", NewSmartBandRecord.class.toString());
		intent.putExtra("SportType", sportType);
		intent.putExtra("AutoMeasure", autoMeasure);
		startService(intent);

		showProcessingDialog();
	}

	public void uploadJsonHeartRateRecordService(HeartRateRecord[] uploadHr) {
		Intent intent = new Intent();
		intent.setClass(this, HeartRateRecordUploadService.class);
		intent.putExtra("FromActivity", NewSmartBandRecord.class.toString());
		intent.putExtra("HrData", uploadHr);
		startService(intent);

		showProcessingDialog();
	}

	// ==Original Sleep Records==
	private void getOriginalSleepRecords() {
		// Get A5 sleep data
		if (commonfun.haveInternet(this, false)) {
			// Runs only with internet; the reply goes to onGetOriginalSleepRecordsService.
			Log.d(TAG, "getOriginalSleepRecords");
			Intent i = new Intent();
			i.setClass(this, GetOriginalSleepRecordsService.class);
			startService(i);
		}
	}

	private void addOriginalSleepRecords(A5SleepRecord[] uploadRawSlp) {
		// Only the first record is sent. Its success broadcast runs uploadData again, which sends
		// the next one, so raw records go up one per round trip.
		Log.d(TAG, "addOriginalSleepRecords");
		Intent i = new Intent();
		i.setClass(this, AddOriginalSleepRecordsService.class);
		i.putExtra("UTC", String.valueOf(uploadRawSlp[0].getSleepUTC()));
		i.putExtra("SLEEP_ARRAY", uploadRawSlp[0].getSleepArray());
		i.putExtra("SLEEP_ID", String.valueOf(uploadRawSlp[0].getSleepId()));
		startService(i);
	}
    
    private void deleteOriginalSleepRecords()
    {
    	if (commonfun.haveInternet(this,false))
    	{
    		// Collects the server IDs of records with upload flag 3 into a comma-separated list,
    		// and starts the delete service only when at least one of them has a non-zero server
    		// ID.
    		int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
    		
    		String strId = "";
			
			 A5SleepRecord[] sleepRecord = dbHelper.getA5SleepRecordTemp(userid,3);
			 
			 for (int i = 0 ; i < sleepRecord.length ; i++)
			 {
				 if (sleepRecord[i].getServerId() != 0)
				 {
					if (strId.length() == 0)
					{
						strId = strId + sleepRecord[i].getServerId();
					}
					else
					{
						strId = strId + "," + sleepRecord[i].getServerId();
					}
				 }
			 }
			 
			 Log.d(TAG, "deleteOriginalSleepRecords strId=" + strId);
			 
			 if (strId.length() > 0)
			 {
				 Intent i = new Intent();
				 i.setClass(this, DeleteOriginalSleepRecordsService.class);
				 startService(i);
			 }		
    	}					 
    }
	
	/**
	 * Runs analyzeA5SleepRecord on a new thread and hands its return code to mAnalyzeHandler;
	 * nothing starts while inAnalyzeFlag is set.
	 */
	private void analyzeSleepThread()
	{
		if (!inAnalyzeFlag)
		{
			new Thread(new Runnable() {
	            @Override
	            public void run() {
	                Message msg = new Message();
	                msg.what = analyzeA5SleepRecord();
	                
	                Log.d(TAG,"analyzeSleepThread msg=" + msg.what);
	                
	                mAnalyzeHandler.sendMessage(msg);
	            }
	        }).start();
		}
	}

	/**
	 * Pads the raw data with FF pairs, one per 300-second slot, until the slot after the data
	 * reaches local noon. Two hex digits span 300 seconds, so length times 150 gives the seconds
	 * covered. Data ending at 10:50 gets 14 pairs, for 10:50 through 11:55; data ending at or
	 * after noon gets none.
	 */
	private String mergeFFtoFull(String strHeadSleepUTC,String strSleepRawData)
	{
		Calendar cal =Calendar.getInstance();  
		TimeZone tz = cal.getTimeZone();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		sdf.setTimeZone(tz);
		Long lngNextUTC = Long.parseLong(strHeadSleepUTC) + strSleepRawData.length() * 150;
		int intNextHour = Integer.valueOf(sdf.format(lngNextUTC * 1000).split(" ")[1].split(":")[0]);
		while (intNextHour < 12)
		{
			strSleepRawData = strSleepRawData + "FF";
			lngNextUTC = lngNextUTC + 300;
			intNextHour = Integer.valueOf(sdf.format(lngNextUTC * 1000).split(" ")[1].split(":")[0]);
			if (intNextHour >= 12)
			{
				break;
			}
		}
		
		return strSleepRawData;
	}
	
	/**
	 * Decides whether the next raw record belongs to another night. The cut-off is 17:59:59 on the
	 * record's local day when it starts before 18:00, otherwise 17:59:59 of the next day, reached
	 * as 23:59:59 plus 64800 seconds. The result is true when the next record starts further after
	 * this one than the cut-off does; a parse failure returns false.
	 */
	private boolean checkNextSleepDataDontMerge(A5SleepRecord sRecord,A5SleepRecord sNextRecord)
	{
    	boolean result = false;
    	
    	Calendar cal =Calendar.getInstance();  
		TimeZone tz = cal.getTimeZone();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		sdf.setTimeZone(tz);
		
		Long sRecordUTC = Long.parseLong(sRecord.getSleepUTC());
		Long sNextRecordUTC = Long.parseLong(sNextRecord.getSleepUTC());

        String sRecordDateHeader = sdf.format(sRecordUTC * 1000).split(" ")[0];
        int intsRecordHour = Integer.valueOf(sdf.format(sRecordUTC * 1000).split(" ")[1].split(":")[0]);

        String strDate;
        
        Long dateUTC = (long) 0;
        Long diffUTC = (long) 0;
        boolean parseError = false;

        // A record at 22:00 gets a cut-off of 17:59:59 the next day, 71999 seconds away, so a next
        // record 20 hours later, 72000 seconds, belongs to another night.
        if(intsRecordHour < 18)
        {
        	try
			{
				strDate = sRecordDateHeader + " 17:59:59";
                dateUTC = sdf.parse(strDate).getTime() / 1000;
                diffUTC = dateUTC - sRecordUTC;
			} catch (ParseException e)
			{
				Log.d(TAG,"checkNextSleepDataDontMerge Parse Error");
				parseError = true;
			}
        }
        else if(intsRecordHour >= 18)
        {
        	try
			{
				strDate = sRecordDateHeader + " 23:59:59";
				dateUTC = sdf.parse(strDate).getTime() / 1000 + 64800;
                diffUTC = dateUTC - sRecordUTC;
			} catch (ParseException e)
			{
				Log.d(TAG,"checkNextSleepDataDontMerge Parse Error");
				parseError = true;
			}
        }
        
        if (!parseError)
        {
        	if(((sNextRecordUTC - sRecordUTC) > diffUTC))
            {
                result = true;
            }
        	
        	 Log.d(TAG,
                     "sRecord utc = " + sRecordUTC +
                     " sNextRecord utc = " + sNextRecordUTC +
                     " 計算後的基準 utc = " + dateUTC +
                     " 相減後的 utc = " + (sNextRecordUTC - sRecordUTC) +
                     " 差異 utc = " + diffUTC + " result = " + result);
        }
        
        return result;
	}
	
	/**
	 * Appends a record to the night's data by where it starts. The data so far ends at head UTC
	 * plus length times 150 seconds. A record starting later is preceded by one FF pair per
	 * missing 300-second slot, one starting exactly there is appended, and one starting earlier
	 * overlaps and is left out. With head 1000 and 4 digits the end is 1600, so a record at 2200
	 * gets 2 FF pairs first.
	 */
	private String mergeSleepRawData(String headSleepUTC,String sleepArray,A5SleepRecord sRecord)
	{			
		Long lngNextUTC = Long.parseLong(headSleepUTC) + sleepArray.length() * 150;

        /* 如果紀錄的 utc 大於 nextUTC 代表紀錄中間有空資料 補上 FF */
        if(Long.parseLong(sRecord.getSleepUTC()) > lngNextUTC)
        {
            // A gap that is not a whole number of slots is rounded down by the integer division.
            int intDiff = (int)(Long.parseLong(sRecord.getSleepUTC()) - lngNextUTC) / 300;

            for(int j = 0;j < intDiff;j++)
            {
            	sleepArray = sleepArray + "FF";
            }

            sleepArray = sleepArray + sRecord.getSleepArray();
            Log.d(TAG,"sleep data insert " + intDiff + " 0xFF");
        }
        else if(Long.parseLong(sRecord.getSleepUTC()) < lngNextUTC)
        {
            /* 如果有在重複的 sleep 資料 */
            int intDiff = (int)(lngNextUTC - Long.parseLong(sRecord.getSleepUTC()))/300;
            Log.d(TAG,"duplicate sleep, do not merge diff=" + intDiff);
        }
        else if(Long.parseLong(sRecord.getSleepUTC()) == lngNextUTC)
        {
        	Log.d(TAG,"sleep data merge ok");
        	
            /* 合併資料 */
            sleepArray = sleepArray + sRecord.getSleepArray();
        }
        
        return sleepArray;
	}
	
	/**
	 * True when the merged data ends at or after the wake-up hour and holds more than that hour
	 * times 12 slots, at two digits per slot. For hour 12 that means more than 288 digits, which
	 * is 144 slots or 12 hours.
	 */
	private boolean overWakeUpTime(int intWakeupTime,String strHeadSleepUTC,String strSleepRawData)
	{
		boolean result = true;
		Calendar cal =Calendar.getInstance();  
		TimeZone tz = cal.getTimeZone();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		sdf.setTimeZone(tz);
		
		Long lngLastUTC = Long.parseLong(strHeadSleepUTC) + strSleepRawData.length() * 150;
		int intLastHour = Integer.valueOf(sdf.format(lngLastUTC *1000).split(" ")[1].split(":")[0]);
		
		if (!(intLastHour >= intWakeupTime && strSleepRawData.length() > intWakeupTime * 12 * 2))
		{
			result = false;
			Log.d(TAG,"Over WakeUpTime fail LastUTC=" + lngLastUTC +" LastHour=" + intLastHour);
		}
		else
		{
			Log.d(TAG,"Over WakeUpTime success LastUTC=" + lngLastUTC + " LastHour=" + intLastHour);
		}
		
		return result;
	}
	
	/**
	 * Cuts a record's data at the wake-up hour. When the record spans that hour, or ends past it
	 * and is long enough, slots are walked from the start and the result is the prefix before the
	 * first slot whose local hour reaches the wake-up hour. A record starting at or after the
	 * hour, or ending before it, gives an empty string, and the caller then keeps the original.
	 */
	private String deleteOverWakeUpTimeSleepRawData(int intWakeupTime,String strSleepUTC,String strSleepRawData)
	{
		Calendar cal =Calendar.getInstance();  
		TimeZone tz = cal.getTimeZone();   
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		sdf.setTimeZone(tz);
		String strSleepRawDataResult = "";
		
		Long lngStartUTC = Long.parseLong(strSleepUTC);
		Long lngEndUTC = Long.parseLong(strSleepUTC) + ((strSleepRawData.length()/2) * 300);
		
		int intStartHour = Integer.valueOf(sdf.format(lngStartUTC * 1000).split(" ")[1].split(":")[0]);
		int intEndHour = Integer.valueOf(sdf.format(lngEndUTC * 1000).split(" ")[1].split(":")[0]);
		
		if ((intStartHour <= intWakeupTime && intEndHour >= intWakeupTime)
				|| ((intEndHour >= intWakeupTime && strSleepRawData.length() >= intWakeupTime * 12 * 2)))
		{
			// 設定循環 每次delete 准睡資料
			for (int j = 2 ; j <= strSleepRawData.length() ; j = j+2)
			{
				if (intStartHour >= intWakeupTime)
				{
					Log.d(TAG,"searchWakeUpTime Success StartHour:" + 
							Integer.valueOf(sdf.format(Long.parseLong(strSleepUTC) * 1000).split(" ")[1].split(":")[0]) + 
							" EndHour:" + intEndHour + " array=" + strSleepRawData + " newArray=" + strSleepRawDataResult);
					
					return strSleepRawDataResult;
				}
				
				// Walking from 11:50 with hour 12: 11:50 and 11:55 are kept, and at 12:00 the
				// two-pair prefix is returned.
				lngStartUTC = lngStartUTC + 300;
				intStartHour = Integer.valueOf(sdf.format(lngStartUTC * 1000).split(" ")[1].split(":")[0]);
				
				strSleepRawDataResult = strSleepRawData.substring(0, j);
			}
		}
		
		Log.d(TAG,"searchWakeUpTime Fail StartHour:" +
				Integer.valueOf(sdf.format(Long.parseLong(strSleepUTC) * 1000).split(" ")[1].split(":")[0]) + 
				" EndHour:" + intEndHour);
		
		return strSleepRawDataResult;
	}
	
	/**
	 * Finds the first slot whose local hour is at or after the start hour and returns a record
	 * from that slot on, with its UTC and the remaining data. If no slot qualifies, the returned
	 * record has no UTC, which the caller reads as not found. A record starting at 17:55 with
	 * start hour 18 returns its UTC plus 300 and the data without its first pair.
	 */
	private A5SleepRecord searchSleepStartTime(int intSleepTime,A5SleepRecord sleepRecord)
	{
		A5SleepRecord resultRecord = new A5SleepRecord();
		
		Calendar cal =Calendar.getInstance();  
		TimeZone tz = cal.getTimeZone();   
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		sdf.setTimeZone(tz);
		
		String strSleepArray = sleepRecord.getSleepArray();
		Long lngUTC = Long.parseLong(sleepRecord.getSleepUTC());
		
		int intHour = Integer.valueOf(sdf.format(lngUTC * 1000).split(" ")[1].split(":")[0]);
		
		for (int j = 2 ; j <= sleepRecord.getSleepArray().length() ; j= j +2)
		{
			if (intHour >= intSleepTime)
			{
				resultRecord.setSleepUTC(String.valueOf(lngUTC));
				resultRecord.setSleepArray(strSleepArray);
				break;
			}
			
			lngUTC = lngUTC + 300;
			intHour = Integer.valueOf(sdf.format(lngUTC * 1000).split(" ")[1].split(":")[0]);
			
			strSleepArray = sleepRecord.getSleepArray().substring(j);
		}
		
		return resultRecord;
	}
	
	/**
	 * The last slot starts at UTC plus (length minus 2) times 150 seconds, so with 10 digits it
	 * starts 1200 seconds after the UTC. The record counts as current when that start is at most
	 * 600 seconds, two slots, before now.
	 */
	private boolean checkLastSleepRawDataIsNow(A5SleepRecord sRecord)
	{
		boolean result;
		Calendar cal =Calendar.getInstance();  
				
		Long lngLastUTC = Long.parseLong(sRecord.getSleepUTC());
		
		// A record with a single pair ends where it starts.
		if ((sRecord.getSleepArray().length() > 2))
		{
			lngLastUTC = lngLastUTC + ((sRecord.getSleepArray().length() - 2) * 150);
		}
		
		long lngTimeNow = cal.getTimeInMillis()/1000;
		
		if ((lngTimeNow - lngLastUTC) > 600)
		{
			result = false;
			Log.d(TAG,"Fail checkLastSleepRecordIsNow lastSleepUTC:" + lngLastUTC + " Array:" + sRecord.getSleepArray() + " NowUTC:" + lngTimeNow);
		}
		else
		{
			result = true;
			Log.d(TAG,"Success checkLastSleepRecordIsNow lastSleepUTC:" + lngLastUTC + " Array:" + sRecord.getSleepArray() + " NowUTC:" + lngTimeNow);
		}
		
		return result;
	}

	
    /**
     * Groups the raw records not yet analyzed, upload flag 1, into nights running from 18:00 to
     * 12:00 local time, and runs the native analyzer on each finished night. Returns 3 when the
     * newest record's last slot is more than 10 minutes old, 1 when at least one night gave
     * results, and 2 otherwise or when an analysis is already running. Records of a closed night
     * get upload flag 2, and each result is saved as a sleep record.
     */
    private int analyzeA5SleepRecord() {
        Log.d(TAG,"analyzeA5SleepRecord");

        int sleepIdFlag;
        int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
		 A5SleepRecord[] slpNotAnalyzedSleepRecord = dbHelper.getA5SleepRecordTemp(userid,1);

		Log.d(TAG,"Not Analyzed sleep length=" + slpNotAnalyzedSleepRecord.length);

        if (inAnalyzeFlag)
        {
             sleepIdFlag = 2;
        } else 
        {
        	// Set on the worker thread; mAnalyzeHandler clears it once this method has returned
        	// its code.
        	inAnalyzeFlag = true;
            
            int intAnalyzeResultCount = 0;
            // Slot length in seconds, passed to the analyzer.
            int utcOffSet = 300;
            
            Calendar mCalendar = new GregorianCalendar();
            TimeZone mTimeZone = mCalendar.getTimeZone();
            // The raw offset leaves out daylight saving and is cut to whole hours (a +5:30 zone gives
            // 5), so it is only logged; the analyzer gets the zone's offset at the data's head time.
            int mGMTOffset = mTimeZone.getRawOffset() / (60 * 60 * 1000);
            Log.d(TAG,"mGMTOffset=" + mGMTOffset);
            int timeZone = mGMTOffset;

			Calendar cal =Calendar.getInstance();  
			TimeZone tz = cal.getTimeZone();  
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			sdf.setTimeZone(tz);

            ArrayList<LSSleepAnalyzeResult> lstSleepAnalyzeResultFinal = null;
            ArrayList<LSSleepAnalyzeResult> lstSleepAnalyzeResultTemp = null;

            String strSleepRawData = "";
            String strSleepId = "";
            boolean blnFoundSleepStartTime = false;
            String strHeadSleepUTC = "0";
            
            boolean blnHaveSleepResult = false;
            boolean blnOverWakeUpTime = false;
            boolean blnLastSleepRawDataIsNow = false;
            boolean blnNextSleepRawDataDontMerge = false;
            // Night window in local hours: data counts from 18:00 and is cut at 12:00.
            int intSleepStartTime = 18;
            int intSleepEndTime = 12;
            
            // Only the last record is checked. Grouping runs only when the newest data reaches to
            // about now. With no record, nothing is analyzed and 2 is returned.
            if (slpNotAnalyzedSleepRecord.length > 0 && !checkLastSleepRawDataIsNow(slpNotAnalyzedSleepRecord[slpNotAnalyzedSleepRecord.length-1]))
            {
            	// Returning 3 only shows the not-complete toast; no record is flagged.
            	sleepIdFlag = 3;
            }
            else
            {
	            for (int j = 0; j < slpNotAnalyzedSleepRecord.length; j++) {
	                A5SleepRecord sRecord = slpNotAnalyzedSleepRecord[j];
	
	                Log.d(TAG,"SleepId=" + sRecord.getSleepId() + 
	                		" ServerId=" + sRecord.getServerId() +
	                		" UTC=" + sRecord.getSleepUTC() + 
	                		"(" + sdf.format(Long.parseLong(sRecord.getSleepUTC()) * 1000) + ")" +
	                		" Array=" + sRecord.getSleepArray());
	                
	                A5SleepRecord searchSleepStartTimeResult = new A5SleepRecord();
	                
	                // 還沒有發現起始紀錄
	                if (!blnFoundSleepStartTime)
	                {                
	                    /* 尋找遠始時間並修正資料 設定 blnFoundSleepStartTime = ture */
	                	searchSleepStartTimeResult = searchSleepStartTime(intSleepStartTime,sRecord);
	                	// IDs collect with a leading comma, for example ",5,6", and the whole
	                	// string is passed when the group's flag is updated. A record with no slot
	                	// after the start hour still adds its ID, so it is flagged together with
	                	// the next night found.
	                	strSleepId = strSleepId + "," + String.valueOf(sRecord.getSleepId());
	                	
	                	
	                	// When the start is found in this record, it becomes the group's head and
	                	// is not merged again below.
	                	if (searchSleepStartTimeResult.getSleepUTC() != null)
	                	{
	                		Log.d(TAG,"Search StartSleepTime Success strSleepId=" + strSleepId);
	                		blnFoundSleepStartTime = true;
	                		strHeadSleepUTC = searchSleepStartTimeResult.getSleepUTC();
	                		blnNextSleepRawDataDontMerge = false;
	                		strSleepRawData =  searchSleepStartTimeResult.getSleepArray();
	                	}
	                	else
	                	{
	                		Log.d(TAG,"Search StartSleepTime fail strSleepId=" + strSleepId);
	                	}

	                }
	                
	                /* 如果已經發現起始准睡時間 */
	                if (blnFoundSleepStartTime)
	                {
	                	/* 如果本筆不是起始資料 才合併至目前資料 */
	                	if (searchSleepStartTimeResult.getSleepUTC() == null)
	                	{
		                	// The merge is tried on a copy first, to judge whether the night would
		                	// reach the wake-up hour.
		                	String strSleepRawDataTemp = strSleepRawData + sRecord.getSleepArray();
		                	
		                	// 檢查最後一天的資料是否超過起床時間
		                	if(overWakeUpTime(intSleepEndTime,strHeadSleepUTC,strSleepRawDataTemp))
		                	{
		                		// 如果超過起床時間就設定 blnOverWakeUpTime = true
		                		blnOverWakeUpTime = true;
		                	}                	
		                	else
		                	{
		                		// 如果沒有超過起床時間就設定 blnOverWakeUpTime = false
		                		blnOverWakeUpTime = false;
		                	}
		                	
		                	// Checked for each merged record, so the latest record decides whether
		                	// a still-open night is analyzed now.
		                	blnLastSleepRawDataIsNow = checkLastSleepRawDataIsNow(sRecord);
		                	
	                        // The record itself is then cut at the wake-up hour before merging; an
	                        // empty or unchanged cut leaves it whole.
	                        String strBeforeWakeUpRawData = deleteOverWakeUpTimeSleepRawData(intSleepEndTime,sRecord.getSleepUTC(),sRecord.getSleepArray());
	                        
	                		if (!sRecord.getSleepArray().equals(strBeforeWakeUpRawData) && !strBeforeWakeUpRawData.equals(""))
	                		{
	                			// The trimmed data replaces the record's array only on this
	                			// object, for the merge below; no database write happens here.
	                			sRecord.setSleepArray(strBeforeWakeUpRawData);
	                		}

	                		// 判斷接再那筆後面的資料是否要合併
	                		strSleepRawData = mergeSleepRawData(strHeadSleepUTC,strSleepRawData,sRecord);
                            strSleepId = strSleepId + "," + String.valueOf(sRecord.getSleepId());
                            
                            Log.d(TAG, "Merge slep raw data strSleepId=" + strSleepId);
                            
                            /* 判斷在下一筆資料開始時間是否在下一筆睡眠開始時間之後 如果是的話表示不用合併 */
                            if (j < slpNotAnalyzedSleepRecord.length-1) {
                                A5SleepRecord sNextRecord = slpNotAnalyzedSleepRecord[j + 1];
                                //將次次和下一次比對進行分析
                                blnNextSleepRawDataDontMerge = checkNextSleepDataDontMerge(sRecord, sNextRecord);
                            }
                	
                            // A night closed by a distant next record is padded with FF to noon,
                            // so the analyzer sees the full window.
                            if(blnNextSleepRawDataDontMerge)
                            {
                                strSleepRawData = mergeFFtoFull(strHeadSleepUTC, strSleepRawData);
                            }
	                	}
	                	
	                	/* 有超過起床時間 或是 最後資料為現在 或是 下一筆資料不合併 */
	                	if (blnOverWakeUpTime || blnLastSleepRawDataIsNow || blnNextSleepRawDataDontMerge)
	                	{
	                		LSSleepAnalyzeVersion lsSleepTag = LSSleepAnalyzeVersion.LSSleepAnalyzeVersion_V1;
	                		
	                		// T061 bands use analyzer version V3, all others V1.
	                		if ((device_out != null) && (device_out.getFirmwareVersion() != null) && device_out.getFirmwareVersion().equals("T061"))
	                		{
	                			lsSleepTag = LSSleepAnalyzeVersion.LSSleepAnalyzeVersion_V3;
	                		}
	                		
	                		Log.d(TAG,"headSleepUTC=" + strHeadSleepUTC + "(" + sdf.format(Long.parseLong(strHeadSleepUTC) * 1000) + ")"
	                				+ " sleepArray=" + strSleepRawData);
	                		lstSleepAnalyzeResultTemp = LSSleepAnalyze.dataAnalysis(strSleepRawData,
	                                Long.parseLong(strHeadSleepUTC), utcOffSet, mTimeZone.getOffset(Long.parseLong(strHeadSleepUTC) * 1000) / 1000, lsSleepTag);

                            /* 如果有分析記錄 */
	                		if (lstSleepAnalyzeResultTemp.size() > 0) {
                                lstSleepAnalyzeResultFinal = lstSleepAnalyzeResultTemp;
                                
                                for (LSSleepAnalyzeResult sleep :lstSleepAnalyzeResultFinal) {
	            	                Log.d(TAG,"SleepAnalyze Analyze Success  SleepTime:" + sleep.sleepTimeUTC + "(" + sdf.format((long)sleep.sleepTimeUTC * 1000) + ")" + 
	            	                		" GetupTime:" + sleep.getupTimeUTC + "(" + sdf.format((long)sleep.getupTimeUTC * 1000) + ")" );
	            	            }                                

                                blnHaveSleepResult = true;

                                intAnalyzeResultCount++;

                            } else {
                                Log.d(TAG,"SleepAnalyze Analyze Fail");
                            }                          
	                	}

                        /* 如果有改變資料群組的話 */
                        if (blnOverWakeUpTime || blnNextSleepRawDataDontMerge)
                        {
                            // 設定此群組的 uploadflag 為 2
                            dbHelper.updateOrDeleteA5SleepRecordTemp(userid,strSleepId,"2");
                            
                            // The group is done: its records are flagged 2 so they are not
                            // analyzed again, its state is reset for the next night, and its
                            // results, if any, are saved.
                            Log.d(TAG,"UploadFlag = 2 sleepId=" + strSleepId);
                            
                            // 初始化現在資料
                            strSleepRawData = "";
                            strHeadSleepUTC = "";
                            strSleepId = "";
                            blnFoundSleepStartTime = false;
                            blnOverWakeUpTime = false;
                            blnLastSleepRawDataIsNow = false;
                            
                            /* 如果有分析成果 */
                            if (blnHaveSleepResult)
                            {
                            	// 初始化是否分析成功變數
                            	blnHaveSleepResult = false;
                            	
                    			if (lstSleepAnalyzeResultFinal != null && lstSleepAnalyzeResultFinal.size() > 0) 
                    			{
                    				// 將分析結果做儲存
                    				saveAnalyzeResultSleepRecord(lstSleepAnalyzeResultFinal);
                    				
                    				for (LSSleepAnalyzeResult sleep :lstSleepAnalyzeResultFinal) {
            	            	                Log.d(TAG,"Save SleepRecord  SleepTime:" + sleep.sleepTimeUTC + "(" + sdf.format((long)sleep.sleepTimeUTC * 1000) + ")" + 
            	            	                		" GetupTime:" + sleep.getupTimeUTC + "(" + sdf.format((long)sleep.getupTimeUTC * 1000) + ")"  );
            	            	            }
                    			}
                            }
                        }
	                }
	            }
	            
	            /* 分析最後一天資料 */
	            
	            /* 如果本日資料有分析成果 */
	            if (blnHaveSleepResult)
	            {
	            	// 修改本日所有的路同資料為 uploadflag = 2
	            	dbHelper.updateOrDeleteA5SleepRecordTemp(userid,strSleepId,"2");
	            	// The last open group is flagged and saved only if it produced a result;
	            	// otherwise its records stay at flag 1 for a later run.
	            	Log.d(TAG,"UploadFlag = 2 sleepId=" + strSleepId);

        			if (lstSleepAnalyzeResultFinal != null && lstSleepAnalyzeResultFinal.size() > 0) {
                        // 儲存本日的分析結果
        				saveAnalyzeResultSleepRecord(lstSleepAnalyzeResultFinal);
        				
        				for (LSSleepAnalyzeResult sleep :lstSleepAnalyzeResultFinal) {
	            	                Log.d(TAG,"Save SleepRecord  SleepTime:" + sleep.sleepTimeUTC + "(" + sdf.format((long)sleep.sleepTimeUTC * 1000) + ")" + 
	            	                		" GetupTime:" + sleep.getupTimeUTC + "(" + sdf.format((long)sleep.getupTimeUTC * 1000) + ")" );
	            	            }
        			}
	            }
	            
                // 1 makes mAnalyzeHandler continue with deleteOriginalSleepRecords, and 2 makes it
                // do nothing.
                sleepIdFlag = (intAnalyzeResultCount > 0) ? 1 : 2;
	            
	            Log.d(TAG,"SleepAnalyze AnalyzeResultCount=" + intAnalyzeResultCount + " strSleepId=" + strSleepId);

            }
        }
        return sleepIdFlag;
    }
	
	/**
	 * Turns each analyzer result into a sleep record with light, deep and awake totals and a JSON
	 * list of time and level points. The list opens with the sleep start at level "5". Status
	 * ordinal 2 adds level "3" points and ordinal 1 level "5" points every 5 minutes of the span;
	 * ordinal 3 and any other ordinal add one level "0" point at the span's end and count as deep.
	 */
	void saveAnalyzeResultSleepRecord(ArrayList<LSSleepAnalyzeResult> results){
		Calendar cal = Calendar.getInstance();
    	TimeZone tz = cal.getTimeZone();
    	String startTime, endTime;
		long light, deep, awake;
		String level;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		sdf.setTimeZone(tz);
		for (Iterator<LSSleepAnalyzeResult> sleep= results.iterator(); sleep.hasNext();) {
			LSSleepAnalyzeResult sleepR = sleep.next();
			
			// Analyzer times are UTC seconds, turned into milliseconds for Date.
			Date startDate = new Date(sleepR.sleepTimeUTC*1000L);
			Date endDate = new Date(sleepR.getupTimeUTC*1000L);
			
			startTime = sdf.format(startDate);
			endTime = sdf.format(endDate);
			
			light = deep = awake = 0;
			level = "5";
			Log.d(TAG,"awakeCount:"+sleepR.awakeCount);
			Log.d(TAG,"awakeSleepTime:"+sleepR.awakeSleepTime);
			Log.d(TAG,"deepSleepTime:"+sleepR.deepSleepTime);
			Log.d(TAG,"getupTimeUTC:"+sleepR.getupTimeUTC+"("+sdf.format(new Date((long)sleepR.getupTimeUTC*1000)) +")");
			Log.d(TAG,"lightSleepTime:"+sleepR.lightSleepTime);
			Log.d(TAG,"sleepTimeUTC:"+sleepR.sleepTimeUTC+"("+sdf.format(new Date((long)sleepR.sleepTimeUTC*1000)) +")");
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("sleepTime", startTime);
				jsonObject.put("sleepLevel", level);
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}	
			
			for (Iterator<LSSleepStatusData> sleepStatus= sleepR.sleepStatus.iterator(); sleepStatus.hasNext();) {
				LSSleepStatusData sleepStatusData = sleepStatus.next();
				Log.d(TAG, "\n\nduration:"+sleepStatusData.duration);
				Log.d(TAG, "startTime:"+sleepStatusData.startTime+"("+sdf.format(new Date((long)sleepStatusData.startTime*1000)) +")");
				Log.d(TAG, "endTime:"+sleepStatusData.endTime+"("+sdf.format(new Date((long)sleepStatusData.endTime*1000)) +")");
				Log.d(TAG, "status:"+sleepStatusData.status);
				
				
				if (sleepStatusData.status.ordinal()==3) {
					level = "0";
					deep = deep+sleepStatusData.duration;
					JSONObject jsonObject_ = new JSONObject();
					try {
						jsonObject_.put("sleepTime", sdf.format(new Date((long)sleepStatusData.endTime*1000)) );
						jsonObject_.put("sleepLevel", level);
						jsonArray.put(jsonObject_);
					} catch (JSONException e) {
						e.printStackTrace();
					}						
				} else if (sleepStatusData.status.ordinal()==2) {
					level = "3";
					light = light+sleepStatusData.duration;
					// Durations are read as minutes, so a 12-minute span gives points 5 and 10
					// minutes after its start, offsets of 300 and 600 seconds.
					for (int i = 5; i <= sleepStatusData.duration; i+=5) {
						JSONObject jsonObject_ = new JSONObject();
						try {
							jsonObject_.put("sleepTime", sdf.format(new Date((long)(sleepStatusData.startTime+i*60)*1000)) );
							jsonObject_.put("sleepLevel", level);
							jsonArray.put(jsonObject_);
						} catch (JSONException e) {
							e.printStackTrace();
						}							
					}	
				} else if (sleepStatusData.status.ordinal()==1) {
					level = "5";
					awake = awake+sleepStatusData.duration;
					for (int i = 5; i <= sleepStatusData.duration; i+=5) {
						JSONObject jsonObject_ = new JSONObject();
						try {
							jsonObject_.put("sleepTime", sdf.format(new Date((long)(sleepStatusData.startTime+i*60)*1000)) );
							jsonObject_.put("sleepLevel", level);
							jsonArray.put(jsonObject_);
						} catch (JSONException e) {
							e.printStackTrace();
						}							
					}					
				} else {
					level = "0";
					deep = deep+sleepStatusData.duration;	
					JSONObject jsonObject_ = new JSONObject();
					try {
						jsonObject_.put("sleepTime", sdf.format(new Date((long)sleepStatusData.endTime*1000)) );
						jsonObject_.put("sleepLevel", level);
						jsonArray.put(jsonObject_);
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				}
			}
			Log.d(TAG,startTime + " " + endTime + " L:" + light + " D:" + deep + " A:" + awake + " " + jsonArray.toString());
			// saveSleepRecordToDB drops sessions shorter than 5 minutes.
			saveSleepRecordToDB(startTime,endTime,light,deep,awake,jsonArray.toString());
		}
    }
	
    /**
     * Asks the user to open the notification listener settings; the answer arrives in
     * onActivityResult as a cancelled result for REQUEST_FOR_NOTIFICATION_LISTENER. Cancel turns
     * the message reminder off in the database and sends that setting to the band.
     */
    public void openNotificationListenerDialog() {
    	AlertDialog.Builder builder=new AlertDialog.Builder(this);
    	builder.setTitle("");
    	builder.setMessage(R.string.need_turn_on_notification_listener);
    	builder.setPositiveButton(R.string.submit,new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog,int which) {
    			Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
    			startActivityForResult(intent, REQUEST_FOR_NOTIFICATION_LISTENER);
    		}
    	});
    	builder.setNegativeButton(R.string.strCancel,new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog,int which) {
    			dbHelper.updateMessageReminderSetting(0);
    			CommonFunction.setMessageReminder(NewSmartBandRecord.this, mLsBleManager);
    		}
    	});

    	AlertDialog dialog=builder.create();
    	dialog.setCanceledOnTouchOutside(false);
    	dialog.setCancelable(false);
    	dialog.show();
    }
	/**
	 * the pages are sport, sleep, heart rate in that order; a new adapter starts on the first
	 * page, so currentPage is reset to match
	 */
	private void haveHeartRateView() {
		MyViewPagerAdapter mPagerAdapter = new MyViewPagerAdapter();
		ArrayList<View> views = new ArrayList<View>();
		views.add(viewSport);
		views.add(viewSleep);	
		views.add(viewHeartRate);
		mPagerAdapter.setViews(views);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		
		btnHeartRate.setVisibility(View.VISIBLE);
		currentPage = SPORT_VIEW;
		setSportView(userinfo.getUserName());
	}
	/**
	 * Same as haveHeartRateView without the heart-rate page, and its tab is hidden.
	 */
	private void noHeartRateView() {
		MyViewPagerAdapter mPagerAdapter = new MyViewPagerAdapter();
		ArrayList<View> views = new ArrayList<View>();
		views.add(viewSport);
		views.add(viewSleep);
		mPagerAdapter.setViews(views);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		
		btnHeartRate.setVisibility(View.GONE);
		currentPage = SPORT_VIEW;
		setSportView(userinfo.getUserName());
	}	
	/**
	 * Stores a heart-rate wristband as the only pedometer row and as device_out. The firmware
	 * picks the page set: A856 and A853 get no heart-rate page, A883 and T061 get it, and any
	 * other value, empty included, is stored as A882 with the page. The MAC also serves as device
	 * ID, password and broadcast ID, and deviceName as name, model and hardware version.
	 * Afterwards A883, A856 and T061 go to the background-service path and the rest use the manual
	 * link button.
	 */
	private void saveHRMSmartWristband(String macAddress, String deviceVersion, String deviceName, String date, boolean pair_ok) {
		Log.d(TAG,"saveHRMSmartWristband");
		if (deviceVersion.length()==0) deviceVersion = "A882";
		if (deviceVersion.equals("A856") || deviceVersion.equals("A853")) {
			//no hrm
			noHeartRateView();
		} else if (deviceVersion.equals("A883") || deviceVersion.equals("T061")) {
			//A883
			haveHeartRateView();
		} else {
			//A882
			deviceVersion = "A882";
			haveHeartRateView();
		}
		// rl_btnTitle is looked up without a null check, so the title bar layout must contain it.
		RelativeLayout rl_btnTitle = (RelativeLayout) findViewById(R.id.rl_btnTitle);
		rl_btnTitle.setVisibility(View.GONE);	

		LsDeviceInfo dev_info = new LsDeviceInfo();
		dev_info.setDeviceId(macAddress);
		dev_info.setDeviceSn("");
		dev_info.setDeviceName(deviceName);
		dev_info.setMacAddress(macAddress);
		dev_info.setPassword(macAddress);
		// The cloud may send T-separated or slash dates; both become the yyyy-MM-dd HH:mm:ss form
		// stored in the table.
		date = date.replace("T", " ");			
		date = date.replace("/", "-");
		mLastUpdated = date;	
		dev_info.setDeviceType("04");
		dev_info.setBroadcastID(macAddress);
		dev_info.setModelNumber(deviceName);
		dev_info.setSoftwareVersion("B0");
		dev_info.setHardwareVersion(deviceName);
		dev_info.setFirmwareVersion(deviceVersion);
		dev_info.setManufactureName("GSH");
		dev_info.setSystemId(null);

		// Old pedometer rows are deleted first, so at most one band row remains, and none when the
		// MAC is empty and nothing is inserted.
		deleteDeviceDB();
		if (macAddress.length()>0) {
			db = openOrCreateDatabase("bt_device.db", Context.MODE_PRIVATE, null);
			// Values are bound by position in column order, with text bound through
			// String.valueOf.
			String sql = "INSERT INTO DEVICE_LIST "+
				"(DEVICE_ID," +
				"DEVICE_SN," + 
				"DEVICE_ADDRESS," +
				"DEVICE_TYPE," + 
				"DEVICE_MODELNUM," + 
				"DEVICE_NAME," + 
				"DEVICE_PASSWD," +
				"DEVICE_BROADCASTID," + 
				"DEVICE_SWVER," + 
				"DEVICE_HWVER," +
				"DEVICE_MANUFNAME," +
				"DEVICE_FWVER," +
				"DEVICE_SYSID," + 
				"DEVICE_RANDOMNUM," + 
				"LastUpdated)" +
				" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";	

			SQLiteStatement insertStmt = db.compileStatement(sql);	
			insertStmt.clearBindings();
			// text columns are bound as their string form, so a missing value is stored as "null"
			insertStmt.bindString(1, String.valueOf(dev_info.getDeviceId()));
			insertStmt.bindString(2, String.valueOf(dev_info.getDeviceSn()));
			insertStmt.bindString(3, String.valueOf(dev_info.getMacAddress()));
			insertStmt.bindString(4, String.valueOf(dev_info.getDeviceType()));
			if (dev_info.getModelNumber() == null) {
				insertStmt.bindString(5, "null");
			} else {
				insertStmt.bindBlob(5, dev_info.getModelNumber().getBytes());
			}
			insertStmt.bindString(6, String.valueOf(dev_info.getDeviceName()));
			// The MAC text goes through hexStringToByteArray and is stored as the password bytes.
			insertStmt.bindBlob(7, hexStringToByteArray(dev_info.getPassword()));
			insertStmt.bindString(8, String.valueOf(dev_info.getBroadcastID()));
			insertStmt.bindString(9, String.valueOf(dev_info.getSoftwareVersion()));
			insertStmt.bindString(10, String.valueOf(dev_info.getHardwareVersion()));
			if (dev_info.getModelNumber() == null) {
				insertStmt.bindString(11, "null");
			} else {
				insertStmt.bindBlob(11, dev_info.getManufactureName().getBytes());
			}
			insertStmt.bindString(12, String.valueOf(dev_info.getFirmwareVersion()));
			insertStmt.bindString(13, String.valueOf(dev_info.getSystemId()));
			// DEVICE_RANDOMNUM receives the serial number, which is empty here.
			insertStmt.bindString(14, dev_info.getDeviceSn());
			insertStmt.bindString(15, String.valueOf(mLastUpdated));
			insertStmt.executeInsert();  
			db.close();

			// The adapter is emptied and the band added with true, so addDevice neither writes a
			// second row nor calls the cloud.
			mLeDeviceListAdapter.clear();
			mLeDeviceListAdapter.addDevice(dev_info, true);
			mLeDeviceListAdapter.notifyDataSetChanged();
			device_out = dev_info;
			have_ring_paired = true;
			if (deviceVersion.equals("A856") || deviceVersion.equals("A853"))
				Display_bt_device.setText(getResources().getString(R.string.GSH_smart_band)); 
			else
				Display_bt_device.setText(getResources().getString(R.string.GSH_hrm_smart_band)); 
			btnBTdel.setText(R.string.unbind);

			// pair_ok is false for bands restored from the cloud, which skips the match dialog.
			if (pair_ok) {
				 AlertDialog.Builder builder = new AlertDialog.Builder(this);
				 View msgView = LayoutInflater.from(this).inflate(R.layout.smart_band_match_ok_dialog, null);
				 TextView nameTV = (TextView) msgView.findViewById(R.id.TextViewName);
				 if (deviceVersion.equals("A882")  || deviceVersion.equals("A883") || deviceVersion.equals("T061"))
					 nameTV.setText(R.string.GSH_hrm_smart_band);
				 else
					 nameTV.setText(R.string.GSH_smart_band);
				 builder.setView(msgView);
				 final AlertDialog dialog = builder.create();
				 View vBtn = msgView.findViewById(R.id.tvOk);
				 vBtn.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				 dialog.show();
			}

		}	
		// Firmware outside A883, A856 and T061 is synced by hand, so the link button is shown idle
		// and clickable.
		if (!deviceVersion.equals("A883") && !deviceVersion.equals("A856") && !deviceVersion.equals("T061")) {
			//old hardware
			bleStatusTv.setText("");
			btnBTlink.setVisibility(View.VISIBLE);
			btnBTlink.setClickable(true);
			btnBTlink.setBackgroundResource(R.drawable.bt_button_pressed);			
		} else {
			//new hardware
			btnBTlink.setVisibility(View.GONE);
			btnBTlink.setClickable(false);	
			
			// If the band is already connected, only the status is shown; otherwise the service is
			// stopped and a permission request restarts it with this MAC, firmware and name.
			if (mLsBleManager!=null) {
				DeviceConnectState resultState = mLsBleManager.checkDeviceConnectState(macAddress);
				Log.d(TAG,"DeviceConnectState ="+resultState);
				if (resultState.equals(DeviceConnectState.CONNECTED_SUCCESS)) {
					bleSyncCount = 0;
					bleStatusTv.setText(R.string.ble_connected);

					btnBTlink.setVisibility(View.VISIBLE);
					btnBTlink.setBackgroundResource(R.drawable.bt_button);	
				} else {
		        	stopBleDataReceiveService();
		        	requestPermission(macAddress, deviceVersion, deviceName);	
				}
			} else {
	        	stopBleDataReceiveService();
	        	requestPermission(macAddress, deviceVersion, deviceName);	
			}
		}
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	/**
	 * Stops both sync counters and closes the processing dialog when the screen is no longer
	 * visible.
	 */
	@Override
	protected void onStop() {
		Log.d(TAG,"onStop");
		super.onStop();
		countHandler.removeCallbacks(countRunnable);
		pairCountHandler.removeCallbacks(pairCountRunnable);
	    if (progressDialog!=null && progressDialog.isShowing())
	    	progressDialog.cancel();
	}
	/**
	 * Empties the *_temp preferences so stale values are not shown next time, releases the wake
	 * lock and stops every timer. It then winds down Bluetooth work by band type and unregisters
	 * the receivers registered in onCreate.
	 */
	@Override
	public void onDestroy() {
		Log.d(TAG,"onDestroy");
		super.onDestroy();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		sp.edit().putString("Steps_temp","").apply();
		sp.edit().putString("ExerciseTime_temp","").apply();
		sp.edit().putString("Calories_temp","").apply();
		sp.edit().putString("Distance_temp","").apply();
		sp.edit().putString("HeartRate_temp","").apply();
		sp.edit().putString("HeartRateTime_temp","").apply();
		
		releaseWakeLock();
		
		bleSyncCountHandler.removeCallbacks(bleSyncCountRunnable);
		countHandler.removeCallbacks(countRunnable);
		pairCountHandler.removeCallbacks(pairCountRunnable);

		Log.d(TAG,"onDestroy() bt_on = false;");
		bt_on = false;
	    // A band on the background-service path keeps its service while connected and has it
	    // stopped only when not connected. Older bands have search and receiving stopped on the
	    // manager that matches their hardware version.
	    if (LeSupport) {
			if (mLsBleManager!=null || mLsBleManagerA2!=null) {
				if (isPairingProcess) {
					mLsBleManagerA2.cancelPairingProcess();
				}
				
				if (device_out!=null && device_out.getFirmwareVersion()!=null) { 
					if (device_out.getFirmwareVersion().equals("A883") || device_out.getFirmwareVersion().equals("A856") || device_out.getFirmwareVersion().equals("T061")) {
						//new hardware
						mLsBleManager = LsBleManager.getInstance();
						if (mLsBleManager!=null) {
							if (!mLsBleManager.hasInitialized()) {
								mLsBleManager.initialize(getApplicationContext());
								Log.d(TAG, "mLsBleManager initialize");
							}
							DeviceConnectState resultState = mLsBleManager.checkDeviceConnectState(device_out.getMacAddress());
							Log.d(TAG,"DeviceConnectState ="+resultState);
							if (!resultState.equals(DeviceConnectState.CONNECTED_SUCCESS)) {
								stopBleDataReceiveService();
								unregisterReceiver(onBleStartDataReceiveService);
							}
						}
					} else {
						//old hardware
						if (device_out.getHardwareVersion().equals("A5")) {
							if (mLsBleManager != null) { 					
								mLsBleManager.stopSearch();
								mLsBleManager.deleteMeasureDevice(device_out.getMacAddress());
								mLsBleManager.stopDataReceiveService();
							}
						} else {
							if (mLsBleManagerA2 != null) { 					
								mLsBleManagerA2.stopSearch();
								mLsBleManagerA2.deleteMeasureDevice(device_out.getMacAddress());
								mLsBleManagerA2.stopDataReceiveService();					
							}
						}
						unregisterReceiver(onBleStartDataReceiveService);
					}
				} 
				if (mLsBleManagerA2!=null) {
					mLsBleManagerA2.unregisterBleStateChangeReceiver();
				}
				if (device_out==null)
					unregisterReceiver(onBleStartDataReceiveService);
			} 
	        Log.i(TAG, "Stop Scan BT (onDestroy)");
	    }
	   	// These receivers are unregistered on every path, matching their registration in onCreate.
	   	unregisterReceiver(onBlePedoDataReceived);
	    unregisterReceiver(onUploadJsonSportRecordService);
	    unregisterReceiver(onUploadJsonSleepRecordService);
	    unregisterReceiver(onDownLoadSportConfigService);
	    unregisterReceiver(onAddUserKeyByUserService);
	    unregisterReceiver(onDeleteUserKeyByUserService);
	    unregisterReceiver(onDeleteHRMSmartWristbandService);
	    unregisterReceiver(onAddHRMSmartWristbandService);
	    unregisterReceiver(onUpdateHRMSmartWristbandService);
	    unregisterReceiver(onGetHRMSmartWristbandService);
	    unregisterReceiver(onUploadJsonHeartRateRecordService);
	    unregisterReceiver(onGetOriginalSleepRecordsService);
	    unregisterReceiver(onAddOriginalSleepRecordsService);
	    unregisterReceiver(onDeleteOriginalSleepRecordsService);
	    unregisterReceiver(onBleDeviceConnectStateChange);
	    unregisterReceiver(onBleDataReceiving);
	}
	/**
	 * Any leftover link progress dialog is closed, bands on the background-service path get their
	 * pending raw sleep analyzed, and the current page is redrawn from stored values.
	 */
	@Override
	public void onResume() {
		Log.d(TAG,"onResume");
		super.onResume(); 
		if (BTprogressDialog!=null && BTprogressDialog.isShowing())
			BTprogressDialog.cancel();	

		if (device_out!=null && device_out.getFirmwareVersion()!=null) { 
			if (device_out.getFirmwareVersion().equals("A883") || device_out.getFirmwareVersion().equals("A856") || device_out.getFirmwareVersion().equals("T061")) {
				//new hardware
				int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
				// Upload flag 1 selects raw records not yet analyzed.
				A5SleepRecord[] sleepRecord = dbHelper.getA5SleepRecordTemp(userid,1);
				if (sleepRecord.length>0) {
					analyzeSleepThread();
				}
			} 
		} 	
		setView(false); //show last steps / sleep
	}
	/**
	 * Leaving the screen ends any manual link; for older bands this also stores and uploads what
	 * was received.
	 */
	@Override
	public void onPause() {
		Log.d(TAG,"onPause");
		super.onPause();
		cancelBTLink();
		if (BTprogressDialog!=null && BTprogressDialog.isShowing())
			BTprogressDialog.cancel();	
	}
	/**
	 * Releases only a held lock and then drops the reference, so a repeated call does nothing.
	 */
	private void releaseWakeLock()
	{
		if(wakeLock!=null && wakeLock.isHeld())
		{
			wakeLock.release();
			wakeLock = null;
		}
	}

    /**
     * Handles the QR scan, the Bluetooth enable request, the notification settings and the
     * location settings. The Bluetooth enable and location results restart the background service
     * only for bands on the service path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.i(TAG, "get requestCode = " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
        {
            if(requestCode==CAMERA_SCAN_REQUEST)
            {
                String MacAddress = data.getExtras().getString("MacAddress");
                String FirmwareVersion = "";
                // A 17-character value of two comma-separated parts is read as "mac,firmware": a
                // 12-character MAC, a comma and a 4-character firmware code, as showQrDialog encodes
                // it (12 + 1 + 4 = 17). Any other value is kept whole as the MAC, with no firmware part.
                if(MacAddress.length() == 17 && MacAddress.split(",").length == 2)
                {
                    FirmwareVersion = MacAddress.split(",")[1];
                    MacAddress = MacAddress.split(",")[0];
                }

                if(FirmwareVersion.equals(""))
                    FirmwareVersion = "A882";

                Log.d(TAG, "MacAddress:"+MacAddress+"length:"+MacAddress.length());
                // A scanned value must be 12 hex characters to be sent to the cloud as a new band
                // of type A5; anything else shows the QR error.
                if(commonfun.haveInternet(NewSmartBandRecord.this, false) == true)
                {
                    if(MacAddress.length() == 12 && CommonFunction.isHexNumber(MacAddress))
                    {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.cancel();

                        progressDialog = ProgressDialog.show(NewSmartBandRecord.this, "", getResources().getString(R.string.processing), true, false);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Date now = new Date();
                        String strnow = sdf.format(now);

                        Intent it = new Intent();
                        it.setClass(NewSmartBandRecord.this, AddHRMSmartWristbandService.class);
                        it.putExtra("MacAddress",MacAddress);
                        it.putExtra("FirmwareVersion", FirmwareVersion);
                        it.putExtra("Type","A5");
                        it.putExtra("CreateDate", strnow);
                        startService(it);

                    }
                    else
                    {
                        Toast.makeText(NewSmartBandRecord.this, "QR Code Error!", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(NewSmartBandRecord.this, R.string.network_not_stable, Toast.LENGTH_LONG).show();
                }
            }

            if (requestCode == REQUEST_ENABLE_BT)
            {
                Log.d(TAG, "REQUEST_ENABLE_BT result OK");
                if(device_out != null && device_out.getFirmwareVersion() != null && (device_out.getFirmwareVersion().equals("A883") || device_out.getFirmwareVersion().equals("A856") || device_out.getFirmwareVersion().equals("T061")))
                {
                    mLsBleManager = LsBleManager.getInstance();
                    if (mLsBleManager != null)
                    {
                        Log.d(TAG, "status=" + mLsBleManager.getLsBleManagerStatus());
                        stopBleDataReceiveService();
                        // The manager is initialized again now that Bluetooth is on, and the
                        // permission flow then starts the service.
                        mLsBleManager.initialize(NewSmartBandRecord.this);
                        requestPermission(device_out.getMacAddress(), device_out.getFirmwareVersion(), device_out.getHardwareVersion());
                    }
                }
            }
        }
        else if (resultCode == Activity.RESULT_CANCELED)
        {
            // The settings screens return RESULT_CANCELED, so their follow-up is handled in this
            // branch.
            if (requestCode == REQUEST_FOR_NOTIFICATION_LISTENER)
            {
                // The reminder setting follows whether notification access is now on, and is sent
                // to the band either way.
                if(commonfun.NotificationListenerIsOpen(this))
                {
                    dbHelper.updateMessageReminderSetting(1);
                }
                else
                {
                    dbHelper.updateMessageReminderSetting(0);
                }

                CommonFunction.setMessageReminder(this, mLsBleManager);
            }
            else if (requestCode == REQUEST_LOCATION_SOURCE)
            {
                LocationManager locationManager = (LocationManager) getSystemService(this.LOCATION_SERVICE);
                boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                // Either location provider being on is enough to restart the service.
                if (isGPSEnabled || isNetworkEnabled)
                {
                    if(device_out != null && device_out.getFirmwareVersion() != null && (device_out.getFirmwareVersion().equals("A883") || device_out.getFirmwareVersion().equals("A856") || device_out.getFirmwareVersion().equals("T061")))
                    {
                        mLsBleManager = LsBleManager.getInstance();
                        if (mLsBleManager != null)
                        {
                            Log.d(TAG, "status=" + mLsBleManager.getLsBleManagerStatus());
                            stopBleDataReceiveService();
                            startBleDataReceiveService(device_out.getMacAddress(), device_out.getFirmwareVersion(), device_out.getHardwareVersion());
                        }
                    }
                }
            }
        }
    }

    /**
     * Restarts this screen as a new activity and finishes the current one.
     */
    public void Back()
    {
        Intent intent = new Intent();
		intent.setClass(NewSmartBandRecord.this, NewSmartBandRecord.class);
		startActivity(intent);
		finish();
    }

    /**
     * Shows msg in a dialog only for a band with a known firmware other than A883 and A856; an
     * open dialog is dismissed and replaced, not stacked.
     */
    public void Back(String msg)
    {
        if(device_out != null && device_out.getFirmwareVersion() != null && (!device_out.getFirmwareVersion().equals("A883") && !device_out.getFirmwareVersion().equals("A856")))
        {
            if (alertDialog != null && alertDialog.isShowing())
            {
                alertDialog.dismiss();
                alertDialog = null;
            }
            alertDialog = getAlertMessageDialog("", msg);
            alertDialog.show();
        }
    }

    /**
     * The dialog shows only the message text; its button just closes it.
     */
    private AlertDialog getAlertMessageDialog(String title,String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View msgView = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
        TextView tv = (TextView)msgView.findViewById(R.id.tvMessage);
        tv.setText(message);
        builder.setView(msgView);
        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });

        return builder.create();
    }

    /**
     * 偵測返回鍵
     */
    @Override
    public void onBackPressed() {
        // Back goes to the main page instead of the previous screen, and this activity finishes.
        Intent i = new Intent();
        i.setClass(this, MyMainPage.class);
        startActivity(i);
        finish();
    }

    //ViewPager 換頁狀態
    @Override
    public void onPageScrollStateChanged(int state) {
        Log.i("onPageScrollStateChanged","point ="+state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.i("onPageSelected","point ="+position);
        // A view is rebuilt only when the page really changes. currentPage is updated afterwards, so
        // sharing and charts follow the page now shown.
        if(currentPage != position) {
            switch (position) {
                case SPORT_VIEW:
                    setSportView(userinfo.getUserName());
                    mViewPager.setCurrentItem(SPORT_VIEW);
                    break;
                case SLEEP_VIEW:
                    setSleepView(userinfo.getUserName());
                    mViewPager.setCurrentItem(SLEEP_VIEW);
                    // Opening the sleep page also analyzes pending raw sleep data, whatever the
                    // band.
                    A5SleepRecord[] sleepRecord = dbHelper.getA5SleepRecordTemp(dbHelper.getUserIdByUserName(userinfo.getUserName()),1);
                    if(sleepRecord.length > 0)
                    {
                        analyzeSleepThread();
                    }
                    break;
                case HEART_RATE_VIEW:
                    setHeartRateView(userinfo.getUserName());
                    mViewPager.setCurrentItem(HEART_RATE_VIEW);
                    break;
                default:
                    break;
            }
        }
        currentPage = position;

    }

    /**
     * Click handler named in the layout; draws the page and moves the pager to it.
     */
    public void onClickSport(View V){
        setSportView(userinfo.getUserName());
        mViewPager.setCurrentItem(SPORT_VIEW);
    }

    public void onClickSleep(View V){
        setSleepView(userinfo.getUserName());
        mViewPager.setCurrentItem(SLEEP_VIEW);
    }

    public void onClickHeartRate(View V){
        setHeartRateView(userinfo.getUserName());
        mViewPager.setCurrentItem(HEART_RATE_VIEW);
    }

    /**
     * Asks for storage permission with bt_or_share false, so onRequestResult shares a screenshot
     * instead of starting Bluetooth.
     */
    public void goToShare(View v)
    {
        bt_or_share = false;
        typeMode = BT_SHARE;
        String[] requestPermissionArray = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        startRequest(requestPermissionArray);
    }

    /**
     * Captures the window's root view through its drawing cache, saves it as Record.png in
     * external storage or, when that fails, internal storage, and shares it with a caption for the
     * current page. From Android 6.0 the file is shared through the app's FileProvider authority
     * instead of a file URI.
     */
    private void goShare() {
        View v1 = getWindow().getDecorView().getRootView();
        v1.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
        //关闭视图的缓存
        v1.setDrawingCacheEnabled(false);

//        目標檔名
        String filename = "Record.png";
//        儲存照片
        File shareFile = CommonFunction.saveBmpToExternal(bitmap, filename);
        if (shareFile == null) shareFile = CommonFunction.saveBmpToInternal(this, bitmap, filename);

//        取得照片的位置
        Uri fileUri;

//        Android 版本小於 6.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            fileUri = Uri.fromFile(shareFile);
//            Android 版本大於等於 6.0
        } else {
            fileUri = FileProvider.getUriForFile(this, "tw.com.wgh3h_SEE.fileprovider", shareFile);
        }
        String strText = "";
        if (currentPage == SPORT_VIEW) {
            strText = this.getString(R.string.from)+this.getString(R.string.app_name) + this.getString(R.string.str_share_steps_from)+"\n\n";
        } else if (currentPage == SLEEP_VIEW) {
            strText = this.getString(R.string.from)+this.getString(R.string.app_name) + this.getString(R.string.str_share_sleep_from)+"\n\n";
        } else if (currentPage == HEART_RATE_VIEW) {
            strText = this.getString(R.string.from)+this.getString(R.string.app_name) + this.getString(R.string.str_share_heart_rate_from)+"\n\n";
        }

        // No link is shared, only the caption and the image.
        String strLink = "";
        CommonFunction.shareCheckResult(this, strText, strLink, fileUri);
    }

    /**
     * Opens the chart for the current page and finishes this screen.
     */
    public void goToChartActivity(View v){
        Intent intent = new Intent();
        if(currentPage==SPORT_VIEW){
            intent.setClass(this, Smart_band_sport_chart.class);
        }else if(currentPage==SLEEP_VIEW){
            intent.setClass(this, Smart_band_sleep_chart.class);
        }else if(currentPage==HEART_RATE_VIEW){
            intent.setClass(this, Smart_band_heart_rate_chart.class);
        }
        startActivity(intent);
        finish();
    }
    /**
     * Click handler referenced from the layout; it has no action on this screen.
     */
    public void onClickTitleBarButton(View v){
    }

    /**
     * 顯示QR code
     */
    private void showQrDialog(){
        // Shows the band's QR code so it can be scanned again later. A883, A856, A853 and T061
        // bands encode "MAC,firmware", the form onActivityResult splits; others encode the MAC
        // alone. The save button stores the image in DCIM and then, with internet, unbinds the
        // band through the delete service, so saving and unbinding happen in one step.
        if(device_out != null && device_out.getFirmwareVersion() != null)
        {
            try {
                //將我們欲顯示的資料轉成 QR Code
                Bitmap bitmap;
                if(device_out.getFirmwareVersion().equals("A883") || device_out.getFirmwareVersion().equals("A856") || device_out.getFirmwareVersion().equals("A853") || device_out.getFirmwareVersion().equals("T061"))
                {
                    bitmap = encodeAsBitmap(device_out.getMacAddress()+","+device_out.getFirmwareVersion());
                }
                else
                {
                    bitmap = encodeAsBitmap(device_out.getMacAddress());//直接加入mac address
                }
                AlertDialog.Builder alert = new AlertDialog.Builder(NewSmartBandRecord.this);
                final LayoutInflater inflater = LayoutInflater.from(NewSmartBandRecord.this);
                final View view = inflater.inflate(R.layout.image_text_dialog, null);
                ImageView qrImage = (ImageView) view.findViewById(R.id.imageView_qr);
                qrImage.setImageBitmap(bitmap);


                TextView qrTv = (TextView) view.findViewById(R.id.tvMessage);
                // The caption shows A882 when the firmware is empty, the same default
                // onActivityResult applies to a bare MAC.
                if(!device_out.getFirmwareVersion().equals(""))
                    qrTv.setText(device_out.getMacAddress() + "," + device_out.getFirmwareVersion());
                else
                    qrTv.setText(device_out.getMacAddress() + ",A882");

                alert.setView(view);
                alert.setIcon(R.drawable.bt_icon);
                alert.setMessage(R.string.save_bt_devices_mac_address);
                alert.setTitle(R.string.delete_bt_devices);
                alert.setPositiveButton(R.string.strSave, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int which) {

                        View v1 = view;
                        v1.setDrawingCacheEnabled(true);
                        Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
                        //关闭视图的缓存
                        v1.setDrawingCacheEnabled(false);

                        //////// 目標檔名
                        String filename = "LS405-B6_"+device_out.getMacAddress()+".png";
                        // The file name prefix depends on whether the firmware is T061.
                        if(device_out.getFirmwareVersion().equals("T061"))
                            filename = "LS405-M2_"+device_out.getMacAddress()+".png";
                        ////////// 儲存照片
                        CommonFunction.saveBmpToDefaultDCIM(bitmap,filename);



                        if(commonfun.haveInternet(NewSmartBandRecord.this, false) == true){
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.cancel();

                            progressDialog = ProgressDialog.show(NewSmartBandRecord.this, "", getResources().getString(R.string.processing), true, false);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            Date now = new Date();
                            String strnow = sdf.format(now);

                            Intent it = new Intent();
                            it.setClass(NewSmartBandRecord.this, DeleteHRMSmartWristbandService.class);
                            // The first adapter entry supplies the MAC to delete.
                            it.putExtra("MacAddress", mLeDeviceListAdapter.getDevice(0).getMacAddress());
                            it.putExtra("LastUpdated",strnow);
                            startService(it);
                        }else{
                            Toast.makeText(NewSmartBandRecord.this,getResources().getString(R.string.no_internet_connection_right_now),Toast.LENGTH_SHORT).show();
                        }

                    }

                });
                alert.setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int which) {
                    }

                });

                alert.show();
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders a 500 by 500 QR code with one ARGB pixel per matrix cell, set cells black and others
     * white. An IllegalArgumentException from the encoder returns null. setPixels gets WIDTH, the
     * requested row length, as its stride.
     */
    private Bitmap encodeAsBitmap(String contents) throws WriterException
    {
        final int WHITE = 0xFFFFFFFF;
        final int BLACK = 0xFF000000;
        final int WIDTH = 500;
        Bitmap bitmap = null;
        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(contents,BarcodeFormat.QR_CODE, WIDTH, WIDTH, null);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return bitmap;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++)
        {
            int offset = y * w;
            for (int x = 0; x < w; x++)
            {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, WIDTH, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Opens sport settings with SOURCE set to NEW_BAND; this screen is not finished.
     */
    public void goToSportSet(View v){
        Intent intent = new Intent();
        intent.putExtra("SOURCE", "NEW_BAND");
        intent.setClass(this, SportSet.class);
        startActivity(intent);
    }

    /**
     * Bands on the background-service path only lose any open processing dialog, while other bands
     * get a fresh non-cancellable one. With no band or no firmware nothing happens.
     */
    private void showProcessingDialog()
    {
        Log.d(TAG, "showProcessingDialog");
        if(device_out != null && device_out.getFirmwareVersion() != null)
        {
            if (device_out.getFirmwareVersion().equals("A883") || device_out.getFirmwareVersion().equals("A856") || device_out.getFirmwareVersion().equals("T061"))
            {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }
            else
            {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }

                progressDialog = ProgressDialog.show(NewSmartBandRecord.this, "", getResources().getString(R.string.processing), true, false);
            }
        }
    }

    /**
     * Closes the processing dialog and redraws the current page, drawing the sport page for any
     * other value. With showBackResultDialog true, uploadResult 0 and a band outside the service
     * path, it shows the upload-done message once by resetting uploadResult to -1.
     */
    private void setView(boolean showBackResultDialog)
    {
        Log.d(TAG, "setView");
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.cancel();
        }

        if (currentPage == SPORT_VIEW)
            setSportView(userinfo.getUserName());
        else if (currentPage == SLEEP_VIEW)
            setSleepView(userinfo.getUserName());
        else if (currentPage == HEART_RATE_VIEW)
            setHeartRateView(userinfo.getUserName());
        else
            setSportView(userinfo.getUserName());

        if(device_out != null && device_out.getFirmwareVersion() != null && (!device_out.getFirmwareVersion().equals("A883") && !device_out.getFirmwareVersion().equals("A856") && !device_out.getFirmwareVersion().equals("T061")) && showBackResultDialog == true && uploadResult == 0)
        {
            Log.d(TAG, "show back dialog");
            uploadResult = -1;
            Back(getResources().getString(R.string.smart_band_record_upload));
        }
    }

    /**
     * First moves temporary data into the main tables: sleep samples become sessions through
     * parserSleepData, and heart-rate and sport rows are copied and their temporaries deleted.
     * Online, it starts one upload in the order raw sleep, sport, one heart-rate day, one sleep
     * session; each service's success broadcast calls uploadData again, so the chain repeats until
     * nothing is left. The last pass redraws with the upload-done message and analyzes pending raw
     * sleep for A882, A853 and T061 bands. Offline it only redraws.
     */
    private void uploadData()
    {
        Log.d(TAG, "uploadData");
        // The list is replaced by the database's temporary sleep samples for the user.
        PedometerDataArray = new ArrayList<>();
        PedometerDataArray.clear();
        PedometerDataArray = dbHelper.getNotUploadSleepRecordTempByUserName(userinfo.getUserName());
        if(PedometerDataArray.size() > 0)
        {
            // parserSleepData always returns true, so the temporary samples are deleted after each
            // parse.
            if(parserSleepData())
                dbHelper.deleteSleepRecordTemp(userinfo.getUserName());
        }
        if(dbHelper.getHeartRateRecordTempCountByUserName(userinfo.getUserName()) > 0)
        {
            dbHelper.copyHeartRateTempToHeartRateRecord(userinfo.getUserName(),true);
            dbHelper.deleteHeartRateRecordTemp(userinfo.getUserName());
        }
        if(dbHelper.getSportRecordTempCountByUserName(userinfo.getUserName()) > 0)
        {
            dbHelper.copySportRecordTempToSportRecord(userinfo.getUserName());
            dbHelper.deleteSportRecordTemp(userinfo.getUserName(),"");
        }

        if(commonfun.haveInternet(this, false) == true)
        {
            int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
            // Upload flag 0 selects raw sleep records not yet sent.
            A5SleepRecord[] uploadRawSlp = dbHelper.getA5SleepRecordTemp(userid,0);
            Log.d(TAG, "uploadRawSlp.length="+uploadRawSlp.length);
            if(uploadRawSlp.length > 0)
            {
                addOriginalSleepRecords(uploadRawSlp);
            }
            else
            {
                SportRecord[] uploadSpt = dbHelper.getNotUploadSportRecordByUserName(userinfo.getUserName(),null,"Y");
                Log.d(TAG, "uploadSpt.length="+uploadSpt.length);
                if(uploadSpt.length > 0)
                {
                    uploadJsonSportRecordService(uploadSpt);
                }
                else
                {
                    HeartRateRecord[] uploadHr = dbHelper.getNotUploadHeartRateRecordByUserName(userinfo.getUserName());
                    Log.d(TAG, "uploadHr.length="+uploadHr.length);
                    if(uploadHr.length > 0)
                    {
                        // Only the first day is sent; the next pass through uploadData sends the
                        // following one.
                        HeartRateRecord[] uploadHrOneDay = new HeartRateRecord[1];
                        uploadHrOneDay[0] = uploadHr[0];
                        uploadJsonHeartRateRecordService(uploadHrOneDay);
                    }
                    else
                    {
                        SleepRecord[] uploadSlp = dbHelper.getNotUploadSleepRecordByUserName(userinfo.getUserName());
                        Log.d(TAG, "uploadSlp.length="+uploadSlp.length);
                        if(uploadSlp.length > 0)
                        {
                            SleepRecord[] uploadSlpOneDay = new SleepRecord[1];
                            uploadSlpOneDay[0] = uploadSlp[0];
                            uploadJsonSleepRecordService(uploadSlpOneDay);
                        }
                        else
                        {
                            setView(true);
                            if(device_out != null && device_out.getFirmwareVersion() != null && (device_out.getFirmwareVersion().equals("A882") || device_out.getFirmwareVersion().equals("A853") || device_out.getFirmwareVersion().equals("T061")))//針對A5系列，分析睡眠
                            {
                                A5SleepRecord[] sleepRecord = dbHelper.getA5SleepRecordTemp(userid,1);
                                if(sleepRecord.length > 0)
                                {
                                    analyzeSleepThread();
                                }
                            }
                        }
                    }
                }
            }
        }
        else
        {
            setView(false);
        }
    }

	/**
	 * Turns time-sorted pedometer samples into sleep sessions. Status 1 opens a session, status 2
	 * continues one and opens it if none is open, and status 3 closes it; the minutes between
	 * samples go to deep, light or awake by intensity level. Each sample also becomes a JSON time
	 * and level point saved with the session, and a session still open at the end is saved up to
	 * its last point.
	 */
	private boolean parserSleepData()
	{
		new Pedometer_Object();
		int ArraySize = PedometerDataArray.size();
		// Samples are sorted by date through DateUtil.stringToDate, so intervals are measured
		// forward in time.
		Collections.sort(PedometerDataArray, new Comparator<Pedometer_Object>() {
			@Override
			public int compare(Pedometer_Object lhs, Pedometer_Object rhs) {
				Date date1 = DateUtil.stringToDate(lhs.getDate());
				Date date2 = DateUtil.stringToDate(rhs.getDate());
				// 对日期字段进行升序
				if (date1.after(date2)) {
					return 1;
				}
				if (date1.before(date2)) {
					return -1;
				}
				return 0;
			}
		});
		String startTime = "";
		String endTime = "";
		String checkTime = "";
		long light = 0;
		long deep = 0;
		long awake = 0;
		sleepStatus = false;
		JSONArray jsonArray = new JSONArray();
		for(int i=0;i<ArraySize;i++)
		{
			Pedometer_Object Pedometer_data_tmp = PedometerDataArray.get(i);
			Log.i(TAG, "Pedometer Measurement Data Sort After: " + "Date - " + Pedometer_data_tmp.getDate() + ", " + "Walk Steps :" + Pedometer_data_tmp.getWalksteps() + ", " + "Exercise Time :" + Pedometer_data_tmp.getExerciseTime() + ", " + "Examount" + Pedometer_data_tmp.getExamount() + ", " + "ArrayList item :" + i);
			if(Pedometer_data_tmp.getSleepStatus()==3)
			{
				long interval;

				Log.i(TAG, "Pedometer Measurement Data : " + "Date - " + Pedometer_data_tmp.getDate() + " Sleep Status:" + Pedometer_data_tmp.getSleepStatus() + " Intensity Level:" + Pedometer_data_tmp.getIntensityLevel());
				// The closing interval is measured from the last status 2 sample, or from the
				// session start when there was none.
				interval = dateDiffMinutes(checkTime,Pedometer_data_tmp.getDate());
				// Levels below 3 count as deep, 3 and 4 as light, 5 and up as awake. A gap over 5
				// minutes counts all but its last 5 minutes as deep: 12 minutes at level 4 add 7
				// deep and 5 light, while 4 minutes at level 4 add 4 light.
				if(interval>5)
				{
					if (Pedometer_data_tmp.getIntensityLevel()<3) {
						deep += interval;
						Log.i(TAG, "interval > 5 deep = deep + interval");
					} else if (Pedometer_data_tmp.getIntensityLevel()<5) {
						deep += interval-5;
						light += 5;
						Log.i(TAG, "interval > 5 deep = deep + interval -5, light+5");
					} else {
						deep += interval-5;
						awake += 5;
						Log.i(TAG, "interval> 5 deep = deep + interval -5, awake+5");
					}
				}
				else
				{
					if (Pedometer_data_tmp.getIntensityLevel()<3) {
						deep += interval;
						Log.i(TAG, "interval < 5 deep = deep + interval");
					} else if (Pedometer_data_tmp.getIntensityLevel()<5) {
						light += interval;
						Log.i(TAG, "interval < 5 light = light + interval");
					} else {
						awake += interval;
						Log.i(TAG, "interval < 5 awake = awake + interval");
					}
				}
				JSONObject jsonObject = new JSONObject();
				try
				{
					jsonObject.put("sleepTime", Pedometer_data_tmp.getDate());
					jsonObject.put("sleepLevel", String.valueOf(Pedometer_data_tmp.getIntensityLevel()));
					jsonArray.put(jsonObject);
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
				endTime = Pedometer_data_tmp.getDate();
				Log.i(TAG, "saveSleepRecordToDB startTime:" + startTime +  " endTime:" + endTime + " light:" + light + " deep:" + deep);
				// With no open session, the first point in the array is taken as the start.
				if(startTime.length()==0||endTime.length()==0||jsonArray.toString().length()==0)
				{
					if(startTime.length()==0)
					{
						try
						{
							JSONObject json = jsonArray.getJSONObject(0);
							startTime = json.getString("sleepTime");
							sleepStatus = false;
							saveSleepRecordToDB(startTime, endTime, light, deep, awake, jsonArray.toString());
							startTime="";
							endTime="";
						}
						catch(JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
				else
				{
					sleepStatus = false;
					saveSleepRecordToDB(startTime, endTime, light, deep, awake, jsonArray.toString());
					startTime="";
					endTime="";
				}
			}
			else
			{
				// Any status other than 3 marks a session as open, including values other than 1
				// and 2, which add no point.
				sleepStatus = true;
				Log.i(TAG, "Pedometer Measurement Data : " + "Date - " + Pedometer_data_tmp.getDate() + " Sleep Status:" + Pedometer_data_tmp.getSleepStatus() + " Intensity Level:" + Pedometer_data_tmp.getIntensityLevel());
				if(Pedometer_data_tmp.getSleepStatus()==1)
				{
					deep = 0;
					light = 0;
					awake = 0;
					jsonArray = new JSONArray();
					startTime = Pedometer_data_tmp.getDate();
					checkTime=startTime;
					JSONObject jsonObject = new JSONObject();
					try
					{
						jsonObject.put("sleepTime", Pedometer_data_tmp.getDate());
						jsonObject.put("sleepLevel", String.valueOf(Pedometer_data_tmp.getIntensityLevel()));
						jsonArray.put(jsonObject);
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
				}
				else if(Pedometer_data_tmp.getSleepStatus()==2)
				{
					if(startTime.length()==0)
					{
						deep = 0;
						light = 0;
						awake = 0;
						jsonArray = new JSONArray();
						startTime = Pedometer_data_tmp.getDate();
						checkTime=startTime;
					}
					long interval;
					interval = dateDiffMinutes(checkTime,Pedometer_data_tmp.getDate());
					if(interval>5)
					{
						if (Pedometer_data_tmp.getIntensityLevel()<3) {
							deep += interval;
							Log.i(TAG, "interval > 5 deep = deep + interval");
						} else if (Pedometer_data_tmp.getIntensityLevel()<5) {
							deep += interval-5;
							light += 5;
							Log.i(TAG, "interval > 5 deep = deep + interval -5, light+5");
						} else {
							deep += interval-5;
							awake += 5;
							Log.i(TAG, "interval > 5 awake = awake + interval -5, awake+5");
						}
					}
					else
					{
						if (Pedometer_data_tmp.getIntensityLevel()<3) {
							deep += interval;
							Log.i(TAG, "interval < 5 deep = deep + interval");
						} else if (Pedometer_data_tmp.getIntensityLevel()<5) {
							light += interval;
							Log.i(TAG, "interval < 5 light = light + interval");
						} else {
							awake += interval;
							Log.i(TAG, "interval < 5 awake = awake + interval");
						}
					}
					// checkTime moves to each status 2 sample, so every interval covers one gap
					// between consecutive samples.
					checkTime = Pedometer_data_tmp.getDate();
					JSONObject jsonObject = new JSONObject();
					try
					{
						jsonObject.put("sleepTime", Pedometer_data_tmp.getDate());
						jsonObject.put("sleepLevel", String.valueOf(Pedometer_data_tmp.getIntensityLevel()));
						jsonArray.put(jsonObject);
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		PedometerDataArray.clear();
		// sleepStatus is true only when the last sample was not status 3, meaning a session was
		// left open.
		if(sleepStatus)
		{
			if(endTime.length()==0)
			{
				try
				{
					JSONObject json = jsonArray.getJSONObject(jsonArray.length()-1);
					try
					{
						endTime = json.getString("sleepTime");
						saveSleepRecordToDB(startTime, endTime, light, deep, awake, jsonArray.toString());
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * Ends a manual link: releases the wake lock, closes the progress dialog and resets the packet
	 * count. The rest runs only while bt_on is set: timers stop, pairing is cancelled, and for
	 * bands outside the service path the matching manager stops searching and receiving before the
	 * received data is stored and uploaded. With no band, only the A2 search is stopped.
	 */
	private void cancelBTLink()
	{
		releaseWakeLock();
		Log.i(TAG, "cancelBTLink bt_on="+ bt_on);
		if(BTprogressDialog!=null&&BTprogressDialog.isShowing()) BTprogressDialog.cancel();
		measurement_data_cnt = 0;
		if (bt_on)
		{
			bt_on = false;
			bleStatusTv.setText("");
			btnBTlink.setBackgroundResource(R.drawable.bt_button_pressed);
			bt_handler.removeCallbacks(bt_runnable);
			pairCountHandler.removeCallbacks(pairCountRunnable);
			if(LeSupport)
			{
				if(mLsBleManager!=null||mLsBleManagerA2!=null){
					if(isPairingProcess)
					{
						mLsBleManagerA2.cancelPairingProcess();
					}
					if(device_out!=null&&device_out.getFirmwareVersion()!=null)
					{
						if(!device_out.getFirmwareVersion().equals("A883") &&
								!device_out.getFirmwareVersion().equals("A856") &&
								!device_out.getFirmwareVersion().equals("T061"))
						{
							// A5 hardware uses LsBleManager alone. Other hardware stops both
							// managers, because countRunnable and btLink can move an A2 band onto
							// LsBleManager.
							if(device_out.getHardwareVersion().equals("A5"))
							{
								if(mLsBleManager!=null) {
									mLsBleManager.stopSearch();
									mLsBleManager.deleteMeasureDevice(device_out.getMacAddress());
									mLsBleManager.stopDataReceiveService();
								}
							}
							else
							{
								if(mLsBleManagerA2!=null) {
									mLsBleManagerA2.stopSearch();
									mLsBleManagerA2.deleteMeasureDevice(device_out.getMacAddress());
									mLsBleManagerA2.stopDataReceiveService();
								}
								if(mLsBleManager!=null) {
									mLsBleManager.stopSearch();
									mLsBleManager.deleteMeasureDevice(device_out.getMacAddress());
									mLsBleManager.stopDataReceiveService();
								}
							}
							// uploadResult is reset, so the upload-done message appears only if
							// this new chain succeeds.
							uploadResult = -1;
							showProcessingDialog();
							uploadData();
						}
					}
					else
					{
						if(mLsBleManagerA2!=null) {
							mLsBleManagerA2.stopSearch();
						}
					}
					isScanning = false;
					isPairingProcess = false;
				}
			}
		}
	}

	/**
	 * Toggles the manual link. Starting takes a screen wake lock on powerHandler, and with
	 * Bluetooth on one of three paths runs: an empty device list starts a pairing search; a bound
	 * A5 band outside the service path becomes the only measure device and receiving starts; any
	 * other bound band is added to LsBleManager as an A2-protocol device. Both receive paths send
	 * height, stride and weight first and start countRunnable; with Bluetooth off the system
	 * enable dialog appears.
	 */
	public void btLink()
	{
		com.calrovia.ble.bean.PedometerUserInfo pedometerUserInfo;
		Log.d(TAG,"btLink() bt_on="+bt_on);
		if(bt_on)
		{
			cancelBTLink();
		}
		else
		{
			powerHandler.post(new Runnable()
				{
					@SuppressLint("InvalidWakeLockTag")
					@Override
					public void run()
					{
						// An earlier lock is released before a new one is taken, so at most one is
						// held.
						if (wakeLock != null)
							wakeLock.release();
						PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
						// SCREEN_DIM_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when
						// taken and keeps it dimly lit until cancelBTLink or onDestroy releases
						// it.
						wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "AccelOn");
						wakeLock.acquire();
					}
				});
			if(BTprogressDialog!=null&&BTprogressDialog.isShowing()) BTprogressDialog.cancel();
			// needGps comes from the base activity; when it returns true, nothing starts here.
			if(!needGps())
			{
				if(mLsBleManager.isSupportLowEnergy() && mLsBleManager.isOpenBluetooth())
				{
					Log.d(TAG,"btLink() bt_on = true;");
					bt_on = true;
					discover_device = false;
					bleStatusTv.setText("");
					btnBTlink.setBackgroundResource(R.drawable.bt_button);
					if(mLeDeviceListAdapter.getCount()==0)
					{
						showBTProgressDialog( getResources().getString(R.string.search) + "..." + "\n" + getResources().getString(R.string.press_10_seconds), getResources().getString(R.string.strCancel));
						mBroadcastType = BroadcastType.PAIR;//無論如何先搜尋連接的藍牙設備
						Log.i(TAG,"only scan pair device");
						bt_repeater = 0;
						isPairingProcess = false;
						isScanning = mLsBleManagerA2.searchLsDevice(mSearchCallback, getDeviceTypes(), getBroadcastType());
						// Retries run at about 8, 16, 24 and 32 seconds, and bt_runnable ends the
						// search on the fourth if nothing was found.
						bt_handler.postDelayed(bt_runnable, 8000);
						bt_handler.postDelayed(bt_runnable, 16001);
						bt_handler.postDelayed(bt_runnable, 24002);
						bt_handler.postDelayed(bt_runnable, 32003);
						measurementDataWaitCount = 0;
						pairCountHandler.postDelayed(pairCountRunnable,1000);
						Log.i(TAG, "Start Scan BT (initial)");
					}
					else
					{
						if(device_out!=null&&device_out.getHardwareVersion()!=null)
						{
							if(device_out.getHardwareVersion().equals("A5"))
							{
								if(!device_out.getFirmwareVersion().equals("A883") &&
										!device_out.getFirmwareVersion().equals("A856") &&
										!device_out.getFirmwareVersion().equals("T061"))
								{
									showBTProgressDialog( getResources().getString(R.string.search)+"..." + "\n",
											getResources().getString(R.string.strCancel));

									LsDeviceInfo deviceA5 = new LsDeviceInfo();
									deviceA5.setProtocolType("A5");
									// macAddressInsertColon adds colons when the stored MAC has
									// none, and keeps a MAC that already has them.
									deviceA5.setMacAddress(macAddressInsertColon(device_out.getMacAddress()));
									deviceA5.setBroadcastID(device_out.getBroadcastID());
									deviceA5.setDeviceName(device_out.getDeviceName());
									deviceA5.setDeviceId(device_out.getDeviceId());
									deviceA5.setDeviceSn(device_out.getDeviceSn());
									deviceA5.setFirmwareVersion(device_out.getFirmwareVersion());
									deviceA5.setHardwareVersion(device_out.getHardwareVersion());
									deviceA5.setManufactureName(device_out.getManufactureName());
									deviceA5.setModelNumber(device_out.getModelNumber());
									deviceA5.setSoftwareVersion(device_out.getSoftwareVersion());
									deviceA5.setSystemId(device_out.getSystemId());
									deviceA5.setDeviceType(device_out.getDeviceType());
									deviceA5.setPassword(device_out.getPassword());

									Log.i(TAG,"addMeasureDevice:"+deviceA5.getDeviceName()+", "+deviceA5.getMacAddress()+", "+deviceA5.getBroadcastID()+", "+deviceA5.getDeviceId()+", "+deviceA5.getDeviceSn()+", "+deviceA5.getFirmwareVersion()+", "+deviceA5.getHardwareVersion()+", "+deviceA5.getManufactureName()+", "+deviceA5.getModelNumber()+", "+deviceA5.getSoftwareVersion()+", "+deviceA5.getSystemId()+", "+deviceA5.getDeviceType()+", "+deviceA5.getPassword()+", "+deviceA5.hashCode());
									PedometerDataArray.clear();
									measurement_data_cnt = 0;
									measurementDataWaitCount = 0;
									List<LsDeviceInfo> lsDeviceList = new ArrayList<LsDeviceInfo>();
									lsDeviceList.add(deviceA5);
									// setMeasureDevice gets a list holding only this band.
									mLsBleManager.setMeasureDevice(lsDeviceList);

									String pedo_height = dbHelper.getUserHeight(userinfo.getUserName());
									String pedo_weight = dbHelper.getUserWeight(userinfo.getUserName());
									pedometerUserInfo = new com.calrovia.ble.bean.PedometerUserInfo();
									// Same user data as the pairing path: height over 100, and a
									// stride of half of that.
									pedometerUserInfo.setHeight(Float.valueOf(pedo_height) / 100);
									pedometerUserInfo.setStride(Float.valueOf(pedo_height) / 100*0.5f);
									pedometerUserInfo.setWeight(Float.valueOf(pedo_weight));

									pedometerUserInfo.setWeightUnit("Kg");
									pedometerUserInfo.setLengthUnit(com.calrovia.ble.bean.constant.LengthUnit.KILOMETER);
									pedometerUserInfo.setHourSystem(com.calrovia.ble.bean.constant.HourSystem.HOUR_24);
									mLsBleManager.setPedometerUserInfo(pedometerUserInfo);
									Log.i(TAG,"setPedometerUserInfo before startDataReceiveService");
									boolean result = mLsBleManager.startDataReceiveService(mReceiveDataCallback);
									Log.d(TAG,"startDataReceiveServiceNoScan result="+result);
									countHandler.postDelayed(countRunnable, 1000);
								}
							}
							else
							{
								Log.d("alex 5247","btLink()");
								showBTProgressDialog( getResources().getString(R.string.search)+"..." + "\n" + getResources().getString(R.string.click_pedometer_button),
									getResources().getString(R.string.strCancel));
								mBroadcastType = BroadcastType.NORMAL;
								Log.i(TAG,"only scan normal device");
								// The band is renamed with the fixed prefix and its broadcast ID,
								// marked as protocol A2, and copied with its firmware version as
								// hardware version before being added.
								device_out.setDeviceName("0405A0"+device_out.getBroadcastID());
								device_out.setProtocolType("A2");

								Log.i(TAG, "addMeasureDevice:" + device_out.getDeviceName() + ", " + device_out.getMacAddress() + ", " + device_out.getBroadcastID() + ", " + device_out.getDeviceId() + ", " + device_out.getDeviceSn() + ", " + device_out.getFirmwareVersion() + ", " + device_out.getHardwareVersion() + ", " + device_out.getManufactureName() + ", " + device_out.getModelNumber() + ", " + device_out.getSoftwareVersion() + ", " + device_out.getSystemId() + ", " + device_out.getDeviceType() + ", " + device_out.getPassword() + ", " + device_out.hashCode());

								LsDeviceInfo device_outA2 = new LsDeviceInfo();
								device_outA2.setBroadcastID(device_out.getBroadcastID());
								device_outA2.setDeviceId(device_out.getDeviceId());
								device_outA2.setDeviceName(device_out.getDeviceName());
								device_outA2.setDeviceSn(device_out.getDeviceSn());
								device_outA2.setDeviceType(device_out.getDeviceType());
								device_outA2.setFirmwareVersion(device_out.getFirmwareVersion());
								device_outA2.setHardwareVersion(device_out.getFirmwareVersion());
								device_outA2.setMacAddress(device_out.getMacAddress());
								device_outA2.setManufactureName(device_out.getManufactureName());
								device_outA2.setModelNumber(device_out.getModelNumber());
								device_outA2.setPassword(device_out.getPassword());
								device_outA2.setProtocolType(device_out.getProtocolType());
								device_outA2.setSoftwareVersion(device_out.getSoftwareVersion());
								device_outA2.setSystemId(device_out.getSystemId());

								PedometerDataArray.clear();
								measurement_data_cnt = 0;
								measurementDataWaitCount = 0;
								mLsBleManager.addMeasureDevice(device_outA2);
								String pedo_height = dbHelper.getUserHeight(userinfo.getUserName());
								String pedo_weight = dbHelper.getUserWeight(userinfo.getUserName());
								pedometerUserInfo = new com.calrovia.ble.bean.PedometerUserInfo();
								pedometerUserInfo.setHeight(Float.valueOf(pedo_height) / 100);
								pedometerUserInfo.setStride(Float.valueOf(pedo_height) / 100*0.5f);
								pedometerUserInfo.setWeight(Float.valueOf(pedo_weight));

								pedometerUserInfo.setWeightUnit("Kg");
								pedometerUserInfo.setLengthUnit(com.calrovia.ble.bean.constant.LengthUnit.KILOMETER);
								pedometerUserInfo.setHourSystem(com.calrovia.ble.bean.constant.HourSystem.HOUR_24);
								mLsBleManager.setPedometerUserInfo(pedometerUserInfo);
								Log.i(TAG, "setPedometerUserInfo before startDataReceiveService");
								boolean result = mLsBleManager.startDataReceiveService(mReceiveDataCallback);
								Log.d("alex 5371", "result= "+result);
								Log.d(TAG, "startDataReceiveServiceNoScan result=" + result);
								countHandler.postDelayed(countRunnable, 1000);
							}
						}
					}
				}
				else if(mLsBleManager.isSupportLowEnergy() && !mLsBleManager.isOpenBluetooth())
				{
					// The result arrives in onActivityResult under REQUEST_ENABLE_BT.
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				}
			}
		}
	}

	/**
	 * Without a bound band the user is asked to bind one; otherwise the permission flow runs, and
	 * btLink follows once permissions, and location if needed, are granted.
	 */
	public void onCallBTLink(View v)
	{
		Log.d(TAG,"onCallBTLink()");
		if(mLeDeviceListAdapter.getCount()==0) Toast.makeText(this, R.string.please_bind_device, Toast.LENGTH_SHORT).show();
		else
		{
			requestPermissionNoArgs();
		}
	}

	/**
	 * The bind and unbind button. With no band it offers four ways to bind: a serial number of at
	 * least 16 characters sent as a user key, a normal pairing search, and two options that scan a
	 * QR code. With a band it first refreshes from the cloud; A5 bands then unbind through
	 * showUnpairDialog or the QR dialog depending on inputSNFlag, and other bands through a
	 * confirmation that deletes the cloud user key.
	 */
	public void onCalldeleteBT(View v) {
		Log.d(TAG,"onCalldeleteBT()");
		
		if(mLeDeviceListAdapter.getCount()==0){
			
			final View implement = LayoutInflater.from(this).inflate(R.layout.single_select_with_image_item, null);
			
			final AlertDialog selectAlertDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.strSelect)
				.setView(implement)
				.setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialoginterface, int i)
					{
						
					}
				}).setCancelable(false)
				.show();

			RelativeLayout normal = (RelativeLayout) implement.findViewById(R.id.RelativeLayout01);
			RelativeLayout heartRate = (RelativeLayout) implement.findViewById(R.id.RelativeLayout02);
			RelativeLayout noButtonNormal = (RelativeLayout) implement.findViewById(R.id.RelativeLayout03);
			
			final EditText et_sn = (EditText) implement.findViewById(R.id.et_sn);
			Button btn_sendSN = (Button) implement.findViewById(R.id.sendSN);
			btn_sendSN.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Fewer than 16 characters is rejected; longer input is sent as entered.
					if(et_sn.getText().toString().length()<16){
						Toast.makeText(NewSmartBandRecord.this, R.string.please_input_correct_SN, Toast.LENGTH_LONG).show();
					}else {
						selectAlertDialog.dismiss();

						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
						Date now = new Date();
						String strnow = sdf.format(now);

						Intent i = new Intent();
						i.setClass(NewSmartBandRecord.this,AddUserKeyByUserService.class);
						i.putExtra("DeviceId", "");
						i.putExtra("DeviceSN", et_sn.getText().toString());
						i.putExtra("UserKey", "0");
						i.putExtra("PasswordForApp", "0");
						i.putExtra("LastUpdated", strnow);
						startService(i);
					}
				}
			});

			normal.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectAlertDialog.dismiss();
					requestPermissionNoArgs();
				}
			});
			heartRate.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectAlertDialog.dismiss();
					
					// Both QR options set PAIR_SET before the camera permission, so the granted
					// result opens the scanner.
					typeMode = PAIR_SET;
					requestPermission_Camera();
				}
			});
			noButtonNormal.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectAlertDialog.dismiss();

					typeMode = PAIR_SET;
					requestPermission_Camera();
				}
			});
			
		}else{
			getUserDeviceInfo();
	
			// getUserDeviceInfo may have cleared or replaced device_out, so it is checked again.
			if (device_out == null || device_out.getHardwareVersion() == null)
				return;
	
			if (device_out.getHardwareVersion().equals("A5")) { // A5
				if (inputSNFlag) {
					showUnpairDialog();
				} else {
					showQrDialog();
				}
	
			} else {
				new AlertDialog.Builder(NewSmartBandRecord.this)
				.setTitle(R.string.delete_bt_devices)
				.setIcon(R.drawable.bt_icon)
				.setMessage(R.string.if_delete_bt_devices)
				.setPositiveButton(R.string.submit,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,int i) {
							mLsBleManager.stopSearch();
							isScanning = false;
			
							if (commonfun.haveInternet(NewSmartBandRecord.this,false)) {
			
								SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
								Date now = new Date();
								String strnow = sdf.format(now);
			
								Intent it = new Intent();
								it.setClass(NewSmartBandRecord.this,DeleteUserKeyByUserService.class);
								// The first adapter entry supplies the device ID.
								it.putExtra("DeviceId",mLeDeviceListAdapter.getDevice(0).getDeviceId());
								it.putExtra("LastUpdated", strnow);
								startService(it);
			
							} else {
								Toast.makeText(NewSmartBandRecord.this,getResources().getString(R.string.no_internet_connection_right_now),Toast.LENGTH_SHORT).show();

							}
						}
					})
				.setNegativeButton(R.string.strCancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,int i) {
							Log.i(TAG,"Cancel Delete ");
							mLsBleManager.stopSearch();
							isScanning = false;
						}
					}).setCancelable(false)
				.show();
	
			}
	
		}
	}
	
	private void getUserDeviceInfo() {
		// Without internet this does nothing. With it, the SOAP call runs on a thread of its own (the
		// platform refuses network calls on the UI thread) and the calling thread waits for it.
		if (commonfun.haveInternet(this, false)) {
			Log.i(TAG, "getUserDeviceInfo");
			SoapObject result;
			int intresult;
			try {

				String urlString = "https://cloud1.service-host.example/WebService/HistoryRecord.asmx";
				String methodName = "GetNewUserKeyByUserV2";
				String namespace = "http://tempuri.org/";
				SoapObject rpc = new SoapObject(namespace, methodName);
				PropertyInfo pi;

				pi = new PropertyInfo();
				pi.setName("userAccount");
				pi.setValue(userinfo.getUserName());
				rpc.addProperty(pi);

				pi=new PropertyInfo();
				pi.setName("password");
				pi.setValue(userinfo.getUserPwd());
				rpc.addProperty(pi);


				// A SOAP 1.1 envelope in .NET style; MarshalDate lets date values be serialized.
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
				envelope.bodyOut = rpc;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(rpc);

				new MarshalDate().register(envelope);

				HttpTransportGolden ht = new HttpTransportGolden(urlString);
				ht.debug = false;

				java.util.concurrent.FutureTask<Object> call = new java.util.concurrent.FutureTask<Object>(new java.util.concurrent.Callable<Object>() {
					@Override
					public Object call() throws Exception {
						ht.call(namespace + methodName, envelope);
						return null;
					}
				});
				new Thread(call).start();
				call.get();


				// 取得Response資料，是SoapObject型態
				result = (SoapObject) envelope.bodyIn;

				// The method result is an integer: 0 means the cloud returned device entries as
				// JSON, 5 also clears the local binding, and every non-zero value falls back to
				// getHRMSmartWristbandService.
				intresult = Integer.valueOf(result
						.getProperty(methodName + "Result").toString());

				// 回傳0表示成功
				if (intresult == 0) {

					String JsonResult = result.getProperty("jsonCloudKeyData").toString();
					JSONArray jsonArray = (JSONArray) new JSONTokener(JsonResult).nextValue();

					for (int i=0;i<jsonArray.length();i++){
						// Pedometer rows are deleted before each entry, so after the loop the
						// table holds at most the last usable entry.
						deleteDeviceDB();
						JSONObject json = jsonArray.getJSONObject(i);
						LsDeviceInfo deviceInfo = new LsDeviceInfo();

						String strDeviceId = json.getString("DeviceId").toUpperCase();
						String strMac = json.getString("MacAddress").toUpperCase();

						// An entry with a device ID or MAC is a band; one with neither unbinds the
						// band locally and stops the background service.
						if (strDeviceId.length() > 0 || strMac.length() > 0) {
							// A non-empty, non-zero PasswordForApp marks an A2-protocol band,
							// stored with fixed model, software, hardware and firmware values;
							// otherwise the entry goes to saveHRMSmartWristband as a heart-rate
							// wristband.
							if (!json.getString("PasswordForApp").equals("0") && json.getString("PasswordForApp").length() != 0) {

								deviceInfo.setDeviceId(strDeviceId);
								deviceInfo.setDeviceSn(json.getString("DeviceSN").toUpperCase());

								deviceInfo.setDeviceName("0405A-PEDOMETER");

								// deviceIdToMacAddress reverses the ID's byte pairs and joins them
								// with colons.
								deviceInfo.setMacAddress(deviceIdToMacAddress(json.getString("DeviceId")).toUpperCase());
								Log.i(TAG,"getLong passwordStr received");
								// The mask keeps the low 32 bits, so a negative cloud value
								// becomes its unsigned form, e.g. -1 becomes 0xFFFFFFFF and then
								// "FFFFFFFF". toHexString drops leading zeros, which
								// passwordLittleEndian puts back.
								long unsignedValue = json.getLong("PasswordForApp") & 0xFFFFFFFFL;
								Log.i(TAG,"unsignedValue passwordStr computed");
								deviceInfo.setPassword(passwordLittleEndian(Long.toHexString(unsignedValue).toUpperCase())); // from cloud
								// A device ID longer than 4 characters replaces the cloud password
								// with the ID's characters after the first 4.
								if(strDeviceId.length()>4){
									deviceInfo.setPassword(strDeviceId.substring(4,deviceInfo.getDeviceId().length()).toUpperCase()); // calculate
								}

								String strdate = json.getString("newLastUpdated");
								mLastUpdated = strdate;
								json.getString("FirmwareVersion");
								deviceInfo.setDeviceType("04");

								deviceInfo.setBroadcastID(json.getString("UserKey").toUpperCase());

								deviceInfo.setModelNumber("LS405");
								deviceInfo.setSoftwareVersion("B0");
								deviceInfo.setHardwareVersion("A3");
								deviceInfo.setFirmwareVersion("2.1");
								deviceInfo.setManufactureName("GSH");
								deviceInfo.setSystemId(null);

								db = openOrCreateDatabase("bt_device.db",
										MODE_PRIVATE, null);
								// The ?N placeholders are numbered: ?1 fills DEVICE_MODELNUM, ?2
								// DEVICE_PASSWD, ?3 DEVICE_MANUFNAME, ?4 DEVICE_RANDOMNUM, and ?5
								// to ?15 the remaining columns in order, matching the bind calls
								// below.
								String INSERT_STATEMENT = "INSERT INTO DEVICE_LIST "
										+ "(DEVICE_ID,"
										+ "DEVICE_SN,"
										+ "DEVICE_ADDRESS,"
										+ "DEVICE_TYPE,"
										+ "DEVICE_MODELNUM,"
										+ "DEVICE_NAME,"
										+ "DEVICE_PASSWD,"
										+ "DEVICE_BROADCASTID,"
										+ "DEVICE_SWVER,"
										+ "DEVICE_HWVER,"
										+ "DEVICE_MANUFNAME,"
										+ "DEVICE_FWVER,"
										+ "DEVICE_SYSID,"
										+ "DEVICE_RANDOMNUM,"
										+ "LastUpdated) "
										+ "values (?5,?6,?7,?8,?1,?9,?2,?10,?11,?12,?3,?13,?14,?4,?15)";

								SQLiteStatement insertStmt = db
										.compileStatement(INSERT_STATEMENT);
								insertStmt.clearBindings();

								if (deviceInfo.getModelNumber() == null)
									insertStmt.bindString(1, "null");
								else
									insertStmt.bindBlob(1, deviceInfo.getModelNumber()
											.getBytes());

								insertStmt.bindBlob(2, hexStringToByteArray(deviceInfo.getPassword()));

								if (deviceInfo.getModelNumber() == null)
									insertStmt.bindString(3, "null");
								else
									insertStmt.bindBlob(3, deviceInfo.getManufactureName()
											.getBytes());

								insertStmt.bindString(4, deviceInfo.getDeviceSn());

								insertStmt.bindString(5, deviceInfo.getDeviceId());
								insertStmt.bindString(6, deviceInfo.getDeviceSn());
								insertStmt.bindString(7, deviceInfo.getMacAddress());
								insertStmt.bindString(8, deviceInfo.getDeviceType());
								insertStmt.bindString(9, deviceInfo.getDeviceName());
								insertStmt.bindString(10, deviceInfo.getBroadcastID());
								insertStmt.bindString(11, deviceInfo.getSoftwareVersion());
								insertStmt.bindString(12, deviceInfo.getHardwareVersion());
								insertStmt.bindString(13, deviceInfo.getFirmwareVersion());
								insertStmt.bindString(14, String.valueOf(deviceInfo.getSystemId()));
								insertStmt.bindString(15, strdate);

								insertStmt.executeInsert();
								db.close();

								// The adapter is emptied and refilled with true, so addDevice does
								// not write this band again or register it with the cloud.
								mLeDeviceListAdapter.clear();
								mLeDeviceListAdapter.addDevice(deviceInfo, true);
								mLeDeviceListAdapter.notifyDataSetChanged();

								device_out = deviceInfo; // for A5 use
								have_ring_paired = true;

								Display_bt_device.setText(getResources().getString(R.string.GSH_smart_band));
								btnBTdel.setText(R.string.unbind);
								btnBTlink.setVisibility(View.VISIBLE);
								btnBTlink.setClickable(true);

							} else {
								String strFirmwareVersion = "";
								if(!json.isNull("FirmwareVersion")){
									strFirmwareVersion = json.getString("FirmwareVersion");
								}

								String strType = "";
								if(!json.isNull("Type")){
									strType = json.getString("Type");
								}
								// A missing Type marks a band added by serial number: inputSNFlag
								// is set, and the three firmware codes map to type A5.
								if(strType.length()==0){
									inputSNFlag = true;
									if(strFirmwareVersion.equals("A882") || strFirmwareVersion.equals("A883") || strFirmwareVersion.equals("A856")){
										strType = "A5";
									}
								}

								saveHRMSmartWristband(strMac.toUpperCase(),strFirmwareVersion,strType,json.getString("newLastUpdated"),false);

							}
						}else{
							stopBleDataReceiveService();
							clearDeviceDB();
						}
					}
				}else{

					if(intresult == 5){
						clearDeviceDB();
					}

					getHRMSmartWristbandService();
				}

			} catch (Exception ex) {
				// Any failure, including a network error or an unexpected reply, falls back to the
				// locally stored band.
				Log.i(TAG, ex.toString());
				StringWriter errors = new StringWriter();
				ex.printStackTrace(new PrintWriter(errors));
				Log.i(TAG, errors.toString());
				connectPedoFromLocalDB();
			}
		}

	}

	/**
	 * Sends mLastUpdated in the cloud's date form, with the space replaced by T and slashes by
	 * dashes.
	 */
	private void getHRMSmartWristbandService() {
		Intent it = new Intent();
		it.setClass(this,GetHRMSmartWristbandService.class);
		it.putExtra("LastUpdated", mLastUpdated.replace(" ","T").replace("/","-"));
		startService(it);
	};

	/**
	 * Writes the bytes as lowercase hex from the last byte to the first, so {0x12, 0xAB} gives
	 * "ab12".
	 */
	public static String byteArrayToHexString(byte[] byt) {
		final char[] HEX_CHARS = "0123456789abcdef".toCharArray();
		StringBuilder sb = new StringBuilder();
		for (int i = byt.length - 1; i >= 0; i--) {
			sb.append(new char[] { HEX_CHARS[(byt[i] >> 4) & 0x0f],
					HEX_CHARS[byt[i] & 0x0f] });
		}
		return sb.toString();
	}

	/**
	 * Reads the ID two characters at a time from the end and joins the pairs with colons: "AABBCC"
	 * gives "CC:BB:AA". An empty ID gives "".
	 */
	public String deviceIdToMacAddress(String deviceId){
		String data="";
		if(deviceId.length()>0){
			for (int i=deviceId.length()-2;i>=0;i=i-2){
				if(data.length()==0){
					data = deviceId.substring(i,i+2);
				}else{
					data = data + ":" + deviceId.substring(i,i+2);
				}
			}
			Log.d(TAG,"deviceIdToMacAddress="+deviceId+"=>"+data);
		}
		return data;
	}

	/**
	 * The 32-bit password's byte pairs reversed, e.g. "12345678" gives "78563412"; shorter hex
	 * (leading zeros dropped) is filled to 8 digits first, "1234" gives "34120000". Longer or
	 * empty input gives "".
	 */
	public String passwordLittleEndian(String input){
		String data="";
		String temp="";
		Log.d(TAG,"input password length="+input.length());
		if(input.length()>0 && input.length()<8){
			input = "00000000".substring(input.length()) + input;
		}

		if(input.length()==8){
			for (int i=6;i>=0;i=i-2){
				temp = input.substring(i,i+2);
				data = data + temp;
			}
		}
		Log.d(TAG,"output password length="+data.length());
		return data;
	}

	/**
	 * Two hex digits per byte; an odd-length string loses its last digit, so "ABC" gives the
	 * single byte 0xAB.
	 */
	public static byte[] hexStringToByteArray(String s) {
		int len=0;
		if (s.length() % 2 == 0)
			len = s.length();
		else
			len = s.length()-1;

		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i+1), 16));
		}
		return data;
	}
	
	// [A-Z0-9] -> [A-Z0-9:]
	public String macAddressInsertColon(String deviceId){
		String data="";
		if(!deviceId.contains(":")){
			if(deviceId.length()>0){
				for (int i=0;i<=deviceId.length()-2;i=i+2){
					if(data.length()==0){
						data = deviceId.substring(i,i+2);
					}else{
						data = data + ":" + deviceId.substring(i,i+2);
					}
				}
				Log.d(TAG,"macAddressInsertColon="+deviceId+"=>"+data);
			}
		}else{
			data = deviceId;
		}
		return data;
	}
	
	/**
	 * Keeps the low 8 bits of each value as two uppercase hex digits: [1, 171, 256] gives
	 * "01AB00".
	 */
	public String listToHex(List<Integer> data){
		String result = "";
		String temp="";
		for (int i=0;i<data.size();i++){
			temp = String.format("%02X",(data.get(i)&0xFF));
			result = result + temp;
		}
		return result;
	}
	
	/**
	 * Does nothing without LE support. With Bluetooth on it shows the searching status, flashes
	 * the link button and starts the background service with the band's MAC, firmware and type;
	 * with it off it asks the user to turn it on, and onActivityResult restarts the flow on
	 * success.
	 */
	public void startBleDataReceiveService(String macAddress,String firmwareVersion,String type) {
		Log.d(TAG,"startBleDataReceiveService()");

		if (mLsBleManager.isSupportLowEnergy()) {
			if(mLsBleManager.isOpenBluetooth()){
				Log.d(TAG,"bluetooth power on");

				bleStatusTv.setText(R.string.ble_searching);

				// for Flick-Animation
				btnBTlink.setVisibility(View.VISIBLE);
				btnBTlink.setBackgroundResource(R.drawable.bt_button);
				CommonFunction.startFlick(btnBTlink,1000);

				Intent intent = new Intent(this, BleStartDataReceiveServiceClass);
				intent.putExtra("MacAddress",macAddress);
				intent.putExtra("FirmwareVersion",firmwareVersion);
				intent.putExtra("Type",type);
				startService(intent);
			}else{
				Log.d(TAG,"bluetooth power off");
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}
		}
	};

	/**
	 * Stops the sync counter, clears the status, empties LsBleManager's measure list, stops its
	 * receiving and stops the background service.
	 */
	public void stopBleDataReceiveService() {
		Log.d(TAG,"stopBleDataReceiveService()");

		bleSyncCountHandler.removeCallbacks(bleSyncCountRunnable);
		bleStatusTv.setText("");

		mLsBleManager = LsBleManager.getInstance();
		if (mLsBleManager != null) {
			mLsBleManager.setMeasureDevice(null);
			mLsBleManager.stopDataReceiveService();
		}

		Intent intent = new Intent(this, BleStartDataReceiveServiceClass);
		stopService(intent);
	};

	/**
	 * Resets screen and state to no bound band: deletes pedometer rows, empties the adapter, sets
	 * device_out to null, resets mLastUpdated to its initial default and shows the link button
	 * idle.
	 */
	public void clearDeviceDB() {
		((RelativeLayout) findViewById(R.id.rl_btnTitle)).setVisibility(View.GONE);
		CommonFunction.stopFlick(btnBTlink);
		btnBTlink.setVisibility(View.VISIBLE);
		btnBTlink.setClickable(true);
		bleStatusTv.setText("");
		btnBTlink.setBackgroundResource(R.drawable.bt_button_pressed);

		deleteDeviceDB();

		mLeDeviceListAdapter.clear();
		mLeDeviceListAdapter.notifyDataSetChanged();
		have_ring_paired = false;
		Display_bt_device.setText(getResources().getString(R.string.not_match_smart_band));
		btnBTdel.setText(R.string.bind);

		device_out = null;
		mLastUpdated = "2009-01-01 00:00:00";
	};
	
	/**
	 * Only logs the band's connection state; a connected state triggers nothing.
	 */
	private void checkBleStatus() {
		if (device_out == null || device_out.getMacAddress() == null)
			return;

		mLsBleManager = LsBleManager.getInstance();
		if (mLsBleManager != null) {
			Log.d(TAG, "checkBleStatus "+ mLsBleManager.checkDeviceConnectState(device_out.getMacAddress()));
			if (mLsBleManager.checkDeviceConnectState(device_out.getMacAddress()).equals(DeviceConnectState.CONNECTED_SUCCESS)){
			}
		}

	}

	/**
	 * Picks which GATT services LsBleManager enables for the band, ALL when status is true and
	 * USER_DEFINED otherwise. device_out must be set.
	 */
	private void callReminderControl(Boolean status) {
		mLsBleManager = LsBleManager.getInstance();
		if (mLsBleManager != null) {
			if (status) {
				mLsBleManager.setEnableGattServiceType(macAddressInsertColon(device_out.getMacAddress()),
						GattServiceType.ALL);
			} else {
				mLsBleManager.setEnableGattServiceType(macAddressInsertColon(device_out.getMacAddress()),
						GattServiceType.USER_DEFINED);
			}
		}
	}

	/**
	 * The tab methods reuse the intent field and finish this screen; goToTabMeasure, goToTabSport
	 * and goToTabMeal also pass NewOrEdit as true.
	 */
	public void goToTabMe(View v) {
		intent.setClass(this, me_main.class);
		startActivity(intent);
		finish();
	}

	public void goToTabMeasure(View v) {
		bData.putBoolean("NewOrEdit", true);
		intent.putExtras(bData);
		intent.setClass(this, wgt_add.class);
		startActivity(intent);
		finish();
	}

	public void goToTabSport(View v) {
		bData.putBoolean("NewOrEdit", true);
		intent.putExtras(bData);
		intent.setClass(this, NewOrEditSportRecord.class);
		startActivity(intent);
		finish();
	}

	public void goToTabMeal(View v) {
		bData.putBoolean("NewOrEdit", true);
		intent.putExtras(bData);
		intent.setClass(this, NewOrEditMealRecord.class);
		startActivity(intent);
		finish();
	}

	public void goToTabMenu(View v) {
		intent.setClass(this, MyMainPage.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Confirms unbinding a heart-rate wristband and, with internet, asks the delete service to
	 * remove the first listed band; the reply goes to onDeleteHRMSmartWristbandService.
	 */
	private void showUnpairDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.delete_bt_devices)
				.setIcon(R.drawable.bt_icon)
				.setMessage(R.string.if_delete_bt_devices)
				.setPositiveButton(R.string.submit,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialoginterface,
									int i) {
								if (commonfun.haveInternet(
										NewSmartBandRecord.this, false)) {
									if (progressDialog != null
											&& progressDialog.isShowing()) {
										progressDialog.cancel();
									}
									progressDialog = ProgressDialog.show(
											NewSmartBandRecord.this,
											"",
											getResources().getString(
													R.string.processing), true,
											false);
									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyy-MM-dd'T'HH:mm:ss");
									Date now = new Date();
									String strnow = sdf.format(now);

									Intent it = new Intent(
											NewSmartBandRecord.this,
											DeleteHRMSmartWristbandService.class);
									it.putExtra("MacAddress",
											mLeDeviceListAdapter.getDevice(0)
													.getMacAddress());
									it.putExtra("LastUpdated", strnow);
									startService(it);
								}
							}
						})
				.setNegativeButton(R.string.strCancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialoginterface,
									int i) {
								Toast.makeText(
										NewSmartBandRecord.this,
										getResources()
												.getString(
														R.string.no_internet_connection_right_now),
										Toast.LENGTH_SHORT).show();
							}
						}).setCancelable(false).show();
	}

	/**
	 * Starts the permission request for a manual link; once location, phone state and contacts
	 * permissions are granted, onRequestResult runs btLink.
	 */
	private void requestPermissionNoArgs() {
		this.isA2SmartBand = true;
		this.bt_or_share = true;
		this.typeMode = BT_SHARE;
		String[] requestPermissionArray = new String[] {
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_CONTACTS, };
		startRequest(requestPermissionArray);
	}

	/**
	 * Same permissions for the background-service path; the band's values are saved so
	 * onRequestResult can start the service afterwards.
	 */
	private void requestPermission(String macAddress,
			String firmwareVersion, String type) {
		this.isA2SmartBand = false;
		this.bt_or_share = true;
		this.typeMode = BT_SHARE;
		mMacAddress = macAddress;
		mFirmwareVersion = firmwareVersion;
		mType = type;
		String[] requestPermissionArray = new String[] {
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_CONTACTS, };

		startRequest(requestPermissionArray);
	}

	@Override
	public void onRequestResult(int result) {

		// 334 means the requested permissions were granted
		if (result == SUCCESS) {
			// typeMode and bt_or_share, set by whichever method started the request, decide what
			// follows.
			switch (this.typeMode) {
			case PAIR_SET:
				intent.setClass(NewSmartBandRecord.this,
						CameraTestActivity.class);
				startActivityForResult(intent, CAMERA_SCAN_REQUEST);
				break;
			case BT_SHARE:
				if (this.bt_or_share) {
					// needGps and requestForGps belong to the base activity; when location is
					// needed, the action waits for onGpsEnableResult.
					if (!needGps()) {
						if (this.isA2SmartBand) {
							btLink();
						} else {
							startBleDataReceiveService(mMacAddress,
									mFirmwareVersion, mType);
						}
					} else {
						requestForGps();
					}
				} else {
					goShare();
				}
				break;
			default:
				break;
			}

		} else {
			Toast.makeText(this,
					getResources().getString(R.string.feature_need_permission),
					2000).show();
		}
	}

	/**
	 * Continues with the same action onRequestResult would have taken, once location is on.
	 */
	@Override
	protected void onGpsEnableResult(int result) {
		if (result == SUCCESS) {
			if (this.isA2SmartBand) {
				btLink();
			} else {
				startBleDataReceiveService(mMacAddress, mFirmwareVersion, mType);
			}
		} else {
			// gps is not enable!!!
			Toast.makeText(this, R.string.need_turn_on_gps, 2000).show();
		}
	}

	/**
	 * Does not set typeMode; callers set PAIR_SET first so the granted result opens the scanner.
	 */
	public void requestPermission_Camera() {
		String[] requestPermissionArray = new String[] { Manifest.permission.CAMERA, };
		startRequest(requestPermissionArray);
	}

	// Adapter for the list of paired devices.
	private class LeDeviceListAdapter extends BaseAdapter {
		/**
		 * Holds the bound bands in memory; index 0 is read wherever the current band's MAC or ID
		 * is needed.
		 */
		private ArrayList<LsDeviceInfo> mLeDevices;
		private LayoutInflater mInflater;

		public LeDeviceListAdapter(Context c) {
			super();
			mLeDevices = new ArrayList<LsDeviceInfo>();
			mInflater = LayoutInflater.from(c);
			clear();
		}

		/**
		 * Adds a band unless, for a band not taken from the table, one with the same MAC is
		 * already listed. A new band not from the table is also inserted into bt_device.db and
		 * registered with the cloud through AddUserKeyByUserA2Service. Rows loaded from the table
		 * are added without any check or write.
		 */
		public void addDevice(LsDeviceInfo device, boolean SQL_device) {
			boolean listed = false;
			LsDeviceInfo device_old = new LsDeviceInfo();
			int device_cnt = getCount();
			Log.i(TAG, "ArrayList device count : " + device_cnt);
			if (SQL_device == true) {
				listed = false;
			} else {
				if (device_cnt >= 0x1) {
					for (int i1 = 0; i1 < device_cnt; i1++) {
						device_old = getDevice(i1);
						String deviceaddress_new = device.getMacAddress();
						String deviceaddress_old = device_old.getMacAddress();

						Log.i(TAG, "Add Device Check Address : " + i1 + ", "
								+ deviceaddress_new + ", " + deviceaddress_old);

						if (deviceaddress_new.equals(deviceaddress_old)) {
							listed = true;
							Log.i(TAG, "Add Device Check True");
						}
					}
					if (listed == false) {
						Log.i(TAG, "Add Device Check False 2");
					}
				} else {
					Log.i(TAG, "Add Device Check False 1");
				}
			}

			if (listed == false) {
				mLeDevices.add(device);
				Log.i(TAG, "add device to Arraylist : " + device.getDeviceName()
						+ ", " + device.getMacAddress() + ", "
						+ device.getBroadcastID());

				if (SQL_device == false) {
					Log.i(TAG, "add new device to SQL");
					db = openOrCreateDatabase("bt_device.db",
							Context.MODE_PRIVATE, null);

					// every value is bound so device-supplied text cannot alter the SQL
					String insert_value = "INSERT INTO DEVICE_LIST (DEVICE_ID,DEVICE_SN,DEVICE_ADDRESS,DEVICE_TYPE,DEVICE_MODELNUM,DEVICE_NAME,DEVICE_PASSWD,DEVICE_BROADCASTID,DEVICE_SWVER,DEVICE_HWVER,DEVICE_MANUFNAME,DEVICE_FWVER,DEVICE_SYSID,DEVICE_RANDOMNUM,LastUpdated) "
							+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

					SQLiteStatement insertStmt = db
							.compileStatement(insert_value);
					insertStmt.clearBindings();
					insertStmt.bindString(1, String.valueOf(device.getDeviceId()));
					insertStmt.bindString(2, String.valueOf(device.getDeviceSn()));
					insertStmt.bindString(3, String.valueOf(device.getMacAddress()));
					insertStmt.bindString(4, String.valueOf(device.getDeviceType()));
					if (device.getModelNumber() == null) {
						insertStmt.bindString(5, "null");
					} else {
						insertStmt.bindBlob(5, device.getModelNumber()
								.getBytes());
					}
					insertStmt.bindString(6, String.valueOf(device.getDeviceName()));
					insertStmt.bindBlob(7,
							hexStringToByteArray(device.getPassword()));
					insertStmt.bindString(8, String.valueOf(device.getBroadcastID()));
					insertStmt.bindString(9, String.valueOf(device.getSoftwareVersion()));
					insertStmt.bindString(10, String.valueOf(device.getHardwareVersion()));
					if (device.getManufactureName() == null) {
						insertStmt.bindString(11, "null");
					} else {
						insertStmt.bindBlob(11, device.getManufactureName()
								.getBytes());
					}
					insertStmt.bindString(12, String.valueOf(device.getFirmwareVersion()));
					insertStmt.bindString(13, String.valueOf(device.getSystemId()));
					insertStmt.bindString(14, String.valueOf(device.getDeviceSn()));
					insertStmt.bindString(15, String.valueOf(mLastUpdated));
					insertStmt.executeInsert();
					db.close();

					Intent it = new Intent();
					it.setClass(NewSmartBandRecord.this,
							AddUserKeyByUserA2Service.class);
					it.putExtra("DeviceId", device.getDeviceId());
					it.putExtra("DeviceSN", device.getDeviceSn());
					it.putExtra("UserKey", device.getBroadcastID());
					// The cloud gets the password with its byte pairs reversed, and LastUpdated
					// with a T in place of the space.
					it.putExtra("PasswordForApp",
							passwordLittleEndian(device.getPassword()));
					it.putExtra("LastUpdated",
							mLastUpdated.replace(' ', 'T'));
					startService(it);
				}

			} else {
				Log.i(TAG, "device already in device_list");
			}

			/*
			 * Debug device arraylist
			 */
			LsDeviceInfo devicexx = getDevice(0);
			Log.i(TAG,"Debugxx0 :" + device_cnt + ", " + devicexx.getDeviceName()
							+ ", " + devicexx.getMacAddress() + ", "
							+ devicexx.getBroadcastID() + ", "
							+ devicexx.getDeviceId() + ", "
							+ devicexx.getDeviceSn() + ", "
							+ devicexx.getFirmwareVersion() + ", "
							+ devicexx.getHardwareVersion() + ", "
							+ devicexx.getManufactureName() + ", "
							+ devicexx.getModelNumber() + ", "
							+ devicexx.getSoftwareVersion() + ", "
							+ devicexx.getSystemId() + ", "
							+ devicexx.getDeviceType() + ", "
							+ devicexx.hashCode());

		
			if (device_cnt == 1 && getCount() > 1) {
				 //device 1 
				devicexx = getDevice(device_cnt);
				Log.i(TAG,"Debugxx1 :" + device_cnt + ", " + devicexx.getDeviceName()
								+ ", " + devicexx.getMacAddress() + ", "
								+ devicexx.getBroadcastID() + ", "
								+ devicexx.getDeviceId() + ", "
								+ devicexx.getDeviceSn() + ", "
								+ devicexx.getFirmwareVersion() + ", "
								+ devicexx.getHardwareVersion() + ", "
								+ devicexx.getManufactureName() + ", "
								+ devicexx.getModelNumber() + ", "
								+ devicexx.getSoftwareVersion() + ", "
								+ devicexx.getSystemId() + ", "
								+ devicexx.getDeviceType() + ", "
								+ devicexx.hashCode());

			}
		}

		/**
		 * Returns the listed band with the same MAC, or null when none matches or the list is
		 * empty.
		 */
		public LsDeviceInfo checkDevice(LsDeviceInfo device) {
			int device_cnt = getCount();
			if (device_cnt >= 0x1) {
				for (int i = 0; i < device_cnt; i++) {
					LsDeviceInfo device1 = getDevice(i);
					String deviceaddress_new = device.getMacAddress();
					String deviceaddress_old = device1.getMacAddress();
					if (deviceaddress_new.equals(deviceaddress_old)) {
						Log.i(TAG, "Check Device True");
						return device1;
					}
				}
				Log.i(TAG, "Check Device False 2");
				return null;
			} else {
				Log.i(TAG, "Check Device False 1");
				return null;
			}
		}

		public LsDeviceInfo getDevice(int position) {
			return mLeDevices.get(position);
		}

		public void clear() {
			mLeDevices.clear();
		}

		@Override
		public int getCount() {
			return mLeDevices.size();
		}

		@Override
		public Object getItem(int i) {
			return mLeDevices.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Reuses a row view through its ViewHolder tag; a band without a name shows a placeholder
		 * text.
		 */
		@Override
		public View getView(int i, View view, ViewGroup vgroup) {
			Log.i(TAG, "Get View");
			ViewHolder viewHolder;
			if (view == null) {
				view = mInflater.inflate(R.layout.new_or_edit_sport_bt, null);
				viewHolder = new ViewHolder();
				viewHolder.deviceName = (TextView) view
						.findViewById(R.id.BtTexV);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			LsDeviceInfo device = getDevice(i);
			final String deviceName = device.getDeviceName();
			if (deviceName != null && deviceName.length() > 0) {
				viewHolder.deviceName.setText(deviceName);
			} else {
				viewHolder.deviceName.setText("No Device Pared");
			}

			Log.i(TAG,
					"Debug :"
							+ i
							+ ", "
							+ device.getDeviceName()
							+ ", "
							+ device.getMacAddress()
							+ ", "
							+ device.getBroadcastID()
							+ ", "
							+ device.getDeviceId()
							+ ", "
							+ device.getDeviceSn()
							+ ", "
							+ device.getFirmwareVersion()
							+ ", "
							+ device.getHardwareVersion()
							+ ", "
							+ device.getManufactureName()
							+ ", "
							+ device.getModelNumber()
							+ ", "
							+ device.getSoftwareVersion()
							+ ", "
							+ device.getSystemId()
							+ ", "
							+ device.getDeviceType()
							+ ", "
							+ device.hashCode());

			return view;
		}
	}

	/**
	 * Caches a row's name view so getView skips findViewById when the row is reused.
	 */
	static class ViewHolder {
		TextView deviceName;
	}
}
