// The app's shared static state and helpers (requests, dialogs, language, dates, day charts).
package cn.dalribex.yu2le_301.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.newhome.Device;
import cn.dalribex.yu2le_301.activity.newhome.Pond;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppUtil {

	/** Base of every server path passed to networkRequest. */
	public static String URL_PREFIX = "http://203.0.113.10:4733/wiseiot/";
	/** Session id, sent as the JSESSIONID cookie. */
	public static String verifyCode = "";
	public static String loginId = "";
	public static String userName = "";
	public static String loginFirst = "";
	/** txareas codes of the user's area; "0" means none. */
	public static String province = "";
	public static String city = "";
	public static String county = "";
	/** Last weather fetched. */
	public static String areaName = "";
	public static String weather = "";
	public static String temperature = "";
	public static String wind = "";
	/** The three services have been started. */
	public static boolean isExistService = false;
	/** Broadcast actions, set by Home. */
	public static String actionMyHomeData = "";
	public static String actionRing = "";
	/** Pause between two polls of MyHomeDataService, in ms. */
	public static long requestInterval = 30000;
	public static List<Pond> pondList = new ArrayList<Pond>();
	/** Screen width in pixels, set by Home. */
	public static int ScreenWidthnew = 0;
	/** Refresh flags. */
	public static boolean changeHome = false;
	public static boolean changeDevice = false;
	public static boolean changePond = false;
	public static boolean changeHomesqlite = false;
	public static boolean change = false;
	/** Set by temLineView and oxyLineView for the day just drawn. */
	public static String meanWater = "0";
	public static String meanOxygen = "0";
	public static String bootTime = "0";
	public static String deviceNo = "";
	public static String todayurlString = "";
	public static String todaydate = "";
	public static List<Device> devcieListOffLine = null;
	public static List<Device> devcieListOnLine = null;
	/** deviceId -> calibration start time in ms, as text. */
	public static Map<String, String> deviceListIsTimer = new HashMap<String, String>();
	public static String gaoJingNo = "";
	/** Edit-screen modes: 1 add, 2 edit. */
	public static int atrTim;
	public static int ruleEdit;
	public static int logUpdate;
	/** "" add, "1" edit. */
	public static String ruleAdd = "";
	public static String ruleAddxx = "";
	public static String zengyangji = "";
	public static String zengyangjiXX = "";

	/**
	 * Rewrites an HTTP(S) address to http://host:port + its path and query when the system
	 * property yu2le.http ("host:port") is set; otherwise returns it as given.
	 */
	public static String url(String address) {
		String hostPort = System.getProperty("yu2le.http");
		if (hostPort == null || hostPort.equals("")) {
			return address;
		}
		int path = address.indexOf('/', address.indexOf("//") + 2);
		return "http://" + hostPort + (path < 0 ? "/" : address.substring(path));
	}

	/** The host of the system property yu2le.xmpp ("host:port") when set, else host. */
	public static String xmppHost(String host) {
		String hostPort = System.getProperty("yu2le.xmpp");
		if (hostPort == null || hostPort.equals("")) {
			return host;
		}
		return hostPort.substring(0, hostPort.lastIndexOf(':'));
	}

	/** The port of the system property yu2le.xmpp ("host:port") when set, else port. */
	public static int xmppPort(int port) {
		String hostPort = System.getProperty("yu2le.xmpp");
		if (hostPort == null || hostPort.equals("")) {
			return port;
		}
		return Integer.parseInt(hostPort.substring(hostPort.lastIndexOf(':') + 1));
	}

	/**
	 * POSTs the JSON to URL_PREFIX + path with the session cookie and returns the reply body.
	 */
	public static String networkRequest(JSONObject params, String path) throws Exception {
		return http(url(URL_PREFIX + path), params.toString(), "JSESSIONID=" + verifyCode);
	}

	/**
	 * The same without the session cookie, for login.do and last.do, which come before a session.
	 */
	public static String networkRequest(JSONObject params, String path, int type) throws Exception {
		return http(url(URL_PREFIX + path), params.toString(), null);
	}

	/** Baidu weather JSON for an area name. */
	public static String baiduWeather(String area) throws Exception {
		return http(url("http://api.map.baidu.com/telematics/v3/weather?location="
				+ URLEncoder.encode(area, "UTF-8") + "&output=json"), null, null);
	}

	/**
	 * GETs the address, or POSTs body as JSON when body is not null, and returns the reply body
	 * as UTF-8 text. A reply status of 400 or more throws. Also used by OpenWeatherMap.
	 */
	public static String http(String address, String body, String cookie) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		try {
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			return bos.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** A progress dialog with the message, not yet shown. */
	public static Dialog progressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		return dialog;
	}

	/** Shows the message with an OK button. */
	public static void alertDialog(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(R.string.btn_sure, null).show();
	}

	public static String getXmlStr(Context context, int id) {
		return context.getResources().getString(id);
	}

	/**
	 * The app's language, "zh", "en" or "vi": the one chosen on the login screen (kept by
	 * setLanguage), else the current locale's.
	 */
	public static String getLanguage(Context context) {
		String lang = context.getSharedPreferences("language", Context.MODE_PRIVATE).getString("lang", "");
		return lang.equals("") ? context.getResources().getConfiguration().locale.getLanguage() : lang;
	}

	/**
	 * Switches the app's locale to lang ("zh", "en" or "vi") and keeps the choice in the prefs
	 * "language", key "lang", which LoginActivity reads at start.
	 */
	public static void setLanguage(Context context, String lang) {
		Locale locale = new Locale(lang);
		Resources res = context.getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
		// Screens opened later take their resources from the application.
		Resources appRes = context.getApplicationContext().getResources();
		if (appRes != res) {
			Configuration appConfig = new Configuration(appRes.getConfiguration());
			appConfig.locale = locale;
			appRes.updateConfiguration(appConfig, appRes.getDisplayMetrics());
		}
		context.getSharedPreferences("language", Context.MODE_PRIVATE).edit()
				.putString("lang", lang).commit();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Scales a size given for a 720-pixel-wide screen to this screen. */
	public static float getPixValue(float value) {
		int width = ScreenWidthnew > 0 ? ScreenWidthnew
				: Resources.getSystem().getDisplayMetrics().widthPixels;
		return value * width / 720f;
	}

	/** Epoch seconds as yyyy-MM-dd; any other text is returned as given. */
	public static String getStrTime(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(time) * 1000L));
		} catch (NumberFormatException e) {
			return time;
		}
	}

	/** Midnight of a "yyyyMMdd" or "yyyy-MM-dd" date in ms; 0 when it can't be read. */
	public static long dateVal(String date) {
		String pattern = date.indexOf('-') >= 0 ? "yyyy-MM-dd" : "yyyyMMdd";
		try {
			return new SimpleDateFormat(pattern).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** The text cut into pieces of n characters (the last may be shorter). */
	public static List<String> strSplit(String str, int n) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < str.length(); i += n) {
			list.add(str.substring(i, Math.min(i + n, str.length())));
		}
		return list;
	}

	/** Index of the value in the array, or 0 when it is not there. */
	public static int getObjectIndexInArray(Object[] array, Object value) {
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(value)) {
				return i;
			}
		}
		return 0;
	}

	/** True while the device's calibration, started less than 3 minutes ago, runs. */
	public static boolean isTimerDeviceMain(String deviceId) {
		String start = deviceListIsTimer.get(deviceId);
		return start != null && System.currentTimeMillis() - Long.parseLong(start) < 3 * 60 * 1000;
	}

	/** Sets a list's height to the sum of its rows, so it shows whole inside another list. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	/**
	 * Line chart of a day's water temperature. Each reading is
	 * {"msgTime":"yyyy-MM-dd HH:mm:ss","temperature":"25.3","oxygen":"6.12","state":"03"}; x is
	 * the hour of msgTime. Sets meanWater to the day's mean temperature.
	 */
	public static View temLineView(Context context, JSONArray data) {
		XYSeries series = new XYSeries("");
		int count = 0;
		double sum = 0;
		double max = 0;
		for (int i = 0; i < data.length(); i++) {
			JSONObject reading = data.optJSONObject(i);
			double value = reading == null ? Double.NaN : reading.optDouble("temperature");
			if (!Double.isNaN(value)) {
				series.add(hourOf(reading, i), value);
				count++;
				sum += value;
				max = Math.max(max, value);
			}
		}
		meanWater = count == 0 ? "0" : String.format(Locale.US, "%.1f", sum / count);
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(series);
		XYMultipleSeriesRenderer renderer = dayRenderer(Math.max(max + 5, 40));
		renderer.addSeriesRenderer(lineRenderer(Color.rgb(0xf4, 0x6c, 0x48)));
		return ChartFactory.getLineChartView(context, dataset, renderer);
	}

	/**
	 * Line chart of a day's dissolved oxygen (readings as in temLineView), with flat lines at the
	 * upper, lower and top limits that can be read as numbers. Sets meanOxygen to the day's mean
	 * oxygen and bootTime to the hours the aerator ran (state with its lowest bit set), counted
	 * from each such reading to the next.
	 */
	public static View oxyLineView(Context context, JSONArray data, String upper, String lower, String top) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYSeries series = new XYSeries("");
		int count = 0;
		double sum = 0;
		double max = 0;
		double onHours = 0;
		double onSince = -1;
		for (int i = 0; i < data.length(); i++) {
			JSONObject reading = data.optJSONObject(i);
			if (reading == null) {
				continue;
			}
			double hour = hourOf(reading, i);
			if (onSince >= 0) {
				onHours += hour - onSince;
			}
			onSince = (parseHex(reading.optString("state")) & 1) == 1 ? hour : -1;
			double value = reading.optDouble("oxygen");
			if (!Double.isNaN(value)) {
				series.add(hour, value);
				count++;
				sum += value;
				max = Math.max(max, value);
			}
		}
		meanOxygen = count == 0 ? "0" : String.format(Locale.US, "%.2f", sum / count);
		bootTime = String.format(Locale.US, "%.1f", onHours);
		dataset.addSeries(series);
		List<Integer> colors = new ArrayList<Integer>();
		colors.add(Color.rgb(0x00, 0x81, 0xcc));
		String[] limits = { upper, lower, top };
		int[] limitColors = { Color.rgb(0x33, 0x99, 0x33), Color.rgb(0xff, 0x99, 0x00), Color.RED };
		for (int i = 0; i < limits.length; i++) {
			try {
				double limit = Double.parseDouble(limits[i]);
				XYSeries line = new XYSeries("");
				line.add(0, limit);
				line.add(24, limit);
				dataset.addSeries(line);
				colors.add(limitColors[i]);
				max = Math.max(max, limit);
			} catch (Exception e) {
				// no such limit
			}
		}
		XYMultipleSeriesRenderer renderer = dayRenderer(Math.max(max + 2, 15));
		for (int color : colors) {
			renderer.addSeriesRenderer(lineRenderer(color));
		}
		return ChartFactory.getLineChartView(context, dataset, renderer);
	}

	/** Hour of the day of the reading's msgTime, or its index when msgTime has no time. */
	private static double hourOf(JSONObject reading, int index) {
		String time = reading.optString("msgTime");
		try {
			return Integer.parseInt(time.substring(11, 13)) + Integer.parseInt(time.substring(14, 16)) / 60.0;
		} catch (Exception e) {
			return index;
		}
	}

	private static int parseHex(String hex) {
		try {
			return Integer.parseInt(hex, 16);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Chart frame for one day: x 0-24 h, y 0-yMax. */
	private static XYMultipleSeriesRenderer dayRenderer(double yMax) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setShowLegend(false);
		renderer.setShowGrid(true);
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false, false);
		renderer.setXAxisMin(0);
		renderer.setXAxisMax(24);
		renderer.setXLabels(12);
		renderer.setYAxisMin(0);
		renderer.setYAxisMax(yMax);
		renderer.setLabelsTextSize(getPixValue(20));
		renderer.setLabelsColor(Color.BLACK);
		renderer.setXLabelsColor(Color.BLACK);
		renderer.setYLabelsColor(0, Color.BLACK);
		renderer.setAxesColor(Color.BLACK);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setMargins(new int[] { 10, 30, 10, 10 });
		return renderer;
	}

	private static XYSeriesRenderer lineRenderer(int color) {
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(color);
		r.setLineWidth(getPixValue(3));
		return r;
	}
}
