/*
 * Handles an incoming intent in two chained POST requests that refresh local SQLite copies of the
 * user's assignments and of one call's assignment chat, then may raise a system notification.
 * onCreate loads the auth string, own phone, name and both URLs from the "ah_firebase"
 * preferences. onHandleIntent copies the "message", "user_friend", "id_call" and "id_support_db"
 * extras into fields and starts getAssignment. When the assignment request completes, with or
 * without success, getMessageAssignment runs next. Its response replaces the chat table, and if
 * the message extra starts with "new_assignment" or "new_update_assignment", flags are written to
 * preferences and onStartJob2 posts the notification.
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
import ru.lormera.sos112ru.wrtc.datadase.AdapterDatabaseHelperEvent;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseAdapterMessagesAssignment;
import ru.lormera.sos112ru.wrtc.SharedRequestQueue;

public class AssignmentService extends IntentService {
    private static final String TAG = "AssignmentService";
    /**
     * Static, so both URLs are shared by all instances and overwritten from preferences on each
     * onCreate.
     */
    private static String URL_GET_ASSIGNMENT= "";
    private static String URL_GET_MESSAGE="";
    /**
     * Sent unchanged as the Authorization header of both requests.
     */
    private String setting="";
    private String user="";
    private String user_name="";
    private String regId = "";
    /**
     * Overwritten by each handled intent; the requests themselves use the final copies passed to
     * the private overloads, not these fields.
     */
    private String id_call = "";
    private String message = "";
    private String user_friend = "";
    private String id_support_db = "";
    private String code = "";
    /**
     * A code point above 0xFFFF, so getEmojiByUnicode turns it into a two-char surrogate pair
     * rather than a single char.
     */
    private int unicode = 0x1F514;
    private SQLiteDatabase dbAssignment;
    private AdapterDatabaseHelperEvent helperAssignment;
    private SQLiteDatabase dbMsgAssignment;
    private DatabaseAdapterMessagesAssignment helperMsgAssignment;
    /**
     * Null until createNotificationChannelChat runs; onStartJob2 calls that method before notify
     * for this reason.
     */
    NotificationManager mNotifyManager;
    private static final String PRIMARY_CHANNEL_ID_CHAT = "primary_notification_channel_chat";

    public AssignmentService() {
        super("AssignmentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //Получение ключа авторизации из ресурсов
        setting= getResources().getString(R.string.setting);
        regId = getApplicationContext().getSharedPreferences("ah_firebase",
                Context.MODE_PRIVATE).getString("regId", null);
        Log.e(TAG, "Android reg id: " + regId);

        user = getApplicationContext().getSharedPreferences("ah_firebase",
                        Context.MODE_PRIVATE)
                .getString("phone", "");
        Log.d(TAG,"Мой номер телефона: " + user);

        user_name = getApplicationContext().getSharedPreferences("ah_firebase",
                        Context.MODE_PRIVATE)
                .getString("name", "");
        Log.d(TAG,"user_name: " + user_name);

        //Получение URL из SharedPreferences
        URL_GET_ASSIGNMENT = getApplicationContext().getSharedPreferences("ah_firebase",
                        Context.MODE_PRIVATE)
                .getString("tab_assignment", "");
        Log.d(TAG,"URL_GET_ASSIGNMENT: " + URL_GET_ASSIGNMENT);

        //Получение URL из SharedPreferences
        URL_GET_MESSAGE = getApplicationContext().getSharedPreferences("ah_firebase",
                        Context.MODE_PRIVATE)
                .getString("support_additinfo", "");
        Log.d(TAG,"URL_GET_MESSAGE: " + URL_GET_MESSAGE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service can only be started with an intent; binding always throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * A null intent does nothing. A non-null one must carry a non-null "message" extra, because
     * the chat response handler calls message.startsWith.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            //Получить данные из Intent
            message = intent.getStringExtra("message");
            Log.d(TAG,"message: " + message);
            //Получить данные из Intent
            user_friend = intent.getStringExtra("user_friend");
            Log.d(TAG,"user_friend: " + user_friend);
            //Получить данные из Intent
            id_call = intent.getStringExtra("id_call");
            Log.d(TAG,"id_call: " + id_call);
            //Получить данные из Intent
            id_support_db = intent.getStringExtra("id_support_db");
            Log.d(TAG,"id_support_db: " + id_support_db);
            //Получаем поручения, затем чат для текущего звонка
            getAssignment();
        }
    }

    public void getAssignment() {
        getAssignment(id_call, user_friend, message);
    }

    /**
     * The parameters are final and shadow the fields, so the anonymous listeners capture this
     * call's values even if another intent later overwrites the fields.
     */
    private void getAssignment(final String id_call, final String user_friend, final String message) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                URL_GET_ASSIGNMENT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Ответ от сервера: " + response);
                String new_assignment = "new";
                String assignment = "assignment";

                // The table suffix keeps only the digits of the own phone; for example, "+7 (900)
                // 123-45-67" gives "Assignment79001234567".
                String friend = "Assignment" + user.replaceAll("[\\D]","");
                Log.d(TAG, "Имя БД = " + friend);

                //Создаём базу данных помощник
                helperAssignment = new AdapterDatabaseHelperEvent(AssignmentService.this);
                //создаем базу данных
                dbAssignment = helperAssignment.getWritableDatabase();
                //создание таблиц при необходимости
                helperAssignment.createDb(dbAssignment, friend);

                // An outer JSONException (bad JSON, no "assignment" array or no "size_assignment")
                // skips the rest of the parsing, but the chat request below still runs.
                try {
                    JSONObject strJS = new JSONObject(new JSONTokener(response));
                    JSONArray jsonArray = strJS.getJSONArray("assignment");
                    //Чистим таблицу
                    int clearCount3 = dbAssignment.delete("DataBase" + friend, null, null);
                    Log.d(TAG, "deleted rows count = " + clearCount3);
                    // Saved as the raw string from the server, without any numeric check.
                    String size_assignment = strJS.getString("size_assignment");
                    //Сохраняем количество поручений
                    storeSizeAssignment(size_assignment);
                    Log.d(TAG,"Сообщение из базы size_assignment: " + size_assignment);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // The inner catch drops only the item that lacks a field, so one bad entry
                        // does not stop the rest of the list.
                        try {

                        JSONObject object = jsonArray.getJSONObject(i);
                        String object_type = object.getString("type");

                        // Only items whose "type" is exactly "assignment" are stored; all other
                        // types are ignored.
                        if (object_type.equals(assignment)) {
                            // A non-empty "new" value marks the row with the symbol, while an
                            // empty one stores the empty string itself as the code.
                            if (!object.getString(new_assignment).isEmpty()) {
                                code = getEmojiByUnicode(unicode);
                            }
                            else code = object.getString(new_assignment);
                            //Записываем полученные данные в базу данных
                            helperAssignment.insertMessage(
                                    object.getString("title"),
                                    object.getString("anons"),
                                    friend,
                                    object.getString("dtime"),
                                    object.getString("staff"),
                                    object.getString("status"),
                                    object.getString("num_doclad"),
                                    object.getString("id_call"),
                                    object.getString("lat"),
                                    object.getString("lon"),
                                    object.getString("phone_object"),
                                    object.getString("id_support_db"),
                                    code,
                                    object.getString("type"),
                                    object.getString("address"),
                                    object.getString("reg_no"),
                                    object.getString("subtitle"),
                                    object.getString("message"),
                                    object.getString("num_event"),
                                    object.getString("phone"),
                                    object.getString("user_friend"),
                                    object.getString("text")
                            );
                        }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The helper is closed before the chat request starts, so that request opens its
                // own helper.
                helperAssignment.close();
                // Called on both the success and error paths, so the chat refresh and notification
                // run even when the assignment list fails to load.
                getMessageAssignment(id_call, user_friend, message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Ошибка запроса поручений: " + error);
                getMessageAssignment(id_call, user_friend, message);
            }
        }) {//Заголовок
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("Authorization",setting);
                return params;
            }
            //Параметры
            @Override
            protected Map<String, String> getParams() {
                // Hashtable rejects null values, so a null own phone would throw here; the
                // onCreate default of an empty string avoids that.
                Map<String, String> params = new Hashtable<String, String>();
                params.put("phone", user);
                Log.d(TAG,"Запрашиваемые параметры: " + params);
                return params;
            }
        };
        SharedRequestQueue.get(this).add(stringRequest);


    }
    public void getMessageAssignment() {
        getMessageAssignment(id_call, user_friend, message);
    }

    /**
     * Fetches the chat for id_call with user_friend as the other party and rebuilds the local
     * "ChatWith"+id_call table from the reply.
     */
    private void getMessageAssignment(final String id_call, final String user_friend, final String message) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                URL_GET_MESSAGE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Ответ от сервера: " + response);
                //Создаём базу данных помощник
                helperMsgAssignment = new DatabaseAdapterMessagesAssignment(AssignmentService.this);
                //создаем базу данных
                dbMsgAssignment = helperMsgAssignment.getWritableDatabase();
                //создание таблиц при необходимости
                helperMsgAssignment.createDb(dbMsgAssignment, id_call);
                //Считываем количество строк в таблице БД
                int Count = helperMsgAssignment.getMessagesCount(id_call);
                Log.d(TAG,"rows Count = " + Count);

                try {
                    JSONObject messageJSON = new JSONObject(response);
                    JSONArray jsonArray = messageJSON.getJSONArray("info");
                    //Чистим таблицу
                    int clearCount = dbMsgAssignment.delete("ChatWith" + id_call, null, null);
                    Log.d(TAG,"deleted rows count = " + clearCount);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        Log.d(TAG,"Сообщение из базы: " + object);

                        // Messages sent from the own phone are stored with user_name and direction
                        // 2; all others get the phone-book name, or "?", and direction 1.
                        if (user.equals(object.getString("user"))) {
                            //Получаем из телефонной книги имя контакта
                            getContactDisplayNameByNumber(object.getString("user"));
                            //Записываем полученные данные в базу данных
                            helperMsgAssignment.insertMessage(object.getString("message"),
                                    user_name,
                                    id_call,
                                    2,
                                    object.getString("type"),
                                    object.getString("dtime"),
                                    object.getString("image"),
                                    "",
                                    "");

                            Log.d(TAG,"Запись в БД чата: " + id_call);
                        }
                        else {
                            //Получаем из телефонной книги имя контакта
                            String name_friend = getContactDisplayNameByNumber(object.getString("user"));
                            //Записываем полученные данные в базу данных
                            helperMsgAssignment.insertMessage(object.getString("message"),
                                    name_friend,
                                    id_call,
                                    1,
                                    object.getString("type"),
                                    object.getString("dtime"),
                                    object.getString("image"),
                                    "",
                                    "");

                            Log.d(TAG, "Запись в БД чата: " + id_call);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //Считываем количество строк в таблице БД
                int newCount = helperMsgAssignment.getMessagesCount(id_call);
                Log.d(TAG, "rows newCount = " + newCount);
                helperMsgAssignment.close();

                // The two prefixes differ after "new_", so at most one of these blocks runs for a
                // given message; other messages update nothing and do not notify.
                if (message.startsWith("new_assignment")) {
                    //Сохраняем в SharedPreferences new_assignment = 1
                    storeNew_assignment("1");
                    //Сохраняем в SharedPreferences update_assignment = ""
                    storeUpdate_assignment("");
                    Log.d(TAG, "Поручение: ");

                    // No notification is raised if the server returned fewer messages than were
                    // stored before.
                    if (newCount >= Count) onStartJob2(user_friend, message);
                }
                if (message.startsWith("new_update_assignment")) {
                    //Сохраняем в SharedPreferences new_assignment_update = 1
                    storeNew_assignment_update("1");
                    //Сохраняем в SharedPreferences update_assignment = ""
                    storeUpdate_assignment("");
                    Log.d(TAG, "Новое поручение: ");

                    if (newCount >= Count) onStartJob2(user_friend, message);
                }

            }
        }, new Response.ErrorListener() {
            // A failed chat request is ignored silently: no flags are written and no notification
            // is shown.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {//Заголовок
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("Authorization",setting);
                return params;
            }
            //Параметры
            @Override
            protected Map<String, String> getParams() {
                // Hashtable throws on null values, so the id_call and user_friend extras must be
                // present for this request to be built.
                Map<String, String> params = new Hashtable<String, String>();
                params.put("id_call", id_call);
                //Отправляем телефонный номер человека с которым идёт беседа
                params.put("user", user_friend);
                params.put("type", "show");
                params.put("table", "assignment");
                Log.d(TAG,"Запрашиваемые параметры: " + params);
                return params;
            }
        };
        SharedRequestQueue.get(this).add(stringRequest);

    }

    /**
     * First tells local listeners of "pushNotificationAssignment" about the new chat assignment,
     * then shows a high-priority notification titled with topic's contact name. Always returns
     * false.
     */
    public boolean onStartJob2(@NonNull String topic, @NonNull String msg) {
        Intent pushNotification = new Intent("pushNotificationAssignment");
        pushNotification.putExtra("message", "new_chat_assignment");
        LocalBroadcastManager.getInstance(this).
                sendBroadcast(pushNotification);
        Log.d(TAG, "Уведомление Поручение");
        // Returns "?" when topic has no match in the phone book.
        String user_name = getContactDisplayNameByNumber(topic);
        Uri notification = Uri.parse("android.resource://"+getApplicationContext().getPackageName()+"/"+R.raw.notifications);
        // Must run before notify because it assigns mNotifyManager. Re-registering an existing
        // channel ID does not change its sound or importance.
        createNotificationChannelChat();
        Intent intent = new Intent(this, MainActivity.class);
        // The fixed request code 2 with FLAG_UPDATE_CURRENT reuses one PendingIntent that opens
        // MainActivity.
        PendingIntent contentPendingIntent = PendingIntent.getActivity
                (this, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat
                .Builder(this, PRIMARY_CHANNEL_ID_CHAT)
                .setContentTitle(user_name)
                .setContentText("Поручение")
                .setContentIntent(contentPendingIntent)
                .setLargeIcon(BitmapFactory
                        .decodeResource(this.getResources(), R.drawable.sos112ru))
                .setSmallIcon(R.drawable.ic_push)
                .setColor(Color.WHITE)
                .setShowWhen(true)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setSound(notification);
        // Fixed notification ID 2, so each new assignment notification replaces the previous one
        // rather than stacking.
        mNotifyManager.notify(2, builder.build());

        return false;
    }

    /**
     * Builds the high-importance channel with lights, vibration, no badge and the app's raw
     * notifications sound, and fetches the NotificationManager into the field.
     */
    public void createNotificationChannelChat() {
        Uri notification = Uri.parse("android.resource://"+getApplicationContext().getPackageName()+"/"+R.raw.notifications);
        AudioAttributes att = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .build();
        mNotifyManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Create a notification channel
        NotificationChannel notificationChannel = new NotificationChannel(PRIMARY_CHANNEL_ID_CHAT,
                getString(R.string.job_service_notification), NotificationManager
                .IMPORTANCE_HIGH);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(true);
        notificationChannel.setDescription(getString(R.string
                .notification_channel_description));
        notificationChannel.setShowBadge(false);
        notificationChannel.setSound(notification, att);
        mNotifyManager.createNotificationChannel(notificationChannel);
    }

    //Получаем из телефонной книги имя контакта по номеру телефона
    @SuppressLint("Range")
    public String getContactDisplayNameByNumber(String number) {
        // Uri.encode escapes characters such as "+" so the number can sit in the PhoneLookup
        // filter path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        // Default returned when the cursor is null or has no rows.
        String name = "?";

        ContentResolver contentResolver = getContentResolver();
        Cursor contactLookup = contentResolver.query(uri, new String[] {
                        BaseColumns._ID,
                        ContactsContract.PhoneLookup.DISPLAY_NAME },
                null,
                null,
                null);

        try {
            // Only the first matching contact's display name is used when several share the
            // number.
            if (contactLookup != null && contactLookup.getCount() > 0) {
                contactLookup.moveToNext();
                name = contactLookup.getString(contactLookup
                        .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
        } finally {
            // The finally block closes the cursor even if reading the column throws.
            if (contactLookup != null) {
                contactLookup.close();
            }
        }
        return name;
    }

    //Преобразовываем код иконки в значек
    public String getEmojiByUnicode(int unicode) {
        // Character.toChars handles code points above 0xFFFF by returning a surrogate pair.
        return new String(Character.toChars(unicode));
    }

    //Сохранение признака нового поручения в SharedPreferences
    private void storeNew_assignment(String message) {
        // Each of these store methods writes one string key to "ah_firebase" through apply, which
        // saves asynchronously and reports no failure.
        SharedPreferences mNewAssignment=getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNewAssignment.edit();
        editor.putString("new_assignment", message);
        Log.e(TAG, "new_assignment: " + message);
        editor.apply();
    }
    //Сохранение признака обновлённого поручения в SharedPreferences
    private void storeNew_assignment_update(String message) {
        SharedPreferences mNewAssignmentUpdate=getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNewAssignmentUpdate.edit();
        editor.putString("new_assignment_update", message);
        Log.e(TAG, "new_assignment_update: " + message);
        editor.apply();
    }

    private void storeUpdate_assignment(String message) {
        SharedPreferences mUpdateAssignment=getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mUpdateAssignment.edit();
        editor.putString("update_assignment", message);
        Log.e(TAG, "update_assignment: " + message);
        editor.apply();
    }

    /**
     * Stores the server's assignment count as it arrived in the assignment reply.
     */
    private void storeSizeAssignment(String size_object) {
        SharedPreferences mSizeAssignment=getApplicationContext().getApplicationContext()
                .getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSizeAssignment.edit();
        editor.putString("size_assignment", size_object);
        Log.e(TAG, "size_assignment: " + size_object);
        editor.apply();
    }
}
