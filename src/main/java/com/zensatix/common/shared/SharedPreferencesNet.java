/*
 * Names the preference keys for per-environment network settings, most of them a release, develop
 * and beta triple. UrlManage reads the URL triples for the api, commonlib, account, upgrade, punch
 * and upgrade package bases and picks one by R.integer.environment. AES key and IV triples exist
 * for api, commonlib, account, upgrade and punch, but none for the upgrade package. Like
 * SharedPreferencesBles, it inherits its helpers from SharedPreferencesUtils.
 */
package com.zensatix.common.shared;

public class SharedPreferencesNet extends SharedPreferencesUtils{

    //key值 api域名
    public static String HTTP_NET_APP_KEY = "http_net_app_key";

    /**
     * Read by UrlManage.getUpgradePkgHost, which returns this base without a path appended.
     */
    public static String HTTP_URL_RELEASE_UPGRADE_PKG = "http_url_release_upgrade_pkg";//升级包
    public static String HTTP_URL_DEVELOP_UPGRADE_PKG = "http_url_develop_upgrade_pkg";//升级包
    public static String HTTP_URL_BETA_UPGRADE_PKG = "http_url_beta_upgrade_pkg";//升级包

    public static String HTTP_URL_RELEASE_ACCOUNT = "http_url_release_account";
    public static String HTTP_URL_DEVELOP_ACCOUNT = "http_url_develop_account";
    public static String HTTP_URL_BETA_ACCOUNT = "http_url_beta_account";

    public static String HTTP_URL_RELEASE_COMMONLIB = "http_url_release_commonlib";
    public static String HTTP_URL_DEVELOP_COMMONLIB = "http_url_develop_commonlib";
    public static String HTTP_URL_BETA_COMMONLIB = "http_url_beta_commonlib";

    /**
     * These two values break the http_url_ pattern of the other URL keys; UrlManage.getHost reads
     * them as written, so renaming them leaves bases saved earlier unread.
     */
    public static String HTTP_URL_RELEASE_API = "prod_env_api_response_url";

    public static String HTTP_URL_DEVELOP_API = "dev_env_api_response_url";

    public static String HTTP_URL_BETA_API = "http_url_beta_api";

    public static String HTTP_RELEASE_API_AESKEY = "http_release_api_aeskey";

    public static String HTTP_DEVELOP_API_AESKEY = "http_develop_api_aeskey";

    public static String HTTP_BETA_API_AESKEY = "http_beta_api_aeskey";

    /**
     * The stored string contains "saesiv" rather than "aesiv"; the same holds for the release
     * commonlib, beta commonlib and release punch IV keys, while every other IV key uses "aesiv".
     */
    public static String HTTP_RELEASE_API_AESIV = "http_release_api_saesiv";

    public static String HTTP_DEVELOP_API_AESIV = "http_develop_api_aesiv";

    public static String HTTP_BETA_API_AESIV = "http_beta_api_aesiv";

    public static String HTTP_RELEASE_COMMONLIB_AESKEY = "http_release_commonlib_aeskey";

    public static String HTTP_DEVELOP_COMMONLIB_AESKEY = "http_develop_commonlib_aeskey";

    public static String HTTP_BETA_COMMONLIB_AESKEY = "http_beta_commonlib_aeskey";

    public static String HTTP_RELEASE_COMMONLIB_AESIV = "http_release_commonlib_saesiv";

    public static String HTTP_DEVELOP_COMMONLIB_AESIV = "http_develop_commonlib_aesiv";

    public static String HTTP_BETA_COMMONLIB_AESIV = "http_beta_commonlib_saesiv";

    public static String HTTP_RELEASE_ACCOUNT_AESKEY = "http_release_account_aeskey";

    public static String HTTP_DEVELOP_ACCOUNT_AESKEY = "http_develop_account_aeskey";

    public static String HTTP_BETA_ACCOUNT_AESKEY = "http_beta_account_aeskey";

    public static String HTTP_RELEASE_ACCOUNT_AESIV = "http_release_account_aesiv";

    public static String HTTP_DEVELOP_ACCOUNT_AESIV = "http_develop_account_aesiv";

    public static String HTTP_BETA_ACCOUNT_AESIV = "http_beta_account_aesiv";

    /**
     * Read by UrlManage.getUpgradeHost, which appends a string resource path; environment 0 picks
     * the release key, 1 develop and 2 beta.
     */
    public static String HTTP_URL_RELEASE_UPGRADE = "http_url_release_upgrade";
    public static String HTTP_URL_DEVELOP_UPGRADE = "http_url_develop_upgrade";
    public static String HTTP_URL_BETA_UPGRADE = "http_url_beta_upgrade";

    public static String HTTP_URL_RELEASE_PUNCH = "http_url_release_punch";
    public static String HTTP_URL_DEVELOP_PUNCH = "http_url_develop_punch";
    public static String HTTP_URL_BETA_PUNCH = "http_url_beta_punch";

    public static String HTTP_RELEASE_UPGRADE_AESKEY = "http_release_upgrade_aeskey";
    public static String HTTP_DEVELOP_UPGRADE_AESKEY = "http_develop_upgrade_aeskey";
    public static String HTTP_BETA_UPGRADE_AESKEY = "http_beta_upgrade_aeskey";

    public static String HTTP_RELEASE_UPGRADE_AESIV = "http_release_upgrade_aesiv";
    public static String HTTP_DEVELOP_UPGRADE_AESIV = "http_develop_upgrade_aesiv";
    public static String HTTP_BETA_UPGRADE_AESIV = "http_beta_upgrade_aesiv";

    public static String HTTP_RELEASE_PUNCH_AESKEY = "http_release_punch_aeskey";
    public static String HTTP_DEVELOP_PUNCH_AESKEY = "http_develop_punch_aeskey";
    public static String HTTP_BETA_PUNCH_AESKEY = "http_beta_punch_aeskey";

    public static String HTTP_RELEASE_PUNCH_AESIV = "http_release_punch_saesiv";
    public static String HTTP_DEVELOP_PUNCH_AESIV = "http_develop_punch_aesiv";
    public static String HTTP_BETA_PUNCH_AESIV = "http_beta_punch_aesiv";

    /**
     * Field names spell the beta entry BATE, but the stored strings use beta, as in the sleep and
     * general mode triples below.
     */
    public static String HTTP_RELEASE_SPORT_DETAIL_INTERVAL = "http_release_sport_detail_interval";
    public static String HTTP_DEVELOP_SPORT_DETAIL_INTERVAL = "http_develop_sport_detail_interval";
    public static String HTTP_BATE_SPORT_DETAIL_INTERVAL = "http_beta_sport_detail_interval";

    public static String HTTP_RELEASE_SLEEP_DETAIL_INTERVAL = "http_release_sleep_detail_interval";
    public static String HTTP_DEVELOP_SLEEP_DETAIL_INTERVAL = "http_develop_sleep_detail_interval";
    public static String HTTP_BATE_SLEEP_DETAIL_INTERVAL = "http_beta_sleep_detail_interval";

    public static String HTTP_RELEASE_OTHER_HOST = "http_release_other_host";
    public static String HTTP_DEVELOP_OTHER_HOST = "http_develop_other_host";
    public static String HTTP_BETA_OTHER_HOST = "http_beta_other_host";

    public static String HTTP_RELEASE_OTHER_BUCKET = "http_release_other_bucket";
    public static String HTTP_DEVELOP_OTHER_BUCKET = "http_develop_other_bucket";
    public static String HTTP_BETA_OTHER_BUCKET = "http_beta_other_bucket";

    public static String HTTP_RELEASE_GENERAL_MODE_INTERVAL = "http_release_general_mode_interval";//老人/儿童
    /**
     * The develop value is just "general_mode_interval", with no http_develop_ prefix, unlike its
     * release and beta siblings.
     */
    public static String HTTP_DEVELOP_GENERAL_MODE_INTERVAL = "general_mode_interval";
    public static String HTTP_BATE_GENERAL_MODE_INTERVAL = "http_beta_general_mode_interval";

    /**
     * A single key, not an environment triple, so one config code is kept whatever the environment
     * value.
     */
    public static String HTTP_CONFIG_API = "http_config_api";//config 码存储


}
