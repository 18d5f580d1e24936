/*
 * Lets the user pick a province, city and county from the local txareas table, save the choice to
 * the server and refresh cached weather for it. Three spinners cascade: each selection queries the
 * rows whose pcode equals the chosen code, and the codes held in AppUtil, restored from the
 * wiseiotlogin preferences, decide which row is preselected. Confirming sends the three ids to
 * user/updateuser.do. When handleResult sees result 0, it stores the codes and a display name in
 * preferences. A background thread then fetches weather from county up to province, and
 * settingHandler shows the success dialog afterwards.
 */
package cn.dalribex.yu2le_301.activity.system;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.MyApplicationAdapter;
import cn.dalribex.yu2le_301.db.DBOpenHelper;
import cn.dalribex.yu2le_301.utils.AppUtil;
import cn.dalribex.yu2le_301.weather.OpenWeatherMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaActivity extends AppActivity {

	private Spinner spProvince; // 省spinner对象
	private Spinner spCity; // 市spinner对象
	private Spinner spCounty; // 县spinner对象

	private Button btnSetSure = null; // 确定
	private Button btnSetCancel = null; // 取消

	private String provinceName = ""; // 省名
	private String cityName = ""; // 市名
	private String countyName = ""; // 县名
	/**
	 * Opened in onCreate and shared by the spinner listeners, handleResult and the weather thread;
	 * it is closed only from the result dialogs' confirm buttons.
	 */
	private SQLiteDatabase db = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_area);

		/* 添加Activity到容器中 */
		MyApplicationAdapter.getInstanse().addActivity(this);

		spProvince = (Spinner) findViewById(R.id.sp_reg_province);
		spCity = (Spinner) findViewById(R.id.sp_reg_city);
		spCounty = (Spinner) findViewById(R.id.sp_reg_county);
		btnSetSure = (Button) findViewById(R.id.btnSetSure);
		btnSetCancel = (Button) findViewById(R.id.btnSetCancel);

		// 数据库对象
		DBOpenHelper dbhelper = new DBOpenHelper(this);
		// 获得文件数据库打开
		db = dbhelper.getReadableDatabase();
		// 查询下级地区
		Cursor cursor = db.rawQuery("select code as _id,name from txareas where pcode=? order by code", new String[] { "0" });
		// 显示查到的信息
		SimpleCursorAdapter spAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, cursor, new String[] { "name" }, new int[] { android.R.id.text1 }, 0);
		// Aliasing code as _id makes SimpleCursorAdapter.getItemId return the area code, which the
		// preselection loops and getSelectedItemId rely on; pcode "0" selects the top-level rows.
		int cityPosition = 0;
		sp = getSharedPreferences("wiseiotlogin", 0);
		String cityNum = sp.getString("cityNum", "");
		String cityNum1 = sp.getString("cityNum1", "");
		String cityNum2 = sp.getString("cityNum2", "");
		String loginId = sp.getString("loginId", "");
		// Saved codes override the AppUtil statics only when a province code was stored; otherwise
		// the statics already in memory drive preselection.
		if(cityNum != null && !cityNum.equals("")){
			AppUtil.province = cityNum;
			AppUtil.city = cityNum1;
			AppUtil.county = cityNum2;
			AppUtil.loginId = loginId;
		}
		
		// Finds the province row whose code equals AppUtil.province, e.g. a saved code 44 picks
		// the row with _id 44; with no saved province or no match, the first row stays selected.
		for (int i = 0; i < spAdapter.getCount(); i++) {
			if (AppUtil.province != null && !AppUtil.province.equals("") && spAdapter.getItemId(i) == Long.parseLong(AppUtil.province)) {
				cityPosition = i;
			}
		}
		spProvince.setAdapter(spAdapter);
		// The listener set next still receives this initial selection once the spinner is laid
		// out, which loads the cities and then, through the city listener, the counties.
		spProvince.setSelection(cityPosition);

		spProvince
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long id) {
						// 查询下级地区
						Cursor cursor = db.rawQuery("select code as _id,name from txareas where pcode=? order by code", new String[] { id + "" });
						// When the province has no child rows, both lower spinners get a one-item
						// ArrayAdapter; ArrayAdapter ids are positions, so their selected id
						// becomes 0, which handleResult treats as no city or county.
						if (cursor != null && cursor.getCount() != 0) {
							// 显示查到的信息
							SimpleCursorAdapter spAdapter = new SimpleCursorAdapter(AreaActivity.this, android.R.layout.simple_spinner_item, cursor, new String[] { "name" }, new int[] { android.R.id.text1 }, 0);
							spCity.setAdapter(spAdapter);
							int cityPosition = 0;
							for (int i = 0; i < spAdapter.getCount(); i++) {
								// AppUtil.city must hold a numeric code here, because
								// Long.parseLong throws on an empty or non-numeric string.
								if (spAdapter.getItemId(i) == Long.parseLong(AppUtil.city)) {
									cityPosition = i;
								}
							}
							spCity.setSelection(cityPosition);
						} else {
							ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(AreaActivity.this, android.R.layout.simple_spinner_item, new String[] { "无" });
							spCity.setAdapter(spAdapter);
							spCounty.setAdapter(spAdapter);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		spCity.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adater, View arg1,
					int position, long id) {
				
				String area = spCity.getSelectedItem().toString();
				// Skips the lookup when the city spinner holds the one-item list from the province
				// listener, which has already given the county spinner that same list.
				if(!area.equals("无")){
					// 查询下级地区
					Cursor cursor = db.rawQuery("select code as _id,name from txareas where pcode=? order by code", new String[] { id + "" });
					if (cursor != null && cursor.getCount() != 0) {
						// 显示查到的信息
						SimpleCursorAdapter spAdapter = new SimpleCursorAdapter(AreaActivity.this, android.R.layout.simple_spinner_item, cursor, new String[] { "name" }, new int[] { android.R.id.text1 }, 0);
						spCounty.setAdapter(spAdapter);
						int countyPosition = 0;
						for (int i = 0; i < spAdapter.getCount(); i++) {
							if (spAdapter.getItemId(i) == Long.parseLong(AppUtil.county)) {
								countyPosition = i;
							}
						}
						spCounty.setSelection(countyPosition);
					} else {
						ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(AreaActivity.this, android.R.layout.simple_spinner_item, new String[] { "无" });
						spCounty.setAdapter(spAdapter);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// 确定保存地址信息
		btnSetSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 获取选中的地址的id
				long province = spProvince.getSelectedItemId(); //省id
				long city = spCity.getSelectedItemId(); //市id
				long county = spCounty.getSelectedItemId(); //县id
				
				try {
					// The ids are area codes because of the _id alias, or 0 when a spinner holds
					// the one-item list.
					JSONObject json = new JSONObject();
					json.put("userId", AppUtil.loginId);
					json.put("province", province);
					json.put("city", city);
					json.put("county", county);
					requestURL(json, "user/updateuser.do");
				} catch (Exception e) {
					AppUtil.alertDialog(AreaActivity.this, AppUtil.getXmlStr(AreaActivity.this, R.string.network_error));
				}
			}
		});

		// 取消按钮并关闭当前Activity
		btnSetCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void handleResult(String jsonStr) {
		JSONObject json;
		Cursor cursor = null;
		Cursor cityCursor = null;
		Cursor countyCursor = null;
		try {
			json = new JSONObject(jsonStr);
			if(json != null){
				int result = json.getInt("result");
				// Result 0 is the success case; any other value shows a failure dialog whose
				// confirm button closes the screen.
				if (result == 0) {
					AppUtil.changeHomesqlite = true;
					// The ids are read again from the spinners, so the saved codes reflect the
					// selection at the time the reply is handled.
					AppUtil.province = String.valueOf(((Spinner) findViewById(R.id.sp_reg_province)).getSelectedItemId());
					AppUtil.city = String.valueOf(((Spinner) findViewById(R.id.sp_reg_city)).getSelectedItemId());
					AppUtil.county = String.valueOf(((Spinner) findViewById(R.id.sp_reg_county)).getSelectedItemId());

					String sqlCity = "select name from txareas where code=?";
					cursor = db.rawQuery(sqlCity, new String[] { AppUtil.province });
					cursor.moveToFirst();
					provinceName = cursor.getString(cursor.getColumnIndex("name"));
					
					// A code of 0 comes from a one-item list and has no txareas row. The name
					// field is then left unchanged, so cityName and countyName may still hold
					// values from an earlier save in this activity.
					if(!AppUtil.city.equals("0")){
						String sqlcty = "select name from txareas where code=?";
						cityCursor = db.rawQuery(sqlcty, new String[] { AppUtil.city });
						cityCursor.moveToFirst();
						cityName = cityCursor.getString(cityCursor.getColumnIndex("name"));
					}
					
					if(!AppUtil.county.equals("0")){
						String sqlcuy = "select name from txareas where code=?";
						countyCursor = db.rawQuery(sqlcuy, new String[] { AppUtil.county });
						countyCursor.moveToFirst();
						countyName = countyCursor.getString(countyCursor.getColumnIndex("name"));
					}

					sp = getSharedPreferences("wiseiotlogin", 0);
					SharedPreferences.Editor editor = sp.edit();

					// With a county name, the county replaces the city name when the city name
					// does not end in 市 or the province name does; e.g. a province ending in 市
					// with county X stores X. Without a county name, the province name overwrites
					// the city name.
					editor.putString("cityName", cityName);
					if (!countyName.equals("")) {
						if (!cityName.endsWith("市")) {
							editor.putString("cityName", countyName);
						}
						if (provinceName.endsWith("市")) {
							editor.putString("cityName", countyName);
						}
					} else {
						editor.putString("cityName", provinceName);
					}

					editor.putString("cityNum", AppUtil.province);
					editor.putString("cityNum1", AppUtil.city);
					editor.putString("cityNum2", AppUtil.county);
					editor.commit();

					// The weather lookup runs off the main thread. settingHandler, created on the
					// main thread, shows the success dialog afterwards whether or not any fetch
					// worked.
					new Thread(new Runnable() {

						@Override
						public void run() {
							// Tries the most specific saved level first and falls back upward
							// (county, then city, then province), skipping levels whose code is 0.
							if(!"0".equals(AppUtil.county)){
								if(!getWeather(AppUtil.county)){
									if(!getWeather(AppUtil.city)){
										getWeather(AppUtil.province);
									}
								}
							} else if(!"0".equals(AppUtil.city)){
								if(!getWeather(AppUtil.city)){
									getWeather(AppUtil.province);
								}
							} else {
								getWeather(AppUtil.province);
							}

							Message msg = new Message();
							msg.what = 0; /* 设置地址成功 */
							settingHandler.sendMessage(msg);
						}
					}).start();
				} else {
					new AlertDialog.Builder(this)
							.setTitle(R.string.prompt_text)/* 标题 */
							.setMessage(R.string.setting_fail) // 主题内容
							.setPositiveButton(R.string.btn_sure,
									new DialogInterface.OnClickListener() { // 确定按钮点击事件

										@Override
										public void onClick(DialogInterface dialog, int which) {
											finish();
											// Cancel only dismisses this dialog, leaving the
											// activity and the database open so the user can save
											// again.
											db.close();
										}
									}).setNegativeButton(R.string.btn_cancel, null).show();
				}
			}
		} catch (Exception e) {
			AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.network_error));
		} finally {
			// The cursors are closed in finally, so they are released on success, on failure and
			// on exceptions alike.
			if (cursor != null) {
				cursor.close();
			}
			if (cityCursor != null) {
				cityCursor.close();
			}
			if (countyCursor != null){
				countyCursor.close();
			}
		}
	}

	private Handler settingHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: /* 设置地址成功 */
				new AlertDialog.Builder(AreaActivity.this)
						.setTitle(R.string.prompt_text)/* 标题 */
						.setMessage(R.string.setting_sucess) // 主题内容
						.setPositiveButton(R.string.btn_sure,
								new DialogInterface.OnClickListener() { // 确定按钮点击事件

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Result code 1 is set for the starting activity before
										// this one finishes.
										setResult(1);
										finish();
										db.close();
									}
								}).show();
				break;
			}
		};
	};
	
	/**
	 * 获取天气
	 * @param areaId 地区编码
	 * @return 是否获取成功
	 */
	private boolean getWeather(String areaId){
		// Starts true and is cleared on an unrecognised reply or any exception.
		boolean fetched = true;
		Cursor cursorArea = null;
		try {
			String weather = "";
			String wind = "";
			String tem = "";
			String sqlArea = "select * from txareas where code=?";
			cursorArea = db.rawQuery(sqlArea, new String[]{areaId});
			cursorArea.moveToFirst();
			// An unknown areaId leaves the cursor empty, so getInt throws and the method returns
			// false, letting the caller try the next level.
			int level = cursorArea.getInt(cursorArea.getColumnIndex("level"));
			AppUtil.areaName = cursorArea.getString(cursorArea.getColumnIndex("name"));
			String result = AppUtil.baiduWeather(AppUtil.areaName); //根据地区名获取天气
			// Codes shorter than six characters use the OpenWeatherMap result in place of the
			// first one; for level 2 rows, the query name comes from the row's city column.
			if(areaId.length() < 6){
				if(level == 2){
					AppUtil.areaName = cursorArea.getString(cursorArea.getColumnIndex("city"));
				}
				result = OpenWeatherMap.GetWeater(AppUtil.areaName); //通过OpenWeatherMap获取天气
			}

			JSONObject json = new JSONObject(result);
			// Two reply shapes are accepted: error 0 with results[0].weather_data[0], or cod 200,
			// which OpenWeatherMap.weatherMsgSucess handles; anything else returns false.
			if(json.has("error") && json.getInt("error") == 0){
				JSONArray results = json.getJSONArray("results");
				JSONObject res = results.getJSONObject(0);
				JSONArray wresult = res.getJSONArray("weather_data");
				JSONObject wdata = wresult.getJSONObject(0);
				weather = wdata.getString("weather");
				wind = wdata.getString("wind");
				String dt = wdata.getString("date");
				// The temperature lies between the three characters after the last 实时 and the
				// final character; e.g. date "周一 (实时：25℃)" yields "25℃". If 实时 is absent,
				// lastIndexOf gives -1 and the substring starts at index 2.
				int tst = dt.lastIndexOf("实时");
				tst += 3;
				tem = dt.substring(tst, dt.length() - 1);
				
				AppUtil.weather = weather;
				AppUtil.temperature = tem;
				AppUtil.wind = wind;
				
				// Deleting before inserting keeps one txweather row per loginId from this method,
				// holding the raw reply for the chosen area.
				String deleteSql = "delete from txweather where userid=?";
				db.execSQL(deleteSql, new Object[]{AppUtil.loginId});
				
				String insertSql = "insert into txweather (userid,areacode,areaname,results) values (?,?,?,?)";
				db.execSQL(insertSql, new Object[]{AppUtil.loginId, areaId, AppUtil.areaName, result});
			} else if(json.has("cod") && json.getInt("cod") == 200){
			
				OpenWeatherMap.weatherMsgSucess(result);
				String deleteSql = "delete from txweather where userid=?";
				db.execSQL(deleteSql, new Object[]{AppUtil.loginId});
				
				String insertSql = "insert into txweather (userid,areacode,areaname,results) values (?,?,?,?)";
				db.execSQL(insertSql, new Object[]{AppUtil.loginId, areaId, AppUtil.areaName, result});
			} else {
				fetched = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("获取天气异常", "获取天气异常");
			fetched = false;
		} finally {
			if (cursorArea != null) {
				cursorArea.close();
			}
		}
		return fetched;
	}
}
