/*
 * Wraps Weibo SDK sign-in in a lazily created singleton. initWeiBoSDK registers the app, builds
 * mWBAPI and reports the result as a string to a listener. startAuth then opens authorization and,
 * on a valid token, asks ThreeCountPresenter to fetch the user's profile into the caller's
 * ViewListCallback. The pending callback is held in a static field and cleared by each
 * authorization outcome. Errors and cancellation are reported as WB_LOGIN events instead.
 */
package com.zensatix.common.function.third;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.zensatix.common.R;
import com.zensatix.common.business.presenter.ThreeCountPresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.event.OtherEventID;
import com.zensatix.common.shared.SharedPreferencesThree;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.events.PropertyObservable;
import com.zensatix.utilslibrary.tools.LoggerUtil;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

public class WeiBoUtil {

    private static final String TAG = "WeiBoUtil";
    /**
     * Created in initWeiBoSDK and used by startAuth, so initialization must come first.
     */
    public IWBAPI mWBAPI;
    private AuthInfo authInfo;
    private static WeiBoUtil weiBoUtil;
    private InitWeiBoSDK initWeiBoSDK;

    //获取个人信息地址
    private static final String WEIBO_USERINFO_URL = "https://api.weibo.com/2/users/show.json?access_token=";
    public static int GET_WB_INFO = 23007;
    /**
     * Static slot for the callback of the pending authorization; each outcome in startAuth clears
     * it.
     */
    private static ViewListCallback mViewListCallback;

    public void setOnInitWeiBoSDKListener(InitWeiBoSDK initWeiBoSDK) {
        this.initWeiBoSDK = initWeiBoSDK;
    }

    /**
     * Lazy singleton with a second check inside the lock so concurrent first calls create only one
     * instance.
     */
    public static WeiBoUtil getInstance() {
        if (weiBoUtil == null) {
            synchronized (WeiBoUtil.class) {
                if (weiBoUtil == null) {
                    weiBoUtil = new WeiBoUtil();
                }
            }
        }
        return weiBoUtil;
    }

    /**
     * 初始化微博
     */
    public void initWeiBoSDK(Context context, InitWeiBoSDK initWeiBoSDK) {
        // Init success or failure is reported through the initWeiBoSDK argument, not through the
        // field set by setOnInitWeiBoSDKListener.
        authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write," +
                        "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
                        "follow_app_official_microblog,invitation_write");
        mWBAPI = WBAPIFactory.createWBAPI(context);
        mWBAPI.registerApp(context, authInfo, new SdkListener() {
            @Override
            public void onInitSuccess() {
                initWeiBoSDK.onWeiBoInitState(AppConfig.mContext.getResources().getString(R.string.wb_authorization_init));
            }

            @Override
            public void onInitFailure(Exception e) {
                initWeiBoSDK.onWeiBoInitState(e.getMessage());
            }
        });

    }

    /**
     * 开始进行微博授权登录操作
     *
     * @param viewListCallback
     */
    public void startAuth(Activity activity, ViewListCallback viewListCallback) {
        // A null argument keeps whatever callback an earlier call stored.
        if (viewListCallback != null) {
            mViewListCallback = viewListCallback;
        }
        mWBAPI.authorize(activity, new WbAuthListener() {
            @Override
            public void onComplete(Oauth2AccessToken oauth2AccessToken) {
                // The callback is taken and cleared at once, so it serves one authorization only.
                ViewListCallback callback = mViewListCallback;
                mViewListCallback = null;
                Toast.makeText(activity, AppConfig.mContext.getResources().getString(R.string.wb_authorization_success), Toast.LENGTH_SHORT).show();
                String uid = oauth2AccessToken.getUid();
                String accessToken = oauth2AccessToken.getAccessToken();
                // The uid is saved under weibo_openid even when the session is invalid. The
                // profile is fetched only when the token is valid and a callback is present;
                // otherwise nothing further happens.
                SharedPreferencesThree.setSharedStringData(AppConfig.mContext, "weibo_openid", uid);
                if (oauth2AccessToken.isSessionValid() && callback != null) {
                    // Example: token T and uid U give users/show.json?access_token=T&uid=U,
                    // requested with GET_WB_INFO (23007).
                    String url = WEIBO_USERINFO_URL + accessToken + "&uid=" + uid;
                    new ThreeCountPresenter(AppConfig.mContext, callback).getWbInfo(GET_WB_INFO, url, uid);
                }
            }

            @Override
            public void onError(UiError uiError) {
                mViewListCallback = null;
                Toast.makeText(activity, AppConfig.mContext.getResources().getString(R.string.wb_authorization_failure), Toast.LENGTH_SHORT).show();
                LoggerUtil.i(TAG, uiError.errorDetail, "net/status.txt", false);
                // Error and cancel both clear the pending callback and fire WB_LOGIN with value 2;
                // the ViewListCallback is not invoked.
                PropertyObservable.getInstance().fireEvent(OtherEventID.WB_LOGIN, "", 2);
            }

            @Override
            public void onCancel() {
                Toast.makeText(activity, AppConfig.mContext.getResources().getString(R.string.wb_authorization_cancel), Toast.LENGTH_SHORT).show();
                mViewListCallback = null;
                LoggerUtil.i(TAG, AppConfig.mContext.getResources().getString(R.string.wb_authorization_cancel), "net/status.txt", false);
                PropertyObservable.getInstance().fireEvent(OtherEventID.WB_LOGIN, "", 2);
            }
        });
    }

    public interface InitWeiBoSDK {
        void onWeiBoInitState(String state);
    }

}
