/*
 * Exchanges oxygen saturation readings recorded by a device with a remote HTTP service.
 * getSpo2Detail fetches readings from a start time up to an optional end time, and setSpo2Detail
 * uploads a list of Spo2Info records. Each call serialises a JSON payload, AES-encrypts it with
 * the key and IV from string resources, and posts it as the "params" form field with a "token"
 * field. The post goes through a new OkHttp client that carries the stored token. Replies are
 * handled on an OkHttp worker thread; retcode "200100" means success, and other outcomes reach
 * HttpResponseEntyCallBack as StateCode.ERROR_FAIL. Fetch and upload use the same field names:
 * mac, stauration, timestamp and source_id.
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
import com.zensatix.fd170.business.entity.db.Spo2Info;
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
 * 说明：spo2
 */
public class Spo2Interface extends BaseInterface {
    private static final String TAG = "Spo2Interface";
    /**
     * Application context, used to read the AES strings and to look up endpoint URLs.
     */
    private final Context mContext;

    public Spo2Interface(Context mContext) {
        // Only the application context is kept, so the instance does not retain the caller's
        // Activity.
        this.mContext = mContext.getApplicationContext();
    }

    /**
     * 获取手环记录的spo2详情数据
     *
     * @param user_token     用户token
     * @param user_id        用户id
     * @param start_time     开始时间
     * @param end_time       结束时间
     * @param callBackStatus 回调
     */
    public void getSpo2Detail(String user_token, String user_id, String start_time, String end_time, final HttpResponseEntyCallBack<List> callBackStatus) {
        // A new client is built on each call, and its interceptor takes the token that is in
        // shared preferences when this line runs.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))).build();

        JSONObject jsonObj = new JSONObject();
        try {
            // start_time is put without a null check, unlike end_time. Android's JSONObject
            // removes a key whose value is set to null, so a null start_time is simply left out.
            jsonObj.put("start_time", start_time);
            if (end_time != null) {
                jsonObj.put("end_time", end_time);
            }


            String jsonInputString = jsonObj.toString();
            LoggerUtil.i(TAG, "getSpo2Detail: json--->" + jsonInputString, "net/status.txt", false);
            // The whole payload is encrypted, so the service receives only ciphertext in "params".
            String params_key = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV),
                    jsonInputString.getBytes());
            FormBody formBody = new FormBody.Builder().add("params", params_key).add("token", user_token).build();
            String url = UrlManage.getHost(mContext, R.string.http_get_spo2_detail);
            LoggerUtil.i(TAG, "getSpo2Detail: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(formBody)//传递请求体
                    .build();
            // The request runs asynchronously, and both callback methods execute on an OkHttp
            // worker thread, not the main thread.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.e(TAG, "getSpo2Detail: " + e.getMessage(), "net/status.txt", false);
                    // On network failure the exception message replaces the body and no list is
                    // returned.
                    callBackStatus.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "getSpo2Detail: resp--->" + resp, "net/status.txt", false);
                    int status = StateCode.ERROR_FAIL;
                    List<Spo2Info> spo2Infos = null;
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject jsonObject = new JSONObject(resp);
                            String retcode = jsonObject.optString("retcode");
                            // Only this exact code is success. A missing retcode reads as "" and
                            // leaves ERROR_FAIL.
                            if (retcode != null && retcode.equals("200100")) {
                                status = StateCode.HTTP_REQUEST_SUCCESS;
                                JSONObject retStringObj = jsonObject.optJSONObject("retstring");
                                // A success reply without "retstring" or "data", or with an empty
                                // array, still reports success but passes a null list.
                                if (retStringObj != null) {
                                    JSONArray jsonArray = retStringObj.optJSONArray("data");

                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        spo2Infos = new ArrayList<>();

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject index_object = jsonArray.getJSONObject(i);
                                            //绑定的蓝牙设备mac地址     string
                                            String source_id = "";
                                            String macStr = "";
                                            long sleepTime = 0;
                                            // A missing or empty source_id or mac falls back to
                                            // "". source_id is stored as is, while mac is
                                            // upper-cased.
                                            if (!CommonUtils.isEmtype(index_object.optString("source_id"))) {
                                                source_id = index_object.optString("source_id");
                                            }
                                            if (!CommonUtils.isEmtype(index_object.optString("mac"))) {
                                                macStr = index_object.optString("mac");
                                            }
                                            // The timestamp arrives as a numeric string and is
                                            // stored as a long in bt_time. A missing timestamp
                                            // leaves 0.
                                            if (!CommonUtils.isEmtype(index_object.optString("timestamp"))) {
                                                sleepTime = Long.parseLong(index_object.optString("timestamp"));
                                            }

                                            // The key "stauration" must stay identical to the one
                                            // setSpo2Detail writes, or readings come back as 0,
                                            // which optInt also returns when the field is absent.
                                            int saturation = index_object.optInt("stauration");


                                            Spo2Info spo2Info = new Spo2Info();
                                            spo2Info.setBt_mac(macStr.toUpperCase());
                                            spo2Info.setSaturation(saturation);
                                            spo2Info.setBt_time(sleepTime);
                                            // Flagged as uploaded because the reading came from
                                            // the server.
                                            spo2Info.setIsupload(1);
                                            spo2Info.setSource_id(source_id);
                                            spo2Infos.add(spo2Info);


                                        }
                                    }

                                }
                            }
                        } catch (JSONException e) {
                            // A JSONException raised after the retcode matched leaves status at
                            // success, with only the readings parsed so far. An earlier one leaves
                            // ERROR_FAIL and a null list.
                            e.printStackTrace();
                        }
                    }
                    // Called once per HTTP reply with the raw body, whether or not parsing
                    // succeeded.
                    callBackStatus.onResponse(status, 0, 0, resp, spo2Infos);
                }
            });
        } catch (Exception e) {
            // If payload building, encryption or request setup throws, the exception is only
            // printed and the callback is never called.
            e.printStackTrace();
        }
    }


    /**
     * 上传手环记录的spo2详情数据
     *
     * @param user_token     用户token
     * @param user_id        用户id
     * @param list           list
     * @param callBackStatus 回调
     */
    public void setSpo2Detail(String user_token, String user_id, List<Spo2Info> list, final HttpResponseEntyCallBack<String> callBackStatus) {
        // A fresh client is built per upload, carrying the stored token through the interceptor.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))).build();

        JSONObject object = new JSONObject();

        try {
            JSONArray jsonArray = new JSONArray();
            // A null or empty list still posts a payload, with an empty "data" array.
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    Spo2Info spo2Info = list.get(i);
                    // Null entries are skipped, so the array can hold fewer items than the list.
                    if (spo2Info != null) {
                        JSONObject data_object = new JSONObject();
                        data_object.put("mac", spo2Info.getBt_mac());
                        data_object.put("stauration", spo2Info.getSaturation());
                        data_object.put("timestamp", spo2Info.getBt_time());
                        // source_id is sent only when non-empty. Readings without it come back
                        // from getSpo2Detail with source_id "".
                        if (!CommonUtils.isEmtype(spo2Info.getSource_id())) {
                            data_object.put("source_id", spo2Info.getSource_id());
                        }
                        jsonArray.put(data_object);
                    }
                }
            }

            // The readings are sent wrapped under a single "data" key.
            object.put("data", jsonArray);
            String jsonStr = object.toString();
            LoggerUtil.i(TAG, "setSpo2Detail: json--->" + jsonStr, "net/status.txt", false);
            String params_key = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV),
                    jsonStr.getBytes());

            FormBody formBody = new FormBody.Builder().add("params", params_key).add("token", user_token).build();
            String url = UrlManage.getHost(mContext, R.string.http_save_spo2_detail);
            LoggerUtil.i(TAG, "setSpo2Detail: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .post(formBody)//传递请求体
                    .build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.e(TAG, "setSpo2Detail: " + e.getMessage(), "net/status.txt", false);
                    callBackStatus.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "setSpo2Detail: resp--->" + resp, "net/status.txt", false);
                    int status = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject jsonObject = new JSONObject(resp);
                            String retcode = jsonObject.optString("retcode");
                            // Only "200100" sets success. "400100" and any other code leave status
                            // at ERROR_FAIL.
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

                    // An upload reply carries no readings, so the data argument is always null.
                    callBackStatus.onResponse(status, 0, 0, resp, null);
                }
            });
        } catch (Exception e) {
            // Any exception while preparing the request is only printed, and the callback is not
            // invoked.
            e.printStackTrace();
        }
    }


}
