/*
 * Shows a searchable list of notification records kept in a local SQLite table named "termo".
 * getEvent POSTs to a URL read from the "ah_firebase" preferences, empties the table, stores each
 * "termo" entry of the JSON reply and then calls getTermo. getTermo reads the table back into
 * ObjectModel rows for the RecyclerView. onResume chooses between fetching and only reading the
 * table, using flags loaded in onCreateView, and the db it opens must exist before either method
 * runs. Tapping a row copies its fields into the same preferences, clears its new-marker in the
 * table and, for "termo" rows, opens MainTextObjectTermo.
 */
package ru.lormera.sos112ru.wrtc.ui.objects;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseHelperTermo;
import ru.lormera.sos112ru.wrtc.notifications.NotificationUtils;
import ru.lormera.sos112ru.wrtc.notifications.PushNotificationObject;
import ru.lormera.sos112ru.wrtc.text_object.MainTextObjectTermo;
import ru.lormera.sos112ru.wrtc.text_object.ObjectAdapter;
import ru.lormera.sos112ru.wrtc.text_object.ObjectModel;
import ru.lormera.sos112ru.wrtc.SharedRequestQueue;

/**
 * Volley delivers responses on the main thread, so the response callback, getTermo, the click
 * listener and the search filter all run there and share the mutable fields below without locking.
 */
public class Sys112FragmentTermo extends Fragment {
    private static final String TAG = Sys112FragmentTermo.class.getSimpleName();
    /**
     * Static, so it is shared by all instances; onCreateView fills it from the "tab_termo"
     * preference and getEvent posts to it.
     */
    private static String URL_GET_TERMO = "";
    /**
     * Loaded from a string resource in onCreateView and sent unchanged as the Authorization header
     * value of every getEvent request.
     */
    public static String setting;
    private View objectFragmentView;
    private TextView textView;

    private ProgressDialog progressDialog;
    /**
     * Replaced with a new list at the start of every getEvent response and every getTermo call;
     * filter searches this in-memory list, never the database. Starts empty, because the search
     * view can call filter before the first reply.
     */
    private ArrayList<ObjectModel> objectModelArrayList = new ArrayList<>();
    private ObjectAdapter adapter;
    private PushNotificationObject pushNotificationObject;

    private String numberPhone = "";
    private String regId = "";

    /**
     * Scratch fields. getEvent overwrites them for each JSON object and getTermo for each cursor
     * row, so after a loop they hold the last record's values; getTermo later reads anons and type
     * in that state to pick which view to show.
     */
    private String anons = "";
    private String reg_no = "";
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
    private String region = "";
    private String address = "";
    private String user_friend = "";
    private String phone_object = "";
    private String new_message = "";
    private String last_message = "";
    private ProgressBar mProgressBar;
    String URL_RESPONSE = "";
    private String numberPush = "";
    /**
     * Starts at 0, and getEvent inserts a parsed row only while it is 0.
     */
    long userId = 0;
    /**
     * Holds the list size after the most recent row added by getTermo.
     */
    private Integer chatSize = 0;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView recyclerView;
    private String service = "";
    /**
     * Read once from preferences in onCreateView; in onResume the value "1" allows a fetch, and an
     * empty value shows only stored rows. getEvent clears the stored preference, not this field.
     */
    private String start_termo = "";
    private String update_sys112 = "";
    private String update_termo = "";
    private String new_sys112_update = "";
    /**
     * getEvent inserts parsed rows only while this is "1"; onRefresh and every fetching branch of
     * onResume set it to "1" before calling getEvent.
     */
    private String new_sys112 = "";
    private Toast logToast;
    private String password;
    private String LastPushNotifications = "";
    /**
     * Copy of the "new_message" preference. getTermo lists a "sys112" row only when its num_doclad
     * equals this value, and a row tap clears both the field and the preference.
     */
    private String new_msg = "";
    /**
     * The helper and the writable db are created in onResume and are used by getEvent, getTermo
     * and the click listener, so none of them can run before the first onResume.
     */
    DatabaseHelperTermo sqlHelper;
    /**
     * Value written to the new_message column for each parsed row: either the marker made from
     * unicode or the entry's empty "new" value.
     */
    private String code = "";
    /**
     * Code point turned into a string by getEmojiByUnicode; it is above 0xFFFF, so the resulting
     * string is a surrogate pair of two chars.
     */
    private int unicode = 0x1F514;

    SQLiteDatabase db;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Forces a 1.15 font scale on the activity's base resources. scaledDensity becomes 1.15 ×
        // density, so sp sizes grow by 15% (density 2.0 gives 2.3), and densityDpi is replaced by
        // the horizontal physical dpi truncated to an int.
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) 1.15;
        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        configuration.densityDpi = (int) getResources().getDisplayMetrics().xdpi;
        requireActivity().getBaseContext().getResources().updateConfiguration(configuration, metrics);

        // setHasOptionsMenu is needed for onCreateOptionsMenu, and with it the search field, to be
        // called.
        objectFragmentView = inflater.inflate(R.layout.fragment_notifications, container, false);
        setting = getResources().getString(R.string.setting);
        setHasOptionsMenu(true);

        // Every preference in this class lives in the single "ah_firebase" file. The values are
        // copied into fields only here, so later writes, such as getTermo clearing the flags,
        // reach onResume only after the view is created again.
        SharedPreferences mName = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        numberPhone = mName.getString("phone", "");
        Log.d(TAG, "Телефон абонента: " + numberPhone);

        SharedPreferences mNewSys112 = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        new_sys112 = mNewSys112.getString("new_sys112", "");
        Log.d(TAG, "new_sys112: " + new_sys112);

        SharedPreferences mNewUpdateTermo = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        update_termo = mNewUpdateTermo.getString("update_termo", "");
        Log.d(TAG, "update_termo: " + update_termo);

        SharedPreferences mUpdateSys112New = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        new_sys112_update = mUpdateSys112New.getString("new_sys112_update", "");
        Log.d(TAG, "new_sys112_update: " + new_sys112_update);

        SharedPreferences mStartTermo = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        start_termo = mStartTermo.getString("start_termo", "");
        Log.d(TAG, "start_termo: " + start_termo);

        SharedPreferences msg_number = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        new_msg = msg_number.getString("new_message", "");
        Log.d(TAG, "new_msg: " + new_msg);

        SharedPreferences mRegion = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        region = mRegion.getString("region", "");
        Log.d(TAG, "Регион: " + region);

        SharedPreferences mService = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        service = mService.getString("service", "");
        Log.d(TAG, "service: " + service);

        SharedPreferences mUrlApi = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        // The endpoint is not built into the class; whatever the "tab_termo" preference holds is
        // the POST target.
        URL_GET_TERMO = mUrlApi.getString("tab_termo", "");
        Log.d(TAG, "URL_GET_TERMO: "+ URL_GET_TERMO);

        SharedPreferences LastPush = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        LastPushNotifications = LastPush.getString("getLastPushNotifications", "");
        Log.d(TAG, "getLastPushNotifications: "+LastPushNotifications);

        textView = objectFragmentView.findViewById(R.id.text);

        // The placeholder text starts hidden; getTermo makes it visible when its final check does
        // not pick the termo list.
        textView.setText("Здесь будут Важные сообщения от \nСлужбы 112");
        textView.setVisibility(View.INVISIBLE);

        mSwipeRefreshLayout = objectFragmentView.findViewById(R.id.chat_swipe_refresh);
        // Pull-to-refresh sets new_sys112 to "1" so the reply's rows are inserted, then fetches
        // only when a network is connected and service is "1".
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //Вызываем данные для обновления
                new_sys112 = "1";
                // The request is asynchronous, so the spinner is stopped right away, not when the
                // reply arrives; the list changes later when getEvent's callback calls getTermo.
                if(NetworkManager.isNetworkAvailable(requireActivity()) && service.equals("1")) {
                    getEvent();
                }

                // убираем отображение кружка обновления
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        // Linear layout, vertical dividers and the default animator are set up here, but no
        // adapter is attached yet; getTermo attaches a new adapter on every call.
        recyclerView = objectFragmentView.findViewById(R.id.list);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(requireActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);

        DividerItemDecoration decor = new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decor);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // progress bar
        mProgressBar = objectFragmentView.findViewById(R.id.progressbar);

        return objectFragmentView;
    }
    /**
     * This and the following lifecycle overrides up to onDetach only call super and log the step.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // A new helper and writable database are obtained on every resume, before the branch below
        // that may use db. The previous helper is closed first.
        if (sqlHelper != null) {
            sqlHelper.close();
        }
        sqlHelper = new DatabaseHelperTermo(requireActivity());
        db = sqlHelper.getWritableDatabase();

        // onResume already runs on the main thread, so runOnUiThread executes this block
        // immediately, not later.
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Branches are tried in order and the first match wins. The first needs a
                // connection, service "1" and new_sys112 "1", and it uses
                // Sys112Fragment.NetworkManager instead of the nested one. The second needs a
                // connection, service "1" and start_termo "1". The third needs only a connection
                // and update_termo equal to "update_termo". The last, with no network check, shows
                // stored rows when start_termo is empty. Example: offline with start_termo "1"
                // matches no branch, so the list is not loaded.
                if (Sys112Fragment.NetworkManager.isNetworkAvailable(requireActivity()) && service.equals("1") && new_sys112.equals("1")) {
                    new_sys112 = "1";
                    getEvent();
                } else if (NetworkManager.isNetworkAvailable(requireActivity()) && service.equals("1") && start_termo.equals("1")) {
                    new_sys112 = "1";
                    getEvent();
                } else if (NetworkManager.isNetworkAvailable(requireActivity()) && update_termo.equals("update_termo")) {
                    new_sys112 = "1";
                    Log.d(TAG, "start_termo: " + start_termo);
                    getEvent();
                } else if (start_termo.isEmpty()) {
                    getTermo();
                    Log.d(TAG, "start_termo: " + start_termo);
                }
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
        if (sqlHelper != null) {
            sqlHelper.close();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
    }

    /**
     * Character.toChars returns one char for code points up to 0xFFFF and a surrogate pair above
     * it, so the result is a valid one- or two-char string.
     */
    public String getEmojiByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Both submitting the query and every keystroke run filter, so the list narrows as the
        // user types.
        inflater.inflate(R.menu.search_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.actionSearch);

        final SearchView searchView = (SearchView) menuItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                filter(s);
                // Returning false leaves the default SearchView handling in place after filtering.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                filter(s);
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);

    }

    /**
     * Case-insensitive substring match against subtitle, anons and staff, lowercased with the
     * default locale. An empty query matches every row, because contains("") is true. When nothing
     * matches, only a toast is shown and the adapter keeps whatever list it showed before.
     */
    private void filter(String text) {
        ArrayList<ObjectModel> filteredlist = new ArrayList<>();

        for (ObjectModel item : objectModelArrayList) {
            if (item.getSubtitle().toLowerCase().contains(text.toLowerCase()) || item.getAnons().toLowerCase().contains(text.toLowerCase()) || item.getStaff().toLowerCase().contains(text.toLowerCase())) {
                filteredlist.add(item);
            }
        }
        if (filteredlist.isEmpty()) {
            Toast.makeText(getActivity(), "Данные не найдены..", Toast.LENGTH_SHORT).show();
        } else {
            adapter.filterList(filteredlist);
        }
    }

    /**
     * Sends a form POST with region, support "alert" and the subscriber phone, plus the
     * Authorization header. On a reply it clears the stored start_termo, empties the termo table
     * once the reply holds a "notifications" array, inserts each "termo" entry and always ends
     * with getTermo, even after a parse error. On a network error nothing happens: the table and
     * the list stay as they were.
     */
    public void getEvent() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_GET_TERMO,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        String idSupportDbKey = "id_support_db";
                        Log.d(TAG, "Ответ от сервера: " + response);
                        // A reply that comes after the user left the screen is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        // Only the stored preference is cleared; the start_termo field of this
                        // instance keeps its value.
                        storeStartTermo("");
                        // The list is replaced, and the whole termo table is emptied once the
                        // reply holds a "notifications" array. If parsing then fails, only the
                        // rows inserted before the failure remain.
                        objectModelArrayList = new ArrayList<>();
                        objectModelArrayList.clear();
                        Log.d(TAG, "Сообщение из базы: " + response);

                        String titleKey = "title";
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            // The reply must be an object holding a "notifications" array. Without
                            // it a JSONException is thrown and caught below, and getTermo then
                            // reads the stored table as it was.
                            JSONArray jsonArray = jsonObject.getJSONArray("notifications");

                            // удаляем все записи
                            int clearCount = db.delete("termo", null, null);
                            Log.d(TAG, "deleted rows count = " + clearCount);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                Log.d(TAG, "Сообщение из базы: " + object);

                                type = object.getString("type");
                                Log.d(TAG, "Сообщение из базы type: " + type);

                                // Only entries of type "termo" are stored. Other entries are
                                // skipped, but the type field still keeps the last entry's value.
                                if (type.equals("termo")) {

                                    // When "new" is non-empty, code becomes the marker string
                                    // built from unicode; otherwise code takes the empty "new"
                                    // value itself. Example: "new":"1" stores the two-char marker,
                                    // while "new":"" stores "". The click listener later treats a
                                    // non-empty value as not yet opened.
                                    if(!object.getString("new").isEmpty()){
                                       code = getEmojiByUnicode(unicode);

                                       Log.d(TAG, "code: " + code);
                                    } else {
                                        code = object.getString("new");
                                    }

                                    // getString throws when a key is missing, which ends the whole
                                    // loop at the catch. Entries after the faulty one are not
                                    // inserted either.
                                    num_event = object.getString("num_event");
                                    Log.d(TAG, "Сообщение из базы num_event: " + num_event);

                                    num_doclad = object.getString("num_doclad");
                                    Log.d(TAG, "Сообщение из базы num_doclad: " + num_doclad);

                                    id_call = object.getString("id_call");
                                    Log.d(TAG, "Сообщение из базы id_call: " + id_call);

                                    phone = object.getString("phone");
                                    Log.d(TAG, "Сообщение из базы phone: " + phone);

                                    user_friend = object.getString("user_friend");
                                    Log.d(TAG, "Сообщение из базы user_friend: " + user_friend);

                                    phone_object = object.getString("phone_object");
                                    Log.d(TAG, "Сообщение из базы phone_object: " + phone_object);

                                    address = object.getString("address");
                                    Log.d(TAG, "Сообщение из базы address: " + address);

                                    title = object.getString(titleKey);
                                    Log.d(TAG, "Сообщение из базы title: " + title);

                                    subtitle = object.getString("subtitle");
                                    Log.d(TAG, "Сообщение из базы subtitle: " + subtitle);

                                    anons = object.getString("anons");
                                    Log.d(TAG, "Сообщение из базы anons: " + anons);

                                    message = object.getString("message");
                                    Log.d(TAG, "Сообщение из базы message: " + message);

                                    lat = object.getString("lat");
                                    Log.d(TAG, "Сообщение из базы lat: " + lat);

                                    lon = object.getString("lon");
                                    Log.d(TAG, "Сообщение из базы lon: " + lon);

                                    id_support_db = object.getString(idSupportDbKey);
                                    Log.d(TAG, "Сообщение из базы id_support_db: " + id_support_db);

                                    dtime = object.getString("dtime");
                                    Log.d(TAG, "Сообщение из базы dtime: " + dtime);

                                    new_message = object.getString("new");
                                    Log.d(TAG, "Сообщение из базы new_message: " + new_message);

                                    reg_no = object.getString("reg_no");
                                    Log.d(TAG, "Сообщение из базы reg_no: " + reg_no);

                                    staff = object.getString("staff");
                                    Log.d(TAG, "Сообщение из базы staff: " + staff);

                                    status = object.getString("status");
                                    Log.d(TAG, "Сообщение из базы status: " + status);

                                    last_message = object.getString("last_message");
                                    Log.d(TAG, "Сообщение из базы status: " + last_message);

                                    String text = object.getString("text");
                                    Log.d(TAG, "Сообщение из базы text: " + text);

                                    // Column names must match the termo table; getTermo reads the
                                    // same columns back by index. The new_message column gets
                                    // code, not the raw "new" value.
                                    ContentValues cv = new ContentValues();
                                    cv.put(titleKey, title);
                                    cv.put("anons", anons);
                                    cv.put("data_time", dtime);
                                    cv.put("staff", staff);
                                    cv.put("status", status);
                                    cv.put("num_doclad", num_doclad);
                                    cv.put("id_call", id_call);
                                    cv.put("lat", lat);
                                    cv.put("lon", lon);
                                    cv.put("phone_object", phone_object);
                                    cv.put(idSupportDbKey, id_support_db);
                                    cv.put("new_message", code);
                                    cv.put("type", type);
                                    cv.put("address", address);
                                    cv.put("reg_no", reg_no);
                                    cv.put("subtitle", subtitle);
                                    cv.put("message", message);
                                    cv.put("num_event", num_event);
                                    cv.put("phone", phone);
                                    cv.put("user_friend", user_friend);
                                    cv.put("text", text);

                                    // Rows are written only while new_sys112 is "1" and userId is
                                    // 0; otherwise the table stays empty after the delete above.
                                    if(new_sys112.equals("1")) {
                                        if(userId == 0) {
                                            db.insert("termo", null, cv);
                                            Log.d(TAG, "Запись в БД: " + new_sys112 + userId);
                                    }
                                  }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after a successful parse and after a JSONException alike, so the
                        // list always mirrors the table as it now stands.
                        getTermo();
                    }
                },
                new Response.ErrorListener() {
                    // Failures are ignored: no message is shown and getTermo is not called.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new Hashtable<>();
                // The Authorization header carries the resource string loaded into setting in
                // onCreateView.
                params.put("Authorization", setting);

                Log.d(TAG, "Запрашиваемые параметры: " + params.keySet());
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields of the POST body; support is always "alert".
                Map<String, String> params = new Hashtable<>();
                params.put("region", region);
                params.put("support", "alert");
                params.put("phone", numberPhone);

                Log.d(TAG, "Запрашиваемые параметры: " + params);
                return params;
            }
        };
        // One request queue, bound to the application context, is created once and shared.
        SharedRequestQueue.get(requireActivity()).add(stringRequest);

    }

    /**
     * Rebuilds the list from the termo table. It first clears the stored refresh flags and writes
     * the row count to "size_termo", then maps each row to an ObjectModel, attaches a new adapter
     * with a click listener, and shows or hides the placeholder text.
     */
    @SuppressLint("Range")
    public void getTermo() {

        objectModelArrayList = new ArrayList<>();
        objectModelArrayList.clear();
        // "size_termo" is first written as "0" and then as the real count. The four flag
        // preferences are cleared in storage only, and the fields read in onCreateView keep their
        // values.
        storeSizeTermo(String.valueOf(0));
        storeNew_sys112("");
        storeNew_sys112_update("");
        storeUpdate_sys112("");
        storeUpdate_termo("");


        // Columns are read by position (0 to 21), so this code depends on the column order of the
        // termo table. Column 0 is the Id used later in the "id = ?" update.
        Cursor cursor = db.rawQuery("select * from termo", null);

        int count = cursor.getCount();
        Log.d(TAG, "Сообщение из базы count: " + count);

        storeSizeTermo(String.valueOf(count));

        try {
            while (cursor.moveToNext()) {

                String Id = cursor.getString(0);
                Log.d(TAG, "Сообщение из базы Id: " + Id);

                String Title = cursor.getString(1);
                Log.d(TAG, "Сообщение из базы Title: " + Title);

                anons = cursor.getString(2);
                Log.d(TAG, "Сообщение из базы anons: " + anons);

                String Data_Time = cursor.getString(3);
                Log.d(TAG, "Сообщение из базы Data_Time: " + Data_Time);

                String Staff = cursor.getString(4);
                Log.d(TAG, "Сообщение из базы Staff: " + Staff);

                String Status = cursor.getString(5);
                Log.d(TAG, "Сообщение из базы Status: " + Status);

                num_doclad = cursor.getString(6);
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

                type = cursor.getString(13);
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

                // Rows with empty anons are skipped. A "sys112" row is listed only when its
                // num_doclad equals new_msg, and then with "Открыть" in place of the stored marker
                // and the sys112 icon. A "termo" row keeps its stored marker and the fire icon.
                // Any other type is dropped.
                if (!anons.isEmpty()) {

                    if (type.equals("sys112") && new_msg.equals(num_doclad)) {
                        objectModelArrayList.add(new ObjectModel(Id, Title, anons, Data_Time, Staff, Status, num_doclad, Id_Call, Lat, Lon, Phone_object, Id_Support_db, "Открыть", type, Address, Reg_no, Subtitle, Message, Num_event, Phone, User_Friend, text, R.mipmap.ic_sys112_event));
                    } else if (type.equals("termo")) {
                        objectModelArrayList.add(new ObjectModel(Id, Title, anons, Data_Time, Staff, Status, num_doclad, Id_Call, Lat, Lon, Phone_object, Id_Support_db, New_Message, type, Address, Reg_no, Subtitle, Message, Num_event, Phone, User_Friend, text, R.mipmap.ic_fire));
                    }
                    chatSize = objectModelArrayList.size();
                    Log.d(TAG, "Количество записей в базе: " + chatSize);

                    if (chatSize != null) {
                        try {
                            throw new NullPointerException("Данные существуют");
                        } catch (NullPointerException ignored) {
                        }
                    }

                }
            }

            // On tap the row's fields are copied into preferences for the next screen, and new_msg
            // is cleared both here and in storage. If the row still carries a marker, the table
            // row is rewritten with an empty new_message and a push notification object runs. Only
            // "termo" rows then open the detail activity.
            ObjectAdapter.OnStateClickListener stateClickListener = (state, position) -> {

                // Existing notifications are cleared on every tap, whether or not the row was
                // still marked.
                NotificationUtils.clearNotifications(requireActivity());

                String Id = state.getId();
                String Title = state.getTitle();
                anons = state.getAnons();
                String Data_Time = state.getDtime();
                String Staff = state.getStaff();
                String Status = state.getStatus();
                num_doclad = state.getNum_doclad();
                String Id_Call = state.getId_call();
                String Lat = state.getLat();
                String Lon = state.getLon();
                String Phone_object = state.getPhone_object();
                String Id_Support_db = state.getId_support_db();
                String New_Message = state.getNew_message();
                type = state.getType();
                Log.d(TAG, "Сообщение из базы type: " + type);
                String Address = state.getAddress();
                String Reg_no = state.getReg_no();
                String Subtitle = state.getSubtitle();
                String Message = state.getMessage();
                String Num_event = state.getNum_event();
                String Phone = state.getPhone();
                String User_Friend = state.getUser_friend();
                String Text = state.getText();

                storeType(type);

                storeIdCall(Id_Call);

                storeNumDoclad(num_doclad);

                storeAddress(Address);

                // storeNumDoclad and this call write the same "num_doclad" key, with the same value.
                storeNotificationNumDoclad(num_doclad);

                storePhoneObject(Phone_object);
                storeId_support_db(Id_Support_db);

                storeReg_no(Reg_no);

                new_msg = "";
                storeNew_message("");

                // Only a marked row is rewritten. The update matches on Id and keeps every column
                // except new_message, which becomes empty. The visible list keeps showing the
                // marker until getTermo runs again.
                if (!New_Message.isEmpty()) {
                    ContentValues cv = new ContentValues();
                    cv.put("title", Title);
                    cv.put("anons", anons);
                    cv.put("data_time", Data_Time);
                    cv.put("staff", Staff);
                    cv.put("status", Status);
                    cv.put("num_doclad", num_doclad);
                    cv.put("id_call", Id_Call);
                    cv.put("lat", Lat);
                    cv.put("lon", Lon);
                    cv.put("phone_object", Phone_object);
                    cv.put("id_support_db", Id_Support_db);
                    cv.put("new_message", "");
                    cv.put("type", type);
                    cv.put("address", Address);
                    cv.put("reg_no", Reg_no);
                    cv.put("subtitle", Subtitle);
                    cv.put("message", Message);
                    cv.put("num_event", Num_event);
                    cv.put("phone", Phone);
                    cv.put("user_friend", User_Friend);
                    cv.put("text", Text);
                    db.update("termo", cv, "id = ?", new String[]{Id});

                    Log.d(TAG, "Запись в БД: " + Id);

                    // Built from the tapped row's num_doclad and type.
                    pushNotificationObject = new PushNotificationObject(requireActivity(), num_doclad, type);
                    pushNotificationObject.getPushNotification();
                }

                cursor.close();

                // "sys112" rows only store their fields; only "termo" rows clear the four flags
                // again and open MainTextObjectTermo with coordinates, message and type as extras.
                if (type.equals("termo")) {

                    storeNew_sys112("");
                    storeNew_sys112_update("");
                    storeUpdate_sys112("");
                    storeUpdate_termo("");

                    Intent Intent = new Intent(requireActivity(), MainTextObjectTermo.class);
                    Intent.putExtra("latitude", state.getLat());
                    Intent.putExtra("longitude", state.getLon());
                    Intent.putExtra("message_event", state.getMessage());
                    Intent.putExtra("type", state.getType());
                    startActivity(Intent);
                    // The slide animation replaces the default transition for the activity that
                    // was just started.
                    getActivity().overridePendingTransition(R.anim.slidein, R.anim.slideout);
                }
            };

            // The choice uses the anons and type left by the last cursor row, or earlier values
            // when the table is empty, not the list size. Both branches attach a new adapter; only
            // the second makes the placeholder text visible.
            if (!anons.isEmpty() && type.equals("termo")) {
                textView.setVisibility(View.INVISIBLE);

                adapter = new ObjectAdapter(requireActivity(), objectModelArrayList, stateClickListener);
                recyclerView.setAdapter(adapter);
                // notifying list adapter about data changes
                // so that it renders the list view with updated data
                adapter.notifyDataSetChanged();
            } else {
                adapter = new ObjectAdapter(requireActivity(), objectModelArrayList, stateClickListener);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                textView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Each store method writes one key of "ah_firebase" with apply: the in-memory preference
     * changes at once and the disk write happens in the background.
     */
    private void storeStartTermo(String start_termo) {
        SharedPreferences mStartTermo = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = mStartTermo.edit();
        prefEditor.putString("start_termo", start_termo);
        Log.e(TAG, "start_termo: " + start_termo);
        prefEditor.apply();
    }
    /**
     * The parameter is named start_termo, but the value goes into the "update_sys112" key.
     */
    private void storeUpdate_sys112(String start_termo) {
        SharedPreferences mUpdate_sys112 = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = mUpdate_sys112.edit();
        prefEditor.putString("update_sys112", start_termo);
        Log.e(TAG, "update_sys112: " + start_termo);
        prefEditor.apply();
    }



    /**
     * Shares the "num_doclad" key with storeNumDoclad, so whichever of them runs last decides the
     * stored value.
     */
    private void storeNotificationNumDoclad(String num_doclad) {
        SharedPreferences numDoclad = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = numDoclad.edit();
        prefEditor.putString("num_doclad", num_doclad);
        Log.e(TAG, "Сохранили num_doclad: " + num_doclad);
        prefEditor.apply();
    }
    private void storePhoneObject(String phone_object) {
        SharedPreferences mmPhoneObject = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = mmPhoneObject.edit();
        prefEditor.putString("phone_object", phone_object);
        Log.e(TAG, "phone_object: " + phone_object);
        prefEditor.apply();
    }
    private void storeAddress(String address) {

        SharedPreferences CityAddress = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = CityAddress.edit();
        prefEditor.putString("address", address);
        Log.e(TAG, "address: " + address);
        prefEditor.apply();
    }

    private void storeId_support_db(String id_support_db) {

        SharedPreferences mid_support_db = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = mid_support_db.edit();
        prefEditor.putString("id_support_db", id_support_db);
        Log.e(TAG, "id_support_db: " + id_support_db);
        prefEditor.apply();
    }

    private void storeReg_no(String reg_no) {

        SharedPreferences mReg_no = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = mReg_no.edit();
        prefEditor.putString("reg_no", reg_no);
        Log.e(TAG, "reg_no: " + reg_no);
        prefEditor.apply();
    }

    private void storeIdCall(String id_call) {
        SharedPreferences mId_call = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = mId_call.edit();
        prefEditor.putString("id_call", id_call);
        Log.e(TAG, "id_call: " + id_call);
        prefEditor.apply();
    }

    /**
     * Writes the same "num_doclad" key as storeNotificationNumDoclad.
     */
    private void storeNumDoclad(String num_doclad) {

        SharedPreferences mNum_doclad = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = mNum_doclad.edit();
        prefEditor.putString("num_doclad", num_doclad);
        Log.e(TAG, "num_doclad: " + num_doclad);
        prefEditor.apply();
    }

    private void storeType(String type) {

        SharedPreferences mType = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = mType.edit();
        prefEditor.putString("type", type);
        Log.e(TAG, "type: " + type);
        prefEditor.apply();
    }

    private void storeNew_sys112(String new_sys112) {
        SharedPreferences mNewSys112 = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = mNewSys112.edit();
        prefEditor.putString("new_sys112", new_sys112);
        Log.e(TAG, "new_sys112: " + new_sys112);
        prefEditor.apply();
    }

    private void storeNew_sys112_update(String new_sys112_update) {
        SharedPreferences mNew_sys112_update = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = mNew_sys112_update.edit();
        prefEditor.putString("new_sys112_update", new_sys112_update);
        Log.e(TAG, "new_sys112_update: " + new_sys112_update);
        prefEditor.apply();
    }

    private void storeUpdate_termo(String update_termo) {
        SharedPreferences mUpdate_termo = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = mUpdate_termo.edit();
        prefEditor.putString("update_termo", update_termo);
        Log.e(TAG, "update_termo: " + update_termo);
        prefEditor.apply();
    }

    /**
     * The key is "new_message", the same one onCreateView reads into new_msg.
     */
    private void storeNew_message(String new_message) {
        SharedPreferences mNewMessage = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = mNewMessage.edit();
        prefEditor.putString("new_message", new_message);
        Log.e(TAG, "new_message: " + new_message);
        prefEditor.apply();
    }
    /**
     * The count is stored as a string, for example "3" for three rows.
     */
    private void storeSizeTermo(String size_termo) {
        SharedPreferences mSizeTermo = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = mSizeTermo.edit();
        prefEditor.putString("size_termo", size_termo);
        Log.e(TAG, "size_termo: " + size_termo);
        prefEditor.apply();
    }

    // Проверяем на доступность интернет соединения
    public static class NetworkManager {
        /**
         * True only when an active network exists and reports itself connected; with no active
         * network, getActiveNetworkInfo yields null and the result is false.
         */
        public static boolean isNetworkAvailable(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
    }

    /**
     * Looks the number up through the contacts PhoneLookup filter URI and returns the first
     * match's display name. It returns "?" when the query gives no cursor or no rows, and the
     * cursor is closed in every case.
     */
    @SuppressLint("Range")
    public String getContactDisplayNameByNumber(String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String name = "?";

        ContentResolver contentResolver = requireActivity().getContentResolver();
        Cursor contactLookup = contentResolver.query(uri, new String[]{BaseColumns._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

        try {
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
