/*
 * Shows the phone contacts who are also registered with the service, and lets the user start or
 * stop sharing geolocation with one of them. On resume, if onCreate found a Wi-Fi or mobile
 * network, a background task reads the phone book as E.164 numbers and downloads the
 * registered-device list using the stored Authorization value. getContacts then intersects the two
 * lists, rewrites the contact table and fills the RecyclerView. Offline, or when the device list
 * cannot be parsed, getChat shows the rows saved by the last successful load. Tapping a contact
 * stores its name and token in the "ah_firebase" preferences and opens a dialog whose choices post
 * a start or stop request through Volley. URLs and the password are read from those preferences
 * only in onCreate, so every later call depends on onCreate having run.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseHelperContacts;
import ru.lormera.sos112ru.wrtc.notifications.NotificationUtils;

/**
 * Most state lives in fields shared by the lifecycle callbacks, the download task and the click
 * listeners. All of them run on the main thread except downloadOneUrl, which runs on the task's
 * background thread.
 */
public class ContactsMap extends AppCompatActivity {
    public static final String EXTRA_DDS = "ru.lormera.sos112.DDS";
    public static final String EXTRA_ROOMID = "ru.lormera.sos112.ROOMID";
    public static final String EXTRA_ROOMID2 = "ru.lormera.sos112.ROOMID2";
    public static final String EXTRA_MESSAGE = "ru.lormera.sos112.MESSAGE";
    public static final String EXTRA_MESSAGE2 = "ru.lormera.sos112.MESSAGE2";
    public static final String EXTRA_MESSAGE_EVENT = "ru.lormera.sos112.MESSAGE_EVENT";
    public static final String EXTRA_TOKEN = "ru.lormera.sos112.TOKEN";
    public static final String EXTRA_APPRTC_URL = "ru.lormera.sos112.APPRTC_URL";
    public static final String EXTRA_HTTP_URL = "ru.lormera.sos112.HTTP_URL";
    public static final String EXTRA_LATITUDE = "ru.lormera.sos112.LATITUDE";
    public static final String EXTRA_LONGITUDE = "ru.lormera.sos112.LONGITUDE";
    public static final String EXTRA_TYPE = "ru.lormera.sos112.TYPE";
    public static final String EXTRA_TIP = "ru.lormera.sos112.TIP";
    public static final String EXTRA_REGION = "ru.lormera.sos112.REGION";
    public static final String EXTRA_ADDRESS = "ru.lormera.sos112.ADDRESS";
    public static final String EXTRA_ONADDRESS = "ru.lormera.sos112.ONADDRESS";
    public static final String EXTRA_ServerUploadPath= "ru.lormera.sos112.ServerUploadPath";
    public static final String EXTRA_LOCATION= "ru.lormera.sos112.LOCATION";
    /**
     * Public and static, so it keeps the last value assigned by any instance. Each onCreate
     * rereads it from the "gps" preference, and both location requests post to it.
     */
    public static String URL_GEO_GPS;
    /**
     * Opened in the first onResume and kept for the activity's life. It is null until then, so
     * getContacts and getChat must not run earlier.
     */
    SQLiteDatabase db;
    ProgressDialog pdDialog;
    private List<String> devices;
    private ListView lv, lvReg;
    private RecyclerView recyclerView;
    public TextView contacts;
    private ContactObjectAdapter adapter;
    private Toast logToast;
    private TextView txtData;
    final Context context = this;
    /**
     * Static like URL_GEO_GPS. Each onCreate rereads it from the "getRegisteredDevices"
     * preference, and each online resume downloads it.
     */
    private static String URL_FETCH_DEVICES = "";
    String URL_RESPONSE = "";
    /**
     * Set to "1" before every online load. getContacts inserts rows into the contact table only
     * while it equals "1".
     */
    private String phone, user, phoneReg, region, type = "", numberPush = "";
    private String namePhone, name, message_event = "";
    DatabaseHelperContacts sqlHelper;
    private String service = "";
    /**
     * Sent unchanged as the Authorization header by downloadOneUrl and by both location requests.
     * It is an empty string when the preference is absent.
     */
    private String password;
    private static String APPRTC_URL;
    private static String HTTP_URL;
    private static String ServerUploadPath;
    /**
     * phoneRegList holds one map per kept device. phoneRegNames and tokens below are filled in the
     * same step, so index b in both refers to the same device.
     */
    ArrayList<HashMap<String, String>> phoneRegList;
    ArrayList<HashMap<String, String>> contactList;
    ArrayList<HashMap<String, String>> contactList2;
    HashMap<String, String> phoneList;
    private final String TAG = "ContactsMap";
    private final int PERMISSIONS_REQUEST_READ_CONTACTS = 10;
    HttpURLConnection conn = null;
    URL url = null;
    /**
     * Parallel to phoneRegNames: tokens.get(b) is the token of the device whose phone is
     * phoneRegNames.get(b).
     */
    ArrayList tokens = new ArrayList();
    /**
     * Parallel to nonDupList: entry i is the display name of the contact where number i was first
     * seen.
     */
    ArrayList nameNames = new ArrayList();
    ArrayList phoneRegNames = new ArrayList();
    ArrayList<String> nonDupList = new ArrayList<String>();
    /**
     * Scratch list for readContact's duplicate check. Between two numbers it holds at most the
     * last newly added one.
     */
    ArrayList<String> wordDulicate = new ArrayList<String>();
    private String dds= "";
    private String user_name, onAddress = " ";
    private String user_friend = "";
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 100;
    private String token = "";
    private String contact = "";
    private String phoneFriend = "";
    /**
     * Backing list for the adapter and the search filter. Each load replaces it rather than
     * appending to it.
     */
    private ArrayList<ContactObjectModel> contactObjectModels = new ArrayList<>();
    private String randomRoomID;
    private String gpsLocation = "";
    long userId = 0;
    /**
     * Both start empty, so the first location request sends empty coordinates. sendLocationTrue
     * overwrites them from each reply's lat and lon, and later requests from this activity resend
     * those values.
     */
    private String latitude = "";
    private String longitude = "";
    /**
     * Count shown in the action bar title. Each load resets it to 0.
     */
    private Integer chatSize = 0;
    /**
     * Created on first use by getRequestQueue and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set here because onResume looks up R.id.list in it.
        setContentView(R.layout.activity_main_object);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        devices = new ArrayList<>();
        phoneRegList = new ArrayList<>(); //Регистрационные номера пользователей приложения
        contactList = new ArrayList<>();
        contactList2 = new ArrayList<>();
        phoneList = new HashMap<String, String>();

        // Every setting comes from the same private "ah_firebase" file, and a missing key yields
        // an empty string. An unset device URL reaches downloadOneUrl as "", which fails as a
        // malformed URL, so the screen falls back to the saved table.
        SharedPreferences ph = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        user = ph.getString("phone", "");//Регистрационный номер телефона абонента
        Log.d(TAG, "Мой номер телефона: " + user);

        SharedPreferences rg = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        region = rg.getString("region", "");//регион абонента
        Log.d(TAG, "region: " + region);

        SharedPreferences myType = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        type = myType.getString("type", "");//тип абонента
        Log.d(TAG, "type: " + type);

        SharedPreferences event = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        message_event = event.getString("message_event", "");//получаем сообщение от сервера
        Log.d(TAG, "message_event: " + message_event);

        SharedPreferences type_service = getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        service = type_service.getString("service", "");//получаем тип вызова
        Log.d(TAG, "service: " + service);

        SharedPreferences apprtc = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        APPRTC_URL = apprtc.getString("apprtc", "");//выбираем apprtc url
        Log.d(TAG, "APPRTC_URL: " + APPRTC_URL);

        SharedPreferences http = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        HTTP_URL = http.getString("http", "");//выбираем http url
        Log.d(TAG, "HTTP_URL: " + HTTP_URL);

        SharedPreferences ServerUpload = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        ServerUploadPath = ServerUpload.getString("ServerUploadPath", "");//выбираем ServerUploadPath url
        Log.d(TAG, "ServerUploadPath: " + ServerUploadPath);

        SharedPreferences auth = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        password = auth.getString("SmsResult", "");//api post пароль
        Log.d(TAG, "password: " + (password.isEmpty() ? "empty" : "set"));

        SharedPreferences getRegisteredDevices = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        URL_FETCH_DEVICES = getRegisteredDevices.getString("getRegisteredDevices", "");//выбираем url списка зарегистрированных устройств
        Log.d(TAG, "URL_FETCH_DEVICES: " + URL_FETCH_DEVICES);

        SharedPreferences status_contact = getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        contact = status_contact.getString("contact", "");//Контакты загружаются из телефона или из базы
        Log.d(TAG, "contact: " + contact);

        SharedPreferences gps = getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        URL_GEO_GPS = gps.getString("gps", "");//выбираем url передачи геопозиции
        Log.d(TAG, "URL_GEO_GPS: " + URL_GEO_GPS);

        Random rn = new Random();
        // nextInt(100000000) returns 0 to 99999999 inclusive. The number becomes an unpadded
        // decimal string, so 4821 gives "4821".
        int answer = rn.nextInt(100000000);
        randomRoomID = Integer.toString(answer);

        // inter is decided once per onCreate. A later network change is not seen until the
        // activity is created again.
        ConnectivityManager ConnectionManager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = ConnectionManager.getActiveNetworkInfo();
        // Only Wi-Fi and mobile count as online. An active network of another type leaves inter at
        // its default false, so onResume shows the saved table.
        if (activeNetwork != null) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                Log.d(TAG, "connected to the internet WiFi: ");
                inter = true;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                Log.d(TAG, "connected to the internet mobile: ");
                inter = true;
            }
        } else {
            Log.d(TAG, "not connected to the internet: ");
            inter = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");

        // Init the recyclerView
        runOnUiThread(new Runnable(){
            public void run() {

                // onResume runs on the main thread, so runOnUiThread runs this block and the
                // nested one immediately and in order. The layout manager and animator are set
                // again on every resume.
                recyclerView = findViewById(R.id.list);
                Context context = getApplicationContext();
                RecyclerView.LayoutManager mLayoutManager2 = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(mLayoutManager2);
                // The count check stops repeated resumes from stacking another divider on the
                // list.
                if (recyclerView.getItemDecorationCount() == 0) {
                    recyclerView.addItemDecoration(new DividerItemDecoration(ContactsMap.this, DividerItemDecoration.VERTICAL));
                }
                recyclerView.setItemAnimator(new DefaultItemAnimator());

                // The helper and writable database are opened once, on the first resume. getContacts
                // and getChat both use db, so it must be assigned before either one runs.
                if (db == null) {
                    sqlHelper = new DatabaseHelperContacts(ContactsMap.this);
                    db = sqlHelper.getWritableDatabase();
                }

                runOnUiThread(new Runnable(){
                    public void run() {

                        // Online, phone contacts and registered devices are loaded from the
                        // network. Offline, the rows already saved in the contact table are shown.
                        if (inter) {
                            //Авторизованные пользователи в приложении для поиска контактов с телефона
                            numberPush = "1";
                            // starting background task to load registered devices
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
        // The queue exists only if a location request was made. Stopping it halts its dispatchers,
        // so queued requests are not sent after the activity is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    // search menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The actionSearch item's action view must be an androidx SearchView, or the cast below
        // fails.
        getMenuInflater().inflate(R.menu.search_menu_contact, menu);
        MenuItem item = menu.findItem(R.id.actionSearch);
        SearchView searchView = (SearchView) item.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView, since filtering
                // already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change refilters the full contactObjectModels list, not the previous
                // result.
                filter(newText);
                return false;
            }
        });
        return true;
    }
    /**
     * Keeps items whose name contains the text, lower-casing both sides so case is ignored. An
     * empty query matches every item, so clearing the search restores the full list. When nothing
     * matches, a toast appears and the adapter keeps showing its previous items.
     */
    private void filter(String text) {
        ArrayList<ContactObjectModel> filteredlist = new ArrayList<>();
        for (ContactObjectModel item : contactObjectModels) {
            if (item.getName().toLowerCase().contains(text.toLowerCase())) {
                filteredlist.add(item);
            }
        }
        if (filteredlist.isEmpty()) {
            Toast.makeText(this, "No Data Found..", Toast.LENGTH_SHORT).show();
        } else {
            adapter.filterList(filteredlist);
        }
    }

    /**
     * Reads the phone's contacts, normalises numbers to E.164 and skips duplicates
     */
    private void readContact(Context context) {

        // Runs on the main thread, posted from DownloadPageTask.doInBackground. It rebuilds
        // nonDupList and nameNames, which getContacts later reads by matching index.
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phNumberProto = null;
        // Clearing all three lists first makes a repeated load start from an empty phone book
        // instead of appending to the previous one.
        nonDupList.clear();
        nameNames.clear();
        wordDulicate.clear();

        ContentResolver cr = context.getContentResolver();
        // Every contact is queried with no projection or filter. Each contact's numbers come from
        // the second query below.
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                ContactModel contactModel = new ContactModel();
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                contactModel.setName(name);
                String mName = contactModel.getName();

                String has_phone = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // HAS_PHONE_NUMBER is parsed as an integer. Contacts with 0 skip the phone query
                // entirely.
                if (Integer.parseInt(has_phone) > 0) {
                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?", new String[]{id}, null);

                    while (pCur.moveToNext()) {
                        String phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        contactModel.setPhone(phone);
                        String mPhone = contactModel.getPhone();

                        // Numbers without a country code are read as Russian. A local form such as
                        // 8 900 123 45 67 therefore becomes +79001234567 in E.164, the same form
                        // used for matching in getContacts.
                        String iso = "RU";
                        try {
                            phNumberProto = phoneUtil.parse(mPhone, iso);
                        } catch (NumberParseException e) {
                            System.err.println("NumberParseException was thrown: " + e.toString());
                            // A number the library cannot parse is skipped, and the contact's
                            // remaining numbers are still tried.
                            continue;
                        }
                        PhoneNumberUtil.PhoneNumberFormat e164 = PhoneNumberUtil.PhoneNumberFormat.E164;
                        String out = phoneUtil.format(phNumberProto, e164);
                        wordDulicate.add(out);

                        // Unique numbers are never removed from wordDulicate, so the loop also
                        // rechecks the previous new number; that number is already in nonDupList
                        // and is dropped. Example: after +79001234567 is kept, reading
                        // +79007654321 gives [+79001234567, +79007654321]. The first is removed,
                        // and the second is added with this contact's name. Reading +79001234567
                        // again adds nothing, so a number shared by two contacts keeps the first
                        // contact's name.
                        for (Iterator<String> dupIter = wordDulicate.iterator(); dupIter.hasNext(); ) {
                            dupWord = dupIter.next();
                            if (nonDupList.contains(dupWord)) {
                                dupIter.remove();
                            } else {
                                nonDupList.add(dupWord);
                                // nameNames grows exactly when nonDupList does, which keeps the
                                // two lists index-aligned.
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
     * Used only as the loop variable of readContact's duplicate check.
     */
    private String dupWord;

    /**
     * Lists the phone-book numbers that also appear among the registered devices, saves them to
     * the contact table and shows them. It must run after readContact and after onPostExecute has
     * filled phoneRegNames and tokens. It must run on the main thread because it touches the
     * RecyclerView and the action bar.
     */
    public void getContacts() {

        // The "contact" preference, the same key onCreate reads, is reset to an empty string on
        // every network load.
        storeContact("");
        contactObjectModels = new ArrayList<>();
        chatSize = 0;

        //очищаем таблицу
        int clearCount = db.delete("contact",null,null);
        Log.d(TAG, "deleted rows count = " + clearCount);

        int len = nonDupList.size();
        int len2 = phoneRegNames.size();

        // Compares each of the len phone-book numbers with each of the len2 registered numbers by
        // exact string equality. A registered number is listed only if the server stores it in the
        // same E.164 form readContact produces, such as +79001234567. A phone-book number equal to
        // two registered entries is listed and stored twice.
        for (int i = 0; i < len; i++) {
            String phone = nonDupList.get(i);
            String name = (String) nameNames.get(i);

            for (int b = 0; b < len2; b++) {
                String phone2 = (String) phoneRegNames.get(b);
                // tokens is read at the same index b as phoneRegNames, which relies on
                // onPostExecute adding to both together.
                String token = (String) tokens.get(b);

                if (phone2.equals(phone)) {
                    Log.d(TAG, "Контакты: " + phone2);

                    HashMap<String, String> phones = new HashMap<>();
                    phones.put("name", name);
                    phones.put("phone", phone);
                    phones.put("token", token);

                    ContentValues cv = new ContentValues();
                    cv.put("name", name);
                    cv.put("phone", phone);
                    cv.put("token", token);

                    // Rows are written only for a load started from onResume. userId is never
                    // changed here, so the condition depends on numberPush alone.
                    if (numberPush.equals("1") && userId == 0) {
                        db.insert("contact", null, cv);
                        Log.d(TAG, "Запись в БД: " + numberPush + userId);
                    }

                    // The model is added whether or not the row was inserted, so the list is shown
                    // even when numberPush is not "1".
                    contactObjectModels.add(new ContactObjectModel(name,phone, token));
                    chatSize = contactObjectModels.size();
                    Log.d(TAG, "Количество записей в базе: " + chatSize);
                }
            }

            // The listener, adapter and title are set inside the outer loop, once per phone-book
            // number, so the last pass shows the full match list. With no phone-book numbers at
            // all, the table is still cleared, but no adapter is set and the title is left
            // unchanged.
            ContactObjectAdapter.OnStateClickListener stateClickListener = (state, position) -> {
                //очистка старых уведомлений
                NotificationUtils.clearNotifications(this);

                // phoneFriend is kept in a field because both location requests read it as
                // user_friend later, when Volley builds their parameters.
                phoneFriend = state.getPhone();
                Log.d(TAG, "Данные с сервера: " + phoneFriend);
                String nameFriend = state.getName();
                Log.d(TAG, "Данные с сервера: " + nameFriend);
                storeNotificationNameFriend(nameFriend);

                token = state.getToken();
                Log.d(TAG, "Данные с сервера: " + token);
                storeToken(token);

                sendLatLong();
            };

            adapter = new ContactObjectAdapter(this, contactObjectModels, stateClickListener);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            getSupportActionBar().setTitle(("Контакты  " + chatSize ));
        }
    }

    // Downloads the page at the given address using the stored authorization
    private String downloadOneUrl(String address) throws IOException {
        // Runs on the task's background thread. data stays empty when the URL is malformed or the
        // connection fails, because both exceptions are caught and printed here. The empty string
        // then fails JSON parsing in onPostExecute, which falls back to getChat. Only a failing
        // close in finally reaches the caller as an IOException.
        String data = "";
        InputStream iStream = null;
        try {
            URL url = new URL(address);
            // Creating an http connection to communicate with url
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            //give it 10 seconds to respond
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setRequestMethod("GET");
            // The stored password is the entire header value; no scheme prefix is added.
            urlConnection.setRequestProperty("Authorization", password);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            // connect to the server
            int responseCode = urlConnection.getResponseCode();

            // handle the server response codes
            if (responseCode == HttpURLConnection.HTTP_OK) {
                iStream = urlConnection.getInputStream();

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int current = 0;
                // A 200 body is copied into memory one byte at a time, then decoded with the
                // platform default charset.
                while((current = iStream.read()) != -1) {
                    baos.write(current);
                }
                byte[] return_buff = baos.toByteArray();
                baos.close();
                data = new String(return_buff);

            } else {
                // Any other status becomes text such as "Not Found . Error Code : 404". That text
                // is not JSON, so onPostExecute shows the saved table instead.
                data = urlConnection.getResponseMessage()+" . Error Code : " + responseCode;
            }
            urlConnection.disconnect();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (iStream != null) {
                iStream.close();
            }
        }
        return data;
    }
    /**
     * Set only in onCreate. onResume reads it to choose between a network load and the saved
     * table.
     */
    private boolean inter;

    @SuppressLint("Range")
    public void getChat() {
        // The list is rebuilt from the table on every call. chatSize is reset to 0 before each load.
        contactObjectModels = new ArrayList<>();
        contactObjectModels.clear();
        chatSize = 0;

        // Rows are read by position: columns 1, 2 and 3 are name, phone and token, and column 0 is
        // skipped. These positions must match the table's definition. An empty table gives an
        // empty list and the title "Контакты  0".
        Cursor c = db.rawQuery("select * from contact", null);

        try {
            while (c.moveToNext()) {
                    String name = c.getString(1);
                    Log.d(TAG, "Сообщение из базы chat: " + name);

                    String phone = c.getString(2);
                    Log.d(TAG, "Сообщение из базы chat: " + phone);

                    String token = c.getString(3);
                    Log.d(TAG, "Сообщение из базы chat: " + token);

                    contactObjectModels.add(new ContactObjectModel(name, phone, token));
                    chatSize = contactObjectModels.size();
                    Log.d(TAG, "Количество записей в базе: " + chatSize);
            }
            c.close();

            // Same tap handling as in getContacts, so a contact from the saved table can also
            // start or stop sharing.
            ContactObjectAdapter.OnStateClickListener stateClickListener = (state, position) -> {
                //очистка старых уведомлений
                NotificationUtils.clearNotifications(this);

                phoneFriend = state.getPhone();
                Log.d(TAG, "Данные с сервера: " + phoneFriend);
                String nameFriend = state.getName();
                Log.d(TAG, "Данные с сервера: " + nameFriend);
                storeNotificationNameFriend(nameFriend);

                token = state.getToken();
                Log.d(TAG, "Данные с сервера: " + token);
                storeToken(token);

                sendLatLong();
            };

            adapter = new ContactObjectAdapter(this, contactObjectModels, stateClickListener);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            getSupportActionBar().setTitle(("Контакты  " + chatSize ));

        } catch (Exception e) {
                // Any exception while reading or showing the rows is only printed.
                e.printStackTrace();
        }
    }

    /**
     * Offers three choices for the tapped contact. which is the index into the items array: 0
     * starts sharing, 1 stops it, and 2 ("НЕТ") has no case, so the dialog simply closes.
     */
    private void sendLatLong() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(user_name);
        String[] animals = {"НАЧАТЬ ДЕЛИТЬСЯ ГЕОПОЗИЦИЕЙ", "ЗАВЕРШИТЬ ДЕЛИТЬСЯ ГЕОПОЗИЦИЕЙ", "НЕТ"};
        builder.setItems(animals, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Both choices reset "numberPushGps" to an empty string. commit writes it
                        // before the request is queued.
                        gpsLocation = "";
                        storeNotificationNumberPushGps(gpsLocation);

                        sendLocationTrue();//отправляет данные на сервер обратно (начать, завершить, нет)
                        break;
                    case 1:
                        gpsLocation = "";
                        String addressLocation = "";
                        storeNotificationNumberPushGps(gpsLocation);

                        // Stopping also clears the stored arrival and departure addresses, setting
                        // each to an empty string.
                        storeAddressLocationArrived(addressLocation);//Местоположение адрес прибытия для заявки
                        storeAddressLocationDeparture(addressLocation);//Местоположение адрес отбытия для заявки

                        sendLocationFalse();//отправляет данные на сервер обратно (начать, завершить, нет)
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Posts a form request with gps "1" that asks to start sharing with phoneFriend. Volley
     * delivers the reply on the main thread. The reply must be a JSON object with a "location"
     * array whose entries carry user, user_friend, lat, lon, registered and battery. A missing key
     * or malformed body throws a JSONException, which is only printed, and the activity stays
     * open.
     */
    public void sendLocationTrue() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_GEO_GPS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONArray jsonArray = object.getJSONArray("location");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject dObj = jsonArray.getJSONObject(i);

                                String user = dObj.getString("user");
                                Log.d(TAG, "user: " + user);

                                String user_friend = dObj.getString("user_friend");
                                Log.d(TAG, "user_friend: " + user_friend);

                                // latitude and longitude are replaced from the reply, so the next
                                // request from this activity sends these values.
                                latitude = dObj.getString("lat");
                                Log.d(TAG, "lat: " + latitude);

                                longitude = dObj.getString("lon");
                                Log.d(TAG, "lon: " + longitude);

                                // registered and battery are compared with the exact string
                                // "false". Any other value, including "False" or "0", is treated
                                // as not false.
                                String registered = dObj.getString("registered");
                                Log.d(TAG, "registered: " + registered);

                                String battery = dObj.getString("battery");
                                Log.d(TAG, "battery: " + battery);

                                // An unregistered contact is offered an SMS invitation, and the
                                // activity stays open for it. A low battery only shows a toast,
                                // and the activity closes.
                                if (registered.equals("false"))   {
                                    showDialog();
                                    return;
                                } else if (battery.equals("false")) {
                                    Toast.makeText(ContactsMap.this, "У абонента заряд батареи ниже 40%, передача геопозиции не возможна", Toast.LENGTH_SHORT).show();
                                }

                                // finish() runs inside the loop, so the activity closes after the
                                // first "location" entry is handled. If the array is empty, or the
                                // invitation is offered, the activity stays open.
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network and HTTP errors are ignored: no message is shown and the activity
                    // stays open.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            public Map<String, String> getHeaders()
            {
                // Hashtable rejects null keys and values, so password must not be null. Read from
                // preferences, it is at least an empty string.
                Map<String, String>  params = new Hashtable<String, String>();
                params.put("Authorization", password);
                Log.d(TAG, "Запрашиваемые параметры: " + params.keySet());

                return params;
            }
            @Override
            protected Map<String, String> getParams() {
                // Volley builds these when it sends the request, so user_friend is the phoneFriend
                // value at that moment, not at the tap. The values must be non-null for the same
                // Hashtable reason.
                Map<String, String> params = new Hashtable<String, String>();
                //Добавляem параметры
                params.put("user", user);
                params.put("user_friend", phoneFriend);
                params.put("gps", "1");
                params.put("lat", latitude);
                params.put("lon", longitude);
                params.put("type", "permission");
                Log.d(TAG, "Запись информации на сервер: " + params);
                return params;
            }
        };
        getRequestQueue().add(stringRequest);
    }

    /**
     * Asks whether to invite the unregistered contact by SMS. "Да" opens the messaging app
     * addressed to phoneFriend with the invitation text prefilled, then closes this activity and
     * removes its task. "Нет" only dismisses the dialog and leaves the activity open.
     */
    private void showDialog() {
        ContactsMap.this.showDialogOK("Выбранный вами контакт не использует приложение Экстренный вызов 112. " +
                        "Отправить приглашение для общения?",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                String smsNumber = "smsto:" + phoneFriend;
                                String sms = "Приглашаю для общения. Вы можете установить программу Экстренный вызов 112 по указанной ссылке - https://invite.example";
                                // SENDTO with an smsto: URI and the sms_body extra hands the
                                // number and text to the user's SMS app.
                                Intent smsIntent = new Intent("android.intent.action.SENDTO");
                                smsIntent.setData(Uri.parse(smsNumber));
                                smsIntent.putExtra("sms_body", sms);
                                startActivity(smsIntent);

                                ContactsMap.this.finishAndRemoveTask();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                });
    }
    /**
     * One listener serves both buttons and tells them apart by the which argument, BUTTON_POSITIVE
     * or BUTTON_NEGATIVE.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new androidx.appcompat.app.AlertDialog.Builder(ContactsMap.this)
                .setMessage(message)
                .setPositiveButton("Да", okListener)
                .setNegativeButton("Нет", okListener)
                .create()
                .show();
    }

    /**
     * Same request as sendLocationTrue but with gps "0", asking to stop sharing. The reply is only
     * logged, errors are ignored, and the activity stays open.
     */
    public void sendLocationFalse() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_GEO_GPS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Результат от сервера: " + response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            public Map<String, String> getHeaders()
            {
                Map<String, String>  params = new Hashtable<String, String>();
                params.put("Authorization", password);
                Log.d(TAG, "Запрашиваемые параметры: " + params.keySet());

                return params;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                //Добавляem параметры
                params.put("user", user);
                params.put("user_friend", phoneFriend);
                params.put("gps", "0");
                params.put("lat", latitude);
                params.put("lon", longitude);
                params.put("type", "permission");
                Log.d(TAG, "Запись информации на сервер: " + params);
                return params;
            }
        };
        getRequestQueue().add(stringRequest);
    }

    /**
     * Creates the queue on first use and reuses it for later location requests until onDestroy
     * stops it.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    private void storeNotificationNumberPushGps(String gpsLocation) {
        SharedPreferences numberGps = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = numberGps.edit();
        editor.putString("numberPushGps", gpsLocation);
        Log.e(TAG, "numberPushGps: " + gpsLocation);
        // commit writes synchronously before returning, as do the two address setters below. The
        // name, token and contact setters use apply, which updates memory at once and writes to
        // disk in the background.
        editor.commit();
    }
    private void storeAddressLocationArrived(String addressLocationArrived) {
        SharedPreferences addressArrived = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = addressArrived.edit();
        editor.putString("addressLocationArrived", addressLocationArrived);
        Log.e(TAG, "addressLocationArrived: " + addressLocationArrived);
        editor.commit();
    }
    private void storeAddressLocationDeparture(String addressLocationDeparture) {
        SharedPreferences addressDeparture = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = addressDeparture.edit();
        editor.putString("addressLocationDeparture", addressLocationDeparture);
        Log.e(TAG, "addressLocationDeparture: " + addressLocationDeparture);
        editor.commit();
    }
    private void storeNotificationNameFriend(String nameFriend) {
        SharedPreferences friendName = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = friendName.edit();
        editor.putString("nameFriend", nameFriend);
        Log.e(TAG, "nameFriend: " + nameFriend);
        editor.apply();
    }
    private void storeToken(String token) {
        SharedPreferences mToken = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mToken.edit();
        editor.putString("token", token);
        Log.e(TAG, "token: " + token);
        editor.apply();
    }
    /**
     * The key "contact" is the same one onCreate reads into the contact field.
     */
    private void storeContact(String contact) {
        SharedPreferences mContact = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mContact.edit();
        editor.putString("contact", contact);
        Log.e(TAG, "contact: " + contact);
        editor.apply();
    }

    /**
     * Reads the phone's contacts and downloads the list of registered devices
     */
    private class DownloadPageTask  extends AsyncTask<String, Void, String> {
        /**
         * Runs on the main thread before the download starts. The dialog is cancelable, so the
         * user can dismiss it while loading continues.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdDialog = new ProgressDialog(ContactsMap.this);
            pdDialog.setMessage("Загрузка, подождите...");
            pdDialog.setCancelable(true);
            pdDialog.show();
        }
        @Override
        protected String doInBackground(String... url) {
            // readContact is posted to the main thread rather than run here, and the download
            // starts without waiting for it. Both readContact and onPostExecute pass through the
            // main thread's message queue, and readContact is posted first. So the phone book is
            // read before getContacts uses nonDupList.
            runOnUiThread(new Runnable(){
                public void run() {
                    readContact(ContactsMap.this);//чтение контактов из телефона пользователя
                }
            });
            // params comes from the execute() call: params[0] is the url.
            try {
                return downloadOneUrl(url[0]);
            } catch (IOException e) {
                e.printStackTrace();
                // Reached only when closing the stream fails, because downloadOneUrl catches the
                // other I/O errors. "error" is not JSON, so onPostExecute falls back to getChat.
                return "error";
            }
        }
        // onPostExecute parses the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The user may already have dismissed the cancelable dialog, so it is dismissed only
            // if it is still showing.
            if (pdDialog.isShowing()) {
                pdDialog.dismiss();
            }
            // Clearing the three lists first stops each resume from appending to the previous
            // download.
            phoneRegList.clear();
            phoneRegNames.clear();
            tokens.clear();
            try {
                // A JSONException here leaves the saved contact table untouched and shows it
                // instead of running getContacts.
                JSONObject object = new JSONObject(result);
                // The body must be an object with a "devices" array, and each entry must hold id,
                // phone, token, platform and sms. One missing key aborts the whole list.
                JSONArray jsonArray = object.getJSONArray("devices");
                Log.d(TAG, "Первый ответ сервера : " + jsonArray.length());

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);
                    String id = c.getString("id");
                    String phone = c.getString("phone"); //номер телефона
                    String token = c.getString("token");
                    String platform = c.getString("platform");
                    String sms = c.getString("sms");

                    // Used with equals(16) below: a 16-character token passes, while 15 or 17
                    // characters fail. platform must be exactly "android" in lower case.
                    Integer lenToken = token.length();
                    if (token.equals("282e751004353d40")) {
                        Log.d(TAG, "Телефон абонента: " + phone);
                    }
                    Log.d(TAG, "Длина токена: " + lenToken);

                    HashMap<String, String> contact = new HashMap<>();
                    // adding each child node to HashMap key
                    contact.put("id", id);
                    contact.put("phone", phone);
                    contact.put("token", token);
                    contact.put("platform", platform);
                    contact.put("sms", sms);

                    // only android devices with a 16-character token are kept
                    if (platform.equals("android") && lenToken.equals(16)) {
                        phoneRegList.add(contact);
                        phoneRegNames.add(phone);
                        tokens.add(token);

                        Log.d(TAG, "Первый ответ сервера : " + tokens.size());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                getChat();
                return;
            }

            // onPostExecute already runs on the main thread, so getContacts runs immediately. It
            // is reached whenever the list parsed, so an empty "devices" array still clears the
            // saved table.
            runOnUiThread(new Runnable() {
                public void run() {
                    getContacts();
                }
            });
        }
    }
}
