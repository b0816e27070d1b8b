/*
 * Sends blood-pressure readings to a remote service and turns its replies into ZY017BpInfo and
 * ZY017BpSummaryInfo objects, covering upload, paged history, editing, measurement dates, a single
 * reading and daily averages. Every method takes the same path: build a JSON object, AES-encrypt
 * its text with the key and IV from string resources, post it as the form field params beside
 * token, and enqueue the call on a fresh OkHttpClient. A reply counts as success only when its
 * JSON retcode is "200100". The outcome reaches the HttpResponseEntyCallBack on an OkHttp worker
 * thread, along with the raw body text. The only state kept between calls is the application
 * context, so the methods need no call order.
 */
package com.zensatix.fd170.business.interfaces;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zensatix.common.BaseInterface;
import com.zensatix.common.net.tool.AESUtils;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.net.tool.TokenInterceptor;
import com.zensatix.common.net.tool.UrlManage;
import com.zensatix.common.utils.DateTools;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.ZY017BpInfo;
import com.zensatix.fd170.business.entity.db.ZY017BpSummaryInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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
 * ZY017血压 接口类
 */

@SuppressWarnings("AlibabaUndefineMagicConstant")
public class ZY017BloodPressureInterface extends BaseInterface {

    /**
     * Set once in the constructor and used to read the AES key and IV strings and to resolve
     * endpoint URLs through UrlManage. Keeping the application context rather than the caller's
     * means an Activity passed in is not retained by this object. The token interceptor reads from
     * AppConfig.mContext instead, not from this field.
     */
    private Context mContext;
    private static final String TAG = "ZY017BloodPressureInterface";
    /**
     * Stored as bt_mac on every downloaded reading whose mac is empty and on every summary row, so
     * those records never carry an empty MAC locally.
     */
    private static final String DEFAULT_MAC = "00:00:00:00:00:00";

    public ZY017BloodPressureInterface(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * 请求网络上传历史数据
     *
     * @param token          token值
     * @param bpInfoList     血压数据（可传多个）
     * @param responseResult 响应
     */
    public void saveBloodPressureDetailToNet(final String token, final List<ZY017BpInfo> bpInfoList, final HttpResponseEntyCallBack<String> responseResult) {
        // Each call builds its own client. The TokenInterceptor gets the token stored in
        // SharedPreferences under USER_TOKEN, while the token argument travels separately inside
        // the form body, so the two can differ if the caller passes a value other than the stored
        // one.
        OkHttpClient client = new OkHttpClient
                .Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN)))
                .build();
        JSONObject jsonObject = new JSONObject();

        try {
            JSONArray jsonArray = new JSONArray();

            // A null or empty list is not an error: the request still goes out, with data as an
            // empty array. Null entries are skipped, so the array can be shorter than the list.
            if (bpInfoList != null && bpInfoList.size() > 0) {
                for (int i = 0; i < bpInfoList.size(); i++) {
                    JSONObject object = new JSONObject();
                    ZY017BpInfo bpInfo = bpInfoList.get(i);
                    if (bpInfo != null) {
                        int sbp = bpInfo.getHighValue();
                        int dbp = bpInfo.getLowValue();
                        int source = bpInfo.getSource();//数据来源：0蓝牙 1其他
                        String bt_mac = bpInfo.getBt_mac();

                        // Field names follow the server: sbp is the high value and dbp the low
                        // one, time is the reading's end time, and activity is the user status as
                        // a string, so a status of 3 is sent as "3".
                        object.put("dbp", dbp);
                        object.put("sbp", sbp);
                        object.put("pulse", bpInfo.getPlus());
                        object.put("time", bpInfo.getEndTime());
                        object.put("activity", String.valueOf(bpInfo.getUserStatus()));
                        String mac = "";
                        // The mac key is added only for a non-empty bt_mac, so readings without a
                        // MAC send no mac key at all rather than an empty one.
                        if (!CommonUtils.isEmtype(bt_mac)) {
                            mac = bt_mac;
                            object.put("mac", mac);
                        }

                        // Local source 0 becomes server type 1, and every other local value, not
                        // only 1, becomes type 2.
                        if (source == 0) {
                            object.put("type", 1);//对应后台的类型：1蓝牙 2是手动输入
                        } else {
                            object.put("type", 2);//对应后台的类型：1蓝牙 2是手动输入
                        }

                        //数据来源备注
                        String source_id = "";
                        // The label sent as source is chosen in order: an existing source_id wins.
                        // Otherwise a device reading (source 0) with a MAC gets a label built from
                        // the MAC, and a manual reading (source 1) gets the fixed manual-input
                        // text. Any other case sends an empty string.
                        if (!CommonUtils.isEmtype(bpInfo.getSource_id())) {
                            source_id = bpInfo.getSource_id();
                        } else {
                            if (source == 0) {
                                if (!CommonUtils.isEmtype(bt_mac)) {
                                    // The label uses the last five characters of the MAC with
                                    // colons removed, upper-cased after a fixed prefix. For
                                    // example "AA:BB:CC:DD:e1:f2" gives "e1:f2" and then "E1F2".
                                    // Locale.ENGLISH keeps the upper-casing the same whatever the
                                    // device locale is.
                                    String subStr = bt_mac.substring(bt_mac.length() - 5);
                                    source_id = "Gamma Watch-" + subStr.replaceAll(":", "").toUpperCase(Locale.ENGLISH);
                                }
                            } else if (source == 1) {
                                source_id = "手动输入";
                            }
                        }
                        object.put("source", source_id);
                        jsonArray.put(object);
                    }
                }
            }
            // Readings are always wrapped as {"data":[...]}, even when only one is uploaded.
            jsonObject.put("data", jsonArray);
            final String json = jsonObject.toString();
            LoggerUtil.i(TAG, "setBpDetails: json--->" + json, "net/status.txt", false);
            // The plain JSON, with the readings, is logged to net/status.txt before encryption.
            // json.getBytes() uses the platform default charset, which is UTF-8 on Android, so
            // non-ASCII labels such as the manual-input text are encrypted as UTF-8.
            String params = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            // The server sees the readings only through the encrypted params field. The token is
            // sent as plain form text beside it.
            FormBody body = new FormBody
                    .Builder()
                    .add("params", params)
                    .add("token", token)
                    .build();

            String url = UrlManage.getHost(mContext, R.string.http_bp_add);
            LoggerUtil.i(TAG, "setBpDetails: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(body)
                    .build();

            // enqueue returns at once, so this method returns before any reply arrives. Both
            // callback methods run later on an OkHttp worker thread, and a caller that updates
            // views must switch to the main thread itself.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "setBpDetails :" + e.getMessage(), "net/status.txt", false);
                    // On a transport failure the caller gets ERROR_FAIL, with the exception
                    // message in the place where the body text would go and no data object.
                    responseResult.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A response body can be read only once, so the text is kept in res both for
                    // parsing and for passing on to the caller.
                    String res = response.body().string();
                    LoggerUtil.i(TAG, "setBpDetails: resp--->" + res, "net/status.txt", false);
                    // The code starts as failure and becomes HTTP_REQUEST_SUCCESS only when the
                    // body parses as JSON and retcode is exactly "200100". An empty body,
                    // unparseable text or any other retcode stays ERROR_FAIL. The HTTP status line
                    // is not looked at.
                    int code = StateCode.ERROR_FAIL;

                    if (!TextUtils.isEmpty(res)) {
                        try {
                            JSONObject jsonObject = new JSONObject(res);

                            String retCode = jsonObject.optString("retcode");
                            if (retCode != null && retCode.equals("200100")) {
                                code = StateCode.HTTP_REQUEST_SUCCESS;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The raw body is passed as the message so the caller can read the server's
                    // own text. The two numeric arguments are 0 in every call this class makes.
                    responseResult.onResponse(code, 0, 0, res, null);
                }
            });
        } catch (Exception e) {
            // Any exception while building, encrypting or queuing the request is only printed
            // here. The callback is not invoked in that case, so the caller gets no reply for this
            // call.
            e.printStackTrace();
        }
    }

    /**
     * 请求网络得到历史数据
     *
     * @param startDate      开始日期（判断历史数据的查询范围），为空不需要传入
     * @param endDate        结束日期（判断历史数据的查询范围），为空不需要传入
     * @param status         查询历史数据的状态：1上传成功的数据，2上传异常的数据，为0不需要传入
     * @param page           页码
     * @param pageSize       每页多少条
     * @param token          token值
     * @param responseResult 响应
     */
    public void getBpDetailListFromNet(String startDate, String endDate, int status, int page, int pageSize, final String token, final HttpResponseEntyCallBack<List> responseResult) {
        OkHttpClient client = new OkHttpClient
                .Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN)))
                .build();
        JSONObject jsonObject = new JSONObject();

        try {
            // Each filter is sent only when set: blank dates are left out, status only when it is
            // 1 or 2, and page and pageSize only when positive. For example ("", "", 0, 0, 0,
            // token, cb) posts an empty object and leaves every choice to the server. pageSize
            // goes out under the key pagesize.
            if (!CommonUtils.isEmtype(startDate)) {
                jsonObject.put("date", startDate);
            }
            if (!CommonUtils.isEmtype(endDate)) {
                jsonObject.put("end_date", endDate);
            }
            if (status == 1 || status == 2) {
                jsonObject.put("status", status);
            }
            if (page > 0) {
                jsonObject.put("page", page);
            }
            if (pageSize > 0) {
                jsonObject.put("pagesize", pageSize);
            }
            final String json = jsonObject.toString();
            LoggerUtil.i(TAG, "getBpDetailList: json--->" + json, "net/status.txt", false);
            String params = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            FormBody body = new FormBody
                    .Builder()
                    .add("params", params)
                    .add("token", token)
                    .build();

            String url = UrlManage.getHost(mContext, R.string.http_bp_detail_by_page);
            LoggerUtil.i(TAG, "getBpDetailList: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(body)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "getBpDetailList: " + e.getMessage(), "net/status.txt", false);
                    responseResult.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String res = response.body().string();
                    LoggerUtil.i(TAG, "getBpDetailList: resp--->" + res, "net/status.txt", false);
                    int code = StateCode.ERROR_FAIL;
                    // This stays null unless retcode succeeds and retstring.data holds at least
                    // one entry. A successful reply with no rows therefore reaches the caller as
                    // HTTP_REQUEST_SUCCESS with a null list, so callers must test for null and not
                    // only for an empty list.
                    List<ZY017BpInfo> list = null;

                    if (!TextUtils.isEmpty(res)) {
                        try {
                            JSONObject jsonObject = new JSONObject(res);

                            String retCode = jsonObject.optString("retcode");
                            if (retCode != null && retCode.equals("200100")) {
                                code = StateCode.HTTP_REQUEST_SUCCESS;
                                // The expected reply shape is
                                // {"retcode":"200100","retstring":{"data":[{...}]}}. A missing
                                // retstring or data array still counts as success, with no list.
                                JSONObject jsonString = jsonObject.optJSONObject("retstring");
                                if (jsonString != null) {
                                    JSONArray jsonArray = jsonString.optJSONArray("data");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        list = new ArrayList<>();

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // getJSONObject throws JSONException when an element
                                            // is not an object. The catch below then ends the
                                            // loop, and the rows built so far are still passed on
                                            // with code already set to success.
                                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                            if (jsonObject1 != null) {
                                                int id = jsonObject1.optInt("id");
                                                int sbp = jsonObject1.optInt("sbp");
                                                int dbp = jsonObject1.optInt("dbp");
                                                String date = jsonObject1.optString("date");
                                                int type = jsonObject1.optInt("type");//数据来源：1 蓝牙；2 手动 （后台）
                                                int pulse = jsonObject1.optInt("pulse");
                                                String source = jsonObject1.optString("source");//数据来源备注
                                                String activity = jsonObject1.optString("activity");
                                                // A missing or empty activity is turned into "0" so
                                                // that parseLong has a number; {"activity":""} gives
                                                // user status 0.
                                                if (CommonUtils.isEmtype(activity)) {
                                                    activity = "0";
                                                }
                                                long activityLong = Long.parseLong(activity);

                                                long time = jsonObject1.optLong("time");
                                                String mac = jsonObject1.optString("mac");
                                                int status = jsonObject1.optInt("status");//数据状态：1 是已上传成功；2 是上传失败
                                                // Server status is shifted up one step into local
                                                // numbering: 1 becomes 2, 2 becomes 3, 3 becomes 4,
                                                // and anything else, including a missing field read
                                                // as 0, becomes 0.
                                                if (status == 1) {
                                                    status = 2;
                                                } else if (status == 2) {
                                                    status = 3;
                                                } else if (status == 3) {
                                                    status = 4;
                                                } else {
                                                    status = 0;
                                                }

                                                ZY017BpInfo info = new ZY017BpInfo();
                                                info.setId(id);
                                                // An empty server mac is stored as DEFAULT_MAC. Any
                                                // other MAC is upper-cased, so local copies match
                                                // however the server writes its letters.
                                                if (CommonUtils.isEmtype(mac)) {
                                                    info.setBt_mac(DEFAULT_MAC.toUpperCase());
                                                } else {
                                                    info.setBt_mac(mac.toUpperCase());
                                                }

                                                //数据来源备注
                                                if (type == 2) {
                                                    // A type 2 reading always gets the fixed
                                                    // manual-input label, whatever source text the
                                                    // server sent.
                                                    source = "手动输入";
                                                } else if (type == 1) {
                                                    // A type 1 reading keeps the server's label unless
                                                    // it is empty or exactly "ZY017". In that case the
                                                    // label is rebuilt from the MAC the same way as on
                                                    // upload, so "aa:bb:cc:dd:e1:f2" ends in "E1F2", or
                                                    // it is cleared when there is no MAC.
                                                    if (CommonUtils.isEmtype(source) || source.equals("ZY017")) {
                                                        if (!CommonUtils.isEmtype(mac)) {
                                                            String substring = mac.substring(mac.length() - 5);
                                                            source = "Gamma Watch-" + substring.replaceAll(":", "").toUpperCase(Locale.ENGLISH);
                                                        } else {
                                                            source = "";
                                                        }
                                                    }
                                                } else {
                                                    // Any type other than 1 or 2, including a missing
                                                    // field read as 0, gets an empty label.
                                                    source = "";
                                                }
                                                info.setSource_id(source);

                                                info.setHighValue(sbp);
                                                info.setLowValue(dbp);
                                                info.setPlus(pulse);
                                                info.setStatus(status);
                                                // Server type 1 becomes local source 0. Every other
                                                // type, including 2 and a missing field, becomes 1,
                                                // which reverses the mapping used on upload.
                                                info.setSource(type == 1 ? 0 : 1);//这里应该反着，0蓝牙测量，1手动输入，而后台是1蓝牙，2手动输入
                                                // The reply carries a single timestamp, which is
                                                // copied into the start, end and bt_time fields.
                                                info.setEndTime(time);
                                                info.setStartTime(time);
                                                info.setBt_time(time);//都为测量完成的时间
                                                info.setUserStatus(activityLong);
                                                info.setIsupload(1);//是从网络得到历史数据，均上传成功

                                                list.add(info);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The raw body goes to the caller together with the list, whatever the code
                    // is, so a failing retcode can still be read from res.
                    responseResult.onResponse(code, 0, 0, res, list);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 编辑血压测量详情
     *
     * @param id             血压测量id
     * @param responseResult 响应
     */
    public void editBpDetailToNet(final long id, final String token, final ZY017BpInfo bpInfo, final HttpResponseEntyCallBack<String> responseResult) {
        OkHttpClient client = new OkHttpClient
                .Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN)))
                .build();
        JSONObject jsonObject = new JSONObject();

        try {
            // If bpInfo is null the request still goes out with an empty JSON object, and in that
            // case not even the id is sent.
            if (bpInfo != null) {
                int sbp = bpInfo.getHighValue();
                int dbp = bpInfo.getLowValue();
                jsonObject.put("id", id);
                jsonObject.put("dbp", dbp);
                jsonObject.put("sbp", sbp);
                jsonObject.put("pulse", bpInfo.getPlus());
                // The edit sends getStartTime as time, while the upload sends getEndTime. Readings
                // built by this class from server replies have both set to the same value.
                jsonObject.put("time", bpInfo.getStartTime());
                jsonObject.put("activity", String.valueOf(bpInfo.getUserStatus()));
            }

            final String json = jsonObject.toString();
            LoggerUtil.i(TAG, "editBpDetail: json--->" + json, "net/status.txt", false);
            String params = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            FormBody body = new FormBody
                    .Builder()
                    .add("params", params)
                    .add("token", token)
                    .build();

            String url = UrlManage.getHost(mContext, R.string.http_bp_edit_detail);
            LoggerUtil.i(TAG, "editBpDetail: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(body)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "editBpDetail :" + e.getMessage(), "net/status.txt", false);
                    responseResult.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String res = response.body().string();
                    LoggerUtil.i(TAG, "editBpDetail: resp--->" + res, "net/status.txt", false);
                    // The code stays ERROR_FAIL for an empty or unparseable body and for any
                    // retcode other than the two checked below.
                    int code = StateCode.ERROR_FAIL;

                    if (!TextUtils.isEmpty(res)) {
                        try {
                            JSONObject jsonObject = new JSONObject(res);

                            String retCode = jsonObject.optString("retcode");
                            if (retCode != null && retCode.equals("200100")) {
                                code = StateCode.HTTP_REQUEST_SUCCESS;
                            }
                            // A retcode of "400100" reaches the caller as the bare value -2, apart
                            // from ERROR_FAIL, so callers can tell this server reply from other
                            // failures. Its meaning is set by the server.
                            if (retCode != null && retCode.equals("400100")) {
                                code = -2;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    responseResult.onResponse(code, 0, 0, res, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 得到历史血压测量的日期
     *
     * @param status         日期状态（0全部，1成功，2失败）
     * @param token          用户token
     * @param responseResult 响应数据
     */
    public void getBpMeasureDateFromNet(int status, final String token, final HttpResponseEntyCallBack<List> responseResult) {
        OkHttpClient client = new OkHttpClient
                .Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN)))
                .build();
        JSONObject jsonObject = new JSONObject();

        try {
            // Only status 1 or 2 is sent. A value of 0, or any other value, posts an empty object,
            // which the method's doc describes as asking for all dates.
            if (status == 1 || status == 2) {
                jsonObject.put("status", status);
            }

            final String json = jsonObject.toString();
            LoggerUtil.i(TAG, "getBpMeasureDate: json--->" + json, "net/status.txt", false);
            String params = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            FormBody body = new FormBody
                    .Builder()
                    .add("params", params)
                    .add("token", token)
                    .build();

            String url = UrlManage.getHost(mContext, R.string.http_bp_get_by_date);
            LoggerUtil.i(TAG, "getBpMeasureDate: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(body)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "getBpMeasureDate :" + e.getMessage(), "net/status.txt", false);
                    responseResult.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String res = response.body().string();
                    // Unlike the paged detail query, the list is created before parsing, so in
                    // onResponse the caller always gets a non-null list. It is empty on failure or
                    // when no dates come back. onFailure still passes null.
                    List list = new ArrayList();
                    LoggerUtil.i(TAG, "getBpMeasureDate: resp--->" + res, "net/status.txt", false);
                    int code = StateCode.ERROR_FAIL;

                    if (!TextUtils.isEmpty(res)) {
                        try {
                            JSONObject jsonObject = new JSONObject(res);

                            String retCode = jsonObject.optString("retcode");
                            if (retCode != null && retCode.equals("200100")) {
                                JSONObject jsonString = jsonObject.optJSONObject("retstring");
                                if (jsonString != null) {
                                    // Dates are read from retstring.date, not from data. Each
                                    // element goes through toString, so numeric entries also
                                    // arrive as text.
                                    JSONArray jsonArray = jsonString.optJSONArray("date");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            list.add(jsonArray.get(i).toString());
                                        }
                                    }
                                }
                                // Success depends only on retcode. A reply without retstring or
                                // without the date array still reports success, with an empty
                                // list.
                                code = StateCode.HTTP_REQUEST_SUCCESS;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    responseResult.onResponse(code, 0, 0, res, list);
                    Log.i(TAG, "onResponse: list-->" + list);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求网络得到单个血压的详细数据（用于编辑后）
     *
     * @param id             血压数据的id
     * @param token          用户token
     * @param responseResult 响应数据
     */
    public void getSingleBpDetailFromNet(long id, final String token, final HttpResponseEntyCallBack<List> responseResult) {
        OkHttpClient client = new OkHttpClient
                .Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN)))
                .build();
        JSONObject jsonObject = new JSONObject();

        try {
            // Only the id is sent. The reply is expected to hold the single reading directly in
            // retstring, not inside a data array.
            jsonObject.put("id", id);
            final String json = jsonObject.toString();
            LoggerUtil.i(TAG, "getSingleBpDetail: json--->" + json, "net/status.txt", false);
            String params = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            FormBody body = new FormBody
                    .Builder()
                    .add("params", params)
                    .add("token", token)
                    .build();

            String url = UrlManage.getHost(mContext, R.string.http_bp_get_detail);
            LoggerUtil.i(TAG, "getSingleBpDetail: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(body)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "getSingleBpDetail: " + e.getMessage(), "net/status.txt", false);
                    responseResult.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String res = response.body().string();
                    LoggerUtil.i(TAG, "getSingleBpDetail: resp--->" + res, "net/status.txt", false);
                    // The result list holds at most one ZY017BpInfo. It stays empty when retstring
                    // is missing, even if the code reports success.
                    List list = new ArrayList();

                    int code = StateCode.ERROR_FAIL;
                    if (!TextUtils.isEmpty(res)) {
                        try {
                            JSONObject jsonObject = new JSONObject(res);

                            String retCode = jsonObject.optString("retcode");
                            if (retCode != null && retCode.equals("200100")) {
                                JSONObject jsonObject1 = jsonObject.optJSONObject("retstring");
                                if (jsonObject1 != null) {
                                    // The conversion below repeats the one in
                                    // getBpDetailListFromNet field for field, including the status
                                    // shift, the label rules and the source flip. A change to the
                                    // server format must be made in both places to keep the two
                                    // paths in step.
                                    int id = jsonObject1.optInt("id");
                                    int sbp = jsonObject1.optInt("sbp");
                                    int dbp = jsonObject1.optInt("dbp");
                                    String date = jsonObject1.optString("date");
                                    int type = jsonObject1.optInt("type");//数据来源：1 蓝牙；2 手动输入 （后台）
                                    int pulse = jsonObject1.optInt("pulse");
                                    String source = jsonObject1.optString("source");//数据来源备注
                                    String activity = jsonObject1.optString("activity");
                                    if (CommonUtils.isEmtype(activity)) {
                                        activity = "0";
                                    }
                                    long activityLong = Long.parseLong(activity);

                                    long time = jsonObject1.optLong("time");
                                    String mac = jsonObject1.optString("mac");
                                    int status = jsonObject1.optInt("status");//数据状态：1 是已上传成功；2 是上传失败
                                    if (status == 1) {
                                        status = 2;
                                    } else if (status == 2) {
                                        status = 3;
                                    } else if (status == 3) {
                                        status = 4;
                                    } else {
                                        status = 0;
                                    }

                                    //数据来源备注
                                    if (type == 2) {
                                        source = "手动输入";
                                    } else if (type == 1) {
                                        if (CommonUtils.isEmtype(source) || source.equals("ZY017")) {
                                            if (!CommonUtils.isEmtype(mac)) {
                                                String substring = mac.substring(mac.length() - 5);
                                                source = "Gamma Watch-" + substring.replaceAll(":", "").toUpperCase(Locale.ENGLISH);
                                            } else {
                                                source = "";
                                            }
                                        }
                                    } else {
                                        source = "";
                                    }

                                    ZY017BpInfo info = new ZY017BpInfo();
                                    info.setId(id);
                                    info.setHighValue(sbp);
                                    info.setLowValue(dbp);
                                    info.setPlus(pulse);
                                    info.setStatus(status);
                                    info.setSource(type == 1 ? 0 : 1);//这里应该反着，0蓝牙测量，1手动输入，而后台是1蓝牙，2手动输入
                                    info.setEndTime(time);
                                    info.setStartTime(time);
                                    info.setBt_time(time);//都为测量完成的时间
                                    info.setUserStatus(activityLong);
                                    info.setIsupload(1);//是从网络得到历史数据，均上传成功
                                    if (CommonUtils.isEmtype(mac)) {
                                        info.setBt_mac(DEFAULT_MAC.toUpperCase());
                                    } else {
                                        info.setBt_mac(mac.toUpperCase());
                                    }
                                    info.setSource_id(source);

                                    list.add(info);
                                }
                                // The code is set after the reading is built, so a successful
                                // retcode with no retstring still reports success with an empty
                                // list.
                                code = StateCode.HTTP_REQUEST_SUCCESS;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    responseResult.onResponse(code, 0, 0, res, list);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求网络获取血压统计
     *
     * @param by             周（every_day）、月（every_week）
     * @param startDate      开始时间（可以不传）
     * @param endDate        结束时间（可以不传）
     * @param token          token值
     * @param responseResult 响应
     */
    public void getBloodPressureStatistics(String by, String startDate, String endDate, String token, final HttpResponseEntyCallBack<List<ZY017BpSummaryInfo>> responseResult) {
        OkHttpClient client = new OkHttpClient
                .Builder()
                .addInterceptor(new TokenInterceptor(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN)))
                .build();
        JSONObject jsonObject = new JSONObject();

        try {
            // by is sent as given. Android's JSONObject.put removes the key for a null value, so a
            // null by leaves it out. The dates are left out only when null, so an empty string is
            // still sent as "date":"".
            jsonObject.put("by", by);
            if (startDate != null) {
                jsonObject.put("date", startDate);
            }
            if (endDate != null) {
                jsonObject.put("end_date", endDate);
            }

            final String json = jsonObject.toString();
            LoggerUtil.i(TAG, "getBloodPressureStatistics: json--->" + json, "net/status.txt", false);
            String params = AESUtils.encrypt(mContext.getString(R.string.AES_SERVICE_KEY), mContext.getString(R.string.AES_SERVICE_IV), json.getBytes());
            // Unlike the other methods, this one also logs the encrypted params text.
            LoggerUtil.i(TAG, "getBloodPressureStatistics: params--->" + params, "net/status.txt", false);
            FormBody body = new FormBody
                    .Builder()
                    .add("params", params)
                    .add("token", token)
                    .build();

            String url = UrlManage.getHost(mContext, R.string.http_bp_statistics);
            LoggerUtil.i(TAG, "getBloodPressureStatistics: url--->" + url, "net/status.txt", false);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(body)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoggerUtil.i(TAG, "getBloodPressureStatistics: " + e.getMessage(), "net/status.txt", false);
                    responseResult.onResponse(StateCode.ERROR_FAIL, 0, 0, e.getMessage(), null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String res = response.body().string();
                    LoggerUtil.i(TAG, "getBloodPressureStatistics: resp--->" + res, "net/status.txt", false);
                    int code = StateCode.ERROR_FAIL;
                    // This stays null unless retcode succeeds and data.every_day has rows, so an
                    // empty period reaches the caller as success with a null list.
                    List<ZY017BpSummaryInfo> list = null;

                    if (!TextUtils.isEmpty(res)) {
                        try {
                            JSONObject jsonObject = new JSONObject(res);

                            String retCode = jsonObject.optString("retcode");
                            if (retCode != null && retCode.equals("200100")) {
                                code = StateCode.HTTP_REQUEST_SUCCESS;
                                JSONObject jsonString = jsonObject.optJSONObject("retstring");

                                if (jsonString != null) {
                                    JSONObject jsonObject1 = jsonString.optJSONObject("data");
                                    if (jsonObject1 != null) {
                                        // Rows are always read from data.every_day, whatever value
                                        // of by was sent. Each row becomes one summary holding the
                                        // average high, low and pulse values.
                                        JSONArray jsonArray = jsonObject1.optJSONArray("every_day");
                                        if (jsonArray != null && jsonArray.length() > 0) {
                                            list = new ArrayList<>();
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                                // date stays 0 when the row has no date string, so
                                                // such rows reach the caller with bt_time 0.
                                                long date = 0;
                                                String dateStr = jsonObject2.optString("date");
                                                if (!CommonUtils.isEmtype(dateStr)) {
                                                    // The yyyy-MM-dd text is parsed to milliseconds and
                                                    // divided by 1000 to get seconds, because
                                                    // DateTools.getTimesmorning is called with seconds.
                                                    // Its result becomes the summary's bt_time.
                                                    long formatDateStrToMill = DateConvertUtils.convertStringToMill(dateStr, "yyyy-MM-dd");
                                                    date = DateTools.getTimesmorning(formatDateStrToMill / 1000);
                                                }

                                                int sbp_avg = jsonObject2.optInt("sbp_avg");
                                                int dbp_avg = jsonObject2.optInt("dbp_avg");
                                                int pulse_avg = jsonObject2.optInt("pulse_avg");

                                                ZY017BpSummaryInfo info = new ZY017BpSummaryInfo();
                                                info.setAverhighValue(sbp_avg);
                                                info.setAverlowValue(dbp_avg);
                                                info.setAverplus(pulse_avg);
                                                info.setBt_time(date);
                                                // Summary rows come from no single device, so each
                                                // one gets DEFAULT_MAC as written, without the
                                                // upper-casing applied to readings.
                                                info.setBt_mac(DEFAULT_MAC);
                                                info.setIsupload(1);//是从网络得到，即都已上传成功

                                                list.add(info);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // As in the other queries, the raw body goes out with the list, so the caller
                    // can read the server text even when code is ERROR_FAIL.
                    responseResult.onResponse(code, 0, 0, res, list);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
