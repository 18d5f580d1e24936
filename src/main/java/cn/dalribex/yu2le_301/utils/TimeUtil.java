/*
 * Static helpers that turn epoch milliseconds and Date values into strings in several patterns,
 * parse such strings back, and build relative labels: today/yesterday-style chat times,
 * elapsed-time text and countdowns. Each method makes its own SimpleDateFormat in the device's
 * default zone, except the short branch of toMillis, which reads in UTC. Most parse failures are
 * swallowed and give 0, an empty string or null. getDate throws ParseException, and parseTime and
 * hourmin let number and index errors through.
 */
package cn.dalribex.yu2le_301.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

@SuppressLint("SimpleDateFormat")
public class TimeUtil {

	/**
	 * Milliseconds per hour, 60 × 60 × 1000; DayTimeM and MinTimeM follow the same arithmetic for
	 * a day and a minute.
	 */
	public static final long HourTimeM = 3600000;

	public static final long DayTimeM = 86400000;

	public static final long MinTimeM = 60000;

	// 转换成年月日
	public static String getYMDTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date(time));
	}

	// 转换成年月日时分秒
	public static String getYMDHMTime(long time) {
		// Time fields are separated by hyphens here, so the result does not match the colon
		// patterns the parsers in this class read.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		return sdf.format(new Date(time));
	}

	/**
	 * Two-digit year; this is the fallback format of getChatTime and the output format of
	 * parseTime.
	 */
	public static String getTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm");
		return sdf.format(new Date(time));
	}

	public static String getHourAndMin(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(new Date(time));
	}

	// 将字符串转为时间戳
	public static long getDateTimeCurrt(String user_time) {
		// Returns 0 when the text does not start with "yyyy-MM-dd HH:mm" or is null, since any
		// exception is swallowed; a parsed result is local-zone millis.
		long currt = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date d;
		try {
			d = sdf.parse(user_time);
			currt = d.getTime();
		} catch (Exception e) {
		}
		return currt;
	}

	public static int comPareData(long time1, long time2) {

		int result = 0;
		try {
			Date dt1 = new Date(time1);
			Date dt2 = new Date(time2);
			// Returns 1 when time1 is later, -1 when earlier and 2, not 0, when equal; e.g. (2000,
			// 1000) gives 1.
			if (dt1.compareTo(dt2) > 0) {
				result = 1;
			} else if (dt1.compareTo(dt2) < 0) {
				result = -1;
			} else {
				result = 2;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return result;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getChatTime(long timesamp) {
		String result = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date today = new Date(System.currentTimeMillis());
		Date otherDay = new Date(timesamp);
		// The yyyyMMdd numbers are subtracted, so 0 to 2 come only from the same month. Across a
		// month start (today the 1st, stamp on the 31st) temp is 70 or more, and future stamps give
		// negative values, so both fall to the full format.
		int temp = Integer.parseInt(sdf.format(today))
				- Integer.parseInt(sdf.format(otherDay));

		switch (temp) {
		case 0:
			result = "今天 " + getHourAndMin(timesamp);
			break;
		case 1:
			result = "昨天 " + getHourAndMin(timesamp);
			break;
		case 2:
			result = "前天 " + getHourAndMin(timesamp);
			break;
		default:
			result = getTime(timesamp);
			break;
		}
		return result;
	}

	
	// 秒级时间戳补三位转成毫秒后格式化显示
	public static String parseTime(String time) {
		// Appends three zeros rather than multiplying, e.g. "60" becomes "60000" ms; text with
		// non-digits throws NumberFormatException.
		String timeTemp = time + "000";
		long timeLong = Long.parseLong(timeTemp);
		return TimeUtil.getTime(timeLong);
	}

	// 判断字符串中是否只有数字
	public static boolean isNumeric(String str) {
		// The * lets the empty string match, so it counts as numeric; signs and decimal points
		// make the result false.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	// 转换时间成距今的相对时间描述
	@SuppressLint("SimpleDateFormat")
	public static String timeAgo(String dateText) {
		// Get current time, parse then time string to date object 
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss Z");
		Date dateObject;
		try {
			dateObject = dateFormat.parse(dateText);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		long time = dateObject.getTime();
		Date now = new Date();
		long nowTime = now.getTime();
		// Seconds elapsed, positive for past dates; a future date gives a negative value, which
		// lands in the first branch.
		long diffTime = (nowTime - time) / 1000;

		long minutes = Math.abs(diffTime / 60);
		long hours = Math.abs(minutes / 60);
		long days = Math.abs(hours / 24);

		// Combine then different type of time
		String timeAgo = "";
		// Branches step through seconds, minutes, hours and days; e.g. 11400 s gives minutes 190
		// and hours 3, so the hours < 24 branch is taken.
		if (diffTime <= 15)
			timeAgo = "刚刚";
		else if (diffTime < 60)
			timeAgo = diffTime + "秒前";
		else if (diffTime < 2 * 60)
			timeAgo = "1\u5206\u949f\ufffd?";
		else if (minutes < 60)
			timeAgo = minutes + "\u5206\u949f\ufffd?";
		else if (minutes < 2 * 60)
			timeAgo = "\ufffd?\u5c0f\u65f6\ufffd?";
		else if (hours < 24)
			timeAgo = hours + "\u5c0f\u65f6\ufffd?";
		else if (hours < 2 * 24)
			timeAgo = "\ufffd?\u5929\u524d";
		else if (days < 30)
			timeAgo = days + "天前";
		else {
			// From 30 days back the label is the date itself rather than a count.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\ufffd?");
			timeAgo = formatter.format(dateObject);
		}

		return timeAgo;
	}

	// 转换时间成XXX之后的时间，算之间差
	@SuppressLint("SimpleDateFormat")
	public static String timeLeft(String dateText) {
		// Get current time, parse then time string to date object 
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss Z");
		Date dateObject;
		try {
			dateObject = dateFormat.parse(dateText);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		long time = dateObject.getTime();
		Date now = new Date();
		long nowTime = now.getTime();
		long diffTime = (time - nowTime) / 1000;

		// Past moments, and future ones less than a second ahead (the division truncates them to
		// 0), give an empty string.
		if (diffTime <= 0)
			return "";

		long one_day = 24 * 60 * 60;
		// Splits the seconds by peeling off days, then hours, then minutes; e.g. 90061 s gives 1
		// day (86400), 1 hour (3600), 1 minute and 1 second.
		long days = Math.abs(diffTime / one_day);
		long hours = Math.abs((diffTime - days * one_day) / (60 * 60));
		long minutes = Math.abs((diffTime - days * one_day - hours * 60 * 60)
				/ 60);
		long seconds = Math.abs(diffTime - days * one_day - hours * 60 * 60
				- minutes * 60);

		// Combine then different type of time
		String timeLeft = "";
		// The largest nonzero unit decides where the text starts; every smaller unit follows it,
		// even when zero.
		if (days > 0)
			timeLeft = days + "\ufffd?" + hours + "小时" + minutes + "\ufffd?" + seconds + "\ufffd?";
		else if (hours > 0)
			timeLeft = hours + "小时" + minutes + "\ufffd?" + seconds + "\ufffd?";
		else if (minutes > 0)
			timeLeft = minutes + "\ufffd?" + seconds + "\ufffd?";
		else if (seconds > 0)
			timeLeft = seconds + "\ufffd?";
		else
			timeLeft = "0\ufffd?";

		return timeLeft;
	}

	// 转换时间戳成XXX之后的时间，算之间差
	@SuppressLint("SimpleDateFormat")
	public static String timeLeft(long time) {
		// Get current time

		Date now = new Date();
		long nowTime = now.getTime();
		// Same countdown as the String overload, taking epoch millis directly, so there is no
		// parse-failure path.
		long diffTime = (time - nowTime) / 1000;

		if (diffTime <= 0)
			return "";

		long one_day = 24 * 60 * 60;
		long days = Math.abs(diffTime / one_day);
		long hours = Math.abs((diffTime - days * one_day) / (60 * 60));
		long minutes = Math.abs((diffTime - days * one_day - hours * 60 * 60)
				/ 60);
		long seconds = Math.abs(diffTime - days * one_day - hours * 60 * 60
				- minutes * 60);

		// Combine then different type of time
		String timeLeft = "";
		if (days > 0)
			timeLeft = days + "\ufffd?" + hours + "小时" + minutes + "\ufffd?" + seconds + "\ufffd?";
		else if (hours > 0)
			timeLeft = hours + "小时" + minutes + "\ufffd?" + seconds + "\ufffd?";
		else if (minutes > 0)
			timeLeft = minutes + "\ufffd?" + seconds + "\ufffd?";
		else if (seconds > 0)
			timeLeft = seconds + "\ufffd?";
		else
			timeLeft = "0\ufffd?";

		return timeLeft;
	}

	// 将获取到的任务系统时间转换成毫秒
	@SuppressLint("SimpleDateFormat")
	public static long toMillis(String str) {
		long millis = 0;
		SimpleDateFormat sdf;
		try {
			// Fewer than six characters is read as an "mm:ss" duration, e.g. "02:30" gives 150000;
			// longer text is a local "yyyy-MM-dd HH:mm:ss" time. Parse failures return 0, while a
			// null str throws.
			if (str.length() < 6) {
				sdf = new SimpleDateFormat("mm:ss");
				// A duration: read in UTC, so no zone offset is added.
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date d = sdf.parse(str);
				millis = d.getTime();
			} else {
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date d = sdf.parse(str);
				millis = d.getTime();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millis;
	}

	// 取XXXX-XX-XX XX:XX:XX中的小时
	public static int getLeftHour(String str) {
		int hour = 0;
		SimpleDateFormat sdf;
		try {
			// Short or unparsable text returns 0, the same value as a midnight hour.
			if (str.length() >= 6) {
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date d = sdf.parse(str);
				Calendar cal = Calendar.getInstance();
				cal.setTime(d);
				hour = cal.get(Calendar.HOUR_OF_DAY);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return hour;
	}

	public static int hourmin(String timeStr) {
		// Expects "HH:mm" at fixed positions and returns minutes since midnight, e.g. "08:30"
		// gives 8 × 60 + 30 = 510; text under five characters throws.
		String hour = timeStr.substring(0, 2);
		String min = timeStr.substring(3, 5);
		return Integer.valueOf(hour) * 60 + Integer.valueOf(min);
	}

	// 日期判断时间间隔
	public static int hoursBetween(Date smdate, Date bdate) {
		long between_hours = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// Formatting and reparsing drops seconds and milliseconds, then the division truncates
			// toward zero: 90 minutes apart gives 1, and bdate before smdate gives a negative
			// count.
			smdate = sdf.parse(sdf.format(smdate));
			bdate = sdf.parse(sdf.format(bdate));
			Calendar cal = Calendar.getInstance();
			cal.setTime(smdate);
			long time1 = cal.getTimeInMillis();
			cal.setTime(bdate);
			long time2 = cal.getTimeInMillis();
			between_hours = (time2 - time1) / HourTimeM;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return Integer.parseInt(String.valueOf(between_hours));
	}

	// 取现在时间的年月日和一个设置的时间时分秒组成一个新的日期
	public static Date newday(String str) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date jintian = new Date();
		// Keeps the first ten characters, the yyyy-MM-dd part of today, and appends str, which
		// must be "HH:mm:ss"; otherwise the parse fails and null is returned.
		String dateTimeStr = sdf.format(jintian).substring(0, 10) + " "
				+ str;
		Date newjintian = null;
		try {
			newjintian = sdf.parse(dateTimeStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newjintian;
	}

	// 日期判断时间间隔
	public static int secondsBetween(Date smdate, Date bdate) {
		long between_seconds = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Here only the milliseconds are dropped before the difference is taken, so the result
			// is whole seconds.
			smdate = sdf.parse(sdf.format(smdate));
			bdate = sdf.parse(sdf.format(bdate));
			Calendar cal = Calendar.getInstance();
			cal.setTime(smdate);
			long time1 = cal.getTimeInMillis();
			cal.setTime(bdate);
			long time2 = cal.getTimeInMillis();
			between_seconds = (time2 - time1) / 1000;
		} catch (Exception ex) {
			ex.getMessage();
		}
		return Integer.parseInt(String.valueOf(between_seconds));
	}

	public static int Hours() {
		Date date = new Date();
		// Uses the deprecated Date.getHours, giving 0 to 23 in the default zone.
		int hours = date.getHours();
		return hours;
	}

	/* *
	 * 得到几天前的时间
	 */
	public static java.util.Date getDate(String date, int day)
			throws java.text.ParseException {
		DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
		Date date1 = format1.parse(date);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date1);
		// The Calendar is lenient, so a result below day 1 rolls into the previous year: day 3
		// minus 5 sets day -2, two days before the prior year's last day. A negative day moves the
		// date forward.
		int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
		calendar.set(Calendar.DAY_OF_YEAR, dayOfYear - day);
		return calendar.getTime();
	}

	/**
	 * 获取星期
	 */
	public static String getWeekOfDate(Date dt) {
		String[] weekDays = { "\u661f\u671f\ufffd?", "\u661f\u671f\ufffd?",
				"\u661f\u671f\ufffd?", "\u661f\u671f\ufffd?",
				"\u661f\u671f\ufffd?", "\u661f\u671f\ufffd?",
				"\u661f\u671f\ufffd?" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);

		// DAY_OF_WEEK runs from 1 for Sunday to 7, so w indexes the array from 0 with Sunday
		// first.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;

		return weekDays[w];
	}
}
