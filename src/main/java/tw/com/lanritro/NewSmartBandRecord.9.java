package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import com.zendarel.entity.UserInfo;
import com.zendarel.utility.MainActivity;
import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.bleA2.LsBleManagerA2;
import com.calrovia.bleA2.SearchCallbackA2;
import com.calrovia.bleA2.commom.BroadcastType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.wgh3h_SEE.R;

/**
 * Activity that links a smart band over BLE, receives its pedometer records and turns them into
 * sleep sessions.
 */
@SuppressLint("NewApi")
public class NewSmartBandRecord extends MainActivity implements ViewPager.OnPageChangeListener {
	ImageButton btnBTlink;
	public UserInfo userinfo;
	private LsBleManagerA2 mLsBleManagerA2;
	private TextView bleStatusTv;

	private PowerManager.WakeLock wakeLock;

	private ProgressDialog BTprogressDialog;
	private String TAG = "NewSmartBandRecord";
	private boolean isScanning;
	private boolean isPairingProcess;
	private boolean discover_device;
	private boolean LeSupport;
	/**
	 * True while a link session is active. btLink and cancelBTLink flip it.
	 */
	private boolean bt_on;
	private int bt_repeater;
	private int measurementDataWaitCount;
	private int measurement_data_cnt;
	private int uploadResult;

	private Handler bt_handler;
	private Handler countHandler;
	private Handler pairCountHandler;
	private Handler powerHandler;
	private LeDeviceListAdapter mLeDeviceListAdapter;
	private com.calrovia.ble.bean.LsDeviceInfo device_out;
	private BroadcastType mBroadcastType;

	private ReceiveDataCallback mReceiveDataCallback;
	private SearchCallbackA2 mSearchCallback;

	private boolean sleepStatus;
	/**
	 * Buffer of received records. parserSleepData empties it after each run.
	 */
	private List<Pedometer_Object> PedometerDataArray;

	Runnable pairCountRunnable;
	Runnable countRunnable;
	Runnable bt_runnable;

	/**
	 * Builds sleep sessions from the buffered pedometer records and saves each one through
	 * saveSleepRecordToDB with light, deep and awake minutes and the list of levels. It always
	 * returns true.
	 */
	private boolean parserSleepData()
	{
		new Pedometer_Object();
		int ArraySize = PedometerDataArray.size();
		// Records must be in time order for the interval sums to hold. Every date string must
		// parse through DateUtil.stringToDate, or compare will fail.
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
				// Status 3 closes a session. checkTime is not moved forward here, so the interval
				// runs from the last status 2 record, or from the session start if there was none.
				interval = dateDiffMinutes(checkTime,Pedometer_data_tmp.getDate());
				// Gaps over 5 minutes are split: only the last 5 minutes take the level's bucket
				// and the rest counts as deep. For example, interval 12 at level 4 gives deep +7
				// and light +5. At level below 3 the whole gap is deep.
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
					// For gaps of 5 minutes or less, the whole gap goes to one bucket by level:
					// below 3 is deep, 3 to 4 is light, 5 and above is awake.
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
				// endTime was set just above and the array text is at least "[]", so in practice
				// only an empty startTime reaches the inner branch. It then takes the start from
				// the first entry in the array.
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
							// Clearing both times lets the check after the loop tell that this
							// session was already saved.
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
				// Any status other than 3 marks the trailing session as still open. Only status 1
				// and 2 change the totals.
				sleepStatus = true;
				Log.i(TAG, "Pedometer Measurement Data : " + "Date - " + Pedometer_data_tmp.getDate() + " Sleep Status:" + Pedometer_data_tmp.getSleepStatus() + " Intensity Level:" + Pedometer_data_tmp.getIntensityLevel());
				// Status 1 starts a new session. It drops totals and entries from any session that
				// was never closed.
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
					// A status 2 record with no open session starts one at its own time, so its
					// first interval is 0.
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
		// The buffer is consumed here, so each call only sees records received since the last
		// call.
		PedometerDataArray.clear();
		// A session still open when the records run out is saved with the last entry's time as its
		// end. On an empty array getJSONObject throws, the exception is caught and nothing is
		// saved.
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

	private void cancelBTLink()
	{
		// The wake lock and the dialog are released on every call, even when no link is active.
		releaseWakeLock();
		Log.i(TAG, "cancelBTLink bt_on="+ bt_on);
		if(BTprogressDialog!=null&&BTprogressDialog.isShowing()) BTprogressDialog.cancel();
		measurement_data_cnt = 0;
		if (bt_on)
		{
			bt_on = false;
			bleStatusTv.setText("");
			btnBTlink.setBackgroundResource(R.drawable.bt_button_pressed);
			// removeCallbacks drops all four pending bt_runnable posts at once.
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
						// Devices with firmware A883, A856 or T061 skip this block, so for them
						// the receive service is not stopped and nothing is uploaded.
						if(!device_out.getFirmwareVersion().equals("A883") &&
								!device_out.getFirmwareVersion().equals("A856") &&
								!device_out.getFirmwareVersion().equals("T061"))
						{
							// A5 hardware was started only on mLsBleManager, so only that manager
							// is stopped. Other devices stop both managers.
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
							// -1 marks the upload as not yet finished before uploadData starts.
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

	public void btLink()
	{
		com.calrovia.ble.bean.PedometerUserInfo pedometerUserInfo;
		Log.d(TAG,"btLink() bt_on="+bt_on);
		// btLink toggles: a press during an active link cancels it.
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
						// The previous lock is released first, so repeated presses never hold more
						// than one.
						if (wakeLock != null)
							wakeLock.release();
						PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
						// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken.
						// SCREEN_DIM keeps it on, dimmed, for the whole link.
						wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "AccelOn");
						wakeLock.acquire();
					}
				});
			if(BTprogressDialog!=null&&BTprogressDialog.isShowing()) BTprogressDialog.cancel();
			if(!needGps())
			{
				if(mLsBleManager.isSupportLowEnergy() && mLsBleManager.isOpenBluetooth())
				{
					Log.d(TAG,"btLink() bt_on = true;");
					bt_on = true;
					discover_device = false;
					bleStatusTv.setText("");
					btnBTlink.setBackgroundResource(R.drawable.bt_button);
					// An empty device list means no band is bound, so this branch scans for one in
					// pairing mode.
					if(mLeDeviceListAdapter.getCount()==0)
					{
						showBTProgressDialog( getResources().getString(R.string.search) + "..." + "\n" + getResources().getString(R.string.press_10_seconds), getResources().getString(R.string.strCancel));
						mBroadcastType = BroadcastType.PAIR;//無論如何先搜尋連接的藍牙設備
						Log.i(TAG,"only scan pair device");
						bt_repeater = 0;
						isPairingProcess = false;
						isScanning = mLsBleManagerA2.searchLsDevice(mSearchCallback, getDeviceTypes(), getBroadcastType());
						// Four checks run about 8 seconds apart. The timer ticks start after 1
						// second.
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
									// The A5 path gets a copy with a colon-separated MAC address.
									// setMeasureDevice replaces the manager's device list with
									// this single entry.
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
									// The buffer and counters are cleared so parserSleepData only
									// sees data from this link.
									PedometerDataArray.clear();
									measurement_data_cnt = 0;
									measurementDataWaitCount = 0;
									List<LsDeviceInfo> lsDeviceList = new ArrayList<LsDeviceInfo>();
									lsDeviceList.add(deviceA5);
									mLsBleManager.setMeasureDevice(lsDeviceList);

									String pedo_height = dbHelper.getUserHeight(userinfo.getUserName());
									String pedo_weight = dbHelper.getUserWeight(userinfo.getUserName());
									pedometerUserInfo = new com.calrovia.ble.bean.PedometerUserInfo();
									// Stored height is divided by 100 and stride is half of that.
									// For example, 170 gives height 1.7 and stride 0.85. Height
									// and weight must parse as floats, or Float.valueOf throws.
									pedometerUserInfo.setHeight(Float.valueOf(pedo_height) / 100);
									pedometerUserInfo.setStride(Float.valueOf(pedo_height) / 100*0.5f);
									pedometerUserInfo.setWeight(Float.valueOf(pedo_weight));

									pedometerUserInfo.setWeightUnit("Kg");
									pedometerUserInfo.setLengthUnit(com.calrovia.ble.bean.constant.LengthUnit.KILOMETER);
									pedometerUserInfo.setHourSystem(com.calrovia.ble.bean.constant.HourSystem.HOUR_24);
									// User info is set before startDataReceiveService, as the log
									// line states.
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
								// This changes device_out itself, so later reads of its name and
								// protocol see "0405A0" plus the broadcast ID and "A2".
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
								device_outA2.setSystemId(device_outA2.getSystemId());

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
					// Asks the system to turn Bluetooth on. bt_on stays false, so the next press
					// starts the link again.
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, 0);
				}
			}
		}
	}

	public void onCallBTLink(View v)
	{
		Log.d(TAG,"onCallBTLink()");
		// With no bound device the user is only told to bind one. Otherwise permissions are
		// requested first.
		if(mLeDeviceListAdapter.getCount()==0) Toast.makeText(this, R.string.please_bind_device, Toast.LENGTH_SHORT).show();
		else
		{
			requestPermissionNoArgs();
		}
	}
}
