/*
 * Turns an alarm's repeat days into display text built from string resources. The input is either
 * a seven-character string of '0' and '1' or the low seven bits of an int. Both forms first test
 * for the all-set, weekday and all-clear patterns. Otherwise they join the alarm_1 to alarm_7
 * labels of the set positions with spaces. The string forms read positions from right to left,
 * with index 6 giving alarm_1, while the int form reads bit 0 as alarm_1.
 */
package com.zensatix.common.utils;

import android.content.Context;

import com.zensatix.common.R;

public class AlarmUtils {
    private static final String TAG = "AlarmUtils";
    /**
     * 描述: 根据周期字符串转化为输出文本
     */
    public static String getText(Context context,String week){
        // A null string, or one that is not exactly seven characters long, returns the empty
        // string.
        if (week != null) {

            char[] day = week.toCharArray();
           if(day.length==7){
               // A character other than '0' or '1' fails all three patterns below and counts as
               // unset in the final branch.
               char c0 = day[0];
               char c1 = day[1];
               char c2 = day[2];
               char c3 = day[3];
               char c4 = day[4];
               char c5 = day[5];
               char c6 = day[6];
               //周一到周日全选
               if ("1".equals(String.valueOf(c0)) &&
                       "1".equals(String.valueOf(c1)) &&
                       "1".equals(String.valueOf(c2)) &&
                       "1".equals(String.valueOf(c3)) &&
                       "1".equals(String.valueOf(c4)) &&
                       "1".equals(String.valueOf(c5)) &&
                       "1".equals(String.valueOf(c6))) {
                   return context.getResources().getString(R.string.alarm_everyday);
               }
               //周一到周五
               else if (
                       "1".equals(String.valueOf(c6))&&
                       "1".equals(String.valueOf(c5))&&
                       "1".equals(String.valueOf(c4))&&
                       "1".equals(String.valueOf(c3))&&
                       "1".equals(String.valueOf(c2))&&
                       "0".equals(String.valueOf(c1))&&
                       "0".equals(String.valueOf(c0))
               ){
                   // The weekday pattern here needs indexes 2 to 6 set to '1' and indexes 0 and 1
                   // set to '0', as in "0011111".
                   return context.getResources().getString(R.string.alarm_work);
               }
               //单次
               //全部为0
               else if (
                       "0".equals(String.valueOf(c0))&&
                               "0".equals(String.valueOf(c1))&&
                               "0".equals(String.valueOf(c2))&&
                               "0".equals(String.valueOf(c3))&&
                               "0".equals(String.valueOf(c4))&&
                               "0".equals(String.valueOf(c5))&&
                               "0".equals(String.valueOf(c6))
               ){
                   // Only "0000000" reaches this one-time text.
                   return context.getResources().getString(R.string.alarm_one);
               }
               //其他 从右向左 1,2,3,4,5,6,7对应 周一到周日
               else{
                   // Example: "0000101" sets indexes 6 and 4, giving alarm_1, a space, then
                   // alarm_3. A space precedes every label except alarm_1. A string with index 6
                   // unset, such as "0000010", therefore yields a leading space before alarm_2.
                   StringBuffer sb = new StringBuffer();
                   if ("1".equals(String.valueOf(c6))) {
                       sb.append(context.getResources().getString(R.string.alarm_1));
                   }
                   if ("1".equals(String.valueOf(c5))) {
                       sb.append(" ");
                       sb.append(context.getResources().getString(R.string.alarm_2));
                   }
                   if ("1".equals(String.valueOf(c4))) {
                       sb.append(" ");
                       sb.append(context.getResources().getString(R.string.alarm_3));
                   }
                   if ("1".equals(String.valueOf(c3))) {
                       sb.append(" ");
                       sb.append(context.getResources().getString(R.string.alarm_4));
                   }
                   if ("1".equals(String.valueOf(c2))) {
                       sb.append(" ");
                       sb.append(context.getResources().getString(R.string.alarm_5));
                   }
                   if ("1".equals(String.valueOf(c1))) {
                       sb.append(" ");
                       sb.append(context.getResources().getString(R.string.alarm_6));
                   }
                   if ("1".equals(String.valueOf(c0))) {
                       sb.append(" ");
                       sb.append(context.getResources().getString(R.string.alarm_7));
                   }
                   return sb.toString();
               }
           }
        }
        return "";
    }


    /**
     * 按位取出输出文本
     */
    public static String getConvertText(Context context,int week){
        // Writes bit 0 as the first character through bit 6 as the last and ignores higher bits,
        // so 5 (binary 101) gives "1010000". Appending the literal after the first term makes
        // every later + a string concatenation rather than integer addition.
        return (week & 0b1) + "" + ((week >> 1)&0b1) + ((week >> 2)&0b1) + ((week >> 3)&0b1) + ((week >> 4)&0b1) + ((week >> 5)&0b1) + ((week >> 6)&0b1);
    }

    /**
     * 按位取出输出文本
     */
    public static String getText(Context context,int week){
        // Bits above 6 are dropped, so 128 reads as all clear and returns the one-time text.
        int c0 = week & 0b1;
        int c1 = (week >> 1)&0b1;
        int c2 = (week >> 2)&0b1;
        int c3 = (week >> 3)&0b1;
        int c4 = (week >> 4)&0b1;
        int c5 = (week >> 5)&0b1;
        int c6 = (week >> 6)&0b1;
       //周一到周日全选
        if (c0 == 1 && c1 == 1 && c2 == 1 && c3 == 1 && c4 == 1 && c5 == 1 && c6 == 1) {
            return context.getResources().getString(R.string.alarm_everyday);
        }
        //周一到周五
        else if (c0 == 1 && c1 == 1 && c2 == 1 && c3 == 1 && c4 == 1 && c5 == 0 && c6 == 0){
            // In the int form, the weekday pattern is bits 0 to 4 set and bits 5 and 6 clear,
            // which is 31. By contrast, 127 gives the every-day text above.
            return context.getResources().getString(R.string.alarm_work);
        }
        //单次
        //全部为0
        else if (c0 == 0 && c1 == 0 && c2 == 0 && c3 == 0 && c4 == 0 && c5 == 0 && c6 == 0){
            return context.getResources().getString(R.string.alarm_one);
        }
        //其他 从右向左 1,2,3,4,5,6,7对应 周一到周日
        else{
            // Example: 5 sets bits 0 and 2, giving alarm_1, a space, then alarm_3. A value without
            // bit 0, such as 2, starts with a space.
            StringBuffer sb = new StringBuffer();
            if (c0 == 1) {
                sb.append(context.getResources().getString(R.string.alarm_1));
            }
            if (c1 == 1) {
                sb.append(" ");
                sb.append(context.getResources().getString(R.string.alarm_2));
            }
            if (c2 == 1) {
                sb.append(" ");
                sb.append(context.getResources().getString(R.string.alarm_3));
            }
            if (c3 == 1) {
                sb.append(" ");
                sb.append(context.getResources().getString(R.string.alarm_4));
            }
            if (c4 == 1) {
                sb.append(" ");
                sb.append(context.getResources().getString(R.string.alarm_5));
            }
            if (c5 == 1) {
                sb.append(" ");
                sb.append(context.getResources().getString(R.string.alarm_6));
            }
            if (c6 == 1) {
                sb.append(" ");
                sb.append(context.getResources().getString(R.string.alarm_7));
            }
            return sb.toString();
        }
    }

    /**
     * 0 gives the close text. Any other number, negative included, is put directly before the
     * minute text with no space between, so 30 gives "30" followed by the text_minute string.
     */
    public static String getIntervalText(Context context,int number){

        if(number == 0){
            return context.getResources().getString(R.string.text_close);
        }else{
            return number + context.getResources().getString( R.string.text_minute);
        }
    }

    /**
     * Applies the same three patterns and right-to-left label order as getText(Context, String).
     * Null, or a length other than seven, gives the empty string.
     */
    public static String getZY011Text(Context context, String week){
        if (week != null) {

            char[] day = week.toCharArray();
            if(day.length==7){
                char c0 = day[0];
                char c1 = day[1];
                char c2 = day[2];
                char c3 = day[3];
                char c4 = day[4];
                char c5 = day[5];
                char c6 = day[6];
                //周一到周日全选
                if ("1".equals(String.valueOf(c0)) &&
                        "1".equals(String.valueOf(c1)) &&
                        "1".equals(String.valueOf(c2)) &&
                        "1".equals(String.valueOf(c3)) &&
                        "1".equals(String.valueOf(c4)) &&
                        "1".equals(String.valueOf(c5)) &&
                        "1".equals(String.valueOf(c6))) {
                    return context.getResources().getString(R.string.alarm_everyday);
                }
                //周一到周五
                else if (
                        "1".equals(String.valueOf(c6))&&
                                "1".equals(String.valueOf(c5))&&
                                "1".equals(String.valueOf(c4))&&
                                "1".equals(String.valueOf(c3))&&
                                "1".equals(String.valueOf(c2))&&
                                "0".equals(String.valueOf(c1))&&
                                "0".equals(String.valueOf(c0))
                ){
                    return context.getResources().getString(R.string.alarm_work);
                }
                //单次
                //全部为0
                else if (
                        "0".equals(String.valueOf(c0))&&
                                "0".equals(String.valueOf(c1))&&
                                "0".equals(String.valueOf(c2))&&
                                "0".equals(String.valueOf(c3))&&
                                "0".equals(String.valueOf(c4))&&
                                "0".equals(String.valueOf(c5))&&
                                "0".equals(String.valueOf(c6))
                ){
                    return context.getResources().getString(R.string.alarm_one);
                }
                //其他 从右向左 1,2,3,4,5,6,7对应 周一到周日
                else{
                    StringBuffer sb = new StringBuffer();
                    if ("1".equals(String.valueOf(c6))) {
                        sb.append(context.getResources().getString(R.string.alarm_1));
                    }
                    if ("1".equals(String.valueOf(c5))) {
                        sb.append(" ");
                        sb.append(context.getResources().getString(R.string.alarm_2));
                    }
                    if ("1".equals(String.valueOf(c4))) {
                        sb.append(" ");
                        sb.append(context.getResources().getString(R.string.alarm_3));
                    }
                    if ("1".equals(String.valueOf(c3))) {
                        sb.append(" ");
                        sb.append(context.getResources().getString(R.string.alarm_4));
                    }
                    if ("1".equals(String.valueOf(c2))) {
                        sb.append(" ");
                        sb.append(context.getResources().getString(R.string.alarm_5));
                    }
                    if ("1".equals(String.valueOf(c1))) {
                        sb.append(" ");
                        sb.append(context.getResources().getString(R.string.alarm_6));
                    }
                    if ("1".equals(String.valueOf(c0))) {
                        sb.append(" ");
                        sb.append(context.getResources().getString(R.string.alarm_7));
                    }
                    return sb.toString();
                }
            }
        }
        return "";
    }
}
