/*
 * Renders each pond from the server's JSON list as a row with its name, device count, online count
 * and a nested device list. Each bind converts the pond's deviceList array into string maps and
 * creates a new DeleteDeviceDeviceViewAdapter for the nested ListView. refreshData only swaps the
 * backing list, so the caller must call notifyDataSetChanged afterwards to redraw.
 */
package cn.dalribex.yu2le_301.activity.deletedevice;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.utils.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 删除设备鱼塘列表页面
 * 
 */

public class DeleteDevicePondViewAdapter extends BaseAdapter {

	public static String TAG = "DeleteDevicePondViewAdapter";
	/**
	 * Serves as the context for the nested adapters, the inflater and the error alerts.
	 */
	private Activity activity;

	private List<JSONObject> dataList;

	private int resource;

	private LayoutInflater inflater = null;

	/**
	 * Overwritten on every bind, so it holds only the adapter of the most recently bound pond.
	 */
	DeleteDeviceDeviceViewAdapter deviceListViewAdapter = null;

	public DeleteDevicePondViewAdapter(Activity activity,
			List<JSONObject> dataList, int resource) {

		this.dataList = dataList;
		this.resource = resource;
		this.activity = activity;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Does not notify observers; DeleteDeviceActivity calls notifyDataSetChanged right after this.
	 */
	public void refreshData(List<JSONObject> dataList) {

		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = inflater.inflate(resource, null);
		}

		TextView tvPondName = (TextView) convertView
				.findViewById(R.id.tvPondName);

		TextView tvDeviceTotal = (TextView) convertView
				.findViewById(R.id.tvPondDeviceTotal);

		TextView tvDeviceOnline = (TextView) convertView
				.findViewById(R.id.tvPondDeviceOnline);

		ListView lvMainPondDevice = (ListView) convertView
				.findViewById(R.id.deldevcie_pond);

		TextView tvPondDel = (TextView) convertView
				.findViewById(R.id.btn_pond_del);

		// The pond-level delete control is hidden on this screen; only devices can be deleted
		// here.
		tvPondDel.setVisibility(View.GONE);

		JSONObject json = dataList.get(position);

		try {

			// optString returns an empty string for a missing key, so the name field is cleared
			// rather than failing.
			String pondName = json.optString("pondName");

			tvPondName.setText(pondName);

			String pondId = json.optString("pondId");

			int deviceTotal = 0;
			int deviceOnline = 0;

			// optJSONArray returns null when the key is missing or is not an array; length() then
			// throws, and the catch shows the network-error alert.
			JSONArray deviceList = json.optJSONArray("deviceList");

			List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();

			for (int i = 0; i < deviceList.length(); i++) {

				deviceTotal += 1;

				Map<String, String> map = new HashMap<String, String>();

				JSONObject device = deviceList.optJSONObject(i);

				// 设备名称
				String deviceName = device.optString("deviceName");

				// 设备在线状态
				String online = device.optString("online");

				// For online values "01", "00" and "01", the counts end as 3 total and 2 online.
				if (online.equals("01")) {

					deviceOnline += 1;
				}

				String deviceId = device.optString("deviceId");

				map.put("deviceName", deviceName);
				map.put("online", online);
				map.put("deviceId", deviceId);

				mapList.add(map);
			}

			// A new nested adapter is built on each bind because the row view may be recycled from
			// another pond.
			deviceListViewAdapter = new DeleteDeviceDeviceViewAdapter(activity,
					mapList, R.layout.deletedevice_device);

			lvMainPondDevice.setAdapter(deviceListViewAdapter);
			AppUtil.setListViewHeightBasedOnChildren(lvMainPondDevice);

			// Concatenating "" makes a String; passing the int itself would make setText treat it
			// as a resource id.
			tvDeviceTotal.setText(deviceTotal + "");
			tvDeviceOnline.setText(deviceOnline + "");

		} catch (Exception e) {

			// The row is still returned, keeping any text left from a recycled view for the fields
			// not yet set.
			AppUtil.alertDialog(activity,
					AppUtil.getXmlStr(activity, R.string.network_error));
		}

		return convertView;
	}
}
