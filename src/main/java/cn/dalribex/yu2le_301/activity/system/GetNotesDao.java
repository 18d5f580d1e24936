/*
 * Turns a weather JSON reply in one of two shapes into a list of Body records. getList parses the
 * text and picks the shape. A reply whose "error" is 0 takes the isBaidu branch and reads
 * results[0].weather_data. A reply whose "cod" is 200 takes the other branch and reads "list".
 * Each array element goes through toBody. The caller gets null when parsing fails, when the shape
 * is neither of these, or when the array is empty.
 */
package cn.dalribex.yu2le_301.activity.system;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNotesDao {

    /**
     * Returns null only for a null jb. If a key is missing, the JSONException is only printed and
     * the Body comes back partly filled: setters that ran before the failing key keep their values
     * and the rest stay unset.
     */
    private static Body toBody(JSONObject jb,boolean isBaidu){
        Body body = null;
        if (jb!=null) {
            body = new Body();
            if (isBaidu) {
                try {
                    body.setDate(jb.getString("date"));
                    body.setTem(jb.getString("temperature"));
                    body.setWeather(jb.getString("weather"));
                    body.setWind(jb.getString("wind"));
                    body.setDayPictureUrl(jb.getString("dayPictureUrl"));
                    body.setNightPictureUrl(jb.getString("nightPictureUrl"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }else{
                try {
                    // "dt" holds seconds, so it is multiplied by 1000 to get the milliseconds Date
                    // expects. optLong gives 0 when the key is absent, which formats as the epoch
                    // day in the default time zone.
                    body.setDate(new SimpleDateFormat("yyyy/MM/dd").format(new Date(jb.optLong("dt")*1000)));
                    body.setTem(""+jb.getJSONObject("temp").getDouble("day"));
                    // Builds "main(description)，min~max℃" from the first weather entry and the
                    // temp block; for example "Rain", "light rain", 12.5 and 18.0 give "Rain(light
                    // rain)，12.5~18.0℃".
                    body.setWeather(jb.getJSONArray("weather").getJSONObject(0).getString("main")+"("+jb.getJSONArray("weather").getJSONObject(0).getString("description")+")，"+jb.getJSONObject("temp").getDouble("min")+"~"+jb.getJSONObject("temp").getDouble("max")+"℃");
                    body.setWind(""+jb.getDouble("speed"));
                    // This shape carries no picture URLs, so both are set to empty strings rather
                    // than left unset.
                    body.setDayPictureUrl("");
                    body.setNightPictureUrl("");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        }
        return body;
    }

    public static List<Body> getList(String jsonText){
        List<Body> list = null;
        JSONObject myresponse = null;
        try {
            myresponse = new JSONObject(jsonText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (myresponse!=null) {
            boolean isBaidu;
            try {
                // optInt returns 0 for a missing key, so the has() check is what stops a reply
                // without "error" from being taken for the isBaidu shape.
                if (myresponse.has("error") && myresponse.optInt("error") == 0) {
                    isBaidu = true;
                }
                else if(myresponse.has("cod") && myresponse.optInt("cod") == 200){
                    isBaidu = false;
                }else{
                    // list is still null here, so an unrecognised reply yields null, not an empty
                    // list.
                    return list;
                }
                JSONArray results_json = null;
                if (isBaidu) {
                    results_json = myresponse.getJSONArray("results").getJSONObject(0).getJSONArray("weather_data");
                }else{
                    results_json = myresponse.getJSONArray("list");
                }
                // An empty array also yields null, so callers must null-check the result rather
                // than test for emptiness.
                if (results_json==null||results_json.length()<=0) {
                    return list;
                }
                // The list exists before the loop, so a JSONException on a later element is caught
                // below and the elements read up to that point are returned.
                list = new ArrayList<Body>();
                for (int i = 0; i < results_json.length(); i++) {
                    Body body = toBody(results_json.getJSONObject(i),isBaidu);
                    if (body!=null) {
                        list.add(body);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
