package com.zensatix.common.constants;

/**
 * 基本常量
 */
public class BaseConst {

    /**
     * 简洁模式
     */
    public static final String concise = "concise";
    /**
     * 标准模式
     */
    public static final String standard = "standard";
    /**
     * 详细模式
     */
    public static final String detailed = "detailed";

}
