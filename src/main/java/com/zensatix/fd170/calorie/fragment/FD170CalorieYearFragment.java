/*
 * Shows one year of calorie data: twelve monthly bars, the year's total, an average per valid day,
 * and a run/walk/ride/other split. onCreateView sets currentTimeStap to the start of the current
 * year and calls changeData. changeData refreshes the split, resets the shared month list and
 * totals, and asks the summary presenter for the year's monthly summaries. Those summaries arrive
 * in updataView, which fills stepMonthInfoList, scales the chart and adds up totalStep and
 * aveStep. The previous/next buttons and swipes move the year by one and run changeData again, and
 * taps on the chart go to mPosition to show one month's daily average.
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
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.StepSummaryInfo;
import com.zensatix.fd170.business.presenters.FD170StepPresenter;
import com.zensatix.fd170.business.presenters.FD170StepSummaryPresenter;
import com.zensatix.fd170.calorie.view.FD170CaloriePgView;
import com.zensatix.fd170.calorie.view.FD170CalorieYearView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.FDTimeUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Serves as the chart's touch callback for selecting a month and as the presenters' list callback
 * that receives the yearly summaries.
 */
public class FD170CalorieYearFragment extends BaseFragment implements
        FD170CalorieYearView.onTouchCallBack, ViewListCallback {
    private static final String TAG = "CalorieYearFragment";

    /**
     * Root of the inflated layout. changeCurrentDateString looks up the next-year button through
     * it, so it must be set before initDate runs.
     */
    private View view;
    private FD170CalorieYearView calorieYearView;

    private FD170CaloriePgView pgView;

    private TextView totalTv;

    private TextView tv_precent_run;
    private TextView tv_precent_walk;
    private TextView tv_precent_ride;
    private TextView tv_precent_other;
    private TextView aveTv;
    private String unitStr;
    private int totalStep = 0;
    private int aveStep = 0;

    private int unit;

    private UserSettingInfo userSettingInfo;
    /**
     * Four fractions in the order run, walk, ride, other. The same array is rewritten on every
     * refresh and handed to the ring view.
     */
    private float[] pgRate = new float[4];

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        view = inflater.inflate(R.layout.fd170_fragment_calorie_year, null);
        unit = SharedPreferencesBles.getSharedIntData(getActivity(), SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
        // A stored unit setting of 1 selects the mile label, and any other value, including an
        // unset one, selects kilometres.
        if (unit == 1) {
            unitStr = AppConfig.mContext.getResources().getString(R.string.mile);
        } else {
            unitStr = AppConfig.mContext.getResources().getString(R.string.kilometre);
        }
        initLayoutMdata(view);

        calorieYearView = view.findViewById(R.id.calorie_year_view);
        calorieYearView.setOnTouchCallBack(this);
        totalTv = view.findViewById(R.id.tv_total_data);
        tv_precent_run = view.findViewById(R.id.precent_run);
        tv_precent_walk = view.findViewById(R.id.precent_walk);
        tv_precent_ride = view.findViewById(R.id.precent_ride);
        tv_precent_other = view.findViewById(R.id.precent_other);
        aveTv = view.findViewById(R.id.tv_ave_data);
        pgView = view.findViewById(R.id.pg_view);


        // Both presenters report back to this fragment, so they must exist before changeData
        // queries them below.
        stepSummaryPresenter = new FD170StepSummaryPresenter(getActivity(), this);
        stepPresenter = new FD170StepPresenter(this.getActivity(),this);

        initDate();
        mdata1_tv.setText(currentDateString);
        mdata2_tv.setText("--");
        mdata3_tv.setText("--");
        changeData();
        changeView();
        return view;
    }


    /**
     * When close is true the ring is drawn empty and the rates are ignored; otherwise it draws the
     * given fractions.
     */
    private void changePgData(Boolean close, float[] pgRate) {
        if (close) {
            pgView.setEmpty(true);
            pgView.invalidate();
        } else {
            pgView.setEmpty(false);
            pgView.setRates(pgRate);
            pgView.invalidate();
        }

    }

    private int timeIntervalNum = 12;//图表是线性表数据数量
    /**
     * Each month's calorie total, indexed 0 to 11 by calendar month and refilled by updataView.
     */
    private long[] steps = new long[timeIntervalNum];
    /**
     * Starts as each month's calories per valid day, but is sorted afterwards, so its indexes stop
     * matching months once updataView has run.
     */
    private long[] stepsClone = new long[timeIntervalNum];
    private String currentDateString = null;
    /**
     * Start of the displayed year (local Jan 1, 00:00:00) in seconds. Every range query and year
     * step is based on it.
     */
    private long currentTimeStap = 0;

    private FD170StepSummaryPresenter stepSummaryPresenter;
    private FD170StepPresenter stepPresenter;

    /**
     * Month labels indexed by the chart position passed to mPosition.
     */
    private String[] monthString;


    public void initDate() {
        monthString = getResources().getStringArray(R.array.month_interval);
        initTimeStap();
        changeCurrentDateString(currentTimeStap);
    }

    /**
     * Moves today back to the first day of its year at midnight, local time.
     */
    public void initTimeStap() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Milliseconds are not cleared on the calendar, but the integer division by 1000 drops
        // them, so the result is a whole second.
        currentTimeStap = calendar.getTime().getTime() / 1000;
        Log.d(TAG, "initTimeStap: " + currentTimeStap);
    }

    /**
     * 通过时间戳（s）获取当前年的天数
     *
     * @param currentTimestamp
     * @return
     */
    public int getDaysOfYear(long currentTimestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimestamp * 1000l);
        return calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
    }

    /**
     * 通过时间戳获取当前年份
     *
     * @param currentTimeStap
     * @return
     */
    public int getCurrentYear(long currentTimeStap) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeStap * 1000l);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * 通过时间戳获取当前月份
     *
     * @param currentTimeStap
     * @return
     */
    public int getCurrentMonth(long currentTimeStap) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeStap * 1000l);
        return calendar.get(Calendar.MONTH) + 1;
    }


    /**
     * Moves a year-start timestamp to the next or previous year start by whole days. For example,
     * going forward from a 366-day year adds 366 × 86,400 = 31,622,400 seconds.
     */
    public void changeTimeStap(long currentTimeStap, boolean next) {
        if (next) {
            this.currentTimeStap = currentTimeStap + 24 * 60 * 60 * getDaysOfYear
                    (currentTimeStap);
        } else {
            // Subtracting one second lands on the last second of the previous year, so the day
            // count used is the length of the year being stepped back into, not the current one.
            this.currentTimeStap = currentTimeStap - 24 * 60 * 60 * getDaysOfYear
                    (currentTimeStap - 1);
        }
    }

    public String changeCurrentDateString(Long timeStap) {
        // The button check reads the field rather than the argument. Callers always pass the
        // field, so the two agree.
        if (StepUtil.isTimeEnd(currentTimeStap,3)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        }
        // The argument is in seconds and is converted to milliseconds for formatting. The two
        // resource strings are joined to form the year heading.
        currentDateString = DateConvertUtils.convertUTCToUser(timeStap * 1000,
                AppConfig.mContext.getResources().getString(R.string.text_time_format6))+
                AppConfig.mContext.getResources().getString(R.string.text_time_format7);
        return (currentDateString);
    }


    private void changeSportPrecentData() {
        String mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC);
        // The range runs from the year start to one second before the next year start. The value
        // passed as 1, 2 or 3 selects run, walk or ride, and the call without it returns the total
        // for all sports.
        long runCalorie = stepPresenter.getAllCalorie(currentTimeStap,
                currentTimeStap+24*60*60* (long)getDaysOfYear(currentTimeStap)-1,1,mac);
        long walkCalorie = stepPresenter.getAllCalorie(currentTimeStap,
                currentTimeStap+24*60*60* (long)getDaysOfYear(currentTimeStap)-1,2, mac);
        long rideCalorie = stepPresenter.getAllCalorie(currentTimeStap,
                currentTimeStap+24*60*60* (long)getDaysOfYear(currentTimeStap)-1,3,mac);
        long allCalorie = stepPresenter.getAllCalorie(currentTimeStap,
                currentTimeStap+24*60*60* (long)getDaysOfYear(currentTimeStap)-1,mac);

        int[] sportPrecentRates = new int[4];

        if (allCalorie != 0) {
            // Percentages are truncated. For example, run, walk and ride at 333 each out of 1000
            // give 33, 33 and 33.
            int runRate = (int) (runCalorie * 100 / allCalorie);
            int walkRate = (int) (walkCalorie * 100 / allCalorie);
            int rideRate = (int) (rideCalorie * 100 / allCalorie);

            sportPrecentRates[0] = runRate;//跑步
            sportPrecentRates[1] = walkRate;//步行
            sportPrecentRates[2] = rideRate;//骑行
            // Other takes the remainder, so the four shown values always add up to 100. In the
            // example above, other is 1.
            sportPrecentRates[3] = 100 - runRate - walkRate - rideRate;//其他

            int validMax = 0;
            int k = 0;
            for(int i=0;i<sportPrecentRates.length;i++){
                if(validMax<sportPrecentRates[i]){
                    validMax = sportPrecentRates[i];
                    k = i;
                }
            }

            sportPrecentRates[k] += 0 ;

            tv_precent_run.setText(sportPrecentRates[0]+"%");
            tv_precent_walk.setText(sportPrecentRates[1]+"%");
            tv_precent_ride.setText(sportPrecentRates[2]+"%");
            tv_precent_other.setText(sportPrecentRates[3]+"%");
            for (int n = 0; n < pgRate.length; n++) {
                pgRate[n] = sportPrecentRates[n] / (float) 100;
            }
            changePgData(false, pgRate);

        } else {
            tv_precent_run.setText("0%");
            tv_precent_walk.setText("0%");
            tv_precent_ride.setText("0%");
            tv_precent_other.setText("0%");
            for (int n = 0; n < pgRate.length; n++) {
                pgRate[n] = 0.0f;
            }
            changePgData(true, pgRate);
        }
    }

    /**
     * Recomputes everything shown for currentTimeStap. It must run again after every change of
     * year.
     */
    private void changeData() {


        changeSportPrecentData();

        // These are zeroed here because updataView adds onto totalStep instead of resetting it.
        maxStep = 0;
        YmaxStep = 0;
        totalStep = 0;
        aveStep = 0;
        if (stepMonthInfoList != null) {
            stepMonthInfoList.clear();
        }
        // Twelve zeroed month entries are created so that updataView can index any month directly.
        // Months with no record stay at 0.
        for (int j = 0; j < timeIntervalNum; j++) {
            StepMonthInfo stepMonthInfo = new StepMonthInfo();
            stepMonthInfo.setStep(0);
            stepMonthInfoList.add(stepMonthInfo);
        }
        // The total and average below are read right after this call. They reflect the new year
        // only if the presenter delivers its result to updataView before this call returns.
        stepSummaryPresenter.getStepYearFromDB2(0, getCurrentYear(currentTimeStap));


        String total = "<1";
        String totalValue = "";
        // The values are calories scaled by 1000 for display. 0 shows "0", 1 to 999 shows "<1",
        // and anything larger is formatted by StepUtil.
        if (totalStep == 0) {
            totalValue = "0";
        } else if (totalStep > 0 && totalStep < 1000) {
            totalValue = total;
        } else {
            totalValue = StepUtil.formatDataLong(totalStep, 1000);
        }
        totalTv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, totalValue,
                AppConfig.mContext.getResources().getString(R.string.text_qianka)));
        String aveValue = "<1";
        // Any average below 1000, including a negative one, shows as "<1".
        if (aveStep == 0) {
            aveValue = "0";
        } else if (aveStep < 1000) {
            aveValue = total;
        } else {
            aveValue = StepUtil.formatDataLong(aveStep, 1000);
        }
        aveTv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, aveValue,
                AppConfig.mContext.getResources().getString(R.string.text_qianka)));
    }


    private void changeView() {
        calorieYearView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int direction) {
                // Direction 0 moves forward, but only while the displayed year is not the end
                // limit that StepUtil checks. Any other direction moves back.
                if (direction == 0) {
                    if (!StepUtil.isTimeEnd(currentTimeStap,3)) {
                        changeTimeStap(currentTimeStap, true);
                        changeCurrentDateString(currentTimeStap);
                        mdata1_tv.setText(currentDateString);
                        changeData();
                    }

                } else {
                    // Moving back has no lower limit, so it behaves the same as the previous-year
                    // button.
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

    /**
     * Runs the base handler first, then steps the year the same way as the swipe in changeView,
     * with the same forward limit.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.last_step_ib) {
            changeTimeStap(currentTimeStap, false);
            changeCurrentDateString(currentTimeStap);
            mdata1_tv.setText(currentDateString);
            changeData();
        } else if (id == R.id.next_step_ib) {
            if (!StepUtil.isTimeEnd(currentTimeStap,3)) {
                changeTimeStap(currentTimeStap, true);
                changeCurrentDateString(currentTimeStap);
                mdata1_tv.setText(currentDateString);
                changeData();
            }
        }
    }

    /**
     * Called with the chart index of the touched month. It must be between 0 and 11, because it
     * indexes both monthString and stepMonthInfoList.
     */
    @Override
    public void mPosition(int position) {
        Log.d(TAG, "mPosition: " + position);
        mdata2_tv.setText(monthString[position]);
        long stepsValue = stepMonthInfoList.get(position).getStep();
        FDTimeUtil.getMonthDay(Integer.parseInt(DateConvertUtils.convertUTCToUser
                (currentTimeStap * 1000, AppConfig.mContext.getResources().getString(R.string
                        .text_time_format6)).substring(0, 4)), position + 1);
        String stepvalue = "";
        // A month with no calories shows "--" instead of a number.
        if (stepsValue == 0) {
            stepvalue = "--";
        } else {
            // The month's calories are divided by its valid days and shown in thousands, rounded
            // half up. For example 45,000 over 30 days gives 1.5, shown as 2. Results rounding to
            // 0 show as "<1". A month with no valid days keeps its raw total, as in updataView.
            long validDay = stepMonthInfoList.get(position).getValidDay();
            BigDecimal stepBigDecimal = new BigDecimal(stepsValue / 1000f / (validDay > 0 ? validDay : 1));
            stepBigDecimal = stepBigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
            stepvalue = "" + stepBigDecimal.intValue();
            if (stepBigDecimal.intValue() < 1) {
                stepvalue = "<1";
            }
        }
        mdata3_tv.setText(TextSpannableUtils.createHealthValue1Form(AppConfig.mContext,
                AppConfig.mContext.getResources().getString(R.string.text_day_ave), stepvalue,
                AppConfig.mContext.getResources().getString(R.string.text_qianka)));
    }


    /**
     * Holds the data for one month of the chart: its calorie total in step, its count of valid
     * days, and its bar height as a fraction of the top of the y axis.
     */
    public class StepMonthInfo {

        public float getDrawStepRate() {
            return drawStepRate;
        }

        public void setDrawStepRate(float drawStepRate) {
            this.drawStepRate = drawStepRate;
        }

        /**
         * Set by updataView to the month's daily average divided by the y-axis maximum in
         * calories. A value of 1 means the bar reaches the top label.
         */
        float drawStepRate = 0;

        long step = 0;

        long startTime;

        long validDay;//有效天数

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


    /**
     * Always holds twelve month entries after changeData. updataView fills them in, then they are
     * passed to the chart and read by mPosition.
     */
    private List<StepMonthInfo> stepMonthInfoList = new ArrayList<>();
    /**
     * The largest monthly daily average, and the top y-axis label in thousands. Both are zeroed by
     * changeData, so a year with no records scales against 0.
     */
    long maxStep = 0;
    long YmaxStep = 0;

    /**
     * Receives the year's monthly summaries, one per month, with bt_time in seconds. It fills the
     * month entries, scales the chart, and adds up the year total and the count of valid days.
     */
    @Override
    public void updataView(int typeValue, long typePosition, BaseInfo baseInfo, Collection<? extends
            BaseInfo> list, Object... args) {

        // Assumes the presenter delivers StepSummaryInfo elements.
        List<StepSummaryInfo> stepSummaryInfoList = (List<StepSummaryInfo>) list;
        for (int i = 0; i < steps.length; i++) {
            steps[i] = 0;
            stepsClone[i] = 0;
        }
        long totalDay = 0;
        if (stepSummaryInfoList != null && stepSummaryInfoList.size() > 0) {

            for (int i = 0; i < stepSummaryInfoList.size(); i++) {
                StepSummaryInfo summaryInfo = stepSummaryInfoList.get(i);
                // Valid days from every record are summed. The yearly average is therefore per
                // valid day, not per calendar day.
                totalDay += stepSummaryInfoList.get(i).getValidDay();
                int month = getCurrentMonth(summaryInfo.getBt_time()) - 1;
                // Records are placed by calendar month. If two records fall in the same month, the
                // later one overwrites the first, but both still add to totalDay.
                steps[month] = stepSummaryInfoList.get(i).getCalories();
                stepsClone[month] = stepSummaryInfoList.get(i).getCalories();
                if (summaryInfo.getValidDay() > 0) {
                    stepsClone[month] = stepsClone[month] / summaryInfo.getValidDay();
                }
                stepMonthInfoList.get(month).setStep(steps[month]);
                stepMonthInfoList.get(month).setValidDay(stepSummaryInfoList.get(i).getValidDay());
                if (i == stepSummaryInfoList.size() - 1) {
                    // The chart's initially selected month is the month of the last record in the
                    // list.
                    calorieYearView.setInitIndex(month);
                }
            }
            Arrays.sort(stepsClone);

            // After the ascending sort, the last slot holds the highest daily average among all
            // months.
            maxStep = stepsClone[stepsClone.length - 1];
        }
        String[] yAxes = StepUtil.getViewYArray(maxStep / 1000, 10);
        // The first entry of the generated axis labels is taken as the top value, in thousands.
        YmaxStep = Long.parseLong(yAxes[0]);
        calorieYearView.setRightTexts(yAxes);

        for (int i = 0; i < stepMonthInfoList.size(); i++) {
            long step = stepMonthInfoList.get(i).getStep();
            if (stepMonthInfoList.get(i).getValidDay() > 0) {
                step = step / stepMonthInfoList.get(i).getValidDay();
            }
            // For example, 45,000 calories over 30 valid days is 1,500 per day. With a top label
            // of 2, the bar rate is 1500 / 2000 = 0.75.
            float drawRate = step / (float) (YmaxStep * 1000);
            stepMonthInfoList.get(i).setDrawStepRate(drawRate);
        }
        calorieYearView.setStepMonthInfoList(stepMonthInfoList);

        calorieYearView.invalidate();

        for (int j = 0; j < steps.length; j++) {
            // The long monthly values are narrowed into the int total by the compound assignment.
            // The sum builds on the zero that changeData set.
            totalStep += steps[j];
        }
        // aveStep is only updated when there are both calories and valid days. Otherwise it keeps
        // the zero from changeData.
        if (totalStep != 0 && totalDay != 0) {
            aveStep = (int) (totalStep / totalDay);
        }
    }

    /**
     * No loading indicator is shown for presenter requests. This method and hideLoading both do
     * nothing.
     */
    @Override
    public void showLoading(int typeCalles, Object... args) {

    }

    @Override
    public void hideLoading(int typeCallback, Object... args) {

    }


}
