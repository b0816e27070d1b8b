/*
 * Drives firmware and resource-package updates for a band. It asks the server whether a firmware
 * update exists, downloads the firmware zip or per-type resource files, and reports each step to a
 * ViewListCallback as a status number tagged with the caller's view id. Static helpers compare
 * stored server and device versions, check the downloaded firmware by MD5, and copy a bundled zip
 * out of assets. repCInfo and rep008CInfo parse a stored JSON array of resource packages and pick
 * the entries to install. Most state lives in shared preferences; the instance holds only the
 * context, the callback and the type-to-file-name map, and onDestroy detaches the callback.
 */
package com.zensatix.common.business.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.common.BasePresenter;
import com.zensatix.common.business.entity.BandInfo;
import com.zensatix.common.business.interfaces.FDBandUpdateInterface;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.FileUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;
import com.zensatix.utilslibrary.tools.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FDBandUpdatePresenter extends BasePresenter {
    private static final String TAG = "FDBandUpdatePresenter";

    /**
     * Resource package type keys. They match the "pkgtype" values read in repCInfo and are the
     * keys of fileMap.
     */
    public static final String appDIC = "appDIC";
    public static final String appGPS = "appGPS";
    public static final String appImage = "appImage";
    public static final String appNFC = "appNFC";
    public static final String appWatch = "appWatch";
    public static final String appTP = "appTP";
    public static final String appFont = "appFont";

    /**
     * File names that each resource type is saved under in the download directory, paired with the
     * keys above by initData.
     */
    public static final String appDICName = "dic.bin";
    public static final String appGPSName = "gps.bin";
    public static final String appImageName = "image.bin";
    public static final String appNFCName = "nfc.bin";
    public static final String appSysWatchName = "watch.bin";
    public static final String appTPName = "tp.bin";
    public static final String appFontName = "font.bin";


    private Context mContext;
    private ViewListCallback callback;
    /**
     * Maps a package type key to its download file name, and downloadResZip rejects any type not
     * in it. The constructor fills it, and setFileMap can replace it.
     */
    private Map<String,String> fileMap ;

    public Map<String, String> getFileMap() {
        return fileMap;
    }

    public void setFileMap(Map<String, String> fileMap) {
        this.fileMap = fileMap;
    }

    public FDBandUpdatePresenter(Context context, ViewListCallback callback) {
        this.callback = callback;
        mContext = context;
        // The map is built once per instance, and getFileMap returns this same object, so edits
        // made through it are seen by downloadResZip.
        fileMap = initData();
    }


    /**
     * Builds the default mapping with one entry per type key, e.g. appGPS to gps.bin.
     */
    private Map initData() {
        Map<String,String> dataMap = new HashMap<>();
        dataMap.put(appDIC,appDICName);
        dataMap.put(appGPS,appGPSName);
        dataMap.put(appImage,appImageName);
        dataMap.put(appNFC,appNFCName);
        dataMap.put(appWatch,appSysWatchName);
        dataMap.put(appTP,appTPName);
        dataMap.put(appFont,appFontName);
        return  dataMap;
    }



    /**
     * 检查版本
     */
    public void checkBandVersionUpdate(final int vid, String ble_name, String ota_id, int code, String md5, int type) {
        FDBandUpdateInterface fdUpdateInterface = new FDBandUpdateInterface(mContext);
        fdUpdateInterface.checkBandVersionUpdate(ble_name, ota_id, code, md5, type, new HttpResponseEntyCallBack<String>() {
            @Override
            public void onResponse(int state, int gid, int count, String msg, String data) {
                // Only two server states are mapped: success reports status 1 with the count from
                // the response, and ERROR_FAIL reports 0. Any other state is ignored, and nothing
                // is sent once onDestroy has cleared the callback.
                if (callback != null) {
                    if (state == StateCode.HTTP_REQUEST_SUCCESS) {
                        callback.updataView(vid, 1, null, null, count);//升级
                    } else if (state == StateCode.ERROR_FAIL) {
                        callback.updataView(vid, 0, null, null, 0);//不升级
                    }
                }
            }
        });
    }


    /**
     * Downloads the firmware zip into receiveFile unless a verified copy is already present.
     * Status numbers sent: 1 with the progress count, 0 on ERROR_FAIL, 2 when done, 3 on
     * HTTP_LOAD_FAIL.
     */
    public void downloadBnadZip(final int vid, File receiveFile, int count) {
        // The firmware URL comes from preferences, not from the caller, and it is read even when
        // the MD5 check below means no download follows.
        String band_url = SharedPreferencesBles.getSharedStringData(mContext, SharedPreferencesBles.SERVICE_BAND_URL);
        // The MD5 check looks at the file named by AppConfig.bleFileName in the download
        // directory, not at receiveFile. A match skips the network and reports 2 at once, while a
        // mismatch deletes that file before downloading.
        if (comparedBandMD5()) {
            if (callback != null) {
                callback.updataView(vid, 2, null, null, 0);//下载完成
            } else {
                Log.i(TAG, "downloadBnadZip: callback null");
            }
            return;
        }

        FDBandUpdateInterface mInterface = new FDBandUpdateInterface(mContext);
        mInterface.downloadBnadZip(receiveFile, band_url, new HttpResponseEntyCallBack<String>() {
            @Override
            public void onResponse(int state, int gid, int count, String msg, String data) {
                if (callback != null) {
                    if (state == StateCode.HTTP_PROGRESS) {
                        callback.updataView(vid, 1, null, null, count);//下载中
                    } else if (state == StateCode.ERROR_FAIL) {
                        callback.updataView(vid, 0, null, null, 0);//下载失败
                    } else if (state == StateCode.HTTP_REQUEST_SUCCESS) {
                        callback.updataView(vid, 2, null, null, 0);//下载完成
                    } else if (state == StateCode.HTTP_LOAD_FAIL) {
                        callback.updataView(vid, 3, null, null, 0);//下载错误
                    }

                }
            }
        });
    }

    /**
     * Downloads one resource package: type selects the file name from fileMap, the file goes into
     * the download directory, and progress uses the same status numbers as downloadBnadZip. A null
     * map or unknown type reports 4 and starts nothing. Example: type appFont is saved as font.bin
     * in the download path.
     */
    public void downloadResZip(final int vid,String type, String url) {

        Log.e(TAG, "downloadResZip: type--->"+type );

        if(fileMap == null || !fileMap.containsKey(type)){
            callback.updataView(vid, 4, null, null, 0);//下载错误
            return;
        }

        String fileName = fileMap.get(type);
        Log.e(TAG, "downloadResZip: fileName--->"+fileName );

        // The path is fixed per type, so a later download of the same type writes to the same
        // file.
        final String bound_file = FileUtils.getDownLoadPath() + "/" + fileName ;
        File receiveFile = new File(bound_file);

        FDBandUpdateInterface mInterface = new FDBandUpdateInterface(mContext);
        mInterface.downloadBnadZip(receiveFile, url, new HttpResponseEntyCallBack<String>() {
            @Override
            public void onResponse(int state, int gid, int count, String msg, String data) {
                if (callback != null) {
                    if (state == StateCode.HTTP_PROGRESS) {
                        callback.updataView(vid, 1, null, null, count);//下载中
                    } else if (state == StateCode.ERROR_FAIL) {
                        callback.updataView(vid, 0, null, null, 0);//下载失败
                    } else if (state == StateCode.HTTP_REQUEST_SUCCESS) {
                        callback.updataView(vid, 2, null, null, 0);//下载完成
                    } else if (state == StateCode.HTTP_LOAD_FAIL) {
                        callback.updataView(vid, 3, null, null, 0);//下载错误
                    }
                }
            }
        });
    }
    /**
     * 判断时候可以升级
     */
    public static boolean isHasNewBandVersion() {
        // An update is offered only when both the server version for this device type and the
        // stored device version are non-empty.
        String serviceVersion = getDeviceTypeServerVersion();
        String mDeviceVersion = SharedPreferencesBles.getSharedStringData(AppConfig.mContext, SharedPreferencesBles.BLE_LOCATION_VERSION);
        if (serviceVersion == null || mDeviceVersion == null || "".equals(serviceVersion) || "".equals(mDeviceVersion)) {
            return false;
        }
        try {
            // BaseUtils.compared decides the ordering. If it throws, the catch treats any
            // difference between the two strings as a new version, so only equal strings give
            // false.
            if (BaseUtils.compared(serviceVersion, mDeviceVersion)) {
                LoggerUtil.e(TAG, "new band version ");
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            if (!mDeviceVersion.equals(serviceVersion)) {
                return true;
            }
        }
        return false;
    }


    /**
     * zip 打包存放地址
     */
    public static File getImgFile(Context mContext) {

        // Deletes any previous copy first so the bundled asset is copied fresh each time. On
        // IOException the returned File may be missing.
        String bound_file = FileUtils.getDownLoadPath() + "/" + "FD159.zip";

        File receiveFile = new File(bound_file);
        if (receiveFile.exists()) {
            try {
                receiveFile.delete();
            } catch (Exception e) {
            }
        }
        InputStream assetsBinInput = null;
        FileOutputStream fosBin = null;
        // Copies FD159.zip from the app assets in 100000-byte chunks. read returns -1 at end of
        // stream, which ends the loop.
        try {
            assetsBinInput = mContext.getAssets().open("FD159.zip");
            fosBin = new FileOutputStream(bound_file);
            byte[] buffer = new byte[100000];// 接收的buffer
            int count = 0;// 接收的字节数
            while ((count = assetsBinInput.read(buffer)) > 0) {
                fosBin.write(buffer, 0, count);
            }
            // Streams are closed and set to null on success so the finally block does not close
            // them a second time.
            fosBin.close();
            fosBin = null;
            assetsBinInput.close();
            assetsBinInput = null;
        } catch (IOException e) {
            e.printStackTrace();
            closeQuietly(fosBin);
            fosBin = null;
            receiveFile.delete();
        } finally {
            closeQuietly(fosBin);
            closeQuietly(assetsBinInput);
        }
        // Returns a fresh File for the same path in either case.
        return new File(bound_file);
    }

    /**
     * Closes a stream if present and logs instead of throwing, so cleanup in catch and finally
     * cannot replace the first error with a new one.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取手环升级zip MD5
     */
    public static boolean comparedBandMD5() {
        // Checks the firmware zip named by AppConfig.bleFileName against the MD5 saved under
        // BLE_OTA_MD5. It returns true only when the file exists and the hashes are equal. A
        // mismatch, or an IOException while hashing (which leaves the hash null), deletes the file
        // and returns false. A missing file returns false and nothing is touched.
        File receiveFile = new File(FileUtils.getDownLoadPath() + "/" + AppConfig.bleFileName);
        if (receiveFile.exists()) {
            String sharedStringMD5 = SharedPreferencesBles.getSharedStringData(AppConfig.mContext, SharedPreferencesBles.BLE_OTA_MD5);
            String localFileMD5String = null;
            try {
                localFileMD5String = MD5Util.getFileMD5String(receiveFile);
                Log.i(TAG, "comparedBandMD5 localFileMD5String = " + localFileMD5String + " sharedStringMD5 = " + sharedStringMD5);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (localFileMD5String != null && localFileMD5String.equals(sharedStringMD5)) {
                return true;
            } else {
                receiveFile.delete();
            }
        } else {
            Log.i(TAG, "comparedBandMD5: file null");
        }
        return false;
    }

    /**
     * 按设备类型获取服务器固件版本
     */
    public static String getDeviceTypeServerVersion() {
        // The saved BLE name selects which per-model preference holds the server version. The
        // checks run in order and the first match wins.
        String bleName = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME);
        if (!TextUtils.isEmpty(bleName)) {
            if (BaseUtils.checkISZY008BleName(bleName)) {
                return SharedPreferencesBles.getSharedStringData(AppConfig.mContext, SharedPreferencesBles.BLE_SERVICE_VERSION_008);
            } else if (BaseUtils.checkIsZY025BleName(bleName)) {
                return SharedPreferencesBles.getSharedStringData(AppConfig.mContext, SharedPreferencesBles.BLE_SERVICE_VERSION_025);
            } else if (BaseUtils.checkISFD170BleName(bleName)) {
                return SharedPreferencesBles.getSharedStringData(AppConfig.mContext, SharedPreferencesBles.BLE_SERVICE_VERSION_170);
            } else if (BaseUtils.checkISZY016BleName(bleName)) {
                return SharedPreferencesBles.getSharedStringData(AppConfig.mContext, SharedPreferencesBles.BLE_SERVICE_VERSION_016);
            } else if (BaseUtils.checkISFD178BleName(bleName)) {
                return SharedPreferencesBles.getSharedStringData(AppConfig.mContext, SharedPreferencesBles.BLE_SERVICE_VERSION_178);
            } else if (BaseUtils.checkISZY017BleName(bleName)) {
                return SharedPreferencesBles.getSharedStringData(AppConfig.mContext, SharedPreferencesBles.BLE_SERVICE_VERSION_017);
            } else if (BaseUtils.checkISZY023BleName(bleName)) {
                return SharedPreferencesBles.getSharedStringData(AppConfig.mContext, SharedPreferencesBles.BLE_SERVICE_VERSION_023);
            }
        }
        // An empty name, or a name matching no model, falls back to this fixed version string,
        // which isHasNewBandVersion then compares like any other.
        return "0.0.2";
    }

    /**
     * Returns the resource packages that need updating. Each JSON entry's version is compared with
     * the locally stored version for its pkgtype, and the entry is kept only when
     * BaseUtils.compared returns true; entries with an unknown pkgtype are dropped. Returns null
     * when no response is stored, and the list built so far if JSON parsing fails partway.
     */
    public List<BandInfo> repCInfo() {
        List<BandInfo> bandInftList = null;
        String resResponse = null;
        String tp_location_version = null;
        String nfc_location_version = null;
        String gps_location_version = null;
        String font_location_version = null;
        String dictionary_location_version = null;
        String watch_location_version = null;
        String image_location_version = null;
        try {
            resResponse = SharedPreferencesBles.getSharedStringData(AppConfig.mContext, SharedPreferencesBles.BLE_OTA_RES_RESPONSE);
            tp_location_version = SharedPreferencesBles.getSharedStringData(AppConfig.mContext, SharedPreferencesBles.TP_LOCATION_VERSION);
            nfc_location_version = SharedPreferencesBles.getSharedStringData(AppConfig.mContext, SharedPreferencesBles.NFC_LOCATION_VERSION);
            gps_location_version = SharedPreferencesBles.getSharedStringData(AppConfig.mContext, SharedPreferencesBles.GPS_LOCATION_VERSION);
            font_location_version = SharedPreferencesBles.getSharedStringData(AppConfig.mContext, SharedPreferencesBles.FONT_LOCATION_VERSION);
            dictionary_location_version = SharedPreferencesBles.getSharedStringData(AppConfig.mContext, SharedPreferencesBles.DICTIONARY_LOCATION_VERSION);
            watch_location_version = SharedPreferencesBles.getSharedStringData(AppConfig.mContext, SharedPreferencesBles.WATCH_LOCATION_VERSION);
            image_location_version = SharedPreferencesBles.getSharedStringData(AppConfig.mContext, SharedPreferencesBles.IMAGE_LOCATION_VERSION);


            Log.i(TAG, "repCInfo: tp_location_version--->" + tp_location_version);
            Log.i(TAG, "repCInfo: nfc_location_version--->" + nfc_location_version);
            Log.i(TAG, "repCInfo: gps_location_version--->" + gps_location_version);
            Log.i(TAG, "repCInfo: font_location_version--->" + font_location_version);
            Log.i(TAG, "repCInfo: watch_location_version--->" + watch_location_version);
            Log.i(TAG, "repCInfo: dictionary_location_version--->" + dictionary_location_version);
            Log.i(TAG, "repCInfo: image_location_version--->" + image_location_version);

            // Example: the array [{"pkgtype":"appTP","version":"1.2"}] with a stored TP version of
            // 1.1 yields one entry if compared returns true for 1.2 against 1.1.
            if (!CommonUtils.isEmtype(resResponse)) {
                Log.i(TAG, "repCInfo: resResponse--->" + resResponse);
                bandInftList = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(resResponse);
                for (int i = 0; i < jsonArray.length(); i++) {
                    BandInfo bandInfo = new BandInfo();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String url = jsonObject.optString("url");
                    bandInfo.setUrl(url);
                    String pkgtype = jsonObject.optString("pkgtype");
                    bandInfo.setPkgtype(pkgtype);
                    String version = jsonObject.optString("version");
                    bandInfo.setVersion(version);
                    String md5 = jsonObject.optString("md5");
                    bandInfo.setMd5(md5);
                    // Every parsed entry starts with status 0.
                    bandInfo.setStatus(0);
                    Log.e(TAG, "repCInfo: bandInfo--->" + bandInfo);

                    // Each branch tests pkgtype first, so an entry is compared only with the local
                    // version stored for its own type.
                    if ("appTP".equals(pkgtype) && BaseUtils.compared(version, tp_location_version)) {
                        bandInftList.add(bandInfo);
                    } else if ("appNFC".equals(pkgtype) && BaseUtils.compared(version, nfc_location_version)) {
                        bandInftList.add(bandInfo);
                    } else if ("appGPS".equals(pkgtype) && BaseUtils.compared(version, gps_location_version)) {
                        bandInftList.add(bandInfo);
                    } else if ("appFont".equals(pkgtype) && BaseUtils.compared(version, font_location_version)) {
                        bandInftList.add(bandInfo);
                    } else if ("appDIC".equals(pkgtype) && BaseUtils.compared(version, dictionary_location_version)) {
                        bandInftList.add(bandInfo);
                    } else if ("appWatch".equals(pkgtype) && BaseUtils.compared(version, watch_location_version)) {
                        bandInftList.add(bandInfo);
                    } else if ("appImage".equals(pkgtype) && BaseUtils.compared(version, image_location_version)) {
                        bandInftList.add(bandInfo);
                    }
                }
            } else {
                Log.i(TAG, "repCInfo: resResponse null");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bandInftList;
    }

    /**
     * 仅更新触摸
     */
    public BandInfo rep008CInfo() {
        BandInfo bandInfo = null;
        String resResponse = null;
        String tp_location_version = null;
        try {
            resResponse = SharedPreferencesBles.getSharedStringData(AppConfig.mContext, SharedPreferencesBles.BLE_OTA_RES_RESPONSE);
            tp_location_version = SharedPreferencesBles.getSharedStringData(AppConfig.mContext, SharedPreferencesBles.TP_LOCATION_VERSION);
            Log.i(TAG, "repCInfo: tp_location_version--->" + tp_location_version);
            if (!CommonUtils.isEmtype(resResponse)) {
                Log.i(TAG, "repCInfo: resResponse--->" + resResponse);
                JSONArray jsonArray = new JSONArray(resResponse);
                for (int i = 0; i < jsonArray.length(); i++) {
                    bandInfo = new BandInfo();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String url = jsonObject.optString("url");
                    bandInfo.setUrl(url);
                    String pkgtype = jsonObject.optString("pkgtype");
                    bandInfo.setPkgtype(pkgtype);
                    String version = jsonObject.optString("version");
                    bandInfo.setVersion(version);
                    String md5 = jsonObject.optString("md5");
                    bandInfo.setMd5(md5);
                    bandInfo.setStatus(0);
                    Log.e(TAG, "repCInfo: bandInfo--->" + bandInfo);

                    // Entries are read in array order, so when there are several appTP entries
                    // only the first is returned.
                    if ("appTP".equals(pkgtype)) {
                        return bandInfo;
                    }
                }
            } else {
                Log.i(TAG, "repCInfo: resResponse null");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Clears the callback so responses that arrive after the view is gone are dropped by the null
     * checks in the handlers.
     */
    public void onDestroy() {
        this.callback = null;
    }

    /**
     * 获得今天结束时间
     */
    public long initTodayEndTime() {
        // Adds 86399 to local midnight of today in seconds, which gives the last second of the
        // day. Milliseconds are not reset, but the division by 1000 truncates them away. Example:
        // a midnight of 1,000,000 s returns 1,086,399.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return (calendar.getTime().getTime() / 1000 + 24 * 60 * 60 - 1);
    }
}
