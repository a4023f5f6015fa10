/*
 * Shows the text of one alarm event and offers three next steps from its menu: the object's phone
 * list, the archive search, or a video call to the dispatch service. onCreate reads the event's
 * coordinates and text from the starting Intent and the rest of the settings from the
 * "ah_firebase" preferences, then builds a one-row list through getMsg. onOptionsItemSelected
 * turns those values into Intent extras for the next screen. Each route starts the next activity
 * and then calls finishAndRemoveTask, so this screen never stays on the back stack behind it.
 */
package ru.lormera.sos112ru.wrtc.text_object;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Random;

import org.bradarex.apprtc.call.CallActivityP5PAlarm;
import org.bradarex.apprtc.call.EventActivityP4P;

import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.doclad.DocladTextAdapter;
import ru.lormera.sos112ru.wrtc.doclad.DocladTextModel;

public class MainTextObjectAlarm extends AppCompatActivity {

    private static final String TAG = MainTextObjectAlarm.class.getSimpleName();
    /**
     * These URL holders are static, so every instance shares them, and each onCreate overwrites
     * them from preferences.
     */
    private static String URL_GET_NOTIFICATION = "";
    public static String URL_GET_DOCLAD = "";
    private static String APPRTC_URL = "";
    private static String HTTP_URL = "";
    private static String ServerUploadPath = "";
    private static String URL_GET_MESSAGE = "";
    private static String URL_FETCH_DEVICES = "";
    private static String add_file_service = "";
    private String numberPhone = "";
    private String regId = "";
    private String password;
    private String id_support_db;
    private String phone_object = "";
    private String numberPush = "";
    /**
     * Room number for the call, made once in onCreate and sent both inside smsMessage and as its
     * own extra.
     */
    private String randomRoomID = "";
    private String dds = "1";
    private String onAddress = " ";
    private boolean inter;
    private String smsMessage;
    private String region = "";
    private String latitude = "";
    private String longitude = "";
    private String smsMessage112 = "";
    private String tip = "3";
    private String address = "";
    private String type = "";
    private String message_event = "";
    private DocladTextAdapter adapter;
    private String numdoclad = "";
    private RecyclerView recyclerView;
    /**
     * Backing list for the adapter; getMsg adds one entry, the event text.
     */
    ArrayList<DocladTextModel> docladTextModels = new ArrayList<>();
    private String search = "";
    private String id_call = "";
    private String phone;
    /**
     * Menu flags, "" until their item is chosen; onOptionsItemSelected uses them so that only the
     * first chosen item leaves the screen.
     */
    String phoneObject = "";
    String mapObject = "";
    String objectArchive = "";
    String contact = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_object_archive);

        // Показ иконки "назад" в ToolBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // getStringExtra returns null for any extra the caller did not put.
        Intent intent = getIntent();
        latitude = intent.getStringExtra("latitude");
        Log.d(TAG, "latitude: " + latitude);
        longitude = intent.getStringExtra("longitude");
        Log.d(TAG, "longitude: " + longitude);
        type = intent.getStringExtra("type");
        Log.d(TAG, "type: " + type);
        message_event = intent.getStringExtra("message_event");
        Log.d(TAG, "message_event: " + message_event);

// Получение данных из SharedPreferences
        SharedPreferences getPhone = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        numberPhone = getPhone.getString("phone", "");
        Log.d(TAG, "Телефон абонента: " + numberPhone);
        SharedPreferences getType = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        type = getType.getString("type", "");
        Log.d(TAG, "Type: " + type);
        SharedPreferences regId = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        this.regId = regId.getString("regId", "");
        Log.d(TAG, "Токен: " + this.regId);
        SharedPreferences getRegion = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        region = getRegion.getString("region", "");
        Log.d(TAG, "region: " + region);
        SharedPreferences getNumDoclad = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        numdoclad = getNumDoclad.getString("num_doclad", "");
        Log.d(TAG, "Номер доклада: " + numdoclad);
        SharedPreferences getSmsResult = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        password = getSmsResult.getString("SmsResult", "");
        Log.d(TAG, "password: " + (password.isEmpty() ? "empty" : "set"));
        SharedPreferences getUrl = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        URL_GET_NOTIFICATION = getUrl.getString("getLastPush", "");
        Log.d(TAG, "URL_GET_NOTIFICATION: " + URL_GET_NOTIFICATION);
        SharedPreferences getUrlDoclad = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        URL_GET_DOCLAD = getUrlDoclad.getString("get_doklad", "");
        Log.d(TAG, "URL_GET_DOCLAD: " + URL_GET_DOCLAD);
        SharedPreferences getPhoneObject = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        phone_object = getPhoneObject.getString("phone_object", "");
        Log.d(TAG, "phone_object: " + phone_object);
        SharedPreferences getId_support_db = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        id_support_db = getId_support_db.getString("id_support_db", "");
        Log.d(TAG, "id_support_db: " + id_support_db);
        SharedPreferences getApprtc = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        APPRTC_URL = getApprtc.getString("apprtc", "");
        Log.d(TAG, "APPRTC_URL: " + APPRTC_URL);
        SharedPreferences getHttp = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        HTTP_URL = getHttp.getString("http", "");
        Log.d(TAG, "HTTP_URL: " + HTTP_URL);
        SharedPreferences getServerUploadPath = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        ServerUploadPath = getServerUploadPath.getString("ServerUploadPath", "");
        Log.d(TAG, "ServerUploadPath: " + ServerUploadPath);
        SharedPreferences getDevices = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        URL_FETCH_DEVICES = getDevices.getString("getRegisteredDevices", "");
        Log.d(TAG, "URL_FETCH_DEVICES: " + URL_FETCH_DEVICES);
        SharedPreferences getAddress = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        address = getAddress.getString("address", "");
        Log.d(TAG, "address: " + address);
        SharedPreferences getIdCall = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        id_call = getIdCall.getString("id_call", "");
        Log.d(TAG, "Номер заявки: " + id_call);
        SharedPreferences getAdd_file_service = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        add_file_service = getAdd_file_service.getString("add_file_service", "");
        Log.d(TAG, "add_file_service: " + add_file_service);
        // nextInt(100000000) gives 0 to 99999999, written in decimal without zero padding, so the
        // room ID has one to eight digits.
        randomRoomID = Integer.toString(new Random().nextInt(100000000));

        // The layout manager and decorations must be set before getMsg attaches the adapter.
        recyclerView = (RecyclerView) findViewById(R.id.list);
        RecyclerView.LayoutManager mLayoutManager2 = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager2);

        DividerItemDecoration decor = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decor);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Runs last, because it needs both message_event and recyclerView set above.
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

    /**
     * Puts the event text into the list as a single model and wires its click. Each call adds one
     * more row to docladTextModels.
     */
    public void getMsg() {
        /** Получение сообщений о событии */
        docladTextModels.add(new DocladTextModel(message_event));
        //set click listener to views
        DocladTextAdapter.OnStateClickListener stateClickListener = (state, position) -> {
            Intent messageIntent = new Intent(MainTextObjectAlarm.this, EventActivityP4P.class);
            startActivity(messageIntent);
            finishAndRemoveTask();
        };
        // The adapter holds this same list object, so notifyDataSetChanged redraws it with the
        // entry just added.
        adapter = new DocladTextAdapter(this, docladTextModels, stateClickListener);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Вызов меню
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.object_alarm, menu);
        return true;
    }

    /**
     * Opens the object's phone list, which reads its own data from preferences, so no extras are
     * passed.
     */
    public void getPhoneObject() {
        Intent messageIntent = new Intent(MainTextObjectAlarm.this, MainTextObjectPhone.class);
        startActivity(messageIntent);
        finishAndRemoveTask();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.call_friend:
                phoneObject = "1";
                // Example: on the first menu tap, call_friend sets phoneObject to "1". The other
                // three flags are still "", so it navigates. A later tap on search then finds
                // phoneObject set and does nothing but return true.
                if (objectArchive.isEmpty() && mapObject.isEmpty() && contact.isEmpty()) {
                    /** Переход к списку телефонов объекта */
                    getPhoneObject();
                }
                return true;
            case R.id.search:
                objectArchive = "1";
                // Passes "archive" and the stored request number on to the archive screen.
                if (phoneObject.isEmpty() && mapObject.isEmpty() && contact.isEmpty()) {
                    /** Переход к списку объекта из архива */
                    search = "archive";
                    Intent messageIntent = new Intent(MainTextObjectAlarm.this, MainObjectsArchiveEvent.class);
                    messageIntent.putExtra("search", search);
                    messageIntent.putExtra("id_call", id_call);
                    startActivity(messageIntent);
                    finishAndRemoveTask();
                }
                return true;
            case R.id.emergence_dds:
                /** Переход на вызов ДДС */
                onAddress = "1";
                // smsMessage112 is sent both as the start of smsMessage and as its own extra.
                smsMessage112 = "1123";
                String location = "\n" + latitude + "\n" + longitude + "\n";
                Log.d(TAG, location);
                // Java string concatenation writes a null coordinate as the text "null".
                smsMessage = smsMessage112 + location;
                // Example: latitude "55.7", longitude "37.6", tip "3", randomRoomID "42", region
                // "77" give "1123\n55.7\n37.6\n3\n11234277".
                smsMessage = smsMessage + tip + "\n" + "1123" + randomRoomID + region;
                // Starting CallActivity
                Intent intent = new Intent(this, CallActivityP5PAlarm.class);
                intent.putExtra("region", region);
                Log.w(TAG, region);
                intent.putExtra("smsMessage", smsMessage);
                Log.w(TAG, smsMessage);
                intent.putExtra("tip", tip);
                Log.w(TAG, tip);
                intent.putExtra("type", type);
                Log.w(TAG, type);
                intent.putExtra("message_event", message_event);
                Log.w(TAG, message_event);
                intent.putExtra("randomRoomID", randomRoomID);
                Log.w(TAG, randomRoomID);
                intent.putExtra("latitude", latitude);
                Log.w(TAG, latitude);
                intent.putExtra("longitude", longitude);
                Log.w(TAG, longitude);
                intent.putExtra("smsMessage112", smsMessage112);
                Log.w(TAG, smsMessage112);
                intent.putExtra("address", address);
                Log.w(TAG, address);
                intent.putExtra("onAddress", onAddress);
                Log.w(TAG, onAddress);
                intent.putExtra("APPRTC_URL", APPRTC_URL);
                Log.w(TAG, APPRTC_URL);
                intent.putExtra("HTTP_URL", HTTP_URL);
                Log.w(TAG, HTTP_URL);
                intent.putExtra("ServerUploadPath", ServerUploadPath);
                Log.w(TAG, ServerUploadPath);
                intent.putExtra("add_file_service", add_file_service);
                // add_file_service is the only extra here with no log line.
                startActivity(intent);
                finishAndRemoveTask();
                return true;
            // The toolbar back arrow, enabled in onCreate, acts like the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Writes the value under "search" in the same preferences file. apply saves it in the
     * background, so the method returns before the write is on disk.
     */
    private void storeSearch(String search) {
        SharedPreferences pref = getSharedPreferences("ah_firebase", Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("search", search);
        Log.e(TAG, "search: " + search);
        editor.apply();
    }

}
