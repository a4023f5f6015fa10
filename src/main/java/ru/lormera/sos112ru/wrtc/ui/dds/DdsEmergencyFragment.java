/*
 * Shows a searchable list of emergency service entries read from the local ddsEmergency table, and
 * sends a tap on an entry to a contact screen. onResume calls getDds, which reads every row into
 * ServicesModel objects, writes the row count to the "ah_firebase" preferences and installs a new
 * ServicesAdapter with a click listener. A swipe-to-refresh starts a fetch through
 * ObjectServiceEmergencyDds and reruns onResume one second later. The search field filters the
 * list from the latest getDds call by caption. The region and service values read in onCreateView
 * decide whether a tap may open a contact screen, which happens after the entry's code and token
 * are stored in preferences.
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
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import ru.lormera.sos112ru.wrtc.MainActivity;
import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseHelperDdsEmergency;
import ru.lormera.sos112ru.wrtc.services.ServicesAdapter;
import ru.lormera.sos112ru.wrtc.services.ServicesModel;

/**
 * The database helper is created lazily in getDds, reused across resumes and closed in onDestroy;
 * db is reassigned on every getDds call.
 */
public class DdsEmergencyFragment extends Fragment {

    private static final String TAG = DdsEmergencyFragment.class.getSimpleName();
    SQLiteDatabase db;
    DatabaseHelperDdsEmergency sqlHelper;
    private View objectFragmentView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ArrayList<ServicesModel> objectModelArrayList;
    private RecyclerView recyclerView;
    private ServicesAdapter adapter;
    private Toast logToast;

    /**
     * Read once in onCreateView. An empty region sends a tap back to MainActivity, and service
     * must equal "1" for a tap to open a contact screen.
     */
    private String region = "";
    /**
     * Holds the number of rows added so far in the latest getDds pass.
     */
    private Integer chatSize = 0;
    private String service = "";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Sets a font scale of 1.15 and a density taken from the horizontal dpi, and pushes both
        // into the activity's base resources. This runs before the layout is inflated below so the
        // inflated views pick up the updated configuration.
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) 1.15; //0.85 small size, 1 normal size, 1,15 big etc
        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        configuration.densityDpi =(int) getResources().getDisplayMetrics().xdpi;
        requireActivity().getBaseContext().getResources().updateConfiguration(configuration, metrics);

        objectFragmentView = inflater.inflate(R.layout.fragment_notifications, container, false);
        // Without this, onCreateOptionsMenu is not called and the search field never appears.
        setHasOptionsMenu(true);

        // Both reads use the same "ah_firebase" file that the store methods at the end of the
        // class write to.
        SharedPreferences mServiceRef = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        service = mServiceRef.getString("service", "");
        Log.d(TAG, "service: " + service);

        SharedPreferences mRegionRef = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        region = mRegionRef.getString("region", "");
        Log.d(TAG, "region: " + region);

        mSwipeRefreshLayout = objectFragmentView.findViewById(R.id.chat_swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A refresh triggers a fetch, and the list is rebuilt from the local table in
                // getDds one second later. The spinner is cleared immediately, without waiting for
                // the fetch to finish.
                ObjectServiceEmergencyDds objectServiceEmergencyDds = new ObjectServiceEmergencyDds(getActivity());
                objectServiceEmergencyDds.getEventObject();
                //Пауза перед обновлением списка
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // The fragment may be detached within that second; getDds calls
                    // requireActivity, which would throw if it ran on a detached fragment.
                    if (isAdded()) onResume();
                }, 1000);

                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        // No adapter is set here; getDds attaches one on each resume.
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
        Log.d(TAG, "onDestroy");
        if (sqlHelper != null) {
            sqlHelper.close();
            sqlHelper = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Each time the menu is built, the search listener is wired to filter.
        inflater.inflate(R.menu.search_menu_dds, menu);

        MenuItem searchItem = menu.findItem(R.id.actionSearch);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filter(query);
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke filters from the full list again, so deleting characters widens
                // the results.
                filter(newText);
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    //method for filtering the recyclerview list
    private void filter(String text) {

        //new array list that will hold the filtered data
        ArrayList<ServicesModel> filteredlist = new ArrayList<>();

        // Matches against the full list from the latest getDds, not the adapter's current list,
        // ignoring case. For example, "fire" matches the caption "Fire Service", and an empty
        // query matches every item because contains("") is true.
        for (ServicesModel item : objectModelArrayList) {
            if (item.getCaption().toLowerCase().contains(text.toLowerCase()))
                filteredlist.add(item);
        }

        //calling a method of the adapter class and passing the filtered list
        if (filteredlist.isEmpty()) {
            // When nothing matches, the adapter keeps showing its previous list and only this
            // toast appears.
            Toast.makeText(getActivity(), "Данные не найдены..", Toast.LENGTH_SHORT).show();
        } else {
            adapter.filterList(filteredlist);
        }
    }

    /**
     * Builds a fresh list and a fresh adapter on every call, so any active search filter is
     * dropped when the fragment resumes.
     */
    @SuppressLint("Range")
    public void getDds() {
        // заготовка списка служб
        objectModelArrayList = new ArrayList<>();
        objectModelArrayList.clear();

        // инициализация ДБ
        if (sqlHelper == null) {
            // Created only once; onDestroy closes it and sets it to null, so a later call creates
            // a new one.
            sqlHelper = new DatabaseHelperDdsEmergency(requireActivity());
        }
        db = sqlHelper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from ddsEmergency", null);
        int llist = c.getCount();
        Log.d(TAG, "Сообщение из базы count: " + llist);
        // Stored before the loop, so an empty table still records "0".
        storeSizeDdsEmergency(String.valueOf(llist));

        try {
            while (c.moveToNext()) {
                // Columns are read by position from "select *": index 1 is the caption, 2 the code
                // and 3 the token, and column 0 is skipped. A change in the table's column order
                // changes what lands in each field.
                String caption = c.getString(1);
                Log.d(TAG, "Сообщение из базы chat caption: " + caption);

                String code = c.getString(2);
                Log.d(TAG, "Сообщение из базы chat code: " + code);

                String token = c.getString(3);
                // The token is masked in the log; only whether it is null is shown.
                Log.d(TAG, "Сообщение из базы chat token: " + (token == null ? "null" : "***"));

                objectModelArrayList.add(new ServicesModel(caption, code, token));
                chatSize = objectModelArrayList.size();
                Log.d(TAG, "Количество записей в базе: " + chatSize);

                if (chatSize != null) {
                    try {
                        throw new NullPointerException("Данные существуют");
                    } catch (NullPointerException e) {
                        storeSizeDdsEmergency(String.valueOf(chatSize));
                    }
                }
            }
            c.close();

            // Runs on a tap. It checks region first, then network and service, and only then
            // chooses a contact screen by the entry's code.
            ServicesAdapter.OnStateClickListener stateClickListener3 = (state, position) -> {

                final String phoneSS;
                final String code1 = state.getCode();
                final String token1 = state.getToken();

                Log.d(TAG, "Выбран номер: " + code1);

                // An empty region means coordinates were not determined, so the user is returned
                // to MainActivity instead.
                if (!region.isEmpty()) {
                    // Both a connected network and a service value of exactly "1" are required;
                    // otherwise only the toast is shown.
                    if (NetworkManager.isNetworkAvailable(requireActivity()) && (service.equals("1"))) {

                        phoneSS = code1;

                        // Exactly these three codes open ContactServicesSS, and any other code
                        // opens ContactServicesDds. Every branch stores the phone and token first.
                        if (phoneSS.equals("+78001006112")) {
                            // SharedPreferences.apply updates the in-memory values at once, so
                            // they are already set when the activity below starts.
                            storePhoneSS(phoneSS);
                            storeTokenSS(token1);
                            Intent setIntent = new Intent(requireActivity(), ContactServicesSS.class);
                            startActivity(setIntent);
                        } else if (phoneSS.equals("**60011201")) {
                            storePhoneSS(phoneSS);
                            storeTokenSS(token1);
                            Intent setIntent = new Intent(requireActivity(), ContactServicesSS.class);
                            startActivity(setIntent);
                        } else if (phoneSS.equals("**60011202")) {
                            storePhoneSS(phoneSS);
                            storeTokenSS(token1);
                            Intent setIntent = new Intent(requireActivity(), ContactServicesSS.class);
                            startActivity(setIntent);
                        } else {
                            storePhoneSS(phoneSS);
                            storeTokenSS(token1);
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

            // Replaces any earlier adapter with one over the list just read.
            adapter = new ServicesAdapter(requireActivity(), objectModelArrayList, stateClickListener3);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // An exception here is printed and swallowed, so the RecyclerView keeps whatever
            // adapter it had before.
            e.printStackTrace();
        }
    }

    private void logAndToast(String msg) {
        Log.d(TAG, msg);
        // Cancelling the previous toast makes quick repeated messages replace each other instead
        // of queuing.
        if (logToast != null) {
            logToast.cancel();
        }
        logToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
        logToast.setGravity(Gravity.BOTTOM, 0, 0);
        logToast.show();
    }

    public static class NetworkManager {
        /**
         * Returns true only when there is an active network and it reports connected; with no
         * active network, getActiveNetworkInfo gives null and the result is false.
         */
        public static boolean isNetworkAvailable(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
    }

    private void storeSizeDdsEmergency(String size_dds_emergency) {
        // Uses the application context; the count is stored as a string under
        // "size_dds_emergency".
        SharedPreferences mSizeDdsEmergency = requireActivity().getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSizeDdsEmergency.edit();
        editor.putString("size_dds_emergency", size_dds_emergency);
        Log.e(TAG, "size_dds_emergency: " + size_dds_emergency);
        editor.apply();
    }

    private void storePhoneSS(String phoneSS) {
        // Overwrites the stored "phoneSS" value on every tap that reaches a contact screen.
        SharedPreferences mPhoneSS = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPhoneSS.edit();
        editor.putString("phoneSS", phoneSS);
        Log.e(TAG, "phoneSS: " + phoneSS);
        editor.apply();
    }

    private void storeTokenSS(String tokenSS) {
        // The token may be null when the table's token column is null; it is stored as is.
        SharedPreferences mTokenSS = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mTokenSS.edit();
        editor.putString("tokenSS", tokenSS);
        Log.e(TAG, "tokenSS: " + (tokenSS == null ? "null" : "***"));
        editor.apply();
    }
}
