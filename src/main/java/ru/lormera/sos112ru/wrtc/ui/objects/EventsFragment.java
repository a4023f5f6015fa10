/*
 * Shows the subscriber's events from a local SQLite table in a searchable, swipe-to-refresh list,
 * and opens a detail screen when an event is tapped. onCreateView reads the service flag and phone
 * number from the "ah_firebase" preferences and sets up the views. onResume then derives the table
 * name from the phone digits, loads the rows through ObjectEvent and builds a fresh adapter. A
 * swipe may first call ObjectEvent.getEvent, then reloads by re-running onResume after a delay. A
 * tap copies the event's fields into the same preferences, may clear its new_message mark in the
 * table, and starts an activity chosen by the event type.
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
import ru.lormera.sos112ru.wrtc.text_object.MainTextObject;
import ru.lormera.sos112ru.wrtc.text_object.MainTextObjectAlarm;
import ru.lormera.sos112ru.wrtc.text_object.ObjectAdapter;
import ru.lormera.sos112ru.wrtc.text_object.ObjectModel;
import ru.lormera.sos112ru.wrtc.text_object.PhoneObjectModel;

/**
 * Every reload replaces both the list and the adapter, so the adapter never holds on to an older
 * list.
 */
public class EventsFragment extends Fragment {
    private static final String TAG = EventsFragment.class.getSimpleName();
    private View objectFragmentView;
    private RecyclerView recyclerView;
    /**
     * Always holds the full list loaded in the last onResume; filter searches this list, not the
     * filtered subset on screen.
     */
    private ArrayList<ObjectModel> objectModelArrayList;
    private ArrayList<PhoneObjectModel> phoneObjectModels = new ArrayList<>();
    private ObjectAdapter adapter;
    private TextView textView;
    /**
     * Only the value "1" lets a swipe call getEvent; a missing preference leaves it "", which
     * turns that call off.
     */
    private String service = "";
    private String start_object = "";
    private String num_doclad = "";
    private String type = "";
    /**
     * Only its digits are used, to build the per-subscriber table name in onResume.
     */
    private String numberPhone = "";
    /**
     * Both are opened again on each onResume, the previous helper closed; the click listener writes
     * through the db assigned by the latest onResume.
     */
    private SQLiteDatabase db;
    private AdapterDatabaseHelperEvent helper;
    private PushNotificationObject pushNotificationObject;
    /**
     * Static, so it can be read without an instance; it stays null until the first onCreateView
     * assigns it from the string resource.
     */
    public static String setting;
    private SwipeRefreshLayout mSwipeRefreshLayout;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Изменяем масштаб текста в приложении
        Configuration configuration = getResources().getConfiguration();
        // Forces a 1.15 text scale whatever the system setting is.
        configuration.fontScale = 1.15f; //0.85 small size, 1 normal size 1,15 big etc
        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Text density follows the forced scale, e.g. a density of 2.0 gives a scaledDensity of
        // 2.3.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        // The cast truncates the horizontal dpi, e.g. 403.4 becomes 403.
        configuration.densityDpi = (int) getResources().getDisplayMetrics().xdpi;
        // Applied to the activity's base resources, so the scale reaches everything inflated from
        // them afterwards, including the layout below.
        requireActivity().getBaseContext().getResources().updateConfiguration(configuration, metrics);

        objectFragmentView = inflater.inflate(R.layout.fragment_notifications, container, false);

        // Without this, onCreateOptionsMenu is not called and no search field appears.
        setHasOptionsMenu(true);

        //Получаем данные из Shared
        service = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("service", "");
        Log.d(TAG, "service: " + service);
        start_object = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("start_object", "");
        Log.d(TAG, "start_object: " + start_object);
        numberPhone = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("phone", "");
        Log.d(TAG, "Телефон абонента: " + numberPhone);

        mSwipeRefreshLayout = objectFragmentView.findViewById(R.id.chat_swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network, or when service is not "1", a swipe only reloads what is
                // already in the local table.
                if (NetworkManager.isNetworkAvailable(requireActivity())) {
                    if (service.equals("1")) {
                        ObjectEvent objectEvent = new ObjectEvent(getActivity());
                        objectEvent.getEvent();
                    }
                }
                //Пауза перед обновлением списка
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) onResume();
                    }
                }, 1000);
                // The spinner stops at once, before the delayed reload has run.
                mSwipeRefreshLayout.setRefreshing(false);
            }

        });

        recyclerView = objectFragmentView.findViewById(R.id.list);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(requireActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        DividerItemDecoration decor = new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decor);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        textView = objectFragmentView.findViewById(R.id.text);
        textView.setText("Здесь будут сообщения о \nСобытиях");
        // Kept hidden here; onResume shows it only when the loaded list is empty.
        textView.setVisibility(View.INVISIBLE);
        setting = getResources().getString(R.string.setting);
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

        // Built before the list is read because the rows come from getEventBDObject.
        ObjectEvent objectEvent = new ObjectEvent(requireActivity());

        //Создание таблицы для каждого абонента.
        String nameTableDb = "Event" + numberPhone.replaceAll("[\\D]", "");
        Log.d(TAG, "Имя БД = " + nameTableDb);

        if (helper != null) {
            helper.close();
        }
        helper = new AdapterDatabaseHelperEvent(requireActivity());
        db = helper.getWritableDatabase();
        // The table is ensured on every resume, before any read or update uses it.
        helper.createDb(db, nameTableDb);

        // A new list each time means the list bound to the previous adapter is left as it was.
        objectModelArrayList = new ArrayList<>();
        objectModelArrayList.clear();
        objectModelArrayList.addAll(objectEvent.getEventBDObject());

        /* Клик по всему полю */
        ObjectAdapter.OnStateClickListener stateClickListener = (state, position) -> {
            NotificationUtils.clearNotifications(requireActivity());
            num_doclad = state.getNum_doclad();
            type = state.getType();
            // storeNumDoclad and storeNotificationNumDoclad both write the key "num_doclad", with
            // the same value, as the archives do.
            storeType(state.getType());
            storeIdCall(state.getId_call());
            storeNumDoclad(state.getNum_doclad());
            storeAddress(state.getAddress());
            storeNotificationNumDoclad(state.getNum_doclad());
            storePhoneObject(state.getPhone_object());
            storeId_support_db(state.getId_support_db());
            storeReg_no(state.getReg_no());

            //Замена уведомления на уведомление обычного текста.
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

                db.update("DataBase" + nameTableDb, cv, "id = ?", new String[]{state.getId()});
                Log.d(TAG, "Запись в БД: " + state.getId());

                // Uses the num_doclad and type fields set from this item a few lines above.
                pushNotificationObject = new PushNotificationObject(requireActivity(), num_doclad, type);
                pushNotificationObject.getPushNotification();
            }

            //Перход на описание события support
            if (state.getType().equals("support")) {
                storeNew_event("");
                storeNew_event_update("");
                storeUpdate_event("");
                Intent Intent1 = new Intent(requireActivity(), MainTextObject.class);
                Intent1.putExtra("latitude", state.getLat());
                Intent1.putExtra("longitude", state.getLon());
                Intent1.putExtra("message_event", state.getText());
                Intent1.putExtra("type", state.getType());
                startActivity(Intent1);
                // Must follow startActivity to take effect for that transition.
                requireActivity().overridePendingTransition(R.anim.slidein, R.anim.slideout);
            } //Переход на описание события alarm
            else if (state.getType().equals("alarm")) {
                storeNew_event("");
                storeNew_event_update("");
                storeUpdate_event("");
                Intent Intent1 = new Intent(requireActivity(), MainTextObjectAlarm.class);
                Intent1.putExtra("latitude", state.getLat());
                Intent1.putExtra("longitude", state.getLon());
                Intent1.putExtra("message_event", state.getText());
                Intent1.putExtra("type", state.getType());
                startActivity(Intent1);
                requireActivity().overridePendingTransition(R.anim.slidein, R.anim.slideout);
            }
        };

        // Both branches bind the new adapter the same way; they differ only in whether the
        // empty-list text is shown.
        if (!objectModelArrayList.isEmpty()) {
            //Прячем текстовое поле.
            textView.setVisibility(View.INVISIBLE);
            adapter = new ObjectAdapter(requireActivity(), objectModelArrayList, stateClickListener);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            Log.d(TAG, "Обновление списка событий: ");
        }
        else {
            adapter = new ObjectAdapter(requireActivity(), objectModelArrayList, stateClickListener);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            //Показываем текстовое поле.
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
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu_object, menu);
        MenuItem searchItem = menu.findItem(R.id.actionSearch);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Submitting and typing both filter the list; returning false leaves the SearchView's
        // default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filter(query);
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
     * Matches are case-insensitive substrings of anons or staff, e.g. "ива" matches a staff of
     * "Иванов". An empty query matches every item, so clearing the field restores the full list.
     */
    private void filter(String text) {
        ArrayList<ObjectModel> filteredlist = new ArrayList<>();
        for (ObjectModel item : objectModelArrayList) {
            if (item.getAnons().toLowerCase().contains(text.toLowerCase()) || item.getStaff().toLowerCase().contains(text.toLowerCase())) {
                filteredlist.add(item);
            }
        }
        // With no matches a toast is shown and the adapter keeps the list it showed before, not an
        // empty one.
        if (filteredlist.isEmpty()) {
            Toast.makeText(requireActivity(), "Данные не найдены..", Toast.LENGTH_SHORT).show();
        } else {
            adapter.filterList(filteredlist);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only R.id.home is handled here: it sets event to "1" and clears sys112 and chat, then
        // reports the item as consumed.
        switch (item.getItemId()) {
            case R.id.home: {
                storeEvent("1");
                storeSys112("");
                storeChat("");
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each store helper opens the "ah_firebase" file and writes one key. apply queues the write
     * without blocking, and later writes to the same key overwrite earlier ones.
     */
    private void storeNotificationNumDoclad(String num_doclad) { //Функция сохранения настроек.
        SharedPreferences numDoclad = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = numDoclad.edit();
        editor.putString("num_doclad", num_doclad);
        Log.e(TAG, "Сохранили num_doclad: " + num_doclad);
        editor.apply();
    }

    /**
     * Gives the phone_object key the value of the tapped event.
     */
    private void storePhoneObject(String phone_object) { //Функция сохранения настроек.
        SharedPreferences phone = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = phone.edit();
        editor.putString("phone_object", phone_object);
        Log.e(TAG, "phone_object: " + phone_object);
        editor.apply();
    }

    /**
     * Replaces the stored address with the tapped event's address, an empty string included.
     */
    private void storeAddress(String address) { //Функция сохранения настроек.
        SharedPreferences CityAddress = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = CityAddress.edit();
        editor.putString("address", address);
        Log.e(TAG, "address: " + address);
        editor.apply();
    }

    /**
     * Saved on each tap so the value matches the last event chosen.
     */
    private void storeId_support_db(String id_support_db) { //Функция сохранения настроек.
        SharedPreferences mid_support_db = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mid_support_db.edit();
        editor.putString("id_support_db", id_support_db);
        Log.e(TAG, "id_support_db: " + id_support_db);
        editor.apply();
    }

    /**
     * Same file and pattern as the helpers above; only the key differs.
     */
    private void storeReg_no(String reg_no) { //Функция сохранения настроек.
        SharedPreferences mReg_no = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mReg_no.edit();
        editor.putString("reg_no", reg_no);
        Log.e(TAG, "reg_no: " + reg_no);
        editor.apply();
    }

    /**
     * Written before the detail screen starts, since the tap handler stores all fields first.
     */
    private void storeIdCall(String id_call) { //Функция сохранения настроек.
        SharedPreferences mId_call = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mId_call.edit();
        editor.putString("id_call", id_call);
        Log.e(TAG, "id_call: " + id_call);
        editor.apply();
    }

    /**
     * Stored under "type"; the same value also chooses the screen in the tap handler.
     */
    private void storeType(String type) { //Функция сохранения настроек.
        SharedPreferences mType = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mType.edit();
        editor.putString("type", type);
        Log.e(TAG, "type: " + type);
        editor.apply();
    }

    /**
     * Shares the key "num_doclad" with storeNotificationNumDoclad, so whichever is called last
     * sets the value.
     */
    private void storeNumDoclad(String num_doclad) { //Функция сохранения настроек.
        SharedPreferences mNum_doclad = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNum_doclad.edit();
        editor.putString("num_doclad", num_doclad);
        Log.e(TAG, "num_doclad: " + num_doclad);
        editor.apply();
    }

    /**
     * Only the home menu item calls it, always with "1".
     */
    private void storeEvent(String event) { //Функция сохранения настроек.
        SharedPreferences mEvent = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mEvent.edit();
        editor.putString("event", event);
        Log.e(TAG, "event: " + event);
        editor.apply();
    }

    /**
     * Only the home menu item calls it, always with an empty string.
     */
    private void storeSys112(String sys112) { //Функция сохранения настроек.
        SharedPreferences mSys112 = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSys112.edit();
        editor.putString("sys112", sys112);
        Log.e(TAG, "sys112: " + sys112);
        editor.apply();
    }

    /**
     * Also cleared only from the home menu item.
     */
    private void storeChat(String chat) { //Функция сохранения настроек.
        SharedPreferences mChat = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mChat.edit();
        editor.putString("chat", chat);
        Log.e(TAG, "chat: " + chat);
        editor.apply();
    }

    /**
     * Set to "" before a support or alarm screen is opened.
     */
    private void storeNew_event(String new_event) { //Функция сохранения настроек.
        SharedPreferences mNewEvent = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNewEvent.edit();
        editor.putString("new_event", new_event);
        Log.e(TAG, "new_event: " + new_event);
        editor.apply();
    }

    /**
     * Goes through the application context, but preferences opened by name are shared app-wide, so
     * this writes the same file as the other helpers.
     */
    private void storeNew_event_update(String new_event_update) { //Функция сохранения настроек.
        SharedPreferences mNew_event_update = requireActivity().getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNew_event_update.edit();
        editor.putString("new_event_update", new_event_update);
        Log.e(TAG, "new_event_update: " + new_event_update);
        editor.apply();
    }

    /**
     * The key is "update_event" although the parameter is named message.
     */
    private void storeUpdate_event(String message) { //Функция сохранения настроек.
        SharedPreferences mUpdate_event = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mUpdate_event.edit();
        editor.putString("update_event", message);
        Log.e(TAG, "update_event: " + message);
        editor.apply();
    }

    @SuppressLint("Range")

    public String getContactDisplayNameByNumber(String number) { //Возвращает имя абонента по номеру

        // The number is URI-encoded, so characters such as "+" or spaces do not break the lookup
        // path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String name = "?";

        ContentResolver contentResolver = requireActivity().getContentResolver();
        Cursor contactLookup = contentResolver.query(uri, new String[]{BaseColumns._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

        try {
            if (contactLookup != null && contactLookup.getCount() > 0) {
                // getCount above is greater than zero, so this move lands on the first row.
                contactLookup.moveToNext();
                name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            }
        } finally {
            // Closed in finally so the cursor is released even if reading the name throws.
            if (contactLookup != null) {
                contactLookup.close();
            }
        }
        return name;
    }

    /**
     * A static helper with no state, so a swipe can call it without an instance.
     */
    public static class NetworkManager {
        //Проверка подключения к сети
        public static boolean isNetworkAvailable(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // Returns false when there is no active network, or when the active one is not yet
            // connected.
            return networkInfo != null && networkInfo.isConnected();
        }
    }
}
