/*
 * Shows a fixed list of strings on one non-cyclic wheel and returns the selected entry.
 * initDateTimePicker stores the array, builds the adapter and selects the entry equal to
 * current_gender. getValueString and getString read that stored array, so they need initialisation
 * first.
 */
package com.zensatix.common.view.wheel;

import android.view.MotionEvent;
import android.view.View;

public class WheelGenderPicker {
    private View view;
    private WheelView wv_hundred;
    private ArrayWheelAdapter h_adapter;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    private String[] genders;

    public WheelGenderPicker(WheelView hundred) {
        this.wv_hundred = hundred;
    }

    public void initDateTimePicker(String[] genders, String current_gender) {
        this.genders = genders;
        // The array is kept in genders so a wheel index can later be mapped back to its string.
        h_adapter = new ArrayWheelAdapter<String>(genders, genders.length);
        wv_hundred.setAdapter(h_adapter);
        // 设置是否循环播放
        wv_hundred.setCyclic(false);
        // 设置"中"的初始值
        wv_hundred.setCurrentItem(getIndex(current_gender));

        wv_hundred.setColor(true);

        // Returning false leaves touches unconsumed, so the wheel's own handling still runs.
        wv_hundred.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // 添加change监听
        OnWheelChangedListener wheelListener_hundred = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

            }
        };

        wv_hundred.addChangingListener(wheelListener_hundred);
        int textSize = 20;
        // 设置字体大小
        wv_hundred.TEXT_SIZE = textSize;
    }

    public String getValueString() {
        StringBuffer sb = new StringBuffer();

        sb.append((getString(wv_hundred.getCurrentItem())));

        return sb.toString();
    }

    // 未找到时返回数组长度
    private int getIndex(String current_object) {
        // Linear search using equals on the given value, so a null value throws
        // NullPointerException, and with duplicates the first match wins.
        int result = genders.length;
        for (int i = 0; i < genders.length; i++) {
            if (current_object.equals(genders[i])) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Indexes the array directly, so the wheel's current item must lie within it.
     */
    private String getString(int index) {

        return genders[index];

    }
}
