/*
 * Renders each pond JSONObject as a row with its name, device count and online count, and wires a
 * delete button that acts only on ponds with no devices. A confirmed delete sends pond/delpond.do
 * through the hosting activity and records the row position in DeletePondActivity.delId. It also
 * sets AppUtil.changeHome and changePond. The row itself is removed later, when the activity
 * handles the reply. The hosting activity must be a DeletePondActivity, because the confirm
 * handler casts to it.
 */
package cn.dalribex.yu2le_301.activity.deletedevice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.utils.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeletePondAdapter extends BaseAdapter {
	public static String TAG = "DeleteDevicePondViewAdapter";
	private List<JSONObject> dataList;
	private int resource;
	private LayoutInflater inflater;
	private Activity activity;

	/**
	 * The list is held by reference, so the activity's later edits to it show up here after
	 * notifyDataSetChanged.
	 */
	public DeletePondAdapter(Activity activity, List<JSONObject> data, int resId) {
		this.dataList = data;
		this.resource = resId;
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Swaps the backing list without notifying, so callers follow this with notifyDataSetChanged.
	 */
	public void refreshData(List<JSONObject> data){
		this.dataList = data;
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
		// Ids are plain positions, so they shift when a row above is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows are re-bound in full below, including a fresh click listener, so nothing
		// from a previous pond stays on the view.
		if (convertView == null) {
			convertView = inflater.inflate(resource, null);
		}
		TextView tvPondName = (TextView) convertView.findViewById(R.id.tvPondName);
		TextView tvDeviceTotal = (TextView) convertView.findViewById(R.id.tvPondDeviceTotal);
		TextView tvDeviceOnline = (TextView) convertView.findViewById(R.id.tvPondDeviceOnline);
        //删除按钮
		TextView tvPondDel = (TextView) convertView.findViewById(R.id.btn_pond_del);
		
		JSONObject json = dataList.get(position);
		try {
			final String pondName = json.optString("pondName");
			tvPondName.setText(pondName);
			final String pondId = json.optString("pondId");
            int deviceTotal = 0;
			int deviceOnline = 0;
			
			final JSONArray deviceList = json.optJSONArray("deviceList");
			final List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
			// optJSONArray yields null when deviceList is absent, so such a row throws here and
			// the catch shows the no-connection alert. For three devices with online values "01",
			// "00" and "01", the loop ends with a total of 3 and 2 online.
			for (int i = 0; i < deviceList.length(); i++) {
				deviceTotal++;
				Map<String, String> map = new HashMap<String, String>();
				JSONObject device = deviceList.optJSONObject(i);
				String deviceName = device.optString("deviceName");
				String online = device.optString("online");
				// Only the exact string "01" counts as online.
				if (online.equals("01")) {
					deviceOnline++;
				}
				String deviceId = device.optString("deviceId");
				map.put("deviceName", deviceName);
				map.put("online", online);
				map.put("deviceId", deviceId);
				mapList.add(map);
			}
			
			tvPondDel.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // A pond that still holds any device cannot be deleted: the user gets
	                // pond_del_error and no request is sent.
	                if(deviceList.length() > 0){
	                	AppUtil.alertDialog(activity, AppUtil.getXmlStr(activity, R.string.pond_del_error));
	                    return;
	                }else{
	                    AlertDialog.Builder deleteConfirm = new AlertDialog.Builder(activity);
	                    // The message is the btn_sure text, then the header_system_delpond text,
	                    // then the name in angle brackets and a question mark; for pond A it ends
	                    // with "<A>?".
	                    deleteConfirm.setTitle(R.string.btn_sure).setMessage(AppUtil.getXmlStr(activity, R.string.btn_sure)+AppUtil.getXmlStr(activity, R.string.header_system_delpond)+"<"+pondName+">"+"?").setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                            // 点击确定发送删除请求到服务器
	                            try {
	                                JSONObject params = new JSONObject();
	                                params.put("pondIds", pondId);
	                                ((DeletePondActivity) activity).requestURL(params, "pond/delpond.do");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            // The position must last until the reply arrives, because the
                            // activity's handler removes exactly this index.
                            DeletePondActivity.delId = position;
                            // 刷新adapter数据
                            notifyDataSetChanged();
                            // Both flags are set on every confirm, before the server has answered.
                            AppUtil.changeHome = true;
                            AppUtil.changePond = true;
                            return;
                        }
                    }).setNegativeButton(R.string.btn_cancel, null).create().show();
                }
            }
            });
            
			tvDeviceTotal.setText(deviceTotal + "");
			tvDeviceOnline.setText(deviceOnline + "");
			
		} catch (Exception e) {
			AppUtil.alertDialog(activity, AppUtil.getXmlStr(activity, R.string.no_connect_to_server));
		}
		return convertView;
	}
}
