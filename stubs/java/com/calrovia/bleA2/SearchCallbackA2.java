/*
 * Stand-in for the wristband BLE SDK for A2 pedometer bands (com.calrovia.bleA2), which no registry
 * serves. Told of each band that a search finds.
 */
package com.calrovia.bleA2;

import com.calrovia.bleA2.bean.LsDeviceInfo;

public interface SearchCallbackA2 {

	void onSearchResults(LsDeviceInfo lsDevice);
}
