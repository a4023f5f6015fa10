/*
 * Fetches a subscriber's task list and per-task chat from a server over Volley POST requests and
 * mirrors each answer into local SQLite tables, then reads the tasks back as display models. The
 * constructor must run first: it loads the subscriber phone, the two request URLs and the
 * Authorization value that every later call uses. getTasks replaces the per-subscriber tasks table
 * and the shared phoneTasks table, and getTasksBDObject reads those two tables back.
 * getMessageTasks replaces one chat table named after the id_call field. Each handler opens its
 * database helpers fresh and closes them before returning, so no connection is kept between calls.
 */
package ru.lormera.sos112ru.wrtc.ui.objects;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.annotation.Nullable;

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
import ru.lormera.sos112ru.wrtc.datadase.DatabaseAdapterMessagesTasks;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseHelperPhoneTasks;
import ru.lormera.sos112ru.wrtc.text_object.ObjectModel;
import ru.lormera.sos112ru.wrtc.text_object.PhoneObjectModel;
import ru.lormera.sos112ru.wrtc.SharedRequestQueue;

/**
 * All work goes through mContext, which only the Context-taking constructor sets; preferences,
 * database helpers and the shared request queue are all reached through it.
 */
public class ObjectTasks extends Service {

    private static final String TAG = ObjectTasks.class.getSimpleName();
    private Context mContext;
    /**
     * Sent as the Authorization header by both requests; because it is static, each newly built
     * instance overwrites it for all instances.
     */
    public static String setting;
    /**
     * These handles are reassigned from new helper objects inside each handler or read and closed
     * at its end, so they are only valid during that one call.
     */
    private SQLiteDatabase dbTasks, dbPhone, dbMsgTasks;
    private DatabaseHelperPhoneTasks helperPhone;
    private AdapterDatabaseHelperEvent helperTasks;
    private DatabaseAdapterMessagesTasks helperMsgTasks;
    private ArrayList<ObjectModel> objectModelArrayList;
    private ArrayList<PhoneObjectModel> phoneObjectModels = new ArrayList<>();
    /**
     * user is the subscriber phone from preferences, or empty when none is saved; its digits name
     * the tasks table, the whole string is posted as a parameter, and chat rows are compared
     * against it.
     */
    private String user = "", type = "", new_message = "";
    /**
     * Both URLs are static and set by the constructor, so the latest instance decides where every
     * instance sends requests.
     */
    private static String URL_GET_MESSAGE = "";
    private static String URL_GET_TASKS = "";
    private Integer chatSize = 0;
    long userId = 0;
    private String service = "";
    /**
     * getMessageTasks reads id_call and id_support_db for its table name and request; the id_call
     * declared inside getTasks is a separate local variable. code keeps the last new-marker chosen
     * in getTasks.
     */
    private String new_tasks = "", code = "", id_call = "", id_support_db = "";
    /**
     * Code point handed to getEmojiByUnicode to mark tasks whose "new" field is not empty.
     */
    private int unicode = 128276;

    /**
     * Every value comes from the "ah_firebase" preferences with "" as default, so a missing key
     * leaves an empty phone, service or URL rather than null.
     */
    public ObjectTasks(Context applicationContext) {
        mContext = applicationContext;
        setting = mContext.getResources().getString(R.string.setting);
        user = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("phone", "");
        Log.d(TAG,"Телефон абонента: "+user);
        service = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("service", "");
        Log.d(TAG,"service: "+service);
        URL_GET_TASKS = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("get_tasks", "");
        Log.d(TAG,"URL_GET_TASKS: "+URL_GET_TASKS);
        URL_GET_MESSAGE = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("support_additinfo", "");
        Log.d(TAG,"URL_GET_MESSAGE: "+URL_GET_MESSAGE);
    }


    /**
     * Posts the subscriber phone, then in the response handler parses the "tasks" array, empties
     * both task tables, saves size_tasks, and inserts one row per task plus one phone row per
     * phone_list entry.
     */
    public void getTasks() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_GET_TASKS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Ответ от сервера: " + response);
                        // Non-digits are stripped, so a phone such as "+7 (900) 123-45-67" gives
                        // the name "Tasks79001234567".
                        String name_db = "Tasks" + user.replaceAll("[\\D]", "");
                        Log.d(TAG, "Имя БД = " + name_db);

                        helperPhone = new DatabaseHelperPhoneTasks(mContext);
                        dbPhone = helperPhone.getWritableDatabase();
                        helperTasks = new AdapterDatabaseHelperEvent(mContext);
                        dbTasks = helperTasks.getWritableDatabase();
                        // createDb is given the derived name before any delete, insert or later
                        // query touches the "DataBase"-prefixed table.
                        helperTasks.createDb(dbTasks, name_db);
                        try {
                            JSONObject strJS = new JSONObject(new JSONTokener(response));
                            JSONArray jsonArray = strJS.getJSONArray("tasks");
                            // Every response empties the whole phoneTasks table once the array has
                            // parsed, so phone entries from earlier responses are never merged with
                            // new ones.
                            int delCount = dbPhone.delete("phoneTasks", null, null);
                            Log.d(TAG, "deleted rows count = " + delCount);
                            // The per-subscriber tasks table is emptied as well, so it holds only
                            // the tasks of the latest response.
                            int delCount2 = dbTasks.delete("DataBase" + name_db, null, null);
                            Log.d(TAG, "deleted rows count = " + delCount2);

                            // getString throws when "size_tasks" is absent; both tables were
                            // already emptied, so they stay empty and nothing is stored.
                            String size_tasks = strJS.getString("size_tasks");
                            storeSizeTasks(size_tasks);
                            Log.d(TAG, "Сообщение из базы size_tasks: " + size_tasks);


                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject businessCardObject = jsonArray.getJSONObject(i);
                                // type and id_call here are locals that hide the same-named
                                // fields; the fields keep their values.
                                String type = businessCardObject.getString("type");
                                Log.d(TAG, "Сообщение из базы type: " + type);

                                String id_call = businessCardObject.getString("id_call");
                                Log.d(TAG, "Сообщение из базы id_call: " + id_call);

                                // Only elements of type "tasks" go into the tasks table, while
                                // phone_list below is handled for every element whatever its type.
                                if (type.equals("tasks")) {

                                    // Worked cases: "new" = "1" is not empty, so code becomes the
                                    // marker string; "new" = "" takes the else branch, where
                                    // getString returns that same empty string, so code is "".
                                    // code is therefore either the marker or empty.
                                    if (!businessCardObject.getString("new").isEmpty()) {
                                        code = getEmojiByUnicode(unicode);
                                    } else {
                                        code = businessCardObject.getString("new");
                                    }
                                    // Each getString throws for a missing key, which ends the
                                    // whole loop; rows inserted for earlier elements remain in the
                                    // tables.
                                    helperTasks.insertMessage(
                                            businessCardObject.getString("title"),
                                            businessCardObject.getString("anons"),
                                            name_db,
                                            businessCardObject.getString("dtime"),
                                            businessCardObject.getString("staff"),
                                            businessCardObject.getString("status"),
                                            businessCardObject.getString("num_doclad"),
                                            businessCardObject.getString("id_call"),
                                            businessCardObject.getString("lat"),
                                            businessCardObject.getString("lon"),
                                            businessCardObject.getString("phone_object"),
                                            businessCardObject.getString("id_support_db"),
                                            code,
                                            businessCardObject.getString("type"),
                                            businessCardObject.getString("address"),
                                            businessCardObject.getString("reg_no"),
                                            businessCardObject.getString("subtitle"),
                                            businessCardObject.getString("message"),
                                            businessCardObject.getString("num_event"),
                                            businessCardObject.getString("phone"),
                                            businessCardObject.getString("user_friend"),
                                            businessCardObject.getString("text"));
                                    Log.d(TAG, "Запись в БД событий: " + name_db);
                                }


                                // optJSONArray yields null when the key is missing or not an
                                // array, so such elements add no phone rows instead of failing.
                                JSONArray phone_list = businessCardObject.optJSONArray("phone_list");



                                if (phone_list != null) {
                                    for (int cp = 0; cp < phone_list.length(); cp++) {
                                        JSONObject businessCardObject2 = phone_list.getJSONObject(cp);

                                        ContentValues cv = new ContentValues();
                                        // The parent task's num_doclad is stored with each phone
                                        // so the phone rows can be tied back to their task.
                                        cv.put("num_doclad", businessCardObject.getString("num_doclad"));
                                        cv.put("caption", businessCardObject2.getString("caption"));
                                        cv.put("phone", businessCardObject2.getString("phone"));

                                        // вставляем запись
                                        dbPhone.insert("phoneTasks", null, cv);
                                        Log.d(TAG, "Запись в БД TABLE_PHONE_TASKS: ");
                                    }
                                }
                            }


                        } catch (JSONException e) {
                            // A parse failure is only logged; execution continues to the close
                            // calls below.
                            e.printStackTrace();

                        }
                        // The helpers are closed whether parsing succeeded or failed, so each
                        // response opens and releases its own connections.
                        helperPhone.close();
                        helperTasks.close();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("phone", user);
                Log.d(TAG, "Запрашиваемые параметры: " + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                // Both requests send the same static setting value as the Authorization header.
                Map<String, String> params = new Hashtable<>();
                params.put("Authorization", setting);
                return params;
            }
        };

        // One shared request queue is used for all calls; the listeners run later on the main
        // thread, so the tables change after this method has returned.
        SharedRequestQueue.get(mContext).add(stringRequest);
    }

    /**
     * Posts the id_call, id_support_db and user fields with fixed "show" and "tasks" values, then
     * replaces the "ChatWith" + id_call table with the returned "info" entries.
     */
    public void getMessageTasks() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_GET_MESSAGE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Ответ от сервера: " + response);

                        helperMsgTasks = new DatabaseAdapterMessagesTasks(mContext);
                        dbMsgTasks = helperMsgTasks.getWritableDatabase();
                        // The chat table name is "ChatWith" followed by the field id_call, so the
                        // id_call posted with the request also picks the local table that is
                        // rewritten.
                        helperMsgTasks.createDb(dbMsgTasks, id_call);
                        // The count is taken before the delete below and is only logged.
                        int rowsCount = helperMsgTasks.getMessagesCount(id_call);
                        Log.d(TAG, "rows Count = " + rowsCount);

                        try {
                            JSONObject strJS = new JSONObject(response);
                            JSONArray jsonArray = strJS.getJSONArray("info");
                            // The chat table is emptied once the array has parsed, so the local
                            // copy always reflects only the latest server answer.
                            int delCount = dbMsgTasks.delete("ChatWith" + id_call, null, null);
                            Log.d(TAG, "deleted rows count = " + delCount);

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject businessCardObject = jsonArray.getJSONObject(i);


                                // The two inserts differ only in the fourth argument: 2 for
                                // entries whose "user" equals this subscriber's phone, 1 for all
                                // others. Image, type and time are copied as given, and the last
                                // two arguments are always empty.
                                if (user.equals(businessCardObject.getString("user"))) {

                                    helperMsgTasks.insertMessage(
                                            businessCardObject.getString("message"),
                                            businessCardObject.getString("username"),
                                            id_call,
                                            2,
                                            businessCardObject.getString("type"),
                                            businessCardObject.getString("dtime"),
                                            businessCardObject.getString("image"),
                                            "",
                                            "");
                                    Log.d(TAG, "Запись в БД чата: " + id_call);

                                } else {


                                    helperMsgTasks.insertMessage(
                                            businessCardObject.getString("message"),
                                            businessCardObject.getString("username"),
                                            id_call,
                                            1,
                                            businessCardObject.getString("type"),
                                            businessCardObject.getString("dtime"),
                                            businessCardObject.getString("image"),
                                            "",
                                            "");

                                    Log.d(TAG, "Запись в БД чата: " + id_call);

                                }

                            }

                        } catch (JSONException e) {
                            // A parse error is only logged; rows written before the failing entry
                            // stay in the chat table.
                            e.printStackTrace();
                        }
                        // Closed after both outcomes, matching the open at the start of the
                        // handler.
                        helperMsgTasks.close();


                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("id_call", id_call);
                params.put("id_support_db", id_support_db);
                params.put("user", user);
                params.put("type", "show");
                params.put("table", "tasks");
                Log.d(TAG, "Запрашиваемые параметры: " + params);
                return params;


            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new Hashtable<>();
                params.put("Authorization", setting);
                return params;
            }
        };

        // запрос
        SharedRequestQueue.get(mContext).add(stringRequest);
    }

    /**
     * Character.toChars turns a code point into its UTF-16 chars; a value above 0xFFFF, like the
     * unicode field, gives a two-char surrogate pair.
     */
    public String getEmojiByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }

    @SuppressLint("Range")
    public ArrayList<ObjectModel> getTasksBDObject() {
        objectModelArrayList = new ArrayList<>();
        objectModelArrayList.clear();
        phoneObjectModels = new ArrayList<>();
        phoneObjectModels.clear();
        String name_db = "Tasks" + user.replaceAll("[\\D]", "");
        Log.d(TAG, "Имя БД = " + name_db);

        helperPhone = new DatabaseHelperPhoneTasks(mContext);
        dbPhone = helperPhone.getWritableDatabase();

        helperTasks = new AdapterDatabaseHelperEvent(mContext);
        dbTasks = helperTasks.getWritableDatabase();
        helperTasks.createDb(dbTasks, name_db);

        // In DESC order a non-empty new_message sorts before an empty one, so rows stored with the
        // new-marker come first.
        String selectQuery =
                "SELECT  * FROM DataBase" + name_db + " ORDER BY new_message DESC";

        Cursor cursor = dbTasks.rawQuery(selectQuery, null);

        // Both cursors are opened before reading, so the phone table is queried even when the
        // tasks loop fails.
        Cursor cursor2 = dbPhone.rawQuery("SELECT * FROM phoneTasks", null);

        try {
            while (cursor.moveToNext()) {
                // Columns are read by position 0 to 21, so this code relies on the table's column
                // order matching the order these names assume.
                String Id = cursor.getString(0);
                Log.d(TAG, "Сообщение из базы Id: " + Id);

                String Title = cursor.getString(1);
                Log.d(TAG, "Сообщение из базы Title: " + Title);

                String anons = cursor.getString(2);
                Log.d(TAG, "Сообщение из базы anons: " + anons);

                String Data_Time = cursor.getString(3);
                Log.d(TAG, "Сообщение из базы Data_Time: " + Data_Time);

                String Staff = cursor.getString(4);
                Log.d(TAG, "Сообщение из базы Staff: " + Staff);

                String Status = cursor.getString(5);
                Log.d(TAG, "Сообщение из базы Status: " + Status);

                String num_doclad = cursor.getString(6);
                Log.d(TAG, "Сообщение из базы num_doclad: " + num_doclad);

                String Id_Call = cursor.getString(7);
                Log.d(TAG, "Сообщение из базы Id_Call: " + Id_Call);

                String Lat = cursor.getString(8);
                Log.d(TAG, "Сообщение из базы Lat: " + Lat);

                String Lon = cursor.getString(9);
                Log.d(TAG, "Сообщение из базы Lon: " + Lon);

                String Phone_object = cursor.getString(10);
                Log.d(TAG, "Сообщение из базы Phone_object: " + Phone_object);

                String Id_Support_db = cursor.getString(11);
                Log.d(TAG, "Сообщение из базы Id_Support_db: " + Id_Support_db);


                String New_Message = cursor.getString(12);
                Log.d(TAG, "Сообщение из базы New_Message: " + New_Message);


                String type = cursor.getString(13);
                Log.d(TAG, "Сообщение из базы type: " + type);

                String Address = cursor.getString(14);
                Log.d(TAG, "Сообщение из базы Address: " + Address);

                String Reg_no = cursor.getString(15);
                Log.d(TAG, "Сообщение из базы Reg_no: " + Reg_no);

                String Subtitle = cursor.getString(16);
                Log.d(TAG, "Сообщение из базы Subtitle: " + Subtitle);

                String Message = cursor.getString(17);
                Log.d(TAG, "Сообщение из базы Message: " + Message);

                String Num_event = cursor.getString(18);
                Log.d(TAG, "Сообщение из базы Num_event: " + Num_event);

                String Phone = cursor.getString(19);
                Log.d(TAG, "Сообщение из базы Phone: " + Phone);

                String User_Friend = cursor.getString(20);
                Log.d(TAG, "Сообщение из базы User_Friend: " + User_Friend);

                String text = cursor.getString(21);
                Log.d(TAG, "Сообщение из базы text: " + text);

                // Rows with an empty anons are read but left out; every kept item gets the same
                // ic_tasks icon.
                if (!anons.isEmpty()) {
                    objectModelArrayList.add(new ObjectModel(Id, Title, anons, Data_Time,
                            Staff, Status, num_doclad, Id_Call, Lat, Lon,
                            Phone_object, Id_Support_db, New_Message, type,
                            Address, Reg_no, Subtitle, Message, Num_event,
                            Phone, User_Friend, text, R.mipmap.ic_tasks));

                }
            }
            // The first cursor is closed only on the normal path; an exception skips this close
            // call. cursor2 is closed in the finally block below.
            cursor.close();

            while (cursor2.moveToNext()) {
                // Columns 2 and 3 of phoneTasks are read as caption and phone; num_doclad is not
                // carried into the model.
                String caption = cursor2.getString(2);
                Log.d(TAG, "Сообщение из базы phone: " + caption);

                String phone = cursor2.getString(3);
                Log.d(TAG, "Сообщение из базы phone: " + phone);

                phoneObjectModels.add(new PhoneObjectModel(caption, phone));
                // This local hides the chatSize field and is only used to log the running count.
                Integer chatSize = phoneObjectModels.size();
                Log.d(TAG, "Количество записей в базе: " + chatSize);
            }

        } catch (Exception e) {
            // Any exception is logged and the method still returns the list as far as it had been
            // filled.
            e.printStackTrace();
        } finally {
            cursor2.close();
            helperPhone.close();
            helperTasks.close();
        }


        return objectModelArrayList;
    }

    /**
     * Saves size_tasks as a string in the same "ah_firebase" preferences the constructor reads;
     * apply() updates the in-memory copy at once and writes to disk in the background.
     */
    private void storeSizeTasks(String size_tasks){
        SharedPreferences mSizeTasks = mContext.getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSizeTasks.edit();
        editor.putString("size_tasks", size_tasks);
        Log.e(TAG, "size_tasks: " + size_tasks);
        editor.apply();
    }


    @SuppressLint("Range")
    public String getContactDisplayNameByNumber(String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String name = "?";

        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor contactLookup = contentResolver.query(uri, new String[]{ContactsContract
                .PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

        try {
            // Only the first matching contact is used when several share the number.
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


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
