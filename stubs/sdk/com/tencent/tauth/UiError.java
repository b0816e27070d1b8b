package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's com.tencent.tauth.UiError (see Tencent here): the error a failed QQ
 * call hands to IUiListener.onError.
 */
public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
