/*
 * Opens the ddsDB SQLite file holding one dds table of caption, code and token text columns keyed
 * by an autoincrement _id. SQLiteOpenHelper runs onCreate when the file is first created and
 * onUpgrade when SCHEMA exceeds the stored version.
 */
package ru.lormera.sos112ru.wrtc.datadase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelperDds extends SQLiteOpenHelper {
    private static final String DATABASE_NAME  = "ddsDB";
    private static final int SCHEMA = 1;
    /**
     * Public constants let other classes build queries with the same table and column names as
     * onCreate.
     */
    public  static final String TABLE_DDS = "dds";
    public  static final String COLUMN_ID = "_id";
    public  static final String COLUMN_CAPTION = "caption";
    public  static final String COLUMN_CODE = "code";
    public  static final String COLUMN_TOKEN = "token";






    public DatabaseHelperDds(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query = "CREATE TABLE " + TABLE_DDS + " ("
                + COLUMN_ID    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_CAPTION    + " TEXT,"
                + COLUMN_CODE    + " TEXT,"
                + COLUMN_TOKEN    + " TEXT"

                + ")";
        db.execSQL(query);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every stored row and then rebuilds the table empty through onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DDS);
        onCreate(db);
    }
}
