/*
 * Lets the user tick any of eleven alarm rows for one device, switch the ticked alarms on or off
 * on the server, and see the server's current state for each row. init binds the views, sends
 * every click to one listener and asks for the config list. Ticking a row only changes local check
 * state and row colour; the On and Off buttons send the ticked alarm codes. turnState, set just
 * before each request, tells handleResult whether a reply is the config list or a switch result.
 * List items reach the labels through hlr as "isOpen,alarmCode" strings, and a successful switch
 * asks for the list again.
 */
package cn.dalribex.yu2le_301.activity.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.utils.AppUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class WarnOnOffSettingActivity extends AppActivity {
	/**
	 * Row n is built from cbn (its selection mark), lytn (the clickable row whose background shows
	 * the selection) and switchn on the next lines (the label showing the server state); the
	 * numbering lines up across the three groups.
	 */
	private CheckBox cb1, cb2, cb3, cb4, cb5, cb6, cb7, cb8, cb9, cb10, cb11;
	private Button btnOff, btnOn;
	private View lyt1, lyt2, lyt3, lyt4, lyt5, lyt6, lyt7, lyt8, lyt9, lyt10, lyt11;
	private TextView tvAllOn, switch1, switch2, switch3, switch4, switch5, switch6, switch7, switch8, switch9,switch10, switch11;
	/**
	 * Written right before each request and read only when the reply arrives, so handleResult
	 * picks its branch from the last request sent.
	 */
	private int turnState = 0;// 0: loading the config list; 1: setting alarms on/off
	/**
	 * Sent as deviceId with both the list request and the switch request.
	 */
	private String deviceId = "";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_warn_onoff);
		init();
	}
	
	private void init(){
		// Sets the static prefix in AppUtil before this screen makes any request; because the
		// field is static, the value stays in place for every other user of AppUtil as well.
		AppUtil.URL_PREFIX = "http://203.0.113.10:8080/yu2le/";
		// If the extra is absent this is null, and JSONObject.put with a null value leaves
		// deviceId out of the request body.
		deviceId = getIntent().getStringExtra("deviceId");
		switch1 = (TextView) findViewById(R.id.tv_switch1);
		switch2 = (TextView) findViewById(R.id.tv_switch2);
		switch3 = (TextView) findViewById(R.id.tv_switch3);
		switch4 = (TextView) findViewById(R.id.tv_switch4);
		switch5 = (TextView) findViewById(R.id.tv_switch5);
		switch6 = (TextView) findViewById(R.id.tv_switch6);
		switch7 = (TextView) findViewById(R.id.tv_switch7);
		switch8 = (TextView) findViewById(R.id.tv_switch8);
		switch9 = (TextView) findViewById(R.id.tv_switch9);
		switch10 = (TextView) findViewById(R.id.tv_switch10);
		switch11 = (TextView) findViewById(R.id.tv_switch11);
		cb1 = (CheckBox) findViewById(R.id.cb_seletor1);
		cb2 = (CheckBox) findViewById(R.id.cb_seletor2);
		cb3 = (CheckBox) findViewById(R.id.cb_seletor3);
		cb4 = (CheckBox) findViewById(R.id.cb_seletor4);
		cb5 = (CheckBox) findViewById(R.id.cb_seletor5);
		cb6 = (CheckBox) findViewById(R.id.cb_seletor6);
		cb7 = (CheckBox) findViewById(R.id.cb_seletor7);
		cb8 = (CheckBox) findViewById(R.id.cb_seletor8);
		cb9 = (CheckBox) findViewById(R.id.cb_seletor9);
		cb10 = (CheckBox) findViewById(R.id.cb_seletor10);
		cb11 = (CheckBox) findViewById(R.id.cb_seletor11);
		lyt1 = findViewById(R.id.switch_layout01);
		lyt2 = findViewById(R.id.switch_layout02);
		lyt3 = findViewById(R.id.switch_layout03);
		lyt4 = findViewById(R.id.switch_layout04);
		lyt5 = findViewById(R.id.switch_layout05);
		lyt6 = findViewById(R.id.switch_layout06);
		lyt7 = findViewById(R.id.switch_layout07);
		lyt8 = findViewById(R.id.switch_layout08);
		lyt9 = findViewById(R.id.switch_layout09);
		lyt10 = findViewById(R.id.switch_layout10);
		lyt11 = findViewById(R.id.switch_layout11);
		
		btnOn = (Button) findViewById(R.id.btnOn);
		btnOff = (Button) findViewById(R.id.btnOff);
		tvAllOn = (TextView) findViewById(R.id.tv_allOn);
		// All eleven rows, both buttons and the All On text share one listener, which tells them
		// apart by view id.
		lyt1.setOnClickListener(click);
		lyt2.setOnClickListener(click);
		lyt3.setOnClickListener(click);
		lyt4.setOnClickListener(click);
		lyt5.setOnClickListener(click);
		lyt6.setOnClickListener(click);
		lyt7.setOnClickListener(click);
		lyt8.setOnClickListener(click);
		lyt9.setOnClickListener(click);
		lyt10.setOnClickListener(click);
		lyt11.setOnClickListener(click);
		btnOn.setOnClickListener(click);
		btnOff.setOnClickListener(click);
		tvAllOn.setOnClickListener(click);
		
		// Views must be bound first, because the reply to this request writes into the switch
		// labels and resets the rows.
		postJson();
	}
	
	/**
	 * Requests the device's alarm config list; if building the JSON throws, the exception is
	 * dropped and no request is sent.
	 */
	private void postJson() {
		try {
			turnState = 0;
			JSONObject json = new JSONObject();
			json.put("deviceId", deviceId);
			requestURL(json,"app/getAlarmConfigList.action");
		} catch (Exception e) {
		}
	}
	
	/**
	 * codeStr is the comma list from getSeletorChecked; open 0 asks for the alarms to be switched
	 * on and 1 for them to be closed, matching how setIsOpen reads isOpen.
	 */
	private void setSettingJson(String codeStr, int open){
		try {
			turnState = 1;
			JSONObject requestJson = new JSONObject();
			requestJson.put("deviceId", deviceId);
			requestJson.put("alarmCode", codeStr);
			requestJson.put("isOpen", open);
			requestURL(requestJson, "app/setAlarmConfigIsOpenByIdAndCode.action");
		} catch (Exception e) {
		}
	}
	
	/**
	 * Ticks or unticks every row, then recolours each row from its new check state.
	 */
	private void setSeletorAll(boolean blean) {
		if (blean) {
			cb1.setChecked(true);
			cb2.setChecked(true);
			cb3.setChecked(true);
			cb4.setChecked(true);
			cb5.setChecked(true);
			cb6.setChecked(true);
			cb7.setChecked(true);
			cb8.setChecked(true);
			cb9.setChecked(true);
			cb10.setChecked(true);
			cb11.setChecked(true);
			
			changeBG(cb1, lyt1);
			changeBG(cb2, lyt2);
			changeBG(cb3, lyt3);
			changeBG(cb4, lyt4);
			changeBG(cb5, lyt5);
			changeBG(cb6, lyt6);
			changeBG(cb7, lyt7);
			changeBG(cb8, lyt8);
			changeBG(cb9, lyt9);
			changeBG(cb10, lyt10);
			changeBG(cb11, lyt11);
		} else if (!blean) {
			cb1.setChecked(false);
			cb2.setChecked(false);
			cb3.setChecked(false);
			cb4.setChecked(false);
			cb5.setChecked(false);
			cb6.setChecked(false);
			cb7.setChecked(false);
			cb8.setChecked(false);
			cb9.setChecked(false);
			cb10.setChecked(false);
			cb11.setChecked(false);
			
			changeBG(cb1, lyt1);
			changeBG(cb2, lyt2);
			changeBG(cb3, lyt3);
			changeBG(cb4, lyt4);
			changeBG(cb5, lyt5);
			changeBG(cb6, lyt6);
			changeBG(cb7, lyt7);
			changeBG(cb8, lyt8);
			changeBG(cb9, lyt9);
			changeBG(cb10, lyt10);
			changeBG(cb11, lyt11);
		}
	}
	
	/** Builds the comma-separated alarm codes of all checked items */
	private String getSeletorChecked() {
		// The empty check only decides whether a comma goes first. Example: with rows 2, 9 and 11
		// ticked, the result is "02,66,67,09"; with nothing ticked it stays "", which the buttons
		// treat as no selection.
		String codeStr = "";
		if (cb1.isChecked()) {
			codeStr += "01";
		}
		if (cb2.isChecked()) {
			if (codeStr.equals("")) {
				codeStr += "02";	
			} else {
				codeStr += ",02";
			}
		}
		if (cb3.isChecked()) {
			if (codeStr.equals("")) {
				codeStr += "03";	
			} else {
				codeStr += ",03";
			}
		}
		if (cb4.isChecked()) {
			if (codeStr.equals("")) {
				codeStr += "04";	
			} else {
				codeStr += ",04";
			}
		}
		if (cb5.isChecked()) {
			if (codeStr.equals("")) {
				codeStr += "05";	
			} else {
				codeStr += ",05";
			}
		}
		if (cb6.isChecked()) {
			if (codeStr.equals("")) {
				codeStr += "06";	
			} else {
				codeStr += ",06";
			}
		}
		if (cb7.isChecked()) {
			if (codeStr.equals("")) {
				codeStr += "07";	
			} else {
				codeStr += ",07";
			}
		}
		if (cb8.isChecked()) {
			if (codeStr.equals("")) {
				codeStr += "08";	
			} else {
				codeStr += ",08";
			}
		}
		// item 9 covers two alarm codes
		if (cb9.isChecked()) {
			if (codeStr.equals("")) {
				codeStr += "66,67";	
			} else {
				codeStr += ",66,67";
			}
		}
		// item 10 covers two alarm codes
		if (cb10.isChecked()) {
			if (codeStr.equals("")) {
				codeStr += "71,72";	
			} else {
				codeStr += ",71,72";
			}
		}
		// Row 11 sends code 09 and is read last, so 09 always sits at the end of the list.
		if (cb11.isChecked()) {
			if (codeStr.equals("")) {
				codeStr += "09";	
			} else {
				codeStr += ",09";
			}
		}
		return codeStr;
	}
	
	/**
	 * Unticks every row and gives every row the unselected colour, so the selection is cleared
	 * each time it runs.
	 */
	private void initBG() {
		initCK(cb1);initCK(cb2);initCK(cb3);initCK(cb4);initCK(cb5);initCK(cb6);
		initCK(cb7);initCK(cb8);initCK(cb9);initCK(cb10);initCK(cb11);
		
		lyt1.setBackgroundColor(Color.parseColor("#F5F5F5"));
		lyt2.setBackgroundColor(Color.parseColor("#F5F5F5"));
		lyt3.setBackgroundColor(Color.parseColor("#F5F5F5"));
		lyt4.setBackgroundColor(Color.parseColor("#F5F5F5"));
		lyt5.setBackgroundColor(Color.parseColor("#F5F5F5"));
		lyt6.setBackgroundColor(Color.parseColor("#F5F5F5"));
		
		lyt7.setBackgroundColor(Color.parseColor("#F5F5F5"));
		lyt8.setBackgroundColor(Color.parseColor("#F5F5F5"));
		lyt9.setBackgroundColor(Color.parseColor("#F5F5F5"));
		lyt10.setBackgroundColor(Color.parseColor("#F5F5F5"));
		lyt11.setBackgroundColor(Color.parseColor("#F5F5F5"));
	}
	
	/**
	 * Only unticks; a row that is already unticked is left alone.
	 */
	private void initCK(CheckBox cb){
		if (cb.isChecked()) {
			cb.setChecked(false);
		}
	}
	
	/**
	 * Ticked rows turn #CCCCCC and unticked rows #F5F5F5; callers must change the check state
	 * first, since the colour is read from it.
	 */
	private void changeBG(CheckBox cb, View view) {
		if (cb.isChecked()) {
			view.setBackgroundColor(Color.parseColor("#CCCCCC"));
		} else if (!cb.isChecked()) {
			view.setBackgroundColor(Color.parseColor("#F5F5F5"));
		}
	}
	
	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Only ticks all rows locally; nothing goes to the server until On or Off is pressed.
			case R.id.tv_allOn:
				setSeletorAll(true);
				break;
			// Each row click flips its check box and then recolours the row to match.
			case R.id.switch_layout01:
				cb1.setChecked(!cb1.isChecked());
				changeBG(cb1, lyt1);
				break;
			case R.id.switch_layout02:
				cb2.setChecked(!cb2.isChecked());
				changeBG(cb2, lyt2);
				break;
			case R.id.switch_layout03:
				cb3.setChecked(!cb3.isChecked());
				changeBG(cb3, lyt3);
				break;
			case R.id.switch_layout04:
				cb4.setChecked(!cb4.isChecked());
				changeBG(cb4, lyt4);
				break;
			case R.id.switch_layout05:
				cb5.setChecked(!cb5.isChecked());
				changeBG(cb5, lyt5);
				break;
			case R.id.switch_layout06:
				cb6.setChecked(!cb6.isChecked());
				changeBG(cb6, lyt6);
				break;
			case R.id.switch_layout07:
				cb7.setChecked(!cb7.isChecked());
				changeBG(cb7, lyt7);
				break;
			case R.id.switch_layout08:
				cb8.setChecked(!cb8.isChecked());
				changeBG(cb8, lyt8);
				break;
			case R.id.switch_layout09:
				cb9.setChecked(!cb9.isChecked());
				changeBG(cb9, lyt9);
				break;
			case R.id.switch_layout10:
				cb10.setChecked(!cb10.isChecked());
				changeBG(cb10, lyt10);
				break;
			case R.id.switch_layout11:
				cb11.setChecked(!cb11.isChecked());
				changeBG(cb11, lyt11);
				break;
			// Sends isOpen 0, the value setIsOpen shows as turned on; with nothing ticked an error
			// dialog is shown and no request is made.
			case R.id.btnOn:
				String strOn = getSeletorChecked();
				if (strOn.equals("")) {
					AppUtil.alertDialog(WarnOnOffSettingActivity.this, AppUtil.getXmlStr(WarnOnOffSettingActivity.this, R.string.gj_turn_error_on));
				} else {
					setSettingJson(strOn, 0);
				}
				break;
			// Sends isOpen 1, the value setIsOpen shows as closed.
			case R.id.btnOff:
				String strOff = getSeletorChecked();
				if (strOff.equals("")) {
					AppUtil.alertDialog(WarnOnOffSettingActivity.this, AppUtil.getXmlStr(WarnOnOffSettingActivity.this, R.string.gj_turn_error_off));
				} else {
					setSettingJson(strOff, 1);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/** Shows the switch state reported for an alarm code (isOpen 0: turned on, 1: closed) */
	private void setIsOpen(String code, int isOpen) {
		// An isOpen value other than 0 or 1 shows no_know; a code matching none of the branches
		// changes no label.
		if (code.equals("01")) {
			if (isOpen == 1) {
				switch1.setText(R.string.gj_hava_closed);
			} else if (isOpen == 0) {
				switch1.setText(R.string.gj_hava_turned);
			} else {
				switch1.setText(R.string.no_know);
			}
		}
		else if (code.equals("02")) {
			if (isOpen == 1) {
				switch2.setText(R.string.gj_hava_closed);
			} else if (isOpen == 0) {
				switch2.setText(R.string.gj_hava_turned);
			} else {
				switch2.setText(R.string.no_know);
			}
		}
		else if (code.equals("03")) {
			if (isOpen == 1) {
				switch3.setText(R.string.gj_hava_closed);
			} else if (isOpen == 0) {
				switch3.setText(R.string.gj_hava_turned);
			} else {
				switch3.setText(R.string.no_know);
			}
		}
		else if (code.equals("04")) {
			if (isOpen == 1) {
				switch4.setText(R.string.gj_hava_closed);
			} else if (isOpen == 0) {
				switch4.setText(R.string.gj_hava_turned);
			} else {
				switch4.setText(R.string.no_know);
			}
		}
		else if (code.equals("05")) {
			if (isOpen == 1) {
				switch5.setText(R.string.gj_hava_closed);
			} else if (isOpen == 0) {
				switch5.setText(R.string.gj_hava_turned);
			} else {
				switch5.setText(R.string.no_know);
			}
		}
		else if (code.equals("06")) {
			if (isOpen == 1) {
				switch6.setText(R.string.gj_hava_closed);
			} else if (isOpen == 0) {
				switch6.setText(R.string.gj_hava_turned);
			} else {
				switch6.setText(R.string.no_know);
			}
		}
		else if (code.equals("07")) {
			if (isOpen == 1) {
				switch7.setText(R.string.gj_hava_closed);
			} else if (isOpen == 0) {
				switch7.setText(R.string.gj_hava_turned);
			} else {
				switch7.setText(R.string.no_know);
			}
		}
		else if (code.equals("08")) {
			if (isOpen == 1) {
				switch8.setText(R.string.gj_hava_closed);
			} else if (isOpen == 0) {
				switch8.setText(R.string.gj_hava_turned);
			} else {
				switch8.setText(R.string.no_know);
			}
		}
		// code 09 belongs to the eleventh item
		else if (code.equals("09")) {
			if (isOpen == 1) {
				switch11.setText(R.string.gj_hava_closed);
			} else if (isOpen == 0) {
				switch11.setText(R.string.gj_hava_turned);
			} else {
				switch11.setText(R.string.no_know);
			}
		}
		else if (code.equals("71") || code.equals("72")) {
			if (isOpen == 1) {
				switch10.setText(R.string.gj_hava_closed);
			} else if (isOpen == 0) {
				switch10.setText(R.string.gj_hava_turned);
			} else {
				switch10.setText(R.string.no_know);
			}
		}
		else if (code.equals("66") || code.equals("67")) {
			if (isOpen == 1) {
				switch9.setText(R.string.gj_hava_closed);
			} else if (isOpen == 0) {
				switch9.setText(R.string.gj_hava_turned);
			} else {
				switch9.setText(R.string.no_know);
			}
		}
	}
	
	@Override
	protected void handleResult(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			int result = json.getInt("code");
			// A code of 1 counts as success; any other value shows the failure dialog that fits
			// the request type.
			if (result == 1) {
				if (turnState == 0) {
					if (json.has("data")) {
						JSONObject data = json.getJSONObject("data");
						if (data.has("deviceAlarmConfigList")) {
							JSONArray deList = data.getJSONArray("deviceAlarmConfigList");
							// Each entry is posted to hlr on its own. Example: isOpen 0 with
							// alarmCode "66" becomes the message text "0,66".
							for (int i = 0; i < deList.length(); i++) {
								JSONObject jt = deList.getJSONObject(i);
								int isOpen = jt.getInt("isOpen");
								String alarmCode = jt.getString("alarmCode");
								Message msg = new Message();
								msg.what = 0;
								msg.obj = isOpen +","+ alarmCode;
								hlr.sendMessage(msg);
							}
						} else {
							// A success reply without data or without the list ends here with no
							// dialog and no label change.
							return;
						}
					} else {
						return;
					}
				} else if (turnState == 1) {
					AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.gj_turn_set_sucess));
					// Posted to the main thread, after this reply's release, so the reload can show its dialog.
					hlr.post(new Runnable() {
						
						@Override
						public void run() {
							postJson();
						}
					});
				} 
			} else {
				if (turnState == 0) {
					AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.network_error));
				} else if (turnState == 1) {
					AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.gj_turn_set_fail));
				}
			}
		} catch (Exception e) {
			// Any parse failure lands here, including an item missing isOpen or alarmCode; items
			// posted before the failure still update their labels.
			AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.no_connect_to_server));
		}
	}
	
	/**
	 * Built with the activity object, so it is bound to the Looper of the thread that created the
	 * activity, and handleMessage runs there.
	 */
	private Handler hlr = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// msg.obj is "isOpen,alarmCode"
			case 0:
				// Example: "0,66" splits into ["0","66"], and setIsOpen("66", 0) sets row 9's
				// label to turned on.
				String[] parts = ((String)msg.obj).split(",");
				setIsOpen(parts[1],Integer.parseInt(parts[0]));
				// Runs after every item, so the rows are cleared again each time a list reply
				// arrives.
				initBG();
				break;
			default:
				break;
			}
		}
	};
	
}
