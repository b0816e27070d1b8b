/*
 * Process-wide call controller: it rejects or answers the ringing call by choosing a method per
 * Android SDK level, and it silences the ringer while remembering the previous mode so it can be
 * restored. Below SDK 28, rejection goes to an ICallSchemeReject; below SDK 26, answering goes to
 * an ICallSchemeAccept. On newer levels both go through TelecomManager, which needs the
 * ANSWER_PHONE_CALLS permission, and they return quietly without it. toggleRingerCibrate must run
 * before toggleRingerMute, because toggleRingerMute restores the mode that toggleRingerCibrate
 * saved.
 */
package com.zensatix.phoneutil.caller;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.telecom.TelecomManager;

import androidx.core.app.ActivityCompat;

import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.LoggerUtil;

public class CallHelper {

    String TAG = CallHelper.class.getSimpleName();

    private static CallHelper sInstance;
    private boolean isRingerCibrate = false;
    /**
     * Ringer mode saved by toggleRingerCibrate. It starts at 0, which is RINGER_MODE_SILENT, so a
     * restore with nothing saved leaves the ringer silent.
     */
    private int lastRing;
    private ICallSchemeReject mICallSchemeReject = new CallSchemeReject();
    private ICallSchemeAccept mICallSchemeAccept_4_1 = new CallSchemeAccept_4_1();

    private CallHelper() {
    }

    public static synchronized CallHelper getsInstance() {
        if (null == sInstance) {
            sInstance = new CallHelper();
        }
        return sInstance;
    }

    public void rejectCall() {
        // Any exception from either branch is swallowed, so the caller gets no signal when
        // rejection fails.
        try {
            if (Build.VERSION.SDK_INT < 28) {
                LoggerUtil.i(TAG, "mICallSchemeReject.rejectCall()","notify/call.txt",false);
                mICallSchemeReject.rejectCall();
                LoggerUtil.i(TAG, "mICallSchemeReject.rejectCall2()","notify/call.txt",false);
            } else {
                rejectCallAPI28();
                LoggerUtil.i(TAG, "rejectCallAPI28","notify/call.txt",false);
            }
        } catch (Exception e) {
        }
    }

    private void rejectCallAPI28(){
        TelecomManager telecomManager =
                (TelecomManager) AppConfig.mContext.getSystemService(Context.TELECOM_SERVICE);
        // Without ANSWER_PHONE_CALLS, endCall is not allowed, so the method returns without ending
        // the call.
        if (ActivityCompat.checkSelfPermission(AppConfig.mContext, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            telecomManager.endCall();
        } catch (Exception e) {
        }
    }

    public void acceptCall() {
        // SDK 26 and above answer through TelecomManager.acceptRingingCall; lower levels use the
        // scheme object, whose exceptions are only printed.
        if (Build.VERSION.SDK_INT < 26) {
            try {
                mICallSchemeAccept_4_1.acceptCall();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT <= 28) {
            TelecomManager tm =
                    (TelecomManager) AppConfig.mContext.getSystemService(Context.TELECOM_SERVICE);
            if (null != tm) {
                if (ActivityCompat.checkSelfPermission(AppConfig.mContext, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                tm.acceptRingingCall();
            }
        } else {
            TelecomManager tm =
                    (TelecomManager) AppConfig.mContext.getSystemService(Context.TELECOM_SERVICE);
            if (null != tm) {
                if (ActivityCompat.checkSelfPermission(AppConfig.mContext, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                tm.acceptRingingCall();
            }
        }
    }

    public void toggleRingerMute(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        audioManager.setRingerMode(lastRing);
        isRingerCibrate = false;
    }

    public void toggleRingerCibrate(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // The mode in use now, for example RINGER_MODE_VIBRATE, is read before muting so that
        // toggleRingerMute later puts exactly that mode back.
        lastRing = audioManager.getRingerMode();
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        isRingerCibrate = true;
    }

    public boolean isRingerCibrate() {
        return isRingerCibrate;
    }

}
