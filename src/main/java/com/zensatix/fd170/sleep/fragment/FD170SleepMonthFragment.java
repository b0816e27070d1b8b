/*
 * Shows one calendar month of sleep records as a per-day stacked chart, a ring of stage shares and
 * five rated averages, and lets the user step between months. currentTimeStap holds the first
 * second of the shown month. changeData rebuilds 31 empty day slots from it and asks
 * FD170SleepSummaryPresenter for that year and month. updataView, this fragment's callback for the
 * loaded records, fills the slots, sums month totals and counts records into effectiveDay.
 * changeBelowData then draws the ring, stage totals and rated items from those shared fields, and
 * item clicks pass per-record averages on to detail activities.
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
import com.zensatix.fd170.sleep.view.FD170SleepMonthView;
import com.zensatix.fd170.sleep.view.FD170SleepRateCircleView;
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
 * Serves as the month chart's touch callback, receiving the selected slot index in mPosition, and
 * as the presenter's view callback, receiving records in updataView.
 */
public class FD170SleepMonthFragment extends BaseFragment implements FD170SleepMonthView.onTouchCallBack, ViewListCallback {

    private static final String TAG = "SleepMonthFragment";

    private View view;
    private TextView sleepAveTv;
    private TextView socreDetailTv;

    private TextView deepTimeTv;
    private TextView lightTimeTv;
    private TextView soberTimeTv;
    private TextView napTimeTv;
    private TextView avaNapTimeTv;
    private TextView mNoDataTv;
    private LinearLayout mLinearLayoutMsg;
    private LinearLayout sleep_month_tips_li;

    /**
     * Month label, set by changeCurrentDateString and copied into mdata1_tv after each move.
     */
    String currentDateString = null;
    /**
     * Unix seconds of local midnight on the first day of the shown month; every day slot is
     * counted from it in 86400-second steps.
     */
    private long currentTimeStap = 0;

    /**
     * Status and value labels of the five rated items, filled by initItem in the order night
     * sleep, deep, light, awake count, breathing; changeItemStatus and changeItemData index them
     * by that order, so initItem must run first.
     */
    private TextView[] itemStatusTv = new TextView[5];
    private TextView[] itemContentTv = new TextView[5];

    private FD170SleepMonthView sleepMonthView;
    private FD170SleepRateCircleView sleepRateCircleView;

    FD170SleepSummaryPresenter sleepSummaryPresenter;

    /**
     * Month sums rebuilt by updataView: totalTime is all four stages, totalTimeNoAwake leaves out
     * awake time, and mSleepAtNightTotal keeps only deep plus light.
     */
    long totalTimeNoAwake = 0;
    long mSleepAtNightTotal = 0;
    long totalTime = 0;
    long deepTime = 0;
    long lightTime = 0;
    long soberTime = 0;
    long napTime = 0;
    long sleepScore = 0;
    long awakeNum = 0;
    long breath = 0;
    /**
     * Largest single-day total of the month, used as the common scale for every day's bar.
     */
    long maxData = 0;
    /**
     * Set to the number of records, so two records on one day count twice; it is the divisor for
     * every average.
     */
    int effectiveDay = 0;     //有效的天数

    /**
     * Holds 31 slots after changeData, one per possible day, so short months leave trailing empty
     * slots that mPosition labels as "--".
     */
    private List<FD170SleepDayInfo> sleepDayInfoList = new ArrayList<>();
    /**
     * Days that get an axis label under the chart; if SleepUtils.getCurrentMonth returns 4,
     * changeData makes them 4/6, 4/13, 4/20 and 4/27.
     */
    private int[] drawBottomDays = {6, 13, 20, 27};
    private String[] drawBottomMonthDays = new String[drawBottomDays.length];


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fd170_fragment_sleep_month, null);
        // Passing this fragment as the callback is what lets records reach updataView.
        sleepSummaryPresenter = new FD170SleepSummaryPresenter(getActivity(), this);
        view.findViewById(R.id.activity_sleep_rl_hrv).setOnClickListener(this);
        view.findViewById(R.id.activity_sleep_rl_sporadic_naps).setOnClickListener(this);
        initLayoutMdata(view);
        sleep_month_tips_li = view.findViewById(R.id.sleep_month_tips_li);
        sleepAveTv = view.findViewById(R.id.ave_score);
        socreDetailTv = view.findViewById(R.id.score_detail);
        deepTimeTv = view.findViewById(R.id.tv_chart_deep_sleep_data);
        lightTimeTv = view.findViewById(R.id.tv_chart_shallow_sleep_data);
        soberTimeTv = view.findViewById(R.id.tv_chart_sober_data);
        napTimeTv = view.findViewById(R.id.tv_chart_nap_sleep_data);
        avaNapTimeTv = view.findViewById(R.id.activity_sleep_tv_sporadic_naps_data);
        mNoDataTv = view.findViewById(R.id.sleep_no_data);
        mLinearLayoutMsg = view.findViewById(R.id.fd170_sleep_month_li_msg);
        sleepRateCircleView = view.findViewById(R.id.sleep_rate_circle_view);
        // The ring starts empty until records arrive.
        sleepRateCircleView.setShallowSweepAngle(0);
        sleepRateCircleView.setSoberSweepAngle(0);
        sleepRateCircleView.setDeepSweepAngle(0);
        sleepRateCircleView.setSporadicSweepAngle(0);

        sleepMonthView = view.findViewById(R.id.sleep_month_view);
        // Slot selections on the chart come back through mPosition.
        sleepMonthView.setOnTouchCallBack(this);
        // initDate must run before the label is set and before changeData, since both read
        // currentTimeStap and currentDateString.
        initDate();
        initItem(view);
        mdata1_tv.setText(currentDateString);
        changeData();
        sleepMonthView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(final int direction) {
                // Direction 0 steps forward a month only past the same StepUtil.isTimeEnd check
                // that hides the next button; any other direction steps back with no limit.
                if (direction == 0) {   //来向左边
                    if (!StepUtil.isTimeEnd(currentTimeStap, 2)) {
                        changeTimeStap(currentTimeStap, true);
                        changeCurrentDateString(currentTimeStap);
                        mdata1_tv.setText(currentDateString);
                        changeData();
                    }
                } else {
                    changeTimeStap(currentTimeStap, false);
                    changeCurrentDateString(currentTimeStap);
                    mdata1_tv.setText(currentDateString);
                    changeData();
                }
            }
        });
        return view;
    }

    /**
     * 初始化时间参数
     */
    public void initDate() {
        // Order matters: the label is formatted from the timestamp computed just before.
        initTimeStap();
        changeCurrentDateString(currentTimeStap);
    }


    /**
     * 初始化currentTimeStap
     */
    public void initTimeStap() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Moves to the 1st of this month at local midnight; milliseconds are not cleared, but
        // dividing by 1000 drops them, so the 17th at 15:42:10.500 becomes the 1st at 00:00:00 in
        // whole seconds.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        currentTimeStap = calendar.getTime().getTime() / 1000;

        Log.d(TAG, "initTimeStap: " + currentTimeStap);
    }

    /**
     * 切换timestap的天数
     *
     * @param currentTimeStap
     * @param isNext
     */
    public void changeTimeStap(long currentTimeStap, boolean isNext) {
        // Moves one calendar month, from the first of a month to the first of the next or previous
        // month: from April 1 back to March 1.
        this.currentTimeStap = DateTools.addToTime(currentTimeStap, Calendar.MONTH, isNext ? 1 : -1);
    }

    /**
     * Formats currentTime (seconds, multiplied to milliseconds) with text_time_format5, stores it
     * in currentDateString and returns it; the next button's visibility is taken from the field
     * currentTimeStap, which every caller also passes as the argument.
     */
    public String changeCurrentDateString(Long currentTime) {

        if (StepUtil.isTimeEnd(currentTimeStap, 2)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        }
        return currentDateString = DateConvertUtils.convertUTCToUser(currentTime * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format5));
    }

    private void changeData() {
        // Reset to 31 zeroed slots before the query so no day data from the previous month
        // remains; updataView adds into these slots by day index.
        sleepDayInfoList.clear();
        for (int i = 0; i < 31; i++) {
            FD170SleepDayInfo sleepDayInfo = new FD170SleepDayInfo();
            // Slot i starts i days after the 1st, e.g. slot 2 starts at currentTimeStap + 172800.
            sleepDayInfo.setStartTime(currentTimeStap + i * 86400);
            sleepDayInfo.setAwakeRate(0);
            sleepDayInfo.setDeepRate(0);
            sleepDayInfo.setLightRate(0);
            sleepDayInfo.setTotalTime(0);
            sleepDayInfoList.add(sleepDayInfo);
        }
        // Requests the records for the year and month of currentTimeStap.
        sleepSummaryPresenter.getSleepMonthFromDB(0, SleepUtils.getCurrentYear(currentTimeStap), SleepUtils.getCurrentMonth(currentTimeStap));
        for (int i = 0; i < drawBottomMonthDays.length; i++) {
            drawBottomMonthDays[i] = SleepUtils.getCurrentMonth(currentTimeStap) + "/" + drawBottomDays[i];
        }
        sleepMonthView.setSleepTime(drawBottomMonthDays);
    }

    private void setTypeAngle() {
        // Each angle is the stage's share of totalTime, which includes awake time, so with data
        // the four angles add up to 360 degrees.
        sleepRateCircleView.setDeepSweepAngle(getTypeAngle(deepTime,totalTime));
        sleepRateCircleView.setShallowSweepAngle(getTypeAngle(lightTime,totalTime));
        sleepRateCircleView.setSoberSweepAngle(getTypeAngle(soberTime,totalTime));
        sleepRateCircleView.setSporadicSweepAngle(getTypeAngle(napTime,totalTime));
        sleepRateCircleView.invalidate();
    }

    /**
     * Code 0 gives low, 1 normal and any other value high, setting both colour and text of status
     * label id.
     */
    private void changeItemStatus(int id, int code) {
        if (code == 0) {
            itemStatusTv[id].setTextColor(getResources().getColor(R.color.colorSleepItemLow));
            itemStatusTv[id].setText(AppConfig.mContext.getResources().getString(R.string.text_low));
        } else if (code == 1) {
            itemStatusTv[id].setTextColor(getResources().getColor(R.color.colorSleepItemNormal));
            itemStatusTv[id].setText(AppConfig.mContext.getResources().getString(R.string.text_normal));
        } else {
            itemStatusTv[id].setTextColor(getResources().getColor(R.color.colorSleepItemHigh));
            itemStatusTv[id].setText(AppConfig.mContext.getResources().getString(R.string.text_high));

        }


    }

    /**
     * 更新item的内容
     *
     * @param count
     */
    private void changeItemData(int count) {
        // Averages are per record, with count being effectiveDay from changeBelowData; with zero
        // records the rates, awake count and breathing value all stay 0.
        int awakeData = 0;
        int breathData = 0;
        int hour = 0;
        int deepRate = 0;
        int lightRate = 0;
        if (count == 0) {
            hour = SleepUtils.getTimeHour(0);
        } else {

            // The hour band uses deep plus light plus nap per record, while item 0's text shows
            // only deep plus light per record.
            hour = SleepUtils.getTimeHour(totalTimeNoAwake / count);

            if (mSleepAtNightTotal>0){
                // Deep and light shares of night sleep, rounded half up to whole percent: deep 90
                // and light 210 give 30 and 70; the check keeps both 0 when night sleep is zero.
                deepRate = new BigDecimal((float) deepTime / mSleepAtNightTotal * 100).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                lightRate = new BigDecimal((float) lightTime / mSleepAtNightTotal * 100).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            }


            // The cast binds to awakeNum before dividing, so this is integer division: 7 wakings
            // over 3 records gives 2.
            awakeData = (int) awakeNum / count;
            breathData = (int) breath / count;
        }
//睡眠时常
        if (hour >= 0 && hour < 6) {
            // Under 6 hours rates low, 6 to 9 normal, 10 or more high.
            changeItemStatus(0, 0);
        } else if (hour >= 6 && hour < 10) {
            changeItemStatus(0, 1);
        } else {
            changeItemStatus(0, 2);
        }

        if (count == 0) {
            itemContentTv[0].setText(AppConfig.mContext.getResources().getString(R.string.text_ave_night_sleep) + " " + SleepUtils.getSleepTime(0));
        } else {
            itemContentTv[0].setText(AppConfig.mContext.getResources().getString(R.string.text_ave_night_sleep) + " " + SleepUtils.getSleepTime( mSleepAtNightTotal/count));
        }
//睡眠深达百分比
        if (deepRate >= 0 && deepRate < 20) {
            // A deep share below 20 rates low, 20 to 60 normal, above 60 high; the 30 from the
            // example rates normal.
            changeItemStatus(1, 0);
        } else if (deepRate >= 20 && deepRate <= 60) {
            changeItemStatus(1, 1);
        } else {
            changeItemStatus(1, 2);
        }

        itemContentTv[1].setText(AppConfig.mContext.getResources().getString(R.string.text_ave_deep_rate) + " " + deepRate + "%");
//睡眠浅达百分比
        if (lightRate >= 0 && lightRate < 55) {
            // The light share rates only normal below 55 or high from 55 up, never low; 70 rates
            // high.
            changeItemStatus(2, 1);
        } else {
            changeItemStatus(2, 2);
        }

        itemContentTv[2].setText(AppConfig.mContext.getResources().getString(R.string.text_ave_light_rate) + " " + lightRate + "%");
//夜间清醒次数
        if (awakeData == 0) {
            // No wakings rates low, one or two normal, three or more high.
            changeItemStatus(3, 0);
        } else if (awakeData >= 1 && awakeData <= 2) {

            changeItemStatus(3, 1);
        } else {
            changeItemStatus(3, 2);
        }
        itemContentTv[3].setText(AppConfig.mContext.getResources().getString(R.string.text_ave_awake_num) + " " + awakeData + AppConfig.mContext.getResources().getString(R.string.text_ci));
//每晚辅助呼吸质量
        if (breathData >= 0 && breathData < 70) {
            // A breathing value below 70 rates low and 70 or more normal; there is no high band.
            changeItemStatus(4, 0);
        } else {
            changeItemStatus(4, 1);
        }

        itemContentTv[4].setText(AppConfig.mContext.getResources().getString(R.string.text_ave_bre_value) + " " + breathData);
    }


    /**
     * ItemView的初始化
     */
    private void initItem(View view) {
        // These five arrays are parallel by index: item view, value prefix, reference text and
        // detail activity.
        int[] viewId = {R.id.sleep_item_ave_night_sleep, R.id.sleep_item_ave_deep_sleep,
                R.id.sleep_item_ave_shallow_sleep, R.id.sleep_item_ave_sober, R.id.sleep_item_ave_breathe_quality};
        String[] contentTexts = {AppConfig.mContext.getResources().getString(R.string.text_ave_night_sleep), AppConfig.mContext.getResources().getString(R.string.text_ave_deep_rate),
                AppConfig.mContext.getResources().getString(R.string.text_ave_light_rate), AppConfig.mContext.getResources().getString(R.string.text_ave_awake_num),
                AppConfig.mContext.getResources().getString(R.string.text_ave_bre_value)};
        String[] ItemReferenceTexts = {AppConfig.mContext.getResources().getString(R.string.activity_sleep_night_tv1), AppConfig.mContext.getResources().getString(R.string.activity_sleep_deep_tv1),
                AppConfig.mContext.getResources().getString(R.string.activity_sleep_shallow_tv1), AppConfig.mContext.getResources().getString(R.string.activity_sleep_sober_tv1),
                AppConfig.mContext.getResources().getString(R.string.activity_sleep_breath_tv1)};
        Class activitys[] = {FD170SleepNightActivity.class, FD170SleepDeepActivity.class, FD170SleepShallowActivity.class,
                FD170SleepSoberActivity.class, FD170SleepBreathActivity.class};
        for (int i = 0; i < 5; i++) {
            View item = view.findViewById(viewId[i]);
            final int finalI = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Fields are read at click time, so the extras reflect the month last loaded
                    // by updataView.
                    Intent intent = new Intent(getActivity(), activitys[finalI]);
                    Bundle bundle = new Bundle();

                    // With no records every value is 0 and sleepAtNightTotal is not added;
                    // otherwise each is a month sum divided by the record count.
                    if (effectiveDay == 0) {
                        bundle.putLong("totalTime", 0);
                        bundle.putLong("deepTime", 0);
                        bundle.putLong("lightTime", 0);
                        bundle.putLong("soberTime", 0);
                        bundle.putLong("sleepScore", 0);
                        bundle.putLong("awakeNum", 0);
                        bundle.putLong("breath", 0);
                    } else {
                        // The totalTime extra carries deep plus light per record, the same value
                        // as sleepAtNightTotal, not the totalTime field.
                        bundle.putLong("totalTime", mSleepAtNightTotal / effectiveDay);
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
            TextView itemContent = item.findViewById(R.id.sleep_item_ave);
            // Kept so changeItemData can overwrite the label with the computed average.
            itemContentTv[i] = itemContent;
            itemContent.setText(contentTexts[i]);
            TextView itemReference = item.findViewById(R.id.sleep_item_reference_value);
            itemReference.setText(ItemReferenceTexts[i]);
            itemStatusTv[i] = item.findViewById(R.id.sleep_item_status);
        }
    }


    /**
     * 更新下面分数相关数据
     *
     * @param count
     */
    private void changeBelowData(int count) {
        // Average score per record, or 0 when there are none.
        if (count == 0) {
            sleepAveTv.setText("0" + AppConfig.mContext.getResources().getString(R.string.text_min));
        } else {
            sleepAveTv.setText(sleepScore / count + AppConfig.mContext.getResources().getString(R.string.text_min));
        }
        socreDetailTv.setText(AppConfig.mContext.getResources().getString(R.string.text_month_ave_sleep) + "0" + AppConfig.mContext.getResources().getString(R.string.text_hours) + "0" + AppConfig.mContext.getResources().getString(R.string.text_min) + "，" + AppConfig.mContext.getResources().getString(R.string.text_keep));
        // Ring first, then stage totals, then rated items; all read the fields updataView has just
        // set.
        setTypeAngle();
        changeTypeData(count);
        changeItemData(count);
    }

    private void changeTypeData(int count) {
        if (count == 0) {
            deepTimeTv.setText(SleepUtils.getSleepTime(0));
            lightTimeTv.setText(SleepUtils.getSleepTime(0));
            // The awake row shows the month's waking count with the times suffix, not awake time.
            soberTimeTv.setText(awakeNum + getResources().getString(R.string.text_ci));
            napTimeTv.setText(SleepUtils.getSleepTime(0));
            avaNapTimeTv.setText(SleepUtils.getSleepTime(0));
        } else {
            // Month totals, except the nap average, which divides by effectiveDay; since the only
            // caller passes effectiveDay, the non-zero branch is taken here.
            deepTimeTv.setText(SleepUtils.getSleepTime(deepTime));
            lightTimeTv.setText(SleepUtils.getSleepTime(lightTime));
            soberTimeTv.setText(awakeNum + getResources().getString(R.string.text_ci));
            napTimeTv.setText(SleepUtils.getSleepTime(napTime));
            if (effectiveDay != 0) {
                avaNapTimeTv.setText(SleepUtils.getSleepTime(napTime / effectiveDay));
            } else {
                avaNapTimeTv.setText(SleepUtils.getSleepTime(napTime));
            }
        }
    }


    /**
     * Returns part's share of a full circle in degrees, or 0 when total is 0 instead of NaN or
     * infinity; part * 360 is done in long arithmetic before the float division, e.g. 90 of 360
     * gives 90.0.
     */
    private float getTypeAngle(long part, long total) {
        float angle = 0;
        if (total != 0) {
            angle = (float) (part * 360) / total;
        }

        return angle;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // The previous month has no limit; the next month is blocked by the same isTimeEnd check
        // that sets the button's visibility.
        if (id == R.id.last_step_ib) {
            changeTimeStap(currentTimeStap, false);
            changeCurrentDateString(currentTimeStap);
            mdata1_tv.setText(currentDateString);
            changeData();
        } else if (id == R.id.next_step_ib) {
            if (!StepUtil.isTimeEnd(currentTimeStap, 2)) {
                changeTimeStap(currentTimeStap, true);
                changeCurrentDateString(currentTimeStap);
                mdata1_tv.setText(currentDateString);
                changeData();
            }
        } else if (id == R.id.activity_sleep_rl_hrv) {
            startActivity(new Intent(getActivity(), FD170HrvActivity.class));
        }

    }

    @Override
    public void showLoading(int fromType, Object... objects) {

    }

    @Override
    public void hideLoading(int fromType, Object... objects) {

    }

    @Override
    public void mPosition(int i) {
        // The chart has 31 slots, so indices past the month's last day show "--" instead of a date
        // in the next month, e.g. slots 28 to 30 in a 28-day month.
        if (i < SleepUtils.getDaysOfMonth(currentTimeStap)) {
            mdata2_tv.setText(DateConvertUtils.convertUTCToUser((currentTimeStap + i * 86400) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format2)));
        } else {
            mdata2_tv.setText("--");
        }
        // Hours and minutes come from the slot's summed stage time; empty days read the zero total
        // set in changeData.
        long totalTime = sleepDayInfoList.get(i).getTotalTime();
        int currentHours = SleepUtils.getTimeHour(totalTime);
        int currentMinute = SleepUtils.getTimeMin(totalTime);
        mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, String.valueOf(currentHours), AppConfig.mContext.getResources().getString(R.string.text_hours)));
        mdata3_tv.append(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, String.valueOf(currentMinute), AppConfig.mContext.getResources().getString(R.string.text_min)));

    }

    @Override
    public void updataView(int what, long arg1, BaseInfo baseInfo, Collection<? extends BaseInfo> collection, Object... obj) {
        // Every sum is reset first, since each delivery replaces the whole month.
        deepTime = 0;
        lightTime = 0;
        soberTime = 0;
        napTime = 0;
        totalTime = 0;
        totalTimeNoAwake = 0;
        mSleepAtNightTotal = 0;
        awakeNum = 0;
        breath = 0;
        sleepScore = 0;
        maxData = 0;
        List<SleepSummaryInfo> list = (List<SleepSummaryInfo>) collection;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                long currentStartTime = list.get(i).getBt_time();
                // Day slot from the record's start time: a record 2 days and 5 hours after the 1st
                // gives (172800 + 18000) / 86400 = 2. Stages add onto what the slot holds, so
                // several records on one day sum into one bar.
                int currentIndex = (int) ((currentStartTime - currentTimeStap) / 86400);
                long awake = list.get(i).getAwake() + sleepDayInfoList.get(currentIndex).getAwake();
                long deep = list.get(i).getDeep() + sleepDayInfoList.get(currentIndex).getDeep();
                long light = list.get(i).getLight() + sleepDayInfoList.get(currentIndex).getLight();
                long nap = list.get(i).getSporadic() + sleepDayInfoList.get(currentIndex).getNap();
                sleepDayInfoList.get(currentIndex).setAwake(awake);
                sleepDayInfoList.get(currentIndex).setDeep(deep);
                sleepDayInfoList.get(currentIndex).setLight(light);
                sleepDayInfoList.get(currentIndex).setNap(nap);
                // The day total includes awake time and naps; the largest becomes maxData.
                long maxTime = deep + light + nap + awake;
                if (maxData < maxTime) {
                    maxData = maxTime;
                }
                sleepDayInfoList.get(currentIndex).setTotalTime(maxTime);
            }
            // A second pass is needed because rates divide by maxData, which is final only after
            // the first pass.
            for (int j = 0; j < list.size(); j++) {
                long currentStartTime = list.get(j).getBt_time();

                int currentIndex = (int) ((currentStartTime - currentTimeStap) / 86400);

                // Rates are fractions of the fullest day, e.g. maxData 500 and 200 deep give 0.4,
                // so the fullest day's four rates add up to 1.
                sleepDayInfoList.get(currentIndex).setLightRate((float) sleepDayInfoList.get(currentIndex).getLight() / maxData);
                sleepDayInfoList.get(currentIndex).setDeepRate((float) sleepDayInfoList.get(currentIndex).getDeep() / maxData);
                sleepDayInfoList.get(currentIndex).setAwakeRate((float) sleepDayInfoList.get(currentIndex).getAwake() / maxData);
                sleepDayInfoList.get(currentIndex).setNapRate((float) sleepDayInfoList.get(currentIndex).getNap() / maxData);
                sleepDayInfoList.get(currentIndex).setTotalTime(sleepDayInfoList.get(currentIndex).getTotalTime());
                // Month totals add each record's own values, not the slot sums, so nothing is
                // counted twice.
                soberTime += list.get(j).getAwake();
                deepTime += list.get(j).getDeep();
                lightTime += list.get(j).getLight();
                napTime += list.get(j).getSporadic();
                awakeNum += list.get(j).getAwakeNum();
                breath += list.get(j).getAvgBreath();
                // The last record's day becomes the chart's initial index.
                if (j == list.size() - 1) {
                    sleepMonthView.setInitIndex(currentIndex);
                }
            }
            // totalTime feeds the ring, totalTimeNoAwake the hour band, and mSleepAtNightTotal the
            // stage percentages, item 0 and the detail extras.
            totalTime = soberTime + deepTime + lightTime + napTime;
            totalTimeNoAwake = deepTime + lightTime + napTime;
            mSleepAtNightTotal = deepTime + lightTime;
            sleepMonthView.setLineVisibility(true);
            noDataView(true);
            mLinearLayoutMsg.setVisibility(View.VISIBLE);
        } else {
            sleepMonthView.setLineVisibility(false);
            noDataView(false);
            mLinearLayoutMsg.setVisibility(View.GONE);
        }
        // Passed even when empty, so the chart shows the zeroed slots from changeData.
        sleepMonthView.setSleepDayInfoList(sleepDayInfoList);
        sleepMonthView.invalidate();

        if (list != null && list.size() > 0) {
            effectiveDay = list.size();
        } else {
            effectiveDay = 0;
        }
        changeBelowData(effectiveDay);

    }

    /**
     * true shows the detail texts and enables sliding on the chart; false hides them behind the
     * no-data text and disables sliding.
     */
    private void noDataView(boolean isVisibility) {
        if (isVisibility) {
            sleepMonthView.set_slide(true);
            mLinearLayoutMsg.setVisibility(View.VISIBLE);
            mNoDataTv.setVisibility(View.GONE);
            mdata2_tv.setVisibility(View.VISIBLE);
            mdata3_tv.setVisibility(View.VISIBLE);
            sleep_month_tips_li.setVisibility(View.VISIBLE);
        } else {
            sleepMonthView.set_slide(false);
            mNoDataTv.setVisibility(View.VISIBLE);
            mdata2_tv.setVisibility(View.INVISIBLE);
            mdata3_tv.setVisibility(View.INVISIBLE);
            sleep_month_tips_li.setVisibility(View.INVISIBLE);
            mLinearLayoutMsg.setVisibility(View.GONE);
        }
    }
}
