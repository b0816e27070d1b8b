/*
 * Binds each single blood-pressure reading in the third level of the expandable list and forwards
 * taps on it to the setOnClick callback. A bind sets the divider and background from whether the
 * reading is the last of its day, then the source icon, value and unit text, a coloured status
 * label, the time as hours and minutes, and an optional count badge. The click position is looked
 * up from the adapter at the moment of the tap.
 */
package com.zensatix.fd170.ZY017BloodPressure.adapter.provider;

import android.view.View;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatix.common.utils.DeviceUnitTools;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ZY017BloodPressure.info.ZY017BPItemInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

public class ZY017ThirdProvider extends BaseNodeProvider {
    /**
     * Set by the one-argument constructor, which ZY017BaseRecycleViewAdapter calls with its own
     * callback.
     */
    private ZY017ThirdProvider.setOnClick onClick;

    public ZY017ThirdProvider(ZY017ThirdProvider.setOnClick onClick) {
        this.onClick = onClick;
    }
    public ZY017ThirdProvider() {

    }
    @Override
    public int getLayoutId() {
        return R.layout.zy017_item_child_more_data;
    }

    @Override
    public void convert(final BaseViewHolder baseViewHolder, BaseNode baseNode) {
        final ZY017BPItemInfo item = (ZY017BPItemInfo) baseNode;

        // Along with the divider, the last reading switches to the bp_second background, while
        // other readings show the divider and the bp_third background. Both branches set the view
        // so a recycled holder keeps no state from its last bind.
        if (item.isLastData()) {
            //如果是当天的最后一条数据，就隐藏下面的线条
            baseViewHolder.setVisible(R.id.bp_view, false);
            baseViewHolder.setBackgroundResource(R.id.bp_lly, R.drawable.bp_second_item_white_expand_bg);
        } else {
            baseViewHolder.setVisible(R.id.bp_view, true);
            baseViewHolder.setBackgroundResource(R.id.bp_lly, R.drawable.bp_third_item_white_expand_bg);
        }

        if (item.getSource() == 0) {
            baseViewHolder.setImageResource(R.id.item_iv, R.drawable.bp_icon_watch);
        } else if (item.getSource() == 1) {
            baseViewHolder.setImageResource(R.id.item_iv, R.drawable.bp_icon_shoudong);
        }

        int highValue = item.getHighValue();
        int lowValue = item.getLowValue();
        int status = item.getStatus();
        // plus drives the badge further down: 0 removes item_plus_lly from the layout, and any
        // other value shows it with the number, so 3 shows "3".
        int plus = item.getPlus();
        long time = item.getEndTime();

        baseViewHolder.setText(R.id.item_data_tv, DeviceUnitTools.getInstance().getBpData(highValue, lowValue, "-"));
        baseViewHolder.setText(R.id.item_unit_tv, DeviceUnitTools.getInstance().getBpUnitStrings());

        // Status 1 to 4 pick label text and colour in the same way as the flat list adapter;
        // resources are read through AppConfig.mContext because this provider holds no context of
        // its own.
        if (status == 1) {
            baseViewHolder.setTextColor(R.id.item_status_tv, AppConfig.mContext.getResources().getColor(R.color.color_bp_low));
            baseViewHolder.setText(R.id.item_status_tv, AppConfig.mContext.getString(R.string.bp_value_status_low));//低压
        } else if (status == 2) {
            baseViewHolder.setTextColor(R.id.item_status_tv, AppConfig.mContext.getResources().getColor(R.color.color_bp_normal));
            baseViewHolder.setText(R.id.item_status_tv, AppConfig.mContext.getString(R.string.bp_value_status_normal));//正常
        } else if (status == 3) {
            baseViewHolder.setTextColor(R.id.item_status_tv, AppConfig.mContext.getResources().getColor(R.color.color_bp_low));
            baseViewHolder.setText(R.id.item_status_tv, AppConfig.mContext.getString(R.string.bp_value_status_little_high));//稍高
        } else if (status == 4) {
            baseViewHolder.setTextColor(R.id.item_status_tv, AppConfig.mContext.getResources().getColor(R.color.color_bp_high));
            baseViewHolder.setText(R.id.item_status_tv, AppConfig.mContext.getString(R.string.bp_value_status_high));//高压
        }

        // The end time is in seconds and is scaled by 1000 to milliseconds before formatting with
        // HH:mm.
        String timeBp = DateConvertUtils.convertUTCToUser(time * 1000, "HH:mm");
        baseViewHolder.setText(R.id.item_time_tv, timeBp);
        baseViewHolder.setImageResource(R.id.item_next_iv, R.drawable.next_step);

        if (plus == 0) {
            baseViewHolder.setGone(R.id.item_plus_lly, true);
        } else {
            baseViewHolder.setVisible(R.id.item_plus_lly, true);
            baseViewHolder.setText(R.id.item_plus_tv, String.valueOf(plus));
        }

        // getItemPosition(item) runs at tap time, so the reported position includes any expands or
        // collapses made after this bind.
        baseViewHolder.getView(R.id.item_bp_lly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.OnClickListener(getAdapter().getItemPosition(item), item);
            }
        });
    }

    @Override
    public int getItemViewType() {
        return 3;
    }

    /**
     * Receives the tapped reading's current adapter position and its node.
     */
    public interface setOnClick {
        void OnClickListener(int post, ZY017BPItemInfo info);
    }
}
