/*
 * Keeps one MediaController.Callback registered on every active media session visible to
 * NotificationService and forwards its events to a single MadiaListener. Both addOnMediaSession
 * and the session-change listener first unregister the callback from the sessions held in
 * controllerList, then register it on the new list and store that list, so the callback is not
 * left on an old session. All session access depends on notification access reported by
 * NotifyPermission; without it, lists come back null and the getters return null.
 */
package com.zensatix.phoneutil.music;

import android.content.ComponentName;
import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;

import com.zensatix.phoneutil.notification.NotificationService;
import com.zensatix.phoneutil.notification.NotifyPermission;
import com.zensatix.utilslibrary.config.AppConfig;

import java.util.List;

/**
 * 音乐播放器工具类
 */
public class MediaUtil {
    private static MediaUtil instance;
    private MediaSessionManager mMgr;
    private ComponentName notificationListener;
    private MadiaListener madiaListener;
    private List<MediaController> controllerList;

    /**
     * Not synchronized. initMedia runs once, on the call that creates the instance, and the inner
     * getInstance call returns the just-assigned instance rather than recursing.
     */
    public static MediaUtil getInstance() {
        if (instance == null) {
            instance = new MediaUtil();
            getInstance().initMedia();
        }
        return instance;
    }

    public void initMedia() {
        notificationListener = new ComponentName(AppConfig.mContext, NotificationService.class);
        mMgr = (MediaSessionManager) AppConfig.mContext.getSystemService(Context.MEDIA_SESSION_SERVICE);
        // When notification access is missing here, no session-change listener is added; calling
        // initMedia again after access is granted adds it.
        if (mMgr != null && NotifyPermission.isEnabled(AppConfig.mContext)) {
            // Removing first keeps repeated initMedia calls from registering the same listener
            // twice.
            mMgr.removeOnActiveSessionsChangedListener(changedListener);
            mMgr.addOnActiveSessionsChangedListener(changedListener, notificationListener);
        }
    }

    public void addOnMediaSession(MadiaListener listener) {
        // The listener is replaced even when no sessions are active; in that case the early return
        // leaves the previous registrations and controllerList unchanged.
        madiaListener = listener;
        List<MediaController> mediaControllerList = getMadiaControllerList();
        if (mediaControllerList == null || mediaControllerList.isEmpty()) {
            return;
        }
        if (controllerList != null && !controllerList.isEmpty()) {
            for (MediaController controller : controllerList) {
                controller.unregisterCallback(mCallback);
            }
        }

        if (!mediaControllerList.isEmpty())
            for (MediaController controller : mediaControllerList) {
                if (controller != null) {
                    controller.registerCallback(mCallback);
                }
            }
        controllerList = mediaControllerList;
    }

    // 激活状态回调
    // 活动媒体会话新增或移除时回调，播放状态变化（如暂停、播放）时不回调。
    private final MediaSessionManager.OnActiveSessionsChangedListener changedListener = new MediaSessionManager.OnActiveSessionsChangedListener() {

        // controllers may be null or empty; then the callback is removed from all old sessions and
        // controllerList takes that null or empty value.
        @Override
        public void onActiveSessionsChanged(List<MediaController> controllers) {
            if (controllerList != null && !controllerList.isEmpty()) {
                for (MediaController controller : controllerList) {
                    controller.unregisterCallback(mCallback);
                }
            }
            if (controllers != null && !controllers.isEmpty()) {
                for (MediaController controller : controllers) {
                    if (controller != null) {
                        controller.registerCallback(mCallback);
                    }
                }
            }
            controllerList = controllers;
        }
    };

    // 播放回调
    private final MediaController.Callback mCallback = new MediaController.Callback() {

        // Each override calls the parent, then forwards to madiaListener if one is set, so events
        // arriving before addOnMediaSession sets a listener are dropped.
        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            if (madiaListener != null) {
                madiaListener.onSessionDestroyed();
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata) { // 媒体信息变化
            super.onMetadataChanged(metadata);
            if (madiaListener != null) {
                madiaListener.onMediaMetadataChange(metadata);
            }
        }

        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            super.onPlaybackStateChanged(state);
            if (madiaListener != null) {
                madiaListener.onPlaybackState(state);
            }
        }

        @Override
        public void onAudioInfoChanged(MediaController.PlaybackInfo info) {
            super.onAudioInfoChanged(info);
            if (madiaListener != null) {
                madiaListener.onAudioInfoChanged(info);
            }
        }

    };

    /**
     * Returns null when the manager or component is missing or notification access is off, so
     * callers must check for null as well as for an empty list.
     */
    private List<MediaController> getMadiaControllerList() {
        if (mMgr == null || notificationListener == null || !NotifyPermission.isEnabled(AppConfig.mContext)) {
            return null;
        }
        return mMgr.getActiveSessions(notificationListener);
    }

    /**
     * Reads only the first controller in the order getActiveSessions returns; with no sessions or
     * no access it returns null.
     */
    public PlaybackState getPlaybackState() {
        List<MediaController> mediaControllerList = getMadiaControllerList();
        if (mediaControllerList != null && !mediaControllerList.isEmpty()) {
            return mediaControllerList.get(0).getPlaybackState();
        }
        return null;
    }

    public MediaMetadata getMediaMetadata() {
        List<MediaController> mediaControllerList = getMadiaControllerList();
        if (mediaControllerList != null && !mediaControllerList.isEmpty()) {
            return mediaControllerList.get(0).getMetadata();
        }
        return null;
    }

    public interface MadiaListener {

        void onMediaMetadataChange(MediaMetadata metadata);

        void onPlaybackState(PlaybackState state);

        void onSessionDestroyed();

        void onAudioInfoChanged(MediaController.PlaybackInfo info);
    }
}
