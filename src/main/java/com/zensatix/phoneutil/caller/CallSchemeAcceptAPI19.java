/*
 * Answers a ringing call by sending a headset-hook key press through AudioManager as a media key
 * event, using the application context from AppConfig.
 */
package com.zensatix.phoneutil.caller;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.zensatix.utilslibrary.config.AppConfig;

public class CallSchemeAcceptAPI19 implements ICallSchemeAccept {

    @Override
    public void acceptCall() {
        Context context = AppConfig.mContext;
        AudioManager localAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_HEADSETHOOK);
        KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_HEADSETHOOK);
        // The down event is sent before the up event so that the pair is delivered as one complete
        // press.
        localAudioManager.dispatchMediaKeyEvent(downEvent);
        localAudioManager.dispatchMediaKeyEvent(upEvent);
    }

}
