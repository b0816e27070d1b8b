/*
 * Names the keys under which band, firmware-resource, upgrade and sync state are stored. The class
 * only adds string constants and inherits its read and write helpers from SharedPreferencesUtils,
 * so callers can use these keys through this class. A value saved under one key string is found
 * only by reading with the same string, so changing a value here leaves data already saved under
 * the old string unread.
 */
package com.zensatix.common.shared;

public class SharedPreferencesBles extends SharedPreferencesUtils{

    public static String DEVICE_TYPE = "device_type";//设备类型

    public static String METRIC_BRITISH_SYSTEM = "metric_british_system";//设置里用户设置的公英制

    public static String IS_NEED_RECONNECT = "is_need_reconnect";//是否需要重连

    public static String BLE_IS_BING_BAND = "ble_is_bing_band";//是否绑定设备

    public static String TEMP_CURR_DATA = "temp_curr_data";//体温当前值
    /**
     * The stored string is "remove_diviec", which differs in spelling from the field name; callers
     * must go through this field rather than retype the key.
     */
    public static String REMOVE_DIVICE = "remove_diviec";//移除设备

    public static String BLE_POWER = "ble_power";//手环电量

    /**
     * Unlike most keys here, the stored string is uppercase and equal to the field name;
     * APP_VERSION follows the same pattern.
     */
    public static String FIND_PHONEING = "FIND_PHONEING";//找手机的Boolean

    public static String BLE_CHARGING = "ble_charging";//手环充电状态

    public static String ENTER_TEMPERATURE_PASTE = "enter_temperature_paste";//是否开启额温贴

    public static String MFS = "mfs";

    /**
     * 手环ota
     */
    public static String BLE_OTA = "ble_ota";//蓝牙ota
    public static String BLE_OTA_MD5 = "ble_ota_md5";//手环服务器ota md5地址
    public static String BLE_OTA_SIZE = "ble_ota_size";//手环服务器ota 文件大小
    public static String BLE_OTA_NOTE = "ble_ota_note";
    public static String BLE_OTA_RES_RESPONSE = "ble_ota_res_response";

    /**
     * app升级
     */
    public static String APP_VERSION = "APP_VERSION";//当前版本

    public static String APP_SERVICE_VERSION = "app_service_version";//服务器版本
    public static String APP_UPDATE_NOTE = "app_update_note";//服务器更新说明
    public static String APP_UPDATE_SIZE = "app_update_size";//服务器更新大小
    public static String SERVICE_APP_URL = "service_app_url";//服务器更新App

    /**
     * ble 字库升级
     */
    public static String FONT_LOCATION_VERSION = "font_location_version";//字库
    public static String FONT_SERVICE_VERSION = "font_service_version";//字库

    /**
     * ble watch升级
     */
    public static String WATCH_LOCATION_VERSION = "watch_location_version";//watch
    public static String WATCH_SERVICE_VERSION = "watch_service_version";//watch

    /**
     * ble 表盘图片
     */
    public static String IMAGE_LOCATION_VERSION = "image_location_version";//表盘
    public static String IMAGE_SERVICE_VERSION = "image_service_version";//表盘

    /**
     * ble GPS
     */
    public static String GPS_LOCATION_VERSION = "gps_location_version";//GPS
    public static String GPS_SERVICE_VERSION = "gps_service_version";//GPS

    /**
     * ble dictionary
     */
    public static String DICTIONARY_LOCATION_VERSION = "dictionary_location_version";//语言排版
    public static String DICTIONARY_SERVICE_VERSION = "dictionary_service_version";//语言排版

    /**
     * ble tp
     */
    public static String TP_LOCATION_VERSION = "tp_location_version";//TP
    public static String TP_SERVICE_VERSION = "tp_service_version";//TP

    /**
     * ble nfc
     */
    public static String NFC_LOCATION_VERSION = "nfc_location_version";//NFC
    public static String NFC_SERVICE_VERSION = "nfc_service_version";//NFC

    /**
     * Beside this generic key sits one key per model suffix (016, 017, 023, 025, 170, 178, 008),
     * so each model's server version is stored apart from the others and from the generic one.
     */
    public static String BLE_SERVICE_VERSION = "ble_service_version";//ble服务器版本
    public static String BLE_SERVICE_VERSION_016 = "ble_service_version_016";//ble016M服务器版本
    public static String BLE_SERVICE_VERSION_017 = "ble_service_version_017";//ble017M服务器版本
    public static String BLE_SERVICE_VERSION_023 = "ble_service_version_023";//ble023M服务器版本
    public static String BLE_SERVICE_VERSION_025 = "ble_service_version_025";//ble025M服务器版本
    public static String BLE_SERVICE_VERSION_170 = "ble_service_version_170";//ble170M服务器版本
    public static String BLE_SERVICE_VERSION_178 = "ble_service_version_178";//ble178M服务器版本
    public static String BLE_SERVICE_VERSION_008 = "ble_service_version_008";//ble008M服务器版本
    public static String BLE_LOCATION_VERSION = "ble_location_version";//ble当前版本
    public static String BLE_OTA_RES_IS_DOWN = "ble_ota_res_is_down";//ota资源是否已下载

    public static String IS_OTA = "is_ota";//是否强制升级

    //服务器升级信息
    public static String SERVICE_BAND_URL = "service_band_url";//地址
    public static String MTU_LENGTH = "mtu_length";//MTU长度

    //KEY值
    public static String KEY1 = "key1";
    public static String IV = "IV";

    public static String IS_CONNECT_PARAMETERS = "is_connect_parameters";

    public static String TEMP_WARN_SWITCH = "temp_warn_switch";//预警开关 boolean

    public static String TEMP_WARN_DATA = "temp_warn_data";//体温预警数据（基线，区间）

    /**
     * Five data kinds (temp, sleep, sport, daily, bp) each get a pair: this SYNC_TIME key for the
     * latest data time and a SYNC_END_TIME key below for the previous one.
     */
    public static String TEMP_SYNC_TIME = "temp_sync_time";//最新数据时间
    public static String SLEEP_SYNC_TIME = "sleep_sync_time";//最新数据时间
    public static String SPORT_SYNC_TIME = "sport_sync_time";//最新数据时间
    public static String DAILY_SYNC_TIME = "daily_sync_time";//最新数据时间
    public static String BP_SYNC_TIME = "bp_sync_time";//最新数据时间

    public static String TEMP_SYNC_END_TIME = "temp_sync_end_time";//上一次数据时间
    public static String SLEEP_SYNC_END_TIME = "sleep_sync_end_time";//上一次数据时间
    public static String SPORT_SYNC_END_TIME = "sport_sync_end_time";//上一次数据时间
    public static String DAILY_SYNC_END_TIME = "daily_sync_end_time";//上一次数据时间
    public static String BP_SYNC_END_TIME = "bp_sync_end_time";//上一次数据时间

    /**
     * IS_SYNC_DATA is the general flag, while IS_SYNC_TEMP_DATA is a separate flag for temperature
     * data only.
     */
    public static String IS_SYNC_DATA = "is_sync_data";//是否最新数据
    public static String IS_SYNC_TEMP_DATA = "is_sync_temp_data";//是否最新温度数据

    public static String CALL_ANSWER = "call_answer";//电话接听状态
    public static String CALL_PHONE = "call_phone";

    public static String TEMP_WARN_PHONE = "temp_warn_phone";//手机号码

}
