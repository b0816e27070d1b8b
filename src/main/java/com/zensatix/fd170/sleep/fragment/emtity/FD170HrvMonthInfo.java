package com.zensatix.fd170.sleep.fragment.emtity;

/**
 * One month's bar of the year HRV chart, with the same values as a day's bar.
 */
public class FD170HrvMonthInfo extends FD170HrvDayInfo {
}
