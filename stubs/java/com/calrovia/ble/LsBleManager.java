/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. The app's single entry to the bands: which bands to listen for, the data
 * service that delivers their packets to a ReceiveDataCallback, and the wearer's profile.
 * This stand-in keeps what the app sets and reports that no band is connected; it delivers no
 * readings yet.
 */
package com.calrovia.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.GattServiceType;

import java.util.ArrayList;
import java.util.List;

public class LsBleManager {
	private static LsBleManager instance;

	private Context context;
	private final List<LsDeviceInfo> measureDevices = new ArrayList<LsDeviceInfo>();
	private ReceiveDataCallback receiveDataCallback;
	private PedometerUserInfo pedometerUserInfo;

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
		return DeviceConnectState.DISCONNECTED;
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
		return true;
	}

	public void stopDataReceiveService() {
		receiveDataCallback = null;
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
}
