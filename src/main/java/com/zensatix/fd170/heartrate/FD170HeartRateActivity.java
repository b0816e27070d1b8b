/*
 * Builds the heart-rate screen as four pages (day, week, month and year) and hands them to the
 * base sports activity through an adapter. The settings action in the title bar opens the
 * heart-rate settings screen. Only the day page can receive the "timestamp" extra from the
 * launching intent, and only when that extra is positive. The other three pages always start
 * without arguments.
 */
package com.zensatix.fd170.heartrate;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.zensatix.common.basesports.AllSportsActivity;
import com.zensatix.fd170.R;
import com.zensatix.fd170.heartrate.adapter.FD170HrPageAdapter;
import com.zensatix.fd170.heartrate.fragment.FD170HrDayFragment;
import com.zensatix.fd170.heartrate.fragment.FD170HrMonthFragment;
import com.zensatix.fd170.heartrate.fragment.FD170HrWeekFragment;
import com.zensatix.fd170.heartrate.fragment.FD170HrYearFragment;

import java.util.ArrayList;
import java.util.List;

public class FD170HeartRateActivity extends AllSportsActivity<FD170HrPageAdapter> {
    private static final String TAG = FD170HeartRateActivity.class.getSimpleName();

    private FD170HrPageAdapter hrPageAdapter;

    private final List<Fragment> hrFragmentList = new ArrayList<>();

    @Override
    protected int setLayoutId() {
        return R.layout.fd170_activity_heart_rate;
    }


    @Override
    protected FD170HrPageAdapter initAdapter() {

//        指定展示时间
        long timeStamp = getIntent().getLongExtra("timestamp", 0);

        FD170HrDayFragment dayFragment = new FD170HrDayFragment();
        FD170HrWeekFragment weekFragment = new FD170HrWeekFragment();
        FD170HrMonthFragment monthFragment = new FD170HrMonthFragment();
        FD170HrYearFragment yearFragment = new FD170HrYearFragment();

        // A missing extra reads as 0, so in that case the day page gets no Bundle. Zero and
        // negative timestamps are handled the same way.
        if (timeStamp > 0) {
            Bundle bundle = new Bundle();
            bundle.putLong("timestamp", timeStamp);
            dayFragment.setArguments(bundle);
        }

        // Clearing first keeps the list at four entries even if initAdapter runs again on this
        // instance. The adapter receives the pages in this order: day, week, month, year.
        hrFragmentList.clear();
        hrFragmentList.add(dayFragment);
        hrFragmentList.add(weekFragment);
        hrFragmentList.add(monthFragment);
        hrFragmentList.add(yearFragment);

        hrPageAdapter = new FD170HrPageAdapter(getSupportFragmentManager(), hrFragmentList);

        return hrPageAdapter;
    }

    @Override
    protected void initBar(ImageView ivTitleBack) {
        super.initBar(ivTitleBack);

        initTitleBar(getString(R.string.fragment_main_card_type_hr), true, R.drawable.shezhi);

    }

    @Override
    protected void shareOrSettingEvents(int flag) {
        // The flag is ignored, so every share-or-settings event opens the settings screen.
        startActivity(new Intent(this, FD170HeartSettingActivity.class));
    }
}
