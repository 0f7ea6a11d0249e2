package tw.com.lanritro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.zendarel.service.AddUserKeyByUserA2Service;
import com.zendarel.service.DeleteHRMSmartWristbandService;
import com.zendarel.utility.MainActivity;
import com.google.android.zbar.CameraTestActivity;
import com.calrovia.ble.bean.LsDeviceInfo;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import tw.com.wgh3h_SEE.R;

@SuppressLint("NewApi")
public class NewSmartBandRecord extends MainActivity implements ViewPager.OnPageChangeListener {
	private String TAG = "NewSmartBandRecord";

	private ProgressDialog progressDialog;

	private String mLastUpdated;

	private String mType;
	private String mMacAddress;
	private String mFirmwareVersion;

	private SQLiteDatabase db;
	private LeDeviceListAdapter mLeDeviceListAdapter;

	private int typeMode = 0; // 1 =>camera ,2.. =bluetooth
	private boolean isA2SmartBand = false;
	private boolean bt_or_share = false;
	private Intent intent = new Intent();

	public static final String DeleteHRMSmartWristbandService = "iCare_DELETE_HRM_SMART_WRISTBAND_SERVICE";

	/**
	 * The unpair request sends the MAC address of the first listed device, so the list must hold
	 * at least one entry.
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
									// Any earlier progress dialog is cancelled first, so only one
									// stays referenced and showing.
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
									// Local time without a zone, e.g. 2000-01-01T08:30:00.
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
	 * The flags must be set before startRequest, because onRequestResult reads them. isA2SmartBand
	 * true makes a grant lead to btLink.
	 */
	private void requestPermissionNoArgs() {
		this.isA2SmartBand = true;
		this.bt_or_share = true;
		this.typeMode = 2;
		String[] requestPermissionArray = new String[] {
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_CONTACTS, };
		startRequest(requestPermissionArray);
	}

	/**
	 * The device details are kept in fields so that startBleDataReceiveService can use them after
	 * the permission or GPS result arrives.
	 */
	private void requestPermission(String macAddress,
			String firmwareVersion, String type) {
		this.isA2SmartBand = false;
		this.bt_or_share = true;
		this.typeMode = 2;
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
		if (result == 334) {
			// typeMode 1 opens the camera scanner. Mode 2 goes to Bluetooth when bt_or_share is
			// set, otherwise to sharing.
			switch (this.typeMode) {
			case 1:
				intent.setClass(NewSmartBandRecord.this,
						CameraTestActivity.class);
				startActivityForResult(intent, 1);
				break;
			case 2:
				if (this.bt_or_share) {
					// When GPS is required, the Bluetooth step waits for onGpsEnableResult.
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

	@Override
	protected void onGpsEnableResult(int result) {
		if (result == 334) {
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
	 * typeMode is left unchanged, so the grant is handled according to the mode set last.
	 */
	public void requestPermission_Camera() {
		String[] requestPermissionArray = new String[] { Manifest.permission.CAMERA, };
		startRequest(requestPermissionArray);
	}

	// Adapter for the list of paired devices.
	private class LeDeviceListAdapter extends BaseAdapter {
		private ArrayList<LsDeviceInfo> mLeDevices;
		private LayoutInflater mInflator;

		public LeDeviceListAdapter(Context c) {
			super();
			mLeDevices = new ArrayList<LsDeviceInfo>();
			mInflator = LayoutInflater.from(c);
			clear();
		}

		/**
		 * Devices loaded from the database (SQL_device true) skip the duplicate check and are
		 * never written back. Any other device is added only when no listed entry shares its MAC
		 * address; a new one is then saved to bt_device.db and registered through
		 * AddUserKeyByUserA2Service.
		 */
		public void addDevice(LsDeviceInfo device, boolean SQL_device) {
			boolean device_num = false;
			LsDeviceInfo device_old = new LsDeviceInfo();
			int device_cnt = getCount();
			Log.i(TAG, "ArrayList device count : " + device_cnt);
			if (SQL_device == true) {
				device_num = false;
			} else {
				if (device_cnt >= 0x1) {
					for (int i1 = 0; i1 < device_cnt; i1++) {
						device_old = getDevice(i1);
						String deviceaddress_new = device.getMacAddress();
						String deviceaddress_old = device_old.getMacAddress();

						Log.i(TAG, "Add Device Check Address : " + i1 + ", "
								+ deviceaddress_new + ", " + deviceaddress_old);

						// The incoming device's MAC address must not be null, or equals throws.
						// The loop keeps scanning after a match, but the outcome is the same.
						if (deviceaddress_new.equals(deviceaddress_old)) {
							device_num = true;
							Log.i(TAG, "Add Device Check True");
						}
					}
					if (device_num == false) {
						Log.i(TAG, "Add Device Check False 2");
					}
				} else {
					Log.i(TAG, "Add Device Check False 1");
				}
			}

			if (device_num == false) {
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
					// A missing model number is stored as the text "null". A present one is stored
					// as a blob of its bytes, so this column mixes types.
					if (device.getModelNumber() == null) {
						insertStmt.bindString(5, "null");
					} else {
						insertStmt.bindBlob(5, device.getModelNumber()
								.getBytes());
					}
					insertStmt.bindString(6, String.valueOf(device.getDeviceName()));
					// The password is stored as raw bytes decoded from its hex string, not as
					// text.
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
					// This value is bound without String.valueOf, so a null serial number is
					// rejected by bindString instead of being stored as "null".
					insertStmt.bindString(14, device.getDeviceSn());
					insertStmt.bindString(15, String.valueOf(mLastUpdated));
					insertStmt.executeInsert();
					// The database is opened and closed around each single insert; db is
					// reassigned on every new device.
					db.close();

					Intent i3 = new Intent();
					i3.setClass(NewSmartBandRecord.this,
							AddUserKeyByUserA2Service.class);
					i3.putExtra("DeviceId", device.getDeviceId());
					i3.putExtra("DeviceSN", device.getDeviceSn());
					i3.putExtra("UserKey", device.getBroadcastID());
					i3.putExtra("PasswordForApp",
							passwordLittleEndian(device.getPassword()));
					i3.putExtra("LastUpdated",
							mLastUpdated.replace(' ', 'T'));
					startService(i3);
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

		
			// device_cnt is the size before this call. With one entry before and more than one
			// now, index device_cnt (1) is the device just added.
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
		 * Returns the stored entry with the same MAC address, or null when there is none or the
		 * list is empty.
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
			// The item id is just the list position.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup vgroup) {
			Log.i(TAG, "Get View");
			ViewHolder viewHolder;
			// A layout is inflated only when no recycled view is passed in; the holder is cached
			// in the view's tag.
			if (view == null) {
				view = mInflator.inflate(R.layout.new_or_edit_sport_bt, null);
				viewHolder = new ViewHolder();
				viewHolder.deviceName = (TextView) view
						.findViewById(R.id.BtTexV);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			LsDeviceInfo device = getDevice(i);
			final String deviceName = device.getDeviceName();
			// A null or empty name shows the placeholder text.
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

	static class ViewHolder {
		TextView deviceName;
	}
}
