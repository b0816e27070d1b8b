/*
 * Integer request codes for saving and fetching stored health records: detail and summary data for
 * heart rate, pressure, sleep, HRV, SpO2, steps, workouts, tracks, temperature and BP. Each value
 * from 20001 to 20054 is used exactly once, so a new code should take 20055 to stay unique. The
 * declaration order does not always follow the numbers, so look a code up by its value rather than
 * by where it sits.
 */
package com.zensatix.fd170.constant;

public class NetConst {

    /**
     * Codes 20001 to 20028 come in blocks of four per data type: save detail, save summary, fetch
     * all detail, then fetch all summary. For example, heart rate takes 20001 to 20004 and steps
     * take 20021 to 20024.
     */
    public static final int SET_HR_DETAIL = 20001;
    public static final int SET_HR_SUMMARY = 20002;
    public static final int GET_ALL_HR_DETAIL = 20003;
    public static final int GET_ALL_HR_SUMMARY = 20004;
    public static final int SET_PRESS_DETAIL = 20005;
    public static final int SET_PRESS_SUMMARY = 20006;
    public static final int GET_ALL_PRESS_DETAIL = 20007;
    public static final int GET_ALL_PRESS_SUMMARY = 20008;
    public static final int SAVE_SLEEP_DETAIL = 20009;
    public static final int SAVE_SLEEP_SUMMARY = 20010;
    public static final int GET_ALL_SLEEP_DETAIL = 20011;
    public static final int GET_ALL_SLEEP_SUMMARY = 20012;
    public static final int SAVE_HRV_DETAIL = 20013;
    public static final int SAVE_HRV_SUMMARY = 20014;
    public static final int GET_ALL_HRV_DETAIL = 20015;
    public static final int GET_ALL_HRV_SUMMARY = 20016;
    public static final int SET_SPO2_DETAIL = 20017;
    public static final int SET_SPO2_SUMMARY = 20018;
    public static final int GET_ALL_SPO2_DETAIL = 20019;
    public static final int GET_ALL_SPO2_SUMMARY = 20020;
    public static final int SET_STEP_DETAIL = 20021;
    public static final int SET_STEP_SUMMARY = 20022;
    public static final int GET_ALL_STEP_DETAIL = 20023;
    public static final int GET_ALL_STEP_SUMMARY = 20024;
    public static final int SAVE_WORKOUT_DETAIL = 20025;
    public static final int SAVE_WORKOUT_SUMMARY = 20026;
    public static final int GET_ALL_WORKOUT_DETAIL = 20027;
    public static final int GET_ALL_WORKOUT_SUMMARY = 20028;
    /**
     * Track data has only a save-detail and fetch-detail pair, with no summary codes.
     */
    public static final int SAVE_TRACK_DETAIL = 20029;
    public static final int GET_ALL_TRACK_DETAIL = 20030;
    /**
     * Temperature reverses the usual block order, so its fetch codes come before its save codes.
     */
    public static final int GET_ALL_TEMP_DETAIL = 20031;
    public static final int SET_ALL_TEMP_DETAIL = 20032;
    public static final int GET_ALL_TEMP_SUMMARY = 20033;
    public static final int SET_ALL_TEMP_SUMMARY = 20034;
    public static final int GET_ALL_HR_SETTING = 20035;
    public static final int SAVE_ALL_BP_DETAIL = 20036;
    public static final int GET_ALL_BP_DETAIL = 20037;
    public static final int UPDATE_SINGLE_BP_DATA = 20038;
    /**
     * Declared ahead of GET_ALL_BP_SUMMARY even though 20040 is larger than 20039.
     */
    public static final int GET_SINGLE_BP_DETAIL = 20040;
    public static final int GET_ALL_BP_SUMMARY = 20039;
    public static final int GET_BP_MEASURE_DATE = 20041;

    /**
     * The partial-fetch codes run from 20044 to 20054. The sport and workout summary codes are
     * declared last but hold the lower values 20042 and 20043.
     */
    public static final int GET_PART_HR_DETAIL = 20044;
    public static final int GET_PART_HR_SUMMARY = 20045;
    public static final int GET_PART_PRESS_DETAIL = 20046;
    public static final int GET_PART_PRESS_SUMMARY = 20047;
    public static final int GET_PART_SLEEP_DETAIL = 20048;
    public static final int GET_PART_SLEEP_SUMMARY = 20049;
    public static final int GET_PART_HRV_DETAIL = 20050;
    public static final int GET_PART_HRV_SUMMARY = 20051;
    public static final int GET_PART_SPO2_DETAIL = 20052;
    public static final int GET_PART_SPO2_SUMMARY = 20053;
    public static final int GET_PART_SPORT_DETAIL = 20054;
    public static final int GET_PART_SPORT_SUMMARY = 20042;
    public static final int GET_PART_WORKOUT_SUMMARY = 20043;

}
