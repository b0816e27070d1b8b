/*
 * Keeps the paired bands in a local table through FD170DeviceListDao and starts log uploads. The
 * database methods run on the caller's thread, and every one of them checks for a missing DAO.
 * getAllFromDB hands the table's rows to the view with status 1. syncLog runs on a pool thread
 * through FDUploadLog: it collects band log files and uploads the first one, or asks the band for
 * its file info when there are none. In either case it then uploads the app log.
 */
package com.zensatix.fd170.business.presenters;

import android.content.Context;
import android.util.Log;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.fendalog.FDUploadLog;
import com.zensatix.common.fendalog.entity.BandFileUrlBean;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.business.dao.FD170DeviceListDao;
import com.zensatix.fd170.business.entity.db.DeviceDetailInfo;
import com.zensatix.fd170.business.entity.db.DeviceInfo;
import com.zensatix.utilslibrary.db.BaseDaoFactory;
import com.zensatix.utilslibrary.net.HttpThreadPoolUtil;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.ArrayList;
import java.util.List;

public class FD170DevicePresenter extends BasePresenter {
    private Context mContext;
    private ViewListCallback callback;
    private FD170DeviceListDao deviceListDao;
    private static final String TAG = "DevicePresenter";


    /**
     * Replaced on the worker thread by the band log entries that syncLog finds.
     */
    private List<BandFileUrlBean> mBandUrlList = new ArrayList<>();

    public FD170DevicePresenter(Context mContext, ViewListCallback callback) {
        this.mContext = mContext;
        this.callback = callback;
        // Comes from the factory's per-user helper; the methods below check it for null before
        // using it.
        deviceListDao = BaseDaoFactory.getInstance().
                getUserHelper(FD170DeviceListDao.class, DeviceInfo.class);

    }

    /**
     * Returns null when there is no DAO; otherwise returns whatever the DAO finds for the address.
     */
    public DeviceInfo getDeviceFromDB(String address) {
        DeviceInfo info = null;
        if (deviceListDao != null) {
            info = deviceListDao.getDeviceInfo(address);
        }
        return info;
    }

    //获取手环列表
    public void getAllFromDB(int vid) {
        List<DeviceInfo> list = null;
        if (deviceListDao != null) {
            list = deviceListDao.getAll();
            if (list != null) {
                LoggerUtil.i(TAG, "获取设备列表:" + list.size(), "LogData/bleLog.txt", false);
            } else {
                LoggerUtil.i(TAG, "获取设备列表:list is null", "LogData/bleLog.txt", false);
            }
        }

        if (callback != null) {
            // Reported with status 1 even when the DAO is missing, so the view can receive a null
            // list.
            callback.updataView(vid, 1, null, list);
        }
    }

    // 添加手环设备信息
    public void insertInfoToDB(DeviceInfo info) {
        if (deviceListDao != null && info != null) {
            boolean flag = deviceListDao.insertInfo(info);
            LoggerUtil.i(TAG, "insertInfoToDB:" + flag, "LogData/bleLog.txt", false);
        }
    }

    //添加手环设备信息列表
    public void insertInfoListToDB(List<DeviceInfo> info) {
        if (deviceListDao != null && info != null) {
            deviceListDao.insertInfoList(info);
        }
    }

    public void deleteDeviceInfo(String address) {
        // Blank addresses are skipped without touching the table.
        if (deviceListDao != null && !CommonUtils.isEmtype(address)) {
            long flag = deviceListDao.deleteDeviceInfo(address);
            Log.i(TAG, "deleteDeviceInfo: flag--->" + flag);
        }
    }

    public void addDeviceDetailInfo(int vid, DeviceDetailInfo info) {


    }

    public void getDeviceDetailInfo(int vid, String userId) {


    }

    public void syncLog(Context context) {
        // Cleared on the caller's thread before the worker replaces it with a fresh result.
        mBandUrlList.clear();
        HttpThreadPoolUtil.getInstands().getPool().execute(() -> {
            // The callback is read when the task runs, so if onDestroy ran first the upload
            // listener is null.
            FDUploadLog.getInstance().setLogListener(callback);
            mBandUrlList = FDUploadLog.getInstance().getBandLog(context, FDUploadLog.getInstance().bandfilePath_1, FDUploadLog.getInstance().bandfilePath_2);
            LoggerUtil.e(TAG, "获取文件长度：" + mBandUrlList.size());
            if (mBandUrlList.size() > 0) {
                // Only the first band log entry is uploaded from here.
                FDUploadLog.getInstance().postBandLogFile(context, mBandUrlList.get(0));
            } else {
                // No band logs were found, so the band is asked for its file info instead.
                FD170DataSendUtil.getInstance().getAllFileInfo(3);
            }
            // The app log is uploaded whichever branch ran.
            FDUploadLog.getInstance().getAPPLogFile(context);
        });

    }

    public void onDestroy() {
        callback = null;
    }
}
