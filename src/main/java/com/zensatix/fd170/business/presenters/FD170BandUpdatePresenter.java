/*
 * Helpers for the band update package. They decide whether the stored server version is newer than
 * the stored local version, check a downloaded package's MD5 against a stored value, and copy a
 * bundled zip out of assets. Versions and MD5s are read from SharedPreferencesBles through the
 * global AppConfig.mContext, so the static methods do not need an instance. Version strings are
 * compared number by number after removing any "V" or "v".
 */
package com.zensatix.fd170.business.presenters;

import android.content.Context;
import android.util.Log;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.FileUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;
import com.zensatix.utilslibrary.tools.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FD170BandUpdatePresenter extends BasePresenter {
    private static final String TAG = "BandUpdatePresenter";
    private Context mContext;
    private ViewListCallback callback;
    private int vid;


    /**
     * Built from the download path and AppConfig.bleFileName when the presenter is created;
     * comparedBandMD5 builds the same path again for itself.
     */
    File file = new File(FileUtils.getDownLoadPath() + "/" + AppConfig.bleFileName);

    public FD170BandUpdatePresenter(Context mContext, ViewListCallback callback) {
        this.callback = callback;
        this.mContext = mContext;
    }

    public void checkBandVersionUpdate(int type, String project, int current_version, String token) {

    }

    /**
     * Reports 2L to the view only when the downloaded package exists and its MD5 matches. A
     * mismatch deletes the file inside comparedBandMD5 and reports nothing.
     */
    public void downloadBnadZip(int type) {
        if (comparedBandMD5()) {
            if (callback != null) {
                callback.updataView(type, 2L, null, null, 0);
            } else {
                Log.i(TAG, "downloadBnadZip: callback null");
            }
        }
    }

    /**
     * Both versions must be non-empty. If compared throws, for example on a non-numeric part or
     * when the local version has fewer parts, any difference between the two strings counts as a
     * new version.
     */
    public static boolean isHasNewBandVersion() {
        String serviceVersion = SharedPreferencesBles.getSharedStringData(AppConfig.mContext, SharedPreferencesBles.BLE_SERVICE_VERSION_170);
        String locationVersion = SharedPreferencesBles.getSharedStringData(AppConfig.mContext, SharedPreferencesBles.BLE_LOCATION_VERSION);
        if (serviceVersion != null && locationVersion != null && !"".equals(serviceVersion) && !"".equals(locationVersion)) {
            try {
                if (compared(serviceVersion, locationVersion)) {
                    LoggerUtil.e(TAG, "new band version ");
                    return true;
                }
            } catch (Exception e) {
                if (!locationVersion.equals(serviceVersion)) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    public static File getImgFile(Context context) {
        // Any earlier copy is deleted first, so the asset FD159.zip is always copied again.
        String filePath = FileUtils.getDownLoadPath() + "/FD159.zip";
        File file = new File(filePath);
        if (file.exists()) {
            try {
                file.delete();
            } catch (Exception e) {

            }
        }

        try (InputStream inputStream = context.getAssets().open("FD159.zip");
             FileOutputStream fileOutputStream = new FileOutputStream(filePath)) {
            byte[] buffer = new byte[100000];
            int count = 0;
            // read returns -1 at the end of the stream, which ends the copy; each pass writes only
            // the count bytes actually read.
            while ((count = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, count);
            }
            fileOutputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The File is returned even when the copy failed, so the caller may get a missing or
        // partial file.
        return new File(filePath);
    }

    /**
     * True only when the package exists and its MD5 equals the stored one. A present file that
     * fails the check, including one whose MD5 could not be computed, is deleted.
     */
    public static boolean comparedBandMD5() {
        File file = new File(FileUtils.getDownLoadPath() + "/" + AppConfig.bleFileName);
        if (file.exists()) {
            String sharedStringMD5 = SharedPreferencesBles.getSharedStringData(AppConfig.mContext, SharedPreferencesBles.BLE_OTA_MD5);
            String localFileMD5String = null;
            try {
                localFileMD5String = MD5Util.getFileMD5String(file);
                Log.i(TAG, "comparedBandMD5 localFileMD5String = " + localFileMD5String + " sharedStringMD5 = " + sharedStringMD5);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A null stored MD5 never matches, because equals is called on the computed string.
            if (localFileMD5String != null && localFileMD5String.equals(sharedStringMD5)) {
                return true;
            }
            file.delete();
            return false;
        } else {
            Log.i(TAG, "comparedBandMD5: file null");
        }


        return false;
    }

    /**
     * Walks the server version's parts. The first larger part gives true, the first smaller part
     * gives false, and equal parts continue. "v2.1.3" against "2.1.0" gives true, and equal
     * versions give false. A server version with more parts, such as "1.2.1" against "1.2", throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean compared(String serviceVersion, String locationVersion) {
        boolean isCmp = false;
        if (serviceVersion != null && !"".equals(serviceVersion) && locationVersion != null && !"".equals(locationVersion)) {
            Log.i(TAG, "compared: serviceVersion--->" + serviceVersion);
            Log.i(TAG, "compared: locationVersion--->" + locationVersion);
            String[] versions1 = serviceVersion.replace("V", "").replace("v", "").split("\\.");
            String[] versions2 = locationVersion.replace("V", "").replace("v", "").split("\\.");
            if (versions1 != null && versions2 != null) {
                for (int i = 0; i < versions1.length; i++) {
                    if (Integer.valueOf(versions1[i]) > Integer.valueOf(versions2[i])) {
                        isCmp = true;
                        break;
                    } else if (Integer.valueOf(versions1[i]).equals(Integer.valueOf(versions2[i]))) {

                    } else {
                        // A smaller server part stops the walk with false, even if later parts are
                        // larger.
                        break;
                    }
                }
            }
        }
        return isCmp;
    }

    /**
     * Clears the callback so downloadBnadZip logs a message instead of calling the view.
     */
    public void onDestroy() {
        callback = null;
    }

}
