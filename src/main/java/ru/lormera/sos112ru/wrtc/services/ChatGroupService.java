/*
 * Keeps the local group-chat data in step with a server and alerts the user when a group chat has
 * new content. onCreate reads the Authorization value from resources, and the user's phone number,
 * token and both endpoint URLs from the "ah_firebase" preferences. For each intent, onHandleIntent
 * copies its extras into fields and calls getChatGroup, which queues a Volley POST. The response
 * handler rewrites the "groups" table inside one transaction, restores the snapshotted extras and
 * calls getMessageChatGroup, which posts a second request and refills the "ChatWith"+code table.
 * For new or updated group-chat messages it then sets a preference flag and calls onStartJob7 to
 * broadcast locally and post a notification. Both requests complete asynchronously on the shared
 * queue, so onHandleIntent returns before either response arrives.
 */
package ru.lormera.sos112ru.wrtc.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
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
import ru.lormera.sos112ru.wrtc.datadase.DatabaseAdapterMessagesChatGroups;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseHelperGroups;
import ru.lormera.sos112ru.wrtc.SharedRequestQueue;

public class ChatGroupService extends IntentService {
    private static final String TAG = "ChatGroupService";
    /*GROUP CHAT ADDRESSES*/
    private static String GET_GROUP_CHAT = "";
    /**
     * Endpoint for the user's group list, used by getChatGroup; loaded the same way as
     * GET_GROUP_CHAT.
     */
    private static String TAB_GROUP_CHAT = "";
    /*CHANNEL NOTIFICATION*/
    private static final String PRIMARY_CHANNEL_ID_CHAT = "primary_notification_channel_chat";
    /**
     * Assigned only in createNotificationChannelChat, so onStartJob7 calls that method before it
     * uses this manager to notify.
     */
    NotificationManager mNotifyManager;
    /**
     * Authorization header value taken from R.string.setting in onCreate and sent with both
     * requests.
     */
    private String setting = "";
    /**
     * Device user's phone number: sent as "user" with the group list request and compared with
     * each message's "user" to choose its direction flag.
     */
    private String user = "";
    /**
     * These per-intent fields are overwritten by every onHandleIntent call, so the request methods
     * copy them into finals before queueing.
     */
    private String clientMsg = "";
    private String user_friend = "";
    private String message = "";
    /**
     * Read from preferences in onCreate, then replaced by the intent's "regId" extra, which is
     * null when that extra is missing.
     */
    private String regId = "";
    /**
     * Code point that getEmojiByUnicode turns into text; it is stored as newMsg for groups that
     * report unread messages.
     */
    private int unicode = 0x1F514;
    private DatabaseHelperGroups helperChatGroups;
    private SQLiteDatabase dbChatGroups;
    private DatabaseAdapterMessagesChatGroups helperMsgChatGroups;
    private SQLiteDatabase dbMsgChatGroups;
    /**
     * Value written to the newMsg column, recomputed for each group in the loop.
     */
    private String newMessages;
    private String code_group;
    private String user_group;

    public ChatGroupService() {
        super("ChatGroupService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setting = getResources().getString(R.string.setting);
        // Preference reads here default to "" except regId, whose default is null.
        SharedPreferences mSharedPreferences = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        regId = mSharedPreferences.getString("regId", null);
        Log.e(TAG, "Android reg id: " + regId);
        user = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("phone", "");
        Log.d(TAG, "Мой номер телефона: " + user);
        GET_GROUP_CHAT = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("get_group_chat", "");
        Log.d(TAG, "get_group_chat: " + GET_GROUP_CHAT);
        TAB_GROUP_CHAT = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("tab_group_chat", "");
        Log.d(TAG, "tab_group_chat: " + TAB_GROUP_CHAT);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so the service can only be used through started intents.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent is ignored and no requests are made.
        if (intent != null) {
            // The group-list response handler locks this same object while restoring fields, so
            // writing extras here and restoring them there cannot interleave.
            synchronized (this) {
            message = intent.getStringExtra("message");
            Log.d(TAG, "message: " + message);
            user_friend = intent.getStringExtra("user_friend");
            Log.d(TAG, "user_friend: " + user_friend);
            clientMsg = intent.getStringExtra("clientMsg");
            Log.d(TAG, "clientMsg: " + clientMsg);
            code_group = intent.getStringExtra("code_group");
            Log.d(TAG, "code_group: " + code_group);
            user_group = intent.getStringExtra("user_group");
            Log.d(TAG, "user_group: " + user_group);
            regId = intent.getStringExtra("regId");
            Log.d(TAG, "regId: " + regId);

            // Only queues the request; the rest of the work runs later in Volley callbacks.
            getChatGroup();
            }
        }
    }

    /**
     * Fetches the group list, then chains to getMessageChatGroup. The fields are snapshotted into
     * finals because the response arrives after onHandleIntent returns, when another intent may
     * already have overwritten the fields.
     */
    public void getChatGroup() {
        final String msgGroup = message;
        final String friendGroup = user_friend;
        final String clientGroup = clientMsg;
        final String codeGroup = code_group;
        final String userGroup = user_group;
        final String tokenGroup = regId;
        // Создаем строковый запрос
        StringRequest stringRequest = new StringRequest(Request.Method.POST, TAB_GROUP_CHAT, new Response.Listener<String>() {
            // Указываем слушатель ответа и тип ответа
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Ответ от сервера: " + response);
                // A new helper is opened for each response and closed in the finally block below.
                helperChatGroups = new DatabaseHelperGroups(getApplicationContext());
                dbChatGroups = helperChatGroups.getWritableDatabase();
                //Очистим бд при каждом обновлении
                dbChatGroups.beginTransaction();
                int clearCount = dbChatGroups.delete("groups", null, null);
                Log.d(TAG, "deleted rows count = " + clearCount);

                // создаем и заполняем объект, содержимое ответа
                try {
                    JSONObject strJS
                            = new JSONObject(new JSONTokener(response));
                    // Expects a top-level object with a "groups" array; a missing key throws and
                    // triggers the rollback.
                    JSONArray jsonArray = strJS.getJSONArray("groups");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        Log.d(TAG, "Сообщение из базы groups: " + object);

                        // getString throws when any of these keys is absent, so one incomplete
                        // group aborts the whole refresh.
                        String name = object.getString("name_group");
                        Log.d(TAG, "Сообщение из базы name: " + name);
                        String code = object.getString("code_group");
                        Log.d(TAG, "Сообщение из базы code: " + code);
                        String phone = object.getString("user_group");
                        Log.d(TAG, "Сообщение из базы phone: " + phone);
                        String dtime = object.getString("dtime");
                        Log.d(TAG, "Сообщение из базы dtime: " + dtime);
                        String new_msg = object.getString("newMessages");
                        Log.d(TAG, "Сообщение из базы new_msg: " + new_msg);
                        String last_message = object.getString("last_message");
                        Log.d(TAG, "Сообщение из базы last_message: " + last_message);

                        //Смайл в виде текста
                        if (!new_msg.isEmpty()) {
                            newMessages = getEmojiByUnicode(unicode);
                            Log.d(TAG, "newMessages: " + newMessages);
                        } else {
                            newMessages = object.getString("newMessages");
                            Log.d(TAG, "newMessages: " + newMessages);
                        }

                        // new value for one column
                        ContentValues cv = new ContentValues();
                        cv.put("name", name);
                        cv.put("code", code);
                        cv.put("phone", phone);
                        cv.put("dtime", dtime);
                        cv.put("newMsg", newMessages);
                        cv.put("lastMsg", last_message);

                        // The row id returned by insert is not checked, so a failed insert does
                        // not stop the loop.
                        dbChatGroups.insert("groups", null, cv);
                        Log.d(TAG, "Запись в БД: ");

                    }
                    dbChatGroups.setTransactionSuccessful();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    dbChatGroups.endTransaction();
                    helperChatGroups.close();
                }
                //после получения списка групп получаем сообщения группы
                synchronized (ChatGroupService.this) {
                    message = msgGroup;
                    user_friend = friendGroup;
                    clientMsg = clientGroup;
                    code_group = codeGroup;
                    user_group = userGroup;
                    regId = tokenGroup;
                    getMessageChatGroup();
                }
            }
        }, new Response.ErrorListener() {
            // Указываем слушатель возможной ошибки
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request the message fetch is never started.
                Log.e(TAG, "Ошибка запроса групп: ", error);
            }
        }) {
            // Если нам требуется дополнительные заголовки
            // или специфическии нам нужен перенос метод String request
            // и переопределяем нужные нам методы
            @Override
            public Map<String, String> getHeaders() {
                // Создаем временную переменную для заголовков запроса
                Map<String, String> params = new Hashtable<String, String>();
                // Добавляем заголовок авторизации
                params.put("Authorization", setting);

                return params;
            }

            // Теперь переопределяем метод getParams, в котором записываем нужные нам параметры
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                // Hashtable rejects null values, so tokenGroup and user must be non-null when
                // Volley builds the request body.
                params.put("token", tokenGroup);
                params.put("user", user);
                Log.d(TAG, "Запрашиваемые параметры: " + params);  //Распечатываем пакеты в логе
                return params;
            }
        };

        // Добавляем запрос в очередь исполнения
        SharedRequestQueue.get(getApplicationContext()).add(stringRequest);
    }

    /**
     * Downloads all messages of the group codeChat and replaces its local table. If the intent
     * marked a new or updated group chat, it then triggers the notification. It snapshots fields
     * for the same reason as getChatGroup.
     */
    public void getMessageChatGroup() {
        final String msgChat = message;
        final String friendChat = user_friend;
        final String clientChat = clientMsg;
        final String codeChat = code_group;
        final String userChat = user_group;
        // Создаем строковый запрос
        StringRequest stringRequest = new StringRequest(Request.Method.POST, GET_GROUP_CHAT, new Response.Listener<String>() {
            // Указываем слушатель ответа и тип ответа
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Ответ от сервера: " + response);

                helperMsgChatGroups = new DatabaseAdapterMessagesChatGroups(ChatGroupService.this);
                dbMsgChatGroups = helperMsgChatGroups.getWritableDatabase();
                helperMsgChatGroups.createDb(dbMsgChatGroups, codeChat);
                // The count is taken before clearing, so it can be compared with the count after
                // the refill.
                int Count = helperMsgChatGroups.getMessagesCount(codeChat);
                Log.d(TAG, "rows Count = " + Count);
                //Очистим бд при каждом обновлении
                int clearCount = dbMsgChatGroups.delete("ChatWith" + codeChat, null, null);
                Log.d(TAG, "deleted rows count = " + clearCount);

                // создаем и заполняем объект, содержимое ответа
                try {
                    JSONObject strJS
                            = new JSONObject(response);
                    JSONArray jsonArray = strJS.getJSONArray("messages");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // Messages whose "user" equals this device's number get direction 2, all
                        // others get 1; the two trailing arguments are always empty strings.
                        if (user.equals(object.getString("user"))) {
                            helperMsgChatGroups.insertMessage(object.getString("message"), object.getString("user"), codeChat, 2, object.getString("type"), object.getString("dtime"), object.getString("image"), "", "");
                        } else {
                            helperMsgChatGroups.insertMessage(object.getString("message"), object.getString("user"), codeChat, 1, object.getString("type"), object.getString("dtime"), object.getString("image"), "", "");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Counted after the refill; the helper is closed right after.
                int newCount = helperMsgChatGroups.getMessagesCount(codeChat);
                Log.d(TAG, "rows newCount = " + newCount);
                helperMsgChatGroups.close();

                // Only the "new_group_chat" and "new_update_group_chat" intents can notify. For
                // example, with Count 5: a refill of 5 or 6 rows notifies, and a refill of 4 does
                // not.
                if (msgChat.equals("new_group_chat") || msgChat.equals("new_update_group_chat")) {
                    if (newCount >= Count) {
                        storeNew_group_chat("1");
                        // The friend number becomes the contact-name title, and clientMsg becomes
                        // the notification text.
                        onStartJob7(friendChat, clientChat);
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Указываем слушатель возможной ошибки
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Ошибка запроса сообщений группы: ", error);
            }
        }) {
            // Если нам требуется дополнительные заголовки
            // или специфическии нам нужен перенос метод String request
            // и переопределяем нужные нам методы
            @Override
            public Map<String, String> getHeaders() {
                // Создаем временную переменную для заголовков запроса
                Map<String, String> params = new Hashtable<String, String>();
                // Добавляем заголовок авторизации
                params.put("Authorization", setting);

                return params;
            }

            // Теперь переопределяем метод getParams, в котором записываем нужные нам параметры
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                // Unlike getChatGroup, this request sends the group owner and code instead of the
                // token.
                params.put("user_group", userChat);
                params.put("code_group", codeChat);
                Log.d(TAG, "Запрашиваемые параметры: " + params);  //Распечатываем пакеты в логе
                return params;
            }
        };

        // Добавляем запрос в очередь исполнения
        SharedRequestQueue.get(getApplicationContext()).add(stringRequest);
    }

    /**
     * Broadcasts "new_chat_group" locally so in-app receivers can refresh, then posts notification
     * 7 titled with the contact name for topic. It always returns false.
     */
    public boolean onStartJob7(@NonNull String topic, @NonNull String msg) {
        final String title = getContactDisplayNameByNumber(topic);

        Intent pushNotification = new Intent("pushNotificationChatGroup");
        pushNotification.putExtra("message", "new_chat_group");
        LocalBroadcastManager.getInstance(ChatGroupService.this).sendBroadcast(pushNotification);


        // Built from the package name and a numeric resource id; the same URI is set on the
        // channel below.
        Uri soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131951616");
        //создаём канал  (номер канала) нотификации
        createNotificationChannelChat();

        Intent intent = new Intent(this, MainActivity.class);

        // Создать PendingIntent для MainActivity.
        final PendingIntent contentPendingIntent1 = PendingIntent.getActivity(
                this, 7/*notification_id*/, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder1 = new NotificationCompat.Builder(this, PRIMARY_CHANNEL_ID_CHAT)
                .setContentTitle(title)
                .setContentText(msg)
                .setContentIntent(contentPendingIntent1)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.avatar))
                .setSmallIcon(R.drawable.ic_push)
                .setColor(Color.WHITE)
                .setShowWhen(true)
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setSound(soundUri);

        // The fixed id 7 makes each new group-chat notification replace the previous one instead
        // of stacking.
        mNotifyManager.notify(7, builder1.build());
        return false;
    }

    /**
     * Creates or re-registers the high-importance channel before every notification and sets
     * mNotifyManager. NotificationChannel needs API 26 or later. Once the channel exists,
     * re-creating it with the same ID leaves the user-visible settings such as sound and
     * importance as first created.
     */
    public void createNotificationChannelChat() {
        Uri soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131951616");
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .build();
        mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel(PRIMARY_CHANNEL_ID_CHAT,
                getString(R.string.job_service_notification),
                NotificationManager.IMPORTANCE_HIGH);

        // Настроить параметры начального значения канала уведомлений
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(true);
        notificationChannel.setDescription(getString(R.string.notification_channel_description));
        notificationChannel.setShowBadge(false);
        notificationChannel.setSound(soundUri, audioAttributes);
        mNotifyManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Получение имени контакта по номеру из телефонной книги
     */
    @SuppressLint("Range")
    public String getContactDisplayNameByNumber(String number) {
        // Uri.encode escapes characters such as "+" so the number fits into the PhoneLookup filter
        // path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        // Returned unchanged when the cursor is null or has no rows.
        String name = "?";
        ContentResolver contentResolver = getContentResolver();
        Cursor contactLookup = contentResolver.query(uri, new String[]{BaseColumns._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

        try {
            if (contactLookup != null && contactLookup.getCount() > 0) {
                // Only the first matching contact is used when several share the number.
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

    // конвертирование unicode в emoji
    public String getEmojiByUnicode(int unicode) {
        // Character.toChars returns a surrogate pair for code points above 0xFFFF, so 0x1F514
        // yields a two-char string.
        return new String(Character.toChars(unicode));
    }


    /**
     * Writes the flag under "new_group_chat" in the same preferences file. apply() commits
     * asynchronously, so an immediate read elsewhere in-process still sees the new value.
     */
    private void storeNew_group_chat(String new_group_chat) {
        SharedPreferences mNewChatGroup = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNewChatGroup.edit();
        editor.putString("new_group_chat", new_group_chat);
        Log.e(TAG, "new_group_chat: " + new_group_chat);
        editor.apply();
    }
}
