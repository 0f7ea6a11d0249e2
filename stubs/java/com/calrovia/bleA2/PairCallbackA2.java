/*
 * Stand-in for the wristband BLE SDK for A2 pedometer bands (com.calrovia.bleA2), which no registry
 * serves. Told how pairing with a band ended (status 0 = paired).
 */
package com.calrovia.bleA2;

import com.calrovia.bleA2.bean.LsDeviceInfo;

public interface PairCallbackA2 {

	void onPairResults(LsDeviceInfo lsDevice, int status);
}
