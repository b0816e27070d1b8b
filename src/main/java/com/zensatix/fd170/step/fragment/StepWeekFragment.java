/*
 * Shows a chart of step counts for one seven-day week, with the week's total and its average per
 * day that has steps, and lets the user move between weeks with buttons or a swipe. onCreateView
 * wires up the views and the presenter and sets the week start through initDate. Each move shifts
 * currentTimeStap, rebuilds the date label and calls changeData, which resets the totals and the
 * seven day entries before asking FD170StepSummaryPresenter for the week. The presenter's records
 * arrive in updataView, which fills the day entries, scales them to the chart axis, redraws the
 * chart and sums the totals. mPosition shows the date and count of a touched bar.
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
import com.zensatix.common.utils.DateTools;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.StepSummaryInfo;
import com.zensatix.fd170.business.presenters.FD170StepSummaryPresenter;
import com.zensatix.fd170.step.share.FD170StepWeekShareActivity;
import com.zensatix.fd170.step.view.StepWeekView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class StepWeekFragment extends BaseFragment implements StepWeekView.onTouchCallBack, ViewListCallback {
    private static final String TAG = "StepWeekFragment";

    private TextView totalTv;
    private TextView aveTv;
    private View view;
    private StepWeekView stepWeekView;

    /**
     * updataView fills these: totalStep is the sum of the week's daily counts, and aveStep is that
     * sum divided by the days with a non-zero count. changeData sets both back to zero before each
     * request.
     */
    private int totalStep = 0;
    private int aveStep = 0;

    /**
     * Number of days in the chart; it sets the size of steps, stepsClone and the zero entries
     * built in changeData.
     */
    private int timeIntervalNum = 7;


    private List<StepDayInfo> stepDayInfoList = new ArrayList<>();

    String currentDateString = null;

    /**
     * Start of the shown week in Unix seconds; day labels and day indexes are offsets of 86400
     * seconds from it.
     */
    private long currentTimeStap = 0;

    FD170StepSummaryPresenter stepSummaryPresenter;

    /**
     * steps keeps the counts in day order for the totals, while stepsClone is sorted in place to
     * find the largest day, so the two arrays must stay separate.
     */
    private long steps[] = new long[timeIntervalNum];
    private long stepsClone[] = new long[timeIntervalNum];

    /**
     * maxStep is the largest daily count, YmaxStep is the top of the chart axis from
     * StepUtil.getStepViewYArray, and goalStep is the daily goal read from shared preferences
     * under goal_sport.
     */
    long maxStep = 0;
    long YmaxStep = 0;
    long goalStep = 0;

    public StepWeekFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // view must be set before initDate runs, because changeCurrentDateString finds the next
        // button through it.
        view = layoutInflater.inflate(R.layout.fd170_fragment_step_week, null);
        initLayoutMdata(view);

        stepWeekView = (StepWeekView) view.findViewById(R.id.step_week_view);
        stepWeekView.setOnTouchCallBack(this);

        totalTv = (TextView) view.findViewById(R.id.tv_total_step_data);
        aveTv = (TextView) view.findViewById(R.id.tv_ave_step_data);

        stepSummaryPresenter = new FD170StepSummaryPresenter(getActivity(), this);
        initDate();
        mdata1_tv.setText(currentDateString);
        changeData();

        changeView();
        return view;
    }

    public void initDate() {
        currentTimeStap = StepUtil.getWeekOne();
        changeCurrentDateString(currentTimeStap);
    }

    /**
     * Gives the current week's Calendar day-of-week 2 (Monday) at local midnight. Milliseconds are
     * not cleared, but dividing by 1000 drops them.
     */
    public void initTimeStap() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(Calendar.DAY_OF_WEEK, 2);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        Date d = cal.getTime();
        currentTimeStap = d.getTime() / 1000;
        Log.d(TAG, "initTimeStap: " + currentTimeStap);
    }

    /**
     * Shifts by num weeks on the local calendar, so num = -1 goes back to the previous Monday
     * midnight, also across a clock change.
     */
    public void changeTimeStap(int num) {
        currentTimeStap = DateTools.addToTime(currentTimeStap, Calendar.WEEK_OF_YEAR, num);
    }

    /**
     * Hides the next button when StepUtil.isTimeEnd reports the field's week as the end for type
     * 1. The label runs from the start to the start plus six days; if both ends format to the same
     * text under text_time_format3, the end uses text_time_format4, otherwise text_time_format2.
     * The check reads the field while the label uses the argument, so callers pass the field
     * itself.
     */
    public String changeCurrentDateString(Long currentTimeStap) {
        if (StepUtil.isTimeEnd(this.currentTimeStap, 1)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        }
        String time1 = DateConvertUtils.convertUTCToUser(currentTimeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format3));
        String time2 = DateConvertUtils.convertUTCToUser((currentTimeStap + 86400 * 6) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format3));
        if (time1.equals(time2)) {
            currentDateString = DateConvertUtils.convertUTCToUser(currentTimeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format1))
                    + AppConfig.mContext.getResources().getString(R.string.text_zhi)
                    + DateConvertUtils.convertUTCToUser((currentTimeStap + 86400 * 6) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format4));
        } else {
            currentDateString = DateConvertUtils.convertUTCToUser(currentTimeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format1))
                    + AppConfig.mContext.getResources().getString(R.string.text_zhi)
                    + DateConvertUtils.convertUTCToUser((currentTimeStap + 86400 * 6) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format2));
        }
        return currentDateString;
    }


    private void changeView() {
        stepWeekView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int direction) {
                // Direction 0 moves one week forward, but only while the shown week is not the end
                // week. Any other direction moves one week back, with no lower limit.
                if (direction == 0) {
                    if (!StepUtil.isTimeEnd(currentTimeStap, 1)) {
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
    }


    /**
     * Rebuilds seven zero-step entries so that days with no record stay at zero, then requests the
     * week. The labels below read totalStep and aveStep right after the request, so they show
     * updataView's results only if it has already run; otherwise they show the reset zeros.
     */
    private void changeData() {
        goalStep = SharedPreferencesSet.getSharedIntData(getActivity(), "goal_sport");
        maxStep = 0;
        YmaxStep = 0;

        totalStep = 0;
        aveStep = 0;

        if (stepDayInfoList != null) {
            stepDayInfoList.clear();

        }
        for (int i = 0; i < timeIntervalNum; i++) {
            StepDayInfo stepDayInfo = new StepDayInfo();
            stepDayInfo.setStep(0l);
            stepDayInfoList.add(stepDayInfo);
        }
        stepSummaryPresenter.getStepWeekFromDB(0, currentTimeStap);
        Log.d(TAG, "totalStep: " + totalStep);

        String total = String.valueOf(StepUtil.stepToFormat(totalStep));

        totalTv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, total, AppConfig.mContext.getResources().getString(R.string.text_step)));


        String average = String.valueOf(StepUtil.stepToFormat(aveStep));

        aveTv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, average, AppConfig.mContext.getResources().getString(R.string.text_step)));
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // The buttons follow the same rule as the swipe: going back has no limit, and going
        // forward stops at the end week.
        if (id == R.id.last_step_ib) {
            changeTimeStap(-1);
            changeCurrentDateString(currentTimeStap);
            mdata1_tv.setText(currentDateString);
            changeData();
        } else if (id == R.id.next_step_ib) {
            if (!StepUtil.isTimeEnd(currentTimeStap, 1)) {
                changeTimeStap(1);
                changeCurrentDateString(currentTimeStap);
                mdata1_tv.setText(currentDateString);
                changeData();
            }
        }
    }

    @Override
    public void mPosition(int position) {
        Log.d(TAG, "mPosition: " + position);
        String day = DateConvertUtils.convertUTCToUser((currentTimeStap + 86400 * position) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format2));
        mdata2_tv.setText(day);
        String stepText;
        if (stepDayInfoList.get(position).getStep() > 0) {
            stepText = String.valueOf(StepUtil.stepToFormat(stepDayInfoList.get(position).getStep()));
        } else {
            stepText = "--";
        }

        mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, stepText, AppConfig.mContext.getResources().getString(R.string.text_step)));
    }


    /**
     * One bar of the chart: step is the day's count, and updataView sets drawStepRate to that
     * count as a fraction of YmaxStep.
     */
    public class StepDayInfo {
        float drawStepRate = 0;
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

    public void share() {
        Log.d(TAG, "share: ");
        Intent intent = new Intent(getActivity(), FD170StepWeekShareActivity.class);
        // The week start is passed in seconds under the key currentTimeStap.
        intent.putExtra("currentTimeStap", currentTimeStap);
        startActivity(intent);
    }


    @Override
    public void updataView(int viewType, long reqType, BaseInfo info, Collection<? extends BaseInfo> infos, Object... more) {
        List<StepSummaryInfo> stepSummaryInfoList = (List<StepSummaryInfo>) infos;
        for (int i = 0; i < steps.length; i++) {
            steps[i] = 0;
            stepsClone[i] = 0;
        }
        if (stepSummaryInfoList != null && stepSummaryInfoList.size() > 0) {
            for (int i = 0; i < stepSummaryInfoList.size(); i++) {
                StepSummaryInfo stepSummaryInfo = stepSummaryInfoList.get(i);
                // day offset from the start of the week
                int index = (int) ((stepSummaryInfo.getBt_time() - currentTimeStap) / 3600 / 24);
                // Each record must fall within the seven days from currentTimeStap, or index
                // leaves 0 to 6. For example, a bt_time of start + 176400 gives 176400 / 3600 =
                // 49, then 49 / 24 = 2.
                steps[index] = stepSummaryInfo.getSteps();
                stepsClone[index] = stepSummaryInfo.getSteps();

                stepDayInfoList.get(index).setStep(stepSummaryInfo.getSteps());
                // The day of the last record becomes the chart's initially selected bar.
                if (i == stepSummaryInfoList.size() - 1) {
                    stepWeekView.setInitIndex(index);
                }

            }
            Arrays.sort(stepsClone);
            maxStep = stepsClone[stepsClone.length - 1];
        }
        // The first returned axis label is parsed as the axis top. Each bar's rate is its count
        // over that top, so 6000 steps under a top of 10000 draws at 0.6.
        String[] stepLeftArray = StepUtil.getStepViewYArray(maxStep, goalStep);
        YmaxStep = Long.parseLong(stepLeftArray[0]);
        stepWeekView.setRightTexts(stepLeftArray);
        stepWeekView.setGoal_text(String.valueOf(goalStep));
        for (int i = 0; i < stepDayInfoList.size(); i++) {
            long step = stepDayInfoList.get(i).getStep();
            float drawRate = (float) step / YmaxStep;
            Log.d(TAG, "step: " + step + "drawRate: " + drawRate);
            stepDayInfoList.get(i).setDrawStepRate(drawRate);
        }
        stepWeekView.setGoalRate((float) goalStep / YmaxStep);
        stepWeekView.setStepDayInfoList(stepDayInfoList);
        stepWeekView.invalidate();

        // Only days with a non-zero count go into the average. totalStep adds onto the zero that
        // changeData set.
        int vaildDay = 0;
        for (int i = 0; i < steps.length; i++) {
            if (steps[i] != 0) {
                vaildDay += 1;
            }

            totalStep += steps[i];
        }

        if(totalStep != 0 && vaildDay != 0) {
            // Rounds half up, so 10001 steps over 2 days gives 5000.5 and then 5001.
            aveStep = new BigDecimal((float)totalStep/vaildDay).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
        }

    }

    @Override
    public void showLoading(int viewType, Object... more) {

    }

    @Override
    public void hideLoading(int viewType, Object... more) {

    }
}
