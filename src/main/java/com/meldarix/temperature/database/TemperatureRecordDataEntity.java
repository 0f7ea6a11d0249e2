/*
 * Holds one temperature reading as a mutable bean and lets it cross Android component boundaries
 * as a Parcelable. writeToParcel and readFromParcel move the same thirteen fields in the same
 * order. CREATOR rebuilds an entity through the Parcel constructor, which delegates to
 * readFromParcel. Shared static date formats, used by convertDateFromServer, convert timestamp
 * text between the server's dashed form and the slash form.
 */
package com.meldarix.temperature.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;

public class TemperatureRecordDataEntity implements Parcelable
{
	/**
	 * Starting server id given by the no-argument constructor; entities built from a Parcel take
	 * the parceled value instead.
	 */
	public static int DEFAULT_SERVER_ID = -1;
	/**
	 * These formats are static instances shared by every caller; they differ in separators and in
	 * how much of the time they keep.
	 */
	public static SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	public static SimpleDateFormat FORMAT_FOR_LAST = new SimpleDateFormat("yyyy.MM.dd HH:mm");
	public static SimpleDateFormat FORMAT_BY_MIN = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	public static SimpleDateFormat FORMAT_SERVER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy.MM.dd");
	public static SimpleDateFormat FORMAT2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	int id;
	String recordTime;
	float value;
	int location;
	int unit;
	String macAddress;
	String deviceType;
	String auto;
	String memo;

	int serverId;
	int update;
	
	public TemperatureRecordDataEntity(){
		serverId = DEFAULT_SERVER_ID;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getRecordTime()
	{
		return recordTime;
	}
	/**
	 * Parses serverTime with FORMAT_SERVER and reformats it with FORMAT2, so dashes in the date
	 * become slashes and the time keeps its seconds; unparseable or null input prints a stack
	 * trace and returns null instead of throwing.
	 */
	public static String convertDateFromServer(String serverTime){
		String result = null;
		try{
			result = FORMAT2.format(FORMAT_SERVER.parse(serverTime));
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}

	public void setRecordTime(String recordTime)
	{
		this.recordTime = recordTime;
	}

	public float getValue()
	{
		return value;
	}

	public void setValue(float value)
	{
		this.value = value;
	}

	public int getLocation()
	{
		return location;
	}

	public void setLocation(int location)
	{
		this.location = location;
	}

	public int getUnit()
	{
		return unit;
	}

	public void setUnit(int unit)
	{
		this.unit = unit;
	}

	public String getAuto()
	{
		return auto;
	}

	public void setAuto(String auto)
	{
		this.auto = auto;
	}

	public String getMacAddress()
	{
		return macAddress;
	}

	public void setMacAddress(String macAddress)
	{
		this.macAddress = macAddress;
	}

	public String getDeviceType()
	{
		return deviceType;
	}

	public void setDeviceType(String deviceType)
	{
		this.deviceType = deviceType;
	}

	public String getMemo()
	{
		return memo;
	}

	public void setMemo(String memo)
	{
		this.memo = memo;
	}

	public int getServerId()
	{
		return serverId;
	}

	public void setServerId(int serverId)
	{
		this.serverId = serverId;
	}

	public int getUpdate()
	{
		return update;
	}

	public void setUpdate(int update)
	{
		this.update = update;
	}
	
	String status;
	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}
	String lastUpdate;
	public String getLastUpdate()
	{
		return lastUpdate;
	}

	public void setLastUpdate(String lastUpdate)
	{
		this.lastUpdate = lastUpdate;
	}
	/**
	 * Zero declares that the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// This write order is the parcel layout: readFromParcel reads the same fields in exactly
		// this order, so adding, removing or reordering a field here must be mirrored there, or
		// every later field is read misaligned.
		dest.writeInt(id);
		dest.writeString(recordTime);
		dest.writeFloat(value);
		dest.writeInt(location);
		dest.writeInt(unit);
		dest.writeString(macAddress);
		dest.writeString(deviceType);
		dest.writeString(auto);
		dest.writeString(memo);
		dest.writeInt(serverId);
		dest.writeInt(update);
		dest.writeString(status);
		dest.writeString(lastUpdate);
	}

	public void readFromParcel(Parcel source)
	{
		id = source.readInt();
		recordTime = source.readString();
		value = source.readFloat();
		location = source.readInt();
		unit = source.readInt();
		macAddress = source.readString();
		deviceType = source.readString();
		auto = source.readString();
		memo = source.readString();
		serverId = source.readInt();
		update = source.readInt();
		status = source.readString();
		lastUpdate = source.readString();
	}

	public static final Parcelable.Creator<TemperatureRecordDataEntity> CREATOR = new Creator<TemperatureRecordDataEntity>()
	{
		@Override
		public TemperatureRecordDataEntity createFromParcel(Parcel source)
		{
			return new TemperatureRecordDataEntity(source);
		}

		@Override
		public TemperatureRecordDataEntity[] newArray(int size)
		{
			return new TemperatureRecordDataEntity[size];
		}
	};

	/**
	 * Used by CREATOR; every field is filled from the parcel, so serverId comes from the sender
	 * rather than DEFAULT_SERVER_ID.
	 */
	public TemperatureRecordDataEntity(Parcel source)
	{
		readFromParcel(source);
	}
}
