/*
 * Stand-in for the wristband BLE SDK for A2 pedometer bands (com.calrovia.bleA2), which no registry
 * serves. The wearer's profile that the app writes to an A2 band.
 */
package com.calrovia.bleA2.bean;

public class PedometerUserInfo {
	private float height;
	private float stride;
	private float weight;
	private String weightUnit;
	private LengthUnit lengthUnit;
	private HourSystem hourSystem;

	public PedometerUserInfo() {
	}

	/** Metres. */
	public void setHeight(float height) {
		this.height = height;
	}

	/** Metres. */
	public void setStride(float stride) {
		this.stride = stride;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public void setWeightUnit(String weightUnit) {
		this.weightUnit = weightUnit;
	}

	public void setLengthUnit(LengthUnit lengthUnit) {
		this.lengthUnit = lengthUnit;
	}

	public void setHourSystem(HourSystem hourSystem) {
		this.hourSystem = hourSystem;
	}
}
