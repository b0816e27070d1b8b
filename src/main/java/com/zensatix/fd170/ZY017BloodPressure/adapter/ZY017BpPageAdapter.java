/*
 * Page adapter that passes a fragment manager and a list of fragments straight to BasePageAdapter
 * and adds no behaviour of its own.
 */
package com.zensatix.fd170.ZY017BloodPressure.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zensatix.common.BasePageAdapter;

import java.util.List;

public class ZY017BpPageAdapter extends BasePageAdapter {
    public ZY017BpPageAdapter(FragmentManager fragmentManager, List<Fragment> list) {
        super(fragmentManager, list);
    }
}
