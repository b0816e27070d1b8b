/*
 * Computes default date-range values that subclasses use for queries, stored as strings. The range
 * starts on the user's creation date, or seven days ago if none is stored, and ends today. Each
 * end also has a morning timestamp. The constructor computes the start date before the start
 * timestamp because the timestamp is derived from it.
 */
package com.zensatix.common;

import com.zensatix.common.utils.DateTools;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BasePresenter {

    // 定义常量
    private static final long DAY_OF_MILL = 24 * 60 * 60 * 1000;
    private static final long WEEK_OF_MILL = 7 * DAY_OF_MILL;

    protected String DEFAULT_START_TIMESTAMP;//默认开始日期当天早晨的时间戳
    protected String DEFAULT_START_DATE;//默认开始日期，为创建用户的时间，没有则为一周前
    protected String DEFAULT_END_DATE;//默认结束日期为今天
    protected String DEFAULT_END_TIMESTAMP;//今天早晨的时间戳
    protected String DEFAULT_MAC;//默认的 mac 地址

    public BasePresenter() {
        DEFAULT_START_DATE = getDefaultBeginDate();
        DEFAULT_MAC = "00:00:00:00:00:00";
        DEFAULT_START_TIMESTAMP = getDefaultStartTimeStamp(DEFAULT_START_DATE);
        DEFAULT_END_DATE = getDefaultEndDate();
        DEFAULT_END_TIMESTAMP = getDefaultEndTimeStamp();
    }

    //获取默认时间戳当日早晨
    public String getDefaultStartTimeStamp(String startDate) {
        return String.valueOf(DateTools.getTimesmorning(DateTools.convertStringToTime(startDate, "yyyy-MM-dd") / 1000));
    }

    //获取默认开始时间
    public String getDefaultBeginDate() {
        long createTime = SharedPreferencesUser.getSharedLongData(AppConfig.mContext, SharedPreferencesUser.USER_CREATE_TIME);
        Calendar calendar = Calendar.getInstance();
        long timeSize = calendar.getTimeInMillis();
        // The stored creation time is in seconds, hence the times 1000. A value of 0 or less means
        // it is unset. For example, with nothing stored on March 10, the result is the date seven
        // days earlier, March 3.
        return createTime > 0 ? DateConvertUtils.convertTimeToString(createTime * 1000, "yyyy-MM-dd") : DateConvertUtils.convertTimeToString(timeSize - WEEK_OF_MILL, "yyyy-MM-dd");
    }

    //获取默认结束时间戳，今天早晨
    public String getDefaultEndTimeStamp() {
        Calendar calendar = Calendar.getInstance();
        long timeSize = calendar.getTimeInMillis();
        // The time is converted to seconds before the morning lookup, matching the seconds-based
        // creation time.
        return String.valueOf(DateTools.getTimesmorning(timeSize / 1000));
    }

    public String getDefaultEndDate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(calendar.getTime());
    }
}
