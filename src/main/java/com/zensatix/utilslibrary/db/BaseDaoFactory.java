/*
 * Hands out cached DAO objects bound to a shared general database and to the database at
 * getUserDBFile(), each opened through SQLCipher with a key when DBConfig.encryptionDB is "1" and
 * through platform SQLite otherwise. getDataHelper and getUserHelper first make sure the matching
 * handle is open, then return the DAO cached under the DAO class's simple name or create, init and
 * cache a new one. Reopening a handle, or closing it through closeUserHelper or closeDataHelper,
 * empties the matching cache so DAOs tied to the old handle are dropped.
 */
package com.zensatix.utilslibrary.db;

import android.database.sqlite.SQLiteDatabase;

import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BaseDaoFactory {
    /**
     * Static handles shared by the single factory; userPath and sqlcipherUserPath record which
     * file the current user handle was opened on.
     */
    private static SQLiteDatabase userDatabase;
    private static String userPath;
    private static SQLiteDatabase sqLiteDatabase;
    private static net.sqlcipher.database.SQLiteDatabase sqlcipherUserDatabase;
    private static String sqlcipherUserPath;
    private static net.sqlcipher.database.SQLiteDatabase sqlcipherDatabase;
    private String TAG = "BaseDaoFactory";
    /**
     * volatile so the double-checked locking in getInstance does not publish a partly built
     * factory to another thread.
     */
    private static volatile BaseDaoFactory instance;
    //key是DAO类名
    private Map<String, BaseDataDao> mapDataHelper;
    private Map<String, BaseUserDao> mapUserHelper;

    private BaseDaoFactory() {
        //创建一个同步的map集合
        mapDataHelper = Collections.synchronizedMap(new HashMap<String, BaseDataDao>());
        mapUserHelper = Collections.synchronizedMap(new HashMap<String, BaseUserDao>());
    }

    /**
     * 获取单例对象
     */
    public static BaseDaoFactory getInstance() {
        if (instance == null) {
            synchronized (BaseDaoFactory.class) {
                if (instance == null) {
                    instance = new BaseDaoFactory();
                }
            }
        }
        return instance;
    }

    /**
     * 非用户表DAO
     */
    public synchronized <T extends BaseDataDao<M>, M> T getDataHelper(Class<T> daoClass, Class<M> entityClass) {
        BaseDataDao baseDao = null;
        // The flag is read on every call, so the handle used follows its current value; only "1"
        // in any letter case selects SQLCipher.
        if ("1".equalsIgnoreCase(DBConfig.encryptionDB)) {
            if (sqlcipherDatabase == null || !sqlcipherDatabase.isOpen()) {
                // Cached DAOs hold the old handle, so they are dropped before a new one is opened
                // on the default database file.
                mapDataHelper.clear();
                String absolutePath = PrivateDataBaseEnums.databasefile.getDefaultDBFile();
                sqlcipherDatabase = openDatabase(absolutePath, "YOUR_DB_KEY");
            }
        } else {
            if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) {
                mapDataHelper.clear();
                String absolutePath = PrivateDataBaseEnums.databasefile.getDefaultDBFile();
                sqLiteDatabase = openDatabase(absolutePath);
            }
        }
        if (mapDataHelper.get(daoClass.getSimpleName()) != null) {
            //已存在DAO对象
            return (T) mapDataHelper.get(daoClass.getSimpleName());
        }
        try {
            // Needs an accessible no-argument constructor; on failure the error is logged to
            // DbLog/dbError.txt and null is returned. The DAO is cached only after init succeeds.
            baseDao = daoClass.newInstance();
            if ("1".equalsIgnoreCase(DBConfig.encryptionDB)) {
                baseDao.init(entityClass, sqlcipherDatabase);
            } else {
                baseDao.init(entityClass, sqLiteDatabase);
            }
            mapDataHelper.put(daoClass.getSimpleName(), baseDao);
        } catch (InstantiationException | IllegalAccessException e) {
            LoggerUtil.i(TAG, "getDataHelper-->" + e.getMessage(), "DbLog/dbError.txt", false);
            e.printStackTrace();
        }
        return (T) baseDao;
    }

    /**
     * 用户表DAO
     */
    public synchronized <T extends BaseUserDao<M>, M> T getUserHelper(Class<T> daoClass, Class<M> entityClass) {
        BaseUserDao baseDao = null;
        if ("1".equalsIgnoreCase(DBConfig.encryptionDB)) {
            // As in getDataHelper: opened again only when there is no open handle on this user's
            // database, and the DAOs on the old handle are dropped then.
            String userAbsolutePath = PrivateDataBaseEnums.databasefile.getUserDBFile();
            // Besides a missing or closed handle, a changed getUserDBFile() path also reopens:
            // when it moves from one user's file to another's, a handle is opened on the new path
            // and the user DAO cache is emptied.
            if (sqlcipherUserDatabase == null || !sqlcipherUserDatabase.isOpen() || !userAbsolutePath.equals(sqlcipherUserPath)) {
                mapUserHelper.clear();
                sqlcipherUserDatabase = openDatabase(userAbsolutePath, "YOUR_DB_KEY");
                sqlcipherUserPath = userAbsolutePath;
            }
        } else {
            String userAbsolutePath = PrivateDataBaseEnums.databasefile.getUserDBFile();
            // Opened again only when there is no open handle on this user's database.
            if (userDatabase == null || !userDatabase.isOpen() || !userAbsolutePath.equals(userPath)) {
                mapUserHelper.clear();
                userDatabase = openDatabase(userAbsolutePath);
                userPath = userAbsolutePath;
            }
        }

        if (mapUserHelper.get(daoClass.getSimpleName()) != null) {
            //已存在DAO对象
            return (T) mapUserHelper.get(daoClass.getSimpleName());
        }

        try {
            baseDao = daoClass.newInstance();

            if ("1".equalsIgnoreCase(DBConfig.encryptionDB)) {
                baseDao.init(entityClass, sqlcipherUserDatabase);
            } else {
                baseDao.init(entityClass, userDatabase);
            }
            mapUserHelper.put(daoClass.getSimpleName(), baseDao);
        } catch (InstantiationException | IllegalAccessException e) {
            LoggerUtil.i(TAG, "getUserHelper-->" + e.getMessage(), "DbLog/dbError.txt", false);
            e.printStackTrace();
        }
        return (T) baseDao;
    }

    /**
     * 用密钥打开或者创建加密DB
     */
    private net.sqlcipher.database.SQLiteDatabase openDatabase(String path, String key) {
        net.sqlcipher.database.SQLiteDatabase database;
        // Creates the file if absent; the key is used both to open and to create, and null is the
        // cursor factory.
        database = net.sqlcipher.database.SQLiteDatabase.openOrCreateDatabase(path, key, null);
        return database;
    }

    /**
     * 打开或者创建DB
     */
    private SQLiteDatabase openDatabase(String path) {
        SQLiteDatabase database;
        database = SQLiteDatabase.openOrCreateDatabase(path, null);
        return database;
    }

    /**
     * Closes the user database before the general one; each close acts only on the handle of the
     * mode DBConfig.encryptionDB selects now.
     */
    public void closeAllHelper() {
        closeUserHelper();
        closeDataHelper();
    }

    /**
     * 關閉Userdatabase單例
     */
    public void closeUserHelper() {
        // Nulling the handle makes the next getUserHelper open it again, and clearing the cache
        // stops callers from getting DAOs bound to the closed handle.
        if ("1".equalsIgnoreCase(DBConfig.encryptionDB)) {
            if (sqlcipherUserDatabase != null) {
                sqlcipherUserDatabase.close();
                sqlcipherUserDatabase = null;
                mapUserHelper.clear();
            }
        } else {
            if (userDatabase != null) {
                userDatabase.close();
                userDatabase = null;
                mapUserHelper.clear();
            }
        }
    }

    /**
     * 關閉Database
     */
    public void closeDataHelper() {
        // When the current mode's handle is already null nothing happens, so a second call does
        // nothing.
        if ("1".equalsIgnoreCase(DBConfig.encryptionDB)) {
            if (sqlcipherDatabase != null) {
                sqlcipherDatabase.close();
                sqlcipherDatabase = null;
                mapDataHelper.clear();
            }
        } else {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
                sqLiteDatabase = null;
                mapDataHelper.clear();
            }
        }
    }
}
