/*
 * "Важных" tab: important messages of Служба 112. getSys112 POSTs region, support "alert" and the
 * phone to the URL stored under "tab_alert", replaces the sys112 table (DatabaseHelperSys112) with
 * the "sys112" entries of the reply and then calls getSys112BD, which lists the table and stores
 * its row count under "size_sys112" for the tab title. Offline, or with service != "1", only the
 * stored rows are shown. A tap clears the row's bell and opens MainTextSys112 with its message.
 */
package ru.lormera.sos112ru.wrtc.ui.objects;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseHelperSys112;
import ru.lormera.sos112ru.wrtc.notifications.NotificationUtils;
import ru.lormera.sos112ru.wrtc.notifications.PushNotificationObject;
import ru.lormera.sos112ru.wrtc.text_object.MainTextSys112;
import ru.lormera.sos112ru.wrtc.text_object.ObjectAdapter;
import ru.lormera.sos112ru.wrtc.text_object.ObjectModel;
import ru.lormera.sos112ru.wrtc.SharedRequestQueue;

/**
 * Shares db and objectModelArrayList across its methods. onResume opens db before any load,
 * getSys112 refills the table and then calls getSys112BD, and filter searches the list that the
 * last getSys112BD built.
 */
public class Sys112Fragment extends Fragment {
    private static final String TAG = Sys112Fragment.class.getSimpleName();
    /**
     * Set again from the "tab_alert" preference on every onCreateView; being static, it is shared
     * by all instances of this fragment.
     */
    private static String URL_GET_ALERT = "";
    /**
     * Authorization header value for getSys112, read from R.string.setting in onCreateView; being
     * public static, it is visible to other classes once a view has been created.
     */
    public static String setting;

    /**
     * Columns copied from a reply item under the same key; dtime and new go to data_time and
     * new_message.
     */
    private static final String[] COLUMNS = {"title", "anons", "staff", "status", "num_doclad",
            "id_call", "lat", "lon", "phone_object", "id_support_db", "type", "address", "reg_no",
            "subtitle", "message", "num_event", "phone", "user_friend", "text"};

    private TextView textView;
    private RecyclerView recyclerView;
    private ObjectAdapter adapter;
    /**
     * getSys112BD replaces this with a new list each time, and filter searches it, so a search
     * always covers every stored row and never a previous search result.
     */
    private ArrayList<ObjectModel> objectModelArrayList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Used by getSys112 and getSys112BD, both of which expect it to be open, so they can run only
     * after onResume.
     */
    private SQLiteDatabase db;

    private String numberPhone = "";
    private String region = "";
    /**
     * Compared with "1" in loadSys112; an unset preference gives "", which leads to the
     * stored-rows path.
     */
    private String service = "";
    /**
     * Character.toChars turns it into a one-code-point string stored in new_message; an empty
     * new_message marks a row as read.
     */
    private int unicode = 0x1F514; //Колокольчик для emoji icon в code

    public Sys112Fragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The font scale is fixed at 1.15 for the activity's base resources before inflating;
        // scaledDensity is derived from it, so a density of 2.0 gives 2.3. densityDpi is taken
        // from the display's horizontal dpi.
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) 1.15;
        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        configuration.densityDpi = (int) getResources().getDisplayMetrics().xdpi;
        requireActivity().getBaseContext().getResources().updateConfiguration(configuration, metrics);

        View objectFragmentView = inflater.inflate(R.layout.fragment_notifications, container, false);
        setting = getResources().getString(R.string.setting);
        setHasOptionsMenu(true);

        // All four values come from "ah_firebase", the same preferences that store writes to; a
        // missing key reads as "", so an unset URL, region or phone is sent empty.
        SharedPreferences pref = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        numberPhone = pref.getString("phone", "");
        Log.d(TAG, "Телефон абонента: " + numberPhone);
        region = pref.getString("region", "");
        Log.d(TAG, "Регион: " + region);
        service = pref.getString("service", "");
        Log.d(TAG, "service: " + service);
        URL_GET_ALERT = pref.getString("tab_alert", "");
        Log.d(TAG, "URL_GET_ALERT: " + URL_GET_ALERT);

        textView = objectFragmentView.findViewById(R.id.text);
        // The placeholder starts hidden; getSys112BD shows it only when the table has no rows.
        textView.setText("Здесь будут Важные сообщения от \nСлужбы 112");
        textView.setVisibility(View.INVISIBLE);

        mSwipeRefreshLayout = objectFragmentView.findViewById(R.id.chat_swipe_refresh);
        // The spinner stops at once because getSys112 is asynchronous; the list is replaced later,
        // when the reply or the error arrives.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadSys112();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        recyclerView = objectFragmentView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity().getApplicationContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        return objectFragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // A new helper is built only when there is no open database, so returning to the tab
        // reuses the connection, while every resume reloads the list.
        if (db == null || !db.isOpen()) {
            db = new DatabaseHelperSys112(requireActivity()).getWritableDatabase();
        }
        loadSys112();
    }

    /**
     * Fetches when a network is connected and service is "1"; otherwise lists the stored rows.
     */
    private void loadSys112() {
        if (NetworkManager.isNetworkAvailable(requireActivity()) && service.equals("1")) {
            getSys112();
        } else {
            getSys112BD();
        }
    }

    /**
     * On a reply the table is emptied and refilled with the "sys112" items; on a network error the
     * stored rows are listed unchanged.
     */
    public void getSys112() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_GET_ALERT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Ответ от сервера: " + response);
                        // The reply can arrive after the fragment has left its activity;
                        // getSys112BD calls requireActivity, which would throw, so such a reply is
                        // dropped.
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            JSONArray jsonArray = new JSONObject(response).getJSONArray("notifications");
                            // The delete runs only after the reply has parsed into a
                            // "notifications" array, so a reply that is not valid JSON leaves the
                            // stored rows intact. Rows the reply no longer contains disappear, and
                            // each row's read state comes back from the reply's "new" field.
                            int clearCount = db.delete(DatabaseHelperSys112.TABLE_SYS112, null, null);
                            Log.d(TAG, "deleted rows count = " + clearCount);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // optString gives "" for an item without a type, so only items
                                // whose type is exactly "sys112" are stored.
                                if (!object.optString("type").equals("sys112")) {
                                    continue;
                                }
                                ContentValues cv = new ContentValues();
                                // optString returns "" for an absent key, so every column is
                                // written with a string and none is left null.
                                for (String column : COLUMNS) {
                                    cv.put(column, object.optString(column));
                                }
                                cv.put("data_time", object.optString("dtime"));
                                // For example, "new":"1" stores the bell string, while a missing
                                // or empty "new" stores "", and such rows sort after bell rows in
                                // getSys112BD.
                                cv.put("new_message", object.optString("new").isEmpty() ? "" : new String(Character.toChars(unicode)));
                                db.insert(DatabaseHelperSys112.TABLE_SYS112, null, cv);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This also runs after a JSONException, so the screen always shows
                        // whatever the table holds once a reply has come in.
                        getSys112BD();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Ошибка: " + error);
                        // A network error falls back to the stored rows, under the same isAdded
                        // guard as a reply.
                        if (isAdded()) {
                            getSys112BD();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // Volley sends these headers with the request and encodes getParams as the form
                // body of the POST.
                Map<String, String> params = new Hashtable<>();
                params.put("Authorization", setting);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("region", region);
                params.put("support", "alert");
                params.put("phone", numberPhone);
                Log.d(TAG, "Запрашиваемые параметры: " + params);
                return params;
            }
        };
        SharedRequestQueue.get(requireActivity()).add(stringRequest);
    }

    /**
     * Lists the sys112 table, unread rows first, and stores the count under "size_sys112".
     */
    public void getSys112BD() {
        objectModelArrayList = new ArrayList<>();
        // DESC puts rows holding the bell string before rows holding "", because "" sorts lowest;
        // within each group the order is left to SQLite.
        Cursor c = db.rawQuery("SELECT * FROM " + DatabaseHelperSys112.TABLE_SYS112 + " ORDER BY new_message DESC", null);
        try {
            // Columns by position, in DatabaseHelperSys112's order.
            while (c.moveToNext()) {
                // Indexes 0 to 21 are all read as strings, and every row gets the same icon.
                objectModelArrayList.add(new ObjectModel(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10), c.getString(11), c.getString(12), c.getString(13), c.getString(14), c.getString(15), c.getString(16), c.getString(17), c.getString(18), c.getString(19), c.getString(20), c.getString(21), R.mipmap.ic_sys112_event));
            }
        } finally {
            c.close();
        }
        // Counts every stored row, read or unread, and a later search does not change it.
        store("size_sys112", String.valueOf(objectModelArrayList.size()));

        // Clears the bell in the table only; the entry on screen keeps it until getSys112BD runs
        // again.
        ObjectAdapter.OnStateClickListener stateClickListener = (state, position) -> {
            NotificationUtils.clearNotifications(requireActivity());
            // Only an unread row updates the table and sends a PushNotificationObject; a read row
            // just opens.
            if (!state.getNew_message().isEmpty()) {
                ContentValues cv = new ContentValues();
                cv.put("new_message", "");
                // The row is matched by the model's id, so only that row changes; the next fetch
                // puts the bell back if the server still reports "new".
                db.update(DatabaseHelperSys112.TABLE_SYS112, cv, "id = ?", new String[]{state.getId()});
                new PushNotificationObject(requireActivity(), state.getNum_doclad(), state.getType()).getPushNotification();
            }
            // Both flags are cleared on every tap, whether or not the row was unread.
            store("new_sys112", "");
            store("new_sys112_update", "");

            Intent intent = new Intent(requireActivity(), MainTextSys112.class);
            intent.putExtra("message_event", state.getMessage());
            intent.putExtra("type", state.getType());
            startActivity(intent);
            requireActivity().overridePendingTransition(R.anim.slidein, R.anim.slideout);
        };

        // A new adapter is built on every listing, so an active search filter is dropped on
        // refresh.
        adapter = new ObjectAdapter(requireActivity(), objectModelArrayList, stateClickListener);
        recyclerView.setAdapter(adapter);
        // The placeholder is shown only when the table is empty.
        textView.setVisibility(objectModelArrayList.isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu_sys112, menu);
        MenuItem searchItem = menu.findItem(R.id.actionSearch);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filter(query);
                // Returning false lets SearchView carry out its default submit handling after
                // filtering.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filter(newText);
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Case-insensitive substring match on subtitle, anons and staff; no match keeps the list and
     * shows a toast.
     */
    private void filter(String text) {
        ArrayList<ObjectModel> filteredlist = new ArrayList<>();
        // contains("") is true, so clearing the search text matches every item and restores the
        // full list.
        String query = text.toLowerCase();
        for (ObjectModel item : objectModelArrayList) {
            if (item.getSubtitle().toLowerCase().contains(query)
                    || item.getAnons().toLowerCase().contains(query)
                    || item.getStaff().toLowerCase().contains(query)) {
                filteredlist.add(item);
            }
        }
        // With no match, the adapter keeps showing its previous list and only the toast appears.
        if (filteredlist.isEmpty()) {
            Toast.makeText(getActivity(), "Данные не найдены..", Toast.LENGTH_SHORT).show();
        } else if (adapter != null) {
            adapter.filterList(filteredlist);
        }
    }

    /**
     * Writes to the same "ah_firebase" preferences read in onCreateView; apply saves to disk in
     * the background.
     */
    private void store(String key, String value) {
        SharedPreferences.Editor editor = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        Log.e(TAG, key + ": " + value);
        editor.apply();
    }

    // Проверяем на доступность интернет соединения
    public static class NetworkManager {
        /**
         * getActiveNetworkInfo returns null when no network is active, and that counts as
         * unavailable, the same as a network that exists but is not connected.
         */
        public static boolean isNetworkAvailable(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
    }
}
