package com.zensatix.fd170.devices.notify;

import android.graphics.drawable.Drawable;

/**
 * An installed app in the notification settings list. uid holds the app's forwarding switch
 * (1 on, 0 off), as stored under its package name.
 */
public class AppInfo {

    private String package_name;
    private String label;
    private Drawable icon;
    private int uid;

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
