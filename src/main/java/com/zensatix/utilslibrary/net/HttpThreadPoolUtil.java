/*
 * Lazily builds one shared holder for a fixed pool of ten worker threads; getInstands is
 * synchronized so concurrent first calls create one instance, and getPool returns that pool.
 */
package com.zensatix.utilslibrary.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpThreadPoolUtil {

    private static HttpThreadPoolUtil util;
    ExecutorService pool;

    private HttpThreadPoolUtil() {
        pool = Executors.newFixedThreadPool(10); // 创建一个10个线程的线程池
    }

    public static synchronized HttpThreadPoolUtil getInstands() {
        if (util == null)
            util = new HttpThreadPoolUtil();
        return util;
    }

    /**
     * 获得一个线程池的引用，为空时重新创建。
     */
    public ExecutorService getPool() {
        if (pool == null)
            pool = Executors.newFixedThreadPool(10);
        return pool;
    }

}
