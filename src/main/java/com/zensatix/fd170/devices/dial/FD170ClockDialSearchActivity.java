/*
 * Searches the server for clock dials by name, shows the hits in a three-column grid, and lets the
 * user start and follow a dial download and install on the connected watch. A query goes through
 * FD170ClockDialPresenter; its reply arrives in updataView and is shown by posting SHOW_RESULT to
 * the main-thread handler. Tapping an item's action sends a flag_download_start broadcast, and the
 * progress broadcasts come back through FD170ClockReceiver into getDialInfo. getDialInfo sets
 * isInstall, isTrans, dialDownLoadInfo and install_position, then posts a handler message that
 * repaints that one item. Bluetooth events registered in initAction refresh the watch's dial list
 * and clear the busy flags.
 */
package com.zensatix.fd170.devices.dial;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.business.entity.ClockDialInfo;
import com.zensatix.fd170.business.entity.DialDownLoadInfo;
import com.zensatix.fd170.business.entity.WatchInfo;
import com.zensatix.fd170.business.presenters.FD170ClockDialPresenter;
import com.zensatix.fd170.devices.adapter.FD170ClockDialSearchAdapter;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class FD170ClockDialSearchActivity extends BaseActivity implements FD170DialInfoListener {

    private static final String TAG = "FD170ClockDialSearchActivity";
    /**
     * 开始下载更新的状态
     */
    private static final int DOWNLOAD_PROGRESS = 0X10;
    /**
     * Codes for the main-thread handler. Download, install and failure codes each repaint the item
     * at install_position, SHOW_RESULT shows a search reply, GET_DIAL asks the watch for its
     * dials, and REFRESH redraws every result item.
     */
    private static final int DOWNLOAD_FINISH = 0X11;
    private static final int DOWNLOAD_FAIL = 0X12;
    private static final int INSTALL_PROGRESS = 0X13;
    private static final int INSTALL_FINISH = 0X14;
    private static final int FLAG_FAIL = 0X15;
    private static final int SHOW_RESULT = 0X16;
    private static final int GET_DIAL = 0X17;
    private static final int REFRESH = 0X18;
    private Intent intent;
    private String userId;
    private EditText clockdialEt;
    private ImageView searchIv;
    private ImageView deleIv;
    private ImageView backIv;
    private RecyclerView remmoRV;
    private TextView notFind_tv;
    /**
     * Dials already on the watch, first read from the launching intent and later replaced by
     * DEVICE_DIALS events; its size compared with maxCount decides whether a new download may
     * start.
     */
    private List<WatchInfo> watchInfos = new ArrayList<>();
    /**
     * Latest search reply from the presenter; showData copies it into list, which is what the
     * adapter displays and what item clicks index into.
     */
    private List<ClockDialInfo> clockDialInfos_net = new ArrayList<>();
    private FD170ClockDialSearchAdapter clockDialListAdapter;
    private boolean isInstall;    //表盘是否在安装
    private WindowManager windowManager;
    private FD170ClockReceiver receiver;
    private boolean isTrans;    //表盘是否在传输
    /**
     * Adapter position of the dial being downloaded or installed, taken from the broadcast's
     * DialDownLoadInfo; while it is -1 the handler skips every per-item update.
     */
    private int install_position = -1;
    private String bleName;
    private DialDownLoadInfo dialDownLoadInfo = new DialDownLoadInfo();
    private ClockDialInfo clockDialInfo = new ClockDialInfo();
    private List<ClockDialInfo> list = new ArrayList<>();  //服务器获取到的表盘列表
    /**
     * Most dials the watch can hold; onCreate uses 5 when the intent carries no maxCount, and
     * DEVICE_DIALS events overwrite it.
     */
    private int maxCount;
    private FD170ClockDialPresenter clockDialPresenter;
    private Context context;
    /**
     * Set when a detail page is opened from the results; a REFRESH message does nothing while it
     * is still -1.
     */
    private int currentPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_device_clock_search);
        intent = getIntent();
        context = this;
        userId = SharedPreferencesUser.getSharedStringData(FD170ClockDialSearchActivity.this, SharedPreferencesUser.USER_ID);
        receiver = new FD170ClockReceiver(this);
        // Registered before the views exist, but broadcasts are delivered on the main thread, so
        // they are handled only after onCreate returns and the adapter is built.
        FD170ClockReceiver.register(FD170ClockDialSearchActivity.this, receiver);
        maxCount = intent.getIntExtra("maxCount", 5);
        watchInfos = (List<WatchInfo>) getIntent().getSerializableExtra("watch");
        bleName = SharedPreferencesBle.getSharedStringData(this, SharedPreferencesBle.BLE_NAME);
        // initView must run before initData, because initData attaches listeners to the adapter
        // and EditText that initView creates.
        initView();
        initAction();
        // Starts the window top-aligned at 16% of the screen height; a search grows it to the full
        // height.
        createWindowView(0.16);
        initData();
    }

    /**
     * Wires the adapter's two callbacks and the search box. Text edits clear old results and cap
     * the query at 20 GBK bytes, and the keyboard search action runs the same search as the search
     * icon.
     */
    private void initData() {
        clockDialListAdapter.setSetOnClickListener(new FD170ClockDialSearchAdapter.setOnClickListener() {
            @Override
            public void onClick(int position) {
                // A download starts only when the watch is connected, has room for another dial (a
                // name passing the ZY023 check skips the room check) and no other dial is being
                // sent or installed.
                if (FD170BleManager.getInstance().isConnection()) {
                    if (watchInfos.size() >= maxCount && !BaseUtils.checkISZY023BleName(bleName)) {
                        Toast.makeText(FD170ClockDialSearchActivity.this, FD170ClockDialSearchActivity.this.getString(R.string.dialog_device_dial_know), Toast.LENGTH_SHORT).show();
                    } else {
                        if (!isInstall && !isTrans) {
                            // The chosen dial is kept and announced as flag_download_start. This
                            // activity's own receiver also hears that action, but the intent has
                            // no dialDownLoad extra, so getDialInfo posts no handler message for
                            // it.
                            clockDialInfo = list.get(position);
                            Intent intent = new Intent();
                            intent.setAction("flag_download_start");
                            // Limits delivery of the broadcast to receivers inside this app's
                            // package.
                            intent.setPackage(context.getPackageName());
                            intent.putExtra("dial_url", clockDialInfo.getResorce());
                            intent.putExtra("dial_detail_info", clockDialInfo);
                            intent.putExtra("dial_position", position);
                            context.sendBroadcast(intent);
                        } else {
                            Toast.makeText(FD170ClockDialSearchActivity.this, FD170ClockDialSearchActivity.this.getString(R.string.device_clock_dial_install_tip), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(context, FD170ClockDialSearchActivity.this.getString(R.string.device_clock_dial_disconnect), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onItemClick(int position) {
                // Remembered so that a later REFRESH message redraws the result items.
                currentPosition = position;
                Intent intent = new Intent(FD170ClockDialSearchActivity.this, FD170ClockDialDetailActivity.class);
                intent.putExtra("clockdial", (Serializable) list.get(position));
                intent.putExtra("dial_position", position);
                intent.putExtra("isMine", false);
                intent.putExtra("maxCount", maxCount);
                intent.putExtra("watch", (Serializable) watchInfos);
                startActivity(intent);
            }
        });
        clockdialEt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        clockdialEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the not-found text and empties the shown results until the next
                // search runs.
                notFind_tv.setVisibility(View.GONE);
                list.clear();
                remmoRV.invalidate();
                clockDialListAdapter.notifyDataSetChanged();
                Editable editable = clockdialEt.getText();
                // len counts characters, and byteLen starts the same but becomes the GBK byte
                // length. A Chinese character takes 2 bytes and an ASCII letter 1, so 20 bytes
                // hold 10 Chinese characters or 20 letters.
                int len = editable.length();
                int byteLen = editable.length();
                try {
                    byteLen = clockdialEt.getText().toString().getBytes("GBK").length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // 输入超过20个GBK字节时去掉光标前的字符
                if (byteLen > 20) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String newStr = editable.toString();
                    // Characters are cut just before the cursor, where the new text went, until the
                    // text fits in 20 bytes, so the pass that setText fires changes nothing.
                    int cut = selEndIndex > 0 ? selEndIndex : len;
                    while (cut > 0 && newStr.getBytes(Charset.forName("GBK")).length > 20) {
                        newStr = newStr.substring(0, cut - 1) + newStr.substring(cut);
                        cut--;
                    }
                    clockdialEt.setText(newStr);
                    editable = clockdialEt.getText();
                    // setText does not keep the old cursor, so the cursor is put back where
                    // cutting stopped.
                    Selection.setSelection(editable, cut);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The clear button is shown only while the box has text.
                if (s.length() == 0) {
                    deleIv.setVisibility(View.INVISIBLE);
                } else {
                    deleIv.setVisibility(View.VISIBLE);
                }

            }
        });
        clockdialEt.setOnEditorActionListener((v, actionId, event) -> {
            // Accepts both the keyboard's search action and a hardware Enter key.
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    ((event != null) &&
                            (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                // Grows the window to full height so the results have room, then hides the
                // keyboard before the search is sent.
                createWindowView(1.0);
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) v.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                searchClockDial();
                return true;
            }
            return false;
        });
    }

    /**
     * 设置表盘弹窗高度
     *
     * @param heightPercent
     */
    private void createWindowView(double heightPercent) {
        //获取WindowManager
        windowManager = getWindowManager();
        // 获取当前Activity所在的窗体
        Window window = getWindow();
        // 获取窗体的布局属性
        WindowManager.LayoutParams wl = window.getAttributes();
        Point screenSize = new Point();
        windowManager.getDefaultDisplay().getSize(screenSize);
        // The height is a fraction of the screen height; for example, 0.16 on a 2400-pixel-high
        // screen gives 384 pixels.
        wl.height = (int) (screenSize.y * heightPercent);
        wl.width = screenSize.x;
        // 设置显示位置
        wl.gravity = Gravity.TOP;
        // 设置生效
        window.setAttributes(wl);
    }

    private void initView() {
        clockdialEt = findViewById(R.id.search_clock_dial_name_et);
        remmoRV = findViewById(R.id.search_clock_dial_remom_list_rv);
        // Results are laid out three per row.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        remmoRV.setLayoutManager(manager);
        backIv = findViewById(R.id.back_iv);
        searchIv = findViewById(R.id.search_clock_dial_iv);
        deleIv = findViewById(R.id.item_edit_clock_dial_del_iv);
        notFind_tv = findViewById(R.id.notfind_tv);

        backIv.setOnClickListener(this);
        searchIv.setOnClickListener(this);
        deleIv.setOnClickListener(this);
        // The presenter is given this activity as its listener, so its replies come back through
        // updataView.
        clockDialPresenter = new FD170ClockDialPresenter(this, this);
        clockDialListAdapter = new FD170ClockDialSearchAdapter(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.search_clock_dial_iv) {
            createWindowView(1.0);
            searchClockDial();
        } else if (id == R.id.back_iv) {
            // A fast double tap is ignored, and leaving is refused with a toast while a dial is
            // being sent or installed.
            if (!CommonUtils.isFastDoubleClick()) {
                if (!isInstall && !isTrans) {
                    finish();
                } else {
                    Toast.makeText(context, getString(R.string.device_clock_dial_inatalling), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.item_edit_clock_dial_del_iv) {
            clockdialEt.setText("");
        }
    }

    /**
     * 搜索表盘
     */
    public void searchClockDial() {
        String name = clockdialEt.getText().toString().trim();
        // The icon's id serves as the request tag, and updataView matches the reply on it.
        clockDialPresenter.searchClockDialListNet(R.id.search_clock_dial_iv, name, userId);
    }

    /**
     * Replaces the grid contents with the latest reply in clockDialInfos_net, and shows the
     * not-found text instead when that reply is empty.
     */
    public void showData() {
        if (list != null && list.size() > 0) {
            // Old results are cleared first so that repeated searches do not pile up in list.
            list.clear();
            remmoRV.invalidate();
            clockDialListAdapter.notifyDataSetChanged();
        }
        notFind_tv.setVisibility(View.GONE);
        remmoRV.setVisibility(View.VISIBLE);
        list.addAll(clockDialInfos_net);
        if (list != null) {
            if (list.size() > 0) {
                clockDialListAdapter.setDialList(list);
                for (int i = 0; i < list.size(); i++) {
                    Log.i(TAG, "searchClockDial Result: " + list.get(i));
                }
                clockDialListAdapter.setDialList(list);
                // The adapter is attached here, after the first non-empty result, and not in
                // initView.
                remmoRV.setAdapter(clockDialListAdapter);
            } else {
                notFind_tv.setVisibility(View.VISIBLE);
                remmoRV.setVisibility(View.GONE);
            }
        } else {
            notFind_tv.setVisibility(View.VISIBLE);
            remmoRV.setVisibility(View.GONE);
        }
    }

    @Override
    public void updataView(int what, long code, BaseInfo data, Collection<? extends BaseInfo> dataList, Object... object) {
        super.updataView(what, code, data, dataList, object);
        // Replies are matched by the id that searchClockDial sent. Any code other than 1 is
        // treated as an empty result.
        if (what == R.id.search_clock_dial_iv) {
            if (code == 1) {
                // The reply is stored, then SHOW_RESULT makes showData run on the thread that
                // created the handler.
                clockDialInfos_net = (List<ClockDialInfo>) dataList;
                handler.sendEmptyMessage(SHOW_RESULT);
            } else {
                clockDialInfos_net.clear();
                handler.sendEmptyMessage(SHOW_RESULT);
            }
        }
    }

    @Override
    public void updateView(BleEventImp event, String object, Object... args) {
        super.updateView(event, object, args);
        // Deleting a dial triggers a fresh dial query. The DEVICE_DIALS reply updates watchInfos
        // and maxCount, then asks for the current dial; that answer clears the busy flags and
        // redraws the results.
        if (event == FD170BleEvent.DELETE_DIAL_SUCCESS) {
            handler.sendEmptyMessage(GET_DIAL);
        } else if (event == FD170BleEvent.DEVICE_DIALS && args != null && args.length > 1) {
            watchInfos = (List<WatchInfo>) args[0];
            maxCount = (int) args[1];
            FD170DataSendUtil.getInstance().getCurrDial();
        } else if (event == FD170BleEvent.DEVICE_CURRENT_DIAL) {
            isInstall = false;
            isTrans = false;
            handler.sendEmptyMessage(REFRESH);
            // For names passing the ZY017 check, the current-dial answer also marks the tracked
            // item installed.
            if (BaseUtils.checkISZY017BleName(bleName)) {
                handler.sendEmptyMessage(INSTALL_FINISH);
            }
        } else if (event == FD170BleEvent.CURRENT_DIAL) {
            isInstall = false;
            isTrans = false;
            handler.sendEmptyMessage(REFRESH);
        } else if (event == FD170BleEvent.SET_CURRENT_DIAL) {
            isInstall = false;
            isTrans = false;
            // For names passing the ZY023 check, setting the current dial is what marks the
            // tracked item installed.
            if(BaseUtils.checkISZY023BleName(bleName)){
                handler.sendEmptyMessage(INSTALL_FINISH);
            }
        }
    }

    private void initAction() {
        // Only these events reach updateView; the connect and disconnect events are registered,
        // but this class adds no branch for them.
        BleEventImp[] actions = {
                FD170BleEvent.DEVICE_DIALS,
                FD170BleEvent.DELETE_DIAL_SUCCESS,
                FD170BleEvent.STATE_DISCONNECTED,
                FD170BleEvent.STATE_CONNECTED,
                FD170BleEvent.DEVICE_CURRENT_DIAL,
                FD170BleEvent.SET_CURRENT_DIAL,
                FD170BleEvent.CURRENT_DIAL,
        };
        BlePropertyObservable.getInstance().addListener(this, actions);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isInstall = false;
        isTrans = false;
        // Detaches from both the Bluetooth events and the broadcasts, so neither calls back into
        // the finished activity.
        BlePropertyObservable.getInstance().removeListener(this);
        Glide.get(this).clearMemory();
        FD170ClockReceiver.unRegister(FD170ClockDialSearchActivity.this, receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The watch's dial list is requested on every resume, unless a transfer or install is
        // running, so watchInfos stays current after returning from a detail page.
        if (!isTrans && !isInstall) {
            handler.sendEmptyMessage(GET_DIAL);
        }
    }

    /**
     * All UI updates run on the thread that created this handler. Download and install steps hand
     * the latest DialDownLoadInfo to the adapter and repaint only install_position with a state
     * payload, so the other items are not rebound.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SHOW_RESULT) {
                showData();
            } else if (msg.what == DOWNLOAD_PROGRESS) {
                // Progress steps also check dialDownLoadInfo for null, since getDialInfo replaces
                // it on every broadcast.
                if (install_position != -1 && dialDownLoadInfo != null) {
                    clockDialListAdapter.setDialList(dialDownLoadInfo);
                    clockDialListAdapter.notifyItemChanged(install_position, FD170ClockDialActions.DOWNLOADING);
                }
            } else if (msg.what == DOWNLOAD_FINISH) {
                if (install_position != -1) {
                    clockDialListAdapter.setDialList(dialDownLoadInfo);
                    clockDialListAdapter.notifyItemChanged(install_position, FD170ClockDialActions.DOWNLOADED);
                }
            } else if (msg.what == DOWNLOAD_FAIL) {
                if (install_position != -1) {
                    clockDialListAdapter.setDialList(dialDownLoadInfo);
                    clockDialListAdapter.notifyItemChanged(install_position, FD170ClockDialActions.NOT_INSTALL);
                }
            } else if (msg.what == INSTALL_PROGRESS) {
                if (install_position != -1 && dialDownLoadInfo != null) {
                    clockDialListAdapter.setDialList(dialDownLoadInfo);
                    clockDialListAdapter.notifyItemChanged(install_position, FD170ClockDialActions.INSTALLING);
                }
            } else if (msg.what == INSTALL_FINISH) {
                if (install_position != -1) {
                    clockDialListAdapter.setDialList(dialDownLoadInfo);
                    clockDialListAdapter.notifyItemChanged(install_position, FD170ClockDialActions.INSTALLED);
                }
            } else if (msg.what == FLAG_FAIL) {
                if (install_position != -1) {
                    clockDialListAdapter.setDialList(dialDownLoadInfo);
                    clockDialListAdapter.notifyItemChanged(install_position, FD170ClockDialActions.DEVICE_DISCONNECT);
                }
            } else if (msg.what == GET_DIAL) {
                FD170DataSendUtil.getInstance().getDial();
            } else if (msg.what == REFRESH) {
                // Redraws every result item with the REFRESH payload, but only after a detail page
                // has been opened and while results exist.
                if (currentPosition != -1 && clockDialInfos_net.size() > 0) {
                    clockDialListAdapter.notifyItemRangeChanged(0, clockDialInfos_net.size(), FD170ClockDialActions.REFRESH);
                }
            }
        }
    };

    /**
     * 接收表盘安装相关广播
     *
     * @param context
     * @param intent
     */
    @Override
    public void getDialInfo(Context context, Intent intent) {
        // Each broadcast overwrites the busy flags and the download info, even when it carries
        // none. Absent extras reset isInstall and isTrans to false and dialDownLoadInfo to null.
        if (intent != null) {
            String action = intent.getAction();
            isInstall = intent.getBooleanExtra("isInstall", false);
            isTrans = intent.getBooleanExtra("isTrans", false);
            dialDownLoadInfo = (DialDownLoadInfo) intent.getSerializableExtra("dialDownLoad");
            if (dialDownLoadInfo != null) {
                // The item to repaint is taken from the broadcast itself, not from the last
                // clicked position.
                install_position = dialDownLoadInfo.getPosition();
                // flag_install_start, flag_install_fail and flag_download_start match no branch
                // and post nothing, although they still update the fields above.
                if (Objects.equals(action, "flag_download_progress")) {
                    handler.sendEmptyMessage(DOWNLOAD_PROGRESS);
                } else if (Objects.equals(action, "flag_download_finish")) {
                    handler.sendEmptyMessage(DOWNLOAD_FINISH);
                } else if (Objects.equals(action, "flag_download_fail")) {
                    handler.sendEmptyMessage(DOWNLOAD_FAIL);
                } else if (Objects.equals(action, "flag_install_progress")) {
                    handler.sendEmptyMessage(INSTALL_PROGRESS);
                } else if (Objects.equals(action, "flag_install_finish")) {
                    // Other models show 100% install progress here and become installed only on a
                    // later DEVICE_CURRENT_DIAL or SET_CURRENT_DIAL event, depending on the name
                    // check.
                    if (BaseUtils.checkISFD170BleName(bleName)) {      //如果是fd170，安装成功广播表示安装成功
                        handler.sendEmptyMessage(INSTALL_FINISH);
                    } else {
                        dialDownLoadInfo.setProgress(100);
                        handler.sendEmptyMessage(INSTALL_PROGRESS);
                    }

                } else if (Objects.equals(action, "flag_down_after_disconnect")) {
                    handler.sendEmptyMessage(FLAG_FAIL);
                }
            }
        }
    }

    /**
     * 比较当前下载的表盘
     *
     * @param dialClockID 当前下载成功的表盘id
     * @return int 返回当前正在下载在position
     */
    private int compareIsInstallingDial(long dialClockID) {
        // Linear scan of the last search reply for the clock id. The last match wins, and -1 means
        // the id is absent or there are no results.
        int position = -1;
        if (clockDialInfos_net.size() > 0) {
            for (int i = 0; i < clockDialInfos_net.size(); i++) {
                long mId = clockDialInfos_net.get(i).getClockId();
                if (dialClockID == mId) {
                    position = i;
                }
            }
        }
        return position;
    }
}
