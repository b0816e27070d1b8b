/*
 * Holds the preference key names the app uses for account data, settings, goals, sync timestamps,
 * heart-rate and temperature thresholds, card layout and notification flags, plus a logout helper.
 * The keys are passed to the read and write helpers inherited from SharedPreferencesUtils, as in
 * getSharedStringData(context, USER_ID) in FD170HrSettingPresenter. The fields are public static
 * but not final, so any code can reassign a key at runtime, and data would then be read and
 * written under a different name.
 */
package com.zensatix.common.shared;

import android.content.Context;

public class SharedPreferencesUser extends SharedPreferencesUtils{


    public static String IS_APP = "is_app";
    public static String TEST_USER = "test_user";

    //用户相关信息
    public static String USER_ID = "user_id";
    /**
     * FD170HrSettingPresenter reads USER_ID and USER_TOKEN together to authenticate its heart-rate
     * settings request.
     */
    public static String USER_TOKEN = "user_token";
    public static String USER_ACCOUNT = "user_account";
    public static String USER_PASSWORD = "user_password";
    public static String USER_HEAD_IMAGE = "user_head_image";
    public static String IS_OLDER = "is_older";
    public static String USER_HEIGHT = "user_height";
    public static String USER_WEIGHT = "user_weight";
    public static String USER_STEPS_GOAL = "user_steps_goal";
    public static String USER_ACTIVITY_GOAL = "user_activity_goal";
    public static String USER_CALORIES_GOAL = "user_calories_goal";
    public static String USER_SLEEP_GOAL = "user_sleep_goal";
    public static String USER_CREATE_TIME = "user_create_time";//用户创建时间
    public static String USER_SEX = "user_sex";
    /**
     * Keys are case-sensitive strings, so this uppercase value must be matched exactly wherever
     * the data is read.
     */
    public static String DB_MAC = "DB_MAC";
    public static String USER_SET_TIME_12OR24 = "user_set_time_12or24";
    public static String USER_SET_ALLOW_FIND_PHONE = "user_set_allow_find_phone";
    public static String USER_SET_ALLOW_REMENBER_LIGHT = "user_set_allow_remenber_light";
    public static String ISFIRST_USER_DENY_PERMIT = "isfirst_user_deny_permit";
    public static String FW_CHECK_UPDATA = "fw_check_updata";
    public static String APP_CHECK_UPDATA = "app_check_updata";
    public static String USER_CHECK_APP_UPDATE_TIME = "user_check_app_update_time";
    public static String USER_RING_VERSION_UPDATE_TIME = "user_ring_version_update_time";
    public static String IS_FIRST_BIND_DEVICE = "is_first_bind_device";
    public static String ALLOW_AUTHORIZATION = "allow_authorization";
    public static String MAX_HR = "max_hr";
    public static String MIN_HR = "min_hr";
    /**
     * MAX_TEMP and MIN_TEMP are stored under "too_high_to_remind" and "too_low_to_remind", not
     * under names like the constants; search by the string value when tracing saved data.
     */
    public static String MAX_TEMP = "too_high_to_remind";
    public static String MIN_TEMP = "too_low_to_remind";
    //最后一次同步数据的时间戳
    public static String SYN_DATA_TIME_TAG = "syn_data_time_tag";
    public static String REFRESH_TOKEN_TIMESTAMP = "refresh_token_timestamp";
    public static String LASTNAME = "lastname";
    public static String FIRSTNAME = "firstname";
    public static String AGREE_PRIVACY_PROTOCOL = "agree_privacy_protocol";
    public static String USER_LOGIN_FIRST_TIME = "user_login_first_time";
    //标识是第一次登录还是自动登录
    public static String USER_LOGIN_FIRST_TIME_TO_SEVER = "uer_login_first_time_to_server";
    public static String USER_FIREBASE_MESSAGE = "user_firebase_message";
    public static String USER_FIREBASE_TOKEN = "user_firebase_token";
    //记录是否为新用户
    public static String USER_LOGIN_NEW_USER = "user_login_new_user";
    //用户引导页面
    public static String USER_GUIDE = "user_guide";
    public static String USER_LOGIN_REMEMBER = "user_login_remember";
    //通知绑定微信用户
    public static String BIND_WX = "BIND_WX";
    //通知绑定QQ用户
    public static String BIND_QQ = "BIND_QQ";
    //通知绑定WeiBo用户
    public static String BIND_WB = "BIND_WB";
    public static String USER_INIT_ACCOUNT = "user_init_account";
    //推送id
    public static String APP_ID = "app_id";
    //推送标识
    public static String CHANNEL_ID = "channel_id";
    //手机串码
    public static String PHONE_ID = "phone_id";
    //用户信息相关 更新时间
    public static String USER_USER_INFO_UPDATE_TIME = "user_user_info_update_time";
    public static String USER_USER_EMERGENCY_UPDATE_TIME = "user_user_emergency_update_time";
    public static String USER_USER_SETTING_UPDATE_TIME = "user_user_setting_update_time";
    public static String USER_USER_ROUTE_UPDATE_TIME = "user_user_route_update_time";
    public static String USER_USER_MEDICAL_UPDATE_TIME = "user_user_medical_update_time";

    public static String BREATH_TRAIN_RHYTHM = "breath_train_rhythm";//呼吸训练节律
    public static String BREATH_TRAIN_TIME = "breath_train_time";//呼吸训练时间

    public static String SWITCH_FLAG = "switch_flag";

    //卡片列表排序(实际)
    public static String CARD_ORDER = "card_order";
    //卡片列表顺序(自定义发送)
    public static String CARD_ORDER_CUSTOM = "card_order_custom";

    //卡片列表可视性(实际)
    public static String CARD_VISIBILITY = "card_visibility";
    //卡片列表可视性(自定义发送)
    public static String CARD_VISIBILITY_CUSTOM = "card_visibility_custom";

    // 温度单位
    public static String TEMP_C_OR_F = "TEMP_C_OR_F";
    public static String TEMP_CURRENT = "TEMP_CURRENT";

    /**
     * Each heart-rate zone name has a matching _up and _down key, giving it an upper and a lower
     * bound; keep the pairs together when adding a zone.
     */
    public static String FAT_BURNING_UP = "fat_burning_up";
    public static String FAT_BURNING_DOWN = "fat_burning_down";
    public static String WARM_UP_UP = "warm_up_up";
    public static String WARM_UP_DOWN = "warm_up_down";
    public static String HAVE_OXYGEN_UP = "have_oxygen_up";
    public static String HAVE_OXYGEN_DOWN = "have_oxygen_down";
    public static String NO_OXYGEN_UP = "no_oxygen_up";
    public static String NO_OXYGEN_DOWN = "no_oxygen_down";

    /**
     * One uppercase percentage key per zone above, plus LIMIT_PRECENT, whose value has no matching
     * bound pair.
     */
    public static String FAT_BURNING_PRECENT = "FAT_BURNING_PRECENT";
    public static String WARM_UP_PRECENT = "WARM_UP_PRECENT";
    public static String HAVE_OXYGEN_PRECENT = "HAVE_OXYGEN_PRECENT";
    public static String NO_OXYGEN_PRECENT = "NO_OXYGEN_PRECENT";
    public static String LIMIT_PRECENT = "LIMIT_PRECENT";

    public static String HR_UPPER_LIMIT = "hr_upper_limit";
    public static String HR_LIMIT_UP = "hr_limit_up";
    public static String HR_LIMIT_DOWN = "hr_limit_down";

    // 体温警告开关
    public static String TEMP_WARN_SWITCH = "temp_warn_switch";
    public static String TEMP_WARN = "TEMP_WARN";

    public static String NOTIFICATION_MASTER_SWITCH = "notification_master_switch";
    public static String NOTIFICATION_CONTENT = "notification_content";

    public static String SETTING_DISTANCE = "SETTING_DISTANCE";

    /**
     * The stored text is "is_claculat_metric", not the constant name in lowercase; existing data
     * uses this exact string.
     */
    public static String IS_CLACULATE_METRIC = "is_claculat_metric";

    // 017血压用户认证状态
    public static String ZY017_BP_USER_STATUS = "zy017_bp_user_status";

    public static String IS_EXIT_DIALOG_SHOW = "is_exit_dialog_show";


    /**
     *@Description 退出登录
     */
    public static void clearAllTempDate(Context context) {
        setSharedStringData(context, USER_TOKEN, null);
        setSharedBooleanData(context, USER_SET_TIME_12OR24, false);
    }



}
