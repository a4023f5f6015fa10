/*
 * Fetches the subscriber's assignment list from a server over Volley, rewrites a per-phone SQLite
 * table with it, and reads that table back as ObjectModel items for display. The constructor reads
 * the phone number, service and request URL from the "ah_firebase" preferences, so it must run
 * before either method. getAssignment posts the phone number, and its response callback clears the
 * table and inserts each element whose type is "assignment". getAssignmentBD later reads the rows
 * back. Both methods build the same table name from the digits of the phone number, and that
 * shared name is what links the write path to the read path. A contact-name lookup by number sits
 * alongside.
 */
package ru.lormera.sos112ru.wrtc.ui.objects;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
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
import ru.lormera.sos112ru.wrtc.text_object.PhoneObjectModel;
import ru.lormera.sos112ru.wrtc.SharedRequestQueue;

public class ObjectAssignment {
    private static final String TAG = ObjectAssignment.class.getSimpleName();

    /**
     * Replaced with a new list on every getAssignmentBD call and returned as is, so a caller holds
     * the field's current list until the next call.
     */
    private ArrayList<ObjectModel> objectModelArrayList;
    /**
     * Static and reassigned by every constructor from a string resource; sent as the Authorization
     * header of every request.
     */
    public static String setting;

    private Context mContext;
    private ArrayList<PhoneObjectModel> phoneObjectModels = new ArrayList<>();

    private AdapterDatabaseHelperEvent helperAssignment;
    private SQLiteDatabase dbAssignment;

    private String numberPhone = "";
    /**
     * Static, so each new instance overwrites it for all instances; it is "" when the
     * "tab_assignment" preference is missing.
     */
    private static String URL_GET_ASSIGNMENT = "";
    private String type = "";
    private String new_message = "";
    /**
     * Ends each getAssignmentBD call holding the number of rows kept, meaning rows with a
     * non-empty anons.
     */
    private Integer assignmentSize = 0;
    private String service = "";
    /**
     * Code point turned into the marker string for rows whose "new" field is non-empty; it is
     * above U+FFFF, so the resulting String holds two chars.
     */
    private int unicode = 0x1F514;
    /**
     * Per-element marker, overwritten for every stored element in the response loop.
     */
    private String code = "";

    /**
     * All three settings come from one preferences file, and each missing key yields "", so an
     * unset phone number gives an empty request field and a table name with no digits.
     */
    public ObjectAssignment(Context mContext) {
        this.mContext = mContext;

        setting = mContext.getResources().getString(R.string.setting);

        SharedPreferences mPhoneShared = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        numberPhone = mPhoneShared.getString("phone", "");
        Log.d(TAG, "Телефон абонента: " + numberPhone);

        SharedPreferences mService = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        service = mService.getString("service", "");
        Log.d(TAG, "service: " + service);

        SharedPreferences mAssignment = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        URL_GET_ASSIGNMENT = mAssignment.getString("tab_assignment", "");
        Log.d(TAG, "URL_GET_ASSIGNMENT: " + URL_GET_ASSIGNMENT);
    }

    /**
     * Sends a POST with the phone number as a form field and the "setting" string as the
     * Authorization header. The request goes on one shared Volley queue, and the result is
     * only written to storage, never returned. Because the call is asynchronous, getAssignmentBD
     * called right after this still sees the old rows.
     */
    public void getAssignment() {
        final StringRequest assignmentRequest = new StringRequest(Request.Method.POST,
                URL_GET_ASSIGNMENT, new Response.Listener<String>()
        {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Ответ от сервера: " + response);

                // Resetting the size to "0" before parsing means an unparsable body leaves "0"
                // stored rather than the previous count.
                storeSizeAssignment(String.valueOf(0));
                storeStartAssignment("");

                objectModelArrayList = new ArrayList<ObjectModel>();
                objectModelArrayList.clear();

                // Non-digits are stripped, e.g. "+7 (900) 123-45-67" gives
                // "Assignment79001234567", and the table used below is then
                // "DataBaseAssignment79001234567".
                String DB_Assignment_Name = "Assignment" + numberPhone.replaceAll("[\\D]", "");
                Log.d(TAG, "Имя БД = " + DB_Assignment_Name);

                helperAssignment = new AdapterDatabaseHelperEvent(mContext);
                dbAssignment = helperAssignment.getWritableDatabase();

                // Runs on every response, before the delete and inserts below that address the
                // "DataBase"-prefixed table.
                helperAssignment.createDb(dbAssignment, DB_Assignment_Name);

                try {
                    JSONObject strJS = new JSONObject(new JSONTokener(response));
                    JSONArray jsonArray = strJS.getJSONArray("assignment");

                    //RENEW database table with new data
                    int deleteCount = dbAssignment.delete("DataBase" + DB_Assignment_Name, null, null);
                    Log.d(TAG, "deleted rows count = " + deleteCount);

                    // If this key is missing, the throw comes after the delete, so the table stays
                    // empty and the stored size stays "0".
                    String size_assignment = strJS.getString("size_assignment");
                    storeSizeAssignment(size_assignment);
                    Log.d(TAG, "Сообщение из базы size_assignment: " + size_assignment);

                    // getString throws JSONException when a key is missing. One bad element
                    // is then skipped, and later elements are still stored.
                    for (int index = 0; index < jsonArray.length(); index++) {
                        try {
                        JSONObject jsonObject = jsonArray.getJSONObject(index);
                        type = jsonObject.getString("type");
                        Log.d(TAG, "Сообщение из базы type: " + type);

                        // Elements of any other type are skipped and never stored.
                        if (type.equals("assignment")) {
                            String newMessage = jsonObject.getString("new");

                            // A non-empty "new" gets the marker; otherwise code takes the field
                            // new_message, which nothing in this class assigns, so it stays "".
                            if (!newMessage.isEmpty()) {
                                code = getEmojiByUnicode(unicode);
                                Log.d(TAG, "code: " + code);
                            } else {
                                code = new_message;
                            }

                            // Apart from the table name, the values follow the order
                            // getAssignmentBD reads as cursor columns 1 to 21, with the marker in
                            // column 12 and the type in column 13.
                            helperAssignment.insertMessage(jsonObject.getString("title"),
                                    jsonObject.getString("anons"),
                                    DB_Assignment_Name,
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
                                    jsonObject.getString("text"));

                            Log.d(TAG, "Запись в БД событий: " + DB_Assignment_Name);
                        }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException s) {
                    s.printStackTrace();
                }
                // Reached after both a full parse and a caught JSONException, since neither catch
                // returns.
                dbAssignment.close();
            }
        }, new Response.ErrorListener()
        {
            // Network and HTTP errors are ignored, so the table and the stored size keep their
            // previous values.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Volley calls this when it builds the request; the header carries the static
                // setting value.
                Map<String, String> params = new Hashtable<String, String>();
                params.put("Authorization", setting);
                Log.d(TAG, "Запрашиваемые параметры: " + params.keySet());
                return params; //Возвращаем параметр настроек, который передается в header
            }

            @Override
            protected Map<String, String> getParams() {

                // Sent as a form body with one field; the phone is "" when the preference was
                // missing.
                Map<String, String> params = new Hashtable<String, String>();

                params.put("phone", numberPhone);
                Log.d(TAG, "Запрашиваемые параметры: " + params);

                return params; //Возвращаем наш параметр в виде ассоциативного массива (ключ - значение)
            }
        };

        // The request runs asynchronously, and storage is only updated later in onResponse on the
        // queue's delivery thread.
        SharedRequestQueue.get(mContext).add(assignmentRequest);
    }


    /**
     * Character.toChars returns one char for code points up to U+FFFF and two chars (a surrogate
     * pair) above that, and it throws IllegalArgumentException for invalid code points.
     */
    public String getEmojiByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }

    @SuppressLint("Range")
    public ArrayList<ObjectModel> getAssignmentBD() {
        objectModelArrayList = new ArrayList<ObjectModel>();
        objectModelArrayList.clear();

        // Same derivation as in getAssignment, so both methods read and write the same table.
        String DB_Assignment_Name = "Assignment" + numberPhone.replaceAll("[\\D]", "");
        Log.d(TAG, "Имя БД = " + DB_Assignment_Name);

        helperAssignment = new AdapterDatabaseHelperEvent(mContext);
        dbAssignment = helperAssignment.getWritableDatabase();

        // Called before the query, as in the response callback.
        helperAssignment.createDb(dbAssignment, DB_Assignment_Name);

        // The DESC sort on text puts rows carrying the marker before rows with "", because any
        // non-empty string sorts after the empty string.
        String selectQuery = "SELECT  * FROM DataBase" + DB_Assignment_Name + " ORDER BY new_message DESC";

        Cursor cursor = dbAssignment.rawQuery(selectQuery, null);

        try {
            // Columns are read by position, so this code depends on the table's column order
            // matching the insert order.
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                Log.d(TAG, "Сообщение из базы Id: " + id);

                String title = cursor.getString(1);
                Log.d(TAG, "Сообщение из базы Title: " + title);

                String anons = cursor.getString(2);
                Log.d(TAG, "Сообщение из базы anons: " + anons);

                String data_time = cursor.getString(3);
                Log.d(TAG, "Сообщение из базы Data_Time: " + data_time);

                String staff = cursor.getString(4);
                Log.d(TAG, "Сообщение из базы Staff: " + staff);

                String status = cursor.getString(5);
                Log.d(TAG, "Сообщение из базы Status: " + status);

                String num_doclad = cursor.getString(6);
                Log.d(TAG, "Сообщение из базы num_doclad: " + num_doclad);

                String id_call = cursor.getString(7);
                Log.d(TAG, "Сообщение из базы Id_Call: " + id_call);

                String lat = cursor.getString(8);
                Log.d(TAG, "Сообщение из базы Lat: " + lat);

                String lon = cursor.getString(9);
                Log.d(TAG, "Сообщение из базы Lon: " + lon);

                String phone_object = cursor.getString(10);
                Log.d(TAG, "Сообщение из базы Phone_object: " + phone_object);

                String id_support_db = cursor.getString(11);
                Log.d(TAG, "Сообщение из базы Id_Support_db: " + id_support_db);

                String new_message = cursor.getString(12);
                Log.d(TAG, "Сообщение из базы New_Message: " + new_message);

                String type = cursor.getString(13);
                Log.d(TAG, "Сообщение из базы type: " + type);

                String address = cursor.getString(14);
                Log.d(TAG, "Сообщение из базы Address: " + address);

                String reg_no = cursor.getString(15);
                Log.d(TAG, "Сообщение из базы Reg_no: " + reg_no);

                String subtitle = cursor.getString(16);
                Log.d(TAG, "Сообщение из базы Subtitle: " + subtitle);

                String message = cursor.getString(17);
                Log.d(TAG, "Сообщение из базы Message: " + message);

                String num_event = cursor.getString(18);
                Log.d(TAG, "Сообщение из базы Num_event: " + num_event);

                String phone = cursor.getString(19);
                Log.d(TAG, "Сообщение из базы Phone: " + phone);

                String user_friend = cursor.getString(20);
                Log.d(TAG, "Сообщение из базы User_Friend: " + user_friend);

                String text = cursor.getString(21);
                Log.d(TAG, "Сообщение из базы text: " + text);

                // Rows with an empty anons are dropped; any exception thrown in the loop is caught
                // below, and the rows gathered so far are returned.
                if (!anons.isEmpty()) {
                    objectModelArrayList.add(new ObjectModel(id, title, anons, data_time, staff, status, num_doclad, id_call,
                            lat, lon, phone_object, id_support_db, new_message, type, address, reg_no, subtitle, message,
                            num_event, phone, user_friend, text, R.mipmap.ic_assignment));
                    // Updated after every added row, so the final value equals the list's size.
                    assignmentSize = objectModelArrayList.size();
                    Log.d(TAG, "Количество записей в базе Assignment: " + assignmentSize);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The database is closed on both the normal path and the exception path before the list is
        // returned.
        dbAssignment.close();
        return objectModelArrayList;
    }

    /**
     * Only ever called with "" in this class, to clear the flag when a response arrives; apply
     * writes asynchronously.
     */
    private void storeStartAssignment(String start_assignment) {
        SharedPreferences mStartAssignment = mContext.getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mStartAssignment.edit();
        editor.putString("start_assignment", start_assignment);
        Log.e(TAG, "start_assignment: " + start_assignment);
        editor.apply();
    }

    /**
     * Stores the server's value as raw text without checking that it is a number.
     */
    private void storeSizeAssignment(String size_assignment) {
        SharedPreferences mSizeAssignment = mContext.getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSizeAssignment.edit();
        editor.putString("size_assignment", size_assignment);
        Log.e(TAG, "size_assignment: " + size_assignment);
        editor.apply();
    }

    @SuppressLint("Range")
    public String getContactDisplayNameByNumber(String number) {
        // PhoneLookup matches the number against the device contacts; the query needs contacts
        // read permission.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        // Returned unchanged when the cursor is null or has no match.
        String name = "?";

        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor contactLookup = contentResolver.query(uri, new String[]{ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

        try {
            if (contactLookup != null && contactLookup.getCount() > 0) {
                // When several contacts match, only the first row's name is used.
                contactLookup.moveToNext();
                name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            }
        } finally {
            // The cursor is closed even if reading the name throws.
            if (contactLookup != null) {
                contactLookup.close();
            }
        }

        return name;
    }
}
