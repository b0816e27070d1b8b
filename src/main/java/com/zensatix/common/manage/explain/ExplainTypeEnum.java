/*
 * Selects which document ExplainHtmlActivity loads: the user agreement or the privacy statement.
 */
package com.zensatix.common.manage.explain;

public enum ExplainTypeEnum {
    /**
     * 用户协议
     */
    user_agree,
    /**
     * 隐私声明
     */
    privacy_statement

}
