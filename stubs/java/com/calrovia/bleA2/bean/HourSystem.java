/*
 * Stand-in for the wristband BLE SDK for A2 pedometer bands (com.calrovia.bleA2), which no registry
 * serves. Clock format shown on the band.
 */
package com.calrovia.bleA2.bean;

public enum HourSystem {
	HOUR_24,
	HOUR_12
}
