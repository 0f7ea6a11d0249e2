/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. Scans for devices on behalf of the device workers.
 */
package com.calrovia.ble.protocol.worker;

import com.calrovia.ble.bean.LsDeviceInfo;

public class ScanManager {

	/** Goes back to scanning for targetDevice, which worker gave up on. */
	public void resumeScan(LsDeviceInfo targetDevice, Object worker) {
	}
}
