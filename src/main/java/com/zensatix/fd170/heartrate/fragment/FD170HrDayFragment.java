/*
 * Shows one day of heart-rate readings as a minute-by-minute chart, with a date header, a min-max
 * range tile and a readout for the touched minute. The shown day is kept in currentTimeStap as
 * local midnight in seconds, and onCreateView sets it through initDate. changeData then pulls that
 * day's records from FD170HRPresenter, lays them into a 1440-slot grid plus a list of real points,
 * and hands both to FD170HrDayView. The previous/next buttons and swipe gestures shift the day and
 * repeat the same header-and-reload sequence. The view reports touched positions back through
 * mPosition.
 */
package com.zensatix.fd170.heartrate.fragment;

import android.app.Activity;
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
import com.zensatix.fd170.business.entity.db.HrInfo;
import com.zensatix.fd170.business.presenters.FD170HRPresenter;
import com.zensatix.fd170.heartrate.fragment.entity.FD170HrInfo;
import com.zensatix.fd170.heartrate.view.FD170HrDayView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class FD170HrDayFragment extends BaseFragment implements FD170HrDayView.onTouchCallBack, ViewListCallback {

    private static final String TAG = "HrDayFragment";
    //刻度标题
    private String[] rightTexts = new String[]{"220", "175", "130", "85", "40"};
    /**
     * The four tiles share one layout, so each name and value TextView is looked up inside its own
     * tile.
     */
    private TextView tv_range, tv_static, tv_static_high, tv_static_low;
    private TextView tv_hr_staic_exp;
    private View rl_range, rl_static, rl_static_high, rl_static_low;
    private TextView range_data, static_data, static_high_data, static_low_data;
    private Activity act;
    private View view;
    private FD170HRPresenter hrPresenter;
    private List<FD170HrInfo> hrInfoList = new ArrayList<>();

    String currentDateString = null;
    /**
     * Start of the shown day in seconds since the epoch, at local midnight; every minute index
     * below is counted from here.
     */
    private long currentTimeStap = 0;

    /**
     * Minute offsets of the day's last and first records, or -1 when the presenter returns none;
     * both are reset on each changeData.
     */
    private int lastHrIndex = -1, firstHrIndex = -1;

    private FD170HrDayView hrDayView;

    /**
     * Number of chart slots, one per minute; mPosition divides 24*60 by it, which gives exactly
     * one minute per slot.
     */
    private int timeIntervalNum = 24 * 60;
    private int section = 24 * 60 * 2;
    /**
     * Lowest and highest reading of the shown day; both stay 0 when the day has no records.
     */
    private int minD = 0, maxD = 0;
    /**
     * Holds only the real readings, in presenter order, unlike the padded 1440-slot grid in
     * hrInfoList.
     */
    private List<FD170HrInfo> dataInfoList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fd170_fragment_hr_day, null);

        rl_range = view.findViewById(R.id.fd170_ic_hr_range);
        rl_range.setOnClickListener(this);
        rl_range.setSelected(true);
        tv_range = rl_range.findViewById(R.id.hr_item_name);
        range_data = rl_range.findViewById(R.id.hr_item_data);
        tv_range.setText(R.string.hr_range);

        rl_static = view.findViewById(R.id.fd170_ic_hr_static);
        // The resting tile is hidden but still wired to onClick, so it stays part of the selection
        // group.
        rl_static.setVisibility(View.GONE);
        rl_static.setOnClickListener(this);
        rl_static.setSelected(false);
        tv_static = rl_static.findViewById(R.id.hr_item_name);
        static_data = rl_static.findViewById(R.id.hr_item_data);
        tv_static.setText(R.string.hr_static);

        rl_static_high = view.findViewById(R.id.fd170_ic_hr_static_high);
        rl_static_high.setOnClickListener(this);
        rl_static_high.setSelected(false);
        tv_static_high = rl_static_high.findViewById(R.id.hr_item_name);
        static_high_data = rl_static_high.findViewById(R.id.hr_item_data);
        tv_static_high.setText(R.string.hr_static_high);


        rl_static_low = view.findViewById(R.id.fd170_ic_hr_static_low);
        rl_static_low.setOnClickListener(this);
        rl_static_low.setSelected(false);
        tv_static_low = rl_static_low.findViewById(R.id.hr_item_name);
        static_low_data = rl_static_low.findViewById(R.id.hr_item_data);
        tv_static_low.setText(R.string.hr_static_low);

        tv_hr_staic_exp = view.findViewById(R.id.fd170_tv_static_hr_explain);
        tv_hr_staic_exp.setVisibility(View.GONE);
        // initLayoutMdata gets the inflated view before the inherited mdata text views are first
        // written below.
        initLayoutMdata(view);
        hrDayView = view.findViewById(R.id.fd170_hr_day_view);
        hrDayView.setOnTouchCallBack(this);
        hrDayView.setSection(section);
        hrDayView.setRightTexts(rightTexts);

        // The presenter gets this fragment as its ViewListCallback, but this class reads data by
        // calling the presenter directly in changeData.
        hrPresenter = new FD170HRPresenter(getActivity(), this);
        // initDate must run after view is assigned, because changeCurrentDateString looks up the
        // next button in it.
        initDate();
        mdata1_tv.setText(currentDateString);
        changeData();

        hrDayView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int direction) {
                // Direction 0 moves one day forward unless StepUtil.isTimeEnd returns true; any
                // other direction moves one day back with no limit, like the last-step button.
                if (direction == 0) {
                    if (StepUtil.isTimeEnd(currentTimeStap, 0)) {
                        return;
                    } else {
                        changeTimeStap(1);
                        changeCurrentDateString(currentTimeStap);
                        mdata1_tv.setText(currentDateString);
                        changeData();
                    }
                } else {
                    changeTimeStap(-1);
                    changeCurrentDateString(currentTimeStap);
                    mdata1_tv.setText(currentDateString);
                    changeData();
                }
            }
        });
        return view;
    }

    /**
     * Uses the "timestamp" argument, read as seconds, when it is above 0; a missing bundle, a
     * missing key or 0 falls back to today's midnight.
     */
    public void initDate() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            long time = bundle.getLong("timestamp", 0L);
            if (time > 0) {
                currentTimeStap = time;
            } else {
                initTimeStap();
            }
        } else {
            initTimeStap();
        }
        changeCurrentDateString(currentTimeStap);
    }

    /**
     * Zeroes the hour, minute and second of now. Milliseconds are left in but dropped by the
     * integer division to seconds, so 10:15:30.250 local becomes that day's 00:00:00.
     */
    public void initTimeStap() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        currentTimeStap = calendar.getTime().getTime() / 1000;
        Log.d(TAG, "initTimeStap: " + currentTimeStap);

    }

    public void changeTimeStap(int day) {
        // Timestamps here are in seconds. Steps by calendar day so local midnight is kept.
        currentTimeStap = DateTools.addToTime(currentTimeStap, Calendar.DAY_OF_MONTH, day);
    }

    /**
     * The next button's visibility follows currentTimeStap, while the text follows timeStap; every
     * caller here passes currentTimeStap, so the two agree. The seconds value is scaled by 1000
     * before formatting.
     */
    public String changeCurrentDateString(Long timeStap) {
        if (StepUtil.isTimeEnd(currentTimeStap, 0)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        }
        currentDateString = DateConvertUtils.convertUTCToUser(timeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format1));
        return currentDateString;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        act = getActivity();
    }

    @Override
    public void onClick(View v) {
        // BaseFragment's onClick runs before the ids below are checked.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.last_step_ib) {
            changeTimeStap(-1);
            changeCurrentDateString(currentTimeStap);
            mdata1_tv.setText(currentDateString);
            changeData();

        } else if (id == R.id.next_step_ib) {

            // Forward steps stop on the day for which StepUtil.isTimeEnd returns true; the
            // backward branch above has no such limit.
            if (StepUtil.isTimeEnd(currentTimeStap, 0)) {
                return;
            } else {
                changeTimeStap(1);
                changeCurrentDateString(currentTimeStap);
                mdata1_tv.setText(currentDateString);
                changeData();
            }


        } else if (id == R.id.fd170_ic_hr_range) {
            // The four tiles form a single-choice group: each branch selects one tile and clears
            // the others, and only the resting tile shows the explanation text.
            rl_range.setSelected(true);
            rl_static.setSelected(false);
            rl_static_high.setSelected(false);
            rl_static_low.setSelected(false);
            tv_hr_staic_exp.setVisibility(View.GONE);
        } else if (id == R.id.fd170_ic_hr_static) {
            rl_range.setSelected(false);
            rl_static.setSelected(true);
            rl_static_high.setSelected(false);
            rl_static_low.setSelected(false);
            tv_hr_staic_exp.setVisibility(View.VISIBLE);

        } else if (id == R.id.fd170_ic_hr_static_high) {
            rl_range.setSelected(false);
            rl_static.setSelected(false);
            rl_static_high.setSelected(true);
            rl_static_low.setSelected(false);
            tv_hr_staic_exp.setVisibility(View.GONE);
        } else if (id == R.id.fd170_ic_hr_static_low) {
            rl_range.setSelected(false);
            rl_static.setSelected(false);
            rl_static_high.setSelected(false);
            rl_static_low.setSelected(true);
            tv_hr_staic_exp.setVisibility(View.GONE);
        }
    }


    /**
     * Rebuilds all chart state for currentTimeStap and must be called after any change to it. Both
     * lists are cleared first so points from the previously shown day never mix in.
     */
    private void changeData() {
        dataInfoList.clear();
        lastHrIndex = -1;
        HrInfo lastHr = hrPresenter.getLastHrInfo(currentTimeStap);
        if (lastHr != null) {
            Long t = lastHr.getBt_time();
            // Whole minutes from midnight, truncated: a record 3,725 s after midnight gives index
            // 62.
            lastHrIndex = (int) ((t - currentTimeStap) / 60);
        }
        hrDayView.setLastHrIndex(lastHrIndex);

        firstHrIndex = -1;
        HrInfo firstHr = hrPresenter.getFirstHrInfo(currentTimeStap);
        if (firstHr != null) {
            Long t = firstHr.getBt_time();
            firstHrIndex = (int) ((t - currentTimeStap) / 60);
        }
        hrDayView.setFirstHrIndex(firstHrIndex);
        minD = 0;
        maxD = 0;
        if (hrInfoList != null) {
            hrInfoList.clear();
        }
        // Pads the grid to 1440 empty slots, so any minute index from 0 to 1439 can be written
        // directly.
        for (int i = 0; i < timeIntervalNum; i++) {
            FD170HrInfo hrInfo = new FD170HrInfo();
            hrInfo.setRate(0);
            hrInfo.setValue(0);
            hrInfo.setTimestamp(0);
            hrInfo.setRealIndex(-1);
            hrInfoList.add(hrInfo);
        }

        List<HrInfo> allHrInfo = hrPresenter.getHRFromDB(currentTimeStap);

        // min and max are seeded from the first record, so a day with only high readings does not
        // report 0 as its minimum.
        if (allHrInfo != null && allHrInfo.size() > 0) {
            minD = allHrInfo.get(0).getValue();
            maxD = allHrInfo.get(0).getValue();
            for (int j = 0; j < allHrInfo.size(); j++) {
                HrInfo hrInfo = allHrInfo.get(j);
                // The index is rounded half up and capped at 1439. A reading at 86,380 s gives
                // 1439.67, which rounds to 1440 and is capped to 1439.
                long timestamp = hrInfo.getBt_time();
                int value = hrInfo.getValue();
                // minute of the day, rounded to the nearest minute
                int realIndex = Math.min(new BigDecimal((float) (timestamp - currentTimeStap) / 60).setScale(0, BigDecimal.ROUND_HALF_UP)
                        .intValue(), timeIntervalNum - 1);
                // Maps 40 to 0 and 220 to 1 at two decimals, matching the right-hand labels: a
                // value of 130 gives 90/180 = 0.50. Readings outside 40–220 fall outside 0–1.
                float rate = new BigDecimal((float) (value - 40) / 180).setScale(2, BigDecimal.ROUND_HALF_UP)
                        .floatValue();

                // The last record in the presenter's list sets the view's initial index.
                if (j == allHrInfo.size() - 1) {
                    hrDayView.setInitIndex(realIndex);
                }


                // When two records round to the same minute, the later one overwrites the grid
                // slot, while dataInfoList keeps both.
                hrInfoList.get(realIndex).setValue(value);
                hrInfoList.get(realIndex).setRate(rate);
                hrInfoList.get(realIndex).setTimestamp(timestamp);
                hrInfoList.get(realIndex).setRealIndex(realIndex);

                FD170HrInfo singleInfo = new FD170HrInfo();
                singleInfo.setValue(value);
                singleInfo.setRealIndex(realIndex);
                singleInfo.setRate(rate);
                singleInfo.setTimestamp(timestamp);
                dataInfoList.add(singleInfo);
                if (minD > value) {
                    minD = value;
                }
                if (maxD < value) {
                    maxD = value;
                }

            }
        }
        // Both lists are handed over, and invalidate asks the view to redraw with them.
        hrDayView.setDataInfoList(dataInfoList);
        hrDayView.setHrInfoList(hrInfoList);
        hrDayView.invalidate();

        // The range tile shows "min-max" with the unit string, e.g. 58-132, or "--" with the unit
        // on a day without records.
        if (allHrInfo != null && allHrInfo.size() > 0) {
            String string = AppConfig.mContext.getResources().getString(R.string.text_unit2);
            range_data.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext,minD + "-" + maxD, string));
        } else {
            range_data.setText("--" + AppConfig.mContext.getResources().getString(R.string.text_unit2));
        }

    }

    @Override
    public void mPosition(int mPosition) {
        Log.d(TAG, "mPosition: " + mPosition);
        if (mPosition == 1) {
            mPosition--;
        }
        if (mPosition == 1439) {
            mPosition++;
        }


        // With 1440 slots the factor is 1, so the position is the minute of the day: 615 gives
        // hour 10 and minute 15, shown as 10:15.
        int timelong = (24 * 60 / timeIntervalNum) * mPosition;
        int hour = timelong / 60;
        int minute = timelong % 60;
        String hour_string = "";
        String minute_string = "";
        if (hour < 10) {
            hour_string = "0" + hour;
        } else {
            hour_string = String.valueOf(hour);
        }
        if (minute < 10) {
            minute_string = "0" + minute;
        } else {
            minute_string = String.valueOf(minute);
        }

        // Position 1440 is one past the last grid slot, so it is shown as 00:00 with no value
        // instead of being looked up in hrInfoList.
        if (mPosition == timeIntervalNum) {
            mdata2_tv.setText("00:00");
            mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext,"--", AppConfig.mContext.getResources().getString(R.string.text_unit2)));

        } else {
            mdata2_tv.setText(hour_string + ":" + minute_string);

            int value = hrInfoList.get(mPosition).getValue();
            // A value of 0 marks a padded slot that got no reading.
            if (value == 0) {
                mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext,"--"  , AppConfig.mContext.getResources().getString(R.string.text_unit2)));
            } else {
                mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, String.valueOf(value), AppConfig.mContext.getResources().getString(R.string.text_unit2)));
            }
        }
    }

    /**
     * The loading and update callbacks stay empty because changeData uses the presenter's return
     * values directly.
     */
    @Override
    public void showLoading(int type, Object... object) {

    }

    @Override
    public void hideLoading(int type, Object... object) {

    }

    @Override
    public void updataView(int type, long timestamp, BaseInfo stepInfo, Collection<? extends BaseInfo> stepInfoList, Object... args) {

    }
}
