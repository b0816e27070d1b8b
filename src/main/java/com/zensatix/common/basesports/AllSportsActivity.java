/*
 * Abstract screen that shows a paged detail view, with pages from an adapter each subclass
 * supplies, plus head buttons and day, week, month and year tabs that switch pages. onCreate sets
 * the layout and asks for the adapter. Views are wired through initEvents only when that adapter
 * has at least one page. onClick then handles closing, a share-or-settings hook for the current
 * page, and tab clicks mapped to page indexes. The tab views, their marks, initTimeView and
 * changeTimeViewClick are inherited from BaseActivity.
 */
package com.zensatix.common.basesports;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.BasePageAdapter;
import com.zensatix.common.R;
import com.zensatix.common.view.DetailViewPager;

import java.util.List;

public abstract class AllSportsActivity<T extends BasePageAdapter> extends BaseActivity {

    protected DetailViewPager pager;


    protected ImageView head_left_ib;
    protected ImageView head_right_ib;

    protected List<Fragment> fragments;
    /**
     * Page shown first when the pager is wired; subclasses can change it before initEvents runs.
     */
    protected int current_page_item = 0;
    private BasePageAdapter pageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero means no layout is set here.
        if (setLayoutId() != 0) {
            setContentView(setLayoutId());
        }
        pageAdapter = initAdapter();
        // With a null adapter or one with no pages, no views are looked up and pager stays null.
        if(pageAdapter!=null){
            if(pageAdapter.getCount()>0){
                initEvents(pageAdapter);
            }

        }
    }


    /**
     * Looks up the pager and head views only after initTimeView has run, then opens the pager on
     * current_page_item with the day tab highlighted.
     */
    public void initEvents(FragmentPagerAdapter fidbStepPageAdapter) {

        initTimeView();

        pager = findViewById(R.id.detailViewPager2);

        head_left_ib = findViewById(R.id.head_left_iv);
        head_right_ib = findViewById(R.id.head_right_iv);

        if (pager != null) {
            pager.setAdapter(fidbStepPageAdapter);

            changeMainPageItem(current_page_item);
            changeTimeViewClick(tv_d, mark_d);
        }
        // Runs even when the layout has no pager, so subclasses can still set up the right head
        // icon.
        initBar(head_right_ib);
    }

    private void changeMainPageItem(int item) {
        if (pager != null) {
            pager.setCurrentItem(item);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (head_left_ib.getId() == id) {
            finish();
        }
        if (head_right_ib.getId() == id) {
            if (pager != null) {
                shareOrSettingEvents(pager.getCurrentItem());
            }
        }

        if(pageAdapter!=null){
            if(pageAdapter.getCount()>0){
                // Tabs respond only with 1 to 4 pages. Week, month and year each require their
                // computed index to be 1, 2 or 3, which holds only with exactly 4 pages. With 3
                // pages, for example, week gives 0, month 1 and year 2, so those clicks are
                // ignored and only the day tab switches.
                if(pageAdapter.getCount()<=4){
                    if(tv_d.getId() == id){
                        changeTimeViewClick(tv_d, mark_d);
                        changeMainPageItem(0);
                    }
                    if(tv_w.getId() == id){
                        int pos0=pageAdapter.getCount()-3;
                        pos0=Math.max(pos0,0);
                        if(pos0==1){
                            changeTimeViewClick(tv_w, mark_w);
                            changeMainPageItem(pos0);
                        }
                    }
                    if(tv_m.getId() == id){
                        int pos1=pageAdapter.getCount()-2;
                        pos1=Math.max(pos1,0);
                        if(pos1==2){
                            changeTimeViewClick(tv_m, mark_m);
                            changeMainPageItem(pos1);
                        }
                    }
                    if(tv_y.getId() == id){
                        int pos3=pageAdapter.getCount()-1;
                        pos3=Math.max(pos3,0);
                        if(pos3==3){
                            changeTimeViewClick(tv_y, mark_y);
                            changeMainPageItem(pos3);
                        }
                    }
                }
            }
        }
    }


    /**
     * Receives the index of the page on screen when the right head button is clicked.
     */
    protected abstract void shareOrSettingEvents(int position);

    protected abstract int setLayoutId();


    /**
     * May return null, in which case nothing past setContentView is wired.
     */
    protected abstract T initAdapter();

    protected void initBar(ImageView head_right_ib) {
    }
}
