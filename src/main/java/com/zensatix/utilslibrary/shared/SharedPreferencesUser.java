/*
 * Holds the preference key strings an app stores per user, passed as the key argument to the
 * inherited SharedPreferencesUtils helpers, plus one helper that resets two of those entries.
 * Without a file argument the helpers use the tempUserId preferences file. The string values, not
 * the constant names, are what is saved on disk, so changing a value orphans data already stored
 * under the old key.
 */
package com.zensatix.utilslibrary.shared;

import android.content.Context;

/**
 * Extending SharedPreferencesUtils lets callers reach the static helpers through this class name;
 * no instance state is added.
 */
public class SharedPreferencesUser extends SharedPreferencesUtils{
    /**
     * These fields are public, static and not final, so any assignment at runtime changes the key
     * every later caller uses.
     */
    public static String USER_ID = "user_id";
    public static String USER_LOGIN_REMEMBER = "user_login_remember";
    public static String USER_ACCOUNT = "user_account";
    public static String USER_PASSWORD = "user_password";
    public static String USER_LOGIN_NEW_USER = "user_login_new_user";
    public static String USER_LOGIN_FIRST_TIME = "user_login_first_time";
    /**
     * The stored key here is spelled uer_login_first_time_to_server; callers must use this
     * constant rather than retype the string.
     */
    public static String USER_LOGIN_FIRST_TIME_TO_SEVER = "uer_login_first_time_to_server";
    public static String USER_TOKEN = "user_token";
    public static String FIRSTNAME = "firstname";
    public static String LASTNAME = "lastname";
    public static String USER_SEX = "user_sex";
    public static String USER_HEIGHT = "user_height";
    public static String USER_WEIGHT = "user_weight";
    public static String USER_STEPS_GOAL = "user_steps_goal";
    public static String USER_CALORIES_GOAL = "user_calories_goal";
    public static String USER_ACTIVITY_GOAL = "user_activity_goal";
    public static String USER_SLEEP_GOAL = "user_sleep_goal";
    public static String USER_FIREBASE_TOKEN = "user_firebase_token";
    public static String USER_FIREBASE_MESSAGE = "user_firebase_message";
    public static String APP_ID = "app_id";
    public static String USER_CREATE_TIME = "user_create_time";
    public static String ALLOW_AUTHORIZATION = "allow_authorization";

    //最大心率、最小心率、最大温度、最小温度
    public static String MAX_HR = "max_hr";
    public static String MIN_HR = "min_hr";
    /**
     * MAX_TEMP and MIN_TEMP map to too_high_to_remind and too_low_to_remind, so the on-disk keys
     * do not follow the constant names.
     */
    public static String MAX_TEMP = "too_high_to_remind";
    public static String MIN_TEMP = "too_low_to_remind";

    //权限是否拒绝过
    public static String ISFIRST_USER_DENY_PERMIT = "isfirst_user_deny_permit";

    public static String USER_INIT_ACCOUNT = "user_init_account";

    public static String TEST_USER = "test_user";

    public static String AI_TOKEN = "ai_token";

    public static String USER_HEAD_IMAGE = "user_head_image";
    //判断是否设置了12时制显示
    public static String USER_SET_TIME_12OR24 = "user_set_time_12or24";
    public static String USER_SET_ALLOW_FIND_PHONE = "user_set_allow_find_phone";
    public static String USER_SET_ALLOW_REMENBER_LIGHT = "user_set_allow_remenber_light";


    public static String REFRESH_TOKEN_TIMESTAMP = "refresh_token_timestamp";

    //判断app是否第一次安装
    public static String IS_APP = "is_app";
    public static String USER_USER_INFO_UPDATE_TIME = "user_user_info_update_time";
    public static String USER_USER_MEDICAL_UPDATE_TIME = "user_user_medical_update_time";
    public static String USER_USER_ROUTE_UPDATE_TIME = "user_user_route_update_time";
    public static String USER_USER_EMERGENCY_UPDATE_TIME = "user_user_emergency_update_time";
    public static String USER_USER_SETTING_UPDATE_TIME = "user_user_setting_update_time";
    public static String USER_RING_VERSION_UPDATE_TIME = "user_ring_version_update_time";
    public static String CHANNEL_ID = "channel_id";
    public static String PHONE_ID = "phone_id";

    /**
     * Some keys, such as SETTING_DISTANCE, DB_MAC and TEMP_WARN, are stored in upper case; keys
     * are case-sensitive, so TEMP_WARN and temp_warn_switch are separate entries.
     */
    public static String SETTING_DISTANCE = "SETTING_DISTANCE";
    public static String USER_GUIDE = "user_guide";

    public static String DB_MAC = "DB_MAC";
    // 数据同步
    public static String IS_SYN_DATA = "is_syn_data";
    public static String SYN_DATA_TIME_TAG = "syn_data_time_tag";

    public static String USER_CHECK_APP_UPDATE_TIME = "user_check_app_update_time";
    public static String APP_CHECK_UPDATA = "app_check_updata";
    public static String FW_CHECK_UPDATA = "fw_check_updata";

    //是否首次绑定设备
    public static String IS_FIRST_BIND_DEVICE = "is_first_bind_device";

    public static String TEMP_WARN = "TEMP_WARN";

    public static String FAT_BURNING_PRECENT = "FAT_BURNING_PRECENT";
    public static String HAVE_OXYGEN_PRECENT = "HAVE_OXYGEN_PRECENT";
    public static String NO_OXYGEN_PRECENT = "NO_OXYGEN_PRECENT";
    public static String WARM_UP_PRECENT = "WARM_UP_PRECENT";
    public static String LIMIT_PRECENT = "LIMIT_PRECENT";

    public static String TEMP_C_OR_F = "TEMP_C_OR_F";
    public static String TEMP_CURRENT = "TEMP_CURRENT";//摄氏度华氏度当前模式

    //是否使用过ai
    public static String IS_AI_LLM = "is_ai_llm";
    /**
     * Only key strings are defined here; the value type under each key is fixed by whichever
     * setter writes it, and reading it with a getter of another type throws ClassCastException.
     */
    public static String CARD_ORDER = "card_order"; // 保存用户自定义卡片顺序
    public static String CARD_ORDER_CUSTOM = "card_order_custom"; // 用户自定义卡片顺序是否生效
    public static String CARD_VISIBILITY = "card_visibility"; // 保存用户自定义卡片是否显示
    public static String CARD_VISIBILITY_CUSTOM = "card_visibility_custom"; // 用户自定义卡片是否显示是否生效

    //后台温度监测告警总开关
    public static String TEMP_WARN_SWITCH = "temp_warn_switch";

    public static String HAVE_OXYGEN_UP = "have_oxygen_up";
    public static String HAVE_OXYGEN_DOWN = "have_oxygen_down";

    public static String FAT_BURNING_UP = "fat_burning_up";
    public static String FAT_BURNING_DOWN = "fat_burning_down";

    public static String WARM_UP_UP = "warm_up_up";
    public static String WARM_UP_DOWN = "warm_up_down";

    public static String NO_OXYGEN_UP = "no_oxygen_up";
    public static String NO_OXYGEN_DOWN = "no_oxygen_down";

    //心率区间状态
    public static String HR_LIMIT_UP = "hr_limit_up";
    public static String HR_LIMIT_DOWN = "hr_limit_down";

    //呼吸训练
    public static String BREATH_TRAIN_TIME = "breath_train_time";
    public static String BREATH_TRAIN_RHYTHM = "breath_train_rhythm";

    //是否同意隐私协议
    public static String AGREE_PRIVACY_PROTOCOL = "agree_privacy_protocol";

    public static String ZY017_BP_USER_STATUS = "zy017_bp_user_status";

    /**
     * The saved key is is_claculat_metric, which differs from the constant name by more than case.
     */
    public static String IS_CLACULATE_METRIC = "is_claculat_metric";

    public static String SWITCH_FLAG = "switch_flag";

    //用户心率上限
    public static String HR_UPPER_LIMIT = "hr_upper_limit";

    //通知栏 总开关、内容
    public static String NOTIFICATION_MASTER_SWITCH = "notification_master_switch";
    public static String NOTIFICATION_CONTENT = "notification_content";

    //用户主动绑定第三方账号
    public static String BIND_QQ = "BIND_QQ";
    public static String BIND_WB = "BIND_WB";
    public static String BIND_WX = "BIND_WX";

    //是否展示每次登录时提示:用户退出登录是否删除当前设备数据
    public static String IS_EXIT_DIALOG_SHOW = "is_exit_dialog_show";

    public static String IS_OLDER = "is_older";

    //一键清除除用户id、密码、是否勾选了记住账号密码和第三方授权
    public static void clearAllTempDate(Context context) {
        // Passing null to putString removes the token entry, so later getSharedStringData calls
        // return null for it.
        SharedPreferencesUtils.setSharedStringData(context, USER_TOKEN, null);
        // The 12/24 flag is written back as false rather than removed; both writes go to the
        // default tempUserId file with a synchronous commit, and other keys in that file are left
        // as they are.
        SharedPreferencesUtils.setSharedBooleanData(context, USER_SET_TIME_12OR24, false);
    }
}
