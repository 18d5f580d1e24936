/*
 * Edits an existing pond log entry across three tabs: basic information, water quality and other
 * information. The launching intent supplies the current values, which wait in fields until a
 * dictionary request returns the spinner choices and fish types; the reply then fills all three
 * tab fragments. Pressing complete makes each fragment collect its input, packs everything into
 * one JSON object and sends it as an update. Server replies are parsed in handleResult, where the
 * reply's result field picks the branch: 0 fills the tabs, and any other code is handed back to
 * the caller before the screen closes.
 */
package cn.dalribex.yu2le_301.activity.log;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.utils.AppUtil;

import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditLogActivity extends AppActivity implements View.OnClickListener {
	/**
	 * Result code set on the intent handed back to the caller whenever a reply carries a nonzero
	 * result.
	 */
	public static final int RESULT_CODE = 1;
	private TextView tv_title;
	private FragmentPagerAdapter fragmentAdapter;
	private BasicInformationFragment basicInfoFragment;
	private WaterQualityFragment waterQualityFragment;
	private OtherInformationFragment otherInfoFragment;
	private ArrayList<Fragment> fragmentList;
	private ViewPager m_Vp;
	private TextView tv_cancel;
	private TextView tv_complete;
	private int screenWidth;
	private int screenHeight;
	private String[] TITLE;
	/**
	 * Last result code read from a reply; 0 selects the branch that parses the dictionary lists.
	 */
	private int mResult;
	/**
	 * Member id from the intent; the save parses it with Integer.valueOf, so a null or non-numeric
	 * value ends the save in the update_fail alert.
	 */
	private String mid = "";
	private int logId;
	/**
	 * This id and the three after it are stored one below the matching intent extras; see setData.
	 */
	private int weatherId;
	private int waterCorId;
	private int lifeShowId;
	private int eattingId;
	private String dataStr;
	private int deathId;
	private int feedId;
	/**
	 * Basic-tab values from the intent, held here until the dictionary reply arrives and
	 * setTextOrId can show them.
	 */
	private String pondStr, tentem, tenoxy, feedNumStr, feedWigStr, waterTjStr, remarkStr;
	private String water_ammonia_str, water_nitrite_str, water_do_str,
			water_ph_str, water_sulfide_str, water_phosphate_str,
			water_chlorine_str, water_cuprum_str, water_chromium_str,
			water_basicity_str, water_hardness_str, water_iron_str,
			water_dimness_str, water_vitriol_str;
	private String deathName,deathNum,deathWig;
	/**
	 * Becomes true once the adapter builds the third tab; until then the save sends empty strings
	 * for the death and note fields instead of reading that tab.
	 */
	private boolean isTurn = false;
	/**
	 * Fish type names in reply order; null until a dictionary reply has been parsed.
	 */
	private String[] variety;
	/**
	 * Fish names of the type parsed last; each type gets a fresh array, and that array is what
	 * varietyMap stores.
	 */
	private String[] variety_son;

	/**
	 * Spinner choices for the basic tab; these lists start empty and are appended to when the
	 * dictionary reply is parsed.
	 */
	private ArrayList<String> weather_spinner_list = new ArrayList<String>();
	private ArrayList<String> device_spinner_list = new ArrayList<String>();
	private ArrayList<String> water_spinner_list = new ArrayList<String>();
	private ArrayList<String> life_show_spinner_list = new ArrayList<String>();
	private ArrayList<String> ingestion_condition_spinner_list = new ArrayList<String>();
	/**
	 * Maps each fish type name to its fish names; a repeated type name replaces the earlier entry.
	 */
	private Map<String, String[]> varietyMap = new HashMap<String, String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_log);
		// The order matters: TITLE exists before the indicator asks for page titles, setData fills
		// the fields before any reply uses them, and the fragments and pager exist before
		// getData's reply writes into them.
		initView();
		setData();
		initFragment();
		getData();
	}

	private void initView() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		// screenHeight later reaches the first and third fragments as the string argument
		// "height".
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// One title per tab, in page order; getPageTitle reads from this array.
		TITLE = new String[] {
				AppUtil.getXmlStr(this, R.string.log_add_basic),
				AppUtil.getXmlStr(this, R.string.log_add_waterquality),
				AppUtil.getXmlStr(this, R.string.log_add_other) };
	}

	private void initFragment() {
		tv_title = (TextView) findViewById(R.id.tv_add_log_title);
		tv_title.setText(R.string.log_edit_title);
		tv_cancel = (TextView) findViewById(R.id.pond_add_log_cancel);
		tv_complete = (TextView) findViewById(R.id.pond_add_log_complete);
		tv_cancel.setOnClickListener(this);
		tv_complete.setOnClickListener(this);
		m_Vp = (ViewPager) findViewById(R.id.log_add_viewpager);
		basicInfoFragment = new BasicInformationFragment();
		waterQualityFragment = new WaterQualityFragment();
		otherInfoFragment = new OtherInformationFragment();
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(basicInfoFragment);
		fragmentList.add(waterQualityFragment);
		fragmentList.add(otherInfoFragment);
		fragmentAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
		m_Vp.setAdapter(fragmentAdapter);
		TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.log_add_indicator);
		// The indicator is attached after the adapter is set, so it can read the page count and
		// titles.
		indicator.setViewPager(m_Vp);
	}

	private void setData() {
		Intent intent = getIntent();
		mid = intent.getStringExtra("mid");
		// getExtras() is used directly, so the intent must carry extras; an int key that is absent
		// reads as 0.
		logId = intent.getExtras().getInt("logId");
		feedId = intent.getExtras().getInt("feedId");
		deathId = intent.getExtras().getInt("deathId");
		deathName = intent.getStringExtra("deathType");
		deathNum = intent.getStringExtra("deathNum");
		deathWig = intent.getStringExtra("deathWt");
		remarkStr = intent.getStringExtra("remark");
		// One is subtracted from each dictionary id: a weatherId extra of 3 is stored as 2, and a
		// missing extra becomes -1; handleResult passes these to setTextOrId.
		weatherId = intent.getExtras().getInt("weatherId") - 1;
		waterCorId = intent.getExtras().getInt("waterCorId") - 1;
		lifeShowId = intent.getExtras().getInt("lifeId") - 1;
		eattingId = intent.getExtras().getInt("eatId") - 1;
		dataStr = intent.getStringExtra("date");
		pondStr = intent.getStringExtra("pondDevice");
		tentem = intent.getStringExtra("tentem");
		tenoxy = intent.getStringExtra("tenoxy");
		feedNumStr = intent.getStringExtra("feedNum");
		feedWigStr = intent.getStringExtra("feedWt");
		waterTjStr = intent.getStringExtra("waterQuality");

		water_ammonia_str = intent.getStringExtra("water_ammonia");
		water_nitrite_str = intent.getStringExtra("water_nitrite");
		water_do_str = intent.getStringExtra("water_do");
		water_ph_str = intent.getStringExtra("water_ph");
		water_sulfide_str = intent.getStringExtra("water_sulfide");
		water_phosphate_str = intent.getStringExtra("water_phosphate");
		water_chlorine_str = intent.getStringExtra("water_chlorine");
		water_cuprum_str = intent.getStringExtra("water_cuprum");
		water_chromium_str = intent.getStringExtra("water_chromium");
		water_basicity_str = intent.getStringExtra("water_basicity");
		water_hardness_str = intent.getStringExtra("water_hardness");
		water_iron_str = intent.getStringExtra("water_iron");
		water_dimness_str = intent.getStringExtra("water_dimness");
		water_vitriol_str = intent.getStringExtra("water_vitriol");
	}

	private void getData() {
		// Without a connected network no request is made; instead a dialog that cannot be
		// dismissed by cancelling closes the activity on confirm, since the tabs cannot be filled
		// without the dictionary.
		if (isNetworkAvailable(this)) {
			JSONObject json = new JSONObject();
			// The dictionary request sends an empty JSON object.
			requestURL(json, "dic/findlist.do");
		} else {
			new AlertDialog.Builder(this)
					.setTitle(R.string.btn_sure)
					.setMessage(R.string.log_add_network_error)
					.setPositiveButton(R.string.btn_sure,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).setCancelable(false).show();
		}
	}

	/**
	 * Rereads the ids and basic-tab values straight from the intent and pushes them into the basic
	 * fragment; the local strings shadow the same-named fields, which keep what setData stored.
	 */
	private void init() {
		Intent intent = getIntent();
		logId = intent.getExtras().getInt("logId");
		feedId = intent.getExtras().getInt("feedId");
		deathId = intent.getExtras().getInt("deathId");
		weatherId = intent.getExtras().getInt("weatherId") - 1;
		waterCorId = intent.getExtras().getInt("waterCorId") - 1;
		lifeShowId = intent.getExtras().getInt("lifeId") - 1;
		eattingId = intent.getExtras().getInt("eatId") - 1;
		String dataStr = intent.getStringExtra("date");
		String pondStr = intent.getStringExtra("pondDevice");
		String tentem = intent.getStringExtra("tentem");
		String tenoxy = intent.getStringExtra("tenoxy");
		String feedNumStr = intent.getStringExtra("feedNum");
		String feedWigStr = intent.getStringExtra("feedWt");
		String waterTjStr = intent.getStringExtra("waterQuality");

		basicInfoFragment
				.setTextOrId(weatherId, waterCorId, lifeShowId, eattingId,
						dataStr, pondStr, tentem, tenoxy, feedNumStr,
						feedWigStr, waterTjStr);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pond_add_log_cancel:
			finish();
			break;
		case R.id.pond_add_log_complete:
			
			// Each fragment's set-data method runs before its holder (bd, waterData, otherData) is
			// read below.
			basicInfoFragment.setData();
			waterQualityFragment.waterSetData();
			otherInfoFragment.otherSetData();
			try {
				JSONObject json = new JSONObject();
				json.put("logid", logId);// 日志id
				json.put("logtime", basicInfoFragment.bd.getTv_date());
				json.put("weaid", basicInfoFragment.bd.getWeatherId());
				json.put("eid", basicInfoFragment.bd.getIngestionId());
				json.put("pid", basicInfoFragment.bd.getLifeShowId());
				json.put("wid", basicInfoFragment.bd.getWaterId());
				json.put("tentem", basicInfoFragment.bd.getTentem());
				json.put("tenoxy", basicInfoFragment.bd.getTenoxy());
				json.put("recuperation", basicInfoFragment.bd.getRecuperation());
				json.put("feednum", basicInfoFragment.bd.getFeedNum());
				json.put("feedweight", basicInfoFragment.bd.getFeedWeight());
				json.put("deathid", deathId);
				// Death type, count, weight and note come from the third tab only if the adapter
				// has built it.
				if(isTurn){
					json.put("dtype", otherInfoFragment.otherData.getVariety());
					json.put("dnum", otherInfoFragment.otherData.getDieNum());
					json.put("weight", otherInfoFragment.otherData.getDieWig());
					json.put("note", otherInfoFragment.otherData.getRemork());
				}else{
					json.put("dtype", "");
					json.put("dnum","");
					json.put("weight", "");
					json.put("note","");
				}
				
				json.put("nitrogen", waterQualityFragment.waterData.getAmmonia());
				json.put("nitrite", waterQualityFragment.waterData.getNitrite());
				json.put("oxygen", waterQualityFragment.waterData.getWater_do());
				json.put("pH", waterQualityFragment.waterData.getPh());
				json.put("sulfide", waterQualityFragment.waterData.getSulfide());
				json.put("phosphate", waterQualityFragment.waterData.getPhosphate());
				json.put("chlorine", waterQualityFragment.waterData.getChlorine());
				json.put("copper", waterQualityFragment.waterData.getCuprum());
				json.put("chromium", waterQualityFragment.waterData.getChromium());
				json.put("alkalinity", waterQualityFragment.waterData.getBasicity());
				json.put("hardness", waterQualityFragment.waterData.getHardness());
				json.put("iron", waterQualityFragment.waterData.getIron());
				json.put("dimness", waterQualityFragment.waterData.getDimness());
				json.put("vitriol", waterQualityFragment.waterData.getVitriol());
				// Integer.valueOf throws for a null or non-numeric mid; the catch below turns
				// that, or any JSON error, into the update_fail alert, and no update request is
				// sent.
				json.put("mid", Integer.valueOf(mid));
				
				requestURL(json, "logact/updatelogact.do");
			} catch (Exception e) {
				e.printStackTrace();
				AppUtil.alertDialog(EditLogActivity.this, AppUtil.getXmlStr(EditLogActivity.this, R.string.update_fail));
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleResult(String jsonStr) {
		try {
			// Any parse or lookup failure in this method lands in the catch at the end, which
			// shows the no_connect_to_server alert and leaves the activity open.
			JSONObject json = new JSONObject(jsonStr);
			System.out.println(json + "<-------------json-------");
			if (json != null) {

				mResult = json.getInt("result");

				// Result 0 means the reply carries the dictionary lists; any other value is
				// returned to the caller.
				if (mResult == 0) {
					System.out.println("进入解析result-----》0");
					// Each named array must be present; getJSONArray throws when it is missing,
					// which aborts the rest of the parsing.
					JSONArray listWeather = json.getJSONArray("listWeather");
					for (int j = 0; j < listWeather.length(); j++) {
						weather_spinner_list.add(listWeather.getJSONObject(j)
								.getString("weaname"));
					}
					JSONArray listWater = json.getJSONArray("listWater");
					for (int k = 0; k < listWater.length(); k++) {
						water_spinner_list.add(listWater.getJSONObject(k)
								.getString("wname"));
					}
					JSONArray listPerformances = json
							.getJSONArray("listPerformances");
					for (int k = 0; k < listPerformances.length(); k++) {
						life_show_spinner_list.add(listPerformances
								.getJSONObject(k).getString("pname"));

					}
					JSONArray listEatting = json.getJSONArray("listEatting");
					for (int l = 0; l < listEatting.length(); l++) {
						ingestion_condition_spinner_list.add(listEatting
								.getJSONObject(l).getString("ename"));

					}
					JSONArray listFishType = json.getJSONArray("listFishType");

					// Sized to the number of types: a reply with 3 types gives variety a length of
					// 3 and puts 3 entries in varietyMap.
					variety = new String[listFishType.length()];
					for (int n = 0; n < listFishType.length(); n++) {
						JSONObject fishType = listFishType.getJSONObject(n);
						String strVariety = fishType.getString("typename");
						variety[n] = strVariety;
						JSONArray listfish = fishType.getJSONArray("listfish");
						variety_son = new String[listfish.length()];
						// Every branch reads fname at index p, so the array holds the fish names
						// in reply order whatever n is.
						for (int p = 0; p < listfish.length(); p++) {
							if (n == 0) {
								variety_son[p] = listfish.getJSONObject(p)
										.getString("fname");
							} else if (n == 1) {
								variety_son[p] = listfish.getJSONObject(p)
										.getString("fname");
							} else if (n == 2) {
								variety_son[p] = listfish.getJSONObject(p)
										.getString("fname");
							} else if (n == 3) {
								variety_son[p] = listfish.getJSONObject(p)
										.getString("fname");
							} else if (n == 4) {
								variety_son[p] = listfish.getJSONObject(p)
										.getString("fname");
							} else if (n == 5) {
								variety_son[p] = listfish.getJSONObject(p)
										.getString("fname");
							} else if (n == 6) {
								variety_son[p] = listfish.getJSONObject(p)
										.getString("fname");
							} else if (n == 7) {
								variety_son[p] = listfish.getJSONObject(p)
										.getString("fname");
							} else {
								variety_son[p] = listfish.getJSONObject(p)
										.getString("fname");
							}
						}
						varietyMap.put(strVariety, variety_son);
					}
					// The spinner lists are already filled at this point, so the adapters are
					// refreshed before setTextOrId selects the stored ids.
					basicInfoFragment.spirAdapterNotify();
					basicInfoFragment.setTextOrId(weatherId, waterCorId, lifeShowId, eattingId, dataStr, pondStr, tentem, tenoxy, feedNumStr, feedWigStr, waterTjStr);
					// The other two tabs are filled now too, so a save keeps the values the user left
					// untouched there. The third tab is built first, now that its fish types are here.
					m_Vp.setOffscreenPageLimit(2);
					waterQualityFragment.WaterSetTextOrId(water_ammonia_str, water_nitrite_str, water_do_str, water_ph_str,
							water_sulfide_str, water_phosphate_str, water_chlorine_str, water_cuprum_str, water_chromium_str,
							water_basicity_str, water_hardness_str, water_iron_str, water_dimness_str, water_vitriol_str);
					otherInfoFragment.OtherSetTextOrID(deathName, deathNum, deathWig, remarkStr);
				} else {
					// These branches leave mResult unchanged; every nonzero code, including ones
					// other than 5 and 6, goes into the "result" extra.
					if (mResult == 5) {
						System.out.println("进入解析result-----》5");
						mResult = 5;
					} else if (mResult == 6) {
						mResult = 6;
					}
					Intent toResult = new Intent();
					toResult.setClass(this, PondListItemDetails.class);
					toResult.putExtra("result", mResult);
					// 将返回值和返回码也放在Intent对象里
					setResult(RESULT_CODE, toResult);
					finish();
				}

			}
		} catch (Exception e) {
			AppUtil.alertDialog(this,
					AppUtil.getXmlStr(this, R.string.no_connect_to_server));
		}
	}

	/**
	 * 判断网络状态
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Returns true as soon as any entry from getAllNetworkInfo is CONNECTED; returns false
		// when the service or the array is missing, or when no entry is connected.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;

					}
				}
			}
		}
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without setting a result, so the caller gets none from this path.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		// Back is consumed; other keys get their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	// 实现ViewPager适配器
	private class MyViewPagerAdapter extends FragmentPagerAdapter {
		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		// 实现该方法来决定显示某个页
		@Override
		public Fragment getItem(int position) {
			// Arguments go onto the fragments already held in fragmentList; pages 0 and 2 receive
			// them, and page 1 gets none.
			switch (position) {
			case 0:
				Bundle args = new Bundle();
				// The four spinner lists are handed over under these keys; they may still be empty
				// if the dictionary reply has not been parsed yet.
				args.putStringArrayList("weatherList", weather_spinner_list);
				args.putStringArrayList("waterList", water_spinner_list);
				args.putStringArrayList("lifeShowList", life_show_spinner_list);
				args.putStringArrayList("ingesCondinList",
						ingestion_condition_spinner_list);
				args.putString("height", screenHeight + "");
				fragmentList.get(position).setArguments(args);
				break;

			case 2:
				// Building this page is what lets the save read the third tab's death fields.
				isTurn = true;
				Bundle args2 = new Bundle();
				SerializableMap serMap = new SerializableMap();
				// Before the dictionary arrives variety is null and is left unset, while
				// varietyMap is passed even when empty.
				if (variety != null) {
					serMap.setVariety(variety);
				}
				serMap.setVarietyMap(varietyMap);
				args2.putSerializable("varietyMap", serMap);
				args2.putString("height", screenHeight + "");
				fragmentList.get(position).setArguments(args2);
				break;

			default:
				break;
			}

			return fragmentList.get(position);
		}

		// 返回有几个页
		@Override
		public int getCount() {
			// One page per fragment, three in all.
			return fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside TITLE: with three titles, position 4 would read
			// index 1.
			return TITLE[position % TITLE.length];
		}
	}
}
