/*
 * Runs one outdoor run, walk or cycling session on an AMap view, paired with a wristband over BLE.
 * A spoken 3-2-1-Go countdown and a circular reveal lead into startSport, which tells the band to
 * start and turns on one-second location updates. Accepted fixes are drawn as a red polyline and
 * forwarded to the band. Band events arrive through updateView, while mHandler ticks sportDuration
 * each second and redraws the goal, distance, pace and heart-rate views. Ending either offers to
 * discard a short track, or builds a SportTotalInfo with zone, split and track lists for the
 * presenter and opens the result screen.
 */
package com.zensatix.fd170.sport.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.zensatix.ble.events.BleEvent;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.event.ErrorID;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.shared.SharedPreferencesSport;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.common.view.LoadDialog;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.business.entity.db.SportChartInfo;
import com.zensatix.fd170.business.entity.db.SportPace1Info;
import com.zensatix.fd170.business.entity.db.SportTotalInfo;
import com.zensatix.fd170.business.entity.db.SportTrackInfo;
import com.zensatix.fd170.business.presenters.FD170SportPresenter;
import com.zensatix.fd170.constant.SportConst;
import com.zensatix.fd170.sport.utils.PositionUtil;
import com.zensatix.fd170.sport.utils.SportValueUtils;
import com.zensatix.fd170.sport.view.CircleStopView;
import com.zensatix.fd170.sport.view.SportProgressView;
import com.zensatix.fd170.utils.SpeechUtils;
import com.zensatix.fd170.utils.ToolUtils;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.FileUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 户外运动信息展示界面
 */
public class FD170SportMapActivity extends BaseActivity implements Animation.AnimationListener, AMapLocationListener, BleEvent {
    /**
     * Created in setUpMap but only started by startSport and continueSport; pauseSport stops it
     * and onDestroy stops and destroys it, so onLocationChanged is driven only while a session is
     * running.
     */
    public AMapLocationClient mLocationClient = null;
    /**
     * Built once in setUpMap; startSport and continueSport set high-accuracy mode and a 1000 ms
     * interval again and re-apply the option before each startLocation.
     */
    public AMapLocationClientOption mLocationOption = null;
    private final String TAG = "FD170SportMapActivity";
    /**
     * Activity reference used by the anonymous screenshot listener, which passes it to
     * LoadDialog.show and LoadDialog.dismiss.
     */
    private Activity act = this;
    private FD170SportPresenter sportPresenter;
    private LinearLayout long_stop_ll, unlock_ll, sport_detail_info_ll, sport_simple_info_ll, map_bottom_ll, targetView, sport_distances_ll, sport_cal_ll, sport_duration_ll;
    private LinearLayout sport_end_ll, sport_start_ll, sport_pause_ll, sport_goal_ll;
    private MapView mMapView;
    private CircleStopView img_sport_end;
    private ImageView img_sport_start, img_sport_pause, imgGps, arrow_icon, sport_lock, sport_voice;
    private TextView tvGps, tvNoSignal, tv_321go, sport_goal, sport_info, tv_sport_duration, tv_sport_cal, sport_duration, tv_sport_pace, sport_distance, tv_sport_distances, tv_speed_tv;
    private SportProgressView sport_progress;
    private AMap aMap;
    private Marker startMarker, currentMarker;
    /**
     * Kept as a field so updateView can dismiss the end dialog when the band reports a new run
     * status.
     */
    private Dialog sportDialog;

    /**
     * Map coordinates of accepted fixes, in order. drawTrackStart measures each new segment from
     * the last entry and redraws the whole track from the full list, so the first fix must be
     * added here before any segment is measured.
     */
    private List<LatLng> pointsList = null;
    /**
     * Every polyline added by drawTrackStart; clear() takes all but the newest off the map,
     * leaving one polyline that spans the whole track.
     */
    private List<Polyline> overLayList = null;
    /**
     * Every real-time sample from the band, stamped with startTime; endSport averages their heart
     * rates and hands the list to the presenter.
     */
    private List<SportChartInfo> sportChartInfoList = new ArrayList<>();
    /**
     * Latest band sample; the refresh step reads its pace and heart rate, and endSport falls back
     * to its pace when sportDuration is 0.
     */
    private SportChartInfo sportChartInfo;
    /**
     * Track records saved with the session. isValidPoiont checks new fixes against it, its size
     * becomes a split's pointIndex, and it only goes to the presenter when it holds more than one
     * record.
     */
    private ArrayList<SportTrackInfo> mPointsList;
    /**
     * Per-kilometre splits built in the refresh step or in updateView, plus the one partial split
     * that endSport may add.
     */
    private ArrayList<SportPace1Info> pace1InfoList;

    /**
     * Sample counts per heart-rate zone, filled by updateView from each band sample; endSport
     * turns a count into seconds with sportDuration × count / totalHRNum.
     */
    public long aerobic, limitValue, anaerobic, fatBurning, warmUp;
    /**
     * Lower bound of each zone, read from user preferences in initData; maxHr caps the top zone,
     * so a rate above it is counted in no zone.
     */
    public int aerobicDown, limitValueDown, anaerobicDown, fatBurningDown, warmUpDown, maxHr;

    /**
     * Latest totals from the band, or from SportValueUtils when isAppSport. distance uses units
     * where distance / 10000 is shown as kilometres and distance / 10 is stored as metres, e.g.
     * 12345 shows as 1.23 km and is saved as 1234.
     */
    private long step, distance, cal;
    /**
     * X position of the last ACTION_DOWN on the unlock strip, compared on ACTION_UP to detect a
     * right swipe.
     */
    private float eventX;
    /**
     * isShow true means the detailed panel is on screen; isFirst becomes true once the first
     * accepted fix has placed the start marker; goalComplete limits the goal dialog to one showing
     * per session.
     */
    private boolean isShow = true, isFirst, goalComplete;
    /**
     * Session start in epoch seconds, set when the countdown reveal ends. It stamps every track,
     * chart and split record and is sent to the band, and it is 0 before that.
     */
    private Long startTime = 0L;
    /**
     * Two-decimal formatter; onCreate sets HALF_UP, so 0.125 formats as "0.13" rather than the
     * default half-even "0.12".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    /**
     * sportType comes from the "sport_status" intent extra; sportDuration counts session seconds;
     * sportState holds a SportConst state; speed stays -1 until a band sample arrives, which
     * switches the cycling display to the band's speed.
     */
    private int sportType, sportDuration, sportState = 0, speed = -1;
    /**
     * totalHRNum counts every band sample with a heart-rate record, including ones that fall in no
     * zone, and divides the zone shares; wristDuration is the band's latest reported duration,
     * which sportDuration is raised to when it lags.
     */
    private long totalHRNum = 0, wristDuration;
    /**
     * unit 1 shows miles, any other value kilometres. paceIndex is the 1-based number of the next
     * full-kilometre split, and perKmPace is sportDuration at the previous split, so a split's
     * pace is the difference between the two.
     */
    private int unit = 0, paceIndex = 1, perKmPace = 0;
    private Animation anim321;
    /**
     * Goal kind and goal target as stored in preferences; sportValue holds kilometres,
     * kilocalories or minutes depending on sportStatus.
     */
    private String sportStatus, sportValue;
    /**
     * When true, distance and calories come from SportValueUtils and pace from GPS speed, and no
     * BLE command is sent on pause, resume or end; a status 1 report from the band sets it false.
     */
    private boolean isAppSport = false;
    /**
     * GPS speed from the latest fix, updated only while isAppSport; a value of 0 shows a zero pace
     * instead of being divided by.
     */
    private float currentSpeed = 0;
    private boolean isSound;
    /**
     * Picks the record wording in the goal dialog and is forwarded to the share screen.
     */
    private boolean isMaxRecord = false;
    /**
     * Set once the band reports status 1; from then on a BLE disconnect no longer opens the
     * closing dialog.
     */
    private boolean isStartSport = false;
    /**
     * Extremes of GPS speed scaled by 1000 and truncated, e.g. 2.75 becomes 2750; zero speeds are
     * skipped, and minSpeed starts high so the first nonzero value replaces it.
     */
    private int maxSpeed = 0;
    private int minSpeed = 99999999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_sport_map);
        mMapView = (MapView) findViewById(R.id.sport_map);
        // The MapView must receive onCreate with the saved state before initView calls getMap and
        // setUpMap.
        mMapView.onCreate(savedInstanceState);
        // Although its key says status, this extra carries the sport type compared below with
        // SportConst.SPORT_CYCLE, SPORT_OUTDOOR_RUN and SPORT_OUTDOOR_WALK.
        sportType = getIntent().getIntExtra("sport_status", 0);
        sportPresenter = new FD170SportPresenter(this, this);
        // The sound preference defaults to true and gates every spoken prompt in startAuto,
        // including the "3" that initData speaks.
        isSound = SharedPreferencesSport.getSharedBooleanData(this, SharedPreferencesSport.SPORT_TB_SOUND, true);
        initView();
        if (isSound) {
            sport_voice.setImageResource(R.drawable.volume);
        } else {
            sport_voice.setImageResource(R.drawable.no_vioce);
        }

        // Must be read before initData, which chooses mile or kilometre labels from it.
        unit = SharedPreferencesBles.getSharedIntData(act, SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
        // The lists are created here, before any location fix or band sample can reach
        // onLocationChanged or updateView.
        pointsList = new ArrayList<>();
        overLayList = new ArrayList<>();
        mPointsList = new ArrayList<>();
        pace1InfoList = new ArrayList<>();
        //设置小数的精度为保留两位小数，四舍五入
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        // initData starts the countdown, and only then does initAction subscribe to band events.
        initData();
        initAction();
    }

    /**
     * Subscribes to seven BLE events; updateView acts only on RUN_STATUS, RUN_REAL_DATA,
     * STATE_CONNECTED and STATE_DISCONNECTED, and onDestroy removes the listener.
     */
    private void initAction() {
        //观察者
        BleEventImp[] bleEventImps = new BleEventImp[]{
                FD170BleEvent.BLUETOOTH_ON,
                FD170BleEvent.BLUETOOTH_OFF,
                ErrorID.Error_ble,
                FD170BleEvent.STATE_CONNECTED,
                FD170BleEvent.STATE_DISCONNECTED,
                FD170BleEvent.RUN_STATUS,
                FD170BleEvent.RUN_REAL_DATA
        };
        BlePropertyObservable.getInstance().addListener(this, bleEventImps);
    }

    private void initData() {
        // initData speaks "3" itself because onAnimationStart only speaks 2, 1 and Go; the first
        // play shows the "3" that initView put in the text view.
        tv_321go.startAnimation(anim321);
        startAuto("3");
        // The GPS label stays on the searching text until the first successful fix replaces it.
        tvGps.setText(this.getResources().getString(R.string.sport_gps_search));
        imgGps.setVisibility(View.GONE);

        // A null or empty goal kind falls back to GOAL_NONE. sportValue is not checked, so the
        // distance and time branches need it to parse as a number.
        sportStatus = SharedPreferencesSport.getSharedStringData(this, SharedPreferencesSport.NEW_SPORT_GOAL_STATUS);
        sportValue = SharedPreferencesSport.getSharedStringData(this, SharedPreferencesSport.NEW_SPORT_GOAL_VALUE);
        if (sportStatus == null || TextUtils.isEmpty(sportStatus)) {
            sportStatus = SportConst.GOAL_NONE;
        }

        //注意：运动目标变更需要改这个if的结构
        if (SportConst.GOAL_NONE.equalsIgnoreCase(sportStatus)) {
            // Each branch hides the stat cell that would repeat the main figure in sport_info: no
            // goal and distance goals hide the distance cell, calorie goals hide the calorie cell
            // and time goals hide the duration cell.
            sport_goal_ll.setVisibility(View.GONE);
            sport_goal.setVisibility(View.GONE);
            sport_distances_ll.setVisibility(View.GONE);
            sport_cal_ll.setVisibility(View.VISIBLE);
            sport_duration_ll.setVisibility(View.VISIBLE);
            if (unit == 1) {
                sport_info.setText(TextSpannableUtils.createValueForm(this, "0.00", this.getResources().getString(R.string.mile)));
            } else {
                sport_info.setText(TextSpannableUtils.createValueForm(this, "0.00", this.getResources().getString(R.string.kilometre)));
            }
        } else if (SportConst.DISTANCE_GOAL.equalsIgnoreCase(sportStatus)) {
            sport_goal_ll.setVisibility(View.VISIBLE);
            sport_goal.setVisibility(View.VISIBLE);
            // Kilometres as a decimal, shown with two places or converted by StepUtil.kmToMiString
            // when unit is 1.
            double distance = Double.parseDouble(sportValue);
            if (unit == 1) {
                sport_goal.setText(TextSpannableUtils.createDetailValueForm(this, "" + StepUtil.kmToMiString(distance), this.getResources().getString(R.string.mile)));
                sport_info.setText(TextSpannableUtils.createValueForm(this, "0.00", this.getResources().getString(R.string.mile)));
            } else {
                sport_goal.setText(TextSpannableUtils.createDetailValueForm(this, decimalFormat.format(distance), this.getResources().getString(R.string.kilometre)));
                sport_info.setText(TextSpannableUtils.createValueForm(this, "0.00", this.getResources().getString(R.string.kilometre)));
            }
            sport_distances_ll.setVisibility(View.GONE);
            sport_cal_ll.setVisibility(View.VISIBLE);
            sport_duration_ll.setVisibility(View.VISIBLE);
        } else if (SportConst.CALORIE_GOAL.equalsIgnoreCase(sportStatus)) {
            sport_goal_ll.setVisibility(View.VISIBLE);
            sport_goal.setVisibility(View.VISIBLE);
            sport_goal.setText(TextSpannableUtils.createDetailValueForm(this, sportValue, this.getResources().getString(R.string.text_qianka)));
            sport_distances_ll.setVisibility(View.VISIBLE);
            sport_cal_ll.setVisibility(View.GONE);
            sport_duration_ll.setVisibility(View.VISIBLE);
            sport_info.setText(TextSpannableUtils.createValueForm(this, "0", this.getResources().getString(R.string.text_qianka)));
        } else if (SportConst.TIME_GOAL.equalsIgnoreCase(sportStatus)) {
            sport_goal_ll.setVisibility(View.VISIBLE);
            sport_goal.setVisibility(View.VISIBLE);
            // Whole minutes; for this goal the refresh step shows elapsed time in sport_info.
            int time = Integer.parseInt(sportValue);
            sport_goal.setText(time + this.getResources().getString(R.string.text_minute));
            sport_distances_ll.setVisibility(View.VISIBLE);
            sport_cal_ll.setVisibility(View.VISIBLE);
            sport_duration_ll.setVisibility(View.GONE);
            sport_info.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(this, 0));
        }

        // Each heart-rate bound is stored as a string and must parse as an int, otherwise
        // NumberFormatException ends onCreate.
        maxHr = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.MAX_HR));
        limitValueDown = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.HR_LIMIT_DOWN));
        aerobicDown = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.HAVE_OXYGEN_DOWN));
        anaerobicDown = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.NO_OXYGEN_DOWN));
        fatBurningDown = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.FAT_BURNING_DOWN));
        warmUpDown = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.WARM_UP_DOWN));
        // Cycling shows a speed in the pace slot, starting at 0.00 in km/h or mi/h.
        if (sportType == SportConst.SPORT_CYCLE) {
            tv_speed_tv.setText(this.getResources().getString(R.string.sport_speed));
            if (unit == 1) {
                tv_sport_pace.setText(TextSpannableUtils.createDetailValueForm(this, decimalFormat.format(0), this.getResources().getString(R.string.text_unit_mh)));
            } else {
                tv_sport_pace.setText(TextSpannableUtils.createDetailValueForm(this, decimalFormat.format(0), this.getResources().getString(R.string.text_unit_kh)));
            }

        }
    }

    private void initView() {
        long_stop_ll = (LinearLayout) findViewById(R.id.long_stop_ll);
        tv_speed_tv = (TextView) findViewById(R.id.tv_speed_tv);
        sport_voice = (ImageView) findViewById(R.id.sport_voice);
        sport_voice.setOnClickListener(this);
        tvGps = (TextView) findViewById(R.id.tv_map_gps);
        imgGps = (ImageView) findViewById(R.id.map_gps_img);
        tvNoSignal = (TextView) findViewById(R.id.tv_no_signal);
        sport_goal = (TextView) findViewById(R.id.sport_goal);
        sport_goal_ll = (LinearLayout) findViewById(R.id.sport_goal_ll);
        sport_progress = (SportProgressView) findViewById(R.id.sport_progress);
        sport_info = (TextView) findViewById(R.id.sport_info);
        targetView = (LinearLayout) findViewById(R.id.targetView);
        map_bottom_ll = (LinearLayout) findViewById(R.id.map_bottom_ll);
        img_sport_pause = (ImageView) findViewById(R.id.sport_pause);
        img_sport_pause.setOnClickListener(this);
        img_sport_start = (ImageView) findViewById(R.id.sport_start);
        img_sport_start.setOnClickListener(this);
        sport_lock = (ImageView) findViewById(R.id.sport_lock);
        unlock_ll = (LinearLayout) findViewById(R.id.unlock_ll);
        // The strip consumes every touch, which it must do to receive ACTION_UP after ACTION_DOWN.
        // A swipe right of more than 100 px, e.g. from x 40 to x 160, hides it and brings back the
        // bottom bar; a leftward or shorter move does nothing.
        unlock_ll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        eventX = motionEvent.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        float x = motionEvent.getX();
                        if (x - eventX > 100) {
                            unlock_ll.setVisibility(View.GONE);
                            map_bottom_ll.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        sport_lock.setOnClickListener(this);
        sport_distances_ll = (LinearLayout) findViewById(R.id.sport_distances_ll);
        tv_sport_distances = (TextView) findViewById(R.id.tv_sport_distances);
        sport_distance = (TextView) findViewById(R.id.sport_distance);
        sport_cal_ll = (LinearLayout) findViewById(R.id.sport_cal_ll);
        tv_sport_cal = (TextView) findViewById(R.id.tv_sport_cal);
        sport_duration_ll = (LinearLayout) findViewById(R.id.sport_duration_ll);
        tv_sport_duration = (TextView) findViewById(R.id.tv_sport_duration);
        sport_duration = (TextView) findViewById(R.id.sport_duration);
        tv_sport_pace = (TextView) findViewById(R.id.tv_sport_pace);
        tv_321go = (TextView) findViewById(R.id.tv_go);
        img_sport_end = (CircleStopView) findViewById(R.id.sport_end);
        sport_pause_ll = (LinearLayout) findViewById(R.id.sport_pause_ll);
        sport_end_ll = (LinearLayout) findViewById(R.id.sport_end_ll);
        sport_start_ll = (LinearLayout) findViewById(R.id.sport_start_ll);

        // The map is fetched once here, before setUpMap configures it.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        setUpMap();
        // One animation plays the 3, 2, 1 and GO steps; only the first play waits 300 ms, because
        // onAnimationEnd resets the offset to 0 before each replay.
        anim321 = AnimationUtils.loadAnimation(this, R.anim.anim_321);
        anim321.setAnimationListener(this);
        anim321.setStartOffset(300);
        // Hidden until onAnimationStart sets alpha to 1.
        tv_321go.setAlpha(0);
        tv_321go.setText("3");
        arrow_icon = (ImageView) findViewById(R.id.arrow_icon);
        arrow_icon.setOnClickListener(this);
        sport_simple_info_ll = (LinearLayout) findViewById(R.id.sport_simple_info_ll);
        sport_detail_info_ll = (LinearLayout) findViewById(R.id.sport_detail_info_ll);
        // The hold-to-end control is sized to match the start button; pauseSport sets the size
        // again from the same height when the control becomes visible.
        int measuredHeight = img_sport_start.getMeasuredHeight();
        img_sport_end.setSize(measuredHeight);
        // Hold-to-end: progress matters only while paused, where 100 ends the session as a user
        // action, 0 hides the hint and anything between shows it; in every other state the hint
        // stays hidden.
        img_sport_end.setProgressCallback(new CircleStopView.ProgressCallback() {
            @Override
            public void onProgress(int progress) {
                if (sportState == SportConst.SPORT_STATE_PAUSE) {
                    if (progress == 100) {
                        endSport(true);
                        long_stop_ll.setVisibility(View.INVISIBLE);
                    } else if (progress == 0) {
                        long_stop_ll.setVisibility(View.INVISIBLE);
                    } else {
                        long_stop_ll.setVisibility(View.VISIBLE);
                    }
                } else {
                    long_stop_ll.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void stopDialog() {
        // Opened by endSport when the user ends a track below the saving threshold; both buttons
        // dismiss it.
        sportDialog = new Dialog(this);
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_sport_base, null);
        sportDialog.show();
        Window dialog_window = sportDialog.getWindow();
        dialog_window.setContentView(inflate);
        dialog_window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        sportDialog.setCanceledOnTouchOutside(false);
        TextView sport_dialog_content_tv = (TextView) inflate.findViewById(R.id.sport_dialog_content_tv);
        sport_dialog_content_tv.setText(getResources().getString(R.string.sport_map_track_note));
        TextView dialog_sport_again_tv = (TextView) inflate.findViewById(R.id.dialog_sport_again_tv);
        TextView dialog_sport_cancel_tv = (TextView) inflate.findViewById(R.id.dialog_sport_cancel_tv);
        dialog_sport_cancel_tv.setText(this.getResources().getString(R.string.continue_sport));
        dialog_sport_again_tv.setText(this.getResources().getString(R.string.sport_end));
        // Ending here sends action 4 to the band unless isAppSport and closes the screen without
        // saving anything.
        dialog_sport_again_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isAppSport) {
                    sendBleData(4);
                }
                sportDialog.dismiss();
                FD170SportMapActivity.this.finish();
            }
        });
        // Continuing goes through continueSport(true), which sends action 3 to the band unless
        // isAppSport and restarts the tick.
        dialog_sport_cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sportDialog.dismiss();
                continueSport(true);
            }
        });
    }

    // 倒计时结束后执行动画拉扯开始
    private void sportCountdownEnd() {
        int width = targetView.getMeasuredWidth();// 获取宽度
        int height = targetView.getMeasuredHeight();// 获取高度
        int sport_end_width = img_sport_pause.getMeasuredHeight() / 2;
        int btnBottom = map_bottom_ll.getMeasuredHeight();
        int topSlideBarHeight = long_stop_ll.getMeasuredHeight();
        // Half the view's diagonal, e.g. 1080 × 1920 px gives sqrt(1166400 + 3686400) / 2 ≈ 1101
        // px.
        float radius = (float) Math.sqrt(width * width + height * height) / 2;// 最大半径
        // When the countdown cover is visible it shrinks toward the bottom buttons, and only at
        // the end of that animation are startTime set and startSport called, so the session starts
        // about two seconds after the last countdown step ends.
        if (targetView.getVisibility() == View.VISIBLE) {
            int x = width / 2;// 拉扯圆心x值
            // The centre sits above the bottom bar: full height minus the hint height minus half
            // the bottom bar, plus half of 20 dp.
            int y = (height - topSlideBarHeight - btnBottom / 2) + (CommonUtils.dip2px(this, 20) / 2);// 拉扯圆心y值
            Animator anim = ViewAnimationUtils.createCircularReveal(targetView, x, y, radius,
                    (float) (sport_end_width / 2.0));
            anim.setDuration(1000);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.start();
            // The listener is added after start but still fires, since the animation ends a second
            // later.
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    targetView.setVisibility(View.GONE);
                    startTime = System.currentTimeMillis() / 1000;
                    startSport();
                }
            });

        } else {
            // When the cover is hidden, it is revealed again by growing from its centre to the
            // full radius.
            int x = width / 2;// 拉扯圆心x值
            int y = height / 2;// 拉扯圆心y值
            Animator anim = ViewAnimationUtils.createCircularReveal(targetView, x, y, 0, radius);
            anim.setDuration(1000);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            targetView.setVisibility(View.VISIBLE);
            anim.start();
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    targetView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void setUpMap() {
        // 初始化定位
        mLocationClient = new AMapLocationClient(this);
        // 设置定位回调监听
        mLocationClient.setLocationListener(this);
        // The client is only configured here, with cached fixes off, high accuracy, a 1000 ms
        // interval and sensors on; startLocation is left to startSport and continueSport.
        UiSettings mUiSettings = aMap.getUiSettings();// 实例化UiSettings类对象
        // 初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        // 禁止启用缓存定位
        mLocationOption.setLocationCacheEnable(false);
        // 设置为高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位间隔,单位毫秒
        mLocationOption.setInterval(1000);
        mLocationOption.setSensorEnable(true);
        // 设置定位参数
        mLocationClient.setLocationOption(mLocationOption);

        // The built-in location button is hidden and the location layer turned on, but the style
        // below hides its dot, so the position shown is the currentMarker placed by
        // onLocationChanged.
        mUiSettings.setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(true);
        aMap.setMapLanguage(Locale.getDefault().getLanguage());

        // 是否支持旋转手势
        mUiSettings.setRotateGesturesEnabled(false);
        // 隐藏比例尺
        mUiSettings.setScaleControlsEnabled(false);
        // 隐藏缩放按钮（+号/-号）
        mUiSettings.setZoomControlsEnabled(false);

        // Zoom 17 until the first accepted fix, which zooms to 16.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));// 默认缩放级别

        // 设置用于替换系统定位蓝点的Icon
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.weizhi));
        myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
        myLocationStyle.strokeWidth(5.0f);// 设置圆形的边框粗细
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置圆形的填充颜色
        myLocationStyle.myLocationType(1);// 设置定位蓝点模式
        myLocationStyle.showMyLocation(false);// 设置是否显示定位小蓝点
        aMap.setMyLocationStyle(myLocationStyle);// 设置定位蓝点的Style

    }

    /**
     * 生命周期方法
     */
    @Override
    public void onDestroy() {
        // The pending handler messages are removed so no tick, refresh or countdown step runs
        // after the views are gone; SportValueUtils is a shared instance and is cleared for the
        // next session.
        super.onDestroy();
        mMapView.onDestroy();
        SportValueUtils.getInstance().clear();
        BlePropertyObservable.getInstance().removeListener(this);
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mHandler.removeMessages(handler_start_activity);
        mHandler.removeMessages(handler_refresh_ui);
        mHandler.removeMessages(handler_sport_time);
    }

    @Override
    public void onResume() {
        // AMap's MapView needs the host's resume forwarded to it.
        super.onResume();
        // 重绘地图
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        // AMap's MapView needs the host's pause forwarded to it.
        super.onPause();
        // 重绘地图
        mMapView.onPause();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, so the screen can only be left through the end flow or a
        // dialog; while running or paused a toast explains this, and in other states the press is
        // silently ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (sportState == SportConst.SPORT_STATE_START) {
                Toast.makeText(this, R.string.sport_back_note1, Toast.LENGTH_LONG).show();
            } else if (sportState == SportConst.SPORT_STATE_PAUSE) {
                Toast.makeText(this, R.string.sport_back_note2, Toast.LENGTH_LONG).show();
            }
            return true;
        }
        // Every other key gets the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Each fix with error code 0 recentres the camera, updates the GPS icon and replaces the
        // current-position marker, whether or not it passes the track filter below.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                LatLng currentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                float accuracy = aMapLocation.getAccuracy();
                if (isAppSport) {
                    currentSpeed = aMapLocation.getSpeed();
                }
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(currentLatLng));// 移动地图
                tvGps.setText("GPS ");
                imgGps.setVisibility(View.VISIBLE);
                tvNoSignal.setVisibility(View.GONE);
                // Accuracy bands: 10 or less gets the strongest icon, under 30 and under 50 the
                // middle ones, anything else the weakest icon plus the no-signal text; e.g. 25
                // shows gps3.
                if (accuracy <= 10) {
                    imgGps.setImageResource(R.drawable.gps);
                } else if (accuracy < 30) {
                    imgGps.setImageResource(R.drawable.gps3);
                } else if (accuracy < 50) {
                    imgGps.setImageResource(R.drawable.gps2);
                } else {
                    imgGps.setImageResource(R.drawable.gps1);
                    tvNoSignal.setVisibility(View.VISIBLE);
                }

                // Speed scaled by 1000 and truncated, e.g. 1.8 becomes 1800, for the min and max
                // tracking.
                int mpsSpeed = (int) (aMapLocation.getSpeed() * 1000);
                LoggerUtil.i(TAG, "aMapLocation info:accuracy--->" + accuracy +
                        ",\tGpsAccuracyStatus-->" + aMapLocation.getGpsAccuracyStatus() +
                        ",\tgetLocationType-->" + aMapLocation.getLocationType() +
                        ",\tgetSpeed-->" + aMapLocation.getSpeed() +
                        ",\tgetBearing-->" + aMapLocation.getBearing(), "LogData/gps1.txt", false);

                // Only fixes with accuracy of 20 or better and speed of at least 0.3 join the
                // track, and only when the GPS accuracy status is not -1 and the location type is
                // not 6.
                if (accuracy <= 20 && aMapLocation.getSpeed() >= 0.3 &&
                        aMapLocation.getGpsAccuracyStatus() != -1
                        && aMapLocation.getLocationType() != 6) {
                    // The first accepted fix seeds pointsList and mPointsList directly, sets both
                    // speed extremes to its speed when nonzero, and places a start marker chosen
                    // by sportType; any type other than run and walk gets the bike icon.
                    if (!isFirst) {
                        isFirst = true;
                        pointsList.add(currentLatLng);
                        SportTrackInfo sportTrackInfo = new SportTrackInfo();
                        sportTrackInfo.setLatitude(aMapLocation.getLatitude());
                        sportTrackInfo.setLongitude(aMapLocation.getLongitude());
                        sportTrackInfo.setBt_time(startTime);
                        if (mpsSpeed != 0) {
                            maxSpeed = mpsSpeed;
                            minSpeed = mpsSpeed;
                        }
                        // The stored speed is truncated to a whole number, e.g. 2.7 becomes 2.
                        sportTrackInfo.setSpeed((int) aMapLocation.getSpeed());
                        sportTrackInfo.setCurrentUtcTime(System.currentTimeMillis() / 1000);
                        sportTrackInfo.setBt_mac(FD170BleManager.getMac());
                        mPointsList.add(sportTrackInfo);
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
                        // 踪迹开始
                        if (sportType == SportConst.SPORT_OUTDOOR_RUN) {
                            MarkerOptions markerOptions = new MarkerOptions().position(currentLatLng).draggable(false).
                                    icon(BitmapDescriptorFactory
                                            .fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.run_nowday)));
                            startMarker = aMap.addMarker(markerOptions);
                        } else if (sportType == SportConst.SPORT_OUTDOOR_WALK) {
                            MarkerOptions markerOptions = new MarkerOptions().position(currentLatLng).draggable(false).
                                    icon(BitmapDescriptorFactory
                                            .fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.walk_nowday)));
                            startMarker = aMap.addMarker(markerOptions);
                        } else {
                            MarkerOptions markerOptions = new MarkerOptions().position(currentLatLng).draggable(false).
                                    icon(BitmapDescriptorFactory
                                            .fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bike_nowday)));
                            startMarker = aMap.addMarker(markerOptions);
                        }
                    }
                    // Runs for the first fix too, when the segment is measured from the point just
                    // added, so its length is 0.
                    drawTrackStart(aMapLocation, currentLatLng);
                }

                // Only one current-position marker exists; the previous one is removed before the
                // new one is added.
                if (currentMarker != null) {
                    currentMarker.remove();
                }
                MarkerOptions markerOptions = new MarkerOptions().position(currentLatLng).draggable(false).
                        icon(BitmapDescriptorFactory
                                .fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.weizhi)));
                currentMarker = aMap.addMarker(markerOptions);
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                imgGps.setImageResource(R.drawable.gps1);
                // A failed fix shows the weakest icon and only logs the code; the camera and
                // markers stay where they were.
                LoggerUtil.i(TAG, "location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo(), "LogData/gps1.txt", false);
            }
        }
    }


    private void drawTrackStart(AMapLocation aMapLocation, LatLng currentLatLng) {
        // Builds the record, then lets SportValueUtils.isValidPoiont judge it against the saved
        // history; a rejected fix still updates the speed extremes but adds no track point, sends
        // nothing and draws nothing.
        SportTrackInfo sportTrackInfo = new SportTrackInfo();
        sportTrackInfo.setLatitude(aMapLocation.getLatitude());
        sportTrackInfo.setLongitude(aMapLocation.getLongitude());
        sportTrackInfo.setBt_time(startTime);

        int mpsSpeed = (int) (aMapLocation.getSpeed() * 1000);
        sportTrackInfo.setSpeed((int) aMapLocation.getSpeed());

        if (mpsSpeed != 0) {
            if (mpsSpeed > maxSpeed) {
                maxSpeed = mpsSpeed;
            }
            if (mpsSpeed < minSpeed) {
                minSpeed = mpsSpeed;
            }
        }
        sportTrackInfo.setCurrentUtcTime(System.currentTimeMillis() / 1000);
        sportTrackInfo.setIsupload(0);
        sportTrackInfo.setBt_mac(FD170BleManager.getMac());
        // isValidPoiont sees mPointsList before this record is added to it.
        boolean result = SportValueUtils.getInstance().isValidPoiont(this, mPointsList, sportTrackInfo);
        if (result) {
            // Straight-line length in metres from the previous track point; the band gets the
            // position after PositionUtil.gcj_To_Gps84, which takes longitude first.
            float lineDistance = AMapUtils.calculateLineDistance(pointsList.get(pointsList.size() - 1), currentLatLng);
            LatLng latLng = PositionUtil.gcj_To_Gps84(currentLatLng.longitude, currentLatLng.latitude);

            //设置GPS信号
            FD170DataSendUtil.getInstance().sendGpsStatus(1);
            //发送蓝牙数据
            float mDistance = lineDistance * 100;
            // The length goes to the band in hundredths of a metre, e.g. 3.25 m becomes 325. At
            // 0xFFFF or more, i.e. 655.35 m, 0 is sent instead and the record is flagged with
            // GPSStatus 1; shorter segments get 0.
            if (mDistance < 0XFFFF) {
                FD170DataSendUtil.getInstance().sendGPSInfo(latLng.longitude, latLng.latitude, (int) mDistance);
            } else {
                FD170DataSendUtil.getInstance().sendGPSInfo(latLng.longitude, latLng.latitude, 0);
            }

            if (mDistance < 0XFFFF) {
                sportTrackInfo.setGPSStatus(0);
            } else {
                sportTrackInfo.setGPSStatus(1);
            }
            // The record is stored before the point, so the next isValidPoiont call already sees
            // it.
            mPointsList.add(sportTrackInfo);

            pointsList.add(currentLatLng);
            // A new polyline covers the whole list and clear() removes the older ones, so the map
            // keeps one line while the list of points grows.
            PolylineOptions options = new PolylineOptions().width(10).color(0xAAFF0000).addAll(pointsList).visible(true);
            Polyline polyline = aMap.addPolyline(options);
            overLayList.add(polyline);
            clear();
        }
    }

    /**
     * Removes every polyline except the newest from the map. Entries are not taken out of
     * overLayList, so each call loops over all earlier polylines again.
     */
    private void clear() {
        if (overLayList != null && overLayList.size() > 1) {
            for (int i = 0; i < overLayList.size() - 1; i++) {
                overLayList.get(i).remove();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        // The pause and start buttons count as user actions, so both pass true and send the
        // command to the band.
        if (i == R.id.sport_pause) {
            pauseSport(true);
        } else if (i == R.id.sport_start) {
            continueSport(true);
        } else if (i == R.id.arrow_icon) {
            // Tapping swaps between the simple and detailed panels and flips the arrow icon to
            // match.
            if (isShow) {
                arrow_icon.setImageResource(R.drawable.arrow_up);
                sport_simple_info_ll.setVisibility(View.VISIBLE);
                sport_detail_info_ll.setVisibility(View.GONE);
                isShow = false;
            } else {
                arrow_icon.setImageResource(R.drawable.down);
                sport_simple_info_ll.setVisibility(View.GONE);
                sport_detail_info_ll.setVisibility(View.VISIBLE);
                isShow = true;
            }
        } else if (i == R.id.sport_lock) {
            // Locking hides the bottom buttons; only the right swipe on unlock_ll brings them
            // back.
            unlock_ll.setVisibility(View.VISIBLE);
            map_bottom_ll.setVisibility(View.GONE);
        }else if(i == R.id.sport_voice){
            // The toggled value is saved at once, so it also applies to later sessions.
            isSound = !isSound;
            SharedPreferencesSport.setSharedBooleanData(this,SharedPreferencesSport.SPORT_TB_SOUND,isSound);
            if(isSound){
                sport_voice.setImageResource(R.drawable.volume);
            }else{
                sport_voice.setImageResource(R.drawable.no_vioce);
            }
        }
    }

    // 运动开始
    private void startSport() {
        // The state is set to started even without a band connection; in that case nothing else
        // happens: no command, no location updates and no button change.
        sportState = SportConst.SPORT_STATE_START;
        boolean connection = FD170BleManager.getInstance().isConnection();
        if (connection) {
            //发送蓝牙数据
            sendBleData(1);
            // Action 1 with switch 1 starts the session on the band. The duration tick is not
            // started here; it begins when the band answers with status 1 in updateView.
            FD170DataSendUtil.getInstance().setSportSwitch(1);
            startAuto(AppConfig.mContext.getResources().getString(R.string.sport_start));
            if (mLocationClient != null) {
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                mLocationOption.setInterval(1000);
                mLocationClient.setLocationOption(mLocationOption);
                // 启动定位
                mLocationClient.startLocation();
            }
            img_sport_pause.setVisibility(View.VISIBLE);
            img_sport_start.setVisibility(View.GONE);
            img_sport_end.setVisibility(View.GONE);
            sport_pause_ll.setVisibility(View.VISIBLE);
            sport_start_ll.setVisibility(View.GONE);
            sport_end_ll.setVisibility(View.GONE);
        }
    }

    // 运动继续
    private void continueSport(boolean isSelf) {
        // isSelf true means the user pressed resume, so action 3 goes to the band unless
        // isAppSport; false means the band reported it, so the change is only spoken.
        long_stop_ll.setVisibility(View.INVISIBLE);
        sportState = SportConst.SPORT_STATE_START;
        // The tick restarts one second later; if another tick is already queued, each tick removes
        // pending ones before posting its own, so the chains merge into one.
        mHandler.sendEmptyMessageDelayed(handler_sport_time, 1000);
        if (isSelf) {
            if (!isAppSport) {
                sendBleData(3);
            }
        } else {
            startAuto(AppConfig.mContext.getResources().getString(R.string.sport_continue));
        }
        FD170DataSendUtil.getInstance().setSportSwitch(1);
        img_sport_pause.setVisibility(View.VISIBLE);
        img_sport_start.setVisibility(View.GONE);
        img_sport_end.setVisibility(View.GONE);
        sport_pause_ll.setVisibility(View.VISIBLE);
        sport_start_ll.setVisibility(View.GONE);
        sport_end_ll.setVisibility(View.GONE);
        if (mLocationClient != null) {
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setInterval(1000);
            mLocationClient.setLocationOption(mLocationOption);
            // 启动定位
            mLocationClient.startLocation();
        }
    }

    // 运动暂停
    private void pauseSport(boolean isSelf) {
        // Same isSelf rule as continueSport, with action 2. The switch goes to 0, the start and
        // hold-to-end buttons appear, the tick is removed so sportDuration freezes, and location
        // updates stop.
        sportState = SportConst.SPORT_STATE_PAUSE;
        if (isSelf) {
            //发送蓝牙数据
            if (!isAppSport) {
                sendBleData(2);
            }
        } else {
            startAuto(AppConfig.mContext.getResources().getString(R.string.sport_pause));
        }
        FD170DataSendUtil.getInstance().setSportSwitch(0);
        img_sport_pause.setVisibility(View.GONE);
        img_sport_start.setVisibility(View.VISIBLE);
        img_sport_end.setVisibility(View.VISIBLE);
        // Sizes the hold-to-end control to the start button now that it is shown.
        img_sport_end.setSize(img_sport_start.getMeasuredHeight());
        sport_pause_ll.setVisibility(View.GONE);
        sport_start_ll.setVisibility(View.VISIBLE);
        sport_end_ll.setVisibility(View.VISIBLE);
        mHandler.removeMessages(handler_sport_time);
        mLocationClient.stopLocation();

    }

    /**
     * Makes the saving path run only once, e.g. when the hold-to-end control and a band status 4
     * both end the session.
     */
    private boolean isFinishSport = false;

    // 运动结束
    private void endSport(boolean isSelf) {
        // Setting END first means the hold-to-end callback only hides its hint from here on.
        sportState = SportConst.SPORT_STATE_END;
        //  判断是否有效
        if (distance < 950) {//无效轨迹
            if (isSelf) {
                stopDialog();
            } else {
                startAuto(AppConfig.mContext.getResources().getString(R.string.sport_end));
                FD170SportMapActivity.this.finish();
            }
        } else {
            if (isFinishSport) {
                return;
            }
            isFinishSport = true;

            //发送蓝牙数据
            if (isSelf) {
                if (!isAppSport) {
                    sendBleData(4);
                }
            } else {
                startAuto(AppConfig.mContext.getResources().getString(R.string.sport_end));
            }
            // 组装对象
            SportTotalInfo sportTotalInfo = new SportTotalInfo();
            sportTotalInfo.setBt_time(startTime);
            // Stored distance is in metres, e.g. 12345 becomes 1234.
            sportTotalInfo.setDistance((int) (distance / 10));
            sportTotalInfo.setDuration(sportDuration);
            sportTotalInfo.setCalories(cal);
            sportTotalInfo.setStep(step);
            sportTotalInfo.setSpeedMin(minSpeed);
            sportTotalInfo.setSpeedMax(maxSpeed);
            sportTotalInfo.setSource(2);
            sportTotalInfo.setBt_mac(FD170BleManager.getInstance().getMac());
            sportTotalInfo.setType(sportType);
            sportTotalInfo.setIsupload(0);
            // Zone seconds scale each count by the session length, e.g. 600 s with 30 of 120
            // samples aerobic gives 150 s; with no samples the zone fields are left unset.
            if (totalHRNum != 0) {
                sportTotalInfo.setLimitValue(sportDuration * limitValue / totalHRNum);
                sportTotalInfo.setAnaerobic(sportDuration * anaerobic / totalHRNum);
                sportTotalInfo.setAerobic(sportDuration * aerobic / totalHRNum);
                sportTotalInfo.setFatBurning(sportDuration * fatBurning / totalHRNum);
                sportTotalInfo.setWarmUp(sportDuration * warmUp / totalHRNum);
            }
            // A remainder of at least 50 past the last full kilometre adds a partial split, e.g.
            // 23456 leaves 3456, so the split gets distanceTail 234 and the seconds since
            // perKmPace.
            if (distance % 10000 >= 50) {  // 补新的一条
                SportPace1Info pace1Info = new SportPace1Info();
                pace1Info.setPaceIndex(paceIndex);
                pace1Info.setDistanceTail((int) (distance / 100));
                pace1Info.setDistance(0);
                pace1Info.setUnit(1);
                pace1Info.setBt_mac(FD170BleManager.getInstance().getMac());
                pace1Info.setIsupload(0);
                pace1Info.setPace(sportDuration - perKmPace);
                pace1Info.setBt_time(startTime);
                if (mPointsList != null && mPointsList.size() > 0) {
                    pace1Info.setPointIndex(mPointsList.size());
                }
                pace1InfoList.add(pace1Info);
            }
            if (sportDuration != 0) {
                // averPace is seconds per kilometre over metres floored to tens, e.g. 600 s and
                // 23456 give 2340 m and 600000 / 2340 = 256; averSpeed is metres per hour, 2340 /
                // 600 × 3600 = 14040.
                sportTotalInfo.setAverPace((int) ((1000 * sportDuration) / ((distance / (100)) * 10)));
                sportTotalInfo.setAverSpeed((long) (((distance / (100)) * 10.0 / sportDuration) * 3600.0));
            } else {
                sportTotalInfo.setAverPace(sportChartInfo.getPace());
                sportTotalInfo.setAverSpeed(0);
            }

            // Integer mean of all sample heart rates, zeros included, e.g. 100, 0 and 120 give 73.
            if (sportChartInfoList != null && sportChartInfoList.size() > 0) {
                int hrSum = 0;
                for (int i = 0; i < sportChartInfoList.size(); i++) {
                    hrSum = hrSum + sportChartInfoList.get(i).getHr();
                }
                sportTotalInfo.setHr(hrSum / sportChartInfoList.size());
            }
            // The presenter always gets totals and samples, splits only when there are any and the
            // track only with more than one record; then the result screen opens with sportType
            // and startTime.
            sportPresenter.setSportTotalInfo(sportTotalInfo);
            sportPresenter.setSportChartInfoList(sportChartInfoList);
            if (pace1InfoList != null && pace1InfoList.size() > 0) {
                sportPresenter.setSportPaceInfoList(pace1InfoList);
            }
            if (mPointsList != null && mPointsList.size() > 1) {
                sportPresenter.setSportTrackInfoList(mPointsList);
            }
            Intent intent = new Intent(FD170SportMapActivity.this, FD170SportShowActivity.class);
            LoggerUtil.i("SportMapActivity", "endSport: " + sportType);
            intent.putExtra("sport_status", sportType);
            intent.putExtra("sport_timestamp", startTime);
            startActivity(intent);
            FD170SportMapActivity.this.finish();
        }

    }

    private void showGoalCompleteDialog() {
        // Opened once per session by the refresh step when goal progress reaches 100.
        View view = LayoutInflater.from(this).inflate(R.layout.fd170_activity_goal_complete, null);
        final Dialog dialog = new AlertDialog.Builder(this, R.style.dialog_style).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(view);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView sport_goal_type_title = (TextView) view.findViewById(R.id.sport_goal_type_title);
        TextView tvTime = (TextView) view.findViewById(R.id.tv_sport_goal_complete_time);
        final TextView tvValue = (TextView) view.findViewById(R.id.tv_sport_goal_complete_value);
        TextView tvSportNote = (TextView) view.findViewById(R.id.tv_sport_goal_complete_note);

        // Today's date in the fixed pattern passed to DateConvertUtils.
        tvTime.setText(DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyy年M月dd日"));

        // A sport type other than the three checked leaves the name empty in the title and the
        // note.
        String sportTypeStr = "";
        if (sportType == SportConst.SPORT_CYCLE) {
            sportTypeStr = getString(R.string.activity_mr_riding);
        } else if (sportType == SportConst.SPORT_OUTDOOR_RUN) {
            sportTypeStr = getString(R.string.activity_run);
        } else if (sportType == SportConst.SPORT_OUTDOOR_WALK) {
            sportTypeStr = getString(R.string.activity_mr_walk);
        }
        sport_goal_type_title.setText(String.format(getString(R.string.goal_success), sportTypeStr));

        if (SportConst.DISTANCE_GOAL.equalsIgnoreCase(sportStatus)) {
            double distance = Double.parseDouble(sportValue);
            if (unit == 1) {
                tvValue.setText("" + StepUtil.kmToMiString(distance));
                if (isMaxRecord) {
                    tvSportNote.setText(String.format(getString(R.string.text_sport_distance_mile_max), sportTypeStr));
                } else {
                    tvSportNote.setText(String.format(getString(R.string.text_sport_distance_mile), sportTypeStr));
                }
            } else {
                tvValue.setText(decimalFormat.format(distance));
                if (isMaxRecord) {
                    tvSportNote.setText(String.format(getString(R.string.text_sport_distance_km_max), sportTypeStr));
                } else {
                    tvSportNote.setText(String.format(getString(R.string.text_sport_distance_km), sportTypeStr));
                }
            }
        } else if (SportConst.CALORIE_GOAL.equalsIgnoreCase(sportStatus)) {
            tvValue.setText("" + Integer.parseInt(sportValue));
            if (isMaxRecord) {
                tvSportNote.setText(String.format(getString(R.string.text_calorie_qian_max), sportTypeStr));
            } else {
                tvSportNote.setText(String.format(getString(R.string.text_calorie_qian), sportTypeStr));
            }
        } else if (SportConst.TIME_GOAL.equalsIgnoreCase(sportStatus)) {
            // Minutes are turned into seconds for the same duration formatter the timer uses.
            int sportTime = Integer.parseInt(sportValue) * 60;
            tvValue.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(this, sportTime));
            if (isMaxRecord) {
                tvSportNote.setText(String.format(getString(R.string.text_sport_time_goal_max), sportTypeStr));
            } else {
                tvSportNote.setText(String.format(getString(R.string.text_sport_time_goal), sportTypeStr));
            }
        }

        view.findViewById(R.id.id_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Sharing closes the dialog, shows a loader and captures the map; a null bitmap only drops
        // the loader.
        view.findViewById(R.id.btn_goal_complete_shared).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                LoadDialog.show(act, "");
                aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                    @Override
                    public void onMapScreenShot(Bitmap bitmap) {

                    }

                    @Override
                    public void onMapScreenShot(Bitmap bitmap, int status) {
                        if (bitmap == null) {
                            LoadDialog.dismiss(act);
                            return;
                        }
                        try {
                            // The capture always goes to the same file under the map folder,
                            // replacing any earlier one, and the share screen gets its path with
                            // the goal kind, value text, sport type and record flag.
                            String picPath = FileUtils.getFolderPath() + "/map/" + "test.png";
                            FileUtils.isExist(FileUtils.getFolderPath() + "/map");
                            FileOutputStream fos = new FileOutputStream(picPath);
                            boolean b = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            try {
                                fos.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Only a successful PNG compress opens the share screen; the render
                            // status is only logged.
                            if (b) {
                                Log.i(TAG, "onMapScreenShot: 截屏成功 ");
                                LoadDialog.dismiss(act);
                                Intent intent = new Intent(FD170SportMapActivity.this, FD170SportGoalShareActivity.class);
                                intent.putExtra("sport_status", sportStatus);
                                intent.putExtra("sport_value", tvValue.getText());
                                intent.putExtra("sport_type", sportType);
                                intent.putExtra("max_record", isMaxRecord);
                                intent.putExtra("sport_map", picPath);
                                startActivity(intent);
                            } else {
                                Log.i(TAG, "onMapScreenShot: 截屏失败 ");
                                LoadDialog.dismiss(act);
                            }
                            if (status != 0)
                                Log.i(TAG, "onMapScreenShot: 地图渲染完成，截屏无网格");
                            else {
                                Log.i(TAG, "onMapScreenShot: 地图未渲染完成，截屏有网格");
                            }
                        } catch (FileNotFoundException e) {
                            // If the file cannot be opened, the loader is dismissed and nothing is
                            // shared.
                            e.printStackTrace();
                            LoadDialog.dismiss(act);
                        }
                    }
                });
            }
        });

    }

    /**
     * Countdown step shared by both animation callbacks. initData says "3"; each onAnimationStart
     * speaks 2, 1 or Go, then decrements; onAnimationEnd sees 2, 1 and 0 and replays, showing "2",
     * "1" and "GO", and at 0 queues sportCountdownEnd a second later; the fourth end sees -1 and
     * hides the text. Locals named i in onClick and in the handler shadow this field.
     */
    private int i = 3;

    @Override
    public void onAnimationStart(Animation animation) {
        tv_321go.setAlpha(1);
        if (i == 2 || i == 1) {
            startAuto("" + i);
        } else if (i == 0) {
            startAuto("Go");
        }
        i--;
    }

    /**
     * Message codes for mHandler; onDestroy removes all three.
     */
    private final int handler_start_activity = 10001, handler_sport_time = 10005, handler_refresh_ui = 10006;
    /**
     * A Handler made with no looper argument runs its messages on the thread that built the
     * activity, so every view update it makes happens there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case handler_start_activity:// 启动界面
                    // The countdown is over: run the reveal that starts the session.
                    mHandler.removeMessages(handler_start_activity);
                    sportCountdownEnd();
                    break;
                case handler_sport_time:
                    // Each tick clears queued ticks before posting the next, so only one chain
                    // runs. Duration then follows the band: if it lags wristDuration it jumps
                    // there, else it adds one, e.g. 120 against 125 becomes 125, then 126 on the
                    // next tick if the band still says 125.
                    mHandler.removeMessages(handler_sport_time);
                    mHandler.removeMessages(handler_refresh_ui);
                    mHandler.sendEmptyMessageDelayed(handler_sport_time, 1000);
                    if (sportDuration < wristDuration) {
                        sportDuration = (int) wristDuration;
                    } else {
                        sportDuration++;
                    }
                    mHandler.sendEmptyMessage(handler_refresh_ui);
                    break;
                case handler_refresh_ui:
                    // Redraws every figure from the current fields; runs after each tick and each
                    // band sample.
                    tv_sport_duration.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(FD170SportMapActivity.this, sportDuration));
                    sport_duration.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(FD170SportMapActivity.this, sportDuration));

                    if (isAppSport) {
                        // 获取当前卡路里和距离
                        cal = SportValueUtils.getInstance().getSportKCal();
                        distance = SportValueUtils.getInstance().getSportDistance();

                        // A split is due once distance comes within 50 of the next full kilometre:
                        // 9950 for split 1, 19950 for split 2. Its pace is the seconds since the
                        // previous split, e.g. 610 − 300 = 310, spoken as 5 and 10 with the
                        // localized minute and second words.
                        if (distance >= (paceIndex - 1) * 10000 + 9950) {
                            SportPace1Info pace1Info = new SportPace1Info();
                            pace1Info.setPaceIndex(paceIndex);
                            pace1Info.setDistance(paceIndex);
                            pace1Info.setDistanceTail(1000);
                            pace1Info.setUnit(1);
                            pace1Info.setBt_mac(FD170BleManager.getMac());
                            pace1Info.setIsupload(0);
                            pace1Info.setBt_time(startTime);
                            int pace = (sportDuration - perKmPace);
                            pace1Info.setPace(pace);
                            if (mPointsList != null && mPointsList.size() > 0) {
                                pace1Info.setPointIndex(mPointsList.size() - 1);
                            }
                            pace1InfoList.add(pace1Info);
                            // Moving the baseline and the index keeps the same kilometre from
                            // being split twice.
                            perKmPace = sportDuration;
                            paceIndex++;
                            int min = pace / 60;
                            int sec = pace % 60;
                            startAuto(AppConfig.mContext.getResources().getString(R.string.text_sport_time_last) + min + getResources().getString(R.string.text_min) + sec + getResources().getString(R.string.text_miao));
                        }
                    }

                    // Without a goal sport_info shows total distance, e.g. 12345 as "1.23" km, or
                    // the same division applied after StepUtil.kmToMiLong for miles.
                    if (SportConst.GOAL_NONE.equalsIgnoreCase(sportStatus)) {
                        if (unit == 1) {
                            sport_info.setText(TextSpannableUtils.createValueForm(FD170SportMapActivity.this, decimalFormat.format(((double) (StepUtil.kmToMiLong(distance)) * 1.0) / 10000), FD170SportMapActivity.this.getResources().getString(R.string.mile)));
                        } else {
                            sport_info.setText(TextSpannableUtils.createValueForm(FD170SportMapActivity.this, decimalFormat.format(((double) distance * 1.0) / 10000), FD170SportMapActivity.this.getResources().getString(R.string.kilometre)));
                        }
                    } else if (SportConst.DISTANCE_GOAL.equalsIgnoreCase(sportStatus)) {
                        // The target is in metres and compared with distance / 10, e.g. a 5 km
                        // goal and 12500 give 1250 × 100 / 5000 = 25.
                        double value = Double.parseDouble(sportValue);
                        int targetValue = (int) (value * 1000);

                        int progress = (int) (((double) distance * 1.0) / 10.0 * 100.0 / targetValue);

                        // At 100 or more the bar is held at 100 and the goal dialog opens the
                        // first time only.
                        if (progress < 100) {
                            sport_progress.setProgress(progress);
                        } else {
                            sport_progress.setProgress(100);
                            if (!goalComplete) {
                                goalComplete = true;
                                showGoalCompleteDialog();
                            }
                        }
                        if (unit == 1) {
                            sport_info.setText(TextSpannableUtils.createValueForm(FD170SportMapActivity.this, decimalFormat.format(((double) (StepUtil.kmToMiLong(distance)) * 1.0) / 10000), FD170SportMapActivity.this.getResources().getString(R.string.mile)));
                        } else {
                            sport_info.setText(TextSpannableUtils.createValueForm(FD170SportMapActivity.this, decimalFormat.format(((double) distance * 1.0) / 10000), FD170SportMapActivity.this.getResources().getString(R.string.kilometre)));
                        }
                    } else if (SportConst.CALORIE_GOAL.equalsIgnoreCase(sportStatus)) {
                        int i = Integer.parseInt(sportValue);
                        // Kilocalories against the target, e.g. 150 of a 300 goal gives 50.
                        int progress = (int) ((cal * 1.0)* 100 / i);
                        if (progress < 100) {
                            sport_progress.setProgress(progress);
                        } else {
                            sport_progress.setProgress(100);
                            if (!goalComplete) {
                                goalComplete = true;
                                showGoalCompleteDialog();
                            }
                        }
                        sport_info.setText(TextSpannableUtils.createValueForm(FD170SportMapActivity.this, cal + "", FD170SportMapActivity.this.getResources().getString(R.string.text_qianka)));
                    } else if (SportConst.TIME_GOAL.equalsIgnoreCase(sportStatus)) {
                        int i = Integer.parseInt(sportValue);
                        // Seconds against minutes × 60 with integer division, e.g. 900 s of a 30
                        // minute goal gives 90000 / 30 / 60 = 50.
                        int progress = sportDuration * 100 / i / 60;
                        if (progress < 100) {
                            sport_progress.setProgress(progress);
                        } else {
                            sport_progress.setProgress(100);
                            if (!goalComplete) {
                                goalComplete = true;
                                showGoalCompleteDialog();
                            }
                        }
                        sport_info.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(FD170SportMapActivity.this, sportDuration));
                    }
                    // Both distance cells use the same conversion as sport_info, so all show the
                    // same figure.
                    if (unit == 1) {
                        tv_sport_distances.setText(TextSpannableUtils.createDetailValueForm(FD170SportMapActivity.this, decimalFormat.format(((double) (StepUtil.kmToMiLong(distance)) * 1.0) / 10000), FD170SportMapActivity.this.getResources().getString(R.string.mile)));
                        sport_distance.setText(TextSpannableUtils.createValueForm(FD170SportMapActivity.this, decimalFormat.format(((double) (StepUtil.kmToMiLong(distance)) * 1.0) / 10000), FD170SportMapActivity.this.getResources().getString(R.string.mile)));
                    } else {
                        tv_sport_distances.setText(TextSpannableUtils.createDetailValueForm(FD170SportMapActivity.this, decimalFormat.format(((double) distance * 1.0) / 10000), FD170SportMapActivity.this.getResources().getString(R.string.kilometre)));
                        sport_distance.setText(TextSpannableUtils.createValueForm(FD170SportMapActivity.this, decimalFormat.format(((double) distance * 1.0) / 10000), FD170SportMapActivity.this.getResources().getString(R.string.kilometre)));
                    }

                    // With isAppSport, cycling shows distance divided by sportDuration, and other
                    // sports turn currentSpeed into a pace of 3600 / currentSpeed seconds, e.g. 12
                    // gives 300.
                    if (isAppSport) {
                        if (sportType == SportConst.SPORT_CYCLE) {
                            double pace = 0;
                            if (sportDuration != 0) {
                                pace = (distance * 1.0) / sportDuration;
                            }
                            if (unit == 1) {
                                tv_sport_pace.setText(TextSpannableUtils.createDetailValueForm(FD170SportMapActivity.this, decimalFormat.format(StepUtil.kmToMiDouble(pace)), FD170SportMapActivity.this.getResources().getString(R.string.text_unit_mh)));
                            } else {
                                tv_sport_pace.setText(TextSpannableUtils.createDetailValueForm(FD170SportMapActivity.this, decimalFormat.format(pace), FD170SportMapActivity.this.getResources().getString(R.string.text_unit_kh)));
                            }
                        } else {
                            if (currentSpeed == 0) {
                                tv_sport_pace.setText(ToolUtils.timeToPace(0));
                            } else {
                                tv_sport_pace.setText(ToolUtils.timeToPace((int) (3600.0F / currentSpeed)));
                            }
                        }
                    } else {
                        // With band data, nothing here changes until a sample has arrived.
                        if (sportChartInfo != null) {
                            if (sportType == SportConst.SPORT_CYCLE) {
                                if (unit == 1) {
                                    // Cycling shows speed / 1000 once a sample has set speed, e.g.
                                    // 18500 becomes "18.50"; until then the sample's pace is
                                    // converted through ToolUtils.
                                    if (speed == -1) {
                                        tv_sport_pace.setText(TextSpannableUtils.createDetailValueForm(FD170SportMapActivity.this, ToolUtils.paceToSpeedMile(sportChartInfo.getPace()), FD170SportMapActivity.this.getResources().getString(R.string.text_unit_mh)));
                                    } else {
                                        tv_sport_pace.setText(TextSpannableUtils.createDetailValueForm(FD170SportMapActivity.this, decimalFormat.format(StepUtil.kmToMiDouble(speed / 1000.0)), FD170SportMapActivity.this.getResources().getString(R.string.text_unit_mh)));
                                    }
                                } else {
                                    if (speed == -1) {
                                        tv_sport_pace.setText(TextSpannableUtils.createDetailValueForm(FD170SportMapActivity.this, ToolUtils.paceToSpeed(sportChartInfo.getPace()), FD170SportMapActivity.this.getResources().getString(R.string.text_unit_kh)));
                                    } else {
                                        tv_sport_pace.setText(TextSpannableUtils.createDetailValueForm(FD170SportMapActivity.this, decimalFormat.format(speed / 1000.0), FD170SportMapActivity.this.getResources().getString(R.string.text_unit_kh)));
                                    }
                                }
                            } else {
                                if (unit == 1) {
                                    // Seconds per kilometre divided by 0.6213712 gives seconds per
                                    // mile, e.g. 300 becomes 482.
                                    tv_sport_pace.setText(ToolUtils.timeToPace((int) (sportChartInfo.getPace() / 0.6213712)) + getString(R.string.pace_unit_mi));
                                } else
                                    tv_sport_pace.setText(ToolUtils.timeToPace(sportChartInfo.getPace()) + getString(R.string.pace_unit));
                            }

                            // The sample heart rate goes into tv_sport_cal, shown as "--" when it
                            // is 0.
                            int hr = sportChartInfo.getHr();
                            tv_sport_cal.setText((hr == 0 ? "--" : hr) + FD170SportMapActivity.this.getResources().getString(R.string.text_unit2));
                        }
                    }
            }
        }
    };

    @Override
    public void onAnimationEnd(Animation animation) {
        // 动画结束后要做的工作写在这里
        tv_321go.clearAnimation();
        // Replays with no offset for the 2, 1 and GO steps; at 0 it also queues
        // handler_start_activity one second later, replacing any copy already queued.
        if (i == 2) {
            anim321.setStartOffset(0);
            tv_321go.startAnimation(anim321);
            tv_321go.setAlpha(0);
        } else if (i == 1) {
            anim321.setStartOffset(0);
            tv_321go.startAnimation(anim321);
            tv_321go.setAlpha(0);
        } else if (i == 0) {
            anim321.setStartOffset(0);
            tv_321go.startAnimation(anim321);
            tv_321go.setAlpha(0);
            mHandler.removeMessages(handler_start_activity);
            mHandler.sendEmptyMessageDelayed(handler_start_activity, 1000);
        }
        if (i == 3 || i == 2 || i == 1) {
            tv_321go.setText("" + i);
        } else if (i == 0) {
            tv_321go.setText("GO");
        } else if (i == -1) {
            tv_321go.setAlpha(0);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        //重复
    }

    @Override
    public void updateView(BleEventImp bleEventImp, String macId, Object... objects) {
        // Status 1 means the band started: the session runs on band data, the tick starts after 50
        // ms, the disconnect dialog is disabled and the end dialog closes. Statuses 2 and 3 pause
        // and resume as band actions, 4 ends the session, and other values or payload sizes are
        // ignored.
        if (FD170BleEvent.RUN_STATUS == bleEventImp) {
            if (objects != null && objects.length == 1) {
                int status = (int) objects[0];
                if (status == 1) {
                    isAppSport = false;
                    isStartSport = true;
                    // Any queued tick is dropped before the 50 ms one, so only one chain runs.
                    mHandler.removeMessages(handler_sport_time);
                    mHandler.sendEmptyMessageDelayed(handler_sport_time, 50);
                    if (sportDialog != null && sportDialog.isShowing()) {
                        sportDialog.dismiss();
                    }
                } else if (status == 2) {
                    pauseSport(false);
                    if (sportDialog != null && sportDialog.isShowing()) {
                        sportDialog.dismiss();
                    }
                } else if (status == 3) {
                    continueSport(false);
                    if (sportDialog != null && sportDialog.isShowing()) {
                        sportDialog.dismiss();
                    }
                } else if (status == 4) {
                    endSport(false);
                }
            }
        } else if (FD170BleEvent.RUN_REAL_DATA == bleEventImp) {
            // Payload order: sample, band duration, distance, steps, calories, speed; a null
            // sample skips only the heart-rate bookkeeping.
            if (objects != null && objects.length == 6) {
                sportChartInfo = (SportChartInfo) objects[0];
                if (sportChartInfo != null) {
                    sportChartInfo.setBt_time(startTime);
                    sportChartInfoList.add(sportChartInfo);

                    int hr = sportChartInfo.getHr();
                    // Zones are tested in rising order of their lower bounds. A rate below
                    // warmUpDown lands in no zone. A rate above maxHr lands in no zone but still raises
                    // totalHRNum, which lowers every zone's share.
                    if (hr < fatBurningDown) {
                        if (hr >= warmUpDown) {
                            warmUp++;
                        }
                    } else if (hr < aerobicDown) {
                        fatBurning++;
                    } else if (hr < anaerobicDown) {
                        aerobic++;
                    } else if (hr < limitValueDown) {
                        anaerobic++;
                    } else if (hr <= maxHr) {
                        limitValue++;
                    }
                    totalHRNum++;
                }
                // Items 1 to 4 must be boxed Long values and item 5 an Integer, or these casts
                // throw ClassCastException.
                wristDuration = (long) objects[1];
                distance = (long) objects[2];
                // Same split rule as the refresh step, except that pointIndex is the list size
                // rather than size − 1 and the mac comes from the event.
                if (distance >= (paceIndex - 1) * 10000 + 9950) {
                    SportPace1Info pace1Info = new SportPace1Info();
                    pace1Info.setPaceIndex(paceIndex);
                    pace1Info.setDistance(paceIndex);
                    pace1Info.setDistanceTail(1000);
                    pace1Info.setUnit(1);
                    pace1Info.setBt_mac(macId);
                    pace1Info.setIsupload(0);
                    pace1Info.setBt_time(startTime);
                    int pace = (sportDuration - perKmPace);
                    pace1Info.setPace(pace);
                    if (mPointsList != null && mPointsList.size() > 0) {
                        pace1Info.setPointIndex(mPointsList.size());
                    }
                    pace1InfoList.add(pace1Info);
                    perKmPace = sportDuration;
                    paceIndex++;
                    int min = pace / 60;
                    int sec = pace % 60;
                    startAuto(AppConfig.mContext.getResources().getString(R.string.text_sport_time_last) + min + getResources().getString(R.string.text_min) + sec + getResources().getString(R.string.text_miao));
                }
                step = (long) objects[3];
                cal = (long) objects[4];
                speed = (int) objects[5];
                // When the band is ahead the timer jumps to its value and the next tick is pushed
                // a full second out, so the count does not jump and then add one straight away.
                if (sportDuration < wristDuration) {
                    sportDuration = (int) wristDuration;
                    mHandler.removeMessages(handler_sport_time);
                    mHandler.sendEmptyMessageDelayed(handler_sport_time, 1000);
                }
                // The refresh runs for every sample, not only on ticks.
                mHandler.sendEmptyMessage(handler_refresh_ui);
            }
        } else if (FD170BleEvent.STATE_CONNECTED == bleEventImp) {
            // After a reconnect the band is told the current state again: action 3 with switch 1
            // while running, action 2 with switch 0 while paused, unless isAppSport.
            if (sportState == SportConst.SPORT_STATE_START) {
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
            // A disconnect before the band confirmed the start opens a dialog whose only button
            // closes the screen; later disconnects are ignored here.
            if (!isStartSport)
                showDisconnectDialog();
        }
    }

    private void showDisconnectDialog() {
        // Reuses the two-button layout with one button: the end button and the divider are hidden,
        // the cancel button becomes Close, and touches outside do not close it.
        View inflate = LayoutInflater.from(this).inflate(R.layout.fd170_dialog_sport_base, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView contentTv = (TextView) inflate.findViewById(R.id.sport_dialog_content_tv);
        contentTv.setText(getResources().getString(R.string.dialog_ble_disconnect));
        TextView sport_cover_tv = (TextView) inflate.findViewById(R.id.dialog_sport_again_tv);
        sport_cover_tv.setVisibility(View.GONE);
        inflate.findViewById(R.id.dialog_line_view).setVisibility(View.GONE);
        TextView sport_again_tv = (TextView) inflate.findViewById(R.id.dialog_sport_cancel_tv);
        sport_again_tv.setText(getResources().getString(R.string.text_close));
        sport_again_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FD170SportMapActivity.this.finish();
                dialog.dismiss();
            }
        });

    }

    private void sendBleData(int type) {
        // Sends an action code, 1 start, 2 pause, 3 resume or 4 end as its callers use it, with
        // the goal, sport type, startTime and sportDuration. A non-empty sportStatus must be an
        // integer string, or parseInt throws.
        int status = 0;
        if (!TextUtils.isEmpty(sportStatus)) {
            status = Integer.parseInt(sportStatus);
        }

        int value = 0;
        if (!TextUtils.isEmpty(sportValue)) {
            // Goal kind 1 reads the value as a decimal scaled by 1000, e.g. "5.5" becomes 5500;
            // other kinds parse it as an int, and an empty value sends 0.
            if (status == 1) {
                value = (int) (Double.parseDouble(sportValue) * 1000);
            } else {
                value = Integer.parseInt(sportValue);
            }
        }
        FD170DataSendUtil.getInstance().setSportType(type, 2, sportType, status, value, startTime, sportDuration);
    }

    private void startAuto(String content) {
        // Every spoken prompt goes through here, so the sound toggle silences the countdown, the
        // state changes and the split announcements alike.
        if(isSound){
            SpeechUtils.getInstance(this).speakText(content);
        }
    }
}
