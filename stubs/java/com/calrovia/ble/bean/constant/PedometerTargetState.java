/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. What the band's daily target counts.
 */
package com.calrovia.ble.bean.constant;

public enum PedometerTargetState {
	STEP,
	CALORIES,
	DISTANCE,
	EXERCISE_TIME
}
