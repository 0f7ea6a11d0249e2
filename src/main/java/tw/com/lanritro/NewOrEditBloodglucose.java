/*
 * Lets the user record a new blood-glucose reading or edit an existing one, either by turning
 * picker wheels or by taking a value from a Bluetooth LE glucose meter, then saves it to the local
 * database and passes it to a background service for upload. onCreate reads the mode and record
 * from the launching intent, fills the picker, registers four broadcast receivers and initialises
 * the BLE manager. The meter path runs onCallBTglu, then the permission and GPS checks, onBtStart,
 * initialBleScan, bleCallback and BThandler message 2, and ends in InsertBloodGlucoseData. The
 * scan, connect and disconnect stages share bleStatus, preBleStatus, blnBtOn and several delayed
 * runnables, and each way a session can stop goes through initialBleStatus, which cancels those
 * runnables and resets the flags. Upload results come back as broadcasts whose receivers call
 * Back, and for new records InformRelatedParty then sends SMS alerts according to the user's
 * contact settings.
 */
package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.SmsManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.entity.BloodGlucoseData;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.FileProvider;
import com.zendarel.entity.MemberData;
import com.zendarel.service.AddBloodGlucoseRecordService;
import com.zendarel.service.DownLoadBGRecordService;
import com.zendarel.service.UpdateBloodGlucoseRecordService;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainActivity;
import com.goldensmarthome.api.GoldenBLEDeviceManager;
import com.meldarix.api.BLEManager;
import com.meldarix.api.BleManagerCallback;
import com.meldarix.api.BloodPressureData;
import com.meldarix.api.BluetoothStatus;
import com.meldarix.api.TemperatureData;
import com.meldarix.api.WeightScaleData;
import com.meldarix.bloodglucose.BG5228BleDevice;
import com.wheelSelector.picker.DateTimePicker;
import com.wheelSelector.picker.FourItemPicker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.selvotor.utility.bluetooth.BluetoothChannelFactory;

import tw.com.wgh3h_SEE.R;

public class NewOrEditBloodglucose extends MainActivity implements Runnable
{


    /**
     * Action names that the services broadcast their results under; onCreate builds an
     * IntentFilter from this one and the next three, and pairs each with one of the four receivers
     * declared near the end of the class.
     */
    public static final String SendEmailToEmergentContactPersonByBSService = "iCare_SEND_EMAIL_TO_EMERGENT_CONTACT_PERSON_BY_BS_SERVICE";
    public static final String AddBloodglucoseRecordService ="iCare_ADD_BLOODGLUCODE_RECORD_SERVICE";
    public static final String UpdateBloodglucoseRecordService = "iCare_UPDATE_BLOODGLUCODE_RECORD_SERVICE";
    /**
     * This field has the same name as the imported service class: in an expression such as new
     * IntentFilter(DownLoadBGRecordService) Java resolves the name to this String, while
     * DownLoadBGRecordService.class still names the class.
     */
    public static final String DownLoadBGRecordService = "iCare_DOWN_LOAD_BLOODGLUCOSE_SERVICE";
    /**
     * Status line that BThandler sets while connecting (message 1) and clears after messages 2 to
     * 5.
     */
    public TextView tx_glubtstatus;
    private boolean BT4=false;
    /**
     * onCreate fills this with the localized labels of GLU_MeasurePeriodR, index for index, so an
     * index means the same measurement period in both arrays; because the array is static, every
     * instance writes into the same one.
     */
    public static String[] GLU_MeasurePeriod = new String[16];      //量測時間
    private static final int REQUEST_ENABLE_BT = 1;
    private String TAG = "NewOrEditBloodglucose";
    private Intent intent = new Intent();
    private Bundle bData = new Bundle();
    /**
     * true means a new record, which is also the default when the intent has no "NewOrEdit" extra;
     * false means editing editData. The flag selects the title, the visible buttons, the database
     * call in SaveInLocal and where Back goes.
     */
    private boolean NewOrEdit = true;
    /**
     * Set when the meter delivers a reading. BThandler message 2 saves the reading automatically
     * only while this is true and then clears it, and a BLE_ERROR after connecting shows the retry
     * toast only while it is false.
     */
    private boolean BLEGetNewData;
    private BloodGlucoseData editData = null;
    /**
     * Seed values for the date-time picker, parsed from date strings at fixed offsets 0-4, 5-7,
     * 8-10, 11-13 and 14-16, so the source must be zero-padded year, month, day, hour and minute
     * with one-character separators.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;        //日期:年、月、日、時、分
    /**
     * Date shown in the header and saved with the record; loadeditGLUdata cuts it to hours and
     * minutes, and InsertBloodGlucoseData appends the current seconds when it builds the record.
     */
    private String strDate;                                 //新增血糖記錄的量測日期與時間
    /**
     * Full stored date of the loaded record, seconds included; SaveInLocal passes it to
     * updategluRecord together with recordId when an edit is saved.
     */
    private String strOrgDate;
    /**
     * The order of these labels defines the measurement period index 0 to 15 used by the picker's
     * first wheel, by getMeasurePeriodIndex and by the thresholds in GluOverHighorLow.
     */
    static final int[] GLU_MeasurePeriodR = {R.string.morning_time, R.string.before_breakfast,
            R.string.after_breakfast, R.string.before_lunch, R.string.after_lunch,
            R.string.before_dinner, R.string.after_dinner, R.string.before_snack,
            R.string.after_snack, R.string.before_exercise, R.string.during_exercise,
            R.string.after_exercise, R.string.before_sleep, R.string.stomach_empty, R.string.before_meal, R.string.after_meal};
    /**
     * Four-wheel picker: the first wheel holds the measurement period and the other three hold the
     * hundreds, tens and units digits of the glucose value.
     */
    private FourItemPicker GLUView;
    private GetDateTimeUtil getdatetime = new GetDateTimeUtil();
    private TextView tvGLURemark;                        //Annotate the standard glucose measurement
    private TextView tvUnuploadCount;
    private TextView bgReachedRateTv;
    private AlertDialog alertDialog;
    /**
     * Server id and local id of the loaded record; InsertBloodGlucoseData puts them into the saved
     * record only in edit mode and uses 0 for new records.
     */
    private int ServerId = 0;
    private int recordId = 0;
    /**
     * Set by SaveInLocal once the local insert or update returns without an exception;
     * InsertBloodGlucoseData starts an upload, an update or Back only when the matching flag is
     * true.
     */
    private boolean ok_add = false;
    private boolean ok_update = false;



    public TextView tx_gluWarningMessage;

    /* BT variable*/
    public final int BLUE = 0xFF0000FF;
    /**
     * Opaque ARGB colours for the warning line: red for a high reading, blue otherwise.
     */
    public final int RED = 0xFFFF0000;
    /**
     * Shared reading buffer: the BLE callback and run() write into it, and BThandler message 2
     * reads it to move the value onto the picker.
     */
    public BloodGlucoseData GLU = new BloodGlucoseData();
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();                //確認裝置是否有藍芽
    BluetoothDevice device = null;
    boolean isbtdevice = false;
    final String btDeviceName = "Taidoc-Device";
    final String btPasswd = "111111";
    private Handler bt_handler = new Handler();

    private boolean bt_on = false;
    private int bt_repeater;
    ProgressDialog progressDialog;
    private ProgressDialog waitProgressDialog;
    private ProgressDialog BTprogressDialog;
    ImageButton mybtBtn;

    //Use GoldenBLEDeviceManager//
    private boolean LeSupport = false;
    private GoldenBLEDeviceManager iBloodGlucose;

    private boolean BG_record_downloading = false;//flag 用以判斷血糖記錄是否更新完畢//T:尚在更新中；F:已完成更新


    /**
     * get wake lock
     */
    private PowerManager.WakeLock wakeLock;
    private Handler powerHandler = new Handler();

    /**
     * Latest status reported by the BLE manager, which initialBleScan and initialBleStatus also
     * set directly. preBleStatus holds the status handled before it, so a DISCONNECTED or
     * BLE_ERROR can be told apart by whether it followed a successful connection.
     */
    private BluetoothStatus bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
    private BluetoothStatus preBleStatus = BluetoothStatus.BLE_STATUS_IDLE;
    private BLEManager mBLEManager;

    /**
     * true while a scan or connection session runs. onBtStart uses it to choose between starting
     * and cancelling, onUpdateStatus ignores every status while it is false, and the delayed scan
     * start in initialBleScan checks it again.
     */
    private boolean blnBtOn = false;
    private Handler mHandler = new Handler();

    /**
     * Counts rnbWaitDisconnect runs; initialBleStatus resets it to 0.
     */
    private int intDisconnectCount;

    private Handler scanHandler = new Handler();
    /**
     * Counts rnbReScan runs in the current scan; initialBleScan resets it to 0, and the fourth run
     * ends the scan.
     */
    private int intScanRepeaterCount;

    /**
     * Each handler carries one watchdog runnable. Some of them are replaced by a new Handler
     * before each post, so initialBleStatus removes the runnable from whichever instance is
     * current at that moment.
     */
    private Handler waitCancelHandler = new Handler();
    private Handler waitConnectedHandler = new Handler();
    private Handler waitDisconnectHandler = new Handler();

    /**
     * cancelBle sets this when a scan, connect or disconnect is still in progress, so that a
     * CONNECTED arriving late is closed at once. It is set after initialBleStatus because that
     * reset clears it.
     */
    private boolean waitCancelFlag = false;

    private boolean bt_or_share = true; // false：share；true：bt_button for GLUmeter

    /* BLE discovery & connection callbacks */
    private BleManagerCallback.bleManagerCallback bleCallback = new BleManagerCallback.bleManagerCallback() {

        /* discover new device*/
        public void onDiscoverDevice(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Seeing any device removes every pending post of rnbReScan, so none of the timed
            // rescans queued by initialBleScan runs once a device has been found.
            Log.d(TAG, "onDiscoverDevice " + device.getName()+" " + device.getAddress() + " " + rssi);
            scanHandler.removeCallbacks(rnbReScan);
        }

        /* update BLE Bluetooth status*/
        public void onUpdateStatus(final BluetoothDevice device, final BluetoothStatus status, final int errorCode) {
            Log.d(TAG, "onUpdateStatus status=" + status + " errorCode=" + errorCode);
            // The handling runs on the UI thread because it changes dialogs and the button and
            // reads the status fields that the other runnables also use there.
            runOnUiThread(new Runnable() {
                public void run() {
                    bleStatus = status;

                    // Statuses that arrive after a session has ended are ignored, and preBleStatus
                    // is advanced only inside this branch.
                    if (blnBtOn) {
                        if (status == BluetoothStatus.BLE_STATUS_CONNECTING) {
                            // A 10 s watchdog: if the status is still CONNECTING by then,
                            // rnbWaitConnected closes the link and starts a new scan. A fresh
                            // Handler is stored first, so the removeCallbacks done on CONNECTED
                            // reaches this post.
                            waitConnectedHandler = new Handler();
                            waitConnectedHandler.postDelayed(rnbWaitConnected, 10000L);
                        } else if (status == BluetoothStatus.BLE_STATUS_CONNECTED) {
                            waitConnectedHandler.removeCallbacks(rnbWaitConnected);
                            //如果之前已經cancel連線就直接disconnect
                            if (waitCancelFlag) {
                                if (mBLEManager != null) {
                                    mBLEManager.close();
                                }
                                initialBleStatus();
                            } else {
                                // Cleared before the receive dialog opens, so the next reading or
                                // BLE_ERROR is judged only against this connection; the dialog's
                                // Cancel button closes the link and resets all BLE state.
                                BLEGetNewData = false;
                                if(BTprogressDialog == null){ BTprogressDialog = new ProgressDialog(NewOrEditBloodglucose.this);}
                                BTprogressDialog.setTitle(getResources().getString(R.string.receive_gl_data));
                                BTprogressDialog.setMessage(getResources().getString(R.string.processing));
                                BTprogressDialog.setCancelable(false);
                                BTprogressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.strCancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (mBLEManager != null) {
                                            mBLEManager.close();
                                        }
                                        initialBleStatus();
                                    }
                                });
                                BTprogressDialog.show();
                            }
                        } else if (status == BluetoothStatus.BLE_STATUS_DISCONNECTED) {
                            // A disconnect that follows a successful connection ends the session.
                            // Any other disconnect, for example one while still connecting, closes
                            // the manager, resets the state and starts a new scan after 500 ms.
                            if (preBleStatus == BluetoothStatus.BLE_STATUS_CONNECTED) {
                                if (mBLEManager != null) {
                                    mBLEManager.close();
                                }
                                initialBleStatus();
                            } else {
                                if (mBLEManager != null) {
                                    mBLEManager.close();
                                }
                                initialBleStatus();
                                mHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        initialBleScan();
                                    }
                                }, 500L);
                            }
                        } else if (status == BluetoothStatus.BLE_ERROR) {
                            // An error while scanning or connecting leads to a retry: the link is
                            // closed (when connecting) or the scan is stopped (when scanning), the
                            // state is reset, and a new scan starts after 500 ms.
                            if (preBleStatus == BluetoothStatus.BLE_STATUS_SCANNING || preBleStatus == BluetoothStatus.BLE_STATUS_CONNECTING) {
                                if (mBLEManager != null) {
                                    if(preBleStatus == BluetoothStatus.BLE_STATUS_CONNECTING){
                                        mBLEManager.close();
                                    }else{  //檢查為scan時要close()middleware才能再次執行scan
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                                            mBLEManager.scanLeDevice(false);           //cancel scanning
                                        else
                                            mBLEManager.scanLeDevice21(false);
                                    }
                                }
                                initialBleStatus();
                                mHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        initialBleScan();
                                    }
                                }, 500L);
                            }else if(preBleStatus == BluetoothStatus.BLE_STATUS_CONNECTED){
                                // After a connection, an error is reported only if no reading has
                                // arrived yet; once a reading is in, rnbWaitDisconnect handles the
                                // teardown.
                                if(!BLEGetNewData) {

                                    String strMessage = getResources().getString(R.string.ble_please_try_again);
                                    // The manager's errorCode is appended to the retry message so
                                    // that different failures can be told apart.
                                    Toast.makeText(NewOrEditBloodglucose.this,strMessage+ "(error:" + errorCode + ")", Toast.LENGTH_SHORT).show();
                                    if (mBLEManager != null) {
                                        mBLEManager.close();
                                    }
                                    initialBleStatus();
                                }
                            }
                        }
                        // Updated last, so each branch above compares against the status handled
                        // before this one.
                        preBleStatus = status;
                    }
                }
            });
        }

        /* receive BloodPressure Measurement Data*/
        public void onReceiveBloodPressureMeasurementData(BluetoothDevice device, BloodPressureData bloodPressureData) {
        }

        /* receive BloodGlucose Measurement Data*/
        public void onReceiveBloodGlucoseMeasurementData(BluetoothDevice device, com.meldarix.api.BloodGlucoseData data) {
            Log.d(TAG, "onReceiveBloodGlucoseMearurementData data = " + data.getGlu() + ", " + data.getChol());

            // Both values are stored as decimal strings, for example a glucose of 126 becomes
            // "126", which BThandler then splits across the three digit wheels.
            GLU.setCHOL(Integer.toString(data.getChol()));
            GLU.setGLU(Integer.toString(data.getGlu()));
            // Message 2 tells BThandler that the reading in GLU is ready; BThandler was created
            // while the activity was being constructed on the main thread, so it handles the
            // message there.
            Message m = new Message();
            m.what = 2;
            BThandler.sendMessage(m);

            // Makes BThandler save this reading automatically, and keeps the BLE_ERROR branch from
            // showing a retry toast during the teardown.
            BLEGetNewData = true;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(BTprogressDialog != null){
                        if (BTprogressDialog.isShowing()) {
                            BTprogressDialog.dismiss();
                        }
                    }

                    // The button stays disabled until initialBleStatus enables it again; 2 s later
                    // rnbWaitDisconnect starts asking the meter to disconnect.
                    mybtBtn.setEnabled(false);

                    waitDisconnectHandler = new Handler();
                    waitDisconnectHandler.postDelayed(rnbWaitDisconnect, 2000L);
                }
            });



        }

        /* receive WeightScale Measurement Data*/
        public void onReceiveWeightScaleMeasurementData(BluetoothDevice device, WeightScaleData weightScaleData) {
        }

        /* receive Temperature Measurement Data*/
        public void onReceiveTemperatureMeasurementData(BluetoothDevice device, TemperatureData temperatureData) {
        }

        /*receive ECG Measurement Data*/
        public void onReceiveEcgMeasurementData(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
        }

        /* receive log message*/
        public void onReceiveLogMessage(String s) {
        }
    };

    /* 再次掃描block */
    Runnable rnbReScan = new Runnable() {
        @Override
        public void run() {
            // initialBleScan posts this four times, at 15, 30, 45 and 60 s. Runs one to three stop
            // the scan and restart it after 2, 4 and 6 s if it is still scanning, that is at 17,
            // 34 and 51 s. The fourth run stops the scan, resets all BLE state and shows the retry
            // toast. A discovered device removes the remaining posts.
            if (blnBtOn) {
                intScanRepeaterCount++;
                if (intScanRepeaterCount < 4) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                        mBLEManager.scanLeDevice(false);           //cancel scanning
                    else
                        mBLEManager.scanLeDevice21(false);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Restarts only if nothing changed the status during the pause, for
                            // example to CONNECTING.
                            if (bleStatus == BluetoothStatus.BLE_STATUS_SCANNING) {

                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                                    mBLEManager.scanLeDevice(true);           //start scanning
                                else
                                    mBLEManager.scanLeDevice21(true);

                            }
                        }
                    }, 1000 * intScanRepeaterCount * 2);
                    Log.i(TAG,"rnbReScan "+intScanRepeaterCount);
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (mBLEManager != null) {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                                    mBLEManager.scanLeDevice(false);           //cancel scanning
                                else
                                    mBLEManager.scanLeDevice21(false);
                            }
                            initialBleStatus();
                            Toast.makeText(NewOrEditBloodglucose.this, R.string.ble_please_try_again, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    };

    /* 等待取消block*/
    final Runnable rnbWaitCancel = new Runnable() {
        // Runs 3 or 5 s after a cancel, depending on the delay given to showCancelWaitDialog;
        // closing and resetting here also dismisses the wait dialog that showCancelWaitDialog
        // opened.
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (mBLEManager != null) {
                        mBLEManager.close();
                    }
                    initialBleStatus();
                }
            });
        }
    };

    final Runnable rnbWaitConnected = new Runnable() {
        public void run() {
            // Does nothing if the connection finished or failed within the 10 s; otherwise the
            // stalled connect is abandoned and a fresh scan starts 500 ms later.
            if (bleStatus == BluetoothStatus.BLE_STATUS_CONNECTING) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (mBLEManager != null) {
                            mBLEManager.close();
                        }
                        initialBleStatus();
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                initialBleScan();
                            }
                        }, 500L);
                    }
                });
            }
        }
    };

    /* 等待斷線block*/
    final Runnable rnbWaitDisconnect = new Runnable() {
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    Log.d(TAG, "rnbWaitDisconnect intDisconnectCount=" + intDisconnectCount);
                    // The counter is incremented before the test. Runs 1 to 9 call
                    // disconnectDevice and post themselves again 1 s later; with the first run 2 s
                    // after the reading, those calls happen at 2 to 10 s, and run 10, at 11 s,
                    // closes the manager and resets. A DISCONNECTED status in between resets
                    // earlier and removes the pending run.
                    if (++intDisconnectCount < 10) {
                        if (mBLEManager != null) {
                            mBLEManager.disconnectDevice();
                        }
                        waitDisconnectHandler = new Handler();
                        waitDisconnectHandler.postDelayed(rnbWaitDisconnect, 1000L);
                    } else {
                        if (mBLEManager != null) {
                            mBLEManager.close();
                        }
                        initialBleStatus();
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // requestWindowFeature must be called before setContentView; its result decides further
        // down whether the custom title bar layout is applied.
        super.onCreate(savedInstanceState);
        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.glu_add);

        //量測時間
        for (int i = 0; i < 16; i++) GLU_MeasurePeriod[i] = getResources().getString(GLU_MeasurePeriodR[i]);

        if(getIntent() != null)
        {
            // The mode defaults to new; "date" carries the record to edit as a Parcelable and is
            // read only in edit mode.
            NewOrEdit = getIntent().getBooleanExtra("NewOrEdit", true);
            editData = getIntent().getParcelableExtra("date");
        }

        View tabview = findViewById(R.id.fragment_tab);
        CommonFunction.setFragmentTab(this,
                tabview,
                4);

        if (customTitleSupported)
        {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_new);
        }

        RelativeLayout shareLayout = (RelativeLayout)this.findViewById(R.id.rl_btnshare);
        if(shareLayout != null)
        {
            shareLayout.setVisibility(View.VISIBLE);
        }
        RelativeLayout setLayout = (RelativeLayout)this.findViewById(R.id.rl_btnSet);
        if(setLayout != null)
        {
            setLayout.setVisibility(View.GONE);
        }

        RelativeLayout TitleBar = (RelativeLayout)this.findViewById(R.id.rlTitleBarNew);
        // In edit mode the list and chart buttons are removed from the title bar, and in landscape
        // the menu button is removed as well.
        if(TitleBar != null && !NewOrEdit)
        {
            TitleBar.removeView(this.findViewById(R.id.rl_btnlist));
            TitleBar.removeView(this.findViewById(R.id.rl_btnchart));
            if(orient == Configuration.ORIENTATION_LANDSCAPE)
                TitleBar.removeView(this.findViewById(R.id.rl_btnMenu));
        }

        TextView myTitleText = (TextView) this.findViewById(R.id.textView1);
        if ( myTitleText != null )
        {
            if(NewOrEdit)
                myTitleText.setText(R.string.strNewGLURecord);
            else
                myTitleText.setText(R.string.strEditGLURecord);
        }

        tx_glubtstatus = (TextView) this.findViewById(R.id.tx_glubtstatus);
        tx_gluWarningMessage = (TextView) this.findViewById(R.id.tx_gluWarningMessage);

        setNotUploadCount();        //有幾筆GL 紀錄未上傳

        strDate = getdatetime.getDateTime();    //取得目前日期與時間
        SetDateText(strDate);                   //將日期顯示在TextView控件

        GLUView = (FourItemPicker) findViewById(R.id.DatePicker_glu);

        /* GLU EditText */
        tvGLURemark = (TextView)findViewById(R.id.GLUremark);
        // name and origVal are read once, when this listener object is created, so a click clears
        // the field only if the text at that moment equalled the hint string.
        tvGLURemark.setOnClickListener(new View.OnClickListener() {

            String name = tvGLURemark.getText().toString();
            String origVal = getResources().getText(R.string.strHint).toString();

            @Override
            public void onClick(View v)
            {
                if(name.equals(origVal))
                {
                    tvGLURemark.setText("");
                }
            }
        });
        // Tapping the note area opens GLUInfoActivity and keeps this screen in the back stack.
        LinearLayout noteLinearLayout = (LinearLayout)findViewById(R.id.linearLayout_note);
        noteLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent();
                intent.setClass(NewOrEditBloodglucose.this, GLUInfoActivity.class);
                startActivity(intent);
            }
        });

        // A caller can pass an "upload_msg" extra to have a result message shown in a dialog when
        // the screen opens.
        if(getIntent().getStringExtra("upload_msg") != null)
        {
            alertDialog = getAlertMessageDialog("", getIntent().getStringExtra("upload_msg"));
            alertDialog.show();
        }
        //確認網路狀態:可連上網際網路: 開啟DownLoadBloodGlucoseRecordService
        if(NewOrEdit && commonfun.haveInternet( NewOrEditBloodglucose.this, false))
        {
            // The download service starts only in new-record mode with a network connection; its
            // result arrives in onDownLoadBGRecordService, which then recomputes the weekly rate.
            BG_record_downloading = true;
            Intent i = new Intent();
            i.setClass(NewOrEditBloodglucose.this, DownLoadBGRecordService.class);
            startService(i);
        }

        //判斷一周血糖完成率
        setBgReachedRate();

        // 宣告接收廣播transfer-for addBloodGlucose
        IntentFilter ifAddBloodglucoseRecordService = new IntentFilter(AddBloodglucoseRecordService);
        IntentFilter ifUpdateBloodglucoseRecordService = new IntentFilter(UpdateBloodglucoseRecordService);
        // 設定接收廣播時的Category
        ifAddBloodglucoseRecordService.addCategory(Intent.CATEGORY_DEFAULT);
        ifUpdateBloodglucoseRecordService.addCategory(Intent.CATEGORY_DEFAULT);
        // register IntentFilter to BroadcastReceiver
        registerLocalReceiver(onAddBloodglucoseRecordService, ifAddBloodglucoseRecordService);
        // onDestroy unregisters this receiver and the other three registered here, so they stay
        // registered for as long as the activity exists.
        registerLocalReceiver(onUpdateBloodglucoseRecordService, ifUpdateBloodglucoseRecordService);

        // 宣告接收廣播transfer-for DownloadBloodGlucoseRecordService
        IntentFilter DownLoadBloodglucoseRecordService = new IntentFilter(DownLoadBGRecordService);
        // 設定接收廣播時的Category
        DownLoadBloodglucoseRecordService.addCategory(Intent.CATEGORY_DEFAULT);
        // register IntentFilter to BroadcastReceiver
        registerLocalReceiver(onDownLoadBGRecordService, DownLoadBloodglucoseRecordService);

        // 宣告接收廣播transfer-SendEmailToEmergentContactPersonByBSService
        IntentFilter ifSendEmailToEmergentContactPersonByBSService = new IntentFilter(SendEmailToEmergentContactPersonByBSService);
        // 設定接收廣播時的Category
        ifSendEmailToEmergentContactPersonByBSService.addCategory(Intent.CATEGORY_DEFAULT);
        // register IntentFilter to BroadcastReceiver
        registerLocalReceiver(onSendEmailToEmergentContactPersonByBSService, ifSendEmailToEmergentContactPersonByBSService);

        mybtBtn = (ImageButton)findViewById(R.id.bt_glu);
        if ( NewOrEdit )
        {               //取得資料庫最新的血糖紀錄
            // The newest stored record is used as a template: its period and value are shown, but
            // its date is replaced with the current time, so a new entry starts from the last
            // period and value.
            BloodGlucoseData GLDtoday = dbHelper.getGLRecordNewest(userinfo.getUserName());
            strDate = getdatetime.getDateTime();   //設為目前的時間
            GLDtoday.setDate(strDate);

            loadeditGLUdata(GLDtoday);

            // These offsets expect strDate zero-padded as year, month, day, hour and minute; a
            // shorter string throws StringIndexOutOfBoundsException and a non-digit part throws
            // NumberFormatException.
            mYear =    Integer.valueOf(strDate.substring(0, 4));
            mMonth =   Integer.valueOf(strDate.substring(5, 7));
            mDay =     Integer.valueOf(strDate.substring(8, 10));
            mHour = 	Integer.valueOf(strDate.substring(11, 13));
            mMinute = 	Integer.valueOf(strDate.substring(14, 16));

            mybtBtn.setVisibility(View.VISIBLE);
            tabview.setVisibility(View.VISIBLE);
        }
        else
        {
            // Edit mode needs the "date" extra: loadeditGLUdata and the parsing below use editData
            // directly and throw NullPointerException without it.
            loadeditGLUdata(editData);  //將編輯的資料setValue顯示

            //若為編輯模式，則記錄原始資料
            mYear =    Integer.valueOf(editData.getDate().substring(0, 4));
            mMonth =   Integer.valueOf(editData.getDate().substring(5, 7));
            mDay =     Integer.valueOf(editData.getDate().substring(8, 10));
            mHour = 	Integer.valueOf(editData.getDate().substring(11, 13));
            mMinute = 	Integer.valueOf(editData.getDate().substring(14, 16));

            // The Bluetooth button and the tab bar are hidden in edit mode, so meter readings only
            // ever feed new records.
            mybtBtn.setVisibility(View.INVISIBLE);
            tabview.setVisibility(View.GONE);
        }

        /* BLE Middleware */
        initialBle();
    }

    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        // From Android 13 a receiver for non-system broadcasts must declare whether it is
        // exported; RECEIVER_NOT_EXPORTED limits these four receivers to broadcasts sent from
        // within the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.i("onStop", "onStop");
        // An upload or update progress dialog still open when the screen stops being visible is
        // cancelled here; otherwise the result receivers close it.
        if(progressDialog != null)
        {
            if( progressDialog.isShowing() )
            {
                progressDialog.cancel();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.i("onDestroy", "onDestroy");
        // An active session is cancelled only if BLE was found usable, but once a manager exists
        // uninitial always runs, after the four receivers have been unregistered.
        if( LeSupport )
        {
            cancelBle();
        }
        unregisterReceiver(onAddBloodglucoseRecordService);
        unregisterReceiver(onUpdateBloodglucoseRecordService);
        unregisterReceiver(onDownLoadBGRecordService);
        unregisterReceiver(onSendEmailToEmergentContactPersonByBSService);

        if (mBLEManager != null) {
            mBLEManager.uninitial();
        }

    }

    @Override
    public void onResume()
    {
        Log.i("onResume", "onResume");

        super.onResume();

        if(mBLEManager != null){
            Log.i(TAG, "onResume() isInitial="+mBLEManager.isInitial());
        }

        // Only the session flag is cleared here; no BLE call is made on resume.
        if( LeSupport )
        {
            if( blnBtOn )
            {
                blnBtOn = false;
            }
        }
    }

    @Override
    public void onPause()
    {
        Log.i("onPause", "onPause");
        super.onPause();
        if( LeSupport )
        {
            // Leaving the screen ends a running scan or connection through cancelBle, which may
            // open the short wait dialog.
            if( blnBtOn ){
                cancelBle();
            }
        }
    }
    //搜尋資料庫，本周血糖紀錄完成率
    private void setBgReachedRate(){

        // Week bounds come from the default Calendar: the start is today at midnight moved to the
        // locale's first day of the week, and the end is one week later minus one day. With Sunday
        // as the first day, the range runs from Sunday to Saturday, and both bounds are formatted
        // as yyyy/MM/dd.
        bgReachedRateTv=(TextView)findViewById(R.id.textView_reachedRate);

        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy/MM/dd");
        Calendar resultCalendar = Calendar.getInstance();

        resultCalendar.set(Calendar.HOUR_OF_DAY, 0);
        resultCalendar.clear(Calendar.MINUTE);
        resultCalendar.clear(Calendar.SECOND);
        resultCalendar.clear(Calendar.MILLISECOND);

        resultCalendar.set(Calendar.DAY_OF_WEEK, resultCalendar.getFirstDayOfWeek());
        String strStartDate = dateFormat.format(resultCalendar.getTime());

        resultCalendar.add(Calendar.WEEK_OF_YEAR, 1);
        resultCalendar.add(Calendar.DAY_OF_YEAR, -1);
        String strEndDate = dateFormat.format(resultCalendar.getTime());
        //依據日期起訖查詢本周值血糖紀錄的筆數
        Log.d("setBgReachedRate","strStartDate="+strStartDate+" strEndDate="+strEndDate);
        int count=dbHelper.getBgCountByDate(strStartDate,strEndDate , userinfo.getUserName());
        Log.d("setBgReachedRate","setBgReachedRate count="+count);
        // The target count comes from reminder setting "1". The rate is count × 100 / target,
        // capped at 100: for example 5 of 7 gives 71.4% and 9 of 7 gives 100.0%.
        int measureTimes = dbHelper.getReminderSetting("1");
        Log.d("setBgReachedRate","setBgReachedRate="+String.format("%.1f", (float)count/(float)measureTimes));
        String str = getResources().getString(R.string.week_achieved);
        float bgReachedRate=((float)count)*100f/(float)measureTimes;
        if(bgReachedRate>100f)
            bgReachedRate=100f;

        // Float division by a zero target gives Infinity or NaN rather than throwing, so this
        // check prints 0.0% in that case.
        if(measureTimes > 0)
            bgReachedRateTv.setText(str + String.format("%.1f", bgReachedRate) + "%");
        else
            bgReachedRateTv.setText(str + "0.0%");
    }

    public void setNotUploadCount()
    {
        // Counts this user's records still marked as not uploaded and shows the number in the
        // header between two localized text parts.
        int count =dbHelper.getNotUploadGLURecordCountByUserName(userinfo.getUserName());
        tvUnuploadCount = (TextView)findViewById(R.id.tvHeader);
        tvUnuploadCount.setText(getResources().getString(R.string.GLURecord_) + String.valueOf(count) + getResources().getString(R.string.how_many_not_uploaded));
    }

    private void initialBle(){
        Log.d(TAG, "initialBle()");
        //初始BLE middleware
        mBLEManager = BLEManager.getInstance();
        if(mBLEManager != null){
            // Initial registers bleCallback with the application context and onDestroy undoes this
            // with uninitial; if no manager exists, the Bluetooth button is disabled.
            mBLEManager.Initial(this.getApplicationContext(), bleCallback);
            bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
            preBleStatus = BluetoothStatus.BLE_STATUS_IDLE;
        }else{
            mybtBtn.setEnabled(false);
        }
    }

    private void setupBleDevice(){
        Log.d(TAG, "setBleDevice()");
        if(mBLEManager != null){
            // 清空檢測模塊列表，可再新增多個檢測模塊，多個檢測模塊就需要點選後才能開始檢測功能
            // Golden (BG)
            mBLEManager.clearAllDevice();
            // The device list is cleared first, so each session registers exactly one device
            // object, this BG5228BleDevice, for the scan to match.
            BG5228BleDevice bg5228BleDevice = new BG5228BleDevice();
            mBLEManager.addDevice(bg5228BleDevice.bleDevice);
        }
    }

    private void initialBleScan(){
        Log.d(TAG, "initialBleScan()");
        if(mBLEManager != null){
            // Both statuses start again from IDLE. Without Bluetooth support the button is
            // disabled; with Bluetooth off the system enable dialog is shown, and onActivityResult
            // starts the scan if the user accepts.
            bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
            preBleStatus = BluetoothStatus.BLE_STATUS_IDLE;
            if (mBLEManager.isSupportBluetooth()) {
                if (mBLEManager.isBluetoothAvailable()) {     //check BT ON
                    mybtBtn.setEnabled(true);
                    LeSupport = true;
                    long time = 1000;  //延遲時間
                    // The scan actually starts 1 s later and only if blnBtOn is still true, so a
                    // cancel within that second prevents it. The status is set to SCANNING right
                    // away, so cancelBle already treats the session as scanning.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(blnBtOn) {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                                    mBLEManager.scanLeDevice(true);           //start scanning
                                else
                                    mBLEManager.scanLeDevice21(true);
                            }
                        }
                    }, time);

                    bleStatus = BluetoothStatus.BLE_STATUS_SCANNING;
                    blnBtOn = true;
                    mybtBtn.setBackgroundResource(R.drawable.bt_button);

                    setScreenOn();

                    // One ProgressDialog object is reused for the search and receive stages, so it
                    // is dismissed before its title, message and Cancel button are set again.
                    if(BTprogressDialog != null){
                        if (BTprogressDialog.isShowing()) {
                            BTprogressDialog.dismiss();
                        }
                    }

                    //新增progress dialog for 血糖機連線請配合
                    if(BTprogressDialog == null){ BTprogressDialog = new ProgressDialog(this);}
                    BTprogressDialog.setTitle(getResources().getString(R.string.search_GLU_meter));
                    BTprogressDialog.setMessage(getResources().getString(R.string.processing));
                    BTprogressDialog.setCancelable(false);
                    BTprogressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.strCancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            cancelBle();
                        }
                    });
                    BTprogressDialog.show();

                    // Four posts of the same runnable on one handler; a single
                    // removeCallbacks(rnbReScan) drops every one still pending.
                    intScanRepeaterCount = 0;
                    scanHandler.postDelayed(rnbReScan, 15000L);   //time =15 sec
                    scanHandler.postDelayed(rnbReScan, 30000L);   //time =30 sec  after 1st scan
                    scanHandler.postDelayed(rnbReScan, 45000L);   //time =45 sec  after 2nd scan
                    scanHandler.postDelayed(rnbReScan, 60000L);   //time =60 sec  after 3rd scan
                } else {        //打開藍芽
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }
            } else {
                mybtBtn.setEnabled(false);
            }
        }else{
            mybtBtn.setEnabled(false);
        }
    }

    private void initialBleStatus(){
        Log.d(TAG, "initialBleStatus()");
        // Central reset used at the end of each session. It removes the four watchdog runnables
        // from their current handlers, returns both statuses to IDLE, clears blnBtOn and
        // waitCancelFlag, closes both dialogs, restores the idle button icon and drops the
        // screen-on flags. It does not close the manager; callers do that first when needed.
        mybtBtn.setEnabled(true);
        intDisconnectCount = 0;
        waitDisconnectHandler.removeCallbacks(rnbWaitDisconnect);
        scanHandler.removeCallbacks(rnbReScan);
        waitCancelHandler.removeCallbacks(rnbWaitCancel);
        waitConnectedHandler.removeCallbacks(rnbWaitConnected);
        bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
        preBleStatus = BluetoothStatus.BLE_STATUS_IDLE;
        blnBtOn = false;
        waitCancelFlag = false;
        if(waitProgressDialog != null) {
            if (waitProgressDialog.isShowing()) {
                waitProgressDialog.dismiss();
            }
        }

        if(BTprogressDialog != null){
            if (BTprogressDialog.isShowing()) {
                BTprogressDialog.dismiss();
            }
        }

        mybtBtn.setBackgroundResource(R.drawable.bt_button_pressed);

        releaseScreenOn();
    }

    private void cancelBle(){
        Log.d(TAG, "cancelBle() bleStatus="+bleStatus);
        // When scanning, the scan is stopped and the state reset, then a wait dialog runs for 3 s
        // before rnbWaitCancel closes the manager.
        if(bleStatus == BluetoothStatus.BLE_STATUS_SCANNING){
            if(mBLEManager != null){
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    mBLEManager.scanLeDevice(false);           //cancel scanning
                else
                    mBLEManager.scanLeDevice21(false);
            }
            initialBleStatus();
            waitCancelFlag = true;
            showCancelWaitDialog(3000);
        }else if(bleStatus == BluetoothStatus.BLE_STATUS_CONNECTED || bleStatus == BluetoothStatus.BLE_ERROR || bleStatus == BluetoothStatus.BLE_STATUS_DISCONNECTED){
            // Connected, failed or disconnected links are closed straight away, with no wait
            // dialog.
            if(mBLEManager != null){
                mBLEManager.close();
            }
            initialBleStatus();
        }else if(bleStatus == BluetoothStatus.BLE_STATUS_CONNECTING || bleStatus == BluetoothStatus.BLE_STATUS_DISCONNECTING){
            // While connecting or disconnecting, the manager gets 5 s before rnbWaitCancel closes
            // it.
            initialBleStatus();
            waitCancelFlag = true;
            showCancelWaitDialog(5000);
        }else{
            // In the idle state there is nothing to stop, so only the reset runs.
            initialBleStatus();
        }
    }

    /**
     * setting Screen On
     */
    private void setScreenOn(){
        //set Screen On
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    /**
     * releaseScreenOn
     */
    private void releaseScreenOn(){
        // Clears the same four window flags that setScreenOn adds, so the screen may sleep and the
        // keyguard returns once the session ends.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

    }

    /**
     * Each call creates a new dialog and keeps it in waitProgressDialog so initialBleStatus can
     * dismiss it, and replaces waitCancelHandler so that reset can also remove this post of
     * rnbWaitCancel.
     */
    private void showCancelWaitDialog(int time){
        Log.d(TAG, "showCancelWaitDialog");
        runOnUiThread(new Runnable() {
            public void run() {
                waitProgressDialog = new ProgressDialog(NewOrEditBloodglucose.this);
                waitProgressDialog.setTitle(getResources().getString(R.string.processing));
                waitProgressDialog.setCancelable(false);
                waitProgressDialog.show();
            }
        });

        waitCancelHandler = new Handler();
        waitCancelHandler.postDelayed(rnbWaitCancel, time);
    }

    private void loadeditGLUdata(BloodGlucoseData GLUData)
    {
        int edit_strglu_ONEindex = 0;
        int edit_strglu_TWOindex = 0;
        int edit_strglu_THREEindex = 0;
        strDate = GLUData.getDate();
        // Drops the seconds: a time part such as 14:30:05 splits into three parts on ':' and is
        // rebuilt from the first two as 14:30.
        if(strDate.split(":").length > 2) strDate = strDate.split(":")[0] + ":" + strDate.split(":")[1];
        SetDateText(strDate);
        recordId = GLUData.getRecordId();
        strOrgDate = GLUData.getDate();
        int edit_strMeasurePeriod_index = GLUData.getMeasurePeriodIndex();
        String strglu_value = GLUData.getGLU();
        // The value is spread right-aligned over the three digit wheels: "126" gives 1, 2, 6; "85"
        // gives 0, 8, 5; "7" gives 0, 0, 7. Any other length leaves all three at 0 and logs a
        // warning, and a non-digit character throws NumberFormatException.
        if (strglu_value.length() ==3 )
        {
            edit_strglu_ONEindex = Integer.valueOf(String.valueOf(strglu_value.charAt(0)));
            edit_strglu_TWOindex = Integer.valueOf(String.valueOf(strglu_value.charAt(1)));
            edit_strglu_THREEindex = Integer.valueOf(String.valueOf(strglu_value.charAt(2)));
        }
        else if(strglu_value.length() ==2)
        {
            edit_strglu_TWOindex = Integer.valueOf(String.valueOf(strglu_value.charAt(0)));
            edit_strglu_THREEindex = Integer.valueOf(String.valueOf(strglu_value.charAt(1)));
        }
        else if(strglu_value.length() ==1)
        {
            edit_strglu_THREEindex = Integer.valueOf(String.valueOf(strglu_value.charAt(0)));
        }
        else
        {
            Log.w("NewOrEditBloodglucose", "Bloodglucose 格式不正確");
        }
        // The stored period index is passed straight to the first wheel.
        GLUView.setItem(edit_strMeasurePeriod_index, edit_strglu_ONEindex , edit_strglu_TWOindex, edit_strglu_THREEindex );

        tvGLURemark.setText(GLUData.getRemark());
        ServerId = GLUData.getServerId();
        // Any result other than 1 shows the normal message; GluOverHighorLow returns only 0 or 1.
        int gluHigh = GluOverHighorLow(GLUData);
        if(gluHigh == 1)
        {
            tx_gluWarningMessage.setTextColor(RED);    //文字顏色
            tx_gluWarningMessage.setText(R.string.GLU_too_high);
        }
        else
        {
            tx_gluWarningMessage.setTextColor(BLUE);
            tx_gluWarningMessage.setText(R.string.GLU_normal);
        }
    }

    public void CheckTime(View v)       //Show date時間選擇器
    {
        showDateTimeDialogWithWheel();
    }

    /*************************** 使用滾輪的作法 ***************************/
    protected void showDateTimeDialogWithWheel()
    {
        final DateTimePicker dt = new DateTimePicker(this, 365, 5);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.measure_time);
        // The seed is built from the int fields without zero padding, so a month of 3 is sent as
        // "3".
        dt.setDateTime(mYear + "/" + mMonth + "/" + mDay + " " + mHour + ":" + mMinute);
        builder.setView(dt);
        builder.setPositiveButton(R.string.submit,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The picker's result is parsed at the same fixed offsets used elsewhere,
                        // then becomes strDate and the header text.
                        String setDate = dt.getDateTime();
                        mYear = Integer.valueOf(setDate.substring(0, 4));
                        mMonth = Integer.valueOf(setDate.substring(5, 7));
                        mDay = Integer.valueOf(setDate.substring(8, 10));
                        mHour = Integer.valueOf(setDate.substring(11, 13));
                        mMinute = Integer.valueOf(setDate.substring(14, 16));
                        strDate = setDate;
                        SetDateText(setDate);
                    }
                });
        builder.setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Cancel leaves every field unchanged.
        builder.show();
    }

    //設定量測時間
    protected void SetDateText(String strTarget)
    {
        // The header text is HTML in two colours, the localized label in black and the date in
        // dark blue, rendered through Html.fromHtml.
        String strMsg = "<font color='#000000'>" + getResources().getString(R.string.measure_time)+ ": </font>" +
                "<font color='#385487'>" + strTarget + "</font>";
        ((TextView) this.findViewById(R.id.tv_bpAddHeader)).setText(Html.fromHtml(strMsg), TextView.BufferType.SPANNABLE) ;
    }

    public void onClickTitleBarButton(View v)
    {
        // The title-bar save button stores the picker's current values.
        InsertBloodGlucoseData();
    }

    //紀錄資訊
    private void InsertBloodGlucoseData()
    {
        // The first wheel's position is offset by 13, so positions 0, 1 and 2 become period
        // indexes 13, 14 and 15, the last three labels of GLU_MeasurePeriodR.
        String new_strMeasurePeriod = String.valueOf(GLUView.getONEIdx() + 13);
        // The digits are joined and leading zeros stripped, keeping one zero if nothing else is
        // left: 0, 8, 5 gives "85"; 0, 0, 0 gives "0"; 1, 2, 0 gives "120".
        String new_strGLU = (String.valueOf(GLUView.getTWOIdx()) + String.valueOf(GLUView.getTHREEIdx()) + String.valueOf(GLUView.getFOURIdx())).replaceFirst("^0+(?!$)", "");

        //備註
        String memo = tvGLURemark.getText().toString();

        BloodGlucoseData GLU;

        // Both branches build the same record: the date with the current seconds appended, upload
        // flag 1, and the server and record ids only in edit mode. They differ only in what
        // happens after the local save.
        if(commonfun.haveInternet(NewOrEditBloodglucose.this, false))
        {
            GLU = new BloodGlucoseData(userinfo.getUserName(), strDate+":"+getdatetime.getSecond(),
                    new_strMeasurePeriod, new_strGLU, memo, NewOrEdit ? 0 : ServerId, 1, NewOrEdit ? 0 : recordId);
            SaveInLocal(GLU);
            // A new record triggers an upload of every record of this user still marked as not
            // uploaded, not only the one just saved; an edit sends only the changed record.
            if(NewOrEdit && ok_add)
            {
                BloodGlucoseData[] gluList = dbHelper.getNotUploadGLURecordByUserName(userinfo.getUserName(), null);
                UploadBysService(gluList);
            }
            else if(!NewOrEdit && ok_update)
                UpdateBysService(GLU);

        }
        else
        {
            GLU = new BloodGlucoseData(userinfo.getUserName(), strDate+":"+getdatetime.getSecond(),
                    new_strMeasurePeriod, new_strGLU, memo, NewOrEdit ? 0 : ServerId, 1, NewOrEdit ? 0 : recordId);
            SaveInLocal(GLU);
            // Offline, the save is confirmed through Back with the no-internet message, which
            // either refreshes the page or returns to the list.
            if((NewOrEdit && ok_add) || (!NewOrEdit && ok_update))
                Back(getResources().getString(R.string.no_internet_now));
        }

        // The warning line reflects the record just built; new_strGLU always has at least one
        // digit, so GluOverHighorLow always gets a number to parse here.
        int gluHigh = GluOverHighorLow(GLU);
        if(gluHigh == 1)
        {
            tx_gluWarningMessage.setTextColor(RED);    //文字顏色
            tx_gluWarningMessage.setText(R.string.GLU_too_high);
        }
        else
        {
            tx_gluWarningMessage.setTextColor(BLUE);
            tx_gluWarningMessage.setText(R.string.GLU_normal);
        }
    }

    private void SaveInLocal(BloodGlucoseData GLU)
    {
        try
        {
            // The mode selects insert or update; the update finds the stored row by the original
            // date and recordId.
            if(NewOrEdit)
            {
                dbHelper.addBloodGlucose(GLU);
                ok_add = true;
                Log.i("NewOrEditBloodglucose", "儲存成功");

            }
            else
            {
                dbHelper.updategluRecord(GLU , strOrgDate, recordId);
                ok_update = true;

            }
        }
        catch (Exception ex)
        {
            // A database exception is shown as a toast and leaves the ok flag as it was, so a
            // first failed save leads to neither an upload nor Back.
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void UploadBysService(BloodGlucoseData[] glu)
    {
        Log.d(TAG, "UploadBysService");
        // An indeterminate dialog covers the screen until onAddBloodglucoseRecordService or onStop
        // cancels it; the records go to the service as a Parcelable array under "GLUDatas".
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true);	 //將進度條顯示出來
        Intent intent = new Intent();
        intent.setClass(this, AddBloodGlucoseRecordService.class);      //會執行UploadService...
        intent.putExtra("GLUDatas", glu);
        startService(intent);

    }

    private void UpdateBysService(BloodGlucoseData glu)
    {
        // Follows the same pattern as UploadBysService, with the edited record wrapped in a
        // one-element array so the service receives the same "GLUDatas" shape; the result arrives
        // in onUpdateBloodglucoseRecordService.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true);	 //將進度條顯示出來
        Intent intent = new Intent();
        intent.setClass(this, UpdateBloodGlucoseRecordService.class);
        // Class.toString() yields "class tw.com.lanritro.NewOrEditBloodglucose", and that string is
        // the value sent.
        intent.putExtra("FromActivity", NewOrEditBloodglucose.class.toString() );
        intent.putExtra("GLUDatas", new BloodGlucoseData[]{glu} );
        startService(intent);

    }

    public void goToShare(View v)
    {
        // Marks the pending permission request as a share, so onRequestResult calls goShare once
        // storage permission is granted.
        bt_or_share = false;
        String[] requestPermissionArray = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        startRequest(requestPermissionArray);
    }

    public void goShare()
    {
        // Captures the whole window through the decor view's drawing cache; the bitmap is created
        // while the cache is enabled, and the cache is turned off again right after.
        View v1 = getWindow().getDecorView().getRootView();
        v1.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
        v1.setDrawingCacheEnabled(false);
        //get share file name as this
        String filename = "BGResult.png";

        //External (SD card) works probably will get error
        File shareFile = CommonFunction.saveBmpToExternal(bitmap, filename);

        // Falls back to app-internal storage when the external save returns null.
        if(shareFile == null)
            shareFile = CommonFunction.saveBmpToInternal(this, bitmap, filename);

        //share file prepare
        Uri fileUri = null;
        // provide to different phone system
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            // Below Android 6 a plain file Uri is shared; from Android 6 on, the file is exposed
            // through a content Uri with the app's provider authority.
            fileUri = Uri.fromFile(shareFile);
        }else{
            fileUri = FileProvider.getUriForFile(this, "tw.com.wgh3h_SEE.fileprovider", shareFile);
        }

        String strText = getString(R.string.from) + getString(R.string.app_name) + getString(R.string.str_share_glucose_from) + "\n\n";
        String strLink =  getString(R.string.str_share_link);

        // The text, the link and the image Uri are handed to the common share helper, which builds
        // the share action.
        CommonFunction.shareCheckResult(this, strText, strLink, fileUri);
    }

    public void goToHistoryList(View v)
    {
        Intent intent = new Intent();
        intent.setClass(this, GLU_list.class);
        startActivity(intent);
        // Each navigation handler finishes this activity after starting the next screen, so
        // pressing back does not return here.
        finish();
    }

    public void goToChartActivity(View v)
    {
        Intent intent = new Intent();
        intent.setClass(this, GLU_chart.class);
        startActivity(intent);
        finish();
    }

    //攔截Back键
    @Override
    public void onBackPressed()
    {
        // In edit mode, back returns to the record list with NewOrEdit false; in new mode it opens
        // the main page. Both finish this screen.
        if(!NewOrEdit)
        {
            Intent intent = new Intent();
            intent.setClass(this, GLU_list.class);
            intent.putExtra("NewOrEdit", false);
            startActivity(intent);
            finish();
        }
        else
        {
            //切換頁面至主頁面
            Intent intent = new Intent();
            intent.setClass(this, MyMainPage.class);
            startActivity(intent);
            finish();
        }
    }

    /* 新增模式時重新整理此頁面，編輯模式時返回血糖列表 */
    public void Back(String msg)
    {
        // In new mode the page is refreshed in place: the rate, the pending count and the picker
        // are reloaded from the newest stored record with the time reset to now, and a non-empty
        // msg is shown in a dialog.
        if(NewOrEdit)
        {
            //判斷一周血糖完成率
            setBgReachedRate();
            setNotUploadCount();
            //取得資料庫最新的BS紀錄
            BloodGlucoseData GLDtoday = dbHelper.getGLRecordNewest(userinfo.getUserName());
            strDate = getdatetime.getDateTime();   //設為目前的時間
            GLDtoday.setDate(strDate);

            //將編輯的資料setValue顯示
            loadeditGLUdata(GLDtoday);
            if(msg.length() > 0)
            {
                alertDialog = getAlertMessageDialog("", msg);
                alertDialog.show();
            }
        }
        else
        {
            //切換頁面至血糖列表佈局
            Intent intent = new Intent();
            // In edit mode the list opens with the message passed as "upload_msg", this screen
            // finishes, and the message is also shown as a toast.
            intent.setClass(this, GLU_list.class);
            intent.putExtra("NewOrEdit", false);
            intent.putExtra("upload_msg", msg);
            startActivity(intent);
            finish();
            Toast.makeText(this, msg, 2000).show();
        }

    }

    private AlertDialog getAlertMessageDialog(String title, String message)
    {
        // Builds the message dialog from the centred-text layout; the submit button has an empty
        // handler, so pressing it only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View msgView = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
        TextView tv = (TextView)msgView.findViewById(R.id.tvMessage);
        tv.setText(message);
        builder.setView(msgView);
        builder.setPositiveButton(R.string.submit,new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        return builder.create();
    }

    public void onCallBTglu(View view)
    {
        // From Android 5, the location permissions are requested first, and onRequestResult
        // continues to the GPS check and onBtStart; older versions start the session at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            bt_or_share = true;
            String[] requestPermissionArray = {
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION};
            startRequest(requestPermissionArray);
        }else { // < Android 5.0
            onBtStart();
        }
    }

    /* BT start */
    private void onBtStart() {
        // The same button starts a session or, while one is active, cancels it.
        if(blnBtOn) {
            cancelBle();
        }else{
            setupBleDevice();
            initialBleScan();
        }
    }


    @Override
    public void run()
    {
        // Classic Bluetooth path run as a Runnable: it opens a channel using the device name and
        // password fields, reads the last stored reading into GLU, and reports to BThandler with
        // message 2 on success or 3 when nothing came back.
        Message m = new Message();
        BluetoothChannelFactory BTChannelFactory = new BluetoothChannelFactory();
        BTChannelFactory.getChannel(btDeviceName, btPasswd);
        Button mybtBtn = (Button)NewOrEditBloodglucose.this.findViewById(R.id.bt_glu);
        mybtBtn.setClickable(false);

        GLU = BTChannelFactory.getLastData(GLU);

        Log.i("BtChannel", "get last data done");
        if(GLU != null)
        {
            m.what=2;
            BThandler.sendMessage(m);
        }
        else
        {
            m.what=3;
            BThandler.sendMessage(m);
            // On failure GLU is replaced with an empty record, so later reads of GLU find an
            // object rather than null.
            GLU = new BloodGlucoseData();
        }
        mybtBtn.setClickable(true);
    }

    @SuppressLint("HandlerLeak")
    Handler BThandler = new Handler(){
        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg)
        {
            int edit_strglu_ONEindex = 0;
            int edit_strglu_TWOindex = 0;
            int edit_strglu_THREEindex = 0;

            // Message codes: 1 is connecting, 2 means the reading in GLU is ready, 3 and 4 mean no
            // meter is connected, and 5 means no devices were found; each one updates
            // tx_glubtstatus.
            switch (msg.what) {
                case 1:
                    Toast.makeText(NewOrEditBloodglucose.this, R.string.connecting_bt, 2000).show();
                    tx_glubtstatus.setText(R.string.connecting_bt);
                    break;
                case 2:
                    String strGLU =GLU.getGLU();
                    // An empty value skips the toast and the picker update.
                    if(strGLU.equals("")){}
                    else
                    {
                        // The toast shows the value in mg/dL; the digits are then spread over the
                        // wheels in the same way as in loadeditGLUdata.
                        Toast.makeText(NewOrEditBloodglucose.this, getResources().getString(R.string.strGLUname) + strGLU + " (mg/dL)", 2000).show();
                        //BT:專用
                        if (strGLU.length() ==3 )
                        {
                            edit_strglu_ONEindex = Integer.valueOf(String.valueOf(strGLU.charAt(0)));
                            edit_strglu_TWOindex = Integer.valueOf(String.valueOf(strGLU.charAt(1)));
                            edit_strglu_THREEindex = Integer.valueOf(String.valueOf(strGLU.charAt(2)));
                        }
                        else if(strGLU.length() ==2)
                        {
                            edit_strglu_TWOindex = Integer.valueOf(String.valueOf(strGLU.charAt(0)));
                            edit_strglu_THREEindex = Integer.valueOf(String.valueOf(strGLU.charAt(1)));
                        }
                        else if(strGLU.length() ==1)
                        {
                            edit_strglu_THREEindex = Integer.valueOf(String.valueOf(strGLU.charAt(0)));
                        }
                        else
                        {
                            Log.w("NewOrEditBloodglucose", "Bloodglucose 格式不正確");
                        }
                        Log.w("NewOrEditBloodglucose", "edit_strglu_ONEindex is " + edit_strglu_ONEindex + ",edit_strglu_TWOindex is " + edit_strglu_TWOindex + ",edit_strglu_THREEindex is " + edit_strglu_THREEindex);
                        // The period stays whatever the first wheel shows now; it is written into
                        // GLU and passed back to setItem, so only the digit wheels change.
                        String new_strMeasurePeriod = String.valueOf(GLUView.getONEIdx());
                        GLU.setMeasurePeriod(new_strMeasurePeriod);
                        Log.w("NewOrEditBloodglucose", "new_strMeasurePeriod=" + new_strMeasurePeriod);

                        GLUView.setItem(Integer.valueOf(new_strMeasurePeriod),edit_strglu_ONEindex , edit_strglu_TWOindex, edit_strglu_THREEindex );
                    }

                    int gluHigh = GluOverHighorLow(GLU);
                    if(gluHigh == 1)
                    {
                        tx_gluWarningMessage.setTextColor(RED);    //文字顏色
                        tx_gluWarningMessage.setText(R.string.GLU_too_high);
                    }
                    else
                    {
                        tx_gluWarningMessage.setTextColor(BLUE);    //文字顏色
                        tx_gluWarningMessage.setText(R.string.normal);
                    }
                    tx_glubtstatus.setText("");
                    // Only a BLE reading is saved automatically, and the flag is cleared so the
                    // same reading is not saved twice.
                    if(BLEGetNewData) {
                        InsertBloodGlucoseData();
                        BLEGetNewData = false;
                    }
                    break;
                case 3:
                    Toast.makeText(NewOrEditBloodglucose.this, R.string.please_connect_GLUmeter_first, 10000).show();
                    tx_glubtstatus.setText("");
                    break;
                case 4:
                    Toast.makeText(NewOrEditBloodglucose.this, R.string.please_connect_GLUmeter_first, 2000).show();
                    tx_glubtstatus.setText("");
                    break;
                case 5:
                    Toast.makeText(NewOrEditBloodglucose.this, R.string.no_bt_devices, 2000).show();
                    tx_glubtstatus.setText("");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /*接收傳送即時信廣播*/
    BroadcastReceiver onSendEmailToEmergentContactPersonByBSService = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String result = intent.getStringExtra("result");
            if(result != null)
            {
                if(result.equals("0"))
                {
                    //郵件傳送成功
                }
                else
                {
                    //郵件傳送失敗
                }
            }
        }
    };

    /*接收傳送血糖記錄廣播*/
    BroadcastReceiver onAddBloodglucoseRecordService = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context ctxt, Intent intent)
        {
            Log.d(TAG, "onAddBloodglucoseRecordService");
            // Closes the upload progress dialog, then reports "0" as success and any other result
            // as failure through Back.
            if(progressDialog != null)
            {
                if( progressDialog.isShowing() )
                {
                    progressDialog.cancel();
                }
            }

            if(intent.getExtras().getString("result").equals("0"))
            {
                //GLU資料傳送成功~~
                Back(getResources().getString(R.string.GLURecord_upload));
            }
            else
            {
                //GLU資料傳送失敗~~
                Back(getResources().getString(R.string.GLURecord_upload_failed));

            }
            // In new-record mode, contacts are informed whether or not the upload succeeded.
            if(NewOrEdit)
            {
                InformRelatedParty();        //通知聯絡人
            }
        }
    };

    /*接收下載血糖記錄廣播*/
    BroadcastReceiver onDownLoadBGRecordService = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Cleared on any result; only success recomputes the weekly rate, while failure shows
            // a no-connection toast.
            BG_record_downloading = false;
            if(intent.getStringExtra("result").equals("0"))
            {
                //下載記錄成功
                Log.i("onDownLoadBloodGlucoseRecordService", "DownLoad Success");
                setBgReachedRate();
            }
            else
            {
                //下載失敗
                Log.i("onDownLoadBloodGlucoseRecordService", "DownLoad Fail");
                Toast.makeText(NewOrEditBloodglucose.this, R.string.cannot_connect_to_internet, 2000).show();
            }
        }
    };

    /*接收更新血糖記錄廣播*/
    BroadcastReceiver onUpdateBloodglucoseRecordService = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context ctxt, Intent intent)
        {
            // Edit results also go through Back, which in edit mode returns to the list; no
            // contacts are informed here.
            if(progressDialog != null)
            {
                if( progressDialog.isShowing() )
                {
                    progressDialog.cancel();
                }
            }
            if(intent.getExtras().getString("result").equals("0"))
            {
                //GLU新增資料傳送成功~~
                Back(getResources().getString(R.string.GLURecord_upload));
            }
            else
            {
                //GLU新增資料傳送失敗~~
                Back(getResources().getString(R.string.GLURecord_upload_failed));
            }
        }
    };

    /**
     * 將BS資料等訊息發送給聯絡人
     * */
    private void SendMailToRelatedParty( String strEmail, String msg )
    {
        // Sends only when an address is set; any failure is logged with its stack trace and not
        // shown to the user.
        if(strEmail != null)	//當有設定聯絡人時就寄出Email
        {
            try
            {
                GmailSender sender = new GmailSender("sender@mail.example", "PASSWORD_PLACEHOLDER");
                sender.sendMail( getResources().getString(R.string.latest_measure_GLU),
                        msg,
                        "sender@mail.example",
                        strEmail );
            }
            catch (Exception e)
            {
                Log.e("SendMail", e.getMessage(), e);
            }
        }
    }

    /**
     * 將BS資料等訊息發送給聯絡人手機
     * @param strPhone 聯絡人電話
     * @param msg 簡訊內容
     */

    private void SendSMSToRelatedParty(String strPhone, String msg)
    {
        if(strPhone != null)
        {
            try
            {
                // No sent or delivery PendingIntents are passed, so only an exception thrown
                // during the call is reported, as a toast.
                SmsManager smsManager = SmsManager.getDefault();

                smsManager.sendTextMessage( strPhone, null, msg, null, null);
            }
            catch (Exception e)
            {
                Toast.makeText(getApplicationContext(),
                        R.string.failed_sending_message,
                        Toast.LENGTH_SHORT ).show();
            }
        }
    }


    /**
     * Returns 1 when the value is at or above the limit for its period index, otherwise 0. The
     * limit is 100 for indexes 0, 1, 3, 5, 12, 13 (stomach empty) and 14 (before meal), and 140
     * for 2, 4, 6 and 15 (after meal). Other indexes always
     * give 0, for example 150 at index 9. A value of 120 gives 1 at index 1 but 0 at index 2.
     * Integer.valueOf throws on an empty or non-numeric value.
     */
    private int GluOverHighorLow(BloodGlucoseData glu)
    {
        int result = 0;

        int gluValue = Integer.valueOf(glu.getGLU());
        int period = glu.getMeasurePeriodIndex();

    	if(period == 0 || period == 1 || period == 3 || period == 5 || period == 12 || period == 13 || period == 14)
    	{
			if(gluValue >= 100 )
				result = 1;
		}
    	else if(period == 2 || period == 4 || period == 6 || period == 15)
    	{
			if(gluValue >= 140 )
				result = 1;
		}

    	return result;
    }




    /* BloodGlucose Normal/High -> notify contacts */
    private void InformRelatedParty()
    {
        // The first element of the user's record array is the record reported; an empty array only
        // logs. md starts with twelve empty strings, and getConcernList fills the contact settings
        // into it.
        BloodGlucoseData[] bsList = dbHelper.getgluRecordArrayByUserName(userinfo.getUserName());
        MemberData md = new MemberData("", "", "", "", "", "", "", "", "", "", "", "");
        dbHelper.getConcernList(userinfo.getUserName(), md);
        BloodGlucoseData glu = bsList.length > 0 ? bsList[0] : null;

        if ( glu != null )
        {
            int gluHigh = GluOverHighorLow(glu);       //判斷是否警示紀錄
            String header = getResources().getString(R.string.hello_comma);
            String user = glu.getUserId();
            String normal = getResources().getString(R.string.GLU_normal);
            String high = getResources().getString(R.string.GLUhigh);
            String low = getResources().getString(R.string.GLUlow);
            String time = getResources().getString(R.string.at) + glu.getDate();
            String period = getResources().getString(R.string.period) +":" +glu.getMeasurePeriod();
            String gluValue = getResources().getString(R.string.strGLUname)+":"+ glu.getGLU();
            String tail = getResources().getString(R.string.mail_tail)+ getResources().getText(R.string.company_name) + getResources().getText(R.string.regards);

            String msg;
            // The message texts differ only in the normal or high word; the period and the value
            // follow on separate lines, then the closing text.
            if(gluHigh == 0)
                msg = header + user + time+ getResources().getString(R.string.user_latest_measurement) + normal+ "\n" + period + "\n" + gluValue + "\n\n" + tail;
            else if(gluHigh == 1)
            {
                msg = header + user + time + getResources().getString(R.string.user_latest_measurement) + high+ "\n" + period + "\n" + gluValue + "\n\n" + tail;
            }
            else
            {
                msg = header + user + time + getResources().getString(R.string.user_latest_measurement) + low+ "\n" + period + "\n" + gluValue + "\n\n" + tail;
            }
            //發mail與簡訊---------------------
            if (msg != null)
            {
                // Locale tag for the alert: zh-TW and zh-CN map to their own tags, and every other
                // locale maps to en-us.
                String strLocale = "en-us";
                if(Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW"))
                    strLocale = "zh-tw";
                else if(Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN"))
                    strLocale = "zh-cn";
                else if(Locale.getDefault().getLanguage().equals("en") && Locale.getDefault().getCountry().equals("US"))
                    strLocale = "en-us";

                // Which alert is sent depends on the contact settings in md, not on gluHigh:
                // BsHighFlag 1 sends type "2", otherwise BsMeasureFlag 1 sends type "1", and in
                // both cases an SMS goes to each non-empty notice phone.
                if( md.getBsHighFlag() == 1 )
                {
                    //血糖異常時要發送即時信
                    SendEmailToEmergentContactPerson(userinfo.getUserName(), glu.getDate(), strLocale, "2", glu.getMeasurePeriod(), glu.getGLU());
                    if(md.getNoticePhone_1().length() > 0)
                    {
                        SendSMSToRelatedParty(md.getNoticePhone_1(), msg);
                    }

                    if(md.getNoticePhone_2().length() > 0)
                    {
                        SendSMSToRelatedParty(md.getNoticePhone_2(), msg);
                    }
                }
                else if(md.getBsMeasureFlag() == 1)
                {
                    //血糖記錄通知，要發送即時信
                    SendEmailToEmergentContactPerson(userinfo.getUserName(), glu.getDate(), strLocale, "1", glu.getMeasurePeriod(), glu.getGLU());
                    if(md.getNoticePhone_1().length() > 0)
                    {
                        SendSMSToRelatedParty(md.getNoticePhone_1(), msg);
                    }

                    if(md.getNoticePhone_2().length() > 0)
                    {
                        SendSMSToRelatedParty(md.getNoticePhone_2(), msg);
                    }
                }
            }
        }
        else
        {
            Log.i("BGdatas", "BD gets nothing");
        }
    }

    private void SendEmailToEmergentContactPerson(String userName, String date, String locale, String type, String period, String consistency)
    {
    }

    //血糖機操作說明
    public void onClickGluBtUserGuide(View v)
    {
        Intent intent = new Intent();
        intent.setClass(this, gluBtUserGuide.class);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted enable request continues: the button is made clickable, and 500 ms
        // later it is enabled and initialBleScan runs again, now with Bluetooth on.
        if(requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK){
            Log.d(TAG, "onActivityResult REQUEST_ENABLE_BT RESULT_OK");
            LeSupport = true;
            mybtBtn.setClickable(true);
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    mybtBtn.setEnabled(true);
                    initialBleScan();
                }
            }, 500);
        }
    }

    public void goToTabMe(View view) {
        // All five tab handlers reuse the intent field and finish this activity; the three
        // measurement tabs also put NewOrEdit true into bData, so the target screen opens in
        // new-record mode.
        intent.setClass(this, me_main.class);
        startActivity(intent);
        finish();
    }

    public void goToTabMeasure(View view) {
        bData.putBoolean("NewOrEdit", true);
        intent.putExtras(bData);
        intent.setClass(this, wgt_add.class);
        startActivity(intent);
        finish();
    }

    public void goToTabSport(View view) {
        bData.putBoolean("NewOrEdit", true);
        intent.putExtras(bData);
        intent.setClass(this, NewOrEditSportRecord.class);
        startActivity(intent);
        finish();
    }

    public void goToTabMeal(View view) {
        bData.putBoolean("NewOrEdit", true);
        intent.putExtras(bData);
        intent.setClass(this, NewOrEditMealRecord.class);
        startActivity(intent);
        finish();
    }

    public void goToTabMenu(View view) {
        intent.setClass(this, MyMainPage.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onRequestResult(int result) {
        // bt_or_share tells which request this result belongs to. Granted Bluetooth permissions
        // lead to onBtStart, or first to a GPS enable request when needGps returns true, and a
        // granted share leads to goShare.
        if (result == SUCCESS) {
            if(bt_or_share){
                if(!needGps()) {
                    onBtStart();
                }else {
                    requestForGps();
                }
            }else {
                goShare();
            }

        } else {
            // feature need permission ex. bt or share
            Toast.makeText(this, getResources().getString(R.string.feature_need_permission), 2000).show();
        }

    }

    @Override
    protected void onGpsEnableResult(int result) {
        // After the GPS request, success starts the Bluetooth session and any other result only
        // shows a toast.
        if(result == SUCCESS){
            onBtStart();
        }else {
            Toast.makeText(this, R.string.need_turn_on_gps, 2000).show();
        }
    }

    // show web default
    private class customerWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in the same view and returning true keeps every link inside this
            // WebView instead of handing it to another app.
            view.loadUrl(url); //使用自己的WebView組件來顯示內容
            return true;
        }
    }

}
