package com.zensatix.fd170.ZY017BloodPressure.info;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Top level of the blood pressure history tree: one month (date is its caption) holding its days.
 */
public class ZY017BPFirstInfo extends BaseExpandNode {

    private final List<BaseNode> childNode;
    private final String date;

    public ZY017BPFirstInfo(List<ZY017BPSecondInfo> childNode, String date) {
        this.childNode = new ArrayList<BaseNode>(childNode);
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    @Override
    public List<BaseNode> getChildNode() {
        return childNode;
    }
}
