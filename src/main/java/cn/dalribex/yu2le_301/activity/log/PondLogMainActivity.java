/*
 * Opens one of four screens from its buttons (logs, exchange, industry news in a web view, video)
 * and sends the app to the home screen only on a second Back press within two seconds. A single
 * shared Intent serves every click, and setClass replaces its target each time.
 */
package cn.dalribex.yu2le_301.activity.log;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.system.NewsWebAcitivity;
import cn.dalribex.yu2le_301.utils.AppUtil;

/**
 * 塘口Tab:主页
 * 
 */
public class PondLogMainActivity extends AppActivity {
	public static String TAG = "MYHOMEACTIVITY";
	private Button mBtn_log, mBtn_video, mBtn_exchange, mBtn_information;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_main);
		initBtn();
	}

	/**
	 * 初始化按钮
	 */
	private void initBtn() {

		mBtn_log = (Button) findViewById(R.id.btn_log);
		mBtn_video = (Button) findViewById(R.id.btn_video);
		mBtn_exchange = (Button) findViewById(R.id.btn_exchange);
		mBtn_information = (Button) findViewById(R.id.btn_information);
		mBtn_log.setOnClickListener(oncl);
		mBtn_video.setOnClickListener(oncl);
		mBtn_exchange.setOnClickListener(oncl);
		mBtn_information.setOnClickListener(oncl);
	}

	/**
	 * Reused for all clicks, so extras such as the news url stay on it for later launches, and an
	 * unmatched id would start the last target again.
	 */
	Intent intent = new Intent();

	private View.OnClickListener oncl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			// 日志点击
			case R.id.btn_log:
				intent.setClass(PondLogMainActivity.this, PondLogListActivity.class);
				break;
			// 交流点击
			case R.id.btn_exchange:
				intent.setClass(PondLogMainActivity.this, PondNewsActivity.class);
				break;

			// 行业资讯点击
			case R.id.btn_information:

				intent.setClass(PondLogMainActivity.this, NewsWebAcitivity.class);
				intent.putExtra("url",
						"http://news-host.example/vland-app-web/app/appNewsController.do?init&type=7&compCd=yuerle");

				break;
			// 视频点击
			case R.id.btn_video:
				intent.setClass(PondLogMainActivity.this, PondVideoSystemActivity.class);
				break;

			default:
				break;
			}
			startActivity(intent);
		}
	};

	/**
	 * Nothing in this screen calls requestURL, so no reply is handled.
	 */
	@Override
	protected void handleResult(String jsonStr) {
		
	}

	private long lastBackTime = 0;

	@Override
	public void onBackPressed() {
		long curTime = System.currentTimeMillis();
		// A first press, or one more than 2000 ms after the last, only shows the hint and restarts
		// the window; a second press within it launches the home screen without finishing this
		// activity.
		if (curTime - lastBackTime > 2 * 1000) {
			lastBackTime = curTime;
			Toast.makeText(PondLogMainActivity.this,
					AppUtil.getXmlStr(this, R.string.again_click_exit),
					Toast.LENGTH_SHORT).show();
		} else {
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
		}
	}
}
