/*
 * Holds one contact's phone, name, id and a check flag, and gives contacts a natural order so a
 * list of them can be sorted directly. Ordering goes through one converter that every instance
 * shares: compareTo strips spaces from both names, converts each with that converter and compares
 * the results without regard to case.
 */
package com.zensatix.fd170.business.entity.db;

import android.content.ContentUris;
import android.net.Uri;

import com.zensatix.fd170.utils.Hanzi2Pinyin;
import com.zensatix.utilslibrary.db.annotion.DbTable;

@DbTable("zy023_t_contacts")
public class ContactsInfo implements Comparable{
    /**
     * Public, static and not final, so every comparison uses whatever instance is stored here at
     * that moment, and replacing it changes the order of all contacts at once.
     */
    public static Hanzi2Pinyin hanzi2Pinyin = new Hanzi2Pinyin();
    public String contactsPhone;
    public String contactsName;
    public String contactsId;
    public boolean isCheck;

    public String getContactsPhone() {
        return contactsPhone;
    }

    public void setContactsPhone(String contactsPhone) {
        this.contactsPhone = contactsPhone;
    }

    public String getContactsName() {
        return contactsName;
    }

    public void setContactsName(String contactsName) {
        this.contactsName = contactsName;
    }

    public String getContactsId() {
        return contactsId;
    }

    public void setContactsId(String contactsId) {
        this.contactsId = contactsId;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public static Uri getAlbumArtUri(long album_id) {
        Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
        return ContentUris.withAppendedId(artworkUri, album_id);
    }

    // Sorts by the pinyin of the name, ignoring spaces and case
    @Override
    public int compareTo(Object o) {
        // The cast throws ClassCastException for any other type, and both names must be non-null
        // because replaceAll is called on each; replaceAll(" ", "") removes only plain spaces, not
        // tabs.
        ContactsInfo musicInfo = (ContactsInfo) o;
        return hanzi2Pinyin.getStringPinYin(getContactsName().replaceAll(" ", "")).compareToIgnoreCase(hanzi2Pinyin.getStringPinYin(musicInfo.getContactsName().replaceAll(" ", "")));
    }
}
