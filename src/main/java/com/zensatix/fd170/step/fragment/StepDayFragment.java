/*
 * Shows one day's steps as 48 half-hour bars in StepDayView, with the day's total set against the
 * step goal. currentTimeStap holds the chosen day's local midnight in seconds. The previous and
 * next buttons and horizontal swipes on the chart move it by one day, then refresh the date label
 * and the next button's visibility, and call changeData to reload. changeData rebuilds the
 * per-slot data from the presenter's period records, derives the Y-axis scale and each bar's
 * height ratio, and passes these to the view. The view reports the selected slot through
 * mPosition, which fills the time-range and step labels, and share opens the day share screen for
 * the chosen day.
 */
package com.zensatix.fd170.step.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zensatix.common.BaseFragment;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.listener.BezierTouchListener;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.common.utils.DateTools;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.SportPeriodInfo;
import com.zensatix.fd170.business.presenters.FD170StepPresenter;
import com.zensatix.fd170.step.share.FD170StepDayShareActivity;
import com.zensatix.fd170.step.view.StepDayView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class StepDayFragment extends BaseFragment implements StepDayView.onTouchCallBack, ViewListCallback {
    private static final String TAG = "StepDayFragment";

    private View view;
    private StepDayView stepDayView;
    private ScrollView scrollView;
    private TextView totalTv;

    /**
     * 48 slots of 30 minutes cover 24 hours. The arrays below are sized from this value when the
     * fields are initialised, so changing it later does not resize them.
     */
    private int timeIntervalNum = 48;
    private List<StepDayInfo> stepDayInfoList = new ArrayList<>();

    private List<SportPeriodInfo> sportPeriodInfoList = new ArrayList<>();

    FD170StepPresenter stepPresenter;

    /**
     * 当前日期字符串
     */
    String currentDateString = null;
    /**
     * Local midnight of the day being shown, in seconds rather than milliseconds.
     */
    private long currentTimeStap = 0;

    /**
     * steps holds the per-slot counts in time order. stepsClone holds the same values but is
     * sorted in changeData to find the largest, so after that its order no longer matches the
     * slots.
     */
    private long[] steps = new long[timeIntervalNum], stepsClone = new long[timeIntervalNum];

    /*
     * 目标运动步数
     */
    private long goalStep = 0;
    /*
     * 全天步数总和
     */
    private long totalStep = 0;
    /*
     * 单个时段最大步数
     */
    long maxStep = 0;
    /*
     * 坐标系Y轴最大刻度
     */
    long YmaxStep = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fd170_fragment_step_day, null);
        initLayoutMdata(view);

        stepDayView = view.findViewById(R.id.step_day_view);
        scrollView = view.findViewById(R.id.mScrollView);
        totalTv = view.findViewById(R.id.tv_total_step_data);
        stepDayView.setOnTouchCallBack(this);

        stepPresenter = new FD170StepPresenter(getActivity(), this);


        // This read is repeated in changeData, which also applies the default when the stored goal
        // is zero.
        goalStep = SharedPreferencesSet.getSharedIntData(getActivity(), "goal_sport");
        // This must run after view is inflated above, because changeCurrentDateString looks up the
        // next button inside view.
        initDate();
        mdata1_tv.setText(currentDateString);
        changeData();


        stepDayView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int direction) {
                // Direction 0 moves forward one day, and only while isTimeEnd reports that the
                // last allowed day has not been reached. Any other direction moves back one day
                // with no lower limit.
                if (direction == 0) {
                    //判断是否已到最后日期
                    if (!StepUtil.isTimeEnd(currentTimeStap, 0)) {
                        changeTimeStap(1);
                        changeCurrentDateString(currentTimeStap);
                        mdata1_tv.setText(currentDateString);
                        changeData();
                    }
                } else {
                    changeTimeStap(-1);
                    changeCurrentDateString(currentTimeStap);
                    mdata1_tv.setText(currentDateString);
                    changeData();
                }
            }
        });

        return view;
    }

    public void initDate() {
        initTimeStap();
        changeCurrentDateString(currentTimeStap);
    }


    public void initTimeStap() {
        Calendar todayStart = Calendar.getInstance();
        todayStart.setTime(new Date());
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        //获取当天00：00:00的时间戳 单位s
        currentTimeStap = (todayStart.getTime().getTime()) / 1000;
        Log.d(TAG, "initTimeStap: " + currentTimeStap);
    }

    public void changeTimeStap(int type) {
        // type is a count of days, +1 or -1, added on the local calendar so the value stays on
        // midnight across a clock change.
        currentTimeStap = DateTools.addToTime(currentTimeStap, Calendar.DAY_OF_MONTH, type);
    }


    /**
     * The visibility check reads the currentTimeStap field, while formatting uses the time
     * parameter. Every caller here passes the field itself, so the two agree.
     */
    public String changeCurrentDateString(Long time) {

        if (StepUtil.isTimeEnd(currentTimeStap, 0)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        }
        // Seconds are scaled back to milliseconds for formatting, using the pattern from the
        // text_time_format1 resource.
        currentDateString = DateConvertUtils.convertUTCToUser(time * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format1));
        return currentDateString;
    }


    private void changeData() {

        goalStep = SharedPreferencesSet.getSharedIntData(getActivity(), "goal_sport");
        // A stored goal of zero falls back to 10000 steps.
        if (goalStep == 0) {
            goalStep = 10000;
        }
        //初始化各种数据
        {
            totalStep = 0;
            maxStep = 0;
            YmaxStep = 0;
            if (stepDayInfoList != null) {
                stepDayInfoList.clear();
            }
            if (sportPeriodInfoList != null) {
                sportPeriodInfoList.clear();
            }
            // All 48 slots are recreated with zero steps so that half-hours with no record draw as
            // empty bars.
            for (int i = 0; i < timeIntervalNum; i++) {
                StepDayInfo stepDayInfo = new StepDayInfo();
                stepDayInfo.setStep(0);
                stepDayInfoList.add(stepDayInfo);
            }
            for (int i = 0; i < steps.length; i++) {
                steps[i] = 0;
                stepsClone[i] = 0;
            }
        }


        //从数据库获取
        sportPeriodInfoList = stepPresenter.getStepFromDB(currentTimeStap);
        if (sportPeriodInfoList != null && sportPeriodInfoList.size() > 0) {
            for (int i = 0; i < sportPeriodInfoList.size(); i++) {
                SportPeriodInfo sportPeriodInfo = sportPeriodInfoList.get(i);
                // Slot index is the number of seconds since midnight divided by 1800; for example,
                // a record starting at 09:30 gives 34200 / 1800 = 19. Start times must fall within
                // the day so that the index stays between 0 and 47.
                int indexX = (int) ((sportPeriodInfo.getStartTime() - currentTimeStap) / (60 * 30));
                //此时段运动步数
                long step = sportPeriodInfo.getTotalSteps();
                totalStep += step;
                // If two records land in the same slot, the later one overwrites the slot value,
                // but both are added to totalStep.
                steps[indexX] = step;
                stepsClone[indexX] = step;
                stepDayInfoList.get(indexX).setStep(step);
                //初始选中最后一个有数据的时段
                if (i == sportPeriodInfoList.size() - 1) {
                    stepDayView.setInitIndex(indexX);
                }
            }
            // After an ascending sort the largest slot count is the last element. With no records
            // this block is skipped and maxStep stays 0.
            Arrays.sort(stepsClone);
            maxStep = stepsClone[(stepsClone.length - 1)];
        }

        //坐标系动态生成
        String[] yValues = StepUtil.getStepDayViewYArray(maxStep);
        // The first entry of the axis labels is taken as the top of the scale, and bar ratios are
        // divided by it.
        YmaxStep = Long.parseLong(yValues[0]);
        stepDayView.setRightTexts(yValues);

        //计算渲染比例
        for (int i = 0; i < stepDayInfoList.size(); i++) {
            long step = stepDayInfoList.get(i).getStep();
            // A bar's height is its share of the axis top; for example, 600 steps on a 1000 axis
            // gives 0.6.
            float drawStepRate = (float) step / (float) YmaxStep;
            Log.d(TAG, "step: " + step + "drawRate: " + drawStepRate);
            stepDayInfoList.get(i).setDrawStepRate(drawStepRate);
        }

        stepDayView.setStepDayInfoList(stepDayInfoList);
        stepDayView.invalidate();
        // The large value is the formatted day total. The unit text is "/" followed by the
        // formatted goal and the step word.
        String stepFormat = String.valueOf(StepUtil.stepToFormat(totalStep));
        String unit = "";
        {
            unit = "/" + StepUtil.stepToFormat(goalStep) + AppConfig.mContext.getResources().getString(R.string.text_step);
        }

        totalTv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, stepFormat, unit));

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The previous button moves back one day with no limit. The next button is bounded by the
        // same isTimeEnd check used for swipes.
        if (id == R.id.last_step_ib) {
            changeTimeStap(-1);
            changeCurrentDateString(currentTimeStap);
            mdata1_tv.setText(currentDateString);
            changeData();
        } else if (id == R.id.next_step_ib) {
            if (!StepUtil.isTimeEnd(currentTimeStap, 0)) {
                changeTimeStap(1);
                changeCurrentDateString(currentTimeStap);
                mdata1_tv.setText(currentDateString);
                changeData();
            }
        }
    }

    /**
     * 滑动位置回调
     *
     * @param position 选中的时段下标
     */
    @Override
    public void mPosition(int position) {
        String stepUnit = AppConfig.mContext.getResources().getString(R.string.text_step);
        // Position 48 is one past the last slot and is treated as no selection: it shows the first
        // slot's range with "--".
        if (position != 48) {


            // Despite the names, these values are minutes from midnight; for example, position 19
            // gives 570 to 600, shown as 09:30-10:00.
            int startHour = position * 30;
            int endHour = (position + 1) * 30;
            int hour1 = startHour / 60;
            int minute1 = startHour % 60;
            int hour2 = endHour / 60;
            int minute2 = endHour % 60;

            String start_h = hour1 < 10 ? "0" + hour1 : String.valueOf(hour1);
            String start_m = minute1 < 10 ? "0" + minute1 : String.valueOf(minute1);
            String end_h = hour2 < 10 ? "0" + hour2 : String.valueOf(hour2);
            String end_m = minute2 < 10 ? "0" + minute2 : String.valueOf(minute2);

            String time = "";
            // The last slot (47) would otherwise end at 24:00, so its end time is shown as 00:00.
            if (48 - 1 == position) {
                time = start_h + ":" + start_m + "-" + "00:00";
            } else {
                time = start_h + ":" + start_m + "-" + end_h + ":" + end_m;
            }
            mdata2_tv.setText(time);
            // A slot with zero steps is shown as "--" instead of 0.
            String stepFormat = stepDayInfoList.get(position).getStep() > 0 ? String.valueOf(StepUtil.stepToFormat(stepDayInfoList.get(position).getStep())) : "--";
            mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, String.valueOf(stepFormat), stepUnit));
        } else {
            mdata2_tv.setText("00:00-00:30");
            mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, "--", stepUnit));
        }
    }


    public void share() {
        Log.d(TAG, "share: ");

        Intent intent = new Intent(getActivity(), FD170StepDayShareActivity.class);
        // The chosen day's midnight is passed in seconds under the key "currentTimeStap".
        intent.putExtra("currentTimeStap", currentTimeStap);
        startActivity(intent);
    }


    @Override
    public void hideLoading(int code, Object... objects) {

    }

    @Override
    public void showLoading(int code, Object... objects) {

    }

    @Override
    public void updataView(int code, long date, BaseInfo todayInfo, Collection<? extends BaseInfo> infoList, Object... objects) {

    }

    /**
     * One entry per half-hour slot, holding its step count and its bar height as a fraction of the
     * Y-axis top, which changeData fills in before handing the list to StepDayView.
     */
    public static class StepDayInfo {

        //渲染比例
        float drawStepRate = 0.0f;
        //步数
        long step = 0;
        long startTime;

        public float getDrawStepRate() {
            return drawStepRate;
        }

        public void setDrawStepRate(float drawStepRate) {
            this.drawStepRate = drawStepRate;
        }

        public long getStep() {
            return step;
        }

        public void setStep(long step) {
            this.step = step;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }
    }
}
