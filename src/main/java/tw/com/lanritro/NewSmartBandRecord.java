package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.BaseColumns;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.circleprogress.DonutProgress;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.AddHRMSmartWristbandService;
import com.zendarel.service.AddOriginalSleepRecordsService;
import com.zendarel.service.DeleteHRMSmartWristbandService;
import com.zendarel.service.DeleteOriginalSleepRecordsService;
import com.zendarel.service.DownLoadSportConfigService;
import com.zendarel.service.GetHRMSmartWristbandService;
import com.zendarel.service.GetOriginalSleepRecordsService;
import com.zendarel.service.UpdateHRMSmartWristbandService;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.TabSwitcher;
import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.bleA2.LsBleManagerA2;
import com.calrovia.bleA2.PairCallbackA2;
import com.calrovia.bleA2.ReceiveDataCallbackA2;
import com.calrovia.bleA2.SearchCallbackA2;
import com.calrovia.bleA2.bean.PedometerData;
import com.calrovia.bleA2.commom.BroadcastType;
import com.calrovia.bleA2.commom.DeviceType;
import java.util.List;

/**
 * Lint no longer flags calls above minSdk anywhere in this class, so each such call needs its own
 * runtime SDK_INT check.
 */
@SuppressLint("NewApi")
public class NewSmartBandRecord extends MainActivity implements ViewPager.OnPageChangeListener {

    // broadcast actions of the background services
    public static final String AddHRMSmartWristbandService = "iCare_ADD_HRM_SMART_WRISTBAND_SERVICE";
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
	 * Blank finals: every constructor must assign each of these exactly once or the class will not
	 * compile.
	 */
	public final int fcous_color;
	public final int nonfcous_color;
	private boolean discover_device;
	private boolean bt_on;
	
	private boolean have_ring_pared;
	private boolean inputSNFlag;

	private boolean LeSupport;

    private  LeDeviceListAdapter mLeDeviceListAdapter;
    private LsDeviceInfo device_out;
    /**
     * The cursor is held past a single call, so it stays open until explicitly closed.
     */
    private SQLiteDatabase db;
    private Cursor cursor;
    
    /**
     * These constant values are the real column names used by the create script; changing one also
     * changes what queries through the constant expect, so an already created table would no
     * longer match.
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
     * Blank finals as well, so they too must be set in every constructor.
     */
    private final int PAIR_SET;
    private final int BT_SHARE;

    public static final String PREF_SPORT_TARGET = "sport_target_downloaded";
    public static final String PREF_SLEEP_START = "PREF_SLEEP_START";
    public static final String PREF_SLEEP_END = "PREF_SLEEP_END";
    
    /**
     * The _ID INTEGER PRIMARY KEY column becomes SQLite's rowid alias. DEVICE_MODELNUM is the only
     * NOT NULL column, so an insert without a model number fails. Model number, password,
     * manufacturer name and random number are BLOB and the rest TEXT, so values are stored as
     * given.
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
     * There is one intent and one bundle per activity instance, reused. Extras put earlier stay
     * until they are overwritten or removed.
     */
    private Intent intent = new Intent();
    private Bundle bData = new Bundle();
    public UserInfo userinfo;

    private Handler countHandler, pairCountHandler, bt_handler;
    private Handler mAnalyzeHandler;

    Runnable bt_runnable;
    Runnable pairCountRunnable;
    Runnable countRunnable;
    private  String mDeviceAddress; 
    private String mMacAddress;
    private String mDeviceName, mDeviceType, mDeviceModelnum, mDeviceBroadcastID;
    private String mFirmwareVersion, mLastUpdated;
    private boolean sleepStatus, isLearned, inAnalyzeFlag;
    private String mType;
    private int autoTargetSteps;
    private Class BleStartDataReceiveServiceClass;
    private boolean bt_or_share;
    
    //************ A2 using ****************// 
    private static final int PEDO_SCAN_TIMEOUT = 15;// A2 device scan timeout
    private static final int PEDO_SYNC_TIMEOUT = 8;// sync timeout
    private boolean isA2SmartBand;
    private BroadcastType mBroadcastType;// save the connected device type 
    private List<DeviceType> mScanDeviceType;// device types to scan for
    private String message;
    /**
     * This counts waits that ended without measurement data. It only guards anything while it is
     * compared to a limit, so it needs resetting before each new wait.
     */
    private int measurementDataWaitCount;// could not get measurement data counter 
    private int measurement_data_cnt;
    private LsBleManagerA2  mLsBleManagerA2; // this instance will operate the connector
    private ReceiveDataCallbackA2 mReceiveDataCallbackA2; // this will recv the data which is send by connected device
    private ReceiveDataCallback mReceiveDataCallback;
    private PairCallbackA2 mPairCallback; // A2 device pair callback
    private SearchCallbackA2 mSearchCallback;// A2 device scan callback
    private ProgressDialog BTprogressDialog;
    private List<Pedometer_Object> PedometerDataArray; // receive the a2 data in this objet
    private Pedometer_Object PedometerData; 
    /**
     * This is the retry count for the sync loop that bleSyncCountHandler and bleSyncCountRunnable
     * drive.
     */
    private int bleSyncCount;// sync count time limitation
	private Handler bleSyncCountHandler;// set the retry handler
	Runnable bleSyncCountRunnable;// set the retry runnable
    Button btnHeartRate, btnSleep, btnSport;
    private TextView bleStatusTv, sportTargetTv, sportTodayStepsTv, sportCalorieTv, sportDistanceTv, sportExerciseTimeTv, sportReachingRateTv, sleepDateTv,
    sleepTimeTv, wakeUpTimeTv, sleepTotalTimeTv, deepSleepTv, lightSleepTv, awakeSleepTv,  heartRateTv, heartRateTimeTv,
    maxmumHeartRateTv, minimumHeartRateTv, averageHeartRateTv;
    private DonutProgress sportTargetProgress, sleepTargetProgress;
    private Handler powerHandler;
    /**
     * While this is set, A2 SDK setup runs for pairing, not for the normal data-receive path.
     */
    private boolean isPairingProcess;// "pairing process" flag; for a2 sdk initialization
    private boolean isScanning;
	private TextView Display_bt_device;
    private ViewPager mViewPager;
    View viewSport, viewSleep;
    private View viewHeartRate;
    private int typeMode, uploadResult, bt_repeater;
    private int new_point = 0;
    private  AlertDialog alertDialog, gpsAlertDialog;
	private ProgressDialog progressDialog;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Request codes must stay distinct so the result callback can tell which started activity
	 * returned.
	 */
	private final static int CAMERA_SCAN_REQUEST = 1;
	private final static int REQUEST_ENABLE_BT = 0;
	private final static int REQUEST_LOCATION_SOURCE = 2;
	private final static int REQUEST_FOR_NOTIFICATION_LISTENER = 3;

    /**
     * Page indices for the sport, sleep and heart-rate pages. They are consecutive from 0,
     * matching the position numbers a ViewPager uses.
     */
    private final static int SPORT_VIEW = 0;
    private final static int SLEEP_VIEW = 1;
    private final static int HEART_RATE_VIEW = 2;
    /**
     * Public record-selection codes. Other classes may compare against these numbers, so the
     * values must stay stable and distinct.
     */
    public final static int UN_UPLOAD = 0;
    public final static int ALL = 1;
    public final static int UPLOAD = 2;
    public final static int DELETE = 3;

    /**
     * Receivers are kept in fields because unregistering needs the exact instance that was
     * registered. A fresh instance would not match it.
     */
    BroadcastReceiver onDownLoadSportConfigService;
    BroadcastReceiver onUploadJsonSleepRecordService;
    BroadcastReceiver onUploadJsonSportRecordService;
    BroadcastReceiver onAddUserKeyByUserService;
    BroadcastReceiver onAddUserKeyByUserA2Service;
    BroadcastReceiver onDeleteUserKeyByUserService;
    BroadcastReceiver onGetOriginalSleepRecordsService;
    BroadcastReceiver onAddOriginalSleepRecordsService;
    BroadcastReceiver onDeleteOriginalSleepRecordsService;
    BroadcastReceiver onUploadJsonHeartRateRecordService;
    BroadcastReceiver onDeleteHRMSmartWristbandService;
    BroadcastReceiver onAddHRMSmartWristbandService;
    BroadcastReceiver onUpdateHRMSmartWristbandService;
    BroadcastReceiver onGetHRMSmartWristbandService;
    BroadcastReceiver onBleStartDataReceiveService;
    BroadcastReceiver onBleDeviceConnectStateChange;
    BroadcastReceiver onBleDataReceiving;
    BroadcastReceiver onBlePedoDataReceived;

    TabSwitcher.OnItemClickLisener onItemClickLisener;
}
