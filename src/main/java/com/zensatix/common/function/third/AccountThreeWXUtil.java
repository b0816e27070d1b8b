/*
 * Static helpers for WeChat OAuth sign-in. weChatAuth sends the authorization request,
 * getAccessToken turns a returned code into a token-request URL, and getPersonMessage builds the
 * user-info URL from the stored token and openid. Both network calls go through
 * ThreeCountPresenter, which reports to the caller's ViewListCallback.
 */
package com.zensatix.common.function.third;

import android.util.Log;

import com.zensatix.common.business.presenter.ThreeCountPresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.shared.SharedPreferencesThree;
import com.zensatix.utilslibrary.config.AppConfig;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AccountThreeWXUtil {

    private static final String TAG = "AccountThreeWXUtil";
    private static IWXAPI api;

    /**
     * 向微信请求授权
     */
    public static void weChatAuth() {
        // The API object is created on first use and reused by later calls.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(AppConfig.mContext, "YOUR_WX_APP_ID", true);
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wx_login_duzun";
        api.sendReq(req);
    }

    /**
     * 用获取到的code向微信服务器获取access_token
     */
    public static void getAccessToken(int requestType, String code, ViewListCallback viewListCallback) {
        Log.d(TAG, "-----获取到的code----");
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?" +
                "appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET" +
                "&code=" + code + "&grant_type=authorization_code";
        Log.d(TAG, "--------即将获取到的access_token的地址--------");
        // The presenter performs the request and delivers its result to viewListCallback tagged
        // with requestType.
        new ThreeCountPresenter(AppConfig.mContext, viewListCallback).getWxLogin(requestType, url);

    }

    /**
     * 获取个人的信息
     * <p>
     * 参数
     * access_token	接口调用凭证
     * openid	用户的唯一标识
     *
     * @param requestType
     * @param viewListCallback
     */
    public static void getPersonMessage(int requestType, ViewListCallback viewListCallback) {
        // Reads access_token and wx_openid from SharedPreferencesThree, so both must have been
        // stored before this is called.
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "access_token") + "&openid="
                + SharedPreferencesThree.getSharedStringData(AppConfig.mContext, "wx_openid");
        new ThreeCountPresenter(AppConfig.mContext, viewListCallback).getWxInfo(requestType, url);

    }

}
