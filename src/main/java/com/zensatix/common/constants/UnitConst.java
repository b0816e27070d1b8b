package com.zensatix.common.constants;

/**
 * 单位相关 常量
 */
public class UnitConst {


    //厘米 → 英寸
    public static final float cmToInchUnit = 0.3937008f;

    //千米 → 英里 1KM = 0.621371英里
    public static final float kmToMileUnit = 0.6213712f;

}
