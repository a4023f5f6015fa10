/*
 * Fetches the task list and the matching chat history for a user from two server URLs and mirrors
 * them into local SQLite tables, then raises a high-priority notification for task messages. Each
 * intent stores its extras in fields, and getTasks snapshots them and posts the user's phone to
 * the tasks URL. Its response handler rewrites the task and phone tables, then restores the
 * snapshot into the fields and calls getMessageTasks. That handler rewrites the chat table for the
 * call id, sets flags in the "ah_firebase" preferences by message prefix, and may call
 * onStartJob8. Both URLs and the authorization value are loaded once in onCreate.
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
import ru.lormera.sos112ru.wrtc.datadase.AdapterDatabaseHelperEvent;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseAdapterMessagesTasks;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseHelperPhoneTasks;
import ru.lormera.sos112ru.wrtc.SharedRequestQueue;

/**
 * Runs each incoming intent through onHandleIntent on a worker thread, but the network work only
 * starts there and finishes in Volley callbacks after onHandleIntent has returned.
 */
public class TasksService extends IntentService {
    private static final String TAG = "TasksService";
        /**
         * Stays null until createNotificationChannelChat assigns it, so onStartJob8 must create
         * the channel before calling notify.
         */
        NotificationManager mNotifyManager;
        private static final String PRIMARY_CHANNEL_ID_CHAT = "primary_notification_channel_chat";
            /**
             * Database handles and helpers are reassigned in each response handler rather than
             * opened once, and the handler closes them when it finishes.
             */
            private SQLiteDatabase dbPhone;
            private DatabaseHelperPhoneTasks helperPhone;
            private SQLiteDatabase dbTasks;
            private AdapterDatabaseHelperEvent helperTasks;
            private SQLiteDatabase dbMsgTasks;
            private DatabaseAdapterMessagesTasks helperMsgTasks;
        /**
         * Sent as the Authorization header value on both requests.
         */
        private String setting = "";
        private String message = "";
        /**
         * Per-intent values that each new intent overwrites; the request methods copy them into
         * finals before any network call.
         */
        private String user = "";
        private String id_call = "";
        private String id_support_db = "";
        /**
         * Marker stored with each task row, chosen per row inside the response loop.
         */
        private String code = "";
        /**
         * Code point passed to getEmojiByUnicode when a task's "new" field is non-empty.
         */
        private int unicode = 128276;
        /**
         * Static, so the URLs read in onCreate are shared by every instance and refreshed each
         * time the service is created.
         */
        private static String URL_GET_TASKS = "";
        private static String URL_GET_MESSAGE = "";

    public TasksService() {
        super("TasksService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both URLs default to an empty string when the preference key is missing, in which case
        // the request is queued with an empty URL.
        setting = getResources().getString(R.string.setting);
        SharedPreferences settings = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        URL_GET_TASKS = settings.getString("get_tasks", "");
        Log.d(TAG, "URL_GET_TASKS: "+URL_GET_TASKS);
        SharedPreferences mURL_GET_MESSAGE = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        URL_GET_MESSAGE = mURL_GET_MESSAGE.getString("support_additinfo", "");
        Log.d(TAG, "URL_GET_MESSAGE: "+URL_GET_MESSAGE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            // The response handler in getTasks locks the same monitor (TasksService.this) when it
            // restores these fields, so the four writes and the call that snapshots them are not
            // interleaved with that restore.
            synchronized (this) {
                // Both "user" and "message" must be present: later code calls replaceAll, equals
                // and startsWith on them without null checks.
                message = intent.getStringExtra("message");
                Log.d(TAG, "message: "+message);
                user = intent.getStringExtra("user");
                Log.d(TAG, "user: "+user);
                id_call = intent.getStringExtra("id_call");
                Log.d(TAG, "id_call: "+id_call);
                id_support_db = intent.getStringExtra("id_support_db");
                Log.d(TAG, "id_support_db: "+id_support_db);
                getTasks();
            }
        }
    }

    /**
     * Posts the user's phone to URL_GET_TASKS; the response replaces both task tables and then
     * chains getMessageTasks with this call's snapshot.
     */
    public void getTasks() {
        // Captured as finals so the callbacks and getParams use this request's values even if a
        // later intent has overwritten the fields by the time the response arrives.
        final String reqUser = user;
        final String reqMessage = message;
        final String reqIdCall = id_call;
        final String reqIdSupportDb = id_support_db;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_GET_TASKS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Ответ от сервера: "+ response);
                        // Keeps only the digits of the user, e.g. "+7 (900) 123" becomes
                        // "Tasks7900123", which names this user's event table "DataBase" +
                        // profile.
                        String profile = ("Tasks" + reqUser.replaceAll("[\\D]","") );
                        Log.d(TAG, "Имя БД = "+ profile);
                        helperPhone = new DatabaseHelperPhoneTasks(getApplicationContext());
                        dbPhone = helperPhone.getWritableDatabase();
                        helperTasks = new AdapterDatabaseHelperEvent(TasksService.this);
                        dbTasks = helperTasks.getWritableDatabase();
                        helperTasks.createDb(dbTasks, profile);
                        try {
                            // The array and size_tasks are read before any delete, so a response
                            // lacking either key throws here and leaves the old rows untouched.
                            JSONObject strJS = new JSONObject(new JSONTokener(response));
                            JSONArray jsonArray = strJS.getJSONArray("tasks");
                            String size_object = strJS.getString("size_tasks");
                            // The phone table is cleared for all users, while the event table
                            // cleared next is only this user's profile table.
                            int clearCountPhone = dbPhone.delete("phoneTasks", null, null);
                            Log.d(TAG, "deleted rows count = "+clearCountPhone);
                            int clearCountTasks = dbTasks.delete(("DataBase" + profile), null, null);
                            Log.d(TAG, "deleted rows count = "+clearCountTasks);
                            storeSizeTasks(size_object);
                            Log.d(TAG, "Сообщение из базы size_tasks: "+ size_object);
                            // A JSONException partway through the loop leaves the tables holding
                            // only the rows inserted before the failing element.
                            for(int i=0;i<jsonArray.length();i++)
                            {
                                JSONObject reader= jsonArray.getJSONObject(i);
                                String type = reader.getString("type");
                                Log.d(TAG, "Сообщение из базы type: "+ type);
                                String id_call = reader.getString("id_call");
                                Log.d(TAG, "Сообщение из базы id_call: "+ id_call);
                                // Only elements whose type is "tasks" go into the event table; the
                                // phone_list below is read for every element whatever its type.
                                if (type.equals("tasks")) {
                                    // A non-empty "new" value stores the emoji from unicode;
                                    // otherwise the empty "new" value itself is stored, so the
                                    // marker is either that emoji or empty.
                                    if(!reader.getString("new").isEmpty()) {
                                        code = getEmojiByUnicode(unicode);
                                    }else{
                                        code = reader.getString("new");
                                    }
                                    helperTasks.insertMessage(reader.getString("title"),
                                            reader.getString("anons"),
                                            profile,
                                            reader.getString("dtime"),
                                            reader.getString("staff"),
                                            reader.getString("status"),
                                            reader.getString("num_doclad"),
                                            reader.getString("id_call"),
                                            reader.getString("lat"),
                                            reader.getString("lon"),
                                            reader.getString("phone_object"),
                                            reader.getString("id_support_db"),
                                            code,
                                            reader.getString("type"),
                                            reader.getString("address"),
                                            reader.getString("reg_no"),
                                            reader.getString("subtitle"),
                                            reader.getString("message"),
                                            reader.getString("num_event"),
                                            reader.getString("phone"),
                                            reader.getString("user_friend"),
                                            reader.getString("text"));
                                    Log.d(TAG, "Запись в БД событий: "+profile);
                                }
                                // optJSONArray returns null when phone_list is absent or not an
                                // array, so such tasks simply add no phone rows.
                                JSONArray phoneList = reader.optJSONArray("phone_list");
                                if (phoneList != null) {
                                    for(int j=0;j<phoneList.length();j++) {
                                        JSONObject phoneObject = phoneList.getJSONObject(j);
                                        ContentValues cv2 = new ContentValues();
                                        // Each phone row carries the parent task's num_doclad,
                                        // which is what links it back to its task.
                                        cv2.put("num_doclad", reader.getString("num_doclad"));
                                        cv2.put("caption", phoneObject.getString("caption"));
                                        cv2.put("phone", phoneObject.getString("phone"));
                                        dbPhone.insert("phoneTasks", null, cv2);
                                        Log.d(TAG, "Запись в БД TABLE_PHONE_TASKS: ");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached after success or a caught JSON error, so the databases are
                        // closed either way before the chat request starts.
                        dbPhone.close();
                        dbTasks.close();
                        // Puts this request's snapshot back into the shared fields because
                        // getMessageTasks reads them rather than taking parameters.
                        synchronized (TasksService.this) {
                            user = reqUser;
                            message = reqMessage;
                            id_call = reqIdCall;
                            id_support_db = reqIdSupportDb;
                            getMessageTasks();
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }
        )
        {
            // Sends the authorization value as a header, while getParams supplies the form body of
            // the POST.
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new Hashtable<>();
                params.put("Authorization", setting);
                return params;
            }
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new Hashtable<>();
                params.put("phone", reqUser);
                Log.d(TAG, "Запрашиваемые параметры: "+params);
                return params;
            }
        };
        // Both requests go through the queue returned by SharedRequestQueue.get rather than a new
        // queue per call.
        RequestQueue requestQueue = SharedRequestQueue.get(TasksService.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the chat for the call id and replaces the local "ChatWith" + id_call table, then
     * compares the row counts before and after to decide on a notification.
     */
    public void getMessageTasks() {
        final String reqUser = user;
        final String reqMessage = message;
        final String reqIdCall = id_call;
        final String reqIdSupportDb = id_support_db;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_GET_MESSAGE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Ответ от сервера: "+ response);
                        helperMsgTasks = new DatabaseAdapterMessagesTasks(TasksService.this);
                        dbMsgTasks = helperMsgTasks.getWritableDatabase();
                        helperMsgTasks.createDb(dbMsgTasks, reqIdCall);
                        // Counted before the delete so it can be compared with the count after
                        // reinsertion; e.g. 5 rows before and 5 returned gives 5 >= 5 and
                        // notifies, while 3 returned does not.
                        int countBefore = helperMsgTasks.getMessagesCount(reqIdCall);
                        Log.d(TAG, "rows Count = "+countBefore);
                        try {
                            // Parsing the "info" array first means a malformed response throws
                            // before the delete and keeps the existing chat rows.
                            JSONObject strJS = new JSONObject(response);
                            JSONArray jsonArray = strJS.getJSONArray("info");
                            int clearCount = dbMsgTasks.delete("ChatWith" + reqIdCall, null, null);
                            Log.d(TAG, "deleted rows count = "+clearCount);
                            for(int i=0;i<jsonArray.length();i++)
                            {
                                JSONObject reader= jsonArray.getJSONObject(i);
                                // Messages whose "user" equals the requesting user are stored with
                                // 2 and all others with 1, the only difference between the two
                                // insert calls.
                                if(reqUser.equals(reader.getString("user"))) {
                                    helperMsgTasks.insertMessage(reader.getString("message"),reader.getString("username"),
                                            reqIdCall,
                                            2,
                                            reader.getString("type"),
                                            reader.getString("dtime"),
                                            reader.getString("image"),
                                            "", "");
                                    Log.d(TAG, "Запись в БД чата: "+reqIdCall);
                                }else{
                                    helperMsgTasks.insertMessage(reader.getString("message"),reader.getString("username"),
                                            reqIdCall,
                                            1,
                                            reader.getString("type"),
                                            reader.getString("dtime"),
                                            reader.getString("image"),
                                            "", "");
                                    Log.d(TAG, "Запись в БД чата: "+reqIdCall);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // If the JSON failed after the delete, this count can fall below
                        // countBefore and the notification below is skipped.
                        int newCount = helperMsgTasks.getMessagesCount(reqIdCall);
                        Log.d(TAG, "rows newCount = "+ newCount);
                        helperMsgTasks.close();
                        // Neither prefix starts with the other, so at most one branch matches; a
                        // message starting with neither changes no flags and shows nothing.
                        if(reqMessage.startsWith("Задание на объекте")) {
                            // The two flags are kept exclusive: setting one to "1" always clears
                            // the other to an empty string.
                            storeNew_tasks("1");
                            storeNew_tasks_update("");
                            Log.d(TAG, "Задание на объекте: ");
                            if (newCount >= countBefore){
                                onStartJob8("", reqMessage);
                            }
                        }else if(reqMessage.startsWith("Новое задание на объекте")) {
                            storeNew_tasks_update("1");
                            storeNew_tasks("");
                            Log.d(TAG, "Новое задание на объекте: ");
                            if (newCount >= countBefore){
                                onStartJob8("", reqMessage);
                            }
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }
        )
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new Hashtable<>();
                params.put("Authorization", setting);
                return params;
            }
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new Hashtable<>();
                // The chat request carries the call id, support db id and user, plus the fixed
                // values "show" and "tasks" for type and table.
                params.put("id_call", reqIdCall);
                params.put("id_support_db", reqIdSupportDb);
                params.put("user", reqUser);
                params.put("type", "show");
                params.put("table", "tasks");

                Log.d(TAG, "Запрашиваемые параметры: "+params);
                return params;
            }
        };
        RequestQueue requestQueue = SharedRequestQueue.get(TasksService.this);
        requestQueue.add(stringRequest);
    }

    // Создание расширенного всплывающего уведомления о службе.
    public boolean onStartJob8(@NonNull String topic, @NonNull String msg) {
        Log.d(TAG, "Уведомление Задание на объекте");
        // Создайте Intent и pending intent, которые запускают основное activity
        // Используйте FLAG_UPDATE_CURRENT, поэтому, если Intent существует, его экстра
        // данные заполняются новыми данными.
        Uri path = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131951616");
        createNotificationChannelChat();
        Intent joinIntent8 = new Intent(this, MainActivity.class);
        // Request code 8 with FLAG_UPDATE_CURRENT reuses one pending intent that opens
        // MainActivity, and FLAG_IMMUTABLE keeps the system from altering it.
        PendingIntent joinPendingIntent8 = PendingIntent.getActivity(this, 8, joinIntent8,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, PRIMARY_CHANNEL_ID_CHAT)
                .setContentTitle("Служба сообщает")
                .setContentText(msg)
                .setContentIntent(joinPendingIntent8)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_oper112))
                .setSmallIcon(R.drawable.ic_push)
                .setColor(Color.WHITE)
                .setShowWhen (true)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setSound(path);
        // Id 8 is fixed, so each new task notification replaces the previous one instead of
        // stacking.
        mNotifyManager.notify(8,builder.build());
        return false;
    }

    /**
     * Sets up the high-importance chat channel with lights, vibration and a custom sound, and
     * obtains the NotificationManager used by onStartJob8.
     */
    public void createNotificationChannelChat() {
        Uri path = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131951616");

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .build();

        mNotifyManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // Android only applies a channel's sound and importance when the channel is first created;
        // later calls with the same id update just the name and description.
        NotificationChannel notificationChannel = new NotificationChannel(PRIMARY_CHANNEL_ID_CHAT,
                getString(R.string.job_service_notification),
                NotificationManager.IMPORTANCE_HIGH);

        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(true);
        notificationChannel.setDescription(getString(R.string.notification_channel_description));
        notificationChannel.setShowBadge(false);
        notificationChannel.setSound(path,audioAttributes);
        mNotifyManager.createNotificationChannel(notificationChannel);
    }

    /**
     * All three store methods write to the same "ah_firebase" file that onCreate reads the URLs
     * from; apply updates memory at once and writes to disk in the background.
     */
    private void storeSizeTasks(String size_object) {
        SharedPreferences mSizeTasks = getApplicationContext().getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSizeTasks.edit();
        editor.putString("size_tasks", size_object);
        Log.e(TAG, "size_tasks: "+size_object);
        editor.apply();
    }

    private void storeNew_tasks(String new_tasks) {
        SharedPreferences mNewTasks = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNewTasks.edit();
        editor.putString("new_tasks", new_tasks);
        Log.e(TAG, "new_tasks: "+new_tasks);
        editor.apply();
    }

    private void storeNew_tasks_update(String new_tasks_update) {
        SharedPreferences mNew_tasks_update = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mNew_tasks_update.edit();
        editor.putString("new_tasks_update", new_tasks_update);
        Log.e(TAG, "new_tasks_update: "+new_tasks_update);
        editor.apply();
    }

    /**
     * Converts a code point into a String; values above 0xFFFF, such as 128276, become a surrogate
     * pair of two chars.
     */
    public String getEmojiByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }
}
