/*
 * Shows the alarm types configured for one device and opens a timing screen for the chosen type.
 * init reads the deviceId extra, binds mlist to a GJTypeListViewAdapter and calls getGJType, which
 * sends {"deviceId": id} through requestURL. handleResult parses a JSON string whose code 1
 * carries GJTypeUtil entries; it appends them to mlist and then asks refreshHandler to redraw the
 * list. Codes 0 and others show error dialogs. Tapping a row launches BJTimingActivity with the
 * device id and the row's display name, alarm code and config id.
 */
package cn.dalribex.yu2le_301.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.GJTypeListViewAdapter;
import cn.dalribex.yu2le_301.utils.AppUtil;
import cn.dalribex.yu2le_301.utils.GJTypeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备报警类型和报警时段列表界面
 */
public class WarnRuleSettingActivity extends AppActivity{

	// 设备Id
	private String deviceId = "";
	
	// 报警类型和报警时段列表
	private List<GJTypeUtil> mlist = new ArrayList<GJTypeUtil>();
	
	private ListView mListView;
	private GJTypeListViewAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gj_rule);
		
		// Runs after setContentView so that findViewById in init finds type_listView; init also
		// needs the launching intent to carry extras, because getExtras() is dereferenced
		// directly.
		init();
	}
	
	private void init(){
		// Assigns a shared static, so every later reader of AppUtil.URL_PREFIX in the process sees
		// this prefix, not only this screen.
		AppUtil.URL_PREFIX = "http://203.0.113.10:8080/app/";
		
		// 获取数据
		deviceId = getIntent().getExtras().getString("deviceId"); // 设备Id
		
		mListView = (ListView) findViewById(R.id.type_listView);
		// mlist is handed to the adapter once; handleResult adds to this same list and then
		// triggers notifyDataSetChanged instead of building a new adapter.
		mAdapter = new GJTypeListViewAdapter(this, mlist);// 添加列表项
		mListView.setAdapter(mAdapter);
		
		// 获取设备报警类型和报警时段列表
		this.getGJType();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				GJTypeUtil util = mlist.get(position);
				Intent toShow = new Intent(WarnRuleSettingActivity.this, BJTimingActivity.class);
				toShow.putExtra("deviceId", deviceId);
				
				String alarmCode = util.getAlarmCode();
				String strName = "";
				// Codes 01 to 08 map to labels E1 to E8, and 09, 66, 67, 71 and 72 map to string
				// resources; e.g. alarm code "05" gives typeName "E5", while any other code leaves
				// typeName empty.
				if (alarmCode.equals("01")) {
					strName = "E1";
				} else if (alarmCode.equals("02")) {
					strName = "E2";
				} else if (alarmCode.equals("03")) {
					strName = "E3";
				} else if (alarmCode.equals("04")) {
					strName = "E4";
				} else if (alarmCode.equals("05")) {
					strName = "E5";
				} else if (alarmCode.equals("06")) {
					strName = "E6";
				} else if (alarmCode.equals("07")) {
					strName = "E7";
				} else if (alarmCode.equals("08")) {
					strName = "E8";
				} else if (alarmCode.equals("09")) {
					strName = AppUtil.getXmlStr(WarnRuleSettingActivity.this, R.string.tv_device_outline);
				} else if (alarmCode.equals("66")) {
					strName = AppUtil.getXmlStr(WarnRuleSettingActivity.this, R.string.gj_oxy_low1);
				} else if (alarmCode.equals("67")) {
					strName = AppUtil.getXmlStr(WarnRuleSettingActivity.this, R.string.gj_oxy_low2);
				} else if (alarmCode.equals("71")) {
					strName = AppUtil.getXmlStr(WarnRuleSettingActivity.this, R.string.gj_tem_high);
				} else if (alarmCode.equals("72")) {
					strName = AppUtil.getXmlStr(WarnRuleSettingActivity.this, R.string.gj_tem_low);
				}
				toShow.putExtra("typeName", strName);
				toShow.putExtra("type", util.getAlarmCode());
				// The int config id becomes a String extra by concatenation with an empty string,
				// e.g. 12 becomes "12".
				toShow.putExtra("configId", util.getDeviceConfigId()+"");
				startActivity(toShow);
			}
			
		});
	}
	
	/**
	 * 获取设备报警类型和报警时段列表
	 */
	private void getGJType(){
		try {
			JSONObject json = null;
			json = new JSONObject();
			json.put("deviceId", deviceId);// 设备Id
			requestURL(json, "app/getAlarmConfigList.action");
			
		} catch (Exception e) {

		}
	}

	@Override
	protected void handleResult(String jsonStr) {
		JSONObject json = null;
		try {
			json = new JSONObject(jsonStr);
			int result = json.getInt("code");
			if (result == 1) {
				// Without a data object the list stays as it is, but the refresh message is still
				// sent.
				if (json.has("data")) {
					JSONObject dataJson = json.getJSONObject("data");
					
					JSONArray configList = dataJson.getJSONArray("deviceAlarmConfigList");
					for (int i = 0; i < configList.length(); i++) {
						JSONObject config = configList.getJSONObject(i);
						GJTypeUtil gjUtil = new GJTypeUtil();
						// This local deviceId shadows the field, so the field keeps the value from
						// the intent.
						String deviceId = config.getString("deviceId");
						int configId = config.getInt("deviceConfigId");
						String code = config.getString("alarmCode");
						int isOpen = config.getInt("isOpen");
						gjUtil.setDeviceId(deviceId);
						gjUtil.setAlarmCode(code);
						gjUtil.setDeviceConfigId(configId);
						gjUtil.setIsOpen(isOpen);
						// Entries are appended and mlist is not cleared first, so each successful
						// reply adds its rows after any rows already present.
						mlist.add(gjUtil);
					}
				}
				Message msg = new Message();
				msg.what = 1;
				refreshHandler.sendMessage(msg);
			} else if (result == 0) {
				AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.no_connect_to_server));
			} else {
				AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.network_error));
			}
		} catch (Exception e) {
			AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.network_error));
		}
	}
	
	/**
	 * 更新UI
	 */
	private Handler refreshHandler = new Handler() {

		// A Handler built with no arguments in a field initializer binds to the looper of the
		// thread constructing the activity, so notifyDataSetChanged runs there; what 1 is the only
		// message handled.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mAdapter.notifyDataSetChanged();

				break;
			}
		}
	};
}
