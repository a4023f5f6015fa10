/*
 * Holds chat messages for tasks in messages_tasks_db, with one table per id passed in as
 * operational_event_id. Callers create a table with createDb, append rows with insertMessage, read
 * them as ChatModelEvent objects with getAllMessages, and count them with getMessagesCount. Every
 * method maps the id to a table name through chatTable, so they agree on which table belongs to an
 * id. Using an id before createDb makes inserts return -1 and the queries throw.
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

public class DatabaseAdapterMessagesTasks extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "messages_tasks_db";


    public DatabaseAdapterMessagesTasks(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Intentionally makes no table; only createDb makes tables, one per id.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * IF NOT EXISTS makes this idempotent per id. The caller's open database is used as is and is
     * not closed here.
     */
    public void createDb(SQLiteDatabase sqLiteDatabase,String operational_event_id) {
        // create chat table
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + chatTable(operational_event_id)
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Message TEXT ,UserName TEXT ,MessageType TEXT ,PuhtPdf TEXT ,Type TEXT ,Dtime TEXT ,FileName TEXT ,Image TEXT)");

    }

    /**
     * Builds a double-quoted identifier and doubles any quote inside the id. For example, id 15
     * yields "ChatWith15" with the quotes.
     */
    private static String chatTable(String id) {
        return "\"" + ("ChatWith" + id).replace("\"", "\"\"") + "\"";
    }

    public long insertMessage(String Message,String UserName,String operational_event_id,int MessageType,String Type,String DTime,String ImageIn,String PuhtPdf,String FileName) {
        // get writable database as we want to write data
        SQLiteDatabase db = this.getWritableDatabase();
        // Every key must name a createDb column. The int MessageType is stored as text in its TEXT
        // column, so 4 becomes "4".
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

        // Once the connection is closed, the following getWritableDatabase or getReadableDatabase
        // call reopens the file.
        db.close(); // Closing database connection
        return id;
    }



    /**
     * Suppresses the lint warning that getColumnIndex can return -1; each column read below exists
     * in the createDb schema.
     */
    @SuppressLint("Range")
    public List<ChatModelEvent> getAllMessages(String operational_event_id) {
        List<ChatModelEvent> messages = new ArrayList<>();
        String tableName=chatTable(operational_event_id);
        // Ascending _id matches insertion order because AUTOINCREMENT keys only increase.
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
                // Parses the stored text back into an int, turning "4" into 4; null or non-numeric
                // text throws NumberFormatException.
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
            // The cursor is closed here whether the loop finished or a parse threw.
            cursor.close();
        }
        db.close();

        // return messages list
        return messages;
    }

    public int getMessagesCount(String operational_event_id) {
        // Loads all rows just to count them via getCount. A missing table for this id raises
        // SQLiteException from rawQuery.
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
        // Dropping is done by DatabaseAdapterMessages.dropChatTables, and the empty onCreate
        // recreates nothing, so tables reappear only through later createDb calls.
        DatabaseAdapterMessages.dropChatTables(db);

        onCreate(db);
    }
}
