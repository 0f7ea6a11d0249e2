/*
 * Stand-in for com.meldarix.api.BloodPressureData of the meter vendor's BLE SDK: one reading of a
 * blood pressure monitor (mmHg, beats per minute, irregular pulse flag). The app reads no member.
 */
package com.meldarix.api;

public class BloodPressureData
{
	private final int systolic;
	private final int diastolic;
	private final int pulse;
	private final int irregularPulse;

	public BloodPressureData(int systolic, int diastolic, int pulse, int irregularPulse)
	{
		this.systolic = systolic;
		this.diastolic = diastolic;
		this.pulse = pulse;
		this.irregularPulse = irregularPulse;
	}

	public int getSystolic() { return systolic; }
	public int getDiastolic() { return diastolic; }
	public int getPulse() { return pulse; }
	public int getIrregularPulse() { return irregularPulse; }
}
