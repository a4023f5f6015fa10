/*
 * Shows one text message, taken from the Intent extra "message_event", as a single row in a
 * RecyclerView under an action bar whose up arrow acts as back. onCreate inflates the layout,
 * reads the Intent extras and several strings from the "ah_firebase" preferences, configures the
 * list and then calls getMsg, which needs both recyclerView and message_event set beforehand.
 * Unlike the termo screen it keeps the system font scale, reads the "num" key rather than
 * "num_doclad", and inflates no options menu. The remaining lifecycle overrides only log.
 */
package ru.lormera.sos112ru.wrtc.text_object;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.doclad.DocladTextAdapter;
import ru.lormera.sos112ru.wrtc.doclad.DocladTextModel;

public class MainTextSys112 extends AppCompatActivity{
    private static final String TAG = MainTextSys112.class.getSimpleName();
    /**
     * Static, so each onCreate overwrites the value seen by all instances; URL_GET_DOCLAD is
     * public and stays "" until some instance has run onCreate.
     */
    private static String URL_GET_NOTIFICATION = "";
    public static String URL_GET_DOCLAD = "";
    private String numberPhone = "";
    private String regId = "";
    private String num = "";
    private String password;
    String URL_RESPONSE = "";
    URL url = null;
    ProgressDialog pdDialog;
    HttpURLConnection conn;
    private RecyclerView recyclerView;
    private DocladTextAdapter adapter;
    ArrayList<DocladTextModel> docladTextModels = new ArrayList<>();
    private String type = "";
    private String message_event = "";
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_sys112);
        // Requires a theme with an action bar, since the result is used without a null check.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        // Absent extras come back as null and are stored unchanged, so a null message_event
        // reaches the list model.
        type = intent.getStringExtra("type");
        Log.d(TAG, "type: " + type);
        message_event = intent.getStringExtra("message_event");
        Log.d(TAG, "message_event: " + message_event);

        // Missing preference keys yield "" rather than null.
        numberPhone = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("phone",""); // ключ, значение по умолчанию
        Log.d(TAG,"Телефон абонента: " + numberPhone);
        regId = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId",""); // ключ, значение по умолчанию
        Log.d(TAG,"Токен: " + regId);
        num = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("num",""); // ключ, значение по умолчанию
        Log.d(TAG,"Номер доклада: " + num);
        password = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("SmsResult",""); // ключ, значение по умолчанию
        Log.d(TAG,"password: ***");
        URL_GET_NOTIFICATION = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("getLastPush",""); // ключ, значение по умолчанию
        Log.d(TAG,"URL_GET_NOTIFICATION: " + URL_GET_NOTIFICATION);
        URL_GET_DOCLAD = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("get_doklad",""); // ключ, значение по умолчанию
        Log.d(TAG,"URL_GET_DOCLAD: " + URL_GET_DOCLAD);

        recyclerView = findViewById(R.id.list);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        getMsg();
    }
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG,"onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG,"onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG,"onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"onDestroy");
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The up arrow is routed to the back action; anything else is left to the
                // superclass.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void getMsg(){
        // Clear-then-add keeps the list at exactly one row across repeated calls.
        docladTextModels.clear();

        docladTextModels.add(new DocladTextModel(message_event));

        // Empty callback: tapping the row does nothing.
        DocladTextAdapter.OnStateClickListener stateClickListener = new DocladTextAdapter.OnStateClickListener() {
            @Override
            public void onStateClick(DocladTextModel docladTextModel, int position) {

            }
        };
        adapter = new DocladTextAdapter(this, docladTextModels, stateClickListener);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

}
