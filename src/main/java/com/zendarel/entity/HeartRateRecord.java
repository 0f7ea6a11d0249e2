/*
 * Holds one day's heart-rate row and carries it between Android components as a Parcelable. The
 * public constructor fills every field except heartRateId, which stays 0 until setHeartRateId is
 * called. writeToParcel and the private Parcel constructor move all seven fields in one fixed
 * order, so a copy keeps the local row id as well.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One day of a user's heart rates from a wristband, as kept in the local database (and its temp
 * table while a band syncs) and uploaded. heartRateDate is "yyyy/MM/dd"; heartRateValueArray is
 * 288 comma-separated values, one per 5 minutes from 00:00 (0 or -1 where the band measured
 * nothing). updateFlag 1 means not uploaded yet, 0 uploaded; serverId 0 means no server id yet;
 * lastUpdate is "yyyy/MM/dd HH:mm:ss"; heartRateId is the local row id.
 */
public class HeartRateRecord implements Parcelable
{
	/**
	 * All fields start at 0 or "", so a record from the no-argument constructor has no date, no
	 * values, no server id and updateFlag 0, which the class comment defines as uploaded.
	 */
	private int userId = 0;
	private String heartRateDate = "";
	private String heartRateValueArray = "";
	private int serverId = 0;
	private int updateFlag = 0;
	private String lastUpdate = "";
	private int heartRateId = 0;

	public HeartRateRecord()
	{
	}

	/**
	 * Values are stored as passed; nothing checks that heartRateValueArray holds 288 entries or
	 * that the dates match their formats.
	 */
	public HeartRateRecord(int userId, String heartRateDate, String heartRateValueArray, int serverId,
			int updateFlag, String lastUpdate)
	{
		this.userId = userId;
		this.heartRateDate = heartRateDate;
		this.heartRateValueArray = heartRateValueArray;
		this.serverId = serverId;
		this.updateFlag = updateFlag;
		this.lastUpdate = lastUpdate;
	}

	public int getUserId() { return userId; }
	public void setUserId(int userId) { this.userId = userId; }

	public String getHeartRateDate() { return heartRateDate; }
	public void setHeartRateDate(String heartRateDate) { this.heartRateDate = heartRateDate; }

	public String getHeartRateValueArray() { return heartRateValueArray; }
	public void setHeartRateValueArray(String heartRateValueArray) { this.heartRateValueArray = heartRateValueArray; }

	public int getServerId() { return serverId; }
	public void setServerId(int serverId) { this.serverId = serverId; }

	public int getUpdateFlag() { return updateFlag; }
	public void setUpdateFlag(int updateFlag) { this.updateFlag = updateFlag; }

	public String getLastUpdate() { return lastUpdate; }
	public void setLastUpdate(String lastUpdate) { this.lastUpdate = lastUpdate; }

	public int getHeartRateId() { return heartRateId; }
	public void setHeartRateId(int heartRateId) { this.heartRateId = heartRateId; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This order is the Parcel layout: int, two strings, two ints, a string, an int. The
		// private Parcel constructor reads in exactly this order, so any new field must go at the
		// same position in both.
		out.writeInt(userId);
		out.writeString(heartRateDate);
		out.writeString(heartRateValueArray);
		out.writeInt(serverId);
		out.writeInt(updateFlag);
		out.writeString(lastUpdate);
		out.writeInt(heartRateId);
	}

	public static final Parcelable.Creator<HeartRateRecord> CREATOR = new Parcelable.Creator<HeartRateRecord>() {
		public HeartRateRecord createFromParcel(Parcel in) {
			// Delegates to the private constructor, which is the only way a Parcel turns back into
			// a record.
			return new HeartRateRecord(in);
		}

		public HeartRateRecord[] newArray(int size) {
			return new HeartRateRecord[size];
		}
	};

	private HeartRateRecord(Parcel in) {
		userId = in.readInt();
		heartRateDate = in.readString();
		heartRateValueArray = in.readString();
		serverId = in.readInt();
		updateFlag = in.readInt();
		lastUpdate = in.readString();
		heartRateId = in.readInt();
	}
}
