/*
 * Pushes the phone's clock, 12/24-hour setting and locale to the connected FD170 device when the
 * system broadcasts a time, time-zone, date or locale change. Clock syncs go through a handler so
 * that a burst of broadcasts ends in one setDeviceTime call, and a TIME_CHANGED event goes to
 * observers whether or not a device is connected.
 */
package com.zensatix.fd170.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;

import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.event.BaseBleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataSendUtil;

import java.util.Locale;

public class TimeChangeReceiver extends BroadcastReceiver {
    private final String TAG = TimeChangeReceiver.class.getSimpleName();


    /**
     * Message code used only to merge pending clock syncs into one.
     */
    private final int MSG_SYNC_TIME = 100010;
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SYNC_TIME:
                    FD170DataSendUtil.getInstance().setDeviceTime();
                    break;
            }
        }
    };


    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())
                || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
            if (FD170BleManager.getInstance().isConnection()) {
                // Any queued sync is dropped before a new one is posted, so several broadcasts
                // within 100 ms produce a single setDeviceTime call, 100 ms after the last of
                // them.
                mHandler.removeMessages(MSG_SYNC_TIME);
                mHandler.sendEmptyMessageDelayed(MSG_SYNC_TIME, 100);
                // A 24-hour system format maps to setTimeType(1, 2) and a 12-hour format to
                // setTimeType(1, 1); unlike the clock sync, this is sent at once on each
                // broadcast.
                if (DateFormat.is24HourFormat(context.getApplicationContext())) {
                    FD170DataSendUtil.getInstance().setTimeType(1, 2);
                } else {
                    FD170DataSendUtil.getInstance().setTimeType(1, 1);
                }
            }
            // Fired even when no device is connected, so listeners in the app still refresh.
            BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.TIME_CHANGED, null);
        }
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {

        }
        if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
            String language = Locale.getDefault().getLanguage();
            String locale = Locale.getDefault().toString();
            String country = Locale.getDefault().getCountry();
            if (FD170BleManager.getInstance().isConnection()) {
                // Dashes become underscores in all three values; e.g. a default locale of zh_CN
                // sends "zh", "zh_CN" and "CN". Sent only while connected.
                FD170DataSendUtil.getInstance().setLanguage(language.replace("-", "_"), locale.replace("-", "_"), country.replace("-", "_"));
            }
        }
    }

}
