/*
 * Stand-in for the wristband BLE SDK for A2 pedometer bands (com.calrovia.bleA2), which no registry
 * serves. Searches for A2 bands and pairs with one. This stand-in keeps what the app
 * sets and finds no band yet.
 */
package com.calrovia.bleA2;

import android.content.Context;

import com.calrovia.bleA2.bean.LsDeviceInfo;
import com.calrovia.bleA2.bean.PedometerUserInfo;
import com.calrovia.bleA2.commom.BroadcastType;
import com.calrovia.bleA2.commom.DeviceType;

import java.util.List;

public class LsBleManagerA2 {
	private Context context;
	private SearchCallbackA2 searchCallback;
	private PairCallbackA2 pairCallback;
	private PedometerUserInfo pedometerUserInfo;

	private LsBleManagerA2() {
	}

	public static LsBleManagerA2 newInstance() {
		return new LsBleManagerA2();
	}

	public void initialize(Context context) {
		this.context = context;
	}

	/** Starts a search; false if it cannot start. */
	public boolean searchLsDevice(SearchCallbackA2 callback, List<DeviceType> deviceTypes, BroadcastType broadcastType) {
		if (context == null || callback == null) {
			return false;
		}
		searchCallback = callback;
		return true;
	}

	public void stopSearch() {
		searchCallback = null;
	}

	public void pairingWithDevice(LsDeviceInfo device, PairCallbackA2 callback) {
		pairCallback = callback;
	}

	public void cancelPairingProcess() {
		pairCallback = null;
	}

	public void setPedometerUserInfo(PedometerUserInfo userInfo) {
		pedometerUserInfo = userInfo;
	}

	public void deleteMeasureDevice(String macAddress) {
	}

	public void stopDataReceiveService() {
	}

	public void unregisterBleStateChangeReceiver() {
	}
}
