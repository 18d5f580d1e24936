// Stand-in for the Baidu location SDK's BDLocation: a fixed "no fix" location.
package com.baidu.location;

public class BDLocation {

	public String getAddrStr() {
		return null;
	}

	public double getLatitude() {
		return 0;
	}

	public double getLongitude() {
		return 0;
	}

	public String getCity() {
		return null;
	}

	public String getCityCode() {
		return null;
	}
}
