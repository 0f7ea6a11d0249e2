/*
 * Stand-in for com.meldarix.api.BleManagerCallback of the meter vendor's BLE SDK: the listener
 * interface (nested, as the SDK has it) through which BLEManager reports devices, states and
 * readings.
 */
package com.meldarix.api;

import android.bluetooth.BluetoothDevice;

public class BleManagerCallback
{
	public interface bleManagerCallback
	{
		void onDiscoverDevice(BluetoothDevice device, int rssi, byte[] scanRecord);

		void onUpdateStatus(BluetoothDevice device, BluetoothStatus status, int errorCode);

		void onReceiveBloodPressureMeasurementData(BluetoothDevice device, BloodPressureData data);

		void onReceiveBloodGlucoseMeasurementData(BluetoothDevice device, BloodGlucoseData data);

		void onReceiveWeightScaleMeasurementData(BluetoothDevice device, WeightScaleData data);

		void onReceiveTemperatureMeasurementData(BluetoothDevice device, TemperatureData data);

		void onReceiveEcgMeasurementData(BluetoothDevice device, int count, byte[] data);

		void onReceiveLogMessage(String message);
	}
}
