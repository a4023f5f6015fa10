/*
 * Shows the phone book stored in the local SQLite table contactPhone and, when a contact is
 * tapped, looks that number up among devices registered on the server before starting a call.
 * Server addresses, call type and region are read from the "ah_firebase" preferences in onCreate.
 * onResume opens the database and then fills the list, so db must exist before getPhoneContact
 * runs. A tap starts DownloadPageTask, whose onPostExecute fills the shared phoneRegNames and
 * tokens lists and then calls getContactEvent. getContactEvent either launches
 * CallActivityP4PEvent with the call parameters as extras or offers an SMS invitation.
 */
package ru.lormera.sos112ru.wrtc.contact;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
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
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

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
import java.util.Random;

import org.bradarex.apprtc.call.CallActivityP4PEvent;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseHelperContactsPhone;
import ru.lormera.sos112ru.wrtc.notifications.NotificationUtils;

/*
* Телефонная книга
* */

public class ContactsAssignmentEvent extends AppCompatActivity {
    private final String TAG = "ContactsAssignmentEvent";
    private static final int RQS_PHONE = 200;
    /**
     * Public keys under which getContactEvent puts call parameters into the intent for
     * CallActivityP4PEvent; only part of them are filled in this class.
     */
    public static final String EXTRA_MESSAGE = "ru.lormera.sos112.MESSAGE";
    public static final String EXTRA_REGION = "ru.lormera.sos112.REGION";
    public static final String EXTRA_MESSAGE2 = "ru.lormera.sos112.MESSAGE2";
    public static final String EXTRA_TIP = "ru.lormera.sos112.TIP";
    public static final String EXTRA_TOKEN = "ru.lormera.sos112.TOKEN";
    public static final String EXTRA_TYPE = "ru.lormera.sos112.TYPE";
    public static final String EXTRA_MESSAGE_EVENT = "ru.lormera.sos112.MESSAGE_EVENT";
    public static final String EXTRA_ROOMID = "ru.lormera.sos112.ROOMID";
    public static final String EXTRA_ROOMID2 = "ru.lormera.sos112.ROOMID2";
    public static final String EXTRA_ONADDRESS = "ru.lormera.sos112.ONADDRESS";
    public static final String EXTRA_ID = "ru.lormera.sos112.ID";
    public static final String EXTRA_DDS = "ru.lormera.sos112.DDS";
    public static final String EXTRA_LONGITUDE = "ru.lormera.sos112.LONGITUDE";
    public static final String EXTRA_ADDRESS = "ru.lormera.sos112.ADDRESS";
    public static final String EXTRA_LOCATION = "ru.lormera.sos112.LOCATION";
    public static final String EXTRA_LATITUDE = "ru.lormera.sos112.LATITUDE";
    public static final String EXTRA_APPRTC_URL = "ru.lormera.sos112.APPRTC_URL";
    public static final String EXTRA_HTTP_URL = "ru.lormera.sos112.HTTP_URL";
    public static final String EXTRA_ServerUploadPath = "ru.lormera.sos112.ServerUploadPath";

    /**
     * Backs the adapter; getPhoneContact and getContacts rebuild it, while filter passes a
     * separate filtered copy to the adapter and never changes this list.
     */
    private ArrayList<Contact> contactList;
    private RecyclerView recyclerView;
    private ContactsAdapter cAdapter;
    /**
     * Created once in the first onResume and closed in onDestroy; getPhoneContact and getContacts both read and write through
     * db, so they must run after onResume.
     */
    DatabaseHelperContactsPhone sqlHelper;
    SQLiteDatabase db;
    /**
     * Picked once per activity instance in onCreate and passed as EXTRA_ROOMID; it is a decimal
     * string without padding, e.g. a draw of 4217 gives "4217".
     */
    private String randomRoomID;//номер комнаты переговоров
    private String type = "";//тип вызова экстренные службы
    private String message_event = "";//тип происшествие
    /**
     * Overwritten in getContactEvent with each token scanned; after a match it holds the matched
     * token, which the launch runnable reads.
     */
    private String token = "TOKEN_PLACEHOLDR";//токен устройства
    /**
     * Number of the tapped contact as stored in contactPhone, passed to the call as EXTRA_MESSAGE.
     */
    private String phoneFriend = "";
    private String dds= "";
    private String onAddress = " ";
    private String region;
    private String numberPhone = "";
    private String regId = "";
    /**
     * Text of the string resource R.string.setting, sent as the Authorization header of the
     * device-list request.
     */
    private String setting;
    //прогрессбар
    private ProgressBar mProgressBar;
    HttpURLConnection conn;
    /**
     * Sent as the "phone" request parameter, compared with each registered phone in
     * getContactEvent and used as the SMS recipient.
     */
    private String phone_friend = "";//телефон приглашенного пользователя
    private String phone = "";//телефон из массива
    /**
     * Static and loaded in onCreate from preferences, with "" when a key is absent; the nested
     * task and the launch intent read them.
     */
    private static String APPRTC_URL;
    private static String HTTP_URL;
    //URL адрес сервера для проверки подключения
    private static String URL_FETCH_DEVICES = "";
    private static String ServerUploadPath;
    /**
     * Set to "ERROR" when the device-list request throws an IOException.
     */
    String URL_RESPONSE = "";

    URL url = null;
    /**
     * Parallel raw lists: index i of phoneRegNames pairs with index i of tokens, because
     * onPostExecute always adds to both together.
     */
    ArrayList phoneRegNames = new ArrayList<String>();
    ArrayList tokens = new ArrayList<String>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Holds the id of the last device read from the server response.
     */
    private String id = "";
    private String start_assignment  = "";

    /**
     * Font scale and density are changed before setContentView so that the layout inflates with
     * the adjusted configuration.
     */
    @SuppressLint({"Range", "MissingInflatedId"})
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Установка определённого размера шрифта в приложении и размера изображения
        final Configuration configuration = getResources().getConfiguration();
        // scaledDensity becomes 1.15 times the density, e.g. density 2.0 gives 2.3.
        configuration.fontScale = (float) 1.15; //0.85 small size, 1 normal size, 1,15 big etc
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        //устанавливаем размер изображения
        configuration.densityDpi = (int) getResources ().getDisplayMetrics ().xdpi;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
        setContentView(R.layout.fragment_contacts);
        //здесь находим элемент на layout
        contactList = new ArrayList<>();
        // The up arrow enabled here is handled in onOptionsItemSelected through android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        recyclerView = (RecyclerView) findViewById(R.id.contacts_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        DividerItemDecoration decor = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decor);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        setting = getResources().getString(R.string.setting);
        // Every value below falls back to "" when its key is missing.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        region = sharedPreferences.getString("region","");
        Log.d(TAG,"region: " +  region);
        type = sharedPreferences.getString("type","");
        Log.d(TAG,"type: " +  type);
        APPRTC_URL = sharedPreferences.getString("apprtc", "");
        Log.d(TAG,"APPRTC_URL: " +  APPRTC_URL);
        HTTP_URL = sharedPreferences.getString("http","");
        Log.d(TAG,"HTTP_URL: " +  HTTP_URL);
        ServerUploadPath = sharedPreferences.getString("ServerUploadPath" ,"");
        Log.d(TAG,"ServerUploadPath: " +  ServerUploadPath);
        URL_FETCH_DEVICES = sharedPreferences.getString("getRegisteredDevices" ,"");
        Log.d(TAG,"URL_FETCH_DEVICES: " +  URL_FETCH_DEVICES);
        start_assignment = sharedPreferences.getString("start_assignment","");
        Log.d(TAG,"start_assignment: " +  start_assignment);
        message_event = sharedPreferences.getString("message_event", "");
        Log.d(TAG,"message_event: " +  message_event);
        // nextInt(100000000) yields a value from 0 to 99999999.
        Random rand_roomID = new SecureRandom();
        randomRoomID = Integer.toString(rand_roomID.nextInt(100000000));
        //прогрессбар
        mProgressBar=(ProgressBar)findViewById(R.id.progressbar);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    /**
     * Runs every time the activity returns to the foreground, so the list is reloaded from the
     * table after any other screen closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        //здесь начинаем работать с базой даных по работе с телефонными контактами
        if (sqlHelper == null) {
            sqlHelper = new DatabaseHelperContactsPhone(this);
        }
        db = sqlHelper.getWritableDatabase();

        getPhoneContact();
    }

    @Override
    protected void onDestroy() {
        if (db != null) {
            db.close();
        }
        super.onDestroy();
    }

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network gives false.
     */
    public static class NetworkManager {

        /**
         * A null active network short-circuits the && and returns false without calling
         * isConnected.
         */
        public static boolean isNetworkAvailable(Context context){
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
    }

    /**
     * Rebuilds contactPhone from the device contacts: it clears the stored start contact, the list
     * and the table, then saves one normalized number per contact and reloads the sorted table
     * through getPhoneContact.
     */
    @SuppressLint("Range")
    private void getContacts() {
        // удаляем номер начального вызова
        storeStartContact("");
        //Очищаем список
        contactList.clear();

        // A null where clause deletes every row; the return value is the number of rows removed.
        int clearCount = db.delete("contactPhone", null, null);
        Log.d(TAG, "deleted rows count = " + clearCount);
        //здесь заносим данные в таблицу
        //Выбираем из базы список контактов
        String contact_name;
        String contact_number;
        ContentResolver cr = getApplicationContext().getContentResolver();
        // Cursor over all device contacts with all columns; each one is checked for phone numbers
        // in turn.
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        if (cur.moveToFirst()) {
            //Пройдемся в цикле по всему списку
            do {
                String id = cur.getString(
                        cur.getColumnIndex(ContactsContract.Contacts._ID));
                //Если выбранный контакт имеет номер телефона,
                //то извлечём номер
                if (Integer.parseInt(cur.getString(cur.getColumnIndex(
                        ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    // Selects this contact's phone rows through the bound CONTACT_ID parameter.
                    Cursor pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    while (pCur.moveToNext()) {
                        //Извлекаем имя и номер
                        contact_name = pCur.getString(pCur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        contact_number = pCur.getString(pCur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER));
                        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                        //фильтруем номер телефона
                        Phonenumber.PhoneNumber phNumberProto = null;
                        // проходим проверку на корректность полученного из телефонной книги телефона
                        try {
                            // Default region "RU" lets numbers without a country code parse as
                            // Russian ones, e.g. "8 912 345-67-89" parses to country code 7 and
                            // national number 9123456789.
                            phNumberProto = phoneUtil.parse(contact_number, "RU");
                        } catch (NumberParseException e) {
                            System.err.println("NumberParseException was thrown: " + e.toString());
                        }
                        // если телефон из телефонной книги не прошел проверку
                        if(phNumberProto == null){
                            Log.d(TAG, "Сообщение из базы contact_phone - ошибка: ");
                            //пропускаем номер, не прошедший проверку
                            continue;
                        } else {
                            // E.164 output for the example above is "+79123456789"; this form is
                            // what gets stored and shown.
                            String user_friend = phoneUtil.format(phNumberProto, PhoneNumberUtil.PhoneNumberFormat.E164);
                            Log.d(TAG, "Сообщение из базы contact_phone: " + user_friend);
                            //создаем объект для данных
                            Contact contact = new Contact(contact_name, user_friend);
                            contactList.add(contact);
                            // List size after the add, used only in the log line.
                            String count = String.valueOf(contactList.size());
                            ContentValues cv = new ContentValues();
                            cv.put("name", contact_name);
                            cv.put("phone", user_friend);
                            // вставляем запись
                            db.insert("contactPhone", null, cv);
                            Log.d(TAG, "Запись в БД: " + count);
                            // Stops after the first number that parses, so each contact adds at
                            // most one row and one list entry.
                            break;
                        }
                    }
                    pCur.close();
                }
            } while (cur.moveToNext());
        }
        // Replaces the list built above with the table contents sorted by name and attaches a
        // fresh adapter.
        getPhoneContact();
    }

    /**
     * Loads all rows of contactPhone ordered by name into contactList, then creates a new adapter
     * whose click listener starts the server lookup for the tapped contact.
     */
    @SuppressLint("Range")
    public void getPhoneContact() {
        //Очищаем список
        contactList.clear();
        // Select All Query
        String selectQuery = "SELECT  * FROM contactPhone ORDER BY name";

        // Columns are read by position, 1 as name and 2 as phone, so the table layout in
        // DatabaseHelperContactsPhone must keep that order.
        Cursor c = db.rawQuery(selectQuery, null);

        try {
            // On a fresh cursor moveToNext moves to the first row; an empty table skips the loop
            // and leaves the list empty.
            if (c.moveToNext()) {
                do {
                    String contact_name = c.getString(1);
                    Log.d(TAG, "Сообщение из базы contact_name: " + contact_name);
                    String contact_number = c.getString(2);
                    Log.d(TAG, "Сообщение из базы contact_phone: " + contact_number);
                    //создаем объект для данных
                    Contact contact = new Contact(contact_name, contact_number);
                    contactList.add(contact);
                } while (c.moveToNext());
            }
            c.close();

            // обрабатываем нажатие на контакт
            ContactsAdapter.OnStateClickListener stateClickListener = (state, position) -> {
                // очищаем все оповещения от приложения
                NotificationUtils.clearNotifications(this);

                // The tapped Contact supplies the number; the listener then runs DownloadPageTask
                // in the background, and its result reaches getContactEvent only after the request
                // finishes.
                phoneFriend = state.getContact_number();
                phone_friend = phoneFriend;
                Log.d(TAG, "Сообщение из базы contact_phone: " + phoneFriend);
                // проверяем телефон приглашаемого на регистрацию в приложении
                //проверка регистрации контакта
                // получения списка зарегистрированных устройств перечня из базы сайта сайта
                new DownloadPageTask().execute(URL_FETCH_DEVICES);

            };
            // A new adapter is built on each call; filter later works through this cAdapter
            // reference.
            cAdapter = new ContactsAdapter(this, contactList, stateClickListener);
            recyclerView.setAdapter(cAdapter);
            cAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each change of the search text calls filter; returning false from both callbacks leaves the
     * SearchView's default handling in place.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the search_menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu_contact_chat, menu);
        MenuItem searchItem = menu.findItem(R.id.actionSearch);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filter(newText);
                return false;
            }
        });
        return true;
    }

    /**
     * The home item closes the screen as a back press; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // здесь находится метод поиска в списке чатов
    private void filter(String text) {
        //new array list that will hold the filtered data
        ArrayList<Contact> filteredlist = new ArrayList<>();
        //looping through existing elements and adding the element)
        for (Contact item : contactList) {
            // Case-insensitive substring match on the name; an empty query matches every contact
            // and so restores the full list, e.g. "ан" matches "Анна".
            if (item.getContact_name().toLowerCase().contains(text.toLowerCase())) {
                filteredlist.add(item);
            }
        }
        // When nothing matches, the adapter keeps its previous list and only a toast is shown.
        if (filteredlist.isEmpty()) {
            //if no item is added in filtered list we are displaying  a no data found
            //лист пуст. Данные не найдены
            Toast.makeText(this, "Данные не найдены..", Toast.LENGTH_SHORT).show();
        } else {
            //если лист не пустой то передаем его в адаптер
            //passing the filtered list to the recycler view with the help of adapter class
            cAdapter.filterList(filteredlist);
        }
    }

    // проверяем наличие выбранного контакта в перечне зарегистрированных устройств-абоненотов
    // метод поиска контакта из списка контактов телефонной книги и его номер в списке абонентов
    // получение контакта из массива контактов зарегистрированных в БД приложения
    public void getContactEvent() {
        // Scans the parallel lists for the first entry whose phone equals phone_friend and whose
        // token has 16 or 163 characters; a match launches the call and returns, otherwise the
        // loop ends and the invitation dialog may follow.
        int len = phoneRegNames.size();
       for (int i = 0; i < len ; i++)
        {
            // Raw lists need the casts; tokens is read at the same index because both lists are
            // filled together.
            phone = (String) phoneRegNames.get(i);
            token = (String) tokens.get(i);
            Integer lent_token =   token.length();
            Log.d(TAG, "Контакт найден: ");
            // выбираем из массива номера абонентов зарегистрированных в приложении контакт
            if ((phone.equals(phone_friend)) && (lent_token.equals(16) || lent_token.equals(163))) {
                Log.d(TAG, "Контакт найден: " + phone + "-" + token);
                // Called from a runnable already on the UI thread, so runOnUiThread runs this at
                // once rather than queueing it.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // dds and onAddress still hold their initial "" and " " values because
                        // nothing in this class reassigns them.
                        Intent chatIntent = new Intent(ContactsAssignmentEvent.this, CallActivityP4PEvent.class);
                        chatIntent.putExtra(EXTRA_MESSAGE, phoneFriend);
                        chatIntent.putExtra(EXTRA_REGION, region);
                        chatIntent.putExtra(EXTRA_MESSAGE2, "");
                        chatIntent.putExtra(EXTRA_TOKEN, token);//настоящий токен
                        chatIntent.putExtra(EXTRA_TYPE, type);
                        chatIntent.putExtra(EXTRA_MESSAGE_EVENT, message_event);
                        chatIntent.putExtra(EXTRA_ROOMID, randomRoomID);
                        chatIntent.putExtra(EXTRA_DDS, dds);
                        chatIntent.putExtra(EXTRA_ONADDRESS, onAddress);
                        chatIntent.putExtra(EXTRA_APPRTC_URL, APPRTC_URL);
                        chatIntent.putExtra(EXTRA_HTTP_URL, HTTP_URL);
                        startActivity(chatIntent);
                        // The transition must be set right after startActivity to replace the
                        // default animation.
                        overridePendingTransition(R.anim.slidein, R.anim.slideout); //замена анимации
                        // Closes this activity and removes its task, so leaving the call does not
                        // return to this list.
                        finishAndRemoveTask();
                    }
                });
                return;
            }
        }
        Log.d(TAG, "Контакт не найден: ");
        if (phone != phone_friend) {
            showDialog();
        }
    }

    /**
     * Posts the phone parameter to URL_FETCH_DEVICES with the Authorization header, shows the
     * progress bar while waiting, and hands the response body to onPostExecute.
     */
    private class DownloadPageTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls) {
            //получение данных с сервера
            //открываем подключение
            try {
                // Reads the static URL_FETCH_DEVICES rather than urls[0], which the caller passes
                // with the same value; an empty or malformed URL throws MalformedURLException, an
                // IOException handled below.
                URL pushUrl = new URL(URL_FETCH_DEVICES);
                conn = (HttpURLConnection) pushUrl.openConnection();
                // Connect and read each time out after 10 seconds and end in the IOException
                // branch.
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(10000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Authorization", setting);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // Build request parameters
                Uri.Builder builder = new Uri.Builder().appendQueryParameter("phone", phone_friend);
                // The encoded query looks like "phone=%2B79123456789"; the plus sign is
                // percent-encoded.
                String query_data = builder.build().getEncodedQuery();
                // Open connection for sending data
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(os, StandardCharsets.UTF_8));
                writer.write(query_data);
                writer.flush();
                writer.close();
                os.close();
                // The connection is already open once getOutputStream has returned, so this call
                // has no further effect.
                conn.connect();
                int response_code = conn.getResponseCode();
                // Check if successful connection made
                if (response_code == HttpURLConnection.HTTP_OK) {
                    // Read data sent from server
                    InputStream input = conn.getInputStream();
                    // Lines are joined without separators, which suits a single JSON document.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result_response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result_response.append(line);
                    }
                    reader.close();
                    // Pass data to onPostExecute method
                    return (result_response.toString());
                } else {
                    // This marker is not JSON, so parsing in onPostExecute throws and the lists
                    // are left untouched.
                    return ("unsuccessful");
                }
            } catch (IOException e) {
                // Returns "" after marking URL_RESPONSE; that empty result also fails JSON parsing
                // in onPostExecute.
                Log.d("BLOOD", "IOE response "+ e.toString());
                URL_RESPONSE = "ERROR";
                return "";
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressBar.setVisibility(View.INVISIBLE);
            //получение данных с сервера
            JSONArray contacts = null;
            try {
                JSONObject json = new JSONObject(result);
                // Получим из json массив контактов devices
                //получаем массив с сервера
                if (json != null) {
                    contacts = json.getJSONArray("devices");
                }
                Log.d(TAG, "Первый ответ сервера : " + contacts);
                //очищаем перед проверкой
                phoneRegNames.clear();
                tokens.clear();
                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject c = contacts.getJSONObject(i);
                    id = c.getString("id");
                    String phone = c.getString("phone");
                    String token = c.getString("token");
                    String platform = c.getString("platform");
                    String sms = c.getString("sms");//использование sms
                    // Token length selects the kept entries: "android" with exactly 16 characters
                    // or "ios" with exactly 163; all others are ignored.
                    Integer lent_token =   token.length();
                    // tmp hashmap for single contact
                    HashMap<String, String> contact = new HashMap<>();
                    // adding each child node to HashMap key => value
                    contact.put("id", id);
                    contact.put("phone", phone);
                    contact.put("token", token);
                    contact.put("platform", platform);
                    contact.put("sms", sms);
                    //Проверяем по массивам соответствие
                    if ((platform.equals("android")) && (lent_token.equals(16))) {
                        Log.d(TAG, "Длина токена: " + lent_token);
                        phoneRegNames.add(phone);
                        tokens.add(token);
                    } else if ((platform.equals("ios")) && (lent_token.equals(163))){//ios
                        Log.d(TAG, "Длина токена: " + lent_token);
                        phoneRegNames.add(phone);
                        tokens.add(token);
                    }
                }
            } catch (final JSONException e) {
                e.printStackTrace();
                Toast.makeText(ContactsAssignmentEvent.this, "Ошибка соединения с сервером", Toast.LENGTH_SHORT).show();
                return;
            }
            //запуск на потоке пользователя
            runOnUiThread(new Runnable() {
            // getContactEvent runs only after the response was parsed as JSON.
            public void run() {
                getContactEvent();
                }
            });
        }

    }

    //diallog
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        // Both buttons share one listener, which tells them apart through the which argument.
        new AlertDialog.Builder(ContactsAssignmentEvent.this)
                .setMessage(message)
                .setPositiveButton("Да", okListener)
                .setNegativeButton("Отмена", okListener)
                .create()
                .show();
    }

    /**
     * The positive button opens an SMS app addressed to phone_friend with a ready invitation text;
     * the negative button only closes the dialog.
     */
    private void showDialog() {
        showDialogOK("Выбранный вами контакт не использует приложение Экстренный вызов 112. Отправить приглашение для общения?",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // The smsto: scheme with the number as recipient makes
                                // ACTION_SENDTO open a messaging app for it.
                                String smsNumber = "smsto:" + phone_friend;
                                String sms = "Приглашаю для видеозвонка/чата. Вы можете установить программу Экстренный вызов 112 по указанной ссылке - https://app.example";
                                Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                                smsIntent.setData(Uri.parse( smsNumber ) );
                                // The text goes in the "sms_body" extra, which messaging apps read
                                // to prefill the message.
                                smsIntent.putExtra("sms_body", sms);
                                startActivity(smsIntent );
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Stores the value under start_contact in the same "ah_firebase" preferences read in onCreate;
     * apply writes to disk asynchronously.
     */
    private void storeStartContact(String start_contact){
        SharedPreferences storeStartContact = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor = storeStartContact.edit();
        editor.putString("start_contact",start_contact);
        Log.e(TAG,"start_contact: " + start_contact);
        editor.apply();  // commit changes
    }

}
