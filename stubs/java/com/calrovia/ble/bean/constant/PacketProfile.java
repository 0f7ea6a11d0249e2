/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. Kinds of packet a band sends; each has a command value of its own
 * (the numbers are this stand-in's).
 */
package com.calrovia.ble.bean.constant;

public enum PacketProfile {
	UNKNOWN(0x00),
	PEDOMETER_DEVIE_INFO(0x01),
	DAILY_MEASUREMENT_DATA(0x51),
	PER_HOUR_MEASUREMENT_DATA(0x57),
	HEART_RATE_DATA(0x73),
	SLEEP_DATA(0x52),
	PUSH_DEVICE_MESSAGE(0x7D);

	private final int commndValue;

	PacketProfile(int commndValue) {
		this.commndValue = commndValue;
	}

	public int getCommndValue() {
		return commndValue;
	}
}
