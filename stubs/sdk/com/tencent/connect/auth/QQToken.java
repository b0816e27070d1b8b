package com.tencent.connect.auth;

/**
 * Stand-in for the QQ SDK's com.tencent.connect.auth.QQToken (see com.tencent.tauth.Tencent here):
 * the sign-in token the app passes from Tencent to UserInfo without reading it.
 */
public class QQToken {
}
