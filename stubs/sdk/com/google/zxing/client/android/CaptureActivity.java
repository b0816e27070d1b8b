package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the QR scanner screen com.google.zxing.client.android.CaptureActivity (a camera
 * scanner module built on ZXing that is not published in any package registry; ZXing core has no
 * client.android). A camera scanner is a device screen and this host has no camera, so the screen
 * closes at once with RESULT_CANCELED, as a scanner does that cannot open its camera.
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
