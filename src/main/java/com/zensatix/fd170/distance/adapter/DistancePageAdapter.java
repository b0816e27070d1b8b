/*
 * Subclass of BasePageAdapter that adds no behaviour and hands its FragmentManager and fragment
 * list straight to it.
 */
package com.zensatix.fd170.distance.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zensatix.common.BasePageAdapter;

import java.util.List;

public class DistancePageAdapter extends BasePageAdapter {
    public DistancePageAdapter(FragmentManager fm, List<Fragment> f) {
        super(fm, f);

    }

}
