/*
 * Runs the login screen. onCreate sets up the location client, analytics, the views, the display
 * language, the server URL prefix and the remembered credentials, then sends a version check.
 * handleResult covers replies to both the login request (result 0) and the version check (result
 * 3), sharing the params field and the static fields of AppUtil. initView must run before changeLG
 * and personShard because both use the views it looks up. getLocationMessage must run before
 * onStart, which uses the client it creates.
 */
package cn.dalribex.yu2le_301.activity.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.UpdateSoferware.UpdateApkThread;
import cn.dalribex.yu2le_301.activity.newhome.TabHostClass;
import cn.dalribex.yu2le_301.db.DBOpenHelper;
import cn.dalribex.yu2le_301.utils.AppUtil;
import cn.dalribex.yu2le_301.utils.ShowClearEditView;
import cn.dalribex.yu2le_301.utils.ShowPassWordEditView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class LoginActivity extends AppActivity {
	public static final String weixin_App_ID = "YOUR_WEIXIN_APP_ID";
	/**
	 * Filled from the installed versionName in onCreate and compared by exact string equality with
	 * the server's version name in handleResult.
	 */
	String version = "";
	/**
	 * A single JSON buffer reused for outgoing request bodies and for the parsed reply in
	 * handleResult.
	 */
	JSONObject params = null;
	DownloadManager downloadManager = null;
	// 用户名密码
	private ShowClearEditView etLoginName = null;
	private ShowPassWordEditView etLoginPass = null;
	private CheckBox cbRemberLogin = null, cbAutoLogin;
	private Button btnLoginSure = null, btnLoginReg = null;
	private LinearLayout serverLayout;
	// 名字
	private String userName = "";

	private Spinner hostType = null;
	private boolean isShowHost = false;
	private LinearLayout lyt;
	private TextView tvLoginName, tvLoginPass, tvLangName;
	/**
	 * Loaded from saved preferences in personShard; handleResult reads it to decide whether to
	 * start an automatic login once the version check finds nothing to update.
	 */
	private boolean isAuto;
	private Spinner spirLang;

	/**
	 * The order matters: initView fills the view fields before changeLG, selectorServer and
	 * personShard use them, and postSoftVersion comes last so its request is sent only after the
	 * server prefix has been chosen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);
		// 获取定位位置
		getLocationMessage();
		// 获取版本号
		version = getVersion();
		// Switches on encrypted reporting and online config for Umeng analytics, then Baidu
		// statistics with debug output.
		AnalyticsConfig.enableEncrypt(true);
		MobclickAgent.updateOnlineConfig(this);
		StatService.setOn(this, 1);
	   	StatService.setDebugOn(true);
		initView();
		changeLG();
		selectorServer();
		personShard();
		postSoftVersion();
	}

	/**
	 * Spinner positions map to language codes in spirSetLg: 0 is zh, 1 is en, 2 is vi.
	 */
	private AdapterView.OnItemSelectedListener itemSeleted = new AdapterView.OnItemSelectedListener() {// 控制下拉单击事件

		@Override
		public void onNothingSelected(AdapterView<?> parent) {// 不选
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {// 选择
			spirSetLg(position);

		}
	};

	private void initView() {
		tvLoginName = (TextView) findViewById(R.id.tv_login_name);
		tvLoginPass = (TextView) findViewById(R.id.tv_login_pass);
		etLoginName = (ShowClearEditView) findViewById(R.id.et_login_name);
		etLoginPass = (ShowPassWordEditView) findViewById(R.id.et_login_pass);
		cbRemberLogin = (CheckBox) findViewById(R.id.cbRemberLogin);
		cbAutoLogin = (CheckBox) findViewById(R.id.cb_auto_login);
		btnLoginSure = (Button) findViewById(R.id.btnLoginSure);
		btnLoginReg = (Button) findViewById(R.id.btnLoginReg);
		hostType = (Spinner) findViewById(R.id.host_type);
		lyt = (LinearLayout) findViewById(R.id.login_main_lyt);
		 serverLayout = (LinearLayout) findViewById(R.id . host_layout );
		 tvLangName = (TextView) findViewById(R.id.tv_lang_name);
			spirLang = (Spinner) findViewById(R.id.spir_lang_selector);
			// The spinner starts on the current language's position; any other code leaves its
			// default selection.
			String language = AppUtil.getLanguage(this);
			if(language.equals("zh")){
				spirLang.setSelection(0);
			}else if(language.equals("en")){
				spirLang.setSelection(1);
			}else if(language.equals("vi")){
				spirLang.setSelection(2);
			}
			// The listener is attached only after the initial selection has been set
			// programmatically.
			spirLang.setOnItemSelectedListener(itemSeleted);
		// 设置监听器
		btnLoginSure.setOnClickListener(click);
		btnLoginReg.setOnClickListener(click);
	}

	/**
	 * Sends {"type":0} to version/last.do; a reply with result 3 reaches the update branch of
	 * handleResult.
	 */
	private void postSoftVersion() {
		// 捕捉应用版本号
		try {
			params = new JSONObject();
			params.put("type", 0);
			requestURL(params, "version/last.do");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The buffer is cleared so a later login request starts from a new object.
		params = null;

		// 版本控制
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/**
	 * When isShowHost is false (its initial value), the server picker is hidden and the prefix is
	 * fixed here; otherwise the prefix is set whenever a picker entry is selected.
	 */
	private void selectorServer() {
		if (isShowHost) {
			hostType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (position == 1) {
						AppUtil.URL_PREFIX = "http://203.0.113.10:4733/wiseiot/";
					} else {
						AppUtil.URL_PREFIX = "http://203.0.113.10:4733/wiseiot/";
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		} else {
			serverLayout.setVisibility(View.GONE);
			AppUtil.URL_PREFIX = "http://203.0.113.10:4733/wiseiot/";
		}

	}

	private boolean isCreate = false;

	/**
	 * Runs the database upgrade at most once per install: the "isTimeZone" flag in "dbVersion" is
	 * set after the first upgrade, from the current version to the current version plus one, so
	 * later calls skip it.
	 */
	private void updateSql() {
		SharedPreferences shared = getSharedPreferences("dbVersion", Context.MODE_PRIVATE);
		isCreate = shared.getBoolean("isTimeZone", false);
		if (!isCreate) {
			DBOpenHelper dbHr = new DBOpenHelper(this);
			SQLiteDatabase sqlBase = dbHr.getWritableDatabase();
			dbHr.onUpgrade(sqlBase, sqlBase.getVersion(), sqlBase.getVersion() + 1);
			SharedPreferences.Editor er = shared.edit();
			er.putBoolean("isTimeZone", true);
			er.commit();
		}
	}

	/**
	 * 是否记住密码
	 */
	private void personShard() {
		// Restores the checkbox states, and fills the name and password fields only when
		// "isRember" was saved as true.
		sp = getSharedPreferences("wiseiotlogin", Context.MODE_PRIVATE);
		String loginName = sp.getString("loginName", "");
		String loginPass = sp.getString("loginPass", "");
		boolean isRember = sp.getBoolean("isRember", false);
		isAuto = sp.getBoolean("isAuto", false);
		cbRemberLogin.setChecked(isRember);
		cbAutoLogin.setChecked(isAuto);
		if (isRember) {
			etLoginName.setText(loginName);
			etLoginPass.setText(loginPass);
		}

		// 当记住密码取消勾选的时候自动登录也将被取消
		cbRemberLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Keeps the rule that auto login implies remembered credentials: unchecking
				// remember also unchecks auto.
				if (!cbRemberLogin.isChecked()) {
					cbAutoLogin.setChecked(false);
				}
			}
		});
		// 当自动登录被勾选的时候记住密码也将被勾选
		cbAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The reverse direction of the same rule: checking auto forces remember on.
				if (cbAutoLogin.isChecked()) {
					cbRemberLogin.setChecked(true);
				}
			}
		});
	}

	/**
	 * Any parse failure or missing key is caught and printed, and release() still runs afterwards.
	 */
	@Override
	protected void handleResult(String jsonStr) {
		try {
			params = new JSONObject(jsonStr);
			if (params != null) {
				int result = params.getInt("result");
				// Result 0 is a successful login. The session id and region codes go into AppUtil
				// statics and the "wiseiotlogin" preferences before the main screen opens.
				if (result == 0) {
					// 记录cook
					JSONObject dataJson = params.getJSONObject("data");
					AppUtil.verifyCode = dataJson.getString("sessionid");
					// 城市编码
					AppUtil.province = dataJson.getString("province");
					AppUtil.city = dataJson.getString("city");
					AppUtil.county = dataJson.getString("county");
					String useName = dataJson.getString("username");

					// 存储信息
					sp = getSharedPreferences("wiseiotlogin", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					String loginName = etLoginName.getText().toString().trim();
					AppUtil.loginId = loginName;
					AppUtil.userName = useName;
					editor.putString("cityNum", AppUtil.province);
					editor.putString("cityNum1", AppUtil.city);
					editor.putString("cityNum2", AppUtil.county);
					editor.putString("loginId", AppUtil.loginId);
					editor.putString("userName", useName);
					editor.putString("cook", AppUtil.verifyCode);
					editor.putString("loginName", loginName);
					// The password is stored only when remember is checked; otherwise an empty
					// string overwrites any earlier one, so personShard will not restore it.
					editor.putString("loginPass", cbRemberLogin.isChecked() ? etLoginPass.getText().toString().trim() : "");
					if (cbRemberLogin.isChecked()) {
						editor.putBoolean("isRember", true);
					} else {
						editor.putBoolean("isRember", false);
					}
					// Saved here so the next launch can read it in personShard and attempt auto
					// login.
					editor.putBoolean("isAuto", cbAutoLogin.isChecked());
					editor.commit();
					// 开启后台服务
					SharedPreferences ringPrefs = getSharedPreferences("RingService",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor ringEditor = ringPrefs.edit();
					// Sets the "isTurn" flag in "RingService" preferences for later readers of
					// that file.
					ringEditor.putBoolean("isTurn", true);
					ringEditor.commit();
					Intent intent = new Intent(this, TabHostClass.class);
					startActivity(intent);
					AppUtil.loginFirst = "baga";
					// Closing the login screen after starting the main screen keeps it out of the
					// back stack.
					finish();
				} else if (result == 3) {
					// Result 3 carries version data. The dialog layout is filled in only when the
					// server's name differs from the local version.
					final JSONObject data = params.getJSONObject("data");
					View versionLayout = View.inflate(this, R.layout.alert_softupdate, null);
					TextView name = (TextView) versionLayout.findViewById(R.id.tvVersionName);
					TextView time = (TextView) versionLayout.findViewById(R.id.tvVersionTime);
					TextView desc = (TextView) versionLayout.findViewById(R.id.tvVersionDesc);
					// When the names match and auto login was saved, the login button's click is
					// posted so it runs after this handler returns, with the restored fields. If
					// getVersion fell back to its error text, no server name can match.
					if (!data.getString("name").equals(version)) {
						// forcedUpdate 1 shows a dialog that cannot be cancelled and has no cancel
						// button; any value other than 0 or 1 shows nothing.
						if (data.getInt("forcedUpdate") == 1) {
							name.setText(AppUtil.getXmlStr(this, R.string.version_str) + data.getString("name"));
							time.setText(AppUtil.getXmlStr(this, R.string.gjtime111) + data.getString("createTime"));
							desc.setText(AppUtil.getXmlStr(this, R.string.descirde) + "\n" + data.getString("desc") + "\n\n" + AppUtil.getXmlStr(this, R.string.import_update_hint));
							
							new AlertDialog.Builder(this).setTitle(R.string.tv_setting_update).setView(versionLayout).setPositiveButton(R.string.once_down, new DialogInterface.OnClickListener() {
								@SuppressLint("NewApi")
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										String url = data.getString("downUrl");
										// The APK is written as yu2le.apk in a "ss" folder under
										// external storage, and the download runs on its own
										// thread.
										String filePath = Environment.getExternalStorageDirectory() + "/ss";
										new UpdateApkThread(url, filePath, "yu2le.apk", LoginActivity.this).start();
										// In the forced case the screen closes right after the
										// download starts, so the old version cannot be used to
										// log in.
										finish();
									} catch (Exception e) {

									}
								}
							}).setCancelable(false).show();
						} else if (data.getInt("forcedUpdate") == 0) {
							// forcedUpdate 0 offers the same download but adds a cancel button and
							// keeps the screen open.
							name.setText(AppUtil.getXmlStr(this, R.string.version_str) + data.getString("name"));
							time.setText(AppUtil.getXmlStr(this, R.string.gjtime111) + data.getString("createTime"));
							desc.setText(AppUtil.getXmlStr(this, R.string.descirde) + "\n" + data.getString("desc"));
							new AlertDialog.Builder(this).setTitle(R.string.yes_or_no_update).setView(versionLayout).setPositiveButton(R.string.once_down, new DialogInterface.OnClickListener() {
								@SuppressLint("NewApi")
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										String url = data.getString("downUrl");
										String filePath = Environment.getExternalStorageDirectory() + "/ss";
										new UpdateApkThread(url, filePath, "yu2le.apk", LoginActivity.this).start();
									} catch (Exception e) {

									}
								}
							}).setNegativeButton(R.string.btn_cancel, null).show();
						}
					} else if (isAuto) {
						// No update to offer: auto login with the remembered account.
						btnLoginSure.post(btnLoginSure::performClick);
					}
				} else if (result == 10) {
					// Result 10 is a login error; any other code shows the check-update error
					// message.
					AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.login_error));
				} else {
					AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.check_update_error));
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Called on every path, including after an exception.
		release();
	}

	/**
	 * The login branch checks the name first, then the password, so an empty name is reported even
	 * when the password is empty too.
	 */
	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnLoginSure:
				try {
					String userName = etLoginName.getText().toString().trim();
					String userPass = etLoginPass.getText().toString().trim();
					if (userName.equals("")) {
						AppUtil.alertDialog(LoginActivity.this, AppUtil.getXmlStr(LoginActivity.this, R.string.hint_login_name));
					} else if ("".equals(userPass)) {
						AppUtil.alertDialog(LoginActivity.this, AppUtil.getXmlStr(LoginActivity.this, R.string.et_login_psd_hint));
					} else {
						params = new JSONObject();
						params.put("name", userName);
						params.put("pass", userPass);
						// The request body is {"name":…, "pass":…, "type":"03"}, with both values
						// trimmed.
						params.put("type", "03");
						// The label of the selected server entry is compared with a fixed label;
						// on a match the prefix is set again before sending.
						String type = hostType.getSelectedItem().toString();
						if ("236服务器".equals(type)) {
							AppUtil.URL_PREFIX = "http://203.0.113.10:4733/wiseiot/";
						}
						requestURL(params, "log/login.do");// 确定登录
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.btnLoginReg:
				Intent intent = new Intent(LoginActivity.this, RegActivity.class);
				// Request code 1 is matched in onActivityResult to receive the new account's
				// details.
				startActivityForResult(intent, 1);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 for request 1 fills the fields, so a cancelled registration leaves
		// them unchanged.
		if (requestCode == 1 && resultCode == 1) {
			String userId = data.getStringExtra("userId");
			String userPass = data.getStringExtra("userPass");
			String userName = data.getStringExtra("userName");
			etLoginName.setText(userId);
			etLoginPass.setText(userPass);
			this.userName = userName;
		}
	}

	/**
	 * Falls back to a fixed text when the package lookup fails, and that text never equals a
	 * server version name.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "未获取到版本号!";
		}
	}

	/**
	 * Appends the current time in milliseconds to the type: "text" and a time of 12345 give
	 * "text12345", and a null type gives just "12345".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()): (type + System.currentTimeMillis());
	}

	// ===========================================================================
	// 定位相关设置
	private LocationClient mLocationClient;
	private LocationClientOption mLocationOption;
	/**
	 * 声明一个定位的监听；
	 */
	private BDLocationListener locationListener = new BDLocationListener() {

		// The listener takes the first fix only. It stores "address,latitude,longitude" and then
		// stops and unregisters, so the 5000 ms scan does not keep firing.
		@Override
		public void onReceiveLocation(BDLocation location) {
			String addrStr = location.getAddrStr();
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			String city = location.getCity();
			String cityCode = location.getCityCode();
			locationMessage = addrStr + "," + latitude + "," + longitude;
			mLocationClient.stop();
			mLocationClient.unRegisterLocationListener(locationListener);
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	};

	/**
	 * Static, so getLocationMsg can read it without an instance; it stays "" until the first fix
	 * arrives.
	 */
	private static String locationMessage = "";

	// 获取定位
	private void getLocationMessage() {
		// Only configures the client here: high accuracy, gcj02 coordinates, address and direction
		// included. Starting it is left to onStart.
		mLocationClient = new LocationClient(this);// 声明locationClient类
		LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;// 高精度定位方式
		String tempcoor = "gcj02"; // 经纬度类型
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);
		option.setCoorType(tempcoor);
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocationClient.setLocOption(option);
	}

	/**
	 * Returns the last stored location string, or "" if none has arrived yet.
	 */
	public static String getLocationMsg() {
		return locationMessage;
	}

	/**
	 * The listener is registered again on each start because onReceiveLocation and onStop
	 * unregister it.
	 */
	@Override
	protected void onStart() {
		mLocationClient.registerLocationListener(locationListener);
		mLocationClient.start();
		mLocationClient.requestLocation();
		super.onStart();
	}

	/**
	 * Stops updates while the screen is hidden; onStart restarts them.
	 */
	@Override
	protected void onStop() {
		mLocationClient.stop();
		mLocationClient.unRegisterLocationListener(locationListener);
		super.onStop();
	}
	
	/**
	 * Saves the chosen code through AppUtil, then changeLG applies the matching background and
	 * refreshes the labels.
	 */
	private void spirSetLg(int position) {
		switch (position) {
		case 0:
			AppUtil.setLanguage(LoginActivity.this, "zh");
			break;
		case 1:
			AppUtil.setLanguage(LoginActivity.this, "en");
			break;
		case 2:
			AppUtil.setLanguage(LoginActivity.this, "vi");
			break;

		}
		changeLG();
		changText();
	}
	/**
	 * A non-empty saved "lang" in "language" preferences takes priority and is applied again;
	 * otherwise the current language from AppUtil is used. A code other than en, zh or vi keeps
	 * the current background.
	 */
	private void changeLG() {
		SharedPreferences languagePrefs = getSharedPreferences("language", Context.MODE_PRIVATE);
		String lang = languagePrefs.getString("lang", "");
		if (lang != null && !lang.equals("")) {
			AppUtil.setLanguage(LoginActivity.this, lang);
			if (lang.equals("en")) {
				lyt.setBackgroundResource(R.drawable.login_bg_en);
				
			} else if (lang.equals("zh")) {
				lyt.setBackgroundResource(R.drawable.login_bg);
				
			}else if (lang.equals("vi")) {
				lyt.setBackgroundResource(R.drawable.login_bg_vn);
				
			}

		} else {
			String language = AppUtil.getLanguage(this);
			if (language.equals("en")) {
				lyt.setBackgroundResource(R.drawable.login_bg_en);
				
			} else if (language.equals("zh")) {
				lyt.setBackgroundResource(R.drawable.login_bg);
				
			}else if (language.equals("vi")) {
				lyt.setBackgroundResource(R.drawable.login_bg_vn);
			}

		}
		changText();

	}

	/**
	 * Reloads each label, hint and button text from its string resource so that visible text
	 * follows whichever language was just set.
	 */
	private void changText() {
		tvLoginName.setText(R.string.tv_login_name);
		tvLoginPass.setText(R.string.tv_login_pass);
		btnLoginSure.setText(R.string.btn_login_sure);
		btnLoginReg.setText(R.string.btn_login_reg);
		cbRemberLogin.setText(R.string.cb_rember);
		etLoginName.setHint(R.string.hint_login_name);
		etLoginPass.setHint(R.string.et_login_psd_hint);
		tvLangName.setText(R.string.login_lang);
	}
	/**
	 * After finish, System.exit(0) ends the whole process rather than just this screen.
	 */
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		finish();
		System.exit(0);
		
	}
}
