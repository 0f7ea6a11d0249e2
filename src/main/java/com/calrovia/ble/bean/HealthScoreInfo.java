/*
 * Builds an outgoing message carrying a text payload. The constructor fixes the command to the
 * push-device-message value and records the byte count of the content. getData then writes a
 * three-byte header of command, type and length, followed by the content bytes.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.PacketProfile;

/**
 * 健康建议评分
 * 
 *
 */
public class HealthScoreInfo extends DeviceMessage {
	private String content;
	private int type=1;
	private int length;
	/**
	 * length counts the bytes of the content as getData writes them and is set only here, so
	 * setContent leaves it unchanged.
	 */
	public HealthScoreInfo(String content) {
		this.cmd=PacketProfile.PUSH_DEVICE_MESSAGE.getCommndValue();
		this.content=content;
		if(content!=null&&content.length()!=0){
			this.length=content.getBytes().length;
		}
		else{
			this.length=0;
		}
	}
	

	public String getContent() {
		return content;
	}

	@Override
	public byte[] getData() {
		byte data[] = null;
		// Length is checked first. If the constructor got null or empty text, content set later
		// through setContent is left out of the packet.
		if (this.length != 0 && this.content != null && this.content.getBytes() != null ) {
			byte[] tempBytes = this.content.getBytes();
			// For example, a 5-byte content gives an 8-byte packet: cmd, 1, 5, then the five
			// bytes.
			data = new byte[tempBytes.length + 3];
			data[0] = (byte) this.cmd;
			data[1] = (byte) this.type;
			data[2] = (byte) this.length;
			System.arraycopy(tempBytes, 0, data, 3, tempBytes.length);
		} else {
			data = new byte[] { (byte) this.cmd, (byte) this.type, (byte) this.length };
		}

		return data;
	}

	public int getLength() {
		return length;
	}


	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "HealthScoreInfo [type=" + type + ", length=" + length + ", content=" + content + ", cmd=" + cmd + "]";
	}
	
}
