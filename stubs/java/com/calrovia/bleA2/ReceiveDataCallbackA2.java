/*
 * Stand-in for the wristband BLE SDK for A2 pedometer bands (com.calrovia.bleA2), which no registry
 * serves. What the app is told while an A2 band sends data; each method does nothing
 * unless the app overrides it.
 */
package com.calrovia.bleA2;

import com.calrovia.bleA2.bean.PedometerData;
import com.calrovia.bleA2.protocol.OnProtocolHandleListener;

public abstract class ReceiveDataCallbackA2 {

	public void onReceiveDataComplete(OnProtocolHandleListener.UploadResultsStatus status) {
	}

	public void onDeviceConnectStateChange(DeviceConnectState connectState, String broadcastId) {
	}

	public void onReceivePedometerData(PedometerData pedometerData) {
	}
}
