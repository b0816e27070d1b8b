/*
 * Shows one day's distance as 48 half-hour bars plus a pie of distance shares per sport mode, and
 * lets the user step between days. onCreateView reads the metric/imperial setting, binds the
 * views, sets currentTimeStap to today's local midnight in seconds, and then changeData queries
 * stepPresenter for that day and pushes bar rates and Y-axis labels to DistanceDayView. Swipes on
 * the chart (changeView) and the arrow buttons (onClick) move currentTimeStap by one day, then run
 * changeCurrentDateString and changeData in that order. Forward moves are skipped while
 * StepUtil.isTimeEnd reports the current day. DistanceDayView calls mPosition with a slot index,
 * and the fragment shows that slot's time range and distance.
 */
package com.zensatix.fd170.distance.fragment;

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
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.SportPeriodInfo;
import com.zensatix.fd170.business.presenters.FD170StepPresenter;
import com.zensatix.fd170.calorie.view.FD170CaloriePgView;
import com.zensatix.fd170.distance.view.DistanceDayView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class DistanceDayFragment extends BaseFragment implements DistanceDayView.onTouchCallBack, ViewListCallback {
    private static final String TAG = "DistanceDayFragment";
    private int totalDistance=0;                //一天内总距离
    private int timeIntervalNum = 48;           //一天包含时间坐标组个数，大于等于1
    private DistanceDayView distanceDayView;    //主控件
    private TextView totalTv;
    private TextView tv_precent_run;            //跑步百分比
    private TextView tv_precent_walk;           //步行百分比
    private TextView tv_precent_ride;           //上车百分比
    private TextView tv_precent_other;          //其它百分比
    private List<DistanceDayInfo> distanceDayInfoList=new ArrayList<>();        //一天数据集合
    private List<SportPeriodInfo> sportPeriodInfoList =new ArrayList<>();       //查询一天内数据的集合
    String currentDateString=null;                                              //转换后的页面显示日期
    SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMdd");
    private long currentTimeStap=0;                                             //当前秒为单位的时间交
    private float[] pgRate=new float[4];                                        //饼图百分比
    private FD170CaloriePgView pgView;                                          //饼图
    private View view;
    /**
     * Indexed by half-hour slot: slot i covers seconds i*1800 to (i+1)*1800 after currentTimeStap.
     * The 48 slots span 24 hours.
     */
    private long[] distances=new long[timeIntervalNum];                         //画图的距离集合
    private long[] distancesClone=new long[timeIntervalNum];                    //排序后的数组
    long maxDistance=0;                                                         //最大距离
    long YmaxDistance=0;//Y坐标系中最大的单位
    private UserSettingInfo userSettingInfo;                                    //用户设置信息
    private int unit =0;                                                        // 0 公制  1 英制
    private String unitStr;                                                     // km 公里  mile 英里
    FD170StepPresenter stepPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fd170_fragment_distance_day, null);
        unit = SharedPreferencesBles.getSharedIntData(getActivity(), SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
        // Only the value 1 selects miles; 0 or any other stored value falls back to kilometres.
        if (unit == 1){
            unitStr = AppConfig.mContext.getResources().getString(R.string.mile);
        }else {
            unitStr = AppConfig.mContext.getResources().getString(R.string.kilometre);
        }

        initLayoutMdata(view);
        
        distanceDayView = (DistanceDayView)view.findViewById(R.id.distance_day_view);

        totalTv = (TextView) view.findViewById(R.id.tv_total_data);
        //跑步百分比
        tv_precent_run = (TextView) view.findViewById(R.id.precent_run);//0-100%
        tv_precent_walk = (TextView) view.findViewById(R.id.precent_walk);//0-100%
        tv_precent_ride = (TextView) view.findViewById(R.id.precent_ride);//0-100%
        tv_precent_other = (TextView) view.findViewById(R.id.precent_other);
        //百分比
        pgView = (FD170CaloriePgView) view.findViewById(R.id.pg_view);
        distanceDayView.setOnTouchCallBack(this);
        stepPresenter = new FD170StepPresenter(getActivity(),this);
        // Must run after the layout is inflated, because changeCurrentDateString looks up the
        // next-arrow button in view.
        initDate();
        mdata1_tv.setText(currentDateString);
        // Loads and draws the day's data before changeView registers the swipe listener, so the
        // first screen is filled without any gesture.
        changeData();
        changeView();
        return view;
    }
    //更新饼图ui
    private void changePgData(Boolean empty ,float[] sportModeRate){          //sportModeRate 四种状态的百分比 0f 到1f

        // When empty is true, sportModeRate is not passed on and the pie is only switched to its
        // empty state.
        if(empty){
            pgView.setEmpty(true);
            pgView.invalidate();
        }else {
            pgView.setEmpty(false);
            pgView.setRates(sportModeRate);
            pgView.invalidate();
        }

    }

    public DistanceDayFragment() {
        // Both arrays get one cell per slot, so their length always equals timeIntervalNum.
        distances= new long[timeIntervalNum];
        distancesClone=new long[timeIntervalNum];
    }

    public void initDate() {
        initTimeStap();
        changeCurrentDateString(currentTimeStap);
    }

    //根据秒来获得当天0：00的时间戳 秒为单位
    public void initTimeStap(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        // Dividing by 1000 turns the milliseconds into seconds. This also drops the leftover
        // milliseconds that the calendar still carries, because MILLISECOND is not cleared here.
        currentTimeStap=calendar.getTime().getTime()/1000;          //当天0时0分0秒
        Log.d(TAG, "initTimeStap: "+currentTimeStap);
    }

    //移动相应的day 天数
    public void changeTimeStap(int day){
        // Moves by whole calendar days to local midnight: 1 goes forward a day and -1 goes back.
        Calendar calendar = Calendar.getInstance();
        // currentTimeStap is kept in seconds, while Calendar works in milliseconds.
        calendar.setTimeInMillis(currentTimeStap*1000);
        calendar.add(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        currentTimeStap = calendar.getTimeInMillis()/1000;
    }
    //换算成相应页面的显示日期
    public String changeCurrentDateString(Long currentTimeStap){
        // The next arrow is hidden while the shown day is the end day, which matches the forward
        // guard in onClick and the swipe listener.
        if (StepUtil.isTimeEnd(currentTimeStap, 0)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        }
        // The stored timestamp is in seconds, so it is scaled to milliseconds before being
        // formatted with the pattern from the string resources.
        currentDateString = DateConvertUtils.convertUTCToUser(currentTimeStap*1000,AppConfig.mContext.getResources().getString(R.string.text_time_format1));
        return currentDateString;
    }

    //改变跑步 ，走路 ，上车，的百分比
    private void changeSportPrecentData() {
        // The query window runs from the day's start to its end timestamp, both computed from
        // currentTimeStap.
        long startTime = DateConvertUtils.getTimesmorning(currentTimeStap);//当前日期0点0时0分0秒
        long stopTime = DateConvertUtils.getTimesnight(currentTimeStap);//当前日期23点59分的时间戳

        String macAddress = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC);
        //查询某个时间范围内 跑步的距离和
        long running = stepPresenter.getAllDistances(startTime,stopTime, 1,macAddress);
        //查询某个时间范围内 走路的距离和
        long walk = stepPresenter.getAllDistances(startTime,stopTime, 2,macAddress);
        //查询某个时间范围内 上车的距离和
        long ride = stepPresenter.getAllDistances(startTime,stopTime, 3,macAddress);

        // Total is read without a mode filter, so the "other" share is whatever is left after
        // running, walking and riding.
        long total = stepPresenter.getAllDistances(startTime,stopTime,macAddress);

        // Guards the divisions below. A day with no distance shows 0% everywhere and an empty pie.
        if(total != 0){
            int[] sportModePrecent = new int[4];                               // 0 到 100
            // Integer division truncates. For example, running 333, walking 333 and riding 333 out
            // of a total of 1000 give 33, 33 and 33.
            sportModePrecent[0] = (int) (running*100 / total);
            sportModePrecent[1] = (int) (walk*100 / total);
            sportModePrecent[2] = (int) (ride*100 / total);
            // The fourth share takes the remainder, so the four shares add up to 100. With the
            // numbers above, other becomes 1.
            sportModePrecent[3] = 100 - sportModePrecent[0] - sportModePrecent[1] - sportModePrecent[2];

            int max = 0;
            int maxNum = 0;
            for(int i = 0; i < sportModePrecent.length; i++){
                // The strict comparison keeps the first of several equal maxima. If every share is
                // 0, maxNum stays at 0.
                if(max < sportModePrecent[i]){
                    max = sportModePrecent[i];
                    maxNum = i;
                }
            }
            int sumPrecent = 0;
            int interval=0;
            sumPrecent = sportModePrecent[0] + sportModePrecent[1] + sportModePrecent[2] + sportModePrecent[3];
            interval=100-sumPrecent;
            // Any gap between the sum and 100 is added to the largest share, so the shown
            // percentages add up to 100.
            sportModePrecent[maxNum] = sportModePrecent[maxNum] + interval;

            tv_precent_run.setText(sportModePrecent[0]+"%");
            tv_precent_walk.setText(sportModePrecent[1]+"%");
            tv_precent_ride.setText(sportModePrecent[2]+"%");
            tv_precent_other.setText(sportModePrecent[3]+"%");
            for(int i = 0; i < pgRate.length; i++){
                //运动类型的占比
                pgRate[i] = (float)sportModePrecent[i] / 100f;
            }

            changePgData(false, pgRate);
        }else{
            tv_precent_run.setText("0%");
            tv_precent_walk.setText("0%");
            tv_precent_ride.setText("0%");
            tv_precent_other.setText("0%");

            for(int i = 0; i < pgRate.length; i++){
                //运动类型的占比
                pgRate[i] = (float)0 / 100f;
            }
            changePgData(true, pgRate);
        }
    }

    //从数据库获取信息，并改变相应ui
    private void changeData() {
        changeSportPrecentData();
        // These are reset on every call, because changeData runs again for each new day and its
        // values must not carry over from the previous day.
        maxDistance = 0;            //初始化最大的距离
        YmaxDistance=0L;
        totalDistance=0;

        if(distanceDayInfoList!=null){
            distanceDayInfoList.clear();
        }
        if (sportPeriodInfoList!=null){
            sportPeriodInfoList.clear();
        }
      //添加页面显示为空时刻度的集合
        for(int i=0;i<timeIntervalNum;i++){
            DistanceDayInfo distanceDayInfo =new DistanceDayInfo();
            distanceDayInfo.setDistance(0L);
            distanceDayInfoList.add(distanceDayInfo);
        }
        // Both arrays are cleared in place, because slots with no record must read 0 for the
        // maximum search.
        for(int i = 0; i< distances.length; i++){
            distances[i] = 0L;
            distancesClone[i] = 0L;
        }

        // Returns the records for the day that starts at currentTimeStap. Each record is placed by
        // its start time below.
        sportPeriodInfoList = stepPresenter.getStepFromDB(currentTimeStap);//从数据库获取数据

        if (sportPeriodInfoList != null && sportPeriodInfoList.size() > 0) {
            for(int i = 0; i< sportPeriodInfoList.size(); i++){
                SportPeriodInfo sportPeriodInfo = sportPeriodInfoList.get(i);
                // Slot index comes from the seconds since midnight divided by 1800. For example, a
                // start at midnight plus 5400 s lands in slot 3 (01:30–02:00).
                int size=(int)((sportPeriodInfo.getStartTime()-currentTimeStap)/(30*60));
                long distance=sportPeriodInfo.getTotalDistance();// 单位,米
                // A later record in the same slot overwrites an earlier one rather than adding to
                // it.
                distances[size] = distance;
                distancesClone[size] = distance;//用来获取最大距离
                distanceDayInfoList.get(size).setDistance(distance);
                if(i==sportPeriodInfoList.size()-1){
                    // The view's initial index points at the slot of the last record in the list.
                    distanceDayView.setInitIndex(size);     //找到最后一组数据，指向的X坐标
                }
            }

            //获取最大的距离
            Arrays.sort(distancesClone);
            // After the ascending sort, the last element of the copy holds the largest slot
            // distance. distances keeps its original slot order.
            maxDistance = distancesClone[distancesClone.length-1];
        }
        // The maximum is passed in thousands of metres, so the axis labels come back in those
        // units.
        String[] o = StepUtil.getViewYArray(maxDistance / 1000, 1);
        // The first label is parsed as the axis top. Bar heights below are scaled against it times
        // 1000 m.
        YmaxDistance = Long.parseLong(o[0]);                    //最大的距离的单位   距离Y坐标轴中 最高点的数值
        distanceDayView.setRightTexts(o);

        //转换为画页面时 距离的百分比
        for(int i = 0; i<distanceDayInfoList.size(); i++){
          long distance= distanceDayInfoList.get(i).getDistance();
            totalDistance += distance;
            // The rate is relative to the axis top. For example, 1500 m with YmaxDistance 2 gives
            // 1500/2000 = 0.75.
            float drawDistanceRate = (float)distance / (YmaxDistance * 1000);
            distanceDayInfoList.get(i).setDrawDistanceRate(drawDistanceRate);
        }

        distanceDayView.setDistanceDayInfoList(distanceDayInfoList);
        distanceDayView.invalidate();
        // 是否设置单位，根据用户状态（单位）
        String text = "";
        if(totalDistance==0){
            text = "0";
        }else {
            // Chooses the format by comparing unitStr with the kilometre string, not by reading
            // unit. Both were set together in onCreateView.
            if(unitStr.equals(AppConfig.mContext.getResources().getString(R.string.kilometre))){
                text = StepUtil.formatData(totalDistance, 1000);
            }else {
                // Converts the metre total with kmToMiInt and formats the result with the same
                // divisor of 1000.
                text = StepUtil.formatData(StepUtil.kmToMiInt(totalDistance), 1000);
            }
        }
        totalTv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, text, unitStr));

    }

    //页面左右移动  ，实时变换
    private void changeView() {
        distanceDayView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int direction) {
                // Direction 0 moves forward one day and is skipped while on the end day. Any other
                // direction moves back with no lower limit.
                if (direction == 0) {
                    if(!StepUtil.isTimeEnd(currentTimeStap, 0)){
                        changeTimeStap(1);
                        // The date string is rebuilt before the label is set, because mdata1_tv
                        // shows currentDateString.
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // The arrow buttons repeat the swipe logic: left always goes back a day, and right goes
        // forward only while isTimeEnd is false.
        if (id == R.id.last_step_ib) {                     //点击了左箭头
            changeTimeStap(-1);
            changeCurrentDateString(currentTimeStap);
            mdata1_tv.setText(currentDateString);
            changeData();
        } else if (id == R.id.next_step_ib) {
            if(!StepUtil.isTimeEnd(currentTimeStap, 0)){
                changeTimeStap(1);
                changeCurrentDateString(currentTimeStap);
                mdata1_tv.setText(currentDateString);
                changeData();
            }
        }
    }

    /**
     *
     * @param position 页面采集点的位置
     * 当前点的锁定状态回调
     */
    @Override
    public void mPosition(int position){
        Log.d(TAG, "mPosition: " + position);
        String oClock = "--";
        // Position equal to timeIntervalNum (48) is past the last slot and is shown as the first
        // slot's range with a "--" value.
        if(position != timeIntervalNum){
            // Each slot is 30 minutes. For example, position 3 gives minutes 90 to 120, which
            // shows as "01:30-02:00".
            int minute = position * 30;
            int minute1 = (position+1) * 30;

            int h = minute / 60;
            int min = minute % 60;
            int h1 = minute1 / 60;
            int min1 = minute1 % 60;

            String hstr;
            String minstr;
            String hstr1;
            String minstr1;
            if (h < 10){
                hstr = "0" + h;
            }else {
                hstr = String.valueOf(h);
            }
            if (min < 10){
                minstr = "0" + min;
            }else {
                minstr = String.valueOf(min);
            }
            if (h1 < 10){
                hstr1 = "0" + h1;
            }else {
                hstr1 = String.valueOf(h1);
            }
            if (min1 < 10){
                minstr1 = "0" + min1;
            }else {
                minstr1 = String.valueOf(min1);
            }
            // The last slot, 47, would end at minute 1440, which gives hour 24. The end is
            // therefore written as "00:00" instead.
            if (position == 47 ) {
                oClock = (hstr +":"+ minstr +"-"+ "00:00");
            }else {
                oClock = (hstr + ":" + minstr + "-" + hstr1 + ":" + minstr1);
            }

            mdata2_tv.setText(oClock);
            // Reads the slot distance in metres from the list that changeData filled, so it needs
            // changeData to have run first.
            long distance = distanceDayInfoList.get(position).getDistance();           // 单位,米
            String text1 = "";
            if(distance==0){
                text1="--";
            }else if(unit==1){
                // Here unit, not unitStr, picks miles. The metre value is converted by kmToMiInt
                // before being formatted by 1000.
                text1 = StepUtil.formatData(StepUtil.kmToMiInt(distance), 1000);
            }else {
                text1 = StepUtil.formatData(distance, 1000);

            }
            mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, text1, unitStr));
        }else {
            // oClock is still "--" at this point, so the value label shows the placeholder with
            // the unit.
            mdata2_tv.setText("00:00-00:30");
            mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, oClock, unitStr));
        }


    }

    /**
     * 每一个需要获取数据的参数
     */
    public class DistanceDayInfo {
        /**
         * Bar height as a fraction of the axis top, set by changeData. Distance is in metres.
         */
        float drawDistanceRate = 0;
        long distance = 0;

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
    @Override
    public void updataView(int type, long t, BaseInfo data, Collection<? extends BaseInfo> arrays, Object... obj) {
    }

    @Override
    public void showLoading(int type, Object... objs) {

    }

    @Override
    public void hideLoading(int type, Object... objs) {

    }
}
