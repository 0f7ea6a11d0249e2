/*
 * Stand-in for the wristband BLE SDK for A2 pedometer bands (com.calrovia.bleA2), which no registry
 * serves. A band that a search found: what the A5 SDK's LsDeviceInfo holds, and its pairing state.
 */
package com.calrovia.bleA2.bean;

public class LsDeviceInfo extends com.calrovia.ble.bean.LsDeviceInfo {
	private int pairStatus;

	/** 1 = the band waits to be paired, 0 = it does not. */
	public int getPairStatus() {
		return pairStatus;
	}

	public void setPairStatus(int pairStatus) {
		this.pairStatus = pairStatus;
	}

	public String toString() {
		return super.toString() + " pairStatus=" + pairStatus;
	}
}
