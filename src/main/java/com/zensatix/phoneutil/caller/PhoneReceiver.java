/*
 * Turns phone-state broadcasts into app-internal call broadcasts. onReceive ignores outgoing-call
 * broadcasts; for the others it saves the incoming number when the phone is ringing, then
 * registers a PhoneStateListener. For each call state, the listener resolves a contact name and
 * uses send to broadcast a call-in, answer, hang-up or reject intent. It unregisters itself once
 * the line goes idle. The fields numbers, mContext and tm are filled by onReceive and read by the
 * listener, so onReceive must run first.
 */
package com.zensatix.phoneutil.caller;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

public class PhoneReceiver extends BroadcastReceiver {

    String TAG = PhoneReceiver.class.getSimpleName();
    public static final String ZENSATIX_PHONE_ACTION_ANSWER = "zensatix.phone.action.Answer";
    public static final String ZENSATIX_PHONE_ACTION_CALL_IN = "zensatix.phone.action.Call.in";
    public static final String ZENSATIX_PHONE_ACTION_REJECT = "zensatix.phone.action.Reject";
    public static final String ZENSATIX_PHONE_ACTION_HANG_UP = "zensatix.phone.action.hang.up";
    public static final String ZENSATIX_PHONE_KEY_CALL_IN_NUMBER = "zensatix.phone.key.Call.in.number";
    public static final String ZENSATIX_PHONE_KEY_CALL_IN_NUMBER_NAME = "zensatix.phone.key.Call.in.number.name";

    private static boolean isOFFHOOK = false;
    private Context mContext;
    private TelephonyManager tm;
    /**
     * Number from the last ringing broadcast. It is used for the name lookup when the listener is
     * handed an empty number, and it stays empty until such a broadcast arrives.
     */
    String numbers = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        System.out.println("action" + intent.getAction());
        if (!intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            // The number is read only when the broadcast reports the ringing state; other
            // phone-state broadcasts still register the listener below.
            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction()) &&
                    TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
                //读取来电号码
                numbers = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                LoggerUtil.i(TAG, "onReceive: numbers-->" + numbers,"notify/call.txt",false);
            }

            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Each later call-state change is delivered to listener until it is unregistered on
            // idle.
            tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            String name;
            // The name is looked up from the listener's number when that is present, otherwise
            // from the number saved in onReceive.
            if (!CommonUtils.isEmtype(incomingNumber)) {
                name = getContactName(incomingNumber);
            } else {
                name = getContactName(numbers);
            }
            LoggerUtil.i(TAG, "来电 state =  " + state + " 号码 = " + incomingNumber + " name = " + name,"notify/call.txt",false);

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: // 电话闲置
                    if (isOFFHOOK) {
                        // Each send is skipped whenever CommonUtils.isFastDoubleClick() returns
                        // true.
                        if (!CommonUtils.isFastDoubleClick()) {
                            send(ZENSATIX_PHONE_ACTION_HANG_UP, incomingNumber, name);
                        }
                    } else {
                        if (!CommonUtils.isFastDoubleClick()) {
                            send(ZENSATIX_PHONE_ACTION_REJECT, incomingNumber, name);
                        }
                    }
                    // Unregistering here ends the listener's work for this call, so the next call
                    // needs a fresh broadcast to register again.
                    tm.listen(listener, PhoneStateListener.LISTEN_NONE);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: // 电话拿起
                    if (!CommonUtils.isFastDoubleClick()) {
                        send(ZENSATIX_PHONE_ACTION_ANSWER, incomingNumber, name);
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING: // 来电
                    // getContactName gives an empty string rather than null when nothing matches,
                    // so this second lookup runs only when a matched row's name column held null.
                    if (name == null) {
                        //如果没有取到通讯录联系人姓名，则去手机联系人列表中查找
                        name = getContactNameByLookup(incomingNumber);
                    }

                    if (!CommonUtils.isFastDoubleClick()) {
                        send(ZENSATIX_PHONE_ACTION_CALL_IN, incomingNumber, name);
                    }
                    break;
            }
        }
    };

    private void send(String action, String incomingNumber, String name) {
        Intent intent = new Intent();
        intent.setAction(action);
        // Restricting the intent to this app's package keeps other apps from receiving the number
        // and name.
        intent.setPackage(mContext.getPackageName());

        // Extras are added only when non-empty, so receivers must allow either key to be missing.
        if (!TextUtils.isEmpty(incomingNumber)) {
            intent.putExtra(ZENSATIX_PHONE_KEY_CALL_IN_NUMBER, incomingNumber);
        }
        if (!TextUtils.isEmpty(name)) {
            intent.putExtra(ZENSATIX_PHONE_KEY_CALL_IN_NUMBER_NAME, name);
        }

        mContext.sendBroadcast(intent);
    }

    /**
     * 根据电话号码取得联系人姓名
     */
    private String getContactName(String phoneNumber) {
        // Column 1 of this projection is DISPLAY_NAME, which is the index read below.
        String[] cols = { "_id", ContactsContract.PhoneLookup.DISPLAY_NAME };

        String name = "";
        if (!TextUtils.isEmpty(phoneNumber)) {
            ContentResolver resolver = mContext.getContentResolver();
            Cursor cursor = null;
            try {
                cursor = resolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(phoneNumber)), cols, null, null, null);
            }
            catch (Exception e) {
                e.printStackTrace();
                // If the PhoneLookup query throws, the query is retried against the older
                // Contacts.Phones filter URI with the same projection.
                try{
                    cursor = resolver.query(Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL,
                            Uri.encode(phoneNumber)), cols, null, null, null);
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            }

            // The cursor is closed on both branches. Only the first row's name is returned; for
            // example, two contacts sharing a number yield whichever the provider lists first.
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(1);
                }
                cursor.close();
            }
            else{
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return name;
    }

    /**
     * Returns null, not an empty string, when no contact matches; the cursor is closed in finally
     * even if reading the column throws.
     */
    private String getContactNameByLookup(String number) {
        Cursor cursor = null;
        String contactName = null;

        cursor = mContext.getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[]{ ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID },
                null,
                null,
                null);
        try {
            if (cursor.moveToNext()) {
                contactName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
        } finally {
            cursor.close();
        }

        return contactName;
    }
}
