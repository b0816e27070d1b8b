/*
 * Fetches and uploads daily temperature summaries (date, device MAC, timestamp, high, low and
 * average) over HTTP. Each method builds a JSON payload, AES-encrypts it with a key and IV read
 * from string resources, and posts it as the form fields "params" and "token". The post goes
 * through a new OkHttp client whose TokenInterceptor carries the user token stored in
 * SharedPreferencesUser. Results reach the HttpResponseEntyCallBack from OkHttp's background
 * callback thread, not the caller's thread. A reply counts as success only when its "retcode" is
 * "200100"; every other reply and every network failure is reported as StateCode.ERROR_FAIL.
 */
package com.zensatix.fd170.business.interfaces;

import android.content.Context;
import android.text.TextUtils;

import com.zensatix.common.net.tool.AESUtils;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.net.tool.TokenInterceptor;
import com.zensatix.common.net.tool.UrlManage;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.TempSummaryInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

public class TempSummaryInterface {

    /**
     * Log tag passed to LoggerUtil, which also writes to "net/status.txt".
     */
    private final static String TAG = "TempInterface";
    /**
     * Application context, used here only for string resources and URL lookup.
     */
    private final Context context;

    public TempSummaryInterface(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The date and be filters are each optional; an empty one is left out of the JSON, so with
     * date empty and be set the plaintext is {"begin":<be>}. If building the request throws, the
     * exception is printed and the callback is never called.
     */
    public void getTempSummary(final String userid, final String token, String date, String be, final HttpResponseEntyCallBack<List<TempSummaryInfo>> callBack) {
        //创建OkHttpClient对象
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN)))
                .build();
        JSONObject jsonObject = new JSONObject();
        try {
            // Only non-empty filters are added, so with both empty the encrypted payload is "{}".
            if (!CommonUtils.isEmtype(date)) {
                jsonObject.put("date", date);
            }
            if (!CommonUtils.isEmtype(be)) {
                jsonObject.put("begin", be);
            }
            String json = jsonObject.toString();
            LoggerUtil.i(TAG, "getTempSummary: json--->" + json, "net/status.txt", false);
            String key = context.getString(R.string.AES_SERVICE_KEY);
            String iv = context.getString(R.string.AES_SERVICE_IV);
            // The whole JSON string is encrypted, so the server sees only the ciphertext in
            // "params"; the logged plaintext on the line above is the only readable copy.
            String params = AESUtils.encrypt(key, iv, json.getBytes());
            LoggerUtil.i(TAG, "getTempSummary: params--->" + params, "net/status.txt", false);
            //创建一个请求对象
            FormBody body = new FormBody.Builder().add("params", params).add("token", token).build();
            // The endpoint is the configured host combined with the http_get_temp_summary
            // resource.
            String httpUrl = UrlManage.getHost(context, R.string.http_get_temp_summary);
            LoggerUtil.i(TAG, "getTempSummary: url--->" + httpUrl, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(httpUrl)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(body)
                    .build();
            //发送请求获取响应
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "getTempSummary: " + e.getMessage(), "net/status.txt", false);
                    // On a network failure the callback gets the exception message in the text
                    // slot and a null list.
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once, so it is kept in resp and reused for
                    // logging, parsing and the callback.
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "getTempSummary: resp--->" + resp, "net/status.txt", false);
                    List<TempSummaryInfo> infos = new ArrayList<>();
                    // Starts as failure and changes only when the retcode matches below.
                    int rspcodename = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject object = new JSONObject(resp);
                            String code = object.optString("retcode");
                            // Success is set before the data is parsed. If a later entry throws,
                            // the catch below keeps success and the callback receives the entries
                            // parsed before the failing one.
                            if (code != null && code.equals("200100")) {
                                rspcodename = StateCode.HTTP_REQUEST_SUCCESS;
                                // A missing "retstring" object makes the next line throw; the
                                // catch handles it and the callback gets success with an empty
                                // list.
                                JSONObject str2Json = object.optJSONObject("retstring");
                                JSONArray jsonArray = str2Json.optJSONArray("data");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject json = jsonArray.getJSONObject(i);
                                        String bt_mac = "";
                                        long bt_timestamp = 0L;

                                        // A missing or empty "mac" leaves bt_mac as "", so
                                        // toUpperCase below never sees null.
                                        if (!CommonUtils.isEmtype(json.optString("mac"))) {
                                            bt_mac = json.optString("mac");
                                        }
                                        // optLong yields 0 when "timestamp" is present but not
                                        // numeric.
                                        if (!CommonUtils.isEmtype(json.optString("timestamp"))) {
                                            bt_timestamp = json.optLong("timestamp");
                                        }
                                        // getString throws when "date" is absent, which ends the
                                        // loop through the catch below.
                                        String dateString = json.getString("date");
                                        double hight = 0;
                                        double low = 0;
                                        double avg = 0;
                                        // optString turns a numeric field into text before
                                        // parsing, so "hight": 37.5 and "hight": "37.5" both give
                                        // 37.5. A missing field stays 0, and a non-numeric string
                                        // throws NumberFormatException, which is caught below.
                                        if (!CommonUtils.isEmtype(json.optString("hight"))) {
                                            hight = Double.parseDouble(json.optString("hight"));
                                        }
                                        if (!CommonUtils.isEmtype(json.optString("low"))) {
                                            low = Double.parseDouble(json.optString("low"));
                                        }
                                        if (!CommonUtils.isEmtype(json.optString("avg"))) {
                                            avg = Double.parseDouble(json.optString("avg"));
                                        }
                                        TempSummaryInfo info = new TempSummaryInfo();
                                        info.setHight(hight);
                                        info.setLow(low);
                                        info.setAvg(avg);
                                        info.setDate(dateString);
                                        // The MAC is upper-cased, so "aa:bb:cc" is stored as
                                        // "AA:BB:CC".
                                        info.setBt_mac(bt_mac.toUpperCase());
                                        info.setBt_time(bt_timestamp);
                                        // Entries that come from the server are marked as already
                                        // uploaded.
                                        info.setIsupload(1);
                                        infos.add(info);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached for any HTTP reply. The raw text is passed along with a list that is
                    // never null here, though it may be empty.
                    callBack.onResponse(rspcodename, 0, 0, resp, infos);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the given summaries along with platformid, appid and userid. Null entries are
     * skipped, and a null or empty list still posts an empty "data" array. Only the success flag
     * is reported back, never parsed data.
     */
    public void saveTempSummary(String userid, final String token, List<TempSummaryInfo> summaryInfos, final HttpResponseEntyCallBack<String> callBack) {
        //创建OkHttpClient对象
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN)))
                .build();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platformid", AppConfig.platformid);
            jsonObject.put("appid", AppConfig.PID);
            jsonObject.put("userid", userid);

            JSONArray jsonArray = new JSONArray();
            if (summaryInfos != null && summaryInfos.size() > 0) {
                for (int i = 0; i < summaryInfos.size(); i++) {
                    TempSummaryInfo summaryInfo = summaryInfos.get(i);
                    if (summaryInfo != null) {
                        JSONObject jsonInfo = new JSONObject();
                        String date = summaryInfo.getDate();
                        // A missing date is derived from the stored time, which is taken as
                        // seconds: a Bt_time of 3600 becomes 3,600,000 ms and is formatted as
                        // yyyy-MM-dd in the device's default time zone.
                        if (CommonUtils.isEmtype(date)) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            date = simpleDateFormat.format(new Date(summaryInfo.getBt_time() * 1000L));
                        }
                        jsonInfo.put("date", date);
                        // Field names match the ones getTempSummary reads, including the "hight"
                        // spelling.
                        jsonInfo.put("timestamp", summaryInfo.getBt_time());
                        jsonInfo.put("mac", summaryInfo.getBt_mac());
                        jsonInfo.put("hight", summaryInfo.getHight());
                        jsonInfo.put("low", summaryInfo.getLow());
                        jsonInfo.put("avg", summaryInfo.avg);
                        jsonArray.put(jsonInfo);
                    }
                }
            }
            jsonObject.put("data", jsonArray);
            String json = jsonObject.toString();
            LoggerUtil.i(TAG, "saveTempSummary: json--->" + json, "net/status.txt", false);
            String key = context.getString(R.string.AES_SERVICE_KEY);
            String iv = context.getString(R.string.AES_SERVICE_IV);
            String params = AESUtils.encrypt(key, iv, json.getBytes());
            //创建一个请求对象
            FormBody body = new FormBody.Builder().add("params", params).add("token", token).build();
            // The endpoint is the configured host combined with the http_save_temp_summary
            // resource.
            String httpUrl = UrlManage.getHost(context, R.string.http_save_temp_summary);
            LoggerUtil.i(TAG, "saveTempSummary: url--->" + httpUrl, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(httpUrl)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(body)
                    .build();
            //发送请求获取响应
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "saveTempSummary: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "saveTempSummary: resp--->" + resp, "net/status.txt", false);
                    // Stays failure unless retcode is exactly "200100"; a reply that is not JSON
                    // is printed and still reported as failure.
                    int rspcodename = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject object = new JSONObject(resp);
                            String code = object.optString("retcode");
                            if (code != null && code.equals("200100")) {
                                rspcodename = StateCode.HTTP_REQUEST_SUCCESS;
                            }
                            if (code != null && code.equals("400100")) {

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The raw reply text goes to the caller, and the data slot is always null for
                    // uploads.
                    callBack.onResponse(rspcodename, 0, 0, resp, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
