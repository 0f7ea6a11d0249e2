/*
 * Stand-in for the device descriptor of the meter vendor's BLE SDK (com.meldarix.api), the type of
 * the public bleDevice field of BG5228BleDevice and TPTrulyBleDevice that BLEManager.addDevice
 * takes. It names the device kind and the GATT service to look for.
 */
package com.meldarix.api;

public class BleDevice
{
	private final String deviceName;
	private String serviceUUID;

	public BleDevice(String deviceName, String serviceUUID)
	{
		this.deviceName = deviceName;
		this.serviceUUID = serviceUUID;
	}

	public String getDeviceName()
	{
		return deviceName;
	}

	public String getServiceUUID()
	{
		return serviceUUID;
	}

	public void setServiceUUID(String serviceUUID)
	{
		this.serviceUUID = serviceUUID;
	}
}
