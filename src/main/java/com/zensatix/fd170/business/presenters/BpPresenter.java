/*
 * Thin presenter over a BpDao that BaseDaoFactory supplies for ZY017BpInfo rows. Each method
 * checks the DAO for null first, so without a DAO the writes do nothing and the reads return null.
 * Only the list insert notifies the view callback, and onDestroy clears that callback so later
 * inserts skip the notification.
 */
package com.zensatix.fd170.business.presenters;

import android.content.Context;
import android.util.Log;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.fd170.business.dao.BpDao;
import com.zensatix.fd170.business.entity.db.ZY017BpInfo;
import com.zensatix.utilslibrary.db.BaseDaoFactory;

import java.util.List;

public class BpPresenter extends BasePresenter {
    private static final String TAG = "BpPresenter";
    private Context mContext;
    private ViewListCallback callback;
    private BpDao bpDao;
    public BpPresenter(Context context, ViewListCallback callback) {
        this.mContext = context;
        this.callback = callback;
        // The DAO comes from the factory's user helper, so the rows it reaches depend on whatever
        // user database that helper selects.
        bpDao = BaseDaoFactory.getInstance().getUserHelper(BpDao.class,ZY017BpInfo.class);
    }


    public void insertOrReplaceToDB(ZY017BpInfo info){
        if(bpDao!=null){
            bpDao.insertOrReplace(info);
        }
    }

    public void insertOrReplaceToDB(List<ZY017BpInfo> list){
        if(bpDao!=null){
            bpDao.insertInfoList(list);
        }
        if(callback!=null){
            // Sends type 0 and value 1L to the view after a batch insert. It fires even when the
            // DAO is null and nothing was written.
            callback.updataView(0, 1L,null,null);
        }
    }

    public ZY017BpInfo getLastInfo() {
        ZY017BpInfo info = null;
        if (bpDao != null) {
            info = bpDao.getLastInfo();
        }
        return info;
    }

    public List<ZY017BpInfo> getBpFromDB(long time) {
        List<ZY017BpInfo> list = null;
        if (bpDao != null) {
            // Delegates the one-day query to the DAO. The size is logged only for a non-empty
            // result, and null or empty is returned unchanged.
            list = bpDao.getInfoListOneDay(time);
            if(list!=null&&list.size()>0){
                Log.i(TAG, "getBpMeasureFromDB: list--->"+list.size());
            }else {
                Log.i(TAG, "getBpMeasureFromDB: list null");
            }
        }
        return list;
    }

    public List<ZY017BpInfo> getLastDayBpInfo() {
        List<ZY017BpInfo> list = null;
        if(bpDao!=null){
            list = bpDao.getLastDayBpInfo();
        }
        return list;
    }

    /**
     * Drops the view reference so later calls cannot reach a destroyed view.
     */
    public void onDestroy() {
        callback = null;
    }


}
