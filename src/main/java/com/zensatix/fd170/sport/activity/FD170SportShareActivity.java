/*
 * Builds a shareable summary card for one recorded workout. onCreate reads the unit setting, the
 * map image path and the start time from the intent, then loads the workout totals and the
 * per-sample chart rows through FD170SportPresenter. initData fills the header and dispatches on
 * the workout type to showAllData, showCycleData or showIndoorCycleData. Those fill the numbered
 * value slots and call the show*View chart methods, which share the running max/min fields.
 * onClick hands the share_sport_ll container to ShareUtils and checks storage permissions before
 * the general share, and onDestroy deletes the map image once the activity finishes.
 */
package com.zensatix.fd170.sport.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.business.presenter.UserPresenter;
import com.zensatix.common.dialog.PermissionsDialog;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.common.utils.PermissionsUtils;
import com.zensatix.common.utils.ShareUtils;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.common.view.CircleImageView;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.SportChartInfo;
import com.zensatix.fd170.business.entity.db.SportTotalInfo;
import com.zensatix.fd170.business.presenters.FD170SportPresenter;
import com.zensatix.fd170.constant.SportConst;
import com.zensatix.fd170.sport.view.HeartRateProgressView;
import com.zensatix.fd170.sport.view.HeartRateView;
import com.zensatix.fd170.sport.view.PaceDetailsView;
import com.zensatix.fd170.sport.view.StepPaceView;
import com.zensatix.fd170.utils.ToolUtils;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Most values are shown from the stored totals when they are non-zero and are otherwise derived
 * from distance, duration and steps, with zero divisors replaced by fixed zero texts.
 */
public class FD170SportShareActivity extends BaseActivity {

    private ImageView sport_map_track, sport_share_img_1,
            sport_share_img_2, sport_share_img_3, sport_share_img_4, sport_share_img_5, sport_share_img_6,
            sport_share_img_7, sport_share_img_8;
    private CircleImageView user_icon, user_icon_no_track;
    private TextView user_name, user_date, user_name_no_track, user_date_no_track,
            tv_share_sport_type, tv_share_sport_info, sport_share_text_1, sport_share_text_2, sport_share_text_3, sport_share_text_4, sport_share_text_5,
            sport_share_text_6, sport_share_text_7, sport_share_text_8, tv_share_sport_value_1, tv_share_sport_value_2, tv_share_sport_value_3,
            tv_share_sport_value_4, tv_share_sport_value_5, tv_share_sport_value_6, tv_share_sport_value_7, tv_share_sport_value_8;
    private LinearLayout share_sport_ll, sport_share_ll_1, sport_share_ll_2, sport_share_ll_3, sport_share_ll_4;
    private View sport_shard_bg;
    private RelativeLayout user_info_no_track, user_share_info_track;
    private TextView tv_share_avg_hr, tv_share_max_hr, tv_share_limit, tv_share_anaerobic, tv_share_aerobic, tv_share_fat_burning, tv_share_warm_up,
            tv_share_avg_pace, tv_share_fast_pace, tv_share_avg_step_pace, tv_share_max_step_pace, tv_share_avg_speed, tv_share_max_speed,
            tv_share_sport_hr, tv_share_sport_pace, tv_share_sport_step_pace, tv_share_sport_speed;

    private LinearLayout share_sport_heart_rate_ll, share_sport_pace_ll, share_sport_step_pace_ll, share_sport_speed_ll;
    private HeartRateView share_heart_rate_view;
    private HeartRateProgressView share_heart_rate_progress_view;
    private PaceDetailsView share_pace_view;
    private StepPaceView share_step_pace_view, share_speed_view;

    private UserPresenter userPresenter;
    private SportTotalInfo sportTotalInfo;
    private List<SportChartInfo> sportChartInfoList;
    /**
     * Path of the map image from the "sport_map" extra; a null or empty value selects the no-track
     * header in initData and makes onDestroy return without touching the file system.
     */
    private String imgPath = "";

    /**
     * Read from METRIC_BRITISH_SYSTEM; 1 selects mile, mph and inch labels and the StepUtil
     * conversions, and any other value keeps metric units.
     */
    private int unit = 0;
    /**
     * Running extremes for the charts: the maxima start at 0 and only grow, while minHr starts at
     * 250 and minPace at 100000 and only shrink. They are never reset, so each show*View method is
     * meant to run once per activity instance, and minPace keeps 100000 if no sample has a
     * non-zero pace.
     */
    private int maxHr = 0, minHr = 250, maxPace = 0, minPace = (10000 * 10), maxStep = 0, maxSpeed = 0;
    /**
     * Workout start in seconds, used as the key for both presenter lookups.
     */
    private long startTime;
    private FD170SportPresenter sportPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_share_sport);
        // Views are bound first because initData writes into them.
        initView();
        unit = SharedPreferencesBles.getSharedIntData(this, SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
        userPresenter = new UserPresenter(this, this);
        Intent intent = getIntent();
        imgPath = intent.getStringExtra("sport_map");
        // The default is the current time in seconds, so a missing extra looks up a workout that
        // starts now.
        startTime = intent.getLongExtra("sport_start_time", System.currentTimeMillis() / 1000);
        sportPresenter = new FD170SportPresenter(this, this);
        // Totals and chart rows come from the same startTime key; initData dereferences the totals
        // without a null check.
        sportTotalInfo = sportPresenter.getSportTotalInfo(startTime);
        sportChartInfoList = sportPresenter.getSportChartInfoList(startTime);
        // Runs last because it needs unit, userPresenter, imgPath, the totals and the chart list
        // all set above.
        initData();
    }

    private void initView() {
        initTitleBar(R.string.share_title, true, R.drawable.share);
        // Stored in the inherited field; onClick finishes the activity when a view with this id is
        // clicked.
        head_left_iv = findViewById(R.id.head_left_iv);
        // This container is what every share branch in onClick passes to ShareUtils.
        share_sport_ll = findViewById(R.id.share_sport_ll);
        findViewById(R.id.head_rlay);

        // The icon and the label of each share target both route to the same onClick branch.
        findViewById(R.id.iv_share_pyq).setOnClickListener(this);
        findViewById(R.id.tv_share_pyq).setOnClickListener(this);
        findViewById(R.id.iv_share_wechat).setOnClickListener(this);
        findViewById(R.id.tv_share_wechat).setOnClickListener(this);
        findViewById(R.id.iv_share_qq).setOnClickListener(this);
        findViewById(R.id.tv_share_qq).setOnClickListener(this);

        user_share_info_track = findViewById(R.id.user_share_info_track);
        sport_map_track = findViewById(R.id.sport_map_track);
        user_icon = findViewById(R.id.user_icon);
        user_name = findViewById(R.id.user_name);
        user_date = findViewById(R.id.user_date);
        sport_shard_bg = findViewById(R.id.sport_shard_bg);

        user_info_no_track = findViewById(R.id.user_info_no_track);
        user_icon_no_track = findViewById(R.id.user_icon_no_track);
        user_name_no_track = findViewById(R.id.user_name_no_track);
        user_date_no_track = findViewById(R.id.user_date_no_track);

        tv_share_sport_type = findViewById(R.id.tv_share_sport_type);
        tv_share_sport_info = findViewById(R.id.tv_share_sport_info);

        sport_share_ll_1 = findViewById(R.id.sport_share_ll_1);
        sport_share_ll_2 = findViewById(R.id.sport_share_ll_2);
        sport_share_ll_3 = findViewById(R.id.sport_share_ll_3);
        sport_share_ll_4 = findViewById(R.id.sport_share_ll_4);
        sport_share_img_1 = findViewById(R.id.sport_share_img_1);
        sport_share_text_1 = findViewById(R.id.sport_share_text_1);
        tv_share_sport_value_1 = findViewById(R.id.tv_share_sport_value_1);
        sport_share_img_2 = findViewById(R.id.sport_share_img_2);
        sport_share_text_2 = findViewById(R.id.sport_share_text_2);
        tv_share_sport_value_2 = findViewById(R.id.tv_share_sport_value_2);
        sport_share_img_3 = findViewById(R.id.sport_share_img_3);
        sport_share_text_3 = findViewById(R.id.sport_share_text_3);
        tv_share_sport_value_3 = findViewById(R.id.tv_share_sport_value_3);
        sport_share_img_4 = findViewById(R.id.sport_share_img_4);
        sport_share_text_4 = findViewById(R.id.sport_share_text_4);
        tv_share_sport_value_4 = findViewById(R.id.tv_share_sport_value_4);
        sport_share_img_5 = findViewById(R.id.sport_share_img_5);
        sport_share_text_5 = findViewById(R.id.sport_share_text_5);
        tv_share_sport_value_5 = findViewById(R.id.tv_share_sport_value_5);
        sport_share_img_6 = findViewById(R.id.sport_share_img_6);
        sport_share_text_6 = findViewById(R.id.sport_share_text_6);
        tv_share_sport_value_6 = findViewById(R.id.tv_share_sport_value_6);
        sport_share_img_7 = findViewById(R.id.sport_share_img_7);
        sport_share_text_7 = findViewById(R.id.sport_share_text_7);
        tv_share_sport_value_7 = findViewById(R.id.tv_share_sport_value_7);
        sport_share_img_8 = findViewById(R.id.sport_share_img_8);
        sport_share_text_8 = findViewById(R.id.sport_share_text_8);
        tv_share_sport_value_8 = findViewById(R.id.tv_share_sport_value_8);

        share_sport_heart_rate_ll = findViewById(R.id.share_sport_heart_rate_ll);
        tv_share_avg_hr = findViewById(R.id.tv_share_avg_hr);
        tv_share_max_hr = findViewById(R.id.tv_share_max_hr);
        share_heart_rate_view = findViewById(R.id.share_heart_rate_view);
        share_heart_rate_progress_view = findViewById(R.id.share_heart_rate_progress_view);
        tv_share_limit = findViewById(R.id.tv_share_limit);
        tv_share_anaerobic = findViewById(R.id.tv_share_anaerobic);
        tv_share_aerobic = findViewById(R.id.tv_share_aerobic);
        tv_share_fat_burning = findViewById(R.id.tv_share_fat_burning);
        tv_share_warm_up = findViewById(R.id.tv_share_warm_up);

        share_sport_pace_ll = findViewById(R.id.share_sport_pace_ll);
        tv_share_avg_pace = findViewById(R.id.tv_share_avg_pace);
        tv_share_fast_pace = findViewById(R.id.tv_share_fast_pace);
        share_pace_view = findViewById(R.id.share_pace_view);

        share_sport_step_pace_ll = findViewById(R.id.share_sport_step_pace_ll);
        tv_share_avg_step_pace = findViewById(R.id.tv_share_avg_step_pace);
        tv_share_max_step_pace = findViewById(R.id.tv_share_max_step_pace);
        share_step_pace_view = findViewById(R.id.share_step_pace_view);

        share_sport_speed_ll = findViewById(R.id.share_sport_speed_ll);
        tv_share_avg_speed = findViewById(R.id.tv_share_avg_speed);
        tv_share_max_speed = findViewById(R.id.tv_share_max_speed);
        share_speed_view = findViewById(R.id.share_speed_view);

        tv_share_sport_hr = findViewById(R.id.tv_share_sport_hr);
        tv_share_sport_pace = findViewById(R.id.tv_share_sport_pace);
        tv_share_sport_step_pace = findViewById(R.id.tv_share_sport_step_pace);
        tv_share_sport_speed = findViewById(R.id.tv_share_sport_speed);


    }

    private void initData() {
        // TextUtils.isEmpty also covers a null extra.
        if (!TextUtils.isEmpty(imgPath)) {
            File file = new File(imgPath);
            // The bitmap is decoded only when the file exists, but the track header is shown
            // whenever a path was given, so a path to a missing file shows that header with an
            // empty map.
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                sport_map_track.setImageBitmap(bitmap);
            }
            user_share_info_track.setVisibility(View.VISIBLE);
            user_info_no_track.setVisibility(View.GONE);
        } else {
            user_share_info_track.setVisibility(View.GONE);
            user_info_no_track.setVisibility(View.VISIBLE);
        }

        // Only the pace and speed chart titles depend on the unit; the heart-rate and cadence
        // titles below are the same for both systems.
        if (unit == 1) {
            String value_1 = getResources().getString(R.string.sport_chart_pace_unit_mi);
            String title_1 = getResources().getString(R.string.pace);
            tv_share_sport_pace.setText(TextSpannableUtils.createSportChartValueForm(this, title_1, value_1));

            String value_2 = getResources().getString(R.string.sport_chart_speed_unit_mi);
            String title_2 = getResources().getString(R.string.sport_speed);
            tv_share_sport_speed.setText(TextSpannableUtils.createSportChartValueForm(this, title_2, value_2));
        } else {
            String value_1 = getResources().getString(R.string.sport_chart_pace_unit);
            String title_1 = getResources().getString(R.string.pace);
            tv_share_sport_pace.setText(TextSpannableUtils.createSportChartValueForm(this, title_1, value_1));

            String value_2 = getResources().getString(R.string.sport_chart_speed_unit);
            String title_2 = getResources().getString(R.string.sport_speed);
            tv_share_sport_speed.setText(TextSpannableUtils.createSportChartValueForm(this, title_2, value_2));
        }

        String title_3 = getResources().getString(R.string.sport_hr);
        String value_3 = getResources().getString(R.string.sport_chart_hr_uint);
        tv_share_sport_hr.setText(TextSpannableUtils.createSportChartValueForm(this, title_3, value_3));

        String title_4 = getResources().getString(R.string.cadence);
        String value_4 = getResources().getString(R.string.sport_chart_step_pace_unit);
        tv_share_sport_step_pace.setText(TextSpannableUtils.createSportChartValueForm(this, title_4, value_4));

        // The header date is the moment the screen opens, formatted with text_time_format1, not
        // the workout start time.
        String time = DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), getResources().getString(R.string.text_time_format1));
        user_date.setText(time);
        user_date_no_track.setText(time);
        UserInfo userInfo = userPresenter.getUserInfo();
        if (userInfo != null) {
            // Falls back to the account number when the user name is empty.
            user_name.setText(CommonUtils.isEmtype(userInfo.getUserName()) ? userInfo.getNumber() : userInfo.getUserName());
            user_name_no_track.setText(CommonUtils.isEmtype(userInfo.getUserName()) ? userInfo.getNumber() : userInfo.getUserName());
            if (!CommonUtils.isEmtype(userInfo.getIcon())) {
                // Icon values without "http" are treated as relative and get the
                // http_setting_resource string prefixed.
                String url = userInfo.getIcon().contains("http") ? userInfo.getIcon() : getString(R.string.http_setting_resource) + userInfo.getIcon();
                // This load bypasses both the memory and disk caches, so the track header avatar
                // is fetched afresh each time. Both listeners return false, so after the toast
                // Glide still applies the avatar error drawable.
                Glide.with(this).load(url)
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                Toast.makeText(FD170SportShareActivity.this, AppConfig.mContext.getResources().getString(com.zensatix.common.R.string.get_head_failure), Toast.LENGTH_LONG).show();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(com.zensatix.common.R.drawable.avatar)
                        .error(com.zensatix.common.R.drawable.avatar)
                        .dontAnimate()
                        .into(user_icon);

                // Same image for the no-track header, but with Glide's default caching; only one
                // header is visible, yet both are loaded.
                Glide.with(this).load(url)
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                Toast.makeText(FD170SportShareActivity.this, AppConfig.mContext.getResources().getString(com.zensatix.common.R.string.get_head_failure), Toast.LENGTH_LONG).show();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .placeholder(com.zensatix.common.R.drawable.avatar)
                        .error(com.zensatix.common.R.drawable.avatar)
                        .dontAnimate()
                        .into(user_icon_no_track);

            }

        }
        // Outdoor and indoor running and walking get the full panel, outdoor cycling the cycle
        // panel, and indoor cycling, rowing, elliptical, free training and any unknown type the
        // calorie panel, with unknown types labelled as free training.
        int type = sportTotalInfo.getType();
        if (type == SportConst.SPORT_OUTDOOR_RUN) {
            tv_share_sport_type.setText(getString(R.string.activity_mr_outdoor_running));
            showAllData();
        } else if (type == SportConst.SPORT_INDOOR_RUN) {
            tv_share_sport_type.setText(getString(R.string.activity_mr_indoor_running));
            showAllData();
        } else if (type == SportConst.SPORT_OUTDOOR_WALK) {
            tv_share_sport_type.setText(getString(R.string.activity_mr_outdoor_walk));
            showAllData();
        } else if (type == SportConst.SPORT_CYCLE) {
            tv_share_sport_type.setText(getString(R.string.activity_mr_outdoor_riding));
            showCycleData();
        } else if (type == SportConst.SPORT_INDOOR_WALK) {
            tv_share_sport_type.setText(getString(R.string.activity_mr_indoor_walk));
            showAllData();
        } else if (type == SportConst.SPORT_INDOOR_CYCLE) {
            tv_share_sport_type.setText(getString(R.string.activity_mr_indoor_riding));
            showIndoorCycleData();
        } else if (type == SportConst.SPORT_ROWING_MACHINE) {
            tv_share_sport_type.setText(getString(R.string.activity_mr_rowing));
            showIndoorCycleData();
        } else if (type == SportConst.SPORT_OTHER_TYPE) {
            tv_share_sport_type.setText(getString(R.string.activity_mr_free_training));
            showIndoorCycleData();
        } else if (type == SportConst.SPORT_ELLIPTICAL_MACHINE) {
            tv_share_sport_type.setText(getString(R.string.activity_mr_elliptical_machine));
            showIndoorCycleData();
        } else {
            tv_share_sport_type.setText(getString(R.string.activity_mr_free_training));
            showIndoorCycleData();
        }
    }

    /**
     * Slot use here: 1 duration, 2 calories, 3 pace, 4 speed, 5 cadence, 6 stride, 7 steps, 8
     * average heart rate.
     */
    private void showAllData() {
        long distance = sportTotalInfo.getDistance();
        // Locale.US symbols force '.' as the decimal separator and "0.00" keeps two decimals, so
        // 12000 m shows as "12.00".
        DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        if (unit == 1) {
            // For miles the metre value is converted by kmToMiLong before the division by 1000.
            tv_share_sport_info.setText(TextSpannableUtils.createValue50Form(this, decimalFormat.format((double) StepUtil.kmToMiLong(distance) / 1000), getResources().getString(R.string.mile)));
        } else {
            tv_share_sport_info.setText(TextSpannableUtils.createValue50Form(this, decimalFormat.format((double) distance / 1000), getResources().getString(R.string.kilometre)));
        }

        long duration = sportTotalInfo.getDuration();
        // Duration is cast to int for the shared duration formatter.
        tv_share_sport_value_1.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(this, (int) duration));

        long calorie = sportTotalInfo.getCalories();
        tv_share_sport_value_2.setText(calorie + getResources().getString(R.string.text_qianka));

        sportTotalInfo.getSource();
        int pace = 0;
        long averPace = sportTotalInfo.getAverPace();
        // A stored average pace wins; otherwise pace is derived from duration and distance, and
        // zero distance shows timeToPace(0) instead of dividing by zero.
        if (averPace != 0) {
            if (unit == 1) {
                tv_share_sport_value_3.setText(ToolUtils.timeToPace((int) StepUtil.paceToBritish(averPace)) + getResources().getString(R.string.pace_unit_mi));
            } else {
                tv_share_sport_value_3.setText(ToolUtils.timeToPace((int) averPace) + getResources().getString(R.string.pace_unit));
            }
        } else {
            if (distance != 0) {
                // Seconds per kilometre with long division, so 1500 s over 3000 m gives 500; the
                // imperial branch converts this metric pace.
                pace = (int) (duration * 1000 / distance);
                if (unit == 1) {
                    tv_share_sport_value_3.setText(ToolUtils.timeToPace((int) StepUtil.paceToBritish(pace)) + getResources().getString(R.string.pace_unit_mi));
                } else {
                    tv_share_sport_value_3.setText(ToolUtils.timeToPace(pace) + getResources().getString(R.string.pace_unit));
                }
            } else {
                if (unit == 1) {
                    tv_share_sport_value_3.setText(ToolUtils.timeToPace(0) + getResources().getString(R.string.pace_unit_mi));
                } else {
                    tv_share_sport_value_3.setText(ToolUtils.timeToPace(0) + getResources().getString(R.string.pace_unit));
                }
            }
        }

        long step = sportTotalInfo.getStep();
        tv_share_sport_value_7.setText(sportTotalInfo.getStep() + getResources().getString(R.string.text_step));

        // No rounding mode is set on this format, so DecimalFormat's default HALF_EVEN applies
        // here, unlike the HALF_UP distance format.
        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        double speed = 0.0;
        // The stored average speed is divided by 1000 to get km/h before formatting or the mile
        // conversion.
        if (sportTotalInfo.getAverSpeed() != 0) {
            if (unit == 1) {
                tv_share_sport_value_4.setText(df.format(StepUtil.kmToMiDouble((double) sportTotalInfo.getAverSpeed() / 1000)) + getResources().getString(R.string.text_unit_mh));
            } else {
                tv_share_sport_value_4.setText(df.format((double) sportTotalInfo.getAverSpeed() / 1000) + getResources().getString(R.string.text_unit_kh));
            }
        } else {
            if (duration != 0) {
                // Metres per second times 3.6 gives km/h: 6000 m over 1800 s is 12.0, shown as
                // "12.00".
                speed = distance * 3.6 / duration;
                if (unit == 1) {
                    tv_share_sport_value_4.setText(df.format(StepUtil.kmToMiDouble(speed)) + getResources().getString(R.string.text_unit_mh));
                } else {
                    tv_share_sport_value_4.setText(df.format(speed) + getResources().getString(R.string.text_unit_kh));
                }
            } else {
                if (unit == 1) {
                    // Concatenating the double 0.0 yields "0.0", so this zero case shows one
                    // decimal rather than two.
                    tv_share_sport_value_4.setText(0.0 + getResources().getString(R.string.text_unit_mh));
                } else {
                    tv_share_sport_value_4.setText(0.0 + getResources().getString(R.string.text_unit_kh));
                }
            }
        }

        // Zero steps uses fixed zero strings to avoid dividing by zero.
        if (step == 0) {
            if (unit == 1) {
                tv_share_sport_value_6.setText(getResources().getString(R.string.text_zero_inch));
            } else {
                tv_share_sport_value_6.setText(getResources().getString(R.string.text_zero_cm));
            }
        } else {
            if (unit == 1) {
                // Stride in centimetres per step with long division: 6000 m over 8000 steps gives
                // 600000 / 8000 = 75 cm, and the inch value is converted from that centimetre
                // figure.
                tv_share_sport_value_6.setText(StepUtil.cmToInch((distance * 100) / step) + getResources().getString(R.string.text_inch));
            } else {
                tv_share_sport_value_6.setText(((distance * 100) / step) + getResources().getString(R.string.text_cm));
            }
        }


        int step_pace = sportTotalInfo.getAverStepPace();
        int cadence = 0;
        // A stored average cadence wins; otherwise steps per minute is step * 60 / duration, so
        // 8000 steps over 1800 s gives 480000 / 1800 = 266 after truncation.
        if (step_pace != 0) {
            tv_share_sport_value_5.setText(step_pace + getResources().getString(R.string.step_pace_unit));
        } else {
            if (duration == 0) {
                tv_share_sport_value_5.setText("0" + getResources().getString(R.string.step_pace_unit));
            } else {
                cadence = (int) ((step * 60) / duration);
                tv_share_sport_value_5.setText(cadence + getResources().getString(R.string.step_pace_unit));
            }
        }

        // Average heart rate comes straight from the totals with no fallback.
        tv_share_sport_value_8.setText(sportTotalInfo.getHr() + getResources().getString(R.string.text_unit2));

        // Charts are drawn only when there is at least one sample; the speed panel is hidden
        // because this layout shows pace and cadence instead. With an empty list the panels keep
        // the visibility the layout gives them.
        if (sportTotalInfo != null) {
            if (sportChartInfoList != null && sportChartInfoList.size() > 0) {
                showHrView(sportChartInfoList);
                showPaceView(sportChartInfoList);
                showStepPaceView(sportChartInfoList);
                share_sport_speed_ll.setVisibility(View.GONE);
            }
        } else {
            share_sport_heart_rate_ll.setVisibility(View.GONE);
            share_sport_pace_ll.setVisibility(View.GONE);
            share_sport_step_pace_ll.setVisibility(View.GONE);
            share_sport_speed_ll.setVisibility(View.GONE);
        }
    }

    /**
     * Cycling keeps the distance headline but always in kilometres, and reuses slots 3 and 4 for
     * average speed and average heart rate with their own icons and labels.
     */
    private void showCycleData() {
        if (sportTotalInfo != null) {
            // Rows 3 and 4 are hidden before their slots are refilled below.
            sport_share_ll_3.setVisibility(View.GONE);
            sport_share_ll_4.setVisibility(View.GONE);
            long distance = sportTotalInfo.getDistance();

            DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);

            tv_share_sport_info.setText(TextSpannableUtils.createValue50Form(this, decimalFormat.format((double) distance / 1000), getResources().getString(R.string.kilometre)));
            long duration = sportTotalInfo.getDuration();
            tv_share_sport_value_1.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(this, (int) duration));
            long calorie = sportTotalInfo.getCalories();
            tv_share_sport_value_2.setText(calorie + getResources().getString(R.string.text_qianka));

            sport_share_img_3.setImageResource(R.drawable.speed11);
            sport_share_text_3.setText(R.string.sport_average_speed);

            DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
            double speed = 0.0;
            if (sportTotalInfo.getAverSpeed() != 0) {
                if (unit == 1) {
                    tv_share_sport_value_3.setText(df.format(StepUtil.kmToMiDouble((double) sportTotalInfo.getAverSpeed() / 1000)) + getResources().getString(R.string.text_unit_mh));
                } else {
                    tv_share_sport_value_3.setText(df.format((double) sportTotalInfo.getAverSpeed() / 1000) + getResources().getString(R.string.text_unit_kh));
                }
            } else {
                if (duration != 0) {
                    // The long division by 10 then multiplication by 10 drops the last metre digit
                    // before converting: 12345 m over 3600 s becomes 12340 * 3.6 / 3600 = 12.34
                    // km/h, and the mile branch converts that km/h figure.
                    speed = distance / 10 * 10 * 3.6 / duration;
                    if (unit == 1) {
                        speed = StepUtil.kmToMiDouble(speed);
                        tv_share_sport_value_3.setText(df.format(speed) + getResources().getString(R.string.text_unit_mh));
                    } else {
                        tv_share_sport_value_3.setText(df.format(speed) + getResources().getString(R.string.text_unit_kh));
                    }
                } else {
                    if (unit == 1) {
                        tv_share_sport_value_3.setText(0.0 + getResources().getString(R.string.text_unit_mh));
                    } else {
                        tv_share_sport_value_3.setText(0.0 + getResources().getString(R.string.text_unit_kh));
                    }
                }
            }

            sport_share_img_4.setImageResource(R.drawable.xinlv);
            sport_share_text_4.setText(R.string.sport_average_hr);

            tv_share_sport_value_4.setText(sportTotalInfo.getHr() + getResources().getString(R.string.text_unit2));

            // Only the heart-rate and speed charts apply to cycling, so the pace and cadence
            // panels are hidden.
            if (sportChartInfoList != null && sportChartInfoList.size() > 0) {
                showHrView(sportChartInfoList);
                showSpeedView(sportChartInfoList);
                share_sport_pace_ll.setVisibility(View.GONE);
                share_sport_step_pace_ll.setVisibility(View.GONE);
            }
        } else {
            // Without totals, all four value rows are hidden.
            sport_share_ll_1.setVisibility(View.GONE);
            sport_share_ll_2.setVisibility(View.GONE);
            sport_share_ll_3.setVisibility(View.GONE);
            sport_share_ll_4.setVisibility(View.GONE);
        }
    }

    /**
     * For indoor and other types the headline is calories instead of distance, slot 2 becomes
     * average heart rate, and only the heart-rate chart can appear.
     */
    private void showIndoorCycleData() {
        if (sportTotalInfo != null) {
            sport_share_ll_2.setVisibility(View.GONE);
            sport_share_ll_3.setVisibility(View.GONE);
            sport_share_ll_4.setVisibility(View.GONE);
            share_sport_pace_ll.setVisibility(View.GONE);
            share_sport_step_pace_ll.setVisibility(View.GONE);
            share_sport_speed_ll.setVisibility(View.GONE);
            long calorie = sportTotalInfo.getCalories();
            tv_share_sport_info.setText(TextSpannableUtils.createValue50Form(this, calorie + "", getResources().getString(R.string.text_qianka)));
            long duration = sportTotalInfo.getDuration();
            tv_share_sport_value_1.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(this, (int) duration));

            sport_share_img_2.setImageResource(R.drawable.xinlv);
            sport_share_text_2.setText(R.string.sport_average_hr);

            tv_share_sport_value_2.setText(sportTotalInfo.getHr() + getResources().getString(R.string.text_unit2));

            // An empty sample list leaves the heart-rate panel as the layout sets it.
            if (sportChartInfoList != null && sportChartInfoList.size() > 0) {
                showHrView(sportChartInfoList);
            }

        } else {
            sport_share_ll_1.setVisibility(View.GONE);
            sport_share_ll_2.setVisibility(View.GONE);
            sport_share_ll_3.setVisibility(View.GONE);
            sport_share_ll_4.setVisibility(View.GONE);
            share_sport_heart_rate_ll.setVisibility(View.GONE);
            share_sport_pace_ll.setVisibility(View.GONE);
            share_sport_step_pace_ll.setVisibility(View.GONE);
            share_sport_speed_ll.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the branches below then act on the view id.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.head_left_iv) {
            finish();
        } else if (id == R.id.iv_share_pyq || id == R.id.tv_share_pyq) {
            // Each share target receives the share_sport_ll container, so the card as laid out is
            // what gets shared.
            ShareUtils.shareToPYQ(share_sport_ll, this);
        } else if (id == R.id.iv_share_wechat || id == R.id.tv_share_wechat) {
            ShareUtils.shareToVX(share_sport_ll, this);
        } else if (id == R.id.iv_share_qq || id == R.id.tv_share_qq) {
            ShareUtils.shareToQQ(share_sport_ll, this);
        } else if (id == R.id.head_right_iv) {
            //分享
            if (PermissionsUtils.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && PermissionsUtils.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE))
                ShareUtils.shareToAll(share_sport_ll, this);
            else {
                // The STORAGE_PERMISSION flag defaults to true and is cleared just before the
                // first request. shouldShowRequestPermissionRationale is also false before any
                // request, so the flag tells that case apart: flag false and no rationale for
                // either permission means the user blocked further prompts, and only the settings
                // dialog is shown.
                if (!SharedPreferencesSet.getSharedBooleanData(this, SharedPreferencesSet.STORAGE_PERMISSION, true)
                        && !PermissionsUtils.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && !PermissionsUtils.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    //权限被禁止，只能手动打开
                    PermissionsUtils.showPermissionDialog(this, AppConfig.mContext.getResources().getString(R.string.dialog_open_storage_permissions));
                    // Returning here keeps a blocked permission from being requested again.
                    return;
                }
                // Cleared before requesting so a later denial can be recognised by the check
                // above.
                SharedPreferencesSet.setSharedBooleanData(this, SharedPreferencesSet.STORAGE_PERMISSION, false);
                // The explanation dialog is shown together with the system request; the share
                // itself is not started in this branch.
                PermissionsDialog.show(this, getString(R.string.welcome_2_4) + "\n" + getString(R.string.welcome_2_5));
                PermissionsUtils.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
            }
        }
    }

    /**
     * The highest sampled cadence sets the chart range; when every sample is zero the cadence
     * panel is hidden instead of drawing an empty chart.
     */
    private void showStepPaceView(List<SportChartInfo> sportChartInfoList) {

        if (sportTotalInfo != null) {
            long timeStamp = sportTotalInfo.getDuration();
            long step = sportTotalInfo.getStep();
            sportTotalInfo.getSource();
            for (int i = 0; i < sportChartInfoList.size(); i++) {
                SportChartInfo data = sportChartInfoList.get(i);
                if (data.getStepFrequency() > maxStep) {
                    maxStep = data.getStepFrequency();
                }
            }
            if (maxStep != 0) {
                // The chart colours are fixed ARGB values.
                share_step_pace_view.setColor(0xfff4b60a, 0xaafffcf2);
                share_step_pace_view.setData(sportChartInfoList, 3, maxStep, timeStamp);

                long averStepPace = sportTotalInfo.getAverStepPace();
                // Same fallback as slot 5 in showAllData: stored average first, else step * 60 /
                // duration, else "0" when duration is zero.
                if (averStepPace != 0) {
                    tv_share_avg_step_pace.setText(averStepPace + "");
                } else {
                    if (timeStamp != 0) {
                        int stepFre = (int) ((step * 60) / timeStamp);
                        tv_share_avg_step_pace.setText(stepFre + "");
                    } else {
                        tv_share_avg_step_pace.setText("0");
                    }
                }
                // The maximum shown is the sampled maximum, not a stored value.
                tv_share_max_step_pace.setText(maxStep + "");
            } else {
                share_sport_step_pace_ll.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The highest sampled speed sets the chart range and the maximum label; both are in the same
     * thousandths of km/h as the stored average.
     */
    private void showSpeedView(List<SportChartInfo> sportChartInfoList) {
        if (sportChartInfoList != null && sportChartInfoList.size() > 0) {
            long distance = sportTotalInfo.getDistance();
            long timeStamp = sportTotalInfo.getDuration();
            for (int i = 0; i < sportChartInfoList.size(); i++) {
                SportChartInfo data = sportChartInfoList.get(i);
                //最大速度
                if (data.getSpeed() > maxSpeed) {
                    maxSpeed = data.getSpeed();
                }
            }
            DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            // For source 0 the stored average speed is shown as is, even when it is zero; other
            // sources fall back to the derived value.
            if (sportTotalInfo.getSource() == 0) {
                if (unit == 1) {
                    tv_share_avg_speed.setText(decimalFormat.format(StepUtil.kmToMiDouble((double) sportTotalInfo.getAverSpeed() / 1000)));
                } else {
                    tv_share_avg_speed.setText(decimalFormat.format((double) sportTotalInfo.getAverSpeed() / 1000));
                }
            } else {
                if (sportTotalInfo.getAverSpeed() != 0) {
                    if (unit == 1) {
                        tv_share_avg_speed.setText(decimalFormat.format(StepUtil.kmToMiDouble((double) sportTotalInfo.getAverSpeed() / 1000)));
                    } else {
                        tv_share_avg_speed.setText(decimalFormat.format((double) sportTotalInfo.getAverSpeed() / 1000));
                    }
                } else {
                    if (timeStamp != 0) {
                        // Same metres-per-second to km/h conversion as in showAllData.
                        double speed = distance * 3.6 / timeStamp;
                        if (unit == 1) {
                            tv_share_avg_speed.setText(decimalFormat.format(StepUtil.kmToMiDouble(speed)));
                        } else {
                            tv_share_avg_speed.setText(decimalFormat.format(speed));
                        }
                    } else {
                        // The literal "0.0" keeps the single-decimal zero text used elsewhere.
                        tv_share_avg_speed.setText("0.0");
                    }
                }
            }
            if (unit == 1) {
                // The raw sampled value is converted by kmToMiLong before the division by 1000, as
                // for distance.
                tv_share_max_speed.setText(decimalFormat.format((double) StepUtil.kmToMiLong(maxSpeed) / 1000));
            } else {
                tv_share_max_speed.setText(decimalFormat.format((double) maxSpeed / 1000));
            }

            share_speed_view.setColor(0xff44d7b6, 0xaaf3fdfb);
            share_speed_view.setData(sportChartInfoList, 4, maxSpeed, timeStamp);
        }
    }

    /**
     * A larger pace value means slower, so the smallest non-zero sample is the fastest pace and
     * the largest the slowest.
     */
    private void showPaceView(List<SportChartInfo> sportChartInfoList) {
        if (sportTotalInfo != null) {
            long averPace = sportTotalInfo.getAverPace();
            long distance = sportTotalInfo.getDistance();
            long timeStamp = sportTotalInfo.getDuration();
            int source = sportTotalInfo.getSource();
            for (int i = 0; i < sportChartInfoList.size(); i++) {
                SportChartInfo data = sportChartInfoList.get(i);
                //最大配速
                if (data.getPace() > maxPace) {
                    maxPace = data.getPace();
                }

                //最小配速
                if (data.getPace() < minPace && data.getPace() != 0) {
                    minPace = data.getPace();
                }

            }
            share_pace_view.setColor(0xff44d7b6, 0xaaf3fdfb);
            // The chart range runs from the fastest to the slowest sampled pace, over the workout
            // duration.
            share_pace_view.setData(sportChartInfoList, minPace, maxPace, timeStamp);

            long fastPace = sportTotalInfo.getFastPace();
            int pace = 0;
            // For source 0 both labels come from the stored totals; other sources take the fastest
            // pace from the samples and the average from the totals or the distance/duration
            // fallback.
            if (source == 0) {
                if (unit == 1) {
                    tv_share_avg_pace.setText(ToolUtils.timeToPace((int) StepUtil.paceToBritish(averPace)));
                    tv_share_fast_pace.setText(ToolUtils.timeToPace((int) StepUtil.paceToBritish(fastPace)));
                } else {
                    tv_share_avg_pace.setText(ToolUtils.timeToPace((int) averPace));
                    tv_share_fast_pace.setText(ToolUtils.timeToPace((int) fastPace));
                }
            } else {
                //最快
                if (unit == 1) {
                    // minPace is still 100000 here when no sample had a non-zero pace.
                    tv_share_fast_pace.setText(ToolUtils.timeToPace((int) StepUtil.paceToBritish(minPace)));
                } else {
                    tv_share_fast_pace.setText(ToolUtils.timeToPace(minPace));
                }
                //平均
                if (averPace != 0) {
                    // The unit choice is folded into one expression; the mile branch converts the
                    // stored metric pace.
                    tv_share_avg_pace.setText(ToolUtils.timeToPace((int) (unit == 1 ? StepUtil.paceToBritish(averPace) : averPace)));
                } else {
                    if (distance != 0) {
                        // Seconds per kilometre, duration * 1000 / distance: 1800 over 6000 gives
                        // 300.
                        pace = (int) (timeStamp * 1000 / distance);
                        tv_share_avg_pace.setText(ToolUtils.timeToPace(unit == 1 ? (int) StepUtil.paceToBritish(pace) : pace));
                    } else {
                        tv_share_avg_pace.setText(ToolUtils.timeToPace(0));
                    }
                }
            }
        }
    }

    /**
     * Unlike the pace scan, zero heart-rate samples are not skipped, so any zero sample pulls
     * minHr down to 0.
     */
    private void showHrView(List<SportChartInfo> sportChartInfoList) {
        long source = sportTotalInfo.getSource();
        long timeStamp = sportTotalInfo.getDuration();
        for (int i = 0; i < sportChartInfoList.size(); i++) {
            SportChartInfo data = sportChartInfoList.get(i);
            //最大心率
            if (data.getHr() > maxHr) {
                maxHr = data.getHr();
            }

            //最小心率
            if (data.getHr() < minHr) {
                minHr = data.getHr();
            }

        }

        long limitValue = sportTotalInfo.getLimitValue();
        long anaerobic = sportTotalInfo.getAnaerobic();
        long aerobic = sportTotalInfo.getAerobic();
        long fatBurning = sportTotalInfo.getFatBurning();
        long warmUp = sportTotalInfo.getWarmUp();

        // The progress bar gets the five zone durations in the same order as the labels below.
        share_heart_rate_progress_view.setHrData(limitValue, anaerobic, aerobic, fatBurning, warmUp);

        // Zone durations are in seconds: 0 shows "0", 1 to 59 shows "<1" (45 s reads "<1"), and 60
        // or more goes through formatData2 with 60 before the minute unit.
        if (limitValue == 0) {
            tv_share_limit.setText("0" + getResources().getString(R.string.text_minute));
        } else if (limitValue < 60) {
            tv_share_limit.setText("<1" + getResources().getString(R.string.text_minute));
        } else {
            tv_share_limit.setText(StepUtil.formatData2(limitValue, 60) + getResources().getString(R.string.text_minute));
        }

        if (anaerobic == 0) {
            tv_share_anaerobic.setText("0" + getResources().getString(R.string.text_minute));
        } else if (anaerobic < 60) {
            tv_share_anaerobic.setText("<1" + getResources().getString(R.string.text_minute));
        } else {
            tv_share_anaerobic.setText(StepUtil.formatData2(anaerobic, 60) + getResources().getString(R.string.text_minute));
        }

        if (aerobic == 0) {
            tv_share_aerobic.setText("0" + getResources().getString(R.string.text_minute));
        } else if (aerobic < 60) {
            tv_share_aerobic.setText("<1" + getResources().getString(R.string.text_minute));
        } else {
            tv_share_aerobic.setText(StepUtil.formatData2(aerobic, 60) + getResources().getString(R.string.text_minute));
        }

        if (fatBurning == 0) {
            tv_share_fat_burning.setText("0" + getResources().getString(R.string.text_minute));
        } else if (fatBurning < 60) {
            tv_share_fat_burning.setText("<1" + getResources().getString(R.string.text_minute));
        } else {
            tv_share_fat_burning.setText(StepUtil.formatData2(fatBurning, 60) + getResources().getString(R.string.text_minute));
        }

        if (warmUp == 0) {
            tv_share_warm_up.setText("0" + getResources().getString(R.string.text_minute));
        } else if (warmUp < 60) {
            tv_share_warm_up.setText("<1" + getResources().getString(R.string.text_minute));
        } else {
            tv_share_warm_up.setText(StepUtil.formatData2(warmUp, 60) + getResources().getString(R.string.text_minute));
        }

        // The chart top is the larger of the stored and sampled maxima so every sample fits:
        // stored 170 and sampled 182 give 182.
        share_heart_rate_view.setData(sportChartInfoList, Math.max(sportTotalInfo.getHrMax(), maxHr), minHr, timeStamp);

        tv_share_avg_hr.setText(sportTotalInfo.getHr() + "");

        // For source 0 the stored maximum is shown even when zero; other sources fall back to the
        // sampled maximum when the stored one is zero.
        if (source == 0) {
            tv_share_max_hr.setText(sportTotalInfo.getHrMax() + "");
        } else {
            if (sportTotalInfo.getHrMax() != 0) {
                tv_share_max_hr.setText(sportTotalInfo.getHrMax() + "");
            } else {
                tv_share_max_hr.setText(maxHr + "");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Returns before building a File when there is no path or when the activity is not
        // finishing.
        if (TextUtils.isEmpty(imgPath) || !isFinishing()) {
            return;
        }
        File file = new File(imgPath);
        if (file.exists()) {
            // This activity owns the map image named by the "sport_map" extra and deletes it once
            // it is finishing; a recreated instance (e.g. after rotation) still finds the file.
            file.delete();
        }
    }
}
