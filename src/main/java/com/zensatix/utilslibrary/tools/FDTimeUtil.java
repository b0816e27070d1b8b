package com.zensatix.utilslibrary.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FDTimeUtil {

    /**
     * Unit for getZeroClockTimestamp: the result in seconds (otherwise milliseconds).
     */
    public static final int SECOND = 1;

    /**
     * Local midnight of the day holding the timestamp (ms), in the given unit.
     */
    public static long getZeroClockTimestamp(long millis, int unit) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return unit == SECOND ? cal.getTimeInMillis() / 1000 : cal.getTimeInMillis();
    }

    /**
     * Local date of a timestamp in seconds, as yyyy-MM-dd.
     */
    public static String getCurrentTime(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(seconds * 1000);
    }

    /**
     * Number of days of a month (1 to 12) of a year.
     */
    public static int getMonthDay(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Whole hours of a duration in minutes.
     */
    public static long getTimeHour(long minutes) {
        return minutes / 60;
    }

    /**
     * Minutes left over after the whole hours of a duration in minutes.
     */
    public static long getTimeMin(long minutes) {
        return minutes % 60;
    }
}
