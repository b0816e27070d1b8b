/*
 * Builds a shareable summary of seven days of step counts, starting at a timestamp in seconds
 * passed in the launching intent. onCreate finds the views and creates the presenters. initView
 * shows the date range, and initData prepares seven empty day slots, asks for the week's rows and
 * loads the user's name and avatar. updataView turns the rows into a total, an average over active
 * days, a maximum and one bar rate per day, scaled against at least maxValue steps, and hands
 * these to StepWeekShareView. Clicks pass the sharePhotoRL layout to ShareUtils, with a storage
 * permission check before the share-to-all branch.
 */
package com.zensatix.fd170.step.share;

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
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.view.CircleImageView;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.StepSummaryInfo;
import com.zensatix.fd170.business.presenters.FD170StepSummaryPresenter;
import com.zensatix.fd170.step.view.StepWeekShareView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

public class FD170StepWeekShareActivity extends BaseActivity{

    private static final String TAG = "StepWeekShareActivity";

    private CircleImageView headIv;
    private TextView tvDate;
    private TextView tvAveStep;
    private TextView tvMaxStep;
    private TextView tvTotalStep;
    private StepWeekShareView shareView;
    private TextView nameTv;
    private RelativeLayout sharePhotoRL;
    /**
     * Start of the shown week in seconds, not milliseconds, which is why every conversion
     * multiplies it by 1000. It stays 0 if the intent lacks the extra.
     */
    private long currentTimeStap=0;
    /**
     * One entry per day of the week, indexed by whole days after currentTimeStap. updataView
     * writes into these entries by index.
     */
    private List<ShareDayInfo> shareDayInfoList=new ArrayList<>();
    private int timeIntervalNum=7;

    private UserPresenter userPresenter;

    /**
     * maxValue is the lowest scale the chart uses, even when every day has fewer steps. minValue
     * is the second reference level drawn against that scale.
     */
    private int maxValue=20000;
    private int minValue=10000;
    private FD170StepSummaryPresenter stepSummaryPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_step_week_share);

        headIv = (CircleImageView) findViewById(R.id.head_iv);
        nameTv = (TextView) findViewById(R.id.tv_name);
        userPresenter=new UserPresenter(this,this);

        currentTimeStap=getIntent().getLongExtra("currentTimeStap",0);
        stepSummaryPresenter=new FD170StepSummaryPresenter(this,this);
        initView();
        initData();
    }

    private void initData() {
        if(shareDayInfoList!=null){
            shareDayInfoList.clear();
        }
        ShareDayInfo shareDayInfo;
        for(int i=0;i<timeIntervalNum;i++){
            shareDayInfo=new ShareDayInfo();
            shareDayInfo.setRate(0);
            if(i==0){
                // Only the first slot carries month/day. The later slots show just the day number,
                // so a week starting on the 30th reads "…/30", "31", "1", and so on.
                shareDayInfo.setTimeText(getCurrentMonth(currentTimeStap)+"/"+getCurrentDay(currentTimeStap));
            }else{
                // Each slot adds i whole days of seconds. With i at most 6 this is at most 518400,
                // well inside int range before the addition to the long.
                shareDayInfo.setTimeText(String.valueOf(getCurrentDay(currentTimeStap+i*3600*24)));
            }
            shareDayInfoList.add(shareDayInfo);
        }

        // updataView sets rates on the slots built above by index, so the slots have to exist
        // before any week result is applied.
        stepSummaryPresenter.getStepWeekFromDB(0,currentTimeStap);

        UserInfo userInfo=userPresenter.getUserInfo();
        if (userInfo != null) {
            // Falls back to the account number when the user name is empty.
            String userName=CommonUtils.isEmtype(userInfo.getUserName()) ? userInfo.getNumber() : userInfo.getUserName();
            nameTv.setText(userName);
            if (!CommonUtils.isEmtype(userInfo.getIcon())) {
                String imgUrl;
                // Any icon value containing "http" is used as a full URL. Anything else is treated
                // as a path and prefixed with the http_setting_resource string.
                if (userInfo.getIcon().contains("http")) {
                    imgUrl = userInfo.getIcon();
                } else {
                    imgUrl = getString(R.string.http_setting_resource) + userInfo.getIcon();
                }
                Log.i(TAG, "show: imgUrl--->" + imgUrl);
                // Memory and disk caching are both off, so the avatar is fetched again on every
                // visit. The avatar drawable covers the loading and error states.
                Glide.with(this)
                        .load(imgUrl)
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                Toast.makeText(FD170StepWeekShareActivity.this, AppConfig.mContext.getResources().getString(com.zensatix.common.R.string.get_head_failure), Toast.LENGTH_LONG).show();
                                // Returning false lets Glide still apply the error drawable after
                                // the toast.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Returning false leaves Glide to put the loaded drawable into
                                // headIv.
                                return false;
                            }
                        })
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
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

        tvDate=(TextView) findViewById(R.id.tv_date);
        // The end date is six days of seconds after the start, so the label spans seven calendar
        // days inclusive.
        String startTime = DateConvertUtils.convertUTCToUser(currentTimeStap*1000,
                AppConfig.mContext.getResources().getString(R.string.text_time_format3));
        String endTime = DateConvertUtils.convertUTCToUser((currentTimeStap+86400*6)*1000,
                AppConfig.mContext.getResources().getString(R.string.text_time_format3));
        String showTime;
        // When start and end give the same text under text_time_format3, the end is written with
        // text_time_format4; otherwise it uses text_time_format2. The start always uses
        // text_time_format1.
        if (startTime.equals(endTime)) {
            showTime = DateConvertUtils.convertUTCToUser(currentTimeStap*1000,
                    AppConfig.mContext.getResources().getString(R.string.text_time_format1)) + AppConfig.mContext.getResources().getString(R.string.text_zhi) + DateConvertUtils.convertUTCToUser((currentTimeStap+86400*6)*1000,
                    AppConfig.mContext.getResources().getString(R.string.text_time_format4));
        } else {
            showTime = DateConvertUtils.convertUTCToUser(currentTimeStap*1000,
                    AppConfig.mContext.getResources().getString(R.string.text_time_format1)) + AppConfig.mContext.getResources().getString(R.string.text_zhi) + DateConvertUtils.convertUTCToUser((currentTimeStap+86400*6)*1000,
                    AppConfig.mContext.getResources().getString(R.string.text_time_format2));
        }
        tvDate.setText(showTime);
        tvAveStep=(TextView) findViewById(R.id.ave_step);
        tvMaxStep=(TextView) findViewById(R.id.max_step);
        tvTotalStep=(TextView) findViewById(R.id.total_step);
        shareView=(StepWeekShareView)findViewById(R.id.share_view);
        sharePhotoRL=(RelativeLayout)findViewById(R.id.share_photo_rl);
        findViewById(R.id.iv_pyq).setOnClickListener(this);
        findViewById(R.id.iv_vx).setOnClickListener(this);
        findViewById(R.id.iv_qq).setOnClickListener(this);
    }

    /**
     * Both helpers take seconds and read the date in the device's default time zone. Calendar
     * months are zero-based, hence the +1.
     */
    public int getCurrentMonth(long timeStamp){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp*1000);

        return calendar.get(Calendar.MONTH)+1;
    }
    public int getCurrentDay(long timeStamp){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp*1000);
        return calendar.get(Calendar.DATE);
    }

    @Override
    public void updataView(int type, long bt_time, BaseInfo baseInfo, Collection<? extends BaseInfo> StepInfoList, Object... objects) {

        List<StepSummaryInfo> mStepInfoList=(List<StepSummaryInfo>) StepInfoList;
        // maxSteps keeps the raw highest count for display. maxStepNum becomes the chart scale and
        // is raised to maxValue below.
        long maxSteps=0;
        long maxStepNum=0;
        int days = 0;
        long totalStep=0;
        long aveStep=0;
        float maxRate=0;
        float minRate=0;
        if(mStepInfoList!=null&& mStepInfoList.size()>0){
            for (int i = 0; i < mStepInfoList.size(); i++) {
                long step = mStepInfoList.get(i).getSteps();
                // Only days with positive steps count as active. Zero days still add to the total
                // but not to the averaging divisor.
                if (step > 0) {
                    days++;
                }
                totalStep += step;
                if (step > maxStepNum) {
                    maxStepNum = step;
                }
                if (step> maxSteps) {
                    maxSteps = step;
                }
            }
            // The scale never drops below maxValue. A best day of 15000 still gives a scale of
            // 20000, so that day's bar rate is 0.75.
            if (maxStepNum < maxValue) {
                maxStepNum = maxValue;
            }
            if (maxStepNum > 0) {
                for (int i = 0; i < mStepInfoList.size(); i++) {
                    StepSummaryInfo baseStep = mStepInfoList.get(i);
                    long step = baseStep.getSteps();
                    // The slot index is the whole days between the row's bt_time and the week
                    // start. A row stamped two days after currentTimeStap fills slot 2.
                    int position=(int) ((baseStep.getBt_time()-currentTimeStap)/86400);
                    shareDayInfoList.get(position).setRate((float) step / maxStepNum);
                }
            }
        } else {
            // No data: scale the chart to the default maximum instead of dividing by zero
            maxStepNum = maxValue;
        }

        // These are the reference lines' heights as fractions of the scale. With a scale of 20000
        // they are 1.0 and 0.5; with a best day of 40000 they fall to 0.5 and 0.25.
        maxRate = maxValue / (float)maxStepNum ;
        minRate = minValue / (float)maxStepNum ;


        if (days > 0) {
            // Average over active days, rounded half up. For example, 21000 steps over 3 active
            // days gives 7000, and 10001 over 2 gives 5001. With no active day it stays 0.
            aveStep = new BigDecimal((float) totalStep / days).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        }
        tvAveStep.setText(StepUtil.stepToFormat(aveStep));
        tvTotalStep.setText(StepUtil.stepToFormat(totalStep));
        tvMaxStep.setText(StepUtil.stepToFormat(maxSteps));

        // The minValue text labels the lower reference line and the maxValue text the upper one.
        // They pair with minRate and maxRate in the call below.
        String topValueStr = StepUtil.stepToFormat(minValue).toString();
        String title=StepUtil.stepToFormat(maxValue) .toString();

        shareView.setShareDayInfoList(shareDayInfoList,topValueStr,title,maxRate,minRate);


    }

    /**
     * Data for one bar of the chart: rate is its height as a fraction of the scale, and timeText
     * is its axis label.
     */
    public class ShareDayInfo{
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

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.head_left_iv) {
            finish();

        } if (i == R.id.iv_pyq) {
            // Each share target receives sharePhotoRL, the layout holding the summary, and this
            // activity.
            ShareUtils.shareToPYQ(sharePhotoRL,this);

        } if (i == R.id.iv_vx) {
            ShareUtils.shareToVX(sharePhotoRL,this);
        } if (i == R.id.iv_qq) {
            ShareUtils.shareToQQ(sharePhotoRL,this);

        } if (i ==  R.id.head_right_iv) {
            // Both read and write storage must be granted; if either is missing, the share-to-all
            // branch does not run.
            if (!PermissionsUtils.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !PermissionsUtils.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // The stored flag defaults to true, so the first attempt, or any attempt where the
                // system suggests a rationale, shows the explanation and requests both
                // permissions. The flag is then cleared, so later refusals without a rationale go
                // to the permission dialog instead.
                if (SharedPreferencesSet.getSharedBooleanData(this, SharedPreferencesSet.STORAGE_PERMISSION, true)
                        || PermissionsUtils.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || PermissionsUtils.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    SharedPreferencesSet.setSharedBooleanData(this, SharedPreferencesSet.STORAGE_PERMISSION, false);
                    PermissionsDialog.show(this, getString(R.string.welcome_2_4) + "\n" + getString(R.string.welcome_2_5));
                    PermissionsUtils.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
                } else {//手机设置被禁止
                    PermissionsUtils.showPermissionDialog (this, AppConfig.mContext.getResources().getString(R.string.dialog_open_storage_permissions));
                }
            } else {
                // With both permissions granted, the layout goes to the general share path.
                ShareUtils.shareToAll(sharePhotoRL,this);
            }

        }
    }
}
