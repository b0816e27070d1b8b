/*
 * Route path strings for the app's screens, each in "/segment/Name" form, with the first segment
 * grouping the screens of one device line (fd122, fd170 or zy011). The value, not the constant
 * name, is the route, and FD170DetailActivity's value is spelled "Fd170DetailActivity".
 */
package com.zensatix.common.constants;

public class ARouterConst {

    /* MainActivity */
    public static final String MainActivity = "/fd122/MainActivity";

    /* DevicePairActivity */
    public static final String DevicePairActivity = "/fd122/DevicePairActivity";


    /* FD170MainActivity */
    public static final String FD170MainActivity = "/fd170/FD170MainActivity";

    /* FD170DetailActivity */
    public static final String FD170DetailActivity = "/fd170/Fd170DetailActivity";

    /* FD170DevicePairActivity */
    public static final String FD170DevicePairActivity = "/fd170/FD170DevicePairActivity";


    /* ZY011MainActivity */
    public static final String ZY011MainActivity = "/zy011/ZY011MainActivity";

    /* ZY011DevicePairActivity */
    public static final String ZY011DevicePairActivity = "/zy011/ZY011DevicePairActivity";

}
