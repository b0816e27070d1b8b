/*
 * Sets one non-cyclic WheelView to pick one string from an array. initDateTimePicker stores the
 * array, which getIndex and getString then use to convert between string and wheel index, so it
 * must run before getValueString.
 */
package com.zensatix.common.view.wheel;

import android.view.MotionEvent;
import android.view.View;

/**
 * 从给定字符串数组中选择一项
 * 
 *
 */
public class WheelClaculatPicker {
	private View view;
	private WheelView wv_hundred;
	private ArrayWheelAdapter h_adapter;
	private String[] claculats;

	public WheelClaculatPicker(WheelView wv_hundred) {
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
	 * @param value
	 * @param show_value
	 */
	public void initDateTimePicker(String[] value, String show_value) {
		claculats = value;
		h_adapter = new ArrayWheelAdapter<>(value,value.length);
		wv_hundred.setAdapter(h_adapter);
		wv_hundred.setCyclic(false);// 是否可循环滑动
		wv_hundred.setCurrentItem(getIndex(show_value));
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

		wv_hundred.TEXT_SIZE = 15;

	}

	/**
	 * 返回选中的字符串
	 * 
	 * @return
	 */

	public String getValueString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getString(wv_hundred.getCurrentItem()));
		return sb.toString();
	}

	/**
	 * Searches in order for the first equal entry and returns its index. When nothing matches, the
	 * loop ends and the array length is returned. A null s throws NullPointerException if the
	 * array is non-empty.
	 */
	private int getIndex(String s) {
		int i = 0;
		for (; i < claculats.length; i++) {
			if (s.equals(claculats[i])) {
				return i;
			}
		}
		return i;
	}

	private String getString(int index) {
		return (claculats[index]);
	}

}
