/*
 * Listens for system notifications and, once a caller turns it on with a callback, converts each
 * posted notification that is not ongoing, and each removed notification, into a NotificationInfo.
 * It forwards that info to the callback only when the integer preference stored under the
 * notification's package name equals 1. enableNotificationService and disableNotificationService
 * set static state that every listener callback reads. Before enabling, and after disabling, both
 * callbacks return at once. parseNotification does the shared conversion: it resolves the app
 * label, stamps the time, and fills and types the info through NotificationUtils.
 */
package com.zensatix.phoneutil.notification;

import android.app.Notification;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.zensatix.phoneutil.NotifyInterface;
import com.zensatix.utilslibrary.shared.SharedPreferencesUtils;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

public class NotificationService extends NotificationListenerService {

    private static final String TAG = "NotificationService";
    /**
     * Static, so the on/off state is shared by every instance of the service and by the code that
     * toggles it; while it is false both listener callbacks drop every event.
     */
    private static boolean isActive = false;
    /**
     * Read only after parsing, so a notification is still parsed even when no callback is
     * registered.
     */
    private static NotifyInterface mmeMessageCallBack = null;

    /**
     * Set only when a notification is forwarded; used just to work out the repeat flag written to
     * the log.
     */
    private NotificationInfo lastNotificationInfo = null;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Must be called before anything is forwarded; a second call replaces the earlier callback.
     */
    public static void enableNotificationService(NotifyInterface mmeMessageCallback) {
        isActive = true;
        mmeMessageCallBack = mmeMessageCallback;
    }//end enableNotificationService

    /**
     * Clearing the callback as well means an event already past the isActive check still stops at
     * the null-callback check.
     */
    public static void disableNotificationService() {
        isActive = false;
        mmeMessageCallBack = null;
    }//end disableNotificationService


    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        if (!isActive) {
            return;
        }

        //Skip ongoing (persistent) notifications
        if (sbn.isOngoing()) {
            return;
        }//end if

        // The package name is both the PackageManager lookup key and the preference key, so an
        // empty one cannot be handled.
        String packageName = sbn.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }//end if

        Notification mNotification = sbn.getNotification();
        if (mNotification == null) {
            return;
        }//end if

        // Passing false makes parseNotification return null when the app label is blank.
        NotificationInfo notifyMsgInfo = parseNotification(false,packageName, mNotification);
        if (notifyMsgInfo == null || mmeMessageCallBack == null) {
            return;
        }

        LoggerUtil.i(TAG, "\n" + toString() + "\n  \u6536\u5230\u901a\u77e5\u680f\u4fe1\u606f = " + notifyMsgInfo.toString(), "notify/notify.txt", false);

        //Per-app forwarding switch
        boolean isOpen =  SharedPreferencesUtils.getSharedIntData(this ,notifyMsgInfo.getPackageName()) == 1;
        //Whether it differs from the previous notification
        boolean isRepeat =  !notifyMsgInfo.equals(lastNotificationInfo);
        //Whether app name, title and content are not all the same
        boolean isNameContentTitle =  !checkAppNameContent(notifyMsgInfo);
            // Only the isOpen flag decides forwarding; the repeat and same-text flags appear only
            // in the log of the else branch.
            if (isOpen) {

            //Forward the notification
            mmeMessageCallBack.onNotificationPosted(notifyMsgInfo);
            // Repeats the app-type lookup that parseNotification already ran, using the same
            // package name and content.
            int appType = NotificationUtils.getInstance().getAPPType(notifyMsgInfo.getPackageName(), notifyMsgInfo.getContent());
                // Each forwarded notification reaches the callback twice: first as the full
                // object, then as separate app type, name, title and content.
                mmeMessageCallBack.onNotificationPoastedSimple(appType, notifyMsgInfo.getAppName(),notifyMsgInfo.getTitle(), notifyMsgInfo.getContent());

                lastNotificationInfo = notifyMsgInfo;

        } else {
            String msg = "\n\u5e94\u7528\u5f00\u5173 = " + isOpen + "\n \u4e0e\u4e0a\u4e00\u6761\u91cd\u590d = " + isRepeat + "\n \u540d\u79f0\u5e94\u7528\u540d\u5185\u5bb9 = " + isNameContentTitle;

                LoggerUtil.i(TAG, "\u4e0d\u53d1\u9001\u901a\u77e5\u680f = " + msg + "\n" + notifyMsgInfo.toString(), "notify/notify.txt", false);
        }
    }//end onNotificationPosted

    /**
     * Returns true only when all three fields are non-null and the app name equals both content
     * and title ignoring case, e.g. name "Mail", title "mail", content "MAIL" gives true; any null
     * gives false.
     */
    private boolean checkAppNameContent(NotificationInfo info) {

        if(info == null || info.getAppName() == null || info.getTitle() == null || info.getContent() == null)
            return false;

        if(info.getAppName().equalsIgnoreCase(info.getContent()) && info.getAppName().equalsIgnoreCase(info.getTitle()))
            return true;

        return false;
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

        // Unlike the posted path, there is no ongoing check, so removals of persistent
        // notifications are handled too.
        if (!isActive) {
            return;
        }//end if

        String packageName = sbn.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }//end if

        Notification mNotification = sbn.getNotification();
        if (mNotification == null) {
            return;
        }//end if

        CharSequence currentTicker = mNotification.tickerText;
        if (currentTicker != null) {
            String text = currentTicker.toString();
            text = text.replaceAll("^\\[|\\]$", "");

        }//end if

        // Passing true skips the blank-label rejection, so removals are reported even with an
        // empty app name.
        NotificationInfo notifyMsgInfo = parseNotification(true,packageName, mNotification);
        if (notifyMsgInfo == null || mmeMessageCallBack == null) {
            return;
        }//end if


        //Per-app forwarding switch
        boolean isOpen =  SharedPreferencesUtils.getSharedIntData(this ,notifyMsgInfo.getPackageName()) == 1;
        if (isOpen) {
            mmeMessageCallBack.onNotificationRemoved(notifyMsgInfo);
            LoggerUtil.i(TAG, "\u53d1\u9001\u88ab\u8bfb\u901a\u77e5\u680f\u4fe1\u606f = " + notifyMsgInfo.toString(), "notify/notify.txt", false);

        } else {
            LoggerUtil.i(TAG, "\u4e0d\u53d1\u9001\u88ab\u8bfb\u901a\u77e5\u680f\u4fe1\u606f = " + notifyMsgInfo.toString(), "notify/notify.txt", false);

        }//end if
    }//end onNotificationRemoved

    /**
     * Synchronized because posted and removed events share this method; it returns null when the
     * package cannot be found.
     */
    public synchronized NotificationInfo parseNotification(boolean isShow,String packageName, Notification mNotification) {
        NotificationInfo info = new NotificationInfo(packageName, mNotification);

        android.content.pm.PackageManager pm = getApplicationContext().getPackageManager();
        android.content.pm.ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(info.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An uninstalled or unknown package gives null, which both callers treat as "ignore".
            return  null;
        }
        final String appName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");

        //Current time
        long utc = System.currentTimeMillis();
        // Records the time of handling, not the notification's own post time.
        String time = DateConvertUtils.convertUTCToUser(utc, "HH:mm");
        info.setAppName(appName);
        info.setTime(time);
        NotificationUtils.parseNotification(info);
        info.setAppType(NotificationUtils.getInstance().getAPPType(info.getPackageName(), info.getContent()));


        if (!isShow && TextUtils.isEmpty(info.getAppName().trim())) {
            LoggerUtil.e(TAG, "NotificationHandler.handleAndroidNotification - title and  message is Emapty ");
            return null;
        }//end if




        return info;
    }//end parseNotification


}//end NotificationService
