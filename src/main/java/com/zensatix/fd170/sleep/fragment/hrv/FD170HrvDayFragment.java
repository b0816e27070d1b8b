/*
 * Shows one day of HRV readings as a chart of 1440 one-minute slots, starting at 20:00 of the
 * previous day. The previous and next buttons and a swipe all move currentTimeStap and
 * viewStartTimeStap together, rebuild the date label, and then call changeData. changeData reads
 * the day's records from FD170HrvPresenter, puts each record in its minute slot, computes the
 * average and maximum, and passes the lists to FD170HrvDayView. Touching the chart reports a slot
 * through mPosition, which turns it back into a clock time and the value stored in that slot.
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
import com.zensatix.fd170.business.entity.db.HrvInfo;
import com.zensatix.fd170.business.presenters.FD170HrvPresenter;
import com.zensatix.fd170.sleep.fragment.emtity.FD170HrvInfo;
import com.zensatix.fd170.sleep.view.FD170HrvDayView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Acts as the chart's touch callback through mPosition and as the presenter's ViewListCallback;
 * the loading and updataView callbacks are empty because changeData uses the presenter's return
 * values directly.
 */
public class FD170HrvDayFragment extends BaseFragment implements FD170HrvDayView.onTouchCallBack, ViewListCallback {
    private static final String TAG = "HrvDayFragment";

    //画布
    private View view;
    //日视图
    private FD170HrvDayView hrvDayView;
    //RightTexts
    private String[] rightTexts = {"240", "180", "120", "60", "0"};
    //占位TV
    TextView aveTV;
    /**
     * aveTV and maxTV show the integer average and the maximum of the displayed day, or "--" with
     * the unit when the day has no records.
     */
    TextView maxTV;
    //当日的数据结构
    private List<FD170HrvInfo> hrvInfoList = new ArrayList<>();
    //数据结构中数组区间长度
    private int timeIntervalNum = 24 * 60;
    //一屏的分段数
    private int section = 24 * 60 * 2;

    //用作视图显示的数据
    String currentDateString = null;
    //用作请求同步的时间戳
    private long currentTimeStap = 0;
    //用作画图的起始时间戳
    private long viewStartTimeStap = 0;
    //平均值
    private int ave = 0;
    //最大值
    private int max = 0;
    //存储最后一个点在当日的index
    private int lastHrvIndex = -1;
    //存储第一个点在当日的index
    private int firstHrvIndex = -1;
    //准备存储的数据集
    private List<FD170HrvInfo> dataInfoList = new ArrayList<>();
    //全局HRV最大值
    private int hrv_limit = 240;

    //HRV数据P
    FD170HrvPresenter hrvPresenter;

    /**
     * Steps run in a fixed order: view must be assigned before initDate, because
     * changeCurrentDateString finds next_step_ib through it, and hrvPresenter must exist before
     * changeData queries it; the swipe listener is attached only after the first day has been
     * drawn.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fd170_fragment_hrv_day, null);
        //占位
        aveTV = view.findViewById(R.id.fd170_activity_hrv_tv_d_ave_data);
        maxTV = view.findViewById(R.id.fd170_activity_hrv_tv_max_value_data);
        //初始化
        initLayoutMdata(view);
        //HRV视图
        hrvDayView = view.findViewById(R.id.fd170_hrv_day_view);
        //设置Rigt底层
        hrvDayView.setRightTexts(rightTexts);
        //设置区间长度
        hrvDayView.setSection(section);
        //设置监听
        hrvDayView.setOnTouchCallBack(this);
        //初始化P
        hrvPresenter = new FD170HrvPresenter(getContext(), this);
        //初始化数据
        initDate();
        //更新当前时间
        mdata1_tv.setText(currentDateString);
        //展示数据
        changeData();
        //设置贝塞尔点击事件
        hrvDayView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int direction) {
                // Direction 0 moves one day forward and is guarded by the same isTimeEnd check
                // that hides next_step_ib; any other direction moves one day back without a check.
                if (direction == 0) {
                    if (!StepUtil.isTimeEnd(currentTimeStap, 0)) {
                        // Each step repeats the onClick sequence: shift both timestamps, rebuild
                        // the label, show it, then reload the chart data.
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
    public void showLoading(int type, Object... vaArgs) {

    }

    @Override
    public void hideLoading(int type, Object... vaArgs) {

    }

    /**
     * Nothing is pushed through this callback in the day view, since changeData reads the
     * presenter's results as return values.
     */
    @Override
    public void updataView(int type, long time, BaseInfo baseInfo, Collection<? extends BaseInfo> baseData, Object... vaArgs) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    //初始化时间数据
    public void initDate() {
        initTimeStap();
        // The label is built from currentTimeStap, so initTimeStap has to run before it.
        changeCurrentDateString(currentTimeStap);
    }

    //初始化当天零点时间
    public void initTimeStap() {
        // Starts from the current local time and clears hour, minute and second; milliseconds are
        // left but the division to seconds drops them. viewStartTimeStap is then set 14400 s (4 h)
        // earlier, which is 20:00 of the previous day and slot 0 of the chart.
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        //请求的时间戳
        currentTimeStap = calendar.getTime().getTime() / 1000;
        //用作展示时间戳
        viewStartTimeStap = currentTimeStap - 4 * 60 * 60;
        Log.d(TAG, "initTimeStap: " + currentTimeStap);
    }

    /**
     * Calendar numbers days from Sunday = 1 to Saturday = 7, so Sunday maps to alarm_7 and Monday
     * through Saturday map to alarm_1 through alarm_6; the seconds timestamp is scaled to
     * milliseconds first.
     */
    public String getCurrentDayOfWeek(long timeStap) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStap * 1000);
        int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if (currentDayOfWeek == 1) {
            return AppConfig.mContext.getResources().getString(R.string.alarm_7);
        } else if (currentDayOfWeek == 2) {
            return AppConfig.mContext.getResources().getString(R.string.alarm_1);
        } else if (currentDayOfWeek == 3) {
            return AppConfig.mContext.getResources().getString(R.string.alarm_2);
        } else if (currentDayOfWeek == 4) {
            return AppConfig.mContext.getResources().getString(R.string.alarm_3);
        } else if (currentDayOfWeek == 5) {
            return AppConfig.mContext.getResources().getString(R.string.alarm_4);
        } else if (currentDayOfWeek == 6) {
            return AppConfig.mContext.getResources().getString(R.string.alarm_5);
        } else if (currentDayOfWeek == 7) {
            return AppConfig.mContext.getResources().getString(R.string.alarm_6);
        } else {
            return null;
        }
    }

    //改变时间数据
    public void changeTimeStap(int scale) {
        // Moves by calendar days, so local midnight is kept, and resets the drawing window to 4
        // hours before the new day start, so both timestamps always shift together.
        currentTimeStap = DateTools.addToTime(currentTimeStap, Calendar.DAY_OF_MONTH, scale);
        viewStartTimeStap = currentTimeStap - 4 * 60 * 60;
    }

    //改变after字符串时间数据
    public String changeCurrentDateString(Long value) {
        // Visibility depends on the currentTimeStap field rather than the value argument, and
        // every caller passes currentTimeStap, so the label and the button stay in step.
        if (StepUtil.isTimeEnd(currentTimeStap, 0)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        }
        // Seconds are scaled to milliseconds for the formatter, and the weekday name is appended
        // after a space.
        currentDateString = DateConvertUtils.convertUTCToUser(value * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format1));
        currentDateString = currentDateString + " " + getCurrentDayOfWeek(value);
        return currentDateString;
    }

    //改变view中数据
    private void changeData() {
        //清空数据
        dataInfoList.clear();
        //更新最后一个点的index
        lastHrvIndex = -1;
        // The first and last records are read separately from the list below and turned into
        // minute offsets from viewStartTimeStap, with -1 meaning no such point; a last record at
        // viewStartTimeStap + 36000 s gives index 600, which mPosition shows as 06:00.
        HrvInfo lastInfo = hrvPresenter.getOneDayLastInfo(viewStartTimeStap);
        if (lastInfo != null) {
            lastHrvIndex = (int) ((lastInfo.getBt_time() - viewStartTimeStap) / 60);
        }
        hrvDayView.setLastHrvIndex(lastHrvIndex);
        //更新第一个点的index
        firstHrvIndex = -1;
        HrvInfo firstInfo = hrvPresenter.getOneDayFirstInfo(viewStartTimeStap);
        if (firstInfo != null) {
            firstHrvIndex = (int) ((firstInfo.getBt_time() - viewStartTimeStap) / 60);
        }
        hrvDayView.setFirstHrvIndex(firstHrvIndex);
        //更新所需数据集合
        ave = 0;
        max = 0;
        if (hrvInfoList != null) {
            hrvInfoList.clear();
        }
        // Every minute slot starts with value -1 and rate 0, so minutes with no record still read
        // as "--" after the records are written in.
        for (int i = 0; i < timeIntervalNum; i++) {
            FD170HrvInfo fD170HrvInfo = new FD170HrvInfo();
            fD170HrvInfo.setRate(0);
            fD170HrvInfo.setValue(-1);
            hrvInfoList.add(fD170HrvInfo);
        }
        //更新数据库中获取的数据集
        List<HrvInfo> dbHrvInfo = hrvPresenter.getOneDayViewInfo(viewStartTimeStap);
        //将数据库中数据转化为所需数据格式
        if (dbHrvInfo != null && dbHrvInfo.size() > 0) {
            // max is seeded from the first record instead of 0, then raised by the loop.
            HrvInfo maxInfo = dbHrvInfo.get(0);
            max = maxInfo.getValue();
            for (int i = 0; i < dbHrvInfo.size(); i++) {
                HrvInfo fD170HrvInfo = dbHrvInfo.get(i);
                long timeStap = fD170HrvInfo.getBt_time();
                int value = fD170HrvInfo.getValue();
                // The slot is whole minutes since viewStartTimeStap, so a record 125 s after the
                // start goes into slot 2.
                int index = (int) ((timeStap - viewStartTimeStap) / 60);
                ave = ave + value;
                hrvInfoList.get(index).setValue(value);
                // Rate scales the value against hrv_limit: 120 gives 0.5 and 240 gives 1.0.
                hrvInfoList.get(index).setRate((float) value / hrv_limit);
                //准备viewData中需要的对象
                FD170HrvInfo dataInfo = new FD170HrvInfo();
                // A second, sparse list keeps only real records with their slot index and
                // timestamp and is handed to the view through setDataInfoList, next to the full
                // 1440-slot list that mPosition looks up.
                dataInfo.setValue(value);
                dataInfo.setRealIndex(index);
                dataInfo.setRate((float) value / hrv_limit);
                dataInfo.setTimestamp(timeStap);
                dataInfoList.add(dataInfo);
                //最大值
                if (value > max) {
                    max = value;
                }
                // The slot of the last record becomes the view's initial index.
                if (i == dbHrvInfo.size() - 1) {
                    hrvDayView.setInitIndex(index);
                }
            }
            //平均值
            ave = ave / dbHrvInfo.size();
            //填充右侧显示数据
            aveTV.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, String.valueOf(ave), AppConfig.mContext.getResources().getString(R.string.text_haomiao)));
            // The average above is truncated by integer division, so records of 50, 61 and 70 sum
            // to 181 and show 60; the maximum is written as plain text followed by the unit.
            maxTV.setText(String.valueOf(max));
            maxTV.append(AppConfig.mContext.getResources().getString(R.string.text_haomiao));
        } else {
            //填充右侧显示数据
            aveTV.setText("--");
            // With no records, both fields show "--" followed by the unit.
            aveTV.append(AppConfig.mContext.getResources().getString(R.string.text_haomiao));
            maxTV.setText("--");
            maxTV.append(AppConfig.mContext.getResources().getString(R.string.text_haomiao));
        }
        //设置数据源
        hrvDayView.setDataInfoList(dataInfoList);
        //设置数据源
        hrvDayView.setHrvInfoList(hrvInfoList);
        // Both lists are set before invalidate so that the redraw uses the new day.
        hrvDayView.invalidate();
    }

    /**
     * last_step_ib always steps back one day, while next_step_ib steps forward only when isTimeEnd
     * is false for the current day, the same as the swipe handling.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.last_step_ib) {
            changeTimeStap(-1);
            changeCurrentDateString(currentTimeStap);
            mdata1_tv.setText(currentDateString);
            changeData();
        } else if (id == R.id.next_step_ib) {
            if (!StepUtil.isTimeEnd(currentTimeStap, 0)) {
                changeTimeStap(1);
                changeCurrentDateString(currentTimeStap);
                mdata1_tv.setText(currentDateString);
                changeData();
            }
        }
    }

    /**
     * Maps a touched slot back to a clock time and wraps past midnight: pos 300 gives 300 + 1200 =
     * 1500, which wraps to 60 and shows 01:00 together with the value in slot 300.
     */
    @Override
    public void mPosition(int pos) {
        Log.d(TAG, "mPosition: " + pos);
        //视图从20点开始，注意20点的特殊情况
        int initMinute = 20 * 60;
        int perPerMinute = 24 * 60 / timeIntervalNum;
        int recuTimeStap = perPerMinute * pos;
        int time = recuTimeStap + initMinute;
        if (time >= 24 * 60) {
            time -= 24 * 60;
        }
        // Hours and minutes are zero-padded to two digits, so 5 becomes "05".
        int displayHour = time / 60;
        String displayHourString;
        if (displayHour < 10) {
            displayHourString = "0" + displayHour;
        } else {
            displayHourString = String.valueOf(displayHour);
        }
        int displayMinute = time % 60;
        String displayMinuteString;
        if (displayMinute < 10) {
            displayMinuteString = "0" + displayMinute;
        } else {
            displayMinuteString = String.valueOf(displayMinute);
        }
        String simpleTime = displayHourString + ":" + displayMinuteString;
        //先判断是否是最后一个
        if (pos == timeIntervalNum) {
            // pos equal to timeIntervalNum is one past the last slot of hrvInfoList, so it is
            // answered as 20:00 with no value before the list is read.
            mdata2_tv.setText("20:00");
            mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, "--", AppConfig.mContext.getResources().getString(R.string.text_haomiao)));
            return;
        }
        FD170HrvInfo hrvInfo = hrvInfoList.get(pos);
        int value = hrvInfo.getValue();
        mdata2_tv.setText(simpleTime);
        // -1 is the placeholder written by changeData, so a minute with no record shows "--".
        if (value == -1) {
            mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, "--", AppConfig.mContext.getResources().getString(R.string.text_haomiao)));
        } else {
            mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, String.valueOf(value), AppConfig.mContext.getResources().getString(R.string.text_haomiao)));
        }
    }
}
