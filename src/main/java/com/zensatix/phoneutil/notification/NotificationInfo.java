/*
 * Holds one forwarded notification. The package name and the Notification are fixed when the
 * object is made; app name, type, title, content and read time are filled in later through
 * setters. equals and hashCode look only at the package, title and content. Two posts of the same
 * message therefore compare equal even when their when values differ.
 */
package com.zensatix.phoneutil.notification;

import android.app.Notification;

/**
 * A status bar notification of another app, as forwarded to the band. when is the notification's
 * own time (ms), which stays the same when it is updated or removed; time is when it was read
 * here, as HH:mm.
 */
public class NotificationInfo {

    private final String packageName;
    private final Notification notification;
    private final long when;
    private String appName;
    private int appType;
    private String title;
    private String content;
    private String time;

    public NotificationInfo(String packageName, Notification notification) {
        this.packageName = packageName;
        // Kept by reference, because NotificationUtils.parseNotification reads the title and text
        // out of this object's extras and ticker text.
        this.notification = notification;
        // Read once at construction, so later changes to the Notification's field do not reach
        // this copy.
        this.when = notification.when;
    }

    public String getPackageName() {
        return packageName;
    }

    public Notification getNotification() {
        return notification;
    }

    public long getWhen() {
        return when;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Same app, title and content.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NotificationInfo)) return false;
        NotificationInfo other = (NotificationInfo) o;
        return equal(packageName, other.packageName) && equal(title, other.title)
                && equal(content, other.content);
    }

    private static boolean equal(String a, String b) {
        // Comparison that accepts null: two nulls count as equal, but a null and a string do not.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Joining the same three values that equals compares keeps hashCode consistent with
        // equals. A null becomes the text "null" in the string, which can only cause a collision,
        // never a mismatch.
        return (packageName + "|" + title + "|" + content).hashCode();
    }

    @Override
    public String toString() {
        // The Notification object is left out of this text. time has no getter, so this is the
        // only place it is read.
        return "NotificationInfo{" +
                "packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                ", appType=" + appType +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", when=" + when +
                ", time='" + time + '\'' +
                '}';
    }
}
