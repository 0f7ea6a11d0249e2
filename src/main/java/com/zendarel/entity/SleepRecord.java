/*
 * Carries one sleep night between the database, the upload code and Android components. It is
 * built either by the no-arg constructor plus setters or by the nine-argument constructor. It
 * crosses process or component boundaries as a Parcelable, and writeToParcel and the private
 * Parcel constructor must handle the ten fields in the same order.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One night of a user's sleep from a wristband, as kept in the local database and uploaded.
 * sleepStartTime and sleepEndTime are "yyyy/MM/dd HH:mm:ss"; lightMinutes, deepMinutes and
 * awakeMinutes are the minutes in each state; sleepLevel is the night's curve, a JSON array of
 * {sleepTime, sleepLevel}. updateFlag 1 means not uploaded yet, 0 uploaded; serverId 0 means no
 * server id yet; sleepRecordId is the local row id.
 */
public class SleepRecord implements Parcelable
{
	/**
	 * Every field has a default, so a record made by the no-arg constructor has empty Strings
	 * rather than null, and zeros elsewhere.
	 */
	private int userId = 0;
	private String sleepStartTime = "";
	private String sleepEndTime = "";
	private int lightMinutes = 0;
	private int deepMinutes = 0;
	private int awakeMinutes = 0;
	private String sleepLevel = "";
	private int serverId = 0;
	private int updateFlag = 0;
	/**
	 * The full constructor never sets this, so it stays 0 until setSleepRecordId is called after
	 * the row id is known.
	 */
	private int sleepRecordId = 0;

	public SleepRecord()
	{
	}

	/**
	 * Takes every field except sleepRecordId. A record built here therefore has local row id 0.
	 */
	public SleepRecord(int userId, String sleepStartTime, String sleepEndTime, int lightMinutes, int deepMinutes,
			int awakeMinutes, String sleepLevel, int serverId, int updateFlag)
	{
		this.userId = userId;
		this.sleepStartTime = sleepStartTime;
		this.sleepEndTime = sleepEndTime;
		this.lightMinutes = lightMinutes;
		this.deepMinutes = deepMinutes;
		this.awakeMinutes = awakeMinutes;
		this.sleepLevel = sleepLevel;
		this.serverId = serverId;
		this.updateFlag = updateFlag;
	}

	public int getUserId() { return userId; }
	public void setUserId(int userId) { this.userId = userId; }

	public String getSleepStartTime() { return sleepStartTime; }
	public void setSleepStartTime(String sleepStartTime) { this.sleepStartTime = sleepStartTime; }

	public String getSleepEndTime() { return sleepEndTime; }
	public void setSleepEndTime(String sleepEndTime) { this.sleepEndTime = sleepEndTime; }

	public int getLightMinutes() { return lightMinutes; }
	public void setLightMinutes(int lightMinutes) { this.lightMinutes = lightMinutes; }

	public int getDeepMinutes() { return deepMinutes; }
	public void setDeepMinutes(int deepMinutes) { this.deepMinutes = deepMinutes; }

	public int getAwakeMinutes() { return awakeMinutes; }
	public void setAwakeMinutes(int awakeMinutes) { this.awakeMinutes = awakeMinutes; }

	public String getSleepLevel() { return sleepLevel; }
	public void setSleepLevel(String sleepLevel) { this.sleepLevel = sleepLevel; }

	public int getServerId() { return serverId; }
	public void setServerId(int serverId) { this.serverId = serverId; }

	public int getUpdateFlag() { return updateFlag; }
	public void setUpdateFlag(int updateFlag) { this.updateFlag = updateFlag; }

	public int getSleepRecordId() { return sleepRecordId; }
	public void setSleepRecordId(int sleepRecordId) { this.sleepRecordId = sleepRecordId; }

	/**
	 * Returns 0 because the record holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here is the wire format. The private constructor reads the same ten values
	 * in the same order, so adding or moving a field means changing both together, or values shift
	 * into the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(userId);
		out.writeString(sleepStartTime);
		out.writeString(sleepEndTime);
		out.writeInt(lightMinutes);
		out.writeInt(deepMinutes);
		out.writeInt(awakeMinutes);
		out.writeString(sleepLevel);
		out.writeInt(serverId);
		out.writeInt(updateFlag);
		out.writeInt(sleepRecordId);
	}

	/**
	 * Android uses this CREATOR to rebuild records from a Parcel and to size arrays of them.
	 */
	public static final Parcelable.Creator<SleepRecord> CREATOR = new Parcelable.Creator<SleepRecord>() {
		public SleepRecord createFromParcel(Parcel in) {
			return new SleepRecord(in);
		}

		public SleepRecord[] newArray(int size) {
			return new SleepRecord[size];
		}
	};

	/**
	 * A String field set to null by a setter is written as null and read back as null. The
	 * empty-string defaults therefore do not survive in that case.
	 */
	private SleepRecord(Parcel in) {
		userId = in.readInt();
		sleepStartTime = in.readString();
		sleepEndTime = in.readString();
		lightMinutes = in.readInt();
		deepMinutes = in.readInt();
		awakeMinutes = in.readInt();
		sleepLevel = in.readString();
		serverId = in.readInt();
		updateFlag = in.readInt();
		sleepRecordId = in.readInt();
	}
}
