/*
 * Shows the user's sport records grouped by month, with a popup for choosing which sport type the
 * list shows. onCreate reads the starting type from the intent extra "sport_type", then builds the
 * views and the popup. initData asks FD170SportPresenter for record timestamps and reduces them to
 * one entry per formatted month label. For each month it queries that month's records, sums
 * distances by category and wraps the totals and per-record details in a SportMonthInfo for
 * TimeAdapter. A popup choice maps its row index back to a type constant, which becomes the title
 * and TimeAdapter's filter.
 */
package com.zensatix.fd170.motionrecord.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.utils.DateTools;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.SportTotalInfo;
import com.zensatix.fd170.business.presenters.FD170SportPresenter;
import com.zensatix.fd170.constant.SportConst;
import com.zensatix.fd170.motionrecord.adapter.SportPopAdapter;
import com.zensatix.fd170.motionrecord.adapter.TimeAdapter;
import com.zensatix.fd170.motionrecord.info.SportDetailInfo;
import com.zensatix.fd170.motionrecord.info.SportMonthInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@Route(path = "/fd170/FD170MotionRecordActivity")
public class FD170MotionRecordActivity extends BaseActivity {

    private static final String TAG = "FD170MotionRecordActivity";
    /**
     * Starts as "all sports" and is replaced by the intent extra in onCreate and by each popup
     * choice; getSportPosition turns it into an index into tvItemText.
     */
    private int clickSportType = SportConst.SPORT_ALL_TYPE;
    /**
     * The row order here must match both getSportPosition and the popup's position switch, since
     * all three use the same indices 0 to 9.
     */
    private int[] tvItemText = {R.string.activity_mr_all_sport, R.string.activity_mr_outdoor_running, R.string.activity_mr_indoor_running, R.string.activity_mr_outdoor_walk, R.string.activity_mr_indoor_walk,
            R.string.activity_mr_outdoor_riding, R.string.activity_mr_indoor_riding, R.string.activity_mr_rowing, R.string.activity_mr_elliptical_machine, R.string.activity_mr_free_training};
    private PopupWindow popupWindow;
    private ListView timeLV;
    private TimeAdapter timeAdapter;
    private ImageView arrow;
    /**
     * timeList and timestampList grow in step: each distinct month label adds one string and the
     * first record timestamp seen for that month.
     */
    private List<String> timeList = new ArrayList<>();
    private List<Long> timestampList = new ArrayList<>();
    private List<SportMonthInfo> sportMonthInfoList = new ArrayList<>();
    /**
     * Reassigned to a new list for each month in initData, so every SportMonthInfo keeps its own
     * detail list.
     */
    private List<SportDetailInfo> sportDetailInfoList;
    private FD170SportPresenter sportPresenter;
    private TextView tv_no_sport_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_motion_record);
        // The presenter has to exist before initView runs, because initView calls initData, which
        // queries it.
        sportPresenter = new FD170SportPresenter(this, this);
        ARouter.getInstance().inject(this);
        // The type has to be set before initView and initPopupWindow, which use it for the title,
        // the adapter filter and the preselected popup row.
        clickSportType = getIntent().getIntExtra("sport_type", SportConst.SPORT_ALL_TYPE);
        LoggerUtil.e(TAG, "===============>" + clickSportType);
        initView();
        initPopupWindow();
    }

    private void initView() {
        tv_no_sport_date = findViewById(R.id.tv_no_sport_date);
        // A type that getSportPosition does not recognise maps to index 0, so the title falls back
        // to the all-sports text.
        initTitleBar(getString(tvItemText[getSportPosition(clickSportType)]), true);
        arrow = (ImageView) findViewById(R.id.iv_arrow);
        RelativeLayout rlArrow = (RelativeLayout) findViewById(R.id.rl_arrow);
        timeLV = (ListView) findViewById(R.id.timeLV);
        timeAdapter = new TimeAdapter(this);
        timeLV.setAdapter(timeAdapter);
        timeAdapter.setClickSportType(clickSportType);
        arrow.setVisibility(View.VISIBLE);
        // The activity is the click listener, so taps on the arrow area reach onClick.
        rlArrow.setOnClickListener(this);
        initData();
    }

    /**
     * All of these date helpers take seconds and multiply by 1000 for Calendar, using the device's
     * default time zone.
     */
    public int getCurrentYear(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000);
        return calendar.get(Calendar.YEAR);
    }

    public int getCurrentMonth(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000);
        // Calendar.MONTH counts from 0, so January gives 0 + 1 = 1.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getDaysOfMonth(long timestamp) {
        //获取当前月份的天数
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000);
        // Gives the real length of the month, for example 29 for a leap-year February.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Example: a timestamp on the 15th at 14:30:20 local time returns, in seconds, the 1st of that
     * month at 00:00:00. Milliseconds are not reset, but the integer division by 1000 drops them.
     */
    public long getMonthStartTimeStap(long timestamp) {
        // 月初时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date time = calendar.getTime();
        return time.getTime() / 1000;
    }

    /**
     * Returns the last second of the month: one second before the next month starts in local
     * time.
     */
    public long getMonthStopTimeStap(long stampFirstDay) {
        //根据传进来的月初时间戳计算月末时间
        return DateTools.addToTime(stampFirstDay, Calendar.MONTH, 1) - 1;
    }

    /**
     * Runs once, from initView. sportMonthInfoList is cleared here, but timeList and timestampList
     * are only appended to.
     */
    private void initData() {
        sportMonthInfoList.clear();
        List<SportTotalInfo> sportTimestamps = sportPresenter.getSportTimestamp(false);
        if (sportTimestamps != null && sportTimestamps.size() > 0) {
            tv_no_sport_date.setVisibility(View.GONE);
            timeLV.setVisibility(View.VISIBLE);
            // Holds the previous record's month label, so only a change from one record to the
            // next starts a new month entry. Equal labels that are not adjacent would each add an
            // entry.
            String tempTime = "";
            for (int i = 0; i < sportTimestamps.size(); i++) {
                //获取数据库数据时间戳
                long timestamp = sportTimestamps.get(i).getBt_time();

                long id = sportTimestamps.get(i).getId();

                //需求：当月日期显示
                String monthDate = DateConvertUtils.convertUTCToUser(
                        timestamp * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format5));

                // Example: records labelled A, A, B add only the first A and the first B, with the
                // timestamps of those records.
                if (!tempTime.equals(monthDate)){
                    tempTime = monthDate;
                    //时间列表更新
                    timeList.add(monthDate);
                    timestampList.add(timestamp);
                }
            }
        }
        else {
            // With no records the empty-state text is shown; timestampList is empty in that case,
            // so the month loop below adds nothing and the adapter gets an empty list.
            tv_no_sport_date.setVisibility(View.VISIBLE);
            timeLV.setVisibility(View.GONE);
        }
        //遍历每个月，查找每个月对应的月份距离数据
        for (int i = 0; i < timestampList.size(); i++) {
            sportDetailInfoList = new ArrayList<>();
            long monthTimestamp = timestampList.get(i);
            // The month's first stored timestamp sets a range from the start of its month to the
            // last second before the next month, and records are queried by that range.
            long monthStartTimeStap = getMonthStartTimeStap(monthTimestamp);
            long monthStopTimeStap = getMonthStopTimeStap(monthStartTimeStap);
            List<SportTotalInfo> sportTotalInfos = sportPresenter.getMotionRecord(true, monthStartTimeStap, monthStopTimeStap);

            //每月总距离
            long inRunDistance = 0;//室内跑步
            long outRunDistance = 0;//户外跑步
            long walkDistance = 0;//步行，不区分室内外
            long rideDistance = 0;//骑行，不区分室内外
            long outWalkDistance = 0;//户外步行
            long inWalkDistance = 0;//室内步行
            long outRideDistance = 0;//户外骑行
            long inRideDistance = 0;//室内骑行
            long rowMachineDistance = 0;//划船机
            long otherTypeDistance = 0;//自由训练及其他

            // Walks the query result from last to first, so each month's detail list is in the
            // reverse of the presenter's order.
            for (int m = sportTotalInfos.size()-1; m >= 0; m--) {
                SportTotalInfo sportTotalInfo = sportTotalInfos.get(m);
                int type = sportTotalInfo.getType();
                long distance = sportTotalInfo.getDistance();
                long averPace = sportTotalInfo.getAverPace();
                long duration = sportTotalInfo.getDuration();
                long calories = sportTotalInfo.getCalories();
                // The record's hr value is carried into SportDetailInfo.setHr unchanged.
                int stepFreq = sportTotalInfo.getHr();
                long id = sportTotalInfo.getId();
                long timestamp = sportTotalInfo.getBt_time();

                if (type == SportConst.SPORT_OUTDOOR_RUN) {//户外跑步
                    outRunDistance += distance;
                } else if (type == SportConst.SPORT_INDOOR_RUN) {//室内跑步
                    inRunDistance += distance;
                } else if (type == SportConst.SPORT_OUTDOOR_WALK) {//户外步行
                    // Walking and riding each feed two totals: a combined indoor-plus-outdoor sum
                    // and a per-setting sum. Example: 3000 outdoor plus 2000 indoor walking gives
                    // walkDistance 5000, outWalkDistance 3000 and inWalkDistance 2000.
                    walkDistance += distance;
                    outWalkDistance += distance;
                } else if (type == SportConst.SPORT_CYCLE) {//户外骑行
                    rideDistance += distance;
                    outRideDistance += distance;
                } else if (type == SportConst.SPORT_INDOOR_WALK) {//室内步行
                    walkDistance += distance;
                    inWalkDistance += distance;
                } else if (type == SportConst.SPORT_INDOOR_CYCLE) {//室内骑行
                    rideDistance += distance;
                    inRideDistance += distance;
                }else if (type == SportConst.SPORT_ROWING_MACHINE){//划船机
                    rowMachineDistance += distance;
                }else if (type == SportConst.SPORT_OTHER_TYPE){//自由训练
                    // SPORT_OTHER_TYPE and every type value not matched above add to the same
                    // total.
                    otherTypeDistance += distance;
                } else {//其他
                    otherTypeDistance += distance;
                }

                // One detail entry is built for every record, whatever its type; no type filter is
                // applied here.
                SportDetailInfo sportDetailInfo = new SportDetailInfo();
                sportDetailInfo.setTimestamp(timestamp);
                sportDetailInfo.setPace(averPace);
                sportDetailInfo.setDuration(duration);
                sportDetailInfo.setDistance(distance);
                // The short day label uses the record's own timestamp, which is in seconds like
                // bt_time elsewhere.
                sportDetailInfo.setDateText(DateConvertUtils.convertUTCToUser(
                        timestamp * 1000, "M/d"));
                sportDetailInfo.setType(type);
                sportDetailInfo.setCalorie(calories);
                sportDetailInfo.setHr(stepFreq);
                sportDetailInfo.setId(id);

                sportDetailInfoList.add(sportDetailInfo);
            }

            SportMonthInfo sportMonthInfo = new SportMonthInfo();
            sportMonthInfo.setInRunDistance(inRunDistance);//室内跑步
            sportMonthInfo.setOutRunDistance(outRunDistance);//户外跑步
            sportMonthInfo.setRideDistance(rideDistance);//骑行
            sportMonthInfo.setWalkDistance(walkDistance);//步行
            sportMonthInfo.setInWalkDistance(inWalkDistance);//室内步行
            sportMonthInfo.setOutWalkDistance(outWalkDistance);//户外步行
            sportMonthInfo.setInRideDistance(inRideDistance);//室内骑行
            sportMonthInfo.setOutRideDistance(outRideDistance);//户外骑行
            sportMonthInfo.setRowMachineDistance(rowMachineDistance);//划船机
            sportMonthInfo.setOtherTypeDistance(otherTypeDistance);//自由训练及其他
            // Uses the same format and month timestamp as the label added to timeList, so the
            // header text matches it.
            sportMonthInfo.setTimeText(DateConvertUtils.convertUTCToUser(
                    monthTimestamp * 1000, AppConfig.mContext.getResources().getString(R.string.text_time_format5)));
            sportMonthInfo.setSportDetailInfoList(sportDetailInfoList);
            sportMonthInfoList.add(sportMonthInfo);
        }
        // The whole list is handed over only after every month has been built.
        timeAdapter.setSportMonthInfoList(sportMonthInfoList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the list each time the activity comes back to the front, using the adapter's
        // current data and filter.
        timeAdapter.notifyDataSetChanged();
    }

    //计算listview高度
    private void changeListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = adapter.getCount(); i < len; i++) {
            // Inflates a new row for each position, without reusing a view, only so it can be
            // measured.
            View listItem = adapter.getView(i, null, listView);
            //计算子项view 的宽高；
            listItem.measure(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            //计算总的listview的高度；
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }


    /**
     * Builds the popup once. Its list shows the tvItemText entries, and a tap changes
     * clickSportType, the title and TimeAdapter's filter.
     */
    private void initPopupWindow() {
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.fd170_dialog_motion_record, null);
        // Creates the window only when none exists, so a second call reuses it and just replaces
        // its content.
        if (popupWindow == null)
            popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);// 设置pop的视图
        popupWindow.setAnimationStyle(R.style.anim_popupwindow);// 设置pop的动画风格
        popupWindow.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));// 必须加上本句，Activity可以通过键盘或返回键退出Pop ,必须在设置背景之后再调用setFocusable
        popupWindow.setOutsideTouchable(true);// 触摸pop之外是否能让pop消失
        popupWindow.setFocusable(true);// 设置为true，键盘和返回键都可以dismiss
        popupWindow.setTouchable(true);
        // However the popup closes, including an outside touch or the back key, the arrow is set
        // back to pointing down.
        popupWindow.setOnDismissListener(() -> arrow.setImageResource(R.drawable.mr_arrow_down));
        popupWindow.setClippingEnabled(true);
        // Measures the content view with unspecified size limits before it is ever shown.
        popupWindow.getContentView().measure(0, 0);
        RecyclerView rcv = (RecyclerView) contentView.findViewById(R.id.sport_pop_rcv);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        rcv.setLayoutManager(layoutManager);
        SportPopAdapter adapter = new SportPopAdapter(this, tvItemText);
        rcv.setAdapter(adapter);
        // Highlights the row that matches the type the activity opened with.
        adapter.setSelect(getSportPosition(clickSportType));
        // Maps the tapped row back to a type constant; it is the reverse of getSportPosition. A
        // position outside 0 to 9 leaves the type unchanged, but the title and selection still
        // update.
        adapter.setOnSportPopClickListener((position, title) -> {
            if (position == 0) {
                clickSportType = SportConst.SPORT_ALL_TYPE;
            } else if (position == 1) {
                clickSportType = SportConst.SPORT_OUTDOOR_RUN;
            } else if (position == 2) {
                clickSportType = SportConst.SPORT_INDOOR_RUN;
                //室内跑步
            } else if (position == 3) {
                clickSportType = SportConst.SPORT_OUTDOOR_WALK;
            } else if (position == 4) {
                clickSportType = SportConst.SPORT_INDOOR_WALK;
            } else if (position == 5) {
                clickSportType = SportConst.SPORT_CYCLE;
            } else if (position == 6) {
                clickSportType = SportConst.SPORT_INDOOR_CYCLE;
            }else if (position == 7){
                clickSportType = SportConst.SPORT_ROWING_MACHINE;
            }else if (position == 8){
                clickSportType = SportConst.SPORT_ELLIPTICAL_MACHINE;
            } else if (position == 9) {
                clickSportType = SportConst.SPORT_OTHER_TYPE;
            }
            head_title_tv.setText(title);
            timeAdapter.setClickSportType(clickSportType);
            // Dismissing here also fires the dismiss listener, which turns the arrow back down.
            popupWindow.dismiss();
            adapter.setSelect(position);
        });
    }

    /**
     * 显示pop，位于标题下方
     */
    private void showPopupWindow() {
        // Anchored under the title view and moved 30 px to the left.
        popupWindow.showAsDropDown(head_title_tv, -30, 0);
    }


    @Override
    public void onClick(View v) {
        // The title and arrow-area taps toggle the popup, so a second tap closes it. The left
        // header icon closes the activity.
        int id = v.getId();
        if (id == R.id.head_left_iv) {
            finish();
        } else if (id == R.id.head_title_tv || id == R.id.rl_arrow) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                arrow.setImageResource(R.drawable.mr_arrow_down);
            } else {
                showPopupWindow();
                arrow.setImageResource(R.drawable.mr_arrow_up);
            }
        }
    }


    /**
     * Turns a sport type constant into its row index in tvItemText and the popup; any unlisted
     * type returns 0, the all-sports row.
     */
    private int getSportPosition(int clickSportType) {
        int rst = 0;
        switch (clickSportType) {
            case SportConst.SPORT_ALL_TYPE:
                rst = 0;
                break;
            case SportConst.SPORT_OUTDOOR_RUN:
                rst = 1;
                break;
            case SportConst.SPORT_INDOOR_RUN:
                //室内跑步
                rst = 2;
                break;
            case SportConst.SPORT_OUTDOOR_WALK:
                rst = 3;
                break;
            case SportConst.SPORT_INDOOR_WALK:
                rst = 4;
                break;
            case SportConst.SPORT_CYCLE:
                rst = 5;
                break;
            case SportConst.SPORT_INDOOR_CYCLE:
                rst = 6;
                break;
            case SportConst.SPORT_ROWING_MACHINE://划船机
                rst = 7;
                break;
            case SportConst.SPORT_ELLIPTICAL_MACHINE://椭圆机
                rst = 8;
                break;
            case SportConst.SPORT_OTHER_TYPE:
                rst = 9;
                break;
        }
        return rst;
    }

}
