package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

/**
 * Stand-in for the QQ SDK's com.tencent.tauth.Tencent: the QQ SDK is not published in any package
 * registry, and sign-in needs the QQ app, which is not on this host. login answers at once through
 * onError, as the SDK does when QQ is not installed, so the app's own failure path runs.
 */
public class Tencent {

    /** The error code of the answer to login: QQ is not installed. */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
        return ERROR_QQ_NOT_INSTALLED;
    }

    public QQToken getQQToken() {
        return token;
    }

    /** Never reached without a sign-in; nothing to keep. */
    public void setOpenId(String openId) {
    }

    /** Never reached without a sign-in; nothing to keep. */
    public void setAccessToken(String accessToken, String expiresIn) {
    }

    /** No QQ screen was started, so no result belongs to QQ: false, and the listener is not called. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
