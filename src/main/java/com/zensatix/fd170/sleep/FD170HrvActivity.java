/*
 * Shows heart-rate-variability data in a pager that holds a single day fragment. onCreate inflates
 * the layout, and initView builds the fragment list, attaches the adapter, selects page
 * current_page_item and marks the day tab through the base class's time view. onClick either
 * closes the screen or opens the explanation screen.
 */
package com.zensatix.fd170.sleep;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.view.DetailViewPager;
import com.zensatix.fd170.R;
import com.zensatix.fd170.sleep.adapter.FD170HrvPageAdapter;
import com.zensatix.fd170.sleep.fragment.hrv.FD170HrvDayFragment;

import java.util.ArrayList;
import java.util.List;

public class FD170HrvActivity extends BaseActivity {

    private static final String TAG = "HrvActivity";

    private DetailViewPager hrvPager;
    /**
     * The adapter is given this list in initView. It is cleared first so that running initView
     * again does not add a second day page.
     */
    private List<Fragment> hrvFragmentList = new ArrayList<>();
    private FD170HrvPageAdapter hrvPageAdapter;

    private int current_page_item = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_hrv);
        initView();
    }

    private void initView() {
        initTimeView();
        initTitleBar(getString(R.string.activity_sleep_tv_hrv), true, R.drawable.explain);
        hrvPager = findViewById(R.id.fd170_activity_hrv_pager);

        FD170HrvDayFragment hrvDayFragment = new FD170HrvDayFragment();

        hrvFragmentList.clear();
        hrvFragmentList.add(hrvDayFragment);


        hrvPageAdapter = new FD170HrvPageAdapter(getSupportFragmentManager(), hrvFragmentList);
        hrvPager.setAdapter(hrvPageAdapter);

        changeMainPageItem(current_page_item);

        // Marks the day tab as selected, to match page 0, which is the only page.
        changeTimeViewClick(tv_d, mark_d);
    }

    /**
     * 切换到某个页面
     */
    private void changeMainPageItem(int position) {
        hrvPager.setCurrentItem(position);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_left_iv) {
            finish();
        }else if (id == R.id.head_right_iv) {
            // The right header icon here is the explain drawable passed to initTitleBar, so this
            // click leads to FD170HrvExplainActivity.
            startActivity(new Intent(this,FD170HrvExplainActivity.class));
        }

    }
}
