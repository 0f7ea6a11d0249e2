/*
 * Stand-in for com.meldarix.api.BluetoothStatus of the meter vendor's BLE SDK (not available to
 * this build): the connection states that BLEManager reports through onUpdateStatus.
 */
package com.meldarix.api;

public enum BluetoothStatus
{
	BLE_STATUS_IDLE,
	BLE_STATUS_SCANNING,
	BLE_STATUS_CONNECTING,
	BLE_STATUS_CONNECTED,
	BLE_STATUS_DISCONNECTING,
	BLE_STATUS_DISCONNECTED,
	BLE_ERROR
}
