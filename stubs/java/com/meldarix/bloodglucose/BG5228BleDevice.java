/*
 * Stand-in for com.meldarix.bloodglucose.BG5228BleDevice of the meter vendor's BLE SDK: the
 * descriptor of the BG5228 glucose meter, added to BLEManager through its bleDevice field.
 */
package com.meldarix.bloodglucose;

import com.meldarix.api.BleDevice;

public class BG5228BleDevice
{
	/** The Bluetooth SIG Glucose service. */
	public static final String SERVICE_UUID = "00001808-0000-1000-8000-00805f9b34fb";

	public BleDevice bleDevice = new BleDevice("BG5228", SERVICE_UUID);
}
