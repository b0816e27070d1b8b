/*
 * Draws one day of blood oxygen readings as 1440 one-minute slots and lets the user step between
 * days. currentTimeStap, in seconds, holds the start of the shown day. Each navigation path (arrow
 * buttons or swipe) moves it one day, refreshes the date label and calls changeData, which
 * rebuilds the slot list from the presenter's stored readings and hands it to the chart view.
 * Moving forward stops once StepUtil.isTimeEnd reports the end day, while moving back has no
 * limit.
 */
package com.zensatix.fd170.oxygensaturation.fragment;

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
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.Spo2Info;
import com.zensatix.fd170.business.presenters.FD170Spo2Presenter;
import com.zensatix.fd170.oxygensaturation.fragment.entity.FD170OsInfo;
import com.zensatix.fd170.oxygensaturation.view.FD170OsDayView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * @Description: 日血氧界面
 */
public class FD170OsDayFragment extends BaseFragment implements FD170OsDayView.onTouchCallBack, ViewListCallback {

    private static final String TAG = "OsDayFragment";
    private FD170OsDayView osDayView;
    /**
     * Axis values from 100 down to 70; changeData scales each reading over the same 70 to 100
     * span.
     */
    private float[] osRightTexts = new float[]{100, 90, 85, 80, 70};
    private String[] rightTexts = new String[]{"100", "90", "85", "80", "70"};
    /**
     * One slot per minute of the day; mPosition divides 1440 by this to get minutes per slot.
     */
    private int timeIntervalNum = 1440;
    private int section = 1440 * 2;
    private TextView minOsTV, maxOsTV;
    private List<FD170OsInfo> osInfoList = new ArrayList<>();
    private View view;
    String currentDateString = null;
    private long currentTimeStap = 0;
    /**
     * A value of 0 means no reading was found for the day, and it is shown as the placeholder
     * text.
     */
    private int minOs = 0, maxOs = 0;

    FD170Spo2Presenter spo2Presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fd170_fragment_os_day, null);
        initLayoutMdata(view);
        osDayView = (FD170OsDayView) view.findViewById(R.id.fd170_os_day_view);
        osDayView.setOsRightTexts(osRightTexts);
        osDayView.setRightTexts(rightTexts);
        osDayView.setSection(section);
        osDayView.setOnTouchCallBack(this);
        minOsTV = (TextView) view.findViewById(R.id.fd170_minOS);
        maxOsTV = (TextView) view.findViewById(R.id.fd170_maxOS);

        // The presenter must exist before changeData runs below, because that is where it is
        // queried.
        spo2Presenter = new FD170Spo2Presenter(getContext(), this);

        // Needs view already assigned, because changeCurrentDateString looks up the next button
        // through it.
        initDate();

        mdata1_tv.setText(currentDateString);
        changeData();

        osDayView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int direction) {
                // 0：切换到下一天，其他：切换到上一天
                if (direction == 0) {
                    if (!StepUtil.isTimeEnd(currentTimeStap, 0)) {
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
     * Uses a positive "timestamp" argument as given, without rounding it to midnight. With no
     * arguments or a zero value, it falls back to the start of today.
     */
    public void initDate() {

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            long lastTimeStamp = bundle.getLong("timestamp");
            if (lastTimeStamp > 0) {
                currentTimeStap = lastTimeStamp;
            } else {
                initTimeStap();
            }
        } else {
            initTimeStap();
        }

        changeCurrentDateString(currentTimeStap);
    }

    public void initTimeStap() {
        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        // Milliseconds were not cleared, and the division truncates them: a time of 14:23:45.678
        // becomes 00:00:00.678 on the same day, then whole seconds.
        currentTimeStap = cal.getTime().getTime() / 1000;
        Log.d(TAG, "initTimeStap: " + currentTimeStap);
    }

    public void changeTimeStap(int i) {
        // Moves i calendar days, so the stamp stays on local midnight across a clock change.
        currentTimeStap = DateTools.addToTime(currentTimeStap, Calendar.DAY_OF_MONTH, i);
    }

    /**
     * The button check reads the field currentTimeStap while the text is built from the argument,
     * so callers pass the field. INVISIBLE hides the next button but keeps its space in the
     * layout.
     */
    public String changeCurrentDateString(Long timestamp) {
        //显示下一页按钮
        if (StepUtil.isTimeEnd(currentTimeStap, 0)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        }
        // Seconds are turned into milliseconds for formatting, and the weekday name is appended
        // after a space.
        currentDateString = DateConvertUtils.convertUTCToUser(timestamp * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format1)) + " " + getCurrentDayOfWeek(timestamp);
        return currentDateString;
    }

    /**
     * Takes seconds despite the parameter name. Maps Calendar's day of week to the alarm_1 to
     * alarm_7 strings, with Monday as 1 and Sunday as 7.
     */
    public String getCurrentDayOfWeek(long milliseconds) {

        String week = null;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(milliseconds * 1000);
        int calWeek = cal.get(Calendar.DAY_OF_WEEK);
        if (calWeek == Calendar.SUNDAY) {
            week = AppConfig.mContext.getResources().getString(R.string.alarm_7);
        } else if (calWeek == Calendar.MONDAY) {
            week = AppConfig.mContext.getResources().getString(R.string.alarm_1);
        } else if (calWeek == Calendar.TUESDAY) {
            week = AppConfig.mContext.getResources().getString(R.string.alarm_2);
        } else if (calWeek == Calendar.WEDNESDAY) {
            week = AppConfig.mContext.getResources().getString(R.string.alarm_3);
        } else if (calWeek == Calendar.THURSDAY) {
            week = AppConfig.mContext.getResources().getString(R.string.alarm_4);
        } else if (calWeek == Calendar.FRIDAY) {
            week = AppConfig.mContext.getResources().getString(R.string.alarm_5);
        } else if (calWeek == Calendar.SATURDAY) {
            week = AppConfig.mContext.getResources().getString(R.string.alarm_6);
        }

        return week;
    }

    private void changeData() {

        // Reset so that a day without readings shows placeholders instead of the previous day's
        // values.
        minOs = 0;
        maxOs = 0;
        if (this.osInfoList != null) {
            this.osInfoList.clear();
        }
        for (int i = 0; i < timeIntervalNum; i++) {
            FD170OsInfo bloodOxygenInfo = new FD170OsInfo();
            bloodOxygenInfo.setOsRate(0);
            bloodOxygenInfo.setOsColor(0);
            bloodOxygenInfo.setSaturation(0);

            this.osInfoList.add(bloodOxygenInfo);
        }

        List<Spo2Info> spo2FromDB = spo2Presenter.getSpo2FromDB(currentTimeStap);
        if (spo2FromDB != null && spo2FromDB.size() > 0) {
            // Seeding from the first reading rather than from 0 keeps a real minimum from being
            // stuck at 0.
            minOs = spo2FromDB.get(0).getSaturation();
            maxOs = spo2FromDB.get(0).getSaturation();

            for (int i = 0; i < spo2FromDB.size(); i++) {
                Spo2Info spo2Info = spo2FromDB.get(i);
                long bt_time = spo2Info.getBt_time();
                int Saturation = spo2Info.getSaturation();
                // Minutes since the start of the day: a reading at 08:30 is 30600 seconds later,
                // giving slot 510. Readings must lie within the day, because an index outside 0 to
                // 1439 makes get throw. When two readings fall in one minute, the later one is
                // kept.
                int index = (int) ((bt_time - currentTimeStap) / 60);
                LoggerUtil.e(TAG, "=========>" + index);
                this.osInfoList.get(index).setSaturation(Saturation);
                // Maps 70 to 0 and 100 to 1, so 95 gives 25 / 30, about 0.83; readings below 70
                // give a negative rate.
                this.osInfoList.get(index).setOsRate((float) (Saturation - 70) / 30);

                // Readings of 90 and above get one color, 70 to 89 a second, and anything below 70
                // a third.
                if (Saturation >= 90) {
                    this.osInfoList.get(index).setOsColor(getResources().getColor(R.color.color22D63C));
                } else if (Saturation >= 70 && Saturation <= 89) {
                    this.osInfoList.get(index).setOsColor(getResources().getColor(R.color.colorFFD707));
                } else {
                    this.osInfoList.get(index).setOsColor(getResources().getColor(R.color.colorFA6400));
                }

                if (Saturation < minOs) {
                    minOs = Saturation;
                }
                if (Saturation > maxOs) {
                    maxOs = Saturation;
                }

                // The last reading's slot is passed to the view as its initial index.
                if (i == spo2FromDB.size() - 1) {
                    osDayView.setInitIndex(index);
                }
            }
        }

        // A day with no readings still holds 0 here, so the placeholder is shown instead of 0%.
        if (minOs == 0) {
            minOsTV.setText(getString(R.string.os_value));
        } else {
            minOsTV.setText(minOs + "%");
        }

        if (maxOs == 0) {
            maxOsTV.setText(getString(R.string.os_value));
        } else {
            maxOsTV.setText(maxOs + "%");
        }

        osDayView.setOsInfoList(osInfoList);
        osDayView.invalidate();
    }

    /**
     * These callbacks are left empty; this fragment reads readings synchronously through
     * getSpo2FromDB.
     */
    @Override
    public void updataView(int code, long timestamp, BaseInfo info, Collection<? extends BaseInfo> dataList, Object... values) {

    }

    @Override
    public void showLoading(int code, Object... values) {

    }

    @Override
    public void hideLoading(int code, Object... values) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first, then the arrows move one day. Back has no limit, while next is
        // blocked on the end day, as for swipes.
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
     * Turns a touched slot index into an HH:mm label and that slot's reading. Index 1 is snapped
     * to 0 and index 1439 to 1440, so the chart edges read as midnight at either end.
     */
    @Override
    public void mPosition(int index) {

        Log.d(TAG, "mPosition: " + index);
        if (index == 1) {
            index = 0;
        }
        if (index == 1439) {
            index = index + 1;
        }

        String timeStr = "";
        // With 1440 slots each index is one minute, so index 605 gives 10:05.
        int time = (1440 / timeIntervalNum) * index;
        int hour = time / 60;
        int minute = time % 60;
        if (hour < 10) {
            timeStr += "0" + hour;
        } else {
            timeStr += hour;
        }
        timeStr += ":";
        if (minute < 10) {
            timeStr += "0" + minute;
        } else {
            timeStr += minute;
        }

        String osStr = "";

        // Slot 1440 lies past the list, so it shows 00:00 and the placeholder instead of reading a
        // slot.
        if (index == timeIntervalNum) {
            osStr = getString(R.string.os_value);
            mdata2_tv.setText("00:00");
        } else {
            int saturation = osInfoList.get(index).getSaturation();
            // A zero saturation is the empty-slot marker set in changeData.
            if (saturation == 0) {
                osStr = getString(R.string.os_value);
            } else {
                osStr = saturation + "%";
            }
            mdata2_tv.setText(timeStr);

        }
        mdata3_tv.setText(osStr);
    }
}
