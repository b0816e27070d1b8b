/*
 * Binds the date rows of the second level and picks their arrow and background from the node's
 * expanded state. A tap collapses an expanded row, or expands a collapsed one while collapsing its
 * siblings through expandAndCollapseOther.
 */
package com.zensatix.fd170.ZY017BloodPressure.adapter.provider;

import android.view.View;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ZY017BloodPressure.info.ZY017BPSecondInfo;

public class ZY017SecondProvider extends BaseNodeProvider {
    @Override
    public int getLayoutId() {
        return R.layout.zy017_item_more_data_date;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, BaseNode baseNode) {
        ZY017BPSecondInfo entity = (ZY017BPSecondInfo) baseNode;
        baseViewHolder.setText(R.id.bp_date_tv, entity.getDate());

        // Expanded rows get the down arrow and the expanded background; collapsed rows get the
        // next arrow and the bp_item_white_no_expand_bg background.
        if (entity.isExpanded()){
            baseViewHolder.setImageResource(R.id.bp_next_iv,R.drawable.down);
            baseViewHolder.setBackgroundResource(R.id.bp_lly,R.drawable.bp_first_item_white_expand_bg);
        }else{
            baseViewHolder.setImageResource(R.id.bp_next_iv,R.drawable.next);
            baseViewHolder.setBackgroundResource(R.id.bp_lly,R.drawable.bp_item_white_no_expand_bg);
        }
    }

    @Override
    public int getItemViewType() {
        return 2;
    }

    //点击日期条目，弹出或者收起其下的数据，同时收起其他条目
    @Override
    public void onClick(BaseViewHolder helper, View view, BaseNode data, int position) {
        ZY017BPSecondInfo exampleEntity = (ZY017BPSecondInfo) data;
        if (exampleEntity.isExpanded()){
            getAdapter().collapse(position);
        }else {
            getAdapter().expandAndCollapseOther(position);
        }
    }
}
