/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. Puts a device's notification bytes together into measurement data for a
 * MeasureDataCallback. This stand-in has no bytes to assemble: a notification's value is already the
 * measure data's text, handed on as it is.
 */
package com.calrovia.ble.protocol.parser;

import java.util.UUID;

public class DataParser {
	private final MeasureDataCallback callback;

	public DataParser(MeasureDataCallback callback) {
		this.callback = callback;
	}

	/** A notification's value is the measure data's text. */
	public void receiveData(UUID characteristicId, byte[] value) {
		callback.onMeasureDataReceived(null, new String(value));
	}
}
