/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. Why a device worker disconnected.
 */
package com.calrovia.ble.bean.constant;

public enum DisconnectStatus {
	NONE,
	REQUEST,
	ABNORMAL
}
