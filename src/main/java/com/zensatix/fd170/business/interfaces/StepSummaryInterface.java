/*
 * Fetches daily step summaries from the server and uploads local ones, each through a single
 * encrypted form POST. Both methods follow the same path: build a JSON object, AES-encrypt its
 * text with the key and IV from string resources, send it as the "params" form field beside
 * "token", then read the JSON reply on OkHttp's callback thread. A reply whose "retcode" is
 * "200100" maps to StateCode.HTTP_REQUEST_SUCCESS, and any other outcome maps to
 * StateCode.ERROR_FAIL. Each call builds its own OkHttpClient, so the only state calls share is
 * the application Context.
 */
package com.zensatix.fd170.business.interfaces;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zensatix.common.BaseInterface;
import com.zensatix.common.net.tool.AESUtils;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.net.tool.TokenInterceptor;
import com.zensatix.common.net.tool.UrlManage;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.StepSummaryInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results reach the caller only through HttpResponseEntyCallBack.onResponse, called on OkHttp's
 * worker thread and not on the caller's thread.
 */
public class StepSummaryInterface extends BaseInterface {
    private static final String TAG = "StepSummaryInterface";
    /**
     * Holds the application Context, so keeping this object does not keep an Activity alive; it is
     * used only to read string resources and resolve URLs.
     */
    private final Context mContext;

    public StepSummaryInterface(Context mContext) {
        this.mContext = mContext.getApplicationContext();
    }

    /**
     * @param deviceId   设备序列号
     * @param date
     * @param startTime  同步开始时间
     * @param mac        同步mac地址
     * @param token
     * @param callBack
     */
    public void getStepSummary(String deviceId, String date, String startTime, final String mac, String token,
                               final HttpResponseEntyCallBack<List> callBack) {
        // A new client is built per request, and its TokenInterceptor gets the user token stored
        // in shared preferences at the moment of the call.
        OkHttpClient api = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext,SharedPreferencesUser.USER_TOKEN)))
                .build();
        // Each filter is added only when its argument is non-null, so a null date, startTime or
        // mac is left out of the request instead of being sent as null.
        JSONObject json = new JSONObject();
        try {
            if(date != null)
                json.put("date", date);
            if(startTime != null)
                json.put("begin", startTime);
            if(mac != null)
                json.put("mac", mac);
            String jsonStr = json.toString();
            LoggerUtil.i(TAG, "getStepSummary: json--->" + jsonStr, "net/status.txt", false);
            // The plain JSON is logged first and then replaced by its encrypted form; only the
            // encrypted text goes over the network.
            jsonStr = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), jsonStr.getBytes());

            FormBody formBody = new FormBody.Builder().add("params", jsonStr).add("token", token).build();
            // The endpoint is resolved from a string resource against the host that UrlManage
            // keeps.
            final String url = UrlManage.getHost(mContext, R.string.http_get_sport_summary);
            LoggerUtil.i(TAG, "getStepSummary: url--->" + url, "net/status.txt", false);
            // enqueue returns at once, and exactly one of onFailure or onResponse runs later on an
            // OkHttp thread.
            api.newCall(new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(formBody)
                    .build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "getStepSummary: " + e.getMessage(), "net/status.txt", false);
                    // On transport failure the exception message takes the place of the body text,
                    // and the data argument is null.
                    callBack.onResponse(StateCode.ERROR_FAIL,0,0,e.getMessage(),null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once, so it is kept in resp for both parsing and
                    // the callback.
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "getStepSummary: resp--->" + resp, "net/status.txt", false);
                    // listInfo stays null unless a success reply carries at least one entry, so
                    // callers must handle a null list as well as an empty one.
                    ArrayList<StepSummaryInfo> listInfo = null;
                    int retcode = StateCode.ERROR_FAIL;
                    if(!TextUtils.isEmpty(resp)){
                        JSONObject object;
                        try {
                            object = new JSONObject(resp);
                            // optString returns an empty string for a missing key, so a reply
                            // without "retcode" matches neither code and keeps ERROR_FAIL.
                            String code = object.optString("retcode");
                            if(code != null){
                                if(code.equals("200100")){
                                    retcode = StateCode.HTTP_REQUEST_SUCCESS;
                                    JSONArray dataJson = object.optJSONArray("retstring");
                                    if(dataJson != null && dataJson.length() > 0){
                                        // The list is created only for a non-empty "retstring"
                                        // array; a success reply with an empty or missing array
                                        // still reports success but passes a null list.
                                        listInfo = new ArrayList<>();
                                        for(int i=0;i<dataJson.length();i++){
                                            JSONObject json = dataJson.getJSONObject(i);
                                            String bt_mac = "";
                                            long bt_time = 0;
                                            long stepCount = 0;

                                            long calories = 0;
                                            long distance = 0;
                                            long goal = 0;
                                            long sportTime = 0;
                                            long arrive = 0;
                                            if(!CommonUtils.isEmtype(json.optString("mac"))){
                                                bt_mac = json.optString("mac");
                                            }
                                            // an entry without a date is kept with a zero timestamp
                                            if(!CommonUtils.isEmtype(json.optString("date"))){
                                                // The "yyyy-MM-dd" date is converted to UTC
                                                // milliseconds and divided by 1000, so bt_time holds
                                                // seconds; setStepSummary multiplies by 1000 to turn
                                                // it back into a date.
                                                bt_time = DateConvertUtils.convertUserToUTCMill(json.optString("date"), "yyyy-MM-dd")/1000L;
                                                Log.e(TAG, "onResponse: timestamp--->"+bt_time );
                                                // A seconds value has at most 10 digits up to
                                                // 9999999999, so an entry whose result has more
                                                // digits, such as 12345678901 with 11, is skipped
                                                // and not added.
                                                if(String.valueOf(bt_time).length()>10) {
                                                    continue;
                                                }
                                            }
                                            if(!CommonUtils.isEmtype(json.optString("steps"))){
                                                // Each numeric field stays 0 unless the key has
                                                // non-empty text, and optLong reads it as a whole
                                                // number.
                                                stepCount = json.optLong("steps");
                                            }

                                            if(!CommonUtils.isEmtype(json.optString("calories"))){
                                                calories = json.optLong("calories");
                                            }
                                            if(!CommonUtils.isEmtype(json.optString("kilometres"))){
                                                // The server's "kilometres" field fills the local
                                                // distance.
                                                distance = json.optLong("kilometres");
                                            }
                                            if(!CommonUtils.isEmtype(json.optString("goal"))){
                                                goal = json.optLong("goal");
                                            }
                                            if(!CommonUtils.isEmtype(json.optString("sportduration"))){
                                                sportTime = json.optLong("sportduration");
                                            }
                                            if(!CommonUtils.isEmtype(json.optString("reached"))){
                                                arrive = json.optLong("reached");
                                            }

                                            // Only mac, steps, distance, calories, sport duration
                                            // and time are copied into the entity, and each entity
                                            // built from a server reply is given isupload 1.
                                            StepSummaryInfo bean = new StepSummaryInfo();
                                            // The MAC is upper-cased, so an entry without a mac
                                            // stays an empty string.
                                            bean.setBt_mac(bt_mac.toUpperCase());
                                            bean.setSteps(stepCount);
                                            bean.setDistance(distance);
                                            bean.setCalories(calories);
                                            bean.setSportDuration(sportTime);
                                            bean.setBt_time(bt_time);
                                            bean.setIsupload(1);
                                            listInfo.add(bean);
                                        }
                                    }
                                }else if(code.equals("400100")){

                                }
                            }
                        } catch (JSONException | NumberFormatException e) {
                            // A parse error stops the loop; entries already added stay in listInfo
                            // and are passed on with the retcode reached so far.
                            e.printStackTrace();
                        }
                    }
                    // The raw reply text is always handed back, so the caller can inspect it even
                    // when parsing failed.
                    callBack.onResponse(retcode,0,0,resp, listInfo);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // Failures while building or encrypting the request are reported through the same
            // callback with ERROR_FAIL and a null list.
            callBack.onResponse(StateCode.ERROR_FAIL,0,0,e.getMessage(),null);
        }

    }

    /**
     * @param sportSummaryList
     * @param deviceId
     * @param token
     * @param callBack
     */
    public void setStepSummary(List<StepSummaryInfo> sportSummaryList, String deviceId, String token,
                               final HttpResponseEntyCallBack<String> callBack) {
        // Same per-request client setup as getStepSummary, reading the token from shared
        // preferences at call time.
        OkHttpClient api = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext,SharedPreferencesUser.USER_TOKEN)))
                .build();
        JSONObject json = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            // A null or empty list still sends a request, with an empty "data" array.
            if(sportSummaryList != null && sportSummaryList.size() > 0){
                for(int i=0;i<sportSummaryList.size();i++){
                    StepSummaryInfo sportSummary = sportSummaryList.get(i);
                    // Null entries are skipped, so the array can be shorter than the list.
                    if(sportSummary != null){
                        JSONObject obj = new JSONObject();
                        // bt_time is stored in seconds, so it is multiplied by 1000 before being
                        // formatted as a "yyyy-MM-dd" date in the user's time zone.
                        obj.put("date", DateConvertUtils.convertUTCToUser(sportSummary.getBt_time()*1000L, "yyyy-MM-dd"));
                        obj.put("mac", sportSummary.getBt_mac());
                        obj.put("steps", sportSummary.getSteps());
                        obj.put("goal", sportSummary.getSteps());
                        obj.put("reached",  "1");
                        obj.put("calories", sportSummary.getCalories());
                        // The distance value is sent under both "distance" and "kilometres".
                        obj.put("distance", sportSummary.getDistance());
                        obj.put("kilometres", sportSummary.getDistance());
                        obj.put("sportduration", sportSummary.getSportDuration());
                        jsonArray.put(obj);
                    }
                }

            }
            // All entries go inside one "data" array, and the whole object is encrypted in a
            // single request.
            json.put("data", jsonArray);
            String jsonStr = json.toString();
            LoggerUtil.i(TAG, "setStepSummary: json--->" + jsonStr, "net/status.txt", false);
            jsonStr = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), jsonStr.getBytes());

            FormBody formBody = new FormBody.Builder().add("params", jsonStr).add("token", token).build();
            final String url = UrlManage.getHost(mContext, R.string.http_save_sport_summary);
            LoggerUtil.i(TAG, "setStepSummary: url--->" + url, "net/status.txt", false);
            api.newCall(new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(formBody)
                    .build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "setStepSummary: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL,0,0,e.getMessage(),null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once and used for both the log and the callback.
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "setStepSummary: resp--->" + resp, "net/status.txt", false);
                    int retcode = StateCode.ERROR_FAIL;
                    if(!TextUtils.isEmpty(resp)) {
                        JSONObject json;
                        try {
                            json = new JSONObject(resp);
                            // A missing "retcode" yields an empty string, which leaves retcode at
                            // ERROR_FAIL.
                            String code = json.optString("retcode");
                            if(code != null){
                                if(code.equals("200100")){
                                    retcode = StateCode.HTTP_REQUEST_SUCCESS;
                                }else if(code.equals("400100")){
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Upload replies carry no parsed data, so the data argument is always null and
                    // only the code and raw text matter.
                    callBack.onResponse(retcode,0,0,resp, null);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
