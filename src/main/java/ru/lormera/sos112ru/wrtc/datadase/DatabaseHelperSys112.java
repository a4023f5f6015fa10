/*
 * Defines the sys112DB SQLite database with one sys112 table: an auto-assigned integer id and
 * twenty-one TEXT columns. The column list is the same as the termo table in termoDB. Other code
 * can take column names for queries and ContentValues from the public constants. Android calls
 * onCreate when the file is new and onUpgrade when the stored version is below SCHEMA.
 */
package ru.lormera.sos112ru.wrtc.datadase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelperSys112 extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "sys112DB";
    /**
     * At 3, a device that still holds a version 1 or 2 file gets onUpgrade(db, 1 or 2, 3), which
     * wipes the table. Lowering the number instead reaches SQLiteOpenHelper's default downgrade
     * handling, which throws.
     */
    private static final int SCHEMA = 3;

    public static final String TABLE_SYS112 = "sys112";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_ANONS = "anons";
    public static final String COLUMN_DATA_TIME = "data_time";
    public static final String COLUMN_STAFF = "staff";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_NUM_DOCLAD = "num_doclad";
    public static final String COLUMN_ID_CALL = "id_call";
    /**
     * Coordinates are stored as TEXT, so SQL comparisons order them as strings: '10.5' sorts
     * before '9.1'.
     */
    public static final String COLUMN_LAT = "lat";
    public static final String COLUMN_LON = "lon";
    public static final String COLUMN_PHONE_OBJECT = "phone_object";
    public static final String COLUMN_ID_SUPPORT_DB = "id_support_db";
    public static final String COLUMN_NEW_MESSAGE = "new_message";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_REG_NO = "reg_no";
    public static final String COLUMN_SUB_TITLE = "subtitle";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_NUM_EVENT = "num_event";
    public static final String COLUMN_PHONE = "phone";
    public static final String COLUMN_USER_FRIEND = "user_friend";
    public static final String COLUMN_TEXT = "text";

    public DatabaseHelperSys112(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here sets the order of a SELECT * result, so any cursor lookup by
        // column index depends on it.
        String query = "CREATE TABLE " + TABLE_SYS112 + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_TITLE + " TEXT,"
                + COLUMN_ANONS + " TEXT,"
                + COLUMN_DATA_TIME + " TEXT,"
                + COLUMN_STAFF + " TEXT,"
                + COLUMN_STATUS + " TEXT,"
                + COLUMN_NUM_DOCLAD + " TEXT,"
                + COLUMN_ID_CALL + " TEXT,"
                + COLUMN_LAT + " TEXT,"
                + COLUMN_LON + " TEXT,"
                + COLUMN_PHONE_OBJECT + " TEXT,"
                + COLUMN_ID_SUPPORT_DB + " TEXT,"
                + COLUMN_NEW_MESSAGE + " TEXT,"
                + COLUMN_TYPE + " TEXT,"
                + COLUMN_ADDRESS + " TEXT,"
                + COLUMN_REG_NO + " TEXT,"
                + COLUMN_SUB_TITLE + " TEXT,"
                + COLUMN_MESSAGE + " TEXT,"
                + COLUMN_NUM_EVENT + " TEXT,"
                + COLUMN_PHONE + " TEXT,"
                + COLUMN_USER_FRIEND + " TEXT,"
                + COLUMN_TEXT + " TEXT"
                + ")";

        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade, from any old version, drops the table and all its rows instead of
        // migrating them; onCreate then rebuilds it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SYS112);
        onCreate(db);
    }
}
