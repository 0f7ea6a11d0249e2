/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. A message the app pushes to a band: a command value and its bytes.
 */
package com.calrovia.ble.bean;

public abstract class DeviceMessage {
	protected int cmd;

	public abstract byte[] getData();
}
