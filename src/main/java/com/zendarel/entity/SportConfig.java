/*
 * Holds one user's sport settings. It is filled by the no-arg constructor with setters, or by the
 * nine-argument constructor, and passed between Android components as a Parcelable. writeToParcel
 * and the private Parcel constructor share one fixed field order: three ints followed by six
 * Strings.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's sport settings, as kept in the local database and uploaded: the daily step target and
 * the exercise reminder (interval in minutes, start and end time, LED and shock switches),
 * whether the band measures continuously, and when the settings were made. SportSet sends the
 * reminder fields as 0, "0" or null.
 */
public class SportConfig implements Parcelable
{
	/**
	 * Only the ints have defaults. The six String fields start as null, so a config made by the
	 * no-arg constructor returns null from every String getter until it is set.
	 */
	private int userId = 0;
	private int targetFootSteps = 0;
	private int remindInterval = 0;
	private String remindStartTime;
	private String remindEndTime;
	private String remindLEDStatus;
	private String remindShockStatus;
	private String continuousMeasureStatus;
	private String configTime;

	public SportConfig()
	{
	}

	/**
	 * The constructor stores the values as given. With the reminder values SportSet sends (0, "0"
	 * or null), remindInterval can be 0 and the String fields can be null.
	 */
	public SportConfig(int userId, int targetFootSteps, int remindInterval, String remindStartTime,
			String remindEndTime, String remindLEDStatus, String remindShockStatus, String continuousMeasureStatus,
			String configTime)
	{
		this.userId = userId;
		this.targetFootSteps = targetFootSteps;
		this.remindInterval = remindInterval;
		this.remindStartTime = remindStartTime;
		this.remindEndTime = remindEndTime;
		this.remindLEDStatus = remindLEDStatus;
		this.remindShockStatus = remindShockStatus;
		this.continuousMeasureStatus = continuousMeasureStatus;
		this.configTime = configTime;
	}

	public int getUserId() { return userId; }
	public void setUserId(int userId) { this.userId = userId; }

	public int getTargetFootSteps() { return targetFootSteps; }
	public void setTargetFootSteps(int targetFootSteps) { this.targetFootSteps = targetFootSteps; }

	public int getRemindInterval() { return remindInterval; }
	public void setRemindInterval(int remindInterval) { this.remindInterval = remindInterval; }

	public String getRemindStartTime() { return remindStartTime; }
	public void setRemindStartTime(String remindStartTime) { this.remindStartTime = remindStartTime; }

	public String getRemindEndTime() { return remindEndTime; }
	public void setRemindEndTime(String remindEndTime) { this.remindEndTime = remindEndTime; }

	public String getRemindLEDStatus() { return remindLEDStatus; }
	public void setRemindLEDStatus(String remindLEDStatus) { this.remindLEDStatus = remindLEDStatus; }

	public String getRemindShockStatus() { return remindShockStatus; }
	public void setRemindShockStatus(String remindShockStatus) { this.remindShockStatus = remindShockStatus; }

	public String getContinuousMeasureStatus() { return continuousMeasureStatus; }
	public void setContinuousMeasureStatus(String continuousMeasureStatus) { this.continuousMeasureStatus = continuousMeasureStatus; }

	public String getConfigTime() { return configTime; }
	public void setConfigTime(String configTime) { this.configTime = configTime; }

	/**
	 * Returns 0 because no file descriptors are held.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The private constructor must read the fields in this same order: the three ints, then
	 * remindStartTime through configTime. A mismatch moves values into neighbouring fields without
	 * any error.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(userId);
		out.writeInt(targetFootSteps);
		out.writeInt(remindInterval);
		out.writeString(remindStartTime);
		out.writeString(remindEndTime);
		out.writeString(remindLEDStatus);
		out.writeString(remindShockStatus);
		out.writeString(continuousMeasureStatus);
		out.writeString(configTime);
	}

	/**
	 * Android uses this CREATOR to rebuild SportConfig objects from a Parcel.
	 */
	public static final Parcelable.Creator<SportConfig> CREATOR = new Parcelable.Creator<SportConfig>() {
		public SportConfig createFromParcel(Parcel in) {
			return new SportConfig(in);
		}

		public SportConfig[] newArray(int size) {
			return new SportConfig[size];
		}
	};

	/**
	 * Null Strings written by writeToParcel come back as null here, so receivers must allow null
	 * in every String field.
	 */
	private SportConfig(Parcel in) {
		userId = in.readInt();
		targetFootSteps = in.readInt();
		remindInterval = in.readInt();
		remindStartTime = in.readString();
		remindEndTime = in.readString();
		remindLEDStatus = in.readString();
		remindShockStatus = in.readString();
		continuousMeasureStatus = in.readString();
		configTime = in.readString();
	}
}
