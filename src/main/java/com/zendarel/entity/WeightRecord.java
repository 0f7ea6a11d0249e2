/*
 * Carries one measurement between the database, the upload services and other Android components.
 * It is a plain mutable bean whose fields default to "0" measures, an empty server id, manual
 * entry and flag 0. It can travel in an Intent or Bundle because writeToParcel and the private
 * Parcel constructor handle the same seventeen fields in the same order, and CREATOR rebuilds
 * instances from that stream.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One weight / body composition record of a user, as kept in the local database and uploaded to
 * Measurement.asmx (AddRecordV4 / UpdateRecordV3). All measures are numeric Strings: weight in kg,
 * bodyFat, water, muscle and bone in percent, waistLine and buttock in cm, basalMetabolism in kcal,
 * visceralFatLevel a level (the last two may be null when the scale gives none). serverID is ""
 * until the server has the record. updateFlag 1 means not uploaded yet, 0 uploaded.
 * autoMeasure is "Y" for a reading from a scale, "N" for one typed in.
 */
public class WeightRecord implements Parcelable
{
	private String userName = "";
	private String date = "";
	/**
	 * Stays "" until a server id is set, so a default record has no server copy.
	 */
	private String serverID = "";
	private String weight = "0";
	private String bodyFat = "0";
	private String waistLine = "0";
	private String buttock = "0";
	private String bone = "0";
	private String muscle = "0";
	private String water = "0";
	/**
	 * Null rather than "0" by default, so a missing value can be told apart from a zero reading;
	 * Parcel writes and reads a null String as null, so this survives parceling.
	 */
	private String basalMetabolism = null;
	private String visceralFatLevel = null;
	private String impedance = "0";
	private String macAddress = "";
	private String autoMeasure = "N";
	/**
	 * Defaults to 0, the uploaded state, so code that builds a record still to be uploaded must
	 * set 1 itself.
	 */
	private int updateFlag = 0;
	private int recordId = 0;

	public WeightRecord()
	{
	}

	/**
	 * Takes every field in declaration order with no checks, so a null passed for a measure
	 * replaces its "0" default with null.
	 */
	public WeightRecord(String userName, String date, String serverID, String weight, String bodyFat,
			String waistLine, String buttock, String bone, String muscle, String water,
			String basalMetabolism, String visceralFatLevel, String impedance, String macAddress,
			String autoMeasure, int updateFlag, int recordId)
	{
		this.userName = userName;
		this.date = date;
		this.serverID = serverID;
		this.weight = weight;
		this.bodyFat = bodyFat;
		this.waistLine = waistLine;
		this.buttock = buttock;
		this.bone = bone;
		this.muscle = muscle;
		this.water = water;
		this.basalMetabolism = basalMetabolism;
		this.visceralFatLevel = visceralFatLevel;
		this.impedance = impedance;
		this.macAddress = macAddress;
		this.autoMeasure = autoMeasure;
		this.updateFlag = updateFlag;
		this.recordId = recordId;
	}

	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }

	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }

	public String getServerID() { return serverID; }
	public void setServerID(String serverID) { this.serverID = serverID; }

	public String getWeight() { return weight; }
	public void setWeight(String weight) { this.weight = weight; }

	public String getBodyFat() { return bodyFat; }
	public void setBodyFat(String bodyFat) { this.bodyFat = bodyFat; }

	public String getWaistLine() { return waistLine; }
	public void setWaistLine(String waistLine) { this.waistLine = waistLine; }

	public String getButtock() { return buttock; }
	public void setButtock(String buttock) { this.buttock = buttock; }

	public String getBone() { return bone; }
	public void setBone(String bone) { this.bone = bone; }

	public String getMuscle() { return muscle; }
	public void setMuscle(String muscle) { this.muscle = muscle; }

	public String getWater() { return water; }
	public void setWater(String water) { this.water = water; }

	public String getBasalMetabolism() { return basalMetabolism; }
	public void setBasalMetabolism(String basalMetabolism) { this.basalMetabolism = basalMetabolism; }

	public String getVisceralFatLevel() { return visceralFatLevel; }
	public void setVisceralFatLevel(String visceralFatLevel) { this.visceralFatLevel = visceralFatLevel; }

	public String getImpedance() { return impedance; }
	public void setImpedance(String impedance) { this.impedance = impedance; }

	public String getMacAddress() { return macAddress; }
	public void setMacAddress(String macAddress) { this.macAddress = macAddress; }

	public String getAutoMeasure() { return autoMeasure; }
	public void setAutoMeasure(String autoMeasure) { this.autoMeasure = autoMeasure; }

	public int getUpdateFlag() { return updateFlag; }
	public void setUpdateFlag(int updateFlag) { this.updateFlag = updateFlag; }

	public int getRecordId() { return recordId; }
	public void setRecordId(int recordId) { this.recordId = recordId; }

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * The write order here is the read order in the Parcel constructor below; adding or moving a
	 * field in one place only shifts every later value into the wrong field.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(userName);
		out.writeString(date);
		out.writeString(serverID);
		out.writeString(weight);
		out.writeString(bodyFat);
		out.writeString(waistLine);
		out.writeString(buttock);
		out.writeString(bone);
		out.writeString(muscle);
		out.writeString(water);
		out.writeString(basalMetabolism);
		out.writeString(visceralFatLevel);
		out.writeString(impedance);
		out.writeString(macAddress);
		out.writeString(autoMeasure);
		// The two ints come after all the strings, matching the two readInt calls at the end of
		// the reader.
		out.writeInt(updateFlag);
		out.writeInt(recordId);
	}

	/**
	 * Private, so records are built from a parcel only through CREATOR; it must consume exactly
	 * what writeToParcel wrote, in the same order.
	 */
	private WeightRecord(Parcel in)
	{
		userName = in.readString();
		date = in.readString();
		serverID = in.readString();
		weight = in.readString();
		bodyFat = in.readString();
		waistLine = in.readString();
		buttock = in.readString();
		bone = in.readString();
		muscle = in.readString();
		water = in.readString();
		basalMetabolism = in.readString();
		visceralFatLevel = in.readString();
		impedance = in.readString();
		macAddress = in.readString();
		autoMeasure = in.readString();
		updateFlag = in.readInt();
		recordId = in.readInt();
	}

	/**
	 * Android looks up a public static field named CREATOR when it unparcels the class, so this
	 * field must keep that name and those modifiers.
	 */
	public static final Parcelable.Creator<WeightRecord> CREATOR = new Parcelable.Creator<WeightRecord>()
	{
		public WeightRecord createFromParcel(Parcel in)
		{
			return new WeightRecord(in);
		}

		public WeightRecord[] newArray(int size)
		{
			return new WeightRecord[size];
		}
	};

	@Override
	public String toString()
	{
		// Shows only the identity, weight, fat, server id and flag, not the other measures or the
		// MAC address.
		return "WeightRecord[" + userName + " " + date + " weight=" + weight + " bodyFat=" + bodyFat
				+ " serverID=" + serverID + " updateFlag=" + updateFlag + "]";
	}
}
