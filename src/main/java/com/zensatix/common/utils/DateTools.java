/*
 * Converts between Unix times in seconds and local calendar boundaries: the top of the hour or
 * half hour, local midnight, the days of a week, and the first and last day of a month. Most
 * methods build a default-zone Calendar from timestamp * 1000 and divide the result back by 1000,
 * so inputs and outputs are seconds. convertStringToTime is the exception and returns
 * milliseconds. getTimesmorning snaps a time to 00:00:00 local, and the week, month and recent-day
 * methods pass their results through it.
 */
package com.zensatix.common.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 时间工具类
 */

public class DateTools {

    private static final String TAG = "DateTools";

    /**
     * 获取当前时间所在的时分秒的整时
     *
     * @param timestamp 时间戳
     * @return
     */
    public static long getPerHourStart(long timestamp) {
        Calendar cal = Calendar.getInstance();
        // Milliseconds are never set here, and the truncating division on return drops any anyway.
        // Example: 10:47:12 local becomes 10:00:00.
        cal.setTimeInMillis(timestamp * 1000);
        //将分钟,秒域清零
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        return cal.getTimeInMillis() / 1000;
    }

    /**
     * 获取当前时间所在整时或者半时
     *
     * @param timestamp 时间戳
     * @return
     */
    public static long getHalfHourStart(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp * 1000);
        //将分钟,秒域清零
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        // Returns the hour start when the time falls in its first 30 minutes, and the half-hour
        // mark otherwise. Examples: 10:29:59 gives 10:00:00, while 10:30:00 and 10:47 give
        // 10:30:00.
        if (timestamp < cal.getTimeInMillis() / 1000 + 30 * 60) {
            return cal.getTimeInMillis() / 1000;
        } else {
            return cal.getTimeInMillis() / 1000 + 30 * 60;
        }
    }

    /**
     * Returns seven local midnights, Monday through Sunday, for the Monday-based week that holds
     * the timestamp. Because Monday is set as the first day of the week, a Sunday input maps back
     * to the preceding Monday rather than forward, and each later DAY_OF_WEEK set stays in that
     * week.
     */
    public static List<Long> getThisWeekTime(long timstamp) {
        List<Long> week = new ArrayList<>();
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setTimeInMillis(timstamp * 1000);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // The input's time of day survives each set, but getTimesmorning clears it before the
        // value is stored.
        week.add(getTimesmorning(calendar.getTime().getTime() / 1000));


        calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
        week.add(getTimesmorning(calendar.getTime().getTime() / 1000));


        calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
        week.add(getTimesmorning(calendar.getTime().getTime() / 1000));


        calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
        week.add(getTimesmorning(calendar.getTime().getTime() / 1000));


        calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        week.add(getTimesmorning(calendar.getTime().getTime() / 1000));


        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        week.add(getTimesmorning(calendar.getTime().getTime() / 1000));


        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        week.add(getTimesmorning(calendar.getTime().getTime() / 1000));

        return week;
    }

    /**
     * 获取指定年月的第一天
     *
     * @param year
     * @param month
     * @return
     */
    public static long getFirstDayOfMonth1(int year, int month) {
        Calendar cal = Calendar.getInstance();
        //设置年份
        cal.set(Calendar.YEAR, year);
        //设置月份
        cal.set(Calendar.MONTH, month - 1);
        // getMinimum(DAY_OF_MONTH) is 1 for the Gregorian calendar. month is 1-based, so month - 1
        // maps 1 to JANUARY.
        int minDayOfMonth = cal.getMinimum(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DAY_OF_MONTH, minDayOfMonth);     //获取一个月最小的某一天
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return DateTools.getTimesmorning(cal.getTime().getTime() / 1000);
    }

    /**
     * 获取指定年月的最后一天
     *
     * @param year
     * @param month
     * @return
     */
    public static long getLastDayOfMonth1(int year, int month) {
        Calendar cal = Calendar.getInstance();
        //设置年份
        cal.set(Calendar.YEAR, year);
        //设置月份
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);            //不设置1号、结果跟随系统，当系统日在31时2月份结果为3月3日
        // The maximum depends on the year: month 2 gives 29 in a leap year and 28 otherwise. The
        // result is the midnight at the start of that last day, not the end of it.
        int maxDayOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DAY_OF_MONTH, maxDayOfMonth);     //获取一个月最大的某一天
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return DateTools.getTimesmorning(cal.getTime().getTime() / 1000);
    }

    //初始时间戳
    public static long initTimeStap() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Today's local midnight in seconds. Milliseconds are not cleared but fall away in the
        // division by 1000.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return cal.getTime().getTime() / 1000;
    }

    /**
     * Moves a time in seconds by amount units of a Calendar field (DAY_OF_MONTH, WEEK_OF_YEAR,
     * MONTH) on the local calendar, so that local midnight stays midnight across a clock change.
     */
    public static long addToTime(long timestamp, int field, int amount) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp * 1000);
        // Calendar.add keeps the wall-clock time and clamps the day: adding 1 MONTH to Jan 31
        // lands on the last day of February.
        cal.add(field, amount);
        return cal.getTimeInMillis() / 1000;
    }

    /**
     * 获取当天的时间戳秒
     *
     * @param timestamp
     * @return
     */
    public static long getTimesmorning(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp * 1000);
        // All four fields are cleared so the result is the exact local midnight. Example: 13:50:30
        // returns 00:00:00 of the same local date.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis() / 1000;
    }

    /**
     * 将时间字符串转为时间戳
     * yyyy/MM/dd              2018/01/12              2018-01-12
     * yyyy-MM-dd HH:mm:ss     2018-01-12 13:50:30     2018/01/12 13:50:30
     */
    public static long convertStringToTime(String time, String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        long timestamp = 0;
        try {
            // The result is milliseconds, unlike the rest of this class. It stays 0 on a parse
            // failure, because the exception is only printed. The pattern must match the text, so
            // "2018/01/12" parsed with "yyyy-MM-dd" gives 0.
            timestamp = simpleDateFormat.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * @param context
     * @return ture:24小时显示 false:12小时显示
     */
    public static boolean get24HourMode(Context context) {
        // Reads the device's 12/24-hour setting through android.text.format.DateFormat.
        return DateFormat.is24HourFormat(context);
    }

    /**
     * 获取今日之前6天时间戳
     *
     * @return
     */
    public static List<Long> todayBefore6DayTime() {
        List<Long> sevenDayData = new ArrayList<>(); //近6天时间
        int dayOffset = -1;
        // Each pass recomputes today's midnight and adds dayOffset, which runs from -1 to -6. The
        // list therefore holds yesterday first, down to six days ago, all as local midnights in
        // seconds. Today is not included.
        for (int i = 0; i < 6; i++) {
            Date date = new Date(getTimesmorning(System.currentTimeMillis() / 1000) * 1000);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.add(Calendar.DATE, dayOffset);
            Date d1 = c.getTime();
            long myTime = (d1.getTime());
            DateConvertUtils.convertUTCToUser(myTime, "yyyy-MM-ddHH:mm:ss");
            sevenDayData.add(myTime / 1000);
            dayOffset -= 1;
        }
        return sevenDayData;
    }

}
