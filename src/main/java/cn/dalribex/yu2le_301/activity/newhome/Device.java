/*
 * Plain data holder for one device's latest reading, alarm code, limits and switch states, filled
 * in by ParsePond and grouped under a Pond. All readings are kept as display-ready strings rather
 * than numbers.
 */
package cn.dalribex.yu2le_301.activity.newhome;

/**
 * 设备信息类
 *
 */
public class Device {
	private String deviceName; // 设备名称
	private String online; // 是否在线
	/**
	 * Filled from the "oxygen" value of lastData when the device is online, otherwise "-".
	 */
	private String devicerongyang;
	/**
	 * Filled from the "temperature" value of lastData when the device is online, otherwise "-".
	 */
	private String deviceshuiwen;
	/**
	 * Filled from the device's "state" value when online, otherwise "-".
	 */
	private String devicestate;
	/**
	 * Filled from the "msgTime" value of lastData when online, otherwise "-".
	 */
	private String devicerefreshtime;
	/**
	 * Empty string unless the device is online, in which case it comes from lastData's "bugCode".
	 */
	private String bugCode;
	private String deviceId;
	private String pondName;
	/**
	 * shangxian, xiaxian and gaoxian hold decimal text; ParsePond falls back to "3.0", "1.0" and
	 * "8.0" when it has no value to put here.
	 */
	private String shangxian;
	private String xiaxian;
	private String gaoxian;
	/**
	 * Taken with optString, so a device without "newtime" gets an empty string instead of failing
	 * the parse.
	 */
	private String newtime;
	/**
	 * ParsePond never sets this, so devices it builds keep the int default 0.
	 */
	private int deviceType;//设备类型
	// "" until the device reports the switch
	private String swith01 = "";//开关1
	private String swith02 = "";//开关2
	private String swith03 = "";//开关3
	private String swith04 = "";//开关4
	private String swith05 = "";//开关5
	public String getNewtime() {
		return newtime;
	}

	public void setNewtime(String newtime) {
		this.newtime = newtime;
	}

	public String getGaoxian() {
		return gaoxian;
	}

	public void setGaoxian(String gaoxian) {
		this.gaoxian = gaoxian;
	}

	public String getShangxian() {
		return shangxian;
	}

	public void setShangxian(String shangxian) {
		this.shangxian = shangxian;
	}

	public String getXiaxian() {
		return xiaxian;
	}

	public void setXiaxian(String xiaxian) {
		this.xiaxian = xiaxian;
	}

	public String getPondName() {
		return pondName;
	}

	public void setPondName(String pondName) {
		this.pondName = pondName;
	}

	public String getBugCode() {
		return bugCode;
	}

	public void setBugCode(String bugCode) {
		this.bugCode = bugCode;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public String getDevicerongyang() {
		return devicerongyang;
	}

	public void setDevicerongyang(String devicerongyang) {
		this.devicerongyang = devicerongyang;
	}

	public String getDeviceshuiwen() {
		return deviceshuiwen;
	}

	public void setDeviceshuiwen(String deviceshuiwen) {
		this.deviceshuiwen = deviceshuiwen;
	}

	public String getDevicestate() {
		return devicestate;
	}

	public void setDevicestate(String devicestate) {
		this.devicestate = devicestate;
	}

	public String getDevicerefreshtime() {
		return devicerefreshtime;
	}

	public void setDevicerefreshtime(String devicerefreshtime) {
		this.devicerefreshtime = devicerefreshtime;
	}

	
	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
	
	public String getSwith01() {
		return swith01;
	}

	public void setSwith01(String swith01) {
		this.swith01 = swith01;
	}

	public String getSwith02() {
		return swith02;
	}

	public void setSwith02(String swith02) {
		this.swith02 = swith02;
	}

	public String getSwith03() {
		return swith03;
	}

	public void setSwith03(String swith03) {
		this.swith03 = swith03;
	}

	public String getSwith04() {
		return swith04;
	}

	public void setSwith04(String swith04) {
		this.swith04 = swith04;
	}

	public String getSwith05() {
		return swith05;
	}

	public void setSwith05(String swith05) {
		this.swith05 = swith05;
	}

	/**
	 * Lists every field, so a Pond's toString prints each child device in full.
	 */
	@Override
	public String toString() {
		return "Device [deviceName=" + deviceName + ", online=" + online
				+ ", devicerongyang=" + devicerongyang + ", deviceshuiwen="
				+ deviceshuiwen + ", devicestate=" + devicestate + ", devicerefreshtime=" + devicerefreshtime
				+ ", shangxian=" + shangxian + ", xiaxian=" + xiaxian + ", bugCode=" + bugCode + ", deviceId=" + deviceId
				+ ", pondName=" + pondName + ", gaoxian=" + gaoxian + ", newtime=" + newtime + ", deviceType="
				+ deviceType + ", swith01=" + swith01 + ", swith02=" + swith02 + ", swith03=" + swith03 + ", swith04="
				+ swith04 + ", swith05=" + swith05 + "]";
	}
}
