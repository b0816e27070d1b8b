/*
 * Sends workout requests to the server and turns the replies into values for a caller's callback.
 * Each of the four request methods follows the same path. It builds a JSON object from its
 * arguments and AES-encrypts that text with the key and IV from string resources. It posts the
 * result as a form with params and token fields through a fresh OkHttp client, then reads the
 * reply asynchronously. A reply counts as success only when its retcode field equals "200100";
 * every other outcome, network failure included, reaches the callback as StateCode.ERROR_FAIL. The
 * nested abstract callback classes forward the generic onResponse to a named method per request
 * type.
 */
package com.zensatix.fd170.business.interfaces;

import android.content.Context;
import android.text.TextUtils;

import com.zensatix.common.BaseInterface;
import com.zensatix.common.net.tool.AESUtils;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.net.tool.TokenInterceptor;
import com.zensatix.common.net.tool.UrlManage;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.SportTotalInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * Keeps no state beyond the application context, so one instance can serve several requests at
 * once; each method builds its own client and its own response handler.
 */
public class WorkoutInterface extends BaseInterface {
    private static final String TAG = "WorkoutInterface";
    /**
     * Used only to read string resources: the AES key and IV and the URL ids passed to UrlManage.
     */
    private final Context context;

    public WorkoutInterface(Context context) {
        // Holding the application context means a long-lived instance does not keep the Activity
        // or Service that created it alive.
        this.context = context.getApplicationContext();
    }

    /**
     * 从服务器获取单次锻炼详情
     *
     * @param token
     * @param id
     * @param callBack
     */
    public void getWorkoutDetailFromNet(String token, long id, HttpResponseEntyCallBack<Map<String, String>> callBack) {
        // 创建带令牌拦截器的OkHttpClient
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN)))
                .build();

        // The request JSON carries only the workout id; for example id 42 gives the body {"id":42}
        // before encryption.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            String body = jsonObject.toString();
            // Logs the plain JSON before encryption; the next log line shows the encrypted text
            // that is actually sent.
            LoggerUtil.i(TAG, "getWorkoutDetail: json--->" + body, "net/status.txt", false);
            //AES加密
            String params = AESUtils.encrypt(context.getString(R.string.AES_SERVICE_KEY), context.getString(R.string.AES_SERVICE_IV), body.getBytes());
            LoggerUtil.i(TAG, "getWorkoutDetail: params--->" + params, "net/status.txt", false);
            // The encrypted JSON and the token argument travel as two form fields. The token here
            // is the caller's argument, separate from the stored token that the client's
            // interceptor was built with.
            FormBody request = new FormBody.Builder().add("params", params).add("token", token).build();
            // The URL is resolved from a string resource through UrlManage; each of the four
            // methods uses its own resource id.
            String url = UrlManage.getHost(context, R.string.http_get_workout_detail);
            LoggerUtil.i(TAG, "getWorkoutDetail: url--->" + url, "net/status.txt", false);
            // enqueue returns at once and the response is handled later on an OkHttp worker
            // thread, not the Android main thread, so callBack must not touch views directly.
            okHttpClient.newCall(new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(request) // 传递请求体
                    .build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network-level failures such as no connection or a timeout arrive here. The
                    // callback gets ERROR_FAIL, the exception message as message, and null data.
                    LoggerUtil.i(TAG, "getWorkoutDetail: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The HTTP status code is not checked, so any body the server returns goes
                    // through the same retcode parse.
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "getWorkoutDetail: resp--->" + resp, "net/status.txt", false);
                    // Starts as failure and is raised to success only by a matching retcode, so an
                    // empty or unparsable reply stays ERROR_FAIL.
                    int code = StateCode.ERROR_FAIL;
                    // Created up front, so the callback always receives a non-null map. It stays
                    // empty unless the retcode matches and retstring is a JSON object.
                    Map<String, String> map = new HashMap<>();
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject respJo = new JSONObject(resp);
                            // optString returns an empty string for a missing retcode, never null,
                            // so a reply without one fails the equals check below.
                            String jCode = respJo.optString("retcode");

                            if (jCode != null && jCode.equals("200100")) {
                                code = StateCode.HTTP_REQUEST_SUCCESS;
                                // retstring must be a JSON object here. If it arrives as a string
                                // or an array, optJSONObject gives null, and the map stays empty
                                // while code is already success.
                                JSONObject retstring = respJo.optJSONObject("retstring");
                                if (retstring != null) {
                                    String mac = "";
                                    long bt_time = 0;
                                    // Each text field falls back to "" when its string form is
                                    // empty, so no map value is ever null.
                                    mac = CommonUtils.isEmtype(retstring.optString("mac")) ? "" : retstring.optString("mac");
                                    // The timestamp is read as a long and stored in the map as
                                    // text; a missing one becomes "0".
                                    bt_time = CommonUtils.isEmtype(retstring.optString("timestamp")) ? 0 : retstring.optLong("timestamp");
                                    String track = CommonUtils.isEmtype(retstring.optString("track")) ? "" : retstring.optString("track");
                                    // The server key pace1 is stored under the map key pace, and
                                    // detailInfo under chart; readers of the map must use these
                                    // new keys.
                                    String pace = CommonUtils.isEmtype(retstring.optString("pace1")) ? "" : retstring.optString("pace1");
                                    String chart = CommonUtils.isEmtype(retstring.optString("detailInfo")) ? "" : retstring.optString("detailInfo");
                                    map.put("track", track);
                                    map.put("pace", pace);
                                    map.put("chart", chart);
                                    map.put("mac", mac);
                                    map.put("bt_time", String.valueOf(bt_time));
                                }
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is only printed; code stays
                            // ERROR_FAIL and the map stays empty.
                            e.printStackTrace();
                        }
                    }
                    // The raw reply text is returned as message in every outcome, so a caller can
                    // still inspect it when code is ERROR_FAIL.
                    callBack.onResponse(code, 0, 0, resp, map);
                }
            });
        } catch (Exception e) {
            // Errors raised before the call is queued, such as in encryption or URL lookup, are
            // only printed, and the callback is never invoked in that case.
            e.printStackTrace();
        }
    }

    /**
     * 从服务器获取锻炼列表
     *
     * @param token
     * @param type
     * @param startTime
     * @param endTime
     * @param callBack
     */
    public void getWorkoutListFromNet(String token, String type, String startTime, String endTime, HttpResponseEntyCallBack<List> callBack) {
        // 创建带令牌拦截器的OkHttpClient
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN)))
                .build();

        // Only non-empty filters are added, so passing null or "" for all three sends {}.
        // startTime goes under date and endTime under end_date.
        JSONObject jsonObject = new JSONObject();
        try {
            if (!CommonUtils.isEmtype(type))
                jsonObject.put("type", type);
            if (!CommonUtils.isEmtype(startTime))
                jsonObject.put("date", startTime);
            if (!CommonUtils.isEmtype(endTime))
                jsonObject.put("end_date", endTime);
            String body = jsonObject.toString();
            LoggerUtil.i(TAG, "getWorkoutListFromNet: json--->" + body, "net/status.txt", false);
            //AES加密
            String params = AESUtils.encrypt(context.getString(R.string.AES_SERVICE_KEY), context.getString(R.string.AES_SERVICE_IV), body.getBytes());
            LoggerUtil.i(TAG, "getWorkoutListFromNet: params--->" + params, "net/status.txt", false);
            // Same form layout as the detail request: encrypted params plus the caller's token.
            FormBody request = new FormBody.Builder().add("params", params).add("token", token).build();
            // Uses the http_get_workout_all resource, a different endpoint from the summary
            // request's http_get_workout_list.
            String url = UrlManage.getHost(context, R.string.http_get_workout_all);
            LoggerUtil.i(TAG, "getWorkoutListFromNet: url--->" + url, "net/status.txt", false);
            okHttpClient.newCall(new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(request) // 传递请求体
                    .build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "getWorkoutListFromNet: " + e.getMessage(), "net/status.txt", false);
                    // On network failure the list argument is null, as it is for an empty result,
                    // so callers must tell the two apart by code.
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "getWorkoutListFromNet: resp--->" + resp, "net/status.txt", false);
                    int code = StateCode.ERROR_FAIL;
                    // Stays null unless the retcode matches and retstring is a non-empty array, so
                    // callers get null rather than an empty list when there are no records.
                    List<SportTotalInfo> workoutList = null;
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject respJo = new JSONObject(resp);
                            String jCode = respJo.optString("retcode");

                            if (jCode != null && jCode.equals("200100")) {
                                code = StateCode.HTTP_REQUEST_SUCCESS;
                                JSONArray jsonArray = respJo.optJSONArray("retstring");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    workoutList = new ArrayList<>();
                                    // Builds one SportTotalInfo per array element in server order;
                                    // records with the same id are not merged.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // An element that is not a JSON object throws
                                        // JSONException and ends the loop. code is already success
                                        // at that point, and the records built so far are still
                                        // passed on.
                                        JSONObject dataJSONObject = jsonArray.getJSONObject(i);
                                        // optLong and optInt return 0 for missing keys, so an
                                        // absent id, source, type or timestamp becomes 0.
                                        long id = dataJSONObject.optLong("id");
                                        // A missing mac becomes "", which keeps the toUpperCase
                                        // call further down from failing.
                                        String mac = dataJSONObject.optString("mac");
                                        int source = dataJSONObject.optInt("source");
                                        int type = dataJSONObject.optInt("type");
                                        long bt_time = dataJSONObject.optLong("timestamp");
                                        // When the string form of a field is empty, 0 is used; for
                                        // example "duration":"" yields 0.
                                        long duration = CommonUtils.isEmtype(dataJSONObject.optString("duration")) ? 0 : dataJSONObject.optLong("duration");
                                        long calories = CommonUtils.isEmtype(dataJSONObject.optString("calories")) ? 0 : dataJSONObject.optLong("calories");
                                        long distance = CommonUtils.isEmtype(dataJSONObject.optString("distance")) ? 0 : dataJSONObject.optLong("distance");
                                        long step = CommonUtils.isEmtype(dataJSONObject.optString("step")) ? 0 : dataJSONObject.optLong("step");
                                        int averStepPace = CommonUtils.isEmtype(dataJSONObject.optString("averStepPace")) ? 0 : dataJSONObject.optInt("averStepPace");
                                        // The server key averspeed, with a lower-case s, maps to
                                        // averSpeed. These keys must stay in step with the ones
                                        // setWorkoutDetail sends.
                                        long averSpeed = CommonUtils.isEmtype(dataJSONObject.optString("averspeed")) ? 0 : dataJSONObject.optLong("averspeed");
                                        int speedMax = CommonUtils.isEmtype(dataJSONObject.optString("speedMax")) ? 0 : dataJSONObject.optInt("speedMax");
                                        int speedMin = CommonUtils.isEmtype(dataJSONObject.optString("speedMin")) ? 0 : dataJSONObject.optInt("speedMin");
                                        long averPace = CommonUtils.isEmtype(dataJSONObject.optString("averpace")) ? 0 : dataJSONObject.optLong("averpace");
                                        // paceMax maps to fastPace and paceMin to maxStepPace, the
                                        // same pairing that setWorkoutDetail uses when it writes
                                        // them.
                                        long fastPace = CommonUtils.isEmtype(dataJSONObject.optString("paceMax")) ? 0 : dataJSONObject.optLong("paceMax");
                                        int maxStepPace = CommonUtils.isEmtype(dataJSONObject.optString("paceMin")) ? 0 : dataJSONObject.optInt("paceMin");
                                        int hr = CommonUtils.isEmtype(dataJSONObject.optString("hr")) ? 0 : dataJSONObject.optInt("hr");
                                        int hrMax = CommonUtils.isEmtype(dataJSONObject.optString("hrMax")) ? 0 : dataJSONObject.optInt("hrMax");
                                        int hrMin = CommonUtils.isEmtype(dataJSONObject.optString("hrMin")) ? 0 : dataJSONObject.optInt("hrMin");
                                        long limitValue = CommonUtils.isEmtype(dataJSONObject.optString("limitValue")) ? 0 : dataJSONObject.optLong("limitValue");
                                        long anaerobic = CommonUtils.isEmtype(dataJSONObject.optString("anaerobic")) ? 0 : dataJSONObject.optLong("anaerobic");
                                        long aerobic = CommonUtils.isEmtype(dataJSONObject.optString("aerobic")) ? 0 : dataJSONObject.optLong("aerobic");
                                        long fatBurning = CommonUtils.isEmtype(dataJSONObject.optString("fatBurning")) ? 0 : dataJSONObject.optLong("fatBurning");
                                        long warmUp = CommonUtils.isEmtype(dataJSONObject.optString("warmUp")) ? 0 : dataJSONObject.optLong("warmUp");
                                        // source_id stays "" when empty, which matches
                                        // setWorkoutDetail leaving the key out for an empty value.
                                        String source_id = "";
                                        if (!CommonUtils.isEmtype(dataJSONObject.optString("source_id"))) {
                                            source_id = dataJSONObject.optString("source_id");
                                        }
                                        SportTotalInfo info = new SportTotalInfo();
                                        info.setId(id);
                                        info.setStep(step);
                                        info.setCalories(calories);
                                        info.setDistance(distance);
                                        info.setType(type);
                                        info.setAerobic(aerobic);
                                        info.setAnaerobic(anaerobic);
                                        info.setAverSpeed(averSpeed);
                                        info.setAverPace(averPace);
                                        info.setAverStepPace(averStepPace);
                                        info.setDuration(duration);
                                        // The MAC address is stored upper-cased, so a lower-case
                                        // value from the server is normalized before it reaches
                                        // the record.
                                        info.setBt_mac(mac.toUpperCase());
                                        info.setBt_time(bt_time);
                                        info.setFatBurning(fatBurning);
                                        info.setHr(hr);
                                        info.setHrMax(hrMax);
                                        info.setHrMin(hrMin);
                                        info.setLimitValue(limitValue);
                                        info.setWarmUp(warmUp);
                                        info.setSource(source);
                                        info.setSpeedMax(speedMax);
                                        info.setSpeedMin(speedMin);
                                        info.setFastPace(fastPace);
                                        // Every record built from the server list gets isupload
                                        // set to 1.
                                        info.setIsupload(1);
                                        info.setMaxStepPace(maxStepPace);
                                        info.setSource_id(source_id);
                                        workoutList.add(info);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The list, possibly null, is passed on with the raw reply as message.
                    callBack.onResponse(code, 0, 0, resp, workoutList);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从服务器获取锻炼汇总
     *
     * @param token
     * @param begin
     * @param end
     * @param type
     * @param callBack
     */
    public void getWorkoutSummaryByMonth(String token, String begin, String end, String type, HttpResponseEntyCallBack<List<SportTotalInfo>> callBack) {
        // 创建带令牌拦截器的OkHttpClient
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN)))
                .build();

        // Unlike the list request, these checks test only for null, so an empty string is still
        // sent under its key. begin is sent under month and end under begin.
        JSONObject jsonObject = new JSONObject();
        try {
            if (type != null)
                jsonObject.put("type", type);
            if (begin != null)
                jsonObject.put("month", begin);
            if (end != null)
                jsonObject.put("begin", end);
            String body = jsonObject.toString();
            LoggerUtil.i(TAG, "getWorkoutSummary: json--->" + body, "net/status.txt", false);
            //AES加密
            String params = AESUtils.encrypt(context.getString(R.string.AES_SERVICE_KEY), context.getString(R.string.AES_SERVICE_IV), body.getBytes());
            LoggerUtil.i(TAG, "getWorkoutSummary: params--->" + params, "net/status.txt", false);
            FormBody request = new FormBody.Builder().add("params", params).add("token", token).build();
            // Uses the http_get_workout_list resource, a different endpoint from
            // getWorkoutListFromNet's http_get_workout_all.
            String url = UrlManage.getHost(context, R.string.http_get_workout_list);
            LoggerUtil.i(TAG, "getWorkoutSummary: url--->" + url, "net/status.txt", false);
            okHttpClient.newCall(new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(request) //传递请求体
                    .build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "getWorkoutSummary: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "getWorkoutSummary: resp--->" + resp, "net/status.txt", false);
                    // Only the success flag is derived here; no records are parsed from the reply.
                    int code = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject respJo = new JSONObject(resp);
                            String jCode = respJo.optString("retcode");

                            if (jCode != null && jCode.equals("200100")) {
                                code = StateCode.HTTP_REQUEST_SUCCESS;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // data is always null, so a caller must read the summary from the raw reply
                    // passed as message.
                    callBack.onResponse(code, 0, 0, resp, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传锻炼汇总数据
     *
     * @param token
     * @param info
     * @param track
     * @param pace1
     * @param detailInfo
     * @param callBack
     */
    public void setWorkoutDetail(String token, SportTotalInfo info, String track, String pace1, String detailInfo, HttpResponseEntyCallBack<String> callBack) {
        // 创建带令牌拦截器的OkHttpClient
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN)))
                .build();

        JSONObject jsonObject = new JSONObject();
        try {
            // With a null info nothing is added, and an encrypted {} is still posted.
            if (info != null) {
                // The three text payloads and source_id are sent only when non-empty, while every
                // numeric field below is always sent, zeros included.
                if (!CommonUtils.isEmtype(pace1)) {
                    jsonObject.put("pace1", pace1);
                }
                if (!CommonUtils.isEmtype(detailInfo)) {
                    jsonObject.put("detailInfo", detailInfo);
                }
                if (!CommonUtils.isEmtype(track)) {
                    jsonObject.put("track", track);
                }
                if (!CommonUtils.isEmtype(info.getSource_id())) {
                    jsonObject.put("source_id", info.getSource_id());
                }
                // If getBt_mac returns null, the mac key is left out, because JSONObject.put with
                // a null value removes the key.
                jsonObject.put("mac", info.getBt_mac());
                jsonObject.put("source", info.getSource());
                jsonObject.put("type", info.getType());
                jsonObject.put("timestamp", info.getBt_time());
                jsonObject.put("duration", info.getDuration());
                jsonObject.put("distance", info.getDistance());
                jsonObject.put("calories", info.getCalories());
                jsonObject.put("step", info.getStep());
                jsonObject.put("averStepPace", info.getAverStepPace());
                jsonObject.put("averspeed", info.getAverSpeed());
                // Speed values above 8388607 are replaced by 0; for example 9000000 is sent as 0,
                // while 8388607 itself passes through unchanged. The same rule applies to speedMin
                // below.
                if (info.getSpeedMax() > 8388607)
                    jsonObject.put("speedMax", 0);
                else
                    jsonObject.put("speedMax", info.getSpeedMax());
                if (info.getSpeedMin() > 8388607)
                    jsonObject.put("speedMin", 0);
                else
                    jsonObject.put("speedMin", info.getSpeedMin());
                jsonObject.put("averpace", info.getAverPace());
                // getFastPace is sent as paceMax and getMaxStepPace as paceMin, mirroring how
                // getWorkoutListFromNet reads them back.
                jsonObject.put("paceMax", info.getFastPace());
                jsonObject.put("paceMin", info.getMaxStepPace());
                jsonObject.put("hr", info.getHr());
                jsonObject.put("hrMax", info.getHrMax());
                jsonObject.put("hrMin", info.getHrMin());
                jsonObject.put("limitValue", info.getLimitValue());
                jsonObject.put("anaerobic", info.getAnaerobic());
                jsonObject.put("aerobic", info.getAerobic());
                jsonObject.put("fatBurning", info.getFatBurning());
                jsonObject.put("warmUp", info.getWarmUp());
            }
            String body = jsonObject.toString();
            LoggerUtil.i(TAG, "setWorkoutDetail: json--->" + body, "net/status.txt", false);
            //AES加密
            String params = AESUtils.encrypt(context.getString(R.string.AES_SERVICE_KEY), context.getString(R.string.AES_SERVICE_IV), body.getBytes());
            // Unlike the other three methods, the encrypted params are not logged here; only the
            // JSON and the URL are.
            FormBody request = new FormBody.Builder().add("params", params).add("token", token).build();
            // The upload goes to the http_save_workout_summary resource.
            String url = UrlManage.getHost(context, R.string.http_save_workout_summary);
            LoggerUtil.i(TAG, "setWorkoutDetail: url--->" + url, "net/status.txt", false);
            okHttpClient.newCall(new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(request) // 传递请求体
                    .build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "setWorkoutDetail: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "setWorkoutDetail: resp--->" + resp, "net/status.txt", false);
                    // Only retcode "200100" gives success; any other retcode leaves ERROR_FAIL.
                    int code = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject respJo = new JSONObject(resp);
                            String jCode = respJo.optString("retcode");

                            if (jCode != null && jCode.equals("200100")) {
                                code = StateCode.HTTP_REQUEST_SUCCESS;
                            } else if (jCode != null) {
                                if (jCode.equals("400100")) {

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // data is always null for this request, so the reply text in message is the
                    // only detail returned.
                    callBack.onResponse(code, 0, 0, resp, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The callbacks the sport presenter hands to the requests above, each answering under its
     * own method name.
     */
    public abstract static class CallbackForSportRecordList implements HttpResponseEntyCallBack<List> {
        @Override
        public void onResponse(int mainCode, int viceCode, int threeCode, String message, List data) {
            callbackForSportRecordList(mainCode, viceCode, threeCode, message, data);
        }

        /**
         * The three int arguments are onResponse's mainCode, viceCode and threeCode; the request
         * methods here always pass 0 for the last two.
         */
        public abstract void callbackForSportRecordList(int arg0, int arg1, int arg2, String message, List<SportTotalInfo> list);
    }

    /**
     * Matches getWorkoutDetailFromNet's callback type. On success the map carries the keys track,
     * pace, chart, mac and bt_time; otherwise it is empty, or null after a network failure.
     */
    public abstract static class CallbackForSportRecordDetail implements HttpResponseEntyCallBack<Map<String, String>> {
        @Override
        public void onResponse(int mainCode, int viceCode, int threeCode, String message, Map<String, String> data) {
            callbackForSportRecordDetail(mainCode, viceCode, threeCode, message, data);
        }

        public abstract void callbackForSportRecordDetail(int arg0, int arg1, int arg2, String message, Map<String, String> map);
    }

    /**
     * Matches setWorkoutDetail's callback type. data is always null for that request, so message
     * carries the reply text.
     */
    public abstract static class CallbackForSportSetRecordDetail implements HttpResponseEntyCallBack<String> {
        @Override
        public void onResponse(int mainCode, int viceCode, int threeCode, String message, String data) {
            callbackForSportSetRecordDetail(mainCode, viceCode, threeCode, message, data);
        }

        public abstract void callbackForSportSetRecordDetail(int arg0, int arg1, int arg2, String message, String data);
    }
}
