/*
 * Installs itself as the process-wide default uncaught-exception handler through init, keeping
 * whatever handler it replaces in defaultHandler. On a crash, uncaughtException first builds a
 * report of time, app version, device, thread name and stack trace, logs it, and appends it
 * through FileUtils. Only then does it pass the exception on. Crashes before init is called are
 * not recorded, because the handler is not yet installed.
 */
package com.zensatix.utilslibrary.exception;

import android.content.Context;
import android.os.Build;

import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.FileUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to "upload/&lt;seconds&gt;_crash.log" under the app's folder, where
 * FDUploadLog picks up the crash logs of earlier days, then hands the exception on to the
 * handler that was there before (which ends the process).
 */
public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashExceptionHandler";
    private static CrashExceptionHandler instance;

    /**
     * Application context set by init; while it is null the report's app version stays empty.
     */
    private Context mContext;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashExceptionHandler() {
    }

    public static synchronized CrashExceptionHandler getInstance() {
        if (instance == null) {
            instance = new CrashExceptionHandler();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second init would store this object as defaultHandler, and
        // uncaughtException would then call itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any Throwable from building or writing the report is only logged, so the previous
        // handler still runs.
        try {
            saveCrashLog(thread, ex);
        } catch (Throwable t) {
            LoggerUtil.e(TAG, "saveCrashLog: " + t);
        }
        // Null when no default handler existed before init; then the crash ends here after saving.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashLog(Thread thread, Throwable ex) {
        long now = System.currentTimeMillis();
        StringWriter stack = new StringWriter();
        PrintWriter writer = new PrintWriter(stack);
        ex.printStackTrace(writer);
        // Closing flushes the printed trace into stack before it is appended below.
        writer.close();
        StringBuilder sb = new StringBuilder();
        // Locale.US keeps the digits ASCII whatever the device language.
        sb.append("time: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(now))).append('\n');
        sb.append("app version: ").append(mContext == null ? "" : CommonUtils.getAPPVersion(mContext)).append('\n');
        sb.append("device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(", Android ").append(Build.VERSION.RELEASE).append(" (SDK ").append(Build.VERSION.SDK_INT).append(")\n");
        sb.append("thread: ").append(thread.getName()).append('\n');
        sb.append(stack);
        LoggerUtil.e(TAG, sb.toString());
        // The name uses whole seconds: now = 12345678 ms gives "12345_crash.log". Two crashes in
        // the same second share one file, and append mode keeps both reports.
        FileUtils.writeToFileInRoot("upload/", (now / 1000) + "_crash.log", sb.toString(), true);
    }
}
