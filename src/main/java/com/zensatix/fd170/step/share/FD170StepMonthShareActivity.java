/*
 * Builds a shareable one-month step card showing the user header, the month's date range, average,
 * maximum and total steps, and a 31-slot bar chart drawn by StepMonthShareView. onCreate reads the
 * currentTimeStap extra, a seconds timestamp taken as the first day of the range, and then calls
 * initView, which writes the range label, and initData. initData resets shareDayInfoList to 31
 * zero-rate slots, labels four of them and starts the month query. updataView sets each returned
 * day's rate by index into that list, so the slots must exist before it runs. The Calendar helpers
 * turn second timestamps into local-time fields.
 */
package com.zensatix.fd170.step.share;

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
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.view.CircleImageView;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.StepSummaryInfo;
import com.zensatix.fd170.business.presenters.FD170StepSummaryPresenter;
import com.zensatix.fd170.step.view.StepMonthShareView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

public class FD170StepMonthShareActivity extends BaseActivity {
    private static final String TAG = "StepMonthShareActivity";
    private CircleImageView headIv;
    private TextView nameTv, tvDate, tvAveStep, tvMaxStep, tvTotalStep;
    private UserPresenter userPresenter;
    private long currentTimeStap = 0;
    private FD170StepSummaryPresenter stepSummaryPresenter;

    /**
     * Chart view that receives shareDayInfoList, the two reference-line labels and their heights
     * at the end of updataView.
     */
    private StepMonthShareView shareView;//添加自定义view

    private RelativeLayout sharePhotoRL;//要分享的图片布局

    /**
     * One chart slot. rate is the bar height as a fraction of the chart scale, and timeText is an
     * axis label that stays null on unlabelled slots.
     */
    public class ShareDayInfo {
        String timeText;
        float rate;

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
     * Slot i stands for the day that begins i * 86400 seconds after currentTimeStap.
     */
    private List<ShareDayInfo> shareDayInfoList = new ArrayList<>();
    private int timeIntervalNum = 31; //时间间隔31天
    /**
     * maxValue sets the smallest allowed chart scale and also the upper reference line. minValue
     * is the lower reference line. Both are formatted as labels for shareView.
     */
    private int maxValue = 20000, minValue = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_step_month_share);
        headIv = (CircleImageView) findViewById(R.id.head_iv);
        nameTv = (TextView) findViewById(R.id.tv_name);
        userPresenter = new UserPresenter(this, this);
        currentTimeStap = getIntent().getLongExtra("currentTimeStap", 0);
        stepSummaryPresenter = new FD170StepSummaryPresenter(this, this);
        initView();
        initData();
    }

    private void initData() {
        // Clearing first stops a repeated call from appending a second set of 31 slots.
        if (shareDayInfoList != null) {
            shareDayInfoList.clear();
        }
        for (int i = 0; i < timeIntervalNum; i++) {
            ShareDayInfo shareDayInfo = new ShareDayInfo();
            shareDayInfo.setRate(0);
            // Slots 5, 12, 19 and 26 get a "month/day" label. A range starting on 3/1 gets labels
            // 3/6, 3/13, 3/20 and 3/27. The month part always comes from currentTimeStap, not from
            // the labelled slot's own date.
            if (i == 5 || i == 12 || i == 19 || i == 26) {
                shareDayInfo.setTimeText(getCurrentMonth(currentTimeStap) + "/"
                        + getCurrentDay(currentTimeStap + i * 86400));
            }
            shareDayInfoList.add(shareDayInfo);
        }
        //0从数据库获取
        stepSummaryPresenter.getStepMonthFromDB(0, getCurrentYear(currentTimeStap), getCurrentMonth(currentTimeStap));
        //获取用户信息
        UserInfo userInfo = userPresenter.getUserInfo();
        if (userInfo != null) {
            // Falls back to getNumber when the user name is empty.
            nameTv.setText(CommonUtils.isEmtype(userInfo.getUserName()) ? userInfo.getNumber() : userInfo.getUserName());
            if (!CommonUtils.isEmtype(userInfo.getIcon())) {
                String imgUrl;
                // An icon string that contains "http" is used as is; any other icon string is
                // appended to the http_setting_resource base string.
                if (userInfo.getIcon().contains("http")) {
                    imgUrl = userInfo.getIcon();
                } else {
                    imgUrl = getString(R.string.http_setting_resource) + userInfo.getIcon();
                }
                Log.i(TAG, "show: imgUrl--->" + imgUrl);
                // Both caches are disabled below, so the avatar is downloaded again each time.
                Glide.with(this)
                        .load(imgUrl)
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                Toast.makeText(FD170StepMonthShareActivity.this, AppConfig.mContext.getResources().getString(com.zensatix.common.R.string.get_head_failure), Toast.LENGTH_LONG).show();
                                // Returning false lets Glide still apply the error drawable after
                                // the toast.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .skipMemoryCache(true)    //跳过内存缓存
                        .diskCacheStrategy(DiskCacheStrategy.NONE)  //不缓存到SD卡
                        .placeholder(com.zensatix.common.R.drawable.avatar)//设置占位图
                        .error(com.zensatix.common.R.drawable.avatar)//加载出错的图
                        .dontAnimate()//设置dontAnimate可以去掉图片加载时候的动画，直接显示图片
                        .into(headIv);
            } else {
                headIv.setImageResource(R.drawable.avatar);
            }
        } else {
            // With no stored user, the default avatar and an empty name are shown.
            headIv.setImageResource(R.drawable.avatar);
            nameTv.setText("");
        }
    }

    private void initView() {
        initTitleBar(R.string.share_title, true, R.drawable.share);//初始化头部
        tvDate = (TextView) findViewById(R.id.tv_date);
        // The end date is the start plus (days in month − 1) days. For a 30-day month starting on
        // day 1, that is 29 * 86400 seconds later, which is the 30th.
        tvDate.setText(DateConvertUtils.convertUTCToUser(currentTimeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format1))
                + AppConfig.mContext.getResources().getString(R.string.text_zhi) +
                DateConvertUtils.convertUTCToUser((currentTimeStap + (getDaysOfMonth(currentTimeStap) - 1) * 86400) * 1000,
                        AppConfig.mContext.getResources().getString(R.string.text_time_format4)));
        tvAveStep = (TextView) findViewById(R.id.ave_step);
        tvMaxStep = (TextView) findViewById(R.id.max_step);
        tvTotalStep = (TextView) findViewById(R.id.total_step);

        shareView = (StepMonthShareView) findViewById(R.id.share_view);
        sharePhotoRL = (RelativeLayout) findViewById(R.id.share_photo_rl);

        findViewById(R.id.iv_pyq).setOnClickListener(this);
        findViewById(R.id.iv_vx).setOnClickListener(this);
        findViewById(R.id.iv_qq).setOnClickListener(this);
    }

    /**
     * Days in the month that contains the given seconds timestamp, in the device's default time
     * zone. For a February 2024 timestamp this gives 29.
     */
    public int getDaysOfMonth(long mTimeStap) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(mTimeStap * 1000);
        return ca.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public int getCurrentYear(long mTimeStap) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(mTimeStap * 1000);
        return ca.get(Calendar.YEAR);
    }

    /**
     * Calendar.MONTH counts from 0, so 1 is added to get 1 to 12.
     */
    public int getCurrentMonth(long mTimeStap) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(mTimeStap * 1000);
        return ca.get(Calendar.MONTH) + 1;
    }

    public int getCurrentDay(long mTimeStap) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(mTimeStap * 1000);
        return ca.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void updataView(int code, long obj, BaseInfo baseInfo, Collection<? extends BaseInfo> infos, Object... object) {
        // The collection is cast without a check. With a null or empty list, all three figures
        // show 0 and every bar keeps the rate 0 set by initData.
        List<StepSummaryInfo> mAllDatas = (List<StepSummaryInfo>) infos;
        long totalSteps = 0;
        // scale starts at maxValue, so the chart scale is never below 20000 steps.
        long maxSteps = 0, aveSteps = 0, scale = maxValue;
        int num = 0;
        float rateScale = 0;
        if (mAllDatas != null && mAllDatas.size() > 0) {
            for (int i = 0; i < mAllDatas.size(); i++) {
                long stepscur = mAllDatas.get(i).getSteps();
                // num counts only days with steps, so days at zero do not pull the average down.
                if (stepscur > 0) num = num + 1;
                totalSteps += stepscur;
                // scale ends as the larger of maxValue and the busiest day, for example 25000 if
                // the best day had 25000 steps.
                if (stepscur > scale) scale = stepscur;
                if (stepscur > maxSteps) maxSteps = stepscur;
            }
            if (scale < maxValue) scale = (long) maxValue; //比例尺刻度最小为20000步
            if (scale > 0) { //归一化计算每天的比例
                for (int i = 0; i < mAllDatas.size(); i++) {
                    long stepscur = mAllDatas.get(i).getSteps();
                    // Bar height relative to the scale. With a scale of 25000, a 15000-step day
                    // gives 0.6, and the busiest day reaches 1 whenever it exceeds maxValue.
                    rateScale = (float) stepscur / (float) scale;
                    StepSummaryInfo stepSummaryInfo = mAllDatas.get(i);
                    // Integer division turns a record time into a slot index. A record at start +
                    // 2 days + 3600 seconds maps to slot 2. Slots with no record keep the rate 0
                    // from initData.
                    int idx = (int) ((stepSummaryInfo.getBt_time() - currentTimeStap) / 86400);
                    shareDayInfoList.get(idx).setRate(rateScale);
                }
            }
        }
        // These are the reference line heights as fractions of the scale, so a scale of 25000
        // gives 0.8 and 0.4. With a null or empty list the scale stays at maxValue, giving 1
        // and 0.5.
        float maxInScale = (float) maxValue / (float) scale;
        float minInScale = (float) minValue / (float) scale;
        if (num > 0) {
            // Rounded half up over days with steps only. Three such days totalling 10001 give
            // 3333.67, which rounds to 3334. When num is 0, aveSteps stays 0.
            BigDecimal bigDecimal = new BigDecimal((float) totalSteps / (float) num);
            aveSteps = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        }
        tvAveStep.setText(StepUtil.stepToFormat(aveSteps));
        tvTotalStep.setText(StepUtil.stepToFormat(totalSteps));
        tvMaxStep.setText(StepUtil.stepToFormat(maxSteps));
        // Passes the day slots, the minValue and maxValue labels, and their heights relative to
        // the scale. The view receives the upper-line height before the lower one.
        shareView.setShareDayInfoList(shareDayInfoList, StepUtil.stepToFormat(minValue).toString(),
                StepUtil.stepToFormat(maxValue).toString(), maxInScale, minInScale);
    }

    @Override
    public void onClick(View view) {
        // The checks are independent ifs, but a single id means at most one branch acts.
        int id = view.getId();
        if (id == R.id.head_left_iv) {
            finish();
        }
        if (id == R.id.iv_pyq) {
            ShareUtils.shareToPYQ(sharePhotoRL, this);//分享到朋友圈
        }
        if (id == R.id.iv_vx) {
            ShareUtils.shareToVX(sharePhotoRL, this);//分享微信
        }
        if (id == R.id.iv_qq) {
            ShareUtils.shareToQQ(sharePhotoRL, this);//分享给QQ
        }
        if (id == R.id.head_right_iv) {
            // Sharing directly through shareToAll requires both storage permissions to be granted.
            if (PermissionsUtils.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                    && PermissionsUtils.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE")) {
                ShareUtils.shareToAll(sharePhotoRL, this);//调用发送功能
            } else {
                // The STORAGE_PERMISSION flag is false only after an earlier request. If, in
                // addition, no rationale is due for either permission, the system prompt will not
                // appear again, so the dialog_open_storage_permissions dialog is shown instead.
                if (!SharedPreferencesSet.getSharedBooleanData(this, SharedPreferencesSet.STORAGE_PERMISSION, true)
                        && (!PermissionsUtils.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
                        && !PermissionsUtils.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")) {
                    //继续请求权限
                    PermissionsUtils.showPermissionDialog
                            (this, AppConfig.mContext.getResources().getString(R.string.dialog_open_storage_permissions));
                } else {
                    // On the first request, or while a rationale is still allowed, this branch
                    // clears the flag, shows the explanation dialog and asks for both permissions
                    // together.
                    SharedPreferencesSet.setSharedBooleanData(this, SharedPreferencesSet.STORAGE_PERMISSION, false);
                    PermissionsDialog.show(FD170StepMonthShareActivity.this, getString(R.string.welcome_2_4) + "\n" + getString(R.string.welcome_2_5));
                    PermissionsUtils.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"});
                }
            }
        }
    }
}
