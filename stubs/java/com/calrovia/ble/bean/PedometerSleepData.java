/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. Raw sleep values from a band: one value per 5 minutes from utc on (0xFF
 * where the band has none).
 */
package com.calrovia.ble.bean;

import java.util.ArrayList;
import java.util.List;

public class PedometerSleepData {
	private long utc;
	private List<Integer> sleeps = new ArrayList<Integer>();

	public PedometerSleepData() {
	}

	/** Seconds since 1970 (UTC) of the first value. */
	public long getUtc() {
		return utc;
	}

	public void setUtc(long utc) {
		this.utc = utc;
	}

	public List<Integer> getSleeps() {
		return sleeps;
	}

	public void setSleeps(List<Integer> sleeps) {
		this.sleeps = sleeps;
	}

	@Override
	public String toString() {
		return "PedometerSleepData [utc=" + utc + ", sleeps=" + sleeps + "]";
	}
}
