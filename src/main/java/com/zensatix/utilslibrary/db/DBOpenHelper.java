package com.zensatix.utilslibrary.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Open helper for a plain database in the app's database folder. The tables are made by the DAOs
 * and by UpdateManager, so it creates none itself.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    public DBOpenHelper(Context context, String name) {
        super(context, name, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
