/*
 * Shows the sleep record for one selected day. onCreateView binds the views, resolves the day from
 * the arguments or today's local midnight, and asks FD170SleepPresenter for that day. updataView
 * receives the SleepPeriodInfo result, sums the deep, light, awake and nap durations, and turns
 * each chart segment into start and stop fractions of a span that includes the gaps between
 * segments. It then refreshes the ring angles, the texts and five rated items. Buttons and swipes
 * reported by the chart move the day by one and reload it, and the item, nap, HRV and share
 * screens get the current totals as extras.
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
import com.zensatix.fd170.business.entity.SleepChartViewData;
import com.zensatix.fd170.business.entity.SleepPeriodInfo;
import com.zensatix.fd170.business.presenters.FD170SleepPresenter;
import com.zensatix.fd170.business.presenters.FD170SleepSummaryPresenter;
import com.zensatix.fd170.sleep.FD170HrvActivity;
import com.zensatix.fd170.sleep.FD170SleepBreathActivity;
import com.zensatix.fd170.sleep.FD170SleepDayShareActivity;
import com.zensatix.fd170.sleep.FD170SleepDeepActivity;
import com.zensatix.fd170.sleep.FD170SleepNightActivity;
import com.zensatix.fd170.sleep.FD170SleepShallowActivity;
import com.zensatix.fd170.sleep.FD170SleepSoberActivity;
import com.zensatix.fd170.sleep.FD170SleepSporadicNapsActivity;
import com.zensatix.fd170.sleep.view.FD170SleepDayView;
import com.zensatix.fd170.sleep.view.FD170SleepRateCircleView;
import com.zensatix.fd170.sleep.view.emtity.FD170SleepDayPart;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Chart touch positions arrive through mPosition, and presenter results through updataView.
 */
public class FD170SleepDayFragment extends BaseFragment implements FD170SleepDayView.onTouchCallBack, ViewListCallback {
    private static final String TAG = "SleepDayFragment";

    private int timeIntervalNum = 1440; //时间段个数
    private TextView totalTimeTv;
    private TextView scoreTv;
    private TextView deepTimeTv;
    private TextView lightTimeTv;
    private TextView soberTimeTv;
    private TextView socreDetailTv;
    private TextView sporadicTimeTv;
    private FD170SleepDayView sleepDayView;
    private FD170SleepRateCircleView sleepRateCircleView;
    private TextView napTimeTv;
    /**
     * Formatted label of the shown day, rewritten by changeCurrentDateString before each reload
     * and copied into mdata1_tv.
     */
    String currentDateString = null;
    private LinearLayout mLinearLayoutMsg;
    private View view;
    private TextView mNoDataTv;
    private LinearLayout sleep_day_tips_li;


    /**
     * The shown day as Unix seconds at local midnight; every load, navigation step, share and nap
     * screen uses it.
     */
    private long currentTimeStap =0;
    /**
     * Chart origin in Unix seconds. It is four hours before currentTimeStap (20:00 the evening
     * before) until data arrives, then the start of the first segment. Every segment rate is
     * measured from it.
     */
    private long viewStartTimeStap=0;

    /**
     * Five slots indexed 0 night total, 1 deep, 2 light, 3 awake count and 4 breath, filled by
     * initItem in that order; changeItemStatus and changeItemData use the same indices.
     */
    private TextView[] itemStatusTv = new TextView[5];
    private TextView[] itemContentTv = new TextView[5];

    //1、总睡眠时长
    long totalTimeNoAwake = 0;
    /**
     * Deep plus light only, so naps and awake time are left out. This is the base for the deep and
     * light percentages and for the night-total texts.
     */
    long mSleepAtNightTotal = 0;
    //2、总时长（含清醒）
    long totalTime = 0;
    //3、总占比时间
    long drawTotalTime = 0;

    // 4、深睡时间
    long deepTime = 0;
    //5、浅睡时间
    long lightTime = 0;
    //6、中间觉醒时间
    long soberTime = 0;
    //7、小睡时间
    long napTime = 0;
    //8、睡眠得分
    long sleepScore = 0;
    //9、觉醒次数
    long awakeNum = 0;
    //10、呼吸质量
    long breath = 0;

    /**
     * One part per kept segment, built in updataView, holding its type and its start and stop as
     * fractions of drawTotalTime. The same list instance goes to the chart view and to the share
     * screen.
     */
    private List<FD170SleepDayPart> sleepDayPartList = new ArrayList<>();

    /**
     * Segments of the shown day as returned by the model; mPosition indexes it with positions
     * reported by the chart.
     */
    private List<SleepChartViewData> chartList = new ArrayList<>();

    //睡眠接口相关
    private FD170SleepPresenter sleepPresenter;
    /**
     * Request id passed to getSleepFromDB and matched in updataView; responses carrying other ids
     * are ignored there.
     */
    private int GET_DETAIL_INFO = 23101;
    private int GET_ONEDAY_INFO = 23102;

    //xTime信息
    private String[] normalsleepTime = new String[]{"20:00", "02:00", "08:00", "14:00", "20:00"};
    /**
     * Month/day labels for the first and last drawn instants, kept for share().
     */
    private String startDrawDate;
    private String stopDrawDate;
    private FD170SleepSummaryPresenter sleepSummaryPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned first because changeCurrentDateString, reached through initDate, looks up the
        // next button through this field.
        view = inflater.inflate(R.layout.fd170_fragment_sleep_day, null);
        // The fragment itself is the callback, so the results of the load arrive in updataView.
        sleepPresenter = new FD170SleepPresenter(getActivity(), this);
        sleepSummaryPresenter = new FD170SleepSummaryPresenter(getActivity(),this);
        totalTimeTv = (TextView) view.findViewById(R.id.activity_sleep_tv_total_sleep_data);
        scoreTv = (TextView) view.findViewById(R.id.score_tv);
        socreDetailTv = (TextView) view.findViewById(R.id.score_detail_tv);
        deepTimeTv = (TextView) view.findViewById(R.id.tv_chart_deep_sleep_data);
        lightTimeTv = (TextView) view.findViewById(R.id.tv_chart_shallow_sleep_data);
        soberTimeTv = (TextView) view.findViewById(R.id.tv_chart_sober_data);
        napTimeTv = (TextView) view.findViewById(R.id.tv_chart_sober_nap);
        sporadicTimeTv = (TextView) view.findViewById(R.id.activity_sleep_tv_sporadic_naps_data);
        mNoDataTv = (TextView) view.findViewById(R.id.sleep_no_data);
        mLinearLayoutMsg = (LinearLayout) view.findViewById(R.id.fd170_sleep_day_li_msg);
        sleep_day_tips_li = (LinearLayout) view.findViewById(R.id.sleep_day_tips_li);

        view.findViewById(R.id.activity_sleep_rl_hrv).setOnClickListener(this);
        view.findViewById(R.id.activity_sleep_rl_sporadic_naps).setOnClickListener(this);
        initLayoutMdata(view);
        sleepDayView = (FD170SleepDayView) view.findViewById(R.id.sleep_day_view);
        sleepDayView.setOnTouchCallBack(this);
        sleepRateCircleView = (FD170SleepRateCircleView) view.findViewById(R.id.sleep_rate_circle_view);
        // Until the first response, the ring is drawn as a full shallow arc. changeBelowData
        // replaces these angles after every response.
        sleepRateCircleView.setShallowSweepAngle(360);
        sleepRateCircleView.setSoberSweepAngle(0);
        sleepRateCircleView.setDeepSweepAngle(0);
        sleepRateCircleView.setSporadicSweepAngle(0);
        // initItem has to run before any response, because changeItemData writes into the arrays
        // it fills.
        initItem(view);
        // Resolve the day, show its label and request its data; the chart and the texts are filled
        // later, when updataView is called.
        initDate();
        mdata1_tv.setText(currentDateString);
        changeData();
        sleepDayView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int direction) {
                Log.d(TAG, "touchDirection: "+direction);
                // Direction 0 moves to the next day, but only while StepUtil.isTimeEnd does not
                // report the shown day as the end. Any other value moves back a day with no limit.
                // Both steps mirror the next and last buttons in onClick.
                if (direction==0){
                    if (!StepUtil.isTimeEnd(currentTimeStap,0)) {
                        changeTimeStap(+1);
                        changeCurrentDateString(currentTimeStap);
                        mdata1_tv.setText(currentDateString);
                        changeData();
                    }
                }else {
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
     * A positive "timestamp" argument, in Unix seconds, picks the day. A missing bundle, a missing
     * key or zero falls back to today's local midnight. Example: a timestamp at 00:00 puts the
     * chart origin at 20:00 the previous evening.
     */
    public void initDate() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.getLong("timestamp") > 0) {
            currentTimeStap = bundle.getLong("timestamp");
            viewStartTimeStap=currentTimeStap-4*60*60;//开始绘制时间
        } else {
            initTimeStap();
        }
        changeCurrentDateString(currentTimeStap);
    }

    /**
     * Clears the hour, minute and second of the current local time. Milliseconds are not cleared,
     * but the integer division by 1000 drops them, so the result is whole seconds at local
     * midnight.
     */
    public void initTimeStap(){
        Calendar calendar=Calendar.getInstance();
        Date date=new Date();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        Date dateStap=calendar.getTime();
        currentTimeStap=dateStap.getTime()/1000;
        viewStartTimeStap=currentTimeStap-4*60*60;//开始绘制时间
        Log.d(TAG, "initTimeStap: "+currentTimeStap);
    }

    /**
     * direction is +1 or -1 and moves the day by one calendar day, so local midnight is kept. The
     * chart origin moves with it.
     */
    public void changeTimeStap(int direction){
        currentTimeStap = DateTools.addToTime(currentTimeStap, Calendar.DAY_OF_MONTH, direction);
        viewStartTimeStap=currentTimeStap-4*60*60;//开始绘制时间
    }

    /**
     * Shows the next-day button only when StepUtil.isTimeEnd(currentTimeStap, 0) is false, the
     * same test the forward steps use. It then formats timestap, scaled to milliseconds, with the
     * text_time_format1 resource. The button test reads the field and not the argument, so callers
     * pass currentTimeStap.
     */
    public String changeCurrentDateString(Long timestap) {
        if (!StepUtil.isTimeEnd(currentTimeStap, 0)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        }
        currentDateString = DateConvertUtils.convertUTCToUser(timestap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format1));
        return currentDateString;
    }

    /**
     * Only starts the load; the result comes back in updataView tagged with GET_DETAIL_INFO.
     */
    private void changeData() {
        sleepPresenter.getSleepFromDB(GET_DETAIL_INFO,currentTimeStap);
    }

    /**
     * Passes the values of the last response. totalTime here includes awake time, while the item
     * screens get totalTimeNoAwake under the same key. xTime holds the five default labels or the
     * two data labels, depending on the last response.
     */
    public void share() {
        Intent intent = new Intent(getActivity(), FD170SleepDayShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("currentTimeStap", currentTimeStap);
        bundle.putLong("totalTime", totalTime);
        bundle.putLong("deepTime", deepTime);
        bundle.putLong("lightTime", lightTime);
        bundle.putLong("soberTime", soberTime);
        bundle.putLong("awakeNum", awakeNum);
        bundle.putLong("napTime", napTime);
        bundle.putStringArray("xTime", normalsleepTime);
        bundle.putParcelableArrayList("sleepDayParts", (ArrayList) sleepDayPartList);
        bundle.putString("startDrawDate", startDrawDate);
        bundle.putString("stopDrawDate", stopDrawDate);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Two-digit day of month of a Unix-seconds value in the device's default time zone; the 5th
     * gives "05".
     */
    public String getCurrentDayOfMonth(long timestap) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestap * 1000);
        int day = cal.get(Calendar.DATE);
        if (day < 10) {
            return "0" + day;
        } else {
            return String.valueOf(day);
        }
    }

    /**
     * Calendar.MONTH counts from 0, hence the +1, so January gives "01".
     */
    public String getCurrentMonth(long timestap) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestap * 1000);
        int mon = cal.get(Calendar.MONTH);
        mon += 1;
        if (mon < 10) {
            return "0" + mon;
        } else {
            return String.valueOf(mon);
        }
    }

    /**
     * Two-digit 24-hour hour of a Unix-seconds value; it is paired with getCurrentMin to build the
     * HH:mm labels.
     */
    public String getCurrentHour(long timestap) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestap * 1000);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if (hour < 10) {
            return "0" + hour;
        } else {
            return String.valueOf(hour);
        }
    }

    public String getCurrentMin(long timestap) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestap * 1000);
        int min = cal.get(Calendar.MINUTE);
        if (min < 10) {
            return "0" + min;
        } else {
            return String.valueOf(min);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Each arc is its share of totalTime, which includes awake and nap time. The four angles add
     * up to 360 when totalTime is non-zero, and are all 0 when it is zero.
     */
    private void setTypeAngle() {
        sleepRateCircleView.setDeepSweepAngle(getTypeAngle(deepTime, totalTime));
        sleepRateCircleView.setShallowSweepAngle(getTypeAngle(lightTime, totalTime));
        sleepRateCircleView.setSoberSweepAngle(getTypeAngle(soberTime, totalTime));
        sleepRateCircleView.setSporadicSweepAngle(getTypeAngle(napTime, totalTime));
        sleepRateCircleView.invalidate();
    }

    /**
     * Status 0 is low, 1 is normal and any other value is high; index selects one of the five
     * items.
     */
    private void changeItemStatus(int index, int status) {
        if (status == 0) {
            itemStatusTv[index].setTextColor(getResources().getColor(R.color.colorSleepItemLow));
            itemStatusTv[index].setText(AppConfig.mContext.getResources().getString(R.string.text_low));
        } else if (status == 1) {
            itemStatusTv[index].setTextColor(getResources().getColor(R.color.colorSleepItemNormal));
            itemStatusTv[index].setText(AppConfig.mContext.getResources().getString(R.string.text_normal));
        } else {
            itemStatusTv[index].setTextColor(getResources().getColor(R.color.colorSleepItemHigh));
            itemStatusTv[index].setText(AppConfig.mContext.getResources().getString(R.string.text_high));
        }
    }


    /**
     * The hours status uses totalTime, awake time included: under 6 is low, 6 to 9 is normal,
     * anything else is high. The text beside it shows mSleepAtNightTotal instead.
     */
    private void changeItemData() {
        int hour = SleepUtils.getTimeHour(totalTime);
        if (hour >= 0 && hour < 6) {
            changeItemStatus(0, 0);
        } else if (hour >= 6 && hour < 10) {
            changeItemStatus(0, 1);
        } else {
            changeItemStatus(0, 2);
        }
        itemContentTv[0].setText(AppConfig.mContext.getResources().getString(R.string.activity_sleep_night_title) + " " + SleepUtils.getSleepTime(mSleepAtNightTotal));

        // Items 1 to 4 and the total and nap texts are written for every response.
        int deepSleepRate = 0;
        int lightSleepRate=0;

        // Percentages are of deep plus light sleep, rounded half up, and both stay 0 when there is
        // no night total. Example: deepTime 100 and mSleepAtNightTotal 300 give 33.33, shown as
        // 33% and rated normal (20 to 60).
        if (mSleepAtNightTotal>0){
            deepSleepRate = new BigDecimal((float) deepTime / mSleepAtNightTotal * 100).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            lightSleepRate =new BigDecimal((float)lightTime/mSleepAtNightTotal*100).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        }


        if (deepSleepRate >= 0 && deepSleepRate < 20) {
            changeItemStatus(1, 0);
        } else if (deepSleepRate >= 20 && deepSleepRate <= 60) {
            changeItemStatus(1, 1);
        } else {
            changeItemStatus(1, 2);
        }
        itemContentTv[1].setText(AppConfig.mContext.getResources().getString(R.string.activity_sleep_deep_title) + " " + deepSleepRate + "%");

        // Light sleep is never rated low: under 55% is normal and anything else is high.
        if (lightSleepRate >= 0 && lightSleepRate < 55) {
            changeItemStatus(2, 1);
        } else {
            changeItemStatus(2, 2);
        }
        itemContentTv[2].setText(AppConfig.mContext.getResources().getString(R.string.activity_sleep_shallow_title) + " " + lightSleepRate + "%");

        // awakeNum counts the awake segments kept in updataView: 0 is low, 1 or 2 is normal, 3 or
        // more is high.
        int num = (int) awakeNum;
        if (num >= 0 && num < 1) {
            changeItemStatus(3, 0);
        } else if (num >= 1 && num <= 2) {
            changeItemStatus(3, 1);
        } else {
            changeItemStatus(3, 2);
        }
        itemContentTv[3].setText(AppConfig.mContext.getResources().getString(R.string.activity_sleep_sober_title) + " " + num + AppConfig.mContext.getResources().getString(R.string.text_ci));

        // Breath below 12 is low, above 24 is high, and 12 to 24 is normal.
        int b = (int)breath;
        if (b < 12) {
            changeItemStatus(4, 0);
        } else if (b > 24) {
            changeItemStatus(4, 2);
        } else {
            changeItemStatus(4, 1);
        }
        itemContentTv[4].setText(AppConfig.mContext.getResources().getString(R.string.activity_sleep_breath_title) + " " + b);

        // Both totals written here leave awake time out.
        sporadicTimeTv.setText(SleepUtils.getSleepTime(napTime));
        totalTimeTv.setText(SleepUtils.getSleepTime(totalTimeNoAwake));
    }

    /**
     * The awake field shows the count of awake segments, not soberTime.
     */
    private void changeTypeData() {
        deepTimeTv.setText(SleepUtils.getSleepTime(deepTime));
        lightTimeTv.setText(SleepUtils.getSleepTime(lightTime));
        soberTimeTv.setText(awakeNum + getResources().getString(R.string.text_ci));
        napTimeTv.setText(SleepUtils.getSleepTime(napTime));
    }

    /**
     * Seconds to whole hours; 5400 gives 1. Used for segment lengths taken from chart timestamps.
     */
    private int getTimeHour2(long time) {
        return (int) (time / 60 / 60);
    }

    /**
     * Minutes left over after whole hours; 5400 gives 30.
     */
    private int getTimeMin2(long time) {
        return (int) (time % 3600 / 60);
    }


    /**
     * Runs after every GET_DETAIL_INFO response, with or without data, so the zeroed values also
     * clear the previous day's texts and ring.
     */
    private void changeBelowData() {
        scoreTv.setText(sleepScore + AppConfig.mContext.getResources().getString(R.string.text_min));
        socreDetailTv.setText(AppConfig.mContext.getResources().getString(R.string.text_sleep_time) + SleepUtils.getSleepTime(totalTimeNoAwake) + "，" + AppConfig.mContext.getResources().getString(R.string.text_keep));
        setTypeAngle();
        changeTypeData();
        changeItemData();
    }

    /**
     * The item ids, titles, reference texts and target activities are parallel arrays indexed 0 to
     * 4. Slot i of itemContentTv and itemStatusTv is filled from item i.
     */
    private void initItem(View view) {
        int[] item = new int[]{R.id.sleep_item_night_sleep, R.id.sleep_item_deep_sleep, R.id.sleep_item_shallow_sleep, R.id.sleep_item_sober, R.id.sleep_item_breathe_quality};
        String[] title = new String[]{AppConfig.mContext.getResources().getString(R.string.activity_sleep_night_title), AppConfig.mContext.getResources().getString(R.string.activity_sleep_deep_title), AppConfig.mContext.getResources().getString(R.string.activity_sleep_shallow_title), AppConfig.mContext.getResources().getString(R.string.activity_sleep_sober_title), AppConfig.mContext.getResources().getString(R.string.text_ave_bre_value)};
        String[] reference = new String[]{AppConfig.mContext.getResources().getString(R.string.activity_sleep_night_tv1), AppConfig.mContext.getResources().getString(R.string.activity_sleep_deep_tv1), AppConfig.mContext.getResources().getString(R.string.activity_sleep_shallow_tv1)
                , AppConfig.mContext.getResources().getString(R.string.activity_sleep_sober_tv1), AppConfig.mContext.getResources().getString(R.string.activity_sleep_breath_tv1)};

        final Class[] activitys = new Class[]{FD170SleepNightActivity.class, FD170SleepDeepActivity.class, FD170SleepShallowActivity.class, FD170SleepSoberActivity.class, FD170SleepBreathActivity.class};
        for (int i = 0; i < 5; i++) {
            View itemView = view.findViewById(item[i]);
            // Final copy of the index for the listener. The listener reads the fields at click
            // time, so the opened screen gets the values of the latest response.
            final int tempI = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), activitys[tempI]);
                    Bundle bundle = new Bundle();
                    bundle.putLong("totalTime", totalTimeNoAwake);
                    bundle.putLong("deepTime", deepTime);
                    bundle.putLong("lightTime", lightTime);
                    bundle.putLong("soberTime", soberTime);
                    bundle.putLong("sleepScore", sleepScore);
                    bundle.putLong("awakeNum", awakeNum);
                    bundle.putLong("breath", breath);
                    bundle.putLong("sleepAtNightTotal",mSleepAtNightTotal);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            TextView contentTv = (TextView) itemView.findViewById(R.id.sleep_item_ave);
            itemContentTv[i] = contentTv;
            contentTv.setText(title[i]);
            TextView referenceTv = (TextView) itemView.findViewById(R.id.sleep_item_reference_value);
            referenceTv.setText(reference[i]);
            itemStatusTv[i] = (TextView) itemView.findViewById(R.id.sleep_item_status);
        }
    }

    @Override
    public void showLoading(int requestId, Object... params) {

    }

    @Override
    public void hideLoading(int requestId, Object... params) {

    }

    /**
     * super.onClick runs first for every click. The last and next buttons repeat the swipe steps,
     * with the same end-of-range guard on next.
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
            //跳转到前一天数据
        } else if (id == R.id.next_step_ib) {
            if (!StepUtil.isTimeEnd(currentTimeStap, 0)) {
                changeTimeStap(+1);
                changeCurrentDateString(currentTimeStap);
                mdata1_tv.setText(currentDateString);
                changeData();
                //跳转到后一天数据
            }
        } else if (id == R.id.activity_sleep_rl_hrv) {
            Intent intent = new Intent(getActivity(), FD170HrvActivity.class);
            startActivity(intent);
        } else if (id == R.id.activity_sleep_rl_sporadic_naps) {
            Intent intent = new Intent(getActivity(), FD170SleepSporadicNapsActivity.class);
            // totalTime here includes awake time.
            intent.putExtra("totalTime",totalTime);
            intent.putExtra("napTime",napTime);
            intent.putExtra("currentTimeStap",currentTimeStap);
            startActivity(intent);
        }
    }

    /**
     * -1 shows the night total (deep plus light). Any other value is an index into chartList,
     * shown as that segment's time range, type name and length.
     */
    @Override
    public void mPosition(int position) {
        if (position==-1){
            mdata2_tv.setText(AppConfig.mContext.getResources().getString(R.string.activity_sleep_night_title));
            mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, String.valueOf(SleepUtils.getTimeHour(mSleepAtNightTotal)), AppConfig.mContext.getResources().getString(R.string.text_hours)));
            mdata3_tv.append(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, String.valueOf(SleepUtils.getTimeMin(mSleepAtNightTotal)), AppConfig.mContext.getResources().getString(R.string.text_min)));
        }else {
            long startTime=0;
            long stopTime=0;
            long sleep_len=0;
            int sleepType=0;
            if (chartList!=null&&chartList.size()>0) {
                // With an empty list, the times and the type all stay 0.
                startTime = chartList.get(position).getStarttime();
                stopTime = chartList.get(position).getEndTime();
                sleepType = chartList.get(position).getType();
                sleep_len = stopTime - startTime;
            }
            // End labels are shown 60 seconds early, so a segment ending at 07:00 reads 06:59.
            // This matches the chart end label built in updataView.
            mdata2_tv.setText(getCurrentHour(startTime) + ":" + getCurrentMin(startTime) + " - " +getCurrentHour(stopTime-60) + ":" + getCurrentMin(stopTime-60));
            String sleepTypeTxt=null;
            // Type 7 is labelled deep, 6 shallow, 8 sober and 10 with the linxin resource; any
            // other code leaves the type text null.
            if (sleepType==7){
                sleepTypeTxt=AppConfig.mContext.getResources().getString(R.string.activity_sleep_model_deep);
            }else if (sleepType==6){
                sleepTypeTxt=AppConfig.mContext.getResources().getString(R.string.activity_sleep_model_shallow);
            }else if (sleepType==8){
                sleepTypeTxt=AppConfig.mContext.getResources().getString(R.string.activity_sleep_model_sober);
            }else if (sleepType==10){
                sleepTypeTxt=AppConfig.mContext.getResources().getString(R.string.activity_sleep_model_linxin);
            }
            // Segments under an hour show minutes only. For example, 3000 seconds gives 0 hours
            // and is shown as 50 minutes.
            if (getTimeHour2(sleep_len) == 0) {
                mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, "", sleepTypeTxt));
                mdata3_tv.append(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, String.valueOf(getTimeMin2(sleep_len)), AppConfig.mContext.getResources().getString(R.string.text_minute)));
            } else {
                mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, "", sleepTypeTxt));
                mdata3_tv.append(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, String.valueOf(getTimeHour2(sleep_len)), AppConfig.mContext.getResources().getString(R.string.text_hours)));
                mdata3_tv.append(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, String.valueOf(getTimeMin2(sleep_len)), AppConfig.mContext.getResources().getString(R.string.text_minute)));
            }
        }
    }

    /**
     * Only GET_DETAIL_INFO responses are handled. Everything is reset first, so a day without data
     * keeps nothing from the previous day. awakeNum has to start at 0 because the segment loop
     * adds to it.
     */
    @Override
    public void updataView(int requestId, long timestamp, BaseInfo baseInfo, Collection<? extends BaseInfo> collection, Object... param) {
        if (requestId == GET_DETAIL_INFO){
            sleepDayPartList.clear();
            chartList.clear();

            deepTime = 0;
            lightTime = 0;
            soberTime = 0;
            napTime = 0;
            totalTime = 0;
            totalTimeNoAwake = 0;
            mSleepAtNightTotal = 0;
            sleepScore = 0;
            breath = 0;
            awakeNum = 0;

            SleepPeriodInfo model = (SleepPeriodInfo) baseInfo;
            // A model counts as data when awake, deep, nap or light is non-zero; breath alone does
            // not count.
            if (model!=null&&(model.getSleep_awake()!=0||model.getSleep_deep()!=0||model.getSleep_nap()!=0||model.getSleep_light()!=0)) {
                noDataView(true);
                breath = model.getBreathQuality();
                deepTime = model.getSleep_deep();
                lightTime = model.getSleep_light();
                soberTime = model.getSleep_awake();
                napTime = model.getSleep_nap();

                //1、总时长（含清醒）
                totalTime = deepTime+lightTime+soberTime+napTime;
                //2、不含清醒的睡眠时长
                totalTimeNoAwake = deepTime + lightTime + napTime;

                mSleepAtNightTotal=deepTime + lightTime;
                //3、总占比时间
                drawTotalTime = totalTime;
                sleepScore = 0;


                // The chart origin moves to the first segment's start, replacing the default of
                // four hours before midnight.
                chartList = model.getSleepChartViewDataList();
                viewStartTimeStap=chartList.get(0).getStarttime();
                int index1 = 0;
                // Adds each positive gap between one segment's end and the next segment's start,
                // converted from seconds to minutes; overlapping or touching segments add nothing.
                // The compound assignment truncates the float back to long, so 400 plus a
                // 90-second gap (1.5) gives 401.
                for (int i = 0, length = chartList.size(); i < length; i++) {
                    index1 = index1 + 1;
                    if (index1 > (chartList.size() - 1)) {
                        break;
                    } else {
                        long time1 =chartList.get(i).getEndTime();
                        long time2 = chartList.get(index1).getStarttime();
                        long jiange=time2-time1;
                        if (jiange>0) {
                            drawTotalTime += (jiange / 60f);
                        }
                    }
                }

                // Each segment's start and stop become its minutes since the origin divided by
                // drawTotalTime. Example: with the origin at 23:00 and drawTotalTime 480, a
                // segment from 01:00 to 03:00 gives rates 0.25 and 0.5.
                for (int i = 0; i < chartList.size(); i++) {
                    long sleepStartTime = chartList.get(i).getStarttime();
                    long sleepStopTime = chartList.get(i).getEndTime();
                    float startRate = (sleepStartTime - viewStartTimeStap) / 60f / drawTotalTime;
                    float stopRate = (sleepStopTime - viewStartTimeStap) / 60f / drawTotalTime;
                    int typeTemp = chartList.get(i).getType();
                    // continue here skips to the next segment, which leaves out types whose total
                    // is 0; types without a case are always kept. Each awake segment that is kept
                    // adds one to awakeNum.
                    switch (typeTemp) {
                        case 7:
                            if (deepTime == 0) {
                                continue;
                            }
                            break;
                        case 6:
                            if (lightTime == 0) {
                                continue;
                            }
                            break;
                        case 8:
                            if (soberTime == 0) {
                                continue;
                            }
                            awakeNum += 1;
                            break;
                        case 10:
                            if (napTime == 0) {
                                continue;
                            }
                            break;
                    }
                    FD170SleepDayPart temp = new FD170SleepDayPart();
                    temp.setPartSleepType(typeTemp);
                    temp.setPartStartRate(startRate);
                    temp.setPartStopRate(stopRate);
                    sleepDayPartList.add(temp);
                }
                sleepDayView.setLineVisibility(true);
                sleepDayView.setSleepDayParts(sleepDayPartList);
                // getUpTime holds the first segment's start and sleepTime the last segment's end
                // less 60 seconds. With data, the axis gets these two labels instead of five.
                String getUpTime=getCurrentHour(chartList.get(0).getStarttime()) + ":" + getCurrentMin(chartList.get(0).getStarttime());
                String sleepTime=getCurrentHour(chartList.get(chartList.size() - 1).getEndTime()-60) + ":" + getCurrentMin(chartList.get(chartList.size() - 1).getEndTime()-60);
                normalsleepTime = new String[]{getUpTime, sleepTime};
                sleepDayView.setSleepTime(normalsleepTime);
                // Month/day of the first start and of the last end, so a night that crosses
                // midnight shows two dates.
                startDrawDate = getCurrentMonth(chartList.get(0).getStarttime()) + "/" + getCurrentDayOfMonth(chartList.get(0).getStarttime());
                stopDrawDate = getCurrentMonth(chartList.get(chartList.size() - 1).getEndTime()) + "/" + getCurrentDayOfMonth(chartList.get(chartList.size() - 1).getEndTime());
                sleepDayView.setStartDrawDate(startDrawDate);
                sleepDayView.setStopDrawDate(stopDrawDate);
            }else {
                // Without data, the chart hides its line and gets the five default labels and
                // empty date labels. startDrawDate and stopDrawDate still take the default
                // origin's date and the shown day's date for share().
                sleepDayView.setLineVisibility(false);
                noDataView(false);
                normalsleepTime = new String[]{"20:00", "02:00", "08:00", "14:00", "20:00"};
                sleepDayView.setSleepTime(normalsleepTime);
                startDrawDate = getCurrentMonth(viewStartTimeStap) + "/" + getCurrentDayOfMonth(viewStartTimeStap);
                stopDrawDate = getCurrentMonth(currentTimeStap) + "/" + getCurrentDayOfMonth(currentTimeStap);
                sleepDayView.setStartDrawDate("");
                sleepDayView.setStopDrawDate("");
            }
            // Redraw the chart, then refresh the ring, texts and items from the values set above.
            sleepDayView.invalidate();
            changeBelowData();
        }
    }

    /**
     * true enables sliding on the chart and shows the message panel, tips and segment texts while
     * hiding the no-data text; false does the reverse.
     */
    private void noDataView(boolean showChart) {
        if (showChart){
            sleepDayView.set_slide(true);
            mLinearLayoutMsg.setVisibility(View.VISIBLE);
            mNoDataTv.setVisibility(View.GONE);
            sleep_day_tips_li.setVisibility(View.VISIBLE);
            mdata2_tv.setVisibility(View.VISIBLE);
            mdata3_tv.setVisibility(View.VISIBLE);
        }else {
            sleepDayView.set_slide(false);
            mNoDataTv.setVisibility(View.VISIBLE);
            sleep_day_tips_li.setVisibility(View.INVISIBLE);
            mdata2_tv.setVisibility(View.INVISIBLE);
            mdata3_tv.setVisibility(View.INVISIBLE);
            mLinearLayoutMsg.setVisibility(View.GONE);
        }
    }

    /**
     * Share of total as degrees; 120 of 480 gives 90. 360L keeps the product in long before the
     * float division, and a total of 0 returns 0 rather than dividing by zero.
     */
    private float getTypeAngle(long type, long total) {
        if (total != 0) {
            return (float) (360L * type) / total;
        } else {
            return 0;
        }
    }

}
