/*
 * Matches the numbers in the phone's address book against devices registered on a server, and
 * saves the matches in the local SQLite table "contact". getObjectContacts first reads the
 * contacts on the caller's thread into the parallel lists nonDupList and nameNames. It then posts
 * a Volley request, whose success handler fills phoneRegNames and tokens and calls getContacts.
 * getContacts joins the two sides by exact string equality, rewriting both the table and
 * contactObjectModels. The server URL comes from the "ah_firebase" preferences and the
 * Authorization value from a string resource; both are read once in the constructor.
 */
package ru.lormera.sos112ru.wrtc.contact;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseHelperContacts;

/**
 * The lists are instance state shared by readContact, the response handler and getContacts, so
 * calls on one instance build on each other's results.
 */
public class ContactsObject {

    /** URL-адрес сервера */
    private static String URL_FETCH_DEVICES = "";
    private List<String> devices;
    /**
     * Created on the first request and reused by later calls to getObjectContacts.
     */
    private RequestQueue requestQueue;


    /**
     * Sent unchanged as the Authorization header of every device request.
     */
    private String setting;

    private final String TAG = "ContactsObject";

    // постоянное поле -> идентификатор запроса разрешений
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 100;
    // код запроса разрешения на чтение контактов
    private final int PERMISSIONS_REQUEST_READ_CONTACTS = 10;

    private Context mContext;
    private String region;

    public TextView contacts;
    private ListView lv;

    // Списки контактов
    ArrayList tokens = new ArrayList();
    /**
     * Display names kept index-for-index with nonDupList: entry i is the name of the first contact
     * that supplied number i.
     */
    ArrayList nameNames = new ArrayList();
    /**
     * Server phone numbers kept index-for-index with tokens; both are cleared at the start of each
     * response and filled only from accepted devices.
     */
    ArrayList phoneRegNames = new ArrayList();
    /**
     * Unique E.164 numbers from the address book in first-seen order; it is never cleared, so a
     * repeated read only appends numbers not yet present.
     */
    ArrayList<String> nonDupList = new ArrayList<String>();
    /**
     * Scratch list for the dedup step in readContact; after each pass it holds at most the newest
     * number.
     */
    ArrayList<String> wordDulicate = new ArrayList<String>();

    /** зарегистрированные устройства с сервера*/
    ArrayList<HashMap<String, String>> phoneRegList;
    ArrayList<HashMap<String, String>> contactList,contactList2;

    // Помощник SQL БД контакты
    DatabaseHelperContacts sqlHelper;
    SQLiteDatabase db;

    private String dupWord;
    private String dds = "";
    private String onAddress = " ";

    HashMap<String, String> phoneList;

    /** массив контактов*/
    private ArrayList<ContactObjectModel> contactObjectModels = new ArrayList<>();

    private String user_friend = "";
    private String type = "";
    private String service = "";
    private String message_event = "";
    private String token = "";
    private String phoneFriend = "";
    private Integer chatSize = 0;
    private String start_contact = "";
    private String randomRoomID;
    private String password;



    /** Конструктор объекта*/
    public ContactsObject(Context context){

        mContext = context;
        setting = mContext.getResources().getString(R.string.setting);

        // инициализируем объект
        devices = new ArrayList<>();
        // инициализируем список
        phoneRegList = new ArrayList<>();
        contactList = new ArrayList<>();
        contactList2 = new ArrayList<>();
        phoneList = new HashMap<>();

        // Same preferences file that storeStartContact writes to; if the key was never stored, the
        // URL stays empty.
        SharedPreferences preferences = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        //URL сервера для запроса

        URL_FETCH_DEVICES = preferences.getString("getRegisteredDevices", "");
        Log.d(TAG, "URL_FETCH_DEVICES: " + URL_FETCH_DEVICES);

    }

    /**Функция для опроса сервера*/
    public void getObjectContacts() {
        // Заполнение массива из телефона пользователя
        readContact(mContext);

        // запрос на сервер: запрашиваем зарегистрированные устройства
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL_FETCH_DEVICES, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Ответ от сервера: " + response);
                // Only the server-side lists are rebuilt on each response; the local lists from
                // readContact are kept.
                phoneRegList.clear();
                phoneRegNames.clear();
                tokens.clear();

                try {
                    // A malformed body or a missing field throws JSONException, which stops
                    // parsing at that entry; devices accepted before it stay, and getContacts
                    // still runs.
                    JSONObject jsonObject = new JSONObject(response);

                    JSONArray obj = jsonObject.getJSONArray("devices");
                    Log.d(TAG, "Первый ответ сервера : " + obj.length());

                    for (int i = 0; i < obj.length(); i++) {
                        JSONObject c = obj.getJSONObject(i);

                        String id = c.getString("id");
                        String phone = c.getString("phone");
                        String token = c.getString("token");
                        String platform = c.getString("platform");
                        String sms = c.getString("sms");

                        Integer lenToken = token.length();

                        HashMap<String, String> contacts = new HashMap<>();

                        contacts.put("id", id);
                        contacts.put("phone", phone);
                        contacts.put("token", token);
                        contacts.put("platform", platform);
                        contacts.put("sms", sms);

                        // Keeps only Android devices whose token is exactly 16 characters; every
                        // other device is parsed but dropped. Integer.equals(16) boxes 16 and
                        // compares by value.
                        if (platform.equals("android") && lenToken.equals(16)){
                            phoneRegList.add(contacts);

                            phoneRegNames.add(phone);
                            tokens.add(token);
                            Log.d(TAG, "Первый ответ сервера : " + tokens.size());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the catch, so matching runs even after a partial parse; the error
                // listener is empty, so a network failure leaves the table and list untouched.
                getContacts();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }

        }){
            // Аутентификация на сервере
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new Hashtable<>();
                params.put("Authorization", setting);
                Log.d(TAG, "Запрашиваемые параметры Основной сервер: " + params.keySet());
                return params;
            }
            @Override
            protected Map<String, String> getParams() {
                // No body fields, so the POST carries only the Authorization header.
                Map<String, String> params = new Hashtable<>();
                return params;
            }};
        // Reusing one queue avoids starting a new set of Volley dispatcher threads on each call.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mContext);
        }
        requestQueue.add(strReq);
    }


    /**Функция для считывания всех контактов с телефона*/
    private void readContact(Context context) {

        // Runs before the request is queued, so nonDupList and nameNames are complete when the
        // response handler calls getContacts.
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ContactModel contact = new ContactModel();
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                contact.setName(name);
                String mName = contact.getName();

                // HAS_PHONE_NUMBER is read as text and parsed; only contacts with at least one
                // number get the second query.
                if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

                    // One extra query per contact, selecting its phone rows by CONTACT_ID.
                    Cursor pCur = context.getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    while (pCur.moveToNext()) {
                        String phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        contact.setPhone(phone);
                        // formatNumberToE164 returns null for a number it cannot format; the first
                        // such null is stored like any other number but never equals a server
                        // phone in getContacts.
                        String mPhone = contact.getPhone();

                        // Приведение номера к формату E164
                        wordDulicate.add(PhoneNumberUtils.formatNumberToE164(mPhone, "ru"));

                        //remove duplicate into words list and store the non duplicate elements into the new list
                        Iterator<String> iter = wordDulicate.iterator();
                        // Numbers already in nonDupList are removed from the scratch list, and a
                        // new number is appended to nonDupList together with the current name, so
                        // nameNames stays aligned. Example: contacts A and B store numbers that
                        // format to the same string; A's pass adds it with name A, B's pass
                        // removes it, so the number stays paired with A.
                        while (iter.hasNext()) {
                            dupWord = iter.next();
                            if (nonDupList.contains(dupWord)) {
                                //if it is duplicate then remove
                                iter.remove();
                            } else {
                                //if the word is non duplicate then add into our non duplicate list
                                nonDupList.add(dupWord);
                                nameNames.add(mName);
                            }
                        }
                    }
                    // Each phone cursor is closed before moving on to the next contact.
                    pCur.close();
                }
            }
        }
        cursor.close();
    }

    /**Функция для совпадения контактов с телефона и с сервера*/
    public void getContacts() {

        // Clears the stored start contact, because the list it points into is rebuilt below.
        storeStartContact("");

        // очищаем список контактов, так как он будет заполнен заново
        contactObjectModels = new ArrayList<>();

        sqlHelper = new DatabaseHelperContacts(mContext);
        db = sqlHelper.getWritableDatabase();

        // Every row is deleted before matching, so the table holds only the result of the latest
        // response.
        int clearCount = db.delete("contact", null, null);
        Log.d(TAG, "deleted rows count = " + clearCount);

        // The nested loop compares every local number with every server phone. A phone the server
        // lists for two accepted devices gives two rows and two models for the same contact.
        int len = nonDupList.size();
        int len2 = phoneRegNames.size();

        String phoneFriend = "";
        String nameContacts = "";
        for (int i=0; i<len; i++){
            phoneFriend = nonDupList.get(i);
            // A cast is needed because nameNames is a raw ArrayList; index i is valid because
            // readContact grows both lists together.
            nameContacts = (String) nameNames.get(i);
            for (int b=0; b<len2; b++){
                String phoneReg = (String) phoneRegNames.get(b);
                String tokenReg = (String) tokens.get(b);
                // Plain string equality, so a match needs both sides in the same form, with a
                // leading plus and no spaces.
                if (phoneReg.equals(phoneFriend)){
                    Log.d(TAG, "Контакты: " + phoneReg);

                    // Заполняем массив удаленный телефонами из контактов на телефоне
                    HashMap<String, String> contact = new HashMap<>();
                    contact.put("name", nameContacts);
                    contact.put("phone", phoneFriend);
                    contact.put("token", tokenReg);

                    // Запись в SQL
                    ContentValues cv = new ContentValues();
                    cv.put("name", nameContacts);
                    cv.put("phone", phoneFriend);
                    cv.put("token", tokenReg);
                    db.insert("contact", null, cv);
                    Log.d(TAG, "Запись в БД: ");

                    // The in-memory list mirrors the rows just inserted into the table.
                    contactObjectModels.add(new ContactObjectModel(nameContacts, phoneFriend, tokenReg));

                    chatSize = contactObjectModels.size();
                    Log.d(TAG, "Количество записей в базе: " + chatSize);
                }
            }
        }
        // Closing the helper also closes db, so the db field must not be used until a new helper
        // opens it.
        sqlHelper.close();
    }


    // Сохраняем начальный контакт в SharedPreferences
    private void storeStartContact(String start_contact) {
        // SharedPreferences для Начального контакта массива поиска
        SharedPreferences mStartContact = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mStartContact.edit();
        editor.putString( "start_contact", start_contact );
        Log.e(TAG, "start_contact: " + start_contact);
        // apply makes the value visible in memory at once and writes it to disk in the background.
        editor.apply();
    }


}
