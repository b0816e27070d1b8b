/*
 * Shows one calendar month of daily temperature summaries as a chart with a range legend.
 * currentTimeStap holds the month start in seconds. The buttons and swipes move it one month at a
 * time and refresh the title, then changeData resets 31 empty day slots and asks
 * FD170TempSummaryPresenter for that month. The presenter answers through updataView, which places
 * each record in its day slot, works out the month's lowest and highest values into minT and maxT,
 * and hands the list to FD170TempMonthView. Tapping the chart calls mPosition, which shows the
 * chosen day's date and range from the same slots.
 */
package com.zensatix.fd170.temperature.fragment;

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
import com.zensatix.common.utils.TempDataTools;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.TempSummaryInfo;
import com.zensatix.fd170.business.presenters.FD170TempSummaryPresenter;
import com.zensatix.fd170.temperature.entity.FD170TempWeekInfo;
import com.zensatix.fd170.temperature.view.FD170TempMonthView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class FD170TempMonthFragment extends BaseFragment implements FD170TempMonthView.onTouchCallBack, ViewListCallback {
    private static final String TAG = "FD170TempMonthFragment";
    private FD170TempMonthView tempMonthView;
    private View view;
    /**
     * Axis labels for 42, 40, 38, 36 and 34 in that order. They are formatted by TempDataTools
     * once, when the fragment object is created, and nothing shown here rebuilds them.
     */
    private String[] rightTexts = {TempDataTools.getInstance().getTempDate(42) + "", TempDataTools.getInstance().getTempDate(40) + "", TempDataTools.getInstance().getTempDate(38) + "", TempDataTools.getInstance().getTempDate(36) + "", TempDataTools.getInstance().getTempDate(34) + ""};
    private List<FD170TempWeekInfo> tempWeekInfoList = new ArrayList<>();
    String currentDateString = null;
    private long currentTimeStap = 0;
    /**
     * Day-of-month numbers printed under the chart. changeData joins each one with the month
     * number, so March gives 3/6, 3/13, 3/20 and 3/27.
     */
    private int[] drawBottomDays = {6, 13, 20, 27};
    private String[] drawBottomMonthDays = new String[drawBottomDays.length];
    /**
     * The lowest nonzero low and the highest high of the shown month, set by updataView. A value
     * of 0 means no data and makes the range label show --.
     */
    private double minT = 0, maxT = 0;
    /**
     * 31 slots cover the longest month. The arrays below are sized from this value during field
     * initialization, which runs in declaration order, so it must stay declared above them.
     */
    private int timeIntervalNum = 31;
    /**
     * Per-day lows and highs filled by updataView and then sorted in place, so after that call
     * they no longer follow day order. minClone collects only the nonzero lows.
     */
    private double[] min = new double[timeIntervalNum];
    private double[] minClone = new double[timeIntervalNum];
    private double[] max = new double[timeIntervalNum];
    private TextView mTempTv, fd170_temp_month_tv_1, fd170_temp_month_tv_2, fd170_temp_month_tv_3;
    private FD170TempSummaryPresenter tempSummaryPresenter;
    /**
     * Chart scale: a value v becomes the rate (v - 34) / 8. So 34 maps to 0, 42 maps to 1 and 36.5
     * maps to 0.3125, which is the same span as rightTexts.
     */
    private static final float MULRIPLE = 8;
    private static final float DIFFERENCE_VALUE = 34f;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fd170_fragment_temp_month, null);

        initLayoutMdata(view);

        mTempTv = view.findViewById(R.id.fd170_temp_month_tv);
        tempMonthView = view.findViewById(R.id.fd170_temp_month_view);
        fd170_temp_month_tv_1 = view.findViewById(R.id.fd170_temp_month_tv_1);
        fd170_temp_month_tv_2 = view.findViewById(R.id.fd170_temp_month_tv_2);
        fd170_temp_month_tv_3 = view.findViewById(R.id.fd170_temp_month_tv_3);
        tempMonthView.setOnTouchCallBack(this);
        tempMonthView.setRightTexts(rightTexts);
        // The presenter reports its results back to this fragment through updataView, so it must
        // exist before changeData runs below.
        tempSummaryPresenter = new FD170TempSummaryPresenter(getActivity(), this);

        // initDate sets currentTimeStap to the current month start and builds currentDateString,
        // which the title line then shows.
        initDate();
        mdata1_tv.setText(currentDateString);
        changeData();
        tempMonthView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int position) {
                // Position 0 moves forward and is refused when isTimeEnd with mode 2 reports the
                // end. Any other position moves back with no limit. The same check also hides the
                // next button.
                if (position == 0) {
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
        return view;
    }


    public void initDate() {
        // Legend texts for below 35, 35 to 37.2, and above 37.2, each converted by TempDataTools
        // with getTempUnitCF appended.
        String range_2 = TempDataTools.getInstance().getTempDate(35) + TempDataTools.getInstance().getTempUnitCF();
        String range_3 = TempDataTools.getInstance().getTempDate(37.2f) + TempDataTools.getInstance().getTempUnitCF();
        fd170_temp_month_tv_1.setText("<" + range_2);
        fd170_temp_month_tv_2.setText(TempDataTools.getInstance().getTempDate(35) + "-" + range_3);
        fd170_temp_month_tv_3.setText(">" + range_3);
        // The month start must be set before changeCurrentDateString, which both formats it and
        // decides whether the next button is visible.
        initTimeStap();
        changeCurrentDateString(currentTimeStap);
    }

    public void initTimeStap() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // MILLISECOND is not cleared, but the division by 1000 drops it, leaving local midnight of
        // the 1st in whole seconds.
        currentTimeStap = calendar.getTime().getTime() / 1000;
        Log.d(TAG, "initTimeStap: " + currentTimeStap);
    }

    //根据当前日期获得这个月的天数
    public int getDaysOfMonth(long currentTimeStap){
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(currentTimeStap * 1000);
        // The seconds are scaled to milliseconds for Calendar. getActualMaximum gives 28 to 31,
        // for example 29 for February of a leap year.
        return currentCalendar.getActualMaximum(Calendar.DATE);
    }

    //获得当前年份
    public int getCurrentYear(long currentTimeStap){
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(currentTimeStap * 1000);
        return currentCalendar.get(Calendar.YEAR);
    }

    //获得当前月份
    public int getCurrentMonth(long currentTimeStap){
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(currentTimeStap * 1000);
        // Calendar.MONTH is zero-based, so adding 1 gives 1 for January through 12 for December.
        return currentCalendar.get(Calendar.MONTH) + 1;
    }

    //true 月份++ ，false 月份--
    public void changeTimeStap(long currentTimeStap, boolean flag) {
        // Both directions assume currentTimeStap is a month start and move one calendar month, so
        // it stays on midnight of the 1st across a clock change: from 1 March back to 1 February.
        this.currentTimeStap = DateTools.addToTime(currentTimeStap, Calendar.MONTH, flag ? 1 : -1);
    }

    public String changeCurrentDateString(Long currentTimeStap) {
        // The parameter shadows the field: the button check reads the field, while the text uses
        // the argument. Every caller passes the field, so the two agree.
        if (StepUtil.isTimeEnd(this.currentTimeStap,2)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        }
        this.currentDateString = DateConvertUtils.convertUTCToUser(currentTimeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format5));
        return currentDateString;
    }

    private void changeData() {
        // Reset before the request so that a month with no data shows -- rather than the previous
        // month's range.
        minT = 0;
        maxT = 0;

        if (tempWeekInfoList != null) {
            tempWeekInfoList.clear();
        }
        // Fresh placeholder slots with draw type -1 and zero rates. Days that updataView does not
        // fill keep these values.
        for (int i = 0; i < timeIntervalNum; i++) {
            FD170TempWeekInfo tempDayInfo = new FD170TempWeekInfo();
            tempDayInfo.setDrawTopRate(0f);
            tempDayInfo.setDrawBottomRate(0f);
            tempDayInfo.setDrawType(-1);
            tempDayInfo.setLow(0);
            tempDayInfo.setHeight(0);
            tempWeekInfoList.add(tempDayInfo);
        }

        //为底部文字赋值
        for (int i = 0; i < drawBottomMonthDays.length; i++) {
            drawBottomMonthDays[i] = getCurrentMonth(currentTimeStap) + "/" + drawBottomDays[i];
        }

        tempMonthView.setSleepTime(drawBottomMonthDays);
        // Results arrive in updataView, which fills the slots rebuilt above.
        tempSummaryPresenter.getTempMonthFromDB(0, getCurrentYear(currentTimeStap), getCurrentMonth(currentTimeStap));

        //最值范围设置
        if (minT == 0 || maxT == 0) {
            mTempTv.setText("--");
        } else {
            mTempTv.setText(TempDataTools.getInstance().getTempDate(minT) + "-"
                    + TempDataTools.getInstance().getTempDate(maxT) + TempDataTools.getInstance().getTempUnitCF());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void showLoading(int type, Object... data) {

    }

    @Override
    public void hideLoading(int type, Object... data) {

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // The stamp is changed first because the title, the button visibility and the query all
        // read the new value.
        if (id == R.id.last_step_ib) {
            changeTimeStap(currentTimeStap,false);
            changeCurrentDateString(currentTimeStap);
            mdata1_tv.setText(currentDateString);
            changeData();
        } else if (id == R.id.next_step_ib) {
            if (!StepUtil.isTimeEnd(currentTimeStap,2)) {
                changeTimeStap(currentTimeStap,true);
                changeCurrentDateString(currentTimeStap);
                mdata1_tv.setText(currentDateString);
                changeData();
            }
        }
    }

    /**
     * Callback for selected data
     *
     * @param position
     */
    @Override
    public void mPosition(int position) {
        // Chart positions run from 0 to 30, but shorter months have fewer days. In a 30-day month,
        // position 30 shows -- for both the date and the range.
        if(position<getDaysOfMonth(currentTimeStap)){
            FD170TempWeekInfo item = tempWeekInfoList.get(position);
                double max = item.getHeight();
                double min = item.getLow();
                // Adds position whole days, in seconds, to the month start. position * 86400 stays
                // within int range for positions up to 30.
                mdata2_tv.setText(DateConvertUtils.convertUTCToUser((currentTimeStap + position * 24 * 3600) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format2)));
                if (min == 0 && max == 0) {
                    mdata3_tv.setText("--");
                } else {
                    mdata3_tv.setText(TempDataTools.getInstance().getTempDate(min) + "-"
                            + TempDataTools.getInstance().getTempDate(max) + TempDataTools.getInstance().getTempUnitCF());
                }

        }else{
            mdata2_tv.setText("--");
            mdata3_tv.setText("--");
        }
    }

    @Override
    public void updataView(int table, long timeStamp, BaseInfo what, Collection<? extends BaseInfo> values, Object... args) {
        // Unchecked cast: values must be a List of TempSummaryInfo, or the cast fails.
        List<TempSummaryInfo> tempSummaryInfoList = (List<TempSummaryInfo>) values;
        // The previous call left these arrays sorted, so they are zeroed before being refilled.
        for (int i = 0; i < timeIntervalNum; i++) {
            min[i] = 0;
            max[i] = 0;
            minClone[i] = 0;
        }

        if (tempSummaryInfoList != null && tempSummaryInfoList.size() > 0) {
            //重新赋值
            for (int i = 0; i < tempSummaryInfoList.size(); i++) {
                TempSummaryInfo temp = tempSummaryInfoList.get(i);
                // Day index from the month start: a record at midnight on the 5th gives 4 * 86400
                // / 86400 = 4. bt_time must fall within the 31 slot days, or the index leaves the
                // arrays.
                int key = (int) ((temp.getBt_time() - currentTimeStap) / (24 * 60 * 60));
                double hight = temp.getHight();
                double low = temp.getLow();

                // Records with equal high and low are tagged 0, 2 or 1 depending on their value.
                // Only differing values give 3.
                int drawType = -1;
                if (hight == low) {
                    if (hight == 100.0) {
                        drawType = 0;
                    } else if (hight == 70.0) {
                        drawType = 2;
                    } else {
                        drawType = 1;
                    }
                } else {
                    drawType = 3;
                }

                min[key] = low;
                max[key] = hight;
                tempWeekInfoList.get(key).setDrawType(drawType);
                tempWeekInfoList.get(key).setDrawBottomRate((float) ((low - DIFFERENCE_VALUE) / MULRIPLE));
                tempWeekInfoList.get(key).setDrawTopRate((float) ((hight - DIFFERENCE_VALUE) / MULRIPLE));
                tempWeekInfoList.get(key).setLow(low);
                tempWeekInfoList.get(key).setHeight(hight);
                // The day of the list's last record becomes the view's initial index, whatever
                // order the presenter returned the records in.
                if (i == tempSummaryInfoList.size() - 1) {
                    tempMonthView.setInitIndex(key);
                }
            }

            // Sorting ascending puts the highest high at the end. Empty days stay 0.
            Arrays.sort(max);
            maxT = max[max.length - 1];
            // Zeros from empty days sort first, so the nonzero lows are packed into minClone. For
            // example, {0, 0, 35.8, 36.1} gives minClone[0] = 35.8, and all-zero lows leave minT
            // at 0.
            Arrays.sort(min);
            int index = 0;
            for (int i = 0; i < min.length; i++) {
                if (min[i] != 0) {
                    minClone[index] = min[i];
                    index++;
                }
            }

            minT = minClone[0];
        }

        // The same list instance is handed to the view each time, and invalidate then requests a
        // redraw.
        tempMonthView.setTempMonthInfoList(tempWeekInfoList);
        tempMonthView.invalidate();
    }
}
