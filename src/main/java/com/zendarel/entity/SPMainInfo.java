/*
 * Holds one provider's values in fields that the constructor sets once and the getters read back.
 * Only Url can change afterwards, through setUrl. Nothing is checked or copied, so getBitmap
 * returns the same Bitmap object the caller passed in.
 */
package com.zendarel.entity;

import android.graphics.Bitmap;

/**
 * One service provider (SP) in the SP grid: its id, name, service level, description, phone,
 * the user's customer id with it, the user's status with it (1201 = member), its picture and
 * whether it takes new members (OpenReg).
 */
public class SPMainInfo {

	private int SPID;
	private String SPName;
	private String SPServiceLevel;
	private String SPDescription;
	private String Phone;
	private int CustomerID;
	private int Status;
	private Bitmap Bitmap;
	private boolean OpenReg;
	/**
	 * Url is not a constructor argument, so it stays null until setUrl is called, and getUrl
	 * returns null before that.
	 */
	private String Url;

	/**
	 * Arguments are assigned in order with no checks. CustomerID and Status are adjacent ints, so
	 * swapping them still compiles but stores the wrong values.
	 */
	public SPMainInfo(int SPID, String SPName, String SPServiceLevel, String SPDescription,
			String Phone, int CustomerID, int Status, Bitmap bitmap, boolean OpenReg) {
		this.SPID = SPID;
		this.SPName = SPName;
		this.SPServiceLevel = SPServiceLevel;
		this.SPDescription = SPDescription;
		this.Phone = Phone;
		this.CustomerID = CustomerID;
		this.Status = Status;
		this.Bitmap = bitmap;
		this.OpenReg = OpenReg;
	}

	public int getSPID() {
		return SPID;
	}

	public String getSPName() {
		return SPName;
	}

	public String getSPServiceLevel() {
		return SPServiceLevel;
	}

	public String getSPDescription() {
		return SPDescription;
	}

	public String getPhone() {
		return Phone;
	}

	public int getCustomerID() {
		return CustomerID;
	}

	public int getStatus() {
		return Status;
	}

	public Bitmap getBitmap() {
		return Bitmap;
	}

	public boolean getOpenReg() {
		return OpenReg;
	}

	/** The address of the provider's introduction page (the list's Url field), which SPApply shows. */
	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		this.Url = url;
	}
}
