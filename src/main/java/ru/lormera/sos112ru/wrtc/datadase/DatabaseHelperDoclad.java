/*
 * Defines docladDB, a SQLite file with a single doclad table whose 21 text columns sit beside an
 * autoincrement id key. SQLiteOpenHelper creates the table through onCreate on first open. When
 * SCHEMA is higher than the stored version, it runs onUpgrade, which replaces the table. The
 * public constants give callers the same names that onCreate uses.
 */
package ru.lormera.sos112ru.wrtc.datadase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelperDoclad extends SQLiteOpenHelper {


    private static final String DATABASE_NAME  = "docladDB";
    /**
     * At version 3, a device holding an older stored version runs onUpgrade on first open and
     * loses all rows. Setting SCHEMA below the stored version makes SQLiteOpenHelper's default
     * onDowngrade throw.
     */
    private static final int SCHEMA = 3;
    public  static final String TABLE_DOCLAD = "doclad";
    public  static final String COLUMN_ID = "id";
    public  static final String COLUMN_TITLE = "title";
    public  static final String COLUMN_ANONS = "anons";
    public  static final String COLUMN_DATA_TIME = "data_time";
    public  static final String COLUMN_STAFF = "staff";
    public  static final String COLUMN_STATUS = "status";
    public  static final String COLUMN_NUM_DOCLAD = "num_doclad";
    public  static final String COLUMN_ID_CALL = "id_call";
    public  static final String COLUMN_LAT = "lat";
    public  static final String COLUMN_LON = "lon";
    public  static final String COLUMN_PHONE_OBJECT = "phone_object";
    public  static final String COLUMN_ID_SUPPORT_DB = "id_support_db";
    public  static final String COLUMN_NEW_MESSAGE = "new_message";
    public  static final String COLUMN_TYPE = "type";
    public  static final String COLUMN_ADDRESS = "address";
    public  static final String COLUMN_REG_NO = "reg_no";
    public  static final String COLUMN_SUB_TITLE = "subtitle";
    public  static final String COLUMN_MESSAGE = "message";
    public  static final String COLUMN_NUM_EVENT = "num_event";
    public  static final String COLUMN_PHONE = "phone";
    public  static final String COLUMN_USER_FRIEND = "user_friend";
    public  static final String COLUMN_TEXT = "text";




    /**
     * Building the helper does not open the file. The first getReadableDatabase or
     * getWritableDatabase call opens it and runs onCreate or onUpgrade as needed.
     */
    public DatabaseHelperDoclad (Context context) {
        super(context, DATABASE_NAME, null, SCHEMA);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except id is TEXT, so values like lat and lon are stored and read back as
        // strings. The order here sets the column order that SELECT * returns.
        String query = "CREATE TABLE " + TABLE_DOCLAD + " ("
                + COLUMN_ID    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_TITLE    + " TEXT,"
                + COLUMN_ANONS    + " TEXT,"
                + COLUMN_DATA_TIME    + " TEXT,"
                + COLUMN_STAFF    + " TEXT,"
                + COLUMN_STATUS    + " TEXT,"
                + COLUMN_NUM_DOCLAD    + " TEXT,"
                + COLUMN_ID_CALL    + " TEXT,"
                + COLUMN_LAT    + " TEXT,"
                + COLUMN_LON    + " TEXT,"
                + COLUMN_PHONE_OBJECT + " TEXT,"
                + COLUMN_ID_SUPPORT_DB    + " TEXT,"
                + COLUMN_NEW_MESSAGE    + " TEXT,"
                + COLUMN_TYPE    + " TEXT,"
                + COLUMN_ADDRESS    + " TEXT,"
                + COLUMN_REG_NO    + " TEXT,"
                + COLUMN_SUB_TITLE    + " TEXT,"
                + COLUMN_MESSAGE    + " TEXT,"
                + COLUMN_NUM_EVENT    + " TEXT,"
                + COLUMN_PHONE    + " TEXT,"
                + COLUMN_USER_FRIEND + " TEXT,"
                + COLUMN_TEXT + " TEXT"

                + ")";
        db.execSQL(query);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No data is migrated: the table is dropped with its rows and onCreate recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOCLAD );
        onCreate(db);
    }
}
