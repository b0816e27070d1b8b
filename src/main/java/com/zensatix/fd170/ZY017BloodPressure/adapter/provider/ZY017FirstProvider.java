/*
 * Binds the top-level rows of the expandable list: a date and an arrow whose rotation follows the
 * node's expanded state. A tap expands or collapses the row through the adapter with
 * EXPAND_COLLAPSE_PAYLOAD, and the convert that takes payloads then turns the arrow with a short
 * animation. A full bind sets the same angle at once.
 */
package com.zensatix.fd170.ZY017BloodPressure.adapter.provider;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ZY017BloodPressure.adapter.ZY017BaseRecycleViewAdapter;
import com.zensatix.fd170.ZY017BloodPressure.info.ZY017BPFirstInfo;

import java.util.List;

public class ZY017FirstProvider extends BaseNodeProvider {
    @Override
    public int getLayoutId() {
        return R.layout.zy017_item_more_data_first;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, BaseNode baseNode) {
        // The cast holds because the adapter routes only ZY017BPFirstInfo nodes to this provider,
        // through view type 1.
        ZY017BPFirstInfo entity = (ZY017BPFirstInfo) baseNode;
        baseViewHolder.setText(R.id.bp_date_tv, entity.getDate());
        baseViewHolder.setImageResource(R.id.bp_next_iv, R.drawable.arrow_up);
        setArrowSpin(baseViewHolder, baseNode, false);
    }


    @Override
    public void convert(BaseViewHolder helper, BaseNode item, List<?> payloads) {
        // Only a payload equal to EXPAND_COLLAPSE_PAYLOAD does any work; other payloads leave the
        // row unchanged.
        for (Object payload : payloads) {
            if (payload instanceof Integer && (int) payload == ZY017BaseRecycleViewAdapter.EXPAND_COLLAPSE_PAYLOAD) {
                // 增加动画
                setArrowSpin(helper, item, true);
            }
        }
    }

    /**
     * Expanded means 0 degrees and collapsed means 180, so the single arrow_up image points up or
     * down. isAnimate chooses between a 200 ms decelerating rotation and an immediate one.
     */
    private void setArrowSpin(BaseViewHolder helper, BaseNode data, boolean isAnimate) {
        ZY017BPFirstInfo info = (ZY017BPFirstInfo) data;
        final ImageView imageView = helper.getView(R.id.bp_next_iv);
        //主页面向上的箭头
        if (info.isExpanded()) {
            if (isAnimate) {
                ViewCompat.animate(imageView).setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .rotation(0f)
                        .start();
            } else {
                imageView.setRotation(0f);
            }
        } else {
            if (isAnimate) {
                ViewCompat.animate(imageView).setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .rotation(180f)//向下的箭头
                        .start();
            } else {
                imageView.setRotation(180f);
            }
        }
    }

    @Override
    public int getItemViewType() {
        return 1;
    }

    @Override
    public void onClick(BaseViewHolder helper, View view, BaseNode data, int position) {
        //点击第一行，弹出或者收起第二行
        getAdapter().expandOrCollapse(position, true, true, ZY017BaseRecycleViewAdapter.EXPAND_COLLAPSE_PAYLOAD);
    }
}
