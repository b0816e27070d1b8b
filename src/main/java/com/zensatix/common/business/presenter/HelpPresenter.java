/*
 * Sends user feedback to the server in two or three stages. Log files are uploaded first as type
 * 1, optional feedback images next as type 0, and the returned storage URLs are then passed with
 * user, device and app details to HelpInterface.uploadLogNet. Each stage starts only inside the
 * previous stage's success callback. The view hears through ViewListCallback: showLoading at the
 * start, then updataView with status 1 for success or 0 for failure, tagged with the caller's vId.
 * onDestroy clears the callback so late responses are ignored.
 */
package com.zensatix.common.business.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zensatix.common.business.interfaces.HelpInterface;
import com.zensatix.common.business.interfaces.ResourceInterface;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HelpPresenter {
    private static final String TAG = "HelpPresenter";
    private Context mContext;
    private ViewListCallback callback;

    public  HelpPresenter(Context context, ViewListCallback callback) {
        mContext = context;
        this.callback = callback;
    }

    /**
     * Submits text feedback only. No files are uploaded, so both file URLs are null and the joined
     * image string is empty.
     */
    public void uploadLog(int vId,String pId,String myMac, String os_version, String sugg,
                    String phone, String email){
        if (callback!=null){
            callback.showLoading(vId);
        }
        List<String> imagePaths = null;
        uploadLogInfo(vId, pId, myMac, os_version, sugg, phone, email, null, null, imagePaths);
    }


    /**
     * Uploads the user log and, if given, the device log. On success it reuses the same list for
     * image files built from the imageList paths, uploads those, and then calls uploadLogInfo. A
     * failed state at either upload reports status 0.
     */
    public void uploadLog(int vId, String pId, String myMac, String os_version, String sugg,
                          String phone, String email, final List<String> imageList, File logFile, final File deviceLogFile) {
        if (callback!=null){
            callback.showLoading(vId);
        }
        final File log = logFile;
        final List<File> list = new ArrayList<>();
        // The user log is always first, so its URL is read from index 0 of the result and the
        // device log's URL from index 1.
        list.add(log);
        if (deviceLogFile != null) {
            list.add(deviceLogFile);
        }
        ResourceInterface resourceInterface = new ResourceInterface(mContext);
        resourceInterface.upLoadFeedbackResource(list, 1, new HttpResponseEntyCallBack<List<String>>() {
            @Override
            public void onResponse(int state, int gid, int count, String msg, List<String> pathList) {
                if (state == StateCode.HTTP_REQUEST_SUCCESS) {
                    if (pathList != null&&pathList.size()>0) {
                        for (int i = 0; i < pathList.size(); i++) {
                            Log.i(TAG, "uploadFile: pathList--->" + pathList.get(i));
                        }
                        // The log URLs are already held in pathList, so the shared list can be
                        // cleared and refilled with the images.
                        list.clear();
                        for (int j = 0; j < imageList.size(); j++) {
                            File imageFile = new File(imageList.get(j));
                            list.add(imageFile);
                        }
                        ResourceInterface resourceInterface = new ResourceInterface(mContext);
                        resourceInterface.upLoadFeedbackResource(list, 0, new HttpResponseEntyCallBack<List<String>>() {
                            @Override
                            public void onResponse(int state, int gid, int count, String msg, List<String> imagelist) {
                                if (state == StateCode.HTTP_REQUEST_SUCCESS) {
                                    if (imagelist != null) {
                                        for (int j = 0; j < imagelist.size(); j++) {
                                            Log.i(TAG, "uploadFile: imagelist--->" + imagelist.get(j));
                                        }
                                        // Once the images are stored, the device log URL is passed
                                        // only if a device log was uploaded.
                                        if (deviceLogFile != null) {
                                            uploadLogInfo(vId, pId, myMac, os_version, sugg, phone, email, pathList.get(0), pathList.get(1), imagelist);
                                        } else {
                                            uploadLogInfo(vId, pId, myMac, os_version, sugg, phone, email, pathList.get(0), null, imagelist);
                                        }
                                    }
                                } else {
                                    Log.i(TAG, "uploadFile: imagelist is null");
                                    if (callback != null) {
                                        callback.updataView(vId, 0, null, null);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    Log.i(TAG, "uploadFile: path is null");
                    if (callback != null) {
                        callback.updataView(vId, 0, null, null);
                    }
                }
            }
        });
    }

    /**
     * Works like the image variant but stops after the log upload: uploadLogInfo receives the log
     * URLs and no images.
     */
    public void uploadLog(int vId, final String pId, String myMac, String os_version, String sugg,
                          String phone, String email, File logFile, File deviceLogFile) {
        if (callback!=null){
            callback.showLoading(vId);
        }
        final File log = logFile;
        final File deviceLog = deviceLogFile;
        //Type 1是日志, 0是图片
        // 用于接口上传日志和反馈照片，需要先上传文件, 再请求接口
        final List<File> list = new ArrayList<>();
        list.add(log);
        if (deviceLog != null) {
            list.add(deviceLog);
        }
        ResourceInterface resourceInterface = new ResourceInterface(mContext);
        resourceInterface.upLoadFeedbackResource(list, 1, new HttpResponseEntyCallBack<List<String>>() {
            @Override
            public void onResponse(int state, int gid, int count, String msg, List<String> pathList) {
                if (state == StateCode.HTTP_REQUEST_SUCCESS) {
                    if (pathList != null&&pathList.size()>0) {
                        for (int i = 0; i < pathList.size(); i++) {
                            Log.i(TAG, "uploadFile: pathList--->" + pathList.get(i));
                        }
                        if (deviceLog != null) {
                            uploadLogInfo(vId, pId,  myMac, os_version, sugg, phone, email, pathList.get(0), pathList.get(1), null);
                        } else {
                            uploadLogInfo(vId, pId,  myMac, os_version, sugg, phone, email, pathList.get(0), null, null);
                        }
                    }
                } else {
                    Log.i(TAG, "uploadFile: path is null");
                    if (callback != null) {
                        callback.updataView(vId, 0, null, null);
                    }
                }
            }
        });
    }

    /**
     * Gathers the fields the feedback request needs and sends it. The response state maps to
     * updataView status 1 for success and 0 otherwise, with extra always 0.
     */
    public void uploadLogInfo(final int vId, String pId, String myMac, String os_version, String sugg,
                              String phone, String email, String userFileUrl, String deviceFileUrl, List<String> imagelist) {
        String userId = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID);
        String mApp_version = AppConfig.versionName;
        // Example: versionName 2.1.0 becomes V2.1.0, and a null name becomes the empty string.
        mApp_version = addV(mApp_version) == null ? "" : addV(mApp_version);
        String mEntity_version;
        // The MAC FF:FF:FF:FF:FF:FF, or a missing stored device version, reports V0.0.0 instead of
        // the saved device firmware version.
        if (!myMac.equals("FF:FF:FF:FF:FF:FF") && SharedPreferencesBles.getSharedStringData(AppConfig.mContext, SharedPreferencesBles.BLE_LOCATION_VERSION) != null) {
            mEntity_version = SharedPreferencesBles.getSharedStringData(AppConfig.mContext, SharedPreferencesBles.BLE_LOCATION_VERSION);
        } else {
            mEntity_version = "V0.0.0";
        }
        StringBuffer imageUrls = new StringBuffer();
        imageUrls.append("");
        // Joins the image URLs with commas and no trailing comma, so [a, b, c] gives a,b,c. A null
        // or empty list leaves the empty string.
        if (imagelist != null && imagelist.size() > 0) {
            String[] split = new String[imagelist.size()];
            for (int i = 0; i < imagelist.size(); i++) {
                split[i] = imagelist.get(i);
                if (imagelist.size() > 0) {
                    imageUrls.append(split[i]);
                }
                if (i < imagelist.size() - 1) {
                    imageUrls.append(",");
                }
            }
        }
        Log.i(TAG, "uploadLogInfo: " + imageUrls.toString());
        userFileUrl = userFileUrl != null ? userFileUrl : null;
        deviceFileUrl = deviceFileUrl != null ? deviceFileUrl : null;


        // The platform value is fixed for this client.
        String platform = "Android";

        HelpInterface helpInterface = new HelpInterface(mContext);
        helpInterface.uploadLogNet(pId, userId, myMac, os_version, mApp_version, mEntity_version,
                email, platform, sugg, imageUrls.toString(), userFileUrl, deviceFileUrl, new HttpResponseEntyCallBack<String>() {
            @Override
            public void onResponse(int state, int gid, int count, String msg, String info) {
                Log.i(TAG, "uploadLogInfo: stateCode--->" + state);
                Integer extra = 0;
                if (state == StateCode.HTTP_REQUEST_SUCCESS) {
                    if (callback != null) {
                        callback.updataView(vId, 1, null, null, extra);
                    }
                } else {
                    if (callback != null) {
                        callback.updataView(vId, 0, null, null, extra);
                    }
                }
            }
        });
    }

    /**
     * Prefixes V unless the string already starts with V or v; null and empty strings come back
     * unchanged. Example: 1.4 gives V1.4, while v1.4 stays v1.4.
     */
    private String addV(String version_location) {
        if (!TextUtils.isEmpty(version_location)&&!version_location.startsWith("V")&&!version_location.startsWith("v")) {
            return "V"+version_location;
        }
        return version_location;
    }

    /**
     * The handlers check for null before reporting, so no view update is sent after this.
     */
    public void onDestroy(){
        this.callback = null;
    }

}
