/*
 * Holds one partner's figures so the cheering screens can show them and pass them on as a
 * Parcelable. It is built empty and filled entirely through setters, since there is no all-values
 * constructor. writeToParcel and the protected Parcel constructor handle fifteen fields in one
 * fixed order of ints, Strings and floats. Both must change together when a field is added.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cheering partner (Cheering.GetFriends, rows Friends): id, name, avatar URL, days in the
 * weight plan, first/target/last weight, weight reduction (kg; negative = gained), reached rate of
 * the weight goal, today's and this week's steps with their reached rates, and this week's blood
 * pressure and blood glucose reached rates. Rates are fractions (0.5 = 50%); -1 means "no rate".
 */
public class UrgePartnerInfo implements Parcelable {

	/**
	 * No field has a default. Numbers start at 0 and Strings at null, so an unfilled partner shows
	 * a rate of 0 rather than the -1 "no rate" marker.
	 */
	private int UserId;
	private String UserName;
	private String ProfileImgUrl;
	private int HaveDays;
	private float FirstWeight;
	private float TargetWeight;
	private float LastWeight;
	/**
	 * Reduction is stored as given. Nothing here computes it from FirstWeight and LastWeight, so
	 * it can disagree with them if the source does.
	 */
	private float Reduction;
	/**
	 * The five rate fields share the same scale. A caller showing a percentage must multiply by
	 * 100 and treat -1 separately, for example 0.5 becomes 50%.
	 */
	private float ReachedRate;
	private int TodaySteps;
	private float TodayStepsReachedRate;
	private int WeekSteps;
	private float WeekStepsReachedRate;
	private float BpReachedRate;
	private float BgReachedRate;

	/**
	 * The only public way to build a partner. Every value must then be set one by one.
	 */
	public UrgePartnerInfo() {
	}

	/**
	 * The read order must match writeToParcel exactly. Because ints and floats are both four
	 * bytes, a swapped pair does not fail but yields wrong numbers.
	 */
	protected UrgePartnerInfo(Parcel in) {
		UserId = in.readInt();
		UserName = in.readString();
		ProfileImgUrl = in.readString();
		HaveDays = in.readInt();
		FirstWeight = in.readFloat();
		TargetWeight = in.readFloat();
		LastWeight = in.readFloat();
		Reduction = in.readFloat();
		ReachedRate = in.readFloat();
		TodaySteps = in.readInt();
		TodayStepsReachedRate = in.readFloat();
		WeekSteps = in.readInt();
		WeekStepsReachedRate = in.readFloat();
		BpReachedRate = in.readFloat();
		BgReachedRate = in.readFloat();
	}

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getProfileImgUrl() {
		return ProfileImgUrl;
	}

	public void setProfileImgUrl(String profileImgUrl) {
		ProfileImgUrl = profileImgUrl;
	}

	public int getHaveDays() {
		return HaveDays;
	}

	public void setHaveDays(int haveDays) {
		HaveDays = haveDays;
	}

	public float getFirstWeight() {
		return FirstWeight;
	}

	public void setFirstWeight(float firstWeight) {
		FirstWeight = firstWeight;
	}

	public float getTargetWeight() {
		return TargetWeight;
	}

	public void setTargetWeight(float targetWeight) {
		TargetWeight = targetWeight;
	}

	public float getLastWeight() {
		return LastWeight;
	}

	public void setLastWeight(float lastWeight) {
		LastWeight = lastWeight;
	}

	public float getReduction() {
		return Reduction;
	}

	public void setReduction(float reduction) {
		Reduction = reduction;
	}

	public float getReachedRate() {
		return ReachedRate;
	}

	public void setReachedRate(float reachedRate) {
		ReachedRate = reachedRate;
	}

	public int getTodaySteps() {
		return TodaySteps;
	}

	public void setTodaySteps(int todaySteps) {
		TodaySteps = todaySteps;
	}

	public float getTodayStepsReachedRate() {
		return TodayStepsReachedRate;
	}

	public void setTodayStepsReachedRate(float todayStepsReachedRate) {
		TodayStepsReachedRate = todayStepsReachedRate;
	}

	public int getWeekSteps() {
		return WeekSteps;
	}

	public void setWeekSteps(int weekSteps) {
		WeekSteps = weekSteps;
	}

	public float getWeekStepsReachedRate() {
		return WeekStepsReachedRate;
	}

	public void setWeekStepsReachedRate(float weekStepsReachedRate) {
		WeekStepsReachedRate = weekStepsReachedRate;
	}

	public float getBpReachedRate() {
		return BpReachedRate;
	}

	public void setBpReachedRate(float bpReachedRate) {
		BpReachedRate = bpReachedRate;
	}

	public float getBgReachedRate() {
		return BgReachedRate;
	}

	public void setBgReachedRate(float bgReachedRate) {
		BgReachedRate = bgReachedRate;
	}

	/**
	 * Returns 0 because no file descriptors are held.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The same fifteen-field order as the Parcel constructor: UserId, two Strings, HaveDays, five
	 * weight floats, then the step and rate fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(UserId);
		dest.writeString(UserName);
		dest.writeString(ProfileImgUrl);
		dest.writeInt(HaveDays);
		dest.writeFloat(FirstWeight);
		dest.writeFloat(TargetWeight);
		dest.writeFloat(LastWeight);
		dest.writeFloat(Reduction);
		dest.writeFloat(ReachedRate);
		dest.writeInt(TodaySteps);
		dest.writeFloat(TodayStepsReachedRate);
		dest.writeInt(WeekSteps);
		dest.writeFloat(WeekStepsReachedRate);
		dest.writeFloat(BpReachedRate);
		dest.writeFloat(BgReachedRate);
	}

	/**
	 * Android uses this CREATOR to rebuild partners from a Parcel.
	 */
	public static final Parcelable.Creator<UrgePartnerInfo> CREATOR = new Parcelable.Creator<UrgePartnerInfo>() {
		@Override
		public UrgePartnerInfo createFromParcel(Parcel in) {
			return new UrgePartnerInfo(in);
		}

		@Override
		public UrgePartnerInfo[] newArray(int size) {
			return new UrgePartnerInfo[size];
		}
	};
}
