/*
 * Fetches and uploads pressure summary records, each holding a mac, an average pressure and a date
 * value. Requests follow the same path as the detail calls: a JSON object is encrypted by
 * AESUtils.encrypt with the key and IV resources, then posted as the params form field beside the
 * caller's token. The post goes through a new OkHttpClient carrying a TokenInterceptor with the
 * stored user token, and the answer arrives asynchronously through the HttpResponseEntyCallBack.
 * getPressSummary maps the data array's pres_avg and date into PressSummaryInfo objects, and
 * setPressSummary writes those same keys from the objects' average pressure and time.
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
import com.zensatix.fd170.business.entity.db.PressSummaryInfo;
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
 * Keeps only the application context; every call builds its own client, so instances carry no
 * per-request state.
 */
public class PressSummaryInterface extends BaseInterface {
    private static final String TAG = "PressSummaryInterface";
    /**
     * Application context from the constructor, used for string resources and UrlManage without
     * holding an Activity.
     */
    private final Context mContext;

    public PressSummaryInterface(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * start_time, end_time and mac are included only when non-null. The result arrives solely
     * through callBack, called from OkHttp's worker thread.
     */
    public void getPressSummary(String token, String uId, String start_time, String end_time, String mac, final HttpResponseEntyCallBack<List> callBack) {
        // The interceptor uses the token stored under USER_TOKEN, while the token argument is sent
        // separately as a form field.
        OkHttpClient mHttpClient = new OkHttpClient.Builder()
                .addInterceptor((new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN)))).build();
        JSONObject jo = new JSONObject();

        try {
            if (start_time != null)
                jo.put("start_time", start_time);
            if (end_time != null)
                jo.put("end_time", end_time);
            if (mac != null)
                jo.put("mac", mac);
            String json = jo.toString();
            LoggerUtil.i(TAG, "getPressSummary: json--->" + json, "net/status.txt", false);
            // The encrypted text replaces the JSON in the request; only the log line shows the
            // plain query.
            String params = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            FormBody requestBody = new FormBody.Builder().add("params", params).add("token", token).build();

            String url = UrlManage.getHost(mContext, R.string.http_get_pres_summary);
            LoggerUtil.i(TAG, "getPressSummary: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder().url(url).addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json").post(requestBody).build();
            Call mcall = mHttpClient.newCall(request);
            // enqueue returns immediately, so any caller code after getPressSummary runs before
            // the response is handled.
            mcall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "getPressSummary: " + e.getMessage(), "net/status.txt", false);
                    int state = StateCode.ERROR_FAIL;
                    // A network failure reports ERROR_FAIL, the exception message and a null list.
                    callBack.onResponse(state, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once, so resp serves both the log and the parser.
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "getPressSummary: resp--->" + resp, "net/status.txt", false);
                    int state = StateCode.ERROR_FAIL;
                    // Stays null on failure and when data is missing or empty; it is non-null only
                    // if at least one element was parsed.
                    List<PressSummaryInfo> pressSummaryInfoList = null;
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject respJo = new JSONObject(resp);
                            String resStatus = respJo.optString("retcode");
                            // Only "200100" marks success. A missing retcode reads as "" and, like
                            // any other code, leaves ERROR_FAIL.
                            if (resStatus != null && resStatus.equals("200100")) {
                                state = StateCode.HTTP_REQUEST_SUCCESS;
                                // optString turns a nested object into its JSON text and keeps a
                                // string as it is, so data is found whether retstring arrives as
                                // an object or as a JSON-encoded string.
                                String retstring = respJo.optString("retstring");
                                // A blank retstring yields no array. Text that is not a JSON
                                // object throws JSONException, which is caught below with state
                                // already set to success and the list still null.
                                JSONArray dataJSONArray = CommonUtils.isEmtype(retstring) ? null : new JSONObject(retstring).optJSONArray("data");
                                if (dataJSONArray != null && dataJSONArray.length() > 0) {
                                    pressSummaryInfoList = new ArrayList<>();
                                    for (int i = 0; i < dataJSONArray.length(); i++) {
                                        JSONObject dataateJo = dataJSONArray.getJSONObject(i);
                                        if (dataateJo != null) {
                                            // optInt gives 0 when pres_avg is missing or not
                                            // numeric.
                                            int pressure = dataateJo.optInt("pres_avg");
                                            String mac = "";
                                            long bt_time = 0;

                                            // Blank mac or date keep the defaults of an empty
                                            // string and 0.
                                            if (!CommonUtils.isEmtype(dataateJo.optString("mac"))) {
                                                mac = dataateJo.optString("mac");
                                            }
                                            if (!CommonUtils.isEmtype(dataateJo.optString("date"))) {
                                                // optString converts a numeric date too, so 12345
                                                // and "12345" both become 12345L.
                                                bt_time = Long.parseLong(dataateJo.optString("date"));
                                            }

                                            PressSummaryInfo pressSummaryInfo = new PressSummaryInfo();
                                            // An element without mac produces an empty bt_mac.
                                            pressSummaryInfo.setBt_mac(mac.toUpperCase());
                                            pressSummaryInfo.setAverPressure(pressure);
                                            pressSummaryInfo.setBt_time(bt_time);
                                            // Every summary built from the response gets isupload
                                            // 1.
                                            pressSummaryInfo.setIsupload(1);
                                            pressSummaryInfoList.add(pressSummaryInfo);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Reaching this catch after the success check leaves state at success,
                            // and the list holds the elements parsed before the failure.
                            e.printStackTrace();
                        }
                    }
                    // Raw text, state and list are passed together, whatever point parsing
                    // reached.
                    callBack.onResponse(state, 0, 0, resp, pressSummaryInfoList);
                }
            });
        } catch (Exception e) {
            // Errors while building the request are printed only, and callBack is not called.
            e.printStackTrace();
        }
    }

    /**
     * Uploads PressSummaryInfo records in one request. A null or empty list still sends
     * {"data":[]}, and null entries are skipped. callBack gets the state, the raw text and a null
     * payload.
     */
    public void setPressSummary(String token, String uId, List<PressSummaryInfo> pressSummaryInfos, final HttpResponseEntyCallBack<String> callBack) {
        OkHttpClient mHttpClient = new OkHttpClient.Builder()
                .addInterceptor((new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN)))).build();
        JSONObject jo = new JSONObject();
        try {
            JSONArray dataJa = new JSONArray();
            if (pressSummaryInfos != null && pressSummaryInfos.size() > 0) {
                for (int i = 0; i < pressSummaryInfos.size(); i++) {
                    JSONObject pressSummaryJo = new JSONObject();
                    PressSummaryInfo pressSummaryInfo = pressSummaryInfos.get(i);
                    if (pressSummaryInfo != null) {
                        // Keys match what getPressSummary reads: mac, pres_avg and date. Unlike
                        // pressure detail, no source_id is sent.
                        pressSummaryJo.put("mac", pressSummaryInfo.getBt_mac());
                        pressSummaryJo.put("pres_avg", pressSummaryInfo.getAverPressure());
                        pressSummaryJo.put("date", pressSummaryInfo.getBt_time());
                        dataJa.put(pressSummaryJo);
                    }
                }
            }
            jo.put("data", dataJa);
            String json = jo.toString();
            LoggerUtil.i(TAG, "setPressSummary: json--->" + json, "net/status.txt", false);
            // The encrypted JSON is posted as params together with the token argument.
            String params = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            FormBody requestBody = new FormBody.Builder().add("params", params).add("token", token).build();
            String url = UrlManage.getHost(mContext, R.string.http_save_pres_summary);
            LoggerUtil.i(TAG, "setPressSummary: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder().url(url).addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json").post(requestBody).build();
            Call mcall = mHttpClient.newCall(request);
            mcall.enqueue(new Callback() {
                              @Override
                              public void onFailure(Call call, IOException e) {
                                  LoggerUtil.i(TAG, "setPressSummary: " + e.getMessage(), "net/status.txt", false);
                                  int state = StateCode.ERROR_FAIL;
                                  // A network failure reports ERROR_FAIL with the exception
                                  // message.
                                  callBack.onResponse(state, 0, 0, e.getMessage(), null);
                              }

                              @Override
                              public void onResponse(Call call, Response response) throws IOException {
                                  String resp = response.body().string();
                                  LoggerUtil.i(TAG, "setPressSummary: resp--->" + resp, "net/status.txt", false);
                                  int state = StateCode.ERROR_FAIL;
                                  if (!TextUtils.isEmpty(resp)) {
                                      try {
                                          JSONObject respJo = new JSONObject(resp);
                                          String resStatus = respJo.optString("retcode");
                                          // Only "200100" counts as success; the rest of the body
                                          // is ignored.
                                          if (resStatus != null && resStatus.equals("200100")) {
                                              state = StateCode.HTTP_REQUEST_SUCCESS;
                                          }
                                          if (resStatus != null && resStatus.equals("400100")) {
                                          }
                                      } catch (JSONException e) {
                                          e.printStackTrace();
                                      }
                                  }
                                  // The payload is always null for uploads.
                                  callBack.onResponse(state, 0, 0, resp, null);
                              }
                          }

            );
        } catch (Exception e) {
            // If the request cannot be built, the exception is printed and callBack never runs.
            e.printStackTrace();
        }
    }
}
