/*
 * Connects heart-rate zone and alert settings among a local table of HrRangeInfo rows, a network
 * request and a view callback. Each local method delegates to an HrSettingDao taken from the
 * BaseDaoFactory user helper, and returns 0, null or false, or does nothing, when the dao is null.
 * getHrDetailFromNet reads the user id and token from SharedPreferencesUser, fetches the settings,
 * saves a successful result locally, and reports to the callback with 1L for success or 0L for
 * failure. onDestroy clears the callback so that later responses are dropped.
 */
package com.zensatix.fd170.business.presenters;

import android.content.Context;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.net.tool.HttpResponseEntyCallBack;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.shared.SharedPreferencesUser;
import com.zensatix.fd170.business.dao.HrSettingDao;
import com.zensatix.fd170.business.entity.db.HrRangeInfo;
import com.zensatix.fd170.business.interfaces.HrSettingInterface;
import com.zensatix.utilslibrary.db.BaseDaoFactory;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.List;

public class FD170HrSettingPresenter extends BasePresenter {

    /**
     * Tag
     */
    private static final String TAG = "HrSettingPresenter";

    /**
     * View对象回调
     */
    private ViewListCallback callback;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 数据库操作类
     */
    private HrSettingDao hrSettingDao;


    public FD170HrSettingPresenter(Context context, ViewListCallback callback) {
        mContext = context;
        this.callback = callback;
        // The dao is fetched once per presenter; every database method below checks it for null
        // rather than failing.
        hrSettingDao = BaseDaoFactory.getInstance().getUserHelper(HrSettingDao.class, HrRangeInfo.class);
    }

    /**
     * 删除所有HRINFO从数据库
     */
    public int deleteAllToDB() {
        if (null != hrSettingDao) {
            // The dao result is passed through unchanged. The fallback 0 also covers a missing
            // dao, so callers cannot tell that case apart from a zero result.
            return hrSettingDao.deleteAll();
        }
        return 0;
    }

    /**
     * 存储HRINFO到数据库
     */
    public void insertOrReplaceToDB(HrRangeInfo hrRangeInfo) {
        if (null != hrSettingDao) {
            hrSettingDao.insertOrReplace(hrRangeInfo);
        }
    }

    /**
     * 存储HRINFO到数据库
     */
    public void insertOrReplaceToDB(List<HrRangeInfo> hrRangeInfo) {
        if (null != hrSettingDao) {
            // Only the dao is null-checked; the list is handed to insertInfoList as given, whether
            // null or empty.
            hrSettingDao.insertInfoList(hrRangeInfo);
        }
    }

    /**
     * 获取所有HRINFO从数据库
     */
    public List<HrRangeInfo> getAllFromDB() {
        if (null != hrSettingDao) {
            return hrSettingDao.getAll();
        }
        // Returns null, not an empty list, when the dao is missing, so callers must null-check the
        // result.
        return null;
    }


    /**
     * 获取HRINFO从网络端
     */
    public void getHrDetailFromNet(final int vId) {
        // With no context or no callback, nothing is sent and the callback is never invoked.
        if (null != mContext && null != callback) {
            String userId = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_ID);
            String token = SharedPreferencesUser.getSharedStringData(mContext, SharedPreferencesUser.USER_TOKEN);
            // vId is final so the anonymous callback can capture it and echo it back, which lets
            // the view match each response to its request.
            new HrSettingInterface(mContext).getHrSettingDetail(token, userId, new HttpResponseEntyCallBack<HrRangeInfo>() {

                @Override
                public void onResponse(int errorCode, int warnCode, int codeType, String msg, HrRangeInfo rangeInfo) {
                    if (errorCode == StateCode.HTTP_REQUEST_SUCCESS) {
                        // The callback is checked again because onDestroy may have cleared it
                        // while the request was still in progress.
                        if (null != callback) {
                            // A success with a null body is still reported as 1L with null data,
                            // but nothing is saved.
                            if (null != rangeInfo) {
                                // The row is saved with isupload set to 0 before the view hears
                                // about it, so a read from the database after the callback sees
                                // the new values.
                                rangeInfo.setIsupload(0);
                                setHrSettingInfo(rangeInfo);
                            }
                            callback.updataView(vId, 1L, rangeInfo, null);
                            LoggerUtil.e(TAG, "心率区间及预警等设置信息获取-成功");
                        }
                    } else {
                        if (null != callback) {
                            // Failure reports 0L and null data; the server message in msg is only
                            // dropped, not passed on.
                            callback.updataView(vId, 0L, null, null);
                        }
                        LoggerUtil.e(TAG, "心率区间及预警等设置信息获取-失败");
                    }
                }
            });
        }
    }

    /**
     * 更新心率预警信息
     */
    public boolean setHrSettingInfo(HrRangeInfo hrRangeInfo) {
        // Returns false when either the dao or the info is null; otherwise it returns the result
        // of insertOrReplace.
        if (null != hrSettingDao && null != hrRangeInfo) {
            return hrSettingDao.insertOrReplace(hrRangeInfo);
        }
        return false;
    }

    public void onDestroy() {
        // Clearing the callback turns later getHrDetailFromNet calls into no-ops and silences
        // pending responses, while the database methods keep working.
        callback = null;
    }

}
