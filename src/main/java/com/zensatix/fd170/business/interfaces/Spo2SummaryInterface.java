/*
 * Fetches and uploads SpO2 summary records through one server API, wrapping each request the same
 * way. A JSON payload is encrypted with an AES key and IV read from string resources, posted as
 * the form field "params" together with the token, and sent asynchronously through OkHttp.
 * getSpo2Summary turns the reply into Spo2SummaryInfo objects, and setSpo2Summary serialises them.
 * Both methods report through HttpResponseEntyCallBack, using StateCode.HTTP_REQUEST_SUCCESS only
 * when the reply's "retcode" is "200100".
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
import com.zensatix.fd170.business.entity.db.Spo2SummaryInfo;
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

public class Spo2SummaryInterface extends BaseInterface {
    private static final String TAG = "StepInterface";
    /**
     * Application context, so this object holds no Activity; it is used for resource strings and
     * host lookup.
     */
    private final Context mContext;

    public Spo2SummaryInterface(Context context) {
        // getApplicationContext is taken here so that a short-lived caller context is not retained
        // by queued requests.
        mContext = context.getApplicationContext();
    }

    public void getSpo2Summary(String token, String id, String date, String begindate, HttpResponseEntyCallBack<List> callBack) {
        // The interceptor gets the token stored in shared preferences, read through
        // AppConfig.mContext, separately from the token argument that goes into the form body.
        OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))).build();

        // Each key is added only when its argument is non-null, so passing null for both sends
        // "{}".
        JSONObject temp = new JSONObject();
        try {
            if (date != null) {
                temp.put("date", date);
            }
            if (begindate != null) {
                temp.put("begin", begindate);
            }

            String params = temp.toString();
            LoggerUtil.i(TAG, "getSpo2Summary: json--->" + params, "net/status.txt", false);
            // The plaintext JSON is logged before encryption; only the encrypted string is sent.
            params = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), params.getBytes());

            FormBody formBody = new FormBody.Builder().
                    add("params", params).
                    add("token", token).
                    build();

            // The endpoint is resolved from a string resource id by UrlManage, so the host is not
            // fixed here.
            String http_url = UrlManage.getHost(mContext, R.string.http_get_spo2_summary);
            LoggerUtil.i(TAG, "getSpo2Summary: url--->" + http_url, "net/status.txt", false);
            Request build = new Request.Builder().
                    url(http_url).
                    addHeader("Content-Type", "application/json").
                    addHeader("Accept", "application/json").
                    post(formBody).
                    build();

            Call call = httpClient.newCall(build);
            // enqueue returns at once; both callback methods run later on an OkHttp worker thread,
            // not the caller's thread, so callers must switch threads before touching UI.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    LoggerUtil.i(TAG, "getSpo2Summary: " + e.getMessage(), "net/status.txt", false);
                    // A transport failure reports ERROR_FAIL with the exception message as the
                    // text and a null list.
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body can be read only once, so the same string is logged, parsed and
                    // passed on to the caller.
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "getSpo2Summary: resp--->" + resp, "net/status.txt", false);
                    // Stays ERROR_FAIL for an empty body, unparsable JSON or any retcode other
                    // than "200100".
                    int retcode_result = StateCode.ERROR_FAIL;
                    List<Spo2SummaryInfo> timelist = null;
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject jsonObject = new JSONObject(resp);
                            String retcode = jsonObject.optString("retcode");

                            // Success is decided by this exact string alone, before the
                            // "retstring" object is examined.
                            if (retcode != null && retcode.equals("200100")) {
                                retcode_result = StateCode.HTTP_REQUEST_SUCCESS;

                                JSONObject retstring = jsonObject.optJSONObject("retstring");
                                if (retstring != null) {
                                    JSONArray time_array = retstring.optJSONArray("data");
                                    // A success reply without a non-empty "data" array still
                                    // yields a null list, so callers must handle a success code
                                    // with null data.
                                    if (time_array != null && time_array.length() > 0) {
                                        // The list is created before the loop, so a JSONException
                                        // partway through leaves the success code plus the items
                                        // added so far.
                                        timelist = new ArrayList<Spo2SummaryInfo>();

                                        for (int i = 0; i < time_array.length(); i++) {
                                            JSONObject timeJson = time_array.getJSONObject(i);

                                            String mac = "";
                                            long timestamp = 0;
                                            // A missing or empty "mac" becomes "", and a missing
                                            // "timestamp" becomes 0; "hight" and "low" default to
                                            // 0 through optInt.
                                            if (!CommonUtils.isEmtype(timeJson.optString("mac"))) {
                                                mac = timeJson.optString("mac");
                                            }
                                            if (!CommonUtils.isEmtype(timeJson.optString("timestamp"))) {
                                                timestamp = Long.parseLong(timeJson.optString("timestamp"));
                                            }
                                            int hight = timeJson.optInt("hight");
                                            int low = timeJson.optInt("low");

                                            Spo2SummaryInfo summaryInfo = new Spo2SummaryInfo();
                                            // The MAC is upper-cased so records from the server
                                            // use one letter case when matched against stored
                                            // ones.
                                            summaryInfo.setBt_mac(mac.toUpperCase());
                                            summaryInfo.setLow(low);
                                            summaryInfo.setHight(hight);
                                            summaryInfo.setBt_time(timestamp);
                                            // Records from the server are marked with isupload 1.
                                            summaryInfo.setIsupload(1);

                                            timelist.add(summaryInfo);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    callBack.onResponse(retcode_result, 0, 0, resp, timelist);
                }
            });
        } catch (Exception e) {
            // Errors thrown before enqueue, such as during encryption, are only printed, and
            // callBack is never invoked in that case.
            e.printStackTrace();
        }
    }

    public void setSpo2Summary(String token, String id, List<Spo2SummaryInfo> timelist, HttpResponseEntyCallBack<String> callBack) {
        OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))).build();

        JSONObject temp = new JSONObject();
        try {

            JSONArray data = new JSONArray();
            // A null or empty list still sends {"data":[]}, and null entries are skipped rather
            // than sent.
            if (timelist != null && timelist.size() > 0) {
                for (int i = 0; i < timelist.size(); i++) {
                    JSONObject timejson = new JSONObject();
                    Spo2SummaryInfo info = timelist.get(i);
                    if (info != null) {
                        // bt_time is in seconds and is multiplied by 1000 for the converter, which
                        // expects milliseconds, so bt_time 86400 becomes 86,400,000 ms before it
                        // is formatted as yyyy-MM-dd.
                        timejson.put("date", DateConvertUtils.convertUTCToUser(info.getBt_time() * 1000L, "yyyy-MM-dd"));
                        // The raw seconds value goes alongside the formatted date, so the server
                        // gets both forms of the same time.
                        timejson.put("timestamp", info.getBt_time());
                        timejson.put("mac", info.getBt_mac());
                        timejson.put("hight", info.getHight());
                        timejson.put("low", info.getLow());
                        // The "avg" field is filled from getLow().
                        timejson.put("avg", info.getLow());

                        data.put(timejson);
                    }
                }
            }

            temp.put("data", data);

            String params = temp.toString();
            LoggerUtil.i(TAG, "setSpo2Summary: json--->" + params, "net/status.txt", false);
            // Same AES key and IV as the fetch, so both directions share one encryption setup.
            params = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), params.getBytes());

            FormBody formBody = new FormBody.Builder().
                    add("params", params).
                    add("token", token).
                    build();

            String http_url = UrlManage.getHost(mContext, R.string.http_save_spo2_summary);
            LoggerUtil.i(TAG, "setSpo2Summary: url--->url" + http_url, "net/status.txt", false);
            Request build = new Request.Builder().
                    url(http_url).
                    addHeader("Content-Type", "application/json").
                    addHeader("Accept", "application/json").
                    post(formBody).
                    build();

            Call call = httpClient.newCall(build);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    LoggerUtil.i(TAG, "setSpo2Summary: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "setSpo2Summary: resp--->" + resp, "net/status.txt", false);
                    // Only the result code matters for an upload; the raw reply is passed back and
                    // the data slot is always null.
                    int retcode_result = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject jsonObject = new JSONObject(resp);
                            String retcode = jsonObject.optString("retcode");

                            if (retcode != null && retcode.equals("200100")) {
                                retcode_result = StateCode.HTTP_REQUEST_SUCCESS;
                            }

                            if (retcode != null) {
                                retcode.equals("400100");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached for every HTTP response, including error statuses, since only the
                    // body text is checked and never the status code.
                    callBack.onResponse(retcode_result, 0, 0, resp, null);
                }
            });
        } catch (Exception e) {
            // As in the fetch, a failure while building the request is only printed and no
            // callback follows.
            e.printStackTrace();
        }
    }
}
