/*
 * The project's own small replacement for the ksoap2 library (ksoap2 is served by no registry here),
 * written from the app's calls: call(soapAction, envelope) POSTs the envelope's request to the URL given
 * (HttpURLConnection; headers SOAPAction and Content-Type: text/xml; charset=utf-8) and reads the
 * response into envelope.bodyIn; with debug set the response text is kept in responseDump.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportGolden
{
	private static final int TIMEOUT_MS = 20000;

	/** When set, call keeps the response text in responseDump. */
	public boolean debug;
	/**
	 * Only the response is kept here: ksoap2's Transport, with debug set, also keeps the request
	 * it sent in requestDump, a field this stub does not have.
	 */
	public String responseDump;

	private final String url;

	public HttpTransportGolden(String url)
	{
		this.url = url;
	}

	/**
	 * Throws IOException when the server cannot be reached or answers an HTTP error without a SOAP body,
	 * SoapFault (an IOException) for a soap:Fault, XmlPullParserException for a reply that is not a SOAP envelope.
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException
	{
		byte[] request = envelope.createRequest().getBytes(StandardCharsets.UTF_8);
		HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("SOAPAction", soapAction);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setFixedLengthStreamingMode(request.length);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(request);
			}
			int status = connection.getResponseCode();
			byte[] response;
			try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
				response = in == null ? new byte[0] : in.readAllBytes();
			}
			if (debug) {
				responseDump = new String(response, StandardCharsets.UTF_8);
			}
			try {
				envelope.parseResponse(response);
			} catch (XmlPullParserException e) {
				if (status / 100 != 2) {
					throw new IOException("HTTP " + status + " " + connection.getResponseMessage() + " from " + url);
				}
				throw e;
			}
		} finally {
			connection.disconnect();
		}
	}
}
