/*
 * Groups songs under one singer name. The setter stores the list reference as given and the getter
 * returns that same reference, so changes through either side show in this object.
 */
package com.zensatix.fd170.devices.music.info;

import java.util.List;

/**
 * The phone's songs of one singer.
 */
public class SingerListInfo {

    private String singerName;
    private List<MusicInfo> musicInfoList;

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public List<MusicInfo> getMusicInfoList() {
        return musicInfoList;
    }

    public void setMusicInfoList(List<MusicInfo> musicInfoList) {
        this.musicInfoList = musicInfoList;
    }
}
