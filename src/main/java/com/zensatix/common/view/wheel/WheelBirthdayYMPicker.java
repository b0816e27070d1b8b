/*
 * Drives two WheelView instances as a birth year-and-month picker: the year is an offset from
 * START_YEAR and the month a zero-based index. The constructor records the current year and month.
 * initDateTimePicker parses the starting values, fills both wheels and adds listeners that send
 * any choice later than the current month back to it, as judged by TimePair. START_YEAR and
 * END_YEAR are static and shared by every instance.
 */
package com.zensatix.common.view.wheel;

import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.Calendar;

/**
 * 出生年月的滚轮选择器
 * 
 *
 */
public class WheelBirthdayYMPicker {
	/**
	 * initDateTimePicker replaces END_YEAR with the current year plus one, so the year wheel ends
	 * at the current year.
	 */
	private static int START_YEAR = 1900, END_YEAR = 2020;
	private WheelView wv_year;//年
	private WheelView wv_month;//月
	private View view;
	int Year;
	int Month;
	private int YEAR,MONTH;
	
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

	public WheelBirthdayYMPicker(WheelView wv_year,WheelView wv_month) {
		super();
		this.wv_year = wv_year;
		this.wv_month = wv_month;
		wv_year.isYear(true);
		Calendar c = Calendar.getInstance();
		YEAR=c.get(Calendar.YEAR);
		MONTH=c.get(Calendar.MONTH);
	}
	//判断是否大于当前月份
		public boolean TimePair(){
			// Returns false when the chosen year is after YEAR, or equals it with a month index
			// above the zero-based MONTH.
			boolean flag=true;
			if(wv_year.getCurrentItem()+START_YEAR>YEAR){
				flag=false;
			}else if(wv_year.getCurrentItem()+START_YEAR==YEAR){
				if(wv_month.getCurrentItem()>MONTH){
					flag=false;
				}else if(wv_month.getCurrentItem()==MONTH){
				}
			}
			return flag;
		}
	/**
	 * 初始化日期时间选择
	 * 
	 * @param year
	 * @param month
	 */
	public void initDateTimePicker(String year,final String month) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		END_YEAR=(c.get(Calendar.YEAR))+1;
		Year = Integer.parseInt(year.trim());
		final String [] months_big={"1","3","5","7","8","10","12"};
		final String [] months_little={"4","6","9","11"};
		Arrays.asList(months_big);
		Arrays.asList(months_little);
		//忽略开头的0
		if(month.trim().substring(0, 1).equals("0")){
			// A leading 0 is dropped, so "03" gives Month 2; an empty or blank month throws from
			// substring.
			Month=Integer.parseInt(month.trim().substring(1))-1;
		}else{
			Month=Integer.parseInt(month.trim())-1;
		}
		
		String[] years=new String[END_YEAR-START_YEAR];
		for (int i = 0; i < END_YEAR-START_YEAR; i++) {
			
			years[i]=(START_YEAR+i)+"";
		}
		
		wv_year.setAdapter(new ArrayWheelAdapter<>(years));// 设置"年"的显示数据
		wv_year.setVisibleItems(5);//显示几个选项
		wv_year.setCyclic(true);// 是否可循环滑动
		wv_year.setCurrentItem(Year - START_YEAR);// 初始化时显示的数据
		wv_year.setHanziFontFlag(false);//不显示汉字
		
		
		wv_month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		wv_month.setVisibleItems(5);//显示几个选项
		wv_month.setCyclic(true);// 是否可循环滑动
		wv_month.setCurrentItem(Month);
		
			
		
		// 添加年月监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A future year and month send both wheels back to the current year and month.
				if(!TimePair()){
					wv_year.setCurrentItem(YEAR-START_YEAR);
					wv_month.setCurrentItem(MONTH);
				}
			}
		};
		
		wv_month.setColor(true);
		wv_year.setColor(true);
		
		//滚动事件拦截
		wv_year.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				
				return false;
			}
		});
		
		//滚动事件拦截
		wv_month.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				
				return false;
			}
		});
		
		
		
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if(!TimePair()){
					wv_month.setCurrentItem(MONTH);
				}
			}
		};

		
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);
		
		// 设置字体大小
		wv_year.TEXT_SIZE = 30;
		wv_month.TEXT_SIZE = 30;
		
		
	}
	
	/**
	 * 返回选择的格式：2013-02
	 * @return
	 */
	public String getTime(){
		StringBuffer sb = new StringBuffer();
		// Zero-pads the month. With START_YEAR 1900, year index 100 and month index 1 give
		// 2000-02, and getTime2 gives 02-2000.
		sb.append((wv_year.getCurrentItem() +START_YEAR)).append("-");
		if ((wv_month.getCurrentItem()+ 1) < 10)
			sb.append(0).append((wv_month.getCurrentItem() + 1));
		else
			sb.append((wv_month.getCurrentItem() + 1));
		return sb.toString();
	}
	
	/**
	 * 返回选择的格式：02-2015
	 * @return
	 */
	public String getTime2(){
		StringBuffer sb = new StringBuffer();
	
		if ((wv_month.getCurrentItem()+ 1) < 10)
			sb.append(0).append((wv_month.getCurrentItem() + 1)).append("-");
		else
			sb.append((wv_month.getCurrentItem() + 1)).append("-");
		sb.append((wv_year.getCurrentItem() +START_YEAR));
		return sb.toString();
	}
}
