/*
 * Fetches third-party login data with plain GET requests. Each public method passes a caller-built
 * URL, a key whose presence marks a usable reply, and a Saver that copies chosen fields into
 * SharedPreferencesThree. get runs the request, parses the body, and saves only when that key is
 * present, before calling back. The saves therefore finish before a success reaches the caller.
 * None of these requests carries the app token or encryption.
 */
package com.zensatix.common.business.interfaces;

import android.content.Context;

import com.zensatix.common.BaseInterface;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.shared.SharedPreferencesThree;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 三方授权: reads the WeChat token and user info and the Weibo user info from the URLs that
 * AccountThreeWXUtil and WeiBoUtil build, and keeps them in SharedPreferencesThree. Each call
 * answers StateCode.HTTP_REQUEST_SUCCESS (10) with the reply, or -1.
 */
public class ThreeCountInterface extends BaseInterface {
    private static final String TAG = "ThreeCountInterface";
    /**
     * The application context is used by the savers, which run after the request finishes.
     */
    private Context mContext;

    public ThreeCountInterface(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * 微信用code换取access_token
     */
    public void getWxLogin(String url, final HttpResponseEntyCallBack<String> callBack) {
        get(url, "access_token", callBack, new Saver() {
            @Override
            public void save(JSONObject json) {
                // optString stores "" for any missing field. A reply without refresh_token
                // therefore clears the stored one.
                SharedPreferencesThree.setSharedStringData(mContext, SharedPreferencesThree.ACCESS_TOKEN, json.optString("access_token"));
                SharedPreferencesThree.setSharedStringData(mContext, SharedPreferencesThree.REFRESH_TOKEN, json.optString("refresh_token"));
                // openid is also written by getWxInfo, and the later of the two calls wins.
                SharedPreferencesThree.setSharedStringData(mContext, SharedPreferencesThree.WX_OPENID, json.optString("openid"));
            }
        });
    }

    /**
     * 微信用户信息
     */
    public void getWxInfo(String url, final HttpResponseEntyCallBack<String> callBack) {
        get(url, "openid", callBack, new Saver() {
            @Override
            public void save(JSONObject json) {
                // getWxInfo counts a reply as good only if it contains openid. A reply without
                // openid saves none of these fields.
                SharedPreferencesThree.setSharedStringData(mContext, SharedPreferencesThree.WX_NAME, json.optString("nickname"));
                SharedPreferencesThree.setSharedStringData(mContext, SharedPreferencesThree.WX_IMG_URL, json.optString("headimgurl"));
                // sex is stored as text. A numeric 1 in the reply becomes "1".
                SharedPreferencesThree.setSharedStringData(mContext, SharedPreferencesThree.WX_SEX, json.optString("sex"));
                SharedPreferencesThree.setSharedStringData(mContext, SharedPreferencesThree.WX_OPENID, json.optString("openid"));
            }
        });
    }

    /**
     * 微博用户信息
     */
    public void getWbInfo(String url, final HttpResponseEntyCallBack<String> callBack) {
        get(url, "screen_name", callBack, new Saver() {
            @Override
            public void save(JSONObject json) {
                // For Weibo, screen_name is both the success key and the stored display name.
                SharedPreferencesThree.setSharedStringData(mContext, SharedPreferencesThree.WEIBO_NAME, json.optString("screen_name"));
                SharedPreferencesThree.setSharedStringData(mContext, SharedPreferencesThree.WEIBO_IMG_URL, json.optString("profile_image_url"));
            }
        });
    }

    /**
     * Saver lets get stay generic. Each save runs on OkHttp's worker thread, just before the
     * callback.
     */
    private interface Saver {
        void save(JSONObject json);
    }

    /**
     * GETs url; a reply holding requiredKey is saved and counts as success.
     */
    private void get(String url, final String requiredKey, final HttpResponseEntyCallBack<String> callBack, final Saver saver) {
        // A malformed URL makes Request.Builder throw. It is caught below and reported at once
        // with -1.
        try {
            Request request = new Request.Builder().url(url).build();
            // A fresh default client is used, with no TokenInterceptor, because these are
            // third-party endpoints.
            new OkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "get-onFailure: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    int state = StateCode.ERROR_FAIL;
                    try {
                        JSONObject json = new JSONObject(resp);
                        // A JSON reply without requiredKey, such as an error object, leaves the
                        // state at -1 and saves nothing. A non-JSON body throws and is only
                        // logged.
                        if (json.has(requiredKey)) {
                            saver.save(json);
                            state = StateCode.HTTP_REQUEST_SUCCESS;
                        }
                    } catch (Exception e) {
                        LoggerUtil.i(TAG, "get-onResponse: " + e.getMessage(), "net/status.txt", false);
                    }
                    // The HTTP status and the raw reply are passed along whatever the state, so
                    // the caller can inspect errors.
                    callBack.onResponse(state, 0, response.code(), resp, resp);
                }
            });
        } catch (Exception e) {
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }
}
