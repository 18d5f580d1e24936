/*
 * Shows the alarm history of the device whose name and id are stored in the "ringData"
 * preferences. Each onResume reloads those values and then posts the id to the alarm-info action.
 * handleResult turns the returned data array into GJLogUtil rows and refreshes the list. A header
 * button opens the warning on/off settings for the same device.
 */
package cn.dalribex.yu2le_301.activity.gaojin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.MyApplicationAdapter;
import cn.dalribex.yu2le_301.activity.setting.WarnOnOffSettingActivity;
import cn.dalribex.yu2le_301.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GaoJingLogActivity extends AppActivity {
	private ListView gaojinglog = null;// 要查看的历史ListView
	private TextView gjlog;
	private int curPage = 1;
	private int pageSize = 20;
	private GaoJingLogAdapter adapter = null;
	private List<GJLogUtil> list = new ArrayList<GJLogUtil>();
	String deviceId = "";
	String deviceName = "";
	public String recordId = "";
	public String changState = "";
	private TextView tv_gjLogSetting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate and setContentView, because Android accepts window features
		// only before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gaojinglog);
		MyApplicationAdapter.getInstanse().addActivity(this);
		initView();
	}

	private void initView() {
		// Overwrites the shared static request prefix, so requests made after this point use this
		// host unless it is set again.
		AppUtil.URL_PREFIX = "http://203.0.113.12:8080/yu2le/";
		gjlog = (TextView) findViewById(R.id.gjlog);
		gaojinglog = (ListView) findViewById(R.id.gaojinglogs);
		tv_gjLogSetting = (TextView) findViewById(R.id.tv_gjLog_setting);
		tv_gjLogSetting.setOnClickListener(click);
		

	}

	private void resumeData() {
		SharedPreferences ringData=getSharedPreferences("ringData", MODE_PRIVATE);
		// Both default to empty strings when nothing was stored; in that case the request carries
		// an empty deviceId.
		deviceName=ringData.getString("deviceName", "");
		deviceId=ringData.getString("deviceId", "");
		
		gjlog.setText(deviceName + "-" + AppUtil.getXmlStr(this, R.string.btn_device_hisoperate1));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// resumeData must come first so that refreshData sends the current deviceId.
		resumeData();
		refreshData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 更新数据 */
	public void refreshData() {
		JSONObject json = new JSONObject();
		try {
			json.put("deviceId", deviceId);
			this.requestURL(json, "app/getDeviceAlarmInfo.action");
		} catch (JSONException e) {
			AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.network_error));
		}
	}

	@Override
	protected void handleResult(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (null != json) {
				if (json.getInt("code") == 1) {
					JSONArray dataList = json.getJSONArray("data");
					// The list is refilled in place rather than replaced, because this same list
					// object was passed to the adapter.
					list.clear();
					for (int i = 0; i < dataList.length(); i++) {
						GJLogUtil logUtil = new GJLogUtil();
						JSONObject item = dataList.getJSONObject(i);
						logUtil.setDeviceName(deviceName);
						// optString yields an empty string for a missing key, so an item with
						// missing fields still produces a row.
						logUtil.setGjTime(item.optString("alarmTimeView"));
						logUtil.setGjMsg(item.optString("alarmView"));
						logUtil.setGjType(item.optString("alarmCode"));
						list.add(logUtil);
					}
					if (adapter == null) {
						adapter = new GaoJingLogAdapter(this, this, list);
						gaojinglog.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					// Any code other than 1 shows an error and leaves the current rows unchanged.
					AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.network_error));
				}
			}
		} catch (Exception e) {
			// Malformed JSON, or a reply without a code or data field, ends up here.
			AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.no_connect_to_server));
		}
		// Reached after success as well as after either error dialog.
		this.release();
	}

	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_gjLog_setting:
				Intent toWarnSet=new Intent(GaoJingLogActivity.this, WarnOnOffSettingActivity.class);
				// Passes the same deviceId, so the settings screen acts on the device whose
				// history is shown.
				toWarnSet.putExtra("deviceId", deviceId);
				startActivity(toWarnSet);
				break;

			default:
				break;
			}
		}
	};

}
