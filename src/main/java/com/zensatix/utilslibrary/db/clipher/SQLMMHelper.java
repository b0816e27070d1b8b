package com.zensatix.utilslibrary.db.clipher;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Open helper for an SQLCipher database in the app's database folder. The tables are made by the
 * DAOs and by UpdateManager, so it creates none itself.
 */
public class SQLMMHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    public SQLMMHelper(Context context, String name) {
        super(context, name, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
