/*
 * Shows the phone's contacts in a searchable list and lets the user call one through
 * CallActivityP4P or invite them by SMS. onCreateView reads server addresses and settings from the
 * "ah_firebase" preferences. onResume then fills the list, either by importing device contacts
 * into the contactPhone SQLite table or by reading that table back. Tapping a contact sends its
 * E.164 number to the registered-devices URL on a DownloadPageTask. onPostExecute parses the reply
 * into the index-aligned phoneRegNames/tokens lists, and getContact uses them to start the call or
 * offer the SMS dialog.
 */
package ru.lormera.sos112ru.wrtc.contact;

import android.annotation.SuppressLint;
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
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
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

import org.bradarex.apprtc.call.CallActivityP4P;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseHelperContactsPhone;
import ru.lormera.sos112ru.wrtc.notifications.NotificationUtils;

public class ContactsFragment extends Fragment {
    private final String TAG = "ContactsFragment";
    public static final String EXTRA_TIP = "ru.lormera.sos112.TIP";
    public static final String EXTRA_TYPE = "ru.lormera.sos112.TYPE";
    public static final String EXTRA_LOCATION = "ru.lormera.sos112.LOCATION";
    public static final String EXTRA_ADDRESS = "ru.lormera.sos112.ADDRESS";
    public static final String EXTRA_REGION = "ru.lormera.sos112.REGION";
    public static final String EXTRA_MESSAGE = "ru.lormera.sos112.MESSAGE";
    public static final String EXTRA_MESSAGE2 = "ru.lormera.sos112.MESSAGE2";
    public static final String EXTRA_MESSAGE_EVENT = "ru.lormera.sos112.MESSAGE_EVENT";
    public static final String EXTRA_TOKEN = "ru.lormera.sos112.TOKEN";
    public static final String EXTRA_DDS = "ru.lormera.sos112.DDS";
    public static final String EXTRA_ROOMID = "ru.lormera.sos112.ROOMID";
    public static final String EXTRA_ROOMID2 = "ru.lormera.sos112.ROOMID2";
    public static final String EXTRA_ID = "ru.lormera.sos112.ID";
    public static final String EXTRA_LATITUDE = "ru.lormera.sos112.LATITUDE";
    public static final String EXTRA_LONGITUDE = "ru.lormera.sos112.LONGITUDE";
    public static final String EXTRA_ONADDRESS = "ru.lormera.sos112.ONADDRESS";
    public static final String EXTRA_APPRTC_URL = "ru.lormera.sos112.APPRTC_URL";
    public static final String EXTRA_HTTP_URL = "ru.lormera.sos112.HTTP_URL";
    public static final String EXTRA_ServerUploadPath = "ru.lormera.sos112.ServerUploadPath";

    /**
     * Keys read by the call screen come from the EXTRA_ constants above, so renaming one changes
     * what CallActivityP4P receives.
     */
    private static final int RQS_PHONE = 200;
    private RecyclerView recyclerView;
    private String type = "",
            message_event = "",
            region,
            token = "TOKEN_PLACEHOLDER";
    /**
     * These are static, so they are shared by every instance of this fragment and overwritten each
     * time onCreateView runs; doInBackground reads URL_FETCH_DEVICES from here rather than from
     * its argument.
     */
    private static String URL_FETCH_DEVICES = "", APPRTC_URL, HTTP_URL, ServerUploadPath;
    /**
     * phone_friend holds the tapped contact's number in E.164 form; the POST body, getContact's
     * comparison and the SMS address all use it.
     */
    private String phone_friend = "", phoneFriend = "", phone = "", regId="", dds="", onAddress=" ";
    /**
     * Raw lists filled only by onPostExecute, one phone and one token per accepted device at the
     * same index.
     */
    ArrayList phoneRegNames = new ArrayList();
    ArrayList tokens = new ArrayList();
    private String numberPhone = "";
    DatabaseHelperContactsPhone sqlHelper;
    SQLiteDatabase db;
    String URL_RESPONSE = "";
    URL url = null;
    private ContactsAdapter cAdapter;
    private ArrayList<Contact> contactList;
    private String randomRoomID;
    /**
     * setting is sent verbatim as the Authorization header. id is overwritten for every device
     * parsed in onPostExecute, so after a reply it holds the last entry's id and getContact passes
     * that as EXTRA_ID.
     */
    private String setting, id = "", start_contact ="";
    /**
     * Assigned afresh by each DownloadPageTask run.
     */
    HttpURLConnection conn;

    @Override
    @SuppressLint("Range")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contactsFragment = inflater.inflate(R.layout.fragment_contacts, container, false);
        contactList = new ArrayList<>();
        setHasOptionsMenu(true);

        recyclerView = (RecyclerView) contactsFragment.findViewById(R.id.contacts_view);
        RecyclerView.LayoutManager mLayoutManager2 = new LinearLayoutManager(requireActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager2);
        DividerItemDecoration decor = new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decor);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Loaded from resources once per view; used only as the request's Authorization value.
        setting = getResources().getString(R.string.setting);

        // Every setting below falls back to "" when the key is absent. An empty URL_FETCH_DEVICES
        // makes new URL throw MalformedURLException, an IOException, so the task returns "".
        region = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("region", "");
        Log.d(TAG, "region: " + region);

        type = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("type", "");
        Log.d(TAG, "type: " + type);

        APPRTC_URL = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("apprtc", "");
        Log.d(TAG, "APPRTC_URL: " + APPRTC_URL);


        HTTP_URL = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("http", "");
        Log.d(TAG, "HTTP_URL: " + HTTP_URL);

        ServerUploadPath = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("ServerUploadPath", "");
        Log.d(TAG, "ServerUploadPath: " + ServerUploadPath);

        URL_FETCH_DEVICES = requireActivity().getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("getRegisteredDevices", "");
        Log.d(TAG, "URL_FETCH_DEVICES: " + URL_FETCH_DEVICES);

        // Read here for logging, but getContacts overwrites the stored value with "" on every
        // import.
        start_contact = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("start_contact","");
        Log.d(TAG, "start_contact: " + start_contact);


        // nextInt(100000000) gives 0 to 99999999 as an unpadded decimal string, for example 4217
        // becomes "4217". It is drawn once per view, so every call started from this view uses the
        // same room id.
        randomRoomID = Integer.toString((new SecureRandom()).nextInt(100000000));
        return contactsFragment;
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


        // The helper is created once and db is opened before either loader runs, because both
        // use db; it is closed in onDestroy.
        if (sqlHelper == null) {
            sqlHelper = new DatabaseHelperContactsPhone(requireActivity());
        }
        db = sqlHelper.getWritableDatabase();

        // onResume already runs on the UI thread, so this runnable executes immediately. Both
        // loaders therefore query contacts and the database on the main thread.
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Device contacts are reloaded when a network is available. Otherwise the list
                // comes from the cached contactPhone table, which stays empty until a first import.
                if (NetworkManager.isNetworkAvailable(requireActivity())) {

                    getContacts();

                } else {

                    getChat();
                }


            }
        });
    }

    @Override
    public void onDestroy() {
        // The database opened in onResume is closed here; the next onResume reopens it through
        // getWritableDatabase.
        if (db != null) {
            db.close();
        }
        super.onDestroy();
    }


    @SuppressLint("Range")
    private void getContacts() {
        // Clears the persisted start_contact before a fresh import.
        storeStartContact("");

        contactList.clear();
        // A null where clause deletes every row, so the table is rebuilt from scratch and mirrors
        // only this import.
        int clearCount = db.delete("contactPhone", null, null);
        Log.d(TAG, "deleted rows count = " + clearCount);

        ContentResolver cr = getActivity().getContentResolver();
        // A null projection returns all columns; rows are visited from the first, and an empty
        // result skips the loop.
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                // HAS_PHONE_NUMBER is read as text and parsed; contacts reporting 0 are skipped
                // without opening a phone cursor.
                if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    // Проверка на наличие следующей строки с данными
                    if (pCur.moveToNext()) {

                        String contactName = pCur
                                .getString(pCur
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String contactNumber = pCur
                                .getString(pCur
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        // The raw stored number is kept here; conversion to E.164 happens only
                        // when the item is tapped.
                        Contact contact = new Contact(contactName, contactNumber );
                        // Добавление в контейнер контакта
                        contactList.add(contact);

                        // Подсчет количества контактов
                        String size = String.valueOf(contactList.size());

                        // Each listed contact is also cached, so getChat can rebuild the same list
                        // when there is no network.
                        ContentValues cv = new ContentValues();
                        cv.put("name", contactName);
                        cv.put("phone", contactNumber);
                        // вставляем запись
                        db.insert("contactPhone", null, cv);

                        Log.d(TAG, "Запись в БД: " + size);
                    }

                    pCur.close();
                }
            } while (cursor.moveToNext());

        }
        cursor.close();
        // formatNumberToE164 uses "ru" as the default region, so a local "8 900 000-00-00" becomes
        // "+79000000000"; it returns null when the number cannot be parsed.
        ContactsAdapter.OnStateClickListener stateClickListener = (state, position) -> {

            NotificationUtils.clearNotifications(requireActivity());

            String mPhone;
            phoneFriend = state.getContact_number();
            mPhone = phoneFriend;
            phone_friend = PhoneNumberUtils.formatNumberToE164(mPhone, "ru");

            // The argument passed to execute is ignored; doInBackground reads URL_FETCH_DEVICES
            // directly.
            new DownloadPageTask().execute(URL_FETCH_DEVICES);

            } ;

        // Привяжем к ресайклеру адаптер
            cAdapter = new ContactsAdapter(requireActivity(), contactList, stateClickListener);

            recyclerView.setAdapter(cAdapter);
            cAdapter.notifyDataSetChanged();

        }




    @SuppressLint("Range")
    public void getChat() {


        contactList.clear();
        // Columns are read by position, index 1 as name and 2 as phone, so the contactPhone column
        // order must keep those positions.
        Cursor c = db.rawQuery("select * from contactPhone", null);
        // ставим позицию курсора на первую строку выборки
        // если в выборке нет строк, вернется false
        try {

            // moveToNext from before the first row handles an empty table by never entering the
            // loop, which leaves an empty list.
            while (c.moveToNext()) {
                String name = c.getString(1);
                Log.d(TAG, "Сообщение из базы chat: " + name);
                String phone = c.getString(2);
                Log.d(TAG, "Сообщение из базы chat: " + phone);


                Contact contact = new Contact(name, phone);
                // Добавление в контейнер контакта
                contactList.add(contact);

            }
            c.close();

            // Same tap handling as in getContacts, so cached and freshly imported entries behave
            // alike.
            ContactsAdapter.OnStateClickListener stateClickListener = (state, position) -> {

                NotificationUtils.clearNotifications(requireActivity());

                String mPhone;
                phoneFriend = state.getContact_number();
                mPhone = phoneFriend;
                phone_friend = PhoneNumberUtils.formatNumberToE164(mPhone, "ru");

                new DownloadPageTask().execute(URL_FETCH_DEVICES);

            };

            // Привяжем к ресайклеру адаптер
            cAdapter = new ContactsAdapter(requireActivity(), contactList, stateClickListener);

            recyclerView.setAdapter(cAdapter);
            cAdapter.notifyDataSetChanged();



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The search field lives in the options menu enabled by setHasOptionsMenu in onCreateView.
        inflater.inflate(R.menu.search_menu_contact_chat, menu);
        MenuItem searchItem = menu.findItem(R.id.actionSearch);

        // Получить SearchView
        SearchView searchView = (SearchView) searchItem.getActionView();

        // заставим SearchView вызвать наш текстовый обработчик всякий раз, когда текст изменится
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke. Returning false leaves the SearchView's default
                // handling in place.
                filter(newText);
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);

    }
    /**
     * Matches are case-insensitive substrings of the name, taken from the full contactList, which
     * is never changed here. Clearing the query matches everything and restores the list. For
     * example, "an" keeps "Ivan" and "Anna".
     */
    private void filter(String text) {
        ArrayList<Contact> filteredlist = new ArrayList<>();

        // running a for loop to compare elements
        for (Contact item : contactList) {
            // проверка условия
            if (item.getContact_name().toLowerCase().contains(text.toLowerCase())) {
                filteredlist.add(item);
            }
        }
        // With no match, a toast is shown and the adapter keeps showing its previous filtered
        // list.
        if (filteredlist.isEmpty()) {
            // если список пустой
            Toast.makeText(getActivity(), "Данные не найдены..", Toast.LENGTH_SHORT).show();
        } else {
            // Если не пустой
            cAdapter.filterList(filteredlist);
        }
    }

    /**
     * Looks for the selected friend among the registered devices and opens a call with the first
     * match. The match needs an exact string match with the E.164 number plus a 16- or
     * 163-character token. Otherwise the user is offered an SMS invitation.
     */
    public void getContact() {


        // Called only after onPostExecute has rebuilt both lists from the latest reply.
        int len = phoneRegNames.size();
        for (int i = 0; i < len; i++) {
            // phone and token are fields, so the values from the last examined entry remain after
            // the loop.
            phone = (String) phoneRegNames.get(i);
            token = (String) tokens.get(i);
            Integer lenToken = token.length();
            Log.d(TAG, "Контакт найден: ");


            // The numbers must be equal strings, and the token length repeats the platform rule
            // from onPostExecute: 16 for android, 163 for ios. For example, entry "+79000000000"
            // with a 16-character token and phone_friend "+79000000000" starts the call.
            if (phone.equals(phone_friend) & (lenToken.equals(16) || lenToken.equals(163))) {


                Log.d(TAG, "Контакт найден: " + phone + "-" + token);
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The extras carry the matched phone and token, the room id drawn in
                        // onCreateView and the server URLs read from preferences. EXTRA_MESSAGE2
                        // is sent empty.
                        Intent chatIntent = new Intent(requireActivity(), CallActivityP4P.class);
                        /**
                         * Передаем аргументы в CallActivityP4P
                         */
                        chatIntent.putExtra(EXTRA_ID, id);
                        chatIntent.putExtra(EXTRA_MESSAGE, phone);
                        chatIntent.putExtra(EXTRA_REGION, region);
                        chatIntent.putExtra(EXTRA_MESSAGE2, "");
                        chatIntent.putExtra(EXTRA_TOKEN, token);
                        chatIntent.putExtra(EXTRA_ROOMID, randomRoomID);
                        chatIntent.putExtra(EXTRA_DDS, dds);
                        chatIntent.putExtra(EXTRA_ONADDRESS, onAddress);
                        chatIntent.putExtra(EXTRA_APPRTC_URL, APPRTC_URL);
                        chatIntent.putExtra(EXTRA_HTTP_URL, HTTP_URL);
                        startActivity(chatIntent);

                    }
                });
                // Stops at the first matching device, so later duplicates of the same number are
                // never used.
                return;
            }
        }
        Log.d(TAG, "Контакт не найден: " );
        if (phone != phone_friend) {
            showDialog();
        }

    }


    /**
     * Both buttons share one listener, which tells them apart by the which argument.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(requireActivity())
                .setMessage(message)
                .setPositiveButton("Да", okListener)
                .setNegativeButton("Отмена", okListener)
                .create()
                .show();
    }

    private void showDialog() {
        showDialogOK("Выбранный вами контакт не использует приложение Экстренный вызов 112. Отправить приглашение для общения?",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:

                                // An smsto: URI with ACTION_SENDTO hands the message to an SMS
                                // app, and the sms_body extra pre-fills its text.
                                String smsNumber = "smsto:" + phone_friend;
                                String sms = "Приглашаю для видеозвонка/чата." +
                                        " Вы можете установить программу Экстренный вызов 112"
                                        + " по указанной ссылке" + " - " + "https://app.invite-download.example";

                                Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                                smsIntent.setData(Uri.parse(smsNumber));
                                smsIntent.putExtra("sms_body", sms);
                                startActivity(smsIntent);
                                break;

                            // Cancel only closes the dialog.
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                });
    }

    private void storeStartContact(String start_contact) {
        SharedPreferences mStartContact = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mStartContact.edit();
        editor.putString("start_contact", start_contact);
        Log.e(TAG, "start_contact: " + start_contact);
        // apply writes the preference asynchronously and does not report failure.
        editor.apply();
    }

    private class DownloadPageTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            try {

                // The HTTP POST uses 10-second connect and read timeouts; a timeout surfaces as an
                // IOException below.
                URL url = new URL(URL_FETCH_DEVICES );
                // Настройки HTTP POST соединения
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Authorization", setting);
                conn.setDoInput(true);
                conn.setDoOutput(true);


                // The body is a form-encoded query; the plus sign of an E.164 number is
                // percent-encoded, giving "phone=%2B79000000000".
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("phone", phone_friend);
                String query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, StandardCharsets.UTF_8));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                conn.connect();


                int responseCode = conn.getResponseCode();
                // Only status 200 reads the body. Any other status returns "unsuccessful", which
                // is not JSON, so onPostExecute stops in its catch without calling getContact.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;
                    // readLine drops line breaks, so a multi-line JSON reply is joined into one
                    // string before parsing.
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    reader.close();
                    conn.disconnect();
                    return result.toString();
                } else {

                    return("unsuccessful");
                }

            } catch (IOException e) {

                // The error is marked in URL_RESPONSE and "" is returned, which also fails JSON
                // parsing and ends the tap silently.
                Log.d("BLOOD", "IOE response " + e.toString());
                URL_RESPONSE = "ERROR";
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A reply that comes after the user left the screen is dropped.
            if (!isAdded()) {
                return;
            }

            // Any parse failure, including a missing "devices" key or field, stops the loop and
            // getContact does not run.
            try {
                JSONObject jsonObj = new JSONObject(result);
                JSONArray contacts = jsonObj.getJSONArray("devices");
                // Cleared only after the devices array has been found, so a reply without that
                // array leaves the previous lists in place.
                phoneRegNames.clear();
                tokens.clear();
                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject c = contacts.getJSONObject(i);
                    id = c.getString("id");
                    String phone = c.getString("phone");
                    String token = c.getString("token");
                    String platform = c.getString("platform");
                    String sms = c.getString("sms");
                    Integer lenToken = token.length();




                    // Collects the device's fields, but only phone and token go on to the lists
                    // below.
                    HashMap<String, String> contact = new HashMap<>();

                    contact.put("id", id);
                    contact.put("phone", phone);
                    contact.put("token", token);
                    contact.put("platform", platform);
                    contact.put("sms", sms);
                    // Devices on any other platform, or with a different token length, are left
                    // out and cannot be matched.
                    if(platform.equals("android") & lenToken.equals(16)){
                        // Both lists are added to together, so they stay index-aligned, which
                        // getContact relies on.
                        Log.d(TAG, "Длина токена: " + lenToken);
                        phoneRegNames.add(phone);
                        tokens.add(token);
                    }
                    else if(platform.equals("ios") & lenToken.equals(163)) {
                        Log.d(TAG, "Длина токена: " + lenToken);
                        phoneRegNames.add(phone);
                        tokens.add(token);

                    }


                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // onPostExecute already runs on the UI thread, so this posts getContact to run after
            // the current message finishes.
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    getContact();

                }
            });

        }
    }

    /**
     * Static helper so onResume can check connectivity without an instance.
     */
    public static class NetworkManager {

        public static boolean isNetworkAvailable(Context context) {

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network, which counts as
            // unavailable.
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            return (networkInfo != null && networkInfo.isConnected());
        }


    }

}
