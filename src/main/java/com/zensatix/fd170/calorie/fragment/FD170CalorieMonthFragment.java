/*
 * Shows one calendar month of calorie data: a bar per day, the month's total, the average over
 * days that have data, and the split across three sport types plus a remainder. currentTimeStap
 * holds local midnight on the 1st of the shown month, in seconds. The prev/next buttons and
 * horizontal swipes move it one month, then changeCurrentDateString and changeData refresh the
 * header and the data. changeData asks the summary presenter for the month's rows. updataView, the
 * ViewListCallback, puts each row in its day slot, scales the bars against a rounded y-axis top
 * and sums the totals. Touching the chart calls mPosition, which shows that day's date and value.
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
import com.zensatix.fd170.calorie.view.FD170CalorieMonthView;
import com.zensatix.fd170.calorie.view.FD170CaloriePgView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 月卡路里fragment
 */
public class FD170CalorieMonthFragment extends BaseFragment implements FD170CalorieMonthView.onTouchCallBack,
        ViewListCallback {
    private static final String TAG = "CalorieMonthFragment";
    private View view;
    private TextView totalTv;
    private TextView aveTv;
    private TextView tv_precent_run;
    private TextView tv_precent_walk;
    private TextView tv_precent_ride;
    private TextView tv_precent_other;
    private FD170CalorieMonthView calorieMonthView;
    private FD170CaloriePgView pgView;

    FD170StepPresenter stepPresenter;
    FD170StepSummaryPresenter stepSummaryPresenter;
    private int totalStep = 0;
    private int aveStep = 0;
    /**
     * Shares for run, walk, ride and other as fractions from 0 to 1, in that order, handed to
     * pgView.
     */
    private float[] pgRate = new float[4];

    private String unitStr;

    private int unit;
    /**
     * 31 slots cover the longest month; in shorter months the trailing slots stay zero.
     */
    private int timeIntervalNum = 31; //间隔数量

    private long[] steps = new long[timeIntervalNum];

    /**
     * Sorted copy used only to find the month's largest value, so steps keeps its day order.
     */
    private long[] stepsClone = new long[timeIntervalNum]; //复制一份

    /**
     * Largest daily calorie value of the shown month; changeData resets it before each query.
     */
    long maxStep = 0;

    /**
     * Top y-axis value in thousands; each bar's ratio is its value divided by YmaxStep * 1000.
     */
    long YmaxStep = 0;

    /**
     * Day numbers for the bottom labels. The month view draws label i under slot 7i+5, which is
     * that day's bar, giving "3/6" and so on.
     */
    private int[] drawBottomDays = new int[]{6, 13, 20, 27};

    /**
     * Rebuilt in changeData as "month/day" strings for the shown month, so March gives "3/27" as
     * its last label.
     */
    private String drawBottomMonthDays[] = new String[drawBottomDays.length];

    /**
     * One entry per day of the shown month (28 to 31), index 0 being the 1st. changeData rebuilds
     * it with zeros, updataView fills it, and mPosition reads it.
     */
    private List<StepDayInfo> stepDayInfoList = new ArrayList<>();
    String currentDateString = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fd170_fragment_calorie_month, null);

        // A stored value of 1 selects the mile label; any other value selects kilometre.
        unit = SharedPreferencesBles.getSharedIntData(getActivity(), SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
        if (unit == 1) {
            //英制
            unitStr = AppConfig.mContext.getResources().getString(R.string.mile);
        } else {
            //米制
            unitStr = AppConfig.mContext.getResources().getString(R.string.kilometre);
        }

        initLayoutMdata(view);
        calorieMonthView = view.findViewById(R.id.calorie_month_view);
        calorieMonthView.setOnTouchCallBack(this);
        totalTv = view.findViewById(R.id.tv_total_data);
        tv_precent_run = view.findViewById(R.id.precent_run);
        tv_precent_walk = view.findViewById(R.id.precent_walk);
        tv_precent_ride = view.findViewById(R.id.precent_ride);
        tv_precent_other = view.findViewById(R.id.precent_other);
        aveTv = view.findViewById(R.id.tv_ave_data);
        pgView = view.findViewById(R.id.pg_view);
        // Both presenters report back to this fragment; stepPresenter's getAllCalorie returns its
        // totals directly, while summary rows arrive through updataView.
        stepSummaryPresenter = new FD170StepSummaryPresenter(getActivity(), this);
        stepPresenter = new FD170StepPresenter(getActivity(), this);
        // initDate must run first, because changeData and the header text read the currentTimeStap
        // and currentDateString it sets.
        initDate();
        mdata1_tv.setText(currentDateString);
        changeData();
        changeView();
        return view;
    }

    /**
     * An empty ring is drawn when there is no calorie data; otherwise the four rates set the
     * segment sizes.
     */
    private void changePgData(Boolean isEmpty, float[] rate) {
        //change data
        if (isEmpty) {
            pgView.setEmpty(true);
            pgView.invalidate();
        } else {
            pgView.setEmpty(false);
            pgView.setRates(rate);
            pgView.invalidate();
        }
    }

    private long currentTimeStap = 0;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    public void initDate() {
        initTimeStap();
        changeCurrentDateString(currentTimeStap);
    }

    /**
     * Milliseconds are not cleared, but the integer division by 1000 drops them, so the result is
     * exact local midnight on the 1st in seconds.
     */
    public void initTimeStap() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        calendar.set(calendar.DAY_OF_MONTH, 1);
        calendar.set(calendar.HOUR_OF_DAY, 0);
        calendar.set(calendar.MINUTE, 0);
        calendar.set(calendar.SECOND, 0);
        currentTimeStap = calendar.getTime().getTime() / 1000; //秒
        Log.d(TAG, "initTimeStap: " + currentTimeStap);
    }

    /**
     * Converts seconds to milliseconds and returns the month's length, such as 29 for a February
     * in a leap year.
     */
    public int getDaysOfMonth(long startStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startStamp * 1000);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    //返回当前的年
    public int getCurrentYear(long startStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startStamp * 1000);
        return calendar.get(Calendar.YEAR);
    }

    //返回当前的月份
    public int getCurrentMonth(long startStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startStamp * 1000);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12 for labels and the query.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public void changeTimeStap(long time, boolean add) {
        if (add) {
            // Steps forward one calendar month, so from 1 January it lands on 1 February.
            // Both directions keep local midnight on the 1st.
            currentTimeStap = DateTools.addToTime(time, Calendar.MONTH, 1);
        } else {
            // Steps back one calendar month, so from 1 March it lands on 1 February.
            currentTimeStap = DateTools.addToTime(time, Calendar.MONTH, -1);
        }
    }

    public String changeCurrentDateString(Long time) {
        // When StepUtil.isTimeEnd reports the shown month as the end in mode 2, the next button is
        // hidden. The same check guards forward swipes and next clicks.
        if (StepUtil.isTimeEnd(currentTimeStap, 2)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        }
        // The label is built from the time argument, while the button check above reads
        // currentTimeStap; every caller shown passes currentTimeStap.
        currentDateString = DateConvertUtils.convertUTCToUser(time * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format5));
        return currentDateString;
    }

    /**
     * 改变运动百分比
     */
    private void changeSportPrecentData() {
        String mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC);
        // The range runs from the 1st to one second before the next month, so a 30-day month spans
        // 2,592,000 seconds. Types 1, 2 and 3 fill the run, walk and ride fields, and the call
        // without a type gives the total.
        long runCalorie = stepPresenter.getAllCalorie(currentTimeStap, currentTimeStap + getDaysOfMonth(currentTimeStap) * 24 * 60 * 60 - 1, 1, mac);
        long walkCalorie = stepPresenter.getAllCalorie(currentTimeStap, currentTimeStap + getDaysOfMonth(currentTimeStap) * 24 * 60 * 60 - 1, 2, mac);
        long rideCalorie = stepPresenter.getAllCalorie(currentTimeStap, currentTimeStap + getDaysOfMonth(currentTimeStap) * 24 * 60 * 60 - 1, 3, mac);
        long allCalorie = stepPresenter.getAllCalorie(currentTimeStap, currentTimeStap + getDaysOfMonth(currentTimeStap) * 24 * 60 * 60 - 1, mac);
        int[] precent = new int[4];
        if (allCalorie != 0) {
            //不等于0
            precent[0] = (int) (runCalorie * 100 / allCalorie);
            precent[1] = (int) (walkCalorie * 100 / allCalorie);
            precent[2] = (int) (rideCalorie * 100 / allCalorie);
            precent[3] = 100 - precent[0] - precent[1] - precent[2];
            int max = 0;
            int valueMax = 0;
            for (int i = 0; i < precent.length; i++) {
                if (valueMax < precent[i]) {
                    valueMax = precent[i];
                    max = i;
                }
            }
            precent[max] = precent[max] + 0;
            tv_precent_run.setText(precent[0] + "%");
            tv_precent_walk.setText(precent[1] + "%");
            tv_precent_ride.setText(precent[2] + "%");
            tv_precent_other.setText(precent[3] + "%");
            for (int i = 0; i < pgRate.length; i++) {
                pgRate[i] = precent[i] / 100.0f;
            }
            changePgData(false, pgRate);
        } else {
            // A month with no calories shows 0% everywhere and an empty ring.
            tv_precent_run.setText("0%");
            tv_precent_walk.setText("0%");
            tv_precent_ride.setText("0%");
            tv_precent_other.setText("0%");
            for (int i = 0; i < pgRate.length; i++) {
                pgRate[i] = 0;
            }
            changePgData(true, pgRate);
        }
    }

    /**
     * Percentages come first, then the accumulators are reset before the query, because updataView
     * adds into totalStep with +=. Without the reset, one month's total would carry into the next.
     */
    private void changeData() {
        changeSportPrecentData();
        maxStep = 0;
        YmaxStep = 0;
        totalStep = 0;
        aveStep = 0;
        if (stepDayInfoList != null) {
            stepDayInfoList.clear();
        }

        // Only as many zeroed entries as the month has days are added, so a February list has 28
        // or 29.
        for (int i = 0; i < timeIntervalNum; i++) {
            if (i < getDaysOfMonth(currentTimeStap)) {
                StepDayInfo stepDayInfo = new StepDayInfo();
                stepDayInfo.setStep(0);
                stepDayInfoList.add(stepDayInfo);
            }
        }
        stepSummaryPresenter.getStepMonthFromDB(0, getCurrentYear(currentTimeStap),
                getCurrentMonth(currentTimeStap));

        // This text reads totalStep and aveStep as they stand once the query call returns;
        // updataView is the only shown code that sets them.
        String total_tv;
        // A zero total shows "0", 1 to 999 shows "<1", and larger values go to formatDataLong with
        // a divisor of 1000, shown in thousands.
        if (totalStep == 0) {
            total_tv = "0";
        } else if (totalStep > 0 && totalStep < 1000) {
            total_tv = "<" + 1;
        } else {
            total_tv = StepUtil.formatDataLong((long) totalStep, 1000);
        }
        totalTv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, total_tv, AppConfig.mContext.getResources().getString(R.string.text_qianka)));

        String ave_tv;
        // Unlike the total, the average has no "<1" case, so values under 1000 also go to
        // formatDataLong.
        if (aveStep == 0) {
            ave_tv = "0";
        } else {
            ave_tv = StepUtil.formatDataLong((long) aveStep, 1000);
        }
        aveTv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, ave_tv, AppConfig.mContext.getResources().getString(R.string.text_qianka)));
        for (int i = 0; i < drawBottomMonthDays.length; i++) {
            drawBottomMonthDays[i] = getCurrentMonth(currentTimeStap) + "/" + drawBottomDays[i];
        }
        //设置底部文字
        calorieMonthView.setSleepTime(drawBottomMonthDays);
    }

    /**
     * Type 0 is a left swipe and moves forward one month, but only while the month is not the end.
     * Any other type moves back with no lower limit.
     */
    private void changeView() {
        calorieMonthView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int type) {
                if (type == 0) {
                    //向左
                    if (!StepUtil.isTimeEnd(currentTimeStap, 2)) {
                        changeTimeStap(currentTimeStap, true);
                        changeCurrentDateString(currentTimeStap);
                        mdata1_tv.setText(currentDateString);
                        changeData();
                    }

                } else {
                    //向右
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
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // The previous button always steps back; the next button repeats the same end-of-range
        // check as the swipe.
        if (id == R.id.last_step_ib) {
            changeTimeStap(currentTimeStap, false);
            changeCurrentDateString(currentTimeStap);
            mdata1_tv.setText(currentDateString);
            changeData();
        } else if (id == R.id.next_step_ib) {
            if (!StepUtil.isTimeEnd(currentTimeStap, 2)) {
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
        // Slots at or past the month's length have no day, so they show "--". Otherwise the date
        // is the 1st plus position days, so position 4 is the 5th.
        if (position < getDaysOfMonth(currentTimeStap)) {
            mdata2_tv.setText(DateConvertUtils.convertUTCToUser((currentTimeStap + position * 24 * 60 * 60) * 1000,
                    AppConfig.mContext.getResources().getString(R.string.text_time_format2)));

            long cal = stepDayInfoList.get(position).getStep();
            String step_tv;
            // A zero day shows "--" rather than "0"; 1 to 999 shows "<1".
            if (cal == 0) {
                step_tv = "--";
            } else if (cal < 1000) {
                step_tv = "<" + 1;
            } else {
                step_tv = StepUtil.formatDataLong(cal, 1000);
            }
            mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, step_tv, AppConfig.mContext.getResources().getString(R.string.text_qianka)));
        } else {
            mdata2_tv.setText("--");
            mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, "--", AppConfig.mContext.getResources().getString(R.string.text_qianka)));
        }
    }

    @Override
    public void showLoading(int requestCode, Object... args) {

    }

    @Override
    public void hideLoading(int requestCode, Object... args) {

    }

    @Override
    public void updataView(int requestCode, long resultCode, BaseInfo baseInfo, Collection<? extends BaseInfo> listData, Object... args) {
        List<StepSummaryInfo> stepSummaryInfoList = (List<StepSummaryInfo>) listData;

        // All slots are zeroed, including those past the end of a short month.
        for (int i = 0; i < timeIntervalNum; i++) {
            steps[i] = 0;
            stepsClone[i] = 0;
        }

        if (stepSummaryInfoList != null && stepSummaryInfoList.size() > 0) {
            //不等于空
            for (int i = 0; i < stepSummaryInfoList.size(); i++) {
                StepSummaryInfo stepSummaryInfo = stepSummaryInfoList.get(i);
                // The slot is the number of whole days since the 1st, so a row at the 1st plus 3
                // days and 1 hour lands in slot 3, the 4th.
                int position = (int) ((stepSummaryInfo.getBt_time() - currentTimeStap) / (24 * 60 * 60));
                long step = stepSummaryInfo.getCalories();
                steps[position] = step;
                stepsClone[position] = step;
                stepDayInfoList.get(position).setStep(step);
                // The chart's starting index is the slot of the last row in list order.
                if (i == stepSummaryInfoList.size() - 1) {
                    //最后一条
                    calorieMonthView.setInitIndex(position);
                }
            }
            // After an ascending sort the last element is the maximum; with no rows, maxStep stays
            // 0 from changeData.
            Arrays.sort(stepsClone); //排序
            maxStep = stepsClone[stepsClone.length - 1];
        }

        // The maximum goes in as thousands with 10, and the first returned label is parsed as the
        // axis top used for scaling.
        String YList[] = StepUtil.getViewYArray(maxStep / 1000, 10);
        YmaxStep = Long.parseLong(YList[0]);
        calorieMonthView.setRightTexts(YList);

        for (int i = 0; i < stepDayInfoList.size(); i++) {
            // Each ratio is that day's value over the axis top in raw units, so with a top of 5 a
            // day at 2500 gets 0.5.
            float rate = (float) (stepDayInfoList.get(i).getStep()) / (YmaxStep * 1000);
            stepDayInfoList.get(i).setDrawStepRate(rate);
        }
        calorieMonthView.setStepDayInfoList(stepDayInfoList);
        calorieMonthView.invalidate();
        int days = 0;
        // Only days inside the month are summed, and days counts those with data, so the average
        // skips empty days. For example, 3000 and 5000 on two days give 4000.
        for (int i = 0; i < getDaysOfMonth(currentTimeStap); i++) {
            if (steps[i] != 0) {
                //不等于0
                days++;
            }
            totalStep += steps[i];
        }
        //说明有数据
        if (totalStep != 0 && days != 0) {
            aveStep = totalStep / days;
        }
    }

    /**
     * Holds one day's calorie value and its bar ratio for the month view; the ratio stays 0 until
     * updataView sets it.
     */
    public class StepDayInfo {
        float drawStepRate = 0; //绘制柱形的比率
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
