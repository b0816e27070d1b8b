/*
 * Relays WeChat and Weibo authorization requests through a new ThreeCountInterface on each call,
 * reporting 1 or 0 to the view through ViewListCallback.updataView keyed by vid. The response
 * entities are not passed to the view. getWbInfo instead returns the uid its caller supplied. The
 * constructor gets an FDUserDao from BaseDaoFactory, and onDestroy clears the callback so that
 * later replies are dropped by the null checks.
 */
package com.zensatix.common.business.presenter;

import android.content.Context;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.business.dao.FDUserDao;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.business.interfaces.ThreeCountInterface;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.utilslibrary.db.BaseDaoFactory;

/**
 *三方授权登陆
 */
public class ThreeCountPresenter extends BasePresenter {
    private static final String TAG = "ThreeCountPresenter";
    private Context mContext;
    private ViewListCallback callback;
    private FDUserDao userDao;
    public ThreeCountPresenter(Context context,ViewListCallback callback){
        this.mContext=context;
        this.callback=callback;
        // The DAO is looked up from the shared BaseDaoFactory instance for UserInfo rows when the
        // presenter is created.
        userDao = BaseDaoFactory.getInstance().getDataHelper(FDUserDao.class, UserInfo.class);
    }

    /**微信获取token
     * @param vid
     * @param code
     */
    public void getWxLogin(final int vid, String code){
        ThreeCountInterface threeCountInterface=new ThreeCountInterface(mContext);
        // Only the authorization code is sent; success is reported as 1 without the returned
        // entity and any other code as 0.
        threeCountInterface.getWxLogin(code, new HttpResponseEntyCallBack<String>() {
            @Override
            public void onResponse(int requestCode, int sessionId, int errorCode, String message, String entity) {
                if (requestCode==StateCode.HTTP_REQUEST_SUCCESS){//获取成功
                    if (callback!=null){callback.updataView(vid,1,null,null);}
                }else {//失败
                    if (callback!=null){callback.updataView(vid,0,null,null);}
                }
            }
        });
    }
    /**微信获取用户信息
     * @param vid
     * @param token
     */
    public void getWxInfo(final int vid, String token){
        ThreeCountInterface threeCountInterface=new ThreeCountInterface(mContext);
        threeCountInterface.getWxInfo(token, new HttpResponseEntyCallBack<String>() {
            @Override
            public void onResponse(int requestCode, int sessionId, int errorCode, String message, String entity) {
                if (requestCode==StateCode.HTTP_REQUEST_SUCCESS){
                    if (callback!=null){callback.updataView(vid,1,null,null);}
                }else {
                    if (callback!=null){callback.updataView(vid,0,null,null);}
                }
            }
        });
    }
    /**
     * 获取微博个人信息
     * @param vid
     * @param token
     */
    public void getWbInfo(final int vid,String token,String uid){
        ThreeCountInterface threeCountInterface=new ThreeCountInterface(mContext);
        // Only the token goes into the request. The uid is held by the anonymous callback and
        // handed back through the five-argument overload on success, so the view receives it
        // alongside status 1.
        threeCountInterface.getWbInfo(token, new HttpResponseEntyCallBack<String>() {
            @Override
            public void onResponse(int requestCode, int sessionId, int errorCode, String message, String entity) {
                if (requestCode==StateCode.HTTP_REQUEST_SUCCESS){
                    if (callback!=null){callback.updataView(vid,1,null,null,uid);}
                }else {
                    if (callback!=null){callback.updataView(vid,0,null,null);}
                }
            }
        });
    }

    /**
     * After this the callback is null, so every handler in this class skips its updataView call.
     */
    public void onDestroy() {
        callback=null;

    }
}
