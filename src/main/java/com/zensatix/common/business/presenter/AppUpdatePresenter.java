package com.zensatix.common.business.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.business.interfaces.AppUpdateInterface;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.FileUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.io.File;

/**
 * App upgrade: asks the upgrade host for the newest app version, downloads it and starts its
 * installation. Results reach the view through updataView(vid, status, null, null, ...).
 */
public class AppUpdatePresenter extends BasePresenter {
    private static final String TAG = "AppUpdatePresenter";
    private Context mContext;
    private ViewListCallback callback;

    public AppUpdatePresenter(Context context, ViewListCallback callback) {
        this.mContext = context;
        this.callback = callback;
    }

    /**
     * The view gets the interface's state: 10 when the check answered (the server version is
     * then stored), 8 when the token is no longer valid, -1 otherwise.
     */
    public void checkAppVersion(final int vid, int type) {
        String userId = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID);
        String token = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN);
        new AppUpdateInterface(mContext).checkVersionUpdate(AppConfig.PID, type, userId,
                CommonUtils.getAPPVersion(mContext), token == null ? "" : token, new HttpResponseEntyCallBack<String>() {
                    @Override
                    public void onResponse(int state, int sessionId, int code, String message, String entity) {
                        if (callback != null) {
                            callback.updataView(vid, state, null, null);
                        }
                    }
                });
    }

    /**
     * True when the version the server last named is newer than this app's.
     */
    public boolean isHasNewAPPVersion() {
        String serviceVersion = SharedPreferencesBles.getSharedStringData(AppConfig.mContext, SharedPreferencesBles.APP_SERVICE_VERSION);
        String localVersion = CommonUtils.getAPPVersion(mContext);
        try {
            return BaseUtils.compared(serviceVersion, localVersion);
        } catch (Exception e) {
            // a version that is not all numbers: any difference counts as newer
            return !CommonUtils.isEmtype(serviceVersion) && !serviceVersion.equals(localVersion);
        }
    }

    /**
     * Downloads the package the check named. The view gets 1 with the percent while loading,
     * 2 when done, 0 when the host does not deliver it and 3 when saving fails.
     */
    public void downloadApp(final int vid) {
        String fileName = SharedPreferencesBles.getSharedStringData(AppConfig.mContext, SharedPreferencesBles.SERVICE_APP_URL);
        if (CommonUtils.isEmtype(fileName)) {
            if (callback != null) {
                callback.updataView(vid, 0, null, null);
            }
            return;
        }
        new AppUpdateInterface(mContext).downloadApp(getApkFile().getAbsolutePath(), fileName, new HttpResponseEntyCallBack<String>() {
            @Override
            public void onResponse(int state, int sessionId, int progress, String message, String entity) {
                if (callback == null) {
                    return;
                }
                if (state == StateCode.HTTP_PROGRESS) {
                    callback.updataView(vid, 1, null, null, progress);
                } else if (state == StateCode.HTTP_REQUEST_SUCCESS) {
                    callback.updataView(vid, 2, null, null);
                } else if (state == StateCode.ERROR_FAIL) {
                    callback.updataView(vid, 0, null, null);
                } else if (state == StateCode.HTTP_LOAD_FAIL) {
                    callback.updataView(vid, 3, null, null);
                }
            }
        });
    }

    /**
     * Opens the system installer on the downloaded package.
     */
    public void installAPK() {
        File apk = getApkFile();
        if (!apk.exists()) {
            LoggerUtil.i(TAG, "installAPK: no package", "net/status.txt", false);
            return;
        }
        try {
            Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileProvider", apk);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(intent);
        } catch (Exception e) {
            LoggerUtil.i(TAG, "installAPK: " + e.getMessage(), "net/status.txt", false);
        }
    }

    private File getApkFile() {
        String name = CommonUtils.isEmtype(AppConfig.apkFileName) ? "app_update.apk" : AppConfig.apkFileName;
        return new File(FileUtils.getDownLoadPath(), name);
    }

    /**
     * Responses arriving after this call no longer reach the view.
     */
    public void onDestroy() {
        callback = null;
    }
}
