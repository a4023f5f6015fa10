package ru.lormera.sos112ru.wrtc.datadase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the "contactsPhoneDB" database: table contactPhone is the copy of the phone book (name,
 * phone) the contact screens list. Callers read the columns by position, so the order must stay.
 */
public class DatabaseHelperContactsPhone extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "contactsPhoneDB";
    private static final int SCHEMA = 1;

    public static final String TABLE_CONTACT_PHONE = "contactPhone";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PHONE = "phone";

    public DatabaseHelperContactsPhone(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query = "CREATE TABLE " + TABLE_CONTACT_PHONE + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_NAME + " TEXT,"
                + COLUMN_PHONE + " TEXT"
                + ")";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACT_PHONE);
        onCreate(db);
    }
}
