/*
 * Holds one device's alarm-related text fields (number, state, age, name, alarm, online flag and
 * two bug codes) as a plain mutable bean. It also gives a debug string and an equality test that
 * looks only at the device number.
 */
package cn.dalribex.yu2le_301.activity.gaojin;

public class DeviceGaoJing {
	private String devicebianhao;
	private String devciestate;
	/**
	 * Starts as the string "0", so getDeviceage returns "0" rather than null until setDeviceage is
	 * called.
	 */
	private String deviceage="0";
	private String devicename;
	private String devciegaojing;
	private String devcieonline;
	private String bugcode;
	private String cusBugcode;
		public String getBugcode() {
		return bugcode;
	}
	public void setBugcode(String bugcode) {
		this.bugcode = bugcode;
	}
	
	public String getDevicename() {
		return devicename;
	}
	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}
	public String getDeviceage() {
		return deviceage;
	}
	public void setDeviceage(String deviceage) {
		this.deviceage = deviceage;
	}
	
	
	public String getDevicebianhao() {
		return devicebianhao;
	}
	public void setDevicebianhao(String devicebianhao) {
		this.devicebianhao = devicebianhao;
	}
	public String getDevciestate() {
		return devciestate;
	}
	public void setDevciestate(String devciestate) {
		this.devciestate = devciestate;
	}
	public String getDevciegaojing() {
		return devciegaojing;
	}
	public void setDevciegaojing(String devciegaojing) {
		this.devciegaojing = devciegaojing;
	}
	public String getDevcieonline() {
		return devcieonline;
	}
	public void setDevcieonline(String devcieonline) {
		this.devcieonline = devcieonline;
	}
	
	public String getCusBugcode() {
		return cusBugcode;
	}
	public void setCusBugcode(String cusBugcode) {
		this.cusBugcode = cusBugcode;
	}
	@Override
	public String toString() {
		return "DeviceGaoJing [devicebianhao=" + devicebianhao
				+ ", devciestate=" + devciestate + ", devciegaojing="
				+ devciegaojing + ", devcieonline=" + devcieonline +", deviceage="+deviceage
				+ ", devicename="+ devicename + ", bugcode="+ bugcode +"]";
	}
	@Override
	public boolean equals(Object obj) {
		DeviceGaoJing otherObj=(DeviceGaoJing) obj;
		return obj==this||otherObj.getDevicebianhao().equals(this.getDevicebianhao());
	}

	
	

}
