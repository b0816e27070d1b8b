/*
 * Shows one calendar year of distance data: a twelve-bar month chart, the year's total and per-day
 * average, and the share of run, walk, ride and other distance. currentTimeStap holds the local
 * start of the shown year in seconds. The arrow buttons and chart swipes move it by a whole year
 * through changeTimeStap, then changeCurrentDateString relabels it and changeData reloads.
 * changeData reads the sport shares directly from FD170StepPresenter and asks
 * FD170StepSummaryPresenter for the year's monthly rows, which arrive in updataView and fill
 * stepMonthInfoList, the chart scale and the totals. mPosition answers a touch on a month by
 * showing that month's name and daily average.
 */
package com.zensatix.fd170.distance.fragment;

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
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.StepSummaryInfo;
import com.zensatix.fd170.business.presenters.FD170StepPresenter;
import com.zensatix.fd170.business.presenters.FD170StepSummaryPresenter;
import com.zensatix.fd170.calorie.view.FD170CaloriePgView;
import com.zensatix.fd170.distance.view.DistanceYearView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Passed as the callback to both presenters and as the chart's touch callback, so data results and
 * month touches both come back to this instance.
 */
public class DistanceYearFragment extends BaseFragment implements DistanceYearView.onTouchCallBack, ViewListCallback {
    private static final String TAG = "DistanceYearFragment";
    String currentDateString = null;
    /**
     * Start of the shown year in seconds, local time; 0 until initTimeStap runs from onCreateView.
     */
    private long currentTimeStap = 0;
    /**
     * totalStep and aveStep are filled in updataView; changeData zeroes both before each request
     * because updataView adds onto totalStep.
     */
    private int totalStep = 0;
    private int aveStep = 0;
    /**
     * Fractions for run, walk, ride and other, in that order, handed to pgView.
     */
    private float pgRate[] = new float[4];
    FD170StepSummaryPresenter stepSummaryPresenter;
    FD170StepPresenter stepPresenter;

    /**
     * One bar of the year chart: step holds the month's summed distance as read from getDistance,
     * validDay the days counted for that month, and drawStepRate the per-day value as a fraction
     * of the chart's top axis value.
     */
    public class StepMonthInfo {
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

        public long getValidDay() {
            return validDay;
        }

        public void setValidDay(long validDay) {
            this.validDay = validDay;
        }

        long validDay;
    }

    /**
     * Indexed by month 0..11. steps keeps raw monthly totals for summing; stepsClone keeps
     * per-valid-day values and is sorted in updataView to find the tallest bar, so after sorting
     * its order no longer matches months.
     */
    private long steps [] = new long[12];
    private long stepsClone [] = new long[12];
    /**
     * maxStep is the largest per-day monthly value; YmaxStep is the top Y-axis label, in units of
     * 1000 of the raw value.
     */
    long maxStep = 0;
    long YmaxStep = 0;
    private DistanceYearView distanceYearView;
    private TextView totalTv, aveTv;
    private FD170CaloriePgView pgView;
    private View view;
    private String[] monthString;
    private String unitStr;
    private List<StepMonthInfo> stepMonthInfoList = new ArrayList<>();
    private TextView tv_precent_walk;
    private TextView tv_precent_ride;
    private TextView tv_precent_other;
    private TextView tv_precent_run;
    /**
     * stepMonthInfoList is rebuilt with this many entries before each request so updataView can
     * index it by month.
     */
    private final int timeIntervalNum = 12;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fd170_fragment_distance_year, null);

        // A stored value of 1 selects miles and any other value selects kilometres; unitStr is
        // later compared with the kilometre string to decide whether to convert.
        if (SharedPreferencesBles.getSharedIntData(getActivity(), SharedPreferencesBles.METRIC_BRITISH_SYSTEM) == 1)
            unitStr = AppConfig.mContext.getResources().getString(R.string.mile);
        else
            unitStr = AppConfig.mContext.getResources().getString(R.string.kilometre);
        // Runs on the inflated view before the mdata text views are written further down.
        initLayoutMdata(view);

        distanceYearView = (DistanceYearView) view.findViewById(R.id.distance_year_view);
        distanceYearView.setOnTouchCallBack(this);
        totalTv = (TextView) view.findViewById(R.id.tv_total_data);
         tv_precent_run = (TextView) view.findViewById(R.id.precent_run);
         tv_precent_walk = (TextView) view.findViewById(R.id.precent_walk);
         tv_precent_ride = (TextView) view.findViewById(R.id.precent_ride);
         tv_precent_other = (TextView) view.findViewById(R.id.precent_other);
        aveTv = (TextView) view.findViewById(R.id.tv_ave_data);
        pgView = (FD170CaloriePgView) view.findViewById(R.id.pg_view);
        // Both presenters must exist before changeData, which queries them.
        stepSummaryPresenter = new FD170StepSummaryPresenter(getActivity(), this);
        stepPresenter = new FD170StepPresenter(getActivity(), this);

        //初始化时间戳
        initDate();
        // initDate, just above, needs view already assigned because changeCurrentDateString looks
        // up next_step_ib in it; it also sets the currentDateString shown here.
        mdata1_tv.setText(currentDateString);
        // Month name and daily average stay as dashes until a month is touched and mPosition fills
        // them.
        mdata2_tv.setText("--");
        mdata3_tv.setText("--");

        // The year's data is loaded before changeView attaches the swipe listener.
        changeData();
        changeView();

        return view;
    }

    /**
     * Empty mode is used when the year has no distance at all; otherwise pgRateData is passed
     * through. In both cases the view is redrawn.
     */
    private void changePgData(Boolean isEmpty, float[] pgRateData) {
        if (isEmpty) {
            pgView.setEmpty(true);
            pgView.invalidate();
        }else {
            pgView.setEmpty(false);
            pgView.setRates(pgRateData);
            pgView.invalidate();
        }
    }
    /**
     * 初始化月份文字和时间戳
     */
    public void initDate(){
        // mPosition indexes this array directly by chart position.
        monthString = getResources().getStringArray(R.array.month_interval);
        initTimeStap();
        changeCurrentDateString(currentTimeStap);
    }
    /**
     * 时间戳初始值为当年第一天零点
     */
    public void initTimeStap(){
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // MILLISECOND is not cleared on the calendar, but the integer division by 1000 drops it,
        // leaving whole seconds at local midnight of the first day.
        currentTimeStap = calendar.getTime().getTime()/1000;
        Log.d(TAG, "initTimeStap: "+currentTimeStap);
    }
    /**
     * 传入秒级别时间戳
     * @param timeStamp  时间戳
     * @return  当年天数
     */
    public int getDaysOfYear(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp * 1000);
        // Returns 365 or 366 for the year containing timeStamp, in the default time zone.
        return calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
    }

    /**
     * 传入秒级别时间戳
     * @param timeStamp  时间戳
     * @return  当年年份
     */
    public int getCurrentYear(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp * 1000);
        return calendar.get(Calendar.YEAR);
    }

    public int getCurrentMonth(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp * 1000);
        // Calendar.MONTH is 0-based, so this returns 1..12; updataView subtracts 1 again to index
        // its arrays.
        return calendar.get(Calendar.MONTH) + 1;
    }
    /**
     * 切换时间戳
     * @param timeStamp 时间戳
     * @param isAdd 加一年，否则减一年
     */
    public void changeTimeStap(long timeStamp, boolean isAdd) {
        if (isAdd) {
            // Forward adds the length of the shown year, landing on the next year's first second.
            currentTimeStap = timeStamp + getDaysOfYear(timeStamp) * 24 * 60 * 60;
        } else {
            // Back measures the previous year instead: timeStamp - 1 is that year's last second,
            // so after a leap year 366 * 86400 = 31,622,400 seconds are subtracted rather than 365
            // days.
            currentTimeStap = timeStamp - getDaysOfYear(timeStamp - 1) * 24 * 60 * 60;
        }
    }

    /**
     * 传入当前时间戳，返回特定格式的日期
     */
    public String changeCurrentDateString(Long timeStap){
        // Tests the field currentTimeStap, not the argument; every caller here passes that field.
        // When StepUtil.isTimeEnd reports the end for mode 3, the next button is hidden so the
        // user cannot step past it.
        if (StepUtil.isTimeEnd(currentTimeStap, 3))
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        else
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        // Seconds become milliseconds for DateConvertUtils. The label is the date formatted with
        // text_time_format6 followed by the text_time_format7 string, and it is also stored in
        // currentDateString.
        currentDateString = DateConvertUtils.convertUTCToUser(timeStap * 1000,
                AppConfig.mContext.getResources().getString(R.string.text_time_format6)) +
                AppConfig.mContext.getResources().getString(R.string.text_time_format7);
        return currentDateString;
    }

    private void changeSportPrecentData() {
        String mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC);
        // Each query spans the whole shown year, from its first second to one second before the
        // next year starts. Types 1, 2 and 3 feed run, walk and ride, and the overload without a
        // type gives the total.
        long sport_typeNum_run = stepPresenter.getAllDistances(currentTimeStap, currentTimeStap + (getDaysOfYear(currentTimeStap) * 24 * 60 * 60) - 1, 1, mac);
        long sport_typeNum_walk = stepPresenter.getAllDistances(currentTimeStap, currentTimeStap + (getDaysOfYear(currentTimeStap) * 24 * 60 * 60) - 1, 2, mac);
        long sport_typeNum_bike = stepPresenter.getAllDistances(currentTimeStap, currentTimeStap + (getDaysOfYear(currentTimeStap) * 24 * 60 * 60) - 1, 3, mac);
        long sport_typeNum_all = stepPresenter.getAllDistances(currentTimeStap, currentTimeStap + (getDaysOfYear(currentTimeStap) * 24 * 60 * 60) - 1, mac);
        int percent_precent_run;
        int percent_precent_walk;
        int percent_precent_ride;
        int percent_precent_other;
        int precent[] = new int[4];
        int max = 0;

        // A zero total skips the division and shows 0% everywhere, with pgView in empty mode.
        if (sport_typeNum_all != 0) {
            // Integer division truncates each share, and the remainder goes to other, so the four
            // always add up to 100. Example: run 333, walk 333 and ride 333 of a total of 1000
            // give 33, 33, 33 and 1.
            percent_precent_run = (int) ((sport_typeNum_run * 100) / sport_typeNum_all);
            percent_precent_walk = (int) ((sport_typeNum_walk * 100) / sport_typeNum_all);
            percent_precent_ride = (int) ((sport_typeNum_bike * 100) / sport_typeNum_all);
            precent[0] = percent_precent_run;
            precent[1] = percent_precent_walk;
            precent[2] = percent_precent_ride;
            precent[3] = 100 - percent_precent_run - percent_precent_walk - percent_precent_ride;
            int index = 0;
            for (int i = 0; i < 4; i++) {
                if (max < precent[i]) {
                    max = precent[i];
                    index = i;
                }
            }
            precent[index] += 0;
            tv_precent_run.setText(precent[0] + "%");
            tv_precent_walk.setText(precent[1] + "%");
            tv_precent_ride.setText(precent[2] + "%");
            tv_precent_other.setText(precent[3] + "%");
            // Percents become fractions for pgView; for example, 25 becomes 0.25.
            for (int i = 0; i < pgRate.length; i++) {
                pgRate[i] = (float) precent[i]  / 100;
            }
            changePgData(false, pgRate);
        }else {
            tv_precent_run.setText("0" + "%");
            tv_precent_walk.setText("0" + "%");
            tv_precent_ride.setText("0" + "%");
            tv_precent_other.setText("0" + "%");
            for (int i = 0; i < pgRate.length; i++) {
                pgRate[i] = 0;
            }
            changePgData(true, pgRate);
        }

    }

    /**
     * 改变数据源
     */
    private void changeData() {
        // Shares are queried first; they do not depend on the month rows built below.
        changeSportPrecentData();
        maxStep = 0;
        YmaxStep = 0;
        totalStep = 0;
        aveStep = 0;
        if (stepMonthInfoList != null){
            stepMonthInfoList.clear();
        }

        // Twelve zero-filled entries let updataView set months by index; months with no row keep
        // step 0 and validDay 0.
        for (int i = 0; i < timeIntervalNum; i++) {
            StepMonthInfo stepMonthInfo = new StepMonthInfo();
            stepMonthInfo.setStep(0);
            stepMonthInfoList.add(stepMonthInfo);
        }
        // Results come back through updataView; totalStep and aveStep below are read as it left
        // them when this call returns.
        stepSummaryPresenter.getStepYearFromDB2(0, getCurrentYear(currentTimeStap));

        String totalString = "0";
        String aveString = "0";
        // A zero total keeps the plain "0" text. Otherwise the raw value is converted to miles
        // when the unit is not kilometres, then formatted with divisor 1000.
        if (totalStep != 0) {
            if (unitStr.equals(AppConfig.mContext.getResources().getString(R.string.kilometre))) {
                totalString = StepUtil.formatData(totalStep, 1000);
            } else {
                totalString = StepUtil.formatData(StepUtil.kmToMiInt(totalStep), 1000);
            }
        }
        totalTv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, totalString, unitStr));

        // The average follows the same unit rule as the total.
        if (aveStep != 0) {
            if (unitStr.equals(AppConfig.mContext.getResources().getString(R.string.kilometre))) {
                aveString = StepUtil.formatData(aveStep, 1000);
            } else {
                aveString = StepUtil.formatData(StepUtil.kmToMiInt(aveStep), 1000);
            }
        }
        aveTv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, aveString, unitStr));
    }


    private void changeView() {
        // Direction 0 moves to the next year, but only when isTimeEnd is false, matching the
        // hidden next button; any other direction moves back a year with no lower limit.
        distanceYearView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int direction) {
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The buttons follow the same rules as the swipe listener in changeView: back always
        // works, and next only works before the end point.
        switch (v.getId()) {
            case R.id.last_step_ib:
                changeTimeStap(currentTimeStap, false);
                changeCurrentDateString(currentTimeStap);
                mdata1_tv.setText(currentDateString);
                changeData();
                break;
            case R.id.next_step_ib:
                if (!StepUtil.isTimeEnd(currentTimeStap, 3)) {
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
        Log.d(TAG, "mPosition: "+position);
        // position indexes monthString and stepMonthInfoList directly, so it must be 0..11.
        mdata2_tv.setText(monthString[position]);
        // Despite the local name, this is the month's total distance, and it shadows the aveStep
        // field; formatYearData receives it together with the day count.
        long aveStep = stepMonthInfoList.get(position).getStep();
        // validDay passes through a String to become an int.
        int day = Integer.parseInt(stepMonthInfoList.get(position).getValidDay()+"");
        LoggerUtil.e(TAG,"+++++++++>"+day);

        String viewAveStep = "--";
        // A month with zero distance shows "--". Otherwise the raw value is converted to miles
        // when needed, then formatted with 1000 and the day count.
        if (aveStep != 0) {
            if (unitStr.equals(AppConfig.mContext.getResources().getString(R.string.kilometre))) {
                viewAveStep = StepUtil.formatYearData(aveStep, 1000,day);
            } else {
                viewAveStep = StepUtil.formatYearData(StepUtil.kmToMiLong(aveStep), 1000,day);
            }
        }
        // The text combines the day-average label, the value and the unit.
        mdata3_tv.setText(TextSpannableUtils.createHealthValue1Form(AppConfig.mContext, AppConfig.mContext.getResources().getString(R.string.text_day_ave), viewAveStep, unitStr));
    }

    @Override
    public void showLoading(int requestTag, Object... params) {

    }

    @Override
    public void hideLoading(int responseTag, Object... params) {

    }

    @Override
    public void updataView(int responseTag, long requestTag, final BaseInfo requestInfo, final Collection<? extends BaseInfo> viewList, Object... params) {
        // viewList is cast to List and each element to StepSummaryInfo, so the presenter must
        // deliver a List of that type.
        int viewListSize = 0;
        if (viewList != null)
            viewListSize = viewList.size();

        // Both arrays are cleared on each result so months absent from it stay at 0.
        for (int i = 0; i < steps.length; i++) {
            steps[i] = 0;
            stepsClone[i] = 0;
        }
        long validDay = 0;
        if (viewList != null && viewListSize > 0) {
            for (int i = 0; i < viewListSize; i++) {
                // The month comes from bt_time in seconds; a later row for the same month
                // overwrites steps but still adds its validDay to the year count.
                int index = getCurrentMonth(((StepSummaryInfo) ((List) viewList).get(i)).getBt_time()) - 1;
                long stepNum = ((StepSummaryInfo) ((List) viewList).get(i)).getDistance();
                steps[index] = stepNum;
                stepsClone[index] = stepNum;
                // Per-day value: for example, 62000 over 31 valid days gives 2000. With 0 valid
                // days, the month total is used unchanged.
                if (((StepSummaryInfo) ((List) viewList).get(i)).getValidDay() > 0)
                    stepsClone[index] = stepNum / ((StepSummaryInfo) ((List) viewList).get(i)).getValidDay();
                stepMonthInfoList.get(index).setStep(stepNum);
                stepMonthInfoList.get(index).setValidDay(((StepSummaryInfo) ((List) viewList).get(i)).getValidDay());
                validDay += ((StepSummaryInfo) ((List) viewList).get(i)).getValidDay();
                // The last row's month becomes the chart's initially selected bar.
                if (i == viewListSize - 1)
                    distanceYearView.setInitIndex(index);
            }
            // Sorting ascending puts the largest per-day value last.
            Arrays.sort(stepsClone);
            maxStep = stepsClone[stepsClone.length - 1];
        }
        // maxStep / 1000 scales the value before StepUtil builds the axis labels; the first label
        // is taken as the top of the axis.
        String[] YarrayString = StepUtil.getViewYArray(maxStep / 1000, 1);
        YmaxStep = Long.parseLong(YarrayString[0]);
        distanceYearView.setRightTexts(YarrayString);
        for (int i = 0; i < stepMonthInfoList.size(); i++) {
            long stepNum = stepMonthInfoList.get(i).getStep();
            if (stepMonthInfoList.get(i).getValidDay() > 0)
                stepNum = stepNum / stepMonthInfoList.get(i).getValidDay();
            // Example: 2000 per day with YmaxStep 4 gives 2000 / 4000 = 0.5 of the chart height.
            float drawStepRate = (float) stepNum / (YmaxStep * 1000);
            stepMonthInfoList.get(i).setDrawStepRate(drawStepRate);
        }
        distanceYearView.setStepMonthInfoList(stepMonthInfoList);
        distanceYearView.invalidate();
        // totalStep sums the raw month totals, and aveStep divides that sum by all valid days of
        // the year, truncated to an int.
        for (int i = 0; i < steps.length; i++) {
            totalStep += steps[i];
        }
        if (totalStep != 0 && validDay != 0) {
            aveStep = (int) (totalStep / validDay);
        }
    }
}
