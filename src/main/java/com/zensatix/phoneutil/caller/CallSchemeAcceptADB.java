package com.zensatix.phoneutil.caller;

import android.view.KeyEvent;

public class CallSchemeAcceptADB implements ICallSchemeAccept {
    @Override
    public void acceptCall() throws Exception {
        // Injects one headset-hook key press through the shell input command. Failures to start
        // the command go to the caller.
        Runtime.getRuntime().exec("input keyevent " +
                Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK));
    }
}
