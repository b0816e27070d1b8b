/*
 * Sets up three wheels as a year, month and day picker and reads the chosen date back as text.
 * initDateTimePicker parses the starting date, fills each wheel, selects the start position and
 * registers listeners. The year and month listeners rebuild the day wheel so its length fits the
 * month and the leap year. The static year bounds are shared by every instance. They are read both
 * when the year list is built and when getTime or getTime2 turn the year index back into a year,
 * so set them before initialisation and leave them unchanged afterwards.
 */
package com.zensatix.common.view.wheel;

import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.List;

/**
 * 年，月，日选择
 */
public class WheelDatePicker {
    private View view;
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * 设置可以选择的年份范围
     */
    private static int START_YEAR = 1915, END_YEAR = 2020;

    public static int getSTART_YEAR() {
        return START_YEAR;
    }


    /**
     * Changes the lower year bound for every picker. An already built year wheel keeps its old
     * labels, while getTime adds the new bound to the old index.
     */
    public static void setSTART_YEAR(int sTART_YEAR) {
        START_YEAR = sTART_YEAR;
    }

    public static int getEND_YEAR() {
        return END_YEAR;
    }

    /**
     * The upper bound is exclusive: the year list holds END_YEAR minus START_YEAR entries, so with
     * the defaults it runs from 1915 to 2019.
     */
    public static void setEND_YEAR(int eND_YEAR) {
        END_YEAR = eND_YEAR;
    }

    /**
     * Takes the wheels in month, day, year order, unlike the year-first output of getTime.
     */
    public WheelDatePicker(WheelView month, WheelView day, WheelView year) {
        this.wv_year = year;
        this.wv_month = month;
        this.wv_day = day;
        wv_year.isYear(true);
    }

    /**
     * Starting date parsed by initDateTimePicker. Month holds a zero-based wheel index and Day a
     * one-based day number. Only Year drives the initial leap check; the listeners read the wheels
     * instead.
     */
    int Year, Month, Day;

    /**
     * Expects numeric strings. A single leading zero is stripped from month and day, so "09" gives
     * Month 8 and "05" gives Day 5. An empty month or day throws at substring, and non-digits
     * throw NumberFormatException.
     */
    public void initDateTimePicker(String month, String day, String year) {
        // 添加大小月月份并将其转换为list,方便之后的判断
        Year = Integer.parseInt((year.trim()));
        // Months with 31 and with 30 days, kept as strings so they can be matched against
        // String.valueOf of a month number. February is the month found in neither list.
        String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
        String[] months_little = {"4", "6", "9", "11"};
        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);
        if ("0".equals(month.trim().substring(0, 1))) {
            Month = Integer.parseInt(month.trim().substring(1)) - 1;
        } else {
            Month = Integer.parseInt(month.trim()) - 1;
        }
        if ("0".equals(day.trim().substring(0, 1))) {
            Day = Integer.parseInt(day.trim().substring(1));
        } else {
            Day = Integer.parseInt(day.trim());
        }
        // One entry per year from START_YEAR up to but not including END_YEAR. Equal bounds give
        // an empty array, and a smaller END_YEAR makes the array size negative, so creating it
        // throws NegativeArraySizeException.
        int mYear = END_YEAR - START_YEAR;
        String[] strings = new String[mYear];
        // 年
        for (int i = 0; i < mYear; i++) {
            strings[i] = START_YEAR + i + "";
        }
        wv_year.setAdapter(new ArrayWheelAdapter<String>(strings));
        // 设置"年"的显示数据
        wv_year.setCyclic(true);// 可循环滚动

        // Converts the year to its list index: 2000 with START_YEAR 1915 gives 85. A year outside
        // the range gives an index outside the list.
        wv_year.setCurrentItem(Year - START_YEAR);//设置选择的item
        wv_year.setHanziFontFlag(false);
        // 月
        wv_month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        wv_month.setCyclic(true);
        // Month is already zero-based, so it maps straight onto the 1 to 12 wheel.
        wv_month.setCurrentItem(Month);
        // 日
        wv_day.setCyclic(true);
        // 判断大小月及是否闰年,用来确定"日"的数据
        if (list_big.contains(String.valueOf(Month + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
        } else if (list_little.contains(String.valueOf(Month + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
        } else {
            // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400. So 2000
            // gets 29 days and 1900 gets 28.
            if ((Year % 4 == 0 && Year % 100 != 0) || Year % 400 == 0)
                wv_day.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
            else
                wv_day.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
        }
        // Day is one-based and the wheel index zero-based, so day 5 selects item 4. A day past the
        // month length, such as 31 in April, points beyond the list.
        wv_day.setCurrentItem(Day - 1);
        // 添加"年"监听
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The new wheel index plus START_YEAR is the newly chosen year. Only February
                // depends on it, so 31- and 30-day months just get their adapter rebuilt.
                int year_num = newValue + START_YEAR;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
                } else if (list_little.contains(String.valueOf(wv_month
                        .getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0)
                            || year_num % 400 == 0) {

                        // The day index is pulled back before the shorter adapter goes in: index
                        // 29 or 30 (day 30 or 31) becomes 28, which is day 29 and exists in a leap
                        // February.
                        if (wv_day.getCurrentItem() == 30
                                || wv_day.getCurrentItem() == 29) {
                            wv_day.setCurrentItem(28);
                        }
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
                    } else {
                        // In a common year, days 29 to 31 (indexes 28 to 30) all fall back to day
                        // 28, index 27.
                        if (wv_day.getCurrentItem() == 30
                                || wv_day.getCurrentItem() == 29
                                || wv_day.getCurrentItem() == 28) {
                            wv_day.setCurrentItem(27);
                        }
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
                    }
                }
            }
        };
        wv_month.setColor(true);
        wv_day.setColor(true);
        wv_year.setColor(true);

        // Returning false leaves each touch unconsumed, so the wheel's own touch handling still
        // runs. The same holds for the month and day wheels below.
        wv_year.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        wv_month.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        wv_day.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // 添加"月"监听
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                // Turns the zero-based index into a month number from 1 to 12 so it can be looked
                // up in the month lists.
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(month_num))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
                } else if (list_little.contains(String.valueOf(month_num))) {
                    // Moving into a 30-day month turns day 31 (index 30) into day 30 before the
                    // adapter shrinks.
                    if (wv_day.getCurrentItem() == 30) {
                        wv_day.setCurrentItem(29);
                    }
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
                } else {
                    // February takes its leap status from the year wheel's current index plus
                    // START_YEAR, then clamps days the same way the year listener does.
                    if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
                            .getCurrentItem() + START_YEAR) % 100 != 0)
                            || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0) {

                        if (wv_day.getCurrentItem() == 30
                                || wv_day.getCurrentItem() == 29) {
                            wv_day.setCurrentItem(28);
                        }
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
                    } else {

                        if (wv_day.getCurrentItem() == 30
                                || wv_day.getCurrentItem() == 29
                                || wv_day.getCurrentItem() == 28) {
                            wv_day.setCurrentItem(27);
                        }
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
                    }
                }
            }
        };

        // A day change needs no follow-up, since no other wheel depends on the day.
        OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        };
        // Listeners are attached only after the initial selections are set, so the setup calls
        // above could not trigger them.
        wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);
        wv_day.addChangingListener(wheelListener_day);
        int textSize = 30;
        // 设置字体大小
        wv_day.TEXT_SIZE = textSize;
        wv_month.TEXT_SIZE = textSize;
        wv_year.TEXT_SIZE = textSize;
    }

    /**
     * @Description:返回选中的时间，格式为yyyy/MM/dd
     */
    public String getTime() {
        // Builds year/month/day, padding month and day to two digits. Year index 85, month index 1
        // and day index 8 with START_YEAR 1915 give "2000/02/09".
        StringBuffer sb = new StringBuffer();
        sb.append((wv_year.getCurrentItem() + START_YEAR)).append("/");
        if ((wv_month.getCurrentItem() + 1) < 10) {
            sb.append(0).append((wv_month.getCurrentItem() + 1)).append("/");
        } else {
            sb.append((wv_month.getCurrentItem() + 1)).append("/");

        }

        if ((wv_day.getCurrentItem() + 1) < 10) {
            sb.append(0).append(wv_day.getCurrentItem() + 1);
        } else {
            sb.append(wv_day.getCurrentItem() + 1);
        }
        return sb.toString();
    }

    /**
     * 月日年
     */
    public String getTime2() {
        // Same padding as getTime but in month/day/year order: month index 1, day index 8 and year
        // index 85 with START_YEAR 1915 give "02/09/2000".
        StringBuffer sb = new StringBuffer();
        if ((wv_month.getCurrentItem() + 1) < 10) {
            sb.append(0).append((wv_month.getCurrentItem() + 1)).append("/");
        } else {
            sb.append((wv_month.getCurrentItem() + 1)).append("/");
        }
        if ((wv_day.getCurrentItem() + 1) < 10) {
            sb.append(0).append((wv_day.getCurrentItem() + 1)).append("/");
        } else {
            sb.append((wv_day.getCurrentItem() + 1)).append("/");
        }
        sb.append((wv_year.getCurrentItem() + START_YEAR));
        return sb.toString();
    }
}
