/*
 * Thin subclass that forwards its fragment manager and fragment list unchanged to BasePageAdapter,
 * adding no behavior of its own.
 */
package com.zensatix.fd170.sleep.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zensatix.common.BasePageAdapter;

import java.util.List;

public class FD170SleepPageAdapter extends BasePageAdapter {
    public FD170SleepPageAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm, list);
    }
}
