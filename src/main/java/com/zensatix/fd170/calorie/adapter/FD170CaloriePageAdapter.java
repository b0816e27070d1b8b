/*
 * Pager adapter for the calorie screen; it passes the fragment manager and page list unchanged to
 * BasePageAdapter.
 */
package com.zensatix.fd170.calorie.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zensatix.common.BasePageAdapter;

import java.util.List;

public class FD170CaloriePageAdapter extends BasePageAdapter {

    public FD170CaloriePageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm, fragmentList);
    }
}
