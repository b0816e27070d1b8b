/*
 * Sets up one wrapping wheel of whole numbers from min_num to max_num, converting between those
 * values and wheel positions by subtracting or adding min_num.
 */
package com.zensatix.common.view.wheel;

import android.view.MotionEvent;
import android.view.View;

public class WheelWeightPicker {
    private View view;
    private WheelView wv_hundred;

    private int min_num = 20;
    private int max_num = 400;

    public WheelWeightPicker(WheelView wv_hundred) {
        super();
        this.wv_hundred = wv_hundred;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void initDateTimePicker(String value) {
        // Integer.parseInt throws NumberFormatException for text that is not a whole number after
        // trimming, for example "6.5"; no range check follows.
        int value_num = Integer.parseInt(value.trim());
        wv_hundred.setAdapter(new NumericWheelAdapter(min_num, max_num));
        wv_hundred.setCyclic(true);
        // Turns the value into a position: "65" gives 65 - 20 = 45, and getValueString reverses
        // it, 45 + 20 giving "65".
        wv_hundred.setCurrentItem(value_num - min_num);
        wv_hundred.setColor(true);

        wv_hundred.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // 添加滚轮监听
        OnWheelChangedListener scrollListener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

            }
        };
        wv_hundred.addChangingListener(scrollListener);
        int textSize = 30;

        wv_hundred.TEXT_SIZE = textSize;
    }

    // 返回当前选中的数值
    public String getValueString() {
        return new StringBuffer().append(wv_hundred.getCurrentItem() + min_num).toString();
    }
}
