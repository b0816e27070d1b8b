/*
 * Fetches and uploads pressure readings over HTTP. Each method builds a JSON object and passes its
 * bytes to AESUtils.encrypt with the key and IV string resources. It then posts the result as form
 * field params, together with the caller's token, to a URL from UrlManage, using a new
 * OkHttpClient whose TokenInterceptor holds the token stored in SharedPreferencesUser. The request
 * runs asynchronously, and the caller's HttpResponseEntyCallBack receives
 * StateCode.HTTP_REQUEST_SUCCESS only when retcode is "200100", otherwise StateCode.ERROR_FAIL.
 * getPressDetail turns the response's data array into PressInfo objects, and setPressDetail writes
 * PressInfo objects back under the same keys: mac, pres_value, time and source_id.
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
import com.zensatix.fd170.business.entity.db.PressInfo;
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
 * Keeps only the application context; each call creates its own client, request and callback, so
 * one instance can run several requests at once without shared per-request state.
 */
public class PressInterface extends BaseInterface {
    private static final String TAG = "PressInterface";
    /**
     * Application context from the constructor, so the instance does not keep an Activity alive;
     * it is used for string resources and for UrlManage.
     */
    private final Context mContext;

    public PressInterface(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Queries pressure detail records and reports them only through callBack, never as a return
     * value. start_time, end_time and mac are each added only when non-null, so a null argument
     * leaves that key out of the query.
     */
    public void getPressDetail(String token, String uId, String start_time, String end_time, String mac, final HttpResponseEntyCallBack<List> callBack) {
        // The interceptor gets the token saved under USER_TOKEN, read through AppConfig.mContext.
        // This is separate from the token argument, which goes into the form body.
        OkHttpClient mHttpClient = new OkHttpClient.Builder()
                .addInterceptor((new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN)))).build();
        JSONObject jo = new JSONObject();

        try {
            // An empty string is still sent; only null omits the key.
            if (start_time != null)
                jo.put("start_time", start_time);
            if (end_time != null)
                jo.put("end_time", end_time);
            if (mac != null)
                jo.put("mac", mac);
            String json = jo.toString();
            LoggerUtil.i(TAG, "getPressDetail: json--->" + json, "net/status.txt", false);
            // The encrypted string, not the JSON itself, becomes the params field. The plain JSON
            // appears only in the log line above.
            String params = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            FormBody requestBody = new FormBody.Builder().add("params", params).add("token", token).build();

            String url = UrlManage.getHost(mContext, R.string.http_get_pres_detail);
            LoggerUtil.i(TAG, "getPressDetail: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder().url(url).addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json").post(requestBody).build();
            Call mcall = mHttpClient.newCall(request);
            // enqueue returns at once, and onFailure or onResponse runs later on an OkHttp worker
            // thread, so callBack must switch threads itself before touching UI.
            mcall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "getPressDetail: " + e.getMessage(), "net/status.txt", false);
                    int state = StateCode.ERROR_FAIL;
                    // On a network failure the exception message goes where the response text
                    // normally goes, with a null list.
                    callBack.onResponse(state, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // string() consumes the body, which can be read only once, so resp is reused
                    // for both logging and parsing.
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "getPressDetail: resp--->" + resp, "net/status.txt", false);
                    int state = StateCode.ERROR_FAIL;
                    // Stays null unless retcode is success and data holds at least one element, so
                    // callers must handle null as well as a list.
                    List<PressInfo> pressInfoList = null;
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject respJo = new JSONObject(resp);
                            String resStatus = respJo.optString("retcode");
                            // Only "200100" counts as success. Any other code, a missing retcode
                            // (optString then gives ""), or text that is not JSON leaves state at
                            // ERROR_FAIL.
                            if (resStatus != null && resStatus.equals("200100")) {
                                state = StateCode.HTTP_REQUEST_SUCCESS;
                                // optJSONObject returns null when retstring is absent or is not a
                                // JSON object, for example a JSON-encoded string. In that case
                                // state is already success but the list stays null.
                                JSONObject retstring = respJo.optJSONObject("retstring");
                                if (retstring != null) {
                                    JSONArray dataJSONArray = retstring.optJSONArray("data");
                                    if (dataJSONArray != null && dataJSONArray.length() > 0) {
                                        pressInfoList = new ArrayList<>();
                                        for (int i = 0; i < dataJSONArray.length(); i++) {
                                            JSONObject dataJo = dataJSONArray.getJSONObject(i);
                                            if (dataJo != null) {
                                                // optInt yields 0 when pres_value is missing or not
                                                // numeric.
                                                int pressure = dataJo.optInt("pres_value");
                                                String source_id = "";
                                                long bt_time = 0;
                                                String mac = "";

                                                // Fields that CommonUtils.isEmtype reports as blank
                                                // keep the defaults above: an empty source_id, an
                                                // empty mac and time 0.
                                                if (!CommonUtils.isEmtype(dataJo.optString("source_id"))) {
                                                    source_id = dataJo.optString("source_id");
                                                }
                                                if (!CommonUtils.isEmtype(dataJo.optString("mac"))) {
                                                    mac = dataJo.optString("mac");
                                                }
                                                if (!CommonUtils.isEmtype(dataJo.optString("time"))) {
                                                    // optString also turns a numeric time into text, so
                                                    // both 12345 and "12345" parse to 12345L.
                                                    bt_time = Long.parseLong(dataJo.optString("time"));
                                                }
                                                PressInfo pressInfo = new PressInfo();
                                                // Upper-casing an empty mac is harmless, so an
                                                // element without mac yields an empty bt_mac.
                                                pressInfo.setBt_mac(mac.toUpperCase());
                                                pressInfo.setPressure(pressure);
                                                pressInfo.setBt_time(bt_time);
                                                // Every record built from this response gets
                                                // isupload 1.
                                                pressInfo.setIsupload(1);
                                                pressInfo.setSource_id(source_id);
                                                pressInfoList.add(pressInfo);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A JSONException raised after the success check keeps state at
                            // HTTP_REQUEST_SUCCESS. The list then holds the records parsed before
                            // the failing element.
                            e.printStackTrace();
                        }
                    }
                    // The raw response text is passed along with whatever state and list were
                    // reached.
                    callBack.onResponse(state, 0, 0, resp, pressInfoList);
                }
            });
        } catch (Exception e) {
            // An exception while building or encrypting the request is only printed, and callBack
            // is then not invoked at all.
            e.printStackTrace();
        }
    }

    /**
     * Uploads PressInfo records in a single request. A null or empty list still sends {"data":[]},
     * and null entries are skipped. callBack receives the state and raw text with a null payload.
     */
    public void setPressDetail(String token, String uId, List<PressInfo> pressInfos, final HttpResponseEntyCallBack<String> callBack) {
        OkHttpClient mHttpClient = new OkHttpClient.Builder()
                .addInterceptor((new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN)))).build();
        JSONObject jo = new JSONObject();
        try {
            JSONArray dataJa = new JSONArray();
            if (pressInfos != null && pressInfos.size() > 0) {
                for (int i = 0; i < pressInfos.size(); i++) {
                    JSONObject pressJo = new JSONObject();
                    PressInfo pressInfo = pressInfos.get(i);
                    if (pressInfo != null) {
                        // Each element maps bt_mac to mac, pressure to pres_value and bt_time to
                        // time, which are the keys getPressDetail reads back.
                        pressJo.put("mac", pressInfo.getBt_mac());
                        pressJo.put("pres_value", pressInfo.getPressure());
                        pressJo.put("time", pressInfo.getBt_time());
                        // source_id is added only when not blank, so the server never receives an
                        // empty source_id key.
                        if (!CommonUtils.isEmtype(pressInfo.getSource_id())) {
                            pressJo.put("source_id", pressInfo.getSource_id());
                        }
                        dataJa.put(pressJo);
                    }
                }
            }
            jo.put("data", dataJa);
            String json = jo.toString();
            LoggerUtil.i(TAG, "setPressDetails: json--->" + json, "net/status.txt", false);
            String params = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            FormBody requestBody = new FormBody.Builder().add("params", params).add("token", token).build();
            String url = UrlManage.getHost(mContext, R.string.http_save_pres_detail);
            LoggerUtil.i(TAG, "setPressDetails: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder().url(url).addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json").post(requestBody).build();
            // As in getPressDetail, the result reaches callBack only from OkHttp's worker thread.
            Call mcall = mHttpClient.newCall(request);
            mcall.enqueue(new Callback() {
                              @Override
                              public void onFailure(Call call, IOException e) {
                                  LoggerUtil.i(TAG, "setPressDetails :" + e.getMessage(), "net/status.txt", false);
                                  int state = StateCode.ERROR_FAIL;
                                  // A network failure reports ERROR_FAIL with the exception
                                  // message as the text.
                                  callBack.onResponse(state, 0, 0, e.getMessage(), null);
                              }

                              @Override
                              public void onResponse(Call call, Response response) throws IOException {
                                  String resp = response.body().string();
                                  LoggerUtil.i(TAG, "setPressDetails: resp--->" + resp, "net/status.txt", false);
                                  int state = StateCode.ERROR_FAIL;
                                  if (!TextUtils.isEmpty(resp)) {
                                      try {
                                          JSONObject respJo = new JSONObject(resp);
                                          String resStatus = respJo.optString("retcode");
                                          // Only "200100" sets success; nothing else in the
                                          // response body is examined.
                                          if (resStatus != null && resStatus.equals("200100")) {
                                              state = StateCode.HTTP_REQUEST_SUCCESS;
                                          }
                                          if (resStatus != null && resStatus.equals("400100")) {
                                          }
                                      } catch (JSONException e) {
                                          e.printStackTrace();
                                      }
                                  }
                                  // The payload is always null here, because the upload returns no
                                  // records to parse.
                                  callBack.onResponse(state, 0, 0, resp, null);
                              }
                          }

            );
        } catch (Exception e) {
            // If building the request throws, the exception is printed and callBack never runs.
            e.printStackTrace();
        }
    }
}
