/*
 * Turns the app's slash-separated date text into ItriDateTime and back; parsing is strict and
 * chooses its pattern by length alone.
 */
package tw.org.pribeno.www.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Conversions between the app's date strings and ItriDateTime.
 */
public class ItriDateTimeUtil
{
	/**
	 * Parses "yyyy/MM/dd" (a time "yyyy/MM/dd HH:mm[:ss]" is also accepted) into a local time.
	 * Throws ParseException for anything else.
	 */
	public static ItriDateTime convertFrom(String text) throws ParseException
	{
		if (text == null)
			throw new ParseException("null date", 0);
		String s = text.trim();
		String[] patterns = {"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd"};
		for (String p : patterns)
		{
			// Lengths 19, 16 and 10 pick seconds, minutes or date only; any other length, or a
			// failed strict parse, ends in ParseException.
			if (s.length() != p.length())
				continue;
			SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
			f.setLenient(false);
			return new ItriDateTime(f.parse(s));
		}
		throw new ParseException("not a yyyy/MM/dd date: " + text, 0);
	}

	/** "yyyy/MM/dd". */
	public static String convertTo(ItriDateTime dateTime)
	{
		return dateTime.format("yyyy/MM/dd");
	}
}
