/*
 * Sends third-party account requests (login by openid, bind, bind check and unbind) through a new
 * LoginThreeInterface on each call. Each outcome goes to the view through
 * ViewListCallback.updataView, keyed by vid. Success is always reported as 1. Failure gives 0,
 * except in threeAccountBind, which passes the server errorCode instead. onDestroy clears the
 * callback, and because every handler checks it for null, replies that arrive after that are
 * dropped.
 */
package com.zensatix.common.business.presenter;

import android.content.Context;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.business.interfaces.LoginThreeInterface;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;

/**
 *三方登陆
 */
public class LoginThreePresenter extends BasePresenter {
    private static final String TAG = "LoginThreePresenter";
    /**
     * Used only to construct the LoginThreeInterface for each request.
     */
    private Context mContext;
    private ViewListCallback callback;

    public LoginThreePresenter(Context context, ViewListCallback callback){
        this.mContext=context;
        this.callback=callback;
    }
    /**三方登陆
     * @param vid
     * @param type
     * @param openid
     */
    public void onThreeLogin(final int vid, int type, String openid){
        LoginThreeInterface loginThreeInterface=new LoginThreeInterface(mContext);
        loginThreeInterface.onThreeLogin(type, openid, new HttpResponseEntyCallBack<UserInfo>() {
            @Override
            public void onResponse(int requestCode, int sessionId, int errorCode, String message, UserInfo entity) {
                if (requestCode==StateCode.HTTP_REQUEST_SUCCESS){
                    // On success the UserInfo reaches the view twice, once as the entity argument
                    // and once as the extra argument of the five-argument overload; a failure
                    // sends no user data.
                    if (callback!=null){callback.updataView(vid,1,entity,null,entity);}
                }else {
                    if (callback!=null){callback.updataView(vid,0,null,null);}
                }
            }
        });
    }

    /**三方账号绑定
     * @param vid 回调id
     * @param account
     * @param type
     * @param openid
     */
    public void threeAccountBind(final int vid, String account, int type,String openid){
        LoginThreeInterface loginThreeInterface=new LoginThreeInterface(mContext);
        loginThreeInterface.threeAccountBind(account, type,openid,new HttpResponseEntyCallBack<String>() {
            @Override
            public void onResponse(int requestCode, int sessionId, int errorCode, String message, String entity) {
                if (requestCode==StateCode.HTTP_REQUEST_SUCCESS){//绑定成功
                    if (callback!=null){callback.updataView(vid,1,null,null);}
                }else {//绑定失败
                    // On failure the view receives the server errorCode as the status in place of
                    // 0, so it has to interpret that code itself.
                    if (callback!=null){callback.updataView(vid,errorCode,null,null);}
                }
            }
        });
    }

    /**
     * 三方是否绑定
     * @param vid 回调id
     * @param openId 三方登陆的账号
     */
    public void onThreeAccountISbind(final int vid, String openId){
        LoginThreeInterface loginThreeInterface=new LoginThreeInterface(mContext);
        loginThreeInterface.onThreeAccountIsbind(openId, new HttpResponseEntyCallBack<String>() {
            @Override
            public void onResponse(int requestCode, int sessionId, int errorCode, String message, String entity) {
                // Only HTTP_REQUEST_SUCCESS is read as "bound"; any other code, network failures
                // included, is reported as 0, which means "not bound".
                if (requestCode==StateCode.HTTP_REQUEST_SUCCESS){//已经绑定
                    if (callback!=null){callback.updataView(vid,1,null,null);}
                }else {//未绑定
                    if (callback!=null){callback.updataView(vid,0,null,null);}
                }
            }
        });
    }

    /**三方账号解绑
     * @param vid 回调id
     * @param type 三方类型
     * @param openid 三方账号
     */
    public void threeAccountUnbandind(final int vid,int type,String openid)
    {
        LoginThreeInterface loginThreeInterface=new LoginThreeInterface(mContext);
        loginThreeInterface.threeAccountUnbind(type, openid, new HttpResponseEntyCallBack<String>() {
            @Override
            public void onResponse(int requestCode, int sessionId, int errorCode, String message, String entity) {
                // Success gives 1 and every other code gives 0; no local data is changed by an
                // unbind.
                if (requestCode==StateCode.HTTP_REQUEST_SUCCESS){//解绑成功
                    if (callback!=null){callback.updataView(vid,1,null,null);}
                }else {//解绑失败
                    if (callback!=null){callback.updataView(vid,0,null,null);}
                }
            }
        });
    }

    /**
     * Clearing the callback makes every later reply a no-op, because each handler checks it before
     * calling updataView.
     */
    public void onDestroy() {
        callback=null;
    }
}
