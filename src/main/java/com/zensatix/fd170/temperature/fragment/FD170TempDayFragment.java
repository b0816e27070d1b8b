/*
 * Shows one day of stored temperature readings as a chart with one slot per minute, plus the day's
 * min-max label and a per-minute readout when the chart is touched. The shared state is
 * currentTimeStap, local midnight in seconds. initDate sets it from the "timestamp" argument or
 * from today, and the previous/next buttons and swipe gestures step it by one day, refresh the
 * date label, then call changeData. changeData rebuilds the slot list, loads that day's rows for
 * the stored mac through the presenter, fills in the slot values and colors, and hands the list to
 * the chart view. mPosition reads back from the same list, so it depends on changeData having run.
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
import com.zensatix.fd170.business.entity.db.FD170TempInfo;
import com.zensatix.fd170.business.presenters.FD170TempDaoPresenter;
import com.zensatix.fd170.temperature.entity.FD170TemperatureInfo;
import com.zensatix.fd170.temperature.view.FD170TemperatureDayView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class FD170TempDayFragment extends BaseFragment implements FD170TemperatureDayView.onTouchCallBack, ViewListCallback {
    private static final String TAG = "FD170TempDayFragment";

    private View view;
    /**
     * Axis labels from 42 down to 34 in steps of 2, formatted once when the fragment is
     * constructed; 34 and the 8-degree span match DIFFERENCE_VALUE and MULRIPLE.
     */
    private String[] rightTexts = {TempDataTools.getInstance().getTempDate(42) + "", TempDataTools.getInstance().getTempDate(40) + ""
            , TempDataTools.getInstance().getTempDate(38) + "", TempDataTools.getInstance().getTempDate(36) + ""
            , TempDataTools.getInstance().getTempDate(34) + ""};
    /**
     * One slot per minute of the day (24 x 60); section is twice that and goes to the chart view.
     */
    private int timeIntervalNum = 1440;
    private int section = timeIntervalNum * 2;

    /**
     * A reading t becomes the rate (t - 34) / 8, so 34 gives 0, 38 gives 0.5 and 42 gives 1,
     * lining up with the axis labels.
     */
    private static final float MULRIPLE = 8.0f;
    private static final float DIFFERENCE_VALUE = 34f;

    /**
     * changeData rebuilds this to exactly timeIntervalNum entries, and mPosition indexes into it.
     */
    private List<FD170TemperatureInfo> tempInfoList = new ArrayList<>();

    private TextView mTempTV;

    private FD170TemperatureDayView tempDayView;

    String currentDateString = null;

    /**
     * Held in seconds, not milliseconds; changeCurrentDateString multiplies by 1000 before
     * formatting.
     */
    private long currentTimeStap = 0;

    FD170TempDaoPresenter tempPresenter;

    DecimalFormat df = new DecimalFormat("##0.00");

    private String mac;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fd170_fragment_temp_day, null);
        initLayoutMdata(view);

        tempDayView = view.findViewById(R.id.fd170_temp_day_view);

        fd170_temp_tv_1 = view.findViewById(R.id.fd170_temp_tv_1);
        fd170_temp_tv_2 = view.findViewById(R.id.fd170_temp_tv_2);
        fd170_temp_tv_3 = view.findViewById(R.id.fd170_temp_tv_3);

        tempDayView.setRightTexts(rightTexts);
        tempDayView.setSection(section);
        tempDayView.setOnTouchCallBack(this);

        mTempTV = view.findViewById(R.id.fd170_temp_day_tv);

        tempPresenter = new FD170TempDaoPresenter(getContext(),this);

        // Must run before the first label update and changeData, because it sets currentTimeStap
        // and currentDateString; the presenter is created just above for the same reason.
        initDate();

        mdata1_tv.setText(currentDateString);
        changeData();

        // Action 0 moves forward a day and any other value moves back; forward is skipped while
        // StepUtil.isTimeEnd is true for the shown day, the same check onClick uses for the next
        // button.
        tempDayView.setBezierTouchListener(new BezierTouchListener() {

            @Override
            public void touchDirection(int action) {
                if (action == 0) {
                    if (!StepUtil.isTimeEnd(currentTimeStap,0)) {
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

    private TextView fd170_temp_tv_1;
    private TextView fd170_temp_tv_2;
    private TextView fd170_temp_tv_3;

    public void initDate() {
        // The legend splits at 35 and 37.2, the same limits changeData uses to choose colors.
        String tempBefore = TempDataTools.getInstance().getTempDate(35f) + TempDataTools.getInstance().getTempUnitCF();

        String tempUpdown = TempDataTools.getInstance().getTempDate(37.2f) + TempDataTools.getInstance().getTempUnitCF();

        fd170_temp_tv_1.setText("<" + tempBefore);
        fd170_temp_tv_2.setText(TempDataTools.getInstance().getTempDate(35f) + "-" + tempUpdown);
        fd170_temp_tv_3.setText(">" + tempUpdown);

        mac = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC);

        // A positive "timestamp" argument picks the day to show; a missing bundle, or a value of 0
        // or less (getLong returns 0 for an absent key), falls back to today's midnight.
        Bundle bundle = getArguments();
        if (bundle != null) {
            long timestamp = bundle.getLong("timestamp");
            if (timestamp > 0) {
                currentTimeStap = timestamp;
            } else {
                initTimeStap();
            }
        } else {
            initTimeStap();
        }

        // This also sets the next button's visibility, so view must already be inflated.
        changeCurrentDateString(currentTimeStap);

    }

    public void initTimeStap() {
        Calendar calendar = Calendar.getInstance();
        Date currentDate = new Date();
        calendar.setTime(currentDate);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // MILLISECOND is not cleared, but the integer division by 1000 drops it, leaving local
        // midnight in whole seconds.
        currentTimeStap = calendar.getTime().getTime() / 1000;
        Log.d(TAG, "initTimeStap: " + currentTimeStap);
    }

    /**
     * Moves by whole calendar days, so the value stays on local midnight across a clock change.
     * The callers pass +1 or -1.
     */
    public void changeTimeStap(int time) {
        currentTimeStap = DateTools.addToTime(currentTimeStap, Calendar.DAY_OF_MONTH, time);
    }

    public String changeCurrentDateString(Long timestap) {
        // Visibility depends on the currentTimeStap field; every caller passes that same value as
        // timestap.
        if (StepUtil.isTimeEnd(currentTimeStap,0)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        }
        currentDateString = DateConvertUtils.convertUTCToUser(timestap * 1000l, AppConfig.mContext.getResources().getString(R.string.text_time_format1));
        return currentDateString;
    }

    /**
     * 获取一周的 星期*(International form)
     */
    public String getCurrentDayOfWeek(long time) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000l);

        // DAY_OF_WEEK counts Sunday as 1, so Sunday maps to alarm_7 and Monday (2) to alarm_1; the
        // input is in seconds and any other value returns null.
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);

        if (currentDay == 1) {
            return AppConfig.mContext.getResources().getString(R.string.alarm_7);
        } else if (currentDay == 2) {
            return AppConfig.mContext.getResources().getString(R.string.alarm_1);
        } else if (currentDay == 3) {
            return AppConfig.mContext.getResources().getString(R.string.alarm_2);
        } else if (currentDay == 4) {
            return AppConfig.mContext.getResources().getString(R.string.alarm_3);
        } else if (currentDay == 5) {
            return AppConfig.mContext.getResources().getString(R.string.alarm_4);
        } else if (currentDay == 6) {
            return AppConfig.mContext.getResources().getString(R.string.alarm_5);
        } else if (currentDay == 7) {
            return AppConfig.mContext.getResources().getString(R.string.alarm_6);
        }
        return null;
    }

    private double minTemp = 0;
    private double maxTemp = 0;

    private void changeData() {
        // Resets to timeIntervalNum empty slots first, so a day with no readings draws blank
        // rather than keeping the previous day's data.
        minTemp = 0;
        maxTemp = 0;

        if (null != tempInfoList) {
            tempInfoList.clear();
        }
        for (int i = 0; i < timeIntervalNum; i++) {
            FD170TemperatureInfo temperatureInfo = new FD170TemperatureInfo();
            temperatureInfo.setTempRate(0);
            temperatureInfo.setTempColor(0);
            temperatureInfo.setTempturation(0);

            tempInfoList.add(temperatureInfo);
        }

        // This local list shadows the field: below, plain tempInfoList means the database rows and
        // this.tempInfoList means the chart slots.
        List<FD170TempInfo> tempInfoList = tempPresenter.getTempFromDB(currentTimeStap, mac);

        if (tempInfoList.size() > 0) {

            double maxData = 0, minData = 0;
            // The first row seeds both min and max, so a value that raises the max can never also
            // be a new min, and the else-if loses nothing.
            for (int i = 0; i < tempInfoList.size(); i++) {

                if (i == 0) {
                    maxData = tempInfoList.get(i).getTemp();
                    minData = tempInfoList.get(i).getTemp();
                } else {
                    if (maxData < tempInfoList.get(i).getTemp()) {
                        maxData = tempInfoList.get(i).getTemp();
                    } else if (minData > tempInfoList.get(i).getTemp()) {
                        minData = tempInfoList.get(i).getTemp();
                    }
                }
            }

            mTempTV.setText(TempDataTools.getInstance().getTempDate(minData) + "-"
                    + TempDataTools.getInstance().getTempDate(maxData) + TempDataTools.getInstance().getTempUnitCF());

        } else {
            // With no rows, the label shows only a dash and the unit.
            mTempTV.setText("-" + TempDataTools.getInstance().getTempUnitCF());
        }

        if (null != tempInfoList && tempInfoList.size() > 0) {
            double dayLowTemp = tempInfoList.get(0).getTemp();
            double dayHightTemp = tempInfoList.get(0).getTemp();
            for (int i = 0; i < tempInfoList.size(); i++) {
                FD170TempInfo ut = tempInfoList.get(i);
                long time = ut.getBt_time();

                double tempNum = ut.getTemp();

                // One slot per minute since the start of the day
                int position = (int) ((time - currentTimeStap) / 60);

                // Rows must fall within the shown day: 3600 s after midnight lands in slot 60
                // (01:00), and only offsets from 0 to 86399 s keep the position inside 0..1439.
                this.tempInfoList.get(position).setTempturation(tempNum);
                this.tempInfoList.get(position).setTempRate((float) ((tempNum - DIFFERENCE_VALUE) / MULRIPLE));

                // Above 37.2 gets the first color, 35 or below the second, and anything between
                // the third; exactly 37.2 counts as the middle band and exactly 35 as low.
                if (tempNum > 37.2) {//Elevated body temperature
                    this.tempInfoList.get(position).setTempColor(getResources().getColor(R.color.colorff5151));
                } else if (tempNum <= 35) {//mild hypothermia
                    this.tempInfoList.get(position).setTempColor(getResources().getColor(R.color.colorSleepLinXin));
                } else {//Normal body temperature
                    this.tempInfoList.get(position).setTempColor(getResources().getColor(R.color.color21D63B));
                }

                if (tempNum < dayLowTemp) {
                    dayLowTemp = tempNum;
                }
                if (tempNum > dayHightTemp) {
                    dayHightTemp = tempNum;
                }

                // The last row's slot becomes the view's initial index, which is the day's latest
                // reading if the presenter returns rows in time order.
                if (i == tempInfoList.size() - 1) {
                    this.tempDayView.setInitIndex(position);
                }
            }
        }

        // Hands over the field's list instance, then invalidate requests a redraw with the new
        // slots.
        tempDayView.setOsInfoList(this.tempInfoList);
        tempDayView.invalidate();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Follows the same day-step order as the swipe listener: move the time, refresh the label
        // and next-button state, then reload the data.
        if (id == R.id.last_step_ib) {
            changeTimeStap(-1);
            changeCurrentDateString(currentTimeStap);
            mdata1_tv.setText(currentDateString);
            changeData();
        } else if (id == R.id.next_step_ib) {
            if (!StepUtil.isTimeEnd(currentTimeStap,0)) {
                changeTimeStap(1);
                changeCurrentDateString(currentTimeStap);
                mdata1_tv.setText(currentDateString);
                changeData();
            }
        }
    }

    @Override
    public void mPosition(int index) {
        Log.d(TAG, "mPosition: "+index);
        if(index == 1){index--;}
        if(index == 1439){index++;}

        String time;
        String tampNum;

        // With 1440 slots the factor 1440/timeIntervalNum is 1, so index 615 gives 615 minutes,
        // which formats as 10:15.
        int minutes = 1440/timeIntervalNum * index;
        int hour = minutes / 60;
        int minute = minutes % 60;

        if (hour < 10) {
            time = "0" + hour;
        } else {
            time = hour + "";
        }


        if (minute < 10) {
            time += ":0" + minute;
        } else {
            time += ":" + minute;
        }

        // 1440 lies past the last slot, so the readout shows 00:00 and a dash instead of reading
        // the list.
        if (index == timeIntervalNum) {
            tampNum = "-" + TempDataTools.getInstance().getTempUnitCF();
            mdata2_tv.setText("00:00");
        } else {
            double data = tempInfoList.get(index).getTempturation();

            // Zero is the empty-slot value written by changeData, so such minutes show a dash.
            if(data == 0){
                tampNum = "-" + TempDataTools.getInstance().getTempUnitCF();
            }else{
                tampNum = TempDataTools.getInstance().getTempDate(data)
                        + TempDataTools.getInstance().getTempUnitCF();
            }

            mdata2_tv.setText(time);
        }

        mdata3_tv.setText(tampNum);
    }

    /**
     * The day's rows come back as the return value of getTempFromDB, so this callback and the
     * loading callbacks below do nothing here.
     */
    @Override
    public void updataView(int type, long msgId, BaseInfo baseInfo, Collection<? extends BaseInfo> baseInfoList, Object... object) {

    }

    @Override
    public void showLoading(int type, Object... object) {

    }

    @Override
    public void hideLoading(int type, Object... object) {

    }

}
