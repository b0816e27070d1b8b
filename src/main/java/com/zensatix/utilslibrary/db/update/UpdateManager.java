package com.zensatix.utilslibrary.db.update;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensatix.utilslibrary.db.DBConfig;
import com.zensatix.utilslibrary.db.PrivateDataBaseEnums;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Keeps the database tables in step with the app version. The tables and the upgrade steps come
 * from assets/updateDb.xml: createDb "user" holds the tables of the shared user.db, createDb
 * "logic" those of every user's logic.db. The version the databases were last brought to is kept
 * in a file beside them.
 */
public class UpdateManager {

    private static final String TAG = "UpdateManager";
    private static final String XML_FILE = "updateDb.xml";
    private static final String VERSION_FILE = "db_version.txt";
    private static final String DB_USER = "user";
    private static final String DB_LOGIC = "logic";

    /**
     * Set by the first successful parse and reused afterwards. If parsing fails it stays null, and
     * the next call tries to read the asset again.
     */
    private Document document;

    /**
     * Returns the create statement of a table, or null when updateDb.xml has none.
     *
     * @param isUpdate true for a table of the shared user.db, false for one of the per-user logic.db
     */
    public String getSqlByTablename(Context context, String tableName, boolean isUpdate) {
        // The xml is walked again on every call. Without a document the map is empty, so the
        // result is null.
        return getCreateSqls(context, isUpdate ? DB_USER : DB_LOGIC).get(tableName);
    }

    /**
     * Creates the tables of this version that are missing in user.db and in each user's logic.db,
     * and adds the columns that an older table lacks.
     */
    public void checkThisVersionTable(Context context, String version) {
        LoggerUtil.i(TAG, "checkThisVersionTable " + version);
        for (String dbName : new String[]{DB_USER, DB_LOGIC}) {
            Map<String, String> createSqls = getCreateSqls(context, dbName);
            // Worked out once per database name, before any file is opened, so every file is
            // compared against the same column lists.
            Map<String, List<String>> columns = getColumnDefinitions(createSqls);
            for (String path : getDbFiles(dbName)) {
                Db db = null;
                try {
                    db = open(path);
                    for (Map.Entry<String, String> table : createSqls.entrySet()) {
                        // Runs as written on a table that may already exist. If it throws, the
                        // catch below logs it and this file's remaining tables are skipped.
                        db.execSQL(table.getValue());
                        // Runs after the create, so a table made just now has no missing columns
                        // and only older tables get alter table.
                        addMissingColumns(db, table.getKey(), columns.get(table.getKey()));
                    }
                } catch (Exception e) {
                    // A failure on one file is logged, and the loop goes on with the next file and
                    // the next database name.
                    LoggerUtil.i(TAG, "checkThisVersionTable " + path + "-->" + e.getMessage(), "DbLog/dbError.txt", false);
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
            }
        }
    }

    /**
     * Runs the updateSteps that lead from the stored version to this one, then stores this
     * version. Returns false when the databases are already at this version or a step failed.
     */
    public boolean startUpdateDb(Context context, String version) {
        String lastVersion = readVersion();
        // A null version, or one equal to the stored version, does nothing and leaves the version
        // file untouched.
        if (version == null || version.equals(lastVersion)) {
            return false;
        }
        Document doc = getDocument(context);
        NodeList steps = doc == null ? null : doc.getElementsByTagName("updateStep");
        // With no stored version (no file, or one that could not be read), no step runs and the
        // version is simply saved.
        for (int i = 0; lastVersion != null && steps != null && i < steps.getLength(); i++) {
            Element step = (Element) steps.item(i);
            // Example: stored "1.2" and version "1.4" match a step with versionTo="1.4" and
            // versionFrom="1.2,1.3". A step from "1.1" is skipped.
            if (!version.equals(step.getAttribute("versionTo"))
                    || !containsVersion(step.getAttribute("versionFrom"), lastVersion)) {
                continue;
            }
            NodeList updateDbs = step.getElementsByTagName("updateDb");
            for (int j = 0; j < updateDbs.getLength(); j++) {
                Element updateDb = (Element) updateDbs.item(j);
                String dbName = updateDb.getAttribute("name");
                for (String path : getDbFiles(dbName)) {
                    // The first file that fails returns false before the version is saved, so the
                    // next start tries again from the same stored version. Files already done keep
                    // their committed changes.
                    if (!runStep(context, path, dbName, updateDb)) {
                        return false;
                    }
                }
            }
        }
        // Also reached when no step matched, so a version change that has no step is recorded as
        // done.
        return saveVersionInfo(context, version);
    }

    /**
     * Stores the version the databases are at.
     */
    public boolean saveVersionInfo(Context context, String version) {
        OutputStream out = null;
        try {
            // Overwrites any earlier version in the database folder. A null version throws inside
            // the try, which makes the method return false.
            out = new FileOutputStream(new File(PrivateDataBaseEnums.databasefile.getDataBasePath(), VERSION_FILE));
            out.write(version.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            LoggerUtil.i(TAG, "saveVersionInfo-->" + e.getMessage(), "DbLog/dbError.txt", false);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    private boolean runStep(Context context, String path, String dbName, Element updateDb) {
        Db db = null;
        // Set only after beginTransaction succeeds, so endTransaction is never called on a
        // database that failed to open or begin.
        boolean inTransaction = false;
        try {
            db = open(path);
            db.beginTransaction();
            inTransaction = true;
            // Inside one transaction the order is sql_before, then every create statement of this
            // database, then sql_after. sql_after can therefore use tables the creates have just
            // made.
            execAll(db, updateDb, "sql_before");
            for (String sql : getCreateSqls(context, dbName).values()) {
                db.execSQL(sql);
            }
            execAll(db, updateDb, "sql_after");
            // If any statement above throws, this line is skipped and endTransaction rolls back
            // all three groups.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            LoggerUtil.i(TAG, "startUpdateDb " + path + "-->" + e.getMessage(), "DbLog/dbError.txt", false);
            return false;
        } finally {
            if (inTransaction) {
                db.endTransaction();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    private void execAll(Db db, Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            // A tag's text may hold several statements separated by ';'. Blank pieces, such as the
            // one after a trailing ';', are skipped.
            for (String sql : nodes.item(i).getTextContent().split(";")) {
                if (sql.trim().length() > 0) {
                    db.execSQL(sql.trim());
                }
            }
        }
    }

    /**
     * The column definitions ("name type [default x]") of each table, read from the tables its
     * create statement makes in an empty in-memory database.
     */
    private Map<String, List<String>> getColumnDefinitions(Map<String, String> createSqls) {
        Map<String, List<String>> columns = new HashMap<>();
        // create(null) opens a temporary in-memory database, so the real files are untouched while
        // the table layouts are read.
        SQLiteDatabase layout = SQLiteDatabase.create(null);
        try {
            for (Map.Entry<String, String> table : createSqls.entrySet()) {
                // A create statement that fails here is not caught in this method, nor by the loop
                // in checkThisVersionTable, so the exception leaves checkThisVersionTable.
                layout.execSQL(table.getValue());
                List<String> definitions = new ArrayList<>();
                Cursor cursor = layout.rawQuery("pragma table_info(" + table.getKey() + ")", null);
                while (cursor.moveToNext()) {
                    String dflt = cursor.getString(cursor.getColumnIndex("dflt_value"));
                    // Example: "create table t (id integer, name text default '')" yields "id
                    // integer" and "name text default ''".
                    definitions.add(cursor.getString(cursor.getColumnIndex("name")) + " "
                            + cursor.getString(cursor.getColumnIndex("type")) + (dflt == null ? "" : " default " + dflt));
                }
                cursor.close();
                columns.put(table.getKey(), definitions);
            }
        } finally {
            layout.close();
        }
        return columns;
    }

    private void addMissingColumns(Db db, String tableName, List<String> definitions) {
        List<String> existing = new ArrayList<>();
        Cursor cursor = db.rawQuery("pragma table_info(" + tableName + ")");
        while (cursor.moveToNext()) {
            existing.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        for (String definition : definitions) {
            // Matches on the first word of each definition, which is the column name. Columns are
            // only ever added, never dropped or changed in type.
            if (!existing.contains(definition.split(" ")[0])) {
                db.execSQL("alter table " + tableName + " add column " + definition);
            }
        }
    }

    private Map<String, String> getCreateSqls(Context context, String dbName) {
        // A HashMap keeps no xml order, so the create statements run in no fixed order.
        Map<String, String> sqls = new HashMap<>();
        Document doc = getDocument(context);
        if (doc == null) {
            return sqls;
        }
        NodeList createDbs = doc.getElementsByTagName("createDb");
        for (int i = 0; i < createDbs.getLength(); i++) {
            Element createDb = (Element) createDbs.item(i);
            if (!dbName.equals(createDb.getAttribute("name"))) {
                continue;
            }
            NodeList tables = createDb.getElementsByTagName("sql_createTable");
            for (int j = 0; j < tables.getLength(); j++) {
                Element table = (Element) tables.item(j);
                // A later sql_createTable with the same name replaces an earlier one, even across
                // several createDb elements of the same name.
                sqls.put(table.getAttribute("name"), table.getTextContent().trim());
            }
        }
        return sqls;
    }

    /**
     * Synchronized so that concurrent callers share one parse and never see a half-built document.
     */
    private synchronized Document getDocument(Context context) {
        if (document == null) {
            InputStream in = null;
            try {
                in = context.getAssets().open(XML_FILE);
                document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            } catch (Exception e) {
                LoggerUtil.i(TAG, "read " + XML_FILE + "-->" + e.getMessage(), "DbLog/dbError.txt", false);
            } finally {
                closeQuietly(in);
            }
        }
        return document;
    }

    /**
     * user.db, or the logic.db of every user that has one.
     */
    private List<String> getDbFiles(String dbName) {
        List<String> files = new ArrayList<>();
        if (DB_USER.equals(dbName)) {
            files.add(PrivateDataBaseEnums.databasefile.getDefaultDBFile());
        } else if (DB_LOGIC.equals(dbName)) {
            // Each subfolder of the database folder that holds a logic.db counts as one user. If
            // the folder is missing, listFiles returns null and the list stays empty.
            File[] userDirs = new File(PrivateDataBaseEnums.databasefile.getDataBasePath()).listFiles();
            for (int i = 0; userDirs != null && i < userDirs.length; i++) {
                File logic = new File(userDirs[i], PrivateDataBaseEnums.logic_db_name.value + ".db");
                if (logic.isFile()) {
                    files.add(logic.getAbsolutePath());
                }
            }
        }
        return files;
    }

    private String readVersion() {
        File file = new File(PrivateDataBaseEnums.databasefile.getDataBasePath(), VERSION_FILE);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = in.read(data);
            // Decoded as UTF-8, the same as saveVersionInfo writes it, and trimmed. An empty file
            // gives "", not null.
            return new String(data, 0, Math.max(read, 0), "UTF-8").trim();
        } catch (Exception e) {
            LoggerUtil.i(TAG, "readVersion-->" + e.getMessage(), "DbLog/dbError.txt", false);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static boolean containsVersion(String versions, String version) {
        // versionFrom is a comma-separated list, and spaces around each entry are ignored. For
        // example, "1.2, 1.3" matches "1.3" exactly.
        for (String v : versions.split(",")) {
            if (v.trim().equals(version)) {
                return true;
            }
        }
        return false;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
                // nothing left to do
            }
        }
    }

    /**
     * The calls made here on a plain or an SQLCipher database, chosen by DBConfig.encryptionDB as
     * BaseDaoFactory does.
     */
    private interface Db {
        void execSQL(String sql);

        Cursor rawQuery(String sql);

        void beginTransaction();

        void setTransactionSuccessful();

        void endTransaction();

        void close();
    }

    private static Db open(String path) {
        // Any other value, null included, opens plain SQLite.
        if ("1".equalsIgnoreCase(DBConfig.encryptionDB)) {
            final net.sqlcipher.database.SQLiteDatabase db =
                    net.sqlcipher.database.SQLiteDatabase.openOrCreateDatabase(path, DBConfig.DB_KEY, null);
            return new Db() {
                public void execSQL(String sql) { db.execSQL(sql); }
                public Cursor rawQuery(String sql) { return db.rawQuery(sql, null); }
                public void beginTransaction() { db.beginTransaction(); }
                public void setTransactionSuccessful() { db.setTransactionSuccessful(); }
                public void endTransaction() { db.endTransaction(); }
                public void close() { db.close(); }
            };
        }
        // Opens the file without a key, creating it if it is missing.
        final SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        return new Db() {
            public void execSQL(String sql) { db.execSQL(sql); }
            public Cursor rawQuery(String sql) { return db.rawQuery(sql, null); }
            public void beginTransaction() { db.beginTransaction(); }
            public void setTransactionSuccessful() { db.setTransactionSuccessful(); }
            public void endTransaction() { db.endTransaction(); }
            public void close() { db.close(); }
        };
    }
}
