/*
 * Maps entity objects to rows of one SQLite table, using either a plain Android database or an
 * SQLCipher database, chosen on each call by whether DBConfig.encryptionDB equals "1". A subclass
 * supplies the create-table statement and must call one of the init methods before any data
 * method. init stores the database handle in a static field, fixes the table name, runs the DDL
 * and builds cacheMap from the table's real column names to entity fields. Writes turn an entity's
 * non-null properties into ContentValues, while updates, deletes and queries turn a second
 * entity's non-null properties into an AND-joined equality clause through Condition. Queries
 * rebuild entities from cursor columns according to each field's type.
 */
package com.zensatix.utilslibrary.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zensatix.utilslibrary.db.annotion.DbFiled;
import com.zensatix.utilslibrary.db.annotion.DbTable;
import com.zensatix.utilslibrary.db.dbutil.PropertyDescriptor;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 解析数据库字段，将其和JavaBean关联起来
 */
public abstract class BaseUserDao<T> implements IBaseDao<T> {

    private String TAG ="BaseUserDao";
    /**
     * Set only after a successful init. While it is false, cacheMap stays null, so the data
     * methods cannot map anything and init will run again on the next call.
     */
    private boolean isInit = false;
    /**
     * These handles are static, so the latest init call on any DAO instance sets the handle that
     * every instance uses. The plain and encrypted handles are kept apart and picked by the
     * encryptionDB check.
     */
    private static SQLiteDatabase sqLiteDatabase;
    private static net.sqlcipher.database.SQLiteDatabase sqlcipherDatabase;

    /**
     * 表名
     **/
    private String tableName;
    /**
     * 维护成员变量和查询字段名称的映射关系
     **/
    private Map<String, Field> cacheMap;
    /**
     * 操作的实体类的字节码
     **/
    private Class<T> entityClass;
    public String getTableName() {
        return tableName;
    }
    /**
     * Returns Object because the handle may be either the Android or the SQLCipher type, picked by
     * the same "1" check as the data methods. It is null until the matching init has run.
     */
    public Object getSQLiteDatabase(){
        if("1".equalsIgnoreCase(DBConfig.encryptionDB))
           return sqlcipherDatabase;
        return sqLiteDatabase;
    }
    /**
     * init calls this and executes its result only when the text is non-empty. Returning null or
     * "" therefore skips table creation, and the table must already exist for the column scan.
     */
    public abstract String createTable();
    @Override
    public boolean insertOrReplace(T s) {
        //准备好ContentValues中需要的数据
        ContentValues contentValues = getContentValues(s);
        if("1".equalsIgnoreCase(DBConfig.encryptionDB))
            return insertOrReplace(sqlcipherDatabase,tableName, contentValues);
        else
            return insertOrReplace(sqLiteDatabase,tableName, contentValues);
    }
    @Override
    public void insertOrReplace(List<T> mList) {
        // All rows are written in one transaction. A row whose insert fails returns false, so the
        // transaction is still marked successful and the other rows are kept; an exception ends
        // the transaction without marking it successful.
        if("1".equalsIgnoreCase(DBConfig.encryptionDB)) {
            sqlcipherDatabase.beginTransaction();
            try {
                for (T t : mList) {
                    insertOrReplace(t);
                }
                sqlcipherDatabase.setTransactionSuccessful();
            } finally {
                sqlcipherDatabase.endTransaction();
            }
        }else{
            // Joins a transaction the caller already opened instead of nesting a new one, leaving
            // commit and end to that caller. A null handle skips transaction handling altogether.
            boolean ownTransaction = sqLiteDatabase != null && !sqLiteDatabase.inTransaction();
            if (ownTransaction)
                sqLiteDatabase.beginTransaction();
            try {
                for (int i = 0; i < mList.size(); i++) {
                    insertOrReplace(mList.get(i));
                }
                // A transaction started here is marked successful and ended.
                if (ownTransaction)
                    sqLiteDatabase.setTransactionSuccessful();
            } finally {
                if (ownTransaction)
                    sqLiteDatabase.endTransaction();
            }
        }
    }
    /**
     * 查数据语句返回Cursor
     */
    protected Cursor getCursor(String sql){
        // Returns null when the selected handle is missing or closed, so callers must handle a
        // null cursor. The query runs without bind arguments, so the SQL text must be complete.
        if("1".equalsIgnoreCase(DBConfig.encryptionDB)){
            if(sqlcipherDatabase!=null&&sqlcipherDatabase.isOpen()){
                return sqlcipherDatabase.rawQuery(sql,null);
            }
        }else{
            if(sqLiteDatabase!=null&&sqLiteDatabase.isOpen()){
                return sqLiteDatabase.rawQuery(sql,null);
            }
        }
        return null;
    }

    /***
     *
     * @return 判断表是否存在阿
     */
    protected boolean isExistTable(String sql) {
        // The first column of the first row is read as a count: 3 gives true, while 0 or no row
        // gives false. A null cursor throws inside the try, and that error is logged and gives
        // false.
        boolean flag = false;
        try {
            Cursor cursor = getCursor(sql);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    flag = true;
                }
            }
            cursor.close();
        } catch (Exception e) {
            LoggerUtil.i(TAG, "isExistTable-->" + e.getMessage(), "DbLog/dbError.txt",false);
        }

        return flag;
    }

    /**
     * 替换 主键匹配的 行数据
     */
    protected boolean insertOrReplace(SQLiteDatabase sqLiteDatabase,String tableName, ContentValues contentValues) {
        boolean flag  = false;
        StringBuffer colums = new StringBuffer();
        StringBuffer values = new StringBuffer();
        Set<String> keys = contentValues.keySet();
        if (keys.isEmpty())
            return flag;
        // Columns and placeholders are built in the same pass over the key set, so bindArgs[i]
        // lines up with the i-th column. Keys id and name give "insert or replace into T(id,name)
        // values(?,?)", and SQLite deletes any row that clashes on a unique or primary key before
        // inserting.
        Object[] bindArgs = new Object[contentValues.size()];
        int i = 0;
        for (String key : keys) {
            colums.append(key);
            colums.append(",");
            values.append("?");
            values.append(",");
            bindArgs[i] = contentValues.get(key);
            i++;
        }
        // This strips the trailing comma. An empty ContentValues has already returned false above.
        colums.deleteCharAt(colums.length() - 1);
        values.deleteCharAt(values.length() - 1);
        final String sql = "insert or replace into " + tableName + "(" + colums + ")" + " values(" + values + ")";
        // Any SQL error, such as a missing table or column, is logged and reported as false
        // instead of being thrown.
        try{
            sqLiteDatabase.execSQL(sql, bindArgs);
            flag = true;
        }catch (Exception e){
            LoggerUtil.i(TAG, "insertOrReplace-->" + e.getMessage(), "DbLog/dbError.txt",false);
            e.printStackTrace();
        }

        return flag;
    }
    /**
     * Builds the same statement as the Android overload, but runs it on the SQLCipher handle.
     */
    protected boolean insertOrReplace(net.sqlcipher.database.SQLiteDatabase sqLiteDatabase, String tableName, ContentValues contentValues) {
        boolean flag  = false;
        StringBuffer colums = new StringBuffer();
        StringBuffer values = new StringBuffer();
        Set<String> keys = contentValues.keySet();
        if (keys.isEmpty())
            return flag;
        Object[] bindArgs = new Object[contentValues.size()];
        int i = 0;
        for (String key : keys) {
            colums.append(key);
            colums.append(",");
            values.append("?");
            values.append(",");
            bindArgs[i] = contentValues.get(key);
            i++;
        }
        colums.deleteCharAt(colums.length() - 1);
        values.deleteCharAt(values.length() - 1);
        final String sql = "insert or replace into " + tableName + "(" + colums + ")" + " values(" + values + ")";
        try{
            sqLiteDatabase.execSQL(sql, bindArgs);
            flag = true;
        }catch (Exception e){
            LoggerUtil.i(TAG, "insertOrReplace-->" + e.getMessage(), "DbLog/dbError.txt",false);
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 将需要被插入的数据转换成contentvalues对象
     */
    private ContentValues getContentValues(T t) {
        ContentValues contentValues = new ContentValues();
        try {
            // Only columns found by initCatchMap are visited, and each column name is passed to
            // PropertyDescriptor.getter as the property name.
            for (Map.Entry<String, Field> entry : cacheMap.entrySet()) {
                // Properties whose getter returns null are left out, so they are neither written
                // nor used as conditions. Byte arrays are stored as they are; every other value is
                // stored as its toString text, so Integer 5 becomes "5".
                Object value = PropertyDescriptor.getter(t, entry.getKey());
                if(value==null)
                    continue;
                if (value instanceof byte[])
                    contentValues.put(entry.getKey(), (byte[]) value);
                else
                    contentValues.put(entry.getKey(), value.toString());
            }
        } catch (Exception e) {
            // If an exception occurs partway through, it is rethrown so that no partial set of
            // values is returned.
            LoggerUtil.i(TAG, "getContentValues-->" + e.getMessage(), "DbLog/dbError.txt",false);
            e.printStackTrace();
            throw new IllegalStateException(e);
        }

        return contentValues;
    }

    @Override
    public int update(T t, T where) {
        int result = 0;
        ContentValues contentValues = getContentValues(t);
        // An entity with no non-null properties has nothing to set, so 0 is returned without
        // touching the database. The same 0 comes back when the selected handle is missing or
        // closed.
        if (contentValues.size() == 0)
            return result;
        // A where entity whose properties are all null yields the clause " 1=1 ", which matches
        // every row of the table.
        Condition condition = new Condition(getContentValues(where));
        if("1".equalsIgnoreCase(DBConfig.encryptionDB)){
            if(sqlcipherDatabase!=null&&sqlcipherDatabase.isOpen())
             result = sqlcipherDatabase.update(tableName, contentValues, condition.whereClause, condition.whereArgs);
        }else{
            if(sqLiteDatabase!=null&&sqLiteDatabase.isOpen())
            result = sqLiteDatabase.update(tableName, contentValues, condition.whereClause, condition.whereArgs);
        }
        return result;
    }

    @Override
    public int delete(T where) {
        int result = -1;
        // As in update, a where entity with all properties null matches every row, so every row is
        // deleted. A result of -1 means no open handle was available; otherwise the deleted row
        // count is returned.
        Condition condition = new Condition(getContentValues(where));
        if("1".equalsIgnoreCase(DBConfig.encryptionDB)){
            if(sqlcipherDatabase!=null&&sqlcipherDatabase.isOpen())
             result=sqlcipherDatabase.delete(tableName, condition.whereClause, condition.whereArgs);
        }else{
            if(sqLiteDatabase!=null&&sqLiteDatabase.isOpen())
               result= sqLiteDatabase.delete(tableName, condition.whereClause, condition.whereArgs);
        }

        return result;
    }

    @Override
    public List<T> query(T where) {
        return query(where, null, null, null);
    }

    @Override
    public List<T> query(T where, String orderBy, Integer startIndex, Integer limit) {
        // The limit text is "offset,count": startIndex 20 and limit 10 give "20,10", which is rows
        // 21 to 30. If either value is null, no limit is applied.
        String limitString = null;
        if (startIndex != null && limit != null) {
            limitString = startIndex + "," + limit;
        }
        // 将传进来的条件，转换为where语句
        Condition condition = new Condition(getContentValues(where));
        Cursor cursor = null;
        List<T> mList = new ArrayList<>();
        try {
            if("1".equalsIgnoreCase(DBConfig.encryptionDB)){
                if(sqlcipherDatabase!=null&&sqlcipherDatabase.isOpen())
                    cursor = sqlcipherDatabase.query(tableName, null, condition.getWhereClause(), condition.getWhereArgs(),
                            null, null, orderBy, limitString);
            }else{
                if(sqLiteDatabase!=null&&sqLiteDatabase.isOpen())
                    cursor = sqLiteDatabase.query(tableName, null, condition.getWhereClause(), condition.getWhereArgs(),
                            null, null, orderBy, limitString);
            }

            // With no open handle the cursor stays null and getResult returns an empty list. If an
            // exception occurs, it is logged and the initial empty list is returned.
            mList = getResult(cursor, where);
            return mList;
        } catch (Exception e) {
            LoggerUtil.i(TAG, "query-->" + e.getMessage(), "DbLog/dbError.txt",false);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return mList;
    }

    /**
     * 当查询完了之后，需要结果集，将cursor转换为List
     */
    protected List<T> getResult(Cursor cursor, T where) {
        ArrayList list = new ArrayList();
        Object item = null;

        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    // Each row gets a fresh instance of the where object's runtime class through
                    // its no-argument constructor, so where must not be null. If construction
                    // fails, the error is logged and that row is skipped.
                    item = where.getClass().newInstance();
                    Iterator iterator = cacheMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        String name = (String) entry.getKey();
                        Field field = (Field) entry.getValue();

                        // A column missing from the cursor (-1) leaves the field at its default.
                        // The cursor getter is chosen by the field's declared type, boxed or
                        // primitive, and a field of any other type, such as boolean, is not set.
                        int columIndex = cursor.getColumnIndex(name);
                        Type type = field.getType();
                        if (columIndex != -1) {
                            if (type == String.class) {
                                PropertyDescriptor.setter(item, name, cursor.getString(columIndex), (Class) type);
                            } else if (type == Double.class || "double".equals(((Class) type).getSimpleName())) {
                                PropertyDescriptor.setter(item, name, cursor.getDouble(columIndex), (Class) type);
                            } else if (type == Integer.class || "int".equals(((Class) type).getSimpleName())) {
                                PropertyDescriptor.setter(item, name, cursor.getInt(columIndex), (Class) type);
                            } else if (type == Long.class || "long".equals(((Class) type).getSimpleName())) {
                                PropertyDescriptor.setter(item, name, cursor.getLong(columIndex), (Class) type);
                            } else if (type == Float.class || "float".equals(((Class) type).getSimpleName())) {
                                PropertyDescriptor.setter(item, name, cursor.getFloat(columIndex), (Class) type);
                            } else if (type == Short.class || "short".equals(((Class) type).getSimpleName())) {
                                PropertyDescriptor.setter(item, name, cursor.getShort(columIndex), (Class) type);
                            } else if (type == byte[].class) {
                                PropertyDescriptor.setter(item, name, cursor.getBlob(columIndex), (Class) type);
                            } else {
                                continue;
                            }
                        }
                    }

                    list.add(item);
                } catch (InstantiationException e) {
                    LoggerUtil.i(TAG, "getResult-->" + e.getMessage(), "DbLog/dbError.txt",false);
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    LoggerUtil.i(TAG, "getResult-->" + e.getMessage(), "DbLog/dbError.txt",false);
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * The synchronized isInit check makes repeat calls return true without rescanning. If the
     * database is closed, the method returns false before isInit is set, so cacheMap stays null
     * and a later call can retry.
     */
    protected synchronized boolean init(Class<T> entityClass, SQLiteDatabase sqLiteDatabase) {
        if (!isInit) {
            // Writing through this still sets the static field, which replaces the handle for
            // every other DAO instance.
            this.sqLiteDatabase = sqLiteDatabase;
            this.entityClass = entityClass;
            // The table name is the DbTable annotation value, or the class's simple name when the
            // annotation is absent.
            if (entityClass.getAnnotation(DbTable.class) == null) {
                tableName = entityClass.getSimpleName();
            } else {
                tableName = entityClass.getAnnotation(DbTable.class).value();
            }
            if (!this.sqLiteDatabase.isOpen()) {
                return false;
            }
            if (!TextUtils.isEmpty(createTable())) {
                this.sqLiteDatabase.execSQL(createTable());
            }
            cacheMap = new HashMap<>();

            // The column scan must come after table creation, because it reads the table created
            // just above. isInit is set even if the scan failed and left cacheMap empty.
            initCatchMap();
            isInit = true;
        }
        return isInit;
    }
    /**
     * Follows the same steps as the Android overload, for the SQLCipher handle.
     */
    protected synchronized boolean init(Class<T> entityClass, net.sqlcipher.database.SQLiteDatabase sqlcipherDatabase) {
        if (!isInit) {
            this.sqlcipherDatabase = sqlcipherDatabase;
            this.entityClass = entityClass;
            if (entityClass.getAnnotation(DbTable.class) == null) {
                tableName = entityClass.getSimpleName();
            } else {
                tableName = entityClass.getAnnotation(DbTable.class).value();
            }
            if (!this.sqlcipherDatabase.isOpen()) {
                return false;
            }
            if (!TextUtils.isEmpty(createTable())) {
                this.sqlcipherDatabase.execSQL(createTable());
            }
            cacheMap = new HashMap<>();

            initCatchMap();
            isInit = true;
        }
        return isInit;
    }

    /**
     * 生成表中字段和成员属性的映射关系
     */
    private void initCatchMap() {

        // In SQLite, "limit 1,0" means offset 1 and count 0, so no rows come back but the cursor
        // still carries every column name.
        String sql="select * from "+ tableName + " limit 1,0";
        Cursor cursor = null;
        try {
            if("1".equalsIgnoreCase(DBConfig.encryptionDB)){
                if(sqlcipherDatabase!=null&&sqlcipherDatabase.isOpen())
                    cursor = sqlcipherDatabase.rawQuery(sql,null);
            }else{
                if(sqLiteDatabase!=null&&sqLiteDatabase.isOpen())
                    cursor = sqLiteDatabase.rawQuery(sql,null);
            }
            //只取表的列名，不取数据
            String[] columnNames = cursor.getColumnNames();
            // Only the entity's own fields and those of its direct superclass are scanned.
            // Superclass fields are copied after the entity's, so if both match one column, the
            // superclass field is put last and kept.
            Field[] declaredFields = entityClass.getDeclaredFields();
            Field[] superDeclaredFields = null;
            if (entityClass.getSuperclass() != null) {
                superDeclaredFields = entityClass.getSuperclass().getDeclaredFields();
            }
            Field[] fields = null;
            if (declaredFields != null && superDeclaredFields != null) {
                fields = new Field[declaredFields.length + superDeclaredFields.length];
                System.arraycopy(declaredFields, 0, fields, 0, declaredFields.length);
                System.arraycopy(superDeclaredFields, 0, fields, declaredFields.length, superDeclaredFields.length);
            }

            if (fields != null) {
                for (Field field : fields) {
                    field.setAccessible(true);
                    String keyName = null;
                    // A field matches the column equal to its DbFiled value, or its Java name when
                    // it has no annotation. For example, field userName annotated "user_name" is
                    // stored under key "user_name". Fields with no matching column are left out.
                    for (String name : columnNames) {
                        String fieldKey;
                        DbFiled dbFiled = field.getAnnotation(DbFiled.class);
                        if (dbFiled != null) {
                            fieldKey = dbFiled.value();
                        } else {
                            fieldKey = field.getName();
                        }
                        if (name.equals(fieldKey)) {
                            keyName = name;
                            break;
                        }
                    }
                    if (keyName != null) {
                        cacheMap.put(keyName, field);
                    }
                }
            }
        } catch (Exception e) {
            // A failure, such as a null cursor when no handle is open, is logged and leaves
            // cacheMap holding whatever was added before it.
            LoggerUtil.i(TAG, "initCatchMap-->" + e.getMessage(), "DbLog/dbError.txt",false);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 数据转换
     */
    class Condition {
        private String whereClause;
        private String[] whereArgs;

        /**
         * Only non-null text values become conditions. For name "a" and age 5, the clause is " 1=1
         * and name =? and age =?" with args ["a","5"], in key-set order.
         */
        public Condition(ContentValues whereCasue) {
            ArrayList list = new ArrayList();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(" 1=1 ");
            Set<String> keys = whereCasue.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Values are read as text; a byte array yields its object text and so never
                // matches a stored blob.
                String value = whereCasue.getAsString(key);
                if (value != null) {
                    stringBuilder.append(" and " + key + " =?");
                    list.add(value);
                }
            }

            this.whereClause = stringBuilder.toString();
            this.whereArgs = (String[]) list.toArray(new String[list.size()]);
        }

        public String[] getWhereArgs() {
            return whereArgs;
        }

        public String getWhereClause() {
            return whereClause;
        }
    }
}
