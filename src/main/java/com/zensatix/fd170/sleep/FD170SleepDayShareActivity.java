/*
 * Builds a shareable snapshot of one night's sleep from values passed in the intent and from the
 * stored user profile. onCreate reads every extra before initView, because initView formats the
 * date, durations, ring angles and bar chart from those fields. initData then fills in the name
 * and avatar. onClick sends the sharePhotoRL layout to one of three share targets. For the header
 * icon, it does a general share after checking storage permissions, and asks for them when needed.
 */
package com.zensatix.fd170.sleep;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.zensatix.common.BaseInfo;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.business.presenter.UserPresenter;
import com.zensatix.common.dialog.PermissionsDialog;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.common.utils.PermissionsUtils;
import com.zensatix.common.utils.ShareUtils;
import com.zensatix.common.view.CircleImageView;
import com.zensatix.fd170.R;
import com.zensatix.fd170.sleep.view.FD170SleepDayShareView;
import com.zensatix.fd170.sleep.view.FD170SleepRateCircleView;
import com.zensatix.fd170.sleep.view.emtity.FD170SleepDayPart;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.Collection;
import java.util.List;

public class FD170SleepDayShareActivity extends BaseActivity {

    private static final String TAG = "SleepDayShareActivity";

    private RelativeLayout sharePhotoRL;
    private FD170SleepDayShareView shareView;
    private CircleImageView headIv;//头像
    private TextView nameTv;//昵称
    private TextView tvDate;
    /**
     * initView multiplies this by 1000 before formatting it, so the extra is expected in seconds.
     */
    private long currentTimeStap = 0;
    private List<FD170SleepDayPart> sleepDayPartList;
    private UserPresenter userPresenter;
    private TextView totalSleepTv, deepTimeTv, lightTimeTv, soberTimeTv, napTimeTv;
    /**
     * initView may replace this with a five-slot copy when fewer than five labels arrive.
     */
    private String[] xTime;//时间坐标
    /**
     * The duration fields are treated as minutes: getTimeHour and getTimeMin split them by 60.
     */
    private long totalTime = 0;//睡眠总时间
    private long deepTime = 0;//深睡时间
    private long lightTime = 0;//浅睡时间
    private long soberTime = 0;//清醒时间
    private long awakeNum = 0;//被唤醒的次数
    private long napTime = 0;//小睡睡眠
    /**
     * The start and stop labels are handed unchanged to the share view.
     */
    private String startDrawDate;
    private String stopDrawDate;
    private FD170SleepRateCircleView sleepRateCircleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_sleep_day_share);

        headIv = findViewById(R.id.fd170_head_iv);
        nameTv = findViewById(R.id.fd170_tv_name);

        userPresenter = new UserPresenter(this, this);
        Bundle bundle = getIntent().getExtras();
        // All extras are read before initView, which uses them. A missing long reads as 0.
        currentTimeStap = bundle.getLong("currentTimeStap");
        totalTime = bundle.getLong("totalTime");
        LoggerUtil.e(TAG, "=========>" + totalTime);
        deepTime = bundle.getLong("deepTime");
        lightTime = bundle.getLong("lightTime");
        soberTime = bundle.getLong("soberTime");
        awakeNum = bundle.getLong("awakeNum");
        napTime = bundle.getLong("napTime");
        xTime = bundle.getStringArray("xTime");
        sleepDayPartList = bundle.getParcelableArrayList("sleepDayParts");
        startDrawDate = bundle.getString("startDrawDate");
        stopDrawDate = bundle.getString("stopDrawDate");
        initView();
        initData();
    }

    private void initData() {
        // With no stored user, the avatar falls back to the default image and the name is cleared.
        UserInfo info = userPresenter.getUserInfo();
        if (info != null) {
            // An empty user name falls back to the account number.
            nameTv.setText(CommonUtils.isEmtype(info.getUserName()) ? info.getNumber() : info.getUserName());
            if (!CommonUtils.isEmtype(info.getIcon())) {
                // An icon value that does not contain "http" is treated as a path and prefixed
                // with the resource base string.
                String imgUrl = info.getIcon().contains("http") ? info.getIcon() : getString(R.string.http_setting_resource) + info.getIcon();
                Log.i(TAG, "show: imgUrl--->" + imgUrl);
                // Both the memory cache and the disk cache are turned off, so every load fetches
                // the icon again and a changed avatar is never served from a cache.
                Glide.with(this) // 加载图片
                        .load(imgUrl)
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                Toast.makeText(FD170SleepDayShareActivity.this, AppConfig.mContext.getResources().getString(com.zensatix.common.R.string.get_head_failure), Toast.LENGTH_LONG).show();
                                // Returning false lets Glide carry on with its own handling, so
                                // the error drawable is still applied after the toast.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .skipMemoryCache(true)               //  不使用内存缓存
                        .diskCacheStrategy(DiskCacheStrategy.NONE)  // 不使用磁盘缓存
                        .placeholder(com.zensatix.common.R.drawable.avatar)
                        .error(com.zensatix.common.R.drawable.avatar)
                        .dontAnimate()
                        .into(headIv);
            } else {
                headIv.setImageResource(R.drawable.avatar);
            }
        } else {
            headIv.setImageResource(R.drawable.avatar);
            nameTv.setText("");
        }
    }

    private void initView() {
        initTitleBar(R.string.share_title, true, R.drawable.share);

        shareView = findViewById(R.id.fd170_sleep_day_share_view);
        sharePhotoRL = findViewById(R.id.fd170_share_photo_rl);
        findViewById(R.id.fd170_iv_pyq).setOnClickListener(this);
        findViewById(R.id.fd170_iv_vx).setOnClickListener(this);
        findViewById(R.id.fd170_iv_qq).setOnClickListener(this);

        tvDate = findViewById(R.id.fd170_tv_date);
        // Converts the seconds timestamp to milliseconds, then formats it with the
        // text_time_format1 pattern.
        tvDate.setText(DateConvertUtils.convertUTCToUser(currentTimeStap * 1000, getResources().getString(R.string.text_time_format1)));

        totalSleepTv = findViewById(R.id.fd170_tv_sleep_time);
        deepTimeTv = findViewById(R.id.fd170_tv_chart_deep_sleep_data);
        lightTimeTv = findViewById(R.id.fd170_tv_chart_shallow_sleep_data);
        soberTimeTv = findViewById(R.id.fd170_tv_chart_sober_data);
        napTimeTv = findViewById(R.id.tv_chart_nap_sleep_data);
        sleepRateCircleView = findViewById(R.id.fd170_sleep_rate_circle_view);

        String hours = AppConfig.mContext.getResources().getString(R.string.text_hours);
        String minute = AppConfig.mContext.getResources().getString(R.string.text_min);
        //睡眠总时间
        totalSleepTv.setText(String.valueOf(getTimeHour(totalTime)));
        // Example: a totalTime of 450 shows 7 from the line above, then the hours string, then 30,
        // then the minutes string.
        totalSleepTv.append(hours);
        totalSleepTv.append(String.valueOf(getTimeMin(totalTime)));
        totalSleepTv.append(minute);

        //各类睡眠占比
        setTypeAngle();
        //各类睡眠时间
        changeTypeData();
        // The bars and the label padding apply only when segments were passed. Otherwise xTime
        // goes to the view unchanged.
        if (sleepDayPartList != null) {
            //细分睡眠的柱状图
            shareView.setSleepDayParts(sleepDayPartList);
            // Keeps the first and second labels at the two ends and blanks the three middle slots.
            // For example, {"22:00","07:00"} becomes {"22:00","","","","07:00"}. This needs at
            // least two labels.
            if (xTime.length < 5) {//防止后台只传两个时间
                String start = xTime[0];
                String blank = "";
                xTime = new String[]{start, blank, blank, blank, xTime[1]};
            }
        }
        shareView.setSleepTime(xTime);
        shareView.setStartDrawDate(startDrawDate);
        shareView.setStopDrawDate(stopDrawDate);
        // Redraws once after all the setters, so the view paints with the new data.
        shareView.invalidate();
    }

    private int getTimeHour(long data) {
        // Integer division drops the remainder: 450 gives 7.
        return (int) (data / 60);
    }

    private int getTimeMin(long data) {
        // This is the remainder after the whole hours: 450 gives 30.
        return (int) (data % 60);
    }

    /**
     * Each sleep type becomes its share of the ring's 360 degrees. napTime drives the sporadic
     * arc.
     */
    private void setTypeAngle() {
        sleepRateCircleView.setDeepSweepAngle(getTypeAngle(deepTime, totalTime));
        sleepRateCircleView.setShallowSweepAngle(getTypeAngle(lightTime, totalTime));
        sleepRateCircleView.setSoberSweepAngle(getTypeAngle(soberTime, totalTime));
        sleepRateCircleView.setSporadicSweepAngle(getTypeAngle(napTime, totalTime));
        sleepRateCircleView.invalidate();
    }

    private void changeTypeData() {
        deepTimeTv.setText(getTimeHour(deepTime) + AppConfig.mContext.getResources().getString(R.string.text_hours) +
                getTimeMin(deepTime) + AppConfig.mContext.getResources().getString(R.string.text_min));
        lightTimeTv.setText(getTimeHour(lightTime) + AppConfig.mContext.getResources().getString(R.string.text_hours) +
                getTimeMin(lightTime) + AppConfig.mContext.getResources().getString(R.string.text_min));
        // Shows awakeNum followed by the text_ci unit rather than a time. soberTime appears only
        // in the ring.
        soberTimeTv.setText(awakeNum + getResources().getString(R.string.text_ci));
        napTimeTv.setText(getTimeHour(napTime) + AppConfig.mContext.getResources().getString(R.string.text_hours) +
                getTimeMin(napTime) + AppConfig.mContext.getResources().getString(R.string.text_min));
    }

    @Override
    public void onClick(View v) {
        // These are separate ifs rather than else-ifs. The ids differ, so only one action runs per
        // click.
        int id = v.getId();
        if (id == R.id.head_left_iv) {
            finish();
        }
        if (id == R.id.fd170_iv_pyq) {
            // Each share target shares sharePhotoRL, not the whole screen.
            ShareUtils.shareToPYQ(sharePhotoRL, this);
        }
        if (id == R.id.fd170_iv_vx) {
            ShareUtils.shareToVX(sharePhotoRL, this);
        }
        if (id == R.id.fd170_iv_qq) {
            ShareUtils.shareToQQ(sharePhotoRL, this);
        }
        // Both the read and the write storage permissions must be granted before the general share
        // runs.
        if (id == R.id.head_right_iv) {
            //要求手机读写内存权限
            if (PermissionsUtils.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && PermissionsUtils.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ShareUtils.shareToAll(sharePhotoRL, this);
            } else {
                // The default is true, so the very first tap always counts as a first request.
                boolean firstRequest = (boolean) SharedPreferencesSet.getSharedBooleanData(this, SharedPreferencesSet.STORAGE_PERMISSION, true);
                boolean storage = PermissionsUtils.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || PermissionsUtils.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                // Asks for the permissions when this is the first time or when the system says a
                // rationale should be shown. The flag is cleared first, so later refusals fall
                // through to the else branch.
                if (firstRequest || storage) {
                    SharedPreferencesSet.setSharedBooleanData(this, SharedPreferencesSet.STORAGE_PERMISSION, false);
                    PermissionsDialog.show(this, getString(R.string.welcome_2_4)
                            + "\n" + getString(R.string.welcome_2_5));
                    PermissionsUtils.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
                } else {
                    // The permission was refused and no rationale is due, so a dialog about
                    // opening storage permissions is shown instead of a request.
                    PermissionsUtils.showPermissionDialog(this, AppConfig.mContext.getResources().getString(R.string.dialog_open_storage_permissions));
                }
            }
        }
    }

    /**
     * Example: 120 of 480 gives 90 degrees. Converting to float keeps fractions, so 130 of 480
     * gives 97.5.
     */
    private float getTypeAngle(long time, long totalTime) {
        // A zero total returns 0 instead of dividing by zero, which in float would give infinity
        // or NaN.
        if (totalTime != 0)
            return ((float) (time * 360)) / totalTime;
        return 0;
    }

    /**
     * Left empty, so this screen takes no updates through this callback.
     */
    @Override
    public void updataView(int type, long lastDisconnectTime, BaseInfo currentInfo, Collection<? extends BaseInfo> infos, Object... args) {

    }
}
