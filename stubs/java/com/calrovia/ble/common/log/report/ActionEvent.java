/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. Events of a device worker that the action log records.
 */
package com.calrovia.ble.common.log.report;

public enum ActionEvent {
	Abnormal_Disconnect,
	Cancel_Reconnect
}
