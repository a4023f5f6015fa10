/*
 * Stores messages for operational events in messages_operational_db, with one table per
 * operational event id. createDb must run for an id before insertMessage, getAllMessages or
 * getMessagesCount can use it. All of these methods resolve the table through chatTable, so one id
 * always maps to one table. Rows come back as ChatModelEvent objects ordered by their
 * autoincrement key.
 */
package ru.lormera.sos112ru.wrtc.datadase;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import ru.lormera.sos112ru.wrtc.chat.ChatModelEvent;

public class DatabaseAdapterMessagesOperational extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "messages_operational_db";


    public DatabaseAdapterMessagesOperational(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Makes no tables because every table name depends on an operational event id, which only
     * createDb receives.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * The caller supplies the open database. IF NOT EXISTS keeps a second call for the same id
     * from touching existing rows.
     */
    public void createDb(SQLiteDatabase sqLiteDatabase,String operational_event_id) {
        // create chat table
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + chatTable(operational_event_id)
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Message TEXT ,UserName TEXT ,MessageType TEXT ,PuhtPdf TEXT ,Type TEXT ,Dtime TEXT ,FileName TEXT ,Image TEXT)");

    }

    /**
     * Quotes "ChatWith" plus the id as one SQL identifier, doubling embedded double quotes. For
     * example, id 7 becomes "ChatWith7" with the quotes.
     */
    private static String chatTable(String id) {
        return "\"" + ("ChatWith" + id).replace("\"", "\"\"") + "\"";
    }

    public long insertMessage(String Message,String UserName,String operational_event_id,int MessageType,String Type,String DTime,String ImageIn,String PuhtPdf,String FileName) {
        // get writable database as we want to write data
        SQLiteDatabase db = this.getWritableDatabase();
        // Keys are the column names from createDb. MessageType goes in as an int and lands as text
        // in its TEXT column, so 2 is stored as "2".
        ContentValues values = new ContentValues();
        values.put("Message", Message);
        values.put("UserName", UserName);
        values.put(String.valueOf("MessageType"), MessageType);
        values.put("Type", Type);
        values.put("Dtime", DTime);
        values.put("Image", ImageIn);
        values.put("PuhtPdf", PuhtPdf);
        values.put("FileName", FileName);



        // insert row
        long id = db.insert(chatTable(operational_event_id), null, values);

        // Closing the shared handle here means the next call opens the database anew.
        db.close(); // Closing database connection
        return id;
    }



    /**
     * Lint is told to accept getColumnIndex results unchecked because all columns read below are
     * guaranteed by the createDb schema.
     */
    @SuppressLint("Range")
    public List<ChatModelEvent> getAllMessages(String operational_event_id) {
        List<ChatModelEvent> messages = new ArrayList<>();
        String tableName=chatTable(operational_event_id);
        // Sorting by _id gives insertion order, since AUTOINCREMENT never reuses a smaller key.
        String selectQuery = "SELECT  * FROM " + tableName + " ORDER BY _id";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ChatModelEvent msgm = new ChatModelEvent();
                msgm.setId( cursor.getInt(cursor.getColumnIndex("_id")));
                msgm.setMessage( cursor.getString(cursor.getColumnIndex("Message")));
                msgm.setUsername( cursor.getString(cursor.getColumnIndex("UserName")));
                // Converts the TEXT column back to int, so "2" gives 2; a null or non-numeric
                // value throws NumberFormatException and ends the loop.
                msgm.setMessageType(Integer.parseInt(cursor.getString(cursor.getColumnIndex("MessageType"))));
                msgm.setType( cursor.getString(cursor.getColumnIndex("Type")));
                msgm.setDTime( cursor.getString(cursor.getColumnIndex("Dtime")));
                msgm.setImageUrl( cursor.getString(cursor.getColumnIndex("Image")));
                msgm.setPuthPdf(cursor.getString(cursor.getColumnIndex("PuhtPdf")));
                msgm.setFileName(cursor.getString(cursor.getColumnIndex("FileName")));
                messages.add(msgm);
            } while (cursor.moveToNext());
        }
        } finally {
            // Closing in finally releases the cursor even if a conversion above throws.
            cursor.close();
        }
        db.close();

        // return messages list
        return messages;
    }

    public int getMessagesCount(String operational_event_id) {
        // Counts by fetching all rows and asking the cursor for getCount. A table that was never
        // created makes rawQuery throw SQLiteException.
        String countQuery = "SELECT  * FROM "+chatTable(operational_event_id) ;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }



    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Delegates dropping to DatabaseAdapterMessages.dropChatTables; since onCreate is empty,
        // createDb must run again for any id that is used after an upgrade.
        DatabaseAdapterMessages.dropChatTables(db);

        onCreate(db);
    }
}
