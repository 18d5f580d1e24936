/*
 * Shows a registration form whose province, city and county spinners cascade from an area table in
 * the local SQLite database, and whose country and time-zone spinners are filled from two other
 * tables. Pressing the confirm button checks the fields in a fixed order, packs them into a JSON
 * object and passes it to the inherited requestURL. handleResult, overriding the base class, reads
 * a JSON reply and returns the entered credentials to the caller with result code 1; cancel
 * returns code 2. Links in a phone popup dial a number. The treaty link opens a guide activity.
 */
package cn.dalribex.yu2le_301.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.system.UserGuideActivity;
import cn.dalribex.yu2le_301.db.DBOpenHelper;
import cn.dalribex.yu2le_301.db.DBUtil;
import cn.dalribex.yu2le_301.utils.AppUtil;
import cn.dalribex.yu2le_301.utils.ShowPassWordEditView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@SuppressLint("NewApi") 
public class RegActivity extends AppActivity {

	/**
	 * Log tag used when building the registration JSON.
	 */
	public static String TAG = "REGACTIVITY";
	
	private Button btnRegSure = null;
	private Button btnRegCancel = null;
	
	private EditText et_userId;
	private ShowPassWordEditView et_userPsw;
	private EditText et_userName;
	private CheckBox ckBox_treaty;
	private TextView tv_treaty;
	
	/**
	 * Opened in clickData and shared by every spinner query, including those in getTimeZoneMsg.
	 */
	private SQLiteDatabase db = null;
	private DBOpenHelper dbHelper = null;
	private Spinner spProvince;
	private Spinner spCity;
	private Spinner spCounty;
	private Spinner spState;
	private Spinner spTimeZone;
	/**
	 * Declared but not read anywhere in this class.
	 */
	private List<DBUtil> mDBList = new ArrayList<DBUtil>();
	
	private TextView tv_tel;
	private TextView tel1;
	private TextView tel2;
	private TextView tel3;
	private TextView telCl;
	/**
	 * Inflated once in initView and reused each time the phone popup is shown.
	 */
	private View popupView;
	private PopupWindow tel_popwid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before clickData, whose listeners use the bound views. clickData opens
		// db, which getTimeZoneMsg then queries.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg);
		initView();
		clickData();
		getTimeZoneMsg();
	}

	@Override
	protected void onDestroy() {
		// Closes the helper opened in clickData. A cursor-backed spinner adapter may still refer
		// to its database until the views are torn down.
		super.onDestroy();
		dbHelper.close();
	}
	
	private void initView(){
		et_userId = (EditText) findViewById(R.id.etRegId);
		et_userPsw = (ShowPassWordEditView) findViewById(R.id.etRegPass);
		et_userName = (EditText) findViewById(R.id.et_username);
		
		spProvince = (Spinner) findViewById(R.id.sp_reg_province);
		spCity = (Spinner) findViewById(R.id.sp_reg_city);
		spCounty = (Spinner) findViewById(R.id.sp_reg_county);
		spState = (Spinner) findViewById(R.id.sp_reg_country);
		spTimeZone = (Spinner) findViewById(R.id.sp_reg_timezone);
		
		btnRegSure = (Button) findViewById(R.id.btnRegSure);
		btnRegCancel = (Button) findViewById(R.id.btnRegCancel);
		
		ckBox_treaty = (CheckBox) findViewById(R.id.treaty_check);
		tv_treaty = (TextView) findViewById(R.id.treaty_text);
		// The treaty text shares popClick with the phone popup entries; the switch on the view id
		// tells them apart.
		tv_treaty.setOnClickListener(popClick);
		
		tv_tel = (TextView) findViewById(R.id.reg_user_tel);
		popupView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.reg_tel_popwindow, null);
		tel1 = (TextView) popupView.findViewById(R.id.tv_tel1);
		tel2 = (TextView) popupView.findViewById(R.id.tv_tel2);
		tel3 = (TextView) popupView.findViewById(R.id.tv_tel3);
		telCl = (TextView) popupView.findViewById(R.id.tv_cancel);
		// Full width, wrapped height. Making it focusable lets it take touches and close on
		// outside taps once a background is set.
		tel_popwid = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		tel_popwid.setFocusable(true);
		ColorDrawable color = new ColorDrawable(0x65000000);
		tel_popwid.setBackgroundDrawable(color);
		tel1.setOnClickListener(popClick);
		tel2.setOnClickListener(popClick);
		tel3.setOnClickListener(popClick);
		telCl.setOnClickListener(popClick);
	}
	
	private OnClickListener popClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each phone case closes the popup first and then dials the shown text with spaces
			// removed, so "400 123" becomes "tel:400123".
			switch (v.getId()) {
			case R.id.treaty_text:{
				  Intent toWeb = new Intent(RegActivity.this, UserGuideActivity.class);
				  // Passes the agreement page address for UserGuideActivity to read as the "url"
				  // extra.
				  toWeb.putExtra("url", "http://www.service.example/law2015.html");
				  startActivity(toWeb);
				  break;
			}
			case R.id.tv_tel1:
				tel_popwid.dismiss();
				Intent intent1 = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:"
								+ tel1.getText().toString().replace(" ", "")));
				
				startActivity(intent1);
				break;
			case R.id.tv_tel2:
				tel_popwid.dismiss();
				Intent intent2 = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:"
								+ tel2.getText().toString().replace(" ", "")));
				
				startActivity(intent2);
				break;
			case R.id.tv_tel3:
				tel_popwid.dismiss();
				Intent intent3 = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:"
								+ tel3.getText().toString().replace(" ", "")));
				
				startActivity(intent3);
				break;
			// Falls through into default, which only breaks, so cancel just closes the popup.
			case R.id.tv_cancel:
				tel_popwid.dismiss();
			default:
				break;
			}
		}
	};

	
	@SuppressLint("NewApi") 
	private void clickData(){
		dbHelper = new DBOpenHelper(this);
		db = dbHelper.getReadableDatabase();
		// Top-level areas are rows whose pcode is "0". Aliasing code as _id lets
		// SimpleCursorAdapter use it as the item id, which the child queries and the submitted
		// JSON then read.
		String selectAll = "select code as _id,name from txareas where pcode=? order by code";
		Cursor cursor = db.rawQuery(selectAll, new String[] { "0" });
		SimpleCursorAdapter spAdapter = new SimpleCursorAdapter(this,
				android.R.layout.simple_spinner_item, cursor,
				new String[] { "name" }, new int[] { android.R.id.text1 }, 0);
		spProvince.setAdapter(spAdapter);
		spProvince.setSelection(0);
		spProvince.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The id argument is the selected province's code, used as pcode to fetch its
				// cities.
				Cursor cursor = db.rawQuery(
						"select code as _id,name from txareas where pcode=? order by code",
						new String[] { id + "" });
				if (cursor != null && cursor.getCount() > 0) {

					SimpleCursorAdapter spAdapter = new SimpleCursorAdapter(
							RegActivity.this,
							android.R.layout.simple_spinner_item, cursor,
							new String[] { "name" },
							new int[] { android.R.id.text1 }, 0);
					spCity.setAdapter(spAdapter);
				} else {
					// With no child rows, a single "无" entry is put in both city and county.
					// getSelectedItemId on this ArrayAdapter yields the position 0, so the JSON
					// then carries 0 for city and county.
					ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(
							RegActivity.this,
							android.R.layout.simple_spinner_item,
							new String[] { "无" });
					spCity.setAdapter(spAdapter);
					spCounty.setAdapter(spAdapter);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		spCity.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the ArrayAdapter placeholder yields the string "无" here. Cursor-backed
				// items are Cursor objects whose toString never equals it, so real cities always
				// query their counties.
				if (spCity.getSelectedItem().toString().equals("无")) {
				} else {
					Cursor cursor = db.rawQuery(
							"select code as _id,name from txareas where pcode=? order by code",
							new String[] { id + "" });
					if (cursor != null && cursor.getCount() > 0) {

						SimpleCursorAdapter spAdapter = new SimpleCursorAdapter(
								RegActivity.this,
								android.R.layout.simple_spinner_item, cursor,
								new String[] { "name" },
								new int[] { android.R.id.text1 }, 0);
						spCounty.setAdapter(spAdapter);
					} else {
						ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(
								RegActivity.this,
								android.R.layout.simple_spinner_item,
								new String[] { "无" });
						spCounty.setAdapter(spAdapter);
					}
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		// Unchecking grays the confirm button and makes it unclickable; the submit handler still
		// checks the box again.
		ckBox_treaty.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					btnRegSure.setBackgroundResource(R.drawable.login_button_bg);
					btnRegSure.setClickable(true);
				}else{
					btnRegSure.setBackgroundResource(R.drawable.reg_button_no);
					btnRegSure.setClickable(false);
				}
			}
		});
		
		et_userPsw.addTextChangedListener(new TextWatcher() {
			String  beforeStr = "";
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				// Keeps the last accepted text so a bad edit can be rolled back in
				// afterTextChanged.
				beforeStr = s.toString();
			}
			@Override
			public void afterTextChanged(Editable s) {
				String nowStr = s.toString();
				// Accepts any text with no character in the range U+4E00–U+9FA5, including the
				// empty string, which {0,} allows.
				boolean b = nowStr.matches("^[^\u4e00-\u9fa5]{0,}$");
				if(! b){
					nowStr = beforeStr;
					// setText fires this watcher again with the restored text. That text passes
					// the check, so the recursion stops after one level.
					et_userPsw.setText(beforeStr);
				}
				// Puts the cursor at the end after either the accepted or the restored text.
				et_userPsw.setSelection(nowStr.length());
				
			}
		});
		
		btnRegSure.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				final String userId = et_userId.getText().toString();
				final String userPass = et_userPsw.getText().toString();
				final String userName = et_userName.getText().toString();
				
				// Punctuation, both ASCII and full-width, that the user name must not contain.
				// find() below flags a single such character anywhere.
				String regEx="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]"; 
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(userName);
				boolean isPs = userPass.matches("^[^\u4e00-\u9fa5]{0,}$");
				// Only the first failing check shows its alert. For example, password "abc" passes
				// the empty test but fails length < 4, and the name " a " shrinks to "a" (length
				// 1) after spaces are removed and fails the minimum of 2.
				if (userId.equals("")) {
					AppUtil.alertDialog(RegActivity.this, AppUtil.getXmlStr(RegActivity.this, R.string.et_true_telp));
				} else if (userPass.equals("")) {
					AppUtil.alertDialog(RegActivity.this, AppUtil.getXmlStr(RegActivity.this, R.string.et_login_psd_hint));
				} else if (userPass.length() < 4) {
					AppUtil.alertDialog(RegActivity.this, AppUtil.getXmlStr(RegActivity.this, R.string.et_true_pwd));
				} else if(! isPs){
					AppUtil.alertDialog(RegActivity.this, AppUtil.getXmlStr(RegActivity.this, R.string.et_true_pwd_error));
				} else if (userName.replace(" ", "").length() < 2) {
					AppUtil.alertDialog(RegActivity.this, AppUtil.getXmlStr(RegActivity.this, R.string.et_true_username));
				} else if (m.find()){
					AppUtil.alertDialog(RegActivity.this, AppUtil.getXmlStr(RegActivity.this, R.string.et_usename_no_spcial));
				} else if (!ckBox_treaty.isChecked()) {
					AppUtil.alertDialog(RegActivity.this, AppUtil.getXmlStr(RegActivity.this, R.string.ple_agree_agreement));
				} else if (et_userName.getText().toString().equals("")) {
					AppUtil.alertDialog(RegActivity.this, AppUtil.getXmlStr(RegActivity.this, R.string.ple_et_username));
				}else {
					try {
						JSONObject params = new JSONObject();
						Log.i(TAG, "json创建");
						params.put("userId", userId);
						params.put("userName", userName);
						params.put("userPass", userPass);
						// Country and time zone are sent as entries of DBOpenHelper's arrays,
						// indexed by spinner position. Their order must therefore match the rows
						// of txcountry and txtimezone.
						params.put("countries", DBOpenHelper.COUNTRIES_LIST[spState.getSelectedItemPosition()]);
						params.put("timeZone", DBOpenHelper.TIME_ZONE_LIST[spTimeZone.getSelectedItemPosition()]);
						// Area values are the _id codes from txareas cast to int, or 0 from the
						// "无" placeholder.
						params.put("province", (int)spProvince.getSelectedItemId());
						params.put("city", (int)spCity.getSelectedItemId());
						params.put("county", (int)spCounty.getSelectedItemId());
						RegActivity.this.requestURL(params,"user/adduser.do");
					
					} catch (Exception ex) {
						// Any exception while building or sending the request ends in the generic
						// registration error alert.
						AppUtil.alertDialog(RegActivity.this, AppUtil.getXmlStr(RegActivity.this, R.string.reg_error));
						ex.printStackTrace();
					}
				}
			}
		});

		btnRegCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 2 marks a cancelled registration for the launching activity; code 1
				// is set on success in handleResult.
				RegActivity.this.setResult(2);
				RegActivity.this.finish();
			}
		});
		
		tv_tel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_tel.getText().toString();
				// Anchors the phone popup to the bottom of the root layout, across its full width.
				tel_popwid.showAtLocation(
						(View) findViewById(R.id.reg_layout), Gravity.BOTTOM, 0, 0);
			}
		});
	}

	private void getTimeZoneMsg() {
		Cursor cursor = null;
		try{
		 	// The adapter shows the zoonName column, and the country adapter below shows
		 	// countryName.
		 	cursor = db.rawQuery("select * from txtimezone", null);
			SimpleCursorAdapter spZoneAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item,
					cursor, new String[] { "zoonName" }, new int[] { android.R.id.text1 }, 0);
			spTimeZone.setAdapter(spZoneAdapter);
		 	cursor = db.rawQuery("select * from txcountry", null);
			SimpleCursorAdapter spCountryAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item,
					cursor, new String[] { "countryName" }, new int[] { android.R.id.text1 }, 0);
			spState.setAdapter(spCountryAdapter);
			spCountryAdapter.notifyDataSetChanged();
			spZoneAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	@Override
	protected void handleResult(String jsonStr) {
		try {

			JSONObject json = new JSONObject(jsonStr);
			if (json != null) {
				// optInt gives 0 when "result" is missing or not numeric, so such a reply takes
				// the success branch.
				int result = json.optInt("result");
				if(result == 0){
					// 返回用户登录页面account、password
					Intent intent = getIntent();
					intent.putExtra("userId", et_userId.getText().toString());
					intent.putExtra("userPass", et_userPsw.getText().toString());
					intent.putExtra("userName", et_userName.getText().toString());
					setResult(1, intent);
					finish();
				} else {
					// getString throws if "data" is absent. The catch below then shows the
					// connection alert instead of the registration error.
					json.getString("data");
					AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.reg_error));
				}
			}
		} catch (Exception e) {
			// Covers unparsable reply text as well as a missing "data" field.
			AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.no_connect_to_server));
		}
	}
}
