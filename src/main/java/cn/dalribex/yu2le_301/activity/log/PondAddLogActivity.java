/*
 * Runs the add-pond-log screen: a three-tab pager of basic, water-quality and other-information
 * fragments under a TabPageIndicator. onCreate records the screen size and tab titles, then asks
 * the server for dictionary data if any network is connected, or else shows a dialog that can only
 * close the screen. handleResult takes each reply. Result 0 fills the spinner lists shared with
 * the basic fragment and the fish category map that getItem hands to the other fragment, while 3
 * or 4 set the result and finish. The complete button has each built fragment copy its fields,
 * then packs them into JSON and sends it.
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

public class PondAddLogActivity extends AppActivity implements View.OnClickListener{
	private TextView tv_title;
	private TextView tv_cancel;
	private TextView tv_complete;
	/**
	 * Starts at 16 and is overwritten by the result code of every reply in handleResult; cancel
	 * and complete pass it on as the string extra "result".
	 */
	private int mResult = 16;
	private ViewPager m_Vp;
	private FragmentPagerAdapter fragmentAdapter;
	private ArrayList<Fragment> fragmentList;
	private BasicInformationFragment basicInfoFragment;
	private WaterQualityFragment waterQualityFragment;
	private OtherInformationFragment otherInfoFragment;
	/**
	 * Filled by initSysSetting, which onCreate calls before initView, so getPageTitle finds it
	 * set.
	 */
	private String[] TITLE;

	//存放下拉列表内容
	private ArrayList<String> weather_spinner_list = new ArrayList<String>();

	private ArrayList<String> device_spinner_list= new ArrayList<String>();

	private ArrayList<String> water_spinner_list = new ArrayList<String>();

	private ArrayList<String> life_show_spinner_list = new ArrayList<String>();

	private ArrayList<String> ingestion_condition_spinner_list = new ArrayList<String>();
	private boolean scrolling = false;
	/**
	 * variety keeps category names in reply order. variety_son is rebuilt for each category and
	 * stored in varietyMap under its name, so a repeated name keeps only its last list.
	 */
	private String[] variety,variety_son;
	private Map<String, String [ ]> varietyMap =  new HashMap<String, String [ ]>();	
	/**
	 * Becomes true in getItem(2) and is never reset.
	 */
	private boolean isTurn = false;

	/**
	 * Sent by complete and by replies 3 and 4; cancel sends 2 instead.
	 */
	public static final int RESULT_CODE = 1;
	private int screenHeight;
	private int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_log);
		initSysSetting();
		getData();
		initView();
	}

	private void initView() 
	{
		tv_title = (TextView)findViewById(R.id.tv_add_log_title);
		
		tv_title.setText(AppUtil.getXmlStr(this, R.string.log_add_left)+" "+AppUtil.getXmlStr(this, R.string.activity_pondlist_list));

		tv_cancel = (TextView)findViewById(R.id.pond_add_log_cancel);
		tv_complete = (TextView)findViewById(R.id.pond_add_log_complete);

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
		// FragmentPagerAdapter calls getItem only when it has to create a page's fragment, so
		// arguments are attached at that moment from whatever data has arrived by then.
		fragmentAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
		m_Vp.setAdapter(fragmentAdapter);

		
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.log_add_indicator);
		indicator.setViewPager(m_Vp);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	private class MyViewPagerAdapter extends FragmentPagerAdapter {


		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Page 1, the water-quality fragment, gets no arguments.
			switch (position) {
			case 0:
				Bundle basicArgs = new Bundle();
				// The spinner lists may still be empty here. handleResult appends to these same
				// lists and then calls basicInfoFragment.spirAdapterNotify.
				basicArgs.putStringArrayList("weatherList", weather_spinner_list);
				basicArgs.putStringArrayList("waterList", water_spinner_list);
				basicArgs.putStringArrayList("lifeShowList", life_show_spinner_list);
				basicArgs.putStringArrayList("ingesCondinList", ingestion_condition_spinner_list);
				basicArgs.putString("height", String.valueOf(screenHeight));
				fragmentList.get(position).setArguments(basicArgs);
				break;
			case 2:
				// Marks that page 2 has been built. Only then does otherInfoFragment have views to read, and only
				// then does otherInfoFragment.otherData exist after otherSetData.
				isTurn = true;
				Bundle otherArgs = new Bundle();

				// variety is set only once a reply has filled it; the map is passed even while it
				// is empty.
				SerializableMap serMap = new SerializableMap();
				if (variety!= null) {
					serMap.setVariety(variety);					
				}
				serMap.setVarietyMap(varietyMap);
				otherArgs.putSerializable("varietyMap", serMap);
				// Sent as text; the fragment parses it back with Integer.parseInt.
				otherArgs.putString("height", String.valueOf(screenHeight));
				fragmentList.get(position).setArguments(otherArgs);
				break;


			default:
				break;
			}
			return fragmentList.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) 
		{
			// With three titles and three pages, position 2 maps to the "other" title; the modulo
			// keeps any index inside the array.
			return TITLE[position % TITLE.length];
		}	
	}

	private void initSysSetting() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		//获取窗口管理器
		WindowManager windowManager = getWindowManager();
		//获取屏幕宽和高
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		// Pixel size of the default display; the fragments size their popups and wheels from the
		// height.
		screenHeight = display.getHeight();
		TITLE = new String[] {  
                AppUtil.getXmlStr(this, R.string.log_add_basic),  
                AppUtil.getXmlStr(this, R.string.log_add_waterquality),
                AppUtil.getXmlStr(this, R.string.log_add_other),
          };   
	}

	//申请网络数据
	private void getData()
	{
		// True as soon as any network reports CONNECTED.
		if (isNetworkAvailable(this)) {//判断网络
			/**向服务器请求字段中文*/
			JSONObject json = new JSONObject();
			// The dictionary request carries an empty JSON object.
			requestURL(json, "dic/findlist.do");
		}else {
			// Not cancelable, so the only way out is its button, which finishes the activity.
			new AlertDialog.Builder(PondAddLogActivity.this). 
            setTitle(R.string.btn_sure). 
            setMessage(R.string.log_add_network_error). 
            setPositiveButton(R.string.btn_sure,new  DialogInterface.OnClickListener() { 
                  public void onClick(DialogInterface dialog,  int which) {
                      finish();
                  } 
            }).setCancelable(false).show();
			
		}
		
	}

	//button点击事件
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {
		//左上角取消上个界面
		case R.id.pond_add_log_cancel:
			// Cancel reports result code 2 with the current mResult and closes the screen at once.
			Intent toResult2 = new Intent();
			toResult2.setClass(this, PondLogListActivity.class);
			toResult2.putExtra("result", String.valueOf(mResult));
			setResult(2, toResult2);
			finish();
			break;
			//右上角完成,提交数据并把结果传回上级界面
		case R.id.pond_add_log_complete:
			// Order matters: the JSON below reads bd, waterData and otherData, and these calls are
			// what fill them.
			basicInfoFragment.setData();
			waterQualityFragment.waterSetData();
			if (isTurn){otherInfoFragment.otherSetData();}
			try
			{
				JSONObject json = new JSONObject();
				json.put("pondId", basicInfoFragment.bd.getPondId());//塘口ID
				json.put("deviceId", "");//设备ID
				json.put("logtime", basicInfoFragment.bd.getTv_date());//入塘日志日期
				json.put("weaid", basicInfoFragment.bd.getWeatherId());//天气码
				json.put("eid", basicInfoFragment.bd.getIngestionId());//摄食码
				json.put("pid", basicInfoFragment.bd.getLifeShowId());//生长情况码
				json.put("wid", basicInfoFragment.bd.getWaterId());//水质码
				json.put("tentem", basicInfoFragment.bd.getTentem());//水温
				json.put("tenoxy", basicInfoFragment.bd.getTenoxy());//溶解氧
				json.put("recuperation", basicInfoFragment.bd.getRecuperation());//恢复时间
				json.put("feednum", basicInfoFragment.bd.getFeedNum());//投饲次数 
				json.put("feedweight", basicInfoFragment.bd.getFeedWeight());//投饲重量
				if (isTurn) 
				{
					json.put("dtype", otherInfoFragment.otherData.getVariety());//死鱼品种
					json.put("dnum", otherInfoFragment.otherData.getDieNum());//死鱼数量
					json.put("weight", otherInfoFragment.otherData.getDieWig());//死鱼重量
					json.put("note", otherInfoFragment.otherData.getRemork());//备注
				}else {
					// When the other tab was never built, its four keys are still sent, as empty
					// strings.
					json.put("dtype", "");//死鱼品种
					json.put("dnum", "");//死鱼数量
					json.put("weight", "");//死鱼重量
					json.put("note", "");//备注
				}
				json.put("nitrogen", waterQualityFragment.waterData.getAmmonia());//氨氮
				json.put("nitrite", waterQualityFragment.waterData.getNitrite());//亚硝酸
				json.put("oxygen", waterQualityFragment.waterData.getWater_do());//化学耗氧量 
				json.put("pH", waterQualityFragment.waterData.getPh());//pH
				json.put("sulfide", waterQualityFragment.waterData.getSulfide());//硫化物
				json.put("phosphate", waterQualityFragment.waterData.getPhosphate());//磷酸盐
				json.put("chlorine", waterQualityFragment.waterData.getChlorine());//氯
				json.put("copper", waterQualityFragment.waterData.getCuprum());//铜
				json.put("chromium", waterQualityFragment.waterData.getChromium());//六价铬
				json.put("alkalinity", waterQualityFragment.waterData.getBasicity());//总碱度
				json.put("hardness", waterQualityFragment.waterData.getHardness());//总硬度
				json.put("iron", waterQualityFragment.waterData.getIron());//铁
				json.put("dimness", waterQualityFragment.waterData.getDimness());//硝酸盐
				json.put("vitriol", waterQualityFragment.waterData.getVitriol());//硫酸盐
				requestURL(json, "logact/addlogact.do");
			}catch(Exception e)
			{
				e.printStackTrace();
				AppUtil.alertDialog(PondAddLogActivity.this, AppUtil.getXmlStr(this, R.string.network_error));
			}
			
			// The activity is not finished here. mResult still holds the value from before the
			// submit reply; a reply with result 3 or 4 sets its own result and closes the screen.
			Intent toResult = new Intent();
			toResult.setClass(this, PondLogListActivity.class);
			toResult.putExtra("result", String.valueOf(mResult));
			setResult(RESULT_CODE, toResult);
			break;

		default:
			break;
		}
	}
	@Override
	protected void handleResult(String jsonStr) 
	{
		try 
		{
			// Text that is not valid JSON, or a reply without an integer "result", throws and
			// lands in the catch with the no_connect_to_server alert.
			JSONObject json = new JSONObject(jsonStr);
			if (json != null) {
				int result = json.getInt("result");
				// Stored before branching, for every result code.
				mResult = result;
				System.out.println("进入解析");
				if(result == 0)//	0	表示成功，并返回数据列表
				{
					// Names are appended after any already in the lists. getJSONArray throws if a
					// key is missing, which skips the rest of the parse.
					JSONArray listWeather = json.getJSONArray("listWeather");
					for (int i = 0; i < listWeather.length(); i++) {
						weather_spinner_list.add(listWeather.getJSONObject(i).getString("weaname"));
					}
					
					JSONArray listWater = json.getJSONArray("listWater");
					for (int i = 0; i < listWater.length(); i++) {
						water_spinner_list.add(listWater.getJSONObject(i).getString("wname"));
					}
					
					JSONArray listPerformances = json.getJSONArray("listPerformances");
					for (int i = 0; i < listPerformances.length(); i++) {
						life_show_spinner_list.add(listPerformances.getJSONObject(i).getString("pname"));
					}
					
					JSONArray listEatting = json.getJSONArray("listEatting");
					for (int i = 0; i < listEatting.length(); i++) {
						ingestion_condition_spinner_list.add(listEatting.getJSONObject(i).getString("ename"));
					}
					
					JSONArray listFishType = json.getJSONArray("listFishType");
					// Example:
					// [{"typename":"A","listfish":[{"fname":"a1"},{"fname":"a2"}]},{"typename":"B","listfish":[]}]
					// gives variety {"A","B"}, with A mapped to {"a1","a2"} and B to an empty
					// array.
					variety= new String[listFishType.length()];//魚類別名
					for (int i = 0; i < listFishType.length(); i++) {
						JSONObject fishType = listFishType.getJSONObject(i);
						String strVariety = fishType.getString("typename");
						variety[i] = strVariety;

						JSONArray listfish  = fishType.getJSONArray("listfish");
						variety_son = new String[listfish.length()];
						for (int j = 0; j < listfish.length(); j++) {
							// Names are filled for every category.
							if (i == 0) {
								variety_son[j] = listfish.getJSONObject(j).getString("fname");
							}else if (i == 1) {
								variety_son[j] = listfish.getJSONObject(j).getString("fname");
							}else if (i == 2) {
								variety_son[j] = listfish.getJSONObject(j).getString("fname");
							}else if (i == 3) {
								variety_son[j] = listfish.getJSONObject(j).getString("fname");
							}else if (i == 4) {
								variety_son[j] = listfish.getJSONObject(j).getString("fname");
							}else if (i == 5) {
								variety_son[j] = listfish.getJSONObject(j).getString("fname");
							}else if (i == 6) {
								variety_son[j] = listfish.getJSONObject(j).getString("fname");
							}else if (i == 7) {
								variety_son[j] = listfish.getJSONObject(j).getString("fname");
							}else {
								variety_son[j] = listfish.getJSONObject(j).getString("fname");
							}
						}
						varietyMap.put(strVariety, variety_son);
					}
					
					// Called only after all four spinner lists and the fish map are filled.
					basicInfoFragment.spirAdapterNotify();
				}else if(result == 3)
				{
					System.out.println("进入解析result-----》3");
					setResult(RESULT_CODE, new Intent().putExtra("result", String.valueOf(mResult)));
					finish();
				}else if(result == 4)
				{
					setResult(RESULT_CODE, new Intent().putExtra("result", String.valueOf(mResult)));
					finish();
				}else
				{
					// Any other result code only shows an alert and leaves the screen open.
					AppUtil.alertDialog(PondAddLogActivity.this, AppUtil.getXmlStr(this, R.string.network_error));
				}
			}
		} catch (Exception e) 
		{
			AppUtil.alertDialog(PondAddLogActivity.this, AppUtil.getXmlStr(this, R.string.no_connect_to_server));
		}
	}
	/**
	 * Returns false when there is no ConnectivityManager, no network info, or no network in the
	 * CONNECTED state.
	 */
	public static boolean isNetworkAvailable(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) 
		{
		} 
		else 
			{
		NetworkInfo[] info = cm.getAllNetworkInfo();
		if (info != null) 
		{
			for (int i = 0; i < info.length; i++) 
			{
				if (info[i].getState() == NetworkInfo.State.CONNECTED) 
				{
					return true;
				}
			}
		}
			}
		return false;
	}
	@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		//按返回按键时finish此界面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Back is consumed and closes the screen without setting a new result; other keys get
		// their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
