/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. What the app is told while LsBleManager's data service runs; each method does
 * nothing unless the app overrides it.
 */
package com.calrovia.ble;

import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.PacketProfile;

public abstract class ReceiveDataCallback {

	/** A band connected or dropped; broadcastId names it. */
	public void onDeviceConnectStateChange(DeviceConnectState connectState, String broadcastId) {
	}

	/**
	 * A packet: PedometerInfo (PEDOMETER_DEVIE_INFO), List of PedometerData (DAILY_/PER_HOUR_
	 * MEASUREMENT_DATA), PedometerHeartRateData (HEART_RATE_DATA) or PedometerSleepData (SLEEP_DATA).
	 */
	public void onReceivePedometerMeasureData(Object data, PacketProfile packetProfile, String macAddress) {
	}

	/** A timed step sample of the older bands. */
	public void onReceivePedometerData(PedometerData pedometerData) {
	}
}
