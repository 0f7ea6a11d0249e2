/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. Told of measurement data that a parser has put together.
 */
package com.calrovia.ble.protocol.parser;

public abstract class MeasureDataCallback {

	public abstract void onMeasureDataReceived(String deviceMAC, String content);
}
