/*
 * Uploads two kinds of log files through chains of asynchronous OkHttp calls, each request
 * carrying AES-encrypted JSON in a "params" field. For app logs, getAPPLogFile picks files in the
 * upload folder whose name prefix is a second timestamp before today's midnight, postLogFile sends
 * them in one multipart request and queues the returned URLs in mFileUrlBeanList, and postLogMsg
 * reports the queue head to the log center, deleting the local file and moving on after each
 * success. For band logs, getBandLog pairs raw files with same-named parsed files in mBandUrlList,
 * postBandLogFile uploads one pair per request into mBandUploadUrlList, and once no pairs are left
 * postBandLogUrl reports them one by one and tells the callback. The lists live on the singleton
 * and are changed from OkHttp callback threads, so a chain must be started through these entry
 * methods in that order.
 */
package com.zensatix.common.fendalog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.common.R;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.fendalog.entity.BandFileUrlBean;
import com.zensatix.common.fendalog.entity.FileUrlBean;
import com.zensatix.common.net.tool.AESUtils;
import com.zensatix.common.net.tool.TokenInterceptor;
import com.zensatix.common.net.tool.UrlManage;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.FDTimeUtil;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FDUploadLog {

    private static final String TAG = "UploadLog";

    /**
     * The single shared instance; every chain keeps its queues on it.
     */
    private static FDUploadLog uploadLog;

    /**
     * Read when the instance is built, so AppConfig.mContext must be set before the first
     * getInstance call.
     */
    public String mBasePath = AppConfig.mContext.getExternalFilesDir("").getPath();

    /**
     * Folder scanned by getAPPLogFile; postLogMsg deletes reported files from here by name.
     */
    public String filePath = mBasePath + "/upload/";
    public String bandfilePath_1 = mBasePath + "/log/";
    public String bandfilePath_2 = mBasePath + "/parseLog/";

    /**
     * Queue of uploaded app files waiting to be reported; the head is sent and removed on success.
     */
    private List<FileUrlBean> mFileUrlBeanList = new ArrayList<>();
    /**
     * Band file pairs still to upload, filled by getBandLog; the head is removed after each upload
     * returns its URLs.
     */
    private List<BandFileUrlBean> mBandUrlList = new ArrayList<>();

    /**
     * Holds the files of the current band pair: the bin file at index 0, the parsed file, when
     * there is one, at index 1.
     */
    private List<File> mBandFileList = new ArrayList<>();

    /**
     * Notified only from postBandLogUrl, with FDLogId.UPLOAD_LOG_BAND; may be null, which skips
     * notification.
     */
    private ViewListCallback callback;
    /**
     * Uploaded pairs with server URLs waiting to be reported; no method here clears it, so entries
     * left after a failed report are still at its head on the next run.
     */
    private List<BandFileUrlBean> mBandUploadUrlList = new ArrayList<>();


    /**
     * Creates the instance on first call; later calls return the same object and its lists.
     */
    public static FDUploadLog getInstance() {
        if (uploadLog == null) {
            synchronized (FDUploadLog.class) {
                if (uploadLog == null) {
                    uploadLog = new FDUploadLog();
                }
            }
        }
        return uploadLog;
    }

    public void setLogListener(ViewListCallback viewListCallback) {
        // Replaces any earlier listener; passing null stops the upload notifications.
        this.callback = viewListCallback;
    }

    /**
     * Todo APP日志更新
     */
    public void postLogFile(Context mContext, final int type, final List<File> listFile) {
        // Drops URLs from an earlier batch so the reporting chain starts only with this batch.
        mFileUrlBeanList.clear();

        // A new client per call, whose interceptor is built with the token stored at this moment.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN)))
                .build();

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("appid", AppConfig.PID);
            jsonObject.put("userid", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID));
            jsonObject.put("platformid", "FDHP001");
            jsonObject.put("type", "1");
            String json = jsonObject.toString();
            Log.i(TAG, "upLoadResource: json--->" + json);

            // Encrypts the JSON with key and IV from string resources; the result is sent as the
            // "params" part.
            String aes = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY),
                    mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());

            //create RequestBody instance from file
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            String fileUrl = "";

            // i numbers the form parts file[0], file[1], ... in list order, and listFile.get(i) is
            // the same file as the loop variable.
            int i = 0;
            for (File file : listFile) {
                fileUrl = file.getName();
                // Takes the text after the first dot, e.g. "1234_test.log" gives "log" and media
                // type "file/log", while "a.b.log" gives "b.log"; a name with no dot gives the
                // whole name, since indexOf returns -1.
                String suffix = fileUrl.substring(fileUrl.indexOf(".") + 1);
                builder.addFormDataPart("file[" + i + "]", fileUrl,
                        RequestBody.create(MediaType.parse("file/" + suffix), listFile.get(i)));
                i++;
            }
            builder.addFormDataPart("params", aes);
            builder.addFormDataPart("token", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN));
            RequestBody requestBody = builder.build();
            String url = UrlManage.getCommonHost(mContext, R.string.http_upload_resouce);
            Log.i(TAG, "upLoadResource: url--->" + url);

            Call call = okHttpClient.newCall(new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")//设置默认头请求
                    .addHeader("Content-Type", "multipart/form-data")
                    .post(requestBody)
                    .build());

            // Asynchronous: postLogFile returns at once and the response is handled on an OkHttp
            // background thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Failure is only logged; the files stay in the folder, so the next
                    // getAPPLogFile scan sends them again.
                    Log.e(TAG, "upLoadResource: onFailure--->" + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once, so it is kept in resp for all parsing below.
                    String resp = response.body().string();
                    Log.e(TAG, "upLoadResource:resp--->" + resp);

                    try {
                        JSONObject respObject = new JSONObject(resp);
                        int retcode = respObject.optInt("retcode");

                        String retstring = respObject.optString("retstring");
                        // retstring holds a second JSON document as text, which carries the "data"
                        // array of uploaded file URLs.
                        JSONObject retObject = new JSONObject(retstring);

                        JSONArray dataArray = retObject.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject photoJson = dataArray.getJSONObject(i);
                            String urlStr = photoJson.getString("url");
                            // Worked example: a url ending "files/1234_test.log" gives fileStr
                            // "1234_test.log", timeStr "1234" and trace name "test", which
                            // FDLogId.getCode turns into "10000".
                            String str = urlStr.substring(urlStr.indexOf("files/"));
                            String fileStr = str.substring(str.indexOf("/") + 1);
                            String timeStr = fileStr.substring(0, fileStr.indexOf("_"));
                            String traceidStr = fileStr.substring(fileStr.indexOf("_") + 1, fileStr.indexOf("."));

                            // Todo 读取服务返回的 文件地址、文件名字、traceID
                            FileUrlBean fileUrlBean = new FileUrlBean();
                            // postLogMsg deletes filePath plus this name, so the local file is
                            // removed only when the server keeps the uploaded file's name.
                            fileUrlBean.setFileName(fileStr);
                            fileUrlBean.setUrl(urlStr);
                            fileUrlBean.setTime(timeStr);
                            fileUrlBean.setTraceid(FDLogId.getCode(traceidStr));

                            mFileUrlBeanList.add(fileUrlBean);
                        }

                        // Toto 获取 文件地址后，上传到 日志中心
                        postLogMsg(mContext, mFileUrlBeanList.get(0));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Reports one uploaded app file to the log center as a form field "params" holding encrypted
     * JSON. On retcode 200100 it deletes the local file, removes the bean and calls itself for the
     * new head; any other code or a network failure stops the chain and leaves the remaining beans
     * queued until the next clear.
     */
    public void postLogMsg(Context mContext, FileUrlBean fileUrlBean) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN)))
                .build();

        JSONObject jsonObject = new JSONObject();
        try {
            //create RequestBody instance from file
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

            jsonObject.put("platformid", "FDHP001");
            jsonObject.put("appid", AppConfig.PID);
            jsonObject.put("userid", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID));
            jsonObject.put("projectid", "23347");
            jsonObject.put("traceid", fileUrlBean.getTraceid());
            jsonObject.put("eventcode", "10010");
            jsonObject.put("description", "测试数据");
            jsonObject.put("mac", SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_MAC));
            jsonObject.put("device_ver", "ver1");
            jsonObject.put("module", "10010");
            jsonObject.put("file", fileUrlBean.getUrl());
            jsonObject.put("user", "10086");
            jsonObject.put("debug", "APP");
            jsonObject.put("time", fileUrlBean.getTime());

            String json = jsonObject.toString();
            Log.i(TAG, "uploadLog: json--->" + json);
            String aes = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY),
                    mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            Log.i(TAG, "uploadLogNet: asd--->" + aes);
            builder.addFormDataPart("params", aes);
            String url = UrlManage.getUpLoadLogUrl(mContext, R.string.app_log);
            Log.i(TAG, "uploadLog: url--->" + url);

            // The log center gets a plain form body whose only field is the encrypted JSON.
            FormBody body = new FormBody.Builder()
                    .add("params", aes)
                    .build();

            Call call = okHttpClient.newCall(new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")//设置默认头请求
                    .post(body)
                    .build());

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.e(TAG, "uploadLog-onFailure: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.e(TAG, "++++++++++>");
                    LoggerUtil.e(TAG, "uploadLog-onResponse: resp--->" + resp);

                    try {
                        JSONObject respObject = new JSONObject(resp);
                        int retcode = respObject.optInt("retcode");

                        // Only this code counts as success; anything else leaves the local file
                        // and the queue as they are.
                        if (retcode == 200100) {
                            LoggerUtil.e(TAG, "日志文件信息上传成功：" + fileUrlBean.getFileName() + " 跟踪ID：" + fileUrlBean.getTraceid(),
                                    "net/uploadLog.txt", false);

                            //提交完日志信息上传服务，删除本地文件
                            File localDeteleFile = new File(filePath + fileUrlBean.getFileName());
                            // The existence check lets an already removed file pass without error.
                            if (localDeteleFile.exists()) {
                                localDeteleFile.delete();
                            }
                            LoggerUtil.e(TAG, "删除本地日志文件：" + fileUrlBean.getFileName(),
                                    "net/uploadLog.txt", false);

                            // Removing the bean first makes the next get(0) return a different
                            // entry, so the chain advances.
                            mFileUrlBeanList.remove(fileUrlBean);

                            if (mFileUrlBeanList.size() > 0) {
                                // Not deep recursion: each call only enqueues a request and
                                // returns, and the next step runs in its callback.
                                postLogMsg(mContext, mFileUrlBeanList.get(0));
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Todo 包含有昨天日志 文件上传到服务器， 然后把当前文件地址、文件名字、traceID上传给 日志中心
     * @param mContext
     */
    public void getAPPLogFile(Context mContext) {
        mFileUrlBeanList.clear();
        List<File> listLog = new ArrayList<>();

        // Uses the singleton's filePath, which is this object's field when the method is called on
        // the instance.
        File logFile[] = new File(FDUploadLog.getInstance().filePath).listFiles();
        if (logFile != null) {
            for (File file : logFile) {
                // The name must start with a number followed by "_", e.g. "1234_crash.log" gives
                // 1234; a name with no underscore or a non-numeric prefix throws here and ends the
                // scan.
                String time = file.getName().substring(0, file.getName().indexOf("_"));
                // The prefix is compared as seconds with today's midnight, so only files stamped
                // before today are sent and today's file keeps growing locally.
                if (Long.parseLong(time) < FDTimeUtil.getZeroClockTimestamp(System.currentTimeMillis(), FDTimeUtil.SECOND)) {
                    listLog.add(file);
                }
            }
        }

        // With no old files no request is made and the queue stays empty.
        if (listLog.size() > 0) {
            postLogFile(mContext, 1, listLog);
        }
    }


    /**
     * Todo 获取 阿尔法手环里面的日志文件
     * @param mContext  Context
     * @param path_1   原始数据 存放路径
     * @param path_2  解析数据 存放路径
     * @return
     */
    public List getBandLog(Context mContext, String path_1, String path_2) {
        // Starts a fresh pairing; an upload chain still running from earlier shares this same
        // list.
        mBandUrlList.clear();

        File[] fileBins = new File(path_1).listFiles();
        if (fileBins != null) {
            // Every file in the raw folder becomes one pair, with its parsed file unset for now.
            for (File file : fileBins) {
                BandFileUrlBean bandFileUrlBean = new BandFileUrlBean();
                bandFileUrlBean.setBinfile(file);
                mBandUrlList.add(bandFileUrlBean);
            }
            if (mBandUrlList.size() > 0) {
                // The parsed folder is read only when the raw folder holds at least one file.
                File[] files = new File(path_2).listFiles();
                if (files != null) {
                    for (int i = 0; i < mBandUrlList.size(); i++) {
                        for (File file : files) {
                            // Pairs by identical file name, e.g. "a.bin" in both folders; a raw
                            // file with no match keeps a null parsed file and is uploaded alone.
                            if (file.getName().equals(mBandUrlList.get(i).getBinfile().getName())) {
                                mBandUrlList.get(i).setFile(file);
                            }
                        }
                    }
                }
            }
        }
        // Returns the shared list itself, not a copy, so postBandLogFile's removals show in the
        // caller's list.
        return mBandUrlList;
    }


    /**
     * Todo 上传手环日志  第一步：读文件、第二步：上传文件，第三步: 把上传后的文件地址返回  第四步: 上传URL地址到 日志中心
     * @param mContext  Context
     * @param bandUrlBean  BandFileUrlBean
     */
    public void postBandLogFile(Context mContext, BandFileUrlBean bandUrlBean) {
        LoggerUtil.e(TAG, "开始上传手环文件");
        // Rebuilt for each pair; the list is shared, so only one band upload should be in flight
        // at a time.
        mBandFileList.clear();
        mBandFileList.add(bandUrlBean.getBinfile());
        if (bandUrlBean.getFile() != null) {
            mBandFileList.add(bandUrlBean.getFile());
        }

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN)))
                .build();

        JSONObject jsonObject = new JSONObject();

        // The app id comes from the stored BLE name when there is one, else from AppConfig.PID.
        String bleName = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME);
        String pid;
        if (!TextUtils.isEmpty(bleName)) {
            pid = BaseUtils.getPIDFromBleName(bleName);
        } else {
            pid = AppConfig.PID;
        }

        try {
            jsonObject.put("appid", pid);
            jsonObject.put("userid", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID));
            jsonObject.put("platformid", "FDHP001");
            jsonObject.put("type", "1");
            String json = jsonObject.toString();
            Log.i(TAG, "upLoadResource: json--->" + json);

            String aes = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY),
                    mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());

            //create RequestBody instance from file
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

            // The part order decides the order of the returned data array, which the response
            // handler reads by index.
            for (int i = 0; i < mBandFileList.size(); i++) {
                String file = mBandFileList.get(i).getName();
                String suffix = file.substring(file.indexOf(".") + 1);
                builder.addFormDataPart("file[" + i + "]", file,
                        RequestBody.create(MediaType.parse("file/" + suffix), mBandFileList.get(i)));
            }

            builder.addFormDataPart("params", aes);
            builder.addFormDataPart("token", SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN));
            RequestBody requestBody = builder.build();
            String url = UrlManage.getCommonHost(mContext, R.string.http_upload_resouce);
            Log.i(TAG, "upLoadResource: url--->" + url);

            Call call = okHttpClient.newCall(new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")//设置默认头请求
                    .addHeader("Content-Type", "multipart/form-data")
                    .post(requestBody)
                    .build());

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On failure the pair stays at the head of mBandUrlList, the chain stops and
                    // the callback is not told.
                    Log.e(TAG, "upLoadResource: onFailure--->" + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    Log.e(TAG, "upLoadResource:resp--->" + resp);

                    try {
                        JSONObject respObject = new JSONObject(resp);
                        int retcode = respObject.optInt("retcode");

                        String retstring = respObject.optString("retstring");
                        JSONObject retObject = new JSONObject(retstring);
                        JSONArray dataArray = retObject.getJSONArray("data");
                        // The data array must hold one entry per file sent. data[0] is stored as
                        // binfileurl and data[1], present when a parsed file was sent, as fileurl.
                        // A shorter array throws JSONException, which ends the chain.
                        JSONObject photoJson = dataArray.getJSONObject(0);
                        String binFileUrl = photoJson.getString("url");
                        String fileUrl = null;
                        if (bandUrlBean.getFile() != null) {
                            photoJson = dataArray.getJSONObject(1);
                            fileUrl = photoJson.getString("url");
                        }

                        // A new bean carries both local files and both server URLs into the
                        // reporting queue.
                        BandFileUrlBean bandFileUrlBean = new BandFileUrlBean();
                        bandFileUrlBean.setFile(bandUrlBean.getFile());
                        bandFileUrlBean.setBinfile(bandUrlBean.getBinfile());
                        bandFileUrlBean.setFileurl(fileUrl);
                        bandFileUrlBean.setBinfileurl(binFileUrl);

                        mBandUploadUrlList.add(bandFileUrlBean);
                        // Removing the argument only has effect when it is an element of
                        // mBandUrlList, as getBandLog's entries are; otherwise the head stays and
                        // is uploaded again.
                        mBandUrlList.remove(bandUrlBean);

                        // Toto 获取 文件地址后，上传到 日志中心
                        if (mBandUrlList.size() > 0) {
                            postBandLogFile(mContext, mBandUrlList.get(0));
                        } else {
                            LoggerUtil.e(TAG, "上报URL数据");
                            postBandLogUrl(mContext, mBandUploadUrlList.get(0));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Todo 上传手环日志 URL 和 traceId 到 日志中心
     * @param mContext
     * @param bandUrlBean
     */
    public void postBandLogUrl(Context mContext, BandFileUrlBean bandUrlBean) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN)))
                .build();

        JSONObject jsonObject = new JSONObject();
        // Same app id choice as postBandLogFile.
        String bleName = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME);
        String pid;
        if (!TextUtils.isEmpty(bleName)) {
            pid = BaseUtils.getPIDFromBleName(bleName);
        } else {
            pid = AppConfig.PID;
        }

        try {
            //create RequestBody instance from file
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

            jsonObject.put("platformid", "FDHP001");
            jsonObject.put("appid", pid);
            jsonObject.put("projectid", "23347");
            jsonObject.put("mac",SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_MAC));
            // fileurl is null for a pair with no parsed file, and org.json's put with a null value
            // leaves the key out of the JSON.
            jsonObject.put("fileurl", bandUrlBean.getFileurl());
            jsonObject.put("binfileurl", bandUrlBean.getBinfileurl());

            String json = jsonObject.toString();
            Log.i(TAG, "uploadLog: json--->" + json);
            String aes = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY),
                    mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            Log.i(TAG, "uploadLogNet: asd--->" + aes);
            builder.addFormDataPart("params", aes);
            String url = UrlManage.getUpLoadLogUrl(mContext, R.string.band_log);
            Log.i(TAG, "uploadLog: url--->" + url);

            FormBody body = new FormBody.Builder()
                    .add("params", aes)
                    .build();

            Call call = okHttpClient.newCall(new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")//设置默认头请求
                    .post(body)
                    .build());

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failure tells the listener with the failure text; the pair stays in
                    // mBandUploadUrlList and the chain stops.
                    LoggerUtil.e(TAG, "uploadLog-postBandLogUrl-onFailure: " + e.getMessage());
                    if (callback != null) {
                        callback.updataView(FDLogId.UPLOAD_LOG_BAND, 1L, null,
                                null, mContext.getString(R.string.toast_upload_failure));
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.e(TAG, "uploadLog-postBandLogUrl-onResponse: resp--->："
                            + mBandUploadUrlList.size() + "：" + resp);

                    try {
                        JSONObject respObject = new JSONObject(resp);
                        int retcode = respObject.optInt("retcode");

                        // On success both local files are deleted, so a pair is removed from disk
                        // only after the log center accepts its URLs.
                        if (retcode == 200100) {
                            if (bandUrlBean.getFile() != null && bandUrlBean.getFile().exists()) {
                                bandUrlBean.getFile().delete();
                            }
                            if (bandUrlBean.getBinfile().exists()) {
                                bandUrlBean.getBinfile().delete();
                            }
                            mBandUploadUrlList.remove(bandUrlBean);

                            // The next report is sent from this callback; the success text is sent
                            // once, after the last pair is accepted.
                            if (mBandUploadUrlList.size() > 0) {
                                postBandLogUrl(mContext, mBandUploadUrlList.get(0));
                            } else {
                                // A retcode other than 200100 reaches neither branch, so the chain
                                // stops without telling the listener.
                                if (callback != null) {
                                    callback.updataView(FDLogId.UPLOAD_LOG_BAND, 1L, null,
                                            null, mContext.getString(R.string.toast_upload_success));
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
