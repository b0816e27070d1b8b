/*
 * Screen for deleting and reordering the dials stored on a connected watch. It takes a display
 * list and a parallel watch-dial list from the launching intent, subscribes to BLE events, and
 * routes UI work through a main-looper Handler keyed by message codes. A delete sends a BLE
 * command and starts a 3-second timeout, and a success event removes the entry from both lists and
 * then deletes the server record. Dragging swaps entries in both lists, and the new order goes to
 * the watch when the drag ends. If no watch list was passed, it queries the watch and rebuilds
 * display entries by matching watch ids against server dial data.
 */
package com.zensatix.fd170.devices.dial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.function.editcard.startDragListener;
import com.zensatix.common.listener.ItemHelperListener;
import com.zensatix.common.net.tool.NetWorkUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.business.entity.ClockDialInfo;
import com.zensatix.fd170.business.entity.WatchInfo;
import com.zensatix.fd170.business.presenters.FD170ClockDialPresenter;
import com.zensatix.fd170.devices.adapter.FD170ClockDialEditAdapter;
import com.zensatix.fd170.devices.view.FD170ClockDialItemTouchCallBack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * startDragListener lets the adapter begin a drag through itemTouchHelper, and ItemHelperListener
 * receives onDrag and onFinished from the touch callback, which is built with this activity as its
 * listener.
 */
public class FD170ClockDialEditActivity extends BaseActivity implements startDragListener, ItemHelperListener {

    private Context mContext;
    private RecyclerView recyclerView;
    private ItemTouchHelper itemTouchHelper;
    private FD170ClockDialEditAdapter clockDialEditAdapter;
    private FD170ClockDialItemTouchCallBack clockDialItemTouchCallBack;
    private final String TAG = "ClockDialEditActivity";
    private FD170ClockDialPresenter clockDialPresenter;
    /**
     * Message codes for mHandler; handleMessage switches on them, so each must stay unique within
     * this group.
     */
    private static final int DELETE_START_TIMER = 10001;
    private static final int CANCEL_TIMER = 10002;
    private static final int DELETE_DIAL_FAIL = 10003;
    private static final int DELETE_DIAL_OK = 10004;
    private static final int DELETE_DIAL_NET = 10005;
    private static final int SORT_DIAL_FAIL = 10006;
    private static final int SORT_DIAL_OK = 10007;
    private static final int INIT_ALL_DATA = 10008;
    private static final int DICONNECT = 10009;
    private static final int NO_NET = 10010;
    private static final int GET_ALL_DIAL = 10011;
    private static final int INIT_MINE_DATA = 10012;
    private static final int GET_NET_DIAL = 10013;

    private CountDownTimer timer;
    /**
     * Id of the dial being deleted, kept so DELETE_DIAL_NET can remove the same dial from the
     * server after the watch confirms.
     */
    private long clockId;
    private List<ClockDialInfo> clockDialInfos = new ArrayList<>();//最终用于展示到UI的数据
    private List<ClockDialInfo> clockDialInfoList = new ArrayList<>();//用于保存获取到所有网络数据
    private List<WatchInfo> watchInfos = new ArrayList<>();//用于保存设备端当前刻度数据
    /**
     * Last status from a DELETE_DIAL_SUCCESS event; 0 means the watch deleted the dial.
     */
    private int isDeleteSuccess = -1;
    /**
     * Index removed from both clockDialInfos and watchInfos on success, so both lists must stay
     * aligned position by position.
     */
    private int currentPosition = 0;
    /**
     * Set just before asking the watch for its dials, so that only that reply replaces watchInfos.
     */
    private boolean isGetWatchAgain = false;
    /**
     * True while no delete is in flight; clicks are ignored while false, and the fail, success and
     * non-zero status paths set it back to true.
     */
    private boolean isDeleted = true;
    /**
     * Set by onDrag and cleared by onFinished, so the order is sent to the watch only after an
     * actual move.
     */
    private boolean isWatchChange = false;

    /**
     * Bound to the main looper, so BLE callbacks that post codes here have their toasts and
     * adapter updates run on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DELETE_START_TIMER:
                    //开始定时删除表盘任务
                    countTime();
                    break;
                case CANCEL_TIMER:
                    //取消定时删除任务
                    cancelTimer();
                    break;
                // Reached when the 3-second timer expires before the watch reports a successful
                // delete.
                case DELETE_DIAL_FAIL://设备端删除刻度任务失败
                    mHandler.sendEmptyMessage(CANCEL_TIMER);
                    Toast.makeText(mContext, mContext.getString(R.string.device_clock_dial_delete_fail), Toast.LENGTH_SHORT).show();
                    isDeleted = true;
                    break;
                // Removes the same index from both lists to keep them aligned, then chains
                // DELETE_DIAL_NET to drop the server record for clockId.
                case DELETE_DIAL_OK://刻度删除成功
                    mHandler.sendEmptyMessage(CANCEL_TIMER);
                    clockDialInfos.remove(currentPosition);
                    watchInfos.remove(currentPosition);
                    clockDialEditAdapter.setCardOrderSource(clockDialInfos);
                    Toast.makeText(mContext, mContext.getString(R.string.device_clock_dial_delete_ok), Toast.LENGTH_SHORT).show();
                    isDeleted = true;
                    mHandler.sendEmptyMessage(DELETE_DIAL_NET);
                    break;
                case DELETE_DIAL_NET://删除网络刻度保存信息
                    clockDialPresenter.deleteClockDialNet(R.id.edit_clock_dial_rv, String.valueOf(clockId));
                    break;
                case SORT_DIAL_FAIL://刻度排序失败
                    Toast.makeText(mContext, mContext.getString(R.string.device_clock_dial_sort_fail), Toast.LENGTH_SHORT).show();
                    break;
                case SORT_DIAL_OK://排序成功
                    Toast.makeText(mContext, mContext.getString(R.string.device_clock_dial_sort), Toast.LENGTH_SHORT).show();
                    break;
                case INIT_ALL_DATA://初始化刻度数据
                    initData(watchInfos);
                    break;
                case DICONNECT://蓝牙连接断开时
                    showDisconnetUI();
                    break;
                case NO_NET://无网络
                    showNoNetUI();
                    break;
                // The flag is raised before the request so updateView accepts the DEVICE_DIALS
                // reply.
                case GET_ALL_DIAL:
                    isGetWatchAgain = true;
                    FD170DataSendUtil.getInstance().getDial();
                    break;
                case INIT_MINE_DATA:
                    initMineData(watchInfos);
                    break;
                // Asks the presenter for all server dials under the list's view id, which
                // updataView checks before storing results.
                case GET_NET_DIAL:
                    clockDialPresenter.getAllClockDialNet(R.id.edit_clock_dial_rv);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_device_clock_edit);
        mContext = this;
        clockDialPresenter = new FD170ClockDialPresenter(this, this);
        // Index i in clockDialInfos is treated as the same dial as index i in watchInfos
        // throughout deletes and drags.
        clockDialInfos = (List<ClockDialInfo>) getIntent().getSerializableExtra("clock");
        watchInfos = (List<WatchInfo>) getIntent().getSerializableExtra("watch");
        // Listeners are registered before initView posts its first request, and initView creates
        // the adapter that initClickAction needs.
        initAction();
        initView();
        initClickAction();
    }

    private void initClickAction() {
        // Tapping an item requests deletion of that watch dial; it requires network, an idle
        // delete state, a BLE connection and a deletable dial.
        clockDialEditAdapter.setOnItemClickListener(position -> {
            // Network counts as present only if it is available and either mobile data or Wi-Fi is
            // enabled; otherwise only the no-network toast is shown.
            if (NetWorkUtil.isNetWorkAvailable(mContext) && (NetWorkUtil.isMobileDataEnable(mContext) || NetWorkUtil.isWifiDataEnable(mContext))) {
                if (isDeleted) {
                    if (FD170BleManager.getInstance().isConnection()) {
                        if (watchInfos.get(position).isAbleDelete()) {
                            currentPosition = position;
                            clockId = watchInfos.get(position).getWatchId();
                            // The delete command goes out first, then the flag blocks further taps
                            // and the timeout timer starts through the handler.
                            FD170DataSendUtil.getInstance().deleteDial(clockId);
                            isDeleted = false;
                            mHandler.sendEmptyMessage(DELETE_START_TIMER);
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.device_clock_dial_no_delete), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, getString(R.string.device_clock_dial_disconnect), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                mHandler.sendEmptyMessage(NO_NET);
            }
        });
    }

    private void initView() {
        initTitleBar(R.string.device_clock_dial_edit_title);
        recyclerView = findViewById(R.id.edit_clock_dial_rv);
        clockDialEditAdapter = new FD170ClockDialEditAdapter(this, true);
        // The callback gets this activity as its listener, so drags in the list reach onDrag and
        // onFinished here.
        clockDialItemTouchCallBack = new FD170ClockDialItemTouchCallBack(mContext, clockDialEditAdapter, this);
        itemTouchHelper = new ItemTouchHelper(clockDialItemTouchCallBack);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        clockDialEditAdapter.setDraglistener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(clockDialEditAdapter);
        // An empty watch list means the watch must be queried first; otherwise the passed lists
        // are shown as they are.
        if (watchInfos.size() <= 0) {
            mHandler.sendEmptyMessage(GET_ALL_DIAL);
        } else {
            mHandler.sendEmptyMessage(INIT_MINE_DATA);
        }
    }

    private void showDisconnetUI() {
        Toast.makeText(mContext, getString(R.string.device_clock_dial_disconnect), Toast.LENGTH_SHORT).show();
    }

    private void showNoNetUI() {
        Toast.makeText(mContext, getString(R.string.device_clock_dial_net), Toast.LENGTH_SHORT).show();
    }

    private void initAction() {
        BleEventImp[] mAction = {
                FD170BleEvent.STATE_CONNECTED,
                FD170BleEvent.STATE_DISCONNECTED,
                FD170BleEvent.DEVICE_DIALS,
                FD170BleEvent.DELETE_DIAL_SUCCESS,
                FD170BleEvent.SORT_DIAL_OK,
        };
        BlePropertyObservable.getInstance().addListener(this, mAction);
    }

    /**
     * For the list's view id, action 3L replaces clockDialInfoList with the server dials (for
     * example 5 results give 5 entries), and a null or empty result keeps the old contents; action
     * 4L rebuilds the display list.
     */
    @Override
    public void updataView(int viewCode, long action, BaseInfo baseInfo, Collection<? extends BaseInfo> collections, Object... params) {
        super.updataView(viewCode, action, baseInfo, collections, params);
        if (viewCode == R.id.edit_clock_dial_rv) {
            if (action == 3L) {
                if (collections != null && collections.size() > 0) {
                    if (clockDialInfoList != null) {
                        clockDialInfoList.clear();
                    } else {
                        clockDialInfoList = new ArrayList<>();
                    }
                    clockDialInfoList.addAll((Collection<? extends ClockDialInfo>) collections);
                }
            } else if (action == 4L) {
                mHandler.sendEmptyMessage(INIT_ALL_DATA);//给设备端添加删除表盘之后，初始化数据
            }
        }
    }

    /**
     * BLE events arrive here and are turned into handler messages instead of touching views
     * directly.
     */
    @Override
    public void updateView(BleEventImp action, String message, Object... params) {
        if (action == FD170BleEvent.STATE_DISCONNECTED) {
            mHandler.sendEmptyMessage(DICONNECT);
        } else if (action == FD170BleEvent.DEVICE_DIALS) {
            // Accepts a dial list only with at least two params and only while isGetWatchAgain is
            // set, then clears the flag so later DEVICE_DIALS events leave watchInfos alone.
            if (params != null && params.length > 1 && isGetWatchAgain) {
                watchInfos = (List<WatchInfo>) params[0];
                mHandler.sendEmptyMessage(INIT_ALL_DATA);
                isGetWatchAgain = false;
            }
        } else if (action == FD170BleEvent.DELETE_DIAL_SUCCESS) {
            if (params != null) {
                // Status 0 posts DELETE_DIAL_OK after 200 ms; any other value cancels the timer
                // and re-enables deletes without a toast.
                isDeleteSuccess = (int) params[0];
                Log.e(TAG, "updateView: " + isDeleteSuccess);
                if (isDeleteSuccess == 0) {
                    mHandler.sendEmptyMessageDelayed(DELETE_DIAL_OK, 200);
                } else {
                    mHandler.sendEmptyMessage(CANCEL_TIMER);
                    isDeleted = true;
                }
            }
        } else if (action == FD170BleEvent.SORT_DIAL_OK) {
            if (params != null) {
                // A sort result of 0 shows the success toast; any other value shows the failure
                // toast.
                int isSuccess = (int) params[0];
                if (isSuccess == 0) {
                    mHandler.sendEmptyMessage(SORT_DIAL_OK);
                } else {
                    mHandler.sendEmptyMessage(SORT_DIAL_FAIL);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.head_left_iv:
                finish();
                break;
        }
    }

    @Override
    public void startDragItem(RecyclerView.ViewHolder holder) {
        itemTouchHelper.startDrag(holder);
    }

    /**
     * Removing the listener stops BLE callbacks to this destroyed screen, and cancelling the timer
     * keeps a pending timeout from posting DELETE_DIAL_FAIL later.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消订阅
        BlePropertyObservable.getInstance().removeListener(this);
        //清除glide缓存
        Glide.get(this).clearMemory();
        //取消定时任务
        cancelTimer();
    }

    @Override
    public void onDrag(int oldPosition, int newPosition) {
        // Moves are applied only when both positions fall inside watchInfos; for example, dragging
        // from 2 to 3 swaps entries 2 and 3 in both lists and notifies the adapter.
        if (watchInfos.size() > 1 && oldPosition < watchInfos.size() && newPosition < watchInfos.size()) {
            //对刻度重新排序
            isWatchChange = true;
            clockDialEditAdapter.notifyItemMoved(oldPosition, newPosition);
            Collections.swap(watchInfos, oldPosition, newPosition);
            if (clockDialInfos.size() > 1) {
                Collections.swap(clockDialInfos, oldPosition, newPosition);
            }
        }
    }

    @Override
    public void onFinished() {
        // Sends the whole reordered watch list once per drag that changed something, then pushes
        // the matching display order to the adapter.
        if (watchInfos.size() > 1 && isWatchChange) {
            isWatchChange = false;
            Log.i(TAG, "Move End: watchInfoslist---->" + watchInfos);
            FD170DataSendUtil.getInstance().setWatchSort(watchInfos);//给设备端同步排序信息
            clockDialEditAdapter.setCardOrderSource(clockDialInfos);
        }
    }

    //删除定时器
    private void countTime() {
        // 倒计时
        timer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                mHandler.sendEmptyMessage(DELETE_DIAL_FAIL);
            }
        }.start();
    }

    //取消定时删除任务
    private void cancelTimer() {
        // The timer is null until the first delete starts, and only the most recent timer is held
        // here.
        if (timer != null) {
            timer.cancel();
        }
    }

    //初始化数据
    private void initData(List<WatchInfo> watchInfos) {
        //因为后台刻度和手表端刻度的顺序不对应，所以先请空原来的数据，根据手表端的顺序去匹配后台的数据，显示到UI
        if (clockDialInfos != null) {
            clockDialInfos.clear();
        }
        // Each watch dial first gets a placeholder built from its watch name (size "0", free,
        // count 0); a server entry with the same id replaces it. For example, watch ids [7, 3]
        // with server data for 3 give [placeholder 7, server 3], and if ids repeat the last match
        // wins.
        if (watchInfos != null && watchInfos.size() > 0) {
            for (int i = 0; i < watchInfos.size(); i++) {
                WatchInfo watchInfo = watchInfos.get(i);
                long watchId = watchInfo.getWatchId();
                Log.i(TAG, "initData: id--" + watchInfo.getWatchId() + ",name--" + watchInfo.getName() + ",isDelete--" + watchInfo.isAbleDelete());
                ClockDialInfo clockDialInfo = new ClockDialInfo();
                clockDialInfo.setClockId(watchId);
                clockDialInfo.setName(watchInfo.getName());
                clockDialInfo.setName_ch(watchInfo.getName());
                clockDialInfo.setName_en(watchInfo.getName());
                clockDialInfo.setInfo(watchInfo.getName());
                clockDialInfo.setInfo_ch(watchInfo.getName());
                clockDialInfo.setInfo_en(watchInfo.getName());
                clockDialInfo.setSize("0");
                clockDialInfo.setIsFree(1);
                clockDialInfo.setCount(0);
                if (clockDialInfoList != null && clockDialInfoList.size() > 0) {
                    for (int j = 0; j < clockDialInfoList.size(); j++) {
                        if (watchId == clockDialInfoList.get(j).getClockId()) {
                            clockDialInfo = clockDialInfoList.get(j);
                        }
                    }
                }
                clockDialInfos.add(clockDialInfo);
            }
            if (NetWorkUtil.isNetWorkAvailable(mContext) && (NetWorkUtil.isMobileDataEnable(mContext) || NetWorkUtil.isWifiDataEnable(mContext))) {
                clockDialEditAdapter.setCardOrderSource(clockDialInfos);
                clockDialItemTouchCallBack.setWatchInfos(watchInfos);
                // The old helper is detached before a new one attaches, so only one helper handles
                // touches, and the callback now holds the current watchInfos.
                itemTouchHelper.attachToRecyclerView(null);
                itemTouchHelper = new ItemTouchHelper(clockDialItemTouchCallBack);
                itemTouchHelper.attachToRecyclerView(recyclerView);
                clockDialEditAdapter.setDraglistener(this);
            } else {
                mHandler.sendEmptyMessage(NO_NET);
            }
        }
    }

    //初始数据
    private void initMineData(List<WatchInfo> watchInfos) {
        // This runs only when watchInfos is non-empty; with no display entries it fetches server
        // dials instead of binding an empty list.
        if (clockDialInfos == null || clockDialInfos.size() <= 0) {
            mHandler.sendEmptyMessage(GET_NET_DIAL);
        } else {
            if (NetWorkUtil.isNetWorkAvailable(mContext) && (NetWorkUtil.isMobileDataEnable(mContext) || NetWorkUtil.isWifiDataEnable(mContext))) {
                clockDialEditAdapter.setCardOrderSource(clockDialInfos);
                clockDialItemTouchCallBack.setWatchInfos(watchInfos);
                itemTouchHelper.attachToRecyclerView(null);
                itemTouchHelper = new ItemTouchHelper(clockDialItemTouchCallBack);
                itemTouchHelper.attachToRecyclerView(recyclerView);
                clockDialEditAdapter.setDraglistener(this);
            } else {
                mHandler.sendEmptyMessage(NO_NET);
            }
        }
    }
}
