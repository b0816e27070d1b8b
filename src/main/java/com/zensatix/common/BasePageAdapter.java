/*
 * Serves a fixed list of fragments to a ViewPager by position. destroyItem is empty, so pages that
 * scroll away are never removed. instantiateItem commits a separate show transaction for each page
 * it returns.
 */
package com.zensatix.common;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class BasePageAdapter extends FragmentPagerAdapter {

    //ViewPager中的Fragment适配器
    private List<Fragment> baseFragment;
    private FragmentManager fm;

    public BasePageAdapter(FragmentManager fm, List<Fragment> baseFragment) {
        super(fm);
        this.fm = fm;
        this.baseFragment = baseFragment;
    }

    @Override
    public int getCount() {
        // The list must be non-null. Its size is the page count, and getItem indexes it directly.
        return baseFragment.size();
    }

    @Override
    public Fragment getItem(int arg0) {
        return baseFragment.get(arg0);
    }

    //不销毁Fragment，保留在内存中
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    /**
     * 生成Fragment时将其显示出来
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Each call commits its own transaction, including for fragments that are already shown.
        fm.beginTransaction().show(fragment).commit();
        return fragment;
    }


}
