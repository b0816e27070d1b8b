/*
 * Shows the contacts stored for the watch in the local database, sorted by the first letter of
 * their pinyin, and pushes them to the device in frames of ten. sendContacts first announces the
 * contact count and frame count; the device then asks for each frame by index through the
 * CONTACTS_FRAME event, and sendContactsFrameData answers with that slice of contactsInfoList.
 * contactsInfoList, contactsNum and contactsFrame are shared state, so a fresh announcement must
 * come before frames are requested. The add button opens MailListChooseActivity, and on return the
 * list is reloaded and announced again.
 */
package com.zensatix.fd170.devices.maillist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.event.ErrorID;
import com.zensatix.common.view.LoadDialog;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.business.entity.db.ContactsInfo;
import com.zensatix.fd170.business.presenters.ContactsPresenter;
import com.zensatix.fd170.devices.maillist.adapter.DeviceContactsRecycleViewAdapter;
import com.zensatix.fd170.devices.music.info.MusicInfo;
import com.zensatix.utilslibrary.tools.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MailListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private DeviceContactsRecycleViewAdapter adapter;
    private ContactsPresenter contactsPresenter;

    /**
     * Request code used to recognise the return from MailListChooseActivity in onActivityResult.
     */
    private final int request_code_contacts = 1010;
    /**
     * Sorted list loaded from the database; frames are cut from it by index, so its length must
     * match the contactsNum last announced.
     */
    private List<ContactsInfo> contactsInfoList = null;
    /**
     * Count and number of ten-contact frames last announced to the device; both are zero when
     * nothing is to be sent.
     */
    private int contactsNum = 0;
    private int contactsFrame = 0;

    private TextView tv_no_contacts;
    private TextView tv_contacts_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_list);

        contactsPresenter = new ContactsPresenter(this, this);
        initView();
        initAction();
    }

    private void initView() {
        findViewById(R.id.mail_list_back_iv).setOnClickListener(this);
        findViewById(R.id.mail_list_add_iv).setOnClickListener(this);
        tv_no_contacts = findViewById(R.id.tv_no_contacts);
        tv_contacts_tip = findViewById(R.id.tv_contacts_tip);

        recyclerView = findViewById(R.id.mail_list_recycle_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DeviceContactsRecycleViewAdapter(this);
        recyclerView.setAdapter(adapter);
        // The adapter reports a removal with a list, which is announced to the device and saved to
        // the database; a null list announces zero contacts and clears the database.
        adapter.setOnRemoveCardClickListener(new DeviceContactsRecycleViewAdapter.OnRemoveCardClick() {
            @Override
            public void removeContactsClick(List<ContactsInfo> list) {
                if (list != null && list.size() >= 0) {
                    sendContacts(list);
                    contactsPresenter.saveContactsToDB(list);
                } else {
                    sendContacts(null);
                    contactsPresenter.deleteAll();
                }
            }
        });

        refreshUIData();
    }

    private void initAction() {
        BleEventImp[] bleEventImps = new BleEventImp[]{
                FD170BleEvent.BLUETOOTH_ON,
                FD170BleEvent.BLUETOOTH_OFF,
                ErrorID.Error_ble,
                FD170BleEvent.STATE_CONNECTED,
                FD170BleEvent.STATE_DISCONNECTED,
                FD170BleEvent.CONTACTS_CODE,
                FD170BleEvent.CONTACTS_FRAME,
        };
        BlePropertyObservable.getInstance().addListener(this, bleEventImps);
    }

    /**
     * Reloads from the database each time, so the screen and the device follow whatever
     * MailListChooseActivity saved.
     */
    private void refreshUIData() {
        //获取手表通讯录
        contactsInfoList = contactsPresenter.getContactsFromDB();
        if (contactsInfoList != null && contactsInfoList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            tv_contacts_tip.setVisibility(View.VISIBLE);
            tv_no_contacts.setVisibility(View.GONE);
            //根据姓名进行排序
            Collections.sort(contactsInfoList, mSingerComparator);
            adapter.setLocalContactsInfoArrayList(contactsInfoList);
            sendContacts(contactsInfoList);
        } else {
            recyclerView.setVisibility(View.GONE);
            tv_contacts_tip.setVisibility(View.GONE);
            tv_no_contacts.setVisibility(View.VISIBLE);
            sendContacts(null);
        }
    }

    /**
     * Orders contacts only by the first character of their pinyin; a contact with no name is
     * ordered by its phone number, and spaces are removed before conversion.
     */
    private final Comparator<ContactsInfo> mSingerComparator = new Comparator<ContactsInfo>() {
        @Override
        public int compare(ContactsInfo info1, ContactsInfo info2) {
            String name1 = info1.getContactsName();
            String name2 = info2.getContactsName();
            if (CommonUtils.isEmtype(name1)) {
                name1 = info1.getContactsPhone();
            }
            if (CommonUtils.isEmtype(name2)) {
                name2 = info2.getContactsPhone();
            }
            String pinyin1 = MusicInfo.hanzi2Pinyin.getStringPinYin(name1.replaceAll(" ", ""));
            String pinyin2 = MusicInfo.hanzi2Pinyin.getStringPinYin(name2.replaceAll(" ", ""));
            // An empty pinyin string gets '|', which is 124 in ASCII and so sorts after every
            // lowercase letter ('z' is 122).
            char first1 = pinyin1.length() > 0 ? pinyin1.charAt(0) : '|';
            char first2 = pinyin2.length() > 0 ? pinyin2.charAt(0) : '|';
            return (first1 - first2);
        }
    };

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.mail_list_back_iv:
                finish();
                break;
            case R.id.mail_list_add_iv:
                Intent intent = new Intent(this, MailListChooseActivity.class);
                startActivityForResult(intent, request_code_contacts);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes whatever the result code is, because the chooser writes to the database itself
        // before finishing; leaving with the back button only re-announces the same list.
        if (requestCode == request_code_contacts) {
            refreshUIData();
        }
    }

    /**
     * Frames hold ten contacts each and are rounded up: 23 contacts gives 23 % 10 = 3, so 2 + 1 =
     * 3 frames; 20 contacts gives exactly 2.
     */
    private void sendContacts(List<ContactsInfo> list) {
        if (list != null && list.size() > 0) {
            contactsNum = list.size();
            if (contactsNum % 10 != 0) {
                contactsFrame = (contactsNum / 10) + 1;
            } else {
                contactsFrame = contactsNum / 10;
            }
            // The loading dialog stays up until sendContactsFrameData sends the last frame or gets
            // an index out of range.
            LoadDialog.show(this);
        } else {
            contactsNum = 0;
            contactsFrame = 0;
        }
        FD170DataSendUtil.getInstance().sendContacts(contactsNum, contactsFrame);
    }


    @Override
    public void updateView(BleEventImp event, String macAddress, Object... args) {
        super.updateView(event, macAddress, args);
        // Only frame requests are handled here, and only when they carry exactly one argument, the
        // frame index, which is unboxed to int.
        if (event == FD170BleEvent.CONTACTS_FRAME) {
            if (args != null && args.length == 1) {
                sendContactsFrameData((int) args[0]);
            }
        }
    }

    private void sendContactsFrameData(int frameIndex) {
        // With nothing announced there is no frame to send, so the dialog is closed.
        if (contactsNum == 0) {
            LoadDialog.dismiss(this);
            return;
        }
        List<ContactsInfo> list = new ArrayList<>();
        if (frameIndex < contactsFrame) {
            // For 23 contacts and frame index 2, the loop takes 23 - 20 = 3 entries, positions 20
            // to 22, and closes the dialog because this is the final frame.
            if (frameIndex == contactsFrame - 1) {
                for (int j = 0; j < (contactsNum - (frameIndex * 10)); j++) {
                    list.add(contactsInfoList.get(j + (frameIndex * 10)));
                }
                LoadDialog.dismiss(this);
            } else {
                // Any frame before the last is full, so positions frameIndex*10 to frameIndex*10+9
                // are taken.
                for (int i = 0; i < 10; i++) {
                    list.add(contactsInfoList.get(i + (frameIndex * 10)));
                }
            }
            FD170DataSendUtil.getInstance().sendContactsDetail(frameIndex, list);
        } else {
            // An index at or past contactsFrame sends nothing and only closes the dialog.
            LoadDialog.dismiss(this);
        }
    }
}
