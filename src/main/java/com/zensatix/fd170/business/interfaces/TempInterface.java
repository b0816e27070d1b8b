/*
 * Downloads body-temperature readings from the server and uploads local readings, each through a
 * single encrypted form POST. Both methods build a JSON object, AES-encrypt its text with the key
 * and IV from string resources, send it as the "params" form field with "token", and turn the
 * reply's "retcode" into a StateCode before calling back. The download maps the server's "type" to
 * the entity's bt_type, and the upload maps it back, so the two conversions must be changed
 * together. Each call builds its own OkHttpClient, and only the application Context is shared
 * between calls.
 */
package com.zensatix.fd170.business.interfaces;

import android.content.Context;
import android.text.TextUtils;

import com.zensatix.common.net.tool.AESUtils;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.net.tool.TokenInterceptor;
import com.zensatix.common.net.tool.UrlManage;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.FD170TempInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callbacks run on OkHttp's worker thread, and each method reports through
 * HttpResponseEntyCallBack.onResponse.
 */
public class TempInterface {
    private static final String TAG = "TempInterface";
    /**
     * The application Context is kept so that this object never holds an Activity; it serves
     * resource and URL lookups.
     */
    private final Context context;

    public TempInterface(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 获取体温详情列表
     *
     * @param deviceId
     *            设备序列号
     * @param token
     * @param type
     *            测量类型列表
     * @param startTime
     *            同步开始时间
     * @param endTime
     *            同步结束时间
     * @param callBack
     */
    public void getTempDetail(String deviceId, String token, String type, String startTime, String endTime,
                              final HttpResponseEntyCallBack<List> callBack) {
        // A new client per request; its TokenInterceptor gets the user token stored in shared
        // preferences when the call is made.
        OkHttpClient api = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext,SharedPreferencesUser.USER_TOKEN)))
                .build();
        JSONObject json = new JSONObject();
        try {
            // type and end_time are added only when non-null, while start_time is always written.
            if(type != null)
                json.put("type", type);
            json.put("start_time", startTime);
            if(endTime != null)
                json.put("end_time", endTime);
            String jsonStr = json.toString();
            LoggerUtil.i(TAG, "getTempDetail: json--->" + jsonStr, "net/status.txt", false);
            jsonStr = AESUtils.encrypt(context.getString(R.string.AES_SERVICE_KEY), context.getString(R.string.AES_SERVICE_IV), jsonStr.getBytes());
            // The encrypted params are logged as well as the plain JSON.
            LoggerUtil.i(TAG, "getTempDetail: params--->" + jsonStr, "net/status.txt", false);

            FormBody formBody = new FormBody.Builder().add("params", jsonStr).add("token", token).build();
            final String url = UrlManage.getHost(context, R.string.http_get_temp_detail);
            LoggerUtil.i(TAG, "getTempDetail: url--->" + url, "net/status.txt", false);
            api.newCall(new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(formBody)
                    .build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "getTempDetail: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL,0,0,e.getMessage(),null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "getTempDetail: resp--->" + resp, "net/status.txt", false);
                    int retcode = StateCode.ERROR_FAIL;
                    // Unlike the step download, the list is always non-null, so a failure or an
                    // empty reply gives an empty list.
                    List<FD170TempInfo> arrayList = new ArrayList<>();
                    if(!TextUtils.isEmpty(resp)) {
                        try {
                            JSONObject json = new JSONObject(resp);
                            String code = json.optString("retcode");
                            if(code != null) {
                                if (code.equals("200100")) {
                                    retcode = StateCode.HTTP_REQUEST_SUCCESS;
                                    // A success reply nests the readings in a "data" array inside
                                    // the "retstring" object.
                                    JSONObject retString = json.optJSONObject("retstring");
                                    JSONArray arrayObj = retString.optJSONArray("data");
                                    if (arrayObj != null && arrayObj.length() > 0) {
                                        for (int i = 0; i < arrayObj.length(); i++) {
                                            JSONObject tempObj = arrayObj.getJSONObject(i);

                                            int type = tempObj.optInt("type");
                                            // Server type 1 becomes bt_type 0 and any other type
                                            // becomes 1; saveTempDetail maps 0 back to 1 and
                                            // everything else to 3, so a server type 2 returns as
                                            // 3.
                                            int symptom = type == 1 ? 0 : 1;

                                            String source_id = "";
                                            String mac = "";
                                            long timestamp = 0;
                                            double temperature = 0;

                                            if (!CommonUtils.isEmtype(tempObj.optString("source_id"))) {
                                                source_id = tempObj.optString("source_id");
                                            }
                                            if (!CommonUtils.isEmtype(tempObj.optString("mac"))) {
                                                mac = tempObj.optString("mac");
                                            }

                                            // The timestamp is copied as sent, with no unit
                                            // conversion, and saveTempDetail writes bt_time back
                                            // the same way.
                                            timestamp = tempObj.optLong("timestamp");

                                            if (!CommonUtils.isEmtype(tempObj.optString("temperature"))) {
                                                // The temperature arrives as text and is parsed as a
                                                // double; a text that is not a number throws and
                                                // ends the loop.
                                                temperature = Double.parseDouble(tempObj.optString("temperature"));
                                            }


                                            FD170TempInfo info = new FD170TempInfo();
                                            info.setTemp(temperature);
                                            // The MAC is stored upper-cased, and an entry without
                                            // a mac keeps an empty string.
                                            info.setBt_mac(mac.toUpperCase());
                                            info.setBt_time(timestamp);
                                            info.setBt_type(symptom);
                                            info.setIsupload(1);
                                            // Server readings have no heart-rate value, so bt_hr
                                            // is set to 0, and isupload is set to 1.
                                            info.setBt_hr(0);
                                            info.setSource_id(source_id);
                                            arrayList.add(info);
                                        }
                                    }
                                } else if (code.equals("400100")) {
                                }
                            }

                        } catch (Exception e) {
                            // Any exception stops parsing; readings added before it stay in
                            // arrayList and are still passed to the callback.
                            e.printStackTrace();
                        }
                    }
                    // The raw reply text goes back with the list, whatever retcode was reached.
                    callBack.onResponse(retcode,0,0,resp,arrayList);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 保存体温详情
     * @param deviceId
     * @param token
     * @param tempStatisticalInfos
     * @param callBack
     */
    public void saveTempDetail(String deviceId, String token, List<FD170TempInfo> tempStatisticalInfos,
                               final HttpResponseEntyCallBack<String> callBack) {
        OkHttpClient api = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext,SharedPreferencesUser.USER_TOKEN)))
                .build();
        JSONObject json = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            // A null or empty list still produces a request with an empty "data" array, and null
            // entries are skipped.
            if(tempStatisticalInfos != null && tempStatisticalInfos.size() > 0){
                for(int i=0;i<tempStatisticalInfos.size();i++){
                    FD170TempInfo data = tempStatisticalInfos.get(i);
                    if(data != null){
                        JSONObject obj = new JSONObject();
                        obj.put("timestamp", data.getBt_time());
                        obj.put("mac", data.getBt_mac());
                        obj.put("temperature", data.getTemp());
                        // bt_type 0 is sent as type 1 and any other value as type 3, the reverse
                        // of the mapping in getTempDetail.
                        obj.put("type", data.getBt_type() == 0? 1 :3 );
                        // source_id is sent only when non-empty, so readings without one leave the
                        // key out.
                        if (!CommonUtils.isEmtype(data.getSource_id())){
                            obj.put("source_id", data.getSource_id());
                        }
                        jsonArray.put(obj);
                    }
                }
            }
            // All readings go in one "data" array and are encrypted together into a single
            // "params" value.
            json.put("data", jsonArray);
            String jsonStr = json.toString();
            LoggerUtil.i(TAG, "saveTempDetail: json--->" + jsonStr, "net/status.txt", false);
            jsonStr = AESUtils.encrypt(context.getString(R.string.AES_SERVICE_KEY), context.getString(R.string.AES_SERVICE_IV), jsonStr.getBytes());

            FormBody formBody = new FormBody.Builder().add("params", jsonStr).add("token", token).build();
            final String url = UrlManage.getHost(context, R.string.http_save_temp_detail);
            LoggerUtil.i(TAG, "saveTempDetail: url--->" + url, "net/status.txt", false);
            api.newCall(new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(formBody)
                    .build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "saveTempDetail: " + e.getMessage(), "net/status.txt", false);
                    callBack.onResponse(StateCode.ERROR_FAIL,0,0,e.getMessage(),null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LoggerUtil.i(TAG, "saveTempDetail: resp--->" + resp, "net/status.txt", false);
                    int retcode = StateCode.ERROR_FAIL;
                    if(!TextUtils.isEmpty(resp)) {
                        JSONObject json;
                        try {
                            json = new JSONObject(resp);
                            // optString never yields null here; a missing "retcode" becomes an
                            // empty string and leaves ERROR_FAIL.
                            String code = json.optString("retcode");
                            if (code != null) {
                                if (code.equals("200100")) {
                                    retcode = StateCode.HTTP_REQUEST_SUCCESS;
                                } else if (code.equals("400100")) {

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // Upload replies carry no parsed data, so only the code and the raw text reach
                    // the caller.
                    callBack.onResponse(retcode,0,0,resp,null);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
