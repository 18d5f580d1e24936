// The OpenWeatherMap lookup BaiduWeatherService and AreaActivity use for areas outside China.
package cn.dalribex.yu2le_301.weather;

import cn.dalribex.yu2le_301.utils.AppUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

public class OpenWeatherMap {

	/** The 4-day daily forecast JSON (metric) for a city name. */
	public static String GetWeater(String city) throws Exception {
		return AppUtil.http(AppUtil.url("http://api.openweathermap.org/data/2.5/forecast/daily?q="
				+ URLEncoder.encode(city, "UTF-8") + "&mode=json&units=metric&cnt=4"), null, null);
	}

	/** Takes today's weather, temperature and wind from a forecast into AppUtil. */
	public static void weatherMsgSucess(String json) throws Exception {
		JSONObject today = new JSONObject(json).getJSONArray("list").getJSONObject(0);
		JSONObject weather = today.getJSONArray("weather").getJSONObject(0);
		AppUtil.weather = weather.getString("main") + "(" + weather.getString("description") + ")";
		AppUtil.temperature = today.getJSONObject("temp").getDouble("day") + "℃";
		AppUtil.wind = "" + today.getDouble("speed");
	}
}
