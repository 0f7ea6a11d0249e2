/*
 * Builds a row of three NumberPickers for a date and a time of day and converts between them and
 * text. The day wheel shows formatted day labels, but its values are indexes counted from
 * firstDay, so setRange and getDateTime must agree on that field. setRange rebuilds the day labels
 * each time a date is set, while the hour and minute wheels hold their numbers directly. The
 * constructor selects the current day and time, so getDateTime works before setDateTime is ever
 * called.
 */
package com.meldarix.temperature.wheelSelector.picker;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time wheels: a day wheel from daysBefore days before today to daysAfter days after
 * today (widened to hold a date given to setDateTime), an hour wheel and a minute wheel.
 * setDateTime takes "y/M/d H:m" with or without zero padding; getDateTime always returns the
 * zero-padded "yyyy/MM/dd HH:mm".
 */
public class TemperatureDateTimePicker extends LinearLayout {

	private final int daysBefore;
	private final int daysAfter;

	private NumberPicker wheelDay, wheelHour, wheelMinute;
	/** First day of the day wheel, at midnight. */
	private Calendar firstDay;

	/**
	 * @param daysBefore how many days before today can be picked
	 * @param daysAfter  how many days after today can be picked
	 */
	public TemperatureDateTimePicker(Context context, int daysBefore, int daysAfter) {
		super(context);
		// Negative counts are taken as 0, so the range always holds today and setRange never
		// produces an empty wheel.
		this.daysBefore = daysBefore < 0 ? 0 : daysBefore;
		this.daysAfter = daysAfter < 0 ? 0 : daysAfter;
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		wheelDay = newWheel(context);
		wheelHour = newWheel(context);
		wheelMinute = newWheel(context);
		wheelHour.setMinValue(0);
		wheelHour.setMaxValue(23);
		wheelHour.setFormatter(TWO_DIGITS);
		wheelMinute.setMinValue(0);
		wheelMinute.setMaxValue(59);
		wheelMinute.setFormatter(TWO_DIGITS);

		addView(wheelDay);
		addView(wheelHour);
		TextView colon = new TextView(context);
		colon.setText(":");
		colon.setGravity(Gravity.CENTER);
		addView(colon);
		addView(wheelMinute);

		// Midnight of now fixes the range and now itself is the selection, so today's label is
		// picked at start.
		Calendar now = Calendar.getInstance();
		setRange(midnight(now), now);
		wheelHour.setValue(now.get(Calendar.HOUR_OF_DAY));
		wheelMinute.setValue(now.get(Calendar.MINUTE));
	}

	/**
	 * Locale.US keeps the padded digits ASCII whatever the device locale is, matching formatDay
	 * and getDateTime.
	 */
	private static final NumberPicker.Formatter TWO_DIGITS = new NumberPicker.Formatter() {
		@Override
		public String format(int value) {
			return String.format(Locale.US, "%02d", value);
		}
	};

	private NumberPicker newWheel(Context context) {
		NumberPicker np = new NumberPicker(context);
		np.setWrapSelectorWheel(false);
		np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		return np;
	}

	private static Calendar midnight(Calendar c) {
		// Works on a clone, so the Calendar passed in keeps its time of day; setDateTime and
		// initView both rely on that.
		Calendar m = (Calendar) c.clone();
		m.set(Calendar.HOUR_OF_DAY, 0);
		m.set(Calendar.MINUTE, 0);
		m.set(Calendar.SECOND, 0);
		m.set(Calendar.MILLISECOND, 0);
		return m;
	}

	private static String formatDay(Calendar c) {
		return String.format(Locale.US, "%04d/%02d/%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH));
	}

	/** Rebuilds the day wheel so that it holds today's range and the day given, and selects it. */
	private void setRange(Calendar today, Calendar selected) {
		// Example: daysBefore 7 and daysAfter 0 give eight days ending today; a selected day ten
		// days back moves first to it and gives eleven days.
		Calendar first = (Calendar) today.clone();
		first.add(Calendar.DAY_OF_MONTH, -daysBefore);
		Calendar last = (Calendar) today.clone();
		last.add(Calendar.DAY_OF_MONTH, daysAfter);
		Calendar day = midnight(selected);
		if (day.before(first)) {
			first = (Calendar) day.clone();
		}
		if (day.after(last)) {
			last = (Calendar) day.clone();
		}

		// Counting by stepping a Calendar one day at a time, instead of dividing milliseconds,
		// keeps days of 23 or 25 hours from skewing the count.
		int count = 0;
		Calendar c = (Calendar) first.clone();
		while (!c.after(last)) {
			count++;
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		String[] labels = new String[count];
		int selectedIndex = 0;
		c = (Calendar) first.clone();
		for (int i = 0; i < count; i++) {
			labels[i] = formatDay(c);
			// The selection is found by comparing labels, so only the calendar day matters; if no
			// label matched, index 0 would stay selected.
			if (labels[i].equals(formatDay(day))) {
				selectedIndex = i;
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}

		// Displayed values must be cleared before the range shrinks below their length.
		wheelDay.setDisplayedValues(null);
		wheelDay.setMinValue(0);
		wheelDay.setMaxValue(count - 1);
		wheelDay.setDisplayedValues(labels);
		wheelDay.setValue(selectedIndex);
		// firstDay is stored only after the wheel holds the matching labels, because getDateTime
		// adds the wheel index to it.
		firstDay = first;
	}

	/**
	 * @param dateTime "y/M/d H:m", e.g. "2024/3/5 9:7"; text that cannot be read leaves the wheels
	 *                 as they are
	 */
	public void setDateTime(String dateTime) {
		try {
			// Date and time are split on single spaces; a string without a time part throws at
			// parts[1] and ends in the catch.
			String[] parts = dateTime.trim().split(" ");
			String[] date = parts[0].split("/");
			String[] time = parts[1].split(":");
			Calendar selected = Calendar.getInstance();
			// Calendar is lenient by default, so an out-of-range day or month rolls over instead
			// of failing: day 32 becomes a day of the following month.
			selected.set(Integer.parseInt(date[0].trim()), Integer.parseInt(date[1].trim()) - 1,
					Integer.parseInt(date[2].trim()), 0, 0, 0);
			// The range is rebuilt around today each call, so a date far outside the usual window
			// widens the wheel up to it.
			setRange(midnight(Calendar.getInstance()), selected);
			wheelHour.setValue(Integer.parseInt(time[0].trim()));
			wheelMinute.setValue(Integer.parseInt(time[1].trim()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the picked date and time as zero-padded "yyyy/MM/dd HH:mm"
	 */
	public String getDateTime() {
		// Example: firstDay three days before today and wheel index 3 give today's date, followed
		// by the zero-padded hour and minute.
		Calendar day = (Calendar) firstDay.clone();
		day.add(Calendar.DAY_OF_MONTH, wheelDay.getValue());
		return formatDay(day) + " " + String.format(Locale.US, "%02d", wheelHour.getValue()) + ":"
				+ String.format(Locale.US, "%02d", wheelMinute.getValue());
	}
}
