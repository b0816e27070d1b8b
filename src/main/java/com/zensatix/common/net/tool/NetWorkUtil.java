package com.zensatix.common.net.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zensatix.utilslibrary.tools.NetWorkUtils;

/**
 * Network state checks: the Wi-Fi and mobile data ones of NetWorkUtils, and whether any network
 * is connected.
 */
public class NetWorkUtil extends NetWorkUtils {

    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
