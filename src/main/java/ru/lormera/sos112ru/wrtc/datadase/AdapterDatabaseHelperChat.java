/*
 * Keeps chat rows in the SQLite file "dataBaseChat_db", one table per group, named by appending
 * the group name to "DataBase". onCreate builds nothing, so a caller must run createDb with an
 * open database handle and the group name before insertMessage can write into that group's table.
 * Both methods build the table name through quotedTable, so the same group name always reaches the
 * same table.
 */
package ru.lormera.sos112ru.wrtc.datadase;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdapterDatabaseHelperChat extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "dataBaseChat_db";

    public AdapterDatabaseHelperChat(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Joins prefix and suffix, doubles any double quote inside, and wraps the result in double
     * quotes so SQL reads it as one identifier; a suffix of 5 gives "DataBase5" in quotes, and a
     * suffix of a"b gives "DataBasea""b".
     */
    private static String quotedTable(String prefix, String suffix) {
        return "\"" + (prefix + suffix).replace("\"", "\"\"") + "\"";
    }

    public void createDb(SQLiteDatabase db, String groupsName) {
        // IF NOT EXISTS means calling this again for a group that already has a table does nothing
        // and raises no error.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + quotedTable("DataBase", groupsName) + " (" +
                "id " + "INTEGER PRIMARY KEY AUTOINCREMENT," +
                //пример данные из чата
                "dds " + "TEXT," +
                "token_friend " + "TEXT," +
                "name " + "TEXT," +
                "user_friend " + "TEXT," +
                "newMsg " + "TEXT," +
                "lastMsg " + "TEXT," +
                "sender " + "TEXT," +
                "tdate " + "TEXT" +
                ")");
    }

    public long insertMessage(String dds, String token_friend, String groupsName, String name, String user_friend,
                              String newMsg, String lastMsg,
                              String sender, String tdate) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("dds", dds);
        values.put("token_friend", token_friend);
        values.put("name", name);
        values.put("user_friend", user_friend);
        values.put("newMsg", newMsg);
        values.put("lastMsg", lastMsg);
        values.put("sender", sender);
        values.put("tdate", tdate);

        // groupsName only picks the table and is not stored in the row; insert returns the new row
        // id, or -1 when the insert fails, for example when createDb has not made this table yet.
        long id = db.insert(quotedTable("DataBase", groupsName), null, values);
        db.close();
        return id;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + "DataBase");
        onCreate(db);
    }
}
