/*
 * Stand-in for the wristband BLE SDK for A2 pedometer bands (com.calrovia.bleA2), which no registry
 * serves. Searches for A2 bands and pairs with one. This stand-in has no radio: the run puts bands
 * in range (bandInRange); a search reports each of them, on the main looper, to the app's
 * SearchCallbackA2 (a PAIR search only the bands waiting to be paired), and pairing with a band in
 * range succeeds (status 0) through its PairCallbackA2, with any other band it fails (status 1).
 */
package com.calrovia.bleA2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calrovia.bleA2.bean.LsDeviceInfo;
import com.calrovia.bleA2.bean.PedometerUserInfo;
import com.calrovia.bleA2.commom.BroadcastType;
import com.calrovia.bleA2.commom.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class LsBleManagerA2 {
	private static final List<LsDeviceInfo> inRange = new ArrayList<LsDeviceInfo>();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Context context;
	private SearchCallbackA2 searchCallback;
	private PairCallbackA2 pairCallback;
	private PedometerUserInfo pedometerUserInfo;

	private LsBleManagerA2() {
	}

	public static LsBleManagerA2 newInstance() {
		return new LsBleManagerA2();
	}

	/** The run's band is in range (pairStatus 1 while it waits to be paired); null takes every band away. */
	public static synchronized void bandInRange(LsDeviceInfo device) {
		if (device == null) {
			inRange.clear();
		} else {
			inRange.add(device);
		}
	}

	public void initialize(Context context) {
		this.context = context;
	}

	/** Starts a search; false if it cannot start. */
	public boolean searchLsDevice(SearchCallbackA2 callback, List<DeviceType> deviceTypes, final BroadcastType broadcastType) {
		if (context == null || callback == null) {
			return false;
		}
		searchCallback = callback;
		List<LsDeviceInfo> found = new ArrayList<LsDeviceInfo>();
		synchronized (LsBleManagerA2.class) {
			for (LsDeviceInfo device : inRange) {
				if (broadcastType != BroadcastType.PAIR || device.getPairStatus() == 1) {
					found.add(device);
				}
			}
		}
		for (final LsDeviceInfo device : found) {
			mainHandler.post(new Runnable() {
				public void run() {
					if (searchCallback != null) {
						searchCallback.onSearchResults(device);
					}
				}
			});
		}
		return true;
	}

	public void stopSearch() {
		searchCallback = null;
	}

	public void pairingWithDevice(final LsDeviceInfo device, PairCallbackA2 callback) {
		pairCallback = callback;
		final boolean inReach;
		synchronized (LsBleManagerA2.class) {
			inReach = inRange.contains(device);
		}
		mainHandler.post(new Runnable() {
			public void run() {
				if (pairCallback != null) {
					if (inReach) {
						device.setPairStatus(0);
					}
					pairCallback.onPairResults(device, inReach ? 0 : 1);
				}
			}
		});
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
