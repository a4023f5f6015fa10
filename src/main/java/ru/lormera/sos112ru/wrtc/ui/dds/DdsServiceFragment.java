/*
 * Shows the dds services held in the local SQLite "dds" table as a searchable list and sends a tap
 * to one of two contact screens. onCreateView enlarges the font scale, reads "region" and
 * "service" from the "ah_firebase" preferences and prepares the RecyclerView. onResume then calls
 * getDds, which reopens the database, builds ServicesModel items from the rows, records the row
 * count as "size_dds" and installs a fresh ServicesAdapter with the click listener. A
 * pull-to-refresh hands the network download to ObjectServiceDds and reloads the list after a
 * delay, while the search field filters the current list through the adapter. region and service
 * are read once per created view, so the tap rules use the values from that moment.
 */
package ru.lormera.sos112ru.wrtc.ui.dds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import ru.lormera.sos112ru.wrtc.MainActivity;
import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseHelperDds;
import ru.lormera.sos112ru.wrtc.services.ServicesAdapter;
import ru.lormera.sos112ru.wrtc.services.ServicesModel;

/**
 * Lists the locally stored dds services and opens a contact screen for the tapped one. The list is
 * rebuilt from the "dds" table on every onResume, and one second after a pull-to-refresh.
 */
public class DdsServiceFragment extends Fragment {

    private static final String TAG = DdsServiceFragment.class.getSimpleName();

    private View objectFragmentView;

    private RecyclerView recyclerView;
    private ServicesAdapter adapter;
    /**
     * Backing list for the adapter and the source that filter searches. getDds replaces it with a
     * new instance on each call, so a search always works against the latest load.
     */
    private ArrayList<ServicesModel> objectModelArrayList;

    /**
     * Read from preferences in onCreateView. An empty value makes any tap send the user to
     * MainActivity instead of a contact screen.
     */
    private String region = "";

    /**
     * Last toast shown by logAndToast, kept so it can be cancelled before the next one appears.
     */
    private Toast logToast;

    /**
     * Helper and database reopened by every getDds call. The helper is closed before it is
     * replaced, and again in onDestroy.
     */
    DatabaseHelperDds
            sqlHelper;

    SQLiteDatabase
            db;

    /**
     * Running item count from the latest getDds load.
     */
    private Integer chatSize = 0;

    /**
     * Taps open a contact screen only when this equals "1".
     */
    private String service = "";

    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The 1.15 font scale is pushed into the activity's base context resources before the
        // layout is inflated, so text in the inflated layout is sized with it. scaledDensity is
        // set to match that scale.
        final Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) 1.15; //0.85 small size, 1 normal size, 1,15 big etc
        final DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        // densityDpi is taken from the display's horizontal pixel density cast to int; for
        // example, an xdpi of 403.4 gives 403.
        configuration.densityDpi = (int) getResources().getDisplayMetrics().xdpi;
        requireActivity().getBaseContext().getResources().updateConfiguration(configuration, metrics);

        objectFragmentView = inflater.inflate(R.layout.fragment_notifications, container, false);

        // Without this, onCreateOptionsMenu is not called and the search field never appears.
        setHasOptionsMenu(true);

        //region
        SharedPreferences mRegion = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        region = mRegion.getString("region", "");
        Log.d(TAG, "region: " + region);
        //region

        //service
        SharedPreferences mService = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        service = mService.getString("service", "");
        Log.d(TAG, "service: " + service);
        //service

        // Ищем в разметке R.id.chat_swipe_refresh
        mSwipeRefreshLayout = objectFragmentView.findViewById(R.id.chat_swipe_refresh);
        // Устанавливаем слушатель
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // The refresh starts an asynchronous network fetch that rewrites the
                        // "dds" table, and the list is reloaded one second later. The spinner
                        // stops at once rather than when the response arrives.
                        ObjectServiceDds objectServiceDds = new ObjectServiceDds(getActivity());
                        objectServiceDds.getEventObject();
                        //Пауза перед обновлением списка
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            // isAdded guards against the fragment having been detached during the
                            // delay, because getDds calls requireActivity. Calling onResume
                            // reloads the list through getDds.
                            if (isAdded()) onResume();
                        }, 1000);

                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        recyclerView = objectFragmentView.findViewById(R.id.list);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(requireActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);

        DividerItemDecoration decor = new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decor);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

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

        // Rebuilds the list each time the fragment comes to the foreground, which also picks up
        // rows that a refresh wrote while it was away.
        getDds();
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

        // Closes the helper left open by the last getDds call.
        if (sqlHelper != null) {
            sqlHelper.close();
        }

        Log.d(TAG, "onDestroy");

    }

    @Override
    public void onDetach() {
        super.onDetach();

        Log.d(TAG, "onDetach");

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {

        //search
        inflater.inflate(R.menu.search_menu_dds, menu);
        final MenuItem searchItem = menu.findItem(R.id.actionSearch);
        // Both a submit and every keystroke filter the list. Returning false lets the SearchView
        // keep its default handling.
        final androidx.appcompat.widget.SearchView searchView = (androidx.appcompat.widget.SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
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
        //search
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Keeps the items whose caption contains the query as a case-insensitive substring, lowercased
     * with the default locale; an empty query matches every item. For example, "fire" keeps "Fire
     * Service" and "Wildfire". When nothing matches, a toast is shown and the adapter keeps the
     * list it was already showing.
     */
    private void filter(String text) {
        //new array list that will hold the filtered data
        ArrayList<ServicesModel> filteredlist = new ArrayList<>();

        //looping through existing elements
        for (ServicesModel item : objectModelArrayList) {
            //if the existing elements contains the search input
            if (item.getCaption().toLowerCase().contains(text.toLowerCase())) {
                //adding the element to filtered list
                filteredlist.add(item);
            }
        }

        if (filteredlist.isEmpty()) {
            //if no item is added in filtered list we are
            //displaying a toast message as no data found.
            Toast.makeText(getActivity(), "Данные не найдены..", Toast.LENGTH_SHORT).show();
        } else {
            //at last we are passing that filtered
            //list to our adapter class.
            adapter.filterList(filteredlist);
        }
    }


    /**
     * Reads every row of "dds" into a new list and installs a new adapter, which drops any active
     * filter. Columns are read by position (1 caption, 2 code, 3 token), so the table must keep
     * that order. size_dds is stored once with the cursor count before the loop and again after
     * each row with the running count; for 4 rows it ends as "4". An exception in the loop or in
     * the listener setup is printed, and the RecyclerView keeps its previous adapter.
     */
    @SuppressLint("Range")
    public void getDds() {

        objectModelArrayList = new ArrayList<>();
        objectModelArrayList.clear();

        // Opens a new helper and database on every resume, closing the previous helper first.
        if (sqlHelper != null) {
            sqlHelper.close();
        }
        sqlHelper = new DatabaseHelperDds(requireActivity());
        db = sqlHelper.getWritableDatabase();

        Cursor c = db.rawQuery("select * from dds", null);

        int clearCount = c.getCount();
        Log.d(TAG, "Сообщение из базы count: " + clearCount);

        storeSizeDds(String.valueOf(clearCount));

        try {
            while (c.moveToNext()) {

                String caption = c.getString(1);
                Log.d(TAG, "Сообщение из базы chat caption: " + caption);

                String code = c.getString(2);
                Log.d(TAG, "Сообщение из базы chat code: " + code);

                String token = c.getString(3);

                objectModelArrayList.add(new ServicesModel(caption, code, token));

                chatSize = objectModelArrayList.size();

                //record
                Log.d(TAG, "Количество записей в базе: " + chatSize);
                // chatSize was just assigned an autoboxed size, so it is non-null and the throw
                // always happens. The catch block is what stores the running count after every
                // row.
                try {
                    if (chatSize != null) {
                        throw new NullPointerException("Данные существуют");
                    }
                } catch (NullPointerException e) {

                    //store the record count
                    storeSizeDds(String.valueOf(chatSize));
                }
                //record
            }

            c.close();

            // Built on each load and passed to the adapter. It uses region, the network state and
            // service to decide which screen a tapped item opens.
            ServicesAdapter.OnStateClickListener stateClickListener = (state, position) -> {

                String code = state.getCode();
                String token = state.getToken();
                Log.d(TAG, "Выбран номер: " + code);

                // An empty region sends the user back to MainActivity with a toast saying the
                // coordinates are unknown.
                if (!region.isEmpty()) {

                    // Both an active network and service "1" are required. If either is missing,
                    // only the toast is shown and no screen opens.
                    if (NetworkManager.isNetworkAvailable(requireActivity()) && service.equals("1")) {

                        String phoneSS = code;

                        // Three specific codes open ContactServicesSS and every other code opens
                        // ContactServicesDds. In each branch the code and token are written to
                        // preferences as phoneSS and tokenSS before the activity starts.
                        if (phoneSS.equals("+78001006112")) {

                            storePhoneSS(phoneSS);
                            storeTokenSS(token);
                            Intent setIntent = new Intent(requireActivity(), ContactServicesSS.class);
                            startActivity(setIntent);

                        } else if (phoneSS.equals("**60011201")) {

                            storePhoneSS(phoneSS);
                            storeTokenSS(token);
                            Intent setIntent = new Intent(requireActivity(), ContactServicesSS.class);
                            startActivity(setIntent);

                        } else if (phoneSS.equals("**60011202")) {

                            storePhoneSS(phoneSS);
                            storeTokenSS(token);
                            Intent setIntent = new Intent(requireActivity(), ContactServicesSS.class);
                            startActivity(setIntent);

                        } else {

                            storePhoneSS(phoneSS);
                            storeTokenSS(token);
                            Intent setIntent = new Intent(requireActivity(), ContactServicesDds.class);
                            startActivity(setIntent);
                        }
                    } else {
                        logAndToast("Интернет не доступен. Ваш регион не определился.\nПроверьте в настройках подключение к Интернет");
                    }
                } else {

                    Intent setIntent = new Intent(requireActivity(), MainActivity.class);
                    startActivity(setIntent);

                    logAndToast("Ваши координаты не определены");
                }
            };

            // recycler view
            adapter = new ServicesAdapter(requireActivity(), objectModelArrayList, stateClickListener);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // recycler view
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the previous toast, so quick messages replace each other instead of queuing up.
     */
    private void logAndToast(String msg) {
        Log.d(TAG, msg);
        if (logToast != null) {
            logToast.cancel();
        }
        logToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
        logToast.setGravity(Gravity.BOTTOM, 0, 0);
        logToast.show();
    }

    /**
     * apply writes to disk in the background, but later reads of the same preferences see the new
     * value at once.
     */
    private void storeSizeDds(String size_dds) {
        SharedPreferences mSizeDds = requireActivity().getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSizeDds.edit();
        editor.putString("size_dds", size_dds);
        Log.e(TAG, "size_dds: " + size_dds);
        editor.apply();
    }

    private void storePhoneSS(String phoneSS) {
        SharedPreferences mPhoneSS = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPhoneSS.edit();
        editor.putString("phoneSS", phoneSS);
        Log.e(TAG, "phoneSS: " + phoneSS);
        editor.apply();
    }

    private void storeTokenSS(String tokenSS) {
        SharedPreferences mTokenSS = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mTokenSS.edit();
        editor.putString("tokenSS", tokenSS);
        editor.apply();
    }

    /**
     * Reports whether the active network is connected. getActiveNetworkInfo returns null when
     * there is no default network, and that case yields false.
     */
    public static class NetworkManager {
        public static boolean isNetworkAvailable(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            return networkInfo != null && networkInfo.isConnected();
        }
    }

}
