/*
 * One meal-type time window. The three text values are fixed by the constructor, while MealLimitId
 * has no constructor argument and is set afterwards through setMealLimitId.
 */
package com.zendarel.entity;

/**
 * A time window of one meal type: MealType "0" (no eating), "1" breakfast, "2" lunch,
 * "3" dinner; BeginTime and EndTime "HH:mm".
 */
public class MealLimit {

	private int MealLimitId;
	private String MealType;
	private String BeginTime;
	private String EndTime;

	/**
	 * Nothing checks the type code or that BeginTime comes before EndTime.
	 */
	public MealLimit(String mealType, String beginTime, String endTime) {
		MealType = mealType;
		BeginTime = beginTime;
		EndTime = endTime;
	}

	public int getMealLimitId() {
		return MealLimitId;
	}

	public void setMealLimitId(int mealLimitId) {
		MealLimitId = mealLimitId;
	}

	public String getMealType() {
		return MealType;
	}

	public String getBeginTime() {
		return BeginTime;
	}

	public String getEndTime() {
		return EndTime;
	}
}
