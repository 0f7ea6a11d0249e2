/*
 * The project's own small replacement for the ksoap2 library (ksoap2 is served by no registry here),
 * written from the app's calls: writes java.util.Date values as xsd:dateTime in ISO 8601 form
 * (local time with its offset, e.g. 2024-05-01T08:30:00+08:00). Without it registered an envelope
 * refuses to write a Date.
 */
package org.ksoap2.serialization;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public class MarshalDate implements Marshal
{
	@Override
	public void register(SoapSerializationEnvelope envelope)
	{
		envelope.addMarshal(Date.class, this);
	}

	@Override
	public String write(Object value)
	{
		return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(
			((Date) value).toInstant().atZone(ZoneId.systemDefault()).truncatedTo(ChronoUnit.MILLIS));
	}
}
