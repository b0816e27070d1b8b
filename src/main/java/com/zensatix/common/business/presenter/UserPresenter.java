/*
 * Combines a local user store with user network calls. The FDUserDao from BaseDaoFactory reads and
 * writes UserInfo rows, while UserInterface or ResourceInterface requests push or fetch data; each
 * reply reaches the view through ViewListCallback.updataView keyed by vid. The current user is
 * looked up by the USER_ID kept in SharedPreferencesUser. Network handlers write results back
 * through setUserInfo and use the isupload field to record upload state: it is set to 1 only after
 * saveUserToNet succeeds, and to 0 in every other write shown.
 */
package com.zensatix.common.business.presenter;

import android.content.Context;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.R;
import com.zensatix.common.business.dao.FDUserDao;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.business.interfaces.ResourceInterface;
import com.zensatix.common.business.interfaces.UserInterface;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseDaoFactory;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户相关
 */
public class UserPresenter extends BasePresenter {
    private static final String TAG = "UserPresenter";
    private Context mContext;
    private ViewListCallback callback;

    /**
     * Can be null if the factory returns none; every local read and write below checks it first.
     */
    private FDUserDao userDao;
    public UserPresenter(Context context,ViewListCallback callback){
        this.mContext=context;
        this.callback=callback;
        userDao = BaseDaoFactory.getInstance().getDataHelper(FDUserDao.class, UserInfo.class);
    }

    /**
     * 从本地获取指定用户ID的数据
     * @return
     */
    public UserInfo getUserIDInfo(String id){
        // Returns null when no DAO is available; otherwise this is whatever the DAO finds for the
        // given id.
        return userDao!=null?userDao.getUserByUserId(id):null;
    }
    /**
     * 从本地获取当前用户数据
     * @return
     */
    public UserInfo getUserInfo(){
        // The current user is the one whose id is stored under USER_ID, so this depends on that
        // preference having been written.
        String userID=SharedPreferencesUser.getSharedStringData(mContext,SharedPreferencesUser.USER_ID);
        return userDao!=null?userDao.getUserByUserId(userID):null;
    }

    /**更新本地用户信息
     * @param userInfo
     */
    public boolean setUserInfo(UserInfo userInfo){
        // Returns false without touching storage when either the DAO or the argument is null;
        // otherwise it returns the result of insertInfo.
        return userDao!=null&&userInfo!=null?userDao.insertInfo(userInfo):false;
    }

    /**更新用户信息
     * @param vid
     * @param userInfo
     */
    public void saveUserToNet(final int vid, final UserInfo userInfo) {
        UserInterface userInterface = new UserInterface(mContext);
        userInterface.setUserToNet(userInfo, new HttpResponseEntyCallBack<String>() {
            @Override
            public void onResponse(int requestCode, int sessionId, int errorCode, String message, String entity) {
                // The caller's UserInfo object is changed in place: isupload becomes 1 on success
                // and 0 on any other code.
                if (requestCode == StateCode.HTTP_REQUEST_SUCCESS) {
                    userInfo.setIsupload(1);
                } else {
                    userInfo.setIsupload(0);
                }
                // The local save happens before the callback check, so it runs even after
                // onDestroy; the view then gets the raw requestCode.
                setUserInfo(userInfo);
                if (callback != null) {
                    callback.updataView(vid, requestCode, null, null);
                }
            }
        });
    }

    /**
     * 从服务器获取用户信息
     */
    public void getUserFromNet(final int vid){
        // The request needs four values: the PID from AppConfig, the platformId string resource,
        // and the user id and token saved in SharedPreferencesUser.
        String pid=AppConfig.PID;
        String platformId=mContext.getString(R.string.platformId);
        String userId=SharedPreferencesUser.getSharedStringData(mContext,SharedPreferencesUser.USER_ID);
        String token=SharedPreferencesUser.getSharedStringData(mContext,SharedPreferencesUser.USER_TOKEN);
        UserInterface userInterface=new UserInterface(mContext);
        userInterface.getUserInfo(userId, platformId, pid, token, new HttpResponseEntyCallBack<UserInfo>() {
            @Override
            public void onResponse(int requestCode, int sessionId, int errorCode, String message, UserInfo entity) {
                if (requestCode==StateCode.HTTP_REQUEST_SUCCESS){
                    if (callback!=null){
                        // The fetched user is saved with isupload 0 only inside the callback
                        // check, so a reply that arrives after onDestroy is not stored locally.
                        if (entity!=null){
                            entity.setIsupload(0);
                            setUserInfo(entity);
                        }
                        callback.updataView(vid,1,entity,null);
                    }
                }else if (requestCode==StateCode.HTTP_TOKEN_TIMEOUT){
                    if (callback!=null){callback.updataView(vid,requestCode,null,null);}
                }else if (requestCode==StateCode.HTTP_LOGIN_OUT){
                    if (callback!=null){callback.updataView(vid,requestCode,null,null);}
                }else {//失败
                  if (callback!=null){callback.updataView(vid,0,null,null);}
                }
            }
        });
    }

    /**上传头像
     * @param vid 回调
     * @param file 文件
     * @param type 类型
     */
    public void uploadUserIcon(final int vid, final File file, int type, final UserInfo userInfo){
        // The upload API takes a list, so the single file is wrapped in a one-element list.
        List<File> files=new ArrayList<>();
        files.add(file);
        final ResourceInterface resourceInterface=new ResourceInterface(mContext);
        resourceInterface.upLoadResource(files, type, new HttpResponseEntyCallBack<List<String>>() {
            @Override
            public void onResponse(int requestCode, int sessionId, int errorCode, String message, List<String> entity) {
                if (requestCode==StateCode.HTTP_REQUEST_SUCCESS){//图标上传成功
                    if (callback!=null){
                        // The first returned URL is used; for example, a reply of ["a","b"] gives
                        // "a", while a null or empty list gives null.
                        String iconUrl=entity!=null&&entity.size()>0?entity.get(0):null;
                        // The local record is updated only when both a user and a URL are present.
                        // The view still receives status 1 with the URL, which may be null.
                        if (userInfo!=null&&iconUrl!=null){
                            userInfo.setIsupload(0);
                            userInfo.setIcon(iconUrl);
                            setUserInfo(userInfo);
                        }
                        callback.updataView(vid,1,null,null,iconUrl);}

                }else {//失败
                    if (callback!=null){callback.updataView(vid,0,null,null);}
                }
            }
        });
    }

    /**删除服务器上的用户数据
     * @param vid
     * @param userInfo
     */
    public void deleteUserNetData(int vid,UserInfo userInfo){
        UserInterface userInterface = new UserInterface(mContext);
        userInterface.deleteUserNetData(userInfo, new HttpResponseEntyCallBack<String>() {
            @Override
            public void onResponse(int requestCode, int sessionId, int errorCode, String message, String entity) {
                // Success gives 1 and any other code gives 0; only server data is targeted, and
                // the local DAO is left unchanged.
                if(requestCode==StateCode.HTTP_REQUEST_SUCCESS){//成功
                    if (callback!=null){callback.updataView(vid,1,null,null);}
                }else {//失败
                    if (callback!=null){callback.updataView(vid,0,null,null);}
                }
            }
        });
    }

    /**
     * Clearing the callback stops view updates, but saveUserToNet still writes its result locally
     * after this.
     */
    public void onDestroy() {
        callback = null;
    }
}
