/*
 * Stand-in for com.meldarix.api.BLEManager, the singleton of the meter vendor's BLE SDK (not
 * available to this build) that scans for the added device kinds, connects and reports states and
 * readings to one bleManagerCallback. This plain version keeps the SDK's calls and state; a scan
 * finds only the meters that a run puts in range (meterInRange) whose name is one of the added device
 * kinds, and then reports, on the main looper and one step per message: discovered, connecting,
 * connected, then each reading that the run gave the meter (or, for a meter that drops the
 * connection, BLE_ERROR with its error code); the device it reports has the meter's name and address.
 * disconnectDevice reports disconnected.
 * With no meter in range a scan stays silent, so the pages time out as with no meter nearby.
 */
package com.meldarix.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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
	private BluetoothDevice connected;

	/** A meter near the phone: its advertised name, its address and the readings it still has to send. */
	private static class Meter
	{
		final String name;
		final String address;
		final List<Object> readings = new ArrayList<Object>();
		/** The error code reported once connected instead of readings; -1 for a meter that does not drop. */
		int dropError = -1;

		Meter(String name, String address)
		{
			this.name = name;
			this.address = address;
		}
	}

	private static final List<Meter> inRange = new ArrayList<Meter>();
	private final Handler main = new Handler(Looper.getMainLooper());

	/**
	 * Puts a meter in range for the next scans, as a run or test has it: its name (the device kind's,
	 * e.g. "BG5228" or "TPTruly"), its address, and the readings it sends once connected
	 * (BloodGlucoseData, TemperatureData, BloodPressureData, WeightScaleData), each sent once.
	 */
	public static synchronized void meterInRange(String name, String address, Object... readings)
	{
		Meter meter = new Meter(name, address);
		for (Object reading : readings)
			meter.readings.add(reading);
		inRange.add(meter);
	}

	/** Puts a meter in range that connects and then drops the connection with BLE_ERROR errorCode, sending nothing. */
	public static synchronized void meterDropsConnection(String name, String address, int errorCode)
	{
		Meter meter = new Meter(name, address);
		meter.dropError = errorCode;
		inRange.add(meter);
	}

	/** Takes every meter out of range. */
	public static synchronized void noMeterInRange()
	{
		inRange.clear();
	}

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
		Meter meter = scanning ? findMeter() : null;
		if (meter != null)
			connect(meter);
	}

	private Meter findMeter()
	{
		synchronized (BLEManager.class)
		{
			for (Meter meter : inRange)
				for (BleDevice kind : devices)
					if (meter.name.equals(kind.getDeviceName()))
						return meter;
		}
		return null;
	}

	/** Reports the meter as the SDK does, one step per main-looper message, to the callback of the time. */
	private void connect(final Meter meter)
	{
		final BluetoothDevice device = named(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(meter.address), meter.name);
		main.post(new Runnable()
		{
			public void run()
			{
				if (callback == null || !scanning)
					return;
				scanning = false;
				callback.onDiscoverDevice(device, -60, new byte[0]);
				report(device, BluetoothStatus.BLE_STATUS_CONNECTING);
				report(device, BluetoothStatus.BLE_STATUS_CONNECTED);
				if (meter.dropError >= 0)
				{
					report(device, BluetoothStatus.BLE_ERROR, meter.dropError);
					return;
				}
				List<Object> readings;
				synchronized (BLEManager.class)
				{
					readings = new ArrayList<Object>(meter.readings);
					meter.readings.clear();
				}
				for (final Object reading : readings)
					main.post(new Runnable()
					{
						public void run()
						{
							deliver(device, reading);
						}
					});
			}
		});
	}

	/**
	 * Gives the device the name that the meter advertises, as a scanned device has it. On this host
	 * (Robolectric) a BluetoothDevice's name is held by its shadow, reached here by reflection since
	 * the app is not compiled against the host.
	 */
	private static BluetoothDevice named(BluetoothDevice device, String name)
	{
		try
		{
			Object shadow = Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, device);
			shadow.getClass().getMethod("setName", String.class).invoke(shadow, name);
		}
		catch (ReflectiveOperationException e)
		{
			Log.d(TAG, "no name for " + device.getAddress() + ": " + e);
		}
		return device;
	}

	private void report(BluetoothDevice device, BluetoothStatus status)
	{
		report(device, status, 0);
	}

	private void report(final BluetoothDevice device, final BluetoothStatus status, final int errorCode)
	{
		main.post(new Runnable()
		{
			public void run()
			{
				if (callback == null)
					return;
				connected = status == BluetoothStatus.BLE_STATUS_DISCONNECTED || status == BluetoothStatus.BLE_ERROR ? null : device;
				callback.onUpdateStatus(device, status, errorCode);
			}
		});
	}

	private void deliver(BluetoothDevice device, Object reading)
	{
		if (callback == null || connected == null)
			return;
		if (reading instanceof BloodGlucoseData)
			callback.onReceiveBloodGlucoseMeasurementData(device, (BloodGlucoseData) reading);
		else if (reading instanceof TemperatureData)
			callback.onReceiveTemperatureMeasurementData(device, (TemperatureData) reading);
		else if (reading instanceof BloodPressureData)
			callback.onReceiveBloodPressureMeasurementData(device, (BloodPressureData) reading);
		else if (reading instanceof WeightScaleData)
			callback.onReceiveWeightScaleMeasurementData(device, (WeightScaleData) reading);
	}

	public boolean isScanning()
	{
		return scanning;
	}

	public void disconnectDevice()
	{
		Log.d(TAG, "disconnectDevice");
		BluetoothDevice device = connected;
		connected = null;
		if (device != null)
			report(device, BluetoothStatus.BLE_STATUS_DISCONNECTED);
	}

	public void close()
	{
		scanning = false;
		connected = null;
		Log.d(TAG, "close");
	}
}
