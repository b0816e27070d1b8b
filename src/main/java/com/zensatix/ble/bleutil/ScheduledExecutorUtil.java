/*
 * Lazily creates and returns one shared scheduled pool of two daemon threads, and builds a new
 * pool whenever the previous one is missing or has been shut down.
 */
package com.zensatix.ble.bleutil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * One shared background executor for the BLE layer (scan start, bonded-device queries).
 */
public class ScheduledExecutorUtil {

    private static ScheduledExecutorService service;

    public static synchronized ScheduledExecutorService getService() {
        if (service == null || service.isShutdown()) {
            service = Executors.newScheduledThreadPool(2, r -> {
                Thread thread = new Thread(r, "ble-executor");
                // Daemon threads do not keep the process alive while tasks are still scheduled.
                thread.setDaemon(true);
                return thread;
            });
        }
        return service;
    }
}
