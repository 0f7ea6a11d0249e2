/*
 * Holds one reply and moves it between Android components as a Parcelable. It is built empty and
 * filled by setters, or built with all four values at once. writeToParcel and the protected Parcel
 * constructor both handle SenderName, Message, CreateDate and ProfileImgUrl, in that order.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One reply to a cheering message (Cheering.GetMessageReplayV2, rows MessageReplay):
 * who wrote it, the text, when it was written and the writer's avatar URL
 * (the web method sends no avatar; the local database may supply one).
 */
public class UrgeMessageReplyInfo implements Parcelable {

	/**
	 * No defaults are given, so every field is null until set, unlike StepRank, which starts with
	 * empty Strings.
	 */
	private String SenderName;
	private String Message;
	private String CreateDate;
	private String ProfileImgUrl;

	public UrgeMessageReplyInfo() {
	}

	public UrgeMessageReplyInfo(String senderName, String message, String createDate, String profileImgUrl) {
		this.SenderName = senderName;
		this.Message = message;
		this.CreateDate = createDate;
		this.ProfileImgUrl = profileImgUrl;
	}

	/**
	 * Reads the four Strings in the order writeToParcel wrote them. Any null field comes back as
	 * null, which fits the avatar being absent when neither source supplies it.
	 */
	protected UrgeMessageReplyInfo(Parcel in) {
		SenderName = in.readString();
		Message = in.readString();
		CreateDate = in.readString();
		ProfileImgUrl = in.readString();
	}

	public String getSenderName() {
		return SenderName;
	}

	public void setSenderName(String senderName) {
		SenderName = senderName;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public String getProfileImgUrl() {
		return ProfileImgUrl;
	}

	public void setProfileImgUrl(String profileImgUrl) {
		ProfileImgUrl = profileImgUrl;
	}

	/**
	 * Returns 0 because no file descriptors are held.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here is the contract with the Parcel constructor above. Reordering either side
	 * swaps, for example, Message and CreateDate without any error.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(SenderName);
		dest.writeString(Message);
		dest.writeString(CreateDate);
		dest.writeString(ProfileImgUrl);
	}

	/**
	 * Android uses this CREATOR to rebuild replies from a Parcel and to make arrays of them.
	 */
	public static final Parcelable.Creator<UrgeMessageReplyInfo> CREATOR = new Parcelable.Creator<UrgeMessageReplyInfo>() {
		@Override
		public UrgeMessageReplyInfo createFromParcel(Parcel in) {
			return new UrgeMessageReplyInfo(in);
		}

		@Override
		public UrgeMessageReplyInfo[] newArray(int size) {
			return new UrgeMessageReplyInfo[size];
		}
	};
}
