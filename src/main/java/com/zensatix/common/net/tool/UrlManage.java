/*
 * Builds full request URLs for the current build environment, read from the integer resource
 * R.integer.environment (0 release, 1 develop, 2 beta, per the inline comments). Most methods look
 * up a base address stored under a SharedPreferencesNet key for that environment and append a
 * string resource path. The log, feedback and new common URL methods use the constant bases in
 * this class instead. The stored bases must be written under those keys before these methods are
 * called, since nothing here supplies a default.
 */
package com.zensatix.common.net.tool;

import android.content.Context;

import com.zensatix.common.R;
import com.zensatix.common.shared.SharedPreferencesNet;

public class UrlManage {

    private static String TAG = UrlManage.class.getSimpleName();

    /**
     * Private, so only getNewCommonUrl reads this pair; the release base carries an explicit port,
     * and the resource path is appended straight after it.
     */
    private static final String COMMON_URL_DEV = "https://dev.api.example/commonlib/public/api";

    private static final String COMMON_URL_RELEASE = "https://prepro.api.example:8806/commonlib/public/api";

    // 日志上传接口域名,内测服
    private static final String UPLOAD_LOG_BASE_URL_DEV = "http://dev.api.example/zy009/backend/public/api/log";
    // 日志上传接口域名,正式服
    private static final String UPLOAD_LOG_BASE_URL = "https://prepro.api.example:8806/zy009/backend/public/api/log";

    // 反馈接口域名,内测服
    private static final String UPLOAD_FEEDBACK_BASE_URL_DEV = "http://dev.api.example/zy021/backend/public/api";
    // 反馈接口域名,正式服
    private static final String UPLOAD_FEEDBACK_BASE_URL = "https://prepro.api.example:8806/zy021/backend/public/api";

    /**
     * 按当前环境拼接 api 接口地址
     */
    public static String getHost(Context mContext, int resId) {
        // Stays empty when environment is not 0, 1 or 2, so the result is then just the resource
        // path with no host.
        String mHost = "";
        int environment = mContext.getResources().getInteger(R.integer.environment);
        if (environment == 0) {//正式
            mHost = SharedPreferencesNet.getSharedStringData(mContext, SharedPreferencesNet.HTTP_URL_RELEASE_API);
        } else if (environment == 1) {//开发
            mHost = SharedPreferencesNet.getSharedStringData(mContext, SharedPreferencesNet.HTTP_URL_DEVELOP_API);
        } else if (environment == 2) {//内测
            mHost = SharedPreferencesNet.getSharedStringData(mContext, SharedPreferencesNet.HTTP_URL_BETA_API);
        }

        // Concatenation adds no separator, so the slash between host and path must come from
        // either the stored base or the string resource.
        return mHost + mContext.getResources().getString(resId);
    }

    /**
     * 通用的
     */
    public static String getCommonHost(Context mContext, int resId) {
        String mHost = "";
        int environment = mContext.getResources().getInteger(R.integer.environment);
        if (environment == 0) {//正式
            mHost = SharedPreferencesNet.getSharedStringData(mContext, SharedPreferencesNet.HTTP_URL_RELEASE_COMMONLIB);
        } else if (environment == 1) {//开发
            mHost = SharedPreferencesNet.getSharedStringData(mContext, SharedPreferencesNet.HTTP_URL_DEVELOP_COMMONLIB);
        } else if (environment == 2) {//内测
            mHost = SharedPreferencesNet.getSharedStringData(mContext, SharedPreferencesNet.HTTP_URL_BETA_COMMONLIB);
        }

        return mHost + mContext.getResources().getString(resId);
    }

    /**
     * 按当前环境拼接账号接口地址
     */
    public static String getAccountHost(Context mContext, int resId) {
        String mHost = "";
        int environment = mContext.getResources().getInteger(R.integer.environment);
        if (environment == 0) {//正式
            mHost = SharedPreferencesNet.getSharedStringData(mContext, SharedPreferencesNet.HTTP_URL_RELEASE_ACCOUNT);
        } else if (environment == 1) {//开发
            mHost = SharedPreferencesNet.getSharedStringData(mContext, SharedPreferencesNet.HTTP_URL_DEVELOP_ACCOUNT);
        } else if (environment == 2) {//内测
            mHost = SharedPreferencesNet.getSharedStringData(mContext, SharedPreferencesNet.HTTP_URL_BETA_ACCOUNT);
        }

        return mHost + mContext.getResources().getString(resId);
    }

    /**
     * 打卡相关
     */
    public static String getPunchHost(Context mContext) {
        String mHost = "";
        int environment = mContext.getResources().getInteger(R.integer.environment);
        if (environment == 0) {//正式
            mHost = SharedPreferencesNet.getSharedStringData(mContext, SharedPreferencesNet.HTTP_URL_RELEASE_PUNCH);
        } else if (environment == 1) {//开发
            mHost = SharedPreferencesNet.getSharedStringData(mContext, SharedPreferencesNet.HTTP_URL_DEVELOP_PUNCH);
        } else if (environment == 2) {//内测
            mHost = SharedPreferencesNet.getSharedStringData(mContext, SharedPreferencesNet.HTTP_URL_BETA_PUNCH);
        }

        return mHost;
    }

    /**
     * Same three-way lookup as getHost, but against the upgrade base keys, with the resource path
     * appended.
     */
    public static String getUpgradeHost(Context mContext, int resId) {
        String mHost = "";
        int environment = mContext.getResources().getInteger(R.integer.environment);
        if (environment == 0) {//正式
            mHost = SharedPreferencesNet.getSharedStringData(mContext, SharedPreferencesNet.HTTP_URL_RELEASE_UPGRADE);
        } else if (environment == 1) {//开发
            mHost = SharedPreferencesNet.getSharedStringData(mContext, SharedPreferencesNet.HTTP_URL_DEVELOP_UPGRADE);
        } else if (environment == 2) {//内测
            mHost = SharedPreferencesNet.getSharedStringData(mContext, SharedPreferencesNet.HTTP_URL_BETA_UPGRADE);
        }

        return mHost + mContext.getResources().getString(resId);
    }

    /**
     * 下载升级包地址
     */
    public static String getUpgradePkgHost(Context mContext) {
        String mHost = "";
        int environment = mContext.getResources().getInteger(R.integer.environment);
        if (environment == 0) {//正式
            mHost = SharedPreferencesNet.getSharedStringData(mContext, SharedPreferencesNet.HTTP_URL_RELEASE_UPGRADE_PKG);
        } else if (environment == 1) {//开发
            mHost = SharedPreferencesNet.getSharedStringData(mContext, SharedPreferencesNet.HTTP_URL_DEVELOP_UPGRADE_PKG);
        } else if (environment == 2) {//内测
            mHost = SharedPreferencesNet.getSharedStringData(mContext, SharedPreferencesNet.HTTP_URL_BETA_UPGRADE_PKG);
        }

        return mHost;
    }

    /**
     * 上传日志服务器地址
     */
    public static String getUpLoadLogUrl(Context context, int resourceId) {
        // Only 0 selects the release base here; 1, 2 and any other value fall to the dev base,
        // unlike getHost, where 2 reads the beta key. For example, environment 2 gives
        // UPLOAD_LOG_BASE_URL_DEV plus the resource string.
        int environment = context.getResources().getInteger(R.integer.environment);
        if (environment == 0) {//正式
            return UPLOAD_LOG_BASE_URL + context.getResources().getString(resourceId);
        } else {//开发
            return UPLOAD_LOG_BASE_URL_DEV + context.getResources().getString(resourceId);
        }
    }

    /**
     * 上传反馈服务器地址
     */
    public static String getUploadFeedbackUrl(Context context, int resourceId) {
        // Same two-way split as getUpLoadLogUrl: every non-zero environment, beta included, uses
        // the dev feedback base.
        int environment = context.getResources().getInteger(R.integer.environment);
        if (environment == 0) {//正式
            return UPLOAD_FEEDBACK_BASE_URL + context.getResources().getString(resourceId);
        } else {//开发
            return UPLOAD_FEEDBACK_BASE_URL_DEV + context.getResources().getString(resourceId);
        }
    }

    /**
     * 通用接口地址
     */
    public static String getNewCommonUrl(Context mContext, int resId) {
        String mHost;
        // mHost is assigned on both branches, so no empty default is needed; environment 2
        // resolves to COMMON_URL_DEV.
        int environment = mContext.getResources().getInteger(R.integer.environment);
        if (environment == 0) {//正式
            mHost = COMMON_URL_RELEASE;
        } else  {//开发
            mHost = COMMON_URL_DEV;
        }

        return mHost + mContext.getResources().getString(resId);
    }
}
