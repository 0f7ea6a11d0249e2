/*
 * Carries one blood pressure record between the local store, the screens and the upload code, and
 * can be passed between Android components as a Parcelable. The ten fields are written by
 * writeToParcel and read back by the private Parcel constructor in one fixed order: six Strings,
 * then four ints. CREATOR lets the platform rebuild single records and arrays of them. Unlike the
 * glucose record, every field is set by the full constructor.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One blood pressure record of a user, as kept in the local database and uploaded to
 * BloodPreasure.asmx. Dates are "yyyy/MM/dd HH:mm:ss"; SBP, DBP (mmHg) and pulse (beats/min) are
 * numeric Strings. IRPDFlag is the meter's irregular pulse detection flag (1 detected, 0 not).
 * updateFlag 1 means not uploaded yet, 0 uploaded; serverId 0 means no server id yet.
 * Not the same class as com.meldarix.api.BloodPressureData, the meter SDK's reading.
 */
public class BloodPressureData implements Parcelable
{
	private String userId = "";
	private String date = "";
	private String SBP = "";
	private String DBP = "";
	private String pulse = "";
	private String remark = "";
	private int IRPDFlag = 0;
	private int serverId = 0;
	private int updateFlag = 0;
	private int recordId = 0;

	public BloodPressureData()
	{
	}

	/**
	 * Takes all ten fields in the same order as the parcel layout. Nothing is checked, so SBP, DBP
	 * and pulse may hold any text.
	 */
	public BloodPressureData(String userId, String date, String SBP, String DBP, String pulse, String remark,
			int IRPDFlag, int serverId, int updateFlag, int recordId)
	{
		this.userId = userId;
		this.date = date;
		this.SBP = SBP;
		this.DBP = DBP;
		this.pulse = pulse;
		this.remark = remark;
		this.IRPDFlag = IRPDFlag;
		this.serverId = serverId;
		this.updateFlag = updateFlag;
		this.recordId = recordId;
	}

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }

	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }

	public String getSBP() { return SBP; }
	public void setSBP(String SBP) { this.SBP = SBP; }

	public String getDBP() { return DBP; }
	public void setDBP(String DBP) { this.DBP = DBP; }

	public String getPulse() { return pulse; }
	public void setPulse(String pulse) { this.pulse = pulse; }

	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }

	public int getIRPDFlag() { return IRPDFlag; }
	public void setIRPDFlag(int IRPDFlag) { this.IRPDFlag = IRPDFlag; }

	public int getServerId() { return serverId; }
	public void setServerId(int serverId) { this.serverId = serverId; }

	public int getUpdateFlag() { return updateFlag; }
	public void setUpdateFlag(int updateFlag) { this.updateFlag = updateFlag; }

	public int getRecordId() { return recordId; }
	public void setRecordId(int recordId) { this.recordId = recordId; }

	/**
	 * Returns 0 because no file descriptors are written to the parcel.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// IRPDFlag is written before serverId. The Parcel constructor must read them in that
		// order, or the flag and the ids trade places.
		out.writeString(userId);
		out.writeString(date);
		out.writeString(SBP);
		out.writeString(DBP);
		out.writeString(pulse);
		out.writeString(remark);
		out.writeInt(IRPDFlag);
		out.writeInt(serverId);
		out.writeInt(updateFlag);
		out.writeInt(recordId);
	}

	private BloodPressureData(Parcel in)
	{
		// Reads fields by position in writeToParcel order, so any change to one of the two methods
		// must be mirrored in the other.
		userId = in.readString();
		date = in.readString();
		SBP = in.readString();
		DBP = in.readString();
		pulse = in.readString();
		remark = in.readString();
		IRPDFlag = in.readInt();
		serverId = in.readInt();
		updateFlag = in.readInt();
		recordId = in.readInt();
	}

	public static final Parcelable.Creator<BloodPressureData> CREATOR = new Parcelable.Creator<BloodPressureData>()
	{
		public BloodPressureData createFromParcel(Parcel in)
		{
			return new BloodPressureData(in);
		}

		public BloodPressureData[] newArray(int size)
		{
			return new BloodPressureData[size];
		}
	};

	/**
	 * Leaves out remark and IRPDFlag, and shows the reading as SBP/DBP, for example "120/80".
	 */
	@Override
	public String toString()
	{
		return "BloodPressureData[" + userId + " " + date + " " + SBP + "/" + DBP + " pulse=" + pulse
				+ " serverId=" + serverId + " updateFlag=" + updateFlag + " recordId=" + recordId + "]";
	}
}
