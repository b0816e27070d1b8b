/*
 * Sends one feedback entry. uploadLogNet packs the caller's fields into JSON, encrypts it with the
 * AES key and IV from resources, and posts it with the stored token to the feedback host. The
 * reply's info and retcode then decide the state passed to the callback. Logs and images travel
 * only as URLs, so they are uploaded first through ResourceInterface.
 */
package com.zensatix.common.business.interfaces;

import android.content.Context;

import com.zensatix.common.BaseInterface;
import com.zensatix.common.R;
import com.zensatix.common.net.tool.AESUtils;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.net.tool.TokenInterceptor;
import com.zensatix.common.net.tool.UrlManage;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 意见反馈: posts the feedback form, whose log files and images were uploaded before
 * (ResourceInterface). Answers 10 on success, 8 when the token is no longer valid, -1 otherwise.
 */
public class HelpInterface extends BaseInterface {
    private static final String TAG = "HelpInterface";
    /**
     * The application context serves string resources and the URL lookup after the caller is gone.
     */
    private Context mContext;

    public HelpInterface(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * @param images        the image URLs, comma separated
     * @param userFileUrl   URL of the uploaded app log, or null
     * @param deviceFileUrl URL of the uploaded band log, or null
     */
    public void uploadLogNet(String pId, String userId, String mac, String osVersion, String appVersion,
                             String deviceVersion, String email, String platform, String content, String images,
                             String userFileUrl, String deviceFileUrl, final HttpResponseEntyCallBack<String> callBack) {
        // The token is read from preferences here, while the user id must be passed in by the
        // caller.
        String token = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor(token)).build();
        try {
            JSONObject json = new JSONObject();
            // The app id comes from the caller, whereas ResourceInterface uses AppConfig.PID.
            json.put("appid", pId);
            json.put("platformid", "FDHP001");
            json.put("userid", userId);
            json.put("mac", mac);
            json.put("os_version", osVersion);
            json.put("app_version", appVersion);
            json.put("device_version", deviceVersion);
            json.put("email", email);
            json.put("platform", platform);
            json.put("content", content);
            json.put("images", images);
            // With org.json, putting a null value removes the key. A null log URL therefore leaves
            // app_log or device_log out of the JSON instead of sending null.
            json.put("app_log", userFileUrl);
            json.put("device_log", deviceFileUrl);
            LoggerUtil.i(TAG, "uploadLogNet: json--->" + json);
            String params = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY),
                    mContext.getString(R.string.AES_SERVICE_IV), json.toString().getBytes());
            FormBody body = new FormBody.Builder()
                    .add("params", params)
                    .add("token", token == null ? "" : token)
                    .build();
            String url = UrlManage.getUploadFeedbackUrl(mContext, R.string.http_upload_feedback);
            LoggerUtil.i(TAG, "uploadLogNet: url--->" + url);
            // The call is asynchronous. The method returns before any reply, and the callback runs
            // on OkHttp's worker thread.
            client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "uploadLogNet-onFailure: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "uploadLogNet-onResponse: " + resp, "net/status.txt", false);
                    int state = StateCode.ERROR_FAIL;
                    try {
                        JSONObject respJson = new JSONObject(resp);
                        String retcode = respJson.optString("retcode");
                        // Success is read from the info text, not from the HTTP status.
                        if ("successful".equals(respJson.optString("info"))) {
                            state = StateCode.HTTP_REQUEST_SUCCESS;
                        } else if ("400134".equals(retcode) || "400135".equals(retcode)) {
                            state = StateCode.HTTP_TOKEN_TIMEOUT;
                        }
                    } catch (Exception e) {
                        LoggerUtil.i(TAG, "uploadLogNet: " + e.getMessage(), "net/status.txt", false);
                    }
                    // Unlike the band check, the HTTP status code is passed as the third argument,
                    // and the raw reply serves as both message and data.
                    callBack.onResponse(state, 0, response.code(), resp, resp);
                }
            });
        } catch (Exception e) {
            // Exceptions while building or encrypting the request are reported at once on the
            // caller's thread.
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }
}
