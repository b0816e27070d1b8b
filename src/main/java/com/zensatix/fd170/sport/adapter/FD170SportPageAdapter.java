/*
 * Serves a caller-supplied list of fragments as ViewPager pages. instantiateItem takes the
 * fragment from the superclass and shows it in its own committed transaction. destroyItem has an
 * empty body, so the superclass removal of pages that scroll away does not run.
 */
package com.zensatix.fd170.sport.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FD170SportPageAdapter extends FragmentStatePagerAdapter {


    private List<Fragment> mainFragment = new ArrayList<>();
    private FragmentManager fm;

    public FD170SportPageAdapter(FragmentManager fm, List<Fragment> mainFragment) {
        super(fm);
        this.fm = fm;
        // The caller's list is kept as is, and getCount and getItem read it directly, so its order
        // defines the page order.
        this.mainFragment = mainFragment;

    }


    @Override
    public int getCount() {
        return mainFragment.size();
    }

    @Override
    public Fragment getItem(int i) {

        return mainFragment.get(i);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);

        fm.beginTransaction().show(fragment).commit();
        return fragment;
    }

}
