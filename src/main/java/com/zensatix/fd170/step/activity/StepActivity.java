/*
 * Hosts a four-page pager of step charts (day, week, month, year), built once in initView and
 * handed to StepPageAdapter together with the support fragment manager. Clicks on the four tab
 * views update the inherited tab highlight through changeTimeViewClick and move the pager to index
 * 0 to 3. The left header icon closes the screen, and the right one asks the page currently shown
 * to share its data. Both the adapter and the casts in the share branch depend on the order of
 * stepFragmentList, so that order and the tab indices must stay matched.
 */
package com.zensatix.fd170.step.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.view.DetailViewPager;
import com.zensatix.fd170.R;
import com.zensatix.fd170.step.adapter.StepPageAdapter;
import com.zensatix.fd170.step.fragment.StepDayFragment;
import com.zensatix.fd170.step.fragment.StepMonthFragment;
import com.zensatix.fd170.step.fragment.StepWeekFragment;
import com.zensatix.fd170.step.fragment.StepYearFragment;

import java.util.ArrayList;
import java.util.List;

public class StepActivity extends BaseActivity {
    private final static String TAG = "StepActivity";


    private DetailViewPager stepPager;
    private StepPageAdapter stepPageAdapter;
    private List<Fragment> stepFragmentList = new ArrayList<>();

    /**
     * Pager index shown when the screen opens. It is only set here, so the screen opens on the day
     * page.
     */
    private int current_page_item = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_step);
        initView();
    }

    private void initView() {
        initTimeView();
        initTitleBar(getString(R.string.text_steps), true, R.drawable.share);

        stepPager = (DetailViewPager) findViewById(R.id.detailViewPager2);

        StepDayFragment stepDayFragment = new StepDayFragment();
        StepWeekFragment stepWeekFragment = new StepWeekFragment();
        StepMonthFragment stepMonthFragment = new StepMonthFragment();
        StepYearFragment stepYearFragment = new StepYearFragment();

        // Clearing first keeps the list at exactly four pages even if initView runs again on the
        // same instance.
        stepFragmentList.clear();
        stepFragmentList.add(stepDayFragment);
        stepFragmentList.add(stepWeekFragment);
        stepFragmentList.add(stepMonthFragment);
        stepFragmentList.add(stepYearFragment);

        stepPageAdapter = new StepPageAdapter(getSupportFragmentManager(), stepFragmentList);
        stepPager.setAdapter(stepPageAdapter);
        // The pager and the tab highlight are set together so that the day tab is marked while the
        // day page is shown.
        changeMainPageItem(current_page_item);
        changeTimeViewClick(tv_d, mark_d);
    }


    /**
     * 切换页面
     *
     * @param item 传入page值
     */
    private void changeMainPageItem(int item) {
        stepPager.setCurrentItem(item);
    }


    /**
     * 点击事件
     *
     * @param v 控件
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.tv_day) {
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
        } else if (id == R.id.head_left_iv) {
            finish();
        } else if (id == R.id.head_right_iv) {
            //读取当前fragment页面
            int currentItem = stepPager.getCurrentItem();
            // Each index is cast to the fragment type added at that same position in initView.
            // Reordering the list without changing these casts would throw a ClassCastException.
            if (currentItem == 0) {
                ((StepDayFragment) stepFragmentList.get(0)).share();
            }
            if (currentItem == 1) {
                ((StepWeekFragment) stepFragmentList.get(1)).share();
            }
            if (currentItem == 2) {
                ((StepMonthFragment) stepFragmentList.get(2)).share();
            }
            if (currentItem == 3) {
                ((StepYearFragment) stepFragmentList.get(3)).share();
            }
        }
    }
}
