/*
 * Shows one device's daily temperature and oxygen charts in a ViewPager, one page per day, and
 * sends start, stop and auto commands to the device. onCreate reads the intent extras and checks
 * that the three threshold values are present. It then sets the control buttons from the hex
 * status code and asks the server for the first three days of data. Each server reply reaches
 * handleResult, which branches on the reply's type field: 3 builds the first three pages, 1
 * appends one older day, and 10 reports a command result and repaints the buttons. viewList and
 * titleList are filled in step and shown by the adapter, isLoad stops a second next-day request
 * while one is pending, and state holds the latest hex status. When MyHomeDataService.isLoop is
 * false (the code's visitor mode), the requests go to virtualDevice endpoints and clickId records
 * which button was pressed.
 */
package cn.dalribex.yu2le_301.activity.device;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.MyApplicationAdapter;
import cn.dalribex.yu2le_301.activity.MyPagerAdapter;
import cn.dalribex.yu2le_301.activity.Shard.PondAchartActivity;
import cn.dalribex.yu2le_301.activity.setting.OperateHisActivity;
import cn.dalribex.yu2le_301.activity.setting.SettingsMainActivity;
import cn.dalribex.yu2le_301.activity.setting.WorkParamsActivity;
import cn.dalribex.yu2le_301.service.MyHomeDataService;
import cn.dalribex.yu2le_301.utils.AppUtil;
import cn.dalribex.yu2le_301.utils.TimeUtil;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备主界面
 */
@SuppressLint("SimpleDateFormat")
public class DeviceMainActivity extends AppActivity implements View.OnClickListener{

	public static String TAG = "DEVICEMAINACTIVITY";
	private ViewPager vpDeviceData = null;
	private Button btnDeviceStart = null;
	private Button btnDeviceStop = null;
	private Button btnDeviceAuto = null;
	private Button btnDeviceSetting = null;
	private Button btnDeviceHisOperate = null;
	private Button btnSearchHisData = null;
	/**
	 * When checkFirstUse sets this, user mode skips the three-day request in initControlsAndData.
	 * Visitor mode requests data whatever its value.
	 */
	private boolean isParamNull = false;//判断设备参数是否设置或者为null
	/**
	 * Only visitor mode sets this, to 1 for start, 0 for stop and 2 for auto, just before it sends
	 * the virtual command. A successful reply reads it to choose the pressed button, and -1
	 * matches no branch, so no button is shown as pressed.
	 */
	private int clickId = -1;//是否点击过开、关、自动
	/**
	 * Set only after a successful user-mode command. Any of the three control buttons clicked
	 * within 2000 ms of it is refused. It starts at 0, so the first click is never refused.
	 */
	private long lastCommandTime = 0;//控制指令成功的时间
	private long clickTime = 0;
	private int curPage = 1;
	private int pageSize = 20;

	/**
	 * Index of the last selected page. onPageSelected derives the date of the next older page from
	 * it.
	 */
	private int curPosition = 0;//当前position
	private String deviceId = null;
	private String deviceName = null;
	/**
	 * Hex status code, first from the intent and then from the data field of each successful
	 * user-mode command reply. Only its lowest two bits decide which button is shown as pressed.
	 */
	private String state = null;
	private String online = null;
	private TextView tvDeviceName = null;

	/**
	 * Index i of this list and of titleList describe the same page, because handleResult always
	 * adds to both together.
	 */
	private List<View> viewList = new ArrayList<View>();//滑动界面的集合
	private List<String> titleList = new ArrayList<String>();//滑动界面标题的集合

	private MyPagerAdapter myViewPagerAdapter;

	private Button btnSensorAccuracy;//传感器校准

	private String pondId;

	/**
	 * All three thresholds must be non-empty, or checkFirstUse shows the setup dialog. They are
	 * passed to every oxyLineView call and forwarded to the history and chart screens.
	 */
	private String shangxian = "";//上限
	private String xiaxian = "";//下限
	private String gaoxian = "";//高线
	//当前是否正在加载
	private boolean isLoad = false;

	//对日期进行设置
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * yyyy-MM-dd date at which onPageSelected stops loading older days. checkFirstUse fills it in.
	 */
	String oldestDay = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_main);

		MyApplicationAdapter.getInstanse().addActivity(this);
		
		// Order matters. initView reads the extras that checkFirstUse checks, and checkFirstUse
		// sets isParamNull, which initControlsAndData uses to decide whether to request data.
		initView();//初始化控件
		checkFirstUse();
		initControlsAndData();//做其他的事情
	}

	/**
	 * 初始化控件
	 */
	private void initView(){
		Intent intent = super.getIntent();
		deviceId = intent.getStringExtra("deviceId");
		deviceName = intent.getStringExtra("deviceName");
		online = intent.getStringExtra("online");
		state = intent.getStringExtra("state");
		// The extra keys read here differ from the keys used when forwarding these values. onClick
		// sends them as shangxian/xiaxian/gaoxian to the history screen and as top/bottom/high to
		// the chart screen.
		shangxian = intent.getStringExtra("dshangxian");//上限
		xiaxian = intent.getStringExtra("dxiaxian");//下限
		gaoxian = intent.getStringExtra("gaoxian");//高线

		pondId = intent.getStringExtra("pondId");

		vpDeviceData = (ViewPager)findViewById(R.id.vpDeviceData);
		tvDeviceName = (TextView)findViewById(R.id.tvDeviceMainHeader);
		btnDeviceStart = (Button)findViewById(R.id.btnDeviceStart);
		btnDeviceStop = (Button)findViewById(R.id.btnDeviceStop);
		btnDeviceAuto = (Button)findViewById(R.id.btnDeviceAuto);
		btnDeviceSetting = (Button)findViewById(R.id.btnDeviceSetting);
		btnDeviceHisOperate = (Button)findViewById(R.id.btnDeviceHisOperate);
		btnSearchHisData = (Button)findViewById(R.id.btnSearchHisData);
		btnSensorAccuracy = (Button)findViewById(R.id.btnSensorAccuracy);

		tvDeviceName.setText(deviceName + "-" + AppUtil.getXmlStr(DeviceMainActivity.this, R.string.device_main_title));
		btnDeviceStart.setOnClickListener(this);
		btnDeviceStop.setOnClickListener(this);
		btnDeviceAuto.setOnClickListener(this);
		btnDeviceHisOperate.setOnClickListener(this);
		btnDeviceSetting.setOnClickListener(this);
		btnSearchHisData.setOnClickListener(this);
		btnSensorAccuracy.setOnClickListener(this);

		// The adapter is created once over the two lists, which are still empty. Pages appear only
		// after handleResult adds to the lists and messageHandler notifies the adapter.
		myViewPagerAdapter = new MyPagerAdapter(viewList, titleList);
		vpDeviceData.setAdapter(myViewPagerAdapter);
		// This listener drives lazy loading: reaching the last page asks for the day before it.
		vpDeviceData.setOnPageChangeListener(pageChangedListener);
	}

	/**
	 * 当刚进入时，提示是否完整设置。如果没设置需要进行设置
	 */
	private void checkFirstUse(){
		//对今天的日期进行操作
		Date date = new Date();
		// Formats today as text and passes it with 19 to TimeUtil.getDate. On ParseException the
		// stack trace is printed, and the threshold check below still runs.
		try {
			//取得的日期是19天的
			Date date1 = TimeUtil.getDate(dateFormat.format(date), 19);
			oldestDay = dateFormat.format(date1);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// If any one of the three thresholds is null or empty, the dialog is shown. It is not
		// cancelable, so the user must pick a button, and the cancel button finishes this
		// activity.
		if(shangxian == null || shangxian.equals("") || xiaxian == null || 
				xiaxian.equals("") || gaoxian == null || gaoxian.equals("")){//传过来的参数有空值的时候，需要进入提示界面
			isParamNull = true;//是null值
			new AlertDialog.Builder(this)
	        .setTitle(R.string.btn_sure)
	        .setMessage(R.string.device_first_use_hint)
			.setPositiveButton(R.string.device_instance_setting, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// In user mode this opens the parameter screen and finishes this one. In
					// visitor mode nothing runs and the dialog just closes, so the user stays
					// here.
					if(MyHomeDataService.isLoop){//用户模式下
						Intent toWorkParam = new Intent(DeviceMainActivity.this, WorkParamsActivity.class);
						toWorkParam.putExtra("deviceId", deviceId);
						startActivity(toWorkParam);
						finish();
					}else if(!MyHomeDataService.isLoop){//游客模式下
					}
				}
			})
			.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
	        .setCancelable(false)
	        .create()
	        .show();
		}
	}

	/**
	 * 是否需要屏蔽按钮等
	 */
	private void initControlsAndData(){
		// The device must report online as "01" and have a non-empty state. Otherwise the else
		// branch makes all three control buttons unclickable.
		if("01".equals(online) && state != null && !state.equals("")){
			// The zero padding below matters for small codes. For example, "0" becomes "0" and is
			// padded to "00000000", which ends in "00" (off), and "1" becomes "00000001", which
			// ends in "01" (on). Without padding neither would match. "A3" gives "10100011", which
			// ends in "11" (auto).
			String stateCode = Integer.toBinaryString(Integer.valueOf(state, 16));//十六进制转二进制
			int len = stateCode.length();
			for (int i = 0; i < 8 - len; i++) {//不足8位补0
				stateCode = "0" + stateCode;
			}

			// The button for the current mode is made unclickable and drawn with its pressed icon
			// and light blue text, so the mode already in force can't be sent again. The other two
			// buttons keep their listeners.
			if(stateCode.endsWith("11") || stateCode.endsWith("10")){//当前是自动模式
				btnDeviceAuto.setClickable(false);
				Resources res = getResources();
				Drawable img_state = res.getDrawable(R.drawable.btn_device_main_auto_press);
				img_state.setBounds(0, 0, img_state.getMinimumWidth(),img_state.getMinimumHeight());
				btnDeviceAuto.setCompoundDrawables(null, img_state, null, null);//设置控件四周图片
				btnDeviceAuto.setTextColor(res.getColor(R.color.lightblue));

			}else if(stateCode.endsWith("01")){//当前是开的状态
				btnDeviceStart.setClickable(false);
				Resources res = getResources();
				Drawable img_state = res.getDrawable(R.drawable.btn_device_main_start_press);
				img_state.setBounds(0, 0, img_state.getMinimumWidth(),img_state.getMinimumHeight());
				btnDeviceStart.setCompoundDrawables(null, img_state, null, null);//设置控件四周图片
				btnDeviceStart.setTextColor(res.getColor(R.color.lightblue));
			}else if(stateCode.endsWith("00")){//当前是关的状态
				btnDeviceStop.setClickable(false);
				Resources res = getResources();
				Drawable img_state = res.getDrawable(R.drawable.btn_device_main_stop_press);
				img_state.setBounds(0, 0, img_state.getMinimumWidth(),img_state.getMinimumHeight());
				btnDeviceStop.setCompoundDrawables(null, img_state, null, null);//设置控件四周图片
				btnDeviceStop.setTextColor(res.getColor(R.color.lightblue));
			}
		}else{
			btnDeviceStart.setClickable(false);
			btnDeviceStop.setClickable(false);
			btnDeviceAuto.setClickable(false);
		}

		// User mode sends the three-day request only when all thresholds were present. Visitor
		// mode always requests virtual data, with empty params.
		if(MyHomeDataService.isLoop && !isParamNull){//只有是用户模式下，并且设备参数不为空的情况下才能向服务器请求数据
			try{
				JSONObject params = new JSONObject();
				params.put("deviceId", deviceId);
				requestURL(params, "data/find3day1.do");
			}catch(Exception e){
				AppUtil.alertDialog(DeviceMainActivity.this, AppUtil.getXmlStr(DeviceMainActivity.this, R.string.network_error));
			}
		}else if(!MyHomeDataService.isLoop){//游客用户
			try{
				JSONObject params = new JSONObject();
				requestURL(params, "virtualDevice/find3day1.do");
			}catch(Exception e){
				AppUtil.alertDialog(DeviceMainActivity.this, AppUtil.getXmlStr(DeviceMainActivity.this, R.string.network_error));
			}
		}
	}

	/**
	 * 页面开始
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 页面暂停
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 处理返回的结果
	 */
	@Override
	protected void handleResult(String jsonStr) {
		try{
			// Every occurrence of the text null, including any inside string values, is turned
			// into {} before parsing, so JSON nulls parse as empty objects.
			JSONObject json = new JSONObject(jsonStr.replace("null", "{}"));
			if(json != null){
				// 1 adds one older day, 3 builds the first three pages, and 10 is a command
				// result. Any other type only reaches the adapter refresh after the switch.
				int type = json.getInt("type");
				switch (type) {
				case 1://获取一天的历史数据
					JSONArray singleData = json.getJSONArray("one");
					View viewSingle = View.inflate(this, R.layout.layout_viewpager, null);

					final LinearLayout temLayoutSingle = (LinearLayout)viewSingle.findViewById(R.id.llTemDataView);//温度
					final LinearLayout oxyLayoutSingle = (LinearLayout)viewSingle.findViewById(R.id.llOxyDataView);//氧气
					 //水温、氧气、开启时间、气象、
					TextView meanWater = (TextView) viewSingle.findViewById(R.id.meanWater);//水温
					TextView meanOxygen = (TextView) viewSingle.findViewById(R.id.meanOxygen);//氧气
					TextView bootTime = (TextView) viewSingle.findViewById(R.id.bootTime);//开启时间
					TextView tvPondWeatherMsg = (TextView)viewSingle.findViewById(R.id.tv_pondWeatherMsg);//气象信息

					temLayoutSingle.addView(AppUtil.temLineView(DeviceMainActivity.this, singleData));
					oxyLayoutSingle.addView(AppUtil.oxyLineView(DeviceMainActivity.this, singleData, shangxian, xiaxian, gaoxian));
					viewSingle.setBackgroundColor(Color.WHITE);

					// The three static AppUtil fields are read for this page and then set back to
					// "0", so the next page built starts from "0" and not from this page's values.
					meanWater.setText(AppUtil.meanWater);//平均水温
					meanOxygen.setText(AppUtil.meanOxygen);//平均氧气值
					bootTime.setText(AppUtil.bootTime);//开启时间
					AppUtil.meanWater = "0";
					AppUtil.meanOxygen = "0";
					AppUtil.bootTime = "0";

					viewList.add(viewSingle);
					Calendar calendar = Calendar.getInstance();
					// The page at position i shows today minus i days, so the new last page is dated
					// as many days back as its position: the day onPageSelected requested for it,
					// wherever the user has swiped since. Example: after the three initial pages,
					// reaching position 2 requests and titles today minus 3 days.
					calendar.add(Calendar.DAY_OF_YEAR, -(viewList.size() - 1));
					titleList.add(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));//右滑动就是滑动之前的一天
					// The weather text on each page goes to onClick's tv_pondWeatherMsg case,
					// which uses the current page's title as the date.
					tvPondWeatherMsg.setOnClickListener(this);
					// messageHandler refreshes the adapter and clears isLoad. The common message
					// after the switch sends a second refresh for the same reply.
					Message msg = new Message();
					msg.what = 1;
					messageHandler.sendMessage(msg);
					break;
				case 3://获取初始化历史数据
					// Arrays one, two and three fill positions 0, 1 and 2 in that order. This
					// matches the rule that the page at position i is i days back.
					JSONArray oneData = json.getJSONArray("one");
					JSONArray twoData = json.getJSONArray("two");
					JSONArray threeData = json.getJSONArray("three");

					View inflaterView = View.inflate(this, R.layout.layout_viewpager, null);
					LinearLayout temLayoutToday = (LinearLayout)inflaterView.findViewById(R.id.llTemDataView);
					LinearLayout oxyLayoutToday = (LinearLayout)inflaterView.findViewById(R.id.llOxyDataView);
					TextView meanWaterToday = (TextView) inflaterView.findViewById(R.id.meanWater);
					TextView meanOxygenToday = (TextView) inflaterView.findViewById(R.id.meanOxygen);
					TextView bootTimeToday = (TextView) inflaterView.findViewById(R.id.bootTime);
					TextView tvPondWeatherMsgToday = (TextView)inflaterView.findViewById(R.id.tv_pondWeatherMsg);

					temLayoutToday.addView(AppUtil.temLineView(DeviceMainActivity.this, oneData));
					oxyLayoutToday.addView(AppUtil.oxyLineView(DeviceMainActivity.this, oneData, shangxian, xiaxian, gaoxian));

					meanWaterToday.setText(String.valueOf(AppUtil.meanWater));
					meanOxygenToday.setText(String.valueOf(AppUtil.meanOxygen));
					bootTimeToday.setText(AppUtil.bootTime);
					AppUtil.meanWater = "0";
					AppUtil.meanOxygen = "0";
					AppUtil.bootTime = "0";

					inflaterView.setBackgroundColor(Color.WHITE);//设置滑动界面的背景色
					viewList.add(inflaterView);
					// These three titles come from string resources, not dates. onClick turns the
					// matching titles back into dates before opening the chart screen.
					titleList.add(AppUtil.getXmlStr(this, R.string.device_today));
					tvPondWeatherMsgToday.setOnClickListener(this);

					View view1 = View.inflate(this, R.layout.layout_viewpager, null);
					LinearLayout temLayoutYesterday = (LinearLayout)view1.findViewById(R.id.llTemDataView);
					LinearLayout oxyLayoutYesterday = (LinearLayout)view1.findViewById(R.id.llOxyDataView);
					TextView meanWaterYesterday = (TextView) view1.findViewById(R.id.meanWater);
					TextView meanOxygenYesterday = (TextView) view1.findViewById(R.id.meanOxygen);
					TextView bootTimeYesterday = (TextView) view1.findViewById(R.id.bootTime);
					TextView tvPondWeatherMsgYesterday = (TextView)view1.findViewById(R.id.tv_pondWeatherMsg);

					temLayoutYesterday.addView(AppUtil.temLineView(DeviceMainActivity.this, twoData));
					oxyLayoutYesterday.addView(AppUtil.oxyLineView(DeviceMainActivity.this, twoData, shangxian, xiaxian, gaoxian));

					meanWaterYesterday.setText(AppUtil.meanWater);//昨日的平均水温
					meanOxygenYesterday.setText(AppUtil.meanOxygen);//昨日的平均氧气值
					bootTimeYesterday.setText(AppUtil.bootTime);//昨日的开启时间
					AppUtil.meanWater = "0";
					AppUtil.meanOxygen = "0";
					AppUtil.bootTime = "0";

					view1.setBackgroundColor(Color.WHITE);//设置滑动界面的背景色
					viewList.add(view1);
					titleList.add(AppUtil.getXmlStr(this, R.string.device_yet));
					tvPondWeatherMsgYesterday.setOnClickListener(this);

					View view2 = View.inflate(this, R.layout.layout_viewpager, null);
					LinearLayout temLayoutDayBefore = (LinearLayout)view2.findViewById(R.id.llTemDataView);
					LinearLayout oxyLayoutDayBefore = (LinearLayout)view2.findViewById(R.id.llOxyDataView);
					TextView meanWaterDayBefore = (TextView) view2.findViewById(R.id.meanWater);
					TextView meanOxygenDayBefore = (TextView) view2.findViewById(R.id.meanOxygen);
					TextView bootTimeDayBefore = (TextView) view2.findViewById(R.id.bootTime);
					TextView tvPondWeatherMsgDayBefore = (TextView)view2.findViewById(R.id.tv_pondWeatherMsg);

					temLayoutDayBefore.addView(AppUtil.temLineView(DeviceMainActivity.this, threeData));
					oxyLayoutDayBefore.addView(AppUtil.oxyLineView(DeviceMainActivity.this, threeData, shangxian, xiaxian, gaoxian));

					meanWaterDayBefore.setText(AppUtil.meanWater);
					meanOxygenDayBefore.setText(AppUtil.meanOxygen);
					bootTimeDayBefore.setText(AppUtil.bootTime);//开启时间
					AppUtil.meanWater = "0";
					AppUtil.meanOxygen = "0";
					AppUtil.bootTime = "0";

					view2.setBackgroundColor(Color.WHITE);//设置滑动界面的背景色
					viewList.add(view2);
					titleList.add(AppUtil.getXmlStr(this, R.string.device_be_yet));
					tvPondWeatherMsgDayBefore.setOnClickListener(this);
					Message msg2 = new Message();
					msg2.what = 1;
					messageHandler.sendMessage(msg2);
					break;
				case 10://发送指令返回的结果
					// On success data carries the new hex state. For -1, 1 and 2 it is a message
					// that is shown as it is. Any other result shows nothing.
					int result = json.getInt("result");
					String data = json.getString("data");
					switch (result) {
					case 0:
						AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.device_ctl_sucess));
						// The button for the old state is reset to its normal look first, and then
						// the button for the new state is pressed. If old and new are the same
						// button, the pressed look set second is the one that stays.
						if(MyHomeDataService.isLoop){
							//改变按钮颜色等
							//改变原先的按钮颜色
							String oldStateCode = Integer.toBinaryString(Integer.valueOf(state, 16));//十六进制转二进制
							int oldLen = oldStateCode.length();
							for (int i = 0; i < 8 - oldLen; i++) {//不足8位补0
								oldStateCode = "0" + oldStateCode;
							}

							if(oldStateCode.endsWith("11") || oldStateCode.endsWith("10")){//当前是自动模式
								btnDeviceAuto.setClickable(true);
								Resources res = getResources();
								Drawable img_state = res.getDrawable(R.drawable.btn_device_main_auto_selector);
								img_state.setBounds(0, 0, img_state.getMinimumWidth(),img_state.getMinimumHeight());
								btnDeviceAuto.setCompoundDrawables(null, img_state, null, null);//设置控件四周图片
								btnDeviceAuto.setTextColor(res.getColor(R.drawable.text_device_main_btn_selector));
							}else if(oldStateCode.endsWith("01")){//当前是开的状态
								btnDeviceStart.setClickable(true);
								Resources res = getResources();
								Drawable img_state = res.getDrawable(R.drawable.btn_device_main_start_selector);
								img_state.setBounds(0, 0, img_state.getMinimumWidth(),img_state.getMinimumHeight());
								btnDeviceStart.setCompoundDrawables(null, img_state, null, null);//设置控件四周图片
								btnDeviceStart.setTextColor(res.getColor(R.drawable.text_device_main_btn_selector));
							}else if(oldStateCode.endsWith("00")){//当前是关的状态
								btnDeviceStop.setClickable(true);
								Resources res = getResources();
								Drawable img_state = res.getDrawable(R.drawable.btn_device_main_stop_selector);
								img_state.setBounds(0, 0, img_state.getMinimumWidth(),img_state.getMinimumHeight());
								btnDeviceStop.setCompoundDrawables(null, img_state, null, null);//设置控件四周图片
								btnDeviceStop.setTextColor(res.getColor(R.drawable.text_device_main_btn_selector));
							}
							String newStateCode = Integer.toBinaryString(Integer.valueOf(data, 16));//十六进制转二进制
							int newLen = newStateCode.length();
							for (int i = 0; i < 8 - newLen; i++) {//不足8位补0
								newStateCode = "0" + newStateCode;
							}

							if(newStateCode.endsWith("11") || newStateCode.endsWith("10")){//当前是自动模式
								btnDeviceAuto.setClickable(false);
								Resources res = getResources();
								Drawable img_state = res.getDrawable(R.drawable.btn_device_main_auto_press);
								img_state.setBounds(0, 0, img_state.getMinimumWidth(),img_state.getMinimumHeight());
								btnDeviceAuto.setCompoundDrawables(null, img_state, null, null);//设置控件四周图片
								btnDeviceAuto.setTextColor(res.getColor(R.color.lightblue));
							}else if(newStateCode.endsWith("01")){//当前是开的状态
								btnDeviceStart.setClickable(false);
								btnDeviceStop.setOnClickListener(this);
								btnDeviceAuto.setOnClickListener(this);
								Resources res = getResources();
								Drawable img_state = res.getDrawable(R.drawable.btn_device_main_start_press);
								img_state.setBounds(0, 0, img_state.getMinimumWidth(),img_state.getMinimumHeight());
								btnDeviceStart.setCompoundDrawables(null, img_state, null, null);//设置控件四周图片
								btnDeviceStart.setTextColor(res.getColor(R.color.lightblue));

							}else if(newStateCode.endsWith("00")){//当前是关的状态
								btnDeviceStop.setClickable(false);
								Resources res = getResources();
								Drawable img_state = res.getDrawable(R.drawable.btn_device_main_stop_press);
								img_state.setBounds(0, 0, img_state.getMinimumWidth(),img_state.getMinimumHeight());
								btnDeviceStop.setCompoundDrawables(null, img_state, null, null);//设置控件四周图片
								btnDeviceStop.setTextColor(res.getColor(R.color.lightblue));
							}
							// Storing the reply as state lets the next successful command reset
							// the correct button. Setting lastCommandTime starts the 2000 ms click
							// window.
							state = data;
							lastCommandTime = System.currentTimeMillis();

							//程序延时16s后刷新首页数据
							new Thread(new Runnable(){
								@Override
								public void run() {
									try{
										Thread.sleep(16000);
										HttpClient httpclient = new DefaultHttpClient();
										URI uri = new URI(AppUtil.url(AppUtil.URL_PREFIX + "home/mydata1.do"));
										HttpPost httppost = new HttpPost(uri);
										// Socket and connection timeouts are both 60000 ms.
										httppost.getParams().setParameter("http.socket.timeout", 60000);
										httppost.getParams().setParameter("http.connection.timeout", 60000);
										httppost.getParams().setParameter("Content-type", "text/html;charset=utf-8");
										httppost.setHeader("Cookie", "JSESSIONID="+AppUtil.verifyCode);

										HttpResponse response = httpclient.execute(httppost);
										int httpCode = response.getStatusLine().getStatusCode();
										// A non-200 status or an empty body sends no broadcast.
										// Any exception in this thread is only printed.
										if(200 == httpCode){
											InputStream is=response.getEntity().getContent();
											BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
											StringBuffer sb = new StringBuffer();
											String result="";
											while ((result = br.readLine()) != null) {
										          sb.append(result);
									        }
											br.close();
								   			if(sb != null && !"".equals(sb.toString())){//发送广播通知首页
												Intent resultIntent = new Intent();
												resultIntent.putExtra("jsonStr", sb.toString());
												resultIntent.setAction(AppUtil.actionMyHomeData);
												sendBroadcast(resultIntent);
								   			}
										}
										httpclient.getConnectionManager().shutdown();
									}catch (Exception e) {
										e.printStackTrace();
									}
								}
						   }).start();
						}else if(!MyHomeDataService.isLoop){//游客模式下

							// Visitor mode has no real status code. All three buttons are first
							// drawn in their normal look, and then the one named by clickId is
							// pressed. Each clickId branch sets all three clickable flags; with -1
							// none of those branches runs, and the buttons only get their normal
							// drawables and text color.
							Resources res1 = getResources();
							Drawable img_state1 = res1.getDrawable(R.drawable.btn_device_main_auto_selector);
							img_state1.setBounds(0, 0, img_state1.getMinimumWidth(),img_state1.getMinimumHeight());
							btnDeviceAuto.setCompoundDrawables(null, img_state1, null, null);//设置控件四周图片
							btnDeviceAuto.setTextColor(res1.getColor(R.drawable.text_device_main_btn_selector));

							btnDeviceStart.setClickable(true);
							Resources res2 = getResources();
							Drawable img_state2 = res2.getDrawable(R.drawable.btn_device_main_start_selector);
							img_state2.setBounds(0, 0, img_state2.getMinimumWidth(),img_state2.getMinimumHeight());
							btnDeviceStart.setCompoundDrawables(null, img_state2, null, null);//设置控件四周图片
							btnDeviceStart.setTextColor(res2.getColor(R.drawable.text_device_main_btn_selector));

							Resources res3 = getResources();
							Drawable img_state3 = res3.getDrawable(R.drawable.btn_device_main_stop_selector);
							img_state3.setBounds(0, 0, img_state3.getMinimumWidth(),img_state3.getMinimumHeight());
							btnDeviceStop.setCompoundDrawables(null, img_state3, null, null);//设置控件四周图片
							btnDeviceStop.setTextColor(res3.getColor(R.drawable.text_device_main_btn_selector));

							if(clickId == 0){//当前是关的状态
								btnDeviceStart.setClickable(true);
								btnDeviceStop.setClickable(false);
								btnDeviceAuto.setClickable(true);
								Resources res = getResources();
								Drawable img_state = res.getDrawable(R.drawable.btn_device_main_stop_press);
								img_state.setBounds(0, 0, img_state.getMinimumWidth(),img_state.getMinimumHeight());
								btnDeviceStop.setCompoundDrawables(null, img_state, null, null);//设置控件四周图片
								btnDeviceStop.setTextColor(res.getColor(R.color.lightblue));
							}else if(clickId == 1){//当前是开的状态
								btnDeviceStart.setClickable(false);
								btnDeviceStop.setClickable(true);
								btnDeviceAuto.setClickable(true);
								Resources res = getResources();
								Drawable img_state = res.getDrawable(R.drawable.btn_device_main_start_press);
								img_state.setBounds(0, 0, img_state.getMinimumWidth(),img_state.getMinimumHeight());
								btnDeviceStart.setCompoundDrawables(null, img_state, null, null);//设置控件四周图片
								btnDeviceStart.setTextColor(res.getColor(R.color.lightblue));
							}else if(clickId == 2){//当前是自动模式
								btnDeviceStart.setClickable(true);
								btnDeviceStop.setClickable(true);
								btnDeviceAuto.setClickable(false);
								Resources res = getResources();
								Drawable img_state = res.getDrawable(R.drawable.btn_device_main_auto_press);
								img_state.setBounds(0, 0, img_state.getMinimumWidth(),img_state.getMinimumHeight());
								btnDeviceAuto.setCompoundDrawables(null, img_state, null, null);//设置控件四周图片
								btnDeviceAuto.setTextColor(res.getColor(R.color.lightblue));
							}
						}
						break;
					case -1:
						AppUtil.alertDialog(this, data);
						break;
					case 2:
						AppUtil.alertDialog(this, data);
						break;
					case 1:
						AppUtil.alertDialog(this, data);
						break;
					default:
						break;
					}
				default:
					break;
				}

				// This message is sent for every reply that parses, whatever its type, so the
				// adapter is refreshed and isLoad is cleared even for type 10 and unknown types.
				Message msg = new Message();
				msg.what = 1;
				messageHandler.sendMessage(msg);
			}
		}catch (Exception e) {
			e.printStackTrace();
			AppUtil.alertDialog(DeviceMainActivity.this, AppUtil.getXmlStr(DeviceMainActivity.this, R.string.no_connect_to_server));
		}
		//执行release方法
		release();
	}

	/**
	 * Also ends a pending next-day request, answered or failed, so that reaching the last page again
	 * can ask for the day once more.
	 */
	@Override
	protected void release() {
		isLoad = false;
		super.release();
	}

	/**
	 * The handler is created when the activity is constructed, on the main thread, so
	 * handleMessage runs there and may touch the adapter. Only what == 1 does anything.
	 */
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				myViewPagerAdapter.notifyDataSetChanged();
				isLoad = false;
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 可以在此对下一个页面进行加载
	 */
	private ViewPager.OnPageChangeListener pageChangedListener = new ViewPager.OnPageChangeListener(){

		@Override
		public void onPageScrollStateChanged(int state) {}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageSelected(int position) {
			curPosition = position;
			Calendar calendar = Calendar.getInstance();
			// Only selecting the last page loads more. Example: with six pages, selecting position
			// 5 asks for today minus 6 days.
			if(position == viewList.size() - 1){//到达最后一个页面
				if(MyHomeDataService.isLoop){//只有是用户模式下,才能向服务器请求数据
					JSONObject params = new JSONObject();
					try{
						calendar.add(Calendar.DAY_OF_YEAR, -(curPosition + 1));//得到下一页对应的日期
						// Paging stops when the next date equals oldestDay, which checkFirstUse
						// sets. If that date could not be computed, oldestDay stays "" and this
						// check never matches.
						if(oldestDay.equals(dateFormat.format(calendar.getTime()))){
							AppUtil.alertDialog(DeviceMainActivity.this, AppUtil.getXmlStr(DeviceMainActivity.this, R.string.device_more_history));
						}else if(!isLoad){
							params.put("deviceId", deviceId);
							params.put("daytime", dateFormat.format(calendar.getTime()));
							isLoad = true;
							requestURL(params, "data/find1day.do");
						}
					}catch(Exception e){
						AppUtil.alertDialog(DeviceMainActivity.this, AppUtil.getXmlStr(DeviceMainActivity.this, R.string.network_error));
					}
				}else if(!MyHomeDataService.isLoop){
					// Visitor mode asks again each time the last page is reached, with empty
					// params, without the isLoad guard or the oldestDay stop.
					JSONObject params = new JSONObject();
					requestURL(params, "virtualDevice/find1day.do");
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		// This handles both the fixed buttons and the weather TextView on each page that
		// handleResult registered.
		switch (v.getId()) {
		case R.id.btnSensorAccuracy://传感器校准
			Intent toSensor = new Intent(DeviceMainActivity.this, DeviceSenSorAcyActivity.class);
			toSensor.putExtra("deviceId", deviceId);
			toSensor.putExtra("deviceName", deviceName);
			startActivity(toSensor);
			break;
		case R.id.btnSearchHisData://查询历史数据
			if(MyHomeDataService.isLoop){//用户模式下
				Intent hisDataIntent = new Intent(DeviceMainActivity.this, DeviceDataHisActivity.class);
				hisDataIntent.putExtra("deviceId", deviceId);
				hisDataIntent.putExtra("deviceName", deviceName);
				hisDataIntent.putExtra("shangxian", shangxian);
				hisDataIntent.putExtra("xiaxian", xiaxian);
				hisDataIntent.putExtra("gaoxian", gaoxian);
				startActivity(hisDataIntent);
			}else if(!MyHomeDataService.isLoop){//游客模式
				AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.is_visitor));
			}
			break;
		case R.id.btnDeviceStart://设备开启按钮
			clickTime = System.currentTimeMillis();
			// Clicks within 2000 ms of the last successful user-mode command are refused before
			// any dialog is shown.
			if(clickTime - lastCommandTime <= 2000){//间隔小于两秒
				AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.device_opre_often));
			}else{
				// When AppUtil.isTimerDeviceMain returns true for this device, only the is_correct
				// message is shown and no command is offered.
				if(AppUtil.isTimerDeviceMain(deviceId)){
					AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.is_correct));
				}else{
					new AlertDialog.Builder(this)
			        .setTitle(R.string.btn_sure)
			        .setMessage(R.string.device_sure_ctrl_start)
					.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The user-mode command differs between the three buttons only in
							// params: "01" for start here, "00" for stop and "02" for auto. The
							// reply comes back as type 10.
							JSONObject params = new JSONObject();
							if(MyHomeDataService.isLoop){//只有是用户模式下才发送
								try{
									params.put("deviceId", deviceId);
									params.put("requestCode", "11");
									params.put("responseCode", "91");
									params.put("deviceType", 3);
									params.put("params", "01");
									requestURL(params, "command/send.do");
								}catch(Exception e){
									AppUtil.alertDialog(DeviceMainActivity.this, AppUtil.getXmlStr(DeviceMainActivity.this, R.string.network_error));
								}
							}else if(!MyHomeDataService.isLoop){//游客模式下
								// clickId is set before the request so that the visitor branch of
								// the type-10 reply knows which button to press.
								clickId = 1;
								requestURL(params, "virtualDevice/send.do");
							}
						}
					}).setNegativeButton(R.string.btn_cancel, null)
			        .create()
			        .show();
					// This runs as soon as the dialog is shown, before the user confirms or
					// cancels.
					AppUtil.changeDevice = true;//改变界面数据
				}
			}
			break;
		case R.id.btnDeviceStop://设备关闭按钮
			clickTime = System.currentTimeMillis();
			if(clickTime - lastCommandTime <= 2000){//间隔小于两秒
				AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.device_opre_often));
			}else{
				if(AppUtil.isTimerDeviceMain(deviceId)){
					AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.is_correct));
				}else{
					new AlertDialog.Builder(this)
			        .setTitle(R.string.btn_sure)
			        .setMessage(R.string.device_sure_ctrl_stop)
					.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							JSONObject params = new JSONObject();
							if(MyHomeDataService.isLoop){//是用户模式下
								try{
									params.put("deviceId", deviceId);
									params.put("requestCode", "11");
									params.put("responseCode", "91");
									params.put("params", "00");
									params.put("deviceType", 3);
									requestURL(params, "command/send.do");
								}catch(Exception e){
									AppUtil.alertDialog(DeviceMainActivity.this, AppUtil.getXmlStr(DeviceMainActivity.this, R.string.network_error));
								}
							}else if(!MyHomeDataService.isLoop){
								// Stop is recorded as clickId 0 for the visitor reply.
								clickId = 0;
								requestURL(params, "virtualDevice/send.do");
							}
						}
					}).setNegativeButton(R.string.btn_cancel, null).create().show();
					AppUtil.changeDevice = true;//改变界面数据
				}
			}
			break;
		case R.id.btnDeviceAuto://设备自动按钮
			clickTime = System.currentTimeMillis();
			if(clickTime - lastCommandTime <= 2000){//间隔小于两秒
				AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.device_opre_often));
			}else{
				if(AppUtil.isTimerDeviceMain(deviceId)){
					AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.is_correct));
				}else{
					new AlertDialog.Builder(this)
			        .setTitle(R.string.btn_sure)
			        .setMessage(R.string.device_sure_ctrl_auto)
					.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							JSONObject params = new JSONObject();
							if(MyHomeDataService.isLoop){
								try{
									params.put("deviceId", deviceId);
									params.put("requestCode", "11");
									params.put("responseCode", "91");
									params.put("params", "02");
									params.put("deviceType", 3);
									requestURL(params, "command/send.do");

								}catch(Exception e){
									AppUtil.alertDialog(DeviceMainActivity.this, AppUtil.getXmlStr(DeviceMainActivity.this, R.string.network_error));
								}
							}else if(!MyHomeDataService.isLoop){
								// Auto is recorded as clickId 2 for the visitor reply.
								clickId = 2;
								requestURL(params, "virtualDevice/send.do");
							}
						}
					}).setNegativeButton(R.string.btn_cancel, null).create().show();
					AppUtil.changeDevice = true;//改变界面数据
				}
			}
			break;
		case R.id.btnDeviceSetting://设备设置按钮
			if(MyHomeDataService.isLoop){//用户模式下
				Intent settingIntent = new Intent(DeviceMainActivity.this, SettingsMainActivity.class);
				settingIntent.putExtra("deviceId", deviceId);
				settingIntent.putExtra("deviceName", deviceName);
				startActivity(settingIntent);
			}else if(!MyHomeDataService.isLoop){
				AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.is_visitor));
			}
			break;
		case R.id.btnDeviceHisOperate://设备历史操作按钮
			if(MyHomeDataService.isLoop){//用户模式下
				Intent hisOperateIntent = new Intent(DeviceMainActivity.this, OperateHisActivity.class);
				hisOperateIntent.putExtra("deviceId", deviceId);
				hisOperateIntent.putExtra("deviceName", deviceName);
				startActivity(hisOperateIntent);
			}else if(!MyHomeDataService.isLoop){//游客模式
				AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.is_visitor));
			}
			break;
		case R.id.tv_pondWeatherMsg:
			Intent toPondAchart =  new Intent(DeviceMainActivity.this, PondAchartActivity.class);
			// The current page's title is either a yyyy-MM-dd date from a type-1 page or one of
			// the resource titles of the first three pages.
			String dateStr = (String)myViewPagerAdapter.getPageTitle(vpDeviceData.getCurrentItem());
			if(dateStr != null){
				// The matching titles are turned into dates by going back in milliseconds. One day
				// is 24*60*60*1000 = 86400000 ms, and two days are 172800000 ms, which still fits
				// in an int. Titles that match none of these literals pass through unchanged.
				if(dateStr.equals("今天") || dateStr.equals("Today")){
					dateStr = TimeUtil.getYMDTime(System.currentTimeMillis());
				}else if(dateStr.equals("昨天") || dateStr.equals("Yesterday")){
					dateStr = TimeUtil.getYMDTime(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
				}else if(dateStr.equals("前天") || dateStr.equals("The day before")){
					dateStr = TimeUtil.getYMDTime(System.currentTimeMillis() - 24 * 60 * 60 * 1000 * 2);
				}
			}
			toPondAchart.putExtra("deviceId", deviceId);
			toPondAchart.putExtra("dateTime", dateStr);
			toPondAchart.putExtra("top", shangxian);//上限
			toPondAchart.putExtra("bottom", xiaxian);//下限
			toPondAchart.putExtra("high", gaoxian);//高线
			toPondAchart.putExtra("pondId", pondId);
			startActivity(toPondAchart);
			break;
		default:
			break;
		}
	}
}
