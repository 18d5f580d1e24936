/*
 * Shows a device's operation history in a list, loaded page by page from "operatehis/find.do" or,
 * after a date is picked, for a single day from "operatehis/queryOperateHisByDate.do". onCreate
 * reads the device from the intent and asks for the first page. The scroll listener asks for more
 * pages when the last row is visible. Both kinds of reply go through handleResult, which advances
 * curPage, notes when no pages remain, fills the shared list of row maps and refreshes one adapter
 * bound to that list. The flags isCanLoadMore, isNothing and byDate decide whether another request
 * goes out and whether rows are replaced or appended.
 */
package cn.dalribex.yu2le_301.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.MyApplicationAdapter;
import cn.dalribex.yu2le_301.activity.OperateHisAdapter;
import cn.dalribex.yu2le_301.utils.AppUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperateHisActivity extends AppActivity {

	private String deviceId = null;
	private String deviceName = null;
	private TextView tvHisOperateHeader = null; // 顶部
	/**
	 * Rows handed to the adapter; each map holds the createTime, newState and type strings of one
	 * history entry.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Time of the last accepted scroll-state check, so that scrolling sends at most one page
	 * request per 1000 ms.
	 */
	private long lastScrollLoadTime = 0;
	private TextView tvSelcData;
	
	//page参数
	private int curPage = 1;
	/**
	 * Page size sent with every page request. curPage, above, starts at 1 and is advanced only by
	 * handleResult after a successful reply, so a failed request asks for the same page again.
	 */
	private int pageSize = 100;
	/** 是否可以加载更多 */
	private boolean isCanLoadMore =false;
	/** 查询历史记录返回的是否为空 */
	private boolean isNothing = false;
	/** The list holds the entries of a picked date. */
	private boolean byDate = false;
	
	/**
	 * Created on the first successful reply and reused afterwards.
	 */
	private OperateHisAdapter operateHisAdapter = null;
	private ListView lvOperateHis = null;
	// ----------------------------------------------------------------------------------------------------
	// OnCreate
	// ----------------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_his_operate);
		MyApplicationAdapter.getInstanse().addActivity(this);
		// 初始化UI
		initView();
		// Loads the first page once the views and listeners are in place; initView must already
		// have read deviceId.
		postData();
	}
	
	// ----------------------------------------------------------------------------------------------------
	// 初始化UI
	// ----------------------------------------------------------------------------------------------------
	private void initView() {
		// Both extras come from the starting intent; deviceName only feeds the header text.
		deviceId = getIntent().getStringExtra("deviceId");
		deviceName = getIntent().getStringExtra("deviceName");
		lvOperateHis = (ListView) findViewById(R.id.lvOperateHis);

		// 顶部
		tvHisOperateHeader = (TextView) findViewById(R.id.tvHisOperateHeader);
		tvHisOperateHeader.setText(deviceName + "-" + AppUtil.getXmlStr(this, R.string.btn_device_hisoperate));
		tvSelcData = (TextView) findViewById(R.id.tv_selc_date);
		tvSelcData.setOnClickListener(click);
		lvOperateHis.setOnScrollListener(scrollListener);
	}
	
	//提交服务器数据
	private void postData() {
		try {
			JSONObject json = new JSONObject();
			json.put("deviceId", deviceId);
			json.put("page", curPage);
			json.put("pagesize", pageSize);
			// The reply arrives in handleResult; an exception while building the body shows the
			// network error alert instead.
			requestURL(json, "operatehis/find.do");
		} catch (Exception e) {
			AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.network_error));
		}
	}
	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_selc_date:
				showDateDialog();
				break;

			default:
				break;
			}
		}
	};

	// ----------------------------------------------------------------------------------------------------
	// 选择日期
	// ----------------------------------------------------------------------------------------------------
	private void showDateDialog(){
		final View dateLayout = View.inflate(this, R.layout.alertdate, null);
		new AlertDialog.Builder(this)
		.setTitle(R.string.device_slc_time)
		.setView(dateLayout)
		.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// DatePicker months are zero-based, hence the +1 below.
				DatePicker dp = (DatePicker) dateLayout.findViewById(R.id.dpAlertDate);
				String pickedDate;
				int year = dp.getYear();
				int month = dp.getMonth()+1;
				int day = dp.getDayOfMonth();
				// Builds yyyy-MM-dd with zero-padded month and day: month 3 and day 7 give year +
				// "-03-07", while month 11 and day 25 give year + "-11-25".
				if(day<10){
					pickedDate = year + "-" + month + "-0"+ day ;
					if(month<10)
					{
						pickedDate = year + "-0" + month + "-0"+ day ;
					}
				}else{
					if(month<10)
					{
						pickedDate = year + "-0" + month + "-" + day;
					}else{
						pickedDate = year + "-" + month + "-" + day;
					}
				}
				Date date = new Date();
				SimpleDateFormat simp = new SimpleDateFormat("yyyy-MM-dd");
				// today is the device clock's year, month and day joined without separators, each
				// cut by position from the yyyy-MM-dd format.
				String sdfyear =  simp.format(date).substring(0, 4);
				String sdfmonth =  simp.format(date).substring(5, 7);
				String sdfday =  simp.format(date).substring(8, 10);
				String today = sdfyear+sdfmonth+sdfday;
				long val = AppUtil.dateVal(today) - AppUtil.dateVal(pickedDate);
				// The picked date is rejected with the three-day error when the dateVal difference
				// is below 259200000, which equals 3 × 24 × 60 × 60 × 1000; otherwise that day is
				// queried.
				if (val<259200000L) {
					AppUtil.alertDialog(OperateHisActivity.this, AppUtil.getXmlStr(OperateHisActivity.this, R.string.device_slc_time_three_error));
				} else {
					// The label shows the unpadded form, e.g. year-3-7, while the request uses
					// pickedDate.
					tvSelcData.setText(dp.getYear() + "-" + (dp.getMonth() + 1) + "-" + dp.getDayOfMonth());
					// From here on, handleResult clears the list before adding rows.
					byDate = true;
					JSONObject json = new JSONObject();
					try {
						json.put("deviceId", deviceId);
						json.put("date", pickedDate);
						requestURL(json, "operatehis/queryOperateHisByDate.do");
					} catch (Exception e) {
						AppUtil.alertDialog(OperateHisActivity.this, AppUtil.getXmlStr(OperateHisActivity.this, R.string.network_error));
					}
				}

			}
		})
		.setNegativeButton(R.string.btn_cancel, null)
		.create()
		.show();

	}

	// ----------------------------------------------------------------------------------------------------
	// 监听滚动
	// ----------------------------------------------------------------------------------------------------
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			long curTime = System.currentTimeMillis();
			// Throttle: a state change within 1000 ms of the previously accepted one is ignored
			// entirely.
			if (curTime - lastScrollLoadTime > 1000) {
				lastScrollLoadTime = curTime;
				if (isCanLoadMore && !isNothing) {
					// Cleared before sending, so later state changes do not repeat the request
					// until onScroll sees the end of the list again.
					isCanLoadMore = false;
					try {
						JSONObject json = new JSONObject();
						json.put("deviceId", deviceId);
						json.put("page", curPage);
						json.put("pagesize", pageSize);
						requestURL(json, "operatehis/find.do");
					} catch (Exception e) {
						AppUtil.alertDialog(OperateHisActivity.this, AppUtil.getXmlStr(OperateHisActivity.this, R.string.network_error));
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// True when the last row is on screen, e.g. first 90, visible 10, total 100.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				isCanLoadMore = true;
			} else {
				isCanLoadMore = false;
			}
		}
	};

	@Override
	protected void handleResult(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (json != null) {
				int result = json.getInt("result");

				// Any result other than 0 shows the network error alert and leaves the list and
				// paging unchanged.
				if (result == 0) {
					JSONObject data = json.getJSONObject("data");
					// 翻页逻辑
					int totalPage = data.getInt("totalPage");
					if (curPage < totalPage) {
						curPage++;
					} else {
						isNothing = true;
					}

					if (byDate) list.clear(); // the day's entries replace the list; pages loaded on scrolling add to it
					JSONArray dataList = data.getJSONArray("dataList");
					for (int i = 0; i < dataList.length(); i++) {
						Map<String, String> map = new HashMap<String, String>();
						JSONObject item =  dataList.getJSONObject(i);
						map.put("createTime", item.getString("createTime"));
						map.put("newState", item.getString("newState"));
						map.put("type", item.getString("type"));
						list.add(map);
					}
					// The adapter is bound to list only once; later replies change list and then
					// call notifyDataSetChanged.
					if(operateHisAdapter == null){
						operateHisAdapter = new OperateHisAdapter(this, list, R.layout.list_operate_item);
						lvOperateHis.setAdapter(operateHisAdapter);
					}
					operateHisAdapter.notifyDataSetChanged();
				} else {
					AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.network_error));
				}
			}
		} catch (Exception e) {
			AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.no_connect_to_server));
		}
	}
}
