/*
 * Drives database schema upgrades through one shared UpdateManager, using the version string from
 * the this_version resource. updateDB checks and upgrades the tables for that version,
 * writeVersion records it, and getSqlByTablename passes a table's creation SQL through. Every
 * method except getSqlByTablename reads AppConfig.mContext, so that context must be set before
 * they are called.
 */
package com.zensatix.common.db;

import android.content.Context;

import com.zensatix.common.R;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.update.UpdateManager;
import com.zensatix.utilslibrary.tools.LoggerUtil;

public class DBUpdate {

    private static final String TAG = "DBUpdate";

    /**
     * 版本升级
     */
    UpdateManager updateManager = new UpdateManager();


    /**
     * 更新数据库入口
     */
    private static DBUpdate instance = null;

    private DBUpdate() {
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still share one instance and one
     * UpdateManager.
     */
    public static synchronized DBUpdate getInstance() {
        if (instance == null) {
            instance = new DBUpdate();
        }
        return instance;
    }


    /**
     * 保存升级版本
     */
    public void writeVersion() {

        String locVersion = AppConfig.mContext.getString(R.string.this_version);
        boolean ret = updateManager.saveVersionInfo(AppConfig.mContext, locVersion);
        LoggerUtil.i(TAG,"写入升级版本号 locVersion = "+ locVersion + "  ret = "+ ret);
    }


    /**
     * 更新数据库表
     */
    public void updateDB() {
        String version = AppConfig.mContext.getString(R.string.this_version);
        long startMillis = System.currentTimeMillis();
        // The tables of this version are checked before the upgrade runs, and both calls receive
        // the same version string.
        updateManager.checkThisVersionTable(AppConfig.mContext, version);
        boolean ret = updateManager.startUpdateDb(AppConfig.mContext, version);
        long endMillis = System.currentTimeMillis();
        // Elapsed time is logged only when the upgrade reports success; a false result is not
        // logged.
        if (ret) {
            LoggerUtil.i(TAG,"升级耗时-->" + (endMillis - startMillis));
            LoggerUtil.i(TAG,"数据库升级结果 = " + ret);
        }
    }


    /**
     * 获取升级的新增表
     *
     * @param tableName 新表名字
     * @param isUpdate  是否升级
     */
    public String getSqlByTablename(Context cxt, String tableName, boolean isUpdate) {
        return updateManager.getSqlByTablename(cxt, tableName, isUpdate);
    }

}
