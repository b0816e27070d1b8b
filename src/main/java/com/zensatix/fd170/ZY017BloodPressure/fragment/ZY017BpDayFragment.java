/*
 * Shows one day of blood-pressure readings: a chart of 1440 one-minute slots, a list of the day's
 * records, and average values in the shared summary fields. The day is held in currentTimeStap as
 * epoch seconds, taken from the "timestamp" argument or today's midnight; chart swipes and BP_TIME
 * events change it, and BP_CHANGED events reload it. Each change goes through
 * changeCurrentDateString, which sets the date text and the next-day button, then changeData,
 * which queries the presenter and rebuilds the chart slots, the list and the averages. mPosition
 * writes those averages into the summary fields, and list clicks open the detail screen.
 */
package com.zensatix.fd170.ZY017BloodPressure.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.zensatix.fd170.ZY017BloodPressure.ZY017BpDetailActivity;
import com.zensatix.fd170.ZY017BloodPressure.adapter.ZY017BPDataRecycleViewAdapter;
import com.zensatix.fd170.ZY017BloodPressure.view.BPDayView;
import com.zensatix.fd170.business.entity.db.ZY017BpInfo;
import com.zensatix.fd170.business.presenters.ZY017BpPresenter;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class ZY017BpDayFragment extends ZY017BaseFragment implements ViewListCallback, ZY017BPDataRecycleViewAdapter.setOnClickListener,Serializable , BPDayView.onTouchCallBack, BleEvent {

    private RecyclerView recyclerView;
    private ZY017BPDataRecycleViewAdapter adapter;
    private BPDayView bpDayView;
    /**
     * Chart data, rebuilt by changeData to exactly timeIntervalNum entries, one per minute of the
     * day.
     */
    private List<ZY017BpInfo> bpInfoList = new ArrayList<ZY017BpInfo>();
    String currentDateString = null;
    private long currentTimeStap = 0;
    private View mView;
    private ZY017BpPresenter bpPresenter;
    private static final String TAG = "BpDayFragment";
    private LinearLayout lly;
    private int total_high, total_low, total_plus;
    private int averageHigh, averageLow, averagePlus;
    /**
     * Records of the day as returned by the presenter; the same list is given to the adapter, so
     * list click positions index into it.
     */
    private List<ZY017BpInfo> bpInfoList_detail = new ArrayList<>();
    private View data_ic;


    /**
     * Axis labels for 200 down to 40 in steps of 40, formatted through DeviceUnitTools once, when
     * the fragment object is built.
     */
    private String[] rightTexts = { DeviceUnitTools.getInstance().getSingleBpValue(200),
            DeviceUnitTools.getInstance().getSingleBpValue(160), DeviceUnitTools.getInstance().getSingleBpValue(120),
            DeviceUnitTools.getInstance().getSingleBpValue(80),  DeviceUnitTools.getInstance().getSingleBpValue(40)
    };

    /**
     * One slot per minute (24 × 60); both changeData and mPosition depend on this count.
     */
    private int timeIntervalNum = 1440;

    private int section = 1440*2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.zy017_fragment_bp_day, null);

        data_ic = mView.findViewById(R.id.ic_data);
        recyclerView = (RecyclerView) mView.findViewById(R.id.bp_recycler_view);
        lly = (LinearLayout) mView.findViewById(R.id.swipeRefreshLayout);
        initLayoutMdata(mView);
        bpDayView = (BPDayView) mView.findViewById(R.id.bpDayView);
        bpDayView.setOnTouchCallBack(this);
        bpDayView.setSection(section);
        bpDayView.setRightTexts(rightTexts);
        bpPresenter = new ZY017BpPresenter(getActivity(), this);

        adapter = new ZY017BPDataRecycleViewAdapter(getContext(), this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


        // Must run after mView is inflated, because changeCurrentDateString looks up the next-day
        // button in it.
        initDate();
        changeCurrentDateString(currentTimeStap);
        data2_tv.setText(currentDateString);
        unit_tv.setText(DeviceUnitTools.getInstance().getBpUnitStrings());
        changeData();


        bpDayView.setBezierTouchListener(new BezierTouchListener() {

            @Override
            public void touchDirection(int direction) {
                // Direction 0 moves forward one day, but only while StepUtil.isTimeEnd reports
                // that the shown day is not the last one. Any other direction moves back one day
                // with no lower bound.
                if (direction == 0) {
                    if (!StepUtil.isTimeEnd(currentTimeStap, 0)) {

                        //下一页
                        changeTimeStap(1);
                        changeCurrentDateString(currentTimeStap);
                        data2_tv.setText(currentDateString);
                        changeData();
                    }
                } else {
                    //上一页
                    changeTimeStap(-1);
                    changeCurrentDateString(currentTimeStap);
                    data2_tv.setText(currentDateString);
                    changeData();

                }
            }

        });

        return mView;
    }

    /**
     * Rebuilds everything for currentTimeStap in order: zeroed totals, placeholder slots, real
     * readings placed by start minute, then averages.
     */
    private void changeData() {
        total_high = 0;
        total_low = 0;
        total_plus = 0;
        averageHigh = 0;
        averageLow = 0;
        averagePlus = 0;
        if (bpInfoList != null) {
            bpInfoList.clear();
        }


        if (bpInfoList_detail != null) {
            bpInfoList_detail.clear();
        }

        // Every minute first gets an entry with zero values and status, source and user status of
        // -1, so the chart list always has full length.
        for (int i = 0; i < timeIntervalNum; i++) {
            ZY017BpInfo info = new ZY017BpInfo();
            info.setHighValue(0);
            info.setLowValue(0);
            info.setStatus(-1);
            info.setStartTime((long) 0);
            info.setBt_time((long) 0);
            info.setEndTime((long) 0);
            info.setAverage((long) 0);
            info.setSource(-1);
            info.setUserStatus((long) -1);
            info.setPlus(0);
            bpInfoList.add(info);
        }
        // Two calls for the same day: bpInfos feeds the chart and the averages, and
        // bpInfoList_detail feeds the list and the detail screen.
        List<ZY017BpInfo> bpInfos = bpPresenter.getBpFromDB(this.currentTimeStap);
        this.bpInfoList_detail = bpPresenter.getBpFromDB(this.currentTimeStap);
        Log.i(TAG, "changeData: bpInfos-->" + bpInfos);

        if (bpInfoList_detail != null && bpInfoList_detail.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            lly.setVisibility(View.VISIBLE);
            adapter.setBpInfoList(bpInfoList_detail);
        } else {
            lly.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }

        if (bpInfos != null && bpInfos.size() > 0) {
            for (int i = 0; i < bpInfos.size(); i++) {
                ZY017BpInfo bp = bpInfos.get(i);
                long etime = bp.getEndTime();
                long startTime = bp.getStartTime();
                int highValue = bp.getHighValue();
                int lowValue = bp.getLowValue();
                int status = bp.getStatus();
                int source = bp.getSource();
                int plus = bp.getPlus();
                long average = bp.getAverage();
                long userStatus = bp.getUserStatus();
                String source_id = bp.getSource_id();

                // Minute offset from the day start: a reading at 08:30 is 30600 seconds in, and
                // 30600 / 60 gives slot 510. Each record must start within 0..1439 minutes of
                // currentTimeStap, or get(position) throws. Two records in the same minute share
                // one slot, with the later one overwriting the earlier, yet both count toward the
                // totals.
                int position = (int) ((startTime - currentTimeStap) / 60);

                total_high = total_high+highValue;
                total_low = total_low+lowValue;
                total_plus = total_plus+plus;

                bpInfoList.get(position).setStatus(status);
                bpInfoList.get(position).setHighValue(highValue);
                bpInfoList.get(position).setLowValue(lowValue);
                bpInfoList.get(position).setEndTime(etime);
                bpInfoList.get(position).setStartTime(startTime);
                bpInfoList.get(position).setBt_time(etime);
                bpInfoList.get(position).setPlus(plus);
                bpInfoList.get(position).setSource(source);
                bpInfoList.get(position).setAverage(average);
                bpInfoList.get(position).setUserStatus(userStatus);
                bpInfoList.get(position).setSource_id(source_id);
                bpInfoList.get(position).setBt_mac(bp.getBt_mac());
                bpInfoList.get(position).setIsupload(bp.getIsupload());
                // The chart's initial index is the slot of the last record in the order the
                // presenter returned.
                if (i == bpInfos.size() - 1) {
                    bpDayView.setInitIndex(position);
                }
            }
        }
        bpDayView.setBpInfoList(bpInfoList);
        Log.i(TAG, "changeData: bpInfoList-->" + bpInfoList);
        bpDayView.invalidate();

        // Without readings the averages stay 0, which mPosition shows as "--".
        if (bpInfos != null && bpInfos.size() > 0) {
            // The division is done in float so Math.round rounds to the nearest value. For
            // example, 241 over 2 records gives 121.
            averageHigh = Math.round((float) total_high / bpInfos.size());
            averageLow = Math.round((float) total_low / bpInfos.size());
            averagePlus = Math.round((float) total_plus / bpInfos.size());
        }
    }

    public void initDate() {
        //得到传过来的时间
        Bundle bundle = getArguments();
        if (bundle != null) {
            long timestamp = bundle.getLong("timestamp");
            if (timestamp > 0) {
                currentTimeStap = timestamp;
            } else {
                initTimeStap();
            }
        } else {
            initTimeStap();
        }
        changeCurrentDateString(currentTimeStap);

    }

    public void initTimeStap() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Milliseconds are not cleared, but the division by 1000 drops them, giving local midnight
        // as whole epoch seconds.
        this.currentTimeStap = calendar.getTime().getTime() / 1000;
        Log.d(TAG, "initTimeStap: " + currentTimeStap);


    }


    public void changeTimeStap(int number) {
        // Moves by whole calendar days in the local time zone. The value stays in seconds.
        currentTimeStap = DateTools.addToTime(currentTimeStap, Calendar.DAY_OF_MONTH, number);
    }

    public String changeCurrentDateString(Long timeStamp) {
        // The next-day button follows the currentTimeStap field, not the timeStamp argument, and
        // uses the same end check as the forward swipe.
        boolean currentDay = StepUtil.isTimeEnd(currentTimeStap, 0);
        if (currentDay)
            mView.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        else
            mView.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);

        // Seconds are multiplied by 1000 because the converter is given milliseconds.
        currentDateString = DateConvertUtils.convertUTCToUser(timeStamp * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format1));
        return currentDateString;
    }

    /**
     * 当前点击的时间
     *
     * @param position
     */
    @Override
    public void mPosition(int position) {
        // The edge slots are shifted: 1 becomes 0, and 1439 becomes 1440, one past the last slot.
        if (position == 1) {
            position = position - 1;
        }
        if (position == 1439) {
            position = position + 1;
        }

        // With 1440 slots each step is one minute, so position 90 gives hour 1 and minute 30.
        int minute = position * (24 * 60 / timeIntervalNum);
        int hour = minute / 60;
        minute = minute % 60;
        String nowTime_hour;
        String nowTime_m;
        if (hour < 10) {
            nowTime_hour = "0" + hour;
        } else {
            nowTime_hour = String.valueOf(hour);
        }

        if (minute < 10) {
            nowTime_m = "0" + minute;
        } else {
            nowTime_m = String.valueOf(minute);
        }
        // Position 1440 shows dashes. Any other position shows the day's averages, not the values
        // of the touched slot.
        if (position == timeIntervalNum) {
            data3_tv.setText("--");
            data4_tv.setText("--");
        } else {
            // A zero average, as changeData leaves it when there are no readings, is shown as
            // "--".
            if (averageHigh != 0 && averageLow != 0){
                data3_tv.setText(DeviceUnitTools.getInstance().getBpData(averageHigh, averageLow, "-"));
            }else {
                data3_tv.setText("--");
            }
            if (averagePlus != 0){
                data4_tv.setText(String.valueOf(averagePlus));
            }else {
                data4_tv.setText("--");
            }
            unit_tv.setText(DeviceUnitTools.getInstance().getBpUnitStrings());
        }
    }

    @Override
    public void onClick(int position) {
        Intent intent = new Intent(getActivity(), ZY017BpDetailActivity.class);
        // position indexes bpInfoList_detail, the list the adapter was given. The record is passed
        // to the detail screen as an extra under "bpInfo".
        intent.putExtra("bpInfo", bpInfoList_detail.get(position));
        Log.i(TAG, "onClick: bpInfoList_detail.get(position)-->" + bpInfoList_detail.get(position));
        startActivity(intent);
    }


    @Override
    public void updataView(int i, long l, BaseInfo baseInfo, Collection<? extends BaseInfo> collection, Object... objects) {

    }

    @Override
    public void showLoading(int i, Object... objects) {

    }

    @Override
    public void hideLoading(int i, Object... objects) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initAction();
    }

    private void initAction() {
        // Subscribes to the two blood-pressure events handled in updateView; the listener is
        // removed in onDestroy.
        BleEventImp[] ble_events = new BleEventImp[]{
                BaseBleEvent.BP_TIME,
                BaseBleEvent.BP_CHANGED};
        BlePropertyObservable.getInstance().addListener(this, ble_events);
    }



    @Override
    public void updateView(BleEventImp bleEventImp, String deviceAddress, Object... objects) {
        if (bleEventImp == BaseBleEvent.BP_TIME) {

            // objects[0] must be a boxed Long for this cast. A non-positive value leaves the shown
            // day unchanged.
            long timestap = (long) objects[0];


            if (timestap > 0) {
                this.currentTimeStap = timestap;
                data2_tv.setText(changeCurrentDateString(this.currentTimeStap));
                changeData();
            }


        }else if (bleEventImp == BaseBleEvent.BP_CHANGED) {
            // A data change reloads the same day without moving it.
            changeData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BlePropertyObservable.getInstance().removeListener(this);
    }
}
