/*
 * Shows one week of daily temperature summaries as a chart with a range legend, starting from the
 * week start given by StepUtil.getWeekOne. currentTimeStap holds that start in seconds. Buttons
 * and swipes shift it one week at a time through DateTools and rebuild the title, then changeData
 * resets seven empty day slots and asks FD170TempSummaryPresenter for the week. The presenter
 * answers through updataView, which fills the slots, works out minT and maxT, and passes the list
 * to FD170TempWeekView. mPosition later reads the same slots for the tapped day.
 */
package com.zensatix.fd170.temperature.fragment;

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
import com.zensatix.common.utils.TempDataTools;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.TempSummaryInfo;
import com.zensatix.fd170.business.presenters.FD170TempSummaryPresenter;
import com.zensatix.fd170.temperature.entity.FD170TempWeekInfo;
import com.zensatix.fd170.temperature.view.FD170TempWeekView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class FD170TempWeekFragment extends BaseFragment implements FD170TempWeekView.onTouchCallBack, ViewListCallback {
    private static final String TAG = "FD170TempWeekFragment";
    private FD170TempWeekView tempWeekView;
    private View view;
    private TextView tv_range, tv_static_high, tv_static, tv_static_low;
    /**
     * Axis labels for 42, 40, 38, 36 and 34 in that order, formatted once when the fragment object
     * is created.
     */
    private String[] rightTexts = {TempDataTools.getInstance().getTempDate(42) + "", TempDataTools.getInstance().getTempDate(40) + "", TempDataTools.getInstance().getTempDate(38) + "", TempDataTools.getInstance().getTempDate(36) + "", TempDataTools.getInstance().getTempDate(34) + ""};
    private List<FD170TempWeekInfo> tempWeekInfoList = new ArrayList<>();
    String currentDateString = null;
    private long currentTimeStap = 0;
    /**
     * The lowest nonzero low and the highest high of the week. A value of 0 means no data and
     * makes the range label show --.
     */
    private double minT = 0, maxT = 0;
    /**
     * Seven slots, one per day. The arrays below are sized from this value during field
     * initialization, which runs in declaration order.
     */
    private int timeIntervalNum = 7;
    private double[] min = new double[timeIntervalNum];
    private double[] minClone = new double[timeIntervalNum];
    private double[] max = new double[timeIntervalNum];
    private TextView mTempTv, fd170_temp_week_tv_1, fd170_temp_week_tv_2, fd170_temp_week_tv_3;
    private FD170TempSummaryPresenter tempSummaryPresenter;
    /**
     * Chart scale: a value v becomes the rate (v - 34) / 8. So a low of 35.0 gives 0.125 and a
     * high of 38.0 gives 0.5.
     */
    private static final float MULRIPLE = 8;
    private static final float DIFFERENCE_VALUE = 34f;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fd170_fragment_temp_week, null);

        initLayoutMdata(view);

        mTempTv = view.findViewById(R.id.fd170_temp_week_tv);
        tempWeekView = view.findViewById(R.id.fd170_temp_week_view);
        fd170_temp_week_tv_1 = view.findViewById(R.id.fd170_temp_week_tv_1);
        fd170_temp_week_tv_2 = view.findViewById(R.id.fd170_temp_week_tv_2);
        fd170_temp_week_tv_3 = view.findViewById(R.id.fd170_temp_week_tv_3);
        tempWeekView.setOnTouchCallBack(this);
        tempWeekView.setRightTexts(rightTexts);

        // The presenter reports its results back through updataView, so it must exist before
        // changeData runs.
        tempSummaryPresenter = new FD170TempSummaryPresenter(getActivity(), this);
        // initDate sets the week start and builds currentDateString before the title shows it.
        initDate();
        mdata1_tv.setText(currentDateString);
        changeData();
        tempWeekView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int position) {
                // Position 0 moves forward unless isTimeEnd with mode 1 reports the end. Any other
                // position moves back with no limit.
                if (position == 0) {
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

    public void initDate() {
        // Legend texts for below 35, 35 to 37.2, and above 37.2, each with getTempUnitCF appended.
        String range_2 = TempDataTools.getInstance().getTempDate(35) + TempDataTools.getInstance().getTempUnitCF();
        String range_3 = TempDataTools.getInstance().getTempDate(37.2f) + TempDataTools.getInstance().getTempUnitCF();
        fd170_temp_week_tv_1.setText("<" + range_2);
        fd170_temp_week_tv_2.setText(TempDataTools.getInstance().getTempDate(35) + "-" + range_3);
        fd170_temp_week_tv_3.setText(">" + range_3);
        // The start must be set here before changeCurrentDateString reads it for both the text and
        // the next button.
        currentTimeStap = StepUtil.getWeekOne();
        changeCurrentDateString(currentTimeStap);
    }

    public void initTimeStap() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        currentTimeStap = calendar.getTime().getTime() / 1000;
        Log.d(TAG, "initTimeStap: " + currentTimeStap);
    }

    //获取上一个和下一个时间
    public void changeTimeStap(int ordinal) {
        // Moves by whole weeks on the local calendar: 1 goes forward and -1 goes back, and the
        // start stays on Monday midnight across a clock change.
        currentTimeStap = DateTools.addToTime(currentTimeStap, Calendar.WEEK_OF_YEAR, ordinal);
    }

    public String changeCurrentDateString(Long currentTimeStap) {
        // The parameter shadows the field. The button check reads the field, and every caller
        // passes that same field.
        if (StepUtil.isTimeEnd(this.currentTimeStap,1)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        }
        // The end date is the start plus 6 days, in seconds. If the start and end render the same
        // under format3, the end is written with format4, otherwise with format2. The start always
        // uses format1, followed by text_zhi.
        if (DateConvertUtils.convertUTCToUser(currentTimeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format3)).equals(DateConvertUtils.convertUTCToUser((currentTimeStap + 6 * 24 * 3600) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format3)))) {
            currentDateString = DateConvertUtils.convertUTCToUser(currentTimeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format1))
                    + AppConfig.mContext.getResources().getString(R.string.text_zhi)
                    + DateConvertUtils.convertUTCToUser((currentTimeStap + 6 * 24 * 3600) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format4));
        } else {
            currentDateString = DateConvertUtils.convertUTCToUser(currentTimeStap * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format1))
                    + AppConfig.mContext.getResources().getString(R.string.text_zhi)
                    + DateConvertUtils.convertUTCToUser((currentTimeStap + 6 * 24 * 3600) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format2));
        }
        return currentDateString;
    }

    private void changeData() {
        // Reset so that a week with no data shows -- rather than the previous week's range.
        minT = 0;
        maxT = 0;

        if (tempWeekInfoList != null) {
            tempWeekInfoList.clear();
        }
        // Placeholder slots with draw type -1 and zero rates for days that get no record.
        for (int i = 0; i < timeIntervalNum; i++) {
            FD170TempWeekInfo tempDayInfo = new FD170TempWeekInfo();
            tempDayInfo.setDrawTopRate(0f);
            tempDayInfo.setDrawBottomRate(0f);
            tempDayInfo.setDrawType(-1);
            tempDayInfo.setLow(0);
            tempDayInfo.setHeight(0);
            tempWeekInfoList.add(tempDayInfo);
        }

        // Queries by the start stamp. Results arrive in updataView.
        tempSummaryPresenter.getTempWeekFromDB(0, currentTimeStap);

        //最值范围设置
        if (minT == 0 || maxT == 0) {
            mTempTv.setText("--");
        } else {
            mTempTv.setText(TempDataTools.getInstance().getTempDate(minT) + "-"
                    + TempDataTools.getInstance().getTempDate(maxT) + TempDataTools.getInstance().getTempUnitCF());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void showLoading(int type, Object... data) {

    }

    @Override
    public void hideLoading(int type, Object... data) {

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // The stamp changes first, because the title, the button and the query read it.
        if (id == R.id.last_step_ib) {
            changeTimeStap(-1);
            changeCurrentDateString(currentTimeStap);
            mdata1_tv.setText(currentDateString);
            changeData();
        } else if (id == R.id.next_step_ib) {
            if (!StepUtil.isTimeEnd(currentTimeStap,1)) {
                changeTimeStap(1);
                changeCurrentDateString(currentTimeStap);
                mdata1_tv.setText(currentDateString);
                changeData();
            }
        }
    }

    /**
     * Callback for selected data
     *
     * @param position
     */
    @Override
    public void mPosition(int position) {
        // The tapped day's date is the start plus position days, in seconds.
        mdata2_tv.setText(DateConvertUtils.convertUTCToUser((currentTimeStap + position * 24 * 3600) * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format2)));

        // There is no bounds check here: position must be 0 to 6, the size of the slot list.
        FD170TempWeekInfo item = tempWeekInfoList.get(position);
        double max = item.getHeight();
        double min = item.getLow();
        // Only the low is tested, so a slot counts as empty when its low is 0, whatever its high.
        if (min == 0) {
            mdata3_tv.setText("--");
        } else {
            mdata3_tv.setText(TempDataTools.getInstance().getTempDate(min) + "-"
                    + TempDataTools.getInstance().getTempDate(max) + TempDataTools.getInstance().getTempUnitCF());
        }
    }

    @Override
    public void updataView(int table, long timeStamp, BaseInfo what, Collection<? extends BaseInfo> values, Object... args) {
        // Unchecked cast: values must be a List of TempSummaryInfo.
        List<TempSummaryInfo> tempSummaryInfoList = (List<TempSummaryInfo>) values;
        // The previous call left these arrays sorted, so they are zeroed first.
        for (int i = 0; i < timeIntervalNum; i++) {
            min[i] = 0;
            max[i] = 0;
            minClone[i] = 0;
        }

        if (tempSummaryInfoList != null && tempSummaryInfoList.size() > 0) {
            //重新赋值
            for (int i = 0; i < tempSummaryInfoList.size(); i++) {
                TempSummaryInfo temp = tempSummaryInfoList.get(i);
                // Day index from the week start: a record 3 days after the start gives 259200 /
                // 86400 = 3. It must land in 0 to 6.
                int key = (int) ((temp.getBt_time() - currentTimeStap) / (24 * 60 * 60));
                double hight = temp.getHight();
                double low = temp.getLow();

                int drawType = -1;
                // Equal high and low are tagged 0 at 42.0, the rate-1 value, and 2 at 34.0, the
                // rate-0 value; any other equal value gives 1. Differing values give 3.
                if (hight == low) {
                    if (hight == 42.0) {
                        drawType = 0;
                    } else if (hight == 34.0) {
                        drawType = 2;
                    } else {
                        drawType = 1;
                    }
                } else {
                    drawType = 3;
                }

                min[key] = low;
                max[key] = hight;
                tempWeekInfoList.get(key).setDrawType(drawType);
                tempWeekInfoList.get(key).setDrawBottomRate((float) ((low - DIFFERENCE_VALUE) / MULRIPLE));
                tempWeekInfoList.get(key).setDrawTopRate((float) ((hight - DIFFERENCE_VALUE) / MULRIPLE));
                tempWeekInfoList.get(key).setLow(low);
                tempWeekInfoList.get(key).setHeight(hight);
                // The day of the last record in the list becomes the view's initial index.
                if (i == tempSummaryInfoList.size() - 1) {
                    tempWeekView.setInitIndex(key);
                }
            }
            // An ascending sort puts the highest high last.
            Arrays.sort(max);
            maxT = max[max.length - 1];
            // Zeros from empty days sort first, so the nonzero lows are packed into minClone. For
            // example, {0, 35.9, 36.2} gives minT = 35.9.
            Arrays.sort(min);
            int index = 0;
            for (int i = 0; i < min.length; i++) {
                if (min[i] != 0) {
                    minClone[index] = min[i];
                    index++;
                }
            }

            minT = minClone[0];
        }

        // The shared slot list is handed to the view, and invalidate requests a redraw.
        tempWeekView.setTempDayInfoList(tempWeekInfoList);
        tempWeekView.invalidate();
    }
}
