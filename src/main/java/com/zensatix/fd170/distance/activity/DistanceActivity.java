/*
 * Distance screen built on AllSportsActivity. It supplies the layout and a page adapter holding
 * the day, week, month and year fragments, while the base class presumably owns paging, and it
 * does nothing on share or setting events.
 */
package com.zensatix.fd170.distance.activity;

import androidx.fragment.app.Fragment;

import com.zensatix.common.basesports.AllSportsActivity;
import com.zensatix.fd170.R;
import com.zensatix.fd170.distance.adapter.DistancePageAdapter;
import com.zensatix.fd170.distance.fragment.DistanceDayFragment;
import com.zensatix.fd170.distance.fragment.DistanceMonthFragment;
import com.zensatix.fd170.distance.fragment.DistanceWeekFragment;
import com.zensatix.fd170.distance.fragment.DistanceYearFragment;

import java.util.ArrayList;
import java.util.List;

public class DistanceActivity extends AllSportsActivity<DistancePageAdapter> {
    private final static String TAG = DistanceActivity.class.getSimpleName();
    private DistancePageAdapter pageAdapter;
    private final List<Fragment> fragmentList = new ArrayList<>();

    @Override
    protected int setLayoutId() {
        return R.layout.fd170_activity_distance;
    }

    @Override
    protected DistancePageAdapter initAdapter() {
        initTitleBar(R.string.distance, true);

        DistanceDayFragment dayFragment = new DistanceDayFragment();
        DistanceWeekFragment weekFragment = new DistanceWeekFragment();
        DistanceMonthFragment monthFragment = new DistanceMonthFragment();
        DistanceYearFragment yearFragment = new DistanceYearFragment();
        // Clearing the list first keeps repeated initAdapter calls from appending a second set of
        // four fragments.
        fragmentList.clear();
        // The order of insertion fixes the page indexes: day 0, week 1, month 2, year 3.
        fragmentList.add(dayFragment);
        fragmentList.add(weekFragment);
        fragmentList.add(monthFragment);
        fragmentList.add(yearFragment);
        pageAdapter = new DistancePageAdapter(getSupportFragmentManager(), fragmentList);
        return pageAdapter;
    }

    /**
     * Share and setting events are ignored on this screen.
     */
    @Override
    protected void shareOrSettingEvents(int type) {

    }

}
