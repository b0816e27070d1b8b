/*
 * Shows one week of blood-pressure data: a seven-day BPWeekView chart, the week's average pressure
 * and pulse, and counts and progress rings for low, normal and high readings. The week is held in
 * currentTimeStap as a week-start time in seconds. Swipes, BLE events and startup all move or keep
 * that value, refresh the date label and call changeData. changeData reloads the week: raw
 * readings are read directly to count statuses, while the daily summaries come back through
 * updataView, which fills the seven chart slots. Taps on a chart day arrive in mPosition, which
 * shows that day's averages.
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
import com.zensatix.fd170.ZY017BloodPressure.view.BPWeekView;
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

public class ZY017BpWeekFragment extends ZY017BaseFragment implements ViewListCallback, BPWeekView.onTouchCallBack, BleEvent {
    private static final String TAG = "ZY017BpWeekFragment";

    private View view;
    private LinearLayout lly;
    private BPWeekView bpWeekView;
    private ZY017BpPresenter bpPresenter;
    private ZY017BPSummaryPresenter bpSummaryPresenter;
    /**
     * Raw readings for the current week, replaced on each changeData; used only for counting
     * statuses.
     */
    private List<ZY017BpInfo> bpInfoList = new ArrayList<>();
    /**
     * Always seven slots once changeData has run, one per day from the week start; updataView and
     * mPosition index into it by day.
     */
    private List<ZY017BpSummaryInfo> bpSummaryInfos = new ArrayList<>();
    private ImageView more_data_iv;
    private View average_iv, plus_iv, data_ic;
    private TextView bp_data_tv, plus_data_tv;
    private TextView bp_data_unit_tv, plus_unit_tv;
    private TextView bp_name_tv, plus_name_tv;
    private TextView low_tv, normal_tv, high_tv;
    private StepProgessView view_low, view_normal, view_high;
    String currentDateString = null;
    private long currentTimeStap = 0;
    /**
     * Axis labels for the chart, from 200 down to 40 in steps of 40, each converted by
     * DeviceUnitTools into the user's pressure unit.
     */
    private String[] rightTexts = {
            DeviceUnitTools.getInstance().getSingleBpValue(200),
            DeviceUnitTools.getInstance().getSingleBpValue(160),
            DeviceUnitTools.getInstance().getSingleBpValue(120),
            DeviceUnitTools.getInstance().getSingleBpValue(80),
            DeviceUnitTools.getInstance().getSingleBpValue(40),};

    /**
     * Days shown per week; section gives the chart twice as many divisions (14).
     */
    private int timeIntervalNum = 7;
    private int section = timeIntervalNum * 2;

    private int average_highValue;
    private int average_lowValue;
    private int average_plus;
    private int total_highValue;
    private int total_lowValue;
    private int total_plus;
    private int low_times, high_times, normal_times;
    String currentWeekDate = null;
    /**
     * Total counted readings; overwritten in changeData before it is used as a divisor.
     */
    private int times = 100;
    /**
     * Events this fragment listens for; registered in onCreateView and removed in onDestroy.
     */
    private BleEventImp[] eventIDs = new BleEventImp[]{BaseBleEvent.BP_TIME, BaseBleEvent.BP_CHANGED};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.zy017_fragment_bp_week, null);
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
        bp_name_tv.setText(getString(R.string.bp_week_fragment_content1));
        plus_iv = view.findViewById(R.id.ic_bp_week_average_plus);
        plus_data_tv = (TextView) plus_iv.findViewById(R.id.bp_item_data);
        plus_unit_tv = (TextView) plus_iv.findViewById(R.id.bp_item_data_unit);
        plus_name_tv = (TextView) plus_iv.findViewById(R.id.bp_item_name);
        plus_unit_tv.setText(getString(R.string.bp_pulse_unit));
        plus_name_tv.setText(getString(R.string.bp_week_fragment_content2));
        lly = (LinearLayout) view.findViewById(R.id.more_date_lly);
        lly.setOnClickListener(this);
        // Binds the date, value and unit text views inherited from the base fragment, which are
        // used below.
        initLayoutMdata(view);
        bpWeekView = (BPWeekView) view.findViewById(R.id.bpWeekView);
        bpWeekView.setOnTouchCallBack(this);
        bpWeekView.setSection(section);
        bpWeekView.setRightTexts(rightTexts);
        view_normal = (StepProgessView) view.findViewById(R.id.bp_normal_pv);
        view_low = (StepProgessView) view.findViewById(R.id.bp_low_pv);
        view_high = (StepProgessView) view.findViewById(R.id.bp_high_pv);
        // The listener is registered before the presenters are built, so a BP_TIME or BP_CHANGED
        // event can trigger changeData from here on.
        BlePropertyObservable.getInstance().addListener(this, eventIDs);
        bpSummaryPresenter = new ZY017BPSummaryPresenter(getContext(), this);
        bpPresenter = new ZY017BpPresenter(getContext(), this);
        // currentTimeStap must be set before changeData, which queries by it and positions days
        // relative to it.
        initDate();
        changeCurrentDateString(currentTimeStap);
        data2_tv.setText(currentDateString);
        unit_tv.setText(DeviceUnitTools.getInstance().getBpUnitStrings());
        changeData();
        bpWeekView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int position) {
                // Position 0 moves forward one week, unless StepUtil.isTimeEnd reports that the
                // current week is the end. Any other position moves back one week, with no lower
                // limit.
                if (position == 0) {
                    if (StepUtil.isTimeEnd(currentTimeStap, 0)) {//判断当前时间
                    } else {
                        changeTimeStap(1);//日期改变
                        changeCurrentDateString(currentTimeStap);

                        data2_tv.setText(currentDateString);
                        changeData();
                    }
                } else {
                    changeTimeStap(-1);//日期改变
                    changeCurrentDateString(currentTimeStap);
                    data2_tv.setText(currentDateString);
                    changeData();
                }
            }
        });
        return view;
    }

    /**
     * Resets the counters and reseeds seven empty summaries before querying, so days with no data
     * keep zero averages, which later display as "--".
     */
    private void changeData() {
        high_times = 0;
        low_times = 0;
        normal_times = 0;
        if (bpSummaryInfos != null)
            bpSummaryInfos.clear();
        if (bpInfoList != null)
            bpInfoList.clear();
        for (int i = 0; i < timeIntervalNum; i++) {
            ZY017BpSummaryInfo summaryInfo = new ZY017BpSummaryInfo();
            summaryInfo.setAverplus(0);
            summaryInfo.setAverhighValue(0);
            summaryInfo.setAverlowValue(0);
            bpSummaryInfos.add(summaryInfo);
        }
        // The summary result is delivered through updataView, which writes into the seven slots
        // seeded above.
        bpSummaryPresenter.getBPWeekFromDB(0, currentTimeStap);
        bpInfoList = bpPresenter.getWeekBpInfoFromDB(currentTimeStap);
        if (bpInfoList != null && bpInfoList.size() > 0) {
            for (int i = 0; i < bpInfoList.size(); i++) {
                bpInfoList.get(i).getHighValue();
                bpInfoList.get(i).getLowValue();
                // status 3: low, 2: normal, 4: high
                int status = bpInfoList.get(i).getStatus();
                // Readings with a status other than 2, 3 or 4 are not counted in any total.
                if (status == 3) {
                    low_times++;
                } else if (status == 2) {
                    normal_times++;
                } else if (status == 4) {
                    high_times++;
                }
            }
        }
        low_tv.setText(low_times + getString(R.string.bp_status_times));
        high_tv.setText(high_times + getString(R.string.bp_status_times));
        normal_tv.setText(normal_times + getString(R.string.bp_status_times));
        // Example: 1 low, 2 normal and 0 high give times = 3. The rings then get 1*360/3 = 120 and
        // 2*360/3 = 240 degrees, and high is reset to 0. Integer division drops remainders.
        times = low_times + high_times + normal_times;

        // A ring only divides by times when its own count is non-zero, so times is at least 1
        // there.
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


    public void initDate() {
        // Starts on the week given by StepUtil.getWeekOne, in seconds like every other value
        // stored in currentTimeStap.
        currentTimeStap = StepUtil.getWeekOne();
        changeCurrentDateString(currentTimeStap);
    }


    /**
     * Sets the calendar to day 2 of the week (Calendar.MONDAY) at 00:00:00 and stores that in
     * seconds. Milliseconds are dropped by the division.
     */
    public void initTimeStap() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(Calendar.DAY_OF_WEEK, 2);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        currentTimeStap = cal.getTime().getTime() / 1000;
        Log.d(TAG, "initTimeStap: " + currentTimeStap);
    }


    /**
     * DateTools.addToTime is used instead of adding 7*86400 seconds, so the step stays aligned to
     * calendar weeks across daylight-saving changes.
     */
    public void changeTimeStap(int x) {
        // x counts whole calendar weeks in the local time zone. x = 1 moves on one week, and x = -1
        // goes back one week.
        currentTimeStap = DateTools.addToTime(currentTimeStap, Calendar.WEEK_OF_YEAR, x);
    }


    /**
     * Builds the label "start-end". The end is six days (518400 seconds) after currentTime. Both
     * are converted from UTC seconds to the user's time, the start with format1 and the end with
     * format2. The text is stored in currentDateString and also returned.
     */
    public String changeCurrentDateString(Long currentTime) {
        if (DateConvertUtils.convertUTCToUser(
                currentTime * 1000,
                AppConfig.mContext.getResources().getString(R.string.text_time_format3)).equals(
                DateConvertUtils.convertUTCToUser(
                        (currentTime + 6 * 24 * 60 * 60) * 1000,
                        AppConfig.mContext.getResources().getString(R.string.text_time_format3)
                ))) {
            currentDateString =
                    DateConvertUtils.convertUTCToUser(
                            currentTime * 1000,
                            AppConfig.mContext.getResources().getString(R.string.text_time_format1)) + "-" +
                            DateConvertUtils.convertUTCToUser(
                                    (currentTime + 6 * 24 * 60 * 60) * 1000 ,
                                    AppConfig.mContext.getResources().getString(R.string.text_time_format2)
                            );
        } else {
            currentDateString =
                    DateConvertUtils.convertUTCToUser(
                            currentTime * 1000,
                            AppConfig.mContext.getResources().getString(R.string.text_time_format1)) + "-" +
                            DateConvertUtils.convertUTCToUser(
                                    (currentTime + 6 * 24 * 60 * 60) * 1000 ,
                                    AppConfig.mContext.getResources().getString(R.string.text_time_format2)
                            );
        }
        return currentDateString;
    }

    @Override
    public void mPosition(int position) {

        // position is the chart day index, which must be 0 to 6 because bpSummaryInfos holds seven
        // entries.
        int averhighValue = bpSummaryInfos.get(position).getAverhighValue();
        int averlowValue = bpSummaryInfos.get(position).getAverlowValue();
        int averplus = bpSummaryInfos.get(position).getAverplus();
        // Both values at zero means the day had no data, since changeData seeds empty days that
        // way.
        if (averhighValue == 0 && averlowValue == 0) {
            data3_tv.setText("--");
        } else {
            data3_tv.setText(DeviceUnitTools.getInstance().getBpData(averhighValue, averlowValue, "-"));
        }
        if (averplus != 0) {
            data4_tv.setText(String.valueOf(averplus));
        } else {
            data4_tv.setText("--");
        }
        unit_tv.setText(DeviceUnitTools.getInstance().getBpUnitStrings());
        Log.i(TAG, "mPosition: position -->" + position + "-->" + String.valueOf(bpSummaryInfos.get(position)));
    }

    // 更新视图
    @Override
    public void updataView(int type, long columnName, BaseInfo baseInfo, Collection<? extends BaseInfo> infos, Object... args) {
        // Totals and averages are reset on each callback, so a week with no summaries shows "--"
        // in both average fields.
        total_highValue = 0;
        total_lowValue = 0;
        total_plus = 0;
        average_highValue = 0;
        average_lowValue = 0;
        average_plus = 0;
        // Assumes the presenter delivers ZY017BpSummaryInfo entries as a List. The seven-slot list
        // from changeData must already exist.
        List<ZY017BpSummaryInfo> bpSummaryInfoList = (List<ZY017BpSummaryInfo>) infos;
        if (bpSummaryInfoList != null && bpSummaryInfoList.size() > 0) {
            for (int i = 0; i < bpSummaryInfoList.size(); i++) {
                ZY017BpSummaryInfo summaryInfo = bpSummaryInfoList.get(i);
                long bt_time = summaryInfo.getBt_time();
                int averhighValue = summaryInfo.getAverhighValue();
                int averlowValue = summaryInfo.getAverlowValue();
                int averplus = summaryInfo.getAverplus();
                // day index within the selected week
                int position = (int) Math.round((DateTools.getTimesmorning(bt_time) - currentTimeStap) / (24 * 60 * 60.0));
                total_highValue = total_highValue + averhighValue;
                total_lowValue = total_lowValue + averlowValue;
                total_plus = total_plus + averplus;
                bpSummaryInfos.get(position).setAverplus(averplus);
                bpSummaryInfos.get(position).setAverlowValue(averlowValue);
                bpSummaryInfos.get(position).setAverhighValue(averhighValue);
                // The chart's initially selected day is the last summary in the list returned by
                // the presenter.
                if (i == bpSummaryInfoList.size() - 1) {
                    bpWeekView.setInitIndex(position);
                }
            }

            // Averages cover only days that have summaries, not all seven days. Example: totals of
            // 360 over 3 days give 120, using integer division.
            average_plus = total_plus / bpSummaryInfoList.size();
            average_highValue = total_highValue / bpSummaryInfoList.size();
            average_lowValue = total_lowValue / bpSummaryInfoList.size();
        }
        // The full seven-slot list is passed, so days without data are drawn from their zero
        // values.
        bpWeekView.setBpInfoList(bpSummaryInfos);
        bpWeekView.invalidate();
        // The average pressure is shown only when both values are non-zero; otherwise the field
        // shows "--".
        if (average_lowValue != 0 && average_highValue != 0) {
            bp_data_tv.setText(DeviceUnitTools.getInstance().getBpData(average_highValue, average_lowValue, "-"));
        }else {
            bp_data_tv.setText("--");
        }
        if (average_plus != 0) {
            plus_data_tv.setText(String.valueOf(average_plus));
        }else  {
            plus_data_tv.setText("--");
        }

    }

    @Override
    public void showLoading(int type, Object... args) {

    }

    @Override
    public void hideLoading(int type, Object... args) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.more_date_lly) {
            Intent intent = new Intent(getActivity(), ZY017MoreBPDataActivity.class);
            // The current week start, in seconds, is passed to the detail screen under the key
            // "time".
            intent.putExtra("time", currentTimeStap);
            startActivity(intent);
        }
    }

    @Override
    public void updateView(BleEventImp event, String interfaceDes, Object... objects) {
        if (event == BaseBleEvent.BP_TIME) {
            // objects[0] is expected to be a Long time. A value of 0 or less leaves the selected
            // week unchanged.
            long bt_time = (Long) objects[0];
            if (bt_time > 0) {
                // Jumps to the week containing the reported time, then refreshes the label and
                // data for it.
                currentTimeStap = StepUtil.getWeekOneFromTimeStamp(bt_time);
                data2_tv.setText(changeCurrentDateString(currentTimeStap));
                changeData();
            }
        }else if (event == BaseBleEvent.BP_CHANGED) {
            // The measurements changed, so the same week is reloaded without moving the date.
            changeData();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreateView, so BLE events stop reaching this
        // destroyed fragment.
        BlePropertyObservable.getInstance().removeListener(this);
    }
}
