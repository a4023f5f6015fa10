/*
 * Lists the phone numbers stored for the current report and opens the dialer for the one the user
 * taps. onCreate opens the local database, reads the report number from preferences, fills
 * phoneObjectModels through getChat, then builds the adapter over that list in getPhoneObject.
 * This order matters, because the adapter is given the list that getChat has just filled.
 */
package ru.lormera.sos112ru.wrtc.text_object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseHelperPhoneObject;
import ru.lormera.sos112ru.wrtc.notifications.NotificationUtils;

public class MainTextObjectPhone extends AppCompatActivity {

    private static final String TAG = MainTextObjectPhone.class.getSimpleName();
    private PhoneObjectAdapter adapter;
    private String numdoclad = "";
    private RecyclerView recyclerView;
    /**
     * Filled by getChat and shown by the adapter built in getPhoneObject; both use this same
     * instance.
     */
    private ArrayList<PhoneObjectModel> phoneObjectModels = new ArrayList<>();
    // Database attributes
    DatabaseHelperPhoneObject sqlHelper2;
    /**
     * Opened once in onCreate and used by getChat.
     */
    SQLiteDatabase db2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_object_archive);

        // Показ иконки "назад" в ToolBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.list);
        RecyclerView.LayoutManager mLayoutManager2 = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager2);

        sqlHelper2 = new DatabaseHelperPhoneObject(MainTextObjectPhone.this);
        db2 = sqlHelper2.getWritableDatabase();

        // Номер доклада из SharedPreferences
        SharedPreferences getNumDoclad = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        // With no stored number this stays "", and the query then matches only rows whose
        // num_doclad is the empty string.
        this.numdoclad = getNumDoclad.getString("num_doclad", "");
        Log.d(TAG, "Номер доклада: " + this.numdoclad);

        // getChat must come first, so that the adapter sees the rows and the title is set after
        // loading.
        getChat();
        getPhoneObject();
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
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        sqlHelper2.close();
    }

    public void getPhoneObject() {
        //set click listener to views
        PhoneObjectAdapter.OnStateClickListener stateClickListener = (state, position) -> {
            NotificationUtils.clearNotifications(MainTextObjectPhone.this);
            final String phone_object = state.getPhone();
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phone_object));
            // If no app can handle the dial Intent, nothing starts and this screen stays open.
            // Otherwise it finishes, so back from the dialer does not return here.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                finish();
            }
        };
        adapter = new PhoneObjectAdapter(this, phoneObjectModels, stateClickListener);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        getSupportActionBar().setTitle("Телефон объекта");
    }

    /**
     * Вызов меню
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.object_archiv, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Selecting database
    @SuppressLint("Range")
    public void getChat() {
        // Clearing first keeps repeated calls from adding each row twice.
        phoneObjectModels.clear();
        // The report number goes in as a bound argument rather than being joined into the SQL
        // text.
        Cursor c = db2
                .rawQuery(
                        "SELECT * FROM " + "phone" + " WHERE " + "num_doclad" + " = ?",
                        new String[]{numdoclad});
        try {
            while (c.moveToNext()) {
                // The columns are read by position, 2 for the label and 3 for the number, so they
                // depend on the column order of the phone table.
                String msg = c.getString(2);
                Log.d(TAG, "Сообщение из базы phone: " + msg);
                String phone = c.getString(3);
                Log.d(TAG, "Сообщение из базы phone: " + phone);
                phoneObjectModels.add(new PhoneObjectModel(msg, phone));
                // The count is logged after each row, so the last line shows the total number of
                // rows.
                Integer sizechat = phoneObjectModels.size();
                Log.d(TAG, "Количество записей в базе: " + sizechat);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
