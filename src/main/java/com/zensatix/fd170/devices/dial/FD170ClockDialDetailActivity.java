/*
 * Shows the detail screen for one watch-face dial and lets the user install it, make it the
 * current dial, or delete it from the connected device. onCreate reads the intent extras to fix
 * clockId, subscribes to BLE events and a broadcast receiver, then getDial asks the presenter for
 * the dial on NetThreadPool. Presenter replies (updataView), BLE events (updateView) and
 * download/install broadcasts (getDialInfo) never touch views directly; each posts a code to
 * mHandler, which redraws the state label, progress bar and delete icon. The flags isInstall,
 * isTrans and isDownloaded, set by those callbacks, decide what a tap on the action frame or
 * delete icon does. Deletion sends a BLE command and starts a 3-second timer that reports failure
 * unless the device confirms first.
 */
package com.zensatix.fd170.devices.dial;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.net.tool.NetThreadPool;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.business.entity.ClockDialInfo;
import com.zensatix.fd170.business.entity.DialDownLoadInfo;
import com.zensatix.fd170.business.entity.WatchInfo;
import com.zensatix.fd170.business.presenters.FD170ClockDialPresenter;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

@SuppressWarnings("ALL")
public class FD170ClockDialDetailActivity extends BaseActivity implements FD170DialInfoListener {

    private static final String TAG = "ClockDialDetailActivity";
    private ImageView iconIv;
    /**
     * Filled by initData: freeTv shows the free/not-free text, sizeTv the size, downTimeTv the
     * count and nameTv the localized title, while downLoadTv is the label drawn over progressBar.
     */
    private TextView nameTv, freeTv, sizeTv, downTimeTv, downLoadTv, nameTitleTv, contentTv;
    private FD170ClockDialPresenter clockDialPresenter;
    /**
     * Set from the "clockdial" extra only when isMine is false; it supplies clockId but is not the
     * object used for installing.
     */
    private ClockDialInfo clockDialInfo;
    /**
     * First entry of the presenter's list; its size fills the install prompt and its resource URL
     * is what a tap broadcasts for download, so install stays inert until it is loaded.
     */
    private ClockDialInfo serverDialInfo;
    private Intent intent;
    private Context context;
    private String userId;
    /**
     * Taken from clockDialInfo or watchInfo in initView and left at 0 if neither extra is present;
     * every progress broadcast and the set-current result are matched against it so events for
     * other dials are ignored.
     */
    private long clockId;

    private ImageView removeIv,backIv;
    private ProgressBar progressBar;
    /**
     * Message codes for mHandler; they are only compared with msg.what, so they need only be
     * distinct from each other.
     */
    private static final int SET_CURRENT_DAIL_OK = 10010;
    private static final int SET_CURRENT_DAIL_FAIL = 10011;
    private static final int DELETE_START_TIMER = 10012;
    private static final int DELETE_DIAL_FAIL = 10013;
    private static final int DELETE_DIAL_OK = 10014;
    private static final int SET_MINE_DIAL = 10015;
    private static final int INSTALL_FAIL = 10016;
    private static final int INSTALLING = 10017;
    private static final int INSTALLED = 10018;
    private static final int INSTALL_SUCCESS = 10019;
    private static final int DOWNLOADING = 10020;
    private static final int DOWNLOAD_SUCCESS = 10021;
    private static final int NO_ABLE_DELETE = 10022;
    private static final int SHOW_FAIL_UI = 10023;
    private static final int INIT_PREINSTALL_DIAL = 10024;
    private static final int INIT_RECOMMON_DIAL = 10025;
    private static final int SHOW_CURRENT_DIAL_UI = 10026;
    private static final int CANCEL_TIMER = 10009;
    /**
     * Latest progress payload from getDialInfo; onClick nulls it before a set-current so
     * SET_CURRENT_DAIL_OK finishes without the clockId check.
     */
    private DialDownLoadInfo dialDownLoadInfo;
    /**
     * Both flags are overwritten by every broadcast in getDialInfo; while either is true, install,
     * set-current and delete taps only show a toast.
     */
    private boolean isInstall;
    private boolean isTrans;
    private CountDownTimer timer;
    private LinearLayout ll_load_success;
    private LinearLayout ll_detail;
    private WatchInfo watchInfo;
    /**
     * Passed back unchanged in the "dial_position" extra of the download-start broadcast.
     */
    private int position;
    private List<ClockDialInfo> clockDialInfoList = new ArrayList<>();
    /**
     * List from the "watch" extra; its size is compared with maxCount before installing, and it is
     * searched by watch id to decide whether a non-own dial may be deleted.
     */
    private List<WatchInfo> watchInfos = new ArrayList<>();
    /**
     * Checked with BaseUtils.checkISZY023BleName, which both hides the delete icon and lifts the
     * maxCount limit on installs.
     */
    private String bleName;
    private FD170ClockReceiver receiver;
    /**
     * Selects whether the "clockdial" extra is read as a WatchInfo or a ClockDialInfo, and hides
     * the detail block for own dials.
     */
    private boolean isMine;
    private FrameLayout clickFlt;
    /**
     * True when clockId is in DeviceDail.DailIDData.dailId; a tap then sets the dial current
     * instead of starting a download.
     */
    private boolean isDownloaded= false;
    /**
     * Defaults to 5 when the extra is absent.
     */
    private int maxCount;


    /**
     * Built without a Looper argument, so it binds to the thread that creates the activity, the
     * main thread; every view change triggered from background callbacks is funnelled through
     * these cases.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Resets to the install-with-size prompt only when a server dial is loaded, since
                // the size comes from serverDialInfo.
                case INSTALL_FAIL:
                    // The prompt needs serverDialInfo.getSize(), so without a loaded server dial
                    // the screen is left unchanged.
                    if (serverDialInfo != null) {
                        removeIv.setVisibility(View.INVISIBLE);
                        clickFlt.setClickable(true);
                        progressBar.setProgress(100);
                        downLoadTv.setText(String.format(getString(R.string.activity_clock_dial_detail_install), serverDialInfo.getSize()));
                        downLoadTv.setTextColor(Color.WHITE);
                        setProgressDrawable(progressBar,R.drawable.progressbar_detail_install_clock_dial);
                    }
                    break;
                case SET_CURRENT_DAIL_OK:
                    // When dialDownLoadInfo is non-null the result is only accepted if the last
                    // progress payload was for this dial; a null payload (cleared by onClick)
                    // always counts.
                    if(dialDownLoadInfo != null){
                        if (clockId == dialDownLoadInfo.getClockId()){
                            Toast.makeText(FD170ClockDialDetailActivity.this, getString(R.string.device_clock_dial_setting_current_success),Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }else {
                        Toast.makeText(FD170ClockDialDetailActivity.this, getString(R.string.device_clock_dial_setting_current_success),Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
                case SET_CURRENT_DAIL_FAIL:
                    // Restores the clickable "set as current" state so the user can retry.
                    showDeleteImg();
                    downLoadTv.setText(AppConfig.mContext.getResources().getString(R.string.device_clock_dial_setting_current));
                    downLoadTv.setTextColor(Color.WHITE);
                    setProgressDrawable(progressBar,R.drawable.progressbar_detail_setcurrent_clock_dial);
                    clickFlt.setClickable(true);
                    break;
                case INSTALLING:
                    // Shows e.g. progress 42 as the installing text followed by " 42%" with the
                    // bar at 42, and blocks taps and the delete icon until a finish or fail
                    // arrives.
                    if (dialDownLoadInfo != null) {
                        removeIv.setVisibility(View.INVISIBLE);
                        clickFlt.setClickable(false);
                        downLoadTv.setTextColor(Color.BLACK);
                        setProgressDrawable(progressBar,R.drawable.progressbar_detail_install_clock_dial);
                        downLoadTv.setText(context.getString(R.string.text_installing) + " " + dialDownLoadInfo.getProgress() + "%");
                        progressBar.setProgress(dialDownLoadInfo.getProgress());
                    }
                    break;
                case INSTALLED:
                    progressBar.setProgress(100);
                    showDeleteImg();
                    downLoadTv.setText(AppConfig.mContext.getResources().getString(R.string.text_installed));
                    clickFlt.setClickable(false);
                    break;
                // Shows 100% first, then 300 ms later INSTALLED switches the label to the
                // installed text; the frame stays unclickable.
                case INSTALL_SUCCESS:
                    downLoadTv.setTextColor(Color.BLACK);
                    setProgressDrawable(progressBar,R.drawable.progressbar_detail_install_clock_dial);
                    showDeleteImg();
                    progressBar.setProgress(100);
                    downLoadTv.setText(context.getString(R.string.text_installing) + " 100%");
                    clickFlt.setClickable(false);
                    mHandler.sendEmptyMessageDelayed(INSTALLED,300);
                    break;
                case DOWNLOADING:
                    // The label stays the plain downloading text while only the bar reflects
                    // dialDownLoadInfo.getProgress().
                    if (dialDownLoadInfo != null) {
                        downLoadTv.setTextColor(Color.BLACK);
                        removeIv.setVisibility(View.INVISIBLE);
                        clickFlt.setClickable(false);
                        downLoadTv.setTextColor(Color.BLACK);
                        downLoadTv.setText(context.getString(R.string.text_downloading));
                        progressBar.setProgress(dialDownLoadInfo.getProgress());
                        setProgressDrawable(progressBar,R.drawable.progressbar_detail_install_clock_dial);
                    }
                    break;
                // Keeps the downloading text with a full bar until install progress broadcasts
                // take over.
                case DOWNLOAD_SUCCESS:
                    clickFlt.setClickable(false);
                    downLoadTv.setText(context.getString(R.string.text_downloading));
                    progressBar.setProgress(100);
                    break;
                case DELETE_DIAL_OK:
                    // The timer is cancelled first so its onFinish cannot post DELETE_DIAL_FAIL
                    // after a confirmed delete; the server removal is tagged detail_tv_2, whose
                    // reply updataView only logs.
                    mHandler.sendEmptyMessage(CANCEL_TIMER);
                    clockDialPresenter.deleteClockDialNet(R.id.detail_tv_2,String.valueOf(clockId));
                    Toast.makeText(context,context.getString(R.string.device_clock_dial_delete_ok), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case NO_ABLE_DELETE:
                    // Duration 1 is the value of Toast.LENGTH_LONG.
                    Toast.makeText(context, AppConfig.mContext.getResources().getString(R.string.device_clock_dial_no_delete),1).show();
                    break;
                case DELETE_DIAL_FAIL:
                    // Usually posted by the timer's own onFinish, so the cancel here mostly finds
                    // an already finished timer.
                    mHandler.sendEmptyMessage(CANCEL_TIMER);
                    Toast.makeText(context,context.getString(R.string.device_clock_dial_delete_fail), Toast.LENGTH_SHORT).show();
                    break;
                case CANCEL_TIMER:
                    cancelTimer();
                    break;
                case SHOW_FAIL_UI:
                    showFailUI();
                    break;
                case INIT_PREINSTALL_DIAL:
                    // Falls back to the local WatchInfo when the server had no entry; without one
                    // the load counts as failed.
                    if (watchInfo != null) {
                        initPreinstall(watchInfo);
                    } else {
                        showFailUI();
                    }
                    break;
                case INIT_RECOMMON_DIAL:
                    // Only posted when the presenter returned a non-empty collection, so index 0
                    // exists.
                    serverDialInfo = clockDialInfoList.get(0);
                    initData(serverDialInfo);
                    break;
                case DELETE_START_TIMER:
                    // Starts the 3-second delete timeout after deleteDial has been sent.
                    countTime();
                    break;
                case SET_MINE_DIAL:
                    Toast.makeText(FD170ClockDialDetailActivity.this, getString(R.string.device_clock_dial_setting_current_success),Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case SHOW_CURRENT_DIAL_UI:
                    showDeleteImg();
                    downLoadTv.setText(AppConfig.mContext.getResources().getString(R.string.device_clock_dial_current));
                    downLoadTv.setTextColor(Color.BLACK);
                    setProgressDrawable(progressBar,R.drawable.progressbar_detail_current_clock_dial);
                    break;
            }
        }
    };

    /**
     * Registers for six BLE events; updateView reacts only to disconnect, set-current and delete
     * results, and onDestroy removes the listener.
     */
    private void initAction() {
        BleEventImp[] events = {FD170BleEvent.STATE_CONNECTED, FD170BleEvent.STATE_DISCONNECTED,
                FD170BleEvent.BLUETOOTH_OFF, FD170BleEvent.BLUETOOTH_ON, FD170BleEvent.SET_CURRENT_DIAL,
                FD170BleEvent.DELETE_DIAL_SUCCESS};
        BlePropertyObservable.getInstance().addListener(this, events);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: intent must be read before initView, which parses its extras, and
        // initView must run before getDial because it sets the clockId that getDial sends.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_device_clock_detail2);
        context = this;
        intent = getIntent();
        receiver = new FD170ClockReceiver(this);
        FD170ClockReceiver.register(this,receiver);
        userId = SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.USER_ID);
        clockDialPresenter = new FD170ClockDialPresenter(this, this);
        bleName = SharedPreferencesBle.getSharedStringData(this, SharedPreferencesBle.BLE_NAME);
        initAction();
        initView();
        getDial();
    }

    /**
     * Runs the presenter lookup on NetThreadPool; the my_clock_dial_name_tv id is the tag by which
     * updataView recognises the reply.
     */
    private void getDial() {
        NetThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                clockDialPresenter.getUserSingleClockDialNet(R.id.my_clock_dial_name_tv, userId, clockId);
            }
        });
    }

    /**
     * Binds views and reads the extras; the "clockdial" extra holds a WatchInfo when isMine is
     * true and a ClockDialInfo otherwise, and clockId comes from whichever was read.
     */
    private void initView() {
        ll_detail = findViewById(R.id.clock_dial_detail_lly);
        ll_load_success = findViewById(R.id.ll_load_success);
        backIv = findViewById(R.id.back_iv);
        removeIv = findViewById(R.id.remove_iv);
        backIv.setOnClickListener(this);
        removeIv.setOnClickListener(this);
        backIv.setOnClickListener(this);
        nameTitleTv = findViewById(R.id.my_clock_dial_name_tv);
        freeTv = findViewById(R.id.detail_tv_1);
        sizeTv = findViewById(R.id.detail_tv_2);
        downTimeTv = findViewById(R.id.detail_tv_3);
        nameTv = findViewById(R.id.detail_tv_4);
        contentTv = findViewById(R.id.content_tv);
        iconIv = findViewById(R.id.clock_dial_detail_iv);
        clickFlt = findViewById(R.id.device_clock_fl);
        clickFlt.setOnClickListener(this);
        downLoadTv = findViewById(R.id.state_tv);
        progressBar = findViewById(R.id.clock_dial_pb);
        if (intent != null) {
            isMine = intent.getBooleanExtra("isMine",false);
            position = intent.getIntExtra("dial_position",0);
            maxCount = intent.getIntExtra("maxCount",5);
            watchInfos = (List<WatchInfo>) getIntent().getSerializableExtra("watch");
            if(isMine){
                watchInfo = (WatchInfo) intent.getSerializableExtra("clockdial");
                Log.i(TAG, "onCreate:  watchInfo" + watchInfo);
            }else {
                clockDialInfo = (ClockDialInfo) intent.getSerializableExtra("clockdial");
                Log.i(TAG, "onCreate:  clockDialInfo" + clockDialInfo);
            }
        }
        if(clockDialInfo !=null){
            clockId = clockDialInfo.getClockId();
        }else if(watchInfo !=null){
            clockId = watchInfo.getWatchId();
        }


    }

    private void showDeleteImg() {
        // The delete icon is hidden when the stored BLE name passes checkISZY023BleName and shown
        // otherwise; every on-device state calls this instead of setting visibility itself.
        if(BaseUtils.checkISZY023BleName(bleName)){
            removeIv.setVisibility(View.INVISIBLE);
        }else {
            removeIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化表盘信息
     *
     * @param info
     */

    public void initPreinstall(WatchInfo info) {
        // Fills the screen from a local WatchInfo with the detail block hidden; the icon is picked
        // from bundled drawables by exact clockId match, and any other id loads no image.
        ll_detail.setVisibility(View.INVISIBLE);
        nameTitleTv.setText(info.getName());
        contentTv.setText(info.getName());
        if(clockId == 1219000022){
            Glide.with(context).load(R.drawable.zy017_watch_01).into(iconIv);
        }else if(clockId == 1275300023){
            Glide.with(context).load(R.drawable.zy017_watch_03).into(iconIv);
        }else if(clockId == 1291100017){
            Glide.with(context).load(R.drawable.zy017_watch_02).into(iconIv);
        }else if(clockId == 46100005){
            Glide.with(context).load(R.drawable.plate_170_04).into(iconIv);
        }else if(clockId == 1001000006){
            Glide.with(context).load(R.drawable.plate_170_06).into(iconIv);
        }else if(clockId == 417700005){
            Glide.with(context).load(R.drawable.plate_170_07).into(iconIv);
        }else if(clockId == 1842100007){
            Glide.with(context).load(R.drawable.plate_170_08).into(iconIv);
        }else if(clockId == 151200005){
            Glide.with(context).load(R.drawable.plate_170_09).into(iconIv);
        }else if(clockId == 421300005){
            Glide.with(context).load(R.drawable.plate_170_10).into(iconIv);
        }else if(clockId == 0){
            Glide.with(context).load(R.drawable.wf_0).into(iconIv);
        }else if(clockId == 1){
            Glide.with(context).load(R.drawable.wf_4).into(iconIv);
        }else if(clockId == 2){
            Glide.with(context).load(R.drawable.wf_1).into(iconIv);
        }else if(clockId == 3){
            Glide.with(context).load(R.drawable.wf_2).into(iconIv);
        }else if(clockId == 4){
            Glide.with(context).load(R.drawable.wf_3).into(iconIv);
        }
        // Only dials found in DeviceDail.DailIDData.dailId get a state here: the current one shows
        // an unclickable "current" label, others a clickable "set as current"; otherwise the
        // button keeps its layout state.
        if (DeviceDail.DailIDData.dailId.contains(clockId)) {
            isDownloaded = true;
            showDeleteImg();
            if(DeviceDail.DailIDData.getCurrentDailId() == clockId){
                downLoadTv.setText(AppConfig.mContext.getResources().getString(R.string.device_clock_dial_current));
                downLoadTv.setTextColor(Color.BLACK);
                setProgressDrawable(progressBar,R.drawable.progressbar_detail_current_clock_dial);
                clickFlt.setClickable(false);
            }else {
                downLoadTv.setText(AppConfig.mContext.getResources().getString(R.string.device_clock_dial_setting_current));
                downLoadTv.setTextColor(Color.WHITE);
                setProgressDrawable(progressBar,R.drawable.progressbar_detail_setcurrent_clock_dial);
                clickFlt.setClickable(true);
            }
        }
    }

    /**
     * 填充数据到控件中
     *
     * @param clockDialInfo
     */
    private void initData(ClockDialInfo clockDialInfo) {
        if (clockDialInfo != null) {
            ll_load_success.setVisibility(View.VISIBLE);
            Log.i(TAG, "initData: info--->" + clockDialInfo);
            // Language "zh" picks the Chinese name and info, any other language the English ones;
            // each empty field falls back to getName(), e.g. empty getInfo_ch on a Chinese device
            // shows the plain name as description.
            String lang = Locale.getDefault().getLanguage();

            String title = "";
            String info = "";
            // This boxed local shadows the field for the icon checks inside the block; the dailId
            // lookup below the block uses the field.
            Long clockId = clockDialInfo.getClockId();
            if (lang.equals("zh")) {
                if (!TextUtils.isEmpty(clockDialInfo.getInfo_ch())) {
                    info = clockDialInfo.getInfo_ch();
                } else {
                    info = clockDialInfo.getName();
                }
                if (!TextUtils.isEmpty(clockDialInfo.getName_ch())) {
                    title = clockDialInfo.getName_ch();
                } else {
                    title = clockDialInfo.getName();
                }
            } else {
                if (!TextUtils.isEmpty(clockDialInfo.getInfo_en())) {
                    info = clockDialInfo.getInfo_en();
                } else {
                    info = clockDialInfo.getName();
                }
                if (!TextUtils.isEmpty(clockDialInfo.getName_en())) {
                    title = clockDialInfo.getName_en();
                } else {
                    title = clockDialInfo.getName();
                }
            }
            nameTitleTv.setText(title);
            nameTv.setText(title);
            // getIsFree() equal to 1 gives the free text; any other value gives the not-free text.
            freeTv.setText(clockDialInfo.getIsFree() == 1 ? AppConfig.mContext.getResources().getString(R.string.text_free) : AppConfig.mContext.getResources().getString(R.string.text_no_free));
            sizeTv.setText("" + clockDialInfo.getSize());
            downTimeTv.setText("" + clockDialInfo.getCount());
            // Covers the case where the name used as fallback was also empty, so the description
            // repeats the title.
            if (TextUtils.isEmpty(info)) {
                info = title;
            }
            contentTv.setText(info);

            if (!TextUtils.isEmpty(clockDialInfo.getLogo())) {
                String logURL = "";
                // A logo containing "http" is used as a full URL; anything else is appended to the
                // http_setting_resource string.
                if (String.valueOf(clockDialInfo.getLogo()).contains("http")) {
                    logURL = clockDialInfo.getLogo();
                } else {
                    logURL = context.getString(R.string.http_setting_resource) + clockDialInfo.getLogo();
                }
                RequestOptions options = new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL);
                // The listener only logs; returning false in both callbacks lets Glide still place
                // the image or error into iconIv as usual.
                Glide.with(this).load(logURL).apply(options).addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.e(TAG, "onLoadFailed ");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Log.e(TAG, "onResourceReady");
                        return false;
                    }
                }).dontAnimate().into(iconIv);
            } else if(clockId == 46100005){
                Glide.with(context).load(R.drawable.plate_170_04).into(iconIv);
            }else if(clockId == 1001000006){
                Glide.with(context).load(R.drawable.plate_170_06).into(iconIv);
            }else if(clockId == 417700005){
                Glide.with(context).load(R.drawable.plate_170_07).into(iconIv);
            }else if(clockId == 1842100007){
                Glide.with(context).load(R.drawable.plate_170_08).into(iconIv);
            }else if(clockId == 151200005){
                Glide.with(context).load(R.drawable.plate_170_09).into(iconIv);
            }else if(clockId == 421300005){
                Glide.with(context).load(R.drawable.plate_170_10).into(iconIv);
            }

            if (isMine) {
                ll_detail.setVisibility(View.INVISIBLE);
            } else {
                ll_detail.setVisibility(View.VISIBLE);
            }


        } else {
            // No dial info: hides the content and the delete icon.
            ll_load_success.setVisibility(View.GONE);
            removeIv.setVisibility(View.GONE);
        }

        // Same on-device states as initPreinstall, plus an install prompt showing the server size
        // when the dial is not on the device, which also clears isDownloaded and enables taps.
        if (DeviceDail.DailIDData.dailId.contains(clockId)) {
            isDownloaded = true;
            showDeleteImg();
            if(DeviceDail.DailIDData.getCurrentDailId() == clockId){
                downLoadTv.setText(AppConfig.mContext.getResources().getString(R.string.device_clock_dial_current));
                downLoadTv.setTextColor(Color.BLACK);
                setProgressDrawable(progressBar,R.drawable.progressbar_detail_current_clock_dial);
                clickFlt.setClickable(false);
            }else {
                downLoadTv.setText(AppConfig.mContext.getResources().getString(R.string.device_clock_dial_setting_current));
                downLoadTv.setTextColor(Color.WHITE);
                setProgressDrawable(progressBar,R.drawable.progressbar_detail_setcurrent_clock_dial);
                clickFlt.setClickable(true);
            }
        } else {
            isDownloaded = false;
            removeIv.setVisibility(View.INVISIBLE);
            clickFlt.setClickable(true);
            downLoadTv.setTextColor(Color.WHITE);
            downLoadTv.setText(String.format(getString(R.string.activity_clock_dial_detail_install), clockDialInfo.getSize()));
        }

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Delete is refused with a toast while a transfer or install is running; otherwise a
        // confirmation dialog decides.
        if (id == R.id.remove_iv) {
            if(isTrans || isInstall){
                Toast.makeText(this,getString(R.string.device_clock_dial_inatalling2),Toast.LENGTH_SHORT).show();
            }else {
                showClockdialDelDailog();
            }
        } else if (id == R.id.back_iv) {
            // Fast double taps are ignored so a quick second tap does not act twice.
            if(!CommonUtils.isFastDoubleClick()){
                finish();
            }
        } else if (id == R.id.device_clock_fl) {
            if(CommonUtils.isFastDoubleClick()){
                return;
            }
            // Every action on the frame needs a live BLE connection; otherwise only a disconnect
            // toast is shown.
            if (FD170BleManager.getInstance().isConnection()) {
                if(isDownloaded){
                    if(isInstall || isTrans){
                        Toast.makeText(this,getString(R.string.device_clock_dial_inatalling2),Toast.LENGTH_SHORT).show();
                    }else {
                        showDeleteImg();
                        downLoadTv.setTextColor(Color.WHITE);
                        setProgressDrawable(progressBar,R.drawable.progressbar_detail_setcurrent_clock_dial);
                        clickFlt.setClickable(false);
                        // Cleared so the SET_CURRENT_DAIL_OK case finishes the screen without
                        // comparing clock ids; the frame stays disabled until the result arrives
                        // via updateView.
                        dialDownLoadInfo = null;
                        FD170DataSendUtil.getInstance().setDial(clockId);
                    }
                }else {
                    // With the default maxCount of 5, a device list of 5 or more dials blocks new
                    // installs unless the BLE name passes checkISZY023BleName.
                    if (watchInfos.size() >= maxCount && !BaseUtils.checkISZY023BleName(bleName)) {
                        Toast.makeText(this, getString(R.string.dialog_device_dial_know), Toast.LENGTH_SHORT).show();
                    } else {
                        if(isInstall || isTrans){
                            Toast.makeText(this,getString(R.string.device_clock_dial_install_tip),Toast.LENGTH_SHORT).show();
                        }else {
                            // Nothing is downloaded here: the broadcast hands the URL,
                            // serverDialInfo and position to whichever receiver handles
                            // "flag_download_start", and progress returns through getDialInfo.
                            if(serverDialInfo != null && !CommonUtils.isEmtype(serverDialInfo.getResorce())){
                                Intent downloadIntent = new Intent();
                                downloadIntent.setAction("flag_download_start");
                                downloadIntent.putExtra("dial_url", serverDialInfo.getResorce());
                                downloadIntent.putExtra("dial_detail_info", serverDialInfo);
                                downloadIntent.putExtra("dial_position", position);
                                context.sendBroadcast(downloadIntent);
                            }
                        }

                    }
                }
            }else{
                Toast.makeText(this, getString(R.string.device_clock_dial_disconnect), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void updateView(BleEventImp imp, String address, Object... values) {
        // A disconnect mid-transfer or mid-install resets the label to the install prompt; the
        // toast is shown on every disconnect.
        if (imp == FD170BleEvent.STATE_DISCONNECTED) {
            if (isTrans || isInstall) {
                mHandler.sendEmptyMessage(INSTALL_FAIL);
            }
            Toast.makeText(this, getString(R.string.device_clock_dial_disconnect), Toast.LENGTH_SHORT).show();
        } else if (imp == FD170BleEvent.SET_CURRENT_DIAL) {
            if (values != null) {
                // values[0] is cast to int: 0 means success, reported after 500 ms, and any other
                // value means failure.
                int type = (int) values[0];
                if (type == 0) {
                    mHandler.sendEmptyMessageDelayed(SET_CURRENT_DAIL_OK,500);
                } else {
                    mHandler.sendEmptyMessage(SET_CURRENT_DAIL_FAIL);
                }
            }
        } else if (imp == FD170BleEvent.DELETE_DIAL_SUCCESS) {
            if (values != null) {
                int type = (int) values[0];
                // Only a 0 result is handled; anything else is ignored, so the 3-second timer then
                // reports the failure.
                if (type == 0) {
                    mHandler.sendEmptyMessageDelayed(DELETE_DIAL_OK,200);
                }
            }
        }
    }

    @Override
    public void updataView(int resId, long requestId, BaseInfo info, Collection<? extends BaseInfo> collection, Object... values) {
        super.updataView(resId, requestId, info, collection, values);
        if (resId == R.id.my_clock_dial_name_tv) {
            if (requestId == 1L) {
                // A successful but empty reply still falls back to the preinstalled path.
                if (collection != null && collection.size() > 0) {
                    clockDialInfoList = (List<ClockDialInfo>) collection;
                    mHandler.sendEmptyMessage(INIT_RECOMMON_DIAL);
                } else {
                    mHandler.sendEmptyMessage(INIT_PREINSTALL_DIAL);
                }
            } else {
                // On a failed lookup, own dials can still be shown from the local WatchInfo;
                // others show the failure UI.
                if(isMine){
                    mHandler.sendEmptyMessage(INIT_PREINSTALL_DIAL);
                }else {
                    mHandler.sendEmptyMessage(SHOW_FAIL_UI);
                }
            }
        } else if (resId == R.id.detail_tv_1) {
            if (requestId == 1L) {
                LoggerUtil.i(TAG, "成功添加该表盘到用户已下载列表中！");
            }
        } else if (resId == R.id.detail_tv_2) {
            if (requestId == 1L) {
                LoggerUtil.i(TAG, "删除成功！");
            }
        }
    }

    /**
     * Hides the content and delete icon and shows the load-failed toast.
     */
    private void showFailUI() {
        ll_load_success.setVisibility(View.GONE);
        removeIv.setVisibility(View.INVISIBLE);
        Toast.makeText(this,getString(R.string.activity_clock_dial_down_fail),Toast.LENGTH_SHORT).show();
    }

    @Override
    public void getDialInfo(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            isInstall = intent.getBooleanExtra("isInstall", false);
            isTrans = intent.getBooleanExtra("isTrans", false);
            dialDownLoadInfo = (DialDownLoadInfo) intent.getSerializableExtra("dialDownLoad");
            if (dialDownLoadInfo != null) {
                if (clockId == dialDownLoadInfo.getClockId()) {
                    if (Objects.equals(action, "flag_download_progress")) {
                        mHandler.sendEmptyMessage(DOWNLOADING);
                    } else if (Objects.equals(action, "flag_download_finish")) {
                        mHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
                    } else if (Objects.equals(action, "flag_download_fail")) {
                        // A failed download and a disconnect after download both lead to the same
                        // INSTALL_FAIL reset.
                        mHandler.sendEmptyMessage(INSTALL_FAIL);
                    } else if (Objects.equals(action, "flag_install_progress")) {
                        mHandler.sendEmptyMessage(INSTALLING);
                    } else if (Objects.equals(action, "flag_install_finish")) {
                        mHandler.sendEmptyMessage(INSTALL_SUCCESS);
                    } else if (Objects.equals(action, "flag_down_after_disconnect")) {//下载完断开连接
                        mHandler.sendEmptyMessage(INSTALL_FAIL);
                    }
                }
            }
        }
    }

    /**
     * 3000 ms with 1000 ms ticks; onTick does nothing and only onFinish matters, firing unless
     * DELETE_DIAL_OK cancels the timer first.
     */
    private void countTime() {
        timer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() { // 如果3s之内未收到手环回应，则删除失败
                mHandler.sendEmptyMessage(DELETE_DIAL_FAIL);
            }
        }.start();
    }

    private void cancelTimer() {
        // Does nothing when no delete timeout has been started.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * The window background is made transparent and the content set after show(), so the inflated
     * layout provides the dialog's whole appearance.
     */
    private void showClockdialDelDailog() {
        final Dialog dialog = new Dialog(this);
        View inflate = LayoutInflater.from(this).inflate(R.layout.fd170_dialog_device_clockdial_del, null);
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setContentView(inflate);
        dialog.setCanceledOnTouchOutside(false);
        TextView cancelTv = inflate.findViewById(R.id.clockdial_del_cancel_tv);
        cancelTv.setOnClickListener(v -> {
            dialog.dismiss();
        });

        TextView sureTv = inflate.findViewById(R.id.clockdial_del_sure_tv);
        sureTv.setOnClickListener(v -> {
            if (FD170BleManager.getInstance().isConnection()) {
                if(isMine){
                    // Own dials use watchInfo's deletable flag directly.
                    boolean delete = watchInfo.isAbleDelete();
                    if (delete) {
                        FD170DataSendUtil.getInstance().deleteDial(clockId);
                        mHandler.sendEmptyMessage(DELETE_START_TIMER);
                    } else {
                        mHandler.sendEmptyMessage(NO_ABLE_DELETE);
                    }
                    dialog.dismiss();
                }else {
                    // Defaults to deletable; when several entries share clockId the last one
                    // decides, and no match or an empty list leaves it true.
                    boolean isDelete = true;
                    if (watchInfos != null && watchInfos.size() > 0) {
                        for (int i = 0; i < watchInfos.size(); i++) {
                            if (clockId == watchInfos.get(i).getWatchId()) {
                                isDelete = watchInfos.get(i).isAbleDelete();
                            }
                        }
                    }
                    Log.i(TAG, "onClick: isDelete--->" + isDelete);
                    if (isDelete) {
                        FD170DataSendUtil.getInstance().deleteDial(clockId);
                        mHandler.sendEmptyMessage(DELETE_START_TIMER);
                    } else {
                        mHandler.sendEmptyMessage(NO_ABLE_DELETE);
                    }
                    dialog.dismiss();
                }
            } else {
                Toast.makeText(context, getString(R.string.device_clock_dial_disconnect), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed with a toast only while a transfer runs; isInstall alone does not
        // block it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isTrans) {
                Toast.makeText(this, AppConfig.mContext.getResources().getString(R.string.device_clock_dial_toast1),Toast.LENGTH_LONG).show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        // Unregisters the BLE listener and broadcast receiver and cancels the timer so no callback
        // or delayed failure reaches the finished screen; Glide's memory cache is also cleared.
        super.onDestroy();
        isInstall = false;
        isTrans = false;
        watchInfo = null;
        clockDialInfo = null;
        BlePropertyObservable.getInstance().removeListener(this);
        FD170ClockReceiver.unRegister(this,receiver);
        Glide.get(this).clearMemory();
        cancelTimer();
        if (dialDownLoadInfo != null) {
            dialDownLoadInfo = null;
        }
    }

    /**
     * On API 21 and later uses setProgressDrawableTiled; below that calls ProgressBar's private
     * tileify(Drawable, boolean) through reflection, and passes null if that lookup fails.
     */
    public static void setProgressDrawable(ProgressBar progressBar, int pics) {
        Drawable drawable = progressBar.getResources().getDrawable(pics);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable method = getMethod("tileify", progressBar, new Object[]{drawable, false});
            progressBar.setProgressDrawable(method);
        } else
            progressBar.setProgressDrawableTiled(drawable);
    }


    /**
     * Looks the method up on ProgressBar with a fixed (Drawable, boolean) signature and invokes it
     * on obj; any exception is printed and null is returned.
     */
    private static Drawable getMethod(String methodName, Object obj, Object[] values) {
        Drawable result = null;
        try {
            Method method = ProgressBar.class.getDeclaredMethod(methodName, Drawable.class, boolean.class);
            method.setAccessible(true);
            result = (Drawable) method.invoke(obj, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}
