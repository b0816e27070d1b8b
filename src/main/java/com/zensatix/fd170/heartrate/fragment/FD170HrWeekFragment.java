/*
 * Shows one week of heart-rate data as a chart plus a summary range and lets the user step between
 * weeks. onCreateView wires the summary rows, the chart and the presenter, then calls initDate and
 * changeData. Week navigation, by buttons or by a swipe on the chart, always runs the same chain:
 * changeTimeStap moves currentTimeStap, changeCurrentDateString rebuilds the label, and changeData
 * resets seven placeholder days and asks the presenter for that week. The presenter's updataView
 * callback fills the per-day entries and the week's low and high; mPosition shows one day's values
 * when the chart reports a touched column.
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
import com.zensatix.common.utils.DateTools;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.HrSummaryInfo;
import com.zensatix.fd170.business.presenters.FD170HRSummaryPresenter;
import com.zensatix.fd170.heartrate.fragment.entity.FD170HrDayInfo;
import com.zensatix.fd170.heartrate.view.FD170HrWeekView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class FD170HrWeekFragment extends BaseFragment implements FD170HrWeekView.onTouchCallBack, ViewListCallback {
    private View view, rl_range, rl_static, rl_static_high, rl_static_low;
    private TextView tv_range, tv_static, tv_static_high, tv_static_low, range_data, static_data, static_high_data, static_low_data, tv_hr_staic_exp;
    private FD170HrWeekView hrWeekView;
    /**
     * Axis labels from top to bottom in steps of 45, spanning the same 40 to 220 range that
     * updataView uses to scale the bars.
     */
    private String[] rightTexts = {"220", "175", "130", "85", "40"};
    private List<FD170HrDayInfo> hrDayInfoList = new ArrayList<>();
    private FD170HRSummaryPresenter hrSummaryPresenter;
    String currentDateString = null;
    /**
     * Start of the shown week in seconds, not milliseconds; every date conversion multiplies it by
     * 1000.
     */
    private long currentTimeStap = 0L;
    private int lowData = 0;
    private int highData = 0;
    private int timeIntervalNum = 7;//补全数据（展示一周的数据，若缺则补全）数量
    /**
     * Per-day low and high of the current week, indexed by day offset; updataView resets them and
     * later sorts them in place to find the week's extremes, so after that call they no longer
     * line up with days.
     */
    private int[] min = new int[timeIntervalNum];
    private int[] minClone = new int[timeIntervalNum];
    private int[] max = new int[timeIntervalNum];
    private static final String TAG = "HrWeekFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fd170_fragment_hr_week, null);
        rl_range = view.findViewById(R.id.ic_hr_range);
        rl_range.setOnClickListener(this);
        // The range row starts selected; onClick keeps exactly one of the four rows selected.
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

        initLayoutMdata(view);
        hrWeekView = view.findViewById(R.id.hr_week_view);

        hrWeekView.setOnTouchCallBack(this);
        hrWeekView.setRightTexts(rightTexts);
        hrSummaryPresenter = new FD170HRSummaryPresenter(getActivity(), this);

        // initDate must run before changeData so the presenter query uses this week's start
        // instead of zero.
        initDate();
        mdata1_tv.setText(currentDateString);
        changeData();

        hrWeekView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int direction) {
                // Direction 0 moves forward only while StepUtil.isTimeEnd allows it; any other
                // direction moves back a week with no lower limit.
                switch (direction) {
                    case 0:
                        if (!StepUtil.isTimeEnd(currentTimeStap, 1)) {//判断是否结束
                            changeTimeStap(1);//进一周
                            changeCurrentDateString(currentTimeStap);
                            mdata1_tv.setText(currentDateString);
                            changeData();
                        }
                        break;
                    default:
                        changeTimeStap(-1);//退一周
                        changeCurrentDateString(currentTimeStap);
                        mdata1_tv.setText(currentDateString);
                        changeData();
                        break;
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
     * Computes Monday midnight of the current week in seconds; the milliseconds field is left as
     * is but dropped by the integer division.
     */
    public void initTimeStap() {
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(new Date());
        calendar2.set(Calendar.DAY_OF_WEEK, 2);
        calendar2.set(Calendar.HOUR_OF_DAY, 0);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.SECOND, 0);
        currentTimeStap = calendar2.getTime().getTime() / 1000;
        Log.d(TAG, "initTimeStap: " + currentTimeStap);
    }

    /**
     * The callers pass 1 or -1, so one call moves exactly one week.
     */
    public void changeTimeStap(int f) {
        // Seconds, not milliseconds. Steps by f calendar weeks so Monday midnight is kept.
        currentTimeStap = DateTools.addToTime(currentTimeStap, Calendar.WEEK_OF_YEAR, f);
    }

    public String changeCurrentDateString(Long timeStapof7) {
        // The next button's visibility follows the field currentTimeStap, not the argument, so
        // callers pass the field to keep the two in step.
        if (StepUtil.isTimeEnd(currentTimeStap, 1)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        }
        String d1 = DateConvertUtils.convertUTCToUser(timeStapof7 * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format3));
        // The end of the week is six days after the start: 6 * 86400 = 518400 seconds, then times
        // 1000 for milliseconds.
        String d2 = DateConvertUtils.convertUTCToUser((timeStapof7 + 6 * 24 * 60 * 60) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format3));
        // When start and end give the same text in format3, the end date is written with format4,
        // otherwise with format2; both labels join the start and end with the text_zhi string.
        if (d1.equals(d2)) {
            currentDateString = DateConvertUtils.convertUTCToUser(timeStapof7 * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format1)) + AppConfig.mContext.getResources().getString(R.string.text_zhi) + DateConvertUtils.convertUTCToUser((timeStapof7 + 6 * 24 * 60 * 60) * 1000,AppConfig.mContext.getResources().getString(R.string.text_time_format4));
        } else {
            currentDateString = DateConvertUtils.convertUTCToUser(timeStapof7 * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format1)) + AppConfig.mContext.getResources().getString(R.string.text_zhi) + DateConvertUtils.convertUTCToUser((timeStapof7 + 6 * 24 * 60 * 60) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format2));
        }
        return currentDateString;
    }

    private void changeData() {
        // The zeros here are what the range row falls back to when no data fills them.
        lowData = 0;
        highData = 0;
        if (hrDayInfoList != null) {
            hrDayInfoList.clear();
        }
        // Seven placeholders with draw type -1 and zero values stand for days without data, so
        // updataView can index any day 0 to 6.
        for (int i = 0; i < timeIntervalNum; i++) {
            FD170HrDayInfo info = new FD170HrDayInfo();
            info.setDrawTopRate(0f);
            info.setDrawBottomRate(0f);
            info.setDrawType(-1);
            info.setLow(0);
            info.setHeight(0);
            hrDayInfoList.add(info);
        }
        hrSummaryPresenter.getHrWeekFromDB(0, currentTimeStap);
        // The check runs after the query call returns, so the range shows the week's values only
        // if updataView has already set lowData and highData by then; otherwise it shows the dash
        // form.
        if (lowData != 0 && highData != 0)
            range_data.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, lowData + "-" + highData, AppConfig.mContext.getResources().getString(R.string.text_unit2)));
        else
            range_data.setText(("--" + AppConfig.mContext.getResources().getString(R.string.text_unit2)));
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void hideLoading(int requestCode, Object... data) {

    }

    @Override
    public void showLoading(int requestCode, Object... data) {

    }

    @Override
    public void updataView(int mode, long dateTime_ms, BaseInfo info, Collection<? extends BaseInfo> list, Object... object) {
        // The cast assumes the presenter delivers HrSummaryInfo records; a null list skips the
        // fill and only redraws the placeholders.
        List<HrSummaryInfo> mList = (List<HrSummaryInfo>) list;
        for (int i = 0; i < min.length; i++) {
            min[i] = 0;
            max[i] = 0;
            minClone[i] = 0;
        }
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                HrSummaryInfo hrSummaryInfo = mList.get(i);
                //判断几天，一共展示7天
                int index = (int) ((hrSummaryInfo.getBt_time() - currentTimeStap) / (24 * 60 * 60));
                //原始数据
                int oldHight = hrSummaryInfo.getHight();
                int oldLow = hrSummaryInfo.getLow();
                // Equal low and high give type 0 at 100, type 2 at 70 and type 1 for any other
                // value; different values give type 3.
                int drawType = oldHight == oldLow ? (oldHight == 100 ? 0 : (oldHight == 70 ? 2 : 1)) : 3;//简单分成几个类型，待定
                // A second record for the same day overwrites the first.
                min[index] = oldLow;
                max[index] = oldHight;
                hrDayInfoList.get(index).setDrawType(drawType);
                // Maps 40 to 0 and 220 to 1, for example 130 gives (130 - 40) / 180 = 0.5; values
                // outside 40 to 220 fall below 0 or above 1.
                hrDayInfoList.get(index).setDrawBottomRate(((float) oldLow - 40f) / 180f);//40-220
                hrDayInfoList.get(index).setDrawTopRate(((float) oldHight - 40f) / 180f);
                hrDayInfoList.get(index).setLow(oldLow);
                hrDayInfoList.get(index).setHeight(oldHight);
                if (i == (mList.size() - 1)) {
                    // The chart's starting column is the day of the last record in the list.
                    hrWeekView.setInitIndex(index);
                }
            }
            Arrays.sort(max);
            // After the ascending sort the last element is the week's highest value, or 0 if no
            // day has data.
            highData = max[max.length - 1];
            Arrays.sort(min);
            // collect the non-zero minima in ascending order; the first one is the week's lowest value
            int i1 = 0;
            for (int i = 0; i < min.length; i++) {
                if (min[i] != 0) {
                    minClone[i1] = min[i];
                    i1++;
                }
            }
            // Example: lows {0, 0, 55, 62, 0, 48, 0} sort to {0, 0, 0, 0, 48, 55, 62}, minClone
            // becomes {48, 55, 62, 0, ...}, so lowData is 48; with no non-zero lows it stays 0.
            lowData = minClone[0];
        }
        hrWeekView.setHrDayInfoList(hrDayInfoList);
        hrWeekView.invalidate();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The buttons repeat the same four steps as the chart swipe, with the same end-of-time
        // guard for moving forward.
        if (id == R.id.last_step_ib) {
            changeTimeStap(-1);//退一周
            changeCurrentDateString(currentTimeStap);
            mdata1_tv.setText(currentDateString);
            changeData();
        } else if (id == R.id.next_step_ib) {
            if (!StepUtil.isTimeEnd(currentTimeStap, 1)) {//判断是否结束
                changeTimeStap(1);//进一周
                changeCurrentDateString(currentTimeStap);
                mdata1_tv.setText(currentDateString);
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
            // Only the static row shows the explanation text; every other selection hides it.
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
        // The position is a day offset within the week, so its date is start plus position days,
        // formatted with format2.
        mdata2_tv.setText(DateConvertUtils.convertUTCToUser((currentTimeStap + position * 24 * 60 * 60) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format2)));
        FD170HrDayInfo hrSummaryInfo = hrDayInfoList.get(position);
        int hight = hrSummaryInfo.getHeight();
        int low = hrSummaryInfo.getLow();
        // A low of 0 marks a placeholder day without data, so a dash is shown instead of a range.
        if (low == 0) {
            mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, "--", AppConfig.mContext.getResources().getString(R.string.text_unit2)));
        } else {
            mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, low + "-" + hight, AppConfig.mContext.getResources().getString(R.string.text_unit2)));
        }
        return;
    }
}
