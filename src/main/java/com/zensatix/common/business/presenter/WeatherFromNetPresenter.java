/*
 * Fetches weather for a coordinate string through four chained network requests (location, current
 * conditions, seven-day forecast, then air quality), each started only from the previous request's
 * success callback. Results build up in the presenter's weatherInfo and weatherEntyList fields,
 * which every call to getWeather7d replaces, so overlapping calls on one presenter share and
 * overwrite them. A failed step or an empty result ends the chain with one updataView call
 * carrying that step's code and null data. Reaching the air step reports the assembled weatherInfo
 * and caches it as JSON, with a timestamp, in SharedPreferencesSet.
 */
package com.zensatix.common.business.presenter;

import android.content.Context;
import android.os.Build;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.business.entity.WeatherEnty;
import com.zensatix.common.business.entity.WeatherInfo;
import com.zensatix.common.business.interfaces.WeatherFromNetInterface;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.common.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.LoggerUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeatherFromNetPresenter extends BasePresenter {
    private static final String TAG = "WeatherFromNetPresenter";
    /**
     * Held from construction and used for locale lookup, preferences and the interface singleton;
     * getWeather7d does nothing while it is null.
     */
    private Context mContext;
    /**
     * The result under construction: a fresh object is made after the location step and each later
     * step copies its fields in.
     */
    private WeatherInfo weatherInfo;
    private ViewListCallback callback;
    /**
     * The forecast days; it points at the list the seven-day request returned, which the air step
     * then changes in place.
     */
    private List<WeatherEnty> weatherEntyList;

    public WeatherFromNetPresenter(Context context, ViewListCallback callback) {
        this.mContext = context;
        this.callback = callback;
    }

    /**
     * Reads the primary locale: on API N and later the first entry of the locale list, on older
     * versions the single configuration locale.
     */
    private boolean isChineseLanguage() {
        Locale systemLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            systemLocale = mContext.getResources().getConfiguration().getLocales().get(0);
        } else {
            systemLocale = mContext.getResources().getConfiguration().locale;
        }
        String language = systemLocale.getLanguage();

        // A substring test, so any language code containing "zh" counts as Chinese; every other
        // language falls back to "en" in getWeather7d.
        if (language.contains("zh")){
            return true;
    }else {
            return false;
        }
    }


    /**
     * vId is never used in the requests; it is only handed back unchanged in every updataView
     * call, so the caller can match the reply to what it asked for.
     */
    public void getWeather7d(int vId,String lonlat) {
        // With no context or no callback the method returns silently, without sending a request or
        // calling updataView.
        if (mContext == null || callback == null) return;
        String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
        String lang = "en";
        if (isChineseLanguage()) {
            lang = "zh";
        }
        // lang is reassigned above, so it is not effectively final and the anonymous callbacks
        // below cannot capture it; this final copy is what they use.
        String finalLang = lang;
        WeatherFromNetInterface.getInstance(mContext).getLocationFromNet(lonlat,lang, token, new HttpResponseEntyCallBack<WeatherInfo>() {
            @Override
            public void onResponse(int code, int requestType, int errorCode, String msg, WeatherInfo weatherInfo1) {
                // A success code with a null body is not treated as failure with its own code: the
                // else-if below reports the success code with null data.
                if (code == StateCode.HTTP_REQUEST_SUCCESS) {
                    if (weatherInfo1 != null) {
                        // This chain keeps its data in this presenter, not in the interface, so
                        // the gate the location request took is freed at once.
                        WeatherFromNetInterface.getInstance(mContext).releaseRequestGate();
                        // The list is reset on every call, so a forecast from an earlier call
                        // cannot leak into this one; it is replaced again once the seven-day step
                        // succeeds.
                        weatherEntyList = new ArrayList<>();
                        // Only province, name and city are taken from the location reply; the
                        // later steps fill the other fields of this new object.
                        weatherInfo = new WeatherInfo();
                        weatherInfo.setProvince(weatherInfo1.getProvince());
                        weatherInfo.setName(weatherInfo1.getName());
                        weatherInfo.setCity(weatherInfo1.getCity());

                        WeatherFromNetInterface.getInstance(mContext).getWeatherNow(lonlat, finalLang,token, new HttpResponseEntyCallBack<WeatherInfo>() {
                            @Override
                            public void onResponse(int code, int requestType, int errorCode, String msg, WeatherInfo weatherInfo2) {
                                if (code == StateCode.HTTP_REQUEST_SUCCESS) {
                                    if (weatherInfo2 != null) {
                                        // Current-condition fields are copied one by one onto the
                                        // object from the location step, not replaced, so the
                                        // location fields survive.
                                        weatherInfo.setNow_text(weatherInfo2.getNow_text());
                                        weatherInfo.setNow_temp(weatherInfo2.getNow_temp());
                                        weatherInfo.setNow_wind_class(weatherInfo2.getNow_wind_class());
                                        weatherInfo.setNow_wind_dir(weatherInfo2.getNow_wind_dir());
                                        weatherInfo.setUptime(weatherInfo2.getUptime());
                                        weatherInfo.setCurrentWeatherIcon(weatherInfo2.getCurrentWeatherIcon());
                                        weatherInfo.setCurrentWeatherText(weatherInfo2.getCurrentWeatherText());
                                        // The forecast is requested with the raw List type, so its
                                        // items are assumed to be WeatherEnty when they are read
                                        // in the air step.
                                        WeatherFromNetInterface.getInstance(mContext).getWeather7D(lonlat, finalLang,token, new HttpResponseEntyCallBack<List>() {
                                            @Override
                                            public void onResponse(int code, int requestType, int errorCode, String msg, List list) {
                                                if (code == StateCode.HTTP_REQUEST_SUCCESS) {
                                                    if (list != null && !list.isEmpty()) {
                                                        // Keeps the returned list itself, not a copy; the
                                                        // air values set below are written straight into
                                                        // these items.
                                                        weatherEntyList = list;
                                                        // Reached only with a non-empty forecast; an empty
                                                        // or null list ends the chain through the else-if
                                                        // below instead.
                                                        WeatherFromNetInterface.getInstance(mContext).getAirNow(lonlat, finalLang,token, new HttpResponseEntyCallBack<WeatherEnty>() {
                                                            @Override
                                                            public void onResponse(int code, int requestType, int errorCode, String msg, WeatherEnty weatherAirInfo) {
                                                                if (code == StateCode.HTTP_REQUEST_SUCCESS) {
                                                                    //获取实时空气质量信息成功！
                                                                    LoggerUtil.e(TAG, "获取实时空气质量信息成功！");
                                                                    // Air data is attached only on success with a
                                                                    // non-null reply. On failure, or with a null reply,
                                                                    // weatherInfo is still reported and cached, but
                                                                    // without the forecast list.
                                                                    if (weatherAirInfo != null
                                                                            && weatherEntyList != null && !weatherEntyList.isEmpty()){
                                                                        // One air reading is copied onto every forecast day,
                                                                        // so with 7 days each item ends up with the same aqi
                                                                        // and airtext.
                                                                        for (int i = 0; i < weatherEntyList.size(); i++) {
                                                                            weatherEntyList.get(i).setAqi(weatherAirInfo.getAqi());
                                                                            weatherEntyList.get(i).setAirtext(weatherAirInfo.getAirtext());
                                                                        }
                                                                        weatherInfo.setWeatherEntyList(weatherEntyList);
                                                                    }
                                                                } else {
                                                                    //获取实时空气质量信息失败！
                                                                    LoggerUtil.e(TAG, "获取实时空气质量信息失败！");
                                                                }
                                                                // The code passed on is the air request's own code,
                                                                // so a failed air step reports a failure code
                                                                // together with non-null weatherInfo.
                                                                if (callback != null) {
                                                                    callback.updataView(vId,code, weatherInfo, null);
                                                                }
                                                                if (weatherInfo != null) {
                                                                    String content = objectToJson(weatherInfo);
                                                                    // Seconds, not milliseconds: for example 5500 ms
                                                                    // becomes 5 after integer division.
                                                                    long time = System.currentTimeMillis() / 1000;
                                                                    SharedPreferencesSet.setSharedLongData(mContext, "weather_time", time);
                                                                    SharedPreferencesSet.setSharedStringData(mContext, "weather_info", content);
                                                                }
                                                            }
                                                        });
                                                    } else if (callback != null) {
                                                        // Also reached on a success code when the list is
                                                        // null or empty, so the caller gets that success
                                                        // code with null data.
                                                        callback.updataView(vId,code, null, null);
                                                    }
                                                } else {
                                                    LoggerUtil.e(TAG, "获取未来7天天气信息---失败！");
                                                    if (callback != null) {
                                                        callback.updataView(vId,code, null, null);
                                                    }
                                                }
                                            }
                                        });
                                    } else if (callback != null) {
                                        callback.updataView(vId,code, null, null);
                                    }
                                } else {
                                    LoggerUtil.e(TAG, "获取实时天气信息---失败！");
                                    if (callback != null) {
                                        callback.updataView(vId,code, null, null);
                                    }
                                }

                            }
                        });
                    } else if (callback != null) {
                        // The location step's success code with a null body; no later request is
                        // started.
                        callback.updataView(vId,code, null, null);
                    }
                } else {
                    LoggerUtil.e(TAG, "获取位置信息---失败！");
                    if (callback != null) {
                        callback.updataView(vId,code, null, null);
                    }
                }
            }

        });
    }

    /**
     * Builds a new pretty-printing Gson on each call, so the JSON stored under weather_info has
     * line breaks and indentation.
     */
    public String objectToJson(Object obj) {
        Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .create();

        return gson.toJson(obj);
    }

}
