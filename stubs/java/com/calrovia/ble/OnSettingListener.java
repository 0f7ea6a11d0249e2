/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. Outcome of writing a setting to a band.
 */
package com.calrovia.ble;

public interface OnSettingListener {

	void onFailure(int errorCode);

	void onSuccess(String macAddress);
}
