package com.sina.weibo.sdk.openapi;

/**
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.openapi.SdkListener (see WBAPIFactory here): the
 * answer to registerApp.
 */
public interface SdkListener {

    void onInitSuccess();

    void onInitFailure(Exception e);
}
