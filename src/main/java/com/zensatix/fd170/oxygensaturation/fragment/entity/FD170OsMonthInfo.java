package com.zensatix.fd170.oxygensaturation.fragment.entity;

/**
 * One month's bar of the year blood oxygen chart, with the same values as a day's bar.
 */
public class FD170OsMonthInfo extends FD170OsDayInfo {
}
