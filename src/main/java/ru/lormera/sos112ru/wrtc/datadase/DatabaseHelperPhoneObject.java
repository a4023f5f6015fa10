/*
 * Defines the phoneDB SQLite database with one phone table. Each row holds a caption, a phone and
 * a num_doclad value, all stored as TEXT. Android calls onCreate when the file is first created
 * and onUpgrade when SCHEMA grows.
 */
package ru.lormera.sos112ru.wrtc.datadase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelperPhoneObject extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "phoneDB";
    private static final int SCHEMA = 1;

    public static final String TABLE_PHONE = "phone";
    /**
     * The name _id is the key column that Android's CursorAdapter requires in any cursor it
     * displays.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NUM_DOCLAD = "num_doclad";
    public static final String COLUMN_CAPTION = "caption";
    public static final String COLUMN_PHONE = "phone";

    public DatabaseHelperPhoneObject(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query = "CREATE TABLE " + TABLE_PHONE + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_NUM_DOCLAD + " TEXT,"
                + COLUMN_CAPTION+ " TEXT,"
                + COLUMN_PHONE + " TEXT"
                + ")";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards every stored row.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHONE);
        onCreate(db);
    }
}
