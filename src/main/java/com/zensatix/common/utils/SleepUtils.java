/*
 * Splits minute counts into hour and minute parts, and answers calendar questions about
 * second-based timestamps in the default time zone. The timestamp methods multiply by 1000 before
 * handing the value to Calendar.
 */
package com.zensatix.common.utils;

import com.zensatix.common.R;
import com.zensatix.utilslibrary.config.AppConfig;

import java.util.Calendar;
import java.util.Date;

public class SleepUtils {

    /**
     * 135 minutes gives 2, the hours text, 15, then the minutes text.
     */
    public static String getSleepTime(long minutes) {
        int h = (int) (minutes / 60);

        int min = (int) (minutes % 60);
        return h + AppConfig.mContext.getResources().getString(R.string.text_hours) + min + AppConfig.mContext.getResources().getString(R.string.text_min);
    }

    public static int getTimeHour(long minutes) {
        return (int) (minutes / 60);
    }

    public static int getTimeMin(long minutes) {
        return (int) (minutes % 60);
    }

    //得到传入时间戳所在年的天数
    public static int getDaysOfYear(long timeStamp) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timeStamp * 1000);
        return date.getActualMaximum(Calendar.DAY_OF_YEAR);
    }

    //得到传入时间戳所在月的天数
    public static int getDaysOfMonth(long timeStamp) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timeStamp * 1000);
        return date.getActualMaximum(Calendar.DATE);
    }

    //得到传入 时间戳 的 年份
    public static int getCurrentYear(long timeStamp) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timeStamp * 1000);
        return date.get(Calendar.YEAR);
    }

    //得到传入的 时间戳 的月份
    public static int getCurrentMonth(long timeStamp) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timeStamp * 1000);
        return date.get(Calendar.MONTH) + 1;
    }

    //返回当前年初的时间戳（秒）
    public static long getCurrentYearTimeStamp() {
        Calendar date = Calendar.getInstance();
        Date now = new Date();
        date.setTime(now);
        date.set(Calendar.DAY_OF_YEAR, 1);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        // Milliseconds are not cleared, but dividing by 1000 truncates them away, leaving the
        // exact second of local midnight on the first day of the year.
        return date.getTime().getTime() / 1000;
    }

    /**
     * Moves a year-start timestamp one year forward or back. Going back measures the year holding
     * timeStamp - 1, which is the previous year, so from the start of a year that follows a leap
     * year it subtracts 366 days.
     */
    public static long changeTimeStamp(long timeStamp, boolean direction) {
        long timeStamp_swap = 0;
        if (direction) {
            timeStamp_swap = timeStamp + (getDaysOfYear(timeStamp) * 24 * 3600);
        } else {
            timeStamp_swap = timeStamp - (getDaysOfYear(timeStamp - 1) * 24 * 3600);
        }
        return timeStamp_swap;
    }

    public static int getDaysByYearMonth(int year, int month) {
        Calendar a = Calendar.getInstance();
        a.set(Calendar.YEAR, year);
        a.set(Calendar.MONTH, month - 1);
        a.set(Calendar.DATE, 1);
        // roll wraps within the month without changing it, so going back one from day 1 lands on
        // the month's last day: month 2 of a leap year gives 29.
        a.roll(Calendar.DATE, -1);
        return a.get(Calendar.DATE);
    }
}
