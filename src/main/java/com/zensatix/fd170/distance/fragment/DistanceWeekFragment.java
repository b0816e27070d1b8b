/*
 * Shows one week of distance data as a bar chart, total and per-active-day average labels, and a
 * ring splitting the week's distance into run, walk, ride and other. currentTimeStap holds the
 * week's start in seconds; the back and forward buttons and swipes on the chart move it by one
 * week, rewrite the range label and call changeData. changeData fills the split from
 * FD170StepPresenter, resets the seven StepDayInfo slots and the totals, asks
 * FD170StepSummaryPresenter for the week, then formats totalStep and aveStep, which only
 * updataView fills from the returned StepSummaryInfo rows. Touching a bar reports its index to
 * mPosition, which reads the same slots. Values named step hold distances taken from getDistance.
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
import com.zensatix.fd170.distance.view.DistanceWeekView;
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
 * Serves as the chart's touch callback through mPosition and as the view callback that both
 * presenters are given in onCreateView through updataView.
 */
public class DistanceWeekFragment extends BaseFragment implements DistanceWeekView.onTouchCallBack, ViewListCallback {

    private static final String TAG = "DistanceWeekFragment";
    private DistanceWeekView distanceWeekView;
    private View view;
    private FD170CaloriePgView pgView;
    private int totalStep = 0;
    private int aveStep = 0;
    /**
     * Run, walk, ride and other shares of the week's distance as fractions from 0 to 1, handed to
     * the ring view.
     */
    private float[] pgRate = new float[4];
    private TextView tv_precent_run;
    private TextView tv_precent_walk;
    private TextView tv_precent_ride;
    private TextView tv_precent_other;
    private TextView aveTv;
    private TextView totalTv;
    private UserSettingInfo userSettingInfo;
    private String unitStr;
    FD170StepPresenter stepPresenter;
    FD170StepSummaryPresenter stepSummaryPresenter;
    /**
     * Days per week page; it fixes the sizes of steps and stepsClone and the number of StepDayInfo
     * slots built in changeData.
     */
    private int timeIntervalNum = 7;
    private int unit = 0;
    /**
     * One slot per day with index 0 at the week start; the chart view and mPosition both read this
     * list.
     */
    private List<StepDayInfo> stepDayInfoList = new ArrayList<>();
    String currentDateString = null;
    /**
     * Start of the shown week in Unix seconds; every range query and date label is derived from
     * it.
     */
    private long currentTimeStap = 0;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Per-day distances from the latest updataView; stepsClone is sorted to find the maximum
     * without disturbing day order in steps.
     */
    private long[] steps = new long[timeIntervalNum];
    private long[] stepsClone = new long[timeIntervalNum];
    /**
     * maxStep is the largest day distance; YmaxStep is the top axis value from StepUtil,
     * multiplied by 1000 when compared with day distances.
     */
    long maxStep = 0,YmaxStep=0;

    public DistanceWeekFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fd170_fragment_distance_week, null);
        // A stored value of 1 selects miles; any other value falls back to kilometres.
        int unitId = SharedPreferencesBles.getSharedIntData(getActivity(), SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
        this.unit = unitId;
        if (unitId == 1) {
            unitStr = AppConfig.mContext.getResources().getString(R.string.mile);
        } else {
            unitStr = AppConfig.mContext.getResources().getString(R.string.kilometre);
        }
        initLayoutMdata(view);
        distanceWeekView = view.findViewById(R.id.distance_week_view);
        distanceWeekView.setOnTouchCallBack(this);

        totalTv = view.findViewById(R.id.tv_total_data);
        tv_precent_run = view.findViewById(R.id.precent_run);
        tv_precent_walk = view.findViewById(R.id.precent_walk);
        tv_precent_ride = view.findViewById(R.id.precent_ride);
        tv_precent_other = view.findViewById(R.id.precent_other);
        aveTv = view.findViewById(R.id.tv_ave_data);
        pgView = view.findViewById(R.id.pg_view);
        // Both presenters must exist before changeData runs below, because it queries them.
        stepSummaryPresenter = new FD170StepSummaryPresenter(getActivity(), this);
        stepPresenter = new FD170StepPresenter(getActivity(), this);


        // Must follow inflation because changeCurrentDateString toggles the next button found in
        // view.
        initDate();
        mdata1_tv.setText(currentDateString);
        changeData();
        changeView();
        return view;
    }


    /**
     * 改变环形的比例
     *
     * @param empty
     * @param rates
     */
    private void changePgData(Boolean empty, float[] rates) {
        // When empty the ring is switched to its empty state and the rates are not passed to it.
        if (empty) {
            pgView.setEmpty(true);
            pgView.invalidate();
        } else {
            pgView.setEmpty(false);
            pgView.setRates(rates);
            pgView.invalidate();
        }
    }

    public void initDate() {
        currentTimeStap = StepUtil.getWeekOne();
        changeCurrentDateString(currentTimeStap);
    }

    /**
     * 将时间戳调整至本周
     */
    public void initTimeStap() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // Value 2 is Calendar.MONDAY; with the time fields zeroed the result is Monday 00:00:00 of
        // this week, converted to seconds.
        c.set(Calendar.DAY_OF_WEEK, 2);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // Milliseconds are not cleared, but the division by 1000 drops them.
        currentTimeStap = c.getTime().getTime() / 1000;
        Log.d(TAG, "initTimeStap: " + currentTimeStap);
    }

    public void changeTimeStap(int type) {
        // Weeks are added on the local calendar, so the start stays on Monday midnight across a
        // clock change. type +1 moves forward and -1 moves back.
        currentTimeStap = DateTools.addToTime(currentTimeStap, Calendar.WEEK_OF_YEAR, type);
    }

    public String changeCurrentDateString(Long timeStap) {
        // Reads the field rather than the argument to decide whether a later week exists; when it
        // does not, the next button is hidden.
        if (StepUtil.isTimeEnd(currentTimeStap, 1)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        }
        String startStr = DateConvertUtils.convertUTCToUser(timeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format3));
        // The end date is start plus 6 days (518400 seconds), the last day of the shown week.
        String endStr = DateConvertUtils.convertUTCToUser((timeStap + 60 * 60 * 24 * 6) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format3));
        // When both ends render alike under text_time_format3 the end uses text_time_format4,
        // otherwise text_time_format2; the two parts are joined with text_zhi.
        if (startStr.equals(endStr)) {
            startStr = DateConvertUtils.convertUTCToUser(timeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format1));
            startStr += AppConfig.mContext.getResources().getString(R.string.text_zhi) + DateConvertUtils.convertUTCToUser((timeStap + 60 * 60 * 24 * 6) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format4));
        } else {
            startStr = DateConvertUtils.convertUTCToUser(timeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format1));
            startStr += AppConfig.mContext.getResources().getString(R.string.text_zhi) + DateConvertUtils.convertUTCToUser((timeStap + 60 * 60 * 24 * 6) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format2));
        }
        // Kept in the field as well as returned, since callers read currentDateString.
        currentDateString = startStr;
        return currentDateString;
    }

    private void changeView() {
        distanceWeekView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int finger) {
                // Direction 0 moves to the next week, only while StepUtil.isTimeEnd reports the
                // shown week is not the last; any other value moves back with no limit.
                if (finger == 0) {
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
     * 运动百分比
     */
    private void changeSportPrecentData() {
        String mac = SharedPreferencesUser
                .getSharedStringData(AppConfig.mContext,
                        SharedPreferencesUser.DB_MAC);
        // Each query spans the whole week, from start to start + 604800 − 1 seconds; types 1, 2
        // and 3 give run, walk and ride, and the call without a type gives the total.
        long runDis = stepPresenter.getAllDistances(currentTimeStap, (currentTimeStap + (60 * 60 * 24 * 7)) - 1, 1, mac);
        long walkDis = stepPresenter.getAllDistances(currentTimeStap, (currentTimeStap + (60 * 60 * 24 * 7)) - 1, 2, mac);
        long rideDis = stepPresenter.getAllDistances(currentTimeStap, (currentTimeStap + (60 * 60 * 24 * 7)) - 1, 3, mac);
        long allDis = stepPresenter.getAllDistances(currentTimeStap, (currentTimeStap + (60 * 60 * 24 * 7)) - 1, mac);
        int[] percents = new int[4];
        // A zero total skips the division and shows all zeros with the ring in its empty state.
        if (allDis != 0) {
            int a = (int) (runDis * 100 / allDis);
            int b = (int) (walkDis * 100 / allDis);
            int c = (int) (rideDis * 100 / allDis);
            // Other takes whatever the three truncated shares leave: run, walk and ride of 333
            // each out of 1000 give 33, 33, 33 and 1.
            int d = 100 - a - b - c;
            percents[0] = a;
            percents[1] = b;
            percents[2] = c;
            percents[3] = d;
            // Finds the first largest share; the strict comparison keeps the lower index on ties.
            int maxIndex = 0, maxValue = 0;
            for (int i = 0; i < 4; i++) {
                if (maxValue < percents[i]) {
                    maxValue = percents[i];
                    maxIndex = i;
                }
            }
            // Adds any gap between 100 and the sum of the four shares to the largest one.
            percents[maxIndex] += 100 - (a + b + c + d);
            tv_precent_run.setText(percents[0] + "%");
            tv_precent_walk.setText(percents[1] + "%");
            tv_precent_ride.setText(percents[2] + "%");
            tv_precent_other.setText(percents[3] + "%");
            // Shares become fractions for the ring, so 33 becomes 0.33.
            for (int i = 0; i < pgRate.length; i++) {
                pgRate[i] = percents[i] / 100f;
            }
            changePgData(false, pgRate);
        } else {
            tv_precent_run.setText("0%");
            tv_precent_walk.setText("0%");
            tv_precent_ride.setText("0%");
            tv_precent_other.setText("0%");

            for (int i = 0; i < pgRate.length; i++) {
                pgRate[i] = 0f;
            }
            changePgData(true, pgRate);
        }
    }

    private void changeData() {
        changeSportPrecentData();
        // Totals and the chart maximum are reset so a week without records does not keep the
        // previous week's numbers.
        maxStep = 0;
        YmaxStep = 0;
        totalStep = 0;
        aveStep = 0;
        if (stepDayInfoList != null) {
            stepDayInfoList.clear();
        }
        // Seven zero slots are rebuilt for each week so days without a record show zero.
        for (int i = 0; i < timeIntervalNum; i++) {
            StepDayInfo stepDayInfo = new StepDayInfo();
            stepDayInfo.setStep(0);
            stepDayInfoList.add(stepDayInfo);

        }
        // totalStep and aveStep are only set in updataView, so the labels below show this week's
        // values only if the presenter calls updataView before this call returns; otherwise they
        // keep the zeros set above.
        stepSummaryPresenter.getStepWeekFromDB(0, currentTimeStap);
        String allTotal = "";
        if (totalStep == 0) {
            allTotal = "0";
        } else {
            // The unit is chosen by comparing unitStr with the kilometre string; for miles the
            // total goes through kmToMiInt before formatting with divisor 1000.
            if (unitStr.equals(AppConfig.mContext.getResources().getString(R.string.kilometre))) {
                allTotal = StepUtil.formatData(totalStep, 1000);
            } else {
                allTotal = StepUtil.formatData(StepUtil.kmToMiInt(totalStep), 1000);
            }
        }

        totalTv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, allTotal, unitStr));
        String allAve = "";
        // A zero average shows as "0" without conversion.
        if (aveStep != 0) {
            if (unitStr.equals(AppConfig.mContext.getResources().getString(R.string.kilometre))) {
                allAve = StepUtil.formatData(aveStep, 1000);
            } else {
                allAve = StepUtil.formatData(StepUtil.kmToMiInt(aveStep), 1000);
            }
        } else {
            allAve = "0";
        }

        aveTv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, allAve, unitStr));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void showLoading(int updataType, Object... values) {

    }

    @Override
    public void hideLoading(int updataType, Object... values) {

    }

    @Override
    public void onClick(View arg0) {
        super.onClick(arg0);
        int id = arg0.getId();
        // The back button always moves a week earlier; the forward button moves only while the
        // shown week is not the last.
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
        // The touched day's date is the week start plus position × 86400 seconds, so position 3
        // gives the fourth day.
        mdata2_tv.setText(DateConvertUtils.convertUTCToUser((currentTimeStap + (86400 * position)) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format2)));

        // Position indexes the seven slots and must be 0 to 6; a zero distance shows as "--"
        // rather than 0.
        long step = stepDayInfoList.get(position).getStep();
        String allTotal = "";
        if (step == 0) {
            allTotal = "--";
        } else {
            if (unitStr.equals(AppConfig.mContext.getResources().getString(R.string.kilometre))) {
                allTotal = StepUtil.formatData(step, 1000L);
            } else {
                allTotal = StepUtil.formatData(StepUtil.kmToMiLong(step), 1000L);
            }
        }
        mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, allTotal, unitStr));
    }

    @Override
    public void updataView(int type, long userId, BaseInfo baseInfo, Collection<? extends BaseInfo> list, Object... values) {
        // The rows are treated as StepSummaryInfo; steps and stepsClone are cleared first so only
        // this result is counted.
        List<StepSummaryInfo> stepList = (List) list;
        for (int i = 0; i < steps.length; i++) {
            steps[i] = 0;
            stepsClone[i] = 0;
        }
        if (stepList != null && stepList.size() > 0) {
            for (int i = 0; i < stepList.size(); i++) {
                StepSummaryInfo stepSummaryInfo = stepList.get(i);
                // Day index from the record's start time: a record at week start + 2 days + 1 hour
                // gives 176400 / 86400 = 2. Records must fall within the week, since an index
                // outside 0 to 6 throws; a later record for the same day overwrites the earlier
                // one.
                int p = (int) ((stepSummaryInfo.getBt_time() - currentTimeStap) / (60 * 60 * 24));
                long currentSetp = stepSummaryInfo.getDistance();
                steps[p] = currentSetp;
                stepsClone[p] = currentSetp;
                StepDayInfo stepDayInfo = stepDayInfoList.get(p);
                stepDayInfo.setStep(currentSetp);
                // The chart starts selected on the day of the last row in the list.
                if (i == stepList.size() - 1) {
                    distanceWeekView.setInitIndex(p);
                }
            }
            // After the ascending sort the last element is the week's maximum.
            Arrays.sort(stepsClone);
            maxStep = stepsClone[stepsClone.length - 1];
        }
        // The maximum goes to StepUtil in thousands; the first returned label becomes YmaxStep and
        // the whole array labels the right axis.
        String[] yAxis= StepUtil.getViewYArray(maxStep / 1000,1);
        YmaxStep=Long.parseLong(yAxis[0]);
        distanceWeekView.setRightTexts(yAxis);
        for (int i = 0; i < stepDayInfoList.size(); i++) {
            // Bar height as a fraction of the axis top: with YmaxStep 5, a day of 2500 draws at
            // 0.5.
            float rate = (float) stepDayInfoList.get(i).getStep() / (YmaxStep * 1000);
            stepDayInfoList.get(i).setDrawStepRate(rate);
        }

        distanceWeekView.setStepDayInfoList(stepDayInfoList);
        distanceWeekView.invalidate();
        int all = 0;
        // Only days with a nonzero distance count toward the average: 3000, 0 and 5000 give a
        // total of 8000 and an average of 8000 / 2 = 4000.
        for (int i = 0; i < steps.length; i++) {
            if (steps[i] != 0) {
                all++;
            }
            // The compound assignment narrows each long value into the int total.
            totalStep += steps[i];
        }
        if (totalStep != 0 && all != 0) {
            aveStep = totalStep / all;
        }
    }


    /**
     * Per-day slot shared with the chart view: step holds the day's distance and drawStepRate its
     * bar height as a fraction of the axis top.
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
