/*
 * Holds int status codes shared by network callers. Small positive values 1 to 14 mark local
 * request states, negative values mark transport failures such as timeout (-100) and no network
 * (-404), and six-digit values such as 401100 and 400135 form a separate server-code range.
 */
package com.zensatix.common.net.tool;

public final class StateCode {


    public static final int ACCOUNT_HAS_BEEN_EXIST = 401101;
    public static final int ACCOUNT_NOT_EXIST = 401100;//账号不存在


    public static final int NET_REQUEST_ERROR = 400133;

    /**
     * Distinct from HTTP_NO_NET (-404) and from the -1 to -3 failure codes, so a caller can tell a
     * timeout from other failures by value alone.
     */
    public static final int HTTP_TIME_OUT = -100;

    /**
     * 请求失败
     */
    public static final int ERROR_FAIL = -1;

    //请求失败
    public static final int HTTP_REQUEST_FAIL = -2;

    //请求失败，错误未定义
    public static final int OTHER_REQUEST = -3;

    /**
     * 请求成功
     */
    public static final int HTTP_REQUEST_SUCCESS = 10;
    /**
     * 请求取消
     */
    public static final int HTTP_CANCELLED = 1;
    /**
     * 请求结束
     */
    public static final int HTTP_FINISHED = 2;
    /**
     * 解码数据失败
     */
    public static final int DECODE_DATA_FAIL = 5;
    /**
     * 服务器返回数据错误
     */
    public static final int HTTP_ERROR_DATA = 6;
    /**
     * 返回数据无效
     */
    public static final int HTTP_NO_DATA = 7;
    /**
     * 请求网超出授权日期
     */
    public static final int HTTP_TOKEN_TIMEOUT = 8;
    /**
     * 导入数据库失败
     */
    public static final int INPUT_DB_FAIL = 9;

    //请求没网
    public static final int HTTP_NO_NET = -404;
    //请求进度
    public static final int HTTP_PROGRESS = 11;
    //请求加载失败
    public static final int HTTP_LOAD_FAIL = 12;

    //密码错误
    public static final int PASSWORD_ERR = 13;

    //验证码过期
    public static final int SMS_CODE_EXPIRES = 14;

    //token失效
    public static final int HTTP_LOGIN_OUT = 400135;
}
