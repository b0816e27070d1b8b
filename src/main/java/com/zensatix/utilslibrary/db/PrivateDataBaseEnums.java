/*
 * Holds database file names and the base folder for database files, and builds paths for a
 * pre-login database and a per-user database. getDataBasePath turns the base folder into a
 * directory, creating it when missing, and the file getters add their names beneath it.
 */
package com.zensatix.utilslibrary.db;

import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.clipher.SQLMMHelper;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.FileUtils;

import java.io.File;

/**
 * 数据库缓存文件路径,库名
 */
public enum PrivateDataBaseEnums {
    /**
     * databasefile is computed once when the enum class loads, so later changes to the debug or
     * storage flags do not move it.
     */
    user_db_name("user"),logic_db_name("logic"),backDb_file_name("backDb"),databasefile(getDbFilePath()+"db");

    public String value;

    private PrivateDataBaseEnums(String value){
        this.value = value;
    }

    private static String getDbFilePath(){
        if(AppConfig.FLAG_DEBUGGABLE&&DBConfig.is_db_file_sdcard){
            return FileUtils.getFolderPath();
        }
        return AppConfig.rootFile+"/";
    }
    /**
     * 默认用户未登入
     */
    public String getDefaultDBFile(){
        return getDataBasePath()+"/"+PrivateDataBaseEnums.user_db_name.value+".db";
    }

    /**
     * 用户登入后位置
     */
    public String getUserDBFile(){
        // A saved user id of 42 gives <database folder>/42/logic.db, and folder 42 is created
        // first. With no saved id, the constant's own value is returned instead of a path.
        String db_name = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ID);
        if(db_name!=null){
            File fileLogic = new File(getDataBasePath()+"/"+db_name);
            if (!fileLogic.exists()) {
                fileLogic.mkdirs();
            }
            return fileLogic+"/"+PrivateDataBaseEnums.logic_db_name.value+".db";
        }
        return value;
    }

    /**
     * 获取数据库文件目录，不存在时创建
     */
    public String getDataBasePath() {
        String path = "";
        if(AppConfig.FLAG_DEBUGGABLE&&DBConfig.is_db_file_sdcard){
            File fileLogic = new File(databasefile.value);
            if (!fileLogic.exists()) {
                fileLogic.mkdirs();
            }
            return fileLogic.getAbsolutePath();
        }else{
            // Finds the app database folder by asking for "tmp.db" and cutting that name off, so
            // ".../databases/tmp.db" becomes ".../databases/" before databasefile's value is
            // appended.
            if(AppConfig.mContext.getDatabasePath("tmp.db")==null){
                if("1".equalsIgnoreCase(DBConfig.encryptionDB)){
                    new SQLMMHelper(AppConfig.mContext,"tem.db");
                }else if("0".equalsIgnoreCase(DBConfig.encryptionDB)){
                    new DBOpenHelper(AppConfig.mContext,"tmp.db");
                }
            }
            path = AppConfig.mContext.getDatabasePath("tmp.db").getAbsolutePath().replace("tmp.db", "") + databasefile.value;
            File fileLogic = new File(path);
            if (!fileLogic.exists()) {
                fileLogic.mkdirs();
            }
            return fileLogic.getAbsolutePath();
        }
    }
}
