/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. The GATT services the SDK talks to (Bluetooth SIG 16-bit UUIDs: FEE7 for
 * the WeChat protocol, 180A for device information).
 */
package com.calrovia.ble.protocol;

import java.util.UUID;

public class ServiceUuids {
	public static final UUID PEDOMETER_SERVICE_UUID_WECHAT = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
	public static final UUID DEVICEINFO_SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
}
