/*
 * Sets one WheelView to pick a calorie value between min_num and max_num, which default to 40 and
 * 600. initDateTimePicker parses the shown value and selects it as an index offset from min_num,
 * and getValueString adds min_num back.
 */
package com.zensatix.common.view.wheel;

import android.view.MotionEvent;
import android.view.View;

/**
 * 自定义卡路里的范围是40-600
 * 
 *
 */
public class WheelCalPicker {
	private View view;
	private WheelView wv_hundred;
	private NumericWheelAdapter h_adapter;
	private int min_num = 40;
	private int max_num = 600;

	public WheelCalPicker(WheelView wv_hundred) {
		super();
		this.wv_hundred = wv_hundred;

	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	/**
	 * 初始化选择器
	 * 
	 * @param show_value
	 */
	public void initDateTimePicker(String show_value) {
		// parseInt throws NumberFormatException for a non-numeric show_value; "100" selects index
		// 60.
		int showInt = Integer.parseInt(show_value);
		h_adapter = new NumericWheelAdapter(min_num, max_num);
		wv_hundred.setAdapter(h_adapter);
		wv_hundred.setCyclic(true);// 是否可循环滑动
		wv_hundred.setCurrentItem(showInt - min_num);
		wv_hundred.setWheelViewStyle(WheelView.CAL_GOAL);
		wv_hundred.setColor(true);
		// 滚动事件拦截
		wv_hundred.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});

		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		};
		wv_hundred.addChangingListener(wheelListener);

		wv_hundred.TEXT_SIZE = 30;

	}

	/**
	 * 返回选择的数值
	 * 
	 * @return
	 */

	public String getValueString() {
		StringBuffer sb = new StringBuffer();
		sb.append((wv_hundred.getCurrentItem() + min_num));
		return sb.toString();
	}

}
