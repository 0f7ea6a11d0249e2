/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. Protocol a device worker speaks.
 */
package com.calrovia.ble.bean.constant;

public enum ProtocolType {
	A2,
	A5,
	WECHAT_WEIGHT_SCALE
}
