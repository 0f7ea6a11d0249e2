/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. The wearer's profile that the app writes to a band.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.HourSystem;
import com.calrovia.ble.bean.constant.LengthUnit;
import com.calrovia.ble.bean.constant.PedometerTargetState;

public class PedometerUserInfo {
	private float height;
	private float stride;
	private float weight;
	private String weightUnit;
	private LengthUnit lengthUnit;
	private HourSystem hourSystem;
	private int age;
	private boolean enableHeartRateDetect;
	private int weekTargetSteps;
	private PedometerTargetState targetState;
	private String macAddress;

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

	public void setAge(int age) {
		this.age = age;
	}

	public void setEnableHeartRateDetect(boolean enableHeartRateDetect) {
		this.enableHeartRateDetect = enableHeartRateDetect;
	}

	public void setWeekTargetSteps(int weekTargetSteps) {
		this.weekTargetSteps = weekTargetSteps;
	}

	public void setTargetState(PedometerTargetState targetState) {
		this.targetState = targetState;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
}
