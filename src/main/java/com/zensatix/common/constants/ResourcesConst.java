/*
 * Integer type codes that label each kind of resource transferred, such as watch faces, fonts,
 * logs, firmware and satellite data. The codes are all distinct and cover 1 to 14 and 17 to 21,
 * leaving 15 and 16 unused, so a new type must take a value not already listed or it becomes
 * indistinguishable from an existing one.
 */
package com.zensatix.common.constants;

/**
 * 传输资源类型
 */
public class ResourcesConst {

    /**
     * 表盘相关
     */
    public static final int watchFaceResources = 2;

    /**
     * 星历更新资源
     */
    public static final int ephemerisResources = 1;

    /**
     *运动数据
     */
    public static final int gpsResources = 17;

    /**
     * 字库资源
     */
    public static final int fontResources = 4;

    /**
     * nfc 数据
     */
    public static final int nfcResources = 18;

    /**
     * tp 资源
     */
    public static final int tpResources = 19;

    /**
     * 字典
     */
    public static final int dictionaryResources = 20;

    /**
     * 系统表盘
     */
    public static final int systemWatchFaceResources = 21;

    /**
     * 日志
     */
    public static final int logResources = 3;

    /**
     * 图片
     */
    public static final int imageResources = 5;


    /**
     * 固件相关
     */
    public static final int FirmwareResources = 6;

    /**
     * Codes 7 to 14 form one consecutive block, and codes 8 to 14 are satellite ephemeris and
     * almanac data for the navigation systems noted beside each.
     */
    public static final int cepPakResources = 7;
    public static final int lleBdsResources = 8; //北斗星历
    public static final int lleGpsResources = 9; //GPS
    public static final int lleGloResources = 10; //GLN
    public static final int gpsAlmResources = 11; //GPS 卫星历书
    public static final int glnAlmResources = 12;//GLN 卫星历书
    public static final int lleGalResources = 13;//Galileo 卫星星历
    public static final int lleQzssResources = 14;//QZSS 卫星星历


}
