/*
 * Runs four account requests for third-party identities: login or register, binding a phone
 * account to an openid, listing which openids are bound, and unbinding one. Each method builds a
 * JSON object, AES-encrypts its text with the key and IV from string resources, and posts the
 * result as the single form field "params" to a URL from UrlManage.getAccountHost. The methods
 * share state only through preferences. Openids live in SharedPreferencesThree under "wx_openid",
 * "qq_openid" and "weibo_openid", and the account, token, user id and bind flags live in
 * SharedPreferencesUser. For example, threeAccountBind stores the account that
 * onThreeAccountIsbind and threeAccountUnbind later send. Every method returns as soon as the call
 * is enqueued, and the outcome reaches the HttpResponseEntyCallBack later from OkHttp's callback.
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
import com.zensatix.common.shared.SharedPreferencesThree;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 第三方登录注册接口
 */
public class LoginThreeInterface extends BaseInterface {

    /**
     * Tag passed to LoggerUtil for every request and response line, all written to the same
     * "net/status.txt" target.
     */
    private static final String mTAG = "LoginThreeInterface";
    /**
     * Used only to read string resources (AES key, IV, URL ids); preference reads and writes go
     * through AppConfig.mContext instead.
     */
    private final Context mContext;

    public LoginThreeInterface(Context context) {
        // Keeping the application context rather than the caller's context means this object holds
        // no reference to a short-lived component such as an Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * @Description: 第三方登录注册
     */
    public void onThreeLogin(int openIdType, String appid, final HttpResponseEntyCallBack<UserInfo> callBack) {
        // A new client is built for each call, so no connection pool or settings are shared
        // between the four requests.
        OkHttpClient mOkHttpClient = new OkHttpClient();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("platformid", "FDHP001");
            jsonObject.put("appid", appid);
            // openIdType selects the stored openid to send: 1 reads "wx_openid", 2 "qq_openid" and
            // 3 "weibo_openid". Any other value adds no "openid" key, and the request is still
            // sent.
            if (openIdType == 1) {
                jsonObject.put("openid", SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "wx_openid"));
            } else if (openIdType == 2) {
                jsonObject.put("openid", SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "qq_openid"));
            } else if (openIdType == 3) {
                jsonObject.put("openid", SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "weibo_openid"));
            }
            // The channel id is read from user preferences at call time, so it must be stored
            // before login for the server to receive it.
            jsonObject.put("channelid", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.CHANNEL_ID));
            String params = jsonObject.toString();
            LoggerUtil.i("onThreeLogin", "------" + params, "net/status.txt", false);
            // The whole JSON text is encrypted, so the server sees only the encrypted string. The
            // key and IV must match what the account host expects, and the same pair is used by
            // all four methods.
            String enc = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), params.getBytes());
            FormBody body = new FormBody.Builder()
                    .add("params", enc)
                    .build();
            // The endpoint is resolved from the resource id http_login_three against the account
            // host; the other methods differ only in this id and the JSON fields.
            String url = UrlManage.getAccountHost(mContext, R.string.http_login_three);
            LoggerUtil.i(mTAG, "onThreeLogin: --------->url:" + url, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();
            // enqueue runs the request on OkHttp's dispatcher, so onThreeLogin returns immediately
            // and the callback below fires later, off the caller's thread.
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(mTAG, "onThreeLogin-onFailure: " + e.getMessage(), "net/status.txt", false);
                    // On a transport failure the caller gets ERROR_FAIL, zero for both codes, the
                    // exception message in place of the body, and a null entity.
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response resp) throws IOException {
                    int status = StateCode.ERROR_FAIL;
                    int errno = 0;
                    // string() reads and consumes the whole body, so resultStr is the only copy.
                    // The log line below records just its length because the reply carries the
                    // user token.
                    String resultStr = resp.body().string();
                    // 响应中含用户Token，只记录长度
                    LoggerUtil.i(mTAG, "onThreeLogin-onResponse: resp length--->" + (resultStr == null ? 0 : resultStr.length()), "net/status.txt", false);

                    UserInfo userInfo = null;
                    // With an empty body, parsing is skipped: status stays ERROR_FAIL and userInfo
                    // stays null, but the callback below still fires.
                    if (!TextUtils.isEmpty(resultStr)) {
                        try {
                            JSONObject result = new JSONObject(resultStr);
                            int retcode = result.optInt("retcode");
                            // When retcode is 401132 the call is reported as success while the
                            // stored user id and token are cleared, and userInfo stays null. The
                            // caller therefore gets a success status with no entity.
                            if (retcode == 401132) {
                                status = StateCode.HTTP_REQUEST_SUCCESS;
                                SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID, "");
                                SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN, "");
                            } else {
                                String info = result.optString("info");
                                // Success depends only on "info" being exactly "successful". The
                                // retstring below is still parsed and written to preferences when
                                // this check fails.
                                if (info != null && info.equals("successful")) {
                                    status = StateCode.HTTP_REQUEST_SUCCESS;
                                } else {
                                    status = StateCode.ERROR_FAIL;
                                }
                                String retString = result.optString("retstring");
                                // retstring carries a second JSON object, which may arrive as
                                // nested text, since optString returns an object's text form
                                // either way. For example,
                                // {"info":"successful","retstring":"{\"token\":\"t\",\"userinfo\":\"{...}\"}"}
                                // yields a token and a userinfo object.
                                if (!CommonUtils.isEmtype(retString)) {
                                    // 将Info解析成用户数据写到本地的SharedPreferences
                                    JSONObject infoObj = new JSONObject(retString);
                                    // 用户Token
                                    if (!CommonUtils.isEmtype(infoObj.optString("token"))) {
                                        // A missing or empty token overwrites the stored one with
                                        // "", so a token from an earlier session never survives a
                                        // new login reply.
                                        SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN, infoObj.optString("token"));
                                    } else {
                                        SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN, "");
                                    }

                                    if (!CommonUtils.isEmtype(infoObj.optString("userinfo"))) {
                                        // 用户数据
                                        JSONObject userInfoObj = new JSONObject(infoObj.optString("userinfo"));
                                        // A UserInfo entity exists only when userid is non-empty.
                                        // That is why every later setter checks for null, while
                                        // phoneid, isLLM, loginfirst and account are still written
                                        // to preferences without it.
                                        if (!CommonUtils.isEmtype(userInfoObj.optString("userid"))) {
                                            userInfo = new UserInfo();
                                            userInfo.setUserId(userInfoObj.optString("userid"));
                                            SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID, userInfoObj.optString("userid"));
                                        } else {
                                            SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID, "");
                                        }
                                        if (!CommonUtils.isEmtype(userInfoObj.optString("phoneid"))) {
                                            SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.PHONE_ID, userInfoObj.optString("phoneid"));
                                        }

                                        // has() guards these two writes, so stored values change
                                        // only when the key is present in the reply. optBoolean
                                        // gives false and optInt gives 0 for values of another
                                        // type.
                                        if (userInfoObj.has("isLLM")) {
                                            SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.IS_AI_LLM, userInfoObj.optBoolean("isLLM"));
                                        }

                                        if (userInfoObj.has("loginfirst")) {
                                            SharedPreferencesUser.setSharedIntData(AppConfig.mContext, SharedPreferencesUser.USER_LOGIN_FIRST_TIME, userInfoObj.optInt("loginfirst"));
                                        }

                                        // account is written even when its value is empty. This
                                        // stored account is what onThreeAccountIsbind and
                                        // threeAccountUnbind later send.
                                        if (userInfoObj.has("account")) {
                                            if (userInfo != null) {
                                                userInfo.setNumber(userInfoObj.optString("account"));
                                            }
                                            SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ACCOUNT, userInfoObj.optString("account"));
                                        }

                                        // nickname, sign and icon go only into the returned
                                        // entity; none of them is persisted here.
                                        if (userInfo != null && !CommonUtils.isEmtype(userInfoObj.optString("nickname"))) {
                                            userInfo.setUserName(userInfoObj.optString("nickname"));
                                        }
                                        if (userInfo != null && !CommonUtils.isEmtype(userInfoObj.optString("sign"))) {
                                            userInfo.setSign(userInfoObj.optString("sign"));
                                        }
                                        if (userInfo != null && !CommonUtils.isEmtype(userInfoObj.optString("icon"))) {
                                            userInfo.setIcon(userInfoObj.optString("icon"));
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A parse error stops processing mid-way, but status keeps any value
                            // set before the throw. For example, info "successful" with a
                            // malformed retstring still reports success with userInfo null, and
                            // earlier preference writes remain.
                            e.printStackTrace();
                        }
                    }
                    // errno is always 0 and the third argument is always 0 here. The raw body goes
                    // back as the message, beside the entity or null.
                    callBack.onResponse(status, errno, 0, resultStr, userInfo);
                }
            });
        } catch (Exception e) {
            // Errors while building the request, such as JSON, encryption or URL failures, are
            // only printed, and the callback is never called in that case.
            e.printStackTrace();
        }
    }

    /**
     * @Description: 三方账号绑定
     */
    public void threeAccountBind(final String phone, final int openIdType, String appid, final HttpResponseEntyCallBack<String> callBack) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("platformid", "FDHP001");
            jsonObject.put("appid", appid);
            // The phone number is sent as "account". It becomes the stored USER_ACCOUNT if the
            // bind succeeds.
            jsonObject.put("account", phone);
            // Same openid mapping as login, plus a "source" value ("weixin", "qq" or "weibo").
            // These are the same strings onThreeAccountIsbind matches when reading bindings back.
            if (openIdType == 1) {
                jsonObject.put("openid", SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "wx_openid"));
                jsonObject.put("source", "weixin");
            } else if (openIdType == 2) {
                jsonObject.put("openid", SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "qq_openid"));
                jsonObject.put("source", "qq");
            } else if (openIdType == 3) {
                jsonObject.put("openid", SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "weibo_openid"));
                jsonObject.put("source", "weibo");
            }
            String params = jsonObject.toString();
            String enc = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), params.getBytes());

            LoggerUtil.i("threeAccountBind", "------" + enc, "net/status.txt", false);
            FormBody body = new FormBody.Builder()
                    .add("params", enc)
                    .build();
            String url = UrlManage.getAccountHost(mContext, R.string.http_login_openid_bind);
            LoggerUtil.i(mTAG, "threeAccountBind: --------->url:" + url, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();

            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(mTAG, "threeAccountBind-onFailure: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response resp) throws IOException {
                    int status = StateCode.ERROR_FAIL;
                    int errno = 0;
                    // retcode starts at -1, so an empty body or a reply that fails to parse before
                    // optInt reaches the caller as -1. A reply without the key gives 0 from
                    // optInt.
                    int retcode = -1;
                    String resultStr = resp.body().string();
                    LoggerUtil.i(mTAG, "threeAccountBind-onResponse: resp--->" + resultStr, "net/status.txt", false);

                    if (!TextUtils.isEmpty(resultStr)) {
                        try {
                            JSONObject result = new JSONObject(resultStr);
                            String info = result.optString("info");
                            retcode = result.optInt("retcode");
                            // Only an info of "successful" stores the phone as USER_ACCOUNT. Later
                            // isbind and unbind requests read it, so a failed bind leaves the
                            // previous account in place.
                            if (info != null && info.equals("successful")) {
                                status = StateCode.HTTP_REQUEST_SUCCESS;
                                // 把手机号数据存到本地SharedPreferences
                                SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ACCOUNT, phone);
                            }
                            String retString = result.optString("retstring");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Unlike the other three methods, this one passes the server retcode as the
                    // third argument. The entity is always an empty string.
                    callBack.onResponse(status, errno, retcode, resultStr, "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description: 是否有三方账号绑定
     */
    public void onThreeAccountIsbind(String appid, final HttpResponseEntyCallBack<String> callBack) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("platformid", "FDHP001");
            jsonObject.put("appid", appid);
            // The account is read from preferences, so it reflects whatever login or a successful
            // bind last stored, possibly an empty string.
            jsonObject.put("account", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ACCOUNT));
            String params = jsonObject.toString();
            LoggerUtil.i("onThreeAccountIsbind", "------" + params, "net/status.txt", false);
            String enc = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), params.getBytes());
            FormBody body = new FormBody.Builder()
                    .add("params", enc)
                    .build();
            String url = UrlManage.getAccountHost(mContext, R.string.http_login_openid_isbind);
            LoggerUtil.i(mTAG, "onThreeAccountIsbind: --------->url:" + url, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();

            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(mTAG, "onThreeAccountIsbind-onFailure: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response resp) throws IOException {
                    int status = StateCode.ERROR_FAIL;
                    int errno = 0;
                    String resultStr = resp.body().string();
                    LoggerUtil.i(mTAG, "onThreeAccountIsbind-onResponse: resp--->" + resultStr, "net/status.txt", false);
                    Log.i(mTAG, "onThreeAccountIsbind-onResponse: resp--->" + resultStr);
                    if (!TextUtils.isEmpty(resultStr)) {
                        try {
                            JSONObject result = new JSONObject(resultStr);
                            int retcode = result.optInt("retcode");
                            String info = result.optString("info");
                            if (info != null && info.equals("successful")) {
                                status = StateCode.HTTP_REQUEST_SUCCESS;
                            }
                            String retString = result.optString("retstring");
                            // retstring is parsed as a JSON array of objects, each carrying
                            // "source" and "openid". Each element is turned back into text and
                            // re-parsed as its own JSONObject.
                            if (!CommonUtils.isEmtype(retString)) {
                                // 将已绑定的三方账号openid写到本地的SharedPreferences
                                JSONArray infoArry = new JSONArray(retString);
                                for (int i = 0; i < infoArry.length(); i++) {
                                    JSONObject infoObj = new JSONObject(infoArry.get(i).toString());
                                    String source = infoObj.optString("source");
                                    // Entries with an empty source are skipped, as are sources
                                    // other than the three matched below, so unknown entries
                                    // change nothing.
                                    if (CommonUtils.isEmtype(source)) {
                                        continue;
                                    }
                                    // Each matched source overwrites its openid key and sets its
                                    // bind flag to true. For example,
                                    // [{"source":"qq","openid":"x"}] stores "x" under "qq_openid"
                                    // and sets BIND_QQ. A source absent from the list leaves its
                                    // flag and openid as they were.
                                    if ("weibo".equals(source)) {
                                        SharedPreferencesThree.setSharedStringData(AppConfig.mContext, "weibo_openid", infoObj.optString("openid"));
                                        SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.BIND_WB, true);
                                    }
                                    if ("weixin".equals(source)) {
                                        Log.i(mTAG, "onThreeAccountIsbind: wx");
                                        SharedPreferencesThree.setSharedStringData(AppConfig.mContext, "wx_openid", infoObj.optString("openid"));
                                        SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.BIND_WX, true);
                                    }
                                    if ("qq".equals(source)) {
                                        Log.i(mTAG, "onThreeAccountIsbind: qq");
                                        SharedPreferencesThree.setSharedStringData(AppConfig.mContext, "qq_openid", infoObj.optString("openid"));
                                        SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.BIND_QQ, true);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The status depends only on info. The bindings themselves are delivered
                    // through preferences rather than the entity, which is an empty string.
                    callBack.onResponse(status, errno, 0, resultStr, "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description: 三方账号解绑
     */
    public void threeAccountUnbind(final int openIdType, String appid, final HttpResponseEntyCallBack<String> callBack) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("platformid", "FDHP001");
            jsonObject.put("appid", appid);
            // Account and openid both come from preferences, so unbinding relies on an earlier
            // login, bind or isbind having stored them.
            jsonObject.put("account", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ACCOUNT));
            // openIdType maps to the openid key and source string exactly as in threeAccountBind.
            if (openIdType == 1) {
                jsonObject.put("openid", SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "wx_openid"));
                jsonObject.put("source", "weixin");
            } else if (openIdType == 2) {
                jsonObject.put("openid", SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "qq_openid"));
                jsonObject.put("source", "qq");
            } else if (openIdType == 3) {
                jsonObject.put("openid", SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "weibo_openid"));
                jsonObject.put("source", "weibo");
            }
            String params = jsonObject.toString();
            String enc = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), params.getBytes());
            LoggerUtil.i("threeAccountUnbind", "------" + enc, "net/status.txt", false);
            FormBody body = new FormBody.Builder()
                    .add("params", enc)
                    .build();
            String url = UrlManage.getAccountHost(mContext, R.string.http_login_openid_unbind);
            LoggerUtil.i(mTAG, "threeAccountUnbind: --------->url:" + url, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();

            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(mTAG, "threeAccountUnbind-onFailure: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response resp) throws IOException {
                    int status = StateCode.ERROR_FAIL;
                    int errno = 0;
                    String resultStr = resp.body().string();
                    LoggerUtil.i(mTAG, "threeAccountUnbind-onResponse: resp--->" + resultStr, "net/status.txt", false);
                    if (!TextUtils.isEmpty(resultStr)) {
                        try {
                            JSONObject result = new JSONObject(resultStr);
                            String info = result.optString("info");
                            // On success only the openid for the given type is cleared in
                            // SharedPreferencesThree. The BIND flags in SharedPreferencesUser are
                            // left unchanged by this method.
                            if (info != null && info.equals("successful")) {
                                status = StateCode.HTTP_REQUEST_SUCCESS;
                                // 清空本地SP
                                if (openIdType == 1) {
                                    SharedPreferencesThree.setSharedStringData(AppConfig.mContext, "wx_openid", "");
                                } else if (openIdType == 2) {
                                    SharedPreferencesThree.setSharedStringData(AppConfig.mContext, "qq_openid", "");
                                } else if (openIdType == 3) {
                                    SharedPreferencesThree.setSharedStringData(AppConfig.mContext, "weibo_openid", "");
                                }
                            }
                            String retString = result.optString("retstring");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The third argument is fixed at 0 and the entity is an empty string. The
                    // caller reads the outcome from status and the raw body.
                    callBack.onResponse(status, errno, 0, resultStr, "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
