/*
 * Builds three weighted NumberPickers whose values are indexes into label arrays set through
 * WheelUtil. Day indexes count from firstDay, which buildDays resets each time a date is selected,
 * and getDateTime adds the day index back onto it. Minute indexes are minute / minuteStep, and
 * getDateTime multiplies back, so any minute read out is a multiple of the step. The constructor
 * selects now, so the wheels always hold a valid selection.
 */
package com.wheelSelector.picker;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Date and time wheels for a measure time: a day wheel over the last dayRange days up to today,
 * an hour wheel (00-23) and a minute wheel in steps of minuteStep. setDateTime takes "y/M/d H:m"
 * (padding optional) and getDateTime returns "yyyy/MM/dd HH:mm", zero-padded.
 */
public class DateTimePicker extends LinearLayout
{
	private final int dayRange;
	private final int minuteStep;
	private final NumberPicker dayWheel, hourWheel, minuteWheel;
	/** Midnight of the first day on the day wheel. */
	private Calendar firstDay;

	public DateTimePicker(Context context, int dayRange, int minuteStep)
	{
		super(context);
		// At least one day back, so the day wheel has two labels or more; a step outside 1 to 30
		// falls back to 1.
		this.dayRange = Math.max(1, dayRange);
		this.minuteStep = (minuteStep > 0 && minuteStep <= 30) ? minuteStep : 1;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		// The day wheel gets 2.2 times the width of each time wheel, room for its longer labels.
		dayWheel = addWheel(context, 2.2f);
		hourWheel = addWheel(context, 1f);
		minuteWheel = addWheel(context, 1f);

		String[] hours = new String[24];
		for (int h = 0; h < 24; h++)
			hours[h] = WheelUtil.pad2(h);
		WheelUtil.setValues(hourWheel, hours);

		// One label per step, plus one when 60 is not a multiple of it. Example: step 5 gives 12
		// labels 00 to 55; step 7 gives 9 labels 00 to 56.
		String[] minutes = new String[60 / this.minuteStep + (60 % this.minuteStep == 0 ? 0 : 1)];
		for (int i = 0; i < minutes.length; i++)
			minutes[i] = WheelUtil.pad2(i * this.minuteStep);
		WheelUtil.setValues(minuteWheel, minutes);

		Calendar now = Calendar.getInstance();
		setCalendar(now);
	}

	private NumberPicker addWheel(Context context, float weight)
	{
		NumberPicker wheel = new NumberPicker(context);
		wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		addView(wheel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
		return wheel;
	}

	/** The day wheel runs from dayRange days before the later of today and c, to that day. */
	private void buildDays(Calendar c)
	{
		Calendar last = midnight(Calendar.getInstance());
		Calendar day = midnight((Calendar) c.clone());
		if (day.after(last))
			last = day;
		firstDay = (Calendar) last.clone();
		firstDay.add(Calendar.DATE, -dayRange);

		// dayRange + 1 labels cover firstDay through the last day inclusive; dayRange 7 shows
		// eight days.
		String[] labels = new String[dayRange + 1];
		Calendar d = (Calendar) firstDay.clone();
		for (int i = 0; i <= dayRange; i++)
		{
			labels[i] = d.get(Calendar.YEAR) + "/" + WheelUtil.pad2(d.get(Calendar.MONTH) + 1) + "/"
					+ WheelUtil.pad2(d.get(Calendar.DAY_OF_MONTH));
			d.add(Calendar.DATE, 1);
		}
		WheelUtil.setValues(dayWheel, labels);
	}

	private static Calendar midnight(Calendar c)
	{
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private void setCalendar(Calendar c)
	{
		buildDays(c);
		Calendar day = midnight((Calendar) c.clone());
		// Rounding the millisecond difference absorbs days of 23 or 25 hours; a day before
		// firstDay gives a negative index, which select clamps to 0.
		int index = (int) Math.round((day.getTimeInMillis() - firstDay.getTimeInMillis()) / 86400000.0);
		WheelUtil.select(dayWheel, index);
		WheelUtil.select(hourWheel, c.get(Calendar.HOUR_OF_DAY));
		// Example: 37 minutes with step 5 gives index 7, shown and later returned as 35.
		WheelUtil.select(minuteWheel, c.get(Calendar.MINUTE) / minuteStep);
	}

	/**
	 * Selects "y/M/d H:m" (or "yyyy/MM/dd HH:mm[:ss]"). A minute between steps is rounded down to
	 * the step; an unreadable string selects now.
	 */
	public void setDateTime(String dateTime)
	{
		Calendar c = Calendar.getInstance();
		try
		{
			String[] parts = dateTime.trim().split("\\s+");
			// Either '/' or '-' may separate the date parts, and any run of whitespace separates
			// date from time.
			String[] ymd = parts[0].split("[/-]");
			// Without a time part the selection falls to midnight of that day.
			String[] hm = parts.length > 1 ? parts[1].split(":") : new String[] {"0", "0"};
			// clear() empties the fields first, so seconds and milliseconds of now do not carry
			// into the parsed time.
			c.clear();
			c.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]),
					Integer.parseInt(hm[0]), Integer.parseInt(hm[1]));
		}
		catch (Exception e)
		{
			c = Calendar.getInstance();
		}
		setCalendar(c);
	}

	/** The selection as "yyyy/MM/dd HH:mm". */
	public String getDateTime()
	{
		Calendar d = (Calendar) firstDay.clone();
		// The day comes back from firstDay plus the index, so it depends on buildDays having run
		// for the current labels.
		d.add(Calendar.DATE, dayWheel.getValue());
		return d.get(Calendar.YEAR) + "/" + WheelUtil.pad2(d.get(Calendar.MONTH) + 1) + "/"
				+ WheelUtil.pad2(d.get(Calendar.DAY_OF_MONTH)) + " " + WheelUtil.pad2(hourWheel.getValue()) + ":"
				+ WheelUtil.pad2(minuteWheel.getValue() * minuteStep);
	}
}
