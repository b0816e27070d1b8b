package com.zensatix.fd170.oxygensaturation.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zensatix.common.BasePageAdapter;

import java.util.List;

/**
 * Adds nothing to BasePageAdapter; the pages appear in the order of the list passed in.
 */
public class FD170OSPageAdapter extends BasePageAdapter {
    public FD170OSPageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm, fragmentList);
    }
}
