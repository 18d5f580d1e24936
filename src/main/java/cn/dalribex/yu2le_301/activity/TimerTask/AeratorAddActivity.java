/*
 * Adds or edits one timed period for a device whose IMEI comes in the Intent, using AppUtil's
 * static flags as its mode. When AppUtil.zengyangji is "1", onCreate also reads the timer id and
 * num. init prefills the times and spinner when AppUtil.atrTim is 2. The confirm button checks the
 * two HH:mm times and posts a JSON request to the add or update endpoint. handleResult parses the
 * reply, returns its result code as the "rsu" extra with RESULTCODE, and finishes.
 */
package cn.dalribex.yu2le_301.activity.TimerTask;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.utils.AppUtil;
import cn.dalribex.yu2le_301.utils.DateTimePickDialogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AeratorAddActivity extends AppActivity {
	private Button btnSure, btnCancel;
	private TextView timeStart1, timeEnd1, tv_robotName;
	/**
	 * Replaced by each parsed reply's result code; this value is what goes back to the caller as
	 * "rsu".
	 */
	private int jsonResult = 2;
	private String initonestartTime = "";
	private String initoneendTime = "";
	/**
	 * Never changed in this class, so the picker always gets "1" and every request sends looptype
	 * "1", which the list screen labels as a single period.
	 */
	private String danciorxunhuan = "1";
	private String startTime = "";
	private String endTime = "";
	private String imeNo = "";

	private String zyjId = ""; // 增氧机修改用到的id
	private String num = "";
	/**
	 * Holds the first character of the selected spinner item; it stays "1" until the spinner
	 * reports a selection.
	 */
	private String contactor = "1";
	private Spinner trspinner = null;
	/**
	 * The list screen only reads the returned extras when the result code equals this value.
	 */
	public final static int RESULTCODE = 1;
	private int jiechuqi = 1;
	@SuppressLint("SimpleDateFormat")
	private View.OnClickListener clickLister = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_art_add_startTime1:
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						AeratorAddActivity.this, initonestartTime);
				dateTimePicKDialog.dateTimePicKDialog(timeStart1, danciorxunhuan);
				break;
			case R.id.layout_art_add_endtime1:
				DateTimePickDialogUtil dateTimePicKDialog2 = new DateTimePickDialogUtil(
						AeratorAddActivity.this, initoneendTime);
				dateTimePicKDialog2.dateTimePicKDialog(timeEnd1, danciorxunhuan);
				break;
			case R.id.btn_art_add_sure:
				startTime = timeStart1.getText().toString();
				endTime = timeEnd1.getText().toString();
				// A field whose text is still ">" counts as not yet picked, and no request is
				// sent.
				if (startTime.equals(">") || endTime.equals(">")) {
					AppUtil.alertDialog(AeratorAddActivity.this, "请先选择时间！");
				} else {
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
						Date start = sdf.parse(startTime);
						Date end = sdf.parse(endTime);
						// Equal times are rejected too: 08:00 to 08:00 gives compareTo 0. The
						// break leaves the switch, so nothing is posted.
						if (start.compareTo(end) >= 0) {
							AppUtil.alertDialog(AeratorAddActivity.this,
									"起始时间不能大于等于结束时间，请重新选择!");
							break;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					try {
						JSONObject json = new JSONObject();
						json.put("requestCode", "14");
						json.put("responseCode", "94");
						json.put("readorwrite", "57");
						// Slices the HH:mm text by position, so "07:30" sends hour "07" and minute
						// "30".
						json.put("starthour1", startTime.substring(0, 2));
						json.put("startminute1", startTime.substring(3, 5));
						json.put("stophour1", endTime.substring(0, 2));
						json.put("stopminute1", endTime.substring(3, 5));
						json.put("looptype", danciorxunhuan);
						json.put("imei", imeNo);
						json.put("contactor", contactor);
						// An empty flag means add. "1" means edit, which also sends the id and num
						// read in onCreate. Any other value builds the JSON but posts nothing.
						if ("".equals(AppUtil.zengyangji)) { // 增氧机增加数据
							requestURL(json, "timetask/addtimetask.do");
							System.out.println("调用增加");
						} else if (AppUtil.zengyangji.equals("1")) { // 增氧机修改数据
							json.put("id", zyjId);
							json.put("num", num);
							System.out.println("------zyjId----->" + zyjId);
							System.out.println("------num----->" + num);
							requestURL(json, "timetask/updatetimetask.do");
							System.out.println("调用修改");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.btn_art_add_cancel:
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aerator_add);
		imeNo = getIntent().getStringExtra("imeno");
		// The list screen sets this flag before starting this activity, so the id and num extras
		// are only read on the edit path.
		if (AppUtil.zengyangji.equals("1")) {
			zyjId = getIntent().getStringExtra("zyjId");
			num = getIntent().getStringExtra("num");
		}
		init();
	}

	private void init() {
		timeStart1 = (TextView) findViewById(R.id.layout_art_add_startTime1);
		timeEnd1 = (TextView) findViewById(R.id.layout_art_add_endtime1);
		tv_robotName = (TextView) findViewById(R.id.robot_name1);

		trspinner = (Spinner) findViewById(R.id.sptr);

		// The value 2 is set by the list screen's edit action. The spinner position is the "id"
		// extra minus one, so "3" selects position 2.
		if (AppUtil.atrTim == 2) {
			String startText = getIntent().getStringExtra("startTime1");
			String endText = getIntent().getStringExtra("endTime1");
			timeStart1.setText(startText);
			timeEnd1.setText(endText);
			trspinner.setSelection(Integer
					.parseInt(getIntent().getStringExtra("id")) - 1);
		}

		// Reset here so the prefill only happens when the caller sets 2 again for the next edit.
		AppUtil.atrTim = 1;
		btnSure = (Button) findViewById(R.id.btn_art_add_sure);
		btnCancel = (Button) findViewById(R.id.btn_art_add_cancel);
		timeStart1.setOnClickListener(clickLister);
		timeEnd1.setOnClickListener(clickLister);
		btnSure.setOnClickListener(clickLister);
		btnCancel.setOnClickListener(clickLister);

		trspinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						String name = parent.getItemAtPosition(position)
								.toString();
						// Only the first character of the item text is sent, so item labels must
						// start with a one-digit device number.
						contactor = name.substring(0, 1);
						tv_robotName.setText(name + "设备时段配置");
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	@Override
	protected void handleResult(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			int result = json.getInt("result");
			jsonResult = result;
			// Codes 0 and 7 both set the shared zengyangjiXX flag; 1, 2 and 8 change nothing. Any
			// parsed code, listed or not, is still returned below.
			if (result == 0) {
				AppUtil.zengyangjiXX = "1"; // 增氧机修改、新增返回数据之后的标记
			} else if (result == 1 || result == 2) {
			} else if (result == 8) {
			} else if (result == 7) {
				AppUtil.zengyangjiXX = "1"; // 增氧机修改、新增返回数据之后的标记
			}

			Intent sureFh = new Intent();
			sureFh.setClass(AeratorAddActivity.this, AeratorTimingActivity.class);
			sureFh.putExtra("rsu", String.valueOf(jsonResult)); // 增氧机修改、新增返回数据之后的标记
			// The result is set before finish so the caller receives it. If parsing throws, the
			// screen stays open and no result is set.
			setResult(RESULTCODE, sureFh);
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
