package com.zensatix.common.net.tool;

import com.zensatix.utilslibrary.net.HttpThreadPoolUtil;

/**
 * Runs network work on the app's shared HTTP thread pool (HttpThreadPoolUtil).
 */
public class NetThreadPool {

    private static NetThreadPool instance;

    private NetThreadPool() {
    }

    public static synchronized NetThreadPool getInstance() {
        if (instance == null) {
            instance = new NetThreadPool();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        HttpThreadPoolUtil.getInstands().getPool().execute(runnable);
    }
}
