/*
 * Hosts the blood oxygen history as four swipeable pages (day, week, month and year) in a
 * DetailViewPager, with a row of tab labels above them. A tab tap both highlights that tab through
 * changeTimeViewClick and selects the page at the matching index, so fragments must be added to
 * the list in the order day, week, month, year. The right header icon opens the explanation
 * screen. A positive timestamp extra from the launching intent is handed on to the day page only.
 */
package com.zensatix.fd170.oxygensaturation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.view.DetailViewPager;
import com.zensatix.fd170.R;
import com.zensatix.fd170.oxygensaturation.adapter.FD170OSPageAdapter;
import com.zensatix.fd170.oxygensaturation.fragment.FD170OsDayFragment;
import com.zensatix.fd170.oxygensaturation.fragment.FD170OsMonthFragment;
import com.zensatix.fd170.oxygensaturation.fragment.FD170OsWeekFragment;
import com.zensatix.fd170.oxygensaturation.fragment.FD170OsYearFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 氧气饱和度
 */
public class FD170OxygenSaturationActivity extends BaseActivity {
    private static final String TAG = "OxygenSaturationActivity";
    private DetailViewPager osPager;
    private List<Fragment> osFragmentList = new ArrayList<>();
    private FD170OSPageAdapter osPageAdapter;
    private int current_page_item = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_oxygen_saturation);
        initView();
    }

    private void initView() {
        // Runs before changeTimeViewClick is used at the end of this method.
        initTimeView();
        initTitleBar(getString(R.string.fragment_main_card_type_os), true, R.drawable.explain);
        osPager = (DetailViewPager) findViewById(R.id.fd170_activity_os_pager);

        long lastTimestamp = getIntent().getLongExtra("timestamp", 0);
        FD170OsDayFragment osDayFragment = new FD170OsDayFragment();
        FD170OsWeekFragment osWeekFragment = new FD170OsWeekFragment();
        FD170OsMonthFragment osMonthFragment = new FD170OsMonthFragment();
        FD170OsYearFragment osYearFragment = new FD170OsYearFragment();

        // A missing or zero extra leaves the day page without arguments, so it opens on the start
        // of today.
        if (lastTimestamp > 0) {
            Bundle bundle = new Bundle();
            bundle.putLong("timestamp", lastTimestamp);
            osDayFragment.setArguments(bundle);
        }

        // Cleared first so a repeated call cannot leave duplicate pages; the list position is the
        // page index that onClick selects.
        osFragmentList.clear();
        osFragmentList.add(osDayFragment);
        osFragmentList.add(osWeekFragment);
        osFragmentList.add(osMonthFragment);
        osFragmentList.add(osYearFragment);
        osPageAdapter = new FD170OSPageAdapter(getSupportFragmentManager(), osFragmentList);
        osPager.setAdapter(osPageAdapter);
        // current_page_item stays 0 in this class, so the day page opens first, and the day tab is
        // highlighted to match.
        changeMainPageItem(current_page_item);

        changeTimeViewClick(tv_d, mark_d);
    }

    /**
     * 切换viewpager
     */
    private void changeMainPageItem(int index) {
        osPager.setCurrentItem(index);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_left_iv) {
            finish();

        } else if (id == R.id.head_right_iv) {
            startActivity(new Intent(this, FD170OsExplainActivity.class));
        } else if (id == R.id.tv_day) {
            changeTimeViewClick(tv_d, mark_d);
            changeMainPageItem(0);
        } else if (id == R.id.tv_week) {
            changeTimeViewClick(tv_w, mark_w);
            changeMainPageItem(1);
        } else if (id == R.id.tv_month) {
            changeTimeViewClick(tv_m, mark_m);
            changeMainPageItem(2);
        } else if (id == R.id.tv_year) {
            changeTimeViewClick(tv_y, mark_y);
            changeMainPageItem(3);
        }
    }
}
