/*
 * Fetches a user's operational notifications and the chat of one call from two server URLs,
 * mirrors both into local SQLite tables and may post a high-priority notification. Each intent's
 * extras go into fields, onHandleIntent queues the first POST, and that request's success callback
 * restores the copied values and queues the second POST, so the chat request always follows a
 * successful notifications request. Each response replaces its whole table: existing rows are
 * deleted and the parsed array is inserted again. The second callback compares row counts from
 * before and after the refill and, for two message prefixes, writes flags to the "ah_firebase"
 * preferences and shows the notification.
 */
package ru.lormera.sos112ru.wrtc.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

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
import ru.lormera.sos112ru.wrtc.datadase.DatabaseAdapterMessagesOperational;
import ru.lormera.sos112ru.wrtc.SharedRequestQueue;

public class OperationalService extends IntentService {
    /**
     * Both URLs are static, so each onCreate overwrites them for every instance; they stay ""
     * until onCreate has run or when the preference key is absent.
     */
    private static String URL_GET_OPER="";
    private static String URL_GET_MESSAGE="";
    private static final String TAG = "OperationalService";

    private SQLiteDatabase dbOperational;
    private AdapterDatabaseHelperEvent helperOperational;

    private static final String PRIMARY_CHANNEL_ID_CHAT = "primary_notification_channel_chat";

    private SQLiteDatabase dbMsgOperational;
    private DatabaseAdapterMessagesOperational helperMsgOperational;

    /**
     * Sent unchanged as the Authorization header of both requests; read once from resources in
     * onCreate.
     */
    private String setting = "";

    /**
     * Extras of the latest intent, overwritten by each new one; a request reads them only once,
     * when it copies them into finals before being queued.
     */
    private String user = "", id_call="", id_support_db = "", message = "", code = "";
    /**
     * Code point passed to getEmojiByUnicode; it is above 0xFFFF, so the resulting String is a
     * two-char surrogate pair.
     */
    private int unicode = 128276;

    /**
     * Assigned only in createNotificationChannelChat, which onStartJob11 calls before notify.
     */
    NotificationManager mNotifyManager;


    public OperationalService() {
        super("OperationalService");
    }

    @Override
    public void onCreate() {
        // These values are read once per service creation, before any intent is handled; the URLs
        // come from the same "ah_firebase" preferences file that the store methods below write to.
        super.onCreate();
        // Получаем настройки.
        setting = getResources().getString(R.string.setting);

        // При авторизации оперативные сообщения
        URL_GET_OPER = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("tab_oper", "");
        Log.d(TAG, "URL_GET_OPER: " + URL_GET_OPER);

        // Получаем сообщения от сервера
        URL_GET_MESSAGE = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("support_additinfo", "");
        Log.d(TAG, "URL_GET_MESSAGE: " + URL_GET_MESSAGE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    protected synchronized void onHandleIntent(@Nullable Intent intent) {
        // A null intent does nothing. The extras are kept in fields, and each request copies them
        // when it is queued, because the Volley callbacks run after this method has returned.
        if (intent != null) {
            // The "user" extra is expected to be non-null, because the first callback calls
            // replaceAll on it and the second calls equals on it.
            message = intent.getStringExtra("message");
            Log.d(TAG, "message: "+message);

            user = intent.getStringExtra("user");
            Log.d(TAG, "user: "+user);
            id_call = intent.getStringExtra("id_call");
            Log.d(TAG, "id_call: "+id_call);
            id_support_db = intent.getStringExtra("id_support_db");
            Log.d(TAG, "id_support_db: "+id_support_db);

            // Only the notifications request is queued here; the chat request is queued from its
            // success callback.
            getOperational();
        }
    }

    /**
     * Posts the phone number to URL_GET_OPER and rebuilds this user's operational table from the
     * "notifications" array. The fields are copied into finals first, because a later intent can
     * overwrite them before the response arrives.
     */
    public void getOperational() {
            final String reqUser = user;
            final String reqCall = id_call;
            final String reqMessage = message;

            StringRequest request = new StringRequest(Request.Method.POST, URL_GET_OPER, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String textType = "",textDate = "";

                    Log.d(TAG, "Ответ от сервера: "+response);

                    // Имя таблицы оперативных сообщений пользователя
                    String friendsName = "Operational"+ reqUser.replaceAll("[\\D]", "");
                    // Stripping every non-digit gives one table per phone number: "+7 (900)
                    // 555-01-02" becomes "Operational79005550102", and the rows live in "DataBase"
                    // plus that name.
                    Log.d(TAG, "Имя БД = "+ friendsName);
                    // A new helper is made for each response, and createDb receives the table
                    // name, so the table exists before the delete below runs.
                    helperOperational = new AdapterDatabaseHelperEvent(OperationalService.this);
                    dbOperational = helperOperational.getWritableDatabase();
                    helperOperational.createDb(dbOperational, friendsName);

                    try {
                        // A malformed body or any missing key throws JSONException and ends
                        // parsing, but the helper is still closed and the chat request is still
                        // made.
                        JSONObject strJS = new JSONObject(new JSONTokener(response));

                        // The array is read before the delete, so a body without "notifications"
                        // leaves the old rows in place.
                        JSONArray jsonArray = strJS.getJSONArray("notifications");

                        // Удаляем все строки в таблице БД
                        int clearCount = dbOperational.delete("DataBase" + friendsName, null, null);
                        Log.d(TAG, "deleted rows count = "+clearCount);

                        // The server's size_oper string is stored before any row is inserted and
                        // is not compared with the number of rows actually inserted.
                        String size_oper = strJS.getString("size_oper");
                        storeSizeOperational(size_oper);
                        Log.d(TAG,"Сообщение из базы size_oper: " + size_oper);

                        // Only entries whose "type" equals "operational" are inserted; all other
                        // types are skipped.
                        for(int i =0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Log.d(TAG,"Сообщение из базы: " + jsonObject);

                            String typeValue = jsonObject.getString("type");

                            textType = "operational";
                            textDate = "new";

                            // Each matching entry must carry every key read below; otherwise
                            // getString throws and none of the remaining entries are inserted.
                            if (typeValue.equals(textType) ) {
                                // When "new" holds any text, the row gets the emoji built from
                                // unicode; when it is empty, code becomes that empty string.
                                if (!jsonObject.getString(textDate).isEmpty()) {
                                    // Устанавливаем эмодзи оповещение
                                    code = getEmojiByUnicode(unicode);
                                } else {
                                    code = jsonObject.getString(textDate);
                                }

                                // Заносим сообщение в БД
                                helperOperational.insertMessage(
                                        jsonObject.getString("title"),
                                        jsonObject.getString("anons"),
                                        friendsName,
                                        jsonObject.getString("dtime"),
                                        jsonObject.getString("staff"),
                                        jsonObject.getString("status"),
                                        jsonObject.getString("num_doclad"),
                                        jsonObject.getString("id_call"),
                                        jsonObject.getString("lat"),
                                        jsonObject.getString("lon"),
                                        jsonObject.getString("phone_object"),
                                        jsonObject.getString("id_support_db"),
                                        code,
                                        jsonObject.getString("type"),
                                        jsonObject.getString("address"),
                                        jsonObject.getString("reg_no"),
                                        jsonObject.getString("subtitle"),
                                        jsonObject.getString("message"),
                                        jsonObject.getString("num_event"),
                                        jsonObject.getString("phone"),
                                        jsonObject.getString("user_friend"),
                                        jsonObject.getString("text")
                                );
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even after a JSON failure, since the catch does not return.
                    helperOperational.close();

                    // Получаем сообщения чата по вызову
                    synchronized (OperationalService.this) {
                        // Writing the copied values back while holding the service lock lets
                        // getMessageOperational, which reads the fields, use this request's user,
                        // call and message even if a newer intent has changed them meanwhile.
                        user = reqUser;
                        id_call = reqCall;
                        message = reqMessage;
                        getMessageOperational();
                    }
                }
            }, new Response.ErrorListener() {
                // On a network or HTTP error nothing is logged and the chat request is not made.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new Hashtable<>();
                    params.put("Authorization", setting);
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new Hashtable<>();
                    // The form body carries only the phone number; the call id goes only to the
                    // second request.
                    params.put("phone", reqUser);
                    Log.d(TAG, "Запрашиваемые параметры: "+params);
                    return params;
                }
            };
            // Queued requests run asynchronously, so the listener above runs after onHandleIntent
            // has returned.
            SharedRequestQueue.get(getApplicationContext()).add(request);

    }

    /**
     * Posts the call id and user to URL_GET_MESSAGE and rebuilds the chat table for that call from
     * the "info" array, then decides whether to notify. Like getOperational, it copies the fields
     * into finals before queuing.
     */
    public void getMessageOperational() {
            final String reqUser = user;
            final String reqCall = id_call;
            final String reqMessage = message;
            final StringRequest request = new StringRequest(Request.Method.POST, URL_GET_MESSAGE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "Ответ от сервера: "+response);

                    helperMsgOperational = new DatabaseAdapterMessagesOperational(OperationalService.this);
                    dbMsgOperational = helperMsgOperational.getWritableDatabase();
                    // The table name depends only on the call id, e.g. "57" gives "ChatWith57", so
                    // every user who loads the same call shares that table.
                    helperMsgOperational.createDb(dbMsgOperational, reqCall);

                    // Количество сообщений до обновления
                    int Count = helperMsgOperational.getMessagesCount(reqCall);
                    Log.d(TAG, "rows Count = "+Count);

                    try {
                        // Unlike the first callback, a JSON failure here returns, so no flag is
                        // written and no notification is shown; a body without "info" leaves the
                        // old rows in place.
                        JSONObject jsonObject1 = new JSONObject(response);
                        JSONArray jsonArray = jsonObject1.getJSONArray("info");

                        // Удаляем все строки таблице БД
                        int clearCount = dbMsgOperational.delete("ChatWith"+reqCall, null, null);
                        Log.d(TAG, "deleted rows count = "+clearCount);

                        for(int i =0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Entries whose "user" matches the requesting user are stored with
                            // direction 2 and all others with 1; the other arguments are the same
                            // in both branches.
                            if (reqUser.equals(jsonObject.getString("user"))) {
                                // пришли те же смс, которые отправляли
                                helperMsgOperational.insertMessage(jsonObject.getString("message"),
                                        jsonObject.getString("username"),
                                        reqCall,
                                        2,
                                        jsonObject.getString("type"),
                                        jsonObject.getString("dtime"),
                                        jsonObject.getString("image"),
                                        "",
                                        "");
                                Log.d(TAG, "Запись в БД чата: "+id_call);
                            } else {
                                // пришли сообщения из чата СЦ 112
                                helperMsgOperational.insertMessage(jsonObject.getString("message"),
                                        jsonObject.getString("username"),
                                        reqCall,
                                        1,
                                        jsonObject.getString("type"),
                                        jsonObject.getString("dtime"),
                                        jsonObject.getString("image"),
                                        "",
                                        "");
                                Log.d(TAG, "Запись в БД чата: "+id_call);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                    // Counting again after the refill: with 5 rows before and 5 after, newCount >=
                    // Count holds and the notification is shown; with 6 before and 4 after, it is
                    // not.
                    int newCount = helperMsgOperational.getMessagesCount(reqCall);
                    Log.d(TAG, "rows newCount = "+newCount);

                    //проверка что не просто смс пришли, а доклад
                    if (reqMessage.startsWith("4123") ){
                        // Это доклад
                        storeNew_sys112("1");
                        // Both branches clear "update_sys" and set a different flag to "1"; a
                        // message matching neither prefix writes nothing and shows nothing.
                        storeUpdate_sys("");
                        Log.d(TAG, "Доклад");
                        if (newCount >= Count) {
                            onStartJob11("", reqMessage);
                        }
                    } else if (reqMessage.startsWith("new_doklad")){
                        // Это обновление
                        storeNew_sys112_update("1");
                        storeUpdate_sys("");
                        Log.d(TAG, "Новый Доклад");
                        if (newCount >= Count) {
                            onStartJob11("", reqMessage);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new Hashtable<>();
                    params.put("Authorization", setting);
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new Hashtable<>();
                    params.put("id_call", reqCall);
                    params.put("id_support_db", "oper");
                    params.put("user", reqUser);
                    params.put("type","show");
                    Log.d(TAG, "Запрашиваемые параметры: "+params);
                    return params;
                }
            };
            SharedRequestQueue.get(getApplicationContext()).add(request);
    }

    /**
     * Builds and posts notification id 11 on the chat channel and opens MainActivity when tapped.
     * The channel is set up on every call, and that step also assigns mNotifyManager, so it must
     * come before notify; reusing id 11 replaces any notification of this service still shown. The
     * result is always false.
     */
    public boolean onStartJob11(@NonNull String topic,@NonNull String msg) {
        // Define a sound URI
        Uri soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131951616");

        // Создаем канал, который требуется для API>=26
        createNotificationChannelChat();

        // Установка PendingIntent, для запуска activity
        Intent notifyIntent = new Intent(this, MainActivity.class);

        // With request code 11 and FLAG_UPDATE_CURRENT, every call reuses one PendingIntent, and
        // FLAG_IMMUTABLE stops other apps that hold it from filling in the intent.
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(this, 11, notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);


        // Составление объекта уведомления
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, PRIMARY_CHANNEL_ID_CHAT)
                .setContentTitle("Сервисный центр ЭВ-112")
                .setContentText("Служба сообщает")
                .setContentIntent(notifyPendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.sos112ru))
                .setSmallIcon(R.drawable.ic_push)
                .setColor(Color.WHITE)//шрифт на иконке, обрамление
                .setShowWhen(true)
                .setOngoing(true)//если true, то он не сможет закрыться.
                .setPriority(1)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setSound(soundUri); // This sets the sound to play;

        // Отправка уведомления
        mNotifyManager.notify(11, builder.build());

        return false;
    }

    /**
     * Builds the high-importance channel with lights, vibration and a custom sound. Once a channel
     * with this id exists, creating it again updates only fields such as its name and description,
     * so later changes to sound or vibration here do not reach existing installs.
     */
    public void createNotificationChannelChat() {

        Uri soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131951616");

        // From Android 8, the channel's sound and attributes decide what is played, not the
        // builder's setSound.
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .build();

        // Определите NotificationManager
        mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Создайте канал сообщений:
        NotificationChannel notificationChannel = new NotificationChannel(PRIMARY_CHANNEL_ID_CHAT,
                getString(R.string.job_service_notification),
                NotificationManager.IMPORTANCE_HIGH);

        // Включить свет
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        // Включить вибрацию
        notificationChannel.enableVibration(true);
        notificationChannel.setDescription(getString(R.string.notification_channel_description));

        // No launcher badge is shown for this channel.
        notificationChannel.setShowBadge(false);

        notificationChannel.setSound(soundUri, audioAttributes);

        mNotifyManager.createNotificationChannel(notificationChannel);
    }

    //----------эмодзи----------------------------
    public String getEmojiByUnicode(int unicode){

        // Character.toChars gives one char for code points up to 0xFFFF and a surrogate pair above
        // that; an invalid code point throws IllegalArgumentException.
        return  new String(Character.toChars(unicode));

    }

    /**
     * Each store method writes one string key to "ah_firebase" with apply(), which updates the
     * in-memory values at once and writes to disk in the background, so readers in this process
     * see the value immediately.
     */
    private void storeNew_sys112(String new_sys112) {
        SharedPreferences mNewSys112 = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = mNewSys112.edit();
        editor.putString("new_sys112", new_sys112);
        Log.e(TAG, "new_sys112: "+new_sys112);
        editor.apply();
    }

    private void storeNew_sys112_update(String new_sys112_update) {
        SharedPreferences mNew_sys112_update = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = mNew_sys112_update.edit();
        editor.putString("new_sys112_update", new_sys112_update);
        editor.apply();
    }

    /**
     * The parameter shadows the message field; only the argument is written.
     */
    private void storeUpdate_sys(String message) {
        SharedPreferences mUpdate_sys = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = mUpdate_sys.edit();
        editor.putString("update_sys", message);
        editor.apply();
    }

    /**
     * Keeps the server's size_oper string unparsed under the key "size_operational".
     */
    private void storeSizeOperational(String size_object) {
        SharedPreferences mSizeObject = getApplicationContext().getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = mSizeObject.edit();
        editor.putString("size_operational", size_object);
        Log.e(TAG, "size_operational: "+size_object);
        editor.apply();
    }

}
