package ru.lormera.sos112ru.wrtc;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.somsakelect.android.mqtt.MqttAndroidClient;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.nio.charset.StandardCharsets;

/**
 * Connects the device to the MQTT broker under its client id (the ANDROID_ID) and subscribes it to
 * topics. Until a service sets its own callback, what arrives is the server's SMS code: it is shown
 * as a notification, as a phone shows an SMS, and handed to the code screen as the local broadcast
 * Config.PUSH_NOTIFICATION_SMS with extra "message".
 */
public class PahoMqttClient {

    private static final String TAG = "PahoMqttClient";
    private static final String CHANNEL_ID = "sms_code";

    public MqttAndroidClient getMqttClient(Context context, String brokerUrl, String clientId) {
        MqttAndroidClient mqttAndroidClient = new MqttAndroidClient(context, brokerUrl, clientId);
        // a connection that is up already keeps the callback its owner gave it
        if (!mqttAndroidClient.isConnected()) {
            connect(context, mqttAndroidClient, brokerUrl);
            return mqttAndroidClient;
        }
        // the server sends the SMS code to the device's own topic; each client subscribes on its own,
        // so the broker hands it what the topic keeps even on a connection that was up already
        try {
            subscribe(mqttAndroidClient, clientId, 2);
        } catch (MqttException e) {
            e.printStackTrace();
        }
        return mqttAndroidClient;
    }

    /** Connects, with the callback that shows what arrives as the server's SMS code. */
    private void connect(Context context, MqttAndroidClient mqttAndroidClient, String brokerUrl) {
        mqttAndroidClient.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                if (reconnect) {
                    subscribeOwnTopic(mqttAndroidClient);
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
                Log.d(TAG, "connectionLost: " + cause);
            }

            @Override
            public void messageArrived(String topic, MqttMessage mqttMessage) {
                // an empty message only clears the code the server kept for the device
                if (mqttMessage.getPayload().length > 0) {
                    showSms(context, new String(mqttMessage.getPayload(), StandardCharsets.UTF_8));
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(true);
        options.setCleanSession(true);
        try {
            mqttAndroidClient.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.d(TAG, "Подключено к " + brokerUrl);
                    subscribeOwnTopic(mqttAndroidClient);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.d(TAG, "Нет подключения к " + brokerUrl + ": " + exception);
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    private void subscribeOwnTopic(MqttAndroidClient client) {
        try {
            subscribe(client, client.getClientId(), 2);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void subscribe(MqttAndroidClient client, String topic, int qos) throws MqttException {
        client.subscribe(topic, qos);
        Log.d(TAG, "Подписка на " + topic);
    }

    private static void showSms(Context context, String message) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "SMS",
                NotificationManager.IMPORTANCE_HIGH));
        manager.notify(CHANNEL_ID.hashCode(), new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_logo)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .build());
        Intent pushNotification = new Intent(Config.PUSH_NOTIFICATION_SMS);
        pushNotification.putExtra("message", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(pushNotification);
    }
}
