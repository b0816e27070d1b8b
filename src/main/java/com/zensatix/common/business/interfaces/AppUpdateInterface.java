/*
 * Talks to the upgrade server in two ways: it sends an AES-encrypted version query and stores
 * parts of the reply, and it downloads a package file to a local path. Both methods build their
 * own OkHttpClient, send asynchronously, and report only through the HttpResponseEntyCallBack
 * passed in. OkHttp calls that callback on its own worker thread, not the caller's. The version
 * check saves the version, download URL, notes and size into SharedPreferencesBles. The download
 * takes its file name from the caller and does not read those stored values.
 */
package com.zensatix.common.business.interfaces;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zensatix.common.BaseInterface;
import com.zensatix.common.R;
import com.zensatix.common.net.tool.AESUtils;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.net.tool.TokenInterceptor;
import com.zensatix.common.net.tool.UrlManage;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateInterface extends BaseInterface {
    private static final String TAG = "AppUpdateInterface";
    private Context mContext;

    public AppUpdateInterface(Context context) {
        // Only the application context is kept, so an Activity passed in is not held alive by this
        // object.
        this.mContext = context.getApplicationContext();
    }

    /**
     * 版本升级检查
     */
    public void checkVersionUpdate(String appId, int type, final String userId, String androidVersion, String token, final HttpResponseEntyCallBack<String> callBack ) {
        // The stored user token goes into a header through TokenInterceptor, while the token
        // argument is sent separately as a form field.
        String authorization = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor(authorization)).build();
        JSONObject json = new JSONObject();
        try {
            json.put("appid", appId);
            json.put("platformid", "FDHP001");
            // type is sent as a string, so 2 becomes "2".
            json.put("type", type+"");
            json.put("userid", userId);
            JSONObject version = new JSONObject();
            version.put("android", androidVersion);
            json.put("version", version);
            String json_str = json.toString();
            LoggerUtil.i(TAG, "checkVersionUpdate:json--->"+json_str);
            // The whole JSON text is encrypted with a key and IV read from string resources; the
            // server receives only this ciphertext, as the params form field.
            String jiamijson = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json_str.getBytes());

            FormBody body = new FormBody.Builder()
                    .add("params", jiamijson)
                    .add("token", token)
                    .build();
            String url = UrlManage.getUpgradeHost(mContext, R.string.http_check_url_app);
            LoggerUtil.i(TAG, "checkVersionUpdate:url--->"+url);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(body)
                    .build();
            Call call = client.newCall(request);
            // enqueue returns at once; the result reaches callBack later on an OkHttp thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "checkVersionUpdate-onFailure:"+e.getMessage());
                    // On a transport failure the exception message is passed as the text and the
                    // last argument is null, unlike the empty string used after a response
                    // arrives.
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "checkVersionUpdate-onResponse: resp--->"+resp);
                    // Stays ERROR_FAIL when the body is empty or unparsable, or when it carries a
                    // failure retcode other than the two checked below.
                    int state = StateCode.ERROR_FAIL;
                    if(!TextUtils.isEmpty(resp)) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(resp);
                            String info = jsonObject.optString("info");
                            String retcode = jsonObject.optString("retcode");
                            // Success depends only on info being exactly "successful"; retcode is
                            // consulted only otherwise.
                            if(info != null && info.equals("successful")){//请求成功
                                state = StateCode.HTTP_REQUEST_SUCCESS;
                            } else {//请求失败
                                if(!CommonUtils.isEmtype(retcode)){
                                    if(retcode.equals("400134") || retcode.equals("400135")){
                                        //无效用户，需重新登录
                                        state = StateCode.HTTP_TOKEN_TIMEOUT;
                                    }
                                }
                            }
                            // retstring holds JSON as a nested string, so it is parsed a second
                            // time. This runs whatever the state, so a failure reply that carries
                            // retstring still updates the stored values.
                            String retstring = jsonObject.optString("retstring");
                            if (!CommonUtils.isEmtype(retstring)) {
                                JSONObject jsonObjectSub = new JSONObject(retstring);
                                //返回结果
                                if(!CommonUtils.isEmtype(jsonObjectSub.optString("version"))) {
                                    SharedPreferencesBles.setSharedStringData(mContext, SharedPreferencesBles.APP_SERVICE_VERSION, jsonObjectSub.optString("version"));
                                }
                                //app下载url
                                String serviceUrl = jsonObjectSub.optString("url");
                                // The URL is stored even when empty, replacing any earlier one,
                                // whereas version, notes and size are written only when present.
                                SharedPreferencesBles.setSharedStringData(mContext, SharedPreferencesBles.SERVICE_APP_URL, serviceUrl);

                                if(!CommonUtils.isEmtype(jsonObjectSub.optString("note"))) {
                                    JSONObject jsonNote = new JSONObject(jsonObjectSub.optString("note"));
                                    if(!CommonUtils.isEmtype(jsonNote.optString("debug"))) {
                                        SharedPreferencesBles.setSharedStringData(mContext, SharedPreferencesBles.APP_UPDATE_NOTE, jsonNote.optString("debug"));
                                    }
                                    // debug and newadd share one key; when both exist, newadd is
                                    // written last and is the value kept.
                                    if(!CommonUtils.isEmtype(jsonNote.optString("newadd"))) {
                                        SharedPreferencesBles.setSharedStringData(mContext, SharedPreferencesBles.APP_UPDATE_NOTE, jsonNote.optString("newadd"));
                                    }
                                    if(!CommonUtils.isEmtype(jsonNote.optString("size"))) {
                                        SharedPreferencesBles.setSharedStringData(mContext, SharedPreferencesBles.APP_UPDATE_SIZE, jsonNote.optString("size"));
                                    }
                                }

                                CommonUtils.isEmtype(jsonObjectSub.optString("md5"));
                            }

                        } catch (JSONException e) {
                            // A parse error stops further storing but keeps what was already
                            // saved, and control still reaches the callback with the state reached
                            // so far.
                            e.printStackTrace();
                        }
                    }

                    // The raw response text is always handed back, even with a failure state, so
                    // callers can read retstring themselves.
                    callBack.onResponse(state, 0, 0, resp, "");
                }
            });
        } catch (Exception e) {
            // Reached if building the JSON, encrypting or building the request throws before
            // anything is sent; the callback then runs synchronously on the caller's thread.
            e.printStackTrace();
            callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }

    //下载文件，并保存为本地文件
    public void downloadApp(final String storeUrl, String fileName, final HttpResponseEntyCallBack<String> callBack ){
        // Any earlier file at the target path is removed before the request starts, so after a
        // failed download no old copy remains there.
        File urlPathtxt = new File(storeUrl);
        if(urlPathtxt.exists()){
            urlPathtxt.delete();
        }
        // The package URL is the upgrade package host, a slash, then fileName as given.
        String url = UrlManage.getUpgradePkgHost(mContext) + "/" + fileName;
        LoggerUtil.i(TAG, "downloadApp: url--->" + url);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LoggerUtil.e(TAG, response.toString());
                // Any status other than 200 counts as failure, including other 2xx codes. The
                // progress value 100 here only marks the end of the attempt.
                if(response.code() != 200){
                    response.close();
                    callBack.onResponse(StateCode.ERROR_FAIL, 0, 100, "下载失败", "");
                }else {
                    String path = storeUrl;//本地保存路径
                    InputStream is = response.body().byteStream();
                    // contentLength is -1 when the server sends no length, which the progress
                    // formula below treats as 0%.
                    long total = response.body().contentLength();

                    File file = new File(path);
                    FileOutputStream fos = null;
                    byte[] buf = new byte[1024];
                    int len = 0;
                    try {
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        fos = new FileOutputStream(file);
                        long sum = 0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // sum is a long, so sum * 100 does not overflow for large files. For
                            // example, with total 2048 and sum 1024 the progress is 50. A progress
                            // callback fires for each chunk of up to 1024 bytes read.
                            int progress = total > 0 ? (int) (sum * 100 / total) : 0;
                            LoggerUtil.d(TAG, "downloadApp: " + progress + "%");
                            //下载进度
                            callBack.onResponse(StateCode.HTTP_PROGRESS, 0, progress, total + "", "");
                        }

                        // Success is reported only after the loop reaches end of stream and both
                        // streams are closed, with the total length passed as text.
                        is.close();
                        fos.close();
                        LoggerUtil.i(TAG, "onResponse: StateCode.HTTP_REQUEST_SUCCESS", "net/status.txt", false);

                        //下载成功
                        callBack.onResponse(StateCode.HTTP_REQUEST_SUCCESS, 0, 100, total + "", "");

                    } catch (Exception e) {
                        LoggerUtil.i(TAG, "onResponse: " + e.toString(), "net/status.txt", false);
                        // A read or write failure during the transfer is reported as
                        // HTTP_LOAD_FAIL, separate from the ERROR_FAIL used when the request
                        // itself fails.
                        callBack.onResponse(StateCode.HTTP_LOAD_FAIL, 0, 0, e.toString(), "");
                    }finally {
                        // Closes both streams on the exception path as well; a close error here is
                        // only logged and does not trigger another callback.
                        try {
                            if (is != null)
                                is.close();
                            if (fos != null)
                                fos.close();
                        } catch (IOException e) {
                            Log.i(TAG, "finally onResponse: " + e.toString());
                        }
                    }
                }
            }
        });
    }

}
