package com.zensatix.utilslibrary.db;

/**
 * Database settings read by BaseDaoFactory, the DAOs and PrivateDataBaseEnums.
 */
public class DBConfig {
    /**
     * "1": the databases are opened through SQLCipher with DB_KEY; "0": plain SQLite.
     */
    public static String encryptionDB = "1";
    /**
     * The key BaseDaoFactory opens the SQLCipher databases with.
     */
    public static final String DB_KEY = "YOUR_DB_KEY";
    /**
     * Debuggable builds only: keep the database files in the app folder on external storage.
     */
    public static boolean is_db_file_sdcard = false;
}
