/*
 * Fetches the user's group chat list and one group's message history from a server with Volley
 * POST requests, stores them in local SQLite tables, and reads the group list back as
 * ChatContactModel rows for display. The constructor reads the endpoint URLs, device phone,
 * Firebase registration id and current group code from the "ah_firebase" preferences once, so
 * later preference changes are not seen by an existing instance. getChatGroup rewrites the groups
 * table inside one transaction. getMessageChatGroup rebuilds the per-group "ChatWith" table and
 * then sends a local "pushNotification" broadcast. Both requests send the setting string resource
 * as the Authorization header.
 */
package ru.lormera.sos112ru.wrtc.ui.group;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import ru.lormera.sos112ru.wrtc.datadase.DatabaseAdapterMessagesChatGroups;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseHelperGroups;
import ru.lormera.sos112ru.wrtc.SharedRequestQueue;

public class ObjectGroup {

    /**
     * Log tag; the class simple name keeps log filtering tied to this class.
     */
    private static final String TAG = ObjectGroup.class.getSimpleName();
    private Context mContext;
    DatabaseHelperGroups helperGroups;
    SQLiteDatabase dbGroups;
    private String numberPhone = "";
    private String lastName = "";
    private String service = "";
    private String regId = "";
    /**
     * Code point passed to getEmojiByUnicode to build the marker stored in newMsg for groups that
     * report new messages.
     */
    private int unicode = 128276;
    private ArrayList<ChatContactModel> objectModelArrayList;
    /**
     * Static, so every instance shares one value, and each constructor overwrites it with the
     * current preference value before any request uses it as the target URL.
     */
    private static String Tab_group_chat = "";
    private static String Get_group_chat = "";
    /**
     * Public and static, so it holds the Authorization value from the most recently constructed
     * instance.
     */
    public static String setting;
    private DatabaseAdapterMessagesChatGroups helperMsgChatGroup;
    private SQLiteDatabase dbMsgChatGroup;
    /**
     * Chooses both the server group in the message request and the local table suffix, giving
     * "ChatWith" plus this code.
     */
    private String code_group = "";
    private String newMessages;
    private String phone_group = "";


    /**
     * All preference reads use the "ah_firebase" file with empty-string defaults, so every String
     * field loaded here is non-null even when the key was never stored.
     */
    public ObjectGroup(Context context) {
        this.mContext = context;

        setting = mContext.getResources().getString(R.string.setting);

        //Соединяемся с базой Groups
        helperGroups = new DatabaseHelperGroups(mContext);
        // getChatGroup and readGroupList close this connection and open a new one before using it.
        dbGroups = helperGroups.getWritableDatabase();
        //Телефон абонента
        SharedPreferences numPhone = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        numberPhone = numPhone.getString("phone", "");
        Log.d(TAG, "Телефон абонента: " + numberPhone);

        //Имя контакта
        SharedPreferences getName = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        lastName = getName.getString("name", "");
        Log.d(TAG, "Имя абонента: " + lastName);

        //Сервис
        SharedPreferences getService = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        service = getService.getString("service", "");
        Log.d(TAG, "service: " + service);

        //Список групповых чатов
        SharedPreferences getTab_group_chat = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        Tab_group_chat = getTab_group_chat.getString("tab_group_chat", "");
        Log.d(TAG, "tab_group_chat: " + Tab_group_chat);

        //регистрационный ключ Firebase
        SharedPreferences reg_idAH = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        regId = reg_idAH.getString("regId", "");
        Log.e(TAG,"Android reg id: " + regId);

        //код группы
        SharedPreferences getCode_group = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        code_group = getCode_group.getString("code_group", "");
        Log.e(TAG,"code_group: " + code_group);

        //телефон группы
        SharedPreferences getPhone_group = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        phone_group = getPhone_group.getString("phone_group", "");
        Log.e(TAG,"phone_group: " + phone_group);

        //Список message в открытом чате
        SharedPreferences getGet_group_chat = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        Get_group_chat = getGet_group_chat.getString("get_group_chat", "");
        Log.d(TAG, "get_group_chat: " + Get_group_chat);

    }
    //Get a list of groups
    public void getChatGroup(){
        // The body comes from getParams (token and user) and the header from getHeaders; the
        // response is parsed on the Volley delivery thread.
        StringRequest mStringRequest = new StringRequest(Request.Method.POST,
                Tab_group_chat, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Ответ от сервера: " + response);

                //Открываем БД Groups
                helperGroups.close();
                helperGroups = new DatabaseHelperGroups(mContext);
                dbGroups = helperGroups.getWritableDatabase();
                // These three preference keys are reset to empty as soon as any successful
                // response arrives, before parsing, so they stay cleared even if the JSON turns
                // out invalid.
                storeNew_group_chat("");
                storeNew_group("");
                storeStartGroup("");

                //Очищаем БД
                dbGroups.beginTransaction();
                int clearCount = dbGroups.delete("groups", null, null);
                Log.d(TAG, "deleted rows count = " + clearCount);

                try {
                    JSONObject strJS = new JSONObject(new JSONTokener(response));
                    // Expected shape is {"groups":[{name_group, code_group, user_group, dtime,
                    // newMessages, last_message}, ...]}. getString throws JSONException when a key
                    // is missing, which abandons the whole batch.
                    JSONArray groups = strJS.getJSONArray("groups");
                    for (int i = 0; i < groups.length(); i++) {

                        JSONObject object = groups.getJSONObject(i);
                        Log.d(TAG, "Сообщение из базы groups: " + object);

                        //Наименование группы
                        String name = object.getString("name_group");
                        Log.d(TAG, "Сообщение из базы name: " + name);
                        //code группы
                        String code = object.getString("code_group");
                        Log.d(TAG, "Сообщение из базы code: " + code);
                        //Телефоны участников в группе
                        String phone = object.getString("user_group");
                        Log.d(TAG, "Сообщение из базы phone: " + phone);
                        //Время звонка \ сообщения
                        String dtime = object.getString("dtime");
                        Log.d(TAG, "Сообщение из базы dtime: " + dtime);
                        //Кол - во новых сообщений
                        String new_msg = object.getString("newMessages");
                        Log.d(TAG, "Сообщение из базы new_msg: " + new_msg);
                        //Последнее текстовое сообщение
                        String last_message = object.getString("last_message");
                        Log.d(TAG, "Сообщение из базы last_message: " + last_message);

                        // Any non-empty count such as "3" is replaced by the single marker
                        // character, so the table records only whether a group has new messages,
                        // not how many. An empty value takes the else branch.
                        if (!new_msg.isEmpty()){
                            newMessages = getEmojiByUnicode(unicode);
                            Log.d(TAG, "newMessages: " + newMessages);
                        }else{
                            // Reads the same key again, so in this branch newMessages is the empty
                            // string.
                            newMessages = object.getString("newMessages");
                            Log.d(TAG, "newMessages: " + newMessages);
                        }

                        // The ContentValues keys must match the column names of the groups table;
                        // the server's user_group list is stored in the phone column.
                        ContentValues cv  =  new  ContentValues();
                        cv.put("name",  name);
                        cv.put("code",  code);
                        cv.put("phone",  phone);
                        cv.put("dtime",  dtime);
                        cv.put("newMsg",  newMessages);
                        cv.put("lastMsg", last_message);
                        dbGroups.insert("groups",  null ,  cv);
                        Log.d(TAG, "Запись в БД: ");

                    }
                    // Reached only after every element was inserted, so a commit always replaces
                    // the whole list at once.
                    dbGroups.setTransactionSuccessful();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and on JSONException, committing or rolling back, and then
                    // releases the connection.
                    dbGroups.endTransaction();
                    helperGroups.close();
                }

            }

        }, new Response.ErrorListener() { //обработчик ошибок
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }

        ) {
            @Override
            public Map<String, String> getHeaders() {
                // Hashtable throws NullPointerException on null values. setting comes from a
                // string resource, and the fields used in getParams have "" defaults, so the maps
                // here are filled with non-null values.
                Map<String, String> params  =  new Hashtable<String, String> ();
                params.put("Authorization", setting);
                return  params;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params  =  new Hashtable<String, String> ();
                // The Firebase registration id and the device phone identify the user to the
                // server.
                params.put("token",  regId);
                params.put("user", numberPhone);
                Log.d(TAG, "Запрашиваемые параметры: " + params);
                return  params;
            }
        };
        // A single request queue is shared by all instances.
        SharedRequestQueue.get(mContext).add(mStringRequest);
    }

    /**
     * Requests the messages of the group in code_group and mirrors them into that group's local
     * table, replacing earlier contents.
     */
    public void getMessageChatGroup(){
        StringRequest mStringRequest = new StringRequest(Request.Method.POST,
                Get_group_chat, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Ответ от сервера: " + response);

                //Открываем БД MsgChatGroup
                helperMsgChatGroup = new DatabaseAdapterMessagesChatGroups(mContext);
                dbMsgChatGroup = helperMsgChatGroup.getWritableDatabase();
                // Prepares the group's table before the delete below, which needs the table to
                // exist.
                helperMsgChatGroup.createDb(dbMsgChatGroup, code_group);


                // очищаем БД
                int clearCount = dbMsgChatGroup.delete("ChatWith" + code_group , null, null);
                Log.d(TAG, "deleted rows count = " + clearCount);

                try {
                    JSONObject dataJsonObj = new JSONObject(response);
                    // Each element needs dtime, user, type, image and message; a missing key stops
                    // the loop at that element.
                    JSONArray messages = dataJsonObj.getJSONArray("messages");
                    for (int i = 0; i < messages.length(); i++) {
                        JSONObject object = messages.getJSONObject(i);

                        //Тип сообщения
                        String type;
                        //Время сообщения
                        String dtime = object.getString("dtime");
                        //Если Телефон моего устройства совпадает с телефоном из сообщения то значит это исходящее сообщение
                        if(String.valueOf(numberPhone).equals(object.getString("user"))){

                            type = object.getString("type");
                            String image = object.getString("image");
                            //Мое сообщение открытый чат
                            helperMsgChatGroup.insertMessage(object.getString("message"), String.valueOf(object.getString("user")), code_group, 2, type, dtime, image, "", "");

                        } else {
                            type = object.getString("type");
                            String image = object.getString("image");
                            //Пришло сообщение закрытый чат
                            helperMsgChatGroup.insertMessage(object.getString("message"), String.valueOf(object.getString("user")), code_group, 1, type, dtime, image, "", "");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //Отправляем broadcast с набором параметров
                Intent pushNotification = new Intent("pushNotification");
                pushNotification.putExtra("message", "new_chat");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(pushNotification);

            }

        }, new Response.ErrorListener() { //обработчик ошибок
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }

        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params  =  new Hashtable<String, String> ();
                params.put("Authorization", setting);
                return  params;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params  =  new Hashtable<String, String> ();
                // The group is identified by code_group; user_group carries this device's phone.
                params.put("user_group",  numberPhone);
                params.put("code_group", code_group);
                Log.d(TAG, "Запрашиваемые параметры: " + params);
                return  params;
            }
        };
        SharedRequestQueue.get(mContext).add(mStringRequest);
    }

    //Метод определения кода emoji
    public String getEmojiByUnicode(int unicode){
        // Character.toChars yields two chars (a surrogate pair) for code points above 0xFFFF, such
        // as 128276 = 0x1F514, and one char otherwise. It throws IllegalArgumentException for an
        // invalid code point.
        return new String(Character.toChars(unicode));
    }

    //Считываем данные из БД групп
    @SuppressLint("Range")
    public ArrayList<ChatContactModel> readGroupList(){

        // A fresh list on every call, so lists returned earlier are not changed by later reads.
        objectModelArrayList = new ArrayList<>();

        objectModelArrayList.clear();

        // Closes and reopens the helper so reading uses a new connection; the finally block closes
        // it again.
        helperGroups.close();
        helperGroups = new DatabaseHelperGroups(mContext);
        dbGroups = helperGroups.getWritableDatabase();

        //Выборка из БД groups
        String selectQuery = "SELECT  * FROM groups ORDER BY newMsg DESC";
        Cursor c = dbGroups.rawQuery(selectQuery, null);

        try {
            while(c.moveToNext()){
                // получаем значения каждой колонки
                String Id = c.getString(0);
                Log.d(TAG, "Сообщение из базы Id: " + Id);
                //Наименование группы
                String name = c.getString(1);
                Log.d(TAG, "Сообщение из базы name: " + name);
                //code группы
                String code = c.getString(2);
                Log.d(TAG, "Сообщение из базы code: " + code);
                //Время звонка \ сообщения
                String dtime = c.getString(3);
                Log.d(TAG, "Сообщение из базы dtime: " + dtime);
                //Кол - во новых сообщений
                String newMsg = c.getString(4);
                Log.d(TAG, "Сообщение из базы newMsg: " + newMsg);
                //Последнее текстовое сообщение
                String lastMsg = c.getString(5);
                Log.d(TAG, "Сообщение из базы lastMsg: " + lastMsg);
                String user_group = c.getString(6);
                Log.d(TAG, "Сообщение из базы user_group: " + user_group);

                // Runs a contacts query for every row. Without contacts permission the query can
                // throw SecurityException, which the catch below turns into an early end of the
                // loop.
                lastName = getContactDisplayNameByNumber(user_group);

                // Each row becomes a model with the group icon; the group's member phones go in as
                // user_group, and the empty strings fill fields a group row has no data for.
                objectModelArrayList.add(new ChatContactModel(Id,"",code, name,user_group, newMsg, lastMsg, "", dtime, R.mipmap.ic_group_black));

            }

        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
            helperGroups.close();
        }

        return objectModelArrayList;
    }

    private void storeNew_group_chat(String new_chat) {
        SharedPreferences mNewChatGroup = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNewChatGroup.edit();
        editor.putString("new_group_chat", new_chat);
        Log.e(TAG, "new_group_chat: " + new_chat);
        editor.apply();
    }

    private void storeNew_group(String new_group) {
        SharedPreferences mNewGroup = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNewGroup.edit();
        editor.putString("new_group", new_group);
        Log.e(TAG, "new_group: " + new_group);
        editor.apply();
    }

    private void storeStartGroup(String start_group) {
        SharedPreferences mStartGroup = mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mStartGroup.edit();
        editor.putString("start_group", start_group);
        Log.e(TAG, "start_group: " + start_group);
        editor.apply();
    }

    @SuppressLint("Range")
    public String getContactDisplayNameByNumber(String number) {
        // Uri.encode protects characters such as '+' and '#' in the number. PhoneLookup matches
        // the number against stored contact numbers instead of comparing the exact text.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        // Returned unchanged when the cursor is null or no contact matches.
        String name = "?";

        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor contactLookup = contentResolver.query(uri, new String[]{BaseColumns._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

        try {

            // The getCount check makes moveToNext land on a real row; only the first matching
            // contact is used.
            if (contactLookup != null && contactLookup.getCount() > 0)

            {
                contactLookup.moveToNext();
                // The column index is looked up by name among the two projected columns, which
                // include the display name.
                name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            }
        }

        finally{
            // Closed in finally so the cursor is released even when reading the name throws.
            if (contactLookup != null)

            {
                contactLookup.close();
            }
        }

        return name;
    }
}
