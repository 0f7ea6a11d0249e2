/*
 * Passes measurement text to the worker for parsing, and logs an error instead when the text is
 * null or empty.
 */
package com.calrovia.ble.protocol.worker.wechat;

import com.calrovia.ble.common.log.BleLogger;
import com.calrovia.ble.protocol.parser.MeasureDataCallback;

class WechatMeasureDataCallback extends MeasureDataCallback {

	WechatMeasureDataCallback(WechatDeviceWorker peripheral) {
		this.owner = peripheral;
	}

	final WechatDeviceWorker owner;

	@Override
	public void onMeasureDataReceived(String deviceMAC, String content) {
		if (content != null && content.length() != 0) {
			this.owner.parseMeasureData(content);
		}
		else {
			BleLogger.log(this, "Error,failed to receive wechat protocol measure data...." + content, 1);
		}
	}

}
