/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. Whether a device worker is busy.
 */
package com.calrovia.ble.common;

public enum WorkerStatus {
	FREE,
	WORKING
}
