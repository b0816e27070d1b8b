/*
 * Shows a twelve-bar chart for one calendar year, where each bar is a month's steps per day that
 * has steps, along with the year's total and its average per such day. The user pages between
 * years with buttons or a swipe. Each move shifts currentTimeStap by the length of a year,
 * rebuilds the label and calls changeData, which resets the totals and the twelve month entries
 * before asking FD170StepSummaryPresenter for that year number. updataView places each record by
 * its month, scales the per-day averages to the chart axis, redraws and sums the totals. mPosition
 * shows a touched month's name and its per-day average.
 */
package com.zensatix.fd170.step.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensatix.common.BaseFragment;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.listener.BezierTouchListener;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.StepSummaryInfo;
import com.zensatix.fd170.business.presenters.FD170StepSummaryPresenter;
import com.zensatix.fd170.step.share.FD170StepYearShareActivity;
import com.zensatix.fd170.step.view.StepYearView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class StepYearFragment extends BaseFragment implements StepYearView.onTouchCallBack, ViewListCallback {
    private static final String TAG = "StepYearFragment";

    private TextView totalTv;
    private TextView aveTv;
    private View view;
    private StepYearView stepYearView;

    private int totalStep = 0;
    private int aveStep = 0;

    /**
     * One slot per month: index 0 is January and index 11 is December.
     */
    private int timeIntervalNum = 12;


    private List<StepMonthInfo> stepMonthInfoList = new ArrayList<>();

    String currentDateString = null;

    /**
     * Start of the shown year, local midnight of its first day, in Unix seconds.
     */
    private long currentTimeStap = 0;

    FD170StepSummaryPresenter stepSummaryPresenter;

    /**
     * steps holds each month's total for the year sum. stepsClone holds each month's per-day
     * average and is sorted to find the chart's largest bar.
     */
    private long steps[] = new long[timeIntervalNum];
    private long stepsClone[] = new long[timeIntervalNum];

    /**
     * maxStep is the largest per-day monthly average, so the axis top from
     * StepUtil.getStepViewYArray is scaled to daily values, the same scale as goalStep.
     */
    long maxStep = 0;
    long YmaxStep = 0;
    long goalStep = 0;

    /**
     * Month labels indexed by chart position. initDate loads them, so it must run before
     * mPosition.
     */
    private String[] monthString;

    public StepYearFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        view = layoutInflater.inflate(R.layout.fd170_fragment_step_year, null);
        initLayoutMdata(view);

        stepYearView = (StepYearView) view.findViewById(R.id.step_year_view);
        stepYearView.setOnTouchCallBack(this);

        totalTv = (TextView) view.findViewById(R.id.tv_total_step_data);
        aveTv = (TextView) view.findViewById(R.id.tv_ave_step_data);

        stepSummaryPresenter = new FD170StepSummaryPresenter(getActivity(), this);
        initDate();
        mdata1_tv.setText(currentDateString);
        // No month is selected yet, so the month name and its average show "--" until mPosition
        // runs.
        mdata2_tv.setText("--");
        mdata3_tv.setText("--");
        changeData();
        changeView();
        return view;
    }

    public void initDate() {
        monthString = getResources().getStringArray(R.array.month_interval);
        initTimeStap();
        changeCurrentDateString(currentTimeStap);
    }

    /**
     * Sets the date to the current year's first day at local midnight and stores it in seconds;
     * dividing by 1000 drops the uncleared milliseconds.
     */
    public void initTimeStap() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(Calendar.DAY_OF_YEAR, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        Date d = cal.getTime();
        currentTimeStap = d.getTime() / 1000;
        Log.d(TAG, "initTimeStap: " + currentTimeStap);
    }

    /**
     * Returns 365 or 366, the length of the local calendar year that contains the given second.
     */
    public int getDaysOfYear(long timeStap) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStap * 1000);
        return calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
    }

    public int getCurrentYear(long timeStap) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStap * 1000);
        return calendar.get(Calendar.YEAR);
    }

    public int getCurrentMonth(long timeStap) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStap * 1000);
        // Calendar.MONTH counts from 0, so one is added to give 1 to 12.
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * Moves by one whole year of days × 86400. Starting on January 1 of a leap year, a move
     * forward adds 366 × 86400 = 31622400 seconds.
     */
    public void changeTimeStap(long timeStap, boolean isNext) {
        if (isNext) {
            currentTimeStap = timeStap + getDaysOfYear(timeStap) * 86400;
        } else {
            // the previous year's length is taken from the last second before timeStap
            currentTimeStap = timeStap - getDaysOfYear(timeStap - 1) * 86400;
        }

    }

    /**
     * Hides the next button when StepUtil.isTimeEnd reports the field's year as the end for type
     * 3. The label is the start formatted with text_time_format6, followed by the
     * text_time_format7 string.
     */
    public String changeCurrentDateString(Long currentTimeStap) {
        if (StepUtil.isTimeEnd(this.currentTimeStap, 3)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        }
        currentDateString = DateConvertUtils.convertUTCToUser(currentTimeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format6))
                + AppConfig.mContext.getResources().getString(R.string.text_time_format7);
        return currentDateString;
    }


    /**
     * The twelve zero entries keep months without records at zero. The totals are read right after
     * the request, so they show updataView's results only if it has already run.
     */
    private void changeData() {
        goalStep = SharedPreferencesSet.getSharedIntData(getActivity(), "goal_sport");
        maxStep = 0;
        YmaxStep = 0;

        totalStep = 0;
        aveStep = 0;

        if (stepMonthInfoList != null) {
            stepMonthInfoList.clear();

        }
        for (int i = 0; i < timeIntervalNum; i++) {
            StepMonthInfo stepMonthInfo = new StepMonthInfo();
            stepMonthInfo.setStep(0l);
            stepMonthInfoList.add(stepMonthInfo);
        }

        // The request is made by year number, not by timestamp.
        stepSummaryPresenter.getStepYearFromDB2(0, getCurrentYear(currentTimeStap));

        String total = String.valueOf(StepUtil.stepToFormat(totalStep));

        totalTv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, total, AppConfig.mContext.getResources().getString(R.string.text_step)));

        String average = String.valueOf(StepUtil.stepToFormat(aveStep));

        aveTv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, average, AppConfig.mContext.getResources().getString(R.string.text_step)));
    }


    private void changeView() {
        stepYearView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int direction) {
                // Direction 0 moves one year forward while the shown year is not the end year. Any
                // other direction moves one year back, with no limit.
                if (direction == 0) {
                    if (!StepUtil.isTimeEnd(currentTimeStap, 3)) {
                        changeTimeStap(currentTimeStap, true);
                        changeCurrentDateString(currentTimeStap);
                        mdata1_tv.setText(currentDateString);
                        changeData();
                    }
                } else {
                    changeTimeStap(currentTimeStap, false);
                    changeCurrentDateString(currentTimeStap);
                    mdata1_tv.setText(currentDateString);
                    changeData();
                }
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.last_step_ib) {
            changeTimeStap(currentTimeStap, false);
            changeCurrentDateString(currentTimeStap);
            mdata1_tv.setText(currentDateString);
            changeData();
        } else if (id == R.id.next_step_ib) {
            if (!StepUtil.isTimeEnd(currentTimeStap, 3)) {
                changeTimeStap(currentTimeStap, true);
                changeCurrentDateString(currentTimeStap);
                mdata1_tv.setText(currentDateString);
                changeData();
            }
        }
    }

    @Override
    public void mPosition(int position) {
        Log.d(TAG, "mPosition: " + position);
        mdata2_tv.setText(monthString[position]);

        String dayAverage;
        int vaildDay = (int) stepMonthInfoList.get(position).getValidDay();
        if (stepMonthInfoList.get(position).getStep() > 0 && vaildDay > 0) {
            float ave = (float) stepMonthInfoList.get(position).getStep() / vaildDay;
            int ave_int = new BigDecimal(ave).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

            dayAverage = String.valueOf(StepUtil.stepToFormat(ave_int));
        } else {
            dayAverage = "--";
        }


        mdata3_tv.setText(TextSpannableUtils.createHealthValue1Form(AppConfig.mContext, AppConfig.mContext.getResources().getString(R.string.text_day_ave) , dayAverage, AppConfig.mContext.getResources().getString(R.string.text_step)));
    }


    /**
     * One month bar: step is the month's total, validDay is the record's valid-day count, and
     * drawStepRate is the per-day average over YmaxStep.
     */
    public static class StepMonthInfo {
        float drawStepRate = 0;
        long step = 0;
        long startTime;
        long validDay;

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

        public long getValidDay() {
            return validDay;
        }

        public void setValidDay(long validDay) {
            this.validDay = validDay;
        }
    }

    public void share() {
        Log.d(TAG, "share: ");
        Intent intent = new Intent(getActivity(), FD170StepYearShareActivity.class);
        intent.putExtra("currentTimeStap", currentTimeStap);
        startActivity(intent);
    }

    @Override
    public void updataView(int viewType, long reqType, BaseInfo info, Collection<? extends BaseInfo> infos, Object... more) {
        List<StepSummaryInfo> stepSummaryInfoList = (List<StepSummaryInfo>) infos;
        float validdayTotal = 0;
        for (int i = 0; i < steps.length; i++) {
            steps[i] = 0;
            stepsClone[i] = 0;
        }
        if (stepSummaryInfoList != null && stepSummaryInfoList.size() > 0) {

            for (int i = 0; i < stepSummaryInfoList.size(); i++) {
                StepSummaryInfo stepSummaryInfo = stepSummaryInfoList.get(i);
                // The record's month, converted from 1 to 12 into an index of 0 to 11. A later
                // record for the same month overwrites an earlier one.
                int index = getCurrentMonth(stepSummaryInfo.getBt_time()) - 1;


                steps[index] = stepSummaryInfo.getSteps();

                // per-day average of the month, used for the chart scale
                stepsClone[index] = stepSummaryInfo.getSteps() / stepSummaryInfoList.get(i).getValidDay();

                stepMonthInfoList.get(index).setStep(stepSummaryInfo.getSteps());
                stepMonthInfoList.get(index).setValidDay(stepSummaryInfoList.get(i).getValidDay());
                // The month of the last record becomes the chart's initially selected bar.
                if (i == stepSummaryInfoList.size() - 1) {
                    stepYearView.setInitIndex(index);
                }

                // Valid days from every record are summed to give the divisor for the yearly
                // average.
                validdayTotal += stepSummaryInfoList.get(i).getValidDay();
            }
            Arrays.sort(stepsClone);
            maxStep = stepsClone[stepsClone.length - 1];
        }
        String[] stepLeftArray = StepUtil.getStepViewYArray(maxStep, goalStep);
        YmaxStep = Long.parseLong(stepLeftArray[0]);
        stepYearView.setRightTexts(stepLeftArray);
        stepYearView.setGoal_text(String.valueOf(goalStep));
        for (int i = 0; i < stepMonthInfoList.size(); i++) {
            long step;
            // Months with valid days draw their integer per-day average, so 62000 steps over 31
            // days gives 2000, which draws at 0.2 under a top of 10000. Months without valid days
            // draw their raw step value.
            if (stepMonthInfoList.get(i).getValidDay() > 0) {
                step = stepMonthInfoList.get(i).getStep() / stepMonthInfoList.get(i).getValidDay();
            } else {
                step = stepMonthInfoList.get(i).getStep();
            }
            float drawRate = (float) step / YmaxStep;
            stepMonthInfoList.get(i).setDrawStepRate(drawRate);
        }
        // The goal line uses the same axis top, so it lines up with the per-day bars.
        stepYearView.setGoalRate((float) goalStep / YmaxStep);
        stepYearView.setStepMonthInfoList(stepMonthInfoList);
        stepYearView.invalidate();


        for (int i = 0; i < steps.length; i++) {
            totalStep += steps[i];
        }

        // The yearly average is total steps over total valid days, rounded half up. For example,
        // 150000 steps over 60 days gives 2500.
        if (validdayTotal > 0) {
            float ave = (float) totalStep / validdayTotal;
            aveStep = new BigDecimal(ave).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        }

    }

    @Override
    public void showLoading(int viewType, Object... more) {

    }

    @Override
    public void hideLoading(int viewType, Object... more) {

    }
}
