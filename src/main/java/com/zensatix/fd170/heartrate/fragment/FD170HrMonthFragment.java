/*
 * Shows one calendar month of daily heart-rate ranges in a chart, with arrows and swipes to step
 * between months and a touch readout for a single day. The month is held as the epoch-second start
 * of its first day. Each move updates that value, the title and the next-arrow visibility, then
 * calls changeData, which resets 31 blank day entries and asks the presenter for that month's
 * summaries. The presenter's result arrives in updataView, which fills the entry for each
 * summary's day, finds the month's lowest and highest values, and hands the list to the chart.
 * Touching the chart calls mPosition, which reads back the stored entry for that day.
 */
package com.zensatix.fd170.heartrate.fragment;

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
import com.zensatix.fd170.business.entity.db.HrSummaryInfo;
import com.zensatix.fd170.business.presenters.FD170HRSummaryPresenter;
import com.zensatix.fd170.heartrate.fragment.entity.FD170HrDayInfo;
import com.zensatix.fd170.heartrate.view.FD170HrMonthView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Serves as both the chart's touch callback through mPosition and the presenter's view callback
 * through updataView.
 */
public class FD170HrMonthFragment extends BaseFragment implements FD170HrMonthView.onTouchCallBack, ViewListCallback {

    private View view;
    private FD170HrMonthView hrMonthView;
    //范围
    private View rl_range;
    private TextView tv_range, range_data;
    //平均值
    private View rl_static;
    private TextView tv_static, static_data;
    //最高值
    private View rl_static_high;
    private TextView tv_static_high, static_high_data;
    //最低值
    private View rl_static_low;
    private TextView tv_static_low, static_low_data;
    //解释
    private TextView tv_hr_staic_exp;
    /**
     * Axis labels from top to bottom, 45 apart; they match the 40 to 220 span used for the draw
     * rates in updataView.
     */
    private String[] rightTexts = new String[]{"220", "175", "130", "85", "40"};
    private List<FD170HrDayInfo> hrDayInfoList = new ArrayList<>();
    /**
     * Title text for the shown month, kept in step with currentTimeStap by
     * changeCurrentDateString.
     */
    String currentDateString = null;
    /**
     * Start of the shown month in seconds since the epoch, not milliseconds; every helper
     * multiplies it by 1000 before use.
     */
    private long currentTimeStap = 0;
    /**
     * Days of the month labelled under the chart; changeData prefixes each with the month number,
     * so in month 3 they read 3/6, 3/13, 3/20 and 3/27.
     */
    private int[] drawBottomDays = new int[]{6, 13, 20, 27};
    private String[] drawBottomMonthDays = new String[drawBottomDays.length];
    /**
     * Lowest nonzero low and highest high of the month, reset by changeData and set by updataView;
     * 0 means no value.
     */
    private int lowData = 0, highData = 0;
    private static final String TAG = "HrMonthFragment";
    private FD170HRSummaryPresenter hrSummaryPresenter;
    /**
     * One slot per possible day of a month, so index 30 holds the 31st.
     */
    private int timeIntervalNum = 31;
    /**
     * Scratch arrays for updataView; they are sorted in place, so after a result they no longer
     * line up with days.
     */
    private int[] min = new int[timeIntervalNum];
    private int[] minClone = new int[timeIntervalNum];
    private int[] max = new int[timeIntervalNum];
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fd170_fragment_hr_month, null);
        rl_range = view.findViewById(R.id.ic_hr_range);
        rl_range.setOnClickListener(this);
        rl_range.setSelected(true);
        tv_range = rl_range.findViewById(R.id.hr_item_name);
        range_data = rl_range.findViewById(R.id.hr_item_data);
        tv_range.setText(R.string.hr_range);
        rl_static = view.findViewById(R.id.ic_hr_static);
        rl_static.setVisibility(View.GONE);
        rl_static.setOnClickListener(this);
        rl_static.setSelected(false);
        tv_static = rl_static.findViewById(R.id.hr_item_name);
        static_data = rl_static.findViewById(R.id.hr_item_data);
        tv_static.setText(R.string.hr_static);
        rl_static_high = view.findViewById(R.id.ic_hr_static_high);
        rl_static_high.setOnClickListener(this);
        rl_static_high.setSelected(false);
        tv_static_high = rl_static_high.findViewById(R.id.hr_item_name);
        static_high_data = rl_static_high.findViewById(R.id.hr_item_data);
        tv_static_high.setText(R.string.hr_static_high);
        rl_static_low = view.findViewById(R.id.ic_hr_static_low);
        rl_static_low.setOnClickListener(this);
        rl_static_low.setSelected(false);
        tv_static_low = rl_static_low.findViewById(R.id.hr_item_name);
        static_low_data = rl_static_low.findViewById(R.id.hr_item_data);
        tv_static_low.setText(R.string.hr_static_low);
        tv_hr_staic_exp = view.findViewById(R.id.tv_static_hr_explain);
        tv_hr_staic_exp.setVisibility(View.GONE);
        initLayoutMdata(view);
        hrMonthView = view.findViewById(R.id.hr_month_view);
        hrMonthView.setOnTouchCallBack(this);
        hrMonthView.setRightTexts(rightTexts);
        hrSummaryPresenter = new FD170HRSummaryPresenter(getActivity(), this);
        // initDate reaches view through changeCurrentDateString to set the next arrow, so it must
        // follow the inflate; changeData needs the presenter and the chart created just above.
        initDate();
        mdata1_tv.setText(currentDateString);
        changeData();
        hrMonthView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int direction) {
                // Direction 0 moves to the next month, and only while isTimeEnd reports the shown
                // month is not the end; any other value steps back one month.
                if (direction == 0) {
                    //快进
                    if (!StepUtil.isTimeEnd(currentTimeStap, Calendar.MONTH)) {
                        changeTimeStap(currentTimeStap, true);
                        changeCurrentDateString(currentTimeStap);
                        mdata1_tv.setText(currentDateString);
                        changeData();
                    }
                } else {
                    //后退
                    changeTimeStap(currentTimeStap, false);
                    changeCurrentDateString(currentTimeStap);
                    mdata1_tv.setText(currentDateString);
                    changeData();
                }
            }
        });
        return view;
    }

    public void initDate() {
        initTimeStap();//获取当前月
        changeCurrentDateString(currentTimeStap);
    }

    public void initTimeStap() {
        // 获取当前月第一天： 0
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // Day 1 at 00:00:00 local time; milliseconds are left as they were, and the division by
        // 1000 drops them.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        Date firstDayOfMonth = c.getTime();
        currentTimeStap = firstDayOfMonth.getTime() / 1000;
        Log.d(TAG, "initTimeStap: " + currentTimeStap);
    }

    //获取当前月的多少天
    public int getDaysOfMonth(long timeStap) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStap * 1000);
        // Uses the real length of that month, e.g. 28 or 29 for February depending on the year, so
        // mPosition can reject positions past the end.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    //获取当前月的年份
    public int getCurrentYear(long timeStap) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStap * 1000);
        return calendar.get(Calendar.YEAR);
    }

    //获取当前月的月份
    public int getCurrentMonth(long timeStap) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStap * 1000);
        // Calendar.MONTH counts from 0, so 1 is added to give 1 to 12.
        return calendar.get(Calendar.MONTH) + 1;
    }


    /**
     * When before is true the month moves forward by one calendar month, otherwise it moves back
     * by one calendar month, so from 1 March it lands on 1 February.
     */
    public void changeTimeStap(long currentTimeStap, boolean before) {
        this.currentTimeStap = DateTools.addToTime(currentTimeStap, Calendar.MONTH, before ? 1 : -1);
    }

    public String changeCurrentDateString(Long timeStap) {

        // Checks the field rather than the parameter; callers pass the field, so both agree. The
        // next arrow is hidden while isTimeEnd holds, so this must run after currentTimeStap
        // changes and after view is inflated.
        if (StepUtil.isTimeEnd(currentTimeStap, Calendar.MONTH)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        }
        // Both sets the field and returns it; the parameter is in seconds, hence the multiply by
        // 1000.
        return currentDateString = DateConvertUtils.convertUTCToUser((timeStap) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format5));
    }

    private void changeData() {
        // Reset so the range text does not carry the previous month's figures.
        lowData = 0;
        highData = 0;
        if (hrDayInfoList != null)
            hrDayInfoList.clear();
        // Builds 31 blank entries with draw type -1 and zero values; updataView indexes this list
        // by day, so all 31 must be present before a result arrives.
        for (int i = 0; i < 31; i++) {
            FD170HrDayInfo fd170StepDayInfo = new FD170HrDayInfo();
            fd170StepDayInfo.setDrawTopRate(0);
            fd170StepDayInfo.setDrawBottomRate(0);
            fd170StepDayInfo.setDrawType(-1);
            fd170StepDayInfo.setLow(0);
            fd170StepDayInfo.setHeight(0);
            hrDayInfoList.add(fd170StepDayInfo);
        }
        for (int i = 0; i < drawBottomMonthDays.length; i++) {
            drawBottomMonthDays[i] = getCurrentMonth(currentTimeStap) + "/" + drawBottomDays[i];
        }
        hrMonthView.setSleepTime(drawBottomMonthDays);
        // The month is passed 1-based from getCurrentMonth; the result comes back through
        // updataView.
        hrSummaryPresenter.getHrMonthFromDB(0, getCurrentYear(currentTimeStap), getCurrentMonth(currentTimeStap));
        // Only updataView sets lowData and highData, so real figures show here only if it has run
        // since the reset above; a zero in either shows "--" with the unit.
        if (lowData == 0 || highData == 0) {
            range_data.setText("--" + AppConfig.mContext.getResources().getString(R.string.text_unit2));
        } else {
            range_data.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, lowData + "-" + highData, AppConfig.mContext.getResources().getString(R.string.text_unit2)));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        // Same steps as the swipe handler: change the month, refresh title and arrow, set the
        // label, then reload.
        if (i == R.id.last_step_ib) { //后退
            changeTimeStap(currentTimeStap, false);
            changeCurrentDateString(currentTimeStap);
            mdata1_tv.setText(currentDateString);
            changeData();
        } else if (i == R.id.next_step_ib) { //快进
            if (!StepUtil.isTimeEnd(currentTimeStap, Calendar.MONTH)) {
                changeTimeStap(currentTimeStap, true);
                changeCurrentDateString(currentTimeStap);
                mdata1_tv.setText(currentDateString);
                changeData();
            }
        } else if (i == R.id.ic_hr_range) {
            // The four summary items act as a single choice; the explanation text is shown only
            // when the average item is selected.
            rl_range.setSelected(true);
            rl_static.setSelected(false);
            rl_static_high.setSelected(false);
            rl_static_low.setSelected(false);
            tv_hr_staic_exp.setVisibility(View.GONE);

        } else if (i == R.id.ic_hr_static) {
            rl_range.setSelected(false);
            rl_static.setSelected(true);
            rl_static_high.setSelected(false);
            rl_static_low.setSelected(false);
            tv_hr_staic_exp.setVisibility(View.VISIBLE);

        } else if (i == R.id.ic_hr_static_high) {
            rl_range.setSelected(false);
            rl_static.setSelected(false);
            rl_static_high.setSelected(true);
            rl_static_low.setSelected(false);
            tv_hr_staic_exp.setVisibility(View.GONE);

        } else if (i == R.id.ic_hr_static_low) {
            rl_range.setSelected(false);
            rl_static.setSelected(false);
            rl_static_high.setSelected(false);
            rl_static_low.setSelected(true);
            tv_hr_staic_exp.setVisibility(View.GONE);

        }
    }

    @Override
    public void mPosition(int position) {
        // Positions at or past the month's length, e.g. 30 in a 30-day month, show "--" for both
        // date and value.
        if (position < getDaysOfMonth(currentTimeStap)) {
            FD170HrDayInfo fd170StepDayInfo = hrDayInfoList.get(position);
            int height = fd170StepDayInfo.getHeight();
            int low = fd170StepDayInfo.getLow();
            // The day's date is the month start plus position whole days in seconds, e.g. position
            // 4 gives the 5th.
            mdata2_tv.setText(DateConvertUtils.convertUTCToUser((currentTimeStap + position * 24 * 3600) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format2)));
            // A zero low means no summary was stored for that day, since changeData's blank
            // entries carry zeros.
            if (low == 0) {
                mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, "--", AppConfig.mContext.getResources().getString(R.string.text_unit2)));
            } else {
                mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, low + "-" + height, AppConfig.mContext.getResources().getString(R.string.text_unit2)));
            }
        } else {
            mdata2_tv.setText("--");
            mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, "--", AppConfig.mContext.getResources().getString(R.string.text_unit2)));
        }
    }

    @Override
    public void showLoading(int tag, Object... args) {

    }

    @Override
    public void hideLoading(int tag, Object... args) {

    }


    @Override
    public void updataView(int tag, long requestTime, BaseInfo bodyStepsSummaryInfo, Collection<? extends BaseInfo> baseInfos, Object... args) {
        // The cast relies on the presenter passing a List of HrSummaryInfo.
        List<HrSummaryInfo> hrSummaryInfoList = (List<HrSummaryInfo>) baseInfos;
        // All slots are cleared before this result is filled in.
        for (int i = 0; i < timeIntervalNum; i++) {
            min[i] = 0;
            max[i] = 0;
            minClone[i] = 0;
        }

        if (hrSummaryInfoList != null && hrSummaryInfoList.size() > 0) {
            for (int i = 0; i < hrSummaryInfoList.size(); i++) {
                HrSummaryInfo hrSummaryInfo = hrSummaryInfoList.get(i);
                // The local day of the month gives the index, e.g. a summary on the 3rd gives 2.
                Calendar dayCalendar = Calendar.getInstance();
                // bt_time is in seconds, so it is scaled to milliseconds for the calendar.
                dayCalendar.setTimeInMillis(hrSummaryInfo.getBt_time() * 1000);
                int day = dayCalendar.get(Calendar.DAY_OF_MONTH) - 1;
                int hight = hrSummaryInfo.getHight();
                int low = hrSummaryInfo.getLow();
                int type = -1;
                // Equal high and low pick type 0 for 100, type 2 for 70 and type 1 for any other
                // value; differing values pick type 3.
                if (hight == low) {
                    if (hight == 100) {
                        type = 0;
                    } else if (hight == 70) {
                        type = 2;
                    } else {
                        type = 1;
                    }
                } else {
                    type = 3;
                }
                // If two summaries fall on the same day, the later one in the list overwrites the
                // earlier.
                min[day] = low;
                max[day] = hight;
                hrDayInfoList.get(day).setDrawType(type);
                // Maps 40 to 0 and 220 to 1, matching the axis labels, e.g. low 85 gives 45/180 =
                // 0.25 and high 130 gives 90/180 = 0.5.
                hrDayInfoList.get(day).setDrawBottomRate((low - 40) / 180f);
                hrDayInfoList.get(day).setDrawTopRate((hight - 40) / 180f);
                hrDayInfoList.get(day).setLow(low);
                hrDayInfoList.get(day).setHeight(hight);
                // The chart's initial index is the day of the last summary in the list.
                if (i == hrSummaryInfoList.size() - 1) {
                    hrMonthView.setInitIndex(day);
                }
            }
            // After sorting, the last slot holds the month's highest high; days without data stay
            // 0 and sort first.
            Arrays.sort(max);
            highData = max[max.length - 1];
            // Sorting puts the zeros of days without data first; the loop packs the nonzero lows
            // into minClone in ascending order, so minClone[0] is the smallest real low, e.g.
            // sorted {0, 0, 58, 62} gives 58. If every low is 0, lowData stays 0.
            Arrays.sort(min);
            int p = 0;
            for (int k = 0; k < min.length; k++) {
                if (min[k] != 0) {
                    minClone[p] = min[k];
                    p++;
                }
            }
            lowData = minClone[0];
        }
        // The chart is given the list even when no summaries came back, so an empty month redraws
        // with the blank entries from changeData.
        hrMonthView.setHrDayInfoList(hrDayInfoList);
        hrMonthView.invalidate();
    }
}
