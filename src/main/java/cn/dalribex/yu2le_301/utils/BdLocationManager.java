/*
 * Wraps a location client set up for high accuracy, gcj02 coordinates, a 5000 ms scan span,
 * address and device direction. updateLocation registers the listener and starts the client. The
 * first fix delivered writes "address,latitude,longitude" into locationStr and calls stopLocation.
 * stopLocation unregisters, stops and drops the client, so the next updateLocation builds a new
 * one, and callers read locationStr afterwards.
 */
package cn.dalribex.yu2le_301.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BdLocationManager {

	private Context mContext;

	private LocationClient bdClient;
	private LocationClientOption bdClientOption;
	/**
	 * Stays empty until a fix arrives and is overwritten by each later fix; a null address becomes
	 * the text "null" in the joined string.
	 */
	public String locationStr = "";

	public BdLocationManager(Context context) {
		this.mContext = context;
		initClient();

	}

	private void initClient() {

		bdClient = new LocationClient(mContext);
		bdClientOption = new LocationClientOption();
		// 设置定位模式
		bdClientOption
				.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// 设置返回经纬度坐标类型
		bdClientOption.setCoorType("gcj02");
		// 设置发起定位请求的间隔时间为5000ms
		bdClientOption.setScanSpan(5000);
		// 支持百度地址
		bdClientOption.setIsNeedAddress(true);
		// 返回设备方向
		bdClientOption.setNeedDeviceDirect(true);
		bdClient.setLocOption(bdClientOption);

	}

	public void updateLocation() {
		// A client released by stopLocation is made again for the new fix.
		if (bdClient == null) {
			initClient();
		}
		if (bdClient != null && !bdClient.isStarted()) {
			// 注册localtion listener 监听器
			bdClient.registerLocationListener(bdClientListener);
			// 启动
			bdClient.start();
			bdClient.requestLocation();
		}
	}

	public void stopLocation() {
		if (bdClient != null && bdClient.isStarted()) {
			bdClient.unRegisterLocationListener(bdClientListener);
			bdClient.stop();
			// The client is released; a later updateLocation makes a new one.
			bdClient = null;
		}
	}

	private BDLocationListener bdClientListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			String address = location.getAddrStr();
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();

			locationStr = address + "," + latitude + "," + longitude;
			// Stopping here makes each updateLocation call deliver at most one fix to locationStr
			// instead of one every scan span.
			stopLocation();
		}
	};
}
