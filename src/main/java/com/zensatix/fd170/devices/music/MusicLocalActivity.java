/*
 * Lets the user pick tracks from the music lists held in DeviceMusic.MusicData, shown either by
 * song or by singer in two indexable lists that tabs switch between. The title bar's save action
 * sends the chosen tracks as a BLE event with the device MAC, merges them into the shared device
 * music list without duplicates, and closes. The activity registers as a BleEvent listener in
 * onCreate and removes itself in onDestroy.
 */
package com.zensatix.fd170.devices.music;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zensatix.ble.events.BleEvent;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.event.ErrorID;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.devices.music.adapter.MusicListAdapter;
import com.zensatix.fd170.devices.music.adapter.SingerListAdapter;
import com.zensatix.fd170.devices.music.info.MusicInfo;
import com.zensatix.fd170.devices.music.view.IndexableListView;

import java.util.List;

public class MusicLocalActivity extends BaseActivity implements BleEvent {
    private final String TAG = "MusicLocalActivity";
    public static final String RESULT_DATA = "result_data";
    private MusicListAdapter musicListAdapter;
    private IndexableListView indexListView;
    private IndexableListView localSingerListview;
    private SingerListAdapter singerListAdapter;
    private TextView tv_song;
    private TextView tv_singer;
    private View song_mark;
    private View singer_mark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_music_activity);
        // Views come first so initData can feed adapters that already exist; listeners are
        // registered before data is loaded.
        initView();
        initAction();
        initData();
    }

    private void initView() {
        initTitleBar(R.string.add_music, true, getString(R.string.save));
        findViewById(R.id.song_ll).setOnClickListener(this);
        tv_song = findViewById(R.id.tv_song);
        song_mark = findViewById(R.id.song_mark);
        findViewById(R.id.singer_ll).setOnClickListener(this);
        tv_singer = findViewById(R.id.tv_singer);
        singer_mark = findViewById(R.id.singer_mark);
        indexListView = findViewById(R.id.local_music_listview);
        // Both adapters are built on the shared lists and then handed the same lists again in
        // initData.
        musicListAdapter = new MusicListAdapter(this, DeviceMusic.MusicData.myMusicList);
        indexListView.setAdapter(musicListAdapter);
        indexListView.setFastScrollEnabled(true);
        // Row taps do nothing here; the choice is read from the adapter with getAddMusicList at
        // save time.
        indexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        localSingerListview = (IndexableListView) findViewById(R.id.local_singer_listview);
        singerListAdapter = new SingerListAdapter(this, DeviceMusic.MusicData.myMusicSingerList);
        localSingerListview.setAdapter(singerListAdapter);
        localSingerListview.setFastScrollEnabled(true);
    }

    private void initData() {
        musicListAdapter.setList(DeviceMusic.MusicData.myMusicList);
        singerListAdapter.setList(DeviceMusic.MusicData.myMusicSingerList);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.head_left_iv) {
            finish();
        } else if (viewId == R.id.head_right_tv) {
            // Save only acts when deviceMusicList exists and at least one track is chosen;
            // otherwise it just closes.
            List<MusicInfo> musicInfoList = null;
            if (DeviceMusic.MusicData.deviceMusicList != null) {
                musicInfoList = musicListAdapter.getAddMusicList();
                if (musicInfoList != null && musicInfoList.size() > 0) {
                    // The event goes out with the current device MAC and the chosen tracks before
                    // the local merge.
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.MUSIC_NEW_ADD_INFO,
                            FD170BleManager.getInstance().getMac(), musicInfoList);
                    for (int i = 0; i < musicInfoList.size(); i++) {
                        MusicInfo musicInfo = musicInfoList.get(i);
                        // contains uses equals, so tracks already present are skipped: choosing A
                        // and B with a device list of [A] gives [A, B].
                        if (!DeviceMusic.MusicData.deviceMusicList.contains(musicInfo)) {
                            DeviceMusic.MusicData.deviceMusicList.add(musicInfo);
                        }
                    }
                }
            }
            finish();
        } else if (viewId == R.id.song_ll) {
            // The song tab shows the song list, turns its label red and shows its mark; the singer
            // branch mirrors this.
            indexListView.setVisibility(View.VISIBLE);
            localSingerListview.setVisibility(View.GONE);
            tv_song.setTextColor(Color.RED);
            tv_singer.setTextColor(Color.BLACK);
            song_mark.setVisibility(View.VISIBLE);
            singer_mark.setVisibility(View.INVISIBLE);
        } else if (viewId == R.id.singer_ll) {
            indexListView.setVisibility(View.GONE);
            localSingerListview.setVisibility(View.VISIBLE);
            tv_singer.setTextColor(Color.RED);
            tv_song.setTextColor(Color.BLACK);
            song_mark.setVisibility(View.INVISIBLE);
            singer_mark.setVisibility(View.VISIBLE);
        }
    }

    private void initAction() {
        // Listens for Bluetooth on and off, BLE errors and music info; the matching removeListener
        // is in onDestroy.
        BlePropertyObservable.getInstance().addListener(this, new BleEventImp[]{
                FD170BleEvent.BLUETOOTH_ON, FD170BleEvent.BLUETOOTH_OFF,
                ErrorID.Error_ble, FD170BleEvent.MUSIC_INFO});
    }

    @Override
    public void updateView(BleEventImp event, String address, Object... args) {
        super.updateView(event, address, args);
        if (ErrorID.Error_ble == event) {
            // handle ble exception here
            ErrorID errorID = (ErrorID) args[0];
            String errMsg = null;
            if (args.length >= 2) {
                errMsg = (String) args[1];
            }
        } else if (FD170BleEvent.STATE_CONNECTED == event) {
            Log.i(TAG, "updateView: STATE_CONNECTED");
        } else if (FD170BleEvent.BLUETOOTH_ON == event) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the shared observable from calling back into a destroyed
        // activity.
        BlePropertyObservable.getInstance().removeListener(this);
    }
}
