/*
 * Shows one week of calorie data from a week start time held in seconds. The week start drives a
 * date-range label, a per-sport percentage breakdown with a progress view, a seven-day chart, and
 * total and average figures. The previous/next buttons and a swipe on the chart both shift the
 * week start, rebuild the label and call changeData. changeData fills the sport percentages from
 * FD170StepPresenter, resets the seven day slots, and asks FD170StepSummaryPresenter for the
 * week's daily records. That presenter reports back through updataView, which fills the slots, the
 * chart scale and the running totals that the total and average labels read.
 */
package com.zensatix.fd170.calorie.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensatix.common.BaseFragment;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.business.entity.UserSettingInfo;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.listener.BezierTouchListener;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.utils.DateTools;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.StepSummaryInfo;
import com.zensatix.fd170.business.presenters.FD170StepPresenter;
import com.zensatix.fd170.business.presenters.FD170StepSummaryPresenter;
import com.zensatix.fd170.calorie.view.FD170CaloriePgView;
import com.zensatix.fd170.calorie.view.FD170CalorieWeekView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Acts both as the chart's touch callback, which receives the touched day index in mPosition, and
 * as the presenters' list callback in updataView.
 */
public class FD170CalorieWeekFragment extends BaseFragment implements FD170CalorieWeekView.onTouchCallBack, ViewListCallback {
    private static final String TAG = "CalorieWeekFragment";
    
    private View view;
    private int totalStep = 0;
    private int aveStep = 0;
    /**
     * Fractions of the week's calories for run, walk, ride and other, in that order; each is a
     * percentage divided by 100, for the progress view.
     */
    private float[] pgRate = new float[4];
    /**
     * Number of day slots in a week; the day arrays below are sized from it when the fragment is
     * built.
     */
    private int timeIntervalNum = 7;
    /**
     * One entry per day, with index 0 as the week's start day; changeData rebuilds it with seven
     * zero entries before each query so updataView can write to any day index.
     */
    private List<StepDayInfo> stepDayInfoList = new ArrayList<>();
    
    private TextView aveTv;
    private FD170CalorieWeekView calorieWeekView;
    private TextView totalTv;
    private TextView tv_precent_walk;
    private TextView tv_precent_run;
    private TextView tv_precent_other;
    private TextView tv_precent_ride;
    private FD170CaloriePgView pgView;
    private UserSettingInfo userSettingInfo;//user infomathion
    private String unitStr;
    
    
    String currentDateString = null;
    /**
     * Start of the shown week as a Unix time in seconds; every query range, day offset and label
     * is derived from it, multiplied by 1000 only when formatting.
     */
    private long currentTimeStap = 0;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Each day's calories by day index; stepsClone is a copy that updataView sorts to find the
     * largest day, so this array keeps its day order.
     */
    private long steps[] = new long[timeIntervalNum];
    private long stepsClone[] = new long[timeIntervalNum];
    long maxStep = 0;
    /**
     * Top value of the chart axis in thousands, parsed from the first generated axis label;
     * maxStep is the largest raw daily value.
     */
    long YmaxStep = 0;
    private int unit = 0;
    FD170StepPresenter stepPresenter;
    FD170StepSummaryPresenter stepSummaryPresenter;
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fd170_fragment_calorie_week, null);
        unit = SharedPreferencesBles.getSharedIntData(getActivity(), SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
        // 1 = imperial units
        if (unit == 1) {
            unitStr = AppConfig.mContext.getResources().getString(R.string.mile);
        } else {
            unitStr = AppConfig.mContext.getResources().getString(R.string.kilometre);
        }
        initLayoutMdata(view);
        
        calorieWeekView = view.findViewById(R.id.calorie_week_view);
        calorieWeekView.setOnTouchCallBack(this);
        
        totalTv = view.findViewById(R.id.tv_total_data);
        
        
        tv_precent_run = view.findViewById(R.id.precent_run);
        tv_precent_walk = view.findViewById(R.id.precent_walk);
        tv_precent_ride = view.findViewById(R.id.precent_ride);
        tv_precent_other = view.findViewById(R.id.precent_other);
        
        pgView = view.findViewById(R.id.pg_view);
        
        aveTv = view.findViewById(R.id.tv_ave_data);
        
        // Both presenters get this fragment as their callback and must exist before changeData
        // runs, since changeData queries them.
        stepPresenter = new FD170StepPresenter(getActivity(), this);
        stepSummaryPresenter = new FD170StepSummaryPresenter(getActivity(), this);
        // initDate sets the week start and currentDateString, so it must run before the label is
        // set and before changeData. It also calls view.findViewById, which is why view is
        // inflated first.
        initDate();
        mdata1_tv.setText(currentDateString);
        changeData();
        changeView();
        
        return view;
    }
    
    public void initDate() {
        // The starting week comes from StepUtil.getWeekOne, and the class treats that value as
        // seconds everywhere below.
        currentTimeStap = StepUtil.getWeekOne();
        changeCurrentDateString(currentTimeStap);
    }
    
    /**
     * When the empty flag is set, the view is put in its empty state and the rates are not passed
     * on; otherwise the four rates are set. The view is redrawn in both cases.
     */
    private void changePgData(Boolean empty, float[] pgRate) {
        if (empty) {
            pgView.setEmpty(true);
            pgView.invalidate();
            return;
        }
        pgView.setEmpty(false);
        pgView.setRates(pgRate);
        pgView.invalidate();
    }
    
    /**
     * Sets the week start to 00:00:00 on Monday of the calendar's current week, in the default
     * time zone. Which week that is follows the locale's first day of week. Milliseconds are not
     * cleared, but dividing by 1000 drops them.
     */
    public void initTimeStap() {
        Calendar c = Calendar.getInstance();
        Date date = new Date();
        c.setTime(date);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        currentTimeStap = c.getTime().getTime() / 1000;
        Log.d(TAG, "initTimeStap: " + currentTimeStap);
    }
    
    public void changeTimeStap(int week) {
        // Timestamps are in seconds, and weeks are added on the local calendar so the start keeps
        // its local time of day. A negative week moves back.
        currentTimeStap = DateTools.addToTime(currentTimeStap, Calendar.WEEK_OF_YEAR, week);
    }
    
    
    public String changeCurrentDateString(Long timeStap) {
        // The next button follows the field currentTimeStap while the label uses the argument;
        // every caller passes currentTimeStap, so the two agree. The button is hidden when
        // StepUtil.isTimeEnd reports no later week.
        if (StepUtil.isTimeEnd(currentTimeStap, 1)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        }
        
        // The end date is the start plus six days (518,400 s), so the label spans the seven days.
        // When both ends give the same text under text_time_format3, the end uses
        // text_time_format4, otherwise text_time_format2; text_zhi joins the two halves.
        if (DateConvertUtils.convertUTCToUser(timeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format3)).equals(DateConvertUtils.convertUTCToUser((timeStap + 6 * 24 * 60 * 60) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format3)))) {
            currentDateString = DateConvertUtils.convertUTCToUser(timeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format1)) + AppConfig.mContext.getResources().getString(R.string.text_zhi) +
                    DateConvertUtils.convertUTCToUser((timeStap + 6 * 24 * 60 * 60) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format4));
        } else {
            currentDateString = DateConvertUtils.convertUTCToUser(timeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format1)) + AppConfig.mContext.getResources().getString(R.string.text_zhi) +
                    DateConvertUtils.convertUTCToUser((timeStap + 6 * 24 * 60 * 60) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format2));
        }
        return this.currentDateString;
    }
    
    
    private void changeView() {
        calorieWeekView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int direction) {
                
                // Direction 0 moves forward only when isTimeEnd allows a later week. Any other
                // direction moves back a week with no lower bound, as the buttons in onClick do.
                if (direction == 0) {
                    //next
                    if (!StepUtil.isTimeEnd(currentTimeStap, 1)) {
                        changeTimeStap(1);
                        changeCurrentDateString(currentTimeStap);
                        mdata1_tv.setText(currentDateString);
                        changeData();
                    }
                } else {
                    //last week
                    changeTimeStap(-1);
                    changeCurrentDateString(currentTimeStap);
                    mdata1_tv.setText(currentDateString);
                    changeData();
                }
                
            }
        });
    }
    
    private void changeSportPrecentData() {
        int[] percent = new int[4];
        long mAllCalorie = 0;
        long runCalorie = 0;
        long walkCalorie = 0;
        long rideCalorie = 0;
        
        String mDB_MAC = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC);
        // Each query covers the week start to start + 604,799 s, the last second before the next
        // week. Types 1, 2 and 3 give run, walk and ride, and the overload without a type gives
        // the week's total.
        runCalorie = stepPresenter.getAllCalorie(currentTimeStap, currentTimeStap + 24 * 60 * 60 * 7 - 1, 1, mDB_MAC);
        walkCalorie = stepPresenter.getAllCalorie(currentTimeStap, currentTimeStap + 24 * 60 * 60 * 7 - 1, 2, mDB_MAC);
        rideCalorie = stepPresenter.getAllCalorie(currentTimeStap, currentTimeStap + 24 * 60 * 60 * 7 - 1, 3, mDB_MAC);
        mAllCalorie = stepPresenter.getAllCalorie(currentTimeStap, currentTimeStap + 24 * 60 * 60 * 7 - 1, mDB_MAC);
        int maxprecent = 0;
        int maxProcent_index = 0;
        if (mAllCalorie != 0) {
            // Percentages are truncated to integers, and "other" takes whatever remains of 100, so
            // rounding losses land there. Example: run 333, walk 333 and ride 333 out of 1000 give
            // 33, 33, 33, with other 1.
            int runPrecent = (int) ((runCalorie * 100 / mAllCalorie));
            int walkPrecent = (int) ((walkCalorie * 100 / mAllCalorie));
            int ridePrecent = (int) ((rideCalorie * 100 / mAllCalorie));
            int otherPrecent = 100 - runPrecent - walkPrecent - ridePrecent;
            percent[0] = runPrecent;
            percent[1] = walkPrecent;
            percent[2] = ridePrecent;
            percent[3] = otherPrecent;
            
            for (int i = 0; i < 4; i++) {
                if (maxprecent < percent[i]) {
                    maxprecent = percent[i];
                    maxProcent_index = i;
                }
            }
            percent[maxProcent_index] = percent[maxProcent_index] + 100 - runPrecent - walkPrecent - ridePrecent - otherPrecent;
            
            tv_precent_run.setText(percent[0] + "%");
            tv_precent_walk.setText(percent[1] + "%");
            tv_precent_ride.setText(percent[2] + "%");
            tv_precent_other.setText(percent[3] + "%");
            // Example: percents 25, 50, 0 and 25 become rates 0.25, 0.5, 0 and 0.25.
            for (int i = 0; i < pgRate.length; i++) {
                pgRate[i] = ((float) percent[i]) / 100;
            }
            changePgData(false, pgRate);
        } else {
            
            // A zero weekly total would divide by zero above, so this branch shows 0% everywhere,
            // zeroes the rates and puts the progress view in its empty state.
            tv_precent_run.setText(0 + "%");
            tv_precent_walk.setText(0 + "%");
            tv_precent_ride.setText(0 + "%");
            tv_precent_other.setText(0 + "%");
            
            for (int i = 0; i < pgRate.length; i++) {
                pgRate[i] = 0f;
            }
            changePgData(true, pgRate);
        }
        
    }
    
    private void changeData() {
        
        changeSportPrecentData();
        
        // These are reset before the query because updataView only adds to totalStep and sets
        // maxStep only when records arrive. Without the reset, the previous week's numbers would
        // carry over.
        maxStep = 0;
        YmaxStep = 0;
        totalStep = 0;
        aveStep = 0;
        if (stepDayInfoList != null)
            stepDayInfoList.clear();
        // Day slots 0 to 6 must exist before the query, since updataView writes into them by
        // index.
        for (int i = 0; i < timeIntervalNum; i++) {
            StepDayInfo info = new StepDayInfo();
            info.setStep(0);
            stepDayInfoList.add(info);
        }
        
        stepSummaryPresenter.getStepWeekFromDB(0, currentTimeStap);
        
        
        String text_total = null;
        // A total of zero shows "0", a total from 1 to 999 shows "<1", and larger totals go
        // through StepUtil.formatDataLong with 1000.
        if (totalStep == 0) {
            text_total = "0";
        } else if (totalStep > 0 && totalStep < 1000) {
            text_total = "<1";
        } else {
            text_total = StepUtil.formatDataLong(totalStep, 1000);
        }
        totalTv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, text_total, AppConfig.mContext.getResources().getString(R.string.text_qianka)));
        
        String text_ave_step = null;
        // Unlike the total, a nonzero average below 1000 has no "<1" case and goes straight to
        // formatDataLong.
        if (aveStep == 0) {
            text_ave_step = "0";
        } else {
            text_ave_step = StepUtil.formatDataLong(aveStep, 1000);
            
        }
        aveTv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, text_ave_step, AppConfig.mContext.getResources().getString(R.string.text_qianka)));
        
        
    }
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
    }
    
    @Override
    public void onClick(View v) {
        // After the base handling, the last and next button ids repeat the swipe rules: back
        // always, forward only when isTimeEnd allows it.
        super.onClick(v);
        int id = v.getId();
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
        
        // The position is a day offset from the week start. Example: position 3 labels the date
        // currentTimeStap + 259,200 s.
        mdata2_tv.setText(DateConvertUtils.convertUTCToUser((currentTimeStap + 24 * 60 * 60 * position) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format2)));
        
        // Reads the slot rebuilt in changeData, so a position outside 0 to 6 makes List.get throw.
        // The value shows "--" for no data, "<1" below 1000, and formatDataLong otherwise.
        long temp_step = stepDayInfoList.get(position).getStep();
        String text_step = null;
        if (temp_step == 0) {
            text_step = "--";
        } else if (temp_step < 1000) {
            text_step = "<1";
        } else {
            text_step = StepUtil.formatDataLong(temp_step, 1000);
        }
        mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, text_step, AppConfig.mContext.getResources().getString(R.string.text_qianka)));
    }
    
    @Override
    public void updataView(int i, long l, BaseInfo baseInfo, Collection<? extends BaseInfo> collection, Object... objects) {
        // An unchecked cast; the collection is expected to hold StepSummaryInfo records.
        List<StepSummaryInfo> list = (List<StepSummaryInfo>) collection;
        // Both arrays are cleared so that days missing from this result count as zero.
        for (int j = 0; j < this.steps.length; j++) {
            this.steps[j] = 0;
            stepsClone[j] = 0;
        }
        if (list != null && list.size() != 0) {
            for (int j = 0; j < list.size(); j++) {
                StepSummaryInfo info = list.get(j);
                // The day index is the whole number of days since the week start, truncated: a
                // record at start + 90,000 s lands on day 1. Each record must fall within the
                // seven days or the array write throws, and a later record for the same day
                // overwrites an earlier one.
                int temp = (int) ((info.getBt_time() - currentTimeStap) / (24 * 60 * 60));
                long cal = info.getCalories();
                this.steps[temp] = cal;
                stepsClone[temp] = cal;
                
                stepDayInfoList.get(temp).setStep(cal);
                
                // The last record's day becomes the chart's initial index.
                if (j == list.size() - 1) {
                    calorieWeekView.setInitIndex(temp);
                }
                LoggerUtil.e(TAG, "++++>" + info.toString());
            }
            // The ascending sort puts the largest day last.
            Arrays.sort(stepsClone);
            maxStep = stepsClone[stepsClone.length - 1];
        }
        // The axis labels are built from the maximum in thousands, with 10 passed in; the first
        // label is parsed as the top value, so it must be a plain integer string.
        String[] yrNums = StepUtil.getViewYArray(maxStep / 1000, 10);
        YmaxStep = Long.parseLong(yrNums[0]);
        calorieWeekView.setRightTexts(yrNums);
        
        for (int j = 0; j < stepDayInfoList.size(); j++) {
            // Each bar's rate is its value divided by the axis top in raw units. Example: 4,500
            // with YmaxStep 5 gives 0.9.
            float f = (float) stepDayInfoList.get(j).getStep() / (YmaxStep * 1000);
            stepDayInfoList.get(j).setDrawStepRate(f);
        }
        calorieWeekView.setStepDayInfoList(stepDayInfoList);
        calorieWeekView.invalidate();
        
        
        // The average counts only days with data: 2,000, 0 and 4,000 give a total of 6,000 over 2
        // days, so 3,000. totalStep is added to here, never reset.
        int noZeroNum = 0;
        for (int j = 0; j < steps.length; j++) {
            if (steps[j] != 0) {
                noZeroNum++;
            }
            totalStep = (int) (totalStep + steps[j]);
        }
        if (totalStep != 0 && noZeroNum != 0) {
            aveStep = totalStep / noZeroNum;
        }
        
    }
    
    @Override
    public void showLoading(int i, Object... objects) {
    
    }
    
    @Override
    public void hideLoading(int i, Object... objects) {
    
    }
    
    /**
     * Chart entry for one day: its value and its bar height as a fraction of the axis top, both
     * set in updataView.
     */
    public class StepDayInfo {
        float drawStepRate = 0;
        long step = 0;
        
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
        
    }
}
