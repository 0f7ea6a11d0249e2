/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. The SDK's log: a line tagged with the class of the object that writes it.
 */
package com.calrovia.ble.common.log;

import android.util.Log;

public class BleLogger {

	/** level 1 = error, otherwise debug. */
	public static void log(Object owner, String message, int level) {
		String tag = owner != null ? owner.getClass().getSimpleName() : "BleLogger";
		if (level == 1) {
			Log.e(tag, message);
		} else {
			Log.d(tag, message);
		}
	}
}
