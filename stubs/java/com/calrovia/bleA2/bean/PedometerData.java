/*
 * Stand-in for the wristband BLE SDK for A2 pedometer bands (com.calrovia.bleA2), which no registry
 * serves. One timed step sample of an A2 band, with its sleep status: the A5 SDK's record.
 */
package com.calrovia.bleA2.bean;

public class PedometerData extends com.calrovia.ble.bean.PedometerData {
}
