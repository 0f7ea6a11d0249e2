/*
 * Two equal-width NumberPickers whose values are indexes: the hour index is the hour itself, and
 * the minute index times minuteStep is the minute. setTime and getMin convert between minutes and
 * that index, and all selection goes through WheelUtil.select, which clamps.
 */
package com.wheelSelector.picker;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Hour and minute wheels for a duration or time of day: hours 0..maxHour, minutes in steps of
 * minuteStep (0, 5, ... 55 for a step of 5).
 */
public class TimePicker extends LinearLayout
{
	private final int minuteStep;
	private final NumberPicker hourWheel, minuteWheel;

	public TimePicker(Context context, int maxHour, int minuteStep)
	{
		super(context);
		this.minuteStep = (minuteStep > 0 && minuteStep <= 30) ? minuteStep : 1;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		hourWheel = new NumberPicker(context);
		minuteWheel = new NumberPicker(context);
		hourWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		minuteWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		addView(hourWheel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		addView(minuteWheel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		// A negative maxHour still leaves the single label 0.
		String[] hours = new String[Math.max(0, maxHour) + 1];
		for (int h = 0; h < hours.length; h++)
			hours[h] = String.valueOf(h);
		WheelUtil.setValues(hourWheel, hours);

		// Same label count as in DateTimePicker: 60 / step, plus one when there is a remainder.
		String[] minutes = new String[60 / this.minuteStep + (60 % this.minuteStep == 0 ? 0 : 1)];
		for (int i = 0; i < minutes.length; i++)
			minutes[i] = WheelUtil.pad2(i * this.minuteStep);
		WheelUtil.setValues(minuteWheel, minutes);
	}

	/** Selects hour and minute (a minute between steps is rounded down). */
	public void setTime(int hour, int minute)
	{
		WheelUtil.select(hourWheel, hour);
		// Example: 38 with step 5 selects index 7, so getMin returns 35; an hour above maxHour is
		// clamped.
		WheelUtil.select(minuteWheel, minute / minuteStep);
	}

	public int getHour()
	{
		return hourWheel.getValue();
	}

	public int getMin()
	{
		return minuteWheel.getValue() * minuteStep;
	}
}
