/*
 * Plain public fields with no behavior; calories and food-group amounts stay strings exactly as
 * the server wrote them, so callers must parse them before doing arithmetic.
 */
package com.zendarel.entity;

/**
 * Calorie breakdown of one meal as the dietitian returned it: the feedback text, the calories
 * and the servings of each food group, as the server wrote them.
 */
public class MealCalorieData {

	public int _MealId;
	public String _Feedback;
	public String _Heat;
	public String _MainFood;
	public String _ProteinLow;
	public String _ProteinMid;
	public String _ProteinHigh;
	public String _Sugar;
	public String _Fruits;
	public String _Vegetables;
	public String _Oil;
	public String _MilkLow;
	public String _MilkFull;
	public String _MilkSkim;
}
