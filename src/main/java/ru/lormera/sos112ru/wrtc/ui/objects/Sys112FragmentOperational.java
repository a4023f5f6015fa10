/*
 * Lists operational messages kept in a per-phone SQLite table and lets the user search, refresh
 * and open them. onCreateView reads phone, new_message and service from the ah_firebase
 * preferences and sets up the list. onResume rebuilds the list from ObjectOperational every time,
 * so a swipe refresh simply calls onResume again after a delay. Tapping an item copies its fields
 * into ah_firebase for other screens to read and clears its unread mark in the database;
 * operational items then open MainTextDoclad. The search box filters the loaded list in memory by
 * subtitle, announcement and staff text.
 */
package ru.lormera.sos112ru.wrtc.ui.objects;

import android.annotation.SuppressLint;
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
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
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

import java.util.ArrayList;

import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.datadase.AdapterDatabaseHelperEvent;
import ru.lormera.sos112ru.wrtc.notifications.NotificationUtils;
import ru.lormera.sos112ru.wrtc.notifications.PushNotificationObject;
import ru.lormera.sos112ru.wrtc.text_object.MainTextDoclad;
import ru.lormera.sos112ru.wrtc.text_object.ObjectAdapter;
import ru.lormera.sos112ru.wrtc.text_object.ObjectModel;

public class Sys112FragmentOperational extends Fragment {
    private static final String TAG = Sys112FragmentOperational.class.getSimpleName();
    private View objectFragmentView;

    private RecyclerView recyclerView;
    private ObjectAdapter adapter;
    /**
     * Replaced on every onResume. filter reads from this list, so each search runs over the most
     * recently loaded items rather than over the previous filtered result.
     */
    private ArrayList<ObjectModel> objectModelArrayList;

    private AdapterDatabaseHelperEvent helper;
    /**
     * Writable handle opened in onResume; the click listener uses it to update the tapped item's
     * row.
     */
    private SQLiteDatabase db;

    /**
     * numberPhone determines the table name; service must equal "1" for a swipe to fetch from the
     * network.
     */
    private String numberPhone = "";
    private String new_msg = "";
    private String num_doclad = "";
    /**
     * num_doclad and type hold the last tapped item's values and are passed to
     * PushNotificationObject.
     */
    private String type = "";

    private TextView textView;

    private PushNotificationObject pushNotificationObject;

    private String service = "";

    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The font scale is applied to the activity's base resources before inflating, so the
        // layout's text is drawn 1.15 times larger; e.g. density 2.0 gives a scaledDensity of 2.3.
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) 1.15; //0.85 small size, 1 normal size, 1,15 bigger etc

        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        configuration.densityDpi = (int)(getResources().getDisplayMetrics().xdpi);
        requireActivity().getBaseContext().getResources().updateConfiguration(configuration, metrics);

        objectFragmentView = inflater.inflate(R.layout.fragment_notifications, container, false);

        // Without this call, onCreateOptionsMenu is not invoked and the search menu never appears.
        setHasOptionsMenu(true);
        SharedPreferences pref_numberPhone = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        numberPhone = pref_numberPhone.getString("phone" , "");
        Log.d(TAG, "Телефон абонента: " + numberPhone );

        SharedPreferences pref_msg = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        new_msg = pref_msg.getString("new_message" , "");
        Log.d(TAG, "new_msg: " + new_msg );

        SharedPreferences pref_serv = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        service = pref_serv.getString("service" , "");
        Log.d(TAG, "service: " + service );

        //Swipe
        mSwipeRefreshLayout = (SwipeRefreshLayout) objectFragmentView.findViewById(R.id.chat_swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A fetch runs only when a network is connected and the stored service flag is
                // "1"; otherwise the swipe just reloads local data.
                if (NetworkManager.isNetworkAvailable(requireActivity()) && service.equals("1")) {
                    ObjectOperational objectOperational = new ObjectOperational(getActivity());
                    objectOperational.getOperational();
                }

                // The reload is delayed by 1000 ms and done by calling onResume directly, which
                // re-reads the table. The spinner is stopped immediately, not when the reload
                // finishes.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        if (isAdded()) onResume();
                    }
                }, 1000);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        recyclerView = (RecyclerView) objectFragmentView.findViewById(R.id.list);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(requireActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);

        DividerItemDecoration decor = new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decor);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The placeholder starts hidden; onResume shows it only when the loaded list is empty.
        textView = (TextView) objectFragmentView.findViewById(R.id.text);
        textView.setText("Здесь будут Важные сообщения от \nСлужбы 112");
        textView.setVisibility(View.INVISIBLE);

        return objectFragmentView;
    }

    /**
     * onStart and the lifecycle overrides after onResume only log and call through to the
     * superclass.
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

        // Runs on every resume and on every swipe refresh, so the list, adapter and click listener
        // are recreated each time.
        final ObjectOperational objectOperational = new ObjectOperational(requireActivity());
        // Only digits are kept: a stored phone of "+7 (900) 123-45-67" gives
        // "Operational79001234567", and an empty phone gives just "Operational".
        String nameDb = "Operational" + numberPhone.replaceAll("[^\\d]","");
        Log.d(TAG,"Имя БД = " + nameDb);
        if (helper != null) {
            helper.close();
        }
        helper = new AdapterDatabaseHelperEvent(requireActivity());
        db = helper.getWritableDatabase();
        helper.createDb(db, nameDb);
        objectModelArrayList = new ArrayList<>();
        objectModelArrayList.clear();
        objectModelArrayList.addAll(objectOperational.getOperationalBDObject());

        // Saves the tapped item's details into ah_firebase, clears its unread state, and for
        // operational items opens the detail screen.
        ObjectAdapter.OnStateClickListener stateClickListener = (state, position) -> {
            NotificationUtils.clearNotifications(requireActivity());
            //момент клика по элементу
            num_doclad = state.getNum_doclad();
            type = state.getType();

            storeType(state.getType());
            storeIdCall(state.getId_call());
            storeNumDoclad(state.getNum_doclad());
            storeAddress(state.getAddress());
            // Writes the same num_doclad key as storeNumDoclad, with the same value.
            storeNotificationNumDoclad(state.getNum_doclad());
            storePhoneObject(state.getPhone_object());
            storeId_support_db(state.getId_support_db());
            storeReg_no(state.getReg_no());

            // Clears the pending message both in this fragment and in preferences, whether or not
            // the tapped item had one.
            new_msg = "";
            storeNew_message("");

            // Only items with a non-empty new_message are rewritten. Every column is copied back
            // unchanged except new_message, which becomes empty, so the next load of this row
            // returns no new message.
            if (!state.getNew_message().isEmpty()) {

                ContentValues cv = new ContentValues();
                cv.put("title", state.getTitle());
                cv.put("anons", state.getAnons());
                cv.put("data_time", state.getDtime());
                cv.put("staff", state.getStaff());
                cv.put("status", state.getStatus());
                cv.put("num_doclad", state.getNum_doclad());
                cv.put("id_call", state.getId_call());
                cv.put("lat", state.getLat());
                cv.put("lon", state.getLon());
                cv.put("phone_object", state.getPhone_object());
                cv.put("id_support_db", state.getId_support_db());
                cv.put("new_message", "");
                cv.put("type", state.getType());
                cv.put("address", state.getAddress());
                cv.put("reg_no", state.getReg_no());
                cv.put("subtitle", state.getSubtitle());
                cv.put("message", state.getMessage());
                cv.put("num_event", state.getNum_event());
                cv.put("phone", state.getPhone());
                cv.put("user_friend", state.getUser_friend());
                cv.put("text", state.getText());

                // обновляем по id
                db.update(("DataBase" + nameDb), cv, "id = ?", new String[] { state.getId() });

                Log.d(TAG,"Запись в БД: " + state.getId());

                // Built from the num_doclad and type captured from the tapped item just above.
                pushNotificationObject = new PushNotificationObject(requireActivity(), num_doclad, type);
                pushNotificationObject.getPushNotification();
            }

            // Items of any other type only have their details stored. Only "operational" items
            // clear the sys112 flags and open the full-text screen with the announcement text.
            if (state.getType().equals("operational")) {

                storeNew_sys112("");
                storeNew_sys112_update("");
                storeUpdate_sys("");

                Intent Intent3                   = new Intent(requireActivity(), MainTextDoclad.class);
                Intent3.putExtra("message_event", state.getAnons());
                Intent3.putExtra("type", state.getType());

                startActivity(Intent3);
                // Must follow startActivity so that the slide transition applies to this launch.
                requireActivity().overridePendingTransition(R.anim.slidein, R.anim.slideout);
            }
        };

        // Both branches attach a new adapter over the loaded list; they differ only in the
        // placeholder, which is shown when nothing was loaded.
        if (!objectModelArrayList.isEmpty()) {

            textView.setVisibility(View.INVISIBLE);
            adapter = new ObjectAdapter(requireActivity(), objectModelArrayList, stateClickListener);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        } else {
            adapter = new ObjectAdapter(requireActivity(), objectModelArrayList, stateClickListener);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            textView.setVisibility(View.VISIBLE);
        }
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
        if (helper != null) {
            helper.close();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // SearchView here is the AndroidX class, so the menu's action view must be declared with
        // that class or the cast throws.
        inflater.inflate(R.menu.search_menu_sys112, menu);
        MenuItem searchItem = menu.findItem(R.id.actionSearch);
        SearchView searchView = (SearchView) searchItem.getActionView();

        // Both a submit and every keystroke filter the list; returning false leaves the
        // SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                filter(newText);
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
     * Matching is a case-insensitive substring search on subtitle, anons and staff, so the query
     * "fire" matches staff "Fire Unit 3". An empty query matches every item and restores the full
     * list. When nothing matches, the adapter keeps its previous contents and only a toast is
     * shown.
     */
    private void filter(String text){
        //new array list that will hold the filtered data
        ArrayList<ObjectModel> filteredlist = new ArrayList<>();
        //looping through existing elements and adding the element to filtered list
        for(ObjectModel item : objectModelArrayList){
            if(item.getSubtitle().toLowerCase().contains(text.toLowerCase())
                    || item.getAnons().toLowerCase().contains(text.toLowerCase())
                    || item.getStaff().toLowerCase().contains(text.toLowerCase())){
                filteredlist.add(item);
            }
        }
        if(filteredlist.isEmpty()){
            Toast.makeText(getActivity(), "Данные не найдены..", Toast.LENGTH_SHORT).show();
        }
        else{
            adapter.filterList(filteredlist);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Selecting home resets event and chat, sets sys112 to "1" and returns true, which
        // consumes the selection.
        switch (item.getItemId()) {
            case R.id.home:
                storeEvent("");
                storeSys112("1");
                storeChat("");
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each store method below puts one string under a fixed key in the private ah_firebase
     * preferences and saves with apply(). apply() updates memory at once and writes to disk in the
     * background.
     */
    private void storeUpdate_sys(String message) {

        SharedPreferences mUpdate_sys = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mUpdate_sys.edit();
        editor.putString("update_sys", message);
        Log.e(TAG, "update_sys: " + message);
        editor.apply();
    }


    /**
     * Shares the num_doclad key with storeNumDoclad, so whichever of the two runs last wins.
     */
    private void storeNotificationNumDoclad(String num_doclad) {

        SharedPreferences numDoclad = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = numDoclad.edit();
        editor.putString("num_doclad", num_doclad);
        Log.e(TAG, "Сохранили num_doclad: " + num_doclad);
        editor.apply();
    }

    private void storePhoneObject(String phone_object) {

        SharedPreferences phone = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = phone.edit();
        editor.putString("phone_object", phone_object);
        Log.e(TAG, "phone_object: " + phone_object);
        editor.apply();
    }

    private void storeAddress(String address) {

        SharedPreferences CityAddress = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = CityAddress.edit();
        editor.putString("address", address);
        Log.e(TAG, "address: " + address);
        editor.apply();
    }

    private void storeId_support_db(String id_support_db) {

        SharedPreferences mid_support_db = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mid_support_db.edit();
        editor.putString("id_support_db", id_support_db);
        Log.e(TAG, "id_support_db: " + id_support_db);
        editor.apply();
    }

    private void storeReg_no(String reg_no) {

        SharedPreferences mReg_no = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mReg_no.edit();
        editor.putString("reg_no", reg_no);
        Log.e(TAG, "reg_no: " + reg_no);
        editor.apply();
    }

    private void storeIdCall(String id_call) {

        SharedPreferences mId_call = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mId_call.edit();
        editor.putString("id_call", id_call);
        Log.e(TAG, "id_call: " + id_call);
        editor.apply();
    }

    private void storeNumDoclad(String num_doclad) {

        SharedPreferences mNum_doclad = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNum_doclad.edit();
        editor.putString("num_doclad", num_doclad);
        Log.e(TAG, "num_doclad: " + num_doclad);
        editor.apply();
    }

    private void storeType(String type) {

        SharedPreferences mType = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mType.edit();
        editor.putString("type", type);
        Log.e(TAG, "type: " + type);
        editor.apply();
    }

    private void storeEvent(String event) {

        SharedPreferences mEvent = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mEvent.edit();
        editor.putString("event", event);
        Log.e(TAG, "event: " + event);
        editor.apply();
    }

    private void storeSys112(String sys112) {

        SharedPreferences mSys112 = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSys112.edit();
        editor.putString("sys112", sys112);
        Log.e(TAG, "sys112: " + sys112);
        editor.apply();
    }

    private void storeChat(String chat) {

        SharedPreferences mChat = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mChat.edit();
        editor.putString("chat", chat);
        Log.e(TAG, "chat: " + chat);
        editor.apply();
    }

    private void storeNew_sys112(String new_sys112) {

        SharedPreferences mNewSys112 = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNewSys112.edit();
        editor.putString("new_sys112", new_sys112);
        Log.e(TAG, "new_sys112: " + new_sys112);
        editor.apply();
    }

    private void storeNew_message(String new_message) {

        // The application context and the activity context open the same named file, so this value
        // is shared with the other store methods.
        SharedPreferences mNewMessage = requireActivity().getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNewMessage.edit();
        editor.putString("new_message", new_message);
        Log.e(TAG, "new_message: " + new_message);
        editor.apply();
    }

    private void storeNew_sys112_update(String new_sys112_update) {

        SharedPreferences mNew_sys112_update = requireActivity().getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNew_sys112_update.edit();
        editor.putString("new_sys112_update", new_sys112_update);
        Log.e(TAG, "new_sys112_update: " + new_sys112_update);
        editor.apply();
    }

    /**
     * Determine the display name of a given number from the address book
     *
     * @param sPhoneNumber The phone number to lookup
     * @return the display name of the first match, or "?" if none is found
     */
    @SuppressLint("Range")
    public String getContactDisplayNameByNumber(String sPhoneNumber) {

        // Returned unchanged when the query returns no cursor or no rows.
        String name = "?";
        // Uri.encode escapes characters such as + and spaces, so the whole number becomes a single
        // path segment of the filter URI.
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(sPhoneNumber));
        String[] projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
        ContentResolver contentResolver = requireActivity().getContentResolver();
        Cursor contactLookup = contentResolver.query(contactUri, projection, null, null, null);

        try {
            if (contactLookup != null && contactLookup.getCount() > 0) {

                // The cursor starts before the first row, so one moveToNext lands on the first
                // match; any further matches are ignored.
                contactLookup.moveToNext();
                name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            }
        } finally {
            // Closing in finally releases the cursor even if reading the column throws.
            if (contactLookup != null) {
                contactLookup.close();
            }
        }

        return name;

    }

    /**
     * A static nested helper, so it can be called without an instance, as the swipe handler does
     * with the activity.
     */
    public static class NetworkManager {

        public static boolean isNetworkAvailable(Context context) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // if no network is available networkInfo will be null
            // otherwise check if we are connected
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
            return false;
        }
    }

}
