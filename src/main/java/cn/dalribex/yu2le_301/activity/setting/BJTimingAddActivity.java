/*
 * Form for one alarm time period, opened by BJTimingActivity for a result to add a rule or edit an
 * existing one. The caller's extras and the static AppUtil.ruleAdd and AppUtil.ruleEdit pick add
 * or edit mode and the initial key; the radio group then switches the key between once and
 * repeating variants while keeping its first or other prefix. The confirm button checks the two
 * times and posts them to app/setDeviceAlarmSqlConfig.action, and handleResult returns the server
 * code as the "rsu" extra and closes the screen.
 */
package cn.dalribex.yu2le_301.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.utils.AppUtil;
import cn.dalribex.yu2le_301.utils.DateTimePickDialogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BJTimingAddActivity extends AppActivity {
	private TextView timeStart1, timeEnd1;
	private TextView tv_robotName;
	private RadioGroup rgp1;
	private RadioButton rbOne1, rbMore1;
	private Button btnSure, btnCancel;

	/**
	 * Starts at 2 and holds the last reply code, which is what goes back as rsu.
	 */
	private int jsonResult = 2;
	private String initonestartTime = "";
	private String initoneendTime = "";
	private String danciorxunhuan = "1";
	private String startTime = "";
	private String endTime = "";
	private String imeNo = "";
	private String num = "";
	private String contactor = "1";// 定义一个标识，作为设备名字
	private Spinner trspinner = null;
	private int jiechuqi = 1;
	public static final int RESULTCODE = 1;
	private String deSqlId = "";
	private String configId = "";
	private String key = "";
	private boolean isFirst = false;// 用于标识当前的布撤防是否为第一个

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bj_add);

		imeNo = getIntent().getStringExtra("imeno");
		configId = getIntent().getStringExtra("configId");
		key = getIntent().getStringExtra("key");
		if (AppUtil.ruleAdd.equals("1")) {// 为1表示修改，需要取出id
			deSqlId = getIntent().getStringExtra("id");
		}

		// 根据key判断当前是否为第一个
		if (key.contains("first")) {
			// Keys with "first" keep that prefix whenever the radio choice rewrites the key.
			isFirst = true;
		}

		init();
	}

	private void init() {
		timeStart1 = (TextView) findViewById(R.id.layout_art_add_startTime1);
		timeEnd1 = (TextView) findViewById(R.id.layout_art_add_endtime1);
		tv_robotName = (TextView) findViewById(R.id.robot_name1);
		rgp1 = (RadioGroup) findViewById(R.id.rb_art_add_group1);
		rbOne1 = (RadioButton) findViewById(R.id.rb_art_add_one1);
		rbMore1 = (RadioButton) findViewById(R.id.rb_art_add_more1);

		rgp1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) BJTimingAddActivity.this
						.findViewById(radioButtonId);// 根据单选按钮的id找到文本
				// The checked button is matched by its label against the string resources, so the
				// labels must equal gj_rule_slc_once and gj_rule_slc_ccl exactly; e.g. the
				// repeating choice with isFirst false gives otherCloseEveryTime.
				if (rb.getText().equals(
						AppUtil.getXmlStr(BJTimingAddActivity.this,
								R.string.gj_rule_slc_once))) {
					if (isFirst) {
						key = "firstCloseTime";
					} else {
						key = "otherCloseTime";
					}
				} else if (rb.getText().equals(
						AppUtil.getXmlStr(BJTimingAddActivity.this,
								R.string.gj_rule_slc_ccl))) {
					if (isFirst) {
						key = "firstCloseEveryTime";
					} else {
						key = "otherCloseEveryTime";
					}
				}
			}
		});

		trspinner = (Spinner) findViewById(R.id.sptr);
		// 修改
		if (AppUtil.ruleEdit == 2) {// 此为修改状态
			// In edit mode a repeating key checks the repeat button, which fires the listener
			// above and sets the same key again.
			if (key.equals("firstCloseEveryTime")
					|| key.equals("otherCloseEveryTime")) {
				rbMore1.setChecked(true);
			}

			String startText = getIntent().getStringExtra("startTime");
			String endText = getIntent().getStringExtra("endTime");

			timeStart1.setText(startText);
			timeEnd1.setText(endText);
			deSqlId = getIntent().getStringExtra("id");
		}
		// Reset to 1 once read, so a later opening is not taken for an edit unless the caller sets
		// 2 again.
		AppUtil.ruleEdit = 1;// 回退修改为1

		btnSure = (Button) findViewById(R.id.btn_art_add_sure);
		btnCancel = (Button) findViewById(R.id.btn_art_add_cancel);

		timeStart1.setOnClickListener(clickLister);
		timeEnd1.setOnClickListener(clickLister);
		btnSure.setOnClickListener(clickLister);
		btnCancel.setOnClickListener(clickLister);
		trspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String name = parent.getItemAtPosition(position).toString();

				// The first character of the chosen item becomes contactor; an empty item name
				// would make substring throw.
				contactor = name.substring(0, 1);// 取名称的第一个字符作为标识

				tv_robotName.setText(name + "设备时段配置");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private View.OnClickListener clickLister = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_art_add_startTime1:
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						BJTimingAddActivity.this, initonestartTime);
				dateTimePicKDialog.dateTimePicKDialog(timeStart1,
						danciorxunhuan);
				break;

			case R.id.layout_art_add_endtime1:
				DateTimePickDialogUtil dateTimePicKDialog2 = new DateTimePickDialogUtil(
						BJTimingAddActivity.this, initoneendTime);
				dateTimePicKDialog2.dateTimePicKDialog(timeEnd1,
						danciorxunhuan);
				break;

			case R.id.btn_art_add_sure:// 确定键(跳转)

				// Seconds are appended to match the HH:mm:ss pattern below, e.g. "08:30" becomes
				// "08:30:00".
				startTime = timeStart1.getText().toString() + ":00";
				endTime = timeEnd1.getText().toString() + ":00";

				// A time view whose text is just ">" counts as not chosen and stops the save.
				if (startTime.equals(">:00") || endTime.equals(">:00")) {
					AppUtil.alertDialog(
							BJTimingAddActivity.this,
							AppUtil.getXmlStr(BJTimingAddActivity.this,
									R.string.gj_rule_ple_slc));
					break;
				}
				// 起始时间必须小于结束时间
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
					Date start = sdf.parse(startTime);
					Date end = sdf.parse(endTime);
					// Equal times are rejected too, e.g. 08:00:00 to 08:00:00, so a window cannot
					// cross midnight; if parsing fails the trace is printed and the save goes on.
					if (start.compareTo(end) >= 0) {
						AppUtil.alertDialog(
								BJTimingAddActivity.this,
								AppUtil.getXmlStr(BJTimingAddActivity.this,
										R.string.gj_rule_start_stop_error));
						break;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// 组装json并链接
				try {
					JSONObject json = new JSONObject();
					json.put("key", key);
					// deviceConfigId carries the configId extra passed from the list screen.
					json.put("deviceConfigId", configId);
					json.put("view", "关闭时间");

					JSONObject valueJson = new JSONObject();
					valueJson.put("end_every_time", endTime);
					valueJson.put("start_every_time", startTime);

					json.put("value", valueJson);

					// ruleAdd "" sends a new rule, "1" adds deviceSqlConfigId to the same call so
					// that row is updated, and any other value sends nothing.
					if ("".equals(AppUtil.ruleAdd)) {// 为空表示添加
						requestURL(json, "app/setDeviceAlarmSqlConfig.action");
						System.out.println("调用增加");
					} else if (AppUtil.ruleAdd.equals("1")) {// 为1表示修改
						json.put("deviceSqlConfigId", deSqlId);
						requestURL(json, "app/setDeviceAlarmSqlConfig.action");
						System.out.println("调用修改");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.btn_art_add_cancel:
				finish();
				break;
			}
		}
	};

	@Override
	protected void handleResult(String result) {
		try {
			JSONObject json = new JSONObject(result);
			jsonResult = json.getInt("code");
			switch (jsonResult) {
			// Codes 1 and 7 set AppUtil.ruleAddxx to "1"; every parsed code, listed or not, is
			// then returned.
			case 0:
				break;
			case 1:// 成功
				AppUtil.ruleAddxx = "1";// 此时修改成功 ，需要重新刷新布撤防列表，此处为了回调的时候用
				break;
			case 2:
				break;
			case 7:
				AppUtil.ruleAddxx = "1";
				break;
			case 8:
				break;
			default:
				break;
			}

			Intent sureFh = new Intent();
			sureFh.setClass(BJTimingAddActivity.this, BJTimingActivity.class);
			// The code goes back as text; BJTimingActivity parses it, and only 1 and 0 produce a
			// message there.
			sureFh.putExtra("rsu", String.valueOf(jsonResult));

			setResult(RESULTCODE, sureFh);// 将结果回传给BJTimingActivity
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
