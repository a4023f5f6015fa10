/*
 * Fetches the current user's dispatch-chat list and one conversation from two server endpoints,
 * and keeps both in local SQLite tables. The constructor reads the phone numbers, registration id
 * and endpoint URLs from the "ah_firebase" preferences, and the two request methods depend on
 * them. Each request method sends an authorised form POST through a shared queue. When the
 * response arrives, the listener empties a per-number table and refills it from the JSON.
 * getChatBDObjectDds reads the list table back into ChatContactModel items, so it returns only
 * what an earlier getChatDds response has stored. The private store helpers reset flags in the
 * same preferences file.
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
import ru.lormera.sos112ru.wrtc.datadase.DatabaseAdapterMessagesChatDds;
import ru.lormera.sos112ru.wrtc.SharedRequestQueue;

/**
 * Holds one user's identity from preferences and mirrors server chat data into tables named after
 * the digits of phone numbers.
 */
public class ObjectChatDds {

    private static final String TAG = ObjectChatDds.class.getSimpleName();

    private Context mContext;
    /**
     * Resource string sent as the Authorization header value; being static, each new instance
     * overwrites it for all instances.
     */
    public static String setting;

    private String user = "", regId = "", user_name = "", user_friend = "";
    /**
     * Both URLs are static, so constructing another instance replaces them for every instance;
     * they are empty when the preference key is missing.
     */
    private static String URL_GET_MESSAGE = "";
    private static String URL_GET_CHAT_MESSAGE = "";

    private ArrayList<ChatContactModel> objectModelArrayList;
    private SQLiteDatabase dbChatDds;
    private SQLiteDatabase dbMsgChatDds;
    private AdapterDatabaseHelperChat helperChatDds;
    private DatabaseAdapterMessagesChatDds helperMsgChatDds;

    /**
     * Code point turned into the marker string that the chat list stores for chats with new
     * messages.
     */
    private int unicode = 0x1F514;
    /**
     * Shared fields reused across loop iterations, so after a response they hold the values of the
     * last item parsed.
     */
    private String code = "", type = "";

    /**
     * All lookups fall back to an empty string, so a fresh install yields empty URLs and an empty
     * user rather than nulls.
     */
    public ObjectChatDds(Context context) {
        this.mContext = context;

        setting = context.getResources().getString(R.string.setting);

        user = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("phone", "");
        Log.d(TAG, "Телефон абонента: " + user);

        regId = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", "");
        Log.d(TAG, "regId: " + regId);

        URL_GET_MESSAGE = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("get_chat", "");
        Log.d(TAG, "URL_GET_MESSAGE: " + URL_GET_MESSAGE);

        URL_GET_CHAT_MESSAGE = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("get_messages", "");
        Log.d(TAG, "URL_GET_CHAT_MESSAGE: " + URL_GET_CHAT_MESSAGE);

        user_friend = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("phone_friend", "");
        Log.d(TAG, "Телефон вызывающего абонента: " + user_friend);
    }

    /**
     * Character.toChars returns a surrogate pair for code points above 0xFFFF, so the result can
     * be two chars long; an invalid code point throws IllegalArgumentException.
     */
    public String getEmojiByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }

    /**
     * Replaces the locally stored chat list with the server's "users" array; the work happens
     * later, in the response listener on the main thread.
     */
    public void getChatDds() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL_GET_MESSAGE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Ответ от сервера: " + response);

                        // Counters are reset only when a response arrives; on a network error the
                        // preferences stay as they were.
                        storeSizeChatDds(String.valueOf(0));
                        storeStartChatDds("");

                        // Table suffix is "ChatDds" plus the digits of the user's phone, e.g. "+7
                        // (900) 123-45-67" gives "ChatDds79001234567", and rows go to "DataBase"
                        // plus that.
                        String friendChatDds = "ChatDds" +user.replaceAll("[\\D]", "");
                        Log.d(TAG,"Имя БД = " + friendChatDds);

                        helperChatDds = new AdapterDatabaseHelperChat(mContext);
                        dbChatDds = helperChatDds.getWritableDatabase();
                        helperChatDds.createDb(dbChatDds,friendChatDds);

                        // All rows are deleted before parsing, so malformed JSON leaves the table
                        // empty or holding only the items read before the failure.
                        int clearCount3 = dbChatDds.delete("DataBase" + friendChatDds, null, null);
                        Log.d(TAG, "deleted rows count = " + clearCount3);

                        try {
                            JSONObject strJS = new JSONObject(new JSONTokener(response));

                            JSONArray jsonArray = strJS.getJSONArray("users");

                            for(int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                type = jsonObject.getString("type");
                                Log.d(TAG, "Сообщение из базы type: " + type);

                                // Only "dds_chat" items are stored, but the shared type field is
                                // still overwritten by every item.
                                if (type.equals("dds_chat") ) {
                                    storeType(type);

                                    // A non-empty newMessages value is replaced by the marker
                                    // emoji, so the stored column only tells whether new messages
                                    // exist, not how many; an empty value is stored as empty.
                                    if (!jsonObject.getString("newMessages").isEmpty()) {
                                        code = getEmojiByUnicode(unicode);
                                        Log.d(TAG, "code: " + code);
                                    } else {
                                        code = jsonObject.getString("newMessages");
                                    }

                                    // Items with an empty "dds" value are skipped. getString
                                    // throws JSONException on a missing key, which ends the loop,
                                    // so later items are not stored.
                                    if (!jsonObject.getString("dds").isEmpty()) {
                                        helperChatDds.insertMessage(jsonObject.getString("dds"), jsonObject.getString("token"),
                                                friendChatDds, jsonObject.getString("caption"), jsonObject.getString("user_friend"), code,
                                                jsonObject.getString("last_message"), jsonObject.getString("sender"), jsonObject.getString("dtime"));
                                        Log.d(TAG, "Запись в БД чатов: " + friendChatDds);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after the catch, so the helper is closed even when parsing fails.
                        helperChatDds.close();
                    }

                },
                new Response.ErrorListener() {
                    // Errors are ignored, so the tables and preferences keep their previous
                    // contents.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }

        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("Authorization", setting);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("token", regId);
                params.put("user", user);

                Log.d(TAG, "Запрашиваемые параметры: " + params);

                return params;
            }
        };

        // A shared request queue is used; responses are delivered on the main
        // thread, so the database work in onResponse runs there.
        SharedRequestQueue.get(mContext).add(postRequest);
    }

    /**
     * Replaces the stored conversation with the friend held in user_friend by the server's
     * "messages" array. Like getChatDds, it is asynchronous.
     */
    public void getMessageChatDds() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL_GET_CHAT_MESSAGE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Ответ от сервера: " + response);

                        storeSendMsg("");

                        // Unlike the chat list, this table is named "ChatWith" plus only the
                        // friend's digits, e.g. "8-900-111" gives "ChatWith8900111".
                        String friendChatDds = user_friend.replaceAll("[\\D]", "");
                        Log.d(TAG,"Имя БД = " + friendChatDds);

                        helperMsgChatDds = new DatabaseAdapterMessagesChatDds(mContext);
                        dbMsgChatDds = helperMsgChatDds.getWritableDatabase();
                        helperMsgChatDds.createDb(dbMsgChatDds,friendChatDds);

                        // Clears the conversation before refilling it; a parse error leaves it
                        // partly filled.
                        int clearCount = dbMsgChatDds.delete("ChatWith" + friendChatDds, null, null);
                        Log.d(TAG, "deleted rows count = " + clearCount);

                        try {
                            JSONObject obj = new JSONObject(response);

                            JSONArray jsonArray = obj.getJSONArray("messages");
                            Log.d(TAG, "Ответ от сервера: " + jsonArray);

                            for(int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                String message = jsonObject.getString("message");
                                Log.d(TAG, "Сообщение из базы message: " + message);

                                String user_me = jsonObject.getString("user");
                                Log.d(TAG, "Сообщение из базы user_me: " + user_me);

                                String dtime = jsonObject.getString("dtime");
                                Log.d(TAG, "Сообщение из базы dtime: " + dtime);

                                String type = jsonObject.getString("type");
                                Log.d(TAG, "Сообщение из базы type: " + type);

                                String imageIn = jsonObject.getString("image");
                                Log.d(TAG, "Сообщение из базы imageIn: " + imageIn);

                                String captionSS = jsonObject.getString("caption");
                                Log.d(TAG, "Сообщение из базы captionSS: " + captionSS);

                                String dds = jsonObject.getString("dds");
                                Log.d(TAG, "Сообщение из базы dds: " + dds);

                                //если user сообщения совпадает с моим user, то это сообщения, которые я отправляю
                                if (user.equals(user_me)) {
                                    // Direction value 2 marks messages sent by this user, and 1
                                    // marks messages from others; every own message is kept.
                                    helperMsgChatDds.insertMessage(message, user_me, friendChatDds, 2, type, dtime, imageIn, captionSS, dds);
                                } else {

                                    // Both branches insert the same values, so another party's
                                    // message is kept only when its caption is non-empty, whatever
                                    // dds holds.
                                    if (!captionSS.isEmpty() && !dds.isEmpty()) {
                                        helperMsgChatDds.insertMessage(message, user_me, friendChatDds, 1, type, dtime, imageIn, captionSS, dds);
                                    } else if (!captionSS.isEmpty() && dds.isEmpty()) {
                                        helperMsgChatDds.insertMessage(message, user_me, friendChatDds, 1, type, dtime, imageIn, captionSS, dds);
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        helperMsgChatDds.close();
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }

        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("Authorization", setting);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("token", regId);
                params.put("user", user);
                params.put("user_friend", user_friend);

                Log.d(TAG, "Запрашиваемые параметры: " + params);

                return params;
            }
        };

        SharedRequestQueue.get(mContext).add(postRequest);
    }

    @SuppressLint("Range")
    public ArrayList<ChatContactModel> getChatBDObjectDds() {

        storeSizeChatDds(String.valueOf(0));
        storeNew_chat_dds("");

        objectModelArrayList = new ArrayList<>();
        objectModelArrayList.clear();

        String friendChatDds = "ChatDds" +user.replaceAll("[\\D]", "");
        Log.d(TAG,"Имя БД = " + friendChatDds);

        helperChatDds = new AdapterDatabaseHelperChat(mContext);
        dbChatDds = helperChatDds.getWritableDatabase();
        helperChatDds.createDb(dbChatDds,friendChatDds);

        // Columns are read by position 0 to 8, so this depends on the column order of the table
        // created by createDb.
        String selectQuery = "SELECT  * FROM DataBase" + friendChatDds;
        Cursor c = dbChatDds.rawQuery(selectQuery, null);

        try {
            while (c.moveToNext()) {
                String id = c.getString(0);
                Log.d(TAG, "Сообщение из базы Id: " + id);

                String dds = c.getString(1);
                Log.d(TAG, "Сообщение из базы chat dds: " + dds);

                String tokenFriend = c.getString(2);
                Log.d(TAG, "Сообщение из базы chat tokenFriend: " + tokenFriend);

                String name = c.getString(3);
                Log.d(TAG, "Сообщение из базы chat name: " + name);

                String user_friend = c.getString(4);
                Log.d(TAG, "Сообщение из базы chat user_friend: " + user_friend);

                String newMsg = c.getString(5);
                Log.d(TAG, "Сообщение из базы chat newMsg: " + newMsg);

                String lastMsg = c.getString(6);
                Log.d(TAG, "Сообщение из базы chat lastMsg: " + lastMsg);

                String sender = c.getString(7);
                Log.d(TAG, "Сообщение из базы chat sender: " + sender);

                String tdate = c.getString(8);
                Log.d(TAG, "Сообщение из базы chat tdate: " + tdate);

                    // A non-empty caption becomes the display name and is saved as the
                    // notification caption, so with several captioned rows the preference ends up
                    // holding the last one read.
                    if (!name.isEmpty()) {
                        storeNotificationCaption(name);
                        user_name = name;

                        objectModelArrayList.add(new ChatContactModel(id, dds, tokenFriend, name, user_friend, newMsg,
                                lastMsg, sender, tdate, R.mipmap.ic_dds_black));
                    } else {
                        // When both the caption and user_friend are empty, user_name is "".
                        user_name = "";
                        // Without a caption, the contacts name for the friend's number is used; it
                        // is "?" when no contact matches, and "" when the number is empty.
                        if (!user_friend.isEmpty()) {
                            user_name = getContactDisplayNameByNumber(user_friend);
                        }

                        objectModelArrayList.add(new ChatContactModel(id, dds, tokenFriend, user_name, user_friend,
                                newMsg, lastMsg, sender, tdate, R.mipmap.ic_dds_black));
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
            helperChatDds.close();
        }

        return objectModelArrayList;
    }

    @SuppressLint("Range")
    public String getContactDisplayNameByNumber(String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String name = "?";
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor contactLookup = contentResolver.query(uri, new String[] {ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME }, null, null, null);

        try {
            if (contactLookup != null && contactLookup.getCount() > 0) {
                contactLookup.moveToNext();
                name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            }
        } finally {

            if (contactLookup != null) {
                contactLookup.close();
            }
        }
        return name;
    }

    /**
     * The store helpers all write to the same "ah_firebase" file. apply() updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    private void storeStartChatDds(String start_chat_dds) {
        SharedPreferences getchat = mContext.getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = getchat.edit();
        editor.putString("start_chat_dds", start_chat_dds);
        Log.e(TAG, "start_chat_dds: " + start_chat_dds);

        editor.apply();
    }

    private void storeNotificationCaption(String titleCaption) {
        SharedPreferences chatFromFCM = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = chatFromFCM.edit();
        editor.putString("titleCaption", titleCaption);
        Log.e(TAG, "titleCaption: " + titleCaption);

        editor.apply();
    }

    /**
     * The size is stored as a string, so readers must parse it; "0" is written on each refresh.
     */
    private void storeSizeChatDds(String size_chat_dds) {
        SharedPreferences getchat = mContext.getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = getchat.edit();
        editor.putString("size_chat_dds", size_chat_dds);
        Log.e(TAG, "size_chat_dds: " + size_chat_dds);

        editor.apply();
    }

    private void storeType(String type) {
        SharedPreferences getchat = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = getchat.edit();
        editor.putString("type", type);
        Log.e(TAG, "type: " + type);

        editor.apply();
    }

    /**
     * Cleared each time a conversation response arrives.
     */
    private void storeSendMsg(String send_msg) {
        SharedPreferences sendMsg = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sendMsg.edit();
        editor.putString("send_msg", send_msg);
        Log.e(TAG, "send_msg: " + send_msg);

        editor.apply();
    }

    private void storeNew_chat_dds(String new_chat_dds) {
        SharedPreferences new_chat = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = new_chat.edit();
        editor.putString("new_chat_dds", new_chat_dds);
        Log.e(TAG, "new_chat_dds: " + new_chat_dds);

        editor.apply();
    }

    public static class NetworkManager {

        /**
         * Returns true only when there is an active network and it reports itself connected; a
         * null active network gives false.
         */
        public static boolean isNetworkAvailable(Context context) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
    }
}
