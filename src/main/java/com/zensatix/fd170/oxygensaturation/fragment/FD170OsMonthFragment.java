/*
 * Shows a month of blood-oxygen summaries as a 31-slot chart, with one slot for each day of the
 * month. currentTimeStap holds the month's first local midnight in epoch seconds. Swipes and the
 * last/next buttons move it by one month, refresh the title through changeCurrentDateString, then
 * call changeData. changeData resets the per-day list and asks FD170Spo2SummaryPresenter for the
 * month. The records come back through updataView, which fills osDayInfoList and the extremes and
 * then redraws the chart, and mPosition answers chart touches with the chosen day's date and
 * range.
 */
package com.zensatix.fd170.oxygensaturation.fragment;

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
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.Spo2SummaryInfo;
import com.zensatix.fd170.business.presenters.FD170Spo2SummaryPresenter;
import com.zensatix.fd170.oxygensaturation.fragment.entity.FD170OsDayInfo;
import com.zensatix.fd170.oxygensaturation.view.FD170OsMonthView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class FD170OsMonthFragment extends BaseFragment implements FD170OsMonthView.onTouchCallBack, ViewListCallback {
    private static final String TAG = "OsMonthFragment";
    private View view;
    /**
     * Axis values that go to the chart both as labels and as line rates; rightTexts holds the same
     * numbers as strings in the same order.
     */
    private float[] osRightTexts = {100.0f, 90.0f, 85.0f, 80.0f, 70.0f};
    private String[] rightTexts = {"100", "90", "85", "80", "70"};

    private FD170OsMonthView osMonthView;


    /**
     * Holds one FD170OsDayInfo per slot, where the index is the day of the month minus one;
     * changeData rebuilds it and updataView fills it.
     */
    private List<FD170OsDayInfo> osDayInfoList = new ArrayList<>();
    String currentDateString = null;

    //起始时间，每个月第一天的时间戳
    private long currentTimeStap = 0;
    //每个月关心的日期
    private int[] drawBottomDays = {6, 13, 20, 27};
    /**
     * changeData fills this with "month/day" labels, for example "3/6", "3/13", "3/20" and "3/27"
     * for March.
     */
    private String[] drawBottomMonthDays = new String[drawBottomDays.length];

    //历史最低值
    private int lowData = 0;
    //历史最高值
    private int highData = 0;

    /**
     * 31 covers the longest month, so every index from getDayIndex fits; in shorter months the
     * trailing slots stay empty placeholders.
     */
    private int timeIntervalNum = 31;
    /**
     * min and max collect each day's low and high so the month's extremes can be found. updataView
     * sorts both, so afterwards their positions no longer match days. minClone gathers the nonzero
     * lows.
     */
    private int[] min = new int[timeIntervalNum];
    private int[] minClone = new int[timeIntervalNum];
    private int[] max = new int[timeIntervalNum];

    private TextView maxOsTV;
    private TextView minOsTV;
    private FD170Spo2SummaryPresenter spo2SummaryPresenter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view is stored first because changeCurrentDateString looks up the next button through it
        // during initDate.
        view = inflater.inflate(R.layout.fd170_fragment_os_month, null);
        initLayoutMdata(view);
        osMonthView = view.findViewById(R.id.os_month_view);
        osMonthView.setOnTouchCallBack(this);
        minOsTV = view.findViewById(R.id.minOS);
        maxOsTV = view.findViewById(R.id.maxOS);
        osMonthView.setOsRightTexts(osRightTexts);
        osMonthView.setRightTexts(rightTexts);
        osMonthView.setLineRate(osRightTexts);

        spo2SummaryPresenter = new FD170Spo2SummaryPresenter(getActivity(), this);
        // The presenter is created before changeData, which calls it, and initDate sets
        // currentTimeStap and currentDateString, which the title and changeData then read.
        initDate();
        mdata1_tv.setText(currentDateString);
        changeData();
        //设置滑动监听
        osMonthView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int orientation) {
                // Orientation 0 moves forward a month, but only while StepUtil.isTimeEnd is false;
                // any other value moves back with no lower limit.
                if (orientation == 0) {
                    //向右
                    if (!StepUtil.isTimeEnd(currentTimeStap, 2)) {
                        changeTimeStap(currentTimeStap, true);
                        changeCurrentDateString(currentTimeStap);
                        mdata1_tv.setText(currentDateString);
                        changeData();
                    }
                } else {
                    //向左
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
        initTimeStap();
        changeCurrentDateString(currentTimeStap);
    }

    //获取本月第一天
    public void initTimeStap() {
        //获取当前时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        calendar.set(Calendar.DAY_OF_MONTH, 1);
        //将时分秒域清零
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        //获取本月第一天凌晨0点的时间戳
        currentTimeStap = calendar.getTime().getTime() / 1000;
        Log.d(TAG, "initTimeStap: " + currentTimeStap);
    }

    //得到本月有多少天
    public int getDaysOfMonth(long _timeStap) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(_timeStap * 1000);
        // getActualMaximum gives the real length of the month, for example 29 for February 2024
        // and 30 for April.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    //得到当前的年份
    public int getCurrentYear(long _timeStap) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(_timeStap * 1000);
        return calendar.get(Calendar.YEAR);
    }

    //得到当前的月份
    public int getCurrentMonth(long _timeStap) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(_timeStap * 1000);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12 for December.
        return calendar.get(Calendar.MONTH) + 1;
    }


    // true ==>向右滑，当前是下一个月的时间
    //false ===>向左滑动，当前是上一个月的时间
    public void changeTimeStap(long _timeStap, boolean isRightSlide) {
        int dayOfMoth = getDaysOfMonth(_timeStap);
        if (isRightSlide) {//向右滑动
            // For example, the first of a 30-day month moves to the first of the next month in
            // local time.
            currentTimeStap = DateTools.addToTime(_timeStap, Calendar.MONTH, 1);

        } else {
            // The calendar steps back one month, so from 1 March in a non-leap year this goes
            // back to 1 February.
            currentTimeStap = DateTools.addToTime(_timeStap, Calendar.MONTH, -1);
        }
    }

    private int getDayIndex(long _timeStap) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(_timeStap * 1000);
        // Uses the local day of the month minus one, so the 1st gives 0 and the 31st gives 30.
        return calendar.get(Calendar.DAY_OF_MONTH) - 1;
    }

    public String changeCurrentDateString(Long timeStap) {

        // Button visibility follows the field currentTimeStap while the text uses the argument;
        // every caller here passes the field, so the two agree.
        if (StepUtil.isTimeEnd(currentTimeStap, 2)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        }
        currentDateString = DateConvertUtils.convertUTCToUser(timeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format5));
        return currentDateString;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The buttons repeat the swipe steps: back always moves, and forward moves only while
        // StepUtil.isTimeEnd is false.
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

    private void changeData() {
        // The extremes are reset so a month without records shows the os_value placeholder instead
        // of the previous month's numbers.
        lowData = 0;
        highData = 0;
        if (osDayInfoList != null) {
            osDayInfoList.clear();
        }
        // Each slot starts as an empty placeholder with draw type -1 and zero rates, and days
        // without a record keep that state.
        for (int i = 0; i < timeIntervalNum; i++) {
            FD170OsDayInfo osDayInfo = new FD170OsDayInfo();
            osDayInfo.setDrawTopRate(0f);
            osDayInfo.setDrawBottomRate(0f);
            osDayInfo.setDrawType(-1);
            osDayInfo.setLow(0);
            osDayInfo.setHeight(0);
            osDayInfoList.add(osDayInfo);
        }

        for (int i = 0; i < drawBottomMonthDays.length; i++) {
            drawBottomMonthDays[i] = getCurrentMonth(currentTimeStap) + "/" + drawBottomDays[i];
        }

        osMonthView.setSleepTime(drawBottomMonthDays);
        // The records reach updataView. The labels below show a value only if that callback has
        // already set lowData or highData when this call returns; otherwise they show os_value.
        spo2SummaryPresenter.getSpo2MonthFromDB(0, getCurrentYear(currentTimeStap), getCurrentMonth(currentTimeStap));

        if (lowData != 0) {
            minOsTV.setText(lowData + "%");
        } else {
            minOsTV.setText(getString(R.string.os_value));
        }

        if (highData != 0) {
            maxOsTV.setText(highData + "%");
        } else {
            maxOsTV.setText(getString(R.string.os_value));
        }
    }


    @Override
    public void mPosition(int position) {
        // Positions at or past the month length, such as 30 in a 30-day month, show placeholders
        // because their slots hold no day.
        if (position < getDaysOfMonth(currentTimeStap)) {
            FD170OsDayInfo osDayInfo = osDayInfoList.get(position);
            int low = osDayInfo.getLow();
            int height = osDayInfo.getHeight();
            // Day n starts n times 86400 seconds after the month start, so position 4 adds 345600
            // seconds and lands on the 5th at midnight unless a clock change falls in between.
            long timeStap = currentTimeStap + (position * 24 * 60 * 60);
            mdata2_tv.setText(DateConvertUtils.convertUTCToUser(timeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format2)));

            // A range shows only when low and high are both nonzero, which holds only for slots
            // that updataView filled.
            if (low != 0 && height != 0) {
                mdata3_tv.setText(low + "%" + "-" + height + "%");
            } else {
                mdata3_tv.setText(getString(R.string.os_value));
            }
        } else {
            mdata2_tv.setText(getString(R.string.os_value));
            mdata3_tv.setText(getString(R.string.os_value));
        }
    }

    @Override
    public void updataView(int requestType, long time, BaseInfo data, Collection<? extends BaseInfo> records, Object... params) {
        List<Spo2SummaryInfo> detailInfos = (List<Spo2SummaryInfo>) records;
        //初始化清零最值
        for (int i = 0; i < timeIntervalNum; i++) {
            min[i] = 0;
            max[i] = 0;
            minClone[i] = 0;
        }
        if (detailInfos != null && detailInfos.size() > 0) {

            for (int i = 0; i < detailInfos.size(); i++) {
                Spo2SummaryInfo detailInfo = detailInfos.get(i);
                // The local day of the month gives the index, so a record on the 4th goes to
                // index 3. The index must fall within 0..30 or the array access throws.
                int differenceDay = getDayIndex(detailInfo.getBt_time());
                // These locals shadow the min and max arrays, so the array writes below use this;
                // after the loop the names refer to the arrays again.
                int max = detailInfo.getHight();
                int min = detailInfo.getLow();
                int drawType = 0;
                // Draw type 0 is a single value of 90 or more, 1 is a single value below 90, and 3
                // is a spread; for example, low 92 with high 97 gives 3.
                if (max == min){
                    if (max >= 90){
                        drawType = 0;
                    }else {
                        drawType = 1;
                    }
                }else {
                    drawType = 3;
                }

                // A later record for the same day overwrites an earlier one.
                this.min[differenceDay] = min;
                this.max[differenceDay] = max;

                osDayInfoList.get(differenceDay).setDrawType(drawType);
                // (value - 70) / 30 maps 70 to 0 and 100 to 1, so a low of 88 gives 0.6 and a high
                // of 97 gives 0.9.
                osDayInfoList.get(differenceDay).setDrawBottomRate((min - 70) / 30.0f);
                osDayInfoList.get(differenceDay).setDrawTopRate((max - 70) / 30.0f);
                osDayInfoList.get(differenceDay).setLow(min);
                osDayInfoList.get(differenceDay).setHeight(max);
                // The last record's day becomes the chart's initial index.
                if (i == detailInfos.size() - 1) {
                    osMonthView.setInitIndex(differenceDay);
                }
            }

            //排序后最后一个即为最高值
            Arrays.sort(max);
            // After the ascending sort, the last element is the month's highest high; empty days
            // hold 0 and stay at the front.
            highData = max[max.length - 1];

            //找到最小值
            Arrays.sort(min);
            // Zeros from empty days sort first, so copying only nonzero values leaves the smallest
            // real low in minClone[0]; lows {0, ..., 0, 88, 93} give 88.
            int index = 0;
            for (int i = 0; i < min.length; i++) {
                if (min[i] != 0) {
                    minClone[index] = min[i];
                    index++;
                }
            }

            lowData = minClone[0];

        }
        // The list is handed over and redrawn whether or not records arrived, so an empty month
        // shows only placeholders.
        osMonthView.setOsDayInfoList(osDayInfoList);
        osMonthView.invalidate();
    }

    @Override
    public void showLoading(int requestType, Object... params) {

    }

    @Override
    public void hideLoading(int requestType, Object... params) {

    }

}
