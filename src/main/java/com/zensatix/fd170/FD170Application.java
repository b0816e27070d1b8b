package com.zensatix.fd170;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zensatix.utilslibrary.config.AppConfig;

/**
 * The app's start: sets up the shared configuration and the router before the first screen.
 */
public class FD170Application extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.init(this);
        ARouter.init(this);
    }
}
