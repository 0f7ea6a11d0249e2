/*
 * The project's own small replacement for the ksoap2 library's org.kobjects.base64.Base64 (ksoap2 is
 * served by no registry here), written from the app's calls: encode(byte[]) gives the base64 text sent
 * in SOAP requests (images).
 */
package org.kobjects.base64;

public class Base64
{
	private Base64()
	{
	}

	public static String encode(byte[] data)
	{
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
