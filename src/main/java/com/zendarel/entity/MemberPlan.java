/*
 * Holds the member's plan as plain values and passes it between Android components as a
 * Parcelable. The 29-argument constructor, the Parcel constructor and writeToParcel all list the
 * fields in one order: profile, plan dates, sport and calorie goals, body measurements, then the
 * meal and no-eating time strings. Every field has a plain getter and setter that store values as
 * given. There are no checks on ranges or formats, and none that a target differs from its first
 * value.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The member's plan from Plan.asmx GetMemberPlan: age, gender, height, plan id and period, the
 * sport goals, first/target/current body values (weight, body fat %, waistline, buttocks), the
 * meal windows and the no-eating windows. Times are "yyyy-MM-ddTHH:mm:ss" strings; the night
 * window runs from ForbiddenST1 to ForbiddenET2 across midnight.
 */
public class MemberPlan implements Parcelable {

	/**
	 * Age is an int while Gender and Height are kept as strings, so a caller that needs Height as
	 * a number has to parse it.
	 */
	private int Age;
	private String Gender;
	private String Height;
	private int MemberPlanId;
	private String StartDate;
	private String EndDate;
	private int SportCount;
	private int SportOneMin;
	private int Activity;
	private int ReducingCalorie;
	/**
	 * Ft values are the first measurements and Tg the targets. Only weight also has a current
	 * value, so progress on body fat, waistline and buttocks cannot be read from this object
	 * alone.
	 */
	private float FtWeight;
	private float TgWeight;
	private float CurWeight;
	private float FtBodyFat;
	private float TgBodyFat;
	private float FtWaistline;
	private float TgWaistline;
	private float FtButtocks;
	private float TgButtocks;
	/**
	 * Each meal has a start (ST) and end (ET) string in the "yyyy-MM-ddTHH:mm:ss" form; nothing
	 * here compares them or checks the format.
	 */
	private String BreakfastST;
	private String BreakfastET;
	private String LunchST;
	private String LunchET;
	private String DinnerST;
	private String DinnerET;
	/**
	 * The two no-eating windows come as four separate strings. Per the class comment, the night
	 * span is read from ForbiddenST1 to ForbiddenET2, so code handling it must allow an end time
	 * earlier in the day than its start.
	 */
	private String ForbiddenST1;
	private String ForbiddenET1;
	private String ForbiddenST2;
	private String ForbiddenET2;

	/**
	 * Arguments are positional and many share a type: nine floats in a row, then ten time strings.
	 * Swapping two of them still compiles, so call sites must follow the field order exactly.
	 */
	public MemberPlan(int age, String gender, String height, int memberPlanId,
			String startDate, String endDate, int sportCount, int sportOneMin,
			int activity, int reducingCalorie, float ftWeight, float tgWeight,
			float curWeight, float ftBodyFat, float tgBodyFat, float ftWaistline,
			float tgWaistline, float ftButtocks, float tgButtocks, String breakfastST,
			String breakfastET, String lunchST, String lunchET, String dinnerST,
			String dinnerET, String forbiddenST1, String forbiddenET1, String forbiddenST2,
			String forbiddenET2) {
		this.Age = age;
		this.Gender = gender;
		this.Height = height;
		this.MemberPlanId = memberPlanId;
		this.StartDate = startDate;
		this.EndDate = endDate;
		this.SportCount = sportCount;
		this.SportOneMin = sportOneMin;
		this.Activity = activity;
		this.ReducingCalorie = reducingCalorie;
		this.FtWeight = ftWeight;
		this.TgWeight = tgWeight;
		this.CurWeight = curWeight;
		this.FtBodyFat = ftBodyFat;
		this.TgBodyFat = tgBodyFat;
		this.FtWaistline = ftWaistline;
		this.TgWaistline = tgWaistline;
		this.FtButtocks = ftButtocks;
		this.TgButtocks = tgButtocks;
		this.BreakfastST = breakfastST;
		this.BreakfastET = breakfastET;
		this.LunchST = lunchST;
		this.LunchET = lunchET;
		this.DinnerST = dinnerST;
		this.DinnerET = dinnerET;
		this.ForbiddenST1 = forbiddenST1;
		this.ForbiddenET1 = forbiddenET1;
		this.ForbiddenST2 = forbiddenST2;
		this.ForbiddenET2 = forbiddenET2;
	}

	/**
	 * Each field must be read with the same type and at the same position as writeToParcel writes
	 * it; a change to order or type has to be made in both places, or later fields come back
	 * wrong.
	 */
	protected MemberPlan(Parcel in) {
		Age = in.readInt();
		Gender = in.readString();
		Height = in.readString();
		MemberPlanId = in.readInt();
		StartDate = in.readString();
		EndDate = in.readString();
		SportCount = in.readInt();
		SportOneMin = in.readInt();
		Activity = in.readInt();
		ReducingCalorie = in.readInt();
		FtWeight = in.readFloat();
		TgWeight = in.readFloat();
		CurWeight = in.readFloat();
		FtBodyFat = in.readFloat();
		TgBodyFat = in.readFloat();
		FtWaistline = in.readFloat();
		TgWaistline = in.readFloat();
		FtButtocks = in.readFloat();
		TgButtocks = in.readFloat();
		BreakfastST = in.readString();
		BreakfastET = in.readString();
		LunchST = in.readString();
		LunchET = in.readString();
		DinnerST = in.readString();
		DinnerET = in.readString();
		ForbiddenST1 = in.readString();
		ForbiddenET1 = in.readString();
		ForbiddenST2 = in.readString();
		ForbiddenET2 = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(Age);
		dest.writeString(Gender);
		dest.writeString(Height);
		dest.writeInt(MemberPlanId);
		dest.writeString(StartDate);
		dest.writeString(EndDate);
		dest.writeInt(SportCount);
		dest.writeInt(SportOneMin);
		dest.writeInt(Activity);
		dest.writeInt(ReducingCalorie);
		dest.writeFloat(FtWeight);
		dest.writeFloat(TgWeight);
		dest.writeFloat(CurWeight);
		dest.writeFloat(FtBodyFat);
		dest.writeFloat(TgBodyFat);
		dest.writeFloat(FtWaistline);
		dest.writeFloat(TgWaistline);
		dest.writeFloat(FtButtocks);
		dest.writeFloat(TgButtocks);
		dest.writeString(BreakfastST);
		dest.writeString(BreakfastET);
		dest.writeString(LunchST);
		dest.writeString(LunchET);
		dest.writeString(DinnerST);
		dest.writeString(DinnerET);
		dest.writeString(ForbiddenST1);
		dest.writeString(ForbiddenET1);
		dest.writeString(ForbiddenST2);
		dest.writeString(ForbiddenET2);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	public static final Parcelable.Creator<MemberPlan> CREATOR = new Parcelable.Creator<MemberPlan>() {
		// Rebuilds a plan through the Parcel constructor; newArray only allocates the array the
		// framework asks for.
		public MemberPlan createFromParcel(Parcel in) {
			return new MemberPlan(in);
		}

		public MemberPlan[] newArray(int size) {
			return new MemberPlan[size];
		}
	};

	public int getAge() {
		return Age;
	}

	public void setAge(int age) {
		this.Age = age;
	}

	public String getGender() {
		return Gender;
	}

	public void setGender(String gender) {
		this.Gender = gender;
	}

	public String getHeight() {
		return Height;
	}

	public void setHeight(String height) {
		this.Height = height;
	}

	public int getMemberPlanId() {
		return MemberPlanId;
	}

	public void setMemberPlanId(int memberPlanId) {
		this.MemberPlanId = memberPlanId;
	}

	public String getStartDate() {
		return StartDate;
	}

	public void setStartDate(String startDate) {
		this.StartDate = startDate;
	}

	public String getEndDate() {
		return EndDate;
	}

	public void setEndDate(String endDate) {
		this.EndDate = endDate;
	}

	public int getSportCount() {
		return SportCount;
	}

	public void setSportCount(int sportCount) {
		this.SportCount = sportCount;
	}

	public int getSportOneMin() {
		return SportOneMin;
	}

	public void setSportOneMin(int sportOneMin) {
		this.SportOneMin = sportOneMin;
	}

	public int getActivity() {
		return Activity;
	}

	public void setActivity(int activity) {
		this.Activity = activity;
	}

	public int getReducingCalorie() {
		return ReducingCalorie;
	}

	public void setReducingCalorie(int reducingCalorie) {
		this.ReducingCalorie = reducingCalorie;
	}

	public float getFtWeight() {
		return FtWeight;
	}

	public void setFtWeight(float ftWeight) {
		this.FtWeight = ftWeight;
	}

	public float getTgWeight() {
		return TgWeight;
	}

	public void setTgWeight(float tgWeight) {
		this.TgWeight = tgWeight;
	}

	/**
	 * CurWeight is the only current measurement, stored next to the first and target weight;
	 * setting it changes only this object.
	 */
	public float getCurWeight() {
		return CurWeight;
	}

	public void setCurWeight(float curWeight) {
		this.CurWeight = curWeight;
	}

	public float getFtBodyFat() {
		return FtBodyFat;
	}

	public void setFtBodyFat(float ftBodyFat) {
		this.FtBodyFat = ftBodyFat;
	}

	public float getTgBodyFat() {
		return TgBodyFat;
	}

	public void setTgBodyFat(float tgBodyFat) {
		this.TgBodyFat = tgBodyFat;
	}

	public float getFtWaistline() {
		return FtWaistline;
	}

	public void setFtWaistline(float ftWaistline) {
		this.FtWaistline = ftWaistline;
	}

	public float getTgWaistline() {
		return TgWaistline;
	}

	public void setTgWaistline(float tgWaistline) {
		this.TgWaistline = tgWaistline;
	}

	public float getFtButtocks() {
		return FtButtocks;
	}

	public void setFtButtocks(float ftButtocks) {
		this.FtButtocks = ftButtocks;
	}

	public float getTgButtocks() {
		return TgButtocks;
	}

	public void setTgButtocks(float tgButtocks) {
		this.TgButtocks = tgButtocks;
	}

	public String getBreakfastST() {
		return BreakfastST;
	}

	public void setBreakfastST(String breakfastST) {
		this.BreakfastST = breakfastST;
	}

	public String getBreakfastET() {
		return BreakfastET;
	}

	public void setBreakfastET(String breakfastET) {
		this.BreakfastET = breakfastET;
	}

	public String getLunchST() {
		return LunchST;
	}

	public void setLunchST(String lunchST) {
		this.LunchST = lunchST;
	}

	public String getLunchET() {
		return LunchET;
	}

	public void setLunchET(String lunchET) {
		this.LunchET = lunchET;
	}

	public String getDinnerST() {
		return DinnerST;
	}

	public void setDinnerST(String dinnerST) {
		this.DinnerST = dinnerST;
	}

	public String getDinnerET() {
		return DinnerET;
	}

	public void setDinnerET(String dinnerET) {
		this.DinnerET = dinnerET;
	}

	/**
	 * Start of the night no-eating span, per the class comment; the matching end is
	 * getForbiddenET2, not getForbiddenET1.
	 */
	public String getForbiddenST1() {
		return ForbiddenST1;
	}

	public void setForbiddenST1(String forbiddenST1) {
		this.ForbiddenST1 = forbiddenST1;
	}

	public String getForbiddenET1() {
		return ForbiddenET1;
	}

	public void setForbiddenET1(String forbiddenET1) {
		this.ForbiddenET1 = forbiddenET1;
	}

	public String getForbiddenST2() {
		return ForbiddenST2;
	}

	public void setForbiddenST2(String forbiddenST2) {
		this.ForbiddenST2 = forbiddenST2;
	}

	public String getForbiddenET2() {
		return ForbiddenET2;
	}

	/**
	 * Setting this end alone may leave it earlier in the day than ForbiddenST1, which is expected
	 * across midnight; nothing here rejects any value.
	 */
	public void setForbiddenET2(String forbiddenET2) {
		this.ForbiddenET2 = forbiddenET2;
	}
}
