/*
 * Wraps the platform runtime-permission calls in static helpers. checkSelfPermission reads the
 * grant state through AppConfig.mContext, so callers pass no context. requestPermissions,
 * requestBlePermissions and shouldShowRequestPermissionRationale need an Activity, and do nothing
 * or answer false for any other context. requestBlePermissions picks a permission pair by API
 * level and hands it to requestPermissions, which asks only for the ones still missing under
 * PERMISSIONS_REQUEST_CODE; the screen's onRequestPermissionsResult has to match that code.
 * showPermissionDialog is a separate path that leads the user to the system app-details screen.
 */
package com.zensatix.common.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zensatix.common.R;
import com.zensatix.utilslibrary.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: checks, requests from a screen, and the dialog that sends the user to the
 * app's settings page once a permission was refused for good.
 */
public class PermissionsUtils {

    /**
     * Sent with every request made here, so an Activity can tell these results apart from its own
     * requests in onRequestPermissionsResult.
     */
    public static final int PERMISSIONS_REQUEST_CODE = 1000;

    public static boolean checkSelfPermission(String permission) {
        return ContextCompat.checkSelfPermission(AppConfig.mContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for those of the permissions not granted yet; needs an Activity.
     */
    public static void requestPermissions(Context context, String[] permissions) {
        // Only an Activity can host the system permission dialog, so any other context, or a null
        // array, ends the call silently.
        if (!(context instanceof Activity) || permissions == null) {
            return;
        }
        // Only permissions not yet granted are collected, so the system dialog lists just what is
        // really missing.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When everything is already granted no request is made, and no result callback arrives
        // either.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * The permissions a BLE scan and connection need: BLUETOOTH_SCAN and BLUETOOTH_CONNECT from
     * API 31, the location permissions before.
     */
    public static void requestBlePermissions(Context context) {
        // Greater than R (API 30) means API 31 and later, where scanning and connecting have their
        // own Bluetooth permissions; on older versions BLE scanning is gated on location.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            requestPermissions(context, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT});
        } else {
            requestPermissions(context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
        }
    }

    public static boolean shouldShowRequestPermissionRationale(Context context, String permission) {
        if (!(context instanceof Activity)) {
            // The rationale check is tied to an Activity, so any other context answers false.
            return false;
        }
        return ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
    }

    /**
     * Tells why the permission is needed (content) and offers the app's settings page.
     */
    public static void showPermissionDialog(final Context context, String content) {
        // A finishing Activity is not given a new dialog, because the screen is already going
        // away.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.text_tip))
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Points the settings screen at this app's own package, where the user can
                        // turn a refused permission on by hand.
                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        // Starting an Activity from a context that is not an Activity requires
                        // FLAG_ACTIVITY_NEW_TASK; an Activity context starts it in its own task.
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(context.getString(R.string.common_cancel), null)
                .show();
    }
}
