/*
 * Shows one calendar month of daily step counts as a bar chart with a total and an average, and
 * lets the user page between months. The shared state is currentTimeStap, which holds seconds at
 * local midnight on day 1. The previous/next buttons and chart swipes move it by one month and
 * refresh the header label. Then changeData rebuilds one empty StepDayInfo per day and asks the
 * presenter for that month's records. Those records arrive in updataView, which places each one by
 * its day offset, scales the bars against a Y axis derived from the peak and the goal, and sums
 * the total and average.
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
import com.zensatix.fd170.step.share.FD170StepMonthShareActivity;
import com.zensatix.fd170.step.view.StepMonthView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Serves as the chart's touch callback (mPosition) and as the presenter's view callback
 * (updataView); the presenter is given this fragment in onCreateView.
 */
public class StepMonthFragment extends BaseFragment implements StepMonthView.onTouchCallBack, ViewListCallback {

    private static final String TAG = "StepMonthFragment";
    private View view;
    private StepMonthView stepMonthView;
    private TextView totalTv;//总步数
    private TextView aveTv;//平均步数
    private int totalStep = 0;//总步数
    private int aveStep = 0;//平均步数
    /**
     * The longest possible month, so the steps arrays can hold any day offset from 0 to 30, while
     * stepDayInfoList holds only the days of the month being shown.
     */
    private int timeIntervalNum = 31;
    private List<StepDayInfo> stepDayInfoList = new ArrayList<>();

    String currentDateString = null;//当前日期
    private long currentTimeStap = 0;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * Per-day counts indexed by day offset; stepsClone gets the same values but is sorted in
     * updataView to find the peak, so steps keeps day order for the totals.
     */
    private long[] steps = new long[timeIntervalNum];//步数
    private long[] stepsClone = new long[timeIntervalNum];//步数
    long maxStep = 0;//默认最大值计算值
    /**
     * Bars and the goal line are drawn as a fraction of YmaxStep, the axis top returned by
     * StepUtil, not of maxStep itself.
     */
    long YmaxStep = 0;//默认为Y轴最大步数
    long goalStep = 0;//目标步数
    /**
     * Day numbers printed under the chart; changeData turns them into "month/day" strings in
     * drawBottomMonthDays.
     */
    private int[] drawBottomDays = new int[]{6, 13, 20, 27};
    private String[] drawBottomMonthDays = new String[drawBottomDays.length];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fd170_fragment_step_month, null);
        initLayoutMdata(view);
        stepMonthView = view.findViewById(R.id.step_month_view);
        stepMonthView.setOnTouchCallBack(this);
        totalTv = view.findViewById(R.id.tv_total_step_data);
        aveTv = view.findViewById(R.id.tv_ave_step_data);
        stepSummaryPresenter = new FD170StepSummaryPresenter(getActivity(), this);
        // initDate must run after view is assigned, because changeCurrentDateString looks up the
        // next button in it; changeData needs the presenter and text views set above.
        initDate();
        mdata1_tv.setText(currentDateString);
        changeData();
        changeView();
        return view;
    }

    FD170StepSummaryPresenter stepSummaryPresenter;

    public void initDate() {
        initTimeStap();
        changeCurrentDateString(currentTimeStap);
    }

    /**
     * Sets day 1 at 00:00:00 local time of the current month; milliseconds are not cleared, but
     * the division by 1000 drops them and leaves whole seconds.
     */
    public void initTimeStap() {
        Calendar cld;
        cld = Calendar.getInstance();
        cld.setTime(new Date());
        cld.set(Calendar.DATE, 1);
        cld.set(Calendar.HOUR_OF_DAY, 0);
        cld.set(Calendar.MINUTE, 0);
        cld.set(Calendar.SECOND, 0);
        currentTimeStap = cld.getTime().getTime() / 1000;
        Log.d(TAG, "initTimeStap: " + currentTimeStap);
    }

    /**
     * 获取Month天数
     */
    public int getDaysOfMonth(long timeStamp) {
        Calendar cld = Calendar.getInstance();
        cld.setTimeInMillis(timeStamp * 1000);
        // getActualMaximum gives the real length of that month, e.g. 30 for a 30-day month or 29
        // for a leap-year February.
        return cld.getActualMaximum(Calendar.DATE);
    }

    public int getCurrentYear(long timeStamp) {
        Calendar cld = Calendar.getInstance();
        cld.setTimeInMillis(timeStamp * 1000);
        return cld.get(Calendar.YEAR);
    }

    public int getCurrentMonth(long timeStamp) {
        Calendar cld = Calendar.getInstance();
        cld.setTimeInMillis(timeStamp * 1000);
        // Calendar.MONTH counts from 0, so +1 gives 1 to 12 for the presenter query and the axis
        // labels.
        return cld.get(Calendar.MONTH) + 1;
    }

    /**
     * 改变Month时间戳
     */
    public void changeTimeStap(long time, boolean isAdd) {
        // Both timestamps are seconds at 00:00 on day 1. One calendar month is added or taken
        // away, so the value stays on midnight across a clock change: Feb 1 goes to Mar 1.
        currentTimeStap = DateTools.addToTime(time, Calendar.MONTH, isAdd ? 1 : -1);
    }

    /**
     * The next-button test reads the field currentTimeStap, not the argument, so callers update
     * the field first (via changeTimeStap) and then pass that same value here to be formatted.
     */
    public String changeCurrentDateString(Long time) {
        if (StepUtil.isTimeEnd(currentTimeStap, 2)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        }
        String time_String = "";
        time_String = DateConvertUtils.convertUTCToUser(time * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format5));
        currentDateString = time_String;
        return currentDateString;
    }

    private void changeData() {
        // Reads the goal again on every refresh, so a goal changed elsewhere shows up on the next
        // month switch.
        goalStep = SharedPreferencesSet.getSharedIntData(getActivity(), "goal_sport");
        maxStep = 0;
        YmaxStep = 0;
        totalStep = 0;
        aveStep = 0;
        if (stepDayInfoList != null) {
            stepDayInfoList.clear();
        }
        // Adds one zero-step entry per day of the shown month, e.g. 30 entries for a 30-day month,
        // with 31 only as the cap; days with no record therefore stay at 0 after updataView fills
        // in the rest.
        for (int i = 0; i < timeIntervalNum; i++) {
            if (i < getDaysOfMonth(currentTimeStap)) {
                StepDayInfo info = new StepDayInfo();
                info.setStep(0);
                stepDayInfoList.add(info);
            }
        }
        // Results come back through updataView. Because totalStep and aveStep were reset above,
        // the text below shows real values only if updataView has already run by the time this
        // call returns.
        stepSummaryPresenter.getStepMonthFromDB(0, getCurrentYear(currentTimeStap), getCurrentMonth(currentTimeStap));
        Log.d(TAG, "totalStep: " + totalStep);
        String step_value = String.valueOf(StepUtil.stepToFormat(totalStep));
        totalTv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, step_value, AppConfig.mContext.getResources().getString(R.string.text_step)));

        String step_value2 = String.valueOf(StepUtil.stepToFormat(aveStep));
        aveTv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, step_value2, AppConfig.mContext.getResources().getString(R.string.text_step)));

        // For month 3 this gives "3/6", "3/13", "3/20" and "3/27".
        for (int i = 0; i < drawBottomMonthDays.length; i++) {
            drawBottomMonthDays[i] = getCurrentMonth(currentTimeStap) + "/" + drawBottomDays[i];
        }
        stepMonthView.setSleepTime(drawBottomMonthDays);
    }

    private void changeView() {
        stepMonthView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int direction) {
                // Direction 0 moves forward and is allowed only while StepUtil.isTimeEnd is false,
                // the same guard as the next button; any other direction moves back with no limit.
                if (direction == 0) {
                    if (!StepUtil.isTimeEnd(currentTimeStap, 2)) {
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.last_step_ib:
                changeTimeStap(currentTimeStap, false);
                changeCurrentDateString(currentTimeStap);
                mdata1_tv.setText(currentDateString);
                changeData();
                break;
            case R.id.next_step_ib:
                // Same forward guard as the swipe handler; the back button above has none.
                if (!StepUtil.isTimeEnd(currentTimeStap, 2)) {
                    changeTimeStap(currentTimeStap, true);
                    changeCurrentDateString(currentTimeStap);
                    mdata1_tv.setText(currentDateString);
                    changeData();
                }
                break;
        }
    }

    @Override
    public void mPosition(int position) {
        String step_unit = AppConfig.mContext.getResources().getString(R.string.text_step);
        // position is a day index from the chart, and indexes past the month's length show dashes.
        // The date is day 1 plus position whole days, so position 4 gives the 5th. A zero count
        // shows "--", the same as a day with no record.
        if (position < getDaysOfMonth(currentTimeStap)) {
            mdata2_tv.setText(DateConvertUtils.convertUTCToUser((currentTimeStap + 86400 * position) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format2)));
            mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext,
                    String.valueOf(
                            stepDayInfoList.get(position).getStep() > 0 ? StepUtil.stepToFormat(stepDayInfoList.get(position).getStep()) : "--"), step_unit));
        } else {
            mdata2_tv.setText("--");
            mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, String.valueOf("--"), step_unit));
        }
    }

    public void share() {
        Intent startIntent = new Intent(getActivity(), FD170StepMonthShareActivity.class);
        // Sends the month's day-1 timestamp in seconds so the share screen can show the same
        // month.
        startIntent.putExtra("currentTimeStap", currentTimeStap);
        startActivity(startIntent);
    }

    @Override
    public void hideLoading(int what, Object... obj) {

    }

    @Override
    public void showLoading(int what, Object... obj) {

    }

    @Override
    public void updataView(int what, long position, BaseInfo info, Collection<? extends BaseInfo> infolist, Object... obj) {
        // The cast expects the presenter to deliver StepSummaryInfo records for this callback.
        List<StepSummaryInfo> stepSummaryInfoList = (List<StepSummaryInfo>) infolist;
        // Clears both arrays so that days missing from this result do not keep counts from the
        // month shown before.
        for (int i = 0; i < steps.length; i++) {
            steps[i] = 0;
            stepsClone[i] = 0;
        }
        if (stepSummaryInfoList != null && stepSummaryInfoList.size() > 0) {
            for (int i = 0; i < stepSummaryInfoList.size(); i++) {
                StepSummaryInfo stepSummaryInfo = stepSummaryInfoList.get(i);
                Log.d(TAG, "getTimestamp: " + stepSummaryInfo.getBt_time());
                Log.d(TAG, "getTimestamp: " + currentTimeStap);
                // Day offset from day 1: a bt_time of day 1 plus 176400 seconds gives 176400/86400
                // = 2. The same index addresses steps and stepDayInfoList, so each record must
                // fall within the shown month.
                int index = (int) ((stepSummaryInfo.getBt_time() - currentTimeStap) / 86400);
                long step = stepSummaryInfo.getSteps();
                steps[index] = step;
                stepsClone[index] = step;
                stepDayInfoList.get(index).setStep(step);
                // The last record's day becomes the chart's initially selected bar.
                if (i == stepSummaryInfoList.size() - 1) {
                    stepMonthView.setInitIndex(index);
                }
            }
            //升序排序，最后一个即为最大步数
            Arrays.sort(stepsClone);
            maxStep = stepsClone[stepsClone.length - 1];
        }
        // With no records, maxStep stays at the 0 set in changeData. The first element of
        // StepUtil's array is used as the axis top, and the whole array labels the right-hand
        // axis.
        String[] stepViewYArray = StepUtil.getStepViewYArray(maxStep, goalStep);
        YmaxStep = Long.parseLong(stepViewYArray[0]);
        stepMonthView.setRightTexts(stepViewYArray);
        stepMonthView.setGoal_text(String.valueOf(goalStep));
        for (int i = 0; i < stepDayInfoList.size(); i++) {
            long step = stepDayInfoList.get(i).getStep();
            // Bar height as a fraction of the axis top, e.g. 5000 steps on a 10000 axis gives 0.5.
            float drawRate = (float) step / (float) YmaxStep;
            Log.d(TAG, "step: " + step + "drawRate: " + drawRate);
            stepDayInfoList.get(i).setDrawStepRate(drawRate);
        }
        stepMonthView.setGoalRate(goalStep / (float) YmaxStep);
        stepMonthView.setStepDayInfoList(stepDayInfoList);
        stepMonthView.invalidate();

        // dateNums counts only days with non-zero steps, so the average ignores empty days.
        // totalStep adds onto the zero that changeData set.
        int dateNums = 0;
        //遍历天
        for (int i = 0; i < steps.length; i++) {
            if (steps[i] != 0)
                dateNums++;
            totalStep += steps[i];
        }

        // Rounds half up, so 10001 steps over 2 days gives 5000.5, stored as 5001. When there are
        // no steps, aveStep keeps the 0 set by changeData.
        if (totalStep != 0 && dateNums != 0) {
            float step = totalStep / (float) dateNums;
            BigDecimal bd = new BigDecimal(step);
            BigDecimal bigDecimal = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
            aveStep = bigDecimal.intValue();
        }
    }

    /**
     * One chart bar: that day's count and the height fraction that updataView computes from it.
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
}
