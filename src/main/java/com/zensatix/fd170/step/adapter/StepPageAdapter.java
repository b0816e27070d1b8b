/*
 * Passes the fragment manager and the list of page fragments straight to BasePageAdapter, and adds
 * no behaviour of its own.
 */
package com.zensatix.fd170.step.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zensatix.common.BasePageAdapter;

import java.util.List;

public class StepPageAdapter extends BasePageAdapter {
    public StepPageAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm, list);
    }
}
