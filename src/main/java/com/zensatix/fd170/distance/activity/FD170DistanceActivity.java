/*
 * Standalone distance screen on BaseActivity. onCreate sets the layout and calls initView, which
 * builds a pager with day, week, month and year fragments and opens it on the day page. onClick
 * maps the back icon to finish and each period tab to its page. The tab indexes in onClick depend
 * on the order in which initView adds the fragments.
 */
package com.zensatix.fd170.distance.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.view.DetailViewPager;
import com.zensatix.fd170.R;
import com.zensatix.fd170.distance.adapter.DistancePageAdapter;
import com.zensatix.fd170.distance.fragment.DistanceDayFragment;
import com.zensatix.fd170.distance.fragment.DistanceMonthFragment;
import com.zensatix.fd170.distance.fragment.DistanceWeekFragment;
import com.zensatix.fd170.distance.fragment.DistanceYearFragment;

import java.util.ArrayList;
import java.util.List;

public class FD170DistanceActivity extends BaseActivity {
    private final static String TAG = "DistanceActivity";
    private DetailViewPager viewPager;
    private DistancePageAdapter pageAdapter;
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Starts at 0, so the screen opens on the day page.
     */
    private int current_page_item = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_distance);
        initView();
    }

    private void initView() {
        // initTimeView runs first, before tv_d and mark_d are used at the end of this method.
        initTimeView();
        initTitleBar(R.string.distance, true);

        viewPager = findViewById(R.id.activity_distance_pager);

        DistanceDayFragment dayFragment = new DistanceDayFragment();
        DistanceWeekFragment weekFragment = new DistanceWeekFragment();
        DistanceMonthFragment monthFragment = new DistanceMonthFragment();
        DistanceYearFragment yearFragment = new DistanceYearFragment();
        fragmentList.clear();
        fragmentList.add(dayFragment);
        fragmentList.add(weekFragment);
        fragmentList.add(monthFragment);
        fragmentList.add(yearFragment);
        pageAdapter = new DistancePageAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(pageAdapter);
        changeMainPageItem(current_page_item);
        // Highlights the day tab to match the starting page 0. If current_page_item started
        // elsewhere, this tab would no longer match the page shown.
        changeTimeViewClick(tv_d, mark_d);
    }

    private void changeMainPageItem(int position){
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.head_left_iv) {
            finish();
        } else if (view.getId() == R.id.tv_day) {
            changeTimeViewClick(tv_d, mark_d);
            changeMainPageItem(0);
        } else if (view.getId() == R.id.tv_week) {
            changeTimeViewClick(tv_w, mark_w);
            changeMainPageItem(1);
        } else if (view.getId() == R.id.tv_month) {
            changeTimeViewClick(tv_m, mark_m);
            changeMainPageItem(2);
        } else if (view.getId() == R.id.tv_year) {
            changeTimeViewClick(tv_y, mark_y);
            changeMainPageItem(3);
        }
    }
}
