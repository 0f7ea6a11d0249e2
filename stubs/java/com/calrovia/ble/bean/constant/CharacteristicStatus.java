/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. Outcome of enabling or disabling a characteristic's notifications.
 */
package com.calrovia.ble.bean.constant;

public enum CharacteristicStatus {
	ENABLE_DONE,
	DISABLE_DONE
}
