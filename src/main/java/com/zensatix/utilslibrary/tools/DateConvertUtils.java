package com.zensatix.utilslibrary.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Conversion between timestamps (UTC) and the user's local date and time text. Timestamps in
 * milliseconds, except getTimesmorning/getTimesnight, which take and return seconds. Text that
 * does not match its pattern gives 0.
 */
public class DateConvertUtils {

    /**
     * Local time of a timestamp (ms) as text in the given pattern.
     */
    public static String convertUTCToUser(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(millis);
    }

    public static String convertTimeToString(long millis, String pattern) {
        return convertUTCToUser(millis, pattern);
    }

    /**
     * Timestamp (ms) of a local date and time text in the given pattern.
     */
    public static long convertUserToUTCMill(String text, String pattern) {
        if (text == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(pattern).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static long convertStringToMill(String text, String pattern) {
        return convertUserToUTCMill(text, pattern);
    }

    /**
     * Local midnight (s) of the day holding the given second.
     */
    public static long getTimesmorning(long seconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(seconds * 1000);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis() / 1000;
    }

    /**
     * Local midnight (s) at the end of the day holding the given second (the next day's start).
     */
    public static long getTimesnight(long seconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getTimesmorning(seconds) * 1000);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return cal.getTimeInMillis() / 1000;
    }
}
