/*
 * Shows one calendar month of stress readings as a per-day chart, a month average with a tip, and
 * a ring plus four percentage labels for the relax, normal, mid and high bands. The shared state
 * is currentTimeStap, which holds the first second of the shown month in Unix seconds. The initial
 * load, the arrow buttons and swipes move it a month at a time, refresh the title, then call
 * changeData. changeData resets 31 empty day slots and asks the presenter for that month's
 * summaries; updataView fills the slots, counts readings per band and redraws everything. Touching
 * a day on the chart calls mPosition, which reads the filled slot for that day.
 */
package com.zensatix.fd170.pressure.fragment;

import android.content.Intent;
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
import com.zensatix.fd170.business.entity.db.PressSummaryInfo;
import com.zensatix.fd170.business.presenters.FD170PressSummaryPresenter;
import com.zensatix.fd170.pressure.FD170PressureBreathTActivity;
import com.zensatix.fd170.pressure.emtity.FD170PressureDayInfo;
import com.zensatix.fd170.pressure.view.FD170PressureMonthView;
import com.zensatix.fd170.pressure.view.FD170PressureRateCircleView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
*月视图展示
 */
public class FD170PressureMonthFragment extends BaseFragment implements FD170PressureMonthView.onTouchCallBack, ViewListCallback {
    private static final String TAG = "PressureMonthFragment";

    private View view;

    private FD170PressureMonthView pressureMonthView;
    //各压力等级占比的圆环
    private FD170PressureRateCircleView rateView;
    //月平均压力
    private TextView monthAveTV;
    //压力提示语
    private TextView tipTv;

    /**
     * Labels for each band's share of the month's counted readings, shown as whole percentages or
     * "--" when there are none.
     */
    private TextView highData, midData, normalData, relaxData;

    private FD170PressSummaryPresenter pressSummaryPresenter;
    /**
     * monthAve first collects a sum of readings and only later becomes their integer mean; the
     * four band counters are later overwritten with percentages.
     */
    private int monthAve = 0;
    private int totalP = 0;
    private int relaxP = 0;
    private int normalP = 0;
    private int midP = 0;
    private int highP = 0;
    /**
     * Resource text that updataView passes to String.format with the month's date range.
     */
    private String tip;

    //右侧压力刻度
    private float[] PRightTexts = {99, 79, 59, 39, 29, 0};
    /**
     * Same scale as PRightTexts, as text, kept index for index with it.
     */
    private String[] rightTexts = {"99", "79", "59", "39", "29", "0"};
    //底部日期参数
    private int[] drawBottomDays = {6, 13, 20, 27};
    /**
     * Refilled by changeData as "month/day" labels, for example "3/6", "3/13", "3/20", "3/27" for
     * March.
     */
    private String[] drawBottomMonthDays = new String[drawBottomDays.length];

    //当月每天压力数据的实体列表
    private List<FD170PressureDayInfo> pressureDayInfoList = new ArrayList<>();

    String currentDateString = null;
    /**
     * First second of the shown month in Unix seconds; every date computation below multiplies it
     * by 1000 for milliseconds.
     */
    private long currentTimeStap = 0l;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fd170_fragment_pressure_month,null);
        initLayoutMdata(view);

        rateView = view.findViewById(R.id.pressure_rate_circle_view);//安全、一般、中度、高度，圆环的饼状图
        //子布局内容，底部的深呼吸训练
        view.findViewById(R.id.rl_breath_train).setOnClickListener(this);

        // All sweeps start at zero so the ring draws empty until updataView supplies angles.
        rateView.setHighSweepAngle(0);
        rateView.setMidSweepAngle(0);
        rateView.setNormalSweepAngle(0);
        rateView.setRelaxSweepAngle(0);
        monthAveTV = view.findViewById(R.id.month_pressure_ave_data);
        //压力提示语
        tipTv = view.findViewById(R.id.pressure_data_tip);

        highData = view.findViewById(R.id.tv_high_data);
        midData = view.findViewById(R.id.tv_mid_data);
        normalData = view.findViewById(R.id.tv_normal_data);
        relaxData = view.findViewById(R.id.tv_relax_data);

        pressureMonthView = view.findViewById(R.id.pressure_month_view);
        pressureMonthView.setOnTouchCallBack(this);

        pressureMonthView.setPRightTexts(PRightTexts);
        pressureMonthView.setRightTexts(rightTexts);
        pressureMonthView.setLineRate(PRightTexts);

        // The presenter is built with this fragment as its ViewListCallback; updataView is the
        // callback that consumes the month summaries.
        pressSummaryPresenter = new FD170PressSummaryPresenter(getActivity(), this);
        // Must come after inflation, because changeCurrentDateString looks up the next-month
        // button inside view.
        initDate();
        mdata1_tv.setText(currentDateString);//时期显示，月，需要显示X月
        changeData();

        //滑动切换月份
        pressureMonthView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int direction) {
                // Direction 0 moves forward and is blocked at the current month; any other
                // direction moves back with no lower limit, matching the arrow buttons.
                if (direction == 0){
                    if (!StepUtil.isTimeEnd(currentTimeStap, 2)) {
                        changeTimeStap(currentTimeStap, true);
                        changeCurrentDateString(currentTimeStap);
                        mdata1_tv.setText(currentDateString);
                        changeData();
                    }
                }else {
                    changeTimeStap(currentTimeStap, false);
                    changeCurrentDateString(currentTimeStap);
                    mdata1_tv.setText(currentDateString);
                    changeData();
                }
            }
        });
        return view;
    }

    public void initDate(){
        initTimeStap();
        changeCurrentDateString(currentTimeStap);
    }

    public void initTimeStap() {
        //获得当前月第一天零点零分零秒的时间戳
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // 将小时双零
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        // 将分钟双零
        calendar.set(Calendar.MINUTE, 0);
        // 将秒双零
        calendar.set(Calendar.SECOND, 0);
        Date time = calendar.getTime();
        // MILLISECOND is never reset, but dividing by 1000 drops it, so the result is the whole
        // second of local midnight on day 1.
        currentTimeStap = time.getTime() / 1000;
        Log.d(TAG, "initTimeStap: "+currentTimeStap);
    }

    //获得当前月有多少天
    public int getDaysOfMonth(long timestap) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestap * 1000);
        // getActualMaximum gives the real length of that month, for example 28 or 29 for February.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    //获取年份
    public int getCurrentYear(long timestap){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestap * 1000);
        return calendar.get(Calendar.YEAR);
    }

    //获取月份
    public int getCurrentMonth(long timestap){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestap * 1000);
        int month = calendar.get(Calendar.MONTH);
        // Calendar.MONTH counts from 0, so adding 1 yields 1 to 12 as used in labels and the
        // presenter query.
        return month + 1;
    }

    /**
     * Writes the result straight into currentTimeStap instead of returning it; callers then
     * rebuild the title and reload data.
     */
    public void changeTimeStap(long timestap, boolean isNext) {
        if (isNext){
            // Moves to day 1 of the next month, for example from 1 March to 1 April.
            currentTimeStap = DateTools.addToTime(timestap, Calendar.MONTH, 1);
        }else {
            //切换到上一个月的第一天
            currentTimeStap = DateTools.addToTime(timestap, Calendar.MONTH, -1);
        }
    }

    public String changeCurrentDateString(Long timeStap) {
        //已到当前月份时隐藏下一月按钮
        if (StepUtil.isTimeEnd(currentTimeStap, 2)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        }
        // The formatted month title is stored in currentDateString and also returned.
        currentDateString = DateConvertUtils.convertUTCToUser(timeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format5));
        return currentDateString;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.last_step_ib) {
            changeTimeStap(currentTimeStap, false);
            changeCurrentDateString(currentTimeStap);
            mdata1_tv.setText(currentDateString);
            changeData();
        } else if (id == R.id.next_step_ib) {
            // Same forward guard as the swipe handler, so the shown month never passes the limit
            // that isTimeEnd enforces.
            if (!StepUtil.isTimeEnd(currentTimeStap, 2)) {
                changeTimeStap(currentTimeStap, true);
                changeCurrentDateString(currentTimeStap);
                mdata1_tv.setText(currentDateString);
                changeData();
            }
        } else if (id == R.id.rl_breath_train) {
            startActivity(new Intent(getActivity(), FD170PressureBreathTActivity.class));
        }
    }

    @Override
    public void mPosition(int position) {
        String currentAve = AppConfig.mContext.getResources().getString(R.string.text_day_ave);
        // pressureDayInfoList always holds 31 slots, so indexes past the month's last day are
        // caught here, for example position 30 in April shows "--" twice.
        if (position < getDaysOfMonth(currentTimeStap)) {
            // Day start is month start plus position days in seconds, for example position 4 gives
            // the 5th at midnight.
            mdata2_tv.setText(DateConvertUtils.convertUTCToUser((currentTimeStap + position * 24 * 60 * 60) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format2)));
            int presValue = pressureDayInfoList.get(position).getPress();
            // A stored value of 0 means that day had no summary, so no band is shown.
            if (presValue != 0) {
                String statusStr;
                if (1 <= presValue && presValue <= 29) {
                    //平稳放松
                    statusStr = AppConfig.mContext.getResources().getString(R.string.activity_device_press_relax);
                } else if (30 <= presValue && presValue <= 59) {
                    //一般
                    statusStr = AppConfig.mContext.getResources().getString(R.string.activity_device_press_normal);
                } else if (60 <= presValue && presValue <= 79) {
                    //中度压力
                    statusStr = AppConfig.mContext.getResources().getString(R.string.activity_device_press_mid);
                } else {
                    //高度压力
                    statusStr = AppConfig.mContext.getResources().getString(R.string.activity_device_press_high);
                }
                /**
                 * 平均压力这一块的UI处理
                 */
                mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, "", currentAve));
                mdata3_tv.append(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, String.valueOf(presValue), statusStr));
            } else{
                mdata3_tv.setText("--");
            }
        } else {
            mdata2_tv.setText("--");
            mdata3_tv.setText("--");
        }
    }

    private void changeData() {
        // 31 slots cover the longest month; days without a summary keep press 0, colour 0 and rate
        // 0, which the chart and mPosition treat as empty.
        if (pressureDayInfoList != null) pressureDayInfoList.clear();
        for (int i = 0; i < 31; i++) {
            FD170PressureDayInfo dayInfo = new FD170PressureDayInfo();
            dayInfo.setPress(0);
            dayInfo.setPressColor(0);
            dayInfo.setPressRate(0f);
            pressureDayInfoList.add(dayInfo);
        }

        // Labels use the shown month, not the current one, for example "4/6" when April is
        // displayed.
        for (int i = 0; i < drawBottomMonthDays.length; i++) {
            drawBottomMonthDays[i] = getCurrentMonth(currentTimeStap) + "/" + drawBottomDays[i];
        }
        pressureMonthView.setSleepTime(drawBottomMonthDays);
        pressSummaryPresenter.getPressMonthFromDB(0,getCurrentYear(currentTimeStap),getCurrentMonth(currentTimeStap));
    }

    @Override
    public void showLoading(int type, Object... args) {

    }

    @Override
    public void hideLoading(int type, Object... args) {

    }
    /**
     * 更新UI
     */
    @Override
    public void updataView(int type, long d, BaseInfo t, Collection<? extends BaseInfo> ts, Object... args) {
        // Totals are reset on every callback so switching months never adds one month's readings
        // onto another's.
        monthAve = 0;
        totalP = 0;
        relaxP = 0;
        normalP = 0;
        midP = 0;
        highP = 0;

        // A null or empty result skips the loop, leaving every total at zero and all day slots
        // empty.
        List<PressSummaryInfo> pressSummaryInfoList = (List<PressSummaryInfo>) ts;//所有时间压力

        if(pressSummaryInfoList!=null && pressSummaryInfoList.size()>0){
            for(int i = 0;i<pressSummaryInfoList.size();i++) {
                PressSummaryInfo pressSummaryInfo = pressSummaryInfoList.get(i);
                //压力值
                int press = pressSummaryInfo.getAverPressure();
                //该条数据在当月中的天序号
                int startTime = (int) (((pressSummaryInfo.getBt_time() - currentTimeStap) / (3600 * 24)));
                // Every reading is added to the sum, but only values of 1 or more raise totalP, so
                // the mean divides by banded readings only.
                monthAve += press;
                pressureDayInfoList.get(startTime).setPress(press);
                // Bar height on a 0 to 99 scale, for example 66 gives about 0.667.
                pressureDayInfoList.get(startTime).setPressRate(press / 99f);
                //按压力等级分类计数
                if (press >= 80) {
                    pressureDayInfoList.get(startTime).setPressColor(getResources().getColor(R.color.colorFFEF570C));
                    highP++;
                    totalP++;
                } else if (press >= 60) {
                    pressureDayInfoList.get(startTime).setPressColor(getResources().getColor(R.color.colorFFFCE500));
                    midP++;
                    totalP++;
                } else if (press >= 30) {
                    pressureDayInfoList.get(startTime).setPressColor(getResources().getColor(R.color.colorFF14CFD6));
                    normalP++;
                    totalP++;
                } else if (press >= 1) {
                    pressureDayInfoList.get(startTime).setPressColor(getResources().getColor(R.color.colorFF16D614));
                    relaxP++;
                    totalP++;
                }
                // The day of the last record in the list becomes the chart's initially selected
                // index.
                if(i==pressSummaryInfoList.size()-1){//最后一项
                    pressureMonthView.setInitIndex(startTime);
                }
            }
        }
        String monthAveStatusStr;
        if(totalP!=0){
            // Integer mean that truncates, for example a sum of 100 over 3 readings gives 33.
            monthAve = monthAve / totalP;//monthAve这个变量的值总和除以总数得到均值数据
        }else{
            monthAve = 0;
        }
        /**
         * 视图底部的显示以及无数据的逻辑判断
         */
        if (1 <= monthAve && monthAve <= 29) {
            //平稳放松
            monthAveStatusStr = AppConfig.mContext.getResources().getString(R.string.activity_device_press_relax);
            tip = getResources().getString(R.string.activity_pressure_month_relax_tip);
        } else if (30 <= monthAve && monthAve <= 59) {
            //一般
            monthAveStatusStr = AppConfig.mContext.getResources().getString(R.string.activity_device_press_normal);
            tip = getResources().getString(R.string.activity_pressure_month_normal_tip);
        } else if (60 <= monthAve && monthAve <= 79) {
            //中度压力
            monthAveStatusStr = AppConfig.mContext.getResources().getString(R.string.activity_device_press_mid);
            tip = getResources().getString(R.string.activity_pressure_month_medium_tip);
        } else {
            //高度压力
            monthAveStatusStr = AppConfig.mContext.getResources().getString(R.string.activity_device_press_high);
            // This else also catches a mean of 0, but then the branch below shows "--" and a blank
            // tip instead.
            tip = getResources().getString(R.string.activity_pressure_month_high_tip);
        }
        if (monthAve != 0) {
            //月平均数值
            monthAveTV.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, String.valueOf(monthAve), monthAveStatusStr));
            // Date range put into the tip, for example "4/1-4/30" for April.
            String st = getCurrentMonth(currentTimeStap)+"/1-"+getCurrentMonth(currentTimeStap)+"/"+getDaysOfMonth(currentTimeStap);
            tip = String.format(tip, st);
            //提示语的显示
            tipTv.setText(tip);
        } else {
            monthAveTV.setText("--");
            tipTv.setText(" ");
        }


        //获取每一项所占的角度
        setTypeAngle();//这个方法内就对属性赋值了

        int[] values = new int[4];
        if (totalP > 0) {
            //分别计算占比
            highP = highP * 100 / totalP;
            midP = midP * 100 / totalP;
            normalP = normalP * 100 / totalP;
            relaxP = relaxP * 100 / totalP;
            int offset = 100 - highP - midP - normalP - relaxP; //整数除法舍去尾数后，各占比之和可能不等于100

            //线性数组
            values[0] = highP;
            values[1] = midP;
            values[2] = normalP;
            values[3] = relaxP;

            //获取最大值的下标
            int max = 0;
            int maxIndex = 0;
            // Strict comparison keeps the first of equal maxima, so in the 33/33/33/0 case high
            // gets the offset and shows 34%.
            for (int i = 0; i < 4; i++) {
                if (max < values[i]) {
                    max = values[i];
                    maxIndex = i;
                }
            }
            values[maxIndex] += offset; //将误差值补到最大的一项上，使总和为100

            highData.setText(values[0] + "%");
            midData.setText(values[1] + "%");
            normalData.setText(values[2] + "%");
            relaxData.setText(values[3] + "%");
        } else {
            highData.setText("--");
            midData.setText("--");
            normalData.setText("--");
            relaxData.setText("--");
        }


        // The day list is handed over only after every slot is filled, then the chart is redrawn.
        pressureMonthView.setPressureDayInfoList(pressureDayInfoList);
        pressureMonthView.invalidate();
    }

    /**
     * 根据数值占比计算饼图扇形的角度
     */
    private float getTypeAngle(long rate, long totalRate) {
        float angle = 0f;
        if (totalRate != 0) {
            angle = (float) (rate * 360) / totalRate;
        }
        return angle;
    }

    private void setTypeAngle() {
        // Changes the field itself, which updataView later reads, so with no data the percentage
        // labels fall back to "--".
        if (totalP == 0) {
            totalP = -1;//没有数据时避免除以零，各项角度均为0
        }
        rateView.setHighSweepAngle(getTypeAngle(highP, totalP));
        rateView.setMidSweepAngle(getTypeAngle(midP, totalP));
        rateView.setNormalSweepAngle(getTypeAngle(normalP, totalP));
        rateView.setRelaxSweepAngle(getTypeAngle(relaxP, totalP));
        rateView.invalidate();
    }

}
