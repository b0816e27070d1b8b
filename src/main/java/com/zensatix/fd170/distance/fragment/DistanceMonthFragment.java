/*
 * Shows one calendar month of distance data as a daily bar chart, a month total, an average over
 * active days and a run/walk/ride/other split. The month is held in currentTimeStap, the epoch
 * seconds of local midnight on its 1st. initDate sets it to the current month, and the buttons or
 * swipes move it by one month, each move followed by changeCurrentDateString and changeData.
 * changeData rebuilds one StepDayInfo per day and asks the summary presenter for the month. The
 * result arrives in updataView, which fills the steps arrays, scales the bars and adds up the
 * totals.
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
import com.zensatix.common.utils.DateTools;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.StepSummaryInfo;
import com.zensatix.fd170.business.presenters.FD170StepPresenter;
import com.zensatix.fd170.business.presenters.FD170StepSummaryPresenter;
import com.zensatix.fd170.calorie.view.FD170CaloriePgView;
import com.zensatix.fd170.distance.view.DistanceMonthView;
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
 * Receives chart touches through mPosition and presenter results through updataView; both index
 * stepDayInfoList by day of month starting at 0.
 */
public class DistanceMonthFragment extends BaseFragment implements DistanceMonthView.onTouchCallBack, ViewListCallback {

    private static final String TAG = "StepMonthFragment";

    private View view;
    private DistanceMonthView distanceMonthView;
    private TextView totalTv, aveTv;
    private TextView tv_precent_run, tv_precent_walk, tv_precent_ride, tv_precent_other;
    private FD170CaloriePgView pgView;
    private int totalStep = 0, aveStep = 0;
    private float pgRate[] = new float[4];
    private String unitStr;
    /**
     * Upper bound on days per month; it also sizes steps and stepsClone, which is why it is
     * declared above them.
     */
    private int timeIntervalNum = 31;
    /**
     * Holds one entry per day of the shown month, rebuilt by changeData; its step values are the
     * day's distance.
     */
    private List<StepDayInfo> stepDayInfoList = new ArrayList<>();
    FD170StepSummaryPresenter stepSummaryPresenter;
    FD170StepPresenter stepPresenter;

    String currentDateString = null;
    /**
     * Epoch seconds, not milliseconds; every Calendar use multiplies it by 1000.
     */
    private long currentTimeStap = 0;

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    @Override
    public void showLoading(int requestType, Object... params) {

    }

    @Override
    public void hideLoading(int requestType, Object... params) {

    }

    @Override
    public void updataView(int type, long startTime, BaseInfo baseInfo, Collection<? extends BaseInfo> infoList, Object... otherParams) {

        // Unchecked cast: the summary presenter's results are used as StepSummaryInfo.
        List<StepSummaryInfo> list = (List<StepSummaryInfo>) infoList;
        // Clears every slot before filling them from the new result.
        for (int i = 0; i < steps.length; i++) {
            steps[i] = 0;
            stepsClone[i] = 0;
        }
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                StepSummaryInfo info = list.get(i);
                // Day offset from the month's first midnight in whole days; e.g. bt_time =
                // currentTimeStap + 3*86400 + 500 gives index 3.
                int index = (int) ((info.getBt_time() - currentTimeStap) / (24 * 60 * 60));
                long distance = info.getDistance();
                steps[index] = distance;
                stepsClone[index] = distance;
                stepDayInfoList.get(index).setStep(distance);
                if (i == list.size() - 1) {
                    // The last record's day becomes the chart's starting selection.
                    distanceMonthView.setInitIndex(index);
                }
            }
            // Only the copy is sorted so steps keeps day order; its last slot is the month's
            // largest daily distance.
            Arrays.sort(stepsClone);
            maxStep = stepsClone[stepsClone.length - 1];
        }
        // The axis labels are built from the maximum divided by 1000, and the first label is
        // parsed as the axis top; an empty month leaves maxStep at 0.
        String[] RightTexts = StepUtil.getViewYArray(maxStep / 1000, 1);
        YmaxStep = Long.parseLong(RightTexts[0]);
        distanceMonthView.setRightTexts(RightTexts);
        for (int i = 0; i < stepDayInfoList.size(); i++) {
            // Bar height as a fraction of the axis top; e.g. 4500 with YmaxStep 5 gives 4500/5000
            // = 0.9.
            float drawStepRate = (float) stepDayInfoList.get(i).getStep() / (YmaxStep * 1000);
            stepDayInfoList.get(i).setDrawStepRate(drawStepRate);
        }
        distanceMonthView.setStepDayInfoList(stepDayInfoList);
        distanceMonthView.invalidate();
        // Counts days with a non-zero distance so the average covers active days only.
        int num = 0;
        for (int i = 0; i < steps.length; i++) {
            if (steps[i] != 0) {
                num++;
            }
            // Adds onto totalStep without resetting it here; changeData zeroes it before each
            // request.
            totalStep += steps[i];
        }

        if (totalStep != 0 && num != 0) {
            // Integer average over active days; e.g. days of 3000, 0 and 5000 give 8000 / 2 =
            // 4000.
            aveStep = totalStep / num;
        }
    }

    /**
     * An empty ring is drawn when there is no distance at all; otherwise the four fractions from
     * changeSportPrecentData are drawn.
     */
    private void changePgData(Boolean isNoSport, float[] rates) {
        if (isNoSport) {
            pgView.setEmpty(true);
            pgView.invalidate();
        } else {
            pgView.setEmpty(false);
            pgView.setRates(rates);
            pgView.invalidate();
        }
    }

    public void initDate() {

        initTimeStap();
        changeCurrentDateString(currentTimeStap);
    }

    /**
     * Sets currentTimeStap to local midnight on the 1st of the current month. Milliseconds are not
     * cleared, but the division by 1000 drops them.
     */
    public void initTimeStap() {


        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        currentTimeStap = calendar.getTime().getTime() / 1000;
        Log.d(TAG, "initTimeStap: " + currentTimeStap);
    }

    /**
     * Number of days in the month containing the given epoch-seconds time, e.g. 29 for a leap-year
     * February.
     */
    public int getDaysOfMonth(long timeStap) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStap * 1000);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public int getCurrentYear(long timeStap) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeStap * 1000);
        return c.get(Calendar.YEAR);
    }

    public int getCurrentMonth(long timeStap) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeStap * 1000);
        // Calendar.MONTH starts at 0, so 1 is added; January gives 1.
        return c.get(Calendar.MONTH) + 1;
    }

    public void changeTimeStap(long timeStap, boolean addOrSub) {
        // Moves one calendar month, so midnight on the 1st stays midnight on the 1st across a
        // clock change; e.g. from 1 March back to 1 February.
        currentTimeStap = DateTools.addToTime(timeStap, Calendar.MONTH, addOrSub ? 1 : -1);
    }

    /**
     * The visibility check reads the field, while the label formats the argument; every caller
     * passes the field, so the two agree. This needs view to have been inflated first.
     */
    public String changeCurrentDateString(Long currentTimeStap) {

        if (StepUtil.isTimeEnd(this.currentTimeStap, 2)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        }
        currentDateString = DateConvertUtils.convertUTCToUser(currentTimeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format5));

        return currentDateString;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view must exist before initDate, because changeCurrentDateString looks up the next
        // button in it.
        view = inflater.inflate(R.layout.fd170_fragment_distance_month, null);
        int unit = SharedPreferencesBles.getSharedIntData(getActivity(), SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
        // 1 selects the imperial (mile) unit
        if (unit == 1) {
            unitStr = AppConfig.mContext.getResources().getString(R.string.mile);
        } else {
            unitStr = AppConfig.mContext.getResources().getString(R.string.kilometre);
        }
        // Sets up the mdata text views used below and in mPosition, so it has to run before
        // mdata1_tv is set.
        initLayoutMdata(view);
        distanceMonthView = (DistanceMonthView) view.findViewById(R.id.distance_month_view);
        distanceMonthView.setOnTouchCallBack(this);
        totalTv = (TextView) view.findViewById(R.id.tv_total_data);
        tv_precent_run = (TextView) view.findViewById(R.id.precent_run_month);
        tv_precent_walk = (TextView) view.findViewById(R.id.precent_walk_month);
        tv_precent_ride = (TextView) view.findViewById(R.id.precent_ride_month);
        tv_precent_other = (TextView) view.findViewById(R.id.precent_other_month);
        aveTv = (TextView) view.findViewById(R.id.tv_ave_data);
        pgView = (FD170CaloriePgView) view.findViewById(R.id.pg_view);
        stepSummaryPresenter = new FD170StepSummaryPresenter(getActivity(), this);
        stepPresenter = new FD170StepPresenter(getActivity(),this);
        // The order matters: the presenters and distanceMonthView must exist before changeData,
        // and initDate must set currentTimeStap before changeData reads it.
        initDate();
        mdata1_tv.setText(currentDateString);
        changeData();
        changeView();
        return view;
    }

    private void changeSportPrecentData() {
        //获取当前mac地址
        String adress;
        adress = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC);
        int run_precent = 0;
        int walk_precent = 0;
        int ride_precent = 0;
        int other_precent = 0;

        // sport types: 1 run, 2 walk, 3 ride
        long allRunData = stepPresenter.getAllDistances(currentTimeStap,currentTimeStap+getDaysOfMonth(currentTimeStap)*24*60*60-1,1,adress);
        long allWalkData = stepPresenter.getAllDistances(currentTimeStap,currentTimeStap+getDaysOfMonth(currentTimeStap)*24*60*60-1,2,adress);
        long allRideData = stepPresenter.getAllDistances(currentTimeStap,currentTimeStap+getDaysOfMonth(currentTimeStap)*24*60*60-1,3,adress);
        long allDatas = stepPresenter.getAllDistances(currentTimeStap,currentTimeStap+getDaysOfMonth(currentTimeStap)*24*60*60-1,adress);

        int index_max = 0;
        int max_value = 0;
        int[] tempIndex = new int[4];

        if (allDatas != 0) {
            // Percentages are truncated toward zero, and "other" takes whatever is left of 100;
            // e.g. 33, 33 and 33 leave other at 1.
            run_precent = (int) (allRunData * 100 / allDatas);
            walk_precent = (int) (allWalkData * 100 / allDatas);
            ride_precent = (int) (allRideData * 100 / allDatas);
            other_precent = 100 - run_precent - walk_precent - ride_precent;
            tempIndex[0] = run_precent;
            tempIndex[1] = walk_precent;
            tempIndex[2] = ride_precent;
            tempIndex[3] = other_precent;


            // The strict comparison picks the first largest share when there is a tie; max_value
            // starts at 0, so index 0 stays chosen if no share is positive.
            for (int i = 0; i < tempIndex.length; i++) {
                if (max_value < tempIndex[i]) {
                    max_value = tempIndex[i];
                    index_max = i;
                }
            }

            // Gives the largest share whatever brings the four values to 100, keeping its own
            // value in the sum.
            tempIndex[index_max] = 100 - tempIndex[0] - tempIndex[1] - tempIndex[2] - tempIndex[3] + tempIndex[index_max];

            tv_precent_run.setText(tempIndex[0] + "%");
            tv_precent_walk.setText(tempIndex[1] + "%");
            tv_precent_ride.setText(tempIndex[2] + "%");
            tv_precent_other.setText(tempIndex[3] + "%");
            for (int i = 0; i < pgRate.length; i++) {
                // Turns whole percentages into fractions for the ring; 25 becomes 0.25.
                pgRate[i] = (float) tempIndex[i] / 100f;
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

    /**
     * maxStep is the largest daily distance of the month; YmaxStep is the axis top in the axis
     * label's units. changeData resets both before each month.
     */
    long maxStep = 0, YmaxStep = 0;


    /**
     * Recomputes the sport split, resets the totals, then requests the month. totalStep and
     * aveStep read just after the request are non-zero only if updataView has already run by the
     * time getStepMonthFromDB returns.
     */
    private void changeData() {
        //设置运动百分比
        changeSportPrecentData();
        //设置柱状图数据
        maxStep = 0;
        YmaxStep = 0;
        totalStep = 0;
        aveStep = 0;
        if (stepDayInfoList != null) {
            stepDayInfoList.clear();
        }
        for (int i = 0; i < timeIntervalNum; i++) {
            // Adds only as many entries as the month has days, e.g. 28 for a non-leap February, so
            // list indices are days of the month starting at 0.
            if (i < getDaysOfMonth(currentTimeStap)) {
                StepDayInfo stepDayInfo = new StepDayInfo();
                stepDayInfo.setStep(0);
                stepDayInfoList.add(stepDayInfo);
            }
        }
        stepSummaryPresenter.getStepMonthFromDB(0, getCurrentYear(currentTimeStap), getCurrentMonth(currentTimeStap));
        String totalStrs = "";
        if (totalStep == 0) {
            totalStrs = "0";
        } else {
            // The unit is chosen by comparing the saved label with the kilometre resource.
            // Kilometre values are formatted with a divisor of 1000; the mile branch converts with
            // kmToMiInt first.
            if (unitStr.equals(AppConfig.mContext.getResources().getString(R.string.kilometre))) {
                totalStrs = StepUtil.formatData(totalStep, 1000);
            } else {
                totalStrs = StepUtil.formatData(StepUtil.kmToMiInt(totalStep), 1000);
            }
        }
        totalTv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, totalStrs, unitStr));
        String aveStrs = "";
        if (aveStep != 0) {
            if (unitStr.equals(AppConfig.mContext.getResources().getString(R.string.kilometre))) {
                aveStrs = StepUtil.formatData(aveStep, 1000);
            } else {
                aveStrs = StepUtil.formatData(StepUtil.kmToMiInt(aveStep), 1000);
            }
        } else {
            aveStrs = "0";
        }
        aveTv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, aveStrs, unitStr));
        for (int i = 0; i < drawBottomMonthDays.length; i++) {
            // Axis labels take the form month/day; in March they read 3/6, 3/13, 3/20 and 3/27.
            drawBottomMonthDays[i] = getCurrentMonth(currentTimeStap) + "/" + drawBottomDays[i];
        }
        distanceMonthView.setSleepTime(drawBottomMonthDays);
    }

    private void changeView() {

        distanceMonthView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int DIRECTION) {
                // Direction 0 moves forward, and only while isTimeEnd reports false; any other
                // direction moves back with no lower limit. This mirrors the next and last buttons
                // in onClick.
                if (DIRECTION == 0) {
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
                // The same limit that hides the next button also stops the forward move here, in
                // case the click still arrives.
                if (!StepUtil.isTimeEnd(currentTimeStap, 2)) {
                    changeTimeStap(currentTimeStap, true);
                    changeCurrentDateString(currentTimeStap);
                    mdata1_tv.setText(currentDateString);
                    changeData();
                }
                break;

        }
    }

    /**
     * These arrays take their length from timeIntervalNum, which works because Java runs field
     * initializers in textual order and that field is declared above. The clone is sorted in
     * updataView to find the maximum.
     */
    private long steps[] = new long[timeIntervalNum];
    private long stepsClone[] = new long[timeIntervalNum];

    /**
     * The days of the month that receive axis labels, one each for drawBottomMonthDays.
     */
    private int drawBottomDays[] = new int[]{6, 13, 20, 27};
    private String[] drawBottomMonthDays = new String[drawBottomDays.length];

    @Override
    public void mPosition(int position) {

        Log.d(TAG, "mPosition: " + position);
        // Positions beyond the month show "--"; in a 30-day month, position 30 is out of range.
        if (position < getDaysOfMonth(currentTimeStap)) {
            // The 24L makes the day offset long arithmetic before it is added to the epoch
            // seconds.
            long time = currentTimeStap + position * 24L * 60 * 60;
            mdata2_tv.setText(DateConvertUtils.convertUTCToUser(time * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format2)));
            long m = stepDayInfoList.get(position).getStep();
            String strs = "";
            if (m != 0) {
                if (unitStr.equals(AppConfig.mContext.getResources().getString(R.string.kilometre))) {
                    strs = StepUtil.formatData(m, 1000L);
                } else {
                    strs = StepUtil.formatData(StepUtil.kmToMiInt(m), 1000);
                }
            } else {
                // A day with zero distance shows "--" instead of 0.
                strs = "--";
            }
            mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, strs, unitStr));
        } else {
            mdata2_tv.setText("--");
            mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, "--", unitStr));
        }
    }


    /**
     * Per-day chart entry. step holds the day's distance as set by updataView, and drawStepRate
     * holds its bar height as a fraction of the axis top.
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
