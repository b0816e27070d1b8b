/*
 * Shows a string array on one non-cyclic wheel, starting at a given index, and reports the
 * selection either as that index or as its string. initDateTimePicker stores the array and passes
 * select to setValueTextSelColor. getValueString maps the current item back through the stored
 * array, so it needs initialisation first.
 */
package com.zensatix.common.view.wheel;

import android.view.MotionEvent;
import android.view.View;

public class WheelStringPicker {

    private View view;
    private WheelView wv_hundred;
    private ArrayWheelAdapter h_adapter;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }


    private String[] languages;

    public WheelStringPicker(WheelView hundred) {
        this.wv_hundred = hundred;
    }

    public void initDateTimePicker(String[] languages, int current_language, int select) {
        this.languages = languages;

        // The start position arrives as an index rather than a string, so no search is needed.
        // getValueString reads the array at the current position, so that position must lie within
        // the array.
        h_adapter = new ArrayWheelAdapter<String>(languages,languages.length);
        wv_hundred.setAdapter(h_adapter);
        // 设置是否循环播放
        wv_hundred.setCyclic(false);
        // 设置"中"的初始值
        wv_hundred.setCurrentItem(current_language);

        wv_hundred.setValueTextSelColor(select);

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

    /**
     * Returns the raw zero-based position, the same kind of value passed in as current_language.
     */
    public int getIndex(){
        return wv_hundred.getCurrentItem();
    }

    public String getValueString() {
        StringBuffer sb = new StringBuffer();

        sb.append((getString(wv_hundred.getCurrentItem())));

        return sb.toString();
    }


    /**
     * Indexes the stored array directly with the wheel position.
     */
    private String getString(int index) {

        return languages[index];

    }
}
