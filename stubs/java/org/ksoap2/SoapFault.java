/*
 * The project's own small replacement for the ksoap2 library (ksoap2 is served by no registry here),
 * written from the app's calls: a soap:Fault in a response, thrown by the transport's call and left in
 * envelope.bodyIn; callers read its faultstring.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException
{
	private static final long serialVersionUID = 1L;

	/** The fault's faultstring element: what the server says went wrong. */
	public final String faultstring;

	public SoapFault(String faultstring)
	{
		super(faultstring);
		this.faultstring = faultstring;
	}
}
