/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. A GATT service event of a WeChat-protocol device.
 */
package com.calrovia.ble.data.wechat.event;

public class GattServiceEvent {
}
