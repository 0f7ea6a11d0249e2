package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.DownLoadSportConfigService;
import com.zendarel.utility.MainActivity;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.bleA2.LsBleManagerA2;
import java.util.ArrayList;
import java.util.List;

import tw.com.wgh3h_SEE.R;

/**
 * Screen for binding and syncing the smart band. It registers its broadcast receivers, sets up the
 * BLE managers, and reloads any bound device from the local bt_device.db.
 */
@SuppressLint("NewApi")
public class NewSmartBandRecord extends MainActivity implements ViewPager.OnPageChangeListener{

    public static final String DownLoadSportConfigService = "iCare_DOWN_LOAD_SPORT_CONFIG_SERVICE";

    private TextView Display_bt_device;
    private TextView bleStatusTv;
    Button btnBTdel;
    ImageButton btnBTlink;
    private Cursor cursor;

    private boolean have_ring_pared;
    private boolean LeSupport;
    private LsDeviceInfo device_out;
    private String TAG = "NewSmartBandRecord";

    private boolean isScanning;

    private LeDeviceListAdapter mLeDeviceListAdapter;
    private String mLastUpdated;

    public UserInfo userinfo;
    private boolean inputSNFlag;
    private LsBleManagerA2 mLsBleManagerA2;

    private List<Pedometer_Object> PedometerDataArray;
    private boolean inAnalyzeFlag;
    private int bleSyncCount;
    private SQLiteDatabase db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been added.
        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.smart_band_manager);

        DatabaseHelper db = new DatabaseHelper(this);
        userinfo=db.getLoginUserInfo();
        inputSNFlag=false;

        try
        {

            // If the native library fails to load, the error is only logged and the activity
            // carries on without it.
            System.loadLibrary("LSSleepAnalyze");
        } catch(UnsatisfiedLinkError e)
        {
            Log.d(TAG, "Unsatisfied Link error: " + e.toString());
        }

        View tabview = findViewById(R.id.fragment_tab);
        CommonFunction.setFragmentTab(this, tabview, 4);

        if (customTitleSupported) {
            // The custom title layout is applied only when the window granted FEATURE_CUSTOM_TITLE
            // above.
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_new);
        }

        findViewInit();

        // 註冊 iCare_UPLOAD_JSON_SPORT_RECORD_SERVICE
        IntentFilter ifUploadJsonSportRecordService = new IntentFilter("iCare_UPLOAD_JSON_SPORT_RECORD_SERVICE");
        // A filter with CATEGORY_DEFAULT matches intents that carry no category and also intents
        // that carry only the default one.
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

        // The handler is built on the main thread, so handleMessage runs there too. Any message
        // clears inAnalyzeFlag first, before the what code is checked.
        mAnalyzeHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                Log.d(NewSmartBandRecord.this.TAG, "mAnalyzeHandler msg.what=" + msg.what);
                inAnalyzeFlag = false;
                switch (msg.what)
                {
                    // Code 0 fetches the original sleep records and code 1 deletes them. Code 2
                    // only logs, and code 3 shows the incomplete pedometer data toast.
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

        // BLE needs both the system feature and API 18 (JELLY_BEAN_MR2). If either is missing,
        // linking is disabled and no BLE manager or device database is touched.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            LeSupport = false;
            Display_bt_device.setText(String.valueOf("Not Support"));
            btnBTlink.setClickable(false);
            btnBTdel.setVisibility(View.INVISIBLE);
        }
        else
        {
            LeSupport = true;

            mLsBleManager = LsBleManager.getInstance();
            // LsBleManager is a shared instance, so it is initialized only once. The A2 manager is
            // a new instance on each create and is always initialized.
            if (!mLsBleManager.hasInitialized()) {
                mLsBleManager.initialize(getApplicationContext());
            }

            mLsBleManagerA2 = LsBleManagerA2.newInstance();
            mLsBleManagerA2.initialize(this.getApplicationContext());

            mLeDeviceListAdapter = new LeDeviceListAdapter(this);

            db = openOrCreateDatabase("bt_device.db", Context.MODE_PRIVATE, null);

            try
            {
                // Creating the table doubles as an existence check. Success means a fresh database
                // with nothing bound, and any exception is taken to mean the table exists, so the
                // code goes on to reload.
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
                    // Older tables lack LastUpdated. The error thrown when the column is already
                    // present is ignored on purpose.
                    db.execSQL("ALTER TABLE DEVICE_LIST ADD COLUMN LastUpdated TEXT");
                } catch (Exception te) {
                }

                Log.i(TAG, "SQL Database exist, reloading");
                cursor = db.rawQuery("SELECT * FROM DEVICE_LIST", null);
                device_out = null;

                // Any stored row marks a band as paired and switches the button to unbind.
                if (cursor != null && cursor.getCount() > 0)
                {
                    btnBTdel.setText(R.string.unbind);

                    have_ring_pared = true;
                    if (cursor.moveToFirst())
                    {
                        Log.i(TAG, "SQL test : " + cursor.getString(cursor.getColumnIndex("DEVICE_ADDRESS")) + ", " + cursor.getCount());
                        do
                        {
                            // Stored type names are mapped to two-digit codes. For example,
                            // "PEDOMETER" gives "04", "BODY_FAT_SCALE" gives "02", and anything
                            // unknown gives "00".
                            String device_type_tmp = cursor.getString(cursor.getColumnIndex("DEVICE_TYPE"));
                            String device_type = "00";
                            if(device_type_tmp.equals("BLOOD_PRESSURE"))
                                device_type = "08";
                            else if(device_type_tmp.equals("PEDOMETER"))
                                device_type = "04";
                            else if(device_type_tmp.equals("BODY_FAT_SCALE"))
                                device_type = "02";
                            else
                                device_type = "00";
                            // A row already stored as "04" keeps that code instead of falling to
                            // "00".
                            if("04".equals(device_type_tmp))
                                device_type = device_type_tmp;
                            LsDeviceInfo device_reload = new LsDeviceInfo();
                            device_reload.setDeviceId(cursor.getString(cursor.getColumnIndex("DEVICE_ID")));
                            device_reload.setDeviceSn(cursor.getString(cursor.getColumnIndex("DEVICE_SN")));
                            device_reload.setMacAddress(cursor.getString(cursor.getColumnIndex("DEVICE_ADDRESS")));

                            device_reload.setDeviceType(device_type);
                            device_reload.setDeviceName(cursor.getString(cursor.getColumnIndex("DEVICE_NAME")));
                            // The password is a blob. It is hex-encoded first and then passed
                            // through passwordLittleEndian before being set on the device.
                            device_reload.setPassword(passwordLittleEndian(byteArrayToHexString(cursor.getBlob(cursor.getColumnIndex("DEVICE_PASSWD")))));
                            Log.i(TAG, "Password(byte)=" + cursor.getBlob(cursor.getColumnIndex("DEVICE_PASSWD")));
                            device_reload.setBroadcastID(cursor.getString(cursor.getColumnIndex("DEVICE_BROADCASTID")));
                            device_reload.setSoftwareVersion(cursor.getString(cursor.getColumnIndex("DEVICE_SWVER")));
                            device_reload.setHardwareVersion(cursor.getString(cursor.getColumnIndex("DEVICE_HWVER")));
                            device_reload.setFirmwareVersion(cursor.getString(cursor.getColumnIndex("DEVICE_FWVER")));
                            device_reload.setSystemId(cursor.getString(cursor.getColumnIndex("DEVICE_SYSID")));
                            mLastUpdated = cursor.getString(cursor.getColumnIndex("LastUpdated"));

                            // Every row goes into the adapter, but device_out and the labels below
                            // are overwritten on each pass. The UI ends up reflecting the last
                            // row.
                            mLeDeviceListAdapter.addDevice(device_reload, true);
                            device_out = device_reload;

                            // On hardware A5, firmware A856 or A853 has no heart rate view and any
                            // other firmware gets one. Non-A5 hardware never shows heart rate.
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

                            // On A5 hardware, firmware A883, A856 or T061 hides the link button.
                            // For non-A5 hardware the button state is left unchanged.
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
                cursor.close();
            }
            // The database is closed on both the create path and the reload path.
            db.close();

            // When online, the sport config is downloaded only until the sport_target_downloaded
            // preference is set. After that, the user device info is fetched instead. When
            // offline, the code falls back to the locally stored band.
            if(commonfun.haveInternet(this, false)) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                Boolean sport_target_downloaded = sp.getBoolean("sport_target_downloaded", false);
                if(!sport_target_downloaded) {
                    //啟動 DownLoadSportConfigService
                    Intent i1 = new Intent();
                    i1.setClass(this, DownLoadSportConfigService.class);
                    startService(i1);
                }else{
                    getUserDeviceInfo();
                }
            }else{
                connectPedoFromLocalDB();
            }
        }

        // These run whether or not BLE is supported.
        uploadData();
        setSportView(userinfo.getUserName());

    }

    /**
     * Reads only the first DEVICE_LIST row. It reconnects only for firmware A883, A856 or T061,
     * checked here without looking at the hardware version.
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

        // If the table is empty, these fields stay null on the fresh LsDeviceInfo. All three must
        // be present before connecting.
        if ((device_reload.getFirmwareVersion() != null) && (device_reload.getMacAddress() != null) && (device_reload.getHardwareVersion() != null))
        {
            if ((device_reload.getFirmwareVersion().equals("A883")) || (device_reload.getFirmwareVersion().equals("A856")) || (device_reload.getFirmwareVersion().equals("T061")))
            {
                mLsBleManager = LsBleManager.getInstance();
                if(mLsBleManager != null) {
                    DeviceConnectState resultState = mLsBleManager.checkDeviceConnectState(device_reload.getMacAddress());
                    Log.d(TAG, "DeviceConnectState =" + resultState);
                    // When already connected, the sync counter is reset and only the status UI is
                    // updated.
                    if (resultState.equals(DeviceConnectState.CONNECTED_SUCCESS)) {
                        bleSyncCount = 0;

                        bleStatusTv.setText(R.string.ble_connected);
                        btnBTlink.setVisibility(View.VISIBLE);
                        btnBTlink.setBackgroundResource(R.drawable.bt_button);
                    } else {
                        // When not connected, the receive service is stopped before requesting the
                        // permission and connecting again.
                        stopBleDataReceiveService();

                        requestPermission(device_reload.getMacAddress(), device_reload.getFirmwareVersion(), device_reload.getHardwareVersion());
                    }
                }
            }
        }
    }

    private void deleteDeviceDB() {
        db = openOrCreateDatabase("bt_device.db", Context.MODE_PRIVATE, null);
        // Both '4' and '04' are matched so either stored form of the pedometer type is removed.
        // Other device types are kept.
        db.execSQL("DELETE FROM DEVICE_LIST WHERE DEVICE_TYPE = '4' OR DEVICE_TYPE = '04'");
        db.close();
    }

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

    private Handler mAnalyzeHandler;

}
