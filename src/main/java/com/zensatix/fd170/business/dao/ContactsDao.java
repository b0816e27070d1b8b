/*
 * Stores contacts in zy023_t_contacts, taking the CREATE SQL from DBUpdate and reading rows
 * through BaseUserDao cursors.
 */
package com.zensatix.fd170.business.dao;

import com.zensatix.common.db.DBUpdate;
import com.zensatix.fd170.business.entity.db.ContactsInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.BaseUserDao;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.List;

public class ContactsDao extends BaseUserDao<ContactsInfo> {
    private static final String TAG = "ContactsDao";

    @Override
    public String createTable() {
        String createSql = DBUpdate.getInstance().getSqlByTablename(AppConfig.mContext, "zy023_t_contacts", false);
        LoggerUtil.i(TAG, "createTable: sql--->" + createSql);
        return createSql;
    }

    @Override
    public List<ContactsInfo> query(String where) {
        // where is required: the prefix already ends in "where ", so an empty string gives invalid
        // SQL.
        String querySql = "select * from zy023_t_contacts where " + where;
        LoggerUtil.i(TAG, "query: querySql--->" + querySql);
        return getResult(getCursor(querySql), new ContactsInfo());
    }

    @Override
    public boolean insertOrReplace(ContactsInfo deviceInfo) {
        return super.insertOrReplace(deviceInfo);
    }

    public void insertInfoList(List<ContactsInfo> weatherList) {
        super.insertOrReplace(weatherList);
    }
    /**
     * 获取所有联系人信息
     */
    public List<ContactsInfo> getAll() {
        // An unfilled example goes to the base query; no rows yields null rather than an empty
        // list.
        List<ContactsInfo> contactsInfoList = query(new ContactsInfo());
        return contactsInfoList != null && contactsInfoList.size() > 0 ? contactsInfoList : null;
    }

    /**
     * 删除所有
     *
     * @return
     */
    public int deleteAll() {
        return delete(new ContactsInfo());
    }
}
