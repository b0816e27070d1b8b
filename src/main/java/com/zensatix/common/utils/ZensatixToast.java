package com.zensatix.common.utils;

import android.app.Activity;
import android.widget.Toast;

public class ZensatixToast {

    /**
     * Shows the string resource as a short toast, on the screen's UI thread; nothing when the
     * screen is finishing.
     */
    public static void showToast(final Activity activity, final int resId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
