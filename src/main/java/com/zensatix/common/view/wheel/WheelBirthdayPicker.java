/*
 * Drives three WheelView instances as a birth-date picker whose indexes are offsets from
 * START_YEAR, from month 1 and from day 1. The constructor records today's date.
 * initDateTimePicker parses the starting strings and fills the wheels. It also adds listeners that
 * resize the day wheel for month length and leap years and that, through TimePair, pull any date
 * later than today back to today. START_YEAR and END_YEAR are static, so every instance shares
 * them.
 */
package com.zensatix.common.view.wheel;

import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 出生日期的滚轮选择器
 * 
 *
 */
public class WheelBirthdayPicker {
	/**
	 * initDateTimePicker overwrites END_YEAR with the current year plus one, so the year wheel
	 * ends at the current year.
	 */
	private static int START_YEAR = 1915, END_YEAR = 2020;
	private WheelView wv_hour;//年
	private WheelView wv_minuter;//月
	private WheelView wv_day;//日
	private View view;
	int Year;
	int Month;
	int Day ;
	/**
	 * Today's date, captured once: MONTH is zero-based as in Calendar.MONTH, and DAY is the day of
	 * the month counted from 1.
	 */
	private int YEAR,MONTH,DAY;
	
	public View getView() {
		return view;
	}
	
	public void setView(View view) {
		this.view = view;
	}
	
	public static int getSTART_YEAR() {
		return START_YEAR;
	}

	public static void setSTART_YEAR(int sTART_YEAR) {
		START_YEAR = sTART_YEAR;
	}

	public static int getEND_YEAR() {
		return END_YEAR;
	}

	public static void setEND_YEAR(int eND_YEARE) {
		END_YEAR = eND_YEARE;
	}

	/**
	 * Arguments come in month, day, year order; the wheel marked with isYear is the year wheel.
	 */
	public WheelBirthdayPicker(WheelView wv_minuter, WheelView wv_day,WheelView wv_hour) {
		super();
		this.wv_hour = wv_hour;
		this.wv_minuter = wv_minuter;
		this.wv_day=wv_day;
		wv_hour.isYear(true);
		Calendar c = Calendar.getInstance();
		YEAR=c.get(Calendar.YEAR);
		MONTH=c.get(Calendar.MONTH);
		DAY=c.get(Calendar.DATE);
	}
	//判断是否大于今天
		public boolean TimePair(){
			// False means the selection is later than today. The check compares the year, then the
			// zero-based month, then the day index plus one against DAY. For example, with DAY 10
			// in the same year and month, day index 10 (the 11th) gives false.
			boolean flag=true;
			if(wv_hour.getCurrentItem()+START_YEAR>YEAR){
				flag=false;
			}else if(wv_hour.getCurrentItem()+START_YEAR==YEAR){
				if(wv_minuter.getCurrentItem()>MONTH){
					flag=false;
				}else if(wv_minuter.getCurrentItem()==MONTH){
					if(wv_day.getCurrentItem()+1>DAY){
						flag=false;
					}
				}
			}
			return flag;
		}
	/**
	 * 初始化日期时间选择
	 * 
	 * @param month
	 * @param day
	 * @param year
	 */
	public void initDateTimePicker(String month, String day,final String year) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		END_YEAR=(c.get(Calendar.YEAR))+1;
		Year = Integer.parseInt(year.trim());
		final String [] months_big={"1","3","5","7","8","10","12"};
		final String [] months_little={"4","6","9","11"};
		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);
		//忽略开头的0
		if("0".equals(month.trim().substring(0, 1))){
			// A leading 0 is dropped before parsing, so "07" gives Month 6. "0" alone leaves an
			// empty string and parseInt throws NumberFormatException; an empty month throws from
			// substring.
			Month=Integer.parseInt(month.trim().substring(1))-1;
		}else{
			Month=Integer.parseInt(month.trim())-1;
		}
		if("0".equals(day.trim().substring(0, 1))){
			Day=Integer.parseInt(day.trim().substring(1));
		}else{
			Day=Integer.parseInt(day.trim());
		}
		
		String[] years=new String[END_YEAR-START_YEAR];
		for (int i = 0; i < END_YEAR-START_YEAR; i++) {
			
			years[i]=(START_YEAR+i)+"";
		}
		
		wv_hour.setAdapter(new ArrayWheelAdapter<String>(years));// 设置"年"的显示数据
		
		wv_hour.setCyclic(true);// 是否可循环滑动
		wv_hour.setCurrentItem(Year - START_YEAR);// 初始化时显示的数据
		wv_hour.setHanziFontFlag(false);//不显示汉字
		
		
		wv_minuter.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		wv_minuter.setCyclic(true);// 是否可循环滑动
		wv_minuter.setCurrentItem(Month);
		
		wv_day.setCyclic(true);
		// The day count follows the month: 31 for list_big, 30 for list_little. February gets 29
		// when the year is divisible by 4 but not by 100, or by 400, so 2000 gives 29 and 1900
		// gives 28.
		if (list_big.contains(String.valueOf((Month + 1)))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
		} else if (list_little.contains(String.valueOf(Month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
		} else {
			// 闰年
			if ((Year % 4 == 0 && Year % 100 != 0)|| Year % 400 == 0)
				wv_day.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
			else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
		}
		wv_day.setCurrentItem(Day-1);
		
		// 添加年监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Rebuilds the day range for the new year. Before the wheel shrinks, the day index
				// is moved down (29 or 30 to 28; for 28 days, 28 to 30 to 27), so the selection
				// lies inside the new range. This is why setCurrentItem comes before setAdapter.
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wv_minuter
						.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
				} else if (list_little.contains(String.valueOf(wv_minuter
						.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| year_num % 400 == 0) {
						if(wv_day.getCurrentItem()==30||wv_day.getCurrentItem()==29){
							wv_day.setCurrentItem(28);
						}
						wv_day.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
					}
					else{
						if(wv_day.getCurrentItem()==30||wv_day.getCurrentItem()==29||wv_day.getCurrentItem()==28){
							wv_day.setCurrentItem(27);
						}
						wv_day.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
					}
				}
				// If the change makes the date later than today, all three wheels return to today.
				if(!TimePair()){
					wv_hour.setCurrentItem(YEAR-START_YEAR);
					wv_minuter.setCurrentItem(MONTH);
					wv_day.setCurrentItem(DAY-1);
				}
			}
		};
		
		wv_minuter.setColor(true);
		wv_day.setColor(true);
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
		
		//滚动事件拦截
		wv_day.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				
				return false;
			}
		});
		
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is zero-based, so adding 1 gives the month number matched against the
				// lists. A 30-day month moves day index 30 to 29, and February takes its leap test
				// from the year wheel.
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
				} else if (list_little.contains(String.valueOf(month_num))) {
					if(wv_day.getCurrentItem()==30){
						wv_day.setCurrentItem(29);
					}
					wv_day.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
				} else {
					if (((wv_hour.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_hour
							.getCurrentItem() + START_YEAR)
							% 100 != 0)
							|| (wv_hour.getCurrentItem() + START_YEAR) % 400 == 0) {
						if(wv_day.getCurrentItem()==30||wv_day.getCurrentItem()==29){
							wv_day.setCurrentItem(28);
						}
						wv_day.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
					}
					else{
						if(wv_day.getCurrentItem()==30||wv_day.getCurrentItem()==29||wv_day.getCurrentItem()==28){
							wv_day.setCurrentItem(27);
						}
						wv_day.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
					}
				}
				if(!TimePair()){
					wv_minuter.setCurrentItem(MONTH);
					wv_day.setCurrentItem(DAY-1);
				}
			}
		};

		OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			
				if(!TimePair()){
				wv_day.setCurrentItem(DAY-1);
				}
			}
		};
		wv_hour.addChangingListener(wheelListener_year);
		wv_minuter.addChangingListener(wheelListener_month);
		wv_day.addChangingListener(wheelListener_day);

		// 设置字体大小
		wv_day.TEXT_SIZE = 30;
		wv_minuter.TEXT_SIZE = 30;
		wv_hour.TEXT_SIZE = 30;
		
	}
	
	/**
	 * 返回选择的格式：2013/02/25
	 * @return
	 */
	public String getTime(){
		// Zero-pads month and day. With START_YEAR 1915 and indexes 85, 1 and 4 the result is
		// 2000/02/05, and getTime2 gives 02/05/2000.
		StringBuffer sb = new StringBuffer();
		sb.append((wv_hour.getCurrentItem() +START_YEAR)).append("/");
		if ((wv_minuter.getCurrentItem()+ 1) < 10)
			sb.append(0).append((wv_minuter.getCurrentItem() + 1)).append("/");
		else
			sb.append((wv_minuter.getCurrentItem() + 1)).append("/");
		if ((wv_day.getCurrentItem() + 1) < 10)
			sb.append(0).append((wv_day.getCurrentItem() + 1));
		else
			sb.append((wv_day.getCurrentItem() + 1));
		return sb.toString();
	}
	/**
	 * 返回选择的格式：02/25/2015
	 * @return
	 */
	public String getTime2(){
		StringBuffer sb = new StringBuffer();
	
		if ((wv_minuter.getCurrentItem()+ 1) < 10)
			sb.append(0).append((wv_minuter.getCurrentItem() + 1)).append("/");
		else
			sb.append((wv_minuter.getCurrentItem() + 1)).append("/");
		if ((wv_day.getCurrentItem() + 1) < 10)
			sb.append(0).append((wv_day.getCurrentItem() + 1)).append("/");
		else
			sb.append((wv_day.getCurrentItem() + 1)).append("/");
		sb.append((wv_hour.getCurrentItem() +START_YEAR));
		return sb.toString();
	}
}
