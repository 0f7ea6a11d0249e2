/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. How a device's characteristics are to be enabled.
 */
package com.calrovia.ble.protocol.worker;

import com.calrovia.ble.protocol.gatt.GattOperation;

public class DeviceProfile {
	private GattOperation enableMode = GattOperation.ENABLE_INDICATE;

	/** ENABLE_INDICATE or ENABLE_NOTIFY. */
	public GattOperation getEnableMode() {
		return enableMode;
	}
}
