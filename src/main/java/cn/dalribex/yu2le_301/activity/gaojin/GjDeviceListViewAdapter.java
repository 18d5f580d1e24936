/*
 * Shows the devices of one pond as rows, each with a name, an online icon and text, and a pair of
 * alarm on/off buttons. Each row's map must hold deviceName, online, deviceId and gaojing, as
 * built by GjPondListViewAdapter. A button tap relabels both buttons at once and sends deviceId, a
 * gaojing value of "1" or "0", and btnkaiguan "1" to "device/updatedevice.do" through requestURL.
 * That call casts the context to GaojingActivity, so this adapter only works when its context is
 * one.
 */
package cn.dalribex.yu2le_301.activity.gaojin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.utils.AppUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备列表适配器,塘列表适配器下设备ListView的适配器
 */
public class GjDeviceListViewAdapter extends BaseAdapter{
	public static String TAG = "GjDeviceListViewAdapter";
	
	private LayoutInflater inflater = null;
	/**
	 * One map per device row. The list is held by reference and never replaced.
	 */
	private List<Map<String, String>> dataList;
	private Context context;
	private Activity activity;
	private int resource;
	

	public GjDeviceListViewAdapter(Context context,
			List<Map<String, String>> dataList, int resource) {
		super();
		this.context = context;
		this.dataList = dataList;
		this.resource = resource;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		try {
			// Recycled rows are reused as they are: every view and listener is set again below, so
			// nothing from the old device remains.
			if (convertView == null) {
				convertView = inflater.inflate(resource, null);
			}
			//获取控件
			TextView tvDeviceName = (TextView) convertView.findViewById(R.id.tvDeviceName);
			TextView tvDeviceOnline = (TextView) convertView.findViewById(R.id.tvDeviceOnline);
			final Button btnkai = (Button) convertView.findViewById(R.id.bjkai);
			final Button btnguan = (Button) convertView.findViewById(R.id.bjguan);

			Map<String, String> data = dataList.get(position);
			final String deviceName = data.get("deviceName");
			String online = data.get("online");

			final String deviceId = data.get("deviceId");


			// Only the exact string "1" shows the on state; "0" or any other value shows off. A
			// missing key throws here and goes to the catch at the end.
			if(data.get("gaojing").equals("1")){
				btnkai.setText("报警已开");
				btnguan.setText("报警关");
			}else{
				btnguan.setText("报警已关");
				btnkai.setText("报警开");
			}

			
			// Only "01" sets the online icon and text; anything else sets the offline ones.
			if(online.equals("01")){
				Drawable img_online = context.getResources().getDrawable(R.drawable.online);
				// setCompoundDrawables draws using the drawable's own bounds, so the bounds are
				// set to its natural size first. Without them the icon would have zero size.
				img_online.setBounds(0, 0, img_online.getMinimumWidth(), img_online.getMinimumHeight());  
				tvDeviceOnline.setCompoundDrawables(img_online, null, null, null);
				tvDeviceOnline.setText(R.string.tv_device_online);
			}else{
				Drawable img_outline = context.getResources().getDrawable(R.drawable.outline);
				img_outline.setBounds(0, 0, img_outline.getMinimumWidth(), img_outline.getMinimumHeight());
				tvDeviceOnline.setCompoundDrawables(img_outline, null, null, null);
				tvDeviceOnline.setText(R.string.tv_device_outline);
			}
			tvDeviceName.setText(deviceName);


			//报警开
			btnkai.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					btnkai.setText("报警已开");
					btnguan.setText("报警关");

					try {
						JSONObject params = new JSONObject();
						params.put("deviceId",deviceId);
						params.put("gaojing","1");
						params.put("btnkaiguan","1");
						((GaojingActivity)context).requestURL(params, "device/updatedevice.do");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Disabling the button just tapped blocks a repeat request until the other
					// button is tapped.
					btnkai.setClickable(false);
					btnguan.setClickable(true);
				}
			});

			//报警关
			btnguan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Mirrors the on handler, but sends gaojing "0".
					btnguan.setText("报警已关");
					btnkai.setText("报警开");

					try {
						JSONObject params = new JSONObject();
						params.put("deviceId",deviceId);
						params.put("gaojing","0");
						params.put("btnkaiguan","1");
						((GaojingActivity)context).requestURL(params, "device/updatedevice.do");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					btnguan.setClickable(false);
					btnkai.setClickable(true);
				}
			});
		} catch (Exception ex) {
			// Any exception while binding, such as a missing map key, shows this alert. The row is
			// still returned with whatever was set before the failure.
			AppUtil.alertDialog(context, "网络连接异常，请稍候重试");
		}
		return convertView;
	}
	
	

	
}
