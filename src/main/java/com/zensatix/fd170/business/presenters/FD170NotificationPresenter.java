/*
 * Relays phone events to the FD170 device through FD170DataSendUtil: posted and removed
 * notifications, media-session changes, volume changes and call broadcasts. The private
 * constructor registers all three sources (notification service, media session and broadcast
 * receiver), so they are set up once, when getInstance is first called. Most notification events
 * go through the shared static notifyHandler, which delays each by 100 ms and keys it by the
 * notification time. Call broadcasts set isCallOffhook, which the notification listener reads to
 * hold back some app type 7 notifications while a call is active.
 */
package com.zensatix.fd170.business.presenters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.phoneutil.NotifyInterface;
import com.zensatix.phoneutil.caller.CallHelper;
import com.zensatix.phoneutil.music.MediaUtil;
import com.zensatix.phoneutil.music.MusicContrl;
import com.zensatix.phoneutil.notification.NotificationInfo;
import com.zensatix.phoneutil.notification.NotificationService;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

public class FD170NotificationPresenter {
    private static FD170NotificationPresenter instance;
    private static String TAG = "FD170NotificationPresenter";
    /**
     * Event kinds carried in Message.arg1; Message.what holds the notification key derived from
     * getWhen().
     */
    private static final int MISSCALL = 1000, NOTIFY = 1001, NOTIFY_REMOVED = 1002;

    /**
     * Created with the no-argument Handler constructor, so it runs on the Looper of whichever
     * thread first initializes this class, and every delayed message is delivered there.
     */
    private static final Handler notifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages with a null obj are dropped whatever their kind.
            if (msg.obj != null) {
                if (MISSCALL == msg.arg1 || NOTIFY == msg.arg1) {
                    NotificationInfo info = (NotificationInfo) msg.obj;
                    // Posts and missed calls reach the device only when both content and title are
                    // non-empty, and the device entry reuses the message's what value as its id.
                    if (info != null && !CommonUtils.isEmtype(info.getContent())
                            && !CommonUtils.isEmtype(info.getTitle())) {
                        FD170DataSendUtil.getInstance().setRemind(msg.what, info);
                        LoggerUtil.i(TAG, "发送前，=   " + info.toString(), "notify/notify.txt", false);
                        // After a reminder is sent, the ringer is toggled through CallHelper
                        // whenever isRingerCibrate reports true.
                        if (CallHelper.getsInstance().isRingerCibrate()) {
                            CallHelper.getsInstance().toggleRingerMute(AppConfig.mContext);
                        }
                    }
                } else if (NOTIFY_REMOVED == msg.arg1) {
                    // A removal clears the device entry with status 4 for app type 4 and status 0
                    // for all other types or a null info.
                    NotificationInfo info = (NotificationInfo) msg.obj;
                    if (info != null) {
                        if (info.getAppType() == 4) {
                            FD170DataSendUtil.getInstance().setMessageStatus(msg.what, 4);
                        } else {
                            FD170DataSendUtil.getInstance().setMessageStatus(msg.what, 0);
                        }
                    } else {
                        FD170DataSendUtil.getInstance().setMessageStatus(msg.what, 0);
                    }
                }
            }
        }
    };

    /**
     * Set true by the Answer and Call.in broadcasts and false by Reject. While it is true,
     * ordinary app type 7 notifications are not forwarded.
     */
    private boolean isCallOffhook = false;

    /**
     * Registration order has no data dependency, because each listener only reacts to later
     * callbacks.
     */
    private FD170NotificationPresenter() {
        notifys();
        music();
        phonesVolume();
    }

    /**
     * Lazily creates the single instance. Later calls return it without registering the listeners
     * again.
     */
    public static FD170NotificationPresenter getInstance() {
        if (instance == null) {
            instance = new FD170NotificationPresenter();
        }
        return instance;
    }

    private void music() {
        MediaUtil.getInstance().addOnMediaSession(new MediaUtil.MadiaListener() {
            // When the session goes away, this calls setMusicInfo directly rather than through
            // sendMusic. It sends state 1 with null fields if no metadata remains, and artist and
            // title with state 1 only when the playback state is null or STOPPED.
            @Override
            public void onSessionDestroyed() {
                MediaMetadata mediaMetadata = null;
                mediaMetadata = MediaUtil.getInstance().getMediaMetadata();
                if (mediaMetadata == null) {
                    FD170DataSendUtil.getInstance().setMusicInfo(null, null, 1);
                    Log.i(TAG, "onSessionDestroyed: mediaMetadata == null");
                } else {
                    String mArtist = mediaMetadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
                    String album = mediaMetadata.getString(MediaMetadata.METADATA_KEY_ALBUM);
                    String mTitle = mediaMetadata.getString(MediaMetadata.METADATA_KEY_TITLE);
                    Long mDuration = mediaMetadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
                    PlaybackState state = MediaUtil.getInstance().getPlaybackState();
                    if (state == null) {
                        FD170DataSendUtil.getInstance().setMusicInfo(mArtist, mTitle, 1);
                    } else if (state.getState() == PlaybackState.STATE_STOPPED) {
                        FD170DataSendUtil.getInstance().setMusicInfo(mArtist, mTitle, 1);
                    }
                    Log.i(TAG, "onSessionDestroyed: state == " + state);
                }
            }

            // Ignores states with an unknown position (-1) and any state other than PAUSED or
            // PLAYING. It pairs the state with the metadata MediaUtil currently holds.
            @Override
            public void onPlaybackState(PlaybackState state) {
                int mState = state.getState();
                if ((state.getPosition() != -1) && (mState == PlaybackState.STATE_PAUSED || mState ==
                        PlaybackState.STATE_PLAYING)) {
                    MediaMetadata mediaMetadata = MediaUtil.getInstance().getMediaMetadata();
                    sendMusic(mediaMetadata, mState);
                }

            }

            @Override
            public void onAudioInfoChanged(MediaController.PlaybackInfo info) {

            }

            // Blocks the callback thread for 100 ms, then reads MediaUtil's current playback state
            // and applies the same position and state filter as onPlaybackState.
            @Override
            public void onMediaMetadataChange(MediaMetadata metadata) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                PlaybackState playbackState = MediaUtil.getInstance().getPlaybackState();
                if (playbackState != null) {
                    int mState = playbackState.getState();
                    if (playbackState.getPosition() != -1 && (mState == PlaybackState.STATE_PAUSED
                            || mState == PlaybackState.STATE_PLAYING)) {
                        sendMusic(metadata, mState);
                    }
                } else {
                    // With no playback state available, the new metadata is reported as paused.
                    sendMusic(metadata, PlaybackState.STATE_PAUSED);
                }
            }
        });
    }

    /**
     * Single path for forwarding track info from playback and metadata callbacks. Only artist,
     * title and the given state reach the device.
     */
    private void sendMusic(MediaMetadata metadata, int state) {
        // The "music_control_switch" preference defaults to false, so nothing is sent until it has
        // been turned on.
        boolean isOpenMusicCmd = SharedPreferencesSet.getSharedBooleanData(AppConfig.mContext, "music_control_switch", false);
        if (!isOpenMusicCmd) {
            return;
        }
        if (metadata != null) {
            String mArtist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
            String album = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM);
            String mTitle = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
            Long mDuration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
            FD170DataSendUtil.getInstance().setMusicInfo(mArtist, mTitle, state);
        } else {
            // A null metadata is reported as state 1 with no artist or title.
            FD170DataSendUtil.getInstance().setMusicInfo(null, null, 1);
        }
    }

    private void notifys() {
        NotificationService.enableNotificationService(new NotifyInterface() {
            @Override
            public void onNotificationPoastedSimple(int id, String packageName, String title, String text) {
            }

            @Override
            public void onNotificationPosted(NotificationInfo info) {
                if (info != null) {
                    // App type 7 posts are routed three ways: known contacts and dialer packages
                    // go through the delayed handler as MISSCALL, other posts whose title or
                    // content mentions "未接" or "misscall" are sent at once, and the rest are sent
                    // only when no call is off-hook.
                    if (info.getAppType() == 7) {
                        if ("com.android.contacts".equals(info.getPackageName()) || ("com.huawei" +
                                ".contacts").equals(info.getPackageName())
                                || "com.hihonor.contacts".equals(info.getPackageName()) || ("com.samsung.android" +
                                ".dialer").equals(info.getPackageName())) {
                            // The key is the post time modulo 65535. For example, when = 131075
                            // gives 131075 - 2 × 65535 = 5. Removing pending messages with that
                            // key first means repeated posts within 100 ms collapse into the last
                            // one. Times that differ by a multiple of 65535 share a key.
                            int what = (int) (info.getWhen() % 65535);
                            notifyHandler.removeMessages(what);
                            Message msg = notifyHandler.obtainMessage(what, info);
                            msg.arg1 = MISSCALL;
                            notifyHandler.sendMessageDelayed(msg, 100);
                        } else {
                            // This branch skips notifyHandler and its empty-field check, so the
                            // reminder goes out immediately with whatever title and content it
                            // has.
                            if ((info.getContent() != null && info.getContent().contains("未接")) || (info.getTitle() != null && info
                                    .getTitle().contains("未接")) || (info.getContent() != null && info.getContent().contains("misscall")) || (info.getTitle() != null && info
                                    .getTitle().contains("misscall"))) {
                                LoggerUtil.i(TAG, "发送前，=   " + info.toString(), "notify/notify.txt", false);
                                FD170DataSendUtil.getInstance().setRemind((int) (info.getWhen() % 65535), info);
                                if (CallHelper.getsInstance().isRingerCibrate()) {
                                    CallHelper.getsInstance().toggleRingerMute(AppConfig.mContext);
                                }
                            } else {
                                LoggerUtil.i(TAG, "发送前，=   " + info.toString(), "notify/notify.txt", false);
                                // While isCallOffhook is true, these notifications are only
                                // logged.
                                if (!isCallOffhook) {
                                    if ("com.android.contacts".equals(info.getPackageName())) {
                                        if (!CommonUtils.isEmtype(info.getContent())) {
                                            FD170DataSendUtil.getInstance().setRemind((int) (info.getWhen() % 65535), info);
                                        }
                                    } else {
                                        FD170DataSendUtil.getInstance().setRemind((int) (info.getWhen() % 65535), info);
                                    }
                                    if (CallHelper.getsInstance().isRingerCibrate()) {
                                        CallHelper.getsInstance().toggleRingerMute(AppConfig.mContext);
                                    }
                                }
                            }

                        }
                    } else {
                        // A post from this messaging package whose app name equals its title,
                        // ignoring case, is dropped before being queued.
                        if("com.samsung.android.messaging".equals(info.getPackageName())){
                            String appName = info.getAppName();
                            String title = info.getTitle();
                            if(!CommonUtils.isEmtype(appName) && !CommonUtils.isEmtype(title) && appName.equalsIgnoreCase(title)){
                                return;
                            }
                        }
                        // Every other app type goes through the same keyed 100 ms delay as NOTIFY,
                        // so the handler's non-empty title and content check applies.
                        int what = (int) (info.getWhen() % 65535);
                        notifyHandler.removeMessages(what);
                        Message msg = notifyHandler.obtainMessage(what, info);
                        msg.arg1 = NOTIFY;
                        notifyHandler.sendMessageDelayed(msg, 100);
                    }
                }
            }

            @Override
            public void onNotificationRemoved(NotificationInfo info) {
                if (info != null) {
                    // A removal uses the same key as the post. Because removeMessages matches on
                    // what alone, a removal arriving within 100 ms of its post cancels the pending
                    // post, and only the removal reaches the device.
                    int what = (int) (info.getWhen() % 65535);
                    notifyHandler.removeMessages(what);
                    Message msg = notifyHandler.obtainMessage(what, info);
                    msg.arg1 = NOTIFY_REMOVED;
                    notifyHandler.sendMessageDelayed(msg, 100);
                }
            }
        });
    }

    /**
     * Registers the receiver on AppConfig.mContext for the system volume action and three call
     * actions. Each call action updates isCallOffhook before it notifies the device.
     */
    private void phonesVolume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        filter.addAction("zensatix.phone.action.Answer");
        filter.addAction("zensatix.phone.action.Call.in");
        filter.addAction("zensatix.phone.action.Reject");
        AppConfig.mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each volume change sends both the maximum and the current music volume, so the
                // device can scale the level itself.
                if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
                    FD170DataSendUtil.getInstance().syncMusicVolume(MusicContrl.getInstance().getMaxVolume(),
                            MusicContrl.getInstance().getCurrentVolume());
                } else if ("zensatix.phone.action.Answer".equals(intent.getAction())) {
                    // Answering marks the call as off-hook and sends phone status 4, then toggles
                    // the ringer when isRingerCibrate is true.
                    isCallOffhook = true;
                    FD170DataSendUtil.getInstance().syncPhoneStatus(4);
                    if (CallHelper.getsInstance().isRingerCibrate()) {
                        CallHelper.getsInstance().toggleRingerMute(context);
                    }
                } else if ("zensatix.phone.action.Call.in".equals(intent.getAction())) {
                    isCallOffhook = true;
                    // Sends the caller number and name from getPhoneSetting. The intent is parsed
                    // twice, once for each field.
                    FD170DataSendUtil.getInstance().setCallNotify(getPhoneSetting(intent)[0], getPhoneSetting(intent)[1]);
                    if (CallHelper.getsInstance().isRingerCibrate()) {
                        CallHelper.getsInstance().toggleRingerMute(context);
                    }
                } else if ("zensatix.phone.action.Reject".equals(intent.getAction())) {
                    // Rejecting clears the off-hook flag, so ordinary type 7 notifications flow
                    // again, and sends phone status 2.
                    isCallOffhook = false;
                    FD170DataSendUtil.getInstance().syncPhoneStatus(2);
                    if (CallHelper.getsInstance().isRingerCibrate()) {
                        CallHelper.getsInstance().toggleRingerMute(context);
                    }
                }
            }
        }, filter);
    }

    /**
     * Returns the caller number at index 0 and the caller name at index 1, with an empty string
     * for each extra the intent lacks.
     */
    private String[] getPhoneSetting(Intent intent) {
        String numbers[] = new String[2];
        if (intent.hasExtra("zensatix.phone.key.Call.in.number")) {
            numbers[0] = intent.getStringExtra("zensatix.phone.key.Call.in.number");
        } else {
            numbers[0] = "";
        }
        if (intent.hasExtra("zensatix.phone.key.Call.in.number.name")) {
            numbers[1] = intent.getStringExtra("zensatix.phone.key.Call.in.number.name");
        } else {
            numbers[1] = "";
        }
        return numbers;
    }
}
