/*
 * Shows the timed periods of one device and starts adds, edits and deletes for them. onCreate
 * binds listItem to a SimpleAdapter and requests every timer for the device's IMEI. handleResult
 * appends rows on result 5 and removes the long-pressed row on result 10. Long-pressing a row
 * offers edit, which opens AeratorAddActivity with that row's values, or delete, which posts the
 * row id. Before starting AeratorAddActivity, both edit and add set AppUtil.atrTim and
 * AppUtil.zengyangji to pick its mode. onActivityResult reads the returned code, shows a message
 * and reloads the list after success.
 */
package cn.dalribex.yu2le_301.activity.TimerTask;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.utils.AppUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AeratorTimingActivity extends AppActivity {
	/**
	 * Position of the most recent long-press. Result 10 removes the row at this position, so a
	 * second long-press before the reply changes which row goes.
	 */
	private int longPressedPosition;
	protected static final int REQUESTCODE = 1;
	/**
	 * Each row holds round1, startTime1, endTime1, casting1, idd and num. The adapter displays
	 * only casting1 and the two times; the other keys feed the edit and delete actions.
	 */
	private ArrayList<Map<String, String>> listItem;
	private SimpleAdapter artListAdapter;
	private TextView tv_add;
	private ListView mArtTimListView;
	private Map<String, String> map;
	private String imeno = null;

	/**
	 * Only message 1 is handled, and it just refreshes the adapter. The list object placed in
	 * msg.obj is not read here.
	 */
	Handler hlr = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				artListAdapter.notifyDataSetChanged();
				break;
			}
		};
	};

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aerator_timing);
		imeno = getIntent().getStringExtra("deviceId");

		init();
		listItem = new ArrayList<Map<String, String>>();
		artListAdapter = new SimpleAdapter(this, listItem,
				R.layout.listview_aerator_item, new String[] { "casting1",
						"startTime1", "endTime1" },
				new int[] { R.id.item_tv_robot_time1,
						R.id.aerator_item_start_time1,
						R.id.aerator_item_end_time1 });
		mArtTimListView.setAdapter(artListAdapter);
		try {
			JSONObject json = new JSONObject();
			json.put("imei", imeno);
			requestURL(json, "timetask/findall.do");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void init() {
		tv_add = (TextView) findViewById(R.id.tv_artTim_add);
		mArtTimListView = (ListView) findViewById(R.id.artTimListView);
		mArtTimListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						longPressedPosition = position;
						new AlertDialog.Builder(AeratorTimingActivity.this)
								.setTitle("编辑和删除")
								.setPositiveButton("编辑",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The row is read at click time by the captured
												// position, so it reflects listItem as it is when
												// the button is pressed.
												Map<String, String> row = listItem
														.get(position);
												String timerId = row.get("idd");
												String num = row.get("num");
												String round1 = row
														.get("round1");
												String startTime1 = row
														.get("startTime1");
												String endTime1 = row
														.get("endTime1");
												String idStr = row
														.get("casting1");

												Intent toAddArt = new Intent(
														AeratorTimingActivity.this,
														AeratorAddActivity.class);
												toAddArt.putExtra("round1",
														round1);
												toAddArt.putExtra("startTime1",
														startTime1);
												toAddArt.putExtra("endTime1",
														endTime1);
												// Value 2 makes the add screen prefill the times and
												// spinner from these extras. It must be set before
												// the activity starts.
												AppUtil.atrTim = 2;
												toAddArt.putExtra("zyjId", timerId); // 本次修改所需要的ID
												toAddArt.putExtra("num", num);
												toAddArt.putExtra("imeno", imeno);
												// casting1 has the form "N号", so "3号" gives id "3",
												// and the add screen selects spinner position 2. A
												// one-character value is passed unchanged.
												if (idStr.length() > 1) {
													String id = idStr
															.substring(0, 1);
													toAddArt.putExtra("id", id);
												} else {
													toAddArt.putExtra("id",
															idStr);
												}

												// "1" puts the add screen on its edit path, which
												// reads zyjId and num and posts to the update
												// endpoint.
												AppUtil.zengyangji = "1"; // 增氧机编辑，弹窗后的标记
												startActivityForResult(
														toAddArt, REQUESTCODE);
											}
										})
								.setNegativeButton("删除",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												try {
													Map<String, String> row = listItem
															.get(position);
													// The row is not removed here; removal waits for
													// result 10 in handleResult.
													String timerId = row.get("idd");

													JSONObject params = new JSONObject();
													params.put("id", timerId);
													System.out.println("id========"
															+ timerId);
													requestURL(params,
															"timetask/deltimetask.do");
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}).show();
						return true;
					}
				});
		tv_add.setOnClickListener(click);
	}

	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_artTim_add:
				// getCount is the adapter's row count, so at 20 or more timers the add screen is
				// not opened.
				if (mArtTimListView.getCount() >= 20) {
					AppUtil.alertDialog(AeratorTimingActivity.this,
							"定时器已达到上限，请删除部分定时器后再进行添加操作！");
				} else {
					Intent toAddArt = new Intent(AeratorTimingActivity.this,
							AeratorAddActivity.class);
					toAddArt.putExtra("imeno", imeno);
					AppUtil.atrTim = 1; // 增氧机重写新增界面数据
					AppUtil.zengyangji = ""; // 增氧机修改、新增
					startActivityForResult(toAddArt, REQUESTCODE);
				}
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 相当于Handler处理
		// Cancel in the add screen finishes without setting a result, so the code is not 1 and
		// nothing happens here.
		if (requestCode == REQUESTCODE && resultCode == AeratorAddActivity.RESULTCODE) {
			Bundle bun = data.getExtras();
			int result = Integer.valueOf(bun.getString("rsu")); // 增氧机修改、新增返回数据之后的标记

			if (result == 0) {
				AppUtil.alertDialog(AeratorTimingActivity.this, "定时设置成功");
				AppUtil.zengyangjiXX = "1";
				// Clearing is needed because result 5 in handleResult appends rows; without it,
				// every reload would duplicate the list.
				listItem.clear(); // 清空之前的数据，重新加载增氧机的定时器数据
				artListAdapter.notifyDataSetChanged();
				try {
					JSONObject json = new JSONObject();
					json.put("imei", imeno);
					requestURL(json, "timetask/findall.do");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (result == 1) {

				AppUtil.alertDialog(AeratorTimingActivity.this, "定时设置失败，请检查网络是否通畅");
			} else if (result == 2) {

				AppUtil.alertDialog(AeratorTimingActivity.this, "定时设置已满，请删除或者修改已有的设置");
			} else if (result == 8) {
				AppUtil.alertDialog(AeratorTimingActivity.this, "定时设置修改失败，请检查网络是否通畅");
			} else if (result == 7) {
				AppUtil.alertDialog(AeratorTimingActivity.this, "定时设置修改成功");
				AppUtil.zengyangjiXX = "1"; // 增氧机修改、新增返回数据之后的标记
				listItem.clear(); // 清空之前的数据，重新加载增氧机的定时器数据
				artListAdapter.notifyDataSetChanged();
				try {
					JSONObject json = new JSONObject();
					json.put("imei", imeno);
					requestURL(json, "timetask/findall.do");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void handleResult(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			int result = json.getInt("result");

			// Result 5 carries the timer list in "data"; rows are appended to whatever listItem
			// already holds.
			if (result == 5) {
				Message msg = Message.obtain();
				JSONArray jArray = json.getJSONArray("data");
				int length = jArray.length();
				JSONObject item = null;
				for (int i = 0; i < length; i++) {
					item = jArray.getJSONObject(i);
					int contactor = item.getInt("contactor"); // 哪台设备
					String looptype = item.getString("looptype");
					String loopLabel = "";
					int num = item.getInt("num");

					String idd = item.getString("id");
					// "1" is labelled a single period and "0" a looping period; any other value
					// leaves the label empty.
					if (looptype.equals("1")) { // 单次时段、循环时段
						loopLabel = "单次时段";
					} else if (looptype.equals("0")) {
						loopLabel = "循环时段";
					}

					// Entries whose contactor is not between 1 and 5 are skipped and never shown.
					if (contactor == 1 || contactor == 2 || contactor == 3 || contactor == 4 || contactor == 5) {
						String starttime1 = item.optString("starttime1");
						String stoptime1 = item.optString("stoptime1");
						map = new HashMap<String, String>();
						map.put("round1", loopLabel);
						// The times arrive as epoch milliseconds and are formatted in the device's
						// default zone, so 3600000 shows as 01:00 on a UTC device. A missing or
						// non-numeric value throws and ends the loop in the catch below.
						map.put("startTime1", new SimpleDateFormat("HH:mm").format(new Date(Long.parseLong(starttime1))));
						map.put("endTime1", new SimpleDateFormat("HH:mm").format(new Date(Long.parseLong(stoptime1))));
						map.put("casting1", String.valueOf(contactor) + "号");
						map.put("idd", idd);
						map.put("num", String.valueOf(num));
						listItem.add(map);
					}
				}
				msg.what = 1;
				msg.obj = listItem;
				hlr.sendMessage(msg);
			} else if (result == 10) {
				AppUtil.alertDialog(AeratorTimingActivity.this, "停止定时设置成功");
				// Removes the position saved at the last long-press rather than looking up the
				// deleted id.
				listItem.remove(longPressedPosition);
				artListAdapter.notifyDataSetChanged();
			} else if (result == 11) {
				AppUtil.alertDialog(AeratorTimingActivity.this, "停止定时设置失败");
			}
		} catch (Exception e) {
			// Rows added before a bad entry stay; the list shows them and the user is told.
			artListAdapter.notifyDataSetChanged();
			// Any failure lands here, whether the reply cannot be parsed or a field is missing,
			// and it is reported as a server connection problem.
			AppUtil.alertDialog(AeratorTimingActivity.this, AppUtil.getXmlStr(AeratorTimingActivity.this, R.string.no_connect_to_server));
		}
	}
}
