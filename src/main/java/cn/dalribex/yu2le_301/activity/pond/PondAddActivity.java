/*
 * Collects a new pond's details from text fields and spinners, checks them, and sends them as a
 * JSON object to pond/addpond.do through the inherited requestURL. init looks up the views in
 * activity_pond_add and makes this activity the click listener of both buttons, so it must run
 * after setContentView. handleResult, overridden from AppActivity, takes a JSON reply string. A
 * result of 0 closes the screen with RESULT_CODE. Any other result, or a reply that fails to
 * parse, shows an alert and leaves the form open for another try.
 */
package cn.dalribex.yu2le_301.activity.pond;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.utils.AppUtil;

import org.json.JSONObject;

public class PondAddActivity extends AppActivity implements View.OnClickListener{

	private Button btnSure = null;
	private Button btnCancel = null;
	
	private EditText etPondName = null;
	private EditText etPondSize = null;
	private EditText etPondDeep = null;
	private EditText etPondpinzhong = null;
	private EditText etPondNo = null;
	private EditText etPondAge;
	private EditText etOxyKw;
	private EditText etPondRent;
	private Spinner spir_height,spir_oxyType,spir_waterSrc,spir_top,spir_bottom,spir_sewageType;
	
	/**
	 * Passed to setResult only when the reply's result is 0.
	 */
	public static final int RESULT_CODE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pond_add);
		init();
	}

	/**
	 * Binds every field to its view in the current layout. The spinners are not read here, only
	 * through getSpirText when the add button is pressed.
	 */
	private void init(){
		etPondName = (EditText) findViewById(R.id.etPondName);
		etPondSize = (EditText) findViewById(R.id.etPondSize);
		etPondDeep = (EditText) findViewById(R.id.etPondDeep);
		etPondpinzhong = (EditText) findViewById(R.id.etPondpinzhong);
		etPondNo = (EditText) findViewById(R.id.etPondNo);
		
		btnSure = (Button) findViewById(R.id.btnAddSure);
		btnCancel = (Button) findViewById(R.id.btnAddCancel);
		
		etPondAge = (EditText) findViewById(R.id.etPondAge);
		etOxyKw = (EditText) findViewById(R.id.etPond_oxyKW);
		etPondRent = (EditText) findViewById(R.id.etPondRent);
		
		spir_height = (Spinner) findViewById(R.id.spir_PondHeight);
		spir_oxyType = (Spinner) findViewById(R.id.spir_Pond_oxyType);
		spir_waterSrc = (Spinner) findViewById(R.id.spir_Pond_waterSrc);
		spir_top = (Spinner) findViewById(R.id.spir_PondTop);
		spir_bottom = (Spinner) findViewById(R.id.spir_PondBottom);
		spir_sewageType = (Spinner) findViewById(R.id.spir_Pond_sewageType);
		
		btnSure.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}
	
	@Override
	protected void handleResult(String jsonStr){
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (json != null) {

				if (json.getInt("result") == 0) {
					setResult(RESULT_CODE);
					AppUtil.changeHome=true;
					finish();
				}else {
					AppUtil.alertDialog(PondAddActivity.this, AppUtil.getXmlStr(this, R.string.pond_add_fail));
				}
			}
		} catch (Exception e) {
			AppUtil.alertDialog(PondAddActivity.this, AppUtil.getXmlStr(this, R.string.network_error));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnAddSure:{
			try {
				// Name, size, depth, variety and count are read inline, while the rest use the
				// helpers. Both routes trim text fields the same way.
				String pondName = etPondName.getText().toString().trim();
				String pondSize = etPondSize.getText().toString().trim();
				String pondDeep = etPondDeep.getText().toString().trim();
				String pongpinzhong = etPondpinzhong.getText().toString().trim();
				String pondNo = etPondNo.getText().toString().trim();
				String age = getTvText(etPondAge);
				String thickness = getSpirText(spir_height);
				String oxyType = getSpirText(spir_oxyType);
				String oxyKw = getTvText(etOxyKw);
				String pondRent = getTvText(etPondRent);
				String waterSrc = getSpirText(spir_waterSrc);
				String pondTop = getSpirText(spir_top);
				String pondBottom = getSpirText(spir_bottom);
				String sewageType = getSpirText(spir_sewageType);
				
				// Required fields are checked in this order, and the first empty one stops the add
				// with its own message. Variety and count are not required.
				if(pondName.equals("")){
					AppUtil.alertDialog(PondAddActivity.this, AppUtil.getXmlStr(this, R.string.ple_edit_pond_name));
					return;
				}
				if(pondSize.equals("")){
					AppUtil.alertDialog(PondAddActivity.this, AppUtil.getXmlStr(this, R.string.ple_edit_pond_size));
					return;
				}
				if(pondDeep.equals("")){
					AppUtil.alertDialog(PondAddActivity.this, AppUtil.getXmlStr(this, R.string.ple_edit_pond_deep));
					return;
				}
				if(age.equals("")){
					AppUtil.alertDialog(PondAddActivity.this, AppUtil.getXmlStr(this, R.string.ple_edit_pond_age));
					return;
				}
				if(oxyKw.equals("")){
					AppUtil.alertDialog(PondAddActivity.this, AppUtil.getXmlStr(this, R.string.ple_edit_oxy_kw));
					return;
				}
				if(pondRent.equals("")){
					AppUtil.alertDialog(PondAddActivity.this, AppUtil.getXmlStr(this, R.string.ple_edit_pond_rent));
					return;
				}
				
				//限制输入字符串的长度
				if (AppUtil.getLanguage(this).equals("zh")) {
					// Under a zh language setting a name or variety may have at most 6 characters,
					// while the else branch allows 15. For example, "Pond 1234567" has 12
					// characters and passes only outside zh.
					if (pondName.length() > 6) {
						AppUtil.alertDialog(PondAddActivity.this,
								AppUtil.getXmlStr(this, R.string.pond_name_length_error));
						return;
					}
					if (pongpinzhong.length() > 6) {
						AppUtil.alertDialog(PondAddActivity.this,
								AppUtil.getXmlStr(this, R.string.variety_length_error));
						return;
					}
				} else {
					if (pondName.length() > 15) {
						AppUtil.alertDialog(PondAddActivity.this,
								AppUtil.getXmlStr(this, R.string.pond_name_length_error));
						return;
					}
					if (pongpinzhong.length() > 15) {
						AppUtil.alertDialog(PondAddActivity.this,
								AppUtil.getXmlStr(this, R.string.variety_length_error));
						return;
					}
				}
				// Count, area and depth are capped at 8 characters in every language, and only
				// their length is checked here, not their format.
				if(pondNo.length() > 8){
					AppUtil.alertDialog(PondAddActivity.this, AppUtil.getXmlStr(this, R.string.fish_num_length_error));
					return;
				}
				if(pondSize.length() > 8){
					AppUtil.alertDialog(PondAddActivity.this, AppUtil.getXmlStr(this, R.string.pond_area_length_error));
					return;
				}
				if(pondDeep.length() > 8){
					AppUtil.alertDialog(PondAddActivity.this, AppUtil.getXmlStr(this, R.string.pond_deep_length_error));
					return;
				}
				
				// deviceId is always sent as an empty string.
				JSONObject params = new JSONObject();
				params.put("pondName", pondName);
				params.put("size", pondSize);
				params.put("deep", pondDeep);
				params.put("varieties", pongpinzhong);
				params.put("numbers", pondNo);
				params.put("age", age);
				params.put("thickness", thickness);
				params.put("oxyType", oxyType);
				params.put("oxyKw", oxyKw);
				params.put("pondRent", pondRent);
				params.put("waterSrc", waterSrc);
				params.put("pondTop", pondTop);
				params.put("pondBottom", pondBottom);
				params.put("sewageType", sewageType);
				params.put("deviceId", "");
				requestURL(params,"pond/addpond.do");
			} catch (Exception e) {
				// Any exception while reading the views, building params or starting the request
				// shows the no-connection message.
				AppUtil.alertDialog(PondAddActivity.this, AppUtil.getXmlStr(this, R.string.no_connect_to_server));
			}
			break;
		}
		case R.id.btnAddCancel:{
			// 2 marks a cancel and differs from the success code in RESULT_CODE.
			setResult(2);
			finish();
			break;
		}
		
		}
	}
	/**
	 * Trimming means a field holding only spaces counts as empty in the required checks.
	 */
	private String getTvText(EditText et){
		return et.getText().toString().trim();
	}
	/**
	 * Sends the selected entry's toString, i.e. the displayed item text rather than its position.
	 */
	private String getSpirText(Spinner spir){
		return spir.getSelectedItem().toString();
	}
}
