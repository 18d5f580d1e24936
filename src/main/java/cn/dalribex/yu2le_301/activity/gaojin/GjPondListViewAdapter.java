/*
 * Binds pond JSON objects to rows showing the pond name, a device count, an online count and a
 * nested ListView of that pond's devices. For each row it turns the deviceList array into string
 * maps and sets a new GjDeviceListViewAdapter on the nested list. It then calls
 * AppUtil.setListViewHeightBasedOnChildren to resize that list. refreshData only swaps the list,
 * so callers must call notifyDataSetChanged afterward, as GaojingActivity does.
 */
package cn.dalribex.yu2le_301.activity.gaojin;

import android.app.Activity;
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
 * 报警列表适配器,报警设置列表适配器
 */
public class GjPondListViewAdapter extends BaseAdapter {
	//声明变量
	private LayoutInflater inflater = null;
	/**
	 * Each element needs pondName and a deviceList array whose entries hold deviceName, online,
	 * gaojing and deviceId.
	 */
	private List<JSONObject> dataList;
	private Activity activity;
	private int resource;

	/**
	 * 构造方法
	 * @param activity 当前Activity
	 * @param dataList 数据列表
	 * @param resource 每条记录的布局ID
	 */
	public GjPondListViewAdapter(Activity activity,
                                       List<JSONObject> dataList, int resource) {
		super();
		this.dataList = dataList;
		this.resource = resource;
		this.activity = activity;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * 刷新数据列表
	 * @param dataList
	 */
	public void refreshData(List<JSONObject> dataList){
		// Replaces the reference only; the ListView is not told until notifyDataSetChanged is
		// called.
		this.dataList = dataList;		
	}

	/*
	 * 列表长度
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return dataList.size();
	}

	/*
	 * 获取指定位置的item
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * 显示每条记录的布局
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {		
		if (convertView == null) {
			convertView = inflater.inflate(resource, null);
		}
		//创建控件
		TextView tvPondName = (TextView) convertView.findViewById(R.id.tvPondName);
		TextView tvDeviceTotal = (TextView) convertView.findViewById(R.id.tvPondDeviceTotal);
		TextView tvDeviceOnline = (TextView) convertView.findViewById(R.id.tvPondDeviceOnline);
		ListView lvMainPondDevice = (ListView) convertView.findViewById(R.id.lvMainPondDevice1);
		
		JSONObject json = dataList.get(position);
		try {
			String pondName = json.getString("pondName");
			tvPondName.setText(pondName);
			// Both counts start from zero on each bind, so a recycled row never keeps the previous
			// pond's totals.
			int deviceTotal = 0;
			int deviceOnline = 0;
			JSONArray deviceList = json.getJSONArray("deviceList");
			List<Map<String, String>> mapList = new ArrayList<Map<String,String>>();
			// Example: three devices whose online values are "01", "00" and "01" give a total of 3
			// and an online count of 2.
			for(int i = 0; i < deviceList.length(); i++){
				deviceTotal++;
				Map<String, String> map = new HashMap<String, String>();
				JSONObject device = deviceList.getJSONObject(i);
				String deviceName = device.getString("deviceName");
				String online = device.getString("online");
				String gaojing = device.getString("gaojing");
				// Only the exact string "01" counts as online, the same test the device adapter
				// uses to pick its icon.
				if(online.equals("01"))
					deviceOnline++;
				String deviceId = device.getString("deviceId");

				map.put("deviceName", deviceName);
				map.put("online", online);
				map.put("deviceId", deviceId);
				map.put("gaojing",gaojing);


				mapList.add(map);
			}
			// A new device adapter is built on every bind. The activity is passed as its context,
			// and its button clicks cast that context to GaojingActivity.
			GjDeviceListViewAdapter deviceListViewAdapter = new GjDeviceListViewAdapter(
					activity, mapList, R.layout.gaojingdevice_check);
			lvMainPondDevice.setAdapter(deviceListViewAdapter);
			//重新测量listview的高度，因为listview默认只能一屏幕显示，需要重新测量高度达到能显示更多item的目的 该方法在util类中。
			AppUtil.setListViewHeightBasedOnChildren(lvMainPondDevice);
			// The empty string turns the number into text; setText with a bare int would be taken
			// as a resource id.
			tvDeviceTotal.setText(deviceTotal + "");
			tvDeviceOnline.setText(deviceOnline + "");
		} catch (Exception ex) {
			// A missing key stops the row partway: fields already set keep their values, and the
			// rest keep whatever the recycled view showed before.
			AppUtil.alertDialog(activity, "网络连接异常，请稍候重试");
		}
				
		return convertView;
	}

}
