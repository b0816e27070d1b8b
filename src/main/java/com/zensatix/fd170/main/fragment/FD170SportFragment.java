/*
 * Shows a sports screen with four swipeable pages (outdoor run, indoor run, walk, cycle) and a
 * matching row of tabs, plus a settings icon that opens the sport settings screen. The pages are
 * created lazily the first time the fragment becomes visible, not when its view is built. Tab
 * taps, swipes and visibility changes all go through the shared index field, so the selected tab
 * highlight and the pager's current page stay in step.
 */
package com.zensatix.fd170.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.zensatix.common.BaseFragment;
import com.zensatix.common.view.DetailViewPager;
import com.zensatix.fd170.R;
import com.zensatix.fd170.sport.activity.FD170SportSettingActivity;
import com.zensatix.fd170.sport.adapter.FD170SportPageAdapter;
import com.zensatix.fd170.sport.fragment.FD170SportCycleFragment;
import com.zensatix.fd170.sport.fragment.FD170SportIndoorRunFragment;
import com.zensatix.fd170.sport.fragment.FD170SportOutdoorRunFragment;
import com.zensatix.fd170.sport.fragment.FD170SportWalkFragment;

import java.util.ArrayList;
import java.util.List;

public class FD170SportFragment extends BaseFragment {
    private final String TAG = FD170SportFragment.class.getSimpleName();
    private FragmentActivity act;

    private DetailViewPager sportPager;

    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Page order in this list defines the index used everywhere else: 0 outdoor run, 1 indoor run,
     * 2 walk, 3 cycle.
     */
    private List<Fragment> mainFragmentList = new ArrayList<>();

    private LinearLayout outdoor_run_ll;
    private View outdoor_run_mark;

    private LinearLayout indoor_run_ll;
    private View indoor_run_mark;

    private LinearLayout walk_ll;
    private View walk_mark;

    private LinearLayout cycle_ll;
    private View cycle_mark;

    /**
     * Last selected page; it is restored each time the fragment becomes visible again.
     */
    private int index = 0;

    /**
     * Set once the pages and adapter have been built, so later visibility changes only restore the
     * selected page instead of rebuilding all four fragments.
     */
    private boolean isShow = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An already inflated root view is reused, but the child views are still looked up and
        // listeners reattached on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fd170_fragment_sport, null);
        }
        sportPager = rootView.findViewById(R.id.sport_viewpager);
        rootView.findViewById(R.id.sport_setting_icon).setOnClickListener(this);

        outdoor_run_ll = rootView.findViewById(R.id.outdoor_run_ll);
        outdoor_run_mark = rootView.findViewById(R.id.outdoor_run_mark);
        outdoor_run_ll.setOnClickListener(this);
        indoor_run_ll = rootView.findViewById(R.id.indoor_run_ll);
        indoor_run_mark = rootView.findViewById(R.id.indoor_run_mark);
        indoor_run_ll.setOnClickListener(this);
        walk_ll = rootView.findViewById(R.id.walk_ll);
        walk_mark = rootView.findViewById(R.id.walk_mark);
        walk_ll.setOnClickListener(this);
        cycle_ll = rootView.findViewById(R.id.cycle_ll);
        cycle_mark = rootView.findViewById(R.id.cycle_mark);
        cycle_ll.setOnClickListener(this);
        act = getActivity();

        //设置页面变化的监听
        if (pageChangeListener != null) {
            sportPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps index in sync when the user swipes rather than taps a tab, so the same
                // page comes back after the fragment is hidden and shown again.
                index = i;
                setTextColor(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
        sportPager.addOnPageChangeListener(pageChangeListener);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Visibility can change before onCreateView has run; with no root view there are no tabs
        // or pager to touch yet.
        if (rootView == null) {
            return;
        }
        if (isVisible) {
            if (!isShow) {
                isShow = true;

                FD170SportOutdoorRunFragment sportOutdoorRunFragment = new FD170SportOutdoorRunFragment();
                FD170SportIndoorRunFragment sportIndoorRunFragment = new FD170SportIndoorRunFragment();
                FD170SportCycleFragment sportCycleFragment = new FD170SportCycleFragment();
                FD170SportWalkFragment sportWalkFragment = new FD170SportWalkFragment();

                // The add order, not the construction order, decides the index: walk is added
                // before cycle, so walk is index 2 and cycle is 3, matching setTextColor and
                // onClick.
                mainFragmentList.clear();
                mainFragmentList.add(sportOutdoorRunFragment);
                mainFragmentList.add(sportIndoorRunFragment);
                mainFragmentList.add(sportWalkFragment);
                mainFragmentList.add(sportCycleFragment);

                FD170SportPageAdapter adapter = new FD170SportPageAdapter(getChildFragmentManager(), mainFragmentList);
                if (sportPager == null) {
                    sportPager = rootView.findViewById(R.id.sport_viewpager);
                }
                sportPager.setAdapter(adapter);
                //运动模块可左右滑动
                sportPager.setScrollEnable(true);
                //保存四个运动模块的fragment
                sportPager.setOffscreenPageLimit(4);

            }
            // Runs on every visible change, so on first show it selects page 0 and afterwards the
            // page saved in index.
            changeMainPageItem(index);
            setTextColor(index);
        }

    }

    /**
     * Clears every tab's selected state and marker, then highlights only the one for page i.
     * Values outside 0 to 3 leave all four tabs unselected.
     */
    private void setTextColor(int i) {
        outdoor_run_ll.setSelected(false);
        indoor_run_ll.setSelected(false);
        walk_ll.setSelected(false);
        cycle_ll.setSelected(false);

        outdoor_run_mark.setVisibility(View.INVISIBLE);
        indoor_run_mark.setVisibility(View.INVISIBLE);
        walk_mark.setVisibility(View.INVISIBLE);
        cycle_mark.setVisibility(View.INVISIBLE);

        if (i == 0) {
            outdoor_run_ll.setSelected(true);
            outdoor_run_mark.setVisibility(View.VISIBLE);
        } else if (i == 1) {
            indoor_run_ll.setSelected(true);
            indoor_run_mark.setVisibility(View.VISIBLE);
        } else if (i == 2) {
            walk_ll.setSelected(true);
            walk_mark.setVisibility(View.VISIBLE);
        } else if (i == 3) {
            cycle_ll.setSelected(true);
            cycle_mark.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.sport_setting_icon) {
            startActivity(new Intent(act, FD170SportSettingActivity.class));
        } else if (id == R.id.outdoor_run_ll) {
            // The tab is highlighted directly, before the pager moves, so the highlight is correct
            // even when the page is already current and no page-selected callback follows.
            setTextColor(0);
            changeMainPageItem(0);
        } else if (id == R.id.indoor_run_ll) {
            setTextColor(1);
            changeMainPageItem(1);
        } else if (id == R.id.walk_ll) {
            setTextColor(2);
            changeMainPageItem(2);
        } else if (id == R.id.cycle_ll) {
            setTextColor(3);
            changeMainPageItem(3);
        }
    }

    /**
     * Records the index before moving the pager. If the page actually changes, the pager's
     * page-selected callback sets the same index again and refreshes the tabs.
     */
    private void changeMainPageItem(int i) {
        index = i;
        sportPager.setCurrentItem(i);
    }
}
