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
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zendarel.entity.A5SleepRecord;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.UserInfo;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.MyViewPagerAdapter;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.bleA2.LsBleManagerA2;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeResult;
import com.calrovia.lssleepanalyze_ndk.LSSleepStatusData;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.wgh3h_SEE.R;

@SuppressLint("NewApi")
public class NewSmartBandRecord extends MainActivity implements ViewPager.OnPageChangeListener  {
	private String TAG = "NewSmartBandRecord";
	private SQLiteDatabase db;
    private LeDeviceListAdapter mLeDeviceListAdapter;
    private boolean bt_on;
    private boolean LeSupport;
    private boolean have_ring_pared;
    private TextView Display_bt_device;
    private LsDeviceInfo device_out;
    private String mLastUpdated;
    private ProgressDialog BTprogressDialog;
	Button btnBTdel; 
	ImageButton btnBTlink;
	private Intent intent = new Intent();
	public UserInfo userinfo;
	private ProgressDialog progressDialog;
	private boolean isPairingProcess;
	private LsBleManagerA2 mLsBleManagerA2;
	private int new_point = 0;
	private TextView bleStatusTv;
	private Handler pairCountHandler;
	private Handler bleSyncCountHandler;
	private int bleSyncCount;
	BroadcastReceiver onUploadJsonSportRecordService;
	BroadcastReceiver onUploadJsonSleepRecordService;
	BroadcastReceiver onDownLoadSportConfigService;
	BroadcastReceiver onAddUserKeyByUserService;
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

	Runnable pairCountRunnable;
	Runnable bleSyncCountRunnable;
    private Handler countHandler;
    Runnable countRunnable;
	private PowerManager.WakeLock wakeLock;
	
	/**
	 * writes one sleep record per analyzer result; times are formatted in the device's local time
	 * zone, and the level curve starts with a "5" point at sleep start, then adds points from each
	 * status segment in order
	 */
	void saveAnalyzeResultSleepRecord(ArrayList<LSSleepAnalyzeResult> ArrayList){
		Calendar cal = Calendar.getInstance();
    	TimeZone tz = cal.getTimeZone();
    	String startTime, endTime;
		long light, deep, awake;
		String level;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		sdf.setTimeZone(tz);
		for (Iterator<LSSleepAnalyzeResult> sleep= ArrayList.iterator(); sleep.hasNext();) {
			LSSleepAnalyzeResult sleepR = ((LSSleepAnalyzeResult) sleep.next());
			
			// the analyzer gives seconds since the epoch; 1000L makes the multiply long, so it
			// cannot overflow int
			Date startDate = new Date(sleepR.sleepTimeUTC*1000L);
			Date endDate = new Date(sleepR.getupTimeUTC*1000L);
			
			startTime = sdf.format(startDate);
			endTime = sdf.format(endDate);
			
			// the totals and level start over for every result, so nothing carries over between
			// nights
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
				LSSleepStatusData sleepStatusData = ((LSSleepStatusData) sleepStatus.next());
				Log.d(TAG, "\n\nduration:"+sleepStatusData.duration);
				Log.d(TAG, "startTime:"+sleepStatusData.startTime+"("+sdf.format(new Date((long)sleepStatusData.startTime*1000)) +")");
				Log.d(TAG, "endTime:"+sleepStatusData.endTime+"("+sdf.format(new Date((long)sleepStatusData.endTime*1000)) +")");
				Log.d(TAG, "status:"+sleepStatusData.status);
				
				
				// status is matched by enum ordinal, so reordering the sleep status enum changes
				// which branch each status takes; ordinal 3 and any status not matched below both
				// count as deep sleep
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
					// i runs in minutes, so one point is written every 5 minutes after the segment
					// start, e.g. duration 12 gives points at +5 and +10 min; a segment shorter
					// than 5 still adds to the light total but writes no point
					for (int i = 5; i <= sleepStatusData.duration; i+=5) {
						JSONObject jsonObject_ = new JSONObject();
						try {
							// the cast comes before *1000, so the millisecond multiply is done in
							// long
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
					// same 5-minute stepping as light sleep, written with level "5"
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
			saveSleepRecordToDB(startTime,endTime,light,deep,awake,jsonArray.toString());
		}
    }
	
    /**
     * the dialog cannot be dismissed, so the user must either open the listener settings (result
     * code 3) or turn message reminders off
     */
    public void openNotificationListenerDialog() {
    	AlertDialog.Builder builder=new AlertDialog.Builder(this);
    	builder.setTitle("");
    	builder.setMessage(R.string.need_turn_on_notification_listener);
    	builder.setPositiveButton(R.string.submit,new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog,int which) {
    			Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
    			startActivityForResult(intent, 3);
    		}
    	});
    	builder.setNegativeButton(R.string.strCancel,new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog,int which) {
    			// stores the reminder as off and pushes that setting to the band, so the app and
    			// device agree
    			dbHelper.updateMessageReminderSetting(0);
    			CommonFunction.setMessageReminder(NewSmartBandRecord.this, mLsBleManager);
    		}
    	});

    	AlertDialog dialog=builder.create();
    	dialog.setCanceledOnTouchOutside(false);
    	dialog.setCancelable(false);
    	dialog.show();
    }
	Button btnHeartRate;
	private View viewHeartRate;
	View viewSport;
	View viewSleep;
	private ViewPager mViewPager;
	/**
	 * the pages are sport, sleep, heart rate in that order; a new adapter starts on the first
	 * page, so new_point is reset to match
	 */
	private void haveHeartRateView() {
		MyViewPagerAdapter mPagerAdapter = new MyViewPagerAdapter();
		ArrayList<View> views = new ArrayList<View>();
		views.add(viewSport);
		views.add(viewSleep);	
		views.add(viewHeartRate);
		mPagerAdapter.getView(views);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		
		btnHeartRate.setVisibility(View.VISIBLE);
		new_point = 0;
		setSportView(userinfo.getUserName());
	}
	/**
	 * same as haveHeartRateView but without the heart rate page, for bands without HRM
	 */
	private void noHeartRateView() {
		MyViewPagerAdapter mPagerAdapter = new MyViewPagerAdapter();
		ArrayList<View> views = new ArrayList<View>();
		views.add(viewSport);
		views.add(viewSleep);
		mPagerAdapter.getView(views);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		
		btnHeartRate.setVisibility(View.GONE);
		new_point = 0;
		setSportView(userinfo.getUserName());
	}	
	/**
	 * an empty version is treated as A882, and any version not listed below is stored as A882, so
	 * later version checks only ever see A853, A856, A882, A883 or T061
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
		RelativeLayout rl_btnTitle = (RelativeLayout) findViewById(R.id.rl_btnTitle);
		rl_btnTitle.setVisibility(View.GONE);	

		LsDeviceInfo dev_info = new LsDeviceInfo();
		dev_info.setDeviceId(macAddress);
		dev_info.setDeviceSn("");
		dev_info.setDeviceName(deviceName);
		dev_info.setMacAddress(macAddress);
		dev_info.setPassword(macAddress);
		// a "yyyy/MM/ddTHH:mm:ss" value becomes "yyyy-MM-dd HH:mm:ss" before it is stored as
		// LastUpdated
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

		// the device table keeps only the current band, so the old row goes first; an empty
		// macAddress just clears it and skips the insert and list update
		deleteDeviceDB();
		if (macAddress.length()>0) {
			db = openOrCreateDatabase("bt_device.db", Context.MODE_PRIVATE, null);
			String sql_2 = "INSERT INTO DEVICE_LIST "+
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

			SQLiteStatement insertStmt = db.compileStatement(sql_2);	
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
			// DeviceSn was set to "" above, so bindString gets no null here
			insertStmt.bindString(14, dev_info.getDeviceSn());
			insertStmt.bindString(15, String.valueOf(mLastUpdated));
			insertStmt.executeInsert();  
			db.close();

			mLeDeviceListAdapter.clear();
			mLeDeviceListAdapter.addDevice(dev_info, true);
			mLeDeviceListAdapter.notifyDataSetChanged();
			device_out = dev_info;
			have_ring_pared = true;
			if (deviceVersion.equals("A856") || deviceVersion.equals("A853"))
				Display_bt_device.setText(getResources().getString(R.string.GSH_smart_band)); 
			else
				Display_bt_device.setText(getResources().getString(R.string.GSH_hrm_smart_band)); 
			btnBTdel.setText(R.string.unbind);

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
		// A853 and A882 take the old-hardware path, which shows the manual link button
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
			
			// with no manager, or a band that is not connected yet, the receive service is stopped
			// before pairing is requested again
			if (mLsBleManager!=null) {
				DeviceConnectState resultState = mLsBleManager.checkDeviceConnectState(macAddress);
				Log.d(TAG,"DeviceConnectState ="+resultState);
				if (resultState.equals(DeviceConnectState.CONNECTED_SUCCESS)) {
					// a live connection restarts the sync count from zero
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
	 * the count and pairing callbacks are dropped here so they never fire while the screen is
	 * stopped; the sync count callback is removed only in onDestroy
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
	@Override
	public void onDestroy() {
		Log.d(TAG,"onDestroy");
		super.onDestroy();

		// the temporary sport and heart rate values are cleared so the next launch does not show
		// them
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
	    if (LeSupport) {
			if (mLsBleManager!=null || mLsBleManagerA2!=null) {
				// an unfinished pairing is cancelled before the managers are released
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
							// for new hardware that is still connected, the data receive service
							// is left running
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
	   	// every receiver below is unregistered unconditionally, so each must have been registered
	   	// in this activity's lifetime or this call throws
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
	@Override
	public void onResume() {
		Log.d(TAG,"onResume");
		super.onResume(); 
		if (BTprogressDialog!=null && BTprogressDialog.isShowing())
			BTprogressDialog.cancel();	

		// for new hardware, temp sleep records still waiting are analyzed before the view is
		// refreshed
		if (device_out!=null && device_out.getFirmwareVersion()!=null) { 
			if (device_out.getFirmwareVersion().equals("A883") || device_out.getFirmwareVersion().equals("A856") || device_out.getFirmwareVersion().equals("T061")) {
				//new hardware
				int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
				A5SleepRecord[] sleepRecord = dbHelper.getA5SleepRecordTemp(userid,1);
				if (sleepRecord.length>0) {
					analyzeSleepThread();
				}
			} 
		} 	
		setView(false); //show last steps / sleep
	}
	@Override
	public void onPause() {
		Log.d(TAG,"onPause");
		super.onPause();
		// a pending link attempt is cancelled whenever the screen leaves the foreground
		cancelBTLink();
		if (BTprogressDialog!=null && BTprogressDialog.isShowing())
			BTprogressDialog.cancel();	
	}
	private void releaseWakeLock()
	{
		// releasing a wake lock that is not held throws, so isHeld is checked first; the field is
		// cleared so a second call does nothing
		if(wakeLock!=null && wakeLock.isHeld())
		{
			wakeLock.release();
			wakeLock = null;
		}
	}
}
