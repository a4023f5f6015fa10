/*
 * Keeps a foreground MQTT listener for the device. onCreate shows the ongoing notification, gets a
 * connecting client from PahoMqttClient with the ANDROID_ID as client id and topic, and puts its
 * own callback in place. Once connected, the device topic and "system" are subscribed. Each
 * arriving payload goes through onPush, which broadcasts the message locally and, when serviceFor
 * recognizes its prefix, starts that service with the message and its extras. onDestroy
 * disconnects and releases the client.
 */
package ru.lormera.sos112ru.wrtc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.somsakelect.android.mqtt.MqttAndroidClient;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import ru.lormera.sos112ru.wrtc.services.AssignmentService;
import ru.lormera.sos112ru.wrtc.services.ChatDdsService;
import ru.lormera.sos112ru.wrtc.services.ChatGroupService;
import ru.lormera.sos112ru.wrtc.services.ChatService;
import ru.lormera.sos112ru.wrtc.services.EventsService;
import ru.lormera.sos112ru.wrtc.services.OperationalService;
import ru.lormera.sos112ru.wrtc.services.TasksService;

/**
 * Foreground service started by ServicePoint. Listens on the device's MQTT topic (ANDROID_ID) and
 * on "system"; each push starts the IntentService its message prefix names, which fetches, stores
 * and notifies.
 */
public class MqttMessageService extends Service {

    private static final String TAG = "MqttMessageService";
    private static final String CHANNEL_ID = "mqtt_message_channel";
    private static final int NOTIFICATION_ID = 112;
    // Extras the services read besides "message"; a missing one is sent as "".
    private static final String[] EXTRAS = {"user_friend", "clientMsg", "id_call", "id_support_db",
            "code_group", "user_group"};

    private MqttAndroidClient client;
    private PahoMqttClient pahoMqttClient;
    /**
     * The ANDROID_ID serves as client id, subscribed topic and the "regId" extra each started
     * service gets.
     */
    private String TOPIC;

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(getString(R.string.notification_channel_description));
        getSystemService(NotificationManager.class).createNotificationChannel(channel);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Приём сообщений включён")
                .setSmallIcon(R.drawable.ic_push)
                .setOngoing(true)
                .build();
        startForeground(NOTIFICATION_ID, notification);

        TOPIC = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        pahoMqttClient = new PahoMqttClient();
        client = pahoMqttClient.getMqttClient(getApplicationContext(), getString(R.string.point5), TOPIC);
        // Replaces the callback PahoMqttClient set while connecting, so pushes reach onPush
        // instead of being shown as an SMS code.
        client.setCallback(callback);
        // a client that is still connecting subscribes once it is connected
        if (client.isConnected()) {
            subscribeTopics();
        }
    }

    /**
     * Both subscriptions sit in one try, so a failure on the device topic also skips "system"; QoS
     * 2 asks the broker for exactly-once delivery.
     */
    private void subscribeTopics() {
        try {
            pahoMqttClient.subscribe(client, TOPIC, 2);
            pahoMqttClient.subscribe(client, "system", 2);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    private final MqttCallback callback = new MqttCallbackExtended() {
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            // Runs after the first connect and after every automatic reconnect; the connection
            // uses a clean session, so the broker forgets subscriptions and they must be made
            // again each time.
            subscribeTopics();
        }

        @Override
        public void connectionLost(Throwable cause) {
            Log.d(TAG, "connectionLost: " + cause);
        }

        @Override
        public void messageArrived(String topic, MqttMessage mqttMessage) {
            // Payloads of both topics are handled alike; the topic is not looked at.
            onPush(new String(mqttMessage.getPayload(), StandardCharsets.UTF_8));
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after killing it; onCreate then sets
        // everything up again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            if (client.isConnected()) {
                client.disconnect();
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
        // Runs whether or not the disconnect happened, so the client's resources are released
        // either way.
        client.unregisterResources();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A push is a JSON object with "message" and the extras of its service, or plain text taken as
     * the message. The message prefix picks the service.
     */
    void onPush(String payload) {
        Log.d(TAG, "Сообщение: " + payload);
        JSONObject push;
        try {
            // A payload that is not a JSON object leaves an empty object, so every optString below
            // falls back: plain text "3123 hi" gives message "3123 hi", ChatService, and "" for
            // each extra.
            push = new JSONObject(payload);
        } catch (JSONException e) {
            push = new JSONObject();
        }
        // A JSON object without "message" keeps the whole payload text as the message.
        String message = push.optString("message", payload);

        Intent broadcast = new Intent(Config.PUSH_NOTIFICATION);
        broadcast.putExtra("message", message);
        // Every push is broadcast, including ones no service handles.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);

        Class<?> service = serviceFor(message);
        if (service == null) {
            return;
        }
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(Config.SHARED_PREF, MODE_PRIVATE);
        Intent intent = new Intent(this, service);
        intent.putExtra("message", message);
        intent.putExtra("user", prefs.getString("phone", ""));
        intent.putExtra("regId", TOPIC);
        // For {"message":"new_assignment","id_call":"7"}, AssignmentService gets id_call "7" and
        // "" for the other five keys.
        for (String key : EXTRAS) {
            intent.putExtra(key, push.optString(key));
        }
        startService(intent);
    }

    /**
     * Tests prefixes in order and returns the first match; the two group chat messages must match
     * exactly, so "new_group_chat 5" returns null and the push is only broadcast.
     */
    static Class<?> serviceFor(String message) {
        if (message.startsWith("Событие на объекте") || message.startsWith("Новое событие на объекте")) {
            return EventsService.class;
        } else if (message.startsWith("Задание на объекте") || message.startsWith("Новое задание на объекте")) {
            return TasksService.class;
        } else if (message.startsWith("new_assignment") || message.startsWith("new_update_assignment")) {
            return AssignmentService.class;
        } else if (message.startsWith("4123") || message.startsWith("new_doklad")) {
            return OperationalService.class;
        } else if (message.startsWith("3123")) {
            return ChatService.class;
        } else if (message.startsWith("1123") || message.startsWith("2123")) {
            return ChatDdsService.class;
        } else if (message.equals("new_group_chat") || message.equals("new_update_group_chat")) {
            return ChatGroupService.class;
        }
        return null;
    }
}
