/*
 * Shows calorie data in a pager of four fragments, for day, week, month and year, added in that
 * order so page indexes 0 to 3 match them. Clicking a period tab marks that tab through the
 * inherited changeTimeViewClick and moves the pager to the matching index, and the left header
 * icon closes the screen. On creation the pager opens on current_page_item, which stays 0, so the
 * day page and the day tab start selected.
 */
package com.zensatix.fd170.calorie;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.view.DetailViewPager;
import com.zensatix.fd170.R;
import com.zensatix.fd170.calorie.adapter.FD170CaloriePageAdapter;
import com.zensatix.fd170.calorie.fragment.FD170CalorieDayFragment;
import com.zensatix.fd170.calorie.fragment.FD170CalorieMonthFragment;
import com.zensatix.fd170.calorie.fragment.FD170CalorieWeekFragment;
import com.zensatix.fd170.calorie.fragment.FD170CalorieYearFragment;

import java.util.ArrayList;
import java.util.List;

public class FD170CalorieActivity extends BaseActivity {

    private static final String TAG = "CalorieActivity";

    private DetailViewPager viewPager;
    private FD170CaloriePageAdapter pageAdapter;
    /**
     * Filled in initView; its order fixes which page index each tab in onClick moves to.
     */
    private List<Fragment> fragmentList=new ArrayList<>();

    /**
     * Never changed in this class, so initView always opens the first page, the day page.
     */
    private int current_page_item=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_calorie);
        initView();
    }

    private void initView() {
        initTimeView();
        initTitleBar(R.string.device_detail_calorie_data,true);
        viewPager=findViewById(R.id.fd170_activity_calorie_pager);
        FD170CalorieDayFragment calorieDayFragment=new FD170CalorieDayFragment();
        FD170CalorieWeekFragment calorieWeekFragment=new FD170CalorieWeekFragment();
        FD170CalorieMonthFragment calorieMonthFragment=new FD170CalorieMonthFragment();
        FD170CalorieYearFragment calorieYearFragment=new FD170CalorieYearFragment();
        // Cleared before adding so the list holds exactly the four pages handed to the adapter.
        fragmentList.clear();
        fragmentList.add(calorieDayFragment);
        fragmentList.add(calorieWeekFragment);
        fragmentList.add(calorieMonthFragment);
        fragmentList.add(calorieYearFragment);
        pageAdapter=new FD170CaloriePageAdapter(getSupportFragmentManager(),fragmentList);
        viewPager.setAdapter(pageAdapter);
        changeMainPageItem(current_page_item);
        // Marks the day tab to match the page opened just above.
        changeTimeViewClick(tv_d, mark_d);
    }

    private void changeMainPageItem(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onClick(View view) {
        // Each tab branch sets the tab highlight and the page index together, keeping them in
        // step; ids that match no branch are ignored.
        int id = view.getId();
        if (id == R.id.head_left_iv) {
            finish();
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
