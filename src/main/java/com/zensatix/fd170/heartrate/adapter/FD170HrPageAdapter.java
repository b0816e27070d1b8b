/*
 * Hands the fragment manager and heart-rate page fragments unchanged to BasePageAdapter, adding no
 * behaviour of its own.
 */
package com.zensatix.fd170.heartrate.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zensatix.common.BasePageAdapter;

import java.util.List;

public class FD170HrPageAdapter extends BasePageAdapter {

    public FD170HrPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
