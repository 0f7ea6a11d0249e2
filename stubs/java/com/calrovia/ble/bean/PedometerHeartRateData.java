/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. Heart rates from a band: one value per 5 minutes from utc on.
 */
package com.calrovia.ble.bean;

import java.util.ArrayList;
import java.util.List;

public class PedometerHeartRateData {
	private long utc;
	private List<Integer> heartRates = new ArrayList<Integer>();

	public PedometerHeartRateData() {
	}

	/** Seconds since 1970 (UTC) of the first value. */
	public long getUtc() {
		return utc;
	}

	public void setUtc(long utc) {
		this.utc = utc;
	}

	public List<Integer> getHeartRates() {
		return heartRates;
	}

	public void setHeartRates(List<Integer> heartRates) {
		this.heartRates = heartRates;
	}

	@Override
	public String toString() {
		return "PedometerHeartRateData [utc=" + utc + ", heartRates=" + heartRates + "]";
	}
}
