/*
 * Shows the music stored for the connected device and its custom song lists, and uploads newly
 * added songs to the device over an SPP link. On creation it reads the screen size and builds two
 * RecyclerViews from the shared DeviceMusic.MusicData lists. It then subscribes to BLE events and
 * opens an SPP connection to the device whose MAC the BLE manager holds. When a MUSIC_NEW_ADD_INFO
 * event brings a song list, startUploadMusicInfo hands files to BleSppManager one at a time. The
 * manager's onProgress, onSuccess and onEnd callbacks post handler messages that update the
 * progress bar, move to the next file or hide the upload panel, sharing addMusicList, sendIndex
 * and sendNum with updateView.
 */
package com.zensatix.fd170.devices.music;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.actions.bluetooth.BleSppManager;
import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;
import com.zensatix.ble.HidUtil;
import com.zensatix.ble.events.BleEvent;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.event.ErrorID;
import com.zensatix.common.view.LoadDialog;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.devices.music.adapter.MusicRecycleViewAdapter;
import com.zensatix.fd170.devices.music.adapter.SongListRecycleViewAdapter;
import com.zensatix.fd170.devices.music.info.MusicInfo;
import com.zensatix.fd170.devices.music.info.SongListInfo;
import com.zensatix.fd170.service.AudioPlayerService;
import com.zensatix.utilslibrary.tools.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 音乐主页管理
 */
public class MusicManageActivity extends BaseActivity implements BleEvent, BleSppManager.SppListener {

    /**
     * Log tag used for every message written from this screen.
     */
    private String TAG = "MusicManageActivity";
    private RecyclerView musicRecycleView;
    private MusicRecycleViewAdapter adapter;
    private TextView my_song_list_tv, device_storage_tv;
    private RecyclerView songListRecyclerView;

    /**
     * Upload panel widgets: the "n/total" count text, the percent text and the cancel button, all
     * inside music_upload_rl, which is visible only while songs are being sent.
     */
    private TextView music_upload_num_tv, music_upload_percent, music_upload_cancel;
    private ProgressBar progressBar;
    private RelativeLayout music_upload_rl;
    /**
     * Wraps the IO of mBluzConnector, so it is rebuilt in initBluzDevice whenever the connector is
     * replaced and must not be used before onCreate has run.
     */
    private BleSppManager bleSppManager;

    /**
     * Connector created by BluzDeviceFactory in "SPP_ONLY" mode; released before being rebuilt in
     * initBluzDevice and again in onDestroy.
     */
    private IBluzDevice mBluzConnector;
    /**
     * Service UUID set on BluzDeviceFactory ahead of getDevice in initBluzDevice.
     */
    private static final String SPP_UUID = "00008888-0000-1000-8000-00805F9B34FB";

    private SongListRecycleViewAdapter songListAdapter;
    /**
     * Songs to upload, replaced by each MUSIC_NEW_ADD_INFO event and read by position sendIndex.
     */
    private List<MusicInfo> addMusicList = new ArrayList<>();
    /**
     * Kept in the range 0 to sendNum; both counters go back to 0 when the last file is done, when
     * onEnd fires or when the user cancels.
     */
    private int sendIndex = 0; // 待传音乐序号
    private int sendNum = 0; // 待传音乐总个数

    /**
     * screenHeight is passed to MusicRecycleViewAdapter when it is built in initView.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Handler codes: msg_progress_info carries an int under "progress", msg_upload_music moves to
     * the next song, and msg_stop_upload_music resets the counters and hides the upload panel.
     */
    private final int msg_info = 100003;
    private final int msg_progress_info = 100004;
    private final int msg_upload_music = 100005;
    private final int msg_stop_upload_music = 100006;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_manage_activity);
        Display d = getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Order matters: initView creates the adapters and views that refreshUI in initData fills,
        // and initAction subscribes to events before initData opens the SPP connection.
        initView();
        initAction();
        initData();
    }

    private void initView() {
        initTitleBar(R.string.device_detail_music_control);
        music_upload_rl = findViewById(R.id.music_upload_rl);
        music_upload_num_tv = findViewById(R.id.music_upload_num_tv);
        music_upload_percent = findViewById(R.id.music_upload_percent);
        progressBar = findViewById(R.id.music_upload_progress);
        music_upload_cancel = findViewById(R.id.music_upload_cancel);
        music_upload_cancel.setOnClickListener(this);
        my_song_list_tv = findViewById(R.id.my_song_list_tv);
        device_storage_tv = findViewById(R.id.device_storage_tv);
        songListRecyclerView = findViewById(R.id.device_music_song_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        songListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        songListAdapter = new SongListRecycleViewAdapter(this);
        songListRecyclerView.setAdapter(songListAdapter);
        // Tapping a song list opens MusicCustomSongListActivity with the list position in the
        // "song_list" extra.
        songListAdapter.setOnItemClickListener(new SongListRecycleViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                Intent intent = new Intent(MusicManageActivity.this, MusicCustomSongListActivity.class);
                intent.putExtra("song_list", pos);
                startActivity(intent);
            }
        });

        musicRecycleView = findViewById(R.id.device_music_list);
        musicRecycleView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MusicRecycleViewAdapter(this, screenHeight);
        musicRecycleView.setAdapter(adapter);
        // Deleting a song calls refreshUI so both lists are redrawn from DeviceMusic.MusicData;
        // the add-to-song-list callback does nothing here.
        adapter.setOnClickListener(new MusicRecycleViewAdapter.OnClickListener() {
            @Override
            public void deleteMusic() {
                refreshUI();
            }

            @Override
            public void addMusicToSongList(int pos) {
            }
        });
        findViewById(R.id.add_music_tv).setOnClickListener(this);
        findViewById(R.id.new_song_list_tv).setOnClickListener(this);
    }

    private void initAction() {
        // updateView receives only these four events from BlePropertyObservable until onDestroy
        // removes the listener.
        BleEventImp[] events = {FD170BleEvent.BLUETOOTH_ON, FD170BleEvent.BLUETOOTH_OFF, ErrorID.Error_ble, FD170BleEvent.MUSIC_NEW_ADD_INFO};
        BlePropertyObservable.getInstance().addListener(this, events);
    }

    private void initData() {
        device_storage_tv.setText(String.format(getString(R.string.device_storage), "1024MB"));
        progressBar.setProgress(0);
        // Starts AudioPlayerService for the life of this screen; onDestroy stops it.
        startService(new Intent(this, AudioPlayerService.class));

        refreshUI();
        initBluzDevice();
    }

    /**
     * Releases any previous connector and cancels its SPP manager first, so calling this again
     * does not leave two sessions open.
     */
    private void initBluzDevice() {
        if (mBluzConnector != null) {
            mBluzConnector.release();
        }
        if (bleSppManager != null) {
            bleSppManager.cancel();
        }

        BluzDeviceFactory.setUUID(UUID.fromString(SPP_UUID));
        mBluzConnector = BluzDeviceFactory.getDevice(MusicManageActivity.this, "SPP_ONLY");
        mBluzConnector.setOnDiscoveryListener(mOnDiscoveryListener);
        mBluzConnector.setOnConnectionListener(mOnConnectionListener);

        // The SPP manager is built on the new connector's IO, so it must be created after
        // getDevice and not reused across connectors.
        bleSppManager = new BleSppManager(mBluzConnector.getIO());
        bleSppManager.setListener(this);

        // The SPP target is the Bluetooth device with the BLE connection's MAC; if none is found,
        // no connection is tried and no loading dialog appears. Otherwise onConnected closes the
        // dialog.
        BluetoothDevice connectDevice = HidUtil.getInstance().getDevice(FD170BleManager.getInstance().getMac());
        if (connectDevice != null) {
            mBluzConnector.connect(connectDevice);
            LoadDialog.show(this, getString(R.string.spp_connecting));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.add_music_tv) {
            Intent intent = new Intent(this, MusicLocalActivity.class);
            startActivity(intent);
        } else if (viewId == R.id.new_song_list_tv) {
            // Creation is refused once exactly 10 song lists exist; a null list passes this check.
            if (DeviceMusic.MusicData.songListInfoArrayList != null && DeviceMusic.MusicData.songListInfoArrayList.size() == 10) {
                Toast.makeText(MusicManageActivity.this, getResources().getString(R.string.song_list_upper_limit_tips), Toast.LENGTH_LONG).show();
                return;
            }
            showCreateSongListDialog();
        } else if (viewId == R.id.music_upload_cancel) {
            // Cancel sends status 0 to the SPP manager, then msg_stop_upload_music 100 ms later
            // resets sendIndex and sendNum and hides the panel, the same path onEnd takes.
            bleSppManager.cancelStatus(0);
            handler.sendEmptyMessageDelayed(msg_stop_upload_music, 100);
        }
    }

    private void showCreateSongListDialog() {
        View view = (LayoutInflater.from(this)).inflate(R.layout.fd178_dialog_music, null);
        Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in this AlertDialog bring up the soft
        // keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        TextView tv_music_title = view.findViewById(R.id.tv_music_title);
        tv_music_title.setText(getString(R.string.create_song_sheet));
        EditText song_list_name = view.findViewById(R.id.song_list_name);
        view.findViewById(R.id.tv_music_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView tv_music_confirm = view.findViewById(R.id.tv_music_confirm);
        // Confirm is enabled only while the field has text. afterTextChanged empties any input
        // that starts with "0", so typing "0" clears the field at once and confirm turns off
        // again.
        song_list_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    tv_music_confirm.setEnabled(true);
                } else {
                    tv_music_confirm.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().startsWith("0") || editable.toString().equals("")) {
                    editable.clear();
                }
            }
        });
        tv_music_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String songListName = song_list_name.getText().toString();
                // Rejects a name that exactly matches an existing list name; the match is
                // case-sensitive and skips null entries and entries with empty names.
                if (DeviceMusic.MusicData.songListInfoArrayList != null && DeviceMusic.MusicData.songListInfoArrayList.size() > 0) {
                    for (int i = 0; i < DeviceMusic.MusicData.songListInfoArrayList.size(); i++) {
                        SongListInfo songList = DeviceMusic.MusicData.songListInfoArrayList.get(i);
                        if (songList != null && !CommonUtils.isEmtype(songList.getSongListName())) {
                            if (songListName.equals(songList.getSongListName())) {
                                Toast.makeText(MusicManageActivity.this, getResources().getString(R.string.music_play_exit), Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    }
                }
                SongListInfo songListInfo = new SongListInfo();
                songListInfo.setSongListName(songListName);
                // The new list goes into the shared DeviceMusic list, so refreshUI and other
                // screens see it. The section is shown at once without waiting for refreshUI.
                DeviceMusic.MusicData.songListInfoArrayList.add(songListInfo);
                songListAdapter.setMusicInfoArrayList(DeviceMusic.MusicData.songListInfoArrayList);
                my_song_list_tv.setVisibility(View.VISIBLE);
                songListRecyclerView.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
    }

    /**
     * Rebuilds both adapters from DeviceMusic.MusicData and hides the song-list heading and view
     * when there are no lists. onResume calls it too, so changes made in MusicLocalActivity or the
     * song-list screen appear on return.
     */
    private void refreshUI() {
        adapter.setMusicInfoArrayList(DeviceMusic.MusicData.deviceMusicList);
        if (DeviceMusic.MusicData.songListInfoArrayList != null && DeviceMusic.MusicData.songListInfoArrayList.size() > 0) {
            my_song_list_tv.setVisibility(View.VISIBLE);
            songListRecyclerView.setVisibility(View.VISIBLE);
            songListAdapter.setMusicInfoArrayList(DeviceMusic.MusicData.songListInfoArrayList);
        } else {
            my_song_list_tv.setVisibility(View.GONE);
            songListRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tear-down mirrors setup: stop the player service, stop receiving BLE events, disconnect
        // the SPP device found by the same MAC lookup, then release the connector.
        stopService(new Intent(this, AudioPlayerService.class));
        BlePropertyObservable.getInstance().removeListener(this);

        if (mBluzConnector != null) {
            BluetoothDevice connectDevice = HidUtil.getInstance().getDevice(FD170BleManager.getInstance().getMac());
            if (connectDevice != null) {
                mBluzConnector.disconnect(connectDevice);
            }
            mBluzConnector.release();
        }
    }

    private IBluzDevice.OnDiscoveryListener mOnDiscoveryListener = new IBluzDevice.OnDiscoveryListener() {

        @Override
        public void onDiscoveryStarted() {
        }

        @Override
        public void onFound(BluetoothDevice device, int foundType) {
            if (device == null)
                return;

            int type = device.getType();
            // Found devices are only logged; discovery does not drive the connection, which
            // initBluzDevice makes directly.
            Log.v(TAG, "device " + device.getName() + " type: " + type + " foundType: " + foundType);
            String name = device.getName();
            if (name != null && name.length() > 0) {
                String macAddress = device.getAddress();
                if (macAddress != null && macAddress.length() > 0) {
                }
            }

        }

        @Override
        public void onDiscoveryFinished() {
        }

        @Override
        public void onConnectionStateChanged(BluetoothDevice device, int reason) {
            // 14: connection error
            if (reason == 14) {
                Log.i(TAG, "onConnectionStateChanged: 连接异常！");
            }
        }
    };

    private IBluzDevice.OnConnectionListener mOnConnectionListener = new IBluzDevice.OnConnectionListener() {
        @Override
        public void onConnected(BluetoothDevice device) {
            // Closes the dialog shown by initBluzDevice. prepare runs before sendSpecialData on
            // the same manager, so keep that order.
            LoadDialog.dismiss(MusicManageActivity.this);
            bleSppManager.prepare();
            Log.v(TAG, "onConnected: " + (device == null ? "device null" : device.getName()));
            bleSppManager.sendSpecialData();
        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            Log.v(TAG, "onDisconnected: " + (device == null ? "device null" : device.getName()));
        }
    };

    @Override
    public void onData(String s) {

    }

    @Override
    public void onError(int i, String s) {

    }

    @Override
    public void onProgress(int i, long l) {
        // Progress goes through the handler, which was built with the no-argument constructor
        // while the activity was created, so the widgets are updated on the main looper.
        Message message = new Message();
        message.what = msg_progress_info;
        Bundle bundle = new Bundle();
        bundle.putInt("progress", i);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void onStatus(int i) {

    }

    @Override
    public void onWriteBytes(int i) {

    }

    @Override
    public void onSuccess() {
        // Each finished file posts msg_upload_music after 100 ms; the handler then increments
        // sendIndex and starts the next file.
        handler.sendEmptyMessageDelayed(msg_upload_music, 100);
    }

    @Override
    public void onEnd() {
        // The SPP manager ending the transfer is handled like a user cancel: counters reset and
        // the panel hidden.
        handler.sendEmptyMessageDelayed(msg_stop_upload_music, 100);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == msg_info) {
                String info = msg.getData().getString("info");
            } else if (msg.what == msg_progress_info) {
                int progress = msg.getData().getInt("progress");
                progressBar.setProgress(progress);
                // For example, progress 42 shows the adding_song text followed by "42%".
                music_upload_percent.setText(getString(R.string.adding_song) + progress + "%");
            } else if (msg.what == msg_upload_music) {
                // With 3 songs, the second success moves sendIndex from 1 to 2 and starts the
                // third. The third success makes it 3, equal to sendNum, so startUploadMusicInfo
                // takes its reset branch.
                sendIndex++;
                startUploadMusicInfo();
            } else if (msg.what == msg_stop_upload_music) {
                sendIndex = 0;
                sendNum = 0;
                music_upload_rl.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void updateView(BleEventImp event, String step, Object... args) {
        super.updateView(event, step, args);
        if (ErrorID.Error_ble == event) {
            // The first argument is the ErrorID; a second argument, when present, is a String.
            ErrorID error = (ErrorID) args[0];
            String data = null;
            if (args.length >= 2) {
                data = (String) args[1];
            }
        } else if (event == FD170BleEvent.STATE_CONNECTED) {
            Log.i(TAG, "updateView: STATE_CONNECTED");
        } else if (event == FD170BleEvent.BLUETOOTH_ON) {
        } else if (event == FD170BleEvent.MUSIC_NEW_ADD_INFO) {
            if (args != null && args.length > 0) {
                // Unchecked cast of the event payload. A new non-empty list replaces any upload in
                // progress and restarts from index 0.
                addMusicList = (List<MusicInfo>) args[0];
                if (addMusicList != null && addMusicList.size() > 0) {
                    sendNum = addMusicList.size();
                    sendIndex = 0;
                    startUploadMusicInfo();
                }
            }
        }
    }

    private void startUploadMusicInfo() {
        // Called for the first file and after each success; once sendIndex reaches sendNum it
        // resets the state and hides the panel.
        if (sendIndex < sendNum) {
            music_upload_rl.setVisibility(View.VISIBLE);
            // Shown 1-based, so sendIndex 0 of 3 reads "1/3"; the bar restarts at 0 for each file.
            music_upload_num_tv.setText((sendIndex + 1) + "/" + sendNum);
            progressBar.setProgress(0);
            // Hands the file path to the SPP manager, which reports back through onProgress,
            // onSuccess and onEnd.
            bleSppManager.setMusicFile(addMusicList.get(sendIndex).getFilePath());
        } else {
            sendIndex = 0;
            sendNum = 0;
            music_upload_rl.setVisibility(View.GONE);
        }
    }
}
