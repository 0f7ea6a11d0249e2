/*
 * Stand-in for com.meldarix.api.WeightScaleData of the meter vendor's BLE SDK: one reading of a
 * weight scale (kg). Only the type is used by the app.
 */
package com.meldarix.api;

public class WeightScaleData
{
	private final float weight;

	public WeightScaleData(float weight)
	{
		this.weight = weight;
	}

	public float getWeight()
	{
		return weight;
	}
}
