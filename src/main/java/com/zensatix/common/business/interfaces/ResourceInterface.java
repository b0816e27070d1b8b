/*
 * Uploads local files to one of two hosts. The two public methods only pick the URL. upload builds
 * a multipart form with each file as an octet-stream part plus the encrypted params and token,
 * then parses the URL list from the reply. The type value rides inside the encrypted JSON, so one
 * request shape serves avatars, logs and images. The callback gets a List of URLs only on success
 * and null in every other case.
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

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 资源上传: sends files in one multipart request (parts file[0], file[1], ... with the AES
 * params and the token) and answers 10 with the URLs the host gives them, in the same order, or
 * -1 (8 when the token is no longer valid).
 */
public class ResourceInterface extends BaseInterface {
    private static final String TAG = "ResourceInterface";
    /**
     * The application context is used for string resources and host lookup while the request is in
     * flight.
     */
    private Context mContext;

    public ResourceInterface(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * 上传资源(头像等) to the common resource host
     */
    public void upLoadResource(List<File> files, int type, HttpResponseEntyCallBack<List<String>> callBack) {
        // Avatars and other profile resources go to the common host.
        upload(UrlManage.getCommonHost(mContext, R.string.http_upload_resouce), files, type, callBack);
    }

    /**
     * 上传反馈资源 to the feedback host
     *
     * @param type 1 日志, 0 图片
     */
    public void upLoadFeedbackResource(List<File> files, int type, HttpResponseEntyCallBack<List<String>> callBack) {
        upload(UrlManage.getUploadFeedbackUrl(mContext, R.string.http_upload_feedback_resource), files, type, callBack);
    }

    /**
     * files must not be null. An empty list still sends a request carrying only params and token.
     */
    private void upload(String url, List<File> files, int type, final HttpResponseEntyCallBack<List<String>> callBack) {
        String token = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor(token)).build();
        try {
            JSONObject json = new JSONObject();
            // The app id comes from AppConfig.PID and the user id from stored preferences, not
            // from the caller.
            json.put("appid", AppConfig.PID);
            json.put("userid", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID));
            json.put("platformid", "FDHP001");
            json.put("type", String.valueOf(type));
            String params = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY),
                    mContext.getString(R.string.AES_SERVICE_IV), json.toString().getBytes());
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // The part name carries the list index: files.get(0) becomes "file[0]", files.get(1)
            // becomes "file[1]", and so on.
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                // A file-backed body is read when the request is written. Each file must therefore
                // still exist after this method returns, until the upload is sent.
                builder.addFormDataPart("file[" + i + "]", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
            // params and token are added after all the file parts.
            builder.addFormDataPart("params", params);
            builder.addFormDataPart("token", token == null ? "" : token);
            LoggerUtil.i(TAG, "upload: url--->" + url);
            client.newCall(new Request.Builder().url(url).post(builder.build()).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "upload-onFailure: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "upload-onResponse: " + resp, "net/status.txt", false);
                    int state = StateCode.ERROR_FAIL;
                    // urls stays null unless the reply is a success, so callers can test it
                    // directly.
                    List<String> urls = null;
                    try {
                        JSONObject respJson = new JSONObject(resp);
                        String retcode = respJson.optString("retcode");
                        if ("successful".equals(respJson.optString("info"))) {
                            urls = new ArrayList<>();
                            // retstring is JSON text and is parsed again. A missing data array
                            // throws into the catch below, and an entry without a url adds "".
                            JSONArray data = new JSONObject(respJson.optString("retstring")).getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                urls.add(data.getJSONObject(i).optString("url"));
                            }
                            state = StateCode.HTTP_REQUEST_SUCCESS;
                        } else if ("400134".equals(retcode) || "400135".equals(retcode)) {
                            state = StateCode.HTTP_TOKEN_TIMEOUT;
                        }
                    } catch (Exception e) {
                        LoggerUtil.i(TAG, "upload: " + e.getMessage(), "net/status.txt", false);
                        // Reset here so a list that was partly filled before a parse error is
                        // never handed out with state -1.
                        urls = null;
                        state = StateCode.ERROR_FAIL;
                    }
                    // The HTTP status code goes as the third argument and the raw reply as the
                    // message.
                    callBack.onResponse(state, 0, response.code(), resp, urls);
                }
            });
        } catch (Exception e) {
            // Build-time errors, such as a failed JSON put or encryption, are reported
            // synchronously.
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }
}
