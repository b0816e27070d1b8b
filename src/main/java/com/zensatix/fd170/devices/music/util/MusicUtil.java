/*
 * Collects, in list order, the songs from the shared DeviceMusic.MusicData.myMusicList whose name
 * or artist contains the query.
 */
package com.zensatix.fd170.devices.music.util;

import com.zensatix.fd170.devices.music.DeviceMusic;
import com.zensatix.fd170.devices.music.info.MusicInfo;

import java.util.ArrayList;
import java.util.List;

public class MusicUtil {
    /**
     * 查找本地歌曲
     */
    public List<MusicInfo> SearchSong(String s) {
        List<MusicInfo> simpleinfo = new ArrayList<>();
        for (MusicInfo info : DeviceMusic.MusicData.myMusicList) {
            // contains is case-sensitive, and both the name and the artist must be non-null.
            if (info.getMusicName().toString().contains(s) || info.getMusicArtist().toString().contains(s)) {
                simpleinfo.add(info);
            }

        }
        return simpleinfo;
    }
}
