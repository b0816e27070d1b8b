/*
 * Fetches a weather forecast for a city and passes it to a ViewListCallback, saving each
 * successful result and its time in shared preferences so that calls made within a given interval
 * can be answered from that stored copy. The interval overload decides between the stored copy and
 * a network request. The days overload starts a WeatherHFInterface request, and its response both
 * updates the view and persists the data. objectToJson and jsonToObject convert between
 * WeatherInfo and the stored JSON string.
 */
package com.zensatix.common.business.presenter;

import android.content.Context;
import android.util.Log;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.business.entity.WeatherInfo;
import com.zensatix.common.business.interfaces.WeatherHFInterface;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.LoggerUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class WeatherPresenter extends BasePresenter {
    private static final String TAG = "WeatherPresenter";
    private Context mContext;
    private ViewListCallback callback;


    /**
     * callback may be null; every use below checks for null, so the presenter then still fetches
     * and caches without updating any view.
     */
    public WeatherPresenter(Context context, ViewListCallback viewListCallback){
        mContext = context;
        callback = viewListCallback;
    }

    /**
     * 获取天气预报信息
     * @param vId 用于区分调用哪个接口
     * @param city 地区/区域
     */
    public void getWeatherHF(final int vId, String city) {
        // Delegates with days fixed at 0, so this form always asks the network and never looks at
        // the cached copy.
        getWeatherHF(vId, 0, city);
    }

    /**
     * Interval is in seconds, because weather_time is stored as currentTimeMillis()/1000 in the
     * network response handler.
     */
    public void getWeatherHF(int viewId,String city,int Interval){
        //更新间隔时间
        long weather_time = SharedPreferencesSet.getSharedLongData(mContext, "weather_time");
        Log.i(TAG, "getWeatherHFInterval: weather_time--->"+weather_time);
        // Example: stored weather_time 1000, now 1500 s, Interval 600 gives 500, which is not
        // greater than 600, so the cached copy is used; with Interval 400 a new request is made.
        if ((System.currentTimeMillis()/1000 - weather_time) > Interval){
            //如果当前时间和上次更新时间的差值大于间隔时间，则时间外，去更新
            LoggerUtil.i(TAG,"getWeatherHFInterval: 时间外，去更新...");
            getWeatherHF(viewId,city);
        }else {
            //时间内，取缓存
            LoggerUtil.i(TAG,"getWeatherHFInterval: 时间内，取缓存...");
            // The cache is read as JSON text and rebuilt as a WeatherInfo through Gson.
            String json = SharedPreferencesUser.getSharedStringData(mContext,"weather_info");
            WeatherInfo weatherInfo = jsonToObject(json);

            if (callback != null){
                LoggerUtil.i(TAG,"getWeatherHFInterval: weatherInfo--->"+weatherInfo);
                // The cached path reports what as 0, whereas the network path passes the response
                // tag.
                callback.updataView(viewId,0,weatherInfo,null);
            }
        }
    }

    public void getWeatherHF(final int vId, int days, String city) {
        WeatherHFInterface weatherHFInterface =new WeatherHFInterface(mContext);
        weatherHFInterface.getWeather3D(city, days,new HttpResponseEntyCallBack<WeatherInfo>() {
            @Override
            public void onResponse(int tag, int code, int isCache, String responseString, WeatherInfo data) {
                // The view is notified before anything is saved, and even when data is null, so it
                // must accept a null WeatherInfo.
                if(null!=callback) {callback.updataView(vId, tag,data,null);}
                // The timestamp and JSON are written only for non-null data, so a failed response
                // does not restart the interval and the previous cache stays in place.
                if (data!=null){
                    //保存天气数据
                    String json = objectToJson(data);
                    SharedPreferencesSet.setSharedLongData(mContext,"weather_time", System.currentTimeMillis()/1000);
                    SharedPreferencesSet.setSharedStringData(mContext,"weather_info",json);
                }
            }
        });
    }

    /**
     * Object->Json
     */
    public String objectToJson(Object object){
        GsonBuilder builder=new GsonBuilder();
        // Pretty printing only adds whitespace; jsonToObject parses the result with a plain Gson.
        builder.setPrettyPrinting();
        Gson gson=builder.create();
        return gson.toJson(object);
    }

    /**
     * Json->Object
     */
    public WeatherInfo jsonToObject(String json){
        Gson gson=new Gson();
        return gson.fromJson(json,WeatherInfo.class);
    }
}
