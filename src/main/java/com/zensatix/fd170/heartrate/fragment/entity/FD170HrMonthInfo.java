package com.zensatix.fd170.heartrate.fragment.entity;

/**
 * One month's bar of the year heart rate chart, with the same values as a day's bar.
 */
public class FD170HrMonthInfo extends FD170HrDayInfo {
}
