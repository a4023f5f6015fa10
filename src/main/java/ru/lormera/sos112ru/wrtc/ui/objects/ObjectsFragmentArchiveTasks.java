/*
 * Shows the task archive as a list. onCreateView reads the phone number, endpoint URLs and ids
 * from the "ah_firebase" preferences and the activity intent. Each onResume, if a network is up,
 * posts them to the tasks endpoint with Volley. The reply's "tasks" array becomes list rows, while
 * the local "eventArchive" table is emptied through the database handle that onResume opens.
 * Tapping a row writes that item's fields back into the same preferences and opens the archive
 * text screen. onCreateView must run before onResume, because getTasks uses the progress bar, list
 * and text view it finds.
 */
package ru.lormera.sos112ru.wrtc.ui.objects;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseAdapterMessages;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseHelperEventArchive;
import ru.lormera.sos112ru.wrtc.notifications.NotificationUtils;
import ru.lormera.sos112ru.wrtc.text_object.MainTextObjectArchive;
import ru.lormera.sos112ru.wrtc.text_object.ObjectAdapter;
import ru.lormera.sos112ru.wrtc.text_object.ObjectModel;
import ru.lormera.sos112ru.wrtc.SharedRequestQueue;

public class ObjectsFragmentArchiveTasks extends Fragment {

    private static final String TAG = ObjectsFragmentArchiveTasks.class.getSimpleName();
    /**
     * Static, so the endpoint read from the "get_tasks" preference is shared by every instance of
     * this fragment; it is the URL getTasks posts to.
     */
    private static String URL_POST_MESSAGE = "";
    private static String URL_GET_MESSAGE = "";
    private View objectFragmentView;
    private ProgressBar mProgressBar;
    private String numberPhone = "";
    private String regId = "";
    private String anons = "";
    private String reg_no = "";
    /**
     * title, subtitle, type and the other per-task strings here are overwritten for each support
     * or alarm item that getTasks parses, so afterwards they hold the last such item's values;
     * id_call and id_support_db are the exceptions, set in onCreateView and sent by getParams.
     */
    private String title = "";
    private String subtitle = "";
    private String type = "";
    private String id_support_db = "";
    private String lat = "";
    private String lon = "";
    private String message = "";
    private String num_event = "";
    private String num_doclad = "";
    private String id_call = "";
    private String phone = "";
    private String dtime = "";
    private String staff = "";
    private String status = "";
    private String phone_object = "";
    private String address = "";
    private String new_message = "";
    private String user_friend = "";
    private String last_message = "";

    /**
     * Number of support rows in the current list, shown at the end of the action bar title.
     */
    private Integer chatSize = 0;
    private ObjectAdapter adapter;
    private ArrayList<ObjectModel> objectModelArrayList;
    private RecyclerView recyclerView;
    private TextView textView;
    private Toast logToast;
    ProgressDialog pdDialog;
    String URL_RESPONSE = "";
    HttpURLConnection conn;
    URL url = null;
    private String numberPush = "";
    private String password;
    private String service = "";
    private String obj = "";
    long userId = 0;
    private String search = "";
    private ProgressDialog progressDialog;
    private DatabaseAdapterMessages helper;
    private SQLiteDatabase db3;
    /**
     * Opened in onResume and closed on the next onResume or in onDestroy; db is the handle
     * getTasks deletes through, so it must be open before a reply arrives.
     */
    DatabaseHelperEventArchive sqlHelper;
    SQLiteDatabase db;
    /**
     * Value of the R.string.setting resource, sent as the Authorization header of every tasks
     * request.
     */
    private String setting = "";

    /**
     * Before inflating, the font scale is forced to 1.15 and the matching metrics are pushed into
     * the base context's resources, so text in the inflated layout is drawn 15% larger than at
     * scale 1.
     */
    public View onCreateView(@NonNull LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = 1.15f;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = requireActivity().getWindowManager();
        wm.getDefaultDisplay().getMetrics(metrics);
        // scaledDensity is fontScale times density; on a screen with density 2.0 that gives 1.15 ×
        // 2.0 = 2.3 pixels per sp.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        // densityDpi takes the horizontal physical dpi, cut to an int: an xdpi of 403.4 becomes
        // 403.
        configuration.densityDpi = (int) getResources().getDisplayMetrics().xdpi;
        requireActivity().getBaseContext().getResources().updateConfiguration(configuration, metrics);
        objectFragmentView = layoutinflater.inflate(R.layout.fragment_notifications_archive, viewgroup, false);
        setHasOptionsMenu(true);
        setting = getResources().getString(R.string.setting);
        // Every stored value comes from the "ah_firebase" preferences, with "" when a key is
        // absent; the two URL keys below decide where getTasks posts.
        numberPhone = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("phone", "");
        Log.d(TAG, "Телефон абонента: " + numberPhone);
        numberPush = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("numberPush", "");
        Log.d(TAG, "Номер уведомления: " + numberPush);
        password = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("SmsResult", "");
        // Only whether a value is stored is logged, not the value itself.
        Log.d(TAG, "password loaded: " + !password.isEmpty());
        service = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("service", "");
        Log.d(TAG, "service: " + service);
        obj = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("obj", "");
        Log.d(TAG, "obj: " + obj);
        id_support_db = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("id_support_db", "");
        Log.d(TAG, "id_support_db: " + id_support_db);
        URL_POST_MESSAGE = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("get_tasks", "");
        Log.d(TAG, "URL_POST_MESSAGE: " + URL_POST_MESSAGE);
        URL_GET_MESSAGE = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("support_additinfo", "");
        Log.d(TAG, "URL_GET_MESSAGE: " + URL_GET_MESSAGE);
        Intent intent = requireActivity().getIntent();
        // getStringExtra returns null when the extra is absent, and getParams puts search and
        // id_call into a Hashtable, which throws NullPointerException on a null value, so both
        // extras must be present when a request is sent.
        search = intent.getStringExtra("search");
        Log.d(TAG, "search: " + search);
        id_call = intent.getStringExtra("id_call");
        Log.d(TAG, "id_call: " + id_call);
        textView = (TextView) objectFragmentView.findViewById(R.id.text);
        textView.setText("Здесь список архивных заданий на которые вы подписаны.");
        // The empty-list message stays hidden until a reply lists no support items.
        textView.setVisibility(View.INVISIBLE);
        recyclerView = (RecyclerView) objectFragmentView.findViewById(R.id.list);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(requireActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        DividerItemDecoration decor = new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decor);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // getTasks shows this bar and hides it only when a reply arrives while the fragment is
        // attached.
        mProgressBar = (ProgressBar) objectFragmentView.findViewById(R.id.progressbar);
        return objectFragmentView;
    }
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // The archive database is reopened on every resume, because getTasks clears its table
        // through this handle. The previous helper is closed first.
        if (sqlHelper != null) {
            sqlHelper.close();
        }
        sqlHelper = new DatabaseHelperEventArchive(requireActivity());
        db = sqlHelper.getWritableDatabase();

        // runOnUiThread runs the block at once when called on the main thread, as onResume is.
        // Without a network no request is sent, and the list keeps what it showed before.
        requireActivity().runOnUiThread(() -> {
            if (NetworkManager.isNetworkAvailable(requireActivity())) {
                getTasks();
            }

        });

    }
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }
    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // The search value is cleared both in the field and in the preferences, then the archive
        // database helper is closed.
        search = "";
        storeSearch(search);
        if (sqlHelper != null) {
            sqlHelper.close();
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");

    }
    public void getTasks() {
        // The error listener only shows a toast, so after a failed request the bar stays visible.
        mProgressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                URL_POST_MESSAGE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Ответ от сервера: " + response);
                // A reply that comes after the user left the screen is dropped.
                if (!isAdded()) {
                    return;
                }
                mProgressBar.setVisibility(View.INVISIBLE);
                objectModelArrayList = new ArrayList<ObjectModel>();
                objectModelArrayList.clear();
                // Every row of the eventArchive table is deleted on each reply, before parsing, so
                // the table ends up empty even if the JSON below fails to parse.
                int clearCount = db.delete("eventArchive", null, null);
                Log.d(TAG, "deleted rows count = " + clearCount);
                try {
                    //convert string to json array object
                    JSONObject jsonObject = new JSONObject(response);
                    // getJSONArray throws when "tasks" is missing; the catch then skips the
                    // adapter and title updates, leaving the previous list on screen.
                    JSONArray jsonArray = jsonObject.getJSONArray("tasks");
                    //traversing through all the objects
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject notificationObj = jsonArray.getJSONObject(i);
                        type = notificationObj.getString("type");//тип уведомления
                        Log.d(TAG, "Сообщение из базы type: " + type);
                        // Items of other types are skipped. Support and alarm items must carry
                        // every key read below, since getString throws JSONException on a missing
                        // key and that ends the whole loop.
                        if (type.equals("support") || type.equals("alarm")) {
                            num_event = notificationObj.getString("num_event");//номер события
                            Log.d(TAG, "Сообщение из базы num_event: " + num_event);
                            num_doclad = notificationObj.getString("num_doclad");//номер доклада
                            Log.d(TAG, "Сообщение из базы num_doclad: " + num_doclad);
                            // A local that hides the id_call field, so getParams keeps sending the
                            // id taken from the intent.
                            String id_call = notificationObj.getString("id_call");//id звонка
                            Log.d(TAG, "Сообщение из базы id_call: " + id_call);
                            phone = notificationObj.getString("phone");//номер телефона
                            Log.d(TAG, "Сообщение из базы phone: " + phone);
                            user_friend = notificationObj.getString("user_friend");
                            Log.d(TAG, "Сообщение из базы user_friend: " + user_friend);
                            phone_object = notificationObj.getString("phone_object");
                            Log.d(TAG, "Сообщение из базы phone_object: " + phone_object);
                            address = notificationObj.getString("address");//адрес объекта
                            Log.d(TAG, "Сообщение из базы address: " + address);
                            title = notificationObj.getString("title");
                            Log.d(TAG, "Сообщение из базы title: " + title);
                            subtitle = notificationObj.getString("subtitle");
                            Log.d(TAG, "Сообщение из базы subtitle: " + subtitle);
                            anons = notificationObj.getString("anons");
                            Log.d(TAG, "Сообщение из базы anons: " + anons);
                            message = notificationObj.getString("message");
                            Log.d(TAG, "Сообщение из базы message: " + message);
                            lat = notificationObj.getString("lat");
                            Log.d(TAG, "Сообщение из базы lat: " + lat);
                            lon = notificationObj.getString("lon");
                            Log.d(TAG, "Сообщение из базы lon: " + lon);
                            // A local, so the id_support_db field that getParams sends keeps the
                            // stored preference.
                            String id_support_db = notificationObj.getString("id_support_db");
                            Log.d(TAG, "Сообщение из базы id_support_db: " + id_support_db);
                            dtime = notificationObj.getString("dtime");
                            Log.d(TAG, "Сообщение из базы dtime: " + dtime);
                            new_message = notificationObj.getString("new");
                            Log.d(TAG, "Сообщение из базы new_message: " + new_message);
                            reg_no = notificationObj.getString("reg_no");
                            Log.d(TAG, "Сообщение из базы reg_no: " + reg_no);
                            staff = notificationObj.getString("staff");
                            Log.d(TAG, "Сообщение из базы staff: " + staff);
                            status = notificationObj.getString("status");
                            Log.d(TAG, "Сообщение из базы status: " + status);
                            last_message = notificationObj.getString("last_message");
                            Log.d(TAG, "Сообщение из базы last_message: " + last_message);
                            String text = notificationObj.getString("text");
                            Log.d(TAG, "Сообщение из базы text: " + text);

                            // Only support items become rows; alarm items are read but not listed.
                            // Example: types support, alarm, support give two rows and a chatSize
                            // of 2.
                            if (type.equals("support")) {
                                objectModelArrayList.add(new ObjectModel("", title, anons, dtime, staff, status, num_doclad, id_call, lat, lon, phone_object, id_support_db, new_message, type, address, reg_no, subtitle, message, num_event, phone, user_friend, text, R.mipmap.ic_object_event));
                                chatSize = objectModelArrayList.size();
                                Log.d(TAG, "Количество записей в базе: " + chatSize);
                            }
                        }
                    }
                    // Runs when a row is tapped: it clears the app's notifications, writes the
                    // row's fields into "ah_firebase", empties the stored push number, then opens
                    // MainTextObjectArchive with the message text, only for support rows.
                    ObjectAdapter.OnStateClickListener onStateClickListener = (state, position) -> {
                        NotificationUtils.clearNotifications(requireActivity());
                        String event = state.getNum_doclad();
                        String new_message = state.getNew_message();
                        String id_call = state.getId_call();
                        String num_doclad = state.getNum_doclad();
                        String type = state.getType();
                        String message = state.getMessage();
                        String lat = state.getLat();
                        String lon = state.getLon();
                        String address = state.getAddress();
                        String phone_object = state.getPhone_object();
                        String id_support_db = state.getId_support_db();
                        String reg_no = state.getReg_no();
                        storeNew_message(new_message);
                        storeType(type);
                        storeIdCall(id_call);
                        storeNumDoclad(num_doclad);
                        storeAddress(address);
                        // num_doclad is written under the same key twice, here and by
                        // storeNumDoclad above, both times with the row's num_doclad.
                        storeNotificationNumDoclad(event);
                        storePhoneObject(phone_object);
                        storeId_support_db(id_support_db);
                        storeReg_no(reg_no);
                        String numberPush = "";
                        storeNotificationNumberPush(numberPush);
                        // An alarm row, or a row of any other type, starts no activity.
                        if (!(type.equals("alarm"))) {
                            if ((type.equals("support"))) {
                                Intent intent = new Intent(requireActivity(), MainTextObjectArchive.class);
                                intent.putExtra("message_event", message);
                                startActivity(intent);
                            }
                        }
                    };
                    // The adapter is attached only when this reply listed support items.
                    if (!objectModelArrayList.isEmpty()) {
                        adapter = new ObjectAdapter(requireActivity(), objectModelArrayList, onStateClickListener);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle("Архив заданий  " + String.valueOf(chatSize));
                    } else {
                        textView.setVisibility(View.VISIBLE);
                        ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle("Архив заданий  " + String.valueOf(chatSize));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error that comes after the user left the screen shows no toast.
                if (isAdded()) {
                    Toast.makeText(getActivity(), "СЕРВИС НЕ ДОСТУПЕН", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new Hashtable<String, String>();
                // Authorization carries the R.string.setting value read in onCreateView.
                params.put("Authorization", setting);
                return params;
            }
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the POST body, so it sends the field values
                // current at that moment: phone and id_support_db from the preferences, search and
                // id_call from the intent.
                Map<String, String> params = new Hashtable<String, String>();
                params.put("phone", numberPhone);
                params.put("type", search);
                params.put("id_call", id_call);
                params.put("id_support_db", id_support_db);
                Log.d(TAG, "Запрашиваемые параметры: " + params);
                return params;
            }
        };
        // One Volley queue, bound to the application context, is created once and shared.
        SharedRequestQueue.get(requireActivity()).add(stringRequest);

    }
    /**
     * Each store method writes one key into the "ah_firebase" preferences; apply updates the
     * in-memory values at once and writes to disk in the background, so a later read in the same
     * process already sees the new value.
     */
    private void storeNotificationNumDoclad(String num_doclad) {
        SharedPreferences mNumber = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNumber.edit();
        editor.putString("num_doclad", num_doclad);
        Log.e(TAG, "Сохранили num_doclad: " + num_doclad);
        editor.apply();
    }
    private void storePhoneObject(String phone_object) {
        SharedPreferences mNumber = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNumber.edit();
        editor.putString("phone_object", phone_object);
        Log.e(TAG, "phone_object: " + phone_object);
        editor.apply();
    }
    private void storeNew_message(String new_message) {
        SharedPreferences mNumber = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNumber.edit();
        editor.putString("new_message", new_message);
        Log.e(TAG, "new_message: " + new_message);
        editor.apply();
    }
    private void storeAddress(String address) {
        SharedPreferences mNumber = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNumber.edit();
        editor.putString("address", address);
        Log.e(TAG, "address: " + address);
        editor.apply();
    }
    private void storeId_support_db(String id_support_db) {
        SharedPreferences mNumber = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNumber.edit();
        editor.putString("id_support_db", id_support_db);
        Log.e(TAG, "id_support_db: " + id_support_db);
        editor.apply();
    }
    private void storeReg_no(String reg_no) {
        SharedPreferences mNumber = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNumber.edit();
        editor.putString("reg_no", reg_no);
        Log.e(TAG, "reg_no: " + reg_no);
        editor.apply();
    }
    private void storeIdCall(String id_call) {
        SharedPreferences mNumber = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNumber.edit();
        editor.putString("id_call", id_call);
        Log.e(TAG, "id_call: " + id_call);
        editor.apply();
    }
    private void storeType(String type) {
        SharedPreferences mNumber = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNumber.edit();
        editor.putString("type", type);
        Log.e(TAG, "type: " + type);
        editor.apply();
    }
    /**
     * Writes the same num_doclad key as storeNotificationNumDoclad.
     */
    private void storeNumDoclad(String num_doclad) {
        SharedPreferences mNumber = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNumber.edit();
        editor.putString("num_doclad", num_doclad);
        Log.e(TAG, "num_doclad: " + num_doclad);
        editor.apply();
    }
    private void storeNotificationNumberPush(String numberPush) {
        // Uses the application context but names the same "ah_firebase" file, so it updates the
        // same preferences as the other store methods.
        SharedPreferences number = requireActivity().getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = number.edit();
        editor.putString("numberPush", numberPush);
        Log.e(TAG, "numberPush: " + numberPush);
        editor.apply();
    }
    /**
     * Called from onDestroy with an empty string.
     */
    private void storeSearch(String search) {
        SharedPreferences mNumber = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNumber.edit();
        editor.putString("search", search);
        Log.e(TAG, "search: " + search);
        editor.apply();
    }
    public static class NetworkManager {
        public static boolean isNetworkAvailable(Context context) {
            // getActiveNetworkInfo returns null when there is no default network, which counts as
            // unavailable, as does a network that exists but is not connected.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
    }
    /**
     * Range is suppressed because getColumnIndex can return -1 when a column is absent.
     */
    @SuppressLint("Range")
    public String getContactDisplayNameByNumber(String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String name = "?";
        ContentResolver contentResolver = requireActivity().getContentResolver();
        Cursor contactLookup = contentResolver.query(uri, new String[]
                {
                        BaseColumns._ID,
                        ContactsContract.PhoneLookup.DISPLAY_NAME
                }, null, null, null);
        try {
            if (contactLookup != null && contactLookup.getCount() > 0) {
                // Only the first matching contact is used when several share the number.
                contactLookup.moveToNext();
                name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            }
        } finally {
            // The cursor is closed in finally, so it is released even if reading the name throws.
            if (contactLookup != null) {
                contactLookup.close();
            }
        }
        return name;
    }
}
