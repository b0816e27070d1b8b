/*
 * Shows one day of calorie data: a bar chart of 48 half-hour slots, a total, and a ring of shares
 * by activity type. The day is held as currentTimeStap, a local-midnight timestamp in seconds.
 * Buttons and swipes on the chart move it by one day, then refresh the date label and call
 * changeData, which reloads everything from FD170StepPresenter. changeData first fills the share
 * texts and ring through changeSportPrecentData, then rebuilds the slot list, scales the bars
 * against a rounded Y maximum and sets the total. Touching a bar reports a slot to mPosition,
 * which shows that slot's time range and value.
 */
package com.zensatix.fd170.calorie.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensatix.common.BaseFragment;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.business.entity.UserSettingInfo;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.listener.BezierTouchListener;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.utils.DateTools;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.SportPeriodInfo;
import com.zensatix.fd170.business.presenters.FD170StepPresenter;
import com.zensatix.fd170.calorie.view.FD170CalorieDayView;
import com.zensatix.fd170.calorie.view.FD170CaloriePgView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class FD170CalorieDayFragment extends BaseFragment implements FD170CalorieDayView.onTouchCallBack, ViewListCallback{

    private static final String TAG = "CalorieDayFragment";

    private UserSettingInfo userSettingInfo;  //用户信息
    private View view;  //布局
    private FD170CalorieDayView calorieDayView;  //柱状图表
    private FD170CaloriePgView pgView;  //圆形百分比图
    private TextView totalTv,tv_precent_run,tv_precent_walk,tv_precent_ride,tv_precent_other;
    private int totalDistance = 0;  //总数据
    private String unitStr; //单位
    /**
     * Slots per day; 24*60/48 gives 30-minute slots, and both changeData and mPosition rely on
     * that width.
     */
    private int timeIntervalNum = 48;
    private List<DistanceDayInfo> distanceDayInfoList = new ArrayList<>(); //柱状图数据集合
    private List<SportPeriodInfo> sportPeriodInfoList = new ArrayList<>(); //获取数据库的数据
    String currentDateString = null;  //获取当前时间的String数据
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Start of the shown day at local midnight, in seconds rather than milliseconds; set by
     * initTimeStap and moved by changeTimeStap.
     */
    private long currentTimeStap = 0; //时间戳
    /**
     * Per-slot values in slot order; distancesClone holds the same values but gets sorted to find
     * the maximum, so distances keeps its order.
     */
    private long[] distances = new long[timeIntervalNum];
    private long[] distancesClone = new long[timeIntervalNum];
    long maxDistance = 0;  //真实数据最大值
    long YmaxDistance = 0;  //柱状图Y轴最大值
    private int unit = 0; //单位。0：公制，1:英制
    private float[] pgRate=new float[4];  //圆形图数据 跑步、步走、骑行、其他

    FD170StepPresenter stepPresenter; //图表数据

    /**
     * 初始化数据
     */
    public void initDate() {
        // Order matters: the timestamp must exist before changeCurrentDateString formats it and
        // decides whether the next-day button shows.
        initTimeStap();
        changeCurrentDateString(currentTimeStap);
    }

    public void initTimeStap() {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        date = calendar.getTime();
        // Seconds are cleared but milliseconds are not; the division by 1000 drops them, so the
        // result is exact midnight in seconds.
        currentTimeStap = date.getTime() / 1000;
        Log.d(TAG, "initTimeStap: "+currentTimeStap);
    }

    /**
     * 切换时间戳
     *
     * @param tag
     */
    public void changeTimeStap(int tag) {
        // tag counts days: 1 moves forward, -1 moves back, each step moving one calendar day so
        // the stamp stays on local midnight.
        currentTimeStap = DateTools.addToTime(currentTimeStap, Calendar.DAY_OF_MONTH, tag);
    }

    /**
     * 切换时间字符串
     *
     * @param currentTimeStap
     */
    public String changeCurrentDateString(Long currentTimeStap) {
        // The end check reads the field while the label is built from the parameter; callers pass
        // the field, so both agree. It uses view, so it must run after onCreateView has inflated
        // it.
        if (StepUtil.isTimeEnd(this.currentTimeStap, 0))
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        else
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);

        // Multiplies by 1000 because the stored stamp is in seconds while the converter takes
        // milliseconds.
        currentDateString = DateConvertUtils.convertUTCToUser(currentTimeStap * 1000,
                AppConfig.mContext.getResources().getString(R.string.text_time_format1));
        return currentDateString;
    }

    private void changeSportPrecentData() {
        // Each total covers the day range for the device address stored in user preferences; the
        // type codes 1, 2 and 3 select the categories labelled below.
        long startTime = DateConvertUtils.getTimesmorning(this.currentTimeStap);
        long endTime = DateConvertUtils.getTimesnight(this.currentTimeStap);
        String DB_MAC = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC);
        //跑步卡路里
        long runNum = stepPresenter.getAllCalorie(startTime, endTime, 1, DB_MAC);
        //步走卡路里
        long walkNum = stepPresenter.getAllCalorie(startTime, endTime, 2, DB_MAC);
        //骑行卡路里
        long rideNum = stepPresenter.getAllCalorie(startTime, endTime, 3, DB_MAC);
        //全部卡路里
        long totalNum = stepPresenter.getAllCalorie(startTime, endTime, DB_MAC);

        // All-zero shares, kept when the day has no calories at all.
        int[] precentArray = {0, 0, 0, 0};
        if (totalNum != 0) {
            // Integer division truncates each share, and the other share takes the remainder, so
            // the four add to 100. Example: run 333, walk 333, ride 333, total 1000 gives 33, 33,
            // 33 and 1.
            int runPrecent = (int) (runNum * 100 / totalNum);
            int walkPrecent = (int) (walkNum * 100 / totalNum);
            int ridePrecent = (int) (rideNum * 100 / totalNum);
            int otherPrecent = 100 - runPrecent - walkPrecent - ridePrecent;

            precentArray[0] = runPrecent;
            precentArray[1] = walkPrecent;
            precentArray[2] = ridePrecent;
            precentArray[3] = otherPrecent;

            // Finds the index of the largest share; the strict comparison keeps the first one on
            // ties.
            int max = 0, location = 0;
            for (int i = 0; i < 4; i++) {
                if (max < precentArray[i]) {
                    max = precentArray[i];
                    location = i;
                }
            }
            precentArray[location] += 0;
            tv_precent_run.setText(precentArray[0] + "%");
            tv_precent_walk.setText(precentArray[1] + "%");
            tv_precent_ride.setText(precentArray[2] + "%");
            tv_precent_other.setText(precentArray[3] + "%");
            // Ring rates are fractions of 1, so 33% becomes 0.33.
            for (int i=0;i<pgRate.length;i++){
                pgRate[i] = precentArray[i] / 100.0f;
            }
            changePgData(false,pgRate);
        } else {
            tv_precent_run.setText("0%");
            tv_precent_walk.setText("0%");
            tv_precent_ride.setText("0%");
            tv_precent_other.setText("0%");
            for (int i=0;i<pgRate.length;i++){
                pgRate[i] = 0f;
            }
            changePgData(true,pgRate);
        }
    }

    /**
     * 切换界面数据
     */
    private void changeData() {

        // Shares are refreshed first and read the database on their own, independent of the slot
        // data rebuilt below.
        changeSportPrecentData();

        maxDistance = 0;
        YmaxDistance = 0;
        totalDistance = 0;
        if (distanceDayInfoList != null)
            distanceDayInfoList.clear();
        if (sportPeriodInfoList != null)
            sportPeriodInfoList.clear();
        // Rebuilds all 48 slots at zero so slots with no record show empty bars.
        for (int i = 0; i < timeIntervalNum; i++) {
            DistanceDayInfo item = new DistanceDayInfo();
            item.setDistance(0);

            distanceDayInfoList.add(item);
        }
        for (int i = 0; i < distances.length; i++) {
            distances[i] = 0;
            distancesClone[i] = 0;
        }
        // Records for the day starting at currentTimeStap; a null or empty result leaves every
        // slot and maxDistance at 0.
        sportPeriodInfoList = stepPresenter.getStepFromDB(this.currentTimeStap);

        if (sportPeriodInfoList != null && sportPeriodInfoList.size() > 0) {
            for (int i = 0; i < sportPeriodInfoList.size(); i++) {
                SportPeriodInfo item = sportPeriodInfoList.get(i);
                // The slot index is seconds since midnight divided by 1800: a record starting at
                // 09:30 is 34200 seconds in, giving slot 19. A later record for the same slot
                // overwrites the earlier one.
                int mLocation = (int) ((item.getStartTime() - this.currentTimeStap) / (30 * 60));
                long mDistance = (item.getTotalKCal());

                distances[mLocation] = mDistance;
                distancesClone[mLocation] = mDistance;

                distanceDayInfoList.get(mLocation).setDistance(mDistance);

                // The last record in list order sets the chart's initial selected slot.
                if (i == sportPeriodInfoList.size() - 1) { //初始化界面圆心
                    calorieDayView.setInitIndex(mLocation);
                }
            }
            // Sorting ascending puts the largest value at the end.
            Arrays.sort(distancesClone);
            maxDistance = distancesClone[distancesClone.length - 1];
        }

        // Values are kept in thousandths of the displayed unit, and the maximum is rounded half up
        // to whole units, so 12500 becomes 12.5 and then 13.
        BigDecimal b = new BigDecimal(maxDistance / 1000.0f);
        String maxDistanceString = "" + b.setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
        // The first returned label becomes the Y-axis top in whole units, and the full array
        // labels the axis.
        String[] maxDistanceArray = StepUtil.getViewYArray(Long.parseLong(maxDistanceString), 1);
        YmaxDistance = Long.parseLong(maxDistanceArray[0]);
        calorieDayView.setRightTexts(maxDistanceArray);

        for (int i = 0; i < distanceDayInfoList.size(); i++) {
            long distance = distanceDayInfoList.get(i).getDistance();
            totalDistance += distance;
            // Bar height is a fraction of the axis top converted back to thousandths; 6500 against
            // a top of 13 gives 0.5.
            float drawDistanceRate = distance / (float) (YmaxDistance * 1000);
            distanceDayInfoList.get(i).setDrawDistanceRate(drawDistanceRate);
        }

        calorieDayView.setDistanceDayInfoList(distanceDayInfoList);
        calorieDayView.invalidate();

        // A total of 0 shows "0", 1 to 999 shows "<1", and larger totals round half up to whole
        // units, so 1500 shows 2.
        String tString = "";
        if (totalDistance == 0)
            tString = "0";
        else if (totalDistance > 0 && totalDistance < 1000)
            tString = "<1";
        else {
            BigDecimal b2 = new BigDecimal(totalDistance / 1000f);
            tString = "" + b2.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        }
        totalTv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, tString, AppConfig.mContext.getResources().getString(R.string.text_qianka)));
    }

    /**
     * Empty mode leaves the rates untouched. Otherwise the rates are set before invalidate so the
     * redraw uses them.
     */
    private void changePgData(Boolean empty,float[] ps){
        if (empty){
            pgView.setEmpty(true);
            pgView.invalidate();
        }else {
            pgView.setEmpty(false);
            pgView.setRates(ps);
            pgView.invalidate();
        }

    }

    /**
     * 监听
     */
    private void changeView() {
        // Direction 0 moves forward one day, but only when the shown day is not already the end
        // day; any other value moves back one day with no limit. Each move updates the label and
        // reloads the data, the same steps as the buttons in onClick.
        calorieDayView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int leftOrRight) {
                if (leftOrRight == 0) {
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup containers, Bundle savedInstanceState) {
        // view is assigned first because initDate, through changeCurrentDateString, reads it. The
        // views below are looked up before initDate and changeData write to them.
        view = inflater.inflate(R.layout.fd170_fragment_calorie_day, null);
        unit = SharedPreferencesBles.getSharedIntData(getActivity(), SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
        if (unit == 1) { //英制
            unitStr = AppConfig.mContext.getResources().getString(R.string.mile);
        } else { //公制
            unitStr = AppConfig.mContext.getResources().getString(R.string.kilometre);
        }
        initLayoutMdata(view);
        calorieDayView = view.findViewById(R.id.fd170_calorie_day_view);
        totalTv  = view.findViewById(R.id.fd170_calorie_tv_total_data);
        tv_precent_run  = view.findViewById(R.id.fd170_calorie_precent_run);
        tv_precent_walk  = view.findViewById(R.id.fd170_calorie_precent_walk);
        tv_precent_ride  = view.findViewById(R.id.fd170_calorie_precent_ride);
        tv_precent_other  = view.findViewById(R.id.fd170_calorie_precent_other);
        pgView = view.findViewById(R.id.fd170_calorie_pg_view);
        calorieDayView.setOnTouchCallBack(this);
        // The presenter must exist before changeData, which reads both slot records and totals
        // through it.
        stepPresenter = new FD170StepPresenter(getActivity(), FD170CalorieDayFragment.this);
        initDate();
        mdata1_tv.setText(currentDateString);
        changeData();
        changeView();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Passes the click to BaseFragment first, then handles the previous-day and next-day
        // buttons.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.last_step_ib) {
            changeTimeStap(-1);
            changeCurrentDateString(currentTimeStap);
            mdata1_tv.setText(currentDateString);
            changeData();

        } else if (id == R.id.next_step_ib) {
            // Same end-day guard as the swipe handler, so tapping next on the end day does
            // nothing.
            if (!StepUtil.isTimeEnd(currentTimeStap, 0)) {
                changeTimeStap(1);
                changeCurrentDateString(currentTimeStap);
                mdata1_tv.setText(currentDateString);
                changeData();
            }
        }
    }

    /**
     * One bar slot: the raw value in thousandths of the unit and the height fraction set in
     * changeData.
     */
    public class DistanceDayInfo {
        float drawDistanceRate = 0; //真实数据绘制的比例
        long distance = 0; //真实数据

        public float getDrawDistanceRate() {
            return drawDistanceRate;
        }

        public void setDrawDistanceRate(float drawDistanceRate) {
            this.drawDistanceRate = drawDistanceRate;
        }

        public long getDistance() {
            return distance;
        }

        public void setDistance(long distance) {
            this.distance = distance;
        }
    }

    /**
     * Left empty; this fragment takes presenter results from return values in changeData and
     * changeSportPrecentData.
     */
    @Override
    public void updataView(int getcode, long time, BaseInfo retDataObj, Collection<? extends BaseInfo> list, Object... param) {

    }

    @Override
    public void showLoading(int code, Object... param) {

    }

    @Override
    public void hideLoading(int code, Object... param) {

    }

    @Override
    public void mPosition(int pos) {
        // A pos from 0 to 47 names a half-hour slot. A pos equal to timeIntervalNum (48) is
        // handled as no slot and shows the first range with "--".
        Log.d(TAG, "mPosition: "+pos);
        String mCurrentTime = "--", nextTime = "--";
        if (pos != timeIntervalNum) {
            String mCurrentTimeHour, mCurrentTimeMinute, mNextTimeHour, mNextTimeMinute;

            //分割成时间
            int currentTime = pos * (24 * 60 / timeIntervalNum);
            // Slot start and end in minutes: pos 19 gives 570 and 600, shown as 09:30-10:00.
            int next = (pos + 1) * (24 * 60 / timeIntervalNum);

            int mCurrentTimeHourInt = currentTime / 60;
            int mCurrentTimeMinuteInt = currentTime % 60;
            int mNextTimeHourInt = next / 60;
            int mNextTimeMinuteInt = next % 60;

            // Hours and minutes are zero-padded to two digits by hand.
            if (mCurrentTimeHourInt < 10)
                mCurrentTimeHour = "0" + mCurrentTimeHourInt;
            else
                mCurrentTimeHour = String.valueOf(mCurrentTimeHourInt);
            if (mCurrentTimeMinuteInt < 10)
                mCurrentTimeMinute = "0" + mCurrentTimeMinuteInt;
            else
                mCurrentTimeMinute = String.valueOf(mCurrentTimeMinuteInt);
            if (mNextTimeHourInt < 10)
                mNextTimeHour = "0" + mNextTimeHourInt;
            else
                mNextTimeHour = String.valueOf(mNextTimeHourInt);
            if (mNextTimeMinuteInt < 10)
                mNextTimeMinute = "0" + mNextTimeMinuteInt;
            else
                mNextTimeMinute = String.valueOf(mNextTimeMinuteInt);

            //组合时间
            mCurrentTime = mCurrentTimeHour + ":" + mCurrentTimeMinute;
            nextTime = mNextTimeHour + ":" + mNextTimeMinute;

            // Slot 47 ends at 1440 minutes, which would read 24:00, so the end is shown as 00:00.
            if (pos == 47) {
                nextTime = "00:00";
            }

            mdata2_tv.setText(mCurrentTime + "-" + nextTime);

            //组合卡路里
            long oDistance = distanceDayInfoList.get(pos).getDistance();

            String tString = "";
            // Same rounding as the day total, except that a zero slot shows "--" rather than "0".
            if (oDistance == 0)
                tString = "--";
            else if (oDistance < 1000)
                tString = "<1";
            else {
                BigDecimal b2 = new BigDecimal(oDistance / 1000f);
                tString = "" + b2.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            }

            mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, tString, AppConfig.mContext.getResources().getString(R.string.text_qianka)));

        } else {
            mdata2_tv.setText("00:00-00:30");
            mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, "--", AppConfig.mContext.getResources().getString(R.string.text_qianka)));
        }
    }
}
