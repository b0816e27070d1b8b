/*
 * Lazily built, process-wide singleton that starts a pull or a push of all data by broadcasting an
 * implicit Intent with the action "get_all_data" or "set_all_data". Whatever does the syncing must
 * register receivers for those exact action strings.
 */
package com.zensatix.fd170.main;

import android.content.Context;
import android.content.Intent;

import com.zensatix.utilslibrary.tools.LoggerUtil;

/**
 * 发送广播的管理类
 */

public class NetSyncManager {
    private static String TAG = "NetSyncManager";
    private static NetSyncManager manager = null;

    private NetSyncManager() {
    }

    public static NetSyncManager getInstance() {
        // Locking on the class ensures concurrent first calls create only one instance.
        synchronized (NetSyncManager.class) {
            if (manager == null) {
                manager = new NetSyncManager();
            }
            return manager;
        }
    }


    public void getAllDataFromNet(Context context) {
        LoggerUtil.e(TAG, "下拉开始的广播发出...");
        // A null context only logs, and nothing is sent.
        if (context != null) {
            synchronized (this) {
                Intent netIntent = new Intent();
                netIntent.setAction("get_all_data");
                context.sendBroadcast(netIntent);
            }
        }
    }

    public void setAllDataToNet(Context context) {
        LoggerUtil.e(TAG, "上传开始的广播发出...");
        if (context != null) {
            synchronized (this) {
                Intent netIntent = new Intent();
                netIntent.setAction("set_all_data");
                context.sendBroadcast(netIntent);
            }
        }
    }


}
