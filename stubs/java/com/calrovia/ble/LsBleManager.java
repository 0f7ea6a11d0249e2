/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. The app's single entry to the bands: which bands to listen for, the data
 * service that delivers their packets to a ReceiveDataCallback, and the wearer's profile.
 * This stand-in keeps what the app sets; a run gives it the packets of a band in range (bandSends),
 * and while the data service listens for that band it connects it and delivers them, in order, on
 * the main looper, through a WeChat-protocol device worker to the app's ReceiveDataCallback.
 */
package com.calrovia.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.GattServiceType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.protocol.worker.wechat.WechatDeviceWorker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LsBleManager {
	private static LsBleManager instance;

	private Context context;
	private final List<LsDeviceInfo> measureDevices = new ArrayList<LsDeviceInfo>();
	private ReceiveDataCallback receiveDataCallback;
	private PedometerUserInfo pedometerUserInfo;
	/** Per band (MAC without colons, upper case): the packets not delivered yet, as {data, profile}. */
	private final Map<String, List<Object[]>> inRange = new LinkedHashMap<String, List<Object[]>>();
	private final Map<String, WechatDeviceWorker> connected = new LinkedHashMap<String, WechatDeviceWorker>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private LsBleManager() {
	}

	public static synchronized LsBleManager getInstance() {
		if (instance == null) {
			instance = new LsBleManager();
		}
		return instance;
	}

	public boolean hasInitialized() {
		return context != null;
	}

	public void initialize(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** Only logged by the app. */
	public String getLsBleManagerStatus() {
		if (context == null) {
			return "UNINITIALIZED";
		}
		return receiveDataCallback != null ? "DATA_RECEIVING" : "FREE";
	}

	public boolean isSupportLowEnergy() {
		return context != null
				&& context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	public boolean isOpenBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	/** macAddress with or without colons. */
	public DeviceConnectState checkDeviceConnectState(String macAddress) {
		return connected.containsKey(key(macAddress)) ? DeviceConnectState.CONNECTED_SUCCESS : DeviceConnectState.DISCONNECTED;
	}

	/** Replaces the bands to listen for; null clears them. */
	public void setMeasureDevice(List<LsDeviceInfo> devices) {
		measureDevices.clear();
		if (devices != null) {
			measureDevices.addAll(devices);
		}
	}

	public void addMeasureDevice(LsDeviceInfo device) {
		if (device != null) {
			measureDevices.add(device);
		}
	}

	/** id is a band's broadcast ID or MAC address. */
	public void deleteMeasureDevice(String id) {
		for (int i = measureDevices.size() - 1; i >= 0; i--) {
			LsDeviceInfo device = measureDevices.get(i);
			if (id != null && (id.equals(device.getBroadcastID()) || id.equals(device.getMacAddress()))) {
				measureDevices.remove(i);
			}
		}
	}

	/** Starts listening for the measure devices; false if there is nothing to listen for. */
	public boolean startDataReceiveService(ReceiveDataCallback callback) {
		if (context == null || callback == null || measureDevices.isEmpty()) {
			return false;
		}
		receiveDataCallback = callback;
		deliver();
		return true;
	}

	public void stopDataReceiveService() {
		receiveDataCallback = null;
		connected.clear();
	}

	public void stopSearch() {
	}

	public void setPedometerUserInfo(PedometerUserInfo userInfo) {
		pedometerUserInfo = userInfo;
	}

	/** Writes the profile to a connected band; with none connected the listener hears onFailure. */
	public void updatePedometerUserInfo(String macAddress, PedometerUserInfo userInfo, OnSettingListener listener) {
		pedometerUserInfo = userInfo;
		if (listener != null) {
			if (DeviceConnectState.CONNECTED_SUCCESS.equals(checkDeviceConnectState(macAddress))) {
				listener.onSuccess(macAddress);
			} else {
				listener.onFailure(-1);
			}
		}
	}

	public void setEnableGattServiceType(String macAddress, GattServiceType type) {
	}

	/** The settings the app wrote to each band: by MAC address, then by item (see updateDeviceSetting). */
	private final java.util.Map<String, java.util.Map<String, String>> deviceSettings = new java.util.HashMap<String, java.util.Map<String, String>>();

	/**
	 * Writes one setting to the band of that MAC address: item "CallReminder", "AlarmClock",
	 * "StepGoal", "ScreenMode", "MessageReminder", "WearingStyle", "HeartRateEn" or "NightMode".
	 */
	public synchronized void updateDeviceSetting(String macAddress, String item, String value) {
		java.util.Map<String, String> settings = deviceSettings.get(macAddress);
		if (settings == null) {
			settings = new java.util.HashMap<String, String>();
			deviceSettings.put(macAddress, settings);
		}
		settings.put(item, value);
	}

	/** The value of the setting last written to that band, null when none was. */
	public synchronized String getDeviceSetting(String macAddress, String item) {
		java.util.Map<String, String> settings = deviceSettings.get(macAddress);
		return settings == null ? null : settings.get(item);
	}

	/**
	 * The run's band with that MAC (colons or not) is in range and sends this packet: data and profile
	 * as onReceivePedometerMeasureData takes them, or an older band's PedometerData with a null profile
	 * (onReceivePedometerData).
	 */
	public synchronized void bandSends(String macAddress, Object data, PacketProfile profile) {
		List<Object[]> packets = inRange.get(key(macAddress));
		if (packets == null) {
			packets = new ArrayList<Object[]>();
			inRange.put(key(macAddress), packets);
		}
		packets.add(new Object[] { data, profile });
		deliver();
	}

	private static String key(String macAddress) {
		return macAddress == null ? "" : macAddress.replace(":", "").toUpperCase();
	}

	/** Connects every listened-for band in range and posts its packets to the callback. */
	private synchronized void deliver() {
		final ReceiveDataCallback callback = receiveDataCallback;
		if (callback == null) {
			return;
		}
		for (LsDeviceInfo device : measureDevices) {
			final String mac = key(device.getMacAddress() != null ? device.getMacAddress() : device.getBroadcastID());
			List<Object[]> packets = inRange.get(mac);
			if (packets == null) {
				continue;
			}
			if (!connected.containsKey(mac)) {
				final WechatDeviceWorker worker = new WechatDeviceWorker(device);
				connected.put(mac, worker);
				mainHandler.post(new Runnable() {
					public void run() {
						worker.connected(callback);
					}
				});
			}
			final WechatDeviceWorker worker = connected.get(mac);
			for (final Object[] packet : packets) {
				mainHandler.post(new Runnable() {
					public void run() {
						worker.notify(packet[0], (PacketProfile) packet[1]);
					}
				});
			}
			packets.clear();
		}
	}
}
