/*
 * Drives one cyclic numeric wheel over 1 to 144, styled with WheelView.HOUR, and reports the
 * chosen number as text. initDateTimePicker must run before getValueString. The value is stored as
 * its index, value minus min_num, and read back by adding min_num.
 */
package com.zensatix.common.view.wheel;

import android.view.MotionEvent;
import android.view.View;

public class WheelHourPicker {
    private View view;
    private WheelView wv_hundred;
    private NumericWheelAdapter h_adapter;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    private int min_num = 1;
    private int max_num = 144;

    public WheelHourPicker(WheelView hundred) {
        this.wv_hundred = hundred;
    }

    public void initDateTimePicker(String hour) {
        // Non-numeric input throws NumberFormatException. Because min_num is 1, "8" selects item
        // 7.
        int current_hour = Integer.parseInt(hour);

        // 中
        h_adapter = new NumericWheelAdapter(min_num, max_num);
        wv_hundred.setAdapter(h_adapter);
        // 设置是否循环播放
        wv_hundred.setCyclic(true);

        // 设置"中"的初始值
        wv_hundred.setCurrentItem(current_hour - min_num);
        wv_hundred.setWheelViewStyle(WheelView.HOUR);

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

        // Item 7 plus min_num 1 gives "8".
        sb.append((wv_hundred.getCurrentItem() + min_num));

        return sb.toString();
    }
}
