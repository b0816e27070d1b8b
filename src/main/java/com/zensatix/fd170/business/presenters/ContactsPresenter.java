/*
 * Presenter that keeps the locally stored contacts in ContactsInfo rows through a ContactsDao from
 * BaseDaoFactory. Saving replaces the whole table rather than merging into it. Reads return null
 * when no DAO was obtained.
 */
package com.zensatix.fd170.business.presenters;

import android.content.Context;

import com.zensatix.common.BasePresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.fd170.business.dao.ContactsDao;
import com.zensatix.fd170.business.entity.db.ContactsInfo;
import com.zensatix.utilslibrary.db.BaseDaoFactory;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.List;

public class ContactsPresenter extends BasePresenter {
    private final static String TAG = "ContactsPresenter";
    private Context mContext;
    private ViewListCallback callback;
    private ContactsDao contactsDao;

    public ContactsPresenter(Context context, ViewListCallback callback) {
        this.mContext = context;
        this.callback = callback;
        contactsDao = BaseDaoFactory.getInstance().getUserHelper(ContactsDao.class, ContactsInfo.class);
    }

    /**
     * A null list leaves the table untouched, while an empty list clears it. Contacts not in the
     * new list are removed because deleteAll runs first.
     */
    public void saveContactsToDB(List<ContactsInfo> list) {
        if (contactsDao != null && list != null) {
            LoggerUtil.i(TAG, "insertOrReplaceToDB: ContactsInfo size--->" + list.size());
            contactsDao.deleteAll();
            contactsDao.insertInfoList(list);
        }
    }

    public List<ContactsInfo> getContactsFromDB() {
        List<ContactsInfo> infos = null;
        if (contactsDao != null) {
            // Returns whatever the DAO gives, or null when there is no DAO.
            infos = contactsDao.getAll();
        }
        return infos;
    }

    public void deleteAll() {
        if (contactsDao != null) {
            contactsDao.deleteAll();
        }
    }

    public void onDestroy() {
        callback = null;
    }
}
