/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. The kind of a GATT operation.
 */
package com.calrovia.ble.protocol.gatt;

public enum GattOperation {
	READ,
	WRITE,
	WRITE_NO_RESPONSE,
	ENABLE_NOTIFY,
	ENABLE_INDICATE
}
