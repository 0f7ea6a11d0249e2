/*
 * Stand-in for the wristband BLE SDK for A2 pedometer bands (com.calrovia.bleA2), which no registry
 * serves. How a data transfer from a band ended.
 */
package com.calrovia.bleA2.protocol;

public interface OnProtocolHandleListener {

	enum UploadResultsStatus {
		UPLOAD_SUCCESSFULLY,
		UPLOAD_FAILED
	}
}
