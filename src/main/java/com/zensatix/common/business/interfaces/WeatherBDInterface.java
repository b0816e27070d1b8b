/*
 * Fetches weather for a district code from a web weather service and turns the reply into a
 * WeatherInfo whose text descriptions become integer codes. The constructor builds three lookup
 * maps from string-array resources, and jsonTobject uses them for the current conditions and for
 * each forecast day. getWeather runs the request asynchronously and parses the reply's "result"
 * object through jsonTobject. It then saves the update date and raw result in preferences and
 * reports to the callback.
 */
package com.zensatix.common.business.interfaces;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zensatix.common.BaseInterface;
import com.zensatix.common.R;
import com.zensatix.common.business.entity.WeatherEnty;
import com.zensatix.common.business.entity.WeatherInfo;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.common.utils.DateTools;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherBDInterface extends BaseInterface {
    private final static String TAG = "WeatherInterface";
    private final Context mContext;
    private Gson mGson;
    private Map<String, Integer> weather_phenomenon_map;//天气现象
    private Map<String, Integer> wind_direction_map;//风向
    private Map<String, Integer> wind_power_map;//风力

    public WeatherBDInterface(Context context) {
        mContext = context.getApplicationContext();
        mGson = new Gson();
        weather_phenomenon_map = new HashMap<>();
        wind_direction_map = new HashMap<>();
        wind_power_map = new HashMap<>();
        //天气现象
        String[] stringArray = mContext.getResources().getStringArray(R.array.weather_phenomenon_cn);
        // The string and int arrays are paired by position. A shorter int array throws
        // ArrayIndexOutOfBoundsException here, while extra ints past the strings' length are
        // ignored.
        int[] intArray = mContext.getResources().getIntArray(R.array.weather_phenomenon_code);
        for (int i = 0; i < stringArray.length; i++) {
            weather_phenomenon_map.put(stringArray[i], intArray[i]);
        }
        //风向
        String[] stringArray1 = mContext.getResources().getStringArray(R.array.wind_direction_cn);
        for (int i = 0; i < stringArray1.length; i++) {
            // Direction codes are zero-based positions: the third entry maps to 2. A repeated text
            // keeps its later position.
            wind_direction_map.put(stringArray1[i], i);
        }
        //风力
        String[] stringArray2 = mContext.getResources().getStringArray(R.array.wind_power);
        for (int i = 0; i < stringArray2.length; i++) {
            // Power codes start at 1, so the first entry maps to 1 and the third to 3.
            wind_power_map.put(stringArray2[i], i + 1);
        }
    }

    /**
     * 获取天气信息
     *
     * @param adcode 区县编码
     * @param units  温度单位，0 为摄氏度
     */
    public void getWeather(String adcode, int units, HttpResponseEntyCallBack<WeatherInfo> callBack) {
        // A plain client with no token interceptor; the district code is appended to the query as
        // given.
        OkHttpClient okHttpClient = new OkHttpClient();
        try {
            String url = "http://api.map.baidu.com/weather/v1/?district_id=" + adcode + "&data_type=all&ak=YOUR_BAIDU_AK";
            okHttpClient.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i(TAG, "getWeather-onFailure: " + e.getMessage());
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once, since string() consumes and closes it.
                    String resp = response.body().string();
                    Log.i(TAG, "getWeather-onResponse: resp--->" + resp);
                    WeatherInfo info = null;
                    int netCode = StateCode.ERROR_FAIL;
                    String result = null;
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject jsonObject = new JSONObject(resp);
                            // optString returns the text of the "result" object, or an empty
                            // string when it is absent, which leaves netCode at ERROR_FAIL.
                            result = jsonObject.optString("result");
                            if (!TextUtils.isEmpty(result)) {
                                netCode = StateCode.HTTP_REQUEST_SUCCESS;
                                // Success is reported once "result" exists, even if jsonTobject
                                // stops early and returns a partly filled object.
                                info = jsonTobject(result, units);
                                netCode = StateCode.HTTP_REQUEST_SUCCESS;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    //保存天气更新时间
                    if (info != null && info.getUptime() > 0) {
                        String sharedStringData = DateConvertUtils.convertUTCToUser(info.getUptime() * 1000, "yyyy-MM-dd");
                        SharedPreferencesUser.setSharedStringData(mContext, "weather_date", sharedStringData);
                        SharedPreferencesUser.setSharedStringData(mContext, "weather_info", result);
                    }
                    // The message is the "result" text, not the whole body; it is null when the
                    // body was empty or not JSON.
                    callBack.onResponse(netCode, 0, 0, result, info);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析天气信息
     *
     * @param result
     * @param units  //获取天气时单位
     * @return
     */
    public WeatherInfo jsonTobject(String result, int units) {
        // Returns null only for an empty result. Once parsing starts, a JSONException or
        // NumberFormatException stops it, and the partly filled object is returned as is.
        WeatherInfo weatherInfo = null;
        String weatherText = null;
        try {
            if (!TextUtils.isEmpty(result)) {
                weatherInfo = new WeatherInfo();
                JSONObject jsonObject = new JSONObject(result);
                String location = jsonObject.optString("location");
                if (!TextUtils.isEmpty(location)) {
                    JSONObject locJson = new JSONObject(location);
                    String country = locJson.optString("country");
                    String province = locJson.optString("province");
                    weatherInfo.setProvince(province);
                    String city = locJson.optString("city");
                    weatherInfo.setCity(city);
                    String name = locJson.optString("name");
                    weatherInfo.setName(name);
                    String id = locJson.optString("id");
                }
                String now = jsonObject.optString("now");
                if (!TextUtils.isEmpty(now)) {
                    JSONObject nowJson = new JSONObject(now);
                    String now_text = nowJson.optString("text");
                    if (now_text != null) {
                        // Copied into every forecast entry of this parse. A response without
                        // "now" leaves it null.
                        weatherText = now_text;
                        // A phenomenon text missing from the map yields null, which is passed to
                        // setNow_text unchanged.
                        Integer integer = weather_phenomenon_map.get(now_text);
                        weatherInfo.setNow_text(integer);
                    }
                    String now_temp = nowJson.optString("temp");
                    // units 0 keeps the Celsius value, and any other value converts through
                    // BaseUtils. An empty or non-numeric temp throws NumberFormatException and
                    // ends the parse here.
                    weatherInfo.setNow_temp(units == 0 ? Double.valueOf(now_temp).doubleValue() :
                            BaseUtils.celsiusConvertFahrenheit(Double.valueOf(now_temp).doubleValue()));
                    String now_feels_like = nowJson.optString("feels_like");
                    String now_rh = nowJson.optString("rh");
                    String now_wind_class = nowJson.optString("wind_class");
                    if (now_wind_class != null) {
                        // "3级" splits to "3", giving 3. A value without a leading number leaves
                        // the wind class unset.
                        String[] split = now_wind_class.split("级");
                        try {
                            weatherInfo.setNow_wind_class(Integer.valueOf(split[0]));
                        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                    String now_wind_dir = nowJson.optString("wind_dir");
                    // A direction missing from the map leaves the current wind direction unset
                    // instead of storing a value.
                    Integer windDir = now_wind_dir != null ? wind_direction_map.get(now_wind_dir) : null;
                    if (windDir != null) {
                        weatherInfo.setNow_wind_dir(windDir.intValue());
                    }
                    String uptime = nowJson.optString("uptime");
                    // Set from the device clock in seconds, not from the reply's uptime field;
                    // getWeather needs this to be positive before it caches the result.
                    weatherInfo.setUptime(System.currentTimeMillis() / 1000);
                }
                // getJSONArray throws when "forecasts" is missing, so such a reply returns an
                // object with only the current conditions.
                JSONArray forecasts = jsonObject.getJSONArray("forecasts");
                if (forecasts != null && forecasts.length() > 0) {
                    List<WeatherEnty> list = new ArrayList<>();
                    for (int i = 0; i < forecasts.length(); i++) {
                        WeatherEnty info = new WeatherEnty();
                        JSONObject forecast = forecasts.getJSONObject(i);
                        String date = forecast.optString("date");
                        if (date != null) {
                            // DateTools yields epoch milliseconds, which are stored as seconds.
                            info.setDate(DateTools.convertStringToTime(date, "yyyy-MM-dd") / 1000);
                        }
                        // Same unit rule as the current temperature. A bad high or low in any day
                        // throws before setWeatherEntyList, so the whole forecast list stays
                        // unset.
                        info.setHigh(units == 0 ? Double.valueOf(forecast.optString("high")).doubleValue() :
                                BaseUtils.celsiusConvertFahrenheit(Double.valueOf(forecast.optString("high")).doubleValue()));
                        info.setLow(units == 0 ? Double.valueOf(forecast.optString("low")).doubleValue() :
                                BaseUtils.celsiusConvertFahrenheit(Double.valueOf(forecast.optString("low")).doubleValue()));
                        // Direction, power and phenomenon texts not found in the maps come back
                        // from these lookups as null.
                        info.setWd_day(wind_direction_map.get(forecast.optString("wd_day")));
                        info.setWd_night(wind_direction_map.get(forecast.optString("wd_night")));
                        info.setWc_day(wind_power_map.get(forecast.optString("wc_day")));
                        info.setWc_night(wind_power_map.get(forecast.optString("wc_night")));
                        info.setText_day(weather_phenomenon_map.get(forecast.optString("text_day")));
                        info.setText_night(weather_phenomenon_map.get(forecast.optString("text_night")));
                        info.setWeathertext(weatherText);
                        list.add(info);
                    }
                    // The list keeps the reply's day order, one entry per forecast element.
                    weatherInfo.setWeatherEntyList(list);
                }

            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return weatherInfo;
    }

}
