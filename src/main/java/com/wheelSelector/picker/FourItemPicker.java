/*
 * Creates four weighted wheels and fills them: period labels from string resources on the first,
 * digits 0 to 9 on the other three. Callers read each wheel's index through the get*Idx methods,
 * and setItem selects all four at once through WheelUtil.select, which clamps. setFirstItems can
 * swap the period labels later while keeping the selection in range.
 */
package com.wheelSelector.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import tw.com.wgh3h_SEE.R;

/**
 * Four wheels side by side, used by the glucose page (layout glu_add, id DatePicker_glu): the
 * first wheel picks the measure period (stomach empty, before meal, after meal), the other three
 * are the hundreds, tens and units digits (0-9) of the value.
 *
 * The page stores a period as wheel index + 13 and hands a stored period back to setItem, so
 * setItem also accepts the stored form 13 to 15 and turns it into the wheel index 0 to 2.
 */
public class FourItemPicker extends LinearLayout
{
	/** Stored measure periods start at this value (13 = stomach empty). */
	public static final int PERIOD_BASE = 13;

	private NumberPicker wheelOne, wheelTwo, wheelThree, wheelFour;

	public FourItemPicker(Context context)
	{
		this(context, null);
	}

	public FourItemPicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// The period wheel gets twice the width of each digit wheel.
		wheelOne = addWheel(context, 2f);
		wheelTwo = addWheel(context, 1f);
		wheelThree = addWheel(context, 1f);
		wheelFour = addWheel(context, 1f);
		setFirstItems(new String[] {
				context.getString(R.string.stomach_empty),
				context.getString(R.string.before_meal),
				context.getString(R.string.after_meal)});
		String[] digits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
		WheelUtil.setValues(wheelTwo, digits);
		WheelUtil.setValues(wheelThree, digits);
		WheelUtil.setValues(wheelFour, digits);
	}

	private NumberPicker addWheel(Context context, float weight)
	{
		NumberPicker wheel = new NumberPicker(context);
		wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		addView(wheel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
		return wheel;
	}

	/** Replaces the labels of the first wheel; the selection is kept when still in range. */
	public void setFirstItems(String[] items)
	{
		WheelUtil.setValues(wheelOne, items);
	}

	/**
	 * Selects all four wheels at once. first is a wheel index (0-2) or a stored period (13-15);
	 * d1, d2, d3 are the hundreds, tens and units digits. Out-of-range values are clamped.
	 */
	public void setItem(int first, int d1, int d2, int d3)
	{
		// Example: stored period 14 becomes index 1; 16 becomes 3 and is then clamped to 2. Values
		// 0 to 12 pass through as wheel indexes.
		if (first >= PERIOD_BASE)
			first -= PERIOD_BASE;
		WheelUtil.select(wheelOne, first);
		WheelUtil.select(wheelTwo, d1);
		WheelUtil.select(wheelThree, d2);
		WheelUtil.select(wheelFour, d3);
	}

	public int getONEIdx() { return wheelOne.getValue(); }
	public int getTWOIdx() { return wheelTwo.getValue(); }
	public int getTHREEIdx() { return wheelThree.getValue(); }
	public int getFOURIdx() { return wheelFour.getValue(); }
}
