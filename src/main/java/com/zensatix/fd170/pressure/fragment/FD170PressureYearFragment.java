/*
 * Shows a year of stress readings as twelve monthly bars, a ring of level shares, per-level
 * percentages and a yearly average, stepping one year at a time. currentTimeStap holds the first
 * second of the shown year; buttons and swipes move it, refresh the title, then call changeData.
 * changeData rebuilds twelve empty month slots and asks the presenter for that year's rows, which
 * come back through updataView. updataView fills the slots, counts levels, derives the average,
 * angles and percentages, and redraws. mPosition fills the selected month's label and value when
 * the chart reports a touch, and it reads the slots updataView filled.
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
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.PressSummaryInfo;
import com.zensatix.fd170.business.presenters.FD170PressSummaryPresenter;
import com.zensatix.fd170.pressure.FD170PressureBreathTActivity;
import com.zensatix.fd170.pressure.emtity.FD170PressureMonthInfo;
import com.zensatix.fd170.pressure.view.FD170PressureRateCircleView;
import com.zensatix.fd170.pressure.view.FD170PressureYearView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class FD170PressureYearFragment extends BaseFragment implements FD170PressureYearView.onTouchCallBack, ViewListCallback {

    private static final String TAG = "PressureYearFragment";
    /**
     * Kept so changeCurrentDateString can look up next_step_ib after creation.
     */
    private View view;

    private FD170PressureYearView pressureYearView;

    private FD170PressSummaryPresenter pressSummaryPresenter;

    private TextView highData;
    private TextView midData;
    private TextView normalData;
    private TextView relaxData;
    private TextView yearAveTV;

    /**
     * 年平均值
     */
    private int yearAve = 0;

    private FD170PressureRateCircleView rateView;

    /**
     * totalP counts months whose value is at least 1, and the other four count months per level;
     * updataView later overwrites the four with whole percentages.
     */
    private int totalP = 0;
    private int relaxP = 0;
    private int normalP = 0;
    private int midP = 0;
    private int highP = 0;


    /**
     * Passed to the chart both as axis positions and as line rates; rightTexts holds the same
     * numbers as label strings, so the two arrays must keep the same length and order.
     */
    private float[] PRightTexts = new float[]{99, 79, 59, 39, 29, 0};
    private String[] rightTexts = new String[]{"99", "79", "59", "39", "29", "0"};

    /**
     * Always twelve slots after changeData, index 0 for January; the chart is handed this same
     * list.
     */
    private List<FD170PressureMonthInfo> pressureMonthInfoList = new ArrayList<>();

    /**
     * Loaded in initDate and indexed by the chart's selected position in mPosition.
     */
    private String[] monthString;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fd170_fragment_pressure_year, null);

        initLayoutMdata(view);

        pressureYearView = view.findViewById(R.id.pressure_year_view);

        highData = view.findViewById(R.id.tv_high_data);
        midData = view.findViewById(R.id.tv_mid_data);
        normalData = view.findViewById(R.id.tv_normal_data);
        relaxData = view.findViewById(R.id.tv_relax_data);
        yearAveTV = view.findViewById(R.id.year_pressure_ave_data);

        pressureYearView.setOnTouchCallBack(this);
        // Configure the chart before any data is loaded.
        pressureYearView.setPRightTexts(PRightTexts);
        pressureYearView.setRightTexts(rightTexts);
        pressureYearView.setLineRate(PRightTexts);

        rateView = view.findViewById(R.id.pressure_rate_circle_view);
        view.findViewById(R.id.rl_breath_train).setOnClickListener(this);

        // The ring starts empty until updataView supplies counts.
        rateView.setHighSweepAngle(0);
        rateView.setMidSweepAngle(0);
        rateView.setNormalSweepAngle(0);
        rateView.setRelaxSweepAngle(0);

        // The fragment is passed as the ViewListCallback, so query results arrive in updataView.
        pressSummaryPresenter = new FD170PressSummaryPresenter(getActivity(), this);
        // Needs view already set, because changeCurrentDateString looks up next_step_ib.
        initDate();
        mdata1_tv.setText(currentDateString);
        // Month label and value stay as placeholders until the chart reports a selection.
        mdata2_tv.setText("--");
        mdata3_tv.setText("--");
        changeData();

        pressureYearView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int direction) {
                // Direction 0 moves forward a year, any other value moves back; only the forward
                // move is gated by StepUtil.isTimeEnd, so going back has no lower bound.
                if (direction == 0) {
                    if (!StepUtil.isTimeEnd(currentTimeStap, 3)) {
                        changeTimeStap(currentTimeStap, true);
                        /**
                         * 修改标题日期
                         */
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

    String currentDateString = null;
    /**
     * Unix seconds of the displayed year's first moment; 0 until initTimeStap runs.
     */
    private long currentTimeStap = 0;

    public void initDate() {

        monthString = getResources().getStringArray(R.array.month_interval);

        //当年第一天设置为timeStap
        initTimeStap();
        changeCurrentDateString(currentTimeStap);
    }

    public void initTimeStap() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Milliseconds are not cleared, but the division by 1000 drops them, leaving local
        // midnight of January 1 in whole seconds.
        currentTimeStap = calendar.getTime().getTime() / 1000;
        Log.d(TAG, "initTimeStap: " + currentTimeStap);
    }

    public int getDaysOfYear(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        // Returns 365 or 366 for the year containing the given second.
        calendar.setTimeInMillis(timeStamp * 1000);
        //该时间所在年份的总天数
        return calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
    }

    public int getCurrentYear(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp * 1000);
        return calendar.get(Calendar.YEAR);
    }

    public int getCurrentMonth(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp * 1000);
        // Calendar months are zero-based, so this yields 1 to 12.
        return calendar.get(Calendar.MONTH) + 1;
    }


    /**
     * 获取时间基本操作
     *
     * @param timeStap  当前时间戳
     * @param isAddOneM 是否是增加一年为true，否则减少一年
     */
    public void changeTimeStap(long timeStap, boolean isAddOneM) {

        // Forward adds the length of the current year: from the start of a leap year it adds 366 ×
        // 86400 seconds, landing on the next January 1.
        if (isAddOneM) {
            long days = getDaysOfYear(timeStap);
            currentTimeStap = timeStap + days * 24 * 3600;
        } else {
            // timeStap - 1 is the last second of the previous year, so that year's length is
            // subtracted; stepping back from a year that follows a leap year removes 366 days.
            long days = getDaysOfYear(timeStap - 1);
            currentTimeStap = timeStap - days * 24 * 3600;
        }
    }

    /**
     * 主要转换时间，更新标题日期
     *
     * @param timeStap
     */
    public String changeCurrentDateString(Long timeStap) {
        // Reads the field rather than the parameter; every caller passes currentTimeStap, so both
        // agree. The next button is hidden while at the end.
        if (StepUtil.isTimeEnd(currentTimeStap, 3)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        }
        //格式化年份标题
        currentDateString = DateConvertUtils.convertUTCToUser(timeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format6)) + AppConfig.mContext.getResources().getString(R.string.text_time_format7);
        return currentDateString;
    }

    /**
     * 设置各压力等级的扇形角度
     */
    private void setTypeAngle() {
        // With no counted months every count is also 0, so each angle is 0 divided by -1, still
        // zero; totalP is left at -1, which makes the percentage block in updataView show
        // placeholders.
        if (totalP == 0) {
            totalP = -1;
        }
        rateView.setHighSweepAngle(getTypeAngle(highP, totalP));
        rateView.setMidSweepAngle(getTypeAngle(midP, totalP));
        rateView.setNormalSweepAngle(getTypeAngle(normalP, totalP));
        rateView.setRelaxSweepAngle(getTypeAngle(relaxP, totalP));

        rateView.invalidate();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 切换数据,初始化数据
     */
    private void changeData() {

        // Rebuilding exactly twelve slots keeps the month index computed in updataView, 0 to 11,
        // in range.
        if (pressureMonthInfoList != null) {
            pressureMonthInfoList.clear();
        }

        //加载12个月的空数据，方便绘制
        for (int i = 0; i < 12; i++) {
            FD170PressureMonthInfo monthInfo = new FD170PressureMonthInfo();
            monthInfo.setPress(0);
            monthInfo.setPressColor(0);
            monthInfo.setPressRate(0);
            pressureMonthInfoList.add(monthInfo);
        }

        // Queries the stored summaries for the shown calendar year; the rows are delivered to
        // updataView.
        pressSummaryPresenter.getPressYearFromDB(0,getCurrentYear(currentTimeStap));

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Same steps as the swipe handler: move the timestamp, refresh the title and button,
        // reload.
        if (id == R.id.last_step_ib) {
            changeTimeStap(currentTimeStap, false);
            changeCurrentDateString(currentTimeStap);
            mdata1_tv.setText(currentDateString);
            changeData();
        } else if (id == R.id.next_step_ib) {
            if (!StepUtil.isTimeEnd(currentTimeStap, 3)) {
                changeTimeStap(currentTimeStap, true);
                changeCurrentDateString(currentTimeStap);
                mdata1_tv.setText(currentDateString);
                changeData();
            }
        } else if (id == R.id.rl_breath_train) {
            // Opens the breathing-training screen from the row registered in onCreateView.
            startActivity(new Intent(getActivity(), FD170PressureBreathTActivity.class));
        }
    }

    @Override
    public void mPosition(int index) {
        String s = AppConfig.mContext.getResources().getString(R.string.text_month_ave);
        mdata2_tv.setText(monthString[index]);
        // A value of 0 means the month had no data and shows placeholders; otherwise 1–29 is
        // relax, 30–59 normal, 60–79 mid, and anything higher high.
        int ave = pressureMonthInfoList.get(index).getPress();
        if (ave != 0) {
            String press = "";
            if (1 <= ave && ave <= 29) {
                press = AppConfig.mContext.getResources().getString(R.string.activity_device_press_relax);
            } else if (30 <= ave && ave <= 59) {
                press = AppConfig.mContext.getResources().getString(R.string.activity_device_press_normal);
            } else if (60 <= ave && ave <= 79) {
                press = AppConfig.mContext.getResources().getString(R.string.activity_device_press_mid);
            } else {
                press = AppConfig.mContext.getResources().getString(R.string.activity_device_press_high);
            }
            // The label is set first and the value with its level appended, so both share one text
            // view.
            mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, "", s));
            mdata3_tv.append(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, String.valueOf(ave), press));

        } else {
            mdata3_tv.setText("--");
        }

    }

    @Override
    public void updataView(int action, long FDStatus, BaseInfo baseInfo, Collection<? extends BaseInfo> collection, Object... object) {
        // Resetting first keeps repeated loads from adding onto the previous year's counts.
        yearAve = 0;
        totalP = 0;
        relaxP = 0;
        normalP = 0;
        midP = 0;
        highP = 0;
        // A null or empty result leaves every slot at 0, so all outputs fall back to placeholders.
        List<PressSummaryInfo> result = (List<PressSummaryInfo>) collection;
        if (result != null) {
            if (result.size() > 0) {
                for (int i = 0; i < result.size(); i++) {
                    PressSummaryInfo pressSummaryInfo = result.get(i);
                    // Month index comes from the row time in seconds; rows sharing a month
                    // overwrite that slot while each still adds to the sum and counters.
                    int month = getCurrentMonth(pressSummaryInfo.getBt_time()) - 1;
                    int presValue = pressSummaryInfo.getAverPressure();
                    yearAve += presValue;
                    pressureMonthInfoList.get(month).setPress(presValue);
                    // Bar height relative to 99, e.g. 66 gives 0.667.
                    pressureMonthInfoList.get(month).setPressRate(presValue / 99.0f);

                    // Thresholds match mPosition; a value of 0 gets no colour and is not counted.
                    if (presValue >= 80) {
                        pressureMonthInfoList.get(month).setPressColor(getResources().getColor(R.color.colorFFEF570C));
                        highP++;
                        totalP++;
                    } else if (presValue >= 60) {
                        pressureMonthInfoList.get(month).setPressColor(getResources().getColor(R.color.colorFFFCE500));
                        midP++;
                        totalP++;
                    } else if (presValue >= 30) {
                        pressureMonthInfoList.get(month).setPressColor(getResources().getColor(R.color.colorFF14CFD6));
                        normalP++;
                        totalP++;
                    } else if (presValue >= 1) {
                        pressureMonthInfoList.get(month).setPressColor(getResources().getColor(R.color.colorFF16D614));
                        relaxP++;
                        totalP++;
                    }
                    //以最后一条数据的月份作为初始选中位置
                    if (i == result.size() - 1) {
                        pressureYearView.setInitIndex(month);
                    }
                }
            }
        }
        if (totalP != 0) {
            // Integer average over counted months, e.g. 50 + 61 + 70 = 181, and 181 / 3 = 60,
            // which is mid.
            yearAve /= totalP;
        } else {
            yearAve = 0;
        }
        String press = "";
        // An average of 0 falls into the high branch here, but the check below shows placeholders
        // instead.
        if (1 <= yearAve && yearAve <= 29) {
            press = AppConfig.mContext.getResources().getString(R.string.activity_device_press_relax);
        } else if (30 <= yearAve && yearAve <= 59) {
            press = AppConfig.mContext.getResources().getString(R.string.activity_device_press_normal);
        } else if (60 <= yearAve && yearAve <= 79) {
            press = AppConfig.mContext.getResources().getString(R.string.activity_device_press_mid);
        } else {
            press = AppConfig.mContext.getResources().getString(R.string.activity_device_press_high);
        }
        if (yearAve != 0) {
            yearAveTV.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, String.valueOf(yearAve), press));
        } else {
            yearAveTV.setText("--");
        }
        //设置角度
        setTypeAngle();
        //将余数补到占比最大的一项，使总和为100%
        int[] arrays = new int[4];
        if (totalP > 0) {
            // Integer percentages can sum under 100: three levels with one month each give 33
            // apiece, leaving 1. The strict comparison hands that remainder to the earliest
            // largest entry, here high.
            highP = highP * 100 / totalP;
            midP = midP * 100 / totalP;
            normalP = normalP * 100 / totalP;
            relaxP = relaxP * 100 / totalP;
            int remaining = 100 - highP - midP - normalP - relaxP;
            arrays[0] = highP;
            arrays[1] = midP;
            arrays[2] = normalP;
            arrays[3] = relaxP;
            int maxValue = 0, maxPosition = 0;
            for (int i = 0; i < arrays.length; i++) {
                if (arrays[i] > maxValue) {
                    maxValue = arrays[i];
                    maxPosition = i;
                }
            }
            arrays[maxPosition] += remaining;
            highData.setText(arrays[0] + "%");
            midData.setText(arrays[1] + "%");
            normalData.setText(arrays[2] + "%");
            relaxData.setText(arrays[3] + "%");
        } else {
            highData.setText("--");
            midData.setText("--");
            normalData.setText("--");
            relaxData.setText("--");
        }
        // The chart receives the filled list and is redrawn with it.
        pressureYearView.setMonthInfoList(pressureMonthInfoList);

        pressureYearView.invalidate();

    }

    private float getTypeAngle(long numP, long totalP) {
        if (totalP != 0) {
            // Counts multiply in long, then divide as float, e.g. 3 of 12 months gives 90 degrees.
            return numP * 360 / (float) totalP;
        }
        return 0;
    }

    /**
     * No loading indicator is shown for the query.
     */
    @Override
    public void showLoading(int action, Object... object) {

    }

    /**
     * Nothing to hide, since showLoading shows nothing.
     */
    @Override
    public void hideLoading(int action, Object... object) {

    }
}
