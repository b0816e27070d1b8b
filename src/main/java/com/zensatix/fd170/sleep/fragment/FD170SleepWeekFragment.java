/*
 * Shows one week of sleep summaries. The week is kept as currentTimeStap, its first day at
 * midnight in seconds. changeData builds seven empty day slots from that start and asks the
 * presenter for the week's records. The records come back through updataView, the ViewListCallback
 * method. It merges them into the day slots, sums the week totals into the shared long fields and
 * sets effectiveDay. changeBelowData then uses those totals to draw the ring, the duration labels
 * and five rated items. The previous/next buttons and left/right swipes on the week view all move
 * the start by one week, rebuild the date label and reload, in that order.
 */
package com.zensatix.fd170.sleep.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensatix.common.BaseFragment;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.listener.BezierTouchListener;
import com.zensatix.common.utils.DateTools;
import com.zensatix.common.utils.SleepUtils;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.SleepSummaryInfo;
import com.zensatix.fd170.business.presenters.FD170SleepSummaryPresenter;
import com.zensatix.fd170.sleep.FD170HrvActivity;
import com.zensatix.fd170.sleep.FD170SleepBreathActivity;
import com.zensatix.fd170.sleep.FD170SleepDeepActivity;
import com.zensatix.fd170.sleep.FD170SleepNightActivity;
import com.zensatix.fd170.sleep.FD170SleepShallowActivity;
import com.zensatix.fd170.sleep.FD170SleepSoberActivity;
import com.zensatix.fd170.sleep.view.FD170SleepRateCircleView;
import com.zensatix.fd170.sleep.view.FD170SleepWeekView;
import com.zensatix.fd170.sleep.view.emtity.FD170SleepDayInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Description: <SleepWeekFragment><br>
 */

public class FD170SleepWeekFragment extends BaseFragment implements FD170SleepWeekView.onTouchCallBack, ViewListCallback {
    private View view;
    private static final String TAG = "SleepWeekFragment";
    String currentDateString = null;
    /**
     * Start of the shown week in seconds; every use multiplies it by 1000 before formatting it as
     * milliseconds.
     */
    private long currentTimeStap = 0L;
    private LinearLayout sleep_week_tips_li;
    private TextView sleepAveTv, socreDetailTv, deepTimeTv, lightTimeTv, soberTimeTv, napTimeTv, avaNapTimeTv, mNoDataTv;
    private LinearLayout mLinearLayoutMsg;
    private FD170SleepRateCircleView sleepRateCircleView;
    private FD170SleepWeekView sleepWeekView;
    /**
     * Indexed 0 to 4 in the same order as the ids in initItem: night sleep, deep rate, light rate,
     * awake count, breath.
     */
    private TextView[] itemStatusTv = new TextView[5];
    private TextView[] itemContentTv = new TextView[5];
    // 用于计算睡眠占比(不含清醒时长)
    long totalTimeNoAwake = 0L;
    /**
     * Deep plus light time for the week, without naps or awake time; it is the denominator of the
     * deep and light percentages.
     */
    long mSleepAtNightTotal = 0L;
    // 每份睡眠总数据 (清醒+深睡+轻睡+零星小睡)
    long totalTime = 0L;
    long deepTime = 0L;
    long lightTime = 0L;
    long soberTime = 0L;
    long napTime = 0L;
    long sleepScore = 0L;
    long awakeNum = 0L;
    long breath = 0L;
    /**
     * Largest single-day total (deep + light + nap + awake) of the loaded week; each day's bar
     * rates are scaled against it.
     */
    long maxData = 0L;

    /**
     * Number of records returned by the last load, not the number of distinct days; every average
     * divides by it.
     */
    int effectiveDay = 0;

    /**
     * Always holds seven slots after changeData, one per day of the shown week, indexed by days
     * since currentTimeStap.
     */
    private List<FD170SleepDayInfo> sleepDayInfoList = new ArrayList();
    FD170SleepSummaryPresenter sleepSummaryPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fd170_fragment_sleep_week, null);
        // The presenter gets this fragment as its callback, so loaded records are handled by
        // updataView.
        sleepSummaryPresenter = new FD170SleepSummaryPresenter(getActivity(), this);
        //初始化控件
        view.findViewById(R.id.activity_sleep_rl_hrv).setOnClickListener(this);
        view.findViewById(R.id.activity_sleep_rl_sporadic_naps).setOnClickListener(this);
        initLayoutMdata(view);
        sleep_week_tips_li = (LinearLayout) view.findViewById(R.id.sleep_week_tips_li);
        sleepAveTv = (TextView) view.findViewById(R.id.ave_score);
        socreDetailTv = (TextView) view.findViewById(R.id.score_detail);
        deepTimeTv = (TextView) view.findViewById(R.id.tv_chart_deep_sleep_data);
        lightTimeTv = (TextView) view.findViewById(R.id.tv_chart_shallow_sleep_data);
        soberTimeTv = (TextView) view.findViewById(R.id.tv_chart_sober_data);
        napTimeTv = (TextView) view.findViewById(R.id.tv_chart_nap_sleep_data);
        avaNapTimeTv = (TextView) view.findViewById(R.id.activity_sleep_tv_sporadic_naps_data);
        mNoDataTv = (TextView) view.findViewById(R.id.sleep_no_data);
        mLinearLayoutMsg = (LinearLayout) view.findViewById(R.id.fd170_sleep_week_li_msg);
        sleepRateCircleView = (FD170SleepRateCircleView) view.findViewById(R.id.sleep_rate_circle_view);
        // The ring starts with all four arcs empty until a load sets real angles.
        sleepRateCircleView.setShallowSweepAngle(0);
        sleepRateCircleView.setSoberSweepAngle(0);
        sleepRateCircleView.setDeepSweepAngle(0);
        sleepRateCircleView.setSporadicSweepAngle(0);
        // Touches on the week view report a day index through mPosition.
        sleepWeekView = (FD170SleepWeekView) view.findViewById(R.id.sleep_week_view);
        sleepWeekView.setOnTouchCallBack(this);
        // Runs after the views are bound, because changeCurrentDateString looks up the next button
        // in view.
        initDate();
        // initItem fills itemStatusTv and itemContentTv, which changeItemData writes to, so it
        // must run before the first load.
        initItem(view);
        mdata1_tv.setText(currentDateString);
        changeData();//初始化后更新所有控件

        sleepWeekView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int state) {
                //这里知晓是顶部周视图左滑还是右滑
                if (state == 0) {//左滑
                    // State 0 moves forward one week, but only while StepUtil.isTimeEnd reports
                    // the shown week is not the last allowed one. Any other state moves back with
                    // no limit.
                    if (StepUtil.isTimeEnd(currentTimeStap, 1) == false) {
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
     * 初始化当前日期
     */
    public void initDate() {
        // StepUtil.getWeekOne supplies the start of the current week; the date label and
        // next-button visibility follow from it.
        currentTimeStap = StepUtil.getWeekOne();
        changeCurrentDateString(currentTimeStap);
    }


    /**
     * 初始化当前时间戳
     */
    public void initTimeStap() {
        // Works out the current week's start without StepUtil. DAY_OF_WEEK 2 is Calendar.MONDAY,
        // so the calendar moves to Monday of its current week, at midnight.
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_WEEK, 2);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        //transfer Milliseconds to Seconds
        currentTimeStap = calendar.getTime().getTime() / 1000;
        Log.d(TAG, "initTimeStap: " + currentTimeStap);
    }

    /**
     * 左右滑动改变时间戳
     */
    public void changeTimeStap(int weekCount) {
        // Steps by calendar weeks, so the start stays on Monday midnight. For example, weekCount -1
        // moves the start back to the previous week's first day.
        currentTimeStap = DateTools.addToTime(currentTimeStap, Calendar.WEEK_OF_YEAR, weekCount);
    }

    /**
     * 根据当前时间戳改变当前日期字符串
     */
    public String changeCurrentDateString(Long currentTimeStap) {
        //是否显示切换到下一周按钮
        if (StepUtil.isTimeEnd(this.currentTimeStap, 1)) {
            // Reads the field, not the parameter, so callers must update currentTimeStap first.
            // Every caller here passes the field itself.
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        }

        // Start plus 7*24*3600 - 24*3600 seconds (518400, six days) is the week's last day. The
        // end date is formatted with text_time_format4 when both ends render the same under
        // text_time_format3, and with text_time_format2 otherwise.
        if ((DateConvertUtils.convertUTCToUser(currentTimeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format3))).equals(DateConvertUtils.convertUTCToUser((currentTimeStap + 7 * 24 * 3600 - 24 * 3600) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format3)))) {
            currentDateString = DateConvertUtils.convertUTCToUser(currentTimeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format1)) + AppConfig.mContext.getResources().getString(R.string.text_zhi) + DateConvertUtils.convertUTCToUser((currentTimeStap + 7 * 24 * 3600 - 24 * 3600) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format4));
        } else {
            currentDateString = DateConvertUtils.convertUTCToUser(currentTimeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format1)) + AppConfig.mContext.getResources().getString(R.string.text_zhi) + DateConvertUtils.convertUTCToUser((currentTimeStap + 7 * 24 * 3600 - 24 * 3600) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format2));
        }
        return currentDateString;
    }

    /**
     * 切换日期的时候调用,用于更新页面控件信息
     */
    private void changeData() {
        // Clearing first keeps the list at exactly seven slots, so the day indexes computed in
        // updataView stay valid across reloads.
        sleepDayInfoList.clear();
        for (int i = 0; i < 7; i++) {
            FD170SleepDayInfo sleepDayInfo = new FD170SleepDayInfo();
            // Slot i starts i days after the week start; for example, slot 2 starts at
            // currentTimeStap + 172800.
            sleepDayInfo.setStartTime(currentTimeStap + (24 * 3600) * i);
            sleepDayInfo.setAwakeRate(0);
            sleepDayInfo.setDeepRate(0);
            sleepDayInfo.setLightRate(0);
            sleepDayInfo.setTotalTime(0L);
            sleepDayInfoList.add(sleepDayInfo);
        }
        // Only requests the data; the totals and widgets change when the result reaches
        // updataView.
        sleepSummaryPresenter.getSleepWeekFromDB(0, currentTimeStap);
    }

    /**
     * 设置圆环各类型占比
     */
    private void setTypeAngle() {
        // Each arc is its type's share of 360 degrees. totalTime is the sum of these same four
        // durations, so the arcs add up to 360 whenever totalTime is non-zero. For example, deep
        // 120 out of 480 gives 90 degrees.
        sleepRateCircleView.setDeepSweepAngle(getTypeAngle(deepTime, totalTime));
        sleepRateCircleView.setShallowSweepAngle(getTypeAngle(lightTime, totalTime));
        sleepRateCircleView.setSoberSweepAngle(getTypeAngle(soberTime, totalTime));
        sleepRateCircleView.setSporadicSweepAngle(getTypeAngle(napTime, totalTime));
        sleepRateCircleView.invalidate();
    }

    /**
     * 设置睡眠各类型状态信息
     * 0 低 1 正常 2 高,
     */
    private void changeItemStatus(int pos, int type) {
        // pos must be 0 to 4 and the arrays must already be filled by initItem. Any type other
        // than 0 or 1 is shown as high.
        if (type == 0) {
            itemStatusTv[pos].setTextColor(getResources().getColor(R.color.colorSleepItemLow));
            itemStatusTv[pos].setText(AppConfig.mContext.getResources().getString(R.string.text_low));
        } else if (type == 1) {
            itemStatusTv[pos].setTextColor(getResources().getColor(R.color.colorSleepItemNormal));
            itemStatusTv[pos].setText(AppConfig.mContext.getResources().getString(R.string.text_normal));
        } else {
            itemStatusTv[pos].setTextColor(getResources().getColor(R.color.colorSleepItemHigh));
            itemStatusTv[pos].setText(AppConfig.mContext.getResources().getString(R.string.text_high));
        }
    }

    /**
     * 更改项目具体数值
     */
    private void changeItemData(int effectiveWeek) {
        int NightH, DeepPercentage, lightPercentage, ave_awake, ave_breathe;
        // With no records every value is zero, which avoids dividing by zero and rates night sleep
        // as low.
        if (effectiveWeek == 0) {
            NightH = SleepUtils.getTimeHour(0L);
            DeepPercentage = 0;
            lightPercentage = 0;
            ave_awake = 0;
            ave_breathe = 0;
        } else {
            // The night-hours status uses deep + light + nap per record, while the text below
            // shows deep + light per record, so the two can differ when naps exist.
            NightH = SleepUtils.getTimeHour(totalTimeNoAwake / effectiveWeek);
            if (mSleepAtNightTotal > 0) {
                // Deep share of deep + light, rounded half up. For example, deep 90 and light 210
                // give 30, which is rated normal.
                DeepPercentage = new BigDecimal((float) deepTime / (float) (mSleepAtNightTotal) * 100).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                lightPercentage = new BigDecimal((float) lightTime / (float) mSleepAtNightTotal * 100).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            } else {
                DeepPercentage = 0;
                lightPercentage = 0;
            }
            // The cast binds before the division, so this is integer division. For example, 5
            // awakenings over 3 records give 1.
            ave_awake = (int) awakeNum / effectiveWeek;
            ave_breathe = (int) breath / effectiveWeek;
        }
        // Average night hours: 0 to 5 is low, 6 to 9 normal, anything else high.
        if (NightH >= 0 && NightH < 6) {
            changeItemStatus(0, 0);
        } else if (NightH >= 6 && NightH < 10) {
            changeItemStatus(0, 1);
        }//高
        else {
            changeItemStatus(0, 2);
        }
        if (effectiveWeek == 0) {
            itemContentTv[0].setText(AppConfig.mContext.getResources().getString(R.string.text_ave_night_sleep) + " " + SleepUtils.getSleepTime(0L));
        } else {
            itemContentTv[0].setText(AppConfig.mContext.getResources().getString(R.string.text_ave_night_sleep) + " " + SleepUtils.getSleepTime(mSleepAtNightTotal / effectiveWeek));
        }
        // Deep share: under 20 is low, 20 to 60 inclusive is normal, above 60 high.
        if (DeepPercentage >= 0 && DeepPercentage < 20) {
            changeItemStatus(1, 0);
        }// 低
        else if (DeepPercentage >= 20 && DeepPercentage <= 60) {
            changeItemStatus(1, 1);
        }// 正常
        else {
            changeItemStatus(1, 2);
        } // 高
        itemContentTv[1].setText(AppConfig.mContext.getResources().getString(R.string.text_ave_deep_rate) + " " + DeepPercentage + "%");
        // The light share has no low state: under 55 is normal, otherwise high.
        if (lightPercentage >= 0 && lightPercentage < 55) {
            changeItemStatus(2, 1);
        } else {
            changeItemStatus(2, 2);
        }
        itemContentTv[2].setText(AppConfig.mContext.getResources().getString(R.string.text_ave_light_rate) + " " + lightPercentage + "%");
        // Awakenings per record: 0 is low, 1 or 2 normal, 3 or more high.
        if (ave_awake == 0) {
            changeItemStatus(3, 0);
        }// 低
        else if (ave_awake >= 1 && ave_awake <= 2) {
            changeItemStatus(3, 1);
        } else {
            changeItemStatus(3, 2);
        } // 高
        itemContentTv[3].setText(AppConfig.mContext.getResources().getString(R.string.text_ave_awake_num) + " " + ave_awake + AppConfig.mContext.getResources().getString(R.string.text_ci));

        // Breath average: under 70 is low, otherwise normal; there is no high state here.
        if (ave_breathe >= 0 && ave_breathe < 70) {
            changeItemStatus(4, 0);
        } else {
            changeItemStatus(4, 1);
        }
        itemContentTv[4].setText(AppConfig.mContext.getResources().getString(R.string.text_ave_bre_value) + " " + ave_breathe);
    }

    private void initItem(View view) {
        // The ids, label strings, reference strings and activity classes are parallel arrays;
        // index i of each describes the same item.
        int[] ids = {R.id.sleep_item_ave_night_sleep, R.id.sleep_item_ave_deep_sleep, R.id.sleep_item_ave_shallow_sleep,
                R.id.sleep_item_ave_sober, R.id.sleep_item_ave_breathe_quality};
        //顶部标签
        String[] contents = {AppConfig.mContext.getResources().getString(R.string.text_ave_night_sleep),
                AppConfig.mContext.getResources().getString(R.string.text_ave_deep_rate),
                AppConfig.mContext.getResources().getString(R.string.text_ave_light_rate),
                AppConfig.mContext.getResources().getString(R.string.text_ave_awake_num),
                AppConfig.mContext.getResources().getString(R.string.text_ave_bre_value)};
        //底部标签
        String[] refValues = {AppConfig.mContext.getResources().getString(R.string.activity_sleep_night_tv1),
                AppConfig.mContext.getResources().getString(R.string.activity_sleep_deep_tv1),
                AppConfig.mContext.getResources().getString(R.string.activity_sleep_shallow_tv1),
                AppConfig.mContext.getResources().getString(R.string.activity_sleep_sober_tv1),
                AppConfig.mContext.getResources().getString(R.string.activity_sleep_breath_tv1)
        };

        Class[] activityClasses = {FD170SleepNightActivity.class, FD170SleepDeepActivity.class, FD170SleepShallowActivity.class,
                FD170SleepSoberActivity.class, FD170SleepBreathActivity.class};
        for (int i = 0; i < ids.length; i++) {
            View v = view.findViewById(ids[i]);
            // Copies the loop index into a final local so the click listener can use it after the
            // loop has moved on.
            final int tempIndex = i;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), activityClasses[tempIndex]);

                    Bundle bundle = new Bundle();
                    // The Bundle carries averages per record, computed at click time from the
                    // fields of the last load. With no records it sends zeros and leaves out the
                    // sleepAtNightTotal key.
                    if (effectiveDay == 0) {
                        bundle.putLong("totalTime", 0);
                        bundle.putLong("deepTime", 0);
                        bundle.putLong("lightTime", 0);
                        bundle.putLong("soberTime", 0);
                        bundle.putLong("sleepScore", 0);
                        bundle.putLong("awakeNum", 0);
                        bundle.putLong("breath", 0);
                    } else {
                        bundle.putLong("totalTime", totalTimeNoAwake / effectiveDay);
                        bundle.putLong("deepTime", deepTime / effectiveDay);
                        bundle.putLong("lightTime", lightTime / effectiveDay);
                        bundle.putLong("soberTime", soberTime / effectiveDay);
                        bundle.putLong("sleepScore", sleepScore / effectiveDay);
                        bundle.putLong("awakeNum", awakeNum / effectiveDay);
                        bundle.putLong("breath", breath / effectiveDay);
                        bundle.putLong("sleepAtNightTotal", mSleepAtNightTotal / effectiveDay);
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            // Each item row has its own sleep_item_ave, sleep_item_reference_value and
            // sleep_item_status children, looked up inside the row v rather than the whole layout.
            itemContentTv[i] = (TextView) v.findViewById(R.id.sleep_item_ave);
            itemContentTv[i].setText(contents[i]);
            TextView item_referencevalue_tv = (TextView) v.findViewById(R.id.sleep_item_reference_value);
            item_referencevalue_tv.setText(refValues[i]);
            itemStatusTv[i] = (TextView) v.findViewById(R.id.sleep_item_status);

        }

    }


    /**
     * 成功获取数据后更新页面信息
     */
    private void changeBelowData(int effectiveWeek) {
        if (effectiveWeek == 0) {
            // The score label shows sleepScore divided by the record count, or 0 when there are no
            // records.
            sleepAveTv.setText("0" + AppConfig.mContext.getResources().getString(R.string.text_min));
        } else {
            sleepAveTv.setText(sleepScore / effectiveWeek + AppConfig.mContext.getResources().getString(R.string.text_min));
        }
        socreDetailTv.setText(AppConfig.mContext.getResources().getString(R.string.text_month_ave_sleep) + "0" + AppConfig.mContext.getResources().getString(R.string.text_hours) + "0" + AppConfig.mContext.getResources().getString(R.string.text_min) + "，" + AppConfig.mContext.getResources().getString(R.string.text_keep));
        // Runs the ring, the type labels and the five items in turn, all from the totals
        // updataView just set.
        setTypeAngle();
        changeTypeData(effectiveWeek);
        changeItemData(effectiveWeek);
    }

    /**
     * 改变睡眠不同类型的时长占比数据
     */
    private void changeTypeData(int effectiveWeek) {
        // With no records every label shows zero duration, and the awake label shows zero count.
        if (effectiveWeek == 0) {
            deepTimeTv.setText(SleepUtils.getSleepTime(0L));
            lightTimeTv.setText(SleepUtils.getSleepTime(0L));
            soberTimeTv.setText("0" + getResources().getString(R.string.text_ci));
            napTimeTv.setText(SleepUtils.getSleepTime(0L));
            avaNapTimeTv.setText(SleepUtils.getSleepTime(0L));
        } else {
            // These labels show week totals, not averages. The awake label shows the awakening
            // count awakeNum with the text_ci suffix rather than the awake duration.
            deepTimeTv.setText(SleepUtils.getSleepTime(deepTime));
            lightTimeTv.setText(SleepUtils.getSleepTime(lightTime));
            soberTimeTv.setText(awakeNum + getResources().getString(R.string.text_ci));
            napTimeTv.setText(SleepUtils.getSleepTime(napTime));
            // Nap time is averaged per record here. In the only caller effectiveWeek equals
            // effectiveDay, so this branch runs whenever records exist.
            if (effectiveDay != 0) {
                avaNapTimeTv.setText(SleepUtils.getSleepTime(napTime / effectiveDay));
            } else {
                avaNapTimeTv.setText(SleepUtils.getSleepTime(napTime));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void mPosition(int currentPosition) {
        // currentPosition is a day index 0 to 6, so the day's start is currentTimeStap +
        // currentPosition * 86400 seconds. The same index picks that day's slot.
        mdata2_tv.setText(DateConvertUtils.convertUTCToUser((currentTimeStap + currentPosition * 24 * 60 * 60) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format2)));
        long totalTimeTemp = sleepDayInfoList.get(currentPosition).getTotalTime();
        // The day's total, including awake time, is split into hours and minutes and shown as two
        // styled parts.
        int NightH_temp = SleepUtils.getTimeHour(totalTimeTemp);
        int NightM_temp = SleepUtils.getTimeMin(totalTimeTemp);
        mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, String.valueOf(NightH_temp), AppConfig.mContext.getResources().getString(R.string.text_hours)));
        mdata3_tv.append(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, String.valueOf(NightM_temp), AppConfig.mContext.getResources().getString(R.string.text_min)));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Going back has no limit; going forward stops at the week StepUtil.isTimeEnd marks as the
        // end. Both paths move the start, rebuild the label and toggle the next button before
        // reloading.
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
        } else if (id == R.id.activity_sleep_rl_hrv) {
            startActivity(new Intent(getActivity(), FD170HrvActivity.class));
        }
    }


    @Override
    public void updataView(int what, long stratTime, BaseInfo baseInfo, Collection<? extends BaseInfo> list, Object... obj) {
        // Every total is reset first so that a reload for a new week does not add to the previous
        // week's numbers.
        deepTime = 0;
        lightTime = 0;
        soberTime = 0;
        totalTime = 0;
        napTime = 0;
        totalTimeNoAwake = 0;
        mSleepAtNightTotal = 0;
        awakeNum = 0;
        breath = 0;
        sleepScore = 0;
        maxData = 0;
        long awake = 0, d, lig, nap, countS;
        int dayNum = 0;
        // Unchecked cast; the callback's elements are expected to be SleepSummaryInfo.
        List<SleepSummaryInfo> sleepSummaryInfoList = (List<SleepSummaryInfo>) list;
        if (sleepSummaryInfoList != null && sleepSummaryInfoList.size() > 0) {
            for (int i = 0; i < sleepSummaryInfoList.size(); i++) {
                SleepSummaryInfo sleepSummaryInfo = sleepSummaryInfoList.get(i);
                // Whole days since the week start pick the slot. For example, a bt_time of start +
                // 200000 gives 2, the third day. The value must be 0 to 6 for get() to succeed, so
                // each record must fall inside the loaded week.
                dayNum = (int) ((sleepSummaryInfo.getBt_time() - currentTimeStap) / (24 * 3600));
                // Values are added to what the slot already holds, so two records on the same day
                // are merged into one bar.
                awake = sleepSummaryInfo.getAwake() + sleepDayInfoList.get(dayNum).getAwake();
                d = sleepSummaryInfo.getDeep() + sleepDayInfoList.get(dayNum).getDeep();
                lig = sleepSummaryInfo.getLight() + sleepDayInfoList.get(dayNum).getLight();
                nap = sleepSummaryInfo.getSporadic() + sleepDayInfoList.get(dayNum).getNap();
                sleepDayInfoList.get(dayNum).setAwake(awake);
                sleepDayInfoList.get(dayNum).setDeep(d);
                sleepDayInfoList.get(dayNum).setLight(lig);
                sleepDayInfoList.get(dayNum).setNap(nap);
                // A day's total is deep + light + nap + awake; maxData tracks the largest such
                // total across the week.
                countS = d + lig + nap + awake;
                if (maxData < countS)
                    maxData = countS;
                sleepDayInfoList.get(dayNum).setTotalTime(countS);
            }
            // A second pass is needed because the rates can only be scaled once maxData is known
            // after the first pass. For example, with maxData 500 a day with 250 light gets a
            // light rate of 0.5.
            for (int i = 0; i < sleepSummaryInfoList.size(); i++) {
                SleepSummaryInfo sleepSummaryInfo = sleepSummaryInfoList.get(i);
                dayNum = (int) ((sleepSummaryInfo.getBt_time() - currentTimeStap) / (24 * 3600));

                sleepDayInfoList.get(dayNum).setLightRate((float) sleepDayInfoList.get(dayNum).getLight() / maxData);
                sleepDayInfoList.get(dayNum).setDeepRate((float) sleepDayInfoList.get(dayNum).getDeep() / maxData);
                sleepDayInfoList.get(dayNum).setAwakeRate((float) sleepDayInfoList.get(dayNum).getAwake() / maxData);
                sleepDayInfoList.get(dayNum).setNapRate((float) sleepDayInfoList.get(dayNum).getNap() / maxData);
                sleepDayInfoList.get(dayNum).setTotalTime(sleepDayInfoList.get(dayNum).getTotalTime());

                // The week totals, awakeNum and breath are all taken per record.
                soberTime += sleepSummaryInfo.getAwake();
                deepTime += sleepSummaryInfo.getDeep();
                lightTime += sleepSummaryInfo.getLight();
                napTime += sleepSummaryInfo.getSporadic();
                awakeNum += sleepSummaryInfo.getAwakeNum();
                breath += sleepSummaryInfo.getAvgBreath();
                if (i == sleepSummaryInfoList.size() - 1) {
                    // The view's initial selection is the day of the last record in list order.
                    sleepWeekView.setInitIndex(dayNum);
                }
            }
            // The three derived totals feed the ring, the percentages and the averages in
            // changeBelowData.
            totalTime = soberTime + deepTime + napTime + lightTime;
            totalTimeNoAwake = deepTime + lightTime + napTime;
            mSleepAtNightTotal = deepTime + lightTime;
            noDataView(true);
            mLinearLayoutMsg.setVisibility(View.VISIBLE);
            sleepWeekView.setLineVisibility(true);
        } else {
            sleepWeekView.setLineVisibility(false);
            noDataView(false);
            mLinearLayoutMsg.setVisibility(View.GONE);
        }
        // The list is handed over with or without records; without records every slot keeps the
        // zeros set by changeData.
        sleepWeekView.setSleepDayInfoList(sleepDayInfoList);
        sleepWeekView.invalidate();
        if (sleepSummaryInfoList != null && sleepSummaryInfoList.size() > 0) {
            effectiveDay = sleepSummaryInfoList.size();
        } else {
            effectiveDay = 0;
        }
        // Runs after effectiveDay is set, because changeTypeData reads the field as well as the
        // argument.
        changeBelowData(effectiveDay);

    }

    /**
     * 没有数据的样式
     */
    private void noDataView(boolean flag) {
        // true enables sliding on the week view and shows the day detail labels and tips. false
        // disables sliding, shows the no-data text and hides the rest.
        if (flag) {
            sleepWeekView.set_slide(true);
            mLinearLayoutMsg.setVisibility(View.VISIBLE);
            mNoDataTv.setVisibility(View.GONE);
            mdata2_tv.setVisibility(View.VISIBLE);
            mdata3_tv.setVisibility(View.VISIBLE);
            sleep_week_tips_li.setVisibility(View.VISIBLE);
        } else {
            sleepWeekView.set_slide(false);
            mNoDataTv.setVisibility(View.VISIBLE);
            mdata2_tv.setVisibility(View.INVISIBLE);
            mdata3_tv.setVisibility(View.INVISIBLE);
            sleep_week_tips_li.setVisibility(View.INVISIBLE);
            mLinearLayoutMsg.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideLoading(int what, Object... object) {

    }

    @Override
    public void showLoading(int what, Object... object) {

    }

    /**
     * part * 360 is computed in long, then cast to float, so the division keeps fractions. An
     * empty total gives 0 instead of dividing by zero.
     */
    private float getTypeAngle(long part, long all) {
        if (all == 0) {
            return 0;
        } else {
            return (float) (part * 360) / all;
        }

    }

}
