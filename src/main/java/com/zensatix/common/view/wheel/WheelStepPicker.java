/*
 * Drives one cyclic numeric wheel over 40 to 600, styled with WheelView.STEP_GOAL, and reports the
 * chosen number as text. initDateTimePicker must run before getValueString. The value is stored as
 * its index, value minus min_num, and read back by adding min_num.
 */
package com.zensatix.common.view.wheel;

import android.view.MotionEvent;
import android.view.View;

public class WheelStepPicker {
    private View view;
    private WheelView wv_hundred;
    private NumericWheelAdapter h_adapter;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    private int min_num = 40;
    private int max_num = 600;

    public WheelStepPicker(WheelView hundred) {
        this.wv_hundred = hundred;
    }

    public void initDateTimePicker(String one) {
        // Non-numeric input throws NumberFormatException, while "1000" is beyond the range and
        // "100" selects item 60.
        int current_step = Integer.parseInt(one);

        // 中
        h_adapter = new NumericWheelAdapter(min_num, max_num);
        wv_hundred.setAdapter(h_adapter);
        // 设置是否循环播放
        wv_hundred.setCyclic(true);

        // 设置"中"的初始值
        wv_hundred.setCurrentItem(current_step - min_num);
        wv_hundred.setWheelViewStyle(WheelView.STEP_GOAL);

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

        // Item 60 plus min_num 40 gives "100".
        sb.append((wv_hundred.getCurrentItem() + min_num));

        return sb.toString();
    }
}
