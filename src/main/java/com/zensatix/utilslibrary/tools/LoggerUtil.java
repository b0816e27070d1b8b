package com.zensatix.utilslibrary.tools;

import android.util.Log;

import com.zensatix.utilslibrary.config.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log. d and i go to android.util.Log only while AppConfig.debugLog is "1" (detailed
 * log); e always does. The forms with a file name also add a dated line to that file under
 * FileUtils.getFolderPath() (e.g. "net/status.txt") while AppConfig.saveLog is set; isClear
 * replaces the file's content instead of appending.
 */
public class LoggerUtil {

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private static boolean isDetailLog() {
        return "1".equals(AppConfig.debugLog);
    }

    public static void d(String tag, String msg) {
        if (isDetailLog()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isDetailLog()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg, String fileName, boolean isClear) {
        i(tag, msg);
        writeFile("I", tag, msg, fileName, isClear);
    }

    public static void e(String tag, String msg, String fileName, boolean isClear) {
        e(tag, msg);
        writeFile("E", tag, msg, fileName, isClear);
    }

    private static void writeFile(String level, String tag, String msg, String fileName, boolean isClear) {
        if (!AppConfig.saveLog || fileName == null || fileName.isEmpty()) {
            return;
        }
        String time;
        synchronized (DATE_FORMAT) {
            time = DATE_FORMAT.format(new Date());
        }
        FileUtils.writeToFileInRoot(fileName, time + " " + level + "/" + tag + ": " + msg, isClear);
    }
}
