/*
 * Pager adapter for the pressure screens that passes the fragment manager and fragment list
 * unchanged to BasePageAdapter and adds nothing.
 */
package com.zensatix.fd170.pressure.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zensatix.common.BasePageAdapter;

import java.util.List;

public class FD170PressurePageAdapter extends BasePageAdapter {

    public FD170PressurePageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }



}
