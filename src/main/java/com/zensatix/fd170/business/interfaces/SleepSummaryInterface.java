/*
 * Exchanges nightly sleep summaries with a remote HTTP service. getAllSleepSummary fetches records
 * for an optional time range and device MAC, and setSleepSummary uploads a list of
 * SleepSummaryInfo records. Both build a JSON payload, AES-encrypt it with a key and IV read from
 * string resources, and post it as the "params" form field beside a "token" field. Each post goes
 * through a fresh OkHttp client whose TokenInterceptor carries the token kept in shared
 * preferences. Replies arrive asynchronously; retcode "200100" marks success, and every other
 * reply, network failure or early parse error reaches HttpResponseEntyCallBack as
 * StateCode.ERROR_FAIL.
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
import com.zensatix.fd170.business.entity.db.SleepSummaryInfo;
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
 * 说明：睡眠统计
 */
public class SleepSummaryInterface extends BaseInterface {
    /**
     * Application context, used to read the AES key and IV strings and to resolve endpoint URLs
     * through UrlManage.
     */
    private final Context mContext;
    private static final String TAG = "StepSummaryInterface";

    public SleepSummaryInterface(Context mContext) {
        // Only the application context is kept, so a long-lived instance or a pending request does
        // not hold on to the Activity or Service that was passed in.
        this.mContext = mContext.getApplicationContext();
    }

    /**
     * 睡眠汇总  获取
     *
     * @param user_token     用户token
     * @param user_id        用户id
     * @param start_time     开始时间
     * @param end_time       结束日期
     * @param mac            需要统计的设备mac
     * @param callBackStatus 回调
     */
    public void getAllSleepSummary(String user_token, String user_id, String start_time, String end_time, String mac, final HttpResponseEntyCallBack<List> callBackStatus) {
        // A new client is built on every call, and the interceptor receives the token saved in
        // shared preferences at this moment. A token stored later is not seen by this request.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))).build();
        JSONObject jsonObj = new JSONObject();
        try {
            // Each filter is added only when it is non-null, so an omitted argument leaves its key
            // out of the payload instead of sending null.
            if (start_time != null) {
                jsonObj.put("start_time", start_time);
            }
            if (end_time != null) {
                jsonObj.put("end_time", end_time);
            }
            if (mac != null) {
                jsonObj.put("mac", mac);
            }


            String jsonInputString = jsonObj.toString();
            LoggerUtil.i(TAG, "getSleepSummary: json--->" + jsonInputString, "net/status.txt", false);
            // The whole JSON payload is encrypted, so the service receives only ciphertext in the
            // "params" field.
            String params_key = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV),
                    jsonInputString.getBytes());
            FormBody formBody = new FormBody.Builder().add("params", params_key).add("token", user_token).build();
            String url = UrlManage.getHost(mContext, R.string.http_get_sleep_summary);
            LoggerUtil.i(TAG, "getSleepSummary: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(formBody)//传递请求体
                    .build();
            // enqueue returns at once, and the callback below runs later on an OkHttp worker
            // thread. Callers must switch to the main thread before touching UI.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.e(TAG, "getSleepSummary: " + e.getMessage(), "net/status.txt", false);
                    // On network failure the error message takes the place of the response body,
                    // and the list argument is null.
                    callBackStatus.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A response body can be read only once, so the raw text is kept here and
                    // passed to the caller whatever its content.
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "getSleepSummary: resp--->" + resp, "net/status.txt", false);
                    int status = StateCode.ERROR_FAIL;
                    List<SleepSummaryInfo> sleepSummaryInfos = null;
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject jsonObject = new JSONObject(resp);
                            String retcode = jsonObject.optString("retcode");
                            // Only this exact retcode counts as success. A missing retcode reads
                            // as an empty string from optString, which leaves status at
                            // ERROR_FAIL.
                            if (retcode != null && retcode.equals("200100")) {
                                status = StateCode.HTTP_REQUEST_SUCCESS;
                                JSONObject retStringObj = jsonObject.optJSONObject("retstring");
                                // A success reply without "retstring" or "data", or with an empty
                                // array, still reports success but passes a null list rather than
                                // an empty one.
                                JSONArray jsonArray = retStringObj != null ? retStringObj.optJSONArray("data") : null;

                                if (jsonArray != null && jsonArray.length() > 0) {
                                    sleepSummaryInfos = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject index_object = jsonArray.getJSONObject(i);
                                        //绑定的蓝牙设备mac地址     string
                                        String macStr = "";
                                        long sleepTime = 0;
                                        // A missing or empty mac stays "". The value is
                                        // upper-cased below before it is stored.
                                        if (!CommonUtils.isEmtype(index_object.optString("mac"))) {
                                            macStr = index_object.optString("mac");
                                        }
                                        // The date arrives as a numeric string and is stored as a
                                        // long in bt_time. A missing date leaves 0.
                                        if (!CommonUtils.isEmtype(index_object.optString("date"))) {
                                            sleepTime = Long.parseLong(index_object.optString("date"));
                                        }

                                        // optInt returns 0 for a missing or non-numeric field, so
                                        // absent counters become 0 and do not fail the parse.
                                        int sleep_time = index_object.optInt("sleep_time");
                                        int deep_sleep = index_object.optInt("deep_sleep");
                                        int light_sleep = index_object.optInt("light_sleep");
                                        int awake = index_object.optInt("awake");
                                        int sporadic_naps = index_object.optInt("sporadic_naps");
                                        int sleep_score = index_object.optInt("sleep_score");
                                        int breathe_quality = index_object.optInt("breathe_quality");


                                        SleepSummaryInfo sleepSummaryInfo = new SleepSummaryInfo();
                                        sleepSummaryInfo.setBt_mac(macStr.toUpperCase());
                                        sleepSummaryInfo.setLight(light_sleep);
                                        sleepSummaryInfo.setDeep(deep_sleep);
                                        // Awake minutes are derived as total sleep minus deep and
                                        // light sleep, not read from the reply. For example,
                                        // sleep_time 480, deep 120 and light 300 give 60. A total
                                        // smaller than its parts gives a negative value.
                                        sleepSummaryInfo.setAwake(sleep_time - deep_sleep - light_sleep);
                                        sleepSummaryInfo.setSporadic(sporadic_naps);
                                        // The server's "awake" value goes into awakeNum, not into
                                        // awake. setSleepSummary sends awakeNum back under the
                                        // same key.
                                        sleepSummaryInfo.setAwakeNum(awake);
                                        sleepSummaryInfo.setBt_time(sleepTime);
                                        sleepSummaryInfo.setAvgBreath(breathe_quality);
                                        // Each record is flagged as uploaded because it came from
                                        // the server.
                                        sleepSummaryInfo.setIsupload(1);
                                        sleepSummaryInfos.add(sleepSummaryInfo);
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            // A JSONException raised after the retcode matched leaves status at
                            // HTTP_REQUEST_SUCCESS, with the list holding only the entries built
                            // so far. One raised before that leaves ERROR_FAIL and a null list.
                            e.printStackTrace();
                        }
                    }
                    // Called once per HTTP reply with the raw body, whether or not that body
                    // parsed.
                    callBackStatus.onResponse(status, 0, 0, resp, sleepSummaryInfos);
                }
            });
        } catch (Exception e) {
            // If building the payload, encrypting it or creating the request throws, the exception
            // is only printed and the callback is never invoked.
            e.printStackTrace();
        }
    }


    /**
     * 睡眠汇总  设置
     *
     * @param user_token     用户token
     * @param user_id        用户id
     * @param list           list
     * @param callBackStatus 回调
     */
    public void setSleepSummary(String user_token, String user_id, List<SleepSummaryInfo> list, final HttpResponseEntyCallBack<String> callBackStatus) {
        // As in the fetch, a fresh client is built per call, with the stored token in its
        // interceptor.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))).build();

        JSONObject object = new JSONObject();

        try {
            JSONArray jsonArray = new JSONArray();
            // A null or empty list still posts a payload, with an empty "data" array.
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    SleepSummaryInfo sleepSummaryInfo = list.get(i);
                    // Null entries are skipped, so the array may be shorter than the list.
                    if (sleepSummaryInfo != null) {
                        JSONObject data_object = new JSONObject();
                        data_object.put("mac", sleepSummaryInfo.getBt_mac());
                        // sleep_time is sent as deep plus light plus awake minutes. For example,
                        // deep 120, light 300 and awake 60 send 480.
                        data_object.put("sleep_time", sleepSummaryInfo.getDeep() + sleepSummaryInfo.getLight() + sleepSummaryInfo.getAwake());
                        data_object.put("deep_sleep", sleepSummaryInfo.getDeep());
                        data_object.put("light_sleep", sleepSummaryInfo.getLight());
                        // The awake count goes under "awake", which matches how getAllSleepSummary
                        // reads it back into awakeNum.
                        data_object.put("awake", sleepSummaryInfo.getAwakeNum());
                        // The score is always sent as 0; no score is taken from the record.
                        data_object.put("sleep_score", 0);
                        data_object.put("sporadic_naps", sleepSummaryInfo.getSporadic());
                        data_object.put("breathe_quality", sleepSummaryInfo.getAvgBreath());
                        // bt_time is sent as a JSON number. The fetch reads "date" with optString,
                        // which also accepts a number, and then parses it with Long.parseLong.
                        data_object.put("date", sleepSummaryInfo.getBt_time());
                        jsonArray.put(data_object);
                    }
                }
            }

            // The records are sent wrapped as an object whose "data" key holds the array.
            object.put("data", jsonArray);
            String jsonStr = object.toString();
            LoggerUtil.i(TAG, "setSleepSummary: json--->" + jsonStr, "net/status.txt", false);
            String params_key = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV),
                    jsonStr.getBytes());

            FormBody formBody = new FormBody.Builder().add("params", params_key).add("token", user_token).build();
            String url = UrlManage.getHost(mContext, R.string.http_save_sleep_summary);
            LoggerUtil.i(TAG, "setSleepSummary: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(formBody)//传递请求体
                    .build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.e(TAG, "setSleepSummary: " + e.getMessage(), "net/status.txt", false);
                    callBackStatus.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "setSleepSummary: resp--->" + resp, "net/status.txt", false);
                    int status = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject jsonObject = new JSONObject(resp);
                            String retcode = jsonObject.optString("retcode");
                            // Only "200100" sets success. "400100" and every other code leave
                            // status at ERROR_FAIL.
                            if (retcode != null && retcode.equals("200100")) {
                                status = StateCode.HTTP_REQUEST_SUCCESS;
                            }

                            if (retcode != null && retcode.equals("400100")) {
                                status = StateCode.ERROR_FAIL;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // An upload reply carries no records, so the last argument is always null.
                    callBackStatus.onResponse(status, 0, 0, resp, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
