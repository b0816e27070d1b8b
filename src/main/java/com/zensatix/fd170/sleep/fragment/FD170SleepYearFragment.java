/*
 * Shows one year of sleep data as a twelve-month chart, a ring of deep, light, awake and nap
 * shares, per-type totals and a nightly average. onCreateView binds the views, initDate sets the
 * year timestamp, and changeData resets twelve month slots and asks the presenter for that year's
 * records. The presenter reports back through updataView, which folds the records into the month
 * slots and scales them against the largest month. It then refreshes the chart, ring and labels.
 * The previous and next buttons and chart swipes step the timestamp and repeat changeData, and a
 * chart touch calls mPosition to show the picked month's total.
 */
package com.zensatix.fd170.sleep.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensatix.common.BaseFragment;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.listener.BezierTouchListener;
import com.zensatix.common.utils.SleepUtils;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.SleepSummaryInfo;
import com.zensatix.fd170.business.presenters.FD170SleepSummaryPresenter;
import com.zensatix.fd170.sleep.view.FD170SleepRateCircleView;
import com.zensatix.fd170.sleep.view.FD170SleepYearView;
import com.zensatix.fd170.sleep.view.emtity.FD170SleepMonthInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Acts as the chart's touch callback and as the presenter's view callback, so both the chart and
 * data loading report back into this one object.
 */
public class FD170SleepYearFragment extends BaseFragment implements FD170SleepYearView.onTouchCallBack, ViewListCallback {
    private static final String TAG="SleepYearFragment";
    private View view;
    private LinearLayout sleep_year_tips_li;
    private TextView mNoDataTv;
   private FD170SleepRateCircleView sleepRateCircleView;

    private TextView deepTimeTv,lightTimeTv,soberTimeTv,napTimeTv,sleepAveTv;
    private LinearLayout mLinearLayoutMsg;
    private FD170SleepYearView sleepYearView;
    /**
     * Built with this fragment as its callback, so query results come back through updataView.
     */
    FD170SleepSummaryPresenter sleepSummaryPresenter;
    String currentDateString = null;     //当前日期字符串
    /**
     * Held in seconds: it is multiplied by 1000 before being passed to convertUTCToUser.
     */
    private long currentTimeStap = 0l;

    /**
     * Request code passed to the presenter; updataView only acts on responses carrying this value.
     */
    private final int GET_SLEEP_DATA = 10203;
    long totalTime = 0;
    long mSleepAtNightTotal = 0; //晚上睡眠时间 包括浅睡和深睡
    /**
     * maxData ends up as the largest single-month total and is the divisor for every month's
     * rates; awakeNum adds up the awake counts of the records.
     */
    long deepTime = 0, lightTime = 0, soberTime = 0,napTime = 0,maxData=0,awakeNum=0;
    /**
     * monthNum sums day counts and is the divisor for the nightly average in updataView.
     */
    int effectiveDay = 0, monthNum = 0;
    private String[] monthString;
    /**
     * changeData refills this with exactly twelve slots, indexed by month number minus one.
     */
    private List<FD170SleepMonthInfo> sleepMonthInfoList = new ArrayList<>();

    public FD170SleepYearFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fd170_fragment_sleep_year, null);
        // The presenter must exist before changeData runs further down, because changeData issues
        // the query through it.
        sleepSummaryPresenter = new FD170SleepSummaryPresenter(getActivity(),this);
        initLayoutMdata(view);

        sleepRateCircleView = (FD170SleepRateCircleView) view.findViewById(R.id.sleep_rate_circle_view);
        // The ring starts with every arc at zero until the first query result arrives.
        sleepRateCircleView.setShallowSweepAngle(0);
        sleepRateCircleView.setSoberSweepAngle(0);
        sleepRateCircleView.setDeepSweepAngle(0);
        sleepRateCircleView.setSporadicSweepAngle(0);

        sleep_year_tips_li = (LinearLayout) view.findViewById(R.id.sleep_year_tips_li);

        sleepAveTv = (TextView) view.findViewById(R.id.ave_time);
        deepTimeTv = (TextView) view.findViewById(R.id.tv_chart_deep_sleep_data);
        lightTimeTv = (TextView) view.findViewById(R.id.tv_chart_shallow_sleep_data);
        soberTimeTv = (TextView) view.findViewById(R.id.tv_chart_sober_data);
        napTimeTv = (TextView) view.findViewById(R.id.tv_chart_nap_sleep_data);

        sleepYearView = (FD170SleepYearView) view.findViewById(R.id.sleep_year_view);
        sleepYearView.setOnTouchCallBack(this);
        mNoDataTv = (TextView) view.findViewById(R.id.sleep_no_data);
        mLinearLayoutMsg = (LinearLayout) view.findViewById(R.id.fd170_sleep_year_li_msg);

        // Must run before changeData, which reads currentTimeStap to pick the year to load.
        initDate();
        mdata1_tv.setText(currentDateString);
        changeData();
        sleepYearView.setBezierTouchListener(new BezierTouchListener() {
            @Override
            public void touchDirection(int direction) {
                // Direction 0 moves forward like the next button and is blocked by the same
                // isTimeEnd check; any other direction steps back with no limit.
                if (direction == 0) {
                    if ( StepUtil.isTimeEnd(currentTimeStap, 3)) {
                        return;
                    } else {
                        currentTimeStap = SleepUtils.changeTimeStamp(currentTimeStap, true);
                        changeCurrentDateString(currentTimeStap);
                        mdata1_tv.setText(currentDateString);
                        changeData();
                    }
                } else {
                    currentTimeStap = SleepUtils.changeTimeStamp(currentTimeStap, false);
                    changeCurrentDateString(currentTimeStap);
                    mdata1_tv.setText(currentDateString);
                    changeData();
                }
            }
        });

        // Placeholders until a month is picked on the chart and mPosition fills them in.
        mdata2_tv.setText("-"+AppConfig.mContext.getResources().getString(R.string.text_month));
        mdata3_tv.setText("--");
        return view;
    }

    public void initDate() {
        monthString = getResources().getStringArray(R.array.month_interval);
        currentTimeStap = SleepUtils.getCurrentYearTimeStamp();
        changeCurrentDateString(currentTimeStap);
    }

    /**
     * Hides the next button when isTimeEnd reports the end has been reached, so the user cannot
     * page past it. The check reads the field, not the parameter, so callers assign
     * currentTimeStap first.
     */
    public String changeCurrentDateString(Long timeStamp) {

        if (StepUtil.isTimeEnd(currentTimeStap, 3)) {
            view.findViewById(R.id.next_step_ib).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.next_step_ib).setVisibility(View.VISIBLE);
        }
        // The label is the timestamp formatted with one string resource pattern, followed by a
        // second string resource.
        currentDateString = DateConvertUtils.convertUTCToUser(1000 * timeStamp, AppConfig.mContext.getResources().getString(R.string.text_time_format6)) + AppConfig.mContext.getResources().getString(R.string.text_time_format7);
        return currentDateString;
    }

    private void changeData(){
        // Refilling with zeroed slots keeps the previous year's totals from lingering and leaves
        // months with no records at zero.
        sleepMonthInfoList.clear();
        for (int i = 0; i < 12; i++) {
            FD170SleepMonthInfo sleepMonthInfo = new FD170SleepMonthInfo();
            sleepMonthInfo.setAwakeRate(0);
            sleepMonthInfo.setDeepRate(0);
            sleepMonthInfo.setLightRate(0);
            sleepMonthInfo.setTotalTime(0);
            sleepMonthInfoList.add(sleepMonthInfo);
        }
        int year = SleepUtils.getCurrentYear(currentTimeStap);
        // The year is taken from the current timestamp; the results are handled in updataView
        // under GET_SLEEP_DATA.
        sleepSummaryPresenter.getSleepYearFromDB(GET_SLEEP_DATA, year);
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
            // Same step-back path as a swipe in any nonzero direction.
            currentTimeStap = SleepUtils.changeTimeStamp(currentTimeStap, false);
            changeCurrentDateString(currentTimeStap);
            mdata1_tv.setText(currentDateString);
            changeData();
        } else if (id == R.id.next_step_ib) {
            if (StepUtil.isTimeEnd(currentTimeStap, 3)) {
                return;
            }else{
                currentTimeStap = SleepUtils.changeTimeStamp(currentTimeStap, true);
                changeCurrentDateString(currentTimeStap);
                mdata1_tv.setText(currentDateString);
                changeData();

            }
        }
    }



    @Override
    public void mPosition(int pos) {
        // pos indexes both monthString and the twelve-slot list, so it must be in 0 to 11.
        mdata2_tv.setText(monthString[pos]);

        // The month total is split into hours and minutes for the two spans appended below.
        long sleepTime = (sleepMonthInfoList.get(pos).getTotalTime()) ;
        int hours=SleepUtils.getTimeHour(sleepTime);
        int min=SleepUtils.getTimeMin(sleepTime);

        mdata3_tv.setText(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, String.valueOf(hours), AppConfig.mContext.getResources().getString(R.string.text_hours)));
        mdata3_tv.append(TextSpannableUtils.createHealthValueForm(AppConfig.mContext, String.valueOf(min), AppConfig.mContext.getResources().getString(R.string.text_min)));
    }
    @Override
    public void showLoading(int requestCode, Object... params) {

    }
    @Override
    public void hideLoading(int requestCode, Object... params) {

    }


    @Override
    public void updataView(int requestCode, long date, BaseInfo data, Collection<? extends BaseInfo> datas, Object... params) {
        if(requestCode==GET_SLEEP_DATA){
            // Every accumulator is reset so each response reflects only the year just loaded.
            deepTime = 0;
            lightTime = 0;
            soberTime = 0;
            napTime=0;
            totalTime = 0;
            mSleepAtNightTotal = 0; //晚上睡眠时间 包括浅睡和深睡
            maxData = 0;
            awakeNum=0;
            monthNum=0;
            List<SleepSummaryInfo> sleepRes = (List<SleepSummaryInfo>) datas;
            if (sleepRes != null && sleepRes.size() > 0) {
                for (int position = 0; position < sleepRes.size(); position++) {
                    SleepSummaryInfo sleepSummaryInfo = sleepRes.get(position);

                    // Subtracting one maps the month onto the zero-based slots; a value outside 1
                    // to 12 would make the list lookups throw.
                    int currentMonth = SleepUtils.getCurrentMonth(sleepSummaryInfo.getBt_time())-1;

                    // Adds onto what the slot already holds, so several records in the same month
                    // accumulate into one total.
                    long awakeAll = sleepSummaryInfo.getAwake() + sleepMonthInfoList.get(currentMonth).getAwake();
                    long deepAll = sleepSummaryInfo.getDeep() + sleepMonthInfoList.get(currentMonth).getDeep();
                    long lightAll = sleepSummaryInfo.getLight() + sleepMonthInfoList.get(currentMonth).getLight();
                    long sporadicAll=sleepSummaryInfo.getSporadic()+ sleepMonthInfoList.get(currentMonth).getNap();

                    sleepMonthInfoList.get(currentMonth).setAwake(awakeAll);
                    sleepMonthInfoList.get(currentMonth).setDeep(deepAll);
                    sleepMonthInfoList.get(currentMonth).setLight(lightAll);
                    sleepMonthInfoList.get(currentMonth).setNap(sporadicAll);

                    //最大值
                    long total = awakeAll + deepAll + lightAll+sporadicAll;
                    // After this loop, maxData holds the largest month total seen.
                    if (maxData < total) {
                        maxData = total;
                    }
                    sleepMonthInfoList.get(currentMonth).setTotalTime(total);
                }

                // A second pass is needed because the rates divide by maxData, which is final only
                // after the first pass.
                for (int position = 0; position < sleepRes.size(); position++) {
                    SleepSummaryInfo sleepSummaryInfo = sleepRes.get(position);
                    int currentMonth = SleepUtils.getCurrentMonth(sleepSummaryInfo.getBt_time())-1;


                    // Each rate is a share of the biggest month: with maxData 600 and a month's
                    // light sleep 300, lightRate is 0.5.
                    sleepMonthInfoList.get(currentMonth).setLightRate((float) sleepMonthInfoList.get(currentMonth).getLight() / maxData);
                    sleepMonthInfoList.get(currentMonth).setDeepRate((float) sleepMonthInfoList.get(currentMonth).getDeep() / maxData);
                    sleepMonthInfoList.get(currentMonth).setAwakeRate((float) sleepMonthInfoList.get(currentMonth).getAwake() / maxData);
                    sleepMonthInfoList.get(currentMonth).setNapRate((float) sleepMonthInfoList.get(currentMonth).getNap() / maxData);

                    soberTime +=sleepMonthInfoList.get(currentMonth).getAwake();
                    deepTime +=sleepMonthInfoList.get(currentMonth).getDeep();
                    lightTime +=sleepMonthInfoList.get(currentMonth).getLight();
                    napTime +=sleepMonthInfoList.get(currentMonth).getNap();
                    awakeNum +=sleepSummaryInfo.getAwakeNum();

                    // The month of the last record in the list becomes the chart's initial index.
                    if (position == sleepRes.size() - 1) {
                        sleepYearView.setInitIndex(currentMonth);
                    }
                    // Re-reads the year from the current timestamp so that getDaysByYearMonth gets
                    // the right February length.
                    int year = Integer.parseInt(DateConvertUtils.convertUTCToUser(1000 * currentTimeStap, "yyyy"));
                    monthNum = monthNum + SleepUtils.getDaysByYearMonth(year, currentMonth+1);
                }

               // totalTime drives the ring's proportions, while mSleepAtNightTotal counts only
               // deep and light sleep for the nightly average.
               totalTime = soberTime + deepTime + lightTime+napTime;
               mSleepAtNightTotal = deepTime + lightTime;
               sleepYearView.setLineVisibility(true);
                noDataView(true);
                mLinearLayoutMsg.setVisibility(View.VISIBLE);
            } else {
                sleepYearView.setLineVisibility(false);
                noDataView(false);
                mLinearLayoutMsg.setVisibility(View.GONE);
            }
            // Passed even when empty, so the chart redraws with all-zero months.
            sleepYearView.setSleepMonthInfoList(sleepMonthInfoList);
            sleepYearView.invalidate();

            // If monthNum is 0 (no records), the division is skipped and sleepAveTv shows 0.
            if(monthNum>0){
                // Integer division: for example, 13,500 in mSleepAtNightTotal over 30 in monthNum
                // gives 450.
                long avg = mSleepAtNightTotal / (monthNum);
                sleepAveTv.setText(SleepUtils.getSleepTime(avg));
            }else{
                sleepAveTv.setText(SleepUtils.getSleepTime(0));
            }

            if (sleepRes != null && sleepRes.size() > 0) {
                effectiveDay = sleepRes.size();
            } else {
                effectiveDay = 0;

            }

            // The ring is updated first, then the text labels from the same totals.
            setTypeAngle();
            changeTypeData();
        }
    }

    private void setTypeAngle(){
        sleepRateCircleView.setDeepSweepAngle(getTypeAngle(deepTime,totalTime));
        sleepRateCircleView.setShallowSweepAngle(getTypeAngle(lightTime,totalTime));
        sleepRateCircleView.setSoberSweepAngle(getTypeAngle(soberTime,totalTime));
        sleepRateCircleView.setSporadicSweepAngle(getTypeAngle(napTime,totalTime));

        sleepRateCircleView.invalidate();
    }
    private void changeTypeData(){
        deepTimeTv.setText(SleepUtils.getSleepTime(deepTime));
        lightTimeTv.setText(SleepUtils.getSleepTime(lightTime));
        // The awake label shows a count of awakenings followed by a unit string, not a duration.
        soberTimeTv.setText(awakeNum+getResources().getString(R.string.text_ci));
        napTimeTv.setText(SleepUtils.getSleepTime(napTime));

    }
    /**
     * true means data is present: the no-data text is hidden, chart sliding is turned on and the
     * month details are shown.
     */
    private void noDataView(boolean visibly) {
        if (visibly) {
            sleepYearView.set_slide(true);
            mLinearLayoutMsg.setVisibility(View.VISIBLE);
            mNoDataTv.setVisibility(View.GONE);
            mdata2_tv.setVisibility(View.VISIBLE);
            mdata3_tv.setVisibility(View.VISIBLE);
            sleep_year_tips_li.setVisibility(View.VISIBLE);
        } else {
            sleepYearView.set_slide(false);
            mNoDataTv.setVisibility(View.VISIBLE);
            mdata2_tv.setVisibility(View.INVISIBLE);
            mdata3_tv.setVisibility(View.INVISIBLE);
            sleep_year_tips_li.setVisibility(View.INVISIBLE);
            mLinearLayoutMsg.setVisibility(View.GONE);

        }
    }

    /***
     *通过具体标识获取角度
     *@param type
     *@param totalTime
     *@return
     */
    private float getTypeAngle(long type, long totalTime) {
        // Maps a type's share of the total onto degrees: 120 out of 480 gives 360 * 120 / 480 =
        // 90. A zero total returns 0 so the division is never reached.
        float rateAngle = 0;
        if (totalTime != 0) {
            rateAngle =(float) (360 * (type)) / totalTime;
        }
        return rateAngle;
    }


}
