/*
 * Builds "HH:mm" labels by walking minutes since midnight from start to end in steps, shows them
 * on one wheel and maps the wheel index back into that list. times is fixed at construction, so
 * setTime and getTime share the same ordering.
 */
package com.wheelSelector.picker;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * One wheel of times of day "HH:mm" from start to end (inclusive) every step minutes, e.g.
 * ("00:00", "23:55", "00:00", 5). getTime returns the selected "HH:mm".
 */
public class TimePicker2 extends LinearLayout
{
	private final NumberPicker wheel;
	private final String[] times;

	public TimePicker2(Context context, String start, String end, String selected, int step)
	{
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int from = WheelUtil.toMinutes(start);
		int to = WheelUtil.toMinutes(end);
		// An end before the start leaves the single start label, and a non-positive step becomes 1
		// so the loop ends.
		if (to < from)
			to = from;
		if (step <= 0)
			step = 1;

		List<String> list = new ArrayList<String>();
		for (int m = from; m <= to; m += step)
			list.add(WheelUtil.pad2(m / 60) + ":" + WheelUtil.pad2(m % 60));
		times = list.toArray(new String[list.size()]);

		wheel = new NumberPicker(context);
		wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		addView(wheel, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		WheelUtil.setValues(wheel, times);
		setTime(selected);
	}

	/** Selects the listed time nearest at or below "HH:mm". */
	public void setTime(String time)
	{
		int target = WheelUtil.toMinutes(time);
		int index = 0;
		// Labels ascend, so the last match is the nearest at or below. Example: 06:00 to 07:00 by
		// 20 with "06:50" selects 06:40; a time before the start keeps index 0.
		for (int i = 0; i < times.length; i++)
		{
			if (WheelUtil.toMinutes(times[i]) <= target)
				index = i;
		}
		WheelUtil.select(wheel, index);
	}

	/** The selection as "HH:mm". */
	public String getTime()
	{
		return times[wheel.getValue()];
	}
}
