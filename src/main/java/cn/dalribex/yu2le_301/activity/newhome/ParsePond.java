/*
 * Turns the server's pond JSON into Pond objects that each carry their Device list, counting how
 * many devices are online along the way. Only devices whose "online" is "01" have their lastData,
 * state and hex-coded settings read; others keep "-" or empty placeholders. On success the
 * finished list is published to both CacheData.plist and AppUtil.pondList before being returned.
 */
package cn.dalribex.yu2le_301.activity.newhome;

import cn.dalribex.yu2le_301.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备Json解析
 *
 */
public class ParsePond {
	// 将json对象列表解析成Pond List
		public static List<Pond> parse4List(List<JSONObject> dataList) {
			// Declared outside the try so the catch path can still return whatever ponds were
			// completed before a failure.
			List<Pond> plist = new ArrayList<Pond>();
			try {
				// A null dataList throws here, is caught below, and yields an empty list with
				// neither cache updated.
				int size = dataList.size();
				for (int pos = 0; pos < size; pos++) {
					Pond bean = new Pond();
					JSONObject json = dataList.get(pos);
					String pondName = json.getString("pondName");
					String pondId = json.getString("pondId");
					// Counts only devices reporting "01"; deviceTotal counts every entry, so
					// online never exceeds total.
					int deviceOnline = 0;
					JSONArray deviceList = json.getJSONArray("deviceList");
					int deviceTotal = deviceList.length();
					List<Device> dlist = new ArrayList<Device>();
					for (int i = 0; i < deviceList.length(); i++) {
						JSONObject device = deviceList.getJSONObject(i);
						String deviceName = device.getString("deviceName");
						String online = device.getString("online");
						String state = "-";
						String deviceId = device.getString("deviceId");
						String msgTime = "-";
						String temperature = "-";
						String oxygen = "-";
						String lasttime = device.optString("newtime");
						String shangxian = "";
						String xiaxian = "";
						String gaoxian = "";
						String bugCode="";
						// Any key missing from an online device makes the get* calls throw, which
						// ends the whole parse; the pond in progress is dropped.
						if (online.equals("01")) {
							deviceOnline++;
							JSONObject lastData = device
									.getJSONObject("lastData");
							msgTime = lastData.getString("msgTime");
							temperature = lastData.getString("temperature");
							oxygen = lastData.getString("oxygen");
							state = device.getString("state");
							bugCode=lastData.getString("bugCode");
							JSONObject setting=device.getJSONObject("seetting");
							// The setting is a hex string scaled by one tenth, e.g. "1E" gives 30,
							// then 3.0, stored as "3.0".
							shangxian=Double.valueOf(Integer.parseInt(setting.getString("oxygenLow"), 16))/10+"";
							xiaxian=Double.valueOf(Integer.parseInt(setting.getString("oxygenHigh"),16))/10+"";
							// Parsed as hex without scaling, e.g. "0A" gives "10".
							gaoxian=Integer.parseInt(setting.getString("oxygenTop"),16)+"";
						}
						Device dd = new Device();
						dd.setDeviceName(deviceName);
						dd.setDevicerefreshtime(msgTime);
						dd.setDevicerongyang(oxygen);
						dd.setDeviceshuiwen(temperature);
						dd.setDevicestate(state);
						dd.setOnline(online);
						dd.setDeviceId(deviceId);
						dd.setBugCode(bugCode);
						dd.setPondName(pondName);
						dd.setNewtime(lasttime);
						// An offline device never leaves the online branch with a value, so it
						// always takes the fallback strings.
						if(shangxian==""){
							dd.setShangxian("3.0");
						}else{
							dd.setShangxian(xiaxian);
						}
						if(xiaxian==""){
							dd.setXiaxian("1.0");
						}else{
							dd.setXiaxian(shangxian);							
						}
						if(gaoxian==""){
							dd.setGaoxian("8.0");
						}else{
							dd.setGaoxian(gaoxian);
						}
						dlist.add(dd);
					}
					bean.setPondid(pondId);
					bean.setChilddevice(dlist);
					bean.setPondname(pondName);
					// The two counts are stored as text, e.g. 2 of 3 devices online gives "2" and
					// "3".
					bean.setOnline(deviceOnline + "");
					bean.setTotal(deviceTotal + "");
					plist.add(bean);
				}
				// Only reached when every pond parsed; after an exception both shared lists keep
				// their previous contents.
				CacheData.plist = plist;
				AppUtil.pondList = plist;
				return plist;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return plist;
		}
}
