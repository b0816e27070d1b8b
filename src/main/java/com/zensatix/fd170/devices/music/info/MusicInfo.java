/*
 * Holds one track's file path, names, artist, album, duration, IDs and a check flag. It also
 * offers static helpers to format durations and to build album-art content URIs. Equality depends
 * only on musicID. Sorting compares the pinyin forms of the names, with spaces removed and case
 * ignored, using one shared Hanzi2Pinyin converter.
 */
package com.zensatix.fd170.devices.music.info;

import android.content.ContentUris;
import android.net.Uri;

import com.zensatix.fd170.utils.Hanzi2Pinyin;

public class MusicInfo implements Comparable {
    private String filePath;
    private String musicName;
    private long musicID;
    private String musicArtist;
    private String musicTitle;
    private String musicAlbum;
    private long musicDuration;
    private boolean isCheck;
    private long albumID;

    public void setMusicAlbum(String musicAlbum) {
        this.musicAlbum = musicAlbum;
    }

    public long getAlbumID() {
        return albumID;
    }

    public void setAlbumID(long albumID) {
        this.albumID = albumID;
    }


    private char nameChar;

    public char getNameChar() {
        return nameChar;
    }

    public void setNameChar(char nameChar) {
        this.nameChar = nameChar;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getMusicArtist() {
        return musicArtist;
    }

    public String getMusicTitle() {
        return musicTitle;
    }

    public void setMusicTitle(String musicTitle) {
        this.musicTitle = musicTitle;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMusicArtist(String musicArtist) {
        this.musicArtist = musicArtist;
    }

    public void setMusicDuration(long musicDuration) {
        this.musicDuration = musicDuration;
    }

    public long getMusicDuration() {
        return musicDuration;
    }

    public void setMusicID(long musicID) {
        this.musicID = musicID;
    }

    public void setMusicName(String musicName) {

        this.musicName = musicName;
    }


    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    /**
     * Two instances with the same musicID are equal even if their names, paths or other fields
     * differ.
     */
    @Override
    public boolean equals(Object obj) {
        MusicInfo another = (MusicInfo) obj;
        if (another.musicID == this.musicID) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes milliseconds and drops the fractional second. For example, 185000 ms becomes 185 s and
     * shows as 03:05. 3725000 ms becomes 3725 s, which is one hour or more, so it shows as
     * 01:02:05.
     */
    public static String showTime(long time) {
        int h, min, sec;
        int seconds = (int) (time / 1000L);
        if (seconds >= 3600) {
            h = seconds / 3600;
            min = seconds % 3600 / 60;
            sec = seconds % 3600 % 60;
            return String.format("%02d:%02d:%02d", h, min, sec);
        } else {
            min = seconds / 60;
            sec = seconds % 60;
            return String.format("%02d:%02d", min, sec);
        }

    }

    public static Uri getAlbumArtUri(long album_id) {
        String ALBUM_ART_URI = "content://media/external/audio/albumart";
        Uri selectedAudio = Uri.parse(ALBUM_ART_URI);
        return ContentUris.withAppendedId(selectedAudio, album_id);
    }

    /**
     * One static converter is shared by every compareTo call, so it is not rebuilt for each
     * comparison.
     */
    public static Hanzi2Pinyin hanzi2Pinyin = new Hanzi2Pinyin();

    /**
     * Both music names must be non-null. Spaces are stripped before conversion, so "A B" and "AB"
     * sort as equal.
     */
    @Override
    public int compareTo(Object o) {
        MusicInfo that = (MusicInfo) o;
        return hanzi2Pinyin.getStringPinYin(this.getMusicName().replaceAll(" ", ""))
                .compareToIgnoreCase(hanzi2Pinyin.getStringPinYin(that.getMusicName().replaceAll(" ", "")));
    }
}
