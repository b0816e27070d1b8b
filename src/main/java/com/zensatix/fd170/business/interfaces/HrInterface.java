/*
 * Exchanges heart-rate detail records with the server: getHrDetail fetches records for a time
 * range and turns them into HrInfo objects, and setHrDetail uploads a list of HrInfo. Both put the
 * platform id, app id and user id into a JSON object, encrypt its text with AESUtils using a key
 * and IV from string resources, and post the ciphertext as the form field "params" next to the
 * token. Each call builds a fresh OkHttpClient whose TokenInterceptor gets the token stored in
 * shared preferences. Results arrive through HttpResponseEntyCallBack; a retcode of "200100" is
 * the only reply that yields StateCode.HTTP_REQUEST_SUCCESS.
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
import com.zensatix.fd170.business.entity.db.HrInfo;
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
 * Heart rate interface
 */
public class HrInterface extends BaseInterface {
    /**
     * Tag for LoggerUtil entries, which these methods write to "net/status.txt".
     */
    private final static String TAG = "HrInterface";//常量
    /**
     * Held for the life of this object and used to read the AES key, the IV and the URL resources.
     */
    private final Context mContext;

    public HrInterface(Context context) {
        // The application context is kept, not the caller's context, so holding this object does
        // not keep an Activity alive.
        this.mContext = context.getApplicationContext();
    }

    /*
        获取心率数据明细
     */
    public void getHrDetail(String token, String userId, String starttime,
                            String endtime, String mac, String type, final HttpResponseEntyCallBack<List> httpResponseEntyCallBack) {

        // Two tokens travel with each request: the interceptor's token is read from shared
        // preferences through AppConfig.mContext, while the token parameter goes into the form
        // body.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))).build();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platformid", AppConfig.platformid);
            jsonObject.put("appid", AppConfig.PID);
            jsonObject.put("userid", userId);
            jsonObject.put("start_time", starttime);
            // start_time is always put, but end_time, mac and type are added only when non-null,
            // so a caller can leave any of those three filters out.
            if (endtime != null) {
                jsonObject.put("end_time", endtime);
            }
            if (mac != null) {
                jsonObject.put("mac", mac);
            }
            if (type != null) {
                jsonObject.put("type", type);
            }


            String json = jsonObject.toString();
            LoggerUtil.i(TAG, "getHrDetail: json--->" + json, "net/status.txt", false);
            // The whole JSON text is encrypted in one piece; getBytes() uses the platform default
            // charset.
            String data = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            final RequestBody requestBody = new FormBody.Builder()
                    .add("params", data)
                    .add("token", token)
                    .build();

            // The endpoint comes from UrlManage using the http_get_hr_detail resource.
            String url = UrlManage.getHost(mContext, R.string.http_get_hr_detail);
            LoggerUtil.i(TAG, "getHrDetail: url--->" + url, "net/status.txt", false);

            final Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(requestBody)
                    .build();
            Call aCall = client.newCall(request);
            // enqueue returns at once and the callbacks below run later on an OkHttp worker
            // thread, so a caller must switch threads before touching views.
            aCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "getHrDetail: " + e.getMessage(), "net/status.txt", false);
                    // On a transport failure the exception message stands in for the response text
                    // and no list is passed.
                    httpResponseEntyCallBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // string() reads the body once; the same text is parsed here and then handed
                    // to the callback as resp.
                    String resp = response.body().string();
                    // The flag starts as failure, so an empty body, unparseable JSON or any
                    // retcode other than "200100" all report StateCode.ERROR_FAIL.
                    int flag = StateCode.ERROR_FAIL;
                    List<HrInfo> jsonInfos = null;
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject jsonObjct = new JSONObject(resp);
                            String retcode = jsonObjct.optString("retcode");
                            if (retcode != null && retcode.equals("200100")) {
                                flag = StateCode.HTTP_REQUEST_SUCCESS;
                                // optString gives an object's JSON text too, so both an object
                                // and an encoded string parse; a missing one gives no list.
                                String retStr = jsonObjct.optString("retstring");
                                // The flag is already success when this runs, so a retstring that
                                // is not valid JSON throws into the catch below and the callback
                                // gets success with a null list.
                                JSONArray array = CommonUtils.isEmtype(retStr) ? null : new JSONObject(retStr).optJSONArray("data");
                                // A missing or empty data array leaves jsonInfos null instead of
                                // an empty list, so callers must null-check it even on success.
                                if (null != array && array.length() > 0) {
                                    jsonInfos = new ArrayList<HrInfo>();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObj = array.getJSONObject(i);
                                        // Missing or blank source_id and mac become "" so the
                                        // HrInfo setters never get null.
                                        String sourceId = CommonUtils.isEmtype(jsonObj.optString("source_id")) ? "" : jsonObj.optString("source_id");
                                        String mac = CommonUtils.isEmtype(jsonObj.optString("mac")) ? "" : jsonObj.optString("mac");
                                        // A time such as "1700000000" becomes that long; a missing
                                        // value becomes 0, and a non-numeric one throws
                                        // NumberFormatException, which the JSONException handler
                                        // below does not catch.
                                        long time = CommonUtils.isEmtype(jsonObj.optString("time")) ? 0 : Long.parseLong(jsonObj.optString("time"));
                                        // optInt returns 0 when "rate" is absent or not a number.
                                        int value = jsonObj.optInt("rate");
                                        int type = jsonObj.optInt("type");
                                        HrInfo bp = new HrInfo();
                                        bp.setBt_mac(mac);
                                        bp.setValue(value);
                                        // Server type 1 becomes hrstatus 1 and any other type,
                                        // including a missing one read as 0, becomes 0;
                                        // setHrDetail maps back with 1 to 1 and everything else to
                                        // 2.
                                        bp.setHrstatus(type == 1 ? 1 : 0);
                                        bp.setBt_time(time);
                                        // Records built from server data are marked as already
                                        // uploaded.
                                        bp.setIsupload(1);
                                        bp.setSource_id(sourceId);
                                        jsonInfos.add(bp);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Parse errors are only printed; the callback below still runs with
                            // whatever flag had been reached.
                            e.printStackTrace();
                        }
                    }
                    // The raw response text is always passed back, with a list that is null unless
                    // at least one record was parsed.
                    httpResponseEntyCallBack.onResponse(flag, 0, 0, resp, jsonInfos);
                }
            });
        } catch (Exception e) {
            // An exception while building or encrypting the request is printed and reported to the
            // callback with flag -1.
            e.printStackTrace();
            httpResponseEntyCallBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }

    /**
     * 保存心率记录
     */
    public void setHrDetail(String token, String userId, List<HrInfo> bpInfos, HttpResponseEntyCallBack<String> httpResponseEntyCallBack) {
        // Same client setup as getHrDetail: a fresh client per call whose interceptor uses the
        // token stored in shared preferences.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))).build();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platformid", AppConfig.platformid);
            jsonObject.put("appid", AppConfig.PID);
            jsonObject.put("userid", userId);
            JSONArray json = new JSONArray();
            // A null or empty list still sends a request, with "data" as an empty array.
            if (bpInfos != null && bpInfos.size() > 0) {
                for (int i = 0; i < bpInfos.size(); i++) {
                    HrInfo bpInfo = bpInfos.get(i);
                    // Null entries in the list are skipped, so the array can be shorter than
                    // bpInfos.
                    if (bpInfo != null) {
                        JSONObject object = new JSONObject();
                        object.put("mac", bpInfo.getBt_mac());
                        object.put("rate", bpInfo.getValue());
                        // Example: hrstatus 1 is sent as type 1, while hrstatus 0 is sent as type
                        // 2; getHrDetail maps type 2 back to 0.
                        object.put("type", bpInfo.getHrstatus() == 1 ? 1 : 2);
                        object.put("time", bpInfo.getBt_time());
                        // Records without a source id leave out the source_id key instead of
                        // sending an empty string.
                        if (!CommonUtils.isEmtype(bpInfo.getSource_id()))
                            object.put("source_id", bpInfo.getSource_id());
                        json.put(object);
                    }
                }
            }
            jsonObject.put("data", json);
            String jsonString = jsonObject.toString();
            LoggerUtil.i(TAG, "setHrDetail: json--->" + jsonString, "net/status.txt", false);

            // Encryption uses the same key and IV resources as getHrDetail.
            String data = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), jsonString.getBytes());
            final RequestBody requestBody = new FormBody.Builder()
                    .add("params", data)
                    .add("token", token).build();
            String url = UrlManage.getHost(mContext, R.string.http_save_hr_detail);
            LoggerUtil.i(TAG, "setHrDetail: url--->" + url, "net/status.txt", false);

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
                    LoggerUtil.i(TAG, "setHrDetail: " + e.getMessage(), "net/status.txt", false);
                    httpResponseEntyCallBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    // Unlike getHrDetail, the raw response is logged before it is parsed.
                    LoggerUtil.i(TAG, "setHrDetail: resp--->" + resp, "net/status.txt", false);
                    // Only retcode "200100" turns the flag into success; nothing is parsed out of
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
                    // This call returns no data, so the callback gets the raw response text and
                    // null.
                    httpResponseEntyCallBack.onResponse(flag, 0, 0, resp, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A setup or encryption exception reaches the callback as StateCode.ERROR_FAIL with
            // the exception message.
            httpResponseEntyCallBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }

}
