/*
 * Shows pond logs as a paged list under three tabs (daily, pay, income), loads more on scroll, and
 * opens the add, search, chart and detail screens. Each request goes out through requestURL, and
 * the reply arrives in handleResult. handleResult parses the next slice of up to ten entries and
 * posts it to messageHandler, which appends it to addList and refreshes the adapter. mSearchJson
 * decides whether paging repeats the full listing or the last search, and mIntCount holds the last
 * reported total so scrolling knows when to stop. onActivityResult reloads, filters or trims the
 * list according to what each child screen returns.
 */
package cn.dalribex.yu2le_301.activity.log;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.EveryLogListViewAdapter;
import cn.dalribex.yu2le_301.utils.AppUtil;
import cn.dalribex.yu2le_301.utils.LogListUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PondLogListActivity extends AppActivity {
	/**
	 * Entries on screen; the adapter reads this same list, so each change is followed by
	 * notifyDataSetChanged, and its size is the offset where handleResult starts the next slice.
	 */
	private List<LogListUtil> addList = new ArrayList<LogListUtil>();
	/**
	 * Set by onScroll while the last row is in view; load-more runs only while this is true.
	 */
	private boolean isLoadMore = false;
	private boolean isNothing = false;
	/**
	 * Time of the last load-more request, used to keep requests at least 1100 ms apart.
	 */
	private long lastChangTime = 0;
	private long lastChangTime2 = 0;

	private View layout_log_every, layout_pay_log, layout_income_log;
	private Button btn_log_everyday_search, btn_log_every_chart;
	private RadioGroup mRadioGroup;
	private TextView mNofindLog;
	public static Context mLogContext;
	private TextView mAddLogTv;
	private ListView mLogList;
	private EveryLogListViewAdapter mAddListViewAdapter;
	private TextView mLogItemTitle, mLogItemTime;
	private String mtotalCount = "";
	/**
	 * Length of the last reply's data array; scrolling asks for more only while addList is
	 * shorter. Tab switches write 0, 1 or 2 here until the next reply arrives.
	 */
	private int mIntCount = 0;
	/**
	 * Selected tab (0 daily, 1 pay, 2 income); picks the title passed to the add-log screen.
	 */
	private int startPage = 0;
	private String mstartIndex = "";
	private TabHost logTabhost;
	LocalActivityManager mLocalManr;
	/** The parameters of the search whose logs are shown, or null while all logs are shown. */
	private JSONObject mSearchJson;
	
	/**
	 * Only REQUEST_ADD_LOG is compared in onActivityResult; the other replies are told apart by
	 * their result code.
	 */
	private static final int REQUEST_ADD_LOG = 1;
	private static final int REQUEST_SEARCH = 2;
	private static final int REQUEST_DETAILS = 3;
	/**
	 * Row tapped last, so that a delete reported by the details screen removes that same row.
	 */
	private int itemPosition;
	double mMotionX1 = 0;
	double mMotionX2 = 0;
	/**
	 * 外界温度List
	 */
	private ArrayList<String> tentemList = new ArrayList<String>();
	/**
	 * 池塘溶氧List
	 */
	private ArrayList<String> tenoxyList = new ArrayList<String>();
	/**
	 * 生食表现List
	 */
	private ArrayList<String> performanceList = new ArrayList<String>();
	/**
	 * 下餐吃料List
	 */
	private ArrayList<String> eattingList = new ArrayList<String>();
	/**
	 * 水质颜色List
	 */
	private ArrayList<String> waterList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLogContext = this;
		setContentView(R.layout.activity_log);
		logTabhost = (TabHost) findViewById(android.R.id.tabhost);

		// The manager must receive dispatchCreate before TabHost.setup uses it to host tab
		// activities.
		mLocalManr = new LocalActivityManager(this, false);
		mLocalManr.dispatchCreate(savedInstanceState);

		logTabhost.setup(mLocalManr);
		// init must come first: it finds mLogList, which addFootView and setAdapter use, and it
		// sends the first listing request.
		init();
		mAddListViewAdapter = new EveryLogListViewAdapter(this, addList);
		addFootView();
		mLogList.setAdapter(mAddListViewAdapter);
	}
	private void init() {
		layout_log_every = findViewById(R.id.layout_every_log);
		layout_pay_log = findViewById(R.id.layout_pay_log);
		layout_income_log = findViewById(R.id.layout_income_log);

		btn_log_everyday_search = (Button) findViewById(R.id.btn_log_search);
		btn_log_every_chart = (Button) findViewById(R.id.btn_log_chart);
		btn_log_everyday_search.setOnClickListener(clickLister);

		btn_log_every_chart.setOnClickListener(clickLister);
		mRadioGroup = (RadioGroup) findViewById(R.id.log_radioGroup);
		getResources();
		// Only the first button is styled here, matching the daily tab that starts selected;
		// setFocusTextColor restyles all three on later changes.
		for (int i = 0; i < 3; i++) {
			RadioButton rbtn1 = (RadioButton) mRadioGroup.getChildAt(i);
			if (i == 0) {
				rbtn1.setTextColor(getResources().getColor(R.color.lightblue));
				rbtn1.setBackgroundColor(getResources().getColor(R.color.white));
			}
		}
		;
		mRadioGroup.setOnCheckedChangeListener(checkChangeListenr);
		mNofindLog = (TextView) findViewById(R.id.nofind_log);
		mNofindLog.setText(AppUtil.getXmlStr(this, R.string.log_no_find_hint));

		mAddLogTv = (TextView) findViewById(R.id.pond_add_log_tv);
		mLogList = (ListView) findViewById(R.id.log_listview);
		mAddLogTv.setOnClickListener(clickLister);
		/* 加载日志列表 */
			try {
				// Empty params ask for the full listing; handleResult takes its first ten entries.
				JSONObject paramsJson = new JSONObject();
				requestURL(paramsJson, "logact/findlist.do");
			} catch (Exception e) {
				e.printStackTrace();
			}

		mLogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes addList directly; the entry travels to the details screen as a
				// serializable extra under "myLog".
				LogListUtil au = addList.get(position);
				itemPosition = position;
				Intent toLogDetails = new Intent();
				toLogDetails.setClass(PondLogListActivity.this,
						PondListItemDetails.class);
				Bundle extras = new Bundle();
				extras.putSerializable("myLog", au);
				toLogDetails.putExtras(extras);
				startActivityForResult(toLogDetails, REQUEST_DETAILS);
			}
		});
	}
	View.OnClickListener clickLister = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			/* 添加日志 */
			case R.id.pond_add_log_tv:
				Intent toAddLog = new Intent();
				// The title tells the add screen which kind of log to create; if startPage is
				// outside 0..2, no title is put.
				if (startPage == 0) {
					toAddLog.putExtra("title",
							AppUtil.getXmlStr(PondLogListActivity.this,
									R.string.log_day_day));
				} else if (startPage == 1) {
					toAddLog.putExtra("title", "支出");
				} else if (startPage == 2) {
					toAddLog.putExtra("title", "收入");
				}
				toAddLog.setClass(PondLogListActivity.this,
						PondAddLogActivity.class);
				startActivityForResult(toAddLog, REQUEST_ADD_LOG);
				break;
			/* 日志搜索 */
			case R.id.btn_log_search:
				Intent toSearchLog = new Intent();
				toSearchLog.setClass(PondLogListActivity.this,
						PondSearchLogActivity.class);
				startActivityForResult(toSearchLog, REQUEST_SEARCH);
				break;
			/* 日志图表 */
			case R.id.btn_log_chart:
				Intent toLogChart = new Intent();
				toLogChart.setClass(PondLogListActivity.this,
						LogChartActivity.class);
				startActivity(toLogChart);
				break;

			default:
				break;
			}
		}
	};
	RadioGroup.OnCheckedChangeListener checkChangeListenr = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			/* 每日日志 */
			case R.id.log_btn0:
				// The daily tab resets paging and any search, then reloads the full listing from
				// offset 0.
				setFocusTextColor(group, 0);
				mIntCount = 0;
				startPage = 0;
				addList.clear();
				mSearchJson = null;
				layout_pay_log.setVisibility(View.GONE);
				layout_income_log.setVisibility(View.GONE);
				layout_log_every.setVisibility(View.VISIBLE);
				/* 重新加载日志列表 */
					try {
						JSONObject paramsJson = new JSONObject();
						requestURL(paramsJson, "logact/findlist.do");
					} catch (Exception e) {
						e.printStackTrace();
					}
				break;
			/* 支出日志 */
			case R.id.log_btn1:
				setFocusTextColor(group, 1);
				// The pay and income tabs only empty the list and swap layouts; no request is sent
				// here.
				addList.clear();
				layout_log_every.setVisibility(View.GONE);
				layout_income_log.setVisibility(View.GONE);
				layout_pay_log.setVisibility(View.VISIBLE);
				mAddListViewAdapter.notifyDataSetChanged();
				mIntCount = 1;
				startPage = 1;
				break;
			/* 收入日志 */
			case R.id.log_btn2:
				setFocusTextColor(group, 2);
				addList.clear();
				layout_log_every.setVisibility(View.GONE);
				layout_pay_log.setVisibility(View.GONE);
				layout_income_log.setVisibility(View.VISIBLE);
				mAddListViewAdapter.notifyDataSetChanged();
				mIntCount = 2;
				startPage = 2;
				break;
			default:
				break;
			}
		}
	};
	private void addFootView() {
		mLogList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 在这里进行数据加载
				if (isLoadMore && !isNothing
						&& mLogList.getLastVisiblePosition() == mLogList
								.getCount() - 1) {
					// Reached only when scrolling changes state while the last row is visible and
					// onScroll has flagged the end.
					long curTime = System.currentTimeMillis();
					/* 上拉加载更多 */
					if (addList.size() < mIntCount) {

						// Scroll state changes can come in bursts; a request within 1100 ms of the
						// previous one is dropped.
						if (curTime - lastChangTime > 1100) {
							lastChangTime = curTime;
							try {
								JSONObject requestJson = new JSONObject();
								// More of the same list: all logs, or the last search's
								if (mSearchJson == null) {
									requestURL(requestJson, "logact/findlist.do");
								} else {
									requestURL(mSearchJson, "logact/findSome.do");
								}
							} catch (Exception e) {
							}

						}
					} else {
						/* 当前时间 */
						long curTime2 = System.currentTimeMillis();
						if (mLogList.getLastVisiblePosition() == mLogList
								.getCount() - 1) {
							if (curTime2 - lastChangTime2 > 80 * 100) {
								lastChangTime2 = curTime2;
							}
						}
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True exactly when the last adapter row is on screen.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isLoadMore = true;
				} else {
					isLoadMore = false;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every returning child screen; the five value lists are emptied each time,
		// before any reload refills them.
		mAddListViewAdapter.notifyDataSetChanged();
		tenoxyList.clear();
		tentemList.clear();
		waterList.clear();
		eattingList.clear();
		performanceList.clear();
		/* 返回界面添加日志 */
		if (requestCode == REQUEST_ADD_LOG) {

			/* 刷新没找到日志的提示 */
			mNofindLog.setText(AppUtil.getXmlStr(this,
					R.string.log_no_find_hint));
			// A result code of 1 means a log was added; the list is then rebuilt from the first
			// page. The "result" extra must be present, and "3" means success.
			if (resultCode == PondAddLogActivity.RESULT_CODE) {
				/* 刷新日志列表 */
					try {
						// Clearing before the request makes handleResult start its slice at offset
						// 0.
						addList.clear();
						mSearchJson = null;
						JSONObject paramsJson = new JSONObject();
						requestURL(paramsJson, "logact/findlist.do");
					} catch (Exception e) {
					}

				/* 添加结果 */
				if(data.getExtras().getString("result").equals("3")){
					/* 添加成功提示信息 */
					AppUtil.alertDialog(this,
							AppUtil.getXmlStr(this, R.string.log_add_sucess));
				}else{
					AppUtil.alertDialog(this,
							AppUtil.getXmlStr(this, R.string.log_add_fail));
				}
				
			}

			/* 返回界面搜索日志 */
		} else if (resultCode == PondSearchLogActivity.RESULT_CODE) {

			if (resultCode == PondSearchLogActivity.RESULT_CODE) {
				Bundle extras = data.getExtras();
				// The condition label comes in the user's language, so each condition is matched
				// in three spellings.
				String codtion = extras.getString("codtion");

				/* 刷新没找到日志的提示 */
				addList.clear();
				mNofindLog.setText(R.string.log_no_search);
				/* 根据塘口查找日志 */
				if (codtion.equals("塘口") || codtion.equals("Pond")
						|| codtion.equals("ao")) {
					try {
						JSONObject paramsJson = new JSONObject();
						// If the isLand extra is missing, an empty pondid is sent.
						paramsJson.put("pondid", extras.getString("isLand", ""));
						requestURL(paramsJson, "logact/findSome.do");
						// Stored so that scroll paging repeats this search with findSome.do
						// instead of the full listing.
						mSearchJson = paramsJson;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					/* 根据日期查找日志 */
				} else if (codtion.equals("日期") || codtion.equals("Date")
						|| codtion.equals("Ngày")) {
					try {
						JSONObject paramsJson = new JSONObject();
						paramsJson.put("logtime", extras.getString("date"));
						requestURL(paramsJson, "logact/findSome.do");
						mSearchJson = paramsJson;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			/* 返回界面删除日志 */
		} else if (resultCode == PondListItemDetails.RESULT_CODE) {
			if (resultCode == PondListItemDetails.RESULT_CODE) {
				/* 刷新没找到日志的提示框 */
				mNofindLog.setText(R.string.log_no_find_hint);
				// 5 reports a deleted log and 6 a failed delete; other values only reset the hint
				// text.
				int getResult = data.getExtras().getInt("dtilResult");
				/* 删除日志成功信息 */
				if (getResult == 5) {
					AppUtil.alertDialog(
							this,
							AppUtil.getXmlStr(this,
									R.string.log_del_sucess));
					// itemPosition was stored in onItemClick when the details screen was opened.
					addList.remove(itemPosition);
					mAddListViewAdapter.notifyDataSetChanged();
					if (addList.size() <= 0) {
						mNofindLog.setVisibility(View.VISIBLE);
					}
					/* 删除日志失败信息 */
				} else if (getResult == 6) {
					AppUtil.alertDialog(
							this,
							AppUtil.getXmlStr(this,
									R.string.log_del_fail));
				}
				/* 日志有更新时刷新列表 */
				if (AppUtil.logUpdate == 2) {
						// When AppUtil.logUpdate is 2, the list is rebuilt from the full listing
						// and any search is dropped.
						try {
							addList.clear();
							mSearchJson = null;
							JSONObject paramsJson = new JSONObject();
							requestURL(paramsJson, "logact/findlist.do");
						} catch (Exception e) {
						}

				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void handleResult(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (json != null) {
				Message msg = Message.obtain();
				// Only result 0 or 7 yields entries; any other code leaves the list as it is.
				if (json.getInt("result") == 0 || json.getInt("result") == 7) {
					LogListUtil al = null;
					JSONObject jb = null;
					List<LogListUtil> alt = new ArrayList<LogListUtil>();
					JSONArray jsArray = json.getJSONArray("data");
					int size = jsArray.length();
					// Each reply carries the whole listing; its length becomes the total that
					// scroll paging compares against.
					mIntCount = size;
					// Takes the ten entries after those already shown, or else the remainder.
					// Example: 20 shown of 45 takes indexes 20-29, 40 of 45 takes 40-44, and 45 of
					// 45 posts an empty list. addList does not change inside the loop, so the
					// bound stays fixed.
					if (addList.size() + 10 < size) {
						for (int i = addList.size(); i < addList.size() + 10; i++) {
							al = new LogListUtil();
							jb = jsArray.getJSONObject(i);
							// pond and device are optional. weather, water, performance, eatfeed,
							// eatting and death must be present, or getJSONObject throws and the
							// whole slice is dropped.
							if (jb.has("pond")) {
								JSONObject pond = jb.getJSONObject("pond");
								al.setPondName(pond.optString("pondName"));
								al.setPondIDs(pond.optString("pondId"));
							} else {
								al.setPondName("");
							}
							if (jb.has("device")) {
								JSONObject device = jb.getJSONObject("device");
								al.setDeviceName(device.optString("deviceName"));
								al.setDeviceId(device.getInt("deviceIndex"));
							} else {
								al.setDeviceName("");
							}
							al.setLogTime(jb.optString("logtime"));
							JSONObject weather = jb.getJSONObject("weather");
							al.setWeather(weather.optString("weaname"));
							al.setWeatherID(weather.getInt("weaid"));
							al.setTentem(jb.optString("tentem"));
							al.setTenoxy(jb.optString("tenoxy"));
							/* 外界温度和溶氧值放入集合 */
							tentemList.add(jb.optString("tentem"));
							tenoxyList.add(jb.optString("tenoxy"));
							JSONObject water = jb.getJSONObject("water");
							al.setWaterColor(water.optString("wname"));
							al.setWaterCorID(water.getInt("wid"));
							waterList.add(jb.getJSONObject("water").optString(
									"wname"));
							JSONObject performance = jb
									.getJSONObject("performance");
							al.setLifePerformance(performance.optString("pname"));
							al.setLifePceID(performance.getInt("pid"));
							performanceList.add(jb.getJSONObject("performance")
									.optString("pname"));
							JSONObject putFeed = jb.getJSONObject("eatfeed");
							al.setFeedId(putFeed.getInt("feedid"));
							al.setFeedNum(putFeed.optString("feednum"));
							al.setFeedWeight(putFeed.optString("feedweight"));
							JSONObject eatting = jb.getJSONObject("eatting");
							al.setEatCondition(eatting.optString("ename"));
							al.setEatConditionID(eatting.getInt("eid"));
							eattingList.add(jb.getJSONObject("eatting")
									.optString("ename"));
							al.setWaterQuality(jb.optString("recuperation"));
							JSONObject death = jb.getJSONObject("death");
							al.setDeathId(death.getInt("deathid"));
							al.setDeathType(death.optString("dtype"));
							al.setDeathNum(death.optString("dnum"));
							al.setDeathWeight(death.optString("weight"));
							al.setNote(jb.optString("note"));
							al.setLogId(jb.getInt("logid"));
							alt.add(al);
						}
					} else {
						// Same mapping as the ten-entry branch, applied to the final, shorter
						// slice.
						for (int i = addList.size(); i < size; i++) {
							al = new LogListUtil();
							jb = jsArray.getJSONObject(i);
							if (jb.has("pond")) {
								JSONObject pond = jb.getJSONObject("pond");
								al.setPondName(pond.optString("pondName"));
								al.setPondIDs(pond.optString("pondId"));
							} else {
								al.setPondName("");
							}
							if (jb.has("device")) {
								JSONObject device = jb.getJSONObject("device");
								al.setDeviceName(device.optString("deviceName"));
								al.setDeviceId(device.getInt("deviceIndex"));
							} else {
								al.setDeviceName("");
							}
							al.setLogTime(jb.optString("logtime"));
							JSONObject weather = jb.getJSONObject("weather");
							al.setWeather(weather.optString("weaname"));
							al.setWeatherID(weather.getInt("weaid"));
							al.setTentem(jb.optString("tentem"));
							al.setTenoxy(jb.optString("tenoxy"));
							/* 外界温度和溶氧值放入集合 */
							tentemList.add(jb.optString("tentem"));
							tenoxyList.add(jb.optString("tenoxy"));
							JSONObject water = jb.getJSONObject("water");
							al.setWaterColor(water.optString("wname"));
							al.setWaterCorID(water.getInt("wid"));
							waterList.add(jb.getJSONObject("water").optString(
									"wname"));
							JSONObject performance = jb
									.getJSONObject("performance");
							al.setLifePerformance(performance.optString("pname"));
							al.setLifePceID(performance.getInt("pid"));
							performanceList.add(jb.getJSONObject("performance")
									.optString("pname"));
							JSONObject putFeed = jb.getJSONObject("eatfeed");
							al.setFeedId(putFeed.getInt("feedid"));
							al.setFeedNum(putFeed.optString("feednum"));
							al.setFeedWeight(putFeed.optString("feedweight"));
							JSONObject eatting = jb.getJSONObject("eatting");
							al.setEatCondition(eatting.optString("ename"));
							al.setEatConditionID(eatting.getInt("eid"));
							eattingList.add(jb.getJSONObject("eatting")
									.optString("ename"));
							al.setWaterQuality(jb.optString("recuperation"));
							JSONObject death = jb.getJSONObject("death");
							al.setDeathId(death.getInt("deathid"));
							al.setDeathType(death.optString("dtype"));
							al.setDeathNum(death.optString("dnum"));
							al.setDeathWeight(death.optString("weight"));
							al.setNote(jb.optString("note"));
							al.setLogId(jb.getInt("logid"));
							alt.add(al);
						}
					}
					// The slice is appended by messageHandler, not here.
					msg.obj = alt;
					msg.what = 1;
					messageHandler.sendMessage(msg);
				}
			}

		} catch (Exception e) {

			// Any parse failure, including a missing required key, is reported as no connection to
			// the server.
			e.printStackTrace();
			/* 提示没有网络 */
			AppUtil.alertDialog(this,
					AppUtil.getXmlStr(this, R.string.no_connect_to_server));
		}

	}
	/**
	 * Created with the activity, so its messages run on the thread that built it.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				List<LogListUtil> aul = (List<LogListUtil>) msg.obj;
				addList.addAll(aul);
				/* 没找到日志刷新提示信息 */
				if (addList.size() <= 0) {
					mNofindLog.setVisibility(View.VISIBLE);
				}
				/* 找到日志刷新提示信息 */
				if (addList.size() > 0) {
					mNofindLog.setVisibility(View.GONE);
				}
				mAddListViewAdapter.notifyDataSetChanged();
				break;


			default:
				break;
			}
		}

	};

	/**
	 * Highlights the button at position and dims the others; the group must have at least three
	 * RadioButton children.
	 */
	private void setFocusTextColor(RadioGroup group, int position) {
		for (int i = 0; i < 3; i++) {
			RadioButton rb1 = (RadioButton) group.getChildAt(i);

			if (i == position) {
				rb1.setTextColor(getResources().getColor(R.color.lightblue));
				rb1.setBackgroundColor(getResources().getColor(R.color.white));

			} else {
				rb1.setTextColor(getResources().getColor(R.color.tab_text_color));
				rb1.setBackgroundColor(getResources().getColor(
						R.color.background_window));

			}
		}

	}
  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// finish runs before the key is passed on, so Back closes this screen.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
