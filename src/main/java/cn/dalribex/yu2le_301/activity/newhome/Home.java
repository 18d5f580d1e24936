/*
 * Shows the home screen: a list of ponds with their devices and oxygen and temperature readings,
 * the current area name, cached weather and a notice line. Startup runs onCreate, then init for
 * views and listeners, then setVal, which fills empty AppUtil statics from the "wiseiotlogin"
 * preferences, then turnOnService, then getHomeData, which requests pond data and reads area and
 * weather rows from the local database. Pond data arrives either as a JSON reply parsed in
 * handleResult or as a List<JSONObject> in handler message 1. Both paths rebuild plist, publish it
 * to AppUtil.pondList and refresh the EAdapter. The handler also runs follow-up steps: layout
 * updates (20), a delayed weather retry (25), a notice request (30) and a refetch after a device
 * command (10). AppUtil and MyHomeDataService static flags carry shared state, which onResume and
 * onClick read and reset to decide when to refetch.
 */
package cn.dalribex.yu2le_301.activity.newhome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.MyApplicationAdapter;
import cn.dalribex.yu2le_301.activity.device.DeviceMainActivity;
import cn.dalribex.yu2le_301.activity.newpond.cache.ImageLoader;
import cn.dalribex.yu2le_301.activity.system.AreaActivity;
import cn.dalribex.yu2le_301.activity.system.Body;
import cn.dalribex.yu2le_301.activity.system.GetNotesDao;
import cn.dalribex.yu2le_301.activity.system.UpdateUserMsgActivity;
import cn.dalribex.yu2le_301.activity.system.UserGuideActivity;
import cn.dalribex.yu2le_301.activity.system.WeatherActivity;
import cn.dalribex.yu2le_301.db.DBOpenHelper;
import cn.dalribex.yu2le_301.receiver.KeepRingReceive;
import cn.dalribex.yu2le_301.receiver.MyHomeDataReceiver;
import cn.dalribex.yu2le_301.service.BaiduWeatherService;
import cn.dalribex.yu2le_301.service.MyHomeDataService;
import cn.dalribex.yu2le_301.service.RingService;
import cn.dalribex.yu2le_301.utils.AppUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Home extends AppActivity implements View.OnClickListener
{
	/**
	 * Used three ways: as the request code for UpdateUserMsgActivity, as the result code
	 * onActivityResult expects, and as the handler message what that refetches home data after a
	 * successful device command.
	 */
	public static final int ResultCode = 10;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 means the first press
	 * always toasts, because the current time is far more than 2000 ms after 0.
	 */
	private long lastBackTime = 0;
	private ExpandableListView lvMain = null;
	private TextView activityCity = null;
	private ImageButton activityShare = null;
	private TextView home_weather = null;
	private TextView home_date = null;
	/**
	 * The last weather line, date line and icon URL are kept in fields so getHomeData can draw
	 * them again after its area lookups finish.
	 */
	private String weatherText = "";
	private String dateText = "";
	private String picUrl = "";
	Drawable duoyun = null;
	private Message mssg = null;
	DBOpenHelper dbhelper;
	/**
	 * Shared database handle; getHomeData and onResume close it in their finally blocks, so each
	 * later reader must call getReadableDatabase again before querying.
	 */
	private SQLiteDatabase db = null;
	/**
	 * Area name resolved from txareas; it starts empty, and the label logic treats empty as "show
	 * the saved cityName".
	 */
	private String city = "";
	private ImageLoader loader;
	private ImageView home_img;
	private EAdapter adapter = null;
	/**
	 * Current ponds in display order; each update replaces the whole list, and the child-click
	 * listener reads it by group position at click time, so clicks follow the newest list.
	 */
	private List<Pond> plist = null;
	/**
	 * Raw pond objects taken from handler message 1 before they are parsed into Pond and Device
	 * objects.
	 */
	private List<JSONObject> list = null;
	private MyHomeDataReceiver receiver = null;
	private KeepRingReceive ringReceive = null;
	private String userName = "";
	private View tv_hint;
	private View lyt_weather;
	/**
	 * startTime marks the last area and weather refresh; onResume sets endTime and re-reads the
	 * cache when more than 3000 ms lie between them.
	 */
	private long startTime, endTime;
	private TextView tv_look, tv_look_exit,tvNotice;
	/**
	 * Per Home, so a Home opened again after a new login registers its own receivers; onDestroy
	 * unregisters them.
	 */
	private boolean isRegReceiver = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// Stores this activity in RingService's static mCt; onResume repeats the assignment so the
		// field tracks the Home that is currently resumed.
		RingService.mCt = Home.this;
		MyApplicationAdapter.getInstanse().addActivity(this);
		// Order matters: init must find the views first, setVal loads the area codes and action
		// names, and getHomeData needs both.
		init();
		setVal();
		turnOnService();
		getHomeData();
		
	}

	/**
	 * Creates the database helper and image loader, opens a readable database for getHomeData,
	 * finds the views and sends clicks on five of them to onClick.
	 */
	private void init()
	{
		dbhelper = new DBOpenHelper(this);
		loader = new ImageLoader(this);
		db = dbhelper.getReadableDatabase();
		activityCity = (TextView) findViewById(R.id.activity_city);
		activityShare = (ImageButton) findViewById(R.id.activity_share);
		home_weather = (TextView) findViewById(R.id.home_weather);
		home_img = (ImageView) findViewById(R.id.home_img);
		home_date = (TextView) findViewById(R.id.home_date);
		lvMain = (ExpandableListView) findViewById(R.id.lvMainPond);
		tv_hint = findViewById(R.id.tv_home_hint);
		tv_look = (TextView) findViewById(R.id.tv_user_look);
		tv_look_exit = (TextView) findViewById(R.id.tv_look_exit);
		lyt_weather = findViewById(R.id.lyt_weather);
		tvNotice=(TextView) findViewById(R.id.home_notice);
		activityCity.setOnClickListener(this);
		activityShare.setOnClickListener(this);
		tv_look.setOnClickListener(this);
		tv_look_exit.setOnClickListener(this);
		lyt_weather.setOnClickListener(this);
	}

	/**
	 * Each AppUtil static is filled only when it is null or empty, so values already set in this
	 * process take precedence over the stored preferences. The area codes come from cityNum
	 * (province), cityNum1 (city) and cityNum2 (county). The two broadcast actions get fixed
	 * defaults, which onStart uses for its receivers.
	 */
	private void setVal()
	{
		sp = Home.this.getSharedPreferences("wiseiotlogin", Activity.MODE_PRIVATE);
		if(AppUtil.loginId == null || AppUtil.loginId.equals(""))
		{
			AppUtil.loginId = sp.getString("loginId", "");
		}
		
		if(AppUtil.county == null || AppUtil.county.equals(""))
		{
			AppUtil.county = sp.getString("cityNum2", "");
		}
		
		if(AppUtil.city == null || AppUtil.city.equals(""))
		{
			AppUtil.city = sp.getString("cityNum1", "");
		}
		
		if(AppUtil.province == null || AppUtil.province.equals(""))
		{
			AppUtil.province = sp.getString("cityNum", "");
		}
		
		if(AppUtil.actionMyHomeData==null || AppUtil.actionMyHomeData.equals(""))
		{
			AppUtil.actionMyHomeData="cn.jzidea.wiseiot.myhomedata";
		}
		if(AppUtil.actionRing==null || AppUtil.actionRing.equals(""))
		{
			AppUtil.actionRing="cn.jzidea.wiseiot.ring";
		}
	}
	
	/**
	 * 开启服务
	 */
	private void turnOnService()
	{
		// AppUtil.isExistService guards the whole process, so a Home created again in the same
		// process does not start the three services a second time.
		if(!AppUtil.isExistService)
		{
			Intent serviceIntent = new Intent(Home.this, MyHomeDataService.class);
			startService(serviceIntent);
			Intent weatherService = new Intent(Home.this, BaiduWeatherService.class);
			startService(weatherService);
			Intent ringIntent = new Intent(Home.this, RingService.class);
			startService(ringIntent);
			AppUtil.isExistService = true;
		}
	}
	
	/**
	 * Builds five grid entries, each pairing a drawable with a label. A SimpleAdapter maps the
	 * ItemImage and ItemText keys onto the matching views of the grid_item layout.
	 */
	private void setGrideView()
	{
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 1; i < 6; i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			if(i == 1)
			{
				map.put("ItemImage", R.drawable.zhenyu);
				map.put("ItemText", "view1");
			}
			if(i == 2)
			{
				map.put("ItemImage", R.drawable.wu);
				map.put("ItemText", "view2");
			}
			if(i == 3)
			{
				map.put("ItemImage", R.drawable.yujiaxue);
				map.put("ItemText", "view3");
			}
			if(i == 4)
			{
				map.put("ItemImage", R.drawable.yu);
				map.put("ItemText", "view4");
			}
			if(i == 5)
			{
				map.put("ItemImage", R.drawable.xue);
				map.put("ItemText", "view5");
			}
			lstImageItem.add(map);
		}
		// 生成适配器的ImageItem 与动态数组的元素相对应
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem, R.layout.grid_item, new String[] { "ItemImage", "ItemText" }, new int[] { R.id.ItemImage, R.id.ItemText });
	}

	/**
	 * Requests pond data, then resolves the area name and today's weather from the local database
	 * and fills the header. The area code is chosen in this order: AppUtil.city unless it is "0",
	 * else county unless it is "0", else province; for example, city "0" with county "X" looks up
	 * X. If no txareas row matches, the method returns after closing its resources, so the labels,
	 * startTime and the profile check are all skipped.
	 */
	@SuppressWarnings("unchecked")
	private void getHomeData()
	{
		Cursor cursor = null;
		Cursor cursorweather = null;
		// 获取屏幕分辨率
		Display display = this.getWindowManager().getDefaultDisplay();
		Point outSize = new Point();
		display.getSize(outSize);
		// Screen width is published through AppUtil.ScreenWidthnew for code that reads it there.
		AppUtil.ScreenWidthnew = outSize.x;
		try
		{
			JSONObject json = new JSONObject();
			// requestURL comes from AppActivity; replies that carry a result field are parsed by
			// the handleResult override below.
			requestURL(json, "home/mydata1.do");
			if(!AppUtil.city.equals("0"))
			{
				cursor = db.rawQuery("select name from txareas where code=?", new String[] { AppUtil.city });
			}
			else
			{
				if(!AppUtil.county.equals("0"))
				{
					cursor = db.rawQuery("select name from txareas where code=?", new String[] { AppUtil.county });
				}
				else
				{
					cursor = db.rawQuery("select name from txareas where code=?", new String[] { AppUtil.province });
				}
			}
			if(cursor != null && cursor.getCount() != 0)
			{
				cursor.moveToFirst();
				city = cursor.getString(cursor.getColumnIndex("name"));
				// Weather is cached per user in txweather. Only the results column of the first
				// row is parsed, and the first Body in that list is taken as today's weather.
				cursorweather = db.rawQuery("select * from txweather where userid=?", new String[] { AppUtil.loginId });
				List<Body> list2 = null;
				String json_result = "";
				if(cursorweather.getCount() > 0)
				{
					String weatherMsg = null;
					boolean weatherFlag = false;
					if(cursorweather.moveToFirst())
					{
						for (int i = 0; i < 1; i++)
						{
							json_result = cursorweather.getString(cursorweather.getColumnIndex("results"));
							list2 = (List<Body>) GetNotesDao.getList(json_result);
						}
					}
					if(list2 != null && list2.size() > 0)
					{
						Body todayWeather = list2.get(0);
						// When the cached JSON contains "cod", the header shows only the weather
						// text plus a "Speed:" wind line. Otherwise weather, temperature and wind
						// are joined on one line and the date goes on the second.
						if(json_result.contains("cod"))
						{
							weatherText = todayWeather.getWeather();
							dateText = "Speed:" + todayWeather.getWind();
						}
						else
						{
							weatherText = todayWeather.getWeather() + todayWeather.getTem() + todayWeather.getWind();
							dateText = todayWeather.getDate();
						}
						picUrl = todayWeather.getDayPictureUrl();
						home_weather.setText(weatherText);
						home_date.setText(dateText);
						loader.DisplayImage(picUrl, home_img);
					}
					else
					{
						if(weatherFlag)
						{
							home_weather.setText(weatherMsg);
						}
					}
				}
				else
				{
					// With no cached weather yet, the loading text is shown and message 25 is
					// sent, which re-reads the cache once after 5000 ms.
					home_weather.setText(AppUtil.getXmlStr(this, R.string.now_loading));
					mssg = new Message();
					mssg.what = 25;
					handler.sendMessage(mssg);
					weatherText = AppUtil.getXmlStr(this, R.string.now_loading);
				}
			}
			else
			{
				// 找不到所在地区时不再继续
				return;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
			if(cursorweather != null)
			{
				cursorweather.close();
			}
			// The database is closed here, so the second phase below opens it again.
			if(db != null)
			{
				db.close();
			}
		}
		sp = Home.this.getSharedPreferences("wiseiotlogin", Activity.MODE_PRIVATE);
		String savedCity = sp.getString("cityName", "");
		userName=sp.getString("userName", "");
		db = dbhelper.getReadableDatabase();
		try
		{
			// Second lookup: when the resolved name does not end with 市, the county row's name
			// replaces it. Both branches query the county code. Failures such as an empty cursor
			// are swallowed, so city keeps its earlier value.
			if(!AppUtil.county.equals("0") && !city.endsWith("市"))
			{
				try
				{
					cursor = db.rawQuery("select name from txareas where code=?", new String[] { AppUtil.county });
					cursor.moveToFirst();
					city = cursor.getString(cursor.getColumnIndex("name"));
				}
				catch (Exception e)
				{
				}
			}
			else
			{
				if(!city.endsWith("市"))
				{
					try
					{
						cursor = db.rawQuery("select name from txareas where code=?", new String[] { AppUtil.county });
						cursor.moveToFirst();
						city = cursor.getString(cursor.getColumnIndex("name"));
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
			if(db.isOpen())
			{
				db.close();
			}
		}
		// Label rule: an empty or unchanged lookup keeps the saved cityName, if there is one; a
		// different non-empty lookup wins. For example, saved "A" with lookup "B" shows B, and
		// saved "A" with lookup "" shows A.
		if(city.equals("") || savedCity.equals(city))
		{
			if(!savedCity.equals(""))
			{
				activityCity.setText(savedCity);
			}
		}
		else
		{
			activityCity.setText(city);
		}
		// Starts the 3000 ms window that onResume uses to decide whether to re-read the cached
		// area and weather.
		startTime = System.currentTimeMillis();
		home_weather.setText(weatherText);
		home_date.setText(dateText);
		loader.DisplayImage(picUrl, home_img);
		// A stored userName that is empty or equal to the loginId counts as an unfinished profile,
		// so the profile screen opens with request code 10.
		if(AppUtil.loginId.equals(userName)||userName.equals(""))
		{
			Intent it = new Intent();
			it.setClass(this, UpdateUserMsgActivity.class);
			startActivityForResult(it, ResultCode);
		}
	}

	/**
	 * Parses replies by result code. Result 0 with a type forwards the type to the handler; result
	 * 0 without a type rebuilds plist from the data array, and in both cases message 30 then
	 * requests the notice. Result 2 with a type shows the device-control failure dialog, and
	 * result 12 fills the notice line. Afterwards the adapter is created or refreshed. Any
	 * exception, including one raised while updating the list, shows the connection-error dialog.
	 */
	@Override
	protected void handleResult(String jsonStr)
	{
		try
		{
			JSONObject json = new JSONObject(jsonStr);
			if(json != null)
			{
				if(json.getInt("result") == 0)
				{
					Pond pond = null;
					if(json.has("type"))
					{
						Message msg = new Message();
						// For example, type 10 equals ResultCode, and that handler case refetches
						// home data and shows the success dialog.
						msg.what = json.getInt("type");
						handler.sendMessage(msg);
					}
					else
					{
						JSONArray ja = json.getJSONArray("data");
						int pondCount = ja.length();
						plist = new ArrayList<Pond>();
						for (int i = 0; i < pondCount; i++)
						{
							List<Device> devicelist = new ArrayList<Device>();
							JSONObject pondJson = ja.getJSONObject(i);
							JSONArray allList = new JSONArray();
							if(pondJson.has("allList"))
							{
								allList = pondJson.getJSONArray("allList");
							}
							String pondId = pondJson.optString("pondId");
							String pondName = pondJson.optString("pondName");
							int pond_online_devicecount = 0;
							for (int j = 0; j < allList.length(); j++)
							{
								JSONObject deviceJson = allList.getJSONObject(j);
								// Device objects with 8 or fewer keys are skipped, so they count
								// neither in the total nor as online. For example, three entries
								// of which one has exactly 8 keys give a total of "2".
								if(deviceJson.length() > 8)
								{
									Device d = new Device();
									String bugcode = deviceJson.optString("bugCode");
									String deviceId = deviceJson.optString("deviceId");
									String devicename = deviceJson.optString("deviceName");
									String msgtime = deviceJson.optString("msgTime");
									String newtime = deviceJson.optString("newtime");
									String online = deviceJson.optString("online");
									if(deviceJson.has("deviceType"))
									{
										d.setDeviceType(deviceJson.optInt("deviceType"));
									}
									else
									{
										// A device without deviceType gets type 3; clicking a
										// child opens DeviceMainActivity for every type except 1.
										d.setDeviceType(3);
									}
									// Switch states onOff1 to onOff5 are copied only when present;
									// here a missing yulangSwitch leaves all five unset, unlike
									// handler case 1.
									if(deviceJson.has("yulangSwitch"))
									{
										JSONObject switches = deviceJson.optJSONObject("yulangSwitch");
										if(switches.has("onOff1"))
										{
											d.setSwith01(switches.optString("onOff1"));
										}
										if(switches.has("onOff2"))
										{
											d.setSwith02(switches.optString("onOff2"));
										}
										if(switches.has("onOff3"))
										{
											d.setSwith03(switches.optString("onOff3"));
										}
										if(switches.has("onOff4"))
										{
											d.setSwith04(switches.optString("onOff4"));
										}
										if(switches.has("onOff5"))
										{
											d.setSwith05(switches.optString("onOff5"));
										}
									}
										
									// Online means the exact string "01". For example, kept
									// devices with online "01" and "00" give online "1" out of
									// total "2".
									if(online.equals("01"))
									{
										pond_online_devicecount += 1;
									}
									String oxygen = deviceJson.optString("oxygen");
									String temperature = deviceJson.optString("temperature");
									String oxygenHigh = deviceJson.optString("oxygenHigh");
									String oxygenLow = deviceJson.optString("oxygenLow");
									String oxygenTop = deviceJson.optString("oxygenTop");
									String state = deviceJson.optString("state");
									d.setBugCode(bugcode);
									d.setDeviceId(deviceId);
									d.setDeviceName(devicename);
									d.setDevicerefreshtime(msgtime);
									d.setDevicerongyang(oxygen);
									d.setDeviceshuiwen(temperature);
									d.setDevicestate(state);
									d.setGaoxian(oxygenTop);
									d.setNewtime(newtime);
									d.setOnline(online);
									d.setPondName(pondName);
									d.setShangxian(oxygenHigh);
									d.setXiaxian(oxygenLow);
									devicelist.add(d);
								}
							}
							pond = new Pond();
							// Total and online counts are stored on the Pond as strings.
							pond.setTotal(devicelist.size() + "");
							pond.setPondid(pondId);
							pond.setOnline(String.valueOf(pond_online_devicecount));
							pond.setPondname(pondName);
							pond.setChilddevice(devicelist);
							plist.add(pond);
						}
					}
					Message msg = new Message();
					msg.what = 30;
					handler.sendMessage(msg);
				}
				else
				{
					if(json.getInt("result") == 2)
					{
						if(json.has("type"))
						{
							AppUtil.alertDialog(Home.this, AppUtil.getXmlStr(Home.this, R.string.device_ctl_fail));
						}
					}else if(json.getInt("result") == 12)
				    {
						 // A result 12 reply carries the notice: knowtitle becomes the text, and
						 // only types "10" makes the line clickable, opening UserGuideActivity
						 // with a fixed guide page.
						 tvNotice.setText(json.optJSONObject("data").optString("knowtitle"));
						 if(json.optJSONObject("data").optString("types").equals("10")){
							 tvNotice.setClickable(true);
							 tvNotice.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								Intent toWebDQ = new Intent(Home.this, UserGuideActivity.class);
								toWebDQ.putExtra("url","http://www.pondguide.example/guide/index.html");
								startActivity(toWebDQ);
							}
							 });
						 }else{
							 tvNotice.setClickable(false);
						 }
				    }
				}
				// Runs for every parsed reply, so a reply that did not rebuild plist publishes the
				// previous list again.
				AppUtil.pondList = plist;
			}
			// The adapter and child-click listener are installed only once; later replies pass the
			// new plist to refreshData.
			if(adapter == null)
			{
				adapter = new EAdapter(this, plist);
				lvMain.setAdapter(adapter);
				lvMain.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
				{
					@Override
					public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
					{
						String deviceId = "";
						String deviceName = "";
						String state = "";
						String online = "";
						// plist is read at click time, so the group position indexes the list that
						// is currently shown.
						Pond pd = plist.get(groupPosition);
						Device device = plist.get(groupPosition).getChilddevice().get(childPosition);
						if(device.getDeviceType() != 1)
						{
							deviceId = device.getDeviceId();
							deviceName = device.getDeviceName();
							state = device.getDevicestate();
							online = device.getOnline();
							String devcieshangxian = device.getShangxian();
							String devciexiaxian = device.getXiaxian();
							String devicegaoxian = device.getGaoxian();
							Intent intent = new Intent(Home.this, DeviceMainActivity.class);
							intent.putExtra("deviceId", deviceId);
							intent.putExtra("deviceName", deviceName);
							intent.putExtra("pondId", pd.getPondid());
							intent.putExtra("state", state);
							intent.putExtra("online", online);
							intent.putExtra("dshangxian", devcieshangxian);
							intent.putExtra("dxiaxian", devciexiaxian);
							intent.putExtra("gaoxian", devicegaoxian);
							Home.this.startActivity(intent);
						}
						// Returning false leaves the click unconsumed, so the list's default
						// child-click handling still applies.
						return false;
					}
				});
			}
			else
			{
				adapter.refreshData(plist);
			}
			adapter.notifyDataSetChanged();
			// The empty hint is visible exactly when there are no ponds.
			if(plist.size() > 0)
			{
				tv_hint.setVisibility(View.GONE);
			}
			else
			{
				if(plist.size() <= 0)
				{
					tv_hint.setVisibility(View.VISIBLE);
				}
			}
		}
		catch (Exception e)
		{
			AppUtil.alertDialog(Home.this, AppUtil.getXmlStr(Home.this, R.string.connect_error));
		}
	}

	/**
	 * Recomputes the list height after a group expands, but only if the group reports itself
	 * expanded; the collapse listener below works the same way for collapsed groups.
	 */
	private ExpandableListView.OnGroupExpandListener groupExpandListener = new ExpandableListView.OnGroupExpandListener()
	{
		@Override
		public void onGroupExpand(int groupPosition)
		{
			if(lvMain.isGroupExpanded(groupPosition))
			{
				setListViewHeight(lvMain, true, groupPosition);
			}
		};
	};
	
	private ExpandableListView.OnGroupCollapseListener groupColseListener = new ExpandableListView.OnGroupCollapseListener()
	{
		@Override
		public void onGroupCollapse(int groupPosition)
		{
			if(!lvMain.isGroupExpanded(groupPosition))
			{
				setListViewHeight(lvMain, false, groupPosition);
			}
		}
	};
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Both receivers get this activity's handler. Their actions come from setVal, so
		// registration depends on setVal having run in onCreate.
		if(!isRegReceiver)
		{
			isRegReceiver = true;
			receiver = new MyHomeDataReceiver(handler);
			IntentFilter filter = new IntentFilter();
			filter.addAction(AppUtil.actionMyHomeData);
			registerReceiver(receiver, filter);

			IntentFilter filterRing = new IntentFilter();
			filterRing.addAction(AppUtil.actionRing);
			ringReceive = new KeepRingReceive(handler);
			registerReceiver(ringReceive, filterRing);
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Analytics session tracking; onPause ends the session.
		MobclickAgent.onResume(this);
		RingService.mCt = Home.this;
		endTime = System.currentTimeMillis();
		// A pending home change, or a device change while the data service is looping, triggers a
		// fresh pond request and clears both flags.
		if(AppUtil.changeHome || (AppUtil.changeDevice && MyHomeDataService.isLoop))
		{
			try
			{
				JSONObject json = new JSONObject();
				requestURL(json, "home/mydata1.do");
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			AppUtil.changeHome = false;
			AppUtil.changeDevice = false;
		}
		else
		{
			// Otherwise area and weather are re-read from the database when changeHomesqlite is
			// set or more than 3000 ms have passed since startTime. For example, returning 5000 ms
			// after the last refresh re-reads, while returning after 2000 ms does not.
			if(AppUtil.changeHomesqlite || endTime-startTime > 3000)
			{
				Cursor cursor = null;
				try
				{
					db = dbhelper.getReadableDatabase();
					if(!AppUtil.city.equals("0"))
					{
						cursor = db.rawQuery("select name from txareas where code=?", new String[] { AppUtil.city });
					}
					else
					{
						if(!AppUtil.county.equals("0"))
						{
							cursor = db.rawQuery("select name from txareas where code=?", new String[] { AppUtil.county });
						}
						else
						{
							cursor = db.rawQuery("select name from txareas where code=?", new String[] { AppUtil.province });
						}
					}
					// An empty or failed lookup is caught and printed, and the label logic below
					// still runs with the previous city value.
					cursor.moveToFirst();
					city = cursor.getString(cursor.getColumnIndex("name"));
					sp = Home.this.getSharedPreferences("wiseiotlogin", Activity.MODE_PRIVATE);
					// This path reads loginId from the preferences rather than from AppUtil.
					String loginId = sp.getString("loginId", "");
					Cursor cursorweather = db.rawQuery("select * from txweather where userid=?", new String[] { loginId });
					List<Body> list2 = null;
					String json_result = "";
					String weatherMsg = null;
					boolean weatherFlag = false;
					if(cursorweather.moveToFirst())
					{
						for (int i = 0; i < 1; i++)
						{
							json_result = cursorweather.getString(cursorweather.getColumnIndex("results"));
							list2 = (List<Body>) GetNotesDao.getList(json_result);
						}
					}
					cursorweather.close();
					if(list2 != null && list2.size() > 0)
					{
						Body todayWeather = list2.get(0);
						if(json_result.contains("cod"))
						{
							weatherText = todayWeather.getWeather();
							dateText = "Speed:" + todayWeather.getWind();
						}
						else
						{
							weatherText = todayWeather.getWeather() + todayWeather.getTem() + todayWeather.getWind();
							dateText = todayWeather.getDate();
						}
						picUrl = todayWeather.getDayPictureUrl();
						home_weather.setText(weatherText);
						home_date.setText(dateText);
						loader.DisplayImage(picUrl, home_img);
					}
					else
					{
						if(weatherFlag)
						{
							home_weather.setText(weatherMsg);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if(cursor != null)
					{
						cursor.close();
					}
					if(db.isOpen())
					{
						db.close();
					}
				}
				sp = Home.this.getSharedPreferences("wiseiotlogin", Activity.MODE_PRIVATE);
				String savedCity = sp.getString("cityName", "");
				if(city.equals("") || savedCity.equals(city))
				{
					if(!savedCity.equals(""))
					{
						activityCity.setText(savedCity);
					}
				}
				else
				{
					activityCity.setText(city);
				}
				// The suffix correction runs only when no city was saved or the label now differs
				// from the saved one; it then writes city to the label.
				if(savedCity.equals("") || !savedCity.equals(activityCity.getText().toString()))
				{
					db = dbhelper.getReadableDatabase();
					try
					{
						if(!AppUtil.county.equals("0") && !city.endsWith("市"))
						{
							try
							{
								cursor = db.rawQuery("select name from txareas where code=?", new String[] { AppUtil.county });
								cursor.moveToFirst();
								city = cursor.getString(cursor.getColumnIndex("name"));
							}
							catch (Exception e)
							{
							}
						}
						else
						{
							if(!city.endsWith("市"))
							{
								try
								{
									cursor = db.rawQuery("select name from txareas where code=?", new String[] { AppUtil.county });
									cursor.moveToFirst();
									city = cursor.getString(cursor.getColumnIndex("name"));
								}
								catch (Exception e)
								{
								}
							}
						}
						activityCity.setText(city);
					}
					catch (Exception e)
					{
					}
					finally
					{
						if(cursor != null)
						{
							cursor.close();
						}
						if(db.isOpen())
						{
							db.close();
						}
					}
				}
				// Restarts the 3000 ms window and clears the request flag, so the next resume
				// needs a new trigger.
				startTime=System.currentTimeMillis();
				AppUtil.changeHomesqlite = false;
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Both receivers are registered together under one flag, so that flag covers unregistering
		// both.
		if(isRegReceiver)
		{
			unregisterReceiver(receiver);
			unregisterReceiver(ringReceive);
		}
	}

	@Override
	public void onBackPressed()
	{
		// A second press within 2000 ms leaves. For example, a press at 10000 toasts; a press at
		// 11500 leaves; a press at 12500 instead toasts again and restarts the window.
		long curTime = System.currentTimeMillis();
		if(curTime - lastBackTime > 2000)
		{
			lastBackTime = curTime;
			Toast.makeText(this,AppUtil.getXmlStr(this, R.string.again_click_exit), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Launches the home screen instead of finishing, so this activity stays in its task.
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			home.addCategory(Intent.CATEGORY_HOME);
			Home.this.startActivity(home);
		}
	}
	
	/**
	 * 结果回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the profile screen (request 10) returning result 10 shows the success dialog; the
		// area screen's request code 1 is ignored here.
		if(requestCode == ResultCode && resultCode == ResultCode)
		{
			AppUtil.alertDialog(Home.this, AppUtil.getXmlStr(Home.this, R.string.person_update_sucess));
		}
	}
	
	/**
	 * The handler is created with the activity on the main thread, so the work done for each
	 * message can touch views directly. Cases: 10 refetches after a successful command, 20 applies
	 * the computed list layout, 1 rebuilds ponds from a broadcast list, 25 schedules a weather
	 * retry, and 30 requests the notice.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case ResultCode:// 如果指令成功执行则获取家的数据
			{
				JSONObject json = new JSONObject();
				requestURL(json, "home/mydata1.do");
				adapter.notifyDataSetChanged();
				AppUtil.alertDialog(Home.this, AppUtil.getXmlStr(Home.this, R.string.device_ctl_sucess));
				break;
			}
			case 20:
				// Carries the layout params computed on a background thread in setListViewHeight;
				// they are applied here.
				ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) msg.obj;
				lvMain.setLayoutParams(params);
				lvMain.requestLayout();
				break;
			case 1:
				Pond pond = null;
				try
				{
					list = null;
					plist = null;
					// msg.obj must be a List<JSONObject> of pond objects using the same keys as
					// the data array in handleResult.
					list = (List<JSONObject>) msg.obj;
					int pondCount = list.size();
					plist = new ArrayList<Pond>();
					for (int i = 0; i < pondCount; i++)
					{
						List<Device> devicelist = new ArrayList<Device>();
						JSONObject pondJson = list.get(i);
						JSONArray allList = new JSONArray();
						if(pondJson.has("allList"))
						{
							allList = pondJson.getJSONArray("allList");
						}
						String pondId = pondJson.optString("pondId");
						String pondName = pondJson.optString("pondName");
						int pond_online_devicecount = 0;
						for (int j = 0; j < allList.length(); j++)
						{
							JSONObject deviceJson = allList.getJSONObject(j);
							if(deviceJson.length() > 8)
							{
								Device d = new Device();
								String bugcode = deviceJson.optString("bugCode");
								String deviceId = deviceJson.optString("deviceId");
								String devicename = deviceJson.optString("deviceName");
								String msgtime = deviceJson.optString("msgTime");
								String newtime = deviceJson.optString("newtime");
								String online = deviceJson.optString("online");
								if(deviceJson.has("deviceType"))
								{
									d.setDeviceType(deviceJson.optInt("deviceType"));
								}
								else
								{
									d.setDeviceType(3);
								}
								if(deviceJson.has("yulangSwitch"))
								{
									JSONObject switches = deviceJson.optJSONObject("yulangSwitch");
									if(switches.has("onOff1"))
									{
										d.setSwith01(switches.optString("onOff1"));
									}
									if(switches.has("onOff2"))
									{
										d.setSwith02(switches.optString("onOff2"));
									}
									if(switches.has("onOff3"))
									{
										d.setSwith03(switches.optString("onOff3"));
									}
									if(switches.has("onOff4"))
									{
										d.setSwith04(switches.optString("onOff4"));
									}
									if(switches.has("onOff5"))
									{
										d.setSwith05(switches.optString("onOff5"));
									}
								}
								else
								{
									d.setSwith01(AppUtil.getXmlStr(Home.this, R.string.no_know));
									d.setSwith02(AppUtil.getXmlStr(Home.this, R.string.no_know));
									d.setSwith03(AppUtil.getXmlStr(Home.this, R.string.no_know));
									d.setSwith04(AppUtil.getXmlStr(Home.this, R.string.no_know));
									d.setSwith05(AppUtil.getXmlStr(Home.this, R.string.no_know));
								}
								if(online.equals("01"))
								{
									pond_online_devicecount += 1;
								}
								String oxygen = deviceJson.optString("oxygen");
								String temperature = deviceJson.optString("temperature");
								String oxygenHigh = deviceJson.optString("oxygenHigh");
								String oxygenLow = deviceJson.optString("oxygenLow");
								String oxygenTop = deviceJson.optString("oxygenTop");
								String state = deviceJson.optString("state");
								d.setBugCode(bugcode);
								d.setDeviceId(deviceId);
								d.setDeviceName(devicename);
								d.setDevicerefreshtime(msgtime);
								d.setDevicerongyang(oxygen);
								d.setDeviceshuiwen(temperature);
								d.setDevicestate(state);
								d.setGaoxian(oxygenTop);
								d.setNewtime(newtime);
								d.setOnline(online);
								d.setPondName(pondName);
								d.setShangxian(oxygenHigh);
								d.setXiaxian(oxygenLow);
								devicelist.add(d);
							}
						}
						pond = new Pond();
						pond.setTotal(devicelist.size() + "");
						pond.setPondid(pondId);
						pond.setOnline(String.valueOf(pond_online_devicecount));
						pond.setPondname(pondName);
						pond.setChilddevice(devicelist);
						plist.add(pond);
					}
					AppUtil.pondList = plist;
				}
				catch (JSONException e)
				{
					AppUtil.alertDialog(Home.this, AppUtil.getXmlStr(Home.this, R.string.connect_error));
				}
				if(plist.size() > 0)
				{
					tv_hint.setVisibility(View.GONE);
				}
				else
				{
					if(plist.size() <= 0)
					{
						tv_hint.setVisibility(View.VISIBLE);
					}
				}
				if(adapter == null)
				{
					adapter = new EAdapter(Home.this, plist);
				}
				else
				{
					adapter.refreshData(plist);
				}
				// The adapter is set again each time, so the list binds anew even when refreshData
				// reused the existing adapter.
				lvMain.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			case 25:
				// Re-reads the weather cache once, 5000 ms later, on this handler's thread.
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						homeWeatherMsg();
					}
				}, 5000);
				break;
			case 30:
				try
				{
					JSONObject json = new JSONObject();
					// Notice request; its result 12 reply fills tvNotice in handleResult.
					requestURL(json, "know/queryNotifyForApp.do");
				}
				catch (Exception e)
				{
				}
				break;
			}
		}
	};
	
	/**
	 * Last height computed by setListViewHeight.
	 */
	private int exPandViewHeight = 0;
	
	/**
	 * @param listView
	 * @param isExpanded
	 * @param position
	 * 
	 * 展开所有组，遍历扩展列表的所有组和子项目，将他们的高度相加，最后加上分割线的高度，这个高度即是ExpandableListView的高度了
	 * 
	 */
	private void setListViewHeight(ExpandableListView listView, final boolean isExpanded, final int position)
	{
		if(listView == null)
		{
			Toast.makeText(this, "view为null", Toast.LENGTH_LONG).show();
			return;
		}
		else
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					EAdapter listAdapter = (EAdapter) listView.getExpandableListAdapter();
					for (int z = 0; z < listAdapter.getGroupCount(); z++)
					{
						listView.expandGroup(z);
					}
					int totalHeight = 0;
					int totalChild = 0;
					if(listAdapter != null)
					{
						int count = listAdapter.getGroupCount();
						for (int i = 0; i < count; i++)
						{
							View listItem = listAdapter.getGroupView(i, true, null, listView);
							// Passing 0 for both specs means UNSPECIFIED, so each view reports its
							// natural height.
							listItem.measure(0, 0); // 计算子项的宽高
							totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
							int pd = listAdapter.getChildrenCount(i);
							for (int j = 0; j < pd; j++)
							{
								View listChild = listAdapter.getChildView(i, j, false, null, listView);
								listChild.measure(0, 0);
								totalChild += listChild.getMeasuredHeight();
							}
						}
					}
					ViewGroup.LayoutParams params = listView.getLayoutParams();
					// Dividers are counted only between groups, giving groupCount minus one of
					// them.
					params.height = totalHeight + totalChild + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
					exPandViewHeight = params.height;
					Message msg = new Message();
					msg.what = 20;
					msg.obj = params;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}
	
	/**
	 * 
	 * @param gride
	 * 在gridview中动态设置gridview的高度
	 */
	
	private void setGrideViewHeight(GridView gride)
	{
		if(gride != null)
		{
			gride.setVerticalSpacing(10);
			SimpleAdapter simAdapter = (SimpleAdapter) gride.getAdapter();
			if(simAdapter != null)
			{
				int count = gride.getCount();
				int totalHeight = 0;
				for (int i = 0; i < count; i++)
				{
					View vw = simAdapter.getView(i, null, gride);
					vw.measure(0, 0);
					totalHeight += vw.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = gride.getLayoutParams();
				// Height is the average item height times two plus 20, allowing two rows and the
				// 10 px spacing set above. For example, five items summing 503 px give 100 * 2 +
				// 20 = 220 by integer division.
				params.height = totalHeight / count * 2 + 20;
				gride.setLayoutParams(params);
				gride.requestLayout();// 刷新布局
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void homeWeatherMsg()
	{
		sp = Home.this.getSharedPreferences("wiseiotlogin", Activity.MODE_PRIVATE);
		String loginId = sp.getString("loginId", "");
		try
		{
			db = dbhelper.getReadableDatabase();
			Cursor cursorweather = db.rawQuery("select * from txweather where userid=?", new String[] { loginId });
			List<Body> list = null;
			String json_result = "";
			String weatherMsg = null;
			boolean weatherFlag = false;
			if(cursorweather.moveToFirst())
			{
				for (int i = 0; i < 1; i++)
				{
					json_result = cursorweather.getString(cursorweather.getColumnIndex("results"));
					list = (List<Body>) GetNotesDao.getList(json_result);
				}
			}
			if(list != null && list.size() > 0)
			{
				Body todayWeather = list.get(0);
				if(json_result.contains("cod"))
				{
					weatherText = todayWeather.getWeather();
					dateText = "Speed:" + todayWeather.getWind();
				}
				else
				{
					weatherText = todayWeather.getWeather() + todayWeather.getTem() + todayWeather.getWind();
					dateText = todayWeather.getDate();
				}
				picUrl = todayWeather.getDayPictureUrl();
				home_weather.setText(weatherText);
				home_date.setText(dateText);
				loader.DisplayImage(picUrl, home_img);
			}
			else
			{
				if(weatherFlag)
				{
					home_weather.setText(weatherMsg);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.activity_city:
			Intent intent = new Intent();
			intent.setClass(Home.this, AreaActivity.class);
			// Request code 1; onActivityResult reacts only to code 10.
			startActivityForResult(intent, 1);
			break;
		case R.id.activity_share:
			Intent intent2 = new Intent(Intent.ACTION_SEND);
	    	intent2.setType("text/plain"); // 纯文本
	    	// The shared text places userName and the loginId between two localized strings.
	    	intent2.putExtra(Intent.EXTRA_TEXT, AppUtil.getXmlStr(Home.this, R.string.your_friend)+userName+"("+AppUtil.loginId+")"+AppUtil.getXmlStr(Home.this, R.string.shared_content));
	    	startActivity(Intent.createChooser(intent2, AppUtil.getXmlStr(Home.this, R.string.shared_title)));
			break;
		case R.id.lyt_weather:
			startActivity(new Intent(Home.this, WeatherActivity.class));
			break;
		case R.id.tv_user_look:
			tv_look_exit.setVisibility(View.VISIBLE);
			// Look mode: clears the data service's loop flag, fetches virtual-device data and sets
			// isTurn; the exit button becomes visible so the user can leave.
			MyHomeDataService.isLoop = false;
			JSONObject params = new JSONObject();
			requestURL(params, "virtualDevice/mydata1.do");
			MyHomeDataService.isTurn = true;
			break;
		case R.id.tv_look_exit:
			// Leaving look mode restores the loop flag and isTurn, sets changePond, and requests
			// the real home data again.
			MyHomeDataService.isLoop = true;
			startService(new Intent(Home.this, MyHomeDataService.class)); // the ended poll loop starts again
			AppUtil.changePond = true;
			tv_look_exit.setVisibility(View.GONE);
			JSONObject json = new JSONObject();
			requestURL(json, "home/mydata1.do");
			MyHomeDataService.isTurn = false;
			break;
		}
	}
}
