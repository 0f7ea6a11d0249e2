/*
 * Adds no behaviour of its own; constructing it just hands the endpoint URL to
 * HttpTransportGolden.
 */
package com.meldarix.temperature.utility;

import org.ksoap2.transport.HttpTransportGolden;

/**
 * The module's SOAP transport: the app's HttpTransportGolden under the module's own name.
 */
public class Temperature_HttpTransportGolden extends HttpTransportGolden {

	public Temperature_HttpTransportGolden(String url) {
		super(url);
	}
}
