/*
 * Stand-in for com.meldarix.temperature.api.GshTemperatureBLEDeviceManager of the temperature BLE
 * device SDK (not available): the singleton that scans for thermometers and reports to a
 * TemperatureDeviceCallback. Only the members the app calls. A scan for Type.TEMPERATURE finds the
 * thermometers that a run puts in range (thermometerInRange) and reports, on the main looper and one
 * step per message: the device discovered, connected, then each reading that the run gave it (each
 * sent once). disconnectLeDevice of a connected thermometer reports the connection as lost. With no
 * thermometer in range a scan stays silent.
 */
package com.meldarix.temperature.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GshTemperatureBLEDeviceManager {
	private static GshTemperatureBLEDeviceManager instance;

	/** The thermometers near the phone: their address, and the readings each still has to send. */
	private static final List<String> inRange = new ArrayList<String>();
	private static final List<List<TemperatureData>> readingsInRange = new ArrayList<List<TemperatureData>>();

	private TemperatureDeviceCallback callback;
	private final List<Type> scanTypes = new ArrayList<Type>();
	private boolean scanning;
	private boolean connected;
	private final Handler main = new Handler(Looper.getMainLooper());

	private GshTemperatureBLEDeviceManager() {
	}

	/**
	 * Puts a thermometer in range for the next scans, as a run or test has it: its address and the
	 * readings it sends once connected (each carrying the device's name and address), each sent once.
	 */
	public static synchronized void thermometerInRange(String address, TemperatureData... readings) {
		List<TemperatureData> list = new ArrayList<TemperatureData>();
		for (TemperatureData reading : readings) {
			list.add(reading);
		}
		inRange.add(address);
		readingsInRange.add(list);
	}

	/** Takes every thermometer out of range. */
	public static synchronized void noThermometerInRange() {
		inRange.clear();
		readingsInRange.clear();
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
		connected = false;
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
		scanning = enable && callback != null && scanTypes.contains(Type.TEMPERATURE);
		if (!scanning) {
			return;
		}
		final String address;
		final List<TemperatureData> readings;
		synchronized (GshTemperatureBLEDeviceManager.class) {
			if (inRange.isEmpty()) {
				return;
			}
			address = inRange.get(0);
			readings = new ArrayList<TemperatureData>(readingsInRange.get(0));
			readingsInRange.get(0).clear();
		}
		final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		main.post(new Runnable() {
			public void run() {
				if (callback == null || !scanning) {
					return;
				}
				scanning = false;
				callback.onDiscoverDevice(device);
				connected = true;
				callback.onConnectStatusChange(true, false);
				for (final TemperatureData reading : readings) {
					main.post(new Runnable() {
						public void run() {
							if (callback != null && connected) {
								callback.onReceiveTemperatureMeasurementData(reading);
							}
						}
					});
				}
			}
		});
	}

	public void disconnectLeDevice(final boolean reScan) {
		scanning = false;
		if (!connected) {
			return;
		}
		connected = false;
		main.post(new Runnable() {
			public void run() {
				if (callback != null) {
					callback.onConnectStatusChange(false, reScan);
				}
			}
		});
	}
}
