package cn.dalribex.yu2le_301.utils;

/**
 * One alarm setting row. WarnRuleSettingActivity stores an alarm type in it; BJTimingActivity
 * reuses it for a timing rule, with the start time ("HH:mm:ss") in deviceId and the end time in
 * alarmCode.
 */
public class GJTypeUtil {

	private String deviceId;
	private String alarmCode;
	private String roundType;
	private int deviceConfigId;
	private int isOpen;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getAlarmCode() {
		return alarmCode;
	}

	public void setAlarmCode(String alarmCode) {
		this.alarmCode = alarmCode;
	}

	public String getRoundType() {
		return roundType;
	}

	public void setRoundType(String roundType) {
		this.roundType = roundType;
	}

	public int getDeviceConfigId() {
		return deviceConfigId;
	}

	public void setDeviceConfigId(int deviceConfigId) {
		this.deviceConfigId = deviceConfigId;
	}

	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}
}
