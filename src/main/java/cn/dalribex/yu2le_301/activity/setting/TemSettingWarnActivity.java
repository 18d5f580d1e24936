/*
 * Edits the low and high temperature alarm limits of one device. onCreate asks
 * "setting/queryTempSetting.do" for the stored limits, and the confirm button checks both fields
 * and sends them to "setting/addOrUpdateTempSetting.do". Replies to both requests reach
 * handleResult, which turns the result code into a message for refreshHandler. Code 0 fills the
 * fields from low and up, 1 shows success and -1 shows a network error. The fields low and up are
 * written only from a reply's tempSetting object.
 */
package cn.dalribex.yu2le_301.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.utils.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TemSettingWarnActivity extends AppActivity{
	private String deviceId = "";
	private EditText et_low;
	private EditText et_up;
	private TextView tv_off;
	private TextView tv_sure;
	/**
	 * Both start at 0.0, so a result-0 reply without tempSetting, before any limits were loaded,
	 * puts "0.0" in both fields.
	 */
	private float low;
	private float up;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_tem_warn);
		init();
		getTem();
	}
	private void init() {
		// getExtras() must be non-null, which holds when the settings menu starts this screen with
		// the deviceId extra.
		deviceId = getIntent().getExtras().getString("deviceId");
		et_low = (EditText) findViewById(R.id.et_tem_down);
		et_up = (EditText) findViewById(R.id.et_tem_up);
		tv_sure = (TextView) findViewById(R.id.tv_sureOn);
		tv_off = (TextView) findViewById(R.id.tv_temWarnOff);
		tv_sure.setOnClickListener(click);
		tv_off.setOnClickListener(click);
	}

	private void getTem() {
		try {
			JSONObject json = new JSONObject();
			json.put("deviceId", deviceId);
			requestURL(json, "setting/queryTempSetting.do");
		} catch (Exception e) {
		}
	}
	
	private void setTem() {
		// Spaces are stripped only for the empty and "." checks; the parsing below uses the raw
		// text.
		String strLow = et_low.getText().toString().replace(" ", "");
		String strUp = et_up.getText().toString().replace(" ", "");
		if (strLow.equals("")) {
			AppUtil.alertDialog(TemSettingWarnActivity.this,
					AppUtil.getXmlStr(TemSettingWarnActivity.this, R.string.tem_low_error1)); 
		} else if (strUp.equals("")) {
			AppUtil.alertDialog(TemSettingWarnActivity.this,
					AppUtil.getXmlStr(TemSettingWarnActivity.this, R.string.tem_high_error1)); 
		} else if (strLow.length() == 1 && strLow.equals(".")) {
			AppUtil.alertDialog(TemSettingWarnActivity.this,
					AppUtil.getXmlStr(TemSettingWarnActivity.this, R.string.tem_low_error2)); 
		} else if (strUp.length() == 1 && strUp.equals(".")) {
			AppUtil.alertDialog(TemSettingWarnActivity.this,
					AppUtil.getXmlStr(TemSettingWarnActivity.this, R.string.tem_high_error2)); 
		} else {
			// These locals shadow the fields, so the values sent never change what a later
			// result-0 reply shows.
			float low = Float.parseFloat(et_low.getText().toString());
			float up = Float.parseFloat(et_up.getText().toString());
			// Equal limits are rejected too: low 30 with up 30, or low 30 with up 25, both show
			// the error.
			if (low >= up) {
				AppUtil.alertDialog(TemSettingWarnActivity.this,
						AppUtil.getXmlStr(TemSettingWarnActivity.this, R.string.tem_low_high_error)); 
			} else {
				try {
					JSONObject json = new JSONObject();
					json.put("deviceId", deviceId);
					json.put("tempLow", low);
					json.put("tempTop", up);
					requestURL(json, "setting/addOrUpdateTempSetting.do");
				} catch (Exception e) {
				}
			}
		}
	}
	

	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_sureOn:
				setTem();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Created on the main thread along with the activity, so its messages are handled there
	 * whichever thread handleResult runs on.
	 */
	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// String.valueOf of a float, so 25 is shown as "25.0".
				et_low.setText(String.valueOf(low));
				et_up.setText(String.valueOf(up));
				break;
			case 1:
				AppUtil.alertDialog(TemSettingWarnActivity.this,
						AppUtil.getXmlStr(TemSettingWarnActivity.this, R.string.setting_sucess)); 
				break;

			case -1:
				AppUtil.alertDialog(TemSettingWarnActivity.this,
						AppUtil.getXmlStr(TemSettingWarnActivity.this, R.string.network_error)); 
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void handleResult(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			Message msg = new Message();
			if (json != null) {
				int result = json.getInt("result");
				// Result codes other than 0, 1 and -1 send no message, so nothing is shown.
				if (result == 0) {
					if (json.has("tempSetting")) {
						JSONObject tempSetting = json.getJSONObject("tempSetting");
						low = (float) tempSetting.getDouble("tempLow");
						up= (float) tempSetting.getDouble("tempTop");
					}
					msg.what = 0;
					refreshHandler.sendMessage(msg);
				} else if (result == 1) {
					msg.what = 1;
					refreshHandler.sendMessage(msg);
				}  else if (result == -1) {
					msg.what = -1;
					refreshHandler.sendMessage(msg);
				}
			}
		} catch (JSONException e) {
			// Only JSON errors are caught: an unparsable body or a missing result key ends here
			// with the no-connection alert.
			e.printStackTrace();
			AppUtil.alertDialog(TemSettingWarnActivity.this,
					AppUtil.getXmlStr(TemSettingWarnActivity.this, R.string.no_connect_to_server)); 
		}
	}
}
