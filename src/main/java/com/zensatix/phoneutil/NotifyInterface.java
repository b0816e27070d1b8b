package com.zensatix.phoneutil;

import com.zensatix.phoneutil.notification.NotificationInfo;

/**
 * Receives the notifications NotificationService forwards.
 */
public interface NotifyInterface {

    void onNotificationPosted(NotificationInfo info);

    /**
     * The same posted notification as plain values; appType is one of NotificationUtils' types.
     */
    void onNotificationPoastedSimple(int appType, String appName, String title, String content);

    void onNotificationRemoved(NotificationInfo info);
}
