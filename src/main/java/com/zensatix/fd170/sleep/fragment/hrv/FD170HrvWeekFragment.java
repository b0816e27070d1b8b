/*
 * Shows a Monday-to-Sunday week of daily HRV averages as seven points in FD170HrvWeekView. The
 * buttons and a swipe move currentTimeStap one week at a time, rebuild the range label, and call
 * changeData, which resets seven placeholder days and asks FD170HrvSummaryPresenter for the week's
 * summaries. Results come back through updataView, which writes each summary into its day slot,
 * computes the week's average and maximum, and redraws. mPosition then reads a touched day's value
 * from the same list.
 */
package com.zensatix.fd170.sleep.fragment.hrv;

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
import com.zensatix.fd170.business.entity.db.FD170HrvSummaryInfo;
import com.zensatix.fd170.business.presenters.FD170HrvSummaryPresenter;
import com.zensatix.fd170.sleep.fragment.emtity.FD170HrvDayInfo;
import com.zensatix.fd170.sleep.view.FD170HrvWeekView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Serves as the week view's touch callback and as the presenter's ViewListCallback, with
 * updataView being the callback that does the work.
 */
public class FD170HrvWeekFragment extends BaseFragment implements FD170HrvWeekView.onTouchCallBack, ViewListCallback {
    private static final String TAG = "HrvWeekFragment";

    //画布
    private View view;
    //周视图
    private FD170HrvWeekView hrvWeekView;
    //RightTexts
    private String[] rightTexts = {"240", "180", "120", "60", "0"};
    //占位Int
    private int weekAve = 0;
    /**
     * weekAve and weekMax are reset on each result, hold -1 when the week has no summaries, and
     * weekAve holds a running sum until updataView divides it.
     */
    private int weekMax = 0;
    //占位TV
    private TextView weekAveTV;
    private TextView weekMaxTV;
    //本周每日的数据结构
    private List<FD170HrvDayInfo> hrvDayInfoList = new ArrayList<>();
    //Presenter
    private FD170HrvSummaryPresenter hrvSummaryPresenter;

    //用作视图显示的数据
    String currentDateString = null;
    //用作请求同步的时间戳
    private long currentTimeStap = 0;
    //全局HRV最大值
    private int hrv_limit = 240;

    /**
     * view must be assigned before initDate, which uses it to toggle next_step_ib, and
     * hrvSummaryPresenter must exist before changeData queries it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fd170_fragment_hrv_week, null);
        //初始化
        initLayoutMdata(view);
        //占位
        weekAveTV = view.findViewById(R.id.activity_hrv_tv_w_ave_data);
        weekMaxTV = view.findViewById(R.id.activity_hrv_tv_max_value_data);
        //HRV视图
        hrvWeekView = view.findViewById(R.id.hrv_week_view);
        //设置Rigt底层
        hrvWeekView.setRightTexts(rightTexts);
        //设置监听
        hrvWeekView.setOnTouchCallBack(this);
        //初始化
        hrvSummaryPresenter = new FD170HrvSummaryPresenter(getActivity(), this);
        //初始化数据
        initDate();
        //更新当前时间
        mdata1_tv.setText(currentDateString);
        //展示数据
        changeData();
        //设置贝塞尔点击事件
        hrvWeekView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int direction) {
                // Direction 0 moves one week forward only while isTimeEnd with argument 1 is false
                // for the current week start; any other direction moves one week back.
                if (direction == 0) {
                    if (!StepUtil.isTimeEnd(currentTimeStap, 1)) {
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Matches the swipe handling: back is unguarded, and forward uses the same isTimeEnd check
        // that hides next_step_ib.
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

    //初始化时间数据
    public void initDate() {
        initTimeStap();
        // The label is built from currentTimeStap, so initTimeStap must run first.
        changeCurrentDateString(currentTimeStap);
    }

    //初始化本周起始时间
    public void initTimeStap() {
        // Calendar resolves MONDAY within the week that contains today, so the first day of the
        // week is set to Monday. The time is set to 00:00:00, and division by 1000 drops
        // the milliseconds.
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        //请求的时间戳
        currentTimeStap = calendar.getTime().getTime() / 1000;
        Log.d(TAG, "initTimeStap: " + currentTimeStap);
    }

    //改变时间数据
    public void changeTimeStap(int scale) {
        // Moves by calendar weeks, so the start stays on Monday midnight.
        currentTimeStap = DateTools.addToTime(currentTimeStap, Calendar.WEEK_OF_YEAR, scale);
    }

    //改变after字符串时间数据
    public String changeCurrentDateString(Long value) {
        // The next button is hidden by the same isTimeEnd(currentTimeStap, 1) check that guards
        // forward navigation.
        if (StepUtil.isTimeEnd(currentTimeStap, 1)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        }
        //首先比较是否是跨越月份
        String before = DateConvertUtils.convertUTCToUser(value * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format3));
        // 518400 s is 6 × 86400, so after is the Sunday that ends the week starting at value.
        String after = DateConvertUtils.convertUTCToUser((value + 518400) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format3));
        // When the start and end format the same way under text_time_format3, the end date uses
        // text_time_format4, otherwise text_time_format2; the two parts are joined with text_zhi.
        if (before.equals(after)) {
            currentDateString = DateConvertUtils.convertUTCToUser(value * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format1)) + AppConfig.mContext.getResources().getString(R.string.text_zhi) + DateConvertUtils.convertUTCToUser((value + 518400) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format4));
        } else {
            currentDateString = DateConvertUtils.convertUTCToUser(value * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format1)) + AppConfig.mContext.getResources().getString(R.string.text_zhi) + DateConvertUtils.convertUTCToUser((value + 518400) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format2));
        }
        return currentDateString;
    }

    //改变view中数据
    private void changeData() {
        //初始化集合
        if (hrvDayInfoList != null) {
            hrvDayInfoList.clear();
        }
        // Seven slots, Monday first, each start with value -1 and rate 0, so days without a
        // summary show "--" in mPosition; the presenter call after the loop passes only the week
        // start, and its summaries reach these slots through updataView.
        for (int i = 0; i < 7; i++) {
            FD170HrvDayInfo fD170HrvInfo = new FD170HrvDayInfo();
            fD170HrvInfo.setRate(0);
            fD170HrvInfo.setValue(-1);
            hrvDayInfoList.add(fD170HrvInfo);
        }
        //更新数据
        hrvSummaryPresenter.getHrvWeekFromDB(0, currentTimeStap);
    }

    /**
     * pos is a day offset from Monday, so pos 2 gives currentTimeStap + 172800 s, the Wednesday; a
     * negative value is the changeData placeholder and shows "--", otherwise the day's average
     * follows the text_day_ave label.
     */
    @Override
    public void mPosition(int pos) {
        long showTimeStap = currentTimeStap + pos * 86400;
        mdata2_tv.setText(DateConvertUtils.convertUTCToUser(showTimeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format2)));
        int dayAve = hrvDayInfoList.get(pos).getValue();
        //判断是否有数据
        if (dayAve < 0) {
            mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, "", AppConfig.mContext.getResources().getString(R.string.text_day_ave)));
            mdata3_tv.append(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, "--", AppConfig.mContext.getResources().getString(R.string.text_haomiao)));
        } else {
            mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, "", AppConfig.mContext.getResources().getString(R.string.text_day_ave)));
            mdata3_tv.append(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, String.valueOf(dayAve), AppConfig.mContext.getResources().getString(R.string.text_haomiao)));
        }
    }

    @Override
    public void showLoading(int type, Object... vaArgs) {

    }

    @Override
    public void hideLoading(int type, Object... vaArgs) {

    }

    /**
     * baseData is cast to a list of FD170HrvSummaryInfo for the week requested by changeData; each
     * item's slot is whole days since the week start, so bt_time = currentTimeStap + 90000 gives
     * index 1, the Tuesday.
     */
    @Override
    public void updataView(int type, long time, BaseInfo baseInfo, Collection<? extends BaseInfo> baseData, Object... vaArgs) {
        weekAve = 0;
        weekMax = 0;
        List<FD170HrvSummaryInfo> summaryInfoList = (List<FD170HrvSummaryInfo>) baseData;
        // A null or empty list sets both totals to -1, which the display below turns into "--".
        if (summaryInfoList != null && summaryInfoList.size() > 0) {
            int size = summaryInfoList.size();
            for (int i = 0; i < size; i++) {
                //循环数据
                FD170HrvSummaryInfo fD170HrvSummaryInfo = summaryInfoList.get(i);
                //当日所在周几？
                int index = (int) ((fD170HrvSummaryInfo.getBt_time() - currentTimeStap) / 86400);
                //平均值
                int ave = fD170HrvSummaryInfo.getDayAver();
                // weekAve is a sum here and becomes an average only after the loop.
                weekAve = weekAve + ave;
                //最大值
                if (ave > weekMax) {
                    weekMax = ave;
                }
                // Rate is the daily average over hrv_limit, so 60 gives 0.25.
                hrvDayInfoList.get(index).setRate(((float) ave) / hrv_limit);
                hrvDayInfoList.get(index).setValue(ave);
                // The day of the last summary becomes the view's initial index.
                if (i == summaryInfoList.size() - 1) {
                    hrvWeekView.setInitIndex(index);
                }
            }
        } else {
            weekAve = -1;
            weekMax = -1;
        }

        // The list is handed to the view and redrawn before the side texts are filled in.
        hrvWeekView.setHrvDayInfoList(hrvDayInfoList);
        hrvWeekView.invalidate();
        //填充右侧数据
        if (weekMax == -1) {
            // -1 marks a week with no summaries and shows "--"; a zero or positive maximum is
            // shown as a number with the unit in either of the two remaining branches.
            weekMaxTV.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, "--", AppConfig.mContext.getResources().getString(R.string.text_haomiao)));
        } else if (weekMax == 0) {
            weekMaxTV.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, String.valueOf(weekMax), AppConfig.mContext.getResources().getString(R.string.text_haomiao)));
        } else {
            weekMaxTV.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, String.valueOf(weekMax), AppConfig.mContext.getResources().getString(R.string.text_haomiao)));
        }
        if (weekAve == -1) {
            weekAveTV.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, "--", AppConfig.mContext.getResources().getString(R.string.text_haomiao)));
        } else if (weekAve == 0) {
            // A zero sum divided by 7 stays 0, so the average shows 0.
            weekAve = weekAve / 7;
            weekAveTV.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, String.valueOf(weekAve), AppConfig.mContext.getResources().getString(R.string.text_haomiao)));
        } else {
            // Integer division by the days with a summary, so a sum of 420 over 6 days gives 70.
            weekAve = weekAve / summaryInfoList.size();
            weekAveTV.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, String.valueOf(weekAve), AppConfig.mContext.getResources().getString(R.string.text_haomiao)));
        }
    }
}
