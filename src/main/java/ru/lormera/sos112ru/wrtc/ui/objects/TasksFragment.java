/*
 * Shows a list of task records loaded from a local database named after the subscriber's phone
 * number. The list can be refreshed by pulling down, searched, and tapped. onCreateView reads
 * settings from the "ah_firebase" preferences and sets up the views, and every onResume reopens
 * the database and rebuilds the list, click listener and adapter. Tapping an item copies its
 * fields into the same preferences for other screens, clears the item's unread marker in its
 * database row and, for type "tasks", opens a detail activity. The filter only narrows the list
 * that onResume loaded last.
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
import ru.lormera.sos112ru.wrtc.text_object.MainTextTasks;
import ru.lormera.sos112ru.wrtc.text_object.ObjectAdapter;
import ru.lormera.sos112ru.wrtc.text_object.ObjectModel;

public class TasksFragment extends Fragment {

    /**
     * Static, so every instance shares it and it can be read without an instance; it is reassigned
     * from the string resource on each onCreateView.
     */
    public static String setting;

    private static final String TAG = TasksFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private TextView textView;

    private View object_fragment_view;
    /**
     * Filled from preferences in onCreateView; only the value "1" makes a pull-to-refresh fetch
     * tasks remotely before the list reloads.
     */
    private String service = "";
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * The full, unfiltered list rebuilt on each onResume; filter always searches this list, never
     * the adapter's current subset.
     */
    private ArrayList<ObjectModel> objectModelArrayList;
    private ObjectAdapter adapter;

    private String start_task = "";
    /**
     * Set from the tapped item and passed with type to PushNotificationObject when that item has a
     * new message.
     */
    private String num_doclad = "";
    private String type = "";

    private SQLiteDatabase db;
    private AdapterDatabaseHelperEvent helper;

    private String LastPushNotifications = "";

    /**
     * Only its digits are used, to build the per-phone database name in onResume; a missing
     * preference gives "".
     */
    private String numberPhone = "";

    private PushNotificationObject pushNotificationObject;

    public TasksFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Forces a font scale of 1.15 and scaledDensity = 1.15 × density (density 2.0 gives 2.3)
        // on the activity's base resources. This happens before inflation so the inflated layout
        // picks up the scaled text sizes.
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) 1.15;
        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        configuration.densityDpi = (int) getResources().getDisplayMetrics().xdpi;

        requireActivity().getBaseContext().getResources().updateConfiguration(configuration, metrics);

        object_fragment_view = inflater.inflate(R.layout.fragment_notifications, container, false);
        setting = getResources().getString(R.string.setting);
        setHasOptionsMenu(true);

        // All reads and the store helpers below use the same "ah_firebase" file, so values written
        // on tap are visible to any other screen reading that file; a missing key reads as "".
        service = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("service", "");
        Log.d(TAG, "service: " + service);

        LastPushNotifications = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("getLastPushNotifications", "");
        Log.d(TAG, "getLastPushNotifications: " + LastPushNotifications);

        numberPhone = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("phone", "");
        Log.d(TAG, "Телефон абонента: " + numberPhone);


        mSwipeRefreshLayout = (SwipeRefreshLayout) object_fragment_view.findViewById(R.id.chat_swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The remote fetch runs only when a connected network exists and service
                        // is "1"; otherwise the refresh only reloads what is already in the local
                        // database.
                        if (NetworkManager.isNetworkAvailable(requireActivity())) {
                            if (service.equals("1")) {
                                ObjectTasks objectTasks = new ObjectTasks(getActivity());
                                objectTasks.getTasks();
                            }
                        }
                        // After 1000 ms onResume is called again to reload the list from the
                        // database; the isAdded check keeps requireActivity inside onResume from
                        // throwing if the fragment was detached during the delay.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) onResume();
                            }
                        }, 1000);
                        // The spinner is turned off right away, not when the delayed reload
                        // finishes.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        recyclerView = (RecyclerView) object_fragment_view.findViewById(R.id.list);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(requireActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        DividerItemDecoration decor = new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decor);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        textView = (TextView) object_fragment_view.findViewById(R.id.text);
        // Placeholder text starts hidden; onResume shows it only when the loaded list is empty.
        textView.setText("Здесь будут сообщения о \nЗаданиях");
        textView.setVisibility(View.INVISIBLE);

        return object_fragment_view;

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

        ObjectTasks objectTasks = new ObjectTasks(requireActivity());

        // Every non-digit is stripped, so "+7 (900) 123-45-67" gives "Tasks79001234567" and an
        // empty phone gives just "Tasks"; the same name, prefixed with "DataBase", is the table
        // updated on tap.
        String DownloadBD = "Tasks" + numberPhone.replaceAll("[\\D]", "");
        Log.d(TAG, "Имя БД = " + DownloadBD);

        // A new helper and writable database are opened on every resume, closing the previous
        // helper first, and createDb is called each time for the per-phone name.
        if (helper != null) {
            helper.close();
        }
        helper = new AdapterDatabaseHelperEvent(requireActivity());
        db = helper.getWritableDatabase();

        helper.createDb(db, DownloadBD);

        //Загружаем список задач из БД
        objectModelArrayList = new ArrayList<>();
        objectModelArrayList.clear();
        // The list is filled from the database through ObjectTasks, built with the same activity,
        // on each resume.
        objectModelArrayList.addAll(objectTasks.getTasksBDObject());

        // Runs on item tap. The tapped item's fields are saved to preferences first, so any screen
        // started below can read them.
        ObjectAdapter.OnStateClickListener stateClickListener = (state, position) -> {

            NotificationUtils.clearNotifications(requireActivity());

            num_doclad = state.getNum_doclad();
            type = state.getType();

            storeType(state.getType());
            storeIdCall(state.getId_call());
            Log.d(TAG, "Запись в БД: " + state.getId_call());
            storeNumDoclad(state.getNum_doclad());
            storeAddress(state.getAddress());

            // Writes the same "num_doclad" key as storeNumDoclad, with the same value.
            storeNotificationNumDoclad(state.getNum_doclad());
            storePhoneObject(state.getPhone_object());
            storeId_support_db(state.getId_support_db());
            storeReg_no(state.getReg_no());

            // Only items whose new_message is non-empty are rewritten. The row keeps every field
            // but sets new_message to "", so the next resume sees the item as read and this block
            // does not run again for it.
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

                // Matches the row by its id column, for example in table
                // "DataBaseTasks79001234567"; if no row matches, nothing changes.
                db.update("DataBase" + DownloadBD, cv, "id = ?",
                        new String[]{state.getId()});
                Log.d(TAG, "Запись в БД: " + state.getId());

                // Built with the tapped item's num_doclad and type, after the row has been marked
                // read.
                pushNotificationObject = new PushNotificationObject(requireActivity(), num_doclad, type);
                pushNotificationObject.getPushNotification();



            }
            // Only "tasks" items open the detail screen, after their three new/update flags are
            // reset to ""; other types stop after the preference and database writes.
            if(state.getType().equals("tasks")) {
                storeNew_tasks("");
                storeNew_tasks_update("");
                storeUpdate_tasks("");
                Intent intent;
                intent = new Intent(requireActivity(), MainTextTasks.class);
                intent.putExtra("latitude", state.getLat());
                intent.putExtra("longitude", state.getLon());
                intent.putExtra("message_event", state.getText());
                intent.putExtra("type", state.getType());
                startActivity(intent);
                // Replaces the default activity transition with the slide-in/slide-out animations.
                requireActivity().overridePendingTransition(R.anim.slidein, R.anim.slideout);

            }
        };


        // Both branches install a new adapter over the freshly loaded list; the only difference is
        // whether the placeholder text is visible.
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
        // Closes the helper opened by the last onResume; earlier helpers were already closed each
        // time onResume replaced them.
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
        inflater.inflate(R.menu.search_menu_tasks, menu);
        MenuItem searchItem = menu.findItem(R.id.actionSearch);

        // Filters on every keystroke and on submit; returning false leaves SearchView's own
        // handling in place.
        SearchView searchView = (SearchView) searchItem.getActionView();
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
     * Case-insensitive substring match on anons or staff. For example, "fire" matches an anons of
     * "Fire alarm". An empty query matches every item, because contains("") is true, so clearing
     * the search restores the full list. When nothing matches, a toast is shown and the adapter
     * keeps whatever it was last showing.
     */
    private void filter(String text) {

        //создаем массив для найденных пунктов
        ArrayList<ObjectModel> filteredlist = new ArrayList<>();

        //проходим в цикле по массиву всех айтемов
        for (ObjectModel item : objectModelArrayList) {
            //проверяем если слово поиска есть в анонсе или в поле staff
            if (item.getAnons().toLowerCase().contains(text.toLowerCase())
                    || (item.getStaff().toLowerCase().contains(text.toLowerCase())))
            {
                //если есть, то записываем в массив с найдеными
                filteredlist.add(item);
            }
        }
        //проверяем массив если он пустой значит не нашли ни одной строки
        if (filteredlist.isEmpty()) {
            Toast.makeText(getActivity(), "Данные не найдены..", Toast.LENGTH_SHORT).show();
        } else {
            //передаем массив с найденными строками
            adapter.filterList(filteredlist);
        }
    }

    /**
     * Each store helper opens its own editor on "ah_firebase" and calls apply, which updates
     * memory at once and writes to disk in the background.
     */
    private void storeNotificationNumDoclad(String num_doclad) {
        SharedPreferences numDoclad = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = numDoclad.edit();
        editor.putString("num_doclad", num_doclad);
        Log.e(TAG, "Сохранили num_doclad: " + num_doclad);
        editor.apply();
    }

    private void storeUpdate_tasks(String update_tasks) {
        SharedPreferences mUpdate_tasks = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mUpdate_tasks.edit();
        editor.putString("update_tasks", update_tasks);
        Log.e(TAG, "update_tasks: " + update_tasks);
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

    private void storeType(String type) {
        SharedPreferences mType = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mType.edit();
        editor.putString("type", type);
        Log.e(TAG, "type: " + type);
        editor.apply();
    }

    //Сохраняем номер доклада
    private void storeNumDoclad(String num_doclad) {
        SharedPreferences mNum_doclad = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNum_doclad.edit();
        editor.putString("num_doclad", num_doclad);
        Log.e(TAG, "num_doclad: " + num_doclad);
        editor.apply();
    }

    private void storeNew_tasks(String new_tasks) {
        SharedPreferences mNewTasks = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNewTasks.edit();
        editor.putString("new_tasks", new_tasks);
        Log.e(TAG, "new_tasks: " + new_tasks);
        editor.apply();
    }

    private void storeNew_tasks_update(String new_tasks_update) {
        // Reached through the application context, but with the same file name and mode, so it
        // writes to the same preferences as the other helpers.
        SharedPreferences mNew_tasks_update = requireActivity().getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNew_tasks_update.edit();
        editor.putString("new_tasks_update", new_tasks_update);
        Log.e(TAG, "new_tasks_update: " + new_tasks_update);
        editor.apply();
    }

    /**
     * Looks the number up through the contacts PhoneLookup URI and returns the first match's
     * display name. It returns "?" when the cursor is null or empty, and the finally block closes
     * the cursor on every path.
     */
    @SuppressLint("Range")
    public String getContactDisplayNameByNumber(String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String name = "?";

        ContentResolver contentResolver = requireActivity().getContentResolver();
        Cursor contactLookup = contentResolver.query(uri, new String[]{ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, null, null, null);

        try {
            // The count check keeps moveToNext and getString off an empty cursor; only the first
            // row is read even if several contacts match.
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

    /**
     * Static nested helper, so the refresh listener can call it without a fragment instance.
     */
    public static class NetworkManager {
        /**
         * Returns true only for a non-null active network that reports itself connected.
         */
        public static boolean isNetworkAvailable(Context context) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // Если подключены к интернету, то переменная networkInfo не будет равна null
            return networkInfo != null && networkInfo.isConnected();
        }
    }
}
