/*
 * Passes GATT callbacks for a WeChat-protocol device to the worker that owns it, which holds the
 * connection and step state. A lost connection leads to one of three outcomes: a requested
 * disconnect, a delayed reconnect, or a return to scanning. A service event enables FEC8.
 * Indication and write completions then step the worker through its auth and init responses.
 * Notifications go to the parser, and device-info reads feed the step queue.
 */
package com.calrovia.ble.protocol.worker.wechat;

import com.calrovia.ble.protocol.ServiceUuids;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.common.WorkerStatus;
import com.calrovia.ble.common.log.ActionLogManager;
import com.calrovia.ble.common.log.report.ActionEvent;
import com.calrovia.ble.data.wechat.event.GattServiceEvent;
import com.calrovia.ble.protocol.gatt.GattOperation;
import com.calrovia.ble.protocol.step.OperationStep;
import com.calrovia.ble.protocol.worker.GattEventCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/***************************************************************************************************************************************
 * The BLE request and configuration method of the wechat scale device requires special processing 
 **************************************************************************************************************************************/
class WechatBleEventHandler extends GattEventCallback {

	WechatBleEventHandler(WechatDeviceWorker provider) {
		this.owner = provider;
	}

	final WechatDeviceWorker owner;

	@Override
	public void onServicesDiscovered(String s)
	{
		
		this.owner.handleServicesDiscovered();
	}

	@Override
	public void onConnectionStateChanged(String broadcastid, DeviceConnectState connectionStatus)
	{

		this.owner.updateConnectState(connectionStatus);

		if (DeviceConnectState.DISCONNECTED == connectionStatus) {

			// A disconnect the app asked for is completed without a retry. Otherwise canReconnect
			// decides whether another attempt is still allowed.
			if (this.owner.isDisconnectRequested()) {
				this.owner.setDisconnectStatus(DisconnectStatus.REQUEST);
				this.owner.disconnect();
			}
			else if (this.owner.canReconnect(3, 2)) {
				if (this.owner.bluetoothDevice != null) {

					this.owner.prepareReconnect();
					ActionLogManager.getInstance().addActionEvent(this.owner.deviceId, ActionEvent.Abnormal_Disconnect, true, this.owner.getDisconnectInfo(), null);
					// The worker is marked FREE before the reconnect runnable is posted on its
					// handler with a delay of 5000.
					this.owner.workingStatus = WorkerStatus.FREE;
					this.owner.handler.postDelayed(this.owner.reconnectRunnable, 5000);
				}
			}
			else {
				/** resume to scanning device **/
				String logInfo = "resume scan device[" + this.owner.deviceId + "] ;lastCacheTime:" + this.owner.getLastCacheTime();
				// No more retries are allowed, so log the cancelled reconnect, close the link and
				// hand the target device back to the scan manager with the worker as its callback.
				this.owner.printLogMessage(this.owner.getGeneralLogInfo(this.owner.deviceId, logInfo, ActionEvent.Cancel_Reconnect, null, true));
				this.owner.setDisconnectStatus(DisconnectStatus.REQUEST);
				this.owner.disconnect();
				this.owner.getScanManager().resumeScan(this.owner.targetDevice, this.owner);
			}
		}

	}

	
	@Override
	public void onCharacteristicStatusChanged(CharacteristicStatus status, boolean descriptor, UUID serviceUUID, UUID characUUID)
	{
		boolean result = true;
		if (CharacteristicStatus.DISABLE_DONE == status) {
			OperationStep  operationStep = owner.nextStep();
			this.owner.execute(operationStep);
		}
		else if (CharacteristicStatus.ENABLE_DONE == status) {
			this.owner.indicateEnabled = result;	
			// Auth writing starts here only if the auth response is already prepared and the
			// worker still sits at the indicate step. The next step runs only if it is one of the
			// two auth-response writes.
			if (this.owner.authResponseReady	&& this.owner.currentStep == OperationStep.SET_INDICATE_FOR_CHARACTERISTICS) {
				this.owner.currentStep = this.owner.nextStep();
				if (this.owner.currentStep == OperationStep.WRITE_AUTH_RESPONSE || this.owner.currentStep == OperationStep.WRITE_AUTH_RESPONSE_FOR_WECHAT) {
					this.owner.execute(this.owner.currentStep);
				}
			}
		}

	}

	@Override
	public void onCharacteristicChanged(UUID serviceId, UUID characteristicId, byte[] value)
	{
		// Notifications from any other service are ignored.
		if (serviceId.equals(ServiceUuids.PEDOMETER_SERVICE_UUID_WECHAT)) {
			this.owner.dataParser.receiveData(characteristicId, value);
		}
	}

	@Override
	public void onCharacteristicWrite(UUID serviceId, UUID characteristicId, byte[] value,  GattOperation operationType)
	{

		if (serviceId.equals(ServiceUuids.PEDOMETER_SERVICE_UUID_WECHAT)) {

			boolean result = true;
			if (this.owner.currentStep == OperationStep.WRITE_AUTH_RESPONSE_FOR_WECHAT) {
				// Passing false asks for the pending packet. A null result means the last part of
				// the auth response has been written, so the worker advances.
				if (owner.getPendingPacket(!result) == null) {
					this.owner.currentStep = this.owner.nextStep();
					// The init response is sent at once only if it is ready and directly follows
					// the auth step.
					if (this.owner.initResponseReady && this.owner.currentStep == OperationStep.WRITE_INIT_RESPONSE_FOR_WECHAT) {
						this.owner.execute(this.owner.currentStep); // WRITE_INIT_RESPONSE_FOR_WECHAT
					}
				}
				else {
					this.owner.processNext();
				}
			}
			else {
				this.owner.processNext();
			}
		}

	}

	@Override
	public void onCharacteristicRead(UUID serviceId, UUID characteristicId, byte[] value)
	{
		// Only device-info reads are saved, and each one is followed by processNext so the read
		// sequence keeps moving.
		if (ServiceUuids.DEVICEINFO_SERVICE_UUID.equals(serviceId)) {
			this.owner.saveDeviceInfo(serviceId, characteristicId, value);
			this.owner.processNext();
		}
	}

	@Override
	public void onGattServiceEvent(GattServiceEvent event)
	{
		// The protocol is set to WECHAT_WEIGHT_SCALE before FEC8 is enabled with the enable mode
		// from the profile.
		this.owner.protocolType = ProtocolType.WECHAT_WEIGHT_SCALE;
		List<String> ListCharacteristic = new ArrayList<String>();
		ListCharacteristic.add("FEC8");
		this.owner.enableCharacteristics(ListCharacteristic, owner.deviceProfile.getEnableMode());
	}

}
