/*
 * Closes itself as soon as it is created; DfuService names it as its notification target.
 */
package com.zensatix.fd170.devices.ota;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
