/*
 * Stand-in for the wristband BLE SDK for A2 pedometer bands (com.calrovia.bleA2), which no registry
 * serves. How a band advertises: PAIR while it waits to be paired, NORMAL otherwise.
 */
package com.calrovia.bleA2.commom;

public enum BroadcastType {
	PAIR,
	NORMAL,
	ALL
}
