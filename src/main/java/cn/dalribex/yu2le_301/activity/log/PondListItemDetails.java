/*
 * Shows one pond log entry fetched from the server and lets the user edit it, delete it or leave.
 * Setup reads the list item from the starting intent and posts its log id to the find-by-id
 * endpoint. handleResult fills the detail views from the reply and keeps the option ids and
 * material id that the editor needs. Edit passes the shown text plus those ids to EditLogActivity
 * and, when it reports success, fetches the entry again. Each of the three ways this screen closes
 * itself (return link, Back key, non-zero reply code) returns RESULT_CODE with jsonResult under
 * "dtilResult".
 */
package cn.dalribex.yu2le_301.activity.log;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.utils.AppUtil;
import cn.dalribex.yu2le_301.utils.LogListUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PondListItemDetails extends AppActivity {
	/**
	 * Request code that onActivityResult checks, so only the editor's reply can trigger a reload.
	 */
	private static final int REQUEST_EDIT = 1;
	private Button btn_edit, btn_del;

	/**
	 * Ids copied from the list item in init; logId keys every request this screen sends, and all
	 * three are passed to the editor.
	 */
	private int logId;
	private int feedId;
	private int deathId;
	/**
	 * Option ids for eating condition, life show, water color and weather, read from the reply;
	 * they stay 0 until a reply with result 0 is parsed, so an edit opened before that passes 0.
	 */
	private int ieatCondition, ilifeShow, iwaterColor, iweather;

	private TextView to_return;
	private TextView tv_pond_device, tv_date, tv_weather, tv_waterTem,
			tv_tenoxy, tv_watetColor, tv_lifeShow, tv_feedNum, tv_feedWeight,
			tv_eatCondition, tv_waterQuality, tv_deathVariety, tv_deathNum,
			tv_deathWeight, tv_note;
	private TextView water_ammonia, water_nitrite, water_do, water_ph,
			water_sulfide, water_phosphate, water_chlorine, water_cuprum,
			water_chromium, water_basicity, water_hardness, water_iron,
			water_dimness, water_vitriol;

	private LogListUtil detailLogUtil;
	/**
	 * Status sent back as "dtilResult": it starts at 2 and becomes 5 or 6 only when a reply
	 * carries that code; other non-zero codes leave it unchanged.
	 */
	private int jsonResult = 2;
	public static final int RESULT_CODE = 3;// 返回结果给日志列表页面

	/**
	 * Material id from the last loaded reply, passed to the editor; empty until then, and "0" if
	 * the material object has no integer mid, because optInt falls back to 0.
	 */
	String mid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log_details);
		init();

	}

	/**
	 * Binds the views and click handlers, then asks the server for the entry. The intent must
	 * carry a LogListUtil under "myLog", since its ids are read without a check.
	 */
	private void init() {
		// Shared static flag in AppUtil: this screen sets 1 on entry and after a failed edit, and
		// 2 after a successful one.
		AppUtil.logUpdate = 1;
		tv_pond_device = (TextView) findViewById(R.id.tv_detail_pond_device);
		tv_date = (TextView) findViewById(R.id.tv_detail_date);
		tv_weather = (TextView) findViewById(R.id.tv_detail_weather);
		tv_waterTem = (TextView) findViewById(R.id.tv_detail_water_tem);
		tv_tenoxy = (TextView) findViewById(R.id.tv_detail_tenoxy);
		tv_watetColor = (TextView) findViewById(R.id.tv_detail_water_color);
		tv_lifeShow = (TextView) findViewById(R.id.tv_detail_life_show);
		tv_feedNum = (TextView) findViewById(R.id.tv_detail_feed_number);
		tv_feedWeight = (TextView) findViewById(R.id.tv_detail_feed_weight);
		tv_eatCondition = (TextView) findViewById(R.id.tv_detail_ingester_condition);
		tv_waterQuality = (TextView) findViewById(R.id.tv_detail_water_quality);
		tv_deathVariety = (TextView) findViewById(R.id.tv_detail_die_variety);
		tv_deathNum = (TextView) findViewById(R.id.tv_detail_die_number);
		tv_deathWeight = (TextView) findViewById(R.id.tv_detail_die_weight);
		tv_note = (TextView) findViewById(R.id.tv_detail_remark);
		water_ammonia = (TextView) findViewById(R.id.tv_detail_water_ammonia);
		water_nitrite = (TextView) findViewById(R.id.tv_detail_water_nitrite);
		water_do = (TextView) findViewById(R.id.tv_detail_water_do);
		water_ph = (TextView) findViewById(R.id.tv_detail_water_ph);
		water_sulfide = (TextView) findViewById(R.id.tv_detail_water_sulfide);
		water_phosphate = (TextView) findViewById(R.id.tv_detail_water_phosphate);
		water_chlorine = (TextView) findViewById(R.id.tv_detail_water_chlorine);
		water_cuprum = (TextView) findViewById(R.id.tv_detail_water_cuprum);
		water_chromium = (TextView) findViewById(R.id.tv_detail_water_chromium);
		water_basicity = (TextView) findViewById(R.id.tv_detail_water_basicity);
		water_hardness = (TextView) findViewById(R.id.tv_detail_water_hardness);
		water_iron = (TextView) findViewById(R.id.tv_detail_water_iron);
		water_dimness = (TextView) findViewById(R.id.tv_detail_water_dimness);
		water_vitriol = (TextView) findViewById(R.id.tv_detail_water_vitriol);

		btn_edit = (Button) findViewById(R.id.btn_detail_edit);
		btn_del = (Button) findViewById(R.id.btn_detail_detele);
		to_return = (TextView) findViewById(R.id.retrun_log_item);

		btn_edit.setOnClickListener(btnClick);
		btn_del.setOnClickListener(btnClick);
		to_return.setOnClickListener(btnClick);

		// Only the item's ids are used here; every shown value comes from the server reply.
		detailLogUtil = (LogListUtil) getIntent().getSerializableExtra("myLog");

		logId = detailLogUtil.getLogId();
		feedId = detailLogUtil.getFeedId();
		deathId = detailLogUtil.getDeathId();
		// 发请求
		try {
			// Only the log id is sent; an exception while building the request is swallowed,
			// leaving the views with their layout text.
			JSONObject requestJson = new JSONObject();
			requestJson.put("logid", logId);
			requestURL(requestJson, "logact/findbyid1.do");
		} catch (Exception e) {
		}

	}

	/**
	 * One listener serves the edit button, the delete button and the return link, told apart by
	 * view id.
	 */
	private View.OnClickListener btnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_detail_edit:

				// The editor gets the text currently shown, so an edit opened before the reply
				// arrives carries the layout's initial text.
				Intent toEdit = new Intent();
				toEdit.setClass(PondListItemDetails.this, EditLogActivity.class);
				// Values shown as the "-" placeholder for empty fields go to the editor as empty
				// values; a value holding a dash (a name, a negative number) stays as it is.
				toEdit.putExtra("pondDevice", tv_pond_device.getText()
						.toString());
				toEdit.putExtra("date", tv_date.getText().toString());
				toEdit.putExtra("weather", tv_weather.getText().toString());
				toEdit.putExtra("tentem", tv_waterTem.getText().toString()
						.replaceAll("^-$", ""));
				toEdit.putExtra("tenoxy", tv_tenoxy.getText().toString()
						.replaceAll("^-$", ""));
				toEdit.putExtra("waterCor", tv_watetColor.getText().toString());
				toEdit.putExtra("lifeShow", tv_lifeShow.getText().toString());
				toEdit.putExtra("feedNum", tv_feedNum.getText().toString()
						.replaceAll("^-$", ""));
				toEdit.putExtra("feedWt", tv_feedWeight.getText().toString()
						.replaceAll("^-$", ""));
				toEdit.putExtra("eatCditn", tv_eatCondition.getText()
						.toString());
				toEdit.putExtra("waterQuality", tv_waterQuality.getText()
						.toString());
				toEdit.putExtra("deathType", tv_deathVariety.getText()
						.toString().replaceAll("^-$", ""));
				toEdit.putExtra("deathNum", tv_deathNum.getText().toString()
						.replaceAll("^-$", ""));
				toEdit.putExtra("deathWt", tv_deathWeight.getText().toString()
						.replaceAll("^-$", ""));
				toEdit.putExtra("remark", tv_note.getText().toString());

				// Record ids and the option ids from the last reply go along so the editor works
				// on the same entry and its chosen options.
				toEdit.putExtra("logId", logId);
				toEdit.putExtra("feedId", feedId);
				toEdit.putExtra("deathId", deathId);
				toEdit.putExtra("weatherId", iweather);
				toEdit.putExtra("waterCorId", iwaterColor);
				toEdit.putExtra("lifeId", ilifeShow);
				toEdit.putExtra("eatId", ieatCondition);

				// Water readings come from optString, which gives an empty string for a missing
				// key, so they are trimmed but need no dash handling.
				toEdit.putExtra("water_ammonia", water_ammonia.getText()
						.toString().trim());
				toEdit.putExtra("water_nitrite", water_nitrite.getText()
						.toString().trim());
				toEdit.putExtra("water_do", water_do.getText().toString()
						.trim());

				toEdit.putExtra("water_ph", water_ph.getText().toString()
						.trim());
				toEdit.putExtra("water_sulfide", water_sulfide.getText()
						.toString().trim());
				toEdit.putExtra("water_phosphate", water_phosphate.getText()
						.toString().trim());

				toEdit.putExtra("water_chlorine", water_chlorine.getText()
						.toString().trim());
				toEdit.putExtra("water_cuprum", water_cuprum.getText()
						.toString().trim());
				toEdit.putExtra("water_chromium", water_chromium.getText()
						.toString().trim());

				toEdit.putExtra("water_basicity", water_basicity.getText()
						.toString().trim());
				toEdit.putExtra("water_hardness", water_hardness.getText()
						.toString().trim());
				toEdit.putExtra("water_iron", water_iron.getText().toString()
						.trim());

				toEdit.putExtra("water_dimness", water_dimness.getText()
						.toString().trim());
				toEdit.putExtra("water_vitriol", water_vitriol.getText()
						.toString().trim());

				toEdit.putExtra("mid", mid);
				// The editor's reply comes back to onActivityResult under REQUEST_EDIT.
				startActivityForResult(toEdit, REQUEST_EDIT);
				break;
			case R.id.btn_detail_detele:
				// Nothing is sent until the user confirms; the cancel button has no listener and
				// only closes the dialog.
				new AlertDialog.Builder(PondListItemDetails.this)
						.setTitle(R.string.btn_sure)
						.setMessage(R.string.del_log_exit)
						.setPositiveButton(R.string.btn_sure,
								(new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											JSONObject j = new JSONObject();
											j.put("logid", logId);
											// The delete request carries the logged-in user id
											// from AppUtil along with the log id.
											j.put("userId", AppUtil.loginId);
											requestURL(j, "logact/dellogact.do");
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								})).setNegativeButton(R.string.btn_cancel, null)
						.show();
				break;
			case R.id.retrun_log_item:
				// setResult hands this intent to the activity that started this screen for a
				// result; the class set on it does not route it.
				Intent toResult = new Intent();
				toResult.setClass(PondListItemDetails.this,
						PondLogListActivity.class);
				toResult.putExtra("dtilResult", jsonResult);
				setResult(RESULT_CODE, toResult);
				finish();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the editor's own result code counts; any other result, such as a cancelled editor,
		// leaves the views and the flag as they are.
		if (requestCode == REQUEST_EDIT && resultCode == EditLogActivity.RESULT_CODE) {
			// Code 5 in the "result" extra means the edit was saved: the flag becomes 2 and the
			// entry is fetched again so the views show the new values.
			if (data.getExtras().getInt("result") == 5) {
				AppUtil.logUpdate = 2;
				try {
					JSONObject requestJson = new JSONObject();
					requestJson.put("logid", logId);
					requestURL(requestJson, "logact/findbyid1.do");
				} catch (Exception e) {
				}
				AppUtil.alertDialog(PondListItemDetails.this,
						AppUtil.getXmlStr(PondListItemDetails.this, R.string.update_sucess));
			} else {
				AppUtil.logUpdate = 1;
				AppUtil.alertDialog(PondListItemDetails.this,
						AppUtil.getXmlStr(PondListItemDetails.this, R.string.update_fail));
			}

		}
	}

	/**
	 * Parses a server reply. Result 0 fills the views; any other code closes the screen with a
	 * status for the list. A parse error or a missing required object (weather, water,
	 * performance, eatting, death, material) throws, shows the no-connection alert and leaves the
	 * views filled up to that point.
	 */
	@Override
	protected void handleResult(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (json != null) {
				Message.obtain();
				if (json.getInt("result") == 0) {
					JSONObject jb = json.getJSONObject("logact");
					// Builds "pondName/deviceName"; with only a device the text starts with the
					// slash, e.g. "/D1", and with neither the log_detail_no_why string is shown.
					String pd = "";
					if (jb.has("pond")) {
						JSONObject pond = jb.getJSONObject("pond");
						pd += pond.getString("pondName");

					}
					if (jb.has("device")) {
						JSONObject device = jb.getJSONObject("device");
						pd += "/" + device.getString("deviceName");
					}
					if (pd.equals("")) {
						tv_pond_device.setText(R.string.log_detail_no_why);
					} else {
						tv_pond_device.setText(pd);
					}

					tv_date.setText(jb.getString("logtime"));
					JSONObject weather = jb.getJSONObject("weather");
					tv_weather.setText(weather.getString("weaname"));
					// The id is kept for the editor next to the displayed name.
					iweather = weather.getInt("weaid");

					// An empty value shows "-", which the edit handler turns back into an empty
					// extra; a missing key leaves the layout text in place.
					if (jb.has("tentem")) {
						if (jb.getString("tentem").equals("")) {
							tv_waterTem.setText("-");
						} else {
							tv_waterTem.setText(jb.getString("tentem"));
						}

					}

					if (jb.has("tenoxy")) {
						if (jb.getString("tenoxy").equals("")) {
							tv_tenoxy.setText("-");
						} else {
							tv_tenoxy.setText(jb.getString("tenoxy"));
						}
					}

					JSONObject water = jb.getJSONObject("water");
					tv_watetColor.setText(water.getString("wname"));
					iwaterColor = water.getInt("wid");

					JSONObject performance = jb.getJSONObject("performance");
					tv_lifeShow.setText(performance.getString("pname"));
					ilifeShow = performance.getInt("pid");

					// 吃食物数量和投饵量
					if (jb.has("eatfeed")) {
						JSONObject putFeed = jb.getJSONObject("eatfeed");
						if (putFeed.has("feednum")) {
							String feednum = putFeed.getString("feednum");
							if (feednum == null || feednum.equals("")) {
								tv_feedNum.setText("-");
							} else {
								tv_feedNum.setText(feednum);
							}

						}
						if (putFeed.has("feedweight")) {
							String feedweight = putFeed.getString("feedweight");
							if (feedweight == null || feedweight.equals("")) {
								tv_feedWeight.setText("-");
							} else {
								tv_feedWeight.setText(feedweight);
							}

						}
					}

					// An empty recuperation value shows "-", and the edit handler passes this
					// field on unchanged, dash included.
					if (jb.has("recuperation")) {
						if (jb.getString("recuperation") == null
								|| jb.getString("recuperation").equals("")) {
							tv_waterQuality.setText("-");
						} else {
							tv_waterQuality.setText(jb.getString("recuperation"));
						}

					}

					JSONObject eatting = jb.getJSONObject("eatting");
					tv_eatCondition.setText(eatting.getString("ename"));
					ieatCondition = eatting.getInt("eid");

					// death must be present, but each of its three values is optional; empty ones
					// show "-".
					JSONObject death = jb.getJSONObject("death");
					// 死亡的数量种类体重量
					if (death.has("dtype")) {
						if (death.getString("dtype") == null
								|| death.getString("dtype").equals("")) {
							tv_deathVariety.setText("-");
						} else {
							tv_deathVariety.setText(death.getString("dtype"));
						}

					}

					if (death.has("dnum")) {
						if (death.getString("dnum") == null
								|| death.getString("dnum").equals("")) {
							tv_deathNum.setText("-");
						} else {
							tv_deathNum.setText(death.getString("dnum"));
						}

					}
					if (death.has("weight")) {
						if (death.getString("weight") == null
								|| death.getString("weight").equals("")) {
							tv_deathWeight.setText("-");
						} else {
							tv_deathWeight.setText(death.getString("weight"));
						}

					}

					// An empty note shows the log_detail_nothing string, which then goes to the
					// editor as the remark text.
					if (jb.has("note")) {
						if (jb.getString("note") == null
								|| jb.getString("note").equals("")) {
							tv_note.setText(R.string.log_detail_nothing);
						} else {
							tv_note.setText(jb.getString("note"));
						}

					}

					// 水质参数明细
					JSONObject shuizhijson = jb.getJSONObject("material");
					// mid is refreshed on every successful load, so the editor always gets the id
					// from the latest reply.
					mid = String.valueOf(shuizhijson.optInt("mid"));
					// Missing readings show as empty text, because optString returns an empty
					// string for absent keys.
					water_ammonia.setText(shuizhijson.optString("nitrogen"));
					water_nitrite.setText(shuizhijson.optString("nitrite"));
					water_do.setText(shuizhijson.optString("oxygen"));
					water_ph.setText(shuizhijson.optString("pH"));
					water_sulfide.setText(shuizhijson.optString("sulfide"));
					water_phosphate.setText(shuizhijson.optString("phosphate"));
					water_chlorine.setText(shuizhijson.optString("chlorine"));
					water_cuprum.setText(shuizhijson.optString("copper"));
					water_chromium.setText(shuizhijson.optString("chromium"));
					water_basicity.setText(shuizhijson.optString("alkalinity"));
					water_hardness.setText(shuizhijson.optString("hardness"));
					water_iron.setText(shuizhijson.optString("iron"));
					water_dimness.setText(shuizhijson.optString("dimness"));
					water_vitriol.setText(shuizhijson.optString("vitriol"));
				} else {
					// 错误处理
					if (json.getInt("result") == 5) {
						jsonResult = 5;
					} else if (json.getInt("result") == 6) {
						jsonResult = 6;
					}

					// Any non-zero result closes the screen: result 6 returns dtilResult 6, while
					// result 7 returns the earlier value, 2 if nothing changed it.
					Intent toResult = new Intent();
					toResult.setClass(PondListItemDetails.this,
							PondLogListActivity.class);
					toResult.putExtra("dtilResult", jsonResult);
					setResult(RESULT_CODE, toResult);
					finish();
				}

			}

		} catch (Exception e) {
			// Every exception ends here, so a malformed reply and a reply missing a required field
			// both show this alert.
			AppUtil.alertDialog(
					PondListItemDetails.this,
					AppUtil.getXmlStr(PondListItemDetails.this, R.string.no_connect_to_server));
		}

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed: it closes the screen, passing jsonResult just as the return link does.
		// Other keys get their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent toPond = new Intent();
			toPond.setClass(PondListItemDetails.this,
					PondLogListActivity.class);
			toPond.putExtra("dtilResult", jsonResult);
			setResult(RESULT_CODE, toPond);
			finish();
		}

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
