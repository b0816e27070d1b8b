/*
 * Loops the bundled carina sound on the music stream while holding audio focus. playVideo restarts
 * it, and stop halts it and gives up focus. Any focus change other than a gain stops it through
 * that same method.
 */
package com.zensatix.phoneutil.music;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.zensatix.phoneutil.R;
import com.zensatix.utilslibrary.config.AppConfig;

public class SoundPoolUtils {
    private static SoundPoolUtils sSoundPoolUtils;
    private final MediaPlayer player;
    private AudioManager audioManager;

    private SoundPoolUtils(Context context) {
        // MediaPlayer.create returns a player that is already prepared, or null if creation fails.
        player =  MediaPlayer.create(context, R.raw.carina);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static SoundPoolUtils getInstance() {
        if (sSoundPoolUtils == null) {
            synchronized (SoundPoolUtils.class) {
                if (sSoundPoolUtils == null) {
                    sSoundPoolUtils = new SoundPoolUtils(AppConfig.mContext);
                }
            }
        }
        return sSoundPoolUtils;
    }

    public void playVideo() {
        playMedia();
    }

    public void stop() {
        if (player != null) player.stop();
        audioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
    }

    private void playMedia() {
        // Stopping first leaves the player in the stopped state, which is why prepare must run
        // again before start.
        stop();
        audioManager.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // The stream type is set before prepare, as MediaPlayer requires.
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setLooping(true);
        try {
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        player.start();
    }

    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int i) {
            // Losses such as AUDIOFOCUS_LOSS_TRANSIENT stop playback for good; nothing restarts it
            // when focus returns.
            if (i != AudioManager.AUDIOFOCUS_GAIN) {
                stop();
            }
        }
    };


}
