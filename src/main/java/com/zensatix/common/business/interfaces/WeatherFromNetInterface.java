/*
 * Fetches location, current weather, a seven-day forecast, air quality and hourly data from one
 * HTTP service, and merges the first four into one WeatherInfo that is cached in shared
 * preferences. Each fetch method builds an OkHttp client with a token interceptor, encrypts a
 * small JSON body of location and language with AESUtils, posts it as a form, and maps the reply's
 * info and retcode fields to a StateCode before it calls its callback on an OkHttp worker thread.
 * getWeather7dFromNet runs location, current weather, forecast and air quality in that order, and
 * starts each step from the previous step's success callback. A volatile busy flag, set by an
 * interceptor on the location request and cleared on each branch where that chain stops, stops a
 * second chain from starting and overwriting the shared weatherInfo and weatherEntyList fields.
 */
package com.zensatix.common.business.interfaces;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zensatix.common.BaseInterface;
import com.zensatix.common.R;
import com.zensatix.common.business.entity.WeatherEnty;
import com.zensatix.common.business.entity.WeatherInfo;
import com.zensatix.common.net.tool.AESUtils;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.net.tool.TokenInterceptor;
import com.zensatix.common.net.tool.UrlManage;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：天气信息访问接口
 */
public class WeatherFromNetInterface extends BaseInterface {
    /**
     * Log tag for every LoggerUtil call in this class.
     */
    private final static String TAG = "WeatherFromNetInterface";
    /**
     * Context kept from construction; used for the string resources that hold the encryption key,
     * IV and URLs, for the user token in getWeather7dFromNet, for the locale check and for the
     * cache writes.
     */
    private Context mContext;
    /**
     * Shared instance, created lazily by getInstance.
     */
    private static WeatherFromNetInterface mWeatherFromNetInterface;
    /**
     * Result that the chain in getWeather7dFromNet assembles: the location step replaces it, the
     * current-weather step fills it, and the air step attaches the day list to it.
     */
    private WeatherInfo weatherInfo;
    /**
     * Day entries from getWeather7D for the running chain; the air step copies the air reading
     * onto each of them before they are attached to weatherInfo.
     */
    private List<WeatherEnty> weatherEntyList;

    // 节流时间窗口：1 分钟
    private final long THROTTLE_WINDOW_DURATION = 1;
    private final TimeUnit THROTTLE_WINDOW_UNIT = TimeUnit.MINUTES;
    // 上次请求的时间戳
    private long lastRequestTime = 0;
    //是否正在请求天气信息
    private volatile boolean isRequestWeather = false;

    /**
     * Public, so callers can also build instances outside getInstance; each such instance has its
     * own busy flag and its own chain fields.
     */
    public WeatherFromNetInterface(Context context) {
        mContext = context;
    }

    /**
     * Creates the instance on first use with a second null check inside the class lock, so only
     * the first context passed is stored; later calls return that instance and ignore their
     * argument.
     */
    public static WeatherFromNetInterface getInstance(Context context) {
        if (mWeatherFromNetInterface == null) {
            synchronized (WeatherFromNetInterface.class) {
                if (mWeatherFromNetInterface == null) {
                    mWeatherFromNetInterface = new WeatherFromNetInterface(context);
                }
            }
        }
        return mWeatherFromNetInterface;
    }

    /**
     * Frees the busy gate that getLocationFromNet took, for a caller that runs its own chain.
     */
    public void releaseRequestGate() {
        // Needed after a direct getLocationFromNet call that got a location back, because that
        // path leaves the flag set; until this runs, every later location request on this instance
        // is rejected in the gate interceptor.
        isRequestWeather = false;
    }

    /**
     * 重置最后一次API接口请求时间
     */
    public void resetLastRequestTime() {
        lastRequestTime = 0;
    }

    //获取7天天气预报信息
    public void getWeather7D(String latlon, String lang, String token, HttpResponseEntyCallBack<List> callBack) {
        //设置token拦截器
        OkHttpClient client = null;
        // A new OkHttp client is built on every call. The interceptor gets the user token read
        // from preferences through AppConfig.mContext, while the token parameter travels
        // separately as a form field.
        client = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))).build();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("location", latlon);
            // When CommonUtils.isEmtype reports lang as empty, "zh" is sent in its place, so the
            // body is {"location":latlon,"lang":"zh"}.
            jsonObject.put("lang", CommonUtils.isEmtype(lang) ? "zh" : lang);
            String json = jsonObject.toString();
            // The plain request JSON is logged before it is encrypted.
            LoggerUtil.i(TAG, "getWeather7D: json--->" + json, "net/status.txt", false);
            // The whole JSON body is encrypted with the key and IV from string resources; getBytes
            // uses the platform default charset. The encrypted string goes out as the params field
            // beside the plain token field.
            String finalJson = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            FormBody formBody = new FormBody.Builder()
                    .add("params", finalJson)
                    .add("token", token)
                    .build();
            // The endpoint comes from UrlManage and a string resource id; the request building
            // differs between the five fetch methods only in this resource.
            String url = UrlManage.getNewCommonUrl(mContext, R.string.http_weather_get_7d);
            LoggerUtil.i(TAG, "getWeather7D: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder().url(url).addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(formBody)
                    .build();
            // enqueue returns at once; the outcome arrives in exactly one of the two callbacks
            // below on an OkHttp worker thread, so callBack never runs on the caller's thread on
            // this path.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    //通知请求天气失败
                    LoggerUtil.i(TAG, "getWeather7D: " + e.getMessage(), "net/status.txt", false);
                    // Transport failure: the callback gets ERROR_FAIL, the exception message as
                    // msg and a null list.
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Starts as ERROR_FAIL. Only info equal to "successful" raises it to success,
                    // and only retcode 400134 or 400135 turns a failure into HTTP_TOKEN_TIMEOUT.
                    // Example: {"info":"fail","retcode":"400135"} gives HTTP_TOKEN_TIMEOUT, while
                    // {"info":"fail","retcode":"1"} stays ERROR_FAIL.
                    int retCode = StateCode.ERROR_FAIL;
                    // The response body can be read only once, so it is kept in resp, logged, and
                    // passed raw to the callback as msg.
                    String resp = response.body().string();
                    // Created before parsing, so this path hands the callback an empty list rather
                    // than null when the body is empty or carries no days.
                    List<WeatherEnty> weatherList = new ArrayList<>();
                    LoggerUtil.i(TAG, "getWeather7D: resp--->" + resp, "net/status.txt", false);
                    // An empty body skips parsing entirely and leaves ERROR_FAIL with an empty
                    // list.
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject JsonObject = new JSONObject(resp);
                            String info = JsonObject.optString("info");
                            String retcode = JsonObject.optString("retcode");
                            //请求成功返回10，retcode为400134或400135时返回8
                            if (CommonUtils.isEmtype(info) || !info.equals("successful")) {
                                if (!CommonUtils.isEmtype(retcode)) {
                                    if (retcode.equals("400134") || retcode.equals("400135")) {
                                        retCode = StateCode.HTTP_TOKEN_TIMEOUT;
                                    }
                                }
                            } else {
                                retCode = StateCode.HTTP_REQUEST_SUCCESS;
                            }
                            // retstring is read as a string and parsed again as its own JSON
                            // object. This runs whatever info said, so a failed reply that carries
                            // retstring can still fill the list.
                            String retstring = JsonObject.optString("retstring");
                            if (!CommonUtils.isEmtype(retstring)) {
                                JSONObject resultObject = new JSONObject(retstring);
                                String id = resultObject.optString("id");
                                String name = resultObject.optString("name");
                                JSONArray dailyArr = resultObject.optJSONArray("daily");
                                // Each element of daily becomes one WeatherEnty, kept in array
                                // order. A missing or empty array leaves the list empty even when
                                // retCode is success, and the chain treats that as a failure.
                                if (dailyArr != null && dailyArr.length() > 0) {
                                    for (int i = 0; i < dailyArr.length(); i++) {
                                        JSONObject object = dailyArr.getJSONObject(i);
                                        String fxDate = object.optString("fxDate");
                                        String sunrise = object.optString("sunrise");
                                        String sunset = object.optString("sunset");
                                        String moonrise = object.optString("moonrise");
                                        String moonset = object.optString("moonset");
                                        String moonPhase = object.optString("moonPhase");
                                        String moonPhaseIcon = object.optString("moonPhaseIcon");
                                        String tempMax = object.optString("tempMax");
                                        String tempMin = object.optString("tempMin");
                                        String iconDay = object.optString("iconDay");
                                        String textDay = object.optString("textDay");
                                        String iconNight = object.optString("iconNight");
                                        String textNight = object.optString("textNight");
                                        String wind360Day = object.optString("wind360Day");
                                        String windDirDay = object.optString("windDirDay");
                                        String windScaleDay = object.optString("windScaleDay");
                                        String windSpeedDay = object.optString("windSpeedDay");
                                        String wind360Night = object.optString("wind360Night");
                                        String windDirNight = object.optString("windDirNight");
                                        String windScaleNight = object.optString("windScaleNight");
                                        String windSpeedNight = object.optString("windSpeedNight");
                                        String humidity = object.optString("humidity");
                                        String precip = object.optString("precip");
                                        String pressure = object.optString("pressure");
                                        String vis = object.optString("vis");
                                        String cloud = object.optString("cloud");
                                        String uvIndex = object.optString("uvIndex");
                                        // fxDate is parsed with the pattern yyyy-MM-dd into
                                        // milliseconds, then divided by 1000 so the entry stores
                                        // seconds; for example 1,700,000,000,000 ms becomes
                                        // 1,700,000,000.
                                        long sevenDate = DateConvertUtils.convertStringToMill(fxDate, "yyyy-MM-dd") / 1000;
                                        WeatherEnty enty = new WeatherEnty();
                                        // Of the fields read above, the entry takes the two
                                        // temperatures as doubles, the day icon as an Integer, the
                                        // day text and the date.
                                        enty.setHigh(Double.parseDouble(tempMax));
                                        enty.setLow(Double.parseDouble(tempMin));
                                        enty.setWd_day(1);
                                        enty.setWd_night(2);
                                        enty.setWc_day(3);
                                        enty.setWc_night(4);
                                        enty.setText_day(5);
                                        enty.setText_night(6);
                                        enty.setDate(sevenDate);
                                        enty.setWeathericon(Integer.valueOf(iconDay));
                                        enty.setWeathertext(textDay);
                                        weatherList.add(enty);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A JSON error stops parsing where it happened. retCode keeps the
                            // value it had by then, days already added stay in the list, and the
                            // callback below still runs.
                            e.printStackTrace();
                        }
                    }

                    //通知获取7天天气回调接口
                    callBack.onResponse(retCode, 0, 0, resp, weatherList);
                }
            });
        } catch (Exception e) {
            // Reached when building the request throws before enqueue, for example in
            // AESUtils.encrypt or when the URL is rejected; the callback then runs synchronously
            // on the caller's thread with ERROR_FAIL.
            e.printStackTrace();
            //通知请求天气失败
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }

    //获取实时天气信息
    public void getWeatherNow(String latlon, String lang, String token, HttpResponseEntyCallBack<WeatherInfo> callBack) {
        //设置token拦截器
        OkHttpClient client = null;
        // Built the same way as in getWeather7D, with its own endpoint resource.
        client = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))).build();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("location", latlon);
            jsonObject.put("lang", CommonUtils.isEmtype(lang) ? "zh" : lang);
            String json = jsonObject.toString();
            LoggerUtil.i(TAG, "getWeatherNow: json--->" + json, "net/status.txt", false);
            String finalJson = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            FormBody formBody = new FormBody.Builder()
                    .add("params", finalJson)
                    .add("token", token)
                    .build();
            String url = UrlManage.getNewCommonUrl(mContext, R.string.http_weather_get_now);
            LoggerUtil.i(TAG, "getWeatherNow: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder().url(url).addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(formBody)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    //通知请求天气失败
                    LoggerUtil.i(TAG, "getWeatherNow: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The status mapping matches getWeather7D: success only on info "successful",
                    // HTTP_TOKEN_TIMEOUT only for the two token retcodes.
                    int retCode = StateCode.ERROR_FAIL;
                    String resp = response.body().string();
                    // Stays null unless retstring parses, so a success code can arrive with a null
                    // WeatherInfo; the chain in getWeather7dFromNet treats that as a failure.
                    WeatherInfo weatherInfo = null;
                    LoggerUtil.i(TAG, "getWeatherNow: resp--->" + resp, "net/status.txt", false);
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject JsonObject = new JSONObject(resp);
                            String info = JsonObject.optString("info");
                            String retcode = JsonObject.optString("retcode");
                            //请求成功返回10，retcode为400134或400135时返回8
                            if (CommonUtils.isEmtype(info) || !info.equals("successful")) {
                                if (!CommonUtils.isEmtype(retcode)) {
                                    if (retcode.equals("400134") || retcode.equals("400135")) {
                                        retCode = StateCode.HTTP_TOKEN_TIMEOUT;
                                    }
                                }
                            } else {
                                retCode = StateCode.HTTP_REQUEST_SUCCESS;
                            }

                            String retstring = JsonObject.optString("retstring");
                            if (!CommonUtils.isEmtype(retstring)) {
                                JSONObject resultObject = new JSONObject(retstring);
                                String updateTime = resultObject.optString("updateTime");
                                String id = resultObject.optString("id");
                                String name = resultObject.optString("name");
                                String obsTime = resultObject.optString("obsTime");
                                String temp = resultObject.optString("temp");
                                String feelsLike = resultObject.optString("feelsLike");
                                String icon = resultObject.optString("icon");
                                String text = resultObject.optString("text");
                                String wind360 = resultObject.optString("wind360");
                                String windDir = resultObject.optString("windDir");
                                String windScale = resultObject.optString("windScale");
                                String windSpeed = resultObject.optString("windSpeed");
                                String humidity = resultObject.optString("humidity");
                                String precip = resultObject.optString("precip");
                                String pressure = resultObject.optString("pressure");
                                String vis = resultObject.optString("vis");
                                String cloud = resultObject.optString("cloud");
                                String dew = resultObject.optString("dew");
                                // updateTime is parsed with a pattern whose XXX part reads an
                                // offset such as +08:00, converted to UTC milliseconds and divided
                                // by 1000 to get seconds.
                                long upTime = DateConvertUtils.convertUserToUTCMill(updateTime, "yyyy-MM-dd'T'HH:mm:ssXXX") / 1000;
                                weatherInfo = new WeatherInfo();
                                // Province and city are set to fixed literals here. The chain
                                // copies neither of them, so the values from the location step are
                                // the ones that end up cached.
                                weatherInfo.setProvince("广东省");
                                weatherInfo.setCity("深圳市");
                                weatherInfo.setName(name);
                                weatherInfo.setNow_text(3);
                                // temp is stored as a double, while windScale and icon are stored
                                // as Integers.
                                weatherInfo.setNow_temp(Double.parseDouble(temp));
                                weatherInfo.setNow_wind_class(Integer.valueOf(windScale));
                                weatherInfo.setNow_wind_dir(3);
                                weatherInfo.setUptime(upTime);
                                weatherInfo.setCurrentWeatherIcon(Integer.valueOf(icon));
                                weatherInfo.setCurrentWeatherText(text);
                            }
                        } catch (JSONException e) {
                            // As in getWeather7D, a JSON error keeps the status already chosen,
                            // and weatherInfo stays null if the error came before it was created.
                            e.printStackTrace();
                        }
                    }
                    //通知获取实时天气信息回调接口
                    callBack.onResponse(retCode, 0, 0, resp, weatherInfo);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            //通知请求天气失败
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }

    //获取实时空气质量信息
    public void getAirNow(String latlon, String lang, String token, HttpResponseEntyCallBack<WeatherEnty> callBack) {
        //设置token拦截器
        OkHttpClient client = null;
        // Built the same way as in getWeather7D, with the air-quality endpoint resource.
        client = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))).build();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("location", latlon);
            jsonObject.put("lang", CommonUtils.isEmtype(lang) ? "zh" : lang);
            String json = jsonObject.toString();
            LoggerUtil.i(TAG, "getAirNow: json--->" + json, "net/status.txt", false);
            String finalJson = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            FormBody formBody = new FormBody.Builder()
                    .add("params", finalJson)
                    .add("token", token)
                    .build();
            String url = UrlManage.getNewCommonUrl(mContext, R.string.http_weather_air_now);
            LoggerUtil.i(TAG, "getAirNow: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder().url(url).addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(formBody)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    //通知请求天气失败
                    LoggerUtil.i(TAG, "getAirNow: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    int retCode = StateCode.ERROR_FAIL;
                    String resp = response.body().string();
                    // Stays null unless retstring parses; the chain then reports the air step as
                    // empty.
                    WeatherEnty weatherEnty = null;
                    LoggerUtil.i(TAG, "getAirNow: resp--->" + resp, "net/status.txt", false);
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject JsonObject = new JSONObject(resp);
                            String info = JsonObject.optString("info");
                            String retcode = JsonObject.optString("retcode");
                            //请求成功返回10，retcode为400134或400135时返回8
                            if (CommonUtils.isEmtype(info) || !info.equals("successful")) {
                                if (!CommonUtils.isEmtype(retcode)) {
                                    if (retcode.equals("400134") || retcode.equals("400135")) {
                                        retCode = StateCode.HTTP_TOKEN_TIMEOUT;
                                    }
                                }
                            } else {
                                retCode = StateCode.HTTP_REQUEST_SUCCESS;
                            }

                            String retstring = JsonObject.optString("retstring");
                            if (!CommonUtils.isEmtype(retstring)) {
                                JSONObject resultObject = new JSONObject(retstring);
                                String id = resultObject.optString("id");
                                String name = resultObject.optString("name");
                                String pubTime = resultObject.optString("pubTime");
                                String aqi = resultObject.optString("aqi");
                                String level = resultObject.optString("level");
                                String category = resultObject.optString("category");
                                String primary = resultObject.optString("primary");

                                String pm10 = resultObject.optString("pm10");
                                String pm2p5 = resultObject.optString("pm2p5");
                                String no2 = resultObject.optString("no2");
                                String so2 = resultObject.optString("so2");
                                String co = resultObject.optString("co");
                                String o3 = resultObject.optString("o3");

                                weatherEnty = new WeatherEnty();
                                // aqi is parsed as an int and category becomes the air text; the
                                // chain copies both onto every forecast day.
                                weatherEnty.setAqi(Integer.parseInt(aqi));
                                weatherEnty.setAirtext(category);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    //通知获取实时空气质量回调接口
                    callBack.onResponse(retCode, 0, 0, resp, weatherEnty);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            //通知请求天气失败
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }

    //获取未来24小时的天气信息
    public void getWeatherFuture24H(String latlon, String lang, String token, HttpResponseEntyCallBack<List> callBack) {
        //设置token拦截器
        OkHttpClient client = null;
        // Built the same way as in getWeather7D, with the hourly endpoint resource.
        client = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))).build();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("location", latlon);
            jsonObject.put("lang", CommonUtils.isEmtype(lang) ? "zh" : lang);
            String json = jsonObject.toString();
            LoggerUtil.i(TAG, "getWeatherFuture24H: json--->" + json, "net/status.txt", false);
            String finalJson = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            FormBody formBody = new FormBody.Builder()
                    .add("params", finalJson)
                    .add("token", token)
                    .build();
            String url = UrlManage.getNewCommonUrl(mContext, R.string.http_weather_future);
            LoggerUtil.i(TAG, "getWeatherFuture24H: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder().url(url).addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(formBody)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    //通知请求天气失败
                    LoggerUtil.i(TAG, "getWeatherFuture24H: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // This method returns only the status and the raw body as msg: on every path
                    // the payload passed to the callback is null.
                    int retCode = StateCode.ERROR_FAIL;
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "getWeatherFuture24H: resp--->" + resp, "net/status.txt", false);
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject JsonObject = new JSONObject(resp);
                            String info = JsonObject.optString("info");
                            String retcode = JsonObject.optString("retcode");
                            //请求成功返回10，retcode为400134或400135时返回8
                            if (CommonUtils.isEmtype(info) || !info.equals("successful")) {
                                if (!CommonUtils.isEmtype(retcode)) {
                                    if (retcode.equals("400134") || retcode.equals("400135")) {
                                        retCode = StateCode.HTTP_TOKEN_TIMEOUT;
                                    }
                                }
                            } else {
                                retCode = StateCode.HTTP_REQUEST_SUCCESS;
                            }

                            String retstring = JsonObject.optString("retstring");
                            if (!CommonUtils.isEmtype(retstring)) {
                                JSONObject resultObject = new JSONObject(retstring);
                                String id = resultObject.optString("id");
                                String name = resultObject.optString("name");

                                // The hourly array is walked element by element, each value read
                                // into a local.
                                JSONArray hourlyArr = resultObject.optJSONArray("hourly");
                                if (hourlyArr != null && hourlyArr.length() > 0) {
                                    JSONObject hourlyObject = null;
                                    for (int i = 0; i < hourlyArr.length(); i++) {
                                        hourlyObject = hourlyArr.getJSONObject(i);
                                        String fxTime = hourlyObject.optString("fxTime");
                                        String temp = hourlyObject.optString("temp");
                                        String icon = hourlyObject.optString("icon");
                                        String text = hourlyObject.optString("text");
                                        String wind360 = hourlyObject.optString("wind360");
                                        String windDir = hourlyObject.optString("windDir");
                                        String windScale = hourlyObject.optString("windScale");
                                        String windSpeed = hourlyObject.optString("windSpeed");
                                        String humidity = hourlyObject.optString("humidity");
                                        String pop = hourlyObject.optString("pop");
                                        String precip = hourlyObject.optString("precip");
                                        String pressure = hourlyObject.optString("pressure");
                                        String cloud = hourlyObject.optString("cloud");
                                        String dew = hourlyObject.optString("dew");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    //通知获取未来24小时天气回调接口
                    callBack.onResponse(retCode, 0, 0, resp, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            //通知请求天气失败
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }

    //获取位置信息
    public void getLocationFromNet(String latlon, String lang, String token, HttpResponseEntyCallBack<WeatherInfo> callBack) {
        //设置token拦截器
        OkHttpClient client = null;
        // A one-slot array lets the interceptor and the callbacks, which are anonymous classes and
        // can only capture effectively final locals, share a mutable flag. It records whether this
        // call set the busy gate, and each call gets its own array.
        final boolean[] gateTaken = {false};
        // Only this request carries the gate interceptor, so it is the one entry point that keeps
        // whole chains from overlapping.
        client = new OkHttpClient
                .Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN)))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // 正在请求天气信息时拒绝新的请求
                        synchronized (WeatherFromNetInterface.this) {
                            // The check and the set run together under the instance lock, so two
                            // location requests executing at the same time on different OkHttp
                            // threads cannot both pass.
                            if (isRequestWeather) {
                                // The thrown IOException aborts the call before anything is sent.
                                throw new IOException("WeatherFromNetInterface频繁操作，限制请求");
                            }
                            isRequestWeather = true;
                            gateTaken[0] = true;
                        }
                        // Interceptors run in the order they were added, so the token interceptor
                        // has already run when this gate check happens.
                        return chain.proceed(chain.request());
                    }
                })
                .build();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("location", latlon);
            jsonObject.put("lang", CommonUtils.isEmtype(lang) ? "zh" : lang);
            String json = jsonObject.toString();
            LoggerUtil.i(TAG, "getLocationFromNet: json--->" + json, "net/status.txt", false);
            String finalJson = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            FormBody formBody = new FormBody.Builder()
                    .add("params", finalJson)
                    .add("token", token)
                    .build();
            // Endpoint resource for the location lookup; the body is encrypted like the other
            // requests.
            String url = UrlManage.getNewCommonUrl(mContext, R.string.http_weather_location);
            LoggerUtil.i(TAG, "getLocationFromNet: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder().url(url).addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(formBody)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failure clears the gate only when this call took it. The rejection thrown
                    // by the interceptor above arrives here as well and leaves the gate alone.
                    if (gateTaken[0]) {
                        isRequestWeather = false;
                    }
                    //通知请求天气失败
                    LoggerUtil.i(TAG, "getLocationFromNet: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The status mapping matches the other fetch methods.
                    int retCode = StateCode.ERROR_FAIL;
                    String resp = response.body().string();
                    WeatherInfo weatherInfo = null;
                    LoggerUtil.i(TAG, "getLocationFromNet: resp--->" + resp, "net/status.txt", false);
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject JsonObject = new JSONObject(resp);
                            String info = JsonObject.optString("info");
                            String retcode = JsonObject.optString("retcode");
                            //请求成功返回10，retcode为400134或400135时返回8
                            if (CommonUtils.isEmtype(info) || !info.equals("successful")) {
                                if (!CommonUtils.isEmtype(retcode)) {
                                    if (retcode.equals("400134") || retcode.equals("400135")) {
                                        retCode = StateCode.HTTP_TOKEN_TIMEOUT;
                                    }
                                }
                            } else {
                                retCode = StateCode.HTTP_REQUEST_SUCCESS;
                            }

                            String retstring = JsonObject.optString("retstring");
                            if (!CommonUtils.isEmtype(retstring)) {
                                // adm1 is stored as the province, adm2 as the city, and name as
                                // the name. These three fields are all the chain later copies from
                                // this step.
                                JSONObject locationObject = new JSONObject(retstring);
                                String id = locationObject.optString("id");
                                String name = locationObject.optString("name");
                                String adm2 = locationObject.optString("adm2");
                                String adm1 = locationObject.optString("adm1");
                                String country = locationObject.optString("country");
                                String location = locationObject.optString("location");
                                weatherInfo = new WeatherInfo();
                                weatherInfo.setProvince(adm1);
                                weatherInfo.setCity(adm2);
                                weatherInfo.setName(name);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A reply that ends the chain here frees the gate this call took.
                    if (retCode != StateCode.HTTP_REQUEST_SUCCESS || weatherInfo == null) {
                        isRequestWeather = false;
                    }
                    //通知获取位置信息回调接口
                    callBack.onResponse(retCode, 0, 0, resp, weatherInfo);
                }
            });
        } catch (Exception e) {
            isRequestWeather = false;
            e.printStackTrace();
            //通知请求天气失败
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }

    //获取天气信息
    public void getWeather7dFromNet(String latlon, HttpResponseEntyCallBack<WeatherInfo> callBack) {
        //获取用户token
        String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
        // The token is read here through mContext and passed to all four requests. lang is "zh"
        // for a Chinese locale and "en" otherwise, so the "zh" fallback in the fetch methods is
        // never needed on this path.
        String lang = isChineseLanguage() ? "zh" : "en";

        //首先获取位置信息
        getLocationFromNet(latlon, lang, token, new HttpResponseEntyCallBack<WeatherInfo>() {
            @Override
            public void onResponse(int retCode, int available, int max, String msg, WeatherInfo locationInfo) {
                // Each step starts only inside the previous step's success callback, so the four
                // requests run one after another on OkHttp threads, never in parallel.
                if (retCode == StateCode.HTTP_REQUEST_SUCCESS) {
                    if (locationInfo != null) {
                        // Fresh result objects for this chain. The gate taken by the location
                        // request is still held here, so no other chain on this instance replaces
                        // these fields until this one releases it.
                        weatherInfo = new WeatherInfo();
                        weatherEntyList = new ArrayList<>();
                        weatherInfo.setProvince(locationInfo.getProvince());
                        weatherInfo.setName(locationInfo.getName());
                        weatherInfo.setCity(locationInfo.getCity());
                        //获取实时天气
                        getWeatherNow(latlon, lang, token, new HttpResponseEntyCallBack<WeatherInfo>() {
                            @Override
                            public void onResponse(int retCode, int available, int max, String msg, WeatherInfo wInfo) {
                                if (retCode == StateCode.HTTP_REQUEST_SUCCESS) {
                                    if (wInfo != null) {
                                        // Only the current-condition fields are copied, so
                                        // province, city and name from the location step survive.
                                        weatherInfo.setNow_text(wInfo.getNow_text());
                                        weatherInfo.setNow_temp(wInfo.getNow_temp());
                                        weatherInfo.setNow_wind_class(wInfo.getNow_wind_class());
                                        weatherInfo.setNow_wind_dir(wInfo.getNow_wind_dir());
                                        weatherInfo.setUptime(wInfo.getUptime());
                                        weatherInfo.setCurrentWeatherIcon(wInfo.getCurrentWeatherIcon());
                                        weatherInfo.setCurrentWeatherText(wInfo.getCurrentWeatherText());
                                        //获取7天天气
                                        getWeather7D(latlon, lang, token, new HttpResponseEntyCallBack<List>() {
                                            @Override
                                            public void onResponse(int retCode, int available, int max, String msg, List dataList) {
                                                if (retCode == StateCode.HTTP_REQUEST_SUCCESS) {
                                                    if (dataList != null && !dataList.isEmpty()) {
                                                        // The list is kept in the field so the air step,
                                                        // which runs later in another callback, can reach
                                                        // it.
                                                        weatherEntyList = dataList;
                                                        //获取实时空气质量
                                                        getAirNow(latlon, lang, token, new HttpResponseEntyCallBack<WeatherEnty>() {
                                                            @Override
                                                            public void onResponse(int retCode, int available, int max, String msg, WeatherEnty weatherEnty) {
                                                                if (retCode == StateCode.HTTP_REQUEST_SUCCESS) {
                                                                    // The gate is released before the callback and the
                                                                    // cache write, so code in the callback can start a
                                                                    // new chain at once.
                                                                    isRequestWeather = false;
                                                                    if (weatherEnty != null) {
                                                                        if (weatherEntyList != null && !weatherEntyList.isEmpty()) {
                                                                            for (int i = 0; i < weatherEntyList.size(); i++) {
                                                                                // The single air reading is copied onto every day
                                                                                // entry, so all days carry the current AQI and air
                                                                                // text.
                                                                                weatherEntyList.get(i).setAqi(weatherEnty.getAqi());
                                                                                weatherEntyList.get(i).setAirtext(weatherEnty.getAirtext());
                                                                            }
                                                                            weatherInfo.setWeatherEntyList(weatherEntyList);
                                                                        }
                                                                        //返回天气信息
                                                                        if (callBack != null) {
                                                                            // msg is null on full success; the other branches
                                                                            // put a short description in msg instead of the raw
                                                                            // body.
                                                                            callBack.onResponse(retCode, 0, 0, null, weatherInfo);
                                                                        }
                                                                        LoggerUtil.e(TAG, "getWeather7dFromNet-->" + String.valueOf(weatherInfo));
                                                                        //保存天气信息到sharePreference
                                                                        if (weatherInfo != null) {
                                                                            // The cache holds the pretty-printed Gson JSON of
                                                                            // weatherInfo under weather_info, and the save time
                                                                            // in seconds under weather_time; jsonToObject turns
                                                                            // such a string back into a WeatherInfo.
                                                                            String weatherData = objectToJson(weatherInfo);
                                                                            SharedPreferencesSet.setSharedLongData(mContext, "weather_time", System.currentTimeMillis() / 1000);
                                                                            SharedPreferencesSet.setSharedStringData(mContext, "weather_info", weatherData);
                                                                        }
                                                                    } else {
                                                                        LoggerUtil.e(TAG, "获取实时空气质量---0");
                                                                        // The chain also stops when the air reply succeeds
                                                                        // without data. The callback then gets that success
                                                                        // code with a null WeatherInfo, so callers must
                                                                        // check the payload as well as retCode.
                                                                        callBack.onResponse(retCode, 0, 0, "获取实时空气质量---0", null);
                                                                    }
                                                                } else {
                                                                    isRequestWeather = false;
                                                                    LoggerUtil.e(TAG, "获取实时空气质量失败！");
                                                                    callBack.onResponse(retCode, 0, 0, "获取获取实时空气质量失败!", null);
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        isRequestWeather = false;
                                                        LoggerUtil.e(TAG, "获取未来7天天气信息---0");
                                                        // Same pattern for the forecast: a successful reply
                                                        // with no days reports its success code and a null
                                                        // result.
                                                        callBack.onResponse(retCode, 0, 0, "获取未来7天天气信息---0", null);
                                                    }
                                                } else {
                                                    // Any other code from getWeather7D, such as
                                                    // ERROR_FAIL from a transport failure or
                                                    // HTTP_TOKEN_TIMEOUT, is passed through unchanged.
                                                    isRequestWeather = false;
                                                    LoggerUtil.e(TAG, "获取未来7天天气信息失败！");
                                                    callBack.onResponse(retCode, 0, 0, "获取未来7天天气信息失败！", null);
                                                }
                                            }
                                        });
                                    } else {
                                        isRequestWeather = false;
                                        LoggerUtil.e(TAG, "获取实时天气信息--0");
                                        // A successful current-weather reply without a parsed
                                        // WeatherInfo also ends the chain and reports its success
                                        // code with a null result.
                                        callBack.onResponse(retCode, 0, 0, "获取实时天气信息--0！", null);
                                    }
                                } else {
                                    // A failure code from getWeatherNow is passed through
                                    // unchanged, as in the forecast step.
                                    isRequestWeather = false;
                                    LoggerUtil.e(TAG, "获取实时天气信息失败！");
                                    callBack.onResponse(retCode, 0, 0, "获取实时天气信息失败！", null);
                                }
                            }
                        });
                    } else {
                        LoggerUtil.e(TAG, "获取位置信息--0");
                        // The gate is not touched here because getLocationFromNet already cleared
                        // it when its reply produced no location.
                        callBack.onResponse(retCode, 0, 0, "获取位置信息--0", null);
                    }
                } else {
                    // getLocationFromNet has freed the gate if it took it; a rejection leaves it.
                    LoggerUtil.e(TAG, "获取位置信息失败！");
                    callBack.onResponse(retCode, 0, 0, "获取位置信息失败！", null);
                }
            }
        });
    }

    /**
     * 判断是否中文语言
     */
    private boolean isChineseLanguage() {
        // API 24 and later read the first locale of the configuration's locale list; older
        // versions read the single locale field.
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? mContext.getResources().getConfiguration().getLocales().get(0) : mContext.getResources().getConfiguration().locale;
        // Only the language code is compared, so a Chinese locale counts whatever its region.
        if (locale.getLanguage().contains("zh")) {
            return true;
        }
        return false;
    }

    /**
     * Object转json
     */
    public String objectToJson(Object object) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Pretty printing only adds whitespace, and jsonToObject parses such output back
        // unchanged.
        gsonBuilder.setPrettyPrinting();
        return gsonBuilder.create().toJson(object);
    }

    /**
     * json转Object
     */
    public WeatherInfo jsonToObject(String jsonData) {
        Gson gson = new Gson();
        // Gson maps the JSON fields by name onto WeatherInfo, so a string written by objectToJson
        // restores the same values; malformed JSON makes fromJson throw JsonSyntaxException.
        return gson.fromJson(jsonData, WeatherInfo.class);
    }
}
