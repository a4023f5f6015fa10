/*
 * Defines the groupsDB SQLite database with a single groups table. The table has an auto-assigned
 * integer key and six TEXT columns. Other code can use the public column constants to build
 * queries. Android calls onCreate on first open and onUpgrade when SCHEMA exceeds the stored
 * version.
 */
package ru.lormera.sos112ru.wrtc.datadase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelperGroups extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "groupsDB";
    /**
     * onCreate runs only for a new database file, so a column change reaches existing installs
     * only if this number rises.
     */
    private static final int SCHEMA = 1;

    public static final String TABLE_GROUP = "groups";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_DATE = "dtime";
    public static final String COLUMN_NEW_MSG = "newMsg";
    public static final String COLUMN_LAST_MSG = "lastMsg";
    public static final String COLUMN_PHONE = "phone";

    public DatabaseHelperGroups(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query = "CREATE TABLE " + TABLE_GROUP + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_NAME + " TEXT,"
                + COLUMN_CODE + " TEXT,"
                + COLUMN_DATE + " TEXT,"
                + COLUMN_NEW_MSG + " TEXT,"
                + COLUMN_LAST_MSG + " TEXT,"
                + COLUMN_PHONE + " TEXT"
                + ")";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade deletes all stored groups before recreating an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP);
        onCreate(db);
    }
}
