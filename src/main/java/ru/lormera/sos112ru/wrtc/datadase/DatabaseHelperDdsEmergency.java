/*
 * Manages the ddsEmergencyDB SQLite file with a single ddsEmergency table of caption, code and
 * token text columns and an autoincrement _id. SQLiteOpenHelper calls onCreate on first creation
 * and onUpgrade once SCHEMA is raised above the version stored on the device.
 */
package ru.lormera.sos112ru.wrtc.datadase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelperDdsEmergency extends SQLiteOpenHelper {
    private static final String DATABASE_NAME  = "ddsEmergencyDB";
    private static final int SCHEMA = 1;
    /**
     * The public names let queries elsewhere match the table and columns that onCreate declares.
     */
    public  static final String TABLE_DDS_EMERGENCY = "ddsEmergency";
    public  static final String COLUMN_ID = "_id";
    public  static final String COLUMN_CAPTION = "caption";
    public  static final String COLUMN_CODE = "code";
    public  static final String COLUMN_TOKEN = "token";






    public DatabaseHelperDdsEmergency(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query = "CREATE TABLE " + TABLE_DDS_EMERGENCY + " ("
                + COLUMN_ID    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_CAPTION    + " TEXT,"
                + COLUMN_CODE    + " TEXT,"
                + COLUMN_TOKEN    + " TEXT"

                + ")";
        db.execSQL(query);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table with all its rows before onCreate creates it again empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DDS_EMERGENCY);
        onCreate(db);
    }
}
