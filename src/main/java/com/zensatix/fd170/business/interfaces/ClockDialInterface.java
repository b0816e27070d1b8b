/*
 * Calls a set of clock-dial server endpoints and downloads dial package files for the Android app.
 * Each request method builds the same envelope. It picks an appid from the saved BLE device name
 * or a default, then puts platformid, appid, userid and per-call fields into JSON. It AES-encrypts
 * that text with a key and IV from resources and posts it as the form field "params", next to the
 * stored user token, through an OkHttp client that also carries a TokenInterceptor. Replies arrive
 * on OkHttp's worker thread: "retcode" is mapped to a StateCode and, for the list calls,
 * "retstring" is parsed into ClockDialInfo objects before the caller's HttpResponseEntyCallBack
 * runs. downloadzip streams a file into a ClockDial folder and reports progress through the same
 * callback type.
 */
package com.zensatix.fd170.business.interfaces;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.common.BaseInterface;
import com.zensatix.common.R;
import com.zensatix.common.net.tool.AESUtils;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.net.tool.TokenInterceptor;
import com.zensatix.common.net.tool.UrlManage;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.fd170.business.entity.ClockDialInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
 * Every method builds its own OkHttpClient and request, so calls share nothing but the stored
 * Context and can be in flight at the same time; each result reaches the caller only through the
 * callback passed in.
 */
public class ClockDialInterface extends BaseInterface {
    /**
     * Log tag for the plain request JSON, the resolved URL and the raw reply text that every
     * method writes before and after its call.
     */
    private static final String TAG = "ClockDialInterface";
    /**
     * Used for string resources (platform id, AES key and IV, endpoint ids) and for UrlManage;
     * shared preferences are read through AppConfig.mContext instead.
     */
    private final Context mContext;

    /**
     * getApplicationContext keeps the application context rather than the passed Activity or
     * Service, so the instance does not hold on to a short-lived component; the argument must not
     * be null.
     */
    public ClockDialInterface(Context context) {
        mContext = context.getApplicationContext();
    }


    /**
     * 功    能：获取所有的表盘
     */
    public void getAllClockDialNet(final String userid, final int page, int pagesize,final HttpResponseEntyCallBack<List<ClockDialInfo>> httpResponseEntyCallBack) {
        // The token is read from preferences now and passed to the interceptor, so a token saved
        // after this point does not affect this call.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))).build();
        JSONObject jsonObject = new JSONObject();
        // The BLE device name saved by the BLE layer decides which appid the server sees.
        String blename = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME);
        String appid = "";
        // A missing or empty device name falls back to AppConfig.PID; otherwise the appid is
        // derived from the name by BaseUtils.getPIDFromBleName.
        if (TextUtils.isEmpty(blename)) {
            appid = AppConfig.PID;
        } else {
            appid = BaseUtils.getPIDFromBleName(blename);
        }

        // The platform id comes from the common module's resources, while the AES key, IV and
        // endpoint ids below come from the fd170 module's resources.
        String platformid = mContext.getString(R.string.platformId);
        try {
            jsonObject.put("platformid", platformid);
            jsonObject.put("appid", appid);
            jsonObject.put("userid", userid);
            // page and pagesize go in as JSON numbers, for example page 2 and pagesize 20 give
            // "page":2,"pagesize":20.
            jsonObject.put("page", page);
            jsonObject.put("pagesize", pagesize);
            String json = jsonObject.toString();
            Log.i(TAG, "getAllClockDialNet: json--->" + json);
            // json.getBytes() uses the platform default charset, which is UTF-8 on Android; only
            // this encrypted string travels as "params", never the plain JSON.
            String data = AESUtils.encrypt(mContext.getString(com.zensatix.fd170.R.string.AES_SERVICE_KEY), mContext.getString(com.zensatix.fd170.R.string.AES_SERVICE_IV), json.getBytes());

            // The form has exactly two fields, and the token is sent here as well as through the
            // interceptor.
            FormBody requestBody = new FormBody.Builder()
                    .add("params", data)
                    .add("token", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))
                    .build();
            // UrlManage.getHost joins the host with the endpoint path stored under the given
            // resource id.
            String url = UrlManage.getHost(mContext, com.zensatix.fd170.R.string.http_get_clockdial_list);
            Log.i(TAG, "getAllClockDialNet: url--->" + url);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();

            Call call = okHttpClient.newCall(request);

            // enqueue returns at once; both callbacks below run on an OkHttp worker thread, so a
            // caller that touches views must switch to the main thread itself.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Transport failures (no connection, timeout, cancel) report ERROR_FAIL with
                    // the exception message and null data.
                    httpResponseEntyCallBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // string() reads the whole body and closes it; the HTTP status is not checked,
                    // so an error page body goes through the same parsing.
                    String resp = response.body().string();
                    // Stays null unless parsing reaches the array, so callers get null for empty
                    // or malformed replies and a list, possibly empty, otherwise.
                    List<ClockDialInfo> faq = null;
                    // Kept when retcode is missing (optInt gives 0) or matches neither branch
                    // below.
                    int code = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        Log.i(TAG, "getAllClockDialNet: resp--->" + resp);
                        try {
                            JSONObject object = new JSONObject(resp);
                            int retcode = object.optInt("retcode");
                            // 400134 or StateCode.HTTP_LOGIN_OUT map to HTTP_TOKEN_TIMEOUT and
                            // 200100 maps to HTTP_REQUEST_SUCCESS; parsing goes on whatever the
                            // code is, so a list can arrive with a failure code.
                            if (retcode == 400134 || retcode == StateCode.HTTP_LOGIN_OUT) {
                                code = StateCode.HTTP_TOKEN_TIMEOUT;
                            } else if (retcode == 200100) {
                                code = StateCode.HTTP_REQUEST_SUCCESS;
                            }

                            // retstring holds JSON text of its own, whose "data" member holds the
                            // array of dials.
                            String retstring = object.optString("retstring");
                            if (CommonUtils.isEmtype(retstring)) {
                                // Returning after the callback keeps the final callback at the end
                                // of the method from firing a second time.
                                httpResponseEntyCallBack.onResponse(code, 0, 0, resp, faq);
                                return;
                            }

                            // optString gives text whether "data" is a nested array or an encoded
                            // string; for example retstring {"data":[{"id":5}]} yields
                            // "[{\"id\":5}]".
                            String data = new JSONObject(retstring).optString("data");
                            if (CommonUtils.isEmtype(data)) {
                                httpResponseEntyCallBack.onResponse(code, 0, 0, resp, faq);
                                return;
                            }

                            // Throws JSONException when data is not array text, which lands in the
                            // catch below with faq still null.
                            JSONArray dataArray = new JSONArray(data);
                            // Created only after the array parsed, so an empty array "[]" gives an
                            // empty list rather than null.
                            faq = new ArrayList<>();
                            ClockDialInfo info;
                            JSONObject item;
                            // getJSONObject throws if an element is not an object, which ends the
                            // loop with the earlier elements already in the list.
                            for (int i = 0; i < dataArray.length(); i++) {
                                info = new ClockDialInfo();
                                item = dataArray.getJSONObject(i);

                                // optString returns "" for a missing key, so absent fields are
                                // skipped and keep ClockDialInfo's defaults; optLong also parses
                                // numeric strings, so "id":"17" gives 17.
                                if(!CommonUtils.isEmtype(item.optString("id"))){
                                    info.setId(item.optLong("id"));
                                    // clockid is read only when id is present; a missing clockid
                                    // then gives 0 from optLong.
                                    info.setClockId(item.optLong("clockid"));
                                }

                                // count is copied only when present, through optInt, which also
                                // accepts a numeric string such as "8".
                                if(!CommonUtils.isEmtype(item.optString("count"))){
                                    info.setCount(item.optInt("count"));
                                }

                                // isfree is copied as an int whenever its string form is not
                                // empty.
                                if(!CommonUtils.isEmtype(item.optString("isfree"))){
                                    info.setIsFree(item.optInt("isfree"));
                                }

                                if(!CommonUtils.isEmtype(item.optString("logo"))){
                                    info.setLogo(item.optString("logo"));
                                }
                               // The key must match the server's spelling "resorce" exactly, or
                               // the field stays unset.
                               if(!CommonUtils.isEmtype(item.optString("resorce"))){
                                   info.setResorce(item.optString("resorce"));
                               }
                                if(!CommonUtils.isEmtype(item.optString("createtime"))){
                                    // createtime is read as a long; a string that is not numeric
                                    // gives optLong's default of 0.
                                    info.setCreatetime(item.optLong("createtime"));
                                }
                                if(!CommonUtils.isEmtype(item.optString("size"))){
                                    info.setSize(item.optString("size"));
                                }
                                if(!CommonUtils.isEmtype(item.optString("version"))){
                                    info.setVersion(item.optString("version"));
                                }
                                if(!CommonUtils.isEmtype(item.optString("status"))){
                                    info.setStatus(item.optInt("status"));
                                }
                                if(!CommonUtils.isEmtype(item.optString("price"))){
                                    // optDouble turns both 9.9 and "9.9" into 9.9.
                                    info.setPrice(item.optDouble("price"));
                                }
                                if(!CommonUtils.isEmtype(item.optString("name"))){
                                    info.setName(item.optString("name"));
                                }

                                // getString returns text for a nested object or an encoded string
                                // alike, and either parses as a JSONObject; missing "en" or "cn"
                                // members set "".
                                if (!CommonUtils.isEmtype(item.optString("name_lang"))) {
                                    String langstr = item.getString("name_lang");
                                    // Text that is not a JSON object throws here and stops the
                                    // whole loop, not just this item.
                                    JSONObject object1 = new JSONObject(langstr);
                                    String en_name = object1.optString("en");
                                    String cn_name = object1.optString("cn");
                                    info.setName_en(en_name);
                                    info.setName_ch(cn_name);
                                }

                                // Same pattern as name_lang, filling the English and Chinese
                                // description fields.
                                if (!CommonUtils.isEmtype(item.optString("info_lang"))) {
                                    String langstr = item.getString("info_lang");
                                    JSONObject object1 = new JSONObject(langstr);
                                    String en_name = object1.optString("en");
                                    String cn_name = object1.optString("cn");
                                    info.setInfo_en(en_name);
                                    info.setInfo_ch(cn_name);
                                }
                                // Every entry built from a server reply is flagged with isNet 1.
                                info.setIsNet(1);
                                faq.add(info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The one callback for every path that did not return early, including an
                    // empty body, which gives ERROR_FAIL, "" and null.
                    httpResponseEntyCallBack.onResponse(code, 0, 0, resp, faq);
                }
            });
        } catch (Exception e) {
            // Covers building the JSON, encryption and the request; a malformed URL makes
            // Request.Builder throw IllegalArgumentException, which ends here, and then no
            // callback fires at all.
            e.printStackTrace();
        }

    }

    /**
     * 功    能：获取用户的表盘
     */
    public void getUserClockDialNet(final String userId, final int page, int pagesize, final HttpResponseEntyCallBack<List<ClockDialInfo>> httpResponseEntyCallBack) {
        // Same envelope as getAllClockDialNet; the endpoint and the set of fields read from each
        // item differ.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))).build();
        JSONObject jsonObject = new JSONObject();
        String blename = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME);
        String appid = "";
        if (TextUtils.isEmpty(blename)) {
            appid = AppConfig.PID;
        } else {
            appid = BaseUtils.getPIDFromBleName(blename);
        }

        String platformid = mContext.getString(R.string.platformId);
        try {
            jsonObject.put("platformid", platformid);
            jsonObject.put("appid", appid);
            jsonObject.put("userid", userId);
            jsonObject.put("page", page);
            jsonObject.put("pagesize", pagesize);
            // Same JSON fields as the full list request: platformid, appid, userid, page and
            // pagesize.
            String json = jsonObject.toString();
            Log.i(TAG, "getUserClockDialNet: json--->" + json);
            String data = AESUtils.encrypt(mContext.getString(com.zensatix.fd170.R.string.AES_SERVICE_KEY), mContext.getString(com.zensatix.fd170.R.string.AES_SERVICE_IV), json.getBytes());

            FormBody requestBody = new FormBody.Builder()
                    .add("params", data)
                    .add("token", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))
                    .build();
            // Endpoint for the dials attached to this user.
            String url = UrlManage.getHost(mContext, com.zensatix.fd170.R.string.http_user_get_clockdial_list);
            Log.i(TAG, "getUserClockDialNet: url--->" + url);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();

            Call call = okHttpClient.newCall(request);

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Transport failure reports ERROR_FAIL, the exception message and null data.
                    httpResponseEntyCallBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read in full and closed; HTTP status is not checked.
                    String resp = response.body().string();
                    List<ClockDialInfo> faq = null;
                    int code = StateCode.ERROR_FAIL;
                    // An empty body skips parsing and falls through to the final callback with
                    // ERROR_FAIL and null.
                    if (!TextUtils.isEmpty(resp)) {
                        Log.i(TAG, "getUserClockDialNet: resp--->" + resp);
                        try {
                            JSONObject object = new JSONObject(resp);
                            int retcode = object.optInt("retcode");
                            // Same retcode mapping as the full list: 400134 or HTTP_LOGIN_OUT to
                            // token timeout, 200100 to success.
                            if (retcode == 400134 || retcode == StateCode.HTTP_LOGIN_OUT) {
                                code = StateCode.HTTP_TOKEN_TIMEOUT;
                            } else if (retcode == 200100) {
                                code = StateCode.HTTP_REQUEST_SUCCESS;
                            }

                            String retstring = object.optString("retstring");
                            if (CommonUtils.isEmtype(retstring)) {
                                // Early return so the final callback does not fire twice.
                                httpResponseEntyCallBack.onResponse(code, 0, 0, resp, faq);
                                return;
                            }

                            // The array sits under "data" inside retstring, as in the full list.
                            String data = new JSONObject(retstring).optString("data");
                            if (CommonUtils.isEmtype(data)) {
                                httpResponseEntyCallBack.onResponse(code, 0, 0, resp, faq);
                                return;
                            }

                            JSONArray dataArray = new JSONArray(data);
                            // An empty array yields an empty list, not null.
                            faq = new ArrayList<>();
                            ClockDialInfo info;
                            JSONObject item;
                            for (int i = 0; i < dataArray.length(); i++) {
                                info = new ClockDialInfo();
                                item = dataArray.getJSONObject(i);

                                if(!CommonUtils.isEmtype(item.optString("id"))){
                                    info.setId(item.optLong("id"));
                                    // clockid is read under the id check, giving 0 when absent.
                                    info.setClockId(item.optLong("clockid"));
                                }

                                // name is set before the other fields here; each setter is
                                // independent, so the order has no effect.
                                if(!CommonUtils.isEmtype(item.optString("name"))){
                                    info.setName(item.optString("name"));
                                }
                                if(!CommonUtils.isEmtype(item.optString("count"))){
                                    info.setCount(item.optInt("count"));
                                }

                                if(!CommonUtils.isEmtype(item.optString("isfree"))){
                                    info.setIsFree(item.optInt("isfree"));
                                }
                                if(!CommonUtils.isEmtype(item.optString("logo"))){
                                    info.setLogo(item.optString("logo"));
                                }
                                // Key spelled "resorce" as in the other parsers.
                                if(!CommonUtils.isEmtype(item.optString("resorce"))){
                                    info.setResorce(item.optString("resorce"));
                                }
                                if(!CommonUtils.isEmtype(item.optString("createtime"))){
                                    info.setCreatetime(item.optLong("createtime"));
                                }
                                if(!CommonUtils.isEmtype(item.optString("size"))){
                                    info.setSize(item.optString("size"));
                                }
                                if(!CommonUtils.isEmtype(item.optString("version"))){
                                    info.setVersion(item.optString("version"));
                                }
                                // is_use is read only by this parser; price and status are not
                                // read here and keep their defaults.
                                if(!CommonUtils.isEmtype(item.optString("is_use"))){
                                    info.setIs_use(item.optInt("is_use"));
                                }

                                // A name_lang value that is not a JSON object aborts the loop,
                                // leaving earlier items in the list.
                                if (!CommonUtils.isEmtype(item.optString("name_lang"))) {
                                    String langstr = item.getString("name_lang");
                                    JSONObject object1 = new JSONObject(langstr);
                                    String en_name = object1.optString("en");
                                    String cn_name = object1.optString("cn");
                                    info.setName_en(en_name);
                                    info.setName_ch(cn_name);
                                }

                                if (!CommonUtils.isEmtype(item.optString("info_lang"))) {
                                    String langstr = item.getString("info_lang");
                                    JSONObject object1 = new JSONObject(langstr);
                                    String en_name = object1.optString("en");
                                    String cn_name = object1.optString("cn");
                                    info.setInfo_en(en_name);
                                    info.setInfo_ch(cn_name);
                                }
                                // Marks each entry as coming from the server.
                                info.setIsNet(1);
                                faq.add(info);
                            }
                        } catch (JSONException e) {
                            // Errors are printed and the partial or null list is still delivered
                            // below.
                            e.printStackTrace();
                        }
                    }

                    // Final callback with the mapped code, raw reply and list.
                    httpResponseEntyCallBack.onResponse(code, 0, 0, resp, faq);
                }
            });
        } catch (Exception e) {
            // Failures while building or encrypting the request only print here, with no callback.
            e.printStackTrace();
        }

    }


    /**
     * 功    能：获取用户单个表盘
     */
    public void getUserSingleClockDialNet(final String userId, final long clockId, final HttpResponseEntyCallBack<List<ClockDialInfo>> httpResponseEntyCallBack) {
        // Asks for one dial by clockid instead of a page, but still delivers a list.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))).build();
        JSONObject jsonObject = new JSONObject();
        String blename = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME);
        String appid = "";
        if (TextUtils.isEmpty(blename)) {
            appid = AppConfig.PID;
        } else {
            appid = BaseUtils.getPIDFromBleName(blename);
        }

        String platformid = mContext.getString(R.string.platformId);
        try {
            jsonObject.put("platformid", platformid);
            jsonObject.put("appid", appid);
            jsonObject.put("userid", userId);
            // clockId goes in as a JSON number, for example 42 gives "clockid":42.
            jsonObject.put("clockid",clockId);

            String json = jsonObject.toString();
            Log.i(TAG, "getUserSingleClockDialNet: json--->" + json);
            String data = AESUtils.encrypt(mContext.getString(com.zensatix.fd170.R.string.AES_SERVICE_KEY), mContext.getString(com.zensatix.fd170.R.string.AES_SERVICE_IV), json.getBytes());

            FormBody requestBody = new FormBody.Builder()
                    .add("params", data)
                    .add("token", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))
                    .build();
            // Endpoint for a single user dial.
            String url = UrlManage.getHost(mContext, com.zensatix.fd170.R.string.http_user_single_clockdial);
            Log.i(TAG, "getUserSingleClockDialNet: url--->" + url);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();

            Call call = okHttpClient.newCall(request);

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Transport failure reports ERROR_FAIL and null data.
                    httpResponseEntyCallBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Whole body read as text; HTTP status is not checked.
                    String resp = response.body().string();
                    List<ClockDialInfo> faq = null;
                    int code = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        Log.i(TAG, "getUserSingleClockDialNet: resp--->" + resp);
                        try {
                            JSONObject object = new JSONObject(resp);
                            int retcode = object.optInt("retcode");
                            // Same retcode mapping as the list calls.
                            if (retcode == 400134 || retcode == StateCode.HTTP_LOGIN_OUT) {
                                code = StateCode.HTTP_TOKEN_TIMEOUT;
                            } else if (retcode == 200100) {
                                code = StateCode.HTTP_REQUEST_SUCCESS;
                            }

                            String retstring = object.optString("retstring");
                            if (CommonUtils.isEmtype(retstring)) {
                                // Early return keeps the final callback from firing twice.
                                httpResponseEntyCallBack.onResponse(code, 0, 0, resp, faq);
                                return;
                            }

                            // Unlike the list calls, retstring itself is parsed as the array with
                            // no "data" wrapper; retstring "[{\"id\":3}]" yields a one-item list,
                            // while an object in retstring throws and leaves faq null.
                            JSONArray dataArray = new JSONArray(retstring);
                            faq = new ArrayList<>();
                            ClockDialInfo info;
                            JSONObject item;
                            for (int i = 0; i < dataArray.length(); i++) {
                                info = new ClockDialInfo();
                                item = dataArray.getJSONObject(i);

                                if(!CommonUtils.isEmtype(item.optString("id"))){
                                    info.setId(item.optLong("id"));
                                    // clockid is read only when id is present.
                                    info.setClockId(item.optLong("clockid"));
                                }

                                if(!CommonUtils.isEmtype(item.optString("count"))){
                                    info.setCount(item.optInt("count"));
                                }

                                if(!CommonUtils.isEmtype(item.optString("isfree"))){
                                    info.setIsFree(item.optInt("isfree"));
                                }

                                if(!CommonUtils.isEmtype(item.optString("logo"))){
                                    info.setLogo(item.optString("logo"));
                                }
                                if(!CommonUtils.isEmtype(item.optString("resorce"))){
                                    info.setResorce(item.optString("resorce"));
                                }
                                if(!CommonUtils.isEmtype(item.optString("createtime"))){
                                    info.setCreatetime(item.optLong("createtime"));
                                }
                                if(!CommonUtils.isEmtype(item.optString("size"))){
                                    info.setSize(item.optString("size"));
                                }
                                if(!CommonUtils.isEmtype(item.optString("version"))){
                                    info.setVersion(item.optString("version"));
                                }
                                // price and status are read here, as in the full list, but is_use
                                // is not.
                                if(!CommonUtils.isEmtype(item.optString("price"))){
                                    info.setPrice(item.optDouble("price"));
                                }
                                if(!CommonUtils.isEmtype(item.optString("status"))){
                                    info.setStatus(item.optInt("status"));
                                }

                                // Same bilingual name handling; text that is not a JSON object
                                // ends the loop.
                                if (!CommonUtils.isEmtype(item.optString("name_lang"))) {
                                    String langstr = item.getString("name_lang");
                                    JSONObject object1 = new JSONObject(langstr);
                                    String en_name = object1.optString("en");
                                    String cn_name = object1.optString("cn");
                                    info.setName_en(en_name);
                                    info.setName_ch(cn_name);
                                }

                                if (!CommonUtils.isEmtype(item.optString("info_lang"))) {
                                    String langstr = item.getString("info_lang");
                                    JSONObject object1 = new JSONObject(langstr);
                                    String en_name = object1.optString("en");
                                    String cn_name = object1.optString("cn");
                                    info.setInfo_en(en_name);
                                    info.setInfo_ch(cn_name);
                                }
                                // Flags the entry as built from a server reply.
                                info.setIsNet(1);
                                faq.add(info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Delivers the mapped code, raw reply and the list, which is null on parse
                    // failure.
                    httpResponseEntyCallBack.onResponse(code, 0, 0, resp, faq);
                }
            });
        } catch (Exception e) {
            // Request-building failures only print, and no callback fires.
            e.printStackTrace();
        }

    }
    /**
     * 功    能：搜索表盘
     */
    public void searchClockDialListNet(final String userid, final String keyword, final HttpResponseEntyCallBack<List<ClockDialInfo>> httpResponseEntyCallBack) {
        // Search request; it differs from the list calls in its retcode handling and fixed paging.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))).build();
        JSONObject jsonObject = new JSONObject();
        String blename = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME);
        String appid = "";
        if (TextUtils.isEmpty(blename)) {
            appid = AppConfig.PID;
        } else {
            appid = BaseUtils.getPIDFromBleName(blename);
        }

        String platformid = mContext.getString(R.string.platformId);
        try {
            jsonObject.put("platformid", platformid);
            jsonObject.put("appid", appid);
            jsonObject.put("userid", userid);
            // The keyword is put as given; JSONObject escapes quotes and control characters when
            // serialising.
            jsonObject.put("keyword",keyword);
            // Page "1" and pagesize "30" are fixed and sent as JSON strings, not numbers, so a
            // search always asks for the first page only.
            jsonObject.put("page", "1");
            jsonObject.put("pagesize", "30");
            String json = jsonObject.toString();
            Log.i(TAG, "searchClockDialListNet: json--->" + json);
            String data = AESUtils.encrypt(mContext.getString(com.zensatix.fd170.R.string.AES_SERVICE_KEY), mContext.getString(com.zensatix.fd170.R.string.AES_SERVICE_IV), json.getBytes());

            FormBody requestBody = new FormBody.Builder()
                    .add("params", data)
                    .add("token", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))
                    .build();
            String url = UrlManage.getHost(mContext, com.zensatix.fd170.R.string.http_search_clockdial);
            Log.i(TAG, "searchClockDialListNet: url--->" + url);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();

            Call call = okHttpClient.newCall(request);

            // Callbacks run on the OkHttp worker thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    httpResponseEntyCallBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Reads and closes the body; status code is ignored.
                    String resp = response.body().string();
                    List<ClockDialInfo> faq = null;
                    int code = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        Log.i(TAG, "searchClockDialListNet: resp--->" + resp);
                        JSONObject object = null;
                        try {
                            object = new JSONObject(resp);
                            // Read as a string: optString turns a numeric 200100 into "200100", so
                            // the comparisons work whether the server sends a number or a string,
                            // and a missing retcode gives "" and matches nothing.
                            String retcode = object.optString("retcode");
                            if ("200100".equals(retcode)) {
                                code = StateCode.HTTP_REQUEST_SUCCESS;
                            } else if (retcode.equals("400134") || retcode.equals("400135")) {
                                code = StateCode.HTTP_TOKEN_TIMEOUT;
                            }

                            String retstring = object.optString("retstring");
                            if (CommonUtils.isEmtype(retstring)) {
                                // Early return so the closing callback runs only once.
                                httpResponseEntyCallBack.onResponse(code, 0, 0, resp, faq);
                                return;
                            }

                            // The array is under "data" inside retstring, as in the list calls.
                            String data = new JSONObject(retstring).optString("data");
                            if (CommonUtils.isEmtype(data)) {
                                httpResponseEntyCallBack.onResponse(code, 0, 0, resp, faq);
                                return;
                            }

                            JSONArray dataArray = new JSONArray(data);
                            // Empty result array yields an empty list.
                            faq = new ArrayList<>();
                            ClockDialInfo info;
                            JSONObject item;
                            for (int i = 0; i < dataArray.length(); i++) {
                                info = new ClockDialInfo();
                                item = dataArray.getJSONObject(i);

                                if(!CommonUtils.isEmtype(item.optString("id"))){
                                    info.setId(item.optLong("id"));
                                    // clockid defaults to 0 when absent.
                                    info.setClockId(item.optLong("clockid"));
                                }

                                if(!CommonUtils.isEmtype(item.optString("count"))){
                                    info.setCount(item.optInt("count"));
                                }

                                if(!CommonUtils.isEmtype(item.optString("isfree"))){
                                    info.setIsFree(item.optInt("isfree"));
                                }

                                if(!CommonUtils.isEmtype(item.optString("logo"))){
                                    info.setLogo(item.optString("logo"));
                                }
                                if(!CommonUtils.isEmtype(item.optString("resorce"))){
                                    info.setResorce(item.optString("resorce"));
                                }
                                if(!CommonUtils.isEmtype(item.optString("createtime"))){
                                    info.setCreatetime(item.optLong("createtime"));
                                }
                                // price is read before size here; the order of these independent
                                // setters has no effect.
                                if(!CommonUtils.isEmtype(item.optString("price"))){
                                    info.setPrice(item.optDouble("price"));
                                }
                                if(!CommonUtils.isEmtype(item.optString("size"))){
                                    info.setSize(item.optString("size"));
                                }
                                if(!CommonUtils.isEmtype(item.optString("version"))){
                                    info.setVersion(item.optString("version"));
                                }
                                if(!CommonUtils.isEmtype(item.optString("status"))){
                                    info.setStatus(item.optInt("status"));
                                }

                                // The bilingual name and info blocks follow the same rules as the
                                // list parsers.
                                if (!CommonUtils.isEmtype(item.optString("name_lang"))) {
                                    String langstr = item.getString("name_lang");
                                    JSONObject object1 = new JSONObject(langstr);
                                    String en_name = object1.optString("en");
                                    String cn_name = object1.optString("cn");
                                    info.setName_en(en_name);
                                    info.setName_ch(cn_name);
                                }

                                if (!CommonUtils.isEmtype(item.optString("info_lang"))) {
                                    String langstr = item.getString("info_lang");
                                    JSONObject object1 = new JSONObject(langstr);
                                    String en_name = object1.optString("en");
                                    String cn_name = object1.optString("cn");
                                    info.setInfo_en(en_name);
                                    info.setInfo_ch(cn_name);
                                }
                                // The plain name is read last here; the result is the same as
                                // reading it first.
                                if (!CommonUtils.isEmtype(item.optString("name"))) {
                                    info.setName(item.optString("name"));
                                }

                                // Each search hit is flagged with isNet 1.
                                info.setIsNet(1);
                                faq.add(info);
                            }
                        } catch (JSONException e) {
                            // Parse errors are printed; the partial or null list is delivered
                            // below.
                            e.printStackTrace();
                        }
                    }

                    // Final callback with code, raw reply and list.
                    httpResponseEntyCallBack.onResponse(code, 0, 0, resp, faq);
                }
            });
        } catch (Exception e) {
            // Build failures only print, with no callback.
            e.printStackTrace();
        }

    }
    /**
     * 功    能：统计表盘
     */
    public void countClockDialNet(final String userid, final long clockDialId, final HttpResponseEntyCallBack<ClockDialInfo> httpResponseEntyCallBack) {
        // Sends one dial id and gets back a single ClockDialInfo carrying only a count.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))).build();
        JSONObject jsonObject = new JSONObject();
        String blename = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME);
        String appid = "";
        if (TextUtils.isEmpty(blename)) {
            appid = AppConfig.PID;
        } else {
            appid = BaseUtils.getPIDFromBleName(blename);
        }

        String platformid = mContext.getString(R.string.platformId);
        try {
            jsonObject.put("platformid", platformid);
            jsonObject.put("appid", appid);
            jsonObject.put("userid", userid);
            // The dial is sent under the key "id", not "clockid" as in the other calls, as a JSON
            // number.
            jsonObject.put("id",clockDialId);
            String json = jsonObject.toString();
            Log.i(TAG, "countClockDialNet: json--->" + json);
            String data = AESUtils.encrypt(mContext.getString(com.zensatix.fd170.R.string.AES_SERVICE_KEY), mContext.getString(com.zensatix.fd170.R.string.AES_SERVICE_IV), json.getBytes());

            FormBody requestBody = new FormBody.Builder()
                    .add("params", data)
                    .add("token", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))
                    .build();
            // Endpoint for the dial count.
            String url = UrlManage.getHost(mContext, com.zensatix.fd170.R.string.http_count_clockdial);
            Log.i(TAG, "countClockDialNet: url--->" + url);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();

            Call call = okHttpClient.newCall(request);

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On transport failure the data is null, unlike the response path below.
                    httpResponseEntyCallBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    // Created before parsing, so every callback from the response path gets a
                    // non-null object even when nothing was parsed.
                    ClockDialInfo info = new ClockDialInfo();
                    int code = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        Log.i(TAG, "countClockDialNet: resp--->" + resp);
                        JSONObject object = null;
                        try {
                            object = new JSONObject(resp);
                            int retcode = object.optInt("retcode");
                            // Same numeric retcode mapping as the list calls.
                            if (retcode == 400134 || retcode == StateCode.HTTP_LOGIN_OUT) {
                                code = StateCode.HTTP_TOKEN_TIMEOUT;
                            } else if (retcode == 200100) {
                                code = StateCode.HTTP_REQUEST_SUCCESS;
                            }


                            String retstring = object.optString("retstring");
                            if (CommonUtils.isEmtype(retstring)) {
                                // Returns after calling back so the closing callback does not run
                                // again.
                                httpResponseEntyCallBack.onResponse(code, 0, 0, resp, info);
                                return;
                            }

                            // retstring is an object here; for example {"count":12} leads to
                            // setCount(12).
                            JSONObject data = new JSONObject(retstring);
                            // A missing count returns early with info left at its defaults.
                            if (CommonUtils.isEmtype(data.optString("count"))) {
                                httpResponseEntyCallBack.onResponse(code, 0, 0, resp, info);
                                return;
                            }

                            // optInt also accepts a numeric string such as "12".
                            info.setCount(data.optInt("count"));
                        } catch (JSONException e) {
                            // A retstring that is not object text is printed here and the default
                            // info is delivered below.
                            e.printStackTrace();
                        }
                    }

                    // Final callback carrying the mapped code and the info object.
                    httpResponseEntyCallBack.onResponse(code, 0, 0, resp, info);
                }
            });
        } catch (Exception e) {
            // Request-building failures only print, with no callback.
            e.printStackTrace();
        }

    }

    /**
     * 功    能：删除用户某个表盘
     */
    public void deleteClockDialNet(final String userid, final String clockid,final HttpResponseEntyCallBack<ClockDialInfo> httpResponseEntyCallBack) {
        // Removes one dial from the user; the reply carries only a status.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))).build();
        JSONObject jsonObject = new JSONObject();
        String blename = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME);
        String appid = "";
        if (TextUtils.isEmpty(blename)) {
            appid = AppConfig.PID;
        } else {
            appid = BaseUtils.getPIDFromBleName(blename);
        }

        String platformid = mContext.getString(R.string.platformId);
        try {
            jsonObject.put("platformid", platformid);
            jsonObject.put("appid", appid);
            jsonObject.put("userid", userid);
            // clockid is a String here, so "42" goes in as "clockid":"42", while update and add
            // send it as a JSON number.
            jsonObject.put("clockid",clockid);
            String json = jsonObject.toString();
            Log.i(TAG, "deleteClockDialNet: json--->" + json);
            String data = AESUtils.encrypt(mContext.getString(com.zensatix.fd170.R.string.AES_SERVICE_KEY), mContext.getString(com.zensatix.fd170.R.string.AES_SERVICE_IV), json.getBytes());

            FormBody requestBody = new FormBody.Builder()
                    .add("params", data)
                    .add("token", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))
                    .build();
            // Endpoint for deleting a user dial.
            String url = UrlManage.getHost(mContext, com.zensatix.fd170.R.string.http_user_delete_clockdial);
            Log.i(TAG, "deleteClockDialNet: url--->" + url);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();

            Call call = okHttpClient.newCall(request);

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Transport failure reports ERROR_FAIL.
                    httpResponseEntyCallBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Body read in full; HTTP status not checked.
                    String resp = response.body().string();
                    // Only retcode is inspected; anything else in the body reaches the caller
                    // through the raw resp text.
                    int code = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        Log.i(TAG, "deleteClockDialNet: resp--->" + resp);
                        JSONObject object = null;
                        try {
                            object = new JSONObject(resp);
                            int retcode = object.optInt("retcode");
                            // Same mapping: 400134 or HTTP_LOGIN_OUT to token timeout, 200100 to
                            // success, others ERROR_FAIL.
                            if (retcode == 400134 || retcode == StateCode.HTTP_LOGIN_OUT) {
                                code = StateCode.HTTP_TOKEN_TIMEOUT;
                            } else if (retcode == 200100) {
                                code = StateCode.HTTP_REQUEST_SUCCESS;
                            }

                        } catch (JSONException e) {
                            // A body that is not JSON leaves code at ERROR_FAIL.
                            e.printStackTrace();
                        }
                    }

                    // Data is always null, so callers must judge the result from the code alone.
                    httpResponseEntyCallBack.onResponse(code, 0, 0, resp, null);
                }
            });
        } catch (Exception e) {
            // Build failures only print, with no callback.
            e.printStackTrace();
        }

    }

    /**
     * 功    能：修改用户的表盘状态
     */
    public void updateClockDialNet(final String userid, final long clockid, final int isUse,final HttpResponseEntyCallBack<ClockDialInfo> httpResponseEntyCallBack) {
        // Changes the is_use value of one of the user's dials; the reply carries only a status.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))).build();
        JSONObject jsonObject = new JSONObject();
        String blename = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME);
        String appid = "";
        if (TextUtils.isEmpty(blename)) {
            appid = AppConfig.PID;
        } else {
            appid = BaseUtils.getPIDFromBleName(blename);
        }

        String platformid = mContext.getString(R.string.platformId);
        try {
            jsonObject.put("platformid", platformid);
            jsonObject.put("appid", appid);
            jsonObject.put("userid", userid);
            // clockid goes in as a JSON number.
            jsonObject.put("clockid",clockid);
            // isUse is passed through unchanged; this method does not check its range.
            jsonObject.put("is_use",isUse);
            String json = jsonObject.toString();
            Log.i(TAG, "updateClockDialNet: json--->" + json);
            String data = AESUtils.encrypt(mContext.getString(com.zensatix.fd170.R.string.AES_SERVICE_KEY), mContext.getString(com.zensatix.fd170.R.string.AES_SERVICE_IV), json.getBytes());

            FormBody requestBody = new FormBody.Builder()
                    .add("params", data)
                    .add("token", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))
                    .build();
            // Endpoint for updating a user dial.
            String url = UrlManage.getHost(mContext, com.zensatix.fd170.R.string.http_user_update_clockdial);
            Log.i(TAG, "updateClockDialNet: url--->" + url);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();

            Call call = okHttpClient.newCall(request);

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Transport failure reports ERROR_FAIL with null data.
                    httpResponseEntyCallBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Body read in full regardless of HTTP status.
                    String resp = response.body().string();
                    int code = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        Log.i(TAG, "updateClockDialNet: resp--->" + resp);
                        JSONObject object = null;
                        try {
                            object = new JSONObject(resp);
                            int retcode = object.optInt("retcode");
                            // Same retcode mapping as delete.
                            if (retcode == 400134 || retcode == StateCode.HTTP_LOGIN_OUT) {
                                code = StateCode.HTTP_TOKEN_TIMEOUT;
                            } else if (retcode == 200100) {
                                code = StateCode.HTTP_REQUEST_SUCCESS;
                            }

                        } catch (JSONException e) {
                            // A body that is not JSON keeps ERROR_FAIL.
                            e.printStackTrace();
                        }
                    }

                    // Data is always null; only code and raw text matter.
                    httpResponseEntyCallBack.onResponse(code, 0, 0, resp, null);
                }
            });
        } catch (Exception e) {
            // Build failures only print, with no callback.
            e.printStackTrace();
        }

    }

    /**
     * 功    能：添加表盘到指定用户
     */
    public void addClockDialNet(final String userid,final long clockid ,final int isuse,final HttpResponseEntyCallBack<ClockDialInfo> httpResponseEntyCallBack) {
        // Attaches a dial to the user with an initial is_use value; the reply carries only a
        // status.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))).build();
        JSONObject jsonObject = new JSONObject();
        String blename = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME);
        String appid = "";
        if (TextUtils.isEmpty(blename)) {
            appid = AppConfig.PID;
        } else {
            appid = BaseUtils.getPIDFromBleName(blename);
        }

        String platformid = mContext.getString(R.string.platformId);
        try {
            jsonObject.put("platformid", platformid);
            jsonObject.put("appid", appid);
            jsonObject.put("userid", userid);
            // clockid goes in as a JSON number, as in update.
            jsonObject.put("clockid",clockid);
            // isuse is sent under "is_use" as given.
            jsonObject.put("is_use",isuse);
            String json = jsonObject.toString();
            Log.i(TAG, "addClockDialNet: json--->" + json);
            String data = AESUtils.encrypt(mContext.getString(com.zensatix.fd170.R.string.AES_SERVICE_KEY), mContext.getString(com.zensatix.fd170.R.string.AES_SERVICE_IV), json.getBytes());

            FormBody requestBody = new FormBody.Builder()
                    .add("params", data)
                    .add("token", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))
                    .build();
            // Endpoint for adding a dial to a user.
            String url = UrlManage.getHost(mContext, com.zensatix.fd170.R.string.http_user_add_clockdial);
            Log.i(TAG, "addClockDialNet: url--->" + url);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();

            Call call = okHttpClient.newCall(request);

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Transport failure reports ERROR_FAIL.
                    httpResponseEntyCallBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Body read in full; HTTP status not checked.
                    String resp = response.body().string();
                    int code = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        Log.i(TAG, "addClockDialNet: resp--->" + resp);
                        JSONObject object = null;
                        try {
                            object = new JSONObject(resp);
                            int retcode = object.optInt("retcode");
                            // Same retcode mapping as update and delete.
                            if (retcode == 400134 || retcode == StateCode.HTTP_LOGIN_OUT) {
                                code = StateCode.HTTP_TOKEN_TIMEOUT;
                            } else if (retcode == 200100) {
                                code = StateCode.HTTP_REQUEST_SUCCESS;
                            }

                        } catch (JSONException e) {
                            // A body that is not JSON keeps ERROR_FAIL.
                            e.printStackTrace();
                        }
                    }

                    // Data is always null.
                    httpResponseEntyCallBack.onResponse(code, 0, 0, resp, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     *  下载表盘包
     *@param url              表盘包的下载地址
     */
    public void downloadzip(final String url, final HttpResponseEntyCallBack<String> httpResponseEntyCallBack) {
        // A plain client with no token interceptor and no encryption; the url must be an absolute
        // http or https URL, or Request.Builder throws IllegalArgumentException straight to the
        // caller, since this method has no catch.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failure reports ERROR_FAIL with the exception message.
                httpResponseEntyCallBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status closes the response and reports the HTTP status message as the
                // error text.
                if (!response.isSuccessful()) {
                    response.close();
                    httpResponseEntyCallBack.onResponse(StateCode.ERROR_FAIL, 0, 0, response.message(), null);
                    return;
                }
                // The stream is read in chunks below, so large packages are never held in memory.
                InputStream is = response.body().byteStream();
                // contentLength is -1 when the server gives no length, which the progress formula
                // below treats as 0%.
                long totalLength = response.body().contentLength();
                // Packages go into a ClockDial folder under FileUtils.getDownLoadPath().
                String downloadFolder = FileUtils.getDownLoadPath()+"/ClockDial";
                File downloadFile = new File(downloadFolder);
                // Creates the whole folder chain when it is missing.
                if (!downloadFile.exists()) {
                    downloadFile.mkdirs();
                }
                String[] urlSplit = url.split("/");
                String downloadPath = FileUtils.getDownLoadPath()+"/ClockDial/"+urlSplit[urlSplit.length - 1];
                File file = new File(downloadPath);
                if (!file.exists()) {
                    file.createNewFile();
                }
                // FileOutputStream truncates an existing file, so downloading the same URL again
                // overwrites the earlier copy.
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    //存储到本地数据
                    byte[] buffer = new byte[1024];
                    // len holds each chunk's byte count and progress the current percent.
                    int len = 0, progress;
                    long curLength = 0;
                    // read returns -1 at end of stream, which ends the loop.
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        // Running total of bytes written.
                        curLength += len;
                        // Multiplying in long before the cast keeps large files from overflowing;
                        // for example 300000 of 1200000 bytes gives 30000000 / 1200000 = 25.
                        progress = totalLength > 0 ? (int) (100 * curLength / totalLength) : 0;
                        Log.d(TAG, "checkVersionUpdate: " + progress + "%");
                        // Fires once per 1 KB chunk with code HTTP_PROGRESS, the percent in the
                        // third argument, the total length as text and "" as data, so callers see
                        // many progress calls.
                        httpResponseEntyCallBack.onResponse(StateCode.HTTP_PROGRESS, 0, progress, totalLength+"", "");
                    }
                } catch (IOException e) {
                    // On a read or write error the partial file is removed and ERROR_FAIL is
                    // reported; the finally block still closes both streams before the return.
                    file.delete();
                    httpResponseEntyCallBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                    return;
                } finally {
                    // Streams are closed on every path out of the copy loop.
                    is.close();
                    fos.close();
                }
                // Success reports progress 100 and the total length as text; the saved path is not
                // passed, so callers rebuild it as the download path plus "/ClockDial/" plus the
                // last URL segment.
                httpResponseEntyCallBack.onResponse(StateCode.HTTP_REQUEST_SUCCESS,0,100,totalLength+"","");
            }
        });
    }
}
