/*
 * Turns stored date text into a Date.
 */
package tw.com.lanritro;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers for the wristband screens.
 */
public class DateUtil
{
	/**
	 * Parses "yyyy/MM/dd HH:mm:ss" (the local database's date form) in the phone's time zone;
	 * null if the text is not in that form.
	 */
	public static Date stringToDate(String text)
	{
		if (text == null)
			return null;
		// A new formatter is made on each call because SimpleDateFormat keeps state and is not
		// thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		try {
			return sdf.parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
