/*
 * Fetches a user's chat list and one friend's message history from a server with Volley POST
 * requests, copies them into per-user SQLite tables, and reads the chat list back as
 * ChatContactModel objects. The constructor loads the own phone, token, both endpoint URLs and the
 * friend's phone from the "ah_firebase" preferences. Both requests send those values as form
 * fields, with an Authorization header taken from a string resource. Each response empties its
 * target table before inserting rows, so the stored copy is replaced rather than merged.
 * getChatBDObject then reads the chat table, naming unnamed rows from the device contacts, while
 * the store methods write flags into the same preferences file.
 */
package ru.lormera.sos112ru.wrtc.ui.chat;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.chat.ChatContactModel;
import ru.lormera.sos112ru.wrtc.datadase.AdapterDatabaseHelperChat;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseAdapterMessagesChat;
import ru.lormera.sos112ru.wrtc.SharedRequestQueue;

/**
 * The instance keeps request parameters and the last parsed values in fields, so getChat can
 * change user_friend before a later getMessageChat uses it.
 */
public class ObjectChatFriend {
    private static final String TAG = ObjectChatFriend.class.getSimpleName();

    /**
     * Rebuilt on each getChatBDObject call, and that same list object is returned to the caller.
     */
    private ArrayList<ChatContactModel>objectModelArrayList;

    // url to get chat list
    private static String URL_GET_MESSAGE = "";

    /**
     * Used for preferences, database helpers, the content resolver and the shared request queue,
     * so it must stay valid while requests are pending.
     */
    private Context mContext;

    /**
     * Own phone number from the "phone" key; its digits name the chat table and it is sent as the
     * "user" form field.
     */
    private String user = "";
    private String regId = "";
    /**
     * Holds the name chosen for the last unnamed row read in getChatBDObject, or the caption of
     * the last named row.
     */
    private String user_name = "";

    /**
     * The chat-list helper and its database are created anew in each method that uses them and
     * closed in a finally block.
     */
    private AdapterDatabaseHelperChat helperChat;
    private SQLiteDatabase dbChat;

    /**
     * The message helper follows the same pattern, but is used only by getMessageChat.
     */
    private DatabaseAdapterMessagesChat helperMsgChat;
    private SQLiteDatabase dbMsgChat;

    // url to get messages
    private static String URL_GET_CHAT_MESSAGE = "";

    /**
     * Static, so every construction overwrites it; it is sent as the Authorization header of both
     * requests.
     */
    public static String setting;

    /**
     * Starts from the "phone_friend" preference, but getChat overwrites it with every
     * "friend_chat" entry. A later getMessageChat therefore asks for the last such entry in the
     * server's list.
     */
    private String user_friend = "";

    /**
     * The code point becomes the new-message marker through getEmojiByUnicode; because it is above
     * 0xFFFF, it turns into a two-char surrogate pair.
     */
    private int unicode = 0x1F514;
    /**
     * Holds the new-message value for the entry being parsed in getChat; it is reused across loop
     * iterations.
     */
    private String code = "";
    private String type = "";

    /**
     * All five values come from the same "ah_firebase" file, and a missing key yields "" rather
     * than null. Both URLs are static, so a new instance changes them for every instance.
     */
    public ObjectChatFriend(Context context_main) {
        mContext =  context_main;

        setting = mContext.getResources().getString(R.string.setting);

        SharedPreferences mActivatePhone = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        user = mActivatePhone.getString("phone","");
        Log.d(TAG,"Телефон абонента: "+user);

        SharedPreferences mRegId = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        regId = mRegId.getString("regId", "");
        Log.d(TAG,"Токен: "+regId);

        SharedPreferences mURLGetChat = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        URL_GET_MESSAGE = mURLGetChat.getString("get_chat", "");
        Log.d(TAG,"URL_GET_MESSAGE: "+URL_GET_MESSAGE);

        SharedPreferences mURLGetMesChat = mContext.getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        URL_GET_CHAT_MESSAGE = mURLGetMesChat.getString("get_messages","");
        Log.d(TAG,"URL_GET_CHAT_MESSAGE: "+URL_GET_CHAT_MESSAGE);

        SharedPreferences mPhoneFriend = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        user_friend = mPhoneFriend.getString("phone_friend", "");
        Log.d(TAG,"Телефон вызывающего абонента: "+user_friend);

    }

    public static class NetworkManager{

        /**
         * Returns false when there is no active network, and also when one exists but is not yet
         * connected.
         */
        public static boolean isNetworkAvailable(Context context){

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            return activeNetwork != null && activeNetwork.isConnected();// Вернем true - если подключен, иначе - false

        }

    }

    /**
     * Character.toChars gives one char for code points up to 0xFFFF and a surrogate pair above
     * that.
     */
    public String getEmojiByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }

    /**
     * Функция получения списка чатов
     * */
    public void getChat() {

        // The call only queues the request; getChat returns before the response arrives, so the
        // table is not yet updated when it returns.
        StringRequest strReq = new StringRequest(Request.Method.POST, URL_GET_MESSAGE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG,"Ответ от сервера: "+response);

                /*
                 * удаляем уведомление об окончании обновления
                 * */
                storeSizeChat(String.valueOf(0));

                /*
                 * удаляем уведомление о создании нового чата
                 * */
                storeStartChat("");

                // Non-digits are stripped, so "+7 (900) 123-45-67" gives "Chat79001234567".
                // getChatBDObject builds the same name, so both methods work on one table.
                final String nameBD = "Chat" + user.replaceAll("[\\D]", "");
                Log.d(TAG,"Имя БД = "+nameBD);

                /*
                 * инициализируем работу с БД чатов
                 * */
                helperChat = new AdapterDatabaseHelperChat(mContext);
                dbChat = helperChat.getWritableDatabase();

                /*
                 * если в БД нет пользователя создаем и добавляем данные в БД
                 * */
                helperChat.createDb(dbChat, nameBD);

                // The table is emptied before parsing, so a response that fails to parse leaves it
                // empty.
                int clearCountChat = dbChat.delete("DataBase" + nameBD, null, null);
                Log.d(TAG, "deleted rows count = " + clearCountChat);

                try {
                    // преобразуем строку в JSONObject
                    JSONObject strJS = new JSONObject(new JSONTokener(response));
                    // получаем строковый массив из объекта
                    JSONArray jsonArray = strJS.getJSONArray("users");
                    Log.d(TAG,"Ответ от сервера: "+jsonArray);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // получаем объект JSONObject из массива
                        JSONObject object = jsonArray.getJSONObject(i);
                        // getString throws when a key is missing; entries already inserted stay in
                        // the table and later entries are skipped.
                        type = object.getString("type");
                        Log.d(TAG,"Сообщение из базы type: "+type);
                        // Entries of any other type are ignored, and "type" is stored in
                        // preferences only for this type.
                        if(type.equals("friend_chat")){
                            storeType(type);
                            user_friend = object.getString("user_friend");
                            // For example, newMessages "3" with empty dds stores the marker, while
                            // empty newMessages stores "". The else value "3" with a non-empty dds
                            // is never written, because such rows are skipped below.
                            if (!object.getString("newMessages").isEmpty()&&object.getString("dds").isEmpty()){
                                code = getEmojiByUnicode(unicode);
                                Log.d(TAG, "code: "+code);
                            } else {
                                code = object.getString("newMessages");
                            }
                            // Only entries with an empty dds are stored, so the dds column always
                            // receives "".
                            if(object.getString("dds").isEmpty()) {
                                /*
                                 * пишем в БД каждого пользователя
                                 * */
                                helperChat.insertMessage(object.getString("dds"),
                                        object.getString("token"),
                                        nameBD,
                                        object.getString("caption"),
                                        object.getString("user_friend"),
                                        code,
                                        object.getString("last_message"),
                                        object.getString("sender"),
                                        object.getString("dtime"));
                                Log.d(TAG, "Запись в БД чатов: "+nameBD);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The helper is closed even when parsing throws, since a new one is opened on
                    // the next call.
                    helperChat.close();
                }
            }
        },

        new Response.ErrorListener() {

            // An empty handler means network or server errors change nothing and are not logged.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            // адаптируем данные для передачи на сервер
            @Override
            public Map<String, String> getHeaders()  {
                // Hashtable throws on null values; setting comes from a string resource, so it is
                // non-null.
                Map<String, String> params = new Hashtable<String, String>();
                params.put("Authorization", setting);


                return params;
            }

            // адаптируем данные для передачи на сервер
            @Override
            protected Map<String, String> getParams() {
                // Параметры для отправки на сервер
                Map<String, String> params = new Hashtable<String, String>();
                // Both values come from preferences with "" as the default, so a missing
                // preference sends an empty field instead of failing.
                params.put("token", regId);
                params.put("user", user);
                Log.d(TAG, "Запрашиваемые параметры: " +params);


                return params;
            }
        };
        // Добавление запроса к очереди
        SharedRequestQueue.get(mContext).add(strReq);
    }

    /**
     * Функция получения чата
     * */
    public void getMessageChat() {

        // Targets the friend in user_friend at the moment Volley builds the request and at the
        // moment the response arrives.
        StringRequest strReq = new StringRequest(Request.Method.POST, URL_GET_CHAT_MESSAGE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG,"Ответ от сервера: "+response);

                /*
                 * сбрасываем флаг отправки сообщения
                 * */
                storeSendMsg("");

                // Only digits are kept and no prefix is added, so "+7 900 111-22-33" gives table
                // "ChatWith79001112233". An empty user_friend gives the bare table name
                // "ChatWith".
                final String nameBD = user_friend.replaceAll("[\\D]", "");
                Log.d(TAG,"Имя БД = "+nameBD);

                /*
                 * инициализируем работу с БД сообщений чата
                 * */
                helperMsgChat = new DatabaseAdapterMessagesChat(mContext);
                dbMsgChat = helperMsgChat.getWritableDatabase();

                /*
                 * если в БД нет пользователя создаем и добавляем данные в БД
                 * */
                helperMsgChat.createDb(dbMsgChat, nameBD);

                // Emptied before parsing, as in getChat, so a bad response leaves no messages for
                // this friend.
                int clearCountMsg = dbMsgChat.delete("ChatWith" + nameBD, null, null);
                Log.d(TAG, "deleted rows count = " + clearCountMsg);

                try {
                    // преобразуем строку в JSONObject
                    JSONObject strJS = new JSONObject(response);
                    // получаем строковый массив из объекта
                    JSONArray jsonArray = strJS.getJSONArray("messages");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // получаем объект JSONObject из массива
                        JSONObject object = jsonArray.getJSONObject(i);

                        // This local shadows the field "user" (the own phone) for the rest of
                        // the loop body, so the own-message test names the field explicitly.
                        String user = object.getString("user");
                        Log.d(TAG, "user = " +user);

                        // Messages whose "user" equals the own phone are stored with 2, and all
                        // others with 1. The last two arguments are always empty here.
                        if (ObjectChatFriend.this.user.equals(user)) {
                            helperMsgChat.insertMessage(object.getString("message"),
                                    object.getString("user"),
                                    nameBD,
                                    2,
                                    object.getString("type"),
                                    object.getString("dtime"),
                                    object.getString("image"),
                                    "",
                                    "");
                        } else {
                            helperMsgChat.insertMessage(object.getString("message"),
                                    object.getString("user"),
                                    nameBD,
                                    1,
                                    object.getString("type"),
                                    object.getString("dtime"),
                                    object.getString("image"),
                                    "",
                                    "");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Closing in finally releases the database whether or not parsing succeeded.
                    helperMsgChat.close();
                }
            }
        },

        new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            // адаптируем данные для передачи на сервер
            @Override
            public Map<String, String> getHeaders()  {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("Authorization", setting);


                return params;
            }

            // адаптируем данные для передачи на сервер
            @Override
            protected Map<String, String> getParams() {
                // Параметры для отправки на сервер
                Map<String, String> params = new Hashtable<String, String>();
                // getParams runs when Volley builds the body, so it sends the field values current
                // at that time.
                params.put("token", regId);
                params.put("user", user);
                params.put("user_friend", user_friend);
                Log.d(TAG, "Запрашиваемые параметры: " + params);


                return params;
            }
        };
        // Добавление запроса к очереди
        SharedRequestQueue.get(mContext).add(strReq);
    }

    /**
     * Функция заполнения из базы данных
     * */
    @SuppressLint("Range")
    public ArrayList<ChatContactModel> getChatBDObject() {
        /**
         * удаляем уведомление об окончании обновления
         * */
        storeSizeChat(String.valueOf(0));

        /**
         * удаляем уведомление о создании нового чата
         * */
        storeNew_chat("");

        objectModelArrayList = new ArrayList<>();
        objectModelArrayList.clear();

        // Uses the same digits-only name as getChat, so it reads what the last successful getChat
        // stored.
        String nameBD = "Chat" + user.replaceAll("[\\D]", "");
        Log.d(TAG,"Имя БД = "+nameBD);

        /**
         * инициализируем работу с БД абонентов
         * */
        helperChat = new AdapterDatabaseHelperChat(mContext);
        // createDb runs before the query so that a first call, before any getChat, finds an empty
        // table instead of failing.
        dbChat = helperChat.getWritableDatabase();

        /**
         * если в БД нет пользователя создаем и добавляем данные в БД
         * */
        helperChat.createDb(dbChat, nameBD);

        /**
         * получаем данные из БД
         * */
        String selectQuery = "SELECT  * FROM " + "DataBase" + nameBD;
        // The cursor and the database are closed once the rows are read.
        Cursor c = dbChat.rawQuery(selectQuery, null);

        // переместить курсор в первую строку
        try {
            // Columns are read by position, 0 through 8, so this order must match the column order
            // of the table that createDb creates.
            if (c.moveToFirst()) {
                do {
                    String Id = c.getString(0);
                    Log.d(TAG,"Сообщение из базы Id: "+Id);
                    String dds = c.getString(1);
                    Log.d(TAG,"Сообщение из базы chat dds: "+dds);
                    String tokenFriend = c.getString(2);
                    Log.d(TAG,"Сообщение из базы chat tokenFriend: "+tokenFriend);
                    String name = c.getString(3);
                    Log.d(TAG,"Сообщение из базы chat name: "+name);
                    String user_friend = c.getString(4);
                    Log.d(TAG,"Сообщение из базы chat user_friend: "+user_friend);
                    String newMsg = c.getString(5);
                    Log.d(TAG,"Сообщение из базы chat newMsg: "+newMsg);
                    String lastMsg = c.getString(6);
                    Log.d(TAG,"Сообщение из базы chat lastMsg: "+lastMsg);
                    String sender = c.getString(7);
                    Log.d(TAG,"Сообщение из базы chat sender: "+sender);
                    String tdate = c.getString(8);
                    Log.d(TAG,"Сообщение из базы chat tdate: "+tdate);

                    // Rows with a non-empty dds are skipped, the same filter getChat applies on
                    // insert.
                    if(dds.isEmpty()){
                        // Each named row overwrites "titleCaption", so after the loop it holds the
                        // caption of the last named row.
                        if (!name.isEmpty()) {
                            storeNotificationCaption(name);
                            user_name = name;
                            objectModelArrayList.add(new ChatContactModel(Id, dds, tokenFriend, name, user_friend, newMsg, lastMsg, sender, tdate, R.mipmap.ic_person_black));
                        } else {
                            // When both the caption and user_friend are empty, user_name is "".
                            user_name = "";
                            // A row with neither a caption nor a phone gets an empty name; a phone
                            // with no contact match shows "?".
                            if (!user_friend.isEmpty()) {
                                user_name = getContactDisplayNameByNumber(user_friend);
                            }
                            objectModelArrayList.add(new ChatContactModel(Id, dds, tokenFriend, user_name, user_friend, newMsg, lastMsg, sender, tdate, R.mipmap.ic_person_black));
                        }
                    }
                } while (c.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            // Cursor and helper are closed in finally, so the method can be called repeatedly
            // without leaking cursors.
            c.close();
            helperChat.close();
        }
        return objectModelArrayList;
    }

    @SuppressLint("Range")
    public String getContactDisplayNameByNumber(String number) {

        // The number is URL-encoded so that characters such as "+" or spaces survive as one path
        // segment of the lookup URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

        // Returned unchanged when the query yields no cursor or no rows.
        String nameFromContacts = "?";

        ContentResolver contentResolver = mContext.getContentResolver();
        // Querying contacts needs the READ_CONTACTS permission; without it the resolver throws a
        // SecurityException, which the caller's catch block stops at.
        Cursor contactLookup = contentResolver.query(uri, new String[] { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);

        try {
            // When several contacts match, only the first row's display name is used.
            if (contactLookup != null && contactLookup.getCount() > 0) {
                contactLookup.moveToNext();
                nameFromContacts = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));

            }

        } finally {
            if (contactLookup != null) {
                contactLookup.close();
            }
        }
        return nameFromContacts;
    }

    /**
     * Функция записи в общую настроечную базу данных флага что провели загрузку старого чата
     */
    private void storeStartChat(String start_chat) {
        // Uses the application context, but it is the same "ah_firebase" file the other store
        // methods write. apply commits in the background, so a read right afterwards in another
        // process may not see it.
        SharedPreferences mStartChat = mContext.getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mStartChat.edit();
        editor.putString("start_chat", start_chat);
        Log.e(TAG, "start_chat: " + start_chat);

        editor.apply();
    }

    /**
     * Функция записи в общую настроечную базу данных имени абонента
     */
    private void storeNotificationCaption(String caption) {
        // Receives the caption of each named chat row read in getChatBDObject.
        SharedPreferences titleCaption = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = titleCaption.edit();
        editor.putString("titleCaption", caption);
        Log.e(TAG, "titleCaption: " + caption);

        editor.apply();
    }

    /**
     * Функция записи в общую настроечную базу данных активности нового чата
     */
    private void storeNew_chat(String new_chat) {
        // Called only with "" here, clearing the "new_chat" value at the start of getChatBDObject.
        SharedPreferences mNewChat = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNewChat.edit();
        editor.putString("new_chat", new_chat);
        Log.e(TAG, "new_chat: " + new_chat);

        editor.apply();
    }

    /**
     * Функция записи во временную базу данных для учета количества новых сообщений в чате
     */
    private void storeSizeChat(String size_chat) {
        // Always reset to "0" by both getChat and getChatBDObject; the count is kept as a string.
        SharedPreferences mSizeChat = mContext.getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSizeChat.edit();
        editor.putString("size_chat", size_chat);
        Log.e(TAG, "size_chat: " + size_chat);

        editor.apply();
    }

    /**
     * Функция записи в общую настроечную базу данных типа чата
     */
    private void storeType(String type) {
        // Written only for "friend_chat" entries, once per such entry in a getChat response.
        SharedPreferences mType = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mType.edit();
        editor.putString("type", type);
        Log.e(TAG, "type: " + type);

        editor.apply();
    }

    /**
     * Функция записи в общую настроечную базу данных флага отправки сообщения
     */
    private void storeSendMsg(String send_msg) {
        // Called only with "" here, when a friend's messages arrive in getMessageChat.
        SharedPreferences mSendMsg = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSendMsg.edit();
        editor.putString("send_msg", send_msg);
        Log.e(TAG, "send_msg: " + send_msg);

        editor.apply();
    }


}
