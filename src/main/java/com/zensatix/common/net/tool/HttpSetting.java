/*
 * Fetches the service hosts for the current build environment and stores them where the rest of
 * the network code reads them. The request body is a JSON object with the platform id, app id and
 * environment; it is AES-encrypted and posted as the single form field "params" to the setting
 * host plus a path taken from resources. An answer whose info is "successful" is parsed, and each
 * service host is written to the preference key for this environment. Every outcome reaches the
 * callback on the main thread, and onSuccess runs only after the hosts have been saved.
 */
package com.zensatix.common.net.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zensatix.common.R;
import com.zensatix.common.shared.SharedPreferencesNet;
import com.zensatix.utilslibrary.config.AppConfig;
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
 * Fetches the base HTTP setting: the hosts of the backend's services, stored under the
 * SharedPreferencesNet keys of the build's environment (R.integer.environment), where UrlManage
 * reads them. The setting is asked of the host named by the system property SETTING_HOST (for
 * example http://127.0.0.1:8080, no trailing slash); a service the answer leaves out is served
 * by that host too.
 */
public class HttpSetting {

    private static final String TAG = "HttpSetting";
    /**
     * System property naming the host that serves the setting.
     */
    public static final String SETTING_HOST = "zensatix.http.host";

    private final Context mContext;
    /**
     * Bound to the main looper, so callbacks run on the UI thread even though OkHttp answers on
     * its own threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpSetting(Context context) {
        // Keeps the application context so this object does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Asks for the setting and stores the hosts; the callback runs on the main thread.
     */
    public void getBaseHttpSetting(final HttpJsonCallBack callBack) {
        // The property is read on every call, so it can be set just before the request is made.
        final String host = System.getProperty(SETTING_HOST);
        if (TextUtils.isEmpty(host)) {
            // -1 means no request was sent.
            deliverError(callBack, -1, new IllegalStateException("no setting host: " + SETTING_HOST));
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("platformid", "FDHP001");
            json.put("appid", AppConfig.PID);
            // The same environment index later chooses the preference column in saveHosts.
            json.put("environment", mContext.getResources().getInteger(R.integer.environment));
            String params = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY),
                    mContext.getString(R.string.AES_SERVICE_IV), json.toString().getBytes());
            Request request = new Request.Builder()
                    .url(host + mContext.getString(R.string.http_base_setting))
                    .post(new FormBody.Builder().add("params", params).build())
                    .build();
            // A new client is built for each call; its callbacks run on a background thread.
            new OkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "getBaseHttpSetting-onFailure: " + e.getMessage(), "net/status.txt", false);
                    // -1 here means there was no HTTP answer at all.
                    deliverError(callBack, -1, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String resp;
                    try {
                        // The body can be read only once, so the text is kept in resp for both
                        // parsing and onSuccess.
                        resp = response.body().string();
                    } catch (IOException e) {
                        deliverError(callBack, response.code(), e);
                        return;
                    }
                    LoggerUtil.i(TAG, "getBaseHttpSetting-onResponse: " + resp, "net/status.txt", false);
                    try {
                        JSONObject respJson = new JSONObject(resp);
                        // Any other info value is treated as a failure, with retcode as the
                        // error's message.
                        if (!"successful".equals(respJson.optString("info"))) {
                            deliverError(callBack, response.code(), new IOException(respJson.optString("retcode")));
                            return;
                        }
                        String retstring = respJson.optString("retstring");
                        // An empty retstring becomes an empty object, so every service is stored
                        // under the setting host.
                        saveHosts(host, TextUtils.isEmpty(retstring) ? new JSONObject() : new JSONObject(retstring));
                    } catch (Exception e) {
                        deliverError(callBack, response.code(), e);
                        return;
                    }
                    // Passes the raw answer text; the hosts are already stored by this point.
                    mainHandler.post(() -> callBack.onSuccess(resp));
                }
            });
        } catch (Exception e) {
            // Failures while building the JSON, reading resources or building the request end here
            // with -1.
            deliverError(callBack, -1, e);
        }
    }

    /**
     * Keys of the answer: api, account, commonlib, upgrade, upgrade_pkg, punch.
     */
    private void saveHosts(String host, JSONObject hosts) {
        int environment = mContext.getResources().getInteger(R.integer.environment);
        // Only 0, 1 and 2 have keys. Any other value stores nothing, yet the call still reports
        // success.
        if (environment < 0 || environment > 2) {
            return;
        }
        // Each row holds the answer key, then the release, develop and beta preference keys. For
        // example, environment 2 stores "api" under HTTP_URL_BETA_API.
        String[][] keys = {
                {"api", SharedPreferencesNet.HTTP_URL_RELEASE_API, SharedPreferencesNet.HTTP_URL_DEVELOP_API, SharedPreferencesNet.HTTP_URL_BETA_API},
                {"account", SharedPreferencesNet.HTTP_URL_RELEASE_ACCOUNT, SharedPreferencesNet.HTTP_URL_DEVELOP_ACCOUNT, SharedPreferencesNet.HTTP_URL_BETA_ACCOUNT},
                {"commonlib", SharedPreferencesNet.HTTP_URL_RELEASE_COMMONLIB, SharedPreferencesNet.HTTP_URL_DEVELOP_COMMONLIB, SharedPreferencesNet.HTTP_URL_BETA_COMMONLIB},
                {"upgrade", SharedPreferencesNet.HTTP_URL_RELEASE_UPGRADE, SharedPreferencesNet.HTTP_URL_DEVELOP_UPGRADE, SharedPreferencesNet.HTTP_URL_BETA_UPGRADE},
                {"upgrade_pkg", SharedPreferencesNet.HTTP_URL_RELEASE_UPGRADE_PKG, SharedPreferencesNet.HTTP_URL_DEVELOP_UPGRADE_PKG, SharedPreferencesNet.HTTP_URL_BETA_UPGRADE_PKG},
                {"punch", SharedPreferencesNet.HTTP_URL_RELEASE_PUNCH, SharedPreferencesNet.HTTP_URL_DEVELOP_PUNCH, SharedPreferencesNet.HTTP_URL_BETA_PUNCH},
        };
        for (String[] key : keys) {
            String value = hosts.optString(key[0]);
            // A service that is missing or empty in the answer falls back to the setting host.
            SharedPreferencesNet.setSharedStringData(mContext, key[environment + 1], TextUtils.isEmpty(value) ? host : value);
        }
    }

    private void deliverError(final HttpJsonCallBack callBack, final int code, final Throwable error) {
        // Posted so that onError, like onSuccess, runs on the main thread.
        mainHandler.post(() -> callBack.onError(code, error));
    }
}
