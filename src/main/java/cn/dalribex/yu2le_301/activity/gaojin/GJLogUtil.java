/*
 * Carries one alarm-log row for display: the device name plus the alarm time, message and code,
 * each a string. The fields are filled one by one while GaoJingLogActivity parses a server reply.
 */
package cn.dalribex.yu2le_301.activity.gaojin;

public class GJLogUtil {
	private String deviceName;
	private String gjTime;
	private String gjMsg;
	private String gjType;

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getGjTime() {
		return gjTime;
	}

	public void setGjTime(String gjTime) {
		this.gjTime = gjTime;
	}

	public String getGjMsg() {
		return gjMsg;
	}

	public void setGjMsg(String gjMsg) {
		this.gjMsg = gjMsg;
	}

	public String getGjType() {
		return gjType;
	}

	public void setGjType(String gjType) {
		this.gjType = gjType;
	}
}
