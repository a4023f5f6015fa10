/*
 * Loads a subscriber's event notifications and event chats from a server into local SQLite tables,
 * and reads the events back as models for display. The constructor reads the subscriber phone,
 * both endpoint URLs and the authorization value from the "ah_firebase" preferences and resources,
 * and every request posts with these. getEvent replaces the per-subscriber event table and the
 * shared phone table with the server's notifications, and getMessageEvent replaces one chat table.
 * getEventBDObject later reads the event table back, so it shows only what the last completed
 * getEvent stored. Both requests run asynchronously on the shared Volley queue, and each callback
 * and read opens and closes its own database helpers.
 */
package ru.lormera.sos112ru.wrtc.ui.objects;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.datadase.AdapterDatabaseHelperEvent;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseAdapterMessagesEvents;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseHelperPhoneObject;
import ru.lormera.sos112ru.wrtc.text_object.ObjectModel;
import ru.lormera.sos112ru.wrtc.text_object.PhoneObjectModel;
import ru.lormera.sos112ru.wrtc.SharedRequestQueue;

/**
 * Holds the subscriber's identity and endpoints read at construction and the database handles
 * opened per call; instances share the static fields below.
 */
public class ObjectEvent {
    private static final String TAG = ObjectEvent.class.getSimpleName();
    /**
     * Static, so each new ObjectEvent overwrites the events URL that every other instance's
     * getEvent will post to.
     */
    private static String URL_GET_EVENTS = "";
    private DatabaseHelperPhoneObject helperPhone;
    private AdapterDatabaseHelperEvent helperEvent;
    private SQLiteDatabase dbPhone;
    private SQLiteDatabase dbEvent;
    /**
     * Rebuilt from scratch by each getEventBDObject call and returned by it.
     */
    private ArrayList<ObjectModel> objectModelArrayList;
    private ArrayList <PhoneObjectModel> phoneObjectModels = new ArrayList<>();
    private String user = "";
    private String type = "";
    private String new_message = "";
    private Integer chatSize = 0;
    long userId = 0;
    private DatabaseAdapterMessagesEvents helperMsgEvent;
    private SQLiteDatabase dbMsgEvent;
    private String service = "";
    private String new_event = "";
    /**
     * Code point passed to getEmojiByUnicode to build the marker string stored for event rows
     * whose "new" value is non-empty.
     */
    private int unicode = 0x1F514;
    private String code = "";
    private String id_call = "";
    private String URL_GET_MESSAGE = "";
    private String id_support_db = "";
    private Context mContext;
    /**
     * Public and static, so the Authorization header sent by every instance is the value loaded by
     * the most recent constructor call.
     */
    public static String setting;
    private String envoyUrl = "";

    /**
     * Expects a Context whose resources and preferences stay reachable for the object's lifetime,
     * since every request and read uses mContext later.
     */
    public ObjectEvent(Context applicationContext) {
        mContext = applicationContext;
        setting = mContext.getResources().getString(R.string.setting);
        // Missing preferences fall back to "", so no field used as a request parameter is null;
        // Hashtable in getParams would throw on a null value.
        user = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("phone", "");
        Log.d(TAG, "Телефон абонента: " + user);
        service = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("service","");
        Log.d(TAG, "service: " + service);
        URL_GET_EVENTS = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("tab_events","");
        Log.d(TAG, "URL_GET_EVENTS: " + URL_GET_EVENTS);
        URL_GET_MESSAGE = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("support_additinfo","");
        Log.d(TAG, "URL_GET_MESSAGE: " + URL_GET_MESSAGE);
    }

    /**
     * Posts the subscriber phone to URL_GET_EVENTS and, when the response arrives, rewrites the
     * local event and phone tables from its "notifications" array; it returns at once.
     */
    public void getEvent() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_GET_EVENTS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Ответ от сервера: " + response);
                // Keeps only the digits of the phone, so "+7 (900) 123-45-67" gives
                // "Event79001234567" and the table "DataBaseEvent79001234567"; an empty phone
                // gives "Event".
                String ObjectNameEvent = "Event" + user.replaceAll("[\\D]", "");
                Log.d(TAG, "Имя БД = " + ObjectNameEvent);
                helperPhone = new DatabaseHelperPhoneObject(mContext);
                dbPhone = helperPhone.getWritableDatabase();
                helperEvent = new AdapterDatabaseHelperEvent(mContext);
                dbEvent = helperEvent.getWritableDatabase();
                // createDb receives the per-subscriber name before any delete or insert against
                // "DataBase" + that name.
                helperEvent.createDb(dbEvent,ObjectNameEvent);
                try {
                    // A missing "notifications" or "size_events" key, or any missing field read
                    // with getString in the loop, throws JSONException and ends the loop; rows
                    // inserted up to that point stay stored.
                    JSONObject strJS = new JSONObject(new JSONTokener(response));
                    JSONArray jsonArray = strJS.getJSONArray("notifications");
                    // Both tables are wiped only once the notifications array has parsed.
                    int clearCountPhone = dbPhone.delete("phone", null, null);
                    Log.d(TAG, "deleted rows count phone = " + clearCountPhone);
                    int clearCountEvent = dbEvent.delete("DataBase" + ObjectNameEvent,null, null);
                    Log.d(TAG, "deleted rows count event = " + clearCountEvent);
                    // Read after both tables are emptied, so a response without "size_events"
                    // leaves both tables empty and the stored count unchanged.
                    String size_events = strJS.getString("size_events");
                    storeSizeEvent(size_events);
                    Log.d(TAG, "Сообщение из базы size_events: " + size_events);
                    // Phone numbers are inserted for every notification, while event rows are
                    // inserted only for the two types checked below.
                    for (int i = 0; i<jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String type = obj.getString("type");
                        Log.d(TAG, "Сообщение из базы type: " + type);
                        String id_call = obj.getString("id_call");
                        Log.d(TAG, "Сообщение из базы id_call: " + id_call);
                            // Only "support" and "alarm" notifications become event rows; other
                            // types contribute just their phone_list entries.
                            if (type.equals("support") || type.equals("alarm")) {
                                // A non-empty "new" stores the marker string, which has two chars
                                // because Character.toChars returns a surrogate pair for code
                                // points above 0xFFFF; an empty "new" stores that empty string.
                                if (!obj.getString("new").isEmpty()) {
                                    code = getEmojiByUnicode(unicode);
                                }else {
                                    code = obj.getString("new");
                                }
                                // Arguments are positional: the table name is third, and code and
                                // type are passed in place of the server's "new" value.
                                helperEvent.insertMessage(
                                        obj.getString("title"),
                                        obj.getString("anons"),
                                        ObjectNameEvent,
                                        obj.getString("dtime"),
                                        obj.getString("staff"),
                                        obj.getString("status"),
                                        obj.getString("num_doclad"),
                                        obj.getString("id_call"),
                                        obj.getString("lat"),
                                        obj.getString("lon"),
                                        obj.getString("phone_object"),
                                        obj.getString("id_support_db"),
                                        code,
                                        type,
                                        obj.getString("address"),
                                        obj.getString("reg_no"),
                                        obj.getString("subtitle"),
                                        obj.getString("message"),
                                        obj.getString("num_event"),
                                        obj.getString("phone"),
                                        obj.getString("user_friend"),
                                        obj.getString("text")
                                );
                            }
                        // Извлек номера тел
                        JSONArray nPhoneList = obj.optJSONArray("phone_list");
                        // пробежался по списку и запихнул в БД
                            if (nPhoneList != null) {
                                // optJSONArray gives null when "phone_list" is absent or not an
                                // array, so such notifications add no phone rows.
                                for (int j = 0; j < nPhoneList.length(); j++) {
                                    JSONObject phones = nPhoneList.getJSONObject(j);
                                    ContentValues cv = new ContentValues();
                                    // подготовим данные для вставки в БД
                                    String num_doclad = obj.getString("num_doclad");
                                    String caption = phones.getString("caption");
                                    String phone = phones.getString("phone");
                                    // вставим запись в БД с помощью метода insert()
                                    cv.put("num_doclad", num_doclad);
                                    cv.put("caption", caption);
                                    cv.put("phone", phone);
                                    // insert returns -1 instead of throwing on a failed row, and
                                    // the loop goes on with the next phone.
                                    dbPhone.insert("phone", null, cv);
                                }
                            }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after parsing whether it succeeded or failed, closing both helpers opened
                // in this callback.
                helperPhone.close();
                helperEvent.close();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("Authorization", setting);
                return params;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("phone", user);
                Log.d(TAG, "Запрашиваемые параметры: " + params);
                return params;
            }
        };
        // Queues the request and returns; the listener above runs when Volley delivers the
        // response.
        SharedRequestQueue.get(mContext).add(stringRequest);
    }
    /**
     * Posts id_call, id_support_db and the subscriber phone with fixed "show" and "events" values,
     * then rewrites the "ChatWith" + id_call table from the response's "info" array.
     */
    public void getMessageEvent() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_GET_MESSAGE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Ответ от сервера: " + response);
                helperMsgEvent = new DatabaseAdapterMessagesEvents(mContext);
                dbMsgEvent = helperMsgEvent.getWritableDatabase();
                // Uses the id_call field, not the local id_call variables in getEvent, to name the
                // chat table.
                helperMsgEvent.createDb(dbMsgEvent,id_call);
                // Counted before the table is cleared and only logged.
                int Count = helperMsgEvent.getMessagesCount(id_call);
                Log.d(TAG, "rows Count = " + Count);
                try {
                    JSONObject strJS = new JSONObject(response);
                    JSONArray jsonArray = strJS.getJSONArray("info");
                    // The chat is cleared only once the "info" array has parsed.
                    int clearCountMessages = dbMsgEvent.delete("ChatWith" + id_call,null, null);
                    Log.d(TAG, "deleted rows count message = " + clearCountMessages);
                    for (int i = 0; i<jsonArray.length(); i++) {
                        JSONObject objInfo = jsonArray.getJSONObject(i);
                        // Compares each message's "user" with the subscriber phone to pick the
                        // numeric argument passed to insertMessage.
                        if (user.equals(objInfo.getString("user"))){
                            // Passes 2 for the subscriber's own messages and 1 for all others; the
                            // last two arguments are always empty strings.
                            helperMsgEvent.insertMessage(
                                    objInfo.getString("message"),
                                    objInfo.getString("username"),
                                    id_call,
                                    2,
                                    objInfo.getString("type"),
                                    objInfo.getString("dtime"),
                                    objInfo.getString("image"),
                                    "",
                                    ""
                            );
                            Log.d(TAG, "Запись в БД чата: " + id_call);
                        }else {
                            helperMsgEvent.insertMessage(
                                    objInfo.getString("message"),
                                    objInfo.getString("username"),
                                    id_call,
                                    1,
                                    objInfo.getString("type"),
                                    objInfo.getString("dtime"),
                                    objInfo.getString("image"),
                                    "",
                                    ""
                            );
                            Log.d(TAG, "Запись в БД чата: " + id_call);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                helperMsgEvent.close();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("Authorization", setting);
                return params;
            }
            @Override
            protected Map<String, String> getParams() {
                // All values come from fields initialised to "" or from preferences with ""
                // defaults, so none is null when put into the Hashtable.
                Map<String, String> params = new Hashtable<String, String>();
                params.put("id_call", id_call);
                params.put("id_support_db", id_support_db);
                params.put("user", user);
                params.put("type", "show");
                params.put("table", "events");
                Log.d(TAG, "Запрашиваемые параметры: " + params);
                return params;
            }
        };
        // создаем очередь выполнения запросов
        SharedRequestQueue.get(mContext).add(stringRequest);
    }

    /**
     * Converts one Unicode code point to a String; an invalid code point makes Character.toChars
     * throw IllegalArgumentException.
     */
    public String getEmojiByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }

    /**
     * Reads the per-subscriber event table and the phone table into fresh lists and returns the
     * events; phone rows fill phoneObjectModels, which this method does not return.
     */
    @SuppressLint("Range")
    public ArrayList<ObjectModel> getEventBDObject(){
        objectModelArrayList = new ArrayList<>();
        objectModelArrayList.clear();
        phoneObjectModels = new ArrayList<>();
        phoneObjectModels.clear();

        // Builds the same table name as getEvent, so both must see the same subscriber phone for
        // the read to find the stored rows.
        String ObjectNameEvent = "Event" + user.replaceAll("[\\D]", "");
        Log.d(TAG, "Имя БД = " + ObjectNameEvent);
        helperPhone = new DatabaseHelperPhoneObject(mContext);
        dbPhone = helperPhone.getWritableDatabase();
        helperEvent = new AdapterDatabaseHelperEvent(mContext);
        dbEvent = helperEvent.getWritableDatabase();
        helperEvent.createDb(dbEvent,ObjectNameEvent);
        // SQLite orders text with "" lowest, so DESC lists rows with a non-empty new_message value
        // before those with an empty one.
        String selectQuery = "SELECT  * FROM DataBase" + ObjectNameEvent + " ORDER BY new_message DESC";
        Cursor c = dbEvent.rawQuery(selectQuery,null);
        // Opened before the try, so the finally block can close both cursors even if reading the
        // events fails.
        Cursor p = dbPhone.rawQuery("SELECT * FROM phone", null);
        try {
            // Columns are read by position 0 to 21, so the table's column order must match the
            // ObjectModel constructor order used below.
            while (c.moveToNext()) {
                String Id = c.getString(0);
                Log.d(TAG, "Сообщение из базы Id: " + Id);
                String Title = c.getString(1);
                Log.d(TAG, "Сообщение из базы Title: " + Title);
                String anons = c.getString(2);
                Log.d(TAG, "Сообщение из базы anons: " + anons);
                String Data_Time = c.getString(3);
                Log.d(TAG, "Сообщение из базы Data_Time: " + Data_Time);
                String Staff = c.getString(4);
                Log.d(TAG, "Сообщение из базы Staff: " + Staff);
                String Status = c.getString(5);
                Log.d(TAG, "Сообщение из базы Status: " + Status);
                String num_doclad = c.getString(6);
                Log.d(TAG, "Сообщение из базы num_doclad: " + num_doclad);
                String Id_Call = c.getString(7);
                Log.d(TAG, "Сообщение из базы Id_Call: " + Id_Call);
                String Lat = c.getString(8);
                Log.d(TAG, "Сообщение из базы Lat: " + Lat);
                String Lon = c.getString(9);
                Log.d(TAG, "Сообщение из базы Lon: " + Lon);
                String Phone_object = c.getString(10);
                Log.d(TAG, "Сообщение из базы Phone_object: " + Phone_object);
                String Id_Support_db = c.getString(11);
                Log.d(TAG, "Сообщение из базы Id_Support_db: " + Id_Support_db);
                String New_Message = c.getString(12);
                Log.d(TAG, "Сообщение из базы New_Message: " + New_Message);
                String type = c.getString(13);
                Log.d(TAG, "Сообщение из базы type: " + type);
                String Address = c.getString(14);
                Log.d(TAG, "Сообщение из базы Address: " + Address);
                String Reg_no = c.getString(15);
                Log.d(TAG, "Сообщение из базы Reg_no: " + Reg_no);
                String Subtitle = c.getString(16);
                Log.d(TAG, "Сообщение из базы Subtitle: " + Subtitle);
                String Message = c.getString(17);
                Log.d(TAG, "Сообщение из базы Message: " + Message);
                String Num_event = c.getString(18);
                Log.d(TAG, "Сообщение из базы Num_event: " + Num_event);
                String Phone = c.getString(19);
                Log.d(TAG, "Сообщение из базы Phone: " + Phone);
                String User_Friend = c.getString(20);
                Log.d(TAG, "Сообщение из базы User_Friend: " + User_Friend);
                String text = c.getString(21);
                Log.d(TAG, "Сообщение из базы text: " + text);

                // Rows with an empty anons are skipped; a null anons would throw here, and the
                // catch below would return only the rows gathered so far.
                if (!anons.isEmpty()) {
                    objectModelArrayList.add(new ObjectModel(
                            Id,
                            Title,
                            anons,
                            Data_Time,
                            Staff,
                            Status,
                            num_doclad,
                            Id_Call,
                            Lat,
                            Lon,
                            Phone_object,
                            Id_Support_db,
                            New_Message,
                            type,
                            Address,
                            Reg_no,
                            Subtitle,
                            Message,
                            Num_event,
                            Phone,
                            User_Friend,
                            text,
                            R.mipmap.ic_event));
                }
            }
            c.close();
            // Reads caption and phone by position 2 and 3, so the phone table's column order must
            // keep them there.
            while (p.moveToNext()) {
                String caption = p.getString(2);
                Log.d(TAG, "Сообщение из базы phone: " + caption);
                String phone = p.getString(3);
                Log.d(TAG, "Сообщение из базы phone: " + phone);
                phoneObjectModels.add(new PhoneObjectModel(
                        caption,
                        phone
                ));
                // A local count used only for the log line.
                Integer chatSize = phoneObjectModels.size();
                Log.d(TAG, "Количество записей в базе: " + chatSize);
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            // Cursors and helpers are closed here whether or not reading threw.
            c.close();
            p.close();
            helperPhone.close();
            helperEvent.close();
        }

        // Returns an empty list when the event table has no rows with a non-empty anons.
        return objectModelArrayList;
    }

    /**
     * Stored under the key "size_object" although the server field is "size_events".
     */
    private void storeSizeEvent(String size_object) {
        // Stores the event count received from the server.
        SharedPreferences mSizeEvent = mContext.getApplicationContext().getSharedPreferences(
                "ah_firebase", 0);
        SharedPreferences.Editor editor = mSizeEvent.edit();
        // apply writes to disk asynchronously, so a read in this process sees the new value at
        // once even before the write finishes.
        editor.putString("size_object", size_object);
        Log.e(TAG, "size_object: " + size_object);
        editor.apply();
    }

    /**
     * Returns the display name of the first contact matching the number, or "?" when none matches
     * or the query returns no cursor.
     */
    @SuppressLint("Range")
    public String getContactDisplayNameByNumber(String number) {
        // Uri.encode escapes characters such as "+" or spaces so the number stays one path segment
        // of the lookup URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String name = "?";

        ContentResolver contentResolver = mContext.getContentResolver();
        // On Android this query needs the contacts-read permission and throws SecurityException
        // without it.
        Cursor contactLookup = contentResolver.query(uri, new String[] {BaseColumns._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

        try {
            // getCount() > 0 guarantees moveToNext lands on a row, so getString reads real data.
            if (contactLookup != null && contactLookup.getCount() > 0) {
                contactLookup.moveToNext();
                name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            }
        } finally {
            if (contactLookup != null) {
                contactLookup.close();
            }
        }

        return name;
    }

}
