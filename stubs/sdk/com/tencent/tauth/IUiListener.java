package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's com.tencent.tauth.IUiListener: the QQ SDK is not published in any
 * package registry, and QQ sign-in needs the QQ app. Only the callbacks the app implements.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();

    void onWarning(int code);
}
