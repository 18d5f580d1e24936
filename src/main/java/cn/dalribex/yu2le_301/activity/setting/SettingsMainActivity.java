/*
 * Settings menu for one device. It reads deviceId and deviceName from the starting intent, titles
 * the screen with the device name and makes eight text rows clickable. Each row opens its own
 * settings screen and passes only deviceId, so those screens never receive deviceName. Each time
 * the screen comes back to the foreground, it also rewrites the shared AppUtil.URL_PREFIX.
 */
package cn.dalribex.yu2le_301.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.MyApplicationAdapter;
import cn.dalribex.yu2le_301.utils.AppUtil;

/**
 * The activity itself is the click listener for all eight rows; onClick picks the screen by view
 * id.
 */
public class SettingsMainActivity extends Activity implements View.OnClickListener {
	private TextView tvSettingFactoryinfo = null; // 厂商信息
	private TextView tvSettingWorkparams = null; // 工作参数
	private TextView tvSettingDevicecheck = null; // 设备检测
	private TextView tvSettingCorrect = null; // 矫正
	private TextView tvSettingTimetick = null; // 校时
	private String deviceId = null;
	private String deviceName = null;
	private TextView tvSettingTemWarn; // 温度告警设置
	private TextView tvSettingOnOff; // 开关告警设置
	private TextView tvSettingRule; // 定时规则告警设置
	
	//设置页面顶部
	private TextView tvSettingMainHeader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the window feature cannot be requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingsmain);
		// Registers the screen with the application-wide MyApplicationAdapter.
		MyApplicationAdapter.getInstanse().addActivity(this);
		init();
	}

	private void init() {
		deviceId = getIntent().getStringExtra("deviceId");
		deviceName = getIntent().getStringExtra("deviceName");
		tvSettingFactoryinfo = (TextView) findViewById(R.id.tvSettingFactoryinfo);
		tvSettingWorkparams = (TextView) findViewById(R.id.tvSettingWorkparams);
		tvSettingDevicecheck = (TextView) findViewById(R.id.tvSettingDevicecheck);
		tvSettingCorrect = (TextView) findViewById(R.id.tvSettingCorrect);
		tvSettingTimetick = (TextView) findViewById(R.id.tvSettingTimetick);
		tvSettingMainHeader = (TextView) findViewById(R.id.tvSettingMainHeader);
		tvSettingTemWarn =(TextView) findViewById(R.id.temSettingWarn);
		tvSettingOnOff = (TextView) findViewById(R.id.tvSettingOnOffWarn);
		tvSettingRule = (TextView) findViewById(R.id.tvSettingRuleWarn);
		
		// The header is the device name, a dash and the localized settings label; a missing extra
		// shows as "null-".
		tvSettingMainHeader.setText(deviceName + "-" + AppUtil.getXmlStr(this, R.string.btn_device_setting));
		
		tvSettingFactoryinfo.setOnClickListener(this);
		tvSettingWorkparams.setOnClickListener(this);
		tvSettingDevicecheck.setOnClickListener(this);
		tvSettingCorrect.setOnClickListener(this);
		tvSettingTimetick.setOnClickListener(this);
		tvSettingTemWarn.setOnClickListener(this);
		tvSettingOnOff.setOnClickListener(this);
		tvSettingRule.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is a static field, so every class that later reads AppUtil.URL_PREFIX sees this
		// value. It is set again on every resume, including when returning from a child screen.
		AppUtil.URL_PREFIX = "http://203.0.113.10:4733/wiseiot/";
	}

	@Override
	public void onClick(View v) {
		// Ids without a case fall through to default and start nothing.
		Intent pIntent = null;
		
		switch (v.getId()) {
		case R.id.tvSettingWorkparams:
			pIntent = new Intent(this, WorkParamsActivity.class);
			pIntent.putExtra("deviceId", deviceId);
			startActivity(pIntent);
			break;
		case R.id.tvSettingDevicecheck:
			pIntent = new Intent(this, DeviceCheckActivity.class);
			pIntent.putExtra("deviceId", deviceId);
			startActivity(pIntent);
			break;
		case R.id.tvSettingCorrect:
			pIntent = new Intent(this, CorrectActivity.class);
			pIntent.putExtra("deviceId", deviceId);
			startActivity(pIntent);
			break;
		case R.id.tvSettingTimetick:
			pIntent = new Intent(this, TimetickActivity.class);
			pIntent.putExtra("deviceId", deviceId);
			startActivity(pIntent);
			break;
		case R.id.tvSettingFactoryinfo:
			pIntent = new Intent(this, FactoryInfoActivity.class);
			pIntent.putExtra("deviceId", deviceId);
			startActivity(pIntent);
			break;
		// The three alarm rows build their own intents but follow the same pattern and pass only
		// deviceId.
		case R.id.tvSettingOnOffWarn: // 开关量告警
			Intent toOnOff = new Intent(this,WarnOnOffSettingActivity.class);
			toOnOff.putExtra("deviceId", deviceId);
			startActivity(toOnOff);
			break;
		case R.id.tvSettingRuleWarn: // 定时规则告警
			Intent toRule = new Intent(this,WarnRuleSettingActivity.class);
			toRule.putExtra("deviceId", deviceId);
			startActivity(toRule);
			break;
		case R.id.temSettingWarn: // 温度告警
			Intent toTem = new Intent(this,TemSettingWarnActivity.class);
			toTem.putExtra("deviceId", deviceId);
			startActivity(toTem);
			break;
		default:
			break;
		}
	}
}
