/*
 * Wraps five server calls for step, calorie and distance records, and every one is built the same
 * way. A method puts its arguments into a JSONObject, encrypts that JSON text with AESUtils using
 * a key and IV read from string resources, and posts the result as form field "params" next to a
 * "token" field, to a host looked up through UrlManage. Each call gets its own OkHttpClient, whose
 * TokenInterceptor is fed the token stored in SharedPreferencesUser, so two token sources travel
 * with each request. Replies arrive asynchronously through OkHttp's Callback and are parsed as
 * JSON. They reach the caller's HttpResponseEntyCallBack as a state code, the raw reply text and,
 * for the four read calls, a list of StepInfo records.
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
import com.zensatix.fd170.business.entity.db.StepInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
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
 * Besides the constants, only the application Context is stored, and it is final. Client, payload
 * and callback are all local to each method call, so overlapping calls share no mutable state.
 */
public class StepInterface extends BaseInterface {

    /**
     * Tag passed to every LoggerUtil call below, together with the "net/status.txt" target.
     */
    private static final String TAG = "StepInterface";

    /**
     * Used only to read the AES key, the IV and the host string resources. It is taken from
     * getApplicationContext(), so keeping it for the object's lifetime does not hold on to an
     * Activity.
     */
    private final Context mContext;

    /**
     * Any Context may be passed, since only its application Context is kept; a null argument
     * throws NullPointerException at once.
     */
    public StepInterface(Context context){
        this.mContext = context.getApplicationContext();
    }



    /**
     * Fetches detail records and hands them to callBack as StepInfo objects. date and begin are
     * sent only when non-null, so passing both as null posts the encrypted text of "{}". On
     * success the list can be null (no usable "retstring" array) or empty (every element dropped
     * by the mac and timestamp filters below), and callers should handle both.
     */
    public void getStepDetail(String userId, String date, String begin, String token, final HttpResponseEntyCallBack<List<StepInfo>> callBack){

        // The interceptor reads the token saved under USER_TOKEN through AppConfig.mContext, not
        // the token argument; that argument goes separately into the form body, so the two may
        // differ.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN)))
                .build();

        JSONObject json = new JSONObject();
        String params = "";
        try {

            // Keys are added only for non-null arguments, so the server sees an absent key rather
            // than a JSON null.
            if(date != null){
                json.put("date", date);
            }
            if(begin != null){
                json.put("begin", begin);
            }
            // String.getBytes() with no argument uses the platform default charset, which on
            // Android is UTF-8, so non-ASCII text in date or begin is encrypted as UTF-8 bytes.
            String s = json.toString();
            // Logs the plaintext JSON first, then the encrypted text and the URL, so a request can
            // be followed step by step in the "net/status.txt" log.
            LoggerUtil.i(TAG, "getStepDetail: json--->" + s, "net/status.txt", false);
            // date and begin travel only inside this encrypted string; the form body carries no
            // plain copy of them.
            params = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), s.getBytes());
            LoggerUtil.i(TAG, "getStepDetail: params--->" + params, "net/status.txt", false);
            // FormBody URL-encodes each value, so characters such as '+', '/' or '=' in the
            // encrypted text reach the server intact.
            FormBody formBody = new FormBody.Builder()
                    .add("params", params)
                    .add("token", token)
                    .build();

            // Each of the five methods resolves a different string resource here; this one uses
            // http_get_sport_detail.
            String host = UrlManage.getHost(mContext, R.string.http_get_sport_detail);
            LoggerUtil.i(TAG, "getStepDetail: url--->" + host, "net/status.txt", false);
            // POST request with JSON Accept header; the body is the two-field form built above.
            Request request = new Request.Builder()
                    .url(host)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(formBody)
                    .build();

            // enqueue returns at once. onFailure or onResponse runs later on an OkHttp background
            // thread, so any caller updating views must switch to the main thread inside its
            // callback.
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Reached for transport problems such as no connection, a timeout or a
                    // cancelled call, not for HTTP error statuses.
                    LoggerUtil.i(TAG, "getStepDetail: " + e.getMessage(), "net/status.txt", false);
                    // The caller gets ERROR_FAIL, the exception message in the text slot and a
                    // null list. The two 0 arguments are passed the same way in every callback in
                    // this class.
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read whole whatever the HTTP status, so a 404 or 500 page is
                    // parsed like any reply and ends as ERROR_FAIL unless it is JSON carrying the
                    // success retcode.
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "getStepDetail: resp--->" + resp, "net/status.txt", false);

                    // Starts as failure and is raised only by a matching retcode; an empty body,
                    // unparsable JSON or any other retcode all leave ERROR_FAIL.
                    int results = StateCode.ERROR_FAIL;
                    List<StepInfo> stepInfos = null;
                    // An empty body skips parsing, but the empty text is still passed to the
                    // caller below.
                    if(!TextUtils.isEmpty(resp)){
                        String retStatus;
                        JSONObject jsonObject;
                        try {
                            // 解析数据成功
                            jsonObject = new JSONObject(resp);

                            // optString gives "" for a missing key and turns a number into text,
                            // so a numeric 200100 and the string "200100" both match below.
                            retStatus = jsonObject.optString("retcode");
                            if (!TextUtils.isEmpty(retStatus)) {

                                // Only "200100" counts as success; any other value leaves results
                                // at ERROR_FAIL and stepInfos null.
                                if (retStatus.equals("200100")) {
                                    results = StateCode.HTTP_REQUEST_SUCCESS;
                                    // Here retstring must be an array. If it is absent or of
                                    // another type, optJSONArray gives null and the caller
                                    // receives success with a null list.
                                    JSONArray retArray = jsonObject.optJSONArray("retstring");
                                    if (retArray != null && retArray.length() > 0) {
                                        // The list exists only when the array has at least one
                                        // element, which is why an empty array yields null while a
                                        // fully filtered array yields an empty list.
                                        stepInfos = new ArrayList<>();
                                        for (int i = 0; i < retArray.length(); i++) {
                                            // A non-object element throws JSONException and ends
                                            // the loop. results is already success and stepInfos
                                            // already holds the earlier records, so the caller
                                            // receives those.
                                            JSONObject obj = retArray.getJSONObject(i);

                                            // 运动ID
                                            String idString = CommonUtils.isEmtype(obj.optString("source_id")) ? "" :
                                                    obj.optString("source_id");

                                            // 设备ID
                                            String macString = CommonUtils.isEmtype(obj.optString("mac")) ? "" :
                                                    obj.optString("mac");

                                            // 没有设备ID的记录跳过
                                            if(!CommonUtils.isEmtype(obj.optString("mac"))){
                                                // 记录时间
                                                long timestamp;
                                                // Example record: mac "ab:cd", timestamp "1700",
                                                // steps "42", calories "3", distance "25", type 2.
                                                // It becomes a StepInfo with bt_mac "AB:CD", bt_time
                                                // 1700, steps 42, calories 3, distance 25, sporttype
                                                // 2 and isupload 1.
                                                if(!CommonUtils.isEmtype(obj.optString("timestamp"))){
                                                    // Long.parseLong takes only an optional sign and
                                                    // decimal digits within long range, so the server
                                                    // must send whole numbers such as "1700", not
                                                    // "1700.0".
                                                    timestamp = Long.parseLong(obj.optString("timestamp"));
                                                }else{
                                                    timestamp = 0;
                                                }
                                                // Records whose timestamp came out as 0, whether
                                                // sent as 0 or set to 0 above, are left out of the
                                                // list.
                                                if(timestamp != 0){
                                                    long steps;
                                                    if(!CommonUtils.isEmtype(obj.optString("steps"))){
                                                        // steps, calories and distance each fall back to 0
                                                        // independently, so a record with a timestamp but no
                                                        // counts is kept with zero values.
                                                        steps = Long.parseLong(obj.optString("steps"));
                                                    }else{
                                                        steps = 0;
                                                    }

                                                    // 热量
                                                    long calories;
                                                    if(!CommonUtils.isEmtype(obj.optString("calories"))){
                                                        calories = Long.parseLong(obj.optString("calories"));
                                                    }else{
                                                        calories = 0;
                                                    }

                                                    // 距离
                                                    long distance;
                                                    if(!CommonUtils.isEmtype(obj.optString("distance"))){
                                                        distance = Long.parseLong(obj.optString("distance"));
                                                    }else{
                                                        distance = 0;
                                                    }

                                                    // 运动类型
                                                    int type = obj.optInt("type");

                                                    // 创建运动详情实体
                                                    StepInfo stepInfo = new StepInfo();
                                                    // Upper-casing means "ab:cd" and "AB:CD" from the
                                                    // server are stored as the same "AB:CD".
                                                    stepInfo.setBt_mac(macString.toUpperCase());
                                                    stepInfo.setSteps(steps);
                                                    stepInfo.setCalories(calories);
                                                    stepInfo.setDistance(distance);
                                                    stepInfo.setSporttype(type);
                                                    stepInfo.setBt_time(timestamp);
                                                    // Every record read from the server gets isupload 1;
                                                    // setStepDetail never reads this field when sending.
                                                    stepInfo.setIsupload(1);
                                                    // May be "" when isEmtype flags the server value;
                                                    // setStepDetail then leaves source_id out when
                                                    // sending such a record back.
                                                    stepInfo.setSource_id(idString);

                                                    stepInfos.add(stepInfo);
                                                }
                                            }

                                        }

                                    }
                                }

                            }
                        } catch (JSONException e) {

                            // Only printed. If the reply was not valid JSON, results stays
                            // ERROR_FAIL and the raw text still reaches the caller.
                            e.printStackTrace();
                        }
                    }

                    // The raw reply text goes in the message slot on success and failure alike, so
                    // callers can log or show server text.
                    callBack.onResponse(results, 0, 0, resp, stepInfos);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uploads a batch of records in one request shaped as {"data":[...]}. Null entries are
     * skipped, and a null or empty list still posts {"data":[]}. The callback gets success only
     * for retcode "200100", with the raw reply text and a null data object in every case.
     */
    public void setStepDetail(String userId, String token, List<StepInfo> stepInfos, final HttpResponseEntyCallBack<String> callBack){

        // Same client set-up as getStepDetail: interceptor token from stored preferences, form
        // token from the argument.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN)))
                .build();

        JSONObject json = new JSONObject();
        String params = "";
        try {

            JSONArray dataArray = new JSONArray();
            // Entries keep list order in the array; duplicates are sent as given, with no merging.
            if(stepInfos != null && stepInfos.size() > 0){
                for(int i=0; i<stepInfos.size(); i++){
                    StepInfo stepInfo = stepInfos.get(i);
                    if(stepInfo != null){
                        // Each object uses the keys getStepDetail reads back (type, steps,
                        // calories, distance, mac, timestamp and optional source_id), so a fetched
                        // record can be re-sent unchanged; isupload is not included.
                        JSONObject result = new JSONObject();

                        // 运动类型
                        result.put("type", stepInfo.getSporttype());
                        // 步数
                        result.put("steps", stepInfo.getSteps());
                        // 热量
                        result.put("calories", stepInfo.getCalories());
                        // 距离
                        result.put("distance", stepInfo.getDistance());
                        // 设备ID
                        result.put("mac", stepInfo.getBt_mac());
                        // 记录时间
                        result.put("timestamp", stepInfo.getBt_time());
                        // 运动ID
                        if(!CommonUtils.isEmtype(stepInfo.getSource_id())){
                            // An id flagged by isEmtype is left out rather than sent as an empty
                            // value.
                            result.put("source_id", stepInfo.getSource_id());
                        }

                        dataArray.put(result);
                    }
                }
            }
            // Set even when dataArray is empty, so the payload always has a "data" array.
            json.put("data", dataArray);


            String s = json.toString();
            LoggerUtil.i(TAG, "setStepDetail: json--->" + s, "net/status.txt", false);
            // Same encryption and field layout as the read calls; only the JSON content and the
            // host differ.
            params = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), s.getBytes());
            LoggerUtil.i(TAG, "setStepDetail: params--->" + params, "net/status.txt", false);
            FormBody formBody = new FormBody.Builder()
                    .add("params", params)
                    .add("token", token)
                    .build();

            // Posts to the save resource instead of the detail resource used by getStepDetail.
            String host = UrlManage.getHost(mContext, R.string.http_save_sport_detail);
            LoggerUtil.i(TAG, "setStepDetail: url--->" + host, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(host)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(formBody)
                    .build();

            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "setStepDetail: " + e.getMessage(), "net/status.txt", false);
                    // Network failure: ERROR_FAIL, exception message, null data.
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Read for any HTTP status; a non-JSON error page leaves ERROR_FAIL through
                    // the catch below.
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "setStepDetail: resp--->" + resp, "net/status.txt", false);

                    int results = StateCode.ERROR_FAIL;
                    if(!TextUtils.isEmpty(resp)){
                        String retStatus;
                        JSONObject jsonObject;
                        try {
                            // 解析数据成功
                            jsonObject = new JSONObject(resp);

                            // A missing retcode reads as "" and matches neither value checked
                            // below, so it ends as failure.
                            retStatus = jsonObject.optString("retcode");
                            if (retStatus != null) {
                                // Only "200100" sets success. "400100" and every other code leave
                                // ERROR_FAIL, so callers who need to tell them apart must read the
                                // raw text.
                                if (retStatus.equals("200100")) {
                                    // 保存成功
                                    results = StateCode.HTTP_REQUEST_SUCCESS;

                                } else if (retStatus.equals("400100")) {
                                    // 保存失败
                                }

                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }

                    // The data slot is null here; the reply text is the only detail passed on.
                    callBack.onResponse(results, 0, 0, resp, null);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests step statistics. by is put as given, while date and endDate are added only when
     * non-null, the latter under "end_date". Each returned point carries only steps and bt_time;
     * mac, type, calories and distance stay unset.
     */
    public void getStepStatistics(String by, String date, String endDate, String token, final HttpResponseEntyCallBack<List<StepInfo>> callBack){

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN)))
                .build();

        JSONObject json = new JSONObject();
        String params = "";
        try {

            // Android's org.json removes the key when put gets a null value, so a null by is
            // simply absent from the payload.
            json.put("by", by);
            if(date != null){
                json.put("date", date);
            }
            if(endDate != null){
                json.put("end_date", endDate);
            }
            String s = json.toString();
            LoggerUtil.i(TAG, "getStepStatistics: json--->" + s, "net/status.txt", false);
            // Same AES key, IV and form layout as the other calls.
            params = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), s.getBytes());
            LoggerUtil.i(TAG, "getStepStatistics: params--->" + params, "net/status.txt", false);
            FormBody formBody = new FormBody.Builder()
                    .add("params", params)
                    .add("token", token)
                    .build();

            // Uses the step statistics resource; getCaloriesStatistics and getDistanceStatistics
            // post the same payload shape to their own resources.
            String host = UrlManage.getHost(mContext, R.string.http_get_sport_step_statistics);
            LoggerUtil.i(TAG, "getStepStatistics: url--->" + host, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(host)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(formBody)
                    .build();

            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "getStepStatistics: " + e.getMessage(), "net/status.txt", false);
                    // Network failure: ERROR_FAIL with the exception message and a null list.
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Read for any HTTP status, as in the other calls.
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "getStepStatistics: resp--->" + resp, "net/status.txt", false);

                    int results = StateCode.ERROR_FAIL;
                    List<StepInfo> stepInfos = null;
                    if(!TextUtils.isEmpty(resp)){
                        String retStatus;
                        JSONObject jsonObject;
                        try {
                            // 解析数据成功
                            jsonObject = new JSONObject(resp);

                            retStatus = jsonObject.optString("retcode");
                            // A missing retcode reads as "" here and ends as failure.
                            if (retStatus != null) {

                                if (retStatus.equals("200100")) {
                                    results = StateCode.HTTP_REQUEST_SUCCESS;
                                    // Unlike getStepDetail, retstring is an object here. If it is
                                    // missing, the caller still gets success with a null list.
                                    JSONObject stringObj = jsonObject.optJSONObject("retstring");
                                    if(stringObj != null){

                                        // 汇总值只做解析校验
                                        Long.parseLong(stringObj.optString("steps_total"));
                                        // None of the three parsed totals is kept or passed to the
                                        // caller; only steps_list below becomes StepInfo records.
                                        Long.parseLong(stringObj.optString("steps_goal"));
                                        Long.parseLong(stringObj.optString("steps_avg"));

                                        // A missing or empty steps_list gives success with a null
                                        // list.
                                        JSONArray retArray = stringObj.optJSONArray("steps_list");
                                        if (retArray != null && retArray.length() > 0) {
                                            stepInfos = new ArrayList<>();
                                            for (int i = 0; i < retArray.length(); i++) {
                                                // A non-object element throws JSONException; the
                                                // points parsed before it are still delivered with
                                                // success.
                                                JSONObject obj = retArray.getJSONObject(i);

                                                // 记录时间
                                                long timestamp;
                                                // An empty "timetime" gives timestamp 0, and that point
                                                // is left out of the list.
                                                if(!CommonUtils.isEmtype(obj.optString("timetime"))){
                                                    // Points keep the server's order, and two points
                                                    // with the same timetime both appear, since nothing
                                                    // sorts or de-duplicates them.
                                                    timestamp = Long.parseLong(obj.optString("timetime"));
                                                }else{
                                                    timestamp = 0;
                                                }

                                                if(timestamp != 0){
                                                    long steps;
                                                    if(!CommonUtils.isEmtype(obj.optString("steps"))){
                                                        steps = Long.parseLong(obj.optString("steps"));
                                                    }else{
                                                        steps = 0;
                                                    }

                                                    String time_format;
                                                    if(!CommonUtils.isEmtype(obj.optString("time_format"))){
                                                        time_format = obj.optString("time_format");
                                                    }else{
                                                        time_format = "";
                                                    }

                                                    // 创建运动详情实体
                                                    StepInfo stepInfo = new StepInfo();
                                                    // Example point: timetime "1700", steps "900". It
                                                    // becomes a StepInfo with steps 900, bt_time 1700
                                                    // and isupload 1, every other field left at its
                                                    // default.
                                                    stepInfo.setSteps(steps);
                                                    stepInfo.setBt_time(timestamp);
                                                    stepInfo.setIsupload(1);

                                                    stepInfos.add(stepInfo);
                                                }

                                            }

                                        }

                                    }
                                }

                            }
                        } catch (JSONException e) {

                            // Parse errors are printed only; the raw reply still goes to the
                            // caller.
                            e.printStackTrace();
                        }
                    }

                    // Same delivery as getStepDetail: state code, raw text, and a list that is
                    // null, empty or filled.
                    callBack.onResponse(results, 0, 0, resp, stepInfos);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same request and reply handling as getStepStatistics, sent to the calories statistics
     * resource. The summary has calories_total and calories_avg but no goal, the point list is
     * calories_list, and each point sets calories instead of steps.
     */
    public void getCaloriesStatistics(String by, String date, String endDate, String token, final HttpResponseEntyCallBack<List<StepInfo>> callBack){

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN)))
                .build();

        JSONObject json = new JSONObject();
        String params = "";
        try {

            // Payload keys match getStepStatistics: by as given, date and end_date only when
            // non-null.
            json.put("by", by);
            if(date != null){
                json.put("date", date);
            }
            if(endDate != null){
                json.put("end_date", endDate);
            }
            String s = json.toString();
            LoggerUtil.i(TAG, "getCaloriesStatistics: json--->" + s, "net/status.txt", false);
            params = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), s.getBytes());
            LoggerUtil.i(TAG, "getCaloriesStatistics: params--->" + params, "net/status.txt", false);
            FormBody formBody = new FormBody.Builder()
                    .add("params", params)
                    .add("token", token)
                    .build();

            // Resolves the calories statistics resource.
            String host = UrlManage.getHost(mContext, R.string.http_get_sport_calories_statistics);
            LoggerUtil.i(TAG, "getCaloriesStatistics: url--->" + host, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(host)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(formBody)
                    .build();

            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "getCaloriesStatistics: " + e.getMessage(), "net/status.txt", false);
                    // Network failure: ERROR_FAIL, exception message, null list.
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "getCaloriesStatistics: resp--->" + resp, "net/status.txt", false);

                    int results = StateCode.ERROR_FAIL;
                    List<StepInfo> stepInfos = null;
                    if(!TextUtils.isEmpty(resp)){
                        String retStatus;
                        JSONObject jsonObject;
                        try {
                            // 解析数据成功
                            jsonObject = new JSONObject(resp);

                            retStatus = jsonObject.optString("retcode");
                            // A missing retcode reads as "" and ends as failure.
                            if (retStatus != null) {

                                if (retStatus.equals("200100")) {
                                    results = StateCode.HTTP_REQUEST_SUCCESS;
                                    // retstring must be an object; otherwise the caller gets
                                    // success with a null list.
                                    JSONObject stringObj = jsonObject.optJSONObject("retstring");
                                    if(stringObj != null){

                                        // 汇总值只做解析校验
                                        Long.parseLong(stringObj.optString("calories_total"));
                                        // Neither total is kept; only the points below reach the
                                        // caller.
                                        Long.parseLong(stringObj.optString("calories_avg"));

                                        // A missing or empty calories_list gives success with a
                                        // null list.
                                        JSONArray retArray = stringObj.optJSONArray("calories_list");
                                        if (retArray != null && retArray.length() > 0) {
                                            stepInfos = new ArrayList<>();
                                            for (int i = 0; i < retArray.length(); i++) {
                                                JSONObject obj = retArray.getJSONObject(i);

                                                // 记录时间
                                                long timestamp;
                                                if(!CommonUtils.isEmtype(obj.optString("timetime"))){
                                                    // Points whose timetime is flagged by isEmtype get
                                                    // timestamp 0 and are dropped at the next check.
                                                    timestamp = Long.parseLong(obj.optString("timetime"));
                                                }else{
                                                    timestamp = 0;
                                                }

                                                if(timestamp != 0){
                                                    long calories;
                                                    if(!CommonUtils.isEmtype(obj.optString("calories"))){
                                                        calories = Long.parseLong(obj.optString("calories"));
                                                    }else{
                                                        calories = 0;
                                                    }

                                                    String time_format;
                                                    if(!CommonUtils.isEmtype(obj.optString("time_format"))){
                                                        time_format = obj.optString("time_format");
                                                    }else{
                                                        time_format = "";
                                                    }

                                                    // 创建运动详情实体
                                                    StepInfo stepInfo = new StepInfo();
                                                    // Example point: timetime "1700", calories "12". It
                                                    // becomes a StepInfo with calories 12 and bt_time
                                                    // 1700; steps and distance stay at their defaults.
                                                    stepInfo.setCalories(calories);
                                                    stepInfo.setBt_time(timestamp);
                                                    stepInfo.setIsupload(1);

                                                    stepInfos.add(stepInfo);
                                                }

                                            }

                                        }

                                    }
                                }

                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }

                    // Same delivery as the other read calls: state code, raw text, and a list that
                    // may be null.
                    callBack.onResponse(results, 0, 0, resp, stepInfos);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same request and reply handling as getStepStatistics, sent to the distance statistics
     * resource. The summary has distance_total and distance_avg, the point list is distance_list,
     * and each point sets distance instead of steps.
     */
    public void getDistanceStatistics(String by, String date, String endDate, String token, final HttpResponseEntyCallBack<List<StepInfo>> callBack){

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN)))
                .build();

        JSONObject json = new JSONObject();
        String params = "";
        try {

            // Payload keys match the other statistics calls: by as given, date and end_date only
            // when non-null.
            json.put("by", by);
            if(date != null){
                json.put("date", date);
            }
            if(endDate != null){
                json.put("end_date", endDate);
            }
            String s = json.toString();
            LoggerUtil.i(TAG, "getDistanceStatistics: json--->" + s, "net/status.txt", false);
            params = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), s.getBytes());
            LoggerUtil.i(TAG, "getDistanceStatistics: params--->" + params, "net/status.txt", false);
            FormBody formBody = new FormBody.Builder()
                    .add("params", params)
                    .add("token", token)
                    .build();

            // Resolves the distance statistics resource.
            String host = UrlManage.getHost(mContext, R.string.http_get_sport_distance_statistics);
            LoggerUtil.i(TAG, "getDistanceStatistics: url--->" + host, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(host)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(formBody)
                    .build();

            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "getDistanceStatistics: " + e.getMessage(), "net/status.txt", false);
                    // Network failure: ERROR_FAIL, exception message, null list.
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "getDistanceStatistics: resp--->" + resp, "net/status.txt", false);

                    int results = StateCode.ERROR_FAIL;
                    List<StepInfo> stepInfos = null;
                    if(!TextUtils.isEmpty(resp)){
                        String retStatus;
                        JSONObject jsonObject;
                        try {
                            // 解析数据成功
                            jsonObject = new JSONObject(resp);

                            retStatus = jsonObject.optString("retcode");
                            // A missing retcode reads as "" and ends as failure.
                            if (retStatus != null) {

                                if (retStatus.equals("200100")) {
                                    results = StateCode.HTTP_REQUEST_SUCCESS;
                                    // retstring must be an object; otherwise the caller gets
                                    // success with a null list.
                                    JSONObject stringObj = jsonObject.optJSONObject("retstring");
                                    if(stringObj != null){

                                        // 汇总值只做解析校验
                                        Long.parseLong(stringObj.optString("distance_total"));
                                        // Neither total is kept; only the points below reach the
                                        // caller.
                                        Long.parseLong(stringObj.optString("distance_avg"));

                                        // A missing or empty distance_list gives success with a
                                        // null list.
                                        JSONArray retArray = stringObj.optJSONArray("distance_list");
                                        if (retArray != null && retArray.length() > 0) {
                                            stepInfos = new ArrayList<>();
                                            for (int i = 0; i < retArray.length(); i++) {
                                                JSONObject obj = retArray.getJSONObject(i);

                                                // 记录时间
                                                long timestamp;
                                                if(!CommonUtils.isEmtype(obj.optString("timetime"))){
                                                    // Points whose timetime is flagged by isEmtype get
                                                    // timestamp 0 and are dropped at the next check.
                                                    timestamp = Long.parseLong(obj.optString("timetime"));
                                                }else{
                                                    timestamp = 0;
                                                }

                                                if(timestamp != 0){
                                                    long distance;
                                                    if(!CommonUtils.isEmtype(obj.optString("distance"))){
                                                        // distance must be whole decimal text; a point with
                                                        // a timestamp but no distance is kept with distance
                                                        // 0.
                                                        distance = Long.parseLong(obj.optString("distance"));
                                                    }else{
                                                        distance = 0;
                                                    }

                                                    String time_format;
                                                    if(!CommonUtils.isEmtype(obj.optString("time_format"))){
                                                        time_format = obj.optString("time_format");
                                                    }else{
                                                        time_format = "";
                                                    }

                                                    // 创建运动详情实体
                                                    StepInfo stepInfo = new StepInfo();
                                                    // Example point: timetime "1700", distance "350". It
                                                    // becomes a StepInfo with distance 350 and bt_time
                                                    // 1700; steps and calories stay at their defaults.
                                                    stepInfo.setDistance(distance);
                                                    stepInfo.setBt_time(timestamp);
                                                    stepInfo.setIsupload(1);

                                                    stepInfos.add(stepInfo);
                                                }

                                            }

                                        }

                                    }
                                }

                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }

                    // Same delivery as the other read calls: state code, raw text, and a list that
                    // may be null.
                    callBack.onResponse(results, 0, 0, resp, stepInfos);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
