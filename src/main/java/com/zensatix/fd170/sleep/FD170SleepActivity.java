/*
 * Hosts the sleep detail pager, with day, week, month and year pages switched by the tabs from the
 * base class's time view. initView builds the four fragments, passes an optional timestamp extra
 * to the day page, and starts on page 0 with the day tab marked. For each tab, onClick keeps three
 * things in step: the tab highlight, the pager page and the right header icon. That icon shares on
 * the day page and opens the explanation screen on the other pages.
 */
package com.zensatix.fd170.sleep;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.view.DetailViewPager;
import com.zensatix.fd170.R;
import com.zensatix.fd170.sleep.adapter.FD170SleepPageAdapter;
import com.zensatix.fd170.sleep.fragment.FD170SleepDayFragment;
import com.zensatix.fd170.sleep.fragment.FD170SleepMonthFragment;
import com.zensatix.fd170.sleep.fragment.FD170SleepWeekFragment;
import com.zensatix.fd170.sleep.fragment.FD170SleepYearFragment;

import java.util.ArrayList;
import java.util.List;

public class FD170SleepActivity extends BaseActivity {

    private static final String TAG = "SleepActivity";

    private DetailViewPager sleepPager;
    /**
     * The order matters: onClick maps the tabs to indexes 0 to 3 and casts index 0 to
     * FD170SleepDayFragment.
     */
    private List<Fragment> sleepFragmentList = new ArrayList<>();
    private FD170SleepPageAdapter sleepPageAdapter;
    private int current_page_item = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_sleep);
        initView();
    }

    private void initView() {
        initTimeView();
        initTitleBar(getString(R.string.fragment_main_card_type_s), true, R.drawable.share);
        sleepPager = findViewById(R.id.fd170_activity_sleep_pager);
        //初始化时间
        long timestamp = getIntent().getLongExtra("timestamp", 0);

        FD170SleepDayFragment sleepDayFragment = new FD170SleepDayFragment();
        FD170SleepWeekFragment sleepWeekFragment = new FD170SleepWeekFragment();
        FD170SleepMonthFragment sleepMonthFragment = new FD170SleepMonthFragment();
        FD170SleepYearFragment sleepYearFragment = new FD170SleepYearFragment();

        // A missing extra reads as 0, so only a positive timestamp is passed on, and only to the
        // day page. The week, month and year pages get no arguments.
        if (timestamp > 0) {
            Bundle bundle = new Bundle();
            bundle.putLong("timestamp", timestamp);
            sleepDayFragment.setArguments(bundle);
        }
        sleepFragmentList.clear();
        sleepFragmentList.add(sleepDayFragment);
        sleepFragmentList.add(sleepWeekFragment);
        sleepFragmentList.add(sleepMonthFragment);
        sleepFragmentList.add(sleepYearFragment);


        sleepPageAdapter = new FD170SleepPageAdapter(getSupportFragmentManager(), sleepFragmentList);
        sleepPager.setAdapter(sleepPageAdapter);

        changeMainPageItem(current_page_item);

        changeTimeViewClick(tv_d, mark_d);
    }

    /**
     * 切换到某个页面
     */
    private void changeMainPageItem(int position) {
        sleepPager.setCurrentItem(position);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_left_iv) {
            finish();
        } else if (id == R.id.head_right_iv) {
            int currentItem = sleepPager.getCurrentItem();
            // Index 0 is always the day fragment added first in initView, so the cast below holds.
            if (currentItem == 0) {
                ((FD170SleepDayFragment) sleepFragmentList.get(0)).share();
            } else if (currentItem == 1 || currentItem == 2 || currentItem == 3){
                startActivity(new Intent(this,FD170SleepExplainActivity.class));
            }

        }
        // This is a separate if rather than an else-if. The tab ids differ from the header ids, so
        // at most one branch runs per click.
        if (id == R.id.tv_day) {
            changeTimeViewClick(tv_d, mark_d);
            changeMainPageItem(0);
            // The day page uses the share icon, which matches the branch above. Week, month and
            // year switch to the explain icon.
            head_right_iv.setImageResource(R.drawable.share);
        } else if (id == R.id.tv_week) {
            changeTimeViewClick(tv_w, mark_w);
            changeMainPageItem(1);
            head_right_iv.setImageResource(R.drawable.explain);
        } else if (id == R.id.tv_month) {
            changeTimeViewClick(tv_m, mark_m);
            changeMainPageItem(2);
            head_right_iv.setImageResource(R.drawable.explain);
        } else if (id == R.id.tv_year) {
            changeTimeViewClick(tv_y, mark_y);
            changeMainPageItem(3);
            head_right_iv.setImageResource(R.drawable.explain);
        }

    }
}
