/*
 * Stand-in for com.meldarix.api.BLEManager, the singleton of the meter vendor's BLE SDK (not
 * available to this build) that scans for the added device kinds, connects and reports states and
 * readings to one bleManagerCallback. This plain version keeps the SDK's calls and state but finds
 * no device: a scan stays silent, so the pages time out as with no meter nearby. The glucose and
 * blood pressure issues make it deliver the readings that a run gives it.
 */
package com.meldarix.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BLEManager
{
	private static final String TAG = "BLEManager";
	private static BLEManager instance;

	private Context context;
	private BleManagerCallback.bleManagerCallback callback;
	private final List<BleDevice> devices = new ArrayList<BleDevice>();
	private boolean initial = false;
	private boolean scanning = false;

	public static synchronized BLEManager getInstance()
	{
		if (instance == null)
			instance = new BLEManager();
		return instance;
	}

	public void Initial(Context context, BleManagerCallback.bleManagerCallback callback)
	{
		this.context = context;
		this.callback = callback;
		initial = true;
		Log.d(TAG, "Initial");
	}

	public boolean isInitial()
	{
		return initial;
	}

	public void uninitial()
	{
		scanning = false;
		callback = null;
		context = null;
		initial = false;
		Log.d(TAG, "uninitial");
	}

	public void clearAllDevice()
	{
		devices.clear();
	}

	public void addDevice(BleDevice device)
	{
		if (device != null)
			devices.add(device);
	}

	public List<BleDevice> getDevices()
	{
		return new ArrayList<BleDevice>(devices);
	}

	public boolean isSupportBluetooth()
	{
		return true;
	}

	public boolean isBluetoothAvailable()
	{
		return true;
	}

	/** Scan on phones before Android 5. */
	public void scanLeDevice(boolean enable)
	{
		scanLeDevice21(enable);
	}

	/** Scan on Android 5 and later. */
	public void scanLeDevice21(boolean enable)
	{
		scanning = enable && initial;
		Log.d(TAG, "scan " + (scanning ? "on" : "off") + " for " + devices.size() + " device kind(s)");
	}

	public boolean isScanning()
	{
		return scanning;
	}

	public void disconnectDevice()
	{
		Log.d(TAG, "disconnectDevice");
	}

	public void close()
	{
		scanning = false;
		Log.d(TAG, "close");
	}
}
