/*
 * Passes a fragment manager and a list of fragments straight to the shared base page adapter,
 * adding no behavior of its own.
 */
package com.zensatix.fd170.temperature.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zensatix.common.BasePageAdapter;

import java.util.List;

public class FD170TempPageAdapter extends BasePageAdapter {

    public FD170TempPageAdapter(FragmentManager fragmentManager, List<Fragment> list) {
        super(fragmentManager, list);
    }

}
