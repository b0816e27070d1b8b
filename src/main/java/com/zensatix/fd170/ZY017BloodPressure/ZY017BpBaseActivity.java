/*
 * Hosts fragment pages in a DetailViewPager and routes header, tab and measure-area clicks to
 * abstract callbacks. onCreate sets the layout when setLayoutId is non-zero, takes the adapter
 * from initAdapter, and runs initEvents only if that adapter has a page. initEvents looks up the
 * views, attaches the adapter and opens the first page with the day tab marked. It shows the
 * measure area only when FD170BleManager reports a connection and the stored device name passes
 * BaseUtils.checkISZY017BleName, then calls initBar. onClick relies on the views found there.
 */
package com.zensatix.fd170.ZY017BloodPressure;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.BasePageAdapter;
import com.zensatix.common.R;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.common.view.DetailViewPager;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.utilslibrary.tools.CommonUtils;

import java.util.List;

public abstract class ZY017BpBaseActivity<T extends BasePageAdapter> extends BaseActivity {

    protected DetailViewPager pager;
    protected ImageView head_left_ib;
    protected ImageView head_right_ib;
    protected ImageView head_right_second_ib;
    protected List<Fragment> fragments;
    /**
     * Page opened by initEvents; 0 unless a subclass changes it first.
     */
    protected int current_page_item = 0;
    protected RelativeLayout lly;
    private BasePageAdapter pageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (setLayoutId() != 0){
            setContentView(setLayoutId());
        }
        pageAdapter = initAdapter();
        if (pageAdapter != null){
            int size = pageAdapter.getCount();
            if (size > 0){
                initEvents(pageAdapter);
            }
        }
    }

    protected abstract int setLayoutId();

    protected abstract T initAdapter();


    @Override
    public void onClick(View v) {
        super.onClick(v);
        final int id = v.getId();
        // Each check is an independent if, comparing the clicked view's id with one known view.
        if (head_left_ib.getId() == id) {
            finish();
        }
        if (head_right_ib.getId() == id){
            if (pager != null){
                shareOrSettingEvents(pager.getCurrentItem());
            }
        }
        if (head_right_second_ib.getId() == id){
            if (pager != null){
                jumpDialogEvents(pager.getCurrentItem());
            }
        }

        // Measure clicks are ignored while CommonUtils.isFastDoubleClick returns true.
        if (lly.getId() == id && !CommonUtils.isFastDoubleClick()){
            setMeasureEvents();
        }
        // The week tab acts only when count - 2 is 1 and the month tab only when count - 1 is 2,
        // so both need exactly three pages. With 3 pages, week opens page 1 and month opens page
        // 2; with 2 pages, they compute 0 and 1 and do nothing.
        if (pageAdapter != null && pageAdapter.getCount() > 0 && pageAdapter.getCount() <=3) {
            if (tv_d.getId() == id){
                changeBPTimeViewClick(tv_d, mark_d);
                changeMainPageItem(0);
            }
            if (tv_w.getId() == id) {
                int max =Math.max(pageAdapter.getCount()-2, 0);
                if (max == 1) {
                    changeBPTimeViewClick(tv_w, mark_w);
                    changeMainPageItem(max);
                }
            }
            if (tv_m.getId() == id) {
                int max =Math.max(pageAdapter.getCount()-1, 0);
                if (max == 2) {
                    changeBPTimeViewClick(tv_m, mark_m);
                    changeMainPageItem(max);
                }
            }
        }

    }

    protected abstract void shareOrSettingEvents(int current_page_item);

    protected abstract void jumpDialogEvents(int current_page_item);

    protected abstract void setMeasureEvents();

    private  boolean flag = false;

    public void initEvents(FragmentPagerAdapter fragmentPagerAdapter) {
        initDateView();
        pager = findViewById(R.id.detailViewPager2);
        head_left_ib = findViewById(R.id.head_left_iv);
        head_right_ib = findViewById(R.id.head_right_iv);
        head_right_second_ib = findViewById(R.id.head_right_second_iv);
        lly = findViewById(R.id.zy017_bottom_measure_lly);
        // Only the measure area gets this activity as its click listener here.
        lly.setOnClickListener(this);
        if (pager != null){
            pager.setAdapter(fragmentPagerAdapter);
            changeMainPageItem(current_page_item);
            changeBPTimeViewClick(tv_d,mark_d);

        }
        String bleName = SharedPreferencesBle.getSharedStringData(this,SharedPreferencesBle.BLE_NAME);
        // INVISIBLE hides the measure area but keeps its space in the layout.
        if (FD170BleManager.getInstance().isConnection()){
            if (BaseUtils.checkISZY017BleName(bleName)){
                lly.setVisibility(View.VISIBLE);
            }else {
                lly.setVisibility(View.INVISIBLE);
            }
        }else {
            lly.setVisibility(View.INVISIBLE);
        }

        // Passes the first and second right header icons; subclasses override initBar to set the
        // title and icons.
        initBar(head_right_ib,head_right_second_ib);
    }

    protected  void initBar( ImageView iv_right ,ImageView iv_right_second) {
    }

    private void changeMainPageItem(int item) {
        if (pager != null) {
            pager.setCurrentItem(item);
        }
    }
}
