/*
 * Downloads the list of emergency dispatch services from a server endpoint kept in the
 * "ah_firebase" preferences, and replaces the local ddsEmergency table with it. The constructor
 * reads the subscriber's phone, the endpoint and several other values from the preferences once.
 * getEventObject sends the phone number and an Authorization header. Its response handler first
 * resets the start_dds and update_dds preference values. It then wipes the table, parses the
 * "services" array, inserts each entry and stores the running count back into the preferences. A
 * separate helper resolves a phone number to a name from the device address book.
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
import ru.lormera.sos112ru.wrtc.datadase.DatabaseHelperDdsEmergency;
import ru.lormera.sos112ru.wrtc.services.ServicesModel;
import ru.lormera.sos112ru.wrtc.SharedRequestQueue;

public class ObjectServiceEmergencyDds {
    private final static String TAG = ObjectServiceEmergencyDds.class.getSimpleName();
    private Context mContext;
    private String numberPhone = "";
    private String type = "";
    private String new_message = "";

    private Integer chatSize = 0;
    private ArrayList<ServicesModel> objectModelArrayList;
    DatabaseHelperDdsEmergency sqlHelper;
    SQLiteDatabase db;
    long userId = 0;
    private String service = "";

    private String new_event = "";
    private int unicode = 0x1F514;
    private String code = "";
    private String id_call = "";
    /**
     * Static, so every instance shares it, and each constructor call overwrites it with the same
     * string resource. The request's getHeaders reads it as the Authorization value.
     */
    public static String setting;

    /**
     * Read from the "tab_service_spec" preference. It is an empty string if that key was never
     * written.
     */
    private String  URL_FETCH_SERVICES = "";
    private String id_support_db = "";
    private String envoyUrl = "";


    /**
     * All preference values are copied here once. Later changes to "ah_firebase" are not seen by
     * an existing instance, so create a new one after they change.
     */
    public ObjectServiceEmergencyDds(Context context) {

        this.mContext = context;
        setting = mContext.getResources().getString(R.string.setting);

        this.numberPhone = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("phone", "");
        Log.d(TAG, "Телефон абонента: " + numberPhone);

        this.service = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("service", "");
        Log.d(TAG, "service: " + service);

        this.id_call = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("id_call", "");
        Log.d(TAG, "id_call: " + id_call);


        this.id_support_db = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("id_support_db", "");
        Log.d(TAG, "id_support_db: " + id_support_db);

        this.URL_FETCH_SERVICES = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("tab_service_spec", "");
        Log.d(TAG, "tab_service_spec: " + URL_FETCH_SERVICES);
    }

    /**
     * Returns at once. All database and preference work happens later in the Volley response
     * callback. One request queue is shared by all calls.
     */
    public void getEventObject() {
        StringRequest strReq = new StringRequest(Request.Method.POST, URL_FETCH_SERVICES, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d(TAG, "Ответ от сервера: " + response);
                // Both flags are cleared before parsing, so they end up empty even when the
                // response body cannot be parsed.
                storeStartDds("");
                storeUpdate_dds("");
                objectModelArrayList = new ArrayList<>();
                objectModelArrayList.clear();

                sqlHelper = new DatabaseHelperDdsEmergency(mContext);
                db = sqlHelper.getWritableDatabase();
                db.beginTransaction();

                // удаляем все записи
                int clearCount = db.delete("ddsEmergency", null, null);
                Log.d(TAG, "deleted rows count = " + clearCount);

                try {
                    // Any JSONException from here on stops the loop, and the transaction is
                    // rolled back, so the table keeps its earlier rows.
                    JSONObject intro = new JSONObject(new JSONTokener(response));
                    JSONArray objectArray = intro.getJSONArray("services");
                    Log.d(TAG, "Сообщение из базы : " + objectArray);

                    for (int i = 0; i < objectArray.length(); i++) {
                        JSONObject object_dds = objectArray.getJSONObject(i);

                        // getString throws if "id" is missing or null, which aborts the rest of
                        // the list. The same applies to every key read below, including
                        // dds_service.
                        object_dds.getString("id");
                        String caption = object_dds.getString("caption");

                        Log.d(TAG, "Сообщение из базы: " + caption);

                        String code = object_dds.getString("code");

                        String token = object_dds.getString("token");
                        String dds_service = object_dds.getString("dds_service");
                        Log.d(TAG, "Сообщение из базы: " + dds_service);

                        ContentValues cv = new ContentValues();
                        cv.put("caption", caption);
                        cv.put("code", code);
                        cv.put("token", token);

                        db.insert("ddsEmergency", null, cv);

                        // The list mirrors the inserted rows, so chatSize always equals the number
                        // of rows written in this response.
                        objectModelArrayList.add(new ServicesModel(caption, code, token));
                        chatSize = objectModelArrayList.size();

                        Log.d(TAG, "Количество записей в базе: " + String.valueOf(chatSize));
                    }
                    // Written once the whole list is parsed, so an empty "services" array
                    // stores "0".
                    storeSizeDdsEmergency(String.valueOf(objectModelArrayList.size()));
                    db.setTransactionSuccessful();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                    sqlHelper.close();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("Authorization", setting);
                return params;
            }
            @Override
            protected Map<String, String> getParams() {
                // Sent as a form field. numberPhone defaults to "" rather than null, which
                // Hashtable needs because it rejects null values.
                Map<String, String> params = new Hashtable<String, String>();
                params.put("phone", numberPhone);

                Log.d(TAG, "Запрашиваемые параметры: " + params);
                return params;
            }

        };
        SharedRequestQueue.get(mContext).add(strReq);

    }

    //    Сохраним размер списка подключенных диспетчерских служб
    private void storeSizeDdsEmergency(String size_dds_emergency) {

        // The application context opens the same "ah_firebase" file that the constructor reads.
        // apply() saves to disk asynchronously.
        SharedPreferences mSizeDdsEmergency = mContext.getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSizeDdsEmergency.edit();
        editor.putString("size_dds_emergency", size_dds_emergency);
        Log.e(TAG, "size_dds_emergency: " + size_dds_emergency);
        editor.apply();
    }

    //    Сохраним значение start_dds
    private void storeStartDds(String start_dds) {

        SharedPreferences mStartDds = mContext.getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mStartDds.edit();
        editor.putString("start_dds", start_dds);
        Log.e(TAG, "start_dds: " + start_dds);
        editor.apply();
    }
    //    Сохраним значение update_dds
    private void storeUpdate_dds(String update_dds) {

        // This uses mContext rather than the application context, but the file name and mode are
        // the same, so it writes to the same preferences.
        SharedPreferences mUpdate_dds = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mUpdate_dds.edit();
        editor.putString("update_dds", update_dds);
        Log.e(TAG, "update_dds: " + update_dds);
        editor.apply();
    }


    //    Имя контакта из телефонной книги по номеру
    @SuppressLint("Range")
    public String getContactDisplayNameByNumber(String id_user_contact) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(id_user_contact));
        String name = "?";

        // определим каталог для выполнения запроса
        ContentResolver contentResolver = mContext.getContentResolver();
        // осуществим запрос
        Cursor c = contentResolver.query(uri,
                new String[] { ContactsContract.Data._ID, ContactsContract.PhoneLookup.DISPLAY_NAME },
                null, null, null);

        if (c == null) {
            return name;
        }

        try {
            if (c.getCount() > 0) {
                c.moveToNext();
                name = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
        } finally {
            // The finally block closes the cursor even if getColumnIndex or getString throws.
            c.close();
        }

        return name;
    }
}
