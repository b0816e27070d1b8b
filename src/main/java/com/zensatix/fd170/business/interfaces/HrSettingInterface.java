/*
 * Fetches the user's heart-rate setting values from the server and turns them into one
 * HrRangeInfo. getHrSettingDetail sends only the platform id, app id and user id, encrypts that
 * JSON with AESUtils, and posts it as "params" together with the token to the http_get_hr_warn
 * endpoint. When the reply's retcode is "200100", the object in "retstring" is read into an
 * HrRangeInfo. The callback gets the flag, the raw text and that object, which is null when
 * nothing was parsed.
 */
package com.zensatix.fd170.business.interfaces;

import android.content.Context;
import android.text.TextUtils;

import com.zensatix.common.BaseInterface;
import com.zensatix.common.net.tool.AESUtils;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.net.tool.TokenInterceptor;
import com.zensatix.common.net.tool.UrlManage;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.HrRangeInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Heart rate setting interface
 */
public class HrSettingInterface extends BaseInterface {
    /**
     * The tag is "HrInterface", so log lines from this class look the same in "net/status.txt" as
     * lines from HrInterface and are told apart only by their method-name prefix.
     */
    private final static String TAG = "HrInterface";//常量
    private final Context mContext;

    public HrSettingInterface(Context context) {
        // The application context is kept, so holding this object does not keep an Activity alive.
        this.mContext = context.getApplicationContext();
    }

    /*
        获取心率设置
     */
    public void getHrSettingDetail(String token, String userId, final HttpResponseEntyCallBack<HrRangeInfo> httpResponseEntyCallBack) {

        // A new client is built for each call, and its interceptor adds the token stored in shared
        // preferences.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))).build();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platformid", AppConfig.platformid);
            jsonObject.put("appid", AppConfig.PID);
            // No filters are sent; the server is asked for the settings of this user id only.
            jsonObject.put("userid", userId);

            String json = jsonObject.toString();
            LoggerUtil.i(TAG, "getHrSettingDetail: json--->" + json, "net/status.txt", false);
            String data = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            final RequestBody requestBody = new FormBody.Builder()
                    .add("params", data)
                    .add("token", token)
                    .build();

            // The endpoint comes from the http_get_hr_warn resource.
            String url = UrlManage.getHost(mContext, R.string.http_get_hr_warn);
            LoggerUtil.i(TAG, "getHrSettingDetail: url--->" + url, "net/status.txt", false);

            final Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(requestBody)
                    .build();
            Call aCall = client.newCall(request);
            // The reply is handled on an OkHttp worker thread, so the callback does not run on the
            // caller's thread.
            aCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "getHrSettingDetail: " + e.getMessage(), "net/status.txt", false);
                    httpResponseEntyCallBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "getHrSettingDetail: resp--->" + resp, "net/status.txt", false);
                    int flag = StateCode.ERROR_FAIL;
                    // hrRangeInfo stays null unless the retcode is "200100" and retstring is
                    // non-empty and parses.
                    HrRangeInfo hrRangeInfo = null;
                    if (!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject jsonObjct = new JSONObject(resp);
                            String retcode = jsonObjct.optString("retcode");
                            if (retcode != null && retcode.equals("200100")) {
                                flag = StateCode.HTTP_REQUEST_SUCCESS;
                                // Here retstring holds the settings object itself, not an object
                                // wrapping a "data" array.
                                String retStr = jsonObjct.optString("retstring");
                                if (!CommonUtils.isEmtype(retStr)) {
                                    JSONObject jsonObjct2 = new JSONObject(retStr);
                                    // This local userId is the server's value, and inside this
                                    // callback it hides the method's userId parameter.
                                    String userId = jsonObjct2.optString("userid");
                                    // optInt gives 0 for a missing key, so a reply that lacks
                                    // is_warn reads as 0.
                                    int switchInt = jsonObjct2.optInt("is_warn");
                                    int upperInt = jsonObjct2.optInt("up_limit");
                                    int maxInt = jsonObjct2.optInt("max_rate");
                                    int extremeInt = jsonObjct2.optInt("extreme");
                                    int extremeLowerInt = jsonObjct2.optInt("extreme_lower");
                                    int anaerobicInt = jsonObjct2.optInt("anaerobic");
                                    int anaerobicLowerInt = jsonObjct2.optInt("anaerobic_lower");
                                    int aerobicInt = jsonObjct2.optInt("aerobic");
                                    int aerobicLowerInt = jsonObjct2.optInt("aerobic_lower");
                                    int fatBurningInt = jsonObjct2.optInt("fat_burning");
                                    int fatBurningLowerInt = jsonObjct2.optInt("fat_burning_lower");
                                    int warmUpInt = jsonObjct2.optInt("warm_up");
                                    int warmUpLowerInt = jsonObjct2.optInt("warm_up_lower");
                                    int seriesInt = jsonObjct2.optInt("series_heart_open");
                                    int staticHeartMaxWarnInt = jsonObjct2.optInt("static_heart_max_warn");
                                    int staticHeartMinWarnInt = jsonObjct2.optInt("static_heart_min_warn");
                                    // A new HrRangeInfo is made only after every field above has
                                    // been read.
                                    hrRangeInfo = new HrRangeInfo();
                                    hrRangeInfo.setUserId(userId);
                                    hrRangeInfo.setHrSwitch(switchInt);
                                    hrRangeInfo.setWarmUp(warmUpInt);
                                    hrRangeInfo.setAerobic(aerobicInt);
                                    hrRangeInfo.setAnaerobic(anaerobicInt);
                                    hrRangeInfo.setFatBurning(fatBurningInt);
                                    // Keys and setters do not share names: up_limit goes to
                                    // setHrLimit and extreme goes to setLimitValue.
                                    hrRangeInfo.setHrLimit(upperInt);
                                    hrRangeInfo.setLimitValue(extremeInt);
                                    // Settings that come from the server are marked as already
                                    // uploaded.
                                    hrRangeInfo.setIsupload(1);
                                }

                            }
                        } catch (JSONException e) {
                            // A parse error after the retcode check leaves the flag at success and
                            // hrRangeInfo null.
                            e.printStackTrace();
                        }
                    }
                    // The callback always gets the raw response text, even on success.
                    httpResponseEntyCallBack.onResponse(flag, 0, 0, resp, hrRangeInfo);
                }
            });
        } catch (Exception e) {
            // An exception during setup is printed and reported like a transport failure.
            e.printStackTrace();
            httpResponseEntyCallBack.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
        }
    }
}
