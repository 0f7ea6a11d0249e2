/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. Connection states that LsBleManager reports for a band.
 */
package com.calrovia.ble.bean.constant;

public enum DeviceConnectState {
	UNKNOWN,
	CONNECTING,
	CONNECTED_SUCCESS,
	CONNECTED_FAILED,
	DISCONNECTED
}
