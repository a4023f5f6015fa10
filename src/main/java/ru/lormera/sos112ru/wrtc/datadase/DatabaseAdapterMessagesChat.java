/*
 * Stores chat messages in the SQLite file "messages_chat_db", one ChatWith table per number, each
 * row holding one message and its attachment fields. A caller makes the table with createDb, adds
 * rows with insertMessage, and reads them with getAllMessages, which returns ChatModelEvent
 * objects in insertion order, or with getMessagesCount. All table names are built by quotedTable,
 * and onUpgrade removes every ChatWith table through DatabaseAdapterMessages.dropChatTables.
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

public class DatabaseAdapterMessagesChat extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "messages_chat_db";

    public DatabaseAdapterMessagesChat(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Wraps prefix plus suffix in double quotes and doubles any quote inside; "ChatWith" with 9
     * gives "ChatWith9" in quotes.
     */
    private static String quotedTable(String prefix, String suffix) {
        return "\"" + (prefix + suffix).replace("\"", "\"\"") + "\"";
    }

    public void createDb(SQLiteDatabase db, String tableNumber) {
        // No table exists until this runs for a number, because onCreate is empty; IF NOT EXISTS
        // makes a second call for the same number a no-op.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + quotedTable("ChatWith", tableNumber) + " (" +
                "_id " + "INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "Message " + "TEXT ," +
                "UserName " + "TEXT ," +
                "MessageType " + "TEXT ," +
                "PuhtPdf " + "TEXT ," +
                "Type " + "TEXT ," +
                "Dtime " + "TEXT ," +
                "FileName " + "TEXT ," +
                "Image " + "TEXT" +
                ")");
    }

    public long insertMessage(String message, String userName, String table_number, int msgType, String type, String Dtime, String imageUrl, String putchPdf, String fileName) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("Message", message);
        values.put("UserName", userName);
        // The int type code is stored as text in the TEXT column, for example 2 becomes "2", and
        // getAllMessages turns it back with parseInt.
        values.put(String.valueOf("MessageType"), msgType);
        values.put("Type", type);
        values.put("Dtime", Dtime);
        values.put("Image", imageUrl);
        values.put("PuhtPdf", putchPdf);
        values.put("FileName", fileName);

        // Returns the new row id, or -1 when the insert fails, for example when createDb has not
        // run for table_number.
        long id = db.insert(quotedTable("ChatWith", table_number), null, values);
        db.close();
        return id;
    }

    @SuppressLint("Range")
    public List<ChatModelEvent> getAllMessages(String usernumber) {
        List<ChatModelEvent> allMessages = new ArrayList<>();
        String tableName = quotedTable("ChatWith", usernumber);
        // The autoincrement _id only grows, so sorting on it yields messages in the order they
        // were inserted.
        String selectQuery = "SELECT  * FROM " + tableName + " ORDER BY _id";

        SQLiteDatabase db = this.getWritableDatabase();
        // A number with no table makes rawQuery throw SQLiteException rather than give an empty
        // cursor.
        Cursor cursor = db.rawQuery(selectQuery, null);

        // An empty table makes moveToFirst return false, so the result is an empty list.
        if (cursor.moveToFirst()) {
            do {
                ChatModelEvent msgm = new ChatModelEvent();
                msgm.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                msgm.setMessage(cursor.getString(cursor.getColumnIndex("Message")));
                msgm.setUsername(cursor.getString(cursor.getColumnIndex("UserName")));
                // A null or non-numeric MessageType makes parseInt throw NumberFormatException.
                msgm.setMessageType(Integer.parseInt(cursor.getString(cursor.getColumnIndex("MessageType"))));
                msgm.setType(cursor.getString(cursor.getColumnIndex("Type")));
                msgm.setDTime(cursor.getString(cursor.getColumnIndex("Dtime")));
                msgm.setImageUrl(cursor.getString(cursor.getColumnIndex("Image")));
                msgm.setPuthPdf(cursor.getString(cursor.getColumnIndex("PuhtPdf")));
                msgm.setFileName(cursor.getString(cursor.getColumnIndex("FileName")));

                allMessages.add(msgm);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return allMessages;
    }


    public int getMessagesCount(String usernumber) {

        // Counts by loading every row and returning the cursor's size; a missing table makes
        // rawQuery throw.
        String countQuery = "SELECT  * FROM " + quotedTable("ChatWith", usernumber);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only after DATABASE_VERSION is raised; every ChatWith table is dropped and the
        // empty onCreate creates none.
        DatabaseAdapterMessages.dropChatTables(db);
        onCreate(db);
    }
}
