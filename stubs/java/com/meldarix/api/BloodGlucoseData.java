/*
 * Stand-in for com.meldarix.api.BloodGlucoseData of the meter vendor's BLE SDK: one reading of a
 * glucose meter (glucose and cholesterol in mg/dL).
 */
package com.meldarix.api;

public class BloodGlucoseData
{
	private final int glu;
	private final int chol;

	public BloodGlucoseData(int glu, int chol)
	{
		this.glu = glu;
		this.chol = chol;
	}

	public int getGlu()
	{
		return glu;
	}

	public int getChol()
	{
		return chol;
	}
}
