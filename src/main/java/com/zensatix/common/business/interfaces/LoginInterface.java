/*
 * Client for the account service. Each public method fills a small JSON object, encrypts its text
 * with AES using a key and IV from string resources, and posts the ciphertext as the single form
 * field params. It then reads the reply's info, retcode and nested retstring fields. Three methods
 * block and return a token string. The others enqueue the call and report a StateCode status plus
 * the raw reply text through HttpResponseEntyCallBack. Logins, refreshes and rebinds store the
 * token, user id, account and app key in SharedPreferencesUser and SharedPreferencesNet, and later
 * calls read them back, so getSmsCode must run before checkCode or mobileLogin, and a login must
 * run before logout, deletion or password change.
 */
package com.zensatix.common.business.interfaces;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zensatix.common.BaseInterface;
import com.zensatix.common.R;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.net.tool.AESUtils;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.net.tool.UrlManage;
import com.zensatix.common.shared.SharedPreferencesNet;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: LoginInterface
 * @Description: 登陆接口
 */
public class LoginInterface extends BaseInterface {
    private static final String TAG = "LoginInterface";
    /**
     * Application context, used for string resources (AES key, AES IV, endpoint ids) and for
     * UrlManage host lookup. Most preference reads and writes go through the static
     * AppConfig.mContext instead; one write in login uses this field.
     */
    private final Context mContext;

    /**
     * Keeps the application context rather than the one passed in. The anonymous callbacks created
     * below hold a reference to this object, so an Activity given here is not kept alive by
     * pending requests.
     */
    public LoginInterface(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * 云端登录
     *
     * @param account 账号
     */
    public String getTokenSyn(String account) {
        // Blocking password login that uses the stored password and the stored channel id. The
        // call runs on the calling thread, so it must not be invoked from Android's main thread.
        // Returns the new token, or the empty string after any network error, unparsable reply or
        // reply without a token.
        String token = "";
        // A new client is built for every call; no client, connection pool or dispatcher is shared
        // between the methods of this class.
        OkHttpClient client = new OkHttpClient();
        JSONObject jsonObject = new JSONObject();
        try {
            // Every request here that carries platformid uses this same literal, except
            // changeLoginFirstState, which takes platformid as a parameter.
            jsonObject.put("platformid", "FDHP001");
            jsonObject.put("account", account);
            // The password is read from SharedPreferencesUser.USER_PASSWORD rather than passed in;
            // login writes null to that key once it receives a user id.
            jsonObject.put("password", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_PASSWORD));
            jsonObject.put("channelid", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.CHANNEL_ID));
            String json = jsonObject.toString();
            // getBytes uses the platform default charset, UTF-8 on Android. The resulting
            // ciphertext string is the only thing sent in the body; none of the JSON fields travel
            // in clear.
            String encrypt = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            FormBody body = new FormBody.Builder()
                    .add("params", encrypt)
                    .build();
            // Endpoint URL is built by UrlManage from the account host and the resource id; login
            // posts to the same http_account_login resource.
            String url = UrlManage.getAccountHost(mContext, R.string.http_account_login);
            LoggerUtil.i(TAG, "getTokenSyn: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();
            // execute blocks until a reply arrives or throws IOException, which the outer catch
            // handles, so a dropped connection ends with the empty token.
            Response response = client.newCall(request).execute();
            if (response != null) {
                // string() reads the whole body into memory and closes it, so resp is the only
                // copy and the body cannot be read a second time.
                String resp = response.body().string();
                LoggerUtil.i(TAG, "getTokenSyn: resp--->" + resp, "net/status.txt", false);
                // An empty body skips all parsing and returns the empty token.
                if (!TextUtils.isEmpty(resp)) {
                    try {
                        JSONObject response_json = new JSONObject(resp);
                        String info = response_json.optString("info");
                        if (info != null) {
                            if (info.equals("successful")) {
                            }
                        }

                        // retstring holds a second JSON document that is parsed on its own. Only a
                        // non-empty token inside it is accepted, whatever the info field says.
                        String retstring = response_json.optString("retstring");
                        if (!CommonUtils.isEmtype(retstring)) {
                            JSONObject retJson = new JSONObject(retstring);

                            if (!CommonUtils.isEmtype(retJson.optString("token"))) {

                                token = retJson.optString("token");
                                // The token is stored only when the reply had one. A failed login
                                // therefore keeps the previously stored token, which refreshToken
                                // and refreshTokenSyn later send as their plain token field.
                                SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN, retJson.optString("token"));
                            }

                        }

                    } catch (JSONException e) {
                        // A reply that is not valid JSON lands here before token is set, so the
                        // method returns the empty string.
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            // Network failures stop here; the method never throws and reports failure only through
            // the empty return value.
            e.printStackTrace();
        } catch (JSONException e) {
            // Reached only if building the request JSON fails, before anything is sent.
            e.printStackTrace();
        }
        return token;
    }

    /**
     * 云端登录
     *
     * @param account 账号
     */
    public String getTokenSyn(String account, String channelid) {
        // Blocking login without a password, posted to http_moblie_login_nocode. Like the
        // one-argument form, it must run off the main thread and returns the empty string on any
        // failure.
        String token = "";
        OkHttpClient client = new OkHttpClient();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platformid", "FDHP001");
            jsonObject.put("account", account);
            // A null channelid falls back to the stored CHANNEL_ID. An empty string is not null
            // and is sent as given.
            if (channelid != null) {
                jsonObject.put("channelid", channelid);
            } else {
                jsonObject.put("channelid", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.CHANNEL_ID));
            }
            String json = jsonObject.toString();
            String encrypt = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            FormBody body = new FormBody.Builder()
                    .add("params", encrypt)
                    .build();
            // A different endpoint from the one-argument form, matching a request that carries no
            // password field.
            String url = UrlManage.getAccountHost(mContext, R.string.http_moblie_login_nocode);
            LoggerUtil.i(TAG, "getTokenSyn: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();
            // Blocks the calling thread; an IOException here skips all parsing and returns the
            // empty token.
            Response response = client.newCall(request).execute();
            if (response != null) {
                String resp = response.body().string();
                LoggerUtil.i(TAG, "getTokenSyn: resp--->" + resp, "net/status.txt", false);
                if (!TextUtils.isEmpty(resp)) {
                    try {
                        JSONObject response_json = new JSONObject(resp);
                        String info = response_json.optString("info");
                        if (info != null) {
                            if (info.equals("successful")) {
                            }
                        }

                        // Same extraction as the one-argument form: retstring must be non-empty,
                        // must parse, and must hold a non-empty token.
                        String retstring = response_json.optString("retstring");
                        if (!CommonUtils.isEmtype(retstring)) {
                            JSONObject retJson = new JSONObject(retstring);
                            if (!CommonUtils.isEmtype(retJson.optString("token"))) {
                                token = retJson.optString("token");

                                // Overwrites the stored token only when a new one came back.
                                SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN, retJson.optString("token"));
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * 刷新token
     *
     * @param token
     */
    public String refreshTokenSyn(String token) {
        // Blocking token refresh. Returns the replacement token, or the empty string when the call
        // fails or the reply has no token; in that case the stored token is left unchanged.
        String the_new_token = "";
        OkHttpClient client = new OkHttpClient();
        JSONObject jsonObject = new JSONObject();
        try {
            // The given token goes inside the encrypted params, while the stored USER_TOKEN is
            // added as a plain form field below. The two differ if the caller passes a token other
            // than the stored one.
            jsonObject.put("token", token);
            String json = jsonObject.toString();
            String encrypt = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            // The body has two fields, the encrypted params and the stored token in clear text.
            FormBody body = new FormBody.Builder()
                    .add("params", encrypt)
                    .add("token", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))
                    .build();
            // Same endpoint as the asynchronous refreshToken.
            String url = UrlManage.getAccountHost(mContext, R.string.http_token_refresh);
            LoggerUtil.i(TAG, "refreshTokenSyn: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();
            // Blocks; call this from a worker thread.
            Response response = client.newCall(request).execute();
            if (response != null) {
                String resp = response.body().string();
                LoggerUtil.i(TAG, "refreshTokenSyn: resp--->" + resp, "net/status.txt", false);
                if (!TextUtils.isEmpty(resp)) {
                    try {
                        JSONObject response_json = new JSONObject(resp);
                        String info = response_json.optString("info");
                        if (info != null) {
                            if (info.equals("successful")) {
                            }
                        }

                        // Only a non-empty token inside retstring counts as a successful refresh;
                        // info and retcode are not consulted.
                        String retstring = response_json.optString("retstring");
                        if (!CommonUtils.isEmtype(retstring)) {
                            JSONObject retJson = new JSONObject(retstring);
                            if (!CommonUtils.isEmtype(retJson.optString("token"))) {
                                the_new_token = retJson.optString("token");
                                // Stores the replacement so the next request's token form field
                                // carries it.
                                SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN, retJson.optString("token"));
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The empty string tells the caller that no new token was obtained.
        return the_new_token;
    }

    /**
     * 刷新token
     *
     * @param token
     */
    public void refreshToken(String token, HttpResponseEntyCallBack<String> callBack) {
        // Asynchronous refresh. The request matches refreshTokenSyn except for the User-Agent
        // header, and the reply is sorted into success, token timeout or failure for the callback.
        OkHttpClient client = new OkHttpClient();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            String json = jsonObject.toString();
            String encrypt = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());

            FormBody body = new FormBody.Builder()
                    .add("params", encrypt)
                    .add("token", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))
                    .build();
            String url = UrlManage.getAccountHost(mContext, R.string.http_token_refresh);
            LoggerUtil.i(TAG, "refreshToken: url--->" + url, "net/status.txt", false);
            // removeHeader followed by addHeader leaves a single User-Agent value from
            // CommonUtils.getUserAgentInfo on this request.
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", CommonUtils.getUserAgentInfo())
                    .post(body)
                    .build();
            // enqueue returns at once. Callback methods later run on an OkHttp worker thread, not
            // the caller's thread, so any UI work in HttpResponseEntyCallBack must be posted back
            // by the receiver.
            Call call = client.newCall(request);
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "refreshToken-onFailure: " + e.getMessage(), "net/status.txt", false);
                    // Network failure: status ERROR_FAIL, the exception message in place of the
                    // reply text, and null data.
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // An IOException while reading the body is not caught here; it leaves
                    // onResponse, and this method sends no callBack status for it.
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "refreshToken-onResponse: resp--->" + resp, "net/status.txt", false);
                    String retcode = "";
                    // Status starts as ERROR_FAIL. It changes only when the body is non-empty,
                    // parses, and matches one of the cases below.
                    int callBackStatus = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        JSONObject json_main = null;
                        try {
                            json_main = new JSONObject(resp);
                            String info = json_main.optString("info");
                            retcode = json_main.optString("retcode");

                            // info is tested first, so a reply with info successful counts as
                            // success even if its retcode is one of the two token codes.
                            if (info != null && info.equals("successful")) {
                                callBackStatus = StateCode.HTTP_REQUEST_SUCCESS;
                            } else if (!CommonUtils.isEmtype(retcode)
                                    && (retcode.equals("400134") || retcode.equals("400135"))) {
                                // token 无效或已过期
                                callBackStatus = StateCode.HTTP_TOKEN_TIMEOUT;
                            }

                            // The stored token and refresh timestamp are updated whenever
                            // retstring is non-empty and parses, independently of the status
                            // chosen above.
                            String retstring = json_main.optString("retstring");
                            if (!CommonUtils.isEmtype(retstring)) {
                                JSONObject retJson = new JSONObject(retstring);

                                if (!CommonUtils.isEmtype(retJson.optString("token"))) {
                                    // Only a non-empty token replaces the stored one.
                                    SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN, retJson.optString("token"));
                                }

                                // Stored in whole seconds by integer division; for example,
                                // 5432100 ms becomes 5432 s. It is written even when retstring
                                // held no token.
                                SharedPreferencesUser.setSharedLongData(AppConfig.mContext, SharedPreferencesUser.REFRESH_TOKEN_TIMESTAMP, System.currentTimeMillis() / 1000);
                            }
                        } catch (JSONException e) {
                            // A parse failure keeps the status reached so far. If info was
                            // successful and retstring is malformed, the callback still reports
                            // success, but nothing is stored.
                            e.printStackTrace();
                        }
                    }
                    // The raw reply text is always passed on, whatever the status.
                    callBack.onResponse(callBackStatus, 0, 0, resp, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions raised while preparing or enqueuing are reported synchronously on the
            // calling thread, whereas network results arrive later on OkHttp's thread. Callers
            // must handle both.
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }

    /**
     * 发送验证码
     *
     * @param phone    手机号码
     * @param sms_type 验证码类型
     */
    public void getSmsCode(String phone, String sms_type, HttpResponseEntyCallBack<String> callback) {
        // Requests an SMS code for phone with the given sms_type. The reply may also carry an app
        // key, which is stored for checkCode and mobileLogin.
        OkHttpClient client = new OkHttpClient();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("sms_type", sms_type);
            String json = jsonObject.toString();
            String encrypt = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY),
                    mContext.getString(R.string.AES_SERVICE_IV),
                    json.getBytes());
            FormBody body = new FormBody.Builder()
                    .add("params", encrypt)
                    .build();
            // Uses the common host rather than the account host, as checkCode does.
            String url = UrlManage.getCommonHost(mContext, R.string.http_sms_send);
            LoggerUtil.i(TAG, "getSmsCode: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(body)
                    .build();
            Call call = client.newCall(request);
            // Both callback paths end in exactly one callback.onResponse call, except when reading
            // the body throws.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "getSmsCode：onFailure--->" + e.getMessage(), "net/status.txt", false);
                    // On failure the string argument holds the exception message; on a reply it
                    // holds the body text. The status tells the two apart.
                    callback.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "getSmsCode：onResponse--->" + resp, "net/status.txt", false);

                    // Starts at ERROR_FAIL. Retcode 400133 moves it to NET_REQUEST_ERROR, and info
                    // successful, checked second, overrides either value.
                    int callBackStatus = StateCode.ERROR_FAIL;

                    if (!TextUtils.isEmpty(resp)) {
                        JSONObject json_main = null;
                        try {
                            json_main = new JSONObject(resp);
                            String info = json_main.optString("info");
                            String retcode = json_main.optString("retcode");
                            Log.d(TAG, "retcode: " + retcode);
                            if (retcode != null) {
                                if (retcode.equals("400133")) {
                                    callBackStatus = StateCode.NET_REQUEST_ERROR;
                                }
                            }

                            if (info != null) {
                                if (info.equals("successful")) {
                                    callBackStatus = StateCode.HTTP_REQUEST_SUCCESS;
                                }
                            }

                            // The app key is read from retstring.aliyun.appkey. It is stored only
                            // when the aliyun object exists, replacing any earlier key.
                            String retstring = json_main.optString("retstring");
                            if (!CommonUtils.isEmtype(retstring)) {
                                JSONObject jsonObject1 = new JSONObject(retstring);
                                JSONObject aliYun = jsonObject1.optJSONObject("aliyun");
                                if (aliYun != null) {
                                    String appkey = aliYun.optString("appkey");
                                    // An aliyun object without appkey stores the empty string.
                                    // checkCode sends this value as appkey and mobileLogin as
                                    // authkey, so a code must be requested before it is checked or
                                    // used to log in.
                                    SharedPreferencesNet.setSharedStringData(AppConfig.mContext, SharedPreferencesNet.HTTP_NET_APP_KEY, appkey);
                                }
                            }
                        } catch (JSONException e) {
                            // A parse failure after the status checks keeps that status, but no
                            // app key is stored.
                            e.printStackTrace();
                        }
                    }
                    // The callback receives the raw text whether or not a key was stored.
                    callback.onResponse(callBackStatus, 0, 0, resp, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }

    /**
     * 检查验证码
     *
     * @param phone 手机号
     * @param code  验证码
     */
    public void checkCode(String phone, String code, HttpResponseEntyCallBack<String> callback) {
        // Verifies an SMS code for phone. Success depends only on info being successful, and
        // nothing is written to preferences.
        OkHttpClient client = new OkHttpClient();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("code", code);
            // Sends the app key stored by getSmsCode. If no earlier reply contained aliyun, this
            // is whatever the preference currently holds.
            jsonObject.put("appkey", SharedPreferencesNet.getSharedStringData(AppConfig.mContext, SharedPreferencesNet.HTTP_NET_APP_KEY));
            String json = jsonObject.toString();
            String encrypt = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            FormBody body = new FormBody.Builder()
                    .add("params", encrypt)
                    .build();
            String url = UrlManage.getCommonHost(mContext, R.string.http_sms_check);
            LoggerUtil.i(TAG, "checkCode: url--->" + url);
            Log.i(TAG, "checkCode: url--->");
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(body)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "checkCode：onFailure--->" + e.getMessage(), "net/status.txt", false);
                    Log.i(TAG, "checkCode：onFailure--->" + e.getMessage());
                    // Failure path mirrors the other asynchronous methods: ERROR_FAIL, the
                    // exception message, and null data.
                    callback.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    Log.i(TAG, "checkCode-onResponse: resp--->" + resp);
                    LoggerUtil.i(TAG, "checkCode-onResponse: resp--->" + resp, "net/status.txt", false);
                    int callBackStatus = StateCode.ERROR_FAIL;

                    if (!TextUtils.isEmpty(resp)) {
                        JSONObject json_main = null;
                        try {
                            json_main = new JSONObject(resp);

                            String info = json_main.optString("info");

                            // Only the exact, case-sensitive info text successful gives
                            // HTTP_REQUEST_SUCCESS. Every other reply, including one that fails to
                            // parse, is ERROR_FAIL.
                            if (info != null) {
                                if (info.equals("successful")) {
                                    callBackStatus = StateCode.HTTP_REQUEST_SUCCESS;
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The caller receives the raw text and must read any further detail from it.
                    callback.onResponse(callBackStatus, 0, 0, resp, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }

    /**
     * 验证码登录
     *
     * @param phone   手机号码
     * @param smsCode 验证码
     */
    public void mobileLogin(final String phone, String smsCode, HttpResponseEntyCallBack<UserInfo> callBack) {
        // SMS-code login. It sends the phone as account with the code and the stored app key. When
        // the reply carries a user id, it stores id, account, token and two flags and passes a
        // UserInfo to the callback.
        OkHttpClient client = new OkHttpClient();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platformid", "FDHP001");
            // appid and userid are fixed literals in this request, not read from preferences.
            jsonObject.put("appid", "YOUR_APP_ID");
            jsonObject.put("userid", "12345");
            jsonObject.put("account", phone);
            jsonObject.put("sms_code", smsCode);
            // authkey is the app key stored by getSmsCode.
            jsonObject.put("authkey", SharedPreferencesNet.getSharedStringData(AppConfig.mContext, SharedPreferencesNet.HTTP_NET_APP_KEY));
            String json = jsonObject.toString();
            String encrypt = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            FormBody body = new FormBody.Builder()
                    .add("params", encrypt)
                    .build();
            // A different endpoint from the one used by getTokenSyn's password-free form.
            String url = UrlManage.getAccountHost(mContext, R.string.http_moblie_login);
            LoggerUtil.i(TAG, "mobileLogin: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "mobileLogin-onFailure: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "mobileLogin-onResponse: resp--->" + resp, "net/status.txt", false);
                    // user stays null and the status stays ERROR_FAIL unless the reply supplies a
                    // user id.
                    UserInfo user = null;
                    int callBackStatus = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        JSONObject respJson = null;
                        try {
                            respJson = new JSONObject(resp);
                            String info = respJson.optString("info");
                            // Read as an int: a missing or non-numeric retcode gives 0, and a
                            // numeric string such as "12" is converted to 12.
                            int retcode = respJson.optInt("retcode");
                            LoggerUtil.i(TAG, "code: " + info, "net/status.txt", false);
                            if (info != null) {
                                if (info.equals("successful")) {
                                    LoggerUtil.i(TAG, "HTTP_REQUEST_SUCCESS: ", "net/status.txt", false);
                                }
                            }
                            // Two retcodes map to SMS_CODE_EXPIRES. A user id later in retstring
                            // still overrides this with success, because that check runs
                            // afterwards.
                            if (400139 == retcode) {
                                callBackStatus = StateCode.SMS_CODE_EXPIRES;
                            }
                            if (401164 == retcode) {
                                callBackStatus = StateCode.SMS_CODE_EXPIRES;
                            }
                            String retstring = respJson.optString("retstring");
                            if (!CommonUtils.isEmtype(retstring)) {
                                JSONObject retJson = new JSONObject(retstring);
                                // isNewUser and isLLM are written only when their keys are
                                // present, so an absent key leaves the previously stored value in
                                // place. Malformed values become 0 or false.
                                if (retJson.has("isNewUser")) {
                                    SharedPreferencesUser.setSharedIntData(AppConfig.mContext, SharedPreferencesUser.USER_LOGIN_NEW_USER, retJson.optInt("isNewUser"));
                                }
                                if (retJson.has("isLLM")) {
                                    SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.IS_AI_LLM, retJson.optBoolean("isLLM"));
                                }
                                // A non-empty userid is what makes this login successful; info is
                                // only logged.
                                if (!CommonUtils.isEmtype(retJson.optString("userid"))) {
                                    callBackStatus = StateCode.HTTP_REQUEST_SUCCESS;
                                    user = new UserInfo();
                                    user.setUserId(retJson.optString("userid"));
                                    // The UserInfo number is the phone that was sent. The stored
                                    // USER_ACCOUNT, written next, comes from the reply's account
                                    // field and is the empty string if the reply has none.
                                    user.setNumber(phone);
                                    SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID, retJson.optString("userid"));
                                    // 保存账号
                                    SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ACCOUNT, retJson.optString("account"));

                                }
                                // The token is stored whenever present, even if no user id came
                                // back and the status remains ERROR_FAIL or SMS_CODE_EXPIRES.
                                if (!CommonUtils.isEmtype(retJson.optString("token"))) {
                                    SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN, retJson.optString("token"));
                                }
                            }

                        } catch (JSONException e) {
                            // A parse failure keeps whatever status and user were set before it.
                            e.printStackTrace();
                        }
                    }
                    // user is non-null only together with HTTP_REQUEST_SUCCESS.
                    callBack.onResponse(callBackStatus, 0, 0, resp, user);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }

    /**
     * 检查账号
     *
     * @param account 账号
     */
    public void checkAccount(final String account, HttpResponseEntyCallBack<String> callBack) {
        // Asks whether an account exists. The callback gets success, ACCOUNT_NOT_EXIST for the
        // exact info text account not exist, or ERROR_FAIL for anything else.
        OkHttpClient client = new OkHttpClient();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platformid", "FDHP001");
            jsonObject.put("account", account);

            String json = jsonObject.toString();
            String encrypt = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY),
                    mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());

            FormBody body = new FormBody.Builder()
                    .add("params", encrypt)
                    .build();
            // Endpoint resource http_check_account on the account host.
            String url = UrlManage.getAccountHost(mContext, R.string.http_check_account);
            LoggerUtil.i(TAG, "checkAccount: --------->url:" + url, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(body)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "checkAccount-onFailure: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "checkAccount-onResponse: resp--->" + resp, "net/status.txt", false);
                    // An empty body or a reply that fails to parse stays at ERROR_FAIL.
                    int callBackStatus = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        JSONObject respJson = null;
                        try {
                            respJson = new JSONObject(resp);
                            String info = respJson.optString("info");
                            if (info != null) {
                                // The else branch can only see a non-successful info, so the two
                                // outcomes are exclusive, and both matches are exact and
                                // case-sensitive.
                                if (info.equals("successful")) {
                                    callBackStatus = StateCode.HTTP_REQUEST_SUCCESS;
                                } else if (info != null && info.equals("account not exist")) {
                                    callBackStatus = StateCode.ACCOUNT_NOT_EXIST;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    callBack.onResponse(callBackStatus, 0, 0, resp, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }

    /**
     * 账号注销
     */
    public void delAccount(String flag, HttpResponseEntyCallBack<String> callBack) {
        // Account deletion for the stored USER_ID with a caller-supplied flag. Success is decided
        // by retcode 200100 alone; info is ignored, and no stored token, id or account is cleared
        // here.
        OkHttpClient client = new OkHttpClient();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platformid", "FDHP001");
            jsonObject.put("appid", "YOUR_APP_ID");
            // The user id comes from the last login that stored USER_ID; before any login it is
            // whatever the preference holds.
            jsonObject.put("userid", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID));
            jsonObject.put("flag", flag);

            String json = jsonObject.toString();
            String encrypt = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            FormBody body = new FormBody.Builder()
                    .add("params", encrypt)
                    .build();
            String url = UrlManage.getAccountHost(mContext, R.string.http_login_cancle);
            LoggerUtil.i(TAG, "delAccount: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.e(TAG, "delAccount-onFailure: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "delAccount-onResponse: resp--->" + resp, "net/status.txt", false);
                    int callBackStatus = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        JSONObject respJson = null;
                        try {
                            respJson = new JSONObject(resp);
                            // optInt gives 0 for a missing retcode, which does not equal 200100
                            // and so yields ERROR_FAIL.
                            int retcode = respJson.optInt("retcode");
                            if (200100 == retcode) {
                                callBackStatus = StateCode.HTTP_REQUEST_SUCCESS;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    callBack.onResponse(callBackStatus, 0, 0, resp, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }

    /**
     * 账号退出
     */
    public void loginout(HttpResponseEntyCallBack<String> callBack) {
        // Logs out the stored USER_ID. The stored token, id and account are left untouched;
        // clearing them is up to the caller.
        OkHttpClient client = new OkHttpClient();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platformid", "FDHP001");
            jsonObject.put("userid", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID));

            String json = jsonObject.toString();
            String encrypt = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            FormBody body = new FormBody.Builder()
                    .add("params", encrypt)
                    .build();
            String url = UrlManage.getAccountHost(mContext, R.string.http_logout);
            LoggerUtil.i(TAG, "getSmsCode: --------->url:" + url, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "loginout-onFailure: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "loginout-onResponse: resp--->" + resp, "net/status.txt", false);
                    // Either info successful or retcode 401108 counts as success; anything else,
                    // including an empty or unparsable body, is ERROR_FAIL.
                    int callBackStatus = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        JSONObject respJson = null;
                        try {
                            respJson = new JSONObject(resp);
                            String info = respJson.optString("info");
                            int retcode = respJson.optInt("retcode");
                            if (info != null) {
                                if (info.equals("successful")) {
                                    callBackStatus = StateCode.HTTP_REQUEST_SUCCESS;
                                }
                            }
                            // Checked after info and independently of it, so 401108 gives success
                            // even when info says something else.
                            if (401108 == retcode) {
                                callBackStatus = StateCode.HTTP_REQUEST_SUCCESS;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // On a reply the data argument is an empty string, whereas every failure path
                    // passes null.
                    callBack.onResponse(callBackStatus, 0, 0, resp, "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }
    /**
     * 更改用户登录状态
     */
    public void changeLoginFirstState(String platformid, String userId, int loginFirst, HttpResponseEntyCallBack<String> callBack) {
        // Sends the caller's platformid, user id and loginfirst value, all taken from parameters
        // rather than preferences.
        OkHttpClient client = new OkHttpClient();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platformid", platformid);
            jsonObject.put("userid", userId);
            // loginfirst is sent as a JSON number.
            jsonObject.put("loginfirst", loginFirst);
            String json = jsonObject.toString();
            String encrypt = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            FormBody body = new FormBody.Builder()
                    .add("params", encrypt)
                    .build();
            String url = UrlManage.getAccountHost(mContext, R.string.http_login_update_state);
            LoggerUtil.i(TAG, "changeLoginFirstState: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "changeLoginFirstState-onFailure: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "changeLoginFirstState-onResponse: resp--->" + resp, "net/status.txt", false);
                    // Success when info is successful, or when retcode is 503110 or 401108. The
                    // three checks are independent, so any one is enough.
                    int callBackStatus = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        JSONObject respJson = null;
                        try {
                            respJson = new JSONObject(resp);
                            String info = respJson.optString("info");
                            // A missing retcode reads as 0 and matches neither code, leaving the
                            // decision to info.
                            int retcode = respJson.optInt("retcode");
                            if (info != null) {
                                if (info.equals("successful")) {
                                    callBackStatus = StateCode.HTTP_REQUEST_SUCCESS;
                                }
                            }
                            if (503110 == retcode) {
                                callBackStatus = StateCode.HTTP_REQUEST_SUCCESS;
                            }
                            if (401108 == retcode) {
                                callBackStatus = StateCode.HTTP_REQUEST_SUCCESS;
                            }
                            respJson.optString("retstring");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    callBack.onResponse(callBackStatus, 0, 0, resp, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }

    /**
     * 更改账号的绑定手机号
     *
     * @param phone 手机号
     */
    public void changeAccountBind(final String phone, HttpResponseEntyCallBack<String> callBack) {
        // Rebinds the stored USER_ID to a new mobile number. On success the number also becomes
        // the stored USER_ACCOUNT, which changePassword and cheackAcountIsRegister read.
        OkHttpClient client = new OkHttpClient();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platformid", "FDHP001");
            jsonObject.put("appid", "YOUR_APP_ID");
            jsonObject.put("userid", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID));
            // The new number travels as mobile, not account.
            jsonObject.put("mobile", phone);

            String json = jsonObject.toString();
            String encrypt = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            FormBody body = new FormBody.Builder()
                    .add("params", encrypt)
                    .build();
            String url = UrlManage.getAccountHost(mContext, R.string.http_login_update_mobile);
            LoggerUtil.i(TAG, "changeAccountBind: --------->url:" + url, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "changeAccountBind-onFailure: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "changeAccountBind-onResponse: resp--->" + resp, "net/status.txt", false);
                    // Three outcomes: success, ACCOUNT_HAS_BEEN_EXIST when the number is taken, or
                    // ERROR_FAIL.
                    int callBackStatus = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        JSONObject respJson = null;
                        try {
                            respJson = new JSONObject(resp);
                            String info = respJson.optString("info");


                            // isEmtype guards the comparisons. The two "already registered"
                            // messages are matched by prefix, so any text after them still maps to
                            // ACCOUNT_HAS_BEEN_EXIST.
                            if (!CommonUtils.isEmtype(info)) {
                                if (info.equals("successful")) {
                                    callBackStatus = StateCode.HTTP_REQUEST_SUCCESS;
                                    // 保存账号
                                    SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ACCOUNT, phone);
                                } else if (info.startsWith("account has been exist") ||
                                        info.startsWith("The mobile has been registered")) {
                                    callBackStatus = StateCode.ACCOUNT_HAS_BEEN_EXIST;
                                }
                            }

                            CommonUtils.isEmtype(respJson.optString("retstring"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    callBack.onResponse(callBackStatus, 0, 0, resp, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }

    /**
     * 检查登录状态
     *
     */
    public void loginStatus(HttpResponseEntyCallBack<String> callBack) {

        // Checks login state for the stored USER_ID and CHANNEL_ID. Only retcode 401106 is
        // reported as success; every other reply is ERROR_FAIL.
        OkHttpClient client = new OkHttpClient();
        JSONObject jsonObject = new JSONObject();
        try {
            // This request carries appid but no platformid, unlike most others here.
            jsonObject.put("appid", "YOUR_APP_ID");
            jsonObject.put("userid", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID));
            jsonObject.put("channelid", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.CHANNEL_ID));

            String json = jsonObject.toString();
            String encrypt = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            FormBody body = new FormBody.Builder()
                    .add("params", encrypt)
                    .build();
            String url = UrlManage.getAccountHost(mContext, R.string.http_login_cancle);
            Log.i(TAG, "loginStatus: url--->" + url);
            LoggerUtil.i(TAG, "loginStatus: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i(TAG, "loginStatus-onFailure: " + e.getMessage());
                    LoggerUtil.e(TAG, "loginStatus-onFailure: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    Log.i(TAG, "loginStatus-onResponse: resp--->" + resp);
                    LoggerUtil.i(TAG, "loginStatus-onResponse: resp--->" + resp, "net/status.txt", false);
                    // info is not read; the decision rests on the integer retcode, which reads as
                    // 0 when missing.
                    int callBackStatus = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        JSONObject respJson = null;
                        try {
                            respJson = new JSONObject(resp);
                            int retcode = respJson.optInt("retcode");
                            if (401106 == retcode) {
                                callBackStatus = StateCode.HTTP_REQUEST_SUCCESS;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    callBack.onResponse(callBackStatus, 0, 0, resp, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }

    /**
     * 判断账号是否已经登录
     *
     * @param account3rd 账号
     */
    public void checkAcountIsLogin(String account3rd, HttpResponseEntyCallBack<String> callBack) {

        // Asks whether account3rd is currently logged in. Retcode 200100 maps to the literal
        // status 401100, retcode 401108 to HTTP_REQUEST_SUCCESS, and anything else to ERROR_FAIL.
        OkHttpClient client = new OkHttpClient();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platformid", "FDHP001");
            // The account comes from the parameter, not from preferences.
            jsonObject.put("account", account3rd);

            String json = jsonObject.toString();
            String encrypt = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            FormBody body = new FormBody.Builder()
                    .add("params", encrypt)
                    .build();
            String url = UrlManage.getAccountHost(mContext, R.string.http_login_is_login);
            Log.i(TAG, "cheackAcountIsLogin: url--->" + url);
            LoggerUtil.i(TAG, "cheackAcountIsLogin: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i(TAG, "cheackAcountIsLogin-onFailure: " + e.getMessage());
                    LoggerUtil.e(TAG, "cheackAcountIsLogin-onFailure: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    Log.i(TAG, "cheackAcountIsLogin-onResponse: resp--->" + resp);
                    LoggerUtil.i(TAG, "cheackAcountIsLogin-onResponse: resp--->" + resp, "net/status.txt", false);
                    int callBackStatus = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        JSONObject respJson = null;
                        try {
                            respJson = new JSONObject(resp);
                            int retcode = respJson.optInt("retcode");
                            if (200100 == retcode) {
                                // A raw number rather than a StateCode constant; callers must
                                // compare the status against 401100 directly.
                                callBackStatus = 401100;
                            } else if (401108 == retcode) {
                                callBackStatus = StateCode.HTTP_REQUEST_SUCCESS;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    callBack.onResponse(callBackStatus, 0, 0, resp, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }

    /**
     * 判断当前账号是否是已经注册的
     */
    public void cheackAcountIsRegister(HttpResponseEntyCallBack<String> callBack) {

        // Checks registration of the stored USER_ACCOUNT, so the result reflects the most recent
        // login or rebind that wrote that key. Retcode 401106 is success.
        OkHttpClient client = new OkHttpClient();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platformid", "FDHP001");
            // Before any login or rebind this is whatever the preference holds.
            jsonObject.put("account", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ACCOUNT));

            String json = jsonObject.toString();
            String encrypt = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY),
                    mContext.getString(R.string.AES_SERVICE_IV),
                    json.getBytes());
            FormBody body = new FormBody.Builder()
                    .add("params", encrypt)
                    .build();
            String url = UrlManage.getAccountHost(mContext, R.string.http_login_is_register);
            Log.i(TAG, "cheackAcountIsRegister: url--->" + url);
            LoggerUtil.i(TAG, "cheackAcountIsRegister: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    Log.i(TAG, "cheackAcountIsRegister-onFailure: " + e.getMessage());
                    LoggerUtil.e(TAG, "cheackAcountIsRegister-onFailure: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    Log.i(TAG, "cheackAcountIsRegister-onResponse: resp--->" + resp);
                    LoggerUtil.i(TAG, "cheackAcountIsRegister-onResponse: resp--->" + resp, "net/status.txt", false);
                    int callBackStatus = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        JSONObject main_json = null;
                        try {
                            main_json = new JSONObject(resp);
                            // A missing retcode reads as 0 and yields ERROR_FAIL.
                            int retcode = main_json.optInt("retcode");
                            if (401106 == retcode) {
                                callBackStatus = StateCode.HTTP_REQUEST_SUCCESS;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    callBack.onResponse(callBackStatus, 0, 0, resp, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }

    /**
     * 修改密码
     *
     * @param new_pwd 密码
     */
    public void changePassword(String new_pwd, HttpResponseEntyCallBack<String> callBack) {
        // Sets a new password for the stored USER_ACCOUNT without sending the old one. Status is
        // success, ACCOUNT_NOT_EXIST or ERROR_FAIL, and the stored USER_PASSWORD is not updated
        // here.
        OkHttpClient client = new OkHttpClient();

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("platformid", "FDHP001");
            jsonObject.put("account", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ACCOUNT));
            // The new password goes only into the encrypted params.
            jsonObject.put("newpassword", new_pwd);

            String json = jsonObject.toString();
            String encrypt = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            FormBody body = new FormBody.Builder()
                    .add("params", encrypt)
                    .build();
            String url = UrlManage.getAccountHost(mContext, R.string.http_account_update_password);
            LoggerUtil.i(TAG, "changePassword: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();
            Call call = client.newCall(request);

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    LoggerUtil.i(TAG, "changePassword-onFailure: " + e.getMessage(), "net/status.txt", false);

                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "changePassword-onResponse: resp--->" + resp, "net/status.txt", false);
                    int callBackStatus = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        JSONObject respJson = null;
                        try {
                            respJson = new JSONObject(resp);

                            String info = respJson.optString("info");

                            // Exclusive, exact matches: successful first, then account not exist;
                            // any other text stays ERROR_FAIL.
                            if (info != null) {
                                if (info.equals("successful")) {
                                    callBackStatus = StateCode.HTTP_REQUEST_SUCCESS;

                                } else if (info != null && info.equals("account not exist")) {
                                    LoggerUtil.i(TAG, "ACCOUNT_NOT_EXIST: ", "net/status.txt", false);
                                    callBackStatus = StateCode.ACCOUNT_NOT_EXIST;
                                }
                            }

                            respJson.optString("retstring");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    callBack.onResponse(callBackStatus, 0, 0, resp, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }

    /**
     * 登入
     *
     * @param phone    手机号码
     * @param password 密码
     */
    public void login(final String phone, final String password, HttpResponseEntyCallBack<UserInfo> callBack) {
        // Password login. It stores the token from retstring. When retstring.userinfo has a user
        // id, it also stores the id and account, clears the stored password and builds a UserInfo;
        // isLLM and loginfirst are stored when present.
        OkHttpClient client = new OkHttpClient();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platformid", "FDHP001");
            jsonObject.put("account", phone);
            jsonObject.put("password", password);
            // channelid is a fixed literal here, whereas getTokenSyn sends the stored CHANNEL_ID.
            jsonObject.put("channelid", "YOUR_CHANNEL_ID");

            String json = jsonObject.toString();
            String encrypt = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            FormBody body = new FormBody.Builder()
                    .add("params", encrypt)
                    .build();
            String url = UrlManage.getAccountHost(mContext, R.string.http_account_login);
            LoggerUtil.i(TAG, "login: url--->" + url, "net/status.txt", false);
            Log.i(TAG, "login: url--->" + url);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "login-onFailure: " + e.getMessage(), "net/status.txt", false);
                    Log.i(TAG, "login-onFailure: " + e.getMessage());
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "login-onResponse: resp--->" + resp, "net/status.txt", false);
                    UserInfo user = null;
                    int callBackStatus = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        JSONObject respJson = null;
                        try {
                            respJson = new JSONObject(resp);

                            String info = respJson.optString("info");
                            // retcode is read as text and compared by calling equals on the
                            // literal, so a missing retcode (empty string) never matches.
                            String retcode = respJson.optString("retcode");
                            // Branches are ordered and exclusive: successful, then account not
                            // exist, then retcode 401102 for PASSWORD_ERR. retcode is consulted
                            // only when info matched neither text.
                            if (info != null) {
                                if (info.equals("successful")) {
                                    callBackStatus = StateCode.HTTP_REQUEST_SUCCESS;
                                } else if (info != null && info.equals("account not exist")) {
                                    LoggerUtil.i(TAG, "ACCOUNT_NOT_EXIST: ", "net/status.txt", false);
                                    callBackStatus = StateCode.ACCOUNT_NOT_EXIST;
                                } else if ("401102".equals(retcode)) {
                                    LoggerUtil.i(TAG, "user password error: ", "net/status.txt", false);
                                    callBackStatus = StateCode.PASSWORD_ERR;

                                }
                            }
                            String retstring = respJson.optString("retstring");
                            if (!CommonUtils.isEmtype(retstring)) {
                                JSONObject retJson = new JSONObject(retstring);

                                // The token is saved whenever present, independent of the status
                                // chosen above.
                                if (!CommonUtils.isEmtype(retJson.optString("token"))) {
                                    SharedPreferencesUser.setSharedStringData(AppConfig.mContext,
                                            SharedPreferencesUser.USER_TOKEN, retJson.optString("token"));
                                }
                                // userinfo is another JSON document inside retstring, so the reply
                                // is parsed at three levels; a malformed level throws and skips
                                // everything after it.
                                if (!CommonUtils.isEmtype(retJson.optString("userinfo"))) {
                                    JSONObject userinfo_json = new JSONObject(retJson.optString("userinfo"));
                                    // Unlike mobileLogin, the success status here comes from info,
                                    // not from the user id, so user can be null even with
                                    // HTTP_REQUEST_SUCCESS when userinfo lacks a userid.
                                    if (!CommonUtils.isEmtype(userinfo_json.optString("userid"))) {
                                        user = new UserInfo();
                                        user.setUserId(userinfo_json.optString("userid"));
                                        user.setNumber(phone);
                                        SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID, userinfo_json.optString("userid"));

                                        // The phone that was sent becomes USER_ACCOUNT, read later
                                        // by changePassword and cheackAcountIsRegister.
                                        SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ACCOUNT, phone);
                                        // Clears the stored password that getTokenSyn(account)
                                        // reads.
                                        SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_PASSWORD, null);

                                    }
                                    // Written only when present, so an absent key keeps the
                                    // earlier stored flag.
                                    if (userinfo_json.has("isLLM")) {
                                        SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.IS_AI_LLM, userinfo_json.optBoolean("isLLM"));
                                    }
                                    if(userinfo_json.has("loginfirst")) {
                                        // The server's loginfirst value is stored, and a second
                                        // key is set to 1 each time loginfirst appears in the
                                        // reply.
                                        SharedPreferencesUser.setSharedIntData(AppConfig.mContext, SharedPreferencesUser.USER_LOGIN_FIRST_TIME, userinfo_json.optInt("loginfirst"));
                                        SharedPreferencesUser.setSharedIntData(mContext, SharedPreferencesUser.USER_LOGIN_FIRST_TIME_TO_SEVER, 1);

                                    }

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // user is non-null only when a user id was found.
                    callBack.onResponse(callBackStatus, 0, 0, resp, user);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }

    /**
     * 注册账号
     */
    public void registerAccount(String mobile, String password, HttpResponseEntyCallBack<String> callback) {

        // Registers mobile with password. Status follows info alone, but this is the only method
        // that passes the reply's numeric retcode, as the third callback argument, so callers can
        // tell failure reasons apart.
        OkHttpClient client = new OkHttpClient();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platformid", "FDHP001");
            jsonObject.put("account", mobile);
            jsonObject.put("password", password);
            String json = jsonObject.toString();
            String encrypt = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            FormBody body = new FormBody.Builder()
                    .add("params", encrypt)
                    .build();
            String url = UrlManage.getAccountHost(mContext, R.string.http_account_register);
            LoggerUtil.i(TAG, "changeLoginFirstState: url--->" + url, "net/status.txt", false);
            Log.i(TAG, "registerAccount: url--->" + url);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "registerAccount-onFailure: " + e.getMessage(), "net/status.txt", false);
                    Log.i(TAG, "registerAccount-onFailure: " + e.getMessage());
                    callback.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "registerAccount-onResponse: resp--->" + resp, "net/status.txt", false);
                    Log.i(TAG, "registerAccount-onResponse: resp--->" + resp);
                    int callBackStatus = StateCode.ERROR_FAIL;
                    // Stays 0 for an empty body, a missing retcode, or a parse error before the
                    // retcode is read.
                    int retcode = 0;
                    if (!TextUtils.isEmpty(resp)) {
                        JSONObject main_json = null;
                        try {
                            main_json = new JSONObject(resp);
                            String info = main_json.optString("info");

                            if (info != null) {
                                if (info.equals("successful")) {
                                    callBackStatus = StateCode.HTTP_REQUEST_SUCCESS;
                                }
                            }

                            // Read first as text so that a missing key leaves retcode at 0. When
                            // present, optInt converts it: "12" or 12 gives 12, while non-numeric
                            // text gives 0.
                            String retcode_ = main_json.optString("retcode");
                            if (!CommonUtils.isEmtype(retcode_)) {
                                retcode = main_json.optInt("retcode");
                            }
                            main_json.optString("retstring");

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }

                    }
                    // The second argument is 0 and the third carries retcode; every other method
                    // passes 0 for both.
                    callback.onResponse(callBackStatus, 0, retcode, resp, null);
                }
            });
        } catch (Exception e) {

            e.printStackTrace();
            // Preparation failures pass 0 as retcode along with the exception message.
            callback.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }
}
