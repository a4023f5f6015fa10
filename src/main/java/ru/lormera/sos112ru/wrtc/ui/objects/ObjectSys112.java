/*
 * Fetches "operational" notifications for the user's phone from a server address kept in the
 * "ah_firebase" preferences, stores them in a per-user SQLite table, and reads them back as
 * ObjectModel items. The constructor loads the phone, region, service and URL once. getSys112
 * sends an authorised POST, and its response handler rebuilds the table. getOperationalBDObject
 * later reads the same table synchronously, so a read made before the response arrives returns the
 * previous rows. Both methods reassign the shared helperOperational and dbOperational fields.
 * getContactDisplayNameByNumber is a separate address-book lookup.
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

public class ObjectSys112 {
    private static final String TAG = ObjectSys112.class.getSimpleName();
    private Context mContext;
    /**
     * All start as empty strings, and the preference reads use "" as their default, so a missing
     * key yields "" and not null.
     */
    private String user = "", type = "", new_message="", region="", service="";
    private Integer chatSize = 0;
    ;
    long userId = 0;
    private ArrayList<ObjectModel> objectModelArrayList;
    private SQLiteDatabase dbOperational;
    private AdapterDatabaseHelperEvent helperOperational;
    private String new_event="";
    /**
     * The value is above 0xFFFF, so getEmojiByUnicode turns it into a two-char UTF-16 surrogate
     * pair.
     */
    private int unicode = 0x1F514; //Колокольчик для emoji icon в code

    private String code = "";
    private String new_sys112 = "";
    /**
     * Static and public, so each new instance overwrites it for every other instance; getSys112
     * sends it as the Authorization header value.
     */
    public static String setting;
    /**
     * Also static: the latest constructor's "tab_oper" value is the address every instance posts
     * to.
     */
    private static String URL_GET_OPER = "";

    /**
     * Preferences are read only here, so later changes to phone, region or service are not seen
     * until a new instance is made.
     */
    public ObjectSys112(Context applicationContext) {
        this.mContext = applicationContext;
        setting = mContext.getResources().getString(R.string.setting);
        user = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("phone", "");
        Log.d(TAG, "Телефон абонента: " + user);
        region = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("region", "");
        Log.d(TAG, "Регион: " + region);
        service = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("service", "");
        Log.d(TAG, "service: " + service);
        URL_GET_OPER = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("tab_oper", "");
        Log.d(TAG, "URL_GET_OPER: " + URL_GET_OPER);
    }

    public void getSys112() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL_GET_OPER,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        Log.d(TAG, "Ответ от сервера: " + response);
                        // Both values are reset before parsing. A malformed body therefore leaves
                        // start_operational empty and size_operational at "0" instead of their
                        // previous values.
                        storeStartOperational("");
                        storeSizeOperational(String.valueOf(0));
                        // Only digits of the phone are kept: "+7 (912) 345-67-89" gives
                        // "Operational79123456789", and the real table is
                        // "DataBaseOperational79123456789"; an empty phone gives plain
                        // "Operational".
                        String tableNameOperational = "Operational" + user.replaceAll("[\\D]", "");
                        Log.d(TAG, "Имя БД = " + tableNameOperational);
                        helperOperational = new AdapterDatabaseHelperEvent(mContext);
                        dbOperational = helperOperational.getWritableDatabase();
                        // Both this handler and getOperationalBDObject run createDb with the same
                        // name before touching the table.
                        helperOperational.createDb(dbOperational, tableNameOperational);
                        try {
                            JSONObject strJS = new JSONObject(new JSONTokener(response));
                            JSONArray jsonArray = strJS.getJSONArray("notifications");
                            // Every row is removed before the new list is written, so the table
                            // holds only the latest server answer; a response without the array
                            // leaves it as it was.
                            int delCount = dbOperational.delete("DataBase" + tableNameOperational, null, null);
                            Log.d(TAG, "deleted rows count = " + delCount);
                            // This read comes after the delete. If "size_oper" is missing,
                            // getString throws, the table stays empty and the stored size stays
                            // "0".
                            String str_size = strJS.getString("size_oper");
                            storeSizeOperational(str_size);
                            Log.d(TAG, "Сообщение из базы size_oper: " + str_size);
                            // Entries whose type is not "operational" are skipped. A missing key
                            // in any entry throws, which ends the loop and keeps the rows already
                            // inserted.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                type = jsonObject.getString("type");
                                Log.d(TAG, "Сообщение из базы type: " + type);
                                if (type.equals("operational")) {
                                    // A non-empty "new" marks the row with the bell. Otherwise it
                                    // gets the new_message field, which nothing in this class
                                    // changes from "". Since the read side sorts new_message
                                    // descending, any non-empty mark sorts above empty ones.
                                    if (!jsonObject.getString("new").isEmpty()) {
                                        code = getEmojiByUnicode(unicode);
                                        Log.d(TAG, "code: " + code);
                                    } else {
                                        code = new_message;
                                    }
                                    // Every value is passed as a string, and the argument order
                                    // must match insertMessage's parameter order. The positional
                                    // reads in getOperationalBDObject depend on the column layout
                                    // this produces.
                                    helperOperational.insertMessage(
                                            jsonObject.getString("title"),
                                            jsonObject.getString("anons"),
                                            tableNameOperational,
                                            jsonObject.getString("dtime"),
                                            jsonObject.getString("staff"),
                                            jsonObject.getString("status"),
                                            jsonObject.getString("num_doclad"),
                                            jsonObject.getString("id_call"),
                                            jsonObject.getString("lat"),
                                            jsonObject.getString("lon"),
                                            jsonObject.getString("phone_object"),
                                            jsonObject.getString("id_support_db"),
                                            code,
                                            type,
                                            jsonObject.getString("address"),
                                            jsonObject.getString("reg_no"),
                                            jsonObject.getString("subtitle"),
                                            jsonObject.getString("message"),
                                            jsonObject.getString("num_event"),
                                            jsonObject.getString("phone"),
                                            jsonObject.getString("user_friend"),
                                            jsonObject.getString("text")
                                    );
                                    Log.d(TAG, "Запись в БД событий: " + tableNameOperational);
                                }
                            }
                        } catch (JSONException e) {
                            // JSON errors are only logged; because the catch does not rethrow, the
                            // close below still runs.
                            e.printStackTrace();
                        }
                        dbOperational.close();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                // Hashtable rejects null values, so the header value must be non-null; it comes
                // from a string resource.
                Map<String, String> params = new Hashtable<String, String>();
                params.put("Authorization", setting);
                Log.d(TAG, "Запрашиваемые параметры: " + params.keySet());
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields: the region and phone from preferences, plus a fixed support
                // value of "alert".
                Map<String, String> params = new Hashtable<String, String>();
                params.put("region", region);
                params.put("support", "alert");
                params.put("phone", user);
                Log.d(TAG, "Запрашиваемые параметры: " + params);
                return params;
            }
        };
        // All calls share one Volley queue, built on first use.
        SharedRequestQueue.get(mContext).add(postRequest);
    }

    /**
     * Character.toChars builds one char for code points up to 0xFFFF and a surrogate pair above
     * that, so the bell becomes a two-char string.
     */
    public String getEmojiByUnicode(int unicode) {
        return new String(Character.toChars(unicode));
    }

    @SuppressLint("Range")
    public ArrayList<ObjectModel> getOperationalBDObject() {
        objectModelArrayList = new ArrayList<>();
        objectModelArrayList.clear();
        String tableNameOperational = "Operational" + user.replaceAll("[\\D]", "");
        Log.d(TAG, "Имя БД = " + tableNameOperational);
        helperOperational = new AdapterDatabaseHelperEvent(mContext);
        dbOperational = helperOperational.getWritableDatabase();
        helperOperational.createDb(dbOperational, tableNameOperational);
        // Rows with a non-empty new_message come first; the order among rows with equal values is
        // not fixed by the query.
        final String SELECT_QUERY_OPERATIONAL = "SELECT  * FROM " + "DataBase" + tableNameOperational + " ORDER BY new_message DESC";
        Cursor c = dbOperational.rawQuery(SELECT_QUERY_OPERATIONAL, null);
        try {
            while (c.moveToNext()) {
                // Columns are read by position 0 to 21, so this order must match the table layout;
                // adding or moving a column shifts every value after it.
                String id = c.getString(0);
                Log.d(TAG, "Сообщение из базы Id: " + id);
                String title = c.getString(1);
                Log.d(TAG, "Сообщение из базы Title: " + title);
                String anons = c.getString(2);
                Log.d(TAG, "Сообщение из базы anons: " + anons);
                String data_Time = c.getString(3);
                Log.d(TAG, "Сообщение из базы Data_Time: " + data_Time);
                String staff = c.getString(4);
                Log.d(TAG, "Сообщение из базы Staff: " + staff);
                String status = c.getString(5);
                Log.d(TAG, "Сообщение из базы Status: " + status);
                String num_doclad = c.getString(6);
                Log.d(TAG, "Сообщение из базы num_doclad: " + num_doclad);
                String id_Call = c.getString(7);
                Log.d(TAG, "Сообщение из базы Id_Call: " + id_Call);
                String lat = c.getString(8);
                Log.d(TAG, "Сообщение из базы Lat: " + lat);
                String lon = c.getString(9);
                Log.d(TAG, "Сообщение из базы Lon: " + lon);
                String phone_object = c.getString(10);
                Log.d(TAG, "Сообщение из базы Phone_object: " + phone_object);
                String id_support_db = c.getString(11);
                Log.d(TAG, "Сообщение из базы Id_Support_db: " + id_support_db);
                String new_message = c.getString(12);
                Log.d(TAG, "Сообщение из базы New_Message: " + new_message);
                String type = c.getString(13);
                Log.d(TAG, "Сообщение из базы type: " + type);
                String address = c.getString(14);
                Log.d(TAG, "Сообщение из базы Address: " + address);
                String reg_no = c.getString(15);
                Log.d(TAG, "Сообщение из базы Reg_no: " + reg_no);
                String subtitle = c.getString(16);
                Log.d(TAG, "Сообщение из базы Subtitle: " + subtitle);
                String message = c.getString(17);
                Log.d(TAG, "Сообщение из базы Message: " + message);
                String num_event = c.getString(18);
                Log.d(TAG, "Сообщение из базы Num_event: " + num_event);
                String phone = c.getString(19);
                Log.d(TAG, "Сообщение из базы Phone: " + phone);
                String user_friend = c.getString(20);
                Log.d(TAG, "Сообщение из базы User_Friend: " + user_friend);
                String text = c.getString(21);
                Log.d(TAG, "Сообщение из базы text: " + text);
                // Rows with an empty anons are dropped. A NULL anons makes isEmpty throw; the
                // catch below then ends the loop and the rows gathered so far are returned.
                if (!anons.isEmpty()) {
                    // Every item gets the same event icon resource as its last argument.
                    objectModelArrayList.add(new ObjectModel(id, title, anons, data_Time, staff, status, num_doclad, id_Call, lat, lon, phone_object, id_support_db, new_message, type, address, reg_no, subtitle, message, num_event, phone, user_friend, text, R.mipmap.ic_event));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor and database on both success and error, so
            // callers get the list without an open connection.
            c.close();
            dbOperational.close();
        }
        return objectModelArrayList;
    }

    private void storeStartOperational(String start_operational) {
        // apply writes the preference in the background, so a read right after this call in
        // another process may still see the old value.
        SharedPreferences SharedPreferencesStartOperational = mContext.getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = SharedPreferencesStartOperational.edit();
        editor.putString("start_operational", start_operational);
        Log.e(TAG, "start_operational: " + start_operational);
        editor.apply();
    }

    /**
     * Holds the server's "size_oper" text as given, with no check that it is a number; it is "0"
     * after a reset.
     */
    private void storeSizeOperational(String size_operational) {
        SharedPreferences SharedPreferencesSizeOperational = mContext.getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = SharedPreferencesSizeOperational.edit();
        editor.putString("size_operational", size_operational);
        Log.e(TAG, "size_operational: " + size_operational);
        editor.apply();
    }

    @SuppressLint("Range")
    public String getContactDisplayNameByNumber(String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String name = "?";
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor contactLookup = contentResolver.query(uri, new String[]{BaseColumns._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        try {
            if (contactLookup != null && contactLookup.getCount() > 0) {
                contactLookup.moveToNext();
                // PhoneLookup.DISPLAY_NAME and Data.DISPLAY_NAME name the same column, so this
                // index points at the second projected field.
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
