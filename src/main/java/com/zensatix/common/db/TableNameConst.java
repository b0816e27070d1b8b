/*
 * Names of the database tables, each value equal to its constant's name. Shared tables come first
 * (user, heart-rate range, blood pressure, bound devices), then tables prefixed with a watch
 * model. Most fd170 measurements are split into a per-record table and a matching "_summary"
 * table, and zy017 blood pressure follows the same pairing.
 */
package com.zensatix.common.db;

public class TableNameConst {


    /* 数据库表名 */
    public static final String tb_user = "tb_user";
    //心率区间
    public static final String t_hr_range = "t_hr_range";
    /**
     * Unprefixed blood-pressure table, separate from zy017_t_bp below.
     */
    public static final String t_bp = "t_bp";

    /** 绑定设备列表*/
    public static final String t_device_list = "t_device_list";

    /** 手表数据库数据表 */
    public static final String zy023_t_contacts = "zy023_t_contacts"; // 通讯录


    /** fd170 数据库数据表 */

    public static final String fd170_t_sport_total = "fd170_t_sport_total";
    /**
     * Sport data is split into total, pace, chart and track tables, with no summary table.
     */
    public static final String fd170_t_sport_pace1 = "fd170_t_sport_pace1";
    public static final String fd170_t_sport_chart = "fd170_t_sport_chart";
    public static final String fd170_t_sport_track = "fd170_t_sport_track";
    public static final String fd170_t_sleep = "fd170_t_sleep";
    public static final String fd170_t_sleep_summary = "fd170_t_sleep_summary";
    /**
     * Device setting, do-not-disturb and alarm tables have no summary table either.
     */
    public static final String fd170_t_device_setting = "fd170_t_device_setting";
    public static final String fd170_t_disturb = "fd170_t_disturb";
    public static final String fd170_t_alarm = "fd170_t_alarm";
    /**
     * From here, each measurement (step, heart rate, pressure, SpO2, temperature, HRV) is listed
     * as its per-record table followed by its "_summary" table.
     */
    public static final String fd170_t_step = "fd170_t_step";
    public static final String fd170_t_step_summary = "fd170_t_step_summary";
    public static final String fd170_t_hr = "fd170_t_hr";
    public static final String fd170_t_hr_summary = "fd170_t_hr_summary";
    public static final String fd170_t_press = "fd170_t_press";
    public static final String fd170_t_press_summary = "fd170_t_press_summary";
    public static final String fd170_t_spo2 = "fd170_t_spo2";
    public static final String fd170_t_spo2_summary = "fd170_t_spo2_summary";
    public static final String fd170_t_temp = "fd170_t_temp";
    public static final String fd170_t_temp_summary = "fd170_t_temp_summary";
    public static final String fd170_t_hrv = "fd170_t_hrv";
    public static final String fd170_t_hrv_summary = "fd170_t_hrv_summary";

    /** zy017 */
    public static final String zy017_t_bp = "zy017_t_bp";                  //血压
    /**
     * Paired with zy017_t_bp as the daily total, following the fd170 summary naming.
     */
    public static final String zy017_t_bp_summary = "zy017_t_bp_summary";   //血压日总
}
