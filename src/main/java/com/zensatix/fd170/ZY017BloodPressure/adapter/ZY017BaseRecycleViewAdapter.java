/*
 * Builds a three-level expandable list by registering one node provider per level and mapping each
 * node's class to the matching view type. The click callback given to the constructor goes to the
 * third-level provider, which reports taps on single readings.
 */
package com.zensatix.fd170.ZY017BloodPressure.adapter;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.zensatix.fd170.ZY017BloodPressure.adapter.provider.ZY017FirstProvider;
import com.zensatix.fd170.ZY017BloodPressure.adapter.provider.ZY017SecondProvider;
import com.zensatix.fd170.ZY017BloodPressure.adapter.provider.ZY017ThirdProvider;
import com.zensatix.fd170.ZY017BloodPressure.info.ZY017BPFirstInfo;
import com.zensatix.fd170.ZY017BloodPressure.info.ZY017BPItemInfo;
import com.zensatix.fd170.ZY017BloodPressure.info.ZY017BPSecondInfo;

import java.util.List;

public class ZY017BaseRecycleViewAdapter extends BaseNodeAdapter {
    /**
     * Payload passed with expand and collapse calls; ZY017FirstProvider checks for this value to
     * animate its arrow instead of running a full rebind.
     */
    public static final int EXPAND_COLLAPSE_PAYLOAD = 110;
    private ZY017ThirdProvider.setOnClick onClick;

    public ZY017BaseRecycleViewAdapter(ZY017ThirdProvider.setOnClick onClick) {
        this.onClick = onClick;
        addNodeProvider(new ZY017FirstProvider());
        addNodeProvider(new ZY017SecondProvider());
        addNodeProvider(new ZY017ThirdProvider(onClick));
    }

    @Override
    protected int getItemType(List<? extends BaseNode> list, int position) {
        BaseNode node = list.get(position);
        if (node instanceof ZY017BPFirstInfo) {
            return 1;
        } else if (node instanceof ZY017BPSecondInfo) {
            return 2;
        } else if (node instanceof ZY017BPItemInfo) {
            return 3;
        }
        return -1;
    }
}
