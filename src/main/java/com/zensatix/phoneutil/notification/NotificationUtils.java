package com.zensatix.phoneutil.notification;

import android.app.Notification;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads title and text out of a notification and tells which kind of app posted it. The app type
 * goes to the band with the message; FD170NotificationPresenter treats phone (missed calls) and
 * SMS on their own, and the notification settings list apps of types 1 to 7 first.
 */
public class NotificationUtils {

    public static final int TYPE_OTHER = 0;
    public static final int TYPE_QQ = 1;
    public static final int TYPE_WECHAT = 2;
    public static final int TYPE_WEIBO = 3;
    public static final int TYPE_SMS = 4;
    public static final int TYPE_WHATSAPP = 5;
    public static final int TYPE_FACEBOOK = 6;
    public static final int TYPE_PHONE = 7;

    private static NotificationUtils instance;
    private final Map<String, Integer> appTypes = new HashMap<>();

    private NotificationUtils() {
        put(TYPE_QQ, "com.tencent.mobileqq", "com.tencent.tim", "com.tencent.qqlite");
        put(TYPE_WECHAT, "com.tencent.mm");
        put(TYPE_WEIBO, "com.sina.weibo");
        put(TYPE_SMS, "com.android.mms", "com.android.messaging", "com.google.android.apps.messaging",
                "com.samsung.android.messaging");
        put(TYPE_WHATSAPP, "com.whatsapp", "com.whatsapp.w4b");
        put(TYPE_FACEBOOK, "com.facebook.katana", "com.facebook.orca", "com.facebook.lite");
        put(TYPE_PHONE, "com.android.contacts", "com.android.dialer", "com.google.android.dialer",
                "com.android.incallui", "com.huawei.contacts", "com.hihonor.contacts",
                "com.samsung.android.dialer");
    }

    private void put(int type, String... packageNames) {
        for (String packageName : packageNames) {
            appTypes.put(packageName, type);
        }
    }

    public static synchronized NotificationUtils getInstance() {
        if (instance == null) {
            instance = new NotificationUtils();
        }
        return instance;
    }

    /**
     * The type is decided by the package alone; content is accepted for callers that have it.
     */
    public int getAPPType(String packageName, String content) {
        Integer type = packageName == null ? null : appTypes.get(packageName);
        return type == null ? TYPE_OTHER : type;
    }

    /**
     * Fills in title and content: the long text when the notification has one, else its text,
     * else its ticker text.
     */
    public static void parseNotification(NotificationInfo info) {
        Notification notification = info.getNotification();
        Bundle extras = notification.extras;
        CharSequence title = null;
        CharSequence text = null;
        if (extras != null) {
            title = extras.getCharSequence(Notification.EXTRA_TITLE);
            text = extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
            if (text == null || text.length() == 0) {
                text = extras.getCharSequence(Notification.EXTRA_TEXT);
            }
        }
        if ((text == null || text.length() == 0) && notification.tickerText != null) {
            text = notification.tickerText;
        }
        info.setTitle(title == null ? null : title.toString());
        info.setContent(text == null ? null : text.toString());
    }
}
