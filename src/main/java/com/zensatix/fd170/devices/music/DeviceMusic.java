/*
 * Holds app-wide music lists as static fields inside a nested class, so that screens can share
 * data without passing it around. The lists cover device music, my music and its singers, song
 * lists, and songs being synced.
 */
package com.zensatix.fd170.devices.music;

import com.zensatix.fd170.devices.music.info.MusicInfo;
import com.zensatix.fd170.devices.music.info.SingerListInfo;
import com.zensatix.fd170.devices.music.info.SongListInfo;

import java.util.ArrayList;

public interface DeviceMusic {

    /**
     * Every field is a public, mutable static list. Changes made by any screen are seen by all the
     * others for as long as the process lives.
     */
    class MusicData{

        public static ArrayList<MusicInfo> deviceMusicList = new ArrayList<>();//本地音乐

        public static ArrayList<MusicInfo> myMusicList = new ArrayList<>();//我的音乐

        public static ArrayList<SingerListInfo> myMusicSingerList = new ArrayList<>();//我的音乐歌手

        public static ArrayList<SongListInfo> songListInfoArrayList = new ArrayList<>(); //歌单

        public static ArrayList<MusicInfo> musicTransmissionList = new ArrayList<>(); //歌曲同步列表


        /**
         * A private constructor, so the class can only be used through its static fields.
         */
        private MusicData() {
        }
    }
}
