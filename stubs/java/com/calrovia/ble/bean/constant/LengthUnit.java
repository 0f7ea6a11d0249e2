/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. Distance unit shown on the band.
 */
package com.calrovia.ble.bean.constant;

public enum LengthUnit {
	KILOMETER,
	MILE
}
