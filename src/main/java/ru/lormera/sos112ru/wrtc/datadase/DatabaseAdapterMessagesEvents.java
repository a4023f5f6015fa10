/*
 * Keeps chat messages in one SQLite table per event id, all inside the messages_events_db file. A
 * caller first makes the table for an id with createDb, passing in an open database. insertMessage
 * then appends rows, getAllMessages reads them back as ChatModelEvent objects, and
 * getMessagesCount counts them. All four methods build the table name through chatTable, so the
 * same id always reaches the same table. onCreate makes nothing, so a table exists only for ids
 * that have gone through createDb.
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

public class DatabaseAdapterMessagesEvents extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "messages_events_db";


    public DatabaseAdapterMessagesEvents(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * IF NOT EXISTS turns a repeated call for the same id into a no-op, so stored messages survive
     * it. MessageType is declared TEXT even though insertMessage passes an int, so SQLite stores 3
     * as "3".
     */
    public void createDb(SQLiteDatabase sqLiteDatabase,String eventId) {
        // create chat table
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + chatTable(eventId)
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Message TEXT ,UserName TEXT ,MessageType TEXT ,PuhtPdf TEXT ,Type TEXT ,Dtime TEXT ,FileName TEXT ,Image TEXT)");

    }

    /**
     * Wraps the name in double quotes as an SQL identifier and doubles any quote inside the id, so
     * the id cannot end the name early. For example, id 42 gives "ChatWith42" with the quotes
     * included, and a"b gives "ChatWitha""b".
     */
    private static String chatTable(String id) {
        return "\"" + ("ChatWith" + id).replace("\"", "\"\"") + "\"";
    }

    public long insertMessage(String Message,String UserName,String eventId,int MessageType,String Type,String DTime,String ImageIn,String PuhtPdf,String FileName) {
        // get writable database as we want to write data
        SQLiteDatabase db = this.getWritableDatabase();
        // Each key must match a column created by createDb, because a key with no matching column
        // makes the insert fail.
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
        long id = db.insert(chatTable(eventId), null, values);

        // After this close, the helper's next getWritableDatabase or getReadableDatabase call
        // opens the file again.
        db.close(); // Closing database connection
        return id;
    }



    /**
     * The suppression covers getColumnIndex possibly returning -1; every name read below is a
     * column that createDb creates.
     */
    @SuppressLint("Range")
    public List<ChatModelEvent> getAllMessages(String usernumber) {
        List<ChatModelEvent> messages = new ArrayList<>();
        String tableName=chatTable(usernumber);
        // The autoincrement _id only grows, so ordering by it returns messages in the order they
        // were inserted.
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
                // The stored text is parsed back to an int, so "3" becomes 3; a null MessageType
                // makes parseInt throw NumberFormatException.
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
            // Runs even when a row fails to convert, so the cursor is released before the
            // exception leaves the method.
            cursor.close();
        }
        db.close();

        // return messages list
        return messages;
    }

    public int getMessagesCount(String eventId) {
        // Every row is fetched only so getCount can count it; if the table for this id does not
        // exist, rawQuery throws SQLiteException.
        String countQuery = "SELECT  * FROM "+chatTable(eventId) ;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }



    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Removal of tables is left to DatabaseAdapterMessages.dropChatTables. The onCreate call
        // that follows adds nothing back, so any table needed afterwards must come from createDb
        // again.
        DatabaseAdapterMessages.dropChatTables(db);

        onCreate(db);
    }
}
