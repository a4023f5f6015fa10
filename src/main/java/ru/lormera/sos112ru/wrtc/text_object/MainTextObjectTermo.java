/*
 * Shows a single text message, passed in by the launching Intent as "message_event", in a one-row
 * list under an action bar with an up arrow and an options menu. onCreate first enlarges the font
 * scale and pushes the new configuration into the resources. It then inflates the layout, reads
 * the Intent extras and a set of strings from the "ah_firebase" preferences, and prepares the
 * RecyclerView. Last it calls getMsg to fill the list, which depends on recyclerView and
 * message_event already being set, so it must stay at the end. The other lifecycle overrides only
 * log.
 */
package ru.lormera.sos112ru.wrtc.text_object;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.doclad.DocladTextAdapter;
import ru.lormera.sos112ru.wrtc.doclad.DocladTextModel;

public class MainTextObjectTermo extends AppCompatActivity{
    private static final String TAG = MainTextObjectTermo.class.getSimpleName();
    /**
     * The URL fields are static, so each new instance's onCreate overwrites values shared by every
     * instance; URL_GET_DOCLAD is public and holds the preference value last loaded by any
     * instance, or "" before the first onCreate.
     */
    private static String URL_GET_NOTIFICATION = "";
    public static String URL_GET_DOCLAD = "";
    private static String APPRTC_URL = "";
    private static String HTTP_URL = "";
    private static String ServerUploadPath = "";
    private static String URL_GET_MESSAGE = "";
    private static String URL_FETCH_DEVICES = "";
    private String smsMessage;
    private boolean inter;
    private String numberPhone = "";
    private String regId = "";
    private String numdoclad = "";
    private String phone_object = "";
    private String id_support_db;
    private static final int RQS_PHONE = 200;
    private String phone;
    private String latitude;
    private String longitude;
    private String password;
    private String numberPush = "";
    private String region;
    ArrayList phoneRegNames = new ArrayList<>();
    String URL_RESPONSE = "";
    URL url = null;
    ProgressDialog pdDialog;
    HttpURLConnection conn;
    private RecyclerView recyclerView;
    private DocladTextAdapter adapter;


    private ProgressDialog progressDialog;
    private TextView textView;
    private TextView txtData;
    private String randomRoomID;
    private String dds = "1";
    private String onAddress = " ";
    private String type = "";
    private String message_event = "";
    private String lastLocation = "";
    /**
     * Backing list handed to the adapter in getMsg; after getMsg it always holds exactly one
     * element.
     */
    ArrayList<DocladTextModel> docladTextModels = new ArrayList<>();
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These configuration changes must be applied before setContentView, since views inflated
        // afterwards take their text size from the updated resources.
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) 1.15; //0.85 small size, 1 normal size, 1,15 larger, 1,3 even larger
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Text sizes in sp are multiplied by scaledDensity, so on a screen with density 2.0 this
        // gives 1.15 * 2.0 = 2.3 pixels per sp instead of 2.0.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        // densityDpi is replaced by the horizontal physical dpi truncated to int, e.g. 403.4
        // becomes 403.
        configuration.densityDpi = (int) getResources().getDisplayMetrics().xdpi;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
        setContentView(R.layout.activity_main_object_archive);
        // getSupportActionBar is dereferenced directly, so the activity's theme must supply an
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        // getStringExtra returns null for an absent extra, so these fields can be null despite
        // their "" initialisers, and a null message_event is passed as-is into the list model.
        latitude = intent.getStringExtra("latitude");
        Log.d(TAG, "latitude: " + latitude);
        longitude = intent.getStringExtra("longitude");
        Log.d(TAG, "longitude: " + longitude);
        type = intent.getStringExtra("type");
        Log.d(TAG, "type: " + type);
        message_event = intent.getStringExtra("message_event");
        Log.d(TAG, "message_event: " + message_event);

        // All reads use the "ah_firebase" file (Context.MODE_PRIVATE); a missing key
        // yields the default "", never null.
        numberPhone = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("phone",""); // ключ, значение по умолчанию
        Log.d(TAG,"Телефон абонента: " + numberPhone);

        regId = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId",""); // ключ, значение по умолчанию
        Log.d(TAG,"Токен: " + regId);

        region = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("region",""); // ключ, значение по умолчанию
        Log.d(TAG, "region: " + region);

        numdoclad = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("num_doclad",""); // ключ, значение по умолчанию
        Log.d(TAG,"Номер доклада: " + numdoclad);

        password = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("SmsResult",""); // ключ, значение по умолчанию
        // Only a placeholder is logged for this value, unlike the other preference reads.
        Log.d(TAG,"password: ***");

        URL_GET_NOTIFICATION = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("getLastPush",""); // ключ, значение по умолчанию
        Log.d(TAG,"URL_GET_NOTIFICATION: " + URL_GET_NOTIFICATION);

        URL_GET_DOCLAD = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("get_doklad",""); // ключ, значение по умолчанию
        Log.d(TAG,"URL_GET_DOCLAD: " + URL_GET_DOCLAD);

        phone_object = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("phone_object",""); // ключ, значение по умолчанию
        Log.d(TAG,"phone_object: " + phone_object);

        id_support_db = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("id_support_db",""); // ключ, значение по умолчанию
        Log.d(TAG,"id_support_db: " + id_support_db);

        APPRTC_URL = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("apprtc",""); // ключ, значение по умолчанию
        Log.d(TAG,"APPRTC_URL: " + APPRTC_URL);

        HTTP_URL = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("http",""); // ключ, значение по умолчанию
        Log.d(TAG,"HTTP_URL: " + HTTP_URL);

        ServerUploadPath = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("ServerUploadPath",""); // ключ, значение по умолчанию
        Log.d(TAG,"ServerUploadPath: " + ServerUploadPath);

        URL_FETCH_DEVICES = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("getRegisteredDevices",""); // ключ, значение по умолчанию
        Log.d(TAG,"URL_FETCH_DEVICES: " + URL_FETCH_DEVICES);

        lastLocation = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("lastLocation","");
        Log.d(TAG,"lastLocation: " + lastLocation);

        /* Генерируем рандомное значение ID комнаты */
        Random rnd = new Random();

        // nextInt(100000000) returns 0 to 99999999, so the ID is a decimal string of one to eight
        // digits without leading zeros, e.g. 4217 gives "4217"; it is regenerated on each
        // onCreate, including after a rotation.
        randomRoomID = Integer.toString(rnd.nextInt(100000000));

        recyclerView = findViewById(R.id.list);

        // Vertical linear layout with the default add, remove and change animations.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        getMsg();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }
    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart");
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.termo,menu );
        // Returning true makes the inflated menu visible.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // Because home-as-up is enabled, the action bar arrow arrives here and behaves like
            // the back key; all other items go to the superclass.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void getMsg(){
        // Clearing first means repeated calls replace the single row instead of appending to it.
        docladTextModels.clear();

        docladTextModels.add(new DocladTextModel(message_event));

        // The click callback does nothing, so tapping the row has no effect.
        DocladTextAdapter.OnStateClickListener stateClickListener = new DocladTextAdapter.OnStateClickListener() {
            @Override
            public void onStateClick(DocladTextModel docladTextModel, int position) {

            }
        };
        // A new adapter is built on every call and attached to recyclerView, so recyclerView must
        // already be found and configured.
        adapter = new DocladTextAdapter(this, docladTextModels, stateClickListener);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }
}
