/*
 * Holds the preference key strings for settings such as weather, do-not-disturb windows, drink and
 * heart-rate reminders, blood oxygen limits, permission flags and sync options. It adds no logic
 * of its own and reuses the static read and write helpers inherited from SharedPreferencesUtils.
 * Callers pass these constants as the key argument, so stored data is found only while a
 * constant's string value stays the same. Changing a value leaves earlier data under the old key.
 */
package com.zensatix.common.shared;

public class SharedPreferencesSet extends SharedPreferencesUtils {
    /**
     * The string value, not the field name, is what ends up as the key on disk.
     */
    public static final String WEATHER_C_OR_F = "weather_c_or_f";
    public static final String GOAL_WEIGHT = "goal_weight";
    public static final String GOAL_SPORT = "goal_sport";
    public static final String WEATHER_SWITCH = "weather_switch";
    public static final String WEATHER_TIME = "weather_time";
    public static final String WEATHER_DATE = "weather_date";

    public static final String DISTURB_SWITCH = "disturb_switch";
    public static final String WEAR_DISTURB_SWITCH = "wear_disturb_switch";
    public static final String TIMING_DISTURB_SWITCH = "timing_disturb_switch";
    public static final String TIMING_DISTURB_START_TIME = "timing_disturb_start_time";
    public static final String TIMING_DISTURB_END_TIME = "timing_disturb_end_time";
    public static final String RW_CUT_SWITCH = "rw_cut_switch";
    public static final String RW_BRIGHT_DISTURB_END_TIME = "rw_bright_disturb_end_time";
    public static final String RW_BRIGHT_SWITCH = "rw_bright_switch";

    public static final String DRINK_SWITCH = "drink_switch";
    public static final String DRINK_START_TIME = "drink_start_time";
    public static final String DRINK_END_TIME = "drink_end_time";
    public static final String DRINK_INTERVAL = "drink_interval";

    public static final String BLOOD_OXYGEN_SWITCH = "blood_oxygen_switch";

    /**
     * Unlike the keys above, this field and several after it are not final. Any code may reassign
     * them at runtime, and every later read or write then uses the new key string.
     */
    public static String BLOOD_OXYGEN_LOW_LIMIT_VAlUE = "blood_oxygen_low_limit_value";
    public static String BLOOD_OXYGEN_LOW_LIMIT = "blood_oxygen_low_limit";

    public static final String HR_SWITCH = "hr_switch";
    public static final String HR_LOW_REMIND = "hr_low_remind";
    public static final String HR_HIGH_REMIND = "hr_high_remind";

    public static final String SLEEP_SWITCH = "sleep_switch";
    public static final String MUSIC_CONTROL_SWITCH = "music_control_switch";
    public static final String BLE_DISCONNECT_SWITCH = "ble_disconnect_switch";
    public static final String PRESSURE_SWITCH = "pressure_switch";
    public static final String SEDENTARY_SWITCH = "sedentary_switch";
    public static final String BP_UNIT = "bp_unit";
    public static final String ACCOUNT_PROTECT = "account_protect";

    public static final String SET_INFO_PUSH = "set_info_push";
    public static final String SET_WLAN_AUTO_DOWNLOAD = "set_wlan_auto_download";
    public static final String LOCATION = "location";

    /**
     * Several values from here on are upper case while most others are lower case. Keys are
     * case-sensitive, so the exact string must be kept to reach data written earlier.
     */
    public static String WEIGHT_AUTO_REFRESH_USER = "WEIGHT_AUTO_REFRESH_USER";

    public static String SYNC_SPORT_DATA = "SYNC_SPORT_DATA";

    public static String SYNC_USER_MESSAGE = "SYNC_USER_MESSAGE";

    public static String TEMP_SWITCH = "TEMP_SWITCH";

    public static String SHARE_BEHAVIOUR_DATA = "SHARE_BEHAVIOUR_DATA";

    public static String SYNC_HEALTH_DATA = "SYNC_HEALTH_DATA";

    public static String CAMERA_PERMISSION = "camera_permission";

    public static String STORAGE_PERMISSION = "storage_permission";

    public static String LOCATION_PERMISSION = "location_permission";
}
