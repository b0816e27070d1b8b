/*
 * Shows one expandable row per month. Each row has a header with the month text and four distance
 * totals (indoor run, outdoor run, walk, ride) in miles or kilometres. Below it is a nested list
 * of that month's workouts, backed by a fresh SportDetailAdapter. The sport-type filter set here
 * is handed to each nested adapter, and setting it redraws every month. Expanded or collapsed
 * state lives in expandedMonths keyed by position and is reapplied on every bind, because row
 * views are recycled. Tapping a workout opens FD170SportShowActivity with its type, timestamp and
 * id. The nested list is given a fixed height covering all its rows, so it shows fully inside the
 * outer list.
 */
package com.zensatix.fd170.motionrecord.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.motionrecord.info.SportMonthInfo;
import com.zensatix.fd170.motionrecord.view.MontionListView;
import com.zensatix.fd170.sport.activity.FD170SportShowActivity;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TimeAdapter extends BaseAdapter {
    private Context mContext;
    private List<SportMonthInfo> sportMonthInfoList = new ArrayList<>();
    /**
     * Starts at -1 and is passed unchanged to each nested SportDetailAdapter. That adapter hides
     * rows only when this value equals one of the sport type constants it tests.
     */
    private int clickSportType = -1;    //是否是根据 运动类型点击过滤
    /**
     * Expanded flags keyed by list position; a position never toggled reads as collapsed. Because
     * the keys are positions, replacing the month list leaves old flags on the same positions.
     */
    private final SparseBooleanArray expandedMonths = new SparseBooleanArray();

    public TimeAdapter(Context context){
        this.mContext = context;
    }

    /**
     * Keeps the caller's list and does not notify, so the owner must call notifyDataSetChanged to
     * redraw.
     */
    public void setSportMonthInfoList(List<SportMonthInfo> sportMonthInfoList) {
        if (sportMonthInfoList != null) {
            this.sportMonthInfoList = sportMonthInfoList;
        } else {
            this.sportMonthInfoList = new ArrayList<>();
        }
    }

    public void setClickSportType(int clickSportType) {
        this.clickSportType = clickSportType;
        // Notifying makes every month row rebind, which hands the new filter to a freshly built
        // nested adapter.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sportMonthInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return sportMonthInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Viewhold viewhold ;
        if(convertView == null){
            viewhold = new Viewhold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fd170_item_mr_time,null);
            viewhold.timeTv = (TextView)convertView.findViewById(R.id.tv_time);
            viewhold.inRunDistance = (TextView)convertView.findViewById(R.id.tv_indoor_running_data);
            viewhold.outRunDistance = (TextView)convertView.findViewById(R.id.tv_outdoor_running_data);
            viewhold.walkDistance = (TextView)convertView.findViewById(R.id.tv_walk_data);
            viewhold.rideDistance = (TextView)convertView.findViewById(R.id.tv_ride_data);
            viewhold.inRun = (TextView) convertView.findViewById(R.id.tv_indoor_running);
            viewhold.outRun = (TextView)convertView.findViewById(R.id.tv_outdoor_running);
            viewhold.walk = (TextView)convertView.findViewById(R.id.tv_walk);
            viewhold.ride = (TextView)convertView.findViewById(R.id.tv_ride);
            viewhold.enterIv = (ImageView)convertView.findViewById(R.id.iv_enter);
            viewhold.enterRl = (RelativeLayout)convertView.findViewById(R.id.rl_enter);
            viewhold.mrLine =convertView.findViewById(R.id.mr_line);
            viewhold.distanceLayout =(LinearLayout) convertView.findViewById(R.id.layout_distance);
            viewhold.sportDetailLV = (MontionListView) convertView.findViewById(R.id.sport_detail_lv);
            viewhold.mItemView = convertView.findViewById(R.id.item_layout);
            convertView.setTag(viewhold);
        }else{
            viewhold = (Viewhold) convertView.getTag();
        }

        final SportMonthInfo sportMonthInfo = sportMonthInfoList.get(position);
        if(sportMonthInfo != null){
            long inRunningDistance = sportMonthInfo.getInRunDistance();
            long outRunningDistance = sportMonthInfo.getOutRunDistance();
            long walkingDistance = sportMonthInfo.getWalkDistance();
            long rideDistance = sportMonthInfo.getRideDistance();

            sportMonthInfo.getInWalkDistance();
            sportMonthInfo.getOutWalkDistance();
            sportMonthInfo.getInRideDistance();
            sportMonthInfo.getOutRideDistance();

            sportMonthInfo.getRowMachineDistance();
            sportMonthInfo.getOtherTypeDistance();
            // 如果是美制需要将距离转换成软件内要显示的距离
            int metricBritishSystem = SharedPreferencesBles.getSharedIntData(mContext, SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
            // The same two-decimal, dot-separated, half-up format as the workout rows, used only
            // on the mile path.
            DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
            df.setRoundingMode(RoundingMode.HALF_UP);  //设置舍入模式
            String strIn = null;
            String strOut = null;
            String strWalk = null;
            String strRide = null;
            // A value of 1 selects miles: labels switch to the _mi strings, and each total goes
            // through kmToMiDouble and then a division by 1000. Any other value uses the _km
            // labels, and formatData divides by 1000.
            if (metricBritishSystem == 1) {
                viewhold.inRun.setText(mContext.getResources().getString(R.string.activity_mr_indoor_running_mi));
                viewhold.outRun.setText(mContext.getResources().getString(R.string.activity_mr_outdoor_running_mi));
                viewhold.walk.setText(mContext.getResources().getString(R.string.activity_mr_walk_mi));
                viewhold.ride.setText(mContext.getResources().getString(R.string.activity_mr_ride_mi));
                strIn = df.format(StepUtil.kmToMiDouble(inRunningDistance) / 1000);
                strOut = df.format(StepUtil.kmToMiDouble(outRunningDistance) / 1000);
                strWalk = df.format(StepUtil.kmToMiDouble(walkingDistance) / 1000);
                strRide = df.format(StepUtil.kmToMiDouble(rideDistance) / 1000);

            } else {
                viewhold.inRun.setText(mContext.getResources().getString(R.string.activity_mr_indoor_running_km));
                viewhold.outRun.setText(mContext.getResources().getString(R.string.activity_mr_outdoor_running_km));
                viewhold.walk.setText(mContext.getResources().getString(R.string.activity_mr_walk_km));
                viewhold.ride.setText(mContext.getResources().getString(R.string.activity_mr_ride_km));
                strIn = StepUtil.formatData(inRunningDistance, 1000L);
                strOut = StepUtil.formatData(outRunningDistance, 1000L);
                strWalk = StepUtil.formatData(walkingDistance, 1000L);
                strRide = StepUtil.formatData(rideDistance, 1000L);
            }

            viewhold.timeTv.setText(sportMonthInfo.getTimeText());
            viewhold.inRunDistance.setText(strIn);
            viewhold.outRunDistance.setText(strOut);
            viewhold.walkDistance.setText(strWalk);
            viewhold.rideDistance.setText(strRide);
            //加载用户详细数据
            SportDetailAdapter adapter = new SportDetailAdapter(mContext);
            viewhold.sportDetailLV.setAdapter(adapter);
            adapter.setSportDetailInfoList(sportMonthInfo.getSportDetailInfoList());
            adapter.setClickSportType(clickSportType);

            viewhold.mItemView.setVisibility(View.VISIBLE);
        }

        // Measuring after the nested adapter is filled makes the height cover every workout row.
        // It also runs while the month is collapsed, so expanding needs no new measurement.
        changeListViewHeight(viewhold.sportDetailLV);
        // A new listener per bind captures this month's record. The nested click position indexes
        // straight into getSportDetailInfoList, so the nested list and that list must stay in the
        // same order.
        viewhold.sportDetailLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 防抖
                if (!CommonUtils.isFastDoubleClick()) {
                    // Type, timestamp and id travel to the detail screen as the sport_status,
                    // sport_timestamp and sport_id extras.
                    long timestamp = sportMonthInfo.getSportDetailInfoList().get(position).getTimestamp();
                    Intent i = new Intent(mContext, FD170SportShowActivity.class);
                    i.putExtra("sport_status", sportMonthInfo.getSportDetailInfoList().get(position).getType());
                    i.putExtra("sport_timestamp", timestamp);
                    i.putExtra("sport_id", sportMonthInfo.getSportDetailInfoList().get(position).getId());
                    mContext.startActivity(i);
                    LoggerUtil.i("TimeAdapter","endSport: "+ sportMonthInfo.getSportDetailInfoList().get(position).getType());
                }
            }
        });

        // Restores this position's saved state onto the holder, so a view reused from an expanded
        // month doesn't look expanded. The divider hides when the month is expanded or is the last
        // one; with three months, position 2 never shows it.
        viewhold.isClick = expandedMonths.get(position, false);
        boolean isLastMonth = position == sportMonthInfoList.size() - 1;
        viewhold.enterIv.setImageResource(viewhold.isClick ? R.drawable.arrow_up : R.drawable.down);
        viewhold.distanceLayout.setVisibility(viewhold.isClick ? View.VISIBLE : View.GONE);
        viewhold.mrLine.setVisibility(viewhold.isClick || isLastMonth ? View.GONE : View.VISIBLE);
        viewhold.sportDetailLV.setVisibility(viewhold.isClick ? View.VISIBLE : View.GONE);

        final Viewhold finalViewhold = viewhold;
        // Flips the holder's flag and stores it under this bind's position. The views changed here
        // match what the bind code above would set for the same state.
        viewhold.enterRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanded state is kept per position and restored on the holder at each bind.
                finalViewhold.isClick = !finalViewhold.isClick;
                expandedMonths.put(position, finalViewhold.isClick);
                if (finalViewhold.isClick) {
                    // 展开
                    finalViewhold.enterIv.setImageResource(R.drawable.arrow_up);
                    finalViewhold.distanceLayout.setVisibility(View.VISIBLE);
                    finalViewhold.mrLine.setVisibility(View.GONE);
                    finalViewhold.sportDetailLV.setVisibility(View.VISIBLE);
                } else {
                    // 收起
                    finalViewhold.enterIv.setImageResource(R.drawable.down);
                    finalViewhold.distanceLayout.setVisibility(View.GONE);
                    // Collapsing the last month keeps its divider hidden, and any other month
                    // shows it again. The size check keeps an empty list out of both branches.
                    if (position == sportMonthInfoList.size() - 1 && sportMonthInfoList.size() > 0) {
                        finalViewhold.mrLine.setVisibility(View.GONE);
                    } else if (position != sportMonthInfoList.size() - 1 && sportMonthInfoList.size() > 0) {
                        finalViewhold.mrLine.setVisibility(View.VISIBLE);
                    }
                    finalViewhold.sportDetailLV.setVisibility(View.GONE);
                }
            }
        });
        return convertView;
    }


    /**
     * 显示listView所有内容
     */
    private void changeListViewHeight(ListView listView) {

        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;

        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目

            // Each row is built fresh with no convertView and then measured, so this work grows
            // with the number of workouts on every bind.
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The height is the sum of row heights plus one divider between each pair of rows. For
        // example, three rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364 px.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

        listView.setLayoutParams(params);
    }

    /**
     * Per-row cache of child views, plus isClick, the expanded flag that getView overwrites from
     * expandedMonths on every bind.
     */
    static class Viewhold{
        TextView timeTv;
        TextView inRunDistance;
        TextView outRunDistance;
        TextView walkDistance;
        TextView rideDistance;
        TextView inRun;
        TextView outRun;
        TextView walk;
        TextView ride;
        ImageView enterIv;
        RelativeLayout enterRl;
        View mrLine;
        LinearLayout distanceLayout;
        MontionListView sportDetailLV;
        View mItemView;

        Boolean isClick = false;
    }

}
