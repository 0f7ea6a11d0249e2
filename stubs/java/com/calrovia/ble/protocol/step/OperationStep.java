/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. The steps of a device worker's connection setup.
 */
package com.calrovia.ble.protocol.step;

public enum OperationStep {
	SET_INDICATE_FOR_CHARACTERISTICS,
	WRITE_AUTH_RESPONSE,
	WRITE_AUTH_RESPONSE_FOR_WECHAT,
	WRITE_INIT_RESPONSE_FOR_WECHAT
}
