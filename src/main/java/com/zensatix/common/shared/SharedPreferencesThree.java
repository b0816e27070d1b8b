/*
 * Holds preference keys for third-party login profiles, their tokens and a code value. It extends
 * the SharedPreferencesUtils from the utilslibrary package rather than the one in this package.
 * Its inherited helpers and default store name therefore come from that class.
 */
package com.zensatix.common.shared;

/**
 * @Description:  第三方信息
 */
public class SharedPreferencesThree extends com.zensatix.utilslibrary.shared.SharedPreferencesUtils {
    public static final String WX_NAME = "wx_name";
    public static final String WX_IMG_URL = "wx_img_url";
    public static final String WX_SEX = "wx_sex";
    public static final String WX_OPENID = "wx_openid";
    public static final String QQ_NAME = "qq_name";
    public static final String QQ_IMG_URL = "qq_img_url";
    public static final String QQ_OPENID = "qq_openid";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String REFRESH_TOKEN = "refresh_token";

    public static final String CODE = "code";

    public static final String WEIBO_NAME = "weibo_name";
    public static final String WEIBO_IMG_URL = "weibo_img_url";

    public static final String WEIBO_OPENID = "weibo_openid";

    public static final String WEIBO_ACCESS_TOKEN = "weibo_access_token";
}
