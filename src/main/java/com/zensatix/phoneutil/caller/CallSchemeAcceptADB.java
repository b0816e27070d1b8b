package com.zensatix.phoneutil.caller;

import android.view.KeyEvent;

public class CallSchemeAcceptADB implements ICallSchemeAccept {
    @Override
    public void acceptCall() throws Exception {
        // Injects one headset-hook key press through the shell input command. Failures to start
        // the command go to the caller.
        Process process = Runtime.getRuntime().exec("input keyevent " +
                Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK));
        // The pipes are closed at once and the runtime reaps the process when it exits, so the
        // caller's thread never waits on it.
        process.getOutputStream().close();
        process.getInputStream().close();
        process.getErrorStream().close();
    }
}
