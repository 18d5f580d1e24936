/*
 * Fetches the weather for the logged-in user's area and keeps one row per user in txweather.
 * onCreate opens the database on a background thread and does a first fetch. onStartCommand starts
 * a refresh loop that calls getWeather in the same county, city, province order until isLoop is
 * cleared. getWeather looks up the area in txareas, requests the weather, and stores any
 * recognised response, updating AppUtil's shared weather fields for one of the two response
 * shapes.
 */
package cn.dalribex.yu2le_301.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.util.Log;

import cn.dalribex.yu2le_301.db.DBOpenHelper;
import cn.dalribex.yu2le_301.utils.AppUtil;
import cn.dalribex.yu2le_301.utils.TimeUtil;
import cn.dalribex.yu2le_301.weather.OpenWeatherMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A service that requests the weather for the user's area and stores it in txweather
 */
public class BaiduWeatherService extends Service {
    private static String TAG = "BaiduWeatherService";
    /**
     * Set by the thread started in onCreate; a getWeather call before then fails inside its try
     * block and returns false.
     */
    private SQLiteDatabase db = null;
    /**
     * Cleared by onDestroy or after repeated failures; the refresher only checks it between
     * cycles, so a destroy takes effect once the current sleep ends.
     */
    private boolean isLoop = true;
    private Thread refresher;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "BaiduWeatherService ----onCreate");
        new Thread(new Runnable() {
            @Override
            public void run() {
                DBOpenHelper dbhelper = new DBOpenHelper(BaiduWeatherService.this);
                db = dbhelper.getReadableDatabase();
                db.rawQuery("select areacode,areaname from txweather where userid=?", new String[]{AppUtil.loginId}).close();
                // "0" marks an unset level, so the fetch starts at the most specific set code and
                // falls back to the next broader one only when getWeather returns false; with
                // county "0" and a set city, it tries city, then province.
                if (!"0".equals(AppUtil.county)) {
                    if (!getWeather(AppUtil.county)) {
                        if (!getWeather(AppUtil.city)) {
                            getWeather(AppUtil.province);
                        }
                    }
                } else if (!"0".equals(AppUtil.city)) {
                    if (!getWeather(AppUtil.city)) {
                        getWeather(AppUtil.province);
                    }
                } else {
                    getWeather(AppUtil.province);
                }
            }
        }).start();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        AppUtil.isExistService = false;
        isLoop = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // One hourly loop per service; a further start request leaves the running one alone.
        // onDestroy stops it through isLoop.
        if (refresher != null && refresher.isAlive()) {
            return super.onStartCommand(intent, flags, startId);
        }
        refresher = new Thread(new Runnable() {
            @Override
            public void run() {
                int errorCount = 0;
                // Refresh hourly; stop after more than three consecutive failures
                while (isLoop) {
                    // Checked before the next sleep, so counts 1 to 3 keep looping and a fourth
                    // failed cycle in a row stops it.
                    if (errorCount > 3) {
                        isLoop = false;
                    } else {
                        try {
                            // Sleeping first means the first refresh comes one interval after the
                            // start request; the onCreate fetch covers the start.
                            Thread.sleep(TimeUtil.HourTimeM);
                            if (getWeather(AppUtil.county)) {
                                errorCount = 0;
                            } else if (getWeather(AppUtil.city)) {
                                errorCount = 0;
                            } else if (getWeather(AppUtil.province)) {
                                errorCount = 0;
                            } else {
                            	errorCount++;
                            }
                        } catch (Exception ex) {
                            errorCount++;
                        }
                    }
                }
            }
        });
        refresher.start();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Get weather information
     *
     * @param areaCode area code
     * @return whether the weather was fetched and stored
     */
    private boolean getWeather(String areaCode) {
        // Stays false unless a recognised response is stored; a missing txareas row makes the
        // column reads after moveToFirst throw, which also ends in false.
        boolean result = false;
        try {
            String weatherJson = "";
            String sql = "select * from txareas where code=?";
            Cursor cursor = db.rawQuery(sql, new String[]{areaCode});
            cursor.moveToFirst();
            int level = cursor.getInt(cursor.getColumnIndex("level"));
            // The shared area name changes before the request, so it is updated even when the
            // fetch then fails.
            AppUtil.areaName = cursor.getString(cursor.getColumnIndex("name"));
            weatherJson = AppUtil.baiduWeather(AppUtil.areaName);
            // For codes shorter than six characters, the OpenWeatherMap response replaces the
            // Baidu one; at level 2, the row's city column becomes the name used for that request
            // and for the stored row.
            if (areaCode.length() < 6) {
                if (level==2) {
                	AppUtil.areaName = cursor.getString(cursor.getColumnIndex("city")); 
                }
                weatherJson = OpenWeatherMap.GetWeater(AppUtil.areaName);
            }
            cursor.close();

            JSONObject jsonObj = new JSONObject(weatherJson);
            // An "error" of 0 is parsed in the Baidu layout and also sets AppUtil's weather,
            // temperature and wind; a "cod" of 200 is stored as-is and leaves those fields
            // unchanged.
            if (jsonObj.has("error") && jsonObj.getInt("error") == 0) {
                JSONArray results = jsonObj.getJSONArray("results");
                JSONArray weather_data = results.getJSONObject(0).getJSONArray("weather_data");
                JSONObject thisDay = weather_data.getJSONObject(0);
                String weather = thisDay.getString("weather");
                String wind = thisDay.getString("wind");
                String date = thisDay.getString("date");
                // Keeps the text from three characters past the start of the last marker, skipping
                // the two-character marker and the character after it, and drops the final
                // character. A date ending in the marker, a colon, "25℃" and ")" gives "25℃"; with
                // no marker, lastIndexOf returns -1 and the text starts at index 2.
                String tem = date.substring(date.lastIndexOf("实时") + 3, date.length() - 1);
                AppUtil.weather = weather;
                AppUtil.temperature = tem;
                AppUtil.wind = wind;
                // Deleting first keeps at most one txweather row per user, holding the latest raw
                // response.
                sql = "delete from txweather where userid=?";
                db.execSQL(sql, new Object[]{AppUtil.loginId});
                sql = "insert into txweather (userid,areacode,areaname,results) values (?,?,?,?)";
                db.execSQL(sql, new Object[]{AppUtil.loginId, areaCode, AppUtil.areaName, weatherJson});
                result = true;
            } else if (jsonObj.has("cod") && jsonObj.getInt("cod") == 200) {
                sql = "delete from txweather where userid=?";
                db.execSQL(sql, new Object[]{AppUtil.loginId});
                sql = "insert into txweather (userid,areacode,areaname,results) values (?,?,?,?)";
                db.execSQL(sql, new Object[]{AppUtil.loginId, areaCode, AppUtil.areaName, weatherJson});
                result = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("获取天气异常", "获取天气异常");
            result = false;
        }
        return result;
    }

    /**
     * Updates the existing txweather row in place instead of replacing it. Each pass of the loop
     * writes to the same row and to the AppUtil fields, so the values from the last pass remain.
     */
    private boolean updateWeather(String areaName) {
        boolean result = false;
        try {
            String baiDuResult = AppUtil.baiduWeather(areaName);
            JSONObject jsonObj = new JSONObject(baiDuResult);
            // getInt throws when "error" is absent, so such a response returns false through the
            // catch.
            if (jsonObj.getInt("error") == 0) {
                AppUtil.areaName = areaName;
                JSONArray results = jsonObj.getJSONArray("results");
                for (int w = 0; w < results.length(); w++) {
                    JSONObject allResults = results.getJSONObject(0);
                    JSONArray weather_data = allResults.getJSONArray("weather_data");
                    JSONObject thisDay = weather_data.getJSONObject(w);
                    String weather = thisDay.getString("weather");
                    String wind = thisDay.getString("wind");
                    String date = thisDay.getString("date");
                    String tem = date.substring(date.lastIndexOf("实时") + 3, date.length() - 1);
                    AppUtil.weather = weather;
                    AppUtil.temperature = tem;
                    AppUtil.wind = wind;
                    String sql = "update txweather set weather=?,wind=?,tem=?,results=? where userid=?";
                    db.execSQL(sql, new Object[]{weather, wind, tem, baiDuResult, AppUtil.loginId});
                }
                result = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }
        return result;
    }
}
