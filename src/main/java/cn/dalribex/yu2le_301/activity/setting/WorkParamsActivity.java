/*
 * Edits one device's working parameters through five numeric text fields and four spinners.
 * onCreate binds the views, gives each field a focus listener and each spinner a selection
 * listener, then requests the stored settings through requestURL with the device id from the
 * launching intent. handleResult fills the screen through changeParamsUI from hex-encoded values,
 * which arrive either as separate JSON strings or as one packed string. onClick either re-checks
 * every field and posts the full set, or posts a fixed command request. The spinner values and
 * chosen indices live in fields shared by the listeners, changeParamsUI and onClick.
 */
package cn.dalribex.yu2le_301.activity.setting;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.MyApplicationAdapter;
import cn.dalribex.yu2le_301.utils.AppUtil;

import org.json.JSONObject;

public class WorkParamsActivity extends AppActivity implements View.OnClickListener{

	public static String TAG = WorkParamsActivity.class.getSimpleName();
	/**
	 * Choices for the two add spinners. Index i holds 60 + i, so the 60 entries run from 60 to 119
	 * in ascending order. The listeners can therefore compare either values or indices and get the
	 * same order.
	 */
	private static Integer[] addarray = {60,61, 62, 63, 64,65,66,67,68,69,70,71,72,
		73, 74, 75, 76, 77, 78,79,80,81,82,83,84,85,86,87,88,89,
		90,91,92,93,94,95,96,97,98,99,100,101,102,103,104,105,106,
		107,108,109,110,111,112,113,114,115,116,117,118,119};

	/**
	 * Choices for the two force spinners: 60 entries where index i holds the value i, so index and
	 * value are interchangeable.
	 */
	private static Integer[] forcearray = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
		11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28,
		29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46,
		47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58,59};

	/**
	 * Sent with every request. It also decides whether save and the command button are refused for
	 * timer devices.
	 */
	private String deviceId = null;
	/**
	 * Set only when parseInt fails in the top field's listener and cleared right after its alert.
	 * It carries the parse result only to the check just below it.
	 */
	boolean notInteger = false;

	private Button btnParamsSave = null;//保存设置上位机参数按钮
	private Button btnParamsSynch = null;//同步主控参数按钮

	private EditText etOxylow = null; //溶解氧下限 一位小数
	private EditText etOxyhigh = null;  //溶解氧上限 一位小数
	private EditText etOxytop = null; //缺氧死顶 整数
	private EditText etSalt = null; //设置盐度
	private EditText etWarnLevel = null; //溶解氧报警

	private TextView etoxylow_tubiao =  null; //溶解氧下限图标
	private TextView etoxyhigh_tubiao = null; //溶解氧上限图标
	private TextView etoxytop_tubiao = null; //溶解氧上死顶
	private TextView spAddStart_tubiao = null;//增氧开始时间图标
	private TextView spAddEnd_tubiao = null;//增氧结束时间图标
	private TextView spForceStart_tubiao = null;//强制开始时间图标
	private TextView spForceEnd_tubiao = null;//强制结束时间图标
	private TextView etWarnLevel_tubiao = null;//溶解氧报警图标
	private TextView etSalt_tubiao = null;//盐度图标

	Drawable img_online = null;//设置正确的图标
	Drawable img_outline = null;//设置有误的图标

	private Spinner spAddStart = null;// 增氧开始
	private Spinner spAddEnd = null;// 增氧结束
	private Spinner spForceStart = null;// 强制开始
	private Spinner spForceEnd = null;// 强制结束


	/**
	 * Selected spinner values, not indices; onClick compares and sends these. 60 and 0 are the
	 * first entries of addarray and forcearray.
	 */
	private int addStart = 60; //增氧开始
	private int addEnd = 60; //增氧结束
	private int forceStart = 0; //强制开始
	private int forceEnd = 0; //强制结束

	/**
	 * Spinner indices compared by the add-end and both force listeners. Start 0 and end 1 begin in
	 * valid order.
	 */
	private int chooseaddStart = 0;
	private int chooseaddEnd = 1;
	private int chooseforceStart = 0;
	private int chooseforceEnd = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workparams);
		MyApplicationAdapter.getInstanse().addActivity(this);

		// getStringExtra gives null when the extra is absent.
		deviceId = this.getIntent().getStringExtra("deviceId");

		//溶解氧下限设置
		etOxylow = (EditText) findViewById(R.id.etOxyLow);
		etoxylow_tubiao = (TextView) findViewById(R.id.etOxyLow_tubiao);

		// Leaving the field checks it and sets an icon. Entering it moves the caret to the end and
		// clears the icon, so a mark only reflects the last check made on leaving. Valid range is
		// 0.5 to 6 inclusive: "0.4" alerts and shows the outline icon, while "3.5" shows the
		// online icon.
		etOxylow.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!etOxylow.hasFocus()) {
					// An empty field is neither checked nor marked, so its icon stays blank after
					// the clear on focus gain.
					if(!TextUtils.isEmpty(etOxylow.getText().toString())){
						if ((etOxylow.getText().toString().equals(""))||(Double.valueOf(etOxylow.getText().toString())<0.5)||(Double.valueOf(etOxylow.getText().toString())>6)) {
							AppUtil.alertDialog(WorkParamsActivity.this, AppUtil.getXmlStr(WorkParamsActivity.this, R.string.setting_oxy_foor_error));
							etoxylow_tubiao.setCompoundDrawables(img_outline, null, null, null);
							etoxylow_tubiao.setText(R.string.tv_params_danwei);
						}else {
							etoxylow_tubiao.setCompoundDrawables(img_online, null, null, null);
							etoxylow_tubiao.setText(R.string.tv_params_danwei);
						}
					}
				}
				else {
					String s = etOxylow.getText().toString();
					if (!s.equals(""))
						etOxylow.setSelection(s.length());
					etoxylow_tubiao.setCompoundDrawables(null, null, null, null);
					etoxylow_tubiao.setText(R.string.tv_params_danwei);
				}		
			}
		});

		//溶解氧上限设置
		etOxyhigh = (EditText) findViewById(R.id.etOxyHigh);
		etoxyhigh_tubiao = (TextView) findViewById(R.id.etOxyHigh_tubiao);

		// Uses the same focus pattern as the low field. Editing the low field later does not
		// re-check this one. Example: low 3.0 with high 3.4 gives 2.9 < 3.0 and alerts, while high
		// 3.5 passes.
		etOxyhigh.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!etOxyhigh.hasFocus()) {
					if(!TextUtils.isEmpty(etOxyhigh.getText().toString())){
						// Compares against the low field's current text; the high value must be 1
						// to 6.5 and, once a low value is given, at least 0.5 above it.
						if ((etOxyhigh.getText().toString().equals(""))||(Double.valueOf(etOxyhigh.getText().toString())<1)||(Double.valueOf(etOxyhigh.getText().toString())>6.5)||(!TextUtils.isEmpty(etOxylow.getText().toString())&&(Double.valueOf(etOxyhigh.getText().toString())-0.5)<Double.valueOf(etOxylow.getText().toString()))) {
							AppUtil.alertDialog(WorkParamsActivity.this, AppUtil.getXmlStr(WorkParamsActivity.this, R.string.setting_oxy_up_error));
							etoxyhigh_tubiao.setCompoundDrawables(img_outline, null, null, null);
							etoxyhigh_tubiao.setText(R.string.tv_params_danwei);
						}else {
							etoxyhigh_tubiao.setCompoundDrawables(img_online, null, null, null);
							etoxyhigh_tubiao.setText(R.string.tv_params_danwei);
						}
					}
				}
				else {
					String s = etOxyhigh.getText().toString();
					if (!s.equals(""))
						etOxyhigh.setSelection(s.length());
					etoxyhigh_tubiao.setCompoundDrawables(null, null, null, null);
					etoxyhigh_tubiao.setText(R.string.tv_params_danwei);
				}		
			}
		});

		//死顶设置
		etOxytop = (EditText) findViewById(R.id.etOxyTop);
		etoxytop_tubiao = (TextView) findViewById(R.id.etOxyTop_tubiao);

		// Top must be a whole number from 8 to 30. Unlike the oxygen fields, a failure only alerts
		// and sets no outline icon, so the icon stays blank after focus gain cleared it.
		etOxytop.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!etOxytop.hasFocus()) {//丢失焦点
					if (!TextUtils.isEmpty(etOxytop.getText().toString())) {
						try {
							// Only the parse's success matters; its result is discarded, and the
							// range is then read again with Double.valueOf. For example, "12.5"
							// fails here and shows error1, while "40" parses and shows error2.
							Integer.parseInt(etOxytop.getText().toString().trim());
						} catch (Exception e) {
							notInteger = true;
						}

						if (notInteger) {
							AppUtil.alertDialog(WorkParamsActivity.this, AppUtil.getXmlStr(WorkParamsActivity.this, R.string.setting_oxy_top_error1));
							// notInteger is cleared right after the alert, so the next focus loss starts
							// clean.
							notInteger = false;
						} else {
							if ((etOxytop.getText().toString().equals(""))
									|| (Double.valueOf(etOxytop.getText().toString()) < 8)
									|| (Double.valueOf(etOxytop.getText().toString()) > 30)) {
								AppUtil.alertDialog(WorkParamsActivity.this, AppUtil.getXmlStr(WorkParamsActivity.this, R.string.setting_oxy_top_error2));
							} else {
								etoxytop_tubiao.setCompoundDrawables(img_online, null, null, null);
								etoxytop_tubiao.setText(R.string.tv_params_danwei);
							}
						}
					}
				} else {

					String s = etOxytop.getText().toString();
					if (!s.equals(""))
						etOxytop.setSelection(s.length());
					etoxytop_tubiao.setCompoundDrawables(null, null, null, null);
					etoxytop_tubiao.setText(R.string.tv_params_danwei);

				}
			}
		});

		//盐度设置
		etSalt = (EditText) findViewById(R.id.etSalt);
		etSalt_tubiao = (TextView) findViewById(R.id.etSalt_tubiao);
		// Only a negative salt is rejected here. Any non-negative number gets the online icon with
		// the danwei1 unit text.
		etSalt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!etSalt.hasFocus()){//丢失焦点
					if (!TextUtils.isEmpty(etSalt.getText().toString())) {		
						if(Double.parseDouble(etSalt.getText().toString().trim())<0){
							AppUtil.alertDialog(WorkParamsActivity.this, AppUtil.getXmlStr(WorkParamsActivity.this, R.string.setting_oxy_salt_error));
						}else {
							etSalt_tubiao.setCompoundDrawables(img_online, null, null, null);
							etSalt_tubiao.setText(R.string.tv_params_danwei1);
						}
					}
				}else {

					String s = etSalt.getText().toString();
					if (!s.equals(""))
						etSalt.setSelection(s.length());
					etSalt_tubiao.setCompoundDrawables(null, null, null, null);
					etSalt_tubiao.setText(R.string.tv_params_danwei1);

				}
			}
		});

		//报警设置
		etWarnLevel = (EditText) findViewById(R.id.etWarnLevel);
		etWarnLevel_tubiao = (TextView) findViewById(R.id.etWarnLevel_tubiao);
		// Only a negative alarm value is rejected on leaving the field; the upper limit of 5 is
		// enforced only in onClick.
		etWarnLevel.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!etWarnLevel.hasFocus()){//丢失焦点
					if (!TextUtils.isEmpty(etWarnLevel.getText().toString())) {

						if(Double.parseDouble(etWarnLevel.getText().toString().trim())<0){
							AppUtil.alertDialog(WorkParamsActivity.this, AppUtil.getXmlStr(WorkParamsActivity.this, R.string.setting_oxy_bj_error));
						}else {
							etWarnLevel_tubiao.setCompoundDrawables(img_online, null, null, null);
							etWarnLevel_tubiao.setText(R.string.tv_params_danwei2);
						}
					}
				}else {

					String s = etWarnLevel.getText().toString();
					if (!s.equals(""))
						etWarnLevel.setSelection(s.length());
					etWarnLevel_tubiao.setCompoundDrawables(null, null, null, null);
					etWarnLevel_tubiao.setText(R.string.tv_params_danwei2);

				}
			}
		});

		//初始化定时参数
		spAddStart = (Spinner) findViewById(R.id.spAddStart);
		spAddStart_tubiao = (TextView) findViewById(R.id.spAddStart_tubiao);

		spAddEnd = (Spinner) findViewById(R.id.spAddEnd);
		spAddEnd_tubiao = (TextView) findViewById(R.id.spAddEnd_tubiao);

		spForceStart = (Spinner) findViewById(R.id.spForceStart);
		spForceStart_tubiao = (TextView) findViewById(R.id.spForceStart_tubiao);

		spForceEnd = (Spinner) findViewById(R.id.spForceEnd);
		spForceEnd_tubiao = (TextView) findViewById(R.id.spForceEnd_tubiao);


		btnParamsSave = (Button) findViewById(R.id.btnParamsSave);
		btnParamsSynch = (Button) findViewById(R.id.btnParamsSynch);

		// JSONObject.put declares JSONException, so the request sits in a try and a failure is
		// only printed.
		try {
			JSONObject params = new JSONObject();
			params.put("deviceid", deviceId);
			requestURL(params, "setting/findbydid.do");
		} catch (Exception e) {
			e.printStackTrace();
		}


		spAddStart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Reads both add spinners through getLastVisiblePosition rather than the position
				// argument, so addEnd is refreshed here too. The value check below then compares
				// the two current selections: start 75 with end 70 gives 75 > 70 and alerts.
				addStart = addarray[spAddStart.getLastVisiblePosition()];
				addEnd = addarray[spAddEnd.getLastVisiblePosition()];

				// Turns the value back into its index in addarray and reselects it. This keeps
				// chooseaddStart current for the add-end listener's index comparison.
				chooseaddStart = AppUtil.getObjectIndexInArray(addarray,
						addStart);
				spAddStart.setSelection(chooseaddStart, true);

				if (addStart > addEnd){
					AppUtil.alertDialog(WorkParamsActivity.this, AppUtil.getXmlStr(WorkParamsActivity.this, R.string.setting_oxy_noon_error));
				}else {
					spAddEnd_tubiao.setCompoundDrawables(img_online, null, null, null);
					spAddEnd_tubiao.setText(R.string.tv_params_danwei3);
					spAddStart_tubiao.setCompoundDrawables(img_online, null, null, null);
					spAddStart_tubiao.setText(R.string.tv_params_danwei3);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spAddEnd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Compares indices rather than values; because addarray ascends, the order is the
				// same. For example, start index 15 (75) against end index 10 (70) alerts.
				// chooseaddStart is assigned only in the add-start listener.
				addEnd = addarray[spAddEnd.getLastVisiblePosition()];
				chooseaddEnd = AppUtil.getObjectIndexInArray(addarray, addEnd);
				spAddEnd.setSelection(chooseaddEnd, true);
				if (chooseaddStart > chooseaddEnd){
					AppUtil.alertDialog(WorkParamsActivity.this, AppUtil.getXmlStr(WorkParamsActivity.this, R.string.setting_oxy_noon_error));
				}else {
					spAddEnd_tubiao.setCompoundDrawables(img_online, null, null, null);
					spAddEnd_tubiao.setText(R.string.tv_params_danwei3);
					spAddStart_tubiao.setCompoundDrawables(img_online, null, null, null);
					spAddStart_tubiao.setText(R.string.tv_params_danwei3);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spForceStart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the position argument directly. Since forcearray holds i at index i,
				// forceStart equals position.
				forceStart = forcearray[position];

				chooseforceStart = AppUtil.getObjectIndexInArray(forcearray,
						forceStart);
				spForceStart.setSelection(chooseforceStart, true);
				// chooseforceEnd stays at its initial 1 until the end spinner's listener or
				// changeParamsUI sets it.
				if (chooseforceStart > chooseforceEnd){ 
					AppUtil.alertDialog(WorkParamsActivity.this, AppUtil.getXmlStr(WorkParamsActivity.this, R.string.setting_oxy_night_error));
				}else {
					spForceEnd_tubiao.setCompoundDrawables(img_online, null, null, null);
					spForceEnd_tubiao.setText(R.string.tv_params_danwei3);
					spForceStart_tubiao.setCompoundDrawables(img_online, null, null, null);
					spForceStart_tubiao.setText(R.string.tv_params_danwei3);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spForceEnd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Mirrors the force-start listener: start 20 with end 10 gives 20 > 10 and alerts,
				// leaving both icons unchanged.
				forceEnd = forcearray[position];

				chooseforceEnd = AppUtil.getObjectIndexInArray(forcearray,
						forceEnd);
				spForceEnd.setSelection(chooseforceEnd, true);

				if (chooseforceStart > chooseforceEnd) {
					AppUtil.alertDialog(WorkParamsActivity.this, AppUtil.getXmlStr(WorkParamsActivity.this, R.string.setting_oxy_night_error));

				}else {
					spForceEnd_tubiao.setCompoundDrawables(img_online, null, null, null);
					spForceEnd_tubiao.setText(R.string.tv_params_danwei3);
					spForceStart_tubiao.setCompoundDrawables(img_online, null, null, null);
					spForceStart_tubiao.setText(R.string.tv_params_danwei3);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		btnParamsSave.setOnClickListener(this);
		btnParamsSynch.setOnClickListener(this);
		//加载状态图标
		Resources res = getResources();
		img_online = res.getDrawable(R.drawable.online);
		img_online.setBounds(0, 0, img_online.getMinimumWidth(),img_online.getMinimumHeight());

		img_outline = res.getDrawable(R.drawable.outline);
		img_outline.setBounds(0, 0, img_outline.getMinimumWidth(),img_outline.getMinimumHeight());
	}

	@Override
	protected void handleResult(String result) {
		try {
			// Any parse or missing-key error, including malformed hex inside changeParamsUI, falls
			// to the catch below and shows no_connect_to_server.
			JSONObject ret = new JSONObject(result);
			if (ret != null) {
				// Set for every reply that parses as JSON, before its type is read.
				AppUtil.changeHome = true;
				int type = ret.getInt("type");
				int resultCode = ret.getInt("result");
				switch (type) {
				// Type 20 carries the settings as a JSON object of named strings, each parsed as
				// hex by changeParamsUI.
				case 20:
					if(resultCode == 0)
					{
						JSONObject settings = ret.getJSONObject("data");

						String oxygenLow = settings.getString("oxygenLow");
						String oxygenHigh = settings.getString("oxygenHigh");
						String oxygenTop =settings.getString("oxygenTop");
						String addStart = settings.getString("addStart");
						String addEnd = settings.getString("addEnd");
						String forceStart = settings.getString("forceStart");
						String forceEnd = settings.getString("forceEnd");
						String salt = settings.getString("salt");
						String warnLevel = settings.getString("warnLevel");
						changeParamsUI(oxygenLow, oxygenHigh, oxygenTop, salt, warnLevel, addStart, addEnd, forceStart, forceEnd);

					}else {
						AppUtil.alertDialog(WorkParamsActivity.this, AppUtil.getXmlStr(WorkParamsActivity.this, R.string.setting_click_hint));
					}
					break;
				// Type 21 only reports whether the save succeeded.
				case 21:
					if(resultCode == 0)
					{
						AppUtil.alertDialog(WorkParamsActivity.this, AppUtil.getXmlStr(WorkParamsActivity.this, R.string.setting_click_sure_sucess));
					}else {
						AppUtil.alertDialog(WorkParamsActivity.this, AppUtil.getXmlStr(WorkParamsActivity.this, R.string.setting_click_sure_fail));
					}
					break;
				// Type 10 packs nine two-character fields into one string of at least 18
				// characters; a shorter string throws from substring and reaches the catch. This
				// order puts top before the add times and salt last but one, so the call below
				// reorders the pieces to match changeParamsUI's parameters. Example: a string
				// starting "2346" gives low 0x23 = 35, shown as 3.5, and high 0x46 = 70, shown as
				// 7.0.
				case 10:
					String data = ret.getString("data");
					if(resultCode == 0)
					{
						//每两位十六进制字符为一个参数
						String oxygenLow = data.substring(0, 2);
						String oxygenHigh = data.substring(2, 4);
						String oxygenTop = data.substring(4, 6);
						String addStart = data.substring(6, 8);
						String addEnd = data.substring(8, 10);
						String forceStart = data.substring(10, 12);
						String forceEnd = data.substring(12, 14);
						String salt = data.substring(14, 16);
						String warnLevel = data.substring(16, 18);
						changeParamsUI(oxygenLow, oxygenHigh, oxygenTop, salt, warnLevel, addStart, addEnd, forceStart, forceEnd);
					}else {
						// On failure, the reply's data text is appended to the setting_syn_nothing
						// message.
						AppUtil.alertDialog(WorkParamsActivity.this, new StringBuilder(String.valueOf(AppUtil.getXmlStr(WorkParamsActivity.this, R.string.setting_syn_nothing))).append(data).toString());
					}
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppUtil.alertDialog(WorkParamsActivity.this, AppUtil.getXmlStr(WorkParamsActivity.this, R.string.no_connect_to_server));
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			// Both buttons are refused for devices that AppUtil.isTimerDeviceMain reports as timer
			// devices.
			case R.id.btnParamsSave:
				if(AppUtil.isTimerDeviceMain(deviceId))
				{//如果是计时机器
					AppUtil.alertDialog(WorkParamsActivity.this, AppUtil.getXmlStr(WorkParamsActivity.this, R.string.is_correct));
				}else {
					
					// Unit suffixes are stripped in case they were typed into the fields. The
					// checks below run in order, and only the first failure is shown.
					String oxyLow = etOxylow.getText().toString().replace("mg/L", "").trim();//溶解氧下限
					String oxyHigh = etOxyhigh.getText().toString().replace("mg/L", "").trim();//溶解氧上限
					String oxyTop = etOxytop.getText().toString().replace("mg/L", "").trim();//缺氧死顶
					String salt = etSalt.getText().toString().replace("g/L", "").trim();//盐度
					String warnLevel = etWarnLevel.getText().toString().replace("级", "").trim();//报警级别

					// Oxygen values are compared in truncated tenths, so 3.45 becomes 34. The low
					// value must be 5 to 60 tenths, that is 0.5 to 6.0.
					if(oxyLow.equals("")||(int)(Double.valueOf(oxyLow)*10d)<5||(int)(Double.valueOf(oxyLow)*10d)>60)

					{

						AppUtil.alertDialog(WorkParamsActivity.this, AppUtil.getXmlStr(WorkParamsActivity.this, R.string.setting_oxy_foor_error));

					}
					else if(oxyHigh.equals("")||(int)(Double.valueOf(oxyHigh)*10d)<5||(int)(Double.valueOf(oxyHigh)*10d)>65||((int)(Double.valueOf(oxyHigh)*10d)-5)<(int)(Double.valueOf(oxyLow)*10d))

					{

						// Reached when high is outside 5 to 65 tenths or is less than 5 tenths
						// above low. With low 3.0 (30), high 3.4 (34) fails because 29 < 30, while
						// 3.5 passes.
						AppUtil.alertDialog(WorkParamsActivity.this, AppUtil.getXmlStr(WorkParamsActivity.this, R.string.setting_oxy_up_error));
					}
					else if(oxyTop.equals("")||Integer.valueOf(oxyTop)<8||Integer.valueOf(oxyTop)>30)
					{
						// Top must parse as an integer from 8 to 30; text that Integer.valueOf
						// rejects throws into the outer catch instead of reaching this alert.
						AppUtil.alertDialog(WorkParamsActivity.this, AppUtil.getXmlStr(WorkParamsActivity.this, R.string.setting_oxy_top_error2));

					}
					else if(Integer.valueOf(warnLevel)>5||Integer.valueOf(warnLevel)<0)
					{

						// The alarm level must be 0 to 5. An empty alarm field throws from
						// Integer.valueOf and also ends in the outer catch, which shows
						// network_error.
						AppUtil.alertDialog(WorkParamsActivity.this, AppUtil.getXmlStr(WorkParamsActivity.this, R.string.setting_oxy_bj_error));  
					}
					else if(!salt.equals("")&&Double.valueOf(salt)<0)
					{
						// Salt is optional: an empty field skips this check and is sent as an
						// empty string.
						AppUtil.alertDialog(WorkParamsActivity.this, AppUtil.getXmlStr(WorkParamsActivity.this, R.string.setting_oxy_salt_error));
					}
					else if(addStart>addEnd)
					{
						// addStart and addEnd hold spinner values, so this compares, for example,
						// 75 against 70.
						AppUtil.alertDialog(WorkParamsActivity.this, AppUtil.getXmlStr(WorkParamsActivity.this, R.string.setting_oxy_noon_error));

					}

					else if(forceStart>forceEnd)
					{

						AppUtil.alertDialog(WorkParamsActivity.this, AppUtil.getXmlStr(WorkParamsActivity.this, R.string.setting_oxy_night_error));

					}else
					{
						//保存
						JSONObject params = new JSONObject();
						// oxygenLow and oxygenHigh are sent as integer tenths and oxygenTop as an
						// integer. salt and warnLevel are sent as the stripped text.
						params.put("deviceId", deviceId);
						params.put("oxygenLow", (int)(Double.valueOf(oxyLow)*10d));
						params.put("oxygenHigh", (int)(Double.valueOf(oxyHigh)*10d));
						params.put("oxygenTop", Integer.valueOf(oxyTop));
						params.put("salt", salt);
						params.put("warnLevel", warnLevel);
						params.put("addStart", addStart);
						params.put("addEnd", addEnd);
						params.put("forceStart", forceStart);
						params.put("forceEnd", forceEnd);
						requestURL(params, "setting/updatesetting.do");

					}	
				}		
				break;
			case R.id.btnParamsSynch:
				if(AppUtil.isTimerDeviceMain(deviceId))
				{//如果是计时机器
					AppUtil.alertDialog(WorkParamsActivity.this, AppUtil.getXmlStr(WorkParamsActivity.this, R.string.is_correct));
				}else {
					// No field is checked for this request; only the device id and the two fixed
					// codes are posted.
					JSONObject params = new JSONObject();
					params.put("deviceId", deviceId);
					params.put("requestCode", "03");
					params.put("responseCode", "83");
					requestURL(params, "command/send.do");
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// JSON put errors and the number-parsing failures above all end here with the
			// network_error message.
			AppUtil.alertDialog(WorkParamsActivity.this, AppUtil.getXmlStr(WorkParamsActivity.this, R.string.network_error)); 
		}

	}

	/**
	 * Each argument is hex text from handleResult. Oxygen low and high are tenths shown with one
	 * decimal, so "23" is 35 and shows as 3.5. Top, salt and alarm are shown as plain decimal
	 * integers. Spinner values are mapped to indices in addarray and forcearray before selection.
	 */
	private void changeParamsUI(String oxyLow,String oxyHigh,String oxyTop,String salt,String warnLevel,String addStart,String addEnd,String forceStart,String forceEnd)
	{//改变参数UI
		etOxylow.setText(""+(Float.valueOf(Integer.valueOf(oxyLow, 16))/10));//溶解氧下限
		etOxyhigh.setText(""+(Float.valueOf(Integer.valueOf(oxyHigh, 16))/10));//溶解氧上限
		etOxytop.setText(""+Integer.valueOf(oxyTop, 16));//缺氧死顶
		etSalt.setText(""+Integer.valueOf(salt, 16));//盐度
		etWarnLevel.setText(""+Integer.valueOf(warnLevel, 16));
		// The add indices are not written to chooseaddStart or chooseaddEnd here; those change
		// only in the add spinners' listeners.
		int addStartIndex = AppUtil.getObjectIndexInArray(addarray,Integer.valueOf(addStart, 16));
		int addEndIndex = AppUtil.getObjectIndexInArray(addarray,Integer.valueOf(addEnd, 16));
		spAddStart.setSelection(addStartIndex,true);//增氧开始
		spAddEnd.setSelection(addEndIndex,true);//增氧结束
		int forceStartIndex = AppUtil.getObjectIndexInArray(forcearray, Integer.valueOf(forceStart,16));
		// The force indices are stored before the spinners are moved, so a force listener that
		// fires compares against the loaded partner index.
		this.chooseforceStart = forceStartIndex;
		int forceEndIndex = AppUtil.getObjectIndexInArray(forcearray, Integer.valueOf(forceEnd,16));
		this.chooseforceEnd = forceEndIndex;
		spForceStart.setSelection(forceStartIndex,true);//强制开始
		spForceEnd.setSelection(forceEndIndex,true);//强制结束
	}

}
