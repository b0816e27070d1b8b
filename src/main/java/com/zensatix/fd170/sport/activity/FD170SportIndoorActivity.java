/*
 * Runs the indoor-run session screen: a spoken 3-2-1-GO countdown, then a start command to the
 * connected band, then live tracking until the run is ended by a long press or by the device. Band
 * reports arrive through updateView and fill shared fields: distance, calories, steps, the band's
 * duration, the heart-rate zone counters and the per-km split list. A Handler tick advances
 * sportDuration once a second and redraws the views chosen by the stored goal type. Pause,
 * continue and end can come from the on-screen buttons, which send commands to the band through
 * sendBleData, or from the band itself, which only triggers voice prompts. Ending a run of at
 * least 95 m builds the summary, chart and split records, hands them to FD170SportPresenter and
 * opens FD170SportShowActivity; shorter runs are not saved.
 */
package com.zensatix.fd170.sport.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.ble.events.BleEvent;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.event.ErrorID;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.shared.SharedPreferencesSport;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.business.entity.db.SportChartInfo;
import com.zensatix.fd170.business.entity.db.SportPace1Info;
import com.zensatix.fd170.business.entity.db.SportTotalInfo;
import com.zensatix.fd170.business.presenters.FD170SportPresenter;
import com.zensatix.fd170.constant.SportConst;
import com.zensatix.fd170.sport.view.CircleStopView;
import com.zensatix.fd170.sport.view.SportProgressView;
import com.zensatix.fd170.utils.SpeechUtils;
import com.zensatix.fd170.utils.ToolUtils;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 室内运动页面
 * 1.该页面主要是显示室内跑运动过程数据
 * 2.长按暂停，结束运动
 */
public class FD170SportIndoorActivity extends BaseActivity implements Animation.AnimationListener, BleEvent {

    /**
     * unlock_ll is the lock overlay: the lock icon shows it and hides the bottom bar, and a
     * rightward swipe on it reverses that.
     */
    private LinearLayout sport_goal_ll, unlock_ll;
    /**
     * 显示运动目标布局
     */
    private LinearLayout targetView;
    /**
     * 加底部ll
     */
    private LinearLayout map_bottom_ll;
    private TextView tv_sport_indoor_note;
    //底部操作布局，包含暂停，开始，结束
    private LinearLayout sport_indoor_operation_ll, sport_indoor_pause_ll, sport_indoor_start_ll, sport_indoor_end_ll;
    //运动中的数据 跑步，时长
    private TextView tv_indoor_sport_value, tv_indoor_sport_goal;
    //底部跑步数据布局
    private TextView tv_sport_value_1, tv_sport_value_2;
    //底部 右上角和右下角标题
    private TextView tv_sport_title_1, tv_sport_title_2;
    private ImageView sport_voice, pauseImage, startImage;
    private ImageView lockImage;

    /**
     * The countdown label; it starts transparent and becomes visible only while anim321 is
     * running.
     */
    private TextView tv_321go;
    private Animation anim321;
    /**
     * The countdown counter. The animation callbacks decrement it once per pass, so it steps 3, 2,
     * 1, 0 and ends at -1 after the GO pass.
     */
    private int i = 3;// 3、2、1、开始运动
    /**
     * Created in initData; it drives the countdown hand-off, the one-second duration tick and the
     * UI refresh through the handler_* message codes.
     */
    private Handler mHandler;
    /**
     * 单次运动开始时间
     */
    private long startTime = 0;

    /**
     * Pace and heart rate from the latest band sample; they are only updated when sportChartInfo
     * is non-null.
     */
    private TextView tv_sport_indoor_pace, tv_sport_indoor_hr;
    /**
     * Used for every distance shown with two decimals; onCreate sets HALF_UP rounding, so 1.235 km
     * shows as 1.24 rather than being rounded half-even.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    /**
     * Written by startSport, pauseSport, continueSport and endSport. The back key, the long-press
     * end ring and the reconnect handler all branch on it.
     */
    private int sportState = 0;//0：运动前，5：运动中，6：暂停，7：结束
    /**
     * The goal type read from SharedPreferencesSport. It selects the layout in initData and the
     * refresh branch. sendBleData also parses it as an integer.
     */
    private String sportStatus;
    /**
     * The goal amount as stored text: kilometres for a distance goal, kilocalories for a calorie
     * goal, minutes for a time goal.
     */
    private String sportValue;
    /**
     * Set once the progress bar reaches 100 so that the goal dialog opens only once per run in the
     * branches that set it.
     */
    private boolean goalComplete = false;

    /**
     * Read in onCreate before initData, because both the initial labels and every refresh choose
     * mile or kilometre formatting from it.
     */
    private int unit = 0;//0：公里，1：英里
    /**
     * The number of the next whole kilometre to record. A split is written once distance reaches
     * paceIndex * 10000 - 50.
     */
    private int paceIndex = 1;//遍历多少公里
    /**
     * The sportDuration value, in seconds, when the last kilometre split was recorded. The next
     * split's time is the current duration minus this value.
     */
    private int perKmPace = 0;//上一公里配速时长

    /**
     * Cumulative distance from the band in units of 0.1 m: the display divides by 10000 for
     * kilometres and the summary divides by 10 for metres. For example, 12345 means 1.2345 km,
     * shown as 1.23.
     */
    private long distance;
    /**
     * Elapsed seconds. The handler tick adds one per second, but it jumps forward whenever the
     * band reports a larger wristDuration, so it never trails the band.
     */
    private int sportDuration;//运动时长
    private FD170SportPresenter sportPresenter;
    /**
     * Every band sample received during the run, stamped with startTime. endSport averages it and
     * passes it to the presenter.
     */
    private List<SportChartInfo> sportChartInfoList;
    /**
     * Per-kilometre split records, plus an optional partial-kilometre tail that endSport adds.
     */
    private ArrayList<SportPace1Info> pace1InfoList;
    /**
     * The most recent band sample. The refresh reads its pace and heart rate, and endSport falls
     * back to its pace when the duration is zero.
     */
    private SportChartInfo sportChartInfo;
    /**
     * The count of all non-null band samples, whatever their heart rate. It is the denominator
     * when zone counts are turned into zone durations.
     */
    private long totalHRNum = 0;
    //跑步过程中取腕带时长
    private long wristDuration = 0;
    private int timeInterval = 1;
    /**
     * When true, button actions and reconnects skip sending commands to the band.
     */
    private boolean isAppSport = false;
    /**
     * Selects the "_max" wording in the goal dialog and is forwarded to the share screen.
     */
    private boolean isMaxRecord = false;
    /**
     * Set when the band reports status 1. After that, a disconnect no longer opens the disconnect
     * dialog.
     */
    private boolean isStartSport = false;
    /**
     * Guards endSport so that a saved run is built and the result screen launched only once, even
     * if the long press and a band end event both arrive.
     */
    private boolean isFinishSport = false;

    /**
     * Message codes for mHandler: the end of the countdown, the one-second duration tick and a UI
     * redraw.
     */
    private final int handler_start_activity = 10001;
    private final int handler_sport_time = 10005;
    private final int handler_refresh_ui = 10006;
    /**
     * The long-press end ring shown only while paused. Its progress callback ends the run at 100.
     */
    private CircleStopView img_sport_end;
    /**
     * A hint layout shown while the end ring is partly pressed in the paused state.
     */
    private LinearLayout indoor_long_stop_ll;
    private boolean isSound;
    /**
     * The short-run confirmation dialog. It is kept in a field so that band status events can
     * dismiss it.
     */
    private Dialog sportDialog;
    /**
     *  热量卡路里
     */
    private long cal;
    /**
     * The step count from the band, stored into the summary at the end.
     */
    private long step;
    /**
     * 极限
     */
    public long limitValue;
    /**
     * The number of band samples that fell in each heart-rate zone; updateView increments them.
     * endSport scales each count by sportDuration / totalHRNum to get seconds per zone.
     */
    public long anaerobic;
    public long aerobic;
    public long fatBurning;
    public long warmUp;
    /**
     * Lower bounds of each heart-rate zone, read from user preferences in initData. A sample
     * belongs to the highest zone whose bound it reaches, up to maxHr.
     */
    public int limitValueDown;
    public int anaerobicDown;
    public int aerobicDown;
    public int fatBurningDown;
    public int warmUpDown;
    /**
     * The upper bound of the top zone; a sample above it is counted in totalHRNum but in no zone.
     */
    private int maxHr;

    /**
     * Setup order matters: views must exist before the voice icon is set, and unit and
     * pace1InfoList must be ready before initData draws labels and starts the countdown.
     * initAction subscribes to band events last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_sport_indoor);
        sportPresenter = new FD170SportPresenter(FD170SportIndoorActivity.this, this);
        isSound = SharedPreferencesSport.getSharedBooleanData(this, SharedPreferencesSport.SPORT_TB_SOUND, true);
        initView();
        if (isSound) {
            sport_voice.setImageResource(R.drawable.volume_white);
        } else {
            sport_voice.setImageResource(R.drawable.no_vioce_white);
        }
        // HALF_UP has to be set before initData formats the distance goal with this formatter.
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        unit = SharedPreferencesBles.getSharedIntData(this, SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
        pace1InfoList = new ArrayList<>();
        initData();
        initAction();
    }

    /**
     * Subscribes this activity to band on/off, connection, error, run-status and real-time data
     * events, all delivered to updateView. onDestroy removes the subscription.
     */
    private void initAction() {
        BleEventImp[] bleEventImps = {FD170BleEvent.BLUETOOTH_ON, FD170BleEvent.BLUETOOTH_OFF, ErrorID.Error_ble, FD170BleEvent.STATE_CONNECTED, FD170BleEvent.STATE_DISCONNECTED,
                FD170BleEvent.RUN_STATUS, FD170BleEvent.RUN_REAL_DATA,};
        BlePropertyObservable.getInstance().addListener(FD170SportIndoorActivity.this, bleEventImps);
    }

    /**
     * Binds views and wires the click listeners handled in onClick, the swipe-to-unlock touch
     * handler, the countdown animation and the long-press end ring callback.
     */
    private void initView() {
        indoor_long_stop_ll = (LinearLayout) findViewById(R.id.indoor_long_stop_ll);
        sport_goal_ll = (LinearLayout) findViewById(R.id.sport_indoor_goal_ll);
        targetView = (LinearLayout) findViewById(R.id.indoor_sport_targetView);
        map_bottom_ll = (LinearLayout) findViewById(R.id.indoor_sport_bottom_ll);
        tv_sport_indoor_note = (TextView) findViewById(R.id.sport_indoor_note);
        sport_indoor_operation_ll = (LinearLayout) findViewById(R.id.sport_indoor_operation_ll);
        tv_indoor_sport_value = (TextView) findViewById(R.id.tv_indoor_sport_value);
        tv_indoor_sport_goal = (TextView) findViewById(R.id.tv_indoor_sport_goal);
        sportProgressView = (SportProgressView) findViewById(R.id.indoor_sport_progress);
        sportProgressView.setSportType(SportConst.SPORT_INDOOR_RUN);
        tv_sport_title_1 = (TextView) findViewById(R.id.tv_sport_title_1);
        tv_sport_title_2 = (TextView) findViewById(R.id.tv_sport_title_2);
        tv_sport_value_1 = (TextView) findViewById(R.id.tv_sport_value_1);
        tv_sport_value_2 = (TextView) findViewById(R.id.tv_sport_value_2);
        int width_value_2 = tv_sport_value_2.getWidth();
        tv_sport_indoor_pace = (TextView) findViewById(R.id.tv_sport_indoor_pace);
        tv_sport_indoor_hr = (TextView) findViewById(R.id.tv_sport_indoor_hr);
        lockImage = (ImageView) findViewById(R.id.sport_indoor_lock);
        lockImage.setOnClickListener(this);
        unlock_ll = (LinearLayout) findViewById(R.id.indoor_unlock_ll);
        // Tracks a horizontal swipe: ACTION_DOWN records the start x in eventX and ACTION_UP
        // compares against it.
        unlock_ll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //按下
                        eventX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        float lastX = event.getX();
                        //向右滑动
                        if (lastX - eventX > 100) {
                            unlock_ll.setVisibility(View.GONE);
                            map_bottom_ll.setVisibility(View.VISIBLE);
                        }

                        break;
                }
                // Returning true consumes ACTION_DOWN; without this the view would not receive the
                // matching ACTION_UP.
                return true;
            }
        });
        sport_voice = (ImageView) findViewById(R.id.sport_indoor_voice);
        sport_voice.setOnClickListener(this);
        startImage = (ImageView) findViewById(R.id.sport_indoor_start);
        startImage.setOnClickListener(this);
        pauseImage = (ImageView) findViewById(R.id.sport_indoor_pause);
        pauseImage.setOnClickListener(this);
        sport_indoor_pause_ll = (LinearLayout) findViewById(R.id.sport_indoor_pause_ll);
        sport_indoor_end_ll = (LinearLayout) findViewById(R.id.sport_indoor_end_ll);
        sport_indoor_start_ll = (LinearLayout) findViewById(R.id.sport_indoor_start_ll);
        img_sport_end = (CircleStopView) findViewById(R.id.sport_indoor_end);
        tv_321go = (TextView) findViewById(R.id.tv_indoor_go);
        anim321 = AnimationUtils.loadAnimation(this, R.anim.anim_321);
        anim321.setAnimationListener(this);
        // The first pass waits 300 ms; onAnimationEnd resets the offset to 0 for the later passes.
        anim321.setStartOffset(300);
        tv_321go.setAlpha(0f);
        tv_321go.setText(i + "");
        int startHeight = startImage.getMeasuredHeight();
        // This sizes the end ring from the start button's measured height at creation time;
        // pauseSport sets the size again each time the ring becomes visible.
        img_sport_end.setSize(startHeight);
        // Progress from the end ring matters only while paused: 100 ends the run as a button
        // action, 0 hides the hint, and anything between shows it. In any other state the hint is
        // just hidden.
        img_sport_end.setProgressCallback(new CircleStopView.ProgressCallback() {
            @Override
            public void onProgress(int progress) {
                if (sportState == SportConst.SPORT_STATE_PAUSE) {
                    if (progress == 100) {
                        endSport(true);
                        indoor_long_stop_ll.setVisibility(View.INVISIBLE);
                    } else {
                        if (progress == 0) {
                            indoor_long_stop_ll.setVisibility(View.INVISIBLE);
                        } else {
                            indoor_long_stop_ll.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    indoor_long_stop_ll.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Starts the countdown, loads the goal, lays out the title and value views for that goal type,
     * builds the message handler and reads the heart-rate zone bounds.
     */
    private void initData() {
        tv_321go.startAnimation(anim321);
        // Speaks "3" here, because onAnimationStart stays silent on the first pass while i is
        // still 3.
        startAuto(i + "");
        sportStatus = SharedPreferencesSport.getSharedStringData(this, SharedPreferencesSport.NEW_SPORT_GOAL_STATUS);
        sportValue = SharedPreferencesSport.getSharedStringData(this, SharedPreferencesSport.NEW_SPORT_GOAL_VALUE);
        // A missing or empty goal falls back to GOAL_NONE, so the no-goal layout is used.
        if (sportStatus == null || TextUtils.isEmpty(sportStatus)) {
            sportStatus = SportConst.GOAL_NONE;
        }
        if (SportConst.GOAL_NONE.equalsIgnoreCase(sportStatus)) {
            sport_goal_ll.setVisibility(View.GONE);
            tv_sport_title_1.setText(getString(R.string.text_sport_time));
            tv_sport_title_2.setText(getString(R.string.device_detail_calorie_data));
            if (unit == 1) {
                tv_indoor_sport_value.setText(TextSpannableUtils.createValue50Form(this, "0.00", getResources().getString(R.string.mile)));
            } else {
                tv_indoor_sport_value.setText(TextSpannableUtils.createValue50Form(this, "0.00", getResources().getString(R.string.kilometre)));
            }
        } else if (SportConst.DISTANCE_GOAL.equalsIgnoreCase(sportStatus)) {
            sport_goal_ll.setVisibility(View.VISIBLE);
            // sportValue must parse as a number here; a distance goal is stored in kilometres and
            // converted to miles for display when unit is 1.
            double v = Double.parseDouble(sportValue);
            if (unit == 1) {
                tv_indoor_sport_goal.setText(TextSpannableUtils.createDetailValueForm(FD170SportIndoorActivity.this, StepUtil.kmToMiString(v) + "", getResources().getString(R.string.mile)));
                tv_indoor_sport_value.setText(TextSpannableUtils.createValue50Form(FD170SportIndoorActivity.this, "0.00", getResources().getString(R.string.mile)));
            } else {
                tv_indoor_sport_goal.setText(TextSpannableUtils.createDetailValueForm(FD170SportIndoorActivity.this, decimalFormat.format(v), getResources().getString(R.string.kilometre)));
                tv_indoor_sport_value.setText(TextSpannableUtils.createValue50Form(FD170SportIndoorActivity.this, "0.00", getResources().getString(R.string.kilometre)));
            }

            tv_sport_title_1.setText(getString(R.string.text_sport_time));
            tv_sport_title_2.setText(getString(R.string.device_detail_calorie_data));
        } else if (SportConst.CALORIE_GOAL.equalsIgnoreCase(sportStatus)) {
            sport_goal_ll.setVisibility(View.VISIBLE);
            tv_indoor_sport_goal.setText(TextSpannableUtils.createDetailValueForm(FD170SportIndoorActivity.this, sportValue, getResources().getString(R.string.text_qianka)));
            tv_sport_title_1.setText(getString(R.string.text_sport_time));
            tv_sport_title_2.setText(getString(R.string.map_sport_distance));
            tv_indoor_sport_value.setText(TextSpannableUtils.createValue50Form(FD170SportIndoorActivity.this, "0.00", getResources().getString(R.string.text_qianka)));
        } else if (SportConst.TIME_GOAL.equalsIgnoreCase(sportStatus)) {
            sport_goal_ll.setVisibility(View.VISIBLE);
            // A time goal is stored in whole minutes.
            int v = Integer.parseInt(sportValue);
            tv_indoor_sport_goal.setText(v + getResources().getString(R.string.text_minute));
            tv_sport_title_1.setText(getString(R.string.map_sport_distance));
            tv_sport_title_2.setText(getString(R.string.device_detail_calorie_data));
            tv_indoor_sport_value.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(this, 0));
        }
        // All UI updates run through this handler on the main thread, so band callbacks only
        // change fields and post handler_refresh_ui.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case handler_start_activity:
                        FD170SportIndoorActivity.this.mHandler.removeMessages(handler_start_activity);
                        sportCountdownEnd();
                        break;
                    // The duration tick: it re-posts itself one second later and drops any pending
                    // redraw so that exactly one redraw follows the new value. Removing this
                    // message is how pauseSport stops the clock.
                    case handler_sport_time:
                        FD170SportIndoorActivity.this.mHandler.removeMessages(handler_sport_time);
                        FD170SportIndoorActivity.this.mHandler.removeMessages(handler_refresh_ui);
                        FD170SportIndoorActivity.this.mHandler.sendEmptyMessageDelayed(handler_sport_time, 1000);
                        // It catches up to the band's duration if the band is ahead. For example,
                        // with sportDuration 120 and wristDuration 125, the value becomes 125
                        // rather than 121.
                        if (sportDuration < wristDuration) {
                            sportDuration = (int) wristDuration;
                        } else {
                            sportDuration++;
                        }
                        FD170SportIndoorActivity.this.mHandler.sendEmptyMessage(handler_refresh_ui);
                        break;
                    // Redraws for the goal type: the large value is the goal metric (distance when
                    // there is no goal), and the two small values show the remaining metrics.
                    case handler_refresh_ui:
                        if (SportConst.GOAL_NONE.equalsIgnoreCase(sportStatus)) {
                            if (unit == 1) {
                                tv_indoor_sport_value.setText(TextSpannableUtils.createValue50Form(FD170SportIndoorActivity.this, decimalFormat.format(StepUtil.kmToMiLong(distance) * 1.0 / 10000.0), AppConfig.mContext.getResources().getString(R.string.mile)));
                            } else {
                                tv_indoor_sport_value.setText(TextSpannableUtils.createValue50Form(FD170SportIndoorActivity.this, decimalFormat.format(distance * 1.0 / 10000.0), AppConfig.mContext.getResources().getString(R.string.kilometre)));
                            }
                            tv_sport_value_1.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(FD170SportIndoorActivity.this, sportDuration));
                            tv_sport_value_2.setText(TextSpannableUtils.createDetailValueForm(FD170SportIndoorActivity.this, cal + "", AppConfig.mContext.getResources().getString(R.string.text_qianka)));
                        } else if (SportConst.DISTANCE_GOAL.equalsIgnoreCase(sportStatus)) {
                            if (!CommonUtils.isEmtype(sportValue)) {
                                // Progress in percent: the goal in km times 1000 gives metres, and
                                // distance / 10 gives metres. For example, a 5 km goal and
                                // distance 12500 give 100 * 1250 / 5000 = 25.
                                int progressV = (int) (Double.parseDouble(sportValue) * 1000);
                                int progress = (int) (100 * (distance * 1.0 / 10.0) / progressV);
                                if (progress < 100) {
                                    sportProgressView.setProgress(progress);
                                } else {
                                    sportProgressView.setProgress(100);
                                    if (!goalComplete) {
                                        goalComplete = true;
                                        showGoalCompleteDialog();
                                    }
                                }
                            } else {
                                // When CommonUtils.isEmtype(sportValue) is true, no progress is
                                // computed and the dialog is shown unless goalComplete is already
                                // set.
                                if (!goalComplete) {
                                    showGoalCompleteDialog();
                                }
                            }
                            if (unit == 1) {
                                tv_indoor_sport_value.setText(TextSpannableUtils.createValue50Form(FD170SportIndoorActivity.this, decimalFormat.format(StepUtil.kmToMiLong(distance) * 1.0 / 10000.0), AppConfig.mContext.getResources().getString(R.string.mile)));
                            } else {
                                tv_indoor_sport_value.setText(TextSpannableUtils.createValue50Form(FD170SportIndoorActivity.this, decimalFormat.format(distance * 1.0 / 10000.0), AppConfig.mContext.getResources().getString(R.string.kilometre)));
                            }
                            tv_sport_value_1.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(FD170SportIndoorActivity.this, sportDuration));
                            tv_sport_value_2.setText(TextSpannableUtils.createDetailValueForm(FD170SportIndoorActivity.this, cal + "", AppConfig.mContext.getResources().getString(R.string.text_qianka)));
                        } else if (SportConst.CALORIE_GOAL.equalsIgnoreCase(sportStatus)) {
                            if (!CommonUtils.isEmtype(sportValue)) {
                                int progressV = Integer.parseInt(sportValue);
                                // Percent of the calorie goal. For example, cal 150 with a goal of
                                // 300 gives 50.
                                int progress = (int) (100 * (cal * 1.0) / progressV);
                                if (progress < 100) {
                                    sportProgressView.setProgress(progress);
                                } else {
                                    sportProgressView.setProgress(100);
                                    if (!goalComplete) {
                                        goalComplete = true;
                                        showGoalCompleteDialog();
                                    }
                                }
                            } else {
                                if (!goalComplete) {
                                    goalComplete = true;
                                    showGoalCompleteDialog();
                                }
                            }
                            tv_indoor_sport_value.setText(TextSpannableUtils.createValue50Form(FD170SportIndoorActivity.this, cal + "", AppConfig.mContext.getResources().getString(R.string.text_qianka)));
                            if (unit == 1) {
                                tv_sport_value_2.setText(TextSpannableUtils.createDetailValueForm(FD170SportIndoorActivity.this, decimalFormat.format(StepUtil.kmToMiLong(distance) * 1.0 / 10000.0), AppConfig.mContext.getResources().getString(R.string.mile)));
                            } else {
                                tv_sport_value_2.setText(TextSpannableUtils.createDetailValueForm(FD170SportIndoorActivity.this, decimalFormat.format(distance * 1.0 / 10000.0), AppConfig.mContext.getResources().getString(R.string.kilometre)));
                            }
                            tv_sport_value_1.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(FD170SportIndoorActivity.this, sportDuration));
                        } else if (SportConst.TIME_GOAL.equalsIgnoreCase(sportStatus)) {
                            if (!CommonUtils.isEmtype(sportValue)) {
                                int progressV = Integer.parseInt(sportValue);
                                // The goal in minutes is compared with seconds by dividing by 60
                                // last. For example, a 30-minute goal at 900 s gives 90000 / 30 /
                                // 60 = 50.
                                int progress = 100 * (sportDuration) / progressV / 60;
                                if (progress < 100) {
                                    sportProgressView.setProgress(progress);
                                } else {
                                    sportProgressView.setProgress(100);
                                    if (!goalComplete) {
                                        goalComplete = true;
                                        showGoalCompleteDialog();
                                    }
                                }
                            } else {
                                if (!goalComplete) {
                                    showGoalCompleteDialog();
                                }
                            }
                            tv_indoor_sport_value.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(FD170SportIndoorActivity.this, sportDuration));
                            if (unit == 1) {
                                tv_sport_value_1.setText(TextSpannableUtils.createDetailValueForm(FD170SportIndoorActivity.this, decimalFormat.format(StepUtil.kmToMiLong(distance) * 1.0 / 10000.0), AppConfig.mContext.getResources().getString(R.string.mile)));
                            } else {
                                tv_sport_value_1.setText(TextSpannableUtils.createDetailValueForm(FD170SportIndoorActivity.this, decimalFormat.format(distance * 1.0 / 10000.0), AppConfig.mContext.getResources().getString(R.string.kilometre)));
                            }
                            tv_sport_value_2.setText(TextSpannableUtils.createDetailValueForm(FD170SportIndoorActivity.this, cal + "", AppConfig.mContext.getResources().getString(R.string.text_qianka)));
                        }
                        // Pace and heart rate stay unchanged until the first band sample arrives.
                        if (sportChartInfo != null) {
                            if (unit == 1) {
                                // Pace is stored in seconds per km; dividing by 0.6213712 miles
                                // per km gives seconds per mile. For example, 300 s/km becomes 482
                                // s/mi after the int cast.
                                tv_sport_indoor_pace.setText(ToolUtils.timeToPace((int) (sportChartInfo.getPace() / 0.6213712)) + getString(R.string.pace_unit_mi));
                            } else {
                                tv_sport_indoor_pace.setText(ToolUtils.timeToPace(sportChartInfo.getPace()) + getString(R.string.pace_unit));
                            }
                            int hr = sportChartInfo.getHr();
                            // A heart rate of 0 means no reading and shows as "--".
                            tv_sport_indoor_hr.setText((hr == 0 ? "--" : hr + "") + AppConfig.mContext.getResources().getString(R.string.text_unit2));
                        }
                        break;
                }
            }
        };
        sportChartInfoList = new ArrayList<>();

        // The stored values must be integer strings, because Integer.parseInt accepts nothing
        // else; these bounds drive the zone counting in updateView.
        maxHr = Integer.parseInt(SharedPreferencesUser.getSharedStringData(FD170SportIndoorActivity.this, SharedPreferencesUser.MAX_HR));
        limitValueDown = Integer.parseInt(SharedPreferencesUser.getSharedStringData(FD170SportIndoorActivity.this, SharedPreferencesUser.HR_LIMIT_DOWN));
        aerobicDown = Integer.parseInt(SharedPreferencesUser.getSharedStringData(FD170SportIndoorActivity.this, SharedPreferencesUser.HAVE_OXYGEN_DOWN));
        anaerobicDown = Integer.parseInt(SharedPreferencesUser.getSharedStringData(FD170SportIndoorActivity.this, SharedPreferencesUser.NO_OXYGEN_DOWN));
        fatBurningDown = Integer.parseInt(SharedPreferencesUser.getSharedStringData(FD170SportIndoorActivity.this, SharedPreferencesUser.FAT_BURNING_DOWN));
        warmUpDown = Integer.parseInt(SharedPreferencesUser.getSharedStringData(FD170SportIndoorActivity.this, SharedPreferencesUser.WARM_UP_DOWN));
    }

    /**
     * Handles the start and pause buttons as user actions (isButton true), toggles and saves voice
     * prompts, and shows the lock overlay.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.sport_indoor_start) {
            //继续
            continueSport(true);
        } else if (id == R.id.sport_indoor_pause) {
            //暂停
            pauseSport(true);
        } else if (id == R.id.sport_indoor_voice) {
            //语音开关
            isSound = !isSound;
            SharedPreferencesSport.setSharedBooleanData(FD170SportIndoorActivity.this, SharedPreferencesSport.SPORT_TB_SOUND, isSound);
            if (isSound) {
                sport_voice.setImageResource(R.drawable.volume_white);
            } else {
                sport_voice.setImageResource(R.drawable.no_vioce_white);
            }
        } else if (id == R.id.sport_indoor_lock) {
            // Locking hides the bottom controls; only the swipe handler on unlock_ll brings them
            // back.
            unlock_ll.setVisibility(View.VISIBLE);
            map_bottom_ll.setVisibility(View.GONE);
        }
    }

    private float eventX;

    /**
     * Called when the countdown reveal finishes. With a band connected it sends command 1, turns
     * the data switch on, speaks the start prompt and shows the pause button. The duration tick is
     * started later, when the band confirms with status 1.
     */
    private void startSport() {
        sportState = SportConst.SPORT_STATE_START;//开始运动
        // Without a connection only sportState changes; the controls stay as they were and no
        // command is sent.
        if (FD170BleManager.getInstance().isConnection()) {
            sendBleData(1);
            FD170DataSendUtil.getInstance().setSportSwitch(1);
            startAuto(AppConfig.mContext.getResources().getString(R.string.sport_start));
            pauseImage.setVisibility(View.VISIBLE);
            startImage.setVisibility(View.GONE);
            img_sport_end.setVisibility(View.GONE);
            sport_indoor_pause_ll.setVisibility(View.VISIBLE);
            sport_indoor_start_ll.setVisibility(View.GONE);
            sport_indoor_end_ll.setVisibility(View.GONE);
        }
    }

    /**
     * isButton true means the user paused here, so command 2 is sent to the band; false means the
     * band reported the pause, so it is only announced by voice. Either way the clock stops and
     * the end ring appears.
     */
    private void pauseSport(boolean isButton) {
        sportState = SportConst.SPORT_STATE_PAUSE;//暂停
        // Cancels the pending tick so sportDuration stops advancing while paused.
        mHandler.removeMessages(handler_sport_time);
        if (isButton) {
            if (!isAppSport) {
                sendBleData(2);
            }
        } else {
            startAuto(AppConfig.mContext.getResources().getString(R.string.sport_pause));
        }
        FD170DataSendUtil.getInstance().setSportSwitch(0);
        pauseImage.setVisibility(View.GONE);
        startImage.setVisibility(View.VISIBLE);
        img_sport_end.setVisibility(View.VISIBLE);
        // The start button is laid out by now, so its measured height gives the ring its size.
        img_sport_end.setSize(startImage.getMeasuredHeight());
        sport_indoor_pause_ll.setVisibility(View.GONE);
        sport_indoor_start_ll.setVisibility(View.VISIBLE);
        sport_indoor_end_ll.setVisibility(View.VISIBLE);
    }

    /**
     * The mirror of pauseSport: a user action sends command 3, while a band-originated resume only
     * speaks. In both cases the one-second tick restarts and the pause button returns.
     */
    private void continueSport(boolean isButton) {
        indoor_long_stop_ll.setVisibility(View.INVISIBLE);
        sportState = SportConst.SPORT_STATE_START;//开始运动
        // Restarts the duration clock that pauseSport cancelled.
        mHandler.sendEmptyMessageDelayed(handler_sport_time, 1000);
        if (isButton) {
            if (!isAppSport) {
                sendBleData(3);
            }
        } else {
            startAuto(AppConfig.mContext.getResources().getString(R.string.sport_continue));
        }
        FD170DataSendUtil.getInstance().setSportSwitch(1);
        pauseImage.setVisibility(View.VISIBLE);
        startImage.setVisibility(View.GONE);
        img_sport_end.setVisibility(View.GONE);
        sport_indoor_pause_ll.setVisibility(View.VISIBLE);
        sport_indoor_start_ll.setVisibility(View.GONE);
        sport_indoor_end_ll.setVisibility(View.GONE);
    }

    /**
     * 结束跑步
     *
     * @param isButton true,长按结束；false，设备通知结束跑步
     */
    private void endSport(boolean isButton) {
        // The state is set to end first, so the end ring callback and back key no longer treat the
        // run as paused.
        sportState = SportConst.SPORT_STATE_END;//结束运动
        // Below 950, which is 95 m in 0.1 m units, nothing is saved. A user action opens the
        // confirm dialog, while a band-originated end speaks and closes the screen.
        if (distance < 950) {
            if (isButton) {
                stopDialog();
            } else {
                startAuto(AppConfig.mContext.getResources().getString(R.string.sport_end));
                finish();
            }
        } else {
            // Only the first qualifying end builds records. A second call, for example a band end
            // arriving after a long press, returns here.
            if (isFinishSport) {
                return;
            }
            isFinishSport = true;
            if (isButton) {
                if (!isAppSport) {
                    sendBleData(4);
                }
            } else {
                startAuto(AppConfig.mContext.getResources().getString(R.string.sport_end));
            }
            SportTotalInfo sportTotalInfo = new SportTotalInfo();
            sportTotalInfo.setBt_time(startTime);
            // The summary uses metres (0.1 m units divided by 10), the start time in seconds and
            // type 4.
            sportTotalInfo.setDistance((int) (distance / 10));//米
            sportTotalInfo.setDuration(sportDuration);
            sportTotalInfo.setCalories(cal);
            sportTotalInfo.setStep(step);
            sportTotalInfo.setSource(2);
            sportTotalInfo.setBt_mac(FD170BleManager.getInstance().getMac());
            sportTotalInfo.setType(4);//室内跑步
            sportTotalInfo.setIsupload(0);
            // Zone seconds are the run duration split by the sample ratio. For example, 600 s with
            // 100 samples, 25 of them aerobic, gives 600 * 25 / 100 = 150 s of aerobic time.
            if (totalHRNum != 0) {
                sportTotalInfo.setLimitValue(sportDuration * limitValue / totalHRNum);//极限
                sportTotalInfo.setAnaerobic(sportDuration * anaerobic / totalHRNum);//无氧
                sportTotalInfo.setAerobic(sportDuration * aerobic / totalHRNum);//有氧
                sportTotalInfo.setFatBurning(sportDuration * fatBurning / totalHRNum);//燃脂
                sportTotalInfo.setWarmUp(sportDuration * warmUp / totalHRNum);//热身
            }
            // A partial last kilometre of at least 5 m (50 units) gets its own split with the time
            // since the last km mark. For example, distance 12345 gives distanceTail 123; whole-km
            // splits use 1000.
            if (distance % 10000 >= 50) {
                SportPace1Info sportPace1Info = new SportPace1Info();
                sportPace1Info.setPaceIndex(paceIndex);
                sportPace1Info.setDistanceTail((int) (distance / 100));
                sportPace1Info.setDistance(0);
                sportPace1Info.setUnit(1);
                sportPace1Info.setBt_mac(FD170BleManager.getInstance().getMac());
                sportPace1Info.setIsupload(0);
                sportPace1Info.setBt_time(startTime);
                sportPace1Info.setPace(sportDuration - perKmPace);//公里时间
                sportPace1Info.setPointIndex(0);
                pace1InfoList.add(sportPace1Info);
            }

            // Average pace is in seconds per km from the distance rounded down to 10 m. For
            // example, distance 25000 at 900 s gives 900000 / 2500 = 360. Average speed is metres
            // per hour: 2500 / 900 * 3600 = 10000.
            if (sportDuration != 0) {
                sportTotalInfo.setAverPace((int) (1000 * sportDuration / (10 * (distance / 100))));//每公里
                sportTotalInfo.setAverSpeed((long) (10.0 * (distance / 100) / (sportDuration) * 3600.0));//每公里
            } else {
                // With zero duration, pace is taken from the latest band sample and speed is 0.
                sportTotalInfo.setAverPace(sportChartInfo.getPace());//每公里
                sportTotalInfo.setAverSpeed(0);
            }
            // Averages heart rate and step frequency over the samples that have a non-zero value,
            // so readings of 0 do not pull the averages down.
            int hrSize = 0;
            int HR = 0;
            int step_size = 0;
            int STEP = 0;
            for (int i = 0; i < sportChartInfoList.size(); i++) {
                SportChartInfo chartInfo = sportChartInfoList.get(i);
                int hr = chartInfo.getHr();
                if (hr != 0) {
                    hrSize += 1;
                    HR += hr;
                }
                int step = chartInfo.getStepFrequency();
                if (step != 0) {
                    step_size += 1;
                    STEP += step;
                }
            }
            if (hrSize != 0) {
                sportTotalInfo.setHr(HR / hrSize);
            }
            if (step_size != 0) {
                sportTotalInfo.setAverStepPace(STEP / step_size);//步频
            }

            // The presenter is given the summary, samples and any splits before the result screen
            // opens; that screen is keyed by the indoor-run type and startTime.
            sportPresenter.setSportTotalInfo(sportTotalInfo);
            sportPresenter.setSportChartInfoList(sportChartInfoList);
            if (pace1InfoList != null && pace1InfoList.size() > 0) {
                sportPresenter.setSportPaceInfoList(pace1InfoList);
            }

            LoggerUtil.i("SportIndoorActivity", "endSport: 4");
            Intent intent = new Intent(FD170SportIndoorActivity.this, FD170SportShowActivity.class);
            intent.putExtra("sport_status", SportConst.SPORT_INDOOR_RUN);
            intent.putExtra("sport_timestamp", startTime);
            startActivity(intent);
            finish();
        }
    }

    private SportProgressView sportProgressView;

    /**
     * Runs after the GO pass. It measures the laid-out views and runs a one-second circular
     * animation on targetView.
     */
    private void sportCountdownEnd() {
        int animViewWidth = targetView.getMeasuredWidth();
        int animViewHeight = targetView.getMeasuredHeight();

        int startImgHeight = pauseImage.getMeasuredHeight() / 2;
        int bottomH = map_bottom_ll.getMeasuredHeight();
        int sportOperationH = sport_indoor_operation_ll.getMeasuredHeight();
        // Half the diagonal of targetView is used as the full-cover radius of the circle.
        float radius = (float) Math.sqrt(animViewWidth * animViewWidth + animViewHeight * animViewHeight) / 2;
        // When targetView is visible, it shrinks from full size down to a circle of half the pause
        // image radius, centred at a point derived from the operation and bottom bar heights, then
        // hides. Only this path records startTime and calls startSport.
        if (targetView.getVisibility() == View.VISIBLE) {
            //当前界面是可见的，那么该动画是隐藏view的动画，我们要做的是最后设置view为不可见
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(targetView,
                    animViewWidth / 2, animViewHeight - sportOperationH + bottomH / 2 + CommonUtils.dip2px(this, 20f) / 2,
                    radius,
                    (float) (startImgHeight / 2.0));
            circularReveal.setDuration(1000);
            circularReveal.setInterpolator(new AccelerateDecelerateInterpolator());
            circularReveal.start();

            circularReveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    targetView.setVisibility(View.GONE);
                    // startTime is in seconds. It stamps every sample and record and is sent to
                    // the band with each command.
                    startTime = System.currentTimeMillis() / 1000;
                    startSport();
                }
            });
        } else {
            //当前界面是不可见的，那么该动画是展示view的动画，我们要做的是最先设置view为可见
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(targetView, animViewWidth / 2,
                    animViewHeight / 2, 0, radius);
            circularReveal.setDuration(1000);
            circularReveal.setInterpolator(new AccelerateDecelerateInterpolator());
            // The view must be visible before the reveal starts, or the growing circle would not
            // be drawn.
            targetView.setVisibility(View.VISIBLE);
            circularReveal.start();
            circularReveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    targetView.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    /**
     * The confirm dialog for ending a run shorter than 95 m. Ending here discards the run, while
     * continuing resumes as a user action.
     */
    private void stopDialog() {
        sportDialog = new Dialog(this);
        View sportView = LayoutInflater.from(this).inflate(R.layout.dialog_sport_base, null);
        // The dialog is shown first and then given its content view through its window.
        sportDialog.show();
        Window window = sportDialog.getWindow();
        window.setContentView(sportView);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        sportDialog.setCanceledOnTouchOutside(false);
        TextView contentTV = (TextView) sportView.findViewById(R.id.sport_dialog_content_tv);
        contentTV.setText(getResources().getString(R.string.sport_map_track_note));
        TextView dialog_again_tv = (TextView) sportView.findViewById(R.id.dialog_sport_again_tv);
        TextView dialog_cancel_tv = (TextView) sportView.findViewById(R.id.dialog_sport_cancel_tv);
        dialog_cancel_tv.setText(getResources().getString(R.string.continue_sport));
        dialog_again_tv.setText(getResources().getString(R.string.sport_end));
        // Sends end command 4 unless isAppSport is set, then closes without saving any records.
        dialog_again_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAppSport) {
                    sendBleData(4);
                }
                sportDialog.dismiss();
                finish();
            }
        });

        // Turns the data switch back on and resumes through continueSport(true), which also sends
        // command 3 to the band.
        dialog_cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FD170DataSendUtil.getInstance().setSportSwitch(1);
                sportDialog.dismiss();
                continueSport(true);
            }
        });
    }

    /**
     * 达到目标弹窗
     */
    private void showGoalCompleteDialog() {
        // Builds the goal-reached dialog: today's date, the goal amount in the current unit, and
        // the note chosen by goal type and isMaxRecord. The share button passes the displayed
        // amount on.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.fd170_activity_goal_complete, null);
        AlertDialog goalCompleteDialog = new AlertDialog.Builder(this, R.style.dialog_style).create();
        goalCompleteDialog.show();
        Window window = goalCompleteDialog.getWindow();
        window.setContentView(dialogView);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView goal_type_title_tv = (TextView) dialogView.findViewById(R.id.sport_goal_type_title);
        TextView tv_sport_goal_complete_time = (TextView) dialogView.findViewById(R.id.tv_sport_goal_complete_time);
        TextView tv_sport_goal_complete_value = (TextView) dialogView.findViewById(R.id.tv_sport_goal_complete_value);
        TextView tv_sport_goal_complete_note = (TextView) dialogView.findViewById(R.id.tv_sport_goal_complete_note);
        // The date is formatted from the current time using the year-month-day pattern.
        tv_sport_goal_complete_time.setText(DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyy年M月d日"));
        String format = getString(R.string.activity_run);
        goal_type_title_tv.setText(String.format(getString(R.string.goal_success), format));
        if (SportConst.DISTANCE_GOAL.equalsIgnoreCase(sportStatus)) {
            // The distance goal is shown in miles via StepUtil when unit is 1, otherwise as
            // kilometres with two decimals.
            Double v = Double.parseDouble(sportValue);
            if (unit == 1) {
                tv_sport_goal_complete_value.setText(StepUtil.kmToMiString(v));
                if (isMaxRecord) {
                    tv_sport_goal_complete_note.setText(String.format(getString(R.string.text_sport_distance_mile_max), format));
                } else {
                    tv_sport_goal_complete_note.setText(String.format(getString(R.string.text_sport_distance_mile), format));
                }
            } else {
                tv_sport_goal_complete_value.setText(decimalFormat.format(v));
                if (isMaxRecord) {
                    tv_sport_goal_complete_note.setText(String.format(getString(R.string.text_sport_distance_km_max), format));
                } else {
                    tv_sport_goal_complete_note.setText(String.format(getString(R.string.text_sport_distance_km), format));
                }
            }
        } else if (SportConst.CALORIE_GOAL.equalsIgnoreCase(sportStatus)) {
            tv_sport_goal_complete_value.setText(CommonUtils.isEmtype(sportValue) ? "" : Integer.parseInt(sportValue) + "");
            if (isMaxRecord) {
                tv_sport_goal_complete_note.setText(String.format(getString(R.string.text_calorie_qian_max), format));
            } else {
                tv_sport_goal_complete_note.setText(String.format(getString(R.string.text_calorie_qian), format));
            }
        } else if (SportConst.TIME_GOAL.equalsIgnoreCase(sportStatus)) {
            // Minutes are converted to seconds for the duration formatter. For example, 30 becomes
            // 1800.
            tv_sport_goal_complete_value.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(this, Integer.parseInt(sportValue) * 60));
            if (isMaxRecord) {
                tv_sport_goal_complete_note.setText(String.format(getString(R.string.text_sport_time_goal_max), format));
            } else {
                tv_sport_goal_complete_note.setText(String.format(getString(R.string.text_sport_time_goal), format));
            }
        }
        View id_back = dialogView.findViewById(R.id.id_back);
        id_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goalCompleteDialog.dismiss();
            }
        });

        // Sharing dismisses the dialog and hands the goal type, the text shown as the value, the
        // indoor-run type and the record flag to the share screen.
        View btn_goal_complete_shared = dialogView.findViewById(R.id.btn_goal_complete_shared);
        btn_goal_complete_shared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goalCompleteDialog.dismiss();
                Intent intent = new Intent(FD170SportIndoorActivity.this, FD170SportGoalShareActivity.class);
                intent.putExtra("sport_status", sportStatus);
                intent.putExtra("sport_value", tv_sport_goal_complete_value.getText());
                intent.putExtra("sport_type", SportConst.SPORT_INDOOR_RUN);
                intent.putExtra("max_record", isMaxRecord);
                FD170SportIndoorActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Runs before each pass. The label becomes visible, "2", "1" or "Go" is spoken (the "3" was
     * spoken in initData), and the counter is decremented. The passes show 3, 2, 1 and GO.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        tv_321go.setAlpha(1f);
        if (i == 2 || i == 1) {
            startAuto(i + "");
        } else if (i == 0) {
            startAuto("Go");
        }
        i--;
    }

    /**
     * After each pass, the label is cleared and the animation replayed with no offset while i is
     * 2, 1 or 0, and the label text is set for the next pass. When i is 0, the GO pass is queued
     * and the start message is posted 1 s later.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        tv_321go.clearAnimation();
        switch (i) {
            case 2:
                anim321.setStartOffset(0);
                tv_321go.startAnimation(anim321);
                tv_321go.setAlpha(0f);
                break;
            case 1:
                anim321.setStartOffset(0);
                tv_321go.startAnimation(anim321);
                tv_321go.setAlpha(0f);
                break;
            case 0:
                anim321.setStartOffset(0);
                tv_321go.startAnimation(anim321);
                tv_321go.setAlpha(0f);
                // Removing first ensures only one start message is pending, so sportCountdownEnd
                // runs once.
                mHandler.removeMessages(handler_start_activity);
                mHandler.sendEmptyMessageDelayed(handler_start_activity, 1000);
                break;
        }

        switch (i) {
            case 3:
            case 2:
            case 1:
                tv_321go.setText(i + "");
                break;
            case 0:
                tv_321go.setText("GO");
                break;
            // After the GO pass i is -1, so the label is hidden and the animation is not
            // restarted.
            case -1:
                tv_321go.setAlpha(0f);
                break;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * The back key never leaves the screen. A toast explains what to do while running or paused;
     * before the run starts, the key is silently consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { //监控/拦截/屏蔽返回键
            if (sportState == SportConst.SPORT_STATE_START) {
                Toast.makeText(FD170SportIndoorActivity.this, R.string.sport_back_note1, Toast.LENGTH_LONG).show();
            } else if (sportState == SportConst.SPORT_STATE_PAUSE) {
                Toast.makeText(FD170SportIndoorActivity.this, R.string.sport_back_note2, Toast.LENGTH_LONG).show();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Dispatches band events: run status drives start, pause, continue and end; real-time data
     * updates the fields and splits; a reconnect resends the current state; a disconnect before
     * the run starts shows a dialog.
     */
    @Override
    public void updateView(BleEventImp bleEventImp, String macAddress, Object... value) {
        if (FD170BleEvent.RUN_STATUS == bleEventImp) {
            if (value != null && value.length == 1) {
                // Status codes match the command numbers sent by sendBleData: 1 start, 2 pause, 3
                // continue, 4 end.
                int staus = (int) value[0];
                if (staus == 1) {
                    //开始运动
                    isStartSport = true;
                    mHandler.removeMessages(handler_sport_time);
                    // The band's start confirmation starts the duration tick after 50 ms and
                    // closes any open confirm dialog.
                    mHandler.sendEmptyMessageDelayed(handler_sport_time, 50);
                    if (sportDialog != null && sportDialog.isShowing()) {
                        sportDialog.dismiss();
                    }
                } else if (staus == 2) {
                    //暂停
                    pauseSport(false);
                    if (sportDialog != null && sportDialog.isShowing()) {
                        sportDialog.dismiss();
                    }
                } else if (staus == 3) {
                    //继续
                    continueSport(false);
                    if (sportDialog != null && sportDialog.isShowing()) {
                        sportDialog.dismiss();
                    }
                } else if (staus == 4) {
                    //结束
                    endSport(false);
                }
            }
        } else if (FD170BleEvent.RUN_REAL_DATA == bleEventImp) {
            // Packets with any other length are ignored. Slots 1 to 4 must hold Long values for
            // the casts below.
            if (value != null && value.length == 6) {
                sportChartInfo = (SportChartInfo) value[0];//心率
                if (sportChartInfo != null) {
                    sportChartInfo.setBt_time(startTime);
                    sportChartInfoList.add(sportChartInfo);
                    int hr = sportChartInfo.getHr();
                    // A zone is the first one whose upper bound the sample stays under. For
                    // example, with a warm-up bound of 100 and a fat-burning bound of 120, a heart
                    // rate of 110 counts as warm-up.
                    if (hr < warmUpDown) {
                        // Below the warm-up zone, or no reading: counted in no zone.
                    } else if (hr < fatBurningDown) {
                        warmUp++;
                    } else if (hr < aerobicDown) {
                        fatBurning++;
                    } else if (hr < anaerobicDown) {
                        aerobic++;
                    } else if (hr < limitValueDown) {
                        anaerobic++;
                    } else if (hr <= maxHr) {
                        limitValue++;
                    }
                    // Every non-null sample counts here, including ones with no zone, so zone
                    // times add up to less than the duration when such samples exist.
                    totalHRNum++;
                }
                wristDuration = (long) value[1];//腕带时长
                distance = (long) value[2];
                step = (long) value[3]; //步数
                cal = (long) value[4]; //热量
                // The mark is reached 5 m early. For example, for km 1 the threshold is 9950
                // units, 995.0 m. At most one split is written per packet even if the distance
                // jumps past several kilometres.
                if (distance >= paceIndex * 10000L - 50) {
                    SportPace1Info sportPace1Info = new SportPace1Info();
                    sportPace1Info.setPaceIndex(paceIndex);
                    sportPace1Info.setDistance(paceIndex);
                    sportPace1Info.setDistanceTail(1000);
                    sportPace1Info.setUnit(1);
                    sportPace1Info.setBt_mac(macAddress);
                    sportPace1Info.setIsupload(0);
                    sportPace1Info.setBt_time(startTime);
                    // The split time is the seconds since the previous km mark. For example,
                    // sportDuration 640 with perKmPace 310 gives 330.
                    int i = sportDuration - perKmPace;
                    sportPace1Info.setPace(i);//公里时间
                    sportPace1Info.setPointIndex(0);
                    pace1InfoList.add(sportPace1Info);
                    // The mark is advanced so the next split measures from this kilometre.
                    perKmPace = sportDuration;
                    paceIndex++;
                    // The split is announced in minutes and seconds. For example, 330 becomes 5
                    // min 30 s.
                    int min = i / 60;
                    int second = i % 60;
                    startAuto(AppConfig.mContext.getResources().getString(R.string.text_sport_time_last) +
                            min + getResources().getString(R.string.text_min) +
                            second + getResources().getString(R.string.text_miao));
                }
                // If the band is ahead, duration jumps to it and the tick restarts with a full
                // second, so the local count does not double-step.
                if (sportDuration < wristDuration) {
                    sportDuration = (int) wristDuration;
                    mHandler.removeMessages(handler_sport_time);
                    mHandler.sendEmptyMessageDelayed(handler_sport_time, 1000);
                }
                // The redraw runs on the handler so the views are updated on the main thread.
                mHandler.sendEmptyMessage(handler_refresh_ui);
            }
        } else if (FD170BleEvent.STATE_CONNECTED == bleEventImp) {
            //连接
            if (sportState == SportConst.SPORT_STATE_START) {
                // After a reconnect, the band is told the screen's current state again: continue
                // (3) while running, pause (2) while paused.
                if (!isAppSport) {
                    sendBleData(3);
                    FD170DataSendUtil.getInstance().setSportSwitch(1);
                }
            } else if (sportState == SportConst.SPORT_STATE_PAUSE) {
                if (!isAppSport) {
                    sendBleData(2);
                    FD170DataSendUtil.getInstance().setSportSwitch(0);
                }
            }
        } else if (FD170BleEvent.STATE_DISCONNECTED == bleEventImp) {
            //断开
            if (!isStartSport) {
                // This shows only before the band has confirmed a start; a disconnect mid-run
                // leaves the screen running.
                showDisconnectDialog();
            }
        }
    }

    /**
     * Shows a single-button notice that the band disconnected; its close button finishes the
     * activity.
     */
    private void showDisconnectDialog() {
        View sportView = LayoutInflater.from(this).inflate(R.layout.fd170_dialog_sport_base, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(sportView);
        dialog.setCanceledOnTouchOutside(false);
        //取消dialog背景
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView contentTV = (TextView) sportView.findViewById(R.id.sport_dialog_content_tv);
        contentTV.setText(getResources().getString(R.string.dialog_ble_disconnect));
        TextView dialog_again_tv = (TextView) sportView.findViewById(R.id.dialog_sport_again_tv);
        dialog_again_tv.setVisibility(View.GONE);
        View dialog_line_view = sportView.findViewById(R.id.dialog_line_view);
        dialog_line_view.setVisibility(View.GONE);
        TextView dialog_cancel_tv = (TextView) sportView.findViewById(R.id.dialog_sport_cancel_tv);
        dialog_cancel_tv.setText(getResources().getString(R.string.text_close));

        dialog_cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });
    }

    /**
     * Removes the band listener and every pending message so that no handler tick or countdown
     * hand-off reaches the finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BlePropertyObservable.getInstance().removeListener(this);
        mHandler.removeMessages(handler_start_activity);
        mHandler.removeMessages(handler_refresh_ui);
        mHandler.removeMessages(handler_sport_time);
    }

    /**
     * Sends a run command (1 start, 2 pause, 3 continue, 4 end) together with the goal type and
     * amount, startTime and the current duration.
     */
    private void sendBleData(int sportSwitch) {
        // A non-empty sportStatus must be an integer string here; an empty one sends type 0.
        int type = TextUtils.isEmpty(sportStatus) ? 0 : Integer.parseInt(sportStatus);//运动类型
        // For type 1 the goal is read as a decimal and scaled by 1000. For example, "5.5" is sent
        // as 5500. Other types are sent as integers, and an empty value as 0.
        int goal = TextUtils.isEmpty(sportValue) ? 0 : (type == 1 ? (int) (Double.parseDouble(sportValue) * 1000) : Integer.parseInt(sportValue));//运动目标
        FD170DataSendUtil.getInstance().setSportType(sportSwitch, 2, SportConst.SPORT_INDOOR_RUN, type, goal, startTime, sportDuration);
    }

    /**
     * Every voice prompt goes through here, so turning the sound toggle off silences countdown,
     * state and split announcements together.
     */
    private void startAuto(String voice) {
        if (isSound) {
            SpeechUtils.getInstance(FD170SportIndoorActivity.this).speakText(voice);
        }
    }

}
