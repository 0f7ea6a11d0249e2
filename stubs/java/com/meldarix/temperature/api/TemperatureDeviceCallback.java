/*
 * Stand-in for com.meldarix.temperature.api.TemperatureDeviceCallback of the temperature BLE device
 * SDK (not available): what GshTemperatureBLEDeviceManager reports to the app.
 */
package com.meldarix.temperature.api;

import android.bluetooth.BluetoothDevice;

public interface TemperatureDeviceCallback {
	void onDiscoverDevice(BluetoothDevice device);

	void onConnectStatusChange(boolean result, boolean reScan);

	void onReceiveTemperatureMeasurementData(TemperatureData data);
}
