/*
 * Stand-in for com.meldarix.temperature.TPTrulyBleDevice of the meter vendor's BLE SDK: the
 * descriptor of the Truly ear/forehead thermometer, added to BLEManager through its bleDevice
 * field (whose service UUID a caller may change).
 */
package com.meldarix.temperature;

import com.meldarix.api.BleDevice;

public class TPTrulyBleDevice
{
	/** The Bluetooth SIG Health Thermometer service. */
	public static final String SERVICE_UUID = "00001809-0000-1000-8000-00805f9b34fb";

	public BleDevice bleDevice = new BleDevice("TPTruly", SERVICE_UUID);
}
