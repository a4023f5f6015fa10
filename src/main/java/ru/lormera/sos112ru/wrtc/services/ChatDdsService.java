/*
 * Mirrors a user's chat list and one conversation from a server into local SQLite tables, then may
 * post a system notification. Each started intent supplies the message, the peer's number, a
 * client value and a token. The service then posts a first request for the chat list, and only
 * when that response arrives posts a second request for the conversation. The server is taken from
 * URLs saved in the "ah_firebase" preferences file, and the "setting" string is sent as the
 * Authorization header. After the conversation is stored, a message starting with one of two
 * prefixes triggers the stored "counter" value, which picks either an operator-chat notification
 * or a new-call notification.
 */
package ru.lormera.sos112ru.wrtc.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Hashtable;
import java.util.Map;

import org.bradarex.apprtc.call.CallActivityP4PSmsDds;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lormera.sos112ru.wrtc.MainActivity;
import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.datadase.AdapterDatabaseHelperChat;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseAdapterMessagesChatDds;
import ru.lormera.sos112ru.wrtc.SharedRequestQueue;

public class ChatDdsService  extends IntentService {

    private final static String TAG = "ChatDdsService";

        private DatabaseAdapterMessagesChatDds helperMsgChatDds;
        private SQLiteDatabase dbMsgChatDds;
        private AdapterDatabaseHelperChat helperChat;
        private SQLiteDatabase dbChat;
        NotificationManager mNotifyManager;
        /**
         * Static and read from preferences in onCreate, so every instance of this service in the
         * process sees the last value loaded. An unset key leaves the empty string as the request
         * URL.
         */
        private static String URL_GET_MESSAGE_CHAT = "";
        private static String URL_GET_CHAT_MESSAGE = "";
        /**
         * Loaded from a string resource in onCreate and sent unchanged as the Authorization header
         * of both requests.
         */
        private String setting ="";
        private String user ="";
        private String clientMsg ="";
        private String user_friend ="";
        private String message ="";
        /**
         * Starts as the stored token from preferences, but onHandleIntent replaces it with the
         * intent's "regId" extra. The replacement becomes null when that extra is absent. Both
         * requests read this field when Volley builds their body, not when they are queued.
         */
        private String regId = "";
        /**
         * Holds the value stored as the new-messages marker for the chat-list row being inserted.
         * It is overwritten for every row.
         */
        private String code = "";
        /**
         * Read from preferences after each conversation refresh. Only "1" and "2" lead to a
         * notification.
         */
        private String counter = "";
        private int unicode = 128276; // code point of the bell emoji
        /**
         * The name given to IntentService labels its worker thread. Intents are handled one at a
         * time on that thread.
         */
        public ChatDdsService() {
                super("ChatDdsService");
        }

        @Override
        public void onCreate() {
                super.onCreate();
                // All four values below come from the same "ah_firebase" file. Each is read
                // through its own handle, and every handle points to the same preferences.
                setting = getResources().getString(R.string.setting);
                SharedPreferences mRegId = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
                // The default is null rather than "", unlike the other keys read here.
                regId = mRegId.getString("regId", null);
                Log.e(TAG, "Android reg id: " + regId);
                SharedPreferences mUser = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
                user = mUser.getString("phone", "");
                Log.d(TAG, "Мой номер телефона: " + user);
                SharedPreferences mGetChat = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
                URL_GET_MESSAGE_CHAT = mGetChat.getString("get_chat", "");
                Log.d(TAG, "URL_GET_MESSAGE_CHAT: " + URL_GET_MESSAGE_CHAT);
                SharedPreferences mGetMessages = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
                URL_GET_CHAT_MESSAGE = mGetMessages.getString("get_messages", "");
                Log.d(TAG, "URL_GET_CHAT_MESSAGE: " + URL_GET_CHAT_MESSAGE);
        }

        @Override
        public IBinder onBind(Intent intent) {
                // TODO: Return the communication channel to the service.
                throw new UnsupportedOperationException("Not yet implemented");
        }

        /**
         * Runs on the IntentService worker thread. A null intent does nothing. Otherwise the
         * extras overwrite the shared fields, and the request chain is started.
         */
        @Override
        protected void onHandleIntent(@Nullable Intent intent) {

                if(intent!=null){

                        message = intent.getStringExtra("message");
                        Log.d(TAG, "message: " + message);

                        user_friend = intent.getStringExtra("user_friend");
                        Log.d(TAG, "user_friend: " + user_friend);

                        clientMsg = intent.getStringExtra("clientMsg");
                        Log.d(TAG, "clientMsg: " + clientMsg);

                        // The token taken from the intent replaces the one loaded in onCreate for
                        // this and any later request built by this instance.
                        regId = intent.getStringExtra("regId");
                        Log.d(TAG, "regId: " + regId);
                        // Queues the chat-list request and returns at once. The conversation
                        // request is queued later, from that request's response.
                        getChatDds();
                }
        }

        /**
         * Starts the chain with whatever values the last handled intent left in the fields.
         */
        public void getChatDds() {
                getChatDds(user_friend, clientMsg, message);
        }

        /**
         * The parameters are final so the response callback can pass the same values on to
         * getMessageChatDds, even if a later intent changes the fields.
         */
        private void getChatDds(final String user_friend, final String clientMsg, final String message) {

                StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_GET_MESSAGE_CHAT, new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                                Log.d(TAG, "Ответ от сервера: " +response);

                                // Keeps only the digits of the user's own phone. For example, "+1
                                // 234-5" gives "ChatDds12345" here and "DataBaseChatDds12345" as
                                // the table cleared below.
                                String friend = "ChatDds" + user.replaceAll("[\\D]", "");
                                Log.d(TAG, "Имя БД = " + friend);

                                helperChat = new AdapterDatabaseHelperChat(ChatDdsService.this);
                                dbChat = helperChat.getWritableDatabase();
                                // Ensures the per-user table exists before it is cleared and
                                // refilled. It uses the writable handle opened on the line before.
                                helperChat.createDb(dbChat, friend);

                                try {
                                        JSONObject jsonObject = new JSONObject(response);

                                        // A response without a "users" array throws here, before
                                        // the delete, so the old chat list stays as it was.
                                        JSONArray jsonArray = jsonObject.getJSONArray("users");

                                        // The chat list table is emptied once the list is parsed, so
                                        // entries the server no longer returns disappear. A malformed
                                        // response keeps the old rows; a bad entry leaves it partly
                                        // filled.
                                        int clearCount3 = dbChat.delete("DataBase" + friend, null, null);
                                        Log.d(TAG, "deleted rows count = " + clearCount3);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject obj = jsonArray.getJSONObject(i);
                                                // A non-empty "newMessages" value is replaced by the
                                                // bell character as the marker. An empty one is
                                                // stored as it came.
                                                if(!obj.getString("newMessages").isEmpty()){
                                                        code = getEmojiByUnicode(unicode);
                                                }else {code = obj.getString("newMessages");}

                                                // Entries with an empty "dds" field are not stored.
                                                // Any other missing key throws JSONException and
                                                // stops the loop at that entry.
                                                if(!obj.getString("dds").isEmpty()) {
                                                        helperChat.insertMessage(obj.getString("dds"),
                                                                obj.getString("token"),
                                                                friend,
                                                                obj.getString("caption"),
                                                                obj.getString("user_friend"),
                                                                code,
                                                                obj.getString("last_message"),
                                                                obj.getString("sender"),
                                                                obj.getString("dtime"));
                                                }

                                        }
                                } catch (JSONException e) {
                                        e.printStackTrace();
                                } finally {
                                        // Closes the helper whether or not parsing failed, so the
                                        // next response opens a new helper and database handle.
                                        helperChat.close();
                                }
                                // Runs after the finally block, so the conversation request is
                                // sent even when the chat-list JSON could not be parsed.
                                getMessageChatDds(user_friend, clientMsg, message);
                        }
                }, new com.android.volley.Response.ErrorListener() {
                        // A failed chat-list request writes nothing and logs nothing, and the
                        // conversation request is never sent for this intent.
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                        }

                }){
                        // передача параметров запроса
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                                // Volley calls this when it sends the request. The header value is
                                // the resource string loaded in onCreate.
                                Map<String, String> headers = new Hashtable<String, String>();
                                headers.put("Authorization", setting);
                                return headers;
                        }

                        @Override
                        protected Map<String, String> getParams(){
                                Map<String,String> params = new Hashtable<String,String>();
                                // Hashtable rejects null keys and values. A null token or user
                                // therefore throws here when Volley builds the body.
                                params.put("token", regId);
                                params.put("user", user);
                                Log.d(TAG, "Запрашиваемые параметры: " + params);
                                return params;
                        }
                };

                // Both requests go through one queue obtained from SharedRequestQueue for this
                // context.
                RequestQueue requestQueue = SharedRequestQueue.get(this);
                requestQueue.add(stringRequest);
        }



        /**
         * Sends the conversation request on its own, without refreshing the chat list first, using
         * the current field values.
         */
        public void getMessageChatDds() {
                getMessageChatDds(user_friend, clientMsg, message);
        }

        /**
         * Called from the chat-list response with the values captured for that intent, so the two
         * requests always refer to the same peer.
         */
        private void getMessageChatDds(final String user_friend, final String clientMsg, final String message) {

                        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_GET_CHAT_MESSAGE, new com.android.volley.Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {

                                        Log.d(TAG, "Ответ от сервера: " +response);

                                        // Uses only the digits of the peer's number. For example,
                                        // "+1 234-5" gives table "ChatWith12345".
                                        String friend = user_friend.replaceAll("[\\D]", "");
                                        Log.d(TAG, "Имя БД = " + friend);

                                        helperMsgChatDds = new DatabaseAdapterMessagesChatDds(ChatDdsService.this);
                                        dbMsgChatDds = helperMsgChatDds.getWritableDatabase();
                                        // Creates the conversation table if needed before the row
                                        // count below is read.
                                        helperMsgChatDds.createDb(dbMsgChatDds, friend);

                                        // Counted before the table is cleared, so it is compared
                                        // with the count after refilling to tell whether the
                                        // conversation shrank.
                                        int Count = helperMsgChatDds.getMessagesCount(friend);
                                        Log.d(TAG, "rows Count = " + Count);

                                        try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                JSONArray jsonArray = jsonObject.getJSONArray("messages");

                                                // Every row for this conversation is removed once the
                                                // server list is parsed, so the table mirrors the last
                                                // response. A JSON error part way through leaves it
                                                // holding only the rows inserted before the error.
                                                int clearCount = dbMsgChatDds.delete("ChatWith" + friend, null, null);
                                                Log.d(TAG, "deleted rows count = " + clearCount);


                                                for(int i = 0; i < jsonArray.length(); i++) {

                                                        JSONObject obj = jsonArray.getJSONObject(i);

                                                        String message = obj.getString("message"); Log.d(TAG, "Сообщение из базы message: " + message);
                                                        String user_me = obj.getString("user"); Log.d(TAG, "Сообщение из базы user_me: " + user_me);
                                                        String dtime = obj.getString("dtime"); Log.d(TAG, "Сообщение из базы dtime: " + dtime);
                                                        String type = obj.getString("type"); Log.d(TAG, "Сообщение из базы type: " + type);
                                                        String imageIn = obj.getString("image"); Log.d(TAG, "Сообщение из базы imageIn: " + imageIn);
                                                        String captionSS = obj.getString("caption"); Log.d(TAG, "Сообщение из базы captionSS: " + captionSS);
                                                        String dds = obj.getString("dds"); Log.d(TAG, "Сообщение из базы dds: " + dds);

                                                        // Marks the direction of each row. Rows whose "user"
                                                        // equals this device's phone are stored with 2, all
                                                        // others with 1.
                                                        boolean userB = user.equals(user_me);

                                                        if (userB) {
                                                                helperMsgChatDds.insertMessage(message, user_me, friend, 2, type, dtime, imageIn, captionSS, dds);
                                                        } else {
                                                                // Rows from the other side are stored only when
                                                                // "caption" is non-empty. Both branches insert the
                                                                // same values, and rows with an empty caption are
                                                                // dropped.
                                                                if (!captionSS.isEmpty() & !dds.isEmpty()) {
                                                                        helperMsgChatDds.insertMessage(message, user_me, friend, 1, type, dtime, imageIn, captionSS, dds);
                                                                } else if (!captionSS.isEmpty() & dds.isEmpty()){
                                                                        helperMsgChatDds.insertMessage(message, user_me, friend, 1, type, dtime, imageIn, captionSS, dds);
                                                                }
                                                        }
                                                }
                                        } catch (JSONException e) {
                                                e.printStackTrace();
                                        }

                                        // Counted after the refill, including when parsing failed
                                        // part way, so it reflects whatever rows were actually
                                        // inserted.
                                        int newCount = helperMsgChatDds.getMessagesCount(friend);
                                        Log.d(TAG, "rows newCount = " + newCount);
                                        helperMsgChatDds.close();

                                        // The notification branch runs only for messages whose
                                        // text starts with one of these two prefixes. Any other
                                        // message only refreshes the local tables. This reads the
                                        // value captured from the intent, not the per-row local of
                                        // the same name inside the loop.
                                        if (message.startsWith("1123") || message.startsWith("2123")) {
                                                // Sets the "new_chat_dds" flag in preferences before
                                                // the counter is checked, so it is stored even when
                                                // no notification follows.
                                                storeNew_chat_dds("1");
                                                SharedPreferences mNumCounter = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
                                                // Re-read on every response, so a change written
                                                // elsewhere takes effect on the next message without
                                                // restarting the service.
                                                counter = mNumCounter.getString("counter", "");

                                                Log.d(TAG, "Номер подключения: " + counter);
                                                if (counter.equals("1")) {
                                                        Log.d(TAG, "Номер подключения к Чат со Службой: " + counter);
                                                        // The notification appears only if the conversation
                                                        // did not shrink. For example, 5 rows before and 6
                                                        // after gives 6 >= 5, which notifies. 5 before and 4
                                                        // after gives none. An unchanged count of 5 still
                                                        // notifies.
                                                        if (newCount >= Count) {
                                                                onStartJob4(user_friend, clientMsg);
                                                        }

                                                } else if (counter.equals("2")) {
                                                        Log.d(TAG, "Номер подключения к Чат со Службой: " + counter);
                                                        // Counter "2" shows the new-call notification,
                                                        // whatever the row counts. Any value other than "1"
                                                        // or "2" shows nothing.
                                                        sendNotificationCounter(user_friend, message);
                                                }
                                        }
                                }
                        }, new com.android.volley.Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                }

                        }){
                                // передача параметров запроса
                                @Override
                                public Map<String, String> getHeaders() throws AuthFailureError {
                                        Map<String, String> headers = new Hashtable<String, String>();
                                        headers.put("Authorization", setting);
                                        return headers;
                                }

                                @Override
                                protected Map<String, String> getParams(){
                                        Map<String,String> params = new Hashtable<String,String>();
                                        params.put("token", regId);
                                        params.put("user", user);
                                        params.put("user_friend", user_friend);
                                        Log.d(TAG, "Запрашиваемые параметры: " + params);
                                        return params;
                                }
                        };

                        RequestQueue requestQueue = SharedRequestQueue.get(this);
                        requestQueue.add(stringRequest);

        }



    /**
     * Shared by createNotificationChannelCall and the builder in onStartJob4, so the operator-chat
     * notification always posts to the channel created just before it.
     */
    private static final String PRIMARY_CHANNEL_ID_CALL =
            "primary_notification_channel_call";





    /**
     * Tells in-app listeners that the operator chat changed, then posts notification id 4, which
     * opens CallActivityP4PSmsDds. It always returns false.
     */
    public boolean onStartJob4(@NonNull String topic, @NonNull String msg) {

        // A local broadcast reaches only receivers registered in this app for the
        // "pushNotificationChatDds" action, with "new_chat_dds" as the message extra.
        Intent intent2 = new Intent("pushNotificationChatDds");
        intent2.putExtra("message", "new_chat_dds");
        LocalBroadcastManager.getInstance(ChatDdsService.this).sendBroadcast(intent2);

        //Свой звук
        Uri soundUri = Uri.parse("android.resource://"
                + getApplicationContext().getPackageName() + "/2131951617");

        // Must run before notify. It is the only place that assigns mNotifyManager, and it also
        // ensures the channel exists.
        createNotificationChannelCall();

        Intent notificationIntent2 = new Intent(this, CallActivityP4PSmsDds.class);
        // With FLAG_UPDATE_CURRENT and request code 4, each call reuses and updates one
        // PendingIntent instead of creating another one.
        PendingIntent notificationPendingIntent2 = PendingIntent.getActivity(this, 4, notificationIntent2,
                PendingIntent.FLAG_IMMUTABLE| PendingIntent.FLAG_UPDATE_CURRENT);


        // The builder's sound, priority and defaults (-1 is DEFAULT_ALL) matter only below Android
        // 8. From Android 8 on, the channel's own settings decide how the notification alerts.
        NotificationCompat.Builder builder2 =
                new NotificationCompat.Builder(this, PRIMARY_CHANNEL_ID_CALL)
                        .setContentTitle("Чат")
                        .setContentText("Общение с оператором")
                        .setContentIntent(notificationPendingIntent2)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_oper112))
                        .setSmallIcon(R.drawable.ic_push)
                        .setColor(Color.WHITE)
                        .setShowWhen(true)
                        .setOngoing(true).setPriority(Notification.PRIORITY_HIGH).setDefaults(-1)
                        .setAutoCancel(true)
                        .setSound(soundUri);

        // Notification id 4 is fixed, so a newer chat notification replaces the previous one
        // instead of adding another.
        mNotifyManager.notify(4, builder2.build());

        // The boolean result is constant, so callers cannot use it to tell outcomes apart.
        return false;
    }

    /**
     * Builds the high-importance channel for operator chat, with lights, vibration and a sound
     * from the app's raw resources, and caches the NotificationManager in mNotifyManager.
     */
    public void createNotificationChannelCall() {

        Uri soundUri = Uri.parse("android.resource://"
                + getApplicationContext().getPackageName() + "/2131951617");

        // Passed with the sound to the channel, so the platform applies these attributes when it
        // plays the channel's sound.
        AudioAttributes att = new AudioAttributes.Builder()
                .setContentType(2)
                .setUsage(2 | 4)
                .build();

        // Define notification manager object.
        mNotifyManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        // Create the NotificationChannel with all the parameters.
        NotificationChannel notificationChannel2 = new NotificationChannel
                (PRIMARY_CHANNEL_ID_CALL,
                        getString(R.string.job_service_notification),
                        NotificationManager.IMPORTANCE_HIGH);

        // Android applies lights, vibration, sound and importance only when a channel id is first
        // created. Changing them here later has no effect on installed apps until the channel is
        // deleted or renamed.
        notificationChannel2.enableLights(true);
        notificationChannel2.setLightColor(Color.RED);
        notificationChannel2.enableVibration(true);
        notificationChannel2.setDescription
                (getString(R.string.notification_channel_description));
        notificationChannel2.setShowBadge(false);
        notificationChannel2.setSound(soundUri, att);

        // Creating an existing channel again does not duplicate it. Android only updates the
        // channel's name and description, so calling this on every notification is harmless.
        mNotifyManager.createNotificationChannel(notificationChannel2);
    }




    /**
     * Tapping the notification opens MainActivity. Request id 21 is also the notification id, so
     * each call replaces the previous one.
     */
    private void sendNotificationCounter(@NonNull String topic, @NonNull String msg) {

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int requestID = 21;

        // FLAG_IMMUTABLE stops the target from altering the intent. FLAG_UPDATE_CURRENT keeps the
        // single PendingIntent for code 21 in step with this intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_IMMUTABLE| PendingIntent.FLAG_UPDATE_CURRENT);

        // The app name string is used as the channel id, so the visible name and the channel
        // identity change together if that resource changes.
        String channelId = getString(R.string.app_name);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // setTimeoutAfter(10000) lets the system remove the notification after 10 seconds if it is
        // still shown.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.sos112ru))
                .setSmallIcon(R.drawable.ic_push)
                .setColor(Color.WHITE)
                .setShowWhen(true)
                .setOngoing(true)
                .setTimeoutAfter(10000)
                .setPriority(Notification.PRIORITY_HIGH).setDefaults(-1)

                .setContentTitle("Для Вас новый вызов")
                .setContentIntent(pendingIntent)

                .setAutoCancel(true)

                .setSound(defaultSoundUri);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel;

        // Created on every call with default importance. After the first call, Android keeps the
        // channel's existing behaviour and only refreshes its name.
        channel = new NotificationChannel(channelId,getString(R.string.job_service_notification2), NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);
        notificationManager.notify(requestID, notificationBuilder.build());
    }


    /**
     * Character.toChars turns a code point into one char, or into a surrogate pair above 0xFFFF.
     * The 128276 used here is above 65535, so it gives two chars. An invalid code point throws
     * IllegalArgumentException.
     */
    public String getEmojiByUnicode(int unicode) {
        return new String(Character.toChars(unicode));
    }

    /**
     * Writes the flag into the same "ah_firebase" preferences that onCreate reads, under the key
     * "new_chat_dds".
     */
    private void storeNew_chat_dds(String new_chat_dds) {

        SharedPreferences mNewChatDds = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNewChatDds.edit();
        editor.putString("new_chat_dds", new_chat_dds);
        Log.e(TAG, "new_chat_dds: " + new_chat_dds);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // readers in this process see the value immediately.
        editor.apply();
    }


}
