/*
 * The project's own small replacement for the ksoap2 library (ksoap2 is served by no registry here),
 * written from the app's calls: the writer of one value type, registered with an envelope.
 */
package org.ksoap2.serialization;

public interface Marshal
{
	/** Makes the envelope write this marshal's type with it. */
	void register(SoapSerializationEnvelope envelope);

	/** The value as element text. */
	String write(Object value);
}
