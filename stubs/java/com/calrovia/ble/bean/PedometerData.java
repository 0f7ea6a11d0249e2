/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. One step record of a band: a day's or an hour's totals, or (older bands) a
 * timed sample with its sleep status.
 */
package com.calrovia.ble.bean;

public class PedometerData {
	private long utc;
	private String date;
	private int walkSteps;
	private int runSteps;
	private int exerciseTime;
	private double calories;
	private double distance;
	private int sleepStatus;
	private int intensityLevel;

	public PedometerData() {
	}

	/** Seconds since 1970 (UTC). */
	public long getUtc() {
		return utc;
	}

	public void setUtc(long utc) {
		this.utc = utc;
	}

	/** "yyyy-MM-dd HH:mm:ss". */
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getWalkSteps() {
		return walkSteps;
	}

	public void setWalkSteps(int walkSteps) {
		this.walkSteps = walkSteps;
	}

	public int getRunSteps() {
		return runSteps;
	}

	public void setRunSteps(int runSteps) {
		this.runSteps = runSteps;
	}

	/** Minutes. */
	public int getExerciseTime() {
		return exerciseTime;
	}

	public void setExerciseTime(int exerciseTime) {
		this.exerciseTime = exerciseTime;
	}

	/** Kilocalories. */
	public double getCalories() {
		return calories;
	}

	public void setCalories(double calories) {
		this.calories = calories;
	}

	/** Kilometres. */
	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	/** 0 = awake; otherwise the band's sleep phase (1 start, 2 asleep, 3 end). */
	public int getSleepStatus() {
		return sleepStatus;
	}

	public void setSleepStatus(int sleepStatus) {
		this.sleepStatus = sleepStatus;
	}

	public int getIntensityLevel() {
		return intensityLevel;
	}

	public void setIntensityLevel(int intensityLevel) {
		this.intensityLevel = intensityLevel;
	}

	@Override
	public String toString() {
		return "PedometerData [utc=" + utc + ", date=" + date + ", walkSteps=" + walkSteps + ", runSteps=" + runSteps
				+ ", exerciseTime=" + exerciseTime + ", calories=" + calories + ", distance=" + distance
				+ ", sleepStatus=" + sleepStatus + ", intensityLevel=" + intensityLevel + "]";
	}
}
