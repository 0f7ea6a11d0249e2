/*
 * Holds one sedentary-reminder setting as seven plain values and lets Android pass it between
 * components as a Parcelable. writeToParcel and the private Parcel constructor must list the
 * fields in the same order and with the same types, because a Parcel is read back by position.
 * CREATOR is how the platform rebuilds single instances and arrays of them.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SedentaryRecord implements Parcelable
{

	/**
	 * Leaves every int at 0 and _Weeks null. Parcel.writeString accepts null and readString
	 * returns it, so a record built this way still round-trips.
	 */
	public SedentaryRecord()
	{
		
	}
	public SedentaryRecord(int IsOpen,int StartTime,int EndTime,int IntervalTime,int ShockTime,String Weeks,int Uploaded )
	{
		this._IsOpen=IsOpen;
		this._StartTime=StartTime;
		this._EndTime=EndTime;
		this._IntervalTime=IntervalTime;
		this._ShockTime=ShockTime;
		this._Weeks=Weeks;
		this._Uploaded=Uploaded;
	}
	int _IsOpen;
	int _StartTime;
	int _EndTime;
	int _IntervalTime;
	int _ShockTime;
	String _Weeks;
	int _Uploaded;
	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(_IsOpen);
		out.writeInt(_StartTime);
		out.writeInt(_EndTime);
		out.writeInt(_IntervalTime);
		out.writeInt(_ShockTime);	
		out.writeString(_Weeks);	
		out.writeInt(_Uploaded);
	}

	public static final Parcelable.Creator<SedentaryRecord> CREATOR = new Parcelable.Creator<SedentaryRecord>() {
		public SedentaryRecord createFromParcel(Parcel in) {
			return new SedentaryRecord(in);
		}

		public SedentaryRecord[] newArray(int size) {
			return new SedentaryRecord[size];
		}
	};

	/**
	 * Reads in exactly the order writeToParcel wrote. A new field must be inserted at the same
	 * position in both methods, or every later value shifts.
	 */
	private SedentaryRecord(Parcel in) {
		_IsOpen=in.readInt();
		_StartTime=in.readInt();
		_EndTime=in.readInt();
		_IntervalTime=in.readInt();
		_ShockTime=in.readInt();
		_Weeks=in.readString();
		_Uploaded=in.readInt();
	}
	
	
	public int getIsOpen ()
	{
		return this._IsOpen;
	}
	public void setIsOpen(int value)
	{
		this._IsOpen=value;
	}
	public int getStartTime()
	{
		return this._StartTime;
	}
	public void setStartTime(int value)
	{
		this._StartTime=value;
	}
	public int getEndTime()
	{
		return this._EndTime;
	}
	public void setEndTime(int value)
	{
		this._EndTime=value;
	}
	public int getIntervalTime()
	{
		return this._IntervalTime;
	}
	public void setIntervalTime(int value)
	{
		this._IntervalTime=value;
	}
	public int getShockTime()
	{
		return this._ShockTime;
	}
	public void setShockTime(int value)
	{
		this._ShockTime=value;
	}
	public String getWeeks()
	{
		return this._Weeks;
	}
	public void setWeeks(String value)
	{
		this._Weeks=value;
	}
	public int getUploaded()
	{
		return this._Uploaded;
	}
	public void setUploaded(int value)
	{
		this._Uploaded=value;
	}
}
