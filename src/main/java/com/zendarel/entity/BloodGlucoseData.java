/*
 * Carries one glucose record between the local store, the screens and the upload code, and can be
 * passed between Android components as a Parcelable. writeToParcel and the private Parcel
 * constructor must list the nine fields in the same order and with the same types, because a
 * Parcel is read back by position. CREATOR is what the platform calls to rebuild a record or an
 * array of them. Fields start as "" and 0, so a record made with the empty constructor holds no
 * null Strings until a setter puts one in.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One blood glucose record of a user, as kept in the local database and uploaded to
 * BloodSugar.asmx. Dates are "yyyy/MM/dd HH:mm:ss". measurePeriod holds the period index as a
 * String ("13" stomach empty, "14" before meal, "15" after meal; older records 0-12), glu the
 * value in mg/dL as a String. updateFlag 1 means not uploaded yet, 0 uploaded; serverId 0 means
 * the server has not given the record an id yet.
 */
public class BloodGlucoseData implements Parcelable
{
	private String userId = "";
	private String date = "";
	private String measurePeriod = "";
	private String glu = "";
	private String chol = "";
	private String remark = "";
	private int serverId = 0;
	private int updateFlag = 0;
	private int recordId = 0;

	public BloodGlucoseData()
	{
	}

	/**
	 * Sets every field except chol, which stays "" here and can only be filled through setCHOL.
	 */
	public BloodGlucoseData(String userId, String date, String measurePeriod, String glu, String remark,
			int serverId, int updateFlag, int recordId)
	{
		this.userId = userId;
		this.date = date;
		this.measurePeriod = measurePeriod;
		this.glu = glu;
		this.remark = remark;
		this.serverId = serverId;
		this.updateFlag = updateFlag;
		this.recordId = recordId;
	}

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }

	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }

	public String getMeasurePeriod() { return measurePeriod; }
	public void setMeasurePeriod(String measurePeriod) { this.measurePeriod = measurePeriod; }

	/**
	 * The measure period as a number; an empty or non-numeric period gives 0.
	 */
	public int getMeasurePeriodIndex()
	{
		// trim strips surrounding spaces, so " 14 " gives 14. A null period throws inside the try
		// and also gives 0 instead of an exception.
		try
		{
			return Integer.parseInt(measurePeriod.trim());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	public String getGLU() { return glu; }
	public void setGLU(String glu) { this.glu = glu; }

	public String getCHOL() { return chol; }
	public void setCHOL(String chol) { this.chol = chol; }

	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }

	public int getServerId() { return serverId; }
	public void setServerId(int serverId) { this.serverId = serverId; }

	public int getUpdateFlag() { return updateFlag; }
	public void setUpdateFlag(int updateFlag) { this.updateFlag = updateFlag; }

	public int getRecordId() { return recordId; }
	public void setRecordId(int recordId) { this.recordId = recordId; }

	/**
	 * 0 because the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// The order of these writes is the parcel layout. Adding a field means adding its write
		// here and its read at the same position in the Parcel constructor.
		out.writeString(userId);
		out.writeString(date);
		out.writeString(measurePeriod);
		out.writeString(glu);
		out.writeString(chol);
		out.writeString(remark);
		out.writeInt(serverId);
		out.writeInt(updateFlag);
		out.writeInt(recordId);
	}

	private BloodGlucoseData(Parcel in)
	{
		// Reads back in exactly the writeToParcel order. A mismatch would shift every later value
		// into the wrong field without any error.
		userId = in.readString();
		date = in.readString();
		measurePeriod = in.readString();
		glu = in.readString();
		chol = in.readString();
		remark = in.readString();
		serverId = in.readInt();
		updateFlag = in.readInt();
		recordId = in.readInt();
	}

	public static final Parcelable.Creator<BloodGlucoseData> CREATOR = new Parcelable.Creator<BloodGlucoseData>()
	{
		public BloodGlucoseData createFromParcel(Parcel in)
		{
			return new BloodGlucoseData(in);
		}

		public BloodGlucoseData[] newArray(int size)
		{
			return new BloodGlucoseData[size];
		}
	};

	@Override
	public String toString()
	{
		return "BloodGlucoseData[" + userId + " " + date + " period=" + measurePeriod + " glu=" + glu
				+ " serverId=" + serverId + " updateFlag=" + updateFlag + " recordId=" + recordId + "]";
	}
}
