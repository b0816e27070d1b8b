/*
 * Shows one month of blood-pressure data: a chart of 31 daily summary slots, the month's average
 * reading and pulse, and three ring gauges counting low, normal and high readings. onCreateView
 * binds the views, registers for BLE events and builds two presenters. It then sets
 * currentTimeStap to the 1st of this month and calls changeData. changeData resets the day slots
 * and axis labels, requests the month's summaries (they return through updataView, which fills
 * slots and averages) and counts reading statuses. Chart swipes, BLE events and chart touches all
 * act through currentTimeStap and the shared bpSummaryInfoList.
 */
package com.zensatix.fd170.ZY017BloodPressure.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensatix.ble.events.BleEvent;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.event.BaseBleEvent;
import com.zensatix.common.listener.BezierTouchListener;
import com.zensatix.common.utils.DateTools;
import com.zensatix.common.utils.DeviceUnitTools;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ZY017BloodPressure.ZY017MoreBPDataActivity;
import com.zensatix.fd170.ZY017BloodPressure.view.BPMonthView;
import com.zensatix.fd170.ZY017BloodPressure.view.StepProgessView;
import com.zensatix.fd170.business.entity.db.ZY017BpInfo;
import com.zensatix.fd170.business.entity.db.ZY017BpSummaryInfo;
import com.zensatix.fd170.business.presenters.ZY017BPSummaryPresenter;
import com.zensatix.fd170.business.presenters.ZY017BpPresenter;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Acts as the presenters' result callback (updataView), the chart's touch callback (mPosition) and
 * a BLE event listener (updateView).
 */
public class ZY017BpMonthFragment extends ZY017BaseFragment implements ViewListCallback, BPMonthView.onTouchCallBack, BleEvent {

    private static final String TAG = "ZY017BpMonthFragment";

    private View view;
    private TextView normal_tv, low_tv, high_tv;
    private View average_iv, plus_iv;
    private TextView bp_data_tv, bp_data_unit_tv, bp_name_tv, plus_data_tv, plus_unit_tv, plus_name_tv;
    private BPMonthView bpMonthView;
    private StepProgessView view_normal, view_low, view_high;
    private View data_ic;
    private ImageView more_data_iv;

    private LinearLayout lly;

    private List<ZY017BpInfo> bpInfoList = new ArrayList<>();
    private List<ZY017BpSummaryInfo> bpSummaryInfoList = new ArrayList<>();

    /**
     * Running sums and integer averages over the summary records of the latest updataView call;
     * all six are reset to zero at the start of each call.
     */
    private int total_highValue = 0, total_lowValue = 0, total_plus = 0;
    private int average_highValue = 0, average_lowValue = 0, average_plus = 0;
    private ZY017BpPresenter bpPresenter;
    private ZY017BPSummaryPresenter bpSummaryPresenter;

    /**
     * currentTimeStap is in seconds, not milliseconds, so every Calendar helper below multiplies
     * it by 1000; currentDateString is its formatted month label shown in data2_tv.
     */
    String currentDateString = null;
    private long currentTimeStap = 0;

    /**
     * Right-axis labels for the chart from top to bottom, five fixed pressure levels (200 down to
     * 40) passed through DeviceUnitTools.
     */
    private String[] rightTexts = {DeviceUnitTools.getInstance().getSingleBpValue(200),
            DeviceUnitTools.getInstance().getSingleBpValue(160),
            DeviceUnitTools.getInstance().getSingleBpValue(120),
            DeviceUnitTools.getInstance().getSingleBpValue(80),
            DeviceUnitTools.getInstance().getSingleBpValue(40)};

    /**
     * Number of daily slots in the chart, fixed at 31 so that any day of any month (index 0 to 30)
     * has a slot, even in shorter months.
     */
    private int timeIntervalNum = 31;

    private int section = timeIntervalNum * 2;

    private int[] drawBottomDays = {1, 7, 14, 21, 28};//横坐标显示的天数
    /**
     * Filled by changeData as "month/day" labels for the x axis; for the shown month 3 the labels
     * are 3/1, 3/7, 3/14, 3/21 and 3/28.
     */
    private String[] drawBottomMonthDays = new String[drawBottomDays.length];

    /**
     * Per-status counts from the latest changeData; times is their sum and is the divisor for the
     * gauge angles.
     */
    private int times = 500, normal_times, high_times, low_times;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // No parent is passed, so the root's layout parameters from the XML are not applied
        // against the container.
        view = inflater.inflate(R.layout.zy017_fragment_bp_month, null);

        data_ic = view.findViewById(R.id.ic_data);

        more_data_iv = (ImageView) view.findViewById(R.id.more_data_iv);
        more_data_iv.setOnClickListener(this);

        normal_tv = (TextView) view.findViewById(R.id.bp_normal_times);
        low_tv = (TextView) view.findViewById(R.id.bp_low_times);
        high_tv = (TextView) view.findViewById(R.id.bp_high_times);

        average_iv = view.findViewById(R.id.ic_bp_week_average_value);
        bp_data_tv = (TextView) average_iv.findViewById(R.id.bp_item_data);
        bp_data_unit_tv = (TextView) average_iv.findViewById(R.id.bp_item_data_unit);
        bp_name_tv = (TextView) average_iv.findViewById(R.id.bp_item_name);
        bp_data_unit_tv.setText(DeviceUnitTools.getInstance().getBpUnitStrings());
        bp_name_tv.setText(getString(R.string.bp_month_fragment_content1));

        plus_iv = view.findViewById(R.id.ic_bp_week_average_plus);
        plus_data_tv = (TextView) plus_iv.findViewById(R.id.bp_item_data);
        plus_unit_tv = (TextView) plus_iv.findViewById(R.id.bp_item_data_unit);
        plus_name_tv = (TextView) plus_iv.findViewById(R.id.bp_item_name);
        plus_unit_tv.setText(getString(R.string.bp_pulse_unit));
        plus_name_tv.setText(getString(R.string.bp_month_fragment_content2));

        lly = (LinearLayout) view.findViewById(R.id.more_date_lly);
        lly.setOnClickListener(this);

        initLayoutMdata(view);

        bpMonthView = (BPMonthView) view.findViewById(R.id.bpMonthView);
        bpMonthView.setOnTouchCallBack(this);
        bpMonthView.setRightTexts(rightTexts);

        view_normal = (StepProgessView) view.findViewById(R.id.bp_normal_pv);
        view_low = (StepProgessView) view.findViewById(R.id.bp_low_pv);
        view_high = (StepProgessView) view.findViewById(R.id.bp_high_pv);

        // The listener stays registered until onDestroy removes it; it receives only the two
        // events in eventIDs.
        BlePropertyObservable.getInstance().addListener(this, eventIDs);

        // Both presenters get this fragment as their callback; summary results come back through
        // updataView.
        bpPresenter = new ZY017BpPresenter(getContext(), this);
        bpSummaryPresenter = new ZY017BPSummaryPresenter(getContext(), this);

        // initDate must run first: it sets currentTimeStap and builds currentDateString, which the
        // label and changeData both read.
        initDate();
        data2_tv.setText(currentDateString);

        unit_tv.setText(DeviceUnitTools.getInstance().getBpUnitStrings());

        changeData();

        // Swipe handling keeps a fixed order: move currentTimeStap, rebuild the label (which also
        // reads currentTimeStap to show or hide the next button), then reload data.
        bpMonthView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int direction) {
                //0:下一个月(已到当前月则不动),其他:上一个月
                if (direction == 0) {
                    // Same check that hides the next button in changeCurrentDateString, so a
                    // forward swipe does nothing once the shown month is the last allowed one.
                    if (StepUtil.isTimeEnd(currentTimeStap, 2)) {
                    } else {
                        changeTimeStap(currentTimeStap, true);
                        changeCurrentDateString(currentTimeStap);
                        data2_tv.setText(currentDateString);
                        changeData();
                    }
                } else {
                    changeTimeStap(currentTimeStap, false);
                    changeCurrentDateString(currentTimeStap);
                    data2_tv.setText(currentDateString);
                    changeData();
                }
            }
        });


        return view;
    }

    /*******************
     * date operation
     *******************
     */
    public void initDate() {
        //初始化为本月1号的时间戳
        initTimeStap();
        //初始化显示本月日期
        changeCurrentDateString(currentTimeStap);
    }

    /**
     * Builds midnight on the 1st of the current month and stores it in seconds by dividing the
     * millisecond time by 1000.
     */
    public void initTimeStap() {
        Calendar instance = Calendar.getInstance();
        Date date = new Date();
        instance.setTime(date);
        instance.set(Calendar.DAY_OF_MONTH, 1);//设置为1号,当前日期既为本月第一天
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        currentTimeStap = instance.getTime().getTime() / 1000;
        Log.d(TAG, "initTimeStap: " + currentTimeStap);
    }

    /**
     * 获取时间戳所在月份的天数
     * @param timeStamp
     * @return
     */
    public int getDaysOfMonth(long timeStamp) {
        // Returns the month's real length from the calendar, e.g. 30 for a timestamp in a 30-day
        // month and 28 or 29 for February.
        Calendar aCalendar = Calendar.getInstance();
        aCalendar.setTimeInMillis(timeStamp * 1000);//当前时间的时间戳
        return aCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public int getCurrentYear(long timeStamp) {
        Calendar aCalendar = Calendar.getInstance();
        aCalendar.setTimeInMillis(timeStamp * 1000);//当前时间的时间戳
        return aCalendar.get(Calendar.YEAR);
    }

    public int getCurrentMonth(long timeStamp) {
        Calendar aCalendar = Calendar.getInstance();
        aCalendar.setTimeInMillis(timeStamp * 1000);//当前时间的时间戳
        // Calendar.MONTH is zero-based, so 1 is added: January yields 1, December yields 12.
        return aCalendar.get(Calendar.MONTH) + 1;
    }


    /**
     * The flag named pre means forward when true.
     */
    public void changeTimeStap(long timeStap, boolean pre) {
        if (pre) {
            // Moving forward adds one calendar month, so the 1st of one month lands on the 1st of
            // the next. For example, 1 January becomes 1 February.
            currentTimeStap = DateTools.addToTime(timeStap, Calendar.MONTH, 1);
        } else {
            // Moving back subtracts one calendar month. For example, 1 March becomes 1 February.
            currentTimeStap = DateTools.addToTime(timeStap, Calendar.MONTH, -1);
        }
    }

    public String changeCurrentDateString(Long timeStap) {
        // Shows the next-month button only while StepUtil.isTimeEnd reports false for the shown
        // month.
        if (StepUtil.isTimeEnd(currentTimeStap, 2)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        }

        // The month label comes from the parameter, converted to milliseconds, with the
        // text_time_format5 pattern.
        currentDateString = DateConvertUtils.convertUTCToUser(timeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format5));

        return currentDateString;
    }

    /*******************
     * data changed
     *******************
     */

    private void changeData() {

        // Counts are zeroed first because this runs again on each month change and each BLE event.
        high_times = 0;
        low_times = 0;
        normal_times = 0;


        if (bpSummaryInfoList != null)
            bpSummaryInfoList.clear();

        if (bpInfoList != null)
            bpInfoList.clear();
        //每天先填入空的汇总数据
        for (int i = 0; i < timeIntervalNum; i++) {
            // The 31 zero slots are rebuilt before the summary request so updataView always has a
            // slot to write for each day; days with no record stay at zero and mPosition shows
            // "--" for them.
            ZY017BpSummaryInfo bpSummaryInfo = new ZY017BpSummaryInfo();
            bpSummaryInfo.setAverplus(0);
            bpSummaryInfo.setAverhighValue(0);
            bpSummaryInfo.setAverlowValue(0);
            bpSummaryInfoList.add(bpSummaryInfo);
        }

        for (int i = 0; i < drawBottomMonthDays.length; i++)
            drawBottomMonthDays[i] = getCurrentMonth(currentTimeStap) + "/" + drawBottomDays[i];
        bpMonthView.setSleepTime(drawBottomMonthDays);

        //按月获取汇总数据
        bpSummaryPresenter.getBPMonthFromDB(0, getCurrentYear(currentTimeStap), getCurrentMonth(currentTimeStap));


        //查询当月数据
        bpInfoList = bpPresenter.getMonthBpInfoFromDB(currentTimeStap);

        // Status codes 3, 2 and 4 are counted as low, normal and high; a reading with any other
        // status is counted nowhere and does not add to times.
        if (null != bpInfoList && bpInfoList.size() > 0) {
            for (int i = 0; i < bpInfoList.size(); i++) {

                int highValue = bpInfoList.get(i).getHighValue();
                int lowValue = bpInfoList.get(i).getLowValue();
                int bpStatus = bpInfoList.get(i).getStatus();
                if (bpStatus == 3) {//低血压
                    low_times++;
                } else if (bpStatus == 2) {//正常血压
                    normal_times++;
                } else if (bpStatus == 4) {//高血压
                    high_times++;
                }
            }
        }

        low_tv.setText(low_times + getString(R.string.bp_status_times));
        high_tv.setText(high_times + getString(R.string.bp_status_times));
        normal_tv.setText(normal_times + getString(R.string.bp_status_times));


        // times is only zero when all three counts are zero, so each division below runs only when
        // its own count, and therefore times, is non-zero.
        times = high_times + low_times + normal_times;

        // Each gauge's sweep is its share of 360 degrees, with integer division: 1 low out of 3
        // readings gives 1 * 360 / 3 = 120 degrees. A zero count draws the neutral progress colour
        // with angle 0.
        if (low_times != 0) {
            view_low.setColor(getResources().getColor(R.color.color_bp_low, null));
            view_low.setAngle(low_times * 360 / times, false);

        } else {
            view_low.setColor(getResources().getColor(R.color.color_bp_progress, null));
            view_low.setAngle(0, true);
        }

        if (high_times != 0) {
            view_high.setColor(getResources().getColor(R.color.color_bp_high, null));
            view_high.setAngle(high_times * 360 / times, false);
        } else {
            view_high.setColor(getResources().getColor(R.color.color_bp_progress, null));
            view_high.setAngle(0, true);
        }

        if (normal_times != 0) {
            view_normal.setColor(getResources().getColor(R.color.color_bp_normal, null));
            view_normal.setAngle(normal_times * 360 / times, false);
        } else {
            view_normal.setColor(getResources().getColor(R.color.color_bp_progress, null));
            view_normal.setAngle(0, true);
        }


    }


    @Override
    public void updataView(int updateServerType, long timeStamp, BaseInfo baseInfo, Collection<? extends BaseInfo> collection, Object... objects) {

        total_highValue = 0;
        total_lowValue = 0;
        total_plus = 0;
        average_highValue = 0;
        average_lowValue = 0;
        average_plus = 0;

        List<ZY017BpSummaryInfo> bpSummaryInfoListAll = (List<ZY017BpSummaryInfo>) collection;

        // A null or empty collection leaves the averages at zero, so both average fields show "--"
        // and the chart keeps its empty slots.
        if (bpSummaryInfoListAll != null && bpSummaryInfoListAll.size() > 0) {
            for (int i = 0; i < bpSummaryInfoListAll.size(); i++) {
                ZY017BpSummaryInfo bpSummaryInfo = bpSummaryInfoListAll.get(i);
                long recordTime = bpSummaryInfo.getBt_time();//测量时间
                int highValue = bpSummaryInfo.getAverhighValue();
                int lowValue = bpSummaryInfo.getAverlowValue();
                int plus = bpSummaryInfo.getAverplus();
                // This is the record's zero-based day of the month. For example, a record on the
                // 3rd gives 2. Only records in the shown month are placed in one of the 31 slots.
                Calendar recordCalendar = Calendar.getInstance();
                recordCalendar.setTimeInMillis(recordTime * 1000);
                int index1 = recordCalendar.get(Calendar.DAY_OF_MONTH) - 1;
                // Year and month are both compared, so a record from the same month of another
                // year is not placed in a slot; index1 runs from 0 to 30 and always fits the 31
                // slots.
                boolean inShownMonth = getCurrentYear(recordTime) == getCurrentYear(currentTimeStap)
                        && getCurrentMonth(recordTime) == getCurrentMonth(currentTimeStap);

                // The totals take every record in the collection, while only records of the shown
                // month go into the chart slots.
                total_highValue += highValue;
                total_lowValue += lowValue;
                total_plus += plus;

                //用记录替换当天的空数据
                if (inShownMonth) {
                    bpSummaryInfoList.get(index1).setAverplus(plus);
                    bpSummaryInfoList.get(index1).setAverlowValue(lowValue);
                    bpSummaryInfoList.get(index1).setAverhighValue(highValue);
                }


                // When the last record belongs to the shown month, its day becomes the chart's
                // initially selected point, e.g. a last record on the 15th gives index 14.
                if (i == (bpSummaryInfoListAll.size() - 1) && inShownMonth) {
                    //绘制时默认显示最后一条记录的位置
                    bpMonthView.setInitIndex(index1);
                }
            }
            //计算平均值
            average_plus = total_plus / bpSummaryInfoListAll.size();
            // Integer averages over the record count: highs of 120 and 131 give 251 / 2 = 125.
            average_highValue = total_highValue / bpSummaryInfoListAll.size();
            average_lowValue = total_lowValue / bpSummaryInfoListAll.size();

        }

        // 用查询到的数据刷新图表
        bpMonthView.setBpInfoList(bpSummaryInfoList);
        // The slot list is handed to the chart and redrawn on every callback, including the
        // empty-result case.
        bpMonthView.invalidate();

        // The average reading is shown only when both pressures are non-zero; otherwise "--".
        if (average_lowValue != 0 && average_highValue != 0)
            bp_data_tv.setText(DeviceUnitTools.getInstance().getBpData(average_highValue, average_lowValue, "-"));
        else
            bp_data_tv.setText("--");
        if (average_plus != 0) {
            plus_data_tv.setText(String.valueOf(average_plus));
        } else {
            plus_data_tv.setText("--");
        }
    }

    @Override
    public void hideLoading(int updateServerType, Object... objects) {

    }

    @Override
    public void showLoading(int updateServerType, Object... objects) {

    }

    @Override
    public void mPosition(int position) {
        // position is an index into the 31 day slots, i.e. day of month minus one; a slot whose
        // pressures are both zero has no record and shows "--".
        int highValue = bpSummaryInfoList.get(position).getAverhighValue();
        int lowValue = bpSummaryInfoList.get(position).getAverlowValue();
        int plus = bpSummaryInfoList.get(position).getAverplus();
        if (highValue == 0 && lowValue == 0) {
            data3_tv.setText("--");
        } else {
            data3_tv.setText(DeviceUnitTools.getInstance().getBpData(highValue, lowValue, "-"));
        }
        if (plus != 0) {
            data4_tv.setText(String.valueOf(plus));
        } else {
            data4_tv.setText("--");

        }

        unit_tv.setText(DeviceUnitTools.getInstance().getBpUnitStrings());

        Log.i("ZY017BpMonthFragment", "mPosition: position -->" + position + "-->" + String.valueOf(bpSummaryInfoList.get(position)));
    }

    /*******************
     * onresume
     *******************
     */

    @Override
    public void onResume() {
        super.onResume();
    }


    /*********************
     * jump and callback
     ********************/

    @Override
    public void onClick(View v) {
        // The base class handles the click first; only the more_date_lly row is handled here.
        super.onClick(v);
        switch (v.getId()) {

            case R.id.more_date_lly:
                Intent intent = new Intent(getActivity(), ZY017MoreBPDataActivity.class);
                // The opened screen receives the shown month as a seconds timestamp under the key
                // "time".
                intent.putExtra("time", currentTimeStap);
                startActivity(intent);
                break;
        }
    }

    /*******************
     * ble operation
     *******************/

    private BleEventImp[] eventIDs = new BleEventImp[]{
            BaseBleEvent.BP_TIME,
            BaseBleEvent.BP_CHANGED,
    };

    @Override
    public void updateView(BleEventImp bleEventImp, String threadName, Object... objects) {
        // BP_TIME carries a Long timestamp in objects[0]; a positive value jumps the view to that
        // month's first day and reloads. BP_CHANGED reloads the month already shown.
        if (bleEventImp == BaseBleEvent.BP_TIME) {
            long timeStap = (Long) objects[0];
            if (timeStap > 0) {
                currentTimeStap = StepUtil.getMonthOneFromTimeStamp(timeStap);
                data2_tv.setText(changeCurrentDateString(currentTimeStap));
                changeData();
            }
        } else if (bleEventImp == BaseBleEvent.BP_CHANGED) {
            changeData();
        }
    }


    @Override
    public void onDestroy() {
        // Removes the listener registered in onCreateView so BLE events no longer reach this
        // fragment.
        super.onDestroy();
        BlePropertyObservable.getInstance().removeListener(this);
    }
}
