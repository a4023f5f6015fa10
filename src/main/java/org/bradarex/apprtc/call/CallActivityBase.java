/*
 * Common work of the call screens of this package. onCreate enlarges the font, reads the own
 * phone and name from the preferences, lets the screen read what its caller handed over
 * (readExtras), shows who is called, the room and the address, and starts: it joins room
 * randomRoomID on the room server at APPRTC_URL (POST APPRTC_URL/join), then makes the call known
 * to the operator through HTTP_URL with the composed message. The microphone and camera buttons
 * switch the device parts; the camera and the video are shown by a plain stand-in view. Chat
 * screens (chatKey not null) send text into the room (APPRTC_URL/message), fetch the room's
 * messages (APPRTC_URL/messages) and keep them in messages_db, table ChatWith<chatKey>, in the
 * columns AssignmentArchiveActivityP4P reads. Chats with a contact or a duty service (insertUrl not
 * null) show instead the partner's stored conversation, ChatWith<chatKey> of the table that
 * ChatService / ChatDdsService fill: they name the partner under "phone_friend", fetch it with
 * ObjectChatFriend / ObjectChatDds, show it again on their broadcast and post a line to insertUrl.
 * Hang-up leaves the room (APPRTC_URL/leave) and closes the screen. Each screen states only what
 * differs.
 */
package org.bradarex.apprtc.call;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import ru.lormera.sos112ru.wrtc.Config;
import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.chat.ChatModelEvent;
import ru.lormera.sos112ru.wrtc.chat.CustomChatMessageEventAdapter;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseAdapterMessages;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseAdapterMessagesChat;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseAdapterMessagesChatDds;
import ru.lormera.sos112ru.wrtc.ui.chat.ObjectChatDds;
import ru.lormera.sos112ru.wrtc.ui.chat.ObjectChatFriend;

public abstract class CallActivityBase extends AppCompatActivity {
    protected final String TAG = getClass().getSimpleName();

    // Keys of the contact screens (ContactsChat, ContactsFragment, Contacts, ContactsAssignmentEvent).
    public static final String EXTRA_ID = "ru.lormera.sos112.ID";
    public static final String EXTRA_MESSAGE = "ru.lormera.sos112.MESSAGE";
    public static final String EXTRA_MESSAGE2 = "ru.lormera.sos112.MESSAGE2";
    public static final String EXTRA_REGION = "ru.lormera.sos112.REGION";
    public static final String EXTRA_TOKEN = "ru.lormera.sos112.TOKEN";
    public static final String EXTRA_TYPE = "ru.lormera.sos112.TYPE";
    public static final String EXTRA_MESSAGE_EVENT = "ru.lormera.sos112.MESSAGE_EVENT";
    public static final String EXTRA_ROOMID = "ru.lormera.sos112.ROOMID";
    public static final String EXTRA_DDS = "ru.lormera.sos112.DDS";
    public static final String EXTRA_ONADDRESS = "ru.lormera.sos112.ONADDRESS";
    public static final String EXTRA_APPRTC_URL = "ru.lormera.sos112.APPRTC_URL";
    public static final String EXTRA_HTTP_URL = "ru.lormera.sos112.HTTP_URL";

    /** Chat screens fetch the room's messages this often while they are open. */
    static final long POLL_MS = 5000;

    protected SharedPreferences prefs;
    protected String numberPhone = "";
    protected String lastName = "";
    protected String setting = "";

    protected String region = "";
    protected String randomRoomID = "";
    protected String latitude = "";
    protected String longitude = "";
    protected String address = "";
    protected String onAddress = " ";
    protected String dds = "";
    protected String tip = "";
    protected String smsMessage = "";
    protected String smsMessage112 = "";
    protected String APPRTC_URL = "";
    protected String HTTP_URL = "";
    protected String ServerUploadPath = "";
    protected String add_file_service = "";
    /** Who is called: service code, phone number of the contact, or the callee id. */
    protected String code = "";
    protected String token = "";
    /** What the screen shows as the other side, e.g. "Видеозвонок: служба 102". */
    protected String caption = "";
    /** Text sent into the chat right after joining (first message of the caller). */
    protected String firstMessage = "";

    protected String clientId = "";
    protected boolean micEnabled = true;
    protected boolean cameraEnabled = true;
    private boolean left = false;
    private int seenMessages = 0;

    protected RequestQueue requestQueue;
    protected TextView contactName;
    protected TextView roomView;
    protected TextView addressView;
    protected TextView videoView;
    protected TextView statusView;
    protected TextView pipView;
    protected EditText textSend;
    protected final ArrayList<MessageModel> messages = new ArrayList<>();
    private MessageAdapter adapter;
    private RecyclerView recyclerView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            fetchMessages();
            handler.postDelayed(this, POLL_MS);
        }
    };
    /** ChatService / ChatDdsService tell an open chat that they stored new lines. */
    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showChat();
        }
    };
    /** The fetchers clear the flag "send_msg" when their reply comes, just before they store it. */
    private final SharedPreferences.OnSharedPreferenceChangeListener fetched = (preferences, key) -> {
        if ("send_msg".equals(key) && pref("send_msg").isEmpty()) {
            handler.post(this::showChat);
        }
    };
    private Toast logToast;

    /** Reads what the caller handed over (extras or, for screens started without them, prefs). */
    protected abstract void readExtras(Intent intent);

    protected int layout() {
        return R.layout.activity_call_head;
    }

    /** False for the audio call: no camera button, no video stand-in. */
    protected boolean video() {
        return true;
    }

    /** Suffix of the chat table ChatWith<key> in messages_db; null for screens without a chat. */
    protected String chatKey() {
        return null;
    }

    /**
     * Where a line of the stored conversation is posted (the config's "insert_messages"); null for
     * screens whose chat is the room's lines.
     */
    protected String insertUrl() {
        return null;
    }

    /** The text the operator gets through HTTP_URL. */
    protected String operatorMessage() {
        return smsMessage.isEmpty() ? caption + "\n" + latitude + "\n" + longitude + "\n" + randomRoomID : smsMessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Крупный шрифт, как на остальных экранах приложения
        Configuration conf = getResources().getConfiguration();
        conf.fontScale = (float) 1.15;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = conf.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(conf, metrics);

        setContentView(layout());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        prefs = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        numberPhone = prefs.getString("phone", "");
        lastName = prefs.getString("name", "");
        setting = getString(R.string.setting);
        requestQueue = Volley.newRequestQueue(this);

        readExtras(getIntent());
        // Callers that start before the region config arrived hand over "": use the stored servers.
        if (APPRTC_URL.isEmpty()) APPRTC_URL = pref("apprtc");
        if (HTTP_URL.isEmpty()) HTTP_URL = pref("http");
        if (randomRoomID.isEmpty()) {
            randomRoomID = Integer.toString(new SecureRandom().nextInt(100000000));
        }
        Log.d(TAG, "room: " + randomRoomID + " APPRTC_URL: " + APPRTC_URL + " HTTP_URL: " + HTTP_URL);

        bindViews();
        showCall();
        if (insertUrl() != null) {
            prefs.edit().putString("phone_friend", code).apply();
            prefs.registerOnSharedPreferenceChangeListener(fetched);
            LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter(
                    dds.isEmpty() ? Config.PUSH_NOTIFICATION_CHAT : Config.PUSH_NOTIFICATION_CHAT_DDS));
            fetchMessages();
        }
        if (chatKey() != null) {
            showChat();
        }
        start();
    }

    /** Reads the literal keys the 112 choosers and MainTextObjectAlarm put. */
    protected void read112(Intent intent) {
        region = extra(intent, "region");
        smsMessage = extra(intent, "smsMessage");
        tip = extra(intent, "tip");
        randomRoomID = extra(intent, "randomRoomID");
        latitude = extra(intent, "latitude");
        longitude = extra(intent, "longitude");
        smsMessage112 = extra(intent, "smsMessage112");
        address = extra(intent, "address");
        onAddress = extra(intent, "onAddress");
        APPRTC_URL = extra(intent, "APPRTC_URL");
        HTTP_URL = extra(intent, "HTTP_URL");
        ServerUploadPath = extra(intent, "ServerUploadPath");
        // 1011 -> служба 101, 1124 -> служба 112
        code = smsMessage112.length() >= 3 ? smsMessage112.substring(0, 3) : smsMessage112;
    }

    /** Reads the "ru.lormera.sos112.*" keys of the contact screens; code = the contact's phone. */
    protected void readContact(Intent intent) {
        code = extra(intent, EXTRA_MESSAGE);
        region = extra(intent, EXTRA_REGION);
        firstMessage = extra(intent, EXTRA_MESSAGE2);
        token = extra(intent, EXTRA_TOKEN);
        randomRoomID = extra(intent, EXTRA_ROOMID);
        dds = extra(intent, EXTRA_DDS);
        onAddress = extra(intent, EXTRA_ONADDRESS);
        APPRTC_URL = extra(intent, EXTRA_APPRTC_URL);
        HTTP_URL = extra(intent, EXTRA_HTTP_URL);
        latitude = pref("latitude");
        longitude = pref("longitude");
        address = pref("address_location");
    }

    /** Reads the literal keys ContactServicesDds/SS put for a DDS service (code, token, vid). */
    protected void readService(Intent intent) {
        region = extra(intent, "region");
        code = extra(intent, "code");
        token = extra(intent, "token");
        randomRoomID = extra(intent, "randomRoomID");
        dds = extra(intent, "dds");
        address = extra(intent, "address");
        latitude = extra(intent, "latitude");
        longitude = extra(intent, "longitude");
        onAddress = extra(intent, "onAddress");
        smsMessage = extra(intent, "vid");
        APPRTC_URL = extra(intent, "APPRTC_URL");
        HTTP_URL = extra(intent, "HTTP_URL");
        ServerUploadPath = extra(intent, "ServerUploadPath");
        if (!smsMessage.isEmpty()) {
            smsMessage += "\n" + latitude + "\n" + longitude + "\n" + code + randomRoomID + region;
        }
    }

    /** First non-null extra of the keys given, or "". */
    protected static String extra(Intent intent, String... keys) {
        for (String key : keys) {
            String value = intent.getStringExtra(key);
            if (value != null) {
                return value;
            }
        }
        return "";
    }

    protected String pref(String key) {
        return prefs.getString(key, "");
    }

    protected static String digits(String s) {
        return s.replaceAll("[\\D]", "");
    }

    private void bindViews() {
        contactName = findViewById(R.id.contact_name_call);
        roomView = findViewById(R.id.roomRtc);
        addressView = findViewById(R.id.text_address);
        videoView = findViewById(R.id.fullscreen_video_view);
        statusView = findViewById(R.id.status);
        pipView = findViewById(R.id.pip_video_view);
        textSend = findViewById(R.id.text_send);
        View disconnect = findViewById(R.id.button_call_disconnect);
        if (disconnect != null) {
            disconnect.setOnClickListener(v -> onCallHangUp());
        }
        View mic = findViewById(R.id.button_call_toggle_mic);
        if (mic != null) {
            mic.setOnClickListener(v -> onToggleMic());
        }
        View camera = findViewById(R.id.button_call_switch_camera);
        if (camera != null) {
            camera.setVisibility(video() ? View.VISIBLE : View.GONE);
            camera.setOnClickListener(v -> onToggleCamera());
        }
        View send = findViewById(R.id.btnSend);
        if (send != null) {
            send.setOnClickListener(v -> onSend(textSend.getText().toString().trim()));
        }
    }

    private void showCall() {
        setTitle(caption);
        if (contactName != null) contactName.setText(caption);
        if (roomView != null) roomView.setText("Комната: " + randomRoomID);
        if (addressView != null) {
            addressView.setText(address.isEmpty() || address.equals("Error")
                    ? "Ваши координаты: " + latitude + ", " + longitude : address);
        }
        if (videoView != null) videoView.setText(video() ? "Видео собеседника" : "Аудиозвонок");
        if (pipView != null) pipView.setVisibility(video() ? View.VISIBLE : View.GONE);
        showDevices();
        status("Соединение…");
    }

    /** The stand-in of the device parts: where the video would be and what mic/camera do. */
    private void showDevices() {
        if (pipView != null) {
            pipView.setText(cameraEnabled ? "Ваша камера" : "Камера выключена");
        }
        View mic = findViewById(R.id.button_call_toggle_mic);
        if (mic != null) mic.setAlpha(micEnabled ? 1f : 0.4f);
        View camera = findViewById(R.id.button_call_switch_camera);
        if (camera != null) camera.setAlpha(cameraEnabled ? 1f : 0.4f);
    }

    protected void status(String text) {
        if (statusView != null) statusView.setText(text);
    }

    /** Starts the call; phone and SMS screens do their own. */
    protected void start() {
        joinRoom();
    }

    public void onToggleMic() {
        micEnabled = !micEnabled;
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) audio.setMicrophoneMute(!micEnabled);
        showDevices();
        logAndToast(micEnabled ? "Микрофон включен" : "Микрофон выключен");
    }

    public void onToggleCamera() {
        cameraEnabled = !cameraEnabled;
        showDevices();
        logAndToast(cameraEnabled ? "Камера включена" : "Камера выключена");
    }

    public void onCallHangUp() {
        leaveRoom();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(poll);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        prefs.unregisterOnSharedPreferenceChangeListener(fetched);
        leaveRoom();
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audio != null && !micEnabled) audio.setMicrophoneMute(false);
        super.onDestroy();
    }

    // ---------------------------------------------------------------- room server

    protected void joinRoom() {
        if (APPRTC_URL.isEmpty()) {
            status("Сервер связи не определен");
            logAndToast("Сервер связи не определен. Проверьте подключение к Интернет");
            return;
        }
        post(APPRTC_URL + "/join", roomParams(), response -> {
            try {
                JSONObject obj = new JSONObject(response);
                if (!"SUCCESS".equals(obj.getString("result"))) {
                    status("Комната недоступна: " + obj.getString("result"));
                    return;
                }
                clientId = obj.getString("client_id");
                // The screen was closed before this reply came: leave the room and start nothing.
                if (isFinishing()) {
                    leaveRoom();
                    return;
                }
                status("Вы в комнате " + randomRoomID + ", участников: " + obj.getInt("clients"));
                storeMessages(obj.getJSONArray("messages"));
                notifyOperator();
                if (!firstMessage.isEmpty()) {
                    sendMessage(firstMessage);
                    firstMessage = "";
                }
                if (chatKey() != null && insertUrl() == null) {
                    handler.postDelayed(poll, POLL_MS);
                }
            } catch (JSONException e) {
                Log.e(TAG, "join: " + e);
                status("Сервер связи не ответил");
            }
        });
    }

    /** Tells the operator (112/DDS) about the call so that he joins the same room. */
    protected void notifyOperator() {
        if (HTTP_URL.isEmpty()) {
            return;
        }
        Map<String, String> params = roomParams();
        params.put("message", operatorMessage());
        params.put("region", region);
        params.put("tip", tip);
        params.put("code", code);
        params.put("token", token);
        params.put("dds", dds);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("address", address);
        params.put("onAddress", onAddress);
        post(HTTP_URL, params, response -> {
            Log.d(TAG, "operator: " + response);
            if (response.contains("SUCCESS")) {
                logAndToast("Вызов передан оператору");
            }
        });
    }

    protected void leaveRoom() {
        if (clientId.isEmpty() || left) {
            return;
        }
        left = true;
        Map<String, String> params = roomParams();
        post(APPRTC_URL + "/leave", params, response -> Log.d(TAG, "leave: " + response));
    }

    /** Send button: chat screens send into the room; the SMS screen overrides it. */
    protected void onSend(String text) {
        if (text.isEmpty()) {
            logAndToast("Введите сообщение");
            return;
        }
        sendMessage(text);
    }

    protected void sendMessage(String text) {
        if (insertUrl() != null) {
            Map<String, String> params = new Hashtable<>();
            params.put("user", numberPhone);
            params.put("user_friend", code);
            params.put("message", text);
            params.put("type", "text");
            params.put("image", "");
            params.put("caption", "");
            params.put("dds", dds);
            post(insertUrl(), params, response -> {
                if (!response.contains("SUCCESS")) {
                    logAndToast("Сообщение не отправлено");
                    return;
                }
                clearSent(text);
                fetchMessages();
                // The chat lists take the sent line as their last one
                if (dds.isEmpty()) {
                    new ObjectChatFriend(this).getChat();
                } else {
                    new ObjectChatDds(this).getChatDds();
                }
            });
            return;
        }
        if (clientId.isEmpty()) {
            logAndToast("Нет соединения с сервером связи");
            return;
        }
        Map<String, String> params = roomParams();
        params.put("message", text);
        post(APPRTC_URL + "/message", params, response -> {
            try {
                storeMessages(new JSONObject(response).getJSONArray("messages"));
                clearSent(text);
            } catch (JSONException e) {
                Log.e(TAG, "message: " + e);
                logAndToast("Сообщение не отправлено");
            }
        });
    }

    /** Empties the input field once its text has gone out, unless the user typed on meanwhile. */
    private void clearSent(String text) {
        if (textSend != null && textSend.getText().toString().trim().equals(text)) {
            textSend.setText("");
        }
    }

    protected void fetchMessages() {
        if (insertUrl() != null) {
            // "send_msg" flags the fetch; the fetcher clears it when its reply comes
            prefs.edit().putString("send_msg", "1").apply();
            if (dds.isEmpty()) {
                new ObjectChatFriend(this).getMessageChat();
            } else {
                new ObjectChatDds(this).getMessageChatDds();
            }
            return;
        }
        post(APPRTC_URL + "/messages", roomParams(), response -> {
            try {
                storeMessages(new JSONObject(response).getJSONArray("messages"));
            } catch (JSONException e) {
                Log.e(TAG, "messages: " + e);
            }
        });
    }

    private Map<String, String> roomParams() {
        Map<String, String> params = new Hashtable<>();
        params.put("room", randomRoomID);
        params.put("client_id", clientId);
        params.put("user", numberPhone);
        params.put("name", lastName);
        return params;
    }

    protected void post(String url, Map<String, String> params, com.android.volley.Response.Listener<String> listener) {
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, error -> {
            Log.e(TAG, "Volley " + url + ": " + error);
            status("Сервер связи не доступен");
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new Hashtable<>();
                headers.put("Authorization", setting);
                return headers;
            }
        };
        requestQueue.add(request);
    }

    // ---------------------------------------------------------------- chat

    /**
     * Keeps the room messages not stored yet in ChatWith<chatKey> (type 2 = own, 1 = the other
     * side, as AssignmentArchiveActivityP4P reads them) and shows the table.
     */
    private void storeMessages(JSONArray array) throws JSONException {
        if (chatKey() == null || insertUrl() != null) {
            return;
        }
        DatabaseAdapterMessages helper = new DatabaseAdapterMessages(this);
        helper.createDb(helper.getWritableDatabase(), chatKey());
        for (int i = seenMessages; i < array.length(); i++) {
            JSONObject m = array.getJSONObject(i);
            boolean own = clientId.equals(m.getString("client_id"));
            String name = m.getString("name").isEmpty() ? m.getString("user") : m.getString("name");
            helper.insertMessage(m.getString("message"), name, chatKey(), own ? 2 : 1, "text",
                    m.getString("dtime"), "", "", "");
        }
        seenMessages = Math.max(seenMessages, array.length());
        helper.close();
        showChat();
    }

    protected void showChat() {
        if (recyclerView == null) {
            recyclerView = findViewById(R.id.recycler_view);
            if (recyclerView == null) return;
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
        if (insertUrl() != null) {
            // A new adapter each time, as the assignment chat (AssignmentArchiveActivityP4P) does
            ArrayList<ChatModelEvent> rows = new ArrayList<>(conversation());
            recyclerView.setAdapter(new CustomChatMessageEventAdapter(this, rows));
            recyclerView.scrollToPosition(rows.size() - 1);
            return;
        }
        if (adapter == null) {
            adapter = new MessageAdapter(messages);
            recyclerView.setAdapter(adapter);
        }
        DatabaseAdapterMessages helper = new DatabaseAdapterMessages(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.createDb(db, chatKey());
        List<ChatModelEvent> rows = helper.getAllMessages(chatKey());
        helper.close();
        messages.clear();
        for (ChatModelEvent row : rows) {
            messages.add(new MessageModel(row.getUsername() + ": " + row.getMessage(), row.getMessageType()));
        }
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(messages.size() - 1);
    }

    /**
     * The partner's stored conversation: a contact's in messages_chat_db, a duty service's (dds
     * set) in messages_chatDds_db.
     */
    private List<ChatModelEvent> conversation() {
        if (dds.isEmpty()) {
            DatabaseAdapterMessagesChat helper = new DatabaseAdapterMessagesChat(this);
            helper.createDb(helper.getWritableDatabase(), chatKey());
            return helper.getAllMessages(chatKey());
        }
        DatabaseAdapterMessagesChatDds helper = new DatabaseAdapterMessagesChatDds(this);
        helper.createDb(helper.getWritableDatabase(), chatKey());
        return helper.getAllMessages(chatKey());
    }

    /** Opens the phone's dialer or SMS app; a phone without one gets a toast instead of a crash. */
    protected void openApp(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logAndToast("Нет приложения для " + intent.getData());
        }
    }

    protected void logAndToast(String msg) {
        Log.d(TAG, msg);
        if (logToast != null) {
            logToast.cancel();
        }
        logToast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        logToast.setGravity(Gravity.CENTER, 0, 0);
        logToast.show();
    }

    /** One text row per message: own messages (type 2) on the right, the other side on the left. */
    static class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<MessageModel> list;

        MessageAdapter(List<MessageModel> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setPadding(24, 12, 24, 12);
            view.setTextSize(16);
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MessageModel m = list.get(position);
            TextView view = (TextView) holder.itemView;
            view.setText(m.message);
            view.setGravity(m.messageType == 2 ? Gravity.END : Gravity.START);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
