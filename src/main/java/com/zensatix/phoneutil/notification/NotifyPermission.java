package com.zensatix.phoneutil.notification;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * Notification access: NotificationService only receives notifications, and media sessions can
 * only be read, once the user has allowed this app in the system settings.
 */
public class NotifyPermission {

    public static boolean isEnabled(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /**
     * Opens the system screen where the user allows notification access (notificationAccess
     * true) or an accessibility service (false). context may be the application context.
     */
    public static void launchAccessibilitySettings(Context context, boolean notificationAccess) {
        Intent intent = new Intent(notificationAccess ? Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS
                : Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
