/*
 * Runs DFU firmware transfers as a subclass of the DFU library's service. Tapping its notification
 * opens NotificationActivity. At creation it registers a log listener that, when
 * BleConfig.writeBleToFile is set, writes each library log line with a millisecond timestamp and
 * level to OTA.txt. It also reports debug mode to the library.
 */
package com.zensatix.fd170.devices.ota;

import android.app.Activity;

import com.zensatix.ble.bleapp.BleConfig;
import com.zensatix.utilslibrary.tools.FileUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuLogListener;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class DfuService extends DfuBaseService {

    private static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        DfuServiceListenerHelper.registerLogListener(this, new DfuLogListener() {
            @Override
            public void onLogEvent(String deviceAddress, int level, String message) {
                // The timestamp uses the pattern above, for example "2000-01-01 12:00:00.000 ",
                // followed by the level and message separated by a tab.
                String dateTime = mDateFormat.format(new Date()) + " ";
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(dateTime);
                stringBuffer.append("level = " + level + "\t" + "message = " + message);
                if (BleConfig.writeBleToFile) {
                    FileUtils.writeToFileInRoot("OTA.txt", stringBuffer.toString(), false);
                }
            }
        });
    }

    @Override
    protected boolean isDebug() {
        return true;
    }
}
