/*
 * Maps entity objects to rows of one SQLite table by reflection, on either a plain Android
 * database or a SQLCipher one, chosen each call by whether DBConfig.encryptionDB equals "1". A
 * subclass first calls one of the init overloads, which stores the database handle, resolves the
 * table name, runs the subclass's createTable statement and builds a cache from column names to
 * entity fields. Insert, update, delete and query then read that cache: getContentValues turns a
 * bean's non-null mapped properties into string values, Condition turns a "where" bean into an
 * AND-joined equality clause, and getResult builds new entities back from a cursor.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class  BaseDataDao<T> implements IBaseDao<T> {

    private String TAG="BaseDataDao";// 設置 Log TAG
    /**
     * Both handles are static, so every instance of every subclass shares the handle passed to the
     * most recent init call of that kind.
     */
    private  static SQLiteDatabase sqLiteDatabase;// 數據庫變量
    private  static net.sqlcipher.database.SQLiteDatabase sqlcipherDatabase;// 數據庫變量
    private boolean isInit =false; // 初始化狀態
    /**
     * Keys are column names, which equal the field name or its DbFiled value; it stays null until
     * init succeeds, so any data call before that fails.
     */
    private  Map<String ,Field> cacheMap;// 映射關係(數據庫中的字段, java變量中的字段)
    private  String  tableName;// 表名
    private Class<T> entityClass;
    /**
     * 获取表名
     * @return
     */
    public String getTableName(){
        return tableName;
    }

    /**
     *
     * @Title: getSQLiteDatabase
     * @Description: (获取 SQLiteDataBase 对象)
     * @param: @return
     * @return: SQLiteDatabase  @throws
     */
    public Object getSQLiteDatabase() {
        // The return type is Object because it may be either database class; callers must cast
        // according to the same flag.
        if("1".equalsIgnoreCase(DBConfig.encryptionDB)){
            return sqlcipherDatabase;
        }else{
            return sqLiteDatabase;
        }
    }

    @Override
    public boolean insertOrReplace(T bean) {
        boolean result = false;
        // getContentValues never returns null, so the null check always passes; an empty result
        // makes the inner insert return false.
        ContentValues contentValues = getContentValues(bean);
        if (contentValues != null) {
            if("1".equalsIgnoreCase(DBConfig.encryptionDB)){
                if (insertOrReplace(sqlcipherDatabase, tableName, contentValues)) {
                    result = true;
                }

            }else{
                if (insertOrReplace(sqLiteDatabase, tableName, contentValues)) {
                    result = true;
                }
            }
        }

        return result;
    }

    @Override
    public void insertOrReplace(List<T> list){
        // Each bean goes through the single-bean insert, which catches its own errors and returns
        // false, so a failing row is logged and skipped and the transaction is still marked
        // successful for the rest.
        if("1".equalsIgnoreCase(DBConfig.encryptionDB)){
            sqlcipherDatabase.beginTransaction();
            try {
                for (T bean : list){
                    insertOrReplace(bean);
                }
                sqlcipherDatabase.setTransactionSuccessful();
            } finally {
                sqlcipherDatabase.endTransaction();
            }
        } else {
            sqLiteDatabase.beginTransaction();
            try {
                for (int i = 0; i < list.size(); i++) {
                    insertOrReplace(list.get(i));
                }
                sqLiteDatabase.setTransactionSuccessful();
            } finally {
                sqLiteDatabase.endTransaction();
            }
        }
    }

    /**
     * Returns null when the selected handle is null or closed; the caller owns and must close a
     * non-null cursor.
     */
    protected Cursor getCursor(String sql) {
        Cursor cursor = null;

        if("1".equalsIgnoreCase(DBConfig.encryptionDB)){
            if (sqlcipherDatabase != null) {
                if (sqlcipherDatabase.isOpen()) {
                    cursor = sqlcipherDatabase.rawQuery(sql, null);
                }
            }
        } else {
            if (sqLiteDatabase != null) {
                if (sqLiteDatabase.isOpen()) {
                    cursor = sqLiteDatabase.rawQuery(sql, null);
                }
            }
        }
        return cursor;
    }

    protected boolean insertOrReplace(SQLiteDatabase db, String tableName, ContentValues datas) {
        boolean result = false;
        StringBuffer sql = new StringBuffer();
        StringBuffer args = new StringBuffer();
        Set<String> names = datas.keySet();
        if (names.isEmpty()) {
            return result;
        }
        // Values line up with the column list because both are filled in the same pass over the
        // key set.
        Object[] values = new Object[datas.size()];
        int index = 0;

        for (String name : names) {
            sql.append(name).append(",");
            args.append("?").append(",");
            values[index++] = datas.get(name);
        }
        // Drops the trailing comma. Empty datas have already returned false above.
        sql.deleteCharAt(sql.length() - 1);
        args.deleteCharAt(args.length() - 1);

        // For keys name and age this gives "insert or replace into T(name,age) values(?,?)"; a row
        // clashing on a unique key is replaced rather than rejected.
        String executeSql = "insert or replace into " + tableName + "(" + sql + ") values(" + args + ")";
        try {
            // Any database error is logged to the DbLog/dbError.txt file and reported as false
            // instead of being thrown.
            db.execSQL(executeSql, values);
            result = true;
        }catch (Exception e){
            LoggerUtil.i(TAG,"insertOrReplace-->"+e.getMessage(),"DbLog/dbError.txt",false);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same statement building as the plain-Android overload, sent to a SQLCipher handle.
     */
    protected boolean insertOrReplace(net.sqlcipher.database.SQLiteDatabase db, String tableName, ContentValues datas) {
        boolean result = false;
        StringBuffer sql = new StringBuffer();
        StringBuffer args = new StringBuffer();
        Set<String> names = datas.keySet();
        if (names.isEmpty()) {
            return result;
        }
        Object[] values = new Object[datas.size()];
        int index = 0;

        for (String name : names) {
            sql.append(name).append(",");
            args.append("?").append(",");
            values[index++] = datas.get(name);
        }
        sql.deleteCharAt(sql.length() - 1);
        args.deleteCharAt(args.length() - 1);

        String executeSql = "insert or replace into " + tableName + "(" + sql + ") values(" + args + ")";
        try {
            db.execSQL(executeSql, values);
            result = true;
        }catch (Exception e){
            LoggerUtil.i(TAG,"insertOrReplace-->"+e.getMessage(),"DbLog/dbError.txt",false);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each cached column name is passed to PropertyDescriptor.getter as the property name, so
     * column names must match readable property names.
     */
    private ContentValues getContentValues(T bean) {
        ContentValues values = new ContentValues();
        Iterator<Map.Entry<String, Field>> iterator =null;
        try{
            iterator = cacheMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Field> stringFieldEntry = iterator.next();
                // Null properties are left out, which is what lets a partly filled bean act as a
                // filter in Condition.
                if(PropertyDescriptor.getter(bean,stringFieldEntry.getKey())==null){
                    continue;
                }
                // Every value is stored as its toString text, so an Integer 3 becomes "3" and
                // SQLite's column affinity decides the stored type.
                String obj = PropertyDescriptor.getter(bean, stringFieldEntry.getKey()).toString();
                values.put(stringFieldEntry.getKey(),obj);
            }

        }catch (Exception e){
            LoggerUtil.i(TAG,"getContentValues-->"+e.getMessage(),"DbLog/dbError.txt",false);
            e.printStackTrace();
        }

        return values;
    }

    @Override
    public int update(T bean,T where) {
        // Stays -1 when the bean has no non-null mapped property; otherwise it is the count of
        // rows changed.
        int result = -1;
        ContentValues values = getContentValues(bean);
        // A where bean with all properties null yields only " 1=1 ", so every row in the table is
        // updated.
        Condition condition = new Condition(getContentValues(where));
        if(values!=null && values.size()>0){
            if("1".equalsIgnoreCase(DBConfig.encryptionDB)){
                result = sqlcipherDatabase.update(tableName, values, condition.whereClause, condition.whereArgs);
            } else {
                result = sqLiteDatabase.update(tableName, values, condition.whereClause, condition.whereArgs);
            }
        }

        return result;
    }

    @Override
    public int delete(T where) {
        int result = -1;
        // As with update, an all-null where bean matches and deletes every row; -1 means the
        // selected handle was null or closed.
        Condition condition = new Condition(getContentValues(where));
        if("1".equalsIgnoreCase(DBConfig.encryptionDB)){
            if(sqlcipherDatabase!=null){
                if(sqlcipherDatabase.isOpen()) {
                    result = sqlcipherDatabase.delete(tableName, condition.whereClause, condition.whereArgs);
                }
            }
        } else {
            if(sqLiteDatabase!=null){
                if(sqLiteDatabase.isOpen()) {
                    result = sqLiteDatabase.delete(tableName, condition.whereClause, condition.whereArgs);
                }
            }
        }
        return result;
    }

    @Override
    public List<T> query(T where) {
        return query(where,null,null,null);
    }

    @Override
    public List<T> query(T where, String orderBy, Integer startIndex, Integer limit) {
        String limitString = null;
        // Both values are needed; startIndex 20 and limit 10 give "20,10", which SQLite reads as
        // skip 20 rows and return 10.
        if(startIndex!=null&&limit!=null){
            limitString=startIndex+","+limit;
        }
        Condition condition = new Condition(getContentValues(where));
        Cursor cursor = null;
        List<T> result = new ArrayList<>();
        try{
            if("1".equalsIgnoreCase(DBConfig.encryptionDB)){// SQLCipher Đã mở mã hóa dữ liệu
                if(sqlcipherDatabase!=null){
                    if(sqlcipherDatabase.isOpen()) {
                        // Passing null columns selects every column; getResult then picks only the
                        // cached ones by name.
                        cursor = sqlcipherDatabase.query(tableName,null,condition.getWhereClause(),
                                condition.whereArgs,null,null,orderBy,limitString);
                    }
                }
            } else {// SQLCipher Chưa mở mã hóa dữ liệu
                if(sqLiteDatabase!=null){
                    if(sqLiteDatabase.isOpen()) {
                        cursor = sqLiteDatabase.query(tableName, null, condition.getWhereClause(),
                                condition.whereArgs, null, null, orderBy, limitString);
                    }
                }
            }
            // With a null cursor getResult returns an empty list; a non-null cursor is closed
            // there and again in the finally block below.
            result = getResult(cursor,where);
        }catch (Exception e){
            LoggerUtil.i(TAG,"query-->"+e.getMessage(),"DbLog/dbError.txt",false);
            e.printStackTrace();
        } finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Each row becomes a new instance of where's runtime class, so that class needs an accessible
     * no-argument constructor.
     */
    protected List<T> getResult(Cursor cursor, T where) {
        ArrayList list = new ArrayList();
        Object item = null;
        // 首先判断，是否为空
        if(cursor!=null){
            while(cursor.moveToNext()){
                try{
                    // 通过反射----》表和字段的映射关系
                    item = where.getClass().newInstance();
                    Iterator<Map.Entry<String, Field>> iterator = cacheMap.entrySet().iterator();
                    while(iterator.hasNext()){
                        // 成员变量
                        Map.Entry<String, Field> entry = iterator.next();
                        // 以表中的字段作为游标条件
                        String columnName = entry.getKey();
                        // 获得列名，查在表中的索引
                        int columnIndex = cursor.getColumnIndex(columnName);
                        // 成员变量的类型
                        Field field = entry.getValue();
                        Class type = field.getType();
                        // Columns absent from the cursor give -1 and are skipped, leaving that
                        // field at its constructor default.
                        if(columnIndex!=-1){
                            // Only String, the boxed and primitive number types and byte[] are
                            // filled; a field of any other type stays unset.
                            if(type==String.class){
                                PropertyDescriptor.setter(item, columnName,cursor.getString(columnIndex), type);
                            } else if(type == Double.class ||"double".equals(type.getSimpleName())) {
                                PropertyDescriptor.setter(item,columnName,cursor.getDouble(columnIndex),type);
                            } else if(type == Integer.class ||"int".equals( type.getSimpleName())) {
                                PropertyDescriptor.setter(item,columnName,cursor.getInt(columnIndex),type);
                            } else if(type == Long.class ||"long".equals( type.getSimpleName())) {
                                PropertyDescriptor.setter(item,columnName,cursor.getLong(columnIndex),type);
                            } else if(type == Float.class ||"float".equals( type.getSimpleName())) {
                                PropertyDescriptor.setter(item,columnName,cursor.getFloat(columnIndex),type);
                            } else if (type == Short.class ||"short".equals( type.getSimpleName())) {
                                PropertyDescriptor.setter(item,columnName,cursor.getShort(columnIndex),type);
                            } else if (type == byte[].class){
                                PropertyDescriptor.setter(item,columnName,cursor.getBlob(columnIndex),type);
                            }
                        }
                    }
                    list.add(item);
                }catch (InstantiationException e){
                    LoggerUtil.i(TAG,"getResult-->"+e.getMessage(),"DbLog/dbError.txt",false);
                    e.printStackTrace();
                } catch (IllegalAccessException e){
                    LoggerUtil.i(TAG,"getResult-->"+e.getMessage(),"DbLog/dbError.txt",false);
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        return list;

    }

    /**
     * Built from getContentValues output, whose values are all Strings, which is why the String
     * cast below holds.
     */
    class Condition{
        private String whereClause;// where key1 = ? and key2 = ? and key3 = ?
        private String[] whereArgs;// where value1,value2,value3

        public Condition(ContentValues values) {// 把一个key,value--》转换成数组
            ArrayList list = new ArrayList();
            StringBuilder stringBuffer = new StringBuilder();
            // The constant true term lets every real condition be appended with a leading " and ",
            // even when there are none.
            stringBuffer.append(" 1=1 ");// 1=1 --》where条件整齐点
            // 取得所有成员变量的名字
            Set<String> keys = values.keySet();
            Iterator<String> iterator = keys.iterator();
            while(iterator.hasNext()){
                String key = iterator.next();
                String value = (String) values.get(key);
                if(value!=null){
                    // For name "a" and age 3 this ends as " 1=1  and name =? and age =?" with args
                    // {"a","3"}; the order follows the ContentValues key order.
                    stringBuffer.append(" and "+key+" =?");
                    list.add(value);
                }
            }
            this.whereClause = stringBuffer.toString();
            // list--》String[]
            this.whereArgs=(String[])list.toArray(new String[list.size()]);
        }

        public String[] getWhereArgs() {
            return whereArgs;
        }

        public String getWhereClause() {
            return whereClause;
        }
    }

    /**
     *
     * @Title: init
     * @Description:  初始化数据库
     * @param: @param entityClass 
     * @param: @param sqLiteDatabase
     * @param: @return
     * @return: boolean  @throws
     */
    protected synchronized boolean init(Class<T> entityClass, SQLiteDatabase sqLiteDatabase) {
        // Only the first successful call per instance does the work; later calls return true
        // without using their arguments.
        if (!isInit) {
            this.sqLiteDatabase = sqLiteDatabase;
            this.entityClass = entityClass;

            if (entityClass.getAnnotation(DbTable.class) == null) {
                // Without a DbTable annotation the table takes the entity's simple class name.
                tableName = entityClass.getSimpleName();

            } else {
                tableName = entityClass.getAnnotation(DbTable.class).value();
            }

            // Returning here leaves isInit false, so a later call with an open database can try
            // again.
            if (!this.sqLiteDatabase.isOpen()) {
                return false;
            }

            // createTable is called twice; an empty or null result skips table creation, so the
            // table must already exist.
            if (!TextUtils.isEmpty(createTable())) {
                this.sqLiteDatabase.execSQL(createTable());
            }


            // 缓存映射关系
            cacheMap = new HashMap<>();
            // initCatchMap picks its database by the encryption flag, so the flag must match the
            // overload used; otherwise no query runs, the null cursor's exception is logged and
            // the map stays empty.
            initCatchMap();
            isInit = true;

        }
        return isInit;
    }

    /**
     *
     * @Title: init
     * @Description:  初始化数据库
     * @param: @param entityClass
     * @param: @param sqlcipherDatabase
     * @param: @return
     * @return: boolean  @throws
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


            // 缓存映射关系
            cacheMap = new HashMap<>();
            initCatchMap();
            isInit = true;

        }
        return isInit;
    }

    /**
     *
     * @Title: initCatchMap
     * @Description:   1、取得表的列名
     *
     *                2、遍历所有的成员变量
     *
     *                3、获得列名数组--》类成员属性
     *
     *                4、以列名---》成员变量 ，保存到Map中
     * @param: 
     * @return: void  @throws
     */
    private void initCatchMap() {
        // 取得所有的列名
        String sql = "select * from "+this.tableName+ " limit 1,0";
        Cursor cursor = null;
        String[] columnNames = null;
        try{
            if("1".equalsIgnoreCase(DBConfig.encryptionDB)){
                if(sqlcipherDatabase!=null){
                    if(sqlcipherDatabase.isOpen()) {
                        cursor = sqlcipherDatabase.rawQuery(sql, null);
                    }
                }
            } else {
                if(sqLiteDatabase!=null){
                    if(sqLiteDatabase.isOpen()) {
                        cursor = sqLiteDatabase.rawQuery(sql, null);
                    }
                }
            }
            //	表  列名   字段
            columnNames = cursor.getColumnNames();
            //	反射，拿到所有的类成员，字段
            // 取出本类和父类成员变量
            Field[] declaredFields = entityClass.getDeclaredFields();
            Field[] superDeclaredFields = null;
            if(entityClass.getSuperclass()!=null) {
                superDeclaredFields = entityClass.getSuperclass().getDeclaredFields();
            }
            // 存储本类和父类成员变量的数组
            Field[] fields = null;
            // getDeclaredFields never returns null, so the merged array exists whenever a
            // superclass exists, which holds for any class other than Object.
            if( declaredFields != null && superDeclaredFields != null) {
                fields = new Field[declaredFields.length + superDeclaredFields.length];
            }
            if( declaredFields != null && superDeclaredFields != null) {
                System.arraycopy(declaredFields, 0, fields, 0, declaredFields.length);
                // Subclass fields come first, so when both declare the same column name the
                // superclass field is put last and wins in the map.
                System.arraycopy(superDeclaredFields, 0, fields, declaredFields.length, superDeclaredFields.length);
            }

            if(fields!=null){
                for(Field field : fields){
                    // 可能是私有权限
                    field.setAccessible(true);
                    String fieldName = null;
                    Field cacheField = null;
                    for(String columnName: columnNames){
                        fieldName = columnName;
                        // The name compared is the DbFiled value if present, else the Java field
                        // name; it does not depend on the column, so the loop only checks whether
                        // any column has that name.
                        if(field.getAnnotation(DbFiled.class)!=null){
                            fieldName = field.getAnnotation(DbFiled.class).value();
                        }else{
                            fieldName = field.getName();
                        }
                        if(columnName.equals(fieldName)){
                            cacheField = field;
                            break;
                        }
                    }
                    // 开始映射
                    if(cacheField!=null){
                        // Fields with no matching column are left out, so they are neither written
                        // by inserts nor read back by queries.
                        cacheMap.put(fieldName, cacheField);
                    }
                }
            }
        }catch (Exception e){
            LoggerUtil.i(TAG,"initCatchMap-->"+e.getMessage(),"DbLog/dbError.txt",false);
            e.printStackTrace();
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
    }

    /**
     * Returns the DDL executed by init; a "create table if not exists" form lets init run on a
     * database where the table already exists.
     */
    public abstract String createTable();// 创建表语句
}
