/*
 * Answers a ringing call by finding the telecom service's active media session and sending it a
 * headset-hook press; when no such session is active, nothing happens.
 */
package com.zensatix.phoneutil.caller;

import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.view.KeyEvent;

import com.zensatix.phoneutil.notification.NotificationService;
import com.zensatix.utilslibrary.config.AppConfig;

import java.util.List;

public class CallSchemeAcceptAPI26 implements ICallSchemeAccept {

    @Override
    public void acceptCall() {

        MediaSessionManager mediaSessionManager =
                (MediaSessionManager) AppConfig.mContext.getSystemService(Context.MEDIA_SESSION_SERVICE);
        // Listing sessions with this component requires NotificationService to be an enabled
        // notification listener; otherwise getActiveSessions throws SecurityException, which
        // reaches the caller.
        List<MediaController> controllers = mediaSessionManager.getActiveSessions(
                new ComponentName(AppConfig.mContext, NotificationService.class)
        );

        MediaController mediaController = null;
        // The first controller owned by com.android.server.telecom is used, and the search stops
        // there.
        for (MediaController activeMediaController : controllers) {
            if ("com.android.server.telecom".equals(activeMediaController.getPackageName())) {
                mediaController = activeMediaController;
                break;
            }
        }

        if (mediaController != null) {
            mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_HEADSETHOOK));
            mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP,
                    KeyEvent.KEYCODE_HEADSETHOOK));
        }

    }

}
