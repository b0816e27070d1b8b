/*
 * Talks to the upgrade host for the bound band. checkBandVersionUpdate posts an AES-encrypted JSON
 * query with the stored token. On success it copies the returned version, package URL, MD5, size,
 * note and resource list into SharedPreferencesBles, keyed partly by the band model that
 * serverVersionKey derives from the stored band name. downloadBnadZip streams any given URL into a
 * file and reports progress, for example the SERVICE_BAND_URL that a check stored. Both calls are
 * asynchronous, and results reach HttpResponseEntyCallBack on OkHttp's worker thread rather than
 * the caller's thread.
 */
package com.zensatix.common.business.interfaces;

import android.content.Context;
import android.text.TextUtils;

import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.common.BaseInterface;
import com.zensatix.common.R;
import com.zensatix.common.net.tool.AESUtils;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.net.tool.TokenInterceptor;
import com.zensatix.common.net.tool.UrlManage;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 手环固件升级: asks the upgrade host for the band's firmware and resource packages, and
 * downloads a package.
 */
public class FDBandUpdateInterface extends BaseInterface {
    private static final String TAG = "FDBandUpdateInterface";
    /**
     * The application context is kept, not the caller's, so this object does not pin an Activity.
     * It serves string resources and preferences long after the request starts.
     */
    private Context mContext;

    public FDBandUpdateInterface(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * 固件版本检查. The answer's version, url, md5, size and note and its resource packages
     * (resources: [{url, pkgtype, version, md5}]) are stored in SharedPreferencesBles, the version
     * under the key of the bound band's model. Answers 10 on success, 8 when the token is no
     * longer valid, -1 otherwise.
     *
     * @param mac     the band's address
     * @param version the band's firmware version
     * @param appId   the band model's project id on the upgrade host
     * @param type    the package type asked for
     */
    public void checkBandVersionUpdate(String mac, String version, int code, String appId, int type,
                                       final HttpResponseEntyCallBack<String> callBack) {
        // The token comes from the stored user preferences and may be null when nobody is signed
        // in.
        String token = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN);
        // A new client is built for each call, with the current token handed to TokenInterceptor.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor(token)).build();
        try {
            JSONObject json = new JSONObject();
            json.put("appid", appId);
            // The same fixed platform id is sent by the feedback and resource requests in this
            // package.
            json.put("platformid", "FDHP001");
            json.put("userid", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID));
            json.put("mac", mac);
            json.put("version", version);
            json.put("code", code);
            // type goes out as a string while code stays a number, so both methods must keep this
            // JSON shape.
            json.put("type", String.valueOf(type));
            LoggerUtil.i(TAG, "checkBandVersionUpdate: json--->" + json);
            // The whole JSON is encrypted with the key and IV from string resources. The host sees
            // it only as the "params" field, next to a plain "token" field.
            String params = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY),
                    mContext.getString(R.string.AES_SERVICE_IV), json.toString().getBytes());
            FormBody body = new FormBody.Builder()
                    .add("params", params)
                    .add("token", token == null ? "" : token)
                    .build();
            String url = UrlManage.getUpgradeHost(mContext, R.string.http_check_url_band);
            // enqueue returns at once, and the result arrives later through one of the two
            // overrides below.
            client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "checkBandVersionUpdate-onFailure: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once. Everything below works on this string.
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "checkBandVersionUpdate-onResponse: " + resp, "net/status.txt", false);
                    int state = StateCode.ERROR_FAIL;
                    try {
                        JSONObject respJson = new JSONObject(resp);
                        String retcode = respJson.optString("retcode");
                        // Success is decided by the info text, not the HTTP status. retstring is
                        // itself JSON text and is parsed a second time before it is saved.
                        if ("successful".equals(respJson.optString("info"))) {
                            saveVersionInfo(new JSONObject(respJson.optString("retstring")));
                            state = StateCode.HTTP_REQUEST_SUCCESS;
                        } else if ("400134".equals(retcode) || "400135".equals(retcode)) {
                            state = StateCode.HTTP_TOKEN_TIMEOUT;
                        }
                    } catch (Exception e) {
                        LoggerUtil.i(TAG, "checkBandVersionUpdate: " + e.getMessage(), "net/status.txt", false);
                    }
                    // The raw reply is passed as both message and data, whatever the state.
                    callBack.onResponse(state, 0, 0, resp, resp);
                }
            });
        } catch (Exception e) {
            // Errors while building the JSON, the encryption or the URL are reported synchronously
            // on the caller's thread.
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }

    /**
     * 下载升级包 into file. Reports 11 with the percent while loading, then 10; -1 when the
     * host does not deliver it, 12 when writing fails.
     */
    public void downloadBnadZip(final File file, String url, final HttpResponseEntyCallBack<String> callBack) {
        // A null or empty URL is rejected before any existing file is touched.
        if (TextUtils.isEmpty(url)) {
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, "no url", "");
            return;
        }
        // Any old file is removed first, so its length cannot be mistaken for the new download's.
        if (file.exists()) {
            file.delete();
        }
        LoggerUtil.i(TAG, "downloadBnadZip: url--->" + url);
        // A plain client is used, with no token interceptor, so the URL must be fetchable without
        // the user token.
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), "");
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Any status other than 200 counts as failure, including other 2xx codes. The HTTP
                // code travels in the third argument.
                if (response.code() != 200) {
                    response.close();
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, response.code(), response.message(), "");
                    return;
                }
                // contentLength is -1 when the host sends no length. The check below then
                // suppresses progress, and only the final success is reported.
                long total = response.body().contentLength();
                try (InputStream is = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
                    byte[] buf = new byte[4096];
                    long sum = 0;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // The percent is computed in long arithmetic to avoid overflow. For
                            // example, total 200000 and sum 50000 give 5000000 / 200000 = 25. The
                            // total is sent as text.
                            callBack.onResponse(StateCode.HTTP_PROGRESS, 0, (int) (sum * 100 / total), total + "", "");
                        }
                    }
                } catch (Exception e) {
                    LoggerUtil.i(TAG, "downloadBnadZip: " + e, "net/status.txt", false);
                    callBack.onResponse(StateCode.HTTP_LOAD_FAIL, 0, 0, e.toString(), "");
                    return;
                }
                // This runs after try-with-resources has closed both streams, so file.length() is
                // the final size on disk.
                callBack.onResponse(StateCode.HTTP_REQUEST_SUCCESS, 0, 100, file.length() + "", file.getAbsolutePath());
            }
        });
    }

    /**
     * optString turns any absent field into "", which overwrites the previously stored value. The
     * resource list is replaced only when the reply carries one, so an older list survives
     * otherwise.
     */
    private void saveVersionInfo(JSONObject info) {
        String version = info.optString("version");
        // The version is stored twice: under the generic key and under the model-specific key
        // chosen below.
        SharedPreferencesBles.setSharedStringData(mContext, SharedPreferencesBles.BLE_SERVICE_VERSION, version);
        SharedPreferencesBles.setSharedStringData(mContext, serverVersionKey(), version);
        SharedPreferencesBles.setSharedStringData(mContext, SharedPreferencesBles.SERVICE_BAND_URL, info.optString("url"));
        SharedPreferencesBles.setSharedStringData(mContext, SharedPreferencesBles.BLE_OTA_MD5, info.optString("md5"));
        SharedPreferencesBles.setSharedStringData(mContext, SharedPreferencesBles.BLE_OTA_SIZE, info.optString("size"));
        SharedPreferencesBles.setSharedStringData(mContext, SharedPreferencesBles.BLE_OTA_NOTE, info.optString("note"));
        if (info.optJSONArray("resources") != null) {
            SharedPreferencesBles.setSharedStringData(mContext, SharedPreferencesBles.BLE_OTA_RES_RESPONSE,
                    info.optJSONArray("resources").toString());
        }
    }

    /**
     * The key FDBandUpdatePresenter.getDeviceTypeServerVersion reads for the bound band's model.
     */
    private String serverVersionKey() {
        // The band name is read from the BLE module's SharedPreferencesBle, not from
        // SharedPreferencesBles.
        String bleName = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME);
        // The first matching name check wins, so reordering these branches changes the key for any
        // name that more than one check accepts.
        if (TextUtils.isEmpty(bleName)) {
            return SharedPreferencesBles.BLE_SERVICE_VERSION;
        } else if (BaseUtils.checkISZY008BleName(bleName)) {
            return SharedPreferencesBles.BLE_SERVICE_VERSION_008;
        } else if (BaseUtils.checkIsZY025BleName(bleName)) {
            return SharedPreferencesBles.BLE_SERVICE_VERSION_025;
        } else if (BaseUtils.checkISFD170BleName(bleName)) {
            return SharedPreferencesBles.BLE_SERVICE_VERSION_170;
        } else if (BaseUtils.checkISZY016BleName(bleName)) {
            return SharedPreferencesBles.BLE_SERVICE_VERSION_016;
        } else if (BaseUtils.checkISFD178BleName(bleName)) {
            return SharedPreferencesBles.BLE_SERVICE_VERSION_178;
        } else if (BaseUtils.checkISZY017BleName(bleName)) {
            return SharedPreferencesBles.BLE_SERVICE_VERSION_017;
        } else if (BaseUtils.checkISZY023BleName(bleName)) {
            return SharedPreferencesBles.BLE_SERVICE_VERSION_023;
        }
        // A bound name that matches no known model falls back to the generic key.
        return SharedPreferencesBles.BLE_SERVICE_VERSION;
    }
}
