package com.zensatix.fd170;

/**
 * Robolectric uses this in place of FD170Application (the Test prefix). It plays the part of the
 * Android host: ARouter finds its routes by scanning the APK's dex files, which Robolectric has
 * not got, so its own route cache is filled from the class path first.
 */
public class TestFD170Application extends FD170Application {

    @Override
    public void onCreate() {
        AppHost.seedRouterCache(this);
        AppHost.forgetFileProviderFolders();
        super.onCreate();
        AppHost.routeFrom(this);
    }
}
