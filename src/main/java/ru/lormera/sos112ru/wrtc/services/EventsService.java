/*
 * Syncs one user's event list and one event's chat messages from two server endpoints into local
 * SQLite tables, then may post a high-priority notification. onHandleIntent copies four intent
 * extras into fields and calls getEvent, which sends a POST. Its response handler replaces the
 * user's event rows and all phone rows, then chains into getMessageEvent. That second POST
 * replaces the chat rows for the call id and, when the message text starts with one of two known
 * prefixes, sets two flags in the "ah_firebase" preferences and shows a notification. Both
 * requests send the setting resource as the Authorization header.
 */
package ru.lormera.sos112ru.wrtc.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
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
import ru.lormera.sos112ru.wrtc.datadase.DatabaseAdapterMessagesEvents;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseHelperPhoneObject;
import ru.lormera.sos112ru.wrtc.SharedRequestQueue;

public class EventsService extends IntentService {
    private static final String TAG = "EventsService";

    /**
     * Static, so every instance shares them; onCreate reloads both from the "ah_firebase"
     * preferences each time the service is created, with "" when the key is absent.
     */
    private static String URL_GET_EVENTS = "";
    private static String URL_GET_MESSAGE = "";
    /**
     * Value of R.string.setting, sent unchanged as the Authorization header of both POST requests.
     */
    private String setting = "";
    private String user = "";
    /**
     * These four fields hold the extras of the intent being handled and are overwritten by the
     * next intent; the request methods take copies as final parameters so an in-flight request
     * keeps its own values.
     */
    private String id_call = "";
    private String id_support_db = "";
    private String message = "";  //      сообщение с сервера
    /**
     * Value stored in the "new" column of each inserted event row; recomputed for every support or
     * alarm notification.
     */
    private String code = "";

    //Chat
    private static final String PRIMARY_CHANNEL_ID_CHAT = "primary_notification_channel_chat";
    /**
     * Assigned only inside createNotificationChannelChat, so onStartJob9 must call that method
     * before it uses this field.
     */
    NotificationManager mNotifyManager;

    private AdapterDatabaseHelperEvent helperEvent;
    private SQLiteDatabase dbEvent;
    private DatabaseAdapterMessagesEvents helperMsgEvent;
    private SQLiteDatabase dbMsgEvent;
    private DatabaseHelperPhoneObject helperPhone;
    private SQLiteDatabase dbPhone;
    /**
     * Code point turned into a one-character string by getEmojiByUnicode and stored as the marker
     * for events whose "new" field is non-empty.
     */
    private int unicode = 0x1F514;

    public EventsService() { super("EventsServic"); }

    @Override
    public void onCreate() {
        super.onCreate();
        // Read once per service creation; getHeaders in both requests reads this field when Volley
        // builds the request.
        setting = getResources().getString(R.string.setting);
        URL_GET_EVENTS = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("tab_events","");
        Log.d(TAG, "URL_GET_EVENTS: " + URL_GET_EVENTS );
        URL_GET_MESSAGE = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("support_additinfo","");
        Log.d(TAG, "URL_GET_MESSAGE: " + URL_GET_MESSAGE );
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent is ignored, so no request is sent.
        if (intent != null) {
            // user is used in the response handler to derive a table name, and Hashtable in
            // getParams rejects null values, so the intent is expected to carry at least the
            // "user" and "message" extras.
            message = intent.getStringExtra("message");
            Log.d(TAG, "message: " + message );
            user = intent.getStringExtra("user");
            Log.d(TAG, "user: " + user );
            id_call = intent.getStringExtra("id_call");
            Log.d(TAG, "id_call: " + id_call );
            id_support_db = intent.getStringExtra("id_support_db");
            Log.d(TAG, "id_support_db: " + id_support_db );
            // Only enqueues the first request and returns; everything else runs later in the
            // Volley callbacks, which deliver on the main thread by default.
            getEvent();
        }
    }

    /**
     * Reuses the field values from the last handled intent.
     */
    public void getEvent() {
        getEvent(user, message, id_call, id_support_db);
    }

    /**
     * Posts the user's phone and, on any response, rebuilds the user's event table and the phone
     * table before always calling getMessageEvent with the same arguments.
     */
    private void getEvent(final String user, final String message, final String id_call, final String id_support_db) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, URL_GET_EVENTS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        final String TAG7 = "Ответ от сервера: " + response;
                        Log.d(TAG, TAG7);
                        // Keeps only the digits of user to name the per-user table, e.g. user "+7
                        // (900) 123-45-67" gives "Event79001234567", and the rows live in table
                        // "DataBase" + that name.
                        String str = "Event" + user.replaceAll("[\\D]","");
                        Log.d(TAG, "Имя БД = " + str);
                        //1. удалить все записи телефонов
                        helperPhone = new DatabaseHelperPhoneObject(getApplicationContext());
                        dbPhone = helperPhone.getWritableDatabase();

                        //если данные с объекта есть в БД удаляем их
                        helperEvent = new AdapterDatabaseHelperEvent(EventsService.this);
                        dbEvent = helperEvent.getWritableDatabase();
                        // createDb runs with the per-user name before any delete or insert below
                        // touches "DataBase" + str.
                        helperEvent.createDb(dbEvent,str);

                        try {
                            // Both "notifications" and "size_events" are read before any delete,
                            // so a body that is not JSON or lacks either key throws here and
                            // leaves the stored rows untouched.
                            JSONObject strJS = new JSONObject(
                                    new JSONTokener(response));
                            JSONArray jsonArray = strJS.getJSONArray("notifications");

                            String size_events = strJS.getString("size_events");    // сообщение с сервера
                            // A null where clause deletes every row, so the phone table is cleared
                            // for all events, not only this user's.
                            int cntPhone = dbPhone.delete("phone", null, null);
                            Log.d(TAG, "deleted rows count phone = " + cntPhone);
                            int cnt = dbEvent.delete("DataBase" + str, null, null);
                            Log.d(TAG, "deleted rows count event = " + cnt);
                            // Saved under the key "size_object", not "size_events".
                            storeSizeEvent(size_events);
                            Log.d(TAG, "Сообщение из базы size_events: " + size_events);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject o = jsonArray.getJSONObject(i);
                                String type = o.getString("type");    // сообщение с сервера
                                Log.d(TAG, "Сообщение из базы type: " + type);

                                // This local shadows the id_call parameter only inside the loop;
                                // the call after the finally block still passes the parameter.
                                String id_call = o.getString("id_call");    // сообщение с сервера
                                Log.d(TAG, "Сообщение из базы id_call: " + id_call);

                                // Only "support" and "alarm" notifications are stored as event
                                // rows, while phone_list below is read for every type.
                                if (type.equals("support") || type.equals("alarm")){
                                    // A non-empty "new" value stores the emoji marker; an empty
                                    // one stores the field's own value.
                                    if (!o.getString("new").isEmpty()) {
                                        code = getEmojiByUnicode(unicode);
                                    }else {
                                        code = o.getString("new");
                                    }
                                    //insert() to DataBase
                                    helperEvent.insertMessage(
                                            o.getString("title"),
                                            o.getString("anons"),
                                            str,
                                            o.getString("dtime"),
                                            o.getString("staff"),
                                            o.getString("status"),
                                            o.getString("num_doclad"),
                                            o.getString("id_call"),
                                            o.getString("lat"),
                                            o.getString("lon"),
                                            o.getString("phone_object"),
                                            o.getString("id_support_db"),
                                            code,
                                            type,
                                            o.getString("address"),
                                            o.getString("reg_no"),
                                            o.getString("subtitle"),
                                            o.getString("message"),
                                            o.getString("num_event"),
                                            o.getString("phone"),
                                            o.getString("user_friend"),
                                            o.getString("text")
                                    );
                                }

                                // 2. контактные телефоны события записываются в отдельную таблицу
                                JSONArray phone_list = o.optJSONArray("phone_list");
                                // optJSONArray returns null when the key is absent or not an
                                // array, so such notifications add no phone rows.
                                if (phone_list != null) {
                                    for (int j = 0; j < phone_list.length(); j++) {
                                        JSONObject p = phone_list.getJSONObject(j);
                                        ContentValues cvPhone = new ContentValues();
                                        // Each phone row is linked to its event only through the
                                        // parent's num_doclad, copied into every contact of that
                                        // notification.
                                        cvPhone.put("num_doclad", o.getString("num_doclad"));
                                        cvPhone.put("caption", p.getString("caption"));
                                        cvPhone.put("phone", p.getString("phone"));
                                        // вставляем запись
                                        dbPhone.insert("phone", null, cvPhone);
                                    }
                                }

                            }

                    } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Closes both helpers whether parsing succeeded or not, so the
                            // databases are released before the next request starts.
                            helperPhone.close();
                            helperEvent.close();
                        }
                        // Runs after the try block, so chat messages are fetched even when the
                        // events response failed to parse.
                        getMessageEvent(user, message, id_call, id_support_db);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }){

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new Hashtable<String, String>();
                // Добавляем в заголовок
                params.put("Authorization", setting);
                // Volley sends this map as request headers.
                return params;
            }
            @Override
            protected Map<String,String> getParams(){
                // Volley form-encodes this map as the POST body.
                Map<String,String> params = new Hashtable<String, String>();
                params.put("phone", user);
                Log.d(TAG, "Запрашиваемые параметры: " + params);
                return params;

            }

        };

        // Returns at once; the response or error arrives in the listeners above.
        SharedRequestQueue.get(this).add(stringRequest);
    }

    /**
     * Character.toChars yields two chars for code points above 0xFFFF, so the returned String has
     * length 2 for the value in unicode.
     */
    public String getEmojiByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }
    // загрузка сообщений по событию
    public void getMessageEvent() {
        getMessageEvent(user, message, id_call, id_support_db);
    }

    /**
     * Posts the call and support ids with type "show" and table "events", replaces the "ChatWith"
     * + id_call rows with the server list, and decides from the row counts whether to notify.
     */
    private void getMessageEvent(final String user, final String message, final String id_call, final String id_support_db) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, URL_GET_MESSAGE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        final String TAG7 = "Ответ от сервера: " + response;
                        Log.d(TAG, TAG7);

                        helperMsgEvent = new DatabaseAdapterMessagesEvents(EventsService.this);
                        dbMsgEvent = helperMsgEvent.getWritableDatabase();
                        helperMsgEvent.createDb(dbMsgEvent, id_call);

                        // Counted before the delete so it can be compared with the count after
                        // reinsertion.
                        int oldMsg = helperMsgEvent.getMessagesCount(id_call);
                        Log.d(TAG, "rows Count = " + oldMsg);

                        try {
                    // As in getEvent, a parse failure before the delete keeps the old rows, which
                    // makes newMsg equal oldMsg.
                    JSONObject response1 = new JSONObject(response);
                            JSONArray response2 = response1.getJSONArray("info");
                            int cntMsg = dbMsgEvent.delete("ChatWith" + id_call, null, null);
                            Log.d(TAG, "deleted rows count message = " + cntMsg);
                            for (int i = 0; i < response2.length(); i++) {
                                JSONObject s = response2.getJSONObject(i);
                                // Messages whose "user" equals the requesting user get view type 2
                                // (right side); all others get 1 (left side).
                                if (user.equals(s.getString("user"))) {
                                    // правое сообщение
                                    helperMsgEvent.insertMessage(s.getString("message"), s.getString("username"), id_call, 2, s.getString("type"), s.getString("dtime"), s.getString("image"), "","");
                                } else {
                                    // левое сообщение
                                    helperMsgEvent.insertMessage(s.getString("message"), s.getString("username"), id_call, 1, s.getString("type"), s.getString("dtime"), s.getString("image"), "","");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Example: 5 rows before and 7 from the server gives 7 >= 5 and a
                        // notification; a failure partway through inserting, after the delete, can
                        // leave fewer rows and suppress it.
                        int newMsg = helperMsgEvent.getMessagesCount(id_call);
                        helperMsgEvent.close();
                        Log.d(TAG, "rows newCount = " + newMsg);

                        //Если от сервера пришло сообщение Событие на объекте или Новое событие на объекте то выводим уведомление
                        if (message.startsWith("Событие на объекте")) {
                            // The two flags are kept mutually exclusive: one is set to "1" and the
                            // other cleared to "".
                            storeNew_event("1");
                            storeNew_event_update("");
                            Log.d(TAG, "Событие на объекте: ");

                            if(newMsg >= oldMsg) {
                                // сообщение и записано в базу и получено
                                onStartJob9("", message);
                            }
                        }
                        // Same handling as the branch above, with the flags swapped.
                        if (message.startsWith("Новое событие на объекте")) {
                            storeNew_event_update("1");
                            storeNew_event("");
                            Log.d(TAG, "Новое событие на объекте: ");

                           if(newMsg >= oldMsg) {
                               // сообщение и записано в базу и получено
                               onStartJob9("", message);
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }){

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new Hashtable<String, String>();

                // Добавляем в заголовок
                params.put("Authorization", setting);
                return params;
            }
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new Hashtable<String, String>();
                params.put("id_call", id_call);
                params.put("id_support_db", id_support_db);
                params.put("user", user);
                params.put("type", "show");
                params.put("table", "events");

                Log.d(TAG, "Запрашиваемые параметры: " + params);
                return params;

            }

        };

        SharedRequestQueue.get(this).add(stringRequest);
    }


    //Уведомление
    public boolean onStartJob9(@NonNull String topic, @NonNull String msg) {
        // Запущена и готова для уведомления
        Log.d(TAG, "Уведомление Событие на объекте");

        // Same sound URI as in createNotificationChannelChat; the builder's sound takes effect
        // only on Android versions without channels, where the channel's sound does not apply.
        Uri soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131951616");

        // Must run first because it assigns mNotifyManager, which notify uses below.
        createNotificationChannelChat();

        Intent notificationIntent = new Intent(this, MainActivity.class); //*** activity you want to open ***
        // Request code 9 with FLAG_UPDATE_CURRENT means each call reuses and updates the same
        // PendingIntent; FLAG_IMMUTABLE is required from Android 12 on.
        PendingIntent contentPendingIntent = PendingIntent.getActivity
                (this, 9, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // setOngoing keeps the user from swiping the notification away, while setAutoCancel still
        // removes it when tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, PRIMARY_CHANNEL_ID_CHAT)
                // определить заголовок уведомления
                .setContentTitle("Служба сообщает")//
                // определить текстовое сообщение
                .setContentText(msg)
                .setContentIntent(contentPendingIntent)// Set the intent that fires when the user taps the notification
                // определить значок уведомления
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_oper112))
                // определить маленький значок уведомления, он показывается обычно поверх картинки-иконки
                .setSmallIcon(R.drawable.ic_push)
                // использование цвета можно использовать, только когда для значка определен стиль
                .setColor(Color.WHITE)
                // определить вывод времени для уведомления
                .setShowWhen(true)
                .setOngoing(true)
                // определить тип приоритета уведомления
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                // включить все настройки по умолчанию для уведомления
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                // установить свойство автоматического скрытия уведомления, как только пользователь коснулся панели с уведомлением
                .setAutoCancel(true)
                .setSound(soundUri);

        // отослать уведомление
        mNotifyManager.notify(9, builder.build());
        // Always returns false; the callers ignore the result.
        return false;
    }

    // Creates the notification channel for event notifications
    public void createNotificationChannelChat() {

        Uri soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131951616");
        // Android applies these attributes when it plays the channel sound.
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .build();

        // Define notification manager object.
        mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Re-creating an existing channel id updates only its name and description; Android keeps
        // the importance, sound, lights and vibration from the first creation.
        NotificationChannel notificationChannel = new NotificationChannel
                (PRIMARY_CHANNEL_ID_CHAT,
                        getString(R.string.job_service_notification),
                        NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(true);
        notificationChannel.setDescription(getString(R.string.notification_channel_description));
        // Hides the launcher badge dot for notifications on this channel.
        notificationChannel.setShowBadge(false);
        notificationChannel.setSound(soundUri, audioAttributes);
        mNotifyManager.createNotificationChannel(notificationChannel);
    }

    // save counts
    private void storeSizeEvent(String size_object) {
        // Same "ah_firebase" file that onCreate reads the URLs from; apply writes asynchronously
        // without blocking the callback thread.
        SharedPreferences mSizeEvent = this.getApplicationContext().getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSizeEvent.edit();
        editor.putString("size_object", size_object);
        Log.e(TAG, "size_object: " + size_object);
        editor.apply();
    }

    /**
     * Stores the "new_event" flag, "1" or "", in the shared preferences.
     */
    private void storeNew_event(String new_event){
        SharedPreferences mNewEvent = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNewEvent.edit();
        editor.putString("new_event", new_event);
        Log.e(TAG, "new_event: " + new_event);
        editor.apply();
    }

    /**
     * Stores the "new_event_update" flag, which getMessageEvent always sets to the opposite value
     * of "new_event".
     */
    private void storeNew_event_update(String new_event_update){
        SharedPreferences mNew_event_update = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNew_event_update.edit();
        editor.putString("new_event_update", new_event_update);
        Log.e(TAG, "new_event_update: " + new_event_update);
        editor.apply();
    }
}
