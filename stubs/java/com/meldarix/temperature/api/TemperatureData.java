/*
 * Stand-in for com.meldarix.temperature.api.TemperatureData of the temperature BLE device SDK (not
 * available): one reading of a thermometer. location is the Health Thermometer temperature-type
 * code (0x02 body, 0x09 tympanum/ear); count numbers the readings so that repeats can be dropped.
 */
package com.meldarix.temperature.api;

public class TemperatureData {
	private final float temperature;
	private final int location;
	private final int count;
	private final String name;
	private final String macAddress;

	public TemperatureData(float temperature, int location, int count, String name, String macAddress) {
		this.temperature = temperature;
		this.location = location;
		this.count = count;
		this.name = name;
		this.macAddress = macAddress;
	}

	public float getTemperature() {
		return temperature;
	}

	public int getLocation() {
		return location;
	}

	public int getCount() {
		return count;
	}

	public String getName() {
		return name;
	}

	public String getMacAddress() {
		return macAddress;
	}
}
