/*
 * Records messages in messages_termo_db, with a separate table for each id given as
 * operational_event_id. createDb has to create an id's table before insertMessage writes to it.
 * getAllMessages and getMessagesCount then read that table. Table names always come from
 * chatTable, which ties each id to exactly one table. Rows are returned as ChatModelEvent objects
 * in the order they were inserted.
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

public class DatabaseAdapterMessagesTermo extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "messages_termo_db";


    public DatabaseAdapterMessagesTermo(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates nothing when the file first appears; per-id tables come only from createDb.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Works on a database the caller has already opened. IF NOT EXISTS lets the call repeat for
     * the same id without error or data loss.
     */
    public void createDb(SQLiteDatabase sqLiteDatabase,String operational_event_id) {
        // create chat table
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + chatTable(operational_event_id)
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Message TEXT ,UserName TEXT ,MessageType TEXT ,PuhtPdf TEXT ,Type TEXT ,Dtime TEXT ,FileName TEXT ,Image TEXT)");

    }

    /**
     * Doubles any double quote in the id and wraps the result in quotes, so it reads as one
     * identifier; id 9 gives "ChatWith9" with the quotes.
     */
    private static String chatTable(String id) {
        return "\"" + ("ChatWith" + id).replace("\"", "\"\"") + "\"";
    }

    public long insertMessage(String Message,String UserName,String operational_event_id,int MessageType,String Type,String DTime,String ImageIn,String PuhtPdf,String FileName) {
        // get writable database as we want to write data
        SQLiteDatabase db = this.getWritableDatabase();
        // Column keys match createDb's schema. MessageType is an int that SQLite stores as text in
        // its TEXT column, so 1 becomes "1".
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

        // The next getWritableDatabase or getReadableDatabase call reopens the connection closed
        // here.
        db.close(); // Closing database connection
        return id;
    }



    /**
     * getColumnIndex can return -1 in general, which lint flags; here every requested column
     * exists in the createDb table.
     */
    @SuppressLint("Range")
    public List<ChatModelEvent> getAllMessages(String operational_event_id) {
        List<ChatModelEvent> messages = new ArrayList<>();
        String tableName=chatTable(operational_event_id);
        // Ordering by the ever-increasing _id gives the messages in insertion order.
        String selectQuery = "SELECT  * FROM " + tableName + " ORDER BY _id";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ChatModelEvent msgm = new ChatModelEvent();
                msgm.setId( cursor.getInt(cursor.getColumnIndex("_id")));
                msgm.setMessage( cursor.getString(cursor.getColumnIndex("Message")));
                msgm.setUsername( cursor.getString(cursor.getColumnIndex("UserName")));
                // Parses the TEXT back to int, so "1" becomes 1; null or non-numeric text throws
                // NumberFormatException.
                msgm.setMessageType(Integer.parseInt(cursor.getString(cursor.getColumnIndex("MessageType"))));
                msgm.setType( cursor.getString(cursor.getColumnIndex("Type")));
                msgm.setDTime( cursor.getString(cursor.getColumnIndex("Dtime")));
                msgm.setImageUrl( cursor.getString(cursor.getColumnIndex("Image")));
                msgm.setPuthPdf(cursor.getString(cursor.getColumnIndex("PuhtPdf")));
                msgm.setFileName(cursor.getString(cursor.getColumnIndex("FileName")));
                messages.add(msgm);
            } while (cursor.moveToNext());
        }
        // The cursor is released once the loop has run over every row.
        cursor.close();
        db.close();

        // return messages list
        return messages;
    }

    public int getMessagesCount(String operational_event_id) {
        // The count is the number of rows the cursor holds after fetching all of them. A missing
        // table makes rawQuery throw SQLiteException.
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
        // Delegates to DatabaseAdapterMessages.dropChatTables; onCreate then adds no tables, so
        // each id needs createDb again.
        DatabaseAdapterMessages.dropChatTables(db);

        onCreate(db);
    }
}
