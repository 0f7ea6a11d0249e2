/*
 * Stand-in for the wristband BLE SDK for A2 pedometer bands (com.calrovia.bleA2), which no registry
 * serves. Connection states that the A2 SDK reports.
 */
package com.calrovia.bleA2;

public enum DeviceConnectState {
	UNKNOWN,
	CONNECTING,
	CONNECTED_SUCCESS,
	CONNECTED_FAILED,
	DISCONNECTED
}
