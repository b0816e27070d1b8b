package com.zensatix.phoneutil.caller;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.zensatix.utilslibrary.config.AppConfig;

public class CallSchemeAccept_4_1 implements ICallSchemeAccept {

    @Override
    public void acceptCall() {
        Context context = AppConfig.mContext;
        // A headset-hook press (down, then up) sent as a media button answers the ringing call on
        // Android 4.1 to 7.1. The ordered broadcasts reach only receivers holding CALL_PRIVILEGED,
        // that is the phone app.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK));
            context.sendOrderedBroadcast(intent, "android.permission.CALL_PRIVILEGED");
        }
    }
}
