/*
 * Holds one row of raw wristband sleep values as a plain mutable bean with no checks on its
 * fields. The caller fills it through the five-argument constructor or the setters and reads the
 * values back through the getters.
 */
package com.zendarel.entity;

/**
 * A stretch of raw sleep values from an A5 wristband, as kept in the local temp table until it
 * is uploaded and analysed. sleepUTC is the first value's time in seconds since 1970 (UTC), as
 * text; sleepArray holds two hex digits per value, one value per 5 minutes ("FF" where the band
 * has none). serverId 0 means the raw values are not uploaded yet. uploadFlag is the analysis
 * state: 1 not analysed, 2 analysed, 3 to be deleted on the server. sleepId is the local row id.
 */
public class A5SleepRecord
{
	/**
	 * userId and the numeric state fields start at 0. A record made with the empty constructor
	 * therefore reads as not uploaded and as having no local row id.
	 */
	private int userId = 0;
	private String sleepUTC;
	private String sleepArray = "";
	private int serverId = 0;
	private int uploadFlag = 0;
	private int sleepId = 0;

	public A5SleepRecord()
	{
	}

	/**
	 * Sets every field except sleepId, which stays 0 until the row id is given through setSleepId.
	 */
	public A5SleepRecord(int userId, String sleepUTC, String sleepArray, int serverId, int uploadFlag)
	{
		this.userId = userId;
		this.sleepUTC = sleepUTC;
		this.sleepArray = sleepArray;
		this.serverId = serverId;
		this.uploadFlag = uploadFlag;
	}

	public int getUserId() { return userId; }
	public void setUserId(int userId) { this.userId = userId; }

	/** null on an empty record (searchSleepStartTime's "not found"). */
	public String getSleepUTC() { return sleepUTC; }
	public void setSleepUTC(String sleepUTC) { this.sleepUTC = sleepUTC; }

	public String getSleepArray() { return sleepArray; }
	public void setSleepArray(String sleepArray) { this.sleepArray = sleepArray; }

	public int getServerId() { return serverId; }
	public void setServerId(int serverId) { this.serverId = serverId; }

	public int getUploadFlag() { return uploadFlag; }
	public void setUploadFlag(int uploadFlag) { this.uploadFlag = uploadFlag; }

	public int getSleepId() { return sleepId; }
	public void setSleepId(int sleepId) { this.sleepId = sleepId; }
}
