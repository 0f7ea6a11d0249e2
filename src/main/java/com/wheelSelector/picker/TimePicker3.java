/*
 * Inflates its layout, which supplies the wheel and the two buttons, then fills the wheel with
 * numbers from min to max and maps the wheel index back into that list. values is fixed in the
 * constructor and shared by setTime and getTime.
 */
package com.wheelSelector.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import tw.com.wgh3h_SEE.R;

/**
 * One wheel of whole numbers from min to max in steps of step (e.g. "30" to "120" minutes by 10),
 * with its own Cancel (R.id.btnCancel) and Confirm (R.id.btnConfirm) buttons, which the caller
 * finds on this view and wires. getTime returns the selected number as text.
 */
public class TimePicker3 extends LinearLayout
{
	private final NumberPicker wheel;
	private final String[] values;

	public TimePicker3(Context context, String min, String max, String selected, int step)
	{
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.wheel_time_picker3, this, true);
		wheel = (NumberPicker) findViewById(R.id.wheel_value);
		wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		int from = parse(min, 0);
		// An unreadable min becomes 0, and an unreadable max equals min, leaving one value.
		int to = parse(max, from);
		if (to < from)
			to = from;
		if (step <= 0)
			step = 1;
		List<String> list = new ArrayList<String>();
		for (int v = from; v <= to; v += step)
			list.add(String.valueOf(v));
		values = list.toArray(new String[list.size()]);
		WheelUtil.setValues(wheel, values);
		setTime(selected);
	}

	private static int parse(String s, int fallback)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (Exception e)
		{
			return fallback;
		}
	}

	/** Selects the listed value nearest to value. */
	public void setTime(String value)
	{
		// An unreadable value aims at the first entry, so index 0 is selected.
		int target = parse(value, Integer.parseInt(values[0]));
		int index = 0;
		int best = Integer.MAX_VALUE;
		for (int i = 0; i < values.length; i++)
		{
			int d = Math.abs(Integer.parseInt(values[i]) - target);
			// Strict < keeps the first of two equal distances. Example: 30, 40, 50 with "45"
			// selects 40, and "48" selects 50.
			if (d < best)
			{
				best = d;
				index = i;
			}
		}
		WheelUtil.select(wheel, index);
	}

	/** The selected number as text, e.g. "40". */
	public String getTime()
	{
		return values[wheel.getValue()];
	}
}
