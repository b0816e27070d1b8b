/*
 * Pairs a user-made list name with its songs. The setter and getter pass the same List reference
 * through, so edits to the returned list change this object's songs.
 */
package com.zensatix.fd170.devices.music.info;

import java.util.List;

/**
 * A song list the user made: its name and its songs.
 */
public class SongListInfo {

    private String songListName;
    private List<MusicInfo> musicInfoList;

    public String getSongListName() {
        return songListName;
    }

    public void setSongListName(String songListName) {
        this.songListName = songListName;
    }

    public List<MusicInfo> getMusicInfoList() {
        return musicInfoList;
    }

    public void setMusicInfoList(List<MusicInfo> musicInfoList) {
        this.musicInfoList = musicInfoList;
    }
}
