/*
 * Holds one wall message with the current user's marks and the mark and reply counts, so the list
 * can render it and pass it on as a Parcelable. It is built empty and filled through setters. The
 * fourteen fields go through writeToParcel and the protected Parcel constructor in one matching
 * order. The three booleans travel as ints.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One message on the cheering wall (Cheering.GetMessage / GetMessageListByGroupIdV2, rows Message):
 * its id, the sender, the sender's days in the weight plan, the text, the sender's avatar URL,
 * the creation date, a flag, whether I marked it good (1), other (2) or bad (3), the count of each
 * mark and the number of replies.
 */
public class UrgeRecentlyMsgInfo implements Parcelable {

	private int MessId;
	private String SenderName;
	private int HaveDays;
	private String Message;
	private String ProfileImgUrl;
	private String CreateDate;
	/**
	 * Flag is kept as the raw int given. Nothing here interprets it.
	 */
	private int Flag;
	/**
	 * Each of the three booleans says whether the current user gave that mark. The matching
	 * MarkNCount holds the total for the mark, and this class does not keep the two in step.
	 */
	private boolean HaveMark1;
	private boolean HaveMark2;
	private boolean HaveMark3;
	private int Mark1Count;
	private int Mark2Count;
	private int Mark3Count;
	/**
	 * Despite its name, RelayCount holds the number of replies. It is a separate setter value and
	 * is not derived from any reply list here.
	 */
	private int RelayCount;

	/**
	 * The only public way to build a message. All fields start as 0, false or null until set.
	 */
	public UrgeRecentlyMsgInfo() {
	}

	/**
	 * Reads in the exact order writeToParcel writes. Ints, Strings and boolean-as-int values must
	 * line up, or later fields get the wrong values.
	 */
	protected UrgeRecentlyMsgInfo(Parcel in) {
		MessId = in.readInt();
		SenderName = in.readString();
		HaveDays = in.readInt();
		Message = in.readString();
		ProfileImgUrl = in.readString();
		CreateDate = in.readString();
		Flag = in.readInt();
		// Booleans arrive as ints. Any non-zero value reads as true, matching the 1 or 0 written
		// by writeToParcel.
		HaveMark1 = in.readInt() != 0;
		HaveMark2 = in.readInt() != 0;
		HaveMark3 = in.readInt() != 0;
		Mark1Count = in.readInt();
		Mark2Count = in.readInt();
		Mark3Count = in.readInt();
		RelayCount = in.readInt();
	}

	public int getMessId() {
		return MessId;
	}

	public void setMessId(int messId) {
		MessId = messId;
	}

	public String getSenderName() {
		return SenderName;
	}

	public void setSenderName(String senderName) {
		SenderName = senderName;
	}

	public int getHaveDays() {
		return HaveDays;
	}

	public void setHaveDays(int haveDays) {
		HaveDays = haveDays;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public String getProfileImgUrl() {
		return ProfileImgUrl;
	}

	public void setProfileImgUrl(String profileImgUrl) {
		ProfileImgUrl = profileImgUrl;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public int getFlag() {
		return Flag;
	}

	public void setFlag(int flag) {
		Flag = flag;
	}

	public boolean getHaveMark1() {
		return HaveMark1;
	}

	public void setHaveMark1(boolean haveMark1) {
		HaveMark1 = haveMark1;
	}

	public boolean getHaveMark2() {
		return HaveMark2;
	}

	public void setHaveMark2(boolean haveMark2) {
		HaveMark2 = haveMark2;
	}

	public boolean getHaveMark3() {
		return HaveMark3;
	}

	public void setHaveMark3(boolean haveMark3) {
		HaveMark3 = haveMark3;
	}

	public int getMark1Count() {
		return Mark1Count;
	}

	public void setMark1Count(int mark1Count) {
		Mark1Count = mark1Count;
	}

	public int getMark2Count() {
		return Mark2Count;
	}

	public void setMark2Count(int mark2Count) {
		Mark2Count = mark2Count;
	}

	public int getMark3Count() {
		return Mark3Count;
	}

	public void setMark3Count(int mark3Count) {
		Mark3Count = mark3Count;
	}

	public int getRelayCount() {
		return RelayCount;
	}

	public void setRelayCount(int relayCount) {
		RelayCount = relayCount;
	}

	/**
	 * Returns 0 because no file descriptors are held.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(MessId);
		dest.writeString(SenderName);
		dest.writeInt(HaveDays);
		dest.writeString(Message);
		dest.writeString(ProfileImgUrl);
		dest.writeString(CreateDate);
		dest.writeInt(Flag);
		// Each mark flag is written as the int 1 for true and 0 for false, so the Parcel
		// constructor can read it back with readInt.
		dest.writeInt(HaveMark1 ? 1 : 0);
		dest.writeInt(HaveMark2 ? 1 : 0);
		dest.writeInt(HaveMark3 ? 1 : 0);
		dest.writeInt(Mark1Count);
		dest.writeInt(Mark2Count);
		dest.writeInt(Mark3Count);
		dest.writeInt(RelayCount);
	}

	/**
	 * Android uses this CREATOR to rebuild wall messages from a Parcel and to make arrays of them.
	 */
	public static final Parcelable.Creator<UrgeRecentlyMsgInfo> CREATOR = new Parcelable.Creator<UrgeRecentlyMsgInfo>() {
		@Override
		public UrgeRecentlyMsgInfo createFromParcel(Parcel in) {
			return new UrgeRecentlyMsgInfo(in);
		}

		@Override
		public UrgeRecentlyMsgInfo[] newArray(int size) {
			return new UrgeRecentlyMsgInfo[size];
		}
	};
}
