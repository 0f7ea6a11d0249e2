/*
 * Stand-in for com.meldarix.api.TemperatureData of the meter vendor's BLE SDK: one reading of a
 * thermometer (degrees Celsius), the measuring location code (2, 9 … as the SDK numbers them) and
 * the meter's running count, which tells a new reading from a repeated one.
 */
package com.meldarix.api;

public class TemperatureData
{
	private final float temperature;
	private final int location;
	private final int count;

	public TemperatureData(float temperature, int location, int count)
	{
		this.temperature = temperature;
		this.location = location;
		this.count = count;
	}

	public float getTemperature()
	{
		return temperature;
	}

	public int getLocation()
	{
		return location;
	}

	public int getCount()
	{
		return count;
	}
}
