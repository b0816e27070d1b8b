/*
 * Lets the user pick device songs to add to one song list. The position of that song list in
 * DeviceMusic.MusicData.songListInfoArrayList comes from the "song_list" intent extra. Songs
 * already in that song list are left out of what the adapter offers. A "select all" checkbox
 * passes its state straight to the adapter. Tapping save appends the chosen songs to the song
 * list, or sets them as its list if it had none, and then closes the screen.
 */
package com.zensatix.fd170.devices.music;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.common.BaseActivity;
import com.zensatix.fd170.R;
import com.zensatix.fd170.devices.music.adapter.AllMusicRecycleViewAdapter;
import com.zensatix.fd170.devices.music.info.MusicInfo;
import com.zensatix.fd170.devices.music.info.SongListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * desc :  添加音乐
 */

public class MusicAddActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private AllMusicRecycleViewAdapter adapter;
    // 歌单下标
    private int index = 0;
    private CheckBox all_choose_cb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_add_activty);
        initView();
        initData();

    }

    private void initView() {
        // The title bar's right text is the save action, handled in onClick under head_right_tv.
        initTitleBar(Integer.valueOf(R.string.all_music), true, getString(R.string.save));
        recyclerView = findViewById(R.id.device_all_music_recycle_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AllMusicRecycleViewAdapter(this);
        recyclerView.setAdapter(adapter);

        all_choose_cb = findViewById(R.id.all_choose_cb);
        all_choose_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                adapter.setAllChoose(isChecked);
            }
        });
    }

    private void initData() {
        // The extra defaults to 0 and must be a valid position in songListInfoArrayList; otherwise
        // the get below throws.
        index = getIntent().getIntExtra("song_list",0);
        // If there are no device songs, the adapter is never given data and the list stays empty.
        if (DeviceMusic.MusicData.deviceMusicList != null && DeviceMusic.MusicData.deviceMusicList.size() > 0){
            // Works on a copy so the removals below do not change the shared device music list.
            List<MusicInfo> list = new ArrayList<>(DeviceMusic.MusicData.deviceMusicList);
            List<MusicInfo> songListInfoList = DeviceMusic.MusicData.songListInfoArrayList.get(index).getMusicInfoList();
            if (songListInfoList != null && songListInfoList.size() > 0){
                // 去掉歌单中已有的歌曲
                for (int i = 0;i < songListInfoList.size();i++){
                    MusicInfo songListInfo = songListInfoList.get(i);

                    for (int j = 0;j < list.size();j++){
                        // Compares object references, not contents, so only the same MusicInfo
                        // instances are filtered out. At most one copy is removed per song in the
                        // song list.
                        if (songListInfo == list.get(j)){
                            list.remove(j);
                            break;
                        }
                    }
                }
                adapter.setLocalMusicInfoArrayList(list);
            }else {
                // With an empty song list, the shared device list itself is handed over, not a
                // copy.
                adapter.setLocalMusicInfoArrayList(DeviceMusic.MusicData.deviceMusicList);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.head_right_tv){
            List<MusicInfo> choseList = adapter.getMusicChoseList();
            // If the adapter returns null, nothing is saved, but the screen still closes.
            if (choseList != null){
                SongListInfo songListInfo = DeviceMusic.MusicData.songListInfoArrayList.get(index);
                List<MusicInfo> list = songListInfo.getMusicInfoList();
                if (list != null){
                    list.addAll(choseList);
                }else {
                    // The chosen list object becomes the song list's own list.
                    songListInfo.setMusicInfoList(choseList);
                }
            }
            finish();

        }
    }
}
