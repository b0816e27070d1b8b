/*
 * Forwards dial download and install broadcasts to one FD170DialInfoListener. register subscribes
 * a receiver to the nine flag_* actions, with the receiver not exported to other apps on Android
 * 13 and later. unRegister must be given the same context and receiver that were registered.
 */
package com.zensatix.fd170.devices.dial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import android.os.Build;

public class FD170ClockReceiver extends BroadcastReceiver {

    private FD170DialInfoListener listener;

    public FD170ClockReceiver(FD170DialInfoListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
       // Every matching intent is passed on unchanged; the listener decides what to do by its
       // action.
       listener.getDialInfo(context,intent);
    }

    public static void register(Context context, FD170ClockReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("flag_install_start");
        intentFilter.addAction("flag_install_finish");
        intentFilter.addAction("flag_install_progress");
        intentFilter.addAction("flag_install_fail");
        intentFilter.addAction("flag_download_progress");
        intentFilter.addAction("flag_download_start");
        intentFilter.addAction("flag_download_finish");
        intentFilter.addAction("flag_download_fail");
        intentFilter.addAction("flag_down_after_disconnect");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }

    public static void unRegister(Context context, FD170ClockReceiver receiver) {
        context.unregisterReceiver(receiver);
    }
}
