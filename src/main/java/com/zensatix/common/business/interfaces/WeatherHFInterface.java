/*
 * Fetches a multi-day forecast. getWeather3D encrypts a location, days and lang query and posts it
 * with the stored token to the common host. On a successful reply it hands the parsed retstring to
 * toWeatherInfo. That method turns each daily entry into a WeatherEnty and copies the first day's
 * icon and text into the current weather. The callback gets the WeatherInfo on success and null on
 * any failure.
 */
package com.zensatix.common.business.interfaces;

import android.content.Context;

import com.zensatix.common.BaseInterface;
import com.zensatix.common.R;
import com.zensatix.common.business.entity.WeatherEnty;
import com.zensatix.common.business.entity.WeatherInfo;
import com.zensatix.common.net.tool.AESUtils;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.net.tool.TokenInterceptor;
import com.zensatix.common.net.tool.UrlManage;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 和风天气: the forecast for the next days of a place, read from the same service as
 * WeatherFromNetInterface's 7-day forecast.
 */
public class WeatherHFInterface extends BaseInterface {
    private static final String TAG = "WeatherHFInterface";
    /**
     * Used when the caller asks for zero or fewer days.
     */
    private static final int DEFAULT_DAYS = 3;
    /**
     * The application context is used for string resources and the host URL.
     */
    private Context mContext;

    public WeatherHFInterface(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * Answers 10 with the place's forecast (one WeatherEnty a day, today's icon and text as the
     * current weather), 8 when the token is no longer valid, or -1 with null.
     *
     * @param city the place, as the weather service takes it (name, id or "lon,lat")
     * @param days days of forecast, 0 for 3
     */
    public void getWeather3D(String city, int days, final HttpResponseEntyCallBack<WeatherInfo> callBack) {
        String token = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor(token)).build();
        try {
            JSONObject json = new JSONObject();
            json.put("location", city);
            // Any value of 0 or below becomes 3, so 0 or -2 become 3, while 7 is sent as 7.
            json.put("days", days > 0 ? days : DEFAULT_DAYS);
            // The language is fixed, and callers cannot choose it.
            json.put("lang", "zh");
            String params = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY),
                    mContext.getString(R.string.AES_SERVICE_IV), json.toString().getBytes());
            FormBody body = new FormBody.Builder()
                    .add("params", params)
                    .add("token", token == null ? "" : token)
                    .build();
            // The host comes from getNewCommonUrl, not from the upgrade or feedback hosts.
            String url = UrlManage.getNewCommonUrl(mContext, R.string.http_weather_get_3d);
            LoggerUtil.i(TAG, "getWeather3D: url--->" + url, "net/status.txt", false);
            client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "getWeather3D-onFailure: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "getWeather3D-onResponse: " + resp, "net/status.txt", false);
                    int state = StateCode.ERROR_FAIL;
                    WeatherInfo weatherInfo = null;
                    try {
                        JSONObject respJson = new JSONObject(resp);
                        String retcode = respJson.optString("retcode");
                        if ("successful".equals(respJson.optString("info"))) {
                            // The caller's query string is kept as the city, while the service's
                            // own name is stored separately.
                            weatherInfo = toWeatherInfo(city, new JSONObject(respJson.optString("retstring")));
                            state = StateCode.HTTP_REQUEST_SUCCESS;
                        } else if ("400134".equals(retcode) || "400135".equals(retcode)) {
                            state = StateCode.HTTP_TOKEN_TIMEOUT;
                        }
                    } catch (Exception e) {
                        LoggerUtil.i(TAG, "getWeather3D: " + e.getMessage(), "net/status.txt", false);
                        // Reset here so a half-built result is never returned with state -1.
                        weatherInfo = null;
                        state = StateCode.ERROR_FAIL;
                    }
                    // The HTTP status and the raw reply are passed along with the parsed result.
                    callBack.onResponse(state, 0, response.code(), resp, weatherInfo);
                }
            });
        } catch (Exception e) {
            // Errors while building or encrypting the request are reported synchronously with null
            // data.
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }

    /**
     * result: {name, daily: [{fxDate (yyyy-MM-dd), tempMax, tempMin, iconDay, textDay}]}
     */
    private WeatherInfo toWeatherInfo(String city, JSONObject result) throws Exception {
        // Can throw on a malformed daily entry. The caller's catch then turns the whole reply into
        // -1.
        WeatherInfo weatherInfo = new WeatherInfo();
        weatherInfo.setCity(city);
        weatherInfo.setName(result.optString("name"));
        // uptime is the device's fetch time in epoch seconds, not a time taken from the reply.
        weatherInfo.setUptime(System.currentTimeMillis() / 1000);
        List<WeatherEnty> list = new ArrayList<>();
        JSONArray daily = result.optJSONArray("daily");
        // A missing daily array leaves the list empty instead of throwing.
        for (int i = 0; daily != null && i < daily.length(); i++) {
            JSONObject day = daily.getJSONObject(i);
            // The date string is parsed with the given pattern, and the milliseconds are divided
            // by 1000, so each day's key is in seconds like uptime.
            WeatherEnty enty = new WeatherEnty(DateConvertUtils.convertStringToMill(day.optString("fxDate"), "yyyy-MM-dd") / 1000);
            // optDouble yields NaN for a missing or non-numeric temperature.
            enty.setHigh(day.optDouble("tempMax"));
            enty.setLow(day.optDouble("tempMin"));
            // optInt yields 0 when iconDay is missing and converts numeric text, so "12" becomes
            // 12.
            enty.setWeathericon(day.optInt("iconDay"));
            enty.setWeathertext(day.optString("textDay"));
            list.add(enty);
        }
        // With no days, the current icon and text stay at WeatherInfo's defaults.
        if (!list.isEmpty()) {
            weatherInfo.setCurrentWeatherIcon(list.get(0).getWeathericon());
            weatherInfo.setCurrentWeatherText(list.get(0).getWeathertext());
        }
        // The list keeps the reply's order, and its first entry is the day used as the current
        // weather.
        weatherInfo.setWeatherEntyList(list);
        return weatherInfo;
    }
}
