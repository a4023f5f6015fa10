/*
 * Shows the members of one chat group in a list. onCreate reads the push token, the name, the
 * phone, the stored "SmsResult" value and the member endpoint from the "ah_firebase" preferences.
 * It takes the group code from the launching intent and then requests the member list. The
 * response handler parses the "users" array. It turns each
 * phone number into an address-book name and binds a new ContactsAdapter. Network or HTTP errors
 * only show a toast.
 */
package ru.lormera.sos112ru.wrtc.ui.group;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.contact.Contact;
import ru.lormera.sos112ru.wrtc.contact.ContactsAdapter;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseHelperContactsPhone;

/**
 * Member contacts of the group
 */
public class GroupContact extends AppCompatActivity {

    private static final String TAG = "GroupContact";
    /**
     * Refilled on every response and handed to the adapter. It is cleared first so that a repeated
     * request does not duplicate members.
     */
    private ArrayList<Contact> contactList;
    DatabaseHelperContactsPhone sqlHelper;
    /**
     * Opened in the response handler; this class neither reads nor writes contactPhone.
     */
    SQLiteDatabase db;
    private ContactsAdapter cAdapter;
    private RequestQueue requestQueue;
    RecyclerView recyclerView;
    private String GROUP_USERS;
    private String code_group = "";
    private String user = "";
    private String regId;
    private String password;
    private String lastName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_contact);

        contactList = new ArrayList<>();

        // Галочка - возварат назад
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        this.regId = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", "");
        Log.d(TAG, "user_token: " + this.regId);

        this.lastName = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("name", "");
        Log.d(TAG, "Имя абонента: " + this.lastName);

        this.user =  getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("phone","");
        Log.d(TAG, "Мой номер телефона: " + this.user);

        // The stored "SmsResult" value is sent unchanged as the Authorization header of the member
        // request.
        this.password =  getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("SmsResult","");

        this.GROUP_USERS = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("group_chat_users", "");
        Log.d(TAG, "group_chat_users: " + this.GROUP_USERS);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);

//        Код группы
        this.code_group = getIntent().getStringExtra("code_group");
        Log.d(TAG, "code_group: " + code_group);

        // Runs on every onCreate, so the list is fetched again each time the activity is
        // recreated, for example after a rotation.
        getChatGroupContacts();


    }

    //    Назад - обратно в группу
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Home maps to the back action, so leaving here returns to the previous screen in the back
        // stack.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    //    Fetching group members by making request
    public void getChatGroupContacts() {
        // Posted to the "group_chat_users" URL. The call returns at once, and the list is filled
        // later in onResponse.
        StringRequest strReq = new StringRequest(Request.Method.POST, GROUP_USERS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d(TAG, "Ответ от сервера: " + response);

                contactList.clear();

                sqlHelper = new DatabaseHelperContactsPhone(GroupContact.this);
                db = sqlHelper.getWritableDatabase();

                try {

                    JSONObject intro = new JSONObject(response);
                    JSONArray userArray = intro.getJSONArray("users");

                    for (int i = 0; i < userArray.length(); i++) {
                        JSONObject object_call = userArray.getJSONObject(i);
                        // A missing "phone" key throws and ends the loop. The members parsed
                        // before it are not shown, because the adapter is only set after the loop
                        // completes.
                        String phone = object_call.getString("phone");
                        Log.d(TAG, "Сообщение из базы phone: " + phone);

                        String user_name;

                        // Получаем имя собеседника
                        user_name = getContactDisplayNameByNumber(phone);
                        Log.d(TAG, "user_name: " + user_name);
                        Contact contact = new Contact(user_name, phone);
                        contactList.add(contact);
                        Log.d(TAG, "contactList: " + contactList);

                    }
                    ContactsAdapter.OnStateClickListener stateClickListener = new ContactsAdapter.OnStateClickListener() {
                        @Override
                        public void onStateClick(Contact contact_item, int position) {
                        }

                    };
                    // A new adapter is built for each response and replaces the previous one on
                    // the RecyclerView.
                    cAdapter = new ContactsAdapter(GroupContact.this, contactList, stateClickListener);
                    recyclerView.setAdapter(cAdapter);
                    cAdapter.notifyDataSetChanged();

                    // The title is set only after a fully successful parse. After a JSON error the
                    // screen keeps its default title and shows no list.
                    getSupportActionBar().setTitle("Участники группы");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sqlHelper.close();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shown for any Volley failure, such as a timeout, no connection or a non-2xx
                // status. The list and the table are left as they were.
                Toast.makeText(GroupContact.this, "СЕРВИС НЕ ДОСТУПЕН", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("Authorization", password);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                // The current user's phone and the group code are sent as form fields.
                params.put("user_group", user);
                params.put("code_group", code_group);

                Log.d(TAG, "Запрашиваемые параметры: " + params);
                return params;
            }
        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(GroupContact.this);
        }
        requestQueue.add(strReq);
    }



    //    Контакт из БД телефона имя поэтому номеру
    @SuppressLint("Range")
    public String getContactDisplayNameByNumber(String id_user_contact) {
        // Same lookup as in the dispatch service class. It returns the first matching contact's
        // display name, or "?" when there is no match or the cursor is null. The cursor is always
        // closed in finally.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(id_user_contact));
        String name = "?";

        // определим каталог для выполнения запроса
        ContentResolver contentResolver = getContentResolver();
        // осуществим запрос
        Cursor c = contentResolver.query(uri, new String[]{ContactsContract.Data._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

        if (c == null) {
            return name;
        }

        try {
            if (c.getCount() > 0) {
                c.moveToNext();
                name = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
        } finally {
            c.close();
        }

        return name;
    }

}
