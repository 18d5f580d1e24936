/*
 * Groups the devices of one pond with its name, id and online and total device counts, all kept as
 * strings for display.
 */
package cn.dalribex.yu2le_301.activity.newhome;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备组信息类
 *
 */
public class Pond {

	private String pondname; // 组名称
	private String online; // 在线数
	private String total; // 设备总数
	private String pondid;
	/**
	 * Starts as an empty list so a Pond built without a parse still returns a non-null list.
	 */
	private List<Device> childdevice = new ArrayList<Device>();

	public String getPondid() {
		return pondid;
	}

	public void setPondid(String pondid) {
		this.pondid = pondid;
	}

	public String getPondname() {
		return pondname;
	}

	public void setPondname(String pondname) {
		this.pondname = pondname;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public List<Device> getChilddevice() {
		return childdevice;
	}

	public void setChilddevice(List<Device> childdevice) {
		// Keeps the caller's list object itself, so later changes to that list show up here.
		this.childdevice = childdevice;
	}

	@Override
	public String toString() {
		// pondid is left out of this text.
		return "Pond [pondname=" + pondname + ", online=" + online + ", total=" + total + ", childdevice=" + childdevice
				+ "]";
	}
}
