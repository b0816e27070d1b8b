/*
 * Drives one cyclic numeric wheel holding 40 to 600 and reports the chosen number as text.
 * initDateTimePicker must run first: it builds the adapter, selects the start value and styles the
 * wheel. getValueString turns the wheel index back into the value by adding min_num.
 */
package com.zensatix.common.view.wheel;

import android.view.MotionEvent;
import android.view.View;

public class WheelDistancePicker {
    private View view;
    private WheelView wv_hundred;
    private NumericWheelAdapter nwa;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    private int min_num = 40;
    private int max_num = 600;

    public WheelDistancePicker(WheelView hundred) {
        this.wv_hundred = hundred;
    }

    public void initDateTimePicker(String distance) {
        // Non-numeric input throws NumberFormatException. The value is stored as its index, value
        // minus 40, so "100" selects item 60.
        int current_distance = Integer.parseInt(distance);

        // 中
        nwa = new NumericWheelAdapter(min_num, max_num);
        wv_hundred.setAdapter(nwa);
        // 设置是否循环播放
        wv_hundred.setCyclic(true);

        // 设置"中"的初始值
        wv_hundred.setCurrentItem(current_distance - min_num);
        wv_hundred.setWheelViewStyle(WheelView.DISTANCE_GOAL);

        wv_hundred.setColor(true);

        // Returning false leaves touches unconsumed, so the wheel still handles them itself.
        wv_hundred.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // 添加"中"监听
        OnWheelChangedListener wheelListener_hundred = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

            }
        };

        wv_hundred.addChangingListener(wheelListener_hundred);
        int textSize = 30;
        // 设置字体大小
        wv_hundred.TEXT_SIZE = textSize;
    }

    /**
     * @Description:返回选中的距离
     */
    public String getValueString() {
        StringBuffer sb = new StringBuffer();

        // Adds min_num back to the index, so item 60 reads "100".
        sb.append((wv_hundred.getCurrentItem() + min_num));

        return sb.toString();
    }
}
