/*
 * Downloads the subscriber's dds service list from a server and stores it in the local "dds" table
 * that DdsServiceFragment reads. The constructor copies the subscriber phone, the request URL
 * ("tab_service") and other values from the "ah_firebase" preferences, and loads the Authorization
 * value from a string resource. getEventObject then posts the phone as a form parameter through
 * the shared Volley queue. The response handler replaces the table's contents in one transaction
 * and records the new count as "size_dds". Nothing waits for the response, so callers see new data
 * only by reading the table later.
 */
package ru.lormera.sos112ru.wrtc.ui.dds;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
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
import ru.lormera.sos112ru.wrtc.datadase.DatabaseHelperDds;
import ru.lormera.sos112ru.wrtc.services.ServicesModel;
import ru.lormera.sos112ru.wrtc.SharedRequestQueue;

public class ObjectServiceDds {

    private static final String TAG = ObjectServiceDds.class.getSimpleName();

    /**
     * Used for preferences, resources, the database helper and the request queue.
     */
    private Context mContext;

    private String numberPhone = "";

    private String type = "";
    private String new_message = "";

    private ArrayList<ServicesModel> objectModelArrayList;

    DatabaseHelperDds
            sqlHelper;

    SQLiteDatabase
            db;

    //auth
    public static String setting;
    //auth

    private Integer chatSize = 0;

    long userId = 0;

    private String service = "";

    private String new_event = "";

    private int unicode = 0x1F514;

    private String code = "";

    private String id_call = "";

    /**
     * Request URL taken from the "tab_service" preference; it is empty when that preference was
     * never written.
     */
    private String URL_FETCH_SERVICES = "";

    private String id_support_db = "";

    private String envoyUrl = "";



    public ObjectServiceDds(Context ctx) {

        mContext = ctx;

        // The field is static, so each new instance overwrites the value that getHeaders of any
        // pending request reads.
        setting = mContext.getResources().getString(R.string.setting);

        //number
        SharedPreferences mPhone = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        // Sent as the "phone" POST parameter. The empty-string default keeps the Hashtable in
        // getParams from receiving null.
        numberPhone = mPhone.getString("phone", "");
        Log.d(TAG, "Телефон абонента: " + numberPhone);
        //number

        //service
        SharedPreferences mService = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        service = mService.getString("service", "");
        Log.d(TAG, "service: " + service);
        //service

        //id_call
        SharedPreferences mID_call = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        id_call = mID_call.getString("id_call", "");
        Log.d(TAG, "id_call: " + id_call);
        //id_call

        //id_support_db
        SharedPreferences mId_support_db = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        id_support_db = mId_support_db.getString("id_support_db", "");
        Log.d(TAG, "id_support_db: " + id_support_db);
        //id_support_db

        //tab_service
        SharedPreferences ip_dds = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        URL_FETCH_SERVICES = ip_dds.getString("tab_service", "");
        Log.d(TAG, "tab_service: " + URL_FETCH_SERVICES);
        //tab_service
    }

    /**
     * Queues one POST and returns at once; Volley delivers the result to the listeners below on
     * the main thread.
     */
    public void getEventObject() {
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_FETCH_SERVICES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Ответ от сервера: " + response);

                        // start_dds and update_dds are set to empty strings as soon as any
                        // successful response arrives, even if its body later fails to parse.
                        storeStartDds("");

                        storeUpdate_dds("");

                        objectModelArrayList = new ArrayList<ServicesModel>();
                        objectModelArrayList.clear();

                        // A new helper is opened for each response and closed in the finally
                        // block.
                        sqlHelper = new DatabaseHelperDds(mContext);
                        db = sqlHelper.getWritableDatabase();
                        db.beginTransaction();

                        // The whole table is deleted inside a transaction that is committed only
                        // after the body has been parsed completely.
                        int clearCount = db.delete("dds",
                                null,
                                null);
                        Log.d(TAG, "deleted rows count = " + clearCount);

                        try {

                            // Expects an object holding a "services" array whose entries each have
                            // id, caption, code, token and dds_service strings. A missing key or a
                            // malformed body throws JSONException.
                            JSONObject obj = new JSONObject(new JSONTokener(response));

                            JSONArray jsonArray = obj.getJSONArray("services");

                            Log.d(TAG, "Сообщение из базы : " + jsonArray);

                            // Each entry becomes one row holding caption, code and token; id and
                            // dds_service are only read, not stored. For a 3-entry array this
                            // inserts 3 rows and later stores size_dds as "3".
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject c = jsonArray.getJSONObject(i);

                                // the id field must be present
                                c.getString("id");

                                String caption = c.getString("caption");
                                Log.d(TAG, "Сообщение из базы: " + caption);

                                String code = c.getString("code");

                                String token = c.getString("token");

                                String dds_service = c.getString("dds_service");
                                Log.d(TAG, "Сообщение из базы: " + dds_service);

                                // подготовим данные для вставки в виде пар: наименование столбца - значение
                                ContentValues cv = new ContentValues();

                                cv.put("caption", caption);
                                cv.put("code", code);
                                cv.put("token", token);

                                // вставляем запись
                                db.insert("dds", null, cv);

                                objectModelArrayList.add(new ServicesModel(caption, code, token));

                                chatSize = objectModelArrayList.size();

                                //record
                                Log.d(TAG, "Количество записей в базе: " + String.valueOf(chatSize));
                            }

                            // Reached only when every entry parsed. On a JSONException the
                            // transaction stays unmarked, so endTransaction rolls back both the
                            // delete and the inserts; the old rows remain and size_dds is
                            // unchanged.
                            db.setTransactionSuccessful();

                            chatSize = objectModelArrayList.size();

                            //store the record count
                            storeSizeDds(String.valueOf(chatSize));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            db.endTransaction();
                            sqlHelper.close();
                        }
                    }
                },

                new Response.ErrorListener() {
                    // Network and HTTP errors are ignored, which leaves the table and preferences
                    // as they were.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {

            // Sends the resource string as the Authorization header on every request.
            @Override
            public Map<String, String> getHeaders() {

                //Creating parameters
                Map<String, String> params = new Hashtable<String, String>();

                //Adding parameters
                params.put("Authorization", setting);

                //returning parameters
                Log.d(TAG, "Запрашиваемые параметры: " + params.keySet());
                return params;
            }

            // Volley form-encodes these pairs into the POST body.
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new Hashtable<String, String>();

                //Adding parameters
                params.put("phone", numberPhone);

                //returning parameters
                Log.d(TAG, "Запрашиваемые параметры: " + params);
                return params;
            }

        };

        // A single shared request queue is used for all calls.
        SharedRequestQueue.get(mContext).add(stringRequest);
    }

    private void storeSizeDds(String size_dds) {
        SharedPreferences mSizeDds = mContext.getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSizeDds.edit();
        editor.putString("size_dds", size_dds);
        Log.e(TAG, "size_dds: " + size_dds);
        editor.apply();
    }

    private void storeStartDds(String start_dds) {
        SharedPreferences mStartDds = mContext.getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mStartDds.edit();
        editor.putString("start_dds", start_dds);
        Log.e(TAG, "start_dds: " + start_dds);
        editor.apply();
    }

    private void storeUpdate_dds(String message) {
        SharedPreferences mUpdate_dds = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mUpdate_dds.edit();
        editor.putString("update_dds", message);
        Log.e(TAG, "update_dds: " + message);
        editor.apply();
    }

    /**
     * Queries the contacts provider by phone number and returns the display name of the first
     * match, or "?" when the cursor is null or empty. The cursor is closed in every case. The
     * query needs the READ_CONTACTS permission.
     */
    @SuppressLint("Range")
    public String getContactDisplayNameByNumber(String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String name = "?";

        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor contactLookup = contentResolver.query(uri, new String[]{ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, null, null, null);

        try {
            if (contactLookup != null && contactLookup.getCount() > 0) {
                contactLookup.moveToNext();
                name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            }
        } finally {
            if (contactLookup != null) {
                contactLookup.close();
            }
        }

        return name;
    }

}
