/*
 * Drives three caller-supplied WheelView instances as hour, minute and second wheels. The
 * constructor only stores the wheels and a mode flag; initDateTimePicker then gives each wheel a
 * numeric adapter, a starting position, non-wrapping scrolling and a text size, with the flag
 * choosing the hour range. After that, the set and get methods move or read each wheel's current
 * item position directly.
 */
package com.zensatix.common.view.wheel;

import android.view.MotionEvent;
import android.view.View;

public class WheelTimePicker {
    private View view;
    private WheelView wv_hour;
    private WheelView wv_minuter;
    private WheelView wv_second;
    /**
     * Mode chosen by the caller: 1 or 2 and 3 or 4 each narrow the hour range in
     * initDateTimePicker, and any other value keeps the full day.
     */
    private int flag = 0;

    final int HUNDRED_START_NUMBER = 0;
    final int TEN_START_NUMBER =5;
    final int UNITS_START_NUMBER =0;
    public WheelTimePicker(WheelView wv_hour, WheelView wv_minuter, WheelView wv_second, int flag) {
        super();
        this.wv_hour = wv_hour;
        this.wv_minuter = wv_minuter;
        this.wv_second = wv_second;
        this.flag = flag;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void initDateTimePicker(int hour, int minute, int second) {

        // Hour range by flag: 3 or 4 gives 12 to 23, 1 or 2 gives 0 to 12 (thirteen entries), and
        // anything else, including the default 0, gives 0 to 23.
        switch (flag) {
            case 3:
            case 4:
                wv_hour.setAdapter(new NumericWheelAdapter(12, 23));

                break;
            case 1:
            case 2:

                wv_hour.setAdapter(new NumericWheelAdapter(0, 12));
                break;

            default:

                wv_hour.setAdapter(new NumericWheelAdapter(0, 23));
                break;
        }
        wv_hour.setCyclic(false);
        // The hour argument is used as a position in the wheel, and getHour returns that same
        // position, so setHour and getHour round-trip a position, not an hour offset by the range
        // start.
        wv_hour.setCurrentItem(hour);

        wv_minuter.setAdapter(new NumericWheelAdapter(0, 59));
        wv_minuter.setCyclic(false);
        wv_minuter.setCurrentItem(minute);

        wv_second.setAdapter(new NumericWheelAdapter(0, 59));
        wv_second.setCyclic(false);
        wv_second.setCurrentItem(second);

        wv_minuter.setColor(true);
        wv_hour.setColor(true);
        wv_second.setColor(true);

        // Returning false from onTouch leaves each touch event unconsumed, so the wheel's own
        // touch handling still runs.
        wv_hour.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }

        });
        wv_minuter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        wv_second.setOnTouchListener(new View.OnTouchListener() {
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
        wv_hour.addChangingListener(scrollListener);
        wv_minuter.addChangingListener(scrollListener);
        wv_second.addChangingListener(scrollListener);
        int textSize = 30;

        wv_minuter.TEXT_SIZE = textSize;
        wv_hour.TEXT_SIZE = textSize;
        wv_second.TEXT_SIZE = textSize;
    }

    public void setHour(int hour) {
        wv_hour.setCurrentItem(hour);
    }

    public void setMinute(int minute) {
        wv_minuter.setCurrentItem(minute);
    }
    public void setSecond(int second) {
        wv_second.setCurrentItem(second);
    }
    public int getHour() {
        return wv_hour.getCurrentItem();
    }

    public int getMinuter() {
        return wv_minuter.getCurrentItem();
    }

    public int getSecond() {
        return wv_second.getCurrentItem();
    }
}
