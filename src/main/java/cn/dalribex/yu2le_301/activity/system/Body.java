// One day of a weather forecast, as GetNotesDao reads it for Home and WeatherActivity.
package cn.dalribex.yu2le_301.activity.system;

/**
 * Holds six text values for one forecast day, each null until its setter runs; setters store a
 * value as given, with no check, trimming or conversion, so a getter returns exactly what was last
 * set, including null or an empty string.
 */
public class Body {

	private String date;
	private String tem;
	private String weather;
	private String wind;
	private String dayPictureUrl;
	private String nightPictureUrl;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTem() {
		return tem;
	}

	public void setTem(String tem) {
		this.tem = tem;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getWind() {
		return wind;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	public String getDayPictureUrl() {
		return dayPictureUrl;
	}

	public void setDayPictureUrl(String dayPictureUrl) {
		this.dayPictureUrl = dayPictureUrl;
	}

	public void setNightPictureUrl(String nightPictureUrl) {
		this.nightPictureUrl = nightPictureUrl;
	}
}
