/*
 * A fragment that lists the user's chat conversations with services and opens a call/chat screen
 * for the row that is tapped. onCreateView reads connection settings and user data from the
 * "ah_firebase" preferences, sets up the swipe handler, the list and a local broadcast receiver.
 * onResume does the actual build: it registers the receiver, opens the per-phone database, fills
 * objectModelArrayList from ObjectChatDds.getChatBDObjectDds() and installs a new adapter with the
 * click listener. Swipe refresh and the "new_chat_dds" broadcast both call onResume directly, so
 * each run replaces what the previous one set up: the receiver is unregistered first, the old
 * helper closed and a new adapter set. The search menu filters the list loaded by the latest
 * onResume.
 */
package ru.lormera.sos112ru.wrtc.ui.chat;

import static android.content.Context.MODE_PRIVATE;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.security.SecureRandom;
import java.util.ArrayList;

import org.bradarex.apprtc.call.CallActivityP4PDds;

import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.chat.ChatContactAdapter;
import ru.lormera.sos112ru.wrtc.chat.ChatContactModel;
import ru.lormera.sos112ru.wrtc.datadase.AdapterDatabaseHelperChat;
import ru.lormera.sos112ru.wrtc.notifications.NotificationUtils;
import ru.lormera.sos112ru.wrtc.notifications.PushNotificationObjectChatDds;

public class ChatFragmentDds extends Fragment {

    private static final String TAG = ChatFragmentDds.class.getSimpleName();
    /**
     * Static, so shared by every instance of this fragment; each onCreateView overwrites them from
     * preferences, and they stay "" until then.
     */
    private static String APPRTC_URL = "", HTTP_URL = "", ServerUploadPath = "", URL_GET_MESSAGE = "", URL_GET_CHAT_MESSAGE = "", URL_FETCH_DEVICES = "";

    private RecyclerView recyclerView = null;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    /**
     * onAddress starts as a single space and is never reassigned here, so every opened chat gets "
     * "; user_friend is set only when a tapped row has unread messages.
     */
    private String numberPhone = "", regId = "", onAddress = " ", region = "", user_friend = "", service = "", latitude = "", longitude = "", address = "", randomRoomID;
    private TextView textView;
    private View objectFragmentView;
    /**
     * Created in onCreateView, registered in onResume and unregistered in onPause, so broadcasts
     * reach it only while the fragment is resumed.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Replaced on every onResume; the previous instance is closed before the new one is made.
     */
    private AdapterDatabaseHelperChat helper;
    private ChatContactAdapter adapter;
    /**
     * Rebuilt on every onResume; filter always searches this full list, not the currently shown
     * subset.
     */
    private ArrayList<ChatContactModel> objectModelArrayList;
    private PushNotificationObjectChatDds pushNotificationObjectChatDds;
    /**
     * Writable database from the latest helper; the click listener writes through it to clear the
     * unread marker.
     */
    private SQLiteDatabase db;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Forces a font scale of 1.15 into the activity's base resources each time the view is
        // created, replacing the fontScale that came from the system configuration.
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) 1.15; //0.85 small size, 1 normal size ,1,15 large size, 1,30 larger Size
        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Scaled density follows the forced scale: with density 2.0 it becomes 2.3, so 10sp text
        // is drawn 23px tall.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        // densityDpi takes the horizontal dpi truncated to an int, e.g. 420.9 becomes 420.
        configuration.densityDpi = (int) getResources().getDisplayMetrics().xdpi;
        requireActivity().getBaseContext().getResources().updateConfiguration(configuration, metrics);

        objectFragmentView = inflater.inflate(R.layout.activity_fragment_chat_dds, container, false);

        //добавляем меню на панель
        setHasOptionsMenu(true);

        // Every setting below falls back to "", so a missing key yields an empty string rather
        // than null.
        numberPhone = requireActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("phone", "");
        Log.d(TAG, "Телефон абонента: " + numberPhone);

        regId = requireActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("regId", "");
        // Only whether a token exists is logged, never the token itself.
        Log.d(TAG, "Токен: " + (regId.isEmpty() ? "" : "***"));

        region = requireActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("region", "");
        Log.d(TAG, "region: " + region);

        latitude = requireActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("latitude", "");
        Log.d(TAG, "latitude: " + latitude);
        longitude = requireActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("longitude", "");
        Log.d(TAG, "longitude: " + longitude);
        address = requireActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("address", "");
        Log.d(TAG, "address: " + address);

        APPRTC_URL = requireActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("apprtc", "");
        Log.d(TAG, "APPRTC_URL: " + APPRTC_URL);

        HTTP_URL = requireActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("http", "");
        Log.d(TAG, "HTTP_URL: " + HTTP_URL);
        ServerUploadPath = requireActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("ServerUploadPath", "");
        Log.d(TAG, "ServerUploadPath: " + ServerUploadPath);

        URL_GET_MESSAGE = requireActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("get_chat", "");
        Log.d(TAG, "URL_GET_MESSAGE: " + URL_GET_MESSAGE);
        URL_GET_CHAT_MESSAGE = requireActivity().getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("get_messages", "");
        Log.d(TAG, "URL_GET_CHAT_MESSAGE: " + URL_GET_CHAT_MESSAGE);
        URL_FETCH_DEVICES = requireActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("getRegisteredDevices", "");
        Log.d(TAG, "URL_FETCH_DEVICES: " + URL_FETCH_DEVICES);

        // The value "1" is what enables the server fetch on swipe refresh.
        service = requireActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("service", "");
        Log.d(TAG, "service: " + service);

        SecureRandom random = new SecureRandom();
        // nextInt(100000000) gives 0 to 99999999; the decimal string has no leading zeros, e.g.
        // 4271 becomes "4271". The ID is made once per view creation and reused for every chat
        // opened from it.
        int id = random.nextInt(100000000);
        randomRoomID = Integer.toString(id);

        /* Обработчик свайпов */
        mSwipeRefreshLayout = objectFragmentView.findViewById(R.id.chat_swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Without a network or with service other than "1" no fetch is made, but
                        // the delayed reload below still runs.
                        if (ChatFragmentDds.NetworkManager.isNetworkAvailable(requireActivity()) && service.equals("1")) {
                            ObjectChatDds objectChatDds = new ObjectChatDds(getActivity());
                            objectChatDds.getChatDds();
                        }
                        // The list is rebuilt one second later by calling onResume() directly.
                        // That gives the server fetch a moment, but it does not wait for it to
                        // finish. It is skipped once the screen has been left.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isResumed()) onResume();
                            }
                        }, 1000);
                        // The spinner is stopped at once, before the fetch or the delayed reload
                        // has happened.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        recyclerView = objectFragmentView.findViewById(R.id.list);

        // A LinearLayoutManager with default settings gives a vertical, top-down list.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(requireActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);

        textView = objectFragmentView.findViewById(R.id.text);
        textView.setText("Здесь будут сообщения со \nСлужбами");
        // Hidden at first; onResume shows it only when the loaded list is empty.
        textView.setVisibility(View.INVISIBLE);

        /* Регистрируем службу от Firebase */
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("pushNotificationChatDds")) {
                    String message = intent.getStringExtra("message");
                    Log.e(TAG, "message: " + message);
                    // Only this message value triggers a reload; other messages on the same action
                    // are just logged.
                    if (message.equals("new_chat_dds")) {
                        onResume();
                    }
                }
            }
        };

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

        /* Регистрируем службу от Firebase */
        // Swipe and broadcast reloads call onResume again, so the receiver is registered once.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotificationChatDds"));

        ObjectChatDds objectChatDds = new ObjectChatDds(requireActivity());
        // All non-digits are stripped, so "+7 (900) 123-45-67" gives "ChatDds79001234567", and the
        // table read below is "DataBase" plus that name. An empty phone gives just "ChatDds".
        String nameDB = "ChatDds" + (numberPhone.replaceAll("[\\D]", ""));
        Log.d(TAG, "Имя БД = " + nameDB);
        // Closing the previous helper first keeps repeated onResume calls from leaving earlier
        // helpers open.
        if (helper != null) {
            helper.close();
        }
        helper = new AdapterDatabaseHelperChat(requireActivity());
        db = helper.getWritableDatabase();
        helper.createDb(db, nameDB);
        // The cursor's rows are not read here; the click listener closes it when a row is tapped.
        Cursor c = db.rawQuery("SELECT * FROM " + "DataBase" + nameDB, null);

        // A new list each time, so the new adapter and later filtering work on the freshly loaded
        // rows.
        objectModelArrayList = new ArrayList<>();
        objectModelArrayList.clear();
        objectModelArrayList.addAll(objectChatDds.getChatBDObjectDds());

        // Runs for a tapped row: clears shown notifications, clears the unread marker if there is
        // one, then always opens the chat activity.
        ChatContactAdapter.OnStateClickListener stateClickListener = (state, position) -> {
            //закрываем уведомления
            NotificationUtils.clearNotifications(requireActivity());
            /* При клике обнуляем новые сообщения */
            if (!state.getNewMsg().isEmpty()) {
                user_friend = state.getUser_friend();
                ContentValues cv = new ContentValues();
                cv.put("dds", state.getDds());
                cv.put("token_friend", state.getTokenFriend());
                cv.put("name", state.getName());
                cv.put("user_friend", state.getUser_friend());
                cv.put("newMsg", ""); /* Очищаем  newMsg */
                cv.put("lastMsg", state.getLastMsg());
                cv.put("sender", state.getSender());
                cv.put("tdate", state.getTdate());
                // The row is matched by its id; every other column is written back with the
                // model's current value, so in effect only newMsg changes to "".
                db.update("DataBase" + nameDB, cv, "id = ?", new String[]{state.getId()});
                Log.d(TAG, "Запись в БД: " + state.getId());

                /* Убираем показание о новом сообщении */
                pushNotificationObjectChatDds = new PushNotificationObjectChatDds(requireActivity(), user_friend, "dds_chat");
                pushNotificationObjectChatDds.getPushNotification();
            }

            c.close();

            //переходим к активити
            Intent chatIntent = new Intent(requireActivity(), CallActivityP4PDds.class);
            // The chat screen gets the location and address read from preferences at view
            // creation, the random room ID and the server URLs, plus the tapped contact's IDs.
            chatIntent.putExtra("region", region);
            chatIntent.putExtra("user_friend", state.getUser_friend());
            chatIntent.putExtra("name", state.getName());
            chatIntent.putExtra("token_friend", state.getTokenFriend());
            chatIntent.putExtra("randomRoomID", randomRoomID);
            chatIntent.putExtra("latitude", latitude);
            chatIntent.putExtra("longitude", longitude);
            chatIntent.putExtra("address", address);
            chatIntent.putExtra("dds", state.getDds());
            chatIntent.putExtra("onAddress", onAddress);
            chatIntent.putExtra("APPRTC_URL", APPRTC_URL);
            chatIntent.putExtra("HTTP_URL", HTTP_URL);
            startActivity(chatIntent);
            // Replaces the default transition with the app's slide-in/slide-out animations.
            requireActivity().overridePendingTransition(R.anim.slidein, R.anim.slideout);
        };

        // Both branches install the same new adapter; they differ only in whether the empty-list
        // placeholder is shown.
        if (!objectModelArrayList.isEmpty()) {

            textView.setVisibility(View.INVISIBLE);

            adapter = new ChatContactAdapter(requireActivity(), objectModelArrayList, stateClickListener);
            recyclerView.setAdapter(adapter);

            adapter.notifyDataSetChanged();
        } else {

            adapter = new ChatContactAdapter(requireActivity(), objectModelArrayList, stateClickListener);
            recyclerView.setAdapter(adapter);

            adapter.notifyDataSetChanged();

            textView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");

        /* Удаляем из памяти службу от Firebase */
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.d(TAG, "onStop");
    }

    /* Обработчик поисковой строки */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu_chat_dds, menu);

        // The search box is the action view of the menu's search item and is wired once per menu
        // creation.
        final MenuItem menuItem = menu.findItem(R.id.actionSearch);
        SearchView searchView = (SearchView) menuItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // The list is filtered on every keystroke; returning false leaves the default
                // handling in place.
                filter(s);
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Case-insensitive substring match on the contact name: the query "amb" keeps "Ambulance". An
     * empty query matches every row, so clearing the box restores the full list.
     */
    private void filter(String text) {
        //создаем новый массив
        ArrayList<ChatContactModel> filteredlist = new ArrayList<>();

        //Проверяем какие слова попали по условиям поиска и добавляем в новый массив
        for (ChatContactModel item : objectModelArrayList) {
            if (item.getName().toLowerCase().contains(text.toLowerCase())) {
                filteredlist.add(item);
            }
        }
        // When nothing matches, a toast is shown and the list keeps showing its previous rows
        // instead of going empty.
        if (filteredlist.isEmpty()) {
            Toast.makeText(getActivity(), "Данные не найдены..", Toast.LENGTH_SHORT).show();
        } else {
            // передаем данные
            adapter.filterList(filteredlist);
        }
    }

    /**
     * Looks up the phone book by number and returns the first match's display name, or "?" when
     * the cursor is null or has no rows.
     */
    @SuppressLint("Range")
    public String getContactDisplayNameByNumber(String phoneNumber) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String name = "?";

        ContentResolver contentResolver = requireActivity().getContentResolver();
        Cursor contactLookup = contentResolver.query(uri, new String[]{BaseColumns._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        try {
            if (contactLookup != null && contactLookup.getCount() > 0) {
                contactLookup.moveToNext();
                // PhoneLookup.DISPLAY_NAME and Data.DISPLAY_NAME both name the "display_name"
                // column, so the column requested in the projection is found.
                name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            }
        } finally {
            // The cursor is closed in finally so it is released even if reading the name throws.
            if (contactLookup != null) {
                contactLookup.close();
            }
        }
        return name;
    }

    /* Проверка интернета */
    public static class NetworkManager {
        /**
         * True only when there is an active network and it reports connected; no active network
         * gives false.
         */
        public static boolean isNetworkAvailable(Context context) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
    }
}
