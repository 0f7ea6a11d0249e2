package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.AddUserKeyByUserService;
import com.zendarel.service.DeleteUserKeyByUserService;
import com.zendarel.service.GetHRMSmartWristbandService;
import com.zendarel.utility.MainActivity;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.GattServiceType;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.wgh3h_SEE.R;

/*
 * Smart band screen: delete/bind flow, cloud key retrieval, device database rows,
 * BLE service control and navigation between tabs.
 */
@SuppressLint("NewApi") public class NewSmartBandRecord extends MainActivity implements ViewPager.OnPageChangeListener
{
	private String TAG = "NewSmartBandRecord";
	public static final String GetHRMSmartWristbandService = "iCare_GET_HRM_SMART_WRISTBAND_SERVICE";
	
	private Intent intent = new Intent();
	private Bundle bData = new Bundle();
	Button btnBTdel;
	ImageButton btnBTlink;
	public UserInfo userinfo;
	private TextView Display_bt_device,bleStatusTv;
	private boolean inputSNFlag,have_ring_pared = false;
	private LeDeviceListAdapter mLeDeviceListAdapter;
	private boolean isScanning;

	private LsDeviceInfo device_out;
	private SQLiteDatabase db;

	private String mLastUpdated;
	private Handler bleSyncCountHandler;
	Runnable bleSyncCountRunnable;
	private Class BleStartDataReceiveServiceClass;
	
	private int typeMode;

	public void onCalldeleteBT(View v) {
		Log.d(TAG,"onCalldeleteBT()");
		
		// An empty adapter means nothing is bound, so the bind chooser is shown. Otherwise the
		// unbind flow runs.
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
					// The serial must have at least 16 characters. The bind request then sends an
					// empty DeviceId and "0" for UserKey and password.
					if(et_sn.getText().toString().length()<16){
						Toast.makeText(NewSmartBandRecord.this, R.string.please_input_correct_SN, Toast.LENGTH_LONG).show();
					}else {
						selectAlertDialog.dismiss();

						// Local time with no zone, matching the LastUpdated format the services
						// receive.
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
					
					// The heart-rate and no-button choices both set typeMode to 1 before the
					// camera permission. The normal choice leaves typeMode unchanged.
					typeMode = 1;
					requestPermission_Camera();
				}
			});
			noButtonNormal.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectAlertDialog.dismiss();

					typeMode = 1;
					requestPermission_Camera();
				}
			});
			
		}else{
			// device_out is refreshed from the cloud before the hardware version is checked. The
			// method returns silently if no device or version results.
			getUserDeviceInfo();
	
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
							// Both buttons stop any running search and clear isScanning.
							mLsBleManager.stopSearch();
							isScanning = false;
			
							if (commonfun.haveInternet(NewSmartBandRecord.this,false)) {
			
								SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
								Date now = new Date();
								String strnow = sdf.format(now);
			
								Intent it = new Intent();
								it.setClass(NewSmartBandRecord.this,DeleteUserKeyByUserService.class);
								// The adapter's only entry is the bound device.
								it.putExtra("DeviceId",mLeDeviceListAdapter.getDevice(0).getDeviceId());
								it.putExtra("LastUpdated", strnow);
								startService(it);
			
							} else {
								Toast.makeText(NewSmartBandRecord.this,getResources().getString(R.string.no_internet_connection_right_now),0).show();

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
		// Without internet this does nothing. With it, the SOAP call blocks the calling thread
		// until the server answers.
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


				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
				envelope.bodyOut = rpc;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(rpc);

				new MarshalDate().register(envelope);

				HttpTransportGolden ht = new HttpTransportGolden(urlString);
				ht.debug = false;

				ht.call(namespace + methodName, envelope);


				// 取得Response資料，是SoapObject型態
				result = (SoapObject) envelope.bodyIn;

				// The result code is read from "<methodName>Result", i.e.
				// "GetNewUserKeyByUserV2Result". A non-numeric value throws and lands in the catch
				// below.
				intresult = Integer.valueOf(result
						.getProperty(methodName + "Result").toString());

				// 回傳0表示成功
				if (intresult == 0) {

					String JsonResult = result.getProperty("jsonCloudKeyData").toString();
					JSONArray jsonArry = (JSONArray) new JSONTokener(JsonResult).nextValue();

					for (int i=0;i<jsonArry.length();i++){
						// deleteDeviceDB runs at the start of every array element, before the
						// element is checked.
						deleteDeviceDB();
						JSONObject json = jsonArry.getJSONObject(i);
						LsDeviceInfo deviceInfo = new LsDeviceInfo();

						String strDeviceId = json.getString("DeviceId").toUpperCase();
						String strMac = json.getString("MacAddress").toUpperCase();

						// Elements with a DeviceId or MAC take one of the two paths below.
						// Elements with neither stop the receive service and reset to the unbound
						// state.
						if (strDeviceId.length() > 0 || strMac.length() > 0) {
							// A PasswordForApp other than "0" or empty is stored as a locally
							// bound pedometer row. Otherwise the element is handed to
							// saveHRMSmartWristband.
							if (!json.getString("PasswordForApp").equals("0") && json.getString("PasswordForApp").length() != 0) {

								deviceInfo.setDeviceId(strDeviceId);
								deviceInfo.setDeviceSn(json.getString("DeviceSN").toUpperCase());

								deviceInfo.setDeviceName("0405A-PEDOMETER");

								deviceInfo.setMacAddress(deviceIdToMacAddress(json.getString("DeviceId")).toUpperCase());
								Log.i(TAG,"getLong passwordStr received");
								// The mask keeps the low 32 bits, so a negative cloud value
								// becomes its unsigned form, e.g. -1 becomes 0xFFFFFFFF and then
								// "FFFFFFFF". toHexString drops leading zeros, so values below
								// 0x10000000 give fewer than 8 digits, and passwordLittleEndian
								// returns "" for those.
								long unsignedValue = json.getLong("PasswordForApp") & 0xFFFFFFFFL;
								Log.i(TAG,"unsignedValue passwordStr computed");
								deviceInfo.setPassword(passwordLittleEndian(Long.toHexString(unsignedValue).toUpperCase())); // from cloud
								// A DeviceId longer than 4 characters overwrites the cloud
								// password with the DeviceId from index 4 on, so the cloud value
								// is kept only for ids of 4 characters or fewer.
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
								// The numbered parameters do not follow column order. ?1 is model
								// number, ?2 password, ?3 manufacturer and ?4 the serial (into
								// DEVICE_RANDOMNUM). ?5 to ?15 run through the remaining columns.
								// Renumbering a parameter without changing its bind below moves a
								// value into another column.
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

								// The password hex is stored as bytes. An odd-length string loses
								// its last character in hexStringToByteArray.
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

								// The adapter is cleared before adding, so it holds at most one
								// device: the last qualifying element.
								mLeDeviceListAdapter.clear();
								mLeDeviceListAdapter.addDevice(deviceInfo, true);
								mLeDeviceListAdapter.notifyDataSetChanged();

								device_out = deviceInfo; // for A5 use
								have_ring_pared = true;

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
								// With no Type, inputSNFlag is set, which onCalldeleteBT uses to
								// choose the unpair dialog over the QR dialog. Only the three
								// listed firmware versions are then typed as "A5".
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

					// Code 5 clears the local device state first. Every non-zero code then
					// requests the wristband service.
					if(intresult == 5){
						clearDeviceDB();
					}

					getHRMSmartWristbandService();
				}

			} catch (Exception ex) {
				Log.i(TAG, ex.toString());
				StringWriter errors = new StringWriter();
				ex.printStackTrace(new PrintWriter(errors));
				Log.i(TAG, errors.toString());
				connectPedoFromLocalDB();
			}
		}

	}

	private void getHRMSmartWristbandService() {
		Intent it = new Intent();
		it.setClass(this,GetHRMSmartWristbandService.class);
		// mLastUpdated must be non-null here. "yyyy/MM/dd HH:mm:ss" is sent as
		// "yyyy-MM-ddTHH:mm:ss".
		it.putExtra("LastUpdated", mLastUpdated.replace(" ","T").replace("/","-"));
		startService(it);
	};

	/**
	 * Bytes are written last to first in lowercase, e.g. {0x01, 0xAB} gives "ab01".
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
	 * Pairs are read from the end of the id, e.g. "A1B2C3" gives "C3:B2:A1". With an odd length
	 * the first character is dropped, and an empty id gives "".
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
	 * Only 8-character input is converted, by reversing its byte pairs, e.g. "12345678" gives
	 * "78563412". Any other length gives "".
	 */
	public String passwordLittleEndian(String input){
		String data="";
		String temp="";
		Log.d(TAG,"input password length="+input.length());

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
	 * An odd-length string drops its final character, e.g. "ABC" gives the single byte 0xAB.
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
	 * Each value keeps only its low byte as two uppercase digits, e.g. [1, 255, 256] gives
	 * "01FF00".
	 */
	public String listToHex(List<Integer> data){
		String result = "";
		String temp="";
		for (int i=0;i<data.size();i++){
			temp = String.format("%02X",(Integer.valueOf(data.get(i))&0xFF));
			result = result + temp;
		}
		return result;
	}
	
	/**
	 * Nothing happens when BLE is unsupported. When Bluetooth is off, the user is asked to enable
	 * it with request code 0, and the service is not started.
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
				startActivityForResult(enableBtIntent, 0);
			}
		}
	};

	public void stopBleDataReceiveService() {
		Log.d(TAG,"stopBleDataReceiveService()");

		// Pending sync-count callbacks are removed first so they do not run after the service is
		// stopped.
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
		have_ring_pared = false;
		Display_bt_device.setText(getResources().getString(R.string.not_match_smart_band));
		btnBTdel.setText(R.string.bind);

		device_out = null;
		// This reset value is what getHRMSmartWristbandService sends next, once its space is
		// replaced by "T".
		mLastUpdated = "2009-01-01 00:00:00";
	};
	
	/**
	 * Returns early with no device or MAC. Otherwise it only logs the connection state.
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
	 * device_out must be non-null. true enables all GATT service types, false only user-defined
	 * ones.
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
	 * The shared intent and bData are reused, so extras put by an earlier tab call stay on the
	 * intent. finish() closes this screen after each switch.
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
	
}
