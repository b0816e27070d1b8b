/*
 * Shows one week of daily stress values: a week chart, a weekly average with a tip, and a ring
 * plus four percentages that split the days into relaxed, normal, medium and high bands. The shown
 * week is held as currentTimeStap, its first day in epoch seconds. The arrow buttons and chart
 * swipes move it by one week, refresh the header text and call changeData. changeData resets seven
 * empty day slots and asks the presenter for that week's summaries, which arrive in updataView; it
 * fills the slots by day offset, counts bands and updates every summary view before handing the
 * list to the chart.
 */
package com.zensatix.fd170.pressure.fragment;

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
import com.zensatix.common.utils.DateTools;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.PressSummaryInfo;
import com.zensatix.fd170.business.presenters.FD170PressSummaryPresenter;
import com.zensatix.fd170.pressure.FD170PressureBreathTActivity;
import com.zensatix.fd170.pressure.emtity.FD170PressureDayInfo;
import com.zensatix.fd170.pressure.view.FD170PressureRateCircleView;
import com.zensatix.fd170.pressure.view.FD170PressureWeekView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Acts as the chart's touch callback, through mPosition for a tapped day and BezierTouchListener
 * for swipes, and as the presenter's view callback, through updataView for query results.
 */
public class FD170PressureWeekFragment extends BaseFragment implements FD170PressureWeekView.onTouchCallBack, ViewListCallback {

    private static final String TAG = "PressureWeekFragment";
    private View view;
    private FD170PressureWeekView pressureWeekView;
    private TextView tipTv;
    private TextView weekAveTV;//周均值的值显示
    private TextView highData;//高压力百分比显示
    private TextView midData;//中压力百分比显示；
    private TextView normalData;//正常压力百分比显示
    private TextView relaxData;//放松压力百分比显示
    private FD170PressureRateCircleView rateView;

    private int weekAve = 0;//周均值
    private int totalP = 0;//有压力的总天数
    private int relaxP = 0;//当前计算数据的放松天数
    private int normalP = 0;//当前计算数据的正常天数
    private int midP = 0;//当前计算数据的中等天数
    private int highP = 0;//当前计算数据的压力天数
    /**
     * The chart takes these six values in this order; rightTexts holds the same numbers as text,
     * so the two arrays must change together.
     */
    private float[] PRightTexts = new float[]{99f, 79f, 59f, 39f, 29f, 0};
    private String[] rightTexts = new String[]{"99", "79", "59", "39", "29", "0"};

    /**
     * Always refilled with exactly seven placeholders by changeData before a query, so index 0 is
     * the first day of the week and index 6 the last; updataView and mPosition index into it
     * directly.
     */
    private List<FD170PressureDayInfo> pressureDayInfoList = new ArrayList<>();

    private FD170PressSummaryPresenter pressSummaryPresenter;
    /**
     * Header text for the shown week, built by changeCurrentDateString and written to mdata1_tv
     * after every week change.
     */
    String currentDateString = null;
    /**
     * Shorter start-to-end text for the week, inserted into the weekly tip by updataView.
     */
    String currentWeekDate = null;
    /**
     * Epoch seconds, not milliseconds; every conversion to a date multiplies it by 1000, and day
     * offsets are counted in 86400-second steps from it.
     */
    private long currentTimeStap = 0;
    private String tip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fd170_fragment_pressure_week, null);
        initLayoutMdata(view);
        pressureWeekView = view.findViewById(R.id.pressure_week_view);
        highData = view.findViewById(R.id.tv_high_data);
        midData = view.findViewById(R.id.tv_mid_data);
        normalData = view.findViewById(R.id.tv_normal_data);
        relaxData = view.findViewById(R.id.tv_relax_data);
        weekAveTV = view.findViewById(R.id.week_pressure_ave_data);
        pressureWeekView.setOnTouchCallBack(this);

        pressureWeekView.setPRightTexts(PRightTexts);
        pressureWeekView.setRightTexts(rightTexts);

        tipTv = view.findViewById(R.id.pressure_data_tip);
        rateView = view.findViewById(R.id.pressure_rate_circle_view);

        View pressureBreathTrain = view.findViewById(R.id.rl_breath_train);
        pressureBreathTrain.setOnClickListener(this);


        //初始化百分比显示
        rateView.setHighSweepAngle(0);
        rateView.setMidSweepAngle(0);
        rateView.setNormalSweepAngle(0);
        rateView.setRelaxSweepAngle(0);

        // Passing this as the callback is what routes query results into updataView, so the
        // presenter must exist before changeData runs below.
        pressSummaryPresenter = new FD170PressSummaryPresenter(getActivity(), this);
        // Sets currentTimeStap and the header strings, which the next two steps read.
        initDate();

        mdata1_tv.setText(currentDateString);

        changeData();

        pressureWeekView.setBezierTouchListener(new BezierTouchListener() {
            // Swipes reuse the arrow-button logic. Direction 0 moves one week forward only while
            // isTimeEnd is false; any other value always moves one week back.
            @Override
            public void touchDirection(int moveDir) {
                if (moveDir == 0) {
                    if (!StepUtil.isTimeEnd(currentTimeStap, 1)){
                        changeTimeStap(1);
                        // changeCurrentDateString reads the field to toggle the next button, so
                        // the week must be shifted before it runs.
                        changeCurrentDateString(currentTimeStap);
                        changeCurrentWeekDate(currentTimeStap);

                        mdata1_tv.setText(currentDateString);

                        changeData();
                    }
                } else {
                    changeTimeStap(-1);
                    changeCurrentDateString(currentTimeStap);
                    changeCurrentWeekDate(currentTimeStap);

                    mdata1_tv.setText(currentDateString);

                    changeData();
                }
            }
        });

        return view;
    }

    public void initDate() {
        currentTimeStap = StepUtil.getWeekOne();
        changeCurrentDateString(currentTimeStap);
        changeCurrentWeekDate(currentTimeStap);
    }

    /**
     * Builds the Monday of the current week at local midnight in seconds. Milliseconds are left as
     * they are, but the division by 1000 drops them, so the result still falls on a whole second.
     */
    public void initTimeStap() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);

        currentTimeStap = c.getTime().getTime() / 1000;
        Log.d(TAG, "initTimeStap: " + currentTimeStap);
    }

    public void changeTimeStap(int type) {
        // type is +1 or -1 week, added on the local calendar so the start stays on midnight.
        currentTimeStap = DateTools.addToTime(currentTimeStap, Calendar.WEEK_OF_YEAR, type);
    }

    /**
     * 周日期选择
     *
     * @param timeStamp
     * @return
     */
    public String changeCurrentDateString(Long timeStamp) {
        // Six days, not seven: the label's end date is the seventh day of a week starting at
        // timeStamp, e.g. start + 518400 seconds.
        long WEEK_TIME = 60 * 60 * 24 * 6;

        // Reads the field rather than the argument, so the next button reflects the stored week
        // even when another timestamp is passed in.
        if (StepUtil.isTimeEnd(currentTimeStap, 1)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);

        // The start and end are compared in format3. When the two results match, the end date is
        // shown with format4, otherwise with format2, so the end label is chosen from whether both
        // dates agree in that format.
        if (DateConvertUtils.convertUTCToUser(timeStamp * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format3))
                .equals(DateConvertUtils.convertUTCToUser((timeStamp + WEEK_TIME) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format3)))) {
            currentDateString = DateConvertUtils.convertUTCToUser(timeStamp * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format1))
                    + AppConfig.mContext.getResources().getString(R.string.text_zhi) + DateConvertUtils.convertUTCToUser((timeStamp + WEEK_TIME) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format4));
        } else {
            currentDateString = DateConvertUtils.convertUTCToUser(timeStamp * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format1))
                    + AppConfig.mContext.getResources().getString(R.string.text_zhi) + DateConvertUtils.convertUTCToUser((timeStamp + WEEK_TIME) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format2));
        }
        return currentDateString;
    }

    public String changeCurrentWeekDate(Long timeStamp) {
        long WEEK_TIME = 60 * 60 * 24 * 6;
        // Both ends use the same format8 and are joined by the separator string; the result is
        // stored and also returned, so updataView can use it inline.
        currentWeekDate = DateConvertUtils.convertUTCToUser(timeStamp * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format8))
                + AppConfig.mContext.getResources().getString(R.string.text_time_separator) + DateConvertUtils.convertUTCToUser((timeStamp + WEEK_TIME) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format8));
        return currentWeekDate;
    }

    private void changeData() {
        // Old day values are dropped before the query, so days missing from the new result show as
        // zero rather than the previous week's value.
        if (pressureDayInfoList != null)
            pressureDayInfoList.clear();
        //初始化一周7天的显示数据

        for (int i = 0; i < 7; i++) {
            FD170PressureDayInfo pressureDayInfo = new FD170PressureDayInfo();
            pressureDayInfo.setPress(0);
            pressureDayInfo.setPressColor(0);
            pressureDayInfo.setPressRate(0f);
            pressureDayInfoList.add(pressureDayInfo);
        }

        // Runs the query for the week starting at currentTimeStap; the list is filled later in
        // updataView, not here.
        pressSummaryPresenter.getPressWeekFromDB(0, currentTimeStap);
    }

    private void setTypeAngle() {

        // A zero total becomes -1 so the angle division has a non-zero divisor; with zero day
        // counts every angle then comes out as zero. The later percentage code checks totalP > 0,
        // so this -1 takes the "--" branch.
        if (totalP == 0) {
            totalP = -1;
        }

        // Each angle is that band's share of 360 degrees, e.g. one high day out of seven gives 360
        // / 7, about 51.4 degrees.
        rateView.setHighSweepAngle(getTypeAngle(highP, totalP));
        rateView.setMidSweepAngle(getTypeAngle(midP, totalP));
        rateView.setNormalSweepAngle(getTypeAngle(normalP, totalP));
        rateView.setRelaxSweepAngle(getTypeAngle(relaxP, totalP));

        rateView.invalidate();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // Going back has no lower bound; going forward stops once isTimeEnd reports the week end
        // has been reached.
        if (id == R.id.last_step_ib) {//周切换
            changeTimeStap(-1);
            changeCurrentDateString(currentTimeStap);
            changeCurrentWeekDate(currentTimeStap);
            mdata1_tv.setText(currentDateString);

            changeData();
        } else if (id == R.id.next_step_ib) {
            if (!StepUtil.isTimeEnd(currentTimeStap, 1)){
                changeTimeStap(1);
                changeCurrentDateString(currentTimeStap);
                changeCurrentWeekDate(currentTimeStap);
                mdata1_tv.setText(currentDateString);

                changeData();
            }
        } else if (id == R.id.rl_breath_train) {//放松训练
            startActivity(new Intent(getActivity(), FD170PressureBreathTActivity.class));
        }
    }


    @Override
    public void mPosition(int position) {
        String dayAve = AppConfig.mContext.getResources().getString(R.string.text_day_ave);
        mdata2_tv.setText(DateConvertUtils.convertUTCToUser((currentTimeStap + (long) position * 60 * 60 * 24) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format2)));
        int press = pressureDayInfoList.get(position).getPress();
        if (press != 0) {
            String status;
            if (1 <= press && press <= 29) {
                status = AppConfig.mContext.getResources().getString(R.string.activity_device_press_relax);
            } else if (30 <= press && press <= 59) {
                status = AppConfig.mContext.getResources().getString(R.string.activity_device_press_normal);
            } else if (60 <= press && press <= 79) {
                status = AppConfig.mContext.getResources().getString(R.string.activity_device_press_mid);
            } else {
                status = AppConfig.mContext.getResources().getString(R.string.activity_device_press_high);
            }
            mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, "", dayAve));
            mdata3_tv.append(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, String.valueOf(press), status));
        } else {
            mdata3_tv.setText("--");
        }
    }

    @Override
    public void updataView(int code, long time, BaseInfo baseInfo, Collection<? extends BaseInfo> baseInfoList, Object... object) {
        // The counters are fields, so they are cleared on each result; otherwise a second query
        // would add to the previous week's counts.
        weekAve = 0;
        totalP = 0;
        relaxP = 0;
        normalP = 0;
        midP = 0;
        highP = 0;
        if (baseInfoList != null && baseInfoList.size() > 0) {
            List<PressSummaryInfo> pressSummaryInfoList = (List<PressSummaryInfo>) baseInfoList;
            for (int i = 0; i < pressSummaryInfoList.size(); i++) {
                PressSummaryInfo pressSummaryInfo = pressSummaryInfoList.get(i);
                // Day slot from whole days since the week start, with bt_time taken as seconds;
                // e.g. start + 2 days + 3600 s gives 2 after integer division. Entries must fall
                // inside the seven-day span for the get below to succeed.
                int pos = (int) ((pressSummaryInfo.getBt_time() - (currentTimeStap)) / (60 * 60 * 24));
                int average_pressure = pressSummaryInfo.getAverPressure();

                //求和完成后求得平均
                weekAve += average_pressure;

                pressureDayInfoList.get(pos).setPress(average_pressure);
                // Fill height as a fraction of 99, the top axis value, so 99 maps to 1.0 and 50 to
                // about 0.505.
                pressureDayInfoList.get(pos).setPressRate((float) average_pressure / 99);

                // Bands are checked from the top down, so each value lands in one band only;
                // values below 1 get no colour and are not counted in totalP.
                if (average_pressure >= 80) {
                    pressureDayInfoList.get(pos).setPressColor(getResources().getColor(R.color.colorFFEF570C));
                    highP++;
                    totalP++;
                } else if (average_pressure >= 60) {
                    pressureDayInfoList.get(pos).setPressColor(getResources().getColor(R.color.colorFFFCE500));
                    midP++;
                    totalP++;
                } else if (average_pressure >= 30) {
                    pressureDayInfoList.get(pos).setPressColor(getResources().getColor(R.color.colorFF14CFD6));
                    normalP++;
                    totalP++;
                } else if (average_pressure >= 1) {
                    pressureDayInfoList.get(pos).setPressColor(getResources().getColor(R.color.colorFF16D614));
                    relaxP++;
                    totalP++;
                }
                // The chart's initial selection is the slot of the last entry in the result list,
                // whatever its date.
                if (i == pressSummaryInfoList.size() - 1) {
                    pressureWeekView.setInitIndex(pos);
                }
            }
        }

        if (totalP != 0) {
            // Integer division over counted days only, e.g. values 40, 70 and 85 give 195 / 3 =
            // 65.
            weekAve = weekAve / totalP;
        } else {
            weekAve = 0;
        }

        String status;
        if (1 <= weekAve && weekAve <= 29) {
            status = AppConfig.mContext.getResources().getString(R.string.activity_device_press_relax);
            tip = getResources().getString(R.string.activity_pressure_week_relax_tip);
        } else if (30 <= weekAve && weekAve <= 59) {
            status = AppConfig.mContext.getResources().getString(R.string.activity_device_press_normal);
            tip = getResources().getString(R.string.activity_pressure_week_normal_tip);
        } else if (60 <= weekAve && weekAve <= 79) {
            status = AppConfig.mContext.getResources().getString(R.string.activity_device_press_mid);
            tip = getResources().getString(R.string.activity_pressure_week_medium_tip);
        } else {
            status = AppConfig.mContext.getResources().getString(R.string.activity_device_press_high);
            tip = getResources().getString(R.string.activity_pressure_week_high_tip);
        }

        if (weekAve != 0) {
            weekAveTV.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, String.valueOf(weekAve), status));
            // The tip strings are format patterns that take the week range text.
            tip = String.format(tip, changeCurrentWeekDate(currentTimeStap));
            tipTv.setText(tip);
        } else {
            weekAveTV.setText("--");
            tipTv.setText(" ");
        }
        setTypeAngle();

        int highPer = 0;
        int midPer = 0;
        int normalPer = 0;
        int relaxPer = 0;
        int[] typeArray = new int[4];
        if (totalP > 0) {
            // Each share is floored, so the four can sum to less than 100.
            highPer = highP * 100 / totalP;
            midPer = midP * 100 / totalP;
            normalPer = normalP * 100 / totalP;
            relaxPer = relaxP * 100 / totalP;

            // The leftover from flooring is added to the largest share. With 1, 2, 2, 2 days of 7:
            // 14, 28, 28, 28 leaves 2; the strict less-than test keeps the first maximum, index 1,
            // so mid becomes 30.
            int diff = 100 - highPer - midPer - normalPer - relaxPer;

            typeArray[0] = highPer;
            typeArray[1] = midPer;
            typeArray[2] = normalPer;
            typeArray[3] = relaxPer;

            int max = 0, temp = 0;
            for (int i = 0; i < typeArray.length; i++) {
                if (temp < typeArray[i]) {
                    temp = typeArray[i];
                    max = i;
                }
            }

            typeArray[max] = typeArray[max] + diff;

            highData.setText(typeArray[0] + "%");
            midData.setText(typeArray[1] + "%");
            normalData.setText(typeArray[2] + "%");
            relaxData.setText(typeArray[3] + "%");
        } else {
            highData.setText("--");
            midData.setText("--");
            normalData.setText("--");
            relaxData.setText("--");
        }
        // Handed over last, after every slot's value, rate and colour has been set above.
        pressureWeekView.setPressureDayInfoList(pressureDayInfoList);
    }

    /**
     * Returns the fraction of 360 degrees, or 0 for a zero total; with the -1 from setTypeAngle
     * and a zero count the result is zero.
     */
    private float getTypeAngle(long type, long totaltype) {
        if (totaltype != 0) {
            return (float) (type * 360) / (float) totaltype;
        }
        return 0;
    }

    @Override
    public void showLoading(int code, Object... object) {

    }

    @Override
    public void hideLoading(int code, Object... object) {

    }
}
