/*
 * Helpers that every picker in the package uses to treat a NumberPicker as a list of labels
 * indexed 0 to n-1, plus text helpers for two-digit numbers and "H:m" times.
 */
package com.wheelSelector.picker;

import android.widget.NumberPicker;

/**
 * Shared helpers for the wheel pickers: a wheel holds the indexes 0..n-1 and shows labels.
 */
class WheelUtil
{
	/** Shows labels on the wheel (values 0..labels.length-1), keeping the index when possible. */
	static void setValues(NumberPicker wheel, String[] labels)
	{
		// The previous index is re-selected through select, so it is clamped to the new range
		// instead of lost.
		int old = wheel.getValue();
		// The displayed values must be cleared before the range shrinks, and set after it grows.
		wheel.setDisplayedValues(null);
		wheel.setMinValue(0);
		wheel.setMaxValue(Math.max(0, labels.length - 1));
		wheel.setDisplayedValues(labels);
		// Wrapping is turned on only with three labels or more.
		wheel.setWrapSelectorWheel(labels.length > 2);
		select(wheel, old);
	}

	/** Selects index, clamped to the wheel's range. */
	static void select(NumberPicker wheel, int index)
	{
		if (index < wheel.getMinValue())
			index = wheel.getMinValue();
		if (index > wheel.getMaxValue())
			index = wheel.getMaxValue();
		wheel.setValue(index);
	}

	/** "7" gives "07". */
	static String pad2(int n)
	{
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	/** Minutes since midnight of "H:m" or "HH:mm"; 0 for anything unreadable. */
	static int toMinutes(String time)
	{
		try
		{
			String[] hm = time.trim().split(":");
			// Example: "7:05" gives 7 * 60 + 5 = 425.
			return Integer.parseInt(hm[0].trim()) * 60 + Integer.parseInt(hm[1].trim());
		}
		catch (Exception e)
		{
			return 0;
		}
	}
}
