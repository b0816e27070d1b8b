package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.AuthInfo (see openapi.WBAPIFactory here):
 * the app key, redirect URL and scope handed to registerApp.
 */
public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
