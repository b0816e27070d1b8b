package com.zensatix.utilslibrary.db;

import java.util.List;

/**
 * Table access for one entity class. The entity's non-null fields are the values to write or
 * the conditions to match.
 */
public interface IBaseDao<T> {

    boolean insertOrReplace(T bean);

    void insertOrReplace(List<T> list);

    int update(T bean, T where);

    int delete(T where);

    List<T> query(T where);

    List<T> query(T where, String orderBy, Integer startIndex, Integer limit);

    /**
     * @param where the SQL condition that follows "where"
     */
    List<T> query(String where);
}
