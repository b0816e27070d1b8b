/*
 * Formats step and distance figures and answers period questions for step charts. Counts get
 * thousands separators, and chart y axes get five labels from a rounded-up top down to 0. Ratios
 * are rounded half-up by DecimalFormat. The period checks compare an end time in seconds with the
 * start of the current day, week, month or year in the device zone, and the week and month helpers
 * return those starts as seconds; unit conversions use factors from UnitConst.
 */
package com.zensatix.common.utils;

import android.content.res.Resources;

import com.zensatix.common.constants.UnitConst;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class StepUtil {

    /**
     * These values match the mode numbers that isTimeEnd accepts.
     */
    public final static int DAY = 0;
    public final static int WEEK = 1;
    public final static int MONTH = 2;
    public final static int YEAR = 3;

    /**
     * Inserts commas from the right first so earlier insert positions are not shifted: 1234567 has
     * length 7, a comma at 4 gives 1234,567, then a comma at 1 gives 1,234,567. Text longer than
     * 12 characters is returned unchanged.
     */
    public static StringBuilder stepToFormat(long step) {

        StringBuilder s = new StringBuilder(String.valueOf(step));

        int length = s.length();
        if (1 <= length && length <= 3) {

        } else if (4 <= length && length <= 6) {
            s.insert(length - 3, ",");
        } else if (7 <= length &&
                length <= 9) {
            s.insert(length - 3, ",");
            s.insert(length - 6, ",");
        } else if (10 <= length &&
                length <= 12) {
            s.insert(length - 3, ",");
            s.insert(length - 6, ",");
            s.insert(length - 9, ",");
        }

        return s;
    }

    /**
     * Rounds max up to a multiple of 400, splits it into four steps and lists the labels top down.
     * Max 1000 gives (999 / 400) + 1 = 3, a step of 300, and labels 1200, 900, 600, 300, 0. A max
     * of 0 or of 400 both give 400 down to 0.
     */
    public static List<String> getStepDayViewYList(long max) {
        int xScale = 0;
        if (max == 0) {
            xScale = 0;
        } else {
            xScale = (int) ((max - 1) / 400);
        }
        xScale = xScale + 1;
        xScale = (400 * xScale) / 4;
        List<String> stepDayViewYList = new ArrayList<>();

        for (int i = 0; i < 5; i++) {
            int sacleY = (4 - i) * xScale;
            stepDayViewYList.add(String.valueOf(sacleY));
        }
        return stepDayViewYList;
    }

    /**
     * Same labels as getStepDayViewYList, as an array.
     */
    public static String[] getStepDayViewYArray(long max) {
        int xScale = 0;
        if (max == 0) {
            xScale = 0;
        } else {
            xScale = (int) ((max - 1) / 400);
        }
        xScale = xScale + 1;
        xScale = (400 * xScale) / 4;

        String[] ysArray = new String[5];

        for (int i = 0; i < ysArray.length; i++) {
            int sacleY = (4 - i) * xScale;
            ysArray[i] = String.valueOf(sacleY);
        }

        return ysArray;
    }

    /**
     * Takes the larger of max and oldmap and rounds up to a multiple of 4000: 9000 gives a step of
     * 3000 and labels 12000 down to 0.
     */
    public static String[] getStepViewYArray(long max, long oldmap) {
        if (max <= oldmap) {
            max = oldmap;
        }
        int xScale = 0;

        if (max == 0) {
            xScale = 0;
        } else {
            xScale = (int) ((max - 1) / 4000);
        }
        xScale = xScale + 1;
        xScale = (4000 * xScale) / 4;
        String[] ysArray = new String[5];
        for (int i = 0; i < ysArray.length; i++) {
            int sacleY = (4 - i) * xScale;
            ysArray[i] = String.valueOf(sacleY);
        }

        return ysArray;
    }

    /**
     * Rounds max up to a multiple of maxList * 4, so each step is a multiple of maxList. MaxList
     * 50 and max 450 give (449 / 200) + 1 = 3, a step of 150 and labels 600 down to 0. A maxList
     * of 0 with a non-zero max throws ArithmeticException.
     */
    public static String[] getViewYArray(long max, int maxList) {
        int xScale = 0;

        if (max == 0) {
            xScale = 0;
        } else {
            xScale = (int) ((max - 1) / (maxList * 4));
        }
        xScale = xScale + 1;
        xScale = (maxList * 4 * xScale) / 4;
        String[] ysArray = new String[5];
        for (int i = 0; i < ysArray.length; i++) {
            int sacleY = (4 - i) * xScale;
            ysArray[i] = String.valueOf(sacleY);
        }

        return ysArray;
    }

    public static String formatHeight(float a) {
        DecimalFormat df = new DecimalFormat("0");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(a);
    }

    public static String formatHeight_1(double a) {
        DecimalFormat df = new DecimalFormat("0.0");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(a);
    }

    public static String formatHeight_1(float a) {
        DecimalFormat df = new DecimalFormat("0.0");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(a);
    }

    /**
     * Float division, so a b of 0 gives infinity or NaN rather than an exception; the result keeps
     * two decimals.
     */
    public static String formatData(int a, int b) {
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);

        return df.format((float) a / b);
    }

    public static String formatDataLong(int a, int b) {
        DecimalFormat df = new DecimalFormat("#");
        df.setRoundingMode(RoundingMode.HALF_UP);

        return df.format((float) a / b);
    }

    public static String formatDataLong(long a, long b) {
        DecimalFormat df = new DecimalFormat("#");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format((float) a / b);
    }

    /**
     * The float average per day is rounded half-up to a whole number: a = 7300, b = 1, day = 365
     * gives 20. A zero b or day gives infinity or NaN, which BigDecimal rejects with
     * NumberFormatException.
     */
    public static int formatDataYearLong(long a, long b, int day) {
        BigDecimal mPrice = new BigDecimal(((float) a / b) / day);
        mPrice = mPrice.setScale(0, BigDecimal.ROUND_HALF_UP);

        return mPrice.intValue();
    }

    /**
     * Uses double division, unlike the float overloads, so large counts keep more precision.
     */
    public static String formatData(long a, long b) {
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(a * 1d / b);
    }


    /**
     * Per-day average with two decimals: a = 36500, b = 100, day = 365 gives 1.00.
     */
    public static String formatYearData(long a, long b, int day) {
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format((a * 1d / b) / day);
    }


    public static String kmToMiString(long km) {
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(km * UnitConst.kmToMileUnit);

    }

    public static String kmToMiString(double km) {
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(km * UnitConst.kmToMileUnit);
    }


    public static String formatData(float a, long b) {
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);

        return df.format(a / b);
    }


    public static String formatData2(int a, int b) {
        DecimalFormat df = new DecimalFormat("0");
        df.setRoundingMode(RoundingMode.HALF_UP);

        return df.format((float) a / b);
    }


    public static String formatData2(long a, long b) {
        DecimalFormat df = new DecimalFormat("0");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format((float) a / b);
    }

    /**
     * Returns false when the chosen check finds time_end before the start of the current period,
     * and true otherwise, including for a mode outside 0 to 3. Mode 1 uses isWeekOne, not
     * isWeekCanSwap.
     */
    public static boolean isTimeEnd(long time_end, int mode) {
        if (mode == 0) {//day
            boolean dayCanSwap = isDayCanSwap(time_end);

            if (dayCanSwap) {
                return false;
            }

        } else if (mode == 1) {

            if (isWeekOne(time_end)) {
                return false;
            }

        } else if (mode == 2) {
            boolean monthCanSwap = isMonthCanSwap(time_end);

            if (monthCanSwap) {
                return false;
            }
        } else if (mode == 3) {
            boolean yearCanSwap = isYearCanSwap(time_end);

            if (yearCanSwap) {
                return false;
            }
        }

        return true;
    }

    /**
     * Today's local midnight is built by zeroing hour, minute and second; the leftover
     * milliseconds are dropped by the division by 1000.
     */
    public static boolean isDayCanSwap(long time_end) {
        Calendar date = Calendar.getInstance();
        Date now = new Date();
        date.setTime(now);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);

        long time = date.getTime().getTime();

        if (time_end < (time / 1000)) {
            return true;
        }
        return false;
    }

    public static boolean isWeekCanSwap(long time_end) {
        Calendar date = Calendar.getInstance();
        Date now = new Date();
        date.setTime(now);
        // Calendar.MONDAY is 2. Setting DAY_OF_WEEK stays in the current week as the default
        // locale defines it, so where weeks start on Sunday, a Sunday resolves to the following
        // Monday.
        date.set(Calendar.DAY_OF_WEEK, 2);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);

        long time = date.getTime().getTime();

        if (time_end < (time / 1000)) {
            return true;
        }
        return false;
    }

    /**
     * Uses the current date, not time_end, to find this week's Monday, then returns true when
     * time_end is earlier than that Monday's midnight.
     */
    public static boolean isWeekOne(long time_end) {

        final SimpleDateFormat DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();

        cal.setFirstDayOfWeek(Calendar.MONDAY);// 以周一为首日
        int day_week = cal.get(Calendar.DAY_OF_WEEK);

        // Sunday is 1 in Calendar, so it is treated as 8 to step back six days to Monday; a
        // Wednesday (4) steps back 2 - 4 = -2 days.
        if (day_week == 1) {
            day_week = 8;
        }

        System.out.println("要计算日期为:" + DATEFORMAT.format(cal.getTime())); //输出要计算日期

        cal.add(Calendar.DATE, cal.getFirstDayOfWeek() - day_week);// 周一日期

        Date mondayDate = cal.getTime();
        String weekBegin = DATEFORMAT.format(mondayDate);
        System.out.println("所在周星期一的日期：" + weekBegin);


        // Adding the device zone's offset, truncating to a whole UTC day and subtracting the
        // offset gives Monday 00:00 in the device zone.
        long offset = TimeZone.getDefault().getOffset(mondayDate.getTime());
        long timeMillis = mondayDate.getTime() + offset;
        long currenttime = timeMillis - (timeMillis % (24 * 3600 * 1000)) - offset;

        if (time_end < (currenttime / 1000)) {
            return true;
        }
        return false;
    }

    //获取当前时间戳 该周第一天的时间戳 总是返回周一
    public static long getWeekOne() {
        // Returns this week's Monday midnight in seconds, built as in isWeekOne.
        final SimpleDateFormat DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();

        cal.setFirstDayOfWeek(Calendar.MONDAY);// 以周一为首日
        int day_week = cal.get(Calendar.DAY_OF_WEEK);

        if (day_week == 1) {
            day_week = 8;
        }

        System.out.println("要计算日期为:" + DATEFORMAT.format(cal.getTime())); //输出要计算日期

        cal.add(Calendar.DATE, cal.getFirstDayOfWeek() - day_week);// 周一日期

        Date mondayDate = cal.getTime();
        String weekBegin = DATEFORMAT.format(mondayDate);
        System.out.println("所在周星期一的日期：" + weekBegin);


        // Same midnight truncation as in isWeekOne.
        long offset = TimeZone.getDefault().getOffset(mondayDate.getTime());
        long timeMillis = mondayDate.getTime() + offset;
        long currenttime = timeMillis - (timeMillis % (24 * 3600 * 1000)) - offset;

        return currenttime / 1000;
    }

    //获取传入时间戳 该周第一天的时间戳 总是返回周一
    public static long getWeekOneFromTimeStamp(long timeStamp) {

        // The input is in seconds. Calendar fields are resolved only on the next get, so the order
        // day, month, year does not matter. The DAY_OF_WEEK read then fixes the date, and Sunday
        // again counts as 8 so the week runs back to Monday.
        timeStamp = timeStamp * 1000;
        String currentYear_str = DateConvertUtils.convertUTCToUser(timeStamp, "yyyy");
        String currentMonth_str = DateConvertUtils.convertUTCToUser(timeStamp, "MM");
        String currentDay_str = DateConvertUtils.convertUTCToUser(timeStamp, "dd");

        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, Integer.valueOf(currentDay_str));
        c.set(Calendar.MONTH, Integer.valueOf(currentMonth_str) - 1);
        c.set(Calendar.YEAR, Integer.valueOf(currentYear_str));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);


        // 星期的开始时间为周一
        c.add(Calendar.DATE, Calendar.MONDAY - (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 8 : c.get(Calendar.DAY_OF_WEEK)));

        long timeMillis = c.getTimeInMillis();

        return timeMillis / 1000;
    }

    //获取传入的 时间戳 该月的第一天的时间戳 总是返回每月第一天
    public static long getMonthOneFromTimeStamp(long timeStamp) {

        // Input is in seconds. The first day of that month is built at local midnight, and the
        // seconds division drops the uncleared milliseconds.
        timeStamp = timeStamp * 1000;
        String currentYear_str = DateConvertUtils.convertUTCToUser(timeStamp, "yyyy");
        String currentMonth_str = DateConvertUtils.convertUTCToUser(timeStamp, "MM");

        Calendar date = Calendar.getInstance();

        date.set(Calendar.YEAR, Integer.valueOf(currentYear_str));
        date.set(Calendar.MONTH, Integer.valueOf(currentMonth_str) - 1);
        date.set(Calendar.DAY_OF_MONTH, 1);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);


        return date.getTime().getTime() / 1000;
    }

    /**
     * Same check as isDayCanSwap, against midnight on the first of the current month.
     */
    public static boolean isMonthCanSwap(long time_end) {
        Calendar date = Calendar.getInstance();
        Date now = new Date();
        date.setTime(now);
        date.set(Calendar.DAY_OF_MONTH, 1);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);

        long time = date.getTime().getTime();

        if (time_end < (time / 1000)) {
            return true;
        }
        return false;
    }


    /**
     * Same check, against midnight on the first day of the current year.
     */
    public static boolean isYearCanSwap(long time_end) {
        Calendar date = Calendar.getInstance();
        Date now = new Date();
        date.setTime(now);
        date.set(Calendar.DAY_OF_YEAR, 1);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);

        long time = date.getTime().getTime();

        if (time_end < (time / 1000)) {
            return true;
        }
        return false;
    }

    /**
     * dp转换成px
     */
    public static float dp2px(Resources resources, float dp) {
        // Returns a float with 0.5 added but no truncation: 10 dp at density 3.0 gives 30.5, so
        // callers that want whole pixels must cast.
        final float scale = resources.getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

    /**
     * Parses the text, so non-numeric input throws NumberFormatException. Grouping is by three,
     * with default HALF_EVEN rounding to no decimals and a separator that follows the default
     * locale: 1234567.5 gives 1,234,568.
     */
    public static String formatIntNumber(String num) {
        double aDouble = Double.parseDouble(num);
        DecimalFormat df = new DecimalFormat("##,###,###");
        return df.format(aDouble);
    }

    /**
     * Works on the text alone, so nothing is rounded and the comma is used regardless of locale;
     * fraction digits stay ungrouped, so 1234.5678 gives 1,234.5678.
     */
    public static String formatFloatNumber(String num) {
        // Reverses the text, puts a comma after every three integer-part digits that are followed
        // by another digit, then reverses it back. For example, "1234567" gives "1,234,567".
        return new StringBuffer().append(new StringBuffer().append(num)
                .reverse().toString().replaceAll("(\\d{3})(?=\\d[^.]*$)", "$1,"))
                .reverse().toString();
    }

    /**
     * Math.round rounds halves up toward positive infinity: 2.5 gives 3, and -2.5 gives -2.
     */
    public static int inValue(float kg) {
        return Math.round(kg);
    }

    /**
     * The cast truncates toward zero, as do the int and long mile conversions below.
     */
    public static long cmToInch(long cmValue) {
        return (long) (cmValue * UnitConst.cmToInchUnit);
    }

    public static float kmToMi(long km) {
        return km * UnitConst.kmToMileUnit;
    }

    public static double kmToMiDouble(double km) {
        return km * UnitConst.kmToMileUnit;
    }

    public static int kmToMiInt(long km) {
        return (int) (km * UnitConst.kmToMileUnit);
    }

    public static long kmToMiLong(long km) {
        return (long) (km * UnitConst.kmToMileUnit);
    }

    /**
     * Inverse of kmToMiDouble, dividing by the same factor; the int overload truncates.
     */
    public static double miToKm(double mi) {
        return mi / UnitConst.kmToMileUnit;
    }

    public static int miToKm(int mi) {
        return (int) (mi / UnitConst.kmToMileUnit);
    }


    public static long paceToBritish(long pace) {
        return (long) (pace / UnitConst.kmToMileUnit);
    }
}
