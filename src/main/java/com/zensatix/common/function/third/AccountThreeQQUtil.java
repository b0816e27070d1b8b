/*
 * Runs QQ sign-in through the Tencent SDK and reports the outcome as QQ_LOGIN events on
 * PropertyObservable. LoginQQ creates the shared Tencent instance and starts login. BaseUiListener
 * parses openid, access token and expiry from the result, stores the openid, sets them on the
 * instance and requests the user profile. The profile callbacks post a message to mHandler, which
 * saves nickname and avatar URL and fires the final event. All state lives in static fields, so
 * LoginQQ must run before any listener callback, and a later login overwrites an earlier one's
 * values.
 */
package com.zensatix.common.function.third;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zensatix.common.R;
import com.zensatix.common.event.OtherEventID;
import com.zensatix.common.shared.SharedPreferencesThree;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.events.PropertyObservable;
import com.zensatix.utilslibrary.tools.LoggerUtil;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountThreeQQUtil {

    private static final String TAG = "AccountThreeQQUtil";
    /**
     * Shared with the callbacks: mTencent and the token strings are written during login and read
     * when the user profile is requested.
     */
    private static Tencent mTencent;
    public static String mAppid;
    public static String openidString;
    public static String access_token;
    public static String expires_in;
    public static String nicknameString;
    /**
     * Message codes posted to mHandler by the user-info callbacks.
     */
    private static final int GET_USER_INFO_COMPLETE = 0;
    private static final int GET_USER_INFO_ERROR = 1;
    private static Bitmap bitmap;
    /**
     * Event value for an authorization error or cancel, distinct from 0 (user-info failure) and 1
     * (success).
     */
    private static final int QQ_LOGIN_CANCEL_FAIL = 150000;


    /**
     * 点击QQ登录按钮触发事件
     */
    public static void LoginQQ(Activity context) {
        mAppid = "YOUR_QQ_APP_ID";
        //这里的APPID请自己注册
        mTencent = Tencent.createInstance(mAppid, context);
        mTencent.login(context, "all", new BaseUiListener());
    }

    //判断是否授权及唤起授权
    public static class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {

            try {
                Toast.makeText(AppConfig.mContext, AppConfig.mContext.getString(R.string.qq_authorization_success), Toast.LENGTH_LONG).show();
                Log.e(TAG, "-------------");
                // The response is cast to JSONObject, and the openid is persisted under qq_openid
                // before the other fields are read. If a key is missing, the exception is only
                // printed and the code below still runs with whatever the static fields held
                // before.
                openidString = ((JSONObject) response).getString("openid");
                SharedPreferencesThree.setSharedStringData(AppConfig.mContext, "qq_openid", openidString);
                access_token = ((JSONObject) response).getString("access_token");
                expires_in = ((JSONObject) response).getString("expires_in");

            } catch (JSONException e) {
                e.printStackTrace();
            }


            //用response可以直接获取到openid access_token expires_in然后用来接口其他的方式获取用户信息的
            QQToken qqToken = mTencent.getQQToken();

            //下面通过代码可以获取用户的头像，昵称之类的信息
            mTencent.setOpenId(openidString);
            mTencent.setAccessToken(access_token, expires_in);

            UserInfo userInfo = new UserInfo(AppConfig.mContext, qqToken);
            userInfo.getUserInfo(new IUiListener() {
                @Override
                public void onComplete(final Object response) {
                    // Profile results are forwarded to mHandler rather than handled here, so the
                    // preference writes, toast and event happen on the handler's thread.
                    Message msg = new Message();
                    msg.obj = response;
                    msg.what = GET_USER_INFO_COMPLETE;
                    mHandler.sendMessage(msg);
                    Log.e(TAG, "-----111---" + response.toString());
                    JSONObject json = (JSONObject) response;

                }

                @Override
                public void onError(UiError e) {
                    // Error and cancel both post GET_USER_INFO_ERROR, which the handler turns into
                    // a QQ_LOGIN event with value 0.
                    LoggerUtil.i(TAG, "QQ获取个人信息错误", "net/status.txt", false);
                    mHandler.sendEmptyMessage(GET_USER_INFO_ERROR);
                }

                @Override
                public void onCancel() {
                    LoggerUtil.i(TAG, "QQ获取个人信息取消", "net/status.txt", false);
                    Log.e(TAG, "--------------111112");
                    mHandler.sendEmptyMessage(GET_USER_INFO_ERROR);
                }

                @Override
                public void onWarning(int i) {

                }
            });
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(AppConfig.mContext, AppConfig.mContext.getString(R.string.qq_authorization_failure), Toast.LENGTH_LONG).show();
            // Authorization failure skips the profile request entirely and reports
            // QQ_LOGIN_CANCEL_FAIL.
            PropertyObservable.getInstance().fireEvent(OtherEventID.QQ_LOGIN, "", QQ_LOGIN_CANCEL_FAIL);
        }

        @Override
        public void onCancel() {
            Toast.makeText(AppConfig.mContext, AppConfig.mContext.getString(R.string.qq_authorization_cancel), Toast.LENGTH_LONG).show();
            PropertyObservable.getInstance().fireEvent(OtherEventID.QQ_LOGIN, "", QQ_LOGIN_CANCEL_FAIL);
        }

        @Override
        public void onWarning(int i) {

        }
    }

    //在handler中更新UI
    static Handler mHandler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that initializes this class,
        // so messages are processed there.
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == GET_USER_INFO_COMPLETE) {
                JSONObject response = (JSONObject) msg.obj;
                // Success requires a nickname. The name and the figureurl_qq_2 image URL are saved
                // under qq_name and qq_img_url, and QQ_LOGIN fires with 1. A response without a
                // nickname, or a JSON error reading either key, fires 0 instead.
                if (response.has("nickname")) {
                    try {
                        nicknameString = response.getString("nickname");
                        String urlImg = response.getString("figureurl_qq_2");

                        SharedPreferencesThree.setSharedStringData(AppConfig.mContext, "qq_img_url", urlImg);
                        SharedPreferencesThree.setSharedStringData(AppConfig.mContext, "qq_name", nicknameString);

                        Toast.makeText(AppConfig.mContext, AppConfig.mContext.getString(R.string.qq_get_info_success), Toast.LENGTH_LONG).show();
                        PropertyObservable.getInstance().fireEvent(OtherEventID.QQ_LOGIN, "", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        PropertyObservable.getInstance().fireEvent(OtherEventID.QQ_LOGIN, "", 0);
                    }
                } else {
                    PropertyObservable.getInstance().fireEvent(OtherEventID.QQ_LOGIN, "", 0);
                }
            } else if (msg.what == GET_USER_INFO_ERROR) {
                PropertyObservable.getInstance().fireEvent(OtherEventID.QQ_LOGIN, "", 0);
            }
        }

    };

}
