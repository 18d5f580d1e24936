/*
 * Shows the alarm time-period rules of one device alarm type and lets the user add, edit or delete
 * them. getRule posts the device id and alarm code, and handleResult turns the reply's list into
 * GJTypeUtil rows that messageHandler appends to mlist, which backs ruleAdapter. Add and edit open
 * BJTimingAddActivity for a result, passing mode through intent extras and the static
 * AppUtil.ruleEdit and AppUtil.ruleAdd, while deletes are posted from here. The shared ruleState
 * tells handleResult and onActivityResult which operation a reply answers, so it must be set
 * before each request.
 */
package cn.dalribex.yu2le_301.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.GJRuleListViewAdapter;
import cn.dalribex.yu2le_301.utils.AppUtil;
import cn.dalribex.yu2le_301.utils.GJTypeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BJTimingActivity extends AppActivity {
	protected static final int REQUESTCODE = 1;
	/**
	 * Static, so it is shared by every instance of the screen; -1 marks the initial load, and
	 * handleResult uses it to tell a list reply from a delete reply.
	 */
	public static int ruleState = -1;// 布撤防规则: 0:表示删除 1:表示添加 2: 修改
	private ListView mListView;
	private GJRuleListViewAdapter ruleAdapter;
	/**
	 * Backing list of ruleAdapter; rows are appended only in messageHandler, so it is cleared
	 * before each re-fetch, otherwise the new rows would follow the old ones.
	 */
	private List<GJTypeUtil> mlist = new ArrayList<GJTypeUtil>();
	private TextView tv_add, tv_title, tv_hint;
	/**
	 * Starts as the deviceId extra but is replaced by deviceAlarmConfig.deviceConfigId from any
	 * list reply that has it; it is forwarded to the add screen as "imeno".
	 */
	private String imeno = "";
	private String typeName = "";// 用于显示标题
	private String code = "";
	private String configId = "";
	private String deviceId = "";
	private int totalCount = -1;// 当设备没有设置过任何一个时间段的布撤防时,Count为0

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bj_timing);
		// Reset because the field is static and may still hold an earlier screen's state; with -1
		// the first reply is parsed as a list, and a failing one shows the no-connection dialog.
		ruleState = -1;

		imeno = getIntent().getStringExtra("deviceId");
		deviceId = getIntent().getStringExtra("deviceId");
		typeName = getIntent().getStringExtra("typeName");
		code = getIntent().getStringExtra("type");
		configId = getIntent().getStringExtra("configId");
		init();

		ruleAdapter = new GJRuleListViewAdapter(this, mlist);
		mListView.setAdapter(ruleAdapter);
		// Runs after the adapter is set, since the reply rows are appended to mlist and shown
		// through ruleAdapter.
		getRule();
	}

	private void init() {
		tv_add = (TextView) findViewById(R.id.tv_artTim_add);
		tv_title = (TextView) findViewById(R.id.tv_timing_title);
		tv_hint = (TextView) findViewById(R.id.tv_timing_hint);
		tv_title.setText("<" + typeName + ">"
				+ AppUtil.getXmlStr(BJTimingActivity.this, R.string.gj_rule_setting_title));// 自
																					// 定义标题栏
		mListView = (ListView) findViewById(R.id.artTimListView);

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Kept for the delete reply: handleResult removes this index from mlist once the
				// server confirms.
				longPressedPosition = position;
				new AlertDialog.Builder(BJTimingActivity.this)
						.setTitle(R.string.gj_rule_edit_del)
						.setPositiveButton(R.string.gj_rule_edit,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// 起始时间从列表中取出并截取
										GJTypeUtil types = mlist.get(position);
										int deviceConfigId = types
												.getDeviceConfigId();
										// Start and end times sit in the deviceId and alarmCode
										// slots (see handleResult); the first five characters keep
										// HH:mm, e.g. "08:30:00" becomes "08:30", so the stored
										// text needs at least five characters or substring throws.
										String startTime1 = types
												.getDeviceId().substring(0, 5);
										String endTime1 = types.getAlarmCode()
												.substring(0, 5);

										// 弹出一个界面并传值
										Intent toAddArt = new Intent(
												BJTimingActivity.this,
												BJTimingAddActivity.class);
										toAddArt.putExtra("startTime",
												startTime1);
										toAddArt.putExtra("endTime", endTime1);
										// ruleEdit 2 makes the add screen prefill these times and
										// the radio choice, and ruleAdd "1" makes it send
										// deviceSqlConfigId so this rule is updated instead of a
										// new one added.
										AppUtil.ruleEdit = 2;
										toAddArt.putExtra("id",
												deviceConfigId + "");
										toAddArt.putExtra("imeno", imeno);
										toAddArt.putExtra("configId", configId);
										toAddArt.putExtra("key",
												types.getRoundType());

										AppUtil.ruleAdd = "1";// 修改的时候值需要为1
										ruleState = 2;
										startActivityForResult(toAddArt,
												REQUESTCODE);
									}
								})
						.setNegativeButton(R.string.deletedevice2,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											// Set before the request so handleResult treats the
											// reply as a delete answer.
											ruleState = 0;
											GJTypeUtil types = mlist
													.get(position);
											int deviceConfigId = types
													.getDeviceConfigId();
											JSONObject requestJson = new JSONObject();
											requestJson.put(
													"deviceSqlConfigId", deviceConfigId
															+ "");
											System.out.println("id========"
													+ deviceConfigId);
											requestURL(
													requestJson,
													"app/deleteDeviceAlarmSqlConfig.action");
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}).show();
				return true;
			}
		});
		tv_add.setOnClickListener(click);
	}

	private void getRule() {// 连接后台 请求数据的方法
		try {
			JSONObject json = new JSONObject();
			json.put("deviceId", deviceId);
			json.put("alarmCode", code);
			requestURL(json, "app/getAlarmConfig.action");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_artTim_add:// 添加时间段 布撤防规则
				// Caps the list at 20 rules, counted from the rows the ListView currently has.
				if (mListView.getCount() >= 20) {
					AppUtil.alertDialog(
							BJTimingActivity.this,
							AppUtil.getXmlStr(BJTimingActivity.this,
									R.string.gj_rule_num_much));
				} else {
					// 弹出一个界面并传值
					Intent toAddArt = new Intent(BJTimingActivity.this,
							BJTimingAddActivity.class);
					toAddArt.putExtra("imeno", imeno);
					toAddArt.putExtra("configId", configId);

					// totalCount stays -1 until the first list reply arrives, so tapping add
					// before then sends "otherCloseTime". Only an empty list, as the server
					// sent it or after deleting every rule, gives "firstCloseTime".
					if (totalCount == 0) {
						toAddArt.putExtra("key", "firstCloseTime");
					} else {
						toAddArt.putExtra("key", "otherCloseTime");
					}

					AppUtil.ruleEdit = 1;// 定义值，初始进这个界面不为0或2
					AppUtil.ruleAdd = "";// 空表示添加
					// With state 1 a successful result makes onActivityResult clear and re-fetch
					// the list and show the added message; ruleAdd "" above makes the add screen
					// send no deviceSqlConfigId.
					ruleState = 1;
					startActivityForResult(toAddArt, REQUESTCODE);
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// "rsu" holds the server code as text, and Integer.valueOf throws if it is not numeric.
		// Codes other than 1 and 0 show no dialog.
		if (requestCode == REQUESTCODE && resultCode == BJTimingAddActivity.RESULTCODE) {// 删除、添加 、修改 3钟情况
			int result = Integer.valueOf(data.getExtras().getString("rsu"));
			if (result == 1) {// 成功
				// Add and edit both clear mlist and request the list again, because the reply rows
				// are appended to mlist; state 0 gets no dialog on success here.
				if (ruleState != 0) {// 添加或者修改状态
					if (ruleState == 1) {
						AppUtil.ruleAddxx = "1";
						mlist.clear();
						getRule();

						AppUtil.alertDialog(
								BJTimingActivity.this,AppUtil.getXmlStr(BJTimingActivity.this, R.string.gj_rule_seeting_sucess));
					} else if (ruleState == 2) {
						AppUtil.ruleAddxx = "1";
						mlist.clear();
						getRule();
						ruleAdapter.notifyDataSetChanged();
						AppUtil.alertDialog(
								BJTimingActivity.this,
								AppUtil.getXmlStr(BJTimingActivity.this,
										R.string.gj_rule_update_sucess));
					}
				}

			} else if (result == 0) {
				// The failure message follows the operation recorded in ruleState; with -1 nothing
				// is shown.
				if (ruleState == 0) {
					AppUtil.alertDialog(BJTimingActivity.this,
							AppUtil.getXmlStr(BJTimingActivity.this,
									R.string.gj_rule_del_fail));
				} else if (ruleState == 1) {
					AppUtil.alertDialog(BJTimingActivity.this,
							AppUtil.getXmlStr(BJTimingActivity.this,
									R.string.gj_rule_add_fail));
				} else if (ruleState == 2) {
					AppUtil.alertDialog(BJTimingActivity.this,
							AppUtil.getXmlStr(BJTimingActivity.this,
									R.string.gj_rule_update_fail));
				}
			}
		}
	}

	private int longPressedPosition;

	@Override
	protected void handleResult(String result) {
		try {
			JSONObject json = new JSONObject(result);
			int jsonResult = json.getInt("code");
			// Any state other than 0 reads a successful reply as a list: the initial load (-1) and
			// the re-fetches after add (1) or edit (2).
			if (jsonResult == 1 && ruleState != 0) {// 成功获取数据或者保存成功
				List<GJTypeUtil> ruleList = new ArrayList<GJTypeUtil>();
				JSONObject data = json.getJSONObject("data");

				if (data.has("deviceAlarmConfig")) {
					JSONObject config = data.getJSONObject("deviceAlarmConfig");
					imeno = config.getInt("deviceConfigId") + "";
				}

				if (data.has("deviceAlarmSqlConfigList")) {
					JSONArray jsonArray = data
							.getJSONArray("deviceAlarmSqlConfigList");
					int length = jsonArray.length();
					// Set when the reply has the list key, and again after each delete. An empty
					// array gives 0, which makes the next add the first rule.
					totalCount = length;
					for (int i = 0; i < length; i++) {
						JSONObject ruleJson = jsonArray.getJSONObject(i);
						GJTypeUtil rule = new GJTypeUtil();

						String startTime = "";
						String endTime = "";
						String roundType = "";
						// getInt throws when deviceSqlConfigId is missing, and the catch below
						// then shows the network error for the whole reply.
						int id = ruleJson.getInt("deviceSqlConfigId");
						// A missing value object or key leaves the empty defaults, so that row
						// shows empty times.
						if (ruleJson.has("value")) {
							JSONObject value = ruleJson.getJSONObject("value");
							startTime = value.optString("start_every_time");
							endTime = value.optString("end_every_time");
						}

						if (ruleJson.has("key")) {
							roundType = ruleJson.optString("key");
						}
						rule.setDeviceId(startTime);// 此处取巧 用getDeviceId作为startTime
						// alarmCode carries the end time and roundType the rule key, which the
						// edit action reads back as "key".
						rule.setAlarmCode(endTime);
						rule.setRoundType(roundType);
						rule.setDeviceConfigId(id);
						ruleList.add(rule);
					}
				}
				// The parsed rows go through messageHandler, which appends them to mlist and
				// updates the hint and the adapter.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = ruleList;
				messageHandler.sendMessage(msg);
			} else if (jsonResult == 1 && ruleState == 0) {
				AppUtil.alertDialog(BJTimingActivity.this,
						AppUtil.getXmlStr(BJTimingActivity.this, R.string.gj_rule_del_sucess));
				// Removes the row by the long-pressed position, so mlist must not have changed
				// since the dialog was opened. The count left decides the next add's key, and an
				// empty list shows the hint again.
				mlist.remove(longPressedPosition);
				totalCount = mlist.size();
				if (mlist.size() <= 0) {
					tv_hint.setVisibility(View.VISIBLE);
				}
				ruleAdapter.notifyDataSetChanged();
			} else if (jsonResult == 0 && ruleState == 0) {
				AppUtil.alertDialog(BJTimingActivity.this,
						AppUtil.getXmlStr(BJTimingActivity.this, R.string.gj_rule_del_fail));
			} else if (jsonResult == 0 && ruleState == -1) {// 失败
				AppUtil.alertDialog(BJTimingActivity.this, AppUtil.getXmlStr(BJTimingActivity.this, R.string.no_connect_to_server));
			}
		} catch (Exception e) {
			// Any parse error, such as a missing code or data object, ends in the network error
			// dialog.
			AppUtil.alertDialog(BJTimingActivity.this,
					AppUtil.getXmlStr(BJTimingActivity.this, R.string.network_error));
		}
	}

	/**
	 * Case 1 appends the rows from handleResult; case 0 redraws the list and requests it again.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				ruleAdapter.notifyDataSetChanged();
				getRule();
				break;
			case 1:// 获取集合并刷新
				@SuppressWarnings("unchecked")
				List<GJTypeUtil> mylist = (List<GJTypeUtil>) msg.obj;
				mlist.addAll(mylist);
				// The hint shows only when no rule is left after appending.
				if (mlist.size() <= 0) {
					tv_hint.setVisibility(View.VISIBLE);
				} else {
					tv_hint.setVisibility(View.GONE);
				}
				ruleAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
}
