/*
 * Bluetooth device name strings for the supported watch models. Three values end with a hyphen and
 * five do not.
 */
package com.zensatix.common.constants;

/**
 * 蓝牙设备名称
 */
public class BleNameConst {

    public static final String FD170BleName = "Alpha Watch-";

    public static final String FD178BleName = "Beta Watch-";

    public static final String ZY017BleNewName = "Gamma Watch-";

    public static final String ZY023BleName = "Beta Watch Lite";

    public static final String ZY025BleName = "Alpha Watch Pro";

    public static final String ZY008BleName = "Alpha-Band";

    public static final String ZY016BleName = "ZY016";
    public static final String ZY017BleName = "ZY017";
}
