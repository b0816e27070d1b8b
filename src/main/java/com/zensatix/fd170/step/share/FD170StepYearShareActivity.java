/*
 * Shows one year of step data as a twelve-bar chart with average, highest and total figures, and
 * shares a snapshot of the layout. onCreate reads a start time in seconds from the intent and
 * binds the views. initData then seeds twelve zero-rate entries labelled "1" to "12", requests the
 * year's records and fills in the user's name and avatar. When updataView receives StepSummaryInfo
 * records, it writes each month's rate into the seeded entry at index month minus one and passes
 * the list to StepYearShareView. onClick handles back, share and storage-permission actions.
 */
package com.zensatix.fd170.step.share;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.view.CircleImageView;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.StepSummaryInfo;
import com.zensatix.fd170.business.presenters.FD170StepSummaryPresenter;
import com.zensatix.fd170.step.view.StepYearShareView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

public class FD170StepYearShareActivity extends BaseActivity {
    private static final String TAG = "StepYearShareActivity";
    /**
     * Seconds, not milliseconds: every use multiplies it by 1000. The date range treats it as the
     * first day of the shown year, and it falls back to 0 when the intent carries no extra.
     */
    private long currentTimeStap = 0l;
    private FD170StepSummaryPresenter stepSummaryPresenter;
    private RelativeLayout sharePhotoRL;//截图窗口
    private StepYearShareView shareView;
    private TextView tvDate;
    private TextView tvAveStep, tvMaxStep, tvTotalStep;

    private CircleImageView headIv;
    private TextView nameTv;
    private UserPresenter userPresenter;
    /**
     * Holds exactly timeIntervalNum entries after initData, where index 0 is month 1. updataView
     * indexes it by month without a bounds check, so it must be seeded first.
     */
    private List<ShareYearInfo> shareMonthInfoList = new ArrayList<>();
    private int timeIntervalNum = 12;
    /**
     * maxValue is both the upper axis label and the lowest denominator used to scale bars.
     * minValue is the second labelled level.
     */
    private int maxValue = 20000;
    private int minValue = 10000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_step_year_share);

        headIv = findViewById(R.id.head_iv);
        nameTv = findViewById(R.id.tv_name);
        userPresenter = new UserPresenter(this, this);
        currentTimeStap = getIntent().getLongExtra("currentTimeStap", 0l);

        stepSummaryPresenter = new FD170StepSummaryPresenter(this, this);
        // initView runs first so the summary text views and share view are bound before any
        // records reach updataView.
        initView();
        initData();
    }

    private void initData() {
        if (shareMonthInfoList != null) {
            // Clearing keeps the list at twelve entries if initData runs again.
            shareMonthInfoList.clear();
        }
        for (int i = 0; i < timeIntervalNum; i++) {
            ShareYearInfo shareYearInfo = new ShareYearInfo();
            shareYearInfo.setRate(0);
            shareYearInfo.setTimeText((i + 1) + "");
            shareMonthInfoList.add(shareYearInfo);
        }

        stepSummaryPresenter.getStepYearFromDB2(0, getCurrentYear(currentTimeStap));

        UserInfo userInfo = userPresenter.getUserInfo();
        if (userInfo != null) {
            String username = userInfo.getUserName();
            // Accounts with no user name show their number instead.
            if (CommonUtils.isEmtype(username)) {
                username = userInfo.getNumber();
            }
            nameTv.setText(username);

            if (!CommonUtils.isEmtype(userInfo.getIcon())) {
                String imgUrl = "";
                // An icon that already holds "http" is used as a full URL; any other value is
                // taken as a path under the resource base URL string.
                if (userInfo.getIcon().contains("http")) {
                    imgUrl = userInfo.getIcon();
                } else {
                    imgUrl = getString(R.string.http_setting_resource) + userInfo.getIcon();
                }
                Log.i(TAG, "show: imgUrl--->" + imgUrl);
                // Both listener methods return false, so Glide still applies the result or the
                // error drawable to headIv. The memory and disk caches are skipped, so every load
                // fetches the image again.
                Glide.with(this).load(imgUrl).addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        return false;
                    }
                }).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(com.zensatix.common.R.drawable.avatar)
                        .error(com.zensatix.common.R.drawable.avatar).dontAnimate().into(headIv);
            } else {
                headIv.setImageResource(R.drawable.avatar);
            }
        } else {
            headIv.setImageResource(R.drawable.avatar);
            nameTv.setText("");
        }
    }

    public class ShareYearInfo {

        float rate;
        String timeText;

        public float getRate() {
            return rate;
        }

        public void setRate(float rate) {
            this.rate = rate;
        }

        public String getTimeText() {
            return timeText;
        }

        public void setTimeText(String timeText) {
            this.timeText = timeText;
        }
    }

    /**
     * Converts seconds to milliseconds and returns 365 or 366 for the year containing that
     * instant, in the device's default time zone.
     */
    public int getDaysOfYear(long timeTemp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeTemp * 1000l);
        return calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
    }

    public int getCurrentYear(long timeTemp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeTemp * 1000l);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Calendar.MONTH counts from 0, so adding 1 gives 1 to 12, which matches the labels built in
     * initData.
     */
    public int getCurrentMonth(long timeTemp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeTemp * 1000l);
        return calendar.get(Calendar.MONTH) + 1;
    }

    private void initView() {
        initTitleBar(R.string.share_title, true, R.drawable.share);

        tvDate = findViewById(R.id.tv_date);
        // The end date is start plus (days in year − 1) × 86400 seconds. For a 365-day year that
        // is 364 days later, the year's last day when the start is 1 January.
        String startString = DateConvertUtils.convertUTCToUser(currentTimeStap * 1000l, AppConfig.mContext.getResources().getString(R.string.text_time_format1));
        String stopString = AppConfig.mContext.getResources().getString(R.string.text_zhi);
        String stopString1 = DateConvertUtils.convertUTCToUser(
                (currentTimeStap + (getDaysOfYear(currentTimeStap) - 1) * 86400) * 1000l,
                AppConfig.mContext.getResources().getString(R.string.text_time_format1));
        tvDate.setText(startString + stopString + stopString1);

        tvAveStep = findViewById(R.id.ave_step);
        tvMaxStep = findViewById(R.id.max_step);
        tvTotalStep = findViewById(R.id.total_step);
        shareView = findViewById(R.id.share_view);

        sharePhotoRL = findViewById(R.id.share_photo_rl);
        findViewById(R.id.iv_pyq).setOnClickListener(this);
        findViewById(R.id.iv_vx).setOnClickListener(this);
        findViewById(R.id.iv_qq).setOnClickListener(this);
    }

    /**
     * Sums steps and valid days over all records, keeps the highest getMaxSteps as the peak day,
     * and keeps the largest single record's steps as the scale. The scale is raised to at least
     * maxValue. Each bar rate is steps / scale. For example, monthly totals of 150000 and 300000
     * give a scale of 300000 and rates 0.5 and 1.0. If every month is below 20000, for instance
     * 5000, the scale stays at 20000 and the rate is 0.25.
     */
    @Override
    public void updataView(int what, long type, BaseInfo t, Collection<? extends BaseInfo> entity, Object... tips) {
        List<StepSummaryInfo> list = null;
        long validNum = 0, totalStep = 0, maxStep = 0, maxStepPer = 0;
        float rateNum = 0;
        float minRate = 0;
        if (entity != null && (list = (List<StepSummaryInfo>) entity).size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                long stepValue = list.get(i).getSteps();
                long tempMax = list.get(i).getMaxSteps();
                validNum += list.get(i).getValidDay();
                if (tempMax > maxStep) {
                    maxStep = tempMax;
                }
                totalStep += stepValue;
                if (stepValue > maxStepPer) {
                    maxStepPer = stepValue;
                }
            }
            if (maxStepPer < maxValue) {
                maxStepPer = maxValue;
            }
            if (maxStepPer > 0) {
                for (int i = 0; i < list.size(); i++) {
                    StepSummaryInfo stepSummaryInfo = list.get(i);
                    long totalStepTemp = stepSummaryInfo.getSteps();
                    // bt_time is in seconds. Two records in the same month overwrite one entry, so
                    // the last one wins.
                    int currentMonth = getCurrentMonth(stepSummaryInfo.getBt_time()) - 1;
                    shareMonthInfoList.get(currentMonth).setRate((float) totalStepTemp / maxStepPer);
                }
            }

        }
        // These rates place the 20000 and 10000 guide levels on the same scale as the bars. A
        // scale of 300000 gives about 0.067 and 0.033. With no records, both stay 0.
        if (maxStepPer > 0) {
            rateNum = (float) maxValue / maxStepPer;
            minRate = (float) minValue / maxStepPer;
        }
        // validNum is reused to hold the average over valid days, rounded half up. For example,
        // 1000000 steps over 365 days is 2739.7, shown as 2740. With no valid days the average
        // shows 0.
        if (validNum != 0) {
            BigDecimal decimal = new BigDecimal((float) totalStep / validNum);
            validNum = decimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        }
        tvAveStep.setText(StepUtil.stepToFormat(validNum));
        tvTotalStep.setText(StepUtil.stepToFormat(totalStep));
        tvMaxStep.setText(StepUtil.stepToFormat(maxStep));
        shareView.setShareYearInfoList(shareMonthInfoList, StepUtil.stepToFormat(minValue).toString(),
                StepUtil.stepToFormat(maxValue).toString(), rateNum, minRate);
    }

    @Override
    public void onClick(View v) {
        // Each id is checked on its own; a view has one id, so at most one branch acts.
        int id = v.getId();
        if (id == R.id.head_left_iv) {
            finish();
        }


        if (id == R.id.iv_pyq) {
            ShareUtils.shareToPYQ(sharePhotoRL, this);
        }
        if (id == R.id.iv_vx) {
            ShareUtils.shareToVX(sharePhotoRL, this);
        }
        if (id == R.id.iv_qq) {
            ShareUtils.shareToQQ(sharePhotoRL, this);

        }

        // Sharing to all targets only goes ahead when both read and write storage permissions are
        // granted.
        if (id == R.id.head_right_iv) {
            if (PermissionsUtils.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && PermissionsUtils.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ShareUtils.shareToAll(sharePhotoRL, this);
            } else {
                //第一次授权，或者拒绝授权，系统都不会进行提示，直接返回false。
                boolean firstRequestPermission = SharedPreferencesSet.getSharedBooleanData(this, SharedPreferencesSet.STORAGE_PERMISSION, true);
                // The stored flag starts true and is cleared just before the first request. After
                // that, a denial for which the system gives no rationale goes to the settings
                // dialog instead of asking again.
                if (firstRequestPermission || PermissionsUtils.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                        PermissionsUtils.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    //执行申请授权方法，接收授权成功或者失败回调。
                    SharedPreferencesSet.setSharedBooleanData(this, SharedPreferencesSet.STORAGE_PERMISSION, false);
                    // The explanation dialog is shown together with the system request, so the
                    // user sees why storage access is needed.
                    PermissionsDialog.show(this, getString(R.string.welcome_2_4) + "\n" + getString(R.string.welcome_2_5));
                    PermissionsUtils.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
                } else {
                    //判断是否需要跳转去设置页面开启权限
                    //给出提示
                    PermissionsUtils.showPermissionDialog(this, AppConfig.mContext.getResources().getString(R.string.dialog_open_storage_permissions));
                }
            }
        }
    }
}
