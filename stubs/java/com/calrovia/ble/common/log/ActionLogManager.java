/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. Records a device worker's events in the log.
 */
package com.calrovia.ble.common.log;

import android.util.Log;

import com.calrovia.ble.common.log.report.ActionEvent;

public class ActionLogManager {
	private static final String TAG = "ActionLogManager";
	private static ActionLogManager instance;

	private ActionLogManager() {
	}

	public static synchronized ActionLogManager getInstance() {
		if (instance == null) {
			instance = new ActionLogManager();
		}
		return instance;
	}

	public void addActionEvent(String deviceId, ActionEvent event, boolean result, String info, String remark) {
		Log.d(TAG, deviceId + " " + event + " " + result + " " + info + (remark != null ? " " + remark : ""));
	}
}
