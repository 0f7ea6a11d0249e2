/*
 * Formats the current time in fixed patterns with Locale.US, so digits stay ASCII whatever the
 * device language. It also turns a stored date string into relative text by trying a list of
 * patterns in turn. Each call builds its own SimpleDateFormat, because that class keeps mutable
 * parse state.
 */
package com.zendarel.utility;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tw.com.wgh3h_SEE.R;

/**
 * Local date and time as the screens and services store it: "yyyy/MM/dd HH:mm", the seconds
 * apart ("ss"), and a relative "n minutes ago" text for message lists.
 */
public class GetDateTimeUtil {

	private static final String DATE_TIME_FORMAT = "yyyy/MM/dd HH:mm";

	// Forms a server or local date may come in; the first that parses wins.
	private static final String[] PARSE_FORMATS = {
			"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm",
			"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
			"yyyy/MM/dd", "yyyy-MM-dd" };

	/** Current local time, "yyyy/MM/dd HH:mm". */
	public String getDateTime() {
		return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(new Date());
	}

	/** Seconds of the current local time, "ss". */
	public String getSecond() {
		return new SimpleDateFormat("ss", Locale.US).format(new Date());
	}

	/**
	 * Turns a date into a text relative to now: "just now", "n minutes ago", "n hours ago",
	 * "n days ago", or the date "yyyy/MM/dd" when it is a month or more away (or in the future).
	 * A date that cannot be read is returned unchanged.
	 */
	public String compareCurrentTime(String date, Context context) {
		if (date == null) {
			return "";
		}
		Date then = parse(date.trim());
		if (then == null) {
			return date;
		}
		long diff = System.currentTimeMillis() - then.getTime();
		// Whole minutes, truncated: 59 seconds gives 0 and therefore "just now".
		long minutes = diff / 60000L;
		// 43200 minutes is 30 days; a date that far back, or any future date, is shown as
		// yyyy/MM/dd instead of relative text.
		if (diff < 0 || minutes >= 60L * 24L * 30L) {
			return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(then);
		}
		if (minutes < 1) {
			return context.getString(R.string.time_just_now);
		}
		if (minutes < 60) {
			return context.getString(R.string.time_minutes_ago, minutes);
		}
		long hours = minutes / 60;
		if (hours < 24) {
			return context.getString(R.string.time_hours_ago, hours);
		}
		// Days are whole hours divided by 24: 72 hours gives 3, and 47 hours gives 1.
		return context.getString(R.string.time_days_ago, hours / 24);
	}

	private static Date parse(String date) {
		for (String format : PARSE_FORMATS) {
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
			sdf.setLenient(false);
			try {
				// parse(String) accepts a match on a prefix alone, so longer patterns come first
				// in the list; otherwise "yyyy/MM/dd" would claim a full date and time and drop
				// the clock part.
				return sdf.parse(date);
			} catch (ParseException e) {
				// try the next form
			}
		}
		return null;
	}
}
