/*
 * Shows the watch-face dials for an FD170 device in two tabs: recommended dials fetched from the
 * network, and the dials currently installed on the watch. Network results arrive through
 * updataView, Bluetooth events through updateView, and download or install broadcasts through
 * getDialInfo. Each of these only records state and posts a message code; the shared handler then
 * applies the change to the views on the main thread. The installed list decides the order of the
 * recommendations, so every new dial list from the watch triggers REFRESH, which rebuilds the mine
 * list and re-sorts the recommended list. The isTrans and isInstall flags, taken from broadcasts
 * and cleared by device replies, block leaving and opening other screens while a dial is moving to
 * the watch.
 */
package com.zensatix.fd170.devices.dial;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.net.tool.NetThreadPool;
import com.zensatix.common.net.tool.NetWorkUtil;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.business.entity.ClockDialInfo;
import com.zensatix.fd170.business.entity.DialDownLoadInfo;
import com.zensatix.fd170.business.entity.WatchInfo;
import com.zensatix.fd170.business.presenters.FD170ClockDialPresenter;
import com.zensatix.fd170.devices.adapter.FD170ClockDialLoadingMoreAdapter;
import com.zensatix.fd170.devices.adapter.FD170ClockDialMineListAdapter;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Serves as the presenter callback, the broadcast listener and the mine-list click listener, so it
 * is passed as this to the presenter, the receiver and the mine adapter.
 */
public class FD170ClockDialListActivity extends BaseActivity implements Serializable, FD170DialInfoListener, FD170ClockDialMineListAdapter.setOnClickListener {
    private FD170ClockDialPresenter clockDialPresenter;

    private RecyclerView recommonRv;
    private RecyclerView mineRV;

    private FD170ClockDialLoadingMoreAdapter clockDialRecommonAdapter;
    private FD170ClockDialMineListAdapter clockDialMineAdapter;

    private static final String TAG = "ClockDialListActivity";
    /**
     * Latest batch of recommended dials from the presenter. It is replaced on code 1 and appended
     * to on code 3, and its size decides whether load-more ends.
     */
    private List<ClockDialInfo> clockDialInfos_recommon = new ArrayList<>();
    /**
     * Emptied and refilled on each initMineData call; list_mine is then copied from it.
     */
    private List<ClockDialInfo> clockDialInfos_mine = new ArrayList<>();
    /**
     * Dials reported by the watch with DEVICE_DIALS. Each report replaces this list rather than
     * merging into it, and the list is handed to the detail, search and edit screens.
     */
    private List<WatchInfo> watchInfos = new ArrayList<>();

    //闹钟推荐表盘
    private List<ClockDialInfo> list_recommon = new ArrayList<>();
    //闹钟我的表盘集合
    private List<ClockDialInfo> list_mine = new ArrayList<>();

    /**
     * Every dial received with code 3. initMineData uses it to swap a placeholder for the full
     * network entry with the same id. request() empties it before each fetch.
     */
    private List<ClockDialInfo> list_all_net = new ArrayList<>();

    private ImageView img_back;
    private ImageView img_search;
    private ImageView img_edit;
    private TextView recommendTv;
    private TextView mineTv;
    private View recommendView;
    private View mineView;
    private Context context;
    /**
     * Message codes for the handler; 16 to 20 follow the download and install progress of a single
     * dial.
     */
    private static final int DOWNLOAD_PROGRESS = 16;
    private static final int DOWNLOAD_FINISH = 17;
    private static final int DOWNLOAD_FAIL = 18;
    private static final int INSTALL_PROGRESS = 19;
    private static final int INSTALL_FINISH = 20;

    private static final int LOAD_END = 21;
    private static final int LOAD_FAIL = 22;

    private static final int INIT_DATA = 24;
    private static final int FLAG_FIAL = 25;
    private static final int UPDATE_MINE_DATA = 33;
    private static final int GET_ALL_DIAL_NET = 34;
    private static final int SET_CURRENT_DIAL = 35;
    private static final int GET_CURRENT_DIAL = 36;
    private static final int NOT_INSTALL_DIAL = 37;
    private static final int STATE_CONNECTED = 38;
    private static final int STATE_DISCONNECTED = 39;
    private static final int REFRESH = 40;
    private static final int GET_ALL_DIAL = 41;
    private static final int NO_NET = 48;
    private static final int NO_ABLE_EXIT = 49;
    private static final int UNABLE_OPERATE = 50;


    /**
     * True while a dial is being transferred. It is set from broadcast extras and cleared by the
     * device replies handled in updateView.
     */
    private boolean isTrans = false;
    private boolean isInstall = false;
    /**
     * Stays true until the first onResume. This keeps the current-dial query from onCreate from
     * being sent twice, and it makes REFRESH skip re-sorting the recommendations during start-up.
     */
    private boolean isFirst = true;
    private boolean isDelete = false;
    private String userId;
    private String bleName;
    private DialDownLoadInfo dialDownLoadInfo;
    private ClockDialInfo clockDialInfo;
    private LinearLayout lly_system;
    /**
     * Number of dials the watch can hold, taken from array[1] of DEVICE_DIALS; it stays 0 until
     * the first report.
     */
    private int maxCount;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PageInfo pageInfo = new PageInfo();
    private static final int PAGE_SIZE = 50;
    /**
     * Counts fetch attempts made by GET_ALL_DIAL_NET. Starting at 1 and stopping at 3 gives two
     * extra requests (at values 1 and 2) before it stops; UPDATE_MINE_DATA resets it.
     */
    private int MAX_NUMS = 1;
    /**
     * Set in onPause. While it is true, broadcasts are ignored and GET_ALL_DIAL does not query the
     * watch.
     */
    private boolean isPause;
    private LinearLayout clockDialLlt;
    private FD170ClockReceiver receiver;

    /**
     * Created on the main thread with that thread's looper, so every case below runs on the UI
     * thread whichever thread sent the message.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_PROGRESS:
                    // dialDownLoadInfo is the last one read in getDialInfo. Its position picks the
                    // one grid item to redraw with the payload, instead of rebuilding the whole
                    // list.
                    if (dialDownLoadInfo != null) {
                        clockDialRecommonAdapter.setDialList(dialDownLoadInfo);
                        clockDialRecommonAdapter.notifyItemChanged(dialDownLoadInfo.getPosition(), FD170ClockDialActions.DOWNLOADING);
                    }
                    break;
                case DOWNLOAD_FINISH:
                    if (dialDownLoadInfo != null) {
                        clockDialRecommonAdapter.setDialList(dialDownLoadInfo);
                        clockDialRecommonAdapter.notifyItemChanged(dialDownLoadInfo.getPosition(), FD170ClockDialActions.DOWNLOADED);
                    }
                    break;
                case DOWNLOAD_FAIL:
                    if (dialDownLoadInfo != null) {
                        clockDialRecommonAdapter.setDialList(dialDownLoadInfo);
                        clockDialRecommonAdapter.notifyItemChanged(dialDownLoadInfo.getPosition(), FD170ClockDialActions.NOT_INSTALL);
                    }
                    break;
                case INSTALL_PROGRESS:
                    if (dialDownLoadInfo != null) {
                        clockDialRecommonAdapter.setDialList(dialDownLoadInfo);
                        clockDialRecommonAdapter.notifyItemChanged(dialDownLoadInfo.getPosition(), FD170ClockDialActions.INSTALLING);
                    }
                    break;
                case INSTALL_FINISH:
                    if (dialDownLoadInfo != null) {
                        // The finish message changes the item only for devices matched by
                        // checkISZY017BleName: progress is pinned to 100 and the item is redrawn
                        // with the INSTALLING payload.
                        if (BaseUtils.checkISZY017BleName(bleName)) {
                            dialDownLoadInfo.setProgress(100);
                            clockDialRecommonAdapter.setDialList(dialDownLoadInfo);
                            clockDialRecommonAdapter.notifyItemChanged(dialDownLoadInfo.getPosition(), FD170ClockDialActions.INSTALLING);
                        }
                    }
                    break;

                case INIT_DATA:
                    initRecommonData();
                    break;
                case FLAG_FIAL:
                    if (dialDownLoadInfo != null) {
                        clockDialRecommonAdapter.setDialList(dialDownLoadInfo);
                        clockDialRecommonAdapter.notifyItemChanged(dialDownLoadInfo.getPosition(), FD170ClockDialActions.DEVICE_DISCONNECT);
                    }
                    break;
                case UPDATE_MINE_DATA:
                    // Resetting the counter before refresh gives the new fetch its full number of
                    // retries.
                    MAX_NUMS = 1;
                    refresh();
                    break;
                case LOAD_END:
                    swipeRefreshLayout.setRefreshing(false);
                    // Load-more is turned back on first, since refresh() switches it off while a
                    // fetch runs.
                    clockDialRecommonAdapter.getLoadMoreModule().setEnableLoadMore(true);
                    clockDialRecommonAdapter.getLoadMoreModule().loadMoreEnd();
                    break;
                case LOAD_FAIL:
                    swipeRefreshLayout.setRefreshing(false);
                    clockDialRecommonAdapter.getLoadMoreModule().setEnableLoadMore(true);
                    clockDialRecommonAdapter.getLoadMoreModule().loadMoreFail();
                    break;
                case GET_ALL_DIAL_NET:
                    // A request needs both an available network and mobile data or Wi-Fi switched
                    // on; otherwise a toast is shown instead. This call is made from the handler
                    // rather than through NetThreadPool.
                    if (NetWorkUtil.isNetWorkAvailable(context) && (NetWorkUtil.isMobileDataEnable(context) || NetWorkUtil.isWifiDataEnable(context))) {
                        if (MAX_NUMS < 3) {
                            clockDialPresenter.getAllClockDialNet(R.id.clock_dial_recommon_rv);
                            MAX_NUMS++;
                        }
                    } else {
                        handler.sendEmptyMessage(NO_NET);
                    }
                    break;
                case SET_CURRENT_DIAL:
                    Toast.makeText(FD170ClockDialListActivity.this, getString(R.string.device_clock_dial_setting_current_success), Toast.LENGTH_SHORT).show();
                    break;
                case GET_CURRENT_DIAL:
                    FD170DataSendUtil.getInstance().getCurrDial();
                    break;
                // Shown when the watch already holds maxCount dials.
                case NOT_INSTALL_DIAL://已安装满
                    showPointDialog();
                    break;
                case STATE_CONNECTED:
                    // Hides the disconnected banner; STATE_DISCONNECTED shows it again.
                    clockDialLlt.setVisibility(View.GONE);
                    break;
                case STATE_DISCONNECTED:
                    clockDialLlt.setVisibility(View.VISIBLE);
                    break;
                case REFRESH:
                    if (watchInfos != null && watchInfos.size() > 0) {
                        initMineData(watchInfos);
                    }
                    // Recommendations are re-sorted only after start-up and when no transfer or
                    // install is running, so a progress display in progress is not reset. An empty
                    // list_all_net means no network data yet, so nothing is redrawn.
                    if (!isFirst && !isTrans && !isInstall) {
                        if (list_all_net.size() > 0) {
                            clockDialRecommonAdapter.notifyItemRangeChanged(0, list_all_net.size(), FD170ClockDialActions.REFRESH);
                            initRecommonsData();
                        }
                    }
                    break;
                case GET_ALL_DIAL:
                    // Drops any other queued GET_ALL_DIAL, so several current-dial events in a row
                    // lead to one getDial request.
                    handler.removeMessages(GET_ALL_DIAL);
                    if (!isPause) {
                        FD170DataSendUtil.getInstance().getDial();
                    }
                    break;

                case NO_NET:
                    Toast.makeText(FD170ClockDialListActivity.this, getString(R.string.device_clock_dial_net), Toast.LENGTH_SHORT).show();
                    break;
                case NO_ABLE_EXIT:
                    Toast.makeText(context, getString(R.string.device_clock_dial_inatalling), Toast.LENGTH_SHORT).show();
                    break;
                case UNABLE_OPERATE:
                    Toast.makeText(context, getString(R.string.device_clock_dial_inatalling2), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void initAction() {
        // Each of these events is delivered to updateView; the listener is removed again in
        // onDestroy.
        BleEventImp[] ble_events = {FD170BleEvent.DEVICE_CURRENT_DIAL,FD170BleEvent.CURRENT_DIAL, FD170BleEvent.DEVICE_DIALS, FD170BleEvent.STATE_CONNECTED,
                FD170BleEvent.STATE_DISCONNECTED, FD170BleEvent.BLUETOOTH_OFF, FD170BleEvent.BLUETOOTH_ON, FD170BleEvent.SET_CURRENT_DIAL,
                FD170BleEvent.DELETE_DIAL_SUCCESS};
        BlePropertyObservable.getInstance().addListener(this, ble_events);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_device_clock);
        context = this;
        userId = SharedPreferencesUser.getSharedStringData(FD170ClockDialListActivity.this, SharedPreferencesUser.USER_ID);
        clockDialPresenter = new FD170ClockDialPresenter(this, this);
        // The receiver is unregistered in onDestroy.
        receiver = new FD170ClockReceiver(this);
        FD170ClockReceiver.register(this, receiver);
        // Starts the chain current dial, then CURRENT_DIAL, then GET_ALL_DIAL, then getDial, then
        // DEVICE_DIALS, which fills watchInfos and maxCount.
        FD170DataSendUtil.getInstance().getCurrDial();
        // The download service is stopped again in onDestroy.
        startService(new Intent(context, FD170DialDownLoadService.class));
        // initView creates the adapters that the click listener below and the handler cases use,
        // so it has to come first.
        initView();
        initAction();

        clockDialRecommonAdapter.setSetOnClickListener(new FD170ClockDialLoadingMoreAdapter.setOnClickListener() {
            @Override
            public void onClick(int index) {
                // Fast repeated taps are dropped.
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }

                if (FD170BleManager.getInstance().isConnection()) {
                    // Install is refused when the watch is full, except on devices matched by
                    // checkISZY023BleName. Example: with maxCount 5 and five dials on the watch, 5
                    // >= 5 shows the dialog. Before DEVICE_DIALS arrives both values are 0, so the
                    // same dialog appears.
                    if (watchInfos.size() >= maxCount && !BaseUtils.checkISZY023BleName(bleName)) {
                        handler.sendEmptyMessage(NOT_INSTALL_DIAL);
                    } else {
                        // Only one dial can move at a time; while a transfer or install runs, a
                        // tip is shown instead.
                        if (!isInstall && !isTrans) {
                            clockDialInfo = list_recommon.get(index);
                            // The download starts by broadcast with the URL, the dial and its grid
                            // position. Progress is then followed through the flag_* actions in
                            // getDialInfo, whose position is used to redraw that item.
                            Intent intent = new Intent();
                            intent.setAction("flag_download_start");
                            intent.putExtra("dial_url", clockDialInfo.getResorce());
                            intent.putExtra("dial_detail_info", clockDialInfo);
                            intent.putExtra("dial_position", index);
                            context.sendBroadcast(intent);
                        } else {
                            Toast.makeText(FD170ClockDialListActivity.this, getString(R.string.device_clock_dial_install_tip), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // A tap without a connection only shows the disconnected banner.
                    handler.sendEmptyMessage(STATE_DISCONNECTED);
                }
            }

            @Override
            public void onItemClick(int position) {
                // Opening details needs no connection. The detail screen gets the dial, its
                // position, the current watch list and maxCount.
                if (!CommonUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(FD170ClockDialListActivity.this, FD170ClockDialDetailActivity.class);
                    intent.putExtra("clockdial", list_recommon.get(position));
                    intent.putExtra("dial_position", position);
                    intent.putExtra("isMine", false);
                    intent.putExtra("maxCount", maxCount);
                    intent.putExtra("watch", (Serializable) watchInfos);
                    startActivity(intent);
                }
            }
        });
    }

    private void initView() {
        lly_system = findViewById(R.id.lly_system);
        clockDialLlt = findViewById(R.id.clock_dial_disconnct_lly);
        //初始化推荐表盘
        clockDialRecommonAdapter = new FD170ClockDialLoadingMoreAdapter(FD170ClockDialListActivity.this);
        // Both grids use three columns.
        GridLayoutManager recommendLayoutManager = new GridLayoutManager(context, 3);
        recommonRv = findViewById(R.id.clock_dial_recommon_rv);
        recommonRv.setLayoutManager(recommendLayoutManager);
        recommonRv.setAdapter(clockDialRecommonAdapter);

        recommendTv = findViewById(R.id.recommend_tv);
        mineTv = findViewById(R.id.mine_tv);

        recommendTv.setOnClickListener(this);
        mineTv.setOnClickListener(this);

        recommendView = findViewById(R.id.recommend_view);
        mineView = findViewById(R.id.mine_view);

        //初始化我的表盘
        clockDialMineAdapter = new FD170ClockDialMineListAdapter(FD170ClockDialListActivity.this, this);
        GridLayoutManager mineLayoutManager = new GridLayoutManager(context, 3);
        mineRV = findViewById(R.id.clock_dial_mine_list_rv);
        mineRV.setLayoutManager(mineLayoutManager);
        // The recommended tab is shown first; the mine grid stays hidden until its tab is chosen.
        mineRV.setVisibility(View.INVISIBLE);
        mineRV.setAdapter(clockDialMineAdapter);

        img_back = findViewById(R.id.device_clock_dial_back_iv);
        img_back.setOnClickListener(this);
        img_search = findViewById(R.id.search_iv);
        img_search.setOnClickListener(this);
        img_edit = findViewById(R.id.edit_iv);
        img_edit.setOnClickListener(this);

        swipeRefreshLayout = findViewById(R.id.clock_dial_swipeRefreshLayout);
        // The spinner keeps running until initRecommonData, LOAD_END or LOAD_FAIL turns it off.
        swipeRefreshLayout.setRefreshing(true);
        // The first fetch runs on the pool thread; its results come back in updataView with the
        // recommended grid id as adapterId.
        NetThreadPool.getInstance().execute(() -> clockDialPresenter.getAllClockDialNet(R.id.clock_dial_recommon_rv));

        initRefreshLayout();
        // The stored device name decides the checkISZY017BleName and checkISZY023BleName branches
        // used in this class.
        bleName = SharedPreferencesBle.getSharedStringData(this, SharedPreferencesBle.BLE_NAME);
        initLoadMore();

    }

    private void initRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener(() -> {
            Log.e(TAG, "refresh: ");
            refresh();
        });
    }

    private void initLoadMore() {
        // The load-more callback only logs; further batches arrive through updataView, not through
        // this listener.
        clockDialRecommonAdapter.getLoadMoreModule().setOnLoadMoreListener(() -> {
            Log.e(TAG, "request: ");
        });
        clockDialRecommonAdapter.getLoadMoreModule().setAutoLoadMore(true);
        clockDialRecommonAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(true);
    }

    /**
     * Clears the recommended data and resets the page before fetching again, so initRecommonData
     * treats the answer as page one.
     */
    private void refresh() {
        // Load-more stays off until a result or a failure message turns it back on.
        clockDialRecommonAdapter.getLoadMoreModule().setEnableLoadMore(false);
        pageInfo.reset();
        list_recommon.clear();
        clockDialRecommonAdapter.setList(list_recommon);
        clockDialInfos_recommon.clear();
        request();
    }

    private void request() {
        // Emptied before fetching so that code 3 results are not added twice.
        list_all_net.clear();
        NetThreadPool.getInstance().execute(() -> {
            clockDialPresenter.getAllClockDialNet(R.id.clock_dial_recommon_rv);
        });
    }


    /**
     * Mine-list tap: blocked with a toast during a transfer or install, and does nothing without a
     * connection. Otherwise it opens the detail screen for the watch dial at index.
     */
    @Override
    public void onClick(int index) {
        if (isInstall || isTrans) {
            handler.sendEmptyMessage(UNABLE_OPERATE);
            return;
        }
        if (FD170BleManager.getInstance().isConnection()) {
            Intent intent = new Intent(FD170ClockDialListActivity.this, FD170ClockDialDetailActivity.class);
            intent.putExtra("clockdial", watchInfos.get(index));
            intent.putExtra("isMine", true);
            intent.putExtra("maxCount", maxCount);
            intent.putExtra("watch", (Serializable) watchInfos);
            startActivity(intent);
        }
    }

    @Override
    public void getDialInfo(Context context, Intent intent) {
        if (intent != null) {
            // While paused the whole broadcast is dropped, including its isInstall and isTrans
            // values.
            if (isPause) {
                return;
            }
            String action = intent.getAction();
            // Both flags default to false when the extra is missing, so a broadcast without these
            // extras clears both flags and unblocks navigation.
            isInstall = intent.getBooleanExtra("isInstall", false);
            isTrans = intent.getBooleanExtra("isTrans", false);
            // Stored in a field before the message is sent; the handler reads the field when it
            // processes the message.
            dialDownLoadInfo = (DialDownLoadInfo) intent.getSerializableExtra("dialDownLoad");
            if (Objects.equals(action, "flag_download_progress")) {
                handler.sendEmptyMessage(DOWNLOAD_PROGRESS);
            } else if (Objects.equals(action, "flag_download_finish")) {
                handler.sendEmptyMessage(DOWNLOAD_FINISH);
            } else if (Objects.equals(action, "flag_download_fail")) {
                handler.sendEmptyMessage(DOWNLOAD_FAIL);
            } else if (Objects.equals(action, "flag_install_progress")) {
                handler.sendEmptyMessage(INSTALL_PROGRESS);
            } else if (Objects.equals(action, "flag_install_finish")) {
                handler.sendEmptyMessage(INSTALL_FINISH);
            } else if (Objects.equals(action, "flag_down_after_disconnect")) {
                handler.sendEmptyMessage(FLAG_FIAL);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.device_clock_dial_back_iv:
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                // Leaving is refused while a dial is moving; onKeyDown applies the same rule to
                // the back key.
                if (isTrans || isInstall) {
                    handler.sendEmptyMessage(NO_ABLE_EXIT);
                } else {
                    finish();
                }
                break;
            // Switches to the recommended tab: search is shown, edit is hidden, and the mine grid
            // is hidden.
            case R.id.recommend_tv:
                recommendTv.setTextColor(getResources().getColor(R.color.dial_FF7757));
                recommendView.setVisibility(View.VISIBLE);
                mineTv.setTextColor(getResources().getColor(R.color.dial_0D253E));
                mineView.setVisibility(View.INVISIBLE);
                img_search.setVisibility(View.VISIBLE);
                img_edit.setVisibility(View.INVISIBLE);
                mineRV.setVisibility(View.INVISIBLE);
                lly_system.setVisibility(View.VISIBLE);
                recommonRv.setVisibility(View.VISIBLE);
                break;
            case R.id.mine_tv:
                mineTv.setTextColor(getResources().getColor(R.color.dial_FF7757));
                mineView.setVisibility(View.VISIBLE);
                recommendTv.setTextColor(getResources().getColor(R.color.dial_0D253E));
                recommendView.setVisibility(View.INVISIBLE);
                // The edit button stays hidden for devices matched by checkISZY023BleName.
                if (BaseUtils.checkISZY023BleName(bleName)) {
                    img_edit.setVisibility(View.INVISIBLE);
                } else {
                    img_edit.setVisibility(View.VISIBLE);
                }
                img_search.setVisibility(View.INVISIBLE);
                recommonRv.setVisibility(View.INVISIBLE);
                lly_system.setVisibility(View.INVISIBLE);
                mineRV.setVisibility(View.VISIBLE);
                // Stops any refresh spinner still running from a recommended fetch.
                swipeRefreshLayout.setRefreshing(false);
                break;
            case R.id.search_iv:
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                if (isInstall || isTrans) {
                    handler.sendEmptyMessage(UNABLE_OPERATE);
                    return;
                }
                Intent intent = new Intent(FD170ClockDialListActivity.this, FD170ClockDialSearchActivity.class);
                intent.putExtra("maxCount", maxCount);
                intent.putExtra("watch", (Serializable) watchInfos);
                startActivity(intent);
                break;
            case R.id.edit_iv:
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                if (isTrans || isInstall) {
                    handler.sendEmptyMessage(UNABLE_OPERATE);
                    return;
                }
                Intent editIntent = new Intent(FD170ClockDialListActivity.this, FD170ClockDialEditActivity.class);
                // The edit screen gets list_mine, the merged dial data, together with the raw
                // watch list.
                editIntent.putExtra("clock", (Serializable) list_mine);
                editIntent.putExtra("watch", (Serializable) watchInfos);
                startActivity(editIntent);
                break;
        }
    }

    /**
     * Applies the latest batch to the recommended grid. On page 1 the list is rebuilt from the
     * batch and sorted; on later pages the batch is appended to the adapter and to list_recommon,
     * which is then sorted. Example: a first batch of 30 dials replaces the list, ends load-more
     * because 30 < PAGE_SIZE, and moves the page to 2.
     */
    private void initRecommonData() {
        // The banner reflects the connection state at the moment the data arrives.
        if (FD170BleManager.getInstance().isConnection()) {
            clockDialLlt.setVisibility(View.GONE);
        } else {
            clockDialLlt.setVisibility(View.VISIBLE);
        }
        swipeRefreshLayout.setRefreshing(false);
        clockDialRecommonAdapter.getLoadMoreModule().setEnableLoadMore(true);
        if (pageInfo.isFirstPage()) {
            if (list_recommon != null) {
                this.list_recommon.clear();
            } else {
                this.list_recommon = new ArrayList<>();
            }
            // An empty batch leaves the grid cleared.
            if (clockDialInfos_recommon != null && clockDialInfos_recommon.size() > 0) {
                list_recommon.addAll(0, clockDialInfos_recommon);
                list_recommon = sortClockDial(list_recommon);
                clockDialRecommonAdapter.setList(list_recommon);
            }
        } else {
            if (clockDialInfos_recommon != null && clockDialInfos_recommon.size() > 0) {
                clockDialRecommonAdapter.addData(list_recommon.size(), clockDialInfos_recommon);
                this.list_recommon.addAll(clockDialInfos_recommon);
                list_recommon = sortClockDial(list_recommon);
            }
        }
        // A batch smaller than PAGE_SIZE means there are no more pages: 49 items ends loading,
        // while 50 allows another load.
        if (clockDialInfos_recommon.size() < PAGE_SIZE) {
            clockDialRecommonAdapter.getLoadMoreModule().loadMoreEnd();
        } else {
            clockDialRecommonAdapter.getLoadMoreModule().loadMoreComplete();
        }
        pageInfo.nextPage();
    }

    /**
     * Performs the same rebuild as page 1 of initRecommonData but leaves the page counter alone.
     * REFRESH uses it to re-sort after the watch list changes.
     */
    private void initRecommonsData() {
        if (FD170BleManager.getInstance().isConnection()) {
            clockDialLlt.setVisibility(View.GONE);
        } else {
            clockDialLlt.setVisibility(View.VISIBLE);
        }
        swipeRefreshLayout.setRefreshing(false);
        clockDialRecommonAdapter.getLoadMoreModule().setEnableLoadMore(true);
        if (list_recommon != null) {
            this.list_recommon.clear();
        } else {
            this.list_recommon = new ArrayList<>();
        }
        if (clockDialInfos_recommon != null && clockDialInfos_recommon.size() > 0) {
            list_recommon.addAll(0, clockDialInfos_recommon);
            list_recommon = sortClockDial(list_recommon);
            clockDialRecommonAdapter.setList(list_recommon);
        }

        if (clockDialInfos_recommon.size() < PAGE_SIZE) {
            clockDialRecommonAdapter.getLoadMoreModule().loadMoreEnd();
        } else {
            clockDialRecommonAdapter.getLoadMoreModule().loadMoreComplete();
        }
    }

    // Dials already on the watch come first, the rest follow in their original order
    private List<ClockDialInfo> sortClockDial(List<ClockDialInfo> list) {
        // The input list is changed here: matched dials are removed from it, while the loop runs
        // over the copy dialist. Moved dials follow the order of watchInfos. Example: watch ids
        // [7, 3] and list [3, 5, 7] give [7, 3, 5].
        List<ClockDialInfo> clockDialInfoList = new ArrayList<>();
        // With no watch dials, or an empty list, the result is a copy in the same order.
        if (watchInfos != null && watchInfos.size() > 0 && list != null && list.size() > 0) {
            List<ClockDialInfo> dialist = new ArrayList<>(list);
            for (int i = 0; i < watchInfos.size(); i++) {
                long id = watchInfos.get(i).getWatchId();
                for (int j = 0; j < dialist.size(); j++) {
                    ClockDialInfo clockDialInfo = dialist.get(j);
                    // Dials are matched by id only, so every entry with that id is moved.
                    if (clockDialInfo.getClockId() == id) {
                        clockDialInfoList.add(clockDialInfo);
                        list.remove(clockDialInfo);
                    }
                }
            }
            clockDialInfoList.addAll(list);
        } else if (list != null) {
            clockDialInfoList.addAll(list);
        }
        return clockDialInfoList;
    }

    /**
     * Builds the mine list with one ClockDialInfo per watch dial. Each entry is a placeholder
     * filled from the watch name, unless a network dial with the same id is known.
     */
    private void initMineData(List<WatchInfo> watchInfos) {
        if (clockDialInfos_mine != null) {
            clockDialInfos_mine.clear();
        }
        if (list_mine != null) {
            list_mine.clear();
        }
        if (watchInfos != null && watchInfos.size() > 0) {
            for (int i = 0; i < watchInfos.size(); i++) {
                WatchInfo watchInfo = watchInfos.get(i);
                long watchId = watchInfo.getWatchId();
                ClockDialInfo clockDialInfo = new ClockDialInfo();
                // setClockId takes an int, so the long watch id is narrowed; an id outside the int
                // range would not keep its value.
                clockDialInfo.setClockId((int) watchInfo.getWatchId());
                clockDialInfo.setName(watchInfo.getName());
                clockDialInfo.setName_ch(watchInfo.getName());
                clockDialInfo.setName_en(watchInfo.getName());
                clockDialInfo.setInfo(watchInfo.getName());
                clockDialInfo.setInfo_ch(watchInfo.getName());
                clockDialInfo.setInfo_en(watchInfo.getName());
                clockDialInfo.setSize("0");
                clockDialInfo.setIsFree(1);
                clockDialInfo.setCount(0);
                // If several network entries share the id, the last one wins; an empty
                // list_all_net keeps the placeholder.
                if (list_all_net.size() > 0) {
                    for (int j = 0; j < list_all_net.size(); j++) {
                        if (watchId == list_all_net.get(j).getClockId()) {
                            clockDialInfo = list_all_net.get(j);
                        }
                    }
                }
                clockDialInfos_mine.add(clockDialInfo);
            }
            list_mine.addAll(clockDialInfos_mine);
            Log.e(TAG, "initData: " + list_mine);
            clockDialMineAdapter.setDialList(list_mine);
        }
    }


    @Override
    public void updataView(int adapterId, long code, BaseInfo info, Collection<? extends BaseInfo> resultList, Object... array) {
        super.updataView(adapterId, code, info, resultList, array);
        if (adapterId == R.id.clock_dial_recommon_rv) {
            if (code == 1) {
                if (resultList != null && resultList.size() > 0) {
                    if (this.clockDialInfos_recommon != null) {
                        this.clockDialInfos_recommon.clear();
                    }
                    this.clockDialInfos_recommon = (List<ClockDialInfo>) resultList;
                    // The grid is rebuilt after 200 ms through INIT_DATA.
                    handler.sendEmptyMessageDelayed(INIT_DATA, 200);
                }
            } else if (code == 2) {
                handler.sendEmptyMessage(LOAD_END);
            } else if (code == 3) {
                if (resultList != null && resultList.size() > 0) {
                    // The add to list_all_net is posted to the main thread ahead of REFRESH, so
                    // list_all_net already holds the new dials when REFRESH runs. The 200 ms
                    // INIT_DATA is handled after both.
                    handler.post(() -> {
                        list_all_net.addAll((Collection<? extends ClockDialInfo>) resultList);
                        Log.e(TAG, "updataView: " + list_all_net);
                    });
                    if (clockDialInfos_recommon == null) {
                        clockDialInfos_recommon = (List<ClockDialInfo>) resultList;
                    } else {
                        clockDialInfos_recommon.addAll((Collection<? extends ClockDialInfo>) resultList);
                    }
                    handler.sendEmptyMessageDelayed(INIT_DATA, 200);
                    if (watchInfos != null) {
                        handler.sendEmptyMessage(REFRESH);
                    }
                }
            } else if (code == 4) {

            } else if (code == 5) {
                // Code 5 starts the limited retry in GET_ALL_DIAL_NET.
                handler.sendEmptyMessage(GET_ALL_DIAL_NET);
            } else {
                handler.sendEmptyMessage(LOAD_FAIL);
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void updateView(BleEventImp bleEvent, String errorStr, Object... array) {
        if (bleEvent == FD170BleEvent.DEVICE_DIALS) {
            // array[0] is the watch dial list and array[1] is maxCount; shorter arrays are
            // ignored.
            if (array != null && array.length > 1) {
                // A fresh list from the watch ends any transfer or install state.
                isInstall = false;
                isTrans = false;
                if (watchInfos != null) {
                    watchInfos.clear();
                }
                watchInfos = (List<WatchInfo>) array[0];
                Log.e(TAG, "updateView: " + watchInfos);
                maxCount = (int) array[1];
                handler.sendEmptyMessage(REFRESH);
            }
        } else if (bleEvent == FD170BleEvent.CURRENT_DIAL) {
            // array[0] must be a Long. The id is stored in DeviceDail.DailIDData, and then the
            // full dial list is queried.
            long dialID = (long) array[0];
            isInstall = false;
            isTrans = false;
            DeviceDail.DailIDData.setCurrentDailId(dialID);
            handler.sendEmptyMessage(GET_ALL_DIAL);
            Log.e(TAG, "updataView1:APP获取 ");
        } else if (bleEvent == FD170BleEvent.DEVICE_CURRENT_DIAL) {
             // Handled the same way as CURRENT_DIAL, for a current dial that the watch reports on
             // its own.
             long dialID = (long) array[0];
            isInstall = false;
            isTrans = false;
            DeviceDail.DailIDData.setCurrentDailId(dialID);
            handler.sendEmptyMessage(GET_ALL_DIAL);
            Log.e(TAG, "updataView2: 设备告知");
        } else if (bleEvent == FD170BleEvent.STATE_CONNECTED) {
            handler.sendEmptyMessage(STATE_CONNECTED);
        } else if (bleEvent == FD170BleEvent.STATE_DISCONNECTED) {
            handler.sendEmptyMessage(STATE_DISCONNECTED);
        } else if (bleEvent == FD170BleEvent.SET_CURRENT_DIAL) {
            isInstall = false;
            isTrans = false;
            // Devices matched by checkISZY023BleName wait 2 s before the dial list is queried.
            if (BaseUtils.checkISZY023BleName(bleName)) {
                handler.sendEmptyMessageDelayed(GET_ALL_DIAL, 2 * 1000);
            } else {
                handler.sendEmptyMessage(GET_ALL_DIAL);
            }
        }  else if (bleEvent == FD170BleEvent.DELETE_DIAL_SUCCESS) {
            Log.e(TAG, "updateView: 监听到删除");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BlePropertyObservable.getInstance().removeListener(this);
        // Memory is cleared here on the main thread; the disk cache is cleared on a worker thread
        // by clearDiskCache.
        Glide.get(this).clearMemory();
        //清除相关状态
        isInstall = false;
        isTrans = false;
        pageInfo.reset();
        swipeRefreshLayout.setRefreshing(false);
        clearDiskCache(this);
        // Matches the register call in onCreate.
        FD170ClockReceiver.unRegister(this, receiver);
        stopService(new Intent(getApplicationContext(), FD170DialDownLoadService.class));
        if (list_all_net != null) {
            list_all_net.clear();
        }
    }


    /**
     * Glide's disk cache clearing must run off the main thread, so it is done inside an AsyncTask.
     */
    private void clearDiskCache(Context context) {
        System.gc();
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                Glide.get(context).clearDiskCache();
                return null;
            }
        };
        task.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: ");
        isPause = false;
        if (FD170BleManager.getInstance().isConnection()) {
            clockDialLlt.setVisibility(View.GONE);
        } else {
            clockDialLlt.setVisibility(View.VISIBLE);
        }
        // After the first resume, returning from another screen queries the current dial again
        // after 200 ms, which in turn brings a new dial list. This is skipped while a transfer or
        // install is running.
        if (!isFirst && !isTrans && !isInstall) {
            handler.sendEmptyMessageDelayed(GET_CURRENT_DIAL, 200);
        }
        isFirst = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    /**
     * Dialog telling the user that no more dials fit; it closes only through its button, not by
     * touching outside.
     */
    private void showPointDialog() {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.fd170_dialog_device_dial_know, null);
        Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        // The custom layout is set on the dialog window after show().
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        TextView know_tv = view.findViewById(R.id.know_tv);
        know_tv.setOnClickListener(view1 -> dialog.dismiss());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed while a dial is moving, with the same toast as the back icon.
        if (keyCode == KeyEvent.KEYCODE_BACK && (isTrans || isInstall)) {
            Toast.makeText(context, getString(R.string.device_clock_dial_inatalling), Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Page counter for the recommended list. At 1 the next batch replaces the list; at any higher
     * value the batch is appended.
     */
    class PageInfo {
        int page = 1;

        void nextPage() {
            page++;
        }

        void reset() {
            page = 1;
        }

        boolean isFirstPage() {
            return page == 1;
        }
    }

}
