/*
 * Stateless singleton over AudioManager. Playback commands are sent as media key presses to
 * whichever app the system routes them to, and volume calls act on STREAM_MUSIC. Each method
 * fetches AudioManager from AppConfig.mContext, so that context must be set before any call.
 */
package com.zensatix.phoneutil.music;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.zensatix.utilslibrary.config.AppConfig;

/**
 * 描述: 音乐播放控制类
 */
public class MusicContrl {
    private static MusicContrl instance ;

    public static MusicContrl getInstance() {
        if (instance == null) {
            instance = new MusicContrl();
        }
        return instance;
    }

    /**
     * 播放控制
     */
    private void playContrl(int keyCode) {
        // A down event followed by an up event makes one complete press of keyCode.
        AudioManager am = (AudioManager) AppConfig.mContext.getSystemService(Context.AUDIO_SERVICE);
        am.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        am.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * 播放下一首
     */
    public void next() {
        playContrl(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    /**
     * 播放上一首
     */
    public void previous() {
        playContrl(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    /**
     * 暂停
     */
    public void pause() {
        playContrl(KeyEvent.KEYCODE_MEDIA_PAUSE);
    }

    /**
     * 播放
     */
    public void play() {
        playContrl(KeyEvent.KEYCODE_MEDIA_PLAY);
    }

    /**
     * 智能切换播放、暂停
     */
    public void playPause() {
        playContrl(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }

    /**
     * 设置音量
     */
    public void setVolume(int volume) {
        // Flags of 0 change the level without showing the volume panel; volume is an index from 0
        // to getMaxVolume().
        int flags = 0;
        AudioManager am = (AudioManager) AppConfig.mContext.getSystemService(Context.AUDIO_SERVICE);

        am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, flags);
    }

    /**
     * 音量加（不显示音量界面）
     */
    public void volumeAddNoUi() {
        AudioManager am = (AudioManager) AppConfig.mContext.getSystemService(Context.AUDIO_SERVICE);
        // Raises the volume by one step; the only difference from volumeAdd is that no volume
        // panel is shown.
        am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
    }

    /**
     * 音量加
     */
    public void volumeAdd() {
        AudioManager am = (AudioManager) AppConfig.mContext.getSystemService(Context.AUDIO_SERVICE);
        am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * 音量减
     */
    public void volumeLow() {
        AudioManager am = (AudioManager) AppConfig.mContext.getSystemService(Context.AUDIO_SERVICE);
        am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * 获取最大音量
     */
    public int getMaxVolume() {
        // Use this to scale a percentage: with a maximum of 15, setVolume(15 * 40 / 100) sets
        // index 6 through integer division.
        AudioManager am = (AudioManager) AppConfig.mContext.getSystemService(Context.AUDIO_SERVICE);
        return am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 获取当前音量
     */
    public int getCurrentVolume() {
        AudioManager am = (AudioManager) AppConfig.mContext.getSystemService(Context.AUDIO_SERVICE);
        return am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 判断音乐是否播放中
     */
    public boolean isMusicActive() {
        AudioManager am = (AudioManager) AppConfig.mContext.getSystemService(Context.AUDIO_SERVICE);
        // True when any app is playing on the music stream, not only playback started through this
        // class.
        return am.isMusicActive();
    }

}
