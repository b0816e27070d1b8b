/*
 * Holds a single instance, created on the first getInstance call, with camera helpers.
 * openOtherApplication launches the first installed app whose label is 相机 or Camera.
 * isCameraCanUse probes the legacy camera by opening and releasing it. camera2 registers an
 * availability callback that only logs. isAppOnForeground runs the probe on a new thread, logs the
 * result, then registers the callback from the calling thread.
 */
package com.zensatix.phoneutil.camera;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.util.Log;

import java.util.List;

public class ZensatixCamera {
    private static ZensatixCamera instance;

    public static ZensatixCamera getInstance() {
        if (instance == null) {
            instance = new ZensatixCamera();
        }
        return instance;
    }

    public void openOtherApplication(Context context) {

        // The flags value is passed as it stands. Packages are checked in the order returned, and
        // the method ends after the first launch; if nothing matches, it does nothing.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(12288);

        for (PackageInfo packageInfo : packages) {

            CharSequence tempCName = context.getPackageManager().getApplicationLabel(
                    packageInfo.applicationInfo);
            // Labels are compared ignoring case. A match with no launch intent is skipped and the
            // search goes on.
            if ("相机".equalsIgnoreCase(tempCName.toString())) {

                Intent intent = context.getPackageManager().getLaunchIntentForPackage(
                        packageInfo.packageName);
                if (intent != null) {
                    context.startActivity(intent);
                    return;
                }
            }

            if ("Camera".equalsIgnoreCase(tempCName.toString())) {

                Intent intent = context.getPackageManager().getLaunchIntentForPackage(
                        packageInfo.packageName);
                if (intent != null) {
                    context.startActivity(intent);
                    return;
                }

            }
        }
    }

    public void onpenSysCamera(Context context) {
    }

    public void isAppOnForeground(final Context context) {
        // The probe runs off the calling thread, so Camera.open does not block the caller.
        new Thread() {
            @Override
            public void run() {
                Log.i("ss", "" + isCameraCanUse(context));
            }
        }.start();
        camera2(context);
    }

    /**
     * True only if Camera.open returned a camera. Any exception or null counts as unusable.
     */
    public static boolean isCameraCanUse(Context context) {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            canUse = mCamera != null;
        } catch (Exception e) {
            canUse = false;

        }

        // Releasing right after a successful open keeps the probe from holding the camera; canUse
        // is true only when mCamera is non-null.
        if (canUse) {
            mCamera.release();
            mCamera = null;
        }

        return canUse;
    }

    public void camera2(Context context) {
        final CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // new Handler() binds to the calling thread's looper, so camera2 must run on a thread that
        // has one, and the callbacks are delivered there.
        manager.registerAvailabilityCallback(new CameraManager.AvailabilityCallback() {
            @Override
            public void onCameraAvailable(String cameraId) {
                super.onCameraAvailable(cameraId);
                Log.i("ss", "可用");
            }

            @Override
            public void onCameraUnavailable(String cameraId) {
                super.onCameraUnavailable(cameraId);
                Log.i("ss", "不可用");

            }
        }, new Handler());
    }

}
