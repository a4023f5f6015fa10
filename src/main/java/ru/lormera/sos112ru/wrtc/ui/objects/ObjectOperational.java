/*
 * Fetches a user's operational notifications from a server with a Volley POST, stores them in a
 * per-user SQLite table, and reads them back as ObjectModel lists for display. The constructor
 * loads the phone, region and request URL from the "ah_firebase" preferences, and the
 * Authorization value from a string resource. getOperational deletes all rows of the table and
 * refills it when the response arrives, while getOperationalBDObject reads the same table
 * synchronously. Both methods build the table name from the phone's digits in the same way, so
 * they stay in step only if that derivation matches. A contact-name lookup by phone number is also
 * provided.
 */
package ru.lormera.sos112ru.wrtc.ui.objects;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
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
import ru.lormera.sos112ru.wrtc.text_object.ObjectModel;
import ru.lormera.sos112ru.wrtc.SharedRequestQueue;

public class ObjectOperational {

    private static final String TAG = ObjectOperational.class.getSimpleName();

    /**
     * Static, so each new instance overwrites it with the resource value, and every instance's
     * request headers read it.
     */
    public static String setting;
    /**
     * Static as well: the constructor of the most recently created instance decides which URL
     * every later getOperational call posts to.
     */
    private static String URL_GET_OPER = "";

    /**
     * Subscriber phone from preferences. Its digits name the per-user table, and the full value is
     * sent as the "phone" form parameter.
     */
    private String user = "";
    private String type = "";
    private String new_message ="";
    private Integer chatSize = 0;
    private String region = "";
    long userId = 0;
    private String service = "";
    private String new_event = "";
    /**
     * Code point that getEmojiByUnicode turns into the marker stored for notifications flagged as
     * new.
     */
    private int unicode = 128276;
    /**
     * Marker written into the new_message column for the notification being inserted. It is
     * reassigned for every operational item.
     */
    private String code="";
    private String new_sys112 = "";

    /**
     * Recreated on each database access and closed at the end of that access, so it holds no open
     * connection between calls.
     */
    private AdapterDatabaseHelperEvent helperOperational;
    private SQLiteDatabase dbOperational;
    private Context mContext;
    private ArrayList<ObjectModel> objectModelArrayList;


    /**
     * Only reads settings. No network or database work happens until getOperational or
     * getOperationalBDObject is called.
     */
    public ObjectOperational(Context context) {

        mContext = context;

        setting = context.getResources().getString(R.string.setting);

       // Missing preference keys fall back to "". Because of that, the Hashtable puts in getParams
       // do not receive null from these defaults.
       user = context.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("phone", "");

        Log.d(TAG, "Телефон абонента: " + user);

        region = context.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("region", "");

        Log.d(TAG, "Регион: "+ region);

        service = context.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("service", "");

        Log.d(TAG, "service: " + service);

        URL_GET_OPER = context.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("tab_oper", "");

        Log.d(TAG, "URL_GET_OPER: " + URL_GET_OPER);

    }

    /**
     * Asynchronous: the method returns straight after queuing the request. The table is replaced
     * later on the listener thread, so reading it right after this call may return the old rows.
     */
    public void getOperational() {

        StringRequest operations = new StringRequest(Request.Method.POST, URL_GET_OPER,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Ответ от сервера: " + response);

                        // Both preferences are reset before parsing. If the JSON turns out to be
                        // malformed, they stay at "" and "0".
                        storeStartOperational("");
                        storeSizeOperational(String.valueOf(0));

                        // Strips every non-digit. Example: "+7 (900) 123-45-67" gives
                        // "Operational79001234567", and the table becomes
                        // "DataBaseOperational79001234567".
                        String nameDB = "Operational" + user.replaceAll("[\\D]","");

                        Log.d(TAG, "Имя БД = " + nameDB);

                        helperOperational = new AdapterDatabaseHelperEvent(mContext);
                        dbOperational = helperOperational.getWritableDatabase();
                        helperOperational.createDb(dbOperational, nameDB);

                        try {
                            // Any missing key below throws JSONException. By then the old rows may
                            // already be deleted and some new ones inserted, so the table can be
                            // left partially filled.
                            JSONObject strJS = new JSONObject(new JSONTokener(response));
                            JSONArray notifications = strJS.getJSONArray("notifications");
                            // удаление всех записей таблицы
                            int clearCount3 = dbOperational.delete("DataBase" + nameDB, null, null);
                            Log.d(TAG, "deleted rows count = " + clearCount3);
                            // Runs after the delete, so a response without "size_oper" leaves the
                            // table empty and the stored size at "0".
                            String size_oper = strJS.getString("size_oper");
                            storeSizeOperational(size_oper);
                            Log.d(TAG, "Сообщение из базы size_oper: " + size_oper);

                        // Each array item is inserted independently. Items are not merged with
                        // earlier rows, because the table was emptied above.
                        for (int i = 0; i < notifications.length(); i++) {
                            JSONObject object_not = notifications.getJSONObject(i);

                            type = object_not.getString("type");

                            Log.d(TAG, "Сообщение из базы type: " + type);



                            // Items of any other type are skipped, though their type is still
                            // logged.
                            if (type.equals("operational")){


                                // A non-empty "new" value marks the item with the emoji. Otherwise
                                // new_message, which stays "", is stored, so the later DESC sort
                                // lists flagged items first.
                                if (!object_not.getString("new").isEmpty()) {
                                    code = getEmojiByUnicode(unicode);
                                    Log.d(TAG, "code: " + code);
                                }else {
                                    code = new_message;
                                }

                                // The argument order must match insertMessage's parameter order.
                                // getOperationalBDObject relies on the same column order when it
                                // reads by index.
                                helperOperational.insertMessage(object_not.getString("title"),
                                        object_not.getString("anons"),
                                        nameDB,
                                        object_not.getString("dtime"),
                                        object_not.getString("staff"),
                                        object_not.getString("status"),
                                        object_not.getString("num_doclad"),
                                        object_not.getString("id_call"),
                                        object_not.getString("lat"),
                                        object_not.getString("lon"),
                                        object_not.getString("phone_object"),
                                        object_not.getString("id_support_db"),
                                        code,
                                        type,
                                        object_not.getString("address"),
                                        object_not.getString("reg_no"),
                                        object_not.getString("subtitle"),
                                        object_not.getString("message"),
                                        object_not.getString("num_event"),
                                        object_not.getString("phone"),
                                        object_not.getString("user_friend"),
                                        object_not.getString("text"));

                                Log.d(TAG, "Запись в БД событий: " +nameDB);

                            }

                        }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached even when parsing fails, because the catch above swallows
                        // JSONException.
                        helperOperational.close();

                    }
                }, new Response.ErrorListener() {
            // A failed request does not reach onResponse, so the table and both preferences keep
            // their previous values.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }){

            // Every request carries the static setting value as its Authorization header.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("Authorization", setting);

                Log.d(TAG, "Запрашиваемые параметры: " + params.keySet());
                return params;
            }
            // Sent as the POST form body. "support" is always "alert".
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();

                params.put("region", region);
                params.put("support", "alert");
                params.put("phone", user);


                Log.d(TAG, "Запрашиваемые параметры: " + params);
                return params;
            }
        };
        //Запуск Volley

        SharedRequestQueue.get(mContext).add(operations);
    }
    // Преобразование эмодзи из unicode

    public String getEmojiByUnicode(int unicode){
        // Character.toChars yields a surrogate pair for code points above 0xFFFF. For 128276 it
        // returns two chars, so the resulting String has length 2.
        return new String(Character.toChars(unicode));
    }

    /**
     * Synchronous read of the table that getOperational fills. It must run on a thread where
     * blocking database I/O is acceptable.
     */
    @SuppressLint("Range")
    public ArrayList<ObjectModel> getOperationalBDObject() {

        //Запускаем БД

        objectModelArrayList = new ArrayList<>();

        // The list was just created, so this clear has no effect. A fresh list is returned on
        // every call.
        objectModelArrayList.clear();

        // Must match the name derivation in getOperational, or this reads a different, possibly
        // empty table.
        String nameDB = "Operational" + user.replaceAll("[\\D]", "");

        Log.d(TAG, "Имя БД = " + nameDB);

        helperOperational = new AdapterDatabaseHelperEvent(mContext);
        dbOperational = helperOperational.getWritableDatabase();
        helperOperational.createDb(dbOperational, nameDB);

        // Sorts on the column that holds the emoji marker. Under SQLite text ordering, "" is
        // lowest, so marked rows come first.
        String selectQuery = "SELECT  * FROM " + "DataBase" + nameDB + " ORDER BY " +
                "new_message" + " DESC";

        // Runs through createDb on the same name first, which is what lets a first call work
        // before any sync has happened.
        Cursor c = dbOperational.rawQuery(selectQuery, null);
        try {

                // Columns are read by position 0 to 21. This depends on the table's column order
                // lining up with insertMessage's argument order.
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

                    // Rows with an empty anons are left out of the result. A null anons throws
                    // here, and the catch ends the loop, returning only the rows gathered so far.
                    if (!anons.isEmpty()){
                    objectModelArrayList.add(new ObjectModel(Id,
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
                // Closed only on the normal path. An exception jumps past this to the catch.
                c.close();

            } catch (Exception e) {

                e.printStackTrace();
            }
        // The helper is closed after the read, matching the open-per-call pattern used in
        // getOperational.
        helperOperational.close();
        return objectModelArrayList;

    }

    /**
     * apply writes asynchronously, so a reader in the same process sees the new value immediately,
     * while the disk write may complete later.
     */
    private void storeStartOperational(String start_operational) {
        SharedPreferences mStartOperational = mContext.getApplicationContext().
                getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = mStartOperational.edit();

        editor.putString("start_operational", start_operational);
        Log.e(TAG, "start_operational: " + start_operational);
        editor.apply();
    }

    /**
     * Stores the server's size_oper string unchanged, or "0" when reset at the start of a
     * response.
     */
    private void storeSizeOperational(String size_operational) {
        SharedPreferences mSizeOperational = mContext.getApplicationContext().
                getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = mSizeOperational.edit();

        editor.putString("size_operational", size_operational);
        Log.e(TAG, "size_operational: " + size_operational);
        editor.apply();
    }

    /**
     * Needs contacts read permission at runtime. Without it, the query call can throw rather than
     * return "?".
     */
    @SuppressLint("Range")
    public String getContactDisplayNameByNumber(String number) {

        // The number is URL-encoded before being appended, so characters such as "+" or spaces
        // remain part of the lookup path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        // Returned as-is when the cursor is null or has no rows.
        String name = "?";

        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor contactLookup = contentResolver.query(uri, new String[]{BaseColumns._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

        try {
            // When several contacts match, only the first row's display name is used.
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
