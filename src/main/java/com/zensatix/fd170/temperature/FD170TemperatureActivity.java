/*
 * Hosts the temperature history screen: a pager of day, week and month fragments switched by tabs.
 * initView builds the three fragments and passes an optional timestamp to the day fragment. It
 * attaches them in that order through FD170TempPageAdapter and opens on the day page with its tab
 * highlighted. onClick maps each tab to a page index, and maps the right title icon to
 * FD170TempSettingActivity.
 */
package com.zensatix.fd170.temperature;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.view.DetailViewPager;
import com.zensatix.fd170.R;
import com.zensatix.fd170.temperature.adapter.FD170TempPageAdapter;
import com.zensatix.fd170.temperature.fragment.FD170TempDayFragment;
import com.zensatix.fd170.temperature.fragment.FD170TempMonthFragment;
import com.zensatix.fd170.temperature.fragment.FD170TempWeekFragment;

import java.util.ArrayList;
import java.util.List;

public class FD170TemperatureActivity extends BaseActivity {

    private static final String TAG = "HrvActivity";

    private RelativeLayout yearRl;
    private DetailViewPager tempPager;
    private FD170TempPageAdapter tempPageAdapter;
    /**
     * The order of this list sets the page indexes: 0 day, 1 week, 2 month.
     */
    private List<Fragment> tempFragmentList = new ArrayList<>();
    private int current_page_item = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_temperature_activity);
        initView();
    }

    private void initView() {
        initTimeView();
        initTitleBar(getString(R.string.add_device_type_temperature_paste), true, R.drawable.shezhi);
        tempPager = findViewById(R.id.fd170_activity_temp_pager);

        // An absent extra reads as 0, and only a positive value is handed to the day fragment.
        long timeStamp = getIntent().getLongExtra("timestamp", 0);
        yearRl = findViewById(R.id.rl_year);
        // The year row is hidden, so only the day, week and month tabs can be seen.
        yearRl.setVisibility(View.GONE);
        FD170TempDayFragment tempDayFragment = new FD170TempDayFragment();
        FD170TempWeekFragment tempWeekFragment = new FD170TempWeekFragment();
        FD170TempMonthFragment tempMonthFragment = new FD170TempMonthFragment();
        if (timeStamp > 0) {
            Bundle data = new Bundle();
            data.putLong("timestamp", timeStamp);
            tempDayFragment.setArguments(data);
        }
        // Clearing first keeps the list at exactly three fragments if initView runs again.
        tempFragmentList.clear();
        tempFragmentList.add(tempDayFragment);
        tempFragmentList.add(tempWeekFragment);
        tempFragmentList.add(tempMonthFragment);
        tempPageAdapter = new FD170TempPageAdapter(getSupportFragmentManager(), tempFragmentList);
        tempPager.setAdapter(tempPageAdapter);
        // current_page_item starts at 0, so the pager opens on the day page.
        changeMainPageItem(current_page_item);
        // Highlights the day tab so the tab row matches the page that opens first.
        changeTimeViewClick(tv_d, mark_d);
    }

    private void changeMainPageItem(int page) {
        tempPager.setCurrentItem(page);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_left_iv) {
            finish();
        } else if (v.getId() == R.id.head_right_iv) {
            startActivity(new Intent(this, FD170TempSettingActivity.class));
        } else if (v.getId() == R.id.tv_day) {
            // Each tab first moves the highlight, then moves the pager to the matching list index.
            changeTimeViewClick(tv_d, mark_d);
            changeMainPageItem(0);
        } else if (v.getId() == R.id.tv_week) {
            changeTimeViewClick(tv_w, mark_w);
            changeMainPageItem(1);
        } else if (v.getId() == R.id.tv_month) {
            changeTimeViewClick(tv_m, mark_m);
            changeMainPageItem(2);
        } else if (v.getId() == R.id.tv_year) {
            changeTimeViewClick(tv_y, mark_y);
            changeMainPageItem(3);
        }
    }
}
