/*
 * Stand-in for the wristband BLE SDK for A2 pedometer bands (com.calrovia.bleA2), which no registry
 * serves. Kinds of device a search looks for.
 */
package com.calrovia.bleA2.commom;

public enum DeviceType {
	PEDOMETER
}
