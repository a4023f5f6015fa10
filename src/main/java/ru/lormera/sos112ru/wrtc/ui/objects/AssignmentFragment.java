/*
 * Shows the subscriber's assignments ("Поручений" tab of FragmentActivityEvent) from the local
 * table that ObjectAssignment fills, in a searchable, swipe-to-refresh list, like EventsFragment and
 * TasksFragment. A tap stores the assignment's fields in the "ah_firebase" preferences, clears its
 * unread mark and opens MainTextAssignmentArchive, whose tap opens the assignment chat. The menu
 * also opens a new assignment (CreateAssignmentActivity) and the archive of assignments.
 */
package ru.lormera.sos112ru.wrtc.ui.objects;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import ru.lormera.sos112ru.wrtc.CreateAssignmentActivity;
import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.datadase.AdapterDatabaseHelperEvent;
import ru.lormera.sos112ru.wrtc.notifications.NotificationUtils;
import ru.lormera.sos112ru.wrtc.notifications.PushNotificationObject;
import ru.lormera.sos112ru.wrtc.text_object.MainObjectsArchiveEvent;
import ru.lormera.sos112ru.wrtc.text_object.MainTextAssignmentArchive;
import ru.lormera.sos112ru.wrtc.text_object.ObjectAdapter;
import ru.lormera.sos112ru.wrtc.text_object.ObjectModel;

/**
 * Preferences and views are set up in onCreateView. onResume rebuilds the list, the click handler
 * and the adapter each time it runs. db is opened lazily in onResume and closed in onDestroy.
 */
public class AssignmentFragment extends Fragment {
    private static final String TAG = AssignmentFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private TextView textView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The full list from the last load. filter searches this list, not the rows on screen, so
     * editing a query can widen the result again.
     */
    private ArrayList<ObjectModel> objectModelArrayList = new ArrayList<>();
    private ObjectAdapter adapter;
    private String service = "";
    private String numberPhone = "";
    private SQLiteDatabase db;

    public AssignmentFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        // Without this call, the host does not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);

        // These values are read only here, so a later change to these preferences takes effect
        // when the view is recreated.
        service = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("service", "");
        Log.d(TAG, "service: " + service);
        numberPhone = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("phone", "");
        Log.d(TAG, "Телефон абонента: " + numberPhone);

        mSwipeRefreshLayout = view.findViewById(R.id.chat_swipe_refresh);
        // A refresh starts the network fetch only with a network connection and service "1". In
        // every case the list is reread from the table after a fixed 1 s delay. A fetch slower
        // than that shows up only on a later refresh or resume. The spinner stops at once, not
        // when the reread runs.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // Без сети или при service != "1" список только перечитывается из БД
            if (EventsFragment.NetworkManager.isNetworkAvailable(requireActivity()) && service.equals("1")) {
                new ObjectAssignment(requireActivity()).getAssignment();
            }
            //Пауза перед обновлением списка
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // isAdded guards the delayed call, because onResume calls requireActivity, which
                // throws once the fragment is detached.
                if (isAdded()) onResume();
            }, 1000);
            mSwipeRefreshLayout.setRefreshing(false);
        });

        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity().getApplicationContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        textView = view.findViewById(R.id.text);
        textView.setText("Здесь будут сообщения о \nПоручениях");
        // Stays hidden until onResume knows whether the list is empty.
        textView.setVisibility(View.INVISIBLE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        ObjectAssignment objectAssignment = new ObjectAssignment(requireActivity());
        // The name keeps only the phone's digits. For example, "+7 (900) 000-11-22" gives
        // "Assignment79000001122", and the update below uses the table
        // "DataBaseAssignment79000001122".
        String nameTableDb = "Assignment" + numberPhone.replaceAll("[\\D]", "");
        // The same handle is reused across resumes and reopened only if it was closed.
        if (db == null || !db.isOpen()) {
            db = new AdapterDatabaseHelperEvent(requireActivity()).getWritableDatabase();
        }

        //Загружаем список поручений из БД
        objectModelArrayList = new ArrayList<>(objectAssignment.getAssignmentBD());

        // On a tap, the handler clears the app's notifications, stores the assignment's fields for
        // the next screens, and clears the unread mark if one is set. Only type "assignment" then
        // opens the text screen.
        ObjectAdapter.OnStateClickListener stateClickListener = (state, position) -> {
            NotificationUtils.clearNotifications(requireActivity());
            // Each field goes to "ah_firebase". apply updates the in-memory preferences at once,
            // so a screen started below already reads the new values, such as "id_call".
            store("type", state.getType());
            store("id_call", state.getId_call());
            store("num_doclad", state.getNum_doclad());
            store("address", state.getAddress());
            store("phone_object", state.getPhone_object());
            store("id_support_db", state.getId_support_db());
            store("reg_no", state.getReg_no());

            //Замена уведомления на уведомление обычного текста.
            if (!state.getNew_message().isEmpty()) {
                ContentValues cv = new ContentValues();
                cv.put("new_message", "");
                db.update("DataBase" + nameTableDb, cv, "id = ?", new String[]{state.getId()});
                new PushNotificationObject(requireActivity(), state.getNum_doclad(), state.getType()).getPushNotification();
            }

            //Переход на описание поручения
            if (state.getType().equals("assignment")) {
                store("new_assignment", "");
                store("new_assignment_update", "");
                Intent intent = new Intent(requireActivity(), MainTextAssignmentArchive.class);
                intent.putExtra(ObjectsFragmentArchiveAssignment.EXTRA_MESSAGE_EVENT, state.getText());
                startActivity(intent);
                requireActivity().overridePendingTransition(R.anim.slidein, R.anim.slideout);
            }
        };

        // A new adapter is made on each resume, so a search filter that was in effect is dropped.
        adapter = new ObjectAdapter(requireActivity(), objectModelArrayList, stateClickListener);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        textView.setVisibility(objectModelArrayList.isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        if (db != null && db.isOpen()) {
            db.close();
        }
        db = null;
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu_assignment, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.actionSearch).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the SearchView's default submit handling in place.
                filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs on every keystroke, always against the full loaded list.
                filter(newText);
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.call_friend) {
            // Новое поручение абоненту (себе)
            Intent intent = new Intent(requireActivity(), CreateAssignmentActivity.class);
            intent.putExtra("phone", numberPhone);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.search) {
            // Архив поручений абонента
            Intent intent = new Intent(requireActivity(), MainObjectsArchiveEvent.class);
            intent.putExtra("search", "archive");
            // Passes an empty id_call, where MainTextTasks passes the id_call stored in
            // preferences.
            intent.putExtra("id_call", "");
            intent.putExtra("type", "assignment");
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Case-insensitive substring match on anons or staff, as in EventsFragment; no match keeps
     * the list and shows a toast.
     */
    private void filter(String text) {
        ArrayList<ObjectModel> filteredlist = new ArrayList<>();
        for (ObjectModel item : objectModelArrayList) {
            // Both sides are lowercased. The query "FIRE" matches anons "Fire at school", and an
            // empty query matches every row, which restores the full list.
            if (item.getAnons().toLowerCase().contains(text.toLowerCase()) || item.getStaff().toLowerCase().contains(text.toLowerCase())) {
                filteredlist.add(item);
            }
        }
        // With no match, the adapter keeps the rows it already shows instead of going empty.
        if (filteredlist.isEmpty()) {
            Toast.makeText(requireActivity(), "Данные не найдены..", Toast.LENGTH_SHORT).show();
        } else {
            adapter.filterList(filteredlist);
        }
    }

    /**
     * Each call opens its own editor for one key. The seven calls in the click handler therefore
     * make seven separate apply writes.
     */
    private void store(String key, String value) { //Функция сохранения настроек.
        SharedPreferences.Editor editor = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        Log.e(TAG, key + ": " + value);
        editor.apply();
    }
}
