/*
 * Shows one calendar year of heart-rate summaries as twelve monthly low-to-high bars on
 * FD170HrYearView, and labels the selected year, month and overall range. The selected year is
 * kept as a seconds timestamp at local midnight of its first day. The previous/next buttons and
 * swipes on the chart move it by one year, relabel it and call changeData. changeData resets the
 * twelve month slots and asks FD170HRSummaryPresenter for that year's rows, which arrive in
 * updataView, where each row fills its month's slot before the chart is redrawn. Touching a bar
 * reports its month index to mPosition.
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
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.HrSummaryInfo;
import com.zensatix.fd170.business.presenters.FD170HRSummaryPresenter;
import com.zensatix.fd170.heartrate.fragment.entity.FD170HrMonthInfo;
import com.zensatix.fd170.heartrate.view.FD170HrYearView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class FD170HrYearFragment extends BaseFragment implements FD170HrYearView.onTouchCallBack, ViewListCallback {

    private View view;
    private View rl_range;
    private TextView range_data;
    private View rl_static;
    private TextView static_data;
    private View rl_static_high;
    private TextView static_high_data;
    private View rl_static_low;
    private TextView static_low_data;
    private TextView tv_static;
    private TextView tv_static_high;
    private TextView tv_static_low;
    private TextView tv_hr_staic_exp;
    private TextView tv_range;
    private FD170HrYearView hrYearView;
    private static final String TAG = "HrYearFragment";
    private String[] monthString;
    /**
     * Axis labels from top to bottom, 45 apart; they match the (value - 40) / 180 scaling in
     * updataView, so 40 sits at the bottom of the chart and 220 at the top.
     */
    private String[] rightTexts = {"220", "175", "130", "85", "40"};
    private List<FD170HrMonthInfo> hrMonthInfoList = new ArrayList<>();
    String currentDateString = null;
    /**
     * Start of the selected year in seconds since the epoch, not milliseconds; every Calendar
     * helper below multiplies it by 1000 first.
     */
    private long currentTimeStap = 0;
    /**
     * Smallest non-zero monthly low and largest monthly high of the year, written by updataView
     * for the range row; 0 means no data.
     */
    private int lowData = 0;
    private int highData = 0;
    private int timeIntervalNum = 12;
    /**
     * Per-month scratch arrays, index 0 for January to 11 for December; updataView sorts them in
     * place, so afterwards their order no longer follows the months.
     */
    private int[] min = new int[timeIntervalNum];
    private int[] minClone = new int[timeIntervalNum];
    private int[] max = new int[timeIntervalNum];
    private FD170HRSummaryPresenter hrSummaryPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fd170_fragment_hr_year, null);

        rl_range = view.findViewById(R.id.ic_hr_range);
        rl_range.setOnClickListener(this);
        // The range row starts selected; the static row is GONE, and its explanation text starts
        // hidden.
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

        //初始化mdata 三个控件数据
        initLayoutMdata(view);

        hrYearView = view.findViewById(R.id.hr_year_view);
        hrYearView.setOnTouchCallBack(this);
        hrYearView.setRightTexts(rightTexts);

        hrSummaryPresenter = new FD170HRSummaryPresenter(getActivity(), this);
        //初始化日期
        initDate();
        // mdata1_tv gets the year label, and the other two header fields show "-" until a bar is
        // touched; these views come from initLayoutMdata, which has to run before this. The
        // presenter must exist before changeData runs.
        mdata1_tv.setText(currentDateString);
        mdata2_tv.setText("-");
        mdata3_tv.setText("-");

        //刷新数据
        changeData();

        // Direction 0 moves to the next year only while StepUtil.isTimeEnd does not flag the
        // current one; any other direction moves back a year with no lower limit.
        hrYearView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int direction) {
                if (direction == 0) {
                    if (!StepUtil.isTimeEnd(currentTimeStap, 3)) {
                        //改变时间戳
                        changeTimeStap(currentTimeStap, true);
                        //获取当前选择的时间
                        changeCurrentDateString(currentTimeStap);
                        mdata1_tv.setText(currentDateString);
                        //刷新数据
                        changeData();
                    }
                } else {

                    changeTimeStap(currentTimeStap, false);
                    //获取当前选择的时间
                    changeCurrentDateString(currentTimeStap);
                    mdata1_tv.setText(currentDateString);
                    //刷新数据
                    changeData();
                }
            }
        });
        return view;
    }

    public void initDate() {
        monthString = getResources().getStringArray(R.array.month_interval);
        //初始化时间戳
        initTimeStap();
        //根据时间戳获取时间段的为文字描述
        currentDateString = changeCurrentDateString(currentTimeStap);
    }

    public void initTimeStap() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Jumps to the first day of the current year at 00:00:00 local time; milliseconds are not
        // cleared, but the division by 1000 drops them.
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        currentTimeStap = calendar.getTime().getTime() / 1000;
        Log.d(TAG, "initTimeStap: " + currentTimeStap);
    }

    /**
     * Returns 365 or 366, the length of the year that contains the given second.
     */
    public int getDaysOfYear(long timeStamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeStamp * 1000);
        return c.getActualMaximum(Calendar.DAY_OF_YEAR);
    }

    public int getCurrentYear(long timeStamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeStamp * 1000);
        return c.get(Calendar.YEAR);
    }

    public int getCurrentMonth(long timeStamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeStamp * 1000);
        return c.get(Calendar.MONTH) + 1;
    }

    /**
     * Going forward adds the length of the year being left. Going back measures the previous year
     * instead, because timeStap - 1 is that year's last second. Example: stepping back from the
     * start of the year after a leap year subtracts 366 * 86400 seconds, landing on the leap
     * year's first day.
     */
    public void changeTimeStap(long timeStap, boolean isNext) {
        if (isNext) {
            currentTimeStap = timeStap + getDaysOfYear(timeStap) * 24 * 60 * 60;
        } else {
            currentTimeStap = timeStap - getDaysOfYear(timeStap - 1) * 24 * 60 * 60;
        }

    }

    /**
     * The next button is shown only when StepUtil.isTimeEnd with argument 3 does not flag
     * currentTimeStap, the field rather than the parameter; every caller here passes the field, so
     * both are equal. The label is the date in format6 followed by the format7 text, and it is
     * both stored and returned.
     */
    public String changeCurrentDateString(Long timeStap) {
        if (StepUtil.isTimeEnd(currentTimeStap, 3)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        }
        currentDateString = DateConvertUtils.convertUTCToUser(
                timeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format6))
                + AppConfig.mContext.getResources().getString(R.string.text_time_format7);
        return currentDateString;
    }

    private void changeData() {
        lowData = 0;
        highData = 0;
        if (hrMonthInfoList != null) {
            hrMonthInfoList.clear();
        }
        // Every month first gets an empty slot with draw type -1 and zero values, so months
        // without a row stay blank and updataView can index slots by month.
        for (int i = 0; i < timeIntervalNum; i++) {
            FD170HrMonthInfo hrMonthInfo = new FD170HrMonthInfo();
            hrMonthInfo.setDrawTopRate(0);
            hrMonthInfo.setDrawBottomRate(0);
            hrMonthInfo.setDrawType(-1);
            hrMonthInfo.setLow(0);
            hrMonthInfo.setHeight(0);
            hrMonthInfoList.add(hrMonthInfo);
        }
        // The range text then uses lowData and highData as they stand when this call returns; both
        // were zeroed above, so it reads "--" unless updataView has already filled them.
        hrSummaryPresenter.getHrYearFromDB(0, getCurrentYear(currentTimeStap));


        //心率范围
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
        // super.onClick runs first for every click. Each of the four row ids leaves exactly one
        // row selected, and the explanation text is visible only for the static row.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.last_step_ib) {
            changeTimeStap(currentTimeStap, false);
            //获取当前选择的时间
            changeCurrentDateString(currentTimeStap);
            mdata1_tv.setText(currentDateString);
            //刷新数据
            changeData();
        } else if (id == R.id.next_step_ib) {
            if (!StepUtil.isTimeEnd(currentTimeStap, 3)) {
                //改变时间戳
                changeTimeStap(currentTimeStap, true);
                //获取当前选择的时间
                changeCurrentDateString(currentTimeStap);
                mdata1_tv.setText(currentDateString);
                //刷新数据
                changeData();
            }
        } else if (id == R.id.ic_hr_range) {
            rl_range.setSelected(true);
            rl_static.setSelected(false);
            rl_static_high.setSelected(false);
            rl_static_low.setSelected(false);
            tv_hr_staic_exp.setVisibility(View.GONE);
        } else if (id == R.id.ic_hr_static) {
            rl_range.setSelected(false);
            rl_static.setSelected(true);
            rl_static_high.setSelected(false);
            rl_static_low.setSelected(false);
            tv_hr_staic_exp.setVisibility(View.VISIBLE);
        } else if (id == R.id.ic_hr_static_high) {
            rl_range.setSelected(false);
            rl_static.setSelected(false);
            rl_static_high.setSelected(true);
            rl_static_low.setSelected(false);
            tv_hr_staic_exp.setVisibility(View.GONE);
        } else if (id == R.id.ic_hr_static_low) {
            rl_range.setSelected(false);
            rl_static.setSelected(false);
            rl_static_high.setSelected(false);
            rl_static_low.setSelected(true);
            tv_hr_staic_exp.setVisibility(View.GONE);
        }
    }

    @Override
    public void mPosition(int position) {

        // position indexes both monthString and hrMonthInfoList, so it must be 0 to 11. A low of 0
        // marks a month with no data and shows "--".
        mdata2_tv.setText(monthString[position]);
        FD170HrMonthInfo info = hrMonthInfoList.get(position);
        int height = info.getHeight();
        int low = info.getLow();
        if (low == 0) {
            mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, "--", AppConfig.mContext.getResources().getString(R.string.text_unit2)));
        } else {
            mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, low + "-" + height, AppConfig.mContext.getResources().getString(R.string.text_unit2)));
        }
    }

    @Override
    public void showLoading(int requestType, Object... params) {

    }

    @Override
    public void hideLoading(int requestType, Object... params) {

    }

    /**
     * 更新显示数据库数据，组装bezier view的数据
     */
    @Override
    public void updataView(int taskId, long requestId, BaseInfo params, Collection<? extends BaseInfo> list, Object... objects) {
        // The rows are cast to HrSummaryInfo; the loops below read their month, high and low.
        List<HrSummaryInfo> infoList = (List<HrSummaryInfo>) list;
        // Clearing first keeps months from the previously shown year out of the new totals.
        for (int i = 0; i < min.length; i++) {
            min[i] = 0;
            max[i] = 0;
            minClone[i] = 0;
        }
        if (infoList != null && infoList.size() > 0) {
            HrSummaryInfo info;
            for (int i = 0; i < infoList.size(); i++) {
                info = infoList.get(i);
                // bt_time is in seconds like currentTimeStap, and its month picks the slot; a
                // later row for the same month overwrites an earlier one in both the arrays and
                // the slot.
                int index = getCurrentMonth(info.getBt_time()) - 1;
                int high = info.getHight();
                int low = info.getLow();
                int drawType = -1;
                //最高与最低相同时按特殊值区分绘制类型
                if (high == low) {
                    if (high == 100) {
                        drawType = 0;
                    } else if (high == 70) {
                        drawType = 2;
                    } else {
                        drawType = 1;
                    }
                } else {
                    drawType = 3;
                }
                min[index] = low;
                max[index] = high;
                hrMonthInfoList.get(index).setDrawType(drawType);
                // Maps 40..220 onto 0..1 of the chart height. Example: low 60 and high 130 give a
                // bottom of (60 - 40) / 180 ≈ 0.11 and a top of 90 / 180 = 0.5.
                hrMonthInfoList.get(index).setDrawBottomRate(((float) low - 40) / (float) 180);
                hrMonthInfoList.get(index).setDrawTopRate((((float) high) - 40) / (float) 180);
                hrMonthInfoList.get(index).setLow(low);
                hrMonthInfoList.get(index).setHeight(high);
                // The month of the last row becomes the chart's initially selected bar.
                if (i == infoList.size() - 1) {
                    hrYearView.setInitIndex(index);
                }
            }
            // After an ascending sort, the last max entry is the year's highest high.
            Arrays.sort(max);
            highData = max[max.length - 1];
            Arrays.sort(min);
            // The sorted lows start with the zeros of empty months; packing the non-zero values to
            // the front of minClone makes minClone[0] the smallest real low. Example: zero in ten
            // months plus 62 and 55 sorts to {0, …, 0, 55, 62}, so lowData becomes 55.
            for (int i = 0, j = 0; i < min.length; i++) {
                if (min[i] != 0) {
                    minClone[j] = min[i];
                    j++;
                }
            }
            lowData = minClone[0];
        }
        // The list is handed over and redrawn even when no rows came, so an empty year shows only
        // blank slots.
        hrYearView.setHrMonthInfoList(hrMonthInfoList);
        hrYearView.invalidate();
    }
}
