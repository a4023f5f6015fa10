/*
 * Lists contacts stored in the local contactPhone table; a tap asks a server which registered
 * devices match the tapped phone, then opens a video call activity or offers an SMS invitation.
 * Server addresses, region and call type are read from the ah_firebase preferences in onCreate and
 * kept in fields. onResume reloads the list through getChat, which wires the adapter's click
 * listener to DownloadPageTask. That task's POST returns JSON, which onPostExecute reduces to
 * phoneRegNames and tokens, and getContact then compares those lists with phoneFriend.
 * phoneFriend, token and the two lists are fields written by one step and read by the next, so the
 * order tap, request, parse, match must hold.
 */
package ru.lormera.sos112ru.wrtc.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bradarex.apprtc.call.CallActivityP4PEvent;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseHelperContactsPhone;
import ru.lormera.sos112ru.wrtc.notifications.NotificationUtils;

public class Contacts extends AppCompatActivity {

    private ContactObjectAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Full unfiltered list built by getChat; filter searches it, and the adapter removes tapped
     * rows from it because it receives this same list.
     */
    private ArrayList<ContactObjectModel> contactObjectModels = new ArrayList<>();
    private String TAG = Contacts.class.getSimpleName();
    URL url = null;
    HttpURLConnection conn;
    private String start_contact = "", service = "", type = "", message_event = "", dds = "", onAddress = " ",
            randomRoomID, region, phone, token = "", phoneFriend = "";
    DatabaseHelperContactsPhone sqlHelper;
    SQLiteDatabase db;
    private List<String> devices;
    HashMap<String, String> phoneList;
    ArrayList<HashMap<String, String>> phoneRegList;
    ArrayList<HashMap<String, String>> contactList;
    ArrayList<HashMap<String, String>> contactList2;
    /**
     * tokens and phoneRegNames are parallel lists: index i of each describes the same device;
     * onPostExecute fills both together and getContact reads them by the same index.
     */
    ArrayList tokens = new ArrayList<String>();
    ArrayList phoneRegNames = new ArrayList<String>();
    public TextView contacts;
    /**
     * Holds the row count loaded by the last getChat; it is reset to 0 before each load.
     */
    private Integer chatSize = 0;
    final Context context = this;
    public static final String EXTRA_ROOMID = "ru.lormera.sos112.ROOMID";
    public static final String EXTRA_LOCATION = "ru.lormera.sos112.LOCATION";
    public static final String EXTRA_MESSAGE = "ru.lormera.sos112.MESSAGE";
    public static final String EXTRA_REGION = "ru.lormera.sos112.REGION";
    public static final String EXTRA_MESSAGE2 = "ru.lormera.sos112.MESSAGE2";

    public static final String EXTRA_TOKEN = "ru.lormera.sos112.TOKEN";
    public static final String EXTRA_TYPE = "ru.lormera.sos112.TYPE";
    public static final String EXTRA_MESSAGE_EVENT = "ru.lormera.sos112.MESSAGE_EVENT";
    public static final String EXTRA_DDS = "ru.lormera.sos112.DDS";
    public static final String EXTRA_ONADDRESS = "ru.lormera.sos112.ONADDRESS";
    public static final String EXTRA_APPRTC_URL = "ru.lormera.sos112.APPRTC_URL";
    public static final String EXTRA_HTTP_URL = "ru.lormera.sos112.HTTP_URL";

    private static String URL_FETCH_DEVICES = "";
    private static String APPRTC_URL = "";
    private static String HTTP_URL = "";
    private static String ServerUploadPath = "";
    private String setting = "";
    String URL_RESPONSE = "";


    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Configuration configuration = getResources().getConfiguration();
        // Forces a 1.15 font scale; scaledDensity below is recomputed from it so sp text grows by
        // the same factor, e.g. density 2.0 gives scaledDensity 2.3.
        configuration.fontScale = (float) 1.15; //0.85 small size, 1.15 big size

        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        // densityDpi is taken from the horizontal physical dpi, truncated to an int.
        configuration.densityDpi = (int) getResources().getDisplayMetrics().xdpi;

        // Applying the configuration before setContentView makes the inflated layout use the new
        // font scale and density.
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
        setContentView(R.layout.activity_main_object_phone);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setting = getResources().getString(R.string.setting);
        devices = new ArrayList<String>();
        phoneRegList = new ArrayList<>();
        contactList = new ArrayList<>();
        contactList2 = new ArrayList<>();
        phoneList = new HashMap<>();

        // All settings below come from the same ah_firebase file opened in private mode (0); a
        // missing key yields an empty string in the matching field.
        SharedPreferences region_1 = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        region = region_1.getString("region", "");

        Log.d(TAG, "region: " + region);

        SharedPreferences type_1 = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        type = type_1.getString("type", "");

        Log.d(TAG, "type: " + type);

        SharedPreferences message_event_1 = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        message_event = message_event_1.getString("message_event", "");

        Log.d(TAG, "message_event: " + message_event);

        SharedPreferences service_1 = getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        service = service_1.getString("service", "");

        Log.d(TAG, "service: " + service);

        SharedPreferences app_rtc_url_1 = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        APPRTC_URL = app_rtc_url_1.getString("apprtc", "");

        Log.d(TAG, "APPRTC_URL: " + APPRTC_URL);

        SharedPreferences http_url_1 = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        HTTP_URL = http_url_1.getString("http", "");

        Log.d(TAG, "HTTP_URL: " + HTTP_URL);

        SharedPreferences server_upload_path_2 = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        ServerUploadPath = server_upload_path_2.getString("ServerUploadPath", "");

        Log.d(TAG, "ServerUploadPath: " + ServerUploadPath);

        SharedPreferences server_upload_path_3 = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        // The address DownloadPageTask posts to; being static, it is shared by all instances and
        // overwritten on each onCreate.
        URL_FETCH_DEVICES = server_upload_path_3.getString("getRegisteredDevices", "");
        Log.d(TAG, "URL_FETCH_DEVICES: " + URL_FETCH_DEVICES);

        SharedPreferences start_contact_1 = getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        start_contact = start_contact_1.getString("start_contact", "");
        Log.d(TAG, "start_contact: "+start_contact);


        // Decimal string of a value from 0 to 99999999, drawn once per activity creation; every
        // call launched from this instance reuses it.
        randomRoomID = Integer.toString(new SecureRandom().nextInt(100000000));


        recyclerView = findViewById(R.id.list);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);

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
        // The list is rebuilt from the database each time the activity returns to the foreground,
        // which replaces the adapter and drops any filter; rows removed by taps reappear because
        // they are only removed from memory.
        getChat();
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

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu_contact, menu);
        MenuItem searchItem = menu.findItem(R.id.actionSearch);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs on every keystroke; returning false leaves the SearchView's
                // default handling in place.
                filter(newText);
                return false;
            }
        });
        return true;
    }

    private void filter(String text) {
        ArrayList<ContactObjectModel> filteredlist = new ArrayList<>();
        for(ContactObjectModel item : contactObjectModels){
            // Case-insensitive substring test on the name only, against the full list rather than
            // the shown one; e.g. "iv" matches "Ivan", and an empty query matches every contact.
            if(item.getName().toLowerCase().contains(text.toLowerCase())){
                filteredlist.add(item);
            }
        }
        // With no matches the adapter keeps showing its previous list and only a toast appears.
        if(filteredlist.isEmpty()){
            Toast.makeText(this, "No Data Found..", Toast.LENGTH_SHORT).show();
        }
        else{
            adapter.filterList(filteredlist);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) { // Стрелочка Назад в меню обратно на страницу
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @SuppressLint("Range")
    public void getChat() {// Загрузка сохраненных данных из базы
        // A fresh list is created so the adapter built below gets a list separate from any earlier
        // adapter's.
        contactObjectModels = new ArrayList<>();
        contactObjectModels.clear();
        chatSize = 0;
        sqlHelper = new DatabaseHelperContactsPhone(this);

        // подключаемся к БД
        db = sqlHelper.getWritableDatabase();


        // Columns are read by index: 1 is used as the name and 2 as the phone, so the table must
        // keep those positions.
        String selectQuery = "SELECT  * FROM contactPhone ORDER BY name";

        Cursor c = db.rawQuery(selectQuery, null);
        try {

            while (c.moveToNext()){ // Проходимся по всем значениям в базе
                String caption = c.getString(1);
                Log.d(TAG, "Сообщение из базы chat: " + caption);

                String phone = c.getString(2);
                Log.d(TAG, "Сообщение из базы chat: " + phone);
                // Each model gets the current token field, which stays empty until getContact
                // assigns a server token.
                contactObjectModels.add(new ContactObjectModel(caption, phone, token));

                chatSize = contactObjectModels.size();

                Log.d(TAG, "Количество записей в базе: " + chatSize);
            }
            c.close();
            sqlHelper.close();

            //Открываем обработчик для Item в списке
            ContactObjectAdapter.OnStateClickListener stateClickListener = (state, position) -> {
                // Runs on a row tap, before the adapter removes the row: it records phoneFriend
                // and the friend's name, then starts the lookup; phoneFriend must be set before
                // execute because the background task reads it.
                NotificationUtils.clearNotifications(Contacts.this);
                phoneFriend = state.getPhone();
                Log.d(TAG, "Данные с сервера: "+phoneFriend);

                String nameFriend = state.getName();
                Log.d(TAG, "Данные с сервера: "+nameFriend);
                storeNotificationNameFriend(nameFriend);
                new DownloadPageTask().execute();
            };

            //Вызов адаптера для инициализации списка (Контакты, данные, обработчик события)
            adapter = new ContactObjectAdapter(this, contactObjectModels, stateClickListener);
            recyclerView.setAdapter(adapter);
            // The title set next shows chatSize, e.g. five stored rows give "Контакты  5".
            adapter.notifyDataSetChanged();

            //Заголовок
            getSupportActionBar().setTitle("Контакты  "+chatSize);

        } catch(Exception e) {e.printStackTrace();} // ошибка
    }

    /**
     * Walks phoneRegNames and tokens index by index and acts on the first entry whose phone equals
     * phoneFriend and whose token has exactly 16 characters. On a match, token keeps that device's
     * token; only when type is "event" does it start CallActivityP4PEvent with the call data and
     * close this task, and other types do nothing further. Without a match, the reference check at
     * the end decides whether the invitation dialog appears.
     */
    public void getContact() {
        final Integer len = phoneRegNames.size();
        for (int i = 0; i < len; i++) {
            phone = (String) phoneRegNames.get(i);
            // tokens must be at least as long as phoneRegNames; onPostExecute adds to both
            // together, which keeps their lengths equal.
            token = (String) tokens.get(i);
            Integer lenToken = token.length();
            Log.d(TAG, "Контакт найден: ");
            if (phone.equals(phoneFriend) && lenToken.equals(16) ) {

                Log.d(TAG, "Контакт найден: " + phone+"-"+token);
                // runOnUiThread executes immediately when already on the UI thread, which holds
                // when getContact is reached from onPostExecute.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(type.equals("event")) {
                            Intent intent = new Intent(Contacts.this, CallActivityP4PEvent.class);
                            intent.putExtra(EXTRA_MESSAGE, phoneFriend);
                            intent.putExtra(EXTRA_REGION, region);
                            intent.putExtra(EXTRA_MESSAGE2, "");
                            intent.putExtra(EXTRA_TOKEN, token);
                            intent.putExtra(EXTRA_TYPE, type);
                            intent.putExtra(EXTRA_MESSAGE_EVENT, message_event);
                            intent.putExtra(EXTRA_ROOMID, randomRoomID);
                            intent.putExtra(EXTRA_DDS, dds);
                            intent.putExtra(EXTRA_ONADDRESS, onAddress);
                            intent.putExtra(EXTRA_APPRTC_URL, APPRTC_URL);
                            intent.putExtra(EXTRA_HTTP_URL, HTTP_URL);
                            startActivity(intent);
                            // finishAndRemoveTask ends this activity and removes its task from the
                            // recent tasks list.
                            finishAndRemoveTask();

                        }
                    }
                });

                // Stops at the first match, so later entries are never examined and the dialog
                // below is skipped.
                return;

            }
        }
        // Reached only when no entry matched; phone then holds the last compared entry, or its
        // previous value when the lists are empty.
        Log.d(TAG, "Контакт не найден: ");
        if(phone != phoneFriend) {
            showDialog();
        }

    }
    /**
     * Both buttons share one listener, which tells them apart by the which argument.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Да", okListener)
                .setNegativeButton("Отмена", okListener)
                .create()
                .show();
    }

    private void showDialog() {
        showDialogOK("Выбранный вами контакт не использует приложение Экстренный вызов 112. Отправить приглашение для общения?",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only BUTTON_POSITIVE acts; Cancel falls through the switch and the
                        // dialog simply closes.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                String smsNumber = "smsto:"+phoneFriend;
                                String sms = "Приглашаю для видеозвонка/чата. Вы можете установить программу Экстренный вызов 112 по указанной ссылке - https://invite.example";


                                Intent intent = new Intent(Intent.ACTION_SENDTO);
                                intent.setData(Uri.parse(smsNumber)); // This ensures only SMS apps respond
                                // The invitation text travels in the sms_body extra and is
                                // prefilled in the messaging app the user picks.
                                intent.putExtra("sms_body", sms);

                                startActivity(intent);

                                break;
                        }
                    }
                });
    }

    private void storeNotificationNameFriend(String nameFriend) { // Сохраняем значения в Preferences и прочесть можно и из активити(Ключ)
        SharedPreferences token = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE); // 0 - для приватного режима
        SharedPreferences.Editor editor = token.edit();
        editor.putString("nameFriend", nameFriend);
        Log.e(TAG, "nameFriend: " + nameFriend);
        // apply writes asynchronously: the value is visible in memory at once but may reach disk
        // later.
        editor.apply();
    }

    /**
     * Posts phoneFriend as a form field to URL_FETCH_DEVICES and hands the raw response to
     * onPostExecute. The result is the body on HTTP 200, the text "unsuccessful" on other codes,
     * and an empty string after an IOException; neither non-JSON value parses, so only a 200
     * response can change the device lists.
     */
    private class DownloadPageTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try{
                URL pushUrl = new URL(URL_FETCH_DEVICES);
                conn = (HttpURLConnection) pushUrl.openConnection();
                // Connect and read waits are each capped at 10 seconds; a timeout surfaces as an
                // IOException and yields an empty result.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                // The Authorization header carries the setting string resource loaded in onCreate.
                conn.setRequestProperty("Authorization", setting);

                //set doInput and doOutPut to true as we are gonna send and retrieve data
                conn.setDoInput(true);
                conn.setDoOutput(true);


                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter( "phone", phoneFriend);


                // Encoded as a query string and written as the POST body, e.g. a "+" in the number
                // becomes %2B.
                String parameters = builder.build().getEncodedQuery();
                Log.d(TAG, "phone : "+parameters);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                writer.write(parameters);
                writer.flush();
                writer.close();
                os.close();

                // Opening the output stream already connected and sent the request, so connect
                // here has no further effect.
                conn.connect();

                int response = 0;
                response = conn.getResponseCode();

                if (response == HttpURLConnection.HTTP_OK){
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line = "";

                    // Lines are joined without separators, which is harmless for JSON because
                    // newlines between tokens carry no meaning.
                    while((line = reader.readLine()) != null){
                        result.append(line);
                    }
                    reader.close();
                    conn.disconnect();
                    return result.toString();

                } else {
                    return "unsuccessful";
                }

            } catch (IOException e) {
                Log.d("BLOOD", "IOE response "+e.toString());
                // URL_RESPONSE records the failure; the empty string returned below then fails
                // JSON parsing in onPostExecute.
                URL_RESPONSE = "ERROR";
            }
            return "";


        }

        /**
         * Runs on the UI thread. Keeps only devices with platform "android" and a 16-character
         * token; each such device clears both lists before adding itself, so after the loop they
         * hold at most the last qualifying device. When none qualifies the lists are left empty;
         * when parsing fails getContact does not run.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray contacts = jsonObject.getJSONArray("devices");
                phoneRegNames.clear();
                tokens.clear();

                for(int i = 0; i < contacts.length(); i++){
                    JSONObject c = contacts.getJSONObject(i);
                    // getString throws JSONException if any of the five keys is missing, which
                    // skips the remaining devices.
                    String id = c.getString("id");
                    String phone = c.getString("phone");
                    String token = c.getString("token");
                    String platform = c.getString("platform");
                    String sms = c.getString("sms");
                    Integer lenToken = token.length();
                    HashMap<String, String> contact = new HashMap<>();
                    contact.put("id", id);
                    contact.put("phone", phone);
                    contact.put("token", token);
                    contact.put("platform", platform);
                    contact.put("sms", sms);
                    if(platform.equals("android") && lenToken.equals(16)) {
                        phoneRegNames.clear();
                        tokens.clear();
                        Log.d(TAG, "Длина токена: "+lenToken);
                        phoneRegNames.add(phone);
                        tokens.add(token);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // onPostExecute already runs on the UI thread, so this runnable executes immediately.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getContact();
                  }
            });

        }
    }

    public static class NetworkManager {
        /**
         * Returns true only when an active network exists and reports itself connected; null
         * network info gives false.
         */
        public static boolean isNetworkAvailable(Context context){
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            return (ni == null || !ni.isConnected()) ? false : true;
        }
    }
    }
