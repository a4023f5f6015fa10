/*
 * Defines the phoneTasksDB SQLite database with one phoneTasks table. Its columns match the phone
 * table in phoneDB: an _id key plus num_doclad, caption and phone as TEXT. onCreate builds the
 * table for a new file, and onUpgrade drops and rebuilds it when SCHEMA grows, losing all rows.
 */
package ru.lormera.sos112ru.wrtc.datadase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelperPhoneTasks extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "phoneTasksDB";
    private static final int SCHEMA = 1;

    public static final String TABLE_PHONE_TASKS = "phoneTasks";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NUM_DOCLAD = "num_doclad";
    public static final String COLUMN_CAPTION = "caption";
    public static final String COLUMN_PHONE = "phone";

    public DatabaseHelperPhoneTasks(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT stops SQLite from reusing the id of a deleted row, so each new id is
        // larger than any id issued before.
        String query = "CREATE TABLE " + TABLE_PHONE_TASKS + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_NUM_DOCLAD + " TEXT,"
                + COLUMN_CAPTION+ " TEXT,"
                + COLUMN_PHONE + " TEXT"
                + ")";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHONE_TASKS);
        onCreate(db);
    }
}
