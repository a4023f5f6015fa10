/*
 * Lets the user pick phone-book contacts who have a registered Android device and send them to a
 * server as a new group. onResume either reuses the SQLite table contactPhone, when the stored
 * start_contact_group flag is set, or refills it from the phone book. getContactGroup then lists
 * the table. A tap runs DownloadPageTask, which asks the devices URL about that number and passes
 * the result to getContact. A match is appended to phoneObjectModels and redrawn by getPhoneGroup,
 * which also keeps its JSON in phone_group; otherwise an SMS invitation is offered. The floating
 * button then asks for a group name, and sendMessage posts the group.
 */
package ru.lormera.sos112ru.wrtc.contact;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseHelperContactsPhone;
import ru.lormera.sos112ru.wrtc.notifications.NotificationUtils;
import ru.lormera.sos112ru.wrtc.text_object.PhoneObjectAdapter;
import ru.lormera.sos112ru.wrtc.text_object.PhoneObjectModel;
import ru.lormera.sos112ru.wrtc.SharedRequestQueue;

/**
 * Settings, URLs and the user's own number all come from the "ah_firebase" shared preferences in
 * onCreate; the remaining fields carry state between the contact list, the device lookup and the
 * group request.
 */
public class ContactsGroup extends AppCompatActivity
{
    private FloatingActionButton fab_createGroup;
    private RecyclerView recyclerView;
    private RecyclerView recyclerView2;
    private ContactObjectAdapter adapter;
    private ContactsAdapter cAdapter;
    private PhoneObjectAdapter adapter2;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar mProgressBar;
    URL url;
    public TextView contacts;
    public static final String EXTRA_REGION = "ru.lormera.sos112.REGION";
    public static final String EXTRA_MESSAGE = "ru.lormera.sos112.MESSAGE";
    public static final String EXTRA_MESSAGE2 = "ru.lormera.sos112.MESSAGE2";
    public static final String EXTRA_TYPE = "ru.lormera.sos112.TYPE";
    public static final String EXTRA_TIP = "ru.lormera.sos112.TIP";
    public static final String EXTRA_ROOMID = "ru.lormera.sos112.ROOMID";
    public static final String EXTRA_ROOMID2 = "ru.lormera.sos112.ROOMID2";
    public static final String EXTRA_MESSAGE_EVENT = "ru.lormera.sos112.MESSAGE_EVENT";
    public static final String EXTRA_TOKEN = "ru.lormera.sos112.TOKEN";
    public static final String EXTRA_ONADDRESS = "ru.lormera.sos112.ONADDRESS";
    public static final String EXTRA_APPRTC_URL = "ru.lormera.sos112.APPRTC_URL";
    public static final String EXTRA_HTTP_URL = "ru.lormera.sos112.HTTP_URL";
    public static final String EXTRA_ServerUploadPath = "ru.lormera.sos112.ServerUploadPath";
    public static final String EXTRA_ADDRESS = "ru.lormera.sos112.ADDRESS";
    public static final String EXTRA_DDS = "ru.lormera.sos112.DDS";
    public static final String EXTRA_LATITUDE = "ru.lormera.sos112.LATITUDE";
    public static final String EXTRA_LOCATION = "ru.lormera.sos112.LOCATION";
    public static final String EXTRA_LONGITUDE = "ru.lormera.sos112.LONGITUDE";
    /**
     * These are static, so every instance shares them; each onCreate overwrites them from
     * preferences, with an empty string when a key is missing.
     */
    private static String APPRTC_URL;
    private static String HTTP_URL;
    private static String ServerUploadPath;
    private static String URL_FETCH_DEVICES = "";
    /**
     * Assigned by DownloadPageTask on its background thread.
     */
    HttpURLConnection conn;
    String URL_RESPONSE = "";
    SQLiteDatabase db;
    DatabaseHelperContactsPhone sqlHelper;
    private String region;
    private String dupWord;
    /**
     * token starts empty and is passed into every ContactObjectModel built in getContactGroup;
     * getContact overwrites it with each device token it checks.
     */
    private String type = "";
    private String message_event = "";
    /**
     * phoneFriend and nameFriend describe the last tapped contact; DownloadPageTask and showDialog
     * read them later, so a new tap before a lookup finishes changes what that lookup sees.
     */
    private String token = "";
    /**
     * Set in the contact tap handler and stored in preferences under nameFriend for other screens.
     */
    private String phoneFriend = "";
    private String nameFriend = "";
    private ArrayList<ContactObjectModel> contactObjectModels = new ArrayList<>();
    /**
     * Chosen group participants in the order they were added; getPhoneGroup shows them and
     * serialises them into phone_group.
     */
    private ArrayList<PhoneObjectModel> phoneObjectModels = new ArrayList<>();
    private String numberPush = "";
    private ArrayList<Contact> contactList3;
    long userId = 0L;
    private String service = "";
    /**
     * Row count of the contact list, shown in the action-bar title.
     */
    private Integer chatSize = 0;
    private String start_contact = "";
    /**
     * Read only once, in onCreate, so changes made by storeStartContactGroup during this
     * activity's life take effect at the next creation, not at the next onResume.
     */
    private String start_contact_group = "";
    private String Group_chat_new;
    /**
     * Empty until getPhoneGroup first serialises the participant list; the floating button refuses
     * to create a group while the participant list is empty.
     */
    private String phone_group = "";
    private String code_group = "";
    private String name_group = "";
    private String last_name = "";
    /**
     * The stored own number, sent as user_group.
     */
    private String phone;
    private List<String> devices;
    /**
     * Sent as the Authorization header of the group request; only whether it is set is logged.
     */
    private String password;
    private String id = "";
    /**
     * Authorization value for the device lookup, taken from a string resource rather than from
     * preferences.
     */
    private String setting = "";
    private final String TAG = "ContactsGroup";
    /**
     * tokens and phoneRegNames are parallel lists: entry i of one belongs to entry i of the other,
     * and getContact reads both with the same index.
     */
    ArrayList tokens = new ArrayList();
    ArrayList nameNames = new ArrayList();
    ArrayList phoneRegNames = new ArrayList();
    ArrayList<String> nonDupList = new ArrayList<>();
    ArrayList<String> wordDulicate = new ArrayList<>();
    HashMap<String, String> phoneList;
    ArrayList<HashMap<String, String>> contactList;
    ArrayList<HashMap<String, String>> contactList2;

    ArrayList<HashMap<String, String>> phoneRegList;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Настройки цифрового увеличения экрана:
        Configuration configuration = getResources().getConfiguration();
        // Forces a 1.15 font scale whatever the system setting; scaledDensity below follows it,
        // e.g. a density of 2.0 gives a scaledDensity of 2.3.
        configuration.fontScale = (float) 1.15; //0.85 small size, 1 normal size, 1,15 big etc
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        // densityDpi is taken from the horizontal pixel density, truncated to an int.
        configuration.densityDpi = (int)getResources().getDisplayMetrics().xdpi;
        // Runs before setContentView so that the layout is inflated with the changed
        // configuration.
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
        // ---------------------------------------------------------------
        // Загрузка основной разметки:
        setContentView(R.layout.activity_main_contact);
        //----------------------------------------------------------------
        // Изображение кнопки назад:
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        //----------------------------------------------------------------
        setting = this.getResources().getString(R.string.setting);
        // The lists are created here rather than at declaration; onResume, which always follows
        // onCreate, relies on contactList3 being non-null.
        devices = new ArrayList<>();
        phoneRegList = new ArrayList<>();
        contactList = new ArrayList<>();
        contactList2 = new ArrayList<>();
        phoneList = new HashMap<>();
        contactList3 = new ArrayList<>();
        // Данные с сервера:
            region = this
                    .getApplicationContext()
                    .getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                    .getString("region", "");
            Log.d(TAG, "region: " + region);

            type = this
                    .getApplicationContext()
                    .getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                    .getString("type", "");
            Log.d(TAG, "type: " + type);

            message_event = this
                    .getApplicationContext()
                    .getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                    .getString("message_event", "");
            Log.d(TAG, "message_event: " + message_event);

        // service must equal "1" for pull-to-refresh to reload anything.
        service = getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("service", "");
        Log.d(TAG, "service: " + service);

        APPRTC_URL = this
                .getApplicationContext()
                .getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("apprtc", "");
        Log.d(TAG, "APPRTC_URL: " + APPRTC_URL);

        HTTP_URL = this
                .getApplicationContext()
                .getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("http", "");
        Log.d(TAG, "HTTP_URL: " + HTTP_URL);

        ServerUploadPath = this
                .getApplicationContext()
                .getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("ServerUploadPath", "");
            Log.d(TAG, "ServerUploadPath: " + ServerUploadPath);

        // DownloadPageTask posts the tapped number to this endpoint; an empty value makes the URL
        // constructor throw, and that task catches it as an IOException.
        URL_FETCH_DEVICES = this
                .getApplicationContext()
                .getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("getRegisteredDevices", "");
        Log.d(TAG, "URL_FETCH_DEVICES: " + URL_FETCH_DEVICES);

        // A non-empty value tells onResume that the contactPhone table from an earlier run can be
        // shown without rescanning the phone book.
        start_contact_group = getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("start_contact_group", "");
        Log.d(TAG, "start_contact_group: " + start_contact_group);
        //----------------------------------------------------------------
        password = this
                .getApplicationContext()
                .getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("SmsResult", "");
        Log.d(TAG, "password set: " + !password.isEmpty());
        //---------------------------------------------------------------
        phone = getApplicationContext()
                .getApplicationContext()
                .getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("phone", "");
        Log.d(TAG, "Мой номер телефона: " + phone);
        //---------------------------------------------------------------
        last_name = getApplicationContext()
                .getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("name", "");
        Log.d(TAG, "Имя абонента: " + last_name);
        //---------------------------------------------------------------
        // Создание группу:
        Group_chat_new = this
                .getApplicationContext()
                .getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("group_chat_new", "");
        // Endpoint that sendMessage posts the new group to.
        Log.d(TAG, "group_chat_new: " + Group_chat_new);
        //---------------------------------------------------------------
        // 1 Панель - данные сервера
        recyclerView = (RecyclerView) findViewById(R.id.list);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        //---------------------------------------------------------------
        // 2 Панель - массив данных для группы
        recyclerView2 = (RecyclerView) findViewById(R.id.rv_allGroups);
        // The second list shows only the chosen participants, filled by getPhoneGroup.
        RecyclerView.LayoutManager mLayoutManager1 = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView2.setLayoutManager(mLayoutManager1);
        //---------------------------------------------------------------
        // Плавающая кнопка:
        fab_createGroup = (FloatingActionButton) findViewById(R.id.fab_createGroup);
        fab_createGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No group is created while the participant list is empty.
                if(phoneObjectModels.isEmpty()){
                    Toast.makeText(ContactsGroup.this, "Вы не выбрали участников: ", Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(ContactsGroup.this, "Группа участников создана: ", Toast.LENGTH_SHORT).show();
                    createDialog();
                }
            }
        });
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_refresh);
        // Pull-to-refresh rebuilds both the participant panel and the contact table.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // onRefresh is called on the main thread, so runOnUiThread runs this block at
                // once, and the whole rescan finishes before setRefreshing(false) below.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        numberPush = "1";
                        // Nothing is reloaded when offline or when service is not "1", but the
                        // spinner is still stopped.
                        if (NetworkManager.isNetworkAvailable(ContactsGroup.this) && service.equals("1")) {
                            // Clearing and redrawing the participants first empties the group
                            // panel and sets phone_group to the JSON of an empty list;
                            // getBookContact then rebuilds the contact table.
                            phoneObjectModels.clear();
                            getPhoneGroup();
                            phoneRegNames.clear();
                            getBookContact();
                        }
                    }
                });
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    /**
     * Runs after onCreate and on every return to the screen, so the contact list is reloaded each
     * time.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // A non-empty flag means an earlier getContactGroup completed, so the cached contactPhone
        // table is shown directly; otherwise the table is rebuilt from the phone book first.
        if (!start_contact_group.isEmpty()) {
            getContactGroup();
        } else {
            getBookContact();
        }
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
        if (sqlHelper != null) sqlHelper.close();
    }

    // Меню с полем поиска:
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Each keystroke refilters; submit is left unhandled, so the SearchView keeps its default
        // behaviour.
        getMenuInflater().inflate(R.menu.search_menu_contact, menu);
        MenuItem searchItem = menu.findItem(R.id.actionSearch);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                filter(newText);
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            // The action-bar up arrow enabled in onCreate behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Keeps contacts whose name contains the text, ignoring case; an empty query matches every
     * name and so restores the full list. When nothing matches, a toast is shown and the adapter
     * keeps the list it had, so a failed search leaves the previous results on screen.
     */
    private void filter(String text)
    {
        ArrayList<ContactObjectModel> filteredlist = new ArrayList<>();
        // Always searches the full contactObjectModels, not the list currently shown, so deleting
        // characters widens the result again.
        for (ContactObjectModel item : contactObjectModels)
        {
            if (item.getName().toLowerCase().contains(text.toLowerCase()))
            {
                filteredlist.add(item);
            }
        }
        if (filteredlist.isEmpty()) {
            Toast.makeText(this, "Данные не найдены..", Toast.LENGTH_SHORT).show();
        } else {
            adapter.filterList(filteredlist);
        }
    }

    // Подключаем дизайн окна для ввода названия группы:
    private void createDialog()
    {
        // Shows a dialog with a name field. The join button inside the layout validates and
        // submits, so an empty name keeps the dialog open with an error on the field.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.group_create,null, false);
        builder.setView(view);

        EditText et_nameGroup = (EditText) view.findViewById(R.id.et_nameGroup);
        Button btn_join = (Button) view.findViewById(R.id.btn_join);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        btn_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh code is drawn on every tap, including rejected ones: it is the decimal
                // string of a value from 0 to 99,999,999 without zero padding, e.g. 4821 gives
                // "4821".
                code_group = Integer.toString(new Random().nextInt(100000000));
                name_group = et_nameGroup.getText().toString();
                if (name_group.isEmpty())
                {
                    et_nameGroup.setError("Введите имя группы");
                }
                else {
                    // Все ок - отправка группы на сервер:
                    Toast.makeText(ContactsGroup.this, "Группа создана: ", Toast.LENGTH_SHORT).show();
                    // finish closes the screen right after the request is queued, without waiting
                    // for the reply.
                    sendMessage();
                    alertDialog.dismiss();
                    finish();
                }
            }
        });
    }

    /**
     * Rebuilds the contactPhone table from the device phone book. The table is emptied, each
     * contact with a usable number contributes one row of name and E.164 number, and contactList3
     * gets the same entries in memory. getContactGroup then displays the table.
     */
    @SuppressLint("Range")
    private void getBookContact() {
        contactList3.clear();
        chatSize = 0;
        // Очистка абонентов в базе данных:
        if (sqlHelper != null) sqlHelper.close();
        sqlHelper = new DatabaseHelperContactsPhone(this);
        db = sqlHelper.getWritableDatabase();
        // Deleting every row first means the table never keeps contacts removed from the phone
        // book since the last scan.
        int clearCount = db.delete("contactPhone", null, null);
        Log.d(TAG, "deleted rows count = " + clearCount);
        // Инициализация телефонной книги:
        ContentResolver cr = getApplicationContext().getContentResolver();
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(
                        cursor.getColumnIndex(ContactsContract.Contacts._ID));

                // HAS_PHONE_NUMBER is read as text and parsed; only contacts with at least one
                // number get the second query.
                if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(
                        ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    // Fetches every phone row belonging to this contact id.
                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    while (pCur.moveToNext()) {
                        String contactName = pCur.getString(pCur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String contactNumber = pCur.getString(pCur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER));
                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                        Phonenumber.PhoneNumber phNumberProto = null;
                        try {
                            // Numbers without a country code are read with region RU, so E.164
                            // formatting gives them a +7 prefix; a number that cannot be parsed
                            // leaves phNumberProto null, and the contact's next number is tried.
                            phNumberProto = phoneUtil.parse(contactNumber, "RU");
                        } catch (NumberParseException e) {
                            System.err.println("NumberParseException was thrown: " + e.toString());
                        }
                        if (phNumberProto == null) {
                            Log.d(TAG, "Сообщение из базы contact_phone - ошибка: ");
                        } else {
                            String user_friend = phoneUtil.format(
                                    phNumberProto, PhoneNumberUtil.PhoneNumberFormat.E164);
                            Log.d(TAG, "Сообщение из базы contact_phone: " + user_friend);
                            // Запись контакта в тип массива:
                            Contact contact = new Contact(contactName, user_friend);
                            // Запись контакта в массив contactList3:
                            contactList3.add(contact);
                            chatSize = contactList3.size();
                            // Запись контактов в базу данных:
                            ContentValues cv = new ContentValues();
                            cv.put("name", contactName);
                            cv.put("phone", user_friend);
                            db.insert("contactPhone", null, cv);
                            Log.d(TAG, "Запись в БД: " + chatSize);
                            // Stops after the first number that parses, so a contact with several
                            // numbers is stored once, under that number.
                            break;
                        }
                    }
                    pCur.close();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Старт всех доступных контактов
        getContactGroup();
    }

    /**
     * Loads the contactPhone table sorted by name into contactObjectModels, shows it with a tap
     * handler and puts the count in the title. The stored start flag is cleared first and set to
     * "1" only after the list is shown, so an exception in between leaves it empty and the next
     * creation of this screen rescans the phone book.
     */
    @SuppressLint("Range")
    public void getContactGroup() {
        // The list is replaced rather than cleared, so the new adapter never shares a list with
        // the previous one.
        contactObjectModels = new ArrayList<>();
        contactObjectModels.clear();
        // phoneObjectModels is kept, so participants chosen so far stay in the group panel.
        chatSize = 0;
        storeStartContactGroup("");
        if (sqlHelper != null) sqlHelper.close();
        sqlHelper = new DatabaseHelperContactsPhone(this);
        db = sqlHelper.getWritableDatabase();
        String selectQuery = "SELECT  * FROM contactPhone ORDER BY name";
        Cursor c = db.rawQuery(selectQuery, null);

        try {
            while (c.moveToNext()) {
                // Columns are read by position, so the table must keep name at index 1 and phone
                // at index 2.
                String name = c.getString(1);
                Log.d(TAG, "Сообщение из базы chat: " + name);
                String phone = c.getString(2);
                Log.d(TAG, "Сообщение из базы chat: " + phone);
                contactObjectModels.add(new ContactObjectModel(
                        name, phone, token));
                chatSize = contactObjectModels.size();
                Log.d(TAG, "Количество записей в базе: " + chatSize);
            }
            c.close();
            ContactObjectAdapter.OnStateClickListener stateClickListener = (state, position) -> {
                // Очищаем уведомления:
                NotificationUtils.clearNotifications(this);
                phoneFriend = state.getPhone();
                Log.d(TAG, "Данные с сервера: " + phoneFriend);
                nameFriend = state.getName();
                Log.d(TAG, "Данные с сервера: " + nameFriend);
                storeNotificationNameFriend(nameFriend);
                // Запрос зарегистрированных устройств выбранного контакта:
                new DownloadPageTask().execute();
            };
            adapter = new ContactObjectAdapter(this, contactObjectModels, stateClickListener);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Заголовок количество каонтактов:
            getSupportActionBar().setTitle("Контакты  " + chatSize);
            // Set only when everything above succeeded; an exception skips it through the catch
            // below.
            storeStartContactGroup("1");
        }
        catch(Exception e) { e.printStackTrace();}
    }

    /**
     * Decides what a lookup result means for the tapped contact. Each registered number is
     * compared with phoneFriend, together with its token from the parallel list; a match with a
     * 16-character token adds the contact as a participant and redraws the group panel. With the
     * lists as onPostExecute fills them, at most one entry is checked, and an empty list offers
     * the invitation dialog.
     */
    public void getContact() {
        Integer len = phoneRegNames.size();
        if (len == 0) {
            showDialog();
        }
        for (int i = 0; i < len; i++) {
            {
                // Overwrites the field token, which later ContactObjectModel instances read.
                String phone = (String) phoneRegNames.get(i);
                token = (String) tokens.get(i);
                Integer lenToken = token.length();
                Log.d(TAG, "Контакт найден: ");
                // Both conditions must hold: the number must be the tapped one and its token
                // exactly 16 characters long; Integer.equals compares values here.
                if (phone.equals(phoneFriend) && lenToken.equals(16)) {
                    Log.d (TAG, "Контакт найден: " + phone);
                    // There is no duplicate check: a second successful lookup of the same contact
                    // adds it again.
                    phoneObjectModels.add(new PhoneObjectModel(nameFriend, phoneFriend));
                    Integer chatSize = phoneObjectModels.size();
                    Log.d(TAG, "Количество записей phone в базе: " + chatSize);
                    getPhoneGroup();
                }
                else if (phone != phoneFriend) {
                    Log.d(TAG, "Контакт не найден: ");
                    showDialog();
                }
            }
        }
    }

    /**
     * Redraws the participant panel from phoneObjectModels and refreshes phone_group, the JSON
     * text that sendMessage posts; a new adapter is created on every call.
     */
    public void getPhoneGroup() {
        // Загружаем список участников группы, нажатие очищает уведомления:
        PhoneObjectAdapter.OnStateClickListener stateClickListener = (state, position) -> {
            // Очищаем уведомления:
            NotificationUtils.clearNotifications(this);
        };
        // Инициализация recyclerView:
        // Данные для класса PhoneObjectAdapter:
        // - контекст
        // - список для отображения
        // - интерфейс для обработки нажатия на элемент:
        adapter2 = new PhoneObjectAdapter(this, phoneObjectModels, stateClickListener);
        recyclerView2.setAdapter(adapter2);
        adapter2.notifyDataSetChanged();
        // Автоматическая прокрутка к последнему элементу:
        int newMsgPosition = phoneObjectModels.size() - 1;
        Log.d(TAG, "Размер списка: "+ newMsgPosition);
        recyclerView2.scrollToPosition(newMsgPosition);
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // Gson's output follows the fields of PhoneObjectModel, so changing that class changes
        // what the server receives.
        phone_group = gson.toJson(phoneObjectModels);
        Log.d(TAG, "phone_group: " + phone_group);
        getSupportActionBar().setTitle("Участники группы");
    }

    /**
     * Posts the group as form fields, with the stored SmsResult value as the Authorization header.
     * Success is not reported, a failure is shown as a toast, and all calls share one request
     * queue.
     */
    public void sendMessage() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Group_chat_new,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Не удалось создать группу", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // Hashtable rejects null keys and values, so a null password here, or a null field
                // in getParams, would throw when Volley builds the request.
                Map<String, String> params = new Hashtable<>();
                params.put("Authorization", password);
                Log.d(TAG, "Запрашиваемые параметры: " + params.keySet());
                return params;
            }

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new Hashtable<>();
                params.put("name_group", name_group);
                params.put("code_group", code_group);
                params.put("user_group", phone);
                params.put("user_name", last_name);
                params.put("phone_group", phone_group);
                Log.d(TAG, "Запрашиваемые параметры: " + params);
                return params;
            }
        };
        SharedRequestQueue.get(getApplicationContext()).add(stringRequest);
    }

    // Диалог с кнопками "Да" и "Отмена":
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        // Both buttons share one listener, which tells them apart by its which argument; the
        // dialog closes on either button.
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Да", okListener)
                .setNegativeButton("Отмена", okListener)
                .create()
                .show();
    }

    // Приглашение контакта, не использующего приложение:
    private void showDialog()
    {
        // Offered when a lookup finds the tapped number with no qualifying device; the text is
        // fixed and does not depend on the contact.
        showDialogOK("Выбранный вами контакт не использует приложение Экстренный вызов 112. Отправить приглашение для общения?",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            // Only the positive button acts; the negative one just closes the
                            // dialog.
                            case DialogInterface.BUTTON_POSITIVE:
                                // An smsto: URI with the number opens a messaging app addressed to
                                // the tapped contact, and sms_body pre-fills the text for the user
                                // to send.
                                String smsNumber = "smsto:" + phoneFriend;
                                String sms = "Приглашаю для видеозвонка/чата. Вы можете установить " +
                                        "программу Экстренный вызов 112 по указанной ссылке - https://app.emergency-call.example";
                                Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                                smsIntent.setData(Uri.parse(smsNumber));
                                smsIntent.putExtra("sms_body", sms);
                                startActivity(smsIntent);
                                break;
                        }
                    }
                });
    }

    // Сохранение имени собеседника:
    private void storeNotificationNameFriend(String nameFriend)
    {
        // Saves the tapped contact's name under nameFriend in the shared ah_firebase preferences;
        // apply writes it asynchronously.
        SharedPreferences friendName = this.getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = friendName.edit();
        editor.putString("nameFriend", nameFriend);
        Log.e(TAG, "nameFriend: " + nameFriend);
        editor.apply();
    }

    // Сохранение признака загрузки списка контактов:
    private void storeStartContactGroup(String start_contact_group)
    {
        // An empty value makes the next onCreate rebuild the contact table from the phone book;
        // "1" lets it reuse the stored table.
        SharedPreferences mStartContactGroup = this.getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mStartContactGroup.edit();
        editor.putString("start_contact_group", start_contact_group);
        Log.e(TAG, "start_contact_group: " + start_contact_group);
        editor.apply();
    }

    // Получение активных устройств с сервера для звонка:
    private class DownloadPageTask extends AsyncTask<String, Void, String>
    {
        /**
         * The task looks up the tapped number on the server off the main thread and hands the
         * parsed devices to getContact on the main thread; as an inner class it reads phoneFriend,
         * setting and URL_FETCH_DEVICES straight from the activity.
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        /**
         * Returns the whole response body for HTTP 200, the word unsuccessful for any other
         * status, and an empty string after an I/O error; onPostExecute handles anything that is
         * not valid JSON the same way.
         */
        @Override
        protected String doInBackground(final String... urlparams)
        {
            try
            {
                URL url = new URL(URL_FETCH_DEVICES);
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000); // milliseconds
                conn.setConnectTimeout(10000); // milliseconds
                conn.setRequestMethod("POST");

                // Authorization:
                conn.setRequestProperty("Authorization", setting);

                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Передаем параметры
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("phone", phoneFriend);
                // The body is a URL-encoded form with a single phone field; the leading + of an
                // E.164 number is percent-encoded as %2B.
                String query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                conn.connect();
                if (conn.getResponseCode() == 200)
                {
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;
                    // Lines are joined without separators, which does not affect the JSON parsing
                    // that follows.
                    while ((line = reader.readLine()) != null)
                    {
                        result.append(line);
                    }
                    reader.close();
                    return result.toString();
                } else
                    return ("unsuccessful");
            } catch (IOException e)
            {
                // A MalformedURLException from an empty or invalid URL_FETCH_DEVICES is also an
                // IOException and ends up here.
                Log.d("BLOOD", "IOE response " + e.toString());
                URL_RESPONSE = "ERROR";
                return "";
            } finally
            {
                if (conn != null)
                    conn.disconnect();
            }
        }

        /**
         * Expects a JSON object with a devices array whose elements all carry id, phone, token,
         * platform and sms; a missing key aborts the loop through JSONException. After any parse
         * failure an error is shown and getContact is not run.
         */
        @Override
        protected void onPostExecute(String res)
        {
            super.onPostExecute(res);
            try
            {
                JSONObject jsonObject = new JSONObject(res);
                JSONArray contacts = jsonObject.getJSONArray("devices");
                Log.d(TAG, "Первый ответ сервера : " + contacts);
                phoneRegNames.clear();
                tokens.clear();

                for (int i = 0; i < contacts.length(); i++)
                {
                    JSONObject c = contacts.getJSONObject(i);
                    // id is stored in the activity field, so after the loop it holds the last
                    // device's id.
                    id = c.getString("id");
                    String phone = c.getString("phone");
                    String token = c.getString("token");
                    String platform = c.getString("platform");
                    String sms = c.getString("sms");
                    Integer lenToken = token.length();
                    HashMap<String, String> contact = new HashMap<>();
                    // Сохраняем каждый JSON элемент в HashMap как пары ключ => значение
                    contact.put("id", id);
                    contact.put("phone", phone);
                    contact.put("token", token);
                    contact.put("platform",platform);
                    contact.put("sms", sms);

                        // Clearing both lists before each add keeps at most one entry: the last
                        // android device with a 16-character token. A response without such a
                        // device leaves the lists empty.
                        if (platform.equals("android") && lenToken.equals(16)) {
                            phoneRegNames.clear();
                            tokens.clear();
                            Log.d(TAG, "Длина токена: " + lenToken);
                            phoneRegNames.add(phone);
                            tokens.add(token);
                        }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
                Toast.makeText(ContactsGroup.this, "Ошибка связи с сервером", Toast.LENGTH_SHORT).show();
                return;
            }
            // onPostExecute already runs on the main thread, so runOnUiThread calls getContact
            // immediately.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    getContact();
                }
            });
        }
    }

    // Проверка доступности сети:
    public static class NetworkManager
    {
        public NetworkManager() {}

        /**
         * Returns false when there is no active network, or when it exists but is not connected.
         */
        public static boolean isNetworkAvailable(Context context)
        {
            // CONNECTIVITY_SERVICE is the Context constant, reachable here because the outer class
            // is an activity.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
    }

}
