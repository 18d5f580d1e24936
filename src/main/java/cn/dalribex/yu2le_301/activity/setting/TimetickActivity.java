/*
 * Sets a device's clock from the phone. A background thread formats the current time as HH:mm:ss
 * every 500 ms and passes it through handler, which updates the label on the main thread;
 * onDestroy interrupts that thread to end its loop. The confirm button sends "command/send.do"
 * with request code "14", response code "94" and params "hour,minute,second", taken from the phone
 * clock plus five seconds. When AppUtil.isTimerDeviceMain(deviceId) holds, it shows an alert and
 * sends nothing. handleResult reports success for result 0 and failure for any other code.
 */
package cn.dalribex.yu2le_301.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.MyApplicationAdapter;
import cn.dalribex.yu2le_301.utils.AppUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class TimetickActivity extends AppActivity {
	private String deviceId = null;
	private Button btnSure = null;
	private TextView tvCurrentTime = null;
	/**
	 * Started in onCreate and interrupted in onDestroy; its loop uses handler, a field already set
	 * when the instance was constructed.
	 */
	private Thread clockThread = null;

	// ----------------------------------------------------------------------------------------------------
	// OnCreate
	// ----------------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timetick);
		MyApplicationAdapter.getInstanse().addActivity(this);

		// 接收传过来的deviceId
		deviceId = getIntent().getStringExtra("deviceId");
		tvCurrentTime = (TextView) findViewById(R.id.tvCurrentTime);

		// 确定
		btnSure = (Button) findViewById(R.id.btnTimetickSure);
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtil.isTimerDeviceMain(deviceId)) {
					AppUtil.alertDialog(TimetickActivity.this, AppUtil.getXmlStr(TimetickActivity.this, R.string.is_correct));
				} else {
					try {
						JSONObject json = new JSONObject();
						json.put("deviceId", deviceId);
						json.put("requestCode", "14");
						json.put("responseCode", "94");
						
						Calendar cal = Calendar.getInstance();
						int hour = cal.get(Calendar.HOUR_OF_DAY);
						int minute = cal.get(Calendar.MINUTE);
						// The five extra seconds may pass 59; the carry below moves them into
						// minute and hour.
						int second = cal.get(Calendar.SECOND) + 5; // 默认多5秒
						
						// Carry example: 23:59:57 gives second 62 → 2, minute 60 → 0 and hour 24 →
						// 0, so params is "0,0,2".
						if (second >= 60) {
							second -= 60;
							String sdStr = String.valueOf(second);
							if (sdStr.length() <= 1) {
								sdStr = "0" + sdStr;
							}
							second = Integer.parseInt(sdStr);
							
							minute += 1;
							if (minute >= 60) {
								minute -= 60;
								String meStr = String.valueOf(minute);
								if (meStr.length() <= 1) {
									meStr = "0" + meStr;
								}
								minute = Integer.parseInt(meStr);
								
								hour += 1;
								if (hour >= 24) {
									hour -= 24;
									String hrStr = String.valueOf(hour);
									if (hrStr.length() <= 1) {
										hrStr = "0" + hrStr;
									}
									hour = Integer.parseInt(hrStr);
								}
							}
						}
						
						// The values are ints, so they carry no leading zero: 9 is sent as "9",
						// not "09".
						String params = hour + "," + minute + ","+ second;
						json.put("params", params);
						requestURL(json, "command/send.do");
					} catch (Exception e) {
						AppUtil.alertDialog(TimetickActivity.this, AppUtil.getXmlStr(TimetickActivity.this, R.string.network_error));
					}
				}
			}
		});

		// 启动线程显示当前时间
		clockThread = new Thread(new Runnable() {
			public void run() {
				while (true) {
					SimpleDateFormat sd = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
					String curTime = sd.format(new Date());
					Message msg = new Message();
					msg.what = 0;
					msg.obj = curTime;
					// The string goes through handler because the label may only be changed on the
					// main thread.
					handler.sendMessage(msg);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						// If the thread is interrupted during sleep, or just before sleep begins,
						// sleep throws, so the loop ends within one cycle after onDestroy.
						return;
					}
				}
			}
		});
		clockThread.start();
	}

	/**
	 * The clock stops with the screen.
	 */
	@Override
	protected void onDestroy() {
		// Ends the clock thread; otherwise its loop would keep posting messages after the screen
		// closes.
		clockThread.interrupt();
		super.onDestroy();
	}

	// ---------------------------------------------------------------------------------------------------
	// 更新UI（当前时间）
	// ---------------------------------------------------------------------------------------------------
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.obj != null) {
					String currentTime = (String) msg.obj;
					tvCurrentTime.setText(currentTime);
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void handleResult(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (json != null) {
				int result = json.getInt("result");
				switch (result) {
				case 0: {
					AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.time_sucess));
					break;
				}
				
				// Every nonzero result, including unknown codes, shows the failure alert.
				default: {
					AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.time_fail));
					break;
				}
				}
			}
		} catch (Exception e) {
			// Parse errors and a missing result key end here with the no-connection alert.
			AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.no_connect_to_server));
		}
	}
}
