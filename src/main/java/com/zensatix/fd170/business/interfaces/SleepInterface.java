/*
 * Fetches and uploads sleep records, translating between the server's sleep type codes 1 to 4 and
 * the local codes 7, 6, 8 and 10. Both methods encrypt a JSON object with AESUtils.encrypt using
 * the key and IV resources, then post it as the params form field next to the token. The post goes
 * through a new OkHttpClient carrying a TokenInterceptor for the stored user token, and results
 * come back through HttpResponseEntyCallBack on OkHttp's worker thread. getSleepDetail builds
 * SleepInfo objects from the data array and stores duration as offset time, and saveSleepDetail
 * writes them back with the reverse type mapping. Unlike the pressure classes, this class does not
 * extend BaseInterface.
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
import com.zensatix.fd170.business.entity.db.SleepInfo;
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

public class SleepInterface {
    private static final String TAG = "SleepInterface";
    /**
     * Application context from the constructor, used for string resources and UrlManage without
     * holding an Activity.
     */
    private final Context context;

    public SleepInterface(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Note the argument order: uId comes before token here, while saveSleepDetail takes token
     * first. The result arrives only through callBack.
     */
    public void getSleepDetail(String uId, String token, String start_time, String end_time, String mac, final HttpResponseEntyCallBack<List> callBack) {
        OkHttpClient mHttpClient = new OkHttpClient.Builder()
                .addInterceptor((new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN)))).build();
        JSONObject jo = new JSONObject();
        try {
            // put with a null value removes the key in org.json, so a null start_time or end_time
            // is simply left out of the query.
            jo.put("start_time", start_time);
            jo.put("end_time", end_time);
            // Unlike the pressure queries, an empty mac is also omitted, not only a null one.
            if (!CommonUtils.isEmtype(mac)) {
                jo.put("mac", mac);
            }
            String json = jo.toString();
            LoggerUtil.i(TAG, "getSleepDetail: json--->" + json, "net/status.txt", false);
            String params = AESUtils.encrypt(context.getString(R.string.AES_SERVICE_KEY), context.getString(R.string.AES_SERVICE_IV), json.getBytes());
            // Both the plain JSON and the encrypted params string are logged.
            LoggerUtil.i(TAG, "getSleepDetail: params--->" + params, "net/status.txt", false);
            FormBody requestBody = new FormBody.Builder().add("params", params).add("token", token).build();
            String url = UrlManage.getHost(context, R.string.http_get_sleep_detail);
            LoggerUtil.i(TAG, "getSleepDetail: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(url).addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json").post(requestBody).build();
            Call mcall = mHttpClient.newCall(request);
            // enqueue returns at once, and the handlers below run later on an OkHttp worker
            // thread.
            mcall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "getSleepDetail:" + e.getMessage(), "net/status.txt", false);
                    int state = StateCode.ERROR_FAIL;
                    // A network failure passes ERROR_FAIL, the exception message and a null list.
                    callBack.onResponse(state, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "getSleepDetail: resp--->" + resp, "net/status.txt", false);
                    int state = StateCode.ERROR_FAIL;
                    // Starts empty rather than null, so every delivered response gives callBack a
                    // list, even on failure. An empty list is therefore the only sign of no
                    // records here.
                    List<SleepInfo> sleepInfoList = new ArrayList<>();
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject json = new JSONObject(resp);
                            String resStatus = json.optString("retcode");
                            // Only "200100" leads into parsing; any other code leaves ERROR_FAIL
                            // and the empty list.
                            if (resStatus != null && resStatus.equals("200100")) {
                                state = StateCode.HTTP_REQUEST_SUCCESS;
                                // getJSONObject and getJSONArray throw when retstring or data is
                                // missing. The catch below then resets state to -1, so the caller
                                // does not see success.
                                JSONObject retstringJsonObject = json.getJSONObject("retstring");
                                JSONArray jsonArray = retstringJsonObject.getJSONArray("data");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String source_id = "";
                                        long bt_time = 0;
                                        // Blank source_id and time keep the defaults of an empty
                                        // string and 0.
                                        if (!CommonUtils.isEmtype(jsonObject.optString("source_id"))) {
                                            source_id = jsonObject.optString("source_id");
                                        }
                                        if (!CommonUtils.isEmtype(jsonObject.optString("time"))) {
                                            // Parsing runs inside a catch of Exception, so a
                                            // non-numeric time turns the whole response into
                                            // ERROR_FAIL. Records added before it still stay in
                                            // the list.
                                            bt_time = Long.parseLong(jsonObject.optString("time"));
                                        }
                                        // optInt reads a missing type or duration as 0, and
                                        // optString reads a missing mac as "", so toUpperCase
                                        // below always has a string.
                                        int type = jsonObject.optInt("type");
                                        int duration = jsonObject.optInt("duration");
                                        String mac = jsonObject.optString("mac");

                                        // server sleep type -> local sleep type
                                        if (type == 1) {
                                            type = 7;
                                        } else if (type == 2) {
                                            type = 6;
                                        } else if (type == 3) {
                                            type = 8;
                                        } else if (type == 4) {
                                            type = 10;
                                        } else {
                                            type = 0;
                                        }

                                        SleepInfo sleepInfo = new SleepInfo();
                                        sleepInfo.setBt_time(bt_time);
                                        sleepInfo.setBt_mac(mac.toUpperCase());
                                        sleepInfo.setType(type);
                                        // The server's duration is kept as the offset time, and
                                        // saveSleepDetail sends it back under the same key.
                                        sleepInfo.setOffsetTime(duration);
                                        sleepInfo.setIsupload(1);
                                        // Every record parsed from the response gets isupload 1,
                                        // with source_id empty when the server sent none.
                                        sleepInfo.setSource_id(source_id);
                                        sleepInfoList.add(sleepInfo);
                                    }
                                }
                                // Reached only when every element parsed without an exception; any
                                // failure jumps to the catch instead.
                                state = StateCode.HTTP_REQUEST_SUCCESS;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            state = StateCode.ERROR_FAIL;
                        }
                    }
                    // The raw text goes along with the state and the possibly partial list.
                    callBack.onResponse(state, 0, 0, resp, sleepInfoList);
                }
            });
        } catch (Exception e) {
            // If building the request throws, the exception is printed and callBack is not called.
            e.printStackTrace();
        }
    }

    /**
     * Uploads SleepInfo records, taking token first and then uId. A null or empty list still sends
     * an empty data array, and null entries are skipped.
     */
    public void saveSleepDetail(String token, String uId, List<SleepInfo> sleepInfos, final HttpResponseEntyCallBack<String> callBack) {
        OkHttpClient mHttpClient = new OkHttpClient.Builder()
                .addInterceptor((new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN)))).build();
        JSONObject jo = new JSONObject();
        try {
            JSONArray dataJa = new JSONArray();
            if (sleepInfos != null && sleepInfos.size() > 0) {
                // unknown local types keep the previously mapped server type
                int serverType = 1;
                for (int i = 0; i < sleepInfos.size(); i++) {
                    SleepInfo sleepInfo = sleepInfos.get(i);
                    if (sleepInfo != null) {
                        JSONObject sleepJO = new JSONObject();
                        sleepJO.put("mac", sleepInfo.getBt_mac());
                        int type = sleepInfo.getType();
                        // Reverse of the mapping in getSleepDetail: 7 to 1, 6 to 2, 8 to 3, 10 to
                        // 4. Because serverType starts at 1 and carries over between elements,
                        // local types [0, 6, 0] are sent as [1, 2, 2].
                        if (type == 7) {
                            serverType = 1;
                        } else if (type == 6) {
                            serverType = 2;
                        } else if (type == 8) {
                            serverType = 3;
                        } else if (type == 10) {
                            serverType = 4;
                        }

                        sleepJO.put("type", serverType);
                        sleepJO.put("time", sleepInfo.getBt_time());
                        // The local offset time is sent as duration, the key getSleepDetail reads
                        // back into the offset time.
                        sleepJO.put("duration", sleepInfo.getOffsetTime());
                        // source_id is added only when not blank, so no empty source_id key is
                        // sent.
                        if (!CommonUtils.isEmtype(sleepInfo.getSource_id())) {
                            sleepJO.put("source_id", sleepInfo.getSource_id());
                        }

                        dataJa.put(sleepJO);
                    }
                }
            }
            jo.put("data", dataJa);
            String json = jo.toString();

            LoggerUtil.i(TAG, "saveSleepDetail: json--->" + json, "net/status.txt", false);
            String params = AESUtils.encrypt(context.getString(R.string.AES_SERVICE_KEY), context.getString(R.string.AES_SERVICE_IV), json.getBytes());
            // Same two form fields as the other uploads, only added in the opposite order.
            FormBody requestBody = new FormBody.Builder().add("token", token).add("params", params).build();
            String url = UrlManage.getHost(context, R.string.http_save_sleep_detail);
            LoggerUtil.i(TAG, "saveSleepDetail: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(url).addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json").post(requestBody).build();
            Call mcall = mHttpClient.newCall(request);
            mcall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "saveSleepDetail: " + e.getMessage(), "net/status.txt", false);
                    int state = StateCode.ERROR_FAIL;
                    // A network failure reports ERROR_FAIL with the exception message and a null
                    // payload.
                    callBack.onResponse(state, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "saveSleepDetail: resp--->" + resp, "net/status.txt", false);
                    int state = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject json = new JSONObject(resp);
                            String resStatus = json.optString("retcode");
                            if (resStatus != null && resStatus.equals("200100")) {
                                // Only "200100" sets success; nothing else in the body is parsed.
                                state = StateCode.HTTP_REQUEST_SUCCESS;
                            }
                            if (resStatus != null && resStatus.equals("400100")) {
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The payload is always null, because the upload returns no records.
                    callBack.onResponse(state, 0, 0, resp, null);
                }
            });
        } catch (Exception e) {
            // An exception while building the request is printed only, and callBack never runs.
            e.printStackTrace();
        }
    }
}
