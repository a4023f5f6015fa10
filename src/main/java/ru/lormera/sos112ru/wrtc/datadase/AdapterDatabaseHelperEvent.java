/*
 * Stores event records in the SQLite file "dataBase_db", one table per number, named "DataBase"
 * followed by that number. onCreate makes no tables, so createDb must run for a number before
 * insertMessage can write into that number's table. insertMessage takes the table suffix through
 * its dds argument, which must match the number given to createDb. Each row holds twenty-one text
 * fields plus an autoincrement id, and both methods build the table name through quotedTable.
 */
package ru.lormera.sos112ru.wrtc.datadase;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdapterDatabaseHelperEvent extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "dataBase_db";


    public AdapterDatabaseHelperEvent(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Quotes prefix plus suffix as one SQL identifier and doubles any inner double quote; a number
     * of 12 gives "DataBase12" in quotes, and 1"2 gives "DataBase1""2".
     */
    private static String quotedTable(String prefix, String suffix) {
        return "\"" + (prefix + suffix).replace("\"", "\"\"") + "\"";
    }

    public void createDb(SQLiteDatabase db, String number) {
        // Every field is TEXT, so callers pass coordinates, counts and times already as strings;
        // IF NOT EXISTS lets a repeated call for the same number pass without error.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + quotedTable("DataBase", number) + " (" +
                "id " + "INTEGER PRIMARY KEY AUTOINCREMENT," +
                //пример данные из мижера
                "title " + "TEXT," +
                "anons " + "TEXT," +
                "data_time " + "TEXT," +
                "staff " + "TEXT," +
                "status " + "TEXT," +
                "num_doclad " + "TEXT," +
                "id_call " + "TEXT," +
                "lat " + "TEXT," +
                "lon " + "TEXT," +
                "phone_object " + "TEXT," +
                "id_support_db " + "TEXT," +
                "new_message " + "TEXT," +
                "type " + "TEXT," +
                "address " + "TEXT," +
                "reg_no " + "TEXT," +
                "subtitle " + "TEXT," +
                "message " + "TEXT," +
                "num_event " + "TEXT," +
                "phone " + "TEXT," +
                "user_friend " + "TEXT," +
                "text " + "TEXT" +
                ")");
    }

    public long insertMessage(String title, String anons, String dds, String data_time, String staff,
                              String status, String num_doclad, String id_call, String lat, String lon, String phone_object, String id_support_db,
                              String newMsg, String type, String address, String reg_no, String subtitle, String message, String num_event, String phone,
                              String user_friend, String text) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Each key must match a column name in createDb exactly, since insert fails for a column
        // the table lacks.
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("anons", anons);
        values.put("data_time", data_time);
        values.put("staff", staff);
        values.put("status", status);
        values.put("num_doclad", num_doclad);
        values.put("id_call", id_call);
        values.put("lat", lat);
        values.put("lon", lon);
        values.put("phone_object", phone_object);
        values.put("id_support_db", id_support_db);
        // The newMsg argument is written to the column new_message, so the parameter name and the
        // column name differ here.
        values.put("new_message", newMsg);
        values.put("type", type);
        values.put("address", address);
        values.put("reg_no", reg_no);
        values.put("subtitle", subtitle);
        values.put("message", message);
        values.put("num_event", num_event);
        values.put("phone", phone);
        values.put("user_friend", user_friend);
        values.put("text", text);
        // dds only selects the table and has no column of its own; the return value is the new row
        // id, or -1 if the insert fails, for example when createDb has not yet made this table.
        long id = db.insert(quotedTable("DataBase", dds), null, values);
        // Closing here means the next getWritableDatabase call opens the file again.
        db.close();
        return id;
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only after DATABASE_VERSION is raised above the version stored in an existing file;
        // it drops the table named exactly DataBase, and the empty onCreate adds nothing back.
        db.execSQL("DROP TABLE IF EXISTS " + "DataBase");
        onCreate(db);
    }
}
