/*
 * Shows one day of pressure readings from the presenter's database query. It builds 1440
 * per-minute slots, fills and colours them by pressure band, then derives band shares for the ring
 * view, the daily average, min–max and a tip. Buttons and swipes move currentTimeStap (local
 * midnight, in seconds) by whole days, and each move refreshes the date label and reruns
 * changeData. The day view calls mPosition back with a selected index, which reads the same slot
 * list. initDate must run after the layout is inflated, since the date-string step touches the
 * view, and before the first changeData, which queries by that timestamp.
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
import com.zensatix.fd170.business.entity.db.PressInfo;
import com.zensatix.fd170.business.presenters.FD170PressurePresenter;
import com.zensatix.fd170.pressure.FD170PressureBreathTActivity;
import com.zensatix.fd170.pressure.emtity.FD170PressureInfo;
import com.zensatix.fd170.pressure.view.FD170PressureDayView;
import com.zensatix.fd170.pressure.view.FD170PressureRateCircleView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class FD170PressureDayFragment extends BaseFragment implements FD170PressureDayView.onTouchCallBack, ViewListCallback {
    private static final String TAG = "PressureDayFragment";
    private FD170PressureDayView pressureDayView;
    private View view;
    private FD170PressureRateCircleView rateView;
    private TextView highData;      //高压
    private TextView midData;       //中压
    private TextView normalData;    //普压
    private TextView relaxData;     //低压
    private TextView dayAveTV;      //日平均压
    private TextView tvMinMax;      //日最小压和最大压
    private TextView tipTv;         //提示


    private int dayAve = 0;
    //最小和最大值
    private int minD = 0;
    private int maxD = 0;
    //设置总数据个数
    private int totalP = 0;
    //放松数据
    private int relaxP = 0;
    private int normalP = 0;    //普压数据
    private int midP = 0;       //中压数据
    private int highP = 0;      //高压数据


    /**
     * One slot per minute, so a slot index equals minutes after midnight.
     */
    private int timeIntervalNum = 24 * 60;  //间隔点总数
    private int section = timeIntervalNum * 2;

    private List<FD170PressureInfo> pressureInfoList = new ArrayList<>();

    String currentDateString = null;
    private long currentTimeStap = 0; //当前的timeStap
    FD170PressurePresenter pressurePresenter;


    /**
     * Axis values handed to the day view; 99 is also the divisor used for each slot's pressRate.
     */
    private float[] PRightTexts = new float[]{99, 79, 59, 39, 29, 0};
    private String[] rightTexts = new String[]{"99", "79", "59", "39", "29", "0"};


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fd170_fragment_pressure_day, null);
        initLayoutMdata(view);
        pressurePresenter = new FD170PressurePresenter(getContext(), this);
        rateView = (FD170PressureRateCircleView) view.findViewById(R.id.fd170_pressure_rate_circle_view);
        highData = (TextView) view.findViewById(R.id.fd170_tv_high_data);
        midData = (TextView) view.findViewById(R.id.fd170_tv_mid_data);
        normalData = (TextView) view.findViewById(R.id.fd170_tv_normal_data);
        relaxData = (TextView) view.findViewById(R.id.fd170_tv_relax_data);


        dayAveTV = (TextView) view.findViewById(R.id.fd170_day_pressure_ave_data);
        tvMinMax = (TextView) view.findViewById(R.id.fd170_day_pressure_min_max_data);
        tipTv = (TextView) view.findViewById(R.id.fd170_pressure_data_tip);
        pressureDayView = (FD170PressureDayView) view.findViewById(R.id.fd170_pressure_day_view);
        // The day view reports selected indexes back through mPosition.
        pressureDayView.setOnTouchCallBack(this);
        pressureDayView.setPRightTexts(PRightTexts);
        pressureDayView.setRightTexts(rightTexts);

        view.findViewById(R.id.fd170_rl_breath_train).setOnClickListener(this);
        // Ring starts empty; changeData sets the real angles right after.
        rateView.setHighSweepAngle(0f);   //高压
        rateView.setMidSweepAngle(0f); //中压
        rateView.setNormalSweepAngle(0f); //普压
        rateView.setRelaxSweepAngle(0f);    //低压
        initDate();
        mdata1_tv.setText(currentDateString);
        changeData();

        //设置滑动监听
        pressureDayView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int direction) {
                // Direction 0 moves forward only while StepUtil.isTimeEnd says the shown day is
                // not the end; any other direction moves back with no limit.
                if (direction == 0) {
                    if (!StepUtil.isTimeEnd(currentTimeStap, 0)) {
                        changeTimeStap(1);//向后一天
                        changeCurrentDateString(currentTimeStap);
                        mdata1_tv.setText(currentDateString);
                        changeData();
                    }
                } else {
                    changeTimeStap(-1);//向前一天
                    changeCurrentDateString(currentTimeStap);
                    mdata1_tv.setText(currentDateString);
                    changeData();
                }
            }
        });
        return view;
    }


    public void initDate() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getLong returns 0 when the key is absent, which falls through to today's midnight
            // like any non-positive value; the value is taken as seconds.
            long refectTime = bundle.getLong("timestamp");
            if (refectTime > 0) {
                currentTimeStap = refectTime;
            } else {
                initTimeStap();
            }
        } else {
            initTimeStap();
        }
        changeCurrentDateString(currentTimeStap);
    }

    /**
     * Local midnight in seconds. Milliseconds are not cleared, but the integer division by 1000
     * discards them.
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


    /**
     * 改变当前的时间戳
     */
    public void changeTimeStap(int d) {
        // Steps by local calendar days. For example, d = -1 moves to the same local time on the previous day.
        currentTimeStap = DateTools.addToTime(currentTimeStap, Calendar.DAY_OF_MONTH, d);
    }


    /**
     * 将当前的timestap转化为日期字串
     */
    public String changeCurrentDateString(Long day) {
        // Next-button visibility is judged from currentTimeStap, not from the day argument, so
        // callers pass currentTimeStap; view must already be inflated.
        if (StepUtil.isTimeEnd(currentTimeStap, 0)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        }
        // The stored timestamp is in seconds, so it is scaled to milliseconds for formatting.
        currentDateString = DateConvertUtils.convertUTCToUser(day * 1000,
                AppConfig.mContext.getResources().getString(R.string.text_time_format1));
        return currentDateString;
    }


    private void setTypeAngle() {
        // An empty day gives a divisor of -1, so every angle is 0. totalP then stays -1, which
        // makes changeData's later totalP > 0 check show dashes.
        if (totalP == 0){
            totalP = -1;
        }
        // Each angle is the band's share of 360, for example 3 high readings out of 4 gives 270
        // degrees.
        rateView.setHighSweepAngle(getTypeAngle(highP, totalP));   //高压
        rateView.setMidSweepAngle(getTypeAngle(midP, totalP)); //中压
        rateView.setNormalSweepAngle(getTypeAngle(normalP, totalP)); //普压
        rateView.setRelaxSweepAngle(getTypeAngle(relaxP, totalP));    //低压
        rateView.invalidate();
    }

    /**
     * 切换日期后，改变数据信息
     */
    private void changeData() {
        // These fields persist across day changes, so every refresh starts from zero.
        dayAve = 0;
        minD = 0;
        maxD = 0;
        totalP = 0;
        relaxP = 0;
        normalP = 0;    //普压数据
        midP = 0;       //中压数据
        highP = 0;      //高压数据

        if (pressureInfoList != null) {
            pressureInfoList.clear();
        }
        FD170PressureInfo pressureDayInfo;
        // Every minute gets an empty slot first; press 0 is what mPosition treats as no reading.
        for (int i=0;i<timeIntervalNum;i++){
            pressureDayInfo = new FD170PressureInfo();
            pressureDayInfo.setPress(0);
            pressureDayInfo.setPressRate(0);
            pressureDayInfo.setPressSelectColor(0);
            pressureDayInfo.setPressNormalColor(0);
            pressureInfoList.add(pressureDayInfo);
        }

        List<PressInfo> pressureList = pressurePresenter.getPressureFromDB(currentTimeStap);
        if (pressureList != null && pressureList.size() > 0) {
            // Min and max are seeded from the first reading so the loop only narrows them.
            minD = pressureList.get(0).getPressure();
            maxD = pressureList.get(0).getPressure();
            for (int i = 0; i < pressureList.size(); i++) {
                PressInfo pressInfo = pressureList.get(i);
                long timestamp = pressInfo.getBt_time();
                int pressureValue = pressInfo.getPressure();

                //放置当前点在什么位置
                int temp = (int) ((timestamp - currentTimeStap) / 60);

                dayAve = dayAve + pressureValue;
                pressureInfoList.get(temp).setPress(pressureValue);
                pressureInfoList.get(temp).setPressRate(pressureValue / 99f);

                if (pressureValue < minD) {
                    minD = pressureValue;
                }
                if (pressureValue > maxD) {
                    maxD = pressureValue;
                }

                // Bands are 80–99 high, 60–79 mid and 30–59 normal. The final branch takes
                // everything else, including 0–29 and values above 99.
                if (pressureValue >= 80 && pressureValue <= 99) {
                    pressureInfoList.get(temp).setPressSelectColor(getResources().getColor(R.color.colorFFEF570C));
                    pressureInfoList.get(temp).setPressNormalColor(getResources().getColor(R.color.colorFFEF570C));
                    //设置高压数据
                    highP++;
                    totalP++;
                } else if (pressureValue >= 60 && pressureValue <= 79) {
                    pressureInfoList.get(temp).setPressSelectColor(getResources().getColor(R.color.colorFFFCE500));
                    pressureInfoList.get(temp).setPressNormalColor(getResources().getColor(R.color.colorFFFCE500));
                    midP++;
                    totalP++;
                } else if (pressureValue >= 30 && pressureValue <= 59) {
                    pressureInfoList.get(temp).setPressSelectColor(getResources().getColor(R.color.colorFF14CFD6));
                    pressureInfoList.get(temp).setPressNormalColor(getResources().getColor(R.color.colorFF14CFD6));
                    normalP++;
                    totalP++;
                } else {
                    pressureInfoList.get(temp).setPressSelectColor(getResources().getColor(R.color.colorFF16D614));
                    pressureInfoList.get(temp).setPressNormalColor(getResources().getColor(R.color.colorFF16D614));
                    relaxP++;
                    totalP++;
                }
                // The last reading in the presenter's list order becomes the initially selected
                // point.
                if (i == pressureList.size() - 1) {   //最后一个点需要实时选中
                    pressureDayView.setInitIndex(temp);
                }
            }
        }
        // The same list instance is passed each time; it is cleared and refilled on the next day
        // change.
        pressureDayView.setPressInfoList(pressureInfoList);
        pressureDayView.invalidate();
        // Angles must be set from raw counts here, before the block below overwrites the counts
        // with percentages.
        setTypeAngle();

        int[] allRate = new int[4];
        if (totalP > 0) {
            // The integer division truncates before BigDecimal sees it, e.g. 2 of 3 readings gives
            // 66.
            highP = new BigDecimal(highP * 100 / totalP).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            midP = new BigDecimal(midP * 100 / totalP).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            normalP = new BigDecimal(normalP * 100 / totalP).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            relaxP = new BigDecimal(relaxP * 100 / totalP).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            // The truncation loss goes to the last non-zero band. For example, counts 1, 1, 1, 0
            // give 33, 33, 33, 0; remaining is 1, so the display is 33/33/34/0.
            int remaining = 100 - highP - midP - normalP - relaxP;
            int maxIndex = 0;
            allRate[0] = highP;
            allRate[1] = midP;
            allRate[2] = normalP;
            allRate[3] = relaxP;
            // 取整误差补到最后一个非零项上
            for (int i = 0; i < 4; i++) {
                if (allRate[i] != 0) {
                    maxIndex = i;
                }
            }
            allRate[maxIndex] = allRate[maxIndex] + remaining;
            highData.setText(allRate[0] + "%");
            midData.setText(allRate[1] + "%");
            normalData.setText(allRate[2] + "%");
            relaxData.setText(allRate[3] + "%");
        } else {
            highData.setText("--");
            midData.setText("--");
            normalData.setText("--");
            relaxData.setText("--");
        }

        //日平均值显示和颜色显示
        if (pressureList.size() > 0) {
            dayAve = dayAve / pressureList.size();
            String str = "";
            if (1 <= dayAve && dayAve <= 29) {
                str = AppConfig.mContext.getResources().getString(R.string.activity_device_press_relax);
                tipTv.setText(R.string.activity_pressure_day_relax_tip);
            } else if (30 <= dayAve && dayAve <= 59) {
                str = AppConfig.mContext.getResources().getString(R.string.activity_device_press_normal);
                tipTv.setText(R.string.activity_pressure_day_normal_tip);
            } else if (60 <= dayAve && dayAve <= 79) {
                str = AppConfig.mContext.getResources().getString(R.string.activity_device_press_mid);
                tipTv.setText(R.string.activity_pressure_day_medium_tip);
            } else {
                str = AppConfig.mContext.getResources().getString(R.string.activity_device_press_high);
                tipTv.setText(R.string.activity_pressure_day_high_tip);
            }

            dayAveTV.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, String.valueOf(dayAve), str));
            // Shown as "min-max", e.g. "22-85".
            tvMinMax.setText(minD + "-" + maxD);
        } else {
            dayAveTV.setText("--");
            tvMinMax.setText("--");
            tipTv.setText(" ");
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Same day-stepping sequence as the swipe listener: back always, forward only while not at
        // the end.
        if (id == R.id.last_step_ib) {
            changeTimeStap(-1);//向前一天
            changeCurrentDateString(currentTimeStap);
            mdata1_tv.setText(currentDateString);
            changeData();
        } else if (id == R.id.next_step_ib) {
            if (!StepUtil.isTimeEnd(currentTimeStap, 0)) {
                changeTimeStap(1);//向后一天
                changeCurrentDateString(currentTimeStap);
                mdata1_tv.setText(currentDateString);
                changeData();
            }
        } else if (id == R.id.fd170_rl_breath_train) {                //呼吸训练
            startActivity(new Intent(getActivity(), FD170PressureBreathTActivity.class));
        }
    }


    @Override
    public void mPosition(int position) {
        Log.d(TAG, "mPosition: " + position);
        String temp = "";   //选中点的时间对应的字符串
        // Index 1 snaps to 0 and 1439 to 1440, so the two edge points land on midnight.
        if (position == 1) {    //注意第一个点和第1440个点被框框和线条恰好重合
            position--;
        }
        if (position == 1439) {
            position += 1;
        }
        // With 1440 slots this is one minute per index, e.g. index 510 becomes 08:30.
        int tempP = (24 * 60) / timeIntervalNum * position;//选中点的时间对应的分钟数
        int timeHour = 0;   //此时对应时
        int timeMinute = 0;   //此时对应分
        timeHour = tempP / 60;
        timeMinute = tempP % 60;

        if (timeHour < 10) {
            temp = "0" + timeHour;
        } else {
            temp = String.valueOf(timeHour);
        }
        if (timeMinute < 10) {
            temp = temp + ":" + "0" + timeMinute;
        } else {
            temp = temp + ":" + String.valueOf(timeMinute);
        }

        //最后一个点只显示时间不显示数值
        if (position == timeIntervalNum) {
            mdata2_tv.setText("00:00");
            mdata3_tv.setText("--");
        } else {
            //选中的那个点

            int pressTmp = pressureInfoList.get(position).getPress();
            // Zero marks a minute with no reading.
            if (pressTmp == 0) {
                mdata3_tv.setText("--");
            } else {
                String level;
                if (1 <= pressTmp && pressTmp <= 29) {
                    level = AppConfig.mContext.getResources().getString(R.string.activity_device_press_relax);
                } else if (30 <= pressTmp && pressTmp <= 59) {
                    level = AppConfig.mContext.getResources().getString(R.string.activity_device_press_normal);
                } else if (60 <= pressTmp && pressTmp <= 79) {
                    level = AppConfig.mContext.getResources().getString(R.string.activity_device_press_mid);
                } else {
                    level = AppConfig.mContext.getResources().getString(R.string.activity_device_press_high);
                }
                mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, String.valueOf(pressTmp), level));
            }
            mdata2_tv.setText(temp);

        }
    }

    @Override
    public void showLoading(int typeTag, Object... params) {

    }

    @Override
    public void hideLoading(int typeTag, Object... params) {

    }

    @Override
    public void updataView(int typeTag, long successNum, BaseInfo baseInfo, Collection<? extends BaseInfo> collection, Object... params) {

    }

    /**
     * 按所占比例计算扇形角度
     */
    private float getTypeAngle(long l, long l1) {
        if (l1 != 0L)
            return (float) (l * 360L) / l1;
        else
            return 0;
    }
}
