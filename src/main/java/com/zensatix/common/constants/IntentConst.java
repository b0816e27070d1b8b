/*
 * String keys for data passed between screens: a first-login setup flag and a screen type.
 */
package com.zensatix.common.constants;

public class IntentConst {

    /**
     * 是否是首次登录之后再设置信息
     */
    public static final String FIRST_LOGIN_SET = "first_login_set";

    /**
     * 界面跳转界面类型(关联)
     */
    public static final String EXPALINTYPE ="ExpalinType";

}
