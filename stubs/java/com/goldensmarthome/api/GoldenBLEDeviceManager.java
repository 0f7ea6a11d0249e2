/*
 * Stand-in for com.goldensmarthome.api.GoldenBLEDeviceManager of the Golden Smart Home BLE SDK
 * (not available to this build). The app only declares a field of this type and never uses it.
 */
package com.goldensmarthome.api;

public class GoldenBLEDeviceManager
{
}
