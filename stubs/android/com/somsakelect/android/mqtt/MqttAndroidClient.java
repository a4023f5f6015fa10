/*
 * Stand-in for com.somsakelect.android.mqtt.MqttAndroidClient (an Android MQTT client library that
 * no registry here serves), with just the members the app calls. It hands the work to Paho's
 * mqttv3 client: one connection per broker and client id in the app's process, shared by the
 * instances made for it, as the library's service keeps one; subscriptions made before the connection is up are sent once it
 * is, and callbacks (connectComplete too, for an MqttCallbackExtended) run on the main thread.
 */
package com.somsakelect.android.mqtt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MqttAndroidClient {
    private static final Map<String, Connection> CONNECTIONS = new HashMap<>();

    private final Connection connection;

    public MqttAndroidClient(Context context, String serverURI, String clientId) {
        synchronized (CONNECTIONS) {
            Connection c = CONNECTIONS.get(serverURI + " " + clientId);
            if (c != null && c.app != context.getApplicationContext()) {
                // a new process of the app: the old one's connection is gone with it
                try {
                    c.client.disconnectForcibly(0, 0);
                    c.client.close();
                } catch (MqttException e) {
                    e.printStackTrace();
                }
                c = null;
            }
            if (c == null) {
                try {
                    c = new Connection(new MqttAsyncClient(serverURI, clientId, new MemoryPersistence()),
                            context.getApplicationContext());
                } catch (MqttException e) {
                    throw new IllegalArgumentException(e);
                }
                CONNECTIONS.put(serverURI + " " + clientId, c);
            }
            connection = c;
        }
    }

    public void setCallback(MqttCallback callback) {
        connection.callback = callback;
    }

    public IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener listener)
            throws MqttException {
        if (connection.client.isConnected()) {
            // When already connected this stub returns null and never calls the listener, while
            // the library's connect always returns a token.
            return null;
        }
        return connection.client.connect(options, userContext, listener);
    }

    public IMqttToken subscribe(String topic, int qos) throws MqttException {
        synchronized (connection) {
            connection.topics.put(topic, qos);
            if (!connection.client.isConnected()) {
                // Before the connection is up this stub only queues the topic and returns null,
                // while the library returns a token.
                return null;
            }
        }
        return connection.client.subscribe(topic, qos);
    }

    public boolean isConnected() {
        return connection.client.isConnected();
    }

    public String getClientId() {
        return connection.client.getClientId();
    }

    public IMqttToken disconnect() throws MqttException {
        return connection.client.disconnect();
    }

    /** Stops handing what arrives to this client's callback. */
    public void unregisterResources() {
        connection.callback = null;
    }

    private static final class Connection implements MqttCallbackExtended {
        final MqttAsyncClient client;
        final Context app;
        final Map<String, Integer> topics = new LinkedHashMap<>();
        final Handler main = new Handler(Looper.getMainLooper());
        volatile MqttCallback callback;

        Connection(MqttAsyncClient client, Context app) {
            this.client = client;
            this.app = app;
            client.setCallback(this);
        }

        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            synchronized (this) {
                for (Map.Entry<String, Integer> t : topics.entrySet()) {
                    try {
                        client.subscribe(t.getKey(), t.getValue());
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }
            }
            MqttCallback c = callback;
            if (c instanceof MqttCallbackExtended) {
                main.post(() -> ((MqttCallbackExtended) c).connectComplete(reconnect, serverURI));
            }
        }

        @Override
        public void connectionLost(Throwable cause) {
            MqttCallback c = callback;
            if (c != null) {
                main.post(() -> c.connectionLost(cause));
            }
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            MqttCallback c = callback;
            if (c != null) {
                main.post(() -> {
                    try {
                        c.messageArrived(topic, message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    }
}
