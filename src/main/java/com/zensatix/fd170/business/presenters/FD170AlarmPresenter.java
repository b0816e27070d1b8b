/*
 * Presenter over FD170AlarmDao for AlarmInfo rows, returning lists either directly or through the
 * view callback's updataView. Replacing the whole list also fires GET_ALARM_SUCCESS on
 * BlePropertyObservable with the MAC that FD170BleManager currently holds. Every DAO access is
 * guarded by a null check, and onDestroy clears the callback.
 */
package com.zensatix.fd170.business.presenters;

import android.content.Context;
import android.util.Log;

import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BasePresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.business.dao.FD170AlarmDao;
import com.zensatix.fd170.business.entity.db.AlarmInfo;
import com.zensatix.utilslibrary.db.BaseDaoFactory;

import java.util.ArrayList;
import java.util.List;

public class FD170AlarmPresenter extends BasePresenter {
    private final static String TAG = "AlarmPresenter";
    private Context mContext;
    private ViewListCallback callback;
    private FD170AlarmDao alarmDao;

    public FD170AlarmPresenter(Context mContext, ViewListCallback callback) {
        this.mContext = mContext;
        this.callback = callback;
        alarmDao = BaseDaoFactory.getInstance().getUserHelper(FD170AlarmDao.class, AlarmInfo.class);
    }

    /**
     * Pushes every alarm to the view under the given type as the fourth argument, which may be
     * null; nothing is sent after onDestroy.
     */
    public void getAllAlarmFromDB(int type) {
        List<AlarmInfo> list = null;
        if (alarmDao != null) {
            list = alarmDao.getAll();
        }
        if (callback != null) {
            callback.updataView(type, 0,
                    null, list);
        }
    }

    /**
     * Renumbers alarms by their position, so three stored alarms get ids 0, 1 and 2. The ids are
     * set on the returned objects only and are not written back here. Returns null when there is
     * no DAO or no alarms.
     */
    public List<AlarmInfo> updataAllAlarmFromDB() {
        if (alarmDao != null) {
            List<AlarmInfo> list = alarmDao.getAll();
            if (list != null && list.size() > 0) {
                List<AlarmInfo> infos = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    AlarmInfo info = list.get(i);
                    info.setAlarmId(i);
                    infos.add(info);
                }
                return infos;
            }else {
                Log.i(TAG, "updataAllAlarmFromDB: null");
            }

        }
        return null;
    }

    public List<AlarmInfo> getAllAlarmFromDB() {
        List<AlarmInfo> list = null;
        if (alarmDao != null) {
            list = alarmDao.getAll();
        }
        return list;
    }

    public void insertOrReplaceAlarmToDB(AlarmInfo info){
        if(alarmDao!=null&&info!=null){
            Log.i(TAG, "insertOrReplaceAlarmToDB: info--->"+info.toString());
            // The DAO's boolean result is only logged, not returned.
            boolean flag = alarmDao.insertOrReplace(info);
            Log.i(TAG, "insertOrReplaceAlarmToDB: flag--->"+flag);
        }
    }

    public void insertAlarmListToDB(List<AlarmInfo> list){
        Log.i(TAG, "insertAlarmListToDB: ...");
        if(alarmDao!=null&&list!=null){
            // The list is replaced in full: a null list keeps the table and fires no event, while
            // an empty list clears it and still fires.
            alarmDao.deleteAll();
            alarmDao.insertInfoList(list);
            // Listeners learn that the alarm list changed for the currently held device MAC.
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.GET_ALARM_SUCCESS,FD170BleManager.getInstance().getMac());
        }
    }

    public int deleteAlarmLocalDB(AlarmInfo alarmInfo) {
        int flag = 0;
        if (alarmDao != null && alarmInfo !=null) {
            // Returns the DAO's result, or 0 when the DAO or the argument is null.
            flag = alarmDao.deleteAlarm(alarmInfo);
        }
        return flag;
    }

    public boolean isAlarmHaveFromDB(int time) {
        boolean isHave = false;
        if (alarmDao != null) {
            // An alarm counts as present when the DAO finds one for this time value.
            isHave = alarmDao.getAlarmInfoByTime(time) != null;
        }
        return isHave;
    }

    //获取闹钟
    public void getAllAlarmCloud(int type, String token) {
        // The callback is used without a null check, so this must not be called after onDestroy.
        callback.showLoading(type);

    }

    //设置闹钟
    public void setAllAlarmCloud(int type, String token, List<AlarmInfo> list) {

    }

    public void onDestroy() {
        callback = null;
    }
}
