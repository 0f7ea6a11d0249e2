package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import com.zendarel.entity.A5SleepRecord;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.HeartRateRecord;
import com.zendarel.entity.SportRecord;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.BleStartDataReceiveHeartRateFixService;
import com.zendarel.service.UpdateHRMSmartWristbandService;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.TabSwitcher;
import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerInfo;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.constant.DeviceConnectState;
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
import com.calrovia.bleA2.protocol.OnProtocolHandleListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import tw.com.wgh3h_SEE.R;

@SuppressLint("NewApi")
public class NewSmartBandRecord extends MainActivity implements ViewPager.OnPageChangeListener {
	private String TAG = "NewSmartBandRecord";

	Button btnBTdel;
	public UserInfo userinfo;

	private Intent intent = new Intent();

	private int new_point = 0; // 目前頁面
	public final int fcous_color = 0xFF000000; // 目前項目的文字顏色
	public final int nonfcous_color = 0xFF93845F; // 非目前項目的文字顏色
	private TextView Display_bt_device;

	ImageButton btnBTlink;
	private ProgressDialog progressDialog;
	private boolean discover_device = false;
	private boolean bt_on = false;
	private boolean have_ring_pared = false;
	private LeDeviceListAdapter mLeDeviceListAdapter = null;
	private LsDeviceInfo device_out = new LsDeviceInfo();
	private SQLiteDatabase db = null;
	/**
	 * This is overwritten with the pairing time once pairing succeeds.
	 */
	private String mLastUpdated = "2009-01-01 00:00:00";
	private ProgressDialog BTprogressDialog;
	private Handler bt_handler = new Handler();
	private Handler countHandler = new Handler();
	private Handler pairCountHandler = new Handler();
	private int measurementDataWaitCount;
	private int measurement_data_cnt;
	private boolean sleepStatus = false;
	private boolean isLearned = false;
	private Handler powerHandler = new Handler();
	private int autoTargetSteps = 0;
	private String message = "";
	private int uploadResult = -1;
	private boolean inAnalyzeFlag = false;
	private Handler bleSyncCountHandler = new Handler();
	private int bleSyncCount = 0;
	/**
	 * This is the service class used to start and stop background BLE data reception.
	 */
	private Class BleStartDataReceiveServiceClass = BleStartDataReceiveHeartRateFixService.class;
	private boolean isA2SmartBand = false;
	private boolean bt_or_share = true;
	private Pedometer_Object PedometerData;
	private final int PAIR_SET = 1;
	private final int BT_SHARE = 2;

	// BLE API
	private BroadcastType mBroadcastType;
	private LsBleManagerA2 mLsBleManagerA2;
	// LS Device info
	private String mDeviceType;
	private String mDeviceAddress;
	private String mDeviceName;
	private String mDeviceBroadcastID;
	private String mDeviceModelnum;
	private boolean inputSNFlag;
	private boolean isPairingProcess;
	private boolean isScanning;
	private boolean LeSupport = true;
	private int bt_repeater;

	private ViewPager mViewPager;

	private TextView bleStatusTv;

	public NewSmartBandRecord() {
	}

	public static final String UpdateHRMSmartWristbandService = "iCare_UPDATE_HRM_SMART_WRISTBAND_SERVICE";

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

	BroadcastReceiver onUploadJsonSleepRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			String result = intent.getExtras().getString("result").trim();

			// Result "0" continues the upload chain. "2" logs the user out and forces a return to
			// the login screen. Any other result stops with a failure message.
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
					// The dialog cannot be dismissed, so the only way out is the button that opens
					// login and finishes this screen.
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

	BroadcastReceiver onUploadJsonSportRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			String result = intent.getExtras().getString("result").trim();
			Log.d(TAG, "onUploadJsonSportRecordService result=" + result);

			// An empty result is also treated as success here, unlike the sleep and heart-rate
			// receivers.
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
					// Firmware A882, A883 and A856 are saved with type "A5". Any other firmware is
					// saved with an empty type.
					if (FW.equals("A882") || FW.equals("A883") || FW.equals("A856")) {
						type = "A5";
					}
					intent.getExtras().getString("Mac");
					saveHRMSmartWristband(intent.getExtras().getString("Mac"), FW, type,
							intent.getExtras().getString("date"), true);
				} else {

					Display_bt_device.setText(String.valueOf(getResources().getString(R.string.GSH_smart_band)));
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
				// Any non-"0" result removes the local binding and resets the UI to the unbound
				// state.
				deleteDeviceDB();
				Display_bt_device.setText(String.valueOf(getResources().getString(R.string.not_match_smart_band)));
				btnBTdel.setText(R.string.bind);
				device_out = null;
				have_ring_pared = false;
				mLeDeviceListAdapter.clear();

				Toast.makeText(NewSmartBandRecord.this, R.string.operate_failed_try_again_later, Toast.LENGTH_LONG)
						.show();
				Log.d("bella", "1606");
			}
		}
	};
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

					Display_bt_device.setText(String.valueOf(getResources().getString(R.string.GSH_smart_band)));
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
				Display_bt_device.setText(String.valueOf(getResources().getString(R.string.not_match_smart_band)));
				btnBTdel.setText(R.string.bind);
				device_out = null;
				have_ring_pared = false;
				mLeDeviceListAdapter.clear();

				Toast.makeText(NewSmartBandRecord.this, R.string.operate_failed_try_again_later, Toast.LENGTH_LONG)
						.show();
				Log.d("bella", "1662");
			}

		}
	};
	BroadcastReceiver onDeleteUserKeyByUserService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}

			String result = intent.getExtras().getString("result").trim();

			if (result.equals("0")) {
				deleteDeviceDB();
				Display_bt_device.setText(String.valueOf(getResources().getString(R.string.not_match_smart_band)));
				btnBTdel.setText(R.string.bind);
				device_out = null;
				have_ring_pared = false;
				mLeDeviceListAdapter.clear();

				Toast.makeText(NewSmartBandRecord.this, "Delete BT Device", 1000).show();
			}
		}
	};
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
	BroadcastReceiver onDeleteOriginalSleepRecordsService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			String result = intent.getExtras().getString("result").trim();

			if (result.equals("0")) {
				uploadData();
			}
		}
	};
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
	BroadcastReceiver onDeleteHRMSmartWristbandService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			String result = intent.getExtras().getString("result").trim();
			if (result.length() > 0) {
				if (result.equals("0")) {
					// The background receive service is stopped only for firmware A883, A856 and
					// T061. device_out may already be null at this point.
					if ((device_out != null) && (device_out.getFirmwareVersion() != null)) {
						if (device_out.getFirmwareVersion().equals("A883")
								|| device_out.getFirmwareVersion().equals("A856")
								|| device_out.getFirmwareVersion().equals("T061")) {
							stopBleDataReceiveService();
						}
					}

					SQLiteDatabase db = dbHelper.getWritableDatabase();
					// The reminder and alarm tables are recreated after unbinding.
					dbHelper.createCallReminderTableV17(db);
					dbHelper.createAlarmClockTableV17(db);
					clearDeviceDB();
					noHeartRateView();
				}
			}
		}
	};
	BroadcastReceiver onAddHRMSmartWristbandService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			String result = intent.getExtras().getString("result").trim();

			if (result.length() > 0) {
				if (result.equals("0")) {
					// The MAC address is upper-cased before it is stored. The get receiver below
					// passes it through unchanged.
					saveHRMSmartWristband(intent.getExtras().getString("MacAddress").toUpperCase(),
							intent.getExtras().getString("FirmwareVersion"), intent.getExtras().getString("Type"),
							intent.getExtras().getString("CreateDate"), true);
				} else {
					// When adding the wristband fails, the code falls back to updating it, stamped
					// with the current time in "yyyy-MM-dd'T'HH:mm:ss".
					progressDialog = ProgressDialog.show(NewSmartBandRecord.this, "",
							getResources().getString(R.string.processing), true, false);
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
	BroadcastReceiver onGetHRMSmartWristbandService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			String result = intent.getExtras().getString("result").trim();

			if (result.length() > 0) {
				if (result.equals("0")) {
					// The final false is passed here where the add and update receivers pass true.
					// The server's LastUpdated is used as the date.
					saveHRMSmartWristband(intent.getExtras().getString("MacAddress"),
							intent.getExtras().getString("FirmwareVersion"), intent.getExtras().getString("Type"),
							intent.getExtras().getString("LastUpdated"), false);
				} else {
					result = "-1";
				}
			} else {
				result = "-1";
			}

			// Both an empty result and any non-"0" result fall back to the device stored in the
			// local database.
			if (result.equals("-1")) {
				connectPedoFromLocalDB();
			}

		}
	};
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
			// A new receive session resets the sync counter and stops its ticker. The temp values
			// are blanked so the view does not show figures from the last session.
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

					// Step goal, screen, wearing, heart-rate and night-mode settings are pushed
					// only to T061 devices. Call reminders and alarm clocks are pushed to every
					// connected device.
					if (device_out.getFirmwareVersion().equals("T061")) {
						CommonFunction.setStepGoal(NewSmartBandRecord.this, mLsBleManager);
						CommonFunction.setScreenMode(NewSmartBandRecord.this, mLsBleManager);
						CommonFunction.setWearingStyle(NewSmartBandRecord.this, mLsBleManager);
						CommonFunction.setHeartRateEn(NewSmartBandRecord.this, mLsBleManager);
						CommonFunction.setNightMode(NewSmartBandRecord.this, mLsBleManager);
						// Message reminders are turned on only if notification access is already
						// granted. Otherwise the user is asked to grant it.
						if (commonfun.NotificationListenerIsOpen(NewSmartBandRecord.this)) {
							dbHelper.updateMessageReminderSetting(1);
							CommonFunction.setMessageReminder(NewSmartBandRecord.this, mLsBleManager);
						} else {
							openNotificationListenerDialog();
						}
					}
				} else {
					// On any state other than connected, the sync ticker is stopped and the button
					// flashes every 1000 ms. While data is being received, it flashes every 300
					// ms.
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

	BroadcastReceiver onBleDataReceiving = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			Log.d(TAG, "onBleDataReceiving bleSyncCount=" + bleSyncCount);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The pending tick is removed before a new one is posted, so only one
					// one-second chain runs however often this broadcast arrives.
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
						String stpes = intent.getExtras().getString("Steps").trim();
						// Steps of "" or "0" are ignored. Exercise time, calories and distance are
						// saved only along with a valid step count.
						if (!stpes.equals("") && !stpes.equals("0")) {
							sp.edit().putString("Steps_temp", stpes).apply();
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

							Log.d(TAG, "onBlePedoDataReceiving steps=" + stpes);

							setView(false);
						}
					}

					if (intent.hasExtra("HeartRate")) {
						String heartRate = intent.getExtras().getString("HeartRate").trim();
						// Heart rate values of "", "0" and "-1" are treated as no reading and keep
						// the last stored value.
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

	Runnable bleSyncCountRunnable = new Runnable() {
		@Override
		public void run() {
			// The sync counter goes up once a second while this runnable reposts itself. Only the
			// removeCallbacks calls elsewhere stop it.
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
	TabSwitcher.OnItemClickLisener onItemClickLisener = new TabSwitcher.OnItemClickLisener() {

		@Override
		public void onItemClickLisener(View view, int position) {
			// Only tabs 0 to 2 exist. Any other position is ignored and leaves the page unchanged.
			switch (position) {
			case 0:
				new_point = 0;
				mViewPager.setCurrentItem(0);
				break;
			case 1:
				new_point = 1;
				mViewPager.setCurrentItem(1);
				break;
			case 2:
				new_point = 2;
				mViewPager.setCurrentItem(2);
				break;

			}
		}

	};

	/**
	 * 實作接收資料回調的function
	 */
	private ReceiveDataCallbackA2 mReceiveDataCallbackA2 = new ReceiveDataCallbackA2() {

		@Override
		public void onReceiveDataComplete(final OnProtocolHandleListener.UploadResultsStatus status) {
			System.out.println("onReceiveDataComplete " + status);
			// 先把計時的停掉
			countHandler.removeCallbacks(countRunnable);
			pairCountHandler.removeCallbacks(pairCountRunnable);
			if (device_out != null && device_out.getBroadcastID() != null) {
				// The device is removed from the measure list whether the upload succeeded or not.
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
					// "yyyy/MM/dd HH:mm:ss". If parsing fails, ChgDate stays null and the format
					// call below throws.
					ChgDate = sdf.parse(pData_date);
				} catch (Exception e) {
					e.printStackTrace();
				}
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				String pData_DatenewFormat = formatter.format(ChgDate);
				System.err.println("receive ChgDate:" + pData_DatenewFormat);

				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NewSmartBandRecord.this);
				sp.edit().putString("HeartRate_temp", "").apply();
				sp.edit().putString("HeartRateTime_temp", "").apply();
				// Total steps are walk steps plus run steps. The heart-rate temps are cleared
				// because this packet carries no heart rate.
				sp.edit().putString("Steps_temp", String.valueOf(pData.getWalkSteps() + pData.getRunSteps())).apply();
				sp.edit().putString("ExerciseTime_temp", String.valueOf(pData.getExerciseTime())).apply();
				sp.edit().putString("Calories_temp", String.valueOf(Math.round(pData.getCalories()))).apply();
				sp.edit().putString("Distance_temp", String.valueOf(pData.getDistance())).apply();

				// 儲存運動資料
				if (pData.getSleepStatus() == 0) { // 不在睡覺時間則只儲存計步資料
					SportRecord addSpt = new SportRecord(userid, "420",
							getResources().getString(R.string.smart_band), null,
							Float.valueOf((float) pData.getCalories()),
							pData.getExerciseTime(), pData_DatenewFormat, String.valueOf(pData.getDistance()),
							pData.getWalkSteps() + pData.getRunSteps(), "Y", null, null, null, null, null, null, null,
							null, null, 0, 1);
					dbHelper.addSportRecordTemp(addSpt);
				} else { // 在睡覺時間則需儲存運動資料及睡眠資料
					SportRecord addSpt = new SportRecord(userid, "420",
							getResources().getString(R.string.smart_band), null,
							Float.valueOf((float) pData.getCalories()),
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

		@Override
		public void onReceivePedometerMeasureData(Object dataObject, PacketProfile packetType, String devicePassword) {
			measurement_data_cnt++;
			measurementDataWaitCount = 0;
			int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());

			Calendar cal = Calendar.getInstance();
			TimeZone tz = cal.getTimeZone();
			Log.d("Time zone: ", tz.getDisplayName());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			// The formatter uses the phone's current time zone, so the stored dates and slot
			// positions are local times.
			sdf.setTimeZone(tz);

			// 先把計時的停掉
			countHandler.removeCallbacks(countRunnable);
			countHandler.postDelayed(countRunnable, 1000);
			if (packetType == PacketProfile.PEDOMETER_DEVIE_INFO && dataObject instanceof PedometerInfo) {
				PedometerInfo pedometerInfo = (PedometerInfo) dataObject;
				System.out.println("MacAddress=" + pedometerInfo.getMacAddress());
				System.out.println("ModelNumber=" + pedometerInfo.getModelNumber());
				System.out.println("SoftwareVersion=" + pedometerInfo.getSoftwareVersion());
			} else if (packetType == PacketProfile.DAILY_MEASUREMENT_DATA
					|| packetType == PacketProfile.PER_HOUR_MEASUREMENT_DATA) {
				List<com.calrovia.ble.bean.PedometerData> pedometerDataList = (List<com.calrovia.ble.bean.PedometerData>) dataObject;
				System.out.println("pedometerDataList=" + pedometerDataList);
				message = getResources().getString(R.string.pedo_data);
				for (com.calrovia.ble.bean.PedometerData pedoData : pedometerDataList) {
					long timestamp = pedoData.getUtc();
					if (timestamp != 0) {
						// The device reports UTC in seconds and Date takes milliseconds. The zero
						// check above skips entries with no timestamp, which would otherwise
						// format as the epoch.
						String localTime = sdf.format(new Date(timestamp * 1000));
						Log.d(TAG, "STEP UTC:" + timestamp + " to Local Time:" + localTime);
						SportRecord addSpt = new SportRecord(userid, "420",
								getResources().getString(R.string.smart_band), null,
								Float.valueOf((float) pedoData.getCalories()), pedoData.getExerciseTime(), localTime,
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
				if (timestamp != 0) {
					String localTime = sdf.format(new Date(timestamp * 1000));
					Log.d(TAG, "HR UTC:" + timestamp + " to Local Time:" + localTime);
					String[] tempArray = localTime.split(" ")[1].split(":");
					// Each day is split into 288 five-minute slots (24 × 12), and this is the slot
					// of the first reading. For a local time of 13:47 it is 13 × 12 + 47 / 5 = 156
					// + 9 = 165, using integer division.
					int arrayIndex = Integer.valueOf(tempArray[0]) * 12 + Integer.valueOf(tempArray[1]) / 5;
					List<Integer> heartRateDataList = heartRateData.getHeartRates();
					String heartRateValueArray = "";
					int hrListIndex = 0;
					int listLength = heartRateDataList.size();
					Log.d(TAG, "arrayIndex=" + arrayIndex + " listLength=" + listLength);
					// This builds one comma-separated string of exactly 288 values. Slots before
					// arrayIndex are "0". From arrayIndex on, readings are taken in order, and
					// slots past the end of the list are "0".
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
							// hrListIndex counts every slot from arrayIndex on, so after the loop
							// it equals 288 - arrayIndex. With arrayIndex 165 that is 123, whether
							// or not the list had that many readings.
							hrListIndex++;
						}
					}
					Log.d(TAG, "heartRateValueArray=" + heartRateValueArray);

					String lastUpdate = sdf.format(cal.getTime());
					HeartRateRecord addHR = new HeartRateRecord(userid, localTime.split(" ")[0], heartRateValueArray, 0,
							1, lastUpdate);
					dbHelper.addOrUpdateHeartRateRecordTemp(addHR);

					// Readings left over after the day is filled go into a second record for the
					// next day. Its string starts at slot 0, and its date comes from the time of
					// the first leftover reading.
					if (hrListIndex < listLength) {
						// Each slot is 300 seconds. Continuing the example, 123 × 300 = 36900 s
						// (10 h 15 min) after 13:47 is 00:02 on the next day.
						long nextDayTimestamp = timestamp + hrListIndex * 300;
						String nextLocalTime = sdf.format(new Date(nextDayTimestamp * 1000));
						Log.d(TAG, "Next HR UTC:" + nextDayTimestamp + " to Local Time:" + nextLocalTime);
						heartRateValueArray = "";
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
				// The sleep samples are stored as one hex string keyed by the raw UTC seconds.
				// This happens even when the timestamp is 0.
				String sleepHex = listToHex(sleepInfo.getSleeps());
				A5SleepRecord sleepRecord = new A5SleepRecord(userid, String.valueOf(timestamp), sleepHex, 0, 1);
				dbHelper.addA5SleepRecordTemp(sleepRecord);
			}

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
					// On disconnect the device is removed from the measure list, but the wait
					// timer keeps running.
					mLsBleManager.deleteMeasureDevice(device_out.getBroadcastID());
				}
			} else if (connectState.equals(DeviceConnectState.CONNECTED_SUCCESS)) {
				measurementDataWaitCount = 0;
				// Starting at 1 rather than 0 means countRunnable uses the shorter 8-tick timeout
				// as soon as the device connects, even before any packet arrives.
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
				}
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				String pData_DatenewFormat = formatter.format(ChgDate);
				System.err.println("receive ChgDate:" + pData_DatenewFormat);

				// 儲存運動資料
				if (pData.getSleepStatus() == 0) { // 不在睡覺時間則只儲存計步資料
					SportRecord addSpt = new SportRecord(userid, "420",
							getResources().getString(R.string.smart_band), null,
							Float.valueOf((float) pData.getCalories()),
							pData.getExerciseTime(), pData_DatenewFormat, String.valueOf(pData.getDistance()),
							pData.getWalkSteps() + pData.getRunSteps(), "Y", null, null, null, null, null, null, null,
							null, null, 0, 1);
					dbHelper.addSportRecordTemp(addSpt);
				} else { // 在睡覺時間則需儲存運動資料及睡眠資料
					SportRecord addSpt = new SportRecord(userid, "420",
							getResources().getString(R.string.smart_band), null,
							Float.valueOf((float) pData.getCalories()),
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
			if (lsDevice != null) {
				// Searching stops at the first result so no further results arrive while the user
				// decides.
				mLsBleManagerA2.stopSearch();
				bt_handler.removeCallbacks(bt_runnable);
				mDeviceType = lsDevice.getDeviceType();
				mDeviceAddress = lsDevice.getMacAddress();
				mDeviceName = lsDevice.getDeviceName();
				mDeviceBroadcastID = lsDevice.getBroadcastID();
				mDeviceModelnum = lsDevice.getModelNumber();
				Log.i(TAG, "Discover Device : " + mDeviceType + ", " + mDeviceAddress + ", " + mDeviceName + ", "
						+ mDeviceBroadcastID + ", " + mDeviceModelnum);
				// Only device type "04" is handled here. Any other device restarts the search with
				// a fresh set of retries.
				if ("04".equals(lsDevice.getDeviceType())) {
					if (lsDevice.getPairStatus() == 1) {
						lsDevice.setDeviceName("1405A-PEDOMETER");
					}
					if (lsDevice.getPairStatus() == 0) {
						lsDevice.setDeviceName("0405A-PEDOMETER");
					}
					String tmpDeviceName = mDeviceModelnum;
					// The pairing prompt is shown only when the device reports pair status 1. A
					// type "04" device with any other status is logged and left alone, with no new
					// search started.
					if (lsDevice.getPairStatus() == 1) {
						pairCountHandler.removeCallbacks(pairCountRunnable);
						discover_device = true;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								BTprogressDialog.cancel();
							}
						});
						new AlertDialog.Builder(NewSmartBandRecord.this)
								.setTitle(getResources().getString(R.string.discover_bt_devices))
								.setIcon(R.drawable.bt_icon).setMessage(tmpDeviceName + "(" + lsDevice.getMacAddress()
										+ ")\n" + getResources().getString(R.string.if_connect_press_connectbtn))
								.setPositiveButton(R.string.match, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialogInterface, int which) {
										isPairingProcess = true;
										String pedo_height = dbHelper.getUserHeight(userinfo.getUserName());
										String pedo_weight = dbHelper.getUserWeight(userinfo.getUserName());

										PedometerUserInfo pedometerUserInfo = new PedometerUserInfo();
										// The stored height is in centimetres and is sent in
										// metres, with the stride taken as half the height. For
										// 170 this gives a height of 1.70 m and a stride of 0.85
										// m. Float.valueOf throws if the stored height or weight
										// is not numeric.
										pedometerUserInfo.setHeight(Float.valueOf(pedo_height) / 100);
										pedometerUserInfo.setStride((Float.valueOf(pedo_height) / 100) * 0.5f);
										pedometerUserInfo.setWeight(Float.valueOf(pedo_weight));
										pedometerUserInfo.setWeightUnit("Kg");
										pedometerUserInfo.setLengthUnit(LengthUnit.KILOMETER);
										pedometerUserInfo.setHourSystem(HourSystem.HOUR_24);
										// The user info is set before pairingWithDevice is called,
										// as the log line below records.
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
				// A null result simply restarts the search without scheduling new retries.
				isPairingProcess = false;
				isScanning = mLsBleManagerA2.searchLsDevice(mSearchCallback, getDeviceTypes(), getBroadcastType());
			}

		}
	};
	private PairCallbackA2 mPairCallback = new PairCallbackA2() {

		@Override
		public void onPairResults(com.calrovia.bleA2.bean.LsDeviceInfo lsDevice, int status) {
			// The pairing progress ticker is stopped before the result is shown. Otherwise it
			// would keep reposting itself and re-showing the dialog.
			pairCountHandler.removeCallbacks(pairCountRunnable);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "PairCallback onPairResults");
					// Pairing counts as a success only with status 0, a non-null device and a
					// manufacturer name beginning with "GSH". Anything else is reported as a
					// failed match.
					if (lsDevice != null && status == 0 && lsDevice.getManufactureName().startsWith("GSH")) {
						Log.i(TAG, "PairCallback Pairing success");

						if (lsDevice.getPairStatus() == 1) {
							lsDevice.setDeviceName("0405A-PEDOMETER");
						}
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date now = new Date();
						String strnow = sdf.format(now);
						mLastUpdated = strnow;
						LsDeviceInfo device_outA5 = new LsDeviceInfo();
						device_outA5.setBroadcastID(lsDevice.getBroadcastID());
						device_outA5.setDeviceId(lsDevice.getDeviceId());
						device_outA5.setDeviceName(lsDevice.getDeviceName());
						device_outA5.setDeviceSn(lsDevice.getDeviceSn());
						device_outA5.setDeviceType(lsDevice.getDeviceType());
						device_outA5.setFirmwareVersion(lsDevice.getFirmwareVersion());
						// The hardware version field is filled with the firmware version, and
						// countRunnable later compares hardware version against "A5".
						device_outA5.setHardwareVersion(lsDevice.getFirmwareVersion()); // same as fw.
						device_outA5.setMacAddress(lsDevice.getMacAddress());
						device_outA5.setManufactureName(lsDevice.getManufactureName());
						device_outA5.setModelNumber(lsDevice.getModelNumber());
						device_outA5.setPassword(lsDevice.getPassword());
						device_outA5.setProtocolType(lsDevice.getProtocolType());
						device_outA5.setSoftwareVersion(lsDevice.getSoftwareVersion());
						device_outA5.setSystemId(lsDevice.getSystemId());

						mLeDeviceListAdapter.addDevice(device_outA5, false);
						mLeDeviceListAdapter.notifyDataSetChanged();
						have_ring_pared = true;
						device_out = device_outA5;
						// After a successful pair the broadcast type becomes NORMAL. A failure
						// sets it back to PAIR so the next search looks for devices in pairing
						// mode.
						mBroadcastType = BroadcastType.NORMAL;
					} else {
						Log.i(TAG, "PairCallback Pairing failed, please try again");
						Toast.makeText(NewSmartBandRecord.this, R.string.match_failed, Toast.LENGTH_SHORT).show();
						have_ring_pared = false;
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
	Runnable pairCountRunnable = new Runnable() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The ticker reposts itself every second until onPairResults or a discovered
					// pairing device removes it. The dialog text depends on whether pairing has
					// started or the scan is still searching.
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

	Runnable countRunnable = new Runnable() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					measurementDataWaitCount++;
					// There are two timeouts. Once any data has arrived, more than 8 ticks without
					// new data ends the link. If nothing has arrived yet, the code waits more than
					// 15 ticks before acting. Data callbacks reset measurementDataWaitCount to 0,
					// so it measures seconds of silence.
					if ((measurementDataWaitCount > (4 * 2) && measurement_data_cnt > 0)
							|| (measurement_data_cnt == 0 && measurementDataWaitCount > 15)) {
						if (measurement_data_cnt == 0) {
							if (device_out != null && device_out.getHardwareVersion() != null) {
								// For an "A5" device the counter is reset and the wait continues.
								// Any other device is switched to the A2 protocol, re-registered
								// and restarted in data-receive mode, and the user is prompted to
								// press the pedometer button.
								if (device_out.getHardwareVersion().equals("A5")) {
									measurementDataWaitCount = 0;
								} else {
									mLsBleManagerA2.stopSearch();
									mLsBleManager.deleteMeasureDevice(device_out.getBroadcastID());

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
									device_outA2.setSystemId(device_outA2.getSystemId());

									mLsBleManager.addMeasureDevice(device_outA2);
									boolean result = mLsBleManager.startDataReceiveService(mReceiveDataCallback);
									Log.d("bella4826", "startdata result = " + result);

									measurementDataWaitCount = 0;
									showBTProgressDialog(getResources().getString(R.string.click_pedometer_button),
											getResources().getString(R.string.strCancel));
									Log.d(TAG, "startDataReceiveServiceNoScan result=" + result);
								}
								// In the no-data branch the timer is rescheduled only when
								// device_out and its hardware version are set. Otherwise the
								// countdown stops here without calling cancelBTLink.
								countHandler.postDelayed(countRunnable, 1000);
							}
						} else {
							// Data has been received and the line is quiet, so the session is
							// treated as finished.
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
						// Reposting here keeps a one-second tick running until one of the branches
						// above stops it.
						countHandler.postDelayed(countRunnable, 1000);
					}

				}
			});
		}
	};

	Runnable bt_runnable = new Runnable() {
		@Override
		public void run() {
			// This does nothing once a device is discovered or bt_on is cleared, so the queued
			// checks can stay pending without effect.
			if (discover_device == false && bt_on) {
				bt_repeater++;
				// bt_repeater is reset to 0 when a search is started from onSearchResults. Values
				// 1 to 3 stop the search and start it again 1 s later. The fourth call cancels the
				// link and shows a failure toast.
				if (bt_repeater < 4) {
					mLsBleManagerA2.stopSearch();
					isPairingProcess = false;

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

}
