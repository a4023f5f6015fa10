/*
 * Fetches the user's chat list and one conversation's messages from a server and mirrors them into
 * local SQLite tables, then may post a chat notification. onCreate loads the token, phone number
 * and both URLs from the "ah_firebase" preferences. onHandleIntent copies the intent's extras into
 * fields and calls getChat. getChat's response handler rebuilds the chat-list table and then calls
 * getMessageChat with the same captured values. That handler rebuilds the conversation table and,
 * for messages with a given prefix, sets a preference flag and calls onStartJob7.
 */
package ru.lormera.sos112ru.wrtc.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.IBinder;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import ru.lormera.sos112ru.wrtc.MainActivity;
import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.datadase.AdapterDatabaseHelperChat;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseAdapterMessagesChat;
import ru.lormera.sos112ru.wrtc.SharedRequestQueue;

/**
 * Started-only IntentService: each intent is handled on one worker thread, but the Volley
 * callbacks below run later on the main thread. The friend and message values are captured when
 * the intent is handled; the other instance fields are read when the response arrives.
 */
public class ChatService extends IntentService {

    private static final String TAG = "ChatService";

    /**
     * Replaced by a new helper in every chat-list response and closed at the end of that handler,
     * so it only refers to the most recent one.
     */
    private AdapterDatabaseHelperChat helperChat;
    private SQLiteDatabase dbChat;

    /**
     * Same pattern as helperChat, but for the per-friend message tables; a new helper is made in
     * each message response.
     */
    private DatabaseAdapterMessagesChat helperMsgChat;
    private SQLiteDatabase dbMsgChat;

    /**
     * Static, so every instance shares them; each onCreate overwrites both from preferences and
     * falls back to "" when a key is absent.
     */
    private static String URL_GET_CHAT_MESSAGE = "";
    private static String URL_GET_MESSAGE_CHAT = "";

    /**
     * Sent unchanged as the Authorization header of both requests.
     */
    private String setting = "";
    /**
     * Own phone number: sent as the "user" param, its digits name the chat-list table, and it is
     * matched against each message's "user" to pick the direction code.
     */
    private String user = "";
    private String clientMsg = "";
    private String user_friend = "";
    private String message = "";
    /**
     * Set from preferences in onCreate, then replaced by the intent's "regId" extra in
     * onHandleIntent, which is null if the extra is absent.
     */
    private String regId = "";
    /**
     * Reused for each chat-list row; holds the value written in the newMessages position for the
     * row being inserted.
     */
    private String code = "";
    /**
     * Code point passed to getEmojiByUnicode when a row has new messages.
     */
    private int unicode = 0x1F514;
    private String chat = "";

    public ChatService() {
        super("ChatService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setting = getResources().getString(R.string.setting);
        //Извлекаем token
        regId = this.getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null);
        // Logs only whether a token exists, never its value.
        Log.e(TAG, "Android reg id present: " + (regId != null));

        //Извлекаем номер телефона
        user = this.getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("phone", "");
        Log.d(TAG, "Мой номер телефона: " + user);

        //Извлекаем URL_GET_MESSAGE_CHAT
        URL_GET_MESSAGE_CHAT = this.getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("get_chat", "");
        // The names cross over: URL_GET_MESSAGE_CHAT comes from "get_chat" and serves the
        // chat-list request, while URL_GET_CHAT_MESSAGE comes from "get_messages" and serves the
        // message request.
        Log.d(TAG, "URL_GET_MESSAGE_CHAT: " + URL_GET_MESSAGE_CHAT);

        //Извлекаем URL_GET_CHAT_MESSAGE
        URL_GET_CHAT_MESSAGE = this.getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("get_messages", "");
        Log.d(TAG, "URL_GET_CHAT_MESSAGE: " + URL_GET_CHAT_MESSAGE);

        //Извлекаем chat
        chat = this.getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("chat", "");
        Log.d(TAG, "chat: " + chat);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always fails with this exception; the service works only through started
        // intents.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent is ignored, so no request is made.
        if (intent != null) {
            // These fields are overwritten on each intent; because responses arrive later, the
            // three values are passed as finals into getChat so a later intent cannot change them
            // mid-chain.
            message = intent.getStringExtra("message");
            Log.d(TAG, "message: " + message);

            user_friend = intent.getStringExtra("user_friend");
            Log.d(TAG, "user_friend: " + user_friend);

            clientMsg = intent.getStringExtra("clientMsg");
            Log.d(TAG, "clientMsg: " + clientMsg);

            regId = intent.getStringExtra("regId");
            Log.d(TAG, "regId present: " + (regId != null));

            //Записываем в базу данных
            getChat();
        }
    }

    /**
     * Uses whatever the fields hold at call time.
     */
    public void getChat() {
        getChat(user_friend, clientMsg, message);
    }

    /**
     * Queues a POST to URL_GET_MESSAGE_CHAT. On success it rebuilds the chat list and always goes
     * on to getMessageChat, even when parsing failed. On a network or server error nothing is
     * written and getMessageChat is never reached.
     */
    private void getChat(final String user_friend, final String clientMsg, final String message) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_GET_MESSAGE_CHAT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Ответ от сервера: " + response);

                        //Удаляем старые данные и записываем новые в базу данных
                        String friend = "Chat" + user.replaceAll("[\\D]", "");

                        // Only the digits of the own number are kept: "+1 555-0100" gives
                        // "Chat15550100", so the cleared table is "DataBaseChat15550100".
                        Log.d(TAG, "Имя БД = " + friend);

                        // A fresh helper and writable database are opened per response, and
                        // createDb is given the name before any delete runs.
                        helperChat = new AdapterDatabaseHelperChat(ChatService.this);
                        dbChat = helperChat.getWritableDatabase();

                        helperChat.createDb(dbChat, friend);

                        //Парсим полученый результат и добавляем в базу данных
                        try {

                            // A response without a "users" array throws JSONException here, before
                            // the delete, so the existing rows survive.
                            JSONObject strJS = new JSONObject(new JSONTokener(response));
                            JSONArray jsonArray = strJS.getJSONArray("users");

                            // The table is cleared once the list is parsed. If the response is not
                            // valid JSON, the old rows stay; a bad entry leaves it partly filled.
                            int clearCount3 = dbChat.delete("DataBase"+friend, null, null);
                            Log.d(TAG, "deleted rows count = " + clearCount3);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json_data = jsonArray.getJSONObject(i);

                                // With newMessages "2" and dds "", code becomes the string from
                                // unicode. With newMessages "", code is "". Rows with non-empty
                                // dds take the else branch, but they are skipped below.
                                if(!json_data.getString("newMessages").isEmpty() && json_data.getString("dds").isEmpty()) {
                                    code = getEmojiByUnicode(unicode);
                                    Log.d(TAG, "code: "+code);
                                } else {
                                    code = json_data.getString("newMessages");
                                    Log.d(TAG, "code: "+code);
                                }

                                // Only rows whose dds is empty are stored, so the first argument
                                // written is always "". A missing key in any row throws and stops
                                // the loop after the earlier inserts.
                                if(json_data.getString("dds").isEmpty()) {
                                    // Argument order must match
                                    // AdapterDatabaseHelperChat.insertMessage; friend is stored as
                                    // well as used in the table name.
                                    helperChat.insertMessage(json_data.getString("dds"),
                                            json_data.getString("token"),
                                            friend,
                                            json_data.getString("caption"),
                                            json_data.getString("user_friend"),
                                            code,
                                            json_data.getString("last_message"),
                                            json_data.getString("sender"),
                                            json_data.getString("dtime"));

                                    Log.d(TAG, "Запись в БД чатовDds: " + friend);
                                }
                            }

                        } catch (JSONException e) {
                            // JSON errors are only printed; the chain still continues to
                            // getMessageChat.
                            e.printStackTrace();
                        } finally {
                            // Runs after success or JSONException, leaving dbChat pointing at a
                            // closed database.
                            helperChat.close();
                        }

                        //Отправляем запрос на получение сообщений
                        getMessageChat(user_friend, clientMsg, message);
                    }
                },
                new Response.ErrorListener() {
                    // Empty handler: a failed chat-list request ends the whole chain silently.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            /** Передаем заголовок */
            @Override
            public Map<String, String> getHeaders() {
                // Hashtable rejects null keys and values.
                Map<String,String> params = new Hashtable<String, String>();
                params.put("Authorization", setting);
                return params;
            }
            /** Передаем параметры */
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the body, so user and regId are read then, not
                // when the request object was created.
                Map<String,String> params = new Hashtable<String, String>();
                params.put("token", regId);
                params.put("user", user);
                Log.d(TAG, "Запрашиваемые параметры: user=" + user);
                return params;
            }
        };
        // The request is only queued; the method returns at once, and the listeners run later on
        // the main thread.
        RequestQueue requestQueue = SharedRequestQueue.get(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Reads the current fields, unlike the chained call, which gets the values captured by
     * getChat.
     */
    public void getMessageChat() {
        getMessageChat(user_friend, clientMsg, message);
    }

    /**
     * Queues a POST to URL_GET_CHAT_MESSAGE for one friend, replaces that friend's local messages
     * with the server's list, and compares row counts before and after to decide on a
     * notification.
     */
    private void getMessageChat(final String user_friend, final String clientMsg, final String message) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_GET_CHAT_MESSAGE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Ответ от сервера: " + response);

                        //создаем подключение к базе данных
                        String friend = user_friend.replaceAll("[\\D]", "");
                        // user_friend must be non-null here. "+1 555-0199" gives "15550199", so
                        // the table cleared below is "ChatWith15550199".
                        Log.d(TAG, "Имя БД = " + friend);

                        helperMsgChat = new DatabaseAdapterMessagesChat(ChatService.this);
                        dbMsgChat = helperMsgChat.getWritableDatabase();

                        helperMsgChat.createDb(dbMsgChat, friend);

                        //Считаем количество строк
                        int Count = helperMsgChat.getMessagesCount(friend);
                        // Count is taken before the delete and serves as the baseline for the
                        // notification check.
                        Log.d(TAG, "rows Count = " + Count);

                        //Парсим полученые данный в читаемый вид даные
                        try {

                            // If "messages" is missing, the exception comes before the delete, so
                            // the old rows remain.
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("messages");

                            //Удаляем старые записи, перед тем как записать в базу данные с сервера
                            int clearCount = dbMsgChat.delete("ChatWith"+friend, null, null);
                            Log.d(TAG, "deleted rows count = " + clearCount);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json_data = jsonArray.getJSONObject(i);
                                // Exact string match: a row whose "user" equals the stored number
                                // is written with direction 2, and any other with 1. "+15550100"
                                // and "15550100" do not match. The two inserts differ only in that
                                // number.
                                if(user.equals(json_data.getString("user"))) {
                                    helperMsgChat.insertMessage(json_data.getString("message"),
                                            json_data.getString("user"),
                                            friend,
                                            2,
                                            json_data.getString("type"),
                                            json_data.getString("dtime"),
                                            json_data.getString("image"),
                                            "",
                                            "");
                                } else {
                                    helperMsgChat.insertMessage(json_data.getString("message"),
                                            json_data.getString("user"),
                                            friend,
                                            1,
                                            json_data.getString("type"),
                                            json_data.getString("dtime"),
                                            json_data.getString("image"),
                                            "",
                                            "");
                                }
                            }

                        } catch (JSONException e) {
                            // After a JSON error the counts and notification logic still run on
                            // whatever rows remain.
                            e.printStackTrace();
                        }

                        // With Count 5, a server list of 6 or 5 rows gives newCount ≥ Count and a
                        // notification, while 4 rows does not. If parsing failed right after the
                        // delete, newCount is 0.
                        int newCount = helperMsgChat.getMessagesCount(friend);
                        Log.d(TAG, "rows newCount = " + newCount);

                        //создаем ПУШ сообщение, или отправляем в предыдущий активити
                        if(message.startsWith("3123")) {
                            //Запоминаем, что пришло новое сообщение от друга
                            storeNew_chat("1");

                            // Equality also notifies, so an unchanged count still raises the
                            // notification.
                            if(newCount >= Count) {
                                //создаем нотификацию нового сообщения
                                onStartJob7(user_friend, clientMsg);
                            }
                        }
                        // Closed only after both counts and the notification step.
                        helperMsgChat.close();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            /** Передаем заголовок */
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new Hashtable<String, String>();
                params.put("Authorization", setting);
                return params;
            }
            /** Передаем параметры */
            @Override
            protected Map<String, String> getParams() {
                // user_friend is the value captured when the intent was handled.
                Map<String,String> params = new Hashtable<String, String>();
                params.put("token", regId);
                params.put("user", user);
                params.put("user_friend", user_friend);
                Log.d(TAG, "Запрашиваемые параметры: user=" + user + ", user_friend=" + user_friend);
                return params;
            }
        };
        RequestQueue requestQueue = SharedRequestQueue.get(this);
        requestQueue.add(stringRequest);
    }

    /**
     * topic is the friend's number used for the contact lookup, and msg becomes the notification
     * text. It broadcasts "pushNotificationChat" inside the app first, then posts the
     * notification. It returns false on every path.
     */
    public boolean onStartJob7(@NonNull String topic, @NonNull String msg) {
        String user_name = getContactDisplayNameByNumber(topic);

        Intent pushNotification = new Intent("pushNotificationChat");
        pushNotification.putExtra("message", "new_chat_friend");
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

        // Same raw sound as the channel; on Android 8 and later, the channel's sound takes
        // precedence over the builder's.
        Uri soundUri = Uri.parse("android.resource://"
                + getApplicationContext().getPackageName() + "/" + R.raw.chat);

        // Must run before notify: it is the only place that assigns mNotifyManager.
        createNotificationChannelChat();
        // Request code 7 with FLAG_UPDATE_CURRENT reuses and updates the same PendingIntent on
        // every call.
        PendingIntent contentPendingIntent1 = PendingIntent.getActivity
                (this, 7, new Intent(this, MainActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, PRIMARY_CHANNEL_ID_CHAT)
                .setContentTitle(user_name)
                .setContentText(msg)
                .setContentIntent(contentPendingIntent1)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.avatar))
                .setSmallIcon(R.drawable.ic_push)
                .setColor(Color.WHITE)
                .setShowWhen(true)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)// автоматически закрыть уведомление после нажатия на него
                .setSound(soundUri);

        // The fixed id 7 makes each new chat notification replace the previous one.
        mNotifyManager.notify(7, builder.build());
        return false;
    }

    /**
     * Null until createNotificationChannelChat runs.
     */
    NotificationManager mNotifyManager;
    /**
     * Android keeps a channel's sound and importance from its first creation, so later changes to
     * these settings do not apply to an existing channel.
     */
    private static final String PRIMARY_CHANNEL_ID_CHAT =
            "primary_notification_channel_chat";

    public void createNotificationChannelChat() {
        Uri soundUri = Uri.parse("android.resource://"
                + getApplicationContext().getPackageName() + "/" + R.raw.chat);
        AudioAttributes audioAttributes = new AudioAttributes.Builder().
                setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).
                setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build();

        mNotifyManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Define notification channel
        NotificationChannel notificationChannel = new NotificationChannel
                (PRIMARY_CHANNEL_ID_CHAT,
                        getString(R.string.job_service_notification),
                        NotificationManager.IMPORTANCE_HIGH);

        // Configure the notification channel.
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(true);
        notificationChannel.setDescription(getString(R.string.notification_channel_description));
        notificationChannel.setShowBadge(false);
        notificationChannel.setSound(soundUri, audioAttributes);
        // Re-creating an existing channel id leaves its user-visible behaviour as first created,
        // so calling this on every notification is harmless.
        mNotifyManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Range is suppressed because getColumnIndex may return -1 for an unknown column. Without
     * READ_CONTACTS, the query throws SecurityException.
     */
    @SuppressLint("Range")
    public String getContactDisplayNameByNumber(String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        // Returned when the cursor is null or has no rows.
        String name = "?";

        ContentResolver contentResolver = getContentResolver();
        Cursor contactLookup = contentResolver.query(uri, new String[] {BaseColumns._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);

        try
        {
            // Only the first matching contact's name is used.
            if (contactLookup != null && contactLookup.getCount() > 0) {
                contactLookup.moveToNext();
                name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            }
        } finally {
            if (contactLookup != null) {
                contactLookup.close();
            }
        }
        return name;
    }

    //Преобразуем код символа в строку
    public String getEmojiByUnicode(int unicode)
    {
        // Code points above 0xFFFF, such as the 0x1F514 held in unicode, become a two-char
        // surrogate pair; an invalid code point throws IllegalArgumentException.
        return new String(Character.toChars(unicode));
    }

    /**
     * Writes the "new_chat" key in the same "ah_firebase" file that onCreate reads.
     */
    private void storeNew_chat(String new_chat) {
        SharedPreferences mNewChat;

        mNewChat = this.getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNewChat.edit();

        editor.putString("new_chat", new_chat);
        Log.e(TAG, "new_chat: " + new_chat);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }
}
