/*
 * Step-screen page adapter that adds nothing of its own and only passes the fragment manager and
 * fragment list to BasePageAdapter.
 */
package com.zensatix.common.basesports.step.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zensatix.common.BasePageAdapter;

import java.util.List;

public class BaseStepPageAdapter extends BasePageAdapter {
	
	public BaseStepPageAdapter(FragmentManager fm, List<Fragment> fragment) {
		super(fm, fragment);
	}
}
