package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.Oauth2AccessToken (see openapi.WBAPIFactory
 * here): the token a sign-in delivers. The stand-in never signs in, so no token ever holds a value.
 */
public class Oauth2AccessToken {

    public String getUid() {
        return null;
    }

    public String getAccessToken() {
        return null;
    }

    public boolean isSessionValid() {
        return false;
    }
}
