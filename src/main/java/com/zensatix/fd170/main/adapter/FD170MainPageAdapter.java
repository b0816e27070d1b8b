/*
 * Serves a fixed list of fragments to a ViewPager, one page per list entry in list order. The
 * empty destroyItem override skips the base class's removal, so a page stays attached once
 * created. Each time a page is requested, instantiateItem also shows its fragment through the same
 * FragmentManager given to the base class.
 */
package com.zensatix.fd170.main.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class FD170MainPageAdapter extends FragmentPagerAdapter {

    /**
     * The same manager passed to super, kept so instantiateItem can open its own transactions on
     * it.
     */
    private FragmentManager fm;
    private List<Fragment> mainFragment;

    public FD170MainPageAdapter(FragmentManager fm, List<Fragment> mainFragment) {
        super(fm);
        this.fm = fm;
        this.mainFragment = mainFragment;
    }

    @Override
    public int getCount() {
        return mainFragment.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mainFragment.get(position);
    }

    // Pages are kept alive instead of being destroyed
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base call adds or reattaches the fragment; the separate committed show transaction
        // then makes it visible if it had been hidden.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        FragmentTransaction transaction = fm.beginTransaction();
        // 显示所需要的页面
        transaction.show(fragment).commit();
        return fragment;
    }
}
