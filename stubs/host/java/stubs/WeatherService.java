// Stands in for the two weather services the app asks by area name: Baidu's telematics v3 weather
// (AppUtil.baiduWeather) and OpenWeatherMap's daily forecast (OpenWeatherMap.GetWeater). Both
// answer four days or more from today, with values that follow from the area name.
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WeatherService {

	/** Baidu's weather text, its icon name, and OpenWeatherMap's main and description for it. Snow comes last. */
	private static final String[][] KINDS = { { "晴", "qing", "Clear", "sky is clear" }, { "多云", "duoyun", "Clouds", "few clouds" },
			{ "阴", "yin", "Clouds", "overcast clouds" }, { "阵雨", "zhenyu", "Rain", "shower rain" },
			{ "小雨", "xiaoyu", "Rain", "light rain" }, { "中雨", "zhongyu", "Rain", "moderate rain" }, { "雾", "wu", "Fog", "fog" },
			{ "小雪", "xiaoxue", "Snow", "light snow" } };
	private static final String[] WINDS = { "微风", "北风3-4级", "东南风微风", "西北风4-5级" };
	/** Indexed by Calendar.DAY_OF_WEEK. */
	private static final String[] WEEK = { "", "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	private static final int DAYS = 4;

	/** Serves both services' paths on the app stand-in's server (images are served there too). */
	public static void register(HttpServer server) {
		server.createContext("/telematics/v3/weather", WeatherService::baidu);
		server.createContext("/data/2.5/forecast/daily", WeatherService::openWeatherMap);
	}

	/** One day of made-up weather. */
	private static class Day {
		Calendar date;
		String[] kind;
		String wind;
		int low, high, now;
		double speed;
	}

	/** count days from today for the area; the same area gets the same weather. */
	private static Day[] forecast(String area, int count) {
		Random r = new Random(area.hashCode());
		Day[] days = new Day[count];
		for (int i = 0; i < count; i++) {
			Day d = new Day();
			d.date = Calendar.getInstance();
			d.date.add(Calendar.DAY_OF_YEAR, i);
			// Between -5 and 34 degrees, so the current value has at most two characters.
			d.low = -5 + r.nextInt(20);
			d.high = d.low + 4 + r.nextInt(9);
			d.now = d.low + r.nextInt(d.high - d.low + 1);
			d.kind = KINDS[r.nextInt(d.low <= 0 ? KINDS.length : KINDS.length - 1)];
			d.wind = WINDS[r.nextInt(WINDS.length)];
			d.speed = r.nextInt(80) / 10.0;
			days[i] = d;
		}
		return days;
	}

	/** GET ?location=<area>&output=json: the Baidu shape; the first date ends in "(实时：NN℃)". */
	private static void baidu(HttpExchange ex) throws IOException {
		try {
			String area = query(ex).get("location");
			String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
			if (area == null || area.trim().isEmpty()) {
				reply(ex, new JSONObject().put("error", -3).put("status", "No result available").put("date", today));
				return;
			}
			JSONArray data = new JSONArray();
			for (Day d : forecast(area, DAYS)) {
				String date = WEEK[d.date.get(Calendar.DAY_OF_WEEK)];
				if (data.length() == 0) {
					date += " " + new SimpleDateFormat("MM月dd日").format(d.date.getTime()) + " (实时：" + d.now + "℃)";
				}
				data.put(new JSONObject().put("date", date)
						.put("dayPictureUrl", "http://api.map.baidu.com/images/weather/day/" + d.kind[1] + ".png")
						.put("nightPictureUrl", "http://api.map.baidu.com/images/weather/night/" + d.kind[1] + ".png")
						.put("weather", d.kind[0]).put("wind", d.wind).put("temperature", d.high + " ~ " + d.low + "℃"));
			}
			JSONObject result = new JSONObject().put("currentCity", area).put("weather_data", data);
			reply(ex, new JSONObject().put("error", 0).put("status", "success").put("date", today)
					.put("results", new JSONArray().put(result)));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** GET ?q=<city>&mode=json&units=metric&cnt=4: the OpenWeatherMap daily shape, in Celsius. */
	private static void openWeatherMap(HttpExchange ex) throws IOException {
		try {
			Map<String, String> q = query(ex);
			String city = q.get("q");
			if (city == null || city.trim().isEmpty()) {
				reply(ex, new JSONObject().put("cod", "404").put("message", "city not found"));
				return;
			}
			int count = q.containsKey("cnt") ? Math.max(DAYS, Integer.parseInt(q.get("cnt"))) : 7;
			JSONArray list = new JSONArray();
			for (Day d : forecast(city, count)) {
				d.date.set(Calendar.HOUR_OF_DAY, 12);
				list.put(new JSONObject().put("dt", d.date.getTimeInMillis() / 1000)
						.put("temp", new JSONObject().put("day", d.now + 0.0).put("min", d.low + 0.0).put("max", d.high + 0.0))
						.put("weather", new JSONArray().put(new JSONObject().put("main", d.kind[2]).put("description", d.kind[3])))
						.put("speed", d.speed));
			}
			reply(ex, new JSONObject().put("cod", "200").put("city", new JSONObject().put("name", city)).put("cnt", count)
					.put("list", list));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** The request's query parameters, URL-decoded. */
	private static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	private static void reply(HttpExchange ex, JSONObject json) throws IOException {
		byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
