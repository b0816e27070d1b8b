/*
 * Sends user-profile requests to the account server: fetching a profile, uploading edits, and
 * deleting the account's server data. Each method follows the same path. It builds a JSON object
 * of request fields, AES-encrypts its text with the key and IV held in string resources, and posts
 * it as the form field "params" with the stored user token. The call is enqueued on a new OkHttp
 * client that carries a TokenInterceptor. OkHttp's worker thread then maps the reply's "info" and
 * "retcode" fields to a StateCode and passes it, the raw body and any parsed entity to the
 * caller's HttpResponseEntyCallBack.
 */
package com.zensatix.common.business.interfaces;

import android.content.Context;
import android.text.TextUtils;

import com.zensatix.common.BaseInterface;
import com.zensatix.common.R;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.net.tool.AESUtils;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.net.tool.TokenInterceptor;
import com.zensatix.common.net.tool.UrlManage;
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

public class UserInterface extends BaseInterface {
    private final static String TAG = "UserInterface";
    private final Context mContext;

    public UserInterface(Context context) {
        // Keeps the application context, so this object never holds the Activity passed in. It is
        // used for string resources, the host lookup and the creation-time preference.
        mContext = context.getApplicationContext();
    }

    /**
     * 获取云用户
     */
    public void getUserInfo(String userid, String platformid, String appid, String authorization, final HttpResponseEntyCallBack<UserInfo> callBack) {
        // Unlike the other two methods, the interceptor here is built from the authorization
        // argument, while the form body below still carries the token stored in preferences.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor(authorization)).build();
        JSONObject js = new JSONObject();
        String json = null;
        try {
            js.put("platformid", platformid);
            js.put("appid", appid);
            js.put("userid", userid);
            json = js.toString();
            LoggerUtil.i(TAG, "getUserInfo: json--->" + json, "net/status.txt", false);
            // The ciphertext replaces the plain JSON. Only this encrypted string is posted, under
            // the field name "params".
            json = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            String token = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN);
            // The token is masked in the log: an empty token logs as an empty string, any other as
            // asterisks.
            LoggerUtil.i(TAG, "getUserInfo-onResponse: newToken--->" + (TextUtils.isEmpty(token) ? "" : "***"), "net/status.txt", false);
            FormBody build = new FormBody.Builder().add("params", json).add("token", token).build();

            // The endpoint path comes from a string resource, resolved against the host by
            // UrlManage.
            String url = UrlManage.getHost(mContext,R.string.http_get_userinfo);
            LoggerUtil.i(TAG, "getUserInfo: url--->" + url, "net/status.txt", false);
            // enqueue returns at once. Later, either onFailure or onResponse runs on an OkHttp
            // worker thread, so callBack is invoked off the main thread.
            okHttpClient.newCall(new Request.Builder().url(url).addHeader("Content-Type", "application/x-www-form-urlencoded").post(build).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "getUserInfo-onFailure: " + e.getMessage(), "net/status.txt", false);
                    // A network-level failure, such as no connection or a timeout, passes the
                    // exception message where the body would go and null as the entity.
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // string() reads and closes the body, so the response can be read only once.
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "getUserInfo-onResponse: resp--->" + resp, "net/status.txt", false);
                    UserInfo info = null;
                    // Starts as failure. Only "info" equal to "successful" raises it to
                    // HTTP_REQUEST_SUCCESS, and the retcode check further down can then override
                    // either value.
                    int netCode = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject jsonObject = new JSONObject(resp);
                            String infoS = jsonObject.optString("info");
                            String retcode = jsonObject.optString("retcode");
                            if (infoS != null) {
                                if (infoS.equals("successful")) {
                                    netCode = StateCode.HTTP_REQUEST_SUCCESS;
                                }
                            }
                            // "retstring" holds a nested JSON object encoded as a string and is
                            // parsed separately. If it is empty, no UserInfo is built and the
                            // callback gets null even on success.
                            String retstring = jsonObject.optString("retstring");
                            if (!CommonUtils.isEmtype(retstring)) {
                                JSONObject retJson = new JSONObject(retstring);
                                // A UserInfo exists only when the nested object has a non-empty
                                // userid; otherwise every field below is skipped.
                                if (!CommonUtils.isEmtype(retJson.optString("userid"))) {
                                    info = new UserInfo();
                                    info.setUserId(retJson.optString("userid"));
                                }
                                if (info != null) {
                                    if (!CommonUtils.isEmtype(retJson.optString("mobile"))) {
                                        info.setNumber(retJson.optString("mobile"));
                                        // The mobile number is also saved as the stored account,
                                        // which the nickname fallback below reads back.
                                        SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ACCOUNT, retJson.optString("mobile"));
                                    }
                                    if (!CommonUtils.isEmtype(retJson.optString("nickname"))) {
                                        info.setUserName(retJson.optString("nickname"));
                                    } else {
                                        // Without a nickname, the stored account is used: the
                                        // mobile just saved, or, if this reply had none, whatever
                                        // an earlier call saved.
                                        if (!CommonUtils.isEmtype(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ACCOUNT))) {
                                            info.setUserName(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ACCOUNT));
                                        }
                                    }
                                    // Numeric fields are guarded by has() rather than emptiness. A
                                    // present key with a non-numeric value therefore sets 0, the
                                    // default of optInt and of optDouble here.
                                    if (retJson.has("gender"))
                                        info.setGender(retJson.optInt("gender"));
                                    if (!CommonUtils.isEmtype(retJson.optString("birthday")))
                                        info.setBirth(retJson.optString("birthday"));
                                    if (retJson.has("weight"))
                                        info.setWeight(retJson.optDouble("weight", 0));
                                    if (retJson.has("height"))
                                        info.setHeight(retJson.optInt("height"));
                                    if (!CommonUtils.isEmtype(retJson.optString("calculating")))
                                        info.setCalculating(retJson.optString("calculating"));
                                    if (!CommonUtils.isEmtype(retJson.optString("sign")))
                                        info.setSign(retJson.optString("sign"));
                                    if (retJson.has("goal_step"))
                                        info.setGoalStep(retJson.optInt("goal_step"));
                                    if (retJson.has("goal_weight"))
                                        info.setGoalWeight(retJson.optInt("goal_weight"));

                                    if (!CommonUtils.isEmtype(retJson.optString("icon")))
                                        info.setIcon(retJson.optString("icon"));

                                    // optLong gives 0 for a missing or non-numeric value, so the
                                    // stored creation time is only overwritten by a positive one.
                                    if(retJson.optLong("createtime") > 0){
                                        SharedPreferencesUser.setSharedLongData(mContext,SharedPreferencesUser.USER_CREATE_TIME, retJson.optLong("createtime"));
                                    }

                                }
                            }

                            // Runs after the success test, so these retcodes win over
                            // "successful". For example, info "successful" with retcode "400134"
                            // ends as HTTP_TOKEN_TIMEOUT, and "400135" gives HTTP_LOGIN_OUT. Any
                            // other retcode leaves netCode as set above.
                            if (!CommonUtils.isEmtype(retcode)) {
                                if (retcode.equals("400134")) {
                                    netCode = StateCode.HTTP_TOKEN_TIMEOUT;
                                } else if (retcode.equals("400135")) {
                                    netCode = StateCode.HTTP_LOGIN_OUT;
                                }
                            }
                        } catch (JSONException e) {
                            // A body or retstring that is not valid JSON ends here. The retcode
                            // mapping is then skipped, but the callback below still runs.
                            e.printStackTrace();
                        }
                    }
                    // The raw body is always passed back as the message, alongside whatever
                    // UserInfo was built or null.
                    callBack.onResponse(netCode, 0, 0, resp, info);
                }
            });
        } catch (Exception e) {
            // Any exception while building or enqueueing the request, including from encryption or
            // the form builder, is reported as ERROR_FAIL synchronously on the calling thread.
            e.printStackTrace();
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }

    /**
     * 上传用户个人信息
     */
    public void setUserToNet(UserInfo info, final HttpResponseEntyCallBack<String> callBack) {

        String String = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN);
        // Here both the interceptor and the form body take the stored token.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor(String)).build();

        JSONObject js = new JSONObject();
        String json = null;
        try {
            js.put("platformid", "FDHP001");
            js.put("appid", AppConfig.PID);
            // A null info throws NullPointerException at this first read; the outer catch reports
            // it as ERROR_FAIL.
            js.put("userid", info.getUserId());
            js.put("gender", info.getGender());
            // Weight, height and both goals are sent only when non-zero, so a zero value is left
            // out of the request rather than sent.
            if (info.getWeight() != 0)
                js.put("weight", info.getWeight());
            if (info.getHeight() != 0)
                js.put("height", info.getHeight());
            js.put("birthday", info.getBirth());
            js.put("nickname", info.getUserName());
            js.put("icon", info.getIcon());
            if (info.getGoalStep() != 0)
                js.put("goal_step", info.getGoalStep());
            if (info.getGoalWeight() != 0)
                js.put("goal_weight", info.getGoalWeight());
            // These two fields are always sent empty, whatever the UserInfo holds.
            js.put("calculating", "");
            js.put("other", "");
            js.put("sign", info.getSign());
            js.put("platformid", "FDHP001");
            json = js.toString();
            LoggerUtil.i(TAG, "setUserToNet: json--->" + json, "net/status.txt", false);
            json = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            FormBody build = new FormBody.Builder()
                    .add("params", json)
                    .add("token", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))
                    .build();
            String url = UrlManage.getHost(mContext, R.string.http_set_userinfo);
            LoggerUtil.i(TAG, "setUserToNet url--->" + url, "net/status.txt", false);
            okHttpClient.newCall(new Request.Builder().url(url)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(build).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "setUserToNet: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "setUserToNet: resp--->" + resp, "net/status.txt", false);
                    int netCode = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject jsonObject = new JSONObject(resp);
                            String infoS = jsonObject.optString("info");
                            String retcode = jsonObject.optString("retcode");
                            // Unlike getUserInfo, retcode is consulted only when info is not
                            // "successful". Both "400134" and "400135" map to HTTP_TOKEN_TIMEOUT,
                            // so HTTP_LOGIN_OUT is never produced here.
                            if (infoS != null && infoS.equals("successful")) {
                                netCode = StateCode.HTTP_REQUEST_SUCCESS;
                            } else if (!CommonUtils.isEmtype(retcode)) {
                                if (retcode.equals("400134") || retcode.equals("400135")) {
                                    netCode = StateCode.HTTP_TOKEN_TIMEOUT;
                                }
                            }
                            String retstring = jsonObject.optString("retstring");
                            if (!CommonUtils.isEmtype(retstring)) {

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // No entity is parsed from the reply. The caller gets the status and the raw
                    // body, with null as the entity.
                    callBack.onResponse(netCode, 0, 0, resp, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Reached synchronously, for example when info is null or encryption throws; no
            // request is sent in that case.
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }

    /**
     * 删除云端账户所有数据
     */
    public void deleteUserNetData(UserInfo info, final HttpResponseEntyCallBack<String> callBack) {
        String String = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN);
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor(String)).build();
        JSONObject js = new JSONObject();
        String json = null;
        try {
            // Only the app id, user id and platform id identify the account; nothing else in info
            // is read.
            js.put("appid", AppConfig.PID);
            js.put("userid", info.getUserId());
            js.put("platformid", "FDHP001");
            json = js.toString();
            LoggerUtil.i("deleteUserNetData", "------" + json, "net/status.txt", false);
            json = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            FormBody build = new FormBody.Builder()
                    .add("params", json)
                    .add("token", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))
                    .build();
            String urlStr = UrlManage.getHost(mContext, R.string.http_user_deletedata);
            LoggerUtil.i(TAG, "deleteUserNetData: --------->url:" + urlStr, "net/status.txt", false);
            okHttpClient.newCall(new Request.Builder()
                    .url(urlStr)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(build).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "deleteUserNetData: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "deleteUserNetData: resp--->" + resp, "net/status.txt", false);
                    int netCode = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject jsonObject = new JSONObject(resp);
                            String infoS = jsonObject.optString("info");
                            String retcode = jsonObject.optString("retcode");
                            // Same status mapping as in setUserToNet: success first, then either
                            // listed retcode gives HTTP_TOKEN_TIMEOUT.
                            if (infoS != null && infoS.equals("successful")) {
                                netCode = StateCode.HTTP_REQUEST_SUCCESS;
                            } else if (!CommonUtils.isEmtype(retcode)) {
                                if (retcode.equals("400134") || retcode.equals("400135")) {
                                    netCode = StateCode.HTTP_TOKEN_TIMEOUT;
                                }
                            }
                            String retstring = jsonObject.optString("retstring");
                            if (!CommonUtils.isEmtype(retstring)) {

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The callback runs once per reply, with the raw body and a null entity,
                    // whatever the parse outcome.
                    callBack.onResponse(netCode, 0, 0, resp, null);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }
}
