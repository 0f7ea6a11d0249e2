/*
 * Stand-in for the wristband BLE SDK (com.calrovia.ble, the SDK of the A5 pedometer bands), which no
 * registry serves. Works one WeChat-protocol device through connection, setup and data;
 * WechatBleEventHandler drives it from the GATT events and WechatMeasureDataCallback hands it the
 * data. This stand-in talks to no radio: LsBleManager hands it the run's band as connected and each
 * packet of the band as a notification of the WeChat pedometer service (carrying the packet's number);
 * they go through WechatBleEventHandler and WechatMeasureDataCallback back to the worker, which
 * tells the app's ReceiveDataCallback.
 */
package com.calrovia.ble.protocol.worker.wechat;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.common.WorkerStatus;
import com.calrovia.ble.common.log.report.ActionEvent;
import com.calrovia.ble.protocol.ServiceUuids;
import com.calrovia.ble.protocol.gatt.GattOperation;
import com.calrovia.ble.protocol.parser.DataParser;
import com.calrovia.ble.protocol.step.OperationStep;
import com.calrovia.ble.protocol.worker.DeviceProfile;
import com.calrovia.ble.protocol.worker.ScanManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WechatDeviceWorker {
	private static final String TAG = "WechatDeviceWorker";

	BluetoothDevice bluetoothDevice;
	String deviceId;
	WorkerStatus workingStatus = WorkerStatus.FREE;
	final Handler handler = new Handler(Looper.getMainLooper());
	final Runnable reconnectRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "reconnect " + deviceId);
		}
	};
	LsDeviceInfo targetDevice;
	boolean indicateEnabled;
	boolean authResponseReady;
	boolean initResponseReady;
	OperationStep currentStep;
	final DataParser dataParser = new DataParser(new WechatMeasureDataCallback(this));
	ProtocolType protocolType;
	final DeviceProfile deviceProfile = new DeviceProfile();

	private final ScanManager scanManager = new ScanManager();
	private DeviceConnectState connectState = DeviceConnectState.UNKNOWN;
	private DisconnectStatus disconnectStatus = DisconnectStatus.NONE;
	private boolean disconnectRequested;
	private int reconnectCount;
	private long lastCacheTime;
	private final WechatBleEventHandler gattEvents = new WechatBleEventHandler(this);
	/** The band's packets as {data, profile}; a notification names one by its number. */
	private final List<Object[]> packets = new ArrayList<Object[]>();
	private ReceiveDataCallback receiveDataCallback;

	public WechatDeviceWorker(LsDeviceInfo targetDevice) {
		this.targetDevice = targetDevice;
		this.deviceId = targetDevice != null ? targetDevice.getDeviceId() : null;
	}

	/** The band connected: the app's callback hears of it, then of its packets. */
	public void connected(ReceiveDataCallback callback) {
		receiveDataCallback = callback;
		gattEvents.onConnectionStateChanged(deviceId, DeviceConnectState.CONNECTED_SUCCESS);
		gattEvents.onServicesDiscovered(deviceId);
	}

	/** The band notifies a packet (profile null: an older band's PedometerData). */
	public void notify(Object data, PacketProfile profile) {
		packets.add(new Object[] { data, profile });
		gattEvents.onCharacteristicChanged(ServiceUuids.PEDOMETER_SERVICE_UUID_WECHAT,
				UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb"), String.valueOf(packets.size() - 1).getBytes());
	}

	void handleServicesDiscovered() {
		currentStep = OperationStep.SET_INDICATE_FOR_CHARACTERISTICS;
	}

	void updateConnectState(DeviceConnectState state) {
		connectState = state;
		lastCacheTime = System.currentTimeMillis();
		if (receiveDataCallback != null) {
			receiveDataCallback.onDeviceConnectStateChange(state, targetDevice.getBroadcastID());
		}
	}

	boolean isDisconnectRequested() {
		return disconnectRequested;
	}

	void setDisconnectStatus(DisconnectStatus status) {
		disconnectStatus = status;
	}

	void disconnect() {
		disconnectRequested = true;
		workingStatus = WorkerStatus.FREE;
	}

	/** True while fewer than maxCount reconnects were tried; minCount is the SDK's lower mark. */
	boolean canReconnect(int maxCount, int minCount) {
		return reconnectCount < maxCount;
	}

	void prepareReconnect() {
		reconnectCount++;
	}

	String getDisconnectInfo() {
		return "connectState=" + connectState + " disconnectStatus=" + disconnectStatus + " reconnectCount=" + reconnectCount;
	}

	long getLastCacheTime() {
		return lastCacheTime;
	}

	void printLogMessage(String message) {
		Log.d(TAG, message);
	}

	String getGeneralLogInfo(String deviceId, String info, ActionEvent event, String remark, boolean result) {
		return "[" + deviceId + "] " + event + " " + result + " " + info + (remark != null ? " " + remark : "");
	}

	ScanManager getScanManager() {
		return scanManager;
	}

	/** The step after the current one; the last step stays last. */
	OperationStep nextStep() {
		if (currentStep == null) {
			return OperationStep.values()[0];
		}
		int next = currentStep.ordinal() + 1;
		return next < OperationStep.values().length ? OperationStep.values()[next] : currentStep;
	}

	void execute(OperationStep step) {
		currentStep = step;
	}

	/** The next packet waiting to be written, or null. */
	byte[] getPendingPacket(boolean remove) {
		return null;
	}

	void processNext() {
	}

	void saveDeviceInfo(UUID serviceId, UUID characteristicId, byte[] value) {
	}

	void enableCharacteristics(List<String> characteristics, GattOperation enableMode) {
	}

	/** content: the number of a notified packet, handed to the app's callback. */
	void parseMeasureData(String content) {
		Log.d(TAG, "measure data " + content);
		Object[] packet = packets.get(Integer.parseInt(content));
		if (packet[1] == null) {
			receiveDataCallback.onReceivePedometerData((PedometerData) packet[0]);
		} else {
			receiveDataCallback.onReceivePedometerMeasureData(packet[0], (PacketProfile) packet[1], deviceId);
		}
	}
}
