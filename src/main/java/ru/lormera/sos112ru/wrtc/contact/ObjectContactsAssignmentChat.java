/*
 * Copies every phone number in the address book into the local SQLite table "contactPhone",
 * normalised to E.164 with libphonenumber. getContacts empties the table, then walks each contact
 * and its phone rows. It inserts one name/phone row for each number that parses; numbers that fail
 * to parse are logged and skipped. The Context given to the constructor drives both the content
 * resolver and the database helper.
 */
package ru.lormera.sos112ru.wrtc.contact;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;

import ru.lormera.sos112ru.wrtc.datadase.DatabaseHelperContactsPhone;

/**
 * сервис чтения контактов с телефона и сохранение в БД
 */
public class ObjectContactsAssignmentChat extends Service {

    private final String TAG = "ObjectContactsAssignmentChat";

    private Context mContext;

    SQLiteDatabase db;
    DatabaseHelperContactsPhone sqlHelper;

    /**
     * The supplied Context, not the service's own, backs the resolver and database helper, so
     * getContacts works on an instance created with new.
     */
    public ObjectContactsAssignmentChat(Context context){
        mContext = context;
    }

    /**
     * Получаем все контакты с телефона
     */
    @SuppressLint("Range")
    public void getContacts(){
        // Used only to number the log lines; it is dropped when the method returns.
        ArrayList<Contact> contactList = new ArrayList<>();
        contactList.clear();

        // A helper left from an earlier call is closed before a new one is opened, so repeated
        // calls do not pile up open handles.
        if (sqlHelper != null) {
            sqlHelper.close();
        }
        sqlHelper = new DatabaseHelperContactsPhone(mContext);
        db = sqlHelper.getWritableDatabase();

        // Emptied first, so after a full run the table holds this read only. No dedup is done: a
        // number stored under two contacts, or twice under one, gives two rows.
        int clearCount = db.delete("contactPhone", null, null);
        Log.d(TAG, "deleted rows count = " + clearCount);


        ContentResolver cr = mContext.getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        // A null cursor from the resolver would throw here; the outer cursor is closed at the end
        // of this method.
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String id = cur.getString(
                        cur.getColumnIndex(ContactsContract.Contacts._ID));

                if (Integer.parseInt(cur.getString(cur.getColumnIndex(
                        ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    Cursor pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    while (pCur.moveToNext()) {
                        // The phone row's DISPLAY_NAME is the display name of the contact that
                        // owns the number.
                        String contactNAME = pCur.getString(pCur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String contactNumber = pCur.getString(pCur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER));

                        // lib google phonenumbers
                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                        Phonenumber.PhoneNumber phNumberProto = null;
                        try {
                            // Numbers without a leading + are read as Russian national numbers;
                            // numbers with + keep their own country code.
                            phNumberProto = phoneUtil.parse(contactNumber, "RU");
                        } catch (NumberParseException e) {
                            System.err.println("NumberParseException was thrown: " + e.toString());
                        }

                        // phNumberProto stays null only when parse threw, so this branch skips
                        // unparseable numbers.
                        if(phNumberProto==null) {
                            Log.d(TAG, "Сообщение из базы contact_phone - ошибка: ");
                        }else {
                            // E164 output is a leading + followed by digits only, with no spaces
                            // or punctuation.
                            String phone = phoneUtil.format(phNumberProto, PhoneNumberUtil.PhoneNumberFormat.E164);
                            Contact objectItem = new Contact(contactNAME, phone);
                            contactList.add(objectItem);
                            String statPhone = String.valueOf(contactList.size());

                            // Запись в SQL
                            ContentValues cv = new ContentValues();
                            cv.put("name", contactNAME);
                            cv.put("phone", phone);
                            db.insert("contactPhone", null, cv);
                            Log.d(TAG, "Запись в БД: " + statPhone);
                        }
                    }
                    pCur.close();
                }
            }
        }
        cur.close();
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }
}
