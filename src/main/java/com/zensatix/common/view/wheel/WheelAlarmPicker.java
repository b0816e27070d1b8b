/*
 * Wires two WheelView instances into an hour and minute picker for an alarm. The constructor only
 * stores the wheels and the mode flag. initDateTimePicker must run before the setters and getters
 * mean anything, since it installs the adapters whose ranges give the indexes their meaning. Hour
 * and minute pass in and out as wheel indexes, not as shown values.
 */
package com.zensatix.common.view.wheel;

import android.view.MotionEvent;
import android.view.View;

/**
 * 闹钟的时间选择
 * 
 *
 */
public class WheelAlarmPicker {
	private WheelView wv_hour;
	final int HUNDRED_START_NUMBER = 0;
	final int TEN_START_NUMBER = 5;
	final int UNITS_START_NUMBER = 0;
	private WheelView wv_minuter;
	private View view;
	/**
	 * Picks the hour range in initDateTimePicker: 1 or 2 gives 1–12, 3 or 4 gives 12–23, and any
	 * other value gives 0–23.
	 */
	private int flag;

	public WheelAlarmPicker(WheelView wv_hour, WheelView wv_minuter,int flag) {
		super();
		this.wv_hour = wv_hour;
		this.wv_minuter = wv_minuter;
	    this.flag=flag;
	}
	
	
	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	/**
	 * 初始化日期时间选择
	 * 
	 * @param hour
	 * @param minuter
	 */
	public void initDateTimePicker(int hour, int minuter) {
		// 1、2：12小时制；3、4：12-23点；其他：24小时制
		if(flag==1||flag==2){
			wv_hour.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		}else if(flag==3||flag==4){
			wv_hour.setAdapter(new NumericWheelAdapter(12, 23, "%02d"));
		}else{
			wv_hour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		}
		wv_hour.setCyclic(true);// 是否可循环滑动
		// hour is taken as an index into the chosen range, not as a clock value.
		wv_hour.setCurrentItem(hour);
		
		wv_minuter.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		wv_minuter.setCyclic(true);// 是否可循环滑动
		wv_minuter.setCurrentItem(minuter);
		wv_minuter.setColor(true);
		wv_hour.setColor(true);

	
	
		//滚动事件拦截
		wv_hour.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				
				return false;
			}
		});
		
		//滚动事件拦截
		wv_minuter.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				
				return false;
			}
		});
		
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		};
		wv_hour.addChangingListener(wheelListener);
		wv_minuter.addChangingListener(wheelListener);

		// 设置字体

		wv_minuter.TEXT_SIZE = 30;
		wv_hour.TEXT_SIZE = 30;

	}
	
	public void setHour(int hour) {
		wv_hour.setCurrentItem(hour);
	}
	
	public void setMinute(int minute) {
		wv_minuter.setCurrentItem(minute);
	}
	
	/**
	 * @return the hour
	 */
	public int getHour() {
		// Returns the wheel index. With the 0–23 range it equals the hour; for the other ranges a
		// caller must add the range start to get the shown hour.
		return wv_hour.getCurrentItem();
	}
	/**
	 * @return the minuter
	 */
	public int getMinuter() {
		return wv_minuter.getCurrentItem();
	}
	
}
