/*
 * Drives one cyclic numeric wheel over 100 to 250 and reports the chosen number as text.
 * initDateTimePicker must run before getValueString. The value is stored as its index, value minus
 * min_num, and read back by adding min_num again.
 */
package com.zensatix.common.view.wheel;

import android.view.MotionEvent;
import android.view.View;

public class WheelHeightPicker {
    private View view;
    private WheelView wv_hundred;
    private NumericWheelAdapter h_adapter;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    private int min_num = 100;
    private int max_num = 250;

    public WheelHeightPicker(WheelView hundred) {
        this.wv_hundred = hundred;
    }

    public void initDateTimePicker(String height) {
        // Non-numeric input throws NumberFormatException, while "170" selects item 70.
        int current_height = Integer.parseInt(height);

        // 中
        h_adapter = new NumericWheelAdapter(min_num, max_num);
        wv_hundred.setAdapter(h_adapter);
        // 设置是否循环播放
        wv_hundred.setCyclic(true);

        // 设置"中"的初始值
        wv_hundred.setCurrentItem(current_height - min_num);

        wv_hundred.setColor(true);

        // Returning false leaves touches unconsumed, so the wheel still handles them.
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

    public String getValueString() {
        StringBuffer sb = new StringBuffer();

        // Item 70 plus min_num 100 gives "170".
        sb.append((wv_hundred.getCurrentItem() + min_num));

        return sb.toString();
    }
}
