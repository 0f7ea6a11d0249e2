/*
 * Stand-in for com.meldarix.temperature.api.GshTemperatureBLEDeviceManager of the temperature BLE
 * device SDK (not available): the singleton that scans for thermometers and reports to a
 * TemperatureDeviceCallback. Only the members the app calls; it keeps the callback and the scan
 * state and reads the Bluetooth adapter, but finds no device by itself.
 */
package com.meldarix.temperature.api;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GshTemperatureBLEDeviceManager {
	private static GshTemperatureBLEDeviceManager instance;

	private TemperatureDeviceCallback callback;
	private final List<Type> scanTypes = new ArrayList<Type>();
	private boolean scanning;

	private GshTemperatureBLEDeviceManager() {
	}

	/** Never null. */
	public static synchronized GshTemperatureBLEDeviceManager getInstance() {
		if (instance == null) {
			instance = new GshTemperatureBLEDeviceManager();
		}
		return instance;
	}

	public void Initial(Context context, TemperatureDeviceCallback callback) {
		this.callback = callback;
	}

	public void unInitial(Context context) {
		scanning = false;
		callback = null;
		scanTypes.clear();
	}

	public void addScanDeviceType(Type type) {
		if (!scanTypes.contains(type)) {
			scanTypes.add(type);
		}
	}

	public boolean isSupportBluetooth() {
		return BluetoothAdapter.getDefaultAdapter() != null;
	}

	public boolean isOpenBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public void scanLeDevice(boolean enable) {
		scanning = enable;
	}

	public void disconnectLeDevice(boolean reScan) {
		scanning = reScan;
	}
}
