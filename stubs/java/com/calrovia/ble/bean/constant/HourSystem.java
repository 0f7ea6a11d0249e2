/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. Clock format shown on the band.
 */
package com.calrovia.ble.bean.constant;

public enum HourSystem {
	HOUR_24,
	HOUR_12
}
