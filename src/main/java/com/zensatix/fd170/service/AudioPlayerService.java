/*
 * Scans the device's MediaStore for MP3 files and fills the shared DeviceMusic.MusicData song and
 * singer lists, each sorted by the pinyin initial of the file name or singer name. The scan starts
 * from onCreate on a background thread, and only if a storage permission is granted. The browser
 * interface itself exposes one root and no children. The song list is built and sorted first, then
 * walked in that order to group songs by artist, so each singer's song list keeps the song
 * ordering.
 */
package com.zensatix.fd170.service;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.browse.MediaBrowser;
import android.os.Bundle;
import android.provider.MediaStore;
import android.service.media.MediaBrowserService;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zensatix.fd170.devices.music.DeviceMusic;
import com.zensatix.fd170.devices.music.info.MusicInfo;
import com.zensatix.fd170.devices.music.info.SingerListInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AudioPlayerService extends MediaBrowserService {
    private static final String TAG = "AudioPlayerService";

    /**
     * Root id returned to every client; onLoadChildren does not look at it.
     */
    public static final String MEDIA_ID_ROOT = "__ROOT__";

    /**
     * Bucket name for songs whose artist is null or empty; compared ignoring case, like real
     * artist names.
     */
    private static final String UNKOWN_SINGER = "<unknown>";

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Any one of the three storage permissions is enough to start the scan; with none
            // granted, the shared lists are left untouched. Exceptions are printed and swallowed,
            // so service creation still completes.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                getMusicThread();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets the same root, with no check on package or uid.
        return new BrowserRoot(MEDIA_ID_ROOT, null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowser.MediaItem>> result) {

        // No media items are published; callers get an empty list for any parent id.
        result.sendResult(new ArrayList<>());
    }

    private void getMusicThread() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Locking on the class object means scans from any instance run one at a time,
                    // since the lists being cleared and refilled are static and shared.
                    synchronized (AudioPlayerService.class) {
                        getMusicList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void getMusicList() {
        // Both lists are emptied before the query, so they stay empty if the cursor is null.
        DeviceMusic.MusicData.myMusicList.clear();
        DeviceMusic.MusicData.myMusicSingerList.clear();
        Cursor cursor;
        cursor = getContentResolver().query
                (MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{
                                MediaStore.Audio.Media._ID,
                                MediaStore.Audio.Media.DISPLAY_NAME,
                                MediaStore.Audio.Media.TITLE,
                                MediaStore.Audio.Media.DURATION,
                                MediaStore.Audio.Media.ARTIST,
                                MediaStore.Audio.Media.YEAR,
                                MediaStore.Audio.Media.MIME_TYPE,
                                MediaStore.Audio.Media.SIZE,
                                MediaStore.Audio.Media.DATA,
                                MediaStore.Audio.Media.ALBUM_ID,
                                MediaStore.Audio.Media.ALBUM
                        }, null, null, null);
        if (cursor == null) {

        } else {
            try {
            // Reads exactly getCount rows, each moveToNext stepping on from the position before
            // the first row.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                long albumID = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                File file = new File(url);
                // Rows whose DATA path no longer exists on disk are dropped.
                if (file.exists()) {
                    String name = file.getName();
                    // Keeps songs of at least 10 s and, because of integer division, of at least 2
                    // MiB: a 1.9 MiB file gives 1 and is rejected, while a 2.0 MiB file gives 2
                    // and is kept.
                    if (duration >= 10 * 1000 && (size / 1024 / 1024) > 1) {
                        // The extension check is case-sensitive, so only paths ending in
                        // lower-case .mp3 are kept.
                        if (url.endsWith(".mp3")) {
                            MusicInfo musicInfo = new MusicInfo();
                            musicInfo.setMusicID(id);
                            musicInfo.setMusicTitle(title);
                            musicInfo.setMusicName(name);
                            musicInfo.setMusicArtist(artist);
                            musicInfo.setFilePath(url);
                            musicInfo.setMusicDuration(duration);
                            musicInfo.setAlbumID(albumID);
                            musicInfo.setMusicAlbum(albumName);
                            // The sort key is the first pinyin character of the file name with
                            // spaces removed; an empty conversion gives '#', which mComparator
                            // places last.
                            String nameString = name.replaceAll(" ", "");
                            String hanZiToPinYin = MusicInfo.hanzi2Pinyin.getStringPinYin(nameString);
                            if (hanZiToPinYin.length() > 0) {
                                char c = hanZiToPinYin.charAt(0);
                                musicInfo.setNameChar(c);
                            } else {
                                musicInfo.setNameChar('#');
                            }
                            DeviceMusic.MusicData.myMusicList.add(musicInfo);
                        }
                    }
                }
            }
            // Collections.sort is stable, so songs that share an initial keep the cursor's order.
            Collections.sort(DeviceMusic.MusicData.myMusicList, mComparator);
            if (DeviceMusic.MusicData.myMusicList != null && DeviceMusic.MusicData.myMusicList.size() > 0) {
                for (int i = 0; i < DeviceMusic.MusicData.myMusicList.size(); i++) {
                    Log.i(TAG, "music index" + ": i:" + i);
                    MusicInfo playerMusicListInfo = DeviceMusic.MusicData.myMusicList.get(i);
                    String artistString = playerMusicListInfo.getMusicArtist();
                    // Linear search over the existing singers: a song joins the first singer whose
                    // name equals its artist ignoring case, or else a new singer is appended once
                    // the last index is reached. E.g. artists "A", "a", "B" give two singers, "A"
                    // with two songs and "B" with one.
                    if (DeviceMusic.MusicData.myMusicSingerList != null && DeviceMusic.MusicData.myMusicSingerList.size() != 0) {
                        int length = DeviceMusic.MusicData.myMusicSingerList.size();
                        for (int k = 0; k < length; k++) {
                            // Null or empty artists are grouped under UNKOWN_SINGER instead of
                            // under their own value.
                            if (!TextUtils.isEmpty(artistString)) {
                                if (DeviceMusic.MusicData.myMusicSingerList.get(k).getSingerName().equalsIgnoreCase(artistString)) {
                                    DeviceMusic.MusicData.myMusicSingerList.get(k).getMusicInfoList().add(playerMusicListInfo);
                                    Log.i(TAG, "old artist:" + artistString + ";\tsong num:" + DeviceMusic.MusicData.myMusicSingerList.size());
                                    break;
                                } else {
                                    if (k == DeviceMusic.MusicData.myMusicSingerList.size() - 1) {
                                        Log.i(TAG, "new artist：" + artistString);
                                        SingerListInfo singerList = new SingerListInfo();
                                        singerList.setSingerName(artistString);
                                        ArrayList<MusicInfo> tmpInfo = new ArrayList<>();
                                        tmpInfo.add(playerMusicListInfo);
                                        singerList.setMusicInfoList(tmpInfo);
                                        DeviceMusic.MusicData.myMusicSingerList.add(singerList);
                                        break;
                                    }
                                }
                            } else {
                                if (UNKOWN_SINGER.equalsIgnoreCase(DeviceMusic.MusicData.myMusicSingerList.get(k).getSingerName())) {
                                    DeviceMusic.MusicData.myMusicSingerList.get(k).getMusicInfoList().add(playerMusicListInfo);
                                    break;
                                } else {
                                    if (k == DeviceMusic.MusicData.myMusicSingerList.size() - 1) {
                                        SingerListInfo singerList = new SingerListInfo();
                                        singerList.setSingerName(UNKOWN_SINGER);
                                        ArrayList<MusicInfo> tmpInfo = new ArrayList<>();
                                        tmpInfo.add(playerMusicListInfo);
                                        singerList.setMusicInfoList(tmpInfo);
                                        DeviceMusic.MusicData.myMusicSingerList.add(singerList);
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // The first song always starts a new singer entry, since there is nothing
                        // to search yet.
                        SingerListInfo singerList = new SingerListInfo();
                        if (!TextUtils.isEmpty(artistString)) {
                            singerList.setSingerName(artistString);
                        } else {
                            singerList.setSingerName(UNKOWN_SINGER);
                        }
                        ArrayList<MusicInfo> tmpInfo = new ArrayList<>();
                        tmpInfo.add(playerMusicListInfo);
                        singerList.setMusicInfoList(tmpInfo);
                        DeviceMusic.MusicData.myMusicSingerList.add(singerList);
                    }
                }
            }
            // Singers are sorted by the pinyin initial of their name; this runs before the finally
            // block closes the cursor.
            Collections.sort(DeviceMusic.MusicData.myMusicSingerList, mSingerComparator);
            } finally {
                cursor.close();
            }
        }

    }

    /**
     * Orders songs by nameChar, returning the raw char difference. '#' is mapped to '|' (code
     * 124), which is above 'z' (122), so songs with no pinyin initial sort after letters and
     * digits.
     */
    private final Comparator<MusicInfo> mComparator = new Comparator<MusicInfo>() {

        @Override
        public int compare(MusicInfo arg0, MusicInfo arg1) {
            char first = arg0.getNameChar();
            char second = arg1.getNameChar();
            if (first == '#') {
                first = '|';
            }
            if (second == '#') {
                second = '|';
            }
            return first - second;
        }
    };

    private final Comparator<SingerListInfo> mSingerComparator = new Comparator<SingerListInfo>() {
        @Override
        public int compare(SingerListInfo arg0, SingerListInfo arg1) {
            // Spaces are stripped before conversion, the same way song names are keyed; singer
            // names are always set, either from a non-empty artist or to UNKOWN_SINGER.
            String first = MusicInfo.hanzi2Pinyin.getStringPinYin(arg0.getSingerName().replaceAll(" ", ""));
            String second = MusicInfo.hanzi2Pinyin.getStringPinYin(arg1.getSingerName().replaceAll(" ", ""));
            // names without a pinyin initial sort last
            return (first.length() > 0 ? first.charAt(0) : '|') - (second.length() > 0 ? second.charAt(0) : '|');
        }
    };

}
