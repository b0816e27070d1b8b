/*
 * Shows a year of blood-oxygen summaries as twelve monthly ranges in the year chart. The displayed
 * year is kept in currentTimeStap as the start of that year in seconds. The previous and next
 * buttons and the chart's swipe callback step it by whole years, rebuild the date label and call
 * changeData. changeData resets twelve empty month entries and asks the presenter for that year's
 * records, which arrive through updataView. updataView fills each month's range and draw type,
 * works out the year's lowest and highest values and passes the list to the chart, while touching
 * the chart calls mPosition to show one month's name and range.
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
import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.Spo2SummaryInfo;
import com.zensatix.fd170.business.presenters.FD170Spo2SummaryPresenter;
import com.zensatix.fd170.oxygensaturation.fragment.entity.FD170OsMonthInfo;
import com.zensatix.fd170.oxygensaturation.view.FD170OsYearView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 描述：年
 */
public class FD170OsYearFragment extends BaseFragment implements FD170OsYearView.onTouchCallBack, ViewListCallback {
    private static final String TAG = "OsYearFragment";
    private FD170OsYearView osYearView;
    private FD170Spo2SummaryPresenter spo2SummaryPresenter;
    /**
     * Right-axis values from top to bottom; the 70 to 100 span matches the rate mapping in
     * updataView, where 70 draws at rate 0 and 100 at rate 1.
     */
    private float osRightTexts[] = new float[]{100, 90, 85, 80, 70};
    private String rightTexts[] = new String[]{"100", "90", "85", "80", "70"};   //右边的百分比
    private View view;
    private String monthString[];//月份名称
    private TextView maxOsTV, minOsTV;
    private List<FD170OsMonthInfo> osMonthInfoList = new ArrayList<>();
    private int timeIntervalNum = 12;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fd170_fragment_os_year, null);
        initLayoutMdata(view);
        osYearView = view.findViewById(R.id.os_year_view);
        osYearView.setOnTouchCallBack(this);
        minOsTV = view.findViewById(R.id.minOS);
        maxOsTV = view.findViewById(R.id.maxOS);
        osYearView.setOsRightTexts(osRightTexts);
        osYearView.setRightTexts(rightTexts);
        osYearView.setLineRate(osRightTexts);
        // The fragment is passed as the ViewListCallback, so query results come back through
        // updataView.
        spo2SummaryPresenter = new FD170Spo2SummaryPresenter(getActivity(), this);
        // initDate runs after view is assigned, because changeCurrentDateString looks up the next
        // button inside it.
        initDate();
        mdata1_tv.setText(currentDateString);
        mdata2_tv.setText(getString(R.string.os_value));
        mdata3_tv.setText(getString(R.string.os_value));
        changeData();
        osYearView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int direction) {
                // Direction 0 moves to the next year and is ignored once StepUtil.isTimeEnd
                // reports the end; any other direction moves back a year with no limit.
                if (direction == 0) {
                    if (StepUtil.isTimeEnd(currentTimeStap, 3)) {
                        return;
                    }
                    changeTimeStap(currentTimeStap, true);
                    changeCurrentDateString(currentTimeStap);
                    mdata1_tv.setText(currentDateString);
                    changeData();
                } else {
                    changeTimeStap(currentTimeStap, false);
                    changeCurrentDateString(currentTimeStap);
                    mdata1_tv.setText(currentDateString);
                    changeData();
                }
            }
        });
        return view;

    }

    /**
     * Text for mdata1_tv: the formatted year followed by the text_time_format7 suffix.
     */
    String currentDateString = null;
    /**
     * Start of the displayed year in seconds since the epoch, not milliseconds; each date helper
     * multiplies it by 1000 before use.
     */
    private long currentTimeStap = 0;

    public void initDate() {
        //获取字符串数据
        monthString = getResources().getStringArray(R.array.month_interval);

        //初始化初始时间戳
        initTimeStap();
        //初始化初始日期字符串值
        changeCurrentDateString(currentTimeStap);
    }

    /**
     * Sets the stamp to 1 January, 00:00:00 of the current year in the default time zone, then
     * divides it down to seconds.
     */
    public void initTimeStap() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        currentTimeStap = calendar.getTime().getTime() / 1000;
        Log.d(TAG, "initTimeStap: " + currentTimeStap);
    }

    /**
     * 获取日期所在年份的天数
     *
     * @return 天数
     */
    public int getDaysOfYear(long timeStamp) {
        // getActualMaximum gives 366 for a leap year and 365 otherwise.
        Calendar c = Calendar.getInstance();
        long timeMillis = timeStamp * 1000;
        c.setTimeInMillis(timeMillis);
        return c.getActualMaximum(Calendar.DAY_OF_YEAR);
    }

    /**
     * 获取时间戳的年份
     *
     * @return 年份
     */
    public int getCurrentYear(long timeStamp) {
        Calendar c = Calendar.getInstance();
        long timeMillis = timeStamp * 1000;
        c.setTimeInMillis(timeMillis);
        return c.get(Calendar.YEAR);
    }

    /**
     * 获取时间戳的月份
     *
     * @return 月份
     */
    public int getCurrentMonth(long timeStamp) {
        Calendar c = Calendar.getInstance();
        long timeMillis = timeStamp * 1000;
        c.setTimeInMillis(timeMillis);
        // Calendar months start at 0, so one is added; updataView subtracts it again to get an
        // array index from 0 to 11.
        return c.get(Calendar.MONTH) + 1;
    }


    /**
     * 年份变化句柄函数
     *
     * @param forward 是否向前移动
     */
    public void changeTimeStap(long currentTimeStap, boolean forward) {
        if (forward) {
            //向前
            // Adds the length of the year that starts here, so a leap year steps 366 days and
            // lands on the first day of the next year.
            this.currentTimeStap = currentTimeStap + (getDaysOfYear(currentTimeStap) * 24 * 3600);
        } else {
            //向后
            // One second earlier falls in the previous year, so that year's length is subtracted.
            // This steps 365 or 366 days back to its first day.
            this.currentTimeStap = currentTimeStap - (getDaysOfYear(currentTimeStap - 1) * 24 * 3600);
        }
    }

    /**
     * 功能：每次时间戳的变化，同时改变底部的日期字符串
     *
     * @param timeStamp
     */
    public String changeCurrentDateString(Long timeStamp) {
        // The next button is hidden when StepUtil.isTimeEnd reports the end for the displayed
        // stamp.
        if (StepUtil.isTimeEnd(currentTimeStap, 3)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        }
        // The stamp is turned back into milliseconds before it is formatted with the
        // text_time_format6 pattern.
        currentDateString = DateConvertUtils.convertUTCToUser(timeStamp * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format6));
        currentDateString += AppConfig.mContext.getResources().getString(R.string.text_time_format7);
        return currentDateString;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private int lowData = 0, highData = 0;

    /**
     * 数据处理
     */

    private void changeData() {
        // Cleared first so that a year with no records shows the os_value placeholder instead of
        // the previous year's values.
        lowData = 0;
        highData = 0;
        if (osMonthInfoList != null) {
            osMonthInfoList.clear();
        }
        // One entry per month with draw type -1 and zero low and high, which mPosition shows as
        // the placeholder.
        for (int i = 0; i < 12; i++) {
            FD170OsMonthInfo fd170OsMonthInfo = new FD170OsMonthInfo();
            fd170OsMonthInfo.setDrawTopRate(0.0f);
            fd170OsMonthInfo.setDrawBottomRate(0.0f);
            fd170OsMonthInfo.setDrawType(-1);
            fd170OsMonthInfo.setLow(0);
            fd170OsMonthInfo.setHeight(0);
            osMonthInfoList.add(fd170OsMonthInfo);
        }
        // Results arrive through updataView, which overwrites only the months that have records.
        spo2SummaryPresenter.getSpo2YearFromDB(0, getCurrentYear(currentTimeStap));
        if (lowData != 0)
            minOsTV.setText(lowData + "%");
        else
            minOsTV.setText(getString(R.string.os_value));

        if (highData != 0)
            maxOsTV.setText(highData + "%");
        else
            maxOsTV.setText(getString(R.string.os_value));
    }

    /**
     * 点击事件
     *
     * @param v 点击的view
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Both buttons follow the same steps as the swipe handler: move the stamp, rebuild the
        // date text, then reload the data.
        if (id == R.id.last_step_ib) {
            //上一年
            changeTimeStap(currentTimeStap, false);
            changeCurrentDateString(currentTimeStap);
            mdata1_tv.setText(currentDateString);
            changeData();
        } else if (id == R.id.next_step_ib) {
            //下一年
            if (StepUtil.isTimeEnd(currentTimeStap, 3)) {
                return;
            }
            changeTimeStap(currentTimeStap, true);
            changeCurrentDateString(currentTimeStap);
            mdata1_tv.setText(currentDateString);
            changeData();
        }
    }


    /**
     * 触摸获取当前点的position
     *
     * @param position
     */
    @Override
    public void mPosition(int position) {
        // position indexes both monthString and osMonthInfoList, so it must be from 0 to 11.
        mdata2_tv.setText(monthString[position]);
        int low = osMonthInfoList.get(position).getLow();
        int height = osMonthInfoList.get(position).getHeight();
        // A zero low or high marks a month without data, so the placeholder is shown instead of a
        // range such as 92%-98%.
        if (low == 0 || height == 0) {
            mdata3_tv.setText(getString(R.string.os_value));
        } else {
            mdata3_tv.setText(low + "%" + "-" + height + "%");
        }

    }

    /**
     * 本地数据库数据更新事件
     *
     * @param type
     * @param stateCode
     * @param data
     * @param listData
     * @param objects
     */
    @Override
    public void updataView(int type, long stateCode, BaseInfo data, Collection<? extends BaseInfo> listData, Object... objects) {
        // listData is cast to a list of Spo2SummaryInfo records.
        List<Spo2SummaryInfo> spo2SummaryInfos = (List<Spo2SummaryInfo>) listData;
        // The per-month arrays are zeroed on every update so that no values from the previous year
        // remain.
        for (int i = 0; i < min.length; i++) {
            min[i] = 0;
            max[i] = 0;
            minClone[i] = 0;
        }
        if (spo2SummaryInfos != null && spo2SummaryInfos.size() > 0) {
            for (int i = 0; i < spo2SummaryInfos.size(); i++) {
                Spo2SummaryInfo spo2SummaryInfo = spo2SummaryInfos.get(i);
                // Records are placed by the month of their bt_time; a later record for the same
                // month overwrites an earlier one.
                int index = getCurrentMonth(spo2SummaryInfo.getBt_time()) - 1;
                int maxOs = spo2SummaryInfo.getHight();
                int minOs = spo2SummaryInfo.getLow();
                int drawTyp;
                // Draw type 0 is a single value of 90 or more, 1 is a single value below 90, and 3
                // is a range between different low and high values.
                if (maxOs == minOs) {
                    if (maxOs >= 90) {
                        drawTyp = 0;
                    } else {
                        drawTyp = 1;
                    }
                } else {
                    drawTyp = 3;
                }
                min[index] = minOs;
                max[index] = maxOs;
                osMonthInfoList.get(index).setDrawType(drawTyp);
                // Maps the value onto the 70 to 100 axis: 94 gives (94 - 70) / 30 = 0.8, and a
                // value below 70 gives a negative rate.
                osMonthInfoList.get(index).setDrawBottomRate(((float) (minOs - 70) / (float) 30));
                osMonthInfoList.get(index).setDrawTopRate(((float) (maxOs - 70) / (float) 30));
                osMonthInfoList.get(index).setLow(minOs);
                osMonthInfoList.get(index).setHeight(maxOs);
                // The month of the last record becomes the chart's initial index.
                if (i == spo2SummaryInfos.size() - 1) {
                    osYearView.setInitIndex(index);
                }
            }
            // After sorting, the last element is the largest monthly high of the year.
            Arrays.sort(max);
            highData = max[max.length - 1];
            int insetIndex = 0;
            // The sorted lows are copied into minClone with the zeros left out, so minClone[0] is
            // the smallest real low: sorted lows {0, 0, 92, 95} give 92.
            Arrays.sort(min);
            for (int i = 0; i < min.length; i++) {
                if (min[i] != 0) {
                    minClone[insetIndex] = min[i];
                    insetIndex++;
                }
            }
            lowData = minClone[0];
        }
        // The list is passed on even when no records came back, so the chart redraws the twelve
        // empty entries.
        osYearView.setOsMonthInfoList(osMonthInfoList);
        osYearView.invalidate();
    }

    /**
     * These arrays are indexed by month from 0 to 11, but max and min are sorted in place in
     * updataView, so after that call their order no longer follows the months.
     */
    private int min[] = new int[12];//每月最低值
    private int minClone[] = new int[12];//非零的最低值
    private int max[] = new int[12];//每月最高值


    @Override
    public void hideLoading(int type, Object... objects) {

    }

    @Override
    public void showLoading(int type, Object... objects) {

    }
}
