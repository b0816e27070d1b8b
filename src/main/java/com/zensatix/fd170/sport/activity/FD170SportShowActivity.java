/*
 * Shows the details of one recorded workout. onCreate reads the sport type, start timestamp and id
 * from the intent. initView binds the header and four tab views and starts a background check that
 * fetches workout details when chart data is empty. initData then builds track, pace, chart and
 * details fragments and shows or hides tabs by sport type and stored data. When updataView gets a
 * successful detail result, initData runs again to rebuild the pages. Sharing either waits for a
 * map screenshot reported through success() or opens the share screen at once.
 */
package com.zensatix.fd170.sport.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.net.tool.NetThreadPool;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.view.DetailViewPager;
import com.zensatix.common.view.LoadDialog;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.SportPace1Info;
import com.zensatix.fd170.business.entity.db.SportTotalInfo;
import com.zensatix.fd170.business.entity.db.SportTrackInfo;
import com.zensatix.fd170.business.presenters.FD170SportPresenter;
import com.zensatix.fd170.constant.NetConst;
import com.zensatix.fd170.constant.SportConst;
import com.zensatix.fd170.sport.adapter.FD170SportPageAdapter;
import com.zensatix.fd170.sport.fragment.FD170SportChartFragment;
import com.zensatix.fd170.sport.fragment.FD170SportDetailsDataFragment;
import com.zensatix.fd170.sport.fragment.FD170SportPaceFragment;
import com.zensatix.fd170.sport.fragment.FD170SportTrackFragment;
import com.zensatix.fd170.sport.interfaces.ScreenShotMapInterface;
import com.zensatix.utilslibrary.tools.FileUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 功能：运动详情
 */
public class FD170SportShowActivity extends BaseActivity implements ScreenShotMapInterface {

    private String TAG = "FD170SportShowActivity";
    private FD170SportPresenter sportPresenter;

    private TextView tvSportShow;
    private LinearLayout sport_track_ll;
    private TextView tv_track;
    private View track_mark;
    private LinearLayout sport_pace_ll;
    private TextView tv_pace;
    private View pace_mark;
    private LinearLayout sport_chart_ll;
    private TextView tv_chart;
    private View chart_mark;
    private TextView tv_details;
    private View details_mark;
    private DetailViewPager sportPager;
    private FD170SportPageAdapter sportPageAdapter;
    /**
     * When total info exists, this always holds the four fragments in fixed order, so pager
     * positions 0 to 3 are track, pace, chart and details.
     */
    private List<Fragment> sportFragmentList = new ArrayList<>();
    private int index = 0;
    /**
     * Pager positions of the tabs actually offered, in display order. Its first entry picks the
     * page shown on open.
     */
    private List<Integer> indexList = new ArrayList<>();
    /**
     * Sport type code from the intent, 0 when the extra is missing. It selects the title, which
     * tabs are shown and whether a track is offered.
     */
    private int sportStatus;
    //运动开始时间戳
    private long sportTimestamp = 0;
    //运动id
    private long sportId;
    /**
     * Null when no total record matches the timestamp. In that case initData adds no pages and the
     * share button only works if a track was found before.
     */
    private SportTotalInfo sportTotalInfo;
    /**
     * Stays empty unless a track is offered for an outdoor run, outdoor walk or cycle sport. It is
     * passed to the share screen as the map image path.
     */
    private String shareFile = "";
    /**
     * Kept as a field because the share button asks this fragment for the map screenshot.
     */
    private FD170SportTrackFragment sportTrackFragment;
    //是否有轨迹
    private boolean isHasTrack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_sport_show);
        Intent intent = getIntent();
        sportStatus = intent.getIntExtra("sport_status", 0);
        sportTimestamp = intent.getLongExtra("sport_timestamp", 0);
        // A missing id gives 0, and the background fetch in initView then never runs because it
        // requires an id above 0.
        sportId = intent.getLongExtra("sport_id", 0);
        // Created before initView and initData because the background task and the data loading
        // both use it.
        sportPresenter = new FD170SportPresenter(this, this);
        LoggerUtil.e("Sport", "id-->" + sportId);
        LoggerUtil.i("SportShowActivity", "endSport: " + sportStatus);
        // initView must run first, since initData writes to the views it binds.
        initView();
        initData();
    }

    /**
     * 加载数据
     */
    private void initData() {
        // The track tab is highlighted by default. For total info, the choice based on indexList
        // further down replaces this.
        changTextColor(SportConst.SPORT_TRACK);
        sport_track_ll.setVisibility(View.VISIBLE);
        if (sportStatus == SportConst.SPORT_OUTDOOR_RUN) {
            tvSportShow.setText(getString(R.string.activity_mr_outdoor_running));
        } else if (sportStatus == SportConst.SPORT_INDOOR_RUN) {
            tvSportShow.setText(getString(R.string.activity_mr_indoor_running));
            // Indoor running opens on the pace page, though this too is replaced when total info
            // exists.
            changTextColor(SportConst.SPORT_PACE);
            changeMainPageItem(1);
        } else if (sportStatus == SportConst.SPORT_OUTDOOR_WALK) {
            tvSportShow.setText(getString(R.string.activity_mr_outdoor_walk));
        } else if (sportStatus == SportConst.SPORT_CYCLE) {
            tvSportShow.setText(getString(R.string.activity_mr_outdoor_riding));
            // For cycling the pace tab is labelled as speed.
            tv_pace.setText(getString(R.string.sport_speed));
        } else if (sportStatus == SportConst.SPORT_INDOOR_WALK) {
            tvSportShow.setText(getString(R.string.activity_mr_indoor_walk));
        } else if (sportStatus == SportConst.SPORT_INDOOR_CYCLE) {
            tvSportShow.setText(getString(R.string.activity_mr_indoor_riding));
        } else if (sportStatus == SportConst.SPORT_ROWING_MACHINE) {
            tvSportShow.setText(getString(R.string.activity_mr_rowing));
        } else if (sportStatus == SportConst.SPORT_OTHER_TYPE) {
            tvSportShow.setText(getString(R.string.activity_mr_free_training));
        } else if (sportStatus == SportConst.SPORT_ELLIPTICAL_MACHINE) {
            tvSportShow.setText(getString(R.string.activity_mr_elliptical_machine));
        } else {
            tvSportShow.setText(getString(R.string.activity_mr_free_training));
        }

        // Looked up by start timestamp. Every later step that builds pages depends on this being
        // non-null.
        sportTotalInfo = sportPresenter.getSportTotalInfo(sportTimestamp);

        sportTrackFragment = new FD170SportTrackFragment();
        FD170SportPaceFragment sportPaceFragment = new FD170SportPaceFragment();
        FD170SportChartFragment sportChartFragment = new FD170SportChartFragment();
        FD170SportDetailsDataFragment sportDetailsDataFragment = new FD170SportDetailsDataFragment();
        // One Bundle is shared by all four fragments. It carries mapStartTime only when total info
        // exists.
        Bundle bundle = new Bundle();
        if (sportTotalInfo != null) {
            bundle.putLong("mapStartTime", sportTotalInfo.getBt_time());
        }
        sportTrackFragment.setArguments(bundle);
        sportPaceFragment.setArguments(bundle);
        sportChartFragment.setArguments(bundle);
        sportDetailsDataFragment.setArguments(bundle);
        // Both lists are cleared because initData runs again after a network refresh. Without
        // this, a second run would hold eight fragments and duplicate indexes.
        sportFragmentList.clear();
        indexList.clear();
        if (sportTotalInfo != null) {
            sportFragmentList.add(sportTrackFragment);
            sportFragmentList.add(sportPaceFragment);
            sportFragmentList.add(sportChartFragment);
            sportFragmentList.add(sportDetailsDataFragment);
            //判断是否显示轨迹和配速
            long distance = sportTotalInfo.getDistance();//累计距离
            List<SportTrackInfo> sportTrackInfoList = sportPresenter.getSportTrackInfoList(sportTimestamp);
            // A track needs at least two points, so a list of zero or one point hides the track
            // tab.
            if (sportTrackInfoList == null || sportTrackInfoList.size() <= 1) {
                isHasTrack = false;
                sport_track_ll.setVisibility(View.GONE);
            } else {
                // Only outdoor run, outdoor walk and cycle show a track. Other types with points
                // still hide the tab.
                if (sportStatus == SportConst.SPORT_OUTDOOR_RUN || sportStatus == SportConst.SPORT_OUTDOOR_WALK || sportStatus == SportConst.SPORT_CYCLE) {
                    shareFile = FileUtils.getFolderPath() + "/map/test.png";
                    indexList.add(0);
                    isHasTrack = true;
                } else {
                    isHasTrack = false;
                    sport_track_ll.setVisibility(View.GONE);
                }
            }
            // The pace tab needs a distance of at least 1000, at least one pace record and a type
            // from the running, walking or cycle list. For example, a rowing machine session with
            // distance 5000 and pace records still hides it.
            if (distance >= 1000) {
                List<SportPace1Info> sportPace1InfoList = sportPresenter.getSportPace1InfoList(sportTimestamp);
                if (sportPace1InfoList != null && sportPace1InfoList.size() > 0) {
                    if (sportStatus == SportConst.SPORT_INDOOR_CYCLE || sportStatus == SportConst.SPORT_ROWING_MACHINE || sportStatus == SportConst.SPORT_OTHER_TYPE || sportStatus == SportConst.SPORT_ELLIPTICAL_MACHINE) {
                        sport_pace_ll.setVisibility(View.GONE);
                    } else {
                        if (sportStatus == SportConst.SPORT_OUTDOOR_RUN || sportStatus == SportConst.SPORT_OUTDOOR_WALK || sportStatus == SportConst.SPORT_CYCLE || sportStatus == SportConst.SPORT_INDOOR_RUN || sportStatus == SportConst.SPORT_INDOOR_WALK) {
                            sport_pace_ll.setVisibility(View.VISIBLE);
                            indexList.add(1);
                        } else {
                            // Type codes on neither list also hide the pace tab.
                            sport_pace_ll.setVisibility(View.GONE);
                        }
                    }
                } else {
                    sport_pace_ll.setVisibility(View.GONE);
                }
            } else {
                sport_pace_ll.setVisibility(View.GONE);
            }
            // Chart and details are always offered, so indexList always has at least two entries
            // and get(0) exists.
            indexList.add(2);
            indexList.add(3);
            // Each run makes a new adapter, which replaces the one from any earlier run.
            sportPageAdapter = new FD170SportPageAdapter(getSupportFragmentManager(), sportFragmentList);
            sportPager.setAdapter(sportPageAdapter);
            // Example: an indoor walk with distance 1500, pace records and no track gives [1,2,3],
            // so the pace page opens and is highlighted. An outdoor run with distance 800 and a
            // track gives [0,2,3], so it opens on the track page.
            changeMainPageItem(indexList.get(0));
            if (indexList.get(0) == 0) {
                changTextColor(SportConst.SPORT_TRACK);
            } else if (indexList.get(0) == 1) {
                changTextColor(SportConst.SPORT_PACE);
            } else if (indexList.get(0) == 2) {
                changTextColor(SportConst.SPORT_CHART);
            } else if (indexList.get(0) == 3) {
                changTextColor(SportConst.SPORT_DETAILS);
            }
        }
    }

    /**
     * Registers this activity as click listener for back, share and the four tabs, then binds the
     * header title and the pager.
     */
    private void initView() {
        findViewById(R.id.sport_show_back_iv).setOnClickListener(this);
        tvSportShow = this.findViewById(R.id.sport_show_tv);
        findViewById(R.id.sport_share_iv).setOnClickListener(this);
        sport_track_ll = findViewById(R.id.sport_track_ll);
        sport_track_ll.setOnClickListener(this);
        tv_track = findViewById(R.id.tv_track);
        track_mark = findViewById(R.id.track_mark);
        sport_pace_ll = findViewById(R.id.sport_pace_ll);
        sport_pace_ll.setOnClickListener(this);
        tv_pace = findViewById(R.id.tv_pace);
        pace_mark = findViewById(R.id.pace_mark);
        sport_chart_ll = findViewById(R.id.sport_chart_ll);
        sport_chart_ll.setOnClickListener(this);
        tv_chart = findViewById(R.id.tv_chart);
        chart_mark = findViewById(R.id.chart_mark);
        findViewById(R.id.sport_detail_ll).setOnClickListener(this);
        tv_details = findViewById(R.id.tv_details);
        details_mark = findViewById(R.id.details_mark);
        sportPager = findViewById(R.id.sport_show_viewpager);

        // Runs off the UI thread. Its result comes back through updataView, which then runs
        // initData again.
        NetThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 判断运动图表数据是否为空，且运动ID大于0，则获取运动详情数据包
                if (sportPresenter != null &&
                        sportPresenter.isSportChartInfoEmpty(sportTimestamp) &&
                        sportId > 0) {
                    sportPresenter.getWorkoutDetailFromNet(NetConst.GET_ALL_WORKOUT_DETAIL, sportId);
                }
            }
        });
    }

    private void changeMainPageItem(int position) {
        sportPager.setCurrentItem(position);
    }

    @Override
    public void onClick(View v) {
        // Calls the base handler first, then dispatches on the view id.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.sport_show_back_iv) {
            finish();
        } else if (id == R.id.sport_share_iv) {
            // With a track, sharing waits for the screenshot. The loading dialog shown here is
            // closed in success().
            if (isHasTrack) {
                sportTrackFragment.screenShotMap();
                LoadDialog.show(this, getString(com.zensatix.common.R.string.text_loading));
            } else if (sportTotalInfo != null) {
                Intent intent = new Intent(this, FD170SportShareActivity.class);
                intent.putExtra("sport_start_time", sportTotalInfo.getBt_time());
                intent.putExtra("sport_map", shareFile);
                startActivity(intent);
            }
        } else if (id == R.id.sport_track_ll) {
            // Tab clicks go to fixed pager positions that match the order of sportFragmentList.
            changeMainPageItem(0);
            changTextColor(SportConst.SPORT_TRACK);
        } else if (id == R.id.sport_pace_ll) {
            changeMainPageItem(1);
            changTextColor(SportConst.SPORT_PACE);
        } else if (id == R.id.sport_chart_ll) {
            changeMainPageItem(2);
            changTextColor(SportConst.SPORT_CHART);
        } else if (id == R.id.sport_detail_ll) {
            changeMainPageItem(3);
            changTextColor(SportConst.SPORT_DETAILS);
        }
    }

    /**
     * Resets all four tabs to black with hidden markers, then highlights only the requested one. A
     * value matching no tab leaves all four unhighlighted.
     */
    private void changTextColor(int tab) {
        int color = getResources().getColor(R.color.colorFF7757, null);
        int color2 = Color.BLACK;
        tv_track.setTextColor(color2);
        track_mark.setVisibility(View.GONE);
        tv_pace.setTextColor(color2);
        pace_mark.setVisibility(View.GONE);
        tv_chart.setTextColor(color2);
        chart_mark.setVisibility(View.GONE);
        tv_details.setTextColor(color2);
        details_mark.setVisibility(View.GONE);
        if (tab == SportConst.SPORT_TRACK) {
            tv_track.setTextColor(color);
            track_mark.setVisibility(View.VISIBLE);
        } else if (tab == SportConst.SPORT_PACE) {
            tv_pace.setTextColor(color);
            pace_mark.setVisibility(View.VISIBLE);
        } else if (tab == SportConst.SPORT_CHART) {
            tv_chart.setTextColor(color);
            chart_mark.setVisibility(View.VISIBLE);
        } else if (tab == SportConst.SPORT_DETAILS) {
            tv_details.setTextColor(color);
            details_mark.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 地图截图
     */
    @Override
    public void success(boolean isSuccess) {
        // The share screen opens only after the screenshot has been written to shareFile. On false
        // only the loading dialog is closed.
        LoadDialog.dismiss(this);
        if (isSuccess) {
            Intent intent = new Intent(this, FD170SportShareActivity.class);
            intent.putExtra("sport_start_time", sportTotalInfo.getBt_time());
            intent.putExtra("sport_map", shareFile);
            startActivity(intent);
        }
    }

    @Override
    public void updataView(int dataType, long code, BaseInfo wearableInfo, Collection<? extends BaseInfo> infoList, Object... obj) {
        // The base handling runs before the refresh check.
        super.updataView(dataType, code, wearableInfo, infoList, obj);
        // 获取详情数据后，刷新界面
        if (dataType == NetConst.GET_ALL_WORKOUT_DETAIL && code == StateCode.HTTP_REQUEST_SUCCESS) {
            // initData writes to views, so it is posted to the UI thread instead of running on the
            // caller's thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initData();
                }
            });
        }
    }
}
