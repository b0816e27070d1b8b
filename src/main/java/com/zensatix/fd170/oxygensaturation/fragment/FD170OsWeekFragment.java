/*
 * Shows a week of blood-oxygen summaries as a seven-slot chart, one slot per day, counted from the
 * week start in currentTimeStap (epoch seconds). Swipes and the last/next buttons move that start
 * by one calendar week, rebuild the title through changeCurrentDateString, then call changeData.
 * changeData resets the slots and asks FD170Spo2SummaryPresenter for the week. The records come
 * back through updataView, which places each record by its whole-day offset from the start,
 * computes the week's extremes and redraws. mPosition answers chart touches with the chosen day's
 * date and range.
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
import com.zensatix.fd170.oxygensaturation.view.FD170OsWeekView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class FD170OsWeekFragment extends BaseFragment implements FD170OsWeekView.onTouchCallBack, ViewListCallback {
    private View view;
    /**
     * Axis values for the chart; rightTexts gives the same numbers as labels in the same order.
     */
    private float[] osRightTexts = {100, 90, 85, 80, 70};
    private String[] rightTexts = {"100", "90", "85", "80", "70"};

    private FD170OsWeekView osWeekView;

    /**
     * Seven slots, one per day. min, max and minClone take their size from this field, which works
     * because field initializers run in order.
     */
    private int timeIntervalNum = 7;
    private List<FD170OsDayInfo> osDayInfoList = new ArrayList<>();
    String currentDateString = null;

    private long currentTimeStap = 0;

    //历史最低值
    private int lowData = 0;
    //历史最高值
    private int highData = 0;
    /**
     * min and max collect each day's low and high so the week's extremes can be found; updataView
     * sorts both, so afterwards their positions no longer match days.
     */
    private int[] min = new int[timeIntervalNum];
    private int[] minClone = new int[timeIntervalNum];
    private int[] max = new int[timeIntervalNum];
    private static final String TAG = "OsWeekFragment";

    /**
     * Together with DIFFERENCE_VALUE this maps a reading to a chart rate as (value - 70) / 30, so
     * 70 gives 0 and 100 gives 1.
     */
    private static final float MULRIPLE = 30f;
    private static final float DIFFERENCE_VALUE = 70f;

    private TextView maxOsTV;
    private TextView minOsTV;
    private FD170Spo2SummaryPresenter spo2SummaryPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view is kept because changeCurrentDateString finds the next button through it, so it
        // must be set before initDate.
        view = inflater.inflate(R.layout.fd170_fragment_os_week, null);
        initLayoutMdata(view);
        osWeekView = view.findViewById(R.id.os_week_view);
        osWeekView.setOnTouchCallBack(this);
        minOsTV = view.findViewById(R.id.minOS);
        maxOsTV = view.findViewById(R.id.maxOS);
        osWeekView.setOsRightTexts(osRightTexts);
        osWeekView.setRightTexts(rightTexts);

        spo2SummaryPresenter = new FD170Spo2SummaryPresenter(getActivity(), this);
        // The presenter exists before changeData calls it, and initDate sets currentTimeStap and
        // currentDateString for the title and changeData.
        initDate();
        mdata1_tv.setText(currentDateString);
        changeData();
        LoggerUtil.e(TAG, "aa===>" + 110f / 330f + "===bb===>" + 330f / 660f + "===cc===cc");

        //设置滑动监听
        osWeekView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int orientation) {
                // Orientation 0 moves forward a week while StepUtil.isTimeEnd is false; any other
                // value moves back with no lower limit.
                if (orientation == 0) {
                    //向右
                    if (!StepUtil.isTimeEnd(currentTimeStap, 1)) {
                        changeTimeStap(1);
                        changeCurrentDateString(currentTimeStap);
                        mdata1_tv.setText(currentDateString);
                        changeData();
                    }
                } else {
                    //向左
                    changeTimeStap(-1);
                    changeCurrentDateString(currentTimeStap);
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


    }

    /**
     * Puts this week's Monday at local midnight into currentTimeStap. Setting DAY_OF_WEEK stays
     * within the Calendar's current week, whose first day follows the default locale.
     */
    public void initTimeStap() {
        //获取当前时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        //将时间定位到周一
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        //将时分秒域清零
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        //获得周一时间
        currentTimeStap = calendar.getTime().getTime() / 1000;
        Log.d(TAG, "initTimeStap: " + currentTimeStap);
    }

    public void changeTimeStap(int step) {
        // A step of 1 or -1 moves one calendar week, so Monday midnight is kept.
        currentTimeStap = DateTools.addToTime(currentTimeStap, Calendar.WEEK_OF_YEAR, step);

    }

    public String changeCurrentDateString(Long timeStap) {

        // Visibility follows the field while the text uses the argument; every caller passes the
        // field.
        if (StepUtil.isTimeEnd(currentTimeStap, 1)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        }
        // Formats both week ends with text_time_format3. When they match, the end date uses
        // text_time_format4, otherwise text_time_format2, and either way it follows the start in
        // text_time_format1 joined by text_zhi. The end is 6 * 86400 = 518400 seconds after the
        // start.
        if (DateConvertUtils.convertUTCToUser(timeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format3)).equals(DateConvertUtils.convertUTCToUser((timeStap + 6 * 24 * 60 * 60) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format3)))) {
            currentDateString = DateConvertUtils.convertUTCToUser(timeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format1))
                    + AppConfig.mContext.getResources().getString(R.string.text_zhi)
                    + DateConvertUtils.convertUTCToUser((timeStap + 6 * 24 * 60 * 60) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format4));
        } else {
            currentDateString = DateConvertUtils.convertUTCToUser(timeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format1))
                    + AppConfig.mContext.getResources().getString(R.string.text_zhi)
                    + DateConvertUtils.convertUTCToUser((timeStap + 6 * 24 * 60 * 60) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format2));
        }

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

    private void changeData() {
        // The extremes are cleared so a week without records shows os_value.
        lowData = 0;
        highData = 0;
        if (osDayInfoList != null) {
            osDayInfoList.clear();
        }
        // Seven empty placeholders with draw type -1 and zero rates; days without a record stay
        // that way.
        for (int i = 0; i < timeIntervalNum; i++) {
            FD170OsDayInfo osDayInfo = new FD170OsDayInfo();
            osDayInfo.setDrawTopRate(0f);
            osDayInfo.setDrawBottomRate(0f);
            osDayInfo.setDrawType(-1);
            osDayInfo.setLow(0);
            osDayInfo.setHeight(0);
            osDayInfoList.add(osDayInfo);
        }
        // The records reach updataView. The labels below show values only if that callback has set
        // lowData or highData by the time this call returns.
        spo2SummaryPresenter.getSpo2WeekFromDB(0, currentTimeStap);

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
        // Day n starts n * 86400 seconds after the week start, so position 3 adds 259200 seconds.
        long timeStap = currentTimeStap + (position * 24 * 60 * 60);
        mdata2_tv.setText(DateConvertUtils.convertUTCToUser(timeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format2)));

        // The list has seven slots, so position must lie in 0..6.
        FD170OsDayInfo osDayInfo = osDayInfoList.get(position);
        int low = osDayInfo.getLow();
        int height = osDayInfo.getHeight();
        // Low and high are both nonzero only for slots that updataView filled.
        if (low != 0 && height != 0) {
            mdata3_tv.setText(low + "%" + "-" + height + "%");
        } else {
            mdata3_tv.setText(getString(R.string.os_value));
        }
    }

    @Override
    public void updataView(int requestType, long time, BaseInfo data, Collection<? extends BaseInfo> records, Object... params) {
        List<Spo2SummaryInfo> detailInfos = (List<Spo2SummaryInfo>) records;
        //初始化清零最值
        for (int i = 0; i < min.length; i++) {
            min[i] = 0;
            max[i] = 0;
            minClone[i] = 0;
        }
        if (detailInfos != null && detailInfos.size() > 0) {

            for (int i = 0; i < detailInfos.size(); i++) {
                Spo2SummaryInfo detailInfo = detailInfos.get(i);
                // Whole days since the week start, truncated: a record 2 days and 10 hours in
                // (208800 seconds) gives index 2. The result must lie in 0..6 for the arrays and
                // the list.
                int differenceDay = (int) ((detailInfo.getBt_time() - currentTimeStap) / (24 * 60 * 60));
                // These locals shadow the arrays, so the writes below use this.min and this.max;
                // after the loop the names mean the arrays again.
                int max = detailInfo.getHight();
                int min = detailInfo.getLow();
                int drawType = 0;
                // Draw type 0 is a single value of 90 or more, 1 is a single value below 90, and 3
                // is a spread between low and high.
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
                // A low of 85 gives (85 - 70) / 30 = 0.5, and a high of 100 gives 1.
                osDayInfoList.get(differenceDay).setDrawBottomRate((min - DIFFERENCE_VALUE) / MULRIPLE);
                osDayInfoList.get(differenceDay).setDrawTopRate((max - DIFFERENCE_VALUE) / MULRIPLE);
                osDayInfoList.get(differenceDay).setLow(min);
                osDayInfoList.get(differenceDay).setHeight(max);
                // The last record's day becomes the chart's initial index.
                if (i == detailInfos.size() - 1) {
                    osWeekView.setInitIndex(differenceDay);
                }
            }

            //排序后最后一个即为最高值
            Arrays.sort(max);
            // The ascending sort puts the week's highest high last; empty days hold 0 and sort
            // first.
            highData = max[max.length - 1];

            //找到最小值
            Arrays.sort(min);
            // Zeros from empty days sort first, so copying only nonzero values puts the smallest
            // real low in minClone[0]; {0, 0, 0, 0, 0, 86, 91} gives 86.
            int index = 0;
            for (int i = 0; i < min.length; i++) {
                if (min[i] != 0) {
                    minClone[index] = min[i];
                    index++;
                }
            }

            lowData = minClone[0];

        }
        // Redraws whether or not records came, so an empty week shows only placeholders.
        osWeekView.setOsDayInfoList(osDayInfoList);
        osWeekView.invalidate();
    }

    @Override
    public void showLoading(int requestType, Object... params) {

    }

    @Override
    public void hideLoading(int requestType, Object... params) {

    }

}
