/*
 * A lazily created singleton that wraps the DFU library for this device. startDfu and startDfu2
 * build the same initiator settings and start DfuService with a firmware zip, given as a file path
 * or as a URI string. pauseDFU, resumeDFU and stopDFU send control broadcasts to the running
 * service. A single progress listener is added through init or onResume and removed through
 * onPause or onDestroy, and it turns library callbacks into FD170BleEvent events on
 * BlePropertyObservable.
 */
package com.zensatix.fd170.devices.ota;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.utilslibrary.tools.LoggerUtil;
import com.zensatix.utilslibrary.tools.SdkUtils;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class DfuUtil {
    private static String tag = "DfuUtil";

    /**
     * Creates the instance on first call; onDestroy clears it, so the next call builds a new one.
     */
    public static DfuUtil getInstance() {
        if (instance == null) {
            instance = new DfuUtil();
        }
        return instance;
    }

    private static DfuUtil instance = null;


    public void startDfu(Context context, String mac, String name, String path) {
        Log.e("startDfu", "startDfu: 000000000000000");
        // Keeps no bond, does not force DFU, turns packet-receipt notifications off and allows the
        // buttonless secure DFU service.
        final DfuServiceInitiator starter = new DfuServiceInitiator(mac)
                .setDeviceName(name)
                .setKeepBond(false)
                .setForceDfu(false)
                .setPacketsReceiptNotificationsEnabled(false)
                .setPacketsReceiptNotificationsValue(12)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);

        // The firmware is taken from a file path; the URI argument is null.
        starter.setZip(null, path);
        starter.start(context, DfuService.class);
    }

    public void startDfu2(Context context, String mac, String name, String uri) {
        final DfuServiceInitiator starter = new DfuServiceInitiator(mac)
                .setDeviceName(name)
                .setKeepBond(false)
                .setForceDfu(false)
                .setPacketsReceiptNotificationsEnabled(false)
                .setPacketsReceiptNotificationsValue(12)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        // The firmware is taken from the parsed URI; the path argument is null.
        starter.setZip(Uri.parse(uri), null);
        starter.start(context, DfuService.class);
    }

    public boolean isDfuServiceRunning(Context context) {
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches running services by DfuService's class name; true as soon as one matches, false
        // if the list has none.
        for (final ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            if (DfuService.class.getName().equals(service.service.getClassName()))
                return true;
        return false;
    }

    public void pauseDFU(Context context) {
        // The broadcast stays inside this process through LocalBroadcastManager; the service reads
        // the action extra to pause, resume or abort.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        Intent pauseAction = new Intent(DfuBaseService.BROADCAST_ACTION);
        pauseAction.putExtra(DfuBaseService.EXTRA_ACTION, DfuBaseService.ACTION_PAUSE);
        manager.sendBroadcast(pauseAction);
    }

    public void resumeDFU(Context context) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        Intent pauseAction = new Intent(DfuBaseService.BROADCAST_ACTION);
        pauseAction.putExtra(DfuBaseService.EXTRA_ACTION, DfuBaseService.ACTION_RESUME);
        manager.sendBroadcast(pauseAction);
    }

    public void stopDFU(Context context) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        Intent pauseAction = new Intent(DfuBaseService.BROADCAST_ACTION);
        pauseAction.putExtra(DfuBaseService.EXTRA_ACTION, DfuBaseService.ACTION_ABORT);
        manager.sendBroadcast(pauseAction);
    }

    /**
     * Static, so it is shared by every instance; it stops init from registering the listener
     * twice, and onDestroy resets it.
     */
    private static boolean isInit = false;

    public void init(Context context) {
        if (!isInit) {
            // Registration in init happens only once until onDestroy resets the flag.
            DfuServiceListenerHelper.registerProgressListener(context, mDfuProgressListener);
            isInit = true;
        }
    }

    /**
     * Unregisters only if init had registered, then always clears the flag and the singleton.
     */
    public void onDestroy(Context context) {
        if (isInit) {
            DfuServiceListenerHelper.unregisterProgressListener(context, mDfuProgressListener);
        }
        isInit = false;
        instance = null;
    }

    public void onResume(Context context) {
        // Unlike init, this registers without checking or setting isInit.
        DfuServiceListenerHelper.registerProgressListener(context, mDfuProgressListener);
    }

    public void onPause(Context context) {
        DfuServiceListenerHelper.unregisterProgressListener(context, mDfuProgressListener);
    }

    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            LoggerUtil.i(tag, "onDeviceConnecting " + deviceAddress);
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            LoggerUtil.i(tag, "onDfuProcessStarting");
            // The start event carries the address exactly as the library reports it.
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.OTA_START, deviceAddress);
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            LoggerUtil.i(tag, "onEnablingDfuMode");
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            LoggerUtil.i(tag, "onFirmwareValidating");
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            LoggerUtil.i(tag, "onDeviceDisconnecting");
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            LoggerUtil.i(tag, "onDfuCompleted");
            // The end and progress events pass the address through SdkUtils.macMinus with 1 and
            // upper-case it, unlike the start and error events.
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.OTA_END, SdkUtils.macMinus(deviceAddress, 1).toUpperCase());
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            LoggerUtil.i(tag, "onDfuAborted");
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            LoggerUtil.i(tag, "onProgressChanged + " + percent + " speed = " + speed + " avgSpeed = " + avgSpeed + " partsTotal = " + partsTotal);
            // Sends the percent with the converted address; speed and part counts are only logged.
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_OTA_PROGRESS, SdkUtils.macMinus(deviceAddress, 1).toUpperCase(), percent);
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            LoggerUtil.i(tag, "onError");
            // Passes on the raw address, error code, error type and message unchanged.
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.OTA_ERROR, deviceAddress, error, errorType, message);
        }
    };
}
