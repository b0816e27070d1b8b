/*
 * Downloads and uploads heart-rate summaries as HrSummaryInfo objects. getHrSummary posts optional
 * mac and time filters and turns the returned "data" array into a list, and setHrSummary packs
 * local summaries into a "data" array and posts it. Both encrypt their JSON with AESUtils using a
 * key and IV from string resources, send it as "params" with the token, and treat only retcode
 * "200100" as success. If building or encrypting the request throws, either method only prints the
 * exception and the callback is never called.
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
import com.zensatix.fd170.business.entity.db.HrSummaryInfo;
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
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Heart rate summary interface
 */
public class HrSummaryInterface extends BaseInterface {
    /**
     * Tag for LoggerUtil lines written to "net/status.txt".
     */
    private final static String TAG = "HrSummaryInterface";
    private final Context mContext;

    public HrSummaryInterface(Context context) {
        // The application context is kept, so holding this object does not keep an Activity alive.
        this.mContext = context.getApplicationContext();
    }

    /**
     * mac, starttime and endtime are each optional; a null one is left out of the request
     * entirely.
     */
    public void getHrSummary(String token, String userId, String mac, String starttime, String endtime, final HttpResponseEntyCallBack<List> httpResponseEntyCallBack) {

        // A fresh client per call, whose interceptor adds the token stored in shared preferences.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))).build();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", AppConfig.PID);
            jsonObject.put("platformid", AppConfig.platformid);
            jsonObject.put("userid", userId);
            if (mac != null) {
                jsonObject.put("mac", mac);
            }
            if (starttime != null) {
                jsonObject.put("start_time", starttime);
            }
            if (endtime != null) {
                jsonObject.put("end_time", endtime);
            }

            String json = jsonObject.toString();
            LoggerUtil.i(TAG, "getHrSummary: json--->" + json, "net/status.txt", false);
            // The JSON text is encrypted with the key and IV string resources.
            String data = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            final RequestBody requestBody = new FormBody.Builder()
                    .add("params", data)
                    .add("token", token)
                    .build();

            // The endpoint comes from the http_get_hr_summary resource.
            String url = UrlManage.getHost(mContext, R.string.http_get_hr_summary);
            LoggerUtil.i(TAG, "getHrSummary: url--->" + url, "net/status.txt", false);

            final Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(requestBody)
                    .build();
            Call aCall = client.newCall(request);
            // Results arrive on an OkHttp worker thread.
            aCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "getHrSummary: " + e.getMessage(), "net/status.txt", false);
                    httpResponseEntyCallBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "getHrSummary: resp--->" + resp, "net/status.txt", false);
                    int flag = StateCode.ERROR_FAIL;
                    // The list stays null unless the retcode is "200100" and the "data" array has
                    // at least one entry.
                    List<HrSummaryInfo> jsonInfos = null;
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject jsonObjct = new JSONObject(resp);
                            String retcode = jsonObjct.optString("retcode");
                            if (retcode != null && retcode.equals("200100")) {
                                flag = StateCode.HTTP_REQUEST_SUCCESS;
                                String retStr = jsonObjct.optString("retstring");
                                // The flag is set to success before this parse, so a retstring
                                // that is not valid JSON gives success with a null list.
                                JSONArray array = CommonUtils.isEmtype(retStr) ? null : new JSONObject(retStr).optJSONArray("data");
                                if (null != array && array.length() > 0) {
                                    jsonInfos = new ArrayList<HrSummaryInfo>();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObj = array.getJSONObject(i);
                                        // A missing or blank mac becomes "", which toUpperCase
                                        // below leaves as "".
                                        String mac = CommonUtils.isEmtype(jsonObj.optString("mac")) ? "" : jsonObj.optString("mac");
                                        // The "date" value is parsed as a long, and a missing one
                                        // becomes 0; a non-numeric one throws
                                        // NumberFormatException, which the JSONException handler
                                        // does not catch.
                                        long time = CommonUtils.isEmtype(jsonObj.optString("date")) ? 0 : Long.parseLong(jsonObj.optString("date"));
                                        // optInt gives 0 for an absent key, so a summary without
                                        // rate_low or rate_high reads as 0.
                                        int low = jsonObj.optInt("rate_low");
                                        int hight = jsonObj.optInt("rate_high");
                                        int avgRate = jsonObj.optInt("rate_rest");
                                        int avgLev = jsonObj.optInt("rate_rest_low");
                                        int avghight = jsonObj.optInt("rate_rest_high");
                                        HrSummaryInfo heartRatesInfo = new HrSummaryInfo();
                                        // The MAC is stored upper-cased, so "aa:bb" becomes
                                        // "AA:BB"; setHrSummary sends getBt_mac() exactly as
                                        // stored.
                                        heartRatesInfo.setBt_mac(mac.toUpperCase());
                                        // rate_high and rate_low go to hight and low, the same
                                        // fields setHrSummary sends back under those keys.
                                        heartRatesInfo.setHight(hight);
                                        heartRatesInfo.setLow(low);
                                        // bt_time holds the server's "date", and setHrSummary
                                        // sends it back as "date".
                                        heartRatesInfo.setBt_time(time);
                                        // Summaries built from server data are marked as already
                                        // uploaded.
                                        heartRatesInfo.setIsupload(1);
                                        jsonInfos.add(heartRatesInfo);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Parse errors are only printed; the callback still runs with the flag
                            // reached so far.
                            e.printStackTrace();
                        }
                    }
                    // The raw response text goes to the callback together with the list, which may
                    // be null.
                    httpResponseEntyCallBack.onResponse(flag, 0, 0, resp, jsonInfos);
                }
            });
        } catch (Exception e) {
            // Only the stack trace is printed here; unlike the callback paths,
            // httpResponseEntyCallBack is not called, so a caller waiting for a reply gets none.
            e.printStackTrace();
        }
    }

    /**
     * Each non-null summary becomes one entry of the "data" array, and a null or empty list sends
     * an empty array.
     */
    public void setHrSummary(String token, String userId, List<HrSummaryInfo> hrSummaryInfos, HttpResponseEntyCallBack<String> httpResponseEntyCallBack) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))).build();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platformid", AppConfig.platformid);
            jsonObject.put("appid", AppConfig.PID);
            jsonObject.put("userid", userId);
            JSONArray json = new JSONArray();
            if (hrSummaryInfos != null && hrSummaryInfos.size() > 0) {
                for (int i = 0; i < hrSummaryInfos.size(); i++) {
                    // The JSONObject is created before the null check, but null entries are never
                    // added to the array.
                    JSONObject object = new JSONObject();
                    HrSummaryInfo hrSummaryInfo = hrSummaryInfos.get(i);
                    if (hrSummaryInfo != null) {
                        object.put("mac", hrSummaryInfo.getBt_mac());
                        object.put("rate_low", hrSummaryInfo.getLow());
                        object.put("rate_high", hrSummaryInfo.getHight());
                        // rate and the three rate_rest fields are always sent as 0, whatever the
                        // summary holds.
                        object.put("rate", 0);
                        object.put("rate_rest", 0);
                        object.put("rate_rest_low", 0);
                        object.put("rate_rest_high", 0);
                        // The summary's bt_time goes out as "date", the key getHrSummary reads it
                        // back from.
                        object.put("date", hrSummaryInfo.getBt_time());
                        json.put(object);
                    }
                }
            }
            jsonObject.put("data", json);
            String jsonString = jsonObject.toString();
            LoggerUtil.i(TAG, "setHrSummary: json--->" + jsonString, "net/status.txt", false);

            // The encryption inputs are the same key and IV resources as in getHrSummary.
            String data = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), jsonString.getBytes());
            final RequestBody requestBody = new FormBody.Builder()
                    .add("params", data)
                    .add("token", token).build();
            // The endpoint comes from the http_save_hr_summary resource.
            String url = UrlManage.getHost(mContext, R.string.http_save_hr_summary);
            LoggerUtil.i(TAG, "setHrSummary: url--->" + url, "net/status.txt", false);
            final Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(requestBody)
                    .build();
            Call aCall = client.newCall(request);
            aCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "setHrSummary : " + e.getMessage(), "net/status.txt", false);
                    httpResponseEntyCallBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    // The raw reply is logged before it is parsed.
                    LoggerUtil.i(TAG, "setHrSummary: resp--->" + resp, "net/status.txt", false);
                    // Only retcode "200100" turns the flag into success; nothing else is read from
                    // the reply.
                    int flag = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject jsonObjct = new JSONObject(resp);
                            String retcode = jsonObjct.optString("retcode");
                            if (retcode != null && retcode.equals("200100")) {
                                flag = StateCode.HTTP_REQUEST_SUCCESS;
                            }
                            if (retcode != null && retcode.equals("400100")) {
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // No data comes back from an upload, so the callback gets the raw text and
                    // null.
                    httpResponseEntyCallBack.onResponse(flag, 0, 0, resp, null);
                }
            });
        } catch (Exception e) {
            // As in getHrSummary, a setup exception is only printed and the callback is never
            // invoked.
            e.printStackTrace();
        }
    }
}
