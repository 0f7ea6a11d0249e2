/*
 * Carries one sport record, with up to nine photos, between the local database, the upload code
 * and Android components. It is built by the no-arg constructor with setters, or by the
 * 21-argument constructor that leaves the local row id at 0. As a Parcelable it writes and reads
 * its 22 fields in one fixed order. That order mixes ints, Strings, a float and byte arrays, and
 * both sides must keep it exactly.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One sport record of a user, as kept in the local database (and its temp table while a band
 * syncs) and uploaded to Sport.asmx. sportType is the sport's code as a numeric String ("420" =
 * wristband steps); recordTime is "yyyy/MM/dd HH:mm:ss"; distance is a numeric String; runMinutes
 * the exercise minutes; automeasure "Y" for records a band measured, "N" for ones the user
 * entered. btImg1..9 are the record's photos (null when absent). updateFlag 1 means not uploaded
 * yet, 0 uploaded; serverId 0 means no server id yet; sportRecordId is the local row id.
 */
public class SportRecord implements Parcelable
{
	private int userId = 0;
	private String sportType = "";
	private String sportName = "";
	private String textRemark = "";
	/**
	 * calorie is the only float and is written with writeFloat, so the reader must use readFloat
	 * at the same position.
	 */
	private float calorie = 0;
	private int runMinutes = 0;
	private String recordTime = "";
	/**
	 * distance stays a String. Any arithmetic on it needs parsing by the caller.
	 */
	private String distance = "";
	private int footsteps = 0;
	private String automeasure = "";
	/**
	 * The nine photo arrays have no default and stay null until set. Android's Parcel writes a
	 * null array as a marker that createByteArray turns back into null, so missing photos survive
	 * a round trip.
	 */
	private byte[] btImg1;
	private byte[] btImg2;
	private byte[] btImg3;
	private byte[] btImg4;
	private byte[] btImg5;
	private byte[] btImg6;
	private byte[] btImg7;
	private byte[] btImg8;
	private byte[] btImg9;
	private int serverId = 0;
	private int updateFlag = 0;
	/**
	 * Not set by the full constructor, so it stays 0 until setSportRecordId is called after the
	 * row exists.
	 */
	private int sportRecordId = 0;

	public SportRecord()
	{
	}

	/**
	 * Arguments are assigned in declaration order. The nine byte arrays are positional, so passing
	 * them in a different order silently puts photos in different slots.
	 */
	public SportRecord(int userId, String sportType, String sportName, String textRemark, float calorie,
			int runMinutes, String recordTime, String distance, int footsteps, String automeasure,
			byte[] btImg1, byte[] btImg2, byte[] btImg3, byte[] btImg4, byte[] btImg5, byte[] btImg6,
			byte[] btImg7, byte[] btImg8, byte[] btImg9, int serverId, int updateFlag)
	{
		this.userId = userId;
		this.sportType = sportType;
		this.sportName = sportName;
		this.textRemark = textRemark;
		this.calorie = calorie;
		this.runMinutes = runMinutes;
		this.recordTime = recordTime;
		this.distance = distance;
		this.footsteps = footsteps;
		this.automeasure = automeasure;
		this.btImg1 = btImg1;
		this.btImg2 = btImg2;
		this.btImg3 = btImg3;
		this.btImg4 = btImg4;
		this.btImg5 = btImg5;
		this.btImg6 = btImg6;
		this.btImg7 = btImg7;
		this.btImg8 = btImg8;
		this.btImg9 = btImg9;
		this.serverId = serverId;
		this.updateFlag = updateFlag;
	}

	public int getUserId() { return userId; }
	public void setUserId(int userId) { this.userId = userId; }

	public String getSportType() { return sportType; }
	public void setSportType(String sportType) { this.sportType = sportType; }

	public String getSportName() { return sportName; }
	public void setSportName(String sportName) { this.sportName = sportName; }

	public String getTextRemark() { return textRemark; }
	public void setTextRemark(String textRemark) { this.textRemark = textRemark; }

	public float getCalorie() { return calorie; }
	public void setCalorie(float calorie) { this.calorie = calorie; }

	public int getRunMinutes() { return runMinutes; }
	public void setRunMinutes(int runMinutes) { this.runMinutes = runMinutes; }

	public String getRecordTime() { return recordTime; }
	public void setRecordTime(String recordTime) { this.recordTime = recordTime; }

	/**
	 * These getters and setters are lowercase (getdistance, getfootsteps, getautomeasure), unlike
	 * the others. Callers must use these exact names.
	 */
	public String getdistance() { return distance; }
	public void setdistance(String distance) { this.distance = distance; }

	public int getfootsteps() { return footsteps; }
	public void setfootsteps(int footsteps) { this.footsteps = footsteps; }

	public String getautomeasure() { return automeasure; }
	public void setautomeasure(String automeasure) { this.automeasure = automeasure; }

	public byte[] getBtImg1() { return btImg1; }
	public void setBtImg1(byte[] btImg1) { this.btImg1 = btImg1; }

	public byte[] getBtImg2() { return btImg2; }
	public void setBtImg2(byte[] btImg2) { this.btImg2 = btImg2; }

	public byte[] getBtImg3() { return btImg3; }
	public void setBtImg3(byte[] btImg3) { this.btImg3 = btImg3; }

	public byte[] getBtImg4() { return btImg4; }
	public void setBtImg4(byte[] btImg4) { this.btImg4 = btImg4; }

	public byte[] getBtImg5() { return btImg5; }
	public void setBtImg5(byte[] btImg5) { this.btImg5 = btImg5; }

	public byte[] getBtImg6() { return btImg6; }
	public void setBtImg6(byte[] btImg6) { this.btImg6 = btImg6; }

	public byte[] getBtImg7() { return btImg7; }
	public void setBtImg7(byte[] btImg7) { this.btImg7 = btImg7; }

	public byte[] getBtImg8() { return btImg8; }
	public void setBtImg8(byte[] btImg8) { this.btImg8 = btImg8; }

	public byte[] getBtImg9() { return btImg9; }
	public void setBtImg9(byte[] btImg9) { this.btImg9 = btImg9; }

	public int getServerId() { return serverId; }
	public void setServerId(int serverId) { this.serverId = serverId; }

	public int getUpdateFlag() { return updateFlag; }
	public void setUpdateFlag(int updateFlag) { this.updateFlag = updateFlag; }

	public int getSportRecordId() { return sportRecordId; }
	public void setSportRecordId(int sportRecordId) { this.sportRecordId = sportRecordId; }

	/**
	 * Returns 0 because no file descriptors are held.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The private constructor mirrors this order field for field. Changing one side without the
	 * other moves values into the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(userId);
		out.writeString(sportType);
		out.writeString(sportName);
		out.writeString(textRemark);
		out.writeFloat(calorie);
		out.writeInt(runMinutes);
		out.writeString(recordTime);
		out.writeString(distance);
		out.writeInt(footsteps);
		out.writeString(automeasure);
		// Each photo's bytes are copied into the parcel, so a record with several photos makes a
		// large parcel.
		out.writeByteArray(btImg1);
		out.writeByteArray(btImg2);
		out.writeByteArray(btImg3);
		out.writeByteArray(btImg4);
		out.writeByteArray(btImg5);
		out.writeByteArray(btImg6);
		out.writeByteArray(btImg7);
		out.writeByteArray(btImg8);
		out.writeByteArray(btImg9);
		out.writeInt(serverId);
		out.writeInt(updateFlag);
		out.writeInt(sportRecordId);
	}

	/**
	 * Android uses this CREATOR to rebuild SportRecord objects from a Parcel.
	 */
	public static final Parcelable.Creator<SportRecord> CREATOR = new Parcelable.Creator<SportRecord>() {
		public SportRecord createFromParcel(Parcel in) {
			return new SportRecord(in);
		}

		public SportRecord[] newArray(int size) {
			return new SportRecord[size];
		}
	};

	/**
	 * createByteArray gives new arrays, so the rebuilt record does not share photo arrays with the
	 * one that was written.
	 */
	private SportRecord(Parcel in) {
		userId = in.readInt();
		sportType = in.readString();
		sportName = in.readString();
		textRemark = in.readString();
		calorie = in.readFloat();
		runMinutes = in.readInt();
		recordTime = in.readString();
		distance = in.readString();
		footsteps = in.readInt();
		automeasure = in.readString();
		btImg1 = in.createByteArray();
		btImg2 = in.createByteArray();
		btImg3 = in.createByteArray();
		btImg4 = in.createByteArray();
		btImg5 = in.createByteArray();
		btImg6 = in.createByteArray();
		btImg7 = in.createByteArray();
		btImg8 = in.createByteArray();
		btImg9 = in.createByteArray();
		serverId = in.readInt();
		updateFlag = in.readInt();
		sportRecordId = in.readInt();
	}
}
