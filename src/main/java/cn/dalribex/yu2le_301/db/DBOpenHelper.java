// The app's SQLite database (areas, cached weather, countries, time zones).
package cn.dalribex.yu2le_301.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

	/** Countries sent at registration, in the order of the txcountry rows. */
	public static final String[] COUNTRIES_LIST = { "中国", "越南", "泰国" };
	/** Time zones sent at registration, in the order of the txtimezone rows. */
	public static final String[] TIME_ZONE_LIST = { "GMT+8", "GMT+7" };

	/**
	 * txareas rows: code, name, pcode (parent code, "0" at the top), level, city (English name for
	 * the OpenWeatherMap lookup of level-2 areas outside China, which have codes shorter than 6).
	 */
	private static final Object[][] AREAS = {
		{ "110000", "北京", "0", 1, "" },
		{ "110100", "北京市", "110000", 2, "" },
		{ "110101", "东城区", "110100", 3, "" },
		{ "110102", "西城区", "110100", 3, "" },
		{ "110105", "朝阳区", "110100", 3, "" },
		{ "320000", "江苏", "0", 1, "" },
		{ "320100", "南京市", "320000", 2, "" },
		{ "320102", "玄武区", "320100", 3, "" },
		{ "320500", "苏州市", "320000", 2, "" },
		{ "320505", "虎丘区", "320500", 3, "" },
		{ "320506", "吴中区", "320500", 3, "" },
		{ "330000", "浙江", "0", 1, "" },
		{ "330100", "杭州市", "330000", 2, "" },
		{ "330106", "西湖区", "330100", 3, "" },
		{ "440000", "广东", "0", 1, "" },
		{ "440100", "广州市", "440000", 2, "" },
		{ "440104", "越秀区", "440100", 3, "" },
		{ "440106", "天河区", "440100", 3, "" },
		{ "440300", "深圳市", "440000", 2, "" },
		{ "440304", "福田区", "440300", 3, "" },
		{ "440305", "南山区", "440300", 3, "" },
		{ "66", "泰国", "0", 1, "Thailand" },
		{ "6601", "曼谷", "66", 2, "Bangkok" },
		{ "84", "越南", "0", 1, "Vietnam" },
		{ "8401", "河内", "84", 2, "Hanoi" },
		{ "8402", "胡志明市", "84", 2, "Ho Chi Minh City" },
	};

	public DBOpenHelper(Context context) {
		super(context, "yu2le.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Codes are text, so "order by code" lists the 6-digit Chinese areas first.
		db.execSQL("create table txareas (code text, name text, pcode text, level integer, city text)");
		for (Object[] area : AREAS) {
			db.execSQL("insert into txareas (code,name,pcode,level,city) values (?,?,?,?,?)", area);
		}
		db.execSQL("create table txweather (userid text, areacode text, areaname text, results text,"
				+ " weather text, wind text, tem text)");
		createCountryAndZone(db);
	}

	/** Rebuilds the country and time-zone tables; areas and weather are kept. */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists txcountry");
		db.execSQL("drop table if exists txtimezone");
		createCountryAndZone(db);
	}

	private void createCountryAndZone(SQLiteDatabase db) {
		db.execSQL("create table txcountry (_id integer primary key autoincrement, countryName text)");
		for (String country : COUNTRIES_LIST) {
			db.execSQL("insert into txcountry (countryName) values (?)", new Object[] { country });
		}
		db.execSQL("create table txtimezone (_id integer primary key autoincrement, zoonName text)");
		for (String zone : TIME_ZONE_LIST) {
			db.execSQL("insert into txtimezone (zoonName) values (?)", new Object[] { zone });
		}
	}
}
