/*
 * Sends a calibration command for one device and then shows a three-minute countdown until the
 * calibration is expected to finish. A Timer posts a message to the Handler every second, and the
 * Handler updates the text and stops the timer at zero. Each device's start time is kept in
 * AppUtil.deviceListIsTimer under its deviceId, so reopening the screen resumes the countdown
 * through isCountingDown. handleResult starts the countdown when the server accepts the command.
 * It also stores a formatted last-calibration time in the "correctTime" preferences, which
 * initView and the Handler read back.
 */
package cn.dalribex.yu2le_301.activity.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.MyApplicationAdapter;
import cn.dalribex.yu2le_301.utils.AppUtil;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 校正提示页
 */
public class CorrectActivity extends AppActivity {

	// 设备ID
	private String deviceId = null;
	// 提示信息
	private TextView tvResult = null;
	// 上次校准时间
	private TextView tvLastTime;
	// 确认校准按钮
	private Button btnSure = null;

	/**
	 * True while the countdown runs; together with totalTime it decides whether a press sends the
	 * command again.
	 */
	private boolean isTimer = false;// 是否在倒计时

	private int TIME = 1000;// 1s次数单位
	/**
	 * Remaining time in milliseconds; lowered by TIME on each tick, lowered by the elapsed time on
	 * resume, and reset to the full three minutes when it reaches zero.
	 */
	private int totalTime = 180000;// 3分钟
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;

	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnCorrectSure:
				// A new command goes out only when no countdown is running or the time is used up;
				// otherwise the user is told calibration is in progress.
				if (totalTime <= 0 || !isTimer) {// 计时时间用完或不是计时状态
					try {
						JSONObject params = new JSONObject();
						params.put("deviceId", deviceId);
						params.put("requestCode", "13");
						params.put("responseCode", "93");

						// The server's reply is processed by the handleResult override below.
						requestURL(params, "command/send.do");

					} catch (Exception e) {
						AppUtil.alertDialog(CorrectActivity.this, AppUtil.getXmlStr(CorrectActivity.this, R.string.network_error));
					}
				} else {
					AppUtil.alertDialog(CorrectActivity.this, AppUtil.getXmlStr(CorrectActivity.this, R.string.correct_process));
				}
				break;
			}
		}
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 根据消息来源更新ui
			if (msg.what == 1) {
				// Each tick removes one second, so a resumed countdown with 120000 ms left reaches
				// zero after 120 ticks.
				totalTime -= TIME; // 减去1秒
				if (totalTime <= 0) {
					tvResult.setText(R.string.correct_complete);// 完成提示
					// Resetting here means the next press, or the next resume check, starts again
					// from the full three minutes.
					totalTime = 3 * 60 * 1000;//倒计时重置3分钟
					isTimer = false;
					stopTimerCorrect();
					// Dropping the entry keeps a reopened screen from resuming a finished
					// countdown.
					AppUtil.deviceListIsTimer.remove(deviceId);
					sp = getSharedPreferences("correctTime", MODE_PRIVATE);
					String mTime = sp.getString("lastTime" + deviceId, "");
					if ((mTime == null) || (mTime.equals(""))) {
						tvLastTime.setText(AppUtil.getXmlStr(CorrectActivity.this, R.string.correct_last_time) + AppUtil.getXmlStr(CorrectActivity.this, R.string.correct_last_time_none));
					} else {
						tvLastTime.setText(AppUtil.getXmlStr(CorrectActivity.this, R.string.correct_last_time) + mTime);
					}
				} else {
					// Integer division shows whole seconds, e.g. 125500 ms left displays 125.
					tvResult.setText(AppUtil.getXmlStr(CorrectActivity.this, R.string.correct_predict) + Integer.toString(totalTime / 1000) + AppUtil.getXmlStr(CorrectActivity.this, R.string.correct_will_complete_hint));
				}
			}

			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.correct);
		// 添加当前activity到list
		MyApplicationAdapter.getInstanse().addActivity(this);
		initView();
	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {

		// deviceId keys both the countdown map and the last-time preference.
		deviceId = this.getIntent().getStringExtra("deviceId");
		tvResult = (TextView) findViewById(R.id.tvCorrectResult);

		tvLastTime = (TextView) findViewById(R.id.tvCorrectLastTime);
		btnSure = (Button) findViewById(R.id.btnCorrectSure);
		btnSure.setOnClickListener(click);
		

		// isCountingDown has already subtracted the elapsed time from totalTime. The timer restarts
		// only if that changed the value from the full three minutes.
		if (isCountingDown()) {// 进入时仍在倒计时
			isTimer = true;
			tvResult.setText(R.string.correct_process);
			if(totalTime!=3 * 60 * 1000){
				startTimerCorrect();
			}
		}

		sp = getSharedPreferences("correctTime", MODE_PRIVATE);
		String mTime = sp.getString("lastTime"+deviceId, "");
		if ((mTime == null) || (mTime.equals(""))) {
			tvLastTime.setText(AppUtil.getXmlStr(CorrectActivity.this, R.string.correct_last_time) + AppUtil.getXmlStr(CorrectActivity.this, R.string.correct_last_time_none));
		} else {
			tvLastTime.setText(AppUtil.getXmlStr(CorrectActivity.this, R.string.correct_last_time) + mTime);
		}
	}

	/**
	 * 判断从进入的时候按钮是否正在倒计时
	 */
	private boolean isCountingDown() {
		
		boolean flag = false;
		long elapsed = 0;
		long nowTime = System.currentTimeMillis();
		// Scans for this device's entry and stops at the first match.
		Iterator<Map.Entry<String, String>> itor = AppUtil.deviceListIsTimer.entrySet().iterator();  
		while (itor.hasNext()) {
			Map.Entry<String, String> entry = itor.next();
			String key = entry.getKey();
			String value = entry.getValue();
			if(key!=null&&key.equals(deviceId)){
				elapsed = nowTime - Long.parseLong(value);
				// Example: an entry started 60000 ms ago gives elapsed 60000, below 180000, so
				// totalTime drops to 120000 and true is returned; at 180000 ms or more, totalTime
				// is left unchanged and false is returned.
				if(elapsed<3*60*1000){
					flag = true;
					totalTime -= (int) elapsed;
				}
				break;
			}
		}
		return flag;
	}

	@Override
	protected void handleResult(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (json != null) {
				// A missing "result" or "data" key throws, which lands in the catch and shows the
				// no-connection alert.
				int result = json.getInt("result");
				String data = json.getString("data");
				switch (result) {
				case 0:
					tvResult.setText(R.string.correct_process_wait);
					isTimer = true;
					// The start time is stored as a decimal millisecond string, which
					// isCountingDown parses back with Long.parseLong.
					AppUtil.deviceListIsTimer.put(deviceId, System.currentTimeMillis()+"");
					startTimerCorrect();
					// The last calibration time is recorded when the command is accepted, not when
					// the countdown ends.
					setLastTime(deviceId);
					break;
				default:
					AppUtil.alertDialog(CorrectActivity.this, AppUtil.getXmlStr(CorrectActivity.this, R.string.correct_fail));
					// On any non-zero result the server's data text replaces the status line.
					tvResult.setText(data);
					break;
				}
			}
		} catch (Exception e) {
			AppUtil.alertDialog(CorrectActivity.this, AppUtil.getXmlStr(CorrectActivity.this, R.string.no_connect_to_server));
		}
	}

	/**
	 * 开始倒计时
	 */
	private void startTimerCorrect() {
		// 启动定时器
		if (mTimer == null) {
			mTimer = new Timer();
		}

		// A TimerTask cannot be scheduled twice, so this method must run either first or after
		// stopTimerCorrect has cleared both fields.
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					// The task runs on the Timer's thread; going through the Handler moves the
					// view updates onto the thread the Handler belongs to.
					handler.sendMessage(message);
				}
			};
		}

		if ((mTimer != null) && (mTimerTask != null)) {
			// The first tick comes one second after the start, and later ticks come every second.
			mTimer.schedule(mTimerTask, TIME, TIME);
		}
	}

	/**
	 * 关闭计时器
	 */
	private void stopTimerCorrect() {
		if (mTimer != null) {
			// Nulling both objects after cancelling lets the next start build a fresh Timer and
			// task.
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * 将每一次在线校准的时间，存储为sp
	 */
	private void setLastTime(String deviceId) {
		sp = getSharedPreferences("correctTime", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Pattern uses a 24-hour clock with slash-separated date parts.
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String ctTime = format.format(System.currentTimeMillis());
		editor.putString("lastTime"+deviceId, ctTime);
		// commit writes synchronously, so the value is in place before the screen is reopened.
		editor.commit();
	}

	/**
	 * The countdown stops with the screen; reopening resumes it from the start time kept in
	 * AppUtil.deviceListIsTimer.
	 */
	@Override
	protected void onDestroy() {
		stopTimerCorrect();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 判断是否点击了返回button
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
