/*
 * Wraps epoch milliseconds and does all calendar work through a fresh Calendar in the default time
 * zone, so day, month and midnight follow the device's local settings.
 */
package tw.org.pribeno.www.android.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * An immutable point in local time, used by the glucose charts for range ends and record days.
 * The add methods return a new value and leave this one unchanged.
 */
public class ItriDateTime implements Comparable<ItriDateTime>
{
	/**
	 * This is the only state; equals, hashCode and compareTo all use it, so two values are equal
	 * exactly when their milliseconds are.
	 */
	private final long millis;

	/** Now. */
	public ItriDateTime()
	{
		this(System.currentTimeMillis());
	}

	public ItriDateTime(long millis)
	{
		this.millis = millis;
	}

	public ItriDateTime(Date date)
	{
		this(date.getTime());
	}

	public ItriDateTime(int year, int month, int day)
	{
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time fields, so the value is local midnight; month runs 1 to 12 and
		// is shifted to Calendar's 0-based month.
		c.clear();
		c.set(year, month - 1, day);
		this.millis = c.getTimeInMillis();
	}

	private Calendar toCalendar()
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c;
	}

	public ItriDateTime addDays(int days)
	{
		Calendar c = toCalendar();
		// Calendar.add moves by calendar days and keeps the local clock time across a
		// daylight-saving change; negative days go back.
		c.add(Calendar.DATE, days);
		return new ItriDateTime(c.getTimeInMillis());
	}

	public ItriDateTime addMonths(int months)
	{
		Calendar c = toCalendar();
		// When the target month is shorter, a day past its end is clamped to its last day by
		// Calendar.add.
		c.add(Calendar.MONTH, months);
		return new ItriDateTime(c.getTimeInMillis());
	}

	/** The same day at 00:00:00.000. */
	public ItriDateTime getDate()
	{
		Calendar c = toCalendar();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return new ItriDateTime(c.getTimeInMillis());
	}

	/** Whole calendar days from this value's day to other's day (negative if other is earlier). */
	public int daysUntil(ItriDateTime other)
	{
		// Both ends are cut to midnight first, so 23:59 and 00:01 on the next day are 1 day apart.
		Calendar a = getDate().toCalendar();
		Calendar b = other.getDate().toCalendar();
		// Rounding absorbs a daylight-saving hour between the two midnights.
		return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / 86400000.0);
	}

	public int getYear() { return toCalendar().get(Calendar.YEAR); }
	/** 1 to 12. */
	public int getMonth() { return toCalendar().get(Calendar.MONTH) + 1; }
	public int getDay() { return toCalendar().get(Calendar.DAY_OF_MONTH); }
	/** Calendar.SUNDAY to Calendar.SATURDAY. */
	public int getDayOfWeek() { return toCalendar().get(Calendar.DAY_OF_WEEK); }

	public long getTimeInMillis() { return millis; }

	public Date toDate() { return new Date(millis); }

	public String format(String pattern)
	{
		// A new SimpleDateFormat is made on every call, and Locale.US keeps digits and month names
		// independent of the device language.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
	}

	@Override
	public int compareTo(ItriDateTime other)
	{
		return Long.compare(millis, other.millis);
	}

	@Override
	public boolean equals(Object o)
	{
		return (o instanceof ItriDateTime) && ((ItriDateTime) o).millis == millis;
	}

	@Override
	public int hashCode()
	{
		return Long.valueOf(millis).hashCode();
	}

	/** "yyyy/MM/dd HH:mm:ss". */
	@Override
	public String toString()
	{
		return format("yyyy/MM/dd HH:mm:ss");
	}
}
