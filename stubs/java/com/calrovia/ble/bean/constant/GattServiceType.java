/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. Which GATT services LsBleManager enables for a band.
 */
package com.calrovia.ble.bean.constant;

public enum GattServiceType {
	ALL,
	USER_DEFINED
}
