/*
 * Wraps each login-related network call for a view. Every public method builds a fresh
 * LoginInterface from the stored Context, sends one request, and turns the reply into a
 * ViewListCallback.updataView call tagged with the caller's vid. Most methods reduce the reply to
 * a small status: 1 for success, 0 for failure and 2 for one named special code. The two login
 * methods instead forward the raw requestCode together with the UserInfo entity. The two
 * NeedConfig variants first make sure the base HTTP settings have been fetched once, remembered by
 * a boolean in SharedPreferencesNet, before sending the real request.
 */
package com.zensatix.common.business.presenter;

import android.content.Context;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.R;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.business.interfaces.LoginInterface;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.net.tool.HttpJsonCallBack;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.HttpSetting;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.shared.SharedPreferencesNet;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

/**
 * 登录相关请求
 */
public class LoginPresenter extends BasePresenter {
    private static final String TAG = "LoginPresenter";
    /**
     * Used to build every LoginInterface and to read and write preferences;
     * changeAccountFirstLoginState calls getString on it directly.
     */
    private Context mContext;
    /**
     * Every response handler checks this for null, so with no callback the replies are dropped,
     * though the preference writes in some handlers still happen.
     */
    private ViewListCallback callback;

    public LoginPresenter(Context context,ViewListCallback callback){
        this.mContext=context;
        this.callback=callback;
    }

    /**重新获取token
     * @param token
     */
    public void getToken(String token){
        // The request is skipped entirely when no context is held.
        if (mContext!=null){
            LoginInterface loginInterface=new LoginInterface(mContext);
            loginInterface.refreshToken(token, new HttpResponseEntyCallBack<String>() {
                @Override
                public void onResponse(int requestCode, int sessionId, int errorCode, String message, String entity) {

                }
            });
        }
    }

    /**
     * 发送验证码
     * @param vid 回调id
     * @param mobile 手机号
     * @param codeType  验证码类型
     */
    public void getSmsCode(int vid,String mobile,String codeType){
        LoginInterface loginInterface=new LoginInterface(mContext);
        loginInterface.getSmsCode(mobile, codeType, new HttpResponseEntyCallBack<String>() {
            @Override
            public void onResponse(int requestCode, int sessionId, int errorCode, String message, String entity) {
                // Three outcomes: success gives 1, NET_REQUEST_ERROR gives 2 and any other code
                // gives 0, so the view can tell a network failure apart from a rejected request.
                if (requestCode==StateCode.HTTP_REQUEST_SUCCESS){//成功
                    if (callback!=null){callback.updataView(vid,1,null,null);}
                }else if (requestCode==StateCode.NET_REQUEST_ERROR){
                    if (callback!=null){callback.updataView(vid,2,null,null);}
                } else {//失败
                    if (callback!=null){callback.updataView(vid,0,null,null);}
                }
            }
        });
    }

    /**进行http设置后，再发送验证码
     * @param vId
     * @param mobile
     * @param codeType
     */
    public void getSmsCodeNeedConfig(int vId,String mobile,String codeType){
        // True once a base HTTP setting fetch has succeeded in getSmsCodeNeedConfig or
        // loginNeedConfig; both methods share this flag.
        boolean flag=SharedPreferencesNet.getSharedBooleanData(mContext,SharedPreferencesNet.HTTP_CONFIG_API);
        if (flag){
            getSmsCode(vId,mobile,codeType);
        }else {
            // When the flag is false, the settings are fetched first and the SMS request is sent
            // only from the success handler, so the two requests run in that order.
            try {
                HttpSetting httpSetting=new HttpSetting(mContext);
                httpSetting.getBaseHttpSetting(new HttpJsonCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        // The flag is stored before the retry, so later calls go straight to
                        // getSmsCode without fetching the settings again.
                        SharedPreferencesNet.setSharedBooleanData(mContext,SharedPreferencesNet.HTTP_CONFIG_API,true);
                        getSmsCode(vId,mobile,codeType);
                    }

                    @Override
                    public void onError(int requestCode, Throwable error) {
                        // A failed settings fetch is reported as status 0, the same value a failed
                        // SMS request gives.
                        if (callback!=null){callback.updataView(vId,0,null,null);}
                    }
                });
            }catch (Exception e){
                // An exception thrown while starting the settings fetch is only printed, and the
                // view receives no updataView call for this vid.
                e.printStackTrace();
            }
        }
    }

    /**
     * 用户手机号登陆
     * @param vid 回调id
     * @param mobile 手机号
     * @param password 密码
     */
    public void mobileLogin(int vid,String mobile,String password){
        LoginInterface loginInterface=new LoginInterface(mContext);
        loginInterface.mobileLogin(mobile, password, new HttpResponseEntyCallBack<UserInfo>() {
            @Override
            public void onResponse(int requestCode, int sessionId, int errorCode, String message,UserInfo entity) {
                // The raw requestCode and UserInfo are forwarded, so the view has to compare the
                // status against StateCode itself rather than against 1 or 0.
                if (callback!=null){callback.updataView(vid,requestCode,entity,null);}
            }
        });
    }

    /**
     *验证码验证
     * @param vid 回调id
     * @param mobile 手机号
     * @param verifyCode 验证码
     */
    public void checkCode(int vid,String mobile,String verifyCode){
        LoginInterface loginInterface=new LoginInterface(mContext);
        loginInterface.checkCode(mobile, verifyCode, new HttpResponseEntyCallBack<String>() {
            @Override
            public void onResponse(int requestCode, int sessionId, int errorCode, String message, String entity) {
                // Only HTTP_REQUEST_SUCCESS counts as a passed check; every other code, network
                // errors included, gives 0.
                if (requestCode==StateCode.HTTP_REQUEST_SUCCESS){//成功
                    if (callback!=null){callback.updataView(vid,1,null,null);}
                }else {//失败
                    if (callback!=null){callback.updataView(vid,0,null,null);}
                }
            }
        });
    }

    /**验证用户是否存在
     * @param vid 回调id
     * @param account 手机号
     */
    public void checkAccount(int vid,String account){
        LoginInterface loginInterface=new LoginInterface(mContext);
        loginInterface.checkAccount(account, new HttpResponseEntyCallBack<String>() {
            @Override
            public void onResponse(int requestCode, int sessionId, int errorCode, String message, String entity) {
                // ACCOUNT_NOT_EXIST is reported as 2, separate from other failures, which give 0.
                if (requestCode==StateCode.HTTP_REQUEST_SUCCESS){//成功
                    if (callback!=null){callback.updataView(vid,1,null,null);}
                }else if (requestCode==StateCode.ACCOUNT_NOT_EXIST){
                    if (callback!=null){callback.updataView(vid,2,null,null);}
                }else {//失败
                    if (callback!=null){callback.updataView(vid,0,null,null);}
                }
            }
        });
    }

    /**
     * 退出登陆
     * @param vid
     */
    public void loginOut(int vid){
        // Reports 1 when the logout request succeeds and 0 for any other code; no local user data
        // is cleared here.
        LoginInterface loginInterface=new LoginInterface(mContext);
        loginInterface.loginout(new HttpResponseEntyCallBack<String>() {
            @Override
            public void onResponse(int requestCode, int sessionId, int errorCode, String message, String entity) {
                if (requestCode==StateCode.HTTP_REQUEST_SUCCESS){//成功
                    if (callback!=null){callback.updataView(vid,1,null,null);}
                }else {//失败
                    if (callback!=null){callback.updataView(vid,0,null,null);}
                }
            }
        });
    }

    /**
     * 注销
     * @param vid 回调id
     * @param password 密码
     */
    public void delAccount(int vid,String password) {
        // This is the only method here that calls showLoading before the request; the result then
        // comes through updataView as 1 or 0.
        if (callback!=null){callback.showLoading(vid);}
        LoginInterface loginInterface=new LoginInterface(mContext);
        loginInterface.delAccount(password, new HttpResponseEntyCallBack<String>() {
            @Override
            public void onResponse(int requestCode, int sessionId, int errorCode, String message, String entity) {
                if (requestCode==StateCode.HTTP_REQUEST_SUCCESS){//成功
                    if (callback!=null){callback.updataView(vid,1,null,null);}
                }else {//失败
                    if (callback!=null){callback.updataView(vid,0,null,null);}
                }
            }
        });

    }

    /**
     * 保存首次登陆状态
     * @param state 状态
     */
    public void changeAccountFirstLoginState(final int vid,int state){
        // The platform id comes from the string resource platformId, and the user id comes from
        // the USER_ID saved in SharedPreferencesUser.
        String pid=mContext.getString(R.string.platformId);
        String user_id=SharedPreferencesUser.getSharedStringData(mContext,SharedPreferencesUser.USER_ID);
        LoginInterface loginInterface=new LoginInterface(mContext);
        loginInterface.changeLoginFirstState(pid, user_id, state, new HttpResponseEntyCallBack<String>() {
            @Override
            public void onResponse(int requestCode, int sessionId, int errorCode, String message, String entity) {
                // USER_LOGIN_FIRST_TIME_TO_SEVER is set to 1 only when the server accepted the
                // state and to 0 otherwise, so it reflects the last report's outcome; the raw
                // requestCode is then forwarded.
                if (requestCode==StateCode.HTTP_REQUEST_SUCCESS){
                    SharedPreferencesUser.setSharedIntData(mContext,SharedPreferencesUser.USER_LOGIN_FIRST_TIME_TO_SEVER,1);
                }else {
                    SharedPreferencesUser.setSharedIntData(mContext,SharedPreferencesUser.USER_LOGIN_FIRST_TIME_TO_SEVER,0);
                }
                if (callback!=null){callback.updataView(vid,requestCode,null,null);}
            }
        });

    }

    /**
     * 修改绑定账号
     * @param vid 回调id
     * @param mobile 手机号
     */
    public void changeBandAccount(int vid,String mobile){
        final LoginInterface loginInterface=new LoginInterface(mContext);
        loginInterface.changeAccountBind(mobile, new HttpResponseEntyCallBack<String>() {
            @Override
            public void onResponse(int requestCode, int sessionId, int errorCode, String message, String entity) {
                // On success the new mobile number replaces USER_ACCOUNT locally;
                // ACCOUNT_HAS_BEEN_EXIST gives 2 and any other code gives 0.
                if (requestCode==StateCode.HTTP_REQUEST_SUCCESS){
                    //成功
                    SharedPreferencesUser.setSharedStringData(mContext,SharedPreferencesUser.USER_ACCOUNT,mobile);
                    if (callback!=null){callback.updataView(vid,1,null,null);}
                }else if(requestCode==StateCode.ACCOUNT_HAS_BEEN_EXIST){
                    if (callback!=null){callback.updataView(vid,2,null,null);}
                }else {
                    if (callback!=null){callback.updataView(vid,0,null,null);}
                }

            }
        });
    }

    /**
     *普通登陆 账号密码登陆
     * @param vId 回调id
     * @param mobile 手机号
     * @param password 密码
     */
    public void login(final int vId, String mobile, String password){
        LoginInterface loginInterface=new LoginInterface(mContext);
        loginInterface.login(mobile, password, new HttpResponseEntyCallBack<UserInfo>() {
            @Override
            public void onResponse(int requestCode, int sessionId, int errorCode, String message, UserInfo entity) {
                // Like mobileLogin, this hands the raw requestCode and the UserInfo entity
                // straight to the view.
                if (callback!=null){callback.updataView(vId,requestCode,entity,null);}
            }
        });
    }
    /**
     *进行http设置后，再普通登陆 账号密码登陆
     * @param vId
     * @param mobile
     * @param password
     */
    public void loginNeedConfig(final int vId, final String mobile, final String password){
        // Same two-step flow as getSmsCodeNeedConfig, but the step after the settings fetch is
        // login; the final parameters are captured by the anonymous callback.
        boolean flag=SharedPreferencesNet.getSharedBooleanData(mContext,SharedPreferencesNet.HTTP_CONFIG_API);
        if (flag){
            login(vId,mobile,password);
        }else {
            try {
                HttpSetting httpSetting=new HttpSetting(mContext);
                httpSetting.getBaseHttpSetting(new HttpJsonCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        SharedPreferencesNet.setSharedBooleanData(mContext,SharedPreferencesNet.HTTP_CONFIG_API,true);
                        login(vId,mobile,password);
                    }

                    @Override
                    public void onError(int requestCode, Throwable error) {
                        if (callback!=null){callback.updataView(vId,0,null,null);}
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 验证普通账号是否已经登陆
     * @param vid 回调id
     * @param openid 账号
     */
    public void checkAcountIsLogin(int vid,String openid) {
        LoginInterface loginInterface=new LoginInterface(mContext);
        loginInterface.checkAcountIsLogin(openid, new HttpResponseEntyCallBack<String>() {
            @Override
            public void onResponse(int requestCode, int sessionId, int errorCode, String message, String entity) {
                if (requestCode==StateCode.HTTP_REQUEST_SUCCESS){//成功
                    if (callback!=null){callback.updataView(vid,1,null,null);}
                }else if (requestCode==401100){
                    if (callback!=null){callback.updataView(vid,2,null,null);}
                }else {//失败
                    if (callback!=null){callback.updataView(vid,0,null,null);}
                }
            }
        });
    }

    /**注册
     * @param vid 回调id
     * @param mobile 手机号
     * @param password 密码
     */
    public void registerAccount(final int vid, final String mobile, String password) {
        LoginInterface loginInterface=new LoginInterface(mContext);
        loginInterface.registerAccount(mobile, password, new HttpResponseEntyCallBack<String>() {
            @Override
            public void onResponse(int requestCode, int sessionId, int errorCode, String message, String entity) {
                // On success the mobile number is saved as USER_ACCOUNT. On failure the
                // five-argument updataView overload also passes the server errorCode to the view.
                if(requestCode==StateCode.HTTP_REQUEST_SUCCESS){
                    //成功
                    SharedPreferencesUser.setSharedStringData(mContext,SharedPreferencesUser.USER_ACCOUNT,mobile);
                    if (callback!=null){callback.updataView(vid,1,null,null);}
                }else {//失败
                    if (callback!=null){callback.updataView(vid,0,null,null,errorCode);}
                }
            }
        });
    }

    /**
     * 修改密码
     * @param vid 回调id
     * @param password 密码
     */
    public void changePassword(int vid,String password){
        LoginInterface loginInterface=new LoginInterface(mContext);
        loginInterface.changePassword(password, new HttpResponseEntyCallBack<String>() {
            @Override
            public void onResponse(int requestCode, int sessionId, int errorCode, String message, String entity) {
                if (requestCode==StateCode.HTTP_REQUEST_SUCCESS){//成功
                    if (callback!=null){callback.updataView(vid,1,null,null);}
                }else if (requestCode==StateCode.ACCOUNT_NOT_EXIST){
                    if (callback!=null){callback.updataView(vid,2,null,null);}
                }else {//失败
                    if (callback!=null){callback.updataView(vid,0,null,null);}
                }
            }
        });
    }

    /**
     * Queries the login status and reports 1 on HTTP_REQUEST_SUCCESS and 0 for any other code.
     */
    public void loginStatus(int vid){
        LoginInterface loginInterface=new LoginInterface(mContext);
        loginInterface.loginStatus(new HttpResponseEntyCallBack<String>() {
            @Override
            public void onResponse(int requestCode, int sessionId, int errorCode, String message, String entity) {
                 if (requestCode==StateCode.HTTP_REQUEST_SUCCESS){//成功
                     if (callback!=null){callback.updataView(vid,1,null,null);}
                }else {//失败
                     if (callback!=null){callback.updataView(vid,0,null,null);}
                 }
            }
        });
    }

}
