/*
 * Shows the device contacts that also appear in a server list of registered Android devices, then
 * opens a chat, video call or audio call with the chosen one. When online, onResume starts
 * DownloadPageTask: it reads the phone book on the UI thread and downloads the device list in the
 * background. onPostExecute parses the list, and getContacts matches it against the phone book and
 * rewrites the "contact" table. getChat then rebuilds the RecyclerView from that table. When
 * offline, only getChat runs, so the screen shows whatever the table last held. Connection
 * settings, the chosen friend and the token pass through the "ah_firebase" SharedPreferences.
 */
package ru.lormera.sos112ru.wrtc.contact;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.bradarex.apprtc.call.CallActivityP3P;
import org.bradarex.apprtc.call.CallActivityP3PCall;
import org.bradarex.apprtc.call.CallActivityP4P;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseHelperContacts;
import ru.lormera.sos112ru.wrtc.notifications.NotificationUtils;

public class ContactsChat extends AppCompatActivity {


    /**
     * Keys for the Intent extras put on the chat and call screens; the same keys are also public
     * for other classes.
     */
    public static final String EXTRA_DDS = "ru.lormera.sos112.DDS";

    public static final String EXTRA_ONADDRESS = "ru.lormera.sos112.ONADDRESS";

    public static final String EXTRA_MESSAGE = "ru.lormera.sos112.MESSAGE";

    public static final String EXTRA_ROOMID = "ru.lormera.sos112.ROOMID";

    public static final String EXTRA_MESSAGE2 = "ru.lormera.sos112.MESSAGE2";

    public static final String EXTRA_ROOMID2 = "ru.lormera.sos112.ROOMID2";

    public static final String EXTRA_TIP = "ru.lormera.sos112.TIP";

    public static final String EXTRA_TYPE = "ru.lormera.sos112.TYPE";

    public static final String EXTRA_APPRTC_URL = "ru.lormera.sos112.APPRTC_URL";

    public static final String EXTRA_HTTP_URL = "ru.lormera.sos112.HTTP_URL";

    public static final String EXTRA_ServerUploadPath = "ru.lormera.sos112.ServerUploadPath";

    public static final String EXTRA_LOCATION = "ru.lormera.sos112.LOCATION";

    public static final String EXTRA_ADDRESS = "ru.lormera.sos112.ADDRESS";

    public static final String EXTRA_REGION = "ru.lormera.sos112.REGION";

    public static final String EXTRA_TOKEN = "ru.lormera.sos112.TOKEN";

    public static final String EXTRA_LATITUDE = "ru.lormera.sos112.LATITUDE";

    public static final String EXTRA_LONGITUDE = "ru.lormera.sos112.LONGITUDE";

    public static final String EXTRA_MESSAGE_EVENT = "ru.lormera.sos112.MESSAGE_EVENT";

    public TextView contacts;

    private static String APPRTC_URL;

    private static String HTTP_URL;

    private static String ServerUploadPath;

    /**
     * Address of the registered-device list, loaded from the "getRegisteredDevices" preference in
     * onCreate; empty until then.
     */
    private static String URL_FETCH_DEVICES = "";

    private ListView lv;

    private ListView lvReg;

    private ProgressBar mProgressBar;

    ProgressDialog pdDialog;

    HashMap<String, String> phoneList;

    ArrayList<HashMap<String, String>> phoneRegList;

    ArrayList<HashMap<String, String>> contactList;

    ArrayList<HashMap<String, String>> contactList2;

    private String phone;

    private String type = "";

    /**
     * Tokens of matching server devices, kept index-aligned with phoneRegNames because
     * onPostExecute adds to both in the same step.
     */
    ArrayList tokens = new ArrayList();

    /**
     * Display names kept in step with nonDupList: readContact adds a name only when it adds a new
     * number, so index i of both lists refers to the same contact.
     */
    ArrayList nameNames = new ArrayList();

    /**
     * Phone numbers of server devices that passed the Android and 16-character token check,
     * compared as exact strings with nonDupList.
     */
    ArrayList phoneRegNames = new ArrayList();

    /**
     * Phone-book numbers in E.164 form with duplicates removed; the first contact that has a
     * number owns it.
     */
    ArrayList<String> nonDupList = new ArrayList<>();

    /**
     * Working list for readContact's duplicate check; after each pass it holds at most the newest
     * number not seen before.
     */
    ArrayList<String> wordDulicate = new ArrayList<>();

    private String name;

    private String password;

    private String dupWord;

    /**
     * Opened lazily in onResume and reused afterwards; getContacts and getChat both need it open.
     */
    SQLiteDatabase db;

    HttpURLConnection conn;

    DatabaseHelperContacts sqlHelper;

    URL url = null;

    private String region;

    private String dds = "";

    private String onAddress = " ";

    /**
     * Decimal string from 0 to 99999999, made once per activity instance, so every chat or call
     * started from this screen uses the same room ID.
     */
    private String randomRoomID;

    private String namePhone;

    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 100;

    private final String TAG = "ContactsChat";

    private final int PERMISSIONS_REQUEST_READ_CONTACTS = 10;

    private String user_friend = "";

    private String message_event = "";

    private String phoneFriend = "";

    private String token = "";

    //RecyclerView
    private ArrayList<ContactObjectModel> contactObjectModels = new ArrayList<>();

    /**
     * Rebuilt by getChat, which replaces the model list and adapter each time.
     */
    private RecyclerView recyclerView;

    private ContactObjectAdapter adapter;

    private TextView txtData;

    private List<String> devices;

    private Toast logToast;

    final Context context = this;

    private String phoneReg;

    /**
     * Set to "1" only when the online path starts a download; getContacts writes rows only in that
     * case.
     */
    private String numberPush = "";

    /**
     * Part of the insert condition in getContacts together with numberPush; rows are written only
     * while it is 0.
     */
    long userId = 0;

    private String service = "";

    /**
     * Text of R.string.setting, sent as the Authorization header by downloadOneUrl.
     */
    private String setting = "";

    /**
     * Number of rows shown, used in the action bar title.
     */
    private Integer chatSize = 0;

    private  String start_contact = "";

    String URL_RESPONSE = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_object);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setting = getResources().getString(R.string.setting);

        devices = new ArrayList<String>();

        phoneRegList = new ArrayList<HashMap<String, String>>();
        contactList = new ArrayList<HashMap<String, String>>();
        contactList2 = new ArrayList<HashMap<String, String>>();

        phoneList = new HashMap<String, String>();

        // Every setting is read from the same private "ah_firebase" file, with "" as the default
        // when a key is missing. The static URL fields are overwritten each time the activity is
        // created.
        SharedPreferences mRegion = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        region = mRegion.getString("region", "");
        Log.d(TAG, "region: " + region);

        SharedPreferences mType = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        type = mType.getString("type", "");
        Log.d(TAG, "type: " + type);

        SharedPreferences mService = getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        service = mService.getString("service", "");
        Log.d(TAG, "service: " + service);


        SharedPreferences mApprtc = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        APPRTC_URL = mApprtc.getString("apprtc", "");
        Log.d(TAG, "APPRTC_URL: " + APPRTC_URL);

        SharedPreferences mHttp = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        HTTP_URL = mHttp.getString("http", "");
        Log.d(TAG, "HTTP_URL: " + HTTP_URL);

        SharedPreferences mServerUploadPath = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        ServerUploadPath = mServerUploadPath.getString("ServerUploadPath", "");
        Log.d(TAG, "ServerUploadPath: " + ServerUploadPath);

        SharedPreferences mDevicesUrl = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        URL_FETCH_DEVICES = mDevicesUrl.getString("getRegisteredDevices", "");
        Log.d(TAG, "URL_FETCH_DEVICES: " + URL_FETCH_DEVICES);

        //Получение данных контактов
        SharedPreferences mStartContact = getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        start_contact = mStartContact.getString("start_contact", "");
        Log.d(TAG, "start_contact: " + start_contact);

        // SecureRandom.nextInt(100000000) gives 0 to 99999999, with no padding, so 42 becomes
        // "42".
        randomRoomID = Integer.toString(new SecureRandom().nextInt(100000000));

        // Only the layout is set here. The adapter is attached later by getChat, so filter cannot
        // run before the first getChat.
        recyclerView = (RecyclerView) findViewById(R.id.list);
        RecyclerView.LayoutManager mLayoutManager2 = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager2);
        DividerItemDecoration decor = new DividerItemDecoration(ContactsChat.this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decor);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);

    }


    @Override
    public void onStart(){
        super.onStart();
        Log.d(TAG, "onStart");

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // The outer Runnable opens the database first. The nested post then chooses the online or
        // offline path, so either path finds db already open.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (db == null) {
                    sqlHelper = new DatabaseHelperContacts(ContactsChat.this);
                    db = sqlHelper.getWritableDatabase();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Downloads the device list when online; otherwise it shows what is
                        // already stored in the table.
                        if(NetworkManager.isNetworkAvailable(ContactsChat.this)){
                            // The flag lets getContacts insert rows; without it the table is
                            // cleared but nothing is written back.
                            numberPush = "1";
                            new DownloadPageTask().execute(URL_FETCH_DEVICES);

                        } else {
                            getChat();
                        }
                    }
                });

            }
        });
    }

    @Override
    public void onPause(){
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onStop(){
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }



    /**
     * Reports a connection only when an active network exists and is connected;
     * getActiveNetworkInfo returns null when there is no default network.
     */
    public static class NetworkManager {
        // проверка на соединение с интернетом
        public static boolean isNetworkAvailable(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
    }

    /* Creates the menu items */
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
                // Filters on every keystroke. Returning false leaves the SearchView's default
                // handling in place, and a submit does nothing extra.
                filter(newText);
                return false;
            }
        });
        return true;
    }

    /**
     * Case-insensitive substring match on the name over the full model list, so clearing the query
     * matches every item again. When nothing matches, a toast appears and the adapter keeps its
     * previous list, so the screen does not go empty.
     */
    private void filter(String text) {
        // creating a new array list to filter our data.
        ArrayList<ContactObjectModel> filteredlist = new ArrayList<>();

        // running a for loop to compare elements.
        for (ContactObjectModel item : contactObjectModels ) {
            // checking if the entered string matched with any item of our recycler view.
            if (item.getName().toLowerCase().contains(text.toLowerCase())) {
                // if the item is matched we are
                // adding it to our filtered list.
                filteredlist.add(item);
            }
        }
        if (filteredlist.isEmpty()) {
            // if no item is added in filtered list we are
            // displaying a toast message as no data found.
            Toast.makeText(this, "No Data Found..", Toast.LENGTH_SHORT).show();
        } else {
            // at last we are passing that filtered
            // list to our adapter class.
            adapter.filterList(filteredlist);
        }
    }

    /**
     * Reads every phone-book contact and each of its numbers, normalises them and appends new ones
     * to nonDupList and nameNames. Those two lists are not cleared here, so numbers from earlier
     * calls count as already seen and are skipped.
     */
    private void readContact(Context context) {

        wordDulicate.clear();

        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
                null, null, null);

        Log.d(TAG, "contactID : " + cur);

        // Both cursors come from the contacts provider; the phone query is filtered by this
        // contact's _ID, so only that contact's numbers are visited.
        if (cur.getCount() > 0) {

            while (cur.moveToNext()) {
                ContactModel contact = new ContactModel();
                String id = cur.getString(
                        cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(
                        ContactsContract.Contacts.DISPLAY_NAME));
                contact.setName(name);

                String mName = contact.getName();

                String has_phone = cur.getString(cur.getColumnIndex(
                        ContactsContract.Contacts.HAS_PHONE_NUMBER));

                // HAS_PHONE_NUMBER is "0" or "1"; contacts without a number skip the second query.
                if (Integer.parseInt(has_phone) > 0) {

                    // extract phone number
                    Cursor pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    Log.d(TAG, "contactID : " + pCur);
                    while (pCur.moveToNext()) {
                        String phone = pCur.getString(pCur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER));
                        contact.setPhone(phone);

                        String mPhone = contact.getPhone();

                        //Преобразование формата номера телефона
                        String clearNumber2 = PhoneNumberUtils.formatNumberToE164(mPhone, "ru");
                        // formatNumberToE164 uses "ru" as the default region, so a local number
                        // such as 8 900 123-45-67 becomes +79001234567. It returns null when the
                        // number cannot be parsed, and that null also goes through the duplicate
                        // check.
                        wordDulicate.add(clearNumber2);

                        //////////////////Убрать повторяющиеся значения//////////////////////
                        Iterator<String> wordIter = wordDulicate.iterator();

                        // For example, with A already stored and B just added, the list is [A, B].
                        // A is found in nonDupList and removed; B is new, so it is stored with the
                        // current name. Two contacts sharing one number keep only the first
                        // contact's name.
                        while (wordIter.hasNext()){
                            dupWord = wordIter.next();
                            if(nonDupList.contains(dupWord)){
                                wordIter.remove();
                            }else{
                                nonDupList.add(dupWord);
                                nameNames.add(mName);
                            }
                        }
                        Log.d("CONTACT", "Данные с контактов: " + nonDupList);

                    }

                    pCur.close();
                }
            }
        }
        cur.close();

    }

    /**
     * Clears the "contact" table and refills it with phone-book numbers found in the server list,
     * then redraws through getChat. It must run after both readContact and onPostExecute, because
     * it walks nonDupList and nameNames against phoneRegNames and tokens.
     */
    public void getContacts() {

        // Resets the stored "start_contact" value to empty every time the list is rebuilt.
        storeStartContact("");

        contactObjectModels = new ArrayList<>();
        contactObjectModels.clear();

        // The table is emptied before matching, so after a refresh it holds only contacts that are
        // also registered devices. It runs only after the download was parsed as JSON.
        int clearCount = db.delete("contact", null, null);
        Log.d(TAG, "deleted rows count = " + clearCount);

        int len = nonDupList.size();
        int len2 = phoneRegNames.size();

        // Outer loop over phone-book numbers, inner loop over server devices; matching is exact
        // string equality, so a server number matches only if it has the same E.164 form.
        for (int i = 0; i < len; i++) {
            String phone = nonDupList.get(i);
            String name = (String) nameNames.get(i);
            Log.d(TAG, "Совпадение контактов: " + phone);

            for (int b = 0; b < len2; b++) {
                String phone2 = (String) phoneRegNames.get(b);
                String token = (String) tokens.get(b);
                    // If a number appears for several devices, each match writes its own row and
                    // model with that device's token.
                    if (phone2.equals(phone)){
                        Log.d(TAG, "Контакты: " + phone2);
                        HashMap<String, String> phones = new HashMap<>();
                        phones.clear();
                        phones.put("name" , name);
                        phones.put("phone" , phone);
                        phones.put("token", token);



                        //SQL-вызов для записи данных
                        ContentValues cv = new ContentValues();
                        cv.put("name", name);
                        cv.put("phone", phone);
                        cv.put("token", token);

                        // Rows are inserted only when this call came from the online path and
                        // userId is 0; otherwise the table stays empty after the delete above.
                        if(numberPush.equals("1") && userId == 0){
                            db.insert("contact", null, cv);
                            Log.d(TAG, "Запись в БД: " + numberPush+userId);
                        }

                        contactObjectModels.add(new ContactObjectModel(
                                name, phone, token));
                        chatSize = contactObjectModels.size();
                        Log.d(TAG, "Количество записей в базе: " + chatSize);

                    }

            }
            // Called once for each phone-book number, so the list is reloaded from the table
            // repeatedly; the last call shows every row inserted.
            getChat();
        }

    }

    /**
     * Shows the progress bar, downloads one URL and turns the reply into the matched contact list.
     * Any reply that is not valid JSON falls back to the stored table.
     */
    private class DownloadPageTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);

        }
        @Override
        protected String doInBackground(String... urls) {
            // The phone-book read is queued on the UI thread before the download starts.
            // onPostExecute is queued on that same thread later, so nonDupList is filled before
            // getContacts uses it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //Получаем список контактов
                    readContact(ContactsChat.this);
                }
            });

                try {
                    // downloadOneUrl catches its own connection errors and returns "" or an error
                    // text. Those replies then fail JSON parsing in onPostExecute rather than
                    // reaching the catch here.
                    String data = downloadOneUrl(urls[0]);

                    return data;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached only if an IOException escapes downloadOneUrl; "error" then fails JSON
                // parsing, like any other bad reply.
                return "error";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            mProgressBar.setVisibility(View.INVISIBLE);

            // The three lists are cleared together so that phoneRegNames and tokens stay
            // index-aligned for getContacts.
            phoneRegList.clear();
            phoneRegNames.clear();
            tokens.clear();
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // Getting JSON Array node
                    JSONArray contacts = jsonObj.getJSONArray("devices");

                    Log.d(TAG, "Первый ответ сервера : " + contacts.length());

                    for (int i = 0; i < contacts.length(); i++) {
                        JSONObject c = contacts.getJSONObject(i);
                        String id = c.getString("id");
                        String phone = c.getString("phone");
                        String token = c.getString("token");
                        String platform = c.getString("platform");
                        String sms = c.getString("sms");

                        Integer lenToken = token.length();

                        // Only logs the phone of a device whose token is exactly this literal; the
                        // device is still handled like any other.
                        if(token.equals("DEVICE_TOKEN_HERE")) {
                            Log.d(TAG, "Телефон абонента: " + phone);
                        }

                        Log.d(TAG, "Длина токена: " + lenToken);

                        HashMap<String, String> contact = new HashMap<>();

                        // adding each child node to HashMap key => value
                        contact.clear();
                        contact.put("id", id);
                        contact.put("phone", phone);
                        contact.put("token", token);
                        contact.put("platform", platform);
                        contact.put("sms", sms);

                        // Keeps a device only if platform is "android" and its token is exactly 16
                        // characters long; a 15- or 17-character token is dropped.
                        if (platform.equals("android") && lenToken.equals(16)) {
                            phoneRegList.add(contact);
                            phoneRegNames.add(phone);
                            tokens.add(token);
                            Log.d(TAG, "Первый ответ сервера : " + tokens.size());
                        }
                    }
                } catch (JSONException e) {
                        e.printStackTrace();
                        // A bad or missing "devices" array, or a missing key in any entry, ends
                        // here. The table is left untouched and shown as it was.
                        getChat();
                        return;
                    }

            // onPostExecute already runs on the UI thread, so runOnUiThread runs getContacts at
            // once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getContacts();
                }
            });

        }

    }

    /**
     * Sends a GET request with 10-second connect and read timeouts and returns the body only for
     * HTTP 200. Any other status returns a text built from the response message and code.
     * Connection errors return "" after printing the stack trace.
     */
    private String downloadOneUrl(String address) throws IOException {
        InputStream is = null;
        HttpURLConnection conn = null;
        String data = "";
        try {
            URL url = new URL(address);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000); // milliseconds
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("GET");


            // The header value is the resource string loaded into setting in onCreate.
            conn.setRequestProperty("Authorization", setting);
            //Для корректной обработки редиректа
            conn.setInstanceFollowRedirects(true);

            conn.setUseCaches(false);
            conn.setDoInput(true);

            // getResponseCode sends the request; a failed connection throws here and is caught
            // below, leaving data as "".
            int response = conn.getResponseCode();

            if (response == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int ch;
                // Copies the body one byte at a time into memory until read returns -1 at end of
                // stream.
                while ((ch = is.read()) != -1) {
                    bos.write(ch);
                }
                byte[] data2 = bos.toByteArray();
                bos.close();
                // Decodes with the platform's default charset.
                data = new String(data2);

            } else {
                // Gives something like "Not Found . Error Code : 404", which later fails JSON
                // parsing.
                data = conn.getResponseMessage() + " . " + "Error Code : " + response;
            }
            conn.disconnect();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                is.close();
            }
        }
        // The finally block closes the stream only if the body was opened, and this return hands
        // back "", the body or the error text.
        return data;
    }

    /**
     * Loads every row of "contact" into a fresh model list, attaches a new adapter with a click
     * listener and puts the row count in the title. It is the only place the list is drawn, both
     * offline and after getContacts.
     */
    @SuppressLint("Range")
    public void getChat() {

        contactObjectModels = new ArrayList<>();
        contactObjectModels.clear();
        chatSize = 0;

        // Columns are read by position, skipping column 0, so the table's column order must stay
        // as it is.
        Cursor c = db.rawQuery("select * from contact", null);

        try{
            while (c.moveToNext()) {

                String name = c.getString(1);
                Log.d(TAG, "Сообщение из базы chat: " + name);
                String phone = c.getString(2);
                Log.d(TAG, "Сообщение из базы chat: " + phone);
                String token = c.getString(3);
                Log.d(TAG, "Сообщение из базы chat: token");

                contactObjectModels.add(new ContactObjectModel(name, phone, token));
                chatSize = contactObjectModels.size();
                Log.d(TAG, "Количество записей в базе: " + chatSize);
            }
            c.close();

            // On a tap, stores the friend's name and token in preferences, keeps the phone and
            // token in fields, and opens the choice dialog that reads those fields.
            ContactObjectAdapter.OnStateClickListener stateClickListener = new ContactObjectAdapter.OnStateClickListener() {
                @Override
                public void onStateClick(ContactObjectModel state, int position) {
                    NotificationUtils.clearNotifications(ContactsChat.this);
                    phoneFriend = state.getPhone();
                    Log.d(TAG, "Данные с сервера: " + phoneFriend);
                    //Storing the friend's name
                    String nameFriend = state.getName();
                    Log.d(TAG, "Данные с сервера: " + nameFriend);
                    storeNotificationNameFriend(nameFriend);

                    //Storing the mToken
                    token = state.getToken();
                    Log.d(TAG, "Данные с сервера: token");
                    storeToken(token);

                    alertPhoneName();

                }
            };
            // A new adapter is made on each call, so filter always works on the list from the
            // latest load.
            adapter = new ContactObjectAdapter(ContactsChat.this, contactObjectModels, stateClickListener);
            recyclerView.setAdapter(adapter);

            adapter.notifyDataSetChanged();
            // With three rows, the title reads "Контакты  3".
            getSupportActionBar().setTitle("Контакты  " + chatSize);
        } catch (Exception e) {
            // A failure here is only printed; the cursor is then not closed and the list is left
            // as it was.
            e.printStackTrace();
        }
    }

    /**
     * Saves the chosen friend's name under "nameFriend"; apply updates the in-memory value at once
     * and writes to disk in the background.
     */
    private void storeNotificationNameFriend(String nameFriend) {
        SharedPreferences friendName = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = friendName.edit();
        editor.putString("nameFriend", nameFriend);
        Log.e(TAG, "nameFriend: " + nameFriend);
        editor.apply();
    }

    /**
     * Saves the chosen contact's token under "token", replacing any earlier value.
     */
    private void storeToken(String token) {

        SharedPreferences mToken = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mToken.edit();
        editor.putString("token", token);
        Log.e(TAG, "token stored");
        editor.apply();
    }

    /**
     * Four choices: index 0 opens the chat screen, 1 the video call, 2 the audio call, and 3
     * closes the dialog. Each screen gets the phone, region, token, room ID, dds and both server
     * URLs.
     */
    private void alertPhoneName(){
        AlertDialog.Builder builder = new AlertDialog.Builder(ContactsChat.this);
        builder.setTitle("Выберите вид связи");
        // The item order must match the switch cases below.
        String[] animals = {"ЧАТ", "ВИДЕОЗВОНОК", "АУДИОЗВОНОК", "НЕТ"};
        builder.setItems(animals, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        //Слушаем нажатие для перехода на экран ЧАТ
                        Intent chatIntent = new Intent(ContactsChat.this, CallActivityP4P.class);
                        chatIntent.putExtra(EXTRA_MESSAGE, phoneFriend);
                        chatIntent.putExtra(EXTRA_REGION, region);
                        chatIntent.putExtra(EXTRA_MESSAGE2, "");
                        chatIntent.putExtra(EXTRA_TOKEN, token);
                        chatIntent.putExtra(EXTRA_ROOMID, randomRoomID);
                        chatIntent.putExtra(EXTRA_DDS, dds);
                        chatIntent.putExtra(EXTRA_ONADDRESS, onAddress);
                        chatIntent.putExtra(EXTRA_APPRTC_URL, APPRTC_URL);
                        chatIntent.putExtra(EXTRA_HTTP_URL, HTTP_URL);
                        startActivity(chatIntent);
                        break;
                    case 1:
                        //Слушаем нажатие для перехода на экран ВИДЕОЗВОНОК
                        Intent videoIntent = new Intent(ContactsChat.this, CallActivityP3P.class);
                        videoIntent.putExtra(EXTRA_MESSAGE, phoneFriend);
                        videoIntent.putExtra(EXTRA_REGION, region);
                        videoIntent.putExtra(EXTRA_MESSAGE2, "");
                        videoIntent.putExtra(EXTRA_TOKEN, token);
                        videoIntent.putExtra(EXTRA_ROOMID, randomRoomID);
                        videoIntent.putExtra(EXTRA_DDS, dds);
                        videoIntent.putExtra(EXTRA_ONADDRESS, onAddress);
                        videoIntent.putExtra(EXTRA_APPRTC_URL, APPRTC_URL);
                        videoIntent.putExtra(EXTRA_HTTP_URL, HTTP_URL);
                        startActivity(videoIntent);
                        break;
                    case 2:
                        //Слушаем нажатие для перехода на экран АУДИОЗВОНОК
                        Intent audioIntent = new Intent(ContactsChat.this, CallActivityP3PCall.class);
                        audioIntent.putExtra(EXTRA_MESSAGE, phoneFriend);
                        audioIntent.putExtra(EXTRA_REGION, region);
                        audioIntent.putExtra(EXTRA_MESSAGE2, "");
                        audioIntent.putExtra(EXTRA_TOKEN, token);
                        audioIntent.putExtra(EXTRA_ROOMID, randomRoomID);
                        audioIntent.putExtra(EXTRA_DDS, dds);
                        // The audio-call Intent carries every extra the other two carry except
                        // EXTRA_ONADDRESS.
                        audioIntent.putExtra(EXTRA_APPRTC_URL, APPRTC_URL);
                        audioIntent.putExtra(EXTRA_HTTP_URL, HTTP_URL);
                        startActivity(audioIntent);
                        break;
                    case 3:
                        break;
                }

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Writes "start_contact" in the same preference file that onCreate reads at startup.
     */
    private void storeStartContact(String start_contact) {
        SharedPreferences mStartContact = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mStartContact.edit();
        editor.putString("start_contact", start_contact);
        Log.e(TAG, "start_contact: " + start_contact);
        editor.apply();
    }


}
