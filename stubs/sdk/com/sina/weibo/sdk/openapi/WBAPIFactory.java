package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;

/**
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.openapi.WBAPIFactory: the published SDK
 * (io.github.sinaweibosdk:core) needs ARM-only native libraries and does not load on this host, and
 * sign-in needs the Weibo app. registerApp answers onInitFailure and authorize answers onError,
 * as the SDK does when it cannot start, so the app's own failure path runs.
 */
public class WBAPIFactory {

    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            @Override
            public void registerApp(Context context, AuthInfo authInfo, SdkListener listener) {
                listener.onInitFailure(new Exception("Weibo SDK is not available"));
            }

            @Override
            public void authorize(Activity activity, WbAuthListener listener) {
                listener.onError(new UiError(-1, "Weibo is not installed", "Weibo is not installed"));
            }

            @Override
            public void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data) {
            }
        };
    }
}
