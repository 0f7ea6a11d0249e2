/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. Told of a device's GATT events; each method does nothing unless overridden.
 */
package com.calrovia.ble.protocol.worker;

import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.data.wechat.event.GattServiceEvent;
import com.calrovia.ble.protocol.gatt.GattOperation;

import java.util.UUID;

public abstract class GattEventCallback {

	public void onServicesDiscovered(String broadcastId) {
	}

	public void onConnectionStateChanged(String broadcastId, DeviceConnectState connectState) {
	}

	public void onCharacteristicStatusChanged(CharacteristicStatus status, boolean descriptor, UUID serviceUUID,
			UUID characUUID) {
	}

	public void onCharacteristicChanged(UUID serviceId, UUID characteristicId, byte[] value) {
	}

	public void onCharacteristicWrite(UUID serviceId, UUID characteristicId, byte[] value, GattOperation operationType) {
	}

	public void onCharacteristicRead(UUID serviceId, UUID characteristicId, byte[] value) {
	}

	public void onGattServiceEvent(GattServiceEvent event) {
	}
}
