/*
 * Shows one year's blood-pressure records as two switchable lists: one keeps records with status
 * 2, the other records with status 3 or 4. initDate picks the year from the intent's "time" extra,
 * in seconds, or from today. initData asks the presenter which months hold data, walks every day
 * of each month from last to first, and groups that day's matching records into day groups under
 * month groups for the two adapters. The activity listens for BP_CHANGED from onCreate until
 * onDestroy and rebuilds both lists when it fires. Tapping a record copies it into a ZY017BpInfo
 * and opens ZY017BpDetailActivity with it.
 */
package com.zensatix.fd170.ZY017BloodPressure;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.event.BaseBleEvent;
import com.zensatix.common.utils.DateTools;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ZY017BloodPressure.adapter.ZY017BaseRecycleViewAdapter;
import com.zensatix.fd170.ZY017BloodPressure.adapter.provider.ZY017ThirdProvider;
import com.zensatix.fd170.ZY017BloodPressure.info.ZY017BPFirstInfo;
import com.zensatix.fd170.ZY017BloodPressure.info.ZY017BPItemInfo;
import com.zensatix.fd170.ZY017BloodPressure.info.ZY017BPSecondInfo;
import com.zensatix.fd170.business.entity.db.ZY017BpInfo;
import com.zensatix.fd170.business.presenters.ZY017BpPresenter;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ZY017MoreBPDataActivity extends BaseActivity implements View.OnClickListener, ViewListCallback, ZY017ThirdProvider.setOnClick, Serializable {

    private RecyclerView recyclerView_normal;
    private RecyclerView recyclerView_abnormal;
    private View view, mark_normal, mark_abnormal;
    private int current_page_item = 0;

    /**
     * Both adapters are built with the activity during field setup, before onCreate. initData
     * fills these same instances again on every rebuild rather than creating new ones.
     */
    private ZY017BaseRecycleViewAdapter adapter_normal = new ZY017BaseRecycleViewAdapter(this);
    private ZY017BaseRecycleViewAdapter adapter_abnormal = new ZY017BaseRecycleViewAdapter(this);

    //Divide by month
    private List<Integer> month_normal = new ArrayList<>();
    /**
     * These lists are replaced by whatever the presenter returns for currentYear on each initData
     * call.
     */
    private List<Integer> month_abnormal = new ArrayList<>();

    private TextView normal_tv, abnormal_tv;
    private ZY017BpPresenter bpPresenter;

    //Stamp selected date
    private long currentTimeStap = 0;
    /**
     * Set only by getCurrentDateString. Every presenter query and every group label in initData
     * uses this year.
     */
    private int currentYear;


    private List<ZY017BpInfo> list_bp;

    private static final String TAG = "ZY017MoreBPDataActivity";

    /**
     * Subscribes the activity to BP_CHANGED so that updateView is called for it. onDestroy removes
     * the subscription.
     */
    private void initAction() {
        BleEventImp[] events = new BleEventImp[]{
                BaseBleEvent.BP_CHANGED
        };
        BlePropertyObservable.getInstance().addListener(this, events);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView runs before initAction. The first lists are therefore built from the database
        // before any change event can trigger a second build.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zy017_activity_bp_more_data);
        initView();
        initAction();

    }

    private void initView() {

        //set title bar
        initTitleBar(getText(R.string.bp_measure_data), true);
        //initialize date
        initDate();

        recyclerView_normal = findViewById(R.id.bp_recycler_normal);
        recyclerView_abnormal = findViewById(R.id.bp_recycler_abnormal);

        view = findViewById(R.id.bp_status_rlay);
        normal_tv = (TextView) view.findViewById(R.id.tv_normal);
        mark_normal = view.findViewById(R.id.mark_normal);
        abnormal_tv = (TextView) view.findViewById(R.id.tv_abnormal);
        mark_abnormal = view.findViewById(R.id.mark_abnormal);

        // The starting state matches the tv_normal branch of onClick: the first list is shown and
        // the second is hidden.
        mark_abnormal.setVisibility(View.INVISIBLE);
        abnormal_tv.setTextColor(getResources().getColor(com.zensatix.common.R.color.colorMainRbDefault));

        //Normal tab shown by default
        mark_normal.setVisibility(View.VISIBLE);
        normal_tv.setTextColor(getResources().getColor(com.zensatix.common.R.color.colorTimeSelect));
        recyclerView_normal.setVisibility(View.VISIBLE);
        recyclerView_abnormal.setVisibility(View.GONE);

        recyclerView_normal.setLayoutManager(new LinearLayoutManager(this));
        recyclerView_normal.setAdapter(adapter_normal);

        recyclerView_abnormal.setLayoutManager(new LinearLayoutManager(this));
        recyclerView_abnormal.setAdapter(adapter_abnormal);

        // The adapters are attached above, so the lists set by initData go straight to visible
        // RecyclerViews.
        initData();

        normal_tv.setOnClickListener(this);
        abnormal_tv.setOnClickListener(this);
    }

    private void initData() {

        // A new presenter is created on each call, including every rebuild triggered by
        // BP_CHANGED.
        bpPresenter = new ZY017BpPresenter(this, this);

        // Month numbers come from the presenter. Each one is passed to getFirstDayOfMonth1 and
        // also printed in the group labels.
        month_normal = bpPresenter.getMonthNormal(currentYear);
        month_abnormal = bpPresenter.getMonthAbnormal(currentYear);

        // If the presenter returns null or no months, setList is not called and this adapter keeps
        // the list it already had.
        if (month_normal != null && month_normal.size() > 0) {
            List<ZY017BPFirstInfo> firstInfo = new ArrayList<>();

            for (int i = 0; i < month_normal.size(); i++) {
                List<ZY017BPSecondInfo> secondInfo = new ArrayList<>();
                long monthFirstDay = DateTools.getFirstDayOfMonth1(currentYear, month_normal.get(i));
                // getDaysOfMonth gives the month's real length. For February 2024 it returns 29,
                // so j runs from 28 down to 0.
                long daysOfMonth = getDaysOfMonth(monthFirstDay);
                for (int j = (int) daysOfMonth - 1; j >= 0; j--) {//标题=日
                    List<ZY017BPItemInfo> itemInfo = new ArrayList<>();
                    // Timestamps here are in seconds. Day j of the month is j calendar days after
                    // the first day: with j = 30 that is the 31st. j counts down from the last day
                    // to 0, so newer days come first in each month.
                    long day = DateTools.addToTime(DateTools.getFirstDayOfMonth1(currentYear, month_normal.get(i)), Calendar.DAY_OF_MONTH, j);
                    // The query is made once per calendar day, so a 31-day month costs 31 queries
                    // for each tab.
                    List<ZY017BpInfo> bpFromDB = bpPresenter.getBpFromDB(day);
                    if (bpFromDB != null && bpFromDB.size() > 0) {
                        for (int k = 0; k < bpFromDB.size(); k++) {//数据=时间
                            ZY017BPItemInfo info = new ZY017BPItemInfo();
                            // Status is read once: it is copied into the item and decides which
                            // tab the item belongs to.
                            int status = bpFromDB.get(k).getStatus();
                            int highValue = bpFromDB.get(k).getHighValue();
                            int lowValue = bpFromDB.get(k).getLowValue();

                            info.setStatus(status);
                            info.setPlus(bpFromDB.get(k).getPlus());
                            info.setUserStatus(bpFromDB.get(k).getUserStatus());
                            info.setLowValue(lowValue);
                            info.setHighValue(highValue);
                            info.setSource(bpFromDB.get(k).getSource());
                            info.setAverage(bpFromDB.get(k).getAverage());
                            info.setStartTime(bpFromDB.get(k).getStartTime());
                            info.setEndTime(bpFromDB.get(k).getEndTime());
                            info.setBt_mac(bpFromDB.get(k).getBt_mac());
                            info.setIsupload(bpFromDB.get(k).getIsupload());
                            info.setSource_id(bpFromDB.get(k).getSource_id());
                            // k indexes the day's full record list, before the status filter
                            // below. The last item kept for this tab is also flagged after the
                            // loop.
                            if (k == bpFromDB.size() - 1) {//Color bar bottom
                                info.setLastData(true);
                            } else {
                                info.setLastData(false);
                            }

                            //info list category classification
                            if (status == 2) {//normal
                                // Records with any other status are built but dropped here, so
                                // this tab shows status 2 only.
                                itemInfo.add(info);
                            }
                        }

                        //Determine whether it is an empty list
                        if (itemInfo.size() > 0) {
                            itemInfo.get(itemInfo.size() - 1).setLastData(true);

                            // The day label adds 1 to j because j is a zero-based offset: j = 0 is
                            // day 1. A day with no kept records gets no group at all.
                            secondInfo.add(new ZY017BPSecondInfo(itemInfo, currentYear + getString(R.string.text_year) + String.valueOf(month_normal.get(i)) + getString(R.string.bp_date_month) + (j + 1) + getString(R.string.bp_date_day)));
                        }
                    }
                }

                // A month group is added even when none of its days kept a record, which can leave
                // a month header with no children.
                ZY017BPFirstInfo bpFirstInfo = new ZY017BPFirstInfo(secondInfo, currentYear + getString(R.string.text_year) + String.valueOf(month_normal.get(i)) + getString(R.string.text_month));
                // The loop starts i at 0, so i is never -1 and every month group starts collapsed.
                bpFirstInfo.setExpanded(i == -1);
                firstInfo.add(bpFirstInfo);
            }

            // Replaces the normal list with the rebuilt groups: months in presenter order, days
            // newest first.
            adapter_normal.setList(firstInfo);
        }

        if (month_abnormal != null && month_abnormal.size() > 0) {//abnormal
            List<ZY017BPFirstInfo> firstInfo = new ArrayList<>();

            for (int i = 0; i < month_abnormal.size(); i++) {

                // This block repeats the normal-tab build step for step. Only the status filter
                // differs, so a change to one block usually needs the same change in the other.
                List<ZY017BPSecondInfo> secondInfo = new ArrayList<>();

                long monthFirstDay = DateTools.getFirstDayOfMonth1(currentYear, month_abnormal.get(i));

                //Get the number of days in each month
                long daysOfMonth = getDaysOfMonth(monthFirstDay);

                for (int j = (int) daysOfMonth - 1; j >= 0; j--) {//标题=日
                    List<ZY017BPItemInfo> itemInfo = new ArrayList<>();
                    // Same day stepping as the normal tab: calendar days since the month's first
                    // day, last day first, so the newest day is listed at the top.
                    long day = DateTools.addToTime(DateTools.getFirstDayOfMonth1(currentYear, month_abnormal.get(i)), Calendar.DAY_OF_MONTH, j);
                    // The presenter is queried again for each day, separately from the normal
                    // tab's queries for the same days.
                    List<ZY017BpInfo> bpFromDB = bpPresenter.getBpFromDB(day);
                    if (bpFromDB != null && bpFromDB.size() > 0) {
                        for (int k = 0; k < bpFromDB.size(); k++) {//数据=时间
                            ZY017BPItemInfo info = new ZY017BPItemInfo();
                            int status = bpFromDB.get(k).getStatus();
                            int highValue = bpFromDB.get(k).getHighValue();
                            int lowValue = bpFromDB.get(k).getLowValue();

                            info.setStatus(status);
                            info.setPlus(bpFromDB.get(k).getPlus());
                            info.setUserStatus(bpFromDB.get(k).getUserStatus());
                            info.setLowValue(lowValue);
                            info.setHighValue(highValue);
                            info.setSource(bpFromDB.get(k).getSource());
                            info.setAverage(bpFromDB.get(k).getAverage());
                            info.setStartTime(bpFromDB.get(k).getStartTime());
                            info.setEndTime(bpFromDB.get(k).getEndTime());
                            info.setBt_mac(bpFromDB.get(k).getBt_mac());
                            info.setIsupload(bpFromDB.get(k).getIsupload());
                            info.setSource_id(bpFromDB.get(k).getSource_id());


                            // The flag follows the position in the day's full list, so it can land
                            // on a record that the status filter below drops.
                            if (k == bpFromDB.size() - 1) {//Color bar bottom
                                info.setLastData(true);
                            } else {
                                info.setLastData(false);
                            }

                            //数据分类
                            if (status == 3 || status == 4) {//abnormal
                                itemInfo.add(info);
                            }
                        }

                        //Determine whether it is an empty list
                        if (itemInfo.size() > 0) {
                            // Moves the bottom marker onto the last record this tab kept, whatever
                            // flag the loop left on it.
                            itemInfo.get(itemInfo.size() - 1).setLastData(true);

                            // The label is built the same way as the normal tab's: year, year
                            // text, month, month text, j + 1, and the day text.
                            secondInfo.add(new ZY017BPSecondInfo(itemInfo, currentYear + getString(R.string.text_year) + String.valueOf(month_abnormal.get(i)) + getString(R.string.bp_date_month) + (j + 1) + getString(R.string.bp_date_day)));
                        }
                    }
                }

                ZY017BPFirstInfo bpFirstInfo = new ZY017BPFirstInfo(secondInfo, currentYear + getString(R.string.text_year) + String.valueOf(month_abnormal.get(i)) + getString(R.string.text_month));
                bpFirstInfo.setExpanded(i == -1);
                firstInfo.add(bpFirstInfo);
            }

            // Not reached when the presenter has no abnormal months, in which case the earlier
            // list stays in place.
            adapter_abnormal.setList(firstInfo);
        }
    }

    /**
     * Read the selected timestamp from the intent and derive the current year
     */
    public void initDate() {
        Intent intent = getIntent();
        // The extra defaults to 0 when it is missing, and it is read as seconds.
        long time = intent.getLongExtra("time", 0);

        // Zero or a negative value falls back to today's midnight.
        if (time > 0) {
            currentTimeStap = time;
        } else {
            initTimeStap();
        }
        // The result is ignored here because the call stores the year in currentYear as a side
        // effect.
        getCurrentDateString(currentTimeStap);
    }

    /**
     * Get the current time timestamp
     */
    public void initTimeStap() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Milliseconds are not cleared, but the division by 1000 below drops them. For example,
        // 12:34:56.789 becomes 00:00:00.789, which truncates to midnight in whole seconds, local
        // time.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        currentTimeStap = calendar.getTime().getTime() / 1000;
        Log.d(TAG, "initTimeStap: " + currentTimeStap);
    }

    /**
     * Set and return the year of the given timestamp
     *
     * @param time timestamp in seconds
     */
    public int getCurrentDateString(Long time) {
        // The seconds value is scaled to milliseconds for DateConvertUtils with the "yyyy"
        // pattern. parseInt throws NumberFormatException if the result is not a plain integer.
        String currentDateString = DateConvertUtils.convertUTCToUser(time * 1000, "yyyy");
        currentYear = Integer.parseInt(currentDateString);
        return currentYear;
    }

    public int getDaysOfMonth(long fristday) {
        // Uses the device's default time zone and locale calendar, so it expects a month start
        // computed in the same zone. February 2023 gives 28.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(fristday * 1000);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first. Only the three ids below are handled here.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.head_left_iv) {
            finish();
        } else if (id == R.id.tv_normal) {
            // INVISIBLE keeps the hidden tab marker's space so the header does not shift. The
            // lists use GONE so that only one takes up space.
            mark_abnormal.setVisibility(View.INVISIBLE);
            abnormal_tv.setTextColor(getResources().getColor(com.zensatix.common.R.color.colorMainRbDefault));

            mark_normal.setVisibility(View.VISIBLE);
            normal_tv.setTextColor(getResources().getColor(com.zensatix.common.R.color.colorTimeSelect));
            recyclerView_normal.setVisibility(View.VISIBLE);
            recyclerView_abnormal.setVisibility(View.GONE);
        } else if (id == R.id.tv_abnormal) {
            // The mirror image of the branch above: the second list and its marker are shown, and
            // the first is hidden.
            mark_abnormal.setVisibility(View.VISIBLE);
            abnormal_tv.setTextColor(getResources().getColor(com.zensatix.common.R.color.colorTimeSelect));

            mark_normal.setVisibility(View.INVISIBLE);
            normal_tv.setTextColor(getResources().getColor(com.zensatix.common.R.color.colorMainRbDefault));
            recyclerView_normal.setVisibility(View.GONE);
            recyclerView_abnormal.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void OnClickListener(int pos, ZY017BPItemInfo info) {

        ZY017BpInfo bpInfo = new ZY017BpInfo();
        if (info != null) {
            bpInfo.setPlus(info.getPlus());
            bpInfo.setStatus(info.getStatus());
            bpInfo.setUserStatus(info.getUserStatus());
            bpInfo.setSource(info.getSource());
            bpInfo.setAverage(info.getAverage());
            bpInfo.setHighValue(info.getHighValue());
            bpInfo.setLowValue(info.getLowValue());
            bpInfo.setEndTime(info.getEndTime());
            bpInfo.setStartTime(info.getStartTime());
            // bt_time is filled from the record's end time, because the item holds no separate
            // field for it.
            bpInfo.setBt_time(info.getEndTime());
            bpInfo.setBt_mac(info.getBt_mac());
            bpInfo.setIsupload(info.getIsupload());
            bpInfo.setSource_id(info.getSource_id());

            Intent intent = new Intent(this, ZY017BpDetailActivity.class);
            // The copied record is the detail screen's only input, under the "bpInfo" key.
            intent.putExtra("bpInfo", bpInfo);
            startActivity(intent);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public void updateView(BleEventImp event, String key, Object... args) {
        // Every event goes to the base class first. Only BP_CHANGED rebuilds both lists from the
        // database.
        super.updateView(event, key, args);

        if (event == BaseBleEvent.BP_CHANGED) {
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with initAction, so the observable stops calling updateView on this finished
        // activity.
        BlePropertyObservable.getInstance().removeListener(this);
    }

}
