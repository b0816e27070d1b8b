/*
 * Lets the user pick phone contacts to store for the watch. On start it loads the contacts already
 * stored in the database, reads the system contacts provider, marks any entry whose name equals a
 * stored name, and hands both lists to LocalContactsRecycleViewAdapter. The adapter keeps the
 * selection, and the count label is refreshed from it after each tap. Tapping the count label
 * saves that selection to the database and finishes, and MailListActivity reloads from the
 * database when it resumes.
 */
package com.zensatix.fd170.devices.maillist;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.common.BaseActivity;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.ContactsInfo;
import com.zensatix.fd170.business.presenters.ContactsPresenter;
import com.zensatix.fd170.devices.maillist.adapter.LocalContactsRecycleViewAdapter;
import com.zensatix.utilslibrary.tools.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class MailListChooseActivity extends BaseActivity {
    private EditText etSearchName;
    private TextView tvContactsNum;
    private RecyclerView recyclerView;
    private LocalContactsRecycleViewAdapter adapter;

    private ContactsPresenter contactsPresenter;
    /**
     * Phone contacts shown for choosing: only those with a phone number, and at most one entry per
     * name compared ignoring case.
     */
    private List<ContactsInfo> contactsInfoArrayList = new ArrayList<>();
    /**
     * Contacts already stored for the watch, used only to pre-check matching entries.
     */
    private List<ContactsInfo> deviceInfoArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_list_choose);
        contactsPresenter = new ContactsPresenter(this, this);

        initView();
        initDate();
    }

    private void initView() {
        findViewById(R.id.mail_list_choose_back_iv).setOnClickListener(this);
        tvContactsNum = findViewById(R.id.tv_mail_list_choose_num);
        tvContactsNum.setOnClickListener(this);
        recyclerView = findViewById(R.id.mail_list_choose_recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LocalContactsRecycleViewAdapter(this);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.img_search_contacts).setOnClickListener(this);
        etSearchName = findViewById(R.id.et_search_contacts_name);

        // The count text is rebuilt from the adapter's selected list on each choose tap; a null or
        // empty list shows 0.
        adapter.setOnClickListener(new LocalContactsRecycleViewAdapter.ChooseCallback() {
            @Override
            public void onChooseClick() {
                List<ContactsInfo> list = adapter.getDeviceInfoArrayList();
                //每次点击都更新已选中数量显示
                if (list != null && list.size() > 0) {
                    tvContactsNum.setText(String.format(getResources().getString(R.string.contacts_num), list.size()));
                } else {
                    tvContactsNum.setText(String.format(getResources().getString(R.string.contacts_num), 0));
                }
            }
        });
    }

    /**
     * The database must be read before readContacts1 runs, because check marks are set by
     * comparing against deviceInfoArrayList during the read.
     */
    private void initDate() {
        if (contactsPresenter != null) {
            //获取已经在数据库中的手表通讯录
            deviceInfoArrayList = contactsPresenter.getContactsFromDB();
        }
        //读取本地通讯录，再放入列表中
        readContacts1();
        // The adapter receives both lists, and from then on its own selected list, not
        // deviceInfoArrayList, is what gets counted and saved.
        adapter.setLocalContactsInfoArrayList(contactsInfoArrayList, deviceInfoArrayList);
        List<ContactsInfo> list = adapter.getDeviceInfoArrayList();
        if (list != null && list.size() > 0) {
            tvContactsNum.setText(String.format(getResources().getString(R.string.contacts_num), list.size()));
        } else {
            tvContactsNum.setText(String.format(getResources().getString(R.string.contacts_num), 0));
        }
    }

    //读取通讯录
    private void readContacts() {
        Cursor cursor = null;
        // 查询联系人数据
        cursor = getContentResolver().query(Uri.parse("content://com.android.contacts/raw_contacts"), new String[]{"contact_id"}, null, null, null);
        while (cursor.moveToNext()) {
            // 获取联系人ID
            String contactsId = cursor.getString(0);
            // 根据联系人的ID获取此人的手机号码
            // 查询data表 - 根据id查询
            Cursor cursor2 = getContentResolver().query(Uri.parse("content://com.android.contacts/data"), new String[]{"data1", "mimetype"}, "raw_contact_id=?", new String[]{contactsId}, null);
            ContactsInfo info = new ContactsInfo();
            // 再根据mimetype 来获取数据
            while (cursor2.moveToNext()) {
                // 获取数据
                String data1 = cursor2.getString(0);
                // 判断当前的数据(有可能是电话, 有可能是名字)
                String mimetype = cursor2.getString(1);

                if ("vnd.android.cursor.item/name".equals(mimetype)) {
                    info.setContactsName(data1);
                } else if ("vnd.android.cursor.item/phone_v2".equals(mimetype)) {
                    data1 = data1.replace(" ", "");
                    info.setContactsPhone(data1);
                }
            }
            cursor2.close();
            if (!CommonUtils.isEmtype(info.getContactsPhone())) {
                if (CommonUtils.isEmtype(info.getContactsName())) {
                    info.setContactsName(info.getContactsPhone());
                }
                //和已在联系人列表的数组进行对比
                if (deviceInfoArrayList != null && deviceInfoArrayList.size() > 0) {
                    for (int j = 0; j < deviceInfoArrayList.size(); j++) {
                        if (deviceInfoArrayList.get(j).getContactsName().equals(info.getContactsName())) {
                            info.setCheck(true);
                        }
                    }
                }

                if (contactsInfoArrayList != null && contactsInfoArrayList.size() > 0) {
                    int sign = -1;
                    for (int i = 0; i < contactsInfoArrayList.size(); i++) {
                        ContactsInfo info2 = contactsInfoArrayList.get(i);
                        // 同名的不插入
                        if (info.getContactsName().equalsIgnoreCase(info2.getContactsName())) {
                            sign = i;
                        }
                    }
                    if (sign == -1) {
                        contactsInfoArrayList.add(info);
                    }
                } else {
                    contactsInfoArrayList.add(info);
                }
            }
        }
        cursor.close();
    }


    private void readContacts1() {
        // 读取联系人的信息 ,先从Contacts.CONTENT_URI 这个地址读取数据
        Cursor cursor = this.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, "display_name" + " COLLATE LOCALIZED ASC");
        String Id;
        if (cursor.moveToFirst()) {
            // 取下列索引值
            int Idindex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            int DNindex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            do {
                ContactsInfo info = new ContactsInfo();
                // 取出列的相应的值
                Id = cursor.getString(Idindex);
                String name = cursor.getString(DNindex);
                info.setContactsId(Id);
                info.setContactsName(name);
                // Phone rows are queried only for contacts that report a number, and only the
                // first phone row is used, so a contact with several numbers keeps just one.
                if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                    Cursor phones = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + Id, null, null);
                    if (phones.moveToFirst()) {
                        // 获取取下对应的索引值
                        int PhoneIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        // 取得电话号码
                        String PhoneN = phones.getString(PhoneIndex);
                        info.setContactsPhone(PhoneN);
                    }
                    phones.close();
                }
                // Contacts without a phone number are dropped; a contact without a name takes its
                // phone number as its name so it can be shown and compared.
                if (!CommonUtils.isEmtype(info.getContactsPhone())) {
                    if (CommonUtils.isEmtype(info.getContactsName())) {
                        info.setContactsName(info.getContactsPhone());
                    }
                    //和已在联系人列表的数组进行对比
                    if (deviceInfoArrayList != null && deviceInfoArrayList.size() > 0) {
                        for (int j = 0; j < deviceInfoArrayList.size(); j++) {
                            if (deviceInfoArrayList.get(j).getContactsName().equals(info.getContactsName())) {
                                info.setCheck(true);
                            }
                        }
                    }
                    // Duplicates are found by comparing names ignoring case: if "Anna" is already
                    // in the list, a later "ANNA" is not added even when its number differs.
                    if (contactsInfoArrayList != null && contactsInfoArrayList.size() > 0) {
                        int sign = -1;
                        for (int i = 0; i < contactsInfoArrayList.size(); i++) {
                            ContactsInfo info2 = contactsInfoArrayList.get(i);
                            // 同名的不插入
                            if (info.getContactsName().equalsIgnoreCase(info2.getContactsName())) {
                                sign = i;
                            }
                        }
                        if (sign == -1) {
                            contactsInfoArrayList.add(info);
                        }
                    } else {
                        contactsInfoArrayList.add(info);
                    }
                }
            } while (cursor.moveToNext());
            cursor.close();
        }
    }

    /**
     * The back button finishes without saving; the count label saves the adapter's current
     * selection to the database and then finishes.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.mail_list_choose_back_iv) {
            finish();
        } else if (id == R.id.tv_mail_list_choose_num) {
            //保存到数据库
            contactsPresenter.saveContactsToDB(adapter.getDeviceInfoArrayList());
            finish();
        }
    }
}
