/*
 * Shows a cached weather forecast for the logged-in user. onCreate reads the login id from the
 * "wiseiotlogin" preferences, loads the first txweather row for that id, and passes its "results"
 * JSON to GetNotesDao.getList to get a list of Body entries. Entry 0 fills today's background,
 * icon, temperature and summary, and entries 1 to 3 fill three one-line rows, each with its own
 * icon. The raw JSON is checked for the substring "cod" to choose between two text layouts that
 * read the Body getters differently. All work happens once in onCreate, and the database is closed
 * before any view is filled, so only the parsed list carries data onward.
 */
package cn.dalribex.yu2le_301.activity.system;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.MyApplicationAdapter;
import cn.dalribex.yu2le_301.db.DBOpenHelper;
import cn.dalribex.yu2le_301.utils.TimeUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WeatherActivity extends Activity {
	public static String TAG = "WeatherActivity";
	public static final String[] strs = new String[4];

	private TextView wendutupian = null;
	private TextView riqi = null;
	private TextView fengli = null;
	private TextView oneone = null;
	private TextView twotwo = null;
	private TextView threethree = null;
	LinearLayout layoutHome = null;
	ImageView onepic = null;
	ImageView twopic = null;
	ImageView threepic = null;
	ImageView todaypic = null;
	Resources res = null;
	private SQLiteDatabase db = null;
	List<Body> forecast = null;
	String oneday = "";
	String twoday = "";
	String threeday = "";

	DateFormat df = new SimpleDateFormat(
			"yyyy-MM-dd");
	/**
	 * Lint's API-level check is silenced for the whole method, which covers calls such as
	 * View.setBackground on the home layout.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of the next line.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sys_weather);
		MyApplicationAdapter.getInstanse().addActivity(this);

		res = getResources();

		wendutupian = (TextView) this.findViewById(R.id.wendutupian);
		riqi = (TextView) this.findViewById(R.id.riqi);
		fengli = (TextView) this.findViewById(R.id.fengli);
		oneone = (TextView) this.findViewById(R.id.oneone);
		twotwo = (TextView) this.findViewById(R.id.twotwo);
		threethree = (TextView) this.findViewById(R.id.threethree);
		layoutHome = (LinearLayout) this.findViewById(R.id.layoutHome);
		onepic = (ImageView) this.findViewById(R.id.onepic);
		twopic = (ImageView) this.findViewById(R.id.twopic);
		threepic = (ImageView) this.findViewById(R.id.threepic);
		todaypic = (ImageView) this.findViewById(R.id.todaypic);

		// The preferences object is stored in a static field of AppActivity, so other code reading
		// AppActivity.sp sees this instance. The loginId read from it keys the cache query below.
		AppActivity.sp = getSharedPreferences("wiseiotlogin", MODE_PRIVATE);
		String loginId = AppActivity.sp.getString("loginId", "");
		Date today = new Date();
		Drawable picture = null;
		DBOpenHelper dbhelper = new DBOpenHelper(this);
		db = dbhelper.getReadableDatabase();
		// 查询当前用户缓存的天气结果
		Cursor cursor = db.rawQuery(
				"select * from txweather where userid=?", new String[] { loginId });
		String json_result = "";
		// With no cached row, forecast stays null and the size check further down leaves every
		// view as laid out. The loop runs once, so only the first matching row is parsed even if
		// the user has several.
		if (cursor.moveToFirst()) {
			for (int i = 0; i < 1; i++) {
				json_result = cursor.getString(cursor.getColumnIndex("results"));
				forecast = GetNotesDao.getList(json_result);
			}
		}
		cursor.close();
		// Both the cursor and the database are closed here, and everything after this works on the
		// parsed forecast list only.
		db.close();
		// Entries 0 to 3 are read, so a cached list without today plus three more days leaves the
		// screen as laid out.
		if (forecast != null
				&& forecast.size() > 3) {
			// Positions are fixed: index 0 is today, and indexes 1 to 3 feed the three rows in
			// order.
			Body bbtoday = forecast.get(0);
			Body bbone = forecast.get(1);
			Body bbtwo = forecast.get(2);
			Body bbthree = forecast.get(3);

			

			// For the background, only an exact "沙尘暴", a trailing "雨" and a trailing "雪" get their
			// own drawables. A trailing "晴", "云" or "阴", and any text that matches no branch, all
			// fall to duoyun.
			if (bbtoday.getWeather().endsWith("晴")) {
				picture = res.getDrawable(R.drawable.duoyun);
			} else if (bbtoday.getWeather().endsWith("云")
					|| bbtoday.getWeather().endsWith("阴")) {
				picture = res.getDrawable(R.drawable.duoyun);
			} else if (
					bbtoday.getWeather().equals("沙尘暴")) {
				picture = res.getDrawable(R.drawable.shachenbao2);
			} else {
				if (bbtoday.getWeather().endsWith("雨")) {
					picture = res.getDrawable(R.drawable.yutian);
				} else if (bbtoday.getWeather().endsWith("雪")) {
					picture = res.getDrawable(R.drawable.xuetian);
				} else {
					picture = res.getDrawable(R.drawable.duoyun);
				}
			}
			layoutHome.setBackground(picture);

			// For today's icon, the exact matches "阵雨", "浮尘" and "沙尘暴" are tested before the
			// generic suffix "雨", so "阵雨" gets zhenyu rather than yu. Text that matches no branch
			// hides todaypic and leaves it with no drawable.
			Drawable todayIcon = null;
			if (bbtoday.getWeather().endsWith("晴")) {
				todayIcon = res.getDrawable(R.drawable.qing);
			} else if (bbtoday.getWeather().endsWith("云")
					|| bbtoday.getWeather().endsWith("阴")) {
				todayIcon = res.getDrawable(R.drawable.duoyunoryin);
			} else if (
					bbtoday.getWeather().equals("阵雨")) {
				todayIcon = res.getDrawable(R.drawable.zhenyu);
			} else if ( bbtoday.getWeather().equals("浮尘")) {
				todayIcon = res.getDrawable(R.drawable.mai);
			} else if (
					bbtoday.getWeather().equals("沙尘暴")) {
				todayIcon = res.getDrawable(R.drawable.shanchenbao);
			} else if (bbtoday.getWeather().endsWith("雨")) {
				todayIcon = res.getDrawable(R.drawable.yu);
			} else if (bbtoday.getWeather().endsWith("雪")) {
				todayIcon = res.getDrawable(R.drawable.xue);
			} else if (bbtoday.getWeather().endsWith("雾")) {
				todayIcon = res.getDrawable(R.drawable.wu);
			} else {
				todayIcon = null;
				todaypic.setVisibility(View.GONE);
			}
			todaypic.setImageDrawable(todayIcon);

			// Outside the "cod" format, the temperature is cut from the date string. With a
			// 17-character date, substring(14) leaves 3 characters and the first one is shown;
			// with 18 characters it leaves 4 and the first two are shown. Any other length shows
			// just the degree sign, and a null date or one of 14 characters or fewer leaves the
			// text as laid out.
			if (bbtoday.getDate() != null&&bbtoday.getDate().length()>14&&!json_result.contains("cod")) {
				String shishitem = bbtoday.getDate().substring(14);
				String newshishi = "";
				if (shishitem.length() == 3) {
					newshishi = shishitem.substring(0, 1);
				} else if (shishitem.length() == 4) {
					newshishi = shishitem.substring(0, 2);
				}
				wendutupian.setText(newshishi + "°");
			}else if(json_result.contains("cod")){
				wendutupian.setText(bbtoday.getTem() + "°");
			}
			// There are two summary layouts. The "cod" form shows the date, the weather and a
			// "Speed:" wind label. The other form starts with today's yyyy-MM-dd date, then the
			// first two characters of the Body date, the temperature and the weather, and shows
			// the wind text as it is.
			if(json_result.contains("cod")){
				riqi.setText(bbtoday.getDate() + " " + bbtoday.getWeather());
				fengli.setText("Speed:" + bbtoday.getWind());
			}else{
				riqi.setText(df.format(today) + bbtoday.getDate().substring(0, 2)
						+ bbtoday.getTem() + bbtoday.getWeather());
				fengli.setText(bbtoday.getWind());
			}
			

			// The three day labels come from TimeUtil.getDate with offsets -1, -2 and -3 applied
			// to today's formatted date. They are only shown in the non-"cod" rows. If parsing
			// fails they keep their initial empty strings, and those rows then start with a space.
			try {
				oneday = df.format(TimeUtil.getDate(df.format(today),
						-1));
				twoday = df.format(TimeUtil.getDate(
						df.format(today), -2));
				threeday = df.format(TimeUtil.getDate(
						df.format(today), -3));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if(json_result.contains("cod")){
				// In the "cod" layout each row gets 10 pixels of left padding and reads date,
				// weather and wind. The other layout puts the computed day label first and joins
				// the Body fields without separators.
				oneone.setPadding(10, 0, 0, 0);
				twotwo.setPadding(10, 0, 0, 0);
				threethree.setPadding(10, 0, 0, 0);
				oneone.setText(bbone.getDate() + " " + bbone.getWeather() + "，Speed:" + bbone.getWind());
				twotwo.setText(bbtwo.getDate() + " " + bbtwo.getWeather() + "，Speed:" + bbtwo.getWind());
				threethree.setText(bbthree.getDate() + " " + bbthree.getWeather() +
				 "，Speed:" + bbthree.getWind());
			}else{
				oneone.setText(oneday + " " + bbone.getDate()
						+ bbone.getTem() + bbone.getWeather() +
						 bbone.getWind());
				twotwo.setText(twoday + " " + bbtwo.getDate()
						+ bbtwo.getTem() + bbtwo.getWeather() + bbtwo.getWind());
				threethree.setText(threeday + " " + bbthree.getDate()
						+ bbthree.getTem() + bbthree.getWeather()
						+ bbthree.getWind());
			}
			
			// The three forecast icons use the same mapping as today's icon, except that text
			// matching no branch still loads the qing drawable before the view is hidden.
			if (bbone.getWeather().endsWith("晴")) {
				picture = res.getDrawable(R.drawable.qing);
			} else if (bbone.getWeather().endsWith("云")
					|| bbone.getWeather().endsWith("阴")) {
				picture = res.getDrawable(R.drawable.duoyunoryin);
			} else if (
					bbone.getWeather().equals("阵雨")) {
				picture = res.getDrawable(R.drawable.zhenyu);
			} else if ( bbone.getWeather().equals("浮尘")) {
				picture = res.getDrawable(R.drawable.mai);
			} else if (
					bbone.getWeather().equals("沙尘暴")) {
				picture = res.getDrawable(R.drawable.shanchenbao);
			} else {
				if (bbone.getWeather().endsWith("雨")) {
					picture = res.getDrawable(R.drawable.yu);
				} else if (bbone.getWeather().endsWith("雪")) {
					picture = res.getDrawable(R.drawable.xue);
				} else if (bbone.getWeather().endsWith("雾")) {
					picture = res.getDrawable(R.drawable.wu);
				} else {
					picture = res.getDrawable(R.drawable.qing);
					onepic.setVisibility(View.GONE);
				}
			}
			onepic.setImageDrawable(picture);

			// The same mapping is applied to the second entry. The picture variable is reused
			// across blocks, so each block assigns it before its own setImageDrawable call.
			if (bbtwo.getWeather().endsWith("晴")) {
				picture = res.getDrawable(R.drawable.qing);
			} else if (bbtwo.getWeather().endsWith("云")
					|| bbtwo.getWeather().endsWith("阴")) {
				picture = res.getDrawable(R.drawable.duoyunoryin);
			} else if (
					bbtwo.getWeather().equals("阵雨")) {
				picture = res.getDrawable(R.drawable.zhenyu);
			} else if ( bbtwo.getWeather().equals("浮尘")) {
				picture = res.getDrawable(R.drawable.mai);
			} else if (
					bbtwo.getWeather().equals("沙尘暴")) {
				picture = res.getDrawable(R.drawable.shanchenbao);
			} else {
				if (bbtwo.getWeather().endsWith("雨")) {
					picture = res.getDrawable(R.drawable.yu);
				} else if (bbtwo.getWeather().endsWith("雪")) {
					picture = res.getDrawable(R.drawable.xue);
				} else if (bbtwo.getWeather().endsWith("雾")) {
					picture = res.getDrawable(R.drawable.wu);
				} else {
					picture = res.getDrawable(R.drawable.qing);
					twopic.setVisibility(View.GONE);
				}
			}
			twopic.setImageDrawable(picture);

			// The same mapping is applied to the third entry. Nothing in this class makes these
			// ImageViews visible again, so an icon hidden here stays hidden for this activity
			// instance.
			if (bbthree.getWeather().endsWith("晴")) {
				picture = res.getDrawable(R.drawable.qing);
			} else if (bbthree.getWeather().endsWith("云")
					|| bbthree.getWeather().endsWith("阴")) {
				picture = res.getDrawable(R.drawable.duoyunoryin);
			} else if (bbthree.getWeather().equals("阵雨")) {
				picture = res.getDrawable(R.drawable.zhenyu);
			} else if (bbthree.getWeather().equals("浮尘")) {
				picture = res.getDrawable(R.drawable.mai);
			} else if 
					(bbthree.getWeather().equals("沙尘暴")) {
				picture = res.getDrawable(R.drawable.shanchenbao);
			} else {
				if (bbthree.getWeather().endsWith("雨")) {
					picture = res.getDrawable(R.drawable.yu);
				} else if (bbthree.getWeather().endsWith("雪")) {
					picture = res.getDrawable(R.drawable.xue);
				} else if (bbthree.getWeather().endsWith("雾")) {
					picture = res.getDrawable(R.drawable.wu);
				} else {
					picture = res.getDrawable(R.drawable.qing);
					threepic.setVisibility(View.GONE);
				}
			}
			threepic.setImageDrawable(picture);
		}
	}
}
